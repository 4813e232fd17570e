/*
 * Application subclass that prepares global services when the process starts and tears session
 * state down on exit. onCreate configures Glide, the database, screen metrics, app folders, a
 * background service, a broadcast receiver, Fresco, Universal Image Loader and crash reporting in
 * that order, and hands slower setup to the shared pool through appInit. getUserBasicsInfo fetches
 * the signed-in user's basic data on the pool and posts the parsed bean to mHandler, which copies
 * coins, VIP level and credit into LoginUserSession on the main thread. exitApp, kickoff and
 * closeApp each clear a different amount of state, and onConfigurationChanged keeps AppContext's
 * locale in step with the system.
 */
package com.gartavan.aiyou;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.request.target.ViewTarget;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;
import com.prirabex.voicegames.voip.ImSession;
import com.prirabex.voicegames.webapi.AccountApi;
import com.gartavan.aiyou.common.ScreenUtils;
import com.gartavan.aiyou.db.DB_Base;
import com.gartavan.aiyou.db.DB_MyUsers;
import com.gartavan.aiyou.db.DataBaseForSQLite;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.json.JsonLookUserInfoBean;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;
import com.gartavan.aiyou.reveiver.AppReceiver;
import com.gartavan.aiyou.service.AbaoYuaiService;
import com.gartavan.aiyou.ui.utils.NotificationHelper;

import java.io.File;

public class ApplicationBase extends MultiDexApplication {

