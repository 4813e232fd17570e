package com.gartavan.aiyou.ui;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.prirabex.voicegames.voip.ImSession;
import com.prirabex.voicegames.webapi.AccountApi;
import com.prirabex.voicegames.webapi.DictionariesApi;
import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.db.DB_Message;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.init.LogUtils;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.json.JsonNewVersionInfo;
import com.gartavan.aiyou.json.JsonPPBean;
import com.gartavan.aiyou.media.MyRingAudio;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;
import com.gartavan.aiyou.service.SendBroadCastToServiceUtils;
import com.gartavan.aiyou.tool.ViewUtils;
import com.gartavan.aiyou.ui.activity.HomeOldActivity;
import com.gartavan.aiyou.ui.activity.MessageActivity;
import com.gartavan.aiyou.ui.activity.RankListActivity;
import com.gartavan.aiyou.ui.activity.UserCenterActivity;
import com.gartavan.aiyou.ui.activity.call.Calling_In_Activity;
import com.gartavan.aiyou.ui.activity.call.MatchingActivity;
import com.gartavan.aiyou.ui.activity.call.SpeakingActivity;
import com.gartavan.aiyou.ui.activity.setting.PublicWebModuleActivity;
import com.gartavan.aiyou.ui.activity.user.AppGuideActivity;
import com.gartavan.aiyou.ui.dialog.CustomizeDialogs;
import com.gartavan.aiyou.ui.dialog.CustomizeUpgradeDialogs;
import com.gartavan.aiyou.ui.utils.CallInWindow;
import com.gartavan.aiyou.ui.utils.InitializeUtils;
import com.gartavan.aiyou.ui.utils.SystemStatusManager;

import java.io.IOException;

public class MainActivity extends TabActivity implements View.OnClickListener {
	public static final String TAG = "MainActivity";
	public static final String PP_Flag = "is_first_mobile_register";
	public static final String APP_EXIT_ACTION = "main.app.exit";
	public static final String APP_KICK_OFF = "main.user.kickoff";
	public static final String APP_EXIT_FAILURE_STR = "main.app.exit.failure";
	public static final String IS_SERVICE_OPEN = "is_service_open";
	private TabHost tabHost;
	private Intent discoverIntent;
    private Intent friendIntent;
    private Intent bbsIntent;
    private Intent userIntent;
	private RelativeLayout centerBtn;
	private View discoverLayout;
	private View friendLayout;
	private View userLayout;
	private View communityLayout;
	private ImageView discoverImage;
	private ImageView friendImage;
	private ImageView userImage;
	private ImageView communityImage;
	private TextView discoverText;
	private TextView friendText;
	private TextView userText;
	private TextView communityText;
	private TextView readText;
	private LinearLayout bottomTabLayout;
	public CustomizeUpgradeDialogs customizeDialogs=null;//升级dialog
	private IntentFilter intentFilter;
	//app是否为第一次启动
	public boolean isFristMobileRegister = false;// 判断是否第一次启动app
	public String openInterfaceUrl = null;// pp登录打开的接口地址
	private MyReceiver myReceiver;

	public static boolean isshowCurrentEnterRoomInfo=false;//是否显示实时房间信息
	
	public static final int GET_PP_URL_SUCCESS = 1;
	public static final int GET_PP_URL_FAILURE = 2;
	
	public static final int Check_APP_Upgrade_SUCCESS = 11;
	public static final int Check_APP_Upgrade_FAILURE = 22;
	
    public int tabSelectIndex=4;
    private boolean isActivityState = false;
    
