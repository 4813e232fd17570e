/*
 * Keeps the logged-in user's account and profile in static fields, filled from the local user
 * record in DB_MyUsers or from a login response, and shared by every caller through one holder
 * instance. getInstance and cacheRecoveryRestData reload the record when the cache is empty. Each
 * setter writes the local database first and then the matching field. startLogin and
 * startThirdLogin run the network call on the app thread pool and parse the reply. On success,
 * loginSuccessFillData fills the fields, stores the record, may download the sign recording, posts
 * LOGIN_SUCCESS to the caller's Handler and registers the push alias and tags.
 */
package com.gartavan.aiyou.init;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.prirabex.voicegames.webapi.AccountApi;
import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.DateFormatUtils;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.db.DB_MyUsers;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.json.BasicsUserInfo;
import com.gartavan.aiyou.json.JsonHistoryListUserBean;
import com.gartavan.aiyou.json.JsonLookUserInfoBean;
import com.gartavan.aiyou.json.JsonOneSelfUserInfo;
import com.gartavan.aiyou.json.JsonUpdateUserInfo;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;
import com.gartavan.aiyou.net.utils.SignDownloadUtils;
import com.gartavan.aiyou.service.SendBroadCastToServiceUtils;

import java.util.HashSet;
import java.util.Set;

/***
 * 登入用户信息持有单例类
 */
public class LoginUserSession {

	/**
	 * Log tag for the login success messages and push registration results.
	 */
	private static final String TAG = "LoginUserSession";
	/**
	 * Sent as Message.what to the login caller's Handler; arg2 carries 1 for phone login and 2 for
	 * third-party login.
	 */
	public static final int LOGIN_SUCCESS = 1;
	/**
	 * Sent as Message.what on failure; arg1 holds the server code when there is one, and obj holds
	 * the message text.
	 */
	public static final int LOGIN_FAILURE = 2;
	
	// -1 无登录记录   0普通方式登录   1第三方方式登录
	private static int LoginType = -1;
	
	/**
	 * Copied from the record's state; loginSuccessFillData forces it to 1, the value
	 * CheckUserLogined requires on the cached record.
	 */
	private static int  LoginState = 0; 
	// 登入用户信息
	private static JsonOneSelfUserInfo.BasicsMySelefUserInfo usersInfo = null; 

	// 共有信息
	private static long UserID = 0; // 用户ID
	
	// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> 手机方式登录信息  >>>>>>>>>>
	private static String UserName; // 用户名(手机方式登录账号)
	private static String UersPassword; // 用户登录密码
	// <<<<<<<<<<<<<<<<<<<<<<<<<<<<<< 手机方式登录信息  <<<<<<<<<<

	// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> 第三方方式登录信息  >>>>>>>
	private static String OpenID; // 第三方OpenID
	// <<<<<<<<<<<<<<<<<<<<<<<<<<<< 第三方方式登录信息  <<<<<<<<<<
	// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> 个人信息  >>>>>>>>>>>>>>>>>>>
	private static String userNickname;
	private static int userSex = 0; // 用户性别 [1 女]  [其他 男]
	private static String userBirthday;
	private static String userConstellation; // 星座
	private static int userAge; // 用户年龄
	private static String signText; // 签名文本
	private static String signPath; // 签名录音路径
	private static int signvoicelength;//签名录音时长
	private static int signvoicelike;//签名录音喜欢数
	private static String hometownText;
	private static String jobText;
	private static String hobbiesText;
	private static String acceptText;
	private static String facePath;// 头像路径
	private static String faceThumb;
	private static int UserAuth = 0;
	
	private static long userGoldCoin; // 用户金币
	private static int userVip; // 用户Vip
	private static long userCredit; // 用户积分
	private static int userStar; // 用户星
	private static int userCallPrice; // 语音通话价格
	// <<<<<<<<<<<<<<<<<<<<<<<<<< 用户个人信息  <<<<<<<<<<<<

	/**
	 * 使用静态内部类来维护单例
	 */
	private static class LoginUsertInfoHolder {
		/**
		 * The instance carries no data of its own, since all fields are static, so it only serves
		 * as the receiver for the instance methods.
		 */
		private static final LoginUserSession INSTANCE = new LoginUserSession();
	}

	/**
	 * 获取登录用户持有对象
	 */
	public static LoginUserSession getInstance() {
		// Reloads from the database when nothing is cached, when UserID is 0 (for example right
		// after ResetLoginInfo), or when the cached record has no login type.
		if (usersInfo == null || UserID == 0
				|| (usersInfo != null && usersInfo.loginType == -1)) {
			usersInfo = DB_MyUsers.queryUserInfo();
			if (usersInfo != null) {
				// Only a found record is copied into the fields; if the table is empty the fields
				// keep their current values.
				SetLoginInfo(usersInfo);
			}
		}
		return LoginUsertInfoHolder.INSTANCE;
	}


