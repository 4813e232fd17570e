/*
 * Lists drift messages, one row per message, with a round avatar, a nickname and a formatted time.
 * The list can be replaced with ResetListData, read back with getListData or shortened with
 * RemoveItem. Each change made through the adapter calls notifyDataSetChanged so the list redraws.
 * getView reads each row through getItem and rebinds all three fields of a recycled row.
 */
package com.gartavan.aiyou.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.common.DateFormatUtils;
import com.gartavan.aiyou.common.GlideUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.json.JsonDriftMessageBean;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/*******************************************************************************
 * Description: 
 *    1.用于用户个人昵称和照片的显示.
 *******************************************************************************/
public class MyDriftListAdapter extends Base_UserHeadAdapter {

	/**
	 * 消息信息集合.
	 */
	private List<JsonDriftMessageBean.MessageInfo> driftListData = null;
	
	/**
	 * 上下文对象.
	 */
	private Context context;
	
	/**
	 * android布局文件加载器.
	 */
	private LayoutInflater layoutInflater;

	/**
	 * 适配器构造函数.
	 * 
	 * @param context Activity上文对象
	 * @param imageResource 消息信息集合.
	 */
	public MyDriftListAdapter(Context context, List<JsonDriftMessageBean.MessageInfo> imageResource) {
		this.context = context;
		this.driftListData = imageResource;
		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 重置数据.
	 * 
	 * @param data 新的数据集合
	 */
	public void ResetListData(List<JsonDriftMessageBean.MessageInfo> data) {
		this.driftListData = data;
		this.notifyDataSetChanged();
	}

	/**
	 * 获取对应的数据.
	 * 
	 * @return 当前的数据集合
	 */
	public List<JsonDriftMessageBean.MessageInfo> getListData() {
		// Returns the same list the adapter reads, not a copy; changing it directly does not
		// notify the list view.
		return driftListData;
	}

	/**
	 * 根据某个下标删除数据.
	 * 
	 * @param position 要删除的下标
	 */
	public void RemoveItem(int position) {
		// Out-of-range positions are ignored: with three items, position 3 or -1 removes nothing
		// and triggers no redraw.
		if(getCount() > 0 && position >=0 && position < getCount()){
			driftListData.remove(position);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return (driftListData != null) ? driftListData.size() : 0;
	}

	@Override
	public JsonDriftMessageBean.MessageInfo getItem(int position) {
		// A position outside the list, or an empty or null list, gives null.
		return (getCount() > 0 && position >=0 && position < driftListData.size()) ? driftListData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		JsonDriftMessageBean.MessageInfo itemInfo = getItem(position);
		ViewHolder viewholder;
		if(convertView == null) {
			// Inflating against the parent without attaching lets the row take the parent's layout
			// parameters while the list view attaches it itself.
			convertView = layoutInflater.inflate(R.layout.adapter_drift_list_item, parent, false);
			viewholder = new ViewHolder();
			viewholder.itemImage = (ImageView)convertView.findViewById(R.id.friend_icon);
			viewholder.itemNickName = (TextView)convertView.findViewById(R.id.friend_nickname);
			viewholder.itemAddTime = (TextView)convertView.findViewById(R.id.create_time);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder)convertView.getTag();
		}
		
		if (!StringUtils.isEmpty(itemInfo.nickname)) {
			viewholder.itemNickName.setText(itemInfo.nickname);
		} else {
			viewholder.itemNickName.setText("");
		}
		
		if (!StringUtils.isEmpty(itemInfo.thumb)) {
			GlideUtils.loadRoundImage(itemInfo.thumb, viewholder.itemImage);
		} else {
			// Clearing the image stops a recycled row from showing the previous sender's avatar.
			viewholder.itemImage.setImageDrawable(null);
		}
		
		if (!StringUtils.isEmpty(itemInfo.addtime)) {
			viewholder.itemAddTime.setVisibility(View.VISIBLE);
			viewholder.itemAddTime.setText(DateFormatUtils.formatDateTimeByBBS(itemInfo.addtime));
		} else {
			// INVISIBLE keeps the time's space in the row while hiding any older text it still
			// holds.
			viewholder.itemAddTime.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading. The static
	 * synchronized list remembers shown URIs across all instances and threads, so later loads of
	 * the same URI appear without the animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	private class ViewHolder {
		public ImageView itemImage;
		public TextView itemNickName;
		public TextView itemAddTime;
	}
}
