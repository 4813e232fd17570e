/*
 * Shows the user's gold-coin history as a paged, pull-to-refresh list. A refresh asks the server
 * with cursor 0, and a load-more passes the sortkey of the last row shown. Each request runs on
 * the app's shared thread pool and posts its parsed result or its failure to mHandler, which runs
 * on the main thread. The handler flattens the server's date groups into one row per record and
 * either replaces or appends to goldListData. It then moves the cursor to the new last row,
 * switches between the list and the failure layout, and stops the refresh indicators. The adapter
 * prints a date only on the first row of each run of equal dates.
 */
package com.gartavan.aiyou.ui.activity.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.prirabex.voicegames.webapi.AccountApi;
import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.json.JsonGoldHistoryListBean;
import com.gartavan.aiyou.json.JsonGoldHistoryListBean.GoldHistoryItem;
import com.gartavan.aiyou.json.JsonGoldHistoryListBean.GoldItemInfo;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;
import com.gartavan.aiyou.ui.view.CustomTitleBar;
import com.gartavan.aiyou.ui.view.MyTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 金币明细
 */
public class GoldListActivity extends BaseActivity implements OnRefreshLoadmoreListener {

    /**
     * Message codes for mHandler; their values only need to differ from each other.
     */
    private static final int GET_GOLD_LIST_SUCCESS = 0x64;
    private static final int GET_GOLD_LIST_FAILURE = 0x65;

    private CustomTitleBar titleBar;
    private LinearLayout failureLayout;
    private SmartRefreshLayout smartRefreshLayout;
    private ListView lv_community_list;
    /**
     * Rows currently shown. A first page (cursor 0) replaces them and later pages append to them;
     * the list is then handed to the adapter, which keeps the same reference.
     */
    private List<GoldListItem> goldListData;
    private GoldListAdapter goldListAdapter;

    /**
     * Paging cursor: 0 means the first page, otherwise it is the sortkey of the last loaded
     * history record. It is written when a request starts and moved or restored by mHandler when
     * the request ends.
     */
    private long sortkey = 0;

