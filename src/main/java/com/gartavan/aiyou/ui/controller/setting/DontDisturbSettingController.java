/*
 * Sends the user's do-not-disturb setting to the server and, once the server accepts it, stores
 * the setting locally and calls ImSession.onTransportFailed. disturbStateImpl makes the request
 * inside asynCall and parses the reply as JsonBasicsBean. The outcome is posted as a success or
 * failure code to mHandlerUI, a handler inherited from BaseController that initUIHandler creates.
 * Its callback handles both codes without calling the activity.
 */
package com.gartavan.aiyou.ui.controller.setting;

import android.os.Handler;
import android.os.Message;

import com.prirabex.voicegames.voip.ImSession;
import com.prirabex.voicegames.webapi.AccountApi;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.base.BaseRunnable;
import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.json.JsonBasicsBean;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;
import com.gartavan.aiyou.ui.activity.setting.DontDisturbSettingActivity;

public class DontDisturbSettingController extends BaseController {

    /**
     * Set through setBaseActivity with a cast to DontDisturbSettingActivity and returned by
     * getActivity.
     */
    private DontDisturbSettingActivity msgSettingActivity;

    public DontDisturbSettingController(BaseActivity baseActivity) {
        super(baseActivity);
    }

    @Override
    public BaseActivity getActivity() {
        return msgSettingActivity;
    }

    @Override
    public void setBaseActivity(BaseActivity baseActivity) {
        this.msgSettingActivity = (DontDisturbSettingActivity) baseActivity;
    }

    private static final int SETTING_DISURB_SUCCESS = 1;
    private static final int SETTING_DISURB_FAILURE = 2;

    /**
     * 初始化
     * UIHandler
     **/
    @Override
    public void initUIHandler() {
        mHandlerUI = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case SETTING_DISURB_SUCCESS:
                        break;
                    case SETTING_DISURB_FAILURE:
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * dndst is passed unchanged both to the server call and to the local store.
     */
    public void disturbStateImpl(final int dndst) {
        asynCall(new BaseRunnable() {
            @Override
            protected void onRunning() {
                String result = AccountApi.getInstance().userDndstdSetting(dndst);
                ResponseParse.getInstance().parseJsonData(result, JsonBasicsBean.class, new ResponseListener() {
                    @Override
                    public void requestSuccess(Object responseObj) {
                        // The value is saved under the current user's id only after the server
                        // accepts it, so a failed request leaves the stored setting as it was.
                        AppSharedData.saveDontDisturbType(LoginUserSession.getInstance().getUserId(), dndst);
                        mHandlerUI.sendEmptyMessage(SETTING_DISURB_SUCCESS);
                        // GetInstance is called first and its result is discarded;
                        // onTransportFailed is then invoked statically, once per successful save.
                        ImSession.GetInstance();
                        ImSession.onTransportFailed();
                    }

                    @Override
                    public void requestFailure(int errorCode, String errorMessage) {
                        Message msg = new Message();
                        msg.what = SETTING_DISURB_FAILURE;
                        // The error text is attached to obj, while the exception path sends none.
                        msg.obj = errorMessage;
                        mHandlerUI.sendMessage(msg);
                    }
                });
            }

            @Override
            protected void onException(Exception e) {
                mHandlerUI.sendEmptyMessage(SETTING_DISURB_FAILURE);
            }
        });
    }
}
