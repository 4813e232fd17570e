/*
 * Lists bottle messages kept in the local DB_DriftMessage store, with an empty page when there are
 * none. Rows are loaded from the database at start and again by clickEmptyView, with no network
 * request. A tap opens PlaySignDialogActivity for the message, a long press asks to delete one
 * message, and the title bar's right text asks to clear all. The itemClicked flag blocks taps
 * while a long-press dialog is up and is cleared when a dialog closes and on resume.
 */
package com.gartavan.aiyou.ui.activity.home;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.db.DB_DriftMessage;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.json.JsonDriftMessageBean;
import com.gartavan.aiyou.tool.ViewUtils;
import com.gartavan.aiyou.ui.adapter.MyDriftListAdapter;
import com.gartavan.aiyou.ui.dialog.CustomizeDialogs;
import com.gartavan.aiyou.ui.view.CustomTitleBar;

import java.util.List;

public class MyDriftActivity extends BaseActivity implements View.OnClickListener {
	private CustomTitleBar titleBar;
	private ListView lv_community_list;
	//空白加载显示控件相关
	private LinearLayout emptyLinearLayout;
	private LinearLayout emptyFilureLayout;
	private LinearLayout emptyLoadingLayout;
	private View emptyView;
	private TextView errorText;
	private TextView tipText;
	private ProgressBar loadProgress;
	
	private MyDriftListAdapter adapter;

    /**
     * Rows from the database; replaced by each reload and re-read from the adapter before a single
     * delete.
     */
    private List<JsonDriftMessageBean.MessageInfo> listData=null;
    /**
     * Set by a long press that opens the delete dialog, so the tap that may follow the same
     * gesture is ignored.
     */
    private boolean itemClicked=false;

	@Override
	public void onResume() {
		// Cleared on resume too, so taps work again after returning from another screen.
		itemClicked=false;
		super.onResume();
	}
	
	@Override
	public int getContentViewLayoutId() {
		return R.layout.my_drift_layout;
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
		titleBar = (CustomTitleBar)findViewById(R.id.title_layout);
		titleBar.setShowBackTitleRightText(new FastCallBack() {
	            @Override
	            public void callback(int eventModel, Object ob) {
	                // 0 is handled as back and closes the screen; 1 opens the clear-all
	                // confirmation.
	                switch(eventModel){
	                case 0:
	                	finish();
	                    break;
	                case 1:
	                	showClearAllmessageDialog();
	                     break;
	                }
	            } 
	        },StringUtils.getResourcesString(R.string.clear_my_drift));

		emptyLinearLayout = (LinearLayout)findViewById(R.id.list_empty);
		emptyFilureLayout=(LinearLayout)findViewById(R.id.load_failure_layout);
		emptyLoadingLayout=(LinearLayout)findViewById(R.id.loading_layout);
		loadProgress=(ProgressBar)findViewById(R.id.loading_icon);
		errorText=(TextView)findViewById(R.id.error_text);
		
		tipText=(TextView)findViewById(R.id.tip_text);
		tipText.setVisibility(View.GONE);
		// The failure page only ever means "no messages" here, since the data is local and needs
		// no network.
		errorText.setText("当前没有漂流瓶消息");
		
		emptyView = findViewById(R.id.top_view);
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
	    	emptyView.setVisibility(View.GONE);
	    } 	
		Drawable drawable = getResources().getDrawable(R.drawable.empty_load_state);
		loadProgress.setIndeterminateDrawable(drawable);
		emptyLinearLayout.setOnClickListener(this);
		