	/***
	 * 判断用户是否登录
	 * 
	 * @return 存在表示用户已登录，否则用户没有登录.
	 */
	public JsonOneSelfUserInfo.BasicsMySelefUserInfo CheckUserLogined() {
		// 登入用户信息
		JsonOneSelfUserInfo.BasicsMySelefUserInfo _tempUsersInfo = null; 
		
		// Returns the cached record only if it looks like a complete, active login; otherwise it
		// returns null, which callers treat as logged out.
		if (usersInfo != null) {
			
			// A phone login needs a mobile, a password and a nonzero id; any other login type only
			// needs a non-empty openId.
			if (usersInfo.loginType == 0) { // 手机方式登录记录
				if (StringUtils.stringEmpty(usersInfo.mobile)
						|| StringUtils.stringEmpty(usersInfo.password)
						|| usersInfo.id == 0) {
					return null;
				}
				
				// A complete record still counts only when state is 1, which loginSuccessFillData
				// sets before storing.
				if (usersInfo.state == 1) {
					_tempUsersInfo = usersInfo;
				}
				
			} else { // 第三方方式登录记录
				if (usersInfo.state == 1 && !StringUtils.stringEmpty(usersInfo.openId)) {
					_tempUsersInfo = usersInfo;
				}
			}
		}
		
		return _tempUsersInfo;
	}
	
	/**
	 * 登录方式的日志描述
	 * 
	 * @param showString 登录方式
	 * @return
	 */
	private static String log_show_loginState(int showString){
		// Maps the numeric login type to a label for log output only; any value outside 0 to 3
		// gives null, which the log prints as "null".
		if (0 == showString){
			return "手机方式登录";
		}else if (1 == showString){
			return "微信";
		}else if (2 == showString){
			return "QQ";
		}else if (3 == showString){
			return "新浪微博";
		}
		return null;
	}
	
	
	/**
	 * 启动APP缓存数据恢复相关数据
	 */
	public void cacheRecoveryRestData(){
		// Unlike getInstance, this always re-reads the database, whatever is cached.
		usersInfo = DB_MyUsers.queryUserInfo();
		if (usersInfo != null) {
			SetLoginInfo(usersInfo);
		}
	}


	/**
	 * 填充持有对象信息
	 * 
	 * @param userInfo
	 */
	private static void SetLoginInfo(JsonOneSelfUserInfo.BasicsMySelefUserInfo userInfo) {

		if (userInfo != null) {
			
			// Copies the record field by field into the statics; all getters read these copies,
			// not usersInfo.
			UserID = userInfo.id;
			OpenID = userInfo.openId;
			UserAuth = userInfo.auth;
			UserName = userInfo.mobile;
			UersPassword = userInfo.password;
			facePath = userInfo.face;
			faceThumb = userInfo.thumb;
			userNickname = userInfo.nickname;
			userSex = userInfo.sex;
			
			// Constellation and age are derived only when a birthday exists, so an empty birthday
			// leaves the earlier derived values in place. The birthday's month and day must parse
			// as integers here.
			if (!StringUtils.stringEmpty(userInfo.birthday)) {
				userBirthday = userInfo.birthday;
				String UserBirthday_month = DateFormatUtils.FormatDataStr_Month(userBirthday);
				String UserBirthday_day = DateFormatUtils.FormatDataStr_Day(userBirthday);
				userConstellation = DateFormatUtils.FormatDataStr_03(Integer.parseInt(UserBirthday_month), Integer.parseInt(UserBirthday_day));
				userAge = DateFormatUtils.getAge(userBirthday);
			}
			signText = userInfo.signtext;
			signPath = userInfo.signvoice;
			signvoicelength = userInfo.signvoicelength;
			signvoicelike = userInfo.signvoicelike;
			hometownText = userInfo.hometown;
			jobText = userInfo.job;
			hobbiesText = userInfo.hobbies;
			acceptText = userInfo.yuehui;
			userGoldCoin = userInfo.goldcoin;
			userVip = userInfo.vip;
			userCredit = userInfo.credit;
			userStar = userInfo.star;
			userCallPrice = userInfo.callprice;
			// Any nonzero type collapses to 1; for example QQ (2) and Weibo (3) both become the
			// third-party value 1.
			if (userInfo.loginType == 0) {
				LoginType = 0;	
			} else {
				LoginType = 1;
			}
			LoginState = userInfo.state;
			if(userInfo.gallery != null){
				// Stores the album size so upload code can know how many pictures are already on
				// the server.
				AppSharedData.saveCurrentAlreadUploadAlbumCount(userInfo.gallery.size());
			}
		}
	}

