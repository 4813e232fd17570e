/*
 * Lists coin top-up packages, each a coin count, a price and an optional bonus note, and opens
 * PaySelectActivity with that package's details when its price button is tapped. Four packages are
 * always listed, and four larger ones are appended when the user's rich field from DB_MyUsers
 * exceeds 200. The inner adapter binds each package to a row and reports a price-button tap
 * through a FastCallBack set by the activity.
 */
package com.gartavan.aiyou.ui.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.db.DB_MyUsers;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.ui.view.CustomTitleBar;
import com.gartavan.aiyou.ui.view.MyButton;
import com.gartavan.aiyou.ui.view.MyTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 点击充值金币
 */
public class TopUpCoinsActivity extends BaseActivity {

    /**
     * 标题栏
     */
    private CustomTitleBar titleBar;

    /**
     * 充值金额列表
     */
    private ListView selectListVew;

    /**
     * Packages in display order; the adapter receives this same list object.
     */
    private List<TopUpCoinsInfo> citysArrayList;

    /**
     * One package: coinsCount is the number of coins bought, coinsMoney is the price shown after ￥
     * and sent as price_key, and noteText is the bonus line, empty when there is none.
     */
    public static class TopUpCoinsInfo{
        public int coinsCount;
        public int coinsMoney;
        public String noteText;

        public TopUpCoinsInfo(int count, int coinsM, String note){
            this.coinsCount = count;
            this.coinsMoney = coinsM;
            this.noteText = note;
        }
    }

    private SelectCityAdapter selectCityAdapter;

    @Override
    public int getContentViewLayoutId() {
        return R.layout.setting_topup_coins_activity;
    }

    @Override
    public void initViewsUIController() {

    }

    @Override
    public BaseController getUIController() {
        // No controller is used by this screen.
        return null;
    }

    @Override
    public void initViewsAndListeners() {

        titleBar = findViewById(R.id.title_layout);
        titleBar.setShowBackTitle(new FastCallBack() {
            @Override
            public void callback(int eventModel, Object ob) {
                TopUpCoinsActivity.this.finish();
            }
        });

        selectListVew = findViewById(R.id.show_topup_coins_list);
        selectListVew.setCacheColorHint(0);

        citysArrayList = new ArrayList<TopUpCoinsInfo>();
        if(AppSharedData.isFirstCharge()){
        }
        citysArrayList.add(new TopUpCoinsInfo(2000, 198, "多送100金币"));
        citysArrayList.add(new TopUpCoinsInfo(1000, 98, ""));
        citysArrayList.add(new TopUpCoinsInfo(600, 58, ""));
        citysArrayList.add(new TopUpCoinsInfo(280, 28, ""));
        // Only a rich value above 200 unlocks the larger packages: a value of 200 lists four rows,
        // and 201 lists eight.
        int rich = DB_MyUsers.queryUserFieldTypeInteger("rich");
        if(rich > 200) {
            citysArrayList.add(new TopUpCoinsInfo(3000, 298, "多送200金币"));
            citysArrayList.add(new TopUpCoinsInfo(6000, 598, "多送500金币"));
            citysArrayList.add(new TopUpCoinsInfo(10000, 998, "多送2000金币"));
            citysArrayList.add(new TopUpCoinsInfo(20000, 1998, "多送5000金币"));
        }

        selectCityAdapter = new SelectCityAdapter(this, citysArrayList);
        selectListVew.setAdapter(selectCityAdapter);
        selectCityAdapter.setFastCallBack(new FastCallBack() {
            @Override
            public void callback(int eventModel, Object ob) {
                // A null item, from a row whose position had no package, sends nothing.
                if(ob != null){
                    TopUpCoinsInfo item = (TopUpCoinsInfo)ob;
                    if(item != null){
                        Bundle bundle = new Bundle();
                        // The product key is built from the price, so the 2000-coin package at 198
                        // becomes GOLD198, with title 购买2000金币 and price_key 198.
                        bundle.putString("product_key", "GOLD" + item.coinsMoney);
                        bundle.putString("title_key", "购买" + item.coinsCount + "金币");
                        bundle.putString("body_key", item.noteText);
                        bundle.putInt("price_key", item.coinsMoney);
                        AppUtils.startForwardActivity(TopUpCoinsActivity.this, PaySelectActivity.class, false, bundle);
                    }
                }
            }
        });

    }

    @Override
    public void keyCodePressedHome() {

    }


    private  class SelectCityAdapter extends BaseAdapter{

        private Context context;

        private LayoutInflater inflater;

        private List<TopUpCoinsInfo> allArrayList;

        private FastCallBack myCallBack;

        public void setFastCallBack(FastCallBack callBack){
            this.myCallBack = callBack;
        }

        public SelectCityAdapter(Context context, List<TopUpCoinsInfo> liArrayList){
            this.context = context;
            this.allArrayList = liArrayList;
        }

        @Override
        public int getCount() {
            return allArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions outside 0 to size minus 1 yield null instead of throwing, for example -1
            // or size itself.
            return ((position) > (-1) && (position) < (allArrayList.size())) ? allArrayList.get(position) : null;
        }

        public TopUpCoinsInfo getItemInfo(int postion){
            Object obj = getItem(postion);
            return (obj != null) ? (TopUpCoinsInfo)obj : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Holder for the row being bound, kept as a field and reassigned on every getView call.
         */
        private CitysHolder allCitys;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with a null parent builds the row without layout params from the
                // ListView. The holder is then attached as the view's tag, so recycled rows skip
                // findViewById.
                convertView = inflater.inflate(R.layout.coins_select_list_item, null);
                allCitys = new CitysHolder();

                allCitys.coinsCount = convertView.findViewById(R.id.coins_count);
                allCitys.conisDesc = convertView.findViewById(R.id.coins_desc);
                allCitys.coinsMoney = convertView.findViewById(R.id.coins_money);

                convertView.setTag(allCitys);
            } else {
                allCitys = (CitysHolder)convertView.getTag();
            }

            // Captured as final by the click listener below, so the callback gets the package at
            // this position.
            final TopUpCoinsInfo item = getItemInfo(position);
            if(item != null){
                allCitys.coinsCount.setText(item.coinsCount + "金币");
                allCitys.conisDesc.setText(item.noteText);
                allCitys.coinsMoney.setText("￥" + item.coinsMoney);
            }
            // The listener is replaced on every bind, so a recycled row's price button reports the
            // package it now shows rather than the one it was created for. When item is null, the
            // callback receives null.
            allCitys.coinsMoney.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (myCallBack != null) {
                        myCallBack.callback(0, item);
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Caches a row's three views between binds.
     */
    private class CitysHolder{
        /**
         * 金币数量
         */
        private MyTextView coinsCount;

        /**
         * 描述数据
         */
        private MyTextView conisDesc;

        /**
         * 金币金额
         */
        private MyButton coinsMoney;
    }
}
