/*
 * Keeps the app's files on external storage in one base folder named by CATALOG_NAME, with one
 * subfolder per FileType. Nearly every helper first calls getInitModelFullDir, which checks the
 * base folder, the requested subfolder and then every subfolder, and returns the folder path
 * ending in a separator. The helpers then build file paths by appending a bare file name to that
 * path. With them you can create, delete, rename and copy files, save bitmaps as size-capped
 * JPEGs, and append or read text. All members are static and share only the constant paths;
 * initAppDir is the only method that first checks whether the card is mounted.
 */
package com.gartavan.aiyou.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.gartavan.aiyou.common.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class FileManager extends FileManagerBase {

    public static final String TAG = "FileManager";

    private static final String CATALOG_NAME = "YuAi";

    /**
     * Subfolder names under the base folder; the switch in getInitModelFullDir uses the same names
     * as literals, so a renamed constant must also be changed there.
     */
    private static final String TYPE_LOG = "log";
    private static final String TYPE_IMAGE = "image";
    private static final String TYPE_TEMP = "temp";
    private static final String TYPE_AUDIO = "audio";

    private static final String TYPE_ALBUM = "album";

    private static final String TYPE_Initialize = "initialize";

    /**
     * Read once when the class loads, so every path below uses the storage directory reported at
     * that moment.
     */
    private static final String sdcardPath = Environment.getExternalStorageDirectory().getPath();
    private static final String appGenPath = sdcardPath + File.separator + CATALOG_NAME;

    public static void initAppDir() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            checkAppDirExists();
        } else {
            Log.e(TAG, "SD卡不存在!");
        }
    }

    /**
     * Returns whatever the inherited createDirByFilePath reports for the base folder path.
     */
    private static boolean checkFileTypeGen() {
        return createDirByFilePath(appGenPath);
    }

    private static boolean checkFileTypeDir(final String typeName) {
        return createDirByFilePath(appGenPath + File.separator + typeName);
    }

    /**
     * All seven checks are stored in locals before they are combined, so each folder is still
     * tried when an earlier one fails; the result is true only if every check succeeded.
     */
    private static boolean checkAppDirExists() {
        boolean genPath = FileManager.checkFileTypeGen();
        boolean imagePath = FileManager.checkFileTypeDir(FileManager.TYPE_IMAGE);
        boolean logPath = FileManager.checkFileTypeDir(FileManager.TYPE_LOG);
        boolean typePath = FileManager.checkFileTypeDir(FileManager.TYPE_TEMP);
        boolean audioPath = FileManager.checkFileTypeDir(FileManager.TYPE_AUDIO);
        boolean albumPath = FileManager.checkFileTypeDir(FileManager.TYPE_ALBUM);
        boolean initPath = FileManager.checkFileTypeDir(FileManager.TYPE_Initialize);
        return genPath && imagePath && logPath && typePath && audioPath && albumPath && initPath;
    }

    /**
     * Each value maps to one subfolder name in getInitModelFullDir's switch; a new value that is
     * missing from the switch gets an empty folder name and resolves to the base folder itself.
     */
    public enum FileType {
        Image, LOG, Temp, Audio, Album, Initialize
    }

    /**
     * 根据文件类型获取到文件存放的目录
     *
     * @param getFileType 文件类型
     * @return
     */
    public static String getInitModelFullDir(FileType getFileType) {
        // Stays empty when the base folder check fails, and callers test for that empty string to
        // skip work; on success an Image request yields the storage path, then the base folder,
        // then image, ending in a separator.
        String fullDir = "";
        boolean genPath = checkFileTypeGen();
        if (!genPath) {
            Log.e(TAG, "目录不存在!");
        } else {
            String folderName = "";
            switch (getFileType) {
                case Image:
                    checkFileTypeDir("image");
                    folderName = "image" + File.separator;
                    break;
                case LOG:
                    checkFileTypeDir("log");
                    folderName = "log" + File.separator;
                    break;
                case Temp:
                    checkFileTypeDir("temp");
                    folderName = "temp" + File.separator;
                    break;
                case Audio:
                    checkFileTypeDir("audio");
                    folderName = "audio" + File.separator;
                    break;
                case Album:
                    checkFileTypeDir("album");
                    folderName = "album" + File.separator;
                    break;
                case Initialize:
                    checkFileTypeDir("initialize");
                    folderName = "initialize" + File.separator;
                    break;
            }
            // Runs the checks for all subfolders on every call, so this method also restores any
            // subfolder that was removed while the app was running.
            checkAppDirExists();
            fullDir = appGenPath + File.separator + folderName;
        }
        return fullDir;
    }

    /**
     * 获取存放的文件完整路径
     *
     * @param getFileType 文件类型
     * @param extensionFileName 文件
     * @return
     */
    public static String getInitModelFullDir(FileType getFileType, final String extensionFileName) {
        // If the folder lookup failed, the result is only the bare file name, which is a relative
        // path.
        String folderPath = getInitModelFullDir(getFileType);
        return folderPath + extensionFileName;
    }

    public static Boolean checkFileIsExists(FileType ft, String extensionFileName) {
        File file = getFileByTypeName(ft, extensionFileName);
        return (file != null && file.exists()) ? true : false;
    }

    /**
     * Returns null when the folder path is empty or when the inherited checkDirIsExists rejects
     * the file; otherwise it returns the File object, whether or not the file itself exists.
     */
    public static File getFileByTypeName(FileType type, String extensionFileName) {
        String filePath = getInitModelFullDir(type);
        if (!StringUtils.stringEmpty(filePath)) {
            File file = new File(filePath + extensionFileName);
            if (checkDirIsExists(file))
                return file;
        }
        return null;
    }

    /**
     * 根据文件名新建文件
     *
     * @param type
     * @param newFileName
     * @param deleteOldFile 是否删除老文件
     * @return
     */
    public static Boolean createFileByName(FileType type, String newFileName, boolean deleteOldFile) {
        // When the file exists and deleteOldFile is false, returns true without touching it;
        // otherwise it deletes the old file and returns what createNewFile reports, which is false
        // if the file is still there or an IOException occurs.
        boolean successFlg = false;
        String filePath = getInitModelFullDir(type);
        if (!StringUtils.stringEmpty(filePath)) {
            File file = getFileByTypeName(type, newFileName);
            if (file != null && file.exists()) {
                if (!deleteOldFile) {
                    return true;
                }
                deleteFileByName(type, newFileName);
            }
            File filenew = new File(filePath + newFileName);
            try {
                successFlg = filenew.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return successFlg;
    }

    /**
     * 根据文件名新建文件
     *
     * @param type
     * @param newFileName
     * @return
     */
    public static File createFileByName(FileType type, String newFileName) {
        // Always replaces an existing file; the File is returned only when createNewFile reports
        // that it made a new one, so null covers an empty folder path, a file that could not be
        // removed, and I/O errors.
        File successFlg = null;
        String filePath = getInitModelFullDir(type);
        if (!StringUtils.stringEmpty(filePath)) {
            File file = getFileByTypeName(type, newFileName);
            if (file != null && file.exists()) {
                deleteFileByName(type, newFileName);
            }
            File filenew = new File(filePath + newFileName);
            try {
                if (filenew.createNewFile()) {
                    successFlg = filenew;
                }
            } catch (IOException e) {
                successFlg = null;
                e.printStackTrace();
            }
        }
        return successFlg;
    }

    /**
     * 根据文件名新建文件
     *
     * @param type
     * @param newFileName
     * @return
     */
    public static Boolean createFileByNameDeleteExists(FileType type,
                                                       String newFileName) {
        // The folder path is not checked here directly; a null from getFileByTypeName skips
        // creation and the result is false.
        boolean successFlg = false;
        File file = getFileByTypeName(type, newFileName);
        if (file != null && file.exists()) {
            file.delete();
        }
        try {
            if (file != null && file.createNewFile()) {
                successFlg = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return successFlg;
    }

    public static Boolean deleteFileByName(FileType type, String newFileName) {
        // True means the file existed when checked; the return value of delete is not consulted.
        boolean successFlg = false;
        File file = getFileByTypeName(type, newFileName);
        if (file != null && file.exists()) {
            file.delete();
            successFlg = true;
        }
        return successFlg;
    }

    /**
     * Returns null when the file is absent, when BitmapFactory cannot decode it, or when an
     * exception is caught.
     */
    public static Bitmap GetBitmap(FileType type, String bitName) {
        Bitmap obj = null;
        try {
            String bmpPath = getInitModelFullDir(type) + bitName;
            File file = new File(bmpPath);
            if (file.exists()) {
                obj = BitmapFactory.decodeFile(bmpPath, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * filePath is taken relative to the Audio folder, and the byte length is divided by 1900 and
     * rounded: for example, a file of 19,000 bytes gives 10 and one of 950 bytes gives 1. A
     * missing file gives 0.
     */
    public static long fileSize(String filePath) {
        long fileSize = 0;
        String fPath = getInitModelFullDir(FileType.Audio) + filePath;
        if (TextUtils.isEmpty(fPath))
            return fileSize;
        File f = new File(fPath);
        if (f.exists()) {
            fileSize = Math.round(f.length() / 1900D);
        }
        return fileSize;
    }

    /**
     * An existing file with the target name is deleted first so that renameTo has a free target;
     * the result is false when the names are equal, when the old file is missing, or when renameTo
     * fails.
     */
    public static boolean renameFile(FileType type, String oldname,
                                     String newname) {
        boolean rsFlg = false;
        String filePath = getInitModelFullDir(type);
        if (!oldname.equals(newname)) {// 新的文件名和以前文件名不同时,才有必要进行重命名
            File oldfile = new File(filePath + oldname);
            File newfile = new File(filePath + newname);
            if (newfile.exists()) {
                Log.i(TAG, "删除旧的文件");
                deleteFileByName(type, newname);
            }
            if (!oldfile.exists()) {
                Log.i(TAG, "重命名文件不存在");
            } else {
                rsFlg = oldfile.renameTo(newfile);
            }
        } else {
            Log.i(TAG, "新文件名和旧文件名相同...");
        }
        return rsFlg;
    }

    /**
     * Gives null for a null or empty path, for a path that does not exist, and for a directory.
     */
    public static File GetCheckFileExistsObject(String FilePath) {
        File ff = GetFileObject(FilePath);
        if (ff == null) {
            return null;
        }

        if (!ff.exists() || !ff.isFile()) {
            ff = null;
        }

        return ff;
    }

    public static File GetFileObject(String FilePath) {
        if (FilePath == null || FilePath.equals("")) {
            return null;
        }

        return new File(FilePath);
    }

    /**
     * Returns true whenever no exception occurs, even when the path is a directory or delete
     * fails; a null or empty path gives a null File, the isFile call then throws, the throw is
     * caught and the result is false.
     */
    public static boolean DeleteFile(String FilePath) {
        try {
            File obj = GetFileObject(FilePath);
            if (obj.isFile())
                obj.delete();
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 移动文件
     *
     * @param SourceFullPath    原始文件的完整路径
     * @param DesFullPath       目标文件的完整路径
     * @param DeleteSourceFile  是否删除原始文件
     * @return 操作成功返回true,否则返回false
     */
    public static boolean MoveFile(final String SourceFullPath, final String DesFullPath, boolean DeleteSourceFile) {
        // The source is copied through SaveFile and this method closes the reader, because
        // SaveFile leaves it open; the source is deleted only when the copy succeeded and
        // DeleteSourceFile is set.
        boolean flag = false;
        File oldFile = GetCheckFileExistsObject(SourceFullPath);
        if (oldFile == null) {
            return false;
        }
        InputStream reader = null;
        try {
            reader = new FileInputStream(oldFile);
        } catch (FileNotFoundException ex) {
            return false;
        }

        if (SaveFile(DesFullPath, reader)) {
            flag = true;
        }
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException ex) {
            }
        }
        if (flag && DeleteSourceFile) {
            try {
                oldFile.delete();
            } catch (Exception ex) {
            }
        }
        return flag;
    }

    /**
     * Copies in 1024-byte chunks until read returns 0 or -1, then flushes; on any exception the
     * partial target is removed through DeleteFile and the result stays false.
     */
    public static boolean SaveFile(String SavePath, InputStream reader) {
        boolean result = false;
        if (reader == null) {
            return false;
        }

        FileOutputStream writer = null;
        try {
            try {
                writer = new FileOutputStream(SavePath);
                byte[] buffer = new byte[1024];
                int n = reader.read(buffer, 0, buffer.length);
                while (n > 0) {
                    writer.write(buffer, 0, n);
                    n = reader.read(buffer, 0, buffer.length);
                }
                writer.flush();
                result = true;
            }
            catch (Exception ex) {
                DeleteFile(SavePath);
            }
        }
        finally {
            if (writer != null) {
                try {
                    writer.close();
                }
                catch (IOException ex) {
                }
            }
            // The reader is not closed here, so the caller owns it; reset on a stream without mark
            // support, such as FileInputStream, throws an IOException that is ignored here.
            if (reader != null) {
                try {
                    reader.reset();
                }
                catch (IOException ex) {
                }
            }
        }
        return result;
    }

    /**
     * Creates the file if it is missing, then looks it up again; if the lookup returns null, the
     * write in saveMyBitmap(File) throws, the throw is caught and printed, and nothing is saved.
     */
    public static void saveMyBitmap(Bitmap mBitmap, String bitName, FileType type) {
        boolean fileExist = checkFileIsExists(type, bitName);
        if (!fileExist) {
            createFileByName(type, bitName);
        }
        File file = getFileByTypeName(type, bitName);
        saveMyBitmap(mBitmap, file);
    }

    /**
     * The same create-then-write flow, with the folder fixed to Album.
     */
    public static void saveMyAlumbBitmapToSdcard(Bitmap mBitmap, String bitName) {
        //判断相册相册是否存在
        boolean fileExist = checkFileIsExists(FileType.Album, bitName);
        if (!fileExist) {
            //创建文件
            createFileByName(FileType.Album, bitName);
        }
        File file = getFileByTypeName(FileType.Album, bitName);
        //保存图像到本地
        saveMyBitmap(mBitmap, file);
    }

    public static void saveMyBitmap(Bitmap mBitmap, File file) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // A bitmap that is still over the limit at quality 0 is written at quality 0, after 21
        // compress calls in all.
        int options = 100;
        // Starts at JPEG quality 100 and lowers it by 5 until the result is 200 KB or less, or
        // quality reaches 0.
        // Because the division drops the remainder, up to 205,823 bytes is accepted.
        mBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // 压缩到200K以内
        while (baos.toByteArray().length / 1024 > 200 && options > 0) {
            baos.reset();
            options -= 5;
            mBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }

        // Opening the stream truncates any old content, and the whole compressed buffer is written
        // in one call; failures are printed and not passed to the caller.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Only plain files directly inside the type's folder are removed, one by one through
     * deleteFileByName; subfolders and their contents are left alone.
     */
    public static void checkDirIsExistsDelete(FileType fileType) {
        String filePath = getInitModelFullDir(fileType);
        File file = new File(filePath);
        if (file != null) {
            File[] files = file.listFiles();
            if (files == null)
                return;
            for (File currentFile : files) {
                if (currentFile != null && !currentFile.isDirectory()) {
                    String signPath = currentFile.getName();
                    if (StringUtils.stringEmpty(signPath))
                        continue;

                    // getName never contains a slash, so lastIndexOf returns -1 and the substring
                    // starts at 0: "a.jpg" stays "a.jpg".
                    String fileName = signPath.substring(signPath.lastIndexOf("/") + 1,
                            signPath.length());
                    if (!StringUtils.stringEmpty(fileName))
                        deleteFileByName(fileType, fileName);
                }
            }
        }
    }

    /**
     * Appends the text plus CRLF to the end of the file; createFileByName with false keeps the
     * existing content, and the exists check below covers the case where that creation failed.
     */
    public static void writeTxtToFile(String strcontent, FileType type, String fileName) {
        createFileByName(type, fileName, false);
        String strFilePath = FileManager.getInitModelFullDir(type, fileName);
        String strContent = strcontent + "\r\n";
        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // Mode "rwd" makes each write reach the storage device before write returns; the seek
            // to the current length is what makes this an append.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            try {
                raf.seek(file.length());
                raf.write(strContent.getBytes());
            } finally {
                raf.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file is missing, when available() reports more than 131,072 bytes (128
     * KiB), or on any error; otherwise the bytes are decoded as UTF-8.
     */
    public static String readTxtToSdcard(FileType type, String fileName) {
        String res = null;
        FileInputStream in = null;
        if (!FileManager.checkFileIsExists(type, fileName)) {
            return res;
        }
        try {
            String filePath = FileManager.getInitModelFullDir(type, fileName);
            in = new FileInputStream(filePath);
            //读取文件内容时,不允许超过128K
            if (in.available() > 1024L * 128) {
                return res;
            }
            // The buffer is sized from available() and filled by a single read call; the stream is
            // closed in the finally block on every path.
            byte[] input = new byte[in.available()];
            in.read(input);
            res = new String(input, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                }
        }
        return res;
    }

}
