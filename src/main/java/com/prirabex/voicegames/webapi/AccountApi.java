/*
 * Builds account, social, album and settings requests for the server and returns each raw response
 * string from ProcolApi. Each public request method looks up a service name in HttpInterfaceUri by
 * a numeric id, adds the signed-in user's id from LoginUserSession where the call needs one, and
 * hands off to a private helper that calls ProcolApi.post with alternating parameter names and
 * values. A separate set of public methods makes no request: they forward their arguments to
 * ProcolApi.sign to build signatures for registrations and uploads. The class holds no per-call
 * state, and one instance is shared through a lazily created holder.
 */
package com.prirabex.voicegames.webapi;

import com.prirabex.voicegames.tool.Utilis;
import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.EncryptUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.net.HttpInterfaceUri;
import com.gartavan.aiyou.net.utils.MyCrptyUtils;
import com.gartavan.aiyou.tool.Phone;

public class AccountApi {

	public static final String TAG = "AccountApi";

	/**
	 * Returns the one shared instance; the nested holder class is initialized on the first call,
	 * so the instance is created lazily and, by the JVM's class initialization rules, only once
	 * even when several threads call at the same time.
	 */
	public static AccountApi getInstance() {
		return AccountJNIHolder.INSTANCE;
	}

	private static class AccountJNIHolder {
		private static final AccountApi INSTANCE = new AccountApi();
	}

	/**
	 * Receives the password already MD5-hashed and the device string already encrypted from
	 * userLogin; this helper only pairs each value with its parameter name.
	 */
	private String UserLogin(String service, String mobile,
			String password, String UDID, int channelCode, String version,
			int plat) {
		return ProcolApi.getInstance().post(service, "mobile", mobile,
				"password", password, "UDID", UDID, "channelCode", channelCode,
				"version", version, "plat", plat);
	}

	/**
	 * The ownerid is the signed-in user, filled in by userLike, while userID is the user passed in
	 * by the caller.
	 */
	private String UserLike(String service, long ownerid, long targetid,
			long type, long userID) {
		return ProcolApi.getInstance().post(service, "ownerid", ownerid,
				"targetid", targetid, "type", type, "userID", userID);
	}

	/**
	 * Shared by getRegistrationCode and bindMobileGetCode; the two differ only in the service name
	 * they look up before calling here.
	 */
	private String GetRegistrationCode(String service, String mobile) {
		return ProcolApi.getInstance().post(service, "mobile", mobile);
	}

	/**
	 * Builds a signature only and sends nothing; the arguments reach ProcolApi.sign in the order
	 * listed, so reordering parameters here changes what is signed.
	 */
	private String AuthHeadUploadSignature(int timestamp, int none,
			String userID) {
		return ProcolApi.getInstance().sign(timestamp, none, userID);
	}

	/**
	 * Forwards every registration field to ProcolApi.sign in declaration order;
	 * registerByMobileSignature is the public entry point.
	 */
	private String RegisterByMobileSignature(int timestamp, int none,
			String mobile, String uuid, String channelId, String ver, int plat,
			String nick, int sex, String birth, String invitecode) {
		return ProcolApi.getInstance().sign(timestamp, none, mobile, uuid,
				channelId, ver, plat, nick, sex, birth, invitecode);
	}

	/**
	 * Forwards the profile fields to ProcolApi.sign in declaration order; perfectUserInfoSignature
	 * is the public entry point.
	 */
	private String PerfectUserInfoSignature(int timestamp, int none,
			String userID, String nick, String birthday, String signtext,
			String hometown, String job, String hobbies, String accept) {
		return ProcolApi.getInstance().sign(timestamp, none, userID, nick, birthday,
				signtext, hometown, job, hobbies, accept);
	}

	// 用户与我相关请求
	private String FeedBack(String service, long userID, String contact,
			String desc) {
		// Receives contact and desc already Base64-encoded and trimmed by feedBack.
		return ProcolApi.getInstance().post(service, "userID", userID,
				"contact", contact, "desc", desc);
	}

	/**
	 * @method bindMobile
	 * @description 新绑定手机/更新绑定手机
	 * @param mobile
	 * @param code
	 * @return String
	 */
	public String bindMobile(String mobile, String code) {
		// The user id comes from the current session and is turned into a String before posting,
		// because BindMobile takes userID as a String.
		long userID = LoginUserSession.getInstance().getUserId();
		String service = HttpInterfaceUri
				.getHttpInterfraceService(1043);
		return BindMobile(service, String.valueOf(userID), mobile, code);
	}

	/**
	 * @method bindMobileGetCode
	 * @description 验证手机获取验证码
	 * @param mobile
	 * @return String
	 */
	public String bindMobileGetCode(String mobile) {
		// Reuses the registration-code helper, so the request body is the same as
		// getRegistrationCode and only the looked-up service differs.
		String service = HttpInterfaceUri
				.getHttpInterfraceService(1042);
		return GetRegistrationCode(service, mobile);
	}

	/**
	 * Posts userID, mobile and code unchanged; bindMobile supplies the session user id.
	 */
	private String BindMobile(String service, String userID,
			String mobile, String code) {
		return ProcolApi.getInstance().post(service, "userID", userID,
				"mobile", mobile, "code", code);
	}

