/*
 * Adds nothing to EditText beyond the three standard constructors, so it can be declared in
 * layouts like any EditText.
 */
package com.gartavan.aiyou.ui.view.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 聊天输入框。表情是 Unicode 文本，EmojiconsFragment.input/backspace 直接编辑它的内容。
 */
public class EmojiconEditText extends EditText {

	public EmojiconEditText(Context context) {
		super(context);
	}

	public EmojiconEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
