/*
 * Runs the third-party login step of the guide screen. It parses user data returned by QQ, WeChat
 * or Sina Weibo into a ThirdAuthInfo, asks the account service whether that account is registered,
 * and then either starts a third-party login or tells the activity the account is new. Network
 * work goes through asynCall, and each outcome is posted as a Message to mHandler, whose callback
 * calls back into AppGuideActivity. The checked account is kept in authUserInfo so the handler can
 * reuse it once the answer arrives. mHandler is only created in initUIHandler, so that call must
 * come before any request method.
 */
package com.gartavan.aiyou.ui.controller.user;

import android.os.Handler;
import android.os.Message;

import com.prirabex.voicegames.webapi.AccountApi;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.base.BaseRunnable;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.json.JsonBasicsBean;
import com.gartavan.aiyou.model.ThirdAuthInfo;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;
import com.gartavan.aiyou.ui.activity.user.AppGuideActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>功能描述：引导页Activity对应控制器</p>
 */
public class AppGuiController extends BaseController {
	public static final String TAG = "AppStartController";

	/**
	 * Set only by setBaseActivity, which casts to AppGuideActivity, so passing any other
	 * BaseActivity throws ClassCastException.
	 */
	private AppGuideActivity appStartActivity;

	/**
	 * Built in initUIHandler. A Handler made with only a Callback is bound to the looper of the
	 * thread that constructs it, so the activity calls in the callback run on that thread.
	 */
	private Handler mHandler;

	/**
	 * These are the message codes for the registration check. The switch also handles codes 1 and
	 * 2, which this class does not post itself; mHandler is given to
	 * LoginUserSession.startThirdLogin.
	 */
	public final static int REQUEST_CHEAK_THIRD_REGISTER_SUCCESS=77;
	public final static int REQUEST_CHEAK_THIRD_REGISTER_FAILURE=88;
	
	
	/**
	 * Written by thirdAuthCheckAlreadRegiterHttpIpl before the request starts. It is read later by
	 * the handler, either to log in or to hand the new account to the activity.
	 */
	private ThirdAuthInfo authUserInfo;//当前授权用户信息


	public AppGuiController(BaseActivity baseActivity) {
		super(baseActivity);
	}

	@Override
	public BaseActivity getActivity() {
		return appStartActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity baseActivity) {
		this.appStartActivity = (AppGuideActivity) baseActivity;
	}

