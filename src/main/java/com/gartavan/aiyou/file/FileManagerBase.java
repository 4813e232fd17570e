/*
 * Static helpers that test whether a path exists and make one directory from a path string;
 * createDirByFilePath runs the existence check first and calls mkdir only when that check fails.
 */
package com.gartavan.aiyou.file;

import com.gartavan.aiyou.common.StringUtils;

import java.io.File;

public class FileManagerBase {

	/**
	 * 检测文件的路径是否存在
	 */
	public static boolean checkDirIsExists(String filePath) {
		boolean isExists = false;
		if (!StringUtils.stringEmpty(filePath)) {
			File pathDir = new File(filePath);
			if (pathDir.exists()) {
				isExists = true;
			}
		}
		return isExists;
	}
	
	/**
	 * A null File counts as existing here, while the String overload returns false whenever
	 * StringUtils.stringEmpty reports the path empty.
	 */
	public static boolean checkDirIsExists(File fileDir) {
		boolean isExists = true;
		if (fileDir != null) {
			if (!fileDir.exists()) {
				isExists = false;
			}
		}
		return isExists;
	}

	/**
	 * 通过文件路径创建文件夹
	 */
	public static boolean createDirByFilePath(String filePath) {
		boolean isSuccess = false;

		isSuccess = checkDirIsExists(filePath);
		if (isSuccess == false) {
			File pathDir = new File(filePath);

			// mkdir makes only the last path element, so it returns false when the parent
			// directory does not exist yet.
			isSuccess = pathDir.mkdir();
		}
		return isSuccess;
	}

}
