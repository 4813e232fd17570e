/*
 * Runnable base for work on the shared pool: run calls onRunning and passes any Exception to
 * onException, logging it. An exception thrown by onException is logged and dropped, so neither
 * reaches the pool thread; Errors are not caught.
 */
package com.gartavan.aiyou.base;

import android.util.Log;

public abstract class BaseRunnable implements Runnable {
    private static final String TAG = "BaseRunnable";

    @Override
    public void run() {
        try {
            onRunning();
        } catch (Exception ex) {
            Log.e(TAG, "runable exption!");
            try {
                onException(ex);
            } catch (Exception e1) {
                Log.e(TAG, "runable on deal exption!");
            }
        }
    }

    protected abstract void onRunning();

    protected abstract void onException(Exception ex);
}