    public static final String TAG = "ApplicationBase";
    private AppReceiver appReceiver;
    /**
     * The what-code that getUserBasicsInfo puts on its message, and the only case mHandler
     * handles.
     */
    private static final int GET_USERINFO_SUCCESS = 256;
    /**
     * Built in a field initializer while the Application is constructed on the main thread, so
     * this callback always runs on the main looper.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GET_USERINFO_SUCCESS:
                    if (msg.obj != null) {
                        // The cast holds because getUserBasicsInfo asks the parser for
                        // JsonLookUserInfoBean.class.
                        JsonLookUserInfoBean userLoginInfo = (JsonLookUserInfoBean) msg.obj;
                        if (userLoginInfo != null && userLoginInfo.data != null) {
                            JsonLookUserInfoBean.BasicsLookUserInfo selfUserInfo = userLoginInfo.data;
                            if (selfUserInfo != null) {
                                LoginUserSession.getInstance().setGoldCoinCount(
                                        selfUserInfo.goldcoin);
                                LoginUserSession.getInstance().setUserVip(selfUserInfo.vip);
                                LoginUserSession.getInstance().setUserJifeng(selfUserInfo.credit);
                                // Any charge count above zero, whether 1 or 50, calls
                                // AppSharedData.updateFirstCharge.
                                if (selfUserInfo.chargecount > 0) {
                                    AppSharedData.updateFirstCharge();
                                }
                            }
                        }
                    }
                    break;
            }
            // Returning true marks every message as handled, so Handler.handleMessage is not
            // called afterwards.
            return true;
        }
    });

    @Override
    public void onCreate() {
        super.onCreate();
        //Glide的tag问题
        ViewTarget.setTagId(R.id.glide_tag);
        DataBaseForSQLite.initAppContext(this);
        ScreenUtils.init(this);
        // Must precede initImageLoader, which reads the image folder path from FileManager.
        FileManager.initAppDir();
        //开启service
        startService();
        //启动广播
        registerReceiver();
        Fresco.initialize(this);
        // Returns at once; the work runs on the pool, so AppContext.getApplication and getLanguage
        // may still return null when onCreate finishes.
        appInit(this);
        initImageLoader(getApplicationContext());
        //初始化bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
    }

    /**
     * 主要用于初始化APP需要异步初始化的业务, 耗时操作
     */
    public void appInit(final Application context) {
        // AppContext.init has not run yet at this point, so this call normally creates the fixed
        // pool, and init, running inside this task, then replaces it.
        AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i(TAG, "Load library!!!!!");
                    // Catching Throwable covers UnsatisfiedLinkError, which is not an Exception,
                    // so the rest of the setup still runs when the native library is absent.
                    System.loadLibrary("Webapi");
                } catch (Throwable e) {
                    // Appending an empty string turns a null message into the text "null" before
                    // it reaches Log.i.
                    Log.i(TAG, e.getMessage() + "");
                }
                // appInit is called with this, so ApplicationBase.this and context refer to the
                // same object.
                AppContext.getInstance().init(ApplicationBase.this);
                /**极光推送**/
                JPushInterface.setDebugMode(false); // 设置开启日志,发布时请关闭日志
                JPushInterface.init(context); // 初始化 JPush
                /*友盟统计配置*/
                MobclickAgent.setCatchUncaughtExceptions(true);
                AnalyticsConfig.enableEncrypt(false);//设置加密
                MobclickAgent.setDebugMode(false);/*是否是调试模式*/
                //配置分享平台参数
                PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID",
                        "YOUR_WEIXIN_APP_SECRET");
                PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
                PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET");
            }
        });

    }

    /**
     * Sets up Universal Image Loader with an unlimited disc cache named by MD5 hashes, three
     * low-priority threads, and LIFO order so the newest requests load first.
     */
    public static void initImageLoader(Context context) {
        String filePath = FileManager.getInitModelFullDir(FileManager.FileType.Image);
        // Resolves the cache directory from the image folder path that FileManager set up in
        // onCreate.
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, filePath);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * 启动服务
     */

    public void startService() {
        Intent intent = new Intent();
        intent.setClass(this, AbaoYuaiService.class);
        startService(intent);
    }

    /**
     * The receiver is kept in appReceiver so that exitApp and closeApp can unregister it; they set
     * it back to null, so a second call skips unregistering instead of failing on a receiver that
     * is no longer registered.
     */
    public void registerReceiver() {
        appReceiver = new AppReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction("com.gartavan.aiyou.AppReceiver.action");
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(appReceiver, intentFilter);
    }

    /**
     * The fullest teardown: unlike kickoff it also unregisters the receiver and finishes every
     * tracked activity, and unlike closeApp it also clears the login state and stored users, stops
     * push and closes the IM session.
     */
    public void exitApp() {
        if (appReceiver != null) {
            unregisterReceiver(appReceiver);
            appReceiver = null;
        }
        LoginUserSession.setLoginState(0);
        DB_MyUsers.deleteAllData();
        DB_Base.closeDbHelper();
        LoginUserSession.ResetLoginInfo();
        AppContext.getInstance().finishAllActivity();
        NotificationHelper.cancelAll(); //取消状态栏Notify
        JPushInterface.clearAllNotifications(this);//清楚推送Notify
        JPushInterface.stopPush(this);
        MobclickAgent.onKillProcess(this);/*友盟*/
        ImSession.GetInstance().LoginOut();
        ImSession.GetInstance().Close();
    }

    /**
     * Logs the user out and stops push and IM, but leaves the receiver registered and the
     * activities open so the UI can keep running.
     */
    public void kickoff() {
        LoginUserSession.setLoginState(0);
        DB_MyUsers.deleteAllData();
        DB_Base.closeDbHelper();
        LoginUserSession.ResetLoginInfo();
        ImSession.GetInstance().LoginOut();
        ImSession.GetInstance().Close();
        NotificationHelper.cancelAll(); //取消状态栏Notify
        JPushInterface.clearAllNotifications(this);//清楚推送Notify
        JPushInterface.stopPush(this);
        MobclickAgent.onKillProcess(this);/*友盟*/
    }

    /**
     * Runs the blocking API call on the shared pool and hands the parsed result to mHandler, so
     * the session fields change on the main thread.
     */
    public void getUserBasicsInfo() {
        AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
            @Override
            public void run() {
                String json = AccountApi.getInstance()
                        .getBasicUserInfo(LoginUserSession.getInstance().getUserId());

                ResponseParse.getInstance().parseJsonData(json, JsonLookUserInfoBean.class,
                        new ResponseListener() {
                            @Override
                            public void requestSuccess(Object param) {
                                // Whatever thread the parser calls back on, sending through
                                // mHandler moves the update onto the main looper.
                                Message msg = new Message();
                                msg.what = GET_USERINFO_SUCCESS;
                                msg.obj = param;
                                mHandler.sendMessage(msg);
                            }

                            @Override
                            public void requestFailure(int reqCode, String result) {

                            }
                        });
            }
        });
    }

    /**
     * Lighter than exitApp: it keeps the login state, the stored users, the push service and the
     * IM session, and only unregisters the receiver, closes the database, finishes activities and
     * clears notifications.
     */
    public void closeApp(Activity context) {
        if (appReceiver != null) {
            unregisterReceiver(appReceiver);
            appReceiver = null;
        }
        DB_Base.closeDbHelper();
        AppContext.getInstance().finishAllActivity();
        NotificationHelper.cancelAll(); //取消状态栏Notify
        JPushInterface.clearAllNotifications(this);//清楚推送Notify
        /*友盟*/
        MobclickAgent.onKillProcess(this);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // AppContext is updated only when the new locale differs, which also recomputes its
        // language code.
        if (!newConfig.locale.equals(AppContext.getInstance().getLocale())) {
            AppContext.getInstance().setLocale(newConfig.locale);
        }
    }
}
