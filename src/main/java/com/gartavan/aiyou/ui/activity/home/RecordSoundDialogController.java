/*
 * Drives a record-then-play dialog: a tap toggles recording into one temporary audio file, a
 * background loop and a countdown timer track elapsed time, playback uses the recorded length to
 * cap its progress bar, and the finished clip can be uploaded. The counting loop, the countdown
 * timers and the upload report progress and results as numbered messages to the handler built in
 * initUIHandler, which calls back into the activity. Recording state and recorded length are
 * static, so every instance shares them and they outlive the dialog. initUIHandler and
 * setBaseActivity must have run before recording, playback or upload, since those paths post to
 * the handler and it calls the activity.
 */
package com.gartavan.aiyou.ui.activity.home;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.base.BaseRunnable;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.media.MessageSoundManager;
import com.gartavan.aiyou.media.MessageSoundRecord;
import com.gartavan.aiyou.media.MessageSoundTrack;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.utils.SignUploadUtils;

/**
 * 录音逻辑.
 */
public class RecordSoundDialogController extends BaseController implements
		MessageSoundManager.iMessageSoundCallBack {
	public static final String TAG = "RecordSoundDialog";
	/**
	 * Message codes for upload results; the other codes handled in initUIHandler are plain
	 * literals: 17 recording tick, 16 time limit reached, 18 recording progress, 19 playback
	 * progress.
	 */
	public static final int UPLOAD_SING_SUCCESS = 11;
	public static final int UPLOAD_SING_FAILURE = 12;

	/**
	 * Set only through setBaseActivity, which casts, and null until then.
	 */
	private RecordSoundDialogActivity soundSignActivity;
	MessageSoundManager m_soundManager = new MessageSoundManager();
	/**
	 * Set to true only by the playback callback in TrackEventActivated, not when playback is
	 * requested.
	 */
	boolean m_playing = false;
	/**
	 * True only after recoverFinish accepts a recording; starting a new one, a too-short one or an
	 * unsuccessful stop clears it.
	 */
	private boolean isExitsNewRecorder = false; // 是否存在录的音
	/**
	 * Static, like recodeTime, so every controller instance shares one state; it goes RECORD_NO or
	 * RECODE_ED to RECORD_ING, then RECODE_ED, and back to RECORD_NO for too-short clips.
	 */
	private static int RECODE_STATE = 0; // 录音的状态
	private static int RECORD_NO = 0; // 不在录音
	private static int RECORD_ING = 1; // 正在录音
	private static int RECODE_ED = 2; // 完成录音
	/**
	 * Grows in 0.2 s steps from the counting loop, is set to MAX_TIME when the countdown ends, and
	 * is sent, truncated to whole seconds, with the upload.
	 */
	private static float recodeTime = 0.0f; // 录音的时间
	private static int MAX_TIME = 120; // 最大录音时长--秒
	/**
	 * Below this a manual stop discards the clip; the automatic stops use a 1 s threshold instead.
	 */
	private static int MIX_TIME = 5; // 最小录音时长--秒
	private Handler mHandler;
	private CountDownTimer recoverTimer = null;
	private CountDownTimer playTimer = null;

	public boolean isExitsNewRecorder() {
		return isExitsNewRecorder;
	}

	public RecordSoundDialogController(BaseActivity soundSignActivity) {
		super(soundSignActivity);
		isExitsNewRecorder = false;
		// Registers this controller as the listener, so record and playback events reach the
		// callbacks below.
		m_soundManager.m_messageSoundListener = this;
	}

	public float getRecorderLenthTime() {
		return recodeTime;
	}

	public void setRecorderLenthTime(float lengthTime) {
		RecordSoundDialogController.recodeTime = lengthTime;
	}

	@Override
	public BaseActivity getActivity() {
		return soundSignActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity cActivity) {
		soundSignActivity = (RecordSoundDialogActivity) cActivity;
	}

	@Override
	public void initUIHandler() {
		// The handler uses the looper of the thread that calls this, so the activity methods below
		// run on that thread.
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 17:

					// Tick updates stop once a recording has been accepted.
					if (!isExitsNewRecorder) {

						soundSignActivity.recorderIng(recodeTime);
					}

					break;
				case 16:

					// Posted when the counting loop reaches MAX_TIME; only the first such message
					// finds RECORD_ING, so repeats do nothing.
					if (RECODE_STATE == RECORD_ING) {
						RECODE_STATE = RECODE_ED;
						m_soundManager.stopRecord();
						stopRecordTimer();
						m_playing = false;
						// Uses a 1 s minimum here rather than MIX_TIME.
						if (recodeTime < 1.0) {
							RECODE_STATE = RECORD_NO;
							isExitsNewRecorder = false;
							// 录音太短，删除本次录音
							FileManager.deleteFileByName(FileManager.FileType.Audio,
									"recorder_sign_temp.g729");
							soundSignActivity.showTimeShort();
						} else {
							recoverFinish();
						}
					}

					break;
				case 18:

					if (msg.obj != null) {
						int totalTime = (Integer) msg.obj;
						// The timer sends remaining time in hundredths of MAX_TIME, so 100 minus
						// it is the percent elapsed: 90 s left of 120 gives 90000 / 1200 = 75,
						// shown as 25.
						totalTime = 100 - totalTime;
						soundSignActivity.setRecorderProgress(totalTime);
					}

					break;
				case 19:
					{
						int totalTime = (Integer) msg.obj;
						totalTime = 100 - totalTime;
						// Caps playback progress at the clip's share of MAX_TIME: a 30 s clip
						// gives 3000 / 120 = 25, so the bar stops at 25 percent although the timer
						// runs the full 120 s.
						int realPerSocend = (int) (100.0f * recodeTime) / MAX_TIME;
						if (totalTime <= realPerSocend) {
							soundSignActivity.setPlayPregress(totalTime);
						}
					}

					break;
				case UPLOAD_SING_SUCCESS:

					soundSignActivity.showUploadSuccess();

					break;
				case UPLOAD_SING_FAILURE:

					// Used when the failure carries no text, as when the upload task throws.
					String uploadErrorStr = "语音漂流瓶上传失败";
					if (msg.obj != null) {
						uploadErrorStr = String.valueOf(msg.obj);
					}

					soundSignActivity.showUploadFailure(uploadErrorStr);

					break;
				default:
					break;
				}
				return true;
			}
		});

	}

	/**
	 * 录音计时.
	 */
	public void statRecorderTimer() {

		asynCall(new BaseRunnable() {

			@Override
			protected void onRunning() {
				// Resetting here makes each recording's length start from zero.
				recodeTime = 0.0f;
				// Ends as soon as any path moves the state away from RECORD_ING.
				while (RECODE_STATE == RECORD_ING) {

					// At the limit the loop neither sleeps nor counts and keeps posting 16 until
					// the handler changes the state.
					if (recodeTime >= MAX_TIME && MAX_TIME != 0) {
						mHandler.sendEmptyMessage(16);
					} else {
						try {

							if (RECODE_STATE == RECORD_ING) {
								mHandler.sendEmptyMessage(17);
							}

							Thread.sleep(200);
							// Adds the nominal 0.2 s per pass rather than measured time.
							recodeTime += 0.2;

						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			@Override
			protected void onException(Exception ex) {
			}
		});

	}

	public void statProgressTimer() {
		// Cancels an earlier countdown so only one posts progress.
		stopRecordTimer();
		// Runs MAX_TIME seconds with a tick every MAX_TIME * 10 ms, 1200 ms for 120 s, so each
		// tick is one percent of the maximum.
		recoverTimer = new CountDownTimer(MAX_TIME * 1000, MAX_TIME * 10) {
			@Override
			public void onTick(long millisUntilFinished) {
				// 计时过程
				int totalTime = (int) (millisUntilFinished / (MAX_TIME * 10));
				Message msg = new Message();
				msg.what = 18;
				msg.obj = totalTime;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFinish() {

				// Sending 0 brings the bar to 100 percent, then the recording is closed as
				// successful with the exact limit as its length.
				Message msg = new Message();
				msg.what = 18;
				msg.obj = 0;
				mHandler.sendMessage(msg);
				stopRecord(true);
				recodeTime = MAX_TIME;
				recoverFinish();
			}
		};
		recoverTimer.start();
	}

	/**
	 * Marks the recording as kept and hands its length to the activity.
	 */
	public void recoverFinish() {
		isExitsNewRecorder = true;
		soundSignActivity.playOver(recodeTime);
	}

	public void statPlayTimer() {
		cancelPlayTimer();
		// Same 1200 ms percent ticks as the recording countdown, always for the full MAX_TIME;
		// case 19 limits the display to the clip length.
		playTimer = new CountDownTimer(MAX_TIME * 1000, MAX_TIME * 10) {
			@Override
			public void onTick(long millisUntilFinished) {
				// 计时过程
				int totalTime = (int) (millisUntilFinished / (MAX_TIME * 10));

				Message msg = new Message();
				msg.what = 19;
				msg.obj = totalTime;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFinish() {
				Message msg = new Message();
				msg.what = 19;
				msg.obj = 0;
				mHandler.sendMessage(msg);

			}
		};
		playTimer.start();
	}

	public void stopRecordTimer() {
		if (recoverTimer != null) {
			recoverTimer.cancel();
		}

	}

	public void cancelPlayTimer() {
		if (playTimer != null) {
			playTimer.cancel();
		}
	}

	/**
	 * 是否正在播放.
	 */
	public boolean currentIsPlaying() {

		return m_playing;
	}

	/**
	 * 开始录音.
	 */
	public void startRecorder() {

		// Acts as a toggle: a call while recording stops the clip and judges its length.
		if (RECODE_STATE != RECORD_ING) {
			if (m_playing) {
				m_soundManager.stopSoundByInternal();
				m_playing = false;
				Log.i(TAG, "先停止播放....");
			}
			// The state is set before the counting loop starts, because the loop exits at once
			// unless it sees RECORD_ING.
			RECODE_STATE = RECORD_ING;
			isExitsNewRecorder = false;
			statProgressTimer();
			statRecorderTimer();
			m_soundManager.stopRecord();
			m_soundManager.startRecord("recorder_sign_temp.g729", MAX_TIME);

		} else if (RECODE_STATE == RECORD_ING) {
			// stopRecord(false) marks the clip as not kept and deletes it if under 1 s; the check
			// below then applies the 5 s minimum.
			stopRecord(false);
			if (recodeTime < MIX_TIME) {
				RECODE_STATE = RECORD_NO;
				isExitsNewRecorder = false;
				// 录音太短，删除本次录音
				FileManager.deleteFileByName(FileManager.FileType.Audio, "recorder_sign_temp.g729");
				soundSignActivity.showTimeShort();
			} else {
				recoverFinish();
			}
		}
	}

	/**
	 * 停止录音.
	 * 
	 * @param recoderSuccess
	 */
	public void stopRecord(boolean recoderSuccess) {

		// Does nothing unless recording, so repeated stops are ignored.
		if (RECODE_STATE == RECORD_ING) {

			RECODE_STATE = RECODE_ED;

			// Under 1 s the clip is deleted and the success argument is overridden.
			if (recodeTime < 1) {
				recoderSuccess = false;
				isExitsNewRecorder = false;
				// 录音太短，删除本次录音
				FileManager.deleteFileByName(FileManager.FileType.Audio, "recorder_sign_temp.g729");
				soundSignActivity.showTimeShort();
			}

			m_soundManager.stopRecord();
			stopRecordTimer();

			if (recoderSuccess) {

				recoverFinish();
			} else {

				isExitsNewRecorder = false;
			}

		}

	}

	/**
	 * 语音回放.
	 * 
	 * @param singFilename
	 */
	public void startPlayRecord(String singFilename) {

		// Ignored while recording or for an empty name; m_playing changes only when the player
		// reports it started.
		if (!StringUtils.stringEmpty(singFilename)
				&& RECODE_STATE != RECORD_ING) {

			String soundPath = FileManager.getInitModelFullDir(
					FileManager.FileType.Audio, singFilename);

			m_soundManager.playSoundByInternal(soundPath);
			statPlayTimer();
		}
	}

	/**
	 * 停止播放.
	 */
	public void stopPlaySound() {

		m_soundManager.stopSoundByInternal();
		cancelPlayTimer();
		// Cleared here directly instead of waiting for the player's callback.
		m_playing = false;
		Log.i(TAG, "先停止播放....");
	}

	/*-----------------------------------录音事件通知---------------------------------------------*/

	@Override
	public void RecordEventActivated(MessageSoundRecord record,
			boolean recordSuccess) {

		if (recordSuccess) {
			Log.i(TAG, "录音成功");
		} else {
			Log.i(TAG, "录音失败");
		}

	}

	@Override
	public void RecordTimerChange(MessageSoundRecord record, long timer) {

		int time = (int) (timer / 1900);
		Log.i(TAG, "正在录音时间" + time + "秒");
	}

	/*----------------------------------回放时事件通知----------------------------------------------*/

	@Override
	public void TrackEventActivated(MessageSoundTrack track, int playState) {

		// States -1 and 2 both end playback; playOver gets -1 instead of a length.
		if (playState == -1 || playState == 2) {

			m_playing = false;
			soundSignActivity.playOver(-1.0f);

		} else if (playState == 1) {

			m_playing = true;
			soundSignActivity.playing();

		}
	}

	public void uploadDriftRecorderIpl(final String recorderFileName) {

		this.asynCall(new BaseRunnable() {

			@Override
			protected void onRunning() {
				// The length is truncated, so 12.8 s is sent as 12.
				SignUploadUtils.UploadUserSingFile(2,
						recorderFileName, (int) recodeTime,
						new ResponseListener() {

							@Override
							public void requestSuccess(Object result) {

								// A null result posts nothing, so the activity gets neither
								// success nor failure.
								if (result != null) {
									mHandler.sendEmptyMessage(UPLOAD_SING_SUCCESS);
								}

							}

							@Override
							public void requestFailure(int errorCode,
									String failureStr) {

								Message message = new Message();
								message.what = UPLOAD_SING_FAILURE;
								message.obj = failureStr;
								mHandler.sendMessage(message);

							}

						});

			}

			@Override
			protected void onException(Exception ex) {
				// Posted without text, so the handler falls back to its default failure message.
				mHandler.sendEmptyMessage(UPLOAD_SING_FAILURE);
			}
		});

	}

}
