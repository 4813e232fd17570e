/*
 * Shows one user's profile page, which is either the logged-in user's own editable page or another
 * user's page, and plays that user's voice signature. The intent supplies a user id and,
 * optionally, a cached profile. The cached profile is drawn at once, and then the controller is
 * asked for fresh data. The public fill methods take a profile and update the header, the level
 * badges, the detail sections, the gallery, the gifts and the partner banner. A broadcast receiver
 * and the edit button only mark the page stale through currentPersonInfoChange, and onResume
 * refetches when that flag is set. Voice playback moves between idle, downloading and playing
 * through currentPlayState, and isForward decides whether a download that finishes should start
 * playing.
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

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.DateFormatUtils;
import com.gartavan.aiyou.common.GlideUtils;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.common.ScreenUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.db.DB_MyUsers;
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
import com.gartavan.aiyou.ui.activity.album.AlbumDragActivity;
import com.gartavan.aiyou.ui.activity.album.zoom.AlbumTouchZoomActivity;
import com.gartavan.aiyou.ui.activity.chat.MessageBody;
import com.gartavan.aiyou.ui.activity.setting.PerfectUserInfoActivity;
import com.gartavan.aiyou.ui.adapter.GalleryPhotosAdapter;
import com.gartavan.aiyou.ui.adapter.GiftGridAdapter;
import com.gartavan.aiyou.ui.adapter.HobbyGridAdapter;
import com.gartavan.aiyou.ui.controller.friend.EditInfoController;
import com.gartavan.aiyou.ui.utils.InitializeUtils;
import com.gartavan.aiyou.ui.utils.ProfessionUtils;
import com.gartavan.aiyou.ui.utils.WebViewUtils;
import com.gartavan.aiyou.ui.view.CustomTitleBar;
import com.gartavan.aiyou.ui.view.MyGridView;
import com.gartavan.aiyou.ui.view.MyTextView;
import com.gartavan.aiyou.ui.view.animation.ChatGiftAnimation;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 编辑个人主页详情
 */
