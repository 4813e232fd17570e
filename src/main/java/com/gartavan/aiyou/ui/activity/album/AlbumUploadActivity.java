/*
 * Uploads a list of picked photos one at a time and closes the page when all are done. Each round
 * runs on the global thread pool: it decodes the source image, saves it under its upload name and
 * calls the upload service. The outcome is posted to mHandler, which on the main thread marks the
 * item, counts successes, broadcasts new photos to the album page, advances uploadIndex and starts
 * the next round. Only handleMessage starts later rounds, so as long as each upload reports one
 * result, uploads run strictly in sequence and uploadIndex names the item each message belongs to.
 */
package com.gartavan.aiyou.ui.activity.album;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.ImageUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.json.JsonLookUserInfoBean;
import com.gartavan.aiyou.json.JsonUploadPhotoResultBean;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.utils.ImageUploadUtils;
import com.gartavan.aiyou.ui.activity.photopicker.adapter.ImageGridAdapter;
import com.gartavan.aiyou.ui.activity.photopicker.model.ImageItem;
import com.gartavan.aiyou.ui.view.CustomTitleBar;

import java.util.ArrayList;

/**
 * 上传照片到相册：upload_list 里的照片逐张压缩存到 Album 目录，以 uploadFileName 上传，
 * 每传成功一张就广播给相册页面（新增照片）并把已上传数加一。
 */
public class AlbumUploadActivity extends BaseActivity {

	private static final int UPLOAD_SUCCESS = 1;
	private static final int UPLOAD_FAILURE = 2;

	private CustomTitleBar titleBar;
	private TextView tipsText;
	private ProgressBar progressBar;
	private ArrayList<ImageItem> uploadList;
	/**
	 * Index of the item being uploaded. It only grows, and reaching uploadList.size() ends the
	 * run.
	 */
	private int uploadIndex = 0;
	private int successCount = 0;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.album_upload_activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initViewsUIController() {
		// A missing extra becomes an empty list, so uploadNext finishes at once with the success
		// toast (0 of 0) and the page closes.
		uploadList = (ArrayList<ImageItem>) getIntent().getSerializableExtra("upload_list");
		if (uploadList == null) {
			uploadList = new ArrayList<ImageItem>();
		}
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
		tipsText = (TextView) findViewById(R.id.upload_tips);
		progressBar = (ProgressBar) findViewById(R.id.upload_progress);
		// The maximum equals the item count; each finished item, success or failure, advances the
		// bar by one.
		progressBar.setMax(uploadList.size());
		((GridView) findViewById(R.id.upload_grid)).setAdapter(new ImageGridAdapter(this, uploadList));
		// Starts the chain; later rounds start from mHandler.
		uploadNext();
	}

	/**
	 * 上传下一张；全部传完后提示结果并关闭页面。
	 */
	private void uploadNext() {
		if (uploadIndex >= uploadList.size()) {
			if (successCount == uploadList.size()) {
				showToast("上传成功");
			} else {
				// Example: 5 photos with 3 successes show 成功3张，失败2张.
				showToast("上传完成，成功" + successCount + "张，失败" + (uploadList.size() - successCount) + "张");
			}
			finish();
			return;
		}
		tipsText.setText("正在上传 " + (uploadIndex + 1) + "/" + uploadList.size());
		final ImageItem item = uploadList.get(uploadIndex);
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
			@Override
			public void run() {
				// An item with no upload name is not decoded and counts as a failure with the
				// read-error message.
				Bitmap bitmap = StringUtils.stringEmpty(item.uploadFileName) ? null
						: ImageUtils.revitionImageSize(item.sourcePath);
				if (bitmap == null) {
					mHandler.obtainMessage(UPLOAD_FAILURE, "图片读取失败").sendToTarget();
					return;
				}
				// The file has to be saved under uploadFileName before the upload call, which is
				// given only that name.
				FileManager.saveMyAlumbBitmapToSdcard(bitmap, item.uploadFileName);
				// Recycled right after saving, since from here on only the saved file is used.
				bitmap.recycle();
				ImageUploadUtils.UserUploadImageImpl(item.uploadFileName, new ResponseListener() {
					@Override
					public void requestSuccess(Object result) {
						// The result's data becomes msg.obj, and the handler broadcasts it as the
						// new photo.
						mHandler.obtainMessage(UPLOAD_SUCCESS, ((JsonUploadPhotoResultBean) result).data).sendToTarget();
					}

					@Override
					public void requestFailure(int errorCode, String failureStr) {
						mHandler.obtainMessage(UPLOAD_FAILURE, failureStr).sendToTarget();
					}
				}, 0);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Read before uploadIndex is incremented, so the message applies to the item that
			// uploadNext started.
			ImageItem item = uploadList.get(uploadIndex);
			switch (msg.what) {
			case UPLOAD_SUCCESS:
				item.uploadState = 1;
				successCount++;
				// The stored count of uploaded album photos goes up by one for each success.
				AppSharedData.saveCurrentAlreadUploadAlbumCount(AppSharedData.getCurrentAlreadUploadAlbumCount() + 1);
				if (msg.obj != null) {
					// 2: 新增照片
					Intent intent = new Intent(AlbumDragActivity.GALLERY_DATA_CHANGE_ACTION);
					intent.putExtra(AlbumDragActivity.GALLERY_CHANGE_TYPE, 2);
					intent.putExtra(AlbumDragActivity.GALLERY_CHANGE_ADD_INFO, (JsonLookUserInfoBean.GalleryInfo) msg.obj);
					sendBroadcast(intent);
				}
				break;
			case UPLOAD_FAILURE:
				item.uploadState = 2;
				if (msg.obj != null) {
					showToast(String.valueOf(msg.obj));
				}
				break;
			default:
				// Unknown messages return early, so they neither advance the index nor start
				// another upload.
				return;
			}
			uploadIndex++;
			progressBar.setProgress(uploadIndex);
			uploadNext();
		}
	};

	@Override
	public void keyCodePressedHome() {

	}
}
