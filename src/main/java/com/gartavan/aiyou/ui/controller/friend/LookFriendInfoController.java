/*
 * Drives the friend profile screen: it loads a user's detailed profile and changes follow state,
 * block state and likes for that user. Each operation is one request, and its outcome is delivered
 * to the LookPersonalHomePageActivity on the Handler's thread. Every request method follows the
 * same path: check NetworkUtils, run the AccountApi call inside asynCall, and parse the response
 * with ResponseParse into a bean. The listener result is then wrapped in a Message whose what code
 * the Handler callback maps to one activity method. setBaseActivity and initUIHandler must run
 * before any request method, because the callback uses lookFriendActivity and every path sends
 * through mHandler.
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
import com.gartavan.aiyou.ui.activity.details.LookPersonalHomePageActivity;

public class LookFriendInfoController extends BaseController {
    public static final String TAG = "LookFriendInfoController";
    private LookPersonalHomePageActivity lookFriendActivity;
    /**
     * Paired message codes, one success and one failure per operation. Each value must stay
     * distinct within this class, because the switch in initUIHandler picks the activity method by
     * value alone.
     */
    private static final int READ_USER_INFO_SUCCESS = 0x01;
    private static final int READ_USER_INFO_FAILURE = 0x02;
    private static final int UPDATE_FLLOW_STATE_SUCCESS = 0x03;
    private static final int UPDATE_FLLOW_STATE_FAILURE = 0x04;
    private static final int BLOCK_USER_SUCCESS = 0x05;
    private static final int BLOCK_USER_FAILURE = 0x06;
    private static final int SIGN_LIKE_SUCCESS = 0x07;
    private static final int SIGN_LIKE_FAILURE = 0x08;

    /**
     * Set in initUIHandler and shared by every request method and listener. It is null until then.
     */
    private Handler mHandler;

    public LookFriendInfoController(BaseActivity baseActivity) {
        super(baseActivity);
    }

    @Override
    public BaseActivity getActivity() {
        return lookFriendActivity;
    }

    @Override
    public void setBaseActivity(BaseActivity activity) {
        // Narrows the activity so the callback can call the profile-page methods. Any other
        // BaseActivity type throws ClassCastException here.
        this.lookFriendActivity = (LookPersonalHomePageActivity)activity;
    }

    @Override
    public void initUIHandler() {
        // Handler(Callback) takes the calling thread's Looper, so messages sent from request
        // callbacks run the activity updates on that thread.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what){
                    case READ_USER_INFO_SUCCESS:
                        // Fills the page only when the parsed bean and its data are both non-null.
                        // A missing data object leaves the page unchanged and shows no failure.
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
                    case UPDATE_FLLOW_STATE_SUCCESS:
                        lookFriendActivity.updateFollowStateSuccess();
                        break;

                    case UPDATE_FLLOW_STATE_FAILURE:
                        // Stays null when the failure came from the network check or an exception,
                        // since those send no obj, so the activity receives null in that case. For
                        // a parse failure, obj is the listener's failureStr.
                        String failureStr = null;
                        if(msg.obj != null){
                            failureStr = String.valueOf(msg.obj);
                        }
                        lookFriendActivity.updateFollowStateFailure(failureStr);
                        break;

                    case BLOCK_USER_SUCCESS:
                        lookFriendActivity.updateLockStateSuccess();
                        break;
                    case BLOCK_USER_FAILURE:
                        // Same rule as the follow branch: null after the network check or an
                        // exception, otherwise the failureStr from parsing.
                        String str = null;
                        if(msg.obj != null){
                            str = String.valueOf(msg.obj);
                        }
                        lookFriendActivity.updateLockStateFailure(str);
                        break;

                    case SIGN_LIKE_SUCCESS:
                        lookFriendActivity.updateSignLikeSuccess();
                        break;

                    case SIGN_LIKE_FAILURE:
                        // Unlike the follow and block branches, this one always hands the activity
                        // text: the default here when obj is null, otherwise the failureStr from
                        // parsing.
                        String likeFailureStr = "点赞失败";
                        if(msg.obj != null){
                            likeFailureStr = String.valueOf(msg.obj);
                        }
                        lookFriendActivity.updateSignLikeFailure(likeFailureStr);
                        break;
                }
                // true ends dispatch for every code, known or not.
                return true;
            }
        });
    }

    /**
     * Requests the detailed profile through getDetailUserInfo and parses it as
     * JsonLookUserInfoBean. With no network it sends READ_USER_INFO_FAILURE immediately.
     */
    public void readLookUserInfo(long personalUserID){
        if(!NetworkUtils.isNetworkAvailable()){
            mHandler.sendEmptyMessage(READ_USER_INFO_FAILURE);
            return;
        }
        asynCall(new BaseRunnable() {
            @Override
            protected void onRunning() {
                String requestResult = AccountApi.getInstance().getDetailUserInfo(personalUserID);
                ResponseParse.getInstance().parseJsonData(requestResult, JsonLookUserInfoBean.class, new ResponseListener() {
                    @Override
                    public void requestSuccess(Object result) {
                        // The class passed to parseJsonData and the cast in the
                        // READ_USER_INFO_SUCCESS branch must stay the same type, since the bean
                        // travels between them as obj.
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
     * Forwards fllowState for userID to getUpdateFollowState unchanged and parses the reply only
     * as a JsonBasicsBean. The success branch ignores the bean's content.
     */
    public void updateUserFllowState(long userID, int fllowState){
        if(!NetworkUtils.isNetworkAvailable()){
            mHandler.sendEmptyMessage(UPDATE_FLLOW_STATE_FAILURE);
            return;
        }
        asynCall(new BaseRunnable() {
            @Override
            protected void onRunning() {
                String requestResult = AccountApi.getInstance().getUpdateFollowState(userID, fllowState);
                ResponseParse.getInstance().parseJsonData(requestResult, JsonBasicsBean.class, new ResponseListener() {
                    @Override
                    public void requestSuccess(Object result) {
                        Message msg = new Message();
                        msg.what = UPDATE_FLLOW_STATE_SUCCESS;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void requestFailure(int errorCode, String failureStr) {
                        Message msg = new Message();
                        msg.what = UPDATE_FLLOW_STATE_FAILURE;
                        msg.obj = failureStr;
                        mHandler.sendMessage(msg);
                    }
                });
            }

            @Override
            protected void onException(Exception e) {
                // An exception from the request or parsing still sends a failure, with no text, so
                // the activity is told the update did not go through.
                mHandler.sendEmptyMessage(UPDATE_FLLOW_STATE_FAILURE);
            }
        });
    }

    /**
     * Same flow as updateUserFllowState, but it calls getUpdateUserLock and reports through the
     * BLOCK_USER pair. fllowState is passed unchanged as the second argument.
     */
    public void updateUserBolck(long userID, int fllowState){
        if(!NetworkUtils.isNetworkAvailable()){
            mHandler.sendEmptyMessage(BLOCK_USER_FAILURE);
            return;
        }
        asynCall(new BaseRunnable() {
            @Override
            protected void onRunning() {
                String requestResult = AccountApi.getInstance().getUpdateUserLock(userID, fllowState);
                ResponseParse.getInstance().parseJsonData(requestResult, JsonBasicsBean.class, new ResponseListener() {
                    @Override
                    public void requestSuccess(Object result) {
                        Message msg = new Message();
                        msg.what = BLOCK_USER_SUCCESS;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void requestFailure(int errorCode, String failureStr) {
                        Message msg = new Message();
                        msg.what = BLOCK_USER_FAILURE;
                        msg.obj = failureStr;
                        mHandler.sendMessage(msg);
                    }
                });
            }

            @Override
            protected void onException(Exception e) {
                mHandler.sendEmptyMessage(BLOCK_USER_FAILURE);
            }
        });
    }

    /**
     * Posts a like for userID and reports through the SIGN_LIKE pair. With no network, the empty
     * failure message makes the activity show the default text.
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
