/*
 * Shows the user's album photos in a drag-to-reorder grid and handles reordering, making photos
 * private or public, viewing them large, deleting and uploading. Setup reads the photo list and
 * like/unlock maps from the launching intent, then registers a receiver that adds new photos and
 * records unlocks and likes. Network calls run on the app's global thread pool, and their results
 * come back through mHandler, which updates the list, the lock-state map and the adapter on the UI
 * thread. Each change to the list rebuilds the adapter through resetGalleryDragAdapter, which
 * needs the grid view found first. Changes are announced to other screens by broadcast.
 */
package com.gartavan.aiyou.ui.activity.album;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.prirabex.voicegames.webapi.AccountApi;
import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.init.AppConfig;
import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.json.JsonBasicsBean;
import com.gartavan.aiyou.json.JsonLookUserInfoBean.GalleryInfo;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;
import com.gartavan.aiyou.tool.ViewUtils;
import com.gartavan.aiyou.ui.activity.album.zoom.AlbumTouchZoomActivity;
import com.gartavan.aiyou.ui.activity.photopicker.ImageBucketChooseActivity;
import com.gartavan.aiyou.ui.activity.photopicker.model.ImageItem;
import com.gartavan.aiyou.ui.activity.setting.VipMembersActivity;
import com.gartavan.aiyou.ui.dialog.CustomizeDialogs;
import com.gartavan.aiyou.ui.dialog.CustomizeDialogs.ButtonType;
import com.gartavan.aiyou.ui.dialog.CustomizeDialogs.IDialogsCallBack;
import com.gartavan.aiyou.ui.dialog.CustomizeListDialogs;
import com.gartavan.aiyou.ui.dialog.CustomizeListDialogs.DialogMenuItem;
import com.gartavan.aiyou.ui.view.CustomTitleBar;
import com.gartavan.aiyou.ui.view.draggrid.DragGalleryGridAdapter;
import com.gartavan.aiyou.ui.view.draggrid.DragGridViewEx;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("deprecation")
public class AlbumDragActivity extends BaseActivity {

	/**
	 * Extra key for the photo list. It is read from the launching intent and also sent to the zoom
	 * screen and in the reorder broadcast.
	 */
	public static final String DRAGAA_GALLERY_List_KEY = "gallery_zoom_list_key";

	/**
	 * Request code for the local image picker; onActivityResult matches on it.
	 */
	public static final int SELECT_PICTURE = 999;
	/**
	 * Broadcast action for album changes. GALLERY_CHANGE_TYPE distinguishes them: 1 is a delete, 2
	 * is an added photo and 3 is a new order.
	 */
	public static final String GALLERY_DATA_CHANGE_ACTION = "gallery_data_change_action";
	public static final String GALLERY_CHANGE_TYPE = "gallery_change_type";
	public static final String GALLERY_CHANGE_ADD_INFO = "gallery_add_info";
	public static final String GALLERY_CHANGE_IMAGE_ID = "gallery_item_id";
	/**
	 * Broadcast action sent after a successful private/public change. It carries the type under
	 * My_LOKC_STATE_TYPE and the photo id under GALLERY_CHANGE_IMAGE_ID.
	 */
	public static final String MY_LOCK_STATE_CHANGE_ACTION = "my_lock_state_change_action";
	public static final String My_LOKC_STATE_TYPE = "my_lock_state_type";

