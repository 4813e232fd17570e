/*
 * Shows a dialog-style screen for recording, replaying and uploading a voice signature, with the
 * recording, playback and upload work handed to RecordSoundDialogController. The controller
 * reports back through the public callbacks (recorderIng, setRecorderProgress, playing, playOver,
 * showTimeShort, showUploadSuccess, showUploadFailure). Button text, visibility and click handling
 * all follow the shared currentState field, which only showBtnState changes. initViewsAndListeners
 * reads recorderName and recorderType, so it relies on initViewsUIController having run first. A
 * broadcast receiver registered during setup and removed in onDestroy cancels recording when a
 * mute-check broadcast arrives.
 */
package com.gartavan.aiyou.ui.activity.home;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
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
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.media.CallAudioVolume;
import com.gartavan.aiyou.net.utils.SignDownloadUtils;
import com.gartavan.aiyou.tool.ViewUtils;
import com.gartavan.aiyou.ui.view.seekbar.outside.SeekCircle;
import com.gartavan.aiyou.ui.view.seekbar.within.CircleSeekBar;

import io.reactivex.functions.Consumer;

/**
 * 录音签名界面
 */
public class RecordSoundDialogActivity extends BaseActivity implements View.OnClickListener {

    public static final int Request_Sign_CODE = 1003;   // 录音签名回来的resultCode标识
    public static final String Recorder_TYPE_KEY = "recorder_type"; // 录音类型
    public static final String Recorder_NAME = "recorder_name";  //录音的名字
    public static final String From_SEX_key = "select_sex";
    private RecordSoundDialogController signController = null;
    private Button buttonOne;
    private Button saveButton;
    private LinearLayout closeDialog;
    private ImageView btn_default;
    private ImageView btn_play;
    private ImageView btn_recorderIng;
    private TextView showTips;
    private TextView tv_recodeTime;
    private MyReceiver myReceiver;
    /**
     * Read from the Recorder_TYPE_KEY extra, default 0. The code only tests for the value 1: it
     * starts a download when the named file is missing, and it blocks a plain exit through the
     * save button when the session's signature file is absent.
     */
    private int recorderType = 0;
    private String recorderName = null;
    private SeekCircle recorderProgress = null;
    private CircleSeekBar playerProgress = null;

    @Override
    public int getContentViewLayoutId() {
        return R.layout.record_dialog_activity;
    }

    @Override
    public void initViewsUIController() {
        signController = new RecordSoundDialogController(this);
        recorderType = getIntent().getIntExtra(Recorder_TYPE_KEY, 0);
        recorderName = getIntent().getStringExtra(Recorder_NAME);
        // 插着耳机时关闭扬声器，否则打开扬声器
        boolean state = CallAudioVolume.Instance().getCurrentEarphoneState();
        // Passing the inverse of the earphone state gives the rule in the comment above: earphones
        // plugged in (true) turn the speaker off.
        CallAudioVolume.Instance().setSpeakerState(!state);

        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.gartavan.aiyou.record_sound_mute_check_action");
        // This receiver stays registered until onDestroy unregisters it, so mute broadcasts reach
        // the screen even while it is stopped.
        this.registerReceiver(myReceiver, filter);

    }

    @Override
    public BaseController getUIController() {
        return signController;
    }

    @Override
    public void initViewsAndListeners() {
        setFinishOnTouchOutside(false);
        saveButton = findViewById(R.id.button_two);
        saveButton.setOnClickListener(this);
        buttonOne = findViewById(R.id.button_one);
        buttonOne.setOnClickListener(this);
        showTips = findViewById(R.id.record_show_tips);
        closeDialog = findViewById(R.id.close_dialog_btn);
        closeDialog.setOnClickListener(this);
        btn_recorderIng = findViewById(R.id.start_recordering_btn);
        btn_play = findViewById(R.id.start_play_btn);
        btn_play.setOnClickListener(this);
        btn_default = findViewById(R.id.recorder_default_btn);
        btn_default.setOnClickListener(this);
        btn_recorderIng.setOnClickListener(this);
        tv_recodeTime = findViewById(R.id.show_recode_time);
        recorderProgress = findViewById(R.id.recorder_progress);
        playerProgress = findViewById(R.id.play_progress);
        // Returning true consumes every touch, so the two progress rings only display progress and
        // cannot be dragged by the user.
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
        if (StringUtils.stringEmpty(recorderName)) { // 无签名
            showBtnState(1);
        } else { // 已有声音签名
            // Three cases follow: no local file and type other than 1 starts fresh; a local file
            // shows the existing signature; no local file with type 1 starts fresh and fetches the
            // file in the background.
            boolean recorderFileExists = FileManager.checkFileIsExists(FileManager.FileType.Audio, recorderName);
            if (!recorderFileExists && recorderType != 1) {
                showBtnState(1);
            } else if (recorderFileExists) { //声音签名文件存在
                showAlreadUploadSign();
            } else { //已声音签名过，但不存在则需要下载到本地
                showBtnState(1);
                if (recorderType == 1) {
                    SignDownloadUtils.downloadUserSign(recorderName, null);
                }
            }
        }
    }

