/*
 * Shows one ranking board as a paged list: the board and list type come from the fragment
 * arguments, and each page is fetched through ListRequestUtils, which reports back to mHandler. On
 * the first page (cursor 0) the first three entries fill a header view and the rest go into a
 * RecyclerView adapter; later pages are appended, and the last entry's sortkey becomes the next
 * cursor. Tapping a row's voice area plays that user's voice signature from a local audio file, or
 * downloads it first and starts playback when the download message arrives. currentPlaying,
 * currentSelectedPlayBbsInfo and each row's isShowAnim flag hold the playback state, which is kept
 * in step by the tap handler, the sound callback and a broadcast receiver that stops playback.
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
 * 排行榜界面
 */
@SuppressLint("NewApi")
public class RichList_Fragment extends BaseFragment implements OnRefreshLoadmoreListener,MessageSoundManager.iMessageSoundCallBack{
	//排行榜类型
	private static final String BEAUTY_LIST_BOARDTYPE ="beauty_list_boardtype";
	/**
	 * Argument keys written by newInstance and read back in onCreate.
	 */
	private static final String BEAUTY_LIST_TYPE ="beauty_list_type";
	
	private BaseQuickAdapter  quickAdapter;
	
	private View  notDataView;
	private View  notDataLoadView;
	
	
	private  RecyclerView     lv_community_list;
	private SmartRefreshLayout smartRefreshLayout;
	
	/**
	 * Paging cursor: 0 means the first page; after a successful page it holds the last returned
	 * entry's sortkey.
	 */
	private long              sortkey   = 0;
	private int               type;
	private int               boartType;
	private List<JsonRankListUserBean.BasicsRankUserInfo> listData  =  new ArrayList<JsonRankListUserBean.BasicsRankUserInfo>();
	/**
	 * True while a list request is in flight; refresh, load-more and the empty-view reload check
	 * it so requests never overlap.
	 */
	public boolean            isClick = false;
	private MessageSoundManager m_soundManager;
	private MyReceiver               myReceiver;
	
	private  boolean  currentPlaying = false;
	/**
	 * Row whose voice was last tapped; voice file names are compared against it to decide between
	 * toggling and switching playback.
	 */
	private  BasicsUserInfo currentSelectedPlayBbsInfo=null;
	
	/**
	 * Voice URLs currently downloading, so repeated taps on the same row start only one download;
	 * entries are removed when message 8 arrives.
	 */
	private HashMap<String, BasicsUserInfo> bbsDownloadMap = new HashMap<String, BasicsUserInfo>();
	
	/**
	 * Message code posted when playback stops or fails; it makes the handler clear every row's
	 * animation.
	 */
	public static  final int  PLAY_OVER=888;
	private ImageView  firstImageBg;
	private RelativeLayout  oneLayout,twoLayout,threeLayout;
	
	private ImageView  headOneImg,headTwoImg,headThreeImg;
	private TextView   nickOneText,nickTwoText,nickThreeText;
	private TextView   ageOneText,ageTwoText,ageThreeText;
	private TextView   xzOneText,xzTwoText,xzThreeText;
	
	private LinearLayout   oneOnlineText,twoOnlineText,threeOnlineText;
	
	
	/**
	 * Builds the fragment with its board type and list type stored as arguments, because onCreate
	 * reads them from there.
	 */
	public static RichList_Fragment newInstance(int boardtype,int type) {
		RichList_Fragment frag = new RichList_Fragment();
		Bundle b = new Bundle();
		b.putInt(BEAUTY_LIST_BOARDTYPE,boardtype);
		b.putInt(BEAUTY_LIST_TYPE,type);
		frag.setArguments(b);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		// The receiver listens for the call and return-to-desktop actions and stops playback;
		// onDestroy unregisters it.
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.gartavan.aiyou.playing.calling");
		filter.addAction("com.gartavan.aiyou.return_desktop");
		getActivity().registerReceiver(myReceiver, filter);
	}

	@Override
	public void initViewsAndListeners() {
		// The sound manager and its listener must exist before initView and the first request,
		// because taps and callbacks use them.
		m_soundManager = new MessageSoundManager();
		m_soundManager.m_messageSoundListener = this;
		initView();
		httpRequestDiscoverCommunityList(0);
	}
	
