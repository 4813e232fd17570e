/*
 * An Android screen for editing the logged-in user's profile and playing back their voice
 * signature. It fills its fields from the locally stored user record, opens a picker screen for
 * each field and merges what comes back in onActivityResult. When the title bar's save action
 * fires, it submits through PerfectUserInfoController. Two flags record what changed and choose
 * between the head-plus-info submit and the info-only submit, and UpdateSuccess or UpdateFailure
 * report the outcome. Playback progress, playback end and the end of a recording download all pass
 * through mHandler, so the view updates run on the thread that created the activity.
 */
package com.gartavan.aiyou.ui.activity.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.DateFormatUtils;
import com.gartavan.aiyou.common.GlideUtils;
import com.gartavan.aiyou.common.ImageUtils;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.db.DB_MyUsers;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.init.AppConfig;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.json.JsonOneSelfUserInfo;
import com.gartavan.aiyou.media.MessageSoundManager;
import com.gartavan.aiyou.media.MessageSoundRecord;
import com.gartavan.aiyou.media.MessageSoundTrack;
import com.gartavan.aiyou.net.utils.SignDownloadUtils;
import com.gartavan.aiyou.ui.adapter.HobbyGridAdapter;
import com.gartavan.aiyou.ui.controller.setting.PerfectUserInfoController;
import com.gartavan.aiyou.ui.dialog.CustomizeListDialogs;
import com.gartavan.aiyou.ui.view.CustomTitleBar;
import com.gartavan.aiyou.ui.view.MyGridView;
import com.gartavan.aiyou.ui.view.MyTextView;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @description: 完善资料
 */
