/*
 * Runs the sign-in, registration and password-reset screen as a small state machine. The integer
 * currentStep picks which of five included panels is visible (login, phone entry, code entry,
 * profile form, password reset), and switchIncludeLayout redraws the title bar and panels from it.
 * Click handlers check input locally, then hand network requests to AppStartController. Result
 * methods such as showRequestCodeSuccess, resetPassSuccess or thirdNoRegister close the progress
 * dialog, move currentStep on and redraw. Third-party sign-in chains two UMAuthListener callbacks:
 * authorization, then a profile fetch, parsing and a registration check. Registration uploads the
 * cropped file "avatar_rect.jpg" with the form fields on the global thread pool.
 */
package com.gartavan.aiyou.ui.activity.user;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.prirabex.voicegames.voip.ImSession;
import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.DateFormatUtils;
import com.gartavan.aiyou.common.ImageUtils;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.init.AppConfig;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.json.JsonOneSelfUserInfo;
import com.gartavan.aiyou.model.ThirdAuthInfo;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.utils.ImageDownloadUtils;
import com.gartavan.aiyou.net.utils.ImageUploadUtils;
import com.gartavan.aiyou.reveiver.SmsReceiver;
import com.gartavan.aiyou.tool.ViewUtils;
import com.gartavan.aiyou.ui.MainActivity;
import com.gartavan.aiyou.ui.activity.setting.PublicWebModuleActivity;
import com.gartavan.aiyou.ui.activity.setting.SelectBirthdayBottomActivity;
import com.gartavan.aiyou.ui.controller.user.AppStartController;
import com.gartavan.aiyou.ui.dialog.CustomizeListDialogs;
import com.gartavan.aiyou.ui.view.CustomTitleBar;
import com.gartavan.aiyou.ui.view.MyButton;
import com.gartavan.aiyou.ui.view.MyTextView;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * App 启动画面
 */
public class AppStartActivity extends BaseActivity implements View.OnClickListener {

	/** 用户跳转登录标记 */
	public static final String FORWARD_FLAG = "is_forward";
	/** 用户跳转携带的手机号码 */
	public static final String FORWARD_MOBILE = "is_forward_mobile";
	/**
	 * Intent extra holding the starting step, read in initViewsUIController with STEP_LOGIN (1) as
	 * default; any other value makes initViewsAndListeners call switchIncludeLayout before the
	 * screen shows.
	 */
	public static final String CURRENT_STEP = "current_step";

	/** 踢线下线 */
	public static final String KICK_OFF = "kick_off_flag";
	/**
	 * With KICK_OFF set, a non-empty reason chooses the account-ban notice over the other-device
	 * notice; without KICK_OFF the reason string itself becomes the dialog text.
	 */
	public static final String KICK_OFF_Reason = "kick_off_reason";

	/**
	 * Gallery pick (100) and camera capture (101) both lead into a crop request (102), and only
	 * the crop result reaches updateAvatar; the birthday picker uses its own code, 1020.
	 */
	public static final int REQUEST_CODE_SELECT_IMAGE = 100;
	public static final int REQUEST_CODE_TAKE_PHOTO = 101;
	public static final int REQUEST_CODE_IMAGE_ZOOM = 102;

	/**
	 * Created in initViewsAndListeners and returned by getUIController; every login, code, reset
	 * and third-party registration check goes through it.
	 */
	private AppStartController appStartController;

	/** 登录 */
	private EditText loginMobileEdit;
	private EditText loginPassEdit;

	private LinearLayout inputMobileTopLayout;

	/**
	 * Shown only in step 11, in place of inputMobileTopLayout, with a message built from
	 * userMobile.
	 */
	private TextView alreadTextView;

	/** 登录布局 */
	private LinearLayout includeLoginLayout;

	private ImageView loginMobileClear;
	private ImageView loginPassClear;

	private MyButton loginButton;

	private MyTextView getPassText;

	/** 输入手机号码 */
	private LinearLayout includeInputMobileLayout;

	private ImageView inputMobileClear;

	private EditText inputMobileEdit;

	private MyButton inputMobileNextButton;

	/**
	 * The tip and the privacy layout are shown in registration step 2 and hidden in step 5,
	 * because both steps reuse the same phone-entry panel.
	 */
	private MyTextView inputMobileTips;

	private MyTextView priotyTextView;
	private LinearLayout priotyLayout;

	/** 验证码 */
	private LinearLayout includeInputCodeLayout;

	private MyTextView inputCodeTipMobile;

	private ImageView inputCodeClear;

	private EditText inputCodeEdit;

	private MyButton inputCodeNextButton;
	
	private ImageView clearNickImage;
	private ImageView inviteCodeClear;
	private EditText inviteCodeEdit;
	/**
	 * Views ending in _r belong to the registration code step (3) and those ending in _g to the
	 * password-reset step (6); updateButtonCount picks the pair from currentStep on every timer
	 * tick.
	 */
	private MyTextView codeTimerText_r;

	/** 完善资料 */
	private LinearLayout includeFullInfoLayout;

	private EditText registerNickEdit;
	private ImageView avatarImage;
	private MyTextView registerBirthdayText;
	private Button maleButton;
	private Button famaleButton;
	private MyButton finishRegisterButton;
	private LinearLayout selectPhotoLayout;
	
	
	/**重置密码**/
	private LinearLayout includeResetPassword;
	
	private EditText inputPassEdit;
	private ImageView inputPassCodeClear;
	private ImageView inputPassClear;
	private EditText inputPassCodeEdit;
	private MyTextView showMobileText;

	private MyButton submitButton;
	
	/**
	 * Hold the running countdown; when the timer ends they are hidden and the matching resend text
	 * is shown instead.
	 */
	private  LinearLayout getCodeLayout_r;
	private  LinearLayout getCodeLayout_g;
	private MyTextView codeTimerText_g;//密码
	private MyTextView regetCodeText_g;
	private MyTextView regetCodeText_r;
	
	///广播监听短信发送者的号码，以及获得短信内容
	private SmsReceiver smsReceiver;
	/**
	 * Built for the SMS_RECEIVED action in initViewsUIController and kept only there; onDestroy
	 * unregisters smsReceiver itself.
	 */
	private IntentFilter intentFilter;

	private LinearLayout thirdLoginLayout;
	
	private LinearLayout qqLoginLayout;
	private LinearLayout wechatLoginlayout;
	private LinearLayout weiboLoginLayout;

	/**
	 * Written as an octal literal, so its value is 7, which is what the case 7 labels in
	 * switchIncludeLayout and backButtonClickListener match. The step fields below are likewise
	 * matched by literal case labels, so any change to their values must be made in those switches
	 * too.
	 */
	private int STEP_THIRD_FULL_INFO = 007;// 三方登录后如果未注册,填写资料
	// 三方授权操作正在进行
	private boolean thirdAuthOperaOver = true;
	// 选择第三方授权后的用户性别
	private int selectSex = -1;
	
	
	/** 登录 */
	private int STEP_LOGIN = 1;
	/** 手机号码已注册 */
	private  int STEP_ALREADY_REGISTER = 11;
	/** 输入手机号码 */
	private int STEP_INPUT_MOBILE = 2;
	/** 重置密码–输入手机号码**/
	private  int GET_PASS_INPUT_MOBILE = 5;
	/** 验证码 */
	private  int STEP_INPUT_CODE = 3;
	/**完善资料**/
	private int STEP_FULL_USERINFO = 4;
	/**重置密码输入——密码**/
	private int GET_PASS_RESET_PASSWORD = 6;

	/**
	 * 默认第一步
	 * */
	public int currentStep = STEP_LOGIN;

	/**
	 * Obtained in initViewsUIController; onActivityResult forwards every result to it so the SDK
	 * can finish its authorization callbacks.
	 */
	private UMShareAPI mShareAPI = null;

