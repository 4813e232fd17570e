/*
 * Shows the user's blacklist as a list with pull-to-refresh and load-more. getBlackListHttpRequest
 * fetches a page through AccountApi on the app's thread pool, parses it into JsonBlackListBean and
 * posts the outcome to mHandler, which updates the list on the activity's thread. The field
 * sortkey is the paging cursor shared by these steps: 0 asks for the first page and replaces the
 * data, any other value appends, and after each non-empty page it becomes the last row's sortkey.
 * A broadcast receiver, alive from initViewsUIController to onDestroy, removes a user from the
 * shown list when a matching broadcast arrives. Tapping a row opens that user's personal page.
 */
package com.gartavan.aiyou.ui.activity.setting;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.prirabex.voicegames.webapi.AccountApi;
import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.GlideUtils;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.json.JsonBlackListBean;
import com.gartavan.aiyou.json.JsonBlackListBean.BlackItemInfo;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;
import com.gartavan.aiyou.ui.activity.details.LookPersonalHomePageActivity;
import com.gartavan.aiyou.ui.view.CustomTitleBar;
import com.gartavan.aiyou.ui.view.MyTextView;
import com.gartavan.aiyou.ui.view.RoundImageView;

import java.util.List;

/**
 * 黑名单列表
 * 
 * 
 */
public class BlackListActivity extends BaseActivity implements OnRefreshLoadmoreListener {

	/**
	 * Message codes for mHandler: success carries the parsed bean, and failure carries the error
	 * text, or nothing when the network is down.
	 */
	private static final int GET_Black_LIST_SUCCESS = 0x0064;
	
	private static final int GET_Black_LIST_FAILURE = 0x0065;

	private CustomTitleBar titleBar;
	
	private ListView lv_community_list;

	private BlackListAdapter goldListAdapter;
	
	private List<BlackItemInfo> goldListData;
	
	/**
	 * For example, after a refresh returns rows whose last sortkey is 870, this becomes 870, and
	 * the next load-more requests 870 and appends the result.
	 */
	private long sortkey = 0; // 获取时服务器数据排序值
	
	private SmartRefreshLayout smartRefreshLayout;
	
	private IntentFilter filter;
	
