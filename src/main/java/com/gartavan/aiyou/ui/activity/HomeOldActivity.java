/*
 * Home screen that shows a paged list of online users in a two-column grid, with a web banner as
 * the list header. Tapping an item opens that user's profile. Tapping its voice button plays the
 * user's signature recording, and downloads it first when no local copy exists. Network work runs
 * on a shared thread pool and reports back through mHandler on the main thread. mHandler also
 * receives download completions and playback-end events. Playback state lives in currentPlaying,
 * currentSelectedPlayBbsInfo and each item's isShowAnim flag, which every play path keeps in step.
 * lastSortkey serves as the paging cursor.
 */
package com.gartavan.aiyou.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.prirabex.voicegames.webapi.AccountApi;
import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.json.BasicsUserInfo;
import com.gartavan.aiyou.json.JsonOnlineMemberListUserBean;
import com.gartavan.aiyou.media.MessageSoundManager;
import com.gartavan.aiyou.media.MessageSoundRecord;
import com.gartavan.aiyou.media.MessageSoundTrack;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;
import com.gartavan.aiyou.net.utils.SignDownloadUtils;
import com.gartavan.aiyou.ui.activity.call.TakesTwoActivity;
import com.gartavan.aiyou.ui.activity.details.LookPersonalHomePageActivity;
import com.gartavan.aiyou.ui.activity.home.DriftActivity;
import com.gartavan.aiyou.ui.activity.setting.OnlineMemberSeasrchActivity;
import com.gartavan.aiyou.ui.activity.setting.PublicWebModuleActivity;
import com.gartavan.aiyou.ui.adapter.OnlineGridAdapter;
import com.gartavan.aiyou.ui.adapter.OnlineListOldAdapter;
import com.gartavan.aiyou.ui.utils.WebViewUtils;
import com.gartavan.aiyou.ui.view.MyTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click listener for the header buttons, the sound callback that tracks playback
 * state, and the pull-to-refresh and load-more listener that drives paging.
 */
public class HomeOldActivity extends BaseActivity implements View.OnClickListener, MessageSoundManager.iMessageSoundCallBack, OnRefreshLoadmoreListener {
    /**
     * Handler message codes. The failure code is also sent directly when there is no network.
     */
    private static final int GET_ONLINE_LIST_FAILURE = 101;
    private static final int GET_ONLINE_LIST_SUCCESS = 100;
    /**
     * Sent from TrackEventActivated when a track stops, so the animation reset runs on the main
     * thread.
     */
    public static final int PLAY_OVER = 888;
    /**
     * True while a list request is in flight. The retry tap on the empty view is ignored while it
     * is set, and both handler outcomes clear it.
     */
    public boolean isClick = false;
    /**
     * Paging cursor. A value of 0 means the next response replaces the list. After each non-empty
     * page it holds the sortkey of that page's last item, and onLoadmore sends it back.
     */
    private long lastSortkey = 0;
    private ImageView driftImage, callImage;
    private View notDataView, notDataLoadView;
    private WebView webView;
    private LinearLayout searchLayout;
    private MyTextView titleText;
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView lv_community_listGrid;
    private BaseQuickAdapter quickAdapter;
    private List<BasicsUserInfo> listData = new ArrayList<>();

    private DriftMessageReceiver messageReceiver = null;
    private IntentFilter intentFilter;

    /**
     * Gender filter, where -1, 0 and 1 are the values updateSearchView labels. Only 0 and 1 map to
     * a request type; anything else sends -1.
     */
    private int searchSex = -1;

    /**
     * While a download is pending, this also means "play as soon as the file arrives".
     */
    private boolean currentPlaying = false;
    /**
     * Item whose recording was last tapped, compared by signvoice URL to decide between toggling
     * the same recording and switching to another.
     */
    private BasicsUserInfo currentSelectedPlayBbsInfo = null;
    private MessageSoundManager m_soundManager;
    /**
     * Keyed by signvoice URL so repeated taps during a download start only one download. Handler
     * case 8 removes the key.
     */
    private HashMap<String, BasicsUserInfo> bbsDownloadMap = new HashMap<>();
    //0：列表，1：网格
    private int listGridModel = 1;

    @Override
    public int getContentViewLayoutId() {
        return R.layout.tab_home_old_layout;
    }

