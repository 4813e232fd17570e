/*
 * Screen for recording, replaying and uploading a voice signature. The activity creates an
 * UpdateSoundSignController, which does the recording, playback and upload work and calls back
 * into the public methods here (recorderIng, setRecorderProgress, playing, playOver,
 * showTimeShort, showUploadSuccess, showUploadFailure) to update the UI. A new recording lives in
 * the audio file "recorder_sign_temp.g729", while a previously saved signature is looked up under
 * the name passed in the intent. The btnState field, assigned only in showBtnState, records which
 * of four button layouts is showing and is read again in onStop. A broadcast receiver is
 * registered in initViewsUIController and unregistered in onDestroy, and it stops recording when a
 * mute-check action arrives.
 */
package com.gartavan.aiyou.ui.activity.setting;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.media.CallAudioVolume;
import com.gartavan.aiyou.net.utils.SignDownloadUtils;
import com.gartavan.aiyou.tool.ViewUtils;
import com.gartavan.aiyou.ui.controller.setting.UpdateSoundSignController;
import com.gartavan.aiyou.ui.view.CustomTitleBar;
import com.gartavan.aiyou.ui.view.seekbar.outside.SeekCircle;
import com.gartavan.aiyou.ui.view.seekbar.within.CircleSeekBar;

import io.reactivex.functions.Consumer;

/**
 * 上传语音签名
 */
public class UpdateSoundSignActivity extends BaseActivity implements View.OnClickListener {

    public static final String Recorder_NAME = "recorder_name";
    public static final String Recorder_TYPE_KEY = "recorder_type";
    /**
     * Passed to setResult as the result code after a successful upload, so the caller can tell
     * that the signature changed.
     */
    public static final int Request_Sign_CODE = 1003;
    public static final String From_SEX_key = "select_sex";// 点击性别跳转

    /**
     * Kept so that onDestroy can unregister it; it is nulled afterwards so the unregister runs
     * only once.
     */
    private MyReceiver myReceiver;

    private LinearLayout recorderlayout;
    private View splitLine;
    private TextView showTips;
    private ImageView btn_recorder;
    private ImageView btn_recorderIng;
    private ImageView btn_play;
    private TextView tv_recodeTime;

    private UpdateSoundSignController signController = null;
    private CustomTitleBar titleBar;

    /**
     * Read from the intent with default 0. The value 1 starts a download of the current user's
     * signature when the named file is absent. It also means that saving without a new recording
     * requires the file named by getMyNetRecorderName.
     */
    private int recorderType = 0;
    /**
     * Name of a previously saved audio file. When it is null or empty, the screen opens in the
     * record layout.
     */
    private String recorderName = null;

    // 录音进度
    private SeekCircle recorderProgress = null;
    // 播放进度
    private CircleSeekBar playerProgress = null;

    @Override
    public int getContentViewLayoutId() {
        return R.layout.user_soundsign_activity;
    }

    @Override
    public void initViewsUIController() {
        // The same instance is returned by getUIController and is used by every handler below, so
        // it must exist before any click arrives.
        signController = new UpdateSoundSignController(this);

        recorderType = this.getIntent().getIntExtra(Recorder_TYPE_KEY, 0);
        recorderName = this.getIntent().getStringExtra(Recorder_NAME);

        // 设置当前音频模式为扬声器模式
        boolean state = CallAudioVolume.Instance().getCurrentEarphoneState();
        // The speaker is switched on when getCurrentEarphoneState returns false and switched off
        // when it returns true.
        CallAudioVolume.Instance().setSpeakerState(!state);

        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        // MyReceiver checks this same action string again before it acts.
        filter.addAction("com.gartavan.aiyou.record_sound_mute_check_action");
        registerReceiver(myReceiver, filter);
    }

    @Override
    public BaseController getUIController() {
        return signController;
    }

