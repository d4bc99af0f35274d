/*
 * Models one conversation row in an inquiry list and turns its stored last message into display
 * text. getLastMsg does not return the lastMsg field directly. It calls parseMsg, which switches
 * on lastMsgType and returns one of three things: the raw text, a fixed bracketed label, or a
 * title taken from JSON. isDoc chooses between two labels for some types, and patientName appears
 * in the recall text. getFormatTime renders lastTime through SimpleDateFormat and then
 * XDate.parseTime, with -100 as the value for no time. None of the fields carry @JSONField
 * annotations.
 */
package com.norrofen.dachuan.entity.inquiry;

import com.norrofen.library.base.mvp.model.Bean;
import com.norrofen.library.util.XDate;

import java.io.Serializable;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

/**
 * @Description 问诊列表
 */
public class InquiryListEntity extends Bean implements Serializable {

    /**
     * 唯一id
     */
    private long id;
    /**
     * 患者id
     */
    private long patientId;
    /**
     * 患者腾云id
     */
    private String userId;

    private long doctorId;
    /**
     * 患者头像
     */
    private String patientIcon;
    /**
     * 患者名字
     */
    private String patientName;
    /**
     * 患者性别
     */
    private int sex;
    /**
     * 年龄
     */
    private int age;
    /**
     * 电话号码
     */
    private String tel;
    /**
     * 最后一条消息
     */
    private String lastMsg;
    /**
     * 最后一条消息的类型
     */
    private int lastMsgType;
    /**
     * 最后一条消息的时间
     */
    private long lastTime;
    /**
     * 未读消息数目
     */
    private int unRedMsgCount;

    /**
     * 是否为专属医生  1是0否
     */
    private int isExclusive;


    /**
     * 是否有医生发的消息
     */
    private int isDoc;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPatientId() {
        return patientId;
    }

    public void setPatientId(long patientId) {
        this.patientId = patientId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPatientIcon() {
        return patientIcon;
    }

    public void setPatientIcon(String patientIcon) {
        this.patientIcon = patientIcon;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public int getLastMsgType() {
        return lastMsgType;
    }

    public void setLastMsgType(int lastMsgType) {
        this.lastMsgType = lastMsgType;
    }

    public long getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(long doctorId) {
        this.doctorId = doctorId;
    }

    /**
     * Returns the parsed display text, so for types such as 2 or 3 it differs from what setLastMsg
     * stored. No getter returns the raw string.
     */
    public String getLastMsg() {
        return parseMsg();
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    /**
     * SimpleDateFormat.format treats lastTime as epoch milliseconds and renders it as yyyy-MM-dd
     * HH:mm:ss in the default time zone; the result then goes to XDate.parseTime. Only -100 yields
     * an empty string. The long default of 0 is formatted as the 1970 epoch instant in the local
     * zone.
     */
    public String getFormatTime() {
        if (lastTime == -100L) {
            return "";
        } else {
            // A new formatter is built on every call, so no SimpleDateFormat instance, which is
            // not thread-safe, is shared.
            String times = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(lastTime);
            String timeFormat = XDate.parseTime(times);
            return timeFormat;
        }
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public int getUnRedMsgCount() {
        return unRedMsgCount;
    }

    public void setUnRedMsgCount(int unRedMsgCount) {
        this.unRedMsgCount = unRedMsgCount;
    }

    public int getIsExclusive() {
        return isExclusive;
    }

    public void setIsExclusive(int isExclusive) {
        this.isExclusive = isExclusive;
    }

    public int getIsDoc() {
        return isDoc;
    }

    public void setIsDoc(int isDoc) {
        this.isDoc = isDoc;
    }

    /**
     * 转换每一条消息
     */
    private String parseMsg() {
        // Starting from an empty string means types 10 to 12, -3 and a failed type-23 parse all
        // return an empty string rather than null.
        String msg = "";

        // Types 1 and 22, and any type without a case (14, for example), return lastMsg unchanged.
        // Types 2, 3, 6 to 9, 13, 15 and 16 return fixed labels. Types 4, 5 and -2 depend on
        // isDoc.
        switch (lastMsgType) {
            case 1:// 文本消息
                msg = lastMsg;
                break;
            case 2:
                msg = "[图片消息]";
                break;
            case 3:
                msg = "[语音消息]";
                break;
            case 4:// 问诊单
                // isDoc equal to 1 gives the summary label. Any other value, including the default
                // 0, gives the label for a form sent to the patient.
                if(isDoc==1){
                    msg = "[问诊单简报]";
                }else{
                    msg = "[你给患者发送了一份问诊单]";
                }
                break;
            case 5:// 随访单
                if(isDoc==1){
                    msg = "[随访单简报]";
                }else {
                    msg = "[你给患者发送了一份随访单]";
                }
                break;
            case 6: // 患者支付开方订单
                msg = "[患者支付了你的开方订单]";
                break;
            case 7:
                msg = "[你给患者发送了一份诊断开方]";
                break;
            case 8:
                msg = "[患者答谢]";
                break;
            case 9:
                msg = "[患者评价]";
                break;
            // Types 10, 11 and 12 share one break and keep the initial empty string.
            case 10:
            case 11:
            case 12:
                break;
            case 13:
                msg = "[患者支付了预付诊费]";
                break;
            case 15:
                msg = "[你给患者发送了一份专家挂号费收费通知]";
                break;
            case 16:
                msg = "[患者支付了专家挂号费]";
                break;
            case 22:
                msg = lastMsg;
                break;
            case 23:
                JSONObject jsonObject;
                try {
                    // lastMsg is parsed as a JSON object and its title is shown; for example,
                    // {"title":"X"} gives X. Invalid JSON or a missing title key throws, the
                    // exception is caught, and msg stays empty.
                    jsonObject = new JSONObject(lastMsg);
                    msg = jsonObject.getString("title");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case -2://消息撤回
                // A null patientName is printed as the text null, because string concatenation
                // turns null into that word.
                if(isDoc==1) {
                    msg = "\"" + patientName + "\"" + "撤回一条消息";
                }else{
                    msg = "你撤回一条消息";
                }
                break;
            // Mapped explicitly to an empty string, so these rows show no preview text.
            case -3:// 好友通过验证
                msg = "";
                break;
            // Also covers negative codes other than -2 and -3, which show lastMsg as stored.
            default:
                msg = lastMsg;
                break;
        }

        return msg;
    }
}
