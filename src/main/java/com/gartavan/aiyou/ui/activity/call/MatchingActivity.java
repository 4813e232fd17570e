/*
 * Runs a random voice-matching screen. On setup it registers with the IM session using the chosen
 * sex filter, listens for that session's broadcasts, and switches between a searching view and a
 * matched-user view. A broadcast with a peer id moves it to the matched view and asks the
 * controller for that user's profile, which comes back through updateUserBaseInfo. An
 * incoming-call broadcast opens SpeakingActivity. The isMatchModel flag decides which view shows
 * and whether new peers are accepted, and two runnables on the handler repeat the search animation
 * and the low-gold warning until removed.
 */
package com.gartavan.aiyou.ui.activity.call;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.prirabex.voicegames.voip.ImSession;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.GlideUtils;
import com.gartavan.aiyou.common.ImageUtils;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.init.LogUtils;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.json.JsonLookUserInfoBean;
import com.gartavan.aiyou.media.CallAudioVolume;
import com.gartavan.aiyou.media.MessageSoundManager;
import com.gartavan.aiyou.media.MessageSoundRecord;
import com.gartavan.aiyou.media.MessageSoundTrack;
import com.gartavan.aiyou.media.MyRingAudio;
import com.gartavan.aiyou.net.GetServerIp;
import com.gartavan.aiyou.net.utils.SignDownloadUtils;
import com.gartavan.aiyou.reveiver.AppReceiver;
import com.gartavan.aiyou.service.AbaoYuaiService;
import com.gartavan.aiyou.service.SendBroadCastToServiceUtils;
import com.gartavan.aiyou.tool.ViewUtils;
import com.gartavan.aiyou.ui.activity.chat.ChattingActivity;
import com.gartavan.aiyou.ui.controller.call.MatchingController;
import com.gartavan.aiyou.ui.utils.CallInWindow;
import com.gartavan.aiyou.ui.view.MyTextView;
import com.gartavan.aiyou.ui.view.ScrollTextViewLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户缘寻页面
 */
