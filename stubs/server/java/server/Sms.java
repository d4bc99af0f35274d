package server;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in server: SMS codes. Sending a code means storing it in table smsCodes and printing it
 * to the log ("[sms] ..."); nothing leaves the machine.
 */
public final class Sms {

    private Sms() {
    }

    /** Issues a fresh 6-digit code for the mobile (replacing an earlier one) and prints it. */
    public static String issue(Store s, String mobile) {
        for (JSONObject old : s.where("smsCodes", "mobile", mobile)) {
            s.table("smsCodes").remove(old);
        }
        String code = s.randomDigits(6);
        s.insert("smsCodes", Json.obj("mobile", mobile, "code", code, "time", s.now()));
        System.out.println("[sms] verification code for " + mobile + ": " + code);
        return code;
    }

    /** Checks the code issued for the mobile and uses it up; a wrong code answers 100002. */
    public static void check(Store s, String mobile, String code) {
        JSONObject row = s.first("smsCodes", "mobile", mobile);
        if (row == null || code == null || !code.trim().equals(row.getString("code"))) {
            throw ApiError.refuse("验证码错误");
        }
        s.table("smsCodes").remove(row);
    }

    /** Records a text message to a patient (e.g. a payment link) and prints it. */
    public static void notify(Store s, String mobile, String text) {
        s.insert("smsLog", Json.obj("mobile", mobile, "text", text, "time", s.now()));
        System.out.println("[sms] to " + mobile + ": " + text);
    }
}
