/*
 * Supplies grid cells for a list of ImageItem objects. Each cell shows the item's local image and
 * a tick overlay that is visible only when the item's isSelected flag is set. The adapter keeps
 * the caller's list by reference, so edits made elsewhere appear once the adapter is notified that
 * its data changed.
 */
package com.gartavan.aiyou.ui.activity.photopicker.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.common.GlideUtils;
import com.gartavan.aiyou.ui.activity.photopicker.model.ImageItem;

import java.util.List;

/**
 * 照片格子：显示一张本地照片，被选中的照片右上角打勾。
 */
public class ImageGridAdapter extends BaseAdapter {

	private Context mContext;
	private List<ImageItem> mDataList;

	public ImageGridAdapter(Context context, List<ImageItem> dataList) {
		mContext = context;
		mDataList = dataList;
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid, so getItem is never reached with a null list.
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public ImageItem getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the row id, so ids change when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled cell already carries its ViewHolder in the tag, which skips the two
		// findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.image_grid_item, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
			holder.selectedTag = (ImageView) convertView.findViewById(R.id.selected_tag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageItem item = getItem(position);
		// 有缩略图时先用缩略图
		String path = !TextUtils.isEmpty(item.thumbnailPath) ? item.thumbnailPath : item.sourcePath;
		GlideUtils.loadLocalImage(path, holder.imageView);
		// A recycled cell keeps the previous item's tick, so visibility is set both ways on every
		// bind.
		holder.selectedTag.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private static class ViewHolder {
		ImageView imageView;
		ImageView selectedTag;
	}
}
