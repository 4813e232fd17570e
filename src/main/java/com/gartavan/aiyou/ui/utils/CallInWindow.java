/*
 * Shows an incoming-call banner as a full-width overlay window and handles the caller's answer,
 * hang-up or timeout. createFloatView builds the window, starts the ringtone and vibration, fills
 * in the caller and starts a 60-second timeout. readUserBasicsInfo then fetches the caller's
 * profile on a pool thread, and mHandler applies it to the views. Answering opens
 * SpeakingActivity, or MainActivity when the app is in the background. Answering, hanging up and
 * timing out all end in removeFloatView, which stops the ringing, the vibration and the timer
 * through destoryWindowUninit.
 */
package com.gartavan.aiyou.ui.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prirabex.voicegames.voip.ImSession;
import com.prirabex.voicegames.webapi.AccountApi;
import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.ImageUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.json.JsonLookUserInfoBean;
import com.gartavan.aiyou.media.CallAudioVolume;
import com.gartavan.aiyou.media.MyRingAudio;
import com.gartavan.aiyou.net.GetServerIp;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;
import com.gartavan.aiyou.service.SendBroadCastToServiceUtils;
import com.gartavan.aiyou.ui.MainActivity;
import com.gartavan.aiyou.ui.activity.call.SpeakingActivity;
import com.gartavan.aiyou.ui.view.MyTextView;

import java.io.Serializable;

public class CallInWindow {
	/**
	 * The holder class builds the single instance on the first getInstance call; mHandler is
	 * created along with it and is tied to that calling thread's Looper.
	 */
	private static class CallInShowHolder {
		private static final CallInWindow INSTANCE = new CallInWindow();
	}
	public static CallInWindow getInstance() {
		return CallInShowHolder.INSTANCE;
	}
	private LinearLayout mFloatLayout;   
    private WindowManager.LayoutParams wmParams;   
    private WindowManager mWindowManager;   
    private LinearLayout mViewLayout;
    private ImageView answerButton;
    private ImageView hangupButton;
    private ImageView friendFace;
    private MyTextView friendNickName;
    private MyTextView friendFromTips;
    /**
     * Set by createFloatView and read by the answer and hang-up paths, so it always refers to the
     * last call that was shown.
     */
    private CallParameteInfo callParameteInfo;
    /**
     * Filled by fullFriendInfo or fullBasicsUserInfo and sent as the "User_face" extra when
     * answering; before the profile arrives it still holds the previous caller's value.
     */
    private String facePath;
    private int userSex;
    /**
     * Serializable because the whole object is put into Intent extras under "call_in_info".
     */
    public static class CallParameteInfo implements Serializable{
		private static final long serialVersionUID = -7188270558443739444L;
		public int callInType = 0;//1;点对点回调 //2:随机回调
		public int callInScene = 0;
		//点对点传入的参数
		public String callInUserID;
		
		//随机匹配传入的参数
		public int talkId ;
		public int UserTip;
		public String NatIP;
		public int NatPort;
		public int KeyValue;
		
		/**
		 * A point-to-point call; talkId stays 0, which is how hangUpCallIn tells this kind of call
		 * apart.
		 */
		public CallParameteInfo(String callUserID,int scene){
			callInType = 1;
			this.callInScene = scene;
			this.callInUserID = callUserID;
		}
		/**
		 * A random-match call, which always gets scene 4 and carries the NAT address and key for
		 * the match.
		 */
		public CallParameteInfo(String callUserID,int id,int tip,String ip,int port,int key){
			callInType = 2;
			callInScene = 4;
			this.callInUserID = callUserID;
			this.talkId = id;
			this.UserTip = tip;
			this.NatIP = ip;
			this.NatPort = port;
			this.KeyValue = key;
		}
	}
	