	/**
	 * 
	 * @method getRegistrationCode
	 * @description 获取手机验证码
	 * @param mobile
	 * @return String
	 */
	public String getRegistrationCode(String mobile) {
		String service = HttpInterfaceUri
				.getHttpInterfraceService(1001);

		return GetRegistrationCode(service, mobile);
	}

	/**
	 * Same request body as GetRegistrationCode; only the service chosen by getRetrievePasswordCode
	 * differs.
	 */
	private String GetRetrievePasswordCode(String service, String mobile) {
		return ProcolApi.getInstance().post(service, "mobile", mobile);
	}

	/**
	 * 
	 * @method getRetrievePasswordCode
	 * @description 获取找回密码验证码
	 * @param mobile
	 * @return String
	 */
	public String getRetrievePasswordCode(String mobile) {
		String service = HttpInterfaceUri
				.getHttpInterfraceService(1002);
		return GetRetrievePasswordCode(service, mobile);
	}

	private String CheckCode(String service, String mobile, String code) {
		return ProcolApi.getInstance().post(service, "mobile", mobile,
				"code", code);
	}

	/**
	 * 
	 * @method checkCode
	 * @description 接口的验证码验证：注册,重设密码
	 * @param code
	 * @param mobile
	 * @return String
	 */
	public String checkCode(String mobile, String code) {
		String service = HttpInterfaceUri
				.getHttpInterfraceService(1003);
		// Mobile and code are sent as given, with no hashing or encoding.
		return CheckCode(service, mobile, code);
	}

	private String ResetPassword(String service, String mobile,
			String password, String code) {
		return ProcolApi.getInstance().post(service, "mobile", mobile,
				"password", password, "code", code);
	}

	/**
	 * 
	 * @method resetPassword
	 * @description 重设密码 用户凭手机号码与验证码重设密码
	 * @param mobile
	 *            手机号码
	 * @param password
	 *            新密码
	 * @param code
	 *            验证码
	 * @return String
	 */
	public String resetPassword(String mobile, String password, String code) {
		String service = HttpInterfaceUri
				.getHttpInterfraceService(1005);
		// The new password is hashed with MyCrptyUtils.MD5 before sending, the same way userLogin
		// hashes it, so both calls send the password in the same form.
		return ResetPassword(service, mobile, MyCrptyUtils.MD5(password), code);
	}