    @Override
    public void initViewsAndListeners() {
        recorderlayout = (LinearLayout) findViewById(R.id.reset_record_layout);
        recorderlayout.setOnClickListener(this);

        splitLine = (View) findViewById(R.id.split_view);

        showTips = (TextView) findViewById(R.id.record_show_tips);

        titleBar = (CustomTitleBar) findViewById(R.id.title_layout);
        titleBar.setShowBackTitleRightText(new FastCallBack() {

            @Override
            public void callback(int eventModel, Object ob) {

                // eventModel 1 saves and 0 is treated like back; any other value is ignored.
                switch (eventModel) {
                    case 1:
                        saveRecordSign();
                        break;

                    case 0: // as the back key: an unsaved recording asks first
                        if (signController.isExitsNewRecorder()) {
                            showSaveDialog();
                        } else {
                            UpdateSoundSignActivity.this.finish();
                        }
                        break;
                }
            }
        }, StringUtils.getResourcesString(R.string.update_pwd_save));

        btn_recorder = (ImageView) findViewById(R.id.start_recorder_btn);
        btn_recorderIng = (ImageView) findViewById(R.id.start_recordering_btn);
        btn_play = (ImageView) findViewById(R.id.start_play_btn);

        btn_recorder.setOnClickListener(this);
        btn_play.setOnClickListener(this);
        btn_recorderIng.setOnClickListener(this);

        tv_recodeTime = (TextView) findViewById(R.id.show_recode_time);

        recorderProgress = (SeekCircle) findViewById(R.id.recorder_progress);
        playerProgress = (CircleSeekBar) findViewById(R.id.play_progress);

        // 让进度条不可拖动
        recorderProgress.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        playerProgress.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Initial layout: with no name, the record layout is shown. With a name whose file exists,
        // the finished layout comes from showAlreadUploadSign. With a name whose file is missing,
        // the record layout is shown, and when recorderType is 1 the current user's signature path
        // is also handed to downloadUserSign.
        if (StringUtils.stringEmpty(recorderName)) {
            showBtnState(StartRecorder);
        } else {

            boolean recorderFileExists = FileManager.checkFileIsExists(FileManager.FileType.Audio, recorderName);

            if (recorderFileExists || recorderType == 1) {

                if (recorderFileExists) {
                    showAlreadUploadSign();
                } else {

                    showBtnState(StartRecorder);
                    if (recorderType == 1) {
                        SignDownloadUtils.downloadUserSign(LoginUserSession.getInstance().getCurrentUserSignPath(), null);
                    }
                }
            } else {
                showBtnState(StartRecorder);
            }
        }
    }

    /**
     * Shows the finished layout for the saved file named recorderName and gives its length to the
     * controller. showTimeShort also uses it to fall back to the saved signature after a recording
     * that was too short.
     */
    public void showAlreadUploadSign() {
        showBtnState(Recorder_Finish);

        // fileSize gives seconds. The circle has the scale it had while recording: 120 s, the
        // controller's MAX_TIME, is a full circle, so 6 s gives 600 / 120 = 5 percent.
        long recorderLenth = FileManager.fileSize(recorderName);
        signController.setRecorderLenthTime((int) recorderLenth);

        // 当时间为 120秒时，进度条满圈
        recorderProgress.setProgress((int) (recorderLenth * 100) / 120);
        tv_recodeTime.setText(String.valueOf((int) recorderLenth));
    }

    /**
     * 录音权限
     */
    private void recordPermission() {

        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Boolean>() {

            @Override
            public void accept(Boolean granted) throws Exception {
                if (!granted) {
                    Toast.makeText(UpdateSoundSignActivity.this,
                            getResources().getString(R.string.record_permission_granted),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                startRecordModel();
            }
        });
    }

    public void startRecordModel() {
        // The layout switches before the recorder starts. The recording layout hides both
        // title-bar buttons, so the user cannot save or go back mid-recording.
        showBtnState(StartRecordering);
        signController.startRecorder();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Title
            case R.id.title_back:
                // Per the note in onDestroy, stopRecord(false) discards any recording in progress
                // before the unsaved-recording check runs.
                signController.stopRecord(false);
                signController.stopPlaySound();

                if (signController.isExitsNewRecorder()) {
                    showSaveDialog();
                } else {
                    this.finish();
                }
                break;

            // 中间的按钮
            case R.id.start_recordering_btn:
                // stopRecord(true) ends the recording and keeps it, unlike the false used on back,
                // mute and destroy. This button is also visible in the playing layout, so the same
                // tap stops playback there.
                signController.stopRecord(true);
                signController.stopPlaySound();

                showBtnState(Recorder_Finish);
                break;

            // 播放录音
            case R.id.start_play_btn:

                boolean beforeSaveFile = FileManager.checkFileIsExists(FileManager.FileType.Audio, recorderName);

                // A new recording, or a missing saved file, makes the temp file the one to play,
                // if it exists. Otherwise the saved file is played. Example: saved file present
                // and nothing new recorded, so recorderName plays; neither file present, so
                // nothing plays.
                if (signController.isExitsNewRecorder() || !beforeSaveFile) {
                    boolean tempIsExits = FileManager.checkFileIsExists(FileManager.FileType.Audio, "recorder_sign_temp.g729");
                    if (tempIsExits) {
                        signController.startPlayRecord("recorder_sign_temp.g729");
                    }
                } else {
                    if (beforeSaveFile) {
                        signController.startPlayRecord(recorderName);
                    }
                }

                break;

            // 开始录音
            case R.id.start_recorder_btn:
                // Uses the same permission request as reset_record_layout.
                recordPermission();
                break;

            // This row is visible only in the finished layout; tapping it records again through
            // the same permission path.
            case R.id.reset_record_layout:
                recordPermission();
                break;
        }
    }

