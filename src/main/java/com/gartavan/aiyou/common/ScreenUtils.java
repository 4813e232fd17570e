package com.gartavan.aiyou.common;

import android.app.Application;
import android.content.Context;

/**
 * Screen size read once at application start, and dp conversion.
 */
public class ScreenUtils {

    /**
     * Screen width in pixels; set by init.
     */
    public static int screenWidth;

    public static void init(Application application) {
        screenWidth = application.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
