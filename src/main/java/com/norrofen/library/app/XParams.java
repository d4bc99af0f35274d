/*
 * Caches device and app details (phone model, OS version, version name and code, screen size) in
 * static fields that init fills from the Context. Until init runs, the fields keep their defaults:
 * empty strings and a version code of 1.
 */
package com.norrofen.library.app;

import android.content.Context;

import com.norrofen.library.util.XApp;
import com.norrofen.library.util.XSize;

/**
 * Param Class 公共参数类
 * 
 */
public class XParams {
	/** 手机型号 */
	public static String phone = "";
	/** 系统型号 */
	public static String os = "";
	/** 版本名称 */
	public static String vname = "";
	/** 版本号 */
	public static int vcode = 1;
	/** 手机屏幕分辨率 */
	public static String screen = "";

	/**
	 * 初始化公共参数
	 * 
	 * @param mctx
	 */
	public static void init(Context mctx) {
		XParams.phone = XApp.getPhoneModel();
		XParams.os = XApp.getOsVersion();
		XParams.vname = XApp.versionName(mctx);
		XParams.vcode = XApp.versionCode(mctx);
		XParams.screen = XSize.screenWandH(mctx);
	}
}
