/*
 * Shows four on/off switches for message, notification, sound and vibration alerts of the
 * logged-in user. initViewsAndListeners reads each flag from AppSharedData by user id and an index
 * from 0 to 3, then paints each switch. A click flips one flag, repaints its image and hands all
 * four current flags to UserNewMessageController.updateNewMessageStateIpl. The four boolean fields
 * are the state shared between setup and clicks, so they must be loaded before the first click.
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
import com.gartavan.aiyou.ui.controller.setting.UserNewMessageController;
import com.gartavan.aiyou.ui.view.CustomTitleBar;

/**
 * 提醒设置
 * 
 */
public class UserNewMessageSettingActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Created in initViewsUIController and also handed out through getUIController; it is null
	 * until initViewsUIController has run.
	 */
	private UserNewMessageController msgController;

	private CustomTitleBar titleBar;
	private ImageView switchMsg;
	private ImageView switchNotify;
	private ImageView switchVoice;
	private ImageView switchVibration;
	/**
	 * Each flag mirrors what its switch shows: true draws the pressed image, false the normal one.
	 */
	private boolean msgSelected; // 消息
	private boolean notifySelected; // 通知
	private boolean voiceSelected; // 声音
	private boolean vibrationSelected; // 震动

	@Override
	public int getContentViewLayoutId() {
		return R.layout.setting_push_notify_activity;
	}

	@Override
	public void initViewsUIController() {
		msgController = new UserNewMessageController(this);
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

		switchMsg = (ImageView) findViewById(R.id.msg_image);
		switchNotify = (ImageView) findViewById(R.id.notify_image);
		switchVoice = (ImageView) findViewById(R.id.voice_iamge);
		switchVibration = (ImageView) findViewById(R.id.zhendong_iamge);

		switchMsg.setOnClickListener(this);
		switchNotify.setOnClickListener(this);
		switchVoice.setOnClickListener(this);
		switchVibration.setOnClickListener(this);

		// 获取屏蔽设置
		msgSelected = AppSharedData.getPushNotifySelectType(
				LoginUserSession.getInstance().getUserId(), 0);
		notifySelected = AppSharedData.getPushNotifySelectType(
				LoginUserSession.getInstance().getUserId(), 1);
		voiceSelected = AppSharedData.getPushNotifySelectType(
				LoginUserSession.getInstance().getUserId(), 2);
		vibrationSelected = AppSharedData.getPushNotifySelectType(
				LoginUserSession.getInstance().getUserId(), 3);

		// The indexes 0, 1, 2 and 3 passed above select message, notification, sound and vibration
		// in that order; painting here makes the switches match the stored state before any click.
		updateSwitchBtnState(switchMsg, msgSelected);
		updateSwitchBtnState(switchNotify, notifySelected);
		updateSwitchBtnState(switchVoice, voiceSelected);
		updateSwitchBtnState(switchVibration, vibrationSelected);
	}

	/**
	 * Only picks between the two drawables, so the caller must update the matching flag itself or
	 * the image and flag drift apart.
	 */
	public void updateSwitchBtnState(ImageView switchImage, boolean isSelected) {
		if (isSelected) {
			switchImage.setImageResource(R.drawable.btn_setting_switch_pressed);
		} else {
			switchImage.setImageResource(R.drawable.btn_setting_switch_normal);
		}
	}

	@Override
	public void onClick(View view) {
		final int wid = view.getId();
		switch (wid) {
		case R.id.msg_image:
			// Every branch sends all four flags, not just the changed one, so the controller
			// always receives the whole current state; for example, turning sound off sends (true,
			// true, false, true) if the rest were on.
			msgSelected = msgSelected ? false : true;
			updateSwitchBtnState(switchMsg, msgSelected);
			msgController.updateNewMessageStateIpl(msgSelected, notifySelected,
					voiceSelected, vibrationSelected);
			break;
		case R.id.notify_image:
			notifySelected = notifySelected ? false : true;
			updateSwitchBtnState(switchNotify, notifySelected);
			msgController.updateNewMessageStateIpl(msgSelected, notifySelected,
					voiceSelected, vibrationSelected);
			break;
		case R.id.voice_iamge:
			voiceSelected = voiceSelected ? false : true;
			updateSwitchBtnState(switchVoice, voiceSelected);
			msgController.updateNewMessageStateIpl(msgSelected, notifySelected,
					voiceSelected, vibrationSelected);
			break;
		case R.id.zhendong_iamge:
			vibrationSelected = vibrationSelected ? false : true;
			updateSwitchBtnState(switchVibration, vibrationSelected);
			msgController.updateNewMessageStateIpl(msgSelected, notifySelected,
					voiceSelected, vibrationSelected);
			break;
		default:
			break;
		}
	}

	/**
	 * Home key needs no handling on this screen.
	 */
	@Override
	public void keyCodePressedHome() {
	}

}
