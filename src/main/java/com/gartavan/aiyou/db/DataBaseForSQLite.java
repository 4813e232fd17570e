package com.gartavan.aiyou.db;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Wraps one local SQLite file. Every insert, replace, update, delete, query, Execute_Query and
 * execute_SQL call first runs openThisConntent, so the database is opened lazily on first use.
 */
public class DataBaseForSQLite {

    // 本地SQLite数据库名字
    private String db_name = "juju.db";

    /**
     * Created at most once per instance. It takes the database version from the outer field
     * version when it is built.
     */
    private MySQLiteOpenHelper mySQLiteHelper;

    private SQLiteDatabase sqliteDatabase;

    // 数据库版本
    public int version = 9;

    public SQLiteDatabase getSQLiteHandler() {
        return this.sqliteDatabase;
    }

    /**
     * Shared by all instances. initAppContext must set it before the first open, because the
     * helper is built from this context.
     */
    private static Context mContext = null;

    /**
     * A null application is ignored, so any context set earlier stays in place.
     */
    public static void initAppContext(Application app) {
        if (app != null) {
            mContext = app;
        }
    }

    public static Context getApplication() {
        return mContext;
    }

    /***
     * 打开本地数据库
     *
     * @return 如果打开数据库成功，返回true
     */
    public Boolean openThisConntent() {
        // The helper and the handle are each created at most once per instance, so repeated calls
        // reuse the same objects.
        if (this.mySQLiteHelper == null) {
            this.mySQLiteHelper = new MySQLiteOpenHelper(mContext, this.db_name);
        }
        if (this.mySQLiteHelper != null && this.sqliteDatabase == null) {
            // SQLiteOpenHelper.getReadableDatabase normally returns a writable database. It falls
            // back to read-only only when the file cannot be opened for writing, so the write
            // helpers below rely on it too.
            this.sqliteDatabase = this.mySQLiteHelper.getReadableDatabase();
        }
        return (this.sqliteDatabase != null) ? Boolean.valueOf(true) : Boolean.valueOf(false);
    }

    /***
     * 关闭本地数据库
     */
    public void closeConntent() {
        // Only closes a handle that is still open, so calling this twice does nothing extra.
        if (this.sqliteDatabase != null) {
            if (this.sqliteDatabase.isOpen()) {
                this.sqliteDatabase.close();
            }
            this.sqliteDatabase = null;
        }
    }

    /***
     * 直接给对象插入数据到指定的数据表
     *
     * @param tableName  数据表名字
     * @param Param      对象
     * @return 返回新插入行的id的整数， 否则返回-1
     */
    public long replace_SQL(String tableName, ContentValues Param) {
        // Returns -1 when the database cannot be opened. SQLiteDatabase.replace also uses -1 for
        // failure, so callers cannot tell the two cases apart.
        Boolean isOpenOK = openThisConntent();
        if (!isOpenOK)
            return -1;
        // replace deletes any row that conflicts on a unique or primary key and then inserts the
        // new values, so the row id returned is a new one.
        return this.getSQLiteHandler().replace(tableName, null, Param);
    }

    /***
     * 直接给对象插入数据到指定的数据表
     *
     * @param tableName 数据表名字
     * @param Param     对象
     * @return 返回新插入行的id的整数， 否则返回-1
     */
    public long insert_SQL(String tableName, ContentValues Param) {
        Boolean isOpenOK = openThisConntent();
        if (!isOpenOK)
            return -1;
        return this.getSQLiteHandler().insert(tableName, null, Param);
    }

    /***
     * 给数据表更新当前的数据
     *
     * @param tableName 数据表名字
     * @param Param     数据对象
     * @return 受影响数据的条数
     */
    public int update_SQL(String tableName, ContentValues Param) {
        // A null where clause updates every row in the table.
        return update_SQL(tableName, Param, null, null);
    }

    /***
     * 给数据表更新当前的数据
     *
     * @param tableName   数据表名字
     * @param Param       数据对象
     * @param whereClause 过虑条件SQL
     * @param whereArgs   while 中的问号对应的实际内容
     * @return 受影响数据的条数
     */
    public int update_SQL(String tableName, ContentValues Param, String whereClause, String[] whereArgs) {
        Boolean isOpenOK = openThisConntent();
        // -1 means the database could not be opened. It is distinct from 0, which means no row
        // matched.
        if (!isOpenOK)
            return -1;
        return this.getSQLiteHandler().update(tableName, Param, whereClause, whereArgs);
    }

    /***
     * 删除数据表当前的所有符合条件的数据
     *
     * @param tableName 数据表名字
     * @return 如果为0则没有数据受影响
     */
    public int delete_SQL(String tableName) {
        // Passing "1" as the where clause deletes every row and still returns the count of deleted
        // rows.
        return delete_SQL(tableName, "1", null);
    }

