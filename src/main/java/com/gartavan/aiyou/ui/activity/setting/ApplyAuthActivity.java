/*
 * Shows the identity-verification application screen with three requirement rows: a bound mobile
 * number, a complete profile and a selfie gallery of at least four photos. A row that is done
 * shows its result, hides its arrow and stops being clickable. An unfinished row opens the screen
 * where the user can complete it. The rows are first filled from the local user table. On every
 * resume the basic user info is fetched on the global thread pool and passed to mHandler, which
 * saves it to the table and refreshes the rows and the liked and unlocked photo maps. The submit
 * button sends a signed form from a pool thread, and mHandler reports the result on the UI thread.
 */
package com.gartavan.aiyou.ui.activity.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prirabex.voicegames.webapi.AccountApi;
import com.prirabex.voicegames.webapi.ProcolApi;
import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.db.DB_MyUsers;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.json.JsonBasicsBean;
import com.gartavan.aiyou.json.JsonLookUserInfoBean;
import com.gartavan.aiyou.json.JsonOneSelfUserInfo;
import com.gartavan.aiyou.net.FileUpload;
import com.gartavan.aiyou.net.HttpInterfaceUri;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;
import com.gartavan.aiyou.ui.activity.album.AlbumDragActivity;
import com.gartavan.aiyou.ui.view.CustomTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ApplyAuthActivity extends BaseActivity implements View.OnClickListener
{
	private RelativeLayout bindPhoneLayout;
	private RelativeLayout fillInfoLayout;
	private RelativeLayout selifieLayout;
	
	private TextView bindPhoneText;
	private TextView fillInfoText;
	private TextView selifieText;
	
	private ImageView bindPhoneImage;
	private ImageView fillInfoImage;
	private ImageView selifieImage;
	private ImageView selifieLineView;
	
	private CustomTitleBar titleBar;
	private Button startAuthBtn;
	
	/**
	 * These are the message codes that mHandler switches on; each background result is turned into
	 * one of them.
	 */
	private static final int READ_USER_INFO_SUCCESS = 1;	//获取用户信息成功
	
	private static final int USER_AUTH_SUCCESS = 2;		//提交认证成功
	private static final int USER_AUTH_FAILURE = 3;		//提交认证失败
	

	/**
	 * Holds the copy read from the local user table at view setup; its sex value decides whether
	 * the selfie row is shown at all.
	 */
	private JsonOneSelfUserInfo.BasicsMySelefUserInfo myUsersInfo;
	/**
	 * Either checkInfoUpdate overload replaces this list. showSelfie, the selfie-row bundle and
	 * the submit check all read it, and it can be null.
	 */
	public ArrayList<JsonLookUserInfoBean.GalleryInfo> gallery;
	
	public final static String ALREAD_LIKE_MAP_KEY = "alread_like_map_key";
	public final static String ALREAD_LOCK_MAP_KEY = "alread_lock_map_key";

	/**
	 * Maps each id from the server's gallerylike list to true; it is cleared and rebuilt on each
	 * network refresh and passed to the album screen.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Boolean> alreadLikeMap = new HashMap<Integer, Boolean>();
	
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Boolean> alreadLockMap = new HashMap<Integer, Boolean>();
	
	@Override
	public int getContentViewLayoutId() {
		return R.layout.setting_apply_auth_activity;
	}

	@Override
	public void initViewsUIController() {
		
	}

	@Override
	public BaseController getUIController() 
	{
		return null;
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Running on every resume refreshes the rows after the user comes back from the bind,
		// profile or album screen.
		long userId = LoginUserSession.getInstance().getUserId();
		readLookUserInfo(userId);
	}
	
	@Override
	public void initViewsAndListeners() 
	{
		titleBar = (CustomTitleBar)findViewById(R.id.title_layout);
		titleBar.setShowBackTitle(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				ApplyAuthActivity.this.finish();
			}
		});
		
		bindPhoneLayout  = (RelativeLayout)findViewById(R.id.bind_photo_layout);
		fillInfoLayout = (RelativeLayout)findViewById(R.id.fill_info_layout);
		selifieLayout = (RelativeLayout)findViewById(R.id.selfie_layout);
		
		bindPhoneText = (TextView)findViewById(R.id.bind_photo_text);
		fillInfoText = (TextView)findViewById(R.id.fill_info_text);
		selifieText = (TextView)findViewById(R.id.selfie_text);
		
		bindPhoneImage = (ImageView)findViewById(R.id.bind_photo_arrow_icon);
		fillInfoImage = (ImageView)findViewById(R.id.fill_info_arrow_icon);
		selifieImage = (ImageView)findViewById(R.id.selfie_arrow_icon);
		selifieLineView = (ImageView)findViewById(R.id.auto_split_view);
		startAuthBtn = (Button)findViewById(R.id.auto_button);
		startAuthBtn.setOnClickListener(this);
		
		bindPhoneLayout.setOnClickListener(this);
		fillInfoLayout.setOnClickListener(this);
		selifieLayout.setOnClickListener(this);
		
		myUsersInfo = DB_MyUsers.queryUserInfo();
		checkInfoUpdate(myUsersInfo);
		
		// Sex 0 hides the selfie row and its divider. The network refresh only calls showSelfie,
		// which never changes visibility, so the row stays hidden.
		int sex = myUsersInfo.sex;
		if(sex == 0){
			selifieLayout.setVisibility(View.GONE);
			selifieLineView.setVisibility(View.GONE);
		}else{
			showSelfie();
		}

	}
	
	/**
	 * This overload, used for the local-table copy, updates gallery and the phone and profile rows
	 * but leaves the selfie row and both maps untouched.
	 */
	public void checkInfoUpdate(JsonOneSelfUserInfo.BasicsMySelefUserInfo myUsersInfo){
		if(myUsersInfo != null){
			gallery = myUsersInfo.gallery;
			
			showBindMobile(myUsersInfo.mobile);
			String signvoice = myUsersInfo.signvoice;
			String face = myUsersInfo.face;
			String nickname = myUsersInfo.nickname;
			String birthday = myUsersInfo.birthday;
			String signtext = myUsersInfo.signtext;
			String hometown = myUsersInfo.hometown;
			String job = myUsersInfo.job;
			showUserInfo(signvoice, face, nickname, birthday, signtext, hometown, job);
		}
	}
	
	/**
	 * Both maps are cleared before refilling so that ids the server no longer lists do not linger;
	 * a duplicate id only rewrites the same key.
	 */
	public void checkInfoUpdate(JsonLookUserInfoBean.BasicsLookUserInfo myUsersInfo){
		if(myUsersInfo != null){
			
			gallery = myUsersInfo.gallery;
			showSelfie();
			
			alreadLikeMap.clear();
			ArrayList<Integer> gallerylike = myUsersInfo.gallerylike;
			if(gallerylike != null && gallerylike.size() > 0){
				for(int i = 0; i < gallerylike.size(); i++){
					alreadLikeMap.put(gallerylike.get(i), true); 	//记录已赞的照片
				}
			}
			
		    alreadLockMap.clear();
		    ArrayList<Integer> galleryunlock = myUsersInfo.galleryunlock;
			if(galleryunlock != null && galleryunlock.size() > 0){
				for(int i = 0; i < galleryunlock.size(); i++){
					alreadLockMap.put(galleryunlock.get(i), true); 	//记录已解锁的照片
				}
			}
			
			
			showBindMobile(myUsersInfo.mobile);
			String signvoice = myUsersInfo.signvoice;
			String face = myUsersInfo.face;
			String nickname = myUsersInfo.nickname;
			String birthday = myUsersInfo.birthday;
			String signtext = myUsersInfo.signtext;
			String hometown = myUsersInfo.hometown;
			String job = myUsersInfo.job;
			showUserInfo(signvoice, face, nickname, birthday, signtext, hometown, job);
		}
	}
	
	
	/**
	 * All seven fields must be non-empty to count as done; for example, an empty job alone marks
	 * the row unfinished and clickable again.
	 */
	public void showUserInfo(String signvoice,String face,String nickname,String birthday,String signtext,String hometown,String job){
		if(!StringUtils.stringEmpty(signvoice) &&
		   !StringUtils.stringEmpty(face) &&
		   !StringUtils.stringEmpty(nickname) &&
		   !StringUtils.stringEmpty(birthday) &&
		   !StringUtils.stringEmpty(signtext) &&
		   !StringUtils.stringEmpty(hometown) &&
		   !StringUtils.stringEmpty(job)){
			
			fillInfoText.setText("已完成");
			fillInfoImage.setVisibility(View.INVISIBLE);
			fillInfoLayout.setClickable(false);
			
		}else{
			fillInfoText.setText("未完成");
			fillInfoImage.setVisibility(View.VISIBLE);
			fillInfoLayout.setClickable(true);
		}
	}
	
	
	private void showSelfie(){
		// The threshold is four photos: a null gallery or one with 3 photos shows the row as
		// unfinished, and 4 or more marks it done.
		if(gallery != null && gallery.size() >= 4){
			selifieText.setText("已完成");
			selifieImage.setVisibility(View.INVISIBLE);
			selifieLayout.setClickable(false);
		}else{
			selifieText.setText("未完成");
			selifieImage.setVisibility(View.VISIBLE);
			selifieLayout.setClickable(true);
		}
	}
	
	
	public void showBindMobile(String mobile){
		if(!StringUtils.isEmpty(mobile)){
			
			bindPhoneText.setText(mobile);
			bindPhoneImage.setVisibility(View.INVISIBLE);
			bindPhoneLayout.setClickable(false);
			
		}else{
			bindPhoneText.setText("未完成");
			bindPhoneImage.setVisibility(View.VISIBLE);
			bindPhoneLayout.setClickable(true);
		}
	}
	
	
	public void readLookUserInfo(final long personalUserID){
		// Without a network nothing is requested and the rows keep their current state; the
		// failure callback below is empty, so a failed fetch is silent too.
		if(NetworkUtils.isNetworkAvailable()){
			AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() 
			{
				@Override
				public void run() 
				{
					// This blocking call and the parse callbacks run on the pool thread, so
					// results reach the views only by posting to mHandler.
					String requestResult = AccountApi.getInstance().getBasicUserInfo(personalUserID);
					
					ResponseParse.getInstance().
					parseJsonData(requestResult, JsonLookUserInfoBean.class, new ResponseListener() 
					{
						@Override
						public void requestSuccess(Object result) {
							Message msg = new Message();
							msg.what = READ_USER_INFO_SUCCESS;
							msg.obj = result;
							mHandler.sendMessage(msg);
						}
						@Override
						public void requestFailure(int errorCode, String failureStr) {
							
						}
					});
				}
			});
		}
	}
	
	
	@Override
	public void keyCodePressedHome() {
		
	}
	
	
	/**
	 * Built during field initialisation on the activity's thread, so handleMessage runs on the UI
	 * thread and may touch views.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case READ_USER_INFO_SUCCESS:
					if(msg.obj != null){
						JsonLookUserInfoBean requestResult = (JsonLookUserInfoBean)msg.obj;
						if(requestResult.data != null){
							JsonLookUserInfoBean.BasicsLookUserInfo info = requestResult.data;
							// A response for any id other than the logged-in user is dropped
							// without saving or refreshing.
							if(info != null && info.id == LoginUserSession.getInstance().getUserId()){
								// The table is updated before the refresh so that the next view
								// setup reads the newer data.
								DB_MyUsers.updateUserLookInfo(info);
								checkInfoUpdate(info);
							}
						}
					}
				break;
			case USER_AUTH_SUCCESS:
					cancelProgressDialog();
					Toast.makeText(ApplyAuthActivity.this, "提交成功,请等待审核结果", Toast.LENGTH_LONG).show();
					finish();
				break;
				
			case USER_AUTH_FAILURE:
					cancelProgressDialog();
					String failureStr = "认证失败,请稍后重试!";
					// A failure message from the parser replaces the default text; the
					// empty-result path sends no object, so it keeps the default.
					if(msg.obj != null){
						failureStr = String.valueOf(msg.obj);
					}
					Toast.makeText(ApplyAuthActivity.this, failureStr, Toast.LENGTH_LONG).show();
				break;
			
			}
			
			return true;
		}
	});

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bind_photo_layout:
				AppUtils.startForwardActivity(ApplyAuthActivity.this, BindMobileActivity.class, false);
			break;

		case R.id.fill_info_layout:
				AppUtils.startForwardActivity(ApplyAuthActivity.this, PerfectUserInfoActivity.class, false);
			break;
			
		case R.id.selfie_layout:
				Bundle bundle = new Bundle();
				// gallery may be null here if no info has loaded yet; the maps hold the like and
				// unlock state from the latest refresh.
				bundle.putSerializable("gallery_zoom_list_key", gallery);
				bundle.putSerializable(ApplyAuthActivity.ALREAD_LIKE_MAP_KEY, alreadLikeMap);
				bundle.putSerializable(ApplyAuthActivity.ALREAD_LOCK_MAP_KEY, alreadLockMap);
				AppUtils.startForwardActivity(ApplyAuthActivity.this, AlbumDragActivity.class, false, bundle);
			break;
			
		case R.id.auto_button:
			{
				int sex = LoginUserSession.getInstance().getCurrentSex();
				// Only sex 1 from the session needs four photos, the same count showSelfie uses;
				// every other value skips straight to submission.
				if(sex == 1){
					if(gallery == null || gallery.size() < 4){
						Toast.makeText(ApplyAuthActivity.this, "至少需要4张真实本人照片", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				
				// mHandler dismisses this dialog on both USER_AUTH_SUCCESS and USER_AUTH_FAILURE.
				showProgressDialog("正在申请认证...",true);
				userAuth();
			}
			break;
		}   
	}
	
	
	public void userAuth()
	{
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() 
		{
			@Override
			public void run() 
			{
				int timestamp = (int) System.currentTimeMillis();
				int nonce = AppUtils.getRandomNumber();
				String userID = String.valueOf(LoginUserSession.getInstance().getUserId());
				// The same timestamp, nonce and user id that go into the signature are also sent
				// as form fields next to it.
				String Signature = AccountApi.getInstance().authHeadUploadSignature(timestamp,nonce,userID);
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("timestamp", String.valueOf(timestamp));
				params.put("nonce", String.valueOf(nonce));
				params.put("signature", Signature);
				params.put("service", HttpInterfaceUri.getHttpInterfraceService(1012));
				params.put("id", userID);
				String  uploadResult=FileUpload.formFileUpload(ProcolApi.getInstance().getHttpUrl(),params,null);
				
				// An empty upload result counts as failure and is shown with the default failure
				// text.
				if(!StringUtils.stringEmpty(uploadResult)){
					ResponseParse.getInstance().
					parseJsonData(uploadResult, JsonBasicsBean.class, new ResponseListener() 
					{
						@Override
						public void requestSuccess(Object result) {
							mHandler.sendEmptyMessage(USER_AUTH_SUCCESS);
						}
						@Override
						public void requestFailure(int errorCode, String failureStr) {
							Message msg = new Message();
							msg.what = USER_AUTH_FAILURE;
							msg.obj = failureStr;
							mHandler.sendMessage(msg);
						}
					});
				}else{
					mHandler.sendEmptyMessage(USER_AUTH_FAILURE);
				}
			}
		});
	}
	
}
