/*
 * Runs a one-to-one chat screen with a single peer, whose numeric id comes from the launching
 * intent and is kept in a static field that other screens read. Stored messages for that peer are
 * loaded from DB_Message into listData, which is the same list the ChatingListAdapter draws. Text,
 * voice and image sends go through ImSession, are saved as a row and then appended through
 * sendMessageBody. Profile fetches and re-uploads of failed files run on the app's thread pool and
 * report back through mHandler on the UI thread. A broadcast receiver registered at setup and
 * removed in onDestroy feeds incoming messages, send failures, gift results and reconnect events
 * into the same list.
 */
package com.gartavan.aiyou.ui.activity.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.prirabex.voicegames.voip.ImSession;
import com.prirabex.voicegames.webapi.AccountApi;
import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.GlideUtils;
import com.gartavan.aiyou.common.ImageUtils;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.db.DB_Message;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.event.FastCallBackParameter;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.file.FileManager.FileType;
import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.json.JsonLookUserInfoBean;
import com.gartavan.aiyou.json.JsonUploadImageResultBean;
import com.gartavan.aiyou.json.JsonUploadRecorderResultBean;
import com.gartavan.aiyou.media.MessageSoundManager;
import com.gartavan.aiyou.media.MessageSoundManager.iMessageSoundCallBack;
import com.gartavan.aiyou.media.MessageSoundRecord;
import com.gartavan.aiyou.media.MessageSoundTrack;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;
import com.gartavan.aiyou.net.utils.SignDownloadUtils;
import com.gartavan.aiyou.service.AbaoYuaiService;
import com.gartavan.aiyou.tool.ViewUtils;
import com.gartavan.aiyou.ui.activity.album.zoom.ChattingAlbumTouchZoomActivity;
import com.gartavan.aiyou.ui.activity.call.Calling_Out_Activity;
import com.gartavan.aiyou.ui.activity.details.LookGiftShoppingActivity;
import com.gartavan.aiyou.ui.activity.details.LookPersonalHomePageActivity;
import com.gartavan.aiyou.ui.activity.details.ReportUserActivity;
import com.gartavan.aiyou.ui.activity.setting.FemaleChargeActivity;
import com.gartavan.aiyou.ui.activity.setting.ThirdSharedActivity;
import com.gartavan.aiyou.ui.activity.setting.TopUpCoinsActivity;
import com.gartavan.aiyou.ui.activity.setting.UserAuthActivity;
import com.gartavan.aiyou.ui.activity.setting.UserNewMessageSettingActivity;
import com.gartavan.aiyou.ui.adapter.ChatingListAdapter;
import com.gartavan.aiyou.ui.adapter.ChattingBottomTypeGridAdapter;
import com.gartavan.aiyou.ui.adapter.ChattingBottomTypeGridAdapter.BottomTypeInfo;
import com.gartavan.aiyou.ui.controller.chat.ChattingController;
import com.gartavan.aiyou.ui.dialog.CustomizeDialogs;
import com.gartavan.aiyou.ui.dialog.CustomizeDialogs.ButtonType;
import com.gartavan.aiyou.ui.dialog.CustomizeDialogs.IDialogsCallBack;
import com.gartavan.aiyou.ui.dialog.CustomizeListDialogs;
import com.gartavan.aiyou.ui.dialog.CustomizeListDialogs.DialogMenuItem;
import com.gartavan.aiyou.ui.utils.NotificationHelper;
import com.gartavan.aiyou.ui.utils.PopupWindowAdapter.PopupItemInfo;
import com.gartavan.aiyou.ui.utils.PopupWindowUtil;
import com.gartavan.aiyou.ui.utils.WebViewUtils;
import com.gartavan.aiyou.ui.utils.WebViewUtils.WebViewType;
import com.gartavan.aiyou.ui.view.MyGridView;
import com.gartavan.aiyou.ui.view.MyTextView;
import com.gartavan.aiyou.ui.view.RecordButton;
import com.gartavan.aiyou.ui.view.animation.ChatGiftAnimation;
import com.gartavan.aiyou.ui.view.emojicon.EmojiconEditText;
import com.gartavan.aiyou.ui.view.emojicon.EmojiconGridFragment;
import com.gartavan.aiyou.ui.view.emojicon.EmojiconsFragment;
import com.gartavan.aiyou.ui.view.emojicon.emoji.Emojicon;
import com.gartavan.aiyou.ui.view.pbombview.ExplosionField;
import com.gartavan.aiyou.ui.view.pbombview.factory.ExplodeParticleFactory;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own click listener, playback callback, emoji listener and root layout
 * listener, so all of these events reach this one object on the UI thread and share its fields
 * without extra locking.
 */
