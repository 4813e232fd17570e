/*
 * Runs the guide screen shown before login: it fetches a random list of user cards, shows them in
 * one of three card widgets chosen by showCardModule, and plays each card's voice sign,
 * downloading it first when it is not cached. Third-party login goes through the social SDK, whose
 * authorisation and profile listeners hand a ThirdAuthInfo to AppGuiController. The controller's
 * results come back through the public thirdLoginSuccess, thirdNoRegister and failure methods. An
 * unregistered account switches to a profile form whose avatar, nickname, sex and birthday are
 * uploaded by thirdRegisterSubmitInfo. Playback state is shared through signVoiceUrl,
 * currentPlayState, isForward and the current view holder. Worker-thread results reach the UI
 * through mHandler.
 */
package com.gartavan.aiyou.ui.activity.user;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.prirabex.voicegames.voip.ImSession;
import com.prirabex.voicegames.webapi.AccountApi;
import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.DateFormatUtils;
import com.gartavan.aiyou.common.ImageUtils;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.init.AppConfig;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.json.JsonGuideUserInfoBean;
import com.gartavan.aiyou.json.JsonOneSelfUserInfo;
import com.gartavan.aiyou.media.MessageSoundManager;
import com.gartavan.aiyou.media.MessageSoundRecord;
import com.gartavan.aiyou.media.MessageSoundTrack;
import com.gartavan.aiyou.model.ThirdAuthInfo;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;
import com.gartavan.aiyou.net.utils.ImageDownloadUtils;
import com.gartavan.aiyou.net.utils.ImageUploadUtils;
import com.gartavan.aiyou.net.utils.SignDownloadUtils;
import com.gartavan.aiyou.tool.ViewUtils;
import com.gartavan.aiyou.ui.MainActivity;
import com.gartavan.aiyou.ui.activity.setting.SelectBirthdayBottomActivity;
import com.gartavan.aiyou.ui.adapter.CardPagerAdapter;
import com.gartavan.aiyou.ui.adapter.CardPanelAdapter;
import com.gartavan.aiyou.ui.adapter.CardSliderAdapter;
import com.gartavan.aiyou.ui.controller.user.AppGuiController;
import com.gartavan.aiyou.ui.dialog.CustomizeListDialogs;
import com.gartavan.aiyou.ui.view.CustomTitleBar;
import com.gartavan.aiyou.ui.view.MyButton;
import com.gartavan.aiyou.ui.view.MyTextView;
import com.gartavan.aiyou.ui.view.ViewPagerTransform;
import com.gartavan.aiyou.ui.view.cardpanel.CardSlidePanel;
import com.gartavan.aiyou.ui.view.cardslider.CardSliderLayoutManager;
import com.gartavan.aiyou.ui.view.cardslider.CardSnapHelper;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves as click listener for all its own widgets and as the sound manager's callback, so play
 * and stop events from MessageSoundManager arrive in TrackEventActivated.
 */
public class AppGuideActivity extends BaseActivity implements View.OnClickListener, MessageSoundManager.iMessageSoundCallBack {

    /**
     * Intent extra keys read in initViewsAndListeners; the dialog built from them is shown only
     * when FORWARD_FLAG is true.
     */
    public static final String FORWARD_FLAG = "is_forward";
    /**
     * Holds the reason text; when KICK_OFF is set, only whether this text is empty matters,
     * because a fixed message is shown either way.
     */
    public static final String KICK_OFF_Reason = "kick_off_reason";

    /**
     * Boolean extra that selects one of the two fixed kick-off messages instead of showing the
     * reason text directly.
     */
    public static final String KICK_OFF = "kick_off_flag";

    /**
     * Created in initViewsAndListeners and returned by getUIController; it parses third-party
     * profiles and checks whether an account is already registered.
     */
    private AppGuiController appStartController;

    private MyTextView centerButton;
    private LinearLayout showPagerCardLayout;

    private LinearLayout includeFullInfoLayout;

    private RelativeLayout showSliderLayout;

    private MyButton finishRegisterButton;

    private LinearLayout defaultLayout;

    private Button maleButton;
    private Button famaleButton;
    /**
     * Set only when showCardModule is 0; autoStartPlaySign and onPageSelected look up holders and
     * items through it.
     */
    private CardPagerAdapter cardPageadapter;
    /**
     * The pager card whose play button and progress views are updated by showDownLoadSignOkUI in
     * module 0; it is replaced whenever a new sign starts or a play button is tapped.
     */
    private CardPagerAdapter.ViewHolder viewPagerHolder;

    /**
     * Swipe-card widget used when showCardModule is 1; its listener starts the shown card's sign
     * and switches to the default view after the last card vanishes.
     */
    private CardSlidePanel cardSlidePanel;
    private CardPanelAdapter cardPanelAdapter;

    /**
     * Panel card whose play views reflect the playback state in module 1.
     */
    private CardPanelAdapter.ViewHolder cardPanelHolder;

    /**
     * Message codes posted to mHandler by getLoginUserList after the card list request is parsed.
     */
    private static final int GET_TODAY_USER_LIST_SUCCESS = 0X01;

    /**
     * On failure the card area is replaced by the default layout; the error text in msg.obj is not
     * shown.
     */
    private static final int GET_TODAY_USER_LIST_FAILURE = 0X02;

    // 第三方的
    private LinearLayout thirdLoginLayout;
    /**
     * Nickname sent with the registration upload; filled from the third-party nickname, then
     * overwritten by the validated edit text when the finish button passes its checks.
     */
    private String userName;
    private EditText registerNickEdit;

    private EditText inviteCodeEdit;
    private ImageView avatarImage;
    private ImageView clearNickImage;
    private ImageView inviteCodeClear;

    private LinearLayout selectPhotoLayout;

    private MyTextView registerBirthdayText;

    private LinearLayout qqLoginLayout;
    private LinearLayout wechatLoginlayout;
    private LinearLayout weiboLoginLayout;

    /**
     * Formatted birthday from the date picker result; an empty value blocks registration.
     */
    private String birthday;

    private RecyclerView recyclerView;
    private CardSliderLayoutManager layoutManger;

    /**
     * Screen steps compared with currentStep; switchIncludeLayout matches them by the literals 1
     * and 2, so these two values must stay 1 and 2.
     */
    private int STEP_PLAY = 1;
    private int STEP_THIRD_FULL_INFO = 2;
    /**
     * -1 means no sex chosen and blocks registration; 0 is male and 1 is female, set by the sex
     * buttons or taken from the third-party profile.
     */
    private int selectSex = -1;

    private CustomTitleBar titleBar;

    /**
     * Profile of the last successful third-party authorisation; its open ID and type are sent with
     * the registration, which is skipped when this is null.
     */
    private ThirdAuthInfo thirdAuthInfo;

    /**
     * False while a third-party authorisation is in flight; onResume uses it to show the progress
     * dialog again when the activity comes back before the flow ends.
     */
    private boolean thirdAuthOperaOver = true;
    /**
     * Starts on the card step; thirdNoRegister moves it to the profile form and the back button
     * moves it back.
     */
    public int currentStep = STEP_PLAY;

