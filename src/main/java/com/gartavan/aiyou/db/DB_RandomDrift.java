/*
 * Stores drift-bottle messages in random_drift_msg as flat MessageBody rows. saveDriftMessage
 * writes one row per message, queryDriftMessageList returns rows newest first, and the
 * single-message query and the delete work by msgid. Messages whose msg_tick is over an hour old
 * are only filtered out when the list is read. They stay in the table until deleteMsgList removes
 * them by msgid.
 */
package com.gartavan.aiyou.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.gartavan.aiyou.ui.activity.chat.MessageBody;

import java.util.ArrayList;
import java.util.List;

public class DB_RandomDrift extends DB_Base {
    public static final String TB_NAME = "random_drift_msg";

    public static final String _ID = "_id";
    public static final String DBField_MSG_ID = "msgid";
    public static final String DBField_Receiver_MSG_Time = "receiver_msg_time";
    public static final String DBField_MSG_tick = "msg_tick";

    public static final String DBField_To_USERID = "to_userid";
    public static final String DBField_MSG_BODY = "msgbody";
    public static final String DBField_MSG_SIZE = "msg_size";
    /**
     * 保存漂流瓶
     * @param messageInfos
     */
    public static boolean saveDriftMessage(MessageBody messageInfos) {
        boolean flag = false;
        if (messageInfos != null) {
            ContentValues values = new ContentValues();
            // _id is set to the save time in milliseconds, so ordering by _id follows the order in
            // which messages were saved.
            values.put(_ID,System.currentTimeMillis());
            values.put(DBField_MSG_ID,messageInfos.msg_id);
            values.put(DBField_Receiver_MSG_Time,messageInfos.msg_time);
            values.put(DBField_MSG_tick,messageInfos.msg_tick);
            values.put(DBField_To_USERID,messageInfos.userID);
            values.put(DBField_MSG_BODY,messageInfos.msg_body);
            values.put(DBField_MSG_SIZE,messageInfos.size);
            // An insert_SQL result above zero counts as success; a null message returns false
            // without touching the table.
            long messageId = getDbHelper().insert_SQL(TB_NAME, values);
            if (messageId > 0L) {
                flag = true;
            }
        }
        return flag;
    }

    public static List<MessageBody> queryDriftMessageList() {
        List<MessageBody> messageList = new ArrayList<MessageBody>();
        // Rows are ordered by receive time, newest first; an empty table gives an empty list,
        // never null.
        Cursor cursor = getDbHelper().query(TB_NAME, null,null, null, DBField_Receiver_MSG_Time + " DESC");
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                MessageBody messageInfos;
                do {
                    messageInfos = new MessageBody();
                    messageInfos.msg_id = cursor.getLong(cursor.getColumnIndex(DBField_MSG_ID));
                    messageInfos.msg_time = cursor.getLong(cursor.getColumnIndex(DBField_Receiver_MSG_Time));
                    messageInfos.msg_tick = cursor.getLong(cursor.getColumnIndex(DBField_MSG_tick));
                    messageInfos.userID = cursor.getLong(cursor.getColumnIndex(DBField_To_USERID));
                    messageInfos.msg_body = cursor.getString(cursor.getColumnIndex(DBField_MSG_BODY));
                    messageInfos.size = cursor.getInt(cursor.getColumnIndex(DBField_MSG_SIZE));
                    // 超过一小时的消息不返回
                    boolean isExceed = (System.currentTimeMillis() - messageInfos.msg_tick > 60*60*1000);
                    if(!isExceed){
                        messageList.add(messageInfos);
                    }
                }while (cursor.moveToNext());
            }
            closeCursor(cursor);
        }
        return messageList;
    }

    /**
     * 查询对应的单条
     *
     * @param msgid
     */
    public static MessageBody queryDriftMessage(long msgid) {
        MessageBody messageInfos = null;

        String selection = DBField_MSG_ID + "=?";
        String[] selectionArgs = new String[]{String.valueOf(msgid)};
        // If several rows share the msgid, sorting by _id descending returns the one saved last;
        // no expiry filter applies here.
        Cursor cursor = getDbHelper().query(TB_NAME, null,selection, selectionArgs,_ID + " DESC");
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                messageInfos = new MessageBody();
                messageInfos.msg_id = cursor.getLong(cursor.getColumnIndex(DBField_MSG_ID));
                messageInfos.msg_time = cursor.getLong(cursor.getColumnIndex(DBField_Receiver_MSG_Time));
                messageInfos.msg_tick = cursor.getLong(cursor.getColumnIndex(DBField_MSG_tick));
                messageInfos.userID = cursor.getLong(cursor.getColumnIndex(DBField_To_USERID));
                messageInfos.msg_body = cursor.getString(cursor.getColumnIndex(DBField_MSG_BODY));
                messageInfos.size = cursor.getInt(cursor.getColumnIndex(DBField_MSG_SIZE));
            }
            closeCursor(cursor);
        }
        return messageInfos;
    }

    /**
     * 删除消息单条
     * @param msg_id
     */
    public static void deleteMsgList(long msg_id) {
        // Removes every row with this msgid, not only the first.
        getDbHelper().delete_SQL(TB_NAME, DBField_MSG_ID + "=?",
                new String[] { String.valueOf(msg_id) });
    }

}