@SuppressLint({ "NewApi", "HandlerLeak" })
public class PerfectUserInfoActivity extends BaseActivity implements
		View.OnClickListener, MessageSoundManager.iMessageSoundCallBack {

	private PerfectUserInfoController perfaceInfoController = null;
	private CustomTitleBar titleBar;

	private RelativeLayout selectPictureLayout;
	private ImageView imageHead;

	// Request codes for the avatar flow: picking from the gallery and taking a photo both lead to
	// the crop step (REQUEST_CODE_IMAGE_ZOOM), whose result goes to updateAvatar.
	public static final int REQUEST_CODE_SELECT_IMAGE = 100;
	public static final int REQUEST_CODE_TAKE_PHOTO = 101;
	public static final int REQUEST_CODE_IMAGE_ZOOM = 102;

	private ImageView updateSignImage;
	private ImageView playSignImage;
	private ImageView startSignImage;
	private MyGridView hobillyGrid;
	private MyGridView acceptTypeGrid;
	private TextView signLengthText;

	private LinearLayout nickNameLayout;
	private ImageView sex_arrowImage;
	private LinearLayout birthdayLayout;
	private LinearLayout signTextLayout;
	private LinearLayout cityLayout;
	private LinearLayout professionLayout;
	private LinearLayout acceptLayout;// 约会
	private LinearLayout febroaryLayout;
	private LinearLayout mobileLayout;

	private TextView nickText;
	private TextView sexText;
	private TextView brithdayText;
	private TextView signText;
	private TextView addressText;
	private TextView professionText;
	private TextView acceptText;// 约会
	private TextView febroaryText;
	private TextView mobileText;
	private ImageView mobileSplitLine;

	private String nickName;// 昵称
	private String birthday;// 生日
	private String facePath;//头像地址
	private String signTextStr;
	private String hometownStr;// 城市
	private String jobStr;// 行业
	private String hobbiesStr;// 爱好
	private String acceptType;// 约会类型
	private String signVoiceSignName;

	private HobbyGridAdapter acceptGridAdapter;
	private HobbyGridAdapter hobbyGridAdapter;

	private ProgressBar playProgressBar;

	// Set true when TrackEventActivated reports that playback has started, and false when playback
	// ends or stopPlayRecord runs.
	public boolean currentPlaying = false;

	private MessageSoundManager m_soundManager = new MessageSoundManager();

	// Message code posted by TrackEventActivated so that stopPlayRecord runs on the handler's
	// thread rather than on the thread that reported the sound event.
	public static final int PLAY_OVER = 888;

	// Filled from FileManager.fileSize for the signature file; updateShowSignVoiceLength formats
	// it as seconds and statPlayTimer multiplies it by 1000 to get the timer length in
	// milliseconds.
	private long recorderLenth = 0;

	// 性别选择
	private int selectSex = LoginUserSession.getInstance().getCurrentSex();

	// Set by updateAvatar once a cropped image decodes; when saving, it takes precedence over
	// userInfoIsUpdate and selects the head submit.
	public boolean userHeadIsUpdate = false;

	// Set when an edited field comes back different from the current value; the hobby and
	// date-type results set it even when they are unchanged.
	public boolean userInfoIsUpdate = false;

	// Handles three message codes: 19 carries an Integer progress value for the bar, PLAY_OVER
	// stops playback, and 8 marks a finished signature download whose obj is the download address.
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 19:
				if (msg.obj != null) {
					int vPop = (Integer) msg.obj;
					playProgressBar.setProgress(vPop);
				}
				break;
			case PLAY_OVER:
				stopPlayRecord();
				break;
			case 8: {
				if (msg.obj != null) {
					// The address is reduced to a file name and compared with the current
					// signVoiceSignName, so a download that finishes after the name has changed
					// does not overwrite the shown length.
					String userSingName = NetworkUtils.getNetUrlNameBy(String.valueOf(msg.obj));
					if (!StringUtils.stringEmpty(userSingName)
							&& userSingName.equals(signVoiceSignName)) {
						updateShowSignVoiceLength(userSingName);
					}
				}
			}
				break;
			}
		}
	};

	// Only one timer exists at a time, because statPlayTimer cancels the previous one before
	// creating the next.
	private CountDownTimer playTimer = null;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.fill_perfect_userinfo_activity;
	}

	@Override
	public void initViewsUIController() {
		// Registering this activity as the sound listener is what lets TrackEventActivated receive
		// playback start and end events.
		perfaceInfoController = new PerfectUserInfoController(this);
		m_soundManager.m_messageSoundListener = this;
	}

	@Override
	public BaseController getUIController() {
		return perfaceInfoController;
	}

	@Override
	public void initViewsAndListeners() {
		titleBar = (CustomTitleBar) findViewById(R.id.title_layout);
		// eventModel 0 is the back action and closes the screen without saving; 1 is the
		// right-hand save text. When neither flag is set, pressing save does nothing.
		titleBar.setShowBackTitleRightText(new FastCallBack() {

			@Override
			public void callback(int eventModel, Object ob) {
				switch (eventModel) {
				case 0:
					finish();
					break;
				case 1: {
					if (userHeadIsUpdate || userInfoIsUpdate) {
						if (!NetworkUtils.isNetworkAvailable()) {
							showToast(R.string.net_disconnect_error);
						} else {
							// The progress dialog stays up until the controller calls
							// UpdateSuccess or UpdateFailure, both of which cancel it.
							showProgressDialog(
									StringUtils.getResourcesString(
											R.string.reg_submitting),
									true);
							// The same text fields go to both submits, so text edits are sent
							// along with a changed head image.
							if (userHeadIsUpdate) {
								// 个人信息头像修改 保存
								perfaceInfoController.updateUserInfoHeadSubmit(
										nickName, birthday, signTextStr,
										hometownStr, jobStr, hobbiesStr,
										acceptType);
							} else {
								// 个人信息修改 保存
								perfaceInfoController.updateUserInfoSubmit(
										nickName, birthday, signTextStr,
										hometownStr, jobStr, hobbiesStr,
										acceptType);
							}
						}
					}
				}
					break;
				}
			}
		}, StringUtils.getResourcesString(R.string.update_pwd_save));

		updateSignImage = (ImageView) findViewById(R.id.update_user_sign);// 更新录音
		playSignImage = (ImageView) findViewById(R.id.play_user_sign);// 播放录音
		startSignImage = (ImageView) findViewById(R.id.start_user_sign);// 停止播放录音

		// The view is cast to MyTextView but held in a TextView field.
		signLengthText = (MyTextView) findViewById(R.id.play_time_text);

		playProgressBar = (ProgressBar) findViewById(R.id.search_progress);// 录音播放进度条

		updateSignImage.setOnClickListener(this);
		playSignImage.setOnClickListener(this);
		startSignImage.setOnClickListener(this);

		nickNameLayout = (LinearLayout) findViewById(R.id.nickname_layout);// 昵称
		sex_arrowImage = (ImageView) findViewById(R.id.sex_arrow);
		// The sex arrow is hidden, and the sex row gets no click listener in this method.
		sex_arrowImage.setVisibility(View.INVISIBLE);

		birthdayLayout = (LinearLayout) findViewById(R.id.birthday_layout);// 生日

		signTextLayout = (LinearLayout) findViewById(R.id.my_sign_layout);// 签名
		cityLayout = (LinearLayout) findViewById(R.id.city_layout);// 城市
		professionLayout = (LinearLayout) findViewById(R.id.profession_layout);// 从事行业
		acceptLayout = (LinearLayout) findViewById(R.id.accept_date_layout);// 接受约见
		febroaryLayout = (LinearLayout) findViewById(R.id.febroary_layout);// 我的爱好
		mobileLayout = (LinearLayout) findViewById(R.id.mobile_layout);
		hobillyGrid = (MyGridView) findViewById(R.id.hobbly_show_grid);
		acceptTypeGrid = (MyGridView) findViewById(R.id.accept_show_grid);

		nickText = (TextView) findViewById(R.id.nickname_text);
		sexText = (TextView) findViewById(R.id.sex_text);
		brithdayText = (TextView) findViewById(R.id.show_birthday_text);
		signText = (TextView) findViewById(R.id.my_sign_text);
		addressText = (TextView) findViewById(R.id.my_city_text);
		professionText = (TextView) findViewById(R.id.profession_text);
		acceptText = (TextView) findViewById(R.id.accept_date_text);
		febroaryText = (TextView) findViewById(R.id.my_febroary_text);
		mobileText = (TextView) findViewById(R.id.my_mobile_text);

		mobileSplitLine = (ImageView) findViewById(R.id.mobile_splint_line);

		selectPictureLayout = (RelativeLayout) findViewById(R.id.select_picture_layout);

		imageHead = (ImageView) findViewById(R.id.user_head);

		nickNameLayout.setOnClickListener(this);
		birthdayLayout.setOnClickListener(this);
		signTextLayout.setOnClickListener(this);
		cityLayout.setOnClickListener(this);
		professionLayout.setOnClickListener(this);
		acceptLayout.setOnClickListener(this);
		febroaryLayout.setOnClickListener(this);
		selectPictureLayout.setOnClickListener(this);

		// 查看录音是否存在
		checkSignVoice();

		// 完善资料
		JsonOneSelfUserInfo.BasicsMySelefUserInfo basicsUserInfo = DB_MyUsers
				.queryUserInfo();
		// queryUserInfo can return null; the rows then keep their layout text and the fields keep
		// their defaults.
		if (basicsUserInfo != null) {
			fullUserInfo(basicsUserInfo);
		}
	}

	/**
	 * 查看录音是否存在
	 */
	public void checkSignVoice() {
		// The recording's name comes from the session; FileManager looks for it in its Audio
		// directory.
		signVoiceSignName = LoginUserSession.getMyNetRecorderName();
		boolean userSingIsok = FileManager.checkFileIsExists(
				FileManager.FileType.Audio, signVoiceSignName);
		if (userSingIsok) {
			updateShowSignVoiceLength(signVoiceSignName);
		} else {
			// The recording is not stored locally. The download from its address reports back to
			// mHandler with message 8 carrying the address, and the length is shown then.
			SignDownloadUtils.downloadUserSign(LoginUserSession.getInstance().getCurrentUserSignPath(), mHandler);
		}
	}

	public void updateShowSignVoiceLength(String signVoice) {
		// The length is formatted as two-digit minutes and seconds. For example, 75 gives 1 minute
		// and 15 seconds, shown as "01:15". Minutes are not capped at 59, so 3600 gives "60:00".
		recorderLenth = FileManager.fileSize(signVoice);

		int minutesLength = (int) recorderLenth / 60;
		String minutesStr = "";
		if (minutesLength < 10) {
			minutesStr = "0" + minutesLength;
		} else {
			minutesStr = String.valueOf(minutesLength);
		}
		int second = (int) recorderLenth % 60;
		String secondStr = "";
		if (second < 10) {
			secondStr = "0" + second;
		} else {
			secondStr = String.valueOf(second);
		}

		signLengthText.setText(minutesStr + ":" + secondStr);
	}

	/**
	 * 完善资料
	 * 
	 * @param basicsUserInfo
	 */
	public void fullUserInfo(
			JsonOneSelfUserInfo.BasicsMySelefUserInfo basicsUserInfo) {

		// These fields are the state that the save action submits, so they are copied before any
		// view is touched.
		nickName = basicsUserInfo.nickname;
		selectSex = basicsUserInfo.sex;
		birthday = basicsUserInfo.birthday;
		facePath = basicsUserInfo.face;
		signTextStr = basicsUserInfo.signtext;
		hometownStr = basicsUserInfo.hometown;
		jobStr = basicsUserInfo.job;
		hobbiesStr = basicsUserInfo.hobbies;
		acceptType = basicsUserInfo.yuehui;

		if (!StringUtils.stringEmpty(nickName)) {
			nickText.setText(nickName);
		}
		// The sex label is always set, even when selectSex holds only the session's default.
		sexText.setText(LoginUserSession.getUserSex(selectSex));
		if (!StringUtils.stringEmpty(birthday)) {
			brithdayText.setText(birthday);
		}

		// Each parse call sets its own text and grid visibility. For a non-empty value the text
		// view is then INVISIBLE, so the setText calls further down fill a view the user does not
		// see.
		parseSelectHobbyStr(hobbiesStr);

		parseSelectAcceptDataStr(acceptType);

		// 更改显示头像
		GlideUtils.loadCircleImage(facePath, imageHead);

		// 签名信息显示
		if (!StringUtils.stringEmpty(signTextStr)) {
			signText.setText(signTextStr);
		}
		// 城市
		if (!StringUtils.stringEmpty(hometownStr)) {
			addressText.setText(hometownStr);
		}
		// 行业显示
		if (!StringUtils.stringEmpty(jobStr)) {
			professionText.setText(jobStr);
		}
		// 我的爱好显示
		if (!StringUtils.stringEmpty(hobbiesStr)) {
			febroaryText.setText(hobbiesStr);
		}
		// 接受约见
		if (!StringUtils.stringEmpty(acceptType)) {
			acceptText.setText(acceptType);
		}

		int loginType = LoginUserSession.getInstance().getLoginType();
		// Only login type 0 shows the account row and its divider, filled with the session's user
		// name; every other type hides both with GONE.
		if (loginType == 0) {
			// 账号绑定
			mobileLayout.setVisibility(View.VISIBLE);
			mobileSplitLine.setVisibility(View.VISIBLE);
			String acountString = LoginUserSession.getInstance().getUserName();
			mobileText.setText(acountString);
		} else {
			mobileLayout.setVisibility(View.GONE);
			mobileSplitLine.setVisibility(View.GONE);
		}
	}

	public void parseSelectAcceptDataStr(String acceptSelStr) {
		// A null or empty value hides the grid with GONE and shows the "未设置" text instead.
		if (acceptSelStr == null || StringUtils.stringEmpty(acceptSelStr)) {
			acceptTypeGrid.setVisibility(View.GONE);
			acceptText.setVisibility(View.VISIBLE);
			acceptText.setText("未设置");
		} else {
			// split drops trailing empty strings, so "a,b," gives two entries but "a,,b" gives
			// three, one of them empty. A string made only of commas, such as ",,", gives a
			// zero-length array and ends in the INVISIBLE branch below.
			String[] hobbyArray = acceptSelStr.split(",");// 采用,来区分爱好
			if (hobbyArray != null && hobbyArray.length > 0) {
				acceptTypeGrid.setVisibility(View.VISIBLE);
				acceptText.setVisibility(View.INVISIBLE);
				// The adapter is created once with mode 1, and later results only replace its
				// data.
				if (acceptGridAdapter == null) {
					acceptGridAdapter = new HobbyGridAdapter(this, hobbyArray,
							1);
					acceptTypeGrid.setAdapter(acceptGridAdapter);
				} else {
					acceptGridAdapter.resetGridData(hobbyArray);
				}
			} else {
				acceptTypeGrid.setVisibility(View.INVISIBLE);
				acceptText.setVisibility(View.VISIBLE);
				acceptText.setText("未设置");
			}
		}
	}

	// Works like parseSelectAcceptDataStr, but on the hobby grid and its text, and builds the
	// adapter with mode 2.
	public void parseSelectHobbyStr(String hobbySelStr) {
		if (hobbySelStr == null || StringUtils.stringEmpty(hobbySelStr)) {
			hobillyGrid.setVisibility(View.GONE);
			febroaryText.setVisibility(View.VISIBLE);
			febroaryText.setText("未设置");
		} else {
			String[] hobbyArray = hobbySelStr.split(",");// 采用,来区分爱好
			if (hobbyArray != null && hobbyArray.length > 0) {
				hobillyGrid.setVisibility(View.VISIBLE);
				febroaryText.setVisibility(View.INVISIBLE);
				if (hobbyGridAdapter == null) {
					hobbyGridAdapter = new HobbyGridAdapter(this, hobbyArray,
							2);
					hobillyGrid.setAdapter(hobbyGridAdapter);
				} else {
					hobbyGridAdapter.resetGridData(hobbyArray);
				}
			} else {
				hobillyGrid.setVisibility(View.INVISIBLE);
				febroaryText.setVisibility(View.VISIBLE);
				febroaryText.setText("未设置");
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Width and height are both requested at 1500 for the crop step.
		int avatarSize = 1500;
		switch (requestCode) {
		// Code 1002 is shared by the nickname (opera_type 0) and signature (opera_type 7) edits,
		// which onClick launches with the same code. An empty result is ignored, so neither field
		// can be cleared here.
		case 1002: {
			if (data != null) {
				int type = data.getIntExtra("opera_type", -1);
				String contentText = data.getStringExtra("content_str");
				switch (type) {
				case 0: {
					if (!StringUtils.stringEmpty(contentText)) {
						if (!contentText.equals(nickName)) {
							// The flag is raised only on a real change, so re-entering the same
							// nickname does not enable saving.
							userInfoIsUpdate = true;
						}
						nickName = contentText;
						nickText.setText(nickName);
					}
				}
					break;
				case 7: {
					if (!StringUtils.stringEmpty(contentText)) {
						if (!contentText.equals(signTextStr)) {
							userInfoIsUpdate = true;
						}
						signTextStr = contentText;
						signText.setText(signTextStr);
					}
				}
					break;
				}
			}
		}
			break;
		// After re-recording, the local file is checked again and downloaded if it is missing.
		case 1003:
			// 更新录音
			checkSignVoice();
			break;
		// This case checks data but not resultCode. The crop step writes its output to
		// AVATAR_RECT_FILE.
		case REQUEST_CODE_SELECT_IMAGE: // 发送选择给的图片
			if (data != null) {
				Uri uri = data.getData();
				ImageUtils.startPhotoZoom(this, uri,
						avatarSize,
						avatarSize,
						Uri.fromFile(new File(AppConfig.AVATAR_RECT_FILE)),
						REQUEST_CODE_IMAGE_ZOOM);
			}
			break;
		case REQUEST_CODE_TAKE_PHOTO:
			// The camera was told to write to AVATAR_TEMP_FILE, so only that file is read here and
			// data is ignored.
			if (resultCode != RESULT_OK) {
				break;
			}
			ImageUtils.startPhotoZoom(this,
					Uri.fromFile(new File(AppConfig.AVATAR_TEMP_FILE)),
					avatarSize,
					avatarSize,
					Uri.fromFile(new File(AppConfig.AVATAR_RECT_FILE)),
					REQUEST_CODE_IMAGE_ZOOM);
			break;
		case REQUEST_CODE_IMAGE_ZOOM:
			if (resultCode != RESULT_OK) {
				break;
			}
			// The cropped image is read back from the file that the crop step wrote.
			updateAvatar(Uri.fromFile(new File(AppConfig.AVATAR_RECT_FILE)));
			break;
		case 4:
			if (data != null) {
				String endCity = data.getStringExtra("name");
				if (!StringUtils.stringEmpty(endCity)) {
					if (!endCity.equals(hometownStr)) {
						userInfoIsUpdate = true;
					}
					hometownStr = endCity;
					addressText.setText(hometownStr);
				}
			}
			break;
		case 5:
			if (data != null) {
				String professionStr = data
						.getStringExtra("professionName_key");
				if (!StringUtils.stringEmpty(professionStr)) {
					if (!professionStr.equals(jobStr)) {
						userInfoIsUpdate = true;
					}
					jobStr = professionStr;
					professionText.setText(jobStr);
				}
			}
			break;
		// Code 10010 is shared by hobbies (hobby_type 0) and date types (hobby_type 1). The flag
		// is raised for any returned data, including an unchanged value or another type, and an
		// empty string shows "未设置".
		case 10010:
			if (data != null) {
				String contentText = data.getStringExtra("hobby_str");
				int selectType = data.getIntExtra("hobby_type", -1);
				userInfoIsUpdate = true;
				if (selectType == 0) {
					hobbiesStr = contentText;
					parseSelectHobbyStr(contentText);
				} else if (selectType == 1) {
					acceptType = contentText;
					parseSelectAcceptDataStr(contentText);
				}
			}
			break;
		// The sex result updates selectSex and its label but does not raise userInfoIsUpdate.
		case 1004:
			if (data != null) {
				 selectSex = data.getIntExtra("sex_str", 0);
				 sexText.setText(LoginUserSession.getUserSex(selectSex));
			}
			break;
		case 1020:
			if (data != null) {
				// The picked date is passed through FormatDataStr_03 before it is compared with
				// the stored birthday, so both sides have the same format.
				String dataStr = DateFormatUtils.FormatDataStr_03(data
						.getStringExtra("BIRTHDAY_SELECT_KEY"));
				if (!StringUtils.stringEmpty(dataStr)) {
					if (!dataStr.equals(birthday)) {
						userInfoIsUpdate = true;
					}
					birthday = dataStr;
					brithdayText.setText(birthday);
				}
			}
			break;
		}
	}

	/**
	 * 更新用户头像
	 * 
	 * @param uri
	 */
	private void updateAvatar(Uri uri) {
		// The image is saved as avatar_rect.jpg in the Image directory before the preview is set,
		// because setHeaderView recycles the bitmap it is given.
		if (uri != null) {
			Bitmap bitmap = ImageUtils.decodeUriAsBitmap(this, uri,
					1500);
			if (bitmap == null) {
				showToast("头像是空的");
			} else {
				userHeadIsUpdate = true;
				String description_filename = "avatar_rect.jpg";

				FileManager.saveMyBitmap(bitmap, description_filename,
						FileManager.FileType.Image);
				setHeaderView(bitmap);
			}
		}
	}

	/**
	 * 设置头像
	 * 
	 * @param bm
	 */
	private boolean setHeaderView(Bitmap bm) {
		// The finally block recycles the source bitmap whether rounding succeeds or not, so the
		// caller must not use bm after this call.
		try {
			Bitmap roundBm = ImageUtils.toRoundBitmap(bm);
			if (roundBm == null) {
				return false;
			}
			imageHead.setImageBitmap(roundBm);
			return true;
		} finally {
			if (bm != null) {
				bm.recycle();
			}
		}
	}

	// Called back by the controller when the submit completes; the screen closes.
	public void UpdateSuccess() {
		cancelProgressDialog();
		showToast("资料提交成功");
		finish();
	}

	public void UpdateFailure(String failureStr) {
		cancelProgressDialog();
		// On failure the screen stays open with its edits kept, so the user can save again; a
		// generic message stands in when no reason is given.
		if (StringUtils.stringEmpty(failureStr)) {
			showToast("资料修改失败");
		} else {
			showToast(failureStr);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after every resume, including the first start and the return from the recording
		// screen, so the shown length follows the session's current recording name.
		signVoiceSignName = LoginUserSession.getMyNetRecorderName();
		updateShowSignVoiceLength(signVoiceSignName);
	}

	@Override
	public void onClick(View v) {
		// Each row that opens another screen, or that re-records, first calls stopPlayRecord so
		// the signature does not keep playing behind the next screen; the avatar row does not stop
		// it.
		switch (v.getId()) {
		case R.id.play_user_sign:// 播放录音
			if (!StringUtils.stringEmpty(signVoiceSignName)) {
				startPlayRecord(signVoiceSignName);
			}
			break;
		case R.id.start_user_sign:// 停止播放录音
			stopPlayRecord();
			break;
		case R.id.update_user_sign: {// 更新录音
			stopPlayRecord();
			Bundle singBundle = new Bundle();
			// The current sex, recorder_type 1 and the current recording name are passed to the
			// recording screen, whose result comes back with code 1003.
			singBundle.putInt("select_sex",
					LoginUserSession.getInstance().getCurrentSex());
			singBundle.putInt("recorder_type", 1);
			singBundle.putString("recorder_name",
					LoginUserSession.getMyNetRecorderName());
			AppUtils.startForwardActivityForResult(this,
					UpdateSoundSignActivity.class, singBundle,
					1003, true);
		}
			break;
		case R.id.select_picture_layout: {// 相机选择
			cameraPermission();
		}
			break;
		case R.id.nickname_layout: {// 昵称
			stopPlayRecord();
			Bundle nickBundle = new Bundle();
			nickBundle.putInt("opera_type", 0);
			nickBundle.putString("content_str", nickName);
			AppUtils.startForwardActivityForResult(this,
					UpdateNickNameActivity.class, nickBundle,
					1002, true);
		}
			break;
		case R.id.birthday_layout: {// 生日
			stopPlayRecord();
			Bundle dateBundle = new Bundle();
			dateBundle.putString("BIRTHDAY_SELECT_KEY", birthday);
			AppUtils.startForwardActivityForResult(this,
					SelectBirthdayBottomActivity.class, dateBundle,
					1020, true);
		}
			break;
		case R.id.my_sign_layout: {// 签名档
			stopPlayRecord();
			Bundle signTextBundle = new Bundle();
			signTextBundle.putString("content_str", signTextStr);
			signTextBundle.putInt("opera_type", 7);
			AppUtils.startForwardActivityForResult(this,
					UpdateNickNameActivity.class, signTextBundle,
					1002, true);
		}
			break;
		case R.id.city_layout: {// 城市
			stopPlayRecord();
			Intent intent = new Intent();
			intent.setClass(PerfectUserInfoActivity.this,
					CityPositionActivity.class);
			startActivityForResult(intent, 4);
		}
			break;
		case R.id.profession_layout: {// 从事行业
			stopPlayRecord();
			Intent intent = new Intent();
			intent.setClass(PerfectUserInfoActivity.this,
					ProfessionSelectActivity.class);
			startActivityForResult(intent, 5);
		}
			break;
		case R.id.accept_date_layout: {// 我的约会
			stopPlayRecord();
			Bundle acceptTypeBundle = new Bundle();
			acceptTypeBundle.putInt("hobby_type", 1);
			acceptTypeBundle.putString("hobby_str", acceptType);
			AppUtils.startForwardActivityForResult(
					PerfectUserInfoActivity.this, SelectHobbyActivity.class,
					acceptTypeBundle, 10010,
					true);
		}
			break;
		case R.id.febroary_layout: {// 爱好设置
			stopPlayRecord();
			Bundle hobbiesBundle = new Bundle();
			hobbiesBundle.putInt("hobby_type", 0);
			hobbiesBundle.putString("hobby_str", hobbiesStr);
			AppUtils.startForwardActivityForResult(
					PerfectUserInfoActivity.this, SelectHobbyActivity.class,
					hobbiesBundle, 10010,
					true);
		}
			break;
		}
	}

	private void cameraPermission() {
		// The photo menu appears only once the camera permission is granted; a denial only shows
		// the string resource as a toast.
		RxPermissions rxPermissions = new RxPermissions(PerfectUserInfoActivity.this);

		rxPermissions.request("android.permission.CAMERA").subscribe(new Consumer<Boolean>() {
			@Override
			public void accept(Boolean granted) throws Exception {
				if (!granted) {
					Toast.makeText(PerfectUserInfoActivity.this, getResources().getString(R.string.camera_permission_granted), Toast.LENGTH_SHORT).show();
				} else {
					showSelectPhotoList();
				}
			}
		});

	}

	public void showSelectPhotoList() {
		List<CustomizeListDialogs.DialogMenuItem> listData = new ArrayList<CustomizeListDialogs.DialogMenuItem>();
		listData.add(new CustomizeListDialogs.DialogMenuItem(0,
				"本地图片"));
		listData.add(new CustomizeListDialogs.DialogMenuItem(1,
				"手机拍摄"));

		final CustomizeListDialogs customizeDialogs = new CustomizeListDialogs(
				PerfectUserInfoActivity.this, listData);
		customizeDialogs.setCanceledOnTouchOutside(true);
		customizeDialogs.setTitleText("上传头像");
		customizeDialogs.setClickItemFastCallBack(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				// eventModel 1 is an item click; the dialog is dismissed before the chosen menu
				// item is acted on.
				if (eventModel == 1) {
					customizeDialogs.dismiss();
					if (ob != null) {
						CustomizeListDialogs.DialogMenuItem menuItem = (CustomizeListDialogs.DialogMenuItem) ob;
						switch (menuItem.menuID) {
						case 0:// 本地
							ImageUtils.selectImage(PerfectUserInfoActivity.this,
									REQUEST_CODE_SELECT_IMAGE);
							break;
						case 1:// 拍照
							// The camera option needs mounted external storage, because the photo
							// is written to the AVATAR_TEMP_FILE path; without it the option only
							// shows a toast.
							if (!Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								showToast("没有SD卡");
								return;
							}

							Uri uri = Uri.fromFile(new File(
									AppConfig.AVATAR_TEMP_FILE));
							ImageUtils.takePhoto(PerfectUserInfoActivity.this,
									REQUEST_CODE_TAKE_PHOTO, uri);
							break;
						}
					}
				}
			}
		});
		customizeDialogs.show();
	}

	@Override
	public void keyCodePressedHome() {
		stopPlayRecord();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopPlayRecord();
	}

	// Plays the named file from the Audio directory, swaps the play icon for the stop icon and
	// starts the progress timer. The timer runs from recorderLenth, not from what the player
	// reports.
	public void startPlayRecord(String singFilename) {
		if (!StringUtils.stringEmpty(singFilename)) {
			m_soundManager
					.playSoundByInternal(FileManager.getInitModelFullDir(
							FileManager.FileType.Audio, singFilename));
			playSignImage.setVisibility(View.GONE);
			startSignImage.setVisibility(View.VISIBLE);
			statPlayTimer();
		} else {
			showToast("播放失败");
		}
	}

	// Safe to call at any time, playing or not: it stops the sound, shows the play icon and
	// cancels the timer. onDestroy calls it after super.onDestroy.
	public void stopPlayRecord() {
		currentPlaying = false;
		m_soundManager.stopSoundByInternal();
		playSignImage.setVisibility(View.VISIBLE);
		startSignImage.setVisibility(View.GONE);
		cancelPlayTimer();
	}

	@Override
	public void RecordEventActivated(MessageSoundRecord soundRecord,
			boolean isSuccess) {

	}

	@Override
	public void RecordTimerChange(MessageSoundRecord soundRecord,
			long recordTimer) {

	}

	@Override
	public void TrackEventActivated(MessageSoundTrack soundTrack, int type) {
		// -1 and 2 end playback, 1 means it has started
		if (type == -1 || type == 2) {
			currentPlaying = false;
			// The end of playback is posted to mHandler, so the view changes in stopPlayRecord run
			// on the handler's thread.
			mHandler.sendEmptyMessage(PerfectUserInfoActivity.PLAY_OVER);
		} else if (type == 1) {
			currentPlaying = true;
		}
	}

	public void statPlayTimer() {
		cancelPlayTimer();
		// With a length of 5 seconds the timer lasts 5000 ms and ticks every 50 ms, about 100
		// steps. With a length of 0, CountDownTimer.start calls onFinish at once, so onTick never
		// divides by zero.
		playTimer = new CountDownTimer(recorderLenth * 1000, recorderLenth * 10) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Remaining time is converted to a percentage: 2500 ms left with a 50 ms step
				// gives 2500 / 50 = 50, so the progress is 100 - 50 = 50.
				int tick = 100 - (int) (millisUntilFinished / (recorderLenth * 10));
				Message msg = new Message();
				msg.what = 19;
				msg.obj = tick;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFinish() {
				Message msg = new Message();
				msg.what = 19;
				// onFinish posts 100 because the last tick need not land exactly on full.
				msg.obj = 100;
				mHandler.sendMessage(msg);
			}
		};
		playTimer.start();
	}

	public void cancelPlayTimer() {
		// Cancelling stops further ticks, but the timer object stays referenced until
		// statPlayTimer replaces it.
		if (playTimer != null) {
			playTimer.cancel();
		}
	}
}
