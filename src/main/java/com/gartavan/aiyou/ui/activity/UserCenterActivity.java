/*
 * Drives the logged-in user's own profile tab. Each time the screen resumes, it fills the
 * nickname, id, follow and fan counts, avatar and auth prompt from the locally stored user record,
 * and shows or hides the audit label from a stored review flag. It also starts a visitor-count
 * request on the app thread pool. Most row clicks open another activity, but the pp coin row calls
 * an account API on a pool thread. Background results return to the main thread through mHandler,
 * which updates the visitor count text or shows a toast. onResume uses views that
 * initViewsAndListeners assigns, so that method must run first.
 */
package com.gartavan.aiyou.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirabex.voicegames.webapi.AccountApi;
import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.GlideUtils;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.db.DB_MyUsers;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.json.JsonOneSelfUserInfo;
import com.gartavan.aiyou.json.JsonRecordBean;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;
import com.gartavan.aiyou.ui.activity.details.EditPersonalHomePageActivity;
import com.gartavan.aiyou.ui.activity.details.FollowFansUserListActivity;
import com.gartavan.aiyou.ui.activity.setting.FeedBackActivity;
import com.gartavan.aiyou.ui.activity.setting.FemaleChargeActivity;
import com.gartavan.aiyou.ui.activity.setting.MyWalletActivity;
import com.gartavan.aiyou.ui.activity.setting.PerfectUserInfoActivity;
import com.gartavan.aiyou.ui.activity.setting.TakeCertificationActivity;
import com.gartavan.aiyou.ui.activity.setting.ThirdSharedActivity;
import com.gartavan.aiyou.ui.activity.setting.TopUpCoinsActivity;
import com.gartavan.aiyou.ui.activity.setting.UserAuthActivity;
import com.gartavan.aiyou.ui.activity.setting.UserSettingActivity;
import com.gartavan.aiyou.ui.activity.setting.VipMembersActivity;
import com.gartavan.aiyou.ui.activity.setting.VisitorsToRecordActivity;
import com.gartavan.aiyou.ui.view.MyTextView;

/**
 * 我的主页TAB页
 */
