/*
 * Shows a paged grid of online users that loads the next page on load-more and restarts from the
 * first page on pull-to-refresh. Each request runs AccountApi.getOnlineUserList on the global
 * thread pool, parses the reply into JsonOnlineMemberListUserBean and posts a success or failure
 * message to mHandler, which updates the list on the UI thread. lastSortkey is shared state: it is
 * set to the requested key when a request starts, tells the handler whether to replace or append,
 * and is then moved to the sortkey of the last user received. When there is no data, a tappable
 * empty/error panel replaces the refresh layout.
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
public class NewPeopleFragment extends BaseFragment implements View.OnClickListener, OnRefreshLoadmoreListener {

	private GridViewWithHeaderAndFooter lv_community_list;
	private SmartRefreshLayout smartRefreshLayout;
	private OnlineListAdapter adapter;
	private LinearLayout emptyLinearLayout;
	private LinearLayout emptyFilureLayout;
	private LinearLayout emptyLoadingLayout;
	private TextView errorText;
	private ProgressBar loadProgress;
	/**
	 * Paging cursor, where 0 means the first page. Example: a first request returns users whose
	 * last sortkey is 5123, so lastSortkey becomes 5123 and the next load-more passes 5123 to the
	 * API and appends what comes back.
	 */
	private long lastSortkey = 0;
	private View emptyView;
	/**
	 * Backing list for the adapter. A first-page reply replaces it with the parsed list itself,
	 * and later pages are appended to that list.
	 */
	private List<BasicsUserInfo> listData = new ArrayList<BasicsUserInfo>();

	private static final int GET_ONLINE_LIST_SUCCESS = 100;
	private static final int GET_ONLINE_LIST_FAILURE = 101;

	@Override
	public BaseController getUIController() {
		return null;
	}

	@Override
	public int getContentViewLayoutId() {
		return R.layout.tab_online_activity;
	}

	@Override
	public void initViewsUIController() {
	}

	@Override
	public void initViewsAndListeners() {
		initView();
		// The initial load starts from key 0, which makes the handler replace the list rather than
		// append to it.
		httpRequestDiscoverCommunityList(0);
	}

	public void httpRequestDiscoverCommunityList(final long sortKey) {
		// When offline, the failure path runs at once without touching lastSortkey or isClick, so
		// showEmptyView can show the network error.
		if (!NetworkUtils.isNetworkAvailable()) {
			mHandler.sendEmptyMessage(GET_ONLINE_LIST_FAILURE);
		} else {
			lastSortkey = sortKey;

			// Marks a request in flight, and clickEmptyView ignores taps until the handler clears
			// it; refresh and load-more do not check it.
			isClick = true;
			AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {

				@Override
				public void run() {
					String requestResult = AccountApi.getInstance().getOnlineUserList(sortKey, 2);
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

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_ONLINE_LIST_SUCCESS:
				// Recorded on every success, even when the reply holds no users.
				AppSharedData.setRefreshTimeByType(10);
				if (msg != null && msg.obj != null) {
					JsonOnlineMemberListUserBean communityListBean = (JsonOnlineMemberListUserBean) msg.obj;

					if (communityListBean != null && communityListBean.data != null) {
						List<BasicsUserInfo> communityList = communityListBean.data;

						if (communityList != null) {
							if (adapter != null) {
								// lastSortkey still holds the key this request was sent with, so 0
								// here means a refresh or first load.
								if (lastSortkey == 0) {
									listData = communityList;
								} else {
									listData.addAll(communityList);
								}
								adapter.ResetListData(listData);
							}

							// An empty page leaves lastSortkey at the requested key, so the next
							// load-more repeats the same request.
							if (communityList != null && communityList.size() > 0) {
								BasicsUserInfo lastInfo = communityList.get(communityList.size() - 1);
								if (lastInfo != null) {
									lastSortkey = lastInfo.sortkey;
								}
							}
						}
					}
				}

				// Both outcomes end the same way: allow empty-view taps again, choose between the
				// empty panel and the list, and stop any refresh or load-more animation.
				isClick = false;
				showEmptyView();
				onOverLoad();
				break;
			case GET_ONLINE_LIST_FAILURE:
				isClick = false;
				showEmptyView();
				onOverLoad();
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		// 加载失败
		emptyLinearLayout = (LinearLayout) fragmentView.findViewById(R.id.list_empty);
		emptyFilureLayout = (LinearLayout) fragmentView.findViewById(R.id.load_failure_layout);
		emptyLoadingLayout = (LinearLayout) fragmentView.findViewById(R.id.loading_layout);
		loadProgress = (ProgressBar) fragmentView.findViewById(R.id.loading_icon);
		errorText = (TextView) fragmentView.findViewById(R.id.error_text);
		Drawable drawable = getResources().getDrawable(R.drawable.empty_load_state);
		loadProgress.setIndeterminateDrawable(drawable);
		emptyLinearLayout.setOnClickListener(this);
		emptyView = fragmentView.findViewById(R.id.top_view);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			emptyView.setVisibility(View.GONE);
		}

		smartRefreshLayout = (SmartRefreshLayout) fragmentView.findViewById(R.id.refreshLayout);
		smartRefreshLayout.setOnRefreshLoadmoreListener(this);
		lv_community_list = (GridViewWithHeaderAndFooter) fragmentView.findViewById(R.id.lv_community_list);
		lv_community_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
		lv_community_list.setCacheColorHint(0x0000); // 设置滑动时的背景颜色为透明色
		adapter = new OnlineListAdapter(getActivity());
		lv_community_list.setAdapter(adapter);
		lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// Opens the user's home page, passing both the id and the whole BasicsUserInfo as
				// a Serializable.
				BasicsUserInfo basicsBBSInfo = adapter.getItem(position);
				if (basicsBBSInfo != null) {
					Bundle lookBundle = new Bundle();
					lookBundle.putLong("personal_user_id", basicsBBSInfo.id);
					lookBundle.putSerializable("personal_userinfo_key", basicsBBSInfo);
					AppUtils.startForwardActivity(getActivity(), LookPersonalHomePageActivity.class, false, lookBundle);
				}
			}
		});
	}

	public boolean isClick = false;

	// 空视图点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_empty:
			clickEmptyView();
			break;
		}
	}

	public void clickEmptyView() {
		// Retries with the current lastSortkey; after a failed first load that is still 0, so the
		// whole list is reloaded. The loading panel stays up until the handler calls showEmptyView
		// again.
		if (!isClick) {
			// 显示空视图loading
			emptyFilureLayout.setVisibility(View.GONE);
			emptyLinearLayout.setVisibility(View.VISIBLE);
			emptyLoadingLayout.setVisibility(View.VISIBLE);
			// 刷新数据
			httpRequestDiscoverCommunityList(lastSortkey);
		}
	}

	// 显示空视图
	public void showEmptyView() {
		// The choice depends on listData, not on the last reply, so a failed load-more keeps the
		// list shown. With no data, the error text says whether the network is down or the list is
		// just empty.
		if ((listData == null || listData.size() <= 0)) {
			smartRefreshLayout.setVisibility(View.GONE);
			if (!NetworkUtils.isNetworkAvailable()) {
				errorText.setText(StringUtils.getResourcesString(R.string.net_disconnect_error));
			} else {
				errorText.setText("列表数据为空");
			}
			emptyLinearLayout.setVisibility(View.VISIBLE);
			smartRefreshLayout.setVisibility(View.GONE);
			emptyFilureLayout.setVisibility(View.VISIBLE);
			emptyLoadingLayout.setVisibility(View.GONE);
		} else {
			emptyLinearLayout.setVisibility(View.GONE);
			smartRefreshLayout.setVisibility(View.VISIBLE);
		}
	}

	public void onOverLoad() {
		// Both are finished because the handler does not know which gesture started the request.
		smartRefreshLayout.finishLoadmore();

		smartRefreshLayout.finishRefresh();
	}

	@Override
	public void keyCodePressedHome() {

	}

	@Override
	public void onLoadmore(RefreshLayout refreshlayout) {
		httpRequestDiscoverCommunityList(lastSortkey);
	}

	@Override
	public void onRefresh(RefreshLayout refreshlayout) {
		httpRequestDiscoverCommunityList(0);
	}

}
