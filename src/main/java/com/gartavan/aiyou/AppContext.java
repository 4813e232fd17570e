/*
 * Process-wide singleton that holds the application object, its current locale with the language
 * code derived from it, a list of live activities, and one shared executor. The holder class
 * creates the instance on the first getInstance call. getGlobalThreadPools makes a 10-thread fixed
 * pool if none exists yet, and init later swaps in a cached pool. BaseActivity registers each
 * activity here on create and removes it on destroy, so finishAllActivity can close every activity
 * still on screen.
 */
package com.gartavan.aiyou;

import android.app.Activity;

import com.gartavan.aiyou.common.LanguageUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AppContext {
    /**
     * Keeps insertion order; removeActivity drops the first entry equal to the given activity.
     */
    private List<Activity> listActivity = new LinkedList<>();
    private ApplicationBase app;
    private Locale locale;
    /**
     * Always derived from locale through LanguageUtils; init and setLocale update the two together
     * so they never disagree.
     */
    private String language;
    /**
     * Null until getGlobalThreadPools or init runs; ApplicationBase.appInit calls the former
     * first, so at start-up the fixed pool exists before init replaces it.
     */
    private ExecutorService pools;

    /**
     * The JVM initialises AppContextHolder once, on first access, which gives a single lazily
     * created instance without explicit locking.
     */
    public static AppContext getInstance() {
        return AppContextHolder.INSTANCE;
    }

    /**
     * 初始化
     */
    public void init(ApplicationBase application) {
        app = application;
        locale = app.getResources().getConfiguration().locale;
        language = LanguageUtils.getLocalLang(locale);
        // Replaces any pool that getGlobalThreadPools created earlier. appInit submits the task
        // that runs this method to that earlier pool. Controllers made before this still hold it,
        // so it is not shut down; its threads end once idle instead.
        ExecutorService earlierPools = pools;
        pools = Executors.newCachedThreadPool();
        if (earlierPools instanceof ThreadPoolExecutor) {
            ((ThreadPoolExecutor) earlierPools).setKeepAliveTime(60, TimeUnit.SECONDS);
            ((ThreadPoolExecutor) earlierPools).allowCoreThreadTimeOut(true);
        }
    }

    public void addActivity(Activity activity) {
        // Null activities are never stored, so the list holds only real activities.
        if (activity != null) {
            listActivity.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        if (listActivity != null) {
            listActivity.remove(activity);
        }
    }

    public List<Activity> getActivityList() {
        return listActivity;
    }

    public void finishAllActivity() {
        List<Activity> activityList = getActivityList();
        if (activityList != null && activityList.size() > 0) {
            // finish only schedules destruction, and the removal happens later in onDestroy, so
            // the list is not changed while this loop runs.
            for (Activity activity : activityList) {
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }


    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale loc) {
        // A null locale is ignored and the previous locale and language are kept.
        if (loc != null) {
            this.locale = loc;
            this.language = LanguageUtils.getLocalLang(locale);
        }
    }

    public String getLanguage() {
        return language;
    }

    public ApplicationBase getApplication() {
        return app;
    }

    /**
     * Description:获得java线程池对象
     */
    public ExecutorService getGlobalThreadPools() {
        // Example: called before init, pools is null, so a 10-thread fixed pool is built; later
        // calls return that same pool until init replaces it.
        if (pools == null) {
            pools = Executors.newFixedThreadPool(10);
        }
        return pools;
    }

    private static class AppContextHolder {
        private static final AppContext INSTANCE = new AppContext();
    }
}
