/*
 * Holds all the values of one prescription order as a mutable, Serializable bean: patient details,
 * the doctor's notes, the medicine list, dosage and packing choices, and fee amounts. It has plain
 * getters and setters, a null-guarded getMedicineList and a toString, and nothing else, so any
 * rule that links two fields belongs to the callers that fill it. Nineteen of its String fields
 * start as "" and six start with a fixed value such as "0" or "1". The other nine are null until
 * set. Fees are spread across String, int and double fields, so callers parse or format them
 * themselves.
 */
package com.norrofen.dachuan.entity.inquiry;

import com.norrofen.dachuan.entity.medicine.MedicineEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 方子信息
 */

public class SaveOrderEntity implements Serializable {

    /**
     * 方子的标志
     * */
    private int flag ;

    /**
     * Kept as a String here, while SquareDetailEntity carries fzbsid as an int, so copying between
     * the two needs a conversion in each direction.
     */
    private String fzbsid = "";

    //方子类型
    private String squareId = "";
    private String storeTel = "";

    //病人信息
    private String name = "";
    private String age = "";
    /**
     * Sex is a String code that starts as "0" rather than "", so an object nobody has touched
     * still carries a non-empty value for it.
     */
    private String sex = "0";

    /**
     * The three ids are Strings that default to "", whereas SquareDetailEntity holds userid,
     * huanzheid and doctorid as longs; Long.parseLong throws NumberFormatException on "", so an
     * unset id here must be handled before converting.
     */
    private String userid = "";
    private String huanzheid = "";
    private String doctorid = "";

    //画像（病例）
    private String detail = "";

    //图片
    private String images = "";
    //问诊费（现场看病）
    private String charge = "0";

    //备注/建议
    private String suggest = "";
    //就诊类型说明（默认初诊）
    private String backvisitzw = "初诊";
    /**
     * Numeric counterpart of backvisitzw: it starts at 0 while the text starts as 初诊. Neither
     * setter updates the other, so a caller changing the visit type must set both.
     */
    private int backvisit = 0;

    private String prescriptionId = "";
    /**
     * Unlike the String fields around it, this one has no initializer, so it is null until set and
     * toString prints it as 'null'.
     */
    private String squareStrType;
    // 药品详情
    private List<MedicineEntity> medicineList;
    //剂量
    private String piece = "0";
    //打包方式
    private String  packtype  = "";
    //煎煮方式
    private int decoction;
    //煎服方式
    private String jianfutype = "";
    //取药次数
    private String takeNum = "1";
    //帖数
    private String takeCount = "1";
    //每日服用几剂
    private int dayTake = 1;
    //科室
    private String hospital = "";
    //备注（客户备注信息）
    private String remarks = "";
    //复诊时间
    private String followUpTime;
    //方子类型
    private int squaretype;
    /**
     * flyType starts at 0 and pillType at 1; that 1 matches the initial pillType of
     * SquareDetailEntity, so copying an unset value across keeps the same number.
     */
    private int flyType;
    private int pillType = 1;
    //总金额
    private String sumMoney;
    //医生优惠券价格
    private String couponMoney = "";
    //问诊费
    private String consultMoney ="";
    //医师优惠券ID
    private String doctorCouponId = "";
    //挂号费
    private String registerFee;
    //视频id
    private String callId;

    /**
     * 挂号费
     * */
    private double guahaofei = -1;
    /**
     * 诊费
     * */
    private int zhengfei = -1;

    /**
     * Medicine fee as a double, next to guahaofei (double) and zhengfei (int). Nothing here sums
     * these three, and sumMoney is a separate String that only changes through setSumMoney.
     */
    private double yaoFei = 0d;

    /**
     * 包装类型
     * */
    private int soupPackType = 1;

    /**
     * Cream and powder packing start at 1, as soupPackType does, so all three packing choices
     * share the same default.
     */
    private int creamPackType = 1;
    private int powderPackType = 1;

    /**
     * onTieHeight is an int and oneTieMoney a double, both zero until set; nothing in this class
     * derives either one from the other or from the medicine list.
     */
    private int onTieHeight = 0;
    private double oneTieMoney = 0d;

    //建议方的成本价
    private double costUnit = 0;

    //是否为建议方
    private boolean isJianYiFang = false;

    //制作类型：实体片/颗粒
    private int granula;
    //签名
    private String autographPic;
    //服用方法
    private String drugUse;
    /**
     * 服用方法类型
     * */
    private int drugUseType = 0;

    /**
     * 加工厂名称
     * */
    private String factoryName;
    private String url;

    /**
     * 是否能修改
     * */
    private boolean canModify = false;
    /**
     * False until set and left out of toString, so a debug print of the order does not show it.
     */
    private boolean isStartPatient = false;//是否是启程患者




    /**
     * Starts false, but no setter in this class checks it, so every field can still be changed
     * whatever its value.
     */
    public boolean isCanModify() {
        return canModify;
    }

