/*
 * Plain stand-in for com.umeng.onlineconfig.OnlineConfigAgent (Umeng online config, which no
 * registry serves): the service is not rebuilt, so each call does nothing.
 */
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {

    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    public void updateOnlineConfig(Context context) {
    }

    public void setDebugMode(boolean debug) {
    }
}
