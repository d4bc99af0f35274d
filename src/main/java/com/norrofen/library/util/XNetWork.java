/*
 * Reports whether the active network is connected and whether it is Wi-Fi, using the
 * ConnectivityManager's active NetworkInfo.
 */
package com.norrofen.library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class XNetWork {

	private static NetworkInfo activeInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network both yield null, and both callers
		// treat null as not connected.
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean IsConnected(Context context) {
		NetworkInfo info = activeInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前连接是否为WIFI
	 */
	public static boolean IsWiFi(Context context) {
		NetworkInfo info = activeInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 网络类型描述：wifi、mobile 或 none
	 */
	public static String netTypeString(Context context) {
		if (!IsConnected(context)) {
			return "none";
		}
		// Any connected network that is not Wi-Fi, Ethernet for instance, is reported as mobile.
		return IsWiFi(context) ? "wifi" : "mobile";
	}
}
