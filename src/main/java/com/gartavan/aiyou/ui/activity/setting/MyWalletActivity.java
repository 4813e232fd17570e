/*
 * Shows the wallet screen with the coin balance and entries for top-up, coin history, a guide page
 * and a points exchange page. Users whose current sex is 1 get the earnings title, the points row
 * and the extra menu, with the top-up row hidden; everyone else gets the reverse. The texts start
 * from values cached in LoginUserSession. On every resume a basic-info request runs on the shared
 * thread pool, and mHandler, on the main thread, writes the returned points and coin balance into
 * the texts. It also saves those values and the vip value back into the session.
 */
package com.gartavan.aiyou.ui.activity.setting;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.prirabex.voicegames.webapi.AccountApi;
import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.json.JsonLookUserInfoBean;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;
import com.gartavan.aiyou.ui.utils.WebViewUtils;
import com.gartavan.aiyou.ui.view.CustomTitleBar;
import com.gartavan.aiyou.ui.view.MyTextView;

/**
 * 我的钱包
 */
public class MyWalletActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The only message code mHandler handles; a failed request posts nothing.
     */
    private static final int GET_USERINFO_SUCCESS = 11;
    private MyTextView myCointText;
    private RelativeLayout myCointLayout, cointListLayout, myGonglueLayout, myDuihuanLayout;
    private CustomTitleBar titleBar;
    private LinearLayout femaleLayout, jifenLayout;
    private MyTextView jifenText;
    private View splintView;

    @Override
    public int getContentViewLayoutId() {
        return R.layout.setting_wallet_activity;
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
        titleBar = (CustomTitleBar) this.findViewById(R.id.title_layout);

        // The same sex check also decides further down which rows are visible.
        if (LoginUserSession.getInstance().getCurrentSex() == 1) {
            titleBar.setTitleText("我的收益");
        } else {
            titleBar.setTitleText("我的钱包");
        }

        // Event 0 comes from the back button and event 1 from the right icon, which opens the help
        // web page.
        titleBar.setShowBackTitleRightIcon(new FastCallBack() {

            @Override
            public void callback(int eventModel, Object ob) {
                switch (eventModel) {
                    case 0:
                        finish();
                        break;
                    case 1:
                        WebViewUtils.startForwardWebviewByType(MyWalletActivity.this, WebViewUtils.WebViewType.HELP);
                        break;
                    default:
                        break;
                }
            }
        }, R.drawable.btn_help_bg);

        myCointText = (MyTextView) this.findViewById(R.id.wallet_count);
        // The cached balance is shown until the server answer reaches mHandler.
        myCointText.setText(String.valueOf(LoginUserSession.getInstance().getGoldCoinCount()));
        myCointLayout = (RelativeLayout) this.findViewById(R.id.my_wallet_layout);
        cointListLayout = (RelativeLayout) this.findViewById(R.id.gold_coins_layout);
        femaleLayout = (LinearLayout) this.findViewById(R.id.female_menu_layout);
        myGonglueLayout = (RelativeLayout) this.findViewById(R.id.gonglue_layout);
        myDuihuanLayout = (RelativeLayout) this.findViewById(R.id.duihuan_layout);

        myCointLayout.setOnClickListener(this);
        cointListLayout.setOnClickListener(this);
        myGonglueLayout.setOnClickListener(this);
        myDuihuanLayout.setOnClickListener(this);

        jifenLayout = (LinearLayout) this.findViewById(R.id.my_jifen_layout);
        jifenText = (MyTextView) this.findViewById(R.id.jifen_count);
        splintView = (View) this.findViewById(R.id.splint_line_view);

        // The points row, divider and extra menu show only for sex 1. The top-up row shows only
        // for everyone else.
        if (LoginUserSession.getInstance().getCurrentSex() == 1) {
            jifenLayout.setVisibility(View.VISIBLE);
            splintView.setVisibility(View.VISIBLE);

            jifenText.setText(String.valueOf(LoginUserSession.getInstance().getUserJifeng()));

            femaleLayout.setVisibility(View.VISIBLE);
            myCointLayout.setVisibility(View.GONE);
        } else {
            jifenLayout.setVisibility(View.GONE);
            splintView.setVisibility(View.GONE);
            femaleLayout.setVisibility(View.GONE);
            myCointLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.my_wallet_layout:
                //钱包
                AppUtils.startForwardActivity(MyWalletActivity.this, TopUpCoinsActivity.class, false);
                break;
            case R.id.gold_coins_layout:
                //金币详情
                AppUtils.startForwardActivity(MyWalletActivity.this, GoldListActivity.class, false);
                break;
            case R.id.gonglue_layout:
                //收益攻略
                WebViewUtils.startForwardWebviewByType(MyWalletActivity.this, WebViewUtils.WebViewType.GongLue);
                break;
            case R.id.duihuan_layout:
                //积分兑换
                WebViewUtils.startForwardWebviewByType(MyWalletActivity.this, WebViewUtils.WebViewType.JiFen);
                break;
            default:
                break;
        }
    }

    @Override
    public void keyCodePressedHome() {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes each time the screen returns to the foreground, including on return from the
        // pages it opens, not only when it is first shown.
        getUserBasicsInfo();
    }

    public void getUserBasicsInfo() {
        AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
            @Override
            public void run() {
                // Blocks on the network, so it runs on the pool thread and not the main thread.
                String requestResult = AccountApi.getInstance().getBasicUserInfo(LoginUserSession.getInstance().getUserId());
                ResponseParse.getInstance().parseJsonData(requestResult, JsonLookUserInfoBean.class, new ResponseListener() {

                    @Override
                    public void requestSuccess(Object object) {
                        // The parsed object is posted as it is; mHandler checks it for null before
                        // use.
                        Message msg = new Message();
                        msg.what = GET_USERINFO_SUCCESS;

                        msg.obj = object;
                        mHandler.sendMessage(msg);
                    }

                    // A failed request is dropped, leaving the cached values on screen.
                    @Override
                    public void requestFailure(int requestCode, String failureMessage) {

                    }
                });
            }
        });
    }

    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GET_USERINFO_SUCCESS:
                    if (msg.obj != null) {
                        JsonLookUserInfoBean userLoginInfo = (JsonLookUserInfoBean) msg.obj;
                        if (userLoginInfo != null && userLoginInfo.data != null) {
                            JsonLookUserInfoBean.BasicsLookUserInfo selfUserInfo = userLoginInfo.data;
                            if (selfUserInfo != null) {

                                // The points text is updated even while its row is hidden.
                                jifenText.setText(String.valueOf(selfUserInfo.credit));
                                myCointText.setText(String.valueOf(selfUserInfo.goldcoin));

                                // Writes the fresh values back to the session so the next opening
                                // of this screen starts from them.
                                LoginUserSession.getInstance().setGoldCoinCount(selfUserInfo.goldcoin);
                                LoginUserSession.getInstance().setUserVip(selfUserInfo.vip);
                                LoginUserSession.getInstance().setUserJifeng(selfUserInfo.credit);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // Returning true marks every message as handled, so the Handler's own handleMessage is
            // not called.
            return true;
        }
    });

}
