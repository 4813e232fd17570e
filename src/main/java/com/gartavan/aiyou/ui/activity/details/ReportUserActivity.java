/*
 * Collects a report about a user and submits it through ReportUserController. An optional
 * screenshot picked from the gallery is decoded, saved and shown, and isUploadImage then makes the
 * submit send the image flag. Submit disables the button and shows a progress dialog until the
 * controller calls userReportSuccess, which closes the page, or userReportFailure, which
 * re-enables the button for another try.
 */
package com.gartavan.aiyou.ui.activity.details;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.ImageUtils;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.ui.controller.friend.ReportUserController;
import com.gartavan.aiyou.ui.view.CustomTitleBar;

/**
 * 举报用户 (聊天页、个人主页的举报菜单打开)。Bundle: report_user_id (long) 被举报的用户,
 * report_user_type (String) 选中的举报理由。可以补充说明、附一张截图 (存为 Image/report_select.jpg)，
 * 由 ReportUserController 提交 [User.Report]: 带截图时 type 1，否则 type 0。
 */
public class ReportUserActivity extends BaseActivity implements View.OnClickListener {

	private static final int REQUEST_CODE_SELECT_IMAGE = 100;

	private ReportUserController reportUserController;

	private CustomTitleBar titleBar;
	private TextView reportTypeText;
	private EditText reportContentEdit;
	private ImageView reportSelectImage;
	private Button submitButton;

	private long reportUserID;
	private String reportUserType;
	/**
	 * Becomes true only after a picked image is decoded and saved, and is never reset, so a later
	 * failed pick keeps the earlier image.
	 */
	private boolean isUploadImage = false;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.report_user_activity;
	}

	@Override
	public void initViewsUIController() {
		reportUserController = new ReportUserController(this);
		reportUserID = getIntent().getLongExtra("report_user_id", 0);
		reportUserType = getIntent().getStringExtra("report_user_type");
	}

	@Override
	public BaseController getUIController() {
		return reportUserController;
	}

	@Override
	public void initViewsAndListeners() {
		titleBar = (CustomTitleBar) findViewById(R.id.title_layout);
		titleBar.setShowBackTitle(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				// Only event model 0 closes the page; other title-bar events are ignored.
				if (eventModel == 0) {
					finish();
				}
			}
		});
		reportTypeText = (TextView) findViewById(R.id.report_type_text);
		reportTypeText.setText("举报理由: " + (reportUserType != null ? reportUserType : ""));
		reportContentEdit = (EditText) findViewById(R.id.report_content_edit);
		reportSelectImage = (ImageView) findViewById(R.id.report_select_image);
		submitButton = (Button) findViewById(R.id.report_submit_button);
		reportSelectImage.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.report_select_image:
			ImageUtils.selectImage(this, REQUEST_CODE_SELECT_IMAGE);
			break;
		case R.id.report_submit_button:
			// Checked before the button is disabled, so a tap while offline leaves the form
			// usable.
			if (!NetworkUtils.isNetworkAvailable()) {
				showToast(R.string.net_disconnect_error);
				return;
			}
			// Example: reason 广告 with description 加我 gives 广告:加我. A blank description sends only
			// the reason, and with no reason the text starts with the colon, as in :加我.
			String content = reportUserType != null ? reportUserType : "";
			String description = reportContentEdit.getText().toString().trim();
			if (!StringUtils.stringEmpty(description)) {
				content = content + ":" + description;
			}
			// Stays disabled until a callback arrives, so a second tap cannot submit twice.
			submitButton.setEnabled(false);
			showProgressDialog("正在提交", false);
			// The image flag and the type both follow isUploadImage: type 1 with a screenshot, 0
			// without.
			reportUserController.reportUser(isUploadImage, isUploadImage ? 1 : 0, reportUserID, 0, content);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Needs both an Intent and a Uri; resultCode itself is not checked.
		if (requestCode == REQUEST_CODE_SELECT_IMAGE && data != null && data.getData() != null) {
			// Decoded with a size bound of 1500 passed to ImageUtils; a failed decode leaves the
			// earlier image and flag unchanged.
			Bitmap bitmap = ImageUtils.decodeUriAsBitmap(this, data.getData(), 1500);
			if (bitmap != null) {
				// Saved under a fixed name, so each new pick overwrites the previous file.
				FileManager.saveMyBitmap(bitmap, "report_select.jpg", FileManager.FileType.Image);
				reportSelectImage.setImageBitmap(bitmap);
				isUploadImage = true;
			}
		}
	}

	public void userReportSuccess() {
		cancelProgressDialog();
		showToast("举报成功，我们会尽快处理");
		finish();
	}

	public void userReportFailure(String failureStr) {
		cancelProgressDialog();
		submitButton.setEnabled(true);
		// Shows the server's message when there is one, otherwise a generic failure text.
		showToast(!StringUtils.stringEmpty(failureStr) ? failureStr : "举报失败");
	}

	@Override
	public void keyCodePressedHome() {
	}
}
