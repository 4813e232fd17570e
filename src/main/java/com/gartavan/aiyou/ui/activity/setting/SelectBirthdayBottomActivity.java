/*
 * Lets the user pick a birthday on three cyclic wheels (year, month, day) and returns it as
 * unpadded "year-month-day" text. The starting date comes from the Birthday_Str extra or the
 * static selectBirthday. initViewsUIController splits it into defaultYear, defaultMonth and
 * defaultDay, which initViewsAndListeners passes to the NumberAdapters and to setSelection. Every
 * wheel change runs CalculationShowText. It reads the three selected values, caps the day to the
 * length of that month and rewrites selectBirthday. Save puts that string into the result, while
 * Cancel or a touch outside only finishes.
 */
package com.gartavan.aiyou.ui.activity.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.init.AppConfig;
import com.gartavan.aiyou.ui.view.whell.TosAdapterView;
import com.gartavan.aiyou.ui.view.whell.TosGallery;
import com.gartavan.aiyou.ui.view.whell.WheelTextView;
import com.gartavan.aiyou.ui.view.whell.WheelView;

import java.util.Calendar;

public class SelectBirthdayBottomActivity extends BaseActivity {
	public static final String Birthday_Str = "BIRTHDAY_SELECT_KEY";
	/**
	 * This value is used as the result code, not RESULT_OK, so the caller has to check resultCode
	 * against 1020.
	 */
	public static final int Request_Birthday_CODE = 1020;
	/**
	 * Static, so without a Birthday_Str extra the last value survives between openings. Each wheel
	 * change overwrites it, so it keeps the scrolled date even after Cancel. The format is
	 * "year-month-day" without padding, e.g. "1990-5-3".
	 */
	public static String selectBirthday = AppConfig.defaultBirthday;