public class EditPersonalHomePageActivity extends BaseActivity implements MessageSoundManager.iMessageSoundCallBack,
		View.OnClickListener
{
	/**
	 * Intent key for the profile's user id as a long. It reads as 0 when absent, and every fetch
	 * below is guarded by personalUserID > 0, so a missing id means nothing is fetched.
	 */
	public static final String PERSONAL_USER_ID_KEY = "personal_user_id";

	/**
	 * Intent key for a Serializable profile, which is shown before the network data arrives.
	 * Either a BasicsUserInfo, which gets converted, or a BasicsLookUserInfo, which is used as is,
	 * is accepted; any other type is ignored.
	 */
	public static final String PERSONAL_USERINFO_KEY = "personal_userinfo_key";

	/**
	 * Bundle key for the map of already-liked photo ids handed to the album screens.
	 */
	public static final String ALREAD_LIKE_MAP_KEY = "alread_like_map_key";

	/**
	 * Bundle key for the map of already-unlocked photo ids handed to the album screens.
	 */
	public static final String ALREAD_LOCK_MAP_KEY = "alread_lock_map_key";
	
	/**
	 * Message code sent to mHandler when playback ends; it is distinct from code 8, which handles
	 * a finished download.
	 */
	public static final int PLAY_OVER = 888;

	/**
	 * 相册展开容器
	 */
	private LinearLayout galleryLayout;
	/**
	 * 相册展开标示符
	 */
	private MyTextView galleryText;
	/**
	 * 相册分割线
	 */
	private ImageView gallerySplit;

	/**
	 * 相册展开Grid
	 */
	private MyGridView galleryGridView;

	/**
	 * 相册展开数据集
	 */
	private ArrayList<JsonLookUserInfoBean.GalleryInfo> galleryList;

	/**
	 * 数据适配器
	 */
	private GalleryPhotosAdapter galleryPhotoAdapter;

	/**
	 * 个人详情页信息
	 */
	private JsonLookUserInfoBean.BasicsLookUserInfo basicsUserInfo;

	/**
	 * 爱好栏容器
	 */
	private LinearLayout hobbiesLayout;

	/**
	 * 爱好栏分割线
	 */
	private ImageView hobbiesSplintImage;

	/**
	 * 爱好栏GRID
	 */
	private MyGridView hobillyGrid;

	/**
	 * 接受见面栏容器
	 */
	private LinearLayout acceptLayout;

	/**
	 * 接受见面栏分割线
	 */
	private ImageView acceptSplintImage;

	/**
	 * 接受见面GRID
	 */
	private MyGridView acceptGrid;
	
	/**
	 * 通话描述栏容器
	 */
	private LinearLayout callDesclayout;

	/**
	 * 通话描述栏分割线
	 */
	private ImageView callDescSplintImage;

	/**
	 * 通话描述GRID
	 */
	private TagFlowLayout callDescGrid;

	/**
	 * 爱好栏数据邊配器
	 */
	private HobbyGridAdapter hobbyGridAdapter;

	/**
	 * 接受见面栏数据邊配器
	 */
	private HobbyGridAdapter acceptGridAdapter;

	/**
	 * 标题栏
	 */
	private CustomTitleBar customTitleBar;

	/**
	 * 故乡结合布局
	 */
	private LinearLayout homeTownLayout;
	/**
	 * 故乡分割线
	 */
	private ImageView homeTownSplintImage;

	/**
	 * 职业结合布局
	 */
	private LinearLayout jobLayout;
	/**
	 * 职业分割线
	 */
	private ImageView jobSplintImage;

	/**
	 * 个性签名结合布局
	 */
	private LinearLayout signTextLayout;
	/**
	 * 个性签名栏分割线
	 */
	private ImageView signTextSplintImage;

	/**
	 * 标头背景图片
	 */
	private ImageView friendFaceImage;

	/**
	 * 用户性別和年龄
	 */
	private MyTextView userSex;

	/**
	 * 用户星座
	 */
	private MyTextView userXz;

	/**
	 * 通话价格图片
	 */
	private ImageView callPrice;

	/**
	 * 通话价格值
	 */
	private MyTextView userCallPrice;

	/**
	 * 土豪值
	 */
	private MyTextView tuHaoText;

	/**
	 * 魅力值
	 */
	private MyTextView meiLiText;

	/**
	 * 封丝
	 */
	private MyTextView fengSiText;

	/**
	 * 关注
	 */
	private MyTextView followText;

	/**
	 * 用户ID
	 */
	private MyTextView userIdText;

	/**
	 * VIP
	 */
	private LinearLayout viplevelLayout;

	/**
	 * 土豪
	 */
	private MyTextView tuhaoVipText;
	
	/**
	 * 土豪整体布局
	 */
	private LinearLayout tuhaoAllLayout;
	
	/**
	 * 魅力整体布局
	 */
	private LinearLayout meiliAllLayout;
	
	/**
	 * 封丝整体布局
	 */
	private LinearLayout fengsiLayout;
	
	/**
	 * 关注整体布局
	 */
	private LinearLayout followLayout;
	/**
	 * 关注分割线
	 */
	private ImageView followSplintLine;

	/**
	 * 魅力
	 */
	private MyTextView meiliVipText;

	/**
	 * 封丝标签
	 */
	private MyTextView fengsiVipText;

	/**
	 * 关注标签
	 */
	private MyTextView followVipText;
	
	/**
	 * 星级
	 */
	private LinearLayout starLayout;
	
	/**
	 * 未评级
	 */
	private MyTextView startText;

	/**
	 * 签名字段
	 */
	private MyTextView singText;

	/**
	 * 故乡信息
	 */
	private MyTextView hometownText;

	/**
	 * 职业信息
	 */
	private MyTextView jobText;
	/**
	 * 职业图标
	 */
	private ImageView jobImage;

	/**
	 * 喜欢点击按钮
	 */
	private ImageView likeImage;

	/**
	 * 喜欢点击按钮容器
	 */
	private LinearLayout signLikeLayout;

	/**
	 * 喜欢点击次数
	 */
	private MyTextView likeCountText;

	@Override
	public int getContentViewLayoutId()
	{

		return R.layout.edit_info_activity;
	}

	/**
	 * Returns the controller built in initViewsUIController, so it is null if called before that
	 * method runs.
	 */
	@Override
	public BaseController getUIController()
	{

		return lookFriendInfoController;
	}
	
	/**
	 * Starts from the profile's intimacy and grows as gift-send and gift-message broadcasts add to
	 * it.
	 */
	private double intimacy;
	
	private ScrollView scrollView;

	private GiftGridAdapter giftGridAdapter;
	private MyGridView giftGrid;

	/**
	 * 礼物标头
	 */
	private MyTextView giftTitleText;
	/**
	 * 礼物展示视图
	 */
	private LinearLayout giftLinearlayout;

	/**
	 * 礼物分割线
	 */
	private ImageView giftSplitImage;

	/**
	 * 语音播放按钮
	 */
	private ImageView signVoicePlay;
	
	private ProgressBar voicePlaying;

	/**
	 * 语音按钮布局
	 */
	private LinearLayout signVoiceLayout;

	/**
	 * 声音播放时长
	 */
	private MyTextView signVoiceLength;

	private EditInfoController lookFriendInfoController;

	private MessageSoundManager m_soundManager;

	private ChatGiftAnimation m_ChatGiftAnimation = null;
	
	/**
	 * 伴侣布局
	 */
	private RelativeLayout shFriendLayout;
	
	/**
	 * 伴侣标头图标
	 */
	private ImageView shFriendImage;
	
	/**
	 * 伴侣标头图标外框
	 */
	private ImageView shFriendBg;
	
	/**
	 * 伴侣标头等级外框文字
	 */
	private MyTextView shFriendLvText;
	/**
	 * 伴侣标头说明
	 */
	private MyTextView shFriendTipText;
	
	/**
	 * 音频下载进度布局
	 */
	private LinearLayout voiceDownloadLayout;
	
	/**
	 * 伴侣标头空提示
	 */
	private MyTextView shFriendEmptyText;
	
	/**
	 * Partner fields are filled only by fullShowHuUserInfo, and only when the partner string
	 * parses into at least five parts.
	 */
	private boolean isPartner = false;
	
	private long partnerUserId = 0L;
	
	private double partnerIntimacy = 0;
	
	private String partnerNick = "";
	
	private int partnerSex = 0;
	
	private String partnerFace = "";
	
	/**
	 * Playback state: 0 idle, 1 playing, 2 downloading. It is written by showDownLoadSignOkUI and
	 * TrackEventActivated, and read by the play-button branch of onClick.
	 */
	private int currentPlayState = 0;
	
	/**
	 * Stays null until a network profile carries a non-empty signvoice, so the play tap does
	 * nothing before then.
	 */
	private String signVoiceUrl = null;
	
	/**
	 * Set whenever this page's data may be outdated (the edit button, or any receiver action).
	 * onResume clears it and refetches once.
	 */
	public boolean currentPersonInfoChange = false;
	
	/**
	 * True after back, Home, destroy or a stop tap; false after onResume or a play tap. It tells a
	 * finishing download whether to start playing.
	 */
	public boolean isForward = false;
	
	/**
	 * 1 means the viewer has already liked the voice signature, which picks the praised icon.
	 */
	private int signvoiceislike;
	
	private int callStar = 0;
	
	/**
	 * Like count shown as "(n)". It is raised locally on a like success or a matching like
	 * broadcast, without a refetch.
	 */
	private int signClickCount;

	/**
	 * Runs the setup that initViewsAndListeners depends on: it builds the controller, reads the
	 * user id and the optional cached profile, wires the sound callback, and registers the
	 * receiver.
	 */
	@Override
	public void initViewsUIController()
	{
		lookFriendInfoController = new EditInfoController(this);

		personalUserID = getIntent().getLongExtra(PERSONAL_USER_ID_KEY, 0);

		// A BasicsUserInfo is converted to the look-info shape so that the same fill methods can
		// draw it; a BasicsLookUserInfo is used directly.
		Serializable userInfo = getIntent().getSerializableExtra(PERSONAL_USERINFO_KEY);
		if (userInfo != null)
		{
			if (userInfo instanceof BasicsUserInfo)
			{
				BasicsUserInfo onlineUserInfo = (BasicsUserInfo) getIntent().getSerializableExtra(
						PERSONAL_USERINFO_KEY);
				if (onlineUserInfo != null)
					basicsUserInfo = LoginUserSession.conversionOnlineUserInfoToLookUserInfo(onlineUserInfo);
			}
			else if (userInfo instanceof JsonLookUserInfoBean.BasicsLookUserInfo)
				basicsUserInfo = (JsonLookUserInfoBean.BasicsLookUserInfo) userInfo;
		}

		m_soundManager = new MessageSoundManager();
		// Routes track events back to TrackEventActivated so that playback end can reset the UI.
		m_soundManager.m_messageSoundListener = this;

		// Each of these actions is handled in GalleryChangeReceiver. Most of them only mark the
		// page stale, while the like, gift-send and message actions also update counters.
		filter = new IntentFilter();
		filter.addAction("gallery_data_change_action");
		filter.addAction("userheadchange.action");
		filter.addAction("image.unlock.action");
		filter.addAction("image.like.action");
		filter.addAction("my_lock_state_change_action");
		filter.addAction("com.gartavan.aiyou.send_parent_success_action");
		filter.addAction("com.gartavan.aiyou.message_receiver_action");

		changeReceiver = new GalleryChangeReceiver();

		// Registered here and unregistered in onDestroy. The field is nulled there so that
		// unregistering is not attempted twice.
		registerReceiver(changeReceiver, filter);
	}
	
	/**
	 * Clearing isForward lets a download that finishes later start playing again. The refetch runs
	 * only when something has marked the page stale and the id is positive. The flag is cleared
	 * first, so each change causes one fetch.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		isForward = false;
		
		if(currentPersonInfoChange && personalUserID > 0)
		{
			currentPersonInfoChange = false;
			lookFriendInfoController.readLookUserInfo(personalUserID);
			
		}
		
	}
	
	/**
	 * Assumes initViewsUIController has already set personalUserID and basicsUserInfo. It binds
	 * every view, sizes the header, wires the click handlers, draws any cached profile, and then
	 * requests fresh data.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void initViewsAndListeners()
	{
		scrollView = (ScrollView) findViewById(R.id.scollview);
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		customTitleBar = (CustomTitleBar) findViewById(R.id.title_layout_friend);
		
		customTitleBar.setTitleBarBackGroundColor(StringUtils.getResourceColor(R.color.transparent_background));

		customTitleBar.setTitleBarTextWhiteColor();

		customTitleBar.setSplineLineShowState(View.GONE);

		// Only on the user's own page does the title bar get the "编辑" right text. Event 0 finishes
		// and marks isForward. Event 1 marks the page stale before opening the editor, so
		// returning to this page refetches.
		if (personalUserID == LoginUserSession.getInstance().getUserId())
		{
			customTitleBar.setShowBackTitleRightText(new FastCallBack()
			{
				@Override
				public void callback(int eventModel, Object ob)
				{
					switch (eventModel)
					{
						case 0:
							finish();
							isForward = true;
							break;
						case 1:
							currentPersonInfoChange = true;
							AppUtils.startForwardActivity(EditPersonalHomePageActivity.this, PerfectUserInfoActivity.class,
									false);
							break;
						default:
							break;
					}
				}
			}, "编辑");
		}

		friendFaceImage = (ImageView) findViewById(R.id.user_head_image_layout);
		// The header is forced to a square as wide as the screen; for example, a width of 1080 px
		// gives a 1080 × 1080 image.
		ViewGroup.LayoutParams params = friendFaceImage.getLayoutParams();
		params.height = ScreenUtils.screenWidth;
		params.width = ScreenUtils.screenWidth;
		friendFaceImage.setLayoutParams(params);

		homeTownLayout = (LinearLayout) findViewById(R.id.hometown_look_layout);
		jobLayout = (LinearLayout) findViewById(R.id.job_look_layout);
		signTextLayout = (LinearLayout) findViewById(R.id.signtext_look_layout);
		hobbiesLayout = (LinearLayout) findViewById(R.id.hobbies_look_layout);
		acceptLayout = (LinearLayout) findViewById(R.id.accept_look_layout);
		callDesclayout = (LinearLayout) findViewById(R.id.call_desc_layout);

		homeTownSplintImage = (ImageView) findViewById(R.id.hometown_look_spline);
		jobSplintImage = (ImageView) findViewById(R.id.job_look_splint);
		signTextSplintImage = (ImageView) findViewById(R.id.signtext_look_splint);
		hobbiesSplintImage = (ImageView) findViewById(R.id.hobbies_look_splint);
		acceptSplintImage = (ImageView) findViewById(R.id.accept_look_splint);
		callDescSplintImage = (ImageView) findViewById(R.id.call_desc_splint);

		hobillyGrid = (MyGridView) findViewById(R.id.hobbly_show_grid);
		acceptGrid = (MyGridView) findViewById(R.id.accept_show_grid);
		callDescGrid = (TagFlowLayout) findViewById(R.id.call_desc_grid);
		
		signVoiceLayout = (LinearLayout) findViewById(R.id.play_signvoice_layout);
		
		signLikeLayout = (LinearLayout) findViewById(R.id.click_like_layout);
		
		signLikeLayout.setOnClickListener(this);
		/**
		 * 播放录音
		 */
		signVoicePlay = (ImageView) findViewById(R.id.play_signvoice_btn);
		
		voicePlaying = (ProgressBar) findViewById(R.id.iv_sounds_playing);
		
		
		// The play icon and the playing spinner share one onClick branch, so tapping the spinner
		// stops playback.
		signVoicePlay.setOnClickListener(this);
		
		voicePlaying.setOnClickListener(this);
		
		Drawable d = getResources().getDrawable(R.drawable.playing_sign_state_by_lookfriendinfo);
		
		voicePlaying.setIndeterminateDrawable(d);
		/**
		 * 音频下载进度条
		 */
		voiceDownloadLayout = (LinearLayout) findViewById(R.id.download_progress_layout);
		
		signVoiceLength = (MyTextView) findViewById(R.id.play_signvoice_second);
		
		/**
		 * 喜欢点击图标
		 */
		likeImage = (ImageView) findViewById(R.id.like_icon);
		
		/**
		 * 喜欢点击次数
		 */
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
		viplevelLayout = (LinearLayout) findViewById(R.id.viplevel_layout);
		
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

		galleryLayout = (LinearLayout) findViewById(R.id.gallery_layout);
		galleryText = (MyTextView) findViewById(R.id.gallery_title);
		gallerySplit = (ImageView) findViewById(R.id.gallery_split);
		galleryGridView = (MyGridView) findViewById(R.id.grid);

		// Holds only the real photos and never the add cell. This list is what the album screens
		// receive.
		galleryList = new ArrayList<JsonLookUserInfoBean.GalleryInfo>();

		// A tap on the add cell (isAddItem) opens the drag/upload album with all photos. A tap on
		// a photo opens the zoom view at that photo. Both screens get the like and unlock maps so
		// that they can show each photo's state.
		galleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				JsonLookUserInfoBean.GalleryInfo galleryInfo = galleryPhotoAdapter.getItem(position);
				if (galleryInfo != null)
				{
					if (galleryInfo.isAddItem)
					{
						Bundle bundle = new Bundle();
						bundle.putSerializable("gallery_zoom_list_key", galleryList);
						bundle.putSerializable(ALREAD_LIKE_MAP_KEY, alreadLikeMap);
						bundle.putSerializable(ALREAD_LOCK_MAP_KEY, alreadLockMap);

						AppUtils.startForwardActivity(EditPersonalHomePageActivity.this, AlbumDragActivity.class, false,
								bundle);
					}
					else
					{

						Bundle bundle = new Bundle();
						bundle.putSerializable("gallery_zoom_list_key", galleryList);
						bundle.putSerializable("gallery_select_key", galleryInfo);
						bundle.putSerializable(ALREAD_LIKE_MAP_KEY, alreadLikeMap);
						bundle.putSerializable(ALREAD_LOCK_MAP_KEY, alreadLockMap);
						AppUtils.startForwardActivity(EditPersonalHomePageActivity.this, AlbumTouchZoomActivity.class, false,
								bundle);
					}
				}
			}
		});

		giftLinearlayout = (LinearLayout) findViewById(R.id.gift_layout);
		giftTitleText = (MyTextView) findViewById(R.id.gift_title_text);
		giftSplitImage = (ImageView) findViewById(R.id.gift_splint_line);
		giftGrid = (MyGridView) findViewById(R.id.gift_show_grid);
		
		
		giftGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);
		giftGrid.setFocusable(false);
		
		/**
		 * 跳转礼物详情界面
		 */
		giftGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (giftGridAdapter != null)
				{
					JsonInitializeListBean.InitializeGiftInfo giftInfo = giftGridAdapter.getItem(position);
					if (giftInfo != null)
					{
						Bundle bundle = new Bundle();

						bundle.putSerializable("gift_info_key", giftInfo);
						bundle.putInt("gift_type_key", 2);
						bundle.putInt("parent_size", giftInfo.giftSize);
						bundle.putLong("friend_id_key", personalUserID);

						AppUtils.startForwardActivityForResult(EditPersonalHomePageActivity.this, LookGiftDialogActivity.class,
								bundle, 100);

					}
				}
			}
		});

		m_ChatGiftAnimation = (ChatGiftAnimation) findViewById(R.id.chating_boxMainAmtion);
		
		shFriendLayout = (RelativeLayout) findViewById(R.id.shouhua_layout);
		//左边图标
		shFriendImage = (ImageView) findViewById(R.id.friend_icon);
		shFriendBg = (ImageView) findViewById(R.id.friend_icon_lv_bg);
		//情侣标头等级
		shFriendLvText = (MyTextView) findViewById(R.id.shouhu_lv);
		//情侣标头提示
		shFriendTipText = (MyTextView) findViewById(R.id.shouhu_tips);
		shFriendEmptyText = (MyTextView) findViewById(R.id.shouhu_empty);
		
		// Draws the cached profile with isNetData false, so the price, the voice, the like state
		// and the photo maps wait for the network copy that the following fetch requests.
		if(basicsUserInfo != null)
			FullPersonalUserBasicsInfo(basicsUserInfo, false);

		if (personalUserID > 0)
			lookFriendInfoController.readLookUserInfo(personalUserID);
	}
	
	/**
	 * Stops any sound, returns the voice UI to idle, and sets isForward so that a download still
	 * in flight resets the UI instead of playing. The stop tap, Home and onDestroy all go through
	 * here.
	 */
	public void activityForwardStopPlay()
	{
		stopPlayRecord();
		currentPlayState = 0;
		showDownLoadSignOkUI(2);
		isForward = true;
	}
	
	/**
	 * The play button toggles. While playing or downloading (state 1 or 2) a tap stops; otherwise,
	 * with a known URL, it clears isForward and plays or downloads. The fans and follow lists open
	 * only on the user's own page, with look_list_type 1 for the fengsi layout and 0 for the
	 * follow layout.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_sounds_playing:
			case R.id.play_signvoice_btn:
				if(currentPlayState == 1 || currentPlayState == 2)
				{
					showDownLoadSignOkUI(2);
					activityForwardStopPlay();
					break;
				}
				
				if (!StringUtils.stringEmpty(signVoiceUrl)) {
					isForward = false;
					checkFriendSign(signVoiceUrl);
				}
				break;
			case R.id.click_like_layout:
				lookFriendInfoController.voiceSignLike(personalUserID);
				break;
			case R.id.tuhao_all_layout:
				WebViewUtils.startForwardWebviewByType(this, 
						WebViewUtils.WebViewType.TuHao);
				break;
			case R.id.meili_all_layout:
				WebViewUtils.startForwardWebviewByType(this, 
						WebViewUtils.WebViewType.MeiLi);
				break;
			case R.id.fengsi_all_layout:
				
				if(personalUserID == LoginUserSession.getInstance().getUserId())
				{
					Bundle fengsiBundle = new Bundle();
					fengsiBundle.putInt("look_list_type", 1);
					AppUtils.startForwardActivity(EditPersonalHomePageActivity.this, 
							FollowFansUserListActivity.class, false,
							fengsiBundle);
				}
				
				break;
			case R.id.follow_layout:
				
				if(personalUserID == LoginUserSession.getInstance().getUserId())
				{
					Bundle followBundle = new Bundle();
					followBundle.putInt("look_list_type", 0);
					AppUtils.startForwardActivity(EditPersonalHomePageActivity.this, 
							FollowFansUserListActivity.class, false, 
							followBundle);
				}
				
				break;
			default:
				break;
		}
	}

	/**
	 * A cached profile loads only the thumbnail; a network profile passes both the thumbnail URL
	 * and the full URL to the priority loader.
	 */
	public void updateUserHeadImage(final boolean isNetData, final String imageUrl, final String thumbImageUrl)
	{
		if (!isNetData)
		{
			GlideUtils.loadImageNoDefault(thumbImageUrl, friendFaceImage);
		}
		else
		{
			GlideUtils.loadPriorityImage(thumbImageUrl, imageUrl, friendFaceImage);
		}
	}

	/**
	 * Fills the header and level area; a null profile is ignored. It always stores the profile,
	 * intimacy and star count, and draws age, zodiac, counters, badges, VIP, stars and signature
	 * text. The price, like state, photo maps and voice only change when isNetData is true,
	 * because the cached copy isn't trusted for them.
	 */
	public void FullPersonalUserBasicsInfo(JsonLookUserInfoBean.BasicsLookUserInfo fillUserInfo, boolean isNetData)
	{
		if (fillUserInfo != null)
		{
			basicsUserInfo = fillUserInfo;
			intimacy = basicsUserInfo.intimacy;
			
			callStar = basicsUserInfo.star;
					

			if (!StringUtils.stringEmpty(fillUserInfo.nickname))
				customTitleBar.setTitleText(fillUserInfo.nickname);

			updateUserHeadImage(isNetData, fillUserInfo.face, fillUserInfo.thumb);

			if (isNetData)
			{
				// A network copy of the logged-in user's own profile is also written to the local
				// user table.
				if (fillUserInfo.id == LoginUserSession.getInstance().getUserId())
					DB_MyUsers.updateUserLookInfo(fillUserInfo);

				// A price of 5 shows "5金币/分钟", while 0 or less hides both the icon and the text.
				if (fillUserInfo.callprice > 0)
				{
					callPrice.setVisibility(View.VISIBLE);
					userCallPrice.setVisibility(View.VISIBLE);
					userCallPrice.setText(fillUserInfo.callprice + "金币/分钟");
				}
				else
				{
					callPrice.setVisibility(View.GONE);
					userCallPrice.setVisibility(View.GONE);
				}
				
				
				
				signvoiceislike = fillUserInfo.signvoiceislike;
				
				
				
				if(signvoiceislike == 1)
				{
					likeImage.setImageResource(R.drawable.data_praise_after);
				}
				else
				{
					likeImage.setImageResource(R.drawable.data_praise_normal);
				}
					
				
				signClickCount = fillUserInfo.signvoicelike;
				
				likeCountText.setText("(" + signClickCount + ")");

				// Both maps are rebuilt from scratch on every network load. Keys are photo ids,
				// each value is true, and a missing key means the photo is not liked or not
				// unlocked.
				alreadLikeMap.clear();
				final ArrayList<Integer> gallerylike = fillUserInfo.gallerylike;
				// 如果是已赞过相册
				if (gallerylike != null && gallerylike.size() > 0)
				{
					// 遍历循环
					for (int i = 0; i < gallerylike.size(); i++)
					{
						alreadLikeMap.put(gallerylike.get(i), true);
					}
				}

				alreadLockMap.clear();
				final ArrayList<Integer> galleryunlock = fillUserInfo.galleryunlock;
				// 如果是已解锁相册
				if (galleryunlock != null && galleryunlock.size() > 0)
				{
					// 遍历循环
					for (int i = 0; i < galleryunlock.size(); i++)
					{
						alreadLockMap.put(galleryunlock.get(i), true);
					}
				}
				
				// A non-empty voice URL shows the player and remembers the URL for onClick. The
				// length label is written only when it is above 0; for example, 12 shows 12" and 0
				// keeps the old text.
				String signvoice = fillUserInfo.signvoice;
				if (!StringUtils.stringEmpty(signvoice))
				{
					// 控制播放录音控件显示隐藏
					signVoiceUrl = signvoice;
					signVoiceLayout.setVisibility(View.VISIBLE);
					if (fillUserInfo.signvoicelength > 0)
					{
						signVoiceLength.setText(fillUserInfo.signvoicelength + "\"");
					}
				}
				else
					signVoiceLayout.setVisibility(View.GONE);

			}

			String birthday = fillUserInfo.birthday;

			// Age, sex label and zodiac are drawn only when a birthday is present. Sex 0 is 男 and
			// sex 1 is 女, and any other value leaves the label unchanged. parseInt throws if the
			// formatted month or day is not numeric.
			if (!StringUtils.stringEmpty(birthday))
			{
				int userAge = DateFormatUtils.getAge(birthday);

				this.currentUserSex = fillUserInfo.sex;

				if (fillUserInfo.sex == 0)
				{
					userSex.setBackgroundResource(R.drawable.bg_public_level);
					userSex.setText("男 " + userAge);
				}
				else if (fillUserInfo.sex == 1)
				{
					userSex.setBackgroundResource(R.drawable.bg_public_bable01_female);
					userSex.setText("女 " + userAge);
				}

				int month = Integer.parseInt(DateFormatUtils.FormatDataStr_Month(birthday));
				int day = Integer.parseInt(DateFormatUtils.FormatDataStr_Day(birthday));
				String xingzuo = DateFormatUtils.FormatDataStr_03(month, day);
				userXz.setText(xingzuo);
			}

			tuHaoText.setText(String.valueOf(fillUserInfo.rich));
			meiLiText.setText(String.valueOf(fillUserInfo.charm));
			fengSiText.setText(String.valueOf(fillUserInfo.concerned));
			followText.setText(String.valueOf(fillUserInfo.concern));
			
			// A level above 0 shows the matching badge. Otherwise the badge is INVISIBLE rather
			// than GONE, so it keeps its space in the row.
			if(fillUserInfo.richlevel > 0)
			{
				tuhaoVipText.setVisibility(View.VISIBLE);
				tuhaoVipText.setBackgroundResource(ViewUtils.getRichImageRecource(fillUserInfo.richlevel));
				tuhaoVipText.setText(ViewUtils.getRichText(fillUserInfo.richlevel));
			}
			else
			{
				tuhaoVipText.setBackgroundResource(R.drawable.lv_y_001);
				tuhaoVipText.setVisibility(View.INVISIBLE);
			}
			
			if(fillUserInfo.charmlevel > 0)
			{
				meiliVipText.setVisibility(View.VISIBLE);
				meiliVipText.setBackgroundResource(ViewUtils.getCharmImageRecource(fillUserInfo.charmlevel));
				
				// The charm badge text depends on sex, and a sex other than 0 or 1 keeps the
				// previous text.
				if(fillUserInfo.sex == 0)
				{
					meiliVipText.setText(ViewUtils.getCharmTextByMale(fillUserInfo.charmlevel));
				}
				else if(fillUserInfo.sex == 1)
				{
					meiliVipText.setText(ViewUtils.getCharmTextByFemale(fillUserInfo.charmlevel));
				}
				
			}
			else
			{
				meiliVipText.setBackgroundResource(R.drawable.lv_y_001);
				meiliVipText.setVisibility(View.INVISIBLE);
			}
			
			fengsiVipText.setBackgroundResource(R.drawable.lv_y_001);
			followVipText.setBackgroundResource(R.drawable.lv_y_001);
			
			userIdText.setText(String.valueOf(fillUserInfo.id));
			
			// VIP levels 1 to 5 each pick an icon. A higher value shows the layout with whatever
			// icon it already has, and 0 leaves the layout's visibility as it was.
			if(fillUserInfo.vip > 0)
			{
				viplevelLayout.setVisibility(View.VISIBLE);
				
				ImageView vipImage = (ImageView) findViewById(R.id.viplevel_icon);
				
				switch(fillUserInfo.vip)
				{
					case  1:
						vipImage.setImageResource(R.drawable.vip01);
						break;
					case  2:
						vipImage.setImageResource(R.drawable.vip02);
						break;
					case  3:
						vipImage.setImageResource(R.drawable.vip03);
						break;
					case  4:
						vipImage.setImageResource(R.drawable.vip04);
						break;
					case  5:
						vipImage.setImageResource(R.drawable.vip05);
						break;
				}
			}
			
			// The stars are rebuilt each time, so a reload doesn't stack icons; a star of 3 adds
			// three images. A star of 0 shows the unrated text instead.
			if(fillUserInfo.star > 0)
			{
				startText.setVisibility(View.GONE);
				starLayout.setVisibility(View.VISIBLE);
				
				starLayout.removeAllViews();
				
				for (int i = 0; i < fillUserInfo.star; i++) 
				{
					ImageView imageView = new ImageView(this);
					imageView.setImageResource(R.drawable.star_iocn);
					starLayout.addView(imageView);
				}
			}
			else
			{
				startText.setVisibility(View.VISIBLE);
				starLayout.setVisibility(View.GONE);
			}

			if (!StringUtils.stringEmpty(fillUserInfo.signtext))
			{
				signTextLayout.setVisibility(View.VISIBLE);
				signTextSplintImage.setVisibility(View.VISIBLE);
				singText.setText(fillUserInfo.signtext);
			}
			else
			{
				signTextLayout.setVisibility(View.GONE);
				signTextSplintImage.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Fills the detail sections from a profile, and a null profile is ignored. It handles
	 * hometown, job with its icon, hobbies, meeting preferences, call descriptions, gallery and
	 * gifts, hiding each section and its divider when its data is empty.
	 */
	public void FullPersonalLookInfo(JsonLookUserInfoBean.BasicsLookUserInfo fillUserInfo)
	{
		if (fillUserInfo != null)
		{
			basicsUserInfo = fillUserInfo;
			intimacy = basicsUserInfo.intimacy;
			callStar = basicsUserInfo.star;

			if (!StringUtils.stringEmpty(fillUserInfo.hometown))
			{
				homeTownLayout.setVisibility(View.VISIBLE);
				homeTownSplintImage.setVisibility(View.VISIBLE);
				hometownText.setText(fillUserInfo.hometown);

			}
			else
			{
				homeTownLayout.setVisibility(View.GONE);
				homeTownSplintImage.setVisibility(View.GONE);
			}

			if (!StringUtils.stringEmpty(fillUserInfo.job))
			{
				jobLayout.setVisibility(View.VISIBLE);
				jobSplintImage.setVisibility(View.VISIBLE);
				jobText.setText(fillUserInfo.job);
				
				// Searches profession types 1 to 10 for a list containing the job text. The break
				// leaves only the inner loop, so later types are still scanned, and a later match
				// would replace the icon. With no match, jobImage keeps its previous visibility.
				for(int i = 1; i <= 10; i++)
				{
					String[] itemValues = ProfessionUtils.loadListByType(i, this);
					for (int m = 0; m < itemValues.length; m++)
					{
						String value = itemValues[m];
						if (!StringUtils.stringEmpty(value) && value.equals(fillUserInfo.job))
						{
							int resourceIcon = ProfessionUtils.getProfessionIconByType(i);
							if(resourceIcon > 0)
							{
								jobImage.setVisibility(View.VISIBLE);
								jobImage.setImageResource(resourceIcon);
								break;
							}
						}
					}
				}
			}
			else
			{
				jobLayout.setVisibility(View.GONE);
				jobSplintImage.setVisibility(View.GONE);
			}

			parseSelectHobbyStr(fillUserInfo.hobbies);

			parseSelectAcceptStr(fillUserInfo.yuehui);

			parseCallDescStr(fillUserInfo.imaginations);

			// 相册信息
			if (fillUserInfo.gallery != null && fillUserInfo.gallery.size() > 0)
			{
				if (galleryList != null)
					galleryList.clear();

				galleryList.addAll(fillUserInfo.gallery);

				ArrayList<JsonLookUserInfoBean.GalleryInfo> tempGalleryList = new ArrayList<JsonLookUserInfoBean.GalleryInfo>();
				if(personalUserID == LoginUserSession.getInstance().getUserId())
					tempGalleryList.add(new JsonLookUserInfoBean.GalleryInfo(true));
				tempGalleryList.addAll(fillUserInfo.gallery);
				
				buildGalleryAdapter(fillUserInfo.gallery.size(), tempGalleryList);

				AppSharedData.saveCurrentAlreadUploadAlbumCount(fillUserInfo.gallery.size());
			}
			else
			{
				// With no photos, the user's own page still shows the add cell with a count of 0,
				// while another user's page hides the gallery section.
				galleryList.clear();
				ArrayList<JsonLookUserInfoBean.GalleryInfo> showListData = new ArrayList<JsonLookUserInfoBean.GalleryInfo>();
				if (personalUserID == LoginUserSession.getInstance().getUserId())
				{
					showListData.add(new JsonLookUserInfoBean.GalleryInfo(true));
					buildGalleryAdapter(0, showListData);
				}
				else
				{
					galleryLayout.setVisibility(View.GONE);
					gallerySplit.setVisibility(View.GONE);
				}

				AppSharedData.saveCurrentAlreadUploadAlbumCount(0);
			}

			if (fillUserInfo.gifts != null && fillUserInfo.gifts.size() > 0)
			{
				giftLinearlayout.setVisibility(View.VISIBLE);
				giftSplitImage.setVisibility(View.VISIBLE);
				giftGrid.setVisibility(View.VISIBLE);
				// The title shows the total number of gifts received, not the number of gift
				// kinds; getGiftSize sums the counts.
				giftTitleText.setText("收到的礼物" + "(" + getGiftSize(fillUserInfo.gifts) + ")");
				getGiftShowList(fillUserInfo.gifts);
				giftGridAdapter = new GiftGridAdapter(this, getGiftShowList(fillUserInfo.gifts));
				giftGrid.setAdapter(giftGridAdapter);

			}
			else
			{
				giftLinearlayout.setVisibility(View.GONE);
				giftSplitImage.setVisibility(View.GONE);
				giftGrid.setVisibility(View.GONE);

			}

		}
	}
	
	/**
	 * Parses the partner string and shows its level, tip and avatar. The split pattern escapes the
	 * pipe because split takes a regex. Fewer than five parts, or an empty string, leaves the
	 * banner as it was. parseInt and parseDouble throw on malformed numbers.
	 */
	public void fullShowHuUserInfo(JsonLookUserInfoBean.BasicsLookUserInfo basicsLookUserInfo)
	{
		if(basicsLookUserInfo != null && !StringUtils.stringEmpty(basicsLookUserInfo.partner))
		{
			isPartner = true;
			shFriendBg.setImageResource(R.drawable.details_angel_label_level);
			shFriendEmptyText.setVisibility(View.GONE);
			
			String partnerStr = basicsLookUserInfo.partner;
			if(partnerStr.contains("#|#"))
			{
				// 格式: id#|#亲密度#|#昵称#|#头像#|#性别
				String[] partnerInfo = partnerStr.split("#\\|#");
				if(partnerInfo != null && partnerInfo.length >= 5)
				{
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
					// Picks the frame by level: 10 or below keeps the base frame, 11 to 15 uses
					// level_2, and 16 or above uses level_3. For example, level 12 picks level_2.
					if(level > 10)
					{
						if(level < 16)
							shFriendBg.setImageResource(R.drawable.details_angel_label_level_2);
						else
							shFriendBg.setImageResource(R.drawable.details_angel_label_level_3);
					}
						
					
					if(!StringUtils.stringEmpty(partnerFace))
					{
						GlideUtils.loadCircleImage(partnerFace, shFriendImage);
					}
					
				}
			}
		}
	}

	/**
	 * Adds up the count field of each gift, skipping null items; counts of 2 and 3 give 5, and a
	 * null or empty list gives 0.
	 */
	public int getGiftSize(ArrayList<JsonLookUserInfoBean.GiftInfo> giftListData)
	{
		int giftSize = 0;
		if (giftListData != null && giftListData.size() > 0)
		{
			for (int i = 0; i < giftListData.size(); i++)
			{
				JsonLookUserInfoBean.GiftInfo giftInfo = giftListData.get(i);
				if (giftInfo != null)
					giftSize += giftInfo.count;
			}
		}

		return giftSize;
	}

	/**
	 * Indexes the received gifts by id, with a later duplicate id replacing an earlier one. It
	 * then walks the initialization gift catalog in its own order and keeps only the gifts that
	 * were received. Each kept item's giftSize is written onto the catalog object itself, and
	 * received ids that are not in the catalog are dropped.
	 */
	@SuppressLint("UseSparseArrays")
	public List<JsonInitializeListBean.InitializeGiftInfo> getGiftShowList(ArrayList<JsonLookUserInfoBean.GiftInfo> giftListData)
	{
		HashMap<Integer, JsonLookUserInfoBean.GiftInfo> id_HashMap = new HashMap<Integer, JsonLookUserInfoBean.GiftInfo>();

		if (giftListData != null && giftListData.size() > 0)
		{
			for (int index = 0; index < giftListData.size(); index++)
			{
				JsonLookUserInfoBean.GiftInfo giftInfo = giftListData.get(index);
				if (giftInfo != null)
					id_HashMap.put(giftInfo.id, giftInfo);
			}
		}

		ArrayList<JsonInitializeListBean.InitializeGiftInfo> allShowList = new ArrayList<JsonInitializeListBean.InitializeGiftInfo>();
		List<JsonInitializeListBean.InitializeGiftInfo> giftList = InitializeUtils.getInstance().getGiftList();
		if (giftList != null && giftList.size() > 0)
		{
			for (int i = 0; i < giftList.size(); i++)
			{
				JsonInitializeListBean.InitializeGiftInfo itemInfo = giftList.get(i);
				if (itemInfo != null && id_HashMap.get(itemInfo.id) != null)
				{
					JsonLookUserInfoBean.GiftInfo gInfo = id_HashMap.get(itemInfo.id);
					itemInfo.giftSize = gInfo.count;

					allShowList.add(itemInfo);

				}
			}
		}

		return allShowList;
	}

	/**
	 * Lays the photos out as one row, with one column per cell. The width is count × 84 dp plus 12
	 * px of spacing in raw pixels. For example, at density 2 with 4 cells the grid is 672 + 12 =
	 * 684 px wide, each column is 160 px, and the gaps are 12 px.
	 */
	public void buildGalleryAdapter(int gallerySize, ArrayList<JsonLookUserInfoBean.GalleryInfo> galleryListData)
	{
		galleryLayout.setVisibility(View.VISIBLE);
		gallerySplit.setVisibility(View.VISIBLE);
		galleryText.setText("相册" + "(" + gallerySize + ")");

		int listDataSize = galleryListData.size();

		int allWidth = 0;
		int gridItemWidth = 80;
		// gridView的宽
		// 计算Grid每列显示多少

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density; // 屏幕像素密度
		int spaceWidth = 12;
		allWidth = (int) (listDataSize * 84 * density);
		int itemWidth = (int) (gridItemWidth * density);

		// 设置GridView宽度
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth + spaceWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		galleryGridView.setLayoutParams(params); // 设置GridView宽度
		galleryGridView.setColumnWidth(itemWidth); // 每一列的宽度，可根据实际需求调整
		galleryGridView.setHorizontalSpacing(spaceWidth); // item之间横向间隔
		galleryGridView.setStretchMode(GridView.NO_STRETCH);
		galleryGridView.setNumColumns(listDataSize); // 列数

		// The adapter is created once and reused with new data on later loads, so the grid keeps
		// the same adapter instance.
		if (galleryPhotoAdapter == null)
		{
			galleryPhotoAdapter = new GalleryPhotosAdapter(getApplicationContext(), galleryListData);
			galleryGridView.setAdapter(galleryPhotoAdapter);
		}
		else
		{
			galleryPhotoAdapter.ResetListData(galleryListData);
		}
		
		// The callback is set again on every build. Event 0 posts notifyDataSetChanged to the UI
		// thread, so it works from whichever thread the adapter calls back on.
		galleryPhotoAdapter.setFastCallBack(new FastCallBack()
		{
			@Override
			public void callback(final int eventModel, Object ob)
			{
				if (eventModel == 0)
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// 通知刷新GRIDViw
							galleryPhotoAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		});
	}

	/**
	 * Shows a toast only when there is a non-empty message.
	 */
	public void updateSignLikeFailure(String failureStr)
	{
		if(!StringUtils.stringEmpty(failureStr))
			showToast(failureStr);
	}

	/**
	 * Applies the like locally: it raises the stored and shown counts by one, marks the voice as
	 * liked, and plays a scale animation on the icon instead of refetching. With no profile
	 * loaded, only the icon and animation change.
	 */
	public void updateSignLikeSuccess()
	{
		showToast("点赞成功");
		
		if(basicsUserInfo != null)
		{
			basicsUserInfo.signvoicelike = basicsUserInfo.signvoicelike + 1;
			signClickCount ++;
			signvoiceislike = 1;
			likeCountText.setText("(" + signClickCount + ")");
		}
		
		likeImage.setImageResource(R.drawable.data_praise_after);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.mark_scale_show);
		if(animation != null)
			animation.start();
		
		likeImage.setAnimation(animation);
	}
	
	/**
	 * Names the local file after the URL's file name. If that file is not in the audio directory,
	 * the UI switches to downloading and the download reports to mHandler; otherwise playback of
	 * signVoiceUrl starts at once.
	 */
	public void checkFriendSign(String signUrl)
	{
		String signName = NetworkUtils.getNetUrlNameBy(signUrl);
		boolean isDownload = FileManager.checkFileIsExists(FileManager.FileType.Audio, signName);
		
		if(!isDownload)
		{
			showDownLoadSignOkUI(3);
			SignDownloadUtils.downloadUserSign(signUrl, mHandler);
			return;
		}
		
		showDownLoadSignOkUI(1);
		startPlayRecord(signVoiceUrl);
	}
	
	/**
	 * The argument and the resulting state are numbered differently: 1 means playing (state 1), 2
	 * means idle (state 0), and 3 means downloading (state 2). Each state shows exactly one of the
	 * play icon, the spinner or the download bar, and other values change nothing.
	 */
	public void showDownLoadSignOkUI(int playState)
	{
		if(playState == 1)
		{
			currentPlayState = 1;
			signVoicePlay.setVisibility(View.GONE);
			voicePlaying.setVisibility(View.VISIBLE);
			voiceDownloadLayout.setVisibility(View.GONE);
		}
		else if(playState == 2)
		{
			currentPlayState = 0;
			signVoicePlay.setVisibility(View.VISIBLE);
			voicePlaying.setVisibility(View.GONE);
			voiceDownloadLayout.setVisibility(View.GONE);
		}
		else if(playState == 3)
		{
			currentPlayState = 2;
			voiceDownloadLayout.setVisibility(View.VISIBLE);
			signVoicePlay.setVisibility(View.GONE);
			voicePlaying.setVisibility(View.GONE);
		}
		
		
	}
	
	@Override
	public void keyCodePressedHome()
	{
		activityForwardStopPlay();
	}

	/**
	 * Stops the sound manager; the UI is not reset here.
	 */
	public void stopPlayRecord()
	{
		m_soundManager.stopSoundByInternal();
	}

	/**
	 * Stops playback before unregistering, so a finished download or a track event that arrives
	 * later finds isForward set.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		activityForwardStopPlay();
		
		if (changeReceiver != null)
		{
			unregisterReceiver(changeReceiver);

			changeReceiver = null;
		}
	}

	@Override
	public void RecordTimerChange(MessageSoundRecord record, long timer)
	{

	}

	@Override
	public void RecordEventActivated(MessageSoundRecord record, boolean recordSuccess)
	{

	}
	
	/**
	 * Treats playState -1 or 2 as the end of playback. It resets the state and sends PLAY_OVER so
	 * that mHandler restores the idle UI. A playState of 1 marks playing, and every other value is
	 * ignored.
	 */
	@Override
	public void TrackEventActivated(MessageSoundTrack track, int playState)
	{
		if (playState != -1 && playState != 2)
		{
			if (playState == 1)
				currentPlayState = 1;
		}
		else
		{
			currentPlayState = 0;
			mHandler.sendEmptyMessage(PLAY_OVER);
		}
	}

	/**
	 * Plays the file stored under the URL's file name in the audio directory, which is the same
	 * name checkFriendSign checks and downloads to. Empty input does nothing.
	 */
	public void startPlayRecord(String content)
	{
		if (!StringUtils.stringEmpty(content))
		{
			String singFilename = NetworkUtils.getNetUrlNameBy(content);
			m_soundManager.playSoundByInternal(FileManager.getInitModelFullDir(FileManager.FileType.Audio, singFilename));
		}
	}



	/**
	 * A value of 0 means no id was given. The fetch, refetch and gift-result paths all require a
	 * value above 0.
	 */
	private long personalUserID = 0;

	private IntentFilter filter;

	private GalleryChangeReceiver changeReceiver;

	

	/**
	 * Splits a comma list into one grid cell per item; for example, "a,b" gives two cells. A
	 * string such as "," splits to an empty array and hides the section. The adapter is built once
	 * with mode 1 and reset on later calls.
	 */
	public void parseSelectAcceptStr(String acceptSelStr)
	{
		if (acceptSelStr != null && !StringUtils.stringEmpty(acceptSelStr))
		{
			String[] hobbyArray = acceptSelStr.split(",");
			if (hobbyArray != null && hobbyArray.length > 0)
			{
				acceptLayout.setVisibility(View.VISIBLE);
				acceptSplintImage.setVisibility(View.VISIBLE);

				if (acceptGridAdapter == null)
				{
					acceptGridAdapter = new HobbyGridAdapter(this, hobbyArray, 1);
					acceptGrid.setAdapter(acceptGridAdapter);
				}
				else
					acceptGridAdapter.resetGridData(hobbyArray);
			}
			else
			{
				acceptSplintImage.setVisibility(View.GONE);
				acceptLayout.setVisibility(View.GONE);
			}

		}
		else
		{
			acceptSplintImage.setVisibility(View.GONE);
			acceptLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles hobbies the same way as meeting preferences, but its adapter is built with mode 2.
	 */
	public void parseSelectHobbyStr(String hobbySelStr)
	{
		if (hobbySelStr != null && !StringUtils.stringEmpty(hobbySelStr))
		{
			String[] hobbyArray = hobbySelStr.split(",");
			if (hobbyArray != null && hobbyArray.length > 0)
			{
				hobbiesLayout.setVisibility(View.VISIBLE);
				hobbiesSplintImage.setVisibility(View.VISIBLE);

				if (hobbyGridAdapter == null)
				{
					hobbyGridAdapter = new HobbyGridAdapter(this, hobbyArray, 2);
					hobillyGrid.setAdapter(hobbyGridAdapter);
				}
				else
					hobbyGridAdapter.resetGridData(hobbyArray);
			}
			else
			{
				hobbiesSplintImage.setVisibility(View.GONE);
				hobbiesLayout.setVisibility(View.GONE);
			}

		}
		else
		{
			hobbiesSplintImage.setVisibility(View.GONE);
			hobbiesLayout.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Turns "desc:count" pairs into tags; for example, "a:3,b:1" shows "ax3" and "bx1". Entries
	 * that don't split into exactly two parts, or that have an empty description, are skipped, and
	 * a non-numeric count throws. If no entries remain, the section is hidden.
	 */
	public void parseCallDescStr(String callDescStr)
	{

		if(!StringUtils.stringEmpty(callDescStr))
		{
			// 格式: 描述:次数,描述:次数
			String[] callDescArray = callDescStr.split(",");
			List<CallDescItem> resultList = new ArrayList<CallDescItem>();
			if(callDescArray != null && callDescArray.length > 0)
			{
				for(String jsonStr : callDescArray)
				{
					if(StringUtils.isEmpty(jsonStr))
						continue;
					
					String[] itemArr = jsonStr.split(":");
					if(itemArr != null && itemArr.length == 2)
					{
						String desc = itemArr[0];
						int count = Integer.parseInt(itemArr[1]);
						if(!StringUtils.isEmpty(desc))
							resultList.add(new CallDescItem(desc, count));
					}
				}
				
				if(resultList.size() > 0)
				{
					callDesclayout.setVisibility(View.VISIBLE);
					callDescSplintImage.setVisibility(View.VISIBLE);
					
					final LayoutInflater mInflater = LayoutInflater.from(this);
					callDescGrid.setAdapter(new TagAdapter<CallDescItem>(resultList)
					{

						@Override
						public View getView(FlowLayout parent, int position, CallDescItem item)
						{
							TextView tv = (TextView) mInflater.inflate(R.layout.adapter_item_call_desc_show_layout,
									callDescGrid, false);
							tv.setText(item.descStr + "x" + item.count);
							return tv;
						}
						
					});
				}
				else
				{
					callDescSplintImage.setVisibility(View.GONE);
					callDesclayout.setVisibility(View.GONE);
				}
			}
			else
			{
				callDescSplintImage.setVisibility(View.GONE);
				callDesclayout.setVisibility(View.GONE);
			}

		}
		else
		{
			callDescSplintImage.setVisibility(View.GONE);
			callDesclayout.setVisibility(View.GONE);
		}
	
	}

	/**
	 * Photo id maps filled from the network profile and handed to the album screens. They are
	 * declared with initializers, so they are never null.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Boolean> alreadLikeMap = new HashMap<Integer, Boolean>();
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Boolean> alreadLockMap = new HashMap<Integer, Boolean>();

	/**
	 * Stays -1 until a profile with a birthday has been drawn.
	 */
	private int currentUserSex = -1;

	/**
	 * Only request 100, the gift dialog, is handled, and a null result is ignored. On success the
	 * gift's image is loaded from the initialization cache by its URL file name and animated, and
	 * the profile is refetched so the gift list updates. On failure the low-coins dialog is shown.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case 100:
				if (data != null)
				{
					boolean isResult = data.getBooleanExtra("send_parent_is_success", false);
					String giftUrl = data.getStringExtra("send_parent_gift_url");

					if (isResult)
					{
						String lightImageName = NetworkUtils.getNetUrlNameBy(giftUrl);
						Bitmap lightBitMap = FileManager.GetBitmap(FileManager.FileType.Initialize, lightImageName);
						if (lightBitMap != null)
						{
							startGiftAnmantion(lightBitMap, true);
						}
						if (personalUserID > 0)
							lookFriendInfoController.readLookUserInfo(personalUserID);
					}
					else
						ViewUtils.coinsIsLackDialog(this);
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * A gift that arrives while an animation is still playing is skipped, not queued.
	 */
	private void startGiftAnmantion(Bitmap lightBitMap, boolean isSend)
	{
		if (lightBitMap != null && m_ChatGiftAnimation != null && !m_ChatGiftAnimation.m_playing)
		{
			m_ChatGiftAnimation.start(lightBitMap, isSend);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Code 8 is handled as a finished voice download, with the URL in obj. PLAY_OVER, sent
			// by TrackEventActivated, returns the voice UI to idle.
			switch (msg.what)
			{
				case 8:
					// 播放录音
					showDownLoadSignOkUI(1);
					if (msg.obj != null)
					{
						String url = String.valueOf(msg.obj);
						// isForward is set by back, Home, destroy and a stop tap, and is cleared
						// in onResume and by a play tap. A download finishing after any of these
						// resets the UI and does not play.
						if (!isForward)
							startPlayRecord(url);
						else
							showDownLoadSignOkUI(2);
					}
					break;
				case PLAY_OVER:
					showDownLoadSignOkUI(2);
					break;
				default:
					break;
			}

		}
	};

	/**
	 * Every handled action marks the page stale, so that onResume refetches. Gallery change types
	 * 1 to 3 do this, and other types are ignored. A like broadcast whose image_id equals the
	 * profile's id also raises the shown like count. A gift-send broadcast with a positive value
	 * adds to intimacy.
	 */
	public class GalleryChangeReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("gallery_data_change_action".equals(action))
			{
				int changeType = intent.getIntExtra("gallery_change_type", 0);
				switch (changeType)
				{
					case 1:
						currentPersonInfoChange = true;
						break;
					case 2:
						currentPersonInfoChange = true;
						break;
					case 3:
						currentPersonInfoChange = true;
						break;
					default:
						break;
				}
			}
			else if ("userheadchange.action".equals(action))
			{
				currentPersonInfoChange = true;
			}
			else if ("image.unlock.action".equals(action))
			{
				// 相册解锁广播
				currentPersonInfoChange = true;
			}
			else if ("image.like.action".equals(action))
			{
				// 相册点赞广播
				int alumbImageid = intent.getIntExtra("image_id", 0);
				if (alumbImageid > 0)
				{
					if(alumbImageid == personalUserID)
					{
						signClickCount ++;
						likeCountText.setText("(" + signClickCount + ")");
						likeImage.setImageResource(R.drawable.data_praise_after);
					}
				}
				currentPersonInfoChange = true;
			}
			else if ("my_lock_state_change_action".equals(action))
			{
				currentPersonInfoChange = true;
			}
			else if("com.gartavan.aiyou.send_parent_success_action".equals(action))
			{
				double intimacyValue = intent.getDoubleExtra("com.gartavan.aiyou.send_parent_success_add_intimacy", 0);
				
				if(intimacyValue > 0)
				{
					intimacy = intimacy + intimacyValue;
				}
				
				currentPersonInfoChange = true;
			}
			else if("com.gartavan.aiyou.message_receiver_action".equals(action))
			{
				
				// Only a message from this profile's user, with commType 6 and msg_send_type 1,
				// adds intimacy. A body of "a_b_c_2.5" adds 2.5. A body with fewer than four parts
				// is ignored, and a non-numeric fourth part throws.
				long userID = intent.getLongExtra("friend_id", 0);
				if(userID > 0)
				{
					if(intent.getSerializableExtra("msg_info") != null)
					{
						MessageBody messageBody = (MessageBody) intent.getSerializableExtra("msg_info");
					
						if(messageBody != null && userID == personalUserID && messageBody.commType == 6 && messageBody.msg_send_type == 1)
						{
							// 礼物消息体以"_"分隔，第4项为亲密度
							String giftMessageBody = messageBody.msg_body;
							if(!StringUtils.stringEmpty(giftMessageBody))
							{
								String[] giftBodyContent = giftMessageBody.split("_");
								if(giftBodyContent != null && giftBodyContent.length >= 4)
								{
									double qinmidu = Double.parseDouble(giftBodyContent[3]);
									if(qinmidu > 0)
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
