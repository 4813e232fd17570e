package com.gartavan.aiyou.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.gartavan.aiyou.common.FontFaceUtil;

/**
 * Button with the app's typeface (FontFaceUtil); with no app typeface the XML style stays.
 */
public class MyButton extends Button {

	public MyButton(Context context) {
		super(context);
		initTypeface();
	}

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTypeface();
	}

	private void initTypeface() {
		Typeface typeface = FontFaceUtil.getTypaFace(0);
		if (typeface != null) {
			setTypeface(typeface);
		}
	}
}
