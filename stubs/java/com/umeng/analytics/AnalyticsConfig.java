/*
 * Plain stand-in for com.umeng.analytics.AnalyticsConfig (Umeng analytics; absent from every
 * served version): the analytics service is not rebuilt, so the call does nothing.
 */
package com.umeng.analytics;

public class AnalyticsConfig {

    public static void enableEncrypt(boolean enable) {
    }
}
