/*
 * Shows the chat conversation list read from the local message store, lets a swipe menu mark a
 * conversation read or delete it, and opens a chat when a row is tapped. reReadChatMainList loads
 * rows from DB_Message and attaches cached profiles from AppSharedData by matching user ID. The
 * result goes into listData and is passed to the adapter. showEmptyView then picks between the
 * list and the empty layouts by looking only at listData. MyReceiver, registered in
 * initViewsUIController and unregistered in onDestroy, repeats the reload, reset and showEmptyView
 * steps for most of the actions it handles.
 */
package com.gartavan.aiyou.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.prirabex.voicegames.voip.ImSession;
import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.ScreenUtils;
import com.gartavan.aiyou.db.DB_Message;
import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.json.JsonLookUserInfoBean;
import com.gartavan.aiyou.service.SendBroadCastToServiceUtils;
import com.gartavan.aiyou.ui.activity.chat.ChattingActivity;
import com.gartavan.aiyou.ui.activity.chat.MessageBody;
import com.gartavan.aiyou.ui.activity.chat.MessageListInfo;
import com.gartavan.aiyou.ui.activity.setting.UserNewMessageSettingActivity;
import com.gartavan.aiyou.ui.adapter.ChatListAdapter;
import com.gartavan.aiyou.ui.utils.NotificationHelper;

import java.util.List;

public class MessageActivity extends BaseActivity implements View.OnClickListener{
	private TextView settingText;
	private SwipeMenuListView lv_community_list;
	private View emptyView;
	private LinearLayout emptyLinearLayout;//空数据显示的组合layout
	private LinearLayout emptyFilureLayout;//总是失败显示layout
	private LinearLayout emptyLoadingLayout;//加载View
	private ProgressBar loadProgress;//圆加载的ProgressBar
	private TextView errorText;//加载
	private TextView tipText;//加载提示语
	private ChatListAdapter adapter;
	
	private List<MessageListInfo> listData = null;
	private MyReceiver myReceiver;
	
	/**
	 * Set true when a row opens a chat and cleared in onResume, so repeated taps before the chat
	 * screen appears start it only once.
	 */
	private boolean itemClicked=false;//是否已经单击了，防止多次弹框，一次有效
	
	public static final String IS_UPDATE="is_update_key";
	public static final String UPDATE_TYPE_KEY="update_type";
	/**
	 * Broadcasts with this action are handled only when the IS_UPDATE extra is true.
	 * UPDATE_TYPE_KEY 1 then requests a profile, and 2 reloads the list.
	 */
	public static final String UpdateListAction="com.prirabex.voicegames.ui.activity.ChatActivity";//聊天更新

	@Override
	public void onResume() {
		// Clearing the guard here lets the list accept a tap again after returning from the chat
		// screen.
		itemClicked = false;
		super.onResume();
	}
	
	@Override
	public int getContentViewLayoutId() {
		return R.layout.tab_chat_layout;
	}

	@Override
	public void initViewsUIController() {
		// The filter holds seven actions. Every branch in MyReceiver except UPDATE_TYPE_KEY 1
		// rereads the database and resets the adapter.
		myReceiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(UpdateListAction);
		intentFilter.addAction("com.gartavan.aiyou.message_receiver_action");//收到新消息
		intentFilter.addAction("com.gartavan.aiyou.message_state_update_action");
		intentFilter.addAction("com.gartavan.aiyou.message_send_failure_action");//消息发送失败
		intentFilter.addAction("com.gartavan.aiyou.friend_delete_success_remove_message");//删除好友更新
		intentFilter.addAction("com.gartavan.aiyou.receiver_newmsg_get_userinfo_success");//新消息接受到，获取对方信息成功
		intentFilter.addAction("com.gartavan.aiyou.send_parent_success_add_intimacy");//赠送宝贝关系增加亲密度
		// Paired with unregisterReceiver in onDestroy, which also nulls the field so the receiver
		// is unregistered once.
		registerReceiver(myReceiver, intentFilter);
	}

	@Override
	public BaseController getUIController() {
		return null;
	}

