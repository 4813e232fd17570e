/*
 * Keeps the signed-in user's profile in the user_t table, using the query, insert, update and
 * delete helpers inherited from DB_Base. insertUser clears existing rows before writing one new
 * row, and queryUserInfo reads back the row with the highest _id as the whole profile, decrypting
 * the stored password. The two merge updates and queryUserFieldTypeInteger match the row by the
 * uid held in LoginUserSession, so they change or find nothing until a row with that uid has been
 * inserted. The single-column read and write methods take one of the column name constants
 * declared here.
 */
package com.gartavan.aiyou.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.gartavan.aiyou.common.EncryptUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.json.JsonLookUserInfoBean;
import com.gartavan.aiyou.json.JsonOneSelfUserInfo;
import com.gartavan.aiyou.json.JsonUpdateUserInfo;

public class DB_MyUsers extends DB_Base {

    /**
     * Table holding the locally saved profile; insertUser clears it before each insert, so
     * normally it holds a single row.
     */
    public static final String TB_NAME = "user_t";

    public static final String _ID = "_id";
    public static final String DBField_UserID = "uid";
    public static final String DBField_LOGIN_TYPE = "l_t";
    public static final String DBField_OPEN_ID = "o_id";
    public static final String DBField_Auth = "u_auth";
    public static final String DBField_RICH = "rich";
    public static final String DBField_REVIEW = "review";
    public static final String DBField_CONCERNED = "concerned";
    public static final String DBField_CONCERN = "concern";
    public static final String DBField_UserName = "un";
    public static final String DBField_UerPass = "up";
    public static final String DBField_FacePath = "fp";
    public static final String DBField_ThumbPath = "tp";
    public static final String DBField_NickName = "nn";
    public static final String DBField_Sex = "sex";
    public static final String DBField_Birthday = "bd";
    public static final String DBField_SIGN_TEXT = "u_st";
    public static final String DBField_SIGN_VOICE = "u_sv";
    public static final String DBField_SIGN_VOICE_Length = "u_sv_lenght";
    public static final String DBField_SIGN_VOICE_Like = "u_sv_lick";
    public static final String DBField_HomeTown = "hometown";
    public static final String DBField_Job = "job";
    public static final String DBField_Hobbies = "hobbies";
    public static final String DBField_AcceptType = "accept";
    public static final String DBField_Change_time = "change_time";

    public static final String DBField_Vip = "vip";
    public static final String DBField_Goldcoin = "goldcoin";
    public static final String DBField_Credit = "credit";
    public static final String DBField_Star = "star";
    public static final String DBField_CallPrice = "price";
    /**
     * The login_type column is read into and written from userInfo.state, while the login type
     * itself goes to the l_t column.
     */
    public static final String DBField_Exit = "login_type";

