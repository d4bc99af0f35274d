/*
 * Builds form-encoded POST bodies that pair a JSON data field, sent under XInit.STRING_DATA_KEY,
 * with device, app, location, network and stored identifier fields. These come from XParams, XApp,
 * XPreferences and XNetWork. Both overloads send the same common fields. They differ in the data
 * value, in the name of the setup-count field, and in which two stored identifiers they add.
 */
package com.norrofen.library.http;

import android.content.Context;

import com.norrofen.library.app.XInit;
import com.norrofen.library.app.XParams;
import com.norrofen.library.util.XApp;
import com.norrofen.library.util.XNetWork;
import com.norrofen.library.util.XPreferences;
import com.norrofen.library.util.XUserLocation;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class XParamsBuild {

    /**
     * Wraps the caller's parameters one level down, so paramsObject {"page":1} is sent as the
     * string {"params":{"page":1}}. It adds the stored session_uid and session_id as uid and sid,
     * and sends the setup count as "setup_count".
     */
    public static RequestBody build(Context context, JSONObject paramsObject) throws JSONException {
        // The location is read once, and its city name, longitude and latitude each become a form
        // field.
        XUserLocation location = XApp.getLocation(context);
        JSONObject dataObject = new JSONObject();
        dataObject.put("params", paramsObject);
        String data = dataObject.toString();
        RequestBody body = new FormBody.Builder()
                .add(XInit.STRING_DATA_KEY, data)
                .add("phone", XParams.phone)
                .add("os", XParams.os)
                .add("vname", XParams.vname)
                .add("vcode", String.valueOf(XParams.vcode))
                .add("setup_count", String.valueOf(XApp.getSetupCount(context)))
                .add("uuid", XApp.uuid(context))
                .add("city_name", location.getCityName())
                .add("lng", location.getLng())
                .add("lat", location.getLat())
                .add("uid", XPreferences.readSharedString(context, "session_uid"))
                .add("sid", XPreferences.readSharedString(context, "session_id"))
                .add("net", XNetWork.netTypeString(context))
                .add("screen", XParams.screen).build();
        return body;
    }

    /**
     * Always sends the empty object "{}" as the data field. In place of uid and sid it adds the
     * stored doctor_id and verify_code, and the setup count goes under "setup" instead of
     * "setup_count".
     */
    public static RequestBody build(Context context) throws JSONException {
        XUserLocation location = XApp.getLocation(context);
        String data = "{}";
        RequestBody body = new FormBody.Builder()
                .add(XInit.STRING_DATA_KEY, data)
                .add("phone", XParams.phone)
                .add("os", XParams.os)
                .add("vname", XParams.vname)
                .add("vcode", String.valueOf(XParams.vcode))
                .add("setup", String.valueOf(XApp.getSetupCount(context)))
                .add("uuid", XApp.uuid(context))
                .add("city_name", location.getCityName())
                .add("lng", location.getLng())
                .add("lat", location.getLat())
                .add("doctorid", XPreferences.readSharedString(context,"doctor_id"))
                .add("verifyCode",XPreferences.readSharedString(context,"verify_code"))
                .add("net", XNetWork.netTypeString(context))
                .add("screen", XParams.screen).build();
        return body;
    }
}
