/*
 * Static helpers that store, update and read chat messages in a table whose name each caller
 * passes in, through the database helper that DB_Base provides. Each row has a local _ID key and a
 * server message id (msgid), and it carries the logged-in user's id from LoginUserSession. The
 * conversation list, the count, the lookup by message id and the mark-as-read update all filter on
 * that user. The lookup of _ID by msgid and the delete by _ID do not. A typical flow is that
 * CreateMessage inserts a row, the send-result updaters then patch it, and getChatingMsgList or
 * getMessageBodyByMessageID rebuild MessageBody objects by reading columns by name, so a column
 * written on insert must use the same name when read.
 */
package com.gartavan.aiyou.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.ui.activity.chat.MessageBody;

import java.util.ArrayList;
import java.util.List;

public class DB_MessageBase extends DB_Base {

    /**
     * my_userid is the account that owns the row, always taken from the session at insert time,
     * while to_userid is the conversation peer copied from MessageBody.userID.
     */
    public final static String DBField_My_USERID = "my_userid";
    public final static String DBField_To_USERID = "to_userid";

    public final static String DBField_MSG_ID = "msgid";
    public final static String DBField_SEND_RESULT = "msg_send_result";
    public final static String DBField_Receiver_MSG_Time = "receiver_msg_time";
    public final static String DBField_MSG_tick = "msg_tick";
    public final static String DBField_MSG_SEND_Type = "msg_sendtype";
    public final static String DBField_MSG_COMMType = "msg_commType";
    public final static String DBField_MSG_BODY = "msgbody";
    public final static String DBField_MSG_SIZE = "msg_size";
    /**
     * Copied from msg_state on insert and set to 0 for a whole conversation by
     * UpdateMsgStateAlreadRead, so 0 marks a read message in this class.
     */
    public final static String DBField_MSG_State = "msg_s";
    public final static String DBField_Drift_MSG = "drift_msg";
    public final static String DBField_MSG_UnRead = "msg_unread";
    /**
     * Written as "1" on every insert; no method in this class reads or changes it.
     */
    public final static String DBField_IsLast = "is_last";

    public final static String DBField_RECORD_MSG_State = "record_msg_s";       //语音文件播放的状态

    public final static String DBField_Image_PrivateState = "img_private_state"; //阅后即焚状态

    public final static String _ID = BaseColumns._ID;

    public final static String DBField_EXT_01 = "ext1";     // 扩展字段  ext1 == 0  in mainMessage   else in Chat
    public final static String DBField_EXT_03 = "ext3";     // 扩展字段  ext3 == 0  private_image is not destory      1 已经销毁
    public final static String DBField_EXT_04 = "ext4";
    public final static String DBField_EXT_05 = "ext5";
    public final static String DBField_EXT_06 = "ext6";

    /**
     * Builds one row from the message and returns what insert_SQL yields for it. ext1 is stored
     * inverted relative to the flag (true becomes 0, false becomes 1), and the readers decode it
     * the same way.
     */
    public static long CreateMessage(MessageBody info, String TB_NAME, boolean inMainMessageList) {

        ContentValues values = new ContentValues();
        values.put(DBField_MSG_ID, info.msg_id);
        values.put(DBField_SEND_RESULT, info.send_result);
        values.put(DBField_Receiver_MSG_Time, info.msg_time);
        values.put(DBField_MSG_tick, info.msg_tick);
        values.put(DBField_MSG_SEND_Type, info.msg_send_type);
        values.put(DBField_MSG_COMMType, info.commType);
        values.put(DBField_Drift_MSG, info.drift_type);
        values.put(DBField_To_USERID, info.userID);
        // The owner comes from the session, not from the message, so a row inserted while another
        // account is logged in belongs to that account.
        values.put(DBField_My_USERID, LoginUserSession.getInstance().getUserId());
        values.put(DBField_MSG_BODY, info.msg_body);
        values.put(DBField_MSG_SIZE, info.size);
        values.put(DBField_MSG_State, info.msg_state);
        values.put(DBField_RECORD_MSG_State, info.recordAlreadState);
        values.put(DBField_IsLast, "1");
        values.put(DBField_EXT_01, inMainMessageList ? 0 : 1);
        values.put(DBField_EXT_03, 0);     // 私密照片默认不是销毁状态。

        long msgID = getDbHelper().insert_SQL(TB_NAME, values);
        return msgID;
    }

    /**
     * Passes its arguments straight to CreateMessage with no change.
     */
    public static long sendMessageCreateMessage(MessageBody msgInfo, String TB_NAME, boolean inMainMessageList) {
        return CreateMessage(msgInfo, TB_NAME, inMainMessageList);
    }

