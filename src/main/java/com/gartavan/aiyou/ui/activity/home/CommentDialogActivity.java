/*
 * Shows a dialog-styled screen where the user rates another user by picking up to three impression
 * tags. The tags come from either a positive or a negative set, and the set is chosen by the rated
 * user's sex. initViewsUIController reads the user id and sex from the intent, and initView needs
 * both values to be valid before it builds anything. Tapping the positive or negative header swaps
 * which TagFlowLayout is visible and gives it a fresh adapter. Submitting joins the selected
 * labels with commas and sends them on a pool thread, and mHandler brings the result back to the
 * main thread. A broadcast with the finish action closes the screen from outside.
 */
package com.gartavan.aiyou.ui.activity.home;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prirabex.voicegames.webapi.AccountApi;
import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.json.JsonBasicsBean;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.Set;

public class CommentDialogActivity extends BaseActivity implements View.OnClickListener{
	public static final String USERID_KEY = "user_id_key";
	public static final String USER_SEX = "user_sex_key";
	/**
	 * Values for Message.what, used to route the network result to mHandler.
	 */
	private static final int SUBMIT_CALL_DESC_FAILURE = 2;
	private static final int SUBMIT_CALL_DESC_SUCCESS = 1;
	private LinearLayout closeDialogLayout,loveLayout,noLovelayout;
	private TagFlowLayout loveFlowLayout,noLoveFlowLayout;
	private Button buttonOne,buttonTwo;
	private ImageView loveImage,noLoveImage;
	/**
	 * 0 means no user was passed, and initView then finishes without building the views.
	 */
	public long userId = 0;
	//0:代表选中好评标签;1:代表选中差评标签
	public int currentSelectLove = 0;
	/**
	 * -1 means unknown; only 0 and 1 select a tag array in getTagList.
	 */
	public int userSex = -1;
	/**
	 * Registered in getUIController and unregistered in onDestroy.
	 */
	private MyReceiver speakReceiver = null;
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The action must match the one added to the filter in getUIController, or the
			// broadcast never arrives.
			if("com.gartavan.aiyou.dialog_finish_action".equals(action)) {
				CommentDialogActivity.this.finish();
			}
		}

	}
	@Override
	public int getContentViewLayoutId() {
		return R.layout.user_comment_dialog;
	}

	@Override
	public BaseController getUIController() {
		// Registers the receiver as a side effect and returns no controller.
		speakReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.gartavan.aiyou.dialog_finish_action");
		registerReceiver(speakReceiver,filter);
		return null;
	}
	
	@Override
	public void initViewsUIController() {
		if(getIntent() != null) {
			// These defaults equal the sentinels that initView checks, so missing extras make the
			// screen close at once.
			userId = getIntent().getLongExtra(USERID_KEY, 0);
			userSex = getIntent().getIntExtra(USER_SEX, -1);
		}
	}
	@Override
	public void keyCodePressedHome() {

	}
	@Override
	public void initViewsAndListeners() {
		// Touches outside the dialog area do not close it.
		setFinishOnTouchOutside(false);
		initView();
	}
	
	public void initView() {
		if(userId != 0 && userSex != -1) {
			loveLayout = (LinearLayout)findViewById(R.id.love_select_layout);
			noLovelayout = (LinearLayout)findViewById(R.id.no_love_select_layout);
			loveLayout.setOnClickListener(this);
			noLovelayout.setOnClickListener(this);
			buttonOne = (Button)findViewById(R.id.button_one);
			buttonTwo = (Button)findViewById(R.id.button_two);
			buttonOne.setOnClickListener(this);
			buttonTwo.setOnClickListener(this);
			loveImage = (ImageView)findViewById(R.id.love_img);
			noLoveImage = (ImageView)findViewById(R.id.no_love_img);
			loveFlowLayout = (TagFlowLayout)findViewById(R.id.love_flowlayout);
			noLoveFlowLayout = (TagFlowLayout)findViewById(R.id.no_love_flowlayout);
			// This only shows a toast when the selection size reaches exactly 3; it does not undo
			// or block a selection.
			loveFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
				@Override
				public void onSelected(Set<Integer> selectPosSet) {
					Set<Integer> list = loveFlowLayout.getSelectedList();
					if(list != null && list.size() == 3) {
						Toast.makeText(CommentDialogActivity.this, "已选标签数最多3个", Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			noLoveFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
				@Override
				public void onSelected(Set<Integer> selectPosSet) {
					Set<Integer> list = noLoveFlowLayout.getSelectedList();
					if(list != null && list.size() == 3) {
						Toast.makeText(CommentDialogActivity.this, "已选标签数最多3个", Toast.LENGTH_SHORT).show();
					}
				}
			});
			closeDialogLayout = (LinearLayout)findViewById(R.id.close_dialog_btn);
			closeDialogLayout.setOnClickListener(this);
			// First render uses currentSelectLove, which starts at 0 (the positive set).
			getSelectTagList();
		} else {
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_dialog_btn:
			finish();
			break;
		case R.id.button_one:
			finish();
			break;
		case R.id.button_two:
			// The progress dialog is shown before validation, so the empty-selection branch must
			// cancel it again.
			showProgressDialog("正在提交...",true);
			String descTag = getSelectDescTag();
			if(!StringUtils.stringEmpty(descTag)) {
				submitUserCallDesc(userId,descTag);
			} else {
				cancelProgressDialog();
				Toast.makeText(this, "请至少选择一个印象标签", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.love_select_layout:
			// The list is rebuilt only when the set really changes, so tapping the active header
			// again keeps the current adapter.
			if(currentSelectLove != 0) {
				currentSelectLove = 0;
				getSelectTagList();
			}
			break;
		case R.id.no_love_select_layout:
			if(currentSelectLove != 1) {
				currentSelectLove = 1;
				getSelectTagList();
			}
			break;
		}
	}
	
	/**
	 * Refreshes both header icons, shows one flow layout, hides the other, and fills the visible
	 * one with the tags for the current type and sex.
	 */
	public void getSelectTagList() {
		String[] tagList = getTagList(currentSelectLove,userSex);
		final LayoutInflater mInflater = LayoutInflater.from(this);
		if(currentSelectLove == 0) {
			loveImage.setImageResource(R.drawable.avchat_love_normal);
			noLoveImage.setImageResource(R.drawable.avchat_unlove_pressed);
			loveFlowLayout.setVisibility(View.VISIBLE);
			noLoveFlowLayout.setVisibility(View.GONE);
			
			// A new adapter is built on each call, from the tag array returned by getTagList.
			loveFlowLayout.setAdapter(new TagAdapter<String>(tagList) {
				@Override
				public View getView(FlowLayout parent, int position, String s) {
					TextView tv = (TextView) mInflater.inflate(R.layout.adapter_item_call_desc_edit_layout,
							loveFlowLayout, false);
					tv.setText(s);
					return tv;
				}
			});
		} else if(currentSelectLove == 1) {
			loveImage.setImageResource(R.drawable.avchat_love_pressed);
			noLoveImage.setImageResource(R.drawable.avchat_unlove_normal);
			loveFlowLayout.setVisibility(View.GONE);
			noLoveFlowLayout.setVisibility(View.VISIBLE);
			noLoveFlowLayout.setAdapter(new TagAdapter<String>(tagList) {
				@Override
				public View getView(FlowLayout parent, int position, String s) {
					TextView tv = (TextView) mInflater.inflate(R.layout.adapter_item_call_desc_edit_layout,
							loveFlowLayout, false);
					tv.setText(s);
					return tv;
				}
			});
		}
	}
	
	/**
	 * Maps type and sex to a string array; for example, type 1 with sex 0 gives
	 * boy_bad_impression. Any other type or sex returns null.
	 */
	public String[] getTagList(int selectType,int sex) {
		String[] tagList = null;
		if(selectType == 0) {
			if(sex == 0) 
			{
				tagList = getResources().getStringArray(R.array.boy_good_impression);
			} else if(sex == 1){
				tagList = getResources().getStringArray(R.array.girl_good_impression);
			}
		} else if(selectType == 1) {
			if(sex == 0) {
				tagList = getResources().getStringArray(R.array.boy_bad_impression);
			} else if(sex == 1){
				tagList = getResources().getStringArray(R.array.girl_bad_impression);
			}
		}
		return tagList;
	}
	
	public String getSelectDescTag() {
		StringBuilder stringBuild = new StringBuilder();
		Set<Integer> selectList = null;
		if(currentSelectLove == 0) {
			selectList = loveFlowLayout.getSelectedList();
		} else if(currentSelectLove == 1) {
			selectList = noLoveFlowLayout.getSelectedList();
		}
		boolean isAlread = false;
		// Selected positions are indices into the same array the adapter used, so getTagList must
		// get the same arguments here. For example, positions {0,2} of ["a","b","c"] give "a,c".
		// An empty selection returns "", and the caller treats that as nothing chosen.
		if(selectList != null && selectList.size() > 0) {
			String[] tagList = getTagList(currentSelectLove,userSex);
			for(Integer selectPostion : selectList) {
				// The flag puts a comma before every label except the first, in the set's
				// iteration order.
				if(!isAlread) {
					stringBuild.append(tagList[selectPostion]);
				} else {
					stringBuild.append("," + tagList[selectPostion]);
				}
				isAlread = true;
			}
		}
		return stringBuild.toString();
	}
	
	@Override
	public void finish() {
		super.finish();
		// No enter animation and a fade-out exit, applied on every close path because they all
		// call finish.
		overridePendingTransition(0,android.R.anim.fade_out);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUBMIT_CALL_DESC_SUCCESS:
				cancelProgressDialog();
				Toast.makeText(CommentDialogActivity.this, "评价提价成功", Toast.LENGTH_SHORT).show();
				CommentDialogActivity.this.finish();
				break;
			case SUBMIT_CALL_DESC_FAILURE:
				cancelProgressDialog();
				// A null failure string still dismisses the progress dialog but shows no message,
				// and the screen stays open.
				if (msg.obj != null) {
					String failStr = String.valueOf(msg.obj);
					Toast.makeText(CommentDialogActivity.this, failStr, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	public void submitUserCallDesc(final long userId,final String desc) {
		// Does nothing unless the id is positive and the description is non-empty.
		if(userId > 0 && !StringUtils.stringEmpty(desc)) {
			AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
				@Override
				public void run() {
					// Blocking network call, which is why it runs on the global thread pool and
					// not on the UI thread.
					String requestResult = AccountApi.getInstance().submitUserCallDesc(userId, desc);
					ResponseParse.getInstance().parseJsonData(requestResult, JsonBasicsBean.class, new ResponseListener() {
						@Override
						public void requestSuccess(Object result) {
							// Success and failure are both turned into messages, so all UI work
							// goes through mHandler.
							Message msg = new Message();
							msg.what = SUBMIT_CALL_DESC_SUCCESS;
							msg.obj = result;
							mHandler.sendMessage(msg);
						}

						@Override
						public void requestFailure(int errorCode, String failureStr) {
							Message msg = new Message();
							msg.what = SUBMIT_CALL_DESC_FAILURE;
							msg.obj = failureStr;
							mHandler.sendMessage(msg);
						}
					});
				}
			});
		}
	}
	@Override
	protected void onDestroy() {
		// Nulling the field after unregistering stops a second unregister if this runs again.
		if(speakReceiver != null) {
			unregisterReceiver(speakReceiver);
			speakReceiver = null;
		}
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so the screen closes only through the close control, the first
		// button, a successful submit, or the finish broadcast.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
            return super.onKeyDown(keyCode, event);
		}
	}
}