        lv_community_list=(ListView)findViewById(R.id.chat_list);
        lv_community_list.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        lv_community_list.setCacheColorHint(0);
		// The query returns the list directly, so the adapter and the empty page below start from
		// it.
		listData=DB_DriftMessage.queryDriftMessageList();
        adapter=new MyDriftListAdapter(this,listData);
        lv_community_list.setAdapter(adapter);
        // Decides list or empty page right after loading, before any user action.
        showEmptyView();       
        lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				if(!itemClicked){
					JsonDriftMessageBean.MessageInfo messageInfo = adapter.getItem(position);
					if(messageInfo != null){
						showDriftDialog(messageInfo);
					}	
				}
			}
        });
        
        lv_community_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				touchVibrator();
				JsonDriftMessageBean.MessageInfo messageBody = adapter.getItem(position);
				// Only messages with a positive id can be deleted; otherwise the press only
				// vibrates and returns true.
				if(messageBody != null && messageBody.id > 0){
					itemClicked=true;
					showDeleteMessageDialog(messageBody,position);
				}	
				// When a dialog opens, returning false leaves the event unconsumed, so onItemClick can
				// still fire; itemClicked is what blocks it. Otherwise the event is consumed.
				return !itemClicked;
			}
        });
	}
	
	public void showDeleteMessageDialog(final JsonDriftMessageBean.MessageInfo messageBody,final int position){
		CustomizeDialogs customizeDialogs=ViewUtils.showCustomDialog(this,		
	    		StringUtils.getResourcesString(R.string.btn_cancle),
	    		StringUtils.getResourcesString(R.string.btn_ok),
	    		StringUtils.getResourcesString(R.string.delete_chat_message),
	    		new FastCallBack(){
		            @Override
		            public void callback(int eventModel, Object ob) {
						// Only event 1 deletes; any other event leaves the row and the database as
						// they were.
						if(eventModel==1){
							if(adapter!=null){
								 // listData is taken from the adapter before the row is removed,
								 // so the showEmptyView below checks the adapter's list rather
								 // than the one loaded at start.
								 listData=adapter.getListData();
								 adapter.RemoveItem(position);
							}
							// The database row is deleted by message id, independent of the list
							// position used for the adapter.
							DB_DriftMessage.deleteMsgList(messageBody.id);
							 showEmptyView();
						}
		            }});
		// Runs on any close of the dialog, confirm or cancel, so taps are re-enabled either way.
		customizeDialogs.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface arg0) {
					itemClicked=false;
				}
			});
	    customizeDialogs.show();
	}
	
	public void showClearAllmessageDialog(){
	CustomizeDialogs customizeDialogs=ViewUtils.showCustomDialog(this,		
	    		StringUtils.getResourcesString(R.string.btn_cancle),
	    		StringUtils.getResourcesString(R.string.btn_ok),
	    		StringUtils.getResourcesString(R.string.delete_chat_message_all),
	    		new FastCallBack(){
		            @Override
		            public void callback(int eventModel, Object ob) {
						if(eventModel==1){
							DB_DriftMessage.deleteAllData();
							// Reloads from the now emptied store, which switches to the empty
							// page.
							clickEmptyView();
						}
		            }});
		customizeDialogs.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface arg0) {
					itemClicked=false;
				}
			});
	    customizeDialogs.show();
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

	public void showDriftDialog(JsonDriftMessageBean.MessageInfo messageInfo){
		Bundle bundle = new Bundle();
		// The message id and display type 2 are handed to the dialog activity in the bundle.
		bundle.putLong("user_id_key", messageInfo.id);
		bundle.putInt("show_dialog_type", 2);
		AppUtils.startForwardActivity(this,PlaySignDialogActivity.class,false,bundle);
	}
	
	public boolean isClick=false;
	/**
	 * 点击加载
	 */
	public void clickEmptyView() {
		if (!isClick) {
			emptyFilureLayout.setVisibility(View.GONE);
			emptyLinearLayout.setVisibility(View.VISIBLE);
			emptyLoadingLayout.setVisibility(View.VISIBLE);
			// The loading layout shown above stays only until showEmptyView, since this query and
			// the reset run before it.
			listData=DB_DriftMessage.queryDriftMessageList();			
			if(adapter!=null){
				adapter.ResetListData(listData);
			}
			showEmptyView();
		}
	}
	
	/**
	 * 根据列表数据切换空白页显示
	 */
	public void showEmptyView() {
		// With no rows, the failure layout holding the "no messages" text is shown and the loading
		// layout hidden.
		if (listData!=null&&(listData.size())>0) {
			emptyLinearLayout.setVisibility(View.GONE);
			lv_community_list.setVisibility(View.VISIBLE);
		} else {
			lv_community_list.setVisibility(View.GONE);
			emptyLinearLayout.setVisibility(View.VISIBLE);
			lv_community_list.setVisibility(View.GONE);
			emptyFilureLayout.setVisibility(View.VISIBLE);
			emptyLoadingLayout.setVisibility(View.GONE);
		}
	}
	

	@Override
	public void keyCodePressedHome() {
	}


}
