/*
 * Runs the drift-bottle screen: a user can throw a voice bottle, fish one from the server, or open
 * up to five locally stored random bottles. A fish tap plays a bobbing animation, then 2 s later
 * fetches a bottle on a pooled thread and starts a 15 s timeout. The fetch result reaches mHandler
 * on the main thread, which ends the wait, plays the float-up animation and then opens the
 * bottle's dialog. The animIsPlaying flag keeps the throw and fish animations from overlapping.
 * Random bottles come from DB_RandomDrift and are reloaded after each open and on matching message
 * broadcasts.
 */
package com.gartavan.aiyou.ui.activity.home;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirabex.voicegames.webapi.AccountApi;
import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.DateFormatUtils;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.db.DB_DriftMessage;
import com.gartavan.aiyou.db.DB_RandomDrift;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.json.JsonDriftMessageBean;
import com.gartavan.aiyou.json.JsonLookUserInfoBean;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;
import com.gartavan.aiyou.ui.activity.chat.ChatUserBasicsInfoUtils;
import com.gartavan.aiyou.ui.activity.chat.MessageBody;
import com.gartavan.aiyou.ui.activity.setting.UserAuthActivity;
import com.gartavan.aiyou.ui.dialog.CustomizeDialogs;
import com.gartavan.aiyou.ui.view.animation.CustomRotateAnim;

import java.util.ArrayList;
import java.util.List;

/**
 * 漂流瓶页面
 */
