/*
 * Runs the screen for an ongoing voice call with one peer. Setup reads the call type, peer ID,
 * face path and sex from the launching Intent and sets a static speaking flag. For call types 1
 * and 4 it sends a receipt, then starts sound and registers SpeakReceiver for hang-up, network,
 * headset, phone-call, avatar and message broadcasts. SpeakingController loads the peer's profile
 * and runs the timer, and this class provides updateUserBaseInfo and updateCurrentTimer to show
 * their results. Ending a call goes through ImSession (TalkHungup, TalkLeave or NatStop, chosen by
 * speakType) and then usually callOverDesc, which opens the comment screen; an incoming phone call
 * closes the activity directly. While resumed, a proximity sensor takes and releases a wake lock.
 */
package com.gartavan.aiyou.ui.activity.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirabex.voicegames.voip.ImSession;
import com.prirabex.voicegames.webapi.ServerApi;
import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.GlideUtils;
import com.gartavan.aiyou.common.ImageUtils;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.json.BasicsUserInfo;
import com.gartavan.aiyou.json.JsonLookUserInfoBean;
import com.gartavan.aiyou.media.CallAudioVolume;
import com.gartavan.aiyou.service.AbaoYuaiService;
import com.gartavan.aiyou.service.SendBroadCastToServiceUtils;
import com.gartavan.aiyou.tool.ViewUtils;
import com.gartavan.aiyou.ui.activity.chat.MessageBody;
import com.gartavan.aiyou.ui.activity.details.LookGiftShoppingActivity;
import com.gartavan.aiyou.ui.activity.home.CommentDialogActivity;
import com.gartavan.aiyou.ui.activity.setting.TopUpCoinsActivity;
import com.gartavan.aiyou.ui.adapter.SpeakGalleryAdapter;
import com.gartavan.aiyou.ui.controller.call.SpeakingController;
import com.gartavan.aiyou.ui.dialog.CustomizeDialogs;
import com.gartavan.aiyou.ui.utils.CallInWindow;
import com.gartavan.aiyou.ui.utils.NotificationHelper;
import com.gartavan.aiyou.ui.view.ViewPagerTransform;
import com.gartavan.aiyou.ui.view.animation.ChatGiftAnimation;

import java.util.ArrayList;

/***
 *  通话Activity
 */
public class SpeakingActivity extends BaseActivity implements View.OnClickListener, SensorEventListener {

    public static final String TAG = "SpeakingActivity";
    //启动方式：真正通话
    public static final String  SPEAK_TYPE   = "speak_type";

    //好友的ID
    public static final String SPEAK_USER_ID = "user_id";

    //通话来信者
    public static final String CALL_IN_INFO  = "call_in_info";

    //用户头像
    public static final String USER_FACE     = "User_face";

    //头像下载完成,刷新背景的广播
    public static final String USER_HEAD_RELOAD = "UserHeadReload";

    //用户性别
    public static final String USER_SEX      = "User_sex";

    //UI控制器
    public SpeakingController    callingController;

    //显示当前通话时间
    private TextView             showTimerText;

    //通话过程中的背景控件
    private RelativeLayout       speakActivityLayout;

    //关闭按钮
    private ImageView            hangUpImage;

    //开启关闭静音控件
    private ImageView            voiceImage;

    //添加好友文本提示
    private TextView             addFriendText;

    //切换到视屏
    private Button               switchButton;

    //切换按钮布局
    private LinearLayout         switchLayout;

    //好友头像
    private ImageView            friendImage;

    //好友名字
    private TextView             buddyNameText;

    //通话类型
    public int                   speakType;

    //ViewPager对象
    private ViewPagerTransform   viewPager;

    //来电弹窗数据模型
    public CallInWindow.CallParameteInfo callParameteInfo;

    /**
     * Gift icon; tapping it opens the gift shop for mFriendID.
     */
    private ImageView            bottomRightGift;

    //接听通话的ID
    private int                  mTalkID;

    //对方ID
    private long                 mFriendID;

    //扬声器是否开启
    private boolean              speakIsOpen = true;

    //对方的基本信息
    private JsonLookUserInfoBean.BasicsLookUserInfo userInfo;

    /**
     * Starts as the USER_FACE extra and is replaced by the profile's face or thumb. It drives the
     * round avatar, the blurred background and the bitmap in the home-key notification.
     */
    String                       facePath = null;

    //接听者的性别
    int                          userSex         = 0;

