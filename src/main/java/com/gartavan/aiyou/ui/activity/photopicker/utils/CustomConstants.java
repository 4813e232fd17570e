/*
 * Shared constants: an app name, a preference key for temporary images, and a nine-picture
 * selection cap.
 */
package com.gartavan.aiyou.ui.activity.photopicker.utils;

public class CustomConstants {
	// 应用名称
	public static final String APPLICATION_NAME = "myApp";
	// 临时图片列表的存储键
	public static final String PREF_TEMP_IMAGES = "pref_temp_images";
	// 图片最大选取多少张
	public static final int MAX_IMAGE_SIZE = 9;
}