    /***
     * 删除数据表当前的所有符合条件的数据
     *
     * @param tableName   数据表名字
     * @param whereClause 过虑条件SQL
     * @param whereArgs   while 中的问号对应的实际内容
     * @return 如果为0则没有数据受影响
     */
    public int delete_SQL(String tableName, String whereClause, String[] whereArgs) {
        Boolean isOpenOK = openThisConntent();
        if (!isOpenOK)
            return -1;
        return this.getSQLiteHandler().delete(tableName, whereClause, whereArgs);
    }

    /***
     * 执行SQL语句 返回Cursor对象
     *
     * @param sql sql语句
     * @return cursor对象
     */
    public Cursor Execute_Query(String sql) {
        // Returns null when the database cannot be opened.
        Boolean isOpenOK = openThisConntent();
        if (!isOpenOK)
            return null;
        Cursor rs = this.getSQLiteHandler().rawQueryWithFactory(null, sql, null, null);
        return rs;
    }

    /***
     * 查询数据 返回Cursor对象
     *
     * @param table         数据表名
     * @param columns       字段名数据
     * @param selection     SQL语句条件注入式
     * @param selectionArgs 条件值 与条件的问好?数量对应
     * @param orderBy       排序
     * @return Curosr对象
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        return queryWithFactory(null, false, table, columns, selection, selectionArgs, null, null, orderBy, null);
    }

    /***
     * 查询数据 返回Cursor对象
     *
     * @param table         数据表名
     * @param columns       字段名数据
     * @param selection     SQL语句条件注入式
     * @param selectionArgs 条件值 与条件的问好?数量对应
     * @param orderBy       排序
     * @param limit         分页 "0"开始 第二个参数是要几条
     * @return Curosr对象
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy, String limit) {
        return queryWithFactory(null, false, table, columns, selection, selectionArgs, null, null, orderBy, limit);
    }

    /***
     * 查询数据 返回Cursor对象
     *
     * @param table         数据表名
     * @param columns       字段名数据
     * @param selection     SQL语句条件注入式
     * @param selectionArgs 条件值 与条件的问好?数量对应
     * @param groupBy       按字段分组
     * @param having        添加一些约束
     * @param orderBy       排序
     * @return Curosr对象
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return queryWithFactory(null, false, table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    /***
     * 查询数据 返回Cursor对象
     *
     * @param table         数据表名
     * @param columns       字段名数据
     * @param selection     SQL语句条件注入式
     * @param selectionArgs 条件值 与条件的问好?数量对应
     * @param groupBy       按字段分组
     * @param having        添加一些约束
     * @param orderBy       排序
     * @param limit         分页 "0"开始 第二个参数是要几条
     * @return Curosr对象
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return queryWithFactory(null, false, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    /***
     * 查询数据 返回Cursor对象
     *
     * @param table         数据表名
     * @param columns       字段名数据
     * @param selection     SQL语句条件注入式
     * @param selectionArgs 条件值 与条件的问好?数量对应
     * @param groupBy       按字段分组
     * @param having        添加一些约束
     * @param orderBy       排序
     * @return Curosr对象
     */
    public Cursor queryWithFactory(CursorFactory cursorFactory, boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        // Returns null when the database cannot be opened or the query throws. Callers must check
        // for null and close any cursor they get.
        Cursor rs = null;
        Boolean isOpenOK = openThisConntent();
        if (!isOpenOK)
            return rs;
        try {
            rs = this.getSQLiteHandler().queryWithFactory(cursorFactory, distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);

        } catch (Exception ex) {
            rs = null;
            ex.printStackTrace();
        }
        return rs;

    }

    /***
     * 执行SQL语句
     *
     * @param sql sql语句
     * @return true为执行成功
     */
    public Boolean execute_SQL(String sql) {
        // True only when execSQL did not throw. execSQL is for statements that return no rows.
        Boolean rs = false;
        if (!openThisConntent())
            return rs;
        try {
            this.getSQLiteHandler().execSQL(sql);
            rs = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            rs = false;
        }
        return rs;
    }

    /**
     * onCreate runs when the file is new. onUpgrade runs when the stored version is lower than
     * version.
     */
    private class MySQLiteOpenHelper extends SQLiteOpenHelper {

