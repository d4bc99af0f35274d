/*
 * SQLiteOpenHelper for one user's database, cached by file name in a static instance the same way
 * as OverallDB. onCreate creates four tables: t_hm_reply holds content with a type, and
 * t_hm_char_list holds per-patient rows with latest-message fields. t_hm_msg and t_hm_call_msg
 * hold individual messages. onUpgrade adds isDoc and isExclusive to files created at a lower
 * version.
 */
package com.norrofen.dachuan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norrofen.library.util.log.XLogger;

public class PersonalDB extends SQLiteOpenHelper {
    public static PersonalDB instance;
    public PersonalDB(Context context, String name,
                                SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public static PersonalDB getInstance(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // Switching to another user's file name builds a new helper; the same name reuses the
        // cached one.
        if (instance == null || !name.equals(lestDbName)) {
            instance = new PersonalDB(context, name, factory, version);
            lestDbName = name;
        }
        return instance;
    }

    /**
     * Name of the file the cached instance was built for.
     */
    private static String lestDbName = "";

    public static void destoryDbConnection() {
        if (instance != null) {
            instance.close();
        }
        instance = null;
    }


    /**
     * Version 3: onUpgrade ties step 2 to isDoc on t_hm_msg and step 3 to isExclusive on
     * t_hm_char_list. A fresh file gets both columns from onCreate and does not run onUpgrade.
     */
    public static int DB_BASE_VERSION = 3;


    /**
     * 建表语句使用 if not exists 语句建立，onUpgrade 方法进行表更新；
     */

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every statement uses if not exists, so rerunning onCreate on a file that already has
        // these tables does not fail.
        String sql_quick_reply = "create table if not exists t_hm_reply"
                + "([id] INTEGER PRIMARY KEY AUTOINCREMENT "
                + ",[content] VARCHAR(1000) "
                + ",[createTime] INTEGER"
                + ",[type] INTEGER)";

        String sql_char_list = "create table if not exists t_hm_char_list"
                + "([id] INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + "[sid] INTEGER,"
                + "[isDoc] INTEGER,"
                + "[userId] VARCHAR(20)"
                + ",[patientId] VARCHAR(20)"
                + ",[patientPic] VARCHAR(50)"
                + ",[patientName] VARCHAR(20) "
                + ",[doctorId] VARCHAR(20)"
                + ",[tel] VARCHAR(20)"
                + ",[sex] INTEGER"
                + ",[age] INTEGER "
                + ",[msgContent] VARCHAR(500)"
                + ",[msgType] INTEGER"
                + ",[createTime] INTEGER "
                + ",[isRed] INTEGER"
                + ",[isExclusive] INTEGER"
                + ",[pinyincode] VARCHAR(20))";

        String sql_patient_msg = "create table if not exists t_hm_msg"
                + "([id] INTEGER PRIMARY KEY AUTOINCREMENT "
                + ",[sid] INTEGER "
                + ",[sendUserId] VARCHAR(20)"
                + ",[receiveUserId] VARCHAR(20)"
                + ",[msgContent] VARCHAR(500)"
                + ",[msgType] INTEGER"
                + ",[status] INTEGER "
                + ",[createTime] INTEGER"
                + ",[isRed] INTEGER"
                + ",[userId] VARCHAR(20)"
                + ",[isDoc] integer)";

        String sql_direct_train_msg = "create table if not exists t_hm_call_msg"
                + "([id] INTEGER PRIMARY KEY AUTOINCREMENT"
                + ",[sid] INTEGER "
                + ",[userId] VARCHAR(20)"
                + ",[sendUserId] VARCHAR(20)"
                + ",[receiveUserId] VARCHAR(20)"
                + ",[isMine] INTEGER"
                + ",[msgContent] VARCHAR(500)"
                + ",[msgType] INTEGER"
                + ",[status] INTEGER "
                + ",[createTime] INTEGER"
                + ",[isRed] INTEGER"
                + ",[callId] VARCHAR(20))";


        db.execSQL(sql_quick_reply);
        db.execSQL(sql_char_list);
        db.execSQL(sql_patient_msg);
        db.execSQL(sql_direct_train_msg);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logs the target constant, not oldVersion or newVersion.
        XLogger.i("db_upgrade","#############数据库升级了##############:"+DB_BASE_VERSION);
        String sql;
        // Each step checks its version range on its own, so a jump runs every step it crosses: 1
        // to 3 runs both ALTERs, 2 to 3 only the second. Existing rows get -1 in the new column.
        if (oldVersion < 2 && newVersion >= 2) {
            sql = "alter table [t_hm_msg] add [isDoc] integer default -1";
            db.execSQL(sql);
        }
        if (oldVersion < 3 && newVersion >= 3) {
            sql = "alter table [t_hm_char_list] add [isExclusive] integer default -1";
            db.execSQL(sql);
        }
    }

}
