/*
 * Saves the doctor id and verify code to shared preferences on login, and overwrites both with
 * empty strings on logout.
 */
package com.norrofen.library.base;

import android.content.Context;

import com.norrofen.library.util.XPreferences;

public class XUserPrefrernces {
	public void onLoginCall(Context context,String doctorId, String verifyCode) {
		XPreferences.writeSharedString(context, "doctor_id", doctorId);
		XPreferences.writeSharedString(context, "verify_code", verifyCode);
	}
	public void onLogoutCall(Context context) {
		// The keys are kept but set to empty strings, so readers see an empty value rather than a
		// missing one.
		XPreferences.writeSharedString(context, "doctor_id", "");
		XPreferences.writeSharedString(context, "verify_code", "");
	}
}
