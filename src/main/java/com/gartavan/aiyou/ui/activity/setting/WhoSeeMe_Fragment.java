/*
 * Shows the current user's profile visitors as a list paged by a sortkey cursor, and lets each row
 * play that visitor's voice sign. Network results reach the UI only as messages on mHandler. Code
 * 3 carries a page of JsonHistoryListUserBean, 4 ends a load without touching the list, 8 carries
 * the URL of a finished sign download, and PLAY_OVER follows the end of playback. Playback state
 * lives in currentPlaying and currentSelectedPlayBbsInfo, and each row's isShowAnim flag mirrors
 * it for the adapter. Playback also stops on either of two broadcasts, on the home key, before
 * opening another screen and on destroy.
 */
package com.gartavan.aiyou.ui.activity.setting;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.base.BaseFragment;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.json.JsonHistoryListUserBean;
import com.gartavan.aiyou.json.JsonRankListUserBean;
import com.gartavan.aiyou.media.MessageSoundManager;
import com.gartavan.aiyou.media.MessageSoundRecord;
import com.gartavan.aiyou.media.MessageSoundTrack;
import com.gartavan.aiyou.net.utils.SignDownloadUtils;
import com.gartavan.aiyou.tool.ViewUtils;
import com.gartavan.aiyou.ui.activity.details.LookPersonalHomePageActivity;
import com.gartavan.aiyou.ui.activity.ranklist.ListRequestUtils;
import com.gartavan.aiyou.ui.adapter.AccesHistoryListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的访客
 *
 */
@SuppressLint("NewApi")
public class WhoSeeMe_Fragment extends BaseFragment  implements View.OnClickListener,MessageSoundManager.iMessageSoundCallBack, OnRefreshLoadmoreListener {
    /**
     * The empty container holds the failure and loading layouts; showEmptyView and clickEmptyView
     * switch between them and the refresh layout.
     */
    private LinearLayout emptyLinearLayout, emptyFilureLayout, emptyLoadingLayout;
    private SmartRefreshLayout smartRefreshLayout;
    private TextView errorText;
    private ProgressBar loadProgress;

    private ListView lv_community_list;
    private AccesHistoryListAdapter adapter;

    /**
     * Paging cursor. It is 0 for the first page; after each non-empty page it holds the sortkey of
     * that page's last item, which the next load-more request sends.
     */
    private long sortkey = 0;

    /**
     * Rows received so far. A first page replaces this reference with the received list, and later
     * pages are appended to it.
     */
    private List<JsonHistoryListUserBean.BasicsHistoryUserInfo> listData = new ArrayList<JsonHistoryListUserBean.BasicsHistoryUserInfo>();

    /**
     * currentPlaying says whether a sign should be playing now, and currentSelectedPlayBbsInfo is
     * the row it belongs to. A null selection makes the next tap count as the first.
     */
    private boolean currentPlaying = false;
    private JsonHistoryListUserBean.BasicsHistoryUserInfo currentSelectedPlayBbsInfo = null;
    private MessageSoundManager m_soundManager;

    /**
     * Used only as a set of sign URLs whose download is in flight; the values are always null. A
     * key is removed when message 8 reports that URL.
     */
    private HashMap<String, JsonRankListUserBean.BasicsRankUserInfo> bbsDownloadMap = new HashMap<String, JsonRankListUserBean.BasicsRankUserInfo>();

