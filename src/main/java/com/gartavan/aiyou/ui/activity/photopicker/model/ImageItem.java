/*
 * Holds one picture's id, thumbnail and source paths, upload file name, selection flag and upload
 * state as public mutable fields, and is Serializable.
 */
package com.gartavan.aiyou.ui.activity.photopicker.model;

import java.io.Serializable;

/**
 * 单个图片对象
 */
public class ImageItem implements Serializable {
    /**
     * Fixed version id for Java serialization.
     */
    private static final long serialVersionUID = -7188270558443739436L;
    /**
	 * 图片的id
	 */
    public String imageId;
    /**
     * 图片的缩略图
     */
    public String thumbnailPath;
    /**
     * 图片路径
     */
    public String sourcePath;
    /**
     * 图片上传后存储路径
     */
    public String uploadFileName;
    /**
     * 图片是否被选中
     */
    public boolean isSelected = false;
    /**
     * 图片上传状态
     */
    public int uploadState = 0;

}
