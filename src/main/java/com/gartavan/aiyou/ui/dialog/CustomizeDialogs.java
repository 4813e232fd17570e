package com.gartavan.aiyou.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.gartavan.aiyou.R;

/**
 * 提示框: title, message and a left and a right button; the callback set by setButtonProperty
 * hears which button was tapped (the dialog stays up until the callback dismisses it).
 */
public class CustomizeDialogs extends Dialog implements View.OnClickListener {

	public enum ButtonType {
		leftButton, rightButton
	}

	public interface IDialogsCallBack {
		void DialogsCallBack(ButtonType buttonType, CustomizeDialogs thisDialogs);
	}

	private TextView titleText;
	private TextView messageText;
	protected Button leftButton;
	protected Button rightButton;
	private IDialogsCallBack dialogsCallBack;

	public CustomizeDialogs(Context context) {
		this(context, R.layout.dialog_customize_layout);
	}

	/** the layout has the title, message and both buttons under this class's ids */
	protected CustomizeDialogs(Context context, int layoutId) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutId);
		titleText = (TextView) findViewById(R.id.dialog_title_text);
		messageText = (TextView) findViewById(R.id.dialog_message_text);
		leftButton = (Button) findViewById(R.id.dialog_left_button);
		rightButton = (Button) findViewById(R.id.dialog_right_button);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}

	public void setTitleText(String title) {
		titleText.setText(title);
	}

	public void setMessage(String message) {
		messageText.setText(message);
	}

	/**
	 * A null text hides its button, so one text makes a one-button dialog.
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

	public void setButtonProperty(IDialogsCallBack callBack) {
		this.dialogsCallBack = callBack;
	}

	@Override
	public void onClick(View view) {
		if (dialogsCallBack != null) {
			dialogsCallBack.DialogsCallBack(view == leftButton ? ButtonType.leftButton : ButtonType.rightButton, this);
		}
	}
}
