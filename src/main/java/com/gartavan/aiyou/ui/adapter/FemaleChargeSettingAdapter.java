/*
 * Lists price options as rows showing coins per minute, the minimum star level and a radio image.
 * The radio image depends on both the adapter-wide selection set through setSeclection and each
 * item's own item_selected flag. getView inflates a new row on every call and ignores convertView.
 */
package com.gartavan.aiyou.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartavan.aiyou.R;

import java.util.List;

/***
 * 女性用户收费价格设置列表
 *
 */
public class FemaleChargeSettingAdapter extends BaseAdapter {

	/**
	 * A price option; item_Start 0 is shown as open to all users, any other value as the star
	 * level needed.
	 */
	public static class PriceItemInfo {

		public int item_id;
		public int item_Price;
		public int item_Start;
		public boolean item_selected;

		public PriceItemInfo(int id, int price, int start, boolean selected) {
			item_id = id;
			item_Price = price;
			item_Start = start;
			item_selected = selected;
		}
	}

	private List<PriceItemInfo> mList;

	private Context mContext;
	
	private PriceItemInfo selectItem = null;

	public FemaleChargeSettingAdapter(List<PriceItemInfo> mList,
			Context mContext) {
		super();
		this.mList = mList;
		this.mContext = mContext;
	}
	
	/**
	 * Only stores the item, so the caller must call notifyDataSetChanged for the radio images to
	 * change.
	 */
	public void setSeclection( PriceItemInfo item ) {
		selectItem = item;
	}
	
	public PriceItemInfo getSelectInfo() {
		return selectItem;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public PriceItemInfo getItem(int position) {
		return (getCount() > 0 && position >= 0 && position < getCount()) ? mList.get(position) : null ;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = View.inflate(mContext,
				R.layout.chat_room_slingle_screen_item, null);
		TextView showPriceText = (TextView) view.findViewById(R.id.textView1);
		TextView showStartText = (TextView) view.findViewById(R.id.textView2);
		ImageView checkBoxImage = (ImageView) view.findViewById(R.id.imageView_radio);
		PriceItemInfo info = getItem(position);
		if (info != null) {
			showPriceText.setText(info.item_Price+"金币/分钟");
			if ( info.item_Start == 0 ) {
				showStartText.setText("所有用户");
			} else {
				showStartText.setText(info.item_Start + "星可选");
			}
			
			// Three images are possible: round_xz when the item's id equals the selection's id,
			// otherwise round_wx when item_selected is set, else round_bkx; with selection id 3 an
			// item with id 3 shows round_xz even when its own flag is false, because ids are
			// compared rather than object identity.
			if (selectItem != null) {
				if ( selectItem.item_id == info.item_id ) {
					checkBoxImage.setImageResource(R.drawable.round_xz);
				} else if ( info.item_selected ) {
					checkBoxImage.setImageResource(R.drawable.round_wx);
				} else {
					checkBoxImage.setImageResource(R.drawable.round_bkx);
				}
			} else {
				if (info.item_selected) {
					checkBoxImage.setImageResource(R.drawable.round_wx);
				} else {
					checkBoxImage.setImageResource(R.drawable.round_bkx);
				}
			}
		}

		return view;
	}

}