	/***
	 * 设置用户名
	 * 
	 * @param userName
	 */
	public void setLoginUserName(String userName) {

		// An empty name is ignored, and neither the database nor the field changes.
		if (!StringUtils.stringEmpty(userName)) {
			
			DB_MyUsers.updateUserFieldTypeObject("un", userName, UserID);
			
			UserName = userName;
		}
	}


	/***
	 * 重置（登录）用户密码
	 * 
	 * @param userPass
	 */
	public void setLoginUserPass(String userPass) {
		
		if (!StringUtils.stringEmpty(userPass)) {
			// The password is saved through its own DB call rather than the generic field update.
			UersPassword = userPass;
			DB_MyUsers.updateUserPassword(UersPassword, UserID);
		}
	}

	/**
	 * 更新用户信息
	 * @param userInfoBean
	 */
	public void updateUserInfo(JsonUpdateUserInfo.BasicsSubmitUserInfo userInfoBean){
		
		if(userInfoBean != null){
			// The database row is updated from the whole bean first; the fields then mirror it.
			DB_MyUsers.updateUserInfo(userInfoBean);
				
				facePath = userInfoBean.face;
				faceThumb = userInfoBean.thumb;
				userNickname = userInfoBean.nickname;
				userSex = userInfoBean.sex;
				userBirthday = userInfoBean.birthday;
				// The birthday is parsed here without an empty check, so the bean must carry a
				// birthday whose month and day parse as integers.
				String UserBirthday_month = DateFormatUtils.FormatDataStr_Month(userBirthday);
				String UserBirthday_day = DateFormatUtils.FormatDataStr_Day(userBirthday);
				userConstellation = DateFormatUtils.FormatDataStr_03(Integer.parseInt(UserBirthday_month), Integer.parseInt(UserBirthday_day));
				userAge = DateFormatUtils.getAge(userBirthday);
				signText = userInfoBean.signtext;
				signPath = userInfoBean.signvoice;
				hometownText = userInfoBean.hometown;
				jobText = userInfoBean.job;
				hobbiesText = userInfoBean.hobbies;
				acceptText = userInfoBean.acceptType;
		}
	}
	
	/**
	 * 设置登录状态
	 * @param state
	 */
	public static void setLoginState(int state){
		// Static so it can be used without getInstance; the value is written under the
		// "login_type" column name.
		DB_MyUsers.updateUserFieldTypeObject("login_type", state, UserID);
		LoginState = state;
	}


	/**
	 * 更新呢称
	 * @param newNickName
	 */
	public void setUserNickName(String newNickName){
		// Like the other single-field setters, this persists by UserID first, so UserID must
		// already be set or the update targets id 0.
		DB_MyUsers.updateUserFieldTypeObject("nn", newNickName, UserID);
		userNickname = newNickName;
	}
	
	

	/***
	 * 更新签名
	 * 
	 * @param 签名
	 */
	public void setUserSignText(String sign) {
		DB_MyUsers.updateUserFieldTypeObject("u_st", sign, UserID);
		signText = sign;
	}

	/***
	 * 更新家乡
	 * 
	 * @param 家乡
	 */
	public void setUserHometownText(String hometown) {
		DB_MyUsers.updateUserFieldTypeObject("hometown", hometown, UserID);
		hometownText = hometown;
	}


	/***
	 * 更新工作
	 * 
	 * @param 工作
	 */
	public void setUserJobText(String job) {
		DB_MyUsers.updateUserFieldTypeObject("job", job, UserID);
		jobText = job;
	}


	/***
	 * 更新爱好
	 * 
	 * @param 爱好
	 */
	public void setUserHobbiesText(String hobbies) {
		DB_MyUsers.updateUserFieldTypeObject("hobbies", hobbies, UserID);
		hobbiesText = hobbies;
	}
	
	/***
	 * 更新性别
	 * 
	 * @param 性别
	 */
	public void setUserSex(int sex){
		// Stores the raw flag; getUserSex and getSpecificSex interpret 1 as female and every other
		// value as male.
		DB_MyUsers.updateUserFieldTypeObject("sex", sex, UserID);
		userSex = sex;
	}
	
	/**
	 * 更新用户头像
	 * 
	 * @param imageName
	 */
	public void setUserHead(String imageName) {
		DB_MyUsers.updateUserFieldTypeObject("fp", imageName, UserID);
		 facePath = imageName;
	}
	
