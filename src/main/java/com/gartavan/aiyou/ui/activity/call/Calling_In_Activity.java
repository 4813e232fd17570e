/*
 * Incoming-call screen. On creation it broadcasts that a call is ringing, reads the talk ID and
 * caller ID from the Intent, starts the ringtone (via a service broadcast) and a looping vibration
 * according to saved settings, and starts a 60-second timeout. The user answers or declines by
 * dragging on a GlowPadView, which is pinged every two seconds; answering opens SpeakingActivity
 * with the caller's details, declining replies through ImSession. Broadcasts for a NAT stop, a
 * cleared talk session or an outside hang-up also close the screen. currentIsWaiting, shared by
 * the timer and onTrigger, keeps the timeout from acting after a choice, and onDestroy releases
 * the timer, ringtone, vibration, receiver and ping loop.
 */
package com.gartavan.aiyou.ui.activity.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirabex.voicegames.voip.ImSession;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.GlideUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.json.JsonLookUserInfoBean;
import com.gartavan.aiyou.media.CallAudioVolume;
import com.gartavan.aiyou.media.MyRingAudio;
import com.gartavan.aiyou.net.GetServerIp;
import com.gartavan.aiyou.service.AbaoYuaiService;
import com.gartavan.aiyou.service.SendBroadCastToServiceUtils;
import com.gartavan.aiyou.ui.controller.call.Calling_In_Controller;
import com.gartavan.aiyou.ui.utils.CallInWindow;
import com.gartavan.aiyou.ui.view.glowpadview.GlowPadView;

/**
 * 来电呼入的界面
 *
 */
public class Calling_In_Activity extends BaseActivity implements View.OnClickListener, GlowPadView.OnTriggerListener {
	public static final String TAG = "Calling_In_Activity";
	/**
	 * Static, read through isRun: true from initViewsUIController until onDestroy, so other code
	 * can tell whether this screen is up.
	 */
	private static boolean activityRun = false;
	private Calling_In_Controller callingController;
	private LinearLayout activityLayout;

	private ImageView friendImage;
	private TextView firndNameText, talkTimeText, strangeSceneText;

	private GlowPadView mGlowPadView;

	private boolean voiceSelected;// 音频选择
	private boolean vibrationSelected;// 震动选择

	private Vibrator vibrator;// 震动器
	private CallingInReceiver callInReceiver;// 电话广播

	/**
	 * 0 means no caller ID was passed; then no profile is fetched.
	 */
	private long friendID = 0;// 拨打好友的ID
	/**
	 * 0 selects the NAT path (NatReply, speak_type 2); any other value is a talk-record call
	 * (TalkCallReply on decline, speak_type 4 on answer).
	 */
	private int talkID = 0;// 电话会话ID

	String facePath = null;
	int userSex = 0;// 用户的性别
	public CallInWindow.CallParameteInfo callParameteInfo;
	// 当前标识符
	private boolean currentIsWaiting = true;
	// 倒计时
	private CountDownTimer connectTimer = null;
	// 等待接听的超时时间（毫秒）
	private int waitLongTime = 60000;
	public static boolean isRun() {
		return activityRun;
	}
	@Override
	public int getContentViewLayoutId() {
		return R.layout.call_calling_activity;
	}
	@Override
	public void initViewsUIController() {
		// 发送广播
		Intent intent = new Intent("com.gartavan.aiyou.playing.calling");
		sendBroadcast(intent);
		activityRun = true;
		callingController = new Calling_In_Controller(this);
		// 获取Intent传递过来的变量
		if (getIntent().getSerializableExtra("call_in_info") != null) {
			callParameteInfo = (com.gartavan.aiyou.ui.utils.CallInWindow.CallParameteInfo) getIntent().getSerializableExtra("call_in_info");
			if (callParameteInfo != null) {
				talkID = callParameteInfo.talkId;
				if (!StringUtils.stringEmpty(callParameteInfo.callInUserID)) {
					// Long.parseLong throws NumberFormatException if callInUserID is not numeric.
					friendID = Long.parseLong(callParameteInfo.callInUserID);
				}
			}
		}
		// 获取声音和震动配置
		voiceSelected = AppSharedData.voiceIsSelected();
		vibrationSelected = AppSharedData.vibrationIsSelected();
		// 播放铃声,先播放声音再播放震动
		if (voiceSelected) {
			SendBroadCastToServiceUtils.sendBroad_PlayRingtone(2);
		}
		// 播放震动
		if (vibrationSelected) {
			// 震动
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// Wait 200 ms, vibrate 200 ms, pause 100 ms, vibrate 2500 ms; repeat index 0 loops the
			// whole pattern until cancel is called.
			long[] pattern = { 200, 200, 100, 2500 };
			vibrator.vibrate(pattern, 0);
		}
		startTimeOutTimer();
	}

