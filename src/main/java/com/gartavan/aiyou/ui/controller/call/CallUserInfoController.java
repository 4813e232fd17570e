/*
 * Base for the call-screen controllers. getUserBasicsInfo fetches the other user's profile inside
 * asynCall, parses it as JsonLookUserInfoBean, and reports the outcome only as a message to
 * mHandler. Each subclass must build mHandler in initUIHandler before a response can arrive.
 */
package com.gartavan.aiyou.ui.controller.call;

import android.os.Handler;
import android.os.Message;

import com.prirabex.voicegames.webapi.AccountApi;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.base.BaseRunnable;
import com.gartavan.aiyou.json.JsonLookUserInfoBean;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;

/**
 * 通话各界面控制器的共同部分: 读取对方的资料 (User.Info), 结果作为 READ_USER_INFO_SUCCESS
 * (JsonLookUserInfoBean) 或 READ_USER_INFO_FAILURE 发给子类在 initUIHandler 中建的 mHandler
 */
public abstract class CallUserInfoController extends BaseController {
    /**
     * Subclasses start their own message codes at 0x03 so they do not collide with these.
     */
    protected static final int READ_USER_INFO_SUCCESS = 0x01;
    protected static final int READ_USER_INFO_FAILURE = 0x02;

    protected Handler mHandler;

    public CallUserInfoController(BaseActivity baseActivity) {
        super(baseActivity);
    }

    /**
     * 读取对方的资料
     */
    public void getUserBasicsInfo(final long userID) {
        asynCall(new BaseRunnable() {
            @Override
            protected void onRunning() {
                // The success message carries the parsed bean, and the failure message carries
                // only failureStr; errorCode is dropped.
                String requestResult = AccountApi.getInstance().getCommonUserInfo(userID);
                ResponseParse.getInstance().parseJsonData(requestResult, JsonLookUserInfoBean.class, new ResponseListener() {
                    @Override
                    public void requestSuccess(Object result) {
                        Message msg = new Message();
                        msg.what = READ_USER_INFO_SUCCESS;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void requestFailure(int errorCode, String failureStr) {
                        Message msg = new Message();
                        msg.what = READ_USER_INFO_FAILURE;
                        msg.obj = failureStr;
                        mHandler.sendMessage(msg);
                    }
                });
            }

            // An exception sends no message, so the subclass receives neither result.
            @Override
            protected void onException(Exception e) {

            }
        });
    }
}
