/*
 * Builds in-app broadcast intents for service and chat events and sends each through
 * sendAppBroadcast, which pins the package so only this app's receivers get them. Most events
 * share one action and are told apart by the integer extra yuai_event_tag (1 network change, 2
 * upgrade, 3 ringtone, 4 IM login, 5 initial list, 6 new-message user, 10 share success), plus
 * event-specific extras. Received-message and send-failure events use their own actions instead.
 */
package com.gartavan.aiyou.service;

import android.content.Intent;

import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.json.JsonNewVersionInfo;
import com.gartavan.aiyou.ui.activity.chat.MessageBody;

/**
 * 给阿爆服务发送广播
 */
public class SendBroadCastToServiceUtils {

	/**
	 * 通知server端，网络状态发生变化
	 */
	public static void sendBroad_NetWorkChanged() {
		Intent intent=new Intent("com.gartavan.aiyou.service.AbaoYuaiService.nofince");	
		// Tag 1 carries no other extra, so receivers learn only that connectivity changed.
		intent.putExtra("yuai_event_tag", 1);
		sendAppBroadcast(intent);
	}
	
	/**
	 * 	用于检测有新版本，直接弹出Dialog提示
	 * @param versionInfo
	 */
	public static void sendBroad_AppUpgrade(JsonNewVersionInfo.VersionInfo versionInfo) {
		Intent intent=new Intent("com.gartavan.aiyou.service.AbaoYuaiService.nofince");
		intent.putExtra("version_info", versionInfo);
		intent.putExtra("yuai_event_tag", 2);
		sendAppBroadcast(intent);
	}
	
	/**
	 * 播放声音广播
	 */
	public static void sendBroad_PlayRingtone(int MusicType) {
		Intent intent=new Intent("com.gartavan.aiyou.service.AbaoYuaiService.nofince");
		intent.putExtra("yuai_event_tag", 3);
		intent.putExtra("music_type", MusicType);
		sendAppBroadcast(intent);
	}
	
	/**
	 * 调用IM登录接口
	 */
	public static synchronized void sendBroad_IM_Login() {
		// The static synchronized lock serializes callers of this method only; the other senders
		// take no lock.
		Intent intent = new Intent("com.gartavan.aiyou.service.AbaoYuaiService.nofince");
		intent.putExtra("yuai_event_tag", 4);
		sendAppBroadcast(intent);
	}

	/**
	 * 广播接收到了消息的事件
	 */
	public static void sendBroad_ReceiverMessage(MessageBody messageInfo) {
		// A null message sends nothing, so listeners never see a receive event without a message.
		if(messageInfo != null){
			Intent intentReceiverMessage = new Intent();
			intentReceiverMessage.setAction("com.gartavan.aiyou.message_receiver_action");
			intentReceiverMessage.putExtra("msg_info", messageInfo);
			// Copies messageInfo.userID into its own extra next to the full message.
			intentReceiverMessage.putExtra("friend_id", messageInfo.userID);
			sendAppBroadcast(intentReceiverMessage);
		}
	}
	
	/**
	 * 广播消息发送失败的事件
	 */
	public static void sendBroad_MessageFailure(long msgID,long peerID) {
		Intent intentMessageFailure = new Intent();
		intentMessageFailure.setAction("com.gartavan.aiyou.message_send_failure_action");
		// Both IDs travel as long extras, so receivers must read them with getLongExtra.
		intentMessageFailure.putExtra("msgid",msgID);
		intentMessageFailure.putExtra("peerid", peerID);
		sendAppBroadcast(intentMessageFailure);
	}
	
	/**
	 * 发送分享成功 并在电台分享类型
	 * @param channelType 对应着不同的电台
	 */
	public static void sendBroad_SharedSuccess(int channelType){
		Intent intent=new Intent("com.gartavan.aiyou.service.AbaoYuaiService.nofince");
		intent.putExtra("yuai_event_tag", 10);
		intent.putExtra("channelType",channelType);
		sendAppBroadcast(intent);
	}
	
	
	/**
	 * 发送登录成功后，去IM请求聊天列表数据
	 */
	public static void sendBroad_GetInitializeList(){
		Intent intent = new Intent("com.gartavan.aiyou.service.AbaoYuaiService.nofince");
		intent.putExtra("yuai_event_tag", 5);
		sendAppBroadcast(intent);
	}
	
	/**
	 * 收到新消息，直接去拉去用户信息
	 * @param userid
	 */
	public static void sendBorad_ReceiverMsgGetInfo(long userid){
		Intent intent=new Intent("com.gartavan.aiyou.service.AbaoYuaiService.nofince");
		intent.putExtra("yuai_event_tag", 6);
		intent.putExtra("new_msg_userid", userid);
		sendAppBroadcast(intent);
	}
	
	/**
	 * 只向本应用内的组件发送广播
	 */
	private static void sendAppBroadcast(Intent intent) {
		// setPackage limits delivery to components of this application's package; the application
		// comes from the AppContext singleton, so that must be initialised before any send.
		intent.setPackage(AppContext.getInstance().getApplication().getPackageName());
		AppContext.getInstance().getApplication().sendBroadcast(intent);
	}
	
	
}
