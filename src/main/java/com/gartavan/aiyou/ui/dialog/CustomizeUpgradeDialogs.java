package com.gartavan.aiyou.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartavan.aiyou.R;

/**
 * 升级提示框: the new version's text and the buttons of an optional upgrade (left and right,
 * setButtonProperty) or of a forced one (only the left button, setSingleButton). While the new
 * version downloads it shows the progress (appStartUpgrade, appUpgradeing) and goes away when
 * the download ends (appEndUpgrade).
 */
public class CustomizeUpgradeDialogs extends CustomizeDialogs {

	public interface IUpgradeDialogsCallBack {
		void UpgradeDialogsCallBack(ButtonType buttonType, CustomizeUpgradeDialogs thisDialogs);
	}

	private ProgressBar upgradeProgress;
	private TextView progressText;
	private IUpgradeDialogsCallBack dialogsCallBack;

	public CustomizeUpgradeDialogs(Context context) {
		super(context, R.layout.dialog_customize_upgrade_layout);
		upgradeProgress = (ProgressBar) findViewById(R.id.dialog_upgrade_progress);
		progressText = (TextView) findViewById(R.id.dialog_upgrade_progress_text);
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
