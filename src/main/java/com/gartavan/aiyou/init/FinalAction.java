/*
 * Defines string constants in a dotted, package-style form. Their names mark them as actions or
 * keys for messages, chat room mute state, gifts, upgrades, earphone and call events, and closing
 * screens. Each value is a plain string, so any code that matches on it must use the exact
 * characters, case included.
 */
package com.gartavan.aiyou.init;

public class FinalAction {
	/**
	 * These two values share a prefix and differ only in the id and success suffix.
	 */
	public static final String RECEIVER_NEW_MSG_GETUSERINFO_ID = "com.gartavan.aiyou.receiver_newmsg_get_userinfo_id";
	
	public static final String RECEIVER_NEW_MSG_GETUSERINFO_SUCCESS = "com.gartavan.aiyou.receiver_newmsg_get_userinfo_success";
	
	public static final String Msg_Receiver_Action="com.gartavan.aiyou.message_receiver_action";
	
	public static final String Fill_USERINFO_SUCCESS_ACTION="com.gartavan.aiyou.user.filluser.success";
	
	public static final String JPUSH_RELOAD_BBS_PLANT="com.gartavan.aiyou.jpush_reload_bbs_plant";
	
	public static final String LOGIN_SUCCESS_ACTION="com.gartavan.aiyou.user.login";
	
	public static final String DRIFT_MESSAGE_NEW_STATE = "com.gartavan.aiyou.drift_state_update_action";
	
	/**
	 * The values spell Earphone with a capital E; String comparison is case-sensitive.
	 */
	public static final String EARPHONE_INSERTION_ACTION = "com.gartavan.aiyou.Earphone.insertion.action";
	
	public static final String EARPHONE_PULL_OUT = "com.gartavan.aiyou.Earphone.pull.out.action";
	
	/**
	 * Unlike the other values, this one does not start with com.gartavan.aiyou, so matching on
	 * that prefix will miss it.
	 */
	public static final String System_CALL_IN_ACTION = "com.abo.yuai.telephony.call_in.action";
	
	public static final String Msg_Receiver_Drift_TIPS_ACTION="com.gartavan.aiyou.message_drift_tip_action";
	
	public static final String Msg_SEND_FAILURE_ACTION="com.gartavan.aiyou.message_send_failure_action";
	
	public static final String Msg_UPDATE_READ_STATE_ACTION="com.gartavan.aiyou.message_state_update_action";
	
	public static final String CLOSE_MATCH_FRIEND_ACTION="com.gartavan.aiyou.matcha.activity.close";
	
	public static final String Read_Reply_Count_Action="com.gartavan.aiyou.read_count_action";
	
	public static final String BLACK_OPERA_SUCCESS="com.gartavan.aiyou.black_opera";
	
	/**
	 * Named as a key rather than an action; it is the only other constant here whose name ends in
	 * KEY, beside nothing else.
	 */
	public static final String BLACK_OPERA_TYPE_KEY="com.gartavan.aiyou.black_type_key";
	
	public static final String CHAT_ROOM_MUTE_STATE_UPDATE_ACTION="com.gartavan.aiyou.chat_room_mute_state_update_action";
	
	/**
	 * Named as a state value to carry alongside the mute update action above, not as an action
	 * itself.
	 */
	public static final String CHAT_ROOM_MUTE_STATE="com.gartavan.aiyou.chat_room_mute_state";
	
	/**
	 * The values for the gift constants say send_parent, not gift; code that matches must use the
	 * value, not the name.
	 */
	public static final String SEND_GIFT_SUCCESS_ACTION="com.gartavan.aiyou.send_parent_success_action";
	
	public static final String SEND_GIFT_SUCCESS_ADD_INTIMACY="com.gartavan.aiyou.send_parent_success_add_intimacy";
	
	public static final String CURRENT_PLAY_SIGN_CALL_IN="com.gartavan.aiyou.playing.calling";
	
	public static final String SEND_GIFT_MESSAGE_INFO="com.gartavan.aiyou.send_parent_messageinfo";
	
	public static final String SoundRecord_MuteCheck_Action="com.gartavan.aiyou.record_sound_mute_check_action";
	
	public static final String SPEAKINT_RtpReceivedFailed_ACTION="com.gartavan.aiyou.speaking_rtpreceive_failed_action";
	
	/**
	 * The three upgrade values share the service.upgrade_ prefix and differ in start, downing and
	 * stop.
	 */
	public static final String APP_UPGRADE_START="com.gartavan.aiyou.service.upgrade_start";
	
	public static final String APP_UPGRADE_DOWNING="com.gartavan.aiyou.service.upgrade_downing";
	
	public static final String APP_UPGRADE_STOP="com.gartavan.aiyou.service.upgrade_stop";
	
	public static final String FRIEND_DELETE_SUCCESS_REMOVE_MESSAGE="com.gartavan.aiyou.friend_delete_success_remove_message";
	
	public static final String CHATTING_ACTIVITY_FINISH_ACTION="com.gartavan.aiyou.chatting_finish_action";
	
	/**
	 * The value says dialog_finish_action, although the name refers to the speaking activity.
	 */
	public static final String ENTER_SPEAKING_ACTIVITY_FINISH_ACTION="com.gartavan.aiyou.dialog_finish_action";
	
	/**
	 * The value ends in return_desktop, although the name refers to a tab switch close.
	 */
	public static final String BBS_TAB_SWITCH_CLOSE="com.gartavan.aiyou.return_desktop";
}
