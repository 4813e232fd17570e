/*
 * Submits a report about a user, optionally with an image, and tells the ReportUserActivity
 * whether it worked. reportUser runs ImageUploadUtils.UserReportUploadHeadFile inside asynCall and
 * turns the listener result, or any exception, into a REPORT_SUCCESS or REPORT_FAILURE message.
 * The Handler built in initUIHandler turns that message into an activity call, so initUIHandler
 * must run before reportUser.
 */
package com.gartavan.aiyou.ui.controller.friend;

import android.os.Handler;
import android.os.Message;

import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.base.BaseRunnable;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.utils.ImageUploadUtils;
import com.gartavan.aiyou.ui.activity.details.ReportUserActivity;

public class ReportUserController extends BaseController {
    private ReportUserActivity reportUserActivity;
    private static final int REPORT_SUCCESS = 0x01;
    private static final int REPORT_FAILURE = 0x02;
    /**
     * Null until initUIHandler runs. reportUser sends every outcome through it.
     */
    private Handler mHandler;

    public ReportUserController(BaseActivity baseActivity) {
        super(baseActivity);
    }

    @Override
    public BaseActivity getActivity() {
        return reportUserActivity;
    }

    @Override
    public void setBaseActivity(BaseActivity activity) {
        this.reportUserActivity = (ReportUserActivity)activity;
    }

    @Override
    public void initUIHandler() {
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Returning true below marks every code as handled, so Handler.handleMessage is
                // not invoked.
                switch (msg.what){
                    case REPORT_SUCCESS:
                        reportUserActivity.userReportSuccess();
                        break;
                    case REPORT_FAILURE:
                        // Null when the failure came from an exception, which sends no obj.
                        // Otherwise it is the uploader's failureStr, passed to the activity as
                        // text.
                        String failStr = null;
                        if(msg.obj != null){
                            failStr = String.valueOf(msg.obj);
                        }
                        reportUserActivity.userReportFailure(failStr);
                        break;
                }

                return true;
            }
        });
    }

    /**
     * isUploadImage chooses the file argument: true passes the name report_select.jpg and false
     * passes null. type, userID, fid and content are forwarded to the uploader unchanged after the
     * listener.
     */
    public void reportUser(final boolean isUploadImage, final int type, final long userID, final long fid, final String content){
        asynCall(new BaseRunnable() {
            @Override
            protected void onRunning() {
                ImageUploadUtils.UserReportUploadHeadFile(isUploadImage ? "report_select.jpg" : null, new ResponseListener() {
                    @Override
                    public void requestSuccess(Object result) {
                        // Success carries no data, so the listener's result object is dropped.
                        mHandler.sendEmptyMessage(REPORT_SUCCESS);
                    }

                    @Override
                    public void requestFailure(int errorCode, String failureStr) {
                        Message msg = new Message();
                        msg.what = REPORT_FAILURE;
                        msg.obj = failureStr;
                        mHandler.sendMessage(msg);
                    }
                }, type, userID, fid, content);
            }

            @Override
            protected void onException(Exception e) {
                // An exception inside the upload call still reports failure, with obj left null.
                mHandler.sendEmptyMessage(REPORT_FAILURE);
            }
        });
    }
}