	/**
	 * 设置用户金币数
	 * @param goldCoin
	 */
	public void setGoldCoinCount(long goldCoin){
		// The gold count is stored as-is; getGoldCoinCount later maps negative values to -1.
		DB_MyUsers.updateUserFieldTypeObject("goldcoin", goldCoin, UserID);
		userGoldCoin = goldCoin;
	}

	
	/**
	 * 设置用户vip数
	 * @param vip
	 */
	public void setUserVip(int vip){
		DB_MyUsers.updateUserFieldTypeObject("vip", vip, UserID);
		userVip = vip;
	}
	
	/**
	 * 设置用户积分数
	 * @param jifeng
	 */
	public void setUserJifeng(int jifeng){
		DB_MyUsers.updateUserFieldTypeObject("credit", jifeng, UserID);
		// The int argument widens into the long credit field.
		userCredit = jifeng;
	}
	
	/**
	 * 设置用户星级
	 * @param star
	 */
	public void setUserStar(int star){
		DB_MyUsers.updateUserFieldTypeObject("star", star, UserID);
		userStar = star;
	}
	

	/**
	 * 设置用户语音通话价格
	 * @param callPrice
	 */
	public void setUserCallPrice(int callPrice){
		DB_MyUsers.updateUserFieldTypeObject("price", callPrice, UserID);
		userCallPrice = callPrice;
	}
	
	/**
	 * 更换录音后的处理
	 * @param recorderPath
	 * @param recorderName
	 */
	public void setUserSign(String recorderPath, String recorderName) {
		
		// The renamed local file takes the name NetworkUtils derives from the server path, the
		// same name loginSuccessFillData checks before downloading and getMyNetRecorderName
		// returns. An empty path leaves everything unchanged.
		if (!StringUtils.stringEmpty(recorderPath)) {
			// 重命名录音(更换为网络获取的存储路径, 重命名方便后续查看)
			FileManager.renameFile(FileManager.FileType.Audio, recorderName, NetworkUtils.getNetUrlNameBy(recorderPath));
			DB_MyUsers.updateUserFieldTypeObject("u_sv", recorderPath, UserID);
			signPath = recorderPath;
		}
	}
	
	
	
	/**
	 * 设置用户生日
	 * @param birthday
	 */
	public void setUserBirthday(String birthday){
		if(!StringUtils.stringEmpty(birthday)){
		// An empty birthday is ignored; otherwise the same month and day parsing as in
		// SetLoginInfo recomputes constellation and age.
		DB_MyUsers.updateUserFieldTypeObject("bd", birthday, UserID);
		
		userBirthday = birthday;
		String UserBirthday_month = DateFormatUtils.FormatDataStr_Month(userBirthday);
		String UserBirthday_day = DateFormatUtils.FormatDataStr_Day(userBirthday);
		userConstellation = DateFormatUtils.FormatDataStr_03(Integer.parseInt(UserBirthday_month), 
																											Integer.parseInt(UserBirthday_day));
		userAge = DateFormatUtils.getAge(userBirthday);
		}
	}
	
	
	/**
	 * 获取用户金币
	 * 
	 * @return
	 */
	public long getGoldCoinCount() {
		// A negative stored count yields -1 rather than the raw value; for example -5 gives -1,
		// while 0 and 120 come back unchanged.
		long userGold = -1;
		if (userGoldCoin > -1) {
			userGold = userGoldCoin;
		}
		return userGold;
	}
	
	
	/**
	 * 获取vip
	 * 
	 * @return
	 */
	public int getUserVip() {
		// Negative values fall back to 0 here and in the credit, star and call price getters.
		int vipNumber = 0;
		if (userVip > -1) {
			vipNumber = userVip;
		}
		return vipNumber;
	}
	
	/**
	 * 获取积分
	 * 
	 * @return
	 */
	public long getUserJifeng() {
		long jifeng = 0;
		if (userCredit > -1) {
			jifeng = userCredit;
		}
		
		return jifeng;
	}
	
	/**
	 * 获取星级
	 * 
	 * @return
	 */
	public int getUserStar() {
		int star = 0;
		if (userStar > -1) {
			star = userStar;
		}
		return star;
	}
	

	/**
	 * 获取语音通话价格
	 * 
	 * @return
	 */
	public int getUserCallPrice() {
		int callPrice = 0;
		if (userCallPrice > -1) {
			callPrice = userCallPrice;
		}
		return callPrice;
	}
	
	
	/**
	 * 获取用户ID
	 * 
	 * @return
	 */
	public long getUserId() {
		long uid = 0;
		// When no login has set an id, this falls back to the id kept in AppSharedData, which
		// loginSuccessFillData saves on every login.
		if (UserID > 0) {
			uid = UserID;
		}else{
			uid = AppSharedData.getRegisterSaveUserid();
		}
		return uid;
	}
	