	@Override
	public void initUIHandler() {
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// what 1 and 2 report the login result, and the other two cases finish the
				// registration check.
				switch (msg.what) {
				case 1: {//登录成功
					appStartActivity.thirdLoginSuccess();
				}break;
				case 2: {//登录失败
					String errorDesc=null;
					if (msg.obj!=null) {
						errorDesc=String.valueOf(msg.obj);
					}
					appStartActivity.userLoginFailure(errorDesc);
				}break;

				case REQUEST_CHEAK_THIRD_REGISTER_SUCCESS:
					if (msg.obj!=null) {
						JsonBasicsBean basicsBean=(JsonBasicsBean) msg.obj;
						// data is turned into text with String.valueOf. "1" starts the login with
						// authUserInfo and "0" hands it to thirdNoRegister; any other value
						// reaches neither branch, and the activity gets no callback.
						String registerResult=String.valueOf(basicsBean.data);
						if ("1".equals(registerResult)) {//已经注册过了
							userThirdLoginHttpIpl();
						} else if ("0".equals(registerResult)) {//没有注册过
							appStartActivity.thirdNoRegister(authUserInfo);
						}
					} else {
						// A success with no parsed object is reported to the activity as a failure
						// without a message.
						appStartActivity.checkThirdRegisterFailure(null);
					}
					break;

				case REQUEST_CHEAK_THIRD_REGISTER_FAILURE:
					// After onException obj is null, so the activity gets a null reference, not
					// the text "null".
					appStartActivity.checkThirdRegisterFailure(msg.obj!=null ? String.valueOf(msg.obj) : null);
					break;
				}
				return true;
			}
		});
	}

	/***************************************    点击事件逻辑处理   *********************************************/
	/**
	 * 三方授权用户是否已经注册过了
	 */
	public void thirdAuthCheckAlreadRegiterHttpIpl(final ThirdAuthInfo thirdAuthInfo) {
		// A null argument returns at once with no message, so the activity gets no callback.
		if (thirdAuthInfo!=null) {
			// Stored before the request so the handler can use it once the answer arrives.
			authUserInfo=thirdAuthInfo;

			asynCall(new BaseRunnable() {

				@Override
				protected void onRunning() {
					// The check is keyed by third type and open ID. The raw reply goes to
					// ResponseParse, which reports through the listener below.
					String requestResult = AccountApi.getInstance().checkThirdRegister(thirdAuthInfo.getThirdType(), thirdAuthInfo.getOpenID());
					ResponseParse.getInstance().parseJsonData(requestResult, JsonBasicsBean.class, new ResponseListener() {

						@Override
						public void requestSuccess(Object object) {
							Message msg = new Message();
							msg.what = REQUEST_CHEAK_THIRD_REGISTER_SUCCESS;
							msg.obj = object;
							// The parsed JsonBasicsBean travels in msg.obj to the handler case
							// that reads its data field.
							mHandler.sendMessage(msg);
						}

						@Override
						public void requestFailure(int errorNo, String errorMsg) {
							Message msg = new Message();
							msg.what = REQUEST_CHEAK_THIRD_REGISTER_FAILURE;
							msg.obj = errorMsg;
							mHandler.sendMessage(msg);
						}
					});
				}

				@Override
				protected void onException(Exception e) {
					// An exception sends an empty message, so the failure case finds no text in
					// msg.obj.
					mHandler.sendEmptyMessage(REQUEST_CHEAK_THIRD_REGISTER_FAILURE);
				}
			});
		}
	}

	/**
	 * 以当前授权用户信息进行第三方登录
	 */
	public void userThirdLoginHttpIpl() {
		// Without a checked account nothing is started; otherwise the login outcome comes back
		// through mHandler.
		if (authUserInfo!=null) {
			LoginUserSession.startThirdLogin(authUserInfo.getOpenID(), authUserInfo.getThirdType(), mHandler);
		}
	}

	/**
	 * 解析QQ第三方登录用户信息
	 * 
	 * @param userInfoData 各个值使用 = 号作为标记
	 */
	public ThirdAuthInfo parseQQAuthUserInfo(String userInfoData) {
		// Returns null for empty input; otherwise it returns a ThirdAuthInfo with third type 2 and
		// whichever fields were found.
		ThirdAuthInfo authInfo = null;
		if (!StringUtils.stringEmpty(userInfoData)) {// qq

			authInfo = new ThirdAuthInfo();
			authInfo.setThirdType(2);//QQ

			//截取出最内层的详细数据部分
			String userInfoStr=userInfoData.substring(1, userInfoData.length() - 1);

			// The first and last characters were dropped above: for example, "{openid=AB,
			// gender=女}" leaves "openid=AB, gender=女". Input with no comma, a single field, skips
			// the loop and returns only the third type.
			if (!StringUtils.stringEmpty(userInfoStr)&&userInfoStr.contains(",")) {
				String[] result=userInfoStr.split(",");
				if (result!=null) {
					for (int i = 0; i < result.length; i++) {
						String itemStr=result[i];
						if (!StringUtils.stringEmpty(itemStr)) {
							// The value starts just after the first '=': for " openid=AB" start is
							// 8 and the value is "AB". Without '=' start is 0 and the whole item
							// is taken. Keys are found with contains, so the leading space left by
							// split does not stop a match.
							int start=itemStr.indexOf("=")+1;
							int end=itemStr.length();
							if (itemStr.contains("profile_image_url")) {//用户头像地址
								String faceUrl=itemStr.substring(start,end);
								if (!StringUtils.stringEmpty(faceUrl)) {
									authInfo.setImageUrl(faceUrl);
								}
							}

							if (itemStr.contains("gender")) {//性别
								String userSex=itemStr.substring(start,end);
								if (!StringUtils.stringEmpty(userSex)) {
									// "女" gives 1, and any other non-empty gender gives 0.
									if ("女".equals(userSex)) {//女
										authInfo.setSex(1);
									}else{//其他默认为男
										authInfo.setSex(0);
									}
								}
							}

							if (itemStr.contains("openid")) {//openID
								String openID=itemStr.substring(start,end);
								if (!StringUtils.stringEmpty(openID)) {
									authInfo.setOpenID(openID);
								}
							}

							if (itemStr.contains("screen_name")) {//用户昵称
								String nickName=itemStr.substring(start,end);
								if (!StringUtils.stringEmpty(nickName)) {
									authInfo.setNickName(nickName);
								}
							}
						}
					}
				}
			}
		}

		return authInfo;
	}
	/**
	 * 解析微信第三方登录用户信息
	 * 
	 * @param userInfoData 各个值使用 = 号作为标记
	 */
	public ThirdAuthInfo parseWeixinAuthUserInfo(String userInfoData) {
		// Follows the same steps as the QQ parser, but with third type 1 and the WeChat keys
		// headimgurl, sex, openid and nickname.
		ThirdAuthInfo authInfo = null;
		if (!StringUtils.stringEmpty(userInfoData)) {
			authInfo = new ThirdAuthInfo();
			authInfo.setThirdType(1);//微信

			//截取出最内层的详细数据部分
			String userInfoStr=userInfoData.substring(1, userInfoData.length() - 1);
			if (!StringUtils.stringEmpty(userInfoStr)&&userInfoStr.contains(",")) {
				String[] result=userInfoStr.split(",");
				if (result!=null) {
					for (int i = 0; i < result.length; i++) {
						String itemStr=result[i];
						if (!StringUtils.stringEmpty(itemStr)) {
							int start=itemStr.indexOf("=")+1;
							int end=itemStr.length();
							if (itemStr.contains("headimgurl")) {//用户头像地址
								String faceUrl=itemStr.substring(start,end);
								if (!StringUtils.stringEmpty(faceUrl)) {
									authInfo.setImageUrl(faceUrl);
								}
							}
							// "1" gives 0 and any other non-empty value gives 1, the same 0/1
							// meaning the QQ parser uses.
							if (itemStr.contains("sex")) {//性别
								String userSex=itemStr.substring(start,end);
								if (!StringUtils.stringEmpty(userSex)) {
									if ("1".equals(userSex)) {//男
										authInfo.setSex(0);
									}else{
										authInfo.setSex(1);
									}
								}
							}
							if (itemStr.contains("openid")) {//openID
								String openID=itemStr.substring(start,end);
								if (!StringUtils.stringEmpty(openID)) {
									authInfo.setOpenID(openID);
								}
							}
							if (itemStr.contains("nickname")) {//用户昵称
								String nickName=itemStr.substring(start,end);
								if (!StringUtils.stringEmpty(nickName)) {
									authInfo.setNickName(nickName);
								}
							}
						}
					}
				}
			}
		}
		return authInfo;
	}
	/**
	 * 解析新浪微博第三方登录用户信息
	 * 
	 * @param userInfoData 以 result= 开头的JSON数据
	 */
	public ThirdAuthInfo parseSinaAuthUserInfo(String userInfoData) {
		// Returns null only for empty input. After a JSON error it still returns the object with
		// third type 3.
		ThirdAuthInfo authInfo = null;
		if (!StringUtils.stringEmpty(userInfoData)) {
			userInfoData=userInfoData.trim();
			authInfo = new ThirdAuthInfo();
			authInfo.setThirdType(3);//新浪微博

			String startStr="result=";
			// The begin index is startStr.length() + 1, which is 8, and the last character is
			// dropped; the rest is parsed as JSON.
			String jsonStr=userInfoData.substring(startStr.length()+1,userInfoData.length()-1);

			if (!StringUtils.stringEmpty(jsonStr)) {
				try {
					JSONObject obj=new JSONObject(jsonStr);
					// getString throws JSONException when a key is missing, so a missing
					// screen_name also skips idstr and gender.
					String screen_name = obj.getString("screen_name");
					if (!StringUtils.stringEmpty(screen_name)) {
						authInfo.setNickName(screen_name);
					}

					String idstr = obj.getString("idstr");
					if (!StringUtils.stringEmpty(idstr)) {
						authInfo.setOpenID(idstr);
					}

					String sex=obj.getString("gender");
					if (!StringUtils.stringEmpty(sex)) {
						// Only "f" and "m" set a value; any other gender leaves sex unset.
						if ("f".equals(sex)) {//f:女性、m:男性
							authInfo.setSex(1);
						} else if ("m".equals(sex)) {
							authInfo.setSex(0);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
		return authInfo;
	}

	/**
	 * 新浪的用户信息结构
	 */
	public class SinaAuthInfo{
		/**
		 * These public fields are named after Sina JSON keys. parseSinaAuthUserInfo reads the
		 * JSONObject directly and does not fill this class.
		 */
		public String gender;
		public String profile_image_url;
		public String idstr;
		public String screen_name;
	}

}
