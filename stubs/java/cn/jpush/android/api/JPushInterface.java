/*
 * Plain stand-in for cn.jpush.android.api.JPushInterface (the JPush client SDK; the served
 * jiguang-sdk is the server side): the push service is not rebuilt, so each call does nothing
 * (setAliasAndTags gives no answer to its callback).
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void resumePush(Context context) {
    }

    public static void stopPush(Context context) {
    }

    public static void clearAllNotifications(Context context) {
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
    }
}