    @SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GET_PP_URL_SUCCESS:
					if (msg.obj != null) {
						JsonPPBean requestResult = (JsonPPBean) msg.obj;
						if (requestResult.data != null && requestResult.data.output != null) {
							String url = requestResult.data.output;
							if (!StringUtils.stringEmpty(url)) {
								openInterfaceUrl = url;
								if (!AppSharedData.isAlreadOpenMain()) {
									AppSharedData.setFirstOpenMainState();
									if (isFristMobileRegister
											&& (StringUtils.getChannelCode() == 2
											|| StringUtils.getChannelCode() == 34
											|| StringUtils.getChannelCode() == 15)
											&& !StringUtils.stringEmpty(openInterfaceUrl)) {
									    showPPZhushouDialog(openInterfaceUrl);
									}
								}
							}
						}
					}
					break;
				case Check_APP_Upgrade_SUCCESS:
					if(msg.obj!=null){
						JsonNewVersionInfo jsonNewVersionInfo=(JsonNewVersionInfo)msg.obj;
						if(jsonNewVersionInfo!=null && jsonNewVersionInfo.data!=null){
							JsonNewVersionInfo.VersionInfo versionInfo=jsonNewVersionInfo.data;
							String appVersion=AppUtils.getApkVersion(AppContext.getInstance().getApplication());
							if(!StringUtils.stringEmpty(appVersion) && !StringUtils.stringEmpty(versionInfo.getVer()) ){
								int checkResult=AppUtils.compareVersion(versionInfo.getVer(), appVersion);
								if(checkResult > 0){
									//1：强制升级；0：可选升级
									if(versionInfo.getIsUpdate()==1){
										showUpgradeInfoDialog(versionInfo, true);
									}else if(versionInfo.getIsUpdate()==0){
										String noUpgradeVersion=AppSharedData.getUserNoUpgradeCurrentVersion();
										if(!StringUtils.stringEmpty(noUpgradeVersion) && noUpgradeVersion.equals(versionInfo.getVer())){
											
										}else{
											showUpgradeInfoDialog(versionInfo, false);
										}
									}
								}
							}
						}
					}
					break;
				default:
					break;
			}
		}
	};
	public void setTranslucentStatus() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        Window win = getWindow();
	        WindowManager.LayoutParams winParams = win.getAttributes();
	        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
	        winParams.flags |= bits;
	        win.setAttributes(winParams);
	    }
		SystemStatusManager tintManager = new SystemStatusManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(0);//通知栏所需颜色
	}
	public boolean checkIsDebug() {
		ApplicationInfo info = getApplicationInfo();
		return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTranslucentStatus();
		setContentView(R.layout.activity_main);
		AppContext.getInstance().addActivity(this);
		isshowCurrentEnterRoomInfo=false;
		isFristMobileRegister = getIntent().getBooleanExtra(PP_Flag, false);
		initViewsAndListeners();
		initViewsUI();

		// 加载json数据
		if (isFristMobileRegister && (StringUtils.getChannelCode() == 2
				|| StringUtils.getChannelCode() == 34 
				|| StringUtils.getChannelCode() == 15)) {// pp助手渠道
			// 打开pp助手
			openWebviewByPPzhushou();
		}

		sendBroadcast(new Intent("com.gartavan.aiyou.user.login"));
		if (StringUtils.getChannelCode() == 1) {
		}
		OnlineConfigAgent.getInstance().updateOnlineConfig(this);
		OnlineConfigAgent.getInstance().setDebugMode(false);

		InitializeUtils.getInstance().checkInitializeList();
		requestBadwordList();
		checkAppUpgradeIpl();
	}
	private void requestBadwordList(){
		OkHttpClient mOkHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(com.prirabex.voicegames.webapi.ProcolApi.getInstance().getHttpUrl() + "?service=Dic.badwordlist")
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            	
            }
            @Override
            public void onResponse(Response response) throws IOException {
                String htmlStr =  response.body().string();
                if(response.isSuccessful() && !StringUtils.stringEmpty(htmlStr)){
                	AppSharedData.saveSensitiveWords(htmlStr);
                }
            }
        });
	}
	
	public void initViewsUI() {
		myReceiver = new MyReceiver();
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.gartavan.aiyou.message_state_update_action");
		intentFilter.addAction("com.gartavan.aiyou.message_receiver_action");
		intentFilter.addAction(APP_EXIT_ACTION);
		intentFilter.addAction(APP_KICK_OFF);
		intentFilter.addAction("com.gartavan.aiyou.jpush_reload_bbs_plant");
		intentFilter.addAction("com.gartavan.aiyou.service.upgrade_start");
		intentFilter.addAction("com.gartavan.aiyou.service.upgrade_downing");
		intentFilter.addAction("com.gartavan.aiyou.service.upgrade_stop");
		registerReceiver(myReceiver, intentFilter);
		//从后台切换至前台，检测是否有新通道过来
		appBackgroundSwitchFront(getIntent());
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
		return tabHost.newTabSpec(tag).setIndicator(getString(resLabel),
				getResources().getDrawable(resIcon)).setContent(content);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (ImSession.GetInstance().GetLoginStatus() == 0){
			ImSession.onTransportFailed();
		}	
	}

	@Override
	protected void onNewIntent(Intent intent) {
		//从后台切换至前台，检测是否有新通道过来
		appBackgroundSwitchFront(intent);
		super.onNewIntent(intent);
	}
	/**
	 * 从后台切换至前台，检测是否有新
	 * 检测新通道呼叫
	 * @param intent
	 */
	public void appBackgroundSwitchFront(Intent intent){
		//从后台切换到前台
		boolean isFromSevice=intent.getBooleanExtra(IS_SERVICE_OPEN, false);
		if(isFromSevice){
			CallInWindow.CallParameteInfo callParameteInfo=(CallInWindow.CallParameteInfo)intent.getSerializableExtra("call_in_info");
			Bundle bundle = new Bundle();
			if(callParameteInfo!=null){
				bundle.putSerializable("call_in_info", callParameteInfo);
			}
			int speakType=intent.getIntExtra("speak_type", 0);
			String facePath=intent.getStringExtra("User_face");
			int sex=intent.getIntExtra("User_sex", 0);
			bundle.putString("User_face", facePath);
			bundle.putInt("speak_type", speakType);
			bundle.putInt("User_sex", sex);
			if (AppSharedData.callInStyleIsSelected()) {
				AppUtils.startForwardActivity(this, SpeakingActivity.class,false, bundle, true);
			}else{
				AppUtils.startForwardActivity(this, Calling_In_Activity.class, false, bundle, true);
			}	
		}
	}
	public void initViewsAndListeners() {
		tabHost = getTabHost();
		discoverIntent = new Intent(this, RankListActivity.class);
		friendIntent = new Intent(this, MessageActivity.class);
		userIntent = new Intent(this, UserCenterActivity.class);
		bbsIntent = new Intent(this, HomeOldActivity.class);
		TabHost localTabHost = tabHost;
		localTabHost.addTab(buildTabSpec("discover_tab",
				R.string.tab_two_text,
				R.drawable.menu_rankings_icon_normal,
				discoverIntent));
		localTabHost.addTab(buildTabSpec("friend_tab",
				R.string.tab_three_text,
				R.drawable.menu_message_icon_normal,
				friendIntent));
		localTabHost.addTab(buildTabSpec("user_tab",
				R.string.tab_four_text,
				R.drawable.menu_my_icon_normal,
				userIntent));
		localTabHost.addTab(buildTabSpec("bbs_tab",
				R.string.tab_five_text,
				R.drawable.menu_supei_icon_normal,
				bbsIntent));
        readText=(TextView)findViewById(R.id.show_new_notify);
        updateNewImageState();
		// 初始化控件
		discoverLayout = findViewById(R.id.tab_discover_layout);
		friendLayout = findViewById(R.id.tab_friend_layout);
		userLayout = findViewById(R.id.tab_user_layout);
		communityLayout=findViewById(R.id.tab_community_layout);
		discoverLayout.setOnClickListener(this);
		friendLayout.setOnClickListener(this);
		userLayout.setOnClickListener(this);
		communityLayout.setOnClickListener(this);
		discoverImage = (ImageView) findViewById(R.id.tab_discover_image);
		friendImage = (ImageView) findViewById(R.id.tab_friend_image);
		userImage = (ImageView) findViewById(R.id.tab_user_image);
		communityImage = (ImageView) findViewById(R.id.tab_community_image);
		centerBtn=(RelativeLayout)findViewById(R.id.center_btn);
		centerBtn.setOnClickListener(this);
		discoverText = (TextView) findViewById(R.id.tab_discover_text);
		friendText = (TextView) findViewById(R.id.tab_friend_text);
		userText = (TextView) findViewById(R.id.tab_user_text);
		communityText = (TextView) findViewById(R.id.tab_community_text);
		bottomTabLayout=(LinearLayout)findViewById(R.id.tab_bottom_layout);
		//初始化显示
		setTabSelection(tabSelectIndex);
	}
	//更新未读操作
	public void updateNewImageState(){
		int readCount=DB_Message.getMessageNotReadCount();
		if(readCount>0){
			readText.setVisibility(View.VISIBLE);
			if(readCount>99){
				readText.setText("99+");
			}else{
				readText.setText(String.valueOf(readCount));
			}
			if(readCount>=10){
				readText.setBackgroundResource(R.drawable.red_bg);
			}else{
				readText.setBackgroundResource(R.drawable.red_bg_bai1);
			}
		}else{
			readText.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_discover_layout:
			setTabSelection(1);
			break;
		case R.id.tab_friend_layout:
			setTabSelection(2);
			break;
		case R.id.tab_user_layout:
			setTabSelection(3);
			break;
		case R.id.tab_community_layout:
			setTabSelection(4);
			break;
		case R.id.center_btn:
			centerBtn = (RelativeLayout)findViewById(R.id.center_btn);
			sendBroadcast(new Intent("com.gartavan.aiyou.return_desktop"));
			startMatchActivity();
			break;
		default:
			break;
		}
	}

	public void startMatchActivity() {
		if (!NetworkUtils.isNetworkAvailable()) {
			Toast.makeText(MainActivity.this,StringUtils.getResourcesString(R.string.net_disconnect_error),Toast.LENGTH_SHORT).show();
		}else if(NetworkUtils.netStateIs2G(MainActivity.this)){
			Toast.makeText(MainActivity.this,StringUtils.getResourcesString(R.string.net_disconnect_2g),Toast.LENGTH_SHORT).show();
		} else {
			int currentSex = LoginUserSession.getInstance().getCurrentSex();// 当前用户性别
			if (currentSex == 0) {// 男用户+检测金币
				if (LoginUserSession.getInstance().getGoldCoinCount() < 50L) {
					// 金币不足，弹出提示
					showGoldLessDialog();
				} else {
					Class<MatchingActivity> c=MatchingActivity.class;
					Bundle bundle = new Bundle();
					AppUtils.startForwardActivity(MainActivity.this, c,false, bundle, true);
				}
			} else {// 女用户
				Class<MatchingActivity> c=MatchingActivity.class;
				Bundle bundle = new Bundle();
				AppUtils.startForwardActivity(MainActivity.this, c,false, bundle, true);
			}
		}
	}
	public void showGoldLessDialog(){
		CustomizeDialogs customizeDialogs=new CustomizeDialogs(MainActivity.this);
		customizeDialogs.setMessage("金币不足50,不能随机匹配在线女生");
		customizeDialogs.setTitleText("温馨提示");
		customizeDialogs.setButtonText("我知道了", null);
		customizeDialogs.setCanceledOnTouchOutside(false);
		customizeDialogs.setCancelable(false);
		customizeDialogs.setButtonProperty(new CustomizeDialogs.IDialogsCallBack() {
			@Override
			public void DialogsCallBack(CustomizeDialogs.ButtonType buttonType,
					CustomizeDialogs thisDialogs) {
				switch (buttonType) {
				case leftButton://正常左边
					customizeDialogs.dismiss();
					break;
				case rightButton://正常右边
					customizeDialogs.dismiss();
					break;
				default:
					break;
				}
			}
		});
		customizeDialogs.show();
	}
	/**
	 * 设置tab样式
	 * @param index
	 */
    private void setTabSelection(int index) {
    	tabSelectIndex=index;
    	AppSharedData.reset5MinutesNoOperaTime();
		// 每次选中之前先清楚掉上次的选中状态
		clearSelection(index);
		int selectColor = StringUtils.getResourceColor(R.color.orange_text_color);
		switch (index) {
		case 1:
			discoverImage.setImageResource(R.drawable.menu_rankings_icon_pressed);
			discoverText.setTextColor(selectColor);
			tabHost.setCurrentTabByTag("discover_tab");
			break;
		case 2:
			friendImage.setImageResource(R.drawable.menu_message_icon_pressed);
			friendText.setTextColor(selectColor);
			tabHost.setCurrentTabByTag("friend_tab");
			break;
		case 3:
			userImage.setImageResource(R.drawable.menu_my_icon_pressed);
			userText.setTextColor(selectColor);
			tabHost.setCurrentTabByTag("user_tab");
			break;
		case 4:
			communityImage.setImageResource(R.drawable.menu_supei_icon_pressed);
			communityText.setTextColor(selectColor);
			tabHost.setCurrentTabByTag("bbs_tab");
			break;
		default:
			break;
		}
		if (index != 0) {
			sendBroadcast(new Intent("com.gartavan.aiyou.return_desktop"));
		}
	}

	/**
	 * 清除掉所有的选中状态。
	 * 
	 * @param index
	 *            选择界面 1：发现界面 2：好友界面 3：我的界面 4：社区界面
	 */
	private void clearSelection(int index) {

		discoverImage.setImageResource(R.drawable.menu_rankings_icon_normal);
		friendImage.setImageResource(R.drawable.menu_message_icon_normal);
		userImage.setImageResource(R.drawable.menu_my_icon_normal);
		communityImage.setImageResource(R.drawable.menu_supei_icon_normal);
		int normalColor = StringUtils.getResourceColor(R.color.default_hint_color);
		discoverText.setTextColor(normalColor);
		friendText.setTextColor(normalColor);
		userText.setTextColor(normalColor);
		communityText.setTextColor(normalColor);
	}
	
    @Override
    protected void onResume() {
    	super.onResume();
    	isActivityState=true;
    	AppSharedData.reset5MinutesNoOperaTime();
    	MyRingAudio.getCallMusicPlayer().stopPlaying();// 停止铃声
    	if (ImSession.GetInstance().GetLoginStatus() == 0){
			//已异常退出，但无法检测
    		ImSession.onTransportFailed();
		   LogUtils.IM_Login_Log("#### IM_JNI onTransportFailed 1");
		}
    	/**
    	 * 友盟统计单独使用时，需要手工调用MobClickAgent.onResume(this)与MobClickAgent.onPause(this)
    	 */
    	MobclickAgent.onResume(this);
    	JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	/**
    	 * 友盟统计单独使用时，需要手工调用MobClickAgent.onResume(this)与MobClickAgent.onPause(this)
    	 */
    	MobclickAgent.onPause(this);
    	JPushInterface.onPause(this);
    	isActivityState=false;
    }
  
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myReceiver != null) {
			this.unregisterReceiver(myReceiver);
			myReceiver = null;
		}
		AppContext.getInstance().removeActivity(this);
	}
	
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            //显示主界面
        	sendBroadcast(new Intent("com.gartavan.aiyou.return_desktop"));
        	// 隐藏当前界面
        	moveTaskToBack(false);
        	result = true;
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }
    
    /**
	 * 弹出PPZhushou dialog
	 */
	public void showPPZhushouDialog(final String interfaceUrl) {
		String titleContent = "";
		String appName = StringUtils.getResourcesString(R.string.app_name);
		if (StringUtils.getChannelCode() == 2) {
			titleContent = "欢迎下载" + appName + "(应用宝专属版)，\n恭喜你获得优酷vip账号";
		} else if (StringUtils.getChannelCode() == 34) {
			titleContent = "欢迎下载" + appName + "(pp助手专属版)，\n恭喜你获得爱奇艺vip账号";
		} else if (StringUtils.getChannelCode() == 15) {
			titleContent = "欢迎下载" + appName + "(豌豆荚专属版)，\n恭喜你获得优酷vip账号";
		}
		ViewUtils.showCustomDialog(this, "取消", "领取", titleContent,
				new FastCallBack() {
					@Override
					public void callback(int eventModel, Object ob) {
						if (eventModel == 1) {
							if (!StringUtils.stringEmpty(interfaceUrl)) {
								String loadUrl = "http://www.portal.example/h5/index.php?action=qiy&data=" + interfaceUrl;
								Bundle address = new Bundle();
								address.putInt("viewFrom", 3);
								address.putString("title_name", "有奖下载");
								address.putString("url_path", loadUrl);
								AppUtils.startForwardActivity(MainActivity.this, PublicWebModuleActivity.class, false, address, true);
							}
						}
					}
				});
	}
	
	/**
     * 弹出升级dialog
     */
	public void showUpgradeInfoDialog(final JsonNewVersionInfo.VersionInfo versionInfo,boolean isForcedUpgrade){
		customizeDialogs=new CustomizeUpgradeDialogs(this);
		String desc=versionInfo.getDesc();
		if(!StringUtils.stringEmpty(desc)){
			if(desc.indexOf(";") > 0){
				desc=desc.replace(";", "\n");
			}
			customizeDialogs.setMessage(desc);
		}
		if(isForcedUpgrade){
			customizeDialogs.setButtonText(StringUtils.getResourcesString(R.string.btn_upgrade),null);
			customizeDialogs.setCanceledOnTouchOutside(false);
			customizeDialogs.setCancelable(false);
			// 强制升级：单按钮
			customizeDialogs.setSingleButton(new CustomizeUpgradeDialogs.IUpgradeDialogsCallBack() {
				@Override
				public void UpgradeDialogsCallBack(CustomizeUpgradeDialogs.ButtonType buttonType, CustomizeUpgradeDialogs thisDialogs) {
					customizeDialogs.setSingleButtonClickable();
					SendBroadCastToServiceUtils.sendBroad_AppUpgrade(versionInfo);
				}
			});
		}else{
			AppSharedData.setUserNoUpgradeCurrentVersion(versionInfo.getVer());
			customizeDialogs.setButtonText(StringUtils.getResourcesString(R.string.btn_cancle),
					StringUtils.getResourcesString(R.string.btn_upgrade));
			customizeDialogs.setCanceledOnTouchOutside(true);
			customizeDialogs.setCancelable(true);
			//可选升级
			customizeDialogs.setButtonProperty(new CustomizeUpgradeDialogs.IUpgradeDialogsCallBack() {
				@Override
				public void UpgradeDialogsCallBack(CustomizeUpgradeDialogs.ButtonType buttonType,CustomizeUpgradeDialogs thisDialogs) {
					switch (buttonType) {
						case leftButton://正常左边
							customizeDialogs.dismiss();
							break;
						case rightButton://正常右边
							if(customizeDialogs!=null){
								customizeDialogs.dismiss();
							}
							SendBroadCastToServiceUtils.sendBroad_AppUpgrade(versionInfo);
							break;
						default:
							break;
					}
				}
			});
		}
		customizeDialogs.show();
	}
	private void showStartActivity(boolean kickoff,String reasonStr) {
		// 跳转登陆界面，退出整个app
		AppContext.getInstance().finishAllActivity();
		if(LoginUserSession.getInstance().getLoginType() != 0){
		}
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_forward", true);
		bundle.putBoolean("kick_off_flag", kickoff);
		if(!StringUtils.stringEmpty(reasonStr)){
			bundle.putString("kick_off_reason", reasonStr);
		}
		AppUtils.startForwardActivity(MainActivity.this,AppGuideActivity.class, true, bundle);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		// 退出整个程序
		AppContext.getInstance().getApplication().kickoff();
	}
	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.gartavan.aiyou.message_state_update_action".equals(action)
					|| "com.gartavan.aiyou.message_receiver_action".equals(action)) {
				updateNewImageState();
			} else if (APP_EXIT_ACTION.equals(action)) {
				String failureStr = intent.getStringExtra(APP_EXIT_FAILURE_STR);
				showStartActivity(false,failureStr);
			} else if(APP_KICK_OFF.equals(action)){
				String kickOffReason = intent.getStringExtra("reason");
				showStartActivity(true,kickOffReason);
			}else if("com.gartavan.aiyou.service.upgrade_start".equals(action)){
				//Start App Upgrade
				if(customizeDialogs!=null){
					customizeDialogs.appStartUpgrade();
				}
			}else if("com.gartavan.aiyou.service.upgrade_downing".equals(action)){
				long progress=intent.getLongExtra("progress", 0L);
				if(customizeDialogs!=null){
					customizeDialogs.appUpgradeing(progress);
				}
			}else if("com.gartavan.aiyou.service.upgrade_stop".equals(action)){
				//Stop App Upgrade
				if(customizeDialogs!=null){
					customizeDialogs.appEndUpgrade();
				}
				finish();
			}else if("com.gartavan.aiyou.jpush_reload_bbs_plant".equals(action)){
				//jpush消息跳转至bbs帖子社区
				tabSelectIndex=4;
				setTabSelection(tabSelectIndex);
			}
		}
	}
	/**
	 * 检测APP升级消息
	 */
	public void checkAppUpgradeIpl(){
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
			@Override
			public void run() {
				String requestResult = DictionariesApi.getInstance().getAppUpgrade(0);
				ResponseParse.getInstance().parseJsonData(requestResult,JsonNewVersionInfo.class,
					new ResponseListener() {
						@Override
						public void requestSuccess(Object result) {
							Message msg = new Message();
							msg.what = Check_APP_Upgrade_SUCCESS;
							msg.obj = result;
							mHandler.sendMessage(msg);
						}
						@Override
						public void requestFailure(int errorCode,String failureStr) {
							Message msg = new Message();
							msg.what = Check_APP_Upgrade_FAILURE;
							msg.obj = failureStr;
							mHandler.sendMessage(msg);
						}
					});
			}
		});
	}

	// 获取pp助手打开接口域名
	public void openWebviewByPPzhushou() {
		if (!NetworkUtils.isNetworkAvailable()) {
			mHandler.sendEmptyMessage(GET_PP_URL_FAILURE);
		} else {
			AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
				@Override
				public void run() {
					String requestResult = AccountApi.getInstance().ppEncryption();
					ResponseParse.getInstance().parseJsonData(requestResult,JsonPPBean.class,new ResponseListener() {
							@Override
							public void requestSuccess(Object result) {
								Message msg = new Message();
								msg.what = GET_PP_URL_SUCCESS;
								msg.obj = result;
								mHandler.sendMessage(msg);
							}
							@Override
							public void requestFailure(int errorCode,String failureStr) {
								Message msg = new Message();
								msg.what = GET_PP_URL_FAILURE;
								msg.obj = failureStr;
								mHandler.sendMessage(msg);
							}
						});
				}
			});
		}
	}
}
