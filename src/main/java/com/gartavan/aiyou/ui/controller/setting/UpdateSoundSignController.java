/*
 * Records a voice signature into one temporary audio file, times it, drives the progress bars for
 * recording and playback, plays the recording back and uploads it. startRecorder acts as a toggle.
 * To start, it sets the shared static state to recording, then starts a countdown timer for the
 * progress bar, a background loop that counts elapsed time, and the sound manager. Worker threads
 * and timers do not call the activity themselves; they post numbered messages to mHandler, whose
 * callback updates the activity, so initUIHandler must run before any recording, playback or
 * upload. Sound-manager events return through the iMessageSoundCallBack methods.
 */
package com.gartavan.aiyou.ui.controller.setting;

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
import com.gartavan.aiyou.ui.activity.setting.UpdateSoundSignActivity;

public class UpdateSoundSignController extends BaseController implements
		MessageSoundManager.iMessageSoundCallBack {
	
	private UpdateSoundSignActivity soundSignActivity;
	public static final String TAG = "UpdateSoundSign";

	public static final int UPLOAD_SING_SUCCESS = 11;		//签名上传声音成功
	public static final int UPLOAD_SING_FAILURE = 12;		//签名上传声音失败

	/**
	 * These state and timing fields are static, so every instance of this controller shares one
	 * recording state and one elapsed time.
	 */
	private static int RECODE_STATE = 0;//录音的状态
	private static int RECORD_NO = 0;// 不在录音
	private static int RECORD_ING = 1;// 正在录音
	private static int RECODE_ED = 2;// 完成录音
	private static float recodeTime = 0.0f;// 录音的时间
	/**
	 * MAX_TIME sets each progress timer's length (MAX_TIME * 1000 ms) and its tick (MAX_TIME * 10
	 * ms, which is 1200 ms for 120), giving 100 ticks per run; it also scales the playback bar.
	 */
	private static int MAX_TIME = 120;//最长录音时长 120 秒
	private static int MIX_TIME = 5;// 最短录音时长 5 秒

	MessageSoundManager m_soundManager = new MessageSoundManager();
	boolean m_playing = false;//是否正在播放

	/**
	 * recoverFinish sets this, and it is cleared whenever a recording starts or is discarded;
	 * while it is set, message 17 no longer refreshes the elapsed time.
	 */
	private boolean isExitsNewRecorder = false;//否存在新的录音文件(存储在临时文件)
	
	private Handler mHandler;
	
	private CountDownTimer recoverTimer = null;
	private CountDownTimer playTimer = null;
	
	public UpdateSoundSignController(BaseActivity baseActivity) {
		super(baseActivity);
		isExitsNewRecorder = false;
		// Registers this controller as the listener, so record and track events from the sound
		// manager reach the callback methods below.
		m_soundManager.m_messageSoundListener = this;
	}
	
	public boolean isExitsNewRecorder() {
		return isExitsNewRecorder;
	}

	public float getRecorderLenthTime() {
		return recodeTime;
	}
	public void setRecorderLenthTime(float lengthTime) {
		recodeTime = lengthTime;
	}
	@Override
	public BaseActivity getActivity() {
		return soundSignActivity;
	}
	
	@Override
	public void setBaseActivity(BaseActivity activity) {
		this.soundSignActivity = (UpdateSoundSignActivity) activity;
	}
	
	@Override
	public void initUIHandler() {
		// Handler(Callback) binds to the Looper of the calling thread, so messages posted from the
		// recording loop, the timers and the upload callbacks are all handled on that thread.
		mHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case UPLOAD_SING_SUCCESS://签名上传成功
					soundSignActivity.showUploadSuccess();
					break;
				case UPLOAD_SING_FAILURE://签名上传失败
					String tip = "签名上传失败";
					if(msg.obj != null){
						tip = String.valueOf(msg.obj);
					}
					soundSignActivity.showUploadFailure(tip);
					break;
				// The recording loop posts this once recodeTime reaches MAX_TIME; the state check
				// makes any repeated post after the first do nothing.
				case 16://录音达到最长时长，停止录音
					if (RECODE_STATE == RECORD_ING) {
						RECODE_STATE = RECODE_ED;//录音结束
						m_soundManager.stopRecord();
						stopRecordTimer();
						m_playing = false;
						// A recording shorter than one second is discarded: the temp file is
						// deleted and the activity is told it was too short, without calling
						// recoverFinish.
						if (recodeTime < 1.0) {
							RECODE_STATE = RECORD_NO;//没有录
							isExitsNewRecorder = false;
							FileManager.deleteFileByName(FileManager.FileType.Audio, "recorder_sign_temp.g729");//删除录音的文件
							soundSignActivity.showTimeShort();
							break;
						}
						recoverFinish();
					}
					break;
				case 17://录音中，刷新录音时长
					if(!isExitsNewRecorder){//尚无新的录音
						soundSignActivity.recorderIng(recodeTime);
					}
					break;
				case 18://录音进度
					if(msg.obj != null){
						// The timer sends the time remaining in hundredths of the run, so 100
						// minus it is the percent elapsed: with 60000 ms left, 60000 / 1200 = 50,
						// shown as 50.
						int progress = 100 - (Integer)msg.obj;
						soundSignActivity.setRecorderProgress(progress);
					}
					break;
				case 19://播放进度
					{
						int progress = 100 - (Integer)msg.obj;
						// Caps the playback bar at the recording's share of MAX_TIME: a 30 s
						// recording gives (int)3000 / 120 = 25, so ticks past 25 percent are not
						// shown.
						int playProgress = (int) (100.0f * recodeTime) / MAX_TIME;
						if(progress <= playProgress){
							soundSignActivity.setPlayPregress(progress);
						}
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
	}
	
	/**
	 * 开启录音的定时器，来组织用户的录音显示效果
	 */
	public void statRecorderTimer() {
		asynCall(new BaseRunnable() {
			
			@Override
			protected void onRunning() {
				// Runs on a worker thread started by asynCall. recodeTime is reset here and grows
				// by 0.2 after each 200 ms sleep, so it counts loop steps: 600 steps make 120
				// seconds.
				recodeTime = 0.0f;
				// The loop ends only when another method moves RECODE_STATE off RECORD_ING, which
				// is why startRecorder sets the state before calling this.
				while (RECODE_STATE == RECORD_ING) {
					if (recodeTime >= MAX_TIME && MAX_TIME != 0) {
						// At the limit the loop stops sleeping and posts message 16 on each pass
						// until the handler leaves the recording state.
						mHandler.sendEmptyMessage(16);
					} else {
						try {
							if (RECODE_STATE == RECORD_ING) {
								mHandler.sendEmptyMessage(17);//处理录音相关显示
							}
							Thread.sleep(200);
							recodeTime = (float) (recodeTime + 0.2);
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
	
	/**
	 * 开启进度条背景进度
	 */
	public void statProgressTimer(){
		// Cancels this controller's earlier countdown first, so that countdown stops posting
		// message 18.
		stopRecordTimer();
		recoverTimer = new CountDownTimer(MAX_TIME * 1000, MAX_TIME * 10) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				int tick = (int) ((millisUntilFinished) / (MAX_TIME * 10));
				Message msg = new Message();
				msg.what = 18;
				msg.obj = tick;
				mHandler.sendMessage(msg);
			}
			
			@Override
			public void onFinish() {
				// onFinish sends 0 so the bar reaches 100, then ends the recording as successful.
				Message msg = new Message();
				msg.what = 18;
				msg.obj = 0;
				mHandler.sendMessage(msg);
				
				//录音时间达到上限
				stopRecord(true);
				// Sets the length to exactly MAX_TIME so the activity receives the full length
				// rather than the loop's stepped count.
				recodeTime = MAX_TIME;
				recoverFinish();
			}
		};
		recoverTimer.start();
	}
	
	/**
	 * 录音完成
	 */
	public void recoverFinish(){
		// Marks the temp file as a finished recording and passes its length to the activity;
		// startRecorder, stopRecord, message 16 and the progress timer's onFinish can each end
		// here.
		isExitsNewRecorder = true;
		soundSignActivity.playOver(recodeTime);
	}
	
	/**
	 * 播放计时条
	 */
	public void statPlayTimer(){
		// Uses the same countdown as recording but posts message 19, whose handler limits the bar
		// to the recording's length.
		cancelPlayTimer();
		playTimer = new CountDownTimer(MAX_TIME * 1000, MAX_TIME * 10) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				int tick = (int) ((millisUntilFinished) / (MAX_TIME * 10));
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
				mHandler.sendMessage(msg);
			}
		};
		playTimer.start();
	}
	
	/**
	 * 取消 进度条背景
	 */
	public void stopRecordTimer(){
		if (recoverTimer != null) {
			recoverTimer.cancel();
		}
	}
	public void cancelPlayTimer(){
		if (playTimer != null) {
			playTimer.cancel();
		}
	}
	public boolean currentIsPlaying(){
		return this.m_playing;
	}
	
	/**--------------------------------PUBLIC-------------------------------------*/
	/**
	 * 开始录音
	 */
	public void startRecorder() {
		// The first call starts recording and the next call stops it.
		if (RECODE_STATE != RECORD_ING) {
			if(m_playing){
				m_soundManager.stopSoundByInternal();
				m_playing = false;
				Log.i(TAG, "先停止播放....");
			}
			// The state must be set before statRecorderTimer runs, because its loop exits at once
			// unless it sees RECORD_ING.
			RECODE_STATE = RECORD_ING;
			isExitsNewRecorder = false;
			statProgressTimer();
			statRecorderTimer();
			// Stops any recorder still running, then records into the same temp file, limited to
			// MAX_TIME.
			m_soundManager.stopRecord();
			m_soundManager.startRecord("recorder_sign_temp.g729",
					MAX_TIME);
		} else if (RECODE_STATE == RECORD_ING) {
			// Stops without calling recoverFinish; the 5 second minimum below decides whether the
			// recording is kept: a 3.4 s recording is deleted and reported as too short, while a
			// 7.0 s one goes to recoverFinish.
			stopRecord(false);
			if (recodeTime < MIX_TIME) {
				RECODE_STATE = RECORD_NO;
				isExitsNewRecorder = false;
				FileManager.deleteFileByName(FileManager.FileType.Audio, "recorder_sign_temp.g729");
				soundSignActivity.showTimeShort();
			} else {
				recoverFinish();
			}
		}
	}
	
	public void stopRecord(boolean isRecordOk) {
		// Does nothing unless recording; switching to RECODE_ED also ends the counting loop in
		// statRecorderTimer.
		if (RECODE_STATE == RECORD_ING) {
			RECODE_STATE = RECODE_ED;
			// A recording under one second is discarded whatever the caller passed.
			if (recodeTime < 1.0f) {
				isRecordOk = false;
				isExitsNewRecorder = false;
				// 删除这个录音文件
				FileManager.deleteFileByName(FileManager.FileType.Audio, "recorder_sign_temp.g729");
				soundSignActivity.showTimeShort();
			}
			m_soundManager.stopRecord();
			stopRecordTimer();
			if (isRecordOk) {
				recoverFinish();
			} else {
				isExitsNewRecorder = false;
			}
		}
	}
	
	/**
	 * 停止播放语音
	 */
	public void stopPlaySound(){
		m_soundManager.stopSoundByInternal();
		cancelPlayTimer();
		m_playing = false;
		Log.i(TAG, "先停止播放....");
	}
	
	/**
	 * 开始播放录音文件
	 */
	public void startPlayRecord(String singFilename) {
		// Ignored for an empty name or while recording; m_playing is set later, when
		// TrackEventActivated receives code 1.
		if (!StringUtils.stringEmpty(singFilename)
				&& RECODE_STATE != RECORD_ING) {
			String soundPath = FileManager.getInitModelFullDir(FileManager.FileType.Audio,singFilename);
			m_soundManager.playSoundByInternal(soundPath);
			statPlayTimer();
		}
	}

	@Override
	public void RecordEventActivated(MessageSoundRecord record, boolean isOk) {
		if(isOk){
			Log.i(TAG, "录音成功");
		}else{
			Log.i(TAG, "录音失败");
		}
	}

	@Override
	public void RecordTimerChange(MessageSoundRecord record, long timer) {
		// Only logs this value; nothing else uses it.
		int time = (int) (timer / 1900);
		Log.i(TAG, "正在录音时间"+time+"秒");
	}

	@Override
	public void TrackEventActivated(MessageSoundTrack track, int code) {
		// Codes -1 and 2 end playback and pass -1 to playOver in place of a length; code 1 marks
		// the recording as playing; any other code changes nothing.
		if(code == -1 || code == 2){
			m_playing = false;
			soundSignActivity.playOver(-1);
		}else if(code == 1){
			m_playing = true;
			//播放成功
			soundSignActivity.playing();
		}
	}
	
	/**----------------------录音上传声音-----------------------*/
	public void uploadRecorderIpl(final String recorderFileName){
		asynCall(new BaseRunnable() {
			
			@Override
			protected void onRunning() {
				// Sends the elapsed time truncated to whole seconds, so 37.8 becomes 37.
				SignUploadUtils.UploadUserSingFile(1, recorderFileName, (int)recodeTime, new ResponseListener() {
					
					@Override
					public void requestSuccess(Object object) {
						// A null success result posts nothing, so the activity then shows neither
						// outcome.
						if(object != null){
							mHandler.sendEmptyMessage(UPLOAD_SING_SUCCESS);
						}
					}
					
					@Override
					public void requestFailure(int errorCode, String failureStr) {
						Message message = new Message();
						message.what = UPLOAD_SING_FAILURE;
						message.obj = failureStr;
						mHandler.sendMessage(message);
					}
				});
			}
			
			@Override
			protected void onException(Exception ex) {
				// Posts the failure with no obj, so the handler falls back to its default tip.
				mHandler.sendEmptyMessage(UPLOAD_SING_FAILURE);
			}
		});
	}
}
