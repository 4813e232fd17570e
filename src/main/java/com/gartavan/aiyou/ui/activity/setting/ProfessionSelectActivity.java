/*
 * Shows a two-level profession list in one ListView: categories first, then the professions of a
 * chosen category, loaded by ProfessionUtils.loadListByType. currentType records which level is on
 * screen. showType sets it and reloads the adapter, and back steps from professions to categories
 * before closing. Picking a profession returns its text with RESULT_OK.
 */
package com.gartavan.aiyou.ui.activity.setting;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.ui.utils.ProfessionUtils;
import com.gartavan.aiyou.ui.view.CustomTitleBar;

/**
 * 选择职业：先选行业（profession_class，第 i 项为类别 i+1），再选该行业下的职业，
 * 以 "professionName_key" 返回。
 */
public class ProfessionSelectActivity extends BaseActivity {

	private CustomTitleBar titleBar;
	private ListView professionListView;
	private ArrayAdapter<String> professionAdapter;
	/** 0：正在显示行业；1..10：正在显示该类别的职业 */
	private int currentType = 0;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.profession_select_activity;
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
				// Goes through onBackPressed so the title arrow also steps back from a profession
				// list.
				onBackPressed();
			}
		});

		professionListView = (ListView) findViewById(R.id.profession_list);
		professionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		professionListView.setAdapter(professionAdapter);
		professionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (currentType == 0) {
					// Row position 0 is category 1, so the position is shifted by one.
					showType(position + 1);
				} else {
					Intent intent = new Intent();
					intent.putExtra("professionName_key", professionAdapter.getItem(position));
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		showType(0);
	}

	private void showType(int type) {
		currentType = type;
		professionAdapter.clear();
		// The category level is requested as -1, while categories themselves are numbered from 1.
		professionAdapter.addAll(ProfessionUtils.loadListByType(type == 0 ? -1 : type, this));
	}

	@Override
	public void onBackPressed() {
		if (currentType != 0) {
			showType(0);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void keyCodePressedHome() {

	}
}