    public void setCanModify(boolean canModify) {
        this.canModify = canModify;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getFzbsid() {
        return fzbsid;
    }

    public void setFzbsid(String fzbsid) {
        this.fzbsid = fzbsid;
    }

    public String getSquareId() {
        return squareId;
    }

    public void setSquareId(String squareId) {
        this.squareId = squareId;
    }

    public String getStoreTel() {
        return storeTel;
    }

    public void setStoreTel(String storeTel) {
        this.storeTel = storeTel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getHuanzheid() {
        return huanzheid;
    }

    public void setHuanzheid(String huanzheid) {
        this.huanzheid = huanzheid;
    }

    public String getDoctorid() {
        return doctorid;
    }

    public void setDoctorid(String doctorid) {
        this.doctorid = doctorid;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * charge is a String starting at "0", while SquareDetailEntity's charge is a double. Copying
     * across means parsing one way and formatting the other, and the same goes for consultMoney
     * and couponMoney, which are floats there.
     */
    public String getCharge() {
        return charge;
    }

    public void setCharge(String charge) {
        this.charge = charge;
    }

    public String getSuggest() {
        return suggest;
    }

    public void setSuggest(String suggest) {
        this.suggest = suggest;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getBackvisitzw() {
        return backvisitzw;
    }

    public void setBackvisitzw(String backvisitzw) {
        this.backvisitzw = backvisitzw;
    }

    public int getBackvisit() {
        return backvisit;
    }

    public void setBackvisit(int backvisit) {
        this.backvisit = backvisit;
    }

    public String getSquareStrType() {
        return squareStrType;
    }

    public void setSquareStrType(String squareStrType) {
        this.squareStrType = squareStrType;
    }

    public String getPrescriptionId() {
        return prescriptionId;
    }

    public void setPrescriptionId(String prescriptionId) {
        this.prescriptionId = prescriptionId;
    }

    /**
     * Never returns null. When no list was set, it returns a new empty ArrayList that is not
     * stored, so items added to it are lost and each call returns a different instance. Call
     * setMedicineList to attach a list that persists.
     */
    public List<MedicineEntity> getMedicineList() {
        return medicineList != null ? medicineList : new ArrayList<MedicineEntity>();
    }

    /**
     * Stores the caller's list reference directly, so later changes to that list show through
     * getMedicineList; passing null brings back the empty-list fallback.
     */
    public void setMedicineList(List<MedicineEntity> medicineList) {
        this.medicineList = medicineList;
    }

    public String getPiece() {
        return piece;
    }

    public void setPiece(String piece) {
        this.piece = piece;
    }

    public String getPacktype() {
        return packtype;
    }

    public void setPacktype(String packtype) {
        this.packtype = packtype;
    }

    public int getDecoction() {
        return decoction;
    }

    public void setDecoction(int decoction) {
        this.decoction = decoction;
    }

    public String getJianfutype() {
        return jianfutype;
    }

    public void setJianfutype(String jianfutype) {
        this.jianfutype = jianfutype;
    }

    public String getTakeNum() {
        return takeNum;
    }

    public void setTakeNum(String takeNum) {
        this.takeNum = takeNum;
    }

    public String getTakeCount() {
        return takeCount;
    }

    public void setTakeCount(String takeCount) {
        this.takeCount = takeCount;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getFollowUpTime() {
        return followUpTime;
    }

    public void setFollowUpTime(String followUpTime) {
        this.followUpTime = followUpTime;
    }

    public int getSquaretype() {
        return squaretype;
    }

    public void setSquaretype(int squaretype) {
        this.squaretype = squaretype;
    }

    public int getFlyType() {
        return flyType;
    }

    public void setFlyType(int flyType) {
        this.flyType = flyType;
    }

    public String getSumMoney() {
        return sumMoney;
    }

    public void setSumMoney(String sumMoney) {
        this.sumMoney = sumMoney;
    }

    public String getConsultMoney() {
        return consultMoney;
    }

    public void setConsultMoney(String consultMoney) {
        this.consultMoney = consultMoney;
    }

    public String getCouponMoney() {
        return couponMoney;
    }

    public void setCouponMoney(String couponMoney) {
        this.couponMoney = couponMoney;
    }

    public String getDoctorCouponId() {
        return doctorCouponId;
    }

    public void setDoctorCouponId(String doctorCouponId) {
        this.doctorCouponId = doctorCouponId;
    }

    public int getZhengfei() {
        return zhengfei;
    }

    public void setZhengfei(int zhengfei) {
        this.zhengfei = zhengfei;
    }

    /**
     * Returns the -1 initial value until setGuahaofei runs, and getZhengfei returns its own -1 in
     * the same way; adding either to a total before it is set lowers the total by 1.
     */
    public double getGuahaofei() {
        return guahaofei;
    }

    public void setGuahaofei(double guahaofei) {
        this.guahaofei = guahaofei;
    }

    public double getYaoFei() {
        return yaoFei;
    }

    public void setYaoFei(double yaoFei) {
        this.yaoFei = yaoFei;
    }

    public int getSoupPackType() {
        return soupPackType;
    }

    public void setSoupPackType(int soupPackType) {
        this.soupPackType = soupPackType;
    }

    public int getCreamPackType() {
        return creamPackType;
    }

    public void setCreamPackType(int creamPackType) {
        this.creamPackType = creamPackType;
    }

    public int getPowderPackType() {
        return powderPackType;
    }

    public void setPowderPackType(int powderPackType) {
        this.powderPackType = powderPackType;
    }

    public int getOnTieHeight() {
        return onTieHeight;
    }

    public void setOnTieHeight(int onTieHeight) {
        this.onTieHeight = onTieHeight;
    }

    public double getOneTieMoney() {
        return oneTieMoney;
    }

    public void setOneTieMoney(double oneTieMoney) {
        this.oneTieMoney = oneTieMoney;
    }

    public double getCostUnit() {
        return costUnit;
    }

    public void setCostUnit(double costUnit) {
        this.costUnit = costUnit;
    }

    /**
     * The field is named isJianYiFang but its accessors are isJianYiFang and setJianYiFang, so
     * JavaBeans introspection sees a property named jianYiFang. isStartPatient follows the same
     * pattern and appears as startPatient.
     */
    public boolean isJianYiFang() {
        return isJianYiFang;
    }

    public void setJianYiFang(boolean jianYiFang) {
        isJianYiFang = jianYiFang;
    }

    public String getRegisterFee() {
        return registerFee;
    }

    public void setRegisterFee(String registerFee) {
        this.registerFee = registerFee;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public int getDayTake() {
        return dayTake;
    }

    public void setDayTake(int dayTake) {
        this.dayTake = dayTake;
    }

    public int getPillType() {
        return pillType;
    }

    public void setPillType(int pillType) {
        this.pillType = pillType;
    }

    public boolean isStartPatient() {
        return isStartPatient;
    }

    public void setStartPatient(boolean startPatient) {
        isStartPatient = startPatient;
    }

    public int getGranula() {
        return granula;
    }

    public void setGranula(int granula) {
        this.granula = granula;
    }

    public String getAutographPic() {
        return autographPic;
    }

    public void setAutographPic(String autographPic) {
        this.autographPic = autographPic;
    }

    public String getDrugUse() {
        return drugUse;
    }

    public void setDrugUse(String drugUse) {
        this.drugUse = drugUse;
    }

    public int getDrugUseType() {
        return drugUseType;
    }

    public void setDrugUseType(int drugUseType) {
        this.drugUseType = drugUseType;
    }

    public String getFactoryName() {
        return factoryName;
    }

    public void setFactoryName(String factoryName) {
        this.factoryName = factoryName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Prints the raw medicineList field, so an unset list shows as null, not [], even though
     * getMedicineList would return an empty list. For a new object it yields guahaofei=-1.0 and
     * zhengfei=-1, because one is a double and the other an int. powderPackType, costUnit,
     * granula, autographPic, drugUse, drugUseType, factoryName, url and isStartPatient are not
     * printed.
     */
    @Override
    public String toString() {
        return "SaveOrderEntity{" +
                "flag=" + flag +
                ", fzbsid='" + fzbsid + '\'' +
                ", squareId='" + squareId + '\'' +
                ", storeTel='" + storeTel + '\'' +
                ", name='" + name + '\'' +
                ", age='" + age + '\'' +
                ", sex='" + sex + '\'' +
                ", userid='" + userid + '\'' +
                ", huanzheid='" + huanzheid + '\'' +
                ", doctorid='" + doctorid + '\'' +
                ", detail='" + detail + '\'' +
                ", charge='" + charge + '\'' +
                ", suggest='" + suggest + '\'' +
                ", images='" + images + '\'' +
                ", backvisitzw='" + backvisitzw + '\'' +
                ", backvisit=" + backvisit +
                ", squareStrType='" + squareStrType + '\'' +
                ", prescriptionId='" + prescriptionId + '\'' +
                ", medicineList=" + medicineList +
                ", piece='" + piece + '\'' +
                ", packtype='" + packtype + '\'' +
                ", decoction=" + decoction +
                ", jianfutype='" + jianfutype + '\'' +
                ", takeNum='" + takeNum + '\'' +
                ", takeCount='" + takeCount + '\'' +
                ", dayTake=" + dayTake +
                ", hospital='" + hospital + '\'' +
                ", remarks='" + remarks + '\'' +
                ", followUpTime='" + followUpTime + '\'' +
                ", squaretype=" + squaretype +
                ", flyType=" + flyType +
                ", pillType=" + pillType +
                ", sumMoney='" + sumMoney + '\'' +
                ", couponMoney='" + couponMoney + '\'' +
                ", consultMoney='" + consultMoney + '\'' +
                ", doctorCouponId='" + doctorCouponId + '\'' +
                ", registerFee='" + registerFee + '\'' +
                ", callId='" + callId + '\'' +
                ", guahaofei=" + guahaofei +
                ", zhengfei=" + zhengfei +
                ", yaoFei=" + yaoFei +
                ", soupPackType=" + soupPackType +
                ", creamPackType=" + creamPackType +
                ", onTieHeight=" + onTieHeight +
                ", oneTieMoney=" + oneTieMoney +
                ", isJianYiFang=" + isJianYiFang +
                ", canModify=" + canModify +
                '}';
    }
}
