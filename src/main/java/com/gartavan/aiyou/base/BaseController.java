/*
 * Base for per-screen controllers. The constructor stores the activity through setBaseActivity,
 * takes the current shared pool from AppContext, then calls initUIHandler. BaseActivity and
 * BaseFragment call the empty lifecycle hooks, and asynCall runs BaseRunnable work on the stored
 * pool.
 */
package com.gartavan.aiyou.base;

import android.os.Handler;

import com.gartavan.aiyou.AppContext;

import java.util.concurrent.ExecutorService;

public abstract class BaseController {
    protected Handler mHandlerUI;
    protected ExecutorService mPools;

    public BaseController(BaseActivity baseActivity) {
        setBaseActivity(baseActivity);
        mPools = AppContext.getInstance().getGlobalThreadPools();
        // This runs inside the superclass constructor, so a subclass's own field initializers have
        // not run yet when initUIHandler is called.
        initUIHandler();
    }

    public abstract void setBaseActivity(BaseActivity baseActivity);

    public abstract BaseActivity getActivity();

    public abstract void initUIHandler();

    public void onCreate() {

    }

    public void onStart() {

    }

    public void onReStart() {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onStop() {

    }

    public void onDestory() {
    }

    protected void asynCall(BaseRunnable runnable) {
        // A null runnable or pool is ignored silently, and no task runs.
        if (runnable != null && mPools != null) {
            mPools.execute(runnable);
        }
    }
}