    private UMShareAPI mShareAPI = null;
    /**
     * 0 means idle, 1 playing and 2 downloading. A play-button tap in states 1 or 2 stops playback
     * instead of starting it.
     */
    private int currentPlayState = 0;

    public static final int REQUEST_CODE_SELECT_IMAGE = 100;
    public static final int REQUEST_CODE_TAKE_PHOTO = 101;
    public static final int REQUEST_CODE_IMAGE_ZOOM = 102;
    private MessageSoundManager m_soundManager;


    /**
     * Index of the card last handled. It is compared against new positions so that the same card
     * is not restarted, and it starts at 0, matching the first card played on load.
     */
    private int mLastPos = 0;
    /**
     * URL of the sign that should be playing now. A finished download is played only if its URL
     * still equals this value, so stale downloads stay silent.
     */
    private String signVoiceUrl = null;

    /**
     * True after activityForwardStopPlay or a login broadcast. While set, a finished download does
     * not start playback; resuming the activity and every card change clear it.
     */
    public boolean isForward = false;
    /**
     * Chooses the card widget: 0 is the ViewPager, 1 the swipe panel and 2 the RecyclerView
     * slider. It is read in initViewsAndListeners, so it must be set before that runs.
     */
    public int showCardModule = 0;

    /**
     * When true, the first card of a freshly loaded list starts its sign automatically.
     */
    public boolean isAutoPlay = true;

    private MyReceiver myReceiver;

    /**
     * Posted by TrackEventActivated when playback ends, so that the play button is reset on the
     * handler's thread.
     */
    public static final int PLAY_OVER = 888;

    /**
     * First stage of third-party login. A completed authorisation immediately asks the SDK for the
     * user's profile, which goes to umAuthUserInfoListener; errors and cancellation end the
     * progress state with a toast.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // Chains the profile request for the same platform; the progress dialog stays up until
            // the profile or controller result arrives.
            mShareAPI.getPlatformInfo(AppGuideActivity.this, share_media, umAuthUserInfoListener);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            stopThirdAuthOperaProgress();
            showToast("授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            stopThirdAuthOperaProgress();
            showToast("取消授权");
        }
    };

    /**
     * Second stage: turns the profile map into a ThirdAuthInfo with the controller parser that
     * matches the platform, then checks registration.
     */
    private UMAuthListener umAuthUserInfoListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // With a null map, or a platform outside QQ, WEIXIN and SINA, no branch runs and the
            // progress state is left as it is.
            if (map != null) {
                // The parsers receive the map's toString form, not the map itself, so their input
                // is the "{key=value, ...}" text produced by Map.toString.
                String dataStr = map.toString().trim();
                switch (share_media) {
                    case QQ:
                        ThirdAuthInfo qq_authInfo = appStartController.parseQQAuthUserInfo(dataStr);
                        thirdAuthSuccessCheckRegister(qq_authInfo);
                        break;
                    case WEIXIN:
                        ThirdAuthInfo wx_authInfo = appStartController.parseWeixinAuthUserInfo(dataStr);
                        thirdAuthSuccessCheckRegister(wx_authInfo);
                        break;
                    case SINA:
                        ThirdAuthInfo sina_authInfo = appStartController.parseSinaAuthUserInfo(dataStr);
                        thirdAuthSuccessCheckRegister(sina_authInfo);
                        break;
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            stopThirdAuthOperaProgress();
            showToast("获取用户信息失败");

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            stopThirdAuthOperaProgress();
            showToast("取消登录");
        }
    };

