/*
 * Shows the selfie stored at AppConfig.AVATAR_Auth_FILE and, on confirm, uploads it as the
 * verification head photo. The upload runs on the app's global thread pool. Its ResponseListener
 * callbacks only post messages to mHandler, which closes the progress dialog and shows the result
 * on the main thread. Retake and the title arrow both just finish. A successful submit also
 * finishes, while a failure leaves the screen open for another try.
 */
package com.gartavan.aiyou.ui.activity.setting;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.GlideUtils;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.init.AppConfig;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.utils.ImageUploadUtils;
import com.gartavan.aiyou.ui.view.CustomTitleBar;

/**
 * 确认认证自拍：显示裁剪后的照片（AppConfig.AVATAR_Auth_FILE），确认后作为认证头像上传，重拍则回到拍照页。
 */
public class ConfirmHeadActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes for mHandler. Any code other than UPLOAD_SUCCESS is handled as a failure.
	 */
	private static final int UPLOAD_SUCCESS = 1;
	private static final int UPLOAD_FAILURE = 2;

	private CustomTitleBar titleBar;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.confirm_head_activity;
	}

	@Override
	public void initViewsUIController() {

	}

	@Override
	public BaseController getUIController() {
		return null;
	}

	@Override
	public void initViewsAndListeners() {
		titleBar = (CustomTitleBar) findViewById(R.id.title_layout);
		titleBar.setShowBackTitle(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				finish();
			}
		});
		GlideUtils.loadLocalImage(AppConfig.AVATAR_Auth_FILE, (ImageView) findViewById(R.id.confirm_head_image));
		findViewById(R.id.retake_button).setOnClickListener(this);
		findViewById(R.id.confirm_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retake_button:
			finish();
			break;
		case R.id.confirm_button:
			// Connectivity is checked before the dialog opens, so no dialog is left showing when
			// nothing is sent.
			if (!NetworkUtils.isNetworkAvailable()) {
				showToast(R.string.net_disconnect_error);
				return;
			}
			showProgressDialog(StringUtils.getResourcesString(R.string.reg_submitting), true);
			// The upload runs off the main thread, so its callbacks pass results through mHandler
			// instead of touching views.
			AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
				@Override
				public void run() {
					ImageUploadUtils.UserUploadAuthHeadFile(AppConfig.Avatar_Auth, new ResponseListener() {
						@Override
						public void requestSuccess(Object result) {
							mHandler.sendEmptyMessage(UPLOAD_SUCCESS);
						}

						@Override
						public void requestFailure(int errorCode, String failureStr) {
							// The server's failure text travels as msg.obj. A null text becomes a
							// generic message in the handler.
							mHandler.obtainMessage(UPLOAD_FAILURE, failureStr).sendToTarget();
						}
					});
				}
			});
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first, whichever outcome arrives.
			cancelProgressDialog();
			if (msg.what == UPLOAD_SUCCESS) {
				showToast("提交成功,请等待审核结果");
				finish();
			} else {
				showToast(msg.obj != null ? String.valueOf(msg.obj) : "认证失败,请稍后重试!");
			}
		}
	};

	@Override
	public void keyCodePressedHome() {

	}
}
