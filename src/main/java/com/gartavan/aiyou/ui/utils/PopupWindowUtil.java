/*
 * Shows a dropdown popup listing PopupItemInfo rows and reports the tapped row through a
 * FastCallBack. The constructor inflates the layout and list once. Each
 * showCityManagerPopupWindown call wraps that same layout in a new adapter and a new PopupWindow,
 * then sets a click listener that sends code 0 with the tapped item and dismisses the popup.
 */
package com.gartavan.aiyou.ui.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.common.ScreenUtils;
import com.gartavan.aiyou.event.FastCallBack;

import java.util.ArrayList;

public class PopupWindowUtil {

	public FastCallBack itemFastCallBack;
	private LinearLayout layout;
	private ListView listView;
	private Context context;
	private PopupWindow popupWindow = null;
	private PopupWindowAdapter adapter;

	public PopupWindowUtil(Context conext) {
		this.context = conext;
		initView();
	}

	/**
	 * A null argument is ignored, so the earlier callback stays in place rather than being
	 * cleared.
	 */
	public void setFastCallBack(FastCallBack shareCallBakc) {
		if (shareCallBakc != null) {
			this.itemFastCallBack = shareCallBakc;
		}
	}

	/**
	 * 初始化ListView
	 */
	public void initView() {
		layout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.pupupwindow_layout, null);
		listView = (ListView) layout.findViewById(R.id.city_manager_pupupwindow);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setCacheColorHint(0);
	}

	/**
	 * 模拟做一个带listview的弹窗
	 */
	public void showCityManagerPopupWindown(View view, ArrayList<PopupWindowAdapter.PopupItemInfo> contentData) {
		// Each call shows the list it is given.
		adapter = new PopupWindowAdapter(context, contentData);

		listView.setAdapter(adapter);
		popupWindow = new PopupWindow(context);
		// Half the screen width minus 50 pixels; on a 1080-pixel-wide screen that gives 490.
		popupWindow.setWidth(ScreenUtils.screenWidth/2-50);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(layout);
		// Paired with setOutsideTouchable above, a background drawable lets a touch outside close
		// the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		popupWindow.showAsDropDown(view, ScreenUtils.screenWidth, 0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				if(itemFastCallBack!=null){
					// Read from the adapter built in this call, so the position matches the list
					// just shown. A null item sends nothing, but the popup still closes.
					PopupWindowAdapter.PopupItemInfo popupInfo = adapter.getItem(position);
					if(popupInfo!=null){
						itemFastCallBack.callback(0, popupInfo);
					}
				}
				popupWindow.dismiss();
			}
		});
	}
}
