package com.gartavan.aiyou.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartavan.aiyou.R;

/**
 * 升级提示框: the new version's text and the buttons of an optional upgrade (left and right,
 * setButtonProperty) or of a forced one (only the left button, setSingleButton). While the new
 * version downloads it shows the progress (appStartUpgrade, appUpgradeing) and goes away when
 * the download ends (appEndUpgrade).
 */
public class CustomizeUpgradeDialogs extends Dialog implements View.OnClickListener {

	public enum ButtonType {
		leftButton, rightButton
	}

	public interface IUpgradeDialogsCallBack {
		void UpgradeDialogsCallBack(ButtonType buttonType, CustomizeUpgradeDialogs thisDialogs);
	}

	private TextView messageText;
	private ProgressBar upgradeProgress;
	private TextView progressText;
	private Button leftButton;
	private Button rightButton;
	private IUpgradeDialogsCallBack dialogsCallBack;

	public CustomizeUpgradeDialogs(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_customize_upgrade_layout);
		messageText = (TextView) findViewById(R.id.dialog_message_text);
		upgradeProgress = (ProgressBar) findViewById(R.id.dialog_upgrade_progress);
		progressText = (TextView) findViewById(R.id.dialog_upgrade_progress_text);
		leftButton = (Button) findViewById(R.id.dialog_left_button);
		rightButton = (Button) findViewById(R.id.dialog_right_button);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}

	public void setMessage(String message) {
		messageText.setText(message);
	}

	/**
	 * A null text hides its button.
	 */
	public void setButtonText(String leftText, String rightText) {
		setButton(leftButton, leftText);
		setButton(rightButton, rightText);
	}

	private void setButton(Button button, String text) {
		if (text == null) {
			button.setVisibility(View.GONE);
		} else {
			button.setText(text);
			button.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 可选升级: both buttons report to the callback.
	 */
	public void setButtonProperty(IUpgradeDialogsCallBack callBack) {
		this.dialogsCallBack = callBack;
	}

	/**
	 * 强制升级: only the left button shows; it reports leftButton to the callback.
	 */
	public void setSingleButton(IUpgradeDialogsCallBack callBack) {
		rightButton.setVisibility(View.GONE);
		this.dialogsCallBack = callBack;
	}

	/**
	 * The single button takes no more taps (the download has begun).
	 */
	public void setSingleButtonClickable() {
		leftButton.setEnabled(false);
	}

	public void appStartUpgrade() {
		upgradeProgress.setProgress(0);
		upgradeProgress.setVisibility(View.VISIBLE);
		progressText.setText("0%");
		progressText.setVisibility(View.VISIBLE);
	}

	/**
	 * @param progress 下载的百分比 (0-100)
	 */
	public void appUpgradeing(long progress) {
		upgradeProgress.setProgress((int) progress);
		progressText.setText(progress + "%");
	}

	public void appEndUpgrade() {
		dismiss();
	}

	@Override
	public void onClick(View view) {
		if (dialogsCallBack != null) {
			dialogsCallBack.UpgradeDialogsCallBack(view == leftButton ? ButtonType.leftButton : ButtonType.rightButton, this);
		}
	}
}
