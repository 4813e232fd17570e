/*
 * Settings menu where each row opens a sub-screen through AppUtils.startForwardActivity and the
 * logout row asks for confirmation first. No controller is used, so getUIController returns null.
 * onResume reads the do-not-disturb mode from AppSharedData each time the screen becomes visible,
 * so a change made in DontDisturbSettingActivity shows as soon as the user comes back here.
 */
package com.gartavan.aiyou.ui.activity.setting;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.tool.ViewUtils;
import com.gartavan.aiyou.ui.activity.user.AppGuideActivity;
import com.gartavan.aiyou.ui.view.CustomTitleBar;
import com.gartavan.aiyou.ui.view.MyTextView;

/**
 * 设置
 * 
 */
public class UserSettingActivity extends BaseActivity implements
		View.OnClickListener {

	private CustomTitleBar titleBar;
	/**
	 * Shows the label of the current do-not-disturb mode, filled in onResume rather than at setup.
	 */
	private MyTextView privateText;
	private LinearLayout vipSettingLayout;
	private LinearLayout messageNotiyLayout;
	private LinearLayout noDisturbLayout;
	private LinearLayout blackListLayout;
	private LinearLayout aboutAppLayout;
	private TextView loginOutText;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.user_setting_layout;
	}

	/**
	 * No controller is needed for this menu.
	 */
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
		titleBar.setShowBackTitle(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				finish();
			}
		});

		privateText = (MyTextView) findViewById(R.id.private_text);

		vipSettingLayout = (LinearLayout) findViewById(R.id.vip_setting_layout);
		vipSettingLayout.setOnClickListener(this);
		messageNotiyLayout = (LinearLayout) findViewById(R.id.jpush_notif);
		messageNotiyLayout.setOnClickListener(this);
		noDisturbLayout = (LinearLayout) findViewById(R.id.no_disturb_layout);
		noDisturbLayout.setOnClickListener(this);
		blackListLayout = (LinearLayout) findViewById(R.id.black_list_layout);
		blackListLayout.setOnClickListener(this);
		aboutAppLayout = (LinearLayout) findViewById(R.id.about_layout);
		aboutAppLayout.setOnClickListener(this);
		loginOutText = (TextView) findViewById(R.id.login_out_text);
		loginOutText.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume instead of once in initViewsAndListeners so the label follows edits
		// made on the do-not-disturb screen.
		final int setTpe = AppSharedData
				.getDontDisturbSettingType(LoginUserSession.getInstance()
						.getUserId());
		// 0 shows "not enabled", 1 "strangers", 2 "everyone"; any other value leaves the previous
		// text in place.
		if (setTpe == 0) {
			privateText.setText("未开启");
		} else if (setTpe == 1) {
			privateText.setText("陌生人");
		} else if (setTpe == 2) {
			privateText.setText("所有人");
		}
	}

	@Override
	public void onClick(View v) {
		// Each case maps a row id to one target screen; an unknown id falls to default and does
		// nothing.
		switch (v.getId()) {
		case R.id.vip_setting_layout:
			// 会员特权
			AppUtils.startForwardActivity(this, VipSettingActivity.class,
					false);
			break;
		case R.id.jpush_notif:
			// 提醒设置
			AppUtils.startForwardActivity(this,
					UserNewMessageSettingActivity.class, false);
			break;
		case R.id.no_disturb_layout:
			// 免打扰
			AppUtils.startForwardActivity(this,
					DontDisturbSettingActivity.class, false);
			break;
		case R.id.black_list_layout:
			// 黑名单
			AppUtils.startForwardActivity(this, BlackListActivity.class, false);
			break;
		case R.id.about_layout:
			// 关于软件
			AppUtils.startForwardActivity(this, AboutActivity.class, false);
			break;
		case R.id.login_out_text:
			// 退出软件
			exitAppDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * Opens a dialog with cancel and exit buttons warning that the account and password must be
	 * typed again at next login. Only eventModel 1 acts: it opens AppGuideActivity with true as
	 * the third argument, unlike the menu rows, and then calls exitApp on the application; any
	 * other value simply closes without effect.
	 */
	public void exitAppDialog() {
		ViewUtils.showCustomDialog(this, "取消", "退出", "确定要退出吗？",
				"退出后,下次登录软件需要您手动输入账号和密码", new FastCallBack() {

					@Override
					public void callback(int eventModel, Object ob) {
						if (eventModel == 1) {
							AppUtils.startForwardActivity(
									UserSettingActivity.this,
									AppGuideActivity.class, true);
							AppContext.getInstance().getApplication()
									.exitApp();
						}
					}
				});
	}

	/**
	 * Home key needs no handling on this screen.
	 */
	@Override
	public void keyCodePressedHome() {
	}

}
