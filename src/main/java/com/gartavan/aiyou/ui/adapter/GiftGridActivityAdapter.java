/*
 * Fills a grid of gifts from the initialize list, showing each gift's image, name and price plus a
 * label on gifts added within the last seven days. Images are read from the local initialize
 * directory under a file name derived from the image URL, not fetched from the URL. Cells are
 * recycled through a ViewHolder kept in each view's tag, and getView reads the list directly, so
 * it relies on getCount having reported zero for a null list.
 */
package com.gartavan.aiyou.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.common.DateFormatUtils;
import com.gartavan.aiyou.common.GlideUtils;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.json.JsonInitializeListBean;
import com.gartavan.aiyou.ui.view.MyTextView;

import java.util.List;

public class GiftGridActivityAdapter extends BaseAdapter {

	private List<JsonInitializeListBean.InitializeGiftInfo> medalListData = null;

	private LayoutInflater layoutInflater;

	private ViewHolder viewholder;
	private Context context;

	public GiftGridActivityAdapter(Context context, List<JsonInitializeListBean.InitializeGiftInfo> medalList) {
		medalListData = medalList;
		this.context = context;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return medalListData != null ? medalListData.size() : 0;
	}

	@Override
	public JsonInitializeListBean.InitializeGiftInfo getItem(int position) {
		return medalListData != null ? medalListData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JsonInitializeListBean.InitializeGiftInfo medalInfo = medalListData.get(position);
		if (medalInfo != null) {
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.adapter_gift_shopping_grid_item, null, false);
				viewholder.labelView = (ImageView) convertView.findViewById(R.id.label_view);
				viewholder.itemImage = (ImageView) convertView.findViewById(R.id.select_item_image);
				viewholder.itemText = (MyTextView) convertView.findViewById(R.id.select_item_text);
				viewholder.itemValue = (MyTextView) convertView.findViewById(R.id.select_item_coint);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}

			if (!StringUtils.stringEmpty(medalInfo.image)) {
				// The path is the Initialize directory followed by the name NetworkUtils takes
				// from the image URL, so the image comes from disk rather than the network.
				String fileName = FileManager.getInitModelFullDir(FileManager.FileType.Initialize) + NetworkUtils.getNetUrlNameBy(medalInfo.image);
				// 加载本地图片
				GlideUtils.loadLocalImage(fileName, viewholder.itemImage);
			} else {
				// Clearing the image keeps a recycled cell from showing the previous gift's
				// picture.
				viewholder.itemImage.setImageDrawable(null);
			}

			if (!StringUtils.stringEmpty(medalInfo.name)) {
				viewholder.itemText.setText(medalInfo.name);
			} else {
				// An empty name is set explicitly for the same reason.
				viewholder.itemText.setText("");
			}
			viewholder.itemValue.setText(String.valueOf(medalInfo.price));
			
			// 一周内新增的礼物显示标签
			long newAdd = DateFormatUtils.formatDateTime(medalInfo.addtime);
			// The window is 1000*60*60*24*7 = 604,800,000 ms, which fits in an int; a gift added 3
			// days ago gives 259,200,000, below the window, so the label shows, and an addtime
			// later than now gives a negative difference that also shows it.
			if ( ( System.currentTimeMillis() - newAdd ) < 1000 * 60 * 60 * 24 * 7 ) {
				viewholder.labelView.setVisibility(View.VISIBLE);
			} else {
				viewholder.labelView.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView labelView;
		public ImageView itemImage;
		public MyTextView itemText;
		public MyTextView itemValue;
	}
}
