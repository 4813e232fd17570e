/*
 * Shows a user's profile page, either the logged-in user's own or another user's, and handles the
 * actions offered on it. Data from the launching intent is drawn first. LookFriendInfoController
 * is then asked to read the full profile by user id. The public Full*, update* and
 * fullShowHuUserInfo methods apply profile data and the outcome of follow, block and like requests
 * to the views. A broadcast receiver marks the page stale so that onResume reads it again. The
 * voice signature is downloaded through mHandler and played by MessageSoundManager, with
 * currentPlayState and isForward keeping the two in step.
 */
package com.gartavan.aiyou.ui.activity.details;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prirabex.voicegames.voip.ImSession;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.DateFormatUtils;
import com.gartavan.aiyou.common.GlideUtils;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.common.ScreenUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.json.BasicsUserInfo;
import com.gartavan.aiyou.json.JsonInitializeListBean;
import com.gartavan.aiyou.json.JsonLookUserInfoBean;
import com.gartavan.aiyou.media.MessageSoundManager;
import com.gartavan.aiyou.media.MessageSoundRecord;
import com.gartavan.aiyou.media.MessageSoundTrack;
import com.gartavan.aiyou.model.CallDescItem;
import com.gartavan.aiyou.net.utils.SignDownloadUtils;
import com.gartavan.aiyou.tool.ViewUtils;
import com.gartavan.aiyou.ui.activity.album.zoom.AlbumTouchZoomActivity;
import com.gartavan.aiyou.ui.activity.call.Calling_Out_Activity;
import com.gartavan.aiyou.ui.activity.chat.ChattingActivity;
import com.gartavan.aiyou.ui.activity.chat.MessageBody;
import com.gartavan.aiyou.ui.activity.setting.PerfectUserInfoActivity;
import com.gartavan.aiyou.ui.activity.setting.ThirdSharedActivity;
import com.gartavan.aiyou.ui.adapter.GalleryPhotosAdapter;
import com.gartavan.aiyou.ui.adapter.GiftGridAdapter;
import com.gartavan.aiyou.ui.adapter.HobbyGridAdapter;
import com.gartavan.aiyou.ui.adapter.ImagePagerAdapter;
import com.gartavan.aiyou.ui.controller.friend.LookFriendInfoController;
import com.gartavan.aiyou.ui.dialog.CustomizeListDialogs;
import com.gartavan.aiyou.ui.dialog.CustomizePartnerDialogs;
import com.gartavan.aiyou.ui.utils.InitializeUtils;
import com.gartavan.aiyou.ui.utils.PopupWindowAdapter;
import com.gartavan.aiyou.ui.utils.PopupWindowUtil;
import com.gartavan.aiyou.ui.utils.ProfessionUtils;
import com.gartavan.aiyou.ui.utils.WebViewUtils;
import com.gartavan.aiyou.ui.view.CustomTitleBar;
import com.gartavan.aiyou.ui.view.MyGridView;
import com.gartavan.aiyou.ui.view.MyTextView;
import com.gartavan.aiyou.ui.view.NoScrollViewPager;
import com.gartavan.aiyou.ui.view.animation.ChatGiftAnimation;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 查看个人主页
 */
