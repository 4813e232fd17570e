/*
 * Checks for a newer app version and reports the result to AboutActivity. checkAppUpgradeIpl runs
 * the request through asynCall, parses the reply into JsonNewVersionInfo and posts a message to
 * mHandler. The handler callback then calls upgradeVersinInfo or checkUpgradeFailure on the
 * activity. initUIHandler must run before checkAppUpgradeIpl, because every request callback posts
 * to mHandler.
 */
package com.gartavan.aiyou.ui.controller.setting;

import android.os.Handler;
import android.os.Message;

import com.prirabex.voicegames.webapi.DictionariesApi;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.base.BaseRunnable;
import com.gartavan.aiyou.json.JsonNewVersionInfo;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;
import com.gartavan.aiyou.ui.activity.setting.AboutActivity;

/**
 * 关于我们页面的处理
 */
public class AboutController extends BaseController{

	/**
	 * Set by setBaseActivity through a cast, so passing any other activity type throws
	 * ClassCastException.
	 */
	private AboutActivity aboutActivity;

	public AboutController(BaseActivity baseActivity) {
		super(baseActivity);
	}

	@Override
	public BaseActivity getActivity() {
		return aboutActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity baseActivity) {
		this.aboutActivity= (AboutActivity) baseActivity;
	}

	
	private  static  final  int CHECK_UPGRADE_SUCCESS = 1;
	private  static  final  int CHECK_UPGRADE_FAILURE = 2;
	/**
	 * A Handler built with only a Callback attaches to the Looper of the thread that creates it,
	 * so the activity callbacks run on that thread.
	 */
	private  Handler  mHandler;
	
	@Override
	public void initUIHandler() {
		mHandler=new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case CHECK_UPGRADE_SUCCESS:
					if (msg.obj!=null) {
						JsonNewVersionInfo jsonNewVersionInfo= (JsonNewVersionInfo) msg.obj;
						if (jsonNewVersionInfo!=null&&jsonNewVersionInfo.data!=null) {
							aboutActivity.upgradeVersinInfo(jsonNewVersionInfo.data);
						}
					}
					break;
				case CHECK_UPGRADE_FAILURE:
					String failureStr=null;
					if (msg.obj!=null) {
						failureStr=String.valueOf(msg.obj);
					}
					aboutActivity.checkUpgradeFailure(failureStr);
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	
	
	public void  checkAppUpgradeIpl(){
		asynCall(new BaseRunnable() {
			protected void onRunning() {
				String responJsonDataString= DictionariesApi.getInstance().getAppUpgrade(0);
				ResponseParse.getInstance().parseJsonData(responJsonDataString, JsonNewVersionInfo.class, new ResponseListener() {
					public void requestSuccess(Object responseObj) {
						// If parsing succeeds but yields a null object, no message is sent, so the
						// activity receives neither callback.
						if (responseObj!=null) {
							Message message=new Message();
							message.what=CHECK_UPGRADE_SUCCESS;
							message.obj=responseObj;
							mHandler.sendMessage(message);
							
						}
					}

					public void requestFailure(int errorCode, String errorMessage) {
						Message message=new Message();
						message.what=CHECK_UPGRADE_FAILURE;
						message.obj=errorMessage;
						mHandler.sendMessage(message);
					}
				});
			}
			@Override
			protected void onException(Exception e) {
				// No error text is attached here, so checkUpgradeFailure receives null.
				mHandler.sendEmptyMessage(CHECK_UPGRADE_FAILURE);
			}
		});
	}
}