        public MySQLiteOpenHelper(Context context, String name, CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        public MySQLiteOpenHelper(Context context, String name) {
            super(context, name, null, version);
        }

        // 数据库第一次被创建的时候调用
        public void onCreate(SQLiteDatabase db) {
            Log.i("sql-sql", "创建");

            db.execSQL("CREATE TABLE IF NOT EXISTS user_t (_id INTEGER PRIMARY KEY AUTOINCREMENT,uid varchar(160),un varchar(160),up varchar(160)," +
                    "fp varchar(160),tp varchar(160),nn varchar(160),sex varchar(160), " +
                    "bd varchar(160),u_st varchar(160),u_sv varchar(160),u_sv_lenght varchar(160)," +
                    "u_sv_lick varchar(160),hometown varchar(160),job varchar(160),hobbies varchar(160)," +
                    "accept varchar(160),change_time varchar(160),vip varchar(160),goldcoin varchar(160)," +
                    "credit varchar(160),star varchar(160),price varchar(160),login_type varchar(160)," +
                    "u_auth varchar(160),rich INTEGER,review INTEGER,concerned INTEGER,concern INTEGER," +
                    "l_t varchar(160),o_id varchar(160))");

            //消息表（DB_Message），主消息列表按聊天对象从它汇总
            db.execSQL("CREATE TABLE IF NOT EXISTS message_main_v3 (_id INTEGER PRIMARY KEY AUTOINCREMENT,msgid varchar(160)," +
                    "msg_send_result varchar(160),receiver_msg_time INTEGER,msg_tick INTEGER," +
                    "msg_sendtype varchar(160), msg_commType varchar(160), drift_msg varchar(160), to_userid INTEGER," +
                    "my_userid INTEGER,is_last INTEGER,ext1 INTEGER,ext3 INTEGER,ext4 varchar(160),ext5 varchar(160),ext6 varchar(160)," +
                    "msgbody varchar(250),msg_size varchar(160),msg_s INTEGER," +
                    "msg_unread INTEGER,img_private_state INTEGER,record_msg_s INTEGER)");
            // No IF NOT EXISTS is needed here. onUpgrade drops message_main_v3 first, and dropping
            // a table also drops its indexes.
            db.execSQL("CREATE INDEX idx_to ON message_main_v3(to_userid)");
            db.execSQL("CREATE INDEX idx_mainmsgtime ON message_main_v3(receiver_msg_time)");
            db.execSQL("CREATE TABLE IF NOT EXISTS drif_t (_id INTEGER PRIMARY KEY AUTOINCREMENT,uid varchar(160),nn varchar(160)," +
                    "u_sv varchar(160),u_sv_lenght INTEGER," +
                    "ct varchar(160),recever_time varchar(160),tp varchar(160))");

            //随机漂流信息表
            db.execSQL("CREATE TABLE IF NOT EXISTS random_drift_msg (_id INTEGER PRIMARY KEY AUTOINCREMENT,msgid varchar(160)," +
                    "receiver_msg_time INTEGER,msg_tick INTEGER," +
                    "to_userid INTEGER," +
                    "msgbody varchar(250),msg_size varchar(160))");

            // This is nested inside the transaction the helper opens around onCreate. If this part
            // is not marked successful, all of the onCreate work is rolled back when the outer
            // transaction ends, even though the exception is caught here.
            try {
                db.beginTransaction();
                // 删除老的数据表，创建新的数据表。
                db.execSQL("DROP TABLE IF EXISTS citys");
                db.execSQL("CREATE TABLE IF NOT EXISTS citys(" +
                        "`_id` int(10) NOT NULL PRIMARY KEY," +
                        "`pi` int(10) DEFAULT -1," +
                        "`cn` varchar(15)," +
                        "`ext1` varchar(500)," +
                        "`ext2` varchar(500)," +
                        "`ext3` varchar(500)," +
                        "`ext4` varchar(500)," +
                        "`ext5` varchar(500)," +
                        "`ext6` varchar(500)," +
                        "`ext7` varchar(500)," +
                        "`ext8` varchar(500)," +
                        "`ext9` varchar(500)," +
                        "`ext10` varchar(500)," +
                        "`ext11` blob," +
                        "`ext12` blob," +
                        "`ext13` blob," +
                        "`ext14` blob," +
                        "`ext15` blob" +
                        ")");
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e("sql-sql", "城市数据库列表创建失败!");
            } finally {
                db.endTransaction();
            }
        }

        // 如果数据库的版本发生变化的时候调用
        public void onUpgrade(SQLiteDatabase db, int OldVersion, int NewVersion) {

            // An upgrade throws away the user, message and drift data. random_drift_msg is kept
            // because of CREATE TABLE IF NOT EXISTS, and citys is rebuilt by onCreate.
            db.execSQL("DROP TABLE IF EXISTS user_t");

            //消息表
            db.execSQL("DROP TABLE IF EXISTS message_v3");
            //消息主列表
            db.execSQL("DROP TABLE IF EXISTS message_main_v3");

            db.execSQL("DROP TABLE IF EXISTS drif_t");


            //创建表
            onCreate(db);
        }
    }

}
