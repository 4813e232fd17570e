/*
 * Shows a full-screen popup menu whose cards slide up with a small overshoot and slide back down
 * before it closes; a tap on a card reports its index to the caller's FastCallBack. _show stores
 * the callback, inflates a fresh layout, binds the click handlers and plays the open animation.
 * Each click path goes through _rlClickAction, which animates the cards away and calls _close
 * after 300 ms. _close dismisses the window and nulls the holder's instance, so the next
 * getInstance builds a new object. The third card is visible only when the logged-in user's sex
 * value is 0.
 */
package com.gartavan.aiyou.ui.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.init.LoginUserSession;

/**
 * useage PopupWindow anim utils
 */
public class PopupMenuUtil {

    private PopupWindow popupWindow;
    private FastCallBack callBack ;
    private View rootVew;
    private static final String TAG = "PopupMenuUtil";

    private ImageView ivBtn;
    private RelativeLayout rlClick;
    private CardView llTest5;
    private CardView llTest6;
    private CardView llTest7;
    private LinearLayout emptyLayout;

    /**
     * Open-animation keyframes for translationY in pixels: they start at the 210 dp offset, pass
     * through 60 and -30, and settle at 0. They are built once per instance because _createView
     * fills them only while null.
     */
    float[] animatorProperty = null;
    int top = 0;
    int bottom = 0;

    /**
     * Holder class Singleton
     */
    private static class MenuUtilHolder {
        /**
         * Not final, because _close clears it and getInstance then creates a new one.
         */
        public static PopupMenuUtil INSTANCE = new PopupMenuUtil();
    }

    /**
     * After _close clears the holder this returns a new object, so an older reference now points
     * to an instance whose popup has been dismissed.
     */
    public static PopupMenuUtil getInstance() {
        if (MenuUtilHolder.INSTANCE == null) {
            MenuUtilHolder.INSTANCE = new PopupMenuUtil();
        }
        return MenuUtilHolder.INSTANCE;
    }


    /**
     * Builds a new layout and a MATCH_PARENT window on each call. The window is neither focusable
     * nor outside-touchable, so closing depends on the layout's own click targets.
     */
    private void _createView(Context context) {
        //      获取自定义布局文件pop.xml的视图
        rootVew = LayoutInflater.from(context).inflate(R.layout.popup_menu, null);

        // 创建PopupWindow实例,LayoutParams.MATCH_PARENT分别是宽度和高度
        popupWindow = new PopupWindow(rootVew,
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(false);

        if (animatorProperty == null) {
            top = dip2px(context, 310);
            bottom = dip2px(context, 210);
            // 动画运行时出现跳动
            animatorProperty = new float[]{bottom, 60, -30, -30, 0};
        }

        // 给控件绑定监听程序
        initLayout(context);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     *
     * @param context
     * @param dpValue
     * @return
     */
    public static int dip2px(Context context, float dpValue) {
        // 控制适配密度
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 310 dp at density 2.625
        // gives 813.75, plus 0.5 is 814.25, which casts to 814.
        return (int) (dpValue * scale + 0.5f);
    }


    private void initLayout(Context context) {
        emptyLayout = (LinearLayout) rootVew.findViewById(R.id.empty_layout);
        rlClick = (RelativeLayout) rootVew.findViewById(R.id.pop_rl_click);
        ivBtn = (ImageView) rootVew.findViewById(R.id.pop_iv_img);

        llTest5 = (CardView) rootVew.findViewById(R.id.test5);
        llTest6 = (CardView) rootVew.findViewById(R.id.test6);
        llTest7 = (CardView) rootVew.findViewById(R.id.test7);

        int sex = LoginUserSession.getInstance().getCurrentSex();

        // Any sex value other than 0 hides the third card with GONE, so it takes up no space.
        if (sex == 0) {
            llTest7.setVisibility(View.VISIBLE);
        } else {
            llTest7.setVisibility(View.GONE);
        }

        // Index 0 is the bottom bar and only closes the menu; indexes 1 to 3 are the cards and
        // also reach the callback.
        rlClick.setOnClickListener(new MViewClick(0, context));
        llTest5.setOnClickListener(new MViewClick(1, context));
        llTest6.setOnClickListener(new MViewClick(2, context));
        llTest7.setOnClickListener(new MViewClick(3, context));
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through whichever instance getInstance returns at the moment of the click.
                PopupMenuUtil.getInstance()._rlClickAction();
            }
        });
    }

    private void _openPopupWindowAction() {
        // The first card takes 500 ms and the other two take 430 ms.
        _startAnimation(llTest5, 500, animatorProperty);
        _startAnimation(llTest6, 430, animatorProperty);
        _startAnimation(llTest7, 430, animatorProperty);
    }

    /**
     * Slides each card from 0 down to the bottom offset, the first card over 300 ms and the others
     * over 200 ms. The window is dismissed after 300 ms, once the slowest slide has finished.
     * Before _show has bound the views, this does nothing.
     */
    public void _rlClickAction() {
        if (ivBtn != null && rlClick != null) {
            int duration = 300;
            _closeAnimation(llTest5, 300, bottom);
            _closeAnimation(llTest6, duration - 100, bottom);
            _closeAnimation(llTest7, duration - 100, bottom);

            rlClick.postDelayed(new Runnable() {
                @Override
                public void run() {
                    _close();
                }
            }, duration);
        }
    }


    private class MViewClick implements View.OnClickListener {
        public int index;
        public Context context;

        public MViewClick(int _index, Context context) {
            index = _index;
            this.context = context;
        }

        /**
         * A card click starts closing through the current singleton, then passes 0 and the card
         * index to the callback stored by the latest _show.
         */
        @Override
        public void onClick(View view) {
            if (index == 0) {
                _rlClickAction();
            } else {
                getInstance()._rlClickAction();
                callBack.callback(0, index);
            }
        }
    }

    /////////////////// 外部接口 ////////////////////

    /**
     * Show PopupWindow 接口
     *
     * @param context
     */
    public void _show(Context context, View view, FastCallBack callback) {
        this.callBack = callback;
        // _createView runs before the isShowing check, so every show builds a new window and new
        // views.
        _createView(context);
        //根据指定的View，显示在屏幕的指定位置
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
            _openPopupWindowAction();
        }
    }

    /**
     * Close PopupWindow 接口
     */
    public void _close() {
        // After the holder is cleared, the next getInstance builds a fresh object, and the
        // keyframes are computed again for it.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
            MenuUtilHolder.INSTANCE = null;
        }
    }

    /**
     * Return Popup Cstate 接口
     *
     * @return
     */
    public boolean _isShowing() {
        if (popupWindow == null) {
            return false;
        } else {
            return popupWindow.isShowing();
        }
    }

    /////////////////////////  private action mehot  /////////////////////


    private void _closeAnimation(View view, int duration, int left) {
        // Animates translationY, despite the variable name, from 0 down to the given pixel offset.
        ObjectAnimator translationX = ObjectAnimator.ofFloat(view, "translationY", 0, left);
        translationX.setDuration(duration);
        translationX.start();
    }

    private void _startAnimation(View view, int duration, float[] property) {
        ObjectAnimator translationX = ObjectAnimator.ofFloat(view, "translationY", property);
        translationX.setDuration(duration);
        translationX.start();
    }
}
