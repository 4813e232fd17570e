/*
 * Posts multipart requests that carry an image file plus signed form fields, for registration,
 * third-party registration, identity-photo upload, profile completion, user reports and album
 * uploads. The methods share one sequence: make a truncated millisecond timestamp and a random
 * nonce, compute a signature over the same values later put into the form, and fill the parameter
 * map with a numeric service code. They then validate the local file where one is required, upload
 * to ProcolApi's URL, and parse the reply into a method-specific JSON bean. Local validation
 * failures and empty replies reach the caller's listener as error code 110, and parse results are
 * forwarded unchanged.
 */
package com.gartavan.aiyou.net.utils;

import android.util.Log;

import com.prirabex.voicegames.tool.Utilis;
import com.prirabex.voicegames.webapi.AccountApi;
import com.prirabex.voicegames.webapi.ProcolApi;
import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.EncryptUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.json.JsonBasicsBean;
import com.gartavan.aiyou.json.JsonOneSelfUserInfo;
import com.gartavan.aiyou.json.JsonUpdateUserInfo;
import com.gartavan.aiyou.json.JsonUploadPhotoResultBean;
import com.gartavan.aiyou.net.FileUpload;
import com.gartavan.aiyou.net.HttpInterfaceUri;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;
import com.gartavan.aiyou.tool.Phone;

import java.util.HashMap;
import java.util.Map;

public class ImageUploadUtils {
	public static final String TAG = "HeadUploadUtils";
	
