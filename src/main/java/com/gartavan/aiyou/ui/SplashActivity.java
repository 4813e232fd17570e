/*
 * Shows a fullscreen splash screen, starts app setup and the server-list request, and, if a
 * previous login is stored, starts a background login by mobile and password or by third-party
 * openID. backGroundLoginSuccess and backGroundLoginFafilure only record the outcome in fields. A
 * 2000 ms CountDownTimer reads those fields when it finishes and picks the next screen:
 * MainActivity after a good login, AppGuideActivity after failure or with no stored login. On SDK
 * levels below 13 it shows a toast and closes.
 */
package com.gartavan.aiyou.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.prirabex.voicegames.voip.ImSession;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.json.JsonOneSelfUserInfo;
import com.gartavan.aiyou.net.GetServerIp;
import com.gartavan.aiyou.ui.activity.user.AppGuideActivity;
import com.gartavan.aiyou.ui.controller.SplashController;

public class SplashActivity extends BaseActivity{
	private SplashController splashController;//闪屏的初数化控制器 

	CountDownTimer countDownTimer = null;//延时处理定时器
	/**
	 * Countdown length in ms. The next screen is chosen only when it runs out, so a login result
	 * that arrives after that is not taken into account.
	 */
	long loginTimsOut = 2000;
	
	/**
	 * Set to true only by backGroundLoginFafilure with error code 700. When it is true, the timer
	 * takes the failure path even though a login was stored.
	 */
	boolean isPasswordIsUpdate = false; //记录帐号密码是否更新
	boolean isAlreadLogin = false;// 判断用户是否已经登陆过
	
	/**
	 * loginSuccessStartActivity forwards to MainActivity only while this is 9.
	 * backGroundLoginSuccess overwrites it with the reported state, so any other value leaves the
	 * splash showing just the fade transition.
	 */
	int login_info_state = 9; //记录自动登陆状态
	/**
	 * 0 for mobile/password, 1 for third-party. It stays -1 with no stored login, and then
	 * loginFailureStartActivity shows its toast but opens no screen.
	 */
	int loginType = -1; //记录登陆的类型
	String userMobile = null; //记录登陆的手机号码
	
	int thirdloginType = -1; //记录第三方登陆的类型
	String openID = null; //记录第三方登陆的openID
	@Override
	public void keyCodePressedHome() {
	}
	
	@Override
	public int getContentViewLayoutId() {
		return R.layout.splash_activity;
	}
	
	@Override
	public void initViewsUIController() {
		
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		splashController = new SplashController(SplashActivity.this);
			
	}
	
	@Override
	public BaseController getUIController() {
		return splashController;
	}
	
	@Override
	public void initViewsAndListeners() {
		
		MobclickAgent.updateOnlineConfig(this);
		/* 初始化应用程序及其它控件 */
		splashController.initApp();
		
		//初始化请求IP服务器
		GetServerIp.getInstance().requestServerList();
		
		JsonOneSelfUserInfo.BasicsMySelefUserInfo usersInfo = LoginUserSession.getInstance().CheckUserLogined();
		// A stored loginType of 0 means mobile login. Any other non-negative value is treated as a
		// third-party type and passed on as thirdloginType.
		if(null != usersInfo && usersInfo.loginType > -1){//判断用户账号是否已经有登陆过
			isAlreadLogin = true;
			if(usersInfo.loginType == 0){
				loginType = 0;
				userMobile = usersInfo.mobile;
				splashController.userLoginHttpIpl(usersInfo.mobile, usersInfo.password);
			}else{
				loginType = 1;
				thirdloginType = usersInfo.loginType;
				openID = usersInfo.openId;
				splashController.userThirdLoginHttpIpl(openID,thirdloginType);
			}
		}else{
			isAlreadLogin = false;
		}
	    //初始化延时操作倒数器 
		initCountDownTimer(loginTimsOut);
	}	
	public void backGroundLoginSuccess(int login_state){
		isPasswordIsUpdate = false;
		login_info_state = login_state;
	}
	/**
	 * 登录成功
	 */
	public void loginSuccessStartActivity(){
		if(login_info_state == 9){
			AppUtils.startForwardActivity(this, MainActivity.class, true, new Bundle());
		}
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
	}
	
	/**
	 * 登录失败 
	 * @param failureStr
	 */
	public void loginFailureStartActivity(String failureStr){
		if(!StringUtils.stringEmpty(failureStr)){
			showToast(failureStr);
		}else{
			showToast(R.string.user_logfailure);
		}

		if(loginType == 0){
			Bundle bundle=new Bundle();
			bundle.putBoolean("is_forward",true);
			// The guide screen gets the same reason the toast showed, falling back to the default
			// failure string when failureStr is empty.
			bundle.putString(AppGuideActivity.KICK_OFF_Reason,StringUtils.stringEmpty(failureStr) ? getString(R.string.user_logfailure) : failureStr);
			AppUtils.startForwardActivity(this, AppGuideActivity.class, true,bundle);
			overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		}else if(loginType == 1){
			AppUtils.startForwardActivity(this, AppGuideActivity.class, true);
			overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		}
	}

	
	public void backGroundLoginFafilure(String failureStr,int errorCode){
		// Code 700 marks the credentials as changed. Other errors restore cached data and leave
		// the flag false, so the timer still sends the user to MainActivity with login_info_state
		// at its default 9.
		if(errorCode == 700){
			isPasswordIsUpdate = true;
		}else{
			isPasswordIsUpdate = false;
			LoginUserSession.getInstance().cacheRecoveryRestData();
		}
	}
	
	/**
	 * 初始化倒数器对象
	 */
	public void initCountDownTimer(long tim){
		// The timer is built once. cancel then start restarts the full countdown if this is called
		// again.
		if(countDownTimer == null){
			countDownTimer = new CountDownTimer(tim, 1000) { 
		        public void onTick(long millisUntilFinished) {
		        }
		        public void onFinish() {		
		        	if(Integer.parseInt(Build.VERSION.SDK) < 13){
		        		showToast(R.string.version_law_not_support);
		        		finish();
		        		return;
		        	}
		        	if(isAlreadLogin){
						if(isPasswordIsUpdate){
							loginFailureStartActivity("账号或者密码不正确");
							// The IM session is logged out and closed only after the failure
							// screen has been started.
							ImSession.GetInstance().LoginOut();
							ImSession.GetInstance().Close();

						}else{
							loginSuccessStartActivity();
						}
					}else{						
						// Both branches open AppGuideActivity. Only the first-start branch adds
						// the fade, and only the other branch calls setFirstStartState.
						if(AppSharedData.isFirstStart()){
							AppUtils.startForwardActivity(SplashActivity.this, AppGuideActivity.class, true);
							overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
						}else{
							AppUtils.startForwardActivity(SplashActivity.this, AppGuideActivity.class, true);
							AppSharedData.setFirstStartState();
						}
					}
		        }
		    }; 
		}
		countDownTimer.cancel();
		countDownTimer.start();
	}
	
	@Override
	protected void onDestroy() {
		//卸载倒数器
		if(countDownTimer != null){
			// Cancelled so onFinish cannot start another screen after this activity is gone.
			countDownTimer.cancel();
			countDownTimer = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
}
