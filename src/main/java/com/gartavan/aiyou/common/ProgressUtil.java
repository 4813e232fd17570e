/*
 * Manages one progress dialog and a throttled toast for a single activity. The dialog is created
 * on the first show and reused by later show calls, each of which updates its text and listener;
 * cancelProgressDialog dismisses it and clears the reference so the next show builds a new one.
 * Showing, updating and cancelling are skipped while the activity is finishing.
 */
package com.gartavan.aiyou.common;

import android.content.DialogInterface;
import android.widget.Toast;

import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.ui.dialog.CustomizecProgress;

public class ProgressUtil {

    /**
     * Null until the first show and again after cancelProgressDialog; otherwise every show
     * overload reuses this instance.
     */
    private CustomizecProgress progressDialog = null;
    private BaseActivity mContext;

    public ProgressUtil(BaseActivity context) {
        this.mContext = context;
    }

    /**
     * 显示进度对话框,可执行自定义回调
     */
    public void showProgressDialog(String showMessage,
                                   DialogInterface.OnKeyListener keyListener) {
        if (!mContext.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new CustomizecProgress(mContext);
                // Cancelability is applied only when the dialog is created, so a reused dialog
                // keeps its earlier setting.
                progressDialog.setCancelable(true);
            }
            progressDialog.setProgressText(showMessage);
            // Replaces any key listener set on the reused dialog by an earlier call.
            progressDialog.setOnKeyListener(keyListener);
            progressDialog.show();
        }
    }

    public void showProgressDialog(String showMessage,boolean isKeyCancel,
                                   DialogInterface.OnDismissListener dismissListener) {
        if (!mContext.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new CustomizecProgress(mContext);
                progressDialog.setCancelable(isKeyCancel);
            }
            progressDialog.setProgressText(showMessage);
            // Replaces any earlier dismiss listener on the reused dialog.
            progressDialog.setOnDismissListener(dismissListener);
            progressDialog.show();
        }
    }

    public void showProgressDialog(String showMessage,
                                   DialogInterface.OnDismissListener dismissListener) {
        // The cancelable flag true only takes effect if this call creates the dialog.
        showProgressDialog(showMessage,true, dismissListener);
    }

    /**
     * 显示进度对话框
     *
     * @param showMessage 进度对话框提示文字
     */
    public void showProgressDialog(String showMessage) {
        if (!mContext.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new CustomizecProgress(mContext);
                progressDialog.setCancelable(true);
            }
            progressDialog.setProgressText(showMessage);
            progressDialog.show();
        }
    }

    public void showProgressDialog(String showMessage, boolean isCancelable) {
        if (!mContext.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new CustomizecProgress(mContext);
                progressDialog.setCancelable(isCancelable);
            }
            progressDialog.setProgressText(showMessage);
            // A dialog that is already showing is dismissed first and then shown again with the
            // new text.
            if (progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            progressDialog.show();
        }
    }

    public void updateProgressDialog(String showMessage) {
        // A null message is ignored, leaving the current text in place.
        if (!mContext.isFinishing() && progressDialog != null && showMessage != null) {
            progressDialog.setProgressText(showMessage);
        }

    }

    /**
     * 取消进度对话框
     */
    public void cancelProgressDialog() {
        // If the dialog is not showing, it is left and kept for reuse; clearing it after a dismiss
        // makes the next show build a fresh dialog with the new cancelable flag.
        if (!mContext.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Time in milliseconds of the last toast shown by either overload; it starts at 0, so the
     * first toast always shows.
     */
    long tostShowTime = 0;

    public void showToast(int strResource) {
        // A toast requested within 3000 ms of the last one is dropped, not queued.
        if (System.currentTimeMillis() - tostShowTime > 3000) {
            tostShowTime = System.currentTimeMillis();
            Toast.makeText(mContext, strResource, Toast.LENGTH_LONG).show();
        }
    }

    public void showToast(String str) {
        if (System.currentTimeMillis() - tostShowTime > 3000) {
            tostShowTime = System.currentTimeMillis();
            Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
        }
    }
}