	/**
	 * 
	 * @method userLogin
	 * @description 用户登录
	 * @param mobile
	 * @param password
	 * @return String
	 */
	public String userLogin(String mobile, String password) {
		String service = HttpInterfaceUri
				.getHttpInterfraceService(1006);

		// Builds a pipe-separated device string of tagged fields; with IMEI a, IMSI b and device
		// id c it reads MAC#|IMEI#a|IMSI#b|UDID#c|.
		String UDID = "MAC#|" + "IMEI#" + Phone.GetImei() + "|" + "IMSI#"
				+ Phone.GetImsi() + "|" + "UDID#" + Phone.DeviceId() + "|";
		// If encryption throws, the stack trace is printed and the unencrypted device string is
		// sent as it is.
		try {
			UDID = EncryptUtils.encrypt(UDID, "UDID_KEY_16BYTES");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The version string is read from the running application package through AppContext.
		String version = AppUtils.getApkVersion(AppContext.getInstance()
				.getApplication());
		// android 1 IOS 2
		int plat = 1;
		// Platform is fixed at 1 for Android; the channel code comes from
		// StringUtils.getChannelCode, not from the link_id resource used by the list calls.
		return UserLogin(service, mobile, MyCrptyUtils.MD5(password), UDID,
				StringUtils.getChannelCode(), version, plat);
	}

	/**
	 * Only the login type and the third-party openid are sent; no session id is needed, since this
	 * runs before login.
	 */
	private String CheckThirdRegister(String service, int type,
			String openid) {
		return ProcolApi.getInstance().post(service, "type", type,
				"openid", openid);
	}

	/**
	 * 
	 * @method checkThirdRegister
	 * @description 检测第三方是否已绑定
	 * @param type
	 * @param openid
	 * @return String
	 */
	public String checkThirdRegister(int type, String openid) {
		String service = HttpInterfaceUri
				.getHttpInterfraceService(1007);
		return CheckThirdRegister(service, type, openid);
	}

	/**
	 * Mirrors UserLogin but sends openID and type in place of mobile and password.
	 */
	private String LoginThird(String service, String openID, int type,
			String UDID, int channelCode, String version, int plat) {
		return ProcolApi.getInstance().post(service, "openID", openID, "type", type,
				"UDID", UDID, "channelCode", channelCode, "version", version,
				"plat", plat);
	}

	/**
	 * 
	 * @method loginThird
	 * @description 第三方账号登录
	 * @param openID
	 *            第三方帐号授权ID
	 * @param type
	 *            第三方登录类型 微信：0 新浪微博：1 QQ：2 奇虎360：3 陌陌：4 有盟：5
	 * @return String
	 */
	public String loginThird(String openID, int type) {
		String service = HttpInterfaceUri
				.getHttpInterfraceService(1008);
		// The device string is built and encrypted exactly as in userLogin, with the same fallback
		// to the plain string on failure; keep the two in step if the format changes.
		String UDID = "MAC#|" + "IMEI#" + Phone.GetImei() + "|" + "IMSI#"
				+ Phone.GetImsi() + "|" + "UDID#" + Phone.DeviceId() + "|";
		try {
			UDID = EncryptUtils.encrypt(UDID, "UDID_KEY_16BYTES");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String version = AppUtils.getApkVersion(AppContext.getInstance()
				.getApplication());
		// android 1 IOS 2
		int plat = 1;
		return LoginThird(service, openID, type, UDID,
				StringUtils.getChannelCode(), version, plat);
	}

	/**
	 * Shared by getOnlineUserList and getOnlineUserListNew, which send the same fields to
	 * different services.
	 */
	private String GetOnlineUserList(String service, long ownerid,
			long sortKey, int pageNumber, int type, int channelCode) {
		return ProcolApi.getInstance().post(service, "ownerid", ownerid,
				"sortKey", sortKey, "pageNumber", pageNumber, "type", type,
				"channelCode", channelCode);
	}

	/**
	 * 在线用户列表
	 * 
	 * @param sortKey
	 *            返回排序关键字值，0时从前开始返回<br>
	 * @param type
	 *            列表类型：在线：0, 上次在线：1, 充值：2
	 * @return ：用户信息succ 请求成功 err 对应error类
	 */
	public String getOnlineUserList(long sortKey, int type) {
		String service = HttpInterfaceUri
				.getHttpInterfraceService(1010);
		long ownerid = LoginUserSession.getInstance().getUserId();
		// The page size is fixed at 20 here and in the other list calls; callers move through
		// pages only by the sortKey they pass in.
		int pageNumber = 20;
		// The channel code is parsed from the link_id string resource; Integer.parseInt throws
		// NumberFormatException if that text is not a decimal integer, and then no request is
		// sent.
		int channelCode = Integer.parseInt(StringUtils
				.getResourcesString(R.string.link_id));

		return GetOnlineUserList(service, ownerid, sortKey, pageNumber, type,
				channelCode);
	}

	/**
	 * 在线用户列表New
	 * 
	 * @param sortKey
	 *            返回排序关键字值，0时从前开始返回<br>
	 * @param type
	 *            列表类型：在线：0, 上次在线：1, 充值：2
	 * @return ：用户信息succ 请求成功 err 对应error类
	 */
	public String getOnlineUserListNew(long sortKey, int type) {
		// Identical to getOnlineUserList except for the service id looked up.
		String service = HttpInterfaceUri
				.getHttpInterfraceService(1041);
		long ownerid = LoginUserSession.getInstance().getUserId();
		int pageNumber = 20;
		int channelCode = Integer.parseInt(StringUtils
				.getResourcesString(R.string.link_id));

		return GetOnlineUserList(service, ownerid, sortKey, pageNumber, type,
				channelCode);
	}

	/**
	 * No owner id is sent, so the ranking does not depend on who is signed in.
	 */
	private String GetRankList(String service, long sortKey, int type,
			int boardType, int pageNumber, int channelCode) {
		return ProcolApi.getInstance().post(service, "sortKey", sortKey,
				"type", type, "boardType", boardType, "pageNumber", pageNumber,
				"channelCode", channelCode);
	}

	/***
	 * 
	 * @method getRankListByType
	 * @description 获取各类用户排行榜
	 * @param sortKey
	 * @param type
	 *            排行类型： N(新晋):0 D(美人)：1 P (大款)ef.PAY=2 Q（Q宠）ef.Q=3 F（粉丝）ef.FANS=4
	 * @param boardType
	 *            排行榜类型（N、D、P）：日榜：0，周榜：1，总榜：2<br>
	 *            排行榜类型（Q、F）：魅力榜:0，富豪榜:1，总榜:2
	 * @return String
	 */
	public String getRankListByType(long sortKey, int type, int boardType) {
		String service = HttpInterfaceUri
				.getHttpInterfraceService(1013);
		// Like the other list calls, the page size is 20 and the channel code comes from the
		// link_id resource.
		int pageNumber = 20;
		// 获取渠道代码
		int channelCode = Integer.parseInt(StringUtils
				.getResourcesString(R.string.link_id));
		return GetRankList(service, sortKey, type, boardType, pageNumber,
				channelCode);
	}

	/**
	 * 粉丝关注列表
	 * 
	 * @param sortKey
	 *            返回排序关键字值，0时从前开始返回
	 * @param type
	 *            类型：粉丝:2, 关注：1
	 * @return ：用户信息 succ 请求成功 err 对应error类
	 */
	public String getFansFollowUserList(long sortKey, int type) {
		// Unlike the online list, no channel code is sent; only the owner, sortKey, page size and
		// type go to the server.
		String service = HttpInterfaceUri
				.getHttpInterfraceService(1040);
		long ownerid = LoginUserSession.getInstance().getUserId();
		int pageNumber = 20;
		return GetConcernFollowUserList(service, ownerid, sortKey, pageNumber,
				type);
	}

	private String GetConcernFollowUserList(String service,
			long ownerid, long sortKey, int pageNumber, int type) {
		return ProcolApi.getInstance().post(service, "ownerid", ownerid,
				"sortKey", sortKey, "pageNumber", pageNumber, "type", type);
	}

	/**
	 * 
	 * @method getDetailUserInfo
	 * @description 查看详细用户信息
	 * @param userID
	 * @return String
	 */
	public String getDetailUserInfo(long userID) {
		String service = HttpInterfaceUri
				.getHttpInterfraceService(1011);
		// Uses the same service as the other three look-up methods; only the lookType string
		// passed below differs.
		long ownerid = LoginUserSession.getInstance().getUserId();
		/* look_type=1:获取详细资料，个人信息+相册信息 */
		return GetLookUserInfo(service, ownerid, userID, "1");
	}

	/**
	 * 
	 * @method getCommonUserInfo
	 * @description 查看通用用户信息
	 * @param userID
	 * @return String
	 */
	public String getCommonUserInfo(long userID) {
		String service = HttpInterfaceUri
				.getHttpInterfraceService(1011);
		long ownerid = LoginUserSession.getInstance().getUserId();
		/* look_type==2：获取详细资料，个人信息+专辑信息 */
		return GetLookUserInfo(service, ownerid, userID, "2");
	}

	/**
	 * 
	 * @method getBasicUserInfo
	 * @description 查看基本用户信息
	 * @param userID
	 * @return String
	 */
	public String getBasicUserInfo(long userID) {
		String service = HttpInterfaceUri
				.getHttpInterfraceService(1011);
		long ownerid = LoginUserSession.getInstance().getUserId();
		/* look_type==0：获取基本资料，个人信息+专辑个数 */
		return GetLookUserInfo(service, ownerid, userID, "0");
	}

	/**
	 * 
	 * @method getBasicRandomUserInfo
	 * @description 查看基本用户信息
	 * @param userID
	 * @return String
	 */
	public String getBasicRandomUserInfo(long userID) {
		String service = HttpInterfaceUri
				.getHttpInterfraceService(1011);
		long ownerid = LoginUserSession.getInstance().getUserId();
		/* look_type==3：获取基本资料，只有个人信息 */
		return GetLookUserInfo(service, ownerid, userID, "3");
	}

	/**
	 * All four look-up methods post to one service and differ only in lookType, which is sent as a
	 * String: "1" detail, "2" common, "0" basic and "3" random-basic.
	 */
	private String GetLookUserInfo(String service, long ownerid,
			long userID, String lookType) {
		return ProcolApi.getInstance().post(service, "ownerid", ownerid,
				"userID", userID, "lookType", lookType);
	}

	/**
	 * 
	 * @method updateUserInfoSubmit
	 * @description 更新用户信息
	 * @param nickname
	 *            用户昵称，限制2-20个中英文字符
	 * @param birthday
	 *            1981-02-04
	 * @param signText
	 *            个性签名，限制1-60个中英文字符
	 * @param homeTown
	 *            北京，广州，上海等
	 * @param job
	 *            职业
	 * @param hobbies
	 *            爱好: 如 爱好1|爱好2
	 * @param accept
	 *            接受 是否接受广告：1.不接受,0.接受，默认情况是1
	 * @return String
	 */
	public String updateUserInfoSubmit(String nickname, String birthday,
			String signText, String homeTown, String job, String hobbies,
			String accept) {
		String service = HttpInterfaceUri
				.getHttpInterfraceService(1015);
		// The user id comes from the session; every text field is sent as given, with no Base64
		// encoding, unlike feedBack.
		long userID = LoginUserSession.getInstance().getUserId();
		return UpdateUserInfo(service, userID, nickname, birthday, signText,
				homeTown, job, hobbies, accept);
	}

	private String UpdateUserInfo(String service, long userID,
			String nickname, String birthday, String signText, String homeTown,
			String job, String hobbies, String accept) {
		return ProcolApi.getInstance().post(service, "userID", userID,
				"nickname", nickname, "birthday", birthday, "signText", signText,
				"homeTown", homeTown, "job", job, "hobbies", hobbies,
				"accept", accept);
	}

	/**
	 * 更新关注状态
	 * 
	 * @param userid
	 * @param type
	 *            0:取消关注，1:关注
	 * @return String
	 */

	public String getUpdateFollowState(long userid, int type) {
		String service = HttpInterfaceUri
				.getHttpInterfraceService(1016);
		long ownerid = LoginUserSession.getInstance().getUserId();
		// The int type is turned into a String before posting, so 1 is sent as "1";
		// getUpdateUserLock does the same.
		return UpdateFollowState(service, ownerid, userid, String.valueOf(type));
	}

	private String UpdateFollowState(String service, long ownerid,
			long userid, String type) {
		return ProcolApi.getInstance().post(service, "ownerid", ownerid,
				"userid", userid, "type", type);
	}

	/**
	 * 更新黑名单状态
	 * 
	 * @param userid
	 * @param type
	 *            0:黑名单
	 * @return String
	 */

	public String getUpdateUserLock(long userid, int type) {
		String service = HttpInterfaceUri
				.getHttpInterfraceService(1017);
		long ownerid = LoginUserSession.getInstance().getUserId();
		return UpdateBlockState(service, ownerid, userid, String.valueOf(type));
	}

	/**
	 * Same request body as UpdateFollowState; only the service looked up by getUpdateUserLock
	 * differs.
	 */
	private String UpdateBlockState(String service, long ownerid,
			long userid, String type) {
		return ProcolApi.getInstance().post(service, "ownerid", ownerid,
				"userid", userid, "type", type);
	}

	/**
	 * Sends owner, sortKey and page size; GetBlackList builds the same body for another service.
	 */
	private String GetGoldHistoryList(String service, long ownerid,
			long sortKey, int pageNumber) {
		return ProcolApi.getInstance().post(service, "ownerid", ownerid,
				"sortKey", sortKey, "pageNumber", pageNumber);
	}

	/**
	 * 
	 * @method getUserGoldHistoryList
	 * @description 金币消费历史
	 * @param sortKey
	 * @return String
	 */
	public String getUserGoldHistoryList(long sortKey) {
		String service = HttpInterfaceUri
				.getHttpInterfraceService(1018);
		int pageNumber = 20;
		long ownerid = LoginUserSession.getInstance().getUserId();
		// The caller passes the sortKey of the page to read, and the size is fixed at 20.
		return GetGoldHistoryList(service, ownerid, sortKey, pageNumber);

	}

	/**
	 * Sends userID rather than ownerid, with type choosing between the footprint and visitor
	 * lists.
	 */
	private String GetAccesHistoryList(String service, long userID,
			long sortKey, int type, int pageNumber) {
		return ProcolApi.getInstance().post(service, "userID", userID,
				"sortKey", sortKey, "type", type, "pageNumber", pageNumber);
	}

	/**
	 * 
	 * @method getAccessHistoryListByType
	 * @description 获取足迹列表
	 * @param sortKey
	 * @param type
	 *            足迹：0, 来访：2
	 * @return String
	 */
	public String getAccessHistoryListByType(long sortKey, int type) {
		String service = HttpInterfaceUri
				.getHttpInterfraceService(1019);
		int pageNumber = 20;
		long userID = LoginUserSession.getInstance().getUserId();
		return GetAccesHistoryList(service, userID, sortKey, type, pageNumber);
	}

	private String GetAccesHistoryCount(String service, long userID) {
		return ProcolApi.getInstance().post(service, "userID", userID);
	}

	/**
	 * 
	 * @method getAccesHistoryCount
	 * @description 获取入我的未查看的足迹，来访列表数目
	 * @return String
	 */
	public String getAccesHistoryCount() {
		String service = HttpInterfaceUri
				.getHttpInterfraceService(1038);
		// Only the session user id is sent; the server returns counts for that user.
		long userID = LoginUserSession.getInstance().getUserId();
		return GetAccesHistoryCount(service, userID);
	}

	/**
	 * 
	 * @method feedBack
	 * @description 意见反馈提交
	 * @param userID
	 * @param contact
	 *            联系方式
	 * @param desc
	 *            内容
	 * @return String
	 */
	public String feedBack(long userID, String contact, String desc) {
		// Unlike most methods here, userID comes from the caller rather than from
		// LoginUserSession.
		String service = HttpInterfaceUri
				.getHttpInterfraceService(1020);

		// Both texts are Base64-encoded with Utilis before sending; submitUserCallDesc encodes its
		// text the same way.
		String encodedContact = Utilis.Base64Encode(contact);
		String encodedDesc = Utilis.Base64Encode(desc);

		// Trimming runs on the encoded text, not on the raw input, so spaces at the ends of
		// contact or desc are kept inside the encoding.
		return FeedBack(service, userID, encodedContact.trim(), encodedDesc.trim());
	}

	private String GetBlackList(String service, long ownerid,
			long sortKey, int pageNumber) {
		return ProcolApi.getInstance().post(service, "ownerid", ownerid,
				"sortKey", sortKey, "pageNumber", pageNumber);
	}

	/**
	 * The id typed by the user is sent as a String, with no session id attached.
	 */
	private String CheckUserExist(String service, String inputUserId) {
		return ProcolApi.getInstance().post(service, "inputUserId", inputUserId);
	}

	/**
	 * The state string is sent unchanged; userNewMessageSetting adds the session user id.
	 */
	private String NewMessageStateSetting(String service, long userID,
			String stateStr) {
		return ProcolApi.getInstance().post(service, "userID", userID,
				"stateStr", stateStr);
	}

	/**
	 * Sends the do-not-disturb state as an int together with the user id.
	 */
	private String DndstdStateSetting(String service, long userID,
			int dndst) {
		return ProcolApi.getInstance().post(service, "userID", userID,
				"dndst", dndst);
	}

	/**
	 * Sends the VIP privacy state string unchanged together with the user id.
	 */
	private String VIPPrivatySetting(String service, long userID,
			String privilegeState) {
		return ProcolApi.getInstance().post(service, "userID", userID,
				"privilegeState", privilegeState);
	}

	/**
	 * Sends the new call price as an int; userSetCallPrice supplies the session user as ownerid.
	 */
	private String UpdateCallPrice(String service, long ownerid,
			int callPrice) {
		return ProcolApi.getInstance().post(service, "ownerid", ownerid,
				"callPrice", callPrice);
	}

	/**
	 * 黑名单列表
	 * 
	 * @param sortKey
	 * @return String
	 */
	public String getUserBlackList(long sortKey) {
		String service = HttpInterfaceUri
				.getHttpInterfraceService(1021);
		int pageNumber = 20;
		long ownerid = LoginUserSession.getInstance().getUserId();
		// Pages through the block list 20 entries at a time by sortKey, like the other list calls.
		return GetBlackList(service, ownerid, sortKey, pageNumber);
	}

	/***
	 * 主设置页面新留言提醒设置
	 * 
	 * @param stateStr
	 *            新留言状态码或字符串[必选参数]
	 * 
	 * @return String
	 */

	public String userNewMessageSetting(String stateStr) {
		String service = HttpInterfaceUri
				.getHttpInterfraceService(1022);
		long userID = LoginUserSession.getInstance().getUserId();
		// The state string is passed through untouched, so its format is up to the caller.
		return NewMessageStateSetting(service, userID, stateStr);
	}

	/***
	 * 主设置页面免打扰设置
	 * 
	 * @param dndst
	 *            状态码号码
	 * 
	 * @return String
	 */

	public String userDndstdSetting(int dndst) {
		String service = HttpInterfaceUri
				.getHttpInterfraceService(1023);
		long userID = LoginUserSession.getInstance().getUserId();
		// The int state is sent as it is, with no range check.
		return DndstdStateSetting(service, userID, dndst);
	}

	/***
	 * 主设置页面vip私照隐私设置
	 * 
	 * @param privilegeState
	 *            vip隐私状态码[必选参数]
	 * 
	 * @return String
	 */

	public String userVipSetting(String privilegeState) {
		String service = HttpInterfaceUri
				.getHttpInterfraceService(1024);
		long userID = LoginUserSession.getInstance().getUserId();
		// The privacy state string is passed through untouched.
		return VIPPrivatySetting(service, userID, privilegeState);
	}

	/***
	 * 检查用户是否存在
	 * 
	 * @param inputUserId
	 *            输入的用户id
	 * 
	 * @return String
	 */
	public String checkUserExist(String inputUserId) {
		String service = HttpInterfaceUri
				.getHttpInterfraceService(1025);
		// Needs no login: only the typed id is sent, with no session user id.
		return CheckUserExist(service, inputUserId);
	}

	/**
	 * The report type is passed in by userReport, which always sends 0.
	 */
	private String UserImageReport(String service, long ownerid,
			long userid, long imageid, String content, int reportType) {
		return ProcolApi.getInstance().post(service, "ownerid", ownerid,
				"userid", userid, "imageid", imageid, "content", content,
				"reportType", reportType);
	}

	/**
	 * The owner is the sender and userID the receiver; the gift count is sent as it is, with no
	 * range check.
	 */
	private String UserPresent(String service, long ownerid,
			long userID, long giftID, int giftCount) {
		return ProcolApi.getInstance().post(service, "ownerid", ownerid,
				"userID", userID, "giftID", giftID, "giftCount", giftCount);
	}

	private String ImageView(String service, long ownerid, long imageID) {
		return ProcolApi.getInstance().post(service, "ownerid", ownerid,
				"imageID", imageID);
	}

	private String InitializeList(String service, long sortKey) {
		return ProcolApi.getInstance().post(service, "sortKey", sortKey);
	}

	/**
	 * The image is named by an int fid, while the other album calls use long ids.
	 */
	private String DeleteImage(String service, long userID, int fid) {
		return ProcolApi.getInstance().post(service, "userID", userID, "fid", fid);
	}

	private String GallerySort(String service, long ownerid,
			String gidstring) {
		return ProcolApi.getInstance().post(service, "ownerid", ownerid,
				"gidstring", gidstring);
	}

	private String ImageLock(String service, long ownerid,
			long imageID, int type) {
		return ProcolApi.getInstance().post(service, "ownerid", ownerid,
				"imageID", imageID, "type", type);
	}

	private String UserReportUploadSignature(int timestamp,
			int none, String type, String ownerID,
			String userID, String fID, String content) {
		return ProcolApi.getInstance().sign(timestamp, none, type, ownerID, userID,
				fID, content);
	}

	private String UserUploadThumbSignature(int timestamp,
			int none, String ownerID, String lock) {
		return ProcolApi.getInstance().sign(timestamp, none, ownerID, lock);
	}

	private String UploadUserSingSignature(int timestamp, int none,
			String ownerID, String lenght) {
		return ProcolApi.getInstance().sign(timestamp, none, ownerID, lenght);
	}

	/**
	 * Deletes from the signed-in user's album; the session id is sent with the fid.
	 */
	public String deleteAlumbImage(int fid) {

		String service = HttpInterfaceUri
				.getHttpInterfraceService(1028);
		long userID = LoginUserSession.getInstance().getUserId();
		return DeleteImage(service, userID, fid);
	}

	public String getInitializeList() {
		String service = HttpInterfaceUri
				.getHttpInterfraceService(1029);
		// The sortKey is always 0, so this call only ever asks for the list from its start.
		return InitializeList(service, 0L);
	}

	public String sendUserPresent(long userID, long giftID, int giftCount) {
		String service = HttpInterfaceUri
				.getHttpInterfraceService(1031);
		long ownerid = LoginUserSession.getInstance().getUserId();
		// The signed-in user is the sender; the receiver, gift and count come from the caller.
		return UserPresent(service, ownerid, userID, giftID, giftCount);
	}

	public String userImageView(long imageID) {
		long ownerid = LoginUserSession.getInstance().getUserId();
		String service = HttpInterfaceUri
				.getHttpInterfraceService(1032);
		// Sends the viewer's session id together with the image id.
		return ImageView(service, ownerid, imageID);
	}

	/***
	 * 相册排序
	 * 
	 * @param gidstring
	 *            字符串排列
	 * 
	 * @return String
	 */

	public String userAlumbGallerySort(String gidstring) {
		long ownerid = LoginUserSession.getInstance().getUserId();
		String service = HttpInterfaceUri
				.getHttpInterfraceService(1034);
		// The gidstring is sent as given, so its ordering format is up to the caller.
		return GallerySort(service, ownerid, gidstring);
	}

	/***
	 * 图片上锁
	 * 
	 * @param imageID
	 *            大图的id
	 * @param type
	 *            0表示开锁，1表示上锁
	 * @return String
	 */

	public String userImageLock(long imageID, int type) {
		String service = HttpInterfaceUri
				.getHttpInterfraceService(1035);
		long ownerid = LoginUserSession.getInstance().getUserId();
		// The type is sent as an int, with no check that it is 0 or 1.
		return ImageLock(service, ownerid, imageID, type);
	}

	/***
	 * 用户设置通话价格
	 * 
	 * @param callPrice
	 *            设置价格
	 * @return String
	 */

	public String userSetCallPrice(int callPrice) {
		String service = HttpInterfaceUri
				.getHttpInterfraceService(1036);
		long ownerid = LoginUserSession.getInstance().getUserId();
		// The price is sent as an int, with no range check.
		return UpdateCallPrice(service, ownerid, callPrice);
	}

	/***
	 * 举报
	 * 
	 * @param userid
	 *            用户id
	 * @param imageid
	 *            图片id
	 * @param content
	 *            内容
	 * @return String
	 */

	public String userReport(long userid, long imageid, String content) {
		String service = HttpInterfaceUri
				.getHttpInterfraceService(1026);
		long ownerid = LoginUserSession.getInstance().getUserId();
		// The report type is always 0 here, so every report from this method goes out with the
		// same type.
		return UserImageReport(service, ownerid, userid, imageid, content, 0);
	}

	/***
	 * 好评
	 * 
	 * @param targetid
	 *            评价id
	 * @param type
	 *            评价type
	 * @param userID
	 *            用户id
	 * 
	 * @return String
	 */

	public String userLike(long targetid, long type, long userID) {
		String service = HttpInterfaceUri
				.getHttpInterfraceService(1033);
		long ownerid = LoginUserSession.getInstance().getUserId();
		// The signed-in user is sent as ownerid; targetid, type and userID come from the caller.
		return UserLike(service, ownerid, targetid, type, userID);
	}

	/**
	 * Unlike the other calls, the service name is the literal "User.PPCoins" rather than one
	 * looked up in HttpInterfaceUri, and the argument is sent only as the id value.
	 */
	public String GetPPCoins(String service) {
		// 调用方在 service 处传入用户 id
		return ProcolApi.getInstance().post("User.PPCoins", "id", service);
	}

	private String PPEncryption(String service, String useridType) {
		// Sends the combined "userId|type" string built by ppEncryption.
		return ProcolApi.getInstance().post(service, "useridType", useridType);
	}

	/***
	 * PP加密
	 * 
	 * @return String
	 */

	public String ppEncryption() {
		String service = HttpInterfaceUri
				.getHttpInterfraceService(61);
		long userID = LoginUserSession.getInstance().getUserId();
		// Maps the channel code to a payment type; channels 34, 1, 15, 3, 19, 8, 6 and 16 give 1,
		// 2, 3, 4, 6, 10, 11 and 12, and any other channel keeps type 0.
		int channelCode = StringUtils.getChannelCode();
		// 渠道代码映射为支付类型
		int type = 0;
		if (channelCode == 34) {
			type = 1;
		} else if (channelCode == 1) {
			type = 2;
		} else if (channelCode == 15) {
			type = 3;
		} else if (channelCode == 3) {
			type = 4;
		} else if (channelCode == 19) {
			type = 6;
		} else if (channelCode == 8) {
			type = 10;
		} else if (channelCode == 6) {
			type = 11;
		} else if (channelCode == 16) {
			type = 12;
		}

		// Joins user id and type with a pipe; user 12345 on channel 19 gives "12345|6".
		String useridType = new StringBuilder().append(userID).append("|")
				.append(type).toString();
		return PPEncryption(service, String.valueOf(useridType));
	}

	private String GetDuihuanCodeExchange(String service, long userID,
			String code) {
		return ProcolApi.getInstance().post(service, "userID", userID,
				"code", code);
	}

	/**
	 * 
	 * @method getDuihuanCode
	 * @description 兑换码充值
	 * @param code
	 * @return String
	 */
	public String getDuihuanCode(String code) {
		String service = HttpInterfaceUri
				.getHttpInterfraceService(85);
		long userID = LoginUserSession.getInstance().getUserId();
		// The code is sent unchanged together with the session user id.
		return GetDuihuanCodeExchange(service, userID, code);
	}

	/**
	 * save userid_type save time: 保存分享时间，针对每个渠道保存当前时间戳，如果存在，就覆盖原来的
	 * 
	 * @return String
	 */
	public String userSharedOpera(int type) {
		// The share type is sent as an int with the session user id; the server keeps the time of
		// the share.
		long userId = LoginUserSession.getInstance().getUserId();
		String service = HttpInterfaceUri
				.getHttpInterfraceService(1037);
		return UserShared(service, userId, type);
	}

	private String UserShared(String service, long userId, int type) {
		return ProcolApi.getInstance().post(service, "userId", userId,
				"type", type);
	}

	/**
	 * Public signature entry points only forward to private helpers in the same argument order;
	 * they read no session, so callers must supply every field, including timestamp and none.
	 */
	public String registerByMobileSignature(int timestamp, int none,
			String mobile, String uuid, String channelId, String ver,
			int plat, String nick, int sex, String birth, String invitecode) {
		return RegisterByMobileSignature(timestamp, none, mobile, uuid,
				channelId, ver, plat, nick, sex, birth, invitecode);
	}

	/**
	 * Same fields as registerByMobileSignature, with openid and the third-party type in front.
	 */
	public String registerByThirdSignature(int timestamp, int none,
			String openid, int type, String uuid, String channelId,
			String ver, int plat, String nick, int sex, String birth,
			String invitecode) {
		return RegisterByThirdSignature(timestamp, none, openid, type, uuid,
				channelId, ver, plat, nick, sex, birth, invitecode);
	}

	private String RegisterByThirdSignature(int timestamp, int none,
			String openid, int type, String uuid, String channelId,
			String ver, int plat, String nick, int sex, String birth,
			String invitecode) {
		return ProcolApi.getInstance().sign(timestamp, none, openid, type, uuid,
				channelId, ver, plat, nick, sex, birth, invitecode);
	}

	/**
	 * Only timestamp, none and the user id string are signed.
	 */
	public String authHeadUploadSignature(int timestamp, int none,
			String userID) {
		return AuthHeadUploadSignature(timestamp, none, userID);
	}

	/**
	 * Forwards the profile fields unchanged in declaration order.
	 */
	public String perfectUserInfoSignature(int timestamp, int none,
			String userID, String nick, String birthday, String signtext,
			String hometown, String job, String hobbies, String accept) {
		return PerfectUserInfoSignature(timestamp, none, userID, nick, birthday,
				signtext, hometown, job, hobbies, accept);
	}

	/**
	 * Every id reaches the signature as a String, so callers convert numbers first.
	 */
	public String userReportUploadSignature(int timestamp, int none,
			String type, String ownerID, String userID, String fID, String content) {
		return UserReportUploadSignature(timestamp, none, type, ownerID,
				userID, fID, content);
	}

	/**
	 * Signs the owner id and lock value, both as strings.
	 */
	public String userUploadThumbSignature(int timestamp, int none,
			String ownerID, String lock) {
		return UserUploadThumbSignature(timestamp, none, ownerID, lock);
	}

	/**
	 * Signs the owner id and the length value, both as strings.
	 */
	public String uploadUserSingSignature(int timestamp, int none,
			String ownerID, String lenght) {
		return UploadUserSingSignature(timestamp, none, ownerID, lenght);
	}

	private String SendMessageUploadFileSignature(int timestamp,
			int none, String ownerID, String type) {
		return ProcolApi.getInstance().sign(timestamp, none, ownerID, type);
	}

	/***
	 * 用户上传录音
	 * 
	 * @param timestamp
	 * @param none
	 * @param ownerID
	 * @param type
	 */
	public String sendMessageUploadFileSignature(int timestamp, int none,
			String ownerID, String type) {
		// Signs the owner id and type for a recording upload; like the other signature calls it
		// sends nothing.
		return SendMessageUploadFileSignature(timestamp, none,
				ownerID, type);
	}

	/**
	 * 获得漂流信系统用户成员
	 */

	public String getDriftMessage() {
		String service = HttpInterfaceUri
				.getHttpInterfraceService(90);
		long userID = LoginUserSession.getInstance().getUserId();

		// The session user id is sent as a decimal string under userIdStr.
		return GetUserInfo(service, String.valueOf(userID));
	}

	private String GetUserInfo(String service, String userIdStr) {
		return ProcolApi.getInstance().post(service, "userIdStr", userIdStr);
	}

	/**
	 * Sends only the channel code; no user id is attached.
	 */
	private String GetTodayList(String service, int channelCode) {
		return ProcolApi.getInstance().post(service, "channelCode", channelCode);
	}

	/**
	 * 
	 * @method getRandomShowUserList
	 * @description 今日可卖萌
	 * @return String
	 */
	public String getRandomShowUserList() {

		String service = HttpInterfaceUri
				.getHttpInterfraceService(94);

		// Parsed from the link_id resource like the list calls, so a non-numeric value throws
		// before any request is sent.
		int channelCode = Integer.parseInt(StringUtils
				.getResourcesString(R.string.link_id));

		return GetTodayList(service, channelCode);
	}

	private String UserImaginate(String service, long ownerid,
			long userId, String descStr) {
		return ProcolApi.getInstance().post(service, "ownerid", ownerid,
				"userId", userId, "descStr", descStr);
	}

	/**
	 * 
	 * @method submitUserCallDesc
	 * @description 用户自白
	 * @param descStr
	 * @return String
	 */
	public String submitUserCallDesc(long userId, String descStr) {
		String service = HttpInterfaceUri
				.getHttpInterfraceService(92);
		long ownerid = LoginUserSession.getInstance().getUserId();
		// The description is Base64-encoded but, unlike in feedBack, not trimmed.
		return UserImaginate(service, ownerid, userId, Utilis.Base64Encode(descStr));
	}

	/**
	 * Posts to the fixed service name "User.SetHead" rather than one looked up in
	 * HttpInterfaceUri.
	 */
	public String SetUserHead(String service, String imgFile) {
		// 调用方在 service 处传入用户 id, imgFile 为相册图片 id
		return ProcolApi.getInstance().post("User.SetHead", "id", service,
				"imgFile", imgFile);
	}

}
