/*
 * Runs a two-step phone binding flow: the user types a mobile number, a code request goes through
 * BindPhoneController, then the user types the received code, which is sent for checking together
 * with the saved number. The field currentStep (2 for the number, 3 for the code) is the shared
 * state. switchIncludeLayout shows the matching input layout, and both the title back button and
 * the back key move from 3 to 2 or close the page on 2. The public show… methods end each request:
 * they close the progress dialog and then advance the step, finish, or toast an error. A 60-second
 * countdown starts when a code is sent or resent.
 */
package com.gartavan.aiyou.ui.activity.setting;

import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.ui.controller.setting.BindPhoneController;
import com.gartavan.aiyou.ui.view.CustomTitleBar;
import com.gartavan.aiyou.ui.view.MyButton;
import com.gartavan.aiyou.ui.view.MyTextView;

/**
 *	绑定手机号码
 * 
 */
public class BindMobileActivity extends BaseActivity implements View.OnClickListener {
	
    /**
     * Created in initViewsAndListeners and returned by getUIController; every code request and
     * code check goes through it, so it is null until the views are initialised.
     */
    private BindPhoneController appStartController;
    
	private CustomTitleBar titleBar;
	
	private LinearLayout includeInputMobileLayout;//输入手机号布局
	
	private EditText inputMobileEdit;
	
	private ImageView inputMobileClear;
	
	private MyButton inputMobileNextButton;
	
	private LinearLayout includeInputCodeLayout;//输入验证码布局
	
	private MyTextView inputCodeTipMobile;
	
	private EditText inputCodeEdit;
	private ImageView inputCodeClear;
	private MyButton inputCodeNextButton;
	
	private LinearLayout getCodeLayout_r;//重新获取验证码布局

	private MyTextView codeTimerText_r;
	
	private MyTextView regetCodeText_r;
	
	/**
	 * Step values stored in currentStep; switchIncludeLayout and backButtonClickListener match on
	 * the literals 2 and 3, so changing these numbers alone would leave those switches unmatched.
	 */
	private int STEP_INPUT_MOBILE = 2;
	
	private int STEP_INPUT_CODE = 3;
	
	/**
	 * 当前步骤
	 */
	public int currentStep = STEP_INPUT_MOBILE;
	
	/**
	 * The number accepted on the first step; the code check on step two sends this value, not the
	 * current text of the number field, and the clear button resets it to an empty string.
	 */
	private String userMobile;
	
