/*
 * Listens for system broadcasts and turns connectivity and headset changes into the app's own
 * broadcasts. On a connectivity change it recomputes networkState through getNetworkConnectedState
 * and, when a network is up, sends ON_NETWORK_CONNECT through the Application.
 * getNetworkConnectedState checks Wi-Fi first and checks mobile only if Wi-Fi is not connected. A
 * connected result also notifies the service and starts a server ping, so every call has those
 * side effects. networkState is static and shared, and getNetworkState reads it back.
 */
package com.gartavan.aiyou.reveiver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.net.GetServerIp;
import com.gartavan.aiyou.service.SendBroadCastToServiceUtils;

public class AppReceiver extends BroadcastReceiver {
    public static final String TAG = "AppReceiver";
    public static final String VOICE_GAME_ACTION = "com.gartavan.aiyou.AppReceiver.action";
    public static final String ON_NETWORK_CONNECT = "com.gartavan.aiyou.AppReceiver.networkok";
    /**
     * Holds the cached result of the last connectivity broadcast, and stays false until one
     * arrives.
     */
    private static boolean networkState = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {    //屏幕灭屏广播
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {  //屏幕亮屏广播
        } else if (VOICE_GAME_ACTION.equals(action)) {
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {// 网络状态改变广播
            networkState = getNetworkConnectedState(true);
            Log.i(TAG, "#### 网络状态改变,当前网络可用状态:" + networkState);
            if (networkState) {
                // The broadcast goes through the Application context and is skipped if no
                // Application is available.
                Application application = AppContext.getInstance().getApplication();
                if (application != null) {
                    application.sendBroadcast(new Intent(ON_NETWORK_CONNECT));
                }
            }
        } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
            // The headset broadcast carries "state": 0 maps to the pull-out action, 1 maps to the
            // insertion action, and any other value sends nothing.
            if (intent.hasExtra("state")) {//耳机插拔状态
                Application application = AppContext.getInstance().getApplication();
                if (application != null) {
                    if (intent.getIntExtra("state", 0) == 0) {
                        application.sendBroadcast(new Intent("com.gartavan.aiyou.Earphone.pull.out.action"));
                    } else if (intent.getIntExtra("state", 0) == 1) { //耳机插入
                        application.sendBroadcast(new Intent("com.gartavan.aiyou.Earphone.insertion.action"));
                    }
                }
            }
        }
    }


    /**
     * 获得网络连接状态.
     */
    public static boolean getNetworkState() {

        // Does not query the system; it returns the value stored by the last CONNECTIVITY_ACTION
        // handled in onReceive.
        return networkState;
    }

    public static boolean getNetworkConnectedState(boolean netConnectionIsPing) {
        boolean netIsOk = false;
        NetworkInfo wifi_networkInfo = null;
        NetworkInfo mobile_networkInfo = null;
        ConnectivityManager connManager = (ConnectivityManager) AppContext.getInstance().getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {

            wifi_networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);    //wifi网络
            NetworkInfo.State state = null;
            if (wifi_networkInfo != null)
                state = wifi_networkInfo.getState();
            // Comparing the constant against state keeps a null state, when there is no Wi-Fi
            // info, from counting as connected.
            if (NetworkInfo.State.CONNECTED == state) {
                netIsOk = true;
            }

            if (!netIsOk) {
                mobile_networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); //移动网络
                state = null;
                if (mobile_networkInfo != null) {
                    state = mobile_networkInfo.getState();
                }

                if (NetworkInfo.State.CONNECTED == state) {
                    netIsOk = true;
                }
            }

            // These side effects run on every connected result, so each caller of this method, not
            // just onReceive, triggers another service notification and ping.
            if (netIsOk) {
                //-----------------网络正常有效操作--------------
                SendBroadCastToServiceUtils.sendBroad_NetWorkChanged();
                GetServerIp.getInstance().startPing(); //开启ping通 服务器 ip 处理
            }

        }
        return netIsOk;

    }

}
