/*
 * Lists fixed call-price tiers, each unlocked once the user's star level reaches its requirement,
 * and submits the chosen tier through AccountApi.userSetCallPrice. PriceItemInfo entries are built
 * from the parallel PRICES and STARS arrays, and the entry equal to the session's current price
 * starts selected. A click selects the tier at once. The request then runs on the global thread
 * pool and posts its parsed result to mHandler as what 1 or 2. Success stores the server's price
 * in the session, and failure moves the selection back to the tier matching the session price.
 */
package com.gartavan.aiyou.ui.activity.setting;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.json.JsonBasicsCallPriceBean;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;
import com.gartavan.aiyou.ui.adapter.FemaleChargeSettingAdapter;
import com.gartavan.aiyou.ui.adapter.FemaleChargeSettingAdapter.PriceItemInfo;
import com.gartavan.aiyou.ui.view.CustomTitleBar;
import com.prirabex.voicegames.webapi.AccountApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 女性用户设置语音通话价格: 每档价格要求的星级, 达到的可选; 选中后提交服务器
 */
public class FemaleChargeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/** 价格(金币/分钟)和需要的星级, 一一对应 */
	private static final int[] PRICES = { 2, 4, 6, 8, 10 };
	/**
	 * Must be the same length as PRICES; entry i is the star level required for PRICES[i].
	 */
	private static final int[] STARS = { 0, 1, 2, 3, 4 };

	private FemaleChargeSettingAdapter priceAdapter;

	/**
	 * Runs on the main thread. What 1 carries the parsed JsonBasicsCallPriceBean, and any other
	 * code carries the error text.
	 */
	private final Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			cancelProgressDialog();
			if (msg.what == 1) {
				JsonBasicsCallPriceBean bean = (JsonBasicsCallPriceBean) msg.obj;
				// The stored price is taken from the server reply, not from the clicked item.
				LoginUserSession.getInstance().setUserCallPrice(bean.data.callprice);
				showToast("通话价格已设为" + bean.data.callprice + "金币/分钟");
			} else {
				showToast(String.valueOf(msg.obj));
				// Undoes the selection made on click by finding the tier equal to the price still
				// held in the session. When no tier matches, null is passed to setSeclection.
				int price = LoginUserSession.getInstance().getUserCallPrice();
				PriceItemInfo current = null;
				for (int i = 0; i < priceAdapter.getCount(); i++) {
					if (priceAdapter.getItem(i).item_Price == price) {
						current = priceAdapter.getItem(i);
					}
				}
				priceAdapter.setSeclection(current);
				priceAdapter.notifyDataSetChanged();
			}
			return true;
		}
	});

	@Override
	public int getContentViewLayoutId() {
		return R.layout.setting_female_charge_activity;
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
		CustomTitleBar titleBar = (CustomTitleBar) findViewById(R.id.title_layout);
		titleBar.setShowBackTitle(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				finish();
			}
		});
		int star = LoginUserSession.getInstance().getUserStar();
		int price = LoginUserSession.getInstance().getUserCallPrice();
		List<PriceItemInfo> items = new ArrayList<PriceItemInfo>();
		PriceItemInfo current = null;
		for (int i = 0; i < PRICES.length; i++) {
			// The last argument says whether the tier is unlocked. For example, a 2-star user gets
			// true for prices 2, 4 and 6 and false for 8 and 10.
			PriceItemInfo item = new PriceItemInfo(i, PRICES[i], STARS[i], star >= STARS[i]);
			items.add(item);
			// A session price not present in PRICES leaves current null.
			if (PRICES[i] == price) {
				current = item;
			}
		}
		priceAdapter = new FemaleChargeSettingAdapter(items, this);
		priceAdapter.setSeclection(current);
		ListView priceList = (ListView) findViewById(R.id.price_list);
		priceList.setAdapter(priceAdapter);
		priceList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final PriceItemInfo item = priceAdapter.getItem(position);
		// Here item_selected means the tier is unlocked, not that it is chosen. A locked tier
		// shows the star level it needs and sends nothing.
		if (!item.item_selected) {
			showToast("达到" + item.item_Start + "星才能选择此价格");
			return;
		}
		// The selection is shown before the reply arrives; the failure branch of mHandler reverts
		// it.
		priceAdapter.setSeclection(item);
		priceAdapter.notifyDataSetChanged();
		showProgressDialog("正在提交...", true);
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
			@Override
			public void run() {
				String result = AccountApi.getInstance().userSetCallPrice(item.item_Price);
				ResponseParse.getInstance().parseJsonData(result, JsonBasicsCallPriceBean.class,
						new ResponseListener() {
							@Override
							public void requestSuccess(Object responseObj) {
								mHandler.obtainMessage(1, responseObj).sendToTarget();
							}

							@Override
							public void requestFailure(int errorCode, String errorMessage) {
								mHandler.obtainMessage(2, errorMessage).sendToTarget();
							}
						});
			}
		});
	}

	@Override
	public void keyCodePressedHome() {
	}
}
