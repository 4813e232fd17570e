/*
 * Shows two ranking pages in a swipeable ViewPager, both backed by AllRankPagerFragment. A
 * right-hand title bar icon opens the rank list web page. The fragment list built in
 * initViewsAndListeners is handed to MyPagerAdapter, which pairs each position with a fixed title.
 */
package com.gartavan.aiyou.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.ui.activity.ranklist.AllRankPagerFragment;
import com.gartavan.aiyou.ui.utils.WebViewUtils;
import com.gartavan.aiyou.ui.view.CustomTitleBar;

import java.util.ArrayList;

public class RankListActivity extends BaseActivity implements View.OnClickListener {

	// 定义ViewPager对象
	private ViewPager pager;

	private AllRankPagerFragment goddessFragment;
	private AllRankPagerFragment richFragment;

	public ArrayList<Fragment> listFragmentsa;

	private CustomTitleBar customTitleBar;
	

	@Override
	public int getContentViewLayoutId() {
		return R.layout.tab_ranklist_layout;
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

		goddessFragment = new AllRankPagerFragment();
		richFragment = new AllRankPagerFragment();

		customTitleBar = (CustomTitleBar) findViewById(R.id.title_layout);
		// Only eventModel 1 opens the RANK_LIST web view; other callback values do nothing.
		customTitleBar.setShowTitleRightIcon(new FastCallBack() {

			@Override
			public void callback(int eventModel, Object ob) {
				if(eventModel==1){
					WebViewUtils.startForwardWebviewByType(RankListActivity.this, WebViewUtils.WebViewType.RANK_LIST);
				}
			}
		},R.drawable.tip_icon);

		// The list order must match titles in MyPagerAdapter: index 0 is shown under the first
		// title and index 1 under the second.
		listFragmentsa = new ArrayList<Fragment>();
		listFragmentsa.add(goddessFragment);
		listFragmentsa.add(richFragment);

		pager = (ViewPager) findViewById(R.id.vPager);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Page selections are forwarded to switchTabBtn with the new page index.
				switchTabBtn(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// The adapter keeps a reference to listFragmentsa rather than building its own fragments.
		pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), listFragmentsa));
	}

	@Override
	public void onClick(View v) {
	}

	public void switchTabBtn(int switchType) {
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {
		private final String[] titles = { "新人榜","总榜"};

		private ArrayList<Fragment> listFragments;

		public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> al) {
			super(fm);
			listFragments = al;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			// The page count comes from titles, here 2, while getItem checks bounds against the
			// fragment list. Both must stay the same length.
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Positions outside the list, such as 2 or -1, return null instead of throwing.
			if (listFragments != null && position > -1 && position < listFragments.size()) {
				return listFragments.get(position);
			}
			return null;
		}
	}

	@Override
	public void keyCodePressedHome() {

	}
}
