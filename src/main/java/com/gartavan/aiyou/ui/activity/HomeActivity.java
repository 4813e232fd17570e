/*
 * Home screen with a paged grid of online users, a header holding drift and call entries plus an
 * embedded WebView, and a gender filter picked in a search screen. List requests run on the app's
 * global thread pool, go through ResponseParse, and reach mHandler as messages, so listData and
 * the views change only on the main thread. lastSortkey is the paging cursor: the request sets it,
 * 0 replaces the list, any other value appends, and a non-empty page moves it to the last item's
 * sortkey. isClick is set when a request starts and cleared when its result arrives, which gates
 * the empty-view retry. A receiver registered in initViewsUIController and removed in onDestroy
 * refreshes the drift badge and reloads the WebView.
 */
package com.gartavan.aiyou.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.gartavan.aiyou.db.DB_RandomDrift;
import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.json.BasicsUserInfo;
import com.gartavan.aiyou.json.JsonOnlineMemberListUserBean;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;
import com.gartavan.aiyou.ui.activity.call.MatchingActivity;
import com.gartavan.aiyou.ui.activity.call.TakesTwoActivity;
import com.gartavan.aiyou.ui.activity.chat.MessageBody;
import com.gartavan.aiyou.ui.activity.details.LookPersonalHomePageActivity;
import com.gartavan.aiyou.ui.activity.home.DriftActivity;
import com.gartavan.aiyou.ui.activity.setting.OnlineMemberSeasrchActivity;
import com.gartavan.aiyou.ui.activity.setting.PublicWebModuleActivity;
import com.gartavan.aiyou.ui.adapter.OnlineListAdapter;
import com.gartavan.aiyou.ui.utils.WebViewUtils;
import com.gartavan.aiyou.ui.view.MyTextView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener,OnRefreshLoadmoreListener{
	
	private LinearLayout callLayout,driftLayout,emptyLinearLayout,emptyFilureLayout,emptyLoadingLayout,searchLayout;
	private WebView webView;
	private ProgressBar loadProgress;
	private TextView errorText;
	private View emptyView;
	private ImageView driftImage;
	
	private SmartRefreshLayout smartRefreshLayout;
	private GridViewWithHeaderAndFooter lv_community_list; // 在线用户列表
	private MyTextView titleText; //头部标题文字
	
	/**
	 * Paging cursor sent to the server; 0 asks for the first page.
	 */
	private long lastSortkey = 0;
	private List<BasicsUserInfo> listData = new ArrayList<BasicsUserInfo>(); // community 列表
	private OnlineListAdapter adapter; // community adapter
	
	private DriftMessageReceiver messageReceiver = null;
	private IntentFilter intentFilter;
	
	private static final int GET_ONLINE_LIST_SUCCESS = 100;
	private static final int GET_ONLINE_LIST_FAILURE = 101;
	
	/**
	 * Sent to the server as type 3 for 0, type 4 for 1, and -1 otherwise.
	 */
	private int searchSex = -1; //-1表示新秀,0表示男,1表示女
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what){
			case GET_ONLINE_LIST_SUCCESS: //获取在线列表成功
				//设置刷新时间
				AppSharedData.setRefreshTimeByType(10);
				if(msg.obj != null){
					JsonOnlineMemberListUserBean communityListBean = (JsonOnlineMemberListUserBean)msg.obj;
					if(null != communityListBean && null != communityListBean.data){
						List<BasicsUserInfo> communityList = communityListBean.data;
						if(null != communityList){		
							if(adapter != null){
								// lastSortkey already holds the key this page was requested with.
								// A refresh with 0 replaces listData, while a load-more with, say,
								// 120 appends the new rows to it.
								if(lastSortkey == 0){
									listData = communityList;
								}else{
									listData.addAll(communityList);
								}
								adapter.ResetListData(listData);
							}
							//获取服务器返回的最后一个sortKey
							if(null != communityList && communityList.size() > 0){
								// An empty page leaves the cursor unchanged, so the next load-more
								// asks for the same key again.
								BasicsUserInfo lastInfo = communityList.get(communityList.size() - 1);
								if(null != lastInfo){
									lastSortkey = lastInfo.sortkey;
								}
							}
						}
					}
				}
				// Clearing the flag lets clickEmptyView start another request.
				if(isClick){
					isClick = false;
				}
				showEmptyView();
				// Both outcomes stop the refresh and load-more indicators. Otherwise they would
				// keep spinning.
				onOverLoad();
				break;
			// Failure leaves listData as it is, so rows already shown stay visible.
			case GET_ONLINE_LIST_FAILURE: //获取在线列表失败
				if(isClick){
					isClick = false;
				}
				showEmptyView();
				onOverLoad();
				break;
			}
		};
	};
	
	@Override
	public void keyCodePressedHome() {
		
	}

	@Override
	public int getContentViewLayoutId() {
		return R.layout.tab_home_layout;
	}

	@Override
	public void initViewsUIController() {
		messageReceiver = new DriftMessageReceiver();
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.gartavan.aiyou.drift_state_update_action");
		intentFilter.addAction("com.gartavan.aiyou.send_parent_success_action");
		registerReceiver(messageReceiver, intentFilter);
	}

	@Override
	public BaseController getUIController() {
		return null;
	}	

	@Override
	protected void onResume() {
		super.onResume();
		checkDriftState();
		WebViewReload();
	}
	
	@Override
	public void initViewsAndListeners() {
		//初始化view
		initView();
		//获取在线用户列表
		httpRequestDiscoverCommunityList(0);
	}
	
	/**
	 * 获取社区列表实现
	 * @param sortKey
	 */
	public void httpRequestDiscoverCommunityList(final long sortKey){
		// Offline, a failure message is posted without touching lastSortkey or isClick, so the
		// empty or failure view still updates.
		if(!NetworkUtils.isNetworkAvailable()){
			mHandler.sendEmptyMessage(GET_ONLINE_LIST_FAILURE);
			return;
		}
		lastSortkey = sortKey;
		// Set before the worker starts, so a tap on the empty view during the request is ignored.
		isClick = true;
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {			
			@Override
			public void run() {
				int type = -1;
				if(searchSex == 0){
					type = 3;
				}
				if(searchSex == 1){
					type = 4;
				}
				// Blocking network call, which is why it runs on the pool thread.
				String requestResult = AccountApi.getInstance().getOnlineUserListNew(sortKey, type);
				// Both callbacks only post to mHandler. All UI work then happens on the main
				// thread.
				ResponseParse.getInstance().parseJsonData(requestResult, JsonOnlineMemberListUserBean.class,new ResponseListener() {					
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
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initView(){
		
		// Restores the filter saved for the current user id, so the first request uses it.
		searchSex = AppSharedData.getSearchListType(LoginUserSession.getInstance().getUserId(), 1);
		
		titleText = (MyTextView) this.findViewById(R.id.title_text);
		
		// titleText must already be found here, since updateSearchView writes the title.
		updateSearchView(searchSex);
		searchLayout = (LinearLayout) this.findViewById(R.id.search_layout);
		searchLayout.setOnClickListener(this);
		
		emptyLinearLayout = (LinearLayout) this.findViewById(R.id.list_empty);
		emptyFilureLayout = (LinearLayout) this.findViewById(R.id.load_failure_layout);
		emptyLoadingLayout = (LinearLayout) this.findViewById(R.id.loading_layout);
		loadProgress = (ProgressBar) this.findViewById(R.id.loading_icon);
		errorText = (TextView) this.findViewById(R.id.error_text);
		
		Drawable drawable = getResources().getDrawable(R.drawable.empty_load_state);
		loadProgress.setIndeterminateDrawable(drawable);
		emptyLinearLayout.setOnClickListener(this);
		
		emptyView = findViewById(R.id.top_view);
		// The top spacer is hidden below API 19.
		if(Build.VERSION.SDK_INT < 19){
			emptyView.setVisibility(View.GONE);
		}
		
		smartRefreshLayout = (SmartRefreshLayout) this.findViewById(R.id.refreshLayout);
		smartRefreshLayout.setOnRefreshLoadmoreListener(this);
		
		lv_community_list = (GridViewWithHeaderAndFooter) this.findViewById(R.id.lv_community_list);
		lv_community_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
		lv_community_list.setCacheColorHint(0);
		// Inflated as the grid header. It holds the drift entry, its new-message badge, the call
		// entry and the WebView.
		View footView = LayoutInflater.from(this).inflate(R.layout.online_list_head_layout, null);
		driftLayout = (LinearLayout) footView.findViewById(R.id.drify_layout);
		driftImage = (ImageView) footView.findViewById(R.id.show_drift_new);
 		
		driftLayout.setOnClickListener(this);
		callLayout = (LinearLayout) footView.findViewById(R.id.gouda_layout);
		callLayout.setOnClickListener(this);
		webView = (WebView) footView.findViewById(R.id.my_webView);
		webView.requestFocus();
		webView.getSettings().setJavaScriptEnabled(true);
		
		webView.loadUrl(WebViewUtils.getLoadUrlByType(1));
		
		webView.setWebChromeClient(new MyWebChromeClient());
		// URLs of the form "userid:<n>" open that user's profile, the help page opens in
		// PublicWebModuleActivity with the current user id appended as ?id=, and any other URL
		// loads in this same view. Returning true keeps the WebView from handling the URL itself.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(!StringUtils.stringEmpty(url)){
					if(url.startsWith("userid:")){
						// For "userid:42" the text after the first colon is "42". A non-numeric id
						// stays 0 after the caught parse error, so no profile opens.
						int startIndex = url.indexOf(":");
						String userID = url.substring(startIndex + 1, url.length());
						if(!StringUtils.stringEmpty(userID)){
							long id = 0;
							try{
								id = Long.parseLong(userID);
							}catch (Exception e){
							}
							if(id > 0){
								Bundle lookBundle = new Bundle();
								lookBundle.putLong("personal_user_id",id);
								AppUtils.startForwardActivity(HomeActivity.this, LookPersonalHomePageActivity.class,false,lookBundle);
							}
						}
					}else if("http://site.example/tv/help".equals(url)){
						Bundle mInfoBundle = new Bundle();
						mInfoBundle.putInt("viewFrom", 3);
						mInfoBundle.putString("title_name", "如何上电视");
						mInfoBundle.putString("url_path", url + "?id=" + LoginUserSession.getInstance().getUserId());
						AppUtils.startForwardActivity(HomeActivity.this, PublicWebModuleActivity.class,false,mInfoBundle,true);
					}else{
						view.loadUrl(url);
					}
				}
			
				return true;
			}
		});
		
		// The header is added before setAdapter, which is the order the grid needs for it to show.
		lv_community_list.addHeaderView(footView);
		adapter = new OnlineListAdapter(this);
		lv_community_list.setAdapter(adapter);
		lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				BasicsUserInfo basicsBBSInfo = adapter.getItem(position);
				if(null != basicsBBSInfo){
					Bundle lookBundle = new Bundle();
					lookBundle.putLong("personal_user_id",basicsBBSInfo.id);
					lookBundle.putSerializable("personal_userinfo_key", basicsBBSInfo);
					AppUtils.startForwardActivity(HomeActivity.this, LookPersonalHomePageActivity.class,false,lookBundle);
				}	
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drify_layout:
			AppUtils.startForwardActivity(this, DriftActivity.class,false);
			break;
		case R.id.gouda_layout:
			AppUtils.startForwardActivity(this, TakesTwoActivity.class,false);
			break;
		case R.id.list_empty:
			clickEmptyView();
			break;
		case R.id.search_layout:
			// 1008 is the request code that onActivityResult matches to read the chosen filter.
			AppUtils.startForwardActivityForResult(this,OnlineMemberSeasrchActivity.class,1008);
		default:
			break;
		}
	}
	
	/**
	 * 开启匹配
	 */
	public void startMatchActivity(){
		// Quick repeat taps are ignored. Then no network or a 2G connection each stop the match
		// with a toast.
		if(!AppUtils.isFastDoubleClick()){
			if(!NetworkUtils.isNetworkAvailable()){
				Toast.makeText(this, StringUtils.getResourcesString(R.string.net_disconnect_error), Toast.LENGTH_SHORT).show();
				return;
			}
			if(NetworkUtils.netStateIs2G(this)){
				Toast.makeText(this, StringUtils.getResourcesString(R.string.net_disconnect_2g), Toast.LENGTH_SHORT).show();
				return;
			}
			AppUtils.startForwardActivity(this, MatchingActivity.class,false,new Bundle(),true);
		}
	}
	/**
	 * 点击展示为空的按钮
	 */
	public boolean isClick = false;
	public void clickEmptyView(){
		// Switches from the failure message to the loading view and retries at the current cursor.
		if(!isClick){//防止重复点击
			emptyFilureLayout.setVisibility(View.GONE);
			emptyLinearLayout.setVisibility(View.VISIBLE);
			emptyLoadingLayout.setVisibility(View.VISIBLE);
			httpRequestDiscoverCommunityList(lastSortkey);
		}
	}
	
	/**
	 * 显示为空布局
	 */
	public void showEmptyView(){
		// A non-empty list shows the refresh layout. Otherwise the empty layout shows a message
		// that tells an offline state apart from an empty result.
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
	/**
	 * 关闭上拉刷新和下拉加载
	 */
	public void onOverLoad(){
		smartRefreshLayout.finishLoadmore();
		smartRefreshLayout.finishRefresh();
	}
	
	
	public class DriftMessageReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			//漂流瓶状态更新
			if("com.gartavan.aiyou.drift_state_update_action".equals(action)){
				checkDriftState();
			}
			if("com.gartavan.aiyou.send_parent_success_action".equals(action)){
				WebViewReload();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(messageReceiver != null){
			unregisterReceiver(messageReceiver);
			messageReceiver = null;
		}
	}
	
	public void checkDriftState(){
		// The drift badge shows only while the local database holds drift messages.
		List<MessageBody> randowDriftList = DB_RandomDrift.queryDriftMessageList();
		if(randowDriftList != null && randowDriftList.size() > 0){
			driftImage.setVisibility(View.VISIBLE);
		}else{
			driftImage.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onLoadmore(RefreshLayout refreshlayout) {
		// Load-more continues from the last sortkey received.
		httpRequestDiscoverCommunityList(lastSortkey);
	}
	@Override
	public void onRefresh(RefreshLayout refreshlayout) {
		// Pull-to-refresh reloads the web header and restarts the list from the first page.
		WebViewReload();
		httpRequestDiscoverCommunityList(0);
	}
	
	class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// At full progress the WebView height is set to 60 dp converted to pixels, for example
			// 180 px at a display density of 3.
			if(newProgress >= 100){
				LinearLayout.LayoutParams  linearParams =(LinearLayout.LayoutParams) view.getLayoutParams();
				linearParams.height= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
				view.setLayoutParams(linearParams);
			}
		}
	}
	

	/**
	 * 重新加载网页
	 */
	public void WebViewReload(){
		if(null != webView){
			// Offline, the WebView is hidden rather than reloaded.
			if(!NetworkUtils.isNetworkAvailable()){
				webView.setVisibility(View.GONE);
			}else{
				webView.setVisibility(View.VISIBLE);
				webView.reload();
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case 1008: //搜索条件回调
			if(data != null){
				// A missing extra reads as 0. The list is fetched again from the first page only
				// when the filter actually changed, but the title is updated either way.
				int sexType = data.getIntExtra("search_type",0);
	       		updateSearchView(sexType);
	       		if(sexType != searchSex){
		       		searchSex = sexType;
		       		httpRequestDiscoverCommunityList(0);
	       		}
			}
			break;
		}
	}
	
	public void updateSearchView(int sexType){
		String sexSearchStr = "";
		// -1, 0 and 1 map to labels. Any other value leaves the label empty, and the title then
		// shows "在线" alone.
		switch(sexType){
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
		if(!StringUtils.stringEmpty(sexSearchStr)){//性别
			showSearchText = sexSearchStr;
		}else if(!StringUtils.stringEmpty(sexSearchStr)){
			showSearchText = sexSearchStr;
		}
		if(!StringUtils.stringEmpty(showSearchText)){
			titleText.setText("在线" + "(" + showSearchText + ")");
		}else{
			titleText.setText("在线");
		}
	}
}
