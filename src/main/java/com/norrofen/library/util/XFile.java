package com.norrofen.library.util;

import android.os.Environment;

import java.io.File;

/**
 * 文件工具类
 */
public class XFile {

	/**
	 * 获取（并创建）SD卡上的目录
	 *
	 * @param dir 相对SD卡根目录的路径
	 * @return 以 / 结尾的绝对路径
	 */
	public static String getSdDir(String dir) {
		File file = new File(Environment.getExternalStorageDirectory(), dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath() + File.separator;
	}
}