    //接收是否挂断电话广播的接收器
    private SpeakReceiver        speakReceiver   = null;

    //是否主动挂断电话
    private boolean              isHangUp        = false;

    /**
     * Static, so every instance shares it and isCurrentSpeaking can read it without an instance.
     * It is set true at setup and false in onDestroy.
     */
    private static boolean       speaking        = false;

    /**
     * Looked up at the end of initViewsUIController; startGiftAnmantion checks it for null before
     * use.
     */
    private ChatGiftAnimation    m_ChatGiftAnimation;

    //照片墙adpater控件
    private SpeakGalleryAdapter  speakGalleryAdapter;
    
    /********************** 开启距离感应器识别 *****************/

    //距离监听器
    private SensorManager 		mManager;

    //距离传感器
    private Sensor 				mSensor = null;

    //电源管理器 对象
    private PowerManager 		localPowerManager = null;

    //电源休眠锁
    private PowerManager.WakeLock localWakeLock = null;

    /**
     * 通话中
     * @return 是否在通话中ui
     */
    public static boolean isCurrentSpeaking(){
        return speaking;
    }

    @Override
    public int getContentViewLayoutId() {
        return R.layout.call_speaking_activity;
    }

    @Override
    public void initViewsUIController() {

        // Set first so isCurrentSpeaking is already true while the rest of the setup runs.
        speaking = true;
        //初始化通话UI控制器
        this.callingController = new SpeakingController(this);

        //加载上一个界面传递过来的最开始启动方式
        speakType    =  getIntent().getIntExtra(SPEAK_TYPE,0);

        //加载上一个界面传递对方ID
        mFriendID    = getIntent().getIntExtra(SPEAK_USER_ID,0);

        facePath     = getIntent().getStringExtra(USER_FACE);

        userSex      = getIntent().getIntExtra(USER_SEX,0);

        // Broadcasts a dialog-finish action before the call UI is built, so any receiver of that
        // action can close itself.
        sendBroadcast(new Intent("com.gartavan.aiyou.dialog_finish_action"));

        // Fallback peer ID taken from the call-in info. It is used only when the SPEAK_USER_ID
        // extra is absent and mFriendID is 0.
        String friendIDStr = null;
        // Without CALL_IN_INFO, mTalkID stays 0, and TalkCallReply and TalkHungup then receive 0.
        if (this.getIntent().getSerializableExtra(CALL_IN_INFO) != null) {

            callParameteInfo = (CallInWindow.CallParameteInfo)this.getIntent().getSerializableExtra(CALL_IN_INFO);

            if (callParameteInfo != null) {

                mTalkID = callParameteInfo.talkId;

                if (StringUtils.stringEmpty(callParameteInfo.callInUserID) == false) {
                    friendIDStr = callParameteInfo.callInUserID;
                }
            }
        }

        //发送收到来电的回执
        if (speakType == 1 || speakType == 4) {
            // Only types 1 and 4 send this receipt; they are also the types that later end through
            // talkHungUp with the same mTalkID.
            ImSession.GetInstance().TalkCallReply(mTalkID, "UserReceived");
        }

        //对方的好友ID
        if (mFriendID == 0 && (StringUtils.stringEmpty(friendIDStr) == false)) {
            // Example: the extra is missing and callInUserID is "10086", so mFriendID becomes
            // 10086. A non-numeric string makes parseLong throw NumberFormatException here.
            mFriendID = Long.parseLong(friendIDStr);
        }

        // Sound starts before the receiver is registered, so hang-up broadcasts arriving after
        // this point reach a session that is already playing.
        ImSession.startSound();

        //注册接收是否挂断电话广播
        speakReceiver = new SpeakReceiver();
        // Each action added here is handled by one branch of SpeakReceiver.onReceive. The receiver
        // stays registered until onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        //通话挂断广播
        filter.addAction("com.abao.yuai_talkclearcall");
        //心跳超时广播
        filter.addAction("com.abao.yuai_transportfailed");
        //通话停止广播
        filter.addAction("com.abao.yuai_natstop");
        //头像下载完成广播
        filter.addAction(USER_HEAD_RELOAD);
        //耳机插入广播
        filter.addAction("com.gartavan.aiyou.Earphone.insertion.action");
        //耳机拔出广播
        filter.addAction("com.gartavan.aiyou.Earphone.pull.out.action");
        //呼叫来信广播
        filter.addAction("com.abo.yuai.telephony.call_in.action");
        //语音数据没接收到广播
        filter.addAction("com.gartavan.aiyou.speaking_rtpreceive_failed_action");
        //接收到新的消息
        filter.addAction("com.gartavan.aiyou.message_receiver_action");
        //注册广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 an export flag is passed. RECEIVER_NOT_EXPORTED keeps broadcasts
            // from other apps from reaching this receiver; below it the app's signature
            // permission does.
            registerReceiver(speakReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Passing a null scheduler delivers onReceive on the main thread, so the receiver can
            // update views directly.
            registerReceiver(speakReceiver, filter, AbaoYuaiService.BROADCAST_PERMISSION, null);
        }

        //通过电话的时候界面不息屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //距离传感器管理
        if (AppUtils.SensorIsAvailable(this)) {
            // When no sensor is available, mManager stays null, registerSensor does nothing, and
            // unRegisterSensor skips its body.
            initSensorManager();
        }

        // The gift animation view is found here, during controller setup, rather than in
        // initViewsAndListeners.
        m_ChatGiftAnimation = (ChatGiftAnimation) findViewById(R.id.chating_boxMainAmtion);
    }

