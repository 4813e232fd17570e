/*
 * Shows a paged grid of online users, fetched from the server and switched with an empty/failure
 * page. httpRequestDiscoverCommunityList runs the request and JSON parse on the app thread pool
 * and posts the result to mHandler. The handler replaces or extends listData, advances the paging
 * cursor lastSortkey, and refreshes the empty page and the refresh layout. Pull-to-refresh
 * restarts from cursor 0, while load-more and the empty-page tap continue from lastSortkey. The
 * isClick flag is set while a request is pending and cleared by the handler.
 */
package com.gartavan.aiyou.ui.activity.home;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.prirabex.voicegames.webapi.AccountApi;
import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.base.BaseFragment;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.json.BasicsUserInfo;
import com.gartavan.aiyou.json.JsonOnlineMemberListUserBean;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;
import com.gartavan.aiyou.ui.activity.details.LookPersonalHomePageActivity;
import com.gartavan.aiyou.ui.adapter.OnlineListAdapter;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class FreeAdmissionFragment extends BaseFragment implements View.OnClickListener, OnRefreshLoadmoreListener {

	private SmartRefreshLayout smartRefreshLayout;
	private GridViewWithHeaderAndFooter lv_community_list;
	//空白加载显示控件相关
	private LinearLayout emptyLinearLayout;
	private LinearLayout emptyFilureLayout;
	private LinearLayout emptyLoadingLayout;
	private View emptyView;
	private TextView errorText;

	private ProgressBar loadProgress;

	private OnlineListAdapter adapter;
	private static final int GET_ONLINE_LIST_SUCCESS=100;
	private static final int GET_ONLINE_LIST_FAILURE=101;
	
    /**
     * Paging cursor: 0 means the next response is a fresh first page, and any other value is the
     * sortkey of the last user received, sent to the server to continue after it.
     */
    private long lastSortkey=0;
    private List<BasicsUserInfo> listData=new ArrayList<BasicsUserInfo>();
	@SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case GET_ONLINE_LIST_SUCCESS:
				// Recorded on every success message, even one whose body carries no data.
				AppSharedData.setRefreshTimeByType(10);
				
				if(msg.obj!=null){
					JsonOnlineMemberListUserBean communityListBean=(JsonOnlineMemberListUserBean)msg.obj;
					if(communityListBean!=null&&communityListBean.data!=null){
						List<BasicsUserInfo> communityList=communityListBean.data;
						if(communityList!=null){
							if(adapter!=null){
								// The cursor was set to the requested key before the call, so e.g.
								// a refresh (0) replaces the list, while a load-more sent with 57
								// appends this page after the existing rows.
								if(lastSortkey==0){
									listData=communityList;
								}else{
									listData.addAll(communityList);
								}
								
								adapter.ResetListData(listData);
							}
							 // The cursor moves only when the page has rows; an empty page leaves
							 // it as it was, so the next load-more sends the same key again.
							 if(communityList!=null&&communityList.size()>0){
								 BasicsUserInfo lastInfo=communityList.get(communityList.size()-1);
								if(lastInfo!=null){
									lastSortkey=lastInfo.sortkey;	
								}
							 }
						}
					}
				}
				// Cleared on both outcomes so a tap on the empty page can start a new request.
				isClick=false;
				showEmptyView();
				onOverLoad();	
				break;
			case GET_ONLINE_LIST_FAILURE:
				isClick=false;
				showEmptyView();
				onOverLoad();
				break;
			}
		}
	};

	@Override
	public int getContentViewLayoutId() {
		return R.layout.tab_online_activity;
	}

	@Override
	public BaseController getUIController() {
		return null;
	}

	@Override
	public void initViewsUIController() {
	}

	@Override
	public void initViewsAndListeners() {
		initView();
		// The first page is requested as soon as the views exist.
		httpRequestDiscoverCommunityList(0);
	}
	
	//初始化发现列表
	public void httpRequestDiscoverCommunityList(final long sortKey) {
        // Offline, the failure is posted at once without a thread, leaving lastSortkey and isClick
        // unchanged; showEmptyView then shows the disconnect text if the list is empty.
        if(!NetworkUtils.isNetworkAvailable()){
        	mHandler.sendEmptyMessage(GET_ONLINE_LIST_FAILURE);
		}else{
			// Must be set before the request, because the handler uses lastSortkey == 0 to decide
			// between replacing and appending.
			lastSortkey=sortKey;
			isClick = true;
	        AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
				public void run() {
					String requestResult = AccountApi.getInstance().getOnlineUserList(sortKey,1);
					ResponseParse.getInstance().parseJsonData(
							requestResult,
							JsonOnlineMemberListUserBean.class,
							new ResponseListener() {
								public void requestSuccess(Object result) {
									Message msg = new Message();
									// 100 is the value of GET_ONLINE_LIST_SUCCESS.
									msg.what = 100;
									msg.obj = result;
									mHandler.sendMessage(msg);
								}
								public void requestFailure(int errorCode,
										String failureStr) {
									Message msg = new Message();
									msg.what = GET_ONLINE_LIST_FAILURE;
									// The failure branch of the handler does not read msg.obj, so
									// this text is not shown.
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
		emptyLinearLayout = (LinearLayout)fragmentView.findViewById(R.id.list_empty);
		emptyFilureLayout=(LinearLayout)fragmentView.findViewById(R.id.load_failure_layout);
		emptyLoadingLayout=(LinearLayout)fragmentView.findViewById(R.id.loading_layout);
		loadProgress=(ProgressBar)fragmentView.findViewById(R.id.loading_icon);
		errorText=(TextView)fragmentView.findViewById(R.id.error_text);
		Drawable drawable = getResources().getDrawable(R.drawable.empty_load_state);
		loadProgress.setIndeterminateDrawable(drawable);
		emptyLinearLayout.setOnClickListener(this);
		
		emptyView = fragmentView.findViewById(R.id.top_view);
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
	    	emptyView.setVisibility(View.GONE);
	    } 	
		
		smartRefreshLayout=(SmartRefreshLayout)fragmentView.findViewById(R.id.refreshLayout);
        // A pull-down calls onRefresh and a pull-up calls onLoadmore.
        smartRefreshLayout.setOnRefreshLoadmoreListener(this);
      
        lv_community_list=(GridViewWithHeaderAndFooter)fragmentView.findViewById(R.id.lv_community_list);
        lv_community_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        lv_community_list.setCacheColorHint(0);
        adapter=new OnlineListAdapter(getActivity());
        lv_community_list.setAdapter(adapter);
        lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// Both the user id and the whole user object go to the profile screen in the
				// bundle.
				BasicsUserInfo basicsBBSInfo = adapter.getItem(position);
				if(basicsBBSInfo != null){
		        	Bundle lookBundle = new Bundle();
		        	lookBundle.putLong("personal_user_id",basicsBBSInfo.id);
		        	lookBundle.putSerializable("personal_userinfo_key", basicsBBSInfo);
		        	AppUtils.startForwardActivity(getActivity(), LookPersonalHomePageActivity.class,false,lookBundle);
		        }
			}
        });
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
	
	/**
	 * 点击加载
	 */
	public void clickEmptyView() {
		// Skipped while a request is pending; the retry uses lastSortkey, so a failed load-more is
		// retried for the same page rather than from the start.
		if (!isClick) {
			emptyFilureLayout.setVisibility(View.GONE);
			emptyLinearLayout.setVisibility(View.VISIBLE);
			emptyLoadingLayout.setVisibility(View.VISIBLE);
			httpRequestDiscoverCommunityList(lastSortkey);
		}
	}
	
	/**
	 * 数据加载的网络显示
	 */
	public void showEmptyView() {
		// The empty page appears only when no rows are held, so a failure with rows already loaded
		// keeps the grid visible.
		if (listData!=null&&(listData.size())>0) {
			emptyLinearLayout.setVisibility(View.GONE);
			smartRefreshLayout.setVisibility(View.VISIBLE);
		} else {
			smartRefreshLayout.setVisibility(View.GONE);
			// The message is chosen from the network state at the moment of display, not from the
			// result of the request.
			if (!NetworkUtils.isNetworkAvailable()) {
				errorText.setText(StringUtils.getResourcesString(R.string.net_disconnect_error));
			} else {
				errorText.setText("列表数据为空");
			}
			emptyLinearLayout.setVisibility(View.VISIBLE);
			smartRefreshLayout.setVisibility(View.GONE);
			emptyFilureLayout.setVisibility(View.VISIBLE);
			emptyLoadingLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Both animations are stopped because the handler does not track whether a refresh or a
	 * load-more started the request.
	 */
	public void onOverLoad() {
		smartRefreshLayout.finishLoadmore();
		smartRefreshLayout.finishRefresh();
	}
	


	@Override
	public void keyCodePressedHome() {
	}
	public boolean isClick = false;

	@Override
	public void onLoadmore(RefreshLayout refreshlayout) {
		// Continues after the last user received.
		httpRequestDiscoverCommunityList(lastSortkey);
	}

	@Override
	public void onRefresh(RefreshLayout refreshlayout) {
		// Cursor 0 makes the handler replace the whole list with the returned page.
		httpRequestDiscoverCommunityList(0);
	}
}
