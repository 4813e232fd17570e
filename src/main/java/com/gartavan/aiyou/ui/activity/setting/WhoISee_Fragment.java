/*
 * Shows the visitors in the user's access history as a paged, pull-to-refresh list, headed by the
 * user's nickname, avatar and a visitor count, and lets each row's voice clip be played.
 * httpRequestAccesHistoryList sends a request that reports back through mHandler. Message 3
 * carries a page to replace or extend the list, and message 4 reports a network failure; both end
 * by redrawing the empty, failure or non-VIP panels. A tap on a row's voice control goes through
 * the adapter callback to clickOpearSignUpdateState, which plays a cached file or starts a
 * download whose result returns as message 8. The fields currentPlaying,
 * currentSelectedPlayBbsInfo, bbsDownloadMap and sortkey are shared by these paths, and
 * TrackEventActivated feeds playback endings back through PLAY_OVER.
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
import android.widget.ImageView;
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
import com.gartavan.aiyou.common.GlideUtils;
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
import com.gartavan.aiyou.ui.activity.details.LookPersonalHomePageActivity;
import com.gartavan.aiyou.ui.activity.ranklist.ListRequestUtils;
import com.gartavan.aiyou.ui.adapter.AccesHistoryListAdapter;
import com.gartavan.aiyou.ui.view.MyButton;
import com.gartavan.aiyou.ui.view.MyTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 谁看过我 Fragment碎片控制
 */
