/*
 * Runs a search for random online users and lists them so the user can call one. Opening the
 * screen or tapping the refresh icon shows a pulsing animation and, after one second, asks the IM
 * session for random friends. The reply comes back as a broadcast of comma-separated ids. Each id
 * is fetched on the global thread pool, and each result is handed to mHandler on the main thread.
 * Once the number of finished fetches equals the number of ids, the list is shown, and its call
 * button opens the calling screen with that row's user.
 */
package com.gartavan.aiyou.ui.activity.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirabex.voicegames.voip.ImSession;
import com.prirabex.voicegames.webapi.AccountApi;
import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.DateFormatUtils;
import com.gartavan.aiyou.common.GlideUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.json.JsonRandomUserInfoBean;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;
import com.gartavan.aiyou.ui.view.CustomTitleBar;
import com.gartavan.aiyou.ui.view.DiffuseView;
import com.gartavan.aiyou.ui.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class TakesTwoActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "TakesTwoActivity";
	private IntentFilter intentFilter;

	private GetRandomUserListReceiver getRandomUserListReceiver = null;
	private DiffuseView mDiffuseView;
	private RelativeLayout randomLayout;
	private LinearLayout resultShowLayout;
	private ImageView switchListBtn;
	/**
	 * Message codes the background fetch sends to mHandler; they tell it whether the item in
	 * msg.obj is a parsed bean or an error string.
	 */
	private final static int READ_USER_INFO_SUCCESS = 1;
	private final static int READ_USER_INFO_FAILURE = 2;
	/**
	 * Rebuilt by the receiver for each new batch of ids and filled only by mHandler, so it is
	 * touched only on the main thread.
	 */
	private List<JsonRandomUserInfoBean.BasicsLookRandomUserInfo> userList;
	/**
	 * Counts finished fetches, successful or not, for the current batch; it is compared with
	 * randomUserIdList's size to decide when the list is complete.
	 */
	private int userIndex = 0;
	/**
	 * Null until the first broadcast arrives, so getRanmdoUserInfoOver shows nothing before then.
	 */
	private ArrayList<Long> randomUserIdList = null;
	/**
	 * Kept so that a new request can cancel a pending one.
	 */
	private CountDownTimer mDownTimer = null;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.takes_two_activity;
	}

	@Override
	public void initViewsUIController() {
		// The receiver is unregistered in onDestroy, and the action added here must match the one
		// onReceive checks.
		getRandomUserListReceiver = new GetRandomUserListReceiver();
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.abao.yuai_talkrandomfriend");
		registerReceiver(getRandomUserListReceiver, intentFilter);

	}

	@Override
	public BaseController getUIController() {
		return null;
	}

	@Override
	public void initViewsAndListeners() {
		final CustomTitleBar titleBarView = (CustomTitleBar) findViewById(R.id.title_layout);
		titleBarView.setShowBackTitle(new FastCallBack() {

			@Override
			public void callback(int eventModel, Object ob) {
				finish();
			}
		});
		randomLayout = (RelativeLayout) findViewById(R.id.random_layout);
		resultShowLayout = (LinearLayout) findViewById(R.id.random_result_layout);
		switchListBtn = (ImageView) findViewById(R.id.change_list_icon);
		switchListBtn.setOnClickListener(this);

		mDiffuseView = (DiffuseView) findViewById(R.id.diffuseView);
		mDiffuseView.setStyle(Paint.Style.FILL);
		mDiffuseView.setColor(StringUtils.getResourceColor(R.color.takes_two_circle_color));
		mDiffuseView.setInterpolator(new LinearOutSlowInInterpolator());
		mDiffuseView.start();
		// The first search starts as soon as the screen opens, with no tap needed.
		getRandoUserInfo();
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.start_call_btn:
			// The tag is set by the adapter's getView to the row's user; a row whose item was out
			// of range carries a null tag, and the tap does nothing.
			if (view.getTag() != null) {
				JsonRandomUserInfoBean.BasicsLookRandomUserInfo callUserInfo = (JsonRandomUserInfoBean.BasicsLookRandomUserInfo) view.getTag();
				if (callUserInfo != null) {
					Bundle callBound = new Bundle();
					if (callUserInfo != null) {
						callBound.putString("friend_face", callUserInfo.face);
						callBound.putInt("friend_sex", callUserInfo.sex);
						callBound.putLong("friend_id", callUserInfo.id);
						callBound.putString("friend_name", callUserInfo.nickname);
						// The peer's face, sex, id and nickname are passed on with a fixed scene
						// type of 3.
						callBound.putInt("scene_type", 3);
						AppUtils.startForwardActivity(this, Calling_Out_Activity.class, false, callBound, true);
					}
				}
			}
			break;
		// Refresh reruns the whole cycle: animation, one-second wait, IM request and a new
		// broadcast.
		case R.id.change_list_icon:
			// 更改列表数据
			getRandoUserInfo();

			break;
		default:
			break;
		}
	}

	@Override
	public void keyCodePressedHome() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Checking for null and then clearing the field avoids a second unregisterReceiver call,
		// which would throw IllegalArgumentException.
		if (getRandomUserListReceiver != null) {
			unregisterReceiver(getRandomUserListReceiver);
			getRandomUserListReceiver = null;
		}
	}

	/**
	 * 1秒后请求随机在线用户列表
	 */
	public void startCountDownTimer() {
		// Cancelling first means that rapid refresh taps send only one IM request, because each
		// tap restarts the one-second wait.
		if (mDownTimer != null)
			mDownTimer.cancel();

		// The interval equals the total time, so only onFinish does any work.
		mDownTimer = new CountDownTimer(1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// 发送IM 通知在线列表
				ImSession.GetInstance().GetRandomFriend();
			}
		};
		mDownTimer.start();
	}

	public void readUsersInfo() {
		if (randomUserIdList != null && randomUserIdList.size() > 0) {
			// One background fetch starts per positive id, and the fetches run on the pool at
			// once, so userList fills in the order they complete rather than in id order.
			for (Long userId : randomUserIdList) {
				if (userId > 0) {
					readLookUserInfo(userId);
				}
			}
		}
	}

	public void readLookUserInfo(final long userId) {
		// The network call stays off the main thread, and both callbacks forward their result to
		// mHandler instead of touching views or userList.
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
			@Override
			public void run() {
				String requestResult = AccountApi.getInstance().getBasicRandomUserInfo(userId);
				ResponseParse.getInstance().parseJsonData(requestResult, JsonRandomUserInfoBean.class, new ResponseListener() {
					@Override
					public void requestSuccess(Object result) {
						Message msg = new Message();
						msg.what = READ_USER_INFO_SUCCESS;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}

					@Override
					public void requestFailure(int errorCode, String failureStr) {
						Message msg = new Message();
						msg.what = READ_USER_INFO_FAILURE;
						msg.obj = failureStr;
						mHandler.sendMessage(msg);
					}
				});
			}
		});
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread. Both outcomes advance userIndex, so a failed fetch still counts toward
	 * completion: three ids with one failure end at userIndex 3 with a two-row list.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case READ_USER_INFO_SUCCESS:
				// A success whose data is null still counts as finished but adds no row.
				if (msg.obj != null) {
					JsonRandomUserInfoBean requestResult = (JsonRandomUserInfoBean) msg.obj;
					if (requestResult.data != null) {
						JsonRandomUserInfoBean.BasicsLookRandomUserInfo looksuser = requestResult.data;
						if (looksuser != null) {
							userList.add(looksuser);
						}
					}
				}
				userIndex++;
				getRanmdoUserInfoOver(userIndex);
				break;
			case READ_USER_INFO_FAILURE:
				userIndex++;
				getRanmdoUserInfoOver(userIndex);
				break;
			}
		}
	};

	public void getRandoUserInfo() {
		randomLayout.setVisibility(View.VISIBLE);
		mDiffuseView.start();
		resultShowLayout.setVisibility(View.GONE);
		startCountDownTimer();
	}

	public void getRanmdoUserInfoOver(int readIndex) {
		mDiffuseView.stopImmediately();
		// The list appears only when every fetch for this batch has reported, that is, when the
		// count equals the number of parsed ids.
		if (randomUserIdList != null && randomUserIdList.size() == readIndex) {
			ListView resultListView = (ListView) findViewById(R.id.user_list);
			// A new adapter is built for each batch over that batch's userList.
			RandomListAdapter userListAdapter = new RandomListAdapter(TakesTwoActivity.this, userList, TakesTwoActivity.this);
			resultListView.setAdapter(userListAdapter);
			randomLayout.setVisibility(View.GONE);
			resultShowLayout.setVisibility(View.VISIBLE);
			// Replays the ListView's layout animation so the rows animate in when the results
			// appear.
			resultListView.startLayoutAnimation();

		}
	}

	public class GetRandomUserListReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.abao.yuai_talkrandomfriend".equals(action)) {
				String peerId = intent.getStringExtra("peerId");

				// A comma is required, so a lone id such as "12" is only logged. "12,34" splits
				// into two ids, and "12," gives just "12" because split drops trailing empty
				// strings.
				if (!StringUtils.isEmpty(peerId) && peerId.indexOf(",") > -1) {
					String[] userArrayList = peerId.split(",");
					if (userArrayList != null && userArrayList.length > 0) {
						// The counter and both lists are reset before parsing, so results from the
						// previous batch cannot count toward this one.
						userIndex = 0;
						randomUserIdList = new ArrayList<Long>();
						userList = new ArrayList<JsonRandomUserInfoBean.BasicsLookRandomUserInfo>();
						for (String item : userArrayList) {
							// Blank entries, as in "12,,34", are skipped.
							if (StringUtils.stringEmpty(item.trim())) {
								continue;
							}
							// An entry that is not a number is skipped after printing the stack
							// trace, so randomUserIdList can hold fewer ids than the split
							// produced.
							try {
								randomUserIdList.add(Long.parseLong(item.trim()));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						readUsersInfo();
					}
				} else {
					Log.i(TAG, "在线用户ID:" + peerId);
				}
			}
		}
	}

	/**
	 * Wraps the activity's userList instance itself, and passes the activity in as the listener
	 * for every row's call button.
	 */
	private class RandomListAdapter extends BaseAdapter {

		private Context context;
		private List<JsonRandomUserInfoBean.BasicsLookRandomUserInfo> allArrayList;
		private UserListHolder listHolder;
		private LayoutInflater inflater;
		private View.OnClickListener listener;

		public RandomListAdapter(Context context, List<JsonRandomUserInfoBean.BasicsLookRandomUserInfo> liArrayList, View.OnClickListener listener) {
			this.context = context;
			this.allArrayList = liArrayList;
			this.listener = listener;
		}

		@Override
		public int getCount() {
			return allArrayList.size();
		}

		@Override
		public JsonRandomUserInfoBean.BasicsLookRandomUserInfo getItem(int item) {
			// An out-of-range index returns null, so getView binds a null tag and skips the field
			// updates.
			if (item > -1 && item < allArrayList.size()) {
				return allArrayList.get(item);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup arg2) {
			JsonRandomUserInfoBean.BasicsLookRandomUserInfo cursor = getItem(index);
			if (convertView == null) {
				// Each newly inflated row stores a holder of its child views in its tag, so a
				// recycled row reuses it instead of calling findViewById again.
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.random_user_list_item, null);
				listHolder = new UserListHolder();
				listHolder.itemIcon = (RoundImageView) convertView.findViewById(R.id.iv_user_head);
				listHolder.itemNickName = (TextView) convertView.findViewById(R.id.tv_nick_name);
				listHolder.itemSex = (TextView) convertView.findViewById(R.id.tv_user_age);
				listHolder.itemXzuo = (TextView) convertView.findViewById(R.id.tv_user_xzuo);
				listHolder.startCallBtn = (Button) convertView.findViewById(R.id.start_call_btn);
				listHolder.startCallBtn.setOnClickListener(listener);
				listHolder.itemPrice = (TextView) convertView.findViewById(R.id.tv_user_price);
				convertView.setTag(listHolder);
			} else {
				listHolder = (UserListHolder) convertView.getTag();
			}
			// 复用的行也要绑定当前用户
			listHolder.startCallBtn.setTag(cursor);
			if (cursor != null) {
				// 加载用户头像
				GlideUtils.loadImage(cursor.face, listHolder.itemIcon);
				listHolder.itemNickName.setText(cursor.nickname);
				// Sex 0 gets the male icon and 1 the female icon; any other value keeps whatever
				// background the recycled row already had.
				if (cursor.sex == 0) {
					listHolder.itemSex.setBackgroundResource(R.drawable.male_icon_small);
				} else if (cursor.sex == 1) {
					listHolder.itemSex.setBackgroundResource(R.drawable.female_icon_small);
				}
				String nyr = cursor.birthday;
				int age = DateFormatUtils.getAge(nyr);
				// Ages above 120 are shown as 0.
				if (age > 120) {
					age = 0;
				}
				listHolder.itemSex.setText("" + age);
				// The month and day strings taken from the birthday are parsed as integers, and a
				// non-numeric result throws NumberFormatException; the pair is passed to
				// FormatDataStr_03 for the text shown in the itemXzuo view.
				int month = Integer.parseInt(DateFormatUtils.FormatDataStr_Month(nyr));
				int day = Integer.parseInt(DateFormatUtils.FormatDataStr_Day(nyr));
				String xingzuo = "";
				xingzuo = DateFormatUtils.FormatDataStr_03(month, day);
				listHolder.itemXzuo.setText(xingzuo);
				// A price of 0 shows the word for free; otherwise the price is shown as gold coins
				// per minute, for example "5金币/分钟".
				if (cursor.callprice == 0) {
					listHolder.itemPrice.setText("免费");
				} else {
					listHolder.itemPrice.setText(cursor.callprice + "金币/分钟");
				}
			}
			return convertView;
		}

	}

	/**
	 * Holds one row's child views; it is stored in the row's tag when the row is inflated and read
	 * back when the row is recycled.
	 */
	private class UserListHolder {
		private RoundImageView itemIcon;
		private TextView itemNickName;
		private TextView itemSex;
		private TextView itemXzuo;
		private TextView itemPrice;
		private Button startCallBtn;
	}

}
