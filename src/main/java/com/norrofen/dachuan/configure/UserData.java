/*
 * Keeps the signed-in doctor's session, profile, status flags, first-run markers and pending call
 * or order data in Android SharedPreferences, with one private preferences file per topic, through
 * a single process-wide instance. getInstance must run first, because it stores the application
 * context that every instance method uses to open its file. Setters write with commit(), which
 * blocks until the write finishes, so a getter called right after sees the new value. logOut
 * empties the session files, then runs the inherited logout hook, while the first-run markers stay
 * in place. The static helpers reopen the main or login screen as a new task, or restart the app
 * after a delay.
 */
package com.norrofen.dachuan.configure;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norrofen.dachuan.entity.car.SaveCallInfoEntity;
import com.norrofen.dachuan.entity.discover.DiscoverTime;
import com.norrofen.dachuan.entity.inquiry.SaveOrderEntity;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.user.LoginActivity;
import com.norrofen.library.base.XUserPrefrernces;
import com.norrofen.library.util.XApp;
import com.norrofen.library.util.XString;
import com.norrofen.library.util.log.XLogger;

/**
 * Extends XUserPrefrernces, which supplies the onLoginCall and onLogoutCall hooks called below.
 * The private constructor and the holder class keep it to one instance.
 */
public class UserData extends XUserPrefrernces {

    /**
     * Static and shared by every call. Each getInstance replaces it, and every preferences read or
     * write goes through it.
     */
    private static Context mContext;

    private UserData() {
    }

    /**
     * The holder idiom creates the instance only when getInstance first touches this class, and
     * the JVM's class-initialisation lock makes that creation happen once.
     */
    private static class MUserMangerHolder {
        private static final UserData instance = new UserData();
    }

    public synchronized static UserData getInstance(Context context) {
        // Every call stores the application context of the context passed, so no Activity is
        // held. Calling any method before the first getInstance throws
        // NullPointerException because mContext is still null.
        mContext = context.getApplicationContext();
        return MUserMangerHolder.instance;
    }

    //==============================保存病人列表头部======================================//
    public void setPatientListTitle(String desc) {
        // The title goes in the "patient" file under "desc". logOut clears this file, so
        // afterwards the getter returns "".
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("patient", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
        editor.putString("desc", desc);
        editor.commit();//提交修改
    }

    public String getPatientListTitle() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("patient", Context.MODE_PRIVATE);
        return sharedPreferences.getString("desc", "");// 第一个参数为key,第二个参数为未获取到数据时默认返回数值
    }

    //==================================第一次到达作用======================================//
    public void setFirstCome() {
        // Writes false once. isFirstCome defaults to true, so it reports a first visit until this
        // has run. logOut does not clear the "come" file, so the flag survives logout.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("come", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
        editor.putBoolean("first", false);
        editor.commit();//提交修改
    }

    public boolean isFirstCome() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("come", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("first", true);// 第一个参数为key,第二个参数为未获取到数据时默认返回数值
    }

    //=========================记录第一次进入定诊时间=======================================//
    public void setFirstComeTime() {
        // Each call overwrites the stored time with the current epoch milliseconds, so the value
        // holds the latest call, not the earliest.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("comeTime", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
        editor.putLong("first", System.currentTimeMillis());
        editor.commit();//提交修改
    }

