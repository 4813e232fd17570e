/*
 * Lets the user toggle entries from one of two string arrays, chosen by hobby_type, and returns
 * the selection. Incoming picks are split from hobby_str into selectedList. Each grid click adds
 * or removes the clicked entry and redraws the grid, and the subclassed adapter colours the
 * entries found in selectedList. Saving rebuilds the string in array order, so incoming picks that
 * are not in the current array are dropped.
 */
package com.gartavan.aiyou.ui.activity.setting;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.ui.adapter.HobbyGridAdapter;
import com.gartavan.aiyou.ui.view.CustomTitleBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 多选兴趣爱好（hobby_type 0）或接受的约会（hobby_type 1）。hobby_str 为逗号分隔的已选项，
 * 保存时以同样的 hobby_type、hobby_str 返回。
 */
public class SelectHobbyActivity extends BaseActivity {

	private CustomTitleBar titleBar;
	private GridView hobbyGrid;
	private HobbyGridAdapter hobbyAdapter;
	private int hobbyType;
	private String[] hobbyItems;
	private List<String> selectedList = new ArrayList<String>();

	@Override
	public int getContentViewLayoutId() {
		return R.layout.select_hobby_activity;
	}

	@Override
	public void initViewsUIController() {
		// Any hobby_type other than 1 uses the hobby array.
		hobbyType = getIntent().getIntExtra("hobby_type", 0);
		String hobbyStr = getIntent().getStringExtra("hobby_str");
		if (!StringUtils.stringEmpty(hobbyStr)) {
			// Pieces keep their surrounding spaces. For example, "a, b" gives "a" and " b", and "
			// b" never matches an array entry.
			selectedList.addAll(Arrays.asList(hobbyStr.split(",")));
		}
		hobbyItems = getResources().getStringArray(hobbyType == 1 ? R.array.date_type_items : R.array.hobby_items);
	}

	@Override
	public BaseController getUIController() {
		return null;
	}

	@Override
	public void initViewsAndListeners() {
		titleBar = (CustomTitleBar) findViewById(R.id.title_layout);
		titleBar.setTitleText(hobbyType == 1 ? "接受的约会" : "兴趣爱好");
		titleBar.setShowBackTitleRightText(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				// Event 0 closes without returning data and event 1 saves; any other value does
				// nothing.
				switch (eventModel) {
				case 0:
					finish();
					break;
				case 1:
					saveSelect();
					break;
				}
			}
		}, StringUtils.getResourcesString(R.string.update_pwd_save));

		hobbyGrid = (GridView) findViewById(R.id.hobby_grid);
		// An anonymous subclass, so every bind reads the current selectedList.
		hobbyAdapter = new HobbyGridAdapter(this, hobbyItems, 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// 已选的标签文字为橙色
				boolean selected = selectedList.contains(getItem(position));
				((TextView) view.findViewById(R.id.item_hobby_text)).setTextColor(StringUtils
						.getResourceColor(selected ? R.color.orange_text_color : R.color.default_gray_color));
				return view;
			}
		};
		hobbyGrid.setAdapter(hobbyAdapter);
		hobbyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String item = hobbyItems[position];
				// remove returns false when the item was absent, so this one branch toggles both
				// ways. If hobby_str held a duplicate, the first click removes only one copy and
				// the item stays selected.
				if (!selectedList.remove(item)) {
					selectedList.add(item);
				}
				hobbyAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 按列表顺序用逗号连接已选项返回。
	 */
	private void saveSelect() {
		// Iterating hobbyItems fixes the order: picks made as C then A come back as "A,C" when A
		// comes first in the array. With nothing chosen, hobby_str is returned empty.
		List<String> result = new ArrayList<String>();
		for (String item : hobbyItems) {
			if (selectedList.contains(item)) {
				result.add(item);
			}
		}
		Intent intent = new Intent();
		intent.putExtra("hobby_type", hobbyType);
		intent.putExtra("hobby_str", TextUtils.join(",", result));
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void keyCodePressedHome() {

	}
}
