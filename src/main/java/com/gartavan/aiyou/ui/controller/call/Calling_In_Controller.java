/*
 * Shows the caller's profile on the incoming-call screen: the inherited request reports to the
 * mHandler built here, and only a successful, non-null result reaches Calling_In_Activity.
 */
package com.gartavan.aiyou.ui.controller.call;

import android.os.Handler;
import android.os.Message;

import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.json.JsonLookUserInfoBean;
import com.gartavan.aiyou.ui.activity.call.Calling_In_Activity;

/**
 * 来电界面的控制器: 读取来电者的资料 (昵称、头像、性别) 交给界面显示
 */
public class Calling_In_Controller extends CallUserInfoController {
    public static final String TAG = "Calling_In_Controller";
    private Calling_In_Activity callingInActivity;

    public Calling_In_Controller(BaseActivity baseActivity) {
        super(baseActivity);
    }

    @Override
    public BaseActivity getActivity() {
        return callingInActivity;
    }

    @Override
    public void setBaseActivity(BaseActivity activity) {
        // Any activity that is not a Calling_In_Activity throws ClassCastException here.
        this.callingInActivity = (Calling_In_Activity) activity;
    }

    @Override
    public void initUIHandler() {
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // 读取失败时界面保持原样 (只显示默认头像)
                if (msg.what == READ_USER_INFO_SUCCESS && msg.obj != null) {
                    JsonLookUserInfoBean requestResult = (JsonLookUserInfoBean) msg.obj;
                    // Only the data field is passed on.
                    callingInActivity.updateUserInfoUI(requestResult.data);
                }
                return true;
            }
        });
    }
}
