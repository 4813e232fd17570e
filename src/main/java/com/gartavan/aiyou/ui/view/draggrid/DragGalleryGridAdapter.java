/*
 * Gallery grid adapter that inflates or reuses a cell and loads each item's thumb address into it
 * with Glide. A request listener reports freshly loaded thumbnails through the optional
 * FastCallBack. It returns false in both branches, so Glide still sets the image or handles the
 * error itself.
 */
package com.gartavan.aiyou.ui.view.draggrid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.json.JsonLookUserInfoBean;
import com.gartavan.aiyou.ui.adapter.DragAdapter;

import java.util.ArrayList;

/**
 * 相册拖动排序网格的适配器：每格显示一张照片的缩略图。
 */
public class DragGalleryGridAdapter extends DragAdapter {

	private FastCallBack mFastCallBack;

	public DragGalleryGridAdapter(Context context, ArrayList<JsonLookUserInfoBean.GalleryInfo> list) {
		super(context, list);
	}

	/**
	 * 缩略图新加载完成（不是内存缓存里现成的）时回调 (1, 图片地址)，可能不在主线程。
	 */
	public void setFastCallBack(FastCallBack fastCallBack) {
		mFastCallBack = fastCallBack;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.user_photo_gridview_item, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.user_photo_gridview_item_image);
		// With the application context, the load is tied to the app's lifecycle rather than to the
		// hosting Activity.
		Glide.with(mContext.getApplicationContext()).load(getItem(position).thumb)
				.listener(new RequestListener<String, GlideDrawable>() {
					@Override
					public boolean onException(Exception e, String model, Target<GlideDrawable> target,
							boolean isFirstResource) {
						return false;
					}

					@Override
					public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
							boolean isFromMemoryCache, boolean isFirstResource) {
						// Loads served from the memory cache are skipped, so rebinding an already
						// cached thumbnail while scrolling does not fire the callback.
						if (!isFromMemoryCache && mFastCallBack != null) {
							mFastCallBack.callback(1, model);
						}
						return false;
					}
				}).into(imageView);
		return convertView;
	}
}