	private TextView cancelText;
	private TextView saveText;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.user_select_birthday_dialog_activity;
	}

	@SuppressLint("NewApi")
	@Override
	public void initViewsUIController() {
		// 设置在外部点击可退出 setFinishOnTouchOutside
		setFinishOnTouchOutside(true);
		// 选择日期
		if (!StringUtils.stringEmpty(getIntent().getStringExtra(Birthday_Str))) {
			selectBirthday = getIntent().getStringExtra(Birthday_Str);
		}
		// Only a string that splits into exactly three parts replaces the defaults, and each part
		// must be a plain integer. Otherwise defaultYear, defaultMonth and defaultDay stay 0,
		// which no wheel contains.
		String[] dateStr = selectBirthday.split("-");
		if (dateStr != null && dateStr.length == 3) {
			defaultYear = Integer.parseInt(dateStr[0]);
			defaultMonth = Integer.parseInt(dateStr[1]);
			defaultDay = Integer.parseInt(dateStr[2]);
		}
	}

	/**
	 * These arrays are built when the instance is constructed, before any view exists. The year
	 * list is fixed to the calendar year at that moment.
	 */
	private int[] yearArray = getYearArray();
	private int[] monthArray = getMonthArray();
	private int[] dayArray = getDayArray();

	private WheelView mYears = null;
	private WheelView mMonths = null;
	private WheelView mDays = null;

	private NumberAdapter monthAdapter;
	private NumberAdapter yearAdapter;
	private NumberAdapter dayAdapter;

	@Override
	public BaseController getUIController() {
		return null;
	}

	private int defaultYear;
	private int defaultMonth;
	private int defaultDay;

	@Override
	public void initViewsAndListeners() {
		// Stretches the window to full width and shrinks its height to fit the wheels.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		cancelText = (TextView) findViewById(R.id.cancel_text);
		saveText = (TextView) findViewById(R.id.save_text);
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		saveText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult();
				finish();
			}
		});
		mYears = (WheelView) findViewById(R.id.year_view);
		mMonths = (WheelView) findViewById(R.id.month_view);
		mDays = (WheelView) findViewById(R.id.day_view);
		mYears.setScrollCycle(true);
		mMonths.setScrollCycle(true);
		mDays.setScrollCycle(true);
		yearAdapter = new NumberAdapter(yearArray, defaultYear, 0);
		monthAdapter = new NumberAdapter(monthArray, defaultMonth, 1);
		dayAdapter = new NumberAdapter(dayArray, defaultDay, 2);
		mYears.setAdapter(yearAdapter);
		mMonths.setAdapter(monthAdapter);
		mDays.setAdapter(dayAdapter);
		// getPositionByValue returns 0 for a value that is not in the list, so an out-of-range
		// default leaves that wheel on its first entry.
		mYears.setSelection(yearAdapter.getPositionByValue(defaultYear), true);
		mMonths.setSelection(monthAdapter.getPositionByValue(defaultMonth), true);
		mDays.setSelection(dayAdapter.getPositionByValue(defaultDay), true);
		((WheelTextView) mMonths.getSelectedView()).setTextSize(selectTextSize);
		((WheelTextView) mYears.getSelectedView()).setTextSize(selectTextSize);
		((WheelTextView) mDays.getSelectedView()).setTextSize(selectTextSize);
		mYears.setOnItemSelectedListener(mListener);
		mMonths.setOnItemSelectedListener(mListener);
		mDays.setOnItemSelectedListener(mListener);
		mYears.setUnselectedAlpha(0.5f);
		mMonths.setUnselectedAlpha(0.5f);
		mDays.setUnselectedAlpha(0.5f);
		// Runs once before any scroll, so Save with no change still returns the shown wheels, with
		// the day already capped.
		CalculationShowText();
	}

	public void setResult() {
		Intent birthdayIntent = new Intent();
		birthdayIntent.putExtra(Birthday_Str, selectBirthday);
		// Uses the one-argument Intent form of setResult; the no-argument method above only wraps
		// it.
		setResult(Request_Birthday_CODE, birthdayIntent);
	}

	/*** 选取日期 */
	int selectTextSize = 21;
	int unSelectSize = 17;
	/**
	 * Enlarges the newly selected item and shrinks the children just before and after it, using
	 * the view's tag as a child index. It then recomputes the date.
	 */
	private TosAdapterView.OnItemSelectedListener mListener = new TosAdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
			((WheelTextView) view).setTextSize(selectTextSize);
			int tag = Integer.parseInt(view.getTag().toString());
			int count = parent.getChildCount();
			if (tag < count - 1) {
				((WheelTextView) parent.getChildAt(tag + 1)).setTextSize(unSelectSize);
			}
			if (tag > 0) {
				((WheelTextView) parent.getChildAt(tag - 1)).setTextSize(unSelectSize);
			}
			CalculationShowText();
		}

		@Override
		public void onNothingSelected(TosAdapterView<?> parent) {
		}
	};

	/**
	 * Subtracting 1 here and adding 1 back in getValueByPosition cancel out, so each value is
	 * simply the entry at the selected position.
	 */
	private void CalculationShowText() {
		int indextemp = mYears.getSelectedItemPosition();
		int y = indextemp - 1;
		indextemp = mMonths.getSelectedItemPosition();
		int m = indextemp - 1;
		indextemp = mDays.getSelectedItemPosition();
		int d = indextemp - 1;
		int yStr = yearAdapter.getValueByPosition(y);
		int mStr = monthAdapter.getValueByPosition(m);
		int dStr = dayAdapter.getValueByPosition(d);
		// The day wheel always offers 1–31, so the day is capped at the last day of the month.
		Calendar monthCalendar = Calendar.getInstance();
		monthCalendar.clear();
		// Calendar months are zero-based, hence mStr - 1. The clear() call first drops the current
		// time, so only year, month and day 1 are set. For example, 2001-2-31 becomes 2001-2-28,
		// and 2000-2-30 becomes 2000-2-29.
		monthCalendar.set(yStr, mStr - 1, 1);
		int maxDay = monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		if (dStr > maxDay) {
			dStr = maxDay;
		}
		selectBirthday = String.valueOf(yStr) + "-" + String.valueOf(mStr) + "-" + String.valueOf(dStr);
	}

	/**
	 * Builds 83 years in ascending order, from the year when the user turns 100 to the year when
	 * they turn 18. With year Y, i = 100 writes Y-100 at index 0, and i = 18 writes Y-18 at index
	 * 82.
	 */
	public int[] getYearArray() {
		Calendar calendar = Calendar.getInstance();
		// 以当前年往前18到100岁
		int y = calendar.get(Calendar.YEAR);
		int min = 18;
		int max = 100 + 1;
		int length = max - min;
		int[] result = new int[length];
		for (int i = min; i < max; ++i) {
			result[max - i - 1] = y - i;
		}
		return result;
	}

	public int[] getMonthArray() {
		int[] result = new int[12];
		for (int i = 0; i < result.length; ++i) {
			result[i] = i + 1;
		}
		return result;
	}

	public int[] getDayArray() {
		int[] result = new int[31];
		for (int i = 0; i < result.length; ++i) {
			result[i] = i + 1;
		}
		return result;
	}

	/**
	 * Feeds one wheel with int values. type 0, 1 or 2 picks the suffix 年, 月 or 日, and defaultStr
	 * marks the value drawn at the selected size.
	 */
	private class NumberAdapter extends BaseAdapter {

		int mHeight = 50;

		int[] mData = null;
		int type = -1;

		int defaultStr = 0;

		public NumberAdapter(int[] data, int defaultText, int dataType) {
			// The row height starts as 50 and is converted from dp to pixels once, here.
			mHeight = AppUtils.dipToPx(SelectBirthdayBottomActivity.this, mHeight);
			mData = data;
			defaultStr = defaultText;
			type = dataType;
		}

		@Override
		public int getCount() {
			return mData != null ? mData.length : 0;
		}

		@Override
		public Integer getItem(int position) {
			// Returns null for an empty list or an out-of-range position. getView unboxes the
			// result into an int, so it relies on positions staying in range.
			return getCount() <= 0 ? null
					: (position >= 0 && position < mData.length ? mData[position] : null);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public int getPositionByValue(int value) {
			if (mData != null && mData.length > 0) {
				int size = mData.length;
				for (int i = 0; i < size; ++i) {
					if (mData[i] == value) {
						return i;
					}
				}
			}
			return 0;
		}

		public int getValueByPosition(int position) {
			return getItem(position + 1);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WheelTextView wheelTextView = null;

			// A recycled row is reused as it is, and only a new row gets its size and centering
			// set.
			if (convertView == null) {
				TosGallery.LayoutParams lp = new TosGallery.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, mHeight);
				wheelTextView = new WheelTextView(SelectBirthdayBottomActivity.this);
				wheelTextView.setLayoutParams(lp);
				convertView = (View) wheelTextView;
				wheelTextView.setGravity(Gravity.CENTER);
			}

			if (wheelTextView == null) {
				wheelTextView = (WheelTextView) convertView;
			}

			int data = getItem(position);
			String showText = "";
			switch (type) {
				case 0:
					showText = data + "年";
					break;
				case 1:
					showText = data + "月";
					break;
				case 2:
					showText = data + "日";
					break;
				default:
					break;
			}
			wheelTextView.setText(showText);
			// Only the initial default value starts large. Later size changes come from mListener.
			if (defaultStr == data) {
				wheelTextView.setTextSize(selectTextSize);
			} else {
				wheelTextView.setTextSize(unSelectSize);
			}

			wheelTextView.setTextColor(StringUtils.getResourceColor(R.color.black_color));
			return convertView;
		}
	}

	@Override
	public void finish() {
		super.finish();
	// 设置activity切换动画
		overridePendingTransition(0, R.anim.activity_close);
	}

	@Override
	public void keyCodePressedHome() {

	}
}
