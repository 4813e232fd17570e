/*
 * Offers two actions: choosing a list filter, or looking up a user by id. Tapping one of the three
 * type texts saves the filter for the current user in AppSharedData and returns it with RESULT_OK.
 * The text matching the stored filter is coloured orange. The id lookup runs
 * AccountApi.checkUserExist on the global thread pool and posts the parsed reply to mHandler. On
 * the main thread, the handler then opens LookPersonalHomePageActivity for that id or shows a
 * not-found or error toast.
 */
package com.gartavan.aiyou.ui.activity.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prirabex.voicegames.webapi.AccountApi;
import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.json.JsonBasicsBean;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;
import com.gartavan.aiyou.ui.activity.details.LookPersonalHomePageActivity;
import com.gartavan.aiyou.ui.view.CustomTitleBar;

/**
 * 在线列表筛选: 选择性别后以 search_type (-1 新秀, 0 男, 1 女) 返回首页 (请求码 1008);
 * 或按ID查找用户 (User.Exist), 存在则打开其主页。
 */
public class OnlineMemberSeasrchActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message codes for mHandler. Success covers both found and not found, told apart by whether
	 * msg.obj is null.
	 */
	private static final int CHECK_USER_SUCCESS = 1;
	private static final int CHECK_USER_FAILURE = 2;
	private TextView[] typeTexts;
	private EditText userIdEdit;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.online_member_search_activity;
	}

	@Override
	public void initViewsUIController() {
	}

	@Override
	public BaseController getUIController() {
		return null;
	}

	@Override
	public void initViewsAndListeners() {
		CustomTitleBar titleBar = (CustomTitleBar) findViewById(R.id.title_layout);
		titleBar.setShowBackTitle(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				finish();
			}
		});
		// 下标+(-1) 即筛选类型: 新秀 -1, 男 0, 女 1
		typeTexts = new TextView[] { (TextView) findViewById(R.id.search_type_new),
				(TextView) findViewById(R.id.search_type_male), (TextView) findViewById(R.id.search_type_female) };
		// Read with the same second argument, 1, that onClick uses when saving, so the read and
		// the write use the same stored entry.
		int searchType = AppSharedData.getSearchListType(LoginUserSession.getInstance().getUserId(), 1);
		for (int i = 0; i < typeTexts.length; i++) {
			typeTexts[i].setOnClickListener(this);
			// For example, a stored 0 colours index 1, and a value outside -1..1 colours none.
			if (i - 1 == searchType) {
				typeTexts[i].setTextColor(StringUtils.getResourceColor(R.color.orange_text_color));
			}
		}
		userIdEdit = (EditText) findViewById(R.id.search_user_id);
		Button searchBtn = (Button) findViewById(R.id.search_user_btn);
		searchBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.search_user_btn) {
			checkUserExist(userIdEdit.getText().toString().trim());
			return;
		}
		// Compares view identity against the three texts; a view matching none of them does
		// nothing.
		for (int i = 0; i < typeTexts.length; i++) {
			if (v == typeTexts[i]) {
				// Saved before returning, so the next visit highlights this choice.
				AppSharedData.saveSearchListType(LoginUserSession.getInstance().getUserId(), 1, i - 1);
				Intent data = new Intent();
				data.putExtra("search_type", i - 1);
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

	public void checkUserExist(final String userId) {
		if (StringUtils.stringEmpty(userId)) {
			showToast("请输入用户ID");
			return;
		}
		if (!NetworkUtils.isNetworkAvailable()) {
			showToast(R.string.net_disconnect_error);
			return;
		}
		AppUtils.KeyBoard(userIdEdit, false);
		showProgressDialog("正在查找…", true);
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
			@Override
			public void run() {
				String requestResult = AccountApi.getInstance().checkUserExist(userId);
				ResponseParse.getInstance().parseJsonData(requestResult, JsonBasicsBean.class, new ResponseListener() {
					@Override
					public void requestSuccess(Object result) {
						Message msg = new Message();
						msg.what = CHECK_USER_SUCCESS;
						// The user counts as existing only when the reply's data renders as "1".
						// The typed id is then passed on so the handler can open that user's page;
						// otherwise obj is null.
						msg.obj = "1".equals(String.valueOf(((JsonBasicsBean) result).data)) ? userId : null;
						mHandler.sendMessage(msg);
					}

					@Override
					public void requestFailure(int errorCode, String failureStr) {
						Message msg = new Message();
						msg.what = CHECK_USER_FAILURE;
						msg.obj = failureStr;
						mHandler.sendMessage(msg);
					}
				});
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			cancelProgressDialog();
			switch (msg.what) {
				case CHECK_USER_SUCCESS:
					if (msg.obj != null) {
						Bundle lookBundle = new Bundle();
						// The id is still the typed text and is parsed to a long for the profile
						// screen.
						lookBundle.putLong("personal_user_id", Long.parseLong(String.valueOf(msg.obj)));
						AppUtils.startForwardActivity(OnlineMemberSeasrchActivity.this, LookPersonalHomePageActivity.class, false, lookBundle);
					} else {
						showToast("该用户不存在");
					}
					break;
				case CHECK_USER_FAILURE:
					// A null error text falls back to a generic retry message.
					showToast(msg.obj != null ? String.valueOf(msg.obj) : "查找失败，请稍后重试");
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void keyCodePressedHome() {
	}
}