	@Override
	public void initViewsAndListeners() {
		settingText = (TextView) findViewById(R.id.setting_message_text);
		settingText.setOnClickListener(this);
		
		 emptyLinearLayout = (LinearLayout) findViewById(R.id.list_empty);
		 emptyFilureLayout = (LinearLayout) findViewById(R.id.load_failure_layout);
		 emptyLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		 loadProgress = (ProgressBar) findViewById(R.id.loading_icon);
		 errorText = (TextView) findViewById(R.id.error_text);
		 tipText = (TextView) findViewById(R.id.tip_text);
		 tipText.setVisibility(View.GONE);
		 errorText.setText("当前没有消息");
		 emptyView = findViewById(R.id.top_view);
		 // Below API 19 (KitKat) the top_view is hidden.
		 if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
			 emptyView.setVisibility(View.GONE);
		 }
		 
		 Drawable drawable = getResources().getDrawable(R.drawable.empty_load_state);
	     loadProgress.setIndeterminateDrawable(drawable);

        emptyLinearLayout.setOnClickListener(this);
		
		lv_community_list=(SwipeMenuListView) findViewById(R.id.chat_list);
		// 2 is View.OVER_SCROLL_NEVER, and a cache colour hint of 0 is transparent.
		lv_community_list.setOverScrollMode(2);
		lv_community_list.setCacheColorHint(0);
		// creator is a field initialiser, so it already exists when this runs.
		lv_community_list.setMenuCreator(creator);

		listData = reReadChatMainList();//第一次加载数据

		adapter = new ChatListAdapter(this, listData);
		//消息列表为空，则直接发送消息，并显示服务器发送过来的欢迎消息
		if(listData == null || listData.size()==0){
			String msgBody="CMD[[1]]";
			ImSession.GetInstance().SendMessage(""+10000, Base64.encodeToString(msgBody.getBytes(), Base64.NO_WRAP), "text");
		}
		
		lv_community_list.setAdapter(adapter);
		showEmptyView();//显示消息空白
		
