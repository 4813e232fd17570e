/*
 * Key strings for Intent extras carrying the remaining image quota, current image position, image
 * list and folder name.
 */
package com.gartavan.aiyou.ui.activity.photopicker.utils;

public class IntentConstants {
	//还可添加的图片数量
	public static final String EXTRA_CAN_ADD_IMAGE_SIZE = "can_add_image_size";
	//当前图片在图片列表中的位置
	public static final String EXTRA_CURRENT_IMG_POSITION = "current_img_position";
	//图片列表数据
	public static final String EXTRA_IMAGE_LIST = "image_list";
	//文件夹名称
	public static final String EXTRA_BUCKET_NAME = "buck_name";
}
