/*
 * Handles the matching screen. The inherited profile request delivers the matched user to
 * MatchingActivity, and a self-reposting CHANGE_HEAD_IMAGE message rotates the placeholder head
 * every 2.5 s. startHeadImageAnimation and stopHeadImageAnimation start and end that loop, and
 * both need initUIHandler to have run first.
 */
package com.gartavan.aiyou.ui.controller.call;

import android.os.Handler;
import android.os.Message;

import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.json.JsonLookUserInfoBean;
import com.gartavan.aiyou.ui.activity.call.MatchingActivity;

/**
 * 缘分速配的控制器: 读取配到的用户资料; 匹配中轮换显示头像
 */
public class MatchingController extends CallUserInfoController {
    public static final String TAG = "MatchingController";
    private MatchingActivity matchingActivity;
    /**
     * Continues after the base codes 0x01 and 0x02.
     */
    private static final int CHANGE_HEAD_IMAGE = 0x03;
    // 头像轮换的间隔, 与匹配动画一圈的时间相同
    private static final long HEAD_CHANGE_TIME = 2500L;

    public MatchingController(BaseActivity baseActivity) {
        super(baseActivity);
    }

    @Override
    public BaseActivity getActivity() {
        return matchingActivity;
    }

    @Override
    public void setBaseActivity(BaseActivity activity) {
        this.matchingActivity = (MatchingActivity) activity;
    }

    @Override
    public void initUIHandler() {
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case READ_USER_INFO_SUCCESS:
                        if (msg.obj != null) {
                            matchingActivity.updateUserBaseInfo((JsonLookUserInfoBean) msg.obj);
                        }
                        break;
                    case CHANGE_HEAD_IMAGE:
                        matchingActivity.updateUserRandomHead(null, true);
                        // Each rotation posts the next one, so the loop runs until removeMessages
                        // cancels the pending message.
                        mHandler.sendEmptyMessageDelayed(CHANGE_HEAD_IMAGE, HEAD_CHANGE_TIME);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * 匹配中轮换显示头像; 头像列表是女生的, 只找男生(0)时不轮换
     */
    public void startHeadImageAnimation(int selectType) {
        // Pending rotations are removed first, so repeated starts never run two loops; selectType
        // 0 therefore only stops the loop.
        mHandler.removeMessages(CHANGE_HEAD_IMAGE);
        if (selectType != 0) {
            mHandler.sendEmptyMessageDelayed(CHANGE_HEAD_IMAGE, HEAD_CHANGE_TIME);
        }
    }

    public void stopHeadImageAnimation(int selectType) {
        // Removing the pending message ends the loop because only the handler posts the next one.
        mHandler.removeMessages(CHANGE_HEAD_IMAGE);
    }
}
