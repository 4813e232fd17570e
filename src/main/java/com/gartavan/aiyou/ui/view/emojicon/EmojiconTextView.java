/*
 * Adds nothing to TextView beyond the three standard constructors, so it can be declared in
 * layouts like any TextView.
 */
package com.gartavan.aiyou.ui.view.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示含表情的文本（表情是 Unicode 文本，由系统字体画出）。
 */
public class EmojiconTextView extends TextView {

	public EmojiconTextView(Context context) {
		super(context);
	}

	public EmojiconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