	/**
	 * 获取OpenID
	 * 
	 * @return
	 */
	public String getOpenID() {
		String openID = null;
		// Empty strings are reported as null here and in the other string getters, so callers only
		// need a null check.
		if (!StringUtils.stringEmpty(OpenID)) {
			openID = OpenID;
		}
		return openID;
	}
	
	
	/**
	 * 获取登录用户名
	 * 
	 * @return
	 */
	public String getUserName() {
		String userName = null;
		if (!StringUtils.stringEmpty(UserName)) {
			userName = UserName;
		}
		return userName;
	}
	
	/**
	 * 获取用户呢称
	 * 
	 * @return
	 */
	public String getUserNickName(){
		
		String userNickName = null;
		
		if (!StringUtils.stringEmpty(userNickname)) {
			userNickName = userNickname;
		}
		return userNickName;
	}
	
	
	/**
	 * 获取用户登录密码
	 * 
	 * @return
	 */
	public String getUserPassword() {

		String userPassword = null;

		if (!StringUtils.stringEmpty(UersPassword)) {
			userPassword = UersPassword;
		}

		return userPassword;
	}
	
	
	/**
	 * 获取登录类型
	 * 
	 * @return
	 */
	public int getLoginType() {
		// Returns -1 with no record, 0 for phone login and 1 for any third-party login.
		return LoginType;
	}
	
	
	/**
	 * 获取用户性别
	 * 
	 * @return
	 */
	public String getUserSex() {
		// Example: a flag of 1 gives "女", while 0 or 2 give "男".
		return userSex == 1 ? "女" : "男";
	}
	
	
	/**
	 * 获取用户认证标志
	 * 
	 * @return
	 */
	public int getUserAuth() {
		return UserAuth;
	}
	
	
	/**
	 * 获取用户实际的性别标志值
	 * 
	 * @return
	 */
	public int getCurrentSex() {
		return userSex;
	}
	
	/**
	 * 获取用户生日
	 * @return
	 */
	public String getCurrentUserBirthday(){
		String birthday = null;
			if(!StringUtils.stringEmpty(userBirthday)){
				birthday = userBirthday;
			}
			return birthday;
	}
	

	/**
	 * 获取用户头像路径(原图)
	 * 
	 * @return
	 */
	public String getCurrentUserFacePath() {

		String userFacePath = null;

		if (!StringUtils.stringEmpty(facePath)) {
			userFacePath = facePath;
		}

		return userFacePath;
	}
	
	
	/**
	 * 获取用户头像路径(缩略图)
	 * 
	 * @return
	 */
	public String getCurrentUserFaceThumbPath() {

		String userFaceThumbPath = null;

		if (!StringUtils.stringEmpty(faceThumb)) {
			userFaceThumbPath = faceThumb;
		}

		return userFaceThumbPath;
	}

	/**
	 * 获取录音存储路径
	 * 
	 * @return
	 */
	public String getCurrentUserSignPath() {
		String userSignPath = null;

		if (!StringUtils.stringEmpty(signPath)) {
			userSignPath = signPath;
		}
		return userSignPath;
	}

	
	/**
	 * 获取签名文本
	 * @return
	 */
	public String getUserSignText() {
		String userSignText = null;

		if (!StringUtils.stringEmpty(signText)) {
			userSignText = signText;
		}

		return userSignText;
	}

	/**
	 * 获取家乡文本
	 * @return
	 */
	public String getUserHometownText() {
		String userSignText = null;

		if (!StringUtils.stringEmpty(hometownText)) {
			userSignText = hometownText;
		}

		return userSignText;
	}

	/**
	 * 获取工作文本
	 * @return
	 */
	public String getUserJobText() {
		String userSignText = null;

		if (!StringUtils.stringEmpty(jobText)) {
			userSignText = jobText;
		}

		return userSignText;
	}

	/**
	 * 获取爱好文本
	 * @return
	 */
	public String getUserHobbiesText() {
		String userSignText = null;

		if (!StringUtils.stringEmpty(hobbiesText)) {
			userSignText = hobbiesText;
		}
		
		return userSignText;
	}

	/**
	 * 获取用户特定的性别标志值
	 * 
	 * @return
	 */
	public int getSpecificSex() {
		// Inverts to the app's other convention: stored 1 (female) gives 0, and any other value
		// gives 1.
		return userSex == 1 ? 0 : 1;
	}

