/*
 * Shows gallery entries as grid cells, loading each thumbnail through GlideUtils or falling back
 * to an add-photo image for entries without one. ResetListData swaps in a new list and refreshes,
 * and a null list is ignored. Cells are recycled through a ViewHolder kept in each view's tag.
 */
package com.gartavan.aiyou.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.common.GlideUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.json.JsonLookUserInfoBean;

import java.util.List;

public class GalleryPhotosAdapter extends BaseAdapter {

	List<JsonLookUserInfoBean.GalleryInfo> list;

	Context context;

	private LayoutInflater layoutInflater;

	private ViewHolder viewholder;

	FastCallBack callBack;

	public GalleryPhotosAdapter(Context _context, List<JsonLookUserInfoBean.GalleryInfo> _list) {
		list = _list;
		context = _context;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * A null list is ignored, so the adapter keeps showing its current entries.
	 */
	public void ResetListData(List<JsonLookUserInfoBean.GalleryInfo> _list) {
		if (null != _list) {
			list = _list;
			notifyDataSetChanged();
		}
	}

	/**
	 * A null callback is ignored, so this method cannot clear one already set.
	 */
	public void setFastCallBack(FastCallBack fastCallBack) {
		if (null != fastCallBack) {
			callBack = fastCallBack;
		}
	}

	@Override
	public int getCount() {
		return list != null && list.size() > 0 ? list.size() : 0;
	}

	@Override
	public JsonLookUserInfoBean.GalleryInfo getItem(int position) {
		// The position is not checked against the list, so it must be below getCount().
		return (list != null && list.size() > 0 ? list.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JsonLookUserInfoBean.GalleryInfo galleryInfo = getItem(position);
		if (galleryInfo != null) {
			// A new cell is inflated only when none is recycled; otherwise its holder is read back
			// from the tag.
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.gallery_list_item, null, false);
				viewholder.itemImage = (ImageView) convertView.findViewById(R.id.ItemImage);
				viewholder.lockImage = (ImageView) convertView.findViewById(R.id.lock_image);
				viewholder.stateText = (TextView) convertView.findViewById(R.id.state_text);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}

			if (!StringUtils.stringEmpty(galleryInfo.thumb)) {
				GlideUtils.loadPriorityImage(galleryInfo.thumb, galleryInfo.image, viewholder.itemImage);
				// The state text is shown only for status 0 and is hidden otherwise, so recycled
				// cells do not keep it.
				if (galleryInfo.status == 0) {
					viewholder.stateText.setVisibility(View.VISIBLE);
				} else {
					viewholder.stateText.setVisibility(View.GONE);
				}
			} else {
				viewholder.itemImage.setImageResource(R.drawable.btn_lookpersonal_add_photo_bg);
				viewholder.stateText.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView itemImage;
		public ImageView lockImage;
		public TextView stateText;
	}
}
