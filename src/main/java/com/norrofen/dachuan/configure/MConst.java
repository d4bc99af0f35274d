package com.norrofen.dachuan.configure;

import android.os.Environment;

/**
 * 应用常量
 */
public class MConst {

    /**
     * 语音消息文件目录(以分隔符结尾, 与文件名直接拼接)
     */
    public static final String RECODER_DIR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/bzct/recoder/";

    /**
     * 容联云通讯 VoIP 应用 id 与 token, 需在此配置(默认为空)
     */
    public static final String RONG_LIAN_APP_ID = "";
    public static final String RONG_LIAN_APP_TOKEN = "";
}
