/*
 * Edits one line of text for the kind of field chosen by the OPERA_TYPE extra: nickname, memo
 * name, memo event, room name, room introduction, redeem code, signature or hobbies. The starting
 * text and type are read from the intent, and the title and hint are set per type. Saving, through
 * the title-bar callback or the keyboard Done action, runs checkEditTextFinish. If the text passes
 * the length rules and a network check, the screen returns the trimmed text and the type with
 * result code Request_Nickname_CODE and finishes with a close animation.
 */
package com.gartavan.aiyou.ui.activity.setting;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.ui.view.CustomTitleBar;

/**
 * 昵称修改
 */
public class UpdateNickNameActivity extends BaseActivity implements View.OnClickListener{

    /**
     * 修改操作码，0：表示昵称
     */
    public static final String OPERA_TYPE = "opera_type";

    /**
     * 需要编辑的内容，一般是昵称
     */
    public static final String Edit_TextStr = "content_str";

    /**
     * 请求码
     */
    public static final int Request_Nickname_CODE = 1002;

    /**
     * 标题栏
     */
    private CustomTitleBar titleBar;

    /**
     * 编辑框
     */
    private EditText inputNickName;

    /**
     * 清除图片
     */
    private ImageView clearImage;

    /**
     * 被选中的昵称
     */
    private String selectNickName;

    /**
     * 操作类型，如果是0，表示昵称；1：表示备注名；2：表示备注事件
     */
    private int opearType = 0;

    @Override
    public int getContentViewLayoutId() {
        return R.layout.user_update_nickname_activity;
    }

    @Override
    public void initViewsUIController() {
        // Both extras are read here. A missing type falls back to 0, the nickname case, and a
        // missing text leaves selectNickName null.
        opearType = getIntent().getIntExtra(OPERA_TYPE, 0);
        selectNickName = getIntent().getStringExtra(Edit_TextStr);
    }

    @Override
    public BaseController getUIController() {
        return null;
    }

    @Override
    public void initViewsAndListeners() {

        titleBar = findViewById(R.id.title_layout);
        titleBar.setShowBackTitleRightText(new FastCallBack() {
            @Override
            public void callback(int eventModel, Object ob) {
                // eventModel 0 closes the screen and 1 runs the save check; other values are
                // ignored.
                switch (eventModel){
                    case 0:
                        UpdateNickNameActivity.this.finish();
                        break;
                    case 1:
                        checkEditTextFinish();
                        break;
                }
            }
        }, StringUtils.getResourcesString(R.string.update_pwd_save));

        inputNickName = findViewById(R.id.user_nickname);
        inputNickName.requestFocus();
        clearImage = findViewById(R.id.clear_image);

        // Types 0 and 3, and any value not listed, keep the title and hint from the layout.
        if(opearType == 1){
            titleBar.setTitleText("修改备注名");
            inputNickName.setHint("请输入备注名");
        } else if(opearType == 2){
            titleBar.setTitleText("修改备注事件");
            inputNickName.setHint("请输入备注事件");
        } else if(opearType == 4){
            titleBar.setTitleText("房间名称");
            inputNickName.setHint("请输入房间名称");
        } else if(opearType == 5){
            titleBar.setTitleText("房间介绍");
            inputNickName.setHint("请输入房间介绍");
        } else if(opearType == 6){
            titleBar.setTitleText("兑换码");
            inputNickName.setHint("请输入兑换码");
        } else if(opearType == 7){
            titleBar.setTitleText("个性签名");
            inputNickName.setHint("请输入签名");
        } else if(opearType == 8){
            titleBar.setTitleText("兴趣爱好");
            inputNickName.setHint("请输你的兴趣爱好");
        }

        clearImage.setOnClickListener(this);
        inputNickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear icon is shown only while the field holds at least one character.
                if(charSequence != null && charSequence.length() > 0){
                    clearImage.setVisibility(View.VISIBLE);
                } else {
                    clearImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        inputNickName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the Done action saves; returning false lets the editor apply its default
                // handling as well.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    checkEditTextFinish();
                }
                return false;
            }
        });

        //设置昵称内容
        if(!StringUtils.stringEmpty(selectNickName)){
            clearImage.setVisibility(View.VISIBLE);
            inputNickName.setText(selectNickName);
            inputNickName.requestFocus();
            // Places the cursor after the last character of the pre-filled text, for example at 5
            // for a five-character name.
            inputNickName.setSelection(selectNickName.length());
        }
    }

    /**
     * 确认编辑的内容要求
     */
    public void checkEditTextFinish(){
        // Lengths below are counted on the trimmed text in Java chars, so surrounding spaces never
        // count.
        String content = inputNickName.getText().toString().trim();
        // Only the nickname type is rejected for being empty here. For other types, empty text
        // goes on to that type's own rule, and types 1, 2, 4 and 5 accept it.
        if(StringUtils.stringEmpty(content) && opearType == 0){
            showToast(R.string.nickname_empty);
        } else {
            if(opearType == 0){
                // A nickname must be 2 to 10 chars: "a" and an 11-char name fail, while "ab"
                // passes.
                if(content.length() < 2 || content.length() > 10){
                    showToast(R.string.nickname_empty_law);
                    return;
                }
            } else {
                if(opearType == 1){
                    if(content.length() > 10){
                        showToast(R.string.friendmemo_empty_law);
                        return;
                    }
                } else if(opearType == 2){
                    if(content.length() > 30){
                        showToast(R.string.friendmemodesc_empty_law);
                        return;
                    }
                } else if(opearType == 4){
                    if(content.length() > 14){
                        showToast(R.string.room_title_empty_law);
                        return;
                    }
                } else if(opearType == 5){
                    if(content.length() > 20){
                        showToast(R.string.room_desc_empty_law);
                        return;
                    }
                }  else if(opearType == 6){
                    // An empty redeem code reaches this check because the empty test above applies
                    // to type 0 only.
                    if(content.length() <= 0){
                        showToast(R.string.duihuan_code_empty);
                        return;
                    }
                } else if(opearType == 7){
                    // A signature needs 2 to 60 chars, and hobbies below need 2 to 18. A type with
                    // no branch, such as 3, has no length rule.
                    if(content.length() < 2 || content.length() > 60){
                        showToast(R.string.sign_empty_law);
                        return;
                    }
                } else if(opearType == 8){
                    if(content.length() < 2 || content.length() > 18){
                        showToast(R.string.hibble_empty_law);
                        return;
                    }
                }
            }

            // Network availability is checked only after the text has passed; a failure keeps the
            // screen open with the text intact.
            if(!NetworkUtils.isNetworkAvailable()){
                showToast(R.string.net_disconnect_error);
                return;
            }

            Intent intent = new Intent();
            intent.putExtra(Edit_TextStr, content);
            intent.putExtra(OPERA_TYPE, opearType);
            // The constant is passed as the result code, so the caller sees 1002 as resultCode
            // together with the text and type extras.
            setResult(Request_Nickname_CODE, intent);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.clear_image:
                //清除编辑框内容
                inputNickName.setText("");
                clearImage.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void keyCodePressedHome() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every close, including after a successful save, uses no enter animation and the
     * activity_close exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        //关闭Activity动画
        overridePendingTransition(0, R.anim.activity_close);
    }
}
