/*
 * Plain stand-in for com.umeng.socialize.PlatformConfig (Umeng social SDK, which no registry
 * serves): the platforms' app keys are not needed by the sign-in stand-in, so each call does
 * nothing.
 */
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
    }
}
