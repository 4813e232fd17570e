/*
 * Drives an outgoing voice call while it waits for the callee. On creation it starts the ringback
 * tone, opens the sound engine, sends the call request to the NAT servers and starts a 60-second
 * timer. currentIsWaiting gates the waiting phase: an answer (im_rtp_start), natstop, an incoming
 * phone call, the hang-up button or the timer clears it, and after that the timer and later
 * broadcasts are ignored. An answer hands over to SpeakingActivity; the other exits stop the sound
 * channels and finish. A static flag lets other code ask whether this screen is running.
 */
package com.gartavan.aiyou.ui.activity.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirabex.voicegames.voip.ImSession;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.GlideUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.media.CallAudioVolume;
import com.gartavan.aiyou.media.MyRingAudio;
import com.gartavan.aiyou.media.PhoneNofinceAudio;
import com.gartavan.aiyou.net.GetServerIp;
import com.gartavan.aiyou.service.AbaoYuaiService;
import com.gartavan.aiyou.service.SendBroadCastToServiceUtils;

/**
 * 呼出的界面: 呼叫好友, 等待对方接听
 * 对方接听后语音通道开启 (im_rtp_start), 进入通话界面 (speak_type 3);
 * 对方拒接、忙或不在线时收到 natstop, 60 秒没人接听则挂断。
 */
public class Calling_Out_Activity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "Calling_Out_Activity";
	/**
	 * Static so isRun() can be read without an instance; set true during setup and false in
	 * onDestroy.
	 */
	private static boolean activityRun = false;

	private ImageView friendImage;
	private TextView friendNameText;
	private ImageView hangUpImage;

	private CallingOutReceiver callOutReceiver;// 电话广播

	private long friendID = 0;// 被叫好友的ID
	private String friendFace = null;
	private String friendName = null;
	private int friendSex = 0;
	private int sceneType = 0;// 呼叫场景: 2 聊天或资料页, 3 勾搭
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
		return R.layout.call_calling_out_activity;
	}

	@Override
	public void initViewsUIController() {
		// 通知列表界面停止播放声音
		sendBroadcast(new Intent("com.gartavan.aiyou.playing.calling"));
		activityRun = true;
		friendFace = getIntent().getStringExtra("friend_face");
		friendSex = getIntent().getIntExtra("friend_sex", 0);
		friendID = getIntent().getLongExtra("friend_id", 0);
		friendName = getIntent().getStringExtra("friend_name");
		// Defaults to scene 2 when the caller gives none.
		sceneType = getIntent().getIntExtra("scene_type", 2);
		SendBroadCastToServiceUtils.sendBroad_PlayRingtone(PhoneNofinceAudio.RING_CALL_OUT);
		// 对方接听后服务器给出语音通道参数, 声音就绪即发出 im_rtp_start
		ImSession.startSound();
		// The friend's ID is sent as a decimal string, so 10086 becomes "10086".
		ImSession.GetInstance().NatRequest(String.valueOf(friendID), sceneType, GetServerIp.getInstance().getNatServers());
		// Started last, so the 60 s count begins once the request has gone out.
		startTimeOutTimer();
	}

	public void startTimeOutTimer() {
		// Cancelling first keeps a second call from leaving an older timer running that would end
		// the call early.
		cancelTimer();
		// The 1000 ms ticks do nothing; only onFinish matters, and it fires after waitLongTime,
		// 60000 ms or 60 s.
		connectTimer = new CountDownTimer(waitLongTime, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// This check skips the timeout path if the call was already answered, refused or
				// hung up.
				if (currentIsWaiting) {
					// 超时未接听，停止通话
					currentIsWaiting = false;
					ImSession.stopSoundChannels();
					ImSession.GetInstance().NatStop();
					SendBroadCastToServiceUtils.sendBroad_PlayRingtone(PhoneNofinceAudio.RING_USER_CALL_TIMEOUT);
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
		return null;
	}

	@Override
	public void initViewsAndListeners() {
		// 设置窗口常明
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		friendImage = (ImageView) findViewById(R.id.friend_image);
		friendNameText = (TextView) findViewById(R.id.show_user_nickName);
		hangUpImage = (ImageView) findViewById(R.id.hang_up_button);
		hangUpImage.setOnClickListener(this);
		if (!StringUtils.stringEmpty(friendName)) {
			friendNameText.setText(friendName);
		} else {
			friendNameText.setText(String.valueOf(friendID));
		}
		if (!StringUtils.stringEmpty(friendFace)) {
			GlideUtils.loadCircleImage(friendFace, friendImage);
		}
		callOutReceiver = new CallingOutReceiver();
		IntentFilter callIntentFilter = new IntentFilter();
		callIntentFilter.addAction("com.abao.yuai_im_rtp_start");
		callIntentFilter.addAction("com.abao.yuai_natstop");
		callIntentFilter.addAction("com.abo.yuai.telephony.call_in.action");
		// Only senders holding the service's broadcast permission have their broadcasts delivered
		// to this receiver.
		registerReceiver(callOutReceiver, callIntentFilter, AbaoYuaiService.BROADCAST_PERMISSION, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hang_up_button:
			hangUp();
			break;
		default:
			break;
		}
	}

	/**
	 * 挂断呼叫
	 */
	public void hangUp() {
		// Cleared first so the timer and receiver ignore any events that arrive during teardown.
		currentIsWaiting = false;
		cancelTimer();
		MyRingAudio.getCallMusicPlayer().stopPlaying();
		ImSession.stopSoundChannels();
		ImSession.GetInstance().NatStop();
		finish();
	}

	/**
	 * 对方已接听, 进入通话界面
	 */
	public void startSpeaking() {
		currentIsWaiting = false;
		cancelTimer();
		MyRingAudio.getCallMusicPlayer().stopPlaying();
		Bundle bundle = new Bundle();
		bundle.putInt("speak_type", 3);
		// Passed as an int, so only the low 32 bits of friendID carry over.
		bundle.putInt("user_id", (int) friendID);
		bundle.putString("User_face", friendFace);
		bundle.putInt("User_sex", friendSex);
		AppUtils.startForwardActivity(this, SpeakingActivity.class, true, bundle);
	}

	public class CallingOutReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Once waiting has ended, every further broadcast is dropped, so a late natstop after
			// an answer does nothing here.
			if (!currentIsWaiting) {
				return;
			}
			if ("com.abao.yuai_im_rtp_start".equals(action)) {
				startSpeaking();
			}
			// 对方拒接、忙或不在线
			if ("com.abao.yuai_natstop".equals(action)) {
				currentIsWaiting = false;
				cancelTimer();
				ImSession.stopSoundChannels();
				SendBroadCastToServiceUtils.sendBroad_PlayRingtone(PhoneNofinceAudio.RING_USER_CALL_REFUSED);
				showToast("对方暂时无法接听");
				finish();
			}
			// 系统来电, 挂断呼叫
			if ("com.abo.yuai.telephony.call_in.action".equals(action)) {
				hangUp();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelTimer();
		// Still waiting here means none of the handled exits ran, so the ringback tone is stopped
		// on the way out.
		if (currentIsWaiting) {
			MyRingAudio.getCallMusicPlayer().stopPlaying();
		}
		if (callOutReceiver != null) {
			unregisterReceiver(callOutReceiver);
			callOutReceiver = null;
		}
		activityRun = false;
		CallAudioVolume.Instance().setModelReduction();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/** 监听返回键: 呼叫中只能点挂断 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void keyCodePressedHome() {

	}
}
