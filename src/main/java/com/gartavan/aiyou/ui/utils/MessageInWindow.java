/*
 * Shows one incoming-message banner at a time as a view added directly to the WindowManager, with
 * the sender's avatar and a short text. createFloatView sets the layout params, inflates or reuses
 * the view, adds it only when no banner is showing, and then restarts a three-second timer. The
 * banner goes away through removeFloatView, which is reached from the timer, the close button or a
 * single tap. A tap first calls lookMsgInfo, which opens either the drift-bottle dialog activity
 * or the chat screen for the stored message. All state lives in the one instance created by the
 * holder class.
 */
package com.gartavan.aiyou.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.common.DateFormatUtils;
import com.gartavan.aiyou.common.GlideUtils;
import com.gartavan.aiyou.db.DB_DriftMessage;
import com.gartavan.aiyou.db.DB_RandomDrift;
import com.gartavan.aiyou.json.JsonDriftMessageBean;
import com.gartavan.aiyou.json.JsonLookUserInfoBean;
import com.gartavan.aiyou.ui.activity.chat.ChatUserBasicsInfoUtils;
import com.gartavan.aiyou.ui.activity.chat.ChattingActivity;
import com.gartavan.aiyou.ui.activity.chat.MessageBody;
import com.gartavan.aiyou.ui.activity.home.PlaySignDialogActivity;

/**
 * Manage the top of im message.
 */
public class MessageInWindow {
	
	/**
	 * Inflated once and then reused for every banner; its child views and listeners are bound
	 * again on each initWindowManager call.
	 */
	private LinearLayout mFloatView;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams wmParams;

	private TextView msgContent;
	private ImageView userHeadIcon;
	private ImageView closeButton;
	private GestureDetector mGestureDetector;
	
	/**
	 * Replaced only when a new banner is actually added, so a call made while a banner is showing
	 * keeps the old message and re-applies its content.
	 */
	private MessageBody currentMsgBody;
	/**
	 * Keeps the same view from being added to the WindowManager twice; createFloatView sets it and
	 * removeFloatView clears it.
	 */
	private boolean currentIsShow = false;
	
	private CountDownTimer connectTimer = null;
	/**
	 * Banner lifetime in milliseconds; the timer counts it down, so the banner is removed 3000 ms
	 * after the latest show call.
	 */
	private int waitLongTime = 3 * 1000;	
	private int verticalMinistance = 100;	
	private int minVelocity         = 10;
	
	/**
	 * The JVM initializes this holder class once, the first time getInstance reads it, so only one
	 * instance is ever built.
	 */
	private static class CallInShowHolder {
		private static final MessageInWindow INSTANCE = new MessageInWindow();
	}

	public static MessageInWindow getInstance() {
		return CallInShowHolder.INSTANCE;
	}
	
	private Context context;
	/**
	 * If a banner is already up, msgBody is dropped, the old content is set again and the timeout
	 * restarts from a full three seconds. Avatar and text are set only for a positive userID with
	 * baseUserInfo; otherwise the reused view keeps what it showed last.
	 */
	public void createFloatView(Context context, MessageBody msgBody) {
		initWindowManager(context);
		if ((mWindowManager != null) && (!currentIsShow)) {
			currentMsgBody = msgBody;
			currentIsShow = true;
			mWindowManager.addView(mFloatView, wmParams);
		}
		
		// get Real with and hight;
		if (mFloatView != null) {
			// UNSPECIFIED specs in both directions let the view measure its unconstrained content
			// size.
			mFloatView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		}
		
		// set call user base info;
		if ((currentMsgBody != null) && (currentMsgBody.userID > 0)
				&& (currentMsgBody.baseUserInfo != null)) {
			JsonLookUserInfoBean.BasicsLookUserInfo basicsLookUserInfo = currentMsgBody.baseUserInfo;
			GlideUtils.loadCircleImage(basicsLookUserInfo.thumb, userHeadIcon);
			msgContent.setText(getTipsMessageContent(currentMsgBody));
		}
		
		startTimeOutTimer();
	}

