/*
 * Base for the app's activities. onCreate turns off the title bar, makes the status bar
 * translucent except for ChattingActivity, sets the subclass layout, registers the activity in
 * AppContext, and then calls the subclass hooks in a fixed order before forwarding create to the
 * controller. Each later lifecycle event is passed to the controller from getUIController, and
 * resume and pause also drive analytics, push, the idle timer and a Home key watcher. One progress
 * dialog and one toast per activity are reused across calls.
 */
package com.gartavan.aiyou.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.util.Util;
import com.umeng.analytics.MobclickAgent;
import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.common.GlideUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.reveiver.HomeWatcher;
import com.gartavan.aiyou.ui.activity.chat.ChattingActivity;
import com.gartavan.aiyou.ui.dialog.CustomizecProgress;
import com.gartavan.aiyou.ui.utils.SystemStatusManager;

import java.util.List;

public abstract class BaseActivity extends FragmentActivity {
    CustomizecProgress m_uploadProgress = null;
    private Toast mToast = null;
    private HomeWatcher mHomeWatcher;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.d("BaseActivity", "onCreate:" + this.getClass().getSimpleName());
        // The check compares simple names only, so any class named ChattingActivity, in any
        // package, keeps the normal status bar.
        if (!ChattingActivity.class.getSimpleName().equals(this.getClass().getSimpleName())) {
            setTranslucentStatus();
        }
        setContentView(getContentViewLayoutId());
        // Registered before the subclass hooks run, so finishAllActivity can reach the activity
        // even while it is still being built; onDestroy removes it again.
        AppContext.getInstance().addActivity(this);
        // The controller has to exist when this returns, because the check below calls
        // getUIController().onCreate.
        initViewsUIController();
        initViewsAndListeners();

        if (getUIController() != null) {
            getUIController().onCreate();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    public abstract void initViewsUIController();

    public abstract int getContentViewLayoutId();

    public abstract void initViewsAndListeners();

    public abstract BaseController getUIController();

    /**
     * Returns the class name of the top activity in the most recent task, or null when the system
     * returns no list.
     */
    public String getTopActivityNameAndProcessName(Context context) {
        String topActivityName = null;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
                .getRunningTasks(1);
        if (runningTaskInfos != null) {
            ComponentName f = runningTaskInfos.get(0).topActivity;
            topActivityName = f.getClassName();
        }

        return topActivityName;
    }


    /**
     * The dialog is built once and reused, and the text is set only when it is built; a later call
     * with new text shows the old text until cancelProgressDialog clears the dialog.
     */
    public void showProgressDialog(String progressStr, boolean isCancel) {

        if (m_uploadProgress == null) {
            m_uploadProgress = new CustomizecProgress(this);
            m_uploadProgress.setProgressText(progressStr);
        }
        m_uploadProgress.setCancelable(isCancel);
        m_uploadProgress.show();
    }


    /**
     * Same as the two-argument version, but a newly built dialog is tied to the given activity
     * instead of this one.
     */
    public void showProgressDialog(String progressStr, boolean isCancel, Activity context) {

        if (m_uploadProgress == null) {
            m_uploadProgress = new CustomizecProgress(context);
            m_uploadProgress.setProgressText(progressStr);
        }
        m_uploadProgress.setCancelable(isCancel);
        m_uploadProgress.show();
    }


    public void cancelProgressDialog() {
        if (m_uploadProgress != null) {
            // The reference is dropped so that the next showProgressDialog builds a new dialog
            // with its own text.
            m_uploadProgress.cancel();
            m_uploadProgress = null;
        }
    }

    /**
     * A single Toast is reused, so quick repeated calls replace its text instead of queuing
     * several toasts.
     */
    public void showToast(String text) {
        if (mToast == null) {
            mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    public void showToast(int strResource) {
        if (mToast == null) {
            mToast = Toast.makeText(this, strResource, Toast.LENGTH_SHORT);
        } else {
            // On reuse the resource id is resolved through StringUtils; the first call lets
            // Toast.makeText resolve it.
            mToast.setText(StringUtils.getResourcesString(strResource));
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    public void touchVibrator() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates once for 100 ms.
        vibrator.vibrate(100);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getUIController() != null) {
            getUIController().onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (getUIController() != null) {
            getUIController().onReStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (getUIController() != null) {
            getUIController().onResume();
        }
        // Every resume restarts AppSharedData's five-minute idle count.
        AppSharedData.reset5MinutesNoOperaTime();
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
        // A new watcher is made on each resume and stopped in onPause, so Home presses reach
        // keyCodePressedHome only while the activity is in the foreground.
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(homePressedListener);
        mHomeWatcher.startWatch();
    }


    @Override
    protected void onPause() {
        // The controller is told before super.onPause, the reverse of onResume, where it is told
        // after super.
        if (getUIController() != null) {
            getUIController().onPause();
        }
        super.onPause();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
        // mHomeWatcher was set by onResume, which Android always calls before onPause; the
        // listener is cleared before stopping so no Home event reaches a paused activity.
        mHomeWatcher.setOnHomePressedListener(null);
        mHomeWatcher.stopWatch();
    }


    @Override
    protected void onStop() {

        if (getUIController() != null) {
            getUIController().onStop();
        }
        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Image loads are stopped only on the main thread and only when the activity is being
        // destroyed without finishing, for example on a configuration change.
        if (Util.isOnMainThread() && !this.isFinishing()) {
            GlideUtils.stopLoadImage();
        }

        if (getUIController() != null) {
            getUIController().onDestory();
        }
        // Removed here so that finishAllActivity never calls finish on a destroyed activity.
        AppContext.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public abstract void keyCodePressedHome();

    /**
     * Only a short Home press is forwarded; long presses are ignored.
     */
    HomeWatcher.OnHomePressedListener homePressedListener = new HomeWatcher.OnHomePressedListener() {
        @Override
        public void onHomePressed() {
            keyCodePressedHome();
        }

        @Override
        public void onHomeLongPressed() {
        }
    };

    public void setTranslucentStatus() {
        //透明状态栏
        if (Build.VERSION.SDK_INT >= 19) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            win.setAttributes(winParams);
        }
        SystemStatusManager tintManager = new SystemStatusManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(0);
    }
}