    /**
     * Sets msg_s to 0 on every row of the conversation with userid for the current account. It
     * returns true if at least one row changed and false when the conversation has no rows.
     */
    public static Boolean UpdateMsgStateAlreadRead(long userid, String TB_NAME) {
        ContentValues values = new ContentValues();
        values.put(DBField_MSG_State, 0);
        return getDbHelper().update_SQL(TB_NAME, values,
                DBField_To_USERID + "=? and " + DBField_My_USERID + "=?",
                new String[]{String.valueOf(userid), String.valueOf(LoginUserSession.getInstance().getUserId())}) > 0;
    }

    /**
     * Targets the row by its local _ID and stores the given server id even when that id is not
     * positive. The send result comes from its sign: messageid 1205 gives 0, and 0 or -1 gives 1.
     */
    public static Boolean ResendMessageUpdateMsgID(long _id, long messageid, String TB_NAME) {
        ContentValues values = new ContentValues();
        values.put(DBField_MSG_ID, messageid);
        if (messageid > 0) {              //发送成功
            values.put(DBField_SEND_RESULT, 0);
        } else {
            values.put(DBField_SEND_RESULT, 1);
        }
        return getDbHelper().update_SQL(TB_NAME, values,
                _ID + "=?", new String[]{String.valueOf(_id)}) > 0;
    }

    /**
     * Looks up the local _ID by server id first. A lookup result of 0 means no row matched, so the
     * method returns false without writing.
     */
    public static Boolean UpdateMessageSendFailure(long messageid, String TB_NAME) {
        // This lookup does not filter by user, so it finds the first row with this msgid from any
        // account in the table.
        long _id = getMsgBodyField_IDBy(messageid, TB_NAME);
        if (_id > 0) {
            ContentValues values = new ContentValues();
            values.put(DBField_MSG_ID, messageid);
            values.put(DBField_SEND_RESULT, 1);
            return getDbHelper().update_SQL(TB_NAME, values,
                    _ID + "=?", new String[]{String.valueOf(_id)}) > 0;
        } else {
            return false;
        }
    }

    /**
     * Uses the same lookup-then-update pattern as UpdateMessageSendFailure, but sets ext3 to 1,
     * which the ext3 column comment defines as the destroyed state for a private image.
     */
    public static Boolean UpdatePrivateImageMessageDestoryState(long messageid, String TB_NAME) {
        long _id = getMsgBodyField_IDBy(messageid, TB_NAME);
        if (_id > 0) {
            ContentValues values = new ContentValues();
            values.put(DBField_MSG_ID, messageid);
            values.put(DBField_EXT_03, 1);
            return getDbHelper().update_SQL(TB_NAME, values,
                    _ID + "=?", new String[]{String.valueOf(_id)}) > 0;
        } else {
            return false;
        }
    }

