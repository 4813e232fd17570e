/*
 * Gift shop screen for one friend, with a tab strip over a ViewPager holding one
 * GifShopingCardFragment per gift category name from InitializeUtils. Each fragment calls back
 * getGiftList for its category's visible gifts, and lookGiftInfo when a gift is tapped.
 * lookGiftInfo starts LookGiftDialogActivity for a result, in send mode with the friend id.
 * onActivityResult plays the gift animation from the cached image on success and shows the
 * coin-shortage dialog otherwise. onResume redraws the coin balance from the session, which the
 * dialog updates after a send.
 */
package com.gartavan.aiyou.ui.activity.details;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.json.JsonInitializeListBean;
import com.gartavan.aiyou.tool.ViewUtils;
import com.gartavan.aiyou.ui.activity.setting.TopUpCoinsActivity;
import com.gartavan.aiyou.ui.utils.InitializeUtils;
import com.gartavan.aiyou.ui.view.CustomTitleBar;
import com.gartavan.aiyou.ui.view.MyButton;
import com.gartavan.aiyou.ui.view.MyTextView;
import com.gartavan.aiyou.ui.view.PagerSlidingTabStrip;
import com.gartavan.aiyou.ui.view.animation.ChatGiftAnimation;

import java.util.ArrayList;
import java.util.List;

