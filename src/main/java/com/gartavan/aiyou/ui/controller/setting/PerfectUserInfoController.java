/*
 * Submits the current user's profile fields to the server, either together with an avatar image or
 * without one, and reports the outcome to PerfectUserInfoActivity. updateUserInfoHeadSubmit
 * uploads through ImageUploadUtils, and updateUserInfoSubmit calls AccountApi with several fields
 * Base64-encoded; both run inside asynCall. On success each writes the returned data into
 * LoginUserSession, and the avatar path also writes it to DB_MyUsers. Each then posts
 * UPDATE_USERINFO_SUCCESS to mHandler, whose callback calls UpdateSuccess or UpdateFailure.
 * initUIHandler must run before either submit method.
 */
package com.gartavan.aiyou.ui.controller.setting;

import android.os.Handler;
import android.os.Message;

import com.prirabex.voicegames.tool.Utilis;
import com.prirabex.voicegames.webapi.AccountApi;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.base.BaseRunnable;
import com.gartavan.aiyou.db.DB_MyUsers;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.json.JsonUpdateUserInfo;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;
import com.gartavan.aiyou.net.utils.ImageUploadUtils;
import com.gartavan.aiyou.ui.activity.setting.PerfectUserInfoActivity;

/**
 * 完善用户信息页面的逻辑
 */
public class PerfectUserInfoController extends BaseController {

	/**
	 * Set by setBaseActivity through a cast to PerfectUserInfoActivity.
	 */
	private  PerfectUserInfoActivity fillInformationActivity;
	public PerfectUserInfoController(BaseActivity baseActivity) {
		super(baseActivity);
	}
	
	@Override
	public BaseActivity getActivity() {
		return fillInformationActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity baseActivity) {
		this.fillInformationActivity=(PerfectUserInfoActivity)baseActivity;
	}


	/**
	 * 更新用户信息（包括头像）
	 * @param nick_name   昵称
	 * @param birth_date    生日
	 * @param signature    个性签名
	 * @param hometown 家乡
	 * @param profession  职业
	 * @param hobby    爱好
	 * @param type  我接受的语音形式
	 */
	public void  updateUserInfoHeadSubmit( final String  nick_name, final  String  birth_date, final String  signature ,final String hometown,final String profession,final String hobby,final String type){
		asynCall(new BaseRunnable() {
			@Override
			protected void onRunning() {
				// The image is referenced by the file name avatar_rect.jpg, and the text fields
				// follow the listener in the argument list.
				ImageUploadUtils.PerfectUserInfoUpdateSubmitImpl("avatar_rect.jpg", new ResponseListener() {
					
					@Override
					public void requestSuccess(Object responseObj) {
                     if(responseObj!=null){
                    	JsonUpdateUserInfo  jsonUpdateUserInfo= (JsonUpdateUserInfo ) responseObj;
                    	if (jsonUpdateUserInfo!=null&&jsonUpdateUserInfo.data!=null) {
                    		JsonUpdateUserInfo.BasicsSubmitUserInfo  basicsSubmitUserInfo=jsonUpdateUserInfo.data;
							// Only the face field goes to the session here, while the full record
							// goes to DB_MyUsers.
							LoginUserSession.getInstance().setUserHead(basicsSubmitUserInfo.face);
							DB_MyUsers.updateUserInfo(basicsSubmitUserInfo);
						}
                    	}
                   // Success is posted even when the response or its data is null, so the activity
                   // reports success with no local update.
                   mHandler.sendEmptyMessage(UPDATE_USERINFO_SUCCESS);
                     }
					
					@Override
					public void requestFailure(int errorCode, String errorMessage) {
						Message message=new Message();
						message.what=UPDATE_USERINFO_FAILURE;
						message.obj=errorMessage;
						mHandler.sendMessage(message);
					}
				}, nick_name, birth_date, signature, hometown, profession, hobby, type);
			}
			@Override
			protected void onException(Exception e) {
				mHandler.sendEmptyMessage(UPDATE_USERINFO_FAILURE);
				
			}
		});
	}
	

	/**
	 * 更新用户信息
	 * @param nickname   昵称
	 * @param birthday    生日
	 * @param siText    个性签名
	 * @param hometownText 家乡
	 * @param mSelectWork  职业
	 * @param mFlowText    爱好
	 * @param mSelectGame  我接受的语音形式
	 */
	public void  updateUserInfoSubmit( final String  nickname, final  String  birthday, final String  siText ,final String hometownText,final String mSelectWork,final String mFlowText,final String mSelectGame){
		asynCall(new BaseRunnable() {
			@Override
			protected void onRunning() {
				System.out.println("------- hometownText="+hometownText);
				// nickname, siText, hometownText, mFlowText and mSelectGame are Base64-encoded
				// before sending, while birthday and mSelectWork go as plain strings.
				String  result= AccountApi.getInstance().updateUserInfoSubmit(Utilis.Base64Encode(nickname),birthday, Utilis.Base64Encode(siText),Utilis.Base64Encode(hometownText),mSelectWork, Utilis.Base64Encode(mFlowText),Utilis.Base64Encode(mSelectGame));
			
				ResponseParse.getInstance().parseJsonData(result, JsonUpdateUserInfo.class, new ResponseListener() {
					
					@Override
					public void requestSuccess(Object responseObj) {
						if (responseObj!=null) {
							JsonUpdateUserInfo jsonUpdateUserInfo=(JsonUpdateUserInfo)responseObj;
							if (jsonUpdateUserInfo!=null&&jsonUpdateUserInfo.data!=null) {
								JsonUpdateUserInfo.BasicsSubmitUserInfo  basicsSubmitUserInfo=jsonUpdateUserInfo.data;
								// Unlike the avatar path, this updates the whole session record
								// and does not write to DB_MyUsers.
								LoginUserSession.getInstance().updateUserInfo(basicsSubmitUserInfo);
							}
						}
					   mHandler.sendEmptyMessage(UPDATE_USERINFO_SUCCESS);
					}
					
					@Override
					public void requestFailure(int errorCode, String errorMessage) {
						Message message=new Message();
						message.what=UPDATE_USERINFO_FAILURE;
						message.obj=errorMessage;
						mHandler.sendMessage(message);
					}
				});
			}
			@Override
			protected void onException(Exception e) {
				// Any exception ends in the same failure code, with no text.
				mHandler.sendEmptyMessage(UPDATE_USERINFO_FAILURE);
			}
		});
	}
	
	/**
	 * Both submit methods share these two codes, so the activity cannot tell which one finished.
	 */
	public static final  int  UPDATE_USERINFO_SUCCESS=1;
	public static final  int  UPDATE_USERINFO_FAILURE=2;
	private  Handler  mHandler;
	@Override
	public void initUIHandler() {
		// Created on the Looper of the thread that calls initUIHandler, which is also where
		// UpdateSuccess and UpdateFailure then run.
		mHandler=new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case UPDATE_USERINFO_SUCCESS:
					fillInformationActivity.UpdateSuccess();
					break;
				case UPDATE_USERINFO_FAILURE:
					String failureStr=null;
					// Exception paths carry no obj, so UpdateFailure gets null rather than the
					// string "null".
					if (msg.obj!=null) {
						failureStr=String.valueOf(msg.obj);
					}
					fillInformationActivity.UpdateFailure(failureStr);
					break;

				default:
					break;
				}
				return true;
			}
		});
	}
}
