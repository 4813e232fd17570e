/*
 * Shows a paged list of followed users or fans, picked by an intent extra, with pull-to-refresh
 * and load-more, and lets the user play each entry's signature voice clip. Requests run on the
 * global thread pool and are parsed into JsonOnlineMemberListUserBean. The result goes back to
 * mHandler, which merges the page, re-marks the playing row and switches between the list and the
 * empty or error views. Paging depends on lastSortkey: 0 fetches the first page and replaces the
 * list, while any other value appends. A clip already on disk plays at once. Any other clip is
 * downloaded first and played when the handler gets the completion message. Playback stops on
 * leaving the screen, on the home key, on call or desktop broadcasts, and on destroy.
 */
package com.gartavan.aiyou.ui.activity.details;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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
import com.prirabex.voicegames.webapi.AccountApi;
import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.json.BasicsUserInfo;
import com.gartavan.aiyou.json.JsonOnlineMemberListUserBean;
import com.gartavan.aiyou.media.MessageSoundManager;
import com.gartavan.aiyou.media.MessageSoundRecord;
import com.gartavan.aiyou.media.MessageSoundTrack;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;
import com.gartavan.aiyou.net.utils.SignDownloadUtils;
import com.gartavan.aiyou.ui.adapter.FollowFansListAdapter;
import com.gartavan.aiyou.ui.view.CustomTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class FollowFansUserListActivity extends BaseActivity implements View.OnClickListener ,MessageSoundManager.iMessageSoundCallBack ,
					OnRefreshLoadmoreListener{

	/**
	 * What codes that the request callbacks post to mHandler. PLAY_OVER is posted from
	 * TrackEventActivated when a clip ends or fails.
	 */
	private static final int GET_FANS_FOLLOW_LIST_SUCCESS = 100;
	private static final int GET_FANS_FOLLOW_LIST_FAILURE = 101;
	
	public static final int PLAY_OVER = 888;
	/**
	 * Intent extra key. Its value is sent to the API and also picks the title: 0 gives the follow
	 * title, 1 the fans title, and -1 is the default when the extra is missing.
	 */
	public static final String Look_LIST_TYPE = "look_list_type";
    
	
	private MessageSoundManager m_soundManager = null;
	/**
	 * 下拉刷新相关
	 */
	private SmartRefreshLayout smartRefreshLayout;
	private CustomTitleBar customTitleBar; 
	private ListView lv_community_list ;
	private LinearLayout emptyLinearLayout ;
	private LinearLayout emptyLoadingLayout ;
	private LinearLayout emptyFilureLayout ;
	private ProgressBar loadProgress ;
	private TextView errorText;
	
	
	/**
	 * Sort key of the last row of the latest non-empty page. It is set to the requested key when a
	 * request starts and moves forward on success, and 0 means the first page.
	 */
	private long lastSortkey = 0;
	private FollowFansListAdapter adapter;
	private List<BasicsUserInfo> listData = new ArrayList<BasicsUserInfo>();
	/**
	 * Stays true while a clip plays, and also while a tapped clip is still downloading and should
	 * play once it arrives.
	 */
	private boolean currentPlaying = false;
	private BasicsUserInfo currentSelectedPlayBbsInfo = null ;
	/**
	 * 当前请求下载的列表
	 */
	private HashMap<String, BasicsUserInfo> bbsDownloadMap = new HashMap<String, BasicsUserInfo>();
	private MyReceiver myReceiver ;
	private int lookType = -1;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_FANS_FOLLOW_LIST_SUCCESS:
				AppSharedData.setRefreshTimeByType(10);
				if(msg.obj != null){
					JsonOnlineMemberListUserBean communityListBean = (JsonOnlineMemberListUserBean)msg.obj;
					if(communityListBean != null && communityListBean.data != null){
						List<BasicsUserInfo> communityList = communityListBean.data;
						if(communityList != null){
							if(adapter != null){

								// A key of 0 replaces the list and scrolls to the top, and any
								// other key appends. Example: a refresh returns 20 rows and
								// listData becomes those 20; load-more then sends the last row's
								// sortkey and adds the next page after them.
								if(lastSortkey == 0){
									listData = communityList ;
								}else{
									listData.addAll(communityList);
								}
								// Flags rows by id so that, after a reload, only the row that is
								// still playing shows the animation.
								for (int m = 0; m < listData.size(); m++) {
									BasicsUserInfo itemInfo = listData.get(m);
									if (itemInfo != null) {
										if (currentPlaying && currentSelectedPlayBbsInfo != null && itemInfo.id == currentSelectedPlayBbsInfo.id) {
											itemInfo.isShowAnim = true;
										} else {
											itemInfo.isShowAnim = false;
										}
									}
								}
								
								adapter.ResetListData(listData);
								
								if(lastSortkey == 0){
									lv_community_list.setSelection(0);
								}
								
							}
							
							// The key moves forward only on a non-empty page. An empty page keeps
							// the requested key, so the next load-more repeats the same request.
							if(communityList != null && communityList.size() > 0){
								BasicsUserInfo lastInfo = communityList.get(communityList.size()-1);
								if(lastInfo != null){
									lastSortkey = lastInfo.sortkey;
								}
							}
							
						}
					}
				}
				// Success and failure both clear isClick so a tap on the empty view can retry.
				// Both also refresh the empty state and stop whichever refresh or load-more
				// spinner is running.
				isClick = false;
				showEmptyView();
				onOverLoad();
				break;
			case GET_FANS_FOLLOW_LIST_FAILURE:
				isClick = false;
				showEmptyView();
				onOverLoad();
				break;
			case PLAY_OVER:
				updateAllAnimStateStop();
				break;
			case 8:
				// 特征声音下载完成，obj 为下载地址
				if(msg.obj != null){
					// The URL matches the key put into bbsDownloadMap before the download, so
					// removing it lets a later tap download again.
					String userSingUrl = String.valueOf(msg.obj);
					if(!StringUtils.stringEmpty(userSingUrl)){
						bbsDownloadMap.remove(userSingUrl);
						// Plays only if playback is still wanted and either no row is selected or
						// the selected row has this URL. A download that finishes after the user
						// picked another row is not played. A URL with no matching row gives null,
						// and startPlayRecord ignores null.
						if(currentPlaying && (currentSelectedPlayBbsInfo == null || (currentSelectedPlayBbsInfo != null
								&& currentSelectedPlayBbsInfo.signvoice.equals(userSingUrl)))){
							BasicsUserInfo info = updateBbsInfoAnimPlayStart(userSingUrl);
							startPlayRecord(info);
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public int getContentViewLayoutId() {
		return R.layout.follow_fans_user_list_activity;
	}

	@Override
	public BaseController getUIController() {
		return null;
	}

	@Override
	public void initViewsUIController() {
		myReceiver = new MyReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.gartavan.aiyou.playing.calling");// 接电话 
		filter.addAction("com.gartavan.aiyou.return_desktop");// 按home键
		registerReceiver(myReceiver, filter);
	}

	@Override
	public void initViewsAndListeners() {
		m_soundManager = new MessageSoundManager();
	    m_soundManager.m_messageSoundListener = this;
	    
		// The type is read before initView because the title depends on it.
		lookType = getIntent().getIntExtra(Look_LIST_TYPE, -1);
		
	    initView();
	    
		httpRequestFansAndFollowList(0,lookType);
		
	}
	
	public void httpRequestFansAndFollowList(final long sortKey , final int type){
		// Offline, failure is posted at once without changing lastSortkey or isClick.
		if(!NetworkUtils.isNetworkAvailable()){
			mHandler.sendEmptyMessage(GET_FANS_FOLLOW_LIST_FAILURE);
		}else{
			// isClick is set before the work goes to the pool, so clickEmptyView cannot start a
			// second request until the handler clears it.
			lastSortkey = sortKey;
			isClick = true ;
			AppContext.getInstance().getGlobalThreadPools(
					).execute(new Runnable() {
						
						@Override
						public void run() {
							// Runs off the main thread. Results reach the views only through
							// mHandler.
							String requestResult = AccountApi.getInstance()
									.getFansFollowUserList(sortKey,type);
							ResponseParse.getInstance().parseJsonData(requestResult,
								JsonOnlineMemberListUserBean.class , new ResponseListener() {
									
									@Override
									public void requestSuccess(Object result) {
										Message msg = new Message();
										msg.what = GET_FANS_FOLLOW_LIST_SUCCESS;
										msg.obj = result;
										mHandler.sendMessage(msg);
									}
									
									@Override
									public void requestFailure(int errorCode, String failureStr) {
										Message msg = new Message();
										msg.what = GET_FANS_FOLLOW_LIST_FAILURE;
										msg.obj = failureStr;
										mHandler.sendMessage(msg);
									}
								});
							
						}
					});
		}
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		
		customTitleBar = (CustomTitleBar)findViewById(R.id.title_layout_follow);
		customTitleBar.setShowBackTitle(new FastCallBack() {
			@Override
			public void callback(int eventModel , Object ob) {
				switch (eventModel) {
				case 0:
					  finish(); 
					break;

				default:
					break;
				}
			}
		});
		// Any other type leaves the title bar text unchanged.
		if (lookType==0) {
		customTitleBar.setTitleText("关注");	
		}else if (lookType==1) {
			customTitleBar.setTitleText("粉丝");	
		}
		
		emptyLinearLayout = (LinearLayout)findViewById(R.id.list_empty);
		emptyFilureLayout = (LinearLayout)findViewById(R.id.load_failure_layout);
		emptyLoadingLayout = (LinearLayout)findViewById(R.id.loading_layout);
		loadProgress = (ProgressBar)findViewById(R.id.loading_icon);
		errorText = (TextView)findViewById(R.id.error_text);
		Drawable drawable = getResources().getDrawable(R.drawable.empty_load_state);
		loadProgress.setIndeterminateDrawable(drawable);
		emptyLinearLayout.setOnClickListener(this);
		smartRefreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);
		smartRefreshLayout.setOnRefreshLoadmoreListener(this);
		
		lv_community_list = (ListView)findViewById(R.id.lv_community_list);
		
		lv_community_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
		lv_community_list.setCacheColorHint(Color.TRANSPARENT);
		adapter = new FollowFansListAdapter(this);
		adapter.setFastCallback(new FastCallBack() {
			
			@Override
			public void callback(int eventModel , Object ob) {
				// Event 1 carrying a BasicsUserInfo is a voice tap. Event 1 with any other object
				// only redraws the list on the UI thread.
				if(ob != null && eventModel == 1){
					if(ob instanceof BasicsUserInfo){
						BasicsUserInfo info = (BasicsUserInfo)ob ;
						if(info != null){
							clickOpearSignUpdateState(info);
						}
					}else{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								adapter.notifyDataSetChanged();
							}
						});
					}
				}
			}
		});
		lv_community_list.setAdapter(adapter);
		lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				BasicsUserInfo basicsBBSInfo = adapter.getItem(position);
				if(basicsBBSInfo != null){
						Bundle lookBundle = new Bundle();
						lookBundle.putLong("personal_user_id", basicsBBSInfo.id);
						lookBundle.putSerializable("personal_userinfo_key", basicsBBSInfo);
						AppUtils.startForwardActivity(FollowFansUserListActivity.this, LookPersonalHomePageActivity.class,false,lookBundle);
						// Passing true stops playback and clears the selection even when nothing
						// is playing.
						activityForwardStopPlay(true);
				}
			}
		});
		
	}
	/**
	 * 点击播放用户特征声音
	 * @param info
	 */
	 public void clickOpearSignUpdateState(BasicsUserInfo info){
    	// The file name taken from the URL decides whether the clip is already on disk and plays
    	// now, or must be downloaded.
    	String signFileName = NetworkUtils.getNetUrlNameBy(info.signvoice);
    	boolean userSingnIsok = FileManager.checkFileIsExists(
    			FileManager.FileType.Audio, signFileName);
    	if(userSingnIsok){
			
			// With no current selection, the first tap selects the row and plays it. Tapping the
			// same row again toggles between stop and play. Tapping a different row stops the old
			// clip and plays the new one. In every case the tapped row becomes the selection.
			boolean isFrist = false;
			if(currentSelectedPlayBbsInfo == null ){
				isFrist = true;
				currentSelectedPlayBbsInfo = info;
			}
			if(currentSelectedPlayBbsInfo.signvoice.equals(info.signvoice)){
				//同一组件出击
				if(isFrist){
					currentPlaying = true;
					startPlayRecord(info);
				}else{
					//判断正在播放停止播放
					if(currentPlaying){
						stopPlayRecord();
						currentPlaying = false;
					}else{
						currentPlaying = true;
						startPlayRecord(info);
					}
				}
				
			}else{
				//不同组件出击
				stopPlayRecord();
				startPlayRecord(info);
				currentPlaying = true;
			}
			updatePlayAnimState(info);
			currentSelectedPlayBbsInfo = info;
    	}else{
    		if(NetworkUtils.isNetworkAvailable()){
    			// Keying downloads by URL means repeated taps during a download start only one
    			// download.
    			if(!bbsDownloadMap.containsKey(info.signvoice)){
    				bbsDownloadMap.put(info.signvoice, info);
    				SignDownloadUtils.downloadUserSign(
        					info.signvoice, mHandler);
    			}
    			stopPlayRecord();
    			// Playback is marked off when the tapped row is the one already selected, which
    			// cancels it, and on otherwise. Example: tap row A with nothing selected gives
    			// true; tap A again before the download finishes gives false, so the handler skips
    			// it.
    			if(currentSelectedPlayBbsInfo != null && (currentSelectedPlayBbsInfo == null 
    					|| currentSelectedPlayBbsInfo.id == info.id)){
    				currentPlaying = false;
    			}else{
    				currentPlaying = true;
    			}
    			updatePlayAnimState(info);
    			currentSelectedPlayBbsInfo = info;
    		}else{
    			showToast("网络不稳定,请稍后重试");
    		}
    	}
	}
	 
	 /**
	  * Flips the tapped row's flag by id and clears all others, so a second tap on the same row
	  * turns its animation off along with the stop.
	  */
	 public synchronized  void updatePlayAnimState(BasicsUserInfo itemInfo){
			List<BasicsUserInfo> tempData = adapter.getListData();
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
				adapter.ResetListData(tempData);
			}
		}
	 /**
	     * 进入一些界面的时候停止播放
	     */
	    public void activityForwardStopPlay( boolean isUpdateReadState) {
	    	// Acts when something is playing or when forced. Clearing the selection makes the next
	    	// tap count as a first tap.
	    	if(currentPlaying || isUpdateReadState){
	    		stopPlayRecord();
				currentPlaying = false;
				currentSelectedPlayBbsInfo = null;
				updateAllAnimStateStop();
	    	}
		}

		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.list_empty:
				clickEmptyView();
				break;

			default:
				break;
			}

		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// false stops playback only if a clip is playing. The receiver is unregistered to
			// match its registration in initViewsUIController.
			activityForwardStopPlay(false);
			if(myReceiver != null){
				unregisterReceiver(myReceiver);
				myReceiver = null ;
			}
		}
		public  boolean  isClick = false;
		/**
		 * 列表数据为空点击刷新，请求网络操作
		 */
		public void clickEmptyView(){
			// Ignored while a request is running. A retry reuses lastSortkey, so a failed first
			// load retries with 0 and a failed load-more retries the same page.
			if(!isClick){
				emptyFilureLayout.setVisibility(View.GONE);
				emptyLinearLayout.setVisibility(View.VISIBLE);
				emptyLoadingLayout.setVisibility(View.VISIBLE);
				httpRequestFansAndFollowList(lastSortkey,lookType);
			}
		}
		
		/**
		 * 网络请求返回列表数据为空，显示布局界面操作
		 */
		public void showEmptyView(){
			 // A non-empty list shows the list. Otherwise the error text depends on connectivity,
			 // and the failure layout replaces the loading layout.
			 if(listData != null && listData.size() > 0){
				 emptyLinearLayout.setVisibility(View.GONE);
				 smartRefreshLayout.setVisibility(View.VISIBLE);
			 }else{
				 smartRefreshLayout.setVisibility(View.GONE);
				 if(!NetworkUtils.isNetworkAvailable()){
					 errorText.setText(StringUtils.getResourcesString(R.string.net_disconnect_error));
				 }else{
					 errorText.setText("列表数据为空");
				 }
				 
				 emptyLinearLayout.setVisibility(View.VISIBLE);
				 smartRefreshLayout.setVisibility(View.GONE);
				 emptyFilureLayout.setVisibility(View.VISIBLE);
				 emptyLoadingLayout.setVisibility(View.GONE);
			 }
		}
		
		
	    public class MyReceiver extends BroadcastReceiver{  
	        @Override  
	        public void onReceive(Context context, Intent intent) {  
	        	 String action = intent.getAction();
				if(!StringUtils.stringEmpty(action)){
					// An incoming call and a return to the desktop both stop playback without
					// forcing it.
					if("com.gartavan.aiyou.playing.calling".equals(action)){//接电话
						activityForwardStopPlay(false);
					}else if("com.gartavan.aiyou.return_desktop".equals(action)){
						activityForwardStopPlay(false);
					}
				}
	        }  
	    }  
	    
		@Override
		public void RecordEventActivated(MessageSoundRecord record,
				boolean recordSuccess) {

		}

		@Override
		public void RecordTimerChange(MessageSoundRecord record, long timer) {

		}
		
		/**
		 * Plays the local file whose name comes from the URL. A null row or an empty URL does
		 * nothing.
		 */
		public void startPlayRecord(BasicsUserInfo bbsInfo) {
			if(bbsInfo != null){
				if(!StringUtils.stringEmpty(bbsInfo.signvoice)){
					String singFilename = NetworkUtils.getNetUrlNameBy(bbsInfo.signvoice);
					m_soundManager.playSoundByInternal(FileManager.getInitModelFullDir(FileManager.FileType.Audio, singFilename));
				}
			}
		}
		
		public void stopPlayRecord() {
			m_soundManager.stopSoundByInternal();
		}
		@Override
		public void onLoadmore(RefreshLayout refreshlayout) {
			// Load-more continues from lastSortkey, and refresh below starts again from 0.
			httpRequestFansAndFollowList(lastSortkey,lookType);
		}

		@Override
		public void onRefresh(RefreshLayout refreshlayout) {
			httpRequestFansAndFollowList(0,lookType);
		}
		
		public void onOverLoad(){
			// Both are finished because either gesture may have started the request.
			smartRefreshLayout.finishLoadmore();
			smartRefreshLayout.finishRefresh();
		}

		@Override
		public void TrackEventActivated(MessageSoundTrack track, int playState) {
			// State 1 marks playing. States -1 and 2 clear playing and post PLAY_OVER so the flags
			// are cleared on the handler thread. Any other state changes nothing.
			if(playState != -1 && playState != 2){
				if(playState == 1){//记录正在播放中
					currentPlaying =  true;
				}
			}else{//播放失败 和播放结束
				currentPlaying = false;
				mHandler.sendEmptyMessage(PLAY_OVER);
			}
		}
		
		public  BasicsUserInfo updateBbsInfoAnimPlayStart(
				String signUrl){
			// Returns the first row in listData whose signvoice equals the URL, or null for an
			// empty URL or no match.
			if(!StringUtils.stringEmpty(signUrl)){
				if(listData != null && listData.size() > 0){
					for (int i = 0; i < listData.size(); i++) {
						if(listData.get(i) != null && signUrl.equals(listData.get(i).signvoice)){
							return listData.get(i);
						}
					}
				}
			}
			
			return null;
		}
		
		/**
		 * Clears every row's animation flag and pushes the list back to the adapter.
		 */
		public synchronized  void updateAllAnimStateStop(){
			List<BasicsUserInfo> tempData = adapter.getListData();
			if (tempData != null && tempData.size() > 0) {
				for (int i = 0; i < tempData.size(); i++) {
					BasicsUserInfo bbsInfo = tempData.get(i);
					if (bbsInfo != null) {
						
						bbsInfo.isShowAnim = false;
					}
				}
				adapter.ResetListData(tempData);
			}
		}

		@Override
		public void keyCodePressedHome() {
			activityForwardStopPlay(false);
		}

}