    /**
     * Builds the profile bean from the newest row, copying every column declared above. It returns
     * null when the cursor is null or the table is empty.
     */
    public static JsonOneSelfUserInfo.BasicsMySelefUserInfo queryUserInfo(){
        JsonOneSelfUserInfo.BasicsMySelefUserInfo userInfo = null;
        // Sorting by _id descending puts the most recently inserted row first, and moveToFirst
        // then selects it.
        Cursor cursor= getDbHelper().query(TB_NAME,null,null,null,_ID + " DESC");
        if (cursor != null){
            if(cursor.getCount() > 0 && cursor.moveToFirst()){
                userInfo = new JsonOneSelfUserInfo.BasicsMySelefUserInfo();
                userInfo.id = cursor.getLong(cursor.getColumnIndex(DBField_UserID));
                userInfo.mobile = cursor.getString(cursor.getColumnIndex(DBField_UserName));
                userInfo.face = cursor.getString(cursor.getColumnIndex(DBField_FacePath));
                userInfo.thumb = cursor.getString(cursor.getColumnIndex(DBField_ThumbPath));
                userInfo.nickname = cursor.getString(cursor.getColumnIndex(DBField_NickName));
                userInfo.sex = cursor.getInt(cursor.getColumnIndex(DBField_Sex));
                userInfo.birthday = cursor.getString(cursor.getColumnIndex(DBField_Birthday));
                userInfo.signtext = cursor.getString(cursor.getColumnIndex(DBField_SIGN_TEXT));
                userInfo.signvoice = cursor.getString(cursor.getColumnIndex(DBField_SIGN_VOICE));
                userInfo.signvoicelength = cursor.getInt(cursor.getColumnIndex(DBField_SIGN_VOICE_Length));
                userInfo.signvoicelike = cursor.getInt(cursor.getColumnIndex(DBField_SIGN_VOICE_Like));
                userInfo.hometown = cursor.getString(cursor.getColumnIndex(DBField_HomeTown));
                userInfo.job = cursor.getString(cursor.getColumnIndex(DBField_Job));
                userInfo.hobbies = cursor.getString(cursor.getColumnIndex(DBField_Hobbies));
                userInfo.yuehui = cursor.getString(cursor.getColumnIndex(DBField_AcceptType));

                userInfo.changetime = cursor.getString(cursor.getColumnIndex(DBField_Change_time));

                userInfo.vip = cursor.getInt(cursor.getColumnIndex(DBField_Vip));
                userInfo.goldcoin = cursor.getLong(cursor.getColumnIndex(DBField_Goldcoin));
                userInfo.credit = cursor.getInt(cursor.getColumnIndex(DBField_Credit));
                userInfo.star = cursor.getInt(cursor.getColumnIndex(DBField_Star));
                userInfo.callprice = cursor.getInt(cursor.getColumnIndex(DBField_CallPrice));
                userInfo.state = cursor.getInt(cursor.getColumnIndex(DBField_Exit));

                userInfo.loginType = cursor.getInt(cursor.getColumnIndex(DBField_LOGIN_TYPE));
                userInfo.openId = cursor.getString(cursor.getColumnIndex(DBField_OPEN_ID));
                userInfo.auth = cursor.getInt(cursor.getColumnIndex(DBField_Auth));
                userInfo.rich = cursor.getInt(cursor.getColumnIndex(DBField_RICH));
                userInfo.review = cursor.getInt(cursor.getColumnIndex(DBField_REVIEW));
                userInfo.concerned = cursor.getInt(cursor.getColumnIndex(DBField_CONCERNED));
                userInfo.concern = cursor.getInt(cursor.getColumnIndex(DBField_CONCERN));

                // insertUser and updateUserPassword store the password encrypted. It is decrypted
                // only when non-empty; if decryption throws, the stack trace is printed and the
                // text is returned as it was read.
                String userPass = cursor.getString(cursor.getColumnIndex(DBField_UerPass));
                try {
                    if(!StringUtils.stringEmpty(userPass)){
                        userPass = EncryptUtils.decrypt(userPass,"ENCRYPT_KEY_PLACEHOLDER");
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                userInfo.password = userPass;
            }
            // The cursor is closed only inside the null check; a null cursor simply leaves the
            // result null.
            closeCursor(cursor);
        }
        return userInfo;
    }

    /**
     * Replaces the saved profile by deleting existing rows and then writing one row from the bean.
     * It returns true when insert_SQL reports an id above zero.
     */
    public static boolean insertUser(JsonOneSelfUserInfo.BasicsMySelefUserInfo userInfo){
        // Counting first skips the delete when the table is already empty; if the following insert
        // fails, no profile row remains at all.
        if(DB_MyUsers.getUserCount() > 0){
            deleteAllData();
        }
        ContentValues values = new ContentValues();
        values.put(DBField_UserID,userInfo.id);

        values.put(DBField_Auth,userInfo.auth);
        values.put(DBField_RICH,userInfo.rich);
        values.put(DBField_REVIEW,userInfo.review);
        values.put(DBField_CONCERNED,userInfo.concerned);
        values.put(DBField_CONCERN,userInfo.concern);

        values.put(DBField_UserName,userInfo.mobile);
        String userPass = userInfo.password;
        try {
            // Empty or null passwords are stored as given, which matches queryUserInfo skipping
            // decryption for them.
            if(!StringUtils.stringEmpty(userPass)){
                userPass = EncryptUtils.encrypt(userPass,"ENCRYPT_KEY_PLACEHOLDER");
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        values.put(DBField_UerPass,userPass);
        values.put(DBField_FacePath,userInfo.face);
        values.put(DBField_ThumbPath,userInfo.thumb);
        values.put(DBField_NickName,userInfo.nickname);
        values.put(DBField_Sex,userInfo.sex);
        values.put(DBField_Birthday,userInfo.birthday);
        values.put(DBField_SIGN_TEXT,userInfo.signtext);
        values.put(DBField_SIGN_VOICE,userInfo.signvoice);
        values.put(DBField_SIGN_VOICE_Length,userInfo.signvoicelength);
        values.put(DBField_SIGN_VOICE_Like,userInfo.signvoicelike);
        values.put(DBField_HomeTown,userInfo.hometown);
        values.put(DBField_Job,userInfo.job);
        values.put(DBField_Hobbies,userInfo.hobbies);
        values.put(DBField_AcceptType,userInfo.yuehui);

        values.put(DBField_Change_time,userInfo.changetime);

        values.put(DBField_Vip,userInfo.vip);
        values.put(DBField_Goldcoin,userInfo.goldcoin);
        // The cast selects the Long overload of ContentValues.put for the credit value, which
        // queryUserInfo reads back with getInt.
        values.put(DBField_Credit,(long) userInfo.credit);
        values.put(DBField_Star,userInfo.star);
        values.put(DBField_CallPrice,userInfo.callprice);
        values.put(DBField_Exit,userInfo.state);

        values.put(DBField_LOGIN_TYPE,userInfo.loginType);
        values.put(DBField_OPEN_ID,userInfo.openId);

        return getDbHelper().insert_SQL(TB_NAME,values) > 0;
    }

    /**
     * Merges a fetched profile into the saved row of the session user, matched on uid. Text fields
     * are written only when non-empty, so blank values keep what is stored. Hobbies, accept, sex,
     * auth, rich, review, concerned and concern are always overwritten, hobbies even when empty or
     * null. Returns false for a null bean or when no row matched, for example when the stored uid
     * differs from the session id.
     */
    public static boolean updateUserLookInfo(JsonLookUserInfoBean.BasicsLookUserInfo userInfo){
        boolean is_update = true;
        if(userInfo != null){
            ContentValues values = new ContentValues();
            if(!StringUtils.stringEmpty(userInfo.mobile)){
                values.put(DBField_UserName,userInfo.mobile);
            }
            if(!StringUtils.stringEmpty(userInfo.face)){
                values.put(DBField_FacePath,userInfo.face);
            }
            if(!StringUtils.stringEmpty(userInfo.thumb)){
                values.put(DBField_ThumbPath,userInfo.thumb);
            }
            if(!StringUtils.stringEmpty(userInfo.nickname)){
                values.put(DBField_NickName,userInfo.nickname);
            }
            if(!StringUtils.stringEmpty(userInfo.birthday)){
                values.put(DBField_Birthday,userInfo.birthday);
            }
            if(!StringUtils.stringEmpty(userInfo.signtext)){
                values.put(DBField_SIGN_TEXT,userInfo.signtext);
            }
            if(!StringUtils.stringEmpty(userInfo.signvoice)){
                values.put(DBField_SIGN_VOICE,userInfo.signvoice);
            }
            if(!StringUtils.stringEmpty(userInfo.hometown)){
                values.put(DBField_HomeTown,userInfo.hometown);
            }
            if(!StringUtils.stringEmpty(userInfo.job)){
                values.put(DBField_Job,userInfo.job);
            }
            values.put(DBField_Hobbies,userInfo.hobbies);

            values.put(DBField_AcceptType,userInfo.yuehui);
            values.put(DBField_Sex,userInfo.sex);
            values.put(DBField_Auth,userInfo.auth);

            values.put(DBField_RICH,userInfo.rich);
            values.put(DBField_REVIEW,userInfo.review);
            values.put(DBField_CONCERNED,userInfo.concerned);
            values.put(DBField_CONCERN,userInfo.concern);


            // update_SQL gives the number of changed rows; zero means no row carries the session
            // user's uid.
            int result = getDbHelper().update_SQL(TB_NAME,values,DBField_UserID + "=?", new String[]{
                    String.valueOf(LoginUserSession.getInstance().getUserId())});
            if(result <= 0){
                is_update = false;
            }
        }else{
            is_update = false;
        }
        return is_update;
    }

    /**
     * Follows the same merge rule as updateUserLookInfo for the profile the user submits. Only
     * hobbies, accept, auth and sex are written unconditionally, and the rich, review, concerned
     * and concern columns are left untouched.
     */
    public static boolean updateUserInfo(JsonUpdateUserInfo.BasicsSubmitUserInfo userInfo){
        boolean is_update = true;
        if(userInfo != null){
            ContentValues values = new ContentValues();
            if(!StringUtils.stringEmpty(userInfo.face)){
                values.put(DBField_FacePath,userInfo.face);
            }
            if(!StringUtils.stringEmpty(userInfo.mobile)){
                values.put(DBField_UserName,userInfo.mobile);
            }
            if(!StringUtils.stringEmpty(userInfo.thumb)){
                values.put(DBField_ThumbPath,userInfo.thumb);
            }
            if(!StringUtils.stringEmpty(userInfo.nickname)){
                values.put(DBField_NickName,userInfo.nickname);
            }
            if(!StringUtils.stringEmpty(userInfo.birthday)){
                values.put(DBField_Birthday,userInfo.birthday);
            }
            if(!StringUtils.stringEmpty(userInfo.signtext)){
                values.put(DBField_SIGN_TEXT,userInfo.signtext);
            }
            if(!StringUtils.stringEmpty(userInfo.signvoice)){
                values.put(DBField_SIGN_VOICE,userInfo.signvoice);
            }
            if(!StringUtils.stringEmpty(userInfo.hometown)){
                values.put(DBField_HomeTown,userInfo.hometown);
            }
            if(!StringUtils.stringEmpty(userInfo.job)){
                values.put(DBField_Job,userInfo.job);
            }
            values.put(DBField_Hobbies,userInfo.hobbies);
            values.put(DBField_AcceptType,userInfo.acceptType);
            values.put(DBField_Auth,userInfo.auth);
            values.put(DBField_Sex,userInfo.sex);

            int result = getDbHelper().update_SQL(TB_NAME,values,DBField_UserID + "=?", new String[]{
                    String.valueOf(LoginUserSession.getInstance().getUserId())});
            if(result <= 0){
                is_update = false;
            }
        }else{
            is_update = false;
        }
        return is_update;
    }

    /**
     * 单字段更新（String、Integer、Long）
     * @param db_field
     * @param value
     * @param userID
     */
    public static boolean updateUserFieldTypeObject(String db_field,Object value,long userID){
        boolean is_update = true;
        ContentValues values = new ContentValues();
        // String, Integer and Long values are put with their own type; any other type, null
        // included, adds nothing to values.
        if(value instanceof String){
            values.put(db_field,String.valueOf(value));
        }else if(value instanceof Integer){
            values.put(db_field,(Integer)value);
        }else if(value instanceof Long){
            values.put(db_field,(Long)value);
        }
        // Returns true only if at least one row with the given uid was changed.
        int result = getDbHelper().update_SQL(TB_NAME,values,DBField_UserID + "=?", new String[]{
                String.valueOf(userID)});
        if(result <= 0){
            is_update = false;
        }
        return is_update;
    }

    /**
     * 更新密码
     */
    public static boolean updateUserPassword(String pass,long userID){
        try {
            // The password is encrypted the same way as in insertUser, so queryUserInfo can
            // decrypt what is written here.
            pass = EncryptUtils.encrypt(pass,"ENCRYPT_KEY_PLACEHOLDER");
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return updateUserFieldTypeObject(DBField_UerPass,pass,userID);
    }


    /**
     * string字段
     * @param db_field
     * @param userID
     */
    public static String queryUserFieldTypeString(String db_field,long userID){
        String value = null;
        // Only the requested column is selected, so it is always at index 0 of the cursor.
        Cursor cursor = getDbHelper().query(TB_NAME,new String[]{db_field},DBField_UserID + "=?", new String[]{String.valueOf(userID)}, null);
        if(cursor!=null){
            // If several rows share the uid, moveToLast takes the last one; with no match the
            // result stays null.
            if(cursor.getCount()>0 && cursor.moveToLast()){
                value = cursor.getString(0);
            }
            closeCursor(cursor);
        }
        return value;
    }

    /**
     * 整型字段
     * @param db_field
     */
    public static int queryUserFieldTypeInteger(String db_field){
        // Unlike the String variant, this takes the uid from the current session rather than from
        // a parameter.
        long userID = LoginUserSession.getInstance().getUserId();
        // -1 is returned when the cursor is null or no row matches the session uid.
        int value = -1;
        Cursor cursor = getDbHelper().query(TB_NAME,new String[]{db_field},DBField_UserID + "=?", new String[]{String.valueOf(userID)}, null);
        if(cursor!=null){
            if(cursor.getCount()>0 && cursor.moveToLast()){
                value = cursor.getInt(0);
            }
            closeCursor(cursor);
        }
        return value;
    }

    public static int getUserCount(){
        int resultCount = 0;
        // count(*) yields one row with one column, read at index 0; a null cursor leaves the count
        // at 0.
        Cursor cursor = getDbHelper().query(TB_NAME, new String[] { "count(*)" }, null, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                resultCount = cursor.getInt(0);
            }
            closeCursor(cursor);
        }
        return resultCount;
    }

    public static Boolean deleteAllData() {
        // Deletes every row whose _id is above 0. It returns true when at least one row was
        // removed and false on an empty table.
        return getDbHelper().delete_SQL(TB_NAME, _ID+"> ?",
                new String[] { String.valueOf(0) }) > 0;
    }
}
