/*
 * Posts two kinds of system notifications: a non-clearable one for an ongoing call, under a fixed
 * id, and one per message sender, keyed by the sender's user id. A new message is first stored in
 * msgBodyMap. A background thread then fetches the sender's avatar into bitmapHashMap and sends a
 * what=100 message carrying the msg_id to myHandler. The handler removes both entries and builds
 * the notification. The cancel and notify helpers all go through the NotificationManager that
 * getInstance looks up.
 */
package com.gartavan.aiyou.ui.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.common.GlideUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.json.JsonLookUserInfoBean;
import com.gartavan.aiyou.ui.activity.call.SpeakingActivity;
import com.gartavan.aiyou.ui.activity.chat.ChattingActivity;
import com.gartavan.aiyou.ui.activity.chat.MessageBody;
import com.gartavan.aiyou.ui.controller.call.SpeakingController;

import java.util.HashMap;

/**
 * Helper class showing notifications
 */
public class NotificationHelper {
	/**
	 * notifyUpdateSpeakTime posts again under this same id, so the call notification is replaced
	 * rather than duplicated.
	 */
	public static final int inSpeakingNotifyId = 0;
	public static final int messageNotifyId = 1;

	/**
	 * Both maps are keyed by msg_id. The worker thread writes to them, and myHandler reads and
	 * removes the entries.
	 */
	public static HashMap<Long, MessageBody> msgBodyMap = new HashMap<Long, MessageBody>();
	public static HashMap<Long, Bitmap> bitmapHashMap = new HashMap<Long, Bitmap>();
	/**
	 * Built with no Looper argument, so it binds to the looper of the thread that initializes this
	 * class, and handleMessage runs there.
	 */
	public static Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				// msg.obj holds the boxed msg_id; turning it into a string and parsing it back
				// gives a Long key that matches the maps. Both removals happen under the
				// msgBodyMap lock, which the worker also holds for both maps, so each entry is
				// used only once. A missing body becomes null, and the two-argument overload then
				// returns early.
				Long userId = Long.parseLong(String.valueOf(msg.obj));
				MessageBody body;
				Bitmap bit;
				synchronized (msgBodyMap) {
					body = msgBodyMap.remove(userId);
					bit = bitmapHashMap.remove(userId);
				}
				notificationGetMessageInfo(body, bit);
			}
		}
	};

	/**
	 * Looks up the service from the application context on every call; nothing is cached.
	 */
	public static NotificationManager getInstance() {
		return (NotificationManager) AppContext.getInstance().getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static void cancelAll() {
		getInstance().cancelAll();
	}

	public static void cancelJpushMessage(int notifyId) {
		NotificationHelper.getInstance().cancel(notifyId);
	}

	public static void cancelSpeakingNofity() {
		NotificationHelper.getInstance().cancel(inSpeakingNotifyId);
	}

	public static void cancelMessageNofity() {
		NotificationHelper.getInstance().cancel(messageNotifyId);
	}

	public static void notifyUpdateSpeakTime(Notification notifi) {
		NotificationHelper.getInstance().notify(inSpeakingNotifyId, notifi);
	}

	/**
	 * Builds the call notification from a custom RemoteViews layout, with the time text reset to
	 * 00:00 and the given avatar bitmap; a tap opens SpeakingActivity. The controller receives the
	 * same Notification object that is posted here.
	 */
	public static void inSpeakingNotify(SpeakingController speakingController, Bitmap bitmap) {
		AppContext context = AppContext.getInstance();
		NotificationManager mNotifyMgr = (NotificationManager) context.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		RemoteViews remoteViews = new RemoteViews(
				context.getApplication().getPackageName(),
				R.layout.notification);
		remoteViews.setTextViewText(R.id.tv_notification_time, "00:00");
		remoteViews.setBitmap(R.id.iv_headimage, "setImageBitmap", bitmap);

        Intent intenet = new Intent(context.getApplication(), SpeakingActivity.class);
        PendingIntent activity = PendingIntent.getActivity(context.getApplication(), 0, intenet, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification mBuilder = new Notification.Builder(context.getApplication())
            .setSmallIcon(R.drawable.app_icon)
            .setContentTitle(StringUtils.getResourcesString(R.string.notification_speaking_text))
            .setContent(remoteViews)
            .setContentIntent(activity)
            .build();

		// Plain assignment replaces any flags that build() set, leaving only FLAG_NO_CLEAR.
		mBuilder.flags = Notification.FLAG_NO_CLEAR;
		
		if (speakingController != null) {
		    speakingController.setNotification(mBuilder);
		}
		
		mNotifyMgr.notify(inSpeakingNotifyId, mBuilder);
	}
	
	/**
	 * The body is stored before the thread starts so that the worker and the handler can find it
	 * by msg_id. Two messages with the same msg_id overwrite each other in both maps, and the
	 * first handler message consumes the latest body. A body with no baseUserInfo is posted with a
	 * null bitmap.
	 */
	public static void notificationGetMessageInfo(MessageBody messageBody) {

		synchronized (msgBodyMap) {
			msgBodyMap.put(messageBody.msg_id, messageBody);
		}
		
		new Thread() {
			@SuppressWarnings("static-access")
			public void run() {

				long userId = messageBody.msg_id;

				MessageBody body;
				synchronized (msgBodyMap) {
					body = msgBodyMap.get(userId);
				}
				Bitmap bitmap = null;
				if (body != null && body.baseUserInfo != null) {
					bitmap = GlideUtils.getImageBitMap(body.baseUserInfo.thumb);
				}

				synchronized (msgBodyMap) {
					bitmapHashMap.put(userId, bitmap);
				}

				Message message = new Message();
				message.what = 100;
				// Carries msg_id, the same key used for both maps.
				message.obj = userId;
				myHandler.sendMessage(message);
			};
		}.start();
	}
	
	/**
	 * Builds the title and text for a message and shows the notification.
	 */
	public static void notificationGetMessageInfo(MessageBody messageBody, Bitmap messageBitMap) {
		// Also does nothing for userID of zero or below, because all the remaining work sits
		// inside that check.
		if (messageBody == null || SpeakingActivity.isCurrentSpeaking()) {
			return;
		}

		String appName = StringUtils.getResourcesString(R.string.app_used_name);
		JsonLookUserInfoBean.BasicsLookUserInfo baseUserInfo = null;
		
		// get user name
		String notifyName = "";
		if (messageBody.userID > 0) {
			long userId = messageBody.userID;
			if (messageBody.baseUserInfo != null) {
				baseUserInfo = messageBody.baseUserInfo;
				// The title falls back to the numeric id when the nickname is empty or the profile
				// is missing; userID 42 with no baseUserInfo gives the title "42".
				if (!StringUtils.stringEmpty(baseUserInfo.nickname)) {
					notifyName = baseUserInfo.nickname;
				} else {
					notifyName = String.valueOf(messageBody.userID);
				}
			} else {
				notifyName = String.valueOf(messageBody.userID);
			}
			
			// notification msg body
			String strMsgInfo = "";
			// 10000 is the system assistant account
			if (userId == 10000L) {
				if (messageBody.commType == 0) {
					strMsgInfo = messageBody.msg_body;
				} else if (messageBody.commType == 1) {
					strMsgInfo = "[发来一段语音]";
				} else {
					strMsgInfo = "[收到小秘书的消息]";
				}
			} else {
				// For other senders, drift_type 1 takes precedence over commType: a text drift
				// shows its body and any other drift shows the bottle label. Otherwise commType 1,
				// 5, 6 and 7 map to fixed labels, and anything else shows msg_body.
				if (messageBody.drift_type == 1){
					if (messageBody.commType == 0) {
						strMsgInfo = messageBody.msg_body;
					} else {
						strMsgInfo = "[收到漂流瓶]";
					}
				} else if (messageBody.commType == 1) {
					strMsgInfo = "[发来一段语音]";
				} else if (messageBody.commType == 5) {
					strMsgInfo = "[发来一张图片]";
				} else if (messageBody.commType == 6) {
					strMsgInfo = "[收到礼物]";
				} else if (messageBody.commType == 7) {
					strMsgInfo = "[发来一张私密照]";
				} else {
					strMsgInfo = messageBody.msg_body;
				}
			}
			
			notificationShow(userId, baseUserInfo, notifyName, strMsgInfo, messageBitMap);
		}
	}
	
	/**
	 * 实例化通知
	 */
	public static void notificationShow(long userId, JsonLookUserInfoBean.BasicsLookUserInfo baseUserInfo, CharSequence contentTitle, CharSequence strInfo, Bitmap messageBitMap) {
		// The user id serves as both the PendingIntent request code and the notification id, so
		// each sender has one notification. FLAG_UPDATE_CURRENT puts a later message's extras into
		// that sender's existing intent. The int cast keeps only the low 32 bits of the id.
		AppContext context = AppContext.getInstance();
		NotificationManager mNotifyMgr = (NotificationManager) context.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

		/* activity, start chat act */
		Intent intent = new Intent(context.getApplication(), ChattingActivity.class);
		intent.putExtra("user_id", userId);
		if (baseUserInfo != null) {
			intent.putExtra("userinfo", baseUserInfo);
		}
		PendingIntent activity = PendingIntent.getActivity(context.getApplication(), (int) userId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification.Builder notiftBuilder = new Notification.Builder(context.getApplication()).setSmallIcon(R.drawable.app_icon)
				.setTicker(context.getApplication().getString(R.string.app_name))
				.setContentTitle(contentTitle)
				.setContentText(strInfo)
				.setLargeIcon(messageBitMap)
				.setContentIntent(activity)
			    ;
		
		Notification mBuilder = notiftBuilder.build();
		// FLAG_AUTO_CANCEL这个说的是，当通知被用户点击之后就会将通知移除，
		// 如果不加这个Flag的话需要自己手动移除通知栏的通知
		mBuilder.flags = Notification.FLAG_AUTO_CANCEL;

		mNotifyMgr.notify((int) userId, mBuilder);
	}

}