    /**
     * 上传签名
     */
    public void saveRecordSign() {

        // With a new recording, the upload needs a network; its outcome arrives later through
        // showUploadSuccess or showUploadFailure, which dismiss the progress dialog shown here.
        if (signController.isExitsNewRecorder()) {
            if (!NetworkUtils.isNetworkAvailable()) {
                showToast(R.string.net_disconnect_error);
            } else {
                showProgressDialog(StringUtils.getResourcesString(R.string.reg_submitting), true);
                signController.uploadRecorderIpl("recorder_sign_temp.g729");
            }
        } else {

            boolean myRecorderFileIsExit = FileManager.checkFileIsExists(FileManager.FileType.Audio, LoginUserSession.getMyNetRecorderName());

            // Without a new recording: the screen closes if the file named by getMyNetRecorderName
            // exists, or if recorderType is not 1. Example: recorderType 1 and no such file keeps
            // the screen open with the sign_recorder_failure toast.
            if (myRecorderFileIsExit || recorderType != 1) {
                this.finish();
            } else {
                showToast(R.string.sign_recorder_failure);
            }
        }
    }

    /**
     * 上传成功
     */
    public void showUploadSuccess() {
        cancelProgressDialog();
        showToast("签名设置成功");

        Intent intent = new Intent();
        // The intent carries no extras; only the result code signals success.
        setResult(Request_Sign_CODE, intent);
        UpdateSoundSignActivity.this.finish();
    }

    public void showUploadFailure(String msg) {
        cancelProgressDialog();
        // An empty message dismisses the dialog silently and leaves the screen open for another
        // try.
        if (!StringUtils.stringEmpty(msg)) {
            showToast(msg);
        }
    }

    /**
     * 停止播放
     */
    public void playStopUpdateUI() {
        // Playback is stopped, its circle is reset to 0, and the finished layout is restored;
        // onStop uses this when it leaves during playback.
        signController.stopPlaySound();
        playerProgress.setProgress(0);
        showBtnState(Recorder_Finish);
    }

    /**
     * 时间太短
     */
    public void showTimeShort() {
        showToast(R.string.sign_recorder_short_text);
        showAlreadUploadSign();
    }

    /**
     * The float is truncated to whole seconds for display, so 7.9 shows as "7".
     */
    public void recorderIng(float recodeTime) {
        showTips.setText("正在录音...");
        tv_recodeTime.setText(String.valueOf((int) recodeTime));
    }

