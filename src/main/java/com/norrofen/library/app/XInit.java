/*
 * Holds library-wide settings as public static, non-final fields: the debug flag, HTTP success
 * code and timeout, server error codes, retry count, JSON response key names and the root URL,
 * which starts empty. Any code may reassign them, and every later reader sees the new value.
 * GET_FAIL_INFO turns an HTTP status code into a localized message from string resources.
 */
package com.norrofen.library.app;

import android.content.Context;

import com.norrofen.library.R;

/**
 * Library参数集合定义类
 * 
 */
public class XInit {
	/** 是否为DEBUG模式（可以显示LOG等详细信息以及打印堆栈信息） */
	public static Boolean isDEBUG = false;
	/***************** HTTP请求错误码和错误描述 ***********************/
	/** HTTP请求成功码 */
	public static int HTTTP_SUCCESS_CODE = 200;
	/** 网络请求成功字符串标记 */
	public static String SUCCESS_RESULT = "true";
	/** 网络查连接时间 */
	public static int TIME_OUT = 10;
	/** 服务器端错误码 */
	public static int SYSTEM_ERROR_CODE = 100001;
	/** 参数错误码 */
	public static int PARAMS_ERROR_CODE = 100002;
	/** 需要重新登录错误码 */
	public static int NEED_RELOGIN_CODE = 100003;
	/** 请求过快模拟错误码 */
	public static int REQUEST_QUICK_CODE = 100004;
	/** 请求失败重试次数 */
	public static int RETRYTIME = 3;

	/********************* HTTP响应内容 ********************/
	/** 成功和失败KEY */
	public static String STRING_RESULT_KEY = "success";
	/** 错误码KEY */
	public static String STRING_CODE_KEY = "errorcode";
	/** 错误信息KEY */
	public static String STRING_MSG_KEY = "errorstr";
	/** 成功返回的数据信息KEY */
	public static String STRING_DATA_KEY = "data";

	/** 基础URL信息 */
	public static String ROOT_URL = "";

	/**
	 * 根据HTTP请求返回的错误码转化为错误提示信息
	 * 
	 * @param code
	 *            : 状态值
	 * @return String
	 *         : 错误描述
	 */
	public static String GET_FAIL_INFO(Context mcxt, int code) {
		String infoString = "";
		// Code 0 maps to the generic request-error text, while 504, 408 and 404 each get their own
		// string.
		if (code == 0) {
			infoString = mcxt.getString(R.string.HTTP_REQUEST_ERROR);
		} else if (code == 504) {
			infoString = mcxt.getString(R.string.NO_RESPONSE_ERROR);
		} else if (code == 408) {
			infoString = mcxt.getString(R.string.TIME_OUT_ERROR);
		} else if (code == 404) {
			infoString = mcxt.getString(R.string.URL_NOFOUND_ERROR);
		} else {
			// Any other code, such as 500, yields the HAS_NO_ERROR text with the number appended,
			// so the message ends in 500.
			infoString = mcxt.getString(R.string.HAS_NO_ERROR) + code;
		}
		return infoString;
	}
}