    /**
     * Returns null rather than an empty list when the query yields no cursor or no rows, so
     * callers must check for null before iterating.
     */
    public static List<MessageBody> getChatingMsgList(long toPhone, String TB_NAME) {
        List<MessageBody> msgList = null;
        Cursor cursor = getDbHelper().query(TB_NAME,
                null,
                DBField_To_USERID + "=? and " + DBField_My_USERID + "=?",
                new String[]{String.valueOf(toPhone), String.valueOf(LoginUserSession.getInstance().getUserId())},
                null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    msgList = new ArrayList<MessageBody>();
                    do {
                        MessageBody messageInfo = new MessageBody();
                        messageInfo._id = cursor.getLong(cursor.getColumnIndex(_ID));
                        messageInfo.msg_id = cursor.getLong(cursor.getColumnIndex(DBField_MSG_ID));
                        messageInfo.send_result = cursor.getInt(cursor.getColumnIndex(DBField_SEND_RESULT));
                        messageInfo.msg_time = cursor.getLong(cursor.getColumnIndex(DBField_Receiver_MSG_Time));
                        messageInfo.msg_tick = cursor.getLong(cursor.getColumnIndex(DBField_MSG_tick));
                        messageInfo.msg_send_type = cursor.getInt(cursor.getColumnIndex(DBField_MSG_SEND_Type));
                        messageInfo.commType = cursor.getInt(cursor.getColumnIndex(DBField_MSG_COMMType));
                        messageInfo.drift_type = cursor.getInt(cursor.getColumnIndex(DBField_Drift_MSG));
                        messageInfo.msg_state = cursor.getInt(cursor.getColumnIndex(DBField_MSG_State));

                        messageInfo.recordAlreadState = cursor.getInt(cursor.getColumnIndex(DBField_RECORD_MSG_State));

                        messageInfo.userID = cursor.getLong(cursor.getColumnIndex(DBField_To_USERID));
                        messageInfo.msg_body = cursor.getString(cursor.getColumnIndex(DBField_MSG_BODY));
                        messageInfo.size = cursor.getInt(cursor.getColumnIndex(DBField_MSG_SIZE));

                        // A stored 1 decodes to false, and 0 or any other value decodes to true,
                        // matching the inverted encoding used in CreateMessage.
                        messageInfo.inMainMessageList = cursor.getInt(cursor.getColumnIndex(DBField_EXT_01)) == 1 ? false : true;

                        messageInfo.private_image_destory = cursor.getInt(cursor.getColumnIndex(DBField_EXT_03));


                        msgList.add(messageInfo);
                    } while (cursor.moveToNext());
                }
            }
            // The cursor is closed whenever it is non-null, including when it has no rows.
            closeCursor(cursor);
        }
        return msgList;
    }

    /**
     * Reads only the first matching row for the current account. Duplicate msgid rows beyond the
     * first are ignored, and null is returned when there is no match.
     */
    public static MessageBody getMessageBodyByMessageID(long messageID, String TB_NAME) {
        MessageBody messageInfo = null;
        Cursor cursor = getDbHelper().query(TB_NAME,
                null,
                DBField_MSG_ID + "=? and " + DBField_My_USERID + "=?",
                new String[]{String.valueOf(messageID), String.valueOf(LoginUserSession.getInstance().getUserId())},
                null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    messageInfo = new MessageBody();
                    messageInfo._id = cursor.getLong(cursor.getColumnIndex(_ID));
                    messageInfo.msg_id = cursor.getLong(cursor.getColumnIndex(DBField_MSG_ID));
                    messageInfo.send_result = cursor.getInt(cursor.getColumnIndex(DBField_SEND_RESULT));
                    messageInfo.msg_time = cursor.getLong(cursor.getColumnIndex(DBField_Receiver_MSG_Time));
                    messageInfo.msg_tick = cursor.getLong(cursor.getColumnIndex(DBField_MSG_tick));
                    messageInfo.msg_send_type = cursor.getInt(cursor.getColumnIndex(DBField_MSG_SEND_Type));
                    messageInfo.commType = cursor.getInt(cursor.getColumnIndex(DBField_MSG_COMMType));
                    messageInfo.drift_type = cursor.getInt(cursor.getColumnIndex(DBField_Drift_MSG));
                    messageInfo.msg_state = cursor.getInt(cursor.getColumnIndex(DBField_MSG_State));

                    messageInfo.recordAlreadState = cursor.getInt(cursor.getColumnIndex(DBField_RECORD_MSG_State));

                    messageInfo.userID = cursor.getLong(cursor.getColumnIndex(DBField_To_USERID));
                    messageInfo.msg_body = cursor.getString(cursor.getColumnIndex(DBField_MSG_BODY));
                    messageInfo.size = cursor.getInt(cursor.getColumnIndex(DBField_MSG_SIZE));

                    messageInfo.inMainMessageList = cursor.getInt(cursor.getColumnIndex(DBField_EXT_01)) == 1 ? false : true;

                    messageInfo.private_image_destory = cursor.getInt(cursor.getColumnIndex(DBField_EXT_03));

                }
            }
            closeCursor(cursor);
        }
        return messageInfo;
    }

    /**
     * Returns 0 when no row matches, and callers treat any value above 0 as found. With duplicate
     * msgid values, only the first row's _ID is returned.
     */
    public static long getMsgBodyField_IDBy(long messageid, String TB_NAME) {
        long _id = 0;
        Cursor cursor = getDbHelper().query(TB_NAME,
                null,
                DBField_MSG_ID + "=?",
                new String[]{String.valueOf(messageid)},
                null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    _id = cursor.getLong(cursor.getColumnIndex(_ID));
                }
            }
            closeCursor(cursor);
        }
        return _id;
    }

    /**
     * Deletes by local _ID with no user filter and returns true only if at least one row was
     * removed.
     */
    public static Boolean deleteMessageByID(long _id, String TB_NAME) {
        return getDbHelper().delete_SQL(TB_NAME, _ID + "=?", new String[]{String.valueOf(_id)}) > 0;
    }

    /**
     * Counts the conversation's rows for the current account. Any exception is printed and the
     * method returns 0, so a failed query looks the same as an empty conversation.
     */
    public static int getMessageCount(long toPhone, String TB_NAME) {
        int size = 0;
        try {
            Cursor cursor = getDbHelper().query(TB_NAME,
                    new String[]{"count(*)"},
                    DBField_To_USERID + "=? and " + DBField_My_USERID + "=?",
                    new String[]{String.valueOf(toPhone), String.valueOf(LoginUserSession.getInstance().getUserId())},
                    null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Column 0 is the single count(*) value named in the projection.
                    size = cursor.getInt(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }
}
