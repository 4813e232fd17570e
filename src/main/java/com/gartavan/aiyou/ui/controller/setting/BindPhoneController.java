/*
 * Requests a verification code for a mobile number, then submits that number with the code to bind
 * it, and reports each outcome to BindMobileActivity. getValidationCodeIpl and getCheckCodeIpl
 * each call AccountApi inside asynCall and parse the reply as JsonBasicsBean. Each turns success
 * or failure into one of four message codes on mHandler, and the handler callback maps those codes
 * to the activity's show methods. initUIHandler has to be called first, because every path posts
 * to mHandler.
 */
package com.gartavan.aiyou.ui.controller.setting;

import android.os.Handler;
import android.os.Message;

import com.prirabex.voicegames.webapi.AccountApi;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.base.BaseRunnable;
import com.gartavan.aiyou.json.JsonBasicsBean;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;
import com.gartavan.aiyou.ui.activity.setting.BindMobileActivity;

/**
 * 绑定手机信息页面的逻辑（获取验证码和验证验证码）
 */
public class BindPhoneController extends BaseController  {

	public static final  String  TAG = "AppStartController";
	
	/**
	 * Holds the activity passed to setBaseActivity after a cast to BindMobileActivity; getActivity
	 * returns it.
	 */
	private  BindMobileActivity  appStartActivity;
	
	public BindPhoneController(BaseActivity baseActivity) {
		super(baseActivity);
	}

	@Override
	public BaseActivity getActivity() {
		return appStartActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity baseActivity) {
		this.appStartActivity=(BindMobileActivity) baseActivity;
	}
	
	/**
	 * The four codes are distinct so one handler can serve both requests, and each pair is sent
	 * only by its own method.
	 */
	public static final  int  REQUEST_CODE_SUCCESS=11;   //获取验证码成功
	public static final  int  REQUEST_CODE_FAILURE=22;   //获取验证码失败
	public static final  int  REQUEST_CHECKCODE_SUCCESS=33;  //验证手机成功
	public static final  int  REQUEST_CHECKCODE_FAILURE=44;  //验证手机失败
	
	private  Handler  mHandler;

	/**初始化UIHandler**/
	@Override
	public void initUIHandler() {
		mHandler=new Handler(new Handler.Callback() {
			
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case REQUEST_CODE_SUCCESS:
					appStartActivity.showRequestCodeSuccess();
					break;
				case REQUEST_CODE_FAILURE:
					// The exception path sends no obj, so the toast method gets null rather than
					// the text "null" that String.valueOf would produce.
					if (msg.obj!=null) {
							appStartActivity.showRequestCodeFailureToast(String.valueOf(msg.obj));
					}else{
						appStartActivity.showRequestCodeFailureToast(null);
					}
					break;
				case REQUEST_CHECKCODE_SUCCESS:
					appStartActivity.showRequestCheckCodeSuccess();
					break;
				case REQUEST_CHECKCODE_FAILURE:
					// After onException obj is null, and the activity shows its default text.
					appStartActivity.showRequestCheckCodeFailureToast(msg.obj!=null ? String.valueOf(msg.obj) : null);
					break;
				default:
					break;
				}
				return true;
			}
		});
	}
	
    /**实现获取验证码逻辑**/
     public void  getValidationCodeIpl(final String  mobile){
    	 asynCall(new BaseRunnable() {
			@Override
			protected void onRunning() {
            String result = AccountApi.getInstance().bindMobileGetCode(mobile);
 			ResponseParse.getInstance().parseJsonData(result, JsonBasicsBean.class,new ResponseListener() {
				
				@Override
				public void requestSuccess(Object responseObj) {
					mHandler.sendEmptyMessage(REQUEST_CODE_SUCCESS);
				}
				
				@Override
				public void requestFailure(int errorCode, String errorMessage) {
					Message msg=new Message();
					msg.what=REQUEST_CODE_FAILURE;
					// arg1 carries the server error code, but the handler callback reads only obj.
					msg.arg1=errorCode;
					msg.obj=errorMessage;
					mHandler.sendMessage(msg);
				}
			});
			}
			
			@Override
			protected void onException(Exception e) {
				mHandler.sendEmptyMessage(REQUEST_CODE_FAILURE);
			}
		});
     }	
     
     
    /**实现验证手机逻辑**/
     public void  getCheckCodeIpl(final String  mobile,final String code){
    	 asynCall(new BaseRunnable() {
 			@Override
 			protected void onRunning() {
             // The mobile and code are sent as given; nothing here checks for empty values.
             String result = AccountApi.getInstance().bindMobile(mobile, code);
  			ResponseParse.getInstance().parseJsonData(result, JsonBasicsBean.class,new ResponseListener() {
 				
 				// Any parsed object counts as success; the response body is not passed on to the
 				// activity.
 				public void requestSuccess(Object responseObj) {
 					mHandler.sendEmptyMessage(REQUEST_CHECKCODE_SUCCESS);
 				}
 				public void requestFailure(int errorCode, String errorMessage) {
 					Message msg=new Message();
 					msg.what=REQUEST_CHECKCODE_FAILURE;
 					msg.obj=errorMessage;
 					mHandler.sendMessage(msg);
 				}
 			});
 			}
 			
 			@Override
 			protected void onException(Exception e) {
 				mHandler.sendEmptyMessage(REQUEST_CHECKCODE_FAILURE);
 			}
 		});
      }	
}
