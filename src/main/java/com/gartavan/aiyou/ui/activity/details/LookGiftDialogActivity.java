/*
 * Shows one gift in a dialog-styled screen, lets the user choose how many to give and sends them
 * to a friend. initViewsAndListeners reads the mode, friend id and gift from the intent and fills
 * the views, and the count picker changes giftCount and redraws the cost through resetCointText.
 * Sending runs the web request on the app's thread pool and posts the parsed outcome to mHandler.
 * On success mHandler sends, stores and broadcasts a gift chat message and returns a success
 * result to the caller; on failure it returns a failure result. Closing goes through the
 * overridden finish, which fades the screen out.
 */
package com.gartavan.aiyou.ui.activity.details;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirabex.voicegames.voip.ImSession;
import com.prirabex.voicegames.webapi.AccountApi;
import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.db.DB_Message;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.json.JsonInitializeListBean;
import com.gartavan.aiyou.json.JsonLookUserInfoBean;
import com.gartavan.aiyou.json.JsonParentResultBean;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;
import com.gartavan.aiyou.service.SendBroadCastToServiceUtils;
import com.gartavan.aiyou.ui.activity.chat.ChatUserBasicsInfoUtils;
import com.gartavan.aiyou.ui.activity.chat.MessageBody;
import com.gartavan.aiyou.ui.dialog.CustomizeSelectGiftListDialogs;
import com.gartavan.aiyou.ui.view.MyButton;
import com.gartavan.aiyou.ui.view.MyTextView;

import java.util.ArrayList;
import java.util.List;

