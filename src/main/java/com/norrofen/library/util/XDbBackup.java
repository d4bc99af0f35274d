/*
 * Copies an app database file to a dated backup folder and reports the outcome through a callback.
 * startBackUp wipes the backup directory first, so earlier copies are lost, then copies the
 * database named baseName to a yyyyMMdd folder under an HHmmss_baseName file name. The listener
 * must be set beforehand, since startBackUp calls it directly with the result.
 */
package com.norrofen.library.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 确保SD卡已经存在并有读写权限，否则都会出错
 */

public class XDbBackup {

    interface IOnBackUpComplete {
        void onComplete(Boolean result);
    }
    private Context mContext;
    private String mbackDir = "";
    private String mbaseName = "";
    private IOnBackUpComplete mListener;

    /** 父路径;文件名 */
    public XDbBackup(Context context, String backDir, String baseName) {
        this.mContext = context;
        this.mbaseName = baseName;

        this.mbackDir = backDir;
        // Forces a trailing slash so the date folder name appended in startBackUp lands inside it:
        // "bak" becomes "bak/".
        if(!this.mbackDir.endsWith("/"))this.mbackDir += "/";

    }

    public void setOnBackUpComplete(IOnBackUpComplete l) {
        mListener = l;
    }

    public void startBackUp() throws Exception {
        /** 删除父目录 */
        deleteBackUp(new File(XFile.getSdDir(this.mbackDir)));

        /** 备份Sd文件路径 */
        String back_file_path = XFile.getSdDir(mbackDir + XDate.timeStemp2String(System.currentTimeMillis() / 1000, "yyyyMMdd"));

        /** 在 SD 卡上备份的文件名 */
        String back_file_name = XDate.timeStemp2String(System.currentTimeMillis()/1000,"HHmmss") + "_" + this.mbaseName;

        File dbFile = getBaseFile();
        Boolean result = writeFile(dbFile, back_file_path + back_file_name);

        this.mListener.onComplete(result);
    }

    /** 获取数据源文件 */
    public File getBaseFile() {
        return mContext.getDatabasePath(this.mbaseName);
    }

    /** 数据文件备份 */
    private Boolean writeFile(File dbFile, String toFile) throws Exception {
        // A missing database yields false without creating any output file, and the callback still
        // receives that false.
        if (!dbFile.exists()) {
            return false;
        }

        InputStream fosfrom = new FileInputStream(dbFile);
        try {
            FileOutputStream fosto = new FileOutputStream(toFile);
            try {
                // Copies in 1024-byte chunks; c caps each write at the bytes actually read, and -1
                // ends the loop.
                byte bt[] = new byte[1024];
                int c;
                while ((c = fosfrom.read(bt)) != -1) {
                    fosto.write(bt, 0, c); // 将内容写到新文件当中
                }
            } finally {
                fosto.close();
            }
        } finally {
            fosfrom.close();
        }

        return true;
    }

    /**
     * Deletes depth-first, children before their directory, since File.delete fails on a non-empty
     * directory; paths that are neither file nor directory are ignored.
     */
    private void deleteBackUp(File file) {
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
}
