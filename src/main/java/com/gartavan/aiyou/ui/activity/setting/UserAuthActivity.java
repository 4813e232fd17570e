/*
 * Shows the privileges unlocked by verification as a list chosen by the current user's sex, with a
 * button that opens ApplyAuthActivity. initViewsAndListeners builds PrivilegeInfo rows (three for
 * sex 0, four for sex 1, none for other values) and hands them to AuthItemAdapter. The adapter
 * inflates auth_list_item for each new row view and fills it through a PrivilegeHolder cached in
 * the view's tag. The activity has no controller, so getUIController returns null.
 */
package com.gartavan.aiyou.ui.activity.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.ui.view.CustomTitleBar;
import com.gartavan.aiyou.ui.view.MyTextView;

import java.util.ArrayList;
import java.util.List;

public class UserAuthActivity extends BaseActivity {

    private ListView selectListVew;

    private CustomTitleBar titleBar;
    private AuthItemAdapter selectCityAdapter;
    private List<PrivilegeInfo> citysArrayList;
    private Button startAuthBtn;

    @Override
    public int getContentViewLayoutId() {
        return R.layout.setting_user_auth_activity;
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

        startAuthBtn = (Button) findViewById(R.id.auto_button);
        startAuthBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.startForwardActivity(UserAuthActivity.this,ApplyAuthActivity.class,false);
            }
        });

        titleBar.setShowBackTitle(new FastCallBack() {

            @Override
            public void callback(int eventModel, Object ob) {
                UserAuthActivity.this.finish();
            }
        });

        selectListVew = (ListView) findViewById(R.id.show_topup_coins_list);
        // A cache colour hint of 0 (transparent) stops the list from drawing a solid colour behind
        // rows while scrolling.
        selectListVew.setCacheColorHint(0);

        citysArrayList = new ArrayList<PrivilegeInfo>();

        int sex= LoginUserSession.getInstance().getCurrentSex();
        // Any sex value other than 0 or 1 leaves the list empty, so the adapter reports a count of
        // zero and shows no rows.
        if(sex==0){
            citysArrayList.add(new PrivilegeInfo(R.drawable.home_drift_icon,"发送漂流瓶", "使用漂流瓶功能，抛出你的心里话"));
            citysArrayList.add(new PrivilegeInfo(R.drawable.auth_become_goddess,"成为男神", "人气增加可成为男神，收获更多朋友"));
            citysArrayList.add(new PrivilegeInfo(R.drawable.auth_home_recommend,"首页推荐", "可推荐到发现列表，获取更多关注"));

        }else if(sex==1){

            citysArrayList.add(new PrivilegeInfo(R.drawable.mine_recharge_icon,"接听语音", "积分更多"));
            citysArrayList.add(new PrivilegeInfo(R.drawable.home_drift_icon,"发送漂流瓶", "使用漂流瓶功能，抛出你的心里话"));
            citysArrayList.add(new PrivilegeInfo(R.drawable.auth_become_goddess,"成为女神", "人气增加，收礼物更多积分"));
            citysArrayList.add(new PrivilegeInfo(R.drawable.auth_home_recommend,"首页推荐", "可推荐到发现列表，获取更多关注"));
        }

        selectCityAdapter = new AuthItemAdapter(UserAuthActivity.this, citysArrayList);
        selectListVew.setAdapter(selectCityAdapter);

    }

    @Override
    public void keyCodePressedHome() {
    }

    /**
     * 认证特权列表adapter
     */
    private class AuthItemAdapter extends BaseAdapter {
        private Context context;
        private List<PrivilegeInfo> allArrayList = null;
        private LayoutInflater inflater;
        /**
         * Shared by all getView calls and reassigned at the start of each one, so it holds only
         * the holder of the row most recently bound.
         */
        private PrivilegeHolder privilegeHolder;

        public AuthItemAdapter(Context context, List<PrivilegeInfo> liArrayList) {
            this.context = context;
            this.allArrayList = liArrayList;
        }

        @Override
        public int getCount() {
            return allArrayList.size();
        }

        @Override
        public PrivilegeInfo getItem(int position) {
            // Out-of-range positions give null, and getView then skips binding instead of
            // throwing.
            return ((position > -1) && (position < allArrayList.size())) ? allArrayList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled view already carries its holder in the tag, so the child lookups run only
            // when a row view is first inflated.
            if (convertView == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // With a null parent, the root layout parameters of auth_list_item are not applied
                // to the inflated view.
                convertView = inflater.inflate(R.layout.auth_list_item, null);

                privilegeHolder = new PrivilegeHolder();

                privilegeHolder.itemImage = (ImageView) convertView.findViewById(R.id.item_icon);
                privilegeHolder.itemTitleText = (MyTextView) convertView.findViewById(R.id.item_title);
                privilegeHolder.itemContentText = (MyTextView) convertView.findViewById(R.id.item_content);
                convertView.setTag(privilegeHolder);
            }else {
                privilegeHolder = (PrivilegeHolder) convertView.getTag();
            }

            PrivilegeInfo item = getItem(position);
            if (item != null) {
                privilegeHolder.itemImage.setImageResource(item.itemIcon);
                privilegeHolder.itemTitleText.setText(item.titleText);
                privilegeHolder.itemContentText.setText(item.contentText);
            }

            return convertView;
        }
    }

    /**
     * itemIcon is a drawable resource id passed to setImageResource; the two strings become the
     * row title and content.
     */
    public static class PrivilegeInfo {
        public int itemIcon;
        public String titleText;
        public String contentText;

        public PrivilegeInfo(int itemIcon,String titleText,String contentText){
            this.itemIcon = itemIcon;
            this.titleText = titleText;
            this.contentText = contentText;
        }
    }
    /**
     * Caches the row's child views so that rebinding a recycled row needs no findViewById calls.
     */
    private class PrivilegeHolder{
        private ImageView itemImage;
        private MyTextView itemTitleText;
        private MyTextView itemContentText;
    }
}
