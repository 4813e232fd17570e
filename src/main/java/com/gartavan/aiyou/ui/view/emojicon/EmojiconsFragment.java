/*
 * Emoji keyboard host. onCreateView builds 90 Emojicon entries, splits them into pages of 21 for a
 * ViewPager of EmojiconGridFragment pages, and wires the backspace key to the host's
 * OnEmojiconBackspaceClickedListener. The static input and backspace helpers are what the host
 * calls on its EditText when those callbacks arrive.
 */
package com.gartavan.aiyou.ui.view.emojicon;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.ui.view.emojicon.emoji.Emojicon;

import java.util.Arrays;

/**
 * 表情键盘：分页的表情格子（EmojiconGridFragment）和一个退格键。
 * 点击表情回调 Activity 的 OnEmojiconClickedListener，退格回调 OnEmojiconBackspaceClickedListener；
 * Activity 再用 input / backspace 编辑输入框。
 */
public class EmojiconsFragment extends Fragment {

	/** 一页 3 行 */
	private static final int PAGE_SIZE = 3 * EmojiconGridFragment.COLUMNS;

	/**
	 * Appended after the 80-entry range. Their count sets the array size, so each code point added
	 * here adds one key.
	 */
	private static final int[] EXTRA_CODE_POINTS = {0x1F44D, 0x1F44E, 0x1F44F, 0x1F44C, 0x1F4AA,
			0x1F48B, 0x1F494, 0x1F495, 0x1F339, 0x1F381};

	private OnEmojiconBackspaceClickedListener mOnEmojiconBackspaceClickedListener;

	/**
	 * @param useSystemDefault 用系统字体画表情。这里的表情都是 Unicode 文本，总是由系统字体画出，所以两种取值效果相同。
	 */
	public static EmojiconsFragment newInstance(boolean useSystemDefault) {
		return new EmojiconsFragment();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof OnEmojiconBackspaceClickedListener) {
			mOnEmojiconBackspaceClickedListener = (OnEmojiconBackspaceClickedListener) context;
		}
	}

	@Override
	public void onDetach() {
		mOnEmojiconBackspaceClickedListener = null;
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.emojicons_fragment, container, false);

		// 表情：U+1F600..U+1F64F 的表情脸，加几个手势、爱心、玫瑰、礼物
		final Emojicon[] emojicons = new Emojicon[0x50 + EXTRA_CODE_POINTS.length];
		// 0x50 = 80 consecutive code points plus 10 extras gives 90 entries.
		for (int i = 0; i < 0x50; i++) {
			emojicons[i] = Emojicon.fromCodePoint(0x1F600 + i);
		}
		for (int i = 0; i < EXTRA_CODE_POINTS.length; i++) {
			emojicons[0x50 + i] = Emojicon.fromCodePoint(EXTRA_CODE_POINTS[i]);
		}

		ViewPager pager = (ViewPager) view.findViewById(R.id.emojis_pager);
		pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Page p covers [21p, min(21p + 21, 90)). The last page, p = 4, holds entries 84
				// to 89, which is six emoji.
				int from = position * PAGE_SIZE;
				return EmojiconGridFragment.newInstance(Arrays.copyOfRange(emojicons, from,
						Math.min(from + PAGE_SIZE, emojicons.length)));
			}

			@Override
			public int getCount() {
				// Ceiling division: (90 + 20) / 21 = 5 pages.
				return (emojicons.length + PAGE_SIZE - 1) / PAGE_SIZE;
			}
		});

		view.findViewById(R.id.emojis_backspace).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnEmojiconBackspaceClickedListener != null) {
					mOnEmojiconBackspaceClickedListener.onEmojiconBackspaceClicked(v);
				}
			}
		});
		return view;
	}

	/**
	 * 把表情插到光标处（有选中文字时替换选中部分）。
	 */
	public static void input(EditText editText, Emojicon emojicon) {
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		// A negative selection start means the field has no cursor, so the emoji is appended at
		// the end.
		if (start < 0) {
			editText.append(emojicon.getEmoji());
		} else {
			// min and max are used because the start can lie after the end when text was selected
			// backwards. With an empty range, replace simply inserts.
			editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
		}
	}

	/**
	 * 像键盘的删除键一样删掉光标前的一个字符（一个表情整个删掉）。
	 */
	public static void backspace(EditText editText) {
		// The delete goes through the field's normal key handling, so it acts at the current
		// cursor or selection.
		editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
	}

	public interface OnEmojiconBackspaceClickedListener {
		void onEmojiconBackspaceClicked(View v);
	}
}
