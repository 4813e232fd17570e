/*
 * Loads a user's basic profile and sends a like for that user, then reports each result to the
 * EditPersonalHomePageActivity it holds. Each request method first checks NetworkUtils. It then
 * runs an AccountApi call inside asynCall and parses the raw response with ResponseParse into a
 * bean. The listener result becomes a Message whose what code picks the branch in the Handler
 * callback, and that branch updates the activity. setBaseActivity and initUIHandler must run
 * before readLookUserInfo or voiceSignLike, because the callback uses the activity field and both
 * methods send through mHandler.
 */
package com.gartavan.aiyou.ui.controller.friend;

import android.os.Handler;
import android.os.Message;

import com.prirabex.voicegames.webapi.AccountApi;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.base.BaseRunnable;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.json.JsonBasicsBean;
import com.gartavan.aiyou.json.JsonLookUserInfoBean;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;
import com.gartavan.aiyou.ui.activity.details.EditPersonalHomePageActivity;

public class EditInfoController extends BaseController {
    public static final String TAG = "LookFriendInfoController";
    private EditPersonalHomePageActivity lookFriendActivity;
    /**
     * Message codes for mHandler. They only need to be distinct within this class, since mHandler
     * is private and only this class sends to it.
     */
    private static final int READ_USER_INFO_SUCCESS = 0x01;
    private static final int READ_USER_INFO_FAILURE = 0x02;
    private static final int SIGN_LIKE_SUCCESS = 0x07;
    private static final int SIGN_LIKE_FAILURE = 0x08;

    /**
     * Created in initUIHandler and null until then, so a request method called earlier throws
     * NullPointerException at its first send.
     */
    private Handler mHandler;

    public EditInfoController(BaseActivity baseActivity) {
        super(baseActivity);
    }

    @Override
    public BaseActivity getActivity() {
        return lookFriendActivity;
    }

    @Override
    public void setBaseActivity(BaseActivity activity) {
        // The cast throws ClassCastException for any activity that is not an
        // EditPersonalHomePageActivity.
        this.lookFriendActivity = (EditPersonalHomePageActivity)activity;
    }

    @Override
    public void initUIHandler() {
        // Handler(Callback) binds to the Looper of the thread that calls initUIHandler, so the
        // activity methods below run on that thread, whichever thread sent the message.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what){
                    case READ_USER_INFO_SUCCESS:
                        // A success message carries the parsed JsonLookUserInfoBean. The page is
                        // filled only when both the bean and its data are present, and all three
                        // fill calls get the same info object.
                        if(msg.obj != null){
                            JsonLookUserInfoBean requestResult = (JsonLookUserInfoBean)msg.obj;
                            if(requestResult.data != null){
                                JsonLookUserInfoBean.BasicsLookUserInfo info = requestResult.data;
                                if(info != null){
                                    lookFriendActivity.FullPersonalUserBasicsInfo(info,true);
                                    lookFriendActivity.FullPersonalLookInfo(info);
                                    lookFriendActivity.fullShowHuUserInfo(info);
                                }
                            }
                        }

                        break;
                    case READ_USER_INFO_FAILURE:

                        break;
                    case SIGN_LIKE_SUCCESS:
                        lookFriendActivity.updateSignLikeSuccess();
                        break;

                    case SIGN_LIKE_FAILURE:
                        // The network check sends this code with no obj, so the activity then gets
                        // this default text. A parse failure passes the listener's failureStr
                        // instead.
                        String likeFailureStr = "点赞失败";
                        if(msg.obj != null){
                            likeFailureStr = String.valueOf(msg.obj);
                        }
                        lookFriendActivity.updateSignLikeFailure(likeFailureStr);
                        break;
                }
                // Returning true marks every message as handled, unknown codes included, so
                // Handler.handleMessage is not invoked.
                return true;
            }
        });
    }

    /**
     * Sends READ_USER_INFO_FAILURE at once when the network is down. Otherwise it requests the
     * basic user info for personalUserID and parses it as JsonLookUserInfoBean.
     */
    public void readLookUserInfo(long personalUserID){
        if(!NetworkUtils.isNetworkAvailable()){
            mHandler.sendEmptyMessage(READ_USER_INFO_FAILURE);
            return;
        }
        asynCall(new BaseRunnable() {
            @Override
            protected void onRunning() {
                String requestResult = AccountApi.getInstance().getBasicUserInfo(personalUserID);
                ResponseParse.getInstance().parseJsonData(requestResult, JsonLookUserInfoBean.class, new ResponseListener() {
                    @Override
                    public void requestSuccess(Object result) {
                        // The parsed bean rides in obj to the handler's thread, where the
                        // READ_USER_INFO_SUCCESS branch casts it back to JsonLookUserInfoBean.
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

            @Override
            protected void onException(Exception e) {

            }
        });
    }

    /**
     * Sends a like for userID through AccountApi.userLike and reports SIGN_LIKE_SUCCESS or
     * SIGN_LIKE_FAILURE. An exception during the request also reports failure with no text, so the
     * activity shows the default message.
     */
    public void voiceSignLike(long userID){
        if(!NetworkUtils.isNetworkAvailable()){
            mHandler.sendEmptyMessage(SIGN_LIKE_FAILURE);
            return;
        }
        asynCall(new BaseRunnable() {
            @Override
            protected void onRunning() {
                String requestResult = AccountApi.getInstance().userLike(userID, 0, userID);
                ResponseParse.getInstance().parseJsonData(requestResult, JsonBasicsBean.class, new ResponseListener() {
                    @Override
                    public void requestSuccess(Object result) {
                        Message msg = new Message();
                        msg.what = SIGN_LIKE_SUCCESS;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void requestFailure(int errorCode, String failureStr) {
                        Message msg = new Message();
                        msg.what = SIGN_LIKE_FAILURE;
                        msg.obj = failureStr;
                        mHandler.sendMessage(msg);
                    }
                });
            }

            @Override
            protected void onException(Exception e) {
                mHandler.sendEmptyMessage(SIGN_LIKE_FAILURE);
            }
        });
    }
}
