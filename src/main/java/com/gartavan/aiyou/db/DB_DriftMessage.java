/*
 * Stores drift messages in the drif_t table and maps each row to JsonDriftMessageBean.MessageInfo.
 * Saving a message first deletes any rows already stored for the same sender id, then inserts the
 * new one. queryDriftMessageList returns all rows, the most recently received first.
 * queryDriftMessage returns the row with the largest _id for one sender. deleteAllData empties the
 * table.
 */
package com.gartavan.aiyou.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.gartavan.aiyou.json.JsonDriftMessageBean;

import java.util.ArrayList;
import java.util.List;

public class DB_DriftMessage extends DB_Base {

	public static final String TB_NAME = "drif_t";

	public static final String _ID = "_id";
	public static final String DBField_UserID = "uid";
	public static final String DBField_NickName = "nn";
	public static final String DBField_SIGN_VOICE = "u_sv";// 收方语音
	public static final String DBField_SIGN_VOICE_Length = "u_sv_lenght";// 收方语音时间
	public static final String DBField_ThumbPath = "tp";
	public static final String DBFIELD_TIME = "ct";
	public static final String DBFIELD_LOCAL_TIME = "recever_time";

	public static boolean saveDriftMessage(JsonDriftMessageBean.MessageInfo message) {
		boolean result = false;
		if (null != message) {
			long userId = message.id;
			// The lookup only decides whether a delete is needed, and deleteMsgList then removes
			// every row with that sender id.
			JsonDriftMessageBean.MessageInfo info = queryDriftMessage(userId);
			if (null!=info) {
				deleteMsgList(userId);
			}
			ContentValues initialValues = new ContentValues();
			// _id takes the current time in milliseconds, so ordering by _id descending in
			// queryDriftMessage picks the latest save.
			initialValues.put(_ID, System.currentTimeMillis());
			initialValues.put(DBField_UserID, message.id);
			initialValues.put(DBField_NickName, message.nickname);
			initialValues.put(DBField_SIGN_VOICE, message.voice);
			initialValues.put(DBField_SIGN_VOICE_Length,
					message.length);
			initialValues.put(DBField_ThumbPath, message.thumb);
			initialValues.put(DBFIELD_TIME, message.addtime);
			// The receive time also comes from the device clock at save time; the list query sorts
			// on it.
			initialValues.put(DBFIELD_LOCAL_TIME,
					System.currentTimeMillis());

			// The method returns true only when insert_SQL reports a value above 0. A null message
			// returns false without touching the table.
			if (getDbHelper().insert_SQL(TB_NAME, initialValues) > 0) {
				result = true;
			}
		}
		return result;
	}

	public static List<JsonDriftMessageBean.MessageInfo> queryDriftMessageList() {
		List<JsonDriftMessageBean.MessageInfo> list = new ArrayList<JsonDriftMessageBean.MessageInfo>();
		String order = DBFIELD_LOCAL_TIME + " DESC";
		// No selection is given, so every row in the table is read.
		Cursor MyCr = getDbHelper().query(TB_NAME, null, null,
				null, order);
		if (MyCr != null) {
			if (MyCr.getCount() > 0) {
				if (MyCr.moveToFirst()) {
					do {
						JsonDriftMessageBean.MessageInfo info = new JsonDriftMessageBean.MessageInfo();
						info.id = MyCr.getLong(MyCr
								.getColumnIndex(DBField_UserID));
						info.nickname = MyCr.getString(MyCr
								.getColumnIndex(DBField_NickName));
						info.voice = MyCr.getString(MyCr
								.getColumnIndex(DBField_SIGN_VOICE));
						info.length = MyCr
								.getInt(MyCr
										.getColumnIndex(DBField_SIGN_VOICE_Length));
						info.thumb = MyCr.getString(MyCr
								.getColumnIndex(DBField_ThumbPath));
						info.addtime = MyCr.getString(MyCr
								.getColumnIndex(DBFIELD_TIME));
						info.localTime = MyCr.getLong(MyCr
								.getColumnIndex(DBFIELD_LOCAL_TIME));
						list.add(info);
					} while (MyCr.moveToNext());
				}
			}
			closeCursor(MyCr);
		}
		return list;
	}

	public static JsonDriftMessageBean.MessageInfo queryDriftMessage(long userId) {
		JsonDriftMessageBean.MessageInfo info = null;
		String order = _ID + " DESC";
		// The sender id is passed as a string selection argument, and only the first row of the
		// descending order is read.
		Cursor MyCr = getDbHelper().query(TB_NAME, null, DBField_UserID
				+ "=?", new String[] { String.valueOf(userId) }, order);
		if (MyCr != null) {
			if (MyCr.getCount() > 0) {
				if (MyCr.moveToFirst()) {
					info = new JsonDriftMessageBean.MessageInfo();
					info.id = MyCr.getLong(MyCr
							.getColumnIndex(DBField_UserID));
					info.nickname = MyCr.getString(MyCr
							.getColumnIndex(DBField_NickName));
					info.voice = MyCr.getString(MyCr
							.getColumnIndex(DBField_SIGN_VOICE));
					info.length = MyCr
							.getInt(MyCr
									.getColumnIndex(DBField_SIGN_VOICE_Length));
					info.thumb = MyCr.getString(MyCr
							.getColumnIndex(DBField_ThumbPath));
					info.addtime = MyCr.getString(MyCr
							.getColumnIndex(DBFIELD_TIME));
					info.localTime = MyCr.getLong(MyCr
							.getColumnIndex(DBFIELD_LOCAL_TIME));
				}
			}
			closeCursor(MyCr);
		}

		// Stays null when no row matches the sender or the cursor is null.
		return info;
	}

	public static void deleteMsgList(long userId) {
		getDbHelper().delete_SQL(TB_NAME,
			DBField_UserID + "=?",
				new String[] { String.valueOf(userId) });
	}

	public static Boolean deleteAllData() {

		// Removes every row whose _id is positive, which covers every row saved with a millisecond
		// timestamp. The result is true only when delete_SQL reports more than zero.
		long result = getDbHelper().delete_SQL(TB_NAME, _ID
				+ ">?", new String[] { String.valueOf(0) });

		return result > 0;
	}

}
