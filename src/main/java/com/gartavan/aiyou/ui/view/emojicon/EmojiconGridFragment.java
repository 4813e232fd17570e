/*
 * One page of the emoji keyboard. newInstance stores an Emojicon array in the arguments, and
 * onCreateView builds a seven-column GridView of TextView cells from it. A tap passes the tapped
 * Emojicon to the host, but only if the host implements OnEmojiconClickedListener. The listener is
 * captured in onAttach and cleared in onDetach, so taps after detach are ignored.
 */
package com.gartavan.aiyou.ui.view.emojicon;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.gartavan.aiyou.ui.view.emojicon.emoji.Emojicon;

/**
 * 表情键盘的一页：一格一个表情，点击交给实现 OnEmojiconClickedListener 的 Activity。
 */
public class EmojiconGridFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Package-visible so EmojiconsFragment can size its pages as a multiple of the column count.
	 */
	static final int COLUMNS = 7;
	static final int CELL_HEIGHT_DP = 48;

	private static final String EMOJICONS_KEY = "emojicons";

	private OnEmojiconClickedListener mOnEmojiconClickedListener;

	static EmojiconGridFragment newInstance(Emojicon[] emojicons) {
		EmojiconGridFragment fragment = new EmojiconGridFragment();
		Bundle args = new Bundle();
		// The array is kept in the arguments Bundle, which the framework restores when it
		// re-creates the fragment.
		args.putSerializable(EMOJICONS_KEY, emojicons);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof OnEmojiconClickedListener) {
			mOnEmojiconClickedListener = (OnEmojiconClickedListener) context;
		}
	}

	@Override
	public void onDetach() {
		mOnEmojiconClickedListener = null;
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		Emojicon[] emojicons = (Emojicon[]) getArguments().getSerializable(EMOJICONS_KEY);
		// 48 dp converted to pixels, for example 144 px at density 3.
		final int cellHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CELL_HEIGHT_DP,
				getResources().getDisplayMetrics());

		GridView gridView = new GridView(context);
		gridView.setNumColumns(COLUMNS);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setAdapter(new ArrayAdapter<Emojicon>(context, 0, emojicons) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell is reused as is. Only a new cell gets layout params, centring
				// and 26 sp text.
				TextView cell = (TextView) convertView;
				if (cell == null) {
					cell = new TextView(parent.getContext());
					// GridView expects AbsListView layout params on its children.
					cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
					cell.setGravity(Gravity.CENTER);
					cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
				}
				cell.setText(getItem(position).getEmoji());
				return cell;
			}
		});
		gridView.setOnItemClickListener(this);
		return gridView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mOnEmojiconClickedListener != null) {
			// The item is read through the adapter, so it is the emoji shown at the tapped
			// position.
			mOnEmojiconClickedListener.onEmojiconClicked((Emojicon) parent.getItemAtPosition(position));
		}
	}

	public interface OnEmojiconClickedListener {
		void onEmojiconClicked(Emojicon emojicon);
	}
}
