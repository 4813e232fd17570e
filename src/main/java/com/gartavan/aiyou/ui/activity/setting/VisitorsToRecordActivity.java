/*
 * Hosts a two-tab pager whose pages are a WhoSeeMe_Fragment and a WhoISee_Fragment, with a
 * PagerSlidingTabStrip above it. initViewsAndListeners builds the fragment list, wraps it in
 * MyPagerAdapter, attaches the strip to the pager and then styles the strip in setTabsValue. Page
 * selections reported through the strip can send a return_desktop broadcast.
 */
package com.gartavan.aiyou.ui.activity.setting;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.ui.view.CustomTitleBar;
import com.gartavan.aiyou.ui.view.PagerSlidingTabStrip;

import java.util.ArrayList;

public class VisitorsToRecordActivity extends BaseActivity {

	private PagerSlidingTabStrip tabs;
	private DisplayMetrics dm;
	private ViewPager pager;

	private WhoSeeMe_Fragment mostHotFragment;
	private WhoISee_Fragment mostNewFragment;
	/**
	 * Order matters: index 0 takes the first title in MyPagerAdapter.titles and index 1 the
	 * second.
	 */
	public ArrayList<Fragment> listFragmentsa;

	/**
	 * currentIndex is not reassigned anywhere in this class, so it stays 0.
	 */
	private int currentIndex = 0;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.tab_visitors_to_record_layout;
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

		CustomTitleBar titleBar = (CustomTitleBar)findViewById(R.id.title_layout);
		titleBar.setShowBackTitle(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				finish();
			}
		});

		mostHotFragment = new WhoSeeMe_Fragment();
		mostNewFragment = new WhoISee_Fragment();

		listFragmentsa = new ArrayList<Fragment>();
		listFragmentsa.add(mostHotFragment);
		listFragmentsa.add(mostNewFragment);

		// 初始化ViewPager
		pager = (ViewPager) findViewById(R.id.vPager);
		pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(),
				listFragmentsa));
		// A limit of 2 covers both pages, so neither fragment's view is torn down while the other
		// is shown.
		pager.setOffscreenPageLimit(2);

		// 初始化PagerSlidingTabStrip
		tabs = (PagerSlidingTabStrip) findViewById(R.id.pager_sliding_strip);
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int index) {
				// With currentIndex fixed at 0, selecting page 1 sends the broadcast and selecting
				// page 0 does not.
				if (currentIndex != index) {
					sendBroadcast(new Intent("com.gartavan.aiyou.return_desktop"));
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		tabs.setViewPager(pager);

		setTabsValue();
	}

	private void setTabsValue() {
		// 获取屏幕的显示参数
		dm = getResources().getDisplayMetrics();

		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);

		// 设置Tab底部线的高度
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 0, dm));

		int h = 50;
		// The 50dp height is converted to pixels for the current screen, for example 100px at
		// density 2.0. The new params carry no RelativeLayout rules, so they replace any rules the
		// layout file gave the strip.
		RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, h,
						dm));
		tabs.setLayoutParams(linearParams);

		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, dm));

		// 设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 15, dm));

		// 设置Tab Indicator的颜色
		tabs.setIndicatorColorResource(R.color.orange_text_color);
		// 设置Tab分割线的颜色
		tabs.setDividerColor(Color.parseColor("#F7AA85"));

		// 设置Tab标题文字的颜色
		tabs.setTextColor(StringUtils
				.getResourceColor(R.color.default_hint_color));

		tabs.setSelectedTextColor(StringUtils
				.getResourceColor(R.color.orange_text_color));

		// 设置Tab背景，0表示透明
		tabs.setTabBackground(0);
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {
		private final String[] titles = { "谁看过我", "我看过谁" };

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
			// The count comes from the titles array, which is 2, not from the fragment list; if
			// the list held fewer fragments, getItem would return null for the missing positions.
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns null for a null list or for a position outside 0 to size minus 1, instead of
			// throwing.
			return listFragments != null && position > -1
					&& position < listFragments.size() ? listFragments
					.get(position) : null;
		}
	}

	@Override
	public void keyCodePressedHome() {
		
	}
}