	/***
	 * 获取用户性别
	 * 
	 * @param sex 1 女, 其他 男
	 */
	public static String getUserSex(int sex) {
		// Static form of getUserSex for other users' flags, with the same rule that only 1 means
		// female.
		return sex == 1 ? "女" : "男";
	}

	/**
	 * 重置持有对象数据
	 */
	public static void ResetLoginInfo() {
		// Clears the profile fields and sets UserID to 0 and LoginType to -1, but leaves usersInfo
		// in place. The next getInstance reloads from the database because UserID is 0, and
		// CheckUserLogined still reads the cached record.
		UserName = null;
		UersPassword = null;
		facePath = null;
		faceThumb = null;
		userNickname = null;
		userSex = 0;
		userBirthday = null;
		userConstellation = null;
		userAge = 0;
		signText = null;
		signPath = null;
		signvoicelength = 0;
		signvoicelike = 0;
		hometownText = null;
		jobText = null;
		hobbiesText = null;
		acceptText = null;
		userGoldCoin = 0;
		userVip = 0;
		userCredit = 0;
		userStar = 0;
		
		UserID = 0;
		OpenID = null;
		LoginType = -1;
	}
	
	

	/**
	 * 启动登录接口(手机方式登录)
	 * @param userMobile	用户手机号码
	 * @param userPassword	用户密码
	 * @param mHandler	主线UI操作回调抛出对象
	 */
	public static void startLogin(final String userMobile, final String userPassword, final Handler mHandler) {

		// The blocking network call runs on the shared pool; results reach the UI only through the
		// Handler.
		AppContext.getInstance().getGlobalThreadPools().execute(
				new Runnable() {

					@Override
					public void run() {
						String jsonData = AccountApi.getInstance().userLogin(userMobile, userPassword);
						
						// A parsed result goes to phoneHttpLoginSuccess; a null result or a
						// failure becomes LOGIN_FAILURE with arg2 set to 1.
						ResponseParse.getInstance().parseJsonData(jsonData, JsonOneSelfUserInfo.class, new ResponseListener(){

							@Override
							public void requestSuccess(Object params) {
								if (params != null) {
									//登录成功
									phoneHttpLoginSuccess((JsonOneSelfUserInfo)params, mHandler, userPassword, userMobile);
								}else {
									Message msg = new Message();
									msg.what = LoginUserSession.LOGIN_FAILURE;
									msg.arg2 = 1;
									try {
										// Exceptions from sending are swallowed, including a null
										// Handler, so the worker thread finishes either way.
										mHandler.sendMessage(msg);
									} catch (Exception e) {
									}
								}
								
							}

							@Override
							public void requestFailure(int code, String msg) {
								Message failMsg = new Message();
								failMsg.what = LoginUserSession.LOGIN_FAILURE;
								failMsg.arg1 = code;
								failMsg.arg2 = 1;
								failMsg.obj = msg;
								try {
									mHandler.sendMessage(failMsg);
								} catch (Exception e) {
								}
							}
							
						});
					}

				});
	}


	/**
	 * 启动登录接口(第三方方式登录)
	 * @param openID	第三方方式登录返回openid
	 * @param loginType	登录方式
	 * @param mHandler	主线UI操作回调抛出对象
	 */
	public static void startThirdLogin(final String openID, final int loginType, final Handler mHandler) {

		AppContext.getInstance().getGlobalThreadPools().execute(
				new Runnable() {

					@Override
					public void run() {
						// Same flow as startLogin, but failure messages carry arg2 set to 2.
						String jsonData = AccountApi.getInstance().loginThird(openID, loginType);
						ResponseParse.getInstance().parseJsonData(jsonData, JsonOneSelfUserInfo.class, new ResponseListener() {
							
							@Override
							public void requestSuccess(Object result) {
								if (result != null) {
									//登录成功
									thirdHttpLoginSuccess((JsonOneSelfUserInfo)result, mHandler, openID, loginType);
								}else {
									Message msg = new Message();
									msg.what = LoginUserSession.LOGIN_FAILURE;
									msg.arg2 = 2;
									try {
										mHandler.sendMessage(msg);
									} catch (Exception e) {
									}
								}
							}
							
							@Override
							public void requestFailure(int code, String msg) {
								Message failMsg = new Message();
								failMsg.what = LoginUserSession.LOGIN_FAILURE;
								failMsg.arg1 = code;
								failMsg.arg2 = 2;
								failMsg.obj = msg;
								try {
									mHandler.sendMessage(failMsg);
								} catch (Exception e) {
								}
							}
						});
					}

				});
		
	}

