/*
 * Sends the user's new-message push settings to the server on a worker thread and, when the parsed
 * reply signals success, caches each setting for the current user. The four booleans become one
 * flag string in a fixed order, which userNewMessageSetting receives; the same flags are then
 * saved by index through AppSharedData. Success or failure is posted to the inherited mHandlerUI,
 * which the callback set up in initUIHandler handles.
 */
package com.gartavan.aiyou.ui.controller.setting;

import android.os.Handler;
import android.os.Message;

import com.prirabex.voicegames.webapi.AccountApi;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.base.BaseRunnable;
import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.json.JsonBasicsBean;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;
import com.gartavan.aiyou.ui.activity.setting.UserNewMessageSettingActivity;

public class UserNewMessageController extends BaseController {

	private static final int SETTING_PUSH_NOTIFY_SUCCESS = 1;
	private static final int SETTING_PUSH_NOTIFY_FAILURE = 2;
	
	private UserNewMessageSettingActivity msgSettingActivity;

	public UserNewMessageController(BaseActivity baseActivity) {
		super(baseActivity);
	}

	@Override
	public BaseActivity getActivity() {
		return this.msgSettingActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity activity) {
		this.msgSettingActivity = (UserNewMessageSettingActivity) activity;
	}

	@Override
	public void initUIHandler() {
		mHandlerUI = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case SETTING_PUSH_NOTIFY_SUCCESS:
					
					break;
				case SETTING_PUSH_NOTIFY_FAILURE:
					
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	/**
	 * 推送设置 修改
	 * @param isMessage
	 * @param isNotity
	 * @param isVoice
	 * @param isShake
	 */
	public void updateNewMessageStateIpl(final boolean isMessage, final boolean isNotity, 
			final boolean isVoice, final boolean isShake){
		asynCall(new BaseRunnable() {  
			
			@Override
			protected void onRunning() {
				// Each flag becomes "1" or "0", joined in the order message, notify, voice, shake:
				// true, false, true, true gives "1011".
				String msgStr = isMessage ? "1" : "0";
				String notifyStr = isNotity ? "1" : "0";
				String voiceStr = isVoice ? "1" : "0";
				String zhendongSelectedStr = isShake ? "1" : "0";
				
				String str = msgStr + notifyStr + voiceStr + zhendongSelectedStr;
				
				String result = AccountApi.getInstance().userNewMessageSetting(str);
				
				final String finalMsgStr = msgStr;
				final String finalNotifyStr = notifyStr;
				final String finalVoiceStr = voiceStr;
				final String finalZhendongStr = zhendongSelectedStr;
				// Parses the server reply as a JsonBasicsBean; the listener then takes either the
				// success path or the failure path.
				ResponseParse.getInstance().parseJsonData(result, JsonBasicsBean.class, new ResponseListener() {
					
					@Override
					public void requestSuccess(Object object) {
						// Indices 0 to 3 follow the character order of the sent string, so the
						// cache holds the values the server accepted, keyed by the logged-in
						// user's id; Integer.parseInt turns each "1" or "0" back into 1 or 0.
						long userID = LoginUserSession.getInstance().getUserId();
						AppSharedData.savePushNotifyType(userID, 0, Integer.parseInt(finalMsgStr));
						AppSharedData.savePushNotifyType(userID, 1, Integer.parseInt(finalNotifyStr));
						AppSharedData.savePushNotifyType(userID, 2, Integer.parseInt(finalVoiceStr));
						AppSharedData.savePushNotifyType(userID, 3, Integer.parseInt(finalZhendongStr));
						//完成设置
						mHandlerUI.sendEmptyMessage(SETTING_PUSH_NOTIFY_SUCCESS);
					}
					
					@Override
					public void requestFailure(int errorCode, String failureStr) {
						// The server's failure text is carried in msg.obj.
						Message msg = new Message();
						msg.what = SETTING_PUSH_NOTIFY_FAILURE;
						msg.obj = failureStr;
						mHandlerUI.sendMessage(msg);
					}
				});
				
			}
			
			@Override
			protected void onException(Exception ex) {
				// This failure path carries no text in the message.
				mHandlerUI.sendEmptyMessage(SETTING_PUSH_NOTIFY_FAILURE);
			}
		});
	}
}
