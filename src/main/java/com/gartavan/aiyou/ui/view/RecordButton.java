/*
 * A press-and-hold button that records a voice clip while the finger is down. ACTION_DOWN shows a
 * dialog, sets recordState to RECORD_ON, and starts both a timer thread and MessageSoundManager
 * recording. The timer thread posts ticks to recordHandler, which updates the seconds shown and,
 * once MAX_TIME is reached, stops recording and reports the file. On ACTION_UP the outcome depends
 * on whether the finger slid up and how long it was held. Each outcome reaches the FastCallBack
 * under its own code.
 */
package com.gartavan.aiyou.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.media.MessageSoundManager;

public class RecordButton extends LinearLayout {
	/**
	 * The y position of the press; later moves are compared against it to decide whether to
	 * cancel.
	 */
	private float downY;
	private static final int RECORD_OFF = 0; // 不在录音
	private static final int RECORD_ON = 1; // 正在录音
	// 录音的状态
	private int recordState = RECORD_OFF; // 录音状态
	private Thread mRecordThread;
	/**
	 * Seconds since recording began, raised by 0.1 on each 100 ms tick of recordThread.
	 */
	private float recodeTime = 0.0f; // 录音的时间
	private double voiceValue = 0.0; // 音量值
	private static int MAX_TIME = 60; // 最长录制时间，单位秒
	private static final int MIN_RECORD_TIME = 2; // 最短录制时间，单位秒，0为无时间限制
	private boolean isCanceled = false;
	private Dialog mRecordDialog;
	private ImageView dialogImg;
	private TextView dialogTextView;
	private TextView dialogTimeText;
	private LinearLayout dialogLayout;
	private Context mContext;
	private MessageSoundManager m_soundManager = new MessageSoundManager();
	private FastCallBack myCallBack;
	private static final String TAG = "RecordButton";
	/**
	 * Set once the timeout path has reported the file. This keeps recordTimeOutStop from reporting
	 * twice and stops showVoiceDialog from reopening the dialog. It is cleared when each new
	 * recording starts.
	 */
	private boolean recoderTimeout = false;
	private String recorderName = null;

	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RecordButton(Context context) {
		super(context);
		init(context);
	}

	public void setFastCallBack(FastCallBack fastCallBakc) {

		if (fastCallBakc != null) {
			this.myCallBack = fastCallBakc;
		}
	}

	private void init(Context context) {
		mContext = context;
	}

	/**
	 * Flag 1 shows the cancel look and any other value shows the normal look. The dialog and its
	 * views are built on first use and then reused.
	 */
	private void showVoiceDialog(int flag) {

		if (!recoderTimeout) {

			if (mRecordDialog == null) {
				mRecordDialog = new Dialog(mContext, R.style.communityDialogstyle);
				mRecordDialog.setContentView(R.layout.bbs_record_dialog);
				dialogImg = (ImageView) mRecordDialog.findViewById(R.id.iv_record_dialog_img);
				dialogTextView = (TextView) mRecordDialog.findViewById(R.id.tv_record_dialog_txt);
				dialogLayout = (LinearLayout) mRecordDialog.findViewById(R.id.tv_record_dialog_layout);
				dialogTimeText = (TextView) mRecordDialog.findViewById(R.id.tv_record_time);
			}
			switch (flag) {
			case 1:
				dialogImg.setImageResource(R.drawable.icon_cancel);
				dialogLayout.setBackgroundResource(R.drawable.bg_record);
				dialogTextView.setText("松开手指, 取消发送");
				break;

			default:
				dialogImg.setImageResource(R.drawable.btn_record_ani_pressed);
				dialogLayout.setBackgroundResource(R.drawable.bg_record_normal);
				dialogTextView.setText("向上滑动, 取消发送");
				break;
			}

			mRecordDialog.show();
		}
	}

	private void callRecordTimeThread() {
		Log.i(TAG, "callRecordTimeThread====");
		recoderTimeout = false;
		// Stops any recording still running before the new one starts.
		stopRecord(true);
		if (mRecordThread != null) {
			mRecordThread.interrupt(); // 中断线程
			mRecordThread = null;
		}
		mRecordThread = new Thread(recordThread);
		mRecordThread.start();

		// The current time in milliseconds prefixes the name, so each recording gets a new file.
		// This name is later sent with callback codes 4 and 5.
		recorderName = System.currentTimeMillis() + "recorder_reply_temp.g729";
		m_soundManager.startRecord(recorderName, MAX_TIME);
	}

	/**
	 * Hides the dialog and ends the timer loop, but does not stop MessageSoundManager or send any
	 * callback.
	 */
	public void dismissDialog() {
		recordState = RECORD_OFF;
		if (mRecordDialog.isShowing()) {
			mRecordDialog.dismiss();
		}
		if (mRecordThread != null) {
			mRecordThread.interrupt();
		}

	}

