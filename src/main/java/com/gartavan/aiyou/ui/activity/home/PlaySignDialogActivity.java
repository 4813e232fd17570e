/*
 * Dialog-style screen that plays one user's voice message with a countdown ring, and lets the user
 * close it (returning an is_throw result) or go on to a chat with that user. The message comes
 * from DB_DriftMessage by user id, or, for dialog types 3 and 4, from a MessageBody in the intent;
 * its URL, length, time, avatar and nickname are copied into fields and shown by initData.
 * Playback goes through checkFriendSign: a cached audio file is played at once, otherwise
 * SignDownloadUtils downloads it and message 8 on mHandler starts playback. The click handler,
 * mHandler and the sound callbacks share currentPlayState and isForward to know whether audio is
 * playing, downloading or stopped, and whether a finished download may still autoplay.
 */
package com.gartavan.aiyou.ui.activity.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.prirabex.voicegames.webapi.AccountApi;
import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.DateFormatUtils;
import com.gartavan.aiyou.common.GlideUtils;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.db.DB_DriftMessage;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.json.JsonDriftMessageBean;
import com.gartavan.aiyou.json.JsonLookUserInfoBean;
import com.gartavan.aiyou.media.MessageSoundManager;
import com.gartavan.aiyou.media.MessageSoundRecord;
import com.gartavan.aiyou.media.MessageSoundTrack;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;
import com.gartavan.aiyou.net.utils.SignDownloadUtils;
import com.gartavan.aiyou.ui.activity.chat.ChatUserBasicsInfoUtils;
import com.gartavan.aiyou.ui.activity.chat.ChattingActivity;
import com.gartavan.aiyou.ui.activity.chat.MessageBody;

public class PlaySignDialogActivity extends BaseActivity implements View.OnClickListener, MessageSoundManager.iMessageSoundCallBack {

	public static final String DIALOG_TYPE = "show_dialog_type";
	public static final String USERID_KEY = "user_id_key";

	/**
	 * Read from DIALOG_TYPE. Types 3 and 4 take the message from the intent and any other value
	 * takes it from the database; type 2 swaps the two bottom buttons for button_three.
	 */
	public int dialogType = 0;

	public long userId = 0;

	private LinearLayout closeDialogLayout;
	private ImageView userHeadImage;
	private TextView userNickText;
	private LinearLayout bottomBtnLayout;
	private Button oneButton;
	private Button twoButton;
	private DonutProgress donutProgress;
	private JsonDriftMessageBean.MessageInfo messageInfo; // 发布者的单一的语音信息
	private JsonLookUserInfoBean.BasicsLookUserInfo basicsLookUserInfo;
	private TextView timeText;
	private TextView lengthText;
	private ImageView soundImage;
	private LinearLayout downloadProgress;
	private MessageBody randomMsgInfo; // 随机匹配
	private Button threeButton;

	/**
	 * Holds 0 for idle, 1 for playing and 2 for downloading. showDownLoadSignOkUI takes different
	 * codes (1, 2, 3) and maps them onto these values.
	 */
	private int currentPlayState = 0;
	public static final int PLAY_OVER = 888; // 播放完毕的界面变化
	public static final int REQUEST_PLAY_CODE = 1005;

	private String signVoiceUrl = null;
	private String userHeadUrl = null;
	private String userNickName = null;
	private String signTime = null;
	private int length = 0;

	public boolean isForward = false; // 是否已经跳转到其他界面，跳转的时候把语音停止播放

	private CountDownTimer playTimer = null; // 倒计时播放语音进度
	public boolean isAutoPlay = true; // 是否自动播放

	@Override
	public BaseController getUIController() {
		return null;
	}

