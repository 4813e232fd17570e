/*
 * Shows a product's title, body and price from intent extras. On the pay button, it calls
 * Billing.pay with the product key, the price and a channel string chosen from the radio group.
 * The boolean result only decides which status text appears. On true, the application reloads the
 * user's basic info through getUserBasicsInfo.
 */
package com.gartavan.aiyou.ui.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gartavan.aiyou.ApplicationBase;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.ui.view.CustomTitleBar;

import billing.Billing;

/**
 * 支付选择: 显示商品(product_key, title_key, body_key, price_key)和支付方式, 向支付服务付款;
 * 付款成功后刷新用户的金币和VIP
 */
public class PaySelectActivity extends BaseActivity implements View.OnClickListener {

	private String productKey;
	private int price;
	private RadioGroup payChannels;
	private TextView payStateText;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.setting_pay_select_activity;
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
		Bundle extras = getIntent().getExtras();
		productKey = extras.getString("product_key");
		// Read with Bundle.getInt, so a missing or non-int price_key gives 0.
		price = extras.getInt("price_key");
		((TextView) findViewById(R.id.pay_title_text)).setText(extras.getString("title_key"));
		((TextView) findViewById(R.id.pay_body_text)).setText(extras.getString("body_key"));
		((TextView) findViewById(R.id.pay_price_text)).setText("¥" + price);
		payChannels = (RadioGroup) findViewById(R.id.pay_channel_group);
		payStateText = (TextView) findViewById(R.id.pay_state_text);
		findViewById(R.id.pay_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Only the pay_alipay button yields "alipay". Any other checked id, including -1 when
		// nothing is checked, yields "weixin".
		String channel = payChannels.getCheckedRadioButtonId() == R.id.pay_alipay ? "alipay" : "weixin";
		// Called directly in the click handler, and its result is used as soon as it returns.
		if (Billing.pay(productKey, price, channel)) {
			payStateText.setText("支付成功");
			((ApplicationBase) getApplication()).getUserBasicsInfo();
		} else {
			payStateText.setText("支付未完成");
			showToast("支付未完成");
		}
	}

	@Override
	public void keyCodePressedHome() {
	}
}