@SuppressLint("NewApi")
public class DriftActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Timeout for the fish wait: 15 * 1000 = 15000 ms, so a fetch that starts 2000 ms after the
     * tap times out about 17 s after it.
     */
    private static final long LOADING_GIF_OUT_TIME = 15 * 1000;
    /**
     * The what codes that the worker thread posts to mHandler; they are used only inside this
     * class.
     */
    private static final int GET_DRIFT_MSG_SUCCESS = 1;
    private static final int GET_DRIFT_MSG_FAILURE = 2;
    private RelativeLayout titleBackLayout;
    private ImageView fishImage;
    private ImageView throwImage;
    private ImageView myImage;
    private ImageView empty_img;//扔漂流瓶的动画
    private ImageView getDrift_img;//获得漂流瓶的动画
    private ImageView getDrifting_img;//正在获取漂流瓶的动画

    /**
     * True while a throw or fish animation runs; it is set when one starts and cleared only by the
     * delayed runnables that hide the animated image.
     */
    private boolean animIsPlaying = false;
    private int currentGitType = -1;

    //loading 定时器
    private CountDownTimer mDownTimer = null;

    private boolean isGetDriftMessageResult = false;
    /**
     * Last bottle fetched from the server, or null after a failure; the callback after the float
     * animation reads it to decide whether to open a dialog.
     */
    private JsonDriftMessageBean.MessageInfo messageInfo;
    //随机漂流
    private RelativeLayout randowDriftLayout;
    private ImageView image01, image02, image03, image04, image05;
    private TextView text01, text02, text03, text04, text05;
    /**
     * Random bottles read from DB_RandomDrift; only indices 0 to 4 get a slot on screen.
     */
    private List<MessageBody> randowDriftList = null;

    private IntentFilter intentFilter;
    private MessageReceiver messageReceiver = null;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * results posted from the pool thread are handled on the UI thread, where views may be
     * touched.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case GET_DRIFT_MSG_SUCCESS:
                    isGetDriftMessageResult = true;
                    messageInfo = (JsonDriftMessageBean.MessageInfo) message.obj;
                    // The dialog opens only after the float animation ends and its callback passes
                    // eventModel 0; with a null messageInfo nothing opens.
                    showGetDriftResultAinm(new FastCallBack() {
                        @Override
                        public void callback(int eventModel, Object object) {
                            if (eventModel == 0 && messageInfo != null) {
                                showDriftDialog(messageInfo.id);
                            }
                        }
                    });
                    break;
                case GET_DRIFT_MSG_FAILURE:
                    isGetDriftMessageResult = true;
                    messageInfo = null;
                    // A failed fetch still plays the float animation, but with a null callback, so
                    // no dialog follows.
                    showGetDriftResultAinm(null);
                    break;
            }
        }
    };

    @Override
    public int getContentViewLayoutId() {
        return R.layout.drift_fragment_layout;
    }

    @Override
    public BaseController getUIController() {
        return null;
    }

    @Override
    public void initViewsUIController() {
        //新消息通知注册
        this.messageReceiver = new MessageReceiver();
        this.intentFilter = new IntentFilter();
        this.intentFilter.addAction("com.gartavan.aiyou.message_receiver_action");
        // RECEIVER_NOT_EXPORTED exists only from API 33, so older versions use the overload
        // without flags; either way the receiver listens for one app-specific action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(this.messageReceiver, this.intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.messageReceiver, this.intentFilter);
        }
    }

    @Override
    public void initViewsAndListeners() {
        initView();
        // The list must be loaded after initView, because showRandowDriftImage writes into the
        // views that initView finds.
        randowDriftList = DB_RandomDrift.queryDriftMessageList();
        showRandowDriftImage();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        titleBackLayout = (RelativeLayout) findViewById(R.id.title_back);
        fishImage = (ImageView) findViewById(R.id.fish_image);
        throwImage = (ImageView) findViewById(R.id.throw_image);
        myImage = (ImageView) findViewById(R.id.my_image);
        empty_img = (ImageView) findViewById(R.id.chuck_bottle_imageView);
        getDrift_img = (ImageView) findViewById(R.id.get_defit_image);
        getDrifting_img = (ImageView) findViewById(R.id.get_defiting_image);

        fishImage.setOnClickListener(this);
        throwImage.setOnClickListener(this);
        myImage.setOnClickListener(this);
        titleBackLayout.setOnClickListener(this);

        // 随机漂流
        randowDriftLayout = (RelativeLayout) findViewById(R.id.random_drift_layout);
        image01 = (ImageView) findViewById(R.id.bottom_01);
        image02 = (ImageView) findViewById(R.id.bottom_02);
        image03 = (ImageView) findViewById(R.id.bottom_03);
        image04 = (ImageView) findViewById(R.id.bottom_04);
        image05 = (ImageView) findViewById(R.id.bottom_05);
        image01.setOnClickListener(this);
        image02.setOnClickListener(this);
        image03.setOnClickListener(this);
        image04.setOnClickListener(this);
        image05.setOnClickListener(this);

        text01 = (TextView) findViewById(R.id.text_01);
        text02 = (TextView) findViewById(R.id.text_02);
        text03 = (TextView) findViewById(R.id.text_03);
        text04 = (TextView) findViewById(R.id.text_04);
        text05 = (TextView) findViewById(R.id.text_05);
        text01.setOnClickListener(this);
        text02.setOnClickListener(this);
        text03.setOnClickListener(this);
        text04.setOnClickListener(this);
        text05.setOnClickListener(this);
        // Each of the five bottle images spins without end from the start, even while hidden, so
        // it is already moving when showRandowDriftImage makes it visible.
        showAnimation(image01);
        showAnimation(image02);
        showAnimation(image03);
        showAnimation(image04);
        showAnimation(image05);
    }

    public void showRandowDriftImage() {
        // A null or empty list hides the whole random-drift area instead of showing five empty
        // slots.
        if (randowDriftList != null && randowDriftList.size() > 0) {
            randowDriftLayout.setVisibility(View.VISIBLE);
            // All slots are hidden first so a shorter list, for example after a bottle is opened,
            // leaves no stale bottles; a list of 3 ends with slots 1 to 3 visible and 4 and 5
            // gone.
            image01.setVisibility(View.GONE);
            image02.setVisibility(View.GONE);
            image03.setVisibility(View.GONE);
            image04.setVisibility(View.GONE);
            image05.setVisibility(View.GONE);
            text01.setVisibility(View.GONE);
            text02.setVisibility(View.GONE);
            text03.setVisibility(View.GONE);
            text04.setVisibility(View.GONE);
            text05.setVisibility(View.GONE);

            // A null entry leaves its slot hidden, and indices of 5 or more match no case, so at
            // most five bottles are shown.
            for (int i = 0; i < randowDriftList.size(); i++) {
                MessageBody msgBody = randowDriftList.get(i);
                if (msgBody != null) {
                    switch (i) {
                        case 0:
                            this.image01.setVisibility(View.VISIBLE);
                            // Both the image and its caption carry the same MessageBody as a tag;
                            // onClick reads it back, so either view opens the same bottle.
                            this.image01.setTag(msgBody);
                            this.text01.setVisibility(View.VISIBLE);
                            this.text01.setTag(msgBody);
                            this.text01.setText(DateFormatUtils.formatDateTimeByBBS(msgBody.msg_tick));
                            break;
                        case 1:
                            this.image02.setVisibility(View.VISIBLE);
                            this.image02.setTag(msgBody);
                            this.text02.setVisibility(View.VISIBLE);
                            this.text02.setTag(msgBody);
                            this.text02.setText(DateFormatUtils.formatDateTimeByBBS(msgBody.msg_tick));
                            break;
                        case 2:
                            this.image03.setVisibility(View.VISIBLE);
                            this.image03.setTag(msgBody);
                            this.text03.setVisibility(View.VISIBLE);
                            this.text03.setTag(msgBody);
                            this.text03.setText(DateFormatUtils.formatDateTimeByBBS(msgBody.msg_tick));
                            break;
                        case 3:
                            this.image04.setVisibility(View.VISIBLE);
                            this.image04.setTag(msgBody);
                            this.text04.setVisibility(View.VISIBLE);
                            this.text04.setTag(msgBody);
                            this.text04.setText(DateFormatUtils.formatDateTimeByBBS(msgBody.msg_tick));
                            break;
                        case 4:
                            this.image05.setVisibility(View.VISIBLE);
                            this.image05.setTag(msgBody);
                            this.text05.setVisibility(View.VISIBLE);
                            this.text05.setTag(msgBody);
                            this.text05.setText(DateFormatUtils.formatDateTimeByBBS(msgBody.msg_tick));
                            break;
                    }
                }
            }
        } else {
            randowDriftLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bottom_01:
            case R.id.text_01:
            case R.id.bottom_02:
            case R.id.text_02:
            case R.id.bottom_03:
            case R.id.text_03:
            case R.id.bottom_05:
            case R.id.text_05:
            case R.id.bottom_04:
            case R.id.text_04:
                // Views with no MessageBody tag, such as slots never filled, are ignored.
                if (view.getTag() != null && view.getTag() instanceof MessageBody) {
                    MessageBody msgBody = (MessageBody) view.getTag();
                    if (msgBody != null) {
                        // The dialog gets the body through its Bundle first, so the bottle can be
                        // moved out of the random table right after without affecting what the
                        // dialog shows.
                        showRandowDriftDialog(msgBody);
                        JsonDriftMessageBean.MessageInfo info = converMessageToUserInfo(msgBody);
                        // Opening a random bottle moves it: it is saved as a drift message,
                        // deleted from the random table by msg_id, and the slots are rebuilt from
                        // the table.
                        DB_DriftMessage.saveDriftMessage(info);
                        DB_RandomDrift.deleteMsgList(msgBody.msg_id);
                        randowDriftList = DB_RandomDrift.queryDriftMessageList();
                        showRandowDriftImage();
                    }
                }
                break;
            case R.id.fish_image:
                int auth = LoginUserSession.getInstance().getUserAuth();
                // Only an auth value of 1 lets the user throw; any other value shows the auth
                // prompt.
                if (auth == 1) {
                    startThrowDrift();
                } else {
                    showAuthTipDialog();
                }
                break;
            case R.id.throw_image:
                // Taps during any running animation are dropped, so a second fetch cannot start
                // until the float animation clears the flag.
                if (!animIsPlaying) {
                    animIsPlaying = true;
                    isGetDriftMessageResult = false;
                    startGetDriftAnim(getDrifting_img);
                    // The 2000 ms delay lets the bobbing animation play before the request.
                    // startTimer runs in the same runnable as the fetch, so the timer always
                    // exists before mHandler can handle a result and cancel it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getDriftMessage();//then update view
                            startTimer();//timeout no result
                        }
                    }, 2000);
                }
                break;
            case R.id.my_image:
                AppUtils.startForwardActivity(this, MyDriftActivity.class, false);
                break;
            case R.id.title_back:
                finish();
                break;
        }
    }

    public void showGetDriftResultAinm(final FastCallBack overCallBack) {
        // The flag is set again here because this is also reached from the timeout, and it stays
        // true until floatAnim's delayed runnable clears it.
        animIsPlaying = true;
        getDrifting_img.clearAnimation();
        getDrifting_img.setVisibility(View.GONE);
        //获得结果后隐藏，避免干扰UI
        if (mDownTimer != null) mDownTimer.cancel();
        floatAnim(overCallBack);
    }

    public void showThrowDriftAnim() {
        // A throw that finishes while another animation runs is skipped, not queued.
        if (!animIsPlaying) {
            animIsPlaying = true;
            startThrowDriftAnim();
        }
    }

    /**
     * 扔漂流瓶的动画
     */
    private void startThrowDriftAnim() {
        Animation animationR = AnimationUtils.loadAnimation(this, R.anim.anim_set);
        Animation animationT = AnimationUtils.loadAnimation(this, R.anim.chuck_bottle_translate);
        // false means each child animation keeps its own interpolator instead of sharing one set
        // by the AnimationSet.
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(animationR);
        set.addAnimation(animationT);
        empty_img.setVisibility(View.VISIBLE);
        empty_img.startAnimation(set);
        // Hides the image after 2000 ms, which the chuck animations are assumed to fit within; the
        // flag is cleared at the same moment.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                animIsPlaying = false;
                empty_img.setVisibility(View.GONE);
            }
        }, 2000);
    }

    /**
     * 获取漂流瓶的无限循环动画
     */
    private void startGetDriftAnim(ImageView view) {
        view.setVisibility(View.VISIBLE);
        List<Animator> animators = new ArrayList<Animator>();
        // The values are offsets in pixels: each 800 ms cycle moves from -8 to 8 and back,
        // repeating until clearAnimation and GONE in showGetDriftResultAinm hide the view.
        ObjectAnimator translationXAnim = ObjectAnimator.ofFloat(view, "translationX", -8, 8, -8);
        translationXAnim.setDuration(800);
        translationXAnim.setRepeatCount(ValueAnimator.INFINITE);
        translationXAnim.start();
        animators.add(translationXAnim);

        // X and Y use the same path and duration, so the bottle bobs along a diagonal.
        ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(view, "translationY", -8, 8, -8);
        translationYAnim.setDuration(800);
        translationYAnim.setRepeatCount(ValueAnimator.INFINITE);
        translationYAnim.start();
        animators.add(translationYAnim);

        AnimatorSet btnSexAnimatorSet = new AnimatorSet();
        btnSexAnimatorSet.playTogether(animators);
        btnSexAnimatorSet.setStartDelay(1000);
        btnSexAnimatorSet.start();
    }

    /**
     * 获取漂流瓶后的上浮动画
     */
    private void floatAnim(final FastCallBack overCallBack) {
        Animation animationT = AnimationUtils.loadAnimation(this, R.anim.get_bottle_translate);
        // Keeps the bottle at its end position until the delayed runnable clears it, so it does
        // not snap back before it is hidden.
        animationT.setFillAfter(true); //动画执行完后停留在结束画面。
        getDrift_img.setVisibility(View.VISIBLE);
        getDrift_img.startAnimation(animationT);
        // After 2000 ms the image is cleared and hidden, the flag drops, and the callback runs
        // last so any dialog opens on a clean screen.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                animIsPlaying = false;
                getDrift_img.clearAnimation();//浮出后消失不可见UI干扰
                getDrift_img.setVisibility(View.GONE);
                if (overCallBack != null) overCallBack.callback(0, true);
            }
        }, 2000);
    }

    public void startTimer() {
        if (mDownTimer != null) mDownTimer.cancel();
        // Ticks every 1000 ms for 15000 ms, so 15 empty ticks and then onFinish. Any earlier timer
        // is cancelled first so only one timeout is pending.
        mDownTimer = new CountDownTimer(LOADING_GIF_OUT_TIME, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // On timeout the wait ends like a failure: the float animation plays with no
                // callback. This also covers the case where getDriftMessage skipped the request
                // for lack of network and posted nothing.
                showGetDriftResultAinm(null);
            }
        };
        mDownTimer.start();
    }

    public void showAuthTipDialog() {
        final CustomizeDialogs dialogs = new CustomizeDialogs(this);
        dialogs.setButtonText("取消", "去认证");
        dialogs.setMessage(StringUtils.getResourcesString(R.string.auth_tip_content));
        // The prompt cannot be dismissed by a back press or an outside touch; only its two buttons
        // close it.
        dialogs.setCanceledOnTouchOutside(false);
        dialogs.setCancelable(false);
        dialogs.setButtonProperty(new CustomizeDialogs.IDialogsCallBack() {
            @Override
            public void DialogsCallBack(CustomizeDialogs.ButtonType buttonType, CustomizeDialogs thisDialogs) {
                switch (buttonType) {
                    case leftButton:
                        dialogs.dismiss();
                        break;
                    case rightButton:
                        dialogs.dismiss();
                        // The left button only dismisses; the right one also opens
                        // UserAuthActivity.
                        AppUtils.startForwardActivity(DriftActivity.this, UserAuthActivity.class, false);
                        break;
                }
            }
        });
        dialogs.show();
    }

    public void startThrowDrift() {
        // Key 3 marks the throw tips as seen. Once it is set, the recorder opens at once with no
        // dialog.
        if (!AppSharedData.isAlreadShowDialog(3)) {
            final CustomizeDialogs dialogs = new CustomizeDialogs(this);
            dialogs.setButtonText("取消", "知道了");
            dialogs.setMessage(StringUtils.getResourcesString(R.string.open_drift_tips));
            dialogs.setCanceledOnTouchOutside(false);
            dialogs.setCancelable(false);
            dialogs.setButtonProperty(new CustomizeDialogs.IDialogsCallBack() {
                @Override
                public void DialogsCallBack(CustomizeDialogs.ButtonType buttonType, CustomizeDialogs thisDialogs) {
                    switch (buttonType) {
                        // Cancel does not set key 3, so the tips appear again on the next throw.
                        case leftButton:
                            dialogs.dismiss();
                            break;
                        case rightButton:
                            dialogs.dismiss();
                            AppSharedData.setAlreadShowDialog(3);
                            // Request code 1003 ties the recorder's result to the isSuccess check
                            // in onActivityResult.
                            AppUtils.startForwardActivityForResult(DriftActivity.this, RecordSoundDialogActivity.class, null, 1003, false);
                            break;
                    }
                }
            });
            dialogs.show();
        } else {
            AppUtils.startForwardActivityForResult(DriftActivity.this, RecordSoundDialogActivity.class, null, 1003, false);
        }

    }

    @Override
    public void keyCodePressedHome() {
    }

    /**
     * Builds a MessageInfo from a random bottle so it can be stored like a fetched drift message.
     * The sender's userID goes into id, the same field that showDriftDialog later uses as a user
     * id. nickname and thumb are filled only when ChatUserBasicsInfoUtils has cached data for that
     * user; otherwise they keep their defaults. msg_tick is formatted for addtime, and msg_time is
     * copied as the local time. messageBody must not be null.
     */
    public JsonDriftMessageBean.MessageInfo converMessageToUserInfo(MessageBody messageBody) {
        JsonDriftMessageBean.MessageInfo info = new JsonDriftMessageBean.MessageInfo();
        info.id = messageBody.userID;
        JsonLookUserInfoBean.BasicsLookUserInfo basicsLookUserInfo = ChatUserBasicsInfoUtils.getInstance().checkBasicsLookUserInfo(messageBody.userID);
        if (basicsLookUserInfo != null) {
            info.nickname = basicsLookUserInfo.nickname;
            info.thumb = basicsLookUserInfo.thumb;
        }
        info.voice = messageBody.msg_body;
        info.length = messageBody.size;
        info.addtime = DateFormatUtils.getFormatTimeFormat(messageBody.msg_tick);
        info.localTime = messageBody.msg_time;
        return info;
    }

    private void showAnimation(ImageView imageView) {
        CustomRotateAnim rotateAnim = CustomRotateAnim.getCustomRotateAnim();
        // One turn every 5000 ms with a linear interpolator, so the rotation speed stays even and
        // loops without a pause.
        rotateAnim.setDuration(5000);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(rotateAnim);
    }

    /**
     * 获取漂流瓶消息
     */
    public void getDriftMessage() {
        // The network call runs on the app's shared pool so it does not block the UI thread.
        // Results go back only through mHandler messages.
        AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
            @Override
            public void run() {
                // With no network nothing is posted, and only the 15 s timer in startTimer ends
                // the wait.
                if (NetworkUtils.isNetworkAvailable()) {
                    String requestResult = AccountApi.getInstance().getDriftMessage();
                    ResponseParse.getInstance().parseJsonData(requestResult, JsonDriftMessageBean.class, new ResponseListener() {
                        @Override
                        public void requestSuccess(Object result) {
                            JsonDriftMessageBean.MessageInfo messageInfo = null;
                            if (result != null && result instanceof JsonDriftMessageBean) {
                                JsonDriftMessageBean messageBean = (JsonDriftMessageBean) result;
                                if (result != null && messageBean.data != null) {
                                    messageInfo = messageBean.data;
                                    // The bottle is saved to the local drift table on the worker
                                    // thread before the UI is told, so it is stored even if no
                                    // dialog opens.
                                    DB_DriftMessage.saveDriftMessage(messageInfo);
                                }
                            }
                            // A response without a data object counts as a failure, just like a
                            // request error.
                            if (messageInfo != null) {
                                Message message = new Message();
                                message.what = GET_DRIFT_MSG_SUCCESS;
                                message.obj = messageInfo;
                                mHandler.sendMessage(message);
                            } else {
                                mHandler.sendEmptyMessage(GET_DRIFT_MSG_FAILURE);
                            }
                        }

                        @Override
                        public void requestFailure(int errorCode, String failureStr) {
                            mHandler.sendEmptyMessage(GET_DRIFT_MSG_FAILURE);
                        }
                    });
                }
            }
        });
    }

    /**
     * Type 1 opens PlaySignDialogActivity for a server bottle. Code 1005 routes its is_throw reply
     * back to onActivityResult.
     */
    public void showDriftDialog(long userId) {
        Bundle bundle = new Bundle();
        bundle.putLong("user_id_key", userId);
        bundle.putInt("show_dialog_type", 1);
        AppUtils.startForwardActivityForResult(DriftActivity.this, PlaySignDialogActivity.class, bundle, 1005, false);
    }

    /**
     * Type 3 is for a random bottle and also passes the full MessageBody. It shares request code
     * 1005 with showDriftDialog, so both replies are handled alike.
     */
    public void showRandowDriftDialog(MessageBody messageBody) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("msg_body", messageBody);
        bundle.putLong("user_id_key", messageBody.userID);
        bundle.putInt("show_dialog_type", 3);
        AppUtils.startForwardActivityForResult(DriftActivity.this, PlaySignDialogActivity.class, bundle, 1005, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1003:
                // A null Intent, for example when the child closes without setting a result, is
                // ignored. Only a true flag plays the throw animation, which showThrowDriftAnim
                // may still skip while another animation runs.
                if (data != null) {
                    boolean isSuccess = data.getBooleanExtra("isSuccess", false);
                    if (isSuccess) {
                        showThrowDriftAnim();
                    }
                }
                break;
            case 1005:
                if (data != null) {
                    boolean isThrow = data.getBooleanExtra("is_throw", false);
                    if (isThrow) {
                        showThrowDriftAnim();
                    }
                }
                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //取消注册新消息通知
        if (messageReceiver != null) {
            // The receiver was registered in initViewsUIController; setting it to null afterwards
            // keeps a second onDestroy pass from unregistering it twice.
            DriftActivity.this.unregisterReceiver(messageReceiver);
            messageReceiver = null;
        }
    }

    // =======服务器发送过来的消息广播======
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 如果服务器发送过来返回消息，就处理数据
            if ("com.gartavan.aiyou.message_receiver_action".equals(action)) {
                // A missing friend_id reads as 0 and is rejected, as is a broadcast with no
                // serialized msg_info.
                long userID = intent.getLongExtra("friend_id", 0);
                if (userID > 0 && intent.getSerializableExtra("msg_info") != null) {
                    MessageBody messageBody = (MessageBody) intent.getSerializableExtra("msg_info");
                    // Only bodies with drift_type 1 and commType 1 refresh the slots. The list is
                    // reloaded from DB_RandomDrift rather than built from the broadcast body, so
                    // the slots always match the stored table.
                    if (messageBody != null && messageBody.drift_type == 1 && messageBody.commType == 1) {
                        randowDriftList = DB_RandomDrift.queryDriftMessageList();
                        showRandowDriftImage();
                    }
                }
            }
        }
    }
}
