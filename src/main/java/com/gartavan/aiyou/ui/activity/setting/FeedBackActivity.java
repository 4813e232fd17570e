/*
 * Collects an optional contact and required feedback text, then sends both with the current user's
 * id through FeedBackController.feedBackIpl. A progress dialog stays up until one of the two
 * showToastUpdatePwdSuccess overloads runs. The no-argument overload thanks the user and closes
 * the screen. The String overload shows the error and keeps the screen open.
 */
package com.gartavan.aiyou.ui.activity.setting;

import android.view.View;
import android.widget.EditText;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.ui.controller.setting.FeedBackController;
import com.gartavan.aiyou.ui.view.CustomTitleBar;

/**
 * 意见反馈: 联系方式和反馈内容, 提交后由 FeedBackController 回报结果
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	private FeedBackController feedBackController;
	private EditText contactEdit;
	private EditText contentEdit;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.setting_feedback_activity;
	}

	@Override
	public void initViewsUIController() {
		feedBackController = new FeedBackController(this);
	}

	@Override
	public BaseController getUIController() {
		return feedBackController;
	}

	@Override
	public void initViewsAndListeners() {
		CustomTitleBar titleBar = (CustomTitleBar) findViewById(R.id.title_layout);
		titleBar.setShowBackTitle(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				finish();
			}
		});
		contactEdit = (EditText) findViewById(R.id.feedback_contact_edit);
		contentEdit = (EditText) findViewById(R.id.feedback_content_edit);
		findViewById(R.id.feedback_submit_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Trimmed, so text made only of spaces counts as empty and is rejected before any request.
		String content = contentEdit.getText().toString().trim();
		if (StringUtils.stringEmpty(content)) {
			showToast("请输入反馈内容");
			return;
		}
		showProgressDialog(StringUtils.getResourcesString(R.string.reg_submitting), true);
		// The contact is sent trimmed and may be empty; only the content is checked.
		feedBackController.feedBackIpl(LoginUserSession.getInstance().getUserId(),
				contactEdit.getText().toString().trim(), content);
	}

	/** 提交成功 */
	public void showToastUpdatePwdSuccess() {
		cancelProgressDialog();
		showToast("感谢您的反馈");
		finish();
	}

	/** 提交失败; failureStr 为空时是网络异常 */
	public void showToastUpdatePwdSuccess(String failureStr) {
		// Closes the dialog but not the screen, so the typed text stays available for another
		// attempt.
		cancelProgressDialog();
		showToast(StringUtils.stringEmpty(failureStr)
				? StringUtils.getResourcesString(R.string.net_disconnect_error) : failureStr);
	}

	@Override
	public void keyCodePressedHome() {
	}
}