    /**
     * Runs on the main thread, because the no-argument Handler binds to the looper of the thread
     * that builds the activity. Worker threads post card-list results, download completion and
     * play-over events here so that every view change happens on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_TODAY_USER_LIST_SUCCESS:
                    if (msg.obj != null) {
                        JsonGuideUserInfoBean requestResult = (JsonGuideUserInfoBean) msg.obj;
                        if (requestResult.data != null) {
                            List<JsonGuideUserInfoBean.BasicsLookUserInfo> listData = requestResult.data;
                            if (listData != null && listData.size() > 0) {
                                fillAdapterData(listData);
                                if (AppGuideActivity.this.isAutoPlay) {
                                    JsonGuideUserInfoBean.BasicsLookUserInfo item = listData.get(0);
                                    autoStartPlaySign(item);
                                }

                            } else {
                                fillDefaultView();
                            }
                        } else {
                            fillDefaultView();
                        }
                    }
                    break;
                case GET_TODAY_USER_LIST_FAILURE:
                    fillDefaultView();
                    break;
                // Case 8 treats msg.obj as the URL of a finished sign download; mHandler is handed
                // to SignDownloadUtils.downloadUserSign in checkFriendSign. The button goes to the
                // playing state first, and playback then starts only if the user has not moved
                // away and the URL is still the current one.
                case 8:
                    showDownLoadSignOkUI(1);
                    if (msg.obj != null) {
                        String url = String.valueOf(msg.obj);
                        // For example, if card A's download completes after the user swiped to
                        // card B, onActiveCardChange has already set signVoiceUrl to B's URL, so
                        // A's URL fails the equals check and A's sign is not played over B's.
                        if (!AppGuideActivity.this.isForward) {
                            if (url.equals(signVoiceUrl)) {
                                startPlayRecord(url);
                            }
                        }
                    }
                    break;
                // Resets the play button of the current card once TrackEventActivated reports the
                // end of playback.
                case PLAY_OVER:
                    showDownLoadSignOkUI(2);
                    break;
            }
        }
    };

    @Override
    public int getContentViewLayoutId() {
        return R.layout.app_guide_activity;
    }

    @Override
    public void initViewsUIController() {
        // The SDK instance must exist before any login click and before onActivityResult forwards
        // results to it.
        mShareAPI = UMShareAPI.get(this);

        // Receives the login broadcast so that this screen closes when a login completes
        // elsewhere; onDestroy unregisters it.
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.gartavan.aiyou.user.login");
        registerReceiver(myReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the flag set when the activity navigated away, so downloads that finish after
        // returning can play again.
        isForward = false;

        // Shows the dialog again if the user comes back while a third-party authorisation has not
        // yet reported an outcome.
        if (!thirdAuthOperaOver) {
            startThirdAuthOperaProgress();
        }
    }

    @Override
    public BaseController getUIController() {
        return appStartController;
    }

    @Override
    public void initViewsAndListeners() {
        // The sound manager reports track events back to this activity through
        // m_messageSoundListener.
        m_soundManager = new MessageSoundManager();
        m_soundManager.m_messageSoundListener = this;

        // The controller is created before the views, so getUIController returns it from here on.
        appStartController = new AppGuiController(this);
        titleBar = (CustomTitleBar) findViewById(R.id.title_layout);
        titleBar.setShowBackTitle(new FastCallBack() {

            @Override
            public void callback(int eventModel, Object ob) {

                switch (eventModel) {
                    case 0:
                        backButtonClickListener();
                        break;
                }

            }
        });

        // Picks the dialog text. With kickOff true and an empty reason, the text says the account
        // is logged in on another device. With kickOff true and any non-empty reason, the fixed
        // ban message is used instead of the reason. With kickOff false, the reason itself is the
        // message, which may be null.
        boolean forward = getIntent().getBooleanExtra(FORWARD_FLAG, false);
        boolean kickOff = getIntent().getBooleanExtra(KICK_OFF, false);
        String failureStr = getIntent().getStringExtra(KICK_OFF_Reason);
        String messageContent;
        if (kickOff){
            if (StringUtils.stringEmpty(failureStr)){
                messageContent =  "此"+ StringUtils.getResourcesString(R.string.app_used_name)+"账号已在其他设备上登录";
            }else {
                messageContent = "对不起：因涉嫌违反用户协议，被其他用户举报，您的账户已被封禁，请注意遵循用户协议。";
            }
        }else {
            messageContent = failureStr;
        }

        // The dialog appears only when the forward flag is set; otherwise the text built above is
        // unused.
        if (forward){
            ViewUtils.showCustomDialog(this,null,"我知道了",messageContent, null);
        }



        registerNickEdit = (EditText) findViewById(R.id.register_nick_edit);

        inviteCodeEdit = (EditText) findViewById(R.id.register_input_invite_code);

        clearNickImage = (ImageView) findViewById(R.id.register_clear_nick);

        inviteCodeClear = (ImageView) findViewById(R.id.register_clear_invite);

        avatarImage = (ImageView) findViewById(R.id.avatar_image);

        // Each edit field shows its clear icon only while it holds text.
        editTextAddTextChangedListener(registerNickEdit, clearNickImage);

        editTextAddTextChangedListener(inviteCodeEdit, inviteCodeClear);

        clearNickImage.setOnClickListener(this);

        inviteCodeClear.setOnClickListener(this);

        registerBirthdayText = (MyTextView) findViewById(R.id.register_birthday_text);

        registerBirthdayText.setOnClickListener(this);

        maleButton = (Button) findViewById(R.id.nick_male);
        famaleButton = (Button) findViewById(R.id.nick_female);

        maleButton.setOnClickListener(this);
        famaleButton.setOnClickListener(this);

        selectPhotoLayout = (LinearLayout) findViewById(R.id.select_photo_layout);
        selectPhotoLayout.setOnClickListener(this);

        finishRegisterButton = (MyButton) findViewById(R.id.register_finish_button);
        finishRegisterButton.setOnClickListener(this);

        thirdLoginLayout = (LinearLayout) findViewById(R.id.third_login_layout);
        qqLoginLayout = (LinearLayout) findViewById(R.id.qq_login_layout);
        wechatLoginlayout = (LinearLayout) findViewById(R.id.wechat_login_layout);
        weiboLoginLayout = (LinearLayout) findViewById(R.id.weibo_login_layout);

        qqLoginLayout.setOnClickListener(this);
        wechatLoginlayout.setOnClickListener(this);
        weiboLoginLayout.setOnClickListener(this);

        includeFullInfoLayout = (LinearLayout) findViewById(R.id.input_full_userinfo_layout);

        showSliderLayout = (RelativeLayout) findViewById(R.id.slider_guide_layout);
        showPagerCardLayout = (LinearLayout) findViewById(R.id.guide_layout);

        defaultLayout = (LinearLayout) findViewById(R.id.guide_default_layout);

        centerButton = (MyTextView) findViewById(R.id.enter_button);
        // Underlines the enter text and enables anti-aliasing on its paint so it looks like a
        // link.
        centerButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        centerButton.getPaint().setAntiAlias(true);

        centerButton.setOnClickListener(this);

        viewPager = (ViewPagerTransform) findViewById(R.id.viewpager);

        // Keeps three pages on each side of the current page attached, so their view holders stay
        // alive for getViewHolderByUserId lookups.
        viewPager.setOffscreenPageLimit(3);

        cardSlidePanel = (CardSlidePanel) findViewById(R.id.image_slide_panel);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        recyclerView.setHasFixedSize(true);

        // The slider's active card is checked only once scrolling settles, so a fling across
        // several cards triggers one change, not one per card.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    onActiveCardChange();
                }
            }
        });
        // The cast requires the layout manager set on recycler_view in the layout to be a
        // CardSliderLayoutManager.
        layoutManger = (CardSliderLayoutManager) recyclerView.getLayoutManager();

        // Snaps the slider so that one card ends up active after each scroll.
        CardSnapHelper snapHelper = new CardSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);


        signVoiceLayout = (RelativeLayout) findViewById(R.id.play_signvoice_layout);
        signLikeLayout = (LinearLayout) findViewById(R.id.click_like_layout);

        signVoicePlay = (ImageView) findViewById(R.id.play_signvoice_btn);
        voicePlaying = (ProgressBar) findViewById(R.id.iv_sounds_playing);
        Drawable d = getResources().getDrawable(R.drawable.playing_sign_state_by_lookfriendinfo);
        voicePlaying.setIndeterminateDrawable(d);
        voiceDownloadLayout = (LinearLayout) findViewById(R.id.download_progress_layout);
        signVoiceLength = (MyTextView) findViewById(R.id.play_signvoice_second);

        likeImage = (ImageView) findViewById(R.id.like_icon);
        likeCountText = (MyTextView) findViewById(R.id.like_count);

        // Shows only the widget chosen by showCardModule; a value outside 0 to 2 leaves the
        // layout's own visibility unchanged.
        if (showCardModule == 0) {
            showPagerCardLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            showSliderLayout.setVisibility(View.GONE);
            cardSlidePanel.setVisibility(View.GONE);
        } else if (showCardModule == 1) {
            showPagerCardLayout.setVisibility(View.VISIBLE);
            cardSlidePanel.setVisibility(View.VISIBLE);
            showSliderLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
        } else if (showCardModule == 2) {
            showPagerCardLayout.setVisibility(View.GONE);
            showSliderLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            cardSlidePanel.setVisibility(View.GONE);
        }

        // Swipe-panel events: showing a card starts its sign, and a vanishing card stops playback.
        cardSlidePanel.setCardSwitchListener(new CardSlidePanel.CardSwitchListener() {

            @Override
            public void onShow(int index) {
                Log.d("Card", "正在显示-" + index);
                CardPanelAdapter cardPanelAdapter = (CardPanelAdapter) cardSlidePanel.getAdapter();
                JsonGuideUserInfoBean.BasicsLookUserInfo userInfo = (JsonGuideUserInfoBean.BasicsLookUserInfo) cardPanelAdapter.getItem(index);
                autoStartPlaySign(userInfo);
            }

            @Override
            public void onCardVanish(int index, int type) {
                // Stops the vanishing card's sign, then clears isForward, which
                // activityForwardStopPlay has just set, so the next card may play.
                activityForwardStopPlay();
                AppGuideActivity.this.isForward = false;
                mLastPos = index;
                Log.d("Card", "正在移除-" + index);
                CardPanelAdapter cardPanelAdapter = (CardPanelAdapter) cardSlidePanel.getAdapter();
                // When the last card is swiped away, for example index 4 of 5 cards, the panel is
                // replaced by the default layout.
                if (index == cardPanelAdapter.getCount() - 1) {
                    fillDefaultView();
                }
            }

        });


        // Page changes stop the old sign and start the new page's sign. The first page is not
        // started here, because mLastPos is already 0 and it was started when the list loaded.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int positon) {
                // The check avoids restarting a sign when the same page is reported again.
                if (mLastPos != positon) {
                    activityForwardStopPlay();
                    autoStartPlaySign(cardPageadapter.getPagerItem(positon));
                }
                AppGuideActivity.this.isForward = false;
                mLastPos = positon;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

        // Asks for all permissions at once; RxPermissions emits a single boolean that is true only
        // when every one of them is granted.
        onePermission();

        // Loads the cards in the background; the result comes back through mHandler.
        getLoginUserList();

    }

    /**
     * Resolves the slider's active card after scrolling stops and ignores it when there is no
     * active position or when it equals the card already handled.
     */
    private void onActiveCardChange() {
        int pos = layoutManger.getActiveCardPosition();
        if (pos == RecyclerView.NO_POSITION || pos == mLastPos) {
            return;
        }
        onActiveCardChange(pos);

    }

