package com.gartavan.aiyou.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.gartavan.aiyou.R;

/**
 * 加载中的进度框: a spinner and a text, which can change while the dialog shows.
 */
public class CustomizecProgress extends Dialog {

	private TextView progressText;

	public CustomizecProgress(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_customize_progress_layout);
		progressText = (TextView) findViewById(R.id.dialog_progress_text);
	}

	public void setProgressText(String text) {
		progressText.setText(text);
	}
}
