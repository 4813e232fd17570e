/*
 * Shows three ranking lists as swipeable pages under a styled tab strip. initViewsAndListeners
 * builds the rank entries and hands them to MyPagerAdapter, which creates a list fragment for each
 * entry according to its type and takes each tab title from that entry. It then binds the tab
 * strip to the pager and styles it through setTabsValue. Listeners on both the pager and the strip
 * share currentIndex and send the return_desktop broadcast only when the selected page differs
 * from the recorded one.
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
public class AllRankPagerFragment extends BaseFragment {
    /**
     * Last selected page index, read and written by both listeners; it starts at 0, the page a
     * ViewPager shows first.
     */
    private int currentIndex = 0;// 记录当前ViewPager的顺序
    private ViewPager pager;
    private PagerSlidingTabStrip tabs;
    /**
     * Screen metrics taken in setTabsValue and used to turn dp and sp sizes into pixels.
     */
    private DisplayMetrics dm;

    @Override
    public int getContentViewLayoutId() {
        return R.layout.all_rank_pager_fragment;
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
        //各项目整合
        List<RankTypeItem> rankTypeItemList = new ArrayList<RankTypeItem>();
        int boartType = 0;
        // Entry order sets page and tab order: the first entry added becomes page 0.
        RankTypeItem rankTypeItem_1 = new RankTypeItem("女神榜", boartType, 0);
        rankTypeItemList.add(rankTypeItem_1);
        RankTypeItem rankTypeItem_2 = new RankTypeItem("男神榜", boartType, 1);
        rankTypeItemList.add(rankTypeItem_2);
        RankTypeItem rankTypeItem_3 = new RankTypeItem("恩爱榜", boartType, 2);
        rankTypeItemList.add(rankTypeItem_3);

        pager = (ViewPager) fragmentView.findViewById(R.id.all_rank_pager);
        // The child fragment manager is used because the pages are fragments nested inside this
        // fragment.
        pager.setAdapter(new MyPagerAdapter(getChildFragmentManager(), rankTypeItemList));
        pager.setOffscreenPageLimit(6);
        //添加滑动监听
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // Comparing with the previous page means reselecting the same page sends nothing;
                // moving from page 0 to page 2 sends one broadcast and stores 2.
                if (currentIndex != position) {
                    getActivity().sendBroadcast(new Intent("com.gartavan.aiyou.return_desktop"));
                }
                currentIndex = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // This later call replaces the limit of 6 set above; with three pages, a limit of 3 keeps
        // every created page fragment alive, so swiping back does not recreate its list.
        pager.setOffscreenPageLimit(3);

        //让Tab与ViewPager关联
        tabs = (PagerSlidingTabStrip) fragmentView.findViewById(R.id.pager_sliding_strip);
        tabs.setShowLeftIcon(true);

        // Same check as the pager listener; if both run for one page change, the second finds
        // currentIndex already equal and sends nothing.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (currentIndex != position) {
                    getActivity().sendBroadcast(new Intent("com.gartavan.aiyou.return_desktop"));
                }
                currentIndex = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        //给Tab设置对应的ViewPager，一定要在调用ViewPager.setAdapter方法之后
        tabs.setViewPager(pager);

        //设置Tab
        setTabsValue();
    }

    /**
     * 设置Tab
     */
    private void setTabsValue() {
        // 获取屏幕信息
        dm = this.getResources().getDisplayMetrics();

        // 设置Tab是自动填充满屏幕的
        tabs.setShouldExpand(true);
        // 设置Tab的分割线是透明的
        tabs.setDividerColor(Color.TRANSPARENT);
        //设置Tab的高度
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        50,
                        dm));
        // The height is 50 dp converted to pixels, so at density 2.0 the strip is 100 px tall;
        // RelativeLayout params fit only when the strip's parent is a RelativeLayout.
        tabs.setLayoutParams(params);

        // 设置Tab底部线的高度
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                0,
                dm));

        // 设置Tab指示的高度
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                3,
                dm));

        // 设置Tab标题文字的大小
        tabs.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                15,
                dm));

        // 设置Tab指示的颜色
        tabs.setIndicatorColorResource(R.color.orange_text_color);

        // 设置Tab的分割线颜色为透明
        tabs.setDividerColor(Color.parseColor("#00FFFFFF"));

        // 设置Tab标题的颜色
        tabs.setTextColor(StringUtils.getResourceColor(R.color.default_hint_color));

        // 设置选中Tab文字的颜色(说明: 当Tab被选中的时候改变Tab的文字颜色)
        tabs.setSelectedTextColor(StringUtils.getResourceColor(R.color.orange_text_color));

        // 设置Tab的背景
        tabs.setTabBackground(0);
    }

    @Override
    public void keyCodePressedHome() {

    }

    /**
     * ViewPager Adapter
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * Entries in page order; a null or empty list yields zero pages.
         */
        private List<RankTypeItem> rankTypeItemList = null;

        /**
         * Stores the caller's list reference, not a copy.
         */
        public MyPagerAdapter(FragmentManager fm, List<RankTypeItem> rankTypeItemList) {
            super(fm);
            this.rankTypeItemList = rankTypeItemList;
        }

        @Override
        public int getCount() {
            return (rankTypeItemList != null && rankTypeItemList.size() > 0) ? rankTypeItemList.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            //各项目整合
            if (rankTypeItemList != null && rankTypeItemList.size() > 0) {
                // ViewPager asks only for positions below getCount, so this get stays in range.
                RankTypeItem rankTypeItem = rankTypeItemList.get(position);
                if (rankTypeItem != null) {
                    int type = rankTypeItem.getType();
                    int boartType = rankTypeItem.getBoartType();
                    // The type chooses the fragment class, 0 beauty, 1 rich, 2 loving, and both
                    // type and board type are passed to newInstance.
                    switch (type) {
                        case 0:
                            return BeautyList_Fragment.newInstance(boartType, type);
                        case 1:
                            return RichList_Fragment.newInstance(boartType, type);
                        case 2:
                            return LovingList_Fragment.newInstance(boartType, type);
                    }
                }
            }

            // Reached for a null entry or a type other than 0, 1 or 2.
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (rankTypeItemList != null && rankTypeItemList.size() > 0) {
                // Each tab shows the title of the entry at the same position as its page.
                return rankTypeItemList.get(position).getTitle();
            } else {
                return "";
            }
        }
    }


}