    public long getFirstComeTime() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("comeTime", Context.MODE_PRIVATE);
        // The default of -100 is negative, so it can never match a real epoch time from
        // System.currentTimeMillis. A caller can tell "never set" from a stored time.
        return sharedPreferences.getLong("first", -100);// 第一个参数为key,第二个参数为未获取到数据时默认返回数值
    }

    //=================================第一次登陆========================================//
    public void setFirstLogin() {
        // The "first login" flag and the "show hint" flag live in separate files. After this
        // method, isFirstLogin returns false and isFirstLoginShow returns true. logOut clears
        // neither file.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("firstLogin", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
        editor.putBoolean("first", false);
        editor.commit();//提交修改
        setFirstLoginShow();//第一次登陆后标记显示提示
    }

    public boolean isFirstLogin() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("firstLogin", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("first", true);// 第一个参数为key,第二个参数为未获取到数据时默认返回数值
    }

    public void setFirstLoginShow() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("firstLoginShow", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
        editor.putBoolean("first", true);
        editor.commit();//提交修改
    }

    public boolean isFirstLoginShow() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("firstLoginShow", Context.MODE_PRIVATE);
        // Defaults to false, so it only turns true once setFirstLogin or setFirstLoginShow has
        // run.
        return sharedPreferences.getBoolean("first", false);// 第一个参数为key,第二个参数为未获取到数据时默认返回数值
    }

    //是否第一次认证
    public void setFirstAssestation() {
        // Same pattern as setFirstCome: it stores false, the getter defaults to true, and logOut
        // does not touch the file.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("firstAssestation", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
        editor.putBoolean("first", false);
        editor.commit();//提交修改
    }

    public boolean isFirstAssestation() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("firstAssestation", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("first", true);// 第一个参数为key,第二个参数为未获取到数据时默认返回数值
    }

    //收益是否开关
    public void setOpenShouYi(boolean open) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("openShouYi", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
        editor.putBoolean("open", open);
        editor.commit();//提交修改
    }

    public boolean getOpenShouYi() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("openShouYi", Context.MODE_PRIVATE);
        // Defaults to true. logOut clears "openShouYi", so after a logout this returns true again
        // until setOpenShouYi(false) is called.
        return sharedPreferences.getBoolean("open", true);// 第一个参数为key,第二个参数为未获取到数据时默认返回数值
    }

    //定诊保存第一次登陆之后时间
    public void setFirstLoginTime() {
        // The file here is named "first", unlike the files above that use "first" as a key. The
        // getter's default is 0, and logOut does not clear this file.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("first", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
        editor.putLong("time", System.currentTimeMillis());//存当前时间
        editor.commit();//提交修改
    }

    public long getFirstLoginTime() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("first", Context.MODE_PRIVATE);
        return sharedPreferences.getLong("time", 0);// 第一个参数为key,第二个参数为未获取到数据时默认返回数值
    }

    //==================================保存是否显示邀请==========================================
    public void setShowInviteDialog(boolean flag) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("invite", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
        editor.putBoolean("show", flag);
        editor.commit();//提交修改
    }

    public boolean getShowInviteDialog() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("invite", Context.MODE_PRIVATE);
        // Defaults to true. logOut clears "invite", so the dialog flag goes back to true after
        // each logout.
        return sharedPreferences.getBoolean("show", true);// 第一个参数为key,第二个参数为未获取到数据时默认返回数值
    }

    //==========================登录用户信息========================================//
    public void setLogin(String phone, Long doctor_id, String verify_code, String clinic_name, String doctor_name, String icon, String profession,boolean isLogin) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("users", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit(); //获取编辑器
        // putLong unboxes doctor_id, so a null Long throws NullPointerException here. None of the
        // edits are committed in that case.
        editor.putLong("doctor_id", doctor_id);
        editor.putString("verify_code", verify_code);
        editor.putString("phone", phone);
        editor.putString("clinic_name", clinic_name);
        editor.putString("doctor_name", doctor_name);
        editor.putString("icon", icon);
        editor.putString("profession", profession);
        // The login flag is stored exactly as passed. Calling setLogin(..., false) saves the
        // profile, but getLogined still reports false.
        editor.putBoolean("login", isLogin);
        editor.commit(); //提交修改

        // Runs after commit, so the getters already return the new values when the hook runs. The
        // id goes in as decimal text, so 42L becomes "42".
        onLoginCall(mContext, String.valueOf(doctor_id), verify_code);
    }

    /**
     * Rewrites the whole "users" record. The other fields are read and written back unchanged, so
     * the real changes are the icon, the phone and login forced to true.
     */
    public void refreshLogin(String pic, String phone) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("users", Context.MODE_PRIVATE);

        // If no user was ever saved, this reads 0 and writes it back. After that, getUid returns 0
        // instead of its -1 default.
        long doctor_id = sharedPreferences.getLong("doctor_id", 0);
        String verify_code = sharedPreferences.getString("verify_code", "");
        String doctor_name = sharedPreferences.getString("doctor_name", "");
        String clinic_name = sharedPreferences.getString("clinic_name", "");
        String profession = sharedPreferences.getString("profession", "");

        SharedPreferences.Editor editor = sharedPreferences.edit(); //获取编辑器
        editor.putLong("doctor_id", doctor_id);
        editor.putString("phone", phone);
        editor.putString("verify_code", verify_code);
        editor.putString("doctor_name", doctor_name);
        editor.putString("clinic_name", clinic_name);
        editor.putString("profession", profession);
        editor.putString("icon", pic);
        editor.putBoolean("login", true);
        editor.commit(); //提交修改
    }

    /**
     * Same as the two-argument form, except the stored phone is kept and only the icon changes.
     */
    public void refreshLogin(String pic) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("users", Context.MODE_PRIVATE);

        long doctor_id = sharedPreferences.getLong("doctor_id", 0);
        String phone = sharedPreferences.getString("phone", "");
        String verify_code = sharedPreferences.getString("verify_code", "");
        String doctor_name = sharedPreferences.getString("doctor_name", "");
        String clinic_name = sharedPreferences.getString("clinic_name", "");
        String profession = sharedPreferences.getString("profession", "");

        SharedPreferences.Editor editor = sharedPreferences.edit(); //获取编辑器
        editor.putLong("doctor_id", doctor_id);
        editor.putString("phone", phone);
        editor.putString("verify_code", verify_code);
        editor.putString("doctor_name", doctor_name);
        editor.putString("clinic_name", clinic_name);
        editor.putString("profession", profession);
        editor.putString("icon", pic);
        editor.putBoolean("login", true);
        editor.commit(); //提交修改
    }

    /**
     * Replaces clinic_name and carries over the stored icon. Like the refreshLogin methods, it
     * forces login to true even if no user was saved.
     */
    public void refreshClinicName(String clinic_name) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("users", Context.MODE_PRIVATE);

        long doctor_id = sharedPreferences.getLong("doctor_id", 0);
        String phone = sharedPreferences.getString("phone", "");
        String verify_code = sharedPreferences.getString("verify_code", "");
        String doctor_name = sharedPreferences.getString("doctor_name", "");
        String icon = sharedPreferences.getString("icon", "");
        String profession = sharedPreferences.getString("profession", "");

        SharedPreferences.Editor editor = sharedPreferences.edit(); //获取编辑器
        editor.putLong("doctor_id", doctor_id);
        editor.putString("phone", phone);
        editor.putString("verify_code", verify_code);
        editor.putString("doctor_name", doctor_name);
        editor.putString("clinic_name", clinic_name);
        editor.putString("profession", profession);
        editor.putString("icon", icon);
        editor.putBoolean("login", true);
        editor.commit(); //提交修改
    }
    //判断是否登录
    public boolean getLogined() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("users", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("login", false);// 第一个参数为key,第二个参数为未获取到数据时默认返回数值
    }

    public Long getUid() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("users", Context.MODE_PRIVATE);
        // Returns -1 when no id is stored. The value is boxed into a Long and is never null.
        return sharedPreferences.getLong("doctor_id", -1);
    }

    public String getVerifyCode() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("users", Context.MODE_PRIVATE);
        return sharedPreferences.getString("verify_code", "");
    }
    public String getUserPhone() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("users", Context.MODE_PRIVATE);
        return sharedPreferences.getString("phone", "");
    }
    public String getUserName() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("users", Context.MODE_PRIVATE);
        return sharedPreferences.getString("doctor_name", "");
    }
    public String getClinicName() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("users", Context.MODE_PRIVATE);
        return sharedPreferences.getString("clinic_name", "");
    }
    public String getUserIcon() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("users", Context.MODE_PRIVATE);
        return sharedPreferences.getString("icon", "");
    }
    //=============================视频是否显示隐私保护================================//
    public void saveVideoPrivacy(int privacy){
        // The privacy value is stored as given, and getVideoPrivacy returns 0 when nothing is
        // stored. logOut clears the "video" file.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("video", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit(); //获取编辑器
        editor.putInt("privacy", privacy);
        editor.commit(); //提交修改
    }

    public int getVideoPrivacy() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("video", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("privacy", 0);
    }
    //=============================个推保存Cid================================//
    public void saveClientId(String cid) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("gtui", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit(); //获取编辑器
        editor.putString("cid", cid);
        editor.commit(); //提交修改
    }

    public String getClientId() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("gtui", Context.MODE_PRIVATE);
        // The default is a fixed non-empty string, not "". After logOut clears "gtui", this
        // returns that string until saveClientId runs again.
        return sharedPreferences.getString("cid", "11111111111111111111");
    }

    //=============================保存电话接通时连接的ip地址和端口号================================//
    public void saveConnectionInfo(String ip, String port) {
        // Both values are stored as text, including the port, and they are written together in one
        // commit.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("connection", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit(); //获取编辑器
        editor.putString("ip", ip);
        editor.putString("port", port);
        editor.commit(); //提交修改
    }

    public String[] getConnnectionInfo() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("connection", Context.MODE_PRIVATE);
        // Always a two-element array, with the ip at index 0 and the port at index 1. Each element
        // is "" when unset.
        String[] info = new String[]{sharedPreferences.getString("ip", ""), sharedPreferences.getString("port", "")};
        return info;
    }

    //========================保存医生个人与职称===========================================//
    public void saveDoctorInfo(String department, String profession, int gender) {
        // Kept in the "info" file, separate from the profession saved by setLogin in "users".
        // getUserProfession reads this copy.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit(); //获取编辑器
        editor.putString("department", department);
        editor.putString("profession", profession);
        editor.putInt("gender", gender);
        editor.commit(); //提交修改
    }

    public String getUserProfession() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("info", Context.MODE_PRIVATE);
        return sharedPreferences.getString("profession", "");
    }

    //==========================保存医生状态===========================================//
    public void setDoctorStatus(String squareAuth, int is_famous,int audit,int directStatus){
        // All four values are written in one commit to the "doctor" file. getCarStatus, isFamous,
        // getFamousNum and getAuditStatus read them back, each with its own default.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("doctor", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit(); //获取编辑器
        editor.putString("square_auth", squareAuth);
        editor.putInt("is_famous", is_famous);
        editor.putInt("audit", audit);
        editor.putInt("directStatus", directStatus);
        editor.commit(); //提交修改
    }

    //================医学发现info================//
    public void setDiscoverTime(DiscoverTime time) {
        // time must not be null. Each of its four date strings is stored under its own key in
        // "discover_time".
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("discover_time", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit(); //获取编辑器
        editor.putString("chinese", time.getChineseDate());
        editor.putString("famous", time.getFamousDate());
        editor.putString("course", time.getCourseDate());
        editor.putString("activity", time.getActivityDate());
        editor.commit(); //提交修改
    }

    public DiscoverTime getDiscoverTime() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("discover_time", Context.MODE_PRIVATE);
        // Never returns null. When nothing is stored, or after logOut clears the file, every date
        // field is "".
        DiscoverTime time = new DiscoverTime(sharedPreferences.getString("chinese", ""), sharedPreferences.getString("famous", ""),
                sharedPreferences.getString("course", ""), sharedPreferences.getString("activity", ""));
        return time;
    }

    //===================================================//
    public boolean getCarStatus() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("doctor", Context.MODE_PRIVATE);
        // True only when the stored value is exactly 1. A stored 0 or 2, or no value at all, gives
        // false.
        return sharedPreferences.getInt("directStatus", 0) == 1;
    }

    public boolean isFamous() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("doctor", Context.MODE_PRIVATE);
        // The default of 2 makes an unset value count as true. A stored 1 gives false and a stored
        // 3 gives true.
        return sharedPreferences.getInt("is_famous", 2) >= 2;
    }

    public int getFamousNum() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("doctor", Context.MODE_PRIVATE);
        // The default here is 0, not 2. Before setDoctorStatus runs, isFamous returns true while
        // this returns 0.
        return sharedPreferences.getInt("is_famous", 0);
    }

    public int getAuditStatus() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("doctor", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("audit", 0);
    }

    public int getGender() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("info", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("gender", 0);
    }

    //===========================保存通话信息===========================================//
    public void saveCallZhengInfo(String info) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("callzheng", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit(); //获取编辑器
        editor.putString("info", info);
        editor.commit(); //提交修改
    }

    public SaveCallInfoEntity getCallZhengInfo() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("callzheng", Context.MODE_PRIVATE);
        SaveCallInfoEntity info = null;
        // Returns null when nothing is stored, unlike getOrder, which returns an empty entity. The
        // fastjson parse throws if the stored text is not valid JSON for SaveCallInfoEntity.
        if (!XString.isEmpty(sharedPreferences.getString("info", ""))) {
            info = JSON.parseObject(sharedPreferences.getString("info", ""), SaveCallInfoEntity.class);
            XLogger.i("SharedPreferences","getCallZhengInfo==========="+sharedPreferences.getString("info", ""));
        }
        return info;
    }

    public void clearCallInfo() {
        // clear() removes every key in "callzheng". Apart from logOut, this is the only place that
        // file is emptied.
        SharedPreferences extract = mContext.getSharedPreferences("callzheng", Context.MODE_PRIVATE);
        SharedPreferences.Editor extractEditor = extract.edit();
        extractEditor.clear();
        extractEditor.commit();
    }

    //===========================保存订单信息（提取或看方案拨打电话）===========================================//
    public void saveExtractOrder(String order) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("extract", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit(); //获取编辑器
        editor.putString("order", order);
        editor.commit(); //提交修改
    }

    /**
     * The same "extract" file is written by saveExtractOrder and emptied by clearOrder and logOut.
     */
    public SaveOrderEntity getOrder() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("extract", Context.MODE_PRIVATE);
        SaveOrderEntity info = null;
        if (!XString.isEmpty(sharedPreferences.getString("order", ""))) {
            info = JSON.parseObject(sharedPreferences.getString("order", ""), SaveOrderEntity.class);
        } else {
            // When nothing is stored, a fresh SaveOrderEntity is returned instead of null, so the
            // toString call below has an object to work on.
            info = new SaveOrderEntity();
        }
        XLogger.i("get", "getOrder-" + info.toString());
        return info;
    }

    public void clearOrder() {
        SharedPreferences extract = mContext.getSharedPreferences("extract", Context.MODE_PRIVATE);
        SharedPreferences.Editor extractEditor = extract.edit();
        extractEditor.clear();
        extractEditor.commit();
    }

    //===========================保存定诊拨打电话的订单===========================================//
    public void saveAdviseExtractOrder(String order) {
        // Uses its own "advise" file, so an order saved here and one saved by saveExtractOrder do
        // not overwrite each other.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("advise", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit(); //获取编辑器
        editor.putString("order", order);
        editor.commit(); //提交修改
        XLogger.i("save", "save-" + order);
    }

    public SaveOrderEntity getAdviseOrder() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("advise", Context.MODE_PRIVATE);
        SaveOrderEntity info = null;
        if (!XString.isEmpty(sharedPreferences.getString("order", ""))) {
            info = JSON.parseObject(sharedPreferences.getString("order", ""), SaveOrderEntity.class);
        } else {
            // As in getOrder, an empty store gives a fresh entity rather than null.
            info = new SaveOrderEntity();
        }
        XLogger.i("save", "get-" + info.toString());
        return info;
    }

    public void clearAdviseOrder() {
        SharedPreferences extract = mContext.getSharedPreferences("advise", Context.MODE_PRIVATE);
        SharedPreferences.Editor extractEditor = extract.edit();
        extractEditor.clear();
        extractEditor.commit();
    }

    //==============================退出登录，清除登录数据==========================================//
    public void logOut() {
        // Each topic file is emptied separately. The first-run files ("come", "comeTime",
        // "firstLogin", "firstLoginShow", "firstAssestation", "first") are left untouched.
        SharedPreferences users = mContext.getSharedPreferences("users", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = users.edit(); //获取编辑器
        editor.clear();
        editor.commit();

        SharedPreferences patient = mContext.getSharedPreferences("patient", Context.MODE_PRIVATE);
        SharedPreferences.Editor patientEditor = patient.edit();
        patientEditor.clear();
        patientEditor.commit();

        SharedPreferences shouyiOpen = mContext.getSharedPreferences("openShouYi", Context.MODE_PRIVATE);
        SharedPreferences.Editor shouyiOpenEditor = shouyiOpen.edit();
        shouyiOpenEditor.clear();
        shouyiOpenEditor.commit();

        // Once cleared, getClientId falls back to its fixed default string until a new client id
        // is saved.
        SharedPreferences gettui = mContext.getSharedPreferences("gtui", Context.MODE_PRIVATE);
        SharedPreferences.Editor gettuiEditor = gettui.edit();
        gettuiEditor.clear();
        gettuiEditor.commit();

        SharedPreferences defaultMoney = mContext.getSharedPreferences("defaultMoney", Context.MODE_PRIVATE);
        SharedPreferences.Editor defaultMoneyEditor = defaultMoney.edit();
        defaultMoneyEditor.clear();
        defaultMoneyEditor.commit();

        SharedPreferences doctor = mContext.getSharedPreferences("doctor", Context.MODE_PRIVATE);
        SharedPreferences.Editor doctorEditor = doctor.edit();
        doctorEditor.clear();
        doctorEditor.commit();

        SharedPreferences invite = mContext.getSharedPreferences("invite", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorInvite = invite.edit();
        editorInvite.clear();
        editorInvite.commit();

        SharedPreferences video = mContext.getSharedPreferences("video", Context.MODE_PRIVATE);
        SharedPreferences.Editor videoEditor = video.edit();
        videoEditor.clear();
        videoEditor.commit();

        SharedPreferences extract = mContext.getSharedPreferences("extract", Context.MODE_PRIVATE);
        SharedPreferences.Editor extractEditor = extract.edit();
        extractEditor.clear();
        extractEditor.commit();

        SharedPreferences extractAdvise = mContext.getSharedPreferences("advise", Context.MODE_PRIVATE);
        SharedPreferences.Editor extractAdviseEditor = extractAdvise.edit();
        extractAdviseEditor.clear();
        extractAdviseEditor.commit();

        SharedPreferences info = mContext.getSharedPreferences("info", Context.MODE_PRIVATE);
        SharedPreferences.Editor infoEditor = info.edit();
        infoEditor.clear();
        infoEditor.commit();

        SharedPreferences time = mContext.getSharedPreferences("discover_time", Context.MODE_PRIVATE);
        SharedPreferences.Editor timeEditor = time.edit();
        timeEditor.clear();
        timeEditor.commit();

        SharedPreferences connection = mContext.getSharedPreferences("connection", Context.MODE_PRIVATE);
        SharedPreferences.Editor connectionEditor = connection.edit();
        connectionEditor.clear();
        connectionEditor.commit();

        // clearOrder empties "extract" a second time. clearCallInfo empties "callzheng", which the
        // steps above skip.
        clearOrder();
        clearCallInfo();

        // Runs last, so by the time the hook runs, every getter above already returns its default.
        onLogoutCall(mContext);

    }

    //==============================重新启动app==========================================//
    public static void onReMain(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the existing activities in the task, so
        // MainActivity becomes the only screen and Back leaves the app.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    public static void onReLogin(Activity activity) {
        // Uses the same flags, so LoginActivity becomes the root and the user cannot go back to
        // screens from before logout.
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    public static void restartApp(final Activity activity) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread. The restart runs 1500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                XApp.restartApplication(activity);
                // The activity is finished only after XApp.restartApplication has been called with
                // it, so it stays referenced until the delay ends.
                activity.finish();
            }
        }, 1500);
    }

}
