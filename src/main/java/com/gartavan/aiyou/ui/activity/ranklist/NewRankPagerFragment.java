/*
 * Hosts three rank lists in a ViewPager with a PagerSlidingTabStrip above it.
 * initViewsAndListeners builds one RankTypeItem per tab, all with board type 0 and list types 0, 1
 * and 2, and MyPagerAdapter turns each item into the list fragment for its type. The pager and the
 * tab strip each get a page listener that sends the return_desktop broadcast when the selected
 * index changes, and the two share currentIndex. setTabsValue then sizes and colours the strip
 * using dp and sp units.
 */
package com.gartavan.aiyou.ui.activity.ranklist;

import android.annotation.SuppressLint;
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
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.base.BaseFragment;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.model.RankTypeItem;
import com.gartavan.aiyou.ui.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class NewRankPagerFragment extends BaseFragment {
    private PagerSlidingTabStrip tabs;
    private DisplayMetrics dm;
    private ViewPager pager;
    /**
     * Last selected page, shared by both listeners. The first listener to run updates it, so one
     * page change sends the broadcast at most once even if both listeners are told.
     */
    private int currentIndex = 0;


    @Override
    public int getContentViewLayoutId() {
        return R.layout.new_rank_pager_fragment;
    }

    @Override
    public BaseController getUIController() {
        return null;
    }

    @Override
    public void initViewsUIController() {

    }

    @Override
    public void initViewsAndListeners() {
        // Tab order follows list order; the third argument is the list type that
        // MyPagerAdapter.getItem switches on.
        List<RankTypeItem> rankTypeItemList = new ArrayList<RankTypeItem>();
        int boartType = 0;
        rankTypeItemList.add(new RankTypeItem("女神榜", boartType, 0));
        rankTypeItemList.add(new RankTypeItem("男神榜", boartType, 1));
        rankTypeItemList.add(new RankTypeItem("恩爱榜", boartType, 2));

        pager = (ViewPager) fragmentView.findViewById(R.id.new_rank_pager);
        pager.setAdapter(new MyPagerAdapter(getChildFragmentManager(), rankTypeItemList));
        // The later setOffscreenPageLimit(6) call replaces this value, so that one takes effect.
        pager.setOffscreenPageLimit(1);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // Only a real change of page sends the broadcast; reselecting the current index
                // just stores it again.
                if (currentIndex != index) {
                    getActivity().sendBroadcast(new Intent("com.gartavan.aiyou.return_desktop"));
                }
                currentIndex = index;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // With three pages, a limit of 6 keeps every page within range, so no page is destroyed as
        // tabs change.
        pager.setOffscreenPageLimit(6);

        tabs = (PagerSlidingTabStrip) fragmentView.findViewById(R.id.pager_sliding_strip);
        tabs.setShowLeftIcon(true);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                if (currentIndex != index) {
                    getActivity().sendBroadcast(new Intent("com.gartavan.aiyou.return_desktop"));
                }
                currentIndex = index;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // Binds the strip to the pager after both listeners are set; tab titles come from
        // MyPagerAdapter.getPageTitle.
        tabs.setViewPager(pager);
        setTabsValue();
    }

    /**
     * 对PagerSlidingTabStrip的各项属性进行赋值。
     */
    private void setTabsValue() {
        // 获取屏幕的dm
        dm = getResources().getDisplayMetrics();
        // 设置Tab是自动填充满屏幕的
        tabs.setShouldExpand(true);
        // 设置Tab的分割线是透明的
        tabs.setDividerColor(Color.TRANSPARENT);
        // Sizes are converted from dp to pixels for the current density; at density 2.0 the strip
        // is 100 px tall and the indicator 6 px.
        tabs.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,50, dm)));
        // 设置Tab底部线的高度
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, dm));
        // 设置Tab Indicator的高度
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, dm));
        // 设置Tab标题文字的大小
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15f, dm));
        // 设置Tab Indicator的颜色
        tabs.setIndicatorColorResource(R.color.orange_text_color);
        // The alpha byte is 00, so the divider stays fully transparent, the same as the earlier
        // setting.
        tabs.setDividerColor(Color.parseColor("#00FFFFFF"));
        tabs.setTextColor(StringUtils.getResourceColor(R.color.default_hint_color));
        // 设置选中Tab文字的颜色
        tabs.setSelectedTextColor(StringUtils.getResourceColor(R.color.orange_text_color));
        // 取消点击Tab时的背景色
        tabs.setTabBackground(0);

    }

    @Override
    public void keyCodePressedHome() {

    }

    /**
     * 适配器
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        private List<RankTypeItem> rankTypeItemList = null;

        public MyPagerAdapter(FragmentManager fm, List<RankTypeItem> rankTypeItemList) {
            super(fm);
            this.rankTypeItemList = rankTypeItemList;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A null or empty item list yields no pages and an empty title.
            return rankTypeItemList != null && rankTypeItemList.size() > 0 ? rankTypeItemList.get(position).getTitle() : "";
        }

        @Override
        public int getCount() {
            return rankTypeItemList != null && rankTypeItemList.size() > 0 ? rankTypeItemList.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            // Maps list type to fragment: 0 to BeautyList_Fragment, 1 to RichList_Fragment and 2
            // to LovingList_Fragment, each given the item's board type and list type; position 2
            // here yields LovingList_Fragment.newInstance(0, 2).
            if (rankTypeItemList != null && rankTypeItemList.size() > 0) {
                RankTypeItem item = rankTypeItemList.get(position);
                if (item != null) {
                    int type = item.getType();
                    int boartType = item.getBoartType();
                    switch (type) {
                        case 0://女神榜
                            return BeautyList_Fragment.newInstance(boartType, type);
                        case 1://男神榜
                            return RichList_Fragment.newInstance(boartType, type);
                        case 2://恩爱榜
                            return LovingList_Fragment.newInstance(boartType, type);
                        default:
                            break;
                    }
                }
            }
            // Reached for a null item, an empty list or a type outside 0 to 2.
            return null;
        }


    }

}
