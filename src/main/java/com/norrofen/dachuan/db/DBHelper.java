/*
 * Opens a shared SQLite database and per-user databases through the OverallDB and PersonalDB
 * singletons. It also records every database name it opens in a comma-separated preference stored
 * under "base_list". Each conn or init call first gets the helper by name and then saves that
 * name; conn then opens the database. The table methods run DDL either on a handle passed in or on
 * the shared database. Backup deletes the target directory, then copies each saved database in
 * turn.
 */
package com.norrofen.dachuan.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrofen.library.util.XDbBackup;
import com.norrofen.library.util.XFile;
import com.norrofen.library.util.XPreferences;
import com.norrofen.library.util.XString;

import java.io.File;
import java.util.Locale;

public class DBHelper {

    private Context mContext;

    public DBHelper(Context context) {
        mContext = context;
    }

    public static DBHelper instance;

    public static DBHelper get(Context context) {
        if (null == instance) {
            instance = new DBHelper(context);
        }

        return instance;
    }


    /**
     * 判断公共库中表是否存在
     */
    public Boolean checkTableExsit(String tableName){
        SQLiteDatabase db = conn();
        Boolean isExsit = false;
        // String.valueOf turns a null name into the text "null", so the query then looks for a
        // table of that name rather than failing.
        Cursor cursor = db.rawQuery("select COUNT(*) from sqlite_master where type='table' and name=?",
                new String[]{String.valueOf(tableName)});
        if (cursor.moveToFirst()) {
            if (cursor.getInt(0) > 0) {
                isExsit = true;
            }
        }
        cursor.close();
        return isExsit;
    }

    /**
     * 判断个人库中表是否存在
     */
    public Boolean checkTableExsit(String tableName,String user_id){
        SQLiteDatabase db = conn(user_id);
        Boolean isExsit = false;
        Cursor cursor = db.rawQuery("select COUNT(*) from sqlite_master where type='table' and name=?",
                new String[]{String.valueOf(tableName)});
        if (cursor.moveToFirst()) {
            if (cursor.getInt(0) > 0) {
                isExsit = true;
            }
        }
        cursor.close();
        return isExsit;
    }

    /**
     * 初始化数据库
     */
    public void init(){
        // The name is saved before any database is opened: getInstance only builds the helper, and
        // the file appears on the first getReadableDatabase call.
        this.saveNames("bzct.db");
        OverallDB.getInstance(mContext, "bzct.db", null, OverallDB.DB_BASE_VERSION);
    }

    /**
     * 公共库连接
     */
    public SQLiteDatabase conn(){
        SQLiteDatabase db;
        OverallDB dbHelper = OverallDB.getInstance(mContext, "bzct.db", null, OverallDB.DB_BASE_VERSION);
        saveNames("bzct.db");
        // In the normal case this handle also allows writes, which createTable, alterTable and
        // dropTable rely on when they execute DDL through conn.
        db = dbHelper.getReadableDatabase();
        return db;
    }

    /**
     * 初始化个人库
     */
    public void init(String uid){
        this.saveNames(uid + "_bzct.db");
        PersonalDB.getInstance(mContext, uid + "_bzct.db", null, PersonalDB.DB_BASE_VERSION);
    }

    /**
     * 连接个人库
     */
    public SQLiteDatabase conn(String uid){
        SQLiteDatabase db;
        // Asking for a uid other than the previous one makes PersonalDB build a new helper for
        // that file, e.g. uid 42 opens "42_bzct.db".
        PersonalDB dbHelper = PersonalDB.getInstance(mContext, uid + "_bzct.db", null, PersonalDB.DB_BASE_VERSION);
        saveNames(uid + "_bzct.db");
        db = dbHelper.getReadableDatabase();
        return db;
    }

    /**
     * 保存所有已建库的名字
     */
    public void saveNames(String name){
        String baseList = XPreferences.readSharedString(mContext, "base_list");
        // An empty list gets the name alone, so the stored string does not start with a comma.
        if(baseList.equals("")){
            XPreferences.writeSharedString(mContext, "base_list", name);
        }else {
            // Both sides are wrapped in commas so only whole entries match: with list
            // "bzct.db,42_bzct.db", saving "2_bzct.db" tests ",2_bzct.db," against
            // ",bzct.db,42_bzct.db,", finds nothing and appends it, while saving "bzct.db" matches
            // and writes nothing.
            String ns = "," + name + ",";
            String bss = "," + baseList +",";
            if(!bss.contains(ns)){
                baseList = baseList +"," + name;
                XPreferences.writeSharedString(mContext, "base_list", baseList);
            }
        }

    }

    /**
     * 备份所有数据库
     */
    public void backUpAllDataBase(String directory){
        String baseList = XPreferences.readSharedString(mContext, "base_list");
        if(!XString.isEmpty(baseList)){
            File backUpFile = new File(XFile.getSdDir(directory));
            //备份之前先删除旧的备份文件
            deleteBackUp(backUpFile);
            String[] strings = baseList.split(",");
            for (int i = 0; i < strings.length; i ++){
                // The try wraps each name, so a failing backup is printed and the loop goes on to
                // the next database.
                try {
                    XDbBackup xDbBackup = new XDbBackup(mContext, directory, strings[i]);
                    xDbBackup.startBackUp();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除备份文件目录
     */
    public void deleteBackUp(File file) {
        // Deletes depth-first: a file goes at once, and a directory is emptied by recursion and
        // then removed. A path that is neither a file nor a directory, such as one that does not
        // exist, is left alone, and the results of delete are ignored.
        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }

            for (int i = 0; i < childFiles.length; i++) {
                deleteBackUp(childFiles[i]);
            }
            file.delete();
        }
    }

    public void createTable(SQLiteDatabase db, String create_sql){
        // Skips the statement when XString.isEmpty reports it empty, or when it reads "null" in
        // any letter case, e.g. "NULL".
        if (!XString.isEmpty(create_sql) && !create_sql.toLowerCase(Locale.getDefault()).equals("null")) {
            db.execSQL(create_sql);
        }
    }

    public void createTable(String create_sql){
        if (!XString.isEmpty(create_sql) && !create_sql.toLowerCase(Locale.getDefault()).equals("null")) {
            SQLiteDatabase db =  conn();
            db.execSQL(create_sql);
        }
    }

    public void alterTable(SQLiteDatabase db, String alter_sql){
        if (!XString.isEmpty(alter_sql) && !alter_sql.toLowerCase(Locale.getDefault()).equals("null")) {
            db.execSQL(alter_sql);
        }
    }

    public void alterTable(String alter_sql){
        if (!XString.isEmpty(alter_sql) && !alter_sql.toLowerCase(Locale.getDefault()).equals("null")) {
            SQLiteDatabase db = conn();
            db.execSQL(alter_sql);
        }
    }

    public void delTable(SQLiteDatabase db, String table_name){
        if (!XString.isEmpty(table_name) && !table_name.toLowerCase(Locale.getDefault()).equals("null")) {
            // The name is joined into DROP TABLE without IF EXISTS, so a missing table makes
            // execSQL throw.
            String dropTable = "DROP TABLE " + table_name;
            db.execSQL(dropTable);
        }
    }

    public void dropTable(String table_name){
        // Unlike delTable there is no blank or "null" check, and it always targets the shared
        // database.
        SQLiteDatabase db = conn();
        String dropTable = "DROP TABLE " + table_name;
        db.execSQL(dropTable);
    }
}