    @Override
    public BaseController getUIController() {
        return this.callingController;
    }

    /****************************支持距离感应器传感器方法 **********************************/

    public void initSensorManager(){
        // 通过这个方法获得系统的PowerManager的实例
        localPowerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // The wake lock is only created here. onSensorChanged acquires and releases it as the
        // proximity reading changes, and unRegisterSensor releases it on pause.
        localWakeLock = this.localPowerManager.newWakeLock(32, "MyPower");
        // getDefaultSensor returns null on devices without a proximity sensor, so registration
        // also depends on AppUtils.SensorIsAvailable.
        mManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mSensor = mManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    /**
     * Called from onResume, so the listener is active only while the screen is in the foreground.
     */
    public void registerSensor(){
        // 开启距离感应监听器
        if ((mManager != null) && (AppUtils.SensorIsAvailable(this))){
            // Registers this activity as the listener, so readings arrive in onSensorChanged at
            // the SENSOR_DELAY_GAME rate.
            mManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME );
        }
    }
    /**
     * Called from onPause. It releases the wake lock so the screen is not held once the call UI
     * leaves the foreground, then stops sensor updates.
     */
    public void unRegisterSensor(){
        //注销距离感应器
        if (AppUtils.SensorIsAvailable(this)) {
            if(localWakeLock != null){
                try {
                    // Releasing a lock that is not held throws a RuntimeException; it is caught
                    // and printed so the pause continues.
                    localWakeLock.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // This branch is reached only when initSensorManager never ran, for example when
                // the sensor check failed during setup.
                Log.e(TAG,"Wakelock reference is null");
            }

            if(mManager != null){
                mManager.unregisterListener(this);
            }
        }
    }

    @Override
    public void initViewsAndListeners() {

        // Root layout; updateUserInfoUI and the avatar-reload broadcast later set the blurred face
        // as its background.
        speakActivityLayout = (RelativeLayout) findViewById(R.id.speaking_activity);

        //好友头像
        friendImage   = (ImageView) findViewById(R.id.friend_con);

        //头像名字控件
        buddyNameText = (TextView) findViewById(R.id.show_buddy_name);

        //更换好友头像
        if(!StringUtils.stringEmpty(facePath)) {

            //头像更换
            updateUserIcon(facePath, friendImage);
        }

        //ViewPage控件,展示对方头像墙
        viewPager     = (ViewPagerTransform) findViewById(R.id.image_viewpager);
        // Keeps up to three pages on each side of the current gallery page alive.
        viewPager.setOffscreenPageLimit(3);//预加载的数量

        //关闭通话按钮
        hangUpImage   = (ImageView) findViewById(R.id.hang_up_button);
        // The hang-up, speaker, switch and gift views all share onClick, which dispatches on the
        // view ID.
        hangUpImage.setOnClickListener(this);

        //扬声器
        voiceImage = (ImageView) findViewById(R.id.voice_btn);
        voiceImage.setOnClickListener(this);

        //切换到视屏
        switchButton = (Button) findViewById(R.id.switch_btn);
        switchButton.setOnClickListener(this);

        //切换布局
        switchLayout  = (LinearLayout) findViewById(R.id.switch_btn_layout);

        //添加好友控件
        addFriendText = (TextView) findViewById(R.id.add_friend_tips);

        //礼物商城控件
        bottomRightGift = (ImageView) findViewById(R.id.gift_icon);
        bottomRightGift.setOnClickListener(this);

        //显示通话时间控件
        showTimerText = (TextView) findViewById(R.id.show_timer);

        //UI初始化完毕,获取对方信息用于UI展示
        if(mFriendID > 0) {
            // Profile request. Without a positive ID no name is set here, and since
            // fillAdapterData runs only from updateUserBaseInfo, the gallery stays empty.
            this.callingController.getUserBasicsInfo(mFriendID);
        }

        //按通话类型显示或隐藏切换布局
        if (speakType == 2 || speakType == 3) {
            // The switch layout is visible only for type 1. Types 2, 3 and 4 hide it, and any
            // other value keeps the layout's default.
            switchLayout.setVisibility(View.GONE);
        } else if (speakType == 1) {
            switchLayout.setVisibility(View.VISIBLE);
        } else if (speakType == 4) {
            switchLayout.setVisibility(View.GONE);
        }

        //设置添加好友控件可见
        addFriendText.setVisibility(View.VISIBLE);

        //初始化显示时间
        updateCurrentTimer("00:00");

        //启动通话计时器
        this.callingController.startTimer(speakType);
    }

    @Override
    protected void onResume() {
        // Reads the stored speaker state on each resume, so the button matches it after returning
        // to the screen.
        super.onResume();

        //更新按钮状态
        speakIsOpen = AppSharedData.getAudioManagerIsOpen();
        // Passes false as the third argument here, while the tap in onClick passes true.
        ViewUtils.updateSpeakButtonState(voiceImage,speakIsOpen,false,false);

        //设置目前是否属于通话界面
        this.callingController.setIsInSpeakingUi(true);

        //主动关闭通话消息推送栏
        NotificationHelper.cancelSpeakingNofity();

        // 开启距离感应器识别
        registerSensor();
    }

    /***
     * 填充照片墙数据,没有照片时使用头像
     * @param listData
     */
    private void fillAdapterData(ArrayList<JsonLookUserInfoBean.GalleryInfo> listData,String userFaceUrl ){
        // A null or empty gallery gets the single-face fallback.
        if(listData == null || listData.isEmpty()){
            // Example: gallery is null and face is "a.jpg", so the pager shows one page holding
            // "a.jpg".
            listData = new ArrayList<JsonLookUserInfoBean.GalleryInfo>();
            JsonLookUserInfoBean.GalleryInfo galleryInfo = new JsonLookUserInfoBean.GalleryInfo();
            galleryInfo.image = userFaceUrl;
            listData.add(galleryInfo);
        }

        //加载adapater
        this.speakGalleryAdapter = new SpeakGalleryAdapter(this,listData);

        //绑定数据
        this.viewPager.setAdapter(this.speakGalleryAdapter);
    }

    /**
     * Loads the image at facePath into iconImage with a circular crop.
     */
    public void updateUserIcon(String facePath, ImageView iconImage) {
        GlideUtils.loadCircleImage(facePath,iconImage);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Clears the in-call flag on the controller and then turns off the proximity handling.
        this.callingController.setIsInSpeakingUi(false);

        //取消距离感应器监听
        unRegisterSensor();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop clears the same flag again, so it is false even when onPause did not reach that
        // point.
        this.callingController.setIsInSpeakingUi(false);
    }

    /**
     * Shows the gift effect only when no effect is already playing.
     */
    private void startGiftAnmantion(String imageUrl ){
        if (m_ChatGiftAnimation != null) {
            if (m_ChatGiftAnimation.m_playing == false) {

                if (!StringUtils.stringEmpty(imageUrl)) {

                    // The bitmap is read from the local Initialize file cache, using the name
                    // taken from the URL. If that file is missing, no animation runs and nothing
                    // is downloaded.
                    String lightImageName = NetworkUtils.getNetUrlNameBy(imageUrl);
                    Bitmap lightBitMap =FileManager.GetBitmap(FileManager.FileType.Initialize, lightImageName);

                    if (lightBitMap != null) {
                        m_ChatGiftAnimation.start(lightBitMap,false);
                    }
                }
            }
        }
    }

    /*** 更新当前时间 */
    public void  updateCurrentTimer(String timerText){

        //更新计时器
        this.callingController.setSpeakingTime(timerText);

        //更新时间
        SpannableString string = new SpannableString(timerText);
        // White colour over the whole text, from index 0 to length. The controller receives the
        // same time text first.
        ForegroundColorSpan spanStringMax = new ForegroundColorSpan(Color.WHITE);
        string.setSpan(spanStringMax, 0, string.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        showTimerText.setText(string);
    }

    /*** 显示对方信息*/
    public void updateUserInfoUI(Object basicsUser){

        // For any object that is neither profile type, nickname stays null and the name view shows
        // the numeric peer ID.
        String nickname = null;
        //获取性别信息
        if (basicsUser instanceof JsonLookUserInfoBean.BasicsLookUserInfo) {
            JsonLookUserInfoBean.BasicsLookUserInfo userNew = (JsonLookUserInfoBean.BasicsLookUserInfo) basicsUser;
            nickname = userNew.nickname;

            //用户头像
            if (!StringUtils.stringEmpty(userNew.face)) {
                // face takes priority and thumb is the fallback. If both are empty, the earlier
                // facePath (for example from the Intent) is kept.
                facePath = userNew.face;
            } else {
                if (!StringUtils.stringEmpty(userNew.thumb)) {
                    facePath = userNew.thumb;
                }
            }

            //设置用户性别
            userSex = userNew.sex;

        } else {
            // Same field mapping for the other profile type.
            if (basicsUser instanceof BasicsUserInfo) {
                BasicsUserInfo userNew = (BasicsUserInfo) basicsUser;
                nickname = userNew.nickname;

                //用户头像
                if (!StringUtils.stringEmpty(userNew.face)) {
                    facePath = userNew.face;
                } else {
                    if (!StringUtils.stringEmpty(userNew.thumb)) {
                        facePath = userNew.thumb;
                    }
                }

                //设置用户性别
                userSex = userNew.sex;
            }
        }

        //更新对方名字
        if (StringUtils.stringEmpty(nickname) == false) {
            buddyNameText.setText(nickname);
        } else {
            // Example: no nickname and mFriendID 123, so the name view shows "123".
            buddyNameText.setText(String.valueOf(mFriendID));
        }

        //加载背景图片
        if(!StringUtils.stringEmpty(facePath)) {

            //头像更换
            updateUserIcon(facePath, friendImage);

            // The callback broadcasts USER_HEAD_RELOAD only while lastSetBackgroundUrl is null,
            // meaning no background has been set yet. The receiver then retries loading the
            // bitmap.
            Bitmap bigBitmap = ImageUtils.getMaxBigZoomBitmap(facePath, new FastCallBack() {
                @Override
                public void callback(int eventModel, Object ob) {
                    if(lastSetBackgroundUrl == null) {
                        Intent intent = new Intent(USER_HEAD_RELOAD);
                        AppContext.getInstance().getApplication().sendBroadcast(intent);
                    }
                }
            });


            // On success the face URL is remembered, the bitmap is blurred with radius 20 and set
            // as the background. On failure the field is reset to null so the reload callback can
            // fire.
            if(bigBitmap != null) {
                lastSetBackgroundUrl = facePath;
                //高斯模糊度背景
                bigBitmap = ImageUtils.fastblur(this, bigBitmap, 20);
                speakActivityLayout.setBackgroundDrawable(new BitmapDrawable(bigBitmap));
            }else{
                lastSetBackgroundUrl = null;
            }
        }
    }


    /**
     * Holds the facePath of the last background that was set, or null when none is set. The load
     * callback in updateUserInfoUI reads it.
     */
    private String lastSetBackgroundUrl = null;
    /*** 加载对方基本信息 */
    public void updateUserBaseInfo(JsonLookUserInfoBean userLoginInfo){
        // userLoginInfo itself must not be null. A response with null data leaves the UI
        // unchanged.
        if(userLoginInfo.data != null){
            JsonLookUserInfoBean.BasicsLookUserInfo lokkInfo = userLoginInfo.data;
            if (lokkInfo != null) {

                // The profile is kept in userInfo before the UI and gallery are filled from it.
                userInfo = lokkInfo;

                //更新UI
                updateUserInfoUI(userInfo);

                //填充adapter
                fillAdapterData(lokkInfo.gallery, lokkInfo.face);
            }
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.gift_icon:{
                //礼物商城
                Bundle bundle = new Bundle();
                // The gift shop receives the peer ID under friend_id_key.
                bundle.putLong("friend_id_key",mFriendID);
                AppUtils.startForwardActivity(this, LookGiftShoppingActivity.class, false, bundle);
                break;
            }
            case R.id.voice_btn:{

                //控制扬声器是否开启
                speakIsOpen = !speakIsOpen;
                // Flips only the local flag and the button state. onResume later reloads the flag
                // from AppSharedData.
                ViewUtils.updateSpeakButtonState(voiceImage,speakIsOpen,true,false);
                break;
            }
            case R.id.switch_btn:{

                // Set before ending the call, so the talkclearcall broadcast for this talk does
                // not play a ringtone or open the comment screen a second time.
                isHangUp = true;
                //关闭开启的通话界面
                if (speakType == 1) {
                    // Unlike clickHungUpButton, this path neither calls TalkLeave nor broadcasts
                    // the close-matching action. It does play ringtone code 3 for type 1.
                    talkHungUp(mTalkID);
                    SendBroadCastToServiceUtils.sendBroad_PlayRingtone(3);
                }
                if (speakType == 4) {
                    talkHungUp(mTalkID);
                }
                if (speakType == 2 || speakType == 3) {
                    ImSession.GetInstance().NatStop();
                }
                // Every speakType reaches callOverDesc, including values that trigger no ImSession
                // call.
                this.callOverDesc();
                break;
            }
            case R.id.hang_up_button:{
                //关闭
                clickHungUpButton();
                break;
            }
            default:break;
        }
    }

    /*** 点击挂断按钮*/
    public void clickHungUpButton(){
        // Marks the hang-up as local before any ImSession call, so the resulting talkclearcall
        // broadcast is skipped.
        isHangUp = true;

        //关闭正在匹配的界面
        sendBroadcast(new Intent("com.gartavan.aiyou.matcha.activity.close"));

        //关闭开启的通话界面
        if (speakType == 1) {
            // Type 1 hangs up and also leaves the talk, type 4 only hangs up, and types 2 and 3
            // use NatStop.
            talkHungUp(mTalkID);
            ImSession.GetInstance().TalkLeave();
        }else{
            if(speakType == 4){
                talkHungUp(mTalkID);
            }else{
                if(speakType == 2 || speakType == 3){
                    ImSession.GetInstance().NatStop();
                }
            }
        }

        // Opens the comment screen for every speakType, even one for which no branch above ran.
        this.callOverDesc();
    }

    /**
     * Sound channels stop before the hang-up request is sent, so no audio keeps running while the
     * request is in flight.
     */
    public  void talkHungUp(int talkId){
        //停止通话线程
        ImSession.stopSoundChannels();

        //请求挂断通话
        ImSession.GetInstance().TalkHungup(talkId);
    }

    /*** 好友加关注成功 */
    public void updateFollowSuccess(){
        // Guarded because this can run before initViewsAndListeners has found the view.
        if(this.addFriendText != null) {
            this.addFriendText.setText("你已关注了对方");
        }
    }
    /*** 好友加关注失败 */
    public void updateFollowFailure(String errorStr){
        if(this.addFriendText != null) {
            // An empty error string leaves the previous text in place.
            if(!StringUtils.stringEmpty(errorStr)) {
                this.addFriendText.setText(errorStr);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the screen can only be left through the paths that end the
        // call.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            //拦截返回键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //主动关闭通话消息推送栏
        NotificationHelper.cancelSpeakingNofity();

        //取消注册广播
        if(speakReceiver != null) {
            // The field is cleared after unregistering, so a repeated onDestroy does not
            // unregister twice.
            unregisterReceiver(speakReceiver);
            speakReceiver = null;
        }

        // Stops the timer that initViewsAndListeners started.
        this.callingController.stopTimer();

        //恢复音频模式
        CallAudioVolume.Instance().setModelReduction();

        //通信功能结束
        speaking = false;
    }

    @Override
    public void finish() {
        //关闭通话界面
        super.finish();
        // Runs the close animation. Sound channels are then stopped, which may repeat a stop
        // already made in talkHungUp.
        overridePendingTransition(0, R.anim.activity_close);
        //再关闭通话线程
        ImSession.stopSoundChannels();
    }

    /***
     * 通话的金额已经消费完毕,提示金额不足引导充值,或者显示文字
     */
    public void showGoldFinishedDialog(){
        final CustomizeDialogs imageDialog = new CustomizeDialogs(this);
        String messageText = null;
        // ServerApi.review chooses the dialog. When it is 1, a single acknowledge button is shown;
        // otherwise the dialog offers cancel and top-up.
        if(ServerApi.review == 1){
            messageText = "金币不足剩余通话";
            imageDialog.setMessage(messageText);
            imageDialog.setTitleText("温馨提示");
            imageDialog.setButtonText("我知道了",null);
        }else{
            messageText = "金币不足剩余通话，请充值金币";
            imageDialog.setMessage(messageText);
            imageDialog.setTitleText("金币余额不足");
            imageDialog.setButtonText("取消", "去充值");
        }
        // The dialog cannot be dismissed by touching outside it or by pressing back, so the user
        // must pick a button.
        imageDialog.setCanceledOnTouchOutside(false);
        imageDialog.setCancelable(false);

        imageDialog.setButtonProperty(new CustomizeDialogs.IDialogsCallBack() {
            @Override
            public void DialogsCallBack(CustomizeDialogs.ButtonType type, CustomizeDialogs thisDialogs) {
                switch (type) {
                    case leftButton://取消
                    {
                        // Dismissing through the left button, which in review mode is the only
                        // button, opens the comment screen.
                        imageDialog.dismiss();
                        SpeakingActivity.this.callOverDesc();
                    }
                    break;
                    case rightButton://去充值
                    {
                        imageDialog.dismiss();
                        // The top-up screen opens only when review is 0; this path does not call
                        // callOverDesc.
                        if(ServerApi.review == 0){
                            //充值金币
                            AppUtils.startForwardActivity(SpeakingActivity.this, TopUpCoinsActivity.class,true);
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        });

        imageDialog.show();
    }

    /**** 接收通话相关广播 */
    public class SpeakReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The action is tested against each branch below, and one broadcast matches at most
            // one of them.
            String action = intent.getAction();

            //耳机已经插入
            if("com.gartavan.aiyou.Earphone.insertion.action".equals(action)){

                //插入耳机
                speakIsOpen = false;
                // Plugging in a headset turns the speaker flag off; unplugging turns it back on.
                ViewUtils.updateSpeakButtonState(voiceImage, speakIsOpen, false, false);
            }

            //耳机已经拔出
            if("com.gartavan.aiyou.Earphone.pull.out.action".equals(action)){
                //拔出耳机
                speakIsOpen = true;
                ViewUtils.updateSpeakButtonState(voiceImage,speakIsOpen,false,false);
            }

            //电话来电
            if("com.abo.yuai.telephony.call_in.action".equals(action)){

                // Marks the end as local, stops both the NAT session and the talk for every
                // speakType, and closes the screen without the comment dialog.
                isHangUp = true;

                //关闭正在匹配的界面
                sendBroadcast(new Intent("com.gartavan.aiyou.matcha.activity.close"));

                //结束当前通话
                ImSession.GetInstance().NatStop();
                talkHungUp(mTalkID);
                SpeakingActivity.this.finish();
            }

            //接受IM消息
            if("com.gartavan.aiyou.message_receiver_action".equals(action)){

                //获取当前聊天者ID
                long mFriendId = intent.getLongExtra("friend_id", 0);
                // A missing or zero sender ID ends handling.
                if (mFriendId <= 0) {
                    return;
                }

                //只读取当前对象的消息
                if(mFriendId != SpeakingActivity.this.mFriendID){
                    // Messages from anyone other than the current peer are ignored.
                    return;
                }

                //获取推送的IM消息
                if (intent.getSerializableExtra("msg_info") != null) {

                    MessageBody mbody = (MessageBody) intent.getSerializableExtra("msg_info");
                    if (mbody != null) {

                        //如果是礼物消息
                        if (mbody.commType == 6 && mbody.msg_send_type == 1) {

                            // Only the message types named by the condition above reach this
                            // point, and the body is split on underscores.
                            String messageBody = mbody.msg_body;
                            if (StringUtils.stringEmpty(messageBody) == false) {
                                //获取礼物响应字符串,第三段为礼物图片
                                String[] aryGifts = messageBody.split("_");
                                // Needs at least four parts and uses the third one. Example:
                                // "a_b_c_d" gives "c" as the image URL.
                                if ((aryGifts != null) && (aryGifts.length >= 4)) {

                                    String grayImage = aryGifts[2];

                                    if(!StringUtils.stringEmpty(grayImage)){
                                        startGiftAnmantion(grayImage);
                                    }
                                }

                            }
                        }

                    }

                }
            }

            //语音数据接收失败
            if ("com.gartavan.aiyou.speaking_rtpreceive_failed_action".equals(action)) {
                // Losing incoming voice data ends the call the same way the hang-up button does.
                clickHungUpButton();
            }

            //通话挂断
            if("com.abao.yuai_talkclearcall".equals(action)){

                //找到对方的通话ID
                int talkId = intent.getIntExtra("TalkID",0);
                // A positive GoldFinished value means the call ended because coins ran out, so the
                // coin dialog is shown instead.
                int GoldFinished = intent.getIntExtra("GoldFinished",0);
                // Only a broadcast for this call's talk ID is handled; a different ID is only
                // logged and the call continues.
                if(mTalkID == talkId){
                    //停止通话线程
                    ImSession.stopSoundChannels();

                    if(GoldFinished > 0){
                        //提示金币
                        SendBroadCastToServiceUtils.sendBroad_PlayRingtone(8);
                        //金币不足关闭
                        showGoldFinishedDialog();
                    }else {
                        // Skipped after a local hang-up, because that path has already opened the
                        // comment screen.
                        if(isHangUp == false) {
                            if (speakType == 1) {
                                // Ringtone code 1 is played for type 1 and code 9 for every other
                                // type.
                                SendBroadCastToServiceUtils.sendBroad_PlayRingtone(1);
                            } else {
                                SendBroadCastToServiceUtils.sendBroad_PlayRingtone(9);
                            }
                            SpeakingActivity.this.callOverDesc();
                        }
                    }

                    Log.i(TAG, "对方挂断电话!");
                }else{
                    Log.e(TAG, "对方挂断电话,但是ID不同????????");
                }
            }

            //挂断电话2
            if("com.abao.yuai_natstop".equals(action)){

                // Unlike talkclearcall, this branch checks neither a talk ID nor isHangUp before
                // acting.
                int GoldFinished = intent.getIntExtra("GoldFinished",0);

                Log.i(TAG, "对方挂断电话!");
                //停止通话线程
                ImSession.stopSoundChannels();

                if(GoldFinished > 0){
                    //提示金币
                    SendBroadCastToServiceUtils.sendBroad_PlayRingtone(8);
                    //金币不足关闭
                    showGoldFinishedDialog();
                }else{

                    SendBroadCastToServiceUtils.sendBroad_PlayRingtone(9);
                    SpeakingActivity.this.callOverDesc();
                }
            }

            //心跳超时访问
            if("com.abao.yuai_transportfailed".equals(action)){
                // A heartbeat timeout is only logged and does not end the call.
                Log.i(TAG, "心跳超时了!");
            }

            if(USER_HEAD_RELOAD.equals(action)){
                //头像下载完成,刷新背景
                Bitmap bigBitmap = ImageUtils.getMaxBigZoomBitmap(facePath, null);

                // Same background update as in updateUserInfoUI, including resetting the URL to
                // null on failure.
                if(bigBitmap != null) {
                    lastSetBackgroundUrl = facePath;
                    //高斯模糊度背景
                    bigBitmap = ImageUtils.fastblur(SpeakingActivity.this, bigBitmap, 20);
                    speakActivityLayout.setBackgroundDrawable(new BitmapDrawable(bigBitmap));
                }else{
                    lastSetBackgroundUrl = null;
                }
            }

        }

    }


    /****************************距离感应器传感器方法 **********************************/

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] is the proximity distance. Exactly 0.0 counts as near; any other reading
        // counts as far.
        float[] samples = event.values;

        if(samples != null && event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            // Example: a reading of 0.0 acquires the lock if it is not held, and a later reading
            // of 5.0 releases it.
            if (samples[0] == 0.0) {
                //near - dimiss the screen.
                if(!localWakeLock.isHeld()) {
                    localWakeLock.acquire(); // screen off
                }
            } else {
                //far - release the screen.
                if(localWakeLock.isHeld()) {
                    // Turning off reference counting makes one release drop the lock even if it
                    // was acquired more than once.
                    localWakeLock.setReferenceCounted(false);
                    try {
                        localWakeLock.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void keyCodePressedHome() {
        //按下主屏键
        NotificationHelper.inSpeakingNotify(this.callingController, ImageUtils.getMaxBigZoomBitmap(facePath, null));
    }

    //通话结束后，跳转到评论对话框
    public void callOverDesc(){
        // The comment screen receives the peer ID and sex under user_id_key and user_sex_key.
        Bundle bundle = new Bundle();
        bundle.putLong("user_id_key",mFriendID);
        bundle.putInt("user_sex_key", userSex);
        AppUtils.startForwardActivity(this, CommentDialogActivity.class, true, bundle);
    }
}