    /**
     * Makes pos the current slider card. It stops the previous sign, clears isForward so the new
     * one may play, shows the like count and sign length from the shared slider views, stores the
     * URL in the play views' tags for onClick, and starts the sign. A position outside the list
     * does nothing after the stop.
     */
    private void onActiveCardChange(int pos) {
        activityForwardStopPlay();
        isForward = false;

        mLastPos = pos;
        CardSliderAdapter cardSliderAdapter = (CardSliderAdapter) recyclerView.getAdapter();
        if (cardSliderAdapter != null) {
            List<JsonGuideUserInfoBean.BasicsLookUserInfo> listData = cardSliderAdapter.getListData();
            // For example, with 3 items, pos 3 fails the size check, so nothing is shown or
            // played.
            if (listData != null && listData.size() > mLastPos) {
                JsonGuideUserInfoBean.BasicsLookUserInfo info = listData.get(mLastPos);
                if (info != null) {
                    likeCountText.setText("(" + info.signvoicelike + ")");
                    String signvoice = info.signvoice;
                    if (!StringUtils.stringEmpty(signvoice)) {
                        signVoiceLayout.setVisibility(View.VISIBLE);
                        if (info.signvoicelength > 0) {
                            signVoiceLength.setText(info.signvoicelength + "\"");
                        }
                    } else {
                        signVoiceLayout.setVisibility(View.GONE);
                    }

                    // onClick reads the URL back from this tag key when the shared play views are
                    // tapped in module 2.
                    signVoicePlay.setTag(R.id.card_item_singurl_id, info.signvoice);
                    voicePlaying.setTag(R.id.card_item_singurl_id, info.signvoice);
                    signVoicePlay.setOnClickListener(this);
                    voicePlaying.setOnClickListener(this);
                    // Called even when the sign is empty; autoStartPlaySign then does nothing.
                    autoStartPlaySign(info);
                }

            }

        }
    }


    private ViewPagerTransform viewPager;

    public LinearLayout signLikeLayout;

    public MyTextView likeCountText;

    public ImageView likeImage;

    public ImageView signVoicePlay;

    public ProgressBar voicePlaying;


    /**
     * Fallback for an empty or failed list, or after the last panel card: it hides every card
     * widget and shows the default layout.
     */
    private void fillDefaultView() {
        defaultLayout.setVisibility(View.VISIBLE);
        showPagerCardLayout.setVisibility(View.GONE);
        cardSlidePanel.setVisibility(View.GONE);
        showSliderLayout.setVisibility(View.GONE);
    }