public class MatchingActivity extends BaseActivity implements
		View.OnClickListener, MessageSoundManager.iMessageSoundCallBack{

    public static final String TAG = "MatchingActivity";
	/**
	 * Set true in initViewsUIController and false at the end of onDestroy; isRun exposes it
	 * statically, so it reflects whether an instance has been set up and not yet destroyed.
	 */
	private static boolean activityRun = false;
	private MatchReceiver matchReceiver;//消息广播接收器
	private MatchingController matchingController;//操作适配器
	/**
	 * Read once when the activity object is built; the same value is passed to TalkRegist, to the
	 * controller's head animation and to startHeadImageAnim, where 1, 0 and any other value pick
	 * different drawables.
	 */
	public int currentSelectType = LoginUserSession.getInstance().getSpecificSex();//当前选择的性别类型

	/**
	 * True while searching; cleared when a random friend is accepted and set again by the switch
	 * button, and the receiver only accepts a new peer while it is true.
	 */
	private boolean isMatchModel = true;//是否是匹配的状态
	/**
	 * Parsed from the broadcast's peerId string; used both to fetch the profile and as the user_id
	 * passed to ChattingActivity.
	 */
	private long matchTextMatchUserID = 0;//接收到随机好友的ID
	private Bitmap bitMap = null;
	/**
	 * Holds the TalkID of the last call handed to SpeakingActivity; a later call arriving while
	 * speaking is answered UserReceived only if its TalkID equals this value, otherwise UserBusy.
	 */
	private int m_talkId = -1;
	private boolean speakIsOpen = true;//喇叭是否正在打开
	/**
	 * Flipped by the play button and overwritten by TrackEventActivated, so the button's next
	 * press follows the player's reported state.
	 */
	private boolean isCurrentPlaying = false;

	private MyTextView exitText;//退出按钮文字
	private MyTextView cancelText;//取消文字
	private ImageView smsIcon;//短信图标
	private RelativeLayout centerBottomLayout;//下方的背景
	private ScrollTextViewLayout mutiScrollText;//多文本视图的控件地址
	private MyTextView showUserSignText;//显示用户的签名
	private MyTextView matchTipsText;//匹配提示信息
	private MyTextView showUserNickName;//显示用户的昵称
	private ImageView animImage;//下方的动画背景
	private ImageView playSignImage;//播放声音图片
	private ImageView speakerBtn;//免提按钮
	private ImageView switchBtn;//切换显示视图的按钮
	private ImageView userHeadImage;//用户头像

	private Animation animation1;
	private Animation animation2;
	private JsonLookUserInfoBean.BasicsLookUserInfo basicsLookUserInfo;
	private MessageSoundManager m_soundManager;

	private List<String> userHeadList = null;//用户头像
	/**
	 * Position of the next head in userHeadList; updateUserRandomHead advances it and wraps to 0
	 * after the last entry.
	 */
	private int currentIndex = 0;
	/**
	 * The logged-in user's own sex code; checkGold only schedules its warning when this is 0.
	 */
	private int currentSex = 0;

	/**
	 * Shows the warning and calls checkGold again, which reposts this runnable while the condition
	 * still holds, so the toast repeats every 10 seconds until gold reaches 50 or onDestroy
	 * removes it.
	 */
	private Runnable checkGoldRunnable = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(MatchingActivity.this, "你的金币不足50,不能随机速配在线女生", Toast.LENGTH_LONG).show();
			checkGold();
		}
	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8://签名声音下载完成
				// msg.obj is taken as the downloaded voice URL; the play button is only shown when
				// it is non-null and non-empty.
				if (msg.obj != null) {
					String userSingUrl = String.valueOf(msg.obj);
					if (!StringUtils.stringEmpty(userSingUrl)) {
						playSignImage.setVisibility(View.VISIBLE);
						playSignImage.setImageResource(R.drawable.guide_play);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	public static boolean isRun() {
		return activityRun;
	}

	@Override
	public int getContentViewLayoutId() {
		return R.layout.call_start_matching_activity;
	}

	@Override
	public BaseController getUIController() {
		return matchingController;
	}

	/**
	 * The controller is created before the receiver is registered because broadcast handling calls
	 * matchingController, and the receiver is registered before TalkRegist so the registration
	 * result actions in the filter can be caught.
	 */
	public void initViewsUIController() {
		activityRun = true;
		currentSex = LoginUserSession.getInstance().getCurrentSex();
		SendBroadCastToServiceUtils.sendBroad_PlayRingtone(3);
		matchingController = new MatchingController(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		matchReceiver = new MatchReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.abao.yuai_talkregistok");
		filter.addAction("com.abao.yuai_talkregistfailed");
		filter.addAction("com.abao.yuai_transportfailed");
		filter.addAction("com.abao.yuai_talkquery");
		filter.addAction("com.abao.yuai_talkrecvcall");
		filter.addAction("com.abao.yuai_talkrandomfriend");
		filter.addAction("com.abao.yuai_imloginok");
		filter.addAction("com.gartavan.aiyou.matcha.activity.close");
		filter.addAction("com.gartavan.aiyou.Earphone.insertion.action");
		filter.addAction("com.gartavan.aiyou.Earphone.pull.out.action");
		filter.addAction("com.abo.yuai.telephony.call_in.action");
		// Passing AbaoYuaiService.BROADCAST_PERMISSION means only senders holding that permission
		// can deliver these actions.
		registerReceiver(matchReceiver, filter, AbaoYuaiService.BROADCAST_PERMISSION, null);
		ImSession.GetInstance().TalkRegist(GetServerIp.getInstance().getNatServers(), currentSelectType);
		requestRandomHeadList();
		checkGold();
	}

	public void checkGold() {
		long goldCount = LoginUserSession.getInstance().getGoldCoinCount();
		// Example: currentSex 0 with 30 coins posts the warning 10 seconds later; 50 coins or
		// more, or any other currentSex, posts nothing.
		if (currentSex == 0 && goldCount < 50L) {
			handler.postDelayed(checkGoldRunnable, 10000L);
		}
	}

	protected void onResume() {
		super.onResume();
		speakIsOpen = AppSharedData.getAudioManagerIsOpen();
		ViewUtils.updateSpeakButtonState(speakerBtn, speakIsOpen, false, true);
		if (ImSession.GetInstance().GetLoginStatus() == 0) {
			ImSession.onTransportFailed();
			LogUtils.IM_Login_Log("#### IM_JNI onTransportFailed 3");
		}
	}

	protected void onStart() {
		super.onStart();
		// The controller animation is restarted only while searching; in the matched view it stays
		// stopped after onStop.
		if (isMatchModel) {
			matchingController.startHeadImageAnimation(currentSelectType);
		}
	}

	protected void onStop() {
		super.onStop();
		// Stops the head animation and any playing ring music whenever the screen leaves the
		// foreground; onStart restarts the animation if still searching.
		matchingController.stopHeadImageAnimation(currentSelectType);
		MyRingAudio.getCallMusicPlayer().stopPlaying();
	}

	protected void onDestroy() {
		// Both self-reposting runnables are removed first so none of them touches the views after
		// destruction; the receiver is nulled after unregistering, so the null check prevents a
		// second unregister.
		handler.removeCallbacks(runnable);
		matchingController.stopHeadImageAnimation(currentSelectType);
		handler.removeCallbacks(checkGoldRunnable);
		super.onDestroy();
		if (matchReceiver != null) {
			unregisterReceiver(matchReceiver);
			matchReceiver = null;
		}
		CallAudioVolume.Instance().setModelReduction();
		activityRun = false;
	}

	@Override
	public void initViewsAndListeners() {

		m_soundManager = new MessageSoundManager();
		// Registering this activity as listener lets TrackEventActivated keep isCurrentPlaying in
		// step with the sound manager.
		m_soundManager.m_messageSoundListener = this;

		exitText = (MyTextView) findViewById(R.id.exit_text);
		exitText.setOnClickListener(this);
		cancelText = (MyTextView) findViewById(R.id.match_cancel_text);
		smsIcon = (ImageView) findViewById(R.id.match_sms_icon);

		centerBottomLayout = (RelativeLayout) findViewById(R.id.center_layout);
		centerBottomLayout.setOnClickListener(this);
		mutiScrollText = (ScrollTextViewLayout) findViewById(R.id.mutil_text_layout);
		mutiScrollText.setViewVisible(true);

		String[] mutiString = { "女孩",
				"可以像玫瑰娇艳欲滴",
				"像牡丹富贵典雅",
				"像紫藤萝烂漫神秘",
				"而你的女神",
				"也许就在下一秒电话接通的时刻",
				"相遇",
				"就是缘分" };

		mutiScrollText.setTextArray(mutiString);
		showUserSignText = (MyTextView) findViewById(R.id.show_user_sign);
		matchTipsText = (MyTextView) findViewById(R.id.match_msg_tips);
		showUserNickName = (MyTextView) findViewById(R.id.match_user);
		animImage = (ImageView) findViewById(R.id.show_animation_img);
		playSignImage = (ImageView) findViewById(R.id.play_sing_iamge);
		playSignImage.setOnClickListener(this);

		// Must follow the lookup of animImage, since startHeadImageAnim sets its drawable and
		// starts animation1 on it.
		startHeadImageAnim();//开启头像动画
		speakerBtn = (ImageView) findViewById(R.id.speaker_btn);
		speakerBtn.setOnClickListener(this);
		switchBtn = (ImageView) findViewById(R.id.switch_icon);
		switchBtn.setOnClickListener(this);
		userHeadImage = (ImageView) findViewById(R.id.user_head);

		animation2 = AnimationUtils.loadAnimation(this, R.anim.back_scale);
		// Chains two animations: when back_scale ends, bitMap is rounded and swapped in, then
		// front_scale plays; nothing changes if toRoundBitmap yields null.
		animation2.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				Bitmap roundBm = ImageUtils.toRoundBitmap(bitMap);
				if (roundBm != null) {
					userHeadImage.setImageBitmap(roundBm);
					userHeadImage.startAnimation(AnimationUtils.loadAnimation(MatchingActivity.this, R.anim.front_scale));
				}
			}
		});
	}

	/**
	 * 开启匹配头像动画
	 * 1)女
	 * 0)男
	 * 其他)不限
	 */
	public void startHeadImageAnim() {
		if (currentSelectType == 1) {
			animImage.setImageResource(R.drawable.animation_seek_female);
		} else if (currentSelectType == 0) {
			animImage.setImageResource(R.drawable.animation_seek_male);
		} else {
			animImage.setImageResource(R.drawable.animation_seek_all);
		}
		startAnimation();
	}

	/**
	 * 更新用户头像信息
	 */
	public void updateUserRandomHead(String randomHead, boolean isNetCreate) {
		// The randomHead argument is not read; the URL comes from userHeadList. With three entries
		// the index runs 0, 1, 2, 0, and a null or empty list does nothing.
		if (userHeadList != null && userHeadList.size() > 0) {
			String randomHead1 = userHeadList.get(currentIndex);
			if (currentIndex == userHeadList.size() - 1) {
				currentIndex = 0;
			} else {
				currentIndex = currentIndex + 1;
			}
			// Empty entries are skipped for loading, but the index has already advanced past them.
			if (!StringUtils.stringEmpty(randomHead1)) {
				GlideUtils.loadCircleImage(randomHead1, userHeadImage, R.drawable.public_default_head);
				if (isNetCreate)
					userHeadImage.startAnimation(animation2);
			}
		}
	}

	/**
	 * Restarts animation1 and reposts itself every 2500 ms; only removeCallbacks in
	 * switchSendMsgView and onDestroy stops the loop.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			animImage.startAnimation(animation1);
			handler.postDelayed(this, 2500L);
		}
	};

	public void startAnimation() {
		// A fresh animation1 is loaded on each call, so the runnable always restarts the latest
		// instance.
		animation1 = AnimationUtils.loadAnimation(this, R.anim.match_pic_anim);
		animation1.setInterpolator(new LinearInterpolator());
		animImage.startAnimation(animation1);
		handler.postDelayed(runnable, 2500L);
	}

	/**
	 * Fetches head URLs from the Dic.girlicons service; the body is split on commas and blank
	 * entries dropped, e.g. "a.jpg,,b.jpg" gives two entries, while a body with no comma or a
	 * failed request leaves userHeadList unchanged.
	 */
	private void requestRandomHeadList() {
		OkHttpClient mOkHttpClient = new OkHttpClient();
		Request request = new Request.Builder().url(com.prirabex.voicegames.webapi.ProcolApi.getInstance().getHttpUrl() + "?service=Dic.girlicons").build();
		Call call = mOkHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
			}

			@Override
			public void onResponse(Response response) throws IOException {
				String htmlStr = response.body().string();
				if (!StringUtils.stringEmpty(htmlStr) && htmlStr.contains(",")) {
					String[] userHeads = htmlStr.split(",");
					userHeadList = new ArrayList<String>();
					if (userHeads != null && userHeads.length > 0) {
						for (int i =0; i < userHeads.length ; i ++) {
							String userHead = userHeads[i];
							if (!StringUtils.isEmpty(userHead)
									&& !StringUtils.isEmpty(userHead.trim())) {
								userHeadList.add(userHead);
							}
						}
					}
				}
			}
		});
	}

	//播放用户的签名声音;
	public void startPlayRecord(String voiceSignUrl) {
		// Plays from the local Audio directory using the file name taken from the URL, so it
		// depends on checkSignVoice having already found or downloaded that file.
		if (!StringUtils.stringEmpty(voiceSignUrl)) {
			String singFilename = NetworkUtils.getNetUrlNameBy(voiceSignUrl);
			m_soundManager.playSoundByInternal(FileManager.getInitModelFullDir(FileManager.FileType.Audio,
					singFilename));
		}
	}
	
	//停止播放签名声音;
	public void stopPlayRecord(){
		m_soundManager.stopSoundByInternal();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.speaker_btn:
			// Toggles the speaker flag and redraws the button; the earphone broadcasts also
			// overwrite this flag.
			speakIsOpen = (!speakIsOpen) ? true : false;
			ViewUtils.updateSpeakButtonState(speakerBtn, speakIsOpen, true, true);
			break;
		case R.id.exit_text:
			ImSession.GetInstance().TalkLeave();
			finish();
			break;
		case R.id.play_sing_iamge:
			// The flag is flipped first and its new value picks the action: true shows the stop
			// icon and plays the signature voice, false shows the play icon and stops.
			isCurrentPlaying = (isCurrentPlaying) ? false : true;
			if (!isCurrentPlaying) {
				playSignImage.setImageResource(R.drawable.guide_play);
				stopPlayRecord();
			} else {
				playSignImage.setImageResource(R.drawable.guide_stop);
				if (basicsLookUserInfo != null) {
					if (!StringUtils.stringEmpty(basicsLookUserInfo.signvoice)) {
						startPlayRecord(basicsLookUserInfo.signvoice);
					}
				}
			}
			break;
		case R.id.center_layout://中间底部取消匹配按钮
			// TalkLeave is called in both modes; while searching the screen just closes, while
			// matched it opens the chat with the peer id and the profile if one has loaded.
			ImSession.GetInstance().TalkLeave();
			if (isMatchModel) {
				finish();
			} else {
				Bundle messageBundle = new Bundle();
				messageBundle.putLong("user_id", matchTextMatchUserID);
				messageBundle.putBoolean("isFromLookPersonlaHomePage", false);
				if (basicsLookUserInfo != null) {
					messageBundle.putSerializable("userinfo", basicsLookUserInfo);
				}
				AppUtils.startForwardActivity(this, ChattingActivity.class, true, messageBundle);
			}
			break;
		case R.id.switch_icon://切换两个布局
			// The flag is set before asking for the next friend so the receiver accepts the next
			// random-friend broadcast.
			isMatchModel = true;
			switchRandomView();
			ImSession.GetInstance().TalkNextFriend();
			break;
		default:
			break;
		}
	}

    /**
     * 恢复到随机配对界面当中
     */
	public void switchRandomView() {
		// Clears the previous peer's profile and playback state so a stale basicsLookUserInfo is
		// not sent to chat or used for signature playback.
		MyRingAudio.getCallMusicPlayer().stopPlaying();
		SendBroadCastToServiceUtils.sendBroad_PlayRingtone(3);
		animImage.setVisibility(View.VISIBLE);
		startHeadImageAnim();
		matchingController.startHeadImageAnimation(currentSelectType);
		playSignImage.setVisibility(View.GONE);
		stopPlayRecord();
		basicsLookUserInfo = null;
		isCurrentPlaying = false;
		mutiScrollText.setVisibility(View.VISIBLE);
		mutiScrollText.setViewVisible(true);
		showUserSignText.setVisibility(View.GONE);
		showUserNickName.setText(StringUtils.getResourcesString(R.string.matching_title));
		matchTipsText.setVisibility(View.INVISIBLE);
		cancelText.setVisibility(View.VISIBLE);
		smsIcon.setVisibility(View.GONE);
		centerBottomLayout.setBackgroundResource(R.drawable.btn_start_matching_bg);
		switchBtn.setVisibility(View.INVISIBLE);

	}

	/**
	 * 切换到发送聊天消息信息界面
	 */
	public void switchSendMsgView() {
		MyRingAudio.getCallMusicPlayer().stopPlaying();
		SendBroadCastToServiceUtils.sendBroad_PlayRingtone(16);
		animImage.setVisibility(View.GONE);
		// Removing the runnable ends the 2500 ms search animation loop while a peer is shown.
		handler.removeCallbacks(runnable);
		matchingController.stopHeadImageAnimation(currentSelectType);
		mutiScrollText.setVisibility(View.GONE);
		mutiScrollText.setViewVisible(false);
		showUserSignText.setVisibility(View.VISIBLE);
		matchTipsText.setVisibility(View.VISIBLE);
		cancelText.setVisibility(View.GONE);
		smsIcon.setVisibility(View.VISIBLE);
		centerBottomLayout.setBackgroundResource(R.drawable.btn_green_bg);
		switchBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * 更新用户的基本资料信息
	 * @param userLoginInfo
	 */
	public void updateUserBaseInfo(JsonLookUserInfoBean userLoginInfo) {
		// Profiles arriving after the user has switched back to searching are dropped here.
		if (isMatchModel)
			return;
		if (userLoginInfo.data != null) {
			JsonLookUserInfoBean.BasicsLookUserInfo basicsUserInfo = userLoginInfo.data;
			if (basicsUserInfo != null) {
				this.basicsLookUserInfo = basicsUserInfo;
				if (!StringUtils.stringEmpty(basicsUserInfo.nickname)) {
					showUserNickName.setText(basicsUserInfo.nickname);
				}
				if (!StringUtils.stringEmpty(basicsUserInfo.signtext)) {
					showUserSignText.setText(basicsUserInfo.signtext);
				}
				GlideUtils.loadPriorityCircleImage(basicsUserInfo.thumb, basicsUserInfo.face, userHeadImage);
				if (!StringUtils.stringEmpty(basicsUserInfo.signvoice)) {
					checkSignVoice(basicsUserInfo.signvoice);
				} else {
					playSignImage.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * If the voice file is already stored locally the play button shows at once; otherwise it is
	 * downloaded when the network is available and the handler shows the button on completion, and
	 * with no network nothing changes.
	 */
	public void checkSignVoice(String voiceSignUrl) {
		String signFileName = NetworkUtils.getNetUrlNameBy(voiceSignUrl);
		boolean userSingnIsok = FileManager.checkFileIsExists(FileManager.FileType.Audio, signFileName);
		if (!userSingnIsok) {
			if (NetworkUtils.isNetworkAvailable()) {
				SignDownloadUtils.downloadUserSign(voiceSignUrl, handler);
			}
		} else {
			playSignImage.setVisibility(View.VISIBLE);
			playSignImage.setImageResource(R.drawable.guide_play);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so the screen closes only through the exit or cancel controls
		// or the receiver's actions.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public class MatchReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!StringUtils.stringEmpty(action)) {
				// Earphone insertion turns the speaker flag off and removal turns it back on,
				// without the toggle effect used for clicks.
				if ("com.gartavan.aiyou.Earphone.insertion.action".equals(action)) {
					speakIsOpen = false;
					ViewUtils.updateSpeakButtonState(speakerBtn, speakIsOpen, false, true);
				} else if ("com.gartavan.aiyou.Earphone.pull.out.action".equals(action)) {
					speakIsOpen = true;
					ViewUtils.updateSpeakButtonState(speakerBtn, speakIsOpen, false, true);
				} else if ("com.abo.yuai.telephony.call_in.action".equals(action)) {
					// A telephone call arriving leaves the matching talk and closes the screen.
					ImSession.GetInstance().TalkLeave();
					finish();
				}
				if ("com.gartavan.aiyou.matcha.activity.close".equals(action)) {
					// The isFinishing check avoids calling finish a second time on a screen
					// already closing.
					if (!isFinishing()) {
						finish();
					}
				}
				if ("com.abao.yuai_imloginok".equals(action)) {
					// After the IM login succeeds again, matching registration is repeated with
					// the same sex filter.
					ImSession.GetInstance().TalkRegist(GetServerIp.getInstance().getNatServers(), currentSelectType);
				}
				if ("com.abao.yuai_talkregistok".equals(action)) {
					Log.i(TAG, "服务器正常,正在为您寻找有缘人");
				}
				if ("com.abao.yuai_talkregistfailed".equals(action)) {
					Log.i(TAG, "寻找有缘人失败，服务器注册失败!");
					showToast("人满为患，服务器繁忙，缘分速配失败，请稍后再试");
					finish();
				}
				if ("com.abao.yuai_transportfailed".equals(action)) {
					Log.i(TAG, "寻找有缘人失败，网络连接失败");
					//防止在通话过程中出现网络问题
					if (!SpeakingActivity.isCurrentSpeaking() && !AppReceiver.getNetworkState()) {
						showToast("您的网络似乎不太好，请稍后再试");
						finish();
					}
				}
				if ("com.abao.yuai_talkrandomfriend".equals(action)) {
					String peerId = intent.getStringExtra("peerId");
					if (!SpeakingActivity.isCurrentSpeaking() && !StringUtils.stringEmpty(peerId) && isMatchModel) {
						matchTextMatchUserID = Long.parseLong(peerId);
						// The flag is cleared before switching views so further random-friend
						// broadcasts are ignored until the user asks for the next friend.
						isMatchModel = false;
						switchSendMsgView();
						showUserNickName.setText("用户资料获取中...");
						matchingController.getUserBasicsInfo(matchTextMatchUserID);//获取资料信息
					} else {
                        Log.i(TAG, "ignore random friend " + peerId + ", isMatchModel=" + isMatchModel + ", isSpeaking=" + SpeakingActivity.isCurrentSpeaking());
                    }
				}
				if ("com.abao.yuai_talkrecvcall".equals(action)) {
					// 语音通话:
					String name = intent.getStringExtra("BuddyName");
					int talkId = intent.getIntExtra("TalkID", 0);
					int UserTip = intent.getIntExtra("UserTip", 0);
					String NatIP = intent.getStringExtra("NatIP");
					int NatPort = intent.getIntExtra("NatPort", 0);
					int KeyValue = intent.getIntExtra("KeyValue", 0);
					Log.i(TAG, "对方信息:--->名称:" + name + ",TalkID:" + talkId + ",IP地址:" + NatIP + ",端口:" + NatPort);
					// Example: with m_talkId 7 and a call already active, a repeated TalkID 7 gets
					// UserReceived while a new TalkID 9 gets UserBusy.
					if (!SpeakingActivity.isCurrentSpeaking()) {
						m_talkId = talkId;
						Bundle bundle = new Bundle();
						CallInWindow.CallParameteInfo callParameteInfo = new CallInWindow.CallParameteInfo(name, talkId, UserTip, NatIP, NatPort, KeyValue);
						bundle.putSerializable("call_in_info", callParameteInfo);
						bundle.putInt("speak_type", 1);
						AppUtils.startForwardActivity(MatchingActivity.this, SpeakingActivity.class, false, bundle);
					} else {
						if (m_talkId != talkId) {
							ImSession.GetInstance().TalkCallReply(talkId, "UserBusy");
						} else {
							ImSession.GetInstance().TalkCallReply(talkId, "UserReceived");
						}
					}
				}
			}
		}
	}

    @Override
    public void finish() {
        // Every close of this screen goes through here, so each one uses the activity_close exit
        // animation.
        super.finish();
        overridePendingTransition(0, R.anim.activity_close);
    }

    @Override
	public void keyCodePressedHome() {
	}

	@Override
	public void TrackEventActivated(MessageSoundTrack trackObj, int eventType) {
		switch (eventType)
		{
		// Event types -1 and 2 clear the playing flag and 1 sets it; other values leave it as it
		// is.
		case -1:
		case 2:
			isCurrentPlaying = false;
			break;
		case 1:
			isCurrentPlaying = true;
			break;
		}
	}

	@Override
	public void RecordEventActivated(MessageSoundRecord recordObj,
			boolean isSuccess) {
	}

	@Override
	public void RecordTimerChange(MessageSoundRecord recordObj,
			long totalPlayTime) {
	}

}
