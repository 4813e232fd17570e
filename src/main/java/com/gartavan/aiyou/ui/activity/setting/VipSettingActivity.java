/*
 * Shows three VIP privilege switches and a way into the VIP purchase screen. initViewsAndListeners
 * reads each switch's stored flag for the current user id from AppSharedData under index 0, 1 and
 * 2, then paints each switch image to match. onClick flips a flag only when checkUserIsVip passes,
 * repaints that switch, and hands all three flags to VipSettingController. Users without VIP get a
 * dialog that can forward them to VipMembersActivity instead.
 */
package com.gartavan.aiyou.ui.activity.setting;

import android.view.View;
import android.widget.ImageView;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.tool.ViewUtils;
import com.gartavan.aiyou.ui.controller.setting.VipSettingController;
import com.gartavan.aiyou.ui.view.CustomTitleBar;
import com.gartavan.aiyou.ui.view.MyButton;

public class VipSettingActivity extends BaseActivity implements View.OnClickListener {

	private CustomTitleBar titleBar;
	private MyButton startVipButton;
	private ImageView switchLocal, switchNiming, switchPaihang;
	/**
	 * In-memory copies of the three switch states; these are the values sent to the controller, so
	 * each must stay in step with its switch image.
	 */
	private boolean localSelected, nimingSelected, paihangSelected;

	private VipSettingController msgController;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.setting_vip_activity;
	}

	@Override
	public void initViewsUIController() {
		msgController = new VipSettingController(this);
	}

	@Override
	public BaseController getUIController() {
		return msgController;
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

		startVipButton = (MyButton) findViewById(R.id.start_vip_button);
		startVipButton.setOnClickListener(this);

		// A vip value above zero means the user already has VIP, so the purchase button is hidden;
		// zero or a negative value shows it.
		if (LoginUserSession.getInstance().getUserVip() > 0) {
			startVipButton.setVisibility(View.GONE);
		} else {
			startVipButton.setVisibility(View.VISIBLE);
		}

		switchLocal = (ImageView)findViewById(R.id.select_local);
		switchNiming = (ImageView)findViewById(R.id.select_niming);
		// switchPaihang is bound to the select_yangshen view, and the click case for that id is
		// the one that toggles it.
		switchPaihang = (ImageView)findViewById(R.id.select_yangshen);

		switchLocal.setOnClickListener(this);
		switchNiming.setOnClickListener(this);
		switchPaihang.setOnClickListener(this);

		// 读取当前开关的状态
		localSelected = AppSharedData.getVipSettingType(
				LoginUserSession.getInstance().getUserId(), 0);
		nimingSelected = AppSharedData.getVipSettingType(
				LoginUserSession.getInstance().getUserId(), 1);
		paihangSelected = AppSharedData.getVipSettingType(
				LoginUserSession.getInstance().getUserId(), 2);

		updateSwitchBtnState(switchLocal, localSelected);
		updateSwitchBtnState(switchNiming, nimingSelected);
		updateSwitchBtnState(switchPaihang, paihangSelected);
	}

	// 更新按钮状态
	public void updateSwitchBtnState(ImageView switchImage, boolean isSelected) {

		// The pressed drawable marks a switch as on and the normal drawable as off; the image is
		// the only visible record of the flag.
		if (isSelected) {
			switchImage
					.setImageResource(R.drawable.btn_setting_switch_pressed);
		} else {
			switchImage
					.setImageResource(R.drawable.btn_setting_switch_normal);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.start_vip_button:
			AppUtils.startForwardActivity(this, VipMembersActivity.class, false);
			break;
		case R.id.select_local:
			if (checkUserIsVip()) {
				// The flag is flipped before the controller call so the passed triple already
				// holds the new value; for example local true with the others false becomes all
				// three false.
				localSelected = localSelected ? false : true;
				updateSwitchBtnState(switchLocal, localSelected);// 设置按钮效果
				// All three flags are passed, not only the changed one, so the controller receives
				// the full current set on every toggle.
				msgController.updateUserVipStateIpl(localSelected,
						nimingSelected, paihangSelected);// 保存状态
			}
			break;

		case R.id.select_niming:
			if (checkUserIsVip()) {
				nimingSelected = nimingSelected ? false : true;
				updateSwitchBtnState(switchNiming, nimingSelected);// 设置按钮效果
				msgController.updateUserVipStateIpl(localSelected,
						nimingSelected, paihangSelected);// 保存状态
			}
			break;

		case R.id.select_yangshen:
			if (checkUserIsVip()) {
				paihangSelected = paihangSelected ? false : true;
				updateSwitchBtnState(switchPaihang, paihangSelected);// 设置按钮效果
				msgController.updateUserVipStateIpl(localSelected,
						nimingSelected, paihangSelected);// 保存状态
			}
			break;

		}
	}

	/**
	 * Returns true for a vip value above zero; otherwise it shows the upgrade dialog as a side
	 * effect and returns false, which makes onClick leave the switch and its flag unchanged.
	 */
	public boolean checkUserIsVip() {
		if (LoginUserSession.getInstance().getUserVip() > 0) {
			return true;
		} else {
			showStartVipDialog();
			return false;
		}
	}

	public void showStartVipDialog() {
		String vipText = StringUtils.getResourcesString(R.string.app_vip_str);

		ViewUtils.showCustomDialog(this,
				StringUtils.getResourcesString(R.string.btn_cancle), "开通VIP",
				"需要开通" + vipText + "才能开启此特权", new FastCallBack() {
					@Override
					public void callback(int eventModel, Object ob) {
						// Only event model 1 opens the membership screen; any other value, such as
						// the one for the cancel button, does nothing here.
						if (eventModel == 1) {
							AppUtils.startForwardActivity(
									VipSettingActivity.this,
									VipMembersActivity.class, false);
						}
					}
				});
	}

	@Override
	public void keyCodePressedHome() {

	}
}