	public BaseQuickAdapter.OnItemClickListener onItemClickListener = new BaseQuickAdapter.OnItemClickListener() {

		@Override
		public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
			BasicsUserInfo basicsBBSInfo = (BasicsUserInfo) adapter.getItem(position);
			if(basicsBBSInfo != null){
				startForwardActivity(basicsBBSInfo);
			}
		}
	};
	
	public View.OnClickListener  rankTopClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getTag()!=null){
				if(v.getTag()instanceof JsonRankListUserBean.BasicsRankUserInfo){
					JsonRankListUserBean.BasicsRankUserInfo  userInfo=(JsonRankListUserBean.BasicsRankUserInfo)v.getTag();
					startForwardActivity(userInfo);
				}
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Success path: fill the data, then advance the cursor. fullNewData must run before
			// sortkey is overwritten, because it and showListViewData read the request's cursor to
			// tell a first page from a later one.
			case 1:
				//排行榜列表请求成功
				if(msg.obj != null){
					JsonRankListUserBean  communityListBean = (JsonRankListUserBean)msg.obj;
					if(communityListBean != null && communityListBean.data != null){
						List<JsonRankListUserBean.BasicsRankUserInfo> communityList = communityListBean.data;
						if(communityList != null && communityList.size() > 0){
							fullNewData(sortkey, communityList);
							//处理数据
							BasicsUserInfo lastInfo = communityList.get(communityList.size()-1);
							if(lastInfo != null){
								sortkey = lastInfo.sortkey;
							}
						}
					}
				}
				// Both the success and failure paths clear the in-flight flag, update the empty
				// view and stop the refresh or load-more spinner.
				isClick = false;
				showEmptyView();
				onOverLoad();
				break;
			case 2:
				//排行榜列表请求失败
				isClick = false;
				showEmptyView();
				onOverLoad();
				break;
			// Download finished: obj is the voice URL. Playback starts only if the user still
			// wants it (currentPlaying) and either no row is selected or the selected row uses
			// this URL.
			case 8:
				//声音签名下载完成
				if(msg.obj != null){
					String userSingUrl = String.valueOf(msg.obj);
					if(!StringUtils.stringEmpty(userSingUrl)){
						
						// Removed first, so a later tap can download this URL again if the file is
						// missing.
						bbsDownloadMap.remove(userSingUrl);
						
						if(currentPlaying){
							if(currentSelectedPlayBbsInfo == null){
								//说明是该播放声音自动下载
								BasicsUserInfo info = updateBbsInfoAnimPlayStart(userSingUrl);
								startPlayRecord(info);
								quickAdapter.notifyDataSetChanged();
							}else if(currentSelectedPlayBbsInfo != null && currentSelectedPlayBbsInfo.signvoice.equals(userSingUrl)){
								//说明是该播放声音进行下载
								BasicsUserInfo info = updateBbsInfoAnimPlayStart(userSingUrl);
								startPlayRecord(info);
								quickAdapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;
			// Sent by TrackEventActivated, so the animation reset runs on the handler's thread
			// rather than inside the sound callback.
			case PLAY_OVER:
				updateAllAnimStateStop();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Stores the requested cursor before the request, so the handler knows which page the response
	 * belongs to; 0 reloads from the top.
	 */
	public  void    httpRequestDiscoverCommunityList(long sortKey){
		sortkey = sortKey;
		isClick = true;
		ListRequestUtils.httpRequestCommunityList(sortKey,type,boartType,mHandler);
	}
	
	private void initView() {
		// The top-three layout is added as the adapter's header view, not as a footer.
		View  footView=LayoutInflater.from(getActivity()).inflate(R.layout.rank_list_top_layout, null);
		initHeadView(footView);
		
		smartRefreshLayout = (SmartRefreshLayout) fragmentView.findViewById(R.id.refreshLayout);
		smartRefreshLayout.setOnRefreshLoadmoreListener(this);
		
		lv_community_list = (RecyclerView)fragmentView.findViewById(R.id.lv_community_list);
		lv_community_list.setOverScrollMode(View.OVER_SCROLL_NEVER );
		
		// Two empty views: notDataView is the no-data view and reloads when tapped, and
		// notDataLoadView is shown while a load is pending.
		notDataView = getActivity().getLayoutInflater().inflate(R.layout.public_empty_layout, (ViewGroup) lv_community_list.getParent(), false);
		notDataLoadView = getActivity().getLayoutInflater().inflate(R.layout.public_empty_reload_layout, (ViewGroup) lv_community_list.getParent(), false);

		notDataView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isClick){
					quickAdapter.setEmptyView(notDataLoadView);
					httpRequestDiscoverCommunityList(0);
				}
			}
		});
		
		lv_community_list.setLayoutManager(new LinearLayoutManager(getActivity()));
		quickAdapter = new RankListAdapter(null);
		quickAdapter.addHeaderView(footView);
		// The list starts in its loading state until the first response decides which empty view
		// to show.
		quickAdapter.setEmptyView(notDataLoadView);
		quickAdapter.setOnItemClickListener(onItemClickListener);
	
		quickAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
			
			@Override
			public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
				// Only taps on the voice area start or stop playback; other taps reach
				// onItemClickListener and open the profile.
				if (view.getId() == R.id.voice_layout) {
					BasicsUserInfo basicsBBSInfo = (BasicsUserInfo) adapter.getItem(position);
					if(basicsBBSInfo != null){
						clickOpearSignUpdateState(basicsBBSInfo);
					}
				}
			}
		});
		
		lv_community_list.setAdapter(quickAdapter);
	}
	
	/**
	 * Caches the header's views; each of the three slot layouts shares rankTopClickListener, which
	 * opens the user stored in the slot's tag.
	 */
	public void   initHeadView(View topView){
		
		 firstImageBg=(ImageView) topView.findViewById(R.id.first_user_head_bg);
		 
		 oneLayout=(RelativeLayout) topView.findViewById(R.id.one_layout);
		 twoLayout=(RelativeLayout) topView.findViewById(R.id.two_layout);
		 threeLayout=(RelativeLayout) topView.findViewById(R.id.three_layout);
		 
		 oneLayout.setOnClickListener(rankTopClickListener);
		 twoLayout.setOnClickListener(rankTopClickListener);
		 threeLayout.setOnClickListener(rankTopClickListener);
		 
		 headOneImg=(ImageView) topView.findViewById(R.id.one_head_img);
		 headTwoImg=(ImageView) topView.findViewById(R.id.two_head_img);
		 headThreeImg=(ImageView) topView.findViewById(R.id.three_head_img);
		 
		 nickOneText=(TextView) topView.findViewById(R.id.one_user_nick);
		 nickTwoText=(TextView) topView.findViewById(R.id.two_user_nick);
		 nickThreeText=(TextView) topView.findViewById(R.id.three_user_nick);
		 
		 ageOneText=(TextView) topView.findViewById(R.id.one_user_age);
		 ageTwoText=(TextView) topView.findViewById(R.id.two_user_age);
		 ageThreeText=(TextView) topView.findViewById(R.id.three_user_age);
		 
		 xzOneText=(TextView) topView.findViewById(R.id.one_user_xz);
		 xzTwoText=(TextView) topView.findViewById(R.id.two_user_xz);
		 xzThreeText=(TextView) topView.findViewById(R.id.three_user_xz);
		
		 oneOnlineText=(LinearLayout) topView.findViewById(R.id.online_one_time);
		 twoOnlineText=(LinearLayout) topView.findViewById(R.id.online_two_time);
		 threeOnlineText=(LinearLayout) topView.findViewById(R.id.online_three_time);
	}
	
	/**
	 * 首页前三名显示在头部，其余进入列表
	 */
	public void  fullNewData(long key,List<JsonRankListUserBean.BasicsRankUserInfo>  communityList){
		if(communityList != null && communityList.size() > 0){
			List<JsonRankListUserBean.BasicsRankUserInfo> recyclerViewData=new ArrayList<JsonRankListUserBean.BasicsRankUserInfo>();
			for(int i = 0; i < communityList.size(); i++){
				JsonRankListUserBean.BasicsRankUserInfo  userInfo = communityList.get(i);
				if(userInfo != null){
					if(key == 0){
						if(i<=2){
							showListHeadViewData(userInfo,i);
						}else{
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

	public  void  showListViewData(List<JsonRankListUserBean.BasicsRankUserInfo>  communityList){
		
		if(quickAdapter != null){
			// On the first page the list object itself is replaced and then handed to the adapter,
			// so listData and the adapter's data are the same list afterwards.
			if(sortkey == 0){
				listData = communityList;
			}else{
				listData.addAll(communityList);
			}
		}
		
		// Reloaded rows carry no animation state, so the flags are recomputed: only the row whose
		// id matches the selected one animates, and only while playing.
		for(int m=0; m < listData.size(); m++){
			BasicsUserInfo  itemInfo = listData.get(m);
			if(itemInfo != null){
				if(currentPlaying){
					//正在播放的条目保持动画
					if(currentSelectedPlayBbsInfo != null && itemInfo.id == currentSelectedPlayBbsInfo.id){
						itemInfo.isShowAnim = true;
					}else{
						itemInfo.isShowAnim = false;
					}
				}else{
					itemInfo.isShowAnim = false;
				}
			}
		}
		quickAdapter.setNewData(listData);
	}
	
	 public void  showListHeadViewData(JsonRankListUserBean.BasicsRankUserInfo userInfo,int position){
		 if(userInfo!=null){
			int nickTextCol = 0;             
			int ageBgDrawable=0;
			// Sex 0 selects the male icon and 1 the female icon; any other value leaves the
			// resource 0, which clears the badge background.
			if(userInfo.sex==0){
				ageBgDrawable=R.drawable.male_icon_small;
			}else if(userInfo.sex==1){
				ageBgDrawable=R.drawable.female_icon_small;
			}
			String birthday=userInfo.birthday;
			int age=DateFormatUtils.getAge(birthday);
			// An age above 120 is treated as invalid and shown as 0.
			if(age>120){
				age=0;
			}
	    	if(userInfo.vip >0){
	    		nickTextCol = StringUtils.getResourceColor(R.color.read_text_color);
	    	}else{
	    		nickTextCol = StringUtils.getResourceColor(R.color.default_gray_color);
	    	}
	    	
	    	// Month and day are parsed as integers from the birthday text, then passed to
	    	// FormatDataStr_03 for the text shown in the xz view.
	    	int month=Integer.parseInt(DateFormatUtils.FormatDataStr_Month(birthday));
	    	int day=Integer.parseInt(DateFormatUtils.FormatDataStr_Day(birthday));
	    	String xzText=DateFormatUtils.FormatDataStr_03(month, day);
	    	 
	    	
	    	// Only the first-ranked user also fills the wide background image, sized to the screen
	    	// width with a 3:2 ratio; for example, 1080 px wide gives 720 px high.
	    	if(position==0){
				 ViewGroup.LayoutParams  params=firstImageBg.getLayoutParams();
				 params.width = ScreenUtils.screenWidth;
				 params.height = ScreenUtils.screenWidth *2 / 3;
				 firstImageBg.setLayoutParams(params);
				 GlideUtils.loadImageNoDefault(userInfo.face, firstImageBg);
			}
	    	
	    	boolean  isShowOnlineState=false;
	    	 String  time=userInfo.addtime;
	    	 // The online badge shows only when formatDateTimeByBBS renders the time as "刚刚";
	    	 // INVISIBLE keeps the badge's space so the slots stay aligned.
	    	 if(!StringUtils.stringEmpty(time)){
	    		 String  activieTime = DateFormatUtils.formatDateTimeByBBS(time);
				if("刚刚".equals(activieTime)){
					isShowOnlineState=true;
				}else{
					isShowOnlineState=false;
				}
	    	 }
	    	 
	    	 switch (position) {
			case 0:
				// The tag is read by rankTopClickListener to open the profile and by showEmptyView
				// to tell whether the header has content.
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
			default:
				break;
			}
	    	
		 }
	}
	 
	
	/**
	 * Playback is stopped before leaving, so audio does not keep running behind the profile
	 * screen; the id and the whole object are passed in the bundle.
	 */
	public void startForwardActivity(BasicsUserInfo  basicsBBSInfo){
		//停止所有的播放
		activityForwardStopPlay(false);
		
		if(basicsBBSInfo != null){
			Bundle lookBundle = new Bundle();
			lookBundle.putLong("personal_user_id", basicsBBSInfo.id);
			lookBundle.putSerializable("personal_userinfo_key", basicsBBSInfo);
			AppUtils.startForwardActivity(getActivity(), LookPersonalHomePageActivity.class, false, lookBundle);
		}
	}
	
	/**
	 * 终止播放
	 */
	public  void  activityForwardStopPlay(boolean isUpdateReadState){
		// Passing true forces the full reset, stopping the sound and clearing the selection and
		// all animations, even when nothing is marked as playing.
		if(currentPlaying || isUpdateReadState){
			stopPlayRecord();
			currentPlaying = false;
			currentSelectedPlayBbsInfo=null;
			updateAllAnimStateStop();
		}
	}
	
	/**
	 * 播放用户声音签名
	 */
	public  void  startPlayRecord(BasicsUserInfo  bbsInfo){
		if(bbsInfo != null){
			if(!StringUtils.stringEmpty(bbsInfo.signvoice)){
				// The local file name is derived from the URL by the same NetworkUtils call that
				// clickOpearSignUpdateState uses for its existence check, so the two must stay in
				// sync.
				String  singFilename = NetworkUtils.getNetUrlNameBy(bbsInfo.signvoice);
				m_soundManager.playSoundByInternal(FileManager.getInitModelFullDir(FileManager.FileType.Audio, singFilename));
			}
		}
	}
	
	/**
	 * 停止播放
	 */
	public void  stopPlayRecord(){
		m_soundManager.stopSoundByInternal();
	}
	
	@Override
	public void TrackEventActivated(MessageSoundTrack track,int playState) {
		//-1 出错, 2 停止, 1 播放中
		if(playState == -1  ||playState == 2){
			currentPlaying = false;
			mHandler.sendEmptyMessage(PLAY_OVER);
		}else if(playState == 1){
			currentPlaying = true;
		}
	}

	@Override
	public void RecordEventActivated(MessageSoundRecord record,boolean recordSuccess) {
		
	}
	
	@Override
	public void RecordTimerChange(MessageSoundRecord record,long timer) {
		
	}
	
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String mAction = intent.getAction();
			if(!StringUtils.stringEmpty(mAction)){
				// An incoming call or returning to the desktop stops any voice playback.
				if("com.gartavan.aiyou.playing.calling".equals(mAction) || "com.gartavan.aiyou.return_desktop".equals(mAction)){
					activityForwardStopPlay(false);
				}
			}
		}
	}

    /**
     * Looks up the first listData row whose voice URL matches, or returns null; it changes no
     * flags. Header entries are not in listData, so they are never found, and startPlayRecord then
     * does nothing.
     */
    public  BasicsUserInfo  updateBbsInfoAnimPlayStart(String signUrl){
		if(!StringUtils.stringEmpty(signUrl)){
			if(listData != null && listData.size() > 0){
				for(int i = 0; i < listData.size(); i++){
					if(listData.get(i) != null && signUrl.equals(listData.get(i).signvoice)){
						return listData.get(i);
					}
				}
			}
		}
		return null;
	}
    
    /**
     * 清理播放状态动画
     */
    public synchronized void  updateAllAnimStateStop(){
    	List<BasicsUserInfo> tempData = quickAdapter.getData();
    	if(tempData != null && tempData.size() > 0){
    		for(int i = 0; i < tempData.size(); i++){
    			BasicsUserInfo bbsInfo = tempData.get(i);
    			if(bbsInfo != null){
    				bbsInfo.isShowAnim = false;
    			}
    		}
			quickAdapter.setNewData(tempData);
		}
    }
	
    @Override
	public void keyCodePressedHome() {
    	
	}
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Playback is stopped before the receiver is unregistered; the field is nulled so a second
    	// call does not unregister it again.
    	activityForwardStopPlay(false);
    	
    	if(myReceiver != null){
			getActivity().unregisterReceiver(myReceiver);
			myReceiver = null;
		}
    }

	/**
	 * Runs only when the list part is empty. If the header holds a ranked user, a blank empty view
	 * is used with header-and-empty mode so the top three stay visible; otherwise the tappable
	 * no-data view is shown.
	 */
	public void   showEmptyView(){
		if(listData == null || listData.size() == 0){
			if(oneLayout.getTag() != null){
				quickAdapter.setHeaderAndEmpty(true);
				quickAdapter.setEmptyView(new View(lv_community_list.getContext()));
			}else{
				quickAdapter.setEmptyView(notDataView);	
			}
		}
	}
	
	public  void  onOverLoad(){
		// Both are finished because the same handler path ends either a pull-to-refresh or a
		// load-more.
		smartRefreshLayout.finishLoadmore();
		smartRefreshLayout.finishRefresh();
	}

	@Override
	public void onLoadmore(RefreshLayout refreshlayout) {
		// A request is already running, so the spinner is closed and no second request is sent;
		// otherwise the next page is fetched from the stored cursor.
		if(isClick){
			smartRefreshLayout.finishLoadmore();
			return;
		}
		httpRequestDiscoverCommunityList(sortkey);
	}

	@Override
	public void onRefresh(RefreshLayout refreshlayout) {
		// A refresh always restarts from cursor 0, replacing the list and the header.
		if(isClick){
			smartRefreshLayout.finishRefresh();
			return;
		}
		httpRequestDiscoverCommunityList(0);
	}
	
	/**
	 * If the file exists: the first tap plays, a tap on the same file toggles play and stop, and a
	 * tap on another file stops the current one and plays the new one. If it is missing and the
	 * network is up, the download starts and the intent to play is recorded in currentPlaying, so
	 * message 8 can start playback later.
	 */
	public void clickOpearSignUpdateState(BasicsUserInfo  info){
    	
    	String  signFileName = NetworkUtils.getNetUrlNameBy(info.signvoice);
    	boolean userSingnIsok = FileManager.checkFileIsExists(FileManager.FileType.Audio, signFileName);
		if(userSingnIsok){
			//用户签名
			boolean isFrist = false;	//判断是否是第一次播放
			if(currentSelectedPlayBbsInfo == null){
				isFrist = true;
				currentSelectedPlayBbsInfo = info;
			}
			
			// The test uses the voice URL, while the missing-file branch compares ids.
			if(currentSelectedPlayBbsInfo.signvoice.equals(info.signvoice)){
				if(isFrist){
					currentPlaying=true;
					startPlayRecord(info);
				}else{
					if(currentPlaying){
						stopPlayRecord();
						currentPlaying = false;
					}else{
						currentPlaying = true;
						startPlayRecord(info);
					}
				}
			}else{
				stopPlayRecord();
				startPlayRecord(info);
				currentPlaying = true;
			}
			updatePlayAnimState(info);
			currentSelectedPlayBbsInfo = info;
			
		}else{
			/**
			 * 用户声音文件没有下载
			 */
			if(NetworkUtils.isNetworkAvailable()){
				
				// One download per URL at a time; another tap while it runs only updates the
				// selection and intent.
				if(!bbsDownloadMap.containsKey(info.signvoice)){
					bbsDownloadMap.put(info.signvoice, info);
					SignDownloadUtils.downloadUserSign(info.signvoice, mHandler);
				}
				
				stopPlayRecord();
				
				// A second tap on the same row while its download runs sets the intent to false,
				// so the finished download will not auto-play; a tap on a new row sets it to true.
				if(currentSelectedPlayBbsInfo == null){
					currentPlaying = true;
				}else{
					if(currentSelectedPlayBbsInfo != null && currentSelectedPlayBbsInfo.id == info.id){
						currentPlaying = false;
					}else{
						currentPlaying = true;
					}
				}
				updatePlayAnimState(info);
				currentSelectedPlayBbsInfo = info;
				
			}else{
				showToast("网络不稳定,请稍后重试");
			}
		}
    }
	
	/**
	 * 更新播放状态动画
	 * @param itemInfo
	 */
	public synchronized void  updatePlayAnimState(BasicsUserInfo itemInfo){
		List<BasicsUserInfo> tempData = quickAdapter.getData();
		if(tempData != null && tempData.size() > 0){
			for(int i = 0; i < tempData.size(); i++){
				BasicsUserInfo bbsInfo = tempData.get(i);
				if(bbsInfo != null){
					if(itemInfo.id == bbsInfo.id){
						bbsInfo.isShowAnim = !bbsInfo.isShowAnim;
					}else{
						bbsInfo.isShowAnim = false;
					}
				}
			}
			quickAdapter.setNewData(tempData);
		}
	}
	
}
