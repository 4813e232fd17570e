/*
 * Drives the splash screen's background login. initApp restores the saved account, then one of the
 * two login calls hands the credentials and mHandler to LoginUserSession, whose result messages
 * are forwarded to SplashActivity. initUIHandler must run before either login call, because each
 * passes mHandler as it is at that moment.
 */
package com.gartavan.aiyou.ui.controller;

import android.os.Handler;
import android.os.Message;

import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.ui.SplashActivity;

/**
 * <p>功能描述：闪屏Activity对应控制器, 以本地保存的帐号在后台登录</p>
 */
public class SplashController extends BaseController {

	private SplashActivity splashActivity;

	private Handler mHandler;

	public SplashController(BaseActivity baseActivity) {
		super(baseActivity);
	}

	@Override
	public BaseActivity getActivity() {
		return splashActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity baseActivity) {
		// The cast throws ClassCastException for any activity that is not a SplashActivity.
		this.splashActivity = (SplashActivity) baseActivity;
	}

	@Override
	public void initUIHandler() {
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case LoginUserSession.LOGIN_SUCCESS://后台登录成功
					splashActivity.backGroundLoginSuccess(9);
					break;
				case LoginUserSession.LOGIN_FAILURE://后台登录失败, arg1为错误码
					// A null obj is passed on as null, not as the text "null".
					splashActivity.backGroundLoginFafilure(msg.obj != null ? String.valueOf(msg.obj) : null, msg.arg1);
					break;
				}
				// Returns true for every message, including what values with no case here.
				return true;
			}
		});
	}

	/**
	 * 初始化应用程序: 从本地数据库恢复上次登录的帐号信息
	 */
	public void initApp() {
		LoginUserSession.getInstance().cacheRecoveryRestData();
	}

	/**
	 * 手机号帐号后台登录
	 */
	public void userLoginHttpIpl(String userMobile, String userPassword) {
		LoginUserSession.startLogin(userMobile, userPassword, mHandler);
	}

	/**
	 * 第三方帐号后台登录
	 */
	public void userThirdLoginHttpIpl(String openID, int loginType) {
		LoginUserSession.startThirdLogin(openID, loginType, mHandler);
	}
}
