/*
 * Shows a male row and a female row, checks the one given by the Sex_Str extra and sends back
 * whichever row is tapped. A tap returns 0 for male or 1 for female under Sex_Str, with result
 * code Request_Sex_CODE, and finishes at once. The title-bar back action finishes without setting
 * a result.
 */
package com.gartavan.aiyou.ui.activity.setting;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.ui.view.CustomTitleBar;

/**
 * 性别选择页面
 */
public class SelectSexActivity extends BaseActivity implements View.OnClickListener {
	public static final int Request_Sex_CODE = 1004;
	public static final String Sex_Str = "sex_str";

	private CustomTitleBar titleBar;

	private LinearLayout maleLayout;
	private LinearLayout femaleLayout;
	private ImageView maleImage;
	private ImageView femaleImage;

	/**
	 * 0 means male and 1 means female; a missing extra gives 0.
	 */
	private int selectSex = 0;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.user_select_sex_activity;
	}

	@Override
	public void initViewsUIController() {
		// 选择性别
		selectSex = getIntent().getIntExtra(Sex_Str, 0);
	}

	@Override
	public BaseController getUIController() {
		return null;
	}

	@Override
	public void initViewsAndListeners() {
		titleBar = (CustomTitleBar) findViewById(R.id.title_layout);
		titleBar.setShowBackTitle(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				finish();
			}
		});
		maleLayout = (LinearLayout) findViewById(R.id.activity_male_layout);
		femaleLayout = (LinearLayout) findViewById(R.id.activity_fmale_layout);
		maleLayout.setOnClickListener(this);
		femaleLayout.setOnClickListener(this);
		maleImage = (ImageView) findViewById(R.id.male_selected);
		femaleImage = (ImageView) findViewById(R.id.fmale_selected);
		// 更新状态
		updateSelectState();
	}

	public void updateSelectState() {
		// Any value other than 0 or 1 changes neither image, leaving them as the layout defines.
		if (selectSex == 0) {
			maleImage.setVisibility(View.VISIBLE);
			femaleImage.setVisibility(View.GONE);
		} else if (selectSex == 1) {
			maleImage.setVisibility(View.GONE);
			femaleImage.setVisibility(View.VISIBLE);
		}
	}

	public void setSelectResult(int selectType) {
		Intent selectIntent = new Intent();
		selectIntent.putExtra(Sex_Str, selectType);
		// The result code is Request_Sex_CODE rather than RESULT_OK, so the caller must check for
		// 1004.
		setResult(Request_Sex_CODE, selectIntent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The result is decided by which row was tapped, not by selectSex, and the page closes
			// inside setSelectResult.
			case R.id.activity_male_layout:
				// 更新选择状态
				updateSelectState();
				setSelectResult(0);
				break;
			case R.id.activity_fmale_layout:
				// 更新选择状态
				updateSelectState();
				setSelectResult(1);
				break;
			default:
				break;
		}
	}

	@Override
	public void keyCodePressedHome() {

	}
}
