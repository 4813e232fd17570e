/*
 * Fills a grid of icon-and-title cells from a caller-supplied list of BottomTypeInfo entries.
 * getView reuses a recycled cell by reading the ViewHolder stored in its tag, and inflates the
 * item layout only when no cell is passed in. A null list reports zero cells, so getView, which
 * indexes the list directly, is never asked for a position.
 */
package com.gartavan.aiyou.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.ui.view.MyTextView;

import java.util.List;

public class ChattingBottomTypeGridAdapter extends BaseAdapter {

	/**
	 * One grid entry: an id, a drawable resource and a title, bound as they stand by getView.
	 */
	public static class BottomTypeInfo {
		
		public int _id;
		public int itemResource;
		public String itemTitle;
		
		public BottomTypeInfo(int id, int resource, String title) {
			_id = id;
			itemResource = resource;
			itemTitle = title;
		}
	}
	
	private List<BottomTypeInfo> selectData = null;

	private LayoutInflater layoutInflater;

	/**
	 * Holds the cell bound most recently; getView overwrites it on every call, so it is only
	 * meaningful within that call.
	 */
	private ViewHolder viewholder;

	public ChattingBottomTypeGridAdapter(Context context, List<BottomTypeInfo> selectTypeList) {
		selectData = selectTypeList;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return selectData != null ? selectData.size() : 0;
	}

	@Override
	public BottomTypeInfo getItem(int position) {
		return selectData != null ? selectData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BottomTypeInfo itemInfo = selectData.get(position);
		if (itemInfo != null) {
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.adapter_chat_msgtype_grid_item, null, false);
				viewholder.itemImage = (ImageView) convertView.findViewById(R.id.select_item_image);
				viewholder.itemText = (MyTextView) convertView.findViewById(R.id.select_item_text);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			
			// Only positive resource ids are applied, so an entry with 0 leaves a recycled cell
			// showing the image of whatever entry it held before; an empty title does the same for
			// the text.
			if (itemInfo.itemResource > 0) {
				viewholder.itemImage.setImageResource(itemInfo.itemResource);
			}

			if (!StringUtils.stringEmpty(itemInfo.itemTitle)) {
				viewholder.itemText.setText(itemInfo.itemTitle);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView itemImage;
		public MyTextView itemText;
	}
}
