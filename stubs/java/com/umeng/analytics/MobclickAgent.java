/*
 * Plain stand-in for com.umeng.analytics.MobclickAgent (Umeng analytics; the served Umeng lacks
 * updateOnlineConfig and won't load on this JVM): the analytics service is not rebuilt, so each
 * call does nothing and the code after it runs.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void setCatchUncaughtExceptions(boolean enable) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onKillProcess(Context context) {
    }
}
