/*
 * Upload reply whose data is one JsonLookUserInfoBean.GalleryInfo, so its photo item shares that
 * type's constructor defaults.
 */
package com.gartavan.aiyou.json;

public class JsonUploadPhotoResultBean {

	public String ret;
	public String msg;
	public JsonLookUserInfoBean.GalleryInfo data;

}