	@Override
	public int getContentViewLayoutId() {
		return R.layout.user_playsign_dialog;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Stores the looked-up profile so a later reply or chat tap can pass it to
			// ChattingActivity.
			case GET_USERINFO_SUCCESS:
				if (msg != null && msg.obj != null) {
					JsonLookUserInfoBean userInfo = (JsonLookUserInfoBean) msg.obj;
					if (userInfo != null) {
						basicsLookUserInfo = userInfo.data;
					}
				}
				break;
			case 8: // 下载完毕
				showDownLoadSignOkUI(1);
				if (msg.obj != null) {
					String url = String.valueOf(msg.obj);

					// isForward is set when the user stops playback, leaves or presses Home, so a
					// download that finishes afterwards does not start playing.
					if (!isForward) {
						startPlayRecord(url);
					}
				}
				break;
			case PLAY_OVER:
				showDownLoadSignOkUI(2);
				break;
			case 19: // 说话进度
				if (msg.obj != null) {
					// The timer sends the remaining percent and the ring shows the elapsed
					// percent, so 60 remaining becomes 40.
					int progress = (int) msg.obj;
					progress = 100 - progress;
					donutProgress.setProgress(progress);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void initViewsUIController() {
		if (getIntent() != null) {
			userId = getIntent().getLongExtra(USERID_KEY, 0);
			dialogType = getIntent().getIntExtra(DIALOG_TYPE, 0);

			// At most one of messageInfo and randomMsgInfo is set here, so initViewsAndListeners
			// fills the fields from a single source.
			if (dialogType != 3 && dialogType != 4) {
				messageInfo = DB_DriftMessage.queryDriftMessage(userId);
			} else {
				if (getIntent().getSerializableExtra("msg_body") != null) {
					randomMsgInfo = (MessageBody) getIntent().getSerializableExtra("msg_body");
				}
			}

		}
	}

	@Override
	public void initViewsAndListeners() {
		// Together with onKeyDown swallowing Back, this means outside touches and Back do not
		// close the dialog.
		setFinishOnTouchOutside(false);
		initView();
		// The sound manager must exist before initData, which may start playback right away, and
		// before any stop call.
		m_soundManager = new MessageSoundManager();
		m_soundManager.m_messageSoundListener = this;

		if (randomMsgInfo != null) {
			signVoiceUrl = randomMsgInfo.msg_body;
			length = randomMsgInfo.size;
			long tickTime = randomMsgInfo.msg_tick;
			// A tick of 0 or less leaves signTime null, so no time is shown.
			if (tickTime > 0) {
				signTime = DateFormatUtils.formatDateTimeByBBS(tickTime);
			}

			JsonLookUserInfoBean.BasicsLookUserInfo userInfo = ChatUserBasicsInfoUtils.getInstance().checkBasicsLookUserInfo(randomMsgInfo.userID);
			if (userInfo != null) {
				userHeadUrl = userInfo.face;
				userNickName = userInfo.nickname;
			}
		}

		if (messageInfo != null) {
			signVoiceUrl = messageInfo.voice;
			signTime = DateFormatUtils.formatDateTimeByBBS(messageInfo.addtime);
			userHeadUrl = messageInfo.thumb;
			userNickName = messageInfo.nickname;
			length = messageInfo.length;
		}

		initData();
	}

	public void initView() {
		closeDialogLayout = (LinearLayout) findViewById(R.id.close_dialog_btn);
		userHeadImage = (ImageView) findViewById(R.id.user_image_head);
		userNickText = (TextView) findViewById(R.id.user_nickname);
		bottomBtnLayout = (LinearLayout) findViewById(R.id.show_call_button);
		oneButton = (Button) findViewById(R.id.button_one);
		twoButton = (Button) findViewById(R.id.button_two);
		threeButton = (Button) findViewById(R.id.button_three);
		// Relies on dialogType already having been read from the intent in initViewsUIController.
		if (dialogType == 2) {
			bottomBtnLayout.setVisibility(View.GONE);
			threeButton.setVisibility(View.VISIBLE);
		} else {
			bottomBtnLayout.setVisibility(View.VISIBLE);
			threeButton.setVisibility(View.GONE);
		}

		donutProgress = (DonutProgress) findViewById(R.id.donut_progress);
		timeText = (TextView) findViewById(R.id.user_time);
		lengthText = (TextView) findViewById(R.id.user_length);
		soundImage = (ImageView) findViewById(R.id.sound_image);
		soundImage.setOnClickListener(this);
		downloadProgress = (LinearLayout) findViewById(R.id.download_progress_layout);
		closeDialogLayout.setOnClickListener(this);
		oneButton.setOnClickListener(this);
		twoButton.setOnClickListener(this);
		threeButton.setOnClickListener(this);
	}

	public void initData() {
		if (!StringUtils.isEmpty(userHeadUrl)) {
			GlideUtils.loadCircleImage(userHeadUrl, userHeadImage);
		}

		if (!StringUtils.isEmpty(userNickName)) {
			userNickText.setText(userNickName);
		}

		if (!StringUtils.isEmpty(signTime)) {
			timeText.setText(signTime);
		}

		// A length of 0 leaves the text unset. The same value sets the duration of the progress
		// timer.
		if (length > 0) {
			lengthText.setText("时长：" + length + "秒");
		}

		if (isAutoPlay) {
			if (isAutoPlay && !StringUtils.stringEmpty(signVoiceUrl)) {
				checkFriendSign(signVoiceUrl);
			}
		}

	}

	public void throwDriftResult() {
		cancelProgressDialog();
		Intent intent = new Intent();
		intent.putExtra("is_throw", true);
		// REQUEST_PLAY_CODE is used as the result code, with is_throw=true in the data, on both
		// the close path and the button_one path.
		setResult(REQUEST_PLAY_CODE, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_dialog_btn:
			activityForwardStopPlay();
			throwDriftResult();
			break;
		case R.id.button_one: // 扔语音
			activityForwardStopPlay();
			throwDriftResult();
			break;
		case R.id.button_three:
		case R.id.button_two: // 回复语音
			// Broadcasts the chatting finish action before opening a new ChattingActivity.
			// userinfo is added only once a getUserBasicsInfo reply has been handled.
			Intent userChattingIntent = new Intent("com.gartavan.aiyou.chatting_finish_action");
			sendBroadcast(userChattingIntent);

			Bundle bundle = new Bundle();
			bundle.putLong("user_id", userId);
			bundle.putBoolean("isFromLookPersonlaHomePage", false);
			if (basicsLookUserInfo != null) {
				bundle.putSerializable("userinfo", basicsLookUserInfo);
			}
			AppUtils.startForwardActivity(this, ChattingActivity.class, true, bundle);
			break;
		case R.id.sound_image: // 播放
			// A tap while playing or downloading stops playback, and the stop sets isForward so a
			// pending download will not autoplay. A tap while idle clears isForward and plays
			// again, downloading first if needed.
			if (currentPlayState == 1 || currentPlayState == 2) {
				showDownLoadSignOkUI(2);
				activityForwardStopPlay();
			} else {
				if (!StringUtils.stringEmpty(signVoiceUrl)) {
					isForward = false;
					checkFriendSign(signVoiceUrl);
				}
			}
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Fades the dialog out with no enter animation for the screen below.
		overridePendingTransition(0, android.R.anim.fade_out);
	}

	// 如果点击Home键，通知当前正在播放的，停止播放
	@Override
	public void keyCodePressedHome() {
		// Setting isForward also keeps a running download from autoplaying when it completes.
		isForward = true;
		activityForwardStopPlay();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityForwardStopPlay();
	}

	private MessageSoundManager m_soundManager; // 语音播放

	public void stopPlayRecord() {
		// 停止时间倒计时
		cancelPlayTimer();
		// The timer is cancelled first so no further progress ticks are sent.
		m_soundManager.stopSoundByInternal();
	}

	// 停止播放
	public void activityForwardStopPlay() {
		stopPlayRecord();
		currentPlayState = 0;
		showDownLoadSignOkUI(2);
		isForward = true;
	}

	// 下载好友个性签名
	public void checkFriendSign(String signUrl) {
		// The local file name is derived from the URL in the same way startPlayRecord builds the
		// path it plays, so a cached download is reused.
		String signName = NetworkUtils.getNetUrlNameBy(signUrl);
		boolean isDownload = FileManager.checkFileIsExists(FileManager.FileType.Audio, signName);
		if (!isDownload) {
			showDownLoadSignOkUI(3);
			SignDownloadUtils.downloadUserSign(signUrl, mHandler);
		} else {
			showDownLoadSignOkUI(1);
			startPlayRecord(signVoiceUrl);
		}
	}

	// 1准备播放，2空闲状态，3下载中
	public void showDownLoadSignOkUI(int playState) {
		if (playState == 1) {
			currentPlayState = 1;
			downloadProgress.setVisibility(View.GONE);
			donutProgress.setVisibility(View.VISIBLE);
			soundImage.setImageResource(R.drawable.btn_stop_normal);
		} else if (playState == 2) {
			currentPlayState = 0;
			downloadProgress.setVisibility(View.GONE);
			donutProgress.setVisibility(View.GONE);
			soundImage.setImageResource(R.drawable.btn_play_normal);
		} else if (playState == 3) {
			// soundImage is left unchanged here; the ring is hidden while the download panel is
			// shown.
			currentPlayState = 2;
			donutProgress.setVisibility(View.GONE);
			downloadProgress.setVisibility(View.VISIBLE);
		}
	}

	public void startPlayRecord(String content) {
		if (!StringUtils.stringEmpty(content)) {
			String singFilename = NetworkUtils.getNetUrlNameBy(content);
			m_soundManager.playSoundByInternal(FileManager.getInitModelFullDir(FileManager.FileType.Audio, singFilename));
			// The ring timer runs for the message's stated length in seconds, not for the measured
			// audio duration.
			statPlayTimer(length);
		}
	}

	@Override
	public void RecordTimerChange(MessageSoundRecord r, long timer) {

	}

	@Override
	public void RecordEventActivated(MessageSoundRecord r, boolean isSuccess) {

	}

	@Override
	public void TrackEventActivated(MessageSoundTrack t, int eventType) {
		switch (eventType) {
		case -1:
		// Both event codes end playback. The UI reset is posted through mHandler as PLAY_OVER
		// rather than done inside this callback.
		case 2: {
			currentPlayState = 0;
			mHandler.sendEmptyMessage(PLAY_OVER);
		}
			break;
		case 1: {
			currentPlayState = 1;
		}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void cancelPlayTimer() {
		if (playTimer != null) {
			playTimer.cancel();
		}
	}

	// 语音播发倒计时圆圈进度
	public void statPlayTimer(final int maxTime) {
		cancelPlayTimer();
		// Runs for maxTime seconds with a tick every maxTime*10 ms, which gives about 100 ticks.
		// Example: a length of 5 gives 5000 ms in total and 50 ms ticks, and with 3000 ms left,
		// tick = 3000/50 = 60.
		playTimer = new CountDownTimer(maxTime * 1000, maxTime * 10) {
			@Override
			public void onTick(long millisUntilFinished) {
				int tick = (int) (millisUntilFinished / (maxTime * 10));
				Message msg = new Message();
				msg.what = 19;
				msg.obj = tick;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFinish() {
				Message msg = new Message();
				msg.what = 19;
				msg.obj = 0;
				// Sends 0 remaining so the ring ends at 100.
				mHandler.sendMessage(msg);
			}
		};
		playTimer.start();
	}

	private static final int GET_USERINFO_SUCCESS = 2;
	private static final int GET_USERINFO_FAILURE = 3;

	public void getUserBasicsInfo(final long userId) {
		// Ids of 0 or below make no request. GET_USERINFO_FAILURE has no case in mHandler, so a
		// failed lookup falls to default and changes nothing.
		if (userId > 0) {
			AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
				@Override
				public void run() {
					final String requestResult = AccountApi.getInstance().getCommonUserInfo(userId);
					ResponseParse.getInstance().parseJsonData(requestResult, JsonLookUserInfoBean.class, new ResponseListener() {
						@Override
						public void requestSuccess(Object result) {
							Message msg = new Message();
							msg.what = GET_USERINFO_SUCCESS;
							msg.obj = result;
							mHandler.sendMessage(msg);

						}

						@Override
						public void requestFailure(int errorCode, String failureStr) {

							Message msg = new Message();
							msg.what = GET_USERINFO_FAILURE;
							msg.obj = failureStr;
							mHandler.sendMessage(msg);
						}
					});
				}
			});
		}
	}

}
