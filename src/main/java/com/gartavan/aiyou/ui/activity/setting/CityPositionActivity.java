/*
 * Lets the user pick a city from a two-level list read through DB_City: provinces first, then the
 * cities of a tapped province, or a filtered list while the user types. showList is the only place
 * that replaces the backing showCityList and refills the adapter's names, so the two stay in the
 * same order and a click position maps back to its CityInfo. The showingCitys flag marks the
 * second level, so the back key and the title arrow step up to the provinces instead of closing. A
 * pick finishes the activity with RESULT_OK and the chosen name.
 */
package com.gartavan.aiyou.ui.activity.setting;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.db.DB_City;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.ui.view.CustomTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市：先列出省份（DB_City），点省份列出它的城市；也可以输入汉字或拼音搜索。
 * 选中的城市名以 "name" 返回。
 */
public class CityPositionActivity extends BaseActivity {

	private CustomTitleBar titleBar;
	private EditText searchEdit;
	private ListView cityListView;
	private ArrayAdapter<String> cityAdapter;
	private DB_City dbCity = new DB_City();
	/**
	 * Must stay index-aligned with the names in cityAdapter; only showList replaces it.
	 */
	private List<DB_City.CityInfo> showCityList = new ArrayList<DB_City.CityInfo>();
	/** 正在显示某个省的城市时为 true，返回键回到省份列表 */
	private boolean showingCitys = false;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.city_position_activity;
	}

	@Override
	public void initViewsUIController() {

	}

	@Override
	public BaseController getUIController() {
		return null;
	}

	@Override
	public void initViewsAndListeners() {
		titleBar = (CustomTitleBar) findViewById(R.id.title_layout);
		titleBar.setShowBackTitle(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				// Goes through onBackPressed so the title arrow also steps back from a city list.
				onBackPressed();
			}
		});

		cityListView = (ListView) findViewById(R.id.city_list);
		cityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		cityListView.setAdapter(cityAdapter);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Depends on showList having filled showCityList and the adapter in the same
				// order.
				DB_City.CityInfo info = showCityList.get(position);
				// 省份（上级为 -1）有下属城市时进入城市列表，否则直接选中
				if (info.Pid == -1 && info._ID > 0) {
					List<DB_City.CityInfo> citys = dbCity.GetCtiy(String.valueOf(info._ID));
					// A province that has no cities falls through and is returned as the choice
					// itself.
					if (!citys.isEmpty()) {
						showingCitys = true;
						showList(citys);
						return;
					}
				}
				Intent intent = new Intent();
				intent.putExtra("name", info.City_Name);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		searchEdit = (EditText) findViewById(R.id.city_search_edit);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String key = s.toString().trim();
				// Search results are one flat list, so after a search the back key closes the
				// screen rather than stepping up.
				showingCitys = false;
				if (key.length() == 0) {
					showList(dbCity.GetProvince());
				} else if (key.matches("[a-zA-Z]+")) {
					showList(dbCity.getCtiyFromFirstChar(key.toLowerCase()));
				} else {
					showList(dbCity.getCtiyFromChinese(key));
				}
			}
		});

		showList(dbCity.GetProvince());
	}

	private void showList(List<DB_City.CityInfo> list) {
		showCityList = list;
		cityAdapter.clear();
		for (DB_City.CityInfo info : list) {
			cityAdapter.add(info.City_Name);
		}
		// Scrolls to the top so a new list does not open at the old scroll offset.
		cityListView.setSelection(0);
	}

	@Override
	public void onBackPressed() {
		if (showingCitys) {
			showingCitys = false;
			showList(dbCity.GetProvince());
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void keyCodePressedHome() {

	}
}
