/*
 * Stores chat messages in one table and builds from it both per-conversation histories and the
 * main conversation list, so no separate list table has to be kept in step. Each public method
 * hands TB_NAME to the matching DB_MessageBase method or queries the table directly, limiting the
 * rows to the logged-in user from LoginUserSession. getChatMainList and getMessageNotReadCount
 * read the same rows (DBField_EXT_01 = 0), so the tab badge equals the sum of the list's count
 * values.
 */
package com.gartavan.aiyou.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.ui.activity.chat.MessageBody;
import com.gartavan.aiyou.ui.activity.chat.MessageListInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 聊天消息表。每条消息一行（DB_MessageBase 的字段），主消息列表由同一张表按聊天对象汇总：
 * 每个对象取最新一条，count 为它的未读条数。msg_s 为 1 表示未读（收到的消息以 1 写入），
 * UpdateMsgStateAlreadRead 置 0。主列表没有单独的行，所以带聊天对象 id 的方法不必再更新别处。
 */
public class DB_Message extends DB_MessageBase {

    /**
     * Every method here reads or writes this one table, so renaming it moves all of them together.
     */
    public static final String TB_NAME = "message_main_v3";

    /** 收到的消息 */
    public static long CreateMessage(MessageBody info) {
        // The inMainMessageList flag of the message is passed on as it is, and the base method
        // decides how it is stored.
        return CreateMessage(info, TB_NAME, info.inMainMessageList);
    }

    /** 发出的消息 */
    public static long sendMessageCreateMessage(MessageBody msgInfo) {
        return sendMessageCreateMessage(msgInfo, TB_NAME, msgInfo.inMainMessageList);
    }

    public static Boolean UpdateMsgStateAlreadRead(long userid) {
        return UpdateMsgStateAlreadRead(userid, TB_NAME);
    }

    public static Boolean ResendMessageUpdateMsgID(long _id, long messageid, long toUserID) {
        return ResendMessageUpdateMsgID(_id, messageid, TB_NAME);
    }

    public static Boolean UpdateMessageSendFailure(long messageid, long toUserID) {
        return UpdateMessageSendFailure(messageid, TB_NAME);
    }

    public static Boolean deleteMessageByID(long _id, long toUserID) {
        return deleteMessageByID(_id, TB_NAME);
    }

    public static List<MessageBody> getChatingMsgList(long toUserID) {
        return getChatingMsgList(toUserID, TB_NAME);
    }

    /**
     * 语音已播放 / 私照已查看：record_msg_s 置 1。
     */
    public static Boolean UpdateRecordMsgStateAlreadRead(long toUserID, long messageid) {
        ContentValues values = new ContentValues();
        values.put(DBField_RECORD_MSG_State, 1);
        // Rows are matched by chat partner, message id and logged-in user together, so another
        // account's copy of the same message id on this device is left alone; the result is true
        // only when at least one row changed.
        return getDbHelper().update_SQL(TB_NAME, values,
                DBField_To_USERID + "=? and " + DBField_MSG_ID + "=? and " + DBField_My_USERID + "=?",
                new String[]{String.valueOf(toUserID), String.valueOf(messageid),
                        String.valueOf(LoginUserSession.getInstance().getUserId())}) > 0;
    }

    /**
     * 清空与这个对象的聊天记录，它也就从主消息列表消失。
     */
    public static Boolean deleteMsgList(long toUserID) {
        // Only the logged-in user's rows with this partner are removed; false when there was
        // nothing to delete.
        return getDbHelper().delete_SQL(TB_NAME,
                DBField_To_USERID + "=? and " + DBField_My_USERID + "=?",
                new String[]{String.valueOf(toUserID), String.valueOf(LoginUserSession.getInstance().getUserId())}) > 0;
    }