    @Override
    public void initViewsUIController() {
        messageReceiver = new DriftMessageReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.gartavan.aiyou.drift_state_update_action");
        //拨打电话
        intentFilter.addAction("com.gartavan.aiyou.playing.calling");
        //切换桌面
        intentFilter.addAction("com.gartavan.aiyou.return_desktop");
        intentFilter.addAction("com.gartavan.aiyou.send_parent_success_action");
        // Registered here and unregistered in onDestroy. The actions are handled in
        // DriftMessageReceiver.
        registerReceiver(messageReceiver, intentFilter);
    }

    @Override
    public BaseController getUIController() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the banner on every resume, or hides it when offline.
        WebViewReload();
    }

    @Override
    public void initViewsAndListeners() {
        m_soundManager = new MessageSoundManager();
        // The listener must be set before any playback so that TrackEventActivated can reset
        // currentPlaying when a track ends.
        m_soundManager.m_messageSoundListener = this;
        initView();
        // First page request. A sortKey of 0 makes the handler replace the list.
        httpRequestDiscoverCommunityList(0);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        // The saved filter defaults to 1. titleText has to be found before updateSearchView runs,
        // because that method sets its text.
        searchSex = AppSharedData.getSearchListType(LoginUserSession.getInstance().getUserId(), 1);
        titleText = findViewById(R.id.title_text);
        titleText.setOnClickListener(this);
        updateSearchView(searchSex);
        searchLayout = findViewById(R.id.search_layout);
        searchLayout.setOnClickListener(this);
        driftImage = findViewById(R.id.my_drift_icon);
        driftImage.setOnClickListener(this);
        callImage = findViewById(R.id.my_call_icon);
        callImage.setOnClickListener(this);
        smartRefreshLayout = findViewById(R.id.refreshLayout);
        smartRefreshLayout.setOnRefreshLoadmoreListener(this);
        // Header view holding the banner WebView. It is added to the adapter at the top of the
        // list.
        View footView = LayoutInflater.from(this).inflate(R.layout.online_list_head_layout, null);

        lv_community_listGrid = findViewById(R.id.lv_community_list_grid);
        lv_community_listGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Inflated with the parent only for layout params and not attached. The adapter shows them
        // when its data is empty.
        notDataView = getLayoutInflater().inflate(R.layout.public_empty_layout, (ViewGroup) lv_community_listGrid.getParent(),
                false);
        notDataLoadView = getLayoutInflater().inflate(R.layout.public_empty_reload_layout,
                (ViewGroup) lv_community_listGrid.getParent(), false);
        // Retry: swaps in the loading view and reloads the first page, unless a request is already
        // running.
        notDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClick) {
                    quickAdapter.setEmptyView(notDataLoadView);
                    httpRequestDiscoverCommunityList(0);
                }
            }
        });
        // listGridModel picks the layout manager and adapter pair; 1 gives two columns.
        if (listGridModel == 0) {
            lv_community_listGrid.setLayoutManager(new LinearLayoutManager(this));
            quickAdapter = new OnlineListOldAdapter(null);
        } else if (listGridModel == 1) {
            lv_community_listGrid.setLayoutManager(new GridLayoutManager(this, 2));
            quickAdapter = new OnlineGridAdapter(this, null);
        }
        // The loading view shows until the first response. showEmptyView then swaps in notDataView
        // if nothing came back.
        quickAdapter.setEmptyView(notDataLoadView);
        quickAdapter.addHeaderView(footView);
        quickAdapter.setOnItemClickListener(onItemClickListener);
        quickAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only taps on the voice area toggle playback; other child views are ignored.
                if (view.getId() == R.id.voice_layout) {
                    BasicsUserInfo basicsBBSInfo = (BasicsUserInfo) adapter.getItem(position);
                    if (basicsBBSInfo != null) {
                        clickOpearSignUpdateState(basicsBBSInfo);
                    }
                }
            }
        });
        lv_community_listGrid.setAdapter(quickAdapter);
        //首页的广告网页
        webView = footView.findViewById(R.id.my_webView);
        webView.requestFocus();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(WebViewUtils.getLoadUrlByType(1));
        // The Chrome client resizes the banner once loading finishes, and webViewClient intercepts
        // every link.
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setWebViewClient(webViewClient);
    }

    /**
     * When progress reaches 100, sets the banner height to 60dp in pixels. For example, at density
     * 3.0 that is 180px. The cast requires the WebView's parent to be a LinearLayout.
     */
    class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (newProgress >= 100) {
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                linearParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
                view.setLayoutParams(linearParams);
            }
        }
    }

    /**
     * When offline, posts a failure at once without touching isClick or lastSortkey. Otherwise it
     * records the cursor and runs a blocking request on the global pool. For example, searchSex 1
     * sends type 4, and -1 sends type -1. The parsed bean or error text is posted to mHandler, so
     * list changes happen only on the main thread.
     */
    public void httpRequestDiscoverCommunityList(final long sortKey) {
        if (!NetworkUtils.isNetworkAvailable()) {
            mHandler.sendEmptyMessage(GET_ONLINE_LIST_FAILURE);
        } else {
            // Stored before the request so the handler knows whether to replace the list (0) or
            // append to it.
            lastSortkey = sortKey;
            isClick = true;
            AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
                @Override
                public void run() {
                    int type = -1;
                    if (searchSex == 0) {
                        type = 3;
                    }
                    if (searchSex == 1) {
                        type = 4;
                    }
                    String requestResult = AccountApi.getInstance().getOnlineUserListNew(sortKey, type);
                    // Both callbacks only wrap the result in a Message, because the request runs
                    // off the main thread.
                    ResponseParse.getInstance().parseJsonData(requestResult, JsonOnlineMemberListUserBean.class, new ResponseListener() {
                        @Override
                        public void requestSuccess(Object result) {
                            Message msg = new Message();
                            msg.what = GET_ONLINE_LIST_SUCCESS;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }

                        @Override
                        public void requestFailure(int errorCode, String failureStr) {
                            Message msg = new Message();
                            msg.what = GET_ONLINE_LIST_FAILURE;
                            msg.obj = failureStr;
                            mHandler.sendMessage(msg);
                        }
                    });
                }
            });
        }
    }

    //点击用户条目
    public BaseQuickAdapter.OnItemClickListener onItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // Opens the profile, passing both the id and the whole item object.
            BasicsUserInfo basicsBBSInfo = (BasicsUserInfo) adapter.getItem(position);
            if (basicsBBSInfo != null) {
                Bundle lookBundle = new Bundle();
                lookBundle.putLong("personal_user_id", basicsBBSInfo.id);
                lookBundle.putSerializable("personal_userinfo_key", basicsBBSInfo);
                AppUtils.startForwardActivity(HomeOldActivity.this, LookPersonalHomePageActivity.class, false, lookBundle);
            }
        }
    };
    //点击播放录音
    public void clickOpearSignUpdateState(BasicsUserInfo info) {
        //判断签名录音是否本地存在
        String signFileName = NetworkUtils.getNetUrlNameBy(info.signvoice);
        // The local file name comes from the recording URL. If the file exists, playback toggles
        // or switches. If not, a download starts and the item is marked as waiting.
        boolean userSingnIsok = FileManager.checkFileIsExists(FileManager.FileType.Audio, signFileName);
        // Trace: with nothing selected, tapping A plays it. Tapping A again stops it, and a third
        // tap plays it again. Tapping B while A plays stops A and starts B. Items with the same
        // signvoice URL count as the same recording.
        if (userSingnIsok) {
            //这个判断只针对第一次操作播放按钮动画
            boolean isFrist = false;
            //判断当前播放是不是已经打开页面时启动的
            if (currentSelectedPlayBbsInfo == null) {
                //记录第一次录音播放状态
                isFrist = true;
                currentSelectedPlayBbsInfo = info;
            }
            if (currentSelectedPlayBbsInfo.signvoice.equals(info.signvoice)) {
                //判断第一次进入页面点的是否是声音
                if (isFrist) {
                    currentPlaying = true;
                    startPlayRecord(info);
                } else {
                    if (currentPlaying) {
                        stopPlayRecord();
                        currentPlaying = false;
                    } else {
                        currentPlaying = true;
                        startPlayRecord(info);
                    }
                }
            } else {
                stopPlayRecord();
                startPlayRecord(info);
                currentPlaying = true;
            }
            // Flips the tapped item's animation flag and clears all the others, then records the
            // tapped item as the selection.
            updatePlayAnimState(info);
            currentSelectedPlayBbsInfo = info;
        } else {
            if (NetworkUtils.isNetworkAvailable()) {
                // Only the first tap on a given URL starts a download, and completion arrives as
                // handler message 8.
                if (!bbsDownloadMap.containsKey(info.signvoice)) {
                    bbsDownloadMap.put(info.signvoice, info);
                    SignDownloadUtils.downloadUserSign(info.signvoice, mHandler);
                }
                // Stops whatever is playing, since the tapped recording cannot play yet.
                stopPlayRecord();
                // Tapping the same user again while waiting cancels the pending play (false). A
                // first tap, or a tap on a different user, asks for playback when the download
                // lands (true).
                if (currentSelectedPlayBbsInfo != null) {
                    if (currentSelectedPlayBbsInfo == null || currentSelectedPlayBbsInfo.id == info.id) {
                        currentPlaying = false;
                    } else {
                        currentPlaying = true;
                    }
                } else {
                    currentPlaying = true;
                }
                // Toggles the waiting item's animation, so a second tap also clears it.
                updatePlayAnimState(info);
                currentSelectedPlayBbsInfo = info;
            } else {
                // Offline: no state changes, only the toast.
                showToast("网络不稳定,请稍后重试");
            }
        }
    }

    //更新播放动画
    public synchronized void updatePlayAnimState(BasicsUserInfo itemInfo) {
        // Matches by user id, not by object identity. It then hands the same list back to the
        // adapter so the rows redraw.
        List<BasicsUserInfo> tempData = quickAdapter.getData();
        if (tempData != null && tempData.size() > 0) {
            for (int i = 0; i < tempData.size(); i++) {
                BasicsUserInfo bbsInfo = tempData.get(i);
                if (bbsInfo != null) {
                    if (itemInfo.id == bbsInfo.id) {
                        bbsInfo.isShowAnim = !bbsInfo.isShowAnim;
                    } else {
                        bbsInfo.isShowAnim = false;
                    }
                }
            }
            quickAdapter.setNewData(tempData);
        }
    }

    /**
     * With isUpdateReadState true, the reset runs even when nothing is playing, which also drops a
     * pending play-after-download. With false, it runs only while currentPlaying is set.
     */
    public void activityForwardStopPlay(boolean isUpdateReadState) {
        //点击声音停止播放
        if (currentPlaying || isUpdateReadState) {
            stopPlayRecord();
            currentPlaying = false;
            currentSelectedPlayBbsInfo = null;
            updateAllAnimStateStop();
        }
    }

    @Override
    public void onClick(View v) {
        // Every navigation stops playback first. The search screen is opened for result with
        // request code 1008, which onActivityResult handles.
        switch (v.getId()) {
            case R.id.title_text:
            case R.id.search_layout:
                activityForwardStopPlay(true);
                AppUtils.startForwardActivityForResult(this, OnlineMemberSeasrchActivity.class, 1008);
                break;
            case R.id.my_drift_icon:
                activityForwardStopPlay(true);
                AppUtils.startForwardActivity(this, DriftActivity.class, false);
                break;
            case R.id.my_call_icon:
                activityForwardStopPlay(true);
                AppUtils.startForwardActivity(this, TakesTwoActivity.class, false);
                break;
            default:
                break;
        }
    }

    //显示空数据布局
    public void showEmptyView() {
        // Swaps to the no-data view only when the loaded list is empty.
        if (listData == null || listData.size() == 0) {
            quickAdapter.setEmptyView(notDataView);
        }
    }

    //关闭页面刷新
    public void onOverLoad() {
        // Finishes both indicators, because refresh and load more share one request path and one
        // handler outcome.
        smartRefreshLayout.finishLoadmore();
        smartRefreshLayout.finishRefresh();
    }

    @Override
    public void keyCodePressedHome() {
        // Leaving to the home screen stops playback without forcing a reset.
        activityForwardStopPlay(false);
    }

    public class DriftMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            // Calls and returning to the desktop stop playback. A send-success broadcast reloads
            // the banner. Any other action changes nothing.
            if ("com.gartavan.aiyou.playing.calling".equals(action) || "com.gartavan.aiyou.return_desktop".equals(action)) {
                activityForwardStopPlay(false);
            }
            if ("com.gartavan.aiyou.send_parent_success_action".equals(action)) {
                WebViewReload();
            }
            if ("com.gartavan.aiyou.drift_state_update_action".equals(action)) {
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops sound before unregistering. The receiver is nulled so that a second call does not
        // unregister it twice.
        activityForwardStopPlay(false);
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
            messageReceiver = null;
        }
    }

    public void startPlayRecord(BasicsUserInfo bbsInfo) {
        // Plays from the local audio folder, using the file name derived from the URL. A null item
        // or an empty URL does nothing, which covers a null result from
        // updateBbsInfoAnimPlayStart.
        if (bbsInfo != null && !StringUtils.stringEmpty(bbsInfo.signvoice)) {
            String singFilename = NetworkUtils.getNetUrlNameBy(bbsInfo.signvoice);
            m_soundManager.playSoundByInternal(FileManager.getInitModelFullDir(FileManager.FileType.Audio, singFilename));
        }
    }

    public void stopPlayRecord() {
        m_soundManager.stopSoundByInternal();
    }

    @Override
    public void RecordEventActivated(MessageSoundRecord record, boolean state) {
    }

    @Override
    public void RecordTimerChange(MessageSoundRecord record, long time) {
    }

    @Override
    public void TrackEventActivated(MessageSoundTrack track, int state) {
        // States -1 and 2 end playback, and 1 marks it started. The UI reset is posted through
        // mHandler rather than done here.
        if (state == -1 || state == 2) {//播放结束
            currentPlaying = false;
            mHandler.sendEmptyMessage(PLAY_OVER);
        } else if (state == 1) {
            currentPlaying = true;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case GET_ONLINE_LIST_SUCCESS:
                    AppSharedData.setRefreshTimeByType(10);
                    if (msg != null && msg.obj != null) {
                        JsonOnlineMemberListUserBean communityListBean = (JsonOnlineMemberListUserBean) msg.obj;
                        if (communityListBean != null && communityListBean.data != null) {
                            List<BasicsUserInfo> communityList = communityListBean.data;
                            if (communityList != null) {
                                // Example: the first page of 20 items ends with sortkey 5000, so
                                // lastSortkey becomes 5000. Load more sends 5000 and appends the
                                // next page.
                                if (lastSortkey == 0) {
                                    listData = communityList;
                                } else {
                                    listData.addAll(communityList);
                                }
                                // Recomputes every flag after loading so that only the item
                                // currently playing keeps its animation.
                                for (int m = 0; m < listData.size(); m++) {
                                    BasicsUserInfo itemInfo = listData.get(m);
                                    if (itemInfo != null) {
                                        if (currentPlaying && currentSelectedPlayBbsInfo != null
                                                && itemInfo.id == currentSelectedPlayBbsInfo.id) {
                                            itemInfo.isShowAnim = true;
                                        } else {
                                            itemInfo.isShowAnim = false;
                                        }
                                    }
                                }
                                quickAdapter.setNewData(listData);
                                // An empty page leaves the cursor unchanged, so the next load more
                                // repeats the same key.
                                if (communityList != null && communityList.size() > 0) {
                                    BasicsUserInfo lastInfo = communityList.get(communityList.size() - 1);
                                    if (lastInfo != null) {
                                        lastSortkey = lastInfo.sortkey;
                                    }
                                }
                            }
                        }
                    }
                    // Cleared on both outcomes so that the retry tap works again.
                    isClick = false;
                    showEmptyView();
                    onOverLoad();
                    break;
                case GET_ONLINE_LIST_FAILURE:
                    isClick = false;
                    showEmptyView();
                    onOverLoad();
                    break;
                case PLAY_OVER:
                    updateAllAnimStateStop();
                    break;
                case 8:
                    //签名录音下载完成
                    if (msg != null && msg.obj != null) {
                        // The message object is the downloaded URL. Removing it from the map lets
                        // a later tap download it again. Playback starts only if it is still
                        // wanted, and only when no item is selected or the selected item's URL
                        // matches.
                        String userSingUrl = String.valueOf(msg.obj);
                        if (!StringUtils.stringEmpty(userSingUrl)) {
                            bbsDownloadMap.remove(userSingUrl);
                            if (currentPlaying && (currentSelectedPlayBbsInfo == null
                                    || currentSelectedPlayBbsInfo.signvoice.equals(userSingUrl))) {
                                BasicsUserInfo info = updateBbsInfoAnimPlayStart(userSingUrl);
                                startPlayRecord(info);
                                quickAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Linear search for the first loaded item with that recording URL. It returns null when none
     * matches or the list is empty.
     */
    public BasicsUserInfo updateBbsInfoAnimPlayStart(String signUrl) {
        BasicsUserInfo info = null;
        if (!StringUtils.stringEmpty(signUrl) && listData != null && listData.size() > 0) {
            for (int i = 0; i < listData.size(); i++) {
                if (listData.get(i) != null && signUrl.equals(listData.get(i).signvoice)) {
                    info = listData.get(i);
                    break;
                }
            }
        }
        return info;
    }

    //结束所有的播放动画
    public synchronized void updateAllAnimStateStop() {
        // Clears every item's animation flag, then redraws through setNewData.
        List<BasicsUserInfo> tempData = quickAdapter.getData();
        if (tempData != null && tempData.size() > 0) {
            for (int i = 0; i < tempData.size(); i++) {
                BasicsUserInfo bbsInfo = tempData.get(i);
                if (bbsInfo != null) {
                    bbsInfo.isShowAnim = false;
                }
            }
            quickAdapter.setNewData(tempData);
        }
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Load more continues from the cursor set by the last successful page.
        httpRequestDiscoverCommunityList(lastSortkey);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Refresh restarts from 0, so the handler replaces the list.
        httpRequestDiscoverCommunityList(0);
    }

    public WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
            if (StringUtils.stringEmpty(url)) {
                return true;
            }
            // The text after the first colon is parsed as a user id. For example, "userid:123"
            // opens the profile for 123. Text that is not a number, or is 0 or less, leaves id at
            // 0 and nothing opens.
            if (url.startsWith("userid:")) {
                int startIndex = url.indexOf(":");
                String userID = url.substring(startIndex + 1, url.length());
                if (!StringUtils.stringEmpty(userID)) {
                    long id = 0;
                    try {
                        id = Long.parseLong(userID);
                    } catch (Exception e) {
                    }
                    if (id > 0) {
                        Bundle lookBundle = new Bundle();
                        lookBundle.putLong("personal_user_id", id);
                        AppUtils.startForwardActivity(HomeOldActivity.this, LookPersonalHomePageActivity.class, false, lookBundle);
                    }
                }
            } else if ("http://site.app.example/tv/help".equals(url)) {
                // That page opens in a separate web screen, with the current user id appended as
                // an id query parameter.
                Bundle meiliHelp = new Bundle();
                meiliHelp.putInt("viewFrom", 3);
                meiliHelp.putString("title_name", "如何上电视");
                meiliHelp.putString("url_path", url + "?id=" + LoginUserSession.getInstance().getUserId());
                AppUtils.startForwardActivity(HomeOldActivity.this, PublicWebModuleActivity.class, false, meiliHelp, true);
            } else {
                // Any other link loads in place in the banner.
                view.loadUrl(url);
            }
            return true;
        }
    };

    //重新加载广告页的网页
    public void WebViewReload() {
        // The WebView is null until initView runs, so an early resume does nothing.
        if (webView != null) {
            if (!NetworkUtils.isNetworkAvailable()) {
                webView.setVisibility(View.GONE);
            } else {
                webView.setVisibility(View.VISIBLE);
                webView.reload();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1008:
                if (data != null) {
                    // A missing extra reads as 0. The title updates every time, but the list
                    // reloads only when the filter actually changed, and reloads from the first
                    // page.
                    int sexType = data.getIntExtra("search_type", 0);
                    updateSearchView(sexType);
                    if (sexType != searchSex) {
                        searchSex = sexType;
                        httpRequestDiscoverCommunityList(0);
                    }
                }
                break;
            default:
                break;
        }
    }

    //搜索性别
    public void updateSearchView(int sexType) {
        // -1, 0 and 1 get labels shown in brackets after the title. Any other value leaves the
        // plain title.
        String sexSearchStr = "";
        switch (sexType) {
            case -1:
                sexSearchStr = "新秀";
                break;
            case 0:
                sexSearchStr = "男";
                break;
            case 1:
                sexSearchStr = "女";
                break;
        }
        String showSearchText = "";
        if (!StringUtils.stringEmpty(sexSearchStr)) {
            showSearchText = sexSearchStr;
        }
        if (!StringUtils.stringEmpty(sexSearchStr)) {
            showSearchText = sexSearchStr;
        }
        if (!StringUtils.stringEmpty(showSearchText)) {
            titleText.setText("在线(" + showSearchText + ")");
        } else {
            titleText.setText("在线");
        }
    }
}