    /**
     * Builds the adapter for the active widget from the loaded list. Modules 0 and 1 pass this
     * activity as the click listener for their cards' play buttons.
     */
    private void fillAdapterData(List<JsonGuideUserInfoBean.BasicsLookUserInfo> listData) {
        if (showCardModule == 0) {
            cardPageadapter = new CardPagerAdapter(this, listData, this);
            viewPager.setAdapter(cardPageadapter);
        } else if (showCardModule == 1) {
            cardPanelAdapter = new CardPanelAdapter(this, listData, this);
            cardSlidePanel.setAdapter(cardPanelAdapter);
            cardPanelAdapter.notifyDataSetChanged();
        } else if (showCardModule == 2) {
            // A tapped slider card is scrolled to and made active only if it lies after the active
            // card and no smooth scroll is already running. Taps on the active card or earlier
            // cards are ignored.
            CardSliderAdapter sliderAdapter = new CardSliderAdapter(AppGuideActivity.this, listData, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CardSliderLayoutManager lm = (CardSliderLayoutManager) recyclerView.getLayoutManager();

                    // Ignoring taps mid-scroll prevents two overlapping scrolls and two card
                    // changes.
                    if (lm.isSmoothScrolling()) {
                        return;
                    }

                    int activeCardPosition = lm.getActiveCardPosition();
                    if (activeCardPosition == RecyclerView.NO_POSITION) {
                        return;
                    }

                    int clickedPosition = recyclerView.getChildAdapterPosition(v);
                    // onActiveCardChange is called right away instead of waiting for the scroll to
                    // go idle; the idle callback then sees the same position in mLastPos and
                    // returns early.
                    if (clickedPosition > activeCardPosition) {
                        recyclerView.smoothScrollToPosition(clickedPosition);
                        onActiveCardChange(clickedPosition);
                    }
                }
            });
            recyclerView.setAdapter(sliderAdapter);
            signVoiceLayout.setVisibility(View.VISIBLE);
            // Starts the first card directly, because the no-argument onActiveCardChange would
            // reject position 0 as equal to the initial mLastPos.
            onActiveCardChange(0);

        }
    }

    public RelativeLayout signVoiceLayout;

    public MyTextView signVoiceLength;

    public LinearLayout voiceDownloadLayout;

    /**
     * Denial of any of the requested permissions only shows a toast; the guide keeps running.
     */
    private void onePermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .request(Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (!granted) { // 未获取权限
                            Toast.makeText(AppGuideActivity.this, "您没有授权该权限，请在设置中打开授权", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Links an edit field to its clear icon, showing it while the text is non-empty and hiding it
     * when the field is emptied.
     */
    public void editTextAddTextChangedListener(EditText editText, final ImageView editClearImage) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0) {
                    editClearImage.setVisibility(View.VISIBLE);
                } else {
                    editClearImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Step 1 shows the third-party login row and the card widget that matches showCardModule, with
     * the title bar hidden. Step 2 hides the cards and shows the profile form under a titled bar
     * with a back button. Any other step changes nothing.
     */
    public void switchIncludeLayout() {

        switch (currentStep) {
            case 1:
                titleBar.setVisibility(View.GONE);
                thirdLoginLayout.setVisibility(View.VISIBLE);
                if (showCardModule == 2) {
                    showSliderLayout.setVisibility(View.VISIBLE);
                    showPagerCardLayout.setVisibility(View.GONE);
                } else {
                    showSliderLayout.setVisibility(View.GONE);
                    showPagerCardLayout.setVisibility(View.VISIBLE);
                }
                includeFullInfoLayout.setVisibility(View.GONE);
                break;
            case 2:
                titleBar.setVisibility(View.VISIBLE);
                titleBar.setLeftButtonShowState(View.VISIBLE);
                titleBar.setRigthButtonShowState(View.GONE);
                thirdLoginLayout.setVisibility(View.GONE);
                titleBar.setTitleText("填写资料");
                showPagerCardLayout.setVisibility(View.GONE);
                showSliderLayout.setVisibility(View.GONE);
                includeFullInfoLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Returns from the profile form to the card step; both the title-bar back button and the
     * hardware back key use it.
     */
    public void backButtonClickListener() {
        currentStep = STEP_PLAY;
        switchIncludeLayout();
    }

    /**
     * In the profile form, back returns to the cards and consumes the key. Elsewhere, back first
     * stops any sign playback and then lets the activity handle the key as usual.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = false;

        if (keyCode == KeyEvent.KEYCODE_BACK
                && currentStep == STEP_THIRD_FULL_INFO) {
            backButtonClickListener();
            returnValue = true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                activityForwardStopPlay();
            }
            returnValue = super.onKeyDown(keyCode, event);
        }

        return returnValue;
    }

    /**
     * Makes userInfo's sign the current one. It records the URL and the matching card holder for
     * modules 0 and 1, stops any running sound, then plays the cached file or starts its download.
     * Module 2 keeps no holder, because it updates shared views.
     */
    public void autoStartPlaySign(JsonGuideUserInfoBean.BasicsLookUserInfo userInfo) {
        if (userInfo != null) {
            if (!StringUtils.isEmpty(userInfo.signvoice)) {
                signVoiceUrl = userInfo.signvoice;
                switch (showCardModule) {
                    case 0:
                        viewPagerHolder = cardPageadapter.getViewHolderByUserId(userInfo.id);
                        break;
                    case 1:
                        cardPanelHolder = cardPanelAdapter.getViewHolderByUserId(userInfo.id);
                        break;
                }
                // Stopping before the new check keeps two signs from playing at once.
                stopPlayRecord();

                if (!StringUtils.stringEmpty(signVoiceUrl)) {
                    checkFriendSign(signVoiceUrl);
                }
            }
        }
    }


    /**
     * Handles every click the activity registered for itself, from playback and login to the
     * profile form fields and registration.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.iv_sounds_playing:// 播放图标
            case R.id.play_signvoice_btn:// 播放按钮

                // For modules 0 and 1, the default tag of a card's play view carries its
                // ViewHolder, so the tapped card becomes the one whose button is updated.
                if (showCardModule == 0 && v.getTag() instanceof CardPagerAdapter.ViewHolder) {
                    viewPagerHolder = (CardPagerAdapter.ViewHolder) v.getTag();
                } else if (showCardModule == 1 && v.getTag() instanceof CardPanelAdapter.ViewHolder) {
                    cardPanelHolder = (CardPanelAdapter.ViewHolder) v.getTag();
                } else if (showCardModule == 2) {

                }

                // The URL is read from the view's tag under card_item_singurl_id; the adapters or
                // onActiveCardChange set it.
                signVoiceUrl = String.valueOf(v.getTag(R.id.card_item_singurl_id));

                // A tap while the sign is playing (1) or downloading (2) acts as stop; a tap while
                // idle plays the sign again, downloading it if it is not cached.
                if (currentPlayState == 1 || currentPlayState == 2) {
                    showDownLoadSignOkUI(2);
                    activityForwardStopPlay();
                } else {// 重新下载
                    if (!StringUtils.stringEmpty(signVoiceUrl)) {
                        checkFriendSign(signVoiceUrl);
                    }
                }

                break;
            // Leaves for AppStartActivity after stopping the sign so that it does not keep playing
            // behind the new screen.
            case R.id.enter_button:
                activityForwardStopPlay();
                AppUtils.startForwardActivity(this, AppStartActivity.class, false);
                break;
            // Each login option shows the progress dialog and starts the SDK authorisation for its
            // platform.
            case R.id.qq_login_layout:
                startThirdAuthOperaProgress();
                thirDauthVerify(SHARE_MEDIA.QQ);
                break;
            case R.id.wechat_login_layout:
                startThirdAuthOperaProgress();
                thirDauthVerify(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.weibo_login_layout:
                startThirdAuthOperaProgress();
                thirDauthVerify(SHARE_MEDIA.SINA);
                break;
            case R.id.register_clear_nick:

                registerNickEdit.setText("");
                clearNickImage.setVisibility(View.GONE);

                break;
            case R.id.register_birthday_text:
                activityForwardStopPlay();
                Bundle dateBundle = new Bundle();
                dateBundle.putString("BIRTHDAY_SELECT_KEY", birthday);
                // Request code 1020 is matched in onActivityResult, which reads the chosen date
                // back under the same BIRTHDAY_SELECT_KEY.
                AppUtils.startForwardActivityForResult(this, SelectBirthdayBottomActivity.class, dateBundle,
                        1020, true);
                break;
            // Sex buttons hide the keyboard, record the choice (0 male, 1 female) and swap the two
            // buttons' highlighted and plain styles.
            case R.id.nick_male:
                AppUtils.KeyBoard(registerNickEdit, false);
                AppUtils.KeyBoard(inviteCodeEdit, false);
                selectSex = 0;

                maleButton.setBackgroundResource(R.drawable.btn_orange_bg);
                maleButton.setTextColor(StringUtils.getResourceColor(R.color.white_color));

                famaleButton.setBackgroundResource(R.drawable.btn_start_matching_bg);
                famaleButton.setTextColor(StringUtils.getResourceColor(R.color.default_center_color));

                break;
            case R.id.nick_female:
                AppUtils.KeyBoard(registerNickEdit, false);
                AppUtils.KeyBoard(inviteCodeEdit, false);
                selectSex = 1;

                maleButton.setBackgroundResource(R.drawable.btn_start_matching_bg);
                maleButton.setTextColor(StringUtils.getResourceColor(R.color.default_center_color));

                famaleButton.setBackgroundResource(R.drawable.btn_orange_bg);
                famaleButton.setTextColor(StringUtils.getResourceColor(R.color.white_color));
                break;
            // Avatar selection needs the camera permission first; the choice dialog opens only
            // when it is granted.
            case R.id.select_photo_layout:

                cameraPermission();
                break;
            case R.id.register_clear_invite:
                inviteCodeEdit.setText("");
                inviteCodeClear.setVisibility(View.GONE);
                break;
            // Registration checks run in order and stop at the first failure: nickname present,
            // nickname length, sex, birthday, avatar file, network. Only then does the upload
            // start.
            case R.id.register_finish_button:

                String nickName = registerNickEdit.getText().toString().trim();
                if (StringUtils.stringEmpty(nickName)) {

                    showToast(R.string.nickname_empty);
                    return;
                }

                // The length is counted after trimming: "A" (1 char) or an 11-char name is
                // rejected, while "Ab" and a 10-char name pass.
                if (nickName.length() < 2 || nickName.length() > 10) {
                    showToast(R.string.nickname_empty_law);
                    return;
                }
                userName = nickName;
                if (selectSex == -1) {
                    showToast(R.string.no_sex_select);
                    return;
                }

                if (StringUtils.stringEmpty(birthday)) {

                    showToast(R.string.birthday_not_empty);
                    return;
                }

                // The avatar must already have been saved under avatar_rect.jpg by updateAvatar or
                // by the third-party avatar download.
                File file = FileManager.getFileByTypeName(FileManager.FileType.Image, "avatar_rect.jpg");

                if (file == null) {

                    showToast(R.string.no_picture_tips);
                    return;
                }

                String inviteCode = inviteCodeEdit.getText().toString();
                if (!NetworkUtils.isNetworkAvailable()) {
                    showToast(R.string.net_disconnect_error);
                    return;
                }

                showProgressDialog(StringUtils.getResourcesString(R.string.reg_register_now), true);

                // The upload needs the open ID and login type from the earlier authorisation.
                if (thirdAuthInfo != null) {

                    thirdRegisterSubmitInfo(inviteCode, thirdAuthInfo.getOpenID(), thirdAuthInfo.getThirdType());
                }
                break;
            default:
                break;
        }

    }

    /**
     * Marks an authorisation as running and shows the login progress dialog; onResume relies on
     * the flag.
     */
    public void startThirdAuthOperaProgress() {
        thirdAuthOperaOver = false;
        showProgressDialog("正在登录...", true);
    }

    /**
     * Ends the authorisation state. Each of the SDK error paths and each result method below calls
     * it.
     */
    public void stopThirdAuthOperaProgress() {
        thirdAuthOperaOver = true;
        cancelProgressDialog();
    }


    /**
     * Starts the SDK authorisation for one platform; the result arrives in umAuthListener.
     */
    public void thirDauthVerify(SHARE_MEDIA share_MEDIA) {
        mShareAPI.doOauthVerify(AppGuideActivity.this, share_MEDIA, umAuthListener);
    }

    /**
     * Keeps an authorisation only if it has an open ID and then asks the controller whether that
     * account is registered. Without an open ID, a toast is shown and the progress state ends.
     */
    public void thirdAuthSuccessCheckRegister(ThirdAuthInfo authInfo) {
        if (authInfo != null && !StringUtils.stringEmpty(authInfo.getOpenID())) {
            thirdAuthInfo = authInfo;
            appStartController.thirdAuthCheckAlreadRegiterHttpIpl(thirdAuthInfo);
            return;
        }
        showToast("资料获取失败");
        stopThirdAuthOperaProgress();

    }


    /**
     * Uploads the avatar together with the registration fields on the global thread pool. Both
     * callbacks switch to the UI thread for toasts and views. A successful result saves the login
     * session and opens MainActivity.
     */
    public void thirdRegisterSubmitInfo(final String inviteCode, final String openID, final int loginType) {

        // The upload blocks, so it runs off the main thread. userName, selectSex and birthday are
        // read when the request is built on that thread.
        AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
            @Override
            public void run() {
                // Only the file name is passed; it must match the name updateAvatar and the avatar
                // download save to.
                String file = "avatar_rect.jpg";
                ImageUploadUtils.UserRegisterUploadHeadFileByThird(file, new ResponseListener() {
                    @Override
                    public void requestSuccess(final Object result) {
                        // On success, a result without data is reported as a network data error
                        // and the user stays on the form.
                        AppGuideActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cancelProgressDialog();
                                AppUtils.KeyBoard(registerNickEdit, false);
                                AppUtils.KeyBoard(inviteCodeEdit, false);
                                JsonOneSelfUserInfo userBean = (JsonOneSelfUserInfo) result;
                                if (userBean != null && userBean.data != null) {
                                    Log.i("AppGuideActivity", "注册成功,获取用户资料");
                                    LoginUserSession.thirdHttpLoginSuccess(userBean, null, openID, loginType);
                                    activityForwardStopPlay();
                                    AppUtils.startForwardActivity(AppGuideActivity.this, MainActivity.class, true);
                                } else {
                                    showToast("网络数据错误!");
                                }
                            }
                        });

                    }

                    @Override
                    public void requestFailure(int errorCode, final String failureStr) {
                        cancelProgressDialog();
                        String errorStr = failureStr;
                        AppGuideActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(errorStr);
                            }
                        });
                    }
                }, openID, loginType, userName, selectSex, birthday, inviteCode);
            }
        });
    }

    /**
     * Fetches and parses the guide card list on the global thread pool, then hands the outcome to
     * mHandler as a success or failure message.
     */
    public void getLoginUserList() {

        AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {

            @Override
            public void run() {
                // A blocking network call, which is why it runs on a pool thread.
                String requestResult = AccountApi.getInstance().getRandomShowUserList();
                ResponseParse.getInstance().parseJsonData(requestResult, JsonGuideUserInfoBean.class, new ResponseListener() {

                    @Override
                    public void requestSuccess(Object result) {
                        // The parsed JsonGuideUserInfoBean travels in msg.obj and is unpacked in
                        // handleMessage.
                        Message msg = new Message();
                        msg.what = GET_TODAY_USER_LIST_SUCCESS;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void requestFailure(int errorCode, String failureStr) {
                        Message msg = new Message();
                        msg.what = GET_TODAY_USER_LIST_FAILURE;
                        msg.obj = failureStr;
                        mHandler.sendMessage(msg);
                    }
                });
            }
        });
    }

    /**
     * Requests only the camera permission; a denial shows the permission message and nothing more.
     */
    private void cameraPermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .request(Manifest.permission.CAMERA)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (!granted) { // 未获取权限
                            Toast.makeText(AppGuideActivity.this, getResources().getString(R.string.camera_permission_granted), Toast.LENGTH_SHORT).show();
                        } else {
                            showSelectPhotoList();
                        }
                    }
                });
    }

    /**
     * Offers two avatar sources: menu ID 0 picks a local image, and menu ID 1 takes a photo into
     * AVATAR_TEMP_FILE. Either result then goes through onActivityResult to cropping.
     */
    public void showSelectPhotoList() {
        final List<CustomizeListDialogs.DialogMenuItem> listData = new ArrayList<CustomizeListDialogs.DialogMenuItem>();
        listData.add(new CustomizeListDialogs.DialogMenuItem(0, "本地图片"));
        listData.add(new CustomizeListDialogs.DialogMenuItem(1, "手机拍摄"));

        final CustomizeListDialogs customizeDialogs = new CustomizeListDialogs(this, listData);
        customizeDialogs.setCanceledOnTouchOutside(true);
        customizeDialogs.setTitleText("上传头像");
        customizeDialogs.setClickItemFastCallBack(new FastCallBack() {

            @Override
            public void callback(int eventModel, Object ob) {
                switch (eventModel) {
                    case 1:
                        customizeDialogs.dismiss();
                        if (ob != null) {
                            CustomizeListDialogs.DialogMenuItem menuInfo = (CustomizeListDialogs.DialogMenuItem) ob;
                            if (menuInfo != null) {
                                switch (menuInfo.menuID) {
                                    case 0:
                                        ImageUtils.selectImage(AppGuideActivity.this, REQUEST_CODE_SELECT_IMAGE);
                                        break;
                                    case 1:
                                        // The photo is written to a file path, so external storage
                                        // must be mounted; otherwise a toast is shown and no
                                        // camera is opened.
                                        if (Environment.getExternalStorageState().equals(
                                                Environment.MEDIA_MOUNTED)) {
                                            Uri uri = Uri.fromFile(new File(AppConfig.AVATAR_TEMP_FILE));
                                            ImageUtils.takePhoto(AppGuideActivity.this, REQUEST_CODE_TAKE_PHOTO, uri);
                                        } else {
                                            showToast("没有SD卡");
                                        }
                                        break;

                                }
                            }
                        }

                        break;
                }
            }

        });
        customizeDialogs.show();

    }

    /**
     * Handles three kinds of results: the SDK's own, the birthday picker's, and the three steps of
     * avatar selection.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the social SDK so that its authorisation listeners can
        // complete.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
        // The birthday result is handled whenever data is present, regardless of resultCode, and
        // an empty date leaves the current birthday unchanged.
        if (data != null) {
            switch (requestCode) {
                case 1020:
                    String day = data.getStringExtra("BIRTHDAY_SELECT_KEY");
                    if (!StringUtils.stringEmpty(day)) {
                        birthday = DateFormatUtils.FormatDataStr_03(day);
                        registerBirthdayText.setText(birthday);
                    }
                    break;
            }
        }
        // Both picked images and camera photos are cropped to 1500 by 1500 into AVATAR_RECT_FILE;
        // the crop result then triggers updateAvatar.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SELECT_IMAGE:
                    if (data != null) {
                        Uri uri = data.getData();
                        // If the picker returns no data, no crop starts and the avatar stays
                        // unchanged.
                        ImageUtils.startPhotoZoom(AppGuideActivity.this, uri, 1500, 1500, Uri.fromFile(new File(AppConfig.AVATAR_RECT_FILE)), REQUEST_CODE_IMAGE_ZOOM);
                    }
                    break;
                case REQUEST_CODE_TAKE_PHOTO:
                    File temp = new File(AppConfig.AVATAR_TEMP_FILE);
                    // The camera wrote to AVATAR_TEMP_FILE, whose URI was given to takePhoto, so
                    // that file is the crop input.
                    ImageUtils.startPhotoZoom(AppGuideActivity.this, Uri.fromFile(temp), 1500, 1500, Uri.fromFile(new File(AppConfig.AVATAR_RECT_FILE)), REQUEST_CODE_IMAGE_ZOOM);
                    break;
                // The crop always writes to AVATAR_RECT_FILE, so its path is used here instead of
                // the returned data.
                case REQUEST_CODE_IMAGE_ZOOM:
                    updateAvatar(Uri.fromFile(new File(AppConfig.AVATAR_RECT_FILE)));
                    break;
            }
        }
    }

    /**
     * Decodes the cropped image at up to 1500 pixels, saves it as avatar_rect.jpg for the
     * registration upload, and shows a round copy in the form.
     */
    private void updateAvatar(Uri uri) {
        if (uri != null) {
            Bitmap
                    bitmap = ImageUtils.decodeUriAsBitmap(this, uri, 1500);
            if (bitmap == null) {
                showToast("头像是空的");
            } else {

                // The file must be saved before the bitmap is recycled in the finally block below.
                FileManager.saveMyBitmap(bitmap, "avatar_rect.jpg", FileManager.FileType.Image);
                try {
                    Bitmap roundBm = ImageUtils.toRoundBitmap(bitmap);
                    if (roundBm != null) {
                        avatarImage.setImageBitmap(roundBm);
                    }
                } finally {
                    // The round bitmap is a separate object still shown by avatarImage; only the
                    // decoded source is recycled.
                    if (bitmap != null)
                        bitmap.recycle();
                }

            }
        }
    }

    /**
     * A null message shows a generic retry toast, an empty message shows nothing, and any other
     * text is shown as is.
     */
    public void checkThirdRegisterFailure(String errorMsg) {
        stopThirdAuthOperaProgress();
        if (errorMsg == null) {
            showToast("请求失败,请稍候重试");
        } else if (!StringUtils.stringEmpty(errorMsg)) {
            showToast(errorMsg);
        }
    }

    /**
     * An empty or null reason falls back to a generic login-failed toast.
     */
    public void userLoginFailure(String failureStr) {
        stopThirdAuthOperaProgress();
        if (StringUtils.stringEmpty(failureStr)) {
            showToast("登录失败");
        } else {
            showToast(failureStr);
        }

    }

    /**
     * Clears the kick-off flag and waits 1500 ms before stopping playback and opening MainActivity
     * with an empty bundle.
     */
    public void thirdLoginSuccess() {
        stopThirdAuthOperaProgress();
        ImSession.userKickOff = false;
        // The delayed task runs on the looper of the calling thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                activityForwardStopPlay();
                Bundle bundle = new Bundle();
                AppUtils.startForwardActivity(AppGuideActivity.this, MainActivity.class, true, bundle);

            }
        }, 1500);

    }


    /**
     * Called for an unregistered third-party account. It keeps the auth info, switches to the
     * profile form and pre-fills sex, nickname and avatar from the third-party profile.
     */
    public void thirdNoRegister(ThirdAuthInfo authInfo) {
        stopThirdAuthOperaProgress();
        if (authInfo != null) {
            thirdAuthInfo = authInfo;
            currentStep = STEP_THIRD_FULL_INFO;
            switchIncludeLayout();

            // Values 0 and 1 highlight a button. Any other value is stored as is and highlights
            // neither, and registration rejects only -1.
            selectSex = authInfo.getSex();
            if (selectSex == 0) {
                maleButton.setBackgroundResource(R.drawable.btn_orange_bg);
                maleButton.setTextColor(StringUtils.getResourceColor(R.color.white_color));

                famaleButton.setBackgroundResource(R.drawable.btn_start_matching_bg);
                famaleButton.setTextColor(StringUtils.getResourceColor(R.color.default_center_color));
            } else if (selectSex == 1) {
                famaleButton.setBackgroundResource(R.drawable.btn_orange_bg);
                famaleButton.setTextColor(StringUtils.getResourceColor(R.color.white_color));

                maleButton.setBackgroundResource(R.drawable.btn_start_matching_bg);
                maleButton.setTextColor(StringUtils.getResourceColor(R.color.default_center_color));
            }

            // Long nicknames are cut to the form's 10-char limit: a 14-char name keeps its first
            // 10 chars, while names of 10 or fewer are kept whole.
            String thirdNickName = authInfo.getNickName();

            if (!StringUtils.stringEmpty(thirdNickName)) {
                // Names of only 1 char are kept here but still fail the 2-char check on submit.
                if (thirdNickName.length() > 10) {
                    userName = thirdNickName.substring(0, 10);
                } else {
                    userName = thirdNickName;
                }
                registerNickEdit.setText(userName);
            }

            String imageUrl = authInfo.getImageUrl();

            // Downloads the third-party avatar to avatar_rect.jpg, the file registration uploads;
            // without an image URL the user must choose one.
            if (!StringUtils.stringEmpty(imageUrl)) {
                final FileManager.FileType fileType = FileManager.FileType.Image;
                final String headerFileName = "avatar_rect.jpg";
                ImageDownloadUtils.downloadUserHead(fileType, imageUrl, headerFileName, new FastCallBack() {

                    @Override
                    public void callback(int eventModel, Object ob) {
                        // The callback reads the saved file back, shows a round copy through
                        // runOnUiThread and recycles the source bitmap in the finally block.
                        Bitmap bitmap = FileManager.GetBitmap(fileType, headerFileName);
                        try {
                            if (bitmap != null) {
                                final Bitmap roundBm = ImageUtils.toRoundBitmap(bitmap);
                                if (roundBm != null) {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            avatarImage.setImageBitmap(roundBm);
                                        }
                                    });
                                }

                            }
                        } finally {
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                        }

                    }
                });
            }
        }
    }

    /**
     * Unregisters the receiver once and nulls it, then closes any dialog and stops playback so
     * that nothing outlives the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
            myReceiver = null;
        }
        cancelProgressDialog();
        activityForwardStopPlay();
    }


    /**
     * Closes this screen when a login broadcast arrives, setting isForward first so a download
     * that finishes later does not start playing.
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the action registered in initViewsUIController is handled; isFinishing prevents
            // a second finish.
            if (intent.getAction().equals("com.gartavan.aiyou.user.login")) {
                if (!isFinishing()) {
                    AppGuideActivity.this.isForward = true;
                    finish();
                }

            }
        }
    }

    /**
     * Recording callbacks are part of the sound interface but not needed on this screen.
     */
    @Override
    public void RecordEventActivated(MessageSoundRecord record, boolean recordSuccess) {

    }

    @Override
    public void RecordTimerChange(MessageSoundRecord record, long timer) {

    }

    /**
     * Track states -1 and 2 end playback, resetting the state to idle and posting PLAY_OVER so the
     * button is reset on the handler's thread. State 1 marks playing; any other state is ignored.
     */
    @Override
    public void TrackEventActivated(MessageSoundTrack track, int playState) {
        if (playState == -1 || playState == 2) {
            currentPlayState = 0;
            mHandler.sendEmptyMessage(PLAY_OVER);
        } else {
            if (playState == 1) {
                currentPlayState = 1;
            }
        }
    }

    /**
     * Routes a button state (1 playing, 2 done, 3 downloading) to the widget in use: the stored
     * pager or panel holder, or the shared slider views.
     */
    public void showDownLoadSignOkUI(int playState) {
        if (showCardModule == 0) {
            updateSignBtnState(playState, viewPagerHolder);
        } else if (showCardModule == 1) {
            updateSignBtnState(playState, cardPanelHolder);
        } else if (showCardModule == 2) {
            updateSignBtnState(playState);
        }
    }

    // 1表示开始播放 2表示播放完毕 3表示正在下载
    public void updateSignBtnState(int playState, final CardPagerAdapter.ViewHolder viewHolder) {
        // Sets currentPlayState even when the holder is null, so playback state stays correct
        // before any card view exists.
        if (playState == 1) {
            currentPlayState = 1;
            if (viewHolder != null) {
                viewHolder.signVoicePlay.setVisibility(View.GONE);
                viewHolder.voicePlaying.setVisibility(View.VISIBLE);
                viewHolder.voiceDownloadLayout.setVisibility(View.GONE);
            }
        } else if (playState == 2) {
            currentPlayState = 0;
            if (viewHolder != null) {
                viewHolder.signVoicePlay.setVisibility(View.VISIBLE);
                viewHolder.voicePlaying.setVisibility(View.GONE);
                viewHolder.voiceDownloadLayout.setVisibility(View.GONE);
            }
        } else if (playState == 3) {
            currentPlayState = 2;
            if (viewHolder != null) {
                viewHolder.voiceDownloadLayout.setVisibility(View.VISIBLE);
                viewHolder.signVoicePlay.setVisibility(View.GONE);
                viewHolder.voicePlaying.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same state mapping for swipe-panel cards: 1 sets playing, 2 sets idle and 3 sets
     * downloading, and each state shows exactly one of the play icon, the playing animation or the
     * download progress.
     */
    public void updateSignBtnState(int playState, final CardPanelAdapter.ViewHolder cardPanelHolder) {
        if (playState == 1) {

            currentPlayState = 1;

            if (cardPanelHolder != null) {
                cardPanelHolder.signVoicePlay.setVisibility(View.GONE);
                cardPanelHolder.voicePlaying.setVisibility(View.VISIBLE);
                cardPanelHolder.voiceDownloadLayout.setVisibility(View.GONE);
            }
        } else if (playState == 2) {

            currentPlayState = 0;

            if (cardPanelHolder != null) {
                cardPanelHolder.signVoicePlay.setVisibility(View.VISIBLE);
                cardPanelHolder.voicePlaying.setVisibility(View.GONE);
                cardPanelHolder.voiceDownloadLayout.setVisibility(View.GONE);
            }
        } else if (playState == 3) {

            currentPlayState = 2;

            if (cardPanelHolder != null) {
                cardPanelHolder.voiceDownloadLayout.setVisibility(View.VISIBLE);
                cardPanelHolder.signVoicePlay.setVisibility(View.GONE);
                cardPanelHolder.voicePlaying.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Slider version: it updates the activity's single set of play views, because module 2 keeps
     * no per-card holder.
     */
    public void updateSignBtnState(int playState) {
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
     * Left empty, so the home key triggers no extra handling here.
     */
    @Override
    public void keyCodePressedHome() {

    }

    /**
     * Stops the sound, shows the idle play button and sets isForward. A download that finishes
     * afterwards is then ignored in handleMessage. Card changes must clear isForward again after
     * calling this.
     */
    public void activityForwardStopPlay() {
        stopPlayRecord();
        // 处理完毕后状态都调整为播放前的状态
        currentPlayState = 0;
        // Resets the button for whichever holder is current; in module 2 this updates the shared
        // slider views.
        showDownLoadSignOkUI(2);
        // Blocks case 8 of mHandler from starting playback until onResume or a card change clears
        // it.
        isForward = true;
    }


    /**
     * Stops whatever the sound manager is playing.
     */
    public void stopPlayRecord() {
        m_soundManager.stopSoundByInternal();
    }


    /**
     * Plays a cached sign at once or shows the download state and starts the download, with
     * completion reported to mHandler. The cache name is derived from the URL, so two URLs with
     * the same derived name share one file.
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
     * Plays the local audio file whose name is derived from the URL, the same name checkFriendSign
     * looks for; an empty URL plays nothing.
     */
    public void startPlayRecord(String content) {
        if (!StringUtils.stringEmpty(content)) {
            String singFilename = NetworkUtils.getNetUrlNameBy(content);
            m_soundManager.playSoundByInternal(FileManager.getInitModelFullDir(FileManager.FileType.Audio, singFilename));
        }
    }
}
