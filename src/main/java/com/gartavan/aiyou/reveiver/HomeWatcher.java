/*
 * Reports Home-key presses to one listener by registering a receiver for the close-system-dialogs
 * broadcast and reading its reason extra. startWatch and stopWatch toggle that registration behind
 * a flag, so repeated calls neither register twice nor unregister a receiver that is not
 * registered. Each startWatch should be matched by a stopWatch before the Context is destroyed.
 * The listener can be replaced at any time; while none is set, broadcasts are ignored.
 */
package com.gartavan.aiyou.reveiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches the Home key through ACTION_CLOSE_SYSTEM_DIALOGS: reason "homekey" is a press of
 * Home, "recentapps" a long press (the recent-apps list).
 */
public class HomeWatcher {

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    private final Context mContext;
    private final IntentFilter mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private final InnerReceiver mReceiver = new InnerReceiver();
    private OnHomePressedListener mListener;
    /**
     * Guards the register and unregister calls, since unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    private boolean mWatching = false;

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    public HomeWatcher(Context context) {
        mContext = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
    }

    public void startWatch() {
        if (!mWatching) {
            mContext.registerReceiver(mReceiver, mFilter);
            mWatching = true;
        }
    }

    public void stopWatch() {
        if (mWatching) {
            mContext.unregisterReceiver(mReceiver);
            mWatching = false;
        }
    }

    class InnerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            if (reason == null || mListener == null) {
                return;
            }
            // Any reason other than these two, such as a dialog closed for another cause, produces
            // no callback.
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                mListener.onHomePressed();
            } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                mListener.onHomeLongPressed();
            }
        }
    }
}