	/**
	 * Camera output file path, set by takePhoto. It is read in onActivityResult because the camera
	 * writes to this file and returns no path of its own.
	 */
	private String path = "";
	private static final int TAKE_PICTURE = 888;
	private CustomTitleBar titleBar;
	private LinearLayout uploadLayout;
	/** 拖动gridview **/
	private DragGridViewEx gv;
	/**
	 * Static, so it is shared by every instance of this activity. Each adapter built by
	 * resetGalleryDragAdapter wraps this same list object.
	 */
	private static ArrayList<GalleryInfo> dragGalleryList;
	private DragGalleryGridAdapter adapter;
	private FastCallBack sortCallBack;
	/**
	 * Photo id to liked flag. The caller's map replaces this initial value, it is passed on to the
	 * zoom screen, and the receiver adds entries to it.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Boolean> alreadLikeMap = new HashMap<Integer, Boolean>();
	// 已经解锁了的照片数据
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Boolean> alreadLockMap = new HashMap<Integer, Boolean>();
	// 用户操作过的私照数据
	private HashMap<Integer, Boolean> userOperaLockStateHashMap = new HashMap<Integer, Boolean>();
	/**
	 * Upload source type chosen by the caller of showSelectPhotoList. It is forwarded as
	 * "upload_type" to the upload screen.
	 */
	private int operaType = 0;