	/**
	 * 手机登录成功处理
	 * @param response
	 * @param handler
	 */
	public static void phoneHttpLoginSuccess(JsonOneSelfUserInfo response, Handler handler
			,String userPassword, String userMobile) {

		if (response != null) {

			Log.i(TAG, ">>>>>>>>>>>>>>>>> 手机登录成功!!!  <<<<<<<<<<<<<<<<<<");

			if (response != null && response.data != null) {
				JsonOneSelfUserInfo.BasicsMySelefUserInfo netUserInfo = response.data;
				if (netUserInfo != null) {
					
					// The password and mobile are copied from the request into the record, because
					// the stored record needs them for CheckUserLogined and getUserPassword.
					netUserInfo.mobile = userMobile;
					netUserInfo.password = userPassword;
					netUserInfo.loginType = 0;
					
					loginSuccessFillData(netUserInfo, handler, 1);
					
					// The broadcast follows loginSuccessFillData, so the service sees the filled
					// session.
					SendBroadCastToServiceUtils.sendBroad_IM_Login();
				}
			}

		}
	}
	
	/**
	 * 第三方登录成功处理
	 * @param response
	 * @param handler
	 */
	public static void thirdHttpLoginSuccess(JsonOneSelfUserInfo response, Handler handler
			,String openID, int loginType) {
		
		if (response != null) {

			Log.i(TAG, ">>>>>>>>>>>>>>>>> 第三方登录成功!!!  <<<<<<<<<<<<<<<<<<");
			Log.i(TAG, ">>>>>>>>>>>>>>>>  OpenID:" + openID);
			Log.i(TAG, ">>>>>>>>>>>>>>>>>  登录方式:" + log_show_loginState(loginType));

			if (response != null && response.data != null) {
				JsonOneSelfUserInfo.BasicsMySelefUserInfo netUserInfo = response.data;
				if (netUserInfo != null) {
					
					// The specific type (1 to 3) is kept on the stored record, even though the
					// static LoginType collapses it to 1.
					netUserInfo.openId = openID;
					netUserInfo.loginType = loginType;
					
					loginSuccessFillData(netUserInfo, handler, 2);
					
					SendBroadCastToServiceUtils.sendBroad_IM_Login();
				}
			}

		}
	}
	