    /**
     * 与这个对象的图片消息（commType 5），按聊天顺序；没有时为空列表。
     */
    public static ArrayList<MessageBody> getImageMessageList(long toUserID) {
        ArrayList<MessageBody> imageList = new ArrayList<MessageBody>();
        List<MessageBody> msgList = getChatingMsgList(toUserID, TB_NAME);
        // The base method's result is checked for null, so an empty or unreadable history gives an
        // empty list rather than an exception.
        if (msgList != null) {
            for (MessageBody messageInfo : msgList) {
                if (messageInfo.commType == 5) {
                    imageList.add(messageInfo);
                }
            }
        }
        return imageList;
    }

    /**
     * 主消息列表：每个聊天对象一项（它最新的一条消息），最近的在前；count = 该对象的未读条数。
     */
    public static List<MessageListInfo> getChatMainList() {
        LinkedHashMap<Long, MessageListInfo> mainList = new LinkedHashMap<Long, MessageListInfo>();
        // Newest first by receive time, with the larger _id first on equal times, so the first row
        // seen for each partner is the latest message.
        Cursor cursor = getDbHelper().query(TB_NAME, null,
                DBField_My_USERID + "=? and " + DBField_EXT_01 + "=0",
                new String[]{String.valueOf(LoginUserSession.getInstance().getUserId())},
                DBField_Receiver_MSG_Time + " DESC, " + _ID + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long toUserID = cursor.getLong(cursor.getColumnIndex(DBField_To_USERID));
                MessageListInfo info = mainList.get(toUserID);
                // Only the first row of a partner fills the entry; later, older rows of that
                // partner only add to its unread count.
                if (info == null) {
                    info = new MessageListInfo();
                    info._id = cursor.getLong(cursor.getColumnIndex(_ID));
                    info.msg_id = cursor.getLong(cursor.getColumnIndex(DBField_MSG_ID));
                    info.send_result = cursor.getInt(cursor.getColumnIndex(DBField_SEND_RESULT));
                    info.msg_time = cursor.getLong(cursor.getColumnIndex(DBField_Receiver_MSG_Time));
                    info.msg_tick = cursor.getLong(cursor.getColumnIndex(DBField_MSG_tick));
                    info.msg_send_type = cursor.getInt(cursor.getColumnIndex(DBField_MSG_SEND_Type));
                    info.commType = cursor.getInt(cursor.getColumnIndex(DBField_MSG_COMMType));
                    info.drift_type = cursor.getInt(cursor.getColumnIndex(DBField_Drift_MSG));
                    info.msg_state = cursor.getInt(cursor.getColumnIndex(DBField_MSG_State));
                    info.recordAlreadState = cursor.getInt(cursor.getColumnIndex(DBField_RECORD_MSG_State));
                    info.userID = toUserID;
                    info.msg_body = cursor.getString(cursor.getColumnIndex(DBField_MSG_BODY));
                    info.size = cursor.getInt(cursor.getColumnIndex(DBField_MSG_SIZE));
                    info.private_image_destory = cursor.getInt(cursor.getColumnIndex(DBField_EXT_03));
                    mainList.put(toUserID, info);
                }
                // Every unread row counts, the newest included; e.g. rows for user 7 at times 30
                // (unread), 20 (read) and 10 (unread) give the entry of the time-30 row with count
                // 2.
                if (cursor.getInt(cursor.getColumnIndex(DBField_MSG_State)) == 1) {
                    info.count++;
                }
            }
            closeCursor(cursor);
        }
        // LinkedHashMap keeps the order in which partners were first met, which is the order of
        // their latest messages, newest first.
        return new ArrayList<MessageListInfo>(mainList.values());
    }

    /**
     * 主消息列表里所有未读消息的条数（底部标签的角标）。
     */
    public static int getMessageNotReadCount() {
        int count = 0;
        // count(*) returns one row, so moveToFirst is enough; the filter matches getChatMainList
        // plus the unread test, so a null cursor leaves the count at 0.
        Cursor cursor = getDbHelper().query(TB_NAME, new String[]{"count(*)"},
                DBField_My_USERID + "=? and " + DBField_EXT_01 + "=0 and " + DBField_MSG_State + "=1",
                new String[]{String.valueOf(LoginUserSession.getInstance().getUserId())},
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            closeCursor(cursor);
        }
        return count;
    }
}