	/**
	 * Resets every layout param on each call: position 0,0 with top-left gravity, MATCH_PARENT
	 * width (-1) and WRAP_CONTENT height (-2). The WindowManager is fetched once from the first
	 * context passed in, but the context field is overwritten on each call and is later used to
	 * start activities.
	 */
	private void initWindowManager(Context applicationContext) {
		this.context = applicationContext;
		
		if (wmParams == null) {
			wmParams = new WindowManager.LayoutParams();
		}
		wmParams.type = 2005;
		wmParams.format = 1;
		wmParams.flags = 128 | 8;
		wmParams.gravity = Gravity.TOP|Gravity.LEFT;
		wmParams.x = 0;
		wmParams.y = 0;
        wmParams.width = -1;
        wmParams.height = -2;
        wmParams.windowAnimations = R.style.Animation_Up_Down;
		
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE);
		}
		
		inflateFloatLayout(applicationContext);
	}

	private void inflateFloatLayout(Context applicationContext) {
		if (mFloatView == null) {
			mFloatView = (LinearLayout) LayoutInflater.from(applicationContext).inflate(R.layout.window_msg_top_view, null);
		}
		// A new detector and new listeners replace the old ones on the reused view, and the child
		// view fields are looked up again.
		mGestureDetector = new GestureDetector(applicationContext,new LearnGestureListener());
    	mFloatView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true claims the whole gesture for the detector; the listener's own
				// return values are ignored here.
				mGestureDetector.onTouchEvent(event);
				return true;
			}
		});
    	msgContent = (TextView)mFloatView.findViewById(R.id.msg_body_text);
    	userHeadIcon= (ImageView)mFloatView.findViewById(R.id.msg_icon_img);
    	closeButton = (ImageView)mFloatView.findViewById(R.id.close_button);
    	closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeFloatView();
			}
		});
	}
	
	/**
	 * Only a single tap acts: it opens the message's target and then removes the banner.
	 */
	public class LearnGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
			return false;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			lookMsgInfo();
			removeFloatView();
			return true;
		}
	}
	
	public void lookMsgInfo() {
		// Non-drift messages go to forwartChattingActivity, which reads baseUserInfo.id; a tap on
		// one without baseUserInfo does nothing.
		if (currentMsgBody != null) {
			// voice message from a random drift bottle
			if ((currentMsgBody.commType == 1) 
					&& (currentMsgBody.drift_type == 1)) {
				showRandowDriftDialog(context, currentMsgBody);
			} else if (currentMsgBody.baseUserInfo != null) {
				forwartChattingActivity(context, currentMsgBody.baseUserInfo);
			}
		}
	}
	
	/**
	 * Cancels any running timer first, so repeated shows extend the banner's life instead of
	 * stacking timers that would each remove it.
	 */
	public void startTimeOutTimer() {
		
		if (connectTimer != null) {
			connectTimer.cancel();
			connectTimer = null;
		}
		
		connectTimer = new CountDownTimer(waitLongTime, 1000) {
    		@Override
    		public void onTick(long millisUntilFinished) {
    			
    		}

    		@Override
    		public void onFinish() {
    			removeFloatView();
    		}
    	};
    	connectTimer.start();
	}
	
	public boolean callInWindowIsShow() {
		return currentIsShow;
	}
	
	public void removeFloatView() {
		
		// Stopping the timer first keeps its onFinish from running another removal after a manual
		// close.
		destoryWindowUninit();
		
		if (mFloatView != null) {
			mWindowManager.removeView(mFloatView);
		}
		
		currentIsShow = false;
	}
	
	public void destoryWindowUninit() {
		if(connectTimer != null){
			connectTimer.cancel();
			connectTimer = null;
		}
	}
	
	/**
	 * Saves the message through DB_DriftMessage and deletes its msg_id through DB_RandomDrift
	 * before the dialog opens. The activity gets the whole MessageBody, the sender id and dialog
	 * type 4; NEW_TASK lets a non-activity context start it.
	 */
	public static void showRandowDriftDialog(Context activity, MessageBody messageBody) {
		JsonDriftMessageBean.MessageInfo info = converMessageToUserInfo(messageBody);
		DB_DriftMessage.saveDriftMessage(info);
		DB_RandomDrift.deleteMsgList(messageBody.msg_id);
		
		Bundle bundle = new Bundle();
		bundle.putSerializable("msg_body", messageBody);
		bundle.putLong("user_id_key", messageBody.userID);
		bundle.putInt("show_dialog_type", 4);
		
		Intent intent = new Intent(activity, PlaySignDialogActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
	
	/**
	 * Sends the chatting-finish broadcast first, then starts ChattingActivity with the user's id
	 * and profile.
	 */
	private static void forwartChattingActivity(Context activity, JsonLookUserInfoBean.BasicsLookUserInfo basicsLookUserInfo){
		activity.sendBroadcast(new Intent("com.gartavan.aiyou.chatting_finish_action"));
		
		Bundle bundle = new Bundle();
		bundle.putLong("user_id", basicsLookUserInfo.id);
		bundle.putBoolean("isFromLookPersonlaHomePage", false);
		bundle.putSerializable("userinfo", basicsLookUserInfo);
		Intent intent = new Intent(activity, ChattingActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bundle);
	    activity.startActivity(intent);
	}
	
	/**
	 * Copies the sender id, voice body, size as length, formatted tick as addtime, and the local
	 * time. Nickname and thumb come from the ChatUserBasicsInfoUtils lookup and stay unset when it
	 * returns null.
	 */
	private static JsonDriftMessageBean.MessageInfo converMessageToUserInfo(MessageBody messageBody) {
		JsonDriftMessageBean.MessageInfo messageInfo = new JsonDriftMessageBean.MessageInfo();
		messageInfo.id = messageBody.userID;
		JsonLookUserInfoBean.BasicsLookUserInfo basicsLookUserInfo = ChatUserBasicsInfoUtils.getInstance().checkBasicsLookUserInfo(messageBody.userID);
		if (basicsLookUserInfo != null) {
			messageInfo.nickname = basicsLookUserInfo.nickname;
			messageInfo.thumb = basicsLookUserInfo.thumb;
		}
		messageInfo.voice = messageBody.msg_body;
		messageInfo.length = messageBody.size;
		messageInfo.addtime = DateFormatUtils.getFormatTimeFormat(messageBody.msg_tick);
		messageInfo.localTime = messageBody.msg_time;
		return messageInfo;
	}

	/**
	 * A voice message with drift_type 1 gets the bottle label before the switch runs. Otherwise
	 * commType 1 gets a voice tag, 5 and 7 share the image tag, 6 gets the gift tag, and any other
	 * type shows msg_body as is. For example, commType 7 with drift_type 1 misses the first test
	 * and falls into case 7.
	 */
	private static String getTipsMessageContent(MessageBody messageBody) {
		String body = "";
		if ((messageBody.commType == 1) 
				&& (messageBody.drift_type == 1)) {
			body = "收到一个漂流瓶";
		} else switch (messageBody.commType) {
		case 1:
			body = "[语音]";
			break;

		case 5:
		case 7:
			body = "[图片]";
			break;
			
		case 6:
			body = "[礼物]";
			break;

		default:
			body = messageBody.msg_body;
		}
		return body;
	}
}
