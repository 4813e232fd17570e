/*
 * A TextView subclass that adds nothing but its two constructors, so it behaves exactly like
 * TextView.
 */
package com.gartavan.aiyou.ui.view.whell;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 滚轮中的一行文字。
 */
public class WheelTextView extends TextView {

	public WheelTextView(Context context) {
		super(context);
	}

	public WheelTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