@SuppressLint("NewApi")
public class UserCenterActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message codes posted to mHandler by getVisitorsCountHttpRequest; the pp coin result uses the
	 * separate literal code 1001.
	 */
	private static final int GET_GVISITORS_COUNT_SUCCESS = 100;
	private static final int GET_GVISITORS_COUNT_FAILURE = 101;
	/** 显示用户信息* */
	private LinearLayout showUserInfoLayout;
	/** 未认证布局* */
	private LinearLayout authLayout;
	/** 认证提示* */
	private MyTextView authTips;
	/** 未填写信息布局* */
	private LinearLayout fullUserInfoLayout;
	/** 填写信息提示* */
	private MyTextView fullUserTips;
	/** 昵称* */
	private TextView nickText;
	/** id* */
	private TextView useridText;
	/** 我的钱包* */
	private RelativeLayout myWalletLayout;
	/** 充值礼币* */
	private RelativeLayout goldCoinsLayout;
	/**
	 * Unlike the other rows, a click on this row does not open a screen; it sends a pp coin
	 * request (see onClick).
	 */
	private RelativeLayout ppCoinsLayout;
	/** 查看VIP布局* */
	private RelativeLayout vipLayout;
	/** 免费赚金币 **/
	private RelativeLayout freeGoldLayout;
	/** 照片认证* */
	private RelativeLayout takeLayout;
	/** 访客记录 **/
	private RelativeLayout visitorsRecordLayout;
	/** 积分充值* */
	private RelativeLayout chargeLayout;
	/** 意见反馈* */
	private RelativeLayout feedLayout;
	/** 设置* */
	private RelativeLayout settingLayout;
	/** 访问记录数* */
	private MyTextView visitorsCountText;
	/** 我的钱包/我的收益标题* */
	private MyTextView updateText;
	/** 头像* */
	private ImageView ImageHead;
	/** 关注* */
	private TextView guanzhuText;
	/** 粉丝* */
	private TextView fensiText;
	
	/** 审核状态 **/
	private TextView auditText;
	

	/** 访问记录数 默认0* */
	private int visitorsCount = 0;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.tab_user_layout;
	}

	@Override
	public BaseController getUIController() {
		return null;
	}

	@Override
	public void initViewsUIController() {
	
	}

	/**
	 * Refreshes from stored data on every resume, so changes made in screens opened from here show
	 * up on return.
	 */
	@Override
	public void onResume() {
		super.onResume();
		showUserInfo();
		getVisitorsCountHttpRequest();
		
		// Only a stored value of 1 shows the audit label; any other value hides it.
		int review = DB_MyUsers.queryUserFieldTypeInteger("review");
		if(review==1){
			auditText.setVisibility(View.VISIBLE);
		}else{
			auditText.setVisibility(View.GONE);
		}
	}

	@Override
	public void initViewsAndListeners() {
		showUserInfoLayout = (LinearLayout) findViewById(R.id.show_userinfo_layout);
		authLayout = (LinearLayout) findViewById(R.id.auth_tip_layout);
		authTips = (MyTextView) findViewById(R.id.auth_tip_text);
		authLayout.setOnClickListener(this);
		fullUserInfoLayout = (LinearLayout) findViewById(R.id.fill_info_layout);
		fullUserTips = (MyTextView) findViewById(R.id.fill_info_tips);
		updateText = (MyTextView) findViewById(R.id.update_text);
		auditText = (TextView) findViewById(R.id.audit_state_text); 
		// Sex code 1 switches the wording to points (积分) and income; every other code uses coins
		// (金币) and wallet. The chosen word fills the placeholder of the full_info_tips resource.
		String tipTypeText;
		if (LoginUserSession.getInstance().getCurrentSex() == 1) {
			tipTypeText = "积分";
			authTips.setText("申请更多特权、收获更多积分");
			updateText.setText("我的收益");
		} else {
			tipTypeText = "金币";
			authTips.setText("申请更多特权");
			updateText.setText("我的钱包");
		}
		fullUserTips.setText(StringUtils.getResourcesString(R.string.full_info_tips, tipTypeText));
		showUserInfoLayout.setOnClickListener(this);
		fullUserInfoLayout.setOnClickListener(this);

		myWalletLayout = (RelativeLayout) findViewById(R.id.my_wallet_layout);
		goldCoinsLayout = (RelativeLayout) findViewById(R.id.gold_coins_layout);
		ppCoinsLayout = (RelativeLayout) findViewById(R.id.pp_coins_layout);
		vipLayout = (RelativeLayout) findViewById(R.id.vip_layout);
		freeGoldLayout = (RelativeLayout) findViewById(R.id.free_gold_layout);
		takeLayout = (RelativeLayout) findViewById(R.id.visitors_take_layout);
		visitorsRecordLayout = (RelativeLayout) findViewById(R.id.visitors_record_layout);
		chargeLayout = (RelativeLayout) findViewById(R.id.charge_layout);
		feedLayout = (RelativeLayout) findViewById(R.id.feed_layout);
		settingLayout = (RelativeLayout) findViewById(R.id.setting_layout);

		visitorsCountText = (MyTextView) findViewById(R.id.visitors_record_count);

		guanzhuText = (TextView) findViewById(R.id.guanzhu_layout);
		fensiText = (TextView) findViewById(R.id.fensi_layout);
		guanzhuText.setOnClickListener(this);
		fensiText.setOnClickListener(this);

		// The same sex check as above also relabels the free-earning row to points for code 1.
		if (LoginUserSession.getInstance().getCurrentSex() == 1) {
			// 女
			((MyTextView)findViewById(R.id.free_gold_textview)).setText("免费赚积分");
			chargeLayout.setVisibility(View.VISIBLE);
		} else {
			chargeLayout.setVisibility(View.GONE);
		}
		chargeLayout.setVisibility(View.GONE);
		myWalletLayout.setOnClickListener(this);
		goldCoinsLayout.setOnClickListener(this);
		ppCoinsLayout.setOnClickListener(this);
		vipLayout.setOnClickListener(this);
		freeGoldLayout.setOnClickListener(this);
		takeLayout.setOnClickListener(this);
		visitorsRecordLayout.setOnClickListener(this);
		chargeLayout.setOnClickListener(this);
		feedLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);

		nickText = (TextView) findViewById(R.id.nick_name);
		useridText = (TextView) findViewById(R.id.user_id);
		ImageHead = (ImageView) findViewById(R.id.image_head);
	}

	/**
	 * Reads the stored user record; when it is null, every view keeps whatever it showed before.
	 */
	public void showUserInfo() {
		JsonOneSelfUserInfo.BasicsMySelefUserInfo myUsersInfo = DB_MyUsers.queryUserInfo();
		if (myUsersInfo != null) {
			// auth == 1 counts as verified and hides the prompt; any other value keeps it visible
			// and clickable.
			if (myUsersInfo.auth == 1) {
				authLayout.setVisibility(View.GONE);
			} else {
				authLayout.setVisibility(View.VISIBLE);
			}

			// 关注
			guanzhuText.setText("关注(" + myUsersInfo.concern + ")");
			// 粉丝
			fensiText.setText("粉丝(" + myUsersInfo.concerned + ")");

			// An empty nickname leaves the previous text in place instead of blanking it.
			if (!StringUtils.stringEmpty(myUsersInfo.nickname)) {
				nickText.setText(myUsersInfo.nickname);
			}
			String userIdStr = StringUtils.getResourcesString(R.string.app_id_str);
			// A non-positive stored id falls back to the session's user id. For example, id 0 with
			// session id 8 gives the app_id_str label followed by ":8".
			if (myUsersInfo.id > 0) {
				useridText.setText(userIdStr + ":" + myUsersInfo.id);
			} else {
				useridText.setText(userIdStr + ":" + LoginUserSession.getInstance().getUserId());
			}
			// 用户头像
			GlideUtils.loadPriorityCircleImage(myUsersInfo.thumb, myUsersInfo.face, ImageHead);

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fill_info_layout:// 填写信息
			AppUtils.startForwardActivity(UserCenterActivity.this, PerfectUserInfoActivity.class, false);
			break;
		case R.id.my_wallet_layout:// 我的钱包
			AppUtils.startForwardActivity(UserCenterActivity.this, MyWalletActivity.class, false);

			break;
		case R.id.gold_coins_layout:// 充值礼币

			AppUtils.startForwardActivity(UserCenterActivity.this, TopUpCoinsActivity.class, false);
			break;
		case R.id.show_userinfo_layout:// 显示个人信息

			// Passes the current user's id and the stored record, converted to the basic-info
			// type, to the profile editor.
			Bundle bundle = new Bundle();
			bundle.putLong("personal_user_id", LoginUserSession.getInstance().getUserId());
			bundle.putSerializable("personal_userinfo_key", LoginUserSession.conversionDBUserinfoToBasicsInfo());
			AppUtils.startForwardActivity(UserCenterActivity.this, EditPersonalHomePageActivity.class, false, bundle);

			break;
		case R.id.guanzhu_layout:// 关注
			Bundle guanzhuBundle = new Bundle();
			// look_list_type selects the list in FollowFansUserListActivity: 0 for this follow
			// row, 1 for the fans row below.
			guanzhuBundle.putInt("look_list_type", 0);
			AppUtils.startForwardActivity(UserCenterActivity.this, FollowFansUserListActivity.class, false,
					guanzhuBundle);
			break;
		case R.id.fensi_layout:// 粉丝
			Bundle fengsiBundle = new Bundle();
			fengsiBundle.putInt("look_list_type", 1);
			AppUtils.startForwardActivity(UserCenterActivity.this, FollowFansUserListActivity.class, false,
					fengsiBundle);
			break;
		case R.id.auth_tip_layout:// 认证提示
			AppUtils.startForwardActivity(UserCenterActivity.this, UserAuthActivity.class, false);
			break;
		case R.id.pp_coins_layout:// pp币
			// The API call runs off the main thread, and its raw response string goes back as
			// message 1001. Unlike the visitor request, no network availability check is made
			// first.
			AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
				@Override
				public void run() {
					String requestResult = AccountApi.getInstance().GetPPCoins("" + 
													LoginUserSession.getInstance().getUserId());
					Message msg = new Message();
					msg.what = 1001;
					msg.obj = requestResult;
					mHandler.sendMessage(msg);
				}
			});
			break;
		case R.id.vip_layout:// VIP
			AppUtils.startForwardActivity(UserCenterActivity.this, VipMembersActivity.class, false);
			break;
		case R.id.free_gold_layout:// 免费赚金币
			AppUtils.startForwardActivity(UserCenterActivity.this, ThirdSharedActivity.class, false);
			break;
		case R.id.visitors_take_layout:// 真人认证
			AppUtils.startForwardActivity(UserCenterActivity.this, TakeCertificationActivity.class, false);
			break;
		case R.id.visitors_record_layout:// 访问记录
			AppUtils.startForwardActivity(UserCenterActivity.this, VisitorsToRecordActivity.class, false);
			break;
		case R.id.charge_layout:// 积分充值
			AppUtils.startForwardActivity(UserCenterActivity.this, FemaleChargeActivity.class, false);
			break;
		case R.id.feed_layout:// 意见反馈
			AppUtils.startForwardActivity(UserCenterActivity.this, FeedBackActivity.class, false, null, true);
			break;
		case R.id.setting_layout:// 设置
			AppUtils.startForwardActivity(UserCenterActivity.this, UserSettingActivity.class, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Built with the no-argument Handler constructor while the activity is being constructed, so
	 * it is bound to that thread's looper. handleMessage therefore runs where the views can be
	 * touched.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// The object is the JsonRecordBean from the parse callback, whose data field holds the
			// count as a string.
			case GET_GVISITORS_COUNT_SUCCESS:
				if (msg.obj != null) {
					JsonRecordBean recordBean = (JsonRecordBean) msg.obj;
					if (recordBean != null) {
						String count = recordBean.data;
						try {
							// An empty data string keeps the count from an earlier resume, because
							// visitorsCount is a field. For data "3", the text becomes "+3"; for
							// "0", the text is not changed.
							if (!StringUtils.stringEmpty(count)) {
								visitorsCount = Integer.parseInt(count);

							}
							if (visitorsCount > 0) {
								visitorsCountText.setText("+" + visitorsCount);
							}
						} catch (Exception e) {
							visitorsCount = 0;
						}
					}
				}
				break;
			// Offline and failed requests both land here and change nothing on screen.
			case GET_GVISITORS_COUNT_FAILURE:
			
				break;
			case 1001:
				// 领取pp币的结果
				if (msg.obj != null) {
					String data = (String) msg.obj;
					// The check counts as success only if "200" occurs after the first character
					// of the response. For example, {"code":200} gives success, while a response
					// that starts with "200" gives the failure toast.
					if (data.indexOf("200") > 0) {
						showToast("领取成功");

					} else {
						showToast("领取失败或重复领取");
					}
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Runs on every resume, so the count is fetched again each time the tab comes back into view.
	 */
	public void getVisitorsCountHttpRequest() {
		// With no network, the request is skipped and the failure code is posted straight away.
		if (!NetworkUtils.isNetworkAvailable()) {

			mHandler.sendEmptyMessage(GET_GVISITORS_COUNT_FAILURE);
		} else {
			AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
				@Override
				public void run() {
					// The request and the parse both run on the pool thread; the parse callbacks
					// only post messages, so no view is touched off the main thread.
					String requestResult = AccountApi.getInstance().getAccesHistoryCount();
					ResponseParse.getInstance().parseJsonData(requestResult, JsonRecordBean.class,
							new ResponseListener() {
								@Override
								public void requestSuccess(Object result) {
									// A successful parse that yields null posts nothing, which
									// leaves the count text as it was.
									if (result != null) {
										Message msg = new Message();
										msg.what = GET_GVISITORS_COUNT_SUCCESS;
										msg.obj = result;
										mHandler.sendMessage(msg);
									}
								}

								@Override
								public void requestFailure(int errorCode, String failureStr) {
									Message msg = new Message();
									msg.what = GET_GVISITORS_COUNT_FAILURE;
									// The failure text is attached to the message, but the failure
									// case in handleMessage does not read it.
									msg.obj = failureStr;
									mHandler.sendMessage(msg);
								}
							});
				}
			});

		}
	}



	/**
	 * Home-key presses are ignored on this screen.
	 */
	@Override
	public void keyCodePressedHome() {

	}

}