	private boolean voiceSelected;
	private boolean vibrationSelected;
	private Vibrator vibrator;
	/**
	 * True between createFloatView and removeFloatView; it guards removeView so a second removal
	 * does not touch the WindowManager.
	 */
	private boolean currentIsShow = false;
	/**
	 * Cleared by destoryWindowUninit, so a timer that fires after the call was answered or hung up
	 * does nothing.
	 */
	private boolean currentIsWaiting = true;
	private CountDownTimer connectTimer = null;
	/**
	 * Timeout in milliseconds: 60 * 1000 = 60000, so an unanswered banner closes after one minute.
	 */
	private int waitLongTime = 60 * 1000;
	/**
	 * Cancels any running timer first so that only one timeout is pending. The one-second tick is
	 * ignored; only onFinish acts.
	 */
	public void startTimeOutTimer() {
		if (connectTimer != null) {
			connectTimer.cancel();
			connectTimer = null;
		}
		currentIsWaiting = true;
		connectTimer = new CountDownTimer(waitLongTime, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				
			}

			@Override
			public void onFinish() {
				// On timeout it stops the ring, the vibration and the sound channels, and ends the
				// NAT session before it removes the banner.
				if (currentIsWaiting) {
					currentIsWaiting = false;
					MyRingAudio.getCallMusicPlayer().stopPlaying();
					if(vibrator != null){
					vibrator.cancel(); }
					ImSession.stopSoundChannels();
					ImSession.GetInstance().NatStop();
					removeFloatView();
				}
			}
		};
		connectTimer.start();
	}
	
	public boolean callInWindowIsShow(){
		return currentIsShow;
	}
	
	/**
	 * Reuses wmParams and mWindowManager across calls, starts the alerts that the user settings
	 * allow, and finally inflates or rebinds the layout.
	 */
	private void initWindowManager(Context context){
		 if (wmParams == null) {
			 wmParams = new WindowManager.LayoutParams();   
		 }
	        wmParams.type = LayoutParams.TYPE_TOAST;   
	        wmParams.format = PixelFormat.RGBA_8888;   
	        // Not focusable, so key input stays with the window below, and the screen is kept on
	        // while the banner is shown.
	        wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE  
	        | LayoutParams.FLAG_KEEP_SCREEN_ON;
	  
	        wmParams.gravity = Gravity.LEFT | Gravity.TOP;   
	  
	        // 以屏幕左上角为原点，设置x、y初始值  
	        wmParams.x = 0;  
	        wmParams.y = 0;  
	  
	        // 设置悬浮窗口长宽数据    
	          
	        wmParams.width = LayoutParams.MATCH_PARENT;  
	        wmParams.height = LayoutParams.WRAP_CONTENT; 
	        if (mWindowManager == null) {
	        	mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
			}
	        voiceSelected = AppSharedData.voiceIsSelected();
	        vibrationSelected = AppSharedData.vibrationIsSelected();
	        if (voiceSelected) {
	        	SendBroadCastToServiceUtils.sendBroad_PlayRingtone(AudioManager.RINGER_MODE_NORMAL);
			}
	        if (vibrationSelected) {
	        	// A vibration starts only when vibrator is null; destoryWindowUninit nulls it, so
	        	// each new call vibrates again. With repeat index 0 the pattern {200, 200, 100,
	        	// 2500} loops until it is cancelled.
	        	if (vibrator == null) {
					vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
					// 震动间隔  
					long[] pattern = {200, 200, 100, 2500};   
					// 反复振动
					vibrator.vibrate(pattern,0);  
				}
			}
	        inflateFloatLayout(context);
	}
	private void inflateFloatLayout(final Context context) {
		// The layout is inflated once and cached, but the view lookups and click listeners are
		// redone on each call, so the listeners capture this call's context.
		if (mFloatLayout == null) {
			LayoutInflater inflater = LayoutInflater.from(context);   
	        //获取浮动窗口视图所在布局   
	        mFloatLayout = (LinearLayout) inflater.inflate(R.layout.test_baseview_top, null);   
		}
		
        mViewLayout = (LinearLayout) mFloatLayout.findViewById(R.id.call_in_layout);
        answerButton = (ImageView) mFloatLayout.findViewById(R.id.left_button);
        hangupButton = (ImageView) mFloatLayout.findViewById(R.id.right_button);
        friendFace = (ImageView) mFloatLayout.findViewById(R.id.call_in_user_face);
        friendNickName = (MyTextView) mFloatLayout.findViewById(R.id.call_in_user_nick);
        friendFromTips = (MyTextView) mFloatLayout.findViewById(R.id.call_in_from_tips);
        // Picks the answer path by callInType (1 is point-to-point, 2 is random); any other type
        // only closes the banner.
        answerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callParameteInfo != null) {
					if (callParameteInfo.callInType == 1) {
						answerCallInByPointToPoint(callParameteInfo,context);
					}else if (callParameteInfo.callInType == 2) {
						answerCallInByRandom(callParameteInfo,context);
					}
				}
				removeFloatView();
			}
		});
        hangupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hangUpCallIn(context);
				removeFloatView();
			}
		});
	}
	/**
	 * Passes speak_type 4 together with the caller's face, sex and call info. When the app is in
	 * the background the same data goes to MainActivity instead.
	 */
	public void answerCallInByRandom(CallParameteInfo callParameteInfo,Context context){
		if (callParameteInfo != null) {
			boolean isBackground = AppUtils.isBackground(AppContext.getInstance().getApplication());
			if (!isBackground) {
				Bundle bundle = new Bundle();
				bundle.putInt("speak_type", 4);
				bundle.putString("User_face", facePath);
				bundle.putInt("User_sex", userSex);
				bundle.putSerializable("call_in_info", callParameteInfo);
				Intent dialogIntent = new Intent(context, SpeakingActivity.class);
				dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				dialogIntent.putExtras(bundle);
				context.startActivity(dialogIntent);
			}else {
				answerCallStartMain(callParameteInfo, context, 4);
			}
		}
		
	}
	/**
	 * Sends NatReply with the NAT server list and 0 before it opens the call screen with
	 * speak_type 2.
	 */
	public void answerCallInByPointToPoint(CallParameteInfo callParameteInfo,Context context){
		if (callParameteInfo != null) {
			ImSession.GetInstance().NatReply(GetServerIp.getInstance().getNatServers(), 0);
			boolean isBackground = AppUtils.isBackground(AppContext.getInstance().getApplication());
			if (!isBackground) {
				Bundle bundle = new Bundle();
				bundle.putInt("speak_type", 2);
				bundle.putString("User_face", facePath);
				bundle.putInt("User_sex", userSex);
				bundle.putSerializable("call_in_info", callParameteInfo);
				Intent dialogIntent = new Intent(context, SpeakingActivity.class);
				dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				dialogIntent.putExtras(bundle);
				context.startActivity(dialogIntent);
			}else {
				answerCallStartMain(callParameteInfo, context, 2);
			}
		}
	}
	/**
	 * Routes through MainActivity with "is_service_open" set to true, and uses the same extra keys
	 * as the foreground path.
	 */
	public void answerCallStartMain(CallParameteInfo callParameteInfo,Context context,int speakType){
		Intent dialogIntent = new Intent(context, MainActivity.class);
		dialogIntent.putExtra("is_service_open", true);
		dialogIntent.putExtra("speak_type", speakType);
		dialogIntent.putExtra("User_face", facePath);
		dialogIntent.putExtra("User_sex", userSex);
		dialogIntent.putExtra("call_in_info", callParameteInfo);
		dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(dialogIntent);
	}
	/**
	 * Reads the stored callParameteInfo, not an argument. It also broadcasts a close action for
	 * the call screen even when no call info is set.
	 */
	public void hangUpCallIn(Context context){
		if (callParameteInfo != null) {
			// A talkId of 0 means a point-to-point call, which is declined with NatReply("", 1);
			// random calls get TalkCallReply with "UserBusy".
			if (callParameteInfo.talkId == 0) {
				ImSession.GetInstance().NatReply("", 1);
			}else {
				int talkID = callParameteInfo.talkId;
				ImSession.GetInstance().TalkCallReply(talkID,"UserBusy");
			}
		}
		//关闭通话界面
		context.sendBroadcast(new Intent("com.gartavan.aiyou.matcha.activity.close"));
		
	}
	//完善好友信息　
	public void fullFriendInfo(JsonLookUserInfoBean.BasicsLookUserInfo friendInfo){
		// Needs inflateFloatLayout to have run, because it writes to the bound views. An empty
		// face leaves the current image and facePath as they are.
		if (friendInfo != null) {
			if (!StringUtils.stringEmpty(friendInfo.nickname)) {
				friendNickName.setText(friendInfo.nickname);
			}else {
				friendNickName.setText(String.valueOf(friendInfo.id));
			}
			if (!StringUtils.stringEmpty(friendInfo.face)) {
				facePath = friendInfo.face;
				updateUserHead(friendInfo.face,friendFace);
			}
			userSex = friendInfo.sex;
		}
	}
	/**
	 * Same as fullFriendInfo, plus a tip when the caller's sex is 0 and the current user's is 1.
	 * The numeric id stands in for an empty nickname. When face is empty, facePath is cleared and
	 * the default head is shown.
	 */
	public void fullBasicsUserInfo(JsonLookUserInfoBean.BasicsLookUserInfo friendInfo) {
		if (friendInfo != null) {
			if (!StringUtils.stringEmpty(friendInfo.nickname)) {
				friendNickName.setText(friendInfo.nickname);
			}else {
				friendNickName.setText(String.valueOf(friendInfo.id));
			}
			if (!StringUtils.stringEmpty(friendInfo.face)) {
				facePath = friendInfo.face;
				updateUserHead(friendInfo.face,friendFace);
			}else {
				facePath = null;
				friendFace.setImageResource(R.drawable.public_default_head);
			}
			userSex = friendInfo.sex;
			if (userSex == 0 && LoginUserSession.getInstance().getCurrentSex() == 1) {
				friendFromTips.setText("【接听电话升星级啦】");
			}
		}
	}
	/**
	 * Shows the bitmap the first call returns, if there is one, and lets the callback post the URL
	 * to mHandler so the image is reloaded there.
	 */
	public void updateUserHead(final String faceUrl,ImageView imageFace){
		if (!StringUtils.stringEmpty(faceUrl)) {
			// The callback may run on another thread, so it does not touch the view directly and
			// only sends the URL to the handler.
			Bitmap defaultFaceBitmap = ImageUtils.getSmallHeadBitmap(faceUrl, new FastCallBack() {

				@Override
				public void callback(int eventModel, Object ob) {
					Message message = new Message();
					message.what = DOWNLOAD_USER_HEAD;
					message.obj = faceUrl;
					mHandler.sendMessage(message);
				}
			});
			if (defaultFaceBitmap != null) {
				imageFace.setImageBitmap(defaultFaceBitmap);
			}
		}
	}
	
	//弹出悬浮窗口
	public void createFloatView(Context context,CallParameteInfo callInfo){
		// Set first so that removeFloatView, called from the timer or a button, knows a window is
		// present.
		currentIsShow = true;
		// Must come before addView and the view setup below, because it creates wmParams and
		// inflates mFloatLayout and the buttons.
		initWindowManager(context);
		context.sendBroadcast(new Intent("com.gartavan.aiyou.playing.calling"));
		if (mWindowManager != null) {
			 //添加mFloatLayout    
	          mWindowManager.addView(mFloatLayout, wmParams);    
		}
		if(mFloatLayout != null){
			//计算mFloatLayout的宽高值   
			mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,   
					View.MeasureSpec.UNSPECIFIED), View.MeasureSpec   
					.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); 
		}
		if (callInfo != null) {
			callParameteInfo = callInfo;
			if(!StringUtils.stringEmpty(callInfo.callInUserID)){
				// The user ID must be numeric; a value such as "12a" makes Long.parseLong throw
				// NumberFormatException.
				long userID = Long.parseLong(callInfo.callInUserID);
				answerButton.setImageResource(R.drawable.btn_window_answer_bg);
				hangupButton.setImageResource(R.drawable.btn_window_hangup_bg);
				mViewLayout.setBackgroundColor(StringUtils.getResourceColor(R.color.strange_call_in_window_color));
				mViewLayout.getBackground().setAlpha(200);//0~255透明度值   
				String appName = StringUtils.getResourcesString(R.string.app_used_name);
				friendFromTips.setText(appName+"好友呼叫你");
				// The nickname and face shown are filled in later, by mHandler, when the lookup
				// returns.
				readUserBasicsInfo(userID);
			}
		}
		startTimeOutTimer();
	}
	//移除悬浮窗口
	public void removeFloatView(){
		// destoryWindowUninit runs before removeView so the ringing and vibration stop even if the
		// view removal fails.
		if (currentIsShow) {
			destoryWindowUninit();
			if (mFloatLayout != null) {
				mWindowManager.removeView(mFloatLayout);   
			}
		}
		// Cleared in every case, so the next createFloatView starts from a hidden state.
		currentIsShow = false;
	}
	/**
	 * Can run twice for one call (once from the timeout and once from removeFloatView); each step
	 * checks for null or only stops playback, so repeating it does no harm.
	 */
	public void destoryWindowUninit(){
		MyRingAudio.getCallMusicPlayer().stopPlaying();
		currentIsWaiting = false;
        if (connectTimer != null) {
        	connectTimer.cancel();
			connectTimer = null;
		}
        if (vibrator != null) {
			vibrator.cancel();
			vibrator = null;
		}
        // Resets the call audio volume mode once the ringing has ended.
        CallAudioVolume.Instance().setModelReduction();
	}
	//读取用户基本信息，用来显示用户头像昵称等
	public void readUserBasicsInfo(final long friendID){
		// IDs of 0 or less are skipped, so no request is made and the default views stay in place.
		if (friendID > 0) {
			// The network request runs on the shared pool; both outcomes go back to mHandler so
			// that the view updates happen on its Looper thread.
			AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
				@Override
				public void run() {
					String requestResult = AccountApi.getInstance().getCommonUserInfo(friendID);
					ResponseParse.getInstance().parseJsonData(requestResult, JsonLookUserInfoBean.class, new ResponseListener() {
						@Override
						public void requestSuccess(Object obj) {
							Message msg = new Message();
							msg.what = GET_USERINFO_SUCCESS;
							msg.obj = obj;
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
	private final static int GET_USERINFO_SUCCESS = 2;
	private final static int GET_USERINFO_FAILURE = 3;
	private final static int DOWNLOAD_USER_HEAD = 1;
	/**
	 * Runs on the Looper of the thread that first created the singleton. It redraws the downloaded
	 * head and applies a successful profile lookup; a failure message is received but nothing is
	 * done with it.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_USER_HEAD:
				if (msg.obj != null) {
					// Reloads the image by its URL now that the download has finished, and checks
					// friendFace in case the layout was never inflated.
					Bitmap defaultFaceBitmap = ImageUtils.getMaxBigZoomBitmap(String.valueOf(msg.obj), null);
					if (defaultFaceBitmap != null && friendFace != null) {
						friendFace.setImageBitmap(defaultFaceBitmap);
					}
				}
				break;
			case GET_USERINFO_SUCCESS:
				if (msg.obj != null) {
					JsonLookUserInfoBean josnBean = (JsonLookUserInfoBean) msg.obj;
					if (josnBean != null && josnBean.data != null) {
						JsonLookUserInfoBean.BasicsLookUserInfo userInfo = josnBean.data;
						if (userInfo != null) {
							fullBasicsUserInfo(userInfo);
						}
					}
				}
				break;
			case GET_USERINFO_FAILURE:
				
				break;
			default:
				break;
			}
		};
	};
	// 判断当前机型是否在不支持系统悬浮窗功能的机型列表中
	@SuppressLint("DefaultLocale")
	public static boolean checkSystemFloatingWindowNormal() {
		// Returns false when the lowercased system info contains any entry of the stored model
		// list. For example, a list "abc|xyz" and info containing "XYZ-1" give false; an empty
		// info string or an empty list gives true.
		String modelInfoStr = AppUtils.getSystemInfo().toString();
		String modelListStr;
		if (!StringUtils.stringEmpty(modelInfoStr)) {
			modelInfoStr = modelInfoStr.toLowerCase();
			modelListStr = AppSharedData.getMobileModelList();
			if (!StringUtils.stringEmpty(modelListStr)) {
				// The list is separated by "|", which has to be escaped because split takes a
				// regular expression.
				String[] modelArray = modelListStr.split("\\|");
				if (modelArray != null && modelArray.length > 0) {
					for (int i = 0; i < modelArray.length; i++) {
						String modelStr = modelArray[i];
						if (!StringUtils.stringEmpty(modelStr)
								&& modelInfoStr.indexOf(modelStr.toLowerCase()) > -1) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}
}