    private MyReceiver myReceiver;
    /**
     * Stops playback without the forced flag, so nothing happens unless something is playing.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!StringUtils.stringEmpty(action)) {
                if ("com.gartavan.aiyou.playing.calling".equals(action) || "com.gartavan.aiyou.return_desktop".equals(action)) {
                    activityForwardStopPlay(false);
                }
            }
        }
    }


    /**
     * Every list and animation update runs here, so the request, download and sound callbacks only
     * post message codes.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 3:
                    if (msg.obj != null) {
                        JsonHistoryListUserBean communityListBean = ((JsonHistoryListUserBean) msg.obj);
                        if (communityListBean != null && communityListBean.data != null) {
                            List<JsonHistoryListUserBean.BasicsHistoryUserInfo> communityList = communityListBean.data;
                            if (communityList != null && communityList.size() > 0) {
                                if (adapter != null) {
                                    // On the first page the received list replaces listData
                                    // outright. On later pages it is appended. An empty later
                                    // page leaves both listData and sortkey unchanged.
                                    if (sortkey == 0) {
                                        listData = communityList;
                                    } else {
                                        listData.addAll(communityList);
                                    }
                                    // Re-applies the animation flag after each load, so the row
                                    // that is still playing keeps its animation and every other
                                    // row loses it.
                                    for (int i = 0; i < listData.size(); i++) {
                                        JsonHistoryListUserBean.BasicsHistoryUserInfo itemInfo = listData.get(i);
                                        if (itemInfo != null) {
                                            if(currentPlaying && currentSelectedPlayBbsInfo != null && itemInfo.id == currentSelectedPlayBbsInfo.id){
                                                itemInfo.isShowAnim = true;
                                            }else{
                                                itemInfo.isShowAnim = false;
                                            }
                                        }
                                    }
                                    adapter.ResetListData(listData);
                                    // Jumps to the top only for a first page, so loading more
                                    // keeps the scroll position.
                                    if (sortkey == 0) {
                                        lv_community_list.setSelection(0);
                                    }
                                }
                                // Example: a page whose last item has sortkey 12345 sets sortkey
                                // to 12345, and onLoadmore then requests with 12345.
                                JsonHistoryListUserBean.BasicsHistoryUserInfo lastInfo = communityList.get(communityList.size() - 1);
                                if (lastInfo != null) {
                                    sortkey = lastInfo.sortkey;
                                }
                            } else if (sortkey == 0 && adapter != null) {
                                listData = new ArrayList<JsonHistoryListUserBean.BasicsHistoryUserInfo>();
                                adapter.ResetListData(listData);
                            }
                        }
                    }
                    // Clearing isClick lets clickEmptyView retry. showEmptyView picks the list or
                    // the failure view, and onOverLoad stops both refresh spinners.
                    isClick = false;
                    showEmptyView();
                    onOverLoad();
                    break;
                case 4:
                    isClick = false;
                    showEmptyView();
                    onOverLoad();
                    break;
                // The downloaded URL leaves the in-flight set. Playback then starts only if a play
                // is still pending for that sign; startPlayRecord ignores a null row when no row
                // has that URL.
                case 8:
                    if (msg.obj != null) {
                        String userSingUrl = String.valueOf(msg.obj);
                        if (!StringUtils.stringEmpty(userSingUrl)) {
                            bbsDownloadMap.remove(userSingUrl);
                            if(currentPlaying){
                                if(currentSelectedPlayBbsInfo == null || currentSelectedPlayBbsInfo != null && currentSelectedPlayBbsInfo.signvoice.equals(userSingUrl)){
                                    JsonHistoryListUserBean.BasicsHistoryUserInfo info = updateBbsInfoAnimPlayStart(userSingUrl);
                                    startPlayRecord(info);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
                case PLAY_OVER:
                    //停止播放之后回调更新
                    updateAllAnimStateStop();
                    break;
            }
        }
    };
    /**
     * Message code for the end of playback, distinct from the codes 0, 3, 4 and 8 above.
     */
    public static final int PLAY_OVER = 888;

    /**
     * True while a list request is in flight; it blocks retries from the empty view but not
     * pull-to-refresh or load-more.
     */
    public boolean isClick = false;

    @Override
    public int getContentViewLayoutId() {
        return R.layout.who_see_me_activity;
    }

    @Override
    public BaseController getUIController() {
        return null;
    }

    /**
     * The receiver registered here is unregistered in onDestroy.
     */
    @Override
    public void initViewsUIController() {
        //注册广播接收者
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.gartavan.aiyou.playing.calling");
        filter.addAction("com.gartavan.aiyou.return_desktop");
        getActivity().registerReceiver(myReceiver, filter);
    }

    @Override
    public void initViewsAndListeners() {
        m_soundManager = new MessageSoundManager();
        m_soundManager.m_messageSoundListener = this;
        initView();
        // The first page is requested with cursor 0 as soon as the views exist.
        httpRequestAccesHistoryList(0);
    }