	private GalleryChangeReceiver changeReceiver;
	private IntentFilter filter;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.gallery_gridview_drag_activity;
	}

	@Override
	public BaseController getUIController() {
		return null;
	}

	@Override
	public void initViewsUIController() {
		// Seeds the lock-state map from the incoming list. An id maps to true when its lock field
		// is 1 and to false for any other value. Null entries are skipped.
		if (this.getIntent().getSerializableExtra(DRAGAA_GALLERY_List_KEY) != null) {
			dragGalleryList = (ArrayList<GalleryInfo>) this.getIntent()
					.getSerializableExtra(DRAGAA_GALLERY_List_KEY);

			if (dragGalleryList != null && dragGalleryList.size() > 0) {
				for (int i = 0; i < dragGalleryList.size(); i++) {
					GalleryInfo galleryInfo = dragGalleryList.get(i);
					if (galleryInfo != null) {
						if (galleryInfo.lock == 1) {
							userOperaLockStateHashMap.put(galleryInfo.id, true);
						} else {
							userOperaLockStateHashMap
									.put(galleryInfo.id, false);
						}
					}
				}
			}
		}

		// These intent extras replace the empty maps created at field declaration. Whatever the
		// caller passed is stored as is.
		alreadLikeMap = (HashMap<Integer, Boolean>) this.getIntent()
				.getSerializableExtra("alread_like_map_key");
		alreadLockMap = (HashMap<Integer, Boolean>) this.getIntent()
				.getSerializableExtra("alread_lock_map_key");

		filter = new IntentFilter();
		filter.addAction(AlbumDragActivity.GALLERY_DATA_CHANGE_ACTION);
		filter.addAction("image.unlock.action");
		filter.addAction("image.like.action");
		changeReceiver = new GalleryChangeReceiver();
		// From Android 13 a runtime receiver must declare whether it is exported.
		// RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps, while this app's own
		// sendBroadcast calls still arrive.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(changeReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(changeReceiver, filter);
		}
	}

	@Override
	public void initViewsAndListeners() {
		titleBar = (CustomTitleBar) this.findViewById(R.id.title_layout);
		titleBar.setShowBackTitle(new FastCallBack() {

			@Override
			public void callback(int eventModel, Object ob) {

				AlbumDragActivity.this.finish();

			}
		});

		uploadLayout = (LinearLayout) this
				.findViewById(R.id.upload_thumb_layout);
		uploadLayout.setVisibility(View.VISIBLE);
		uploadLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The upload tip is shown until the user confirms it once. Only the right button
				// stores flag 1 and continues. The left button just dismisses, so the tip appears
				// again on the next tap.
				if (AppSharedData.isAlreadShowDialog(1) == false) {
					final CustomizeDialogs dialogs = new CustomizeDialogs(
							AlbumDragActivity.this);
					dialogs.setButtonText("取消", "知道了");
					dialogs.setMessage(StringUtils
							.getResourcesString(R.string.upload_photo_tips));
					dialogs.setCanceledOnTouchOutside(false);
					dialogs.setCancelable(false);
					dialogs.setButtonProperty(new IDialogsCallBack() {

						@Override
						public void DialogsCallBack(ButtonType buttonType,
								CustomizeDialogs thisDialogs) {
							switch (buttonType) {
							case leftButton:
								dialogs.dismiss();
								break;
							case rightButton:
								dialogs.dismiss();
								AppSharedData.setAlreadShowDialog(1);
								// Passes 1 as the selectType, which ends up as operaType and then
								// as the upload type.
								cameraPermission(1);
								break;

							default:
								break;
							}
						}
					});
					dialogs.show();
				} else {
					cameraPermission(1);
				}

			}
		});

		// The grid must be assigned before resetGalleryDragAdapter, which sets the adapter on it.
		gv = (DragGridViewEx) super.findViewById(R.id.ggv);
		resetGalleryDragAdapter();
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the zoom screen on the tapped photo. It passes the whole list, the
				// selected item and both state maps so that screen can page through the photos.
				GalleryInfo galleryInfo = adapter.getItem(position);
				if (galleryInfo != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable(DRAGAA_GALLERY_List_KEY,
							dragGalleryList);
					bundle.putSerializable("gallery_select_key",
							galleryInfo);
					bundle.putSerializable("is_from_alumb", true);
					bundle.putSerializable("alread_like_map_key",
							alreadLikeMap);
					bundle.putSerializable("alread_lock_map_key",
							alreadLockMap);
					AppUtils.startForwardActivity(AlbumDragActivity.this,
							AlbumTouchZoomActivity.class, false, bundle);
				}
			}
		});

		gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				if (vibrator.hasVibrator()) {
					// The pattern waits 0 ms and then vibrates for 100 ms. A repeat index of -1
					// plays it once.
					long[] pattern = { 0, 100};
					vibrator.vibrate(pattern, -1);
				}
				GalleryInfo galleryInfo = adapter.getItem(position);
				if (galleryInfo != null) {
					showOnItemLongDialogMenu(galleryInfo);
				}

				// Returning true consumes the long press, so the click listener does not also open
				// the zoom screen.
				return true;
			}
		});

		// The chained assignment stores the callback in sortCallBack so resetGalleryDragAdapter
		// can attach it to every later adapter. It is attached to the first adapter directly
		// because that adapter was built while sortCallBack was still null.
		adapter.m_IUpdataChange = sortCallBack = new com.gartavan.aiyou.event.FastCallBack() {

			@Override
			public void callback(int eventModel, Object ob) {
				switch (eventModel) {
				case 1:
					// Event 1 copies the current order before the thread starts, so later list
					// edits on the UI thread do not affect the ids being sent. For ids 5, 9 and 2
					// the builder produces "5,9,2," with a trailing comma. The broadcast and the
					// server call both run on this new thread.
					final ArrayList<GalleryInfo> sortedList = new ArrayList<GalleryInfo>(
							dragGalleryList);
					Thread th = new Thread() {
						public void run() {
							StringBuilder builder = new StringBuilder();
							for (GalleryInfo list : sortedList) {
								builder.append(list.id + ",");
							}
							// 发送广播通知其它的地方数据改变
							Intent intent = new Intent(
									AlbumDragActivity.GALLERY_DATA_CHANGE_ACTION);
							intent.putExtra(AlbumDragActivity.DRAGAA_GALLERY_List_KEY,
											sortedList);
							// 3: 排序改变
							intent.putExtra(AlbumDragActivity.GALLERY_CHANGE_TYPE,
									3);
							sendBroadcast(intent);

							alumbGallerySort(builder.toString());
						}
					};
					th.start();
					break;
				default:
					break;
				}

			}
		};

	}

	@Override
	public void keyCodePressedHome() {

	}
	
	public void showOnItemLongDialogMenu(final GalleryInfo itemInfo) {
		List<DialogMenuItem> listData = new ArrayList<CustomizeListDialogs.DialogMenuItem>();
		// The private/public item appears only when getCurrentSex() returns 1 and the photo has a
		// tracked lock state. A true state offers menu id 0 (remove private) and a false state
		// offers id 1 (make private). Ids 2 and 3 are always offered.
		if (LoginUserSession.getInstance().getCurrentSex() == 1
				&& userOperaLockStateHashMap != null && userOperaLockStateHashMap
				.containsKey(itemInfo.id)) {
			if (userOperaLockStateHashMap.get(itemInfo.id)) {
				listData.add(new DialogMenuItem(0, "取消私照"));
			} else {
				listData.add(new DialogMenuItem(1, "设为私照"));
			}
		}

		listData.add(new DialogMenuItem(2, "查看大图"));

		listData.add(new DialogMenuItem(3, "删除照片"));


		final CustomizeListDialogs customizeDialogs = new CustomizeListDialogs(
				AlbumDragActivity.this, listData);
		customizeDialogs.setCanceledOnTouchOutside(true);
		customizeDialogs.setTitleText("请选择:");
		customizeDialogs.setClickItemFastCallBack(new FastCallBack() {

			@Override
			public void callback(int eventModel, Object ob) {
				if (eventModel == 1) {
					customizeDialogs.dismiss();

					if (ob != null) {
						DialogMenuItem menuInfo = (DialogMenuItem) ob;
						// Menu id 0 sends lock type 0 and id 1 sends lock type 1. The map changes
						// only after the server reports success, in mHandler.
						switch (menuInfo.menuID) {
						case 0:
							// 取消私照
							if (itemInfo != null) {
								alumbGalleryImageLock(itemInfo.id, 0);
							}
							break;
						case 1:
							// 设为私照
							if (itemInfo != null) {
								alumbGalleryImageLock(itemInfo.id, 1);
							}
							break;
						case 2:
							// 查看大图
							Bundle bundle = new Bundle();
							bundle.putSerializable(DRAGAA_GALLERY_List_KEY,
									dragGalleryList);
							bundle.putSerializable("gallery_select_key",
									itemInfo);
							bundle.putSerializable(
									"is_from_alumb", true);
							bundle.putSerializable(
									"alread_like_map_key",
									alreadLikeMap);
							bundle.putSerializable(
									"alread_lock_map_key",
									alreadLockMap);
							AppUtils.startForwardActivity(
									AlbumDragActivity.this,
									AlbumTouchZoomActivity.class, false, bundle);
							break;
						case 3:
							// 删除图片
							if (itemInfo != null) {
								// The photo is removed locally only after the server confirms, in
								// the DELETE_ALUMB_SUCCESS case of mHandler.
								deleteAlumbImage(itemInfo.id);
							}
							break;
						default:
							break;
						}
					}
				}

			}
		});
		customizeDialogs.show();
	}

	/**
	 * Camera permission is requested before either upload source is offered, including the local
	 * picker. A denial shows a toast and stops there.
	 */
	private void cameraPermission(final int selectType) {
		RxPermissions rxPermissions = new RxPermissions(this);
		rxPermissions.request("android.permission.CAMERA")
				.subscribe(new Consumer<Boolean>() {
					@Override
					public void accept(Boolean granted) throws Exception {
						if (!granted) {
							Toast.makeText(AlbumDragActivity.this,AlbumDragActivity.this.getResources().getString(R.string.camera_permission_granted),Toast.LENGTH_SHORT).show();
						} else {
							showSelectPhotoList(selectType);
						}
					}
				});
	}

	public void showSelectPhotoList(final int selectType) {
		// Stored before the dialog is shown so onActivityResult can forward it once the picker or
		// camera returns.
		this.operaType = selectType;
		List<DialogMenuItem> listData = new ArrayList<CustomizeListDialogs.DialogMenuItem>();
		listData.add(new DialogMenuItem(0, "本地图片"));
		listData.add(new DialogMenuItem(1, "手机拍摄"));

		final CustomizeListDialogs customizeDialogs = new CustomizeListDialogs(
				AlbumDragActivity.this, listData);
		customizeDialogs.setCanceledOnTouchOutside(true);
		customizeDialogs.setTitleText("上传图片");
		customizeDialogs.setClickItemFastCallBack(new FastCallBack() {

			@Override
			public void callback(int eventModel, Object ob) {
				if (eventModel == 1) {
					customizeDialogs.dismiss();
					int currentAlreadUploadAlbum = AppSharedData
							.getCurrentAlreadUploadAlbumCount();
					int currentVip = LoginUserSession.getInstance()
							.getUserVip();

					int uploadCount = 0;
					// The remaining slots are the limit for the user's tier minus the photos
					// already uploaded. For example, a limit of 9 with 9 uploaded leaves 0. A VIP
					// then sees the limit toast and a non-VIP gets the offer to open VIP.
					if (currentVip > 0) {
						uploadCount = AppConfig.vip_albumCount
								- currentAlreadUploadAlbum;
					} else {
						uploadCount = AppConfig.albumCount
								- currentAlreadUploadAlbum;
					}

					if (ob != null) {
						DialogMenuItem menuInfo = (DialogMenuItem) ob;
						switch (menuInfo.menuID) {
						case 0:
							// 选中相册
							if (uploadCount > 0) {
								Intent intent = new Intent(
										AlbumDragActivity.this,
										ImageBucketChooseActivity.class);
								// The picker receives the remaining slot count so it can cap how
								// many images are selected.
								intent.putExtra("can_add_image_size",
										uploadCount);
								startActivityForResult(intent,
										AlbumDragActivity.SELECT_PICTURE);
							} else {
								if (currentVip > 0) {
									showToast("相册照片个数已经达到上限");
								} else {
									showOpenVipDialog();
								}
							}
							break;
						case 1:
							// 选择手机拍摄

							if (uploadCount > 0) {
								takePhoto();
							} else {
								if (currentVip > 0) {
									showToast("相册照片个数已经达到上限");
								} else {
									showOpenVipDialog();
								}
							}
							break;
						default:
							break;
						}
					}
				}

			}
		});
		customizeDialogs.show();
	}

	public void showOpenVipDialog() {

		// Only eventModel 1 from the dialog opens the VIP screen. Any other event just closes it.
		ViewUtils.showCustomDialog(this,
				StringUtils.getResourcesString(R.string.btn_cancle), "开通VIP",
				"开通VIP可以上传更多的照片到相册", new FastCallBack() {

					@Override
					public void callback(int eventModel, Object ob) {
						if (eventModel == 1) {
							AppUtils.startForwardActivity(
									AlbumDragActivity.this,
									VipMembersActivity.class, false);
						}

					}
				});
	}

	public void takePhoto() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The file name is the current time in milliseconds, placed in a "myimage" folder on
		// external storage. The folder is created when the file does not exist yet. A file with
		// the same name is deleted so the camera writes a fresh one.
		final File vFile = new File(Environment
				.getExternalStorageDirectory() + "/myimage/", String
				.valueOf(System.currentTimeMillis()) + ".jpg");
		if (!vFile.exists()) {
			final File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
		} else {
			if (vFile.exists()) {
				vFile.delete();
			}
		}
		// Saved before the camera starts, because the result intent is not used to find the image.
		path = vFile.getPath();
		Uri cameraUri = Uri.fromFile(vFile);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// resultCode is not checked here. A selection is handled whenever the result carries a
		// non-empty "image_list".
		case AlbumDragActivity.SELECT_PICTURE:
			if (data != null) {
				if (data.getSerializableExtra("image_list") != null) {
					ArrayList<ImageItem> selectList = (ArrayList<ImageItem>) data
							.getSerializableExtra("image_list");
					if (selectList != null && selectList.size() > 0) {

						ArrayList<ImageItem> uploadGalleryList = new ArrayList<ImageItem>();
						if (selectList != null && selectList.size() > 0) {
							for (int i = 0; i < selectList.size(); i++) {
								ImageItem imageItem = selectList.get(i);
								// The upload name comes from sourcePath, or from thumbnailPath
								// when sourcePath is empty. An item with neither is still added,
								// without an upload name.
								if (!StringUtils
										.stringEmpty(imageItem.sourcePath)) {
									imageItem.uploadFileName = NetworkUtils.getUploadImageUrlNameBy(imageItem.sourcePath);
								} else if (!StringUtils.stringEmpty(imageItem.thumbnailPath)) {
									imageItem.uploadFileName = NetworkUtils.getUploadImageUrlNameBy(imageItem.thumbnailPath);
								}

								uploadGalleryList.add(imageItem);
							}
						}

						Bundle bundle = new Bundle();
						bundle.putSerializable("upload_list",
								uploadGalleryList);
						bundle.putInt("upload_type",
								this.operaType);
						AppUtils.startForwardActivity(AlbumDragActivity.this,
								AlbumUploadActivity.class, false, bundle);
					}
				}
			}

			break;
		case TAKE_PICTURE:
			// Nothing is uploaded unless the camera returned RESULT_OK and takePhoto set a path.
			if (resultCode == RESULT_OK) {
				// 拍摄成功

				if (!TextUtils.isEmpty(path)) {
					ArrayList<ImageItem> uploadGalleryList = new ArrayList<ImageItem>();

					ImageItem item = new ImageItem();
					item.sourcePath = path;
					item.uploadFileName = NetworkUtils
							.getUploadImageUrlNameBy(path);
					uploadGalleryList.add(item);

					Bundle bundle = new Bundle();
					bundle.putSerializable(
							"upload_list",
							uploadGalleryList);
					bundle.putInt("upload_type",
							this.operaType);
					AppUtils.startForwardActivity(AlbumDragActivity.this,
							AlbumUploadActivity.class, false, bundle);
				}
			}
			break;
		}
	}

	/**
	 * Message codes for mHandler. Worker threads post these so the list, maps, dialogs and toasts
	 * are touched only on the UI thread.
	 */
	private static final int DELETE_ALUMB_SUCCESS = 0;
	private static final int DELETE_ALUMB_FAILURE = 1;

	private static final int IMAGE_LOCK_SUCCESS = 2;
	private static final int IMAGE_LOCK_FAILURE = 3;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// msg.obj holds the deleted photo id as an Integer. Only the first matching entry is
			// removed, and the adapter is rebuilt over the shortened list.
			case DELETE_ALUMB_SUCCESS:
				if (msg.obj != null) {
					int imageID = (Integer) msg.obj;
					if (dragGalleryList != null && dragGalleryList.size() > 0) {
						for (int i = 0; i < dragGalleryList.size(); i++) {
							GalleryInfo galleryInfo = dragGalleryList.get(i);
							if (galleryInfo != null
									&& galleryInfo.id == imageID) {
								userOperaLockStateHashMap.remove(imageID);
								dragGalleryList.remove(i);
								// 重置adapter
								resetGalleryDragAdapter();
								break;
							}
						}
					}

					// The stored upload count drops by one whether or not the id was found in the
					// list. This frees one slot in the showSelectPhotoList quota.
					int currentAlreadUploadAlbum = AppSharedData
							.getCurrentAlreadUploadAlbumCount();
					AppSharedData
							.saveCurrentAlreadUploadAlbumCount(currentAlreadUploadAlbum - 1);
					// 发送广播通知其它的地方数据改变
					Intent intent = new Intent(
							AlbumDragActivity.GALLERY_DATA_CHANGE_ACTION);
					// 1: 删除照片
					intent.putExtra(
							AlbumDragActivity.GALLERY_CHANGE_TYPE,
							1);
					intent.putExtra(AlbumDragActivity.GALLERY_CHANGE_IMAGE_ID,
							imageID);
					sendBroadcast(intent);

				}
				break;
			// msg.obj carries the server's failure text here, but only a fixed toast is shown.
			case DELETE_ALUMB_FAILURE:
				showToast("删除失败");
				break;
			case IMAGE_LOCK_SUCCESS:
				cancelProgressDialog();
				showToast("设置成功");
				// arg1 carries the requested type: 1 stores true (private) and 0 stores false.
				// The map is written only here, on the UI thread.
				int type = msg.arg1;
				if (msg.obj != null) {
					int messageID = (Integer) msg.obj;
					// The loop does not stop at the first match, so every entry with this id is
					// updated. A photo no longer in the list keeps its old map state.
					for (int i = 0; i < dragGalleryList.size(); i++) {
						GalleryInfo galleryInfo = dragGalleryList.get(i);

						if (galleryInfo != null && galleryInfo.id == messageID) {
							if (type == 1) {
								userOperaLockStateHashMap.put(messageID, true);
							} else if (type == 0) {
								userOperaLockStateHashMap.put(galleryInfo.id,
										false);
							}

						}
					}
				}

				break;
			case IMAGE_LOCK_FAILURE:
				cancelProgressDialog();
				showToast("设置失败");
				break;
			default:
				break;
			}
		};

	};

	public void deleteAlumbImage(final int imageID) {
		// When offline the failure message is posted at once and no request is made.
		if (!NetworkUtils.isNetworkAvailable()) {
			mHandler.sendEmptyMessage(DELETE_ALUMB_FAILURE);
		} else {
			AppContext.getInstance().getGlobalThreadPools()
					.execute(new Runnable() {
						// Runs on a pool thread. The parse callbacks post to mHandler rather than
						// touching views directly.
						public void run() {
							String requestResult = AccountApi.getInstance()
									.deleteAlumbImage(imageID);
							ResponseParse.getInstance().parseJsonData(
									requestResult, JsonBasicsBean.class,
									new ResponseListener() {
										@Override
										public void requestSuccess(Object result) {
											Message msg = new Message();
											msg.what = DELETE_ALUMB_SUCCESS;
											msg.obj = imageID;
											mHandler.sendMessage(msg);

										}

										@Override
										public void requestFailure(
												int errorCode, String failureStr) {

											Message msg = new Message();
											msg.what = DELETE_ALUMB_FAILURE;
											msg.obj = failureStr;
											mHandler.sendMessage(msg);
										}
									});
						}
					});
		}
	}

	public void alumbGallerySort(final String gidstring) {
		// When offline nothing is sent. The local order and the reorder broadcast have already
		// changed by then.
		if (!NetworkUtils.isNetworkAvailable()) {
		} else {
			AppContext.getInstance().getGlobalThreadPools()
					.execute(new Runnable() {
						public void run() {
							String requestResult = AccountApi.getInstance()
									.userAlumbGallerySort(gidstring);
							ResponseParse.getInstance().parseJsonData(
									requestResult, JsonBasicsBean.class,
									new ResponseListener() {
										// The outcome is only logged, so a failed sort leaves the
										// local order unchanged with no message to the user.
										@Override
										public void requestSuccess(Object result) {
											Log.i("SortGallery","成功!");
										}
										@Override
										public void requestFailure(
												int errorCode, String failureStr) {
											Log.i("SortGallery","失败!");

										}
									});
						}
					});
		}
	}

	// 设置或取消私照
	public void alumbGalleryImageLock(final int imageID, final int type) {
		// The progress dialog opens before the network check. Both the success and failure
		// messages close it, so every path ends its display.
		showProgressDialog("请稍后...", true);
		if (!NetworkUtils.isNetworkAvailable()) {
			mHandler.sendEmptyMessage(IMAGE_LOCK_FAILURE);
		} else {
			AppContext.getInstance().getGlobalThreadPools()
					.execute(new Runnable() {
						public void run() {
							String requestResult = AccountApi.getInstance()
									.userImageLock(imageID, type);
							ResponseParse.getInstance().parseJsonData(
									requestResult, JsonBasicsBean.class,
									new ResponseListener() {
										@Override
										public void requestSuccess(Object result) {
											Message msg = new Message();
											msg.what = IMAGE_LOCK_SUCCESS;
											msg.obj = imageID;
											// arg1 carries the requested type so the handler can
											// record the new state.
											msg.arg1 = type;
											mHandler.sendMessage(msg);

											// 发送通知改变私照广播
											Intent intent = new Intent(
													AlbumDragActivity.MY_LOCK_STATE_CHANGE_ACTION);
											intent.putExtra(
													AlbumDragActivity.My_LOKC_STATE_TYPE,
													type);
											intent.putExtra(
													AlbumDragActivity.GALLERY_CHANGE_IMAGE_ID,
													imageID);
											sendBroadcast(intent);

										}

										@Override
										public void requestFailure(
												int errorCode, String failureStr) {

											Message msg = new Message();
											msg.what = IMAGE_LOCK_FAILURE;
											msg.obj = failureStr;
											mHandler.sendMessage(msg);
										}
									});
						}
					});
		}
	}

	/**
	 * Each call builds a fresh adapter over the same list object. The image callback and
	 * sortCallBack must be reattached every time, or refreshes and reordering would stop reaching
	 * this activity.
	 */
	public void resetGalleryDragAdapter() {
		adapter = new DragGalleryGridAdapter(this, dragGalleryList);
		adapter.setFastCallBack(downImageCallBack);
		adapter.m_IUpdataChange = sortCallBack;
		gv.setAdapter(adapter);
		// Sets which view inside each grid item starts a drag.
		gv.setDragImageId(R.id.user_photo_gridview_item_image_relative);
	}

	/**
	 * Any event from the adapter refreshes the grid. The refresh is posted with runOnUiThread
	 * because the callback can arrive off the UI thread.
	 */
	private FastCallBack downImageCallBack = new FastCallBack() {

		@Override
		public void callback(int eventModel, Object ob) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (adapter != null) {

						adapter.notifyDataSetChanged();
					}

				}
			});

		}
	};

	public class GalleryChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (AlbumDragActivity.GALLERY_DATA_CHANGE_ACTION
					.equals(action)) {
				int changeType = intent
						.getIntExtra(
								AlbumDragActivity.GALLERY_CHANGE_TYPE,
								0);
				// Only type 2 is handled here. The delete (1) and reorder (3) broadcasts this
				// activity sends to itself fall to default, since the list already reflects them.
				switch (changeType) {
				case 2:
					// 新增照片

					if (intent
							.getSerializableExtra(AlbumDragActivity.GALLERY_CHANGE_ADD_INFO) != null) {
						GalleryInfo galleryInfo = (GalleryInfo) intent
								.getSerializableExtra(AlbumDragActivity.GALLERY_CHANGE_ADD_INFO);
						if (galleryInfo != null && dragGalleryList != null) {
							// New photos go to the front of the list, and the adapter is rebuilt
							// to show them.
							dragGalleryList.add(0, galleryInfo);
							// 重置adapter
							resetGalleryDragAdapter();
						}
					}

					break;
					
				default:
					break;
				}
			} else if ("image.unlock.action"
					.equals(action)) {
				// A missing "image_id" defaults to 0, and ids of 0 or below are ignored. A valid
				// id is marked unlocked so the zoom screen receives the updated map on the next
				// open.
				int alumbImageid = intent.getIntExtra(
						"image_id", 0);
				if (alumbImageid > 0) {
					alreadLockMap.put(alumbImageid, true);
				}
			} else if ("image.like.action"
					.equals(action)) {
				// Same handling as unlock: any positive id is marked as liked.
				int alumbImageid = intent.getIntExtra(
						"image_id", 0);
				if (alumbImageid > 0) {
					alreadLikeMap.put(alumbImageid, true);
				}
			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting the field to null after unregistering makes a second pass through this method
		// skip the unregister call.
		if (changeReceiver != null) {
			this.unregisterReceiver(changeReceiver);
			changeReceiver = null;
		}
	}
}
