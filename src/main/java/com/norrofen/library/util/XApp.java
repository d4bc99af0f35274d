/*
 * Static Android helpers: a saved location, an install counter, first-run flags per version name,
 * a persistent random id, package and build facts, soft-keyboard control, app restart, stopping a
 * service, manifest channel meta-data, GPS state and the top activity. No method keeps state in
 * the class. Persisted values live in the "locations" and "isfirst" preference files or go through
 * XPreferences.
 */
package com.norrofen.library.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.LocationManager;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.UUID;

public class XApp {

	public static void setLocation(Context context, String city_name,
			String lng, String lat) {
		// Mode 0 is MODE_PRIVATE, and commit() writes synchronously, so the call blocks until the
		// three values are saved.
		SharedPreferences users = context.getSharedPreferences("locations", 0);
		SharedPreferences.Editor editor = users.edit();
		editor.putString("city_name", city_name);
		editor.putString("lng", lng);
		editor.putString("lat", lat);
		editor.commit();
	}

	public static XUserLocation getLocation(Context context) {
		XUserLocation location = new XUserLocation();
		SharedPreferences users = context.getSharedPreferences("locations", 0);
		// Keys never written read back as empty strings, so an unset location gives three empty
		// fields.
		location.setCityName(users.getString("city_name", ""));
		location.setLng(users.getString("lng", ""));
		location.setLat(users.getString("lat", ""));
		return location;
	}

	/**
	 * Adds one to the stored "setup_count" per call; getSetupCount returns it unchanged.
	 */
	public static void setSetupCount(Context context) {
		int setup_count = XPreferences
				.readSharedInt(context, "setup_count");
		setup_count++;
		XPreferences.writeSharedInt(context, "setup_count", setup_count);
	}

	public static int getSetupCount(Context context) {
		int setup_count = XPreferences
				.readSharedInt(context, "setup_count");
		return setup_count;
	}

	public static Boolean isFirstSetup(Context context)
			throws NameNotFoundException {
		SharedPreferences isfirst = context.getSharedPreferences("isfirst", 0);
		// The key carries the version name, so a new version name reads true again until
		// setFirstSetuped stores false under it. Example: versionName "2.1" uses the key
		// "first2.1".
		return isfirst.getBoolean("first" + versionName(context), true);
	}

	public static void setFirstSetuped(Context context)
			throws NameNotFoundException {
		SharedPreferences isfirst = context.getSharedPreferences("isfirst", 0);
		SharedPreferences.Editor editor = isfirst.edit();
		editor.putBoolean("first" + versionName(context), false);
		editor.commit();
	}

	public static String versionName(Context context) {
		String version = "";
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public static int versionCode(Context context) {
		// Stays 1 when the own package cannot be looked up.
		int version = 1;
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			version = packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public static String uuid(Context context) {
		String us = XPreferences.readSharedString(context,
				"uuid");
		// When readSharedString gives an empty string, a random UUID is created and saved, so
		// later calls return that same value.
		if (us.equals("")) {
			us = UUID.randomUUID().toString();
			XPreferences
					.writeSharedString(context, "uuid", us);
		}
		return us;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static Boolean isAppInstalled(Context context, String packageName) {
		Boolean isInstalled = false;
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					packageName, 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// A NameNotFoundException leaves packageInfo null, so absent packages give false and found
		// ones true.
		if (packageInfo == null) {
			isInstalled = false;
		} else {
			isInstalled = true;
		}
		return isInstalled;
	}

	public static void controlKeybord(Activity activity, Boolean isClose) {
		InputMethodManager immInputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (immInputMethodManager != null) {
			// true hides the keyboard using the decor view's window token. false asks to show it
			// for the focused view and does nothing when no view has focus.
			if (isClose) {
				immInputMethodManager.hideSoftInputFromWindow(activity
						.getWindow().getDecorView().getWindowToken(), 0);
			} else {
				View focus = activity.getCurrentFocus();
				if (focus != null) {
					immInputMethodManager.showSoftInput(focus,
							InputMethodManager.SHOW_IMPLICIT);
				}
			}

		}
	}
	
	public static void hideKeyboard(Activity activity) {
		InputMethodManager immInputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (immInputMethodManager != null) {
			immInputMethodManager.hideSoftInputFromWindow(activity
					.getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	public static long runMaxMemory() {
		// maxMemory is in bytes, so this is KiB: 268435456 bytes gives 262144.
		return Runtime.getRuntime().maxMemory() / 1024;
	}

	public static void restartApplication(Activity activity) {
		final Intent intent = activity.getPackageManager()
				.getLaunchIntentForPackage(activity.getPackageName());
		// CLEAR_TOP finishes activities above an existing instance of the launch activity in its
		// task rather than stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	public static boolean stopRunningService(Context context,
			String serviceClassName) {
		Intent intent_service = null;
		boolean ret = false;
		try {
			intent_service = new Intent(context, Class.forName(serviceClassName));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A class name that fails to load leaves the intent null, so false is returned without
		// calling stopService.
		if (intent_service != null) {
			// stopService reports true only if a running service was stopped.
			ret = context.stopService(intent_service);
		}
		return ret;
	}

	public static String getChannelName(Context context, String channelName,
			String defaultChannel) {
		String value = defaultChannel;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data. defaultChannel is kept
			// then.
			if (appInfo.metaData != null) {
				value = appInfo.metaData.getString(channelName);
				if (value == null) {
					// Numeric meta-data has no String form, so it falls back to getInt. A missing key
					// gives "0", not defaultChannel. defaultChannel is returned only when the package
					// lookup fails or no meta-data is declared.
					value = String.valueOf(appInfo.metaData.getInt(channelName));
				}
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}

	public static Boolean checkIsOpenGPS(Context activity) {
		LocationManager locationManager = (LocationManager) activity
				.getSystemService(android.content.Context.LOCATION_SERVICE);
		// Checks only the GPS provider's enabled setting.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean isActivityTop(Class<?> cls, Context context) {
		String name = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningTasks(1).get(0).topActivity.getClassName();
		// getRunningTasks(1) lists the most recent task first. Its top activity's class name is
		// compared with cls.getName(), the binary name such as Outer$Inner for nested classes.
		if (name.equals(cls.getName())) {
			return true;
		} else {
			return false;
		}
	}
}
