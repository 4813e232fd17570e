/*
 * Shows a ranked list of users in a fragment and plays each user's voice clip on request. The list
 * loads in pages: each request goes through ListRequestUtils with a sortkey cursor, and the result
 * comes back to mHandler. On the first page (cursor 0), users at indexes 0 to 2 fill a three-slot
 * header and the rest go into the RecyclerView; later pages are appended below. A tapped clip
 * plays from local storage through MessageSoundManager, or is downloaded first and played when
 * message 8 reports it done. The playing state (currentPlaying, currentSelectedPlayBbsInfo) drives
 * the per-row isShowAnim flags that the adapter renders.
 */
package com.gartavan.aiyou.ui.activity.ranklist;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.base.BaseFragment;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.DateFormatUtils;
import com.gartavan.aiyou.common.GlideUtils;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.common.ScreenUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.json.BasicsUserInfo;
import com.gartavan.aiyou.json.JsonRankListUserBean;
import com.gartavan.aiyou.media.MessageSoundManager;
import com.gartavan.aiyou.media.MessageSoundRecord;
import com.gartavan.aiyou.media.MessageSoundTrack;
import com.gartavan.aiyou.net.utils.SignDownloadUtils;
import com.gartavan.aiyou.ui.activity.details.LookPersonalHomePageActivity;
import com.gartavan.aiyou.ui.adapter.RankListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the refresh/load-more listener and the sound callback, so the refresh layout and the
 * sound manager call straight back into this fragment.
 */
