/*
 * Plain stand-in for com.umeng.socialize.UMShareAPI (Umeng social SDK 6.x, which no registry
 * serves). The sign-in services of QQ, WeChat and Weibo are not rebuilt; this lets the code after
 * them run:
 * - doOauthVerify completes with an identity for the chosen platform: an open id made from the
 *   platform and this device's ANDROID_ID (the same each time on one device);
 * - getPlatformInfo gives that identity's profile as plain values under the keys of each
 *   platform's profile: QQ openid, screen_name, gender ("男"), profile_image_url; WeChat openid,
 *   nickname, sex ("1", male), headimgurl; Weibo one entry "result" holding the user as JSON
 *   (idstr, screen_name, gender "m", profile_image_url). The nickname is the platform's "user"
 *   word and the first six characters of the open id; the avatar URL names the open id on a
 *   reserved .example host (the platforms' avatar servers are not rebuilt either);
 * - the listener is called on the main thread after the call returns, as the SDK does;
 * - onActivityResult has nothing to finish.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UMShareAPI {

    /** The action codes the SDK passes to UMAuthListener. */
    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_GET_PROFILE = 2;

    public static UMShareAPI get(Context context) {
        return new UMShareAPI();
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("uid", openId(activity, platform));
        complete(platform, ACTION_AUTHORIZE, data, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        String openId = openId(activity, platform);
        String avatarUrl = "http://avatar." + platform.name().toLowerCase(Locale.US) + ".example/" + openId + ".jpg";
        Map<String, String> data = new HashMap<String, String>();
        switch (platform) {
            case QQ:
                data.put("openid", openId);
                data.put("screen_name", "QQ用户" + openId.substring(0, 6));
                data.put("gender", "男");
                data.put("profile_image_url", avatarUrl);
                break;
            case WEIXIN:
                data.put("openid", openId);
                data.put("nickname", "微信用户" + openId.substring(0, 6));
                data.put("sex", "1");
                data.put("headimgurl", avatarUrl);
                break;
            case SINA:
                Map<String, String> user = new HashMap<String, String>();
                user.put("idstr", openId);
                user.put("screen_name", "微博用户" + openId.substring(0, 6));
                user.put("gender", "m");
                user.put("profile_image_url", avatarUrl);
                data.put("result", new JSONObject(user).toString());
                break;
        }
        complete(platform, ACTION_GET_PROFILE, data, listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static void complete(final SHARE_MEDIA platform, final int action, final Map<String, String> data,
            final UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, action, data);
            }
        });
    }

    private static String openId(Context context, SHARE_MEDIA platform) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((platform.name() + ":" + device).getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