public class LookPersonalHomePageActivity extends BaseActivity implements MessageSoundManager.iMessageSoundCallBack,
		View.OnClickListener {

	/**
	 * Intent extra key for the profile object passed in by the caller; initViewsUIController
	 * accepts either a BasicsUserInfo or a BasicsLookUserInfo under this key.
	 */
	public static final String PERSONAL_USERINFO_KEY = "personal_userinfo_key";
	/**
	 * Intent extra key for the viewed user's id, read as a long with 0 as the default, which
	 * disables every network read guarded by personalUserID > 0.
	 */
	public static final String PERSONAL_USER_ID_KEY = "personal_user_id";
	/**
	 * Bundle keys for the liked and unlocked id maps handed to AlbumTouchZoomActivity together
	 * with the photo list and the selected photo.
	 */
	public static final String ALREAD_LIKE_MAP_KEY = "alread_like_map_key";
	public static final String ALREAD_LOCK_MAP_KEY = "alread_lock_map_key";

	/**
	 * Id of the profile being shown. It is compared with the logged-in user's id throughout to
	 * choose between own-profile and visitor layouts and menus.
	 */
	private long personalUserID = 0L;

	/**
	 * Ids of gallery images the current user has liked, rebuilt from gallerylike on each network
	 * fill. Opening the head image also adds the profile user id when the voice signature is
	 * liked.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Boolean> alreadLikeMap = new HashMap<Integer, Boolean>();
	/**
	 * Ids of gallery images the current user has unlocked, rebuilt from galleryunlock on each
	 * network fill. The profile user id is always added before the head image is opened, so that
	 * image opens unlocked.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Boolean> alreadLockMap = new HashMap<Integer, Boolean>();

	/**
	 * Latest profile shown. It is replaced by both fill methods and read by the click handlers for
	 * call, chat, partner dialog and head image.
	 */
	private JsonLookUserInfoBean.BasicsLookUserInfo basicsUserInfo;

	private CustomTitleBar customTitleBar;

	private ScrollView scrollView;

	private TagFlowLayout callDescGrid;

	private LinearLayout homeTownLayout, jobLayout, signTextLayout, acceptLayout, hobbiesLayout, callDesclayout;

	private ImageView homeTownSplintImage, jobSplintImage, signTextSplintImage, acceptSplintImage, hobbiesSplintImage, callDescSplintImage;

	private LinearLayout giftLinearlayout, galleryLayout;

	private MyGridView hobillyGrid, acceptGrid, galleryGridView;

	private HobbyGridAdapter hobbyGridAdapter, acceptGridAdapter;

	private GalleryPhotosAdapter galleryPhotoAdapter;

	/**
	 * Gallery photos without the head image and without the own-profile extra item. It is passed
	 * to the zoom screen and appended after the head entry in the pager.
	 */
	private ArrayList<JsonLookUserInfoBean.GalleryInfo> galleryList;

	private RelativeLayout signVoiceLayout;

	private LinearLayout voiceDownloadLayout;

	private MyTextView userSex;

	private MyTextView userXz;

	private MyTextView userCallPrice;

	private ImageView callPrice, friendFaceImage;

	private MyTextView tuHaoText, meiLiText, fengSiText, followText;

	private MyTextView userIdText;

	private MyTextView startText;
	private LinearLayout starLayout;
	private MyTextView hometownText;
	private MyTextView jobText;
	private ImageView jobImage, shFriendImage, shFriendBg;
	private MyTextView singText;

	private ImageView giftSplitImage;

	private ImagePagerAdapter imageAdapter;

	private MyTextView galleryText, giftTitleText;

	private ImageView certificationImage, certificationArrow, likeImage;

	private MyTextView certificationText, likeCountText, certificationArrowText;

	private LinearLayout viplevelLayout, meiliAllLayout, tuhaoAllLayout, fengsiLayout;
	private LinearLayout followLayout;
	// VIP等级
	private MyTextView tuhaoVipText, meiliVipText, fengsiVipText, followVipText;
	// 关注分割线
	private ImageView followSplintLine, gallerySplit, certificationLine;
	private TextView galleryPage;

	private NoScrollViewPager pager;

	private MyGridView giftGrid;

	private MessageSoundManager m_soundManager;
	private GalleryChangeReceiver changeReceiver;
	private IntentFilter filter;
	/**
	 * Sex from the last fill that had a birthday; stays -1 until then.
	 */
	private int currentUserSex = -1;
	/**
	 * Page count of the head pager, head entry included, used by the page listener to print
	 * "position/total".
	 */
	private int allGallerySize = 0;
	private GiftGridAdapter giftGridAdapter;

	private LinearLayout includeBottomLayout, signLikeLayout;

	private LinearLayout bottomMenuLayout, bottomRemoveBlocakLayout;

	private RelativeLayout giftLayout, callLayout, smsLayout, guanzhuLayout, shFriendLayout;

	private LookFriendInfoController lookFriendInfoController;

	private ImageView signVoicePlay;

	private ProgressBar voicePlaying;

	private MyTextView signVoiceLength;

	private ChatGiftAnimation m_ChatGiftAnimation = null;

	/**
	 * Handler message code meaning playback ended; mHandler answers it by resetting the play
	 * button.
	 */
	public static final int PLAY_OVER = 888;

	/**
	 * Partner fields parsed from the profile's partner string by fullShowHuUserInfo and shown by
	 * the partner dialog opened from shouhua_layout.
	 */
	private boolean isPartner = false;
	private long partnerUserId = 0l;
	private double partnerIntimacy = 0.0;
	private String partnerNick = "";
	private int partnerSex = 0;
	private String partnerFace = "";
	private MyTextView shFriendLvText, shFriendTipText, shFriendEmptyText;

	/**
	 * Voice signature state: 0 idle, 1 playing, 2 downloading. Only showDownLoadSignOkUI,
	 * activityForwardStopPlay and TrackEventActivated change it.
	 */
	private int currentPlayState = 0;
	/**
	 * Voice signature URL from the last network fill. The play button does nothing while it is
	 * null or empty.
	 */
	private String signVoiceUrl = null;
	/**
	 * Follow and block state from the profile (1 means true). The update*Success methods flip
	 * these after a request succeeds.
	 */
	private boolean isCurrentUserIsConcern = false, isCurrentUserInBlock = false;

	/**
	 * Dirty flag set by the receiver and by opening the edit screen. onResume clears it and reads
	 * the profile again.
	 */
	public boolean currentPersonInfoChange = false;

	/**
	 * True once the user leaves the page or stops playback. A signature download that finishes
	 * afterwards then neither switches to the playing UI nor starts audio.
	 */
	public boolean isForward = false;
	
	/**
	 * Intimacy from the last fill, raised by gift broadcasts received in GalleryChangeReceiver.
	 */
	private double intimacy;
	private int callStar = 0;
	/**
	 * 1 when the current user has already liked the voice signature; chooses the like icon and
	 * whether the head image counts as liked.
	 */
	private int signvoiceislike;
	/**
	 * Like count shown as "(n)". It is also used as the head image's like count in
	 * buildHeadGalleryInfo, and raised by a like success or an image.like.action for this user.
	 */
	private int signClickCount;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.friend_look_info_activity;
	}

	@Override
	public void initViewsUIController() {
		// The controller is created first because getUIController returns it and
		// initViewsAndListeners calls readLookUserInfo on it.
		lookFriendInfoController = new LookFriendInfoController(LookPersonalHomePageActivity.this);
		personalUserID = getIntent().getLongExtra(PERSONAL_USER_ID_KEY, 0);
		// The extra may hold a BasicsUserInfo, converted to the page's type, or a
		// BasicsLookUserInfo, used as is. Any other type leaves basicsUserInfo null, and the page
		// waits for the network read.
		Serializable reqObj = getIntent().getSerializableExtra(PERSONAL_USERINFO_KEY);
		if (reqObj != null) {
			if (reqObj instanceof BasicsUserInfo) {
				BasicsUserInfo onlineUserInfo = (BasicsUserInfo) getIntent().getSerializableExtra(PERSONAL_USERINFO_KEY);
				if (onlineUserInfo != null) {
					basicsUserInfo = LoginUserSession.conversionOnlineUserInfoToLookUserInfo(onlineUserInfo);
				}
			} else if (reqObj instanceof JsonLookUserInfoBean.BasicsLookUserInfo) {
				basicsUserInfo = (JsonLookUserInfoBean.BasicsLookUserInfo) reqObj;
			}
		}

		// The activity listens to its own sound manager so that TrackEventActivated can reset the
		// play UI when playback ends or fails.
		m_soundManager = new MessageSoundManager();
		m_soundManager.m_messageSoundListener = this;
		// Each of these actions only sets the dirty flag or updates local counters. The receiver
		// stays registered until onDestroy unregisters it.
		filter = new IntentFilter();
		filter.addAction("gallery_data_change_action");
		filter.addAction("userheadchange.action");
		filter.addAction("image.unlock.action");
		filter.addAction("image.like.action");
		filter.addAction("my_lock_state_change_action");
		filter.addAction("com.gartavan.aiyou.send_parent_success_action");
		filter.addAction("com.gartavan.aiyou.message_receiver_action");
		changeReceiver = new GalleryChangeReceiver();
		registerReceiver(changeReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.isForward = false;
		// Reads the profile again only when something marked it stale and the id is valid. The
		// flag is cleared before the read, so a later broadcast can mark it again.
		if (currentPersonInfoChange && personalUserID > 0) {
			currentPersonInfoChange = false;
			lookFriendInfoController.readLookUserInfo(this.personalUserID);
		}
	}

	@Override
	public BaseController getUIController() {
		return lookFriendInfoController;
	}

	/**
	 * Reads personalUserID and basicsUserInfo, so it depends on initViewsUIController having run
	 * first. It ends by drawing the intent data and starting the network read.
	 */
	@Override
	public void initViewsAndListeners() {
		scrollView = (ScrollView) findViewById(R.id.scollview);
		scrollView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
		customTitleBar = (CustomTitleBar) findViewById(R.id.title_layout_friend);
		customTitleBar.setTitleBarBackGroundColor(StringUtils.getResourceColor(R.color.transparent_background));
		customTitleBar.setTitleBarTextWhiteColor();
		customTitleBar.setSplineLineShowState(View.GONE);
		// Own profile: the title bar's right action is an edit text that opens
		// PerfectUserInfoActivity and marks the page stale for the refresh on return. Other users
		// get a more icon that opens showMoreMenuDialog. Event 0 is back in both cases.
		if (personalUserID == LoginUserSession.getInstance().getUserId()) {
			customTitleBar.setShowBackTitleRightText(new FastCallBack() {

				@Override
				public void callback(int eventModel, Object ob) {
					switch (eventModel) {
					case 0:
						finish();
						isForward = true;
						break;
					case 1:
						currentPersonInfoChange = true;
						AppUtils.startForwardActivity(LookPersonalHomePageActivity.this, PerfectUserInfoActivity.class,
								false);
						break;
					}
				}

			}, "编辑");
		} else {
			customTitleBar.setShowBackTitleRightIcon(new FastCallBack() {

				@Override
				public void callback(int eventModel, Object ob) {
					switch (eventModel) {
					case 0:
						finish();
						isForward = true;
						break;
					case 1:
						showMoreMenuDialog();
						break;
					}
				}

			}, R.drawable.btn_public_more_normal);
		}
		
		homeTownLayout = (LinearLayout) findViewById(R.id.hometown_look_layout);
		jobLayout = (LinearLayout) findViewById(R.id.job_look_layout);
		signTextLayout = (LinearLayout) findViewById(R.id.signtext_look_layout);
		acceptLayout = (LinearLayout) findViewById(R.id.accept_look_layout);
		hobbiesLayout = (LinearLayout) findViewById(R.id.hobbies_look_layout);
		callDesclayout = (LinearLayout) findViewById(R.id.call_desc_layout);

		homeTownSplintImage = (ImageView) findViewById(R.id.hometown_look_spline);
		jobSplintImage = (ImageView) findViewById(R.id.job_look_splint);
		signTextSplintImage = (ImageView) findViewById(R.id.signtext_look_splint);
		acceptSplintImage = (ImageView) findViewById(R.id.accept_look_splint);
		hobbiesSplintImage = (ImageView) findViewById(R.id.hobbies_look_splint);
		callDescSplintImage = (ImageView) findViewById(R.id.call_desc_splint);

		hobillyGrid = (MyGridView) findViewById(R.id.hobbly_show_grid);
		acceptGrid = (MyGridView) findViewById(R.id.accept_show_grid);
		callDescGrid = (TagFlowLayout) findViewById(R.id.call_desc_grid);

		signVoiceLayout = (RelativeLayout) findViewById(R.id.play_signvoice_layout);
		signLikeLayout = (LinearLayout) findViewById(R.id.click_like_layout);
		signLikeLayout.setOnClickListener(this);

		signVoicePlay = (ImageView) findViewById(R.id.play_signvoice_btn);
		voicePlaying = (ProgressBar) findViewById(R.id.iv_sounds_playing);
		signVoicePlay.setOnClickListener(this);
		voicePlaying.setOnClickListener(this);
		// Custom drawable for the indeterminate progress bar, which acts as the "playing"
		// indicator for the voice signature.
		Drawable d = getResources().getDrawable(R.drawable.playing_sign_state_by_lookfriendinfo);
		voicePlaying.setIndeterminateDrawable(d);

		voiceDownloadLayout = (LinearLayout) findViewById(R.id.download_progress_layout);
		signVoiceLength = (MyTextView) findViewById(R.id.play_signvoice_second);

		likeImage = (ImageView) findViewById(R.id.like_icon);
		likeCountText = (MyTextView) findViewById(R.id.like_count);

		userSex = (MyTextView) findViewById(R.id.friend_sex);
		userXz = (MyTextView) findViewById(R.id.friend_xz);

		userCallPrice = (MyTextView) findViewById(R.id.call_price_text);
		callPrice = (ImageView) findViewById(R.id.call_price_icon);

		tuHaoText = (MyTextView) findViewById(R.id.tuhao_value);
		meiLiText = (MyTextView) findViewById(R.id.meili_value);
		fengSiText = (MyTextView) findViewById(R.id.fengsi_value);
		followText = (MyTextView) findViewById(R.id.follow_value);

		userIdText = (MyTextView) findViewById(R.id.user_id);

		certificationText = (MyTextView) findViewById(R.id.certification_text);
		viplevelLayout = (LinearLayout) findViewById(R.id.viplevel_layout);

		certificationLine = (ImageView) findViewById(R.id.certification_splint);
		certificationImage = (ImageView) findViewById(R.id.certification_icon);
		certificationArrow = (ImageView) findViewById(R.id.certification_arrow);
		certificationArrowText = (MyTextView) findViewById(R.id.certification_arrow_text);

		tuhaoAllLayout = (LinearLayout) findViewById(R.id.tuhao_all_layout);
		meiliAllLayout = (LinearLayout) findViewById(R.id.meili_all_layout);

		tuhaoAllLayout.setOnClickListener(this);
		meiliAllLayout.setOnClickListener(this);

		followLayout = (LinearLayout) findViewById(R.id.follow_layout);
		fengsiLayout = (LinearLayout) findViewById(R.id.fengsi_all_layout);
		followLayout.setOnClickListener(this);
		fengsiLayout.setOnClickListener(this);

		followSplintLine = (ImageView) findViewById(R.id.follow_split_line);
		tuhaoVipText = (MyTextView) findViewById(R.id.vip_tuhao_text);
		meiliVipText = (MyTextView) findViewById(R.id.vip_meili_text);

		fengsiVipText = (MyTextView) findViewById(R.id.vip_fengsi_text);
		followVipText = (MyTextView) findViewById(R.id.vip_follow_text);

		starLayout = (LinearLayout) findViewById(R.id.star_icon);
		startText = (MyTextView) findViewById(R.id.star_text);

		hometownText = (MyTextView) findViewById(R.id.hometown);
		jobText = (MyTextView) findViewById(R.id.job);
		jobImage = (ImageView) findViewById(R.id.job_icon);
		singText = (MyTextView) findViewById(R.id.my_sign_text);
		friendFaceImage = (ImageView) findViewById(R.id.user_head_image_layout);
		friendFaceImage.setOnClickListener(this);

		// The head image and the photo pager are both forced to a square as wide as the screen.
		ViewGroup.LayoutParams aparams = friendFaceImage.getLayoutParams();
		aparams.height = ScreenUtils.screenWidth;
		aparams.width = ScreenUtils.screenWidth;
		friendFaceImage.setLayoutParams(aparams);

		// 左右照片滚动view
		pager = (NoScrollViewPager) findViewById(R.id.my_pager);
		galleryPage = (TextView) findViewById(R.id.page_text);

		// The pager and its page label start hidden; no code on this page shows them again.
		pager.setVisibility(View.GONE);
		galleryPage.setVisibility(View.GONE);

		ViewGroup.LayoutParams headparams = pager.getLayoutParams();
		headparams.height = ScreenUtils.screenWidth;
		headparams.width = ScreenUtils.screenWidth;
		pager.setLayoutParams(headparams);

		// Keeps up to three pages on each side of the current page attached, so nearby photos are
		// not rebuilt while swiping.
		pager.setOffscreenPageLimit(3);

		galleryLayout = (LinearLayout) findViewById(R.id.gallery_layout);
		galleryText = (MyTextView) findViewById(R.id.gallery_title);
		gallerySplit = (ImageView) findViewById(R.id.gallery_split);
		galleryGridView = (MyGridView) findViewById(R.id.grid);
		galleryList = new ArrayList<JsonLookUserInfoBean.GalleryInfo>();
		// Tapping a gallery grid cell opens the zoom viewer on that photo, with galleryList and
		// the liked and unlocked maps. The head image is not part of this list.
		galleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JsonLookUserInfoBean.GalleryInfo galleryInfo = galleryPhotoAdapter.getItem(position);
				if (galleryInfo != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("gallery_zoom_list_key", galleryList);
					bundle.putSerializable("gallery_select_key", galleryInfo);
					bundle.putSerializable(ALREAD_LIKE_MAP_KEY, alreadLikeMap);
					bundle.putSerializable(ALREAD_LOCK_MAP_KEY, alreadLockMap);
					AppUtils.startForwardActivity(LookPersonalHomePageActivity.this, AlbumTouchZoomActivity.class,
							false, bundle);
				}
			}
		});

		giftLinearlayout = (LinearLayout) findViewById(R.id.gift_layout);
		giftTitleText = (MyTextView) findViewById(R.id.gift_title_text);
		giftSplitImage = (ImageView) findViewById(R.id.gift_splint_line);
		giftGrid = (MyGridView) findViewById(R.id.gift_show_grid);
		giftGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);
		giftGrid.setFocusable(false);
		// Opens the gift dialog for the tapped received gift with request code 100.
		// onActivityResult plays the send animation or shows the coin shortage dialog based on its
		// result.
		giftGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (giftGridAdapter != null) {
					JsonInitializeListBean.InitializeGiftInfo giftInfo = giftGridAdapter.getItem(position);
					if (giftInfo != null) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("gift_info_key", giftInfo);
						bundle.putInt("gift_type_key", 2);
						bundle.putInt("parent_size", giftInfo.giftSize);
						bundle.putLong("friend_id_key", personalUserID);
						AppUtils.startForwardActivityForResult(LookPersonalHomePageActivity.this,
								LookGiftDialogActivity.class, bundle, 100);
					}
				}
			}
		});

		includeBottomLayout = (LinearLayout) findViewById(R.id.include_bottom_layout);

		bottomMenuLayout = (LinearLayout) findViewById(R.id.bottom_tab_layout);
		bottomRemoveBlocakLayout = (LinearLayout) findViewById(R.id.bottom_remove_block_layout);

		giftLayout = (RelativeLayout) findViewById(R.id.bottom_gift_layout);
		callLayout = (RelativeLayout) findViewById(R.id.bottom_call_layout);
		smsLayout = (RelativeLayout) findViewById(R.id.bottom_sms_layout);
		guanzhuLayout = (RelativeLayout) findViewById(R.id.bottom_guanzhu_layout);

		giftLayout.setOnClickListener(this);
		callLayout.setOnClickListener(this);
		smsLayout.setOnClickListener(this);
		guanzhuLayout.setOnClickListener(this);
		bottomRemoveBlocakLayout.setOnClickListener(this);

		m_ChatGiftAnimation = (ChatGiftAnimation) findViewById(R.id.chating_boxMainAmtion);

		shFriendLayout = (RelativeLayout) findViewById(R.id.shouhua_layout);
		shFriendImage = (ImageView) findViewById(R.id.friend_icon);
		shFriendBg = (ImageView) findViewById(R.id.friend_icon_lv_bg);
		shFriendLvText = (MyTextView) findViewById(R.id.shouhu_lv);
		shFriendTipText = (MyTextView) findViewById(R.id.shouhu_tips);
		shFriendEmptyText = (MyTextView) findViewById(R.id.shouhu_empty);
		shFriendLayout.setOnClickListener(this);

		// Intent data is drawn with isNetData false, which skips price, like, voice and
		// block-dependent UI. The head pager is built with the head entry alone until gallery data
		// arrives.
		if (basicsUserInfo != null) {
			FullPersonalUserBasicsInfo(basicsUserInfo, false);
		}
		buildHeadGalleryAdapter(null);
		if (personalUserID > 0) {
			lookFriendInfoController.readLookUserInfo(this.personalUserID);
		}
	}

	/**
	 * Stops any playback, returns the controls to idle and sets isForward, so a download still in
	 * flight will not start audio later. Used when leaving the page, on the Home key and from the
	 * play button.
	 */
	public void activityForwardStopPlay() {
		stopPlayRecord();
		currentPlayState = 0;
		showDownLoadSignOkUI(2);
		isForward = true;
	}

	/**
	 * Menu item ids: 1 share, 2 edit (own profile only), 3 unfollow (only while following), 4
	 * report, 5 block. Another user's profile always gets 1, 4 and 5.
	 */
	public void showMoreMenuDialog() {
		PopupWindowUtil pupWindow = new PopupWindowUtil(this);
		pupWindow.setFastCallBack(new FastCallBack() {

			@Override
			public void callback(int eventModel, Object object) {
				if (eventModel == 0) {
					PopupWindowAdapter.PopupItemInfo popupItemInfo = (PopupWindowAdapter.PopupItemInfo) object;
					if (popupItemInfo != null) {
						switch (popupItemInfo.itemID) {
						case 1:
							AppUtils.startForwardActivity(LookPersonalHomePageActivity.this,
									ThirdSharedActivity.class, false);
							break;
						case 2:
							currentPersonInfoChange = true;
							AppUtils.startForwardActivity(LookPersonalHomePageActivity.this,
									PerfectUserInfoActivity.class, false);
							break;
						// The second argument 1 requests unfollow; the bottom follow button passes
						// 0. The result comes back through updateFollowStateSuccess or
						// updateFollowStateFailure.
						case 3:
							showProgressDialog("正在取消关注", true);
							lookFriendInfoController.updateUserFllowState(personalUserID, 1);
							break;
						case 4:
							showReportDialog();
							break;
						case 5:
							showDeleteMessageDialog();
							break;
						}
					}
				}
			}
		});
		ArrayList<PopupWindowAdapter.PopupItemInfo> contentFriendData = new ArrayList<PopupWindowAdapter.PopupItemInfo>();
		contentFriendData.add(new PopupWindowAdapter.PopupItemInfo(1, StringUtils.getResourcesString(R.string.popup_item_shared)));
		if (personalUserID == LoginUserSession.getInstance().getUserId()) {
			contentFriendData.add(new PopupWindowAdapter.PopupItemInfo(2, StringUtils.getResourcesString(R.string.popup_item_edit)));
		} else {
			if (isCurrentUserIsConcern) {
				contentFriendData.add(new PopupWindowAdapter.PopupItemInfo(3, StringUtils.getResourcesString(R.string.cancel_follow_right)));
			}
			contentFriendData.add(new PopupWindowAdapter.PopupItemInfo(4, StringUtils.getResourcesString(R.string.popup_item_report)));
			contentFriendData.add(new PopupWindowAdapter.PopupItemInfo(5, StringUtils.getResourcesString(R.string.popup_item_block)));
		}
		pupWindow.showCityManagerPopupWindown(customTitleBar, contentFriendData);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_sounds_playing:
		case R.id.play_signvoice_btn:
			// While playing or downloading, a tap stops everything. activityForwardStopPlay also
			// sets isForward, so a pending download will not start playback on completion.
			if (currentPlayState == 1 || currentPlayState == 2) {
				showDownLoadSignOkUI(2);
				activityForwardStopPlay();
			} else {
				if (!StringUtils.stringEmpty(signVoiceUrl)) {
					// Clears isForward before starting, so the download completion message is
					// allowed to start playback.
					isForward = false;
					checkFriendSign(signVoiceUrl);
				}
			}
			break;
		case R.id.user_head_image_layout:
			if (basicsUserInfo != null) {
				// Opening the head image needs a face or thumb URL. The zoom list is the head
				// entry followed by galleryList, with the head entry selected.
				if (!StringUtils.stringEmpty(basicsUserInfo.face) || !StringUtils.stringEmpty(basicsUserInfo.thumb)) {
					buildHeadGalleryAdapter(galleryList);
					ArrayList<JsonLookUserInfoBean.GalleryInfo> tempGalleryList = new ArrayList<JsonLookUserInfoBean.GalleryInfo>();
					JsonLookUserInfoBean.GalleryInfo galleryInfo = buildHeadGalleryInfo();
					tempGalleryList.add(galleryInfo);
					if (galleryList != null && galleryList.size() > 0) {
						tempGalleryList.addAll(galleryList);
					}
					// The head entry's id is the user id, so these map entries mark it liked when
					// the voice signature is liked, and always unlocked.
					if (signvoiceislike == 1) {
						alreadLikeMap.put((int) personalUserID, true);
					}
					alreadLockMap.put((int) personalUserID, true);

					Bundle lookBundle = new Bundle();
					lookBundle.putSerializable("gallery_zoom_list_key", tempGalleryList);
					lookBundle.putSerializable("gallery_select_key", galleryInfo);
					lookBundle.putSerializable(ALREAD_LIKE_MAP_KEY, alreadLikeMap);
					lookBundle.putSerializable(ALREAD_LOCK_MAP_KEY, alreadLockMap);
					AppUtils.startForwardActivity(LookPersonalHomePageActivity.this, AlbumTouchZoomActivity.class,
							false, lookBundle);
				}
			}
			break;
		case R.id.click_like_layout:
			lookFriendInfoController.voiceSignLike(personalUserID);
			break;
		case R.id.shouhua_layout:
			// The partner dialog uses the fields filled by fullShowHuUserInfo. Without a profile
			// it is shown with no texts and no button callback. Button 0 opens the gift shop, 1
			// only closes.
			final CustomizePartnerDialogs dialogs = new CustomizePartnerDialogs(LookPersonalHomePageActivity.this,
					isPartner);
			if (basicsUserInfo != null) {
				dialogs.setShowNickName(basicsUserInfo.nickname);
				dialogs.setUserFace(basicsUserInfo.thumb, partnerFace);
				dialogs.setShowCointText(ViewUtils.getPartnerDialogCoins(partnerIntimacy), partnerNick);
				dialogs.setButtonClickCallBack(new FastCallBack() {

					@Override
					public void callback(int eventModel, Object ob) {
						switch (eventModel) {
						case 0:
							dialogs.dismiss();
							Bundle bundle = new Bundle();
							bundle.putLong("friend_id_key", personalUserID);
							AppUtils.startForwardActivity(LookPersonalHomePageActivity.this,
									LookGiftShoppingActivity.class, false, bundle);
							break;
						case 1:
							dialogs.dismiss();
							break;
						}
					}
				});
			}
			dialogs.show();
			break;
		case R.id.tuhao_all_layout:
			WebViewUtils.startForwardWebviewByType(LookPersonalHomePageActivity.this, WebViewUtils.WebViewType.TuHao);
			break;
		case R.id.meili_all_layout:
			WebViewUtils.startForwardWebviewByType(LookPersonalHomePageActivity.this, WebViewUtils.WebViewType.MeiLi);
			break;
		case R.id.fengsi_all_layout:
			// The fans and follow lists open only on one's own profile; look_list_type is 1 for
			// fans and 0 for follows. On other profiles these taps do nothing.
			if (personalUserID == LoginUserSession.getInstance().getUserId()) {
				Bundle fengsiBundle = new Bundle();
				fengsiBundle.putInt("look_list_type", 1);
				AppUtils.startForwardActivity(LookPersonalHomePageActivity.this, FollowFansUserListActivity.class,
						false, fengsiBundle);
			}
			break;
		case R.id.follow_layout:
			if (personalUserID == LoginUserSession.getInstance().getUserId()) {
				Bundle followBundle = new Bundle();
				followBundle.putInt("look_list_type", 0);
				AppUtils.startForwardActivity(LookPersonalHomePageActivity.this, FollowFansUserListActivity.class,
						false, followBundle);
			}
			break;
		case R.id.bottom_gift_layout:
			Bundle bundle = new Bundle();
			bundle.putLong("friend_id_key", personalUserID);
			AppUtils.startForwardActivity(this, LookGiftShoppingActivity.class, false, bundle);
			break;
		case R.id.bottom_call_layout:
			Bundle callBound = new Bundle();
			// A call is started only once a profile is known, because the call screen needs the
			// face, sex and nickname.
			if (basicsUserInfo != null) {
				callBound.putString("friend_face", basicsUserInfo.face);
				callBound.putInt("friend_sex", basicsUserInfo.sex);
				callBound.putLong("friend_id", personalUserID);
				callBound.putString("friend_name", basicsUserInfo.nickname);
				callBound.putInt("scene_type", 2);
				AppUtils.startForwardActivity(this, Calling_Out_Activity.class, false, callBound, true);
			}
			break;
		case R.id.bottom_sms_layout:
			Bundle messageBundle = new Bundle();
			messageBundle.putLong("user_id", personalUserID);
			messageBundle.putBoolean("isFromLookPersonlaHomePage", true);
			if (basicsUserInfo != null) {
				messageBundle.putSerializable("userinfo", basicsUserInfo);
			}
			AppUtils.startForwardActivity(this, ChattingActivity.class, false, messageBundle);
			break;
		case R.id.bottom_guanzhu_layout:
			showProgressDialog("正在关注", true);
			lookFriendInfoController.updateUserFllowState(personalUserID, 0);
			break;
		// The second argument 1 removes the block; showDeleteMessageDialog passes 0 to add it. The
		// result arrives through updateLockStateSuccess or updateLockStateFailure.
		case R.id.bottom_remove_block_layout:
			showProgressDialog("正在移除黑名单", true);
			lookFriendInfoController.updateUserBolck(personalUserID, 1);
			break;
		}
	}

	/**
	 * The argument is the intimacy threshold written into the message. Button 0 opens chat with
	 * isSayHello set, and button 1 opens the gift shop for this user.
	 */
	public void showIntimacyLittleDialog(int intimacy) {
		String message = "你跟" + basicsUserInfo.nickname + "的亲密度小于" + intimacy + "℃，不能语音通话，聊天或给对方送礼物可提升亲密度。";
		ViewUtils.showCustomDialog(this, "聊天升亲密度", "送礼物", message, new FastCallBack() {

			@Override
			public void callback(int eventModel, Object ob) {
				if (eventModel == 0) {
					Bundle messageBundle = new Bundle();
					messageBundle.putLong("user_id", personalUserID);
					messageBundle.putBoolean("isFromLookPersonlaHomePage", true);
					messageBundle.putBoolean("isSayHello", true);
					if (basicsUserInfo != null) {
						messageBundle.putSerializable("userinfo", basicsUserInfo);
					}
					AppUtils.startForwardActivity(LookPersonalHomePageActivity.this, ChattingActivity.class, false,
							messageBundle);
				}
				if (eventModel == 1) {
					Bundle bundle = new Bundle();
					bundle.putLong("friend_id_key", personalUserID);
					AppUtils.startForwardActivity(LookPersonalHomePageActivity.this, LookGiftShoppingActivity.class,
							false, bundle);
				}
			}
		});
	}

	/**
	 * Reason codes 0 to 4 only order the list. The report screen receives the chosen item's menu
	 * text as the report type. Callback event 1 is an item tap, and no other event is handled.
	 */
	public void showReportDialog() {
		List<CustomizeListDialogs.DialogMenuItem> listData = new ArrayList<CustomizeListDialogs.DialogMenuItem>();
		listData.add(new CustomizeListDialogs.DialogMenuItem(0, "恶意骚扰"));
		listData.add(new CustomizeListDialogs.DialogMenuItem(1, "色情信息"));
		listData.add(new CustomizeListDialogs.DialogMenuItem(2, "性别不符"));
		listData.add(new CustomizeListDialogs.DialogMenuItem(3, "垃圾广告"));
		listData.add(new CustomizeListDialogs.DialogMenuItem(4, "盗用他人资料"));
		final CustomizeListDialogs customizeDialogs = new CustomizeListDialogs(this, listData);
		customizeDialogs.setCanceledOnTouchOutside(true);
		customizeDialogs.setTitleText("请选择举报理由:");
		customizeDialogs.setClickItemFastCallBack(new FastCallBack() {

			@Override
			public void callback(int eventModel, Object ob) {
				if (eventModel == 1) {
					customizeDialogs.dismiss();
					if (ob != null) {
						CustomizeListDialogs.DialogMenuItem dialogMenuItem = (CustomizeListDialogs.DialogMenuItem) ob;
						if (dialogMenuItem != null) {
							Bundle reportBound = new Bundle();
							reportBound.putLong("report_user_id", personalUserID);
							reportBound.putString("report_user_type", dialogMenuItem.menuText);
							AppUtils.startForwardActivity(LookPersonalHomePageActivity.this, ReportUserActivity.class,
									false, reportBound, true);
						}
					}
				}
			}
		});
		customizeDialogs.show();
	}

	public void showDeleteMessageDialog() {
		// Only the confirm button (event 1) sends the block request; cancel just closes the
		// dialog.
		ViewUtils.showCustomDialog(this, "取消", "确认", "拉黑后你将不再收到对方的消息和呼叫,且在好友列表互相看不到对方", new FastCallBack() {

			@Override
			public void callback(int eventModel, Object ob) {
				if (eventModel == 1) {
					showProgressDialog("正在加入黑名单", true);
					lookFriendInfoController.updateUserBolck(personalUserID, 0);
				}
			}
		});
	}

	/**
	 * Builds the pseudo photo for the head image: its id is the user id cast to int, lock 2, like
	 * count signClickCount. Its image is empty until basicsUserInfo is set.
	 */
	public JsonLookUserInfoBean.GalleryInfo buildHeadGalleryInfo() {
		JsonLookUserInfoBean.GalleryInfo galleryInfo = new JsonLookUserInfoBean.GalleryInfo();
		galleryInfo.isUserHead = true;
		galleryInfo.id = (int) personalUserID;
		galleryInfo.userid = personalUserID;
		if (basicsUserInfo != null) {
			galleryInfo.image = basicsUserInfo.face;
			galleryInfo.thumb = basicsUserInfo.thumb;
		}
		galleryInfo.like = signClickCount;
		galleryInfo.lock = 2;

		return galleryInfo;
	}

	/**
	 * Applies the header fields of a profile. With isNetData false, price, voice signature, like
	 * state, like and lock maps and block or follow buttons are left untouched. Birthday-dependent
	 * fields are skipped when the birthday is empty.
	 */
	public void FullPersonalUserBasicsInfo(JsonLookUserInfoBean.BasicsLookUserInfo fillUserInfo, boolean isNetData) {
		if (fillUserInfo != null) {
			basicsUserInfo = fillUserInfo;
			this.intimacy = basicsUserInfo.intimacy;
			callStar = basicsUserInfo.star;
			isCurrentUserIsConcern = fillUserInfo.isconcern == 1 ? true : false;
			isCurrentUserInBlock = fillUserInfo.isblock == 1 ? true : false;

			if (!StringUtils.stringEmpty(fillUserInfo.nickname)) {
				customTitleBar.setTitleText(fillUserInfo.nickname);
			}
			// 是自己的界面隐藏 赠送礼物、电话与发消息
			if (LoginUserSession.getInstance().getUserId() == personalUserID) {
				includeBottomLayout.setVisibility(View.GONE);
			} else {
				includeBottomLayout.setVisibility(View.VISIBLE);
			}

			GlideUtils.loadImage(fillUserInfo.face, friendFaceImage);

			if (isNetData) {
				// Both branches show the price views; a price of 0 or below is shown as free
				// instead of coins per minute.
				if (fillUserInfo.callprice > 0) {
					callPrice.setVisibility(View.VISIBLE);
					userCallPrice.setVisibility(View.VISIBLE);
					userCallPrice.setText(fillUserInfo.callprice + "金币/分钟");
				} else {
					callPrice.setVisibility(View.VISIBLE);
					userCallPrice.setVisibility(View.VISIBLE);
					userCallPrice.setText("免费");
				}

				signvoiceislike = fillUserInfo.signvoiceislike;
				if (signvoiceislike == 1) {
					likeImage.setImageResource(R.drawable.data_praise_after);
				} else {
					likeImage.setImageResource(R.drawable.data_praise_normal);
				}

				signClickCount = fillUserInfo.signvoicelike;
				likeCountText.setText("(" + signClickCount + ")");

				// The maps are cleared before refilling, so ids the server no longer reports as
				// liked or unlocked are dropped.
				alreadLikeMap.clear();
				ArrayList<Integer> gallerylike = fillUserInfo.gallerylike;
				if (gallerylike != null && gallerylike.size() > 0) {
					for (int i = 0; i < gallerylike.size(); i++) {
						alreadLikeMap.put(gallerylike.get(i), true);
					}
				}
				alreadLockMap.clear();
				ArrayList<Integer> galleryunlock = fillUserInfo.galleryunlock;
				if (galleryunlock != null && galleryunlock.size() > 0) {
					for (int i = 0; i < galleryunlock.size(); i++) {
						alreadLockMap.put(galleryunlock.get(i), true);
					}
				}

				String signvoice = fillUserInfo.signvoice;
				if (!StringUtils.stringEmpty(signvoice)) {
					signVoiceUrl = signvoice;
					signVoiceLayout.setVisibility(View.VISIBLE);

					// The length label is only written for a positive length. With zero, the label
					// keeps whatever text it had before.
					if (fillUserInfo.signvoicelength > 0) {
						signVoiceLength.setText(fillUserInfo.signvoicelength + "\"");
					}
				} else {
					signVoiceLayout.setVisibility(View.GONE);
				}
				
				// A blocked user gets only the remove-block bar. Otherwise the normal bottom bar
				// shows, with the follow button hidden once already following.
				if (isCurrentUserInBlock) {
					bottomRemoveBlocakLayout.setVisibility(View.VISIBLE);
					bottomMenuLayout.setVisibility(View.GONE);
				} else {
					bottomRemoveBlocakLayout.setVisibility(View.GONE);
					bottomMenuLayout.setVisibility(View.VISIBLE);
					if (isCurrentUserIsConcern) {
						guanzhuLayout.setVisibility(View.GONE);
					} else {
						guanzhuLayout.setVisibility(View.VISIBLE);
					}
				}
			}

			String birthday = fillUserInfo.birthday;
			if (!StringUtils.stringEmpty(birthday)) {
				// Age and star sign both come from the birthday. Sex 0 and 1 pick the male or
				// female badge; any other sex leaves the badge unchanged.
				int userAge = DateFormatUtils.getAge(birthday);

				currentUserSex = fillUserInfo.sex;
				if (fillUserInfo.sex == 0) {
					userSex.setBackgroundResource(R.drawable.bg_public_level);
					userSex.setText("男" + " " + userAge);
				} else if (fillUserInfo.sex == 1) {
					userSex.setBackgroundResource(R.drawable.bg_public_bable01_female);
					userSex.setText("女" + " " + userAge);
				}

				// The month and day substrings must be numeric, otherwise parseInt throws here.
				int month = Integer.parseInt(DateFormatUtils.FormatDataStr_Month(birthday));
				int day = Integer.parseInt(DateFormatUtils.FormatDataStr_Day(birthday));
				String xingzuo = DateFormatUtils.FormatDataStr_03(month, day);
				userXz.setText(xingzuo);
			}

			tuHaoText.setText(String.valueOf(fillUserInfo.rich));
			meiLiText.setText(String.valueOf(fillUserInfo.charm));
			fengSiText.setText(String.valueOf(fillUserInfo.concerned));

			// The follow count is shown only on one's own profile, along with its divider.
			if (LoginUserSession.getInstance().getUserId() == personalUserID) {
				followLayout.setVisibility(View.VISIBLE);
				followSplintLine.setVisibility(View.VISIBLE);
				followText.setText(String.valueOf(fillUserInfo.concern));
			} else {
				followLayout.setVisibility(View.GONE);
				followSplintLine.setVisibility(View.GONE);
			}

			// A level of 0 or below hides the badge, keeping the layout space since it is
			// INVISIBLE, and resets its background.
			if (fillUserInfo.richlevel > 0) {
				tuhaoVipText.setVisibility(View.VISIBLE);
				tuhaoVipText.setBackgroundResource(ViewUtils.getRichImageRecource(fillUserInfo.richlevel));
				tuhaoVipText.setText(ViewUtils.getRichText(fillUserInfo.richlevel));
			} else {
				tuhaoVipText.setBackgroundResource(R.drawable.lv_y_001);
				tuhaoVipText.setVisibility(View.INVISIBLE);
			}

			if (fillUserInfo.charmlevel > 0) {
				meiliVipText.setVisibility(View.VISIBLE);
				meiliVipText.setBackgroundResource(ViewUtils.getCharmImageRecource(fillUserInfo.charmlevel));
				if (fillUserInfo.sex == 0) {
					meiliVipText.setText(ViewUtils.getCharmTextByMale(fillUserInfo.charmlevel));
				} else if (fillUserInfo.sex == 1) {
					meiliVipText.setText(ViewUtils.getCharmTextByFemale(fillUserInfo.charmlevel));
				}
			} else {
				meiliVipText.setBackgroundResource(R.drawable.lv_y_001);
				meiliVipText.setVisibility(View.INVISIBLE);
			}

			fengsiVipText.setBackgroundResource(R.drawable.lv_y_001);
			followVipText.setBackgroundResource(R.drawable.lv_y_001);

			userIdText.setText(String.valueOf(fillUserInfo.id));

			// Levels 1 to 5 pick a VIP icon. Any other positive level shows the layout with the
			// previous icon. A level of 0 or below never hides the layout again once it has been
			// shown.
			if (fillUserInfo.vip > 0) {
				viplevelLayout.setVisibility(View.VISIBLE);
				ImageView vipImage = (ImageView) findViewById(R.id.viplevel_icon);
				switch (fillUserInfo.vip) {
				case 1:
					vipImage.setImageResource(R.drawable.vip01);
					break;
				case 2:
					vipImage.setImageResource(R.drawable.vip02);
					break;
				case 3:
					vipImage.setImageResource(R.drawable.vip03);
					break;
				case 4:
					vipImage.setImageResource(R.drawable.vip04);
					break;
				case 5:
					vipImage.setImageResource(R.drawable.vip05);
					break;
				default:
					break;
				}
			}
			// Draws one star icon per star, for example 3 stars give 3 ImageViews. removeAllViews
			// stops a refresh from adding to the stars already drawn.
			if (fillUserInfo.star > 0) {
				startText.setVisibility(View.GONE);
				starLayout.setVisibility(View.VISIBLE);
				starLayout.removeAllViews();
				for (int i = 0; i < fillUserInfo.star; i++) {
					ImageView imageView = new ImageView(this);
					imageView.setImageResource(R.drawable.star_iocn);
					starLayout.addView(imageView);
				}
			} else {
				startText.setVisibility(View.VISIBLE);
				starLayout.setVisibility(View.GONE);
			}
			if (!StringUtils.stringEmpty(fillUserInfo.signtext)) {
				signTextLayout.setVisibility(View.VISIBLE);
				signTextSplintImage.setVisibility(View.VISIBLE);
				singText.setText(fillUserInfo.signtext);
			} else {
				signTextLayout.setVisibility(View.GONE);
				signTextSplintImage.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Applies the detail sections: hometown, job, hobbies, date types, call tags, gallery and
	 * received gifts. A null profile only resets the head pager to the head entry.
	 */
	public void FullPersonalLookInfo(final JsonLookUserInfoBean.BasicsLookUserInfo fillUserInfo) {
		if (fillUserInfo != null) {
			buildHeadGalleryAdapter(fillUserInfo.gallery);
		} else {
			buildHeadGalleryAdapter(null);
		}

		if (fillUserInfo != null) {
			basicsUserInfo = fillUserInfo;
			this.intimacy = basicsUserInfo.intimacy;
			callStar = basicsUserInfo.star;
			if (!StringUtils.stringEmpty(fillUserInfo.hometown)) {
				homeTownLayout.setVisibility(View.VISIBLE);
				homeTownSplintImage.setVisibility(View.VISIBLE);
				hometownText.setText(fillUserInfo.hometown);
			} else {
				homeTownLayout.setVisibility(View.GONE);
				homeTownSplintImage.setVisibility(View.GONE);
			}
			if (!StringUtils.stringEmpty(fillUserInfo.job)) {
				jobLayout.setVisibility(View.VISIBLE);
				jobSplintImage.setVisibility(View.VISIBLE);
				jobText.setText(fillUserInfo.job);

				// 按职业分类查找对应图标
				for (int i = 1; i <= 10; i++) {
					String[] itemValues = ProfessionUtils.loadListByType(i, this);
					for (int j = 0; j < itemValues.length; j++) {
						String value = itemValues[j];
						if (!StringUtils.stringEmpty(value)) {
							if (value.equals(fillUserInfo.job)) {
								int resourceIcon = ProfessionUtils.getProfessionIconByType(i);
								if (resourceIcon > 0) {
									jobImage.setVisibility(View.VISIBLE);
									jobImage.setImageResource(resourceIcon);
									break;
								}
							}
						}
					}
				}
			} else {
				jobLayout.setVisibility(View.GONE);
				jobSplintImage.setVisibility(View.GONE);
			}
			parseSelectHobbyStr(fillUserInfo.hobbies);
			parseSelectAcceptStr(fillUserInfo.yuehui);
			parseCallDescStr(fillUserInfo.imaginations);
			if (fillUserInfo.gallery != null && fillUserInfo.gallery.size() > 0) {
				buildHeadGalleryAdapter(fillUserInfo.gallery);
				if (galleryList != null) {
					galleryList.clear();
				}
				galleryList.addAll(fillUserInfo.gallery);
				ArrayList<JsonLookUserInfoBean.GalleryInfo> tempGalleryList = new ArrayList<JsonLookUserInfoBean.GalleryInfo>();
				// On one's own profile an extra GalleryInfo(true) item is put first in the grid.
				// The title still counts real photos only, so 4 photos give "相册(4)" over 5 cells.
				if (personalUserID == LoginUserSession.getInstance().getUserId()) {
					tempGalleryList.add(new JsonLookUserInfoBean.GalleryInfo(true)); // 增加一个
				}
				tempGalleryList.addAll(fillUserInfo.gallery);
				buildGalleryAdapter(fillUserInfo.gallery.size(), tempGalleryList);
				// The stored album count always follows the real photo count, 0 included.
				AppSharedData.saveCurrentAlreadUploadAlbumCount(fillUserInfo.gallery.size());
			} else {
				galleryList.clear();
				ArrayList<JsonLookUserInfoBean.GalleryInfo> showListData = new ArrayList<JsonLookUserInfoBean.GalleryInfo>();
				if (personalUserID == LoginUserSession.getInstance().getUserId()) {
					showListData.add(new JsonLookUserInfoBean.GalleryInfo(true));
					buildGalleryAdapter(0, showListData);
				} else {
					galleryLayout.setVisibility(View.GONE);
					gallerySplit.setVisibility(View.GONE);
				}
				AppSharedData.saveCurrentAlreadUploadAlbumCount(0);
			}
			if (fillUserInfo.gifts != null && fillUserInfo.gifts.size() > 0) {
				giftLinearlayout.setVisibility(View.VISIBLE);
				giftSplitImage.setVisibility(View.VISIBLE);
				giftGrid.setVisibility(View.VISIBLE);
				// The title shows the total of all counts, for example two gift types with counts
				// 3 and 2 give "(5)". The grid shows one cell per gift type.
				giftTitleText.setText("收到的礼物(" + getGiftSize(fillUserInfo.gifts) + ")");
				getGiftShowList(fillUserInfo.gifts);
				giftGridAdapter = new GiftGridAdapter(this, getGiftShowList(fillUserInfo.gifts));
				giftGrid.setAdapter(giftGridAdapter);
			} else {
				giftLinearlayout.setVisibility(View.GONE);
				giftSplitImage.setVisibility(View.GONE);
				giftGrid.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Parses the partner string into fields by position: 0 user id, 1 intimacy, 2 nickname, 3 face
	 * URL, 4 sex. With fewer than 5 fields only the badge background and the empty text change.
	 * Non-numeric id, intimacy or sex fields make parsing throw.
	 */
	public void fullShowHuUserInfo(JsonLookUserInfoBean.BasicsLookUserInfo basicsLookUserInfo) {
		if (basicsLookUserInfo != null && !StringUtils.stringEmpty(basicsLookUserInfo.partner)) {
			isPartner = true;
			shFriendBg.setImageResource(R.drawable.details_angel_label_level);
			shFriendEmptyText.setVisibility(View.GONE);
			String partnerStr = basicsLookUserInfo.partner;
			// contains checks the separator literally. split takes a regex, so the pipe must be
			// escaped there.
			if (partnerStr.contains("#|#")) {
				String[] partnerInfo = partnerStr.split("#\\|#");
				if (partnerInfo != null && partnerInfo.length >= 5) {
					partnerUserId = Integer.parseInt(partnerInfo[0]);
					partnerIntimacy = Double.parseDouble(partnerInfo[1]);
					partnerNick = partnerInfo[2];
					partnerSex = Integer.parseInt(partnerInfo[4]);
					partnerFace = partnerInfo[3];
					int level = ViewUtils.getPartnerLvByIntimacy(partnerIntimacy);
					shFriendLvText.setVisibility(View.VISIBLE);
					shFriendTipText.setVisibility(View.VISIBLE);
					shFriendLvText.setText("Lv" + level);
					shFriendTipText.setText(ViewUtils.getPartnerTipsByIntimacy(partnerIntimacy));
					// Levels up to 10 keep the base background, 11 to 15 use level_2, and 16 and
					// up use level_3. For example, level 12 uses level_2.
					if (level > 10) {
						if (level < 16) {
							shFriendBg.setImageResource(R.drawable.details_angel_label_level_2);
						} else {
							shFriendBg.setImageResource(R.drawable.details_angel_label_level_3);
						}
					}

					if (!StringUtils.stringEmpty(partnerFace)) {
						GlideUtils.loadCircleImage(partnerFace, shFriendImage);
					}
				}
			}
		}
	}

	/**
	 * Sums the count of every non-null gift entry. A null or empty list gives 0.
	 */
	public int getGiftSize(ArrayList<JsonLookUserInfoBean.GiftInfo> giftListData) {
		int giftSize = 0;
		if (giftListData != null && giftListData.size() > 0) {
			for (int i = 0; i < giftListData.size(); i++) {
				JsonLookUserInfoBean.GiftInfo giftInfo = giftListData.get(i);
				if (giftInfo != null) {
					giftSize += giftInfo.count;
				}
			}
		}
		return giftSize;
	}

	/**
	 * Keys the received gifts by id, so when an id repeats the later entry's count wins. The
	 * result follows the order of the global gift list and drops received ids missing from it. It
	 * sets giftSize on each matched item of the list returned by getGiftList.
	 */
	@SuppressLint("UseSparseArrays")
	public List<JsonInitializeListBean.InitializeGiftInfo> getGiftShowList(ArrayList<JsonLookUserInfoBean.GiftInfo> giftListData) {
		HashMap<Integer, JsonLookUserInfoBean.GiftInfo> id_HashMap = new HashMap<Integer, JsonLookUserInfoBean.GiftInfo>();
		if (giftListData != null && giftListData.size() > 0) {
			for (int index = 0; index < giftListData.size(); index++) {
				JsonLookUserInfoBean.GiftInfo giftInfo = giftListData.get(index);
				if (giftInfo != null) {
					id_HashMap.put(giftInfo.id, giftInfo);
				}
			}
		}
		ArrayList<JsonInitializeListBean.InitializeGiftInfo> allShowList = new ArrayList<JsonInitializeListBean.InitializeGiftInfo>();
		List<JsonInitializeListBean.InitializeGiftInfo> giftList = InitializeUtils.getInstance().getGiftList();
		if (giftList != null && giftList.size() > 0) {
			for (int i = 0; i < giftList.size(); i++) {
				JsonInitializeListBean.InitializeGiftInfo itemInfo = giftList.get(i);
				if (itemInfo != null) {
					if (id_HashMap.get(itemInfo.id) != null) {
						JsonLookUserInfoBean.GiftInfo gInfo = id_HashMap.get(itemInfo.id);
						itemInfo.giftSize = gInfo.count;
						allShowList.add(itemInfo);
					}
				}
			}
		}
		return allShowList;
	}

	/**
	 * The head entry is always first, followed by the given photos. For example, 3 photos give 4
	 * pages, the label starts at "1/4", and selecting position 2 shows "3/4".
	 */
	public void buildHeadGalleryAdapter(ArrayList<JsonLookUserInfoBean.GalleryInfo> galleryListData) {
		ArrayList<JsonLookUserInfoBean.GalleryInfo> tempGalleryList = new ArrayList<JsonLookUserInfoBean.GalleryInfo>();
		JsonLookUserInfoBean.GalleryInfo galleryInfo = buildHeadGalleryInfo();
		tempGalleryList.add(galleryInfo);
		if (galleryListData != null && galleryListData.size() > 0) {
			tempGalleryList.addAll(galleryListData);
		}
		// The adapter is created once and then reset with new data. The page and tap listeners are
		// set again on every call, replacing the previous ones.
		if (imageAdapter == null) {
			imageAdapter = new ImagePagerAdapter(getApplicationContext(), tempGalleryList);
			pager.setAdapter(imageAdapter);
		} else {
			imageAdapter.ResetListData(tempGalleryList);
		}
		allGallerySize = tempGalleryList.size();
		galleryPage.setText("1/" + allGallerySize);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				galleryPage.setText((position + 1) + "/" + allGallerySize);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		imageAdapter.setFastCallBackListener(new FastCallBack() {

			@Override
			public void callback(int eventModel, Object ob) {
				if (eventModel == 1) {
					if (ob != null) {
						if (ob instanceof JsonLookUserInfoBean.GalleryInfo) {
							JsonLookUserInfoBean.GalleryInfo selectInfo = (JsonLookUserInfoBean.GalleryInfo) ob;
							// A tapped head entry is added to the maps first, so the zoom screen
							// shows it liked or unlocked. Whichever page was tapped, the zoom list
							// is rebuilt as head plus galleryList.
							if (selectInfo.isUserHead) {
								if (signvoiceislike == 1) {
									alreadLikeMap.put((int) personalUserID, true);
								}
								alreadLockMap.put((int) personalUserID, true);
							}

							ArrayList<JsonLookUserInfoBean.GalleryInfo> tempGalleryList = new ArrayList<JsonLookUserInfoBean.GalleryInfo>();
							tempGalleryList.add(buildHeadGalleryInfo());
							if (galleryList != null && galleryList.size() > 0) {
								tempGalleryList.addAll(galleryList);
							}
							Bundle lookBundle = new Bundle();
							lookBundle.putSerializable("gallery_zoom_list_key", tempGalleryList);
							lookBundle.putSerializable("gallery_select_key", selectInfo);
							lookBundle.putSerializable(ALREAD_LIKE_MAP_KEY, alreadLikeMap);
							lookBundle.putSerializable(ALREAD_LOCK_MAP_KEY, alreadLockMap);
							AppUtils.startForwardActivity(LookPersonalHomePageActivity.this,
									AlbumTouchZoomActivity.class, false, lookBundle);
						}
					}
				}
			}
		});
	}

	/**
	 * gallerySize is the real photo count for the title. The grid is one row with one column per
	 * item in galleryListData, so it can be wider than the screen.
	 */
	public void buildGalleryAdapter(int gallerySize, ArrayList<JsonLookUserInfoBean.GalleryInfo> galleryListData) {

		galleryLayout.setVisibility(View.VISIBLE);
		gallerySplit.setVisibility(View.VISIBLE);
		galleryText.setText("相册" + "(" + gallerySize + ")");

		int listDataSize = galleryListData.size();

		int gridItemWidth = 80;
		int gridItemspacing = 12;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// Width per cell is 80 + 12 - 8 = 84 dp. For example, 3 cells at density 2 give 3 * 84 * 2
		// = 504 px, 516 px with the extra 12, and 160 px columns.
		int gridviewWidth = (int) (listDataSize * (gridItemWidth + gridItemspacing - 8) * (density));
		int itemWidth = (int) (gridItemWidth * density);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth + 12,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		galleryGridView.setLayoutParams(params);
		galleryGridView.setColumnWidth(itemWidth);
		galleryGridView.setHorizontalSpacing(12);
		galleryGridView.setStretchMode(GridView.NO_STRETCH);
		galleryGridView.setNumColumns(listDataSize);

		if (galleryPhotoAdapter == null) {
			galleryPhotoAdapter = new GalleryPhotosAdapter(this, galleryListData);
			galleryGridView.setAdapter(galleryPhotoAdapter);
		} else {
			galleryPhotoAdapter.ResetListData(galleryListData);
		}

		galleryPhotoAdapter.setFastCallBack(new FastCallBack() {

			@Override
			public void callback(int eventModel, Object ob) {
				// Event 0 from the adapter asks for a redraw. It is posted to the UI thread
				// because the callback may arrive on another thread.
				if (eventModel == 0) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							galleryPhotoAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		});
	}

	public void updateFollowStateSuccess() {
		cancelProgressDialog();
		// The toast is chosen from the state before the flip, because isCurrentUserIsConcern still
		// holds the old value here.
		if (!isCurrentUserIsConcern) {
			showToast("关注成功");
		} else {
			showToast("取消关注成功");
		}
		isCurrentUserIsConcern = !isCurrentUserIsConcern;
		if (isCurrentUserIsConcern) {
			guanzhuLayout.setVisibility(View.GONE);
		} else {
			guanzhuLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A server message wins. Otherwise the text comes from the current, unflipped follow state,
	 * which matches the request that failed.
	 */
	public void updateFollowStateFailure(String failureStr) {
		cancelProgressDialog();
		if (!StringUtils.stringEmpty(failureStr)) {
			showToast(failureStr);
		} else {
			if (!isCurrentUserIsConcern) {
				showToast("关注失败");
			} else {
				showToast("取消关注失败");
			}
		}
	}

	public void updateLockStateSuccess() {
		cancelProgressDialog();

		// Broadcasts the block change with type 1 for added and 2 for removed, chosen before the
		// state flips. The bottom bars are then switched to match the new state.
		Intent intent = new Intent("com.gartavan.aiyou.black_opera");
		intent.putExtra("personal_user_id", personalUserID);
		if (!isCurrentUserInBlock) {
			intent.putExtra("com.gartavan.aiyou.black_type_key", 1);
			showToast("拉黑成功");
		} else {
			intent.putExtra("com.gartavan.aiyou.black_type_key", 2);
			showToast("移除黑名单成功");
		}
		sendBroadcast(intent);
		ImSession.GetInstance().onTransportFailed();
		isCurrentUserInBlock = !isCurrentUserInBlock;

		if (isCurrentUserInBlock) {
			bottomRemoveBlocakLayout.setVisibility(View.VISIBLE);
			bottomMenuLayout.setVisibility(View.GONE);
		} else {
			bottomRemoveBlocakLayout.setVisibility(View.GONE);
			bottomMenuLayout.setVisibility(View.VISIBLE);
		}
	}

	public void updateLockStateFailure(String failureStr) {
		cancelProgressDialog();
		if (!StringUtils.stringEmpty(failureStr)) {
			showToast(failureStr);
		} else {
			if (!isCurrentUserInBlock) {
				showToast("拉黑失败");
			} else {
				showToast("移除黑名单失败");
			}
		}
	}

	public void updateSignLikeFailure(String failureStr) {
		if (!StringUtils.stringEmpty(failureStr)) {
			showToast(failureStr);
		}
	}

	/**
	 * The count rises only when a profile is loaded. The icon and a scale animation are applied in
	 * every case.
	 */
	public void updateSignLikeSuccess() {
		showToast("点赞成功");
		if (basicsUserInfo != null) {
			basicsUserInfo.signvoicelike++;
			signClickCount++;
			signvoiceislike = 1;
			likeCountText.setText("(" + signClickCount + ")");
		}
		likeImage.setImageResource(R.drawable.data_praise_after);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.mark_scale_show);
		if (animation != null) {
			animation.start();
		}
		likeImage.setAnimation(animation);
	}

	/**
	 * The cached file name is taken from the URL. When the file is missing, the download UI shows
	 * and mHandler receives the completion message; otherwise playback starts right away.
	 */
	public void checkFriendSign(String signUrl) {
		String signName = NetworkUtils.getNetUrlNameBy(signUrl);
		boolean isDownload = FileManager.checkFileIsExists(FileManager.FileType.Audio, signName);
		if (!isDownload) {
			showDownLoadSignOkUI(3);
			SignDownloadUtils.downloadUserSign(signUrl, mHandler);
		} else {
			showDownLoadSignOkUI(1);
			startPlayRecord(signVoiceUrl);
		}
	}

	/**
	 * 1 means playing, 2 means idle and 3 means downloading; they set currentPlayState to 1, 0 and
	 * 2. Any other value changes nothing.
	 */
	public void showDownLoadSignOkUI(int playState) {
		if (playState == 1) {
			currentPlayState = 1;
			signVoicePlay.setVisibility(View.GONE);
			voicePlaying.setVisibility(View.VISIBLE);
			voiceDownloadLayout.setVisibility(View.GONE);
		} else if (playState == 2) {
			currentPlayState = 0;
			signVoicePlay.setVisibility(View.VISIBLE);
			voicePlaying.setVisibility(View.GONE);
			voiceDownloadLayout.setVisibility(View.GONE);
		} else if (playState == 3) {
			currentPlayState = 2;
			voiceDownloadLayout.setVisibility(View.VISIBLE);
			signVoicePlay.setVisibility(View.GONE);
			voicePlaying.setVisibility(View.GONE);
		}
	}

	/**
	 * Every action handled here marks the page stale for the next onResume. Like and intimacy
	 * broadcasts also update counters at once.
	 */
	public class GalleryChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("gallery_data_change_action".equals(action)) {
				int changeType = intent.getIntExtra("gallery_change_type", 0);
				switch (changeType) {
				case 1:
					currentPersonInfoChange = true;
					break;
				case 2:
					currentPersonInfoChange = true;
					break;
				case 3:
					currentPersonInfoChange = true;
					break;
				}
			} else if ("userheadchange.action".equals(action)) {
				currentPersonInfoChange = true;
			} else if ("image.unlock.action".equals(action)) {
				currentPersonInfoChange = true;
			} else if ("image.like.action".equals(action)) {
				// An image id equal to the user id refers to the head image, whose like count is
				// the voice signature count, so the visible counter moves at once.
				int alumbImageid = intent.getIntExtra("image_id", 0);
				if (alumbImageid > 0 && alumbImageid == personalUserID) {
					signClickCount ++;
					likeCountText.setText("(" + signClickCount + ")");
					likeImage.setImageResource(R.drawable.data_praise_after);
				}
				currentPersonInfoChange = true;
			} else if ("my_lock_state_change_action".equals(action)) {
				currentPersonInfoChange = true;
			} else if ("com.gartavan.aiyou.send_parent_success_action".equals(action)) {
				double intimacyValue = intent.getDoubleExtra("com.gartavan.aiyou.send_parent_success_add_intimacy", 0);
				if (intimacyValue > 0) {
					intimacy = intimacy + intimacyValue;
				}
				currentPersonInfoChange = true;
			} else if ("com.gartavan.aiyou.message_receiver_action".equals(action)) {
				long userID = intent.getLongExtra("friend_id", 0);
				if (userID > 0 && intent.getSerializableExtra("msg_info") != null) {
					MessageBody messageBody = (MessageBody) intent.getSerializableExtra("msg_info");
					if (messageBody != null) {
						// 收到对方送来的礼物消息时累加亲密度
						if ((userID == personalUserID) && (messageBody.commType == 6)
								&& (messageBody.msg_send_type == 1)) {
							String giftMessageBody = messageBody.msg_body;
							if (!StringUtils.stringEmpty(giftMessageBody)) {
								String[] giftBodyContent = giftMessageBody.split("_");
								if (giftBodyContent != null) {
									if (giftBodyContent.length >= 4) {
										double qinmidu = Double.parseDouble(giftBodyContent[3]);
										if (qinmidu > 0) {
											intimacy = intimacy + qinmidu;
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void keyCodePressedHome() {
		activityForwardStopPlay();
	}

	/**
	 * Created on the main thread, so download and playback-end messages are handled where views
	 * can be changed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8:
				// 签名语音下载完成
				if (!isForward) {
					showDownLoadSignOkUI(1);
				}
				// msg.obj holds the downloaded URL. Playback starts only when isForward is still
				// false, that is, when the user has not left the page or pressed stop meanwhile.
				if (msg.obj != null) {
					String url = String.valueOf(msg.obj);
					if (!isForward) {
						startPlayRecord(url);
					}
				}
				break;
			case PLAY_OVER:
				showDownLoadSignOkUI(2);
				break;
			}
		}
	};

	public void stopPlayRecord() {
		m_soundManager.stopSoundByInternal();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops playback before the receiver is unregistered. The reference is then set to null,
		// so a second call would not unregister it again.
		activityForwardStopPlay();
		if (changeReceiver != null) {
			unregisterReceiver(changeReceiver);
			changeReceiver = null;
		}
	}

	@Override
	public void RecordEventActivated(MessageSoundRecord record, boolean recordSuccess) {

	}

	@Override
	public void RecordTimerChange(MessageSoundRecord record, long timer) {

	}

	@Override
	public void TrackEventActivated(MessageSoundTrack track, int playState) {
		// Playback states -1 and 2 end playback and 1 starts it. The end is sent through mHandler
		// so the views are updated on the main thread.
		if (playState == -1 || playState == 2) {
			currentPlayState = 0;
			mHandler.sendEmptyMessage(PLAY_OVER);
		} else if (playState == 1) {
			currentPlayState = 1;
		}
	}

	/**
	 * Looks up the local copy by the same URL-derived file name that checkFriendSign checks, so a
	 * downloaded signature is found.
	 */
	public void startPlayRecord(String content) {
		if (!StringUtils.stringEmpty(content)) {
			String singFilename = NetworkUtils.getNetUrlNameBy(content);
			m_soundManager.playSoundByInternal(FileManager.getInitModelFullDir(FileManager.FileType.Audio, singFilename));
		}
	}

	/**
	 * 解析接受挑选的约会
	 * 
	 * @param acceptSelStr
	 */
	public void parseSelectAcceptStr(String acceptSelStr) {
		// Comma-separated date types. For example, "a,b" shows two cells. A string of only commas
		// such as ",," splits to an empty array and hides the section. The adapter is created once
		// with type 1 and reset after that.
		if (acceptSelStr != null) {
			if (!StringUtils.stringEmpty(acceptSelStr)) {
				String[] hobbyArray = acceptSelStr.split(",");
				if (hobbyArray != null && hobbyArray.length > 0) {
					acceptLayout.setVisibility(View.VISIBLE);
					acceptSplintImage.setVisibility(View.VISIBLE);
					if (acceptGridAdapter == null) {
						acceptGridAdapter = new HobbyGridAdapter(this, hobbyArray, 1);
						acceptGrid.setAdapter(acceptGridAdapter);
					} else {
						acceptGridAdapter.resetGridData(hobbyArray);
					}
				} else {
					acceptSplintImage.setVisibility(View.GONE);
					acceptLayout.setVisibility(View.GONE);
				}
			} else {
				acceptSplintImage.setVisibility(View.GONE);
				acceptLayout.setVisibility(View.GONE);
			}
		} else {
			acceptSplintImage.setVisibility(View.GONE);
			acceptLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 解析兴趣爱好
	 * 
	 * @param hobbySelStr
	 */
	public void parseSelectHobbyStr(String hobbySelStr) {
		// Same handling as the date types, but for hobbies with adapter type 2.
		if (hobbySelStr != null) {
			if (!StringUtils.stringEmpty(hobbySelStr)) {
				String[] hobbyArray = hobbySelStr.split(",");
				if (hobbyArray != null && hobbyArray.length > 0) {
					hobbiesLayout.setVisibility(View.VISIBLE);
					hobbiesSplintImage.setVisibility(View.VISIBLE);
					if (hobbyGridAdapter == null) {
						hobbyGridAdapter = new HobbyGridAdapter(this, hobbyArray, 2);
						hobillyGrid.setAdapter(hobbyGridAdapter);
					} else {
						hobbyGridAdapter.resetGridData(hobbyArray);
					}
				} else {
					hobbiesSplintImage.setVisibility(View.GONE);
					hobbiesLayout.setVisibility(View.GONE);
				}
			} else {
				hobbiesSplintImage.setVisibility(View.GONE);
				hobbiesLayout.setVisibility(View.GONE);
			}
		} else {
			hobbiesSplintImage.setVisibility(View.GONE);
			hobbiesLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 解析通话描述标签，格式为 描述:次数,描述:次数
	 * 
	 * @param callDescStr
	 */
	public void parseCallDescStr(String callDescStr) {
		// For example, "x:3,y:1" shows the tags "xx3" and "yx1". Items without exactly one colon
		// or with an empty description are skipped. A non-numeric count makes parseInt throw. A
		// new adapter is set on every call.
		if (!StringUtils.stringEmpty(callDescStr)) {
			String[] callDescArray = callDescStr.split(",");
			List<CallDescItem> resultList = new ArrayList<CallDescItem>();
			if (callDescArray != null && callDescArray.length > 0) {
				for (String jsonStr : callDescArray) {
					if (!StringUtils.isEmpty(jsonStr)) {
						String[] itemArr = jsonStr.split(":");
						if (itemArr != null && itemArr.length == 2) {
							String desc = itemArr[0];
							int count = Integer.parseInt(itemArr[1]);
							if (!StringUtils.isEmpty(desc)) {
								resultList.add(new CallDescItem(desc, count));
							}
						}
					}
				}
				if (resultList.size() > 0) {
					callDesclayout.setVisibility(View.VISIBLE);
					callDescSplintImage.setVisibility(View.VISIBLE);
					final LayoutInflater mInflater = LayoutInflater.from(this);
					callDescGrid.setAdapter(new TagAdapter<CallDescItem>(resultList) {
						@Override
						public View getView(FlowLayout parent, int position, CallDescItem item) {
							TextView tv = (TextView) mInflater.inflate(R.layout.adapter_item_call_desc_show_layout,
									callDescGrid, false);
							tv.setText(item.descStr + "x" + item.count);
							return tv;
						}
					});
				} else {
					callDescSplintImage.setVisibility(View.GONE);
					callDesclayout.setVisibility(View.GONE);
				}
			} else {
				callDescSplintImage.setVisibility(View.GONE);
				callDesclayout.setVisibility(View.GONE);
			}
		} else {
			callDescSplintImage.setVisibility(View.GONE);
			callDesclayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 100 comes from the received gift grid. On success the gift image, if cached, is
		// animated and the profile read again. Any other outcome with data shows the coin shortage
		// dialog, and a null result is ignored.
		case 100:
			if (data != null) {
				boolean isResult = data.getBooleanExtra("send_parent_is_success", false);
				String giftUrl = data.getStringExtra("send_parent_gift_url");
				if (isResult) {
					String lightImageName = NetworkUtils.getNetUrlNameBy(giftUrl);
					Bitmap lightBitMap = FileManager.GetBitmap(FileManager.FileType.Initialize, lightImageName);
					if (lightBitMap != null) {
						startGiftAnmantion(lightBitMap, true);
					}
					if (personalUserID > 0) {
						lookFriendInfoController.readLookUserInfo(personalUserID);
					}
				} else {
					ViewUtils.coinsIsLackDialog(LookPersonalHomePageActivity.this);
				}
			}
			break;
		}
	}

	private void startGiftAnmantion(Bitmap lightBitMap, boolean isSend) {
		if (lightBitMap != null && m_ChatGiftAnimation != null) {
			// A new animation is dropped while one is still playing; it is not queued.
			if (!m_ChatGiftAnimation.m_playing) {
				m_ChatGiftAnimation.start(lightBitMap, isSend);
			}
		}
	}
}