@SuppressLint("NewApi")
public class WhoISee_Fragment extends BaseFragment implements
		View.OnClickListener, MessageSoundManager.iMessageSoundCallBack,OnRefreshLoadmoreListener {
	// 播放结束处理事件标识
	public static final int PLAY_OVER = 888;

	private ListView lv_community_list;
	private LinearLayout emptyLinearLayout;
	private LinearLayout emptyFilureLayout;
	private LinearLayout emptyLoadingLayout;
	private LinearLayout noVipLayout;
	private ProgressBar loadProgress;
	private TextView errorText;
	private AccesHistoryListAdapter adapter;
	private SmartRefreshLayout smartRefreshLayout;
	private MyButton startVipButton;
	/**
	 * Paging cursor: 0 asks for the first page, and after each non-empty page the handler sets it
	 * to that page's last sortkey, so load-more continues from there.
	 */
	private long sortkey = 0; // 分页加载标识
	/**
	 * Replaced when the first page arrives and appended to for later pages; its size is the count
	 * shown in the header.
	 */
	private List<JsonHistoryListUserBean.BasicsHistoryUserInfo> listData = new ArrayList<JsonHistoryListUserBean.BasicsHistoryUserInfo>();
	private MyTextView showCountText;
	private MyTextView showNickText;
	private ImageView userHead;

	private MessageSoundManager m_soundManager; // 声音控制

	/**
	 * Set both by the tap logic and by TrackEventActivated when the track starts or ends.
	 */
	private boolean currentPlaying = false; // 是否有音频文件在播放
	/**
	 * The row whose voice was last toggled; compared by signvoice URL and by id in different
	 * places, and reset to null when playback is stopped from outside.
	 */
	private JsonHistoryListUserBean.BasicsHistoryUserInfo currentSelectedPlayBbsInfo = null;
	/**
	 * Keyed by signvoice URL with null values; only the presence of a key is used, so a second tap
	 * on a clip that is still downloading starts no second download. The key is removed when
	 * message 8 arrives.
	 */
	private HashMap<String, JsonRankListUserBean.BasicsRankUserInfo> bbsDownloadMap = new HashMap<String, JsonRankListUserBean.BasicsRankUserInfo>();
	@Override
    public int getContentViewLayoutId() {
        return R.layout.who_i_see_activity;
    }

	/**
	 * 系统消息广播事件
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (StringUtils.stringEmpty(action)) {
				return;
			}
			// Both actions pass false, so nothing changes unless a clip is playing.
			if ("com.gartavan.aiyou.playing.calling".equals(action)) {
				activityForwardStopPlay(false);
			} else if ("com.gartavan.aiyou.return_desktop".equals(action)) {// 接收到HOME键按下的事件处理
				activityForwardStopPlay(false);
			}
		}
	}

	private MyReceiver myReceiver; // 广播事件
	
	@Override
	public BaseController getUIController() {
		return null;
	}

	@Override
	public void initViewsUIController() {
		// Registered on the host activity here and unregistered in onDestroy, which must use the
		// same activity.
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.gartavan.aiyou.playing.calling");
		filter.addAction("com.gartavan.aiyou.return_desktop");
		getActivity().registerReceiver(myReceiver, filter);
	}
	@Override
	public void initViewsAndListeners() {
		// The listener must be set before any playback so that TrackEventActivated receives start
		// and end states.
		m_soundManager = new MessageSoundManager();
		m_soundManager.m_messageSoundListener = this;
		initView();
		httpRequestAccesHistoryList(0);
	}

	/**
	 * 请求访问历史列表，sortKey 传0将重置列表重新加载
	 */
	public void httpRequestAccesHistoryList(long sortkey) {
		// Stored before the request so the reply handler can tell a refresh (0) from a load-more;
		// isClick blocks clickEmptyView retries while a request is pending.
		this.sortkey = sortkey;
		isClick = true;
		ListRequestUtils.httpRequestAccesHistoryList(sortkey, 1, mHandler);
	}
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Codes handled: PLAY_OVER, 8 for a finished voice download carrying its URL, 3 for a
			// list page, and 4 for a network failure.
			switch (msg.what) {
			case PLAY_OVER: // 播放结束的状态处理
				updateAllAnimStateStop();
				break;
			case 8: // user音频文件下载状态
				if (msg.obj != null) {
					String userSingUrl = String.valueOf(msg.obj);
					if (!StringUtils.stringEmpty(userSingUrl)) {
						bbsDownloadMap.remove(userSingUrl);
						// Plays the downloaded clip only if playback is still wanted. For example,
						// tapping uncached row A sets currentPlaying true, so A's download plays;
						// tapping A again before it finishes sets currentPlaying false, so the
						// download is kept but not played.
						if (currentPlaying
								&& (currentSelectedPlayBbsInfo == null || (currentSelectedPlayBbsInfo != null && currentSelectedPlayBbsInfo.signvoice
										.equals(userSingUrl)))) {
							// Looks the row up by URL; the result may be null, and startPlayRecord
							// then does nothing.
							JsonHistoryListUserBean.BasicsHistoryUserInfo bbsInfo = updateBbsInfoAnimPlayStart(userSingUrl);
							startPlayRecord(bbsInfo);
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 3: {
				if (msg.obj != null) {
					JsonHistoryListUserBean communityListBean = (JsonHistoryListUserBean) msg.obj;
					if (communityListBean != null
							&& communityListBean.data != null) {
						List<JsonHistoryListUserBean.BasicsHistoryUserInfo> communityList = communityListBean.data;
						if (communityList != null && communityList.size() > 0) {
							if (adapter != null) {
								// The cursor still holds the value sent with the request, so 0
								// here means the reply is a refresh.
								if (sortkey == 0) {
									listData = communityList;
								} else {
									listData.addAll(communityList);
								}
								// Recomputes every row's animation flag so the row that is playing
								// keeps animating after a refresh or append, matching by id
								// because the new page brings new objects.
								for (int m = 0; m < listData.size(); m++) {
									JsonHistoryListUserBean.BasicsHistoryUserInfo itemInfo = listData
											.get(m);
									if (itemInfo != null) {
										if (currentPlaying
												&& currentSelectedPlayBbsInfo != null
												&& itemInfo.id == currentSelectedPlayBbsInfo.id) {
											itemInfo.isShowAnim = true;
										} else {
											itemInfo.isShowAnim = false;
										}
									}
								}
								adapter.ResetListData(listData);
								// Jumps to the top only after a refresh; after a load-more the
								// scroll position is kept.
								if (sortkey == 0) {
									lv_community_list.setSelection(0);
								}
							}
							// The next cursor comes from the last row of this page; an empty page
							// leaves it unchanged.
							JsonHistoryListUserBean.BasicsHistoryUserInfo lastInfo = communityList
									.get(communityList.size() - 1);
							if (lastInfo != null) {
								sortkey = lastInfo.sortkey;
							}
						} else if (sortkey == 0 && adapter != null) {
							// An empty first page clears the list, while an empty later page
							// leaves the existing rows.
							listData = new ArrayList<JsonHistoryListUserBean.BasicsHistoryUserInfo>();
							adapter.ResetListData(listData);
						}
					}
				}
				// Runs even when msg.obj is null, so the pending flag and the refresh indicators
				// are cleared after every reply.
				isClick = false;
				showEmptyView();
				onOverLoad();
			}
				break;
			case 4: // 网络异常处理
				isClick = false;
				showEmptyView();
				onOverLoad();
				break;
			}
		}
	};
	public boolean isClick = false;

	private void initView() {
		emptyLinearLayout = (LinearLayout) fragmentView.findViewById(R.id.list_empty);
		emptyFilureLayout = (LinearLayout) fragmentView.findViewById(R.id.load_failure_layout);
		emptyLoadingLayout = (LinearLayout) fragmentView.findViewById(R.id.loading_layout);
		loadProgress = (ProgressBar) fragmentView.findViewById(R.id.loading_icon);
		errorText = (TextView) fragmentView.findViewById(R.id.error_text);
		// Replaces the default spinner image of the loading indicator.
		Drawable drawable = this.getResources().getDrawable(R.drawable.empty_load_state);
		loadProgress.setIndeterminateDrawable(drawable);
		emptyLinearLayout.setOnClickListener(this);
		
		noVipLayout = (LinearLayout) fragmentView.findViewById(R.id.show_default_layout);
		startVipButton = (MyButton) fragmentView.findViewById(R.id.start_vip_button);
		startVipButton.setOnClickListener(this);
		
		showCountText = (MyTextView) fragmentView.findViewById(R.id.who_i_count);
		showNickText = (MyTextView) fragmentView.findViewById(R.id.who_i_name);
		showNickText.setText("Hi,"+LoginUserSession.getInstance().getUserNickName());
		userHead = (ImageView) fragmentView.findViewById(R.id.user_head);
		String imageUrl = LoginUserSession.getInstance().getCurrentUserFacePath();
		if (!StringUtils.stringEmpty(imageUrl)) {
			GlideUtils.loadCircleImage(imageUrl, userHead);
		}
		
		smartRefreshLayout = (SmartRefreshLayout) fragmentView.findViewById(R.id.refreshLayout);
		smartRefreshLayout.setOnRefreshLoadmoreListener(this);
		
		lv_community_list = (ListView) fragmentView.findViewById(R.id.lv_community_list);
		lv_community_list.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		lv_community_list.setCacheColorHint(0x00000000);  
		adapter = new AccesHistoryListAdapter(getActivity());
		// Event model 1 with a row object is the voice-control tap; other events are ignored.
		adapter.setFastCallback(new FastCallBack(){
			@Override
			public void callback(int eventModel,Object obj) {
				if(obj!=null && eventModel==1){
					if(obj instanceof JsonHistoryListUserBean.BasicsHistoryUserInfo){
						JsonHistoryListUserBean.BasicsHistoryUserInfo info = (JsonHistoryListUserBean.BasicsHistoryUserInfo) obj;
						if(info!=null){
							clickOpearSignUpdateState(info);
						}
					}
				}
			}
		});
		lv_community_list.setAdapter(adapter);
		lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Opens the tapped visitor's profile with the id and a converted user object, then
				// passes true so playback state and animations are reset even if nothing is
				// playing.
				JsonHistoryListUserBean.BasicsHistoryUserInfo basicsBBSInfo = (JsonHistoryListUserBean.BasicsHistoryUserInfo) adapter.getItem(position);
				if (basicsBBSInfo != null) {
					Bundle lookBundle = new Bundle();
					lookBundle.putLong("personal_user_id",basicsBBSInfo.id);
					lookBundle.putSerializable("personal_userinfo_key",LoginUserSession.conversionHistoryUserInfoToLookUserInfo(basicsBBSInfo));
					AppUtils.startForwardActivity(getActivity(), LookPersonalHomePageActivity.class,false, lookBundle);
					activityForwardStopPlay(true);
				}
			}
		});
	}

	// 开始点击操作即更改图标的状态
	public void clickOpearSignUpdateState(JsonHistoryListUserBean.BasicsHistoryUserInfo info) {
		// Handles a tap on a row's voice control. If the cached file exists, it toggles playback:
		// the first tap plays, a tap on the same URL stops or restarts, and a tap on another URL
		// stops the old clip and plays the new one. If the file is missing, it downloads and waits
		// for message 8.
		boolean userSingnIsok;
		String signFileName;
		// The file name derived from the URL is the cache key in the Audio directory;
		// startPlayRecord derives the same name.
		signFileName = NetworkUtils.getNetUrlNameBy(info.signvoice);
		userSingnIsok = FileManager.checkFileIsExists(FileManager.FileType.Audio,signFileName);
		if (userSingnIsok) { // 如果文件存在的情况下 直接播放，否则先下载声音文件，然后异步播放音频文件
			boolean isFrist = false;
			if (currentSelectedPlayBbsInfo == null) {
				isFrist = true;
				currentSelectedPlayBbsInfo = info;
			}
			if (currentSelectedPlayBbsInfo.signvoice
					.equals(info.signvoice)) { // 开始停止播放思路
				if (isFrist) {
					currentPlaying = true;
					startPlayRecord(info);
				} else {
					if (currentPlaying) { // 停止播放
						stopPlayRecord();
						currentPlaying = false;
					} else { // 开始播放
						currentPlaying = true;
						startPlayRecord(info);
					}
				}
			} else {
				// Another clip was selected, so the old one stops before the new one starts.
				stopPlayRecord();
				startPlayRecord(info);
				currentPlaying = true;
			}
			updatePlayAnimState(info);
			currentSelectedPlayBbsInfo = info;
		} else {
			if (NetworkUtils.isNetworkAvailable()) {
				// A download starts only when this URL is not already pending.
				if (!bbsDownloadMap.containsKey(info.signvoice)) {
					bbsDownloadMap.put(info.signvoice, null);
					SignDownloadUtils.downloadUserSign(info.signvoice,mHandler);
				}
				// Anything playing stops while the new clip is fetched.
				stopPlayRecord();
				// A second tap on the selected row, compared by id, cancels the pending play; a
				// tap on any other row marks playback as wanted, so message 8 will start it.
				if (currentSelectedPlayBbsInfo != null
						&& (currentSelectedPlayBbsInfo == null || currentSelectedPlayBbsInfo.id == info.id)) {
					currentPlaying = false;
				} else {
					currentPlaying = true;
				}
				updatePlayAnimState(info);
				currentSelectedPlayBbsInfo = info;
			} else {
				// With no network and no cached file, only a toast is shown and the selection and
				// play state stay as they were.
				showToast("网络不稳定,请稍后重试");
			}
		}
	}

	/**
	 * 更新播放Ui状态
	 */
	public synchronized void updatePlayAnimState(
			JsonHistoryListUserBean.BasicsHistoryUserInfo itemInfo) {
		// Toggles the tapped row's flag rather than setting it, so the flag must match the play
		// state before the call. Tapping A twice turns the flag from false to true and back to
		// false. Every other row is cleared.
		List<JsonHistoryListUserBean.BasicsHistoryUserInfo> tempData = adapter
				.getListData();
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

	public void activityForwardStopPlay(boolean isUpdateReadState) {
		// Passing true forces the reset even when nothing is playing.
		if (currentPlaying || isUpdateReadState) {
			stopPlayRecord();
			currentPlaying = false;
			currentSelectedPlayBbsInfo = null;
			updateAllAnimStateStop();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.start_vip_button:
			AppUtils.startForwardActivity(getActivity(),VipMembersActivity.class, true);
			break;
		case R.id.list_empty:
			clickEmptyView();
			break;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		activityForwardStopPlay(false);
		if (myReceiver != null) {
			// Nulled after unregistering so a second onDestroy does not unregister it again.
			getActivity().unregisterReceiver(myReceiver);
			myReceiver = null;
		}
	}
	 
	
	/**
	 * 点击了重新加载数据 后url需要带新的sortkey参数
	 */
	public void clickEmptyView() {
		// Retries with the current cursor, which failures leave unchanged, so a failed first load
		// retries page 0 and a failed load-more retries the same page.
		if (!isClick) {
			emptyFilureLayout.setVisibility(View.GONE);
			emptyLinearLayout.setVisibility(View.VISIBLE);
			emptyLoadingLayout.setVisibility(View.VISIBLE);
			httpRequestAccesHistoryList(sortkey);
		}
	}

	public void showEmptyView() {
		int vip = LoginUserSession.getInstance().getUserVip();
		// Four outcomes: rows with VIP show the list; rows without VIP show the non-VIP panel; no
		// rows with VIP show the failure panel; no rows without VIP show the non-VIP panel. With
		// 25 rows the header reads "你看过25人".
		if (listData != null && listData.size() > 0) {
			showCountText.setText("你看过"+listData.size()+"人");
			if(vip>0){
				smartRefreshLayout.setVisibility(View.VISIBLE);
				noVipLayout.setVisibility(View.GONE);
			} else {
				noVipLayout.setVisibility(View.VISIBLE);
				smartRefreshLayout.setVisibility(View.GONE);
			}
			emptyLinearLayout.setVisibility(View.GONE);
		} else {
			showCountText.setText("你看过0人");
			// The failure message depends only on whether the network is available at the moment
			// of the call.
			if(vip>0){
				smartRefreshLayout.setVisibility(View.GONE);
				if (!NetworkUtils.isNetworkAvailable()) {
					errorText.setText(StringUtils.getResourcesString(R.string.net_disconnect_error));
				} else {
					errorText.setText("加载失败");
				}
				emptyLinearLayout.setVisibility(View.VISIBLE);
				emptyFilureLayout.setVisibility(View.VISIBLE);
				noVipLayout.setVisibility(View.GONE);
			}else{
				emptyLinearLayout.setVisibility(View.GONE);
				emptyFilureLayout.setVisibility(View.GONE);
				noVipLayout.setVisibility(View.VISIBLE);
			}
			emptyLoadingLayout.setVisibility(View.GONE);
			smartRefreshLayout.setVisibility(View.GONE);
		}
	}

	public void startPlayRecord(
			JsonHistoryListUserBean.BasicsHistoryUserInfo bbsInfo) {
		// Needs a non-empty URL, and plays the file from the Audio directory under the name
		// derived from that URL.
		if (bbsInfo != null && !StringUtils.stringEmpty(bbsInfo.signvoice)) {
			String singFilename = NetworkUtils
					.getNetUrlNameBy(bbsInfo.signvoice);
			m_soundManager.playSoundByInternal(FileManager.getInitModelFullDir(
					FileManager.FileType.Audio, singFilename));
		}
	}

	public void stopPlayRecord() {
		m_soundManager.stopSoundByInternal();
	}

	/**
	 * 录音事件
	 */
	@Override
	public void RecordEventActivated(MessageSoundRecord record,
			boolean recordSuccess) {
	}

	/**
	 * 录音剩余时间
	 */
	@Override
	public void RecordTimerChange(MessageSoundRecord record, long timer) {
	}

	/**
	 * 音轨播放状态
	 */
	@Override
	public void TrackEventActivated(MessageSoundTrack track, int playState) {
		// State 1 means playing; 2 and -1 both end playback, and the animation reset is then done
		// in mHandler by PLAY_OVER.
		switch (playState) {
		case 1: // 开始播放
			currentPlaying = true;
			break;
		case -1:
		case 2: // 播放结束或停止
			currentPlaying = false;
			mHandler.sendEmptyMessage(PLAY_OVER);
			break;
		default:
			break;
		}
	}

	/**
	 * 更新选中的Item 对应的bbsUI状态
	 */
	public JsonHistoryListUserBean.BasicsHistoryUserInfo updateBbsInfoAnimPlayStart(
			String signUrl) {
		// Returns the first row in listData with this exact URL, or null for an empty URL, an
		// empty list or no match.
		JsonHistoryListUserBean.BasicsHistoryUserInfo bbsInfo = null;
		if (!StringUtils.stringEmpty(signUrl) && listData != null
				&& listData.size() > 0) {
			for (int i = 0; i < listData.size(); i++) {
				if (listData.get(i) != null) {
					if (signUrl.equals(listData.get(i).signvoice)) {
						bbsInfo = listData.get(i);
						break;
					}
				}
			}
		}
		return bbsInfo;
	}

	public synchronized void updateAllAnimStateStop() {
		// Clears every row's animation flag after playback ends or is stopped.
		List<JsonHistoryListUserBean.BasicsHistoryUserInfo> tempData = adapter.getListData();
		JsonHistoryListUserBean.BasicsHistoryUserInfo bbsInfo;
		if (tempData != null && tempData.size() > 0) {
			for (int i = 0; i < tempData.size(); i++) {
				bbsInfo = tempData.get(i);
				if (bbsInfo != null) {
					bbsInfo.isShowAnim = false;
				}
			}
	
			adapter.ResetListData(tempData);
		}
	}
	public void onOverLoad(){
		// Both are finished because either a refresh or a load-more gesture may have started the
		// request.
		smartRefreshLayout.finishLoadmore();
		smartRefreshLayout.finishRefresh();
	}
	@Override
	public void onLoadmore(RefreshLayout refreshlayout) {
		// Load-more continues from the cursor set by the last page.
		httpRequestAccesHistoryList(sortkey);
	}
	@Override
	public void onRefresh(RefreshLayout refreshlayout) {
		// Refresh resets the cursor to 0, so the reply replaces the list.
		httpRequestAccesHistoryList(0);
		
	}
	@Override
	public void keyCodePressedHome() {
		// Home key stops any clip that is playing.
		activityForwardStopPlay(false);
	}
}