    /**
     * Storing the cursor before sending lets the handler tell a first page (0) from a later one
     * when the reply arrives.
     */
    public void httpRequestAccesHistoryList(long sortKey) {
        sortkey = sortKey;
        isClick = true;
        ListRequestUtils.httpRequestAccesHistoryList(sortKey, 0, mHandler);
    }

    private void initView() {
        emptyLinearLayout = (LinearLayout) fragmentView.findViewById(R.id.list_empty);
        emptyFilureLayout = (LinearLayout) fragmentView.findViewById(R.id.load_failure_layout);
        emptyLoadingLayout = (LinearLayout) fragmentView.findViewById(R.id.loading_layout);
        loadProgress = (ProgressBar) fragmentView.findViewById(R.id.loading_icon);
        errorText = (TextView) fragmentView.findViewById(R.id.error_text);

        // Uses the app's own drawable as the loading spinner.
        Drawable drawable = getResources().getDrawable(R.drawable.empty_load_state);
        loadProgress.setIndeterminateDrawable(drawable);
        emptyLinearLayout.setOnClickListener(this);

        smartRefreshLayout = (SmartRefreshLayout) fragmentView.findViewById(R.id.refreshLayout);
        smartRefreshLayout.setOnRefreshLoadmoreListener(this);

        lv_community_list = (ListView) fragmentView.findViewById(R.id.lv_community_list);
        lv_community_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        lv_community_list.setCacheColorHint(0);

        adapter = new AccesHistoryListAdapter(getActivity());
        adapter.setFastCallback(new FastCallBack() {
            @Override
            public void callback(int eventModel, Object ob) {
                // Only event 1 is handled. A row object toggles that row's sign playback, and any
                // other object just refreshes the list through message 0.
                if (ob != null && eventModel == 1) {
                    if (ob instanceof JsonHistoryListUserBean.BasicsHistoryUserInfo) {
                        JsonHistoryListUserBean.BasicsHistoryUserInfo info = (JsonHistoryListUserBean.BasicsHistoryUserInfo) ob;
                        if (info != null) {
                            clickOpearSignUpdateState(info);
                        }
                    } else {
                        mHandler.sendEmptyMessage(0);
                    }
                }
            }
        });
        lv_community_list.setAdapter(adapter);
        lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JsonHistoryListUserBean.BasicsHistoryUserInfo basicsBBSInfo = adapter.getItem(position);
                if (basicsBBSInfo != null) {
                    // Only users with a VIP level above 0 may open a visitor's page; others get
                    // the VIP prompt. Playback is stopped after the new screen is started.
                    int vip = LoginUserSession.getInstance().getUserVip();
                    if (vip > 0) {
                        Bundle lookBundle = new Bundle();
                        lookBundle.putLong("personal_user_id", basicsBBSInfo.id);
                        lookBundle.putSerializable("personal_userinfo_key", LoginUserSession.conversionHistoryUserInfoToLookUserInfo(basicsBBSInfo));
                        AppUtils.startForwardActivity(getActivity(), LookPersonalHomePageActivity.class, false, lookBundle);
                        activityForwardStopPlay(true);
                    } else {
                        showDeleteMessageDialog();
                    }
                }
            }
        });
    }

    /**
     * 需要会员卡的时候提示框
     */
    public void showDeleteMessageDialog() {
        // Confirming (event 1) stops playback and opens the VIP screen; any other event just
        // closes the dialog.
        ViewUtils.showCustomDialog(getActivity(), StringUtils.getResourcesString(R.string.btn_cancle), "开通VIP", "需要开通VIP才能和访客聊天,马上开通VIP,不错过每一次邂逅", new FastCallBack() {
            @Override
            public void callback(int eventModel, Object ob) {
                if (eventModel == 1) {
                    activityForwardStopPlay(true);
                    AppUtils.startForwardActivity(getActivity(), VipMembersActivity.class, false);
                }
            }

        });
    }

    /**
     * 当前item对应playbutton操作
     */
    public void clickOpearSignUpdateState(JsonHistoryListUserBean.BasicsHistoryUserInfo info) {
        // If the sign file is already on disk, the tap toggles playback. The first tap ever plays.
        // The same row stops when playing and plays when stopped. A different row stops the old
        // sound and plays the new one. updatePlayAnimState then flips the tapped row's flag, which
        // matches because the flag tracked the old state.
        String signFileName = NetworkUtils.getNetUrlNameBy(info.signvoice);
        boolean userSingnIsok = FileManager.checkFileIsExists(FileManager.FileType.Audio, signFileName);
        if (userSingnIsok) {
            boolean isFrist = false;
            if (currentSelectedPlayBbsInfo == null) {
                isFrist = true;
                currentSelectedPlayBbsInfo = info;
            }
            if (currentSelectedPlayBbsInfo.signvoice.equals(info.signvoice)) {
                if (isFrist) {
                    currentPlaying = true;
                    startPlayRecord(info);
                } else if (currentPlaying) {
                    stopPlayRecord();
                    currentPlaying = false;
                } else {
                    currentPlaying = true;
                    startPlayRecord(info);
                }

            } else {
                stopPlayRecord();
                startPlayRecord(info);
                currentPlaying = true;

            }
            updatePlayAnimState(info);
            currentSelectedPlayBbsInfo = info;
        } else {
            // With no local file, the sign is downloaded once per URL and the current sound stops.
            // Tapping the already-selected row sets currentPlaying false, which cancels the
            // pending play. Any other row sets it true, so message 8 will start playback when the
            // download ends.
            if (NetworkUtils.isNetworkAvailable()) {
                if (!bbsDownloadMap.containsKey(info.signvoice)) {
                    bbsDownloadMap.put(info.signvoice, null);
                    SignDownloadUtils.downloadUserSign(info.signvoice, mHandler);
                }
                stopPlayRecord();
                if (currentSelectedPlayBbsInfo != null && (currentSelectedPlayBbsInfo == null || currentSelectedPlayBbsInfo.id == info.id)) {
                    currentPlaying = false;
                } else {
                    currentPlaying = true;
                }
                updatePlayAnimState(info);
                currentSelectedPlayBbsInfo = info;
            } else {
                showToast("网络不稳定,请稍后重试");
            }
        }
    }

    /**
     * 每次播放之后同步更新item中播放动画的状态
     */
    public synchronized void updatePlayAnimState(JsonHistoryListUserBean.BasicsHistoryUserInfo itemInfo) {
        // Flips the tapped row's flag and clears every other row. Example: row A animating and row
        // B tapped leaves A false and B true, while tapping A again sets A to false.
        List<JsonHistoryListUserBean.BasicsHistoryUserInfo> tempData = adapter.getListData();
        if (tempData != null && tempData.size() > 0) {
            for (int i = 0; i < tempData.size(); i++) {
                JsonHistoryListUserBean.BasicsHistoryUserInfo bbsInfo = tempData.get(i);
                if (bbsInfo != null) {
                    if (itemInfo.id == bbsInfo.id) {
                        bbsInfo.isShowAnim = !bbsInfo.isShowAnim;
                    } else {
                        bbsInfo.isShowAnim = false;
                    }
                }
            }
            adapter.ResetListData(tempData);
        }
    }

    /**
     * 点击了按键home或者需要页面刷新
     */
    public void activityForwardStopPlay(boolean isUpdateReadState) {
        // The forced flag stops and clears state even when nothing is known to be playing.
        // Clearing the selection makes the next tap behave as a first tap.
        if (currentPlaying || isUpdateReadState) {
            stopPlayRecord();
            currentPlaying = false;
            currentSelectedPlayBbsInfo = null;
            updateAllAnimStateStop();
        }
    }

    @Override
    public void keyCodePressedHome() {
        activityForwardStopPlay(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.list_empty:
                clickEmptyView();
                break;
        }
    }

    /**
     * Stops playback and unregisters the receiver. Nulling it guards against unregistering twice.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        activityForwardStopPlay(false);
        if (myReceiver != null) {
            getActivity().unregisterReceiver(myReceiver);
            myReceiver = null;
        }
    }

    /**
     * Retries with the current cursor only when no request is in flight, showing the loading
     * layout meanwhile; after an empty first page the cursor is 0.
     */
    public void clickEmptyView() {
        if (!isClick) {
            emptyFilureLayout.setVisibility(View.GONE);
            emptyLinearLayout.setVisibility(View.VISIBLE);
            emptyLoadingLayout.setVisibility(View.VISIBLE);
            httpRequestAccesHistoryList(sortkey);
        }
    }

    /**
     * With rows, the list is shown. Without rows, the failure layout shows a disconnected message
     * when the network is down and "加载失败" otherwise, and the loading layout is hidden.
     */
    public void showEmptyView() {
        if (listData != null && listData.size() > 0) {
            emptyLinearLayout.setVisibility(View.GONE);
            smartRefreshLayout.setVisibility(View.VISIBLE);
        } else {
            smartRefreshLayout.setVisibility(View.GONE);
            if (!NetworkUtils.isNetworkAvailable()) {
                errorText.setText(StringUtils.getResourcesString(R.string.net_disconnect_error));
            } else {
                errorText.setText("加载失败");
            }
            emptyLinearLayout.setVisibility(View.VISIBLE);
            smartRefreshLayout.setVisibility(View.GONE);
            emptyFilureLayout.setVisibility(View.VISIBLE);
            emptyLoadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Plays the local audio file named after the sign URL; a null row or empty URL does nothing.
     */
    public void startPlayRecord(JsonHistoryListUserBean.BasicsHistoryUserInfo bbsInfo) {
        if (bbsInfo != null && !StringUtils.stringEmpty(bbsInfo.signvoice)) {
            String singFilename = NetworkUtils.getNetUrlNameBy(bbsInfo.signvoice);
            m_soundManager.playSoundByInternal(FileManager.getInitModelFullDir(FileManager.FileType.Audio, singFilename));
        }
    }

    public void stopPlayRecord() {
        m_soundManager.stopSoundByInternal();
    }

    @Override
    public void RecordEventActivated(MessageSoundRecord record, boolean blSuccessed) {

    }

    @Override
    public void RecordTimerChange(MessageSoundRecord record, long nTimer) {
    }

    /**
     * The end of playback is posted as PLAY_OVER, so clearing the row animations happens in the
     * handler rather than in the sound callback.
     */
    @Override
    public void TrackEventActivated(MessageSoundTrack track, int nEvent) {
        // -1 和 2 表示播放结束，1 表示正在播放
        if (nEvent == -1 || nEvent == 2) {
            currentPlaying = false;
            mHandler.sendEmptyMessage(PLAY_OVER);
        } else if (nEvent == 1) {
            currentPlaying = true;

        }
    }

    /**
     * 根据签名音频地址查找对应的item
     */
    public JsonHistoryListUserBean.BasicsHistoryUserInfo updateBbsInfoAnimPlayStart(String signUrl) {
        // Returns the first row in listData whose sign URL equals signUrl, or null if the URL is
        // empty or no row matches.
        if (!StringUtils.stringEmpty(signUrl)) {
            if (listData != null && listData.size() > 0) {
                for (int i = 0; i < listData.size(); i++) {
                    if (listData.get(i) != null && signUrl.equals(listData.get(i).signvoice)) {
                        return listData.get(i);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Clears every row's animation flag and hands the same list back to the adapter to redraw.
     */
    public synchronized void updateAllAnimStateStop() {
        List<JsonHistoryListUserBean.BasicsHistoryUserInfo> tempData = adapter.getListData();
        if (tempData != null && tempData.size() > 0) {
            for (int i = 0; i < tempData.size(); i++) {
                JsonHistoryListUserBean.BasicsHistoryUserInfo bbsInfo = tempData.get(i);
                if (bbsInfo != null) {
                    bbsInfo.isShowAnim = false;
                }
            }
            adapter.ResetListData(tempData);
        }
    }

    /**
     * Ends both the load-more and the refresh animation, whichever one started the request.
     */
    public void onOverLoad() {
        smartRefreshLayout.finishLoadmore();
        smartRefreshLayout.finishRefresh();
    }

    /**
     * Load-more continues from the cursor of the last page received.
     */
    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        httpRequestAccesHistoryList(sortkey);
    }

    /**
     * Pull-to-refresh restarts from the first page, which replaces the list when it arrives.
     */
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        httpRequestAccesHistoryList(0);
    }

}