	/**
	 * Registers by mobile number with an avatar under service code 1004. The signature is computed
	 * from the same values that go into the form. Any change to a form value must also be passed
	 * to registerByMobileSignature in the same form, or the signed values and the sent values will
	 * differ.
	 */
	public static void UserRegisterUploadHeadFile(String fileName, 
			final ResponseListener responseListener, String mobile, String nick, int sex, String Birth, String invitationCode){
		// Casting the millisecond clock to int keeps only its low 32 bits, so the value can be
		// negative and is not a readable time. The same number is both signed and sent.
		int timestamp = (int) System.currentTimeMillis();
		int nonce = AppUtils.getRandomNumber();
		String channelldm = String.valueOf(StringUtils.getChannelCode());
		String ver = AppUtils.getApkVersion(AppContext.getInstance().getApplication());
		int plat = 1;
		
		// The device string joins an empty MAC slot with the IMEI, IMSI and device id, each tagged
		// with a label and closed by '|'.
		String UDID = "MAC#"+ "|IMEI#"+ Phone.GetImei() +"|IMSI#"+ Phone.GetImsi() +"|UDID#"+Phone.DeviceId()+"|";
		try {
			// If encryption throws, the exception is only printed, and the plain device string is
			// what gets signed and sent as uuid.
			UDID = EncryptUtils.encrypt(UDID,"YOUR_ENCRYPT_KEY");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The nickname is Base64-encoded before signing, so the signature and the nick field both
		// carry the encoded form.
		nick = Utilis.Base64Encode(nick);
		
		String Signature = AccountApi.getInstance().registerByMobileSignature(timestamp, nonce,mobile, UDID, channelldm, ver, plat,nick, sex, Birth, invitationCode);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("timestamp", String.valueOf(timestamp));
		params.put("nonce", String.valueOf(nonce));
		params.put("signature", Signature);
		params.put("service", HttpInterfaceUri.getHttpInterfraceService(1004));
		params.put("mobile", mobile);
		
		params.put("uuid", UDID);
		params.put("channelId", channelldm);
		params.put("ver", ver);
		params.put("plat", String.valueOf(plat));
		params.put("p", "android");
		
		params.put("nick", nick);
		params.put("sex", String.valueOf(sex));
		params.put("birth", Birth);
		params.put("invitationcode", invitationCode);
		
		// The parameter map is already built here, but when the file is missing nothing is sent
		// and the listener gets code 110.
		boolean isFileOk = FileManager.checkFileIsExists(FileManager.FileType.Image, fileName);
		if(!isFileOk){
			responseListener.requestFailure(110, "请先选择头像");
			return;
		}
		float recorderLenth = FileManager.fileSize(fileName);
		Log.i(TAG, isFileOk + "头像大小:"+recorderLenth);
		// A file whose reported size is above 61 is rejected with code 110 before any network
		// call. A size of 61 or less goes on to the upload.
		if(recorderLenth > 61){
			responseListener.requestFailure(110, "文件太小");
			return;
		}
		
		Map<String, String> fileMap = new HashMap<String, String>();
		// The multipart part is named file and points at the full path that FileManager resolves
		// inside the Image directory.
		fileMap.put("file", FileManager.getInitModelFullDir(FileManager.FileType.Image,fileName));
		
		// formFileUpload returns the reply body as a string, so the upload runs on whichever
		// thread calls this method.
		String uploadResult = FileUpload.formFileUpload(ProcolApi.getInstance().getHttpUrl(), 
				params, fileMap);
		
		// An empty reply is reported as code 110. Otherwise the reply is parsed into
		// JsonOneSelfUserInfo, and the wrapper listener forwards success and failure unchanged.
		if(!StringUtils.stringEmpty(uploadResult)){
			ResponseParse.getInstance().parseJsonData(uploadResult, JsonOneSelfUserInfo.class, new ResponseListener() {
				@Override
				public void requestSuccess(Object obj) {
					responseListener.requestSuccess(obj);
				}

				@Override
				public void requestFailure(int errorCode, String fail) {
					responseListener.requestFailure(errorCode, fail);
				}
			});
		}else{
			responseListener.requestFailure(110, "Response result is empty!");
		}
	}
	
	/**
	 * Third-party registration follows the mobile flow but signs and sends openId and type instead
	 * of mobile, under service code 1009. The reply is parsed into the same JsonOneSelfUserInfo
	 * bean.
	 */
	public static void UserRegisterUploadHeadFileByThird(String fileName, 
			final ResponseListener responseListener, String openId, int type, String nick, int sex, String Birth, String invitationCode){
		int timestamp = (int) System.currentTimeMillis();
		int nonce = AppUtils.getRandomNumber();
		String channelldm = String.valueOf(StringUtils.getChannelCode());
		String ver = AppUtils.getApkVersion(AppContext.getInstance().getApplication());
		int plat = 1;
		
		String UDID = "MAC#"+ "|IMEI#"+ Phone.GetImei() +"|IMSI#"+ Phone.GetImsi() +"|UDID#"+Phone.DeviceId()+"|";
		try {
			UDID = EncryptUtils.encrypt(UDID,"YOUR_ENCRYPT_KEY");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		nick = Utilis.Base64Encode(nick);
		
		String Signature = AccountApi.getInstance().registerByThirdSignature(timestamp, nonce, openId, type, UDID, channelldm, ver, plat,nick, sex, Birth, invitationCode);
		
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("timestamp", String.valueOf(timestamp));
		params.put("nonce", String.valueOf(nonce));
		params.put("signature", Signature);
		params.put("service", HttpInterfaceUri.getHttpInterfraceService(1009));
		params.put("openId", openId);
		
		params.put("type", String.valueOf(type));
		params.put("uuid", UDID);
		params.put("channelId", channelldm);
		params.put("ver", ver);
		params.put("plat", String.valueOf(plat));
		
		params.put("p", "android");
		params.put("nick", nick);
		params.put("sex", String.valueOf(sex));
		
		params.put("birth", Birth);
		params.put("invitationcode", invitationCode);
		
		// The file rules match mobile registration: the file must exist in the Image directory and
		// report a size of 61 or less.
		boolean isFileOk = FileManager.checkFileIsExists(FileManager.FileType.Image, fileName);
		if(!isFileOk){
			responseListener.requestFailure(110, "请先选择头像");
			return;
		}
		float recorderLenth = FileManager.fileSize(fileName);
		Log.i(TAG, isFileOk + "头像大小:"+recorderLenth);
		if(recorderLenth > 61){
			responseListener.requestFailure(110, "文件太小");
			return;
		}
		
		Map<String, String> fileMap = new HashMap<String, String>();
		fileMap.put("file", FileManager.getInitModelFullDir(FileManager.FileType.Image,fileName));
		
		String uploadResult = FileUpload.formFileUpload(ProcolApi.getInstance().getHttpUrl(), 
				params, fileMap);
		if(!StringUtils.stringEmpty(uploadResult)){
			ResponseParse.getInstance().parseJsonData(uploadResult, JsonOneSelfUserInfo.class, new ResponseListener() {
				@Override
				public void requestSuccess(Object obj) {
					responseListener.requestSuccess(obj);
				}

				@Override
				public void requestFailure(int errorCode, String fail) {
					responseListener.requestFailure(errorCode, fail);
				}
			});
		}else{
			responseListener.requestFailure(110, "Response result is empty!");
		}
	}
	
	//上传认证头像
	public static void UserUploadAuthHeadFile(String fileName, final ResponseListener responseListener){
		// Uploads the identity photo for the session user under service code 1012. Only the
		// timestamp, nonce and user id are signed, and the reply is parsed into JsonBasicsBean.
		int timestamp = (int) System.currentTimeMillis();
		int nonce = AppUtils.getRandomNumber();
		// The user id is read from LoginUserSession, turned into text once, and used for both the
		// signature and the id field.
		String id = String.valueOf(LoginUserSession.getInstance().getUserId());
		
		String Signature = AccountApi.getInstance().authHeadUploadSignature(timestamp, nonce, id);
		
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("timestamp", String.valueOf(timestamp));
		params.put("nonce", String.valueOf(nonce));
		params.put("signature", Signature);
		params.put("service", HttpInterfaceUri.getHttpInterfraceService(1012));
		params.put("id", id);
		
		boolean isFileOk = FileManager.checkFileIsExists(FileManager.FileType.Image, fileName);
		if(!isFileOk){
			responseListener.requestFailure(110, "没有头像");
			return;
		}
		float recorderLenth = FileManager.fileSize(fileName);
		Log.i(TAG, isFileOk + "头像大小:"+recorderLenth);
		if(recorderLenth > 61){
			responseListener.requestFailure(110, "文件太小");
			return;
		}
		
		Map<String, String> fileMap = new HashMap<String, String>();
		fileMap.put("file", FileManager.getInitModelFullDir(FileManager.FileType.Image,fileName));
		
		String uploadResult = FileUpload.formFileUpload(ProcolApi.getInstance().getHttpUrl(), 
				params, fileMap);
		if(!StringUtils.stringEmpty(uploadResult)){
			ResponseParse.getInstance().parseJsonData(uploadResult, JsonBasicsBean.class, new ResponseListener() {
				@Override
				public void requestSuccess(Object obj) {
					responseListener.requestSuccess(obj);
				}

				@Override
				public void requestFailure(int errorCode, String fail) {
					responseListener.requestFailure(errorCode, fail);
				}
			});
		}else{
			responseListener.requestFailure(110, "Response result is empty!");
		}
	}
	
	/**
	 * 完善用户信息 的资料保存接口
	 * @param fileName				头像文件名
	 * @param responseListener		回调
	 * @param nickText				昵称(base64编码)
	 * @param birthdayText			生日
	 * @param signText				签名(base64编码)
	 * @param hometownText			故乡(base64编码)
	 * @param jobText				职业
	 * @param hobbiesText			兴趣爱好(base64编码)
	 * @param yuehuiText			最爱约会(base64编码)
	 */
	public static void PerfectUserInfoUpdateSubmitImpl(String fileName, 
			final ResponseListener responseListener, String nickText, String birthdayText, String signText, String hometownText, String jobText, String hobbiesText, String yuehuiText){
		// The user id comes from the session. Five free-text fields are Base64-encoded here,
		// before signing, while birthday and job are signed and sent exactly as passed in.
		int timestamp = (int) System.currentTimeMillis();
		int nonce = AppUtils.getRandomNumber();
		String id = String.valueOf(LoginUserSession.getInstance().getUserId());
		
		nickText = Utilis.Base64Encode(nickText);
		signText = Utilis.Base64Encode(signText);
		hobbiesText = Utilis.Base64Encode(hobbiesText);
		yuehuiText = Utilis.Base64Encode(yuehuiText);
		hometownText = Utilis.Base64Encode(hometownText);
		System.out.println("------- hometownText=" + hometownText);
		// The signature takes the encoded values in the order id, nick, birthday, sign, hometown,
		// job, hobbies, yuehui, and the form below carries those same values.
		String Signature = AccountApi.getInstance().perfectUserInfoSignature(timestamp, nonce, id, nickText, birthdayText, signText, hometownText, jobText, hobbiesText, yuehuiText);
		
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("timestamp", String.valueOf(timestamp));
		params.put("nonce", String.valueOf(nonce));
		params.put("signature", Signature);
		params.put("service", HttpInterfaceUri.getHttpInterfraceService(1015));
		params.put("id", id);
		
		params.put("nickname", nickText);
		params.put("birthday", birthdayText);
		params.put("signtext", signText);
		params.put("hometown", hometownText);
		params.put("job", jobText);
		
		params.put("p", "android");
		params.put("hobbies", hobbiesText);
		params.put("yuehui", yuehuiText);
		
		
		boolean isFileOk = FileManager.checkFileIsExists(FileManager.FileType.Image, fileName);
		if(!isFileOk){
			responseListener.requestFailure(110, "请先选择头像");
			return;
		}
		float recorderLenth = FileManager.fileSize(fileName);
		Log.i(TAG, isFileOk + "头像大小:"+recorderLenth);
		if(recorderLenth > 61){
			responseListener.requestFailure(110, "文件太小");
			return;
		}
		
		Map<String, String> fileMap = new HashMap<String, String>();
		fileMap.put("file", FileManager.getInitModelFullDir(FileManager.FileType.Image,fileName));
		
		String uploadResult = FileUpload.formFileUpload(ProcolApi.getInstance().getHttpUrl(), 
				params, fileMap);
		if(!StringUtils.stringEmpty(uploadResult)){
			// A profile reply is parsed into JsonUpdateUserInfo rather than the user-info bean
			// used at registration.
			ResponseParse.getInstance().parseJsonData(uploadResult, JsonUpdateUserInfo.class, new ResponseListener() {
				@Override
				public void requestSuccess(Object obj) {
					responseListener.requestSuccess(obj);
				}

				@Override
				public void requestFailure(int errorCode, String fail) {
					responseListener.requestFailure(errorCode, fail);
				}
			});
		}else{
			responseListener.requestFailure(110, "Response result is empty!");
		}
	}
	
	/**
	 * Files a report about another user or message under service code 1026. The content is
	 * Base64-encoded before signing. reportType, the session id, reportMemberID and msgID are
	 * passed to the signature as strings, in that order, before the content.
	 */
	public static void UserReportUploadHeadFile(String fileName, 
			final ResponseListener responseListener, int reportType, long reportMemberID, long msgID, String reportContent){
		int timestamp = (int) System.currentTimeMillis();
		int nonce = AppUtils.getRandomNumber();
		String id = String.valueOf(LoginUserSession.getInstance().getUserId());
		reportContent = Utilis.Base64Encode(reportContent);
		
		String Signature = AccountApi.getInstance().userReportUploadSignature(timestamp, nonce, 
				String.valueOf(reportType), id, String.valueOf(reportMemberID), String.valueOf(msgID), reportContent);
		
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("timestamp", String.valueOf(timestamp));
		params.put("nonce", String.valueOf(nonce));
		params.put("signature", Signature);
		
		params.put("service", HttpInterfaceUri.getHttpInterfraceService(1026));
		params.put("type", String.valueOf(reportType));
		params.put("id", id);
		
		params.put("userID", String.valueOf(reportMemberID));
		params.put("fid", String.valueOf(msgID));
		params.put("content", reportContent);
		params.put("p", "android");
		
		Map<String, String> fileMap = new HashMap<String, String>();
		// A picture is attached only when reportType is 1 and fileName is non-empty, and only then
		// are the existence and size rules applied. Example: reportType 2 with a valid file name
		// still posts no file.
		if(reportType == 1){
			if(!StringUtils.stringEmpty(fileName)){
				boolean isFileOk = FileManager.checkFileIsExists(FileManager.FileType.Image, fileName);
				if(!isFileOk){
					responseListener.requestFailure(110, "请先选择图片");
					return;
				}
				float recorderLenth = FileManager.fileSize(fileName);
				Log.i(TAG, isFileOk + "头像大小:"+recorderLenth);
				if(recorderLenth > 61){
					responseListener.requestFailure(110, "文件太小");
					return;
				}
				fileMap.put("file", FileManager.getInitModelFullDir(FileManager.FileType.Image,fileName));
			}
		}
		
		// formFileUpload may get an empty fileMap here, so of the methods in this class only this
		// one can post the form without a file.
		String uploadResult = FileUpload.formFileUpload(ProcolApi.getInstance().getHttpUrl(), 
				params, fileMap);
		
		if(!StringUtils.stringEmpty(uploadResult)){
			ResponseParse.getInstance().parseJsonData(uploadResult, JsonBasicsBean.class, new ResponseListener() {
				@Override
				public void requestSuccess(Object obj) {
					responseListener.requestSuccess(obj);
				}

				@Override
				public void requestFailure(int errorCode, String fail) {
					responseListener.requestFailure(errorCode, fail);
				}
			});
		}else{
			responseListener.requestFailure(110, "Response result is empty!");
		}
	}
	
	/**
	 * Uploads a photo to the session user's album under service code 1027, signing the id and the
	 * lock value as text. Unlike the other methods, it checks and resolves the file in the Album
	 * directory, and it parses the reply into JsonUploadPhotoResultBean.
	 */
	public static void UserUploadImageImpl(String fileName, 
			final ResponseListener responseListener, int lock){
		int timestamp = (int) System.currentTimeMillis();
		int nonce = AppUtils.getRandomNumber();
		String id = String.valueOf(LoginUserSession.getInstance().getUserId());
			
		String Signature = AccountApi.getInstance().userUploadThumbSignature(timestamp, nonce, id, String.valueOf(lock));
		
		Map<String, String> params = new HashMap<String, String>();
			
		params.put("timestamp", String.valueOf(timestamp));
		params.put("nonce", String.valueOf(nonce));
		params.put("signature", Signature);
		params.put("service", HttpInterfaceUri.getHttpInterfraceService(1027));
		params.put("id", String.valueOf(LoginUserSession.getInstance().getUserId()));
		
		params.put("lock", String.valueOf(lock));
		
		// Existence and the upload path both use FileType.Album here, so a name that exists only
		// under Image fails with code 110.
		boolean isFileOk = FileManager.checkFileIsExists(FileManager.FileType.Album, fileName);
		if(!isFileOk){
			responseListener.requestFailure(110, "请先选择头像");
		    return;
		}
		float recorderLenth = FileManager.fileSize(fileName);
		Log.i(TAG, isFileOk + "头像大小:"+recorderLenth);
		if(recorderLenth > 61){
			responseListener.requestFailure(110, "文件太小");
		    return;
		}
		Map<String, String> fileMap = new HashMap<String, String>();
		fileMap.put("file", FileManager.getInitModelFullDir(FileManager.FileType.Album,fileName));
			
		String uploadResult = FileUpload.formFileUpload(ProcolApi.getInstance().getHttpUrl(), 
				params, fileMap);
		if(!StringUtils.stringEmpty(uploadResult)){
			ResponseParse.getInstance().parseJsonData(uploadResult, JsonUploadPhotoResultBean.class, new ResponseListener() {
	    		@Override
	    		public void requestSuccess(Object obj) {
	    			responseListener.requestSuccess(obj);
	    		}
				
				@Override
				public void requestFailure(int errorCode, String fail) {
					responseListener.requestFailure(errorCode, fail);
				}
			});
		}else{
			responseListener.requestFailure(110, "Response result is empty!");
		}
	}
}
