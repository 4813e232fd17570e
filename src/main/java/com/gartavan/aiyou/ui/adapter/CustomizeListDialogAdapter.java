/*
 * Renders the menu entries of a CustomizeListDialogs dialog as rows, each with a text and a
 * selection marker. getItem checks the position against the list, and getView binds through a
 * ViewHolder kept in the row's tag so recycled rows skip the findViewById lookups.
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
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.ui.dialog.CustomizeListDialogs;

import java.util.List;

public class CustomizeListDialogAdapter extends BaseAdapter {

	private List<CustomizeListDialogs.DialogMenuItem> friendListData = null;

	private LayoutInflater layoutInflater;

	private ViewHolder viewholder;

	public CustomizeListDialogAdapter(Context context, List<CustomizeListDialogs.DialogMenuItem> imageResource) {
		friendListData = imageResource;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return friendListData != null ? friendListData.size() : 0;
	}

	@Override
	public CustomizeListDialogs.DialogMenuItem getItem(int position) {
		// The getCount() > 0 test runs first and also covers a null list, so size() is never
		// called on null.
		return (getCount() > 0 && position >= 0 && position < friendListData.size()) ? friendListData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomizeListDialogs.DialogMenuItem friendItem = getItem(position);
		// For a position with no entry, convertView is returned as passed, which can be null.
		if (friendItem != null) {
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.adapter_customdialog_list_item, null, false);
				viewholder.itemMenuText = (TextView) convertView.findViewById(R.id.item_menu_text);
				viewholder.selectedImage = (ImageView) convertView.findViewById(R.id.select_image);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			
			// An empty menu text leaves the previous text of a recycled row in place.
			if (!StringUtils.stringEmpty(friendItem.menuText)) {
				viewholder.itemMenuText.setText(friendItem.menuText);
			}
			
			// The marker is set in both branches so a recycled row never keeps the selection state
			// of the entry it showed before; GONE also removes its space from the row.
			if (friendItem.isSelect) {
				viewholder.selectedImage.setVisibility(View.VISIBLE);
			} else {
				viewholder.selectedImage.setVisibility(View.GONE);
			}

		}
		return convertView;
	}

	private class ViewHolder {
		public TextView itemMenuText;
		public ImageView selectedImage;
	}
}
