/*
 * Pages through the other user's photos: instantiateItem adds one full-size, center-cropped
 * ImageView per GalleryInfo, and destroyItem removes it. The list is used as passed and its size
 * is read directly, so it must not be null.
 */
package com.gartavan.aiyou.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gartavan.aiyou.common.GlideUtils;
import com.gartavan.aiyou.json.JsonLookUserInfoBean;

import java.util.ArrayList;

/**
 * 通话界面对方的照片墙, 每页一张照片
 */
public class SpeakGalleryAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<JsonLookUserInfoBean.GalleryInfo> list;

    public SpeakGalleryAdapter(Context context, ArrayList<JsonLookUserInfoBean.GalleryInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView photoView = new ImageView(context);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        GlideUtils.loadImage(list.get(position).image, photoView);
        container.addView(photoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The returned view itself is the page key, so an identity comparison is enough.
        return view == object;
    }
}