public class LookGiftShoppingActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Extra holding the recipient id; when it is missing, friendid is 0.
     */
    public static final String FRIEND_ID_KEY = "friend_id_key";

    private CustomTitleBar titleBar;
    private ViewPager pager;
    private PagerSlidingTabStrip tabs;
    private MyPagerAdapter adapter;
    private MyButton coinsButton;
    private MyTextView coinsText;
    private long friendid;
    private ChatGiftAnimation m_ChatGiftAnimation = null;

    @Override
    public int getContentViewLayoutId() {
        return R.layout.look_gift_shopping_activity;
    }

    @Override
    public void initViewsUIController() {

    }
    
    /**
     * Mode 1 makes the dialog a send screen, and the request code routes its reply to
     * onActivityResult.
     */
    public void lookGiftInfo(JsonInitializeListBean.InitializeGiftInfo itemInfo){
    	Bundle bundle = new Bundle();
		bundle.putSerializable(LookGiftDialogActivity.GIFT_INFO_KEY,itemInfo);
		bundle.putInt(LookGiftDialogActivity.GIFT_Type,1);
		bundle.putLong(LookGiftDialogActivity.FRIEND_ID_KEY, friendid);
		AppUtils.startForwardActivityForResult(this,
				LookGiftDialogActivity.class, bundle,LookGiftDialogActivity.PARENT_SEND_RESULT);
    }

    @Override
    public BaseController getUIController() {
        return null;
    }

    /**
     * Keeps gifts whose visible is non-zero, in order; for visible values 1, 0, 2 the first and
     * third remain. Returns null when the category has no gifts, but an empty list when all of
     * them are hidden.
     */
    public List<JsonInitializeListBean.InitializeGiftInfo> getGiftList(
            String category) {
        List<JsonInitializeListBean.InitializeGiftInfo> list = null;
        List<JsonInitializeListBean.InitializeGiftInfo> gifts = InitializeUtils
                .getInstance().getGiftListBy(category);
        if (gifts != null && gifts.size() > 0) {
            list = new ArrayList<JsonInitializeListBean.InitializeGiftInfo>();
            for (int idx = 0; idx < gifts.size(); idx++) {
                JsonInitializeListBean.InitializeGiftInfo gift = gifts.get(idx);
                int visible = gift.visible;
                if (visible != 0) {
                    list.add(gift);
                }
            }
        }
        return list;
    }

    @Override
    public void initViewsAndListeners() {
        friendid = getIntent().getLongExtra(FRIEND_ID_KEY, 0l);
        titleBar = (CustomTitleBar) findViewById(R.id.title_layout);
        titleBar.setShowBackTitle(new FastCallBack() {

            @Override
            public void callback(int eventModel, Object ob) {
                LookGiftShoppingActivity.this.finish();
            }
        });
        pager = (ViewPager) findViewById(R.id.vPager);
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.pager_sliding_strip);
        tabs.setShowLeftIcon(false);
        tabs.setViewPager(pager);
        setTabsValue();
        coinsButton = (MyButton) findViewById(R.id.coins_button);
        coinsButton.setOnClickListener(this);
        coinsText = (MyTextView) findViewById(R.id.conis_count);
        m_ChatGiftAnimation = (ChatGiftAnimation) findViewById(R.id.chating_boxMainAmtion);
    }

    private void setTabsValue() {
        int height = 50;
        // dm converts the dp and sp sizes below to pixels; the divider colour is set twice, and
        // the later white value is the one kept.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // 设置Tab是自动填充满屏幕的
        tabs.setShouldExpand(true);
        // 设置Tab的分割线颜色
        tabs.setDividerColor(Color.TRANSPARENT);
        // Strip height is 50 dp converted to pixels with the screen density, e.g. 100 px at
        // density 2.0.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, height, dm));
        tabs.setLayoutParams(layoutParams);

        // 设置Tab底部线的高度
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 0f, dm));
        // 设置Tab Indicator的高度
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1f, dm));
        // 设置Tab标题文字的大小
        tabs.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 15f, dm));
        // 设置Tab Indicator的颜色
        tabs.setIndicatorColor(Color.parseColor("#F7AA85"));
        // 设置分割线的颜色
        tabs.setDividerColor(Color.parseColor("#FFFFFF"));

        // 设置Tab标题文字的颜色
        tabs.setTextColor(StringUtils
                .getResourceColor(R.color.default_hint_color));
        // 设置选中Tab文字的颜色
        tabs.setSelectedTextColor(StringUtils
                .getResourceColor(R.color.orange_text_color));
        // 取消点击Tab时的背景色
        tabs.setTabBackground(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on each resume, so returning from the top-up screen or from a send, which updates
        // the session balance, shows the current count.
        long goldCount = LoginUserSession.getInstance().getGoldCoinCount();
        coinsText.setText(String.valueOf(goldCount));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.coins_button:
                // Started without a result; any new balance appears through onResume.
                AppUtils.startForwardActivity(this, TopUpCoinsActivity.class,
                        false);
                break;
            default:
                break;
        }
    }

    @Override
    public void keyCodePressedHome() {

    }

    /**
     * Titles are read once, when the adapter is built. The page count is their number, and each
     * page is a fragment made for its title, so null or empty titles give no pages.
     * FragmentPagerAdapter calls getItem only for a page whose fragment the manager does not
     * already hold.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        private final String[] TITLES = InitializeUtils.getInstance()
                .getGiftTypeList();

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The pager asks only for positions below getCount, so the index stays inside a
            // non-empty array.
            return TITLES != null && TITLES.length > 0 ? TITLES[position] : "";
        }

        @Override
        public int getCount() {
            return TITLES != null && TITLES.length > 0 ? TITLES.length : 0;
        }

        @Override
        public Fragment getItem(int position) {
            return GifShopingCardFragment.newInstance(String
                    .valueOf(getPageTitle(position)));
        }

    }

    private void startGiftAnmantion(Bitmap lightBitMap, boolean isSend) {
        // Skipped while an animation is already playing, so a second send during playback shows
        // none.
        if (lightBitMap != null && m_ChatGiftAnimation != null
                && !m_ChatGiftAnimation.m_playing) {
            m_ChatGiftAnimation.start(lightBitMap, isSend);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case LookGiftDialogActivity.PARENT_SEND_RESULT:
                // Closing the dialog without setting a result gives null data, and then nothing
                // happens; resultCode is not checked, only the extras.
                if (data != null) {
                    boolean isResult = data.getBooleanExtra(
                            LookGiftDialogActivity.PARENT_RESULT_TYPE, false);
                    String giftUrl = data
                            .getStringExtra(LookGiftDialogActivity.PARENT_RESULT_GIFT_URL);
                    // The URL is looked up in the local file cache by its file name, and an
                    // uncached image plays no animation. A false flag, which sendParentFailure
                    // sets for any failure, shows the coin-shortage dialog.
                    if (isResult) {
                        String lightImageName = NetworkUtils
                                .getNetUrlNameBy(giftUrl);
                        Bitmap lightBitMap = FileManager.GetBitmap(
                                FileManager.FileType.Initialize, lightImageName);
                        if (lightBitMap != null) {
                            startGiftAnmantion(lightBitMap, true);
                        }
                    } else {
                        ViewUtils.coinsIsLackDialog(this);
                    }
                }
                break;

            default:
                break;
        }
    }
}