	private Runnable recordThread = new Runnable() {

		@Override
		public void run() {
			recodeTime = 0.0f;
			// The loop ends only when recordState leaves RECORD_ON. An interrupt just wakes the
			// sleep; the exception is caught and the state is checked again.
			while (recordState == RECORD_ON) {

				try {

					// At 0.1 s per tick, recodeTime reaches MAX_TIME of 60 after roughly 600
					// ticks. From then on each pass sends message 2 instead.
					if (recodeTime < MAX_TIME) {
						Thread.sleep(100);
						recodeTime += 0.1;
						recordHandler.sendEmptyMessage(1);
					} else {
						recordHandler.sendEmptyMessage(2);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}
	};

	private Handler recordHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				// The cast truncates to whole seconds, so a time of 2.9 shows as 2.
				dialogTimeText.setText(((int) recodeTime) + "″");
				break;
			case 2:
				recordTimeOutStop();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Runs on the handler's thread in response to message 2.
	 */
	private void recordTimeOutStop() {
		recordState = RECORD_OFF; // 改变状态
		if (mRecordDialog.isShowing()) {
			mRecordDialog.dismiss();
		}
		if (mRecordThread != null) {
			mRecordThread.interrupt();
		}

		stopRecord(false);
		// Message 2 can arrive several times before the thread sees RECORD_OFF, so this flag makes
		// code 5 fire only once.
		if (!recoderTimeout) {
			recoderTimeout = true;
			if (myCallBack != null) {
				myCallBack.callback(5, recorderName);
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:

			// A second down event while already recording is ignored.
			if (recordState != RECORD_ON) { // 避免重复触发
				showVoiceDialog(0);

				downY = event.getY();

				if (myCallBack != null) {
					myCallBack.callback(1, null);
				}

				Log.i(TAG, "开始");
				recordState = RECORD_ON;
				callRecordTimeThread();

			}

			break;
		case MotionEvent.ACTION_MOVE:
			float moveY = event.getY();
			// Sliding up more than 50 pixels marks the clip as cancelled, and returning to within
			// 20 pixels clears it. Between 20 and 50 pixels the earlier state holds. For example,
			// a press at y=300 that moves to 240 (difference 60) cancels, and moving back to 285
			// (difference 15) restores the normal state.
			if (downY - moveY > 50) {
				isCanceled = true;
				showVoiceDialog(1); // 取消发送；
			}
			if (downY - moveY < 20) {
				isCanceled = false;
				showVoiceDialog(0);
			}
			break;

		case MotionEvent.ACTION_UP:

			// Acts only while still recording. After a timeout recordState is already RECORD_OFF,
			// so the release does nothing more.
			if (recordState == RECORD_ON) {
				recordState = RECORD_OFF; // 改变状态
				if (mRecordDialog.isShowing()) {
					mRecordDialog.dismiss();
				}
				mRecordThread.interrupt(); // 中断线程
				voiceValue = 0.0;

				// 按下的时候滑动到了按钮上面，取消录音。
				if (isCanceled) {

					// A slide-up cancel takes priority and sends code 3. Otherwise a hold under
					// MIN_RECORD_TIME sends code 2 (recodeTime 1.5 counts as too short). Anything
					// else sends code 4 with the file name.
					if (myCallBack != null)
						myCallBack.callback(3, null);

					stopRecord(true);

					Log.i(TAG, "滑动取消");
				} else if (recodeTime < MIN_RECORD_TIME) {

					if (myCallBack != null) // 录音时间过短
						myCallBack.callback(2, null);

					stopRecord(true);

					Log.i(TAG, "时间太短");
				} else {
					// 正常录制结束
					stopRecord(false);
					if (myCallBack != null) { // 肯定就是需要发送了
						myCallBack.callback(4, recorderName);
					}

					Log.i(TAG, "发送");

				}

				isCanceled = false; // 取消状态复位
			}

			break;
		case MotionEvent.ACTION_CANCEL:

			// When the system takes the gesture away, this sends code 6 and stops recording, even
			// if no recording was running.
			recordState = RECORD_OFF; // 改变状态
			if (mRecordThread != null) {
				mRecordThread.interrupt();
			}
			if (mRecordDialog.isShowing()) {
				mRecordDialog.dismiss();
			}

			if (myCallBack != null) {
				myCallBack.callback(6, null);
			}
			
			stopRecord(true);
			break;
		}
		return true;
	}

	public void stopRecord(boolean needDelete) {
		m_soundManager.stopRecord();
	}
}