		lv_community_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The menu index follows the order in which creator adds items: 0 is the mark-read
				// item and 1 is the delete item. Rows with a null item are ignored.
				MessageBody messageInfo=adapter.getItem(position);
				if(messageInfo!=null){
					switch (index) {
					case 0:
						updateMessageReadState(messageInfo);//标记状态为已读
						break;
					case 1:
						deleteMessage(messageInfo,position);//删除聊天记录
						break;
					default:
						break;
					}
				}
				return false;
			}
		});
		
		lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(!itemClicked){
					MessageBody messageInfo=adapter.getItem(position);
					if(messageInfo!=null){
						Bundle bundle=new Bundle();
						// user_id is always put. userinfo is added only when a cached profile was
						// attached by reReadChatMainList.
						bundle.putLong("user_id", messageInfo.userID);
						if(messageInfo.baseUserInfo!=null){
							bundle.putSerializable("userinfo",messageInfo.baseUserInfo);
						}
						itemClicked=true;
						AppUtils.startForwardActivity(MessageActivity.this, ChattingActivity.class, false, bundle);
					}
				}
			}
		});
	}
	
	/**
	 * Builds two swipe items per row in a fixed order: a grey 100dp mark-read item, then a red
	 * 75dp delete icon, with widths converted by dip2px. Reordering them changes which action each
	 * index in onMenuItemClick triggers.
	 */
	public SwipeMenuCreator creator = new SwipeMenuCreator() {
		
		@Override
		public void create(SwipeMenu menu) {
			SwipeMenuItem openItem = new SwipeMenuItem(AppContext.getInstance().getApplication());
			openItem.setBackground(new ColorDrawable(Color.rgb(201, 201, 206)));
			openItem.setWidth(ScreenUtils.dip2px(MessageActivity.this, 100));
			openItem.setTitle("标记为已读");
			openItem.setTitleSize(16);
			openItem.setTitleColor(Color.WHITE);
			menu.addMenuItem(openItem);

			SwipeMenuItem deleteItem = new SwipeMenuItem(AppContext.getInstance().getApplication());
			deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
			deleteItem.setWidth(ScreenUtils.dip2px(MessageActivity.this, 75));
			deleteItem.setIcon(R.drawable.ms_dynamic_delete_button);
			menu.addMenuItem(deleteItem);
		}
	};
	
	/**
	 * 聊天类消息单个标记为已读
	 * @param messageInfo
	 */
	public void updateMessageReadState(MessageBody messageInfo){
		long userID=messageInfo.userID;
		// Notifications are cancelled by the user ID cast to int, which keeps only its low 32
		// bits.
		NotificationHelper.getInstance().cancel((int)userID);//ID为了通知不会重复，在此用的是userID
		DB_Message.UpdateMsgStateAlreadRead(userID);//单个聊天消息标记已读
		// MyReceiver also receives this action and rereads the list, so the new read state appears
		// without touching the adapter directly.
		sendBroadcast(new Intent("com.gartavan.aiyou.message_state_update_action"));//发送更新消息界面的状态
	}
	
	/**
	 * 删除消息
	 * @param messageInfo
	 * @param postion
	 */
	public void deleteMessage(MessageBody messageInfo,int postion){
		// The row is removed from the adapter at once. The database delete and the broadcast below
		// then cause MyReceiver to rebuild the list from storage.
		if(adapter!=null){
			listData=adapter.getListData();
			adapter.RemoveItem(postion);
		}
		DB_Message.deleteMsgList(messageInfo.userID);//删除一条消息
		sendBroadcast(new Intent("com.gartavan.aiyou.message_state_update_action"));//发送更新消息界面的状态
		// listData was taken from the adapter, so the empty check sees the list as the adapter
		// holds it.
		showEmptyView();
	}

	/**
	 * 获取消息主列表信息
	 * 
	 * @return
	 */
	public List<MessageListInfo> reReadChatMainList() {
		 // Null or empty results are returned unchanged. Otherwise each row is compared with every
		 // cached profile, and a row whose userID equals a profile id gets that profile; if
		 // several match, the last one wins. Example: rows for users 5 and 8 with only 8 cached
		 // leaves row 5's baseUserInfo as loaded and sets row 8's.
		 List<MessageListInfo> datas= DB_Message.getChatMainList();
		 if(datas!=null && datas.size()>0){
			 List<JsonLookUserInfoBean.BasicsLookUserInfo> infoListData = AppSharedData.getMessageUserList();
			 if (infoListData != null && infoListData.size() > 0) {
					for (int i=0;i<datas.size();i++) {
						MessageBody messageInfo=datas.get(i);
						if(messageInfo!=null){
							for(int j=0;j<infoListData.size();j++){
								JsonLookUserInfoBean.BasicsLookUserInfo basicsUserInfo =infoListData.get(j);
								if(basicsUserInfo!=null && basicsUserInfo.id==messageInfo.userID){
									messageInfo.baseUserInfo=basicsUserInfo;
								}
							}
						}
				    }
			 }
		 }
		return datas;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_message_text:
			AppUtils.startForwardActivity(MessageActivity.this,UserNewMessageSettingActivity.class,false);
			break;
		case R.id.list_empty:
			clickEmptyView();
			break;
		default:
			break;
		}
	}
	
	public boolean isClick=false;
	
	/**
	 * 空的View点击加载数据
	 */
	public void clickEmptyView() {
		// Shows the loading layout, rereads the list, then lets showEmptyView decide. If the list
		// is still empty, the failure layout is shown and the loading layout hidden again.
		if (!isClick) {
			emptyFilureLayout.setVisibility(View.GONE);
			emptyLinearLayout.setVisibility(View.VISIBLE);
			emptyLoadingLayout.setVisibility(View.VISIBLE);
			listData = reReadChatMainList();
			if(adapter!=null){
				adapter.ResetListData(listData);
			}
			showEmptyView();
		}
	}

	/**
	 * 在加载消息的时候显示的emptyView
	 */
	public void showEmptyView() {
		// Null and size zero are treated the same: the list is hidden and the empty container
		// shows its failure layout.
		if (listData == null || listData.size() <= 0) {
			lv_community_list.setVisibility(View.GONE);
			emptyLinearLayout.setVisibility(View.VISIBLE);
			lv_community_list.setVisibility(View.GONE);
			emptyFilureLayout.setVisibility(View.VISIBLE);
			emptyLoadingLayout.setVisibility(View.GONE);
		} else {
			emptyLinearLayout.setVisibility(View.GONE);
			lv_community_list.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(myReceiver!=null){
			unregisterReceiver(myReceiver);
			myReceiver = null;
		}
	}

	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (UpdateListAction.equals(action)) {
				// A missing extra reads as false, so such broadcasts are ignored.
				Boolean isUpdate = intent.getBooleanExtra(IS_UPDATE, false);
				if (isUpdate) {
					int updateState=intent.getIntExtra(UPDATE_TYPE_KEY, 0);
					switch(updateState){
					case 1://新消息
						// friend_id defaults to 0, and only positive IDs trigger a profile
						// request.
						long userID=intent.getLongExtra("friend_id", 0);//收到了新消息
						if(userID>0){
							SendBroadCastToServiceUtils.sendBorad_ReceiverMsgGetInfo(userID);//获取对方信息
						}
						break;
					case 2://删除了一条消息，更新列表信息
						// Type 2 reloads from the database rather than removing a single row.
						listData = reReadChatMainList();
						if(adapter!=null){
							adapter.ResetListData(listData);
						}
						showEmptyView();
						break;
					}
				}
			}else if("com.gartavan.aiyou.message_receiver_action".equals(action)){
				//聊天信息变化，两个人消息更新
				long friendID=intent.getLongExtra("friend_id", 0);
				// A missing or non-positive friend_id leaves the list untouched.
				if(friendID>0){
					listData = reReadChatMainList();
					if(adapter!=null){
						adapter.ResetListData(listData);
					}
					showEmptyView();
					// This action is also handled by this receiver, so the list is read a second
					// time when it arrives.
					sendBroadcast(new Intent("com.gartavan.aiyou.message_state_update_action"));
					// Runs after the reload so the check sees the profiles just attached from the
					// cache. It requests a profile only when no row for this friend has one.
					boolean userInfoExits=checkMessageBasicUserInfoIsNull(friendID);
					if(!userInfoExits){
						SendBroadCastToServiceUtils.sendBorad_ReceiverMsgGetInfo(friendID);//发送获取一个人信息的广播
					}
				}
				
			}else if("com.gartavan.aiyou.message_state_update_action".equals(action)){
				listData = reReadChatMainList();
				if(adapter!=null){
					adapter.ResetListData(listData);
				}
				showEmptyView();
			}else if("com.gartavan.aiyou.message_send_failure_action".equals(action)){
				//消息发送失败更新
				listData = reReadChatMainList();
				if(adapter!=null){
					adapter.ResetListData(listData);
				}
				showEmptyView();
			}else if("com.gartavan.aiyou.friend_delete_success_remove_message".equals(action)){
				listData = reReadChatMainList();
				if(adapter!=null){
					adapter.ResetListData(listData);
				}
				showEmptyView();
			}else if("com.gartavan.aiyou.receiver_newmsg_get_userinfo_success".equals(action)){
				listData = reReadChatMainList();
				if(adapter!=null){
					adapter.ResetListData(listData);
					showEmptyView();
				}
			}else if ("com.gartavan.aiyou.send_parent_success_add_intimacy".equals(action)) {
				listData = reReadChatMainList();
				if(adapter!=null){
					adapter.ResetListData(listData);
				}
				showEmptyView();
			}
		}
	}
	
	/**
	 * 判断是否有基本资料，没有就发送广播获取
	 * @param checkUserID
	 */
	public boolean checkMessageBasicUserInfoIsNull(long checkUserID){
		// Returns true when at least one row with this userID already has baseUserInfo, and false
		// for null or empty lists.
		boolean userInfoExits=false;
		if(listData!=null && listData.size()>0){
			for (MessageBody msgBody : listData) {
				if (msgBody != null && msgBody.userID == checkUserID && msgBody.baseUserInfo!=null) {
					userInfoExits=true;
				}
			}
		}
		return userInfoExits;
	}

	@Override
	public void keyCodePressedHome() {
		
	}
}
