/*
 * Shows three mutually exclusive do-not-disturb options as radio-style marks and applies the
 * chosen mode through DontDisturbSettingController. The marks array is indexed by mode value, and
 * showSelected lights the mark whose index equals the mode. The initial mark comes from the value
 * stored for the current user in AppSharedData.
 */
package com.gartavan.aiyou.ui.activity.setting;

import android.view.View;
import android.widget.ImageView;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.ui.controller.setting.DontDisturbSettingController;
import com.gartavan.aiyou.ui.view.CustomTitleBar;

/**
 * 免打扰: 0 未开启, 1 陌生人, 2 所有人 (UserSettingActivity 显示同样的三种)
 */
public class DontDisturbSettingActivity extends BaseActivity implements View.OnClickListener {

	private DontDisturbSettingController disturbController;
	private ImageView[] marks;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.setting_dont_disturb_activity;
	}

	@Override
	public void initViewsUIController() {
		disturbController = new DontDisturbSettingController(this);
	}

	@Override
	public BaseController getUIController() {
		return disturbController;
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
		// Array order must match the mode numbers: index 0 off, 1 strangers, 2 everyone.
		marks = new ImageView[] { (ImageView) findViewById(R.id.disturb_off_image),
				(ImageView) findViewById(R.id.disturb_stranger_image),
				(ImageView) findViewById(R.id.disturb_all_image) };
		findViewById(R.id.disturb_off_layout).setOnClickListener(this);
		findViewById(R.id.disturb_stranger_layout).setOnClickListener(this);
		findViewById(R.id.disturb_all_layout).setOnClickListener(this);
		showSelected(AppSharedData.getDontDisturbSettingType(LoginUserSession.getInstance().getUserId()));
	}

	/**
	 * A stored value outside 0..2 leaves every mark unselected.
	 */
	private void showSelected(int dndst) {
		for (int i = 0; i < marks.length; i++) {
			marks[i].setImageResource(i == dndst ? R.drawable.round_xz : R.drawable.round_bkx);
		}
	}

	@Override
	public void onClick(View view) {
		// Starts at 0, so the off row, and any other view that reaches this method, fall through
		// default to mode 0.
		int dndst = 0;
		switch (view.getId()) {
		case R.id.disturb_stranger_layout:
			dndst = 1;
			break;
		case R.id.disturb_all_layout:
			dndst = 2;
			break;
		default:
			break;
		}
		// The marks are updated before the controller is asked to apply the mode.
		showSelected(dndst);
		disturbController.disturbStateImpl(dndst);
	}

	@Override
	public void keyCodePressedHome() {
	}
}
