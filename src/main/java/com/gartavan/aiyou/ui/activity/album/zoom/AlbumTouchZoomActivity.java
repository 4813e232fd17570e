/*
 * Shows a swipeable, zoomable pager of gallery images with a title bar and a bottom bar for
 * liking, reporting and setting an image as the profile head. initViewsUIController reads the
 * image list, the starting image and the maps of liked and unlocked image ids from the launching
 * intent. initViewsAndListeners builds the adapter from those fields, so it must run after
 * initViewsUIController. Each page change resets selectInfo and redraws the bar. Unlock, like,
 * report and head requests run off the main thread and post a result code to mHandler, which
 * updates the maps, refreshes the pages and sends broadcasts.
 */
package com.gartavan.aiyou.ui.activity.album.zoom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirabex.voicegames.webapi.AccountApi;
import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.GlideUtils;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.json.JsonBasicsBean;
import com.gartavan.aiyou.json.JsonLookUserInfoBean.GalleryInfo;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;
import com.gartavan.aiyou.ui.activity.album.AlbumActivity;
import com.gartavan.aiyou.ui.activity.album.AlbumDragActivity;
import com.gartavan.aiyou.ui.dialog.CustomizeListDialogs;
import com.gartavan.aiyou.ui.dialog.CustomizeListDialogs.DialogMenuItem;
import com.gartavan.aiyou.ui.view.MyTextView;
import com.gartavan.aiyou.ui.view.photoview.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class AlbumTouchZoomActivity extends BaseActivity implements View.OnClickListener {
	public static final String GALLERY_ZOOM_List_KEY = "gallery_zoom_list_key";
	public static final String GALLERY_SELECT_INFO = "gallery_select_key";
	public static final String IS_FROM_GALLERY = "is_from_alumb";
	/**
	 * Broadcast action sent after a successful like, with the liked image id under IMAGE_ID.
	 */
	public static final String IMAGE_LICK_ACTION = "image.like.action";
	/**
	 * Broadcast action sent after a successful unlock, with the unlocked image id under IMAGE_ID.
	 */
	public static final String IMAGE_UNLOCK_ACTION = "image.unlock.action";
	public static final String IMAGE_ID = "image_id";
	/**
	 * Broadcast action sent with no extras once the server accepts a new head image.
	 */
	public static final String HEAD_CHANGE_ACTION = "userheadchange.action";
	/**
	 * The IMAGE_*, REPORT_* and SETNEWHEAD_* codes are posted by the request methods and switched
	 * on in mHandler; each request ends in its own SUCCESS or FAILURE code.
	 */
	private static final int IMAGE_LOCK_SUCCESS = 100;
	private static final int IMAGE_LOCK_FAILURE = 101;
	private static final int IMAGE_LIKE_SUCCESS = 102;
	private static final int IMAGE_LIKE_FAILURE = 103;
	private static final int REPORT_SUCCESS = 104;
	private static final int REPORT_FAILURE = 105;
	private static final int SETNEWHEAD_SUCCESS = 106;
	private static final int SETNEWHEAD_FAILURE = 107;
	/**
	 * Images shown by the pager. When the intent carries no list this stays null, no adapter is
	 * set and the title is never filled.
	 */
	private ArrayList<GalleryInfo> touchZoomGalleryList;
	/**
	 * When true, the right title image just closes this screen instead of opening an album screen.
	 */
	boolean isFromAlubm = false;
	private MyViewPager pager;
	private LinearLayout titleLayout;
	private TextView titleText;
	private ImageView titleBack, rightImage;

	private LinearLayout bottomLayout, dianzanLayout, reportlayout;
	private ImageView dianzanImage, reportImage;
	private MyTextView dianzanText, reportText;

	private ImageAdapter imageAdapter;
	/**
	 * Image on the current page, reassigned on every page change. The bar, the like, report and
	 * head actions and the handler all read it.
	 */
	public GalleryInfo selectInfo;

	/**
	 * Flipped by each tap on a photo; updateTitleBarShowState shows or hides both bars to match.
	 */
	private boolean isShowTitleBar = true;
	/**
	 * Ids of images liked by the viewer. The code here only stores true and only tests for the
	 * key, so presence alone means liked.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Boolean> alreadLikeMap = new HashMap<Integer, Boolean>();
	/**
	 * Ids of locked images that the viewer has unlocked. It is handed to the adapter by reference
	 * and tested by checkCurrentUserClickLick.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Boolean> alreadLockMap = new HashMap<Integer, Boolean>();

	@Override
	public int getContentViewLayoutId() {
		return R.layout.gallery_touch_zoom_activity;
	}

	@Override
	public BaseController getUIController() {
		return null;
	}

	@Override
	public void initViewsUIController() {
		if (getIntent().getSerializableExtra(GALLERY_ZOOM_List_KEY) != null) {
			this.touchZoomGalleryList = (ArrayList<GalleryInfo>) getIntent().getSerializableExtra(GALLERY_ZOOM_List_KEY);
		}
		if (getIntent().getSerializableExtra(GALLERY_SELECT_INFO) != null) {
			this.selectInfo = (GalleryInfo) getIntent().getSerializableExtra(GALLERY_SELECT_INFO);
		}
		this.isFromAlubm = getIntent().getBooleanExtra(IS_FROM_GALLERY, false);
		// These replace the field initializers when the extra is present. If the extra is absent
		// the empty maps from the initializers are kept.
		if (getIntent().getSerializableExtra("alread_like_map_key") != null) {
			alreadLikeMap = (HashMap<Integer, Boolean>) getIntent().getSerializableExtra("alread_like_map_key");
		}
		if (getIntent().getSerializableExtra("alread_lock_map_key") != null) {
			alreadLockMap = (HashMap<Integer, Boolean>) getIntent().getSerializableExtra("alread_lock_map_key");
		}
	}

	/**
	 * Returns a new list without head images and null entries. Example: [head, A, null, B] gives
	 * [A, B]. A null or empty source gives null, not an empty list.
	 */
	public ArrayList<GalleryInfo> removeHeadZoomGalleryList() {
		ArrayList<GalleryInfo> galleryList = null;
		if (touchZoomGalleryList != null && touchZoomGalleryList.size() > 0) {
			galleryList = new ArrayList<GalleryInfo>();
			for (int i = 0; i < touchZoomGalleryList.size(); i++) {
				GalleryInfo galleryInfo = touchZoomGalleryList.get(i);
				if (galleryInfo != null && !galleryInfo.isUserHead) {
					galleryList.add(galleryInfo);
				}
			}
		}
		return galleryList;
	}

	@Override
	public void initViewsAndListeners() {
		this.titleLayout = (LinearLayout) this.findViewById(R.id.title_layout);
		this.titleText = (TextView) this.findViewById(R.id.custom_titlebar_text);
		this.titleBack = (ImageView) this.findViewById(R.id.custom_titlebar_back);
		this.rightImage = (ImageView) this.findViewById(R.id.custom_titlebar_right_image);
		titleBack.setOnClickListener(this);
		rightImage.setOnClickListener(this);
		bottomLayout = (LinearLayout) this.findViewById(R.id.bottom_layout);
		dianzanLayout = (LinearLayout) this.findViewById(R.id.dianzan_layout);
		reportlayout = (LinearLayout) this.findViewById(R.id.report_layout);
		dianzanImage = (ImageView) this.findViewById(R.id.dianzan_image);
		reportImage = (ImageView) this.findViewById(R.id.report_image);
		dianzanText = (MyTextView) this.findViewById(R.id.dianzan_text);
		reportText = (MyTextView) this.findViewById(R.id.report_text);
		dianzanLayout.setOnClickListener(this);
		reportlayout.setOnClickListener(this);

		pager = (MyViewPager) this.findViewById(R.id.my_pager);
		// The adapter, starting page and first bar update happen only when there is at least one
		// image.
		if (touchZoomGalleryList != null && touchZoomGalleryList.size() > 0) {
			// 2、创建适配器ImageAdapter对象
			imageAdapter = new ImageAdapter(touchZoomGalleryList, alreadLockMap);
			// 3、为ViewPager设置适配器
			pager.setAdapter(imageAdapter);

			// If the starting image has id 42 and sits at position 3, the pager opens on 3.
			// selectInfo is then replaced by the list's own element at 3, whose like count the
			// handler increments. The page listener is registered below, so this explicit update
			// is what fills the title and bar for the first page.
			int index = getViewPagerItem();
			pager.setCurrentItem(index);
			selectInfo = getPagerChangeSelectInfo(index);
			updateBothSidesView(index, selectInfo);
		}

		// 4.OnPageChangeListener:page发生变化时触发
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// 滚动时调用
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				selectInfo = getPagerChangeSelectInfo(position);
				updateBothSidesView(position, selectInfo);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// Checked once, against the starting image only: when the viewer owns it, reporting is
		// hidden and the set-as-head control is shown. Page changes do not revisit this.
		if (selectInfo != null && selectInfo.userid == LoginUserSession.getInstance().getUserId()) {
			((LinearLayout) findViewById(R.id.report_layout)).setVisibility(View.GONE);
			LinearLayout l = (LinearLayout) findViewById(R.id.userhead_layout);
			l.setVisibility(View.VISIBLE);
			l.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.custom_titlebar_back:
			finish();
			break;
		// When not opened from an album, the screen opens AlbumDragActivity for the viewer's own
		// images and AlbumActivity for anyone else's. Head images are removed from the list first,
		// and both like and unlock maps are passed along. The two targets read the list under
		// different keys.
		case R.id.custom_titlebar_right_image:
			if (isFromAlubm) {
				finish();
			} else {
				if (selectInfo != null && selectInfo.userid == LoginUserSession.getInstance().getUserId()) {
					Bundle bundle = new Bundle();
					bundle.putSerializable(GALLERY_ZOOM_List_KEY, removeHeadZoomGalleryList());
					bundle.putSerializable("alread_like_map_key", alreadLikeMap);
					bundle.putSerializable("alread_lock_map_key", alreadLockMap);
					AppUtils.startForwardActivity(AlbumTouchZoomActivity.this, AlbumDragActivity.class, true, bundle);
				} else {
					Bundle bundle = new Bundle();
					bundle.putSerializable("gallery_list_key", removeHeadZoomGalleryList());
					bundle.putSerializable("alread_like_map_key", alreadLikeMap);
					bundle.putSerializable("alread_lock_map_key", alreadLockMap);
					AppUtils.startForwardActivity(AlbumTouchZoomActivity.this, AlbumActivity.class, true, bundle);
				}
			}
			break;
		// A like is sent only if the current image is not locked for this viewer. Head images are
		// sent with type 0 and other images with type 1.
		case R.id.dianzan_layout:
			if (selectInfo != null && checkCurrentUserClickLick(selectInfo)) {
				if (selectInfo.isUserHead) {
					userLikeHttpRequest(selectInfo.id, selectInfo.userid, 0);
				} else {
					userLikeHttpRequest(selectInfo.id, selectInfo.userid, 1);
				}
			}
			break;
		case R.id.report_layout:
			if (selectInfo != null && checkCurrentUserClickLick(selectInfo)) {
				showReportDialog(selectInfo.userid, selectInfo.id);
			}
			break;
		// Asks the server to make the current image the user's head. User id and image id are sent
		// as strings, and the request runs on a plain thread. The progress dialog stays up until
		// the handler gets SETNEWHEAD_SUCCESS or SETNEWHEAD_FAILURE.
		case R.id.userhead_layout:
			showProgressDialog(StringUtils.getResourcesString(R.string.reg_submitting), false);
			new Thread() {
				public void run() {
					String requestResult = AccountApi.getInstance().SetUserHead("" + selectInfo.userid, "" + selectInfo.id);
					ResponseParse.getInstance().parseJsonData(requestResult, JsonBasicsBean.class, new ResponseListener() {
						@Override
						public void requestSuccess(Object result) {
							mHandler.sendEmptyMessage(SETNEWHEAD_SUCCESS);
						}

						@Override
						public void requestFailure(int errorCode, String failureStr) {
							Message msg = new Message();
							msg.what = SETNEWHEAD_FAILURE;
							msg.obj = failureStr;
							mHandler.sendMessage(msg);
						}
					});

				}
			}.start();
			break;
		}
	}

	/**
	 * Offers four fixed reasons with ids 0 to 3. Only event model 1 is handled: it closes the
	 * dialog and sends the chosen item's menu text as the report content.
	 */
	public void showReportDialog(final long userID, final long imageID) {
		List<DialogMenuItem> listData = new ArrayList<CustomizeListDialogs.DialogMenuItem>();
		listData.add(new DialogMenuItem(0, "色情图片"));
		listData.add(new DialogMenuItem(1, "暴力血腥图片"));
		listData.add(new DialogMenuItem(2, "政治图片"));
		listData.add(new DialogMenuItem(3, "盗用他人照片"));
		final CustomizeListDialogs customizeDialogs = new CustomizeListDialogs(this, listData);
		customizeDialogs.setCanceledOnTouchOutside(true);
		customizeDialogs.setTitleText("请选择举报的理由:");
		customizeDialogs.setClickItemFastCallBack(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				switch (eventModel) {
				case 1:
					customizeDialogs.dismiss();
					if (ob != null) {
						DialogMenuItem dialogMenuItem = (DialogMenuItem) ob;
						if (dialogMenuItem != null) {
							String content = dialogMenuItem.menuText;
							userReportHttpRequest(userID, imageID, content);
						}
					}
					break;
				}
			}
		});
		customizeDialogs.show();
	}

	/**
	 * Returns the element at currentIndex. It returns null when the list is null or empty, the
	 * index is out of range, or that element is null.
	 */
	public GalleryInfo getPagerChangeSelectInfo(int currentIndex) {
		if (touchZoomGalleryList != null && touchZoomGalleryList.size() > 0) {
			for (int i = 0; i < touchZoomGalleryList.size(); i++) {
				GalleryInfo galleryInfo = touchZoomGalleryList.get(i);
				if (galleryInfo != null && currentIndex == i) {
					return galleryInfo;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the position of the first element whose id equals selectInfo.id. It falls back to 0
	 * when there is no selectInfo, no list or no match.
	 */
	public int getViewPagerItem() {
		if (selectInfo != null && touchZoomGalleryList != null && touchZoomGalleryList.size() > 0) {
			for (int i = 0; i < touchZoomGalleryList.size(); i++) {
				GalleryInfo galleryInfo = touchZoomGalleryList.get(i);
				if (galleryInfo != null && selectInfo.id == galleryInfo.id) {
					return i;
				}
			}

		}
		return 0;
	}

	/**
	 * Clickability follows selectInfo, while the icons and like count follow galleryInfo. The
	 * title is one-based: index 2 of five images shows "3/5".
	 */
	public void updateBothSidesView(int currentIndex, GalleryInfo galleryInfo) {
		if (checkCurrentUserClickLick(selectInfo)) {
			dianzanLayout.setClickable(true);
			reportlayout.setClickable(true);
		} else {
			dianzanLayout.setClickable(false);
			reportlayout.setClickable(false);
		}

		if (touchZoomGalleryList != null) {
			titleText.setText((currentIndex + 1) + "/" + touchZoomGalleryList.size());
		}
		if (galleryInfo != null) {
			dianzanText.setText("点赞(" + galleryInfo.like + ")");
			// All these branches reduce to one rule: the bar is greyed only when the image is
			// locked, not in the unlock map, and owned by someone else. In every branch the like
			// icon follows the like map.
			if (galleryInfo.lock == 1) {
				if (alreadLockMap != null && alreadLockMap.containsKey(galleryInfo.id)) {
					if (alreadLikeMap != null && alreadLikeMap.containsKey(galleryInfo.id)) {
						setImageLockState(false, true);
					} else {
						setImageLockState(false, false);
					}
				} else {
					if (LoginUserSession.getInstance().getUserId() == galleryInfo.userid) {
						if (alreadLikeMap != null && alreadLikeMap.containsKey(galleryInfo.id)) {
							setImageLockState(false, true);
						} else {
							setImageLockState(false, false);
						}
					} else {
						if (alreadLikeMap != null && alreadLikeMap.containsKey(galleryInfo.id)) {
							setImageLockState(true, true);
						} else {
							setImageLockState(true, false);
						}
					}
				}
			} else {
				if (alreadLikeMap != null && alreadLikeMap.containsKey(galleryInfo.id)) {
					setImageLockState(false, true);
				} else {
					setImageLockState(false, false);
				}
			}
		}
	}

	/**
	 * Returns false only when three things hold: lock is 1, the id is missing from the unlock map
	 * (or the map is null), and the viewer is not the owner. Example: lock 1, id 7 absent, owner
	 * 5, viewer 9 gives false. Once an unlock stores 7, it gives true.
	 */
	public boolean checkCurrentUserClickLick(GalleryInfo galleryInfo) {
		if ((galleryInfo.lock == 1 && (alreadLockMap == null || !alreadLockMap.containsKey(galleryInfo.id)))
				&& LoginUserSession.getInstance().getUserId() != galleryInfo.userid) {
			return false;
		}
		return true;
	}

	/**
	 * When isLock is true both icons and labels use the pressed drawables and hint colour, and
	 * alreadLike is ignored. Otherwise the like icon shows liked or normal and both labels turn
	 * white.
	 */
	public void setImageLockState(boolean isLock, boolean alreadLike) {
		if (isLock) {
			dianzanImage.setImageResource(R.drawable.data_praise_pressed);
			reportImage.setImageResource(R.drawable.data_to_report_pressed);
			dianzanText.setTextColor(StringUtils.getResourceColor(R.color.default_hint_color));
			reportText.setTextColor(StringUtils.getResourceColor(R.color.default_hint_color));
		} else {
			if (alreadLike) {
				dianzanImage.setImageResource(R.drawable.data_praise_after);
			} else {
				dianzanImage.setImageResource(R.drawable.data_praise_normal);
			}
			reportImage.setImageResource(R.drawable.data_to_report_normal);
			dianzanText.setTextColor(StringUtils.getResourceColor(R.color.white_color));
			reportText.setTextColor(StringUtils.getResourceColor(R.color.white_color));
		}
	}

	public void updateTitleBarShowState() {
		if (isShowTitleBar) {
			titleLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
		} else {
			titleLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void keyCodePressedHome() {

	}

	/**
	 * A null image does nothing. Otherwise a progress dialog opens; the handler closes it on
	 * IMAGE_LOCK_SUCCESS or IMAGE_LOCK_FAILURE.
	 */
	public void unlockAlumb(GalleryInfo thumbInfo) {
		if (thumbInfo != null) {
			showProgressDialog("请稍候...", true);
			userImageLockHttpRequest(thumbInfo.id);
		}
	}

	/**
	 * With no network, the failure is posted at once with no text, so the handler shows its
	 * default message. On success, arg1 carries the image id narrowed to int, matching the Integer
	 * keys of the unlock map.
	 */
	public void userImageLockHttpRequest(final long imageID) {
		if (!NetworkUtils.isNetworkAvailable()) {
			mHandler.sendEmptyMessage(IMAGE_LOCK_FAILURE);
		} else {
			AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
				@Override
				public void run() {
					String requestResult = AccountApi.getInstance().userImageView(imageID);
					ResponseParse.getInstance().parseJsonData(requestResult, JsonBasicsBean.class, new ResponseListener() {
						@Override
						public void requestSuccess(Object result) {
							if (result != null) {
								Message msg = new Message();
								msg.what = IMAGE_LOCK_SUCCESS;
								msg.obj = result;
								msg.arg1 = (int) imageID;
								mHandler.sendMessage(msg);
							}
						}

						@Override
						public void requestFailure(int errorCode, String failureStr) {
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
	 * type is passed straight to userLike; onClick passes 0 for head images and 1 for others. On
	 * success, arg1 carries the image id as an int for the like map and the list lookup.
	 */
	public void userLikeHttpRequest(final long imageID, final long userID, final int type) {
		if (!NetworkUtils.isNetworkAvailable()) {
			mHandler.sendEmptyMessage(IMAGE_LIKE_FAILURE);
		} else {
			AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
				@Override
				public void run() {
					String requestResult = AccountApi.getInstance().userLike(imageID, type, userID);
					ResponseParse.getInstance().parseJsonData(requestResult, JsonBasicsBean.class, new ResponseListener() {
						@Override
						public void requestSuccess(Object result) {
							if (result != null) {
								Message msg = new Message();
								msg.what = IMAGE_LIKE_SUCCESS;
								msg.obj = result;
								msg.arg1 = (int) imageID;
								mHandler.sendMessage(msg);
							}
						}

						@Override
						public void requestFailure(int errorCode, String failureStr) {
							Message msg = new Message();
							msg.what = IMAGE_LIKE_FAILURE;
							msg.obj = failureStr;
							mHandler.sendMessage(msg);
						}
					});
				}
			});
		}
	}

	/**
	 * content is the chosen reason's text from showReportDialog. A successful report changes no
	 * local state; it only leads to a toast.
	 */
	public void userReportHttpRequest(final long userID, final long imageID, final String content) {
		if (!NetworkUtils.isNetworkAvailable()) {
			mHandler.sendEmptyMessage(REPORT_FAILURE);
		} else {
			AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
				@Override
				public void run() {
					String requestResult = AccountApi.getInstance().userReport(userID, imageID, content);
					ResponseParse.getInstance().parseJsonData(requestResult, JsonBasicsBean.class, new ResponseListener() {
						@Override
						public void requestSuccess(Object result) {
							if (result != null) {
								Message msg = new Message();
								msg.what = REPORT_SUCCESS;
								msg.obj = result;
								mHandler.sendMessage(msg);
							}
						}

						@Override
						public void requestFailure(int errorCode, String failureStr) {
							Message msg = new Message();
							msg.what = REPORT_FAILURE;
							msg.obj = failureStr;
							mHandler.sendMessage(msg);
						}
					});
				}
			});
		}
	}

	/**
	 * The handler is created while the activity is built on the main thread, so handleMessage runs
	 * there. That lets the request threads hand results back for view updates.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IMAGE_LOCK_SUCCESS:
				cancelProgressDialog();
				if (selectInfo != null) {
					// Marks the image the request was made for as unlocked. The adapter and
					// bottom bar then re-read the map.
					alreadLockMap.put(msg.arg1, true);
					if (imageAdapter != null) {
						imageAdapter.ResetListData(touchZoomGalleryList, alreadLockMap);
					}
					// The current page is found again from selectInfo, so the bar is redrawn for
					// the page still on screen with the new unlock state.
					int index = getViewPagerItem();
					updateBothSidesView(index, selectInfo);
					// sendBroadcast
					Intent intent = new Intent(IMAGE_UNLOCK_ACTION);
					intent.putExtra(IMAGE_ID, msg.arg1);
					sendBroadcast(intent);
				}
				break;
			case IMAGE_LOCK_FAILURE:
				cancelProgressDialog();
				// This default text is shown whenever no message text arrives, which includes the
				// no-network path.
				String lockFailureStr = "您没有权限查看私照或者网络连接失败";
				if (msg.obj != null) {
					lockFailureStr = String.valueOf(msg.obj);
				}
				showToast(lockFailureStr);
				break;
			// Records the like and increments the count on the first list element with that id.
			// The like label is updated only if that image is still shown. The pages are refreshed
			// and a broadcast is sent. The toast and animation run even when selectInfo is null.
			case IMAGE_LIKE_SUCCESS:
				if (selectInfo != null) {
					alreadLikeMap.put(msg.arg1, true);
					if (touchZoomGalleryList != null && touchZoomGalleryList.size() > 0) {
						for (int i = 0; i < touchZoomGalleryList.size(); i++) {
							GalleryInfo galleryInfo = touchZoomGalleryList.get(i);
							if (galleryInfo != null && galleryInfo.id == msg.arg1) {
								galleryInfo.like++;
								if (selectInfo.id == msg.arg1) {
									dianzanText.setText("点赞(" + galleryInfo.like + ")");
								}
								break;
							}
						}
					}

					if (imageAdapter != null) {
						imageAdapter.ResetListData(touchZoomGalleryList, alreadLockMap);
					}
					// sendBroadcast
					Intent intent = new Intent(IMAGE_LICK_ACTION);
					intent.putExtra(IMAGE_ID, msg.arg1);
					sendBroadcast(intent);
				}
				showToast("点赞成功");
				startLickAnim(msg.arg1);
				break;
			case IMAGE_LIKE_FAILURE:
				String likeFailureStr = "点赞失败";
				if (msg.obj != null) {
					likeFailureStr = String.valueOf(msg.obj);
				}
				showToast(likeFailureStr);
				break;
			case REPORT_SUCCESS:
				showToast("举报成功");
				break;
			case REPORT_FAILURE:
				String reportStr = "举报失败";
				if (msg.obj != null) {
					reportStr = String.valueOf(msg.obj);
				}
				showToast(reportStr);
				break;
			case SETNEWHEAD_SUCCESS:
				cancelProgressDialog();
				showToast("头像更新成功");
				Intent intent = new Intent(HEAD_CHANGE_ACTION);
				sendBroadcast(intent);
				break;
			case SETNEWHEAD_FAILURE:
				cancelProgressDialog();
				String reportStr2 = "头像替换失败";
				if (msg.obj != null) {
					reportStr2 = String.valueOf(msg.obj);
				}
				showToast(reportStr2);
				break;
			// Message code 0 only refreshes the pages.
			case 0:
				if (imageAdapter != null) {
					imageAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	/**
	 * Runs only if the liked image is still the one on screen. In that case the icon is set to the
	 * liked drawable and the scale animation is played on it.
	 */
	public void startLickAnim(int imageID) {
		if (selectInfo != null && selectInfo.id == imageID) {
			dianzanImage.setImageResource(R.drawable.data_praise_after);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.mark_scale_show);
			if (animation != null) {
				animation.start();
			}
			dianzanImage.setAnimation(animation);
		}
	}

	/**
	 * GlideUtils loads the thumbnail and full image into the PhotoView. Each tap on the photo
	 * flips isShowTitleBar and shows or hides both bars.
	 */
	public void setMyPhotoView(String image, String thumb, PhotoView photoView, boolean isLock, Context context) {
		GlideUtils.loadPriorityImage(thumb, image, photoView);
		photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				isShowTitleBar = !isShowTitleBar;
				updateTitleBarShowState();
			}

			public void onOutsidePhotoTap() {
			}
		});
	}

	/**
	 * Builds one page per gallery image. It holds the list and unlock map it was given;
	 * ResetListData swaps them in and asks the pager to redraw, so lock overlays follow the latest
	 * unlocks.
	 */
	public class ImageAdapter extends PagerAdapter {
		private ArrayList<GalleryInfo> list;
		private HashMap<Integer, Boolean> alreadLockMap;

		public ImageAdapter(ArrayList<GalleryInfo> list, HashMap<Integer, Boolean> alreadLockMap) {
			this.list = list;
			this.alreadLockMap = alreadLockMap;
		}

		public void ResetListData(ArrayList<GalleryInfo> list, HashMap<Integer, Boolean> alreadLockMap) {
			this.list = list;
			this.alreadLockMap = alreadLockMap;
			this.notifyDataSetChanged();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Both the lock overlay and its button ask to unlock this page's own image, not
			// selectInfo. The state text is shown when status is 0. The overlay is shown when
			// checkCurrentUserClickLick refuses the image.
			final GalleryInfo galleryItemInfo = list.get(position);
			View view = LayoutInflater.from(container.getContext()).inflate(R.layout.photo_item_layout, null);

			final PhotoView photoView = (PhotoView) view.findViewById(R.id.my_photoview);
			TextView stateText = (TextView) view.findViewById(R.id.state_text);
			LinearLayout lockLayout = (LinearLayout) view.findViewById(R.id.lock_layout);
			Button lockButton = (Button) view.findViewById(R.id.unlock_coins);

			lockLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					unlockAlumb(galleryItemInfo);
				}
			});
			lockButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					unlockAlumb(galleryItemInfo);
				}
			});

			if (galleryItemInfo != null) {
				if (galleryItemInfo.status == 0) {
					stateText.setVisibility(View.VISIBLE);
				} else {
					stateText.setVisibility(View.GONE);
				}
				boolean isLock = !checkCurrentUserClickLick(galleryItemInfo);
				lockLayout.setVisibility(isLock ? View.VISIBLE : View.GONE);
				setMyPhotoView(galleryItemInfo.image, galleryItemInfo.thumb, photoView, isLock, container.getContext());
			}

			// 添加View
			container.addView(view);

			// 返回图片
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			// The count comes from the activity's list, not the adapter's own list field.
			return touchZoomGalleryList.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager drop and rebuild every page on
			// notifyDataSetChanged. Without it, overlays created before an unlock would stay on
			// screen.
			return PagerAdapter.POSITION_NONE;
		}
	}
}
