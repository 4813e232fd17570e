package com.gartavan.aiyou.ui.activity.photopicker.model;

import java.util.List;

/**
 * 相册分类
 */
public class ImageBucket {
	/**
	 * 图片数量
	 */
	public int count = 0;
	/**
	 * 分类文件下是否有被选中
	 */
	public boolean selected = false;
	/**
	 * 文件夹名称
	 */
	public String bucketName;
	/**
	 * 文件夹下的图片列表
	 */
	public List<ImageItem> imageList;
}