	public void startTimeOutTimer() {
		// Cancelling any previous timer first keeps only one timeout running, so calling this
		// again restarts the full 60 s window.
		if (connectTimer != null) {
			connectTimer.cancel();
			connectTimer = null;
		}
		// 60000 ms with 1 s ticks; only onFinish does anything.
		connectTimer = new CountDownTimer(waitLongTime, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// Acts only while still waiting: stops the ringtone, vibration, sound channels and
				// NAT session, then closes the screen.
				if (currentIsWaiting) {
					currentIsWaiting = false;
					// 1、停止播放声音
					MyRingAudio.getCallMusicPlayer().stopPlaying();
					// 2、停止播放震动
					if (vibrator != null) {
						vibrator.cancel();
					}
					// 超时未接听，停止通话
					ImSession.stopSoundChannels();
					ImSession.GetInstance().NatStop();
					finish();
				}
			}
		};
		connectTimer.start();
	}

	public void cancelTimer() {
		if (connectTimer != null) {
			connectTimer.cancel();
			connectTimer = null;
		}
	}

	@Override
	public BaseController getUIController() {
		return callingController;
	}
	@Override
	public void initViewsAndListeners() {
		// 设置窗口常明
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		activityLayout = (LinearLayout) findViewById(R.id.call_activity_layout);
		// Alpha 200 of 255 leaves the background about 78% opaque.
		activityLayout.getBackground().setAlpha(200);// 0~255透明度值
		// 图片
		friendImage = (ImageView) findViewById(R.id.friend_image);
		// 好友昵称
		firndNameText = (TextView) findViewById(R.id.show_user_nickName);
		// 上次通话时间
		talkTimeText = (TextView) findViewById(R.id.show_last_callTime);
		// 陌生的界面提示
		strangeSceneText = (TextView) findViewById(R.id.show_strange_user_scene);
		// 滑动选择
		mGlowPadView = (GlowPadView) findViewById(R.id.glow_pad_view);
		mGlowPadView.setOnTriggerListener(this);
		// 空闲时也显示目标
		mGlowPadView.setShowTargetsOnIdle(true);
		// 监听有效的电话广播
		callInReceiver = new CallingInReceiver();
		IntentFilter callIntentFilter = new IntentFilter();
		callIntentFilter.addAction("com.abao.yuai_natstop");
		callIntentFilter.addAction("com.abao.yuai_talkclearcall");
		callIntentFilter.addAction("com.abo.yuai.telephony.call_in.action");
		// Only senders holding the service's broadcast permission reach this receiver; it is
		// unregistered in onDestroy.
		registerReceiver(callInReceiver, callIntentFilter, AbaoYuaiService.BROADCAST_PERMISSION, null);
		// Without a caller ID the last-call-time view keeps its layout visibility and no name or
		// picture is loaded.
		if(friendID==0){
			Log.e(Calling_In_Activity.TAG, "friend id is empty!");
		}else{
			talkTimeText.setVisibility(View.VISIBLE);
			//获取用户基本资料
			callingController.getUserBasicsInfo(friendID);
		}
		// First ping after 1 s; the runnable then reposts itself every 2 s until onDestroy removes
		// it.
		handler.postDelayed(runnable, 1000);
	}
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// handler自带方法实现定时器
			mGlowPadView.ping();
			handler.postDelayed(this, 2000);
		}
	};

	/**
	 * 更新用户基本资料的UI
	 * 
	 * @param userInfo
	 */
	public void updateUserInfoUI(JsonLookUserInfoBean.BasicsLookUserInfo userInfo) {
		// The face image is preferred over the thumbnail; if both are empty facePath stays null
		// and no picture loads. The hint text changes only when the caller's sex is 0 and the
		// current user's sex is 1, otherwise it keeps its layout text.
		if (userInfo != null) {
			// 好友的昵称
			firndNameText.setText(userInfo.nickname);
			if (StringUtils.stringEmpty(userInfo.face)) {
				if (!StringUtils.stringEmpty(userInfo.thumb)) {
					facePath = userInfo.thumb;
				}
			} else {
				facePath = userInfo.face;
			}
			userSex = userInfo.sex;
			if(!StringUtils.stringEmpty(facePath)){
				GlideUtils.loadCircleImage(facePath, friendImage);
			}
			if (userInfo.sex == 0) {
				int sex = LoginUserSession.getInstance().getCurrentSex();
				if (sex == 1) {
					strangeSceneText.setText("呼叫你【接听电话赚积分提高星级】");
					return;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 界面关闭后不再触发超时处理
		cancelTimer();
		MyRingAudio.getCallMusicPlayer().stopPlaying();
		if (vibrator != null) {
			vibrator.cancel();
		}
		if (callInReceiver != null) {
			unregisterReceiver(callInReceiver);
			callInReceiver = null;
		}
		handler.removeCallbacks(runnable);
		// Cleared after the ringtone, vibration, receiver and ping loop are released.
		activityRun = false;
		// 设置成无效的模式,默认免提
		CallAudioVolume.Instance().setModelReduction();
	}

	@Override
	public void onFinishFinalAnimation() {

	}

	@Override
	public void onGrabbed(View v, int handle) {

	}

	@Override
	public void onGrabbedStateChange(View v, int handle) {
	}

	@Override
	public void onReleased(View v, int handle) {
		// Letting go without reaching a target pings the pad again so the hint keeps showing.
		mGlowPadView.ping();
	}

	@Override
	public void onTrigger(View v, int target) {
		// 1、停止播放声音
		MyRingAudio.getCallMusicPlayer().stopPlaying();
		// 关闭计时器
		currentIsWaiting = false;
		// The flag is cleared and the timer cancelled before the switch, so no timeout can close
		// the screen after the user has chosen.
		cancelTimer();
		// 2、停止播放震动
		if (vibrator != null) {
			vibrator.cancel();
		}
		final int resourceId = mGlowPadView.getResourceIdForTarget(target);
		switch (resourceId) {
		// 接听
		case R.drawable.ic_item_answer:
			Bundle bundle2 = new Bundle();
			// For the NAT path the reply with the server list and code 0 is sent here before
			// opening SpeakingActivity; for a talk-record call no reply is sent here, only
			// speak_type 4 is passed on.
			if (talkID == 0) {
				bundle2.putInt("speak_type", 2);
				ImSession.GetInstance().NatReply(GetServerIp.getInstance().getNatServers(), 0);
			} else {
				// 4代表电话记录的接听
				bundle2.putInt("speak_type", 4);
			}
			// 传入的参数
			bundle2.putSerializable("call_in_info", callParameteInfo);
			bundle2.putString("User_face", facePath);
			bundle2.putInt("User_sex", userSex);
			bundle2.putString("user_id", String.valueOf(friendID));
			AppUtils.startForwardActivity(this, SpeakingActivity.class, false, bundle2);
			finish();
			break;
		// 挂断
		case R.drawable.ic_item_hangup:
			hangUp(talkID);
			finish();
			break;

		// An unrecognized target has already stopped ringing, vibration and the timer, but leaves
		// the screen open.
		default:
			break;
		}
	}

	/**
	 * 挂断电话
	 * 
	 * @param talkID
	 *            挂断电话的ID号
	 */
	public void hangUp(int talkID) {
		// 拒绝来电
		if (talkID == 0) {
			// Declining sends NatReply with an empty server string and code 1 on the NAT path, or
			// TalkCallReply with "UserBusy" for a talk-record call, then broadcasts a close
			// request.
			ImSession.GetInstance().NatReply("", 1);
		} else {
			ImSession.GetInstance().TalkCallReply(talkID, "UserBusy");
		}
		sendBroadcast(new Intent("com.gartavan.aiyou.matcha.activity.close"));
	}

	public class CallingInReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The three actions are checked independently, each with its own if.
			if (!StringUtils.stringEmpty(action)) {
				// 来电挂断电话
				if ("com.abao.yuai_natstop".equals(action)) {
					// 停止震动
					if (vibrator != null) {
						vibrator.cancel();
					}
					finish();
				}
				// 会话被清除时，挂断相应的电话
				if ("com.abao.yuai_talkclearcall".equals(action)) {
					int id = intent.getIntExtra("TalkID", 0);
					// 停止震动
					if (vibrator != null) {
						vibrator.cancel();
					}
					// Vibration stops for any cleared session, but the screen closes only when the
					// cleared ID equals this call's nonzero talkID; the ringtone is stopped by
					// onDestroy once finish runs.
					if (talkID == id)
					{
						if (talkID != 0) {
							finish();
						}
					}
				}
				// 广播挂断电话
				if ("com.abo.yuai.telephony.call_in.action".equals(action)) {
					// An outside hang-up broadcast declines the call exactly as the hang-up target
					// does.
					hangUp(talkID);
					finish();
				}
			}
		}
	}

	/**
	 * 退出去
	 */
	@Override
	public void finish() {
		super.finish();
		// Every close path goes through finish, so each one gets the fade transition.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/** 监听返回键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the call can only be answered, declined, ended by broadcast, or
		// timed out.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void keyCodePressedHome() {

	}
}