    /**
     * 播放完毕
     */
    public void playOver(final float recodeTime) {

        // Posted to the UI thread, so the controller may call this from another thread. A time of
        // -1 keeps the current label.
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showBtnState(Recorder_Finish);

                if (recodeTime != -1) {
                    tv_recodeTime.setText(String.valueOf((int) recodeTime));
                }
            }
        });
    }

    /**
     * 正在播放
     */
    public void playing() {
        // Posted to the UI thread for the same reason as playOver.
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showBtnState(Recorder_Playing);
            }
        });
    }

    public void updateVoiceValue(double voice) {
    }

    public void setRecorderProgress(int progress) {
        // Both circles are set together; the receiver passes 0 here to clear them after a mute
        // check.
        playerProgress.setProgress(progress);
        recorderProgress.setProgress(progress);
    }

    public void setPlayPregress(int progress) {
        playerProgress.setProgress(progress);
    }

    /**
     * The four layouts for showBtnState; btnState stays 0, which matches none of them, until the
     * first call.
     */
    private static final int StartRecorder = 1;
    private static final int StartRecordering = 2;
    private static final int Recorder_Playing = 3;
    private static final int Recorder_Finish = 4;

    private int btnState = 0;

    /**
     * StartRecorder shows only the record button. StartRecordering and Recorder_Playing both show
     * btn_recorderIng as the stop control, but only recording hides the title buttons.
     * Recorder_Finish shows play plus the reset row and split line. An unknown state is stored
     * without changing any view.
     */
    public void showBtnState(int state) {
        btnState = state;
        switch (state) {
            case StartRecorder:
                titleBar.setLeftButtonShowState(View.VISIBLE);
                titleBar.setRigthButtonShowState(View.VISIBLE);

                showTips.setText("点击录音...");
                btn_recorder.setVisibility(View.VISIBLE);
                btn_play.setVisibility(View.GONE);
                btn_recorderIng.setVisibility(View.GONE);

                recorderlayout.setVisibility(View.INVISIBLE);
                splitLine.setVisibility(View.INVISIBLE);
                break;

            case StartRecordering:
                titleBar.setLeftButtonShowState(View.GONE);
                titleBar.setRigthButtonShowState(View.GONE);

                showTips.setText("正在录音...");
                btn_recorderIng.setVisibility(View.VISIBLE);
                btn_recorder.setVisibility(View.GONE);
                btn_play.setVisibility(View.GONE);

                recorderlayout.setVisibility(View.INVISIBLE);
                splitLine.setVisibility(View.INVISIBLE);
                break;

            case Recorder_Playing:
                titleBar.setLeftButtonShowState(View.VISIBLE);
                titleBar.setRigthButtonShowState(View.VISIBLE);

                showTips.setText("正在播放...");
                btn_recorderIng.setVisibility(View.VISIBLE);
                btn_recorder.setVisibility(View.GONE);
                btn_play.setVisibility(View.GONE);

                recorderlayout.setVisibility(View.INVISIBLE);
                splitLine.setVisibility(View.INVISIBLE);
                break;

            case Recorder_Finish:
                titleBar.setLeftButtonShowState(View.VISIBLE);
                titleBar.setRigthButtonShowState(View.VISIBLE);

                showTips.setText("");
                btn_play.setVisibility(View.VISIBLE);

                btn_recorderIng.setVisibility(View.GONE);
                btn_recorder.setVisibility(View.GONE);

                recorderlayout.setVisibility(View.VISIBLE);
                splitLine.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 保存提示
     */
    public void showSaveDialog() {
        // The callback acts only on eventModel 1, which deletes the temp recording and closes the
        // screen. Any other result leaves the screen and the recording as they are.
        ViewUtils.showCustomDialog(this, StringUtils.getResourcesString(R.string.btn_cancle),
                StringUtils.getResourcesString(R.string.btn_save), "是否放弃当前语音签名?", new FastCallBack() {

                    @Override
                    public void callback(int eventModel, Object ob) {

                        if (eventModel == 1) {
                            FileManager.deleteFileByName(FileManager.FileType.Audio, "recorder_sign_temp.g729");
                            UpdateSoundSignActivity.this.finish();
                        }
                    }
                });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving during playback resets the whole playback UI. In any other state only the sound
        // is stopped.
        if (btnState == Recorder_Playing) {
            playStopUpdateUI();
        } else {
            signController.stopPlaySound();
        }
    }

    @Override
    protected void onDestroy() {
        // 立即停止录音流程，丢弃数据
		signController.stopRecord(false);
        signController.stopPlaySound();

        // The null check together with the nulling below keeps a second onDestroy from
        // unregistering twice.
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
            myReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void keyCodePressedHome() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = false;

        // Back is consumed and the dialog shown only while a new recording exists; every other
        // key, and back without a new recording, gets the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && signController.isExitsNewRecorder()) {
            showSaveDialog();
            result = true;

        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // The empty check precedes the action match, so a null or empty action is ignored.
            if (!StringUtils.stringEmpty(action) && "com.gartavan.aiyou.record_sound_mute_check_action".equals(action)) {
                ViewUtils.showCheckMuteDialog(UpdateSoundSignActivity.this);
                // The recording is discarded, not kept, and both progress circles are cleared.
                signController.stopRecord(false);

                setRecorderProgress(0);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish call, including those from this class, closes with the activity_close
        // animation and no enter animation.
        overridePendingTransition(0, R.anim.activity_close);
    }
}
