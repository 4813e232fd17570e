/*
 * Sends the user's VIP display settings to the server on a worker thread and, when the parsed
 * reply signals success, caches each setting for the current user. Three booleans become one flag
 * string passed to userVipSetting, and the same flags are saved by index through AppSharedData
 * before success is posted to the inherited mHandlerUI.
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
import com.gartavan.aiyou.ui.activity.setting.VipSettingActivity;

public class VipSettingController extends BaseController {

	private static final int SETTING_VIP_SUCCESS = 1;
	private static final int SETTING_VIP_FAILURE = 2;
	
	private VipSettingActivity msgSettingActivity;

	public VipSettingController(BaseActivity baseActivity) {
		super(baseActivity);
	}

	@Override
	public BaseActivity getActivity() {
		return this.msgSettingActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity activity) {
		this.msgSettingActivity = (VipSettingActivity) activity;
	}

	@Override
	public void initUIHandler() {
		mHandlerUI = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case SETTING_VIP_SUCCESS:
					
					break;
				case SETTING_VIP_FAILURE:
					
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	/**
	 *
	 * VIP设置
	 * @param showLocal
	 * @param showNiming
	 * @param showRank
	 */
	public void updateUserVipStateIpl(final boolean showLocal, final boolean showNiming, 
			final boolean showRank){
		asynCall(new BaseRunnable() {  
			
			@Override
			protected void onRunning() {
				// Each flag becomes "1" or "0", joined in the order local, niming, rank: true,
				// false, true gives "101".
				String localStr = showLocal ? "1" : "0";
				String nimingStr = showNiming ? "1" : "0";
				String paihangSelectedStr = showRank ? "1" : "0";
				
				String str = localStr + nimingStr + paihangSelectedStr;
				
				String result = AccountApi.getInstance().userVipSetting(str);
				
				final String finalLocalStr = localStr;
				final String finalNimingStr = nimingStr;
				final String paihangStr = paihangSelectedStr;
				// Parses the server reply as a JsonBasicsBean; the listener then takes either the
				// success path or the failure path.
				ResponseParse.getInstance().parseJsonData(result, JsonBasicsBean.class, new ResponseListener() {
					
					@Override
					public void requestSuccess(Object object) {
						// Indices 0, 1 and 2 follow the character order of the sent string, keyed
						// by the logged-in user's id; Integer.parseInt turns each "1" or "0" back
						// into 1 or 0.
						long userID = LoginUserSession.getInstance().getUserId();
						AppSharedData.saveVipSettingType(userID, 0, Integer.parseInt(finalLocalStr));
						AppSharedData.saveVipSettingType(userID, 1, Integer.parseInt(finalNimingStr));
						AppSharedData.saveVipSettingType(userID, 2, Integer.parseInt(paihangStr));
						//完成设置
						mHandlerUI.sendEmptyMessage(SETTING_VIP_SUCCESS);
					}
					
					@Override
					public void requestFailure(int errorCode, String failureStr) {
						// The server's failure text is carried in msg.obj.
						Message msg = new Message();
						msg.what = SETTING_VIP_FAILURE;
						msg.obj = failureStr;
						mHandlerUI.sendMessage(msg);
					}
				});
				
			}
			
			@Override
			protected void onException(Exception ex) {
				// This failure path carries no text in the message.
				mHandlerUI.sendEmptyMessage(SETTING_VIP_FAILURE);
			}
		});
	}
}
