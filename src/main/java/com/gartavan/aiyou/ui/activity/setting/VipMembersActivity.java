/*
 * VIP zone showing two fixed lists built in code in initViewsAndListeners: four purchasable VIP
 * tiers and five privileges. SelectCityAdapter renders the tiers; tapping a price button calls
 * back with that row's VipMemberItem, and the activity packs its title, description and price into
 * a Bundle for PaySelectActivity. PrivilegeAdapter renders the privileges, enlarging and coloring
 * orange the part of each text chosen by index and contentLenght. The title bar's right text opens
 * VipSettingActivity, and its back action finishes the screen.
 */
package com.gartavan.aiyou.ui.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.ui.view.CustomTitleBar;
import com.gartavan.aiyou.ui.view.MyButton;
import com.gartavan.aiyou.ui.view.MyListView;
import com.gartavan.aiyou.ui.view.MyTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * VIP专区
 * 
 */
public class VipMembersActivity extends BaseActivity {

	private CustomTitleBar titleBar;
	private MyListView selectListVew;
	private SelectCityAdapter selectCityAdapter;
	/**
	 * Holds the VIP tiers, not cities; the same list object is shared with selectCityAdapter.
	 */
	private List<VipMemberItem> citysArrayList;
	private MyListView privilegeListVew;
	private PrivilegeAdapter privilegeAdapter;
	private List<VipPrivilegeItem> privilegeArrayList;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.setting_vipmembers_activity;
	}

	@Override
	public void initViewsUIController() {
	}

	@Override
	public BaseController getUIController() {
		return null;
	}

	@Override
	public void initViewsAndListeners() {
		titleBar = (CustomTitleBar) findViewById(R.id.title_layout);
		// The title bar reports 0 for the back action and 1 for the right-hand "设置" text.
		titleBar.setShowBackTitleRightText(new FastCallBack() {

			@Override
			public void callback(int eventModel, Object ob) {
				switch (eventModel) {
				case 0:
					finish();
					break;
				case 1:
					AppUtils.startForwardActivity(VipMembersActivity.this,
							VipSettingActivity.class, false);
					break;
				default:
					break;
				}
			}
		}, "设置");

		// VIP升级
		selectListVew = (MyListView) findViewById(R.id.show_vipmember_list);
		// A cache color hint of 0 lets the list draw over a transparent background while
		// scrolling.
		selectListVew.setCacheColorHint(0);
		citysArrayList = new ArrayList<VipMemberItem>();
		// Rows appear in the order added, from the 500 tier down to the 28 tier; the last argument
		// is the whole-number price.
		citysArrayList
				.add(new VipMemberItem(R.drawable.vip05, "超级VIP",
						"无上荣耀 免费解锁相册私密", 500));
		citysArrayList.add(new VipMemberItem(R.drawable.vip04, "钻石VIP",
				"超值热卖! 有效期360天", 180));
		citysArrayList.add(new VipMemberItem(R.drawable.vip03, "黄金VIP",
				"有效期100天", 90));
		citysArrayList.add(new VipMemberItem(R.drawable.vip02, "白银VIP",
				"有效期30天", 28));
		selectCityAdapter = new SelectCityAdapter(this, citysArrayList);
		selectListVew.setAdapter(selectCityAdapter);

		// button点击
		selectCityAdapter.setFastCallBack(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				// Builds the payment request from the tapped tier; the product key joins "VIP"
				// with the price, so the 180 tier yields "VIP180", and the key is unique only
				// while tier prices differ.
				if (ob != null) {
					VipMemberItem item = (VipMemberItem) ob;
					if (item != null) {
						Bundle bundle = new Bundle();
						bundle.putString("product_key", "VIP"
								+ item.itemMoney);
						bundle.putString("title_key",
								item.itmeTitle);
						bundle.putString("body_key",
								item.itmeDesc);
						bundle.putInt("price_key",
								item.itemMoney);

						AppUtils.startForwardActivity(VipMembersActivity.this,
								PaySelectActivity.class, false, bundle);

					}
				}
			}
		});

		// VIP特权
		privilegeListVew = (MyListView) findViewById(R.id.show_vipmember_privilege);
		privilegeListVew.setCacheColorHint(0);
		privilegeArrayList = new ArrayList<VipPrivilegeItem>();
		// The middle two arguments pick the highlighted characters: index 6 with length 2 on
		// "相册照片上限20张" covers "20", and index 0 with length 3 on "漂流瓶缘分精准配对" covers "漂流瓶". index
		// plus length must not exceed the text length, or setSpan throws.
		privilegeArrayList.add(new VipPrivilegeItem(R.drawable.ico_vip001, 0,
				2, "名字变红及专用标识"));
		privilegeArrayList.add(new VipPrivilegeItem(R.drawable.ico_vip002, 6,
				2, "相册照片上限20张"));
		privilegeArrayList.add(new VipPrivilegeItem(R.drawable.ico_drift, 0, 3,
				"漂流瓶缘分精准配对"));
		privilegeArrayList.add(new VipPrivilegeItem(R.drawable.ico_vip004, 0,
				2, "炫酷上线提醒"));
		privilegeArrayList.add(new VipPrivilegeItem(R.drawable.ico_vip006, 2,
				2, "访客记录不错过每一次邂逅"));
		privilegeAdapter = new PrivilegeAdapter(this, privilegeArrayList);
		privilegeListVew.setAdapter(privilegeAdapter);
	}

	@Override
	public void keyCodePressedHome() {
	}

	public static class VipPrivilegeItem {
		public int itemResource;
		public String itmeTitle;
		public String itemContent;
		public int index;
		public int contentLenght;

		/**
		 * Argument order is icon, highlight start, highlight length, then text.
		 */
		public VipPrivilegeItem(int itemResource, int index, int contentLenght2,
				String msgDesc) {
			this.itemResource = itemResource;
			this.index = index;
			this.contentLenght = contentLenght2;
			this.itemContent = msgDesc;

		}

	}

	/**
	 * Caches a row's views so a recycled row skips findViewById.
	 */
	private class PrivilegeHolder {
		private ImageView itemImage;
		private MyTextView itemContent;
	}

	/** VIP特权 */
	private class PrivilegeAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		/**
		 * Reassigned on every getView call, so it is only meaningful within that call.
		 */
		private PrivilegeHolder privilegeHolder;
		private List<VipPrivilegeItem> allArrayList;

		public PrivilegeAdapter(Context context,
				List<VipPrivilegeItem> liArrayList) {
			this.context = context;
			this.allArrayList = liArrayList;
		}

		@Override
		public int getCount() {
			return allArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions give null instead of throwing; getView then leaves the row's
			// old content.
			return position > -1 && position < allArrayList.size() ? allArrayList
					.get(position) : null;
		}

		public VipPrivilegeItem getItemInfo(int postion) {
			Object obj = getItem(postion);
			return obj != null ? (VipPrivilegeItem) obj : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates a row only when the list has none to recycle and tags it with its holder;
			// recycled rows fetch that holder back from the tag.
			if (convertView == null) {
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.vipmember_privilege_list_item, null);
				privilegeHolder = new PrivilegeHolder();
				privilegeHolder.itemImage = (ImageView) convertView
						.findViewById(R.id.item_icon);
				privilegeHolder.itemContent = (MyTextView) convertView
						.findViewById(R.id.item_content);
				convertView.setTag(privilegeHolder);

			} else {
				privilegeHolder = (PrivilegeHolder) convertView.getTag();
			}

			final VipPrivilegeItem item = getItemInfo(position);
			if (item != null) {
				privilegeHolder.itemImage.setImageResource(item.itemResource);

				SpannableString msp = new SpannableString(item.itemContent);
				// Both spans cover the same range; exclusive-exclusive means text added at either
				// edge stays unstyled, and 1.2f draws the range 20% larger.
				msp.setSpan(new RelativeSizeSpan(1.2f), item.index, item.index
						+ item.contentLenght, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msp.setSpan(new ForegroundColorSpan(StringUtils
						.getResourceColor(R.color.orange_text_color)),
						item.index, item.index + item.contentLenght,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				privilegeHolder.itemContent.setText(msp);
			}
			return convertView;
		}
	}

	/**
	 * Price is held as a whole number and used in the button label, the product key and price_key.
	 */
	public static class VipMemberItem {
		public int itemResource;
		public String itmeTitle;
		public String itmeDesc;
		public int itemMoney;

		public VipMemberItem(int itemResource, String itmeTitle,
				String itmeDesc, int itemMoney) {
			this.itemResource = itemResource;
			this.itmeTitle = itmeTitle;
			this.itmeDesc = itmeDesc;
			this.itemMoney = itemMoney;
		}
	}

	private class CitysHolder {
		private ImageView itemImage;
		private MyTextView itemTitle;
		private MyTextView itemDesc;
		private MyButton itemMoney;
	}

	/** VIP类别 */
	private class SelectCityAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private CitysHolder allCitys;
		private FastCallBack myCallBack;
		private List<VipMemberItem> allArrayList;

		/**
		 * Must be set for price buttons to do anything; while null, taps are ignored.
		 */
		public void setFastCallBack(FastCallBack callBack) {
			this.myCallBack = callBack;
		}

		public SelectCityAdapter(Context context,
				List<VipMemberItem> liArrayList) {
			this.context = context;
			this.allArrayList = liArrayList;
		}

		@Override
		public int getCount() {
			return allArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return position > -1 && position < allArrayList.size() ? allArrayList
					.get(position) : null;
		}

		public VipMemberItem getItemInfo(int postion) {
			Object obj = getItem(postion);
			return obj != null ? (VipMemberItem) obj : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.vipmember_select_list_item, null);
				allCitys = new CitysHolder();
				allCitys.itemImage = (ImageView) convertView
						.findViewById(R.id.item_icon);
				allCitys.itemTitle = (MyTextView) convertView
						.findViewById(R.id.coins_title);
				allCitys.itemDesc = (MyTextView) convertView
						.findViewById(R.id.coins_desc);
				allCitys.itemMoney = (MyButton) convertView
						.findViewById(R.id.coins_money);
				convertView.setTag(allCitys);
			} else {
				allCitys = (CitysHolder) convertView.getTag();
			}

			// If the position is out of range, item is null, the row keeps its old text, and a tap
			// reports null, which the activity's callback skips.
			final VipMemberItem item = getItemInfo(position);
			if (item != null) {
				allCitys.itemImage.setImageResource(item.itemResource);
				allCitys.itemTitle.setText(item.itmeTitle);
				allCitys.itemDesc.setText(item.itmeDesc);
				// The price is prefixed with a fullwidth yen/yuan sign, so 28 shows as "￥28".
				allCitys.itemMoney.setText("\uffe5" + item.itemMoney);
			}

			// A fresh listener is attached on every call, so a recycled button always reports the
			// item at its current position, with eventModel 0.
			allCitys.itemMoney.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (myCallBack != null) {
						myCallBack.callback(0, item);
					}
				}
			});
			return convertView;
		}
	}

}