@SuppressLint("NewApi")
public class BeautyList_Fragment extends BaseFragment implements
		OnRefreshLoadmoreListener, MessageSoundManager.iMessageSoundCallBack {
	
	/**
	 * Bundle keys written by newInstance and read back in onCreate.
	 */
	private static final String BEAUTY_LIST_BOARDTYPE = "beauty_list_boardtype";
	private static final String BEAUTY_LIST_TYPE = "beauty_list_type";
	/**
	 * Message code that TrackEventActivated posts to mHandler so that row animations are reset
	 * inside the handler.
	 */
	public static final int PLAY_OVER = 888;
	/**
	 * Both values are only passed through to the list request to choose which ranking is fetched.
	 */
	private int boartType;
	private int type;
	/**
	 * Paging cursor: 0 asks for the first page. After a non-empty response it becomes the last
	 * item's sortkey, and load-more sends it. Its value also decides whether rows replace or
	 * extend listData and whether the header is refilled.
	 */
	private long sortkey = 0;
	/**
	 * True while a list request is outstanding. It blocks refresh, load-more and the empty-view
	 * retry, and is cleared only by handler messages 1 and 2.
	 */
	public boolean isClick = false;

	private SmartRefreshLayout smartRefreshLayout;
	private RecyclerView lv_community_list;
	private View notDataView;
	private View notDataLoadView;
	private BaseQuickAdapter quickAdapter;

	/**
	 * Rows shown below the header. On the first page it is replaced by the new list, which is also
	 * handed to the adapter; on later pages new rows are appended to it.
	 */
	private List<JsonRankListUserBean.BasicsRankUserInfo> listData = new ArrayList<>();

	private ImageView firstImageBg;

	private RelativeLayout oneLayout;
	private RelativeLayout twoLayout;
	private RelativeLayout threeLayout;

	private ImageView headOneImg;
	private ImageView headTwoImg;
	private ImageView headThreeImg;
	private TextView nickOneText;
	private TextView nickTwoText;
	private TextView nickThreeText;
	private TextView ageOneText;
	private TextView ageTwoText;
	private TextView ageThreeText;
	private TextView xzOneText;
	private TextView xzTwoText;
	private TextView xzThreeText;

	private LinearLayout oneOnlineText;
	private LinearLayout twoOnlineText;
	private LinearLayout threeOnlineText;

	/********************************* 播放录音参数 ******************************************/
	private boolean currentPlaying = false;
	/**
	 * User whose clip was last tapped; null before the first tap and after
	 * activityForwardStopPlay.
	 */
	private BasicsUserInfo currentSelectedPlayBbsInfo = null;
	/**
	 * Voice URLs whose download is pending, mapped to the tapping user. It prevents a second
	 * download of the same URL, and the entry is removed when message 8 arrives.
	 */
	private HashMap<String, BasicsUserInfo> bbsDownloadMap = new HashMap<String, BasicsUserInfo>();
	private MyReceiver myReceiver;
	private MessageSoundManager m_soundManager;

	/**
	 * The fragment should be created here, because onCreate reads both values from the arguments
	 * this sets.
	 */
	public static BeautyList_Fragment newInstance(int boardtype,
			int type) {
		BeautyList_Fragment f = new BeautyList_Fragment();
		Bundle b = new Bundle();
			b.putInt(BEAUTY_LIST_BOARDTYPE, boardtype);
			b.putInt(BEAUTY_LIST_TYPE, type);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			// getArguments() is null if the fragment was built without newInstance, and this call
			// would then throw.
			boartType = getArguments().getInt(BEAUTY_LIST_BOARDTYPE);
			type = getArguments().getInt(BEAUTY_LIST_TYPE);
	}

	@Override
	public int getContentViewLayoutId() {
		return R.layout.show_user_list_layout;
	}

	@Override
	public BaseController getUIController() {
		return null;
	}

	@Override
	public void initViewsUIController() {
		// 动态注册广播
		myReceiver = new MyReceiver();
		// Both actions stop playback in MyReceiver. The registration is undone in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.gartavan.aiyou.playing.calling");
		intentFilter.addAction("com.gartavan.aiyou.return_desktop");
		getActivity().registerReceiver(myReceiver, intentFilter);
	}

	@Override
	public void initViewsAndListeners() {
		/************************************ 初始化录音对象 ************************************/
		m_soundManager = new MessageSoundManager();
		// The listener must be set before any playback so that TrackEventActivated receives the
		// play-state changes.
		m_soundManager.m_messageSoundListener = this;
		// The views and adapter must exist before the first request, because mHandler uses
		// quickAdapter and smartRefreshLayout when the response arrives.
		initView();
		/*********************************** 首次请求 **************************************/
		httpRequestDiscoverCommunityList(0);
	}

	@Override
	public void keyCodePressedHome() {

	}

	/**
	 * Stores the requested key before sending, so that when the response is handled, sortkey still
	 * tells whether this was the first page.
	 */
	public void httpRequestDiscoverCommunityList(long sortKey) {
		this.sortkey = sortKey;
		isClick = true;
		ListRequestUtils.httpRequestCommunityList(sortKey, type, boartType,
				mHandler);
	}

	private void initView() {

		// Despite the variable name, this layout is added as the adapter's header and holds the
		// top three users.
		View footView = LayoutInflater.from(getActivity()).inflate(
				R.layout.rank_list_top_layout, null);
		initHeadView(footView);

		smartRefreshLayout = (SmartRefreshLayout) fragmentView
				.findViewById(R.id.refreshLayout);
		smartRefreshLayout.setOnRefreshLoadmoreListener(this);

		lv_community_list = (RecyclerView) fragmentView
				.findViewById(R.id.lv_community_list);
		lv_community_list
				.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
		/********************************** ListView 没有数据时展示的布局 ********************************/
		notDataView = getActivity()
				.getLayoutInflater()
				.inflate(R.layout.public_empty_layout,
						(ViewGroup) lv_community_list.getParent(), false);
		notDataLoadView = getActivity()
				.getLayoutInflater()
				.inflate(R.layout.public_empty_reload_layout,
						(ViewGroup) lv_community_list.getParent(), false);
		// Retries the first page when the empty view is tapped, but not while a request is
		// running. It swaps in the loading layout first.
		notDataView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isClick) {
					quickAdapter.setEmptyView(notDataLoadView);
					httpRequestDiscoverCommunityList(0);
				}
			}
		});
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				getActivity());
		lv_community_list.setLayoutManager(linearLayoutManager);

		// Starts with no data, so the loading empty view shows until the first response.
		quickAdapter = new RankListAdapter(null);
		quickAdapter.addHeaderView(footView);
		quickAdapter.setEmptyView(notDataLoadView);

		quickAdapter.setOnItemClickListener(onItemClickListener);
		quickAdapter
				.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
					@Override
					public void onItemChildClick(BaseQuickAdapter adapter,
							View view, int position) {
						switch (view.getId()) {
						// Taps on a row's voice area start, stop or download that user's clip.
						case R.id.voice_layout:// 用户声音点击事件
							BasicsUserInfo basicsBBSInfo = (BasicsUserInfo) adapter
									.getItem(position);
							if (basicsBBSInfo != null) {
								clickOpearSignUpdateState(basicsBBSInfo);
							}
							break;
						}
					}
				});

		lv_community_list.setAdapter(quickAdapter);
	}
	
    /**
     * Binds the header views. The three slot layouts share rankTopClickListener, which opens
     * whichever user showListHeadViewData stored in the tapped layout's tag.
     */
    public void initHeadView(View topView) {
    	
    	firstImageBg = (ImageView) topView.findViewById(R.id.first_user_head_bg);
    	
    	
    	oneLayout = (RelativeLayout) topView.findViewById(R.id.one_layout);
    	twoLayout = (RelativeLayout) topView.findViewById(R.id.two_layout);
    	threeLayout = (RelativeLayout) topView.findViewById(R.id.three_layout);
    	oneLayout.setOnClickListener(rankTopClickListener);
    	twoLayout.setOnClickListener(rankTopClickListener);
    	threeLayout.setOnClickListener(rankTopClickListener);
    	
        headOneImg = (ImageView) topView.findViewById(R.id.one_head_img);
        headTwoImg = (ImageView) topView.findViewById(R.id.two_head_img);
        headThreeImg = (ImageView) topView.findViewById(R.id.three_head_img);
        
        nickOneText = (TextView) topView.findViewById(R.id.one_user_nick);
        nickTwoText = (TextView) topView.findViewById(R.id.two_user_nick);
        nickThreeText = (TextView) topView.findViewById(R.id.three_user_nick);
        
        ageOneText = (TextView) topView.findViewById(R.id.one_user_age);
        ageTwoText = (TextView) topView.findViewById(R.id.two_user_age);
        ageThreeText = (TextView) topView.findViewById(R.id.three_user_age);
        
        xzOneText = (TextView) topView.findViewById(R.id.one_user_xz);
        xzTwoText = (TextView) topView.findViewById(R.id.two_user_xz);
        xzThreeText = (TextView) topView.findViewById(R.id.three_user_xz);
        
        oneOnlineText = (LinearLayout) topView.findViewById(R.id.online_one_time);
        twoOnlineText = (LinearLayout) topView.findViewById(R.id.online_two_time);
        threeOnlineText = (LinearLayout) topView.findViewById(R.id.online_three_time);
    }
    
    
    /**
     * Splits one response between the header and the list. For example, a first page of 20 users
     * puts 3 into the header and 17 into the list, and any later page puts all 20 into the list.
     * The index counts null entries too: if item 1 is null, slot 1 keeps its old user. A null or
     * empty list changes nothing.
     */
    public void fullNewData(long key,List<JsonRankListUserBean.BasicsRankUserInfo> communityList) {
    	
    	if (communityList != null && communityList.size() > 0) {
    		
    		List<JsonRankListUserBean.BasicsRankUserInfo> recyclerViewData = new ArrayList<JsonRankListUserBean.BasicsRankUserInfo>();
    		
    		for (int i = 0; i < communityList.size(); i++) {
    			
    			JsonRankListUserBean.BasicsRankUserInfo userInfo = communityList.get(i);
    			if (userInfo != null) {
    				
    				if (key == 0) {
    					if (i <= 2) {
    						showListHeadViewData(userInfo,i);
    					} else {
    						recyclerViewData.add(userInfo);
    					}
    				}else{
    					recyclerViewData.add(userInfo);
    				}
    				
    			}
    		}
    		
    		showListViewData(recyclerViewData);
    	}
    	
    }
    
    /**
     * Replaces or extends listData according to sortkey, then recomputes every row's isShowAnim.
     * This keeps the row of the user whose clip is playing animated after a refresh or page load.
     */
    public void showListViewData(List<JsonRankListUserBean.BasicsRankUserInfo> communityList){
    	
    	if (quickAdapter != null) {
			if (sortkey == 0) {
				listData = communityList;
			} else {
				listData.addAll(communityList);
			}
		}
    	
    	/****************************
		 * 添加播放事件是更新动画
		 **********************************/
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
    }
    
    public void showListHeadViewData(JsonRankListUserBean.BasicsRankUserInfo userInfo,int position) {
    	if (userInfo != null) {
    		
			// A sex value other than 0 or 1 leaves 0 here, and setBackgroundResource(0) removes
			// the age badge's background.
			int ageBgDrawable = 0;
			if (userInfo.sex == 0) {
				ageBgDrawable = R.drawable.male_icon_small;
			} else if (userInfo.sex == 1) {
				ageBgDrawable = R.drawable.female_icon_small;
			}
	    	
			String birthday = userInfo.birthday;
			// 年龄
			int age = DateFormatUtils.getAge(birthday);
			// Ages above 120 are shown as 0.
			if (age > 120) {
				age = 0;
			}
			// 昵称
			int nickTextCol;
			if (userInfo.vip > 0) {
				nickTextCol = StringUtils.getResourceColor(R.color.read_text_color);
			} else {
				nickTextCol = StringUtils.getResourceColor(R.color.default_gray_color);
			}
			// The month and day text from the birthday helpers must be numeric; otherwise parseInt
			// throws NumberFormatException.
			int month = Integer.parseInt(DateFormatUtils.FormatDataStr_Month(birthday));
			int day = Integer.parseInt(DateFormatUtils.FormatDataStr_Day(birthday));
			String xzText = DateFormatUtils.FormatDataStr_03(month, day);
			
			if (position == 0) {

				// Only the first-place slot gets the full-width background image, sized at two
				// thirds of the width in height; for example, a width of 1080 gives a height of
				// 720.
				ViewGroup.LayoutParams params = firstImageBg.getLayoutParams();
				params.width = ScreenUtils.screenWidth;
				params.height = (ScreenUtils.screenWidth*2)/3;
				firstImageBg.setLayoutParams(params);
				
				GlideUtils.loadImageNoDefault(userInfo.face, firstImageBg);
			}
			
			// The online marker shows only when the formatted addtime equals "刚刚". An empty
			// addtime leaves it hidden. INVISIBLE keeps the marker's space, so the layout does not
			// shift.
			boolean isShowOnlineState = false;
			String time = userInfo.addtime;
			if(!StringUtils.stringEmpty(time)){
				String activieTime = DateFormatUtils.formatDateTimeByBBS(time);
				if("刚刚".equals(activieTime)){
					isShowOnlineState = true;
				}else{
					isShowOnlineState = false;
				}
			}
			
			switch (position) {
			case 0:
				// The tag supplies the user to rankTopClickListener. showEmptyView also checks it
				// to know that the header has data.
				oneLayout.setTag(userInfo);
				GlideUtils.loadCircleImage(userInfo.face, headOneImg);
				nickOneText.setText(userInfo.nickname);
				nickOneText.setTextColor(nickTextCol);
				ageOneText.setBackgroundResource(ageBgDrawable);
				ageOneText.setText(String.valueOf(age));
				xzOneText.setText(xzText);
				
				if(isShowOnlineState){
					oneOnlineText.setVisibility(View.VISIBLE);
				}else{
					oneOnlineText.setVisibility(View.INVISIBLE);
				}
				
				break;
				
			case 1:
				twoLayout.setTag(userInfo);
				GlideUtils.loadCircleImage(userInfo.face, headTwoImg);
				nickTwoText.setText(userInfo.nickname);
				nickTwoText.setTextColor(nickTextCol);
				ageTwoText.setBackgroundResource(ageBgDrawable);
				ageTwoText.setText(String.valueOf(age));
				xzTwoText.setText(xzText);
				
				if(isShowOnlineState){
					twoOnlineText.setVisibility(View.VISIBLE);
				}else{
					twoOnlineText.setVisibility(View.INVISIBLE);
				}
				break;
				
			case 2:
				threeLayout.setTag(userInfo);
				GlideUtils.loadCircleImage(userInfo.face, headThreeImg);
				nickThreeText.setText(userInfo.nickname);
				nickThreeText.setTextColor(nickTextCol);
				ageThreeText.setBackgroundResource(ageBgDrawable);
				ageThreeText.setText(String.valueOf(age));
				xzThreeText.setText(xzText);
				
				if(isShowOnlineState){
					threeOnlineText.setVisibility(View.VISIBLE);
				}else{
					threeOnlineText.setVisibility(View.INVISIBLE);
				}
				break;
			}
		}
    }
	
	public BaseQuickAdapter.OnItemClickListener onItemClickListener = new BaseQuickAdapter.OnItemClickListener() {

		@Override
		public void onItemClick(BaseQuickAdapter adapter, View view,
				int position) {
			// Opens the profile page of the tapped row's user.
			BasicsUserInfo basicsBBSInfo = (BasicsUserInfo) adapter
					.getItem(position);
			if (basicsBBSInfo != null) {
				startForwardActivity(basicsBBSInfo);
			}
		}
	};
	
	public View.OnClickListener rankTopClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Object obj = v.getTag();
			// Tags stay null until the first page is bound, so taps on empty slots do nothing.
			if(obj != null && (obj instanceof JsonRankListUserBean.BasicsRankUserInfo)){
				JsonRankListUserBean.BasicsRankUserInfo userInfo = (JsonRankListUserBean.BasicsRankUserInfo) v.getTag();
				startForwardActivity(userInfo);
			}
		}
	};
	
	

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Message 1 carries a list response and 2 a failed request, 8 carries a finished voice
			// download's URL, and PLAY_OVER ends playback animations.
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					JsonRankListUserBean communityListBean = (JsonRankListUserBean) msg.obj;
					if (communityListBean != null
							&& communityListBean.data != null) {
						List<JsonRankListUserBean.BasicsRankUserInfo> communityList = communityListBean.data;
						if (communityList != null && communityList.size() > 0) {

							// This runs before sortkey moves forward, so fullNewData still sees
							// the key that was requested.
							fullNewData(sortkey,communityList);
							
							BasicsUserInfo lastInfo = communityList
									.get(communityList.size() - 1);
							if (lastInfo != null) {
								// Advances the cursor to the last item of this page, whether or
								// not that item was shown in the header.
								sortkey = lastInfo.sortkey;
							}
						}
					}
				}
				// Runs whether the response was empty or not: it allows new requests, updates the
				// empty view and stops the refresh and load-more indicators.
				isClick = false;
				showEmptyView();
				onOverLoad();
				break;

			case 2:
				isClick = false;
				showEmptyView();
				onOverLoad();
				break;
			case 8:
				if (msg.obj != null) {
					String userSingUrl = String.valueOf(msg.obj);
					if (!StringUtils.stringEmpty(userSingUrl)) {
						// Removing the entry allows a later tap to download this URL again if
						// needed.
						bbsDownloadMap.remove(userSingUrl);

						// 下载完成后判断当前是否处于播放状态，并且下载的是当前播放的url，那么直接播放
						if (currentPlaying
								&& (currentSelectedPlayBbsInfo == null || (currentSelectedPlayBbsInfo != null && currentSelectedPlayBbsInfo.signvoice
										.equals(userSingUrl)))) {
							// Plays only if the fragment is still in playing state and the
							// finished URL belongs to the selected user. If the user tapped a
							// different clip meanwhile, this download is kept but not played. A
							// URL not found in listData gives null, which startPlayRecord ignores.
							BasicsUserInfo info = updateBbsInfoAnimPlayStart(userSingUrl);
							startPlayRecord(info);
							quickAdapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case BeautyList_Fragment.PLAY_OVER:
				updateAllAnimStateStop();
				break;
			}
		}
	};

	/**
	 * When isUpdateReadState is true, cleanup runs even if nothing is playing; the callers shown
	 * all pass false.
	 */
	public void activityForwardStopPlay(boolean isUpdateReadState) {
		if (currentPlaying || isUpdateReadState) {
			stopPlayRecord();
			currentPlaying = false;
			currentSelectedPlayBbsInfo = null;
			// 停止当前播放动画
			this.updateAllAnimStateStop();
		}
	}

	public void startForwardActivity(BasicsUserInfo basicsBBSInfo) {
		// Playback is stopped before leaving for the profile page so that the clip does not keep
		// playing there.
		activityForwardStopPlay(false);
		if (basicsBBSInfo != null) {
			Bundle lookBundle = new Bundle();
			lookBundle.putLong("personal_user_id", basicsBBSInfo.id);
			lookBundle.putSerializable("personal_userinfo_key", basicsBBSInfo);
			AppUtils.startForwardActivity(getActivity(),
					LookPersonalHomePageActivity.class, false, lookBundle);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activityForwardStopPlay(false);
		// Clearing myReceiver ensures it is unregistered only once.
		if (myReceiver != null) {
			getActivity().unregisterReceiver(myReceiver);
			myReceiver = null;
		}
	}

	/************************************* 播放录音方法 ****************************************************/
	public void startPlayRecord(BasicsUserInfo bbsInfo) {

		if (bbsInfo != null && !StringUtils.stringEmpty(bbsInfo.signvoice)) {
			// The local file name comes from the clip URL. clickOpearSignUpdateState uses the same
			// name for its existence check, so both must map a URL the same way.
			String singFilename = NetworkUtils
					.getNetUrlNameBy(bbsInfo.signvoice);
			m_soundManager
					.playSoundByInternal(FileManager.getInitModelFullDir(
							FileManager.FileType.Audio, singFilename));
		}
	}

	public void stopPlayRecord() {
		m_soundManager.stopSoundByInternal();
	}

	@Override
	public void RecordEventActivated(MessageSoundRecord record,
			boolean recordSuccess) {
	}

	@Override
	public void RecordTimerChange(MessageSoundRecord record, long timer) {
	}

	@Override
	public void TrackEventActivated(MessageSoundTrack track, int playState) {
		// States -1 and 2 mark playback as ended, and 1 as started; any other state changes
		// nothing. Animations are reset by posting PLAY_OVER to the handler rather than directly
		// here.
		if (playState == -1 || playState == 2) {
			currentPlaying = false;
			mHandler.sendEmptyMessage(PLAY_OVER);
		} else if (playState == 1) {
			currentPlaying = true;
		}
	}

	/**
	 * Returns the first row in listData whose voice URL matches, or null. Header users are not
	 * searched.
	 */
	public BasicsUserInfo updateBbsInfoAnimPlayStart(String signUrl) {
		// 根据录音地址查找对应的用户
		if (!StringUtils.stringEmpty(signUrl) && listData != null
				&& listData.size() > 0) {
			for (int i = 0; i < listData.size(); i++) {
				if (listData.get(i) != null
						&& signUrl.equals(listData.get(i).signvoice)) {
					return listData.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * 停止所有播放动画
	 */
	public synchronized void updateAllAnimStateStop() {
		// Turns every row's animation off and rebinds the adapter data.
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

	public void showEmptyView() {
		// Only an empty list shows an empty view. If the header already holds users, a blank view
		// is used with header-and-empty mode, so the header stays visible without the retry
		// message. Otherwise the clickable retry view is shown.
		if (listData == null || listData.size() == 0) {
			if (oneLayout.getTag() != null) {
				quickAdapter.setHeaderAndEmpty(true);
				quickAdapter.setEmptyView(new View(lv_community_list.getContext()));
			} else {
				quickAdapter.setEmptyView(notDataView);
			}
		}
	}

	public void onOverLoad() {
		// Both indicators are finished because the same handler path ends refreshes and page loads
		// alike.
		smartRefreshLayout.finishLoadmore();
		smartRefreshLayout.finishRefresh();
	}

	@Override
	public void onLoadmore(RefreshLayout refreshlayout) {
		// 加载更多
		if (isClick) {
			smartRefreshLayout.finishLoadmore();
			return;
		}
		httpRequestDiscoverCommunityList(sortkey);
	}

	@Override
	public void onRefresh(RefreshLayout refreshlayout) {
		// 刷新
		if (isClick) {
			smartRefreshLayout.finishRefresh();
			return;
		}
		// A refresh restarts from cursor 0, so listData is replaced and the header slots are
		// filled again.
		httpRequestDiscoverCommunityList(0);
	}

	/**
	 * 点击录音播放
	 *
	 * @param info
	 */
	public void clickOpearSignUpdateState(BasicsUserInfo info) {

		// If the clip file already exists it plays or toggles; otherwise it is downloaded and
		// plays when message 8 arrives.
		String signFileName = NetworkUtils.getNetUrlNameBy(info.signvoice);
		boolean userSingnIsok = FileManager.checkFileIsExists(FileManager.FileType.Audio,
				signFileName);

		if (userSingnIsok) {
			boolean isFrist = false;
			// On the first tap ever, the tapped user becomes the selection, so the next check
			// matches and playback starts.
			if (currentSelectedPlayBbsInfo == null) {
				isFrist = true;
				currentSelectedPlayBbsInfo = info;
			}
			// 当前点击和选中的录音是同一个
			if (currentSelectedPlayBbsInfo.signvoice.equals(info.signvoice)) {
				// 第一点击
				if (isFrist) {
					currentPlaying = true;
					startPlayRecord(info);
				} else {
					// 当前正在播放，那么点击后停止播放
					if (currentPlaying) {
						stopPlayRecord();
						currentPlaying = false;
					} else {
						currentPlaying = true;
						// 当前停止状态，那么点击后播放
						startPlayRecord(info);
					}
				}
			} else {// 不是同一个动画事件
				// 立即停止当前播放,重新播放新的动画 ，改变当前正在播放状态
				stopPlayRecord();
				startPlayRecord(info);
				currentPlaying = true;
			}
			// 改变播放动画状态
			this.updatePlayAnimState(info);

			currentSelectedPlayBbsInfo = info;
		} else {
			// 提示没有下载成功，并联网下载后自动播放
			if (NetworkUtils.isNetworkAvailable()) {
				// 未在下载中则开始下载录音文件
				if (!bbsDownloadMap.containsKey(info.signvoice)) {
					bbsDownloadMap.put(info.signvoice, info);
					SignDownloadUtils.downloadUserSign(info.signvoice, mHandler);
				}
				// 当前如果正在播放就立即停止播放
				stopPlayRecord();
				// 再次点击同一个用户
				if (currentSelectedPlayBbsInfo != null
						&& currentSelectedPlayBbsInfo.id == info.id) {
					// 改变播放状态为停止状态
					currentPlaying = false;
				} else {
					// 改变播放状态为播放状态，下载完成后自动播放
					currentPlaying = true;
				}
				// 播放动画变化
				updatePlayAnimState(info);
				currentSelectedPlayBbsInfo = info;
			} else {
				showToast("网络不稳定,请稍后重试");
			}
		}
	}

	/**
	 * 切换点击项的播放动画，其余项停止动画
	 * 
	 * @param itemInfo
	 */
	public synchronized void updatePlayAnimState(BasicsUserInfo itemInfo) {
		// The clicked row's flag flips and all others go off. For example, with row A animating,
		// tapping A turns it off, and tapping B turns A off and B on.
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
	 * Stops any playing clip when either registered action is broadcast.
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (StringUtils.stringEmpty(action)) {
				return;
			}

			if ("com.gartavan.aiyou.playing.calling".equals(action)
					|| "com.gartavan.aiyou.return_desktop".equals(action)) {
				// 停止播放
				activityForwardStopPlay(false);
			}
		}
	}

}
