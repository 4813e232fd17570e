/*
 * Runs a photo-verification step in a chain of calls. A button tap requests the camera permission
 * through RxPermissions. Once it is granted, takePhoto captures a photo into the file at
 * AppConfig.AVATAR_Auth_FILE with request code 101. In onActivityResult, a successful 101 starts a
 * crop of that file with request code 102. A 102 result that carries data opens
 * ConfirmHeadActivity. A denied permission or missing external storage ends the chain with a
 * toast.
 */
package com.gartavan.aiyou.ui.activity.setting;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.ImageUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.init.AppConfig;
import com.gartavan.aiyou.ui.view.CustomTitleBar;
import com.gartavan.aiyou.ui.view.MyButton;

import io.reactivex.functions.Consumer;

import java.io.File;

/**
 * 拍照验证页面
 */
public class TakeCertificationActivity extends BaseActivity implements View.OnClickListener {

	private CustomTitleBar titleBar;
	private MyButton certificationButton;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.setting_certification_activity;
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
		// 拍照验证
		certificationButton = (MyButton) findViewById(R.id.certification_now);
		certificationButton.setOnClickListener(this);
	}

	private void cameraPermission() {
		RxPermissions mRxPermissions = new RxPermissions(this);
		// The consumer gets true only if the camera permission is granted. On false it shows the
		// string resource as a toast and takes no photo.
		mRxPermissions.request(Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
			@Override
			public void accept(Boolean aBoolean) throws Exception {
				if (!aBoolean) {
					Toast.makeText(TakeCertificationActivity.this,
							getResources().getString(R.string.camera_permission_granted), Toast.LENGTH_SHORT)
							.show();
				} else {
					takePhoto();
				}
			}
		});
	}

	// 拍照
	public void takePhoto() {
		String state = Environment.getExternalStorageState();
		// The photo is written only when external storage is mounted; otherwise a "no SD card"
		// toast is shown.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Uri imageUri = Uri.fromFile(new File(AppConfig.AVATAR_Auth_FILE)); // 保存路径
			ImageUtils.takePhoto(this, 101, imageUri);
		} else {
			showToast("没有SD卡");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.certification_now:
				// 拍照验证
				cameraPermission();
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passed as both crop dimensions, so the crop is requested as a 1500-by-1500 square.
		int photoSize = 1500;
		// The request code decides the step (101 camera, then 102 crop); a camera step that did
		// not return RESULT_OK goes no further.
		switch (requestCode) {
			case 101:
				if (resultCode != RESULT_OK) {
					break;
				}
				// 裁剪拍照后的照片
				File temp = new File(AppConfig.AVATAR_Auth_FILE);
				// The input and the output are the same file, so the crop overwrites the captured
				// photo in place.
				ImageUtils.startPhotoZoom(this, Uri.fromFile(temp), photoSize,
						photoSize, Uri.fromFile(new File(AppConfig.AVATAR_Auth_FILE)),
						102);
				break;
			case 102:
				// This step checks only that data is non-null; it does not check resultCode.
				if (data != null) {
					AppUtils.startForwardActivity(this, ConfirmHeadActivity.class, false);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void keyCodePressedHome() {

	}
}