    public void showAlreadUploadSign() {
        showBtnState(4); //显示播放或者重新录制
        // The file size is used as a duration in whole units. It feeds the controller, the ring
        // and the time label.
        long recorderLenth = FileManager.fileSize(recorderName);
        signController.setRecorderLenthTime((int) recorderLenth);
        // The cast applies to 100 * length before the integer division. For example, a length of 6
        // gives 600 / 15 = 40, and a length of 15 fills the ring to 100.
        recorderProgress.setProgress((int) (100 * recorderLenth) / 15);
        tv_recodeTime.setText(String.valueOf((int) recorderLenth));
    }

    private void recordPermission() { // 录音权限申请
        RxPermissions rxPermissions = new RxPermissions(this);
        // The grant is checked on every call. Recording only starts through startRecordModel after
        // a grant; a denial only shows a toast.
        rxPermissions.request(Manifest.permission.RECORD_AUDIO).subscribe(
                new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (!granted) {
                            Toast.makeText(RecordSoundDialogActivity.this, RecordSoundDialogActivity.this.getResources().getString(R.string.record_permission_granted), Toast.LENGTH_SHORT).show();
                        } else {
                            startRecordModel();
                        }
                    }
                }
        );
    }

    public void startRecordModel() {
        showBtnState(2);// 显示录音内容
        // The state switches before the controller starts, so the stop buttons are already in
        // place when recording begins.
        signController.startRecorder();
    }

    @Override
    public void keyCodePressedHome() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_dialog_btn: //关闭
                signController.stopRecord(false);//取消录音。
                signController.stopPlaySound();  //停止播放
                // showSaveDialog deletes the temporary draft and finishes, so leaving this way
                // throws away an unsaved recording.
                if (signController.isExitsNewRecorder()) {//有新的草稿
                    showSaveDialog();
                } else {
                    finish();
                }
                break;
            case R.id.recorder_default_btn:// 录音（点击录音和重新录制)
                // In state 1 this starts recording after the permission check. In any other state
                // it stops recording and keeps the result (stopRecord(true)).
                if (currentState == 1) {//正常录音
                    recordPermission();
                } else {//停止录音
                    signController.stopRecord(true);
                    showBtnState(4);
                }
                break;
            case R.id.start_recordering_btn://停止播放
                signController.stopRecord(true);
                signController.stopPlaySound();
                showBtnState(4);
                break;
            case R.id.start_play_btn: //播放
                boolean beforeSaveFile = FileManager.checkFileIsExists(FileManager.FileType.Audio, recorderName);
                // A saved file is played only when there is no newer draft. Otherwise the
                // temporary draft is played if it exists, and nothing happens if it does not.
                if (!signController.isExitsNewRecorder() && beforeSaveFile) {// 没有新的草稿且本地存在就播放
                    if (beforeSaveFile) {
                        signController.startPlayRecord(recorderName);
                    }
                } else {//播放临时录音文件
                    boolean tempIsExits = FileManager.checkFileIsExists(FileManager.FileType.Audio, "recorder_sign_temp.g729");//本地文件是否存在
                    if (tempIsExits) {
                        signController.startPlayRecord("recorder_sign_temp.g729");
                    }
                }
                break;
            case R.id.button_one: //点击录音和重新录制
                // In states 1, 3 and 4 the button re-records, which replaces the temporary draft.
                if (currentState == 2) {
                    signController.stopRecord(true);
                    showBtnState(4);
                } else {
                    recordPermission();
                }
                break;
            case R.id.button_two://完成
                saveRecordSign();
                break;
        }
    }

    public void saveRecordSign() {
        // An unsaved draft is uploaded from the temporary file. The result comes back through
        // showUploadSuccess or showUploadFailure, and both dismiss the progress dialog.
        if (signController.isExitsNewRecorder()) {//编辑
            if (!NetworkUtils.isNetworkAvailable()) {
                showToast(R.string.net_disconnect_error);
            } else {
                showProgressDialog(StringUtils.getResourcesString(R.string.reg_submitting), true);
                signController.uploadDriftRecorderIpl("recorder_sign_temp.g729");
            }
        } else {//退出界面
            // This check uses the session's signature name, not the recorderName extra.
            boolean myRecorderFileIsExit = FileManager.checkFileIsExists(FileManager.FileType.Audio, LoginUserSession.getMyNetRecorderName());
            if (!myRecorderFileIsExit && recorderType == 1) {
                showToast(R.string.sign_recorder_failure);
            } else {
                finish();
            }
        }
    }

    public void showUploadSuccess() {
        cancelProgressDialog();
        Intent intent = new Intent();
        intent.putExtra("isSuccess", true);
        // The caller gets Request_Sign_CODE as the result code, not RESULT_OK, with isSuccess set
        // to true.
        setResult(Request_Sign_CODE, intent);
        finish();
    }

    public void showUploadFailure(String text) {
        cancelProgressDialog();
        // An empty or null message dismisses the dialog without a toast.
        if (!StringUtils.stringEmpty(text)) {
            showToast(text);
        }
    }

    public void playStopUpdateUI() {
        // Resets playback to state 4 and an empty play ring. onStop also uses this.
        signController.stopPlaySound();
        playerProgress.setProgress(0);
        showBtnState(4);
    }

    public void showTimeShort() {
        showToast(R.string.sign_recorder_short_text);
        // After a too-short recording the screen goes back to the stored signature's length and
        // progress. It does not clear the views.
        showAlreadUploadSign();
    }

    public void recorderIng(float recodeTime) {
        // This and setRecorderProgress update views directly, so the controller must call them on
        // the main thread. playOver and playing post their work to it themselves.
        showTips.setText("正在录音");
        tv_recodeTime.setText(String.valueOf((int) recodeTime));
    }

    public void playOver(final float recodeTime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBtnState(4);
                // -1 means no new duration, so the time label keeps its current value.
                if (recodeTime != -1)
                    tv_recodeTime.setText(String.valueOf((int) recodeTime));

            }
        });
    }

    public void updateVoiceValue(double value) {
    }

    public void playing() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBtnState(3);
            }
        });
    }

    public void setRecorderProgress(int progress) {
        playerProgress.setProgress(progress);
        // Both rings receive the same value, so whichever ring is visible stays in step during
        // recording.
        recorderProgress.setProgress(progress);
    }

    public void setPlayPregress(int progress) {
        playerProgress.setProgress(progress);
    }

    private int currentState = 1; // 1为初始状态，2为录音中，3为播放中，4为录音完毕
    /**
     * The save button is clickable only in states 3 and 4, after something has been recorded.
     * Values outside 1 to 4 store currentState but change no views.
     */
    public void showBtnState(int state) {
        currentState = state;
        switch (state) {
            case 1:
                showTips.setText("");
                buttonOne.setText("点击录音");
                saveButton.setBackgroundResource(R.drawable.dify_message_no_enable_btn);
                saveButton.setClickable(false);
                btn_default.setVisibility(View.VISIBLE);
                btn_play.setVisibility(View.GONE);
                btn_recorderIng.setVisibility(View.GONE);
                break;
            case 2:
                showTips.setText("正在录音");
                buttonOne.setText("停止录音");
                saveButton.setBackgroundResource(R.drawable.dify_message_no_enable_btn);
                saveButton.setClickable(false);
                btn_default.setVisibility(View.VISIBLE);
                btn_play.setVisibility(View.GONE);
                btn_recorderIng.setVisibility(View.GONE);
                break;
            case 3:
                showTips.setText("正在播放");
                buttonOne.setText("重新录制");
                saveButton.setBackgroundResource(R.drawable.dify_message_right_btn);
                saveButton.setClickable(true);
                btn_default.setVisibility(View.GONE);
                btn_recorderIng.setVisibility(View.VISIBLE);
                btn_play.setVisibility(View.GONE);
                break;
            case 4:
                showTips.setText("点击试听");
                buttonOne.setText("重新录制");
                saveButton.setBackgroundResource(R.drawable.dify_message_right_btn);
                saveButton.setClickable(true);
                btn_default.setVisibility(View.GONE);
                btn_play.setVisibility(View.VISIBLE);
                btn_recorderIng.setVisibility(View.GONE);
                break;
        }
    }

    public void showSaveDialog() {
        // The temporary draft file is deleted before finishing, so the next visit no longer counts
        // it as a new recording.
        FileManager.deleteFileByName(FileManager.FileType.Audio, "recorder_sign_temp.g729");
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A recording (state 2) goes on; any other state is left in state 4.
        if (currentState != 2) {
            playStopUpdateUI();
        }
    }

    @Override
    protected void onDestroy() {
        // false discards any recording in progress instead of keeping it.
        signController.stopRecord(false);
        signController.stopPlaySound();
        // The null check and reset make sure the receiver is unregistered only once. A second
        // unregisterReceiver call would throw.
        if (null != myReceiver) {
            unregisterReceiver(myReceiver);
            myReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            signController.stopRecord(false);//取消录音。
            signController.stopPlaySound();  //停止播放
        }
        // The stops above run first, and then the default handling still closes the screen.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish path, including the ones after an upload or a save, uses this fade-out.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!StringUtils.stringEmpty(action)) {
                // Shows the mute warning, cancels the recording without keeping it, and sets both
                // rings to zero.
                if ("com.gartavan.aiyou.record_sound_mute_check_action".equals(action)) {
                    ViewUtils.showCheckMuteDialog(RecordSoundDialogActivity.this);
                    signController.stopRecord(false);//取消录音。
                    setRecorderProgress(0);
                }
            }
        }
    }
}