	private BlackResultReceiver blackReceiver;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.setting_blacklist_activity;
	}

	@Override
	public void initViewsUIController() {
		//定义满足一个条件或多个条件的IntentFilter对象
        filter = new IntentFilter();
        filter.addAction("com.gartavan.aiyou.black_opera");
        //自定义接收广播的内部类对象，并且在activity中动态注册广播
        blackReceiver = new BlackResultReceiver();
        // Unregistered in onDestroy; the filter holds only this single action string.
        registerReceiver(blackReceiver, filter);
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
			public void callback(int eventModel, Object data) {
				BlackListActivity.this.finish();
			}
		});
	        
		smartRefreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);
		smartRefreshLayout.setOnRefreshLoadmoreListener(this);
		
		lv_community_list = (ListView) findViewById(R.id.show_black_list);
		lv_community_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
		lv_community_list.setCacheColorHint(0);
		goldListAdapter = new BlackListAdapter(this);
		lv_community_list.setAdapter(goldListAdapter);
		lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem returns null for a position outside the list, and the tap is then
				// ignored; otherwise the row's userid goes to the personal page under the key
				// personal_user_id.
				BlackItemInfo basicsBBSInfo = goldListAdapter.getItem(position);
				if(basicsBBSInfo != null){
					Bundle lookBundle = new Bundle();
					lookBundle.putLong("personal_user_id",
							basicsBBSInfo.userid);
					AppUtils.startForwardActivity(BlackListActivity.this,
							LookPersonalHomePageActivity.class, false,
							lookBundle);
				}
			}
		});
        
		// The first page is loaded with cursor 0 as soon as the views exist.
		getBlackListHttpRequest(0);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (blackReceiver != null) {
			this.unregisterReceiver(blackReceiver);
			blackReceiver = null;
		}
	}

	/**
	 * 热键回到桌面监听
	 */
	@Override
	public void keyCodePressedHome() {
	}
	
	public void showEmptyView(){
		// With no data (null or zero rows), the whole refresh layout is hidden.
		if(goldListData != null && goldListData.size() >0){
			smartRefreshLayout.setVisibility(View.VISIBLE);
		}else{
			smartRefreshLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 获取黑名单列表
	 */
	public void getBlackListHttpRequest(final long sortKey){
		// Without a network, only the failure message is sent; the cursor is left unchanged, and
		// the handler closes the refresh indicators.
		if(!NetworkUtils.isNetworkAvailable()){
			mHandler.sendEmptyMessage(GET_Black_LIST_FAILURE);
		}else{
			// Stored before the request so the handler can tell a first page (0) from an appended
			// page when the answer arrives.
			sortkey = sortKey;
			AppContext.getInstance()
					.getGlobalThreadPools().execute(new Runnable() {

						@Override
						public void run() {
							// Runs on a pool thread, so the network call and parsing stay off the
							// UI thread; results reach the views only through mHandler.
							String requestResult = AccountApi
									.getInstance()
									.getUserBlackList(sortKey);
							ResponseParse.getInstance().parseJsonData(requestResult, JsonBlackListBean.class, 
									new ResponseListener() {
								
								@Override
								public void requestSuccess(Object result) {
									// A null parsed result sends no message.
									if(result != null){
										Message msg = new Message();
										msg.what = GET_Black_LIST_SUCCESS;
										msg.obj = result;
										mHandler.sendMessage(msg);
									}
								}
								
								@Override
								public void requestFailure(int errorCode, String failureStr) {
									Message msg = new Message();
									msg.what = GET_Black_LIST_FAILURE;
									msg.obj = failureStr;
									mHandler.sendMessage(msg);
								}
							});
						}
					});
		}
	}
	
	public void onOverLoad(){
		// Both indicators are closed because either a refresh or a load-more may have started the
		// request.
		smartRefreshLayout.finishLoadmore();
		smartRefreshLayout.finishRefresh();
	}
	
	@Override
	public void onLoadmore(RefreshLayout refreshlayout) {
		// Continues from the cursor left by the last non-empty page, while onRefresh restarts from
		// 0.
		getBlackListHttpRequest(sortkey);
	}

	@Override
	public void onRefresh(RefreshLayout refreshlayout) {
		getBlackListHttpRequest(0);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			JsonBlackListBean historyListBean = null;
			List<BlackItemInfo> communityList = null;
			switch (msg.what) {
			case GET_Black_LIST_SUCCESS:
				AppSharedData.setRefreshTimeByType(10);
				if(msg.obj != null){
					historyListBean = (JsonBlackListBean) msg.obj;
				}
				if (historyListBean != null) {
					if(historyListBean != null && historyListBean.data != null){
						communityList = historyListBean.data;
						if(communityList != null && communityList.size() >0){
							if(goldListAdapter != null){
								// A cursor of 0 marks a first page, which replaces the data; any
								// other cursor appends to goldListData, which must already hold an
								// earlier page.
								if(sortkey == 0){
									goldListData = communityList;
								}else{
									goldListData.addAll(communityList);
								}
								goldListAdapter.ResetListData(goldListData);
								if(sortkey == 0){
									// Only a first page scrolls the list back to the top.
									lv_community_list.setSelection(0);
								}
								// The last row's sortkey becomes the cursor for the next
								// load-more; an empty page leaves both the cursor and the list
								// unchanged.
								BlackItemInfo lastInfo = communityList.get(communityList.size()-1);
								if(lastInfo != null){
									sortkey = lastInfo.sortkey;
								}
							}
						}
					}
				}
				// Runs after every success message, as the failure branch also does, so the empty
				// state and the refresh indicators are updated after every answer.
				showEmptyView();
				onOverLoad();
				break;
				
			case GET_Black_LIST_FAILURE:
				showEmptyView();
				onOverLoad();
				break;
				
			default:
				break;
			}
		}
	};

	private class BlackListAdapter extends BaseAdapter {
		private List<BlackItemInfo> allArrayList;
		
		private LayoutInflater inflater;
		
		private Context context;
		
		private BlackListHolder blackHolder;

		public BlackListAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Null or empty lists are ignored and the adapter keeps its previous data; a non-empty
		 * list is kept by reference, not copied.
		 */
		public void ResetListData(List<BlackItemInfo> liArrayList) {
			if (liArrayList != null && liArrayList.size() > 0) {
				allArrayList = liArrayList;
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			// Zero until a non-empty list has been set.
			return allArrayList != null && allArrayList.size() > 0 ? allArrayList
					.size() : 0;
		}

		@Override
		public BlackItemInfo getItem(int position) {
			return allArrayList != null && position > -1
					&& position < allArrayList.size() ? allArrayList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// On first use, inflates a row and caches its views in a holder set as the tag;
			// recycled rows reuse that holder.
			if (convertView == null) {
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.black_list_item, null);
				blackHolder = new BlackListHolder();
				blackHolder.itemTime = (MyTextView) convertView
						.findViewById(R.id.tv_report_time);
				blackHolder.itemNickName = (MyTextView) convertView.findViewById(R.id.tv_community_user_name);
				blackHolder.itemFace = (RoundImageView) convertView
						.findViewById(R.id.iv_community_face);
				convertView.setTag(blackHolder);
			} else {
				blackHolder = (BlackListHolder) convertView
						.getTag();
			}

			BlackItemInfo getData = getItem(position);
			if (getData != null) {
				if (getData != null) {
					GlideUtils.loadImage(getData.userthumb, blackHolder.itemFace);

					// Time and nickname are set only when the values are non-empty.
					if (!StringUtils.stringEmpty(getData.addtime)) {
						blackHolder.itemTime.setText("拉黑时间:" + getData.addtime);
					}
					
					if(!StringUtils.stringEmpty(getData.usernickname)){
						blackHolder.itemNickName.setText(getData.usernickname);
					}
				}
			}

			return convertView;
		}
	}

	private class BlackListHolder {
		private RoundImageView itemFace;// 头像
		private MyTextView itemNickName;//昵称
		private MyTextView itemTime;// 拉黑时间
	}
	
	public class BlackResultReceiver extends BroadcastReceiver{

		/**
		 * 接收广播
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.gartavan.aiyou.black_opera".equals(action)){
				long lookPersionUserid = intent.getLongExtra("personal_user_id", 0);
				int blackType = intent.getIntExtra("com.gartavan.aiyou.black_type_key", 0);
				// Acts only when the extras carry a positive user id and black type 2; any other
				// values leave the list as it is.
				if(lookPersionUserid > 0 && blackType == 2){
					removeUserToBlackList(lookPersionUserid);
				}
			}
		}
		
	}

	/**
	 * 从黑名单列表中删除人员
	 * 
	 * @param loolPersionID
	 */
	public void removeUserToBlackList(long loolPersionID){
		// Removes the first entry with this userid and stops, then resets the adapter and the
		// empty view; when nothing matches, nothing changes.
		if(goldListData != null && goldListData.size() > 0){
			for(int i=0;i<goldListData.size();i++){
				BlackItemInfo blackItemInfo = goldListData.get(i);
				if(blackItemInfo != null && blackItemInfo.userid == loolPersionID){
					goldListData.remove(i);
					if(goldListAdapter != null){
						goldListAdapter.ResetListData(goldListData);
					}
					showEmptyView();
					return;
				}
			}
		}
	}
	
}