	private CustomTitleBar titleBar;

	/**
	 * Phone number carried across steps: seeded from the intent, replaced by a successful login
	 * check or by the phone-entry step, and then used for code requests, code checks, reset,
	 * registration and the step 11 message. The clear buttons set it to an empty string.
	 */
	private String userMobile;
	private String userName;
	private String userPass;

	/**
	 * Filled by the code submit button and by the SMS callback, emptied by both code clear
	 * buttons.
	 */
	private String inputCode;

	/** 生日 */
	private String birthday;

	/** 三方授权操作后的用户实体 */
	private ThirdAuthInfo thirdAuthInfo;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.app_start_activity;
	}

	/**
	 * Reads the intent extras and registers the two broadcast receivers. initViewsAndListeners
	 * only redraws for a non-login step if currentStep has already been set here.
	 */
	@Override
	public void initViewsUIController() {
		mShareAPI = UMShareAPI.get(this);

		// May be null when the extra is absent; initViewsAndListeners prefills the login field
		// only when it is non-empty.
		userMobile = getIntent().getStringExtra(FORWARD_MOBILE);
		currentStep = getIntent().getIntExtra(CURRENT_STEP, STEP_LOGIN);
		
		//注册广播
		myReceiver = new MyReceiver();
		// Matches the action MyReceiver checks, so a "com.gartavan.aiyou.user.login" broadcast
		// closes this screen.
		IntentFilter filter =  new IntentFilter();
		filter.addAction("com.gartavan.aiyou.user.login");
		registerReceiver(myReceiver, filter);
		
		// 实例化短信广播类
		smsReceiver = new SmsReceiver(this.smsResultCallBack);
		// 实例化 短信广播相关的 IntentFilter
		intentFilter = new IntentFilter();
		// Maximum priority places this receiver ahead of lower-priority receivers of the ordered
		// SMS broadcast; SmsReceiver reports codes through smsResultCallBack.
		intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// 设置组件的优先级，高于系统短信接收服务组件
		intentFilter.setPriority(Integer.MAX_VALUE);
		// 将广播事件 与 广播接收器 绑定
		registerReceiver(smsReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Covers the gap after the app returns to the foreground mid-authorization, when the
		// dialog may have been dismissed.
		if (!thirdAuthOperaOver) {
			startThirdAuthOperaProgress();
		}
	}

	@Override
	public BaseController getUIController() {
		return appStartController;
	}

	@Override
	public void initViewsAndListeners() {
		appStartController = new AppStartController(this);

		titleBar = (CustomTitleBar) findViewById(R.id.title_layout);
		
		titleBar.setTitleText("登录");
		// Event 0 is the left back button, event 1 the right-hand "注册" text, which jumps straight
		// to phone entry (step 2).
		titleBar.setShowBackTitleRightText(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				switch (eventModel) {
				case 0:// 返回
					// On the login step back closes the activity; on every other step it moves one
					// step back through backButtonClickListener.
					if (currentStep == STEP_LOGIN) {
						finish();
					} else {
						backButtonClickListener();
					}
					break;
				case 1:// 注册
					currentStep = STEP_INPUT_MOBILE;
					switchIncludeLayout();
					break;
				default:
					break;
				}
			}
		},"注册");
		
		// 是否弹框提示
		boolean isForward = getIntent().getBooleanExtra(FORWARD_FLAG, false);
		// 账号在其它设备登录(被踢线)
		boolean kickOff = getIntent().getBooleanExtra(KICK_OFF, false);
		String failureStr = getIntent().getStringExtra(KICK_OFF_Reason);

		// Kick-off with no reason gives the other-device text, kick-off with a reason gives the
		// fixed ban notice, and no kick-off uses the reason as is, which may be null. The dialog
		// appears only when FORWARD_FLAG is true.
		String messageContent = "";

		if (kickOff) {
			if (StringUtils.stringEmpty(failureStr)) {
				messageContent = ("此" + StringUtils.getResourcesString(R.string.app_used_name) + "账号已在其他设备上登录");
			} else {
				messageContent = "对不起：因涉嫌违反用户协议，被其他用户举报，您的账户已被封禁，请注意遵循用户协议。";
			}
		} else {
			messageContent = failureStr;
		}

		if (isForward) {
			ViewUtils.showCustomDialog(this, null, "我知道了", messageContent, null);
		}

		inputMobileTopLayout = (LinearLayout) findViewById(R.id.input_mobile_top_layout);
		alreadTextView = (TextView) findViewById(R.id.alread_register_tip_mobile_text);

		loginMobileClear = (ImageView) findViewById(R.id.clear_input_mobile);
		loginMobileClear.setOnClickListener(this);

		loginPassClear = (ImageView) findViewById(R.id.clear_input_pass);
		loginPassClear.setOnClickListener(this);

		// 编辑文本监听器
		loginMobileEdit = (EditText) findViewById(R.id.input_mobile_edit);
		// Each field is paired with its clear icon, which editTextAddTextChangedListener shows or
		// hides as text appears or disappears.
		editTextAddTextChangedListener(loginMobileEdit, loginMobileClear);

		loginPassEdit = (EditText) findViewById(R.id.input_pass_edit);
		editTextAddTextChangedListener(loginPassEdit, loginPassClear);
		
		loginPassEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// The keyboard's done action runs the same checks as the login button; returning
				// false leaves the event unconsumed, so the editor's default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					checkExitLogin();
				}
				return false;
			}
		});

		// The prefilled number already passes through the text watcher; focus moves to the
		// password so the user can type it next.
		if (!StringUtils.stringEmpty(userMobile)) {
			loginMobileEdit.setText(userMobile);
			loginMobileClear.setVisibility(View.VISIBLE);
			loginPassEdit.requestFocus();
		}

		// 登录
		loginButton = (MyButton) findViewById(R.id.login_button);
		loginButton.setOnClickListener(this);

		getPassText = (MyTextView) findViewById(R.id.get_pass_text);
		getPassText.setOnClickListener(this);

		// 注册
		inputMobileClear = (ImageView) findViewById(R.id.register_clear_input_mobile);
		inputMobileClear.setOnClickListener(this);

		inputMobileTips = (MyTextView) findViewById(R.id.input_mobile_tips);

		// 编辑文本监听器
		inputMobileEdit = (EditText) findViewById(R.id.register_input_mobile_edit);
		editTextAddTextChangedListener(inputMobileEdit, inputMobileClear);

		inputMobileNextButton = (MyButton) findViewById(R.id.register_first_step_button);
		inputMobileNextButton.setOnClickListener(this);

		priotyTextView = (MyTextView) findViewById(R.id.prioty_text);
		priotyLayout = (LinearLayout) findViewById(R.id.prioty_layout);		
		priotyTextView.setOnClickListener(this);

		// 验证码-注册
		inputCodeTipMobile = (MyTextView) findViewById(R.id.code_tip_mobile_text);

		inputCodeClear = (ImageView) findViewById(R.id.input_code_clear);
		inputCodeClear.setOnClickListener(this);

		inputCodeEdit = (EditText) findViewById(R.id.input_code_edit);
		editTextAddTextChangedListener(inputCodeEdit, inputCodeClear);

		inputCodeNextButton = (MyButton) findViewById(R.id.register_code_next_button);
		inputCodeNextButton.setOnClickListener(this);
	
		// Registration code-step countdown views; the resend text is clickable and shares its
		// handler with the reset-step resend text.
		getCodeLayout_r = (LinearLayout) findViewById(R.id.r_get_code_layout);
		codeTimerText_r = (MyTextView) findViewById(R.id.r_count_text);
		regetCodeText_r = (MyTextView) findViewById(R.id.r_reget_code_text);
		regetCodeText_r.setOnClickListener(this);
		
		
		//重置密码
		showMobileText = (MyTextView) findViewById(R.id.show_tip_mobile);
		inputPassCodeClear = (ImageView) findViewById(R.id.clear_input_code);
		inputPassClear = (ImageView) findViewById(R.id.clear_input_password);
		
		inputPassCodeClear.setOnClickListener(this);
		inputPassClear.setOnClickListener(this);
		
		inputPassCodeEdit = (EditText) findViewById(R.id.input_yanzhen_code);
		inputPassEdit = (EditText) findViewById(R.id.input_password);
		
		editTextAddTextChangedListener(inputPassCodeEdit, inputPassCodeClear);
		editTextAddTextChangedListener(inputPassEdit, inputPassClear);
		
		
		//重置按钮
		submitButton = (MyButton) findViewById(R.id.submit_button);
		submitButton.setOnClickListener(this);
		
		
		getCodeLayout_g = (LinearLayout) findViewById(R.id.g_get_code_layout);
		codeTimerText_g = (MyTextView) findViewById(R.id.g_count_text);
		regetCodeText_g = (MyTextView) findViewById(R.id.g_reget_code_text);
		regetCodeText_g.setOnClickListener(this);

		
		
		
		// Nickname, invite code, birthday, sex and avatar fields form one profile panel shared by
		// phone registration (step 4) and third-party registration (step 7).
		registerNickEdit = (EditText) findViewById(R.id.register_nick_edit);
		inviteCodeEdit = (EditText) findViewById(R.id.register_input_invite_code);
		
		clearNickImage = (ImageView) findViewById(R.id.register_clear_nick);
		inviteCodeClear = (ImageView) findViewById(R.id.register_clear_invite);
		avatarImage = (ImageView) findViewById(R.id.avatar_image);
		
		editTextAddTextChangedListener(registerNickEdit, clearNickImage);
		editTextAddTextChangedListener(inviteCodeEdit, inviteCodeClear);
		
		clearNickImage.setOnClickListener(this);
		inviteCodeClear.setOnClickListener(this);

		registerBirthdayText = (MyTextView) findViewById(R.id.register_birthday_text);
		registerBirthdayText.setOnClickListener(this);

		maleButton = (Button) findViewById(R.id.nick_male);
		famaleButton = (Button) findViewById(R.id.nick_female);
		maleButton.setOnClickListener(this);
		famaleButton.setOnClickListener(this);

		selectPhotoLayout = (LinearLayout) findViewById(R.id.select_photo_layout);
		selectPhotoLayout.setOnClickListener(this);

		finishRegisterButton = (MyButton) findViewById(R.id.register_finish_button);
		finishRegisterButton.setOnClickListener(this);

		thirdLoginLayout = (LinearLayout) findViewById(R.id.third_login_layout);
		
		qqLoginLayout = (LinearLayout) findViewById(R.id.qq_login_layout);
		wechatLoginlayout = (LinearLayout) findViewById(R.id.wechat_login_layout);
		weiboLoginLayout = (LinearLayout) findViewById(R.id.weibo_login_layout);
		qqLoginLayout.setOnClickListener(this);
		wechatLoginlayout.setOnClickListener(this);
		weiboLoginLayout.setOnClickListener(this);
		
		
		

		// 登录注册入口布局
		includeLoginLayout = (LinearLayout) findViewById(R.id.login_layout);
		// 输入手机号码输入框
		includeInputMobileLayout = (LinearLayout) findViewById(R.id.input_mobile_layout);
		// 输入验证码布局
		includeInputCodeLayout = (LinearLayout) findViewById(R.id.input_code_layout);
		// 完善资料布局
		includeFullInfoLayout = (LinearLayout) findViewById(R.id.input_full_userinfo_layout);
		//忘记密码——重置密码
		includeResetPassword = (LinearLayout) findViewById(R.id.input_codepass_layout);
		

		// For the default login step the layout is left as inflated; any other starting step is
		// drawn now.
		if (currentStep != STEP_LOGIN) {
			switchIncludeLayout();
		}
	}

	/**
	 * 编辑框监听事件
	 * 
	 * @param editText
	 * @param editClearImage
	 */
	public void editTextAddTextChangedListener(final EditText editText, final ImageView editClearImage) {
		// Shows the clear icon whenever the text is non-empty and hides it with GONE when the text
		// empties, including through setText("").
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null && s.length() > 0) {
					editClearImage.setVisibility(View.VISIBLE);
				} else {
					editClearImage.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Shows exactly one of the five panels for each known step and hides the other four; an
	 * unknown step changes nothing. Cases 2, 3 and 11 leave thirdLoginLayout as it was, so it
	 * keeps whatever state an earlier step gave it.
	 */
	public void switchIncludeLayout() {
		switch (currentStep) {
		case 1:// 登录
			titleBar.setLeftButtonShowState(View.VISIBLE);
			titleBar.setRigthButtonShowState(View.VISIBLE);
			titleBar.setTitleText("登录");
			
			includeLoginLayout.setVisibility(View.VISIBLE);
			includeInputMobileLayout.setVisibility(View.GONE);
			includeInputCodeLayout.setVisibility(View.GONE);
			includeFullInfoLayout.setVisibility(View.GONE);
			
			includeResetPassword.setVisibility(View.GONE);
			
			
			
			thirdLoginLayout.setVisibility(View.VISIBLE);
			inputMobileTopLayout.setVisibility(View.VISIBLE);
			alreadTextView.setVisibility(View.GONE);
			break;
		// Step 2 shows the tip and privacy link again, since step 5 hides them on the same panel.
		case 2:// 输入手机
			titleBar.setLeftButtonShowState(View.VISIBLE);
			titleBar.setRigthButtonShowState(View.GONE);
			titleBar.setTitleText("手机号(1/3)");
			
			includeLoginLayout.setVisibility(View.GONE);
			includeInputMobileLayout.setVisibility(View.VISIBLE);
			includeInputCodeLayout.setVisibility(View.GONE);
			includeFullInfoLayout.setVisibility(View.GONE);
			
			includeResetPassword.setVisibility(View.GONE);
			
			inputMobileTips.setVisibility(View.VISIBLE);
			priotyLayout.setVisibility(View.VISIBLE);
			
			
			break;
		case 3:// 输入验证码-注册
			titleBar.setLeftButtonShowState(View.VISIBLE);
			titleBar.setRigthButtonShowState(View.GONE);
			titleBar.setTitleText("验证码(2/3)");
			
			includeLoginLayout.setVisibility(View.GONE);
			includeInputMobileLayout.setVisibility(View.GONE);
			includeInputCodeLayout.setVisibility(View.VISIBLE);
			includeFullInfoLayout.setVisibility(View.GONE);
			
			includeResetPassword.setVisibility(View.GONE);
			break;
		case 4://输入完善资料
		case 7://输入完善资料
			titleBar.setLeftButtonShowState(View.VISIBLE);
			titleBar.setRigthButtonShowState(View.GONE);
			
			thirdLoginLayout.setVisibility(View.GONE);
			
			// Steps 4 and 7 share the profile panel and differ only in title; the register button
			// later uses the step to choose the phone or third-party submission.
			if(currentStep == STEP_THIRD_FULL_INFO)
				titleBar.setTitleText("填写资料");
			else if(currentStep == STEP_FULL_USERINFO)
				titleBar.setTitleText("基本资料(3/3)");
			
			
			includeLoginLayout.setVisibility(View.GONE);
			includeInputMobileLayout.setVisibility(View.GONE);
			includeInputCodeLayout.setVisibility(View.GONE);
			includeFullInfoLayout.setVisibility(View.VISIBLE);
			
			includeResetPassword.setVisibility(View.GONE);
			
			
			
			break;
		// Reuses the phone-entry panel; in this step the next button asks for a code with type 1
		// instead of 0.
		case 5:// 找回密码-输入手机
			titleBar.setLeftButtonShowState(View.VISIBLE);
			titleBar.setRigthButtonShowState(View.GONE);
			
			thirdLoginLayout.setVisibility(View.GONE);
			
			titleBar.setTitleText("输入手机号码");
			includeLoginLayout.setVisibility(View.GONE);
			includeInputMobileLayout.setVisibility(View.VISIBLE);
			includeInputCodeLayout.setVisibility(View.GONE);
			includeFullInfoLayout.setVisibility(View.GONE);
			
			includeResetPassword.setVisibility(View.GONE);
			
			
			inputMobileTips.setVisibility(View.GONE);
			priotyLayout.setVisibility(View.GONE);
			
			break;
		case 6://设置密码
			titleBar.setLeftButtonShowState(View.VISIBLE);
			titleBar.setRigthButtonShowState(View.GONE);
			
			thirdLoginLayout.setVisibility(View.GONE);
			titleBar.setTitleText("设置密码");
		
			includeLoginLayout.setVisibility(View.GONE);
			includeInputMobileLayout.setVisibility(View.GONE);
			includeInputCodeLayout.setVisibility(View.GONE);
			includeFullInfoLayout.setVisibility(View.GONE);
			
			includeResetPassword.setVisibility(View.VISIBLE);
			break;
		// Login panel with the back button hidden and the phone row replaced by a message naming
		// userMobile; checkExitLogin then logs in with userMobile instead of the hidden field.
		case 11:// 注册-手机号码已存在
			titleBar.setLeftButtonShowState(View.GONE);
			titleBar.setRigthButtonShowState(View.VISIBLE);
			
			titleBar.setTitleText("登录");
			
			includeLoginLayout.setVisibility(View.VISIBLE);
			includeInputMobileLayout.setVisibility(View.GONE);
			includeInputCodeLayout.setVisibility(View.GONE);
			includeFullInfoLayout.setVisibility(View.GONE);
			
			includeResetPassword.setVisibility(View.GONE);
			
			inputMobileTopLayout.setVisibility(View.GONE);
			alreadTextView.setVisibility(View.VISIBLE);
			alreadTextView.setText(StringUtils.getResourcesString(R.string.inputmobile_alread_register_text,userMobile));
			break;
		default:
            break;
		}
	}





	/**
	 * Maps each step to the one before it: 2, 5, 7 and 11 go to login (1), 3 goes to 2, 4 to 3,
	 * and 6 to 5. An unknown step stays as it is, and the layout is redrawn in every case.
	 */
	public void backButtonClickListener() 
	{	
		switch (currentStep) {
		case 2://输入手机
			currentStep = STEP_LOGIN;
			break;
		case 3://输入验证码-注册
			currentStep = STEP_INPUT_MOBILE;
			break;
		case 4://完善资料
			currentStep  = STEP_INPUT_CODE;
			break;
		case 5://输入手机
			currentStep = STEP_LOGIN;
			break;
		case 6://重置密码
			currentStep = GET_PASS_INPUT_MOBILE;
			break;
		case 7://完善资料——三方登录填写
			currentStep = STEP_LOGIN;
			break;	
		case 11:// 手机号码已存在
			currentStep = STEP_LOGIN;
			break;
		default:
			break;
		}
		switchIncludeLayout();
	}

	/** 验证登录 */
	public void checkExitLogin() {
		// Checks run in order: phone format, password present, password length from 6 to 30,
		// network. Only when all pass are the values stored and the login request sent. For
		// example, a five-character password stops at reg_pass_invalidate and sends nothing.
		String inputMobile = loginMobileEdit.getText().toString().trim();
		String inputPass = loginPassEdit.getText().toString().trim();
		
		if(currentStep == STEP_ALREADY_REGISTER)
		{
			// In step 11 the phone row is hidden, so the number already entered during
			// registration is used.
			inputMobile =  userMobile;
		}
		
		if (!StringUtils.loginPhoneFormat(inputMobile)) {// 帐号
			showToast(R.string.reg_account_invalidate_only_phone);
			return;
		}

		if (StringUtils.stringEmpty(inputPass)) {// 密码
			showToast(R.string.reg_pass_empty);
			return;
		} else if (inputPass.length() < 6 || inputPass.length() > 30) {
			showToast(R.string.reg_pass_invalidate);
			return;
		}

		if (!NetworkUtils.isNetworkAvailable()) {
			showToast(R.string.net_disconnect_error);
			return;
		} else {
			userMobile = inputMobile;
			userPass = inputPass;

			showProgressDialog(StringUtils.getResourcesString(R.string.user_logining), true);

			appStartController.userLoginHttpIpl(userMobile, userPass);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key on any step but login goes back one step and consumes the event; on the
		// login step the default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && currentStep != STEP_LOGIN) {
			backButtonClickListener();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 第三方登录
		case R.id.qq_login_layout:// QQ
			// Each provider button sets thirdAuthOperaOver to false and shows progress before
			// authorization starts, so onResume can restore the dialog when the provider screen
			// returns.
			startThirdAuthOperaProgress();
			thirDauthVerify(SHARE_MEDIA.QQ);
			break;
		case R.id.wechat_login_layout:// 微信
			startThirdAuthOperaProgress();
			thirDauthVerify(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.weibo_login_layout:// 微博
			startThirdAuthOperaProgress();
			thirDauthVerify(SHARE_MEDIA.SINA);
			break;
		case R.id.input_code_clear:// 清除验证码
			inputCode = "";
			inputCodeEdit.setText("");
			inputCodeClear.setVisibility(View.GONE);
			break;
		case R.id.register_code_next_button:// 提交验证码
			// Codes must be non-empty and at least five characters; there is no upper bound, so
			// "1234" is rejected and "123456" accepted.
			String code = inputCodeEdit.getText().toString().trim();

			// 验证码
			if (StringUtils.stringEmpty(code)) {
				showToast(R.string.reg_captcha_empty);
				return;
			} else if (code.length() < 5) {
				showToast(R.string.reg_captcha_invalidate);
				return;
			}
			inputCode = code;

			if (!NetworkUtils.isNetworkAvailable()) {
				showToast(R.string.net_disconnect_error);
				return;
			}
			showProgressDialog(StringUtils.getResourcesString(R.string.reg_submitting), true);
			appStartController.getCheckCodeIpl(userMobile, inputCode);
			break;
		case R.id.r_reget_code_text:// 重新获取验证码
		case R.id.g_reget_code_text:
			// Resend restarts the countdown at once, before any request, and needs no network
			// check or progress dialog. Step 3 requests type 0 and step 6 type 1; in any other
			// step only the timer restarts.
			startCountDownTimer();
			if (currentStep == STEP_INPUT_CODE) {
				appStartController.getValidationCodeIpl(userMobile,0);
			}else if(currentStep == GET_PASS_RESET_PASSWORD)
			{
				appStartController.getValidationCodeIpl(userMobile, 1);
			}
			break;
		case R.id.register_clear_input_mobile:// 清除用户输入的手机号码
			userMobile = "";
			inputMobileEdit.setText("");
			inputMobileClear.setVisibility(View.GONE);
			break;
		case R.id.register_first_step_button:// 下一步
			// The number must be non-empty and pass registerPhoneFormat; it is stored in
			// userMobile before the network check. Step 5 requests a code with type 1 and step 2
			// with type 0; showRequestCodeSuccess later moves these to steps 6 and 3.
			String inputMobile = inputMobileEdit.getText().toString().trim();
			// 帐号
			if (StringUtils.stringEmpty(inputMobile)) {
				showToast(R.string.reg_account_empty);
				return;
			} else if (!StringUtils.registerPhoneFormat(inputMobile)) {
				showToast(R.string.reg_account_invalidate_only_phone);
				return;
			}
			userMobile = inputMobile;
			if (!NetworkUtils.isNetworkAvailable()) {
				showToast(R.string.net_disconnect_error);
				return;
			}
			showProgressDialog(StringUtils.getResourcesString(R.string.reg_request_check_code), true);
			
			if (currentStep == GET_PASS_INPUT_MOBILE) {
				appStartController.getValidationCodeIpl(userMobile,1);
			}else if(currentStep == STEP_INPUT_MOBILE)
			{
				appStartController.getValidationCodeIpl(userMobile,0);
			}
			break;
		case R.id.clear_input_mobile:// 清除登录帐号
			userMobile = "";
			loginMobileEdit.setText("");
			loginMobileClear.setVisibility(View.GONE);
			break;
		case R.id.clear_input_pass:// 清除登录密码
			userPass = "";
			loginPassEdit.setText("");
			loginPassClear.setVisibility(View.GONE);
			break;
		case R.id.login_button:// 登录
			checkExitLogin();
			break;
		case R.id.get_pass_text:// 忘记密码
			currentStep = GET_PASS_INPUT_MOBILE;
			switchIncludeLayout();
			break;
		case R.id.register_clear_nick:// 清空昵称
			registerNickEdit.setText("");
			clearNickImage.setVisibility(View.GONE);
			break;
		case R.id.register_birthday_text:// 选择生日
			// The current birthday goes under "BIRTHDAY_SELECT_KEY", and request code 1020 brings
			// the chosen date back through onActivityResult.
			Bundle bundle = new Bundle();
			bundle.putString("BIRTHDAY_SELECT_KEY", birthday);
			AppUtils.startForwardActivityForResult(this, SelectBirthdayBottomActivity.class, bundle, 1020, true);
			break;
		case R.id.nick_male:// 男生
			// Both keyboards are hidden before recording the choice; the chosen button gets the
			// orange background with white text and the other the plain style.
			AppUtils.KeyBoard(registerNickEdit, false);
			AppUtils.KeyBoard(inviteCodeEdit, false);
			selectSex = 0;
			maleButton.setBackgroundResource(R.drawable.btn_orange_bg);
			maleButton.setTextColor(StringUtils.getResourceColor(R.color.white_color));
			famaleButton.setBackgroundResource(R.drawable.btn_start_matching_bg);
			famaleButton.setTextColor(StringUtils.getResourceColor(R.color.default_center_color));
			break;
		case R.id.nick_female:// 女生
			AppUtils.KeyBoard(registerNickEdit, false);
			AppUtils.KeyBoard(inviteCodeEdit, false);
			selectSex = 1;
			maleButton.setBackgroundResource(R.drawable.btn_start_matching_bg);
			maleButton.setTextColor(StringUtils.getResourceColor(R.color.default_center_color));
			famaleButton.setBackgroundResource(R.drawable.btn_orange_bg);
			famaleButton.setTextColor(StringUtils.getResourceColor(R.color.white_color));
			break;
		case R.id.select_photo_layout:// 点击选择头像
			cameraPermission();
			break;
		case R.id.register_clear_invite://清空邀请码
			inviteCodeEdit.setText("");
			inviteCodeClear.setVisibility(View.GONE);
			break;
		case R.id.register_finish_button:// 注册完成
			// Checks run in order: nickname present, nickname 2 to 10 characters, sex chosen,
			// birthday chosen, avatar file found, network. A one-character name like "A" stops at
			// nickname_empty_law.
			String nickName = registerNickEdit.getText().toString().trim();
			if (StringUtils.stringEmpty(nickName)) {
				showToast(R.string.nickname_empty);
				return;
			} else if (nickName.length() < 2 || nickName.length() > 10) {
				showToast(R.string.nickname_empty_law);
				return;
			}

			userName = nickName;

			if (selectSex == -1) {
				showToast(R.string.no_sex_select);
				return;
			}

			if (StringUtils.stringEmpty(birthday)) {
				showToast(R.string.birthday_not_empty);
				return;
			}

			/**
			 * 这里图片已经裁好了
			 */
			File file = FileManager.getFileByTypeName(FileManager.FileType.Image, "avatar_rect.jpg");
			// The cropped avatar is looked up under the same name that updateAvatar and the
			// third-party avatar download write to, and a null result stops submission.
			if (file == null) {
				showToast(R.string.no_picture_tips);
				return;
			}
			
			// Taken untrimmed and possibly empty; it is passed to the upload unchanged.
			String inviteCode = inviteCodeEdit.getText().toString();
			if (!NetworkUtils.isNetworkAvailable()) {
				showToast(R.string.net_disconnect_error);
				return;
			}

			showProgressDialog(StringUtils.getResourcesString(R.string.reg_register_now), true);

			// Step 4 submits a phone registration; step 7 submits a third-party one only when
			// thirdAuthInfo holds the provider's openID and type.
			if (currentStep == STEP_FULL_USERINFO) {
				mobileRegisterSubmitInfo(inviteCode);
			} else if (currentStep == STEP_THIRD_FULL_INFO && thirdAuthInfo != null) {
				thirdRegisterSubmitInfo(inviteCode, thirdAuthInfo.getOpenID(), thirdAuthInfo.getThirdType());
			}
			break;
		case R.id.clear_input_code:// 清除验证码
			inputCode = "";
			inputPassCodeEdit.setText("");
			inputPassCodeClear.setVisibility(View.GONE);
			break;
		case R.id.clear_input_password:// 清除密码
			userPass = "";
			inputPassEdit.setText("");
			inputPassClear.setVisibility(View.GONE);
			break;
		case R.id.submit_button:// 设置新密码
			// Same code rule as registration (at least five characters) and the same password rule
			// as login (6 to 30); the number is the one entered in step 5.
			String getPassCode = inputPassCodeEdit.getText().toString().trim();
			String getPassPassword = inputPassEdit.getText().toString().trim();
			
			if (StringUtils.stringEmpty(getPassCode)) {
				showToast(R.string.reg_captcha_empty);
				return;
			} else if (getPassCode.length() < 5) {
				showToast(R.string.reg_captcha_invalidate);
				return;
			}
			
			if (StringUtils.stringEmpty(getPassPassword)) {// 密码
				showToast(R.string.reg_pass_empty);
				return;
			} else if (getPassPassword.length() < 6 || getPassPassword.length() > 30) {
				showToast(R.string.reg_pass_invalidate);
				return;
			}
			
			userPass = getPassPassword;
			
			if (!NetworkUtils.isNetworkAvailable()) {
				showToast(R.string.net_disconnect_error);
				return;
			}
			showProgressDialog(StringUtils.getResourcesString(R.string.reg_getpassword_now), true);
			appStartController.getGetPassRetIpl(userMobile, getPassCode, getPassPassword);
			break;
			
		case R.id.prioty_text:
			Bundle bundle1 = new Bundle();
			// viewFrom 1 is the value the privacy link passes to PublicWebModuleActivity.
			bundle1.putInt("viewFrom", 1);
			AppUtils.startForwardActivity(this, PublicWebModuleActivity.class, false, bundle1, true);
			break;	
		default:
			break;
		}
	}

	/** 开始正在登录操作 */
	public void startThirdAuthOperaProgress() {
		// Marks authorization as pending so onResume keeps showing the dialog until a callback
		// calls stopThirdAuthOperaProgress.
		thirdAuthOperaOver = false;
		showProgressDialog("正在登录...", true);
	}

	/** 停止三方授权操作 */
	public void stopThirdAuthOperaProgress() {
		thirdAuthOperaOver = true;

		cancelProgressDialog();
	}

	/**
	 * 第三方帐号授权验证
	 * 
	 * @param share_MEDIA
	 */
	public void thirDauthVerify(SHARE_MEDIA share_MEDIA) {
		// The result arrives at umAuthListener, which on success chains the profile request.
		mShareAPI.doOauthVerify(this, share_MEDIA, umAuthListener);
	}

	/**
	 * 第三方登录成功时检查三方登录帐号注册状态
	 * 
	 * @param authInfo
	 */
	public void thirdAuthSuccessCheckRegister(ThirdAuthInfo authInfo) {
		// A missing result or an empty openID ends the flow with a toast and clears the pending
		// flag; otherwise the info is kept for a possible later registration and the controller
		// checks whether the account exists.
		if (authInfo == null || (authInfo != null && StringUtils.stringEmpty(authInfo.getOpenID()))) {
			showToast("资料获取失败");
			stopThirdAuthOperaProgress();
			return;
		}

		thirdAuthInfo = authInfo;

		appStartController.thirdAuthCheckAlreadRegiterHttpIpl(thirdAuthInfo);
	}


	/**
	 * 完善用户信息，提交服务器注册
	 * 
	 * @param inviteCode
	 */
	public void mobileRegisterSubmitInfo(final String inviteCode) {

		// The upload runs on the global thread pool. Its Runnable reads userMobile, userName,
		// selectSex and birthday when it runs, so their values at that moment are what is sent. On
		// success the session is stored with the password returned in the response, and
		// MainActivity opens with PP_Flag set. Failures post their toast to the UI thread.
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
			@Override
			public void run() {
				ImageUploadUtils.UserRegisterUploadHeadFile("avatar_rect.jpg",new ResponseListener() {
					@Override
					public void requestSuccess(Object result) {

						cancelProgressDialog();

						// 隐藏输入法
						AppUtils.KeyBoard(registerNickEdit, false);
						AppUtils.KeyBoard(inviteCodeEdit, false);

						JsonOneSelfUserInfo userBean = (JsonOneSelfUserInfo) result;

						if (userBean != null && userBean.data != null) {
							
							Log.i("AppStartActivity","注册成功,获取用户资料");
							
							// The password saved in the session comes from the server's response
							// data, not from any field on this screen.
							LoginUserSession.phoneHttpLoginSuccess(userBean, null, userBean.data.password, userMobile);
							Bundle bundle = new Bundle();
							bundle.putBoolean(MainActivity.PP_Flag, true);
							AppUtils.startForwardActivity(AppStartActivity.this, MainActivity.class, true, bundle);
						} else {
							showToast("网络数据错误!");
						}
					}

					@Override
					public void requestFailure(int errorCode, String failureStr) {
						AppStartActivity.this.cancelProgressDialog();
						final String errorStr = failureStr;
						AppStartActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showToast(errorStr);
							}
						});
					}
				}, userMobile, userName, selectSex, birthday,inviteCode);
			}
		});
	}

	/**
	 * 完善用户信息，提交服务器注册
	 * 
	 * @param openID
	 * @param loginType
	 */
	public void thirdRegisterSubmitInfo(final String inviteCode,final String openID, final int loginType) {
		// Same flow as mobileRegisterSubmitInfo, but identified by the provider's openID and login
		// type. The session is stored through thirdHttpLoginSuccess, and MainActivity opens
		// without the PP_Flag bundle.
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
			@Override
			public void run() {
				ImageUploadUtils.UserRegisterUploadHeadFileByThird("avatar_rect.jpg",new ResponseListener() {
					@Override
					public void requestSuccess(Object result) {
						cancelProgressDialog();
						// 隐藏输入法
						AppUtils.KeyBoard(registerNickEdit, false);
						AppUtils.KeyBoard(inviteCodeEdit, false);

						JsonOneSelfUserInfo userBean = (JsonOneSelfUserInfo) result;

						if (userBean != null && userBean.data != null) {
							
							Log.i("AppStartActivity","注册成功,获取用户资料");
							
							LoginUserSession.thirdHttpLoginSuccess(userBean, null, openID, loginType);
							AppUtils.startForwardActivity(AppStartActivity.this, MainActivity.class, true);
						} else {
							showToast("网络数据错误!");
						}
					}

					@Override
					public void requestFailure(int errorCode, String failureStr) {
						AppStartActivity.this.cancelProgressDialog();
						final String errorStr = failureStr;
						AppStartActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showToast(errorStr);
							}
						});
					}
				}, openID, loginType, userName, selectSex, birthday, inviteCode);
			}
		});
	}

	private void cameraPermission(){
		// Both avatar sources, gallery and camera, sit behind the camera permission; a denial only
		// shows the camera_permission_granted string and opens nothing.
		RxPermissions rxPermissions=new RxPermissions(this);
		//申请权限
		rxPermissions
				.request(Manifest.permission.CAMERA)
				.subscribe(new Consumer<Boolean>() {
					@Override
					public void accept(Boolean granted) throws Exception {
						if (!granted) {
							//拒绝权限
							Toast.makeText(AppStartActivity.this,getResources().getString(R.string.camera_permission_granted),Toast.LENGTH_SHORT).show();
						} else {
							showSelectPhotoList();
						}
					}
				});
	}
	/** 选择头像本地图片或者拍摄图片 */
	public void showSelectPhotoList() {

		// Menu ID 0 opens the gallery and ID 1 the camera; the click callback acts only on event 1
		// and dismisses the dialog first.
		List<CustomizeListDialogs.DialogMenuItem> listData = new ArrayList<CustomizeListDialogs.DialogMenuItem>();
		listData.add(new CustomizeListDialogs.DialogMenuItem(0, "本地图片"));
		listData.add(new CustomizeListDialogs.DialogMenuItem(1, "手机拍摄"));

		final CustomizeListDialogs customizeDialogs = new CustomizeListDialogs(this, listData);
		customizeDialogs.setCanceledOnTouchOutside(true);
		customizeDialogs.setTitleText("上传头像");
		customizeDialogs.setClickItemFastCallBack(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				if (eventModel == 1) {
					customizeDialogs.dismiss();
					if (ob != null) {
						CustomizeListDialogs.DialogMenuItem menuInfo = (CustomizeListDialogs.DialogMenuItem) ob;

						if (menuInfo != null) {
							switch (menuInfo.menuID) {
							case 0:
								/**
								 * 从相册选择
								 * */
								ImageUtils.selectImage(AppStartActivity.this,REQUEST_CODE_SELECT_IMAGE);
								break;
							case 1:
								/**
								 * 拍照后裁剪
								 * */
								boolean sdcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
								if (!sdcardExist) {
									showToast("没有SD卡");
									return;
								}

								// The result for REQUEST_CODE_TAKE_PHOTO reads this same file,
								// since a capture written to a given URI need not return data.
								Uri imageUri = Uri.fromFile(new File(AppConfig.AVATAR_TEMP_FILE));
								ImageUtils.takePhoto(AppStartActivity.this, REQUEST_CODE_TAKE_PHOTO, imageUri);
								break;
							default:
								break;
							}
						}
					}
				}
			}
		});
		customizeDialogs.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Every result goes to the share SDK first so a pending third-party authorization can
		// finish, whatever the request code.
		mShareAPI.onActivityResult(requestCode, resultCode, data);
		
		// The birthday result is handled whenever data is present, regardless of resultCode; the
		// avatar chain below needs RESULT_OK.
		if (data != null) {
			switch (requestCode) {
			case 1020:// 选择生日
				String day = data.getStringExtra("BIRTHDAY_SELECT_KEY");
				if (!StringUtils.stringEmpty(day)) {
					// The picker's string is reformatted once, and that one value is both shown
					// and later sent with the registration.
					birthday = DateFormatUtils.FormatDataStr_03(day);
					registerBirthdayText.setText(birthday);
				}
				break;
			default:
				break;
			}
		}
		
		// Chain: gallery (100) or camera (101) result, then a 1500 x 1500 crop into
		// AVATAR_RECT_FILE, then the crop result (102) loads that file into updateAvatar.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_SELECT_IMAGE:
				if (data != null) {
					Uri uri = data.getData();

					// 裁剪选择的图片
					ImageUtils.startPhotoZoom(AppStartActivity.this, uri, 1500, 1500,
							Uri.fromFile(new File(AppConfig.AVATAR_RECT_FILE)), REQUEST_CODE_IMAGE_ZOOM);
				}
				break;
			case REQUEST_CODE_TAKE_PHOTO:
				// 拍摄后裁剪
				File temp = new File(AppConfig.AVATAR_TEMP_FILE);

				ImageUtils.startPhotoZoom(AppStartActivity.this, Uri.fromFile(temp), 1500, 1500,
						Uri.fromFile(new File(AppConfig.AVATAR_RECT_FILE)), REQUEST_CODE_IMAGE_ZOOM);
				break;
			case REQUEST_CODE_IMAGE_ZOOM:
				updateAvatar(Uri.fromFile(new File(AppConfig.AVATAR_RECT_FILE)));
				break;
			default:
				break;
			}
		}
	}

	/** 头像更新 */
	private void updateAvatar(Uri uri) {
		// Decodes at most 1500 pixels wide, saves the bitmap as "avatar_rect.jpg" (the name
		// registration uploads), and shows a round copy. The finally block recycles the decoded
		// bitmap even if rounding throws.
		if (uri != null) {
			int maxWidth = 1500;
			Bitmap bitmap = ImageUtils.decodeUriAsBitmap(this, uri, maxWidth);

			if (bitmap == null) {
				showToast("头像是空的");
			} else {
				// Saving comes before display so the register button's file lookup finds the new
				// avatar even if rounding fails.
				FileManager.saveMyBitmap(bitmap, "avatar_rect.jpg", FileManager.FileType.Image);
				try {
					Bitmap roundBm = ImageUtils.toRoundBitmap(bitmap);
					if (roundBm != null) {
						avatarImage.setImageBitmap(roundBm);
					}
				} finally {
					if (bitmap != null) {
						bitmap.recycle();
					}
				}
			}
		}
	}

	// 输入手机成功
	public void showRequestCodeSuccess() {
		// Writes the number into the tip texts of both code screens, then moves step 5 to 6 or
		// step 2 to 3. currentStep changes before the timer starts and the panel is redrawn, so
		// the countdown writes into the views of the new step.
		cancelProgressDialog();
		if (!StringUtils.stringEmpty(userMobile)) {
			inputCodeTipMobile.setText(StringUtils.getResourcesString(R.string.inputmobile_code_send_text, userMobile));
			showMobileText.setText(StringUtils.getResourcesString(R.string.inputmobile_code_send_text, userMobile));
		}
		
		if (currentStep == GET_PASS_INPUT_MOBILE) {
			currentStep = GET_PASS_RESET_PASSWORD;
		}else if(currentStep == STEP_INPUT_MOBILE)
		{
			currentStep = STEP_INPUT_CODE;
		}
		
		startCountDownTimer();
		switchIncludeLayout();
	}

	// 输入手机失败
	public void showRequestCodeFailureToast(String errorMsg) {
		// Null gives the generic reg_request_code_error message, an empty string shows nothing,
		// and any other text is shown as is; the other failure methods below follow the same
		// pattern.
		cancelProgressDialog();
		if (errorMsg == null) {
			showToast(StringUtils.getResourcesString(R.string.reg_request_code_error));
			return;
		} else if (!StringUtils.stringEmpty(errorMsg)) {
			showToast(errorMsg);
		}
	}
	
	

	// 输入验证码成功
	public void showRequestCheckCodeSuccess() {
		// A confirmed code always leads to the phone-registration profile step (4).
		cancelProgressDialog();
		currentStep = STEP_FULL_USERINFO;
		switchIncludeLayout();
	}

	// 输入验证码失败
	public void showRequestCheckCodeFailureToast(String errorMsg) {
		cancelProgressDialog();
		if (errorMsg == null) {
			showToast(StringUtils.getResourcesString(R.string.reg_captcha_error));
			return;
		} else if (!StringUtils.stringEmpty(errorMsg)) {
			showToast(errorMsg);
		}
	}

	// 找回密码成功
	public void resetPassSuccess(Object result) {
		// Keyboards are hidden first; a null result only closes the dialog. A valid one logs in
		// with the new password from userPass and the number from step 5, then opens MainActivity.
		cancelProgressDialog();
		// 隐藏软键盘
		AppUtils.KeyBoard(inputPassCodeEdit, false);
		AppUtils.KeyBoard(inputPassEdit, false);
		
		if (result != null) {
			JsonOneSelfUserInfo userBean = (JsonOneSelfUserInfo) result;
			if (userBean != null && userBean.data != null) {
				Log.i("AppStartActivity","找回密码成功");
				LoginUserSession.phoneHttpLoginSuccess(userBean, null, userPass, userMobile);
				AppUtils.startForwardActivity(this, MainActivity.class, true);
			} else {
				showToast("网络数据错误!");
			}
		}
	}

	// 找回密码失败
	public void resetPassFailureToast(String errorMsg) {
		cancelProgressDialog();
		if (errorMsg == null) {
			showToast(StringUtils.getResourcesString(R.string.reg_password_reset_failure));
			return;
		} else if (!StringUtils.stringEmpty(errorMsg)) {
			showToast(errorMsg);
		}
	}
	
	
	

	// 输入手机已经注册
	public void showRequestCodeFailureAlreadRegister() {
		// Acts only in step 2, switching to step 11 so the user can log in with the existing
		// number; in step 5 only the dialog closes.
		cancelProgressDialog();
		if (currentStep == STEP_INPUT_MOBILE) {
			currentStep = STEP_ALREADY_REGISTER;
			switchIncludeLayout();
		}
	}

	/** 检查注册失败 */
	public void checkThirdRegisterFailure(String errorMsg) {
		// Clears the pending-authorization flag, which also closes the dialog, so onResume will
		// not show it again.
		stopThirdAuthOperaProgress();
		if (errorMsg == null) {
			showToast("请求失败,请稍候重试");
			return;
		} else if (!StringUtils.stringEmpty(errorMsg)) {
			showToast(errorMsg);
		}
	}

	/** 验证码倒计时 */
	private CountDownTimer mDownTimer = null;

	/**
	 * 开启验证码倒计时
	 */
	public void startCountDownTimer() {
		if (mDownTimer != null) {
			mDownTimer.cancel();
		}

		// Sixty seconds in one-second ticks; each tick shows whole seconds, so 59400 ms left shows
		// "59秒". onFinish swaps the count for the resend text.
		mDownTimer = new CountDownTimer(60 * 1000, 1000) {
			public void onTick(long millisUntilFinished) {
				long tick = millisUntilFinished / 1000;
				updateButtonCount(tick, false);
			}

			public void onFinish() {
				updateButtonCount(60, true);
			}
		};
		mDownTimer.start();
	}

	public void updateButtonCount(long tickTime, boolean isFinish){
		// Reads currentStep on every call; if the user has left steps 3 and 6, ticks and the
		// finish touch no views. tickTime is ignored when isFinish is true.
		if(isFinish){
			if (currentStep == GET_PASS_RESET_PASSWORD) {
				getCodeLayout_g.setVisibility(View.GONE);
				regetCodeText_g.setVisibility(View.VISIBLE);
			}else if(currentStep == STEP_INPUT_CODE){
				getCodeLayout_r.setVisibility(View.GONE);
				regetCodeText_r.setVisibility(View.VISIBLE);
			}
		}else{
			if (currentStep == GET_PASS_RESET_PASSWORD) {
				getCodeLayout_g.setVisibility(View.VISIBLE);
				codeTimerText_g.setText(tickTime+"秒");
				regetCodeText_g.setVisibility(View.GONE);
			}else if(currentStep == STEP_INPUT_CODE){
				getCodeLayout_r.setVisibility(View.VISIBLE);
				codeTimerText_r.setText(tickTime+"秒");
				regetCodeText_r.setVisibility(View.GONE);
			}
		}
	}

	/** 用户登录失败 */
	public void userLoginFailure(final String failureStr) {
		// Used for password and third-party login alike; clearing the pending flag also closes the
		// dialog, and a null or empty message falls back to "登录失败".
		stopThirdAuthOperaProgress();
		if(StringUtils.stringEmpty(failureStr))
		{
			showToast("登录失败");
		}else
		{
			showToast(failureStr);
		}	
	}

	/** 登录成功 */
	public void userLoginSuccess() {
		cancelProgressDialog();

		// 取消踢线监听
		ImSession.userKickOff = false;
		
		Bundle bundle = new Bundle();
		AppUtils.startForwardActivity(this, MainActivity.class, true, bundle);
	}

	/** 三方登录成功 */
	public void thirdLoginSuccess() 
	{
		this.stopThirdAuthOperaProgress();

		// 取消踢线监听
		ImSession.userKickOff = false;
		
		// Waits 1500 ms before opening MainActivity. new Handler() binds to the calling thread's
		// Looper, so this must run on a thread that has one, such as the UI thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() 
			{
				Bundle bundle = new Bundle();
				AppUtils.startForwardActivity(AppStartActivity.this, MainActivity.class, true,bundle);
			}
		}, 1500);
		
	}

	/** 第三方登录成功，但是未注册的情况 */
	public void thirdNoRegister(final ThirdAuthInfo authInfo) {
		// A null result only clears the pending flag. Otherwise the screen moves to step 7 and
		// prefills the form from the provider profile: sex, nickname and avatar.
		stopThirdAuthOperaProgress();

		if (authInfo != null) {
			thirdAuthInfo = authInfo;
			currentStep = STEP_THIRD_FULL_INFO;
			switchIncludeLayout();

			// 选择性别
			selectSex = authInfo.getSex();
			if (selectSex == 0) {
				maleButton.setBackgroundResource(R.drawable.btn_orange_bg);
				maleButton.setTextColor(StringUtils.getResourceColor(R.color.white_color));
				famaleButton.setBackgroundResource(R.drawable.btn_start_matching_bg);
				famaleButton.setTextColor(StringUtils.getResourceColor(R.color.default_center_color));
			} else if (selectSex == 1) {
				famaleButton.setBackgroundResource(R.drawable.btn_orange_bg);
				famaleButton.setTextColor(StringUtils.getResourceColor(R.color.white_color));
				maleButton.setBackgroundResource(R.drawable.btn_start_matching_bg);
				maleButton.setTextColor(StringUtils.getResourceColor(R.color.default_center_color));
			}
			// 昵称
			String thirdNickName = authInfo.getNickName();
			if (!StringUtils.stringEmpty(thirdNickName)) {
				// Cut to the first ten characters so the prefilled name fits the 2 to 10 limit
				// checked at submit; a twelve-character name keeps its first ten.
				if(thirdNickName.length() > 10){
					userName = thirdNickName.substring(0, 10);
				}else{
					userName = thirdNickName ;
				}
				registerNickEdit.setText(userName);
			}
			// 用户头像
			final String imageUrl = authInfo.getImageUrl();
			if (!StringUtils.stringEmpty(imageUrl)) {

				// Downloads to "avatar_rect.jpg", the file registration uploads, so the submit
				// check finds an avatar without the user picking one.
				ImageDownloadUtils.downloadUserHead(FileManager.FileType.Image, imageUrl, "avatar_rect.jpg",new FastCallBack() {
					@Override
					public void callback(int eventModel, Object ob) {
						// Reads the saved file back, posts a round copy to the UI thread, then
						// recycles the source. If rounding throws, the source is recycled before
						// the exception is rethrown.
						Bitmap bitmap = FileManager.GetBitmap(FileManager.FileType.Image,"avatar_rect.jpg");
						if (bitmap != null) {
							try {
								Bitmap roundBm = ImageUtils.toRoundBitmap(bitmap);
								if (roundBm != null) {
									final Bitmap showBitmap = roundBm;
									AppStartActivity.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											avatarImage.setImageBitmap(showBitmap);
										}
									});
								}
							} catch (Throwable e) {
								if (bitmap != null) {
									bitmap.recycle();
								}
								throw e;
							}
						}
						if (bitmap != null) {
							bitmap.recycle();
							bitmap = null;
						}
					}
				});
			}
		}
	}

	/*************************** 三方授权登录回调 *************************************/
	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			// Authorization alone gives no profile, so success requests the platform's user info
			// into umAuthUserInfoListener; an error or cancel clears the pending flag.
			mShareAPI.getPlatformInfo(AppStartActivity.this, platform, umAuthUserInfoListener);
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			stopThirdAuthOperaProgress();
			showToast("授权失败");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			stopThirdAuthOperaProgress();
			showToast("取消授权");
		}
	};

	/********************************************* 其他平台验证 ****************************************/
	private UMAuthListener umAuthUserInfoListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			if (data != null) {
				ThirdAuthInfo authInfo;
				// The map's string form is what each platform parser in the controller receives;
				// null data and any platform besides these three fall through without a call.
				String dataStr = data.toString().trim();
				switch (platform) {
				case QQ:// QQ验证回调
					authInfo = appStartController.parseQQAuthUserInfo(dataStr);
					thirdAuthSuccessCheckRegister(authInfo);
					break;
				case WEIXIN:// 微信验证回调
					authInfo = appStartController.parseWeixinAuthUserInfo(dataStr);
					thirdAuthSuccessCheckRegister(authInfo);
					break;
				case SINA:// 新浪微博
					authInfo = appStartController.parseSinaAuthUserInfo(dataStr);
					thirdAuthSuccessCheckRegister(authInfo);
					break;
				default:
					break;
				}
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			stopThirdAuthOperaProgress();
			showToast("获取用户信息失败");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			stopThirdAuthOperaProgress();
			showToast("取消登录");
		}
	};

	/**
	 * Lets a "com.gartavan.aiyou.user.login" broadcast from elsewhere close this screen, unless it
	 * is already finishing.
	 */
	class MyReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			 if (intent.getAction().equals("com.gartavan.aiyou.user.login")) 
			 {
				 if(!isFinishing())
					 finish();
			 }
		}
	}
	
	private MyReceiver myReceiver;
	/** 短信验证码回调 */
	private FastCallBack smsResultCallBack = new FastCallBack() 
	{
		@Override
		public void callback(int eventModel, Object ob) {

			switch (eventModel)
			{
			// Event 1 carries the code. It is always stored in inputCode, but it is written into a
			// field only on the registration code step (3) or the reset step (6).
			case 1:
				if(ob != null)
				{
					String smsCode = String.valueOf(ob);
					if(!StringUtils.stringEmpty(smsCode))
					{
						inputCode = smsCode;
						if(currentStep == STEP_INPUT_CODE)
						{
							if (inputCodeEdit != null)
							{
								inputCodeEdit.setText(smsCode);
							}
						}else if(currentStep == GET_PASS_RESET_PASSWORD)
						{
							if (inputPassCodeEdit != null)
							{
								inputPassCodeEdit.setText(smsCode);
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Unregisters both receivers, cancels the countdown so no tick touches views after
		// destruction, and closes any open dialog.
		super.onDestroy();
		
		if(myReceiver != null)
		{
			unregisterReceiver(myReceiver);
			myReceiver = null;
		}
		
		if(smsReceiver != null)
		{
			unregisterReceiver(smsReceiver);
			smsReceiver = null;
		}
		
		if (mDownTimer != null) {
			mDownTimer.cancel();
			mDownTimer = null;
		}
		
		cancelProgressDialog();
	}
	
	/**
	 * Left empty, so the home key triggers nothing extra on this screen.
	 */
	@Override
	public void keyCodePressedHome() {
		
	}
}