public class ChattingActivity extends BaseActivity implements
		OnClickListener, iMessageSoundCallBack, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, View.OnLayoutChangeListener {

	/**
	 * Intent extra keys read in initViewsAndListeners. A missing id yields 0. A missing serialized
	 * profile is looked up by id in ChatUserBasicsInfoUtils instead.
	 */
	public static final String USER_NICK_KEY = "user_nick";
	public static final String USER_ID_KEY = "user_id";
	public static final String USER_INFO_KEY = "userinfo";

	/**
	 * Action handled by MessageReceiver; on arrival it only redraws the adapter, so list rows pick
	 * up changed profile data without reloading messages.
	 */
	public static final String LOOK_USERINFO_FACE_UPDATE_ACTION = "look_userinfo_face_update_action";

	/**
	 * When this extra is true, both "view profile" paths call finish() instead of opening another
	 * profile page, so the user returns to the page they came from rather than stacking a copy.
	 */
	public static final String IS_From_LookPersonalHome = "isFromLookPersonlaHomePage";
	public static final String IS_SayHello = "isSayHello";

	/**
	 * Request codes that onActivityResult uses to tell a gallery pick apart from a camera capture.
	 */
	public static final int REQUEST_CODE_SELECT_IMAGE = 100;
	private static final int TAKE_PICTURE = 200;

	/**
	 * Used both as a handler message code and as the timer value the adapter sends with event 3 to
	 * mark the end of a private image's display.
	 */
	public static final int PLAY_OVER = 888;

	/**
	 * Codes posted by httpRequestRandomUserList after parsing the profile response; only success
	 * changes anything. Code 8, handled in mHandler, comes from the voice download helper.
	 */
	public static final int GET_USERINFO_LIST_SUCCESS = 1;
	public static final int GET_USERINFO_LIST_FAILURE = 2;

	/**
	 * Codes for the background re-upload of failed voice and image files. Only the success codes
	 * carry data; the failure codes are posted but handled as no-ops.
	 */
	private static final int RESEND_RECORDE_UPLOAD_SUCCESS = 11;
	private static final int RESEND_RECORDE_UPLOAD_FAILURE = 22;
	private static final int RESEND_IMAGE_UPLOAD_SUCCESS = 33;
	private static final int RESEND_IMAGE_UPLOAD_FAILURE = 44;

	/**
	 * Static, so other screens can ask which peer is open through the getters below.
	 * isCurrentChatting is set on every resume and cleared only in onDestroy, so it stays true
	 * while the screen is paused.
	 */
	private static long chatUserID = 0;
	private static boolean isCurrentChatting = false;

	private ExplosionField explosionField4;

	private ChattingController chatingController;

	private RelativeLayout rootChattingLayout;

	private LinearLayout inputTextLayout;
	private LinearLayout inputRecordLayout;
	private LinearLayout selectTypeLayout;
	private MyGridView selectTypeGridView;

	private ImageView keyBroadImage;
	private ImageView switchExpressionIcon;
	private ImageView addIcon;
	private ImageView sendIcon;
	private EmojiconEditText inputContentEdit;

	private RecordButton recordButton;
	private ImageView switchRecordIcon;
	private ImageView switchExpression02;
	private ImageView addIcon02;

	private RelativeLayout titleLayout;
	private ImageView titleBack;
	private ImageView titleMore;
	private TextView titleText;
	private TextView intimacyText;

	// 访问方式，是否是从查看页面跳转过来
	public boolean isFromLookPersonHomePage = false;

	// 打招呼标志
	public boolean isSayHello = true;

	/**
	 * 1 means a normal image and 2 a private image. It is set when the photo menu opens and read
	 * later when the picked file is uploaded or a failed send is recorded. path holds the camera
	 * output file between takePhoto and onActivityResult.
	 */
	private int currentSendImageType = 0;
	private String path = "";

	/**
	 * Static draft text. onResume copies it into the input box once and then empties it.
	 */
	private static String savedInputText = "";

	/**
	 * Rows loaded from DB_Message. The adapter is built on this same list, and sends and receives
	 * append to it before calling ResetListData.
	 */
	private List<MessageBody> listData = null;

	private ChatingListAdapter adapter;
	private ChattingBottomTypeGridAdapter bottomTypeGridAdapter;

	private ListView chat_listView;

	private MessageSoundManager m_soundManager;
	private FrameLayout emojiLayout;
	// 当前是否正在播放
	private boolean currentPlaying = false;
	// 当前选中的条目
	private MessageBody currentSelectedPlayBbsInfo = null;

	/**
	 * Keyed by voice message body. An entry marks a download in progress, so repeated taps do not
	 * start a second download; it is removed when handler code 8 reports completion.
	 */
	private HashMap<String, MessageBody> bbsDownloadMap = new HashMap<String, MessageBody>();

	private LinearLayout bottomRightLayout;

	private ImageView bottomRightGift;
	private ImageView bottomRightCall;
	private JsonLookUserInfoBean.BasicsLookUserInfo baseUserInfo = null;

	private String nickName;
	/**
	 * Peer intimacy taken from the profile and raised by gift events. Image sends need at least 5,
	 * private images at least 10, and text is filtered for sensitive words while it is 10 or less.
	 */
	private double intimacy;
	private int callStar = 0;

	/**
	 * currentIsCreateMessage is true when the conversation had no stored rows. The first send then
	 * broadcasts update type 1 with the friend id, and later sends use type 2.
	 */
	private int receiveMessageCount = 0;
	private boolean currentIsCreateMessage = false;
	private MessageReceiver messageReceiver = null;
	private IntentFilter intentFilter;

	/**
	 * Stays null unless the stored sensitive-word setting contains a comma; filterTetMessageBody
	 * then leaves text unchanged.
	 */
	private ArrayList<String> sensitiveWordList = null;

	private ChatGiftAnimation m_ChatGiftAnimation = null;

	private LinearLayout privateImageLayout;
	private ImageView privateImage;

	/**
	 * True while the private-image overlay is shown or counting down; the back key checks it to
	 * close the overlay first.
	 */
	private boolean currentShowState = false;

	// Set when initListData has just run the resend, so the first onResume does not repeat it.
	private boolean resendDoneAtCreate = false;

	/**
	 * Returns the static peer id. onDestroy does not reset it, so after the screen closes it still
	 * holds the last peer's id.
	 */
	public static long getCurrentMsgID() {
		return chatUserID;
	}

	public static boolean getCurrentIsChatting() {
		return isCurrentChatting;
	}

	@Override
	public int getContentViewLayoutId() {
		return R.layout.look_chat_chatint_layout;
	}

	/**
	 * Creates the sound manager and the controller before any view setup. The manager's listener
	 * is this activity, so playback state changes arrive in TrackEventActivated.
	 */
	@Override
	public void initViewsUIController() {
		m_soundManager = new MessageSoundManager();
		m_soundManager.m_messageSoundListener = this;
		chatingController = new ChattingController(this);

		// One chat screen at a time, as MessageInWindow and PlaySignDialogActivity ask before they
		// open one: a chat still open below (e.g. under a notification's) shares the static
		// chatUserID and would send to this peer. Sent before this screen's receiver registers.
		sendBroadcast(new Intent("com.gartavan.aiyou.chatting_finish_action"));

		// The receiver also listens for the finish action it just broadcast. Because registration
		// happens after that broadcast, this instance closes only when a later chat screen opens.
		messageReceiver = new MessageReceiver();
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.gartavan.aiyou.message_receiver_action");
		intentFilter.addAction("com.gartavan.aiyou.message_send_failure_action");
		intentFilter.addAction(LOOK_USERINFO_FACE_UPDATE_ACTION);
		intentFilter.addAction("com.gartavan.aiyou.friend_delete_success_remove_message");
		intentFilter.addAction("com.gartavan.aiyou.send_parent_success_action");
		intentFilter.addAction("com.gartavan.aiyou.AppReceiver.networkok");
		intentFilter.addAction("com.abao.yuai_imupdintimcy");
		intentFilter.addAction("com.abao.yuai_imloginok");
		intentFilter.addAction("com.gartavan.aiyou.chatting_finish_action");
		// The flag exists from API 33. RECEIVER_NOT_EXPORTED keeps other apps from delivering
		// these actions, while the app's own sendBroadcast calls still arrive. Below it the app's
		// signature permission does the same.
		if (Build.VERSION.SDK_INT >= 33) {
			this.registerReceiver(messageReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(messageReceiver, intentFilter, AbaoYuaiService.BROADCAST_PERMISSION, null);
		}
	}

	@Override
	public BaseController getUIController() {
		return this.chatingController;
	}

	@Override
	public void initViewsAndListeners() {
		// The peer id must be read first, because every later step here (message loading, profile
		// fallback, profile request) uses chatUserID.
		chatUserID = getIntent().getLongExtra(USER_ID_KEY, 0);
		isFromLookPersonHomePage = getIntent().getBooleanExtra(
				IS_From_LookPersonalHome, false);
		isSayHello = getIntent().getBooleanExtra(IS_SayHello, false);
		baseUserInfo = (JsonLookUserInfoBean.BasicsLookUserInfo) getIntent().getSerializableExtra(
				USER_INFO_KEY);
		// Falls back to the cached profile when the caller passed none; the result may still be
		// null, and later code checks for that before using it.
		if (baseUserInfo == null) {
			baseUserInfo = ChatUserBasicsInfoUtils.getInstance()
					.checkBasicsLookUserInfo(chatUserID);
		}
		nickName = getIntent().getStringExtra(USER_NICK_KEY);

		// Order matters: views must exist before listeners attach, and initMessageState must fill
		// listData before initListData builds the adapter on it.
		this.initView();
		this.initViewListener();
		this.initMessageState();
		this.initListData(baseUserInfo);
		this.initSensitiveWords();

		// 每次进来都请求一下接口
		httpRequestRandomUserList(chatUserID);
	}

	/**
	 * Runs on every return to the screen. The greeting set for say-hello overwrites any restored
	 * draft, and clearing isSayHello limits it to the first resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		isCurrentChatting = true;

		if (savedInputText != null && savedInputText.length() > 0) {
			inputContentEdit.setText(savedInputText);
			savedInputText = "";
		}
		// 打招呼输入框添加信息
		if (isSayHello) {
			inputContentEdit.setText("hi~,很高兴认识你");
			isSayHello = false;
		}

		// Lets onLayoutChange detect the keyboard opening or closing by comparing the root view's
		// bottom edge.
		rootChattingLayout.addOnLayoutChangeListener(this);

		// 程序中途掉线，弥补没有发送的消息
		if (resendDoneAtCreate) {
			resendDoneAtCreate = false;
		} else {
			resendFailureMessages();
		}
	}

	/**
	 * Switches to voice-input mode only when RECORD_AUDIO is granted; a refusal shows a toast and
	 * leaves the text input in place.
	 */
	private void recordPermission() {
		RxPermissions rxPermissions = new RxPermissions(this);
		rxPermissions.request(Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Boolean>() {
			@Override
			public void accept(Boolean aBoolean) throws Exception {
				if (!aBoolean) {
					Toast.makeText(ChattingActivity.this, getResources().getString(R.string.record_permission_granted), Toast.LENGTH_SHORT).show();
					return;
				}
				startRecordModel();
			}
		});
	}

	/**
	 * Looks up every view and wires click handlers; it must run before initViewListener and
	 * initListData, which use these fields.
	 */
	public void initView() {
		rootChattingLayout = (RelativeLayout) findViewById(R.id.root_chatting_layout);
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		titleBack = (ImageView) findViewById(R.id.title_back);
		titleMore = (ImageView) findViewById(R.id.title_more_image);
		titleBack.setOnClickListener(this);
		titleMore.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.title_text);
		intimacyText = (TextView) findViewById(R.id.intimacy_text);

		inputTextLayout = (LinearLayout) findViewById(R.id.input_text_layout);
		switchRecordIcon = (ImageView) findViewById(R.id.record_icon);
		switchExpressionIcon = (ImageView) findViewById(R.id.expression_icon);
		addIcon = (ImageView) findViewById(R.id.add_icon);
		sendIcon = (ImageView) findViewById(R.id.send_icon);
		inputContentEdit = (EmojiconEditText) findViewById(R.id.input_content);
		// Tapping or focusing the text box hides the emoji and attachment panels so they do not
		// sit above the soft keyboard.
		inputContentEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				emojiLayout.setVisibility(View.GONE);
				selectTypeLayout.setVisibility(View.GONE);
			}
		});
		inputContentEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (b) {
					emojiLayout.setVisibility(View.GONE);
					selectTypeLayout.setVisibility(View.GONE);
				}
			}
		});

		emojiLayout = (FrameLayout) findViewById(R.id.emojicons);
		// Places a fresh emoji fragment into the container; it reports picks through
		// onEmojiconClicked and onEmojiconBackspaceClicked.
		getSupportFragmentManager().beginTransaction().replace(R.id.emojicons, EmojiconsFragment.newInstance(false)).commit();

		switchRecordIcon.setOnClickListener(this);
		switchExpressionIcon.setOnClickListener(this);
		addIcon.setOnClickListener(this);
		sendIcon.setOnClickListener(this);

		inputRecordLayout = (LinearLayout) findViewById(R.id.input_record_layout);
		keyBroadImage = (ImageView) findViewById(R.id.image_keybroad);
		switchExpression02 = (ImageView) findViewById(R.id.expression_icon_02);
		addIcon02 = (ImageView) findViewById(R.id.add_icon_02);
		recordButton = (RecordButton) findViewById(R.id.record_button);
		keyBroadImage.setOnClickListener(this);
		switchExpression02.setOnClickListener(this);
		addIcon02.setOnClickListener(this);

		selectTypeLayout = (LinearLayout) findViewById(R.id.show_select_layout);
		selectTypeGridView = (MyGridView) findViewById(R.id.show_select_type);
		selectTypeGridView.setFocusable(false);
		selectTypeGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// The numeric ids 1 to 4 given here are the values matched by the grid's click switch
		// below: gift, call, image and private image.
		List<BottomTypeInfo> selectTypeList = new ArrayList<BottomTypeInfo>();
		selectTypeList.add(new BottomTypeInfo(1, R.drawable.chat_open_gift, "礼物"));
		selectTypeList.add(new BottomTypeInfo(2, R.drawable.chat_open_call,	"电话"));
		selectTypeList.add(new BottomTypeInfo(3, R.drawable.chat_open_picture, "图片"));
		selectTypeList.add(new BottomTypeInfo(4, R.drawable.chat_open_private, "无痕照"));
		bottomTypeGridAdapter = new ChattingBottomTypeGridAdapter(this,	selectTypeList);
		selectTypeGridView.setAdapter(bottomTypeGridAdapter);
		selectTypeGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int position, long l) {
				BottomTypeInfo bottomTypeInfo = bottomTypeGridAdapter
						.getItem(position);
				if (bottomTypeInfo != null) {
					switch (bottomTypeInfo._id) {
					case 1:
						// 赠送礼物
						selectTypeLayout.setVisibility(View.GONE);
						Bundle bundle = new Bundle();
						bundle.putLong("friend_id_key", chatUserID);
						AppUtils.startForwardActivity(ChattingActivity.this,
								LookGiftShoppingActivity.class, false, bundle);
						break;
					case 2:
						// 拨打电话
						selectTypeLayout.setVisibility(View.GONE);
						// The call option is ignored on a fast repeat tap and stops with a toast
						// when there is no network.
						if (!AppUtils.isFastDoubleClick()) {
							if (!NetworkUtils.isNetworkAvailable()) {
								showToast(StringUtils
										.getResourcesString(R.string.net_disconnect_error));
								return;
							}
							startCallFriendActivity();
						}
						break;
					case 3:
						// 发送相册
						checkUserAuthIntimacyLittleDialog(1,intimacy);
						break;
					case 4:
						// 发送无痕照
						checkUserAuthIntimacyLittleDialog(2,intimacy);
						break;
					default:
						break;
					}
				}
			}
		});

		chat_listView = (ListView) findViewById(R.id.message_chat_listview);
		chat_listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		chat_listView.setCacheColorHint(0x00000000);
		// Any touch on the list closes both panels, brings back the right-hand icons and hides the
		// keyboard. Returning false lets the list still scroll and handle item clicks.
		chat_listView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {

				emojiLayout.setVisibility(View.GONE);
				selectTypeLayout.setVisibility(View.GONE);

				if(bottomRightLayout.getVisibility() == View.GONE){
					bottomRightLayout.setVisibility(View.VISIBLE);
				}

				AppUtils.KeyBoard(inputContentEdit,false);

				return false;
			}
		});

		bottomRightLayout = (LinearLayout) findViewById(R.id.bottom_right_icon_layout);
		bottomRightGift = (ImageView) findViewById(R.id.gift_icon);
		bottomRightCall = (ImageView) findViewById(R.id.call_icon);

		bottomRightGift.setOnClickListener(this);
		bottomRightCall.setOnClickListener(this);

		m_ChatGiftAnimation = (ChatGiftAnimation) findViewById(R.id.chating_boxMainAmtion);

		privateImageLayout = (LinearLayout) findViewById(R.id.private_look_image_layout);
		privateImageLayout.setOnClickListener(this);
		privateImage = (ImageView) findViewById(R.id.private_look_image);

		explosionField4 = new ExplosionField(this, new ExplodeParticleFactory());
	}

	/**
	 * May leave listData null or empty; initListData treats both as a first conversation.
	 */
	public void initMessageState() {
		listData = DB_Message.getChatingMsgList(chatUserID);
	}

	public void initViewListener() {
		// The trimmed text decides which icon shows, so input of spaces only keeps the add icon
		// and hides send.
		inputContentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = s.toString().trim();
				if (!StringUtils.stringEmpty(str) && str.length() > 0) {
					sendIcon.setVisibility(View.VISIBLE);
					addIcon.setVisibility(View.GONE);
				} else {
					sendIcon.setVisibility(View.GONE);
					addIcon.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Event codes from the record button: 1 pressed (current playback stops), 2 too short, 3
		// cancelled, 4 and 5 finished with the recorded file name, which is handed to the
		// controller for upload. Every code except 1 resets the background.
		recordButton.setFastCallBack(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				if (eventModel == 1) {
					recordButton
							.setBackgroundResource(R.drawable.btn_bg_reply_pressed);
				} else {
					recordButton
							.setBackgroundResource(R.drawable.btn_bg_reply_normal);
				}
				switch (eventModel) {
				case 1:
					activityForwardStopPlay();
					break;
				case 2:
					showToast("时间太短");
					break;
				case 4:
					if (ob != null) {
						String recorderName = String.valueOf(ob);
						// 上传录音
						chatingController.sendRecorderMessageUpload(recorderName);
					}
					break;
				case 5:
					if (ob != null) {
						String recorderName = String.valueOf(ob);
						// 上传录音
						chatingController.sendRecorderMessageUpload(recorderName);
					}
					break;
				case 3:
					showToast("录音已取消");
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Builds the word list only when the stored setting contains a comma. A single word with no
	 * comma leaves the list null, so nothing is filtered. Entries StringUtils.stringEmpty rejects
	 * are skipped.
	 */
	public void initSensitiveWords() {
		String sensitiveWords = AppSharedData.getSensitiveWords();
		if (!StringUtils.isEmpty(sensitiveWords)
				&& sensitiveWords.indexOf(",") > -1) {
			String[] words = sensitiveWords.split(",");
			if (words != null && words.length > 0) {
				sensitiveWordList = new ArrayList<String>();
				for (String word : words) {
					if (!StringUtils.stringEmpty(word)) {
						sensitiveWordList.add(word);
					}
				}
			}
		}
	}

	/**
	 * Replaces every occurrence of each word with two asterisks whatever the word's length. For
	 * example, word "bc" turns "abcx" into "a**x". Words are applied in list order on the already
	 * replaced text.
	 */
	public String filterTetMessageBody(String msgContent) {
		if (!StringUtils.stringEmpty(msgContent)) {
			if (sensitiveWordList != null && sensitiveWordList.size() > 0) {
				for (String str : sensitiveWordList) {
					if (msgContent.contains(str)) {
						msgContent = msgContent.replace(str, "**");
					}
				}
			}
		}
		return msgContent;
	}

	/**
	 * Marks a first conversation, fills the title, marks all this peer's messages read, broadcasts
	 * the state change, clears the notification, and then builds the adapter on listData.
	 */
	public void initListData(JsonLookUserInfoBean.BasicsLookUserInfo currentUserInfo) {
		if (listData == null || (listData != null && listData.size() == 0)) {
			// 如果第一次聊天
			currentIsCreateMessage = true;
		} 

		fullUserTitleInfo(currentUserInfo);

		// 修改这个朋友下的所有消息状态成已读
		DB_Message.UpdateMsgStateAlreadRead(chatUserID);
		this.sendBroadcast(new Intent("com.gartavan.aiyou.message_state_update_action"));
		NotificationHelper.cancelMessageNofity();

		adapter = new ChatingListAdapter(this, listData);
		adapter.setFriendBasicInfo(baseUserInfo);
		adapter.setFastCallbackParameter(new FastCallBackParameter() {

			// Two kinds of events arrive here. Event 3 carries a MessageBody and a remaining time
			// in milliseconds for a private image. Every other code is a long-press carrying the
			// row position and the pressed view.
			@Override
			public void callback(int eventModel, Object ob, Object obj) {

				if (ob != null && obj != null) {

					if (eventModel == 3) {
						MessageBody messageBody = (MessageBody) ob;
						long secondTime = (long)obj;

						if(secondTime != PLAY_OVER){

							privateImageAlreadState(messageBody);

							// The image is shown only when more than 2000 ms remain, for the
							// remaining time minus 1000. For example, 3500 shows it for 2500 ms,
							// while 2000 gives 1000, which is not above 1000, so the overlay
							// closes.
							if(secondTime - 1000 > 1000) {
								showPrivateImage(messageBody.msg_body,secondTime - 1000);
							}
							else{
								closePrivateImage();
							}

						}
						else{// 播放结束
							closePrivateImage();
						}

					}
					else {
						// eventModel is passed on as the row type; showItemLongDialog adds a copy
						// option only for type 1.
						showItemLongDialog((View)obj, eventModel, (int) ob);
					}
				}
			}
		});

		// Short taps on rows go to chatItemClickListener with the row's MessageBody; calls without
		// a body are dropped.
		adapter.setFastCallback(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				if (ob != null) {
					MessageBody info = (MessageBody) ob;
					if (info != null) {
						chatItemClickListener(eventModel, info);
					}
				}
			}
		});

		chat_listView.setAdapter(adapter);

		// Scrolls to the newest row, then checks whether the last stored message should get the
		// drift hint row.
		if (listData != null && listData.size() > 0) {
			chat_listView.setSelection(listData.size() - 1);

			// 检测漂流瓶消息
			checkDriftMessageIsShow();
		}

		// 程序中途掉线，弥补没有发送的消息
		resendFailureMessages();
		resendDoneAtCreate = true;
	}

	/**
	 * Resends a message only when it is a non-image type, has a nonzero user id, zero send type
	 * and drift type, send_result 1, a user id other than the logged-in user's, and an age under
	 * ten minutes. Any exception ends the whole pass without notice.
	 */
	private void resendFailureMessages(){
		try {
			if (listData != null) {

				long now = System.currentTimeMillis();
				for(int i = 0; i < listData.size(); i++){
					MessageBody msg = listData.get(i);
					if (msg == null) {
						continue;
					}

					if (msg.commType == 5
							|| msg.commType == 7
							|| msg.userID == 0) {
						continue;
					}

					//漂流瓶
					if (msg.msg_send_type != 0 || msg.drift_type != 0) {
						continue;
					}

					if (msg.send_result != 1) {
						continue;
					}

					if (msg.userID == LoginUserSession.getInstance().getUserId()) {
						continue;
					}

					// Ten minutes is 600000 ms. For example, a failure 599999 ms old is resent,
					// and one exactly 600000 ms old is skipped.
					if (now - msg.msg_time >= 10*60*1000) {
						continue;
					}

					resendFailureMessage(msg);
				}
			}
		}
		catch (Exception e) {

		}
	}

	/**
	 * Acts only on messages with send type 1 whose recordAlreadState is 1. It marks the row read
	 * in the adapter and then in the database by the pair of user id and message id.
	 */
	public void privateImageAlreadState(MessageBody messageBody){
		if(messageBody.msg_send_type == 1 && messageBody.recordAlreadState == 1){
			if (adapter != null) {
				adapter.setPrivateImageMessageReadState(messageBody.msg_id);
			}
			DB_Message.UpdateRecordMsgStateAlreadRead(messageBody.userID,
					messageBody.msg_id);
		}
	}

	// 照片权限问题
	public void checkUserAuthIntimacyLittleDialog(int type,double intimacy){

		// Peer id 10000 skips both the auth and intimacy checks and goes straight to the camera
		// permission.
		if (chatUserID == 10000) {
			// 系统消息，直接跳转
			cameraPermission(type);
			return;
		}

		// A sender passes when their profile auth is 1 or their sex value is 0. Otherwise the auth
		// dialog shows and nothing else happens, since sendPicture stays false.
		boolean sendPicture = false;
		// 判断审核状态
		if (LoginUserSession.getInstance().getUserAuth() == 1) {
			// 审核通过状态,没用判断
			sendPicture = true;
		} else {
			if (LoginUserSession.getInstance().getCurrentSex() == 0) {
				sendPicture = true;
			} else {
				showUserAuthDialog(type);
			}
		}

		// 亲密度判断
		if(sendPicture){
			// Thresholds by type: 5 for images and 10 for private images. For example, intimacy 7
			// allows an image but shows the intimacy dialog naming 10 for a private image.
			int minIntimacy = 0;
			switch (type) {
				case 1:
					minIntimacy = 5;
					break;
				case 2:
					minIntimacy = 10;
					break;
				default:
					break;
			}
			if(intimacy >= minIntimacy){
				cameraPermission(type);
			}
			else{
				// 弹出框亲密度不够
				showIntimacyLittleDialog(type,minIntimacy);
			}
		}
	}

	/**
	 * The dialog cannot be dismissed by back or an outside tap; only its two buttons close it, and
	 * the right one opens the auth screen.
	 */
	public void showUserAuthDialog(int type) {
		final CustomizeDialogs dialogs = new CustomizeDialogs(ChattingActivity.this);
		dialogs.setButtonText("取消", "资料审核");

		if (type == 1) {
			dialogs.setMessage(StringUtils.getResourcesString(R.string.image_tip_content));
		} else if (type == 2) {
			dialogs.setMessage(StringUtils.getResourcesString(R.string.private_image_tip_content));
		}

		dialogs.setCanceledOnTouchOutside(false);
		dialogs.setCancelable(false);

		dialogs.setButtonProperty(new IDialogsCallBack() {
			@Override
			public void DialogsCallBack(ButtonType buttonType, CustomizeDialogs thisDialogs) {
				switch (buttonType) {
				case leftButton:
					dialogs.dismiss();
					break;
				case rightButton:
					dialogs.dismiss();
					// 跳转到线上审核界面
					AppUtils.startForwardActivity(ChattingActivity.this,
							UserAuthActivity.class, false);
					break;
				default:
					break;
				}
			}
		});
		dialogs.show();
	}

	/**
	 * In this code it is called with type 1 or 2. The left button (event 0) puts the greeting into
	 * the input, and the right button (event 1) stops playback and opens the gift shop for this
	 * peer.
	 */
	public void showIntimacyLittleDialog(int type,int intimacy){

		String content = "";
		if (type == 1) {
			// 图片
			content = "亲密度升到" + intimacy + "℃之后即可发送图片给对方，聊天或给对方送礼物可提升亲密度。";
		}
		else if (type == 2){
			// 私照
			content = "亲密度升到" + intimacy + "℃之后即可发送私照给对方，聊天或给对方送礼物可提升亲密度。";
		}
		else if (type == 3){
			// 电话
			content = "你跟" + nickName + "的亲密度小于" + intimacy + "℃，不能语音通话，聊天或给对方送礼物可提升亲密度。";
		}

		ViewUtils.showCustomDialog(this, "聊天升亲密度", "送礼物", content, new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {

				if (eventModel == 0) {
					// 左
					inputContentEdit.setText("hi~,很高兴认识你");
				}

				if (eventModel == 1) {
					// 右
					activityForwardStopPlay();
					selectTypeLayout.setVisibility(View.GONE);
					Bundle bundle = new Bundle();
					bundle.putLong("friend_id_key", chatUserID);
					AppUtils.startForwardActivity(ChattingActivity.this,
							LookGiftShoppingActivity.class, false, bundle);
				}
			}
		});
	}

	/**
	 * The camera permission is requested before the photo menu appears, so even the gallery option
	 * needs it; a refusal shows a toast.
	 */
	private void cameraPermission(int selectType) {
		RxPermissions rxPermissions = new RxPermissions(this);
		rxPermissions.request(Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
			@Override
			public void accept(Boolean aBoolean) throws Exception {
				if (!aBoolean) {
					Toast.makeText(ChattingActivity.this, getResources().getString(R.string.camera_permission_granted), Toast.LENGTH_SHORT).show();
					return;
				}
				showSelectPhotoList(selectType);
			}
		});
	}

	public void showSelectPhotoList(int selectType) {

		// Saved here because the result comes back later through onActivityResult, which has no
		// other way to know whether a private image was chosen.
		currentSendImageType = selectType;

		List<DialogMenuItem> listData = new ArrayList<CustomizeListDialogs.DialogMenuItem>();
		listData.add(new DialogMenuItem(0, "本地图片"));
		listData.add(new DialogMenuItem(1, "手机拍摄"));
		final CustomizeListDialogs customizeDialogs = new CustomizeListDialogs(
				this, listData);
		customizeDialogs.setCanceledOnTouchOutside(true);
		customizeDialogs.setTitleText("发送图片");
		customizeDialogs.setClickItemFastCallBack(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				if (eventModel == 1) {
					customizeDialogs.dismiss();
					selectTypeLayout.setVisibility(View.GONE);
					if (ob != null) {
						DialogMenuItem menuInfo = (DialogMenuItem) ob;
						switch (menuInfo.menuID) {
						case 0:
							ImageUtils.selectImage(ChattingActivity.this,
									REQUEST_CODE_SELECT_IMAGE);
							break;
						case 1:
							takePhoto();
							break;
						default:
							break;
						}
					}
				}
			}
		});
		customizeDialogs.show();
	}

	/**
	 * Writes the capture to a file named by the current time in ms under a folder in external
	 * storage. Its path is kept in path for the TAKE_PICTURE result.
	 */
	public void takePhoto() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File vFile = new File(Environment.getExternalStorageDirectory()
				+ "/myimage/", String.valueOf(System.currentTimeMillis())
				+ ".jpg");
		if (!vFile.exists()) {
			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
		} else {
			if (vFile.exists()) {
				vFile.delete();
			}
		}
		path = vFile.getPath();
		Uri cameraUri = Uri.fromFile(vFile);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	/**
	 * Only the right button (event 1) resends; the message keeps its database row, which
	 * recoredResendSuccess later updates by _id.
	 */
	public void showResendMessageDialog(final MessageBody resendBody) {
		ViewUtils.showCustomDialog(this,
				StringUtils.getResourcesString(R.string.btn_cancle),
				StringUtils.getResourcesString(R.string.message_resend_text),
				"重发该消息?", new FastCallBack() {
					@Override
					public void callback(int eventModel, Object ob) {
						if (eventModel == 1) {
							// 重发
							resendFailureMessage(resendBody);
						}
					}
				});
	}

	/**
	 * Hides the text row and both panels, shows the record row and right icons, and closes the
	 * keyboard.
	 */
	public void startRecordModel() {
		inputTextLayout.setVisibility(View.GONE);
		inputRecordLayout.setVisibility(View.VISIBLE);
		emojiLayout.setVisibility(View.GONE);
		selectTypeLayout.setVisibility(View.GONE);
		bottomRightLayout.setVisibility(View.VISIBLE);
		AppUtils.KeyBoard(inputContentEdit, false);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.tips_gift_text:
		case R.id.gift_icon:

			Bundle bundle = new Bundle();
			bundle.putLong("friend_id_key", chatUserID);
			AppUtils.startForwardActivity(ChattingActivity.this,
					LookGiftShoppingActivity.class, false, bundle);
			break;
		case R.id.title_more_image:
			showMoreMenuDialog();
			break;
		case R.id.call_icon:
			startCallFriendActivity();
			break;
		case R.id.record_icon:
			recordPermission();
			break;
		case R.id.expression_icon:
		// Toggles the emoji panel. Opening it switches back to the text row if voice mode was
		// showing and hides the attachment panel and right icons.
		case R.id.expression_icon_02:
				// 显示表情文件 清空焦点
			AppUtils.KeyBoard(inputContentEdit, false);

			if (emojiLayout.getVisibility() == View.VISIBLE) {
				emojiLayout.setVisibility(View.GONE);
				bottomRightLayout.setVisibility(View.VISIBLE);
			}
			else{

				if (inputTextLayout.getVisibility() == View.GONE) {
					inputTextLayout.setVisibility(View.VISIBLE);
					inputRecordLayout.setVisibility(View.GONE);
				}
				bottomRightLayout.setVisibility(View.GONE);
				selectTypeLayout.setVisibility(View.GONE);
				emojiLayout.setVisibility(View.VISIBLE);

			}
			break;
		// Toggles the attachment grid. Opening it hides the emoji panel and right icons; closing
		// it brings the icons back.
		case R.id.add_icon:
		case R.id.add_icon_02:
				// 显示相册
			AppUtils.KeyBoard(inputContentEdit, false);

			if (selectTypeLayout.getVisibility() == View.VISIBLE) {

				selectTypeLayout.setVisibility(View.GONE);
				bottomRightLayout.setVisibility(View.VISIBLE);
			}
			else{
				selectTypeLayout.setVisibility(View.VISIBLE);
				emojiLayout.setVisibility(View.GONE);
				bottomRightLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.send_icon:
				// 发送文字消息
			String msgBody = inputContentEdit.getText().toString().trim();
			if (!StringUtils.stringEmpty(msgBody)) {
				if (msgBody.length() > 255) {
					showToast("输入的内容不能超过255个字符");
					return;
				} else {
					sendTextMessage(msgBody);
				}
			} else {
				showToast("输入的内容不能为空");
			}
			break;
		case R.id.image_keybroad:
			inputRecordLayout.setVisibility(View.GONE);
			inputTextLayout.setVisibility(View.VISIBLE);

			// Switching back from voice mode focuses the input first so the keyboard opens on it.
			inputContentEdit.requestFocus();
			AppUtils.KeyBoard(inputContentEdit, true);
			break;
		case R.id.private_look_image_layout:
			closePrivateImage();
			break;
		default:
			break;
		}
	}

	/**
	 * Menu ids: 1 view profile, 2 report, 3 blacklist (after confirmation), 4 clear history.
	 */
	public void showMoreMenuDialog() {
		PopupWindowUtil pupWindow = new PopupWindowUtil(this);
		pupWindow.setFastCallBack(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object object) {
				if (eventModel == 0) {
					PopupItemInfo popupItemInfo = (PopupItemInfo) object;
					if (popupItemInfo != null) {
						switch (popupItemInfo.itemID) {
						case 1:
							activityForwardStopPlay();
							if (isFromLookPersonHomePage) {
								finish();
							} else {
								if (!NetworkUtils.isNetworkAvailable()) {
									showToast(StringUtils.getResourcesString(R.string.net_disconnect_error));
									return;
								}
								Bundle bundle = new Bundle();
								if(baseUserInfo != null){
									bundle.putSerializable(
											"personal_userinfo_key",
											baseUserInfo);
								}
								bundle.putLong(
										"personal_user_id",
										chatUserID);
								AppUtils.startForwardActivity(
										ChattingActivity.this,
										LookPersonalHomePageActivity.class,
										false, bundle);
							}
							break;
						case 2:
							showReportDialog();
							break;
						case 3:
							showDeleteMessageDialog();
							break;
						case 4:
							// Clears the stored rows, then empties listData in place. Because the
							// adapter holds this same list object, ResetListData then shows an
							// empty chat, and a broadcast tells the conversation list to refresh.
							DB_Message.deleteMsgList(chatUserID);
							ChattingActivity.this.sendBroadcast(new Intent("com.gartavan.aiyou.message_state_update_action"));

							if (listData != null) {
								listData.clear();
								if (adapter != null) {
									adapter.ResetListData(listData);
								}
							}

							Intent intent = new Intent(
									"com.prirabex.voicegames.ui.activity.ChatActivity");
							intent.putExtra("is_update_key",
									true);
							intent.putExtra(
									"update_type", 2);
							ChattingActivity.this.sendBroadcast(intent);
							break;
						default:
							break;
						}
					}
				}
			}
		});
		ArrayList<PopupItemInfo> contentFriendData = new ArrayList<PopupItemInfo>();
		contentFriendData.add(new PopupItemInfo(1, "查看资料"));
		contentFriendData.add(new PopupItemInfo(2, "举报"));
		contentFriendData.add(new PopupItemInfo(3, "拉黑"));
		contentFriendData.add(new PopupItemInfo(4, "清空聊天记录"));
		pupWindow.showCityManagerPopupWindown(this.titleLayout, contentFriendData);
	}

	/**
	 * The chosen reason's text, not its id, is passed to the report screen together with the peer
	 * id.
	 */
	public void showReportDialog() {
		List<DialogMenuItem> listData = new ArrayList<CustomizeListDialogs.DialogMenuItem>();
		listData.add(new DialogMenuItem(0, "恶意骚扰"));
		listData.add(new DialogMenuItem(1, "色情信息"));
		listData.add(new DialogMenuItem(2, "性别不符"));
		listData.add(new DialogMenuItem(3, "垃圾广告"));
		listData.add(new DialogMenuItem(4, "盗用他人资料"));

		final CustomizeListDialogs customizeDialogs = new CustomizeListDialogs(
				this, listData);
		customizeDialogs.setCanceledOnTouchOutside(true);
		customizeDialogs.setTitleText("请选择举报理由:");
		customizeDialogs.setClickItemFastCallBack(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				if (eventModel == 1) {
					customizeDialogs.dismiss();
					if (ob != null) {
						DialogMenuItem dialogMenuItem = (DialogMenuItem) ob;
						if (dialogMenuItem != null) {

							Bundle reportBound = new Bundle();
							reportBound.putLong("report_user_id", chatUserID);
							reportBound.putString("report_user_type",dialogMenuItem.menuText);
							AppUtils.startForwardActivity(ChattingActivity.this,
									ReportUserActivity.class, false,reportBound,true);
							activityForwardStopPlay();
						}
					}
				}
			}
		});
		customizeDialogs.show();
	}

	/**
	 * On confirmation it shows a progress dialog and asks the controller to change the block
	 * state; the result arrives in updateLockStateSuccess or updateLockStateFailure, which close
	 * that dialog.
	 */
	public void showDeleteMessageDialog() {
		ViewUtils.showCustomDialog(
				this,
				"取消",
				"确认",
				"拉黑后你将不再收到对方的消息和呼叫,且在好友列表互相看不到对方",
				new FastCallBack() {
					@Override
					public void callback(int eventModel, Object ob) {
						if (eventModel == 1) {
							showProgressDialog("正在加入黑名单", true);
							// 请求接口
							chatingController.updateUserBolck(chatUserID, 0);
						}
					}
				});

	}

	// 发送消息使用
	public void sendTextMessage(String msgBody) {
		// Filtering applies while intimacy is 10 or less. At 10.0 words are masked and at 10.5
		// they are not. The filtered text is both sent and stored.
		if (intimacy <= 10) {
			msgBody = filterTetMessageBody(msgBody);
		}

		// The body is Base64-encoded without line breaks from the platform's default-charset
		// bytes. The returned IM message id is saved in the row so a later failure broadcast can
		// find it.
		long messageID = ImSession.GetInstance().SendMessage("" + chatUserID, Base64.encodeToString(msgBody.getBytes(),Base64.NO_WRAP), "text");

		long messageTime = System.currentTimeMillis();
		MessageBody messageBody = new MessageBody(messageID,
				messageTime, messageTime, 0, chatUserID, msgBody,
				0, baseUserInfo, 0, 0);
		// The database row id is kept in _id; resend and delete use it to find this entry in the
		// adapter's list.
		messageBody._id = DB_Message.sendMessageCreateMessage(messageBody);
		sendMessageBody(messageBody);
	}

	// 最后一条是漂流瓶消息时显示提示
	public void checkDriftMessageIsShow() {
		// Appends a hint row when the newest message has drift_type 1. It runs at creation and
		// after each received message.
		if (listData != null && listData.size() > 0) {
			int dataSize = listData.size();
			MessageBody messageBody = listData.get(dataSize - 1);
			if (messageBody != null) {
				if (messageBody.drift_type == 1) {
					// 显示漂流瓶提示信息
					addLastDriftMessage();
				}
			}
		}
	}

	public void addLastDriftMessage() {

		// The hint row has only commType 3 set, and it is added only when the list already has
		// messages.
		MessageBody messageBody = new MessageBody();
		messageBody.commType = 3;
		if (listData != null && listData.size() > 0) {
			listData.add(messageBody);
			if (adapter != null) {
				adapter.ResetListData(listData);
			}

			if (listData != null && listData.size() > 0) {
				chat_listView.setSelection(listData.size() - 1);
			}

		}
	}

	public void sendRecoredMessage(String recoredUrl, int recrodeLenght) {

		// The payload is "length_url" in Base64; for example, length 5 gives "5_" followed by the
		// uploaded URL. The stored row keeps the plain URL as its body and the length as its size.
		String content = Base64.encodeToString((recrodeLenght + "_" + recoredUrl).getBytes(),Base64.NO_WRAP);

		long messageID = ImSession.GetInstance().SendMessage(String.valueOf(chatUserID), content, "audio");

		long messageTime = System.currentTimeMillis();
		MessageBody messageBody = new MessageBody(messageID,
				messageTime, messageTime, 0, chatUserID, recoredUrl,
				recrodeLenght, 0, 0, baseUserInfo);
		messageBody._id = DB_Message.sendMessageCreateMessage(messageBody);
		sendMessageBody(messageBody);
	}

	/**
	 * Records a voice message whose upload failed, with IM id 0 and body "local|" plus the file
	 * name. The "local" prefix later sends it through re-upload instead of a direct IM resend.
	 */
	public void sendRecoredMessageFailure(String recorderFileName) {

		if (!StringUtils.stringEmpty(recorderFileName)) {
			int recrodeLenght = (int) FileManager.fileSize(recorderFileName);

			long messageTime = System.currentTimeMillis();
			String recorderUrl = "local|" + recorderFileName;

			MessageBody messageBody = new MessageBody(0,
					messageTime, messageTime, 0, chatUserID, recorderUrl,
					recrodeLenght, 0, 0, baseUserInfo);
			messageBody._id = DB_Message.sendMessageCreateMessage(messageBody);
			sendMessageBody(messageBody);
		}
	}

	/**
	 * Type 1 sends "image" and stores type 5; type 2 sends "private_image" and stores type 7. Any
	 * other value sends an empty type string and stores type 0.
	 */
	public void sendImageMessage(String localImagePath) {
		String imageType = "";
		int messageType = 0;
		if (currentSendImageType == 1) {
			imageType = "image";
			messageType = 5;
		} else if (currentSendImageType == 2) {
			imageType = "private_image";
			messageType = 7;
		}

		String content = Base64.encodeToString(localImagePath.getBytes(),Base64.NO_WRAP);

		long messageID = ImSession.GetInstance().SendMessage(String.valueOf(chatUserID), content, imageType);

		long messageTime = System.currentTimeMillis();
		MessageBody messageBody = new MessageBody(messageID,
				messageTime, messageTime, 0, chatUserID, localImagePath,
				0, baseUserInfo, messageType, 0);
		messageBody._id = DB_Message.sendMessageCreateMessage(messageBody);
		sendMessageBody(messageBody);
	}

	/**
	 * Like sendRecoredMessageFailure, the "local|" body makes resendFailureMessage upload the file
	 * again before sending it over IM.
	 */
	public void sendImageMessageFailure(String imageFileUrl) {
		if (!StringUtils.stringEmpty(imageFileUrl)) {
			int messageType = 0;

			if(currentSendImageType == 1){
				messageType = 5;
			}
			else if(currentSendImageType == 2){
				messageType = 7;
			}

			String fileName = "local|" + imageFileUrl;
			long messageTime = System.currentTimeMillis();
			MessageBody messageBody = new MessageBody(0,
					messageTime, messageTime, 0, chatUserID, fileName, 0,
					baseUserInfo, messageType, 0);
			messageBody._id = DB_Message.sendMessageCreateMessage(messageBody);
			sendMessageBody(messageBody);
		}
	}

	public void toastUploadImageFailureStr(String failureStr) {
		if (!StringUtils.isEmpty(failureStr)) {
			Toast.makeText(this, failureStr, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A row changes to sent only when the IM session returns an id above 0; otherwise it stays
	 * marked failed.
	 */
	public void resendFailureTextMessage(MessageBody messageBody, long _id) {
		String textContent = Base64.encodeToString(messageBody.msg_body
				.getBytes(),Base64.NO_WRAP);
		long messageID = ImSession.GetInstance().SendMessage("" + chatUserID, textContent, "text");
		if (messageID > 0) {
			recoredResendSuccess(messageID, _id);
		}
	}

	public void resendFailureRecoredByIM(MessageBody messageBody, long _id) {

		// Rebuilds the same "size_url" payload used for the first send, so the receiver parses a
		// resend the same way.
		String recordeContent = Base64.encodeToString((messageBody.size + "_" + messageBody.msg_body).getBytes(),Base64.NO_WRAP);

		long messageID = ImSession.GetInstance().SendMessage("" + chatUserID, recordeContent, "audio");
		if (messageID > 0) {
			recoredResendSuccess(messageID, _id);
		}
	}

	public void resendFailureImageByIM(MessageBody messageBody, long _id,
			String imageType) {

		String recordeContent = Base64.encodeToString(messageBody.msg_body.getBytes(),Base64.NO_WRAP);

		long messageID = ImSession.GetInstance().SendMessage("" + chatUserID, recordeContent, imageType);

		if (messageID > 0) {
			recoredResendSuccess(messageID, _id);
		}
	}

	/**
	 * Runs on the shared thread pool. The body must split on "|" into exactly two parts; for
	 * example, "local|123.amr" uploads "123.amr", and a name that itself contains "|" makes the
	 * method do nothing. The result is posted to mHandler with the row id.
	 */
	public void resendFailureRecoredByUpload(final String msgBody,
			final long _id) {
		AppContext
				.getInstance()
				.getGlobalThreadPools()
				.execute(new Runnable() {
					@Override
					public void run() {
						String[] bodyValue = msgBody.split("\\|");
						if (bodyValue != null && bodyValue.length == 2) {
							String reordeFileName = bodyValue[1];
							if (NetworkUtils.isNetworkAvailable()) {
								chatingController
										.sendMessageUploadFile(
												reordeFileName,
												0,
												new ResponseListener() {
													@Override
													public void requestSuccess(
															Object result) {
														Message msg = new Message();
														msg.what = RESEND_RECORDE_UPLOAD_SUCCESS;
														msg.obj = result;
														Bundle bundle = new Bundle();
														bundle.putLong("_id",
																_id);
														msg.setData(bundle);
														mHandler.sendMessage(msg);
													}

													@Override
													public void requestFailure(
															int errorCode,
															String failureStr) {
														mHandler.sendEmptyMessage(RESEND_RECORDE_UPLOAD_FAILURE);
													}
												});
							}
						}
					}
				});
	}

	/**
	 * Same as the voice re-upload, but it also passes the image type (1 or 2) in the message
	 * bundle so the success handler picks "image" or "private_image".
	 */
	public void resendFailureImageByUpload(final int imageType,
			final String msgBody, final long _id) {
		AppContext
				.getInstance()
				.getGlobalThreadPools()
				.execute(new Runnable() {
					@Override
					public void run() {
						String[] bodyValue = msgBody.split("\\|");
						if (bodyValue != null && bodyValue.length == 2) {
							String reordeFileName = bodyValue[1];
							if (NetworkUtils.isNetworkAvailable()) {
								chatingController
										.sendMessageUploadFile(
												reordeFileName,
												imageType,
												new ResponseListener() {
													@Override
													public void requestSuccess(
															Object result) {
														Message msg = new Message();
														msg.what = RESEND_IMAGE_UPLOAD_SUCCESS;
														msg.obj = result;
														Bundle bundle = new Bundle();
														bundle.putLong("_id",
																_id);
														bundle.putInt("image_type",
																imageType);
														msg.setData(bundle);
														mHandler.sendMessage(msg);
													}

													@Override
													public void requestFailure(
															int errorCode,
															String failureStr) {
														mHandler.sendEmptyMessage(RESEND_IMAGE_UPLOAD_FAILURE);
													}
												});
							}
						}
					}
				});
	}

	/**
	 * Finds the row by database id in the adapter's list, gives it the new IM id and send_result
	 * 0, updates the database and tells the conversation list to refresh. Only the first match is
	 * changed.
	 */
	public void recoredResendSuccess(long messageID, long field_id) {
		List<MessageBody> listBodyList = adapter.getListData();
		if (listBodyList != null && listBodyList.size() > 0) {

			for (int i = 0; i < listBodyList.size(); i++) {
				MessageBody itemBody = listBodyList.get(i);
				if (itemBody != null) {
					if (itemBody._id == field_id) {
						itemBody.msg_id = messageID;
						itemBody.send_result = 0;

						if (adapter != null) {
							adapter.ResetListData(listBodyList);
						}

						DB_Message.ResendMessageUpdateMsgID(field_id,
								messageID, itemBody.userID);

						Intent intent = new Intent(
								"com.prirabex.voicegames.ui.activity.ChatActivity");
						intent.putExtra("is_update_key",
								true);
						intent.putExtra(
								"update_type", 2);
						ChattingActivity.this.sendBroadcast(intent);
						break;
					}
				}
			}
		}
	}

	/**
	 * Chooses by commType: 0 text, 1 voice, 5 and 7 images; other types are ignored. Bodies
	 * starting with "local" still need their file uploaded, and others already hold a URL and are
	 * resent through IM directly.
	 */
	public void resendFailureMessage(MessageBody messageBody) {
		if (messageBody != null) {
			long _id = messageBody._id;
			if (messageBody.commType == 0) {
				resendFailureTextMessage(messageBody, _id);
			} else if (messageBody.commType == 1) {
				String msgBody = messageBody.msg_body;
				if (!StringUtils.stringEmpty(msgBody)) {
					if (msgBody.startsWith("local")) {
						resendFailureRecoredByUpload(msgBody, _id);
					} else {
						resendFailureRecoredByIM(messageBody, _id);
					}
				}
			} else if (messageBody.commType == 5
					|| messageBody.commType == 7) {

				String msgBody = messageBody.msg_body;
				if (!StringUtils.stringEmpty(msgBody)) {
					if (msgBody.startsWith("local")) {
						if (messageBody.commType == 5) {
							resendFailureImageByUpload(1, msgBody, _id);
						} else if (messageBody.commType == 7) {
							resendFailureImageByUpload(2, msgBody, _id);
						}
					} else {
						String imageType = "";

						if (messageBody.commType == 5) {
							imageType = "image";
						} else if (messageBody.commType == 7) {
							imageType = "private_image";
						}

						resendFailureImageByIM(messageBody, _id, imageType);
					}
				}
			}
		}
	}

	/**
	 * Does nothing when no profile is known, since the call screen needs the peer's picture and
	 * sex; otherwise it stops playback and opens the call screen with scene type 2.
	 */
	public void startCallFriendActivity() {
		Bundle callBound = new Bundle();
		if (baseUserInfo != null) {
			activityForwardStopPlay();

			callBound.putString("friend_face", baseUserInfo.face);
			callBound.putInt("friend_sex", baseUserInfo.sex);
			callBound.putLong("friend_id", chatUserID);
			callBound.putString("friend_name", nickName);
			callBound.putInt("scene_type", 2);

			AppUtils.startForwardActivity(ChattingActivity.this,
					Calling_Out_Activity.class, false, callBound, true);
		}
	}

	/**
	 * Shared end step for every outgoing message: it appends, redraws, scrolls to the bottom,
	 * clears the input and broadcasts the list update. Type 1 with the friend id is sent only for
	 * the first message of a new conversation.
	 */
	public void sendMessageBody(MessageBody msgInfo) {
		if (listData == null) {
			listData = new ArrayList<MessageBody>();
		}
		listData.add(msgInfo);
		if (adapter != null) {
			adapter.ResetListData(listData);
		}

		if (listData != null && listData.size() > 0) {
			chat_listView.setSelection(listData.size() - 1);
		}
		inputContentEdit.setText("");

		Intent intent = new Intent("com.prirabex.voicegames.ui.activity.ChatActivity");
		intent.putExtra("is_update_key", true);
		if (currentIsCreateMessage) {
			intent.putExtra("update_type", 1);
			intent.putExtra("friend_id", msgInfo.userID);
		} else {
			intent.putExtra("update_type", 2);
		}
		this.sendBroadcast(intent);
		currentIsCreateMessage = false;
	}

	public void clickOpearSignUpdateState(MessageBody info) {

		String signFileName = "";
		if (!StringUtils.stringEmpty(info.msg_body)) {

			/**
			 * 1.点击录音，先取消上一个播放的录音信息和动画恢复成初始化状态。
			 * 2.点击录音，如果播放的是自己的录音，并且是第一次点击播放状态，先恢复初始化界面，再
			 *   把播放状态的信息记下.<br>
			 *   如果播放的是自己的录音，并且播放状态下是第一次点击播放, 把播放信息记下，并且更新相应的view<br>
			 *   如果播放的是自己的录音，并且播放中点击就是暂停, <br>
			 *   下一次点击，播放状态下是第一次点击播放, 把播放信息记下，并且更新相应的view<br>
			 * 3.暂停录音，，播放按钮的图标恢复成初始化界面。 <br>
			 * 
			 */

			// 处理path
			if (info.msg_body.contains("local")) {
				// 新信息进来
				String[] signArray = info.msg_body.split("\\|");
				if (signArray != null && signArray.length == 2) {
					signFileName = signArray[1];
					info.msg_body = signFileName;
				}
			} else {
				// 原来的信息
				signFileName = NetworkUtils.getNetUrlNameBy(info.msg_body);
			}

			// 判断文件是否存在
			boolean userSingnIsok = FileManager.checkFileIsExists(
					FileType.Audio, signFileName);
			if (userSingnIsok) {

				// Only the first tap ever sets the selection before the comparison. Tapping A
				// plays it, tapping A again while it plays stops it, and tapping B stops A and
				// plays B.
				boolean isFrist = false;
				if (currentSelectedPlayBbsInfo == null) {
					// 第一次点击,是否是在播放状态下
					isFrist = true;
					currentSelectedPlayBbsInfo = info;
				}

				if (currentSelectedPlayBbsInfo.msg_body.equals(info.msg_body)) {
					// 一样告诉要播放或者取消播放
					if (isFrist) {
						// 播放状态下是第一次点击, 播放
						currentPlaying = true;
						startPlayRecord(info);
					} else {
						if (currentPlaying) {
							// 正在播放中
							stopPlayRecord();
							currentPlaying = false;
						} else {
							currentPlaying = true;
							startPlayRecord(info);
						}
					}
				} else {
					// 不一样告诉要播放
					stopPlayRecord();
					startPlayRecord(info);
					currentPlaying = true;
				}

				updatePlayAnimState(info);
				currentSelectedPlayBbsInfo = info;

			} else {
				// When the file is missing it starts one download per body and stops current
				// playback. currentPlaying is left false if this item was already selected and set
				// true otherwise, so handler code 8 starts playback when the download ends.
				if (NetworkUtils.isNetworkAvailable()) {
					if (!bbsDownloadMap.containsKey(info.msg_body)) {
						// 文件不存在，去下载
						bbsDownloadMap.put(info.msg_body, info);
						SignDownloadUtils.downloadUserSign(info.msg_body,
								mHandler);
					}

					stopPlayRecord();
					if (currentSelectedPlayBbsInfo != null
							&& currentSelectedPlayBbsInfo.msg_body
									.equals(info.msg_body)) {
						currentPlaying = false;
					} else {
						currentPlaying = true;
					}
					updatePlayAnimState(info);
					currentSelectedPlayBbsInfo = info;
				} else {
					showToast("网络不稳定,请稍后重试");
				}
			}
		}
	}

	/**
	 * Flips the animation flag on rows whose body matches the tapped item and clears it on all
	 * others, so at most the matching rows animate; a second tap on the same item turns its
	 * animation off.
	 */
	public synchronized void updatePlayAnimState(MessageBody itemInfo) {
		if (adapter != null) {
			List<MessageBody> tempData = adapter.getListData();
			if (tempData != null && tempData.size() > 0) {
				MessageBody bbsInfo;
				for (int i = 0; i < tempData.size(); i++) {
					bbsInfo = tempData.get(i);
					if (bbsInfo != null) {

						String msgBody = bbsInfo.msg_body;
						if (!StringUtils.stringEmpty(msgBody)) {
							if (msgBody.equals(itemInfo.msg_body)) {
								bbsInfo.isShowAnim = !bbsInfo.isShowAnim;
							} else {
								bbsInfo.isShowAnim = false;
							}
						} else {
							bbsInfo.isShowAnim = false;
						}
					}
				}
				adapter.ResetListData(tempData);
			}
		}
	}

	/**
	 * Returns the first row whose body equals the given URL, or null when none matches or the URL
	 * is empty.
	 */
	public MessageBody updateBbsInfoAnimPlayStart(String signUrl) {
		if (!StringUtils.stringEmpty(signUrl)) {
			if (listData != null && listData.size() > 0) {
				for (int i = 0; i < listData.size(); i++) {
					if (listData.get(i) != null) {
						if (signUrl.equals(listData.get(i).msg_body)) {
							return listData.get(i);
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Clears every row's animation flag; it runs when playback ends (PLAY_OVER) and whenever the
	 * screen stops playback.
	 */
	public synchronized void updateAllAnimStateStop() {
		List<MessageBody> tempData = adapter.getListData();
		if (tempData != null && tempData.size() > 0) {
			MessageBody bbsInfo;
			for (int i = 0; i < tempData.size(); i++) {
				bbsInfo = tempData.get(i);
				if (bbsInfo != null) {
					bbsInfo.isShowAnim = false;
				}
			}
			adapter.ResetListData(tempData);
		}
	}

	/**
	 * Called before leaving the screen or starting another action. It stops audio and forgets the
	 * selection, so the next tap counts as a first tap.
	 */
	public void activityForwardStopPlay() {
		// 取消正在播放的动画
		stopPlayRecord();
		currentPlaying = false;
		currentSelectedPlayBbsInfo = null;
		updateAllAnimStateStop();
	}

	/**
	 * Stops playback and removes the receiver. The null check and reset keep a second call from
	 * unregistering twice.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		isCurrentChatting = false;

		this.activityForwardStopPlay();

		if (this.messageReceiver != null) {
			this.unregisterReceiver(this.messageReceiver);
			this.messageReceiver = null;
		}
	}

	/**
	 * Called at creation and again after each profile fetch. The header is added only while there
	 * is at most one message and no header yet, so repeated calls do not stack headers.
	 */
	public void fullUserTitleInfo(
			JsonLookUserInfoBean.BasicsLookUserInfo currentUserInfo) {
		if (currentUserInfo != null) {
			nickName = currentUserInfo.nickname;
			intimacy = currentUserInfo.intimacy;
			callStar = currentUserInfo.star;
			intimacyText.setText("亲密度:" + intimacy + "℃");
			GlideUtils.loadFastblurImage(this.getWindow(), currentUserInfo.thumb);
		}
		if (!StringUtils.stringEmpty(nickName)) {
			titleText.setText(nickName);

			if (listData == null || (listData != null && listData.size() <= 1)) {
				// 只有一条时显示这个界面
				if (chat_listView.getHeaderViewsCount() == 0) {
					View footView = LayoutInflater.from(this).inflate(
							R.layout.chatting_top_layout, null);
					MyTextView tips = (MyTextView) footView.findViewById(R.id.tips_01);
					tips.setText("送礼物可以快速提升 [" + nickName + "]跟你的亲密度");

					TextView giftText = (TextView) footView.findViewById(R.id.tips_gift_text);
					// The header's gift link uses this activity as its click listener, and onClick
					// handles its id together with the gift icon.
					giftText.setOnClickListener(this);
					giftText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

					chat_listView.addHeaderView(footView);
				}
			}
		}
	}

	/**
	 * Plays the file from the audio folder named after the body, which is the same name the
	 * download and existence check use.
	 */
	public void startPlayRecord(MessageBody bbsInfo) {
		if (bbsInfo != null) {
			String msgBody = bbsInfo.msg_body;
			if (!StringUtils.stringEmpty(msgBody)) {
				String singFilename = NetworkUtils.getNetUrlNameBy(msgBody);
				m_soundManager
						.playSoundByInternal(FileManager.getInitModelFullDir(
								FileType.Audio, singFilename));
			}
		}
	}

	public void stopPlayRecord() {
		m_soundManager.stopSoundByInternal();
	}

	/**
	 * Created during construction on the main thread, so work posted from pool threads is handled
	 * on the UI thread, where views and lists may be touched.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 重发成功后修改消息发送状态
			case RESEND_RECORDE_UPLOAD_SUCCESS:
				if (msg.obj != null) {
					long field_id = 0;
					Bundle bundle = msg.getData();
					if (bundle != null) {
						field_id = bundle.getLong("_id");
					}

					JsonUploadRecorderResultBean uploadResult = (JsonUploadRecorderResultBean) msg.obj;
					if (uploadResult != null
							&& !StringUtils.stringEmpty(uploadResult.data)) {

						int recorderLenth = (int) ((JsonUploadRecorderResultBean) msg.obj).recorderLenth;
						String msgBody = ((JsonUploadRecorderResultBean) msg.obj).data;

						String recordeContent = Base64.encodeToString((recorderLenth + "_" + msgBody).getBytes(),Base64.NO_WRAP);

						long messageID = ImSession.GetInstance().SendMessage(
								chatUserID + "", recordeContent, "audio");

						// A row is updated only when the IM send returns an id and the row id from
						// the bundle is known; otherwise the message stays failed.
						if (messageID > 0 && field_id > 0) {
							recoredResendSuccess(messageID, field_id);
						}
					}
				}
				break;
			case RESEND_RECORDE_UPLOAD_FAILURE:
				break;
			case RESEND_IMAGE_UPLOAD_SUCCESS:
				if (msg.obj != null) {
					long field_id = 0;
					Bundle bundle = msg.getData();
					if (bundle != null) {
						field_id = bundle.getLong("_id");
					}

					JsonUploadImageResultBean uploadResult = (JsonUploadImageResultBean) msg.obj;
					if (uploadResult != null
							&& !StringUtils.stringEmpty(uploadResult.data)) {

						String msgBody = ((JsonUploadImageResultBean) msg.obj).data;

						String recordeContent = Base64.encodeToString((msgBody.getBytes()),Base64.NO_WRAP);

						String resendImageType = (bundle != null && bundle.getInt("image_type") == 2)
								? "private_image" : "image";

						long messageID = ImSession.GetInstance().SendMessage(
								chatUserID + "", recordeContent, resendImageType);

						if (messageID > 0 && field_id > 0) {
							recoredResendSuccess(messageID, field_id);
						}
					}
				}
				break;
			case RESEND_IMAGE_UPLOAD_FAILURE:
				break;
			// Refreshes the title from the fresh profile, replaces the profile used for new
			// messages and the adapter, stores it in the shared cache and asks the conversation
			// list to refresh.
			case GET_USERINFO_LIST_SUCCESS:
				if (msg.obj != null) {
					JsonLookUserInfoBean jsonUserRequestInfoBean = (JsonLookUserInfoBean) msg.obj;
					if (jsonUserRequestInfoBean != null
							&& jsonUserRequestInfoBean.data != null) {
						JsonLookUserInfoBean.BasicsLookUserInfo currentUserInfo = jsonUserRequestInfoBean.data;
						if (currentUserInfo != null) {
							// 填充信息,刷新界面
							fullUserTitleInfo(currentUserInfo);

							// 更新到全局变量中
							baseUserInfo = currentUserInfo;
							ChatUserBasicsInfoUtils.getInstance()
									.addBasicsInfoToList(currentUserInfo);
							if (adapter != null) {
								adapter.setFriendBasicInfo(currentUserInfo);
							}

							// 推送给聊天消息列表页面
							// 通知聊天消息修改
							Intent intent = new Intent(
									"com.prirabex.voicegames.ui.activity.ChatActivity");
							intent.putExtra(
									"is_update_key", true);
							intent.putExtra(
									"update_type", 2);
							sendBroadcast(intent);
						}
					}
				}
				break;
			case GET_USERINFO_LIST_FAILURE:
				break;
			// Code 8 arrives when a voice download finishes, with its body as obj. Playback starts
			// only if the user still wants it (currentPlaying) and either nothing is selected or
			// the selection is this download.
			case 8:
				// 录音下载完成
				if (msg.obj != null) {
					final String userSingUrl = String.valueOf(msg.obj);
					bbsDownloadMap.remove(userSingUrl);
					if (currentPlaying) {
						if (currentSelectedPlayBbsInfo == null) {
							MessageBody info = updateBbsInfoAnimPlayStart(userSingUrl);
							startPlayRecord(info);
							adapter.notifyDataSetChanged();
						} else if (currentSelectedPlayBbsInfo != null
								&& currentSelectedPlayBbsInfo.msg_body
										.equals(userSingUrl)) {
							// 播放
							MessageBody info = updateBbsInfoAnimPlayStart(userSingUrl);
							startPlayRecord(info);
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case PLAY_OVER:
				updateAllAnimStateStop();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void RecordEventActivated(MessageSoundRecord record,
			boolean recordSuccess) {

	}

	@Override
	public void RecordTimerChange(MessageSoundRecord record, long timer) {

	}

	/**
	 * States -1 and 2 end playback and post PLAY_OVER to clear the animations on the UI thread;
	 * state 1 marks playback as running.
	 */
	@Override
	public void TrackEventActivated(MessageSoundTrack track, int playState) {
		if (playState == -1 || playState == 2)
		{
			currentPlaying = false;
			mHandler.sendEmptyMessage(PLAY_OVER);
		} else if (playState == 1)
		{
			currentPlaying = true;
		}
	}

	// 监听HOME事件
	@Override
	public void keyCodePressedHome() {
		activityForwardStopPlay();
	}

	/**
	 * Handles every action registered in initViewsUIController; it runs on the main thread, so it
	 * updates listData and views directly.
	 */
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.gartavan.aiyou.chatting_finish_action".equals(action)) {

				finish();

			} else if ("com.gartavan.aiyou.message_receiver_action"
					.equals(action)) {
				// 接收消息
				long userID = intent.getLongExtra("friend_id",0);
				if (userID > 0) {
					if (intent.getSerializableExtra("msg_info") != null) {
						MessageBody messageBody = (MessageBody) intent.getSerializableExtra("msg_info");
						if (messageBody != null) {
							// 接收到消息改变状态
							DB_Message.UpdateMsgStateAlreadRead(chatUserID);
							// 发送广播改变消息状态
							ChattingActivity.this.sendBroadcast(new Intent("com.gartavan.aiyou.message_state_update_action"));

							if (userID == chatUserID) {

								if (baseUserInfo != null) {
									messageBody.baseUserInfo = baseUserInfo;
								}
								if (listData == null) {
									listData = new ArrayList<MessageBody>();
								}
								listData.add(messageBody);
								if (adapter != null) {
									adapter.ResetListData(listData);
								}
								if (listData != null && listData.size() > 0) {
									chat_listView.setSelection(listData.size() - 1);
								}
								currentIsCreateMessage = false;

								// 收到礼物时播放动画并修改亲密度
								if (messageBody.commType == 6	&& messageBody.msg_send_type == 1) {

									String giftMessageBody = messageBody.msg_body;
									if (!StringUtils.stringEmpty(giftMessageBody)) {
										// A gift body split on "_" must have at least four parts:
										// part 2 is the gift image URL and part 3 the intimacy
										// gained. For example, "a_b_url_2.5" plays the animation
										// and adds 2.5.
										String[] giftBodyContent = giftMessageBody.split("_");
										if (giftBodyContent != null	&& giftBodyContent.length >= 4) {
											String giftUrl = giftBodyContent[2];
											if (!StringUtils.stringEmpty(giftUrl)) {
												startGiftAnmantion(giftUrl);
											}

											// 亲密度
											double qinmidu = Double.parseDouble(giftBodyContent[3]);
											if (qinmidu > 0) {
												intimacy = intimacy + qinmidu;
												intimacyText.setText("亲密度:"+ intimacy + "℃");
											}
										}
									}
								}
							}

							// 统计收到的非漂流瓶消息
							if (messageBody.drift_type == 0) {
								receiveMessageCount++;
							}

							checkDriftMessageIsShow();
						}
					}
				}
			} else if (LOOK_USERINFO_FACE_UPDATE_ACTION.equals(action)) {
				// 接受到个人查看页面刷新
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.gartavan.aiyou.message_send_failure_action"
					.equals(action)) {

				// The failure notice names the peer and the IM message id. Only rows of this
				// peer's chat are marked, through updateMeeageFailureState.
				long peerID = intent.getLongExtra("peerid", 0);
				long messageID = intent.getLongExtra("msgid", 0);

				if (peerID == chatUserID) {
					// 接消息接口更新发送状态
					updateMeeageFailureState(messageID);
				}

			} else if ("com.gartavan.aiyou.friend_delete_success_remove_message"
					.equals(action)) {

				long userID = intent.getLongExtra("friend_id",	0);
				if (userID == chatUserID) {
					// 处理界面
					finish();
				}

			} else if ("com.gartavan.aiyou.send_parent_success_action".equals(action)) {
				// 发礼物送成功的消息
				double intimacyValue = intent.getDoubleExtra("com.gartavan.aiyou.send_parent_success_add_intimacy",	0d);
				if (intimacyValue > 0) {
					intimacy = intimacy + intimacyValue;
					intimacyText.setText("亲密度:" + intimacy + "℃");
				}

				// 发送礼物消息
				if (intent.getSerializableExtra("com.gartavan.aiyou.send_parent_messageinfo") != null) {
					MessageBody giftMessageBody = (MessageBody) intent.getSerializableExtra("com.gartavan.aiyou.send_parent_messageinfo");
					if (giftMessageBody != null) {
						sendMessageBody(giftMessageBody);
					}
				}
			} else if ("com.abao.yuai_imloginok".equals(action)
					|| "com.gartavan.aiyou.AppReceiver.networkok".equals(action)) {
				// 网络重新恢复
				resendFailureMessages();
			} else if ("com.abao.yuai_imupdintimcy".equals(action)) {
				// A non-numeric or missing peer id fails to parse and is ignored by the catch; a
				// match refetches the profile to show the new intimacy.
				String userID = intent.getStringExtra("peerid");
				System.out.println("---------------- update intimacy " + userID);
				try {
					long peerId = Long.parseLong(userID);
					if (peerId == chatUserID) {
						httpRequestRandomUserList(chatUserID);
					}
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Fetches and parses the profile on the thread pool, then posts the success or failure code to
	 * mHandler; only the handler touches views.
	 */
	public void httpRequestRandomUserList(final long userID) {
		AppContext
				.getInstance()
				.getGlobalThreadPools()
				.execute(
						new Runnable() {
							@Override
							public void run() {
								final String requestResult = AccountApi
										.getInstance()
										.getCommonUserInfo(userID);
								// 解析数据
								ResponseParse
										.getInstance()
										.parseJsonData(
												requestResult,
												JsonLookUserInfoBean.class,
												new ResponseListener() {
													@Override
													public void requestSuccess(
															Object result) {
														Message msg = new Message();
														msg.what = GET_USERINFO_LIST_SUCCESS;
														msg.obj = result;
														mHandler.sendMessage(msg);
													}

													@Override
													public void requestFailure(
															int errorCode,
															String failureStr) {
														Message msg = new Message();
														msg.what = GET_USERINFO_LIST_FAILURE;
														msg.obj = failureStr;
														mHandler.sendMessage(msg);
													}
												});
							}
						});
	}

	/**
	 * Row event codes: 1 voice tap, 2 resend prompt, 3 avatar tap, 5 and 9 redraw, 6 call, 8 image
	 * viewer, 11 gift shop, 12 to 14 web pages, 15 own profile, 16 message settings, 17 top-up, 18
	 * share, 19 female earnings page.
	 */
	public void chatItemClickListener(int eventModel,
			final MessageBody msgBody) {

			if (eventModel == 1) {

				// For send type 1 the voice row is marked read in the database, and in the adapter
				// too when its recordAlreadState is 1, before playback starts.
				if (msgBody.msg_send_type == 1) {

					if (adapter != null && msgBody.recordAlreadState == 1)
						adapter.setRecordMessageReadState(msgBody.msg_id);
					DB_Message.UpdateRecordMsgStateAlreadRead(msgBody.userID,msgBody.msg_id);
				}

				clickOpearSignUpdateState(msgBody);
			} else if (eventModel == 2) {
				showResendMessageDialog(msgBody);
			} else if (eventModel == 3) {

				// Avatar taps open a profile only for real users, skipping id 0 and the system
				// account 10000.
				if (msgBody.userID > 0 && 10000L != msgBody.userID) {
					// 可以跳转到个人主页
					if (!isFromLookPersonHomePage) {

						if (!NetworkUtils.isNetworkAvailable()) {
							showToast(StringUtils.getResourcesString(R.string.net_disconnect_error));
						} else {
							activityForwardStopPlay();
							Bundle bundle = new Bundle();
							if (bundle != null) {
								bundle.putSerializable(
										"personal_userinfo_key",
										baseUserInfo);
							}
							bundle.putLong(
									"personal_user_id",
									msgBody.userID);
							AppUtils.startForwardActivity(
									ChattingActivity.this,
									LookPersonalHomePageActivity.class, false,
									bundle);
						}
					} else {
						// 返回上一页
						isFromLookPersonHomePage = false;
						finish();
					}
				}
			} else if (eventModel == 5) {

				// 手动下载大图,移动端图片没有刷新
				if(adapter != null){
					// Posted to the UI thread because the adapter may raise this event from a
					// loader callback.
					ChattingActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});
				}
			} else if (eventModel == 6) {
				// 拨打电话
				startCallFriendActivity();

			} else if (eventModel == 8) {
				// 图片大图显示
				if (msgBody != null) {
					// Opens the viewer with every image message of this peer from the database
					// plus the tapped one, so it can start at that image.
					Bundle bundle = new Bundle();
					bundle.putSerializable("image_message_list_key",
							(Serializable) DB_Message.getImageMessageList(chatUserID));
					bundle.putSerializable("image_message_select_info_key",msgBody);
					AppUtils.startForwardActivity(this,ChattingAlbumTouchZoomActivity.class, false, bundle);
				}
			} else if (eventModel == 9) {

				ChattingActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});

			} else if (eventModel == 11) {
				// 详情
				Bundle bundle = new Bundle();
				bundle.putLong("friend_id_key", chatUserID);
				AppUtils.startForwardActivity(ChattingActivity.this,LookGiftShoppingActivity.class, false, bundle);
			} else if (eventModel == 12) {
				// 积分
				WebViewUtils.startForwardWebviewByType(ChattingActivity.this,WebViewType.JiFen);
			} else if (eventModel == 13) {
				// 攻略
				WebViewUtils.startForwardWebviewByType(ChattingActivity.this,WebViewType.GongLue);
			} else if (eventModel == 14) {
				// 活动
				WebViewUtils.startForwardWebviewByType(ChattingActivity.this,WebViewType.ADV_CENTER);
			} else if (eventModel == 15) {
				// 个人资料
				final Bundle lookBundle = new Bundle();
				lookBundle.putLong("personal_user_id",LoginUserSession.getInstance().getUserId());
				if (baseUserInfo != null) {
					lookBundle.putSerializable(
							"personal_userinfo_key",
							baseUserInfo);
				}
				AppUtils.startForwardActivity(ChattingActivity.this,LookPersonalHomePageActivity.class, false,lookBundle);
			} else if (eventModel == 16) {
				// 消息助手
				AppUtils.startForwardActivity(ChattingActivity.this,UserNewMessageSettingActivity.class, false);
			} else if (eventModel == 17) {
				// 充值首页
				AppUtils.startForwardActivity(ChattingActivity.this,TopUpCoinsActivity.class, false);
			} else if (eventModel == 18) {
				// 第三方分享
				AppUtils.startForwardActivity(ChattingActivity.this,ThirdSharedActivity.class, false);
			} else if (eventModel == 19) {
				// 女性赚钱
				AppUtils.startForwardActivity(ChattingActivity.this,FemaleChargeActivity.class, false);
			}
	}

	/**
	 * Delete is always offered and copy only for type 1. The selected row is read from the adapter
	 * by position when an item is chosen.
	 */
	public void showItemLongDialog(View view, final int type, final int position) {

		List<DialogMenuItem> listData = new ArrayList<CustomizeListDialogs.DialogMenuItem>();
		listData.add(new DialogMenuItem(0, "删除"));
		if (type == 1) {
			listData.add(new DialogMenuItem(1, "复制"));
		}
		final CustomizeListDialogs customizeDialogs = new CustomizeListDialogs(
				this, listData);
		customizeDialogs.setCanceledOnTouchOutside(true);
		customizeDialogs.setTitleText("请选择:");
		customizeDialogs.setClickItemFastCallBack(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				if (eventModel == 1) {

					final MessageBody messageBody = adapter.getItem(position);
					if (messageBody != null) {
						if (adapter.getCount() > 1) {
							if (position == adapter.getCount() - 1) {
								adapter.getItem(position - 1);
							}
						}

						switch (((DialogMenuItem) ob).menuID) {
						case 0:
							// 删除
							long fieldID = messageBody._id;
							// Only rows with a database id above 0 are deleted; the added hint row
							// has none and is left in place.
							if (fieldID > 0) {
								DB_Message.deleteMessageByID(fieldID, messageBody.userID);
								deleteListItem(fieldID);

								Intent intent = new Intent("com.prirabex.voicegames.ui.activity.ChatActivity");
								intent.putExtra("is_update_key", true);
								intent.putExtra("update_type", 2);
								ChattingActivity.this.sendBroadcast(intent);
							}
							customizeDialogs.dismiss();
							break;
						case 1:
							copyMsgContent(messageBody.msg_body);
							customizeDialogs.dismiss();
							break;
						default:
							break;
						}
					}
				}
			}
		});
		customizeDialogs.show();
	}

	/**
	 * Removes the first row with this database id from the adapter's list and redraws.
	 */
	public void deleteListItem(long failedID) {
		if (adapter != null) {
			List<MessageBody> listData = adapter.getListData();
			if (listData != null && listData.size() > 0) {
				MessageBody messageBody = null;
				for (int i = 0; i < listData.size(); i++) {
					messageBody = listData.get(i);
					if (messageBody != null) {
						if (messageBody._id == failedID) {
							listData.remove(messageBody);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Marks the first row with this IM message id as failed (send_result 1), which shows it as
	 * resendable.
	 */
	public void updateMeeageFailureState(long messageID) {
		if (adapter != null) {
			List<MessageBody> listData = adapter.getListData();
			if (listData != null && listData.size() > 0) {
				MessageBody messageBody = null;
				for (int i = 0; i < listData.size(); i++) {
					messageBody = listData.get(i);
					if (messageBody != null) {
						if (messageBody.msg_id == messageID) {
							messageBody.send_result = 1;
							adapter.ResetListData(listData);
							break;
						}
					}
				}
			}
		}
	}

	// 复制粘贴
	public void copyMsgContent(String message) {
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("copy", message);
		cm.setPrimaryClip(clip);
		showToast("已复制");
	}

	/**
	 * Skipped while an animation is playing. It plays only if the gift image is already saved in
	 * the Initialize folder, since it reads the bitmap from disk.
	 */
	private void startGiftAnmantion(String giftUrl) {
		if (m_ChatGiftAnimation != null) {
			if (!m_ChatGiftAnimation.m_playing) {

				if (!StringUtils.stringEmpty(giftUrl)) {
					String lightImageName = NetworkUtils
							.getNetUrlNameBy(giftUrl);

					Bitmap lightBitMap = FileManager.GetBitmap(
							FileType.Initialize, lightImageName);
					if (lightBitMap != null) {
						m_ChatGiftAnimation.start(lightBitMap, false);
					}
				}
			}
		}
	}

	// 拉黑成功失败修改
	public void updateLockStateSuccess() {
		// Closes the progress dialog opened in showDeleteMessageDialog before reporting the
		// result.
		cancelProgressDialog();
		showToast("拉黑成功");
	}

	public void updateLockStateFailure(String failureStr) {
		cancelProgressDialog();
		if (!StringUtils.stringEmpty(failureStr)) {
			showToast(failureStr);
		} else {
			showToast("拉黑失败");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Cursor cursor;
		switch (requestCode) {
		// The gallery result is turned into a file path through the MediaStore DATA column;
		// nothing is uploaded if the cursor is null, empty or lacks that column. The cursor is
		// closed in every case.
		case REQUEST_CODE_SELECT_IMAGE:
			if (data != null) {
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				if (cursor != null) {
					String picturePath = null;
					try {
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						if (cursor.moveToFirst() && columnIndex >= 0) {
							picturePath = cursor.getString(columnIndex);
						}
					} finally {
						cursor.close();
					}

					if (picturePath != null) {
						uploadImage(picturePath);
					}
				}
			}
			break;
		case TAKE_PICTURE:
			// -1 is Activity.RESULT_OK, so a cancelled capture is not uploaded even though path
			// was already set.
			if (resultCode == -1) {
				if (!StringUtils.stringEmpty(path)) {
					uploadImage(path);
				}
			}
			break;
		}
	}

	/**
	 * Scales the picture, saves it to the temp folder under a time-based name and has the
	 * controller upload and send it with the current image type. Errors are printed and nothing is
	 * sent.
	 */
	public void uploadImage(String picturePath) {
		try {
			// 进行缩放图片
			Bitmap bitmap = ImageUtils.revitionImageSize(picturePath);
			if (bitmap != null) {
				String imageLocalPath = System.currentTimeMillis() + ".jpg";
				// 保存文件
				FileManager.saveMyBitmap(bitmap, imageLocalPath, FileType.Temp);
				// 上传文件,发送消息
				chatingController.sendImageMessage(imageLocalPath,
						currentSendImageType);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(inputContentEdit, emojicon);
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(inputContentEdit);
	}

	@Override
	public void onLayoutChange(View view, int left, int top, int right, int bottom,
								int oldLeft, int oldTop, int oldRight, int oldBottom) {

		/**
		 *
		 * 可能是键盘弹出来了
		 * bottom<oldBottom
		 * 可能是键盘收起了
		 * bottom>oldBottom;
		 */

		int screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();

		// A change bigger than a third of the screen counts as the keyboard moving. For example,
		// on a 1920-pixel screen the limit is 640, so the bottom shrinking by 800 hides the right
		// icons and growing by 800 shows them unless a panel is open.
		if(oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > (screenHeight/3)){

			bottomRightLayout.setVisibility(View.GONE);
		}else if(oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > (screenHeight/3)){

			if(selectTypeLayout.getVisibility() != View.VISIBLE
					&& emojiLayout.getVisibility() != View.VISIBLE){
				bottomRightLayout.setVisibility(View.VISIBLE);
			}
			else{
				bottomRightLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 私照
     */
	public void showPrivateImage(String imageUrl,long secondTime){
		currentShowState = true;

		privateImageLayout.setVisibility(View.VISIBLE);
		GlideUtils.loadImage(imageUrl,privateImage);

		myHandler.postDelayed(runnable,secondTime);
	}

	/**
	 * A separate handler from mHandler, so removeCallbacks touches only the explode runnable.
	 */
	private Handler myHandler = new Handler();
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			currentShowState = false;
			explosionField4.explode(privateImageLayout);
		}
	};

	public void closePrivateImage(){
		currentShowState = false;

		privateImageLayout.setVisibility(View.GONE);
		myHandler.removeCallbacks(runnable);
	}

	/**
	 * Back first closes the attachment panel, then the emoji panel, then the private image; only
	 * when none of these is open does the default back handling run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(selectTypeLayout.getVisibility() == View.VISIBLE){
				selectTypeLayout.setVisibility(View.GONE);
				return true;
			}else if(emojiLayout.getVisibility() == View.VISIBLE){
				emojiLayout.setVisibility(View.GONE);
				return true;
			}
			else if(currentShowState){
				closePrivateImage();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
