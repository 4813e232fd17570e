/*
 * Serializable holder of one emoji string, so arrays of them can be passed in a fragment's
 * argument Bundle.
 */
package com.gartavan.aiyou.ui.view.emojicon.emoji;

import java.io.Serializable;

/**
 * 一个表情：Unicode 字符串，由系统字体直接画出。
 */
public class Emojicon implements Serializable {

	private static final long serialVersionUID = 1L;

	private String emoji;

	public Emojicon(String emoji) {
		this.emoji = emoji;
	}

	public static Emojicon fromCodePoint(int codePoint) {
		return new Emojicon(new String(Character.toChars(codePoint)));
	}

	public String getEmoji() {
		return emoji;
	}
}