public class LookGiftDialogActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Intent extra keys read in initViewsAndListeners; FRIEND_COUNT_KEY holds the total that
     * replaces the count picker when the logged-in user is the friend in mode 2.
     */
    public static final String GIFT_Type = "gift_type_key";
    public static final String GIFT_INFO_KEY = "gift_info_key";
    public static final String FRIEND_ID_KEY = "friend_id_key";
    public static final String FRIEND_COUNT_KEY = "parent_size";

    /**
     * Set here as the result code, and LookGiftShoppingActivity also uses it as its request code.
     * The three keys below carry the outcome: a success flag, the gift image URL on success and
     * the failure text on failure.
     */
    public static final int PARENT_SEND_RESULT = 100;
    public static final String PARENT_RESULT_TYPE = "send_parent_is_success";
    public static final String PARENT_RESULT_GIFT_URL = "send_parent_gift_url";
    public static final String PARENT_FAILURE_STR = "send_parent_failure_str";

    private LinearLayout closeButton;
    private ImageView showImage;
    private TextView giftNameText;
    private MyTextView qinmiText;
    private MyButton sendButton;
    private RelativeLayout selectCountLayout;
    private MyTextView myParentText;
    private MyTextView selectCountText;
    private MyTextView cointText;

    /**
     * Mode from GIFT_Type: 1 labels the button "送出"; 2 labels it "确定" when friendid is the
     * logged-in user and "我也要送" otherwise.
     */
    private int type;
    private long friendid;
    /**
     * Count to send; it starts at 1 and only the count picker changes it. giftPrice and giftID
     * stay 0 unless the intent carries gift info.
     */
    private int giftCount = 1;
    private int giftPrice = 0;
    private long giftID = 0;
    private JsonInitializeListBean.InitializeGiftInfo medalInfo;

    private String gift_title_name;
    private String gift_icon_url;

    @Override
    public int getContentViewLayoutId() {
        return R.layout.user_look_gift_dialog;
    }

    @SuppressLint("NewApi")
    @Override
    public void initViewsUIController() {
        setFinishOnTouchOutside(true);

    }

    @Override
    public BaseController getUIController() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initViewsAndListeners() {
        // Missing extras default to mode 0 and friend id 0; mode 0 leaves the button text from the
        // layout.
        type = getIntent().getIntExtra(GIFT_Type, 0);
        friendid = getIntent().getLongExtra(FRIEND_ID_KEY, 0l);
        // Gift info is optional; without it the name, image, price and id keep their defaults and
        // the cost texts are never drawn here.
        if (getIntent().getSerializableExtra(GIFT_INFO_KEY) != null) {
            medalInfo = (JsonInitializeListBean.InitializeGiftInfo) getIntent()
                    .getSerializableExtra(GIFT_INFO_KEY);
            giftID = medalInfo.id;
            giftPrice = medalInfo.price;
        }

        closeButton = (LinearLayout) findViewById(R.id.close_dialog_btn);
        closeButton.setOnClickListener(this);

        giftNameText = (TextView) findViewById(R.id.gift_name_text);
        showImage = (ImageView) findViewById(R.id.gift_image);
        cointText = (MyTextView) findViewById(R.id.select_item_coint);
        qinmiText = (MyTextView) findViewById(R.id.select_qinmidu);
        selectCountLayout = (RelativeLayout) findViewById(R.id.select_count_layout);
        myParentText = (MyTextView) findViewById(R.id.my_parent_count);
        selectCountText = (MyTextView) findViewById(R.id.select_count);
        selectCountLayout.setOnClickListener(this);
        sendButton = (MyButton) findViewById(R.id.coins_button);
        sendButton.setOnClickListener(this);

        // When the logged-in user is friendid in mode 2, the count picker is hidden and the total
        // from FRIEND_COUNT_KEY is shown instead, e.g. "共3个" for a total of 3.
        if (LoginUserSession.getInstance().getUserId() == friendid
                && type == 2) {
            int parentCount = getIntent()
                    .getIntExtra(FRIEND_COUNT_KEY, 0);
            selectCountLayout.setVisibility(View.GONE);
            myParentText.setVisibility(View.VISIBLE);
            myParentText.setText("共" + parentCount + "个");
        } else {
            selectCountLayout.setVisibility(View.VISIBLE);
            myParentText.setVisibility(View.GONE);
        }

        if (type == 1) {
            sendButton.setText("送出");
        } else if (type == 2) {
            if (LoginUserSession.getInstance().getUserId() == friendid) {
                sendButton.setText("确定");
            } else {
                sendButton.setText("我也要送");
            }
        }

        if (medalInfo != null) {
            // gift_title_name and gift_icon_url are set only from non-empty values;
            // sendGiftMessage reads them later.
            if (!StringUtils.stringEmpty(medalInfo.name)) {
                gift_title_name = medalInfo.name;
                giftNameText.setText(gift_title_name);
            }

            resetCointText();

            if (!StringUtils.stringEmpty(medalInfo.image)) {
                gift_icon_url = medalInfo.image;
                String lightImageName = NetworkUtils
                        .getNetUrlNameBy(gift_icon_url);
                // The image comes only from the local file cache, keyed by the file name taken
                // from the URL; when nothing is cached the view keeps its layout content.
                Bitmap lightBitMap = FileManager.GetBitmap(FileManager.FileType.Initialize,
                        lightImageName);
                if (lightBitMap != null) {
                    showImage.setImageBitmap(lightBitMap);
                }
            }
        }

    }

    public void resetCointText() {
        selectCountText.setText("送" + giftCount + "个");
        // Cost is price times count in whole coins, e.g. price 25 and count 520 give "13000金币".
        cointText.setText(giftPrice * giftCount + "金币");
        // Intimacy is shown in tenths: the total is split into its whole part and its last digit.
        // For example, price 25 and count 3 give 75, shown as "7.5". This reads giftPrice, which
        // stays 0 without the gift info extra.
        int gold = giftPrice * giftCount;
        int mi = gold % 10;
        gold = (gold - mi) / 10;
        String qinmiDuValue = gold + "." + mi;
        qinmiText.setText("(亲密度+" + qinmiDuValue + "℃)");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.coins_button:
                // When the recipient is the logged-in user the button only closes the screen, so
                // "确定" in mode 2 never sends. Otherwise a progress dialog stays up until mHandler
                // cancels it.
                if (LoginUserSession.getInstance().getUserId() == friendid) {
                    finish();
                } else {
                    showProgressDialog("请稍候...", true);
                    // Sends the current fields; giftID is 0 when the intent had no gift info.
                    getSendParentHttpRequest(friendid, giftID, giftCount);
                }
                break;
            case R.id.select_count_layout:
                showSelectCountPopupwindow();
                break;
            case R.id.close_dialog_btn:
                finish();
                break;
            default:
                break;
        }
    }

    public void showSelectCountPopupwindow() {
        // Preset counts offered by the picker; when one is chosen, its menuSize becomes giftCount.
        List<CustomizeSelectGiftListDialogs.GiftCountItem> listData = new ArrayList<CustomizeSelectGiftListDialogs.GiftCountItem>();
        listData.add(new CustomizeSelectGiftListDialogs.GiftCountItem(1,
                "一生一世", 1314));
        listData.add(new CustomizeSelectGiftListDialogs.GiftCountItem(2,
                "我爱你", 520));
        listData.add(new CustomizeSelectGiftListDialogs.GiftCountItem(3,
                "要抱抱", 188));
        listData.add(new CustomizeSelectGiftListDialogs.GiftCountItem(4,
                "一切顺利", 66));
        listData.add(new CustomizeSelectGiftListDialogs.GiftCountItem(5,
                "想你...", 30));
        listData.add(new CustomizeSelectGiftListDialogs.GiftCountItem(6,
                "十全十美", 10));
        listData.add(new CustomizeSelectGiftListDialogs.GiftCountItem(7,
                "一心一意", 1));
        final CustomizeSelectGiftListDialogs dialogs = new CustomizeSelectGiftListDialogs(
                this, listData);
        dialogs.setClickFastCallBack(new FastCallBack() {

            @Override
            public void callback(int eventModel, Object ob) {
                // Event 1 carries a chosen GiftCountItem and event 2 an Integer typed by the user;
                // a null payload or any other event is ignored.
                if (ob != null) {
                    switch (eventModel) {
                        case 1:
                            CustomizeSelectGiftListDialogs.GiftCountItem countItem = (CustomizeSelectGiftListDialogs.GiftCountItem) ob;
                            if (countItem != null) {
                                giftCount = countItem.menuSize;
                                resetCointText();
                                dialogs.dismiss();
                            }

                            break;
                        case 2:
                            int inputCount = (Integer) ob;
                            // Zero or negative typed counts are ignored and the picker stays open.
                            if (inputCount > 0) {
                                giftCount = inputCount;
                                resetCointText();
                                dialogs.dismiss();
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
        });
        dialogs.show();
    }

    /**
     * Returns failure to the caller. LookGiftShoppingActivity answers any false flag with its
     * coin-shortage dialog, whatever the text says.
     */
    public void sendParentFailure(String failureStr) {
        Intent intent = new Intent();
        intent.putExtra(PARENT_RESULT_TYPE, false);
        intent.putExtra(PARENT_FAILURE_STR, failureStr);
        setResult(PARENT_SEND_RESULT, intent);
        finish();
    }

    /**
     * The parameters shadow the giftID and giftCount fields, and onClick passes those fields, so
     * the request uses the values on screen at the tap. Without a network, failure is posted with
     * no text, so the handler falls back to its default message.
     */
    public void getSendParentHttpRequest(long userID,long giftID,int giftCount) {
        if (!NetworkUtils.isNetworkAvailable()) {
            mHandler.sendEmptyMessage(SEND_PARENT_FAILURE);
        } else {
            AppContext
                    .getInstance()
                    .getGlobalThreadPools()
                    .execute(new Runnable() {
                        @Override
                        public void run() {
                            // The blocking web call runs on a pool thread. Both parse callbacks
                            // only post to mHandler, so view changes and finishing happen on the
                            // thread that created it.
                            String requestResult = AccountApi.getInstance()
                                    .sendUserPresent(userID, giftID, giftCount);                           
                            ResponseParse.getInstance().parseJsonData(
                                    requestResult, JsonParentResultBean.class,
                                    new ResponseListener() {

                                        @Override
                                        public void requestSuccess(
                                                Object result) {
                                            if (result != null) {
                                                Message msg = new Message();
                                                msg.what = SEND_PARENT_SUCCESS;
                                                msg.obj = result;
                                                mHandler.sendMessage(msg);
                                            }
                                        }

                                        @Override
                                        public void requestFailure(
                                                int errorCode,
                                                String failureStr) {
                                            Message msg = new Message();
                                            msg.what = SEND_PARENT_FAILURE;
                                            msg.obj = failureStr;
                                            mHandler.sendMessage(msg);
                                        }
                                    });
                        }
                    });
        }
    }

    /**
     * The body joins count, name, icon URL and intimacy with underscores; count 3, name "A", icon
     * "b.png" and intimacy 7.5 give "3_A_b.png_7.5", and a null name or URL becomes the text
     * "null". Only the Base64 form goes over the IM session, typed "gift", while the stored
     * MessageBody keeps the plain body.
     */
    public void sendGiftMessage(final double userIntimacy) {

        String msg_body =giftCount + "_" + gift_title_name + "_" + gift_icon_url+"_"+userIntimacy;
        String content = Base64.encodeToString(msg_body.getBytes(),
                Base64.NO_WRAP);
        long messageID = ImSession.GetInstance().SendMessage(
                String.valueOf(friendid), content, "gift");
        long messageTime = System.currentTimeMillis();
        JsonLookUserInfoBean.BasicsLookUserInfo lookUserInfo = ChatUserBasicsInfoUtils
                .getInstance().checkBasicsLookUserInfo(friendid);
        MessageBody messageBody = new MessageBody(messageID, messageTime,
                messageTime, 0, friendid, msg_body, 0,
                lookUserInfo, 6, 0);
        // The id returned by the database insert is set before the broadcast, so receivers get the
        // stored message with its id.
        messageBody._id = DB_Message.sendMessageCreateMessage(messageBody);
        
        Intent sendSuccessIntent = new Intent(
                "com.gartavan.aiyou.send_parent_success_action");
        sendSuccessIntent.putExtra("com.gartavan.aiyou.send_parent_success_add_intimacy", userIntimacy);
        sendSuccessIntent.putExtra("com.gartavan.aiyou.send_parent_messageinfo", messageBody);
        sendBroadcast(sendSuccessIntent);

        // When no basic info for the friend is held, the service is asked to fetch it.
        if (lookUserInfo == null) {
            SendBroadCastToServiceUtils
                    .sendBorad_ReceiverMsgGetInfo(friendid);
        }

        // The success result carries the icon URL so the caller can play the gift animation from
        // the cached image.
        Intent intent = new Intent();
        intent.putExtra(PARENT_RESULT_TYPE, true);
        intent.putExtra(PARENT_RESULT_GIFT_URL, gift_icon_url);
        setResult(PARENT_SEND_RESULT, intent);
        finish();
    }

    private static final int SEND_PARENT_SUCCESS = 100;
    private static final int SEND_PARENT_FAILURE = 101;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEND_PARENT_SUCCESS:
                	cancelProgressDialog();
                	// Intimacy falls back to 0.0 when the response has no data, and the gift
                	// message is still sent.
                	double online= 0.0;
                     if (msg.obj != null) {
                         JsonParentResultBean netData = (JsonParentResultBean)msg.obj;
                         if (netData != null && netData.data != null) {
                             // Only a positive balance replaces the session's cached one, which
                             // LookGiftShoppingActivity shows in onResume; zero leaves the old
                             // value.
                             if(netData.data.goldcoin>0){
                             	LoginUserSession.getInstance()
                     					.setGoldCoinCount(netData.data.goldcoin);
                             }	
                             online  = netData.data.intimacy;                       
                         }
                     }
                     
                    sendGiftMessage(online);
                    break;
                case SEND_PARENT_FAILURE:
                	cancelProgressDialog();
                    // Default text for the offline path, which posts no object.
                    String failureStr = "赠送礼物失败";
                    if (msg.obj != null) {
                        failureStr = String.valueOf(msg.obj);
                    }
                    sendParentFailure(failureStr);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void finish() {
        super.finish();
        // Applies to each finish call in this screen, replacing the exit animation with a fade-out
        // and no enter animation for the screen below.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public void keyCodePressedHome() {

    }

}