    @Override
    public int getContentViewLayoutId() {
        return R.layout.setting_goldlist_activity;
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
                finish();
            }
        });

        failureLayout = (LinearLayout) this.findViewById(R.id.load_failure_layout);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        smartRefreshLayout.setOnRefreshLoadmoreListener(this);

        lv_community_list = (ListView) this.findViewById(R.id.show_gold_list);
        lv_community_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        lv_community_list.setCacheColorHint(0x00000000);
        goldListData = new ArrayList<GoldListItem>();
        goldListAdapter = new GoldListAdapter(this, goldListData);
        lv_community_list.setAdapter(goldListAdapter);

        // Loads the first page as soon as the views exist; the list stays empty until that answer
        // arrives.
        getGoldListHttpRequest(0);
    }

    @Override
    public void keyCodePressedHome() {
    }

    /**
     * Shows the failure layout instead of the refresh layout whenever goldListData is null or
     * empty, so an empty result and a failed first load look the same.
     */
    public void showEmptyView() {
        if (goldListData != null && goldListData.size() > 0) {
            failureLayout.setVisibility(View.GONE);
            smartRefreshLayout.setVisibility(View.VISIBLE);
        } else {
            failureLayout.setVisibility(View.VISIBLE);
            smartRefreshLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 获取金币流水记录
     */
    public void getGoldListHttpRequest(final long sortKey) {
        // With no network no request is sent, but the failure still goes through mHandler, so the
        // indicators are stopped and the cursor restored exactly as for a server failure.
        if (!NetworkUtils.isNetworkAvailable()) {
            mHandler.sendEmptyMessage(GET_GOLD_LIST_FAILURE);
        } else {
            // The cursor is written before the request so that mHandler can tell from it whether
            // the answer is a first page to replace the rows or a later page to append.
            sortkey = sortKey;
            AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
                @Override
                public void run() {
                    // Runs off the main thread because the API call blocks until the server
                    // answers.
                    String requestResult = AccountApi.getInstance().getUserGoldHistoryList(sortKey);
                    ResponseParse.getInstance().parseJsonData(requestResult, JsonGoldHistoryListBean.class, new ResponseListener() {
                        @Override
                        public void requestSuccess(Object result) {
                            if (result != null) {
                                Message msg = new Message();
                                msg.what = GET_GOLD_LIST_SUCCESS;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void requestFailure(int errorCode, String failureStr) {
                            Message msg = new Message();
                            msg.what = GET_GOLD_LIST_FAILURE;
                            // The failure text is attached to the message, but mHandler does not
                            // read it.
                            msg.obj = failureStr;
                            mHandler.sendMessage(msg);
                        }
                    });
                }
            });
        }
    }

    /**
     * Flattens the date groups into one row per record, each row carrying its group's date. For
     * example, groups {A:[x,y]} and {B:[z]} give (A,x), (A,y), (B,z). Null groups, null or empty
     * record lists and null records are skipped. A null or empty input returns null rather than an
     * empty list.
     */
    public List<GoldListItem> buildGoldListData(List<GoldItemInfo> httpNetData) {
        List<GoldListItem> listData = null;
        if (httpNetData != null && httpNetData.size() > 0) {
            listData = new ArrayList<GoldListItem>();
            for (int i = 0; i < httpNetData.size(); i++) {
                GoldItemInfo goldItemInfo = httpNetData.get(i);
                if (goldItemInfo != null) {
                    String dateTime = goldItemInfo.date;
                    ArrayList<GoldHistoryItem> destoryList = goldItemInfo.list;
                    if (destoryList != null && destoryList.size() > 0) {
                        for (int m = 0; m < destoryList.size(); m++) {
                            GoldHistoryItem destoryItemInfo = destoryList.get(m);
                            if (destoryItemInfo != null) {
                                listData.add(new GoldListItem(dateTime, destoryItemInfo));
                            }
                        }
                    }
                }
            }
        }
        return listData;
    }

    /**
     * Ends both the load-more and the refresh animation, whichever one started the request.
     */
    public void onOverLoad() {
        smartRefreshLayout.finishLoadmore();
        smartRefreshLayout.finishRefresh();
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Passes the current cursor so the server continues after the last row already loaded.
        getGoldListHttpRequest(sortkey);
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Cursor 0 asks for the first page again, which replaces the whole list when it arrives.
        getGoldListHttpRequest(0);
    }

    /**
     * Created as a field initializer of the activity, so it handles messages on the main thread,
     * where views may be touched.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_GOLD_LIST_SUCCESS:
                    AppSharedData.setRefreshTimeByType(10);
                    if (msg.obj != null) {
                        final JsonGoldHistoryListBean historyListBean = (JsonGoldHistoryListBean) msg.obj;
                        if (historyListBean != null) {
                            if (historyListBean != null && historyListBean.data != null) {
                                List<GoldItemInfo> communityList = historyListBean.data;
                                // An empty data list leaves the rows and the cursor unchanged;
                                // only the visibility and the indicators below are updated.
                                if (communityList != null && communityList.size() > 0) {
                                    if (goldListAdapter != null) {
                                        List<GoldListItem> listNetData = buildGoldListData(communityList);
                                        // Cursor 0 marks this answer as a first page, so it
                                        // replaces the rows; any other cursor appends them.
                                        if (sortkey == 0) {
                                            goldListData = listNetData;
                                        } else {
                                            goldListData.addAll(listNetData);
                                        }

                                        // The adapter takes the list over only when it is
                                        // non-empty.
                                        goldListAdapter.ResetListData(goldListData);
                                        if (sortkey == 0) {
                                            // A new first page is shown from the top.
                                            lv_community_list.setSelection(0);
                                        }

                                        // The sortkey of the last new row becomes the cursor for
                                        // the next load-more. For an empty page the cursor keeps
                                        // the value the request set.
                                        GoldListItem lastInfo = listNetData.isEmpty() ? null : listNetData.get(listNetData.size() - 1);
                                        if (lastInfo != null && lastInfo.goldHistoryItemInfo != null) {
                                            sortkey = lastInfo.goldHistoryItemInfo.sortkey;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    showEmptyView();
                    onOverLoad();
                    break;
                case GET_GOLD_LIST_FAILURE:
                    // The request already overwrote the cursor, with 0 in the case of a refresh.
                    // Taking it back from the last shown row lets the next load-more continue
                    // after what is on screen. For example, a refresh that fails while rows are
                    // shown leaves the cursor at the last row's sortkey, not at 0.
                    if (goldListData != null && !goldListData.isEmpty()) {
                        GoldListItem lastRow = goldListData.get(goldListData.size() - 1);
                        if (lastRow != null && lastRow.goldHistoryItemInfo != null) {
                            sortkey = lastRow.goldHistoryItemInfo.sortkey;
                        }
                    }
                    showEmptyView();
                    onOverLoad();
                    break;
            }
        }
    };

    /**
     * Adapter over the rows. It keeps the list reference it is given rather than a copy, so rows
     * appended to that same list appear after notifyDataSetChanged.
     */
    private class GoldListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<GoldListItem> allArrayList;
        private Context context;
        /**
         * Holder of the row currently being bound; it is reassigned on every getView call.
         */
        private GoldListHolder allCitys;

        public GoldListAdapter(Context context, List<GoldListItem> liArrayList) {
            this.context = context;
            allArrayList = liArrayList;
        }

        /**
         * Null or empty lists are ignored, and the current rows are kept.
         */
        public void ResetListData(List<GoldListItem> liArrayList) {
            if (liArrayList != null && liArrayList.size() > 0) {
                allArrayList = liArrayList;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return allArrayList.size();
        }

        @Override
        public GoldListItem getItem(int position) {
            // Out-of-range positions give null, which getView treats as having nothing to bind.
            return position > -1 && position < allArrayList.size() ? allArrayList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.gold_list_item, null);
                allCitys = new GoldListHolder();
                allCitys.itemTime = (MyTextView) convertView.findViewById(R.id.item_show_time);
                allCitys.itemDesc = (MyTextView) convertView.findViewById(R.id.item_desc);
                allCitys.itemCount = (MyTextView) convertView.findViewById(R.id.item_count);

                convertView.setTag(allCitys);
            } else {
                allCitys = (GoldListHolder) convertView.getTag();
            }

            // The previous row is needed to decide whether this row starts a new date.
            GoldListItem item = getItem(position);
            GoldListItem beforeItem = null;
            if (position == 0) {
                beforeItem = null;
            } else {
                beforeItem = getItem(position - 1);
            }

            if (item != null) {
                // The date shows only on the first row of a run with the same date. With dates A,
                // A, B, rows 0 and 2 show it and row 1 hides it. A row with an empty date never
                // shows one.
                if (!StringUtils.stringEmpty(item.dateTime)) {
                    if (beforeItem == null) {
                        allCitys.itemTime.setVisibility(View.VISIBLE);
                        allCitys.itemTime.setText(item.dateTime);
                    } else {
                        if (!item.dateTime.equals(beforeItem.dateTime)) {
                            allCitys.itemTime
                                    .setVisibility(View.VISIBLE);
                            allCitys.itemTime.setText(item.dateTime);
                        } else {
                            allCitys.itemTime
                                    .setVisibility(View.GONE);
                        }
                    }
                } else {
                    allCitys.itemTime.setVisibility(View.GONE);
                }

                GoldHistoryItem historyItem = item.goldHistoryItemInfo;
                if (historyItem != null) {
                    if (!StringUtils.stringEmpty(historyItem.title)) {
                        allCitys.itemDesc.setText(historyItem.title);
                    } else {
                        allCitys.itemDesc.setText("");
                    }
                    // Zero and positive amounts get a plus sign: 5 gives "+5金币", 0 gives "+0金币"
                    // and -3 gives "-3金币".
                    if (historyItem.value >= 0) {
                        allCitys.itemCount.setText("+" + historyItem.value + "金币");
                    } else {
                        allCitys.itemCount.setText(historyItem.value + "金币");
                    }
                }
            }
            return convertView;
        }
    }

    /**
     * Views of one row, stored as the row view's tag so that a recycled row skips the findViewById
     * lookups.
     */
    private class GoldListHolder {
        private MyTextView itemTime;
        private MyTextView itemDesc;
        private MyTextView itemCount;
    }

    /**
     * One display row: a history record plus the date of the group it came from. The adapter
     * compares the dates of neighbouring rows.
     */
    public class GoldListItem {

        public String dateTime;
        public GoldHistoryItem goldHistoryItemInfo;

        public GoldListItem(String time, GoldHistoryItem info) {
            this.dateTime = time;
            this.goldHistoryItemInfo = info;
        }
    }
}
