/*
 * Fragment counterpart of BaseActivity. onCreateView takes the shared pool, inflates the subclass
 * layout, and then calls initViewsUIController before initViewsAndListeners. Start, resume, pause,
 * stop and destroy are forwarded to the controller; resume and pause also report the page to
 * analytics under the fragment tag, reset the idle timer, and start or stop a Home key watcher
 * that calls keyCodePressedHome. Toasts go through the application context, so showing one does
 * not need the fragment's activity.
 */
package com.gartavan.aiyou.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.reveiver.HomeWatcher;

import java.util.concurrent.ExecutorService;

@SuppressLint("NewApi")
public abstract class BaseFragment extends Fragment {
    protected ExecutorService mPools;
    public View fragmentView;
    private HomeWatcher mHomeWatcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mPools is set only here, so asynCall relies on onCreateView having run.
        mPools = AppContext.getInstance().getGlobalThreadPools();
        // attachToRoot is false because the FragmentManager adds the returned view to the
        // container itself.
        fragmentView = inflater.inflate(getContentViewLayoutId(), container, false);
        initViewsUIController();
        initViewsAndListeners();
        return fragmentView;
    }

    protected void asynCall(BaseRunnable runnable) {
        if (runnable != null) {
            mPools.execute(runnable);
        }
    }

    public abstract void initViewsAndListeners();

    public abstract void initViewsUIController();

    public abstract int getContentViewLayoutId();

    public abstract BaseController getUIController();

    public abstract void keyCodePressedHome();

    @Override
    public void onStart() {

        super.onStart();
        if (getUIController() != null) {
            getUIController().onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUIController() != null) {
            getUIController().onResume();
        }
        AppSharedData.reset5MinutesNoOperaTime();
        // getTag() is the page name, which is null for a fragment added without a tag.
        MobclickAgent.onPageStart(getTag());
        MobclickAgent.onResume(getActivity());

        // A new watcher is made on each resume and stopped in onPause, matching BaseActivity.
        mHomeWatcher = new HomeWatcher(getActivity());
        mHomeWatcher.setOnHomePressedListener(homePressedListener);
        mHomeWatcher.startWatch();
    }

    @Override
    public void onPause() {
        if (getUIController() != null) {
            getUIController().onPause();
        }

        super.onPause();
        MobclickAgent.onPageEnd(getTag());
        MobclickAgent.onPause(getActivity());

        // mHomeWatcher was set by onResume, which always precedes onPause.
        mHomeWatcher.setOnHomePressedListener(null);
        mHomeWatcher.stopWatch();
    }

    HomeWatcher.OnHomePressedListener homePressedListener = new HomeWatcher.OnHomePressedListener() {
        @Override
        public void onHomePressed() {
            keyCodePressedHome();
        }

        @Override
        public void onHomeLongPressed() {
        }
    };

    @Override
    public void onStop() {
        if (getUIController() != null) {
            getUIController().onStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (getUIController() != null) {
            getUIController().onDestory();
        }
        super.onDestroy();
    }

    /**
     * Unlike BaseActivity, each call makes a new Toast instead of reusing one.
     */
    public void showToast(int strResource) {
        Toast.makeText(AppContext.getInstance().getApplication(), strResource, Toast.LENGTH_SHORT)
                .show();
    }

    public void showToast(String str) {
        // Strings that StringUtils.stringEmpty treats as empty are not shown.
        if (!StringUtils.stringEmpty(str)) {
            Toast.makeText(AppContext.getInstance().getApplication(), str, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    public void touchVibrator() {
        // Uses getActivity(), so this works only while the fragment is attached; it vibrates for
        // 100 ms.
        Vibrator vibrator = (Vibrator) getActivity()
                .getSystemService(getActivity().VIBRATOR_SERVICE);
        vibrator.vibrate(100);
    }
}
