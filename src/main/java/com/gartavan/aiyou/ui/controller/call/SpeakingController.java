/*
 * Controls the in-call screen. A self-reposting SPEAKING_TIMER message counts seconds and hands
 * "mm:ss" text to SpeakingActivity, and the inherited profile request also sets isFollowed when
 * the user is already followed. The follow tip click sends a follow request only once friendID is
 * known, and its result comes back through the same handler. setSpeakingTime, setIsInSpeakingUi
 * and setNotification keep the call notification's time text in step while the screen is not in
 * front.
 */
package com.gartavan.aiyou.ui.controller.call;

import android.app.Notification;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.prirabex.voicegames.webapi.AccountApi;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseRunnable;
import com.gartavan.aiyou.json.JsonBasicsBean;
import com.gartavan.aiyou.json.JsonLookUserInfoBean;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;
import com.gartavan.aiyou.ui.activity.call.SpeakingActivity;
import com.gartavan.aiyou.ui.utils.NotificationHelper;

/**
 * 通话界面的控制器: 通话计时 (界面不在前台时更新通知栏), 读取对方资料, 关注对方
 */
public class SpeakingController extends CallUserInfoController {
    public static final String TAG = "SpeakingController";
    private SpeakingActivity speakingActivity;
    /**
     * Continues after the base codes 0x01 and 0x02.
     */
    private static final int UPDATE_FLLOW_STATE_SUCCESS = 0x03;
    private static final int UPDATE_FLLOW_STATE_FAILURE = 0x04;
    private static final int SPEAKING_TIMER = 0x05;

    // 已通话的秒数
    private int speakingSeconds;
    // 当前显示的通话时间
    private String speakingTime;
    // 通话界面是否在前台
    private boolean isInSpeakingUi;
    // 通话中的通知 (按下主屏键后才有)
    private Notification notification;
    // 对方ID, 资料读到后才能关注
    private long friendID;
    private boolean isFollowed;

    public SpeakingController(BaseActivity baseActivity) {
        super(baseActivity);
        // 点"关注"提示关注对方
        speakingActivity.findViewById(R.id.add_friend_tips).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // friendID stays 0 until getUserBasicsInfo is called, and isFollowed becomes true
                // only after a success message or an isconcern of 1.
                if (friendID > 0 && !isFollowed) {
                    updateUserFllowState(friendID);
                }
            }
        });
    }

    @Override
    public BaseActivity getActivity() {
        return speakingActivity;
    }

    @Override
    public void setBaseActivity(BaseActivity activity) {
        this.speakingActivity = (SpeakingActivity) activity;
    }

    @Override
    public void initUIHandler() {
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case SPEAKING_TIMER:
                        // Example: at 75 seconds this shows "01:15"; minutes never roll over into
                        // hours, so 3600 seconds shows "60:00". Each tick posts the next one 1000
                        // ms later.
                        speakingSeconds++;
                        speakingActivity.updateCurrentTimer(String.format("%02d:%02d", speakingSeconds / 60, speakingSeconds % 60));
                        mHandler.sendEmptyMessageDelayed(SPEAKING_TIMER, 1000L);
                        break;
                    case READ_USER_INFO_SUCCESS:
                        if (msg.obj != null) {
                            JsonLookUserInfoBean requestResult = (JsonLookUserInfoBean) msg.obj;
                            speakingActivity.updateUserBaseInfo(requestResult);
                            // An isconcern of 1 is handled like a successful follow, so the follow
                            // tip stops sending requests.
                            if (requestResult.data != null && requestResult.data.isconcern == 1) {
                                isFollowed = true;
                                speakingActivity.updateFollowSuccess();
                            }
                        }
                        break;
                    case UPDATE_FLLOW_STATE_SUCCESS:
                        isFollowed = true;
                        speakingActivity.updateFollowSuccess();
                        break;
                    case UPDATE_FLLOW_STATE_FAILURE:
                        // The exception path sends no obj, so it shows the default "关注失败".
                        speakingActivity.updateFollowFailure(msg.obj != null ? String.valueOf(msg.obj) : "关注失败");
                        break;
                }
                return true;
            }
        });
    }

    /**
     * 读取对方资料 (昵称、头像、照片墙、是否已关注)
     */
    @Override
    public void getUserBasicsInfo(final long userID) {
        // Stored before the request, so the follow tip can use the id even if reading the profile
        // fails.
        friendID = userID;
        super.getUserBasicsInfo(userID);
    }

    /**
     * 关注对方 (type 0 为关注)
     */
    private void updateUserFllowState(final long userID) {
        asynCall(new BaseRunnable() {
            @Override
            protected void onRunning() {
                String requestResult = AccountApi.getInstance().getUpdateFollowState(userID, 0);
                ResponseParse.getInstance().parseJsonData(requestResult, JsonBasicsBean.class, new ResponseListener() {
                    @Override
                    public void requestSuccess(Object result) {
                        mHandler.sendEmptyMessage(UPDATE_FLLOW_STATE_SUCCESS);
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
                // Sent without obj, so the handler falls back to its default failure text.
                mHandler.sendEmptyMessage(UPDATE_FLLOW_STATE_FAILURE);
            }
        });
    }

    /**
     * 开始通话计时, 每秒把时间交给界面; 各通话类型计时相同
     */
    public void startTimer(int speakType) {
        // Removing the pending tick stops a restart from running two loops at double speed; the
        // first tick comes 1 s later and shows "00:01".
        speakingSeconds = 0;
        mHandler.removeMessages(SPEAKING_TIMER);
        mHandler.sendEmptyMessageDelayed(SPEAKING_TIMER, 1000L);
    }

    public void stopTimer() {
        mHandler.removeMessages(SPEAKING_TIMER);
    }

    /**
     * 界面显示的通话时间; 界面不在前台时同时更新通知栏
     */
    public void setSpeakingTime(String timerText) {
        // The latest text is always kept for setNotification, but the notification is changed only
        // while the screen is not in front and a notification exists.
        speakingTime = timerText;
        if (!isInSpeakingUi && notification != null) {
            notification.contentView.setTextViewText(R.id.tv_notification_time, timerText);
            NotificationHelper.notifyUpdateSpeakTime(notification);
        }
    }

    public void setIsInSpeakingUi(boolean isInSpeakingUi) {
        this.isInSpeakingUi = isInSpeakingUi;
    }

    /**
     * 按下主屏键后显示的通话通知, 先填上当前的通话时间
     */
    public void setNotification(Notification notification) {
        this.notification = notification;
        if (speakingTime != null) {
            // Fills in the current time but does not post the notification; the next
            // setSpeakingTime made while the screen is not in front does that.
            notification.contentView.setTextViewText(R.id.tv_notification_time, speakingTime);
        }
    }
}
