/*
 * SQLiteOpenHelper for the shared database, cached in one static instance tied to the last name
 * requested. getInstance reuses that instance while the name stays the same and builds a new
 * helper when the name changes. destoryDbConnection closes the helper and clears it. onCreate
 * makes the login table, which holds a tel and a time per row.
 */
package com.norrofen.dachuan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OverallDB extends SQLiteOpenHelper {

    public static OverallDB instance;
    private static String lestDbName = "";

    public static int DB_BASE_VERSION = 1;



    /** 单例，库名变化时重新创建 **/
    public static OverallDB getInstance(Context context, String name,
                                        SQLiteDatabase.CursorFactory factory, int version) {
        // E.g. asking for "bzct.db" twice returns the same object, while a different name replaces
        // it.
        if (instance == null || !name.equals(lestDbName)) {
            instance = new OverallDB(context, name, factory, version);
            lestDbName = name;
        }
        return instance;
    }

    /**
     * Closes the helper and clears the static reference; the next getInstance call builds a new helper.
     */
    public static void destoryDbConnection(){
        if (instance != null) {
            instance.close();
        }
        instance = null;
    }

    public OverallDB(Context context, String name,
                     SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * 建表语句使用 if not exists 语句建立，onUpgrade 方法进行表更新
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql_user_login = "create table if not exists t_hm_login" +
                "([id] INTEGER PRIMARY KEY AUTOINCREMENT " +
                ",[tel] VARCHAR(20)" +
                ",[time] INTEGER)";
        db.execSQL(sql_user_login);
    }

    /**
     * At version 1 nothing migrates; raising DB_BASE_VERSION would run this empty method and
     * change no tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