	/**
	 * 登录成功后持有对象填充数据
	 * @param netUserInfo
	 * @param mHandler
	 */
	private static void loginSuccessFillData(JsonOneSelfUserInfo.BasicsMySelefUserInfo netUserInfo
			,Handler mHandler, int type) {

		if (netUserInfo != null) {

			// Saving the id first lets getUserId return it even after ResetLoginInfo.
			AppSharedData.saveRegisterSuccessUserID(netUserInfo.id);
			
			// State must be 1 before caching and inserting, or CheckUserLogined would reject the
			// stored record.
			netUserInfo.state = 1;
			usersInfo = netUserInfo;
			SetLoginInfo(netUserInfo);

			DB_MyUsers.insertUser(netUserInfo);

			if (netUserInfo.chargecount > 0) {
				// A positive charge count records that the first charge has already happened.
				AppSharedData.updateFirstCharge();
			}

			if (!StringUtils.stringEmpty(netUserInfo.signvoice)) {
				
				String recordName = NetworkUtils.getNetUrlNameBy(netUserInfo.signvoice);
				// 本地不存在签名录音时下载
				if (!FileManager.checkFileIsExists(FileManager.FileType.Audio, recordName)) {
					SignDownloadUtils.downloadUserSign(netUserInfo.signvoice, null);
				}
			}
			
			// The success message is sent only after the fields and database are filled, so the UI
			// can read the session at once.
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = LoginUserSession.LOGIN_SUCCESS;
				msg.arg2 = type;
				mHandler.sendMessage(msg);
			}

			// Push registration runs after the success message, so its result does not delay the
			// UI.
			setJPushInterfaceTags(netUserInfo.id);
		}
	}

	
	/**
	 * 设置极光推送
	 * @param userID
	 */
	private static void setJPushInterfaceTags(long userID) {
		
		Context mContext = AppContext.getInstance().getApplication();
		// Example: user id 12345 becomes alias "12345", and version "2.1.0" becomes tag "2_1_0",
		// since dots are replaced with underscores.
		String alias = String.valueOf(userID);
		Set<String> tags = new HashSet<String>();
		String apkVersion = AppUtils.getApkVersion(mContext);
		tags.add(apkVersion.replace(".", "_"));
		
		// Push is resumed before the alias and tags are set, in case it was stopped earlier.
		JPushInterface.resumePush(mContext);
		
		JPushInterface.setAliasAndTags(mContext, alias, tags, new TagAliasCallback() {
			
			@Override
			public void gotResult(int code, String msg, Set<String> tags) {
        		// Code 0 means the alias and tags were accepted; any other code is only logged.
        		if (code == 0) {
					Log.i(TAG, "Jpush设置成功" );	
				} else {
					Log.e(TAG, "Jpush设置setAliasAndTags结果码:" + code);
				}
			}
		});
	
	}
	
	
	/**
	 * 获取本地录音文件名称
	 * @return
	 */
	public static String getMyNetRecorderName(){
		
		String recorderName = null;
		
		if (!StringUtils.stringEmpty(signPath)) {
			// Returns the local file name that setUserSign and loginSuccessFillData use for the
			// sign recording, or null when there is no sign path.
			recorderName = NetworkUtils.getNetUrlNameBy(signPath);
		}
		return recorderName;
	}
	
	
	/**
	 * Reads the database record directly rather than the cached fields, and returns null when no
	 * record is stored.
	 */
	public static BasicsUserInfo conversionDBUserinfoToBasicsInfo(){
		BasicsUserInfo changeUserInfo = null;
		
		JsonOneSelfUserInfo.BasicsMySelefUserInfo localUserInfo = DB_MyUsers.queryUserInfo();
		
		if (localUserInfo != null) {
			changeUserInfo = new BasicsUserInfo();
			changeUserInfo.id = localUserInfo.id;
			changeUserInfo.face = localUserInfo.face;
			changeUserInfo.thumb = localUserInfo.thumb;
			changeUserInfo.nickname = localUserInfo.nickname;
			changeUserInfo.sex = localUserInfo.sex;
			changeUserInfo.birthday = localUserInfo.birthday;
			changeUserInfo.signtext = localUserInfo.signtext;
			changeUserInfo.signvoice = localUserInfo.signvoice;
		}
		return changeUserInfo;
	}
	
	/**
	 * Copies profile and relation fields into a view bean; a null input gives null.
	 */
	public static JsonLookUserInfoBean.BasicsLookUserInfo conversionOnlineUserInfoToLookUserInfo(BasicsUserInfo onlineUserInfo){
		JsonLookUserInfoBean.BasicsLookUserInfo changeUserInfo = null;
		
		if (onlineUserInfo != null) {
			changeUserInfo = new JsonLookUserInfoBean.BasicsLookUserInfo();
			changeUserInfo.id = onlineUserInfo.id;
			changeUserInfo.auth = onlineUserInfo.auth;
			changeUserInfo.face = onlineUserInfo.face;
			changeUserInfo.thumb = onlineUserInfo.thumb;
			changeUserInfo.nickname = onlineUserInfo.nickname;
			changeUserInfo.sex = onlineUserInfo.sex;
			changeUserInfo.birthday = onlineUserInfo.birthday;
			changeUserInfo.signtext = onlineUserInfo.signtext;
			changeUserInfo.signvoice = onlineUserInfo.signvoice;
			changeUserInfo.signvoicelength = onlineUserInfo.signvoicelength;
			changeUserInfo.vip = onlineUserInfo.vip;
			changeUserInfo.star = onlineUserInfo.star;
			changeUserInfo.rich = onlineUserInfo.rich;
			changeUserInfo.charm = onlineUserInfo.charm;
			changeUserInfo.concern = onlineUserInfo.concern;
			changeUserInfo.concerned = onlineUserInfo.concerned;
		}
		return changeUserInfo;
	}
	
	/**
	 * Copies only the basic profile fields the history entry provides; a null input gives null.
	 */
	public static BasicsUserInfo conversionHistoryUserInfoToLookUserInfo(JsonHistoryListUserBean.BasicsHistoryUserInfo historyUserInfo){
		BasicsUserInfo changeUserInfo = null;
		if(historyUserInfo != null){
			changeUserInfo = new BasicsUserInfo();
			changeUserInfo.id = historyUserInfo.id;
			changeUserInfo.auth = historyUserInfo.auth;
			changeUserInfo.face = historyUserInfo.face;
			changeUserInfo.thumb = historyUserInfo.thumb;
			changeUserInfo.nickname = historyUserInfo.nickname;
			changeUserInfo.sex = historyUserInfo.sex;
			changeUserInfo.birthday = historyUserInfo.birthday;
			changeUserInfo.signtext = historyUserInfo.signtext;
			changeUserInfo.signvoice = historyUserInfo.signvoice;
			changeUserInfo.signvoicelength = historyUserInfo.signvoicelength;
			changeUserInfo.vip = historyUserInfo.vip;
		}
		return changeUserInfo;
		
	}
	
}