	private String inputCode;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.bind_mobile_activity;
	}

	@Override
	public void initViewsUIController() {
	}

	@Override
	public BaseController getUIController() {
		return appStartController;
	}

	@Override
	public void initViewsAndListeners() {
	    appStartController = new BindPhoneController(this);
	    
		titleBar = (CustomTitleBar) findViewById(R.id.title_layout);
		titleBar.setTitleText("绑定手机号");
		// Event 0 from the title bar goes to backButtonClickListener, so it behaves like the back
		// key; other events are ignored.
		titleBar.setShowBackTitleRightText(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object data) {
				switch(eventModel){
				case 0:
					backButtonClickListener();
					break;
					default:
						break;
				}
			}
		}, null);
		
		//输入手机号

		includeInputMobileLayout = (LinearLayout) findViewById(R.id.input_mobile_layout);
		inputMobileEdit = (EditText) findViewById(R.id.register_input_mobile_edit);
		inputMobileClear = (ImageView) findViewById(R.id.register_clear_input_mobile);
		inputMobileClear.setOnClickListener(this);
		inputMobileNextButton = (MyButton) findViewById(R.id.register_first_step_button);
		inputMobileNextButton.setOnClickListener(this);
		
		editTextAddTextChangedListener(inputMobileEdit, inputMobileClear);
		
		//输入验证码
		
		includeInputCodeLayout = (LinearLayout) findViewById(R.id.input_code_layout);
		inputCodeTipMobile = (MyTextView) findViewById(R.id.code_tip_mobile_text);
		inputCodeEdit = (EditText) findViewById(R.id.input_code_edit);
		inputCodeClear = (ImageView) findViewById(R.id.input_code_clear);
		inputCodeClear.setOnClickListener(this);
		inputCodeNextButton = (MyButton) findViewById(R.id.register_code_next_button);
		inputCodeNextButton.setOnClickListener(this);
		
		//重新获取验证码
		
		getCodeLayout_r = (LinearLayout) findViewById(R.id.r_get_code_layout);
		codeTimerText_r = (MyTextView) findViewById(R.id.r_count_text);
		regetCodeText_r = (MyTextView) findViewById(R.id.r_reget_code_text);
		regetCodeText_r.setOnClickListener(this);
		
		editTextAddTextChangedListener(inputCodeEdit, inputCodeClear);
		
	}
	
	/**
	 * EditText添加文本监听
	 * @param inputEdit
	 */
	public void editTextAddTextChangedListener(EditText inputEdit,final ImageView editClearImage){
		//添加文本监听
		inputEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Shows the clear icon only while the field holds at least one character; for
				// example, typing "1" shows it and deleting that character hides it again.
				if(s!=null && s.length()>0){
					editClearImage.setVisibility(View.VISIBLE);
				}else{
					editClearImage.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	/**
	 * 切换步骤布局
	 */
	public void switchIncludeLayout(){
		switch (currentStep) {
		case 2:	//输入手机号码
			titleBar.setLeftButtonShowState(View.VISIBLE);
			titleBar.setRigthButtonShowState(View.GONE);
			includeInputMobileLayout.setVisibility(View.VISIBLE);
			includeInputCodeLayout.setVisibility(View.GONE);
			break;
		case 3:	//输入验证码
			titleBar.setLeftButtonShowState(View.VISIBLE);
			titleBar.setRigthButtonShowState(View.GONE);
			includeInputMobileLayout.setVisibility(View.GONE);
			includeInputCodeLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 返回上个步骤，或者退出当前页面
	 */
	public void backButtonClickListener(){
		// On step 2 the page closes; on step 3 the user returns to the number step without
		// clearing the typed code or stopping the countdown.
		switch (currentStep) {
		case 2:	
			finish();
			break;
		case 3:	//输入验证码
			currentStep = STEP_INPUT_MOBILE;
			switchIncludeLayout();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 监听返回按钮，判断当前流程进行返回到上个流程界面，或交给基类处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyDown = true;
		// On the code step, back is consumed here (returns true) and only steps back; on the
		// number step, or for any other key, the base class decides.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && currentStep != STEP_INPUT_MOBILE) {
			backButtonClickListener();
		}else{
			//调用基类的按下按钮监听
			onKeyDown = super.onKeyDown(keyCode, event);
		}
		return onKeyDown;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		//第一步输入手机清理输入框数字
		case R.id.register_clear_input_mobile:
			userMobile = "";
			inputMobileEdit.setText("");
			inputMobileClear.setVisibility(View.GONE);
			break;
		//第一步请求验证码（下一步）
		case R.id.register_first_step_button:
			// Checked in order: empty text, then phone format via StringUtils; either failure
			// shows a toast and returns before userMobile changes.
			String inputMobile = inputMobileEdit.getText().toString().trim();
			if(StringUtils.stringEmpty(inputMobile)){
				showToast(R.string.reg_account_empty);
				return;
			}else if (!StringUtils.registerPhoneFormat(inputMobile)) {
				showToast(R.string.reg_account_invalidate_only_phone);
				return;
			}else{
				userMobile = inputMobile;
			}
			
			//请求验证码
			if(!NetworkUtils.isNetworkAvailable()){
				showToast(R.string.net_disconnect_error);
				return;
			}
			
			showProgressDialog(StringUtils.getResourcesString(R.string.reg_request_check_code), true);
			
			// 向手机发送验证码的请求
		    appStartController.getValidationCodeIpl(userMobile);
			
			break;
		//第二步清除验证码
		case R.id.input_code_clear:
			//清除验证码文本内容
			inputCode = "";
			//清空输入框内容
			inputCodeEdit.setText("");
			inputCodeClear.setVisibility(View.GONE);
			break;
		//第二步提交验证码（下一步）
		case R.id.register_code_next_button:
			String code = inputCodeEdit.getText().toString().trim();
			if(StringUtils.stringEmpty(code)){
				showToast(R.string.reg_captcha_empty);
				return;
			}else if (code.length() < 5) {
				showToast(R.string.reg_captcha_invalidate);
				return;
			}else{
				inputCode = code;
			}
			
			if(!NetworkUtils.isNetworkAvailable()){
				showToast(R.string.net_disconnect_error);
				return;
			}
			
			showProgressDialog(StringUtils.getResourcesString(R.string.reg_submitting), true);
			//请求校验验证码
			appStartController.getCheckCodeIpl(userMobile, inputCode);
			break;
		//重新获取验证码
		case R.id.r_reget_code_text:
			
			// Restarting cancels any running countdown first, so the 60 seconds begin again; this
			// path sends the request without a network check or a progress dialog.
			startCountDownTimer();
			
			// 重新向手机号码发送验证码
			appStartController.getValidationCodeIpl(userMobile);
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * 请求验证码（向手机发送验证码）成功回调
	 */
	public void showRequestCodeSuccess(){
		cancelProgressDialog();
		// The hint includes the number only when one was stored; the step then becomes 3, the
		// countdown starts and the code layout is shown.
		if(!StringUtils.stringEmpty(userMobile)){
			inputCodeTipMobile.setText(StringUtils.getResourcesString(R.string.inputmobile_code_send_text, userMobile));
		}
		currentStep = STEP_INPUT_CODE;

		startCountDownTimer();
		
		switchIncludeLayout();
	}
	
	/**
	 * 请求验证码（向手机发送验证码）失败回调
	 */
	public void showRequestCodeFailureToast(String errorMsg){
		cancelProgressDialog();
		// A null message uses the default string, an empty one shows nothing, and any other text
		// is shown as given.
		if(errorMsg == null){
			showToast(StringUtils.getResourcesString(R.string.reg_request_code_error));
		}else if(!StringUtils.stringEmpty(errorMsg)){
			showToast(errorMsg);
		}
	}
	
	/**
	 * 验证码校验成功，关闭当前页面
	 */
	public void showRequestCheckCodeSuccess(){
		cancelProgressDialog();
		switchIncludeLayout();
		// The layout switch happens just before finish, so the page closes whatever the step.
		finish();
	}
	
	/**
	 * 验证码校验失败
	 */
	public void showRequestCheckCodeFailureToast(String errorMsg){
		cancelProgressDialog();
		//错误信息弹框
		if(errorMsg == null){
			showToast(StringUtils.getResourcesString(R.string.reg_captcha_error));
		}else if(!StringUtils.stringEmpty(errorMsg)){
			showToast(errorMsg);
		}
		
	}
	
    /**
     * 倒计时器
     */
    private CountDownTimer mDownTimer = null;
    
    /**
     * 开始倒计时
     */
    public void startCountDownTimer() {
        if (mDownTimer != null) {
            mDownTimer.cancel();
        }
        // Runs 60 000 ms in total and ticks every 1 000 ms; each tick shows whole seconds left by
        // integer division, so 59 400 ms displays "59秒".
        mDownTimer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long millis = millisUntilFinished / 1000;
                updateButtonCount(millis, false);
            }

            @Override
            public void onFinish() { 
                // The 60 is never displayed: with isFinish true, updateButtonCount only hides the
                // resend layout.
                updateButtonCount(60, true);
            }
        };
        mDownTimer.start();
    }
    
    /**
     * 更新倒计时计时显示
     * @param timer
     * @param isFinish
     */
    public void updateButtonCount(long timer, boolean isFinish) {
        // While counting, the resend layout is visible with the seconds left; when finished, it is
        // hidden.
        if (isFinish) {
        	getCodeLayout_r.setVisibility(View.GONE);
        } else {
        	getCodeLayout_r.setVisibility(View.VISIBLE);
        	codeTimerText_r.setText(timer + "秒");
        }
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
        
		// Cancels the timer so no tick updates the views of a destroyed activity, then closes any
		// progress dialog left open by a pending request.
		if (mDownTimer != null) {
			mDownTimer.cancel();
			mDownTimer = null;
		}
        
		//取消请求dialog
		cancelProgressDialog();
	}
    
	@Override
	public void keyCodePressedHome() {
	}

}
