/*
 * Carries one prescription order's details mapped to and from JSON by fastjson, with each field
 * bound to a key through @JSONField. Every key equals its field name except two: userid is bound
 * to patientId and orderId to oid. The class holds numbers where SaveOrderEntity holds Strings
 * (ids, age, piece, takeNum, takeCount and several fees), so moving data between the two needs
 * explicit conversion. Apart from pillType (1) and huanzheid (0L), fields start at Java defaults,
 * so a key missing from the payload leaves 0, 0.0 or null.
 */
package com.norrofen.dachuan.entity.inquiry;

import com.alibaba.fastjson.annotation.JSONField;
import com.norrofen.dachuan.entity.medicine.MedicineEntity;
import com.norrofen.library.base.mvp.model.Bean;

import java.io.Serializable;
import java.util.List;

public class SquareDetailEntity extends Bean implements Serializable {



        @JSONField(name = "firstOrderNo")
        private int firstOrderNo;
        @JSONField(name = "sex")
        private String sex;
        @JSONField(name = "detail")
        private String detail;
        @JSONField(name = "doctorname")
        private String doctorname;
        /**
         * These money fields are floats (advanceMoney, totalcost, jianfucost, consultMoney,
         * couponMoney, deliverycost). charge, registerFee, deliveryCharges, freeCharges,
         * percentage, platformRevenue and serviceFee are doubles. Arithmetic that mixes them
         * widens to double, and a float keeps only about seven significant digits.
         */
        @JSONField(name = "advanceMoney")
        private float advanceMoney;
        @JSONField(name = "decoction")
        private int decoction;
        @JSONField(name = "totalcost")
        private float totalcost;
        /**
         * The JSON key patientId, not userid, fills this field: for {"patientId":12}, getUserid()
         * returns 12.
         */
        @JSONField(name = "patientId")
        private long userid;
        @JSONField(name = "remarks")
        private String remarks;
        @JSONField(name = "medicineList")
        private List<MedicineEntity> medicineList;
        /**
         * Bound to the key oid; setOrderId names its parameter oid to match. This value is kept
         * apart from the id and inquiryId fields, which each have their own key.
         */
        @JSONField(name = "oid")
        private long orderId;
        @JSONField(name = "name")
        private String name;
        /**
         * age is an int here but a String in SaveOrderEntity, so copying across needs
         * String.valueOf one way and parsing the other; Integer.parseInt throws on the empty
         * string SaveOrderEntity starts with.
         */
        @JSONField(name = "age")
        private int age;
        @JSONField(name = "creattime")
        private String creattime;
        @JSONField(name = "jianfucost")
        private float jianfucost;
        @JSONField(name = "consultMoney")
        private float consultMoney;
        @JSONField(name = "inquiryId")
        private long inquiryId;
        @JSONField(name = "doctorid")
        private long doctorid;
        @JSONField(name = "fzbsid")
        private int fzbsid;
        @JSONField(name = "status")
        private int status;
        @JSONField(name = "logisticsname")
        private int logisticsname;
        /**
         * piece, takeCount and takeNum are ints that stay 0 when their keys are absent, whereas
         * SaveOrderEntity starts them as "0", "1" and "1". An absent takeCount therefore becomes
         * "0" rather than "1" if copied straight across.
         */
        @JSONField(name = "piece")
        private int piece;
        @JSONField(name = "takeCount")
        private int takeCount;

        /**
         * huanzheid is the only id given an explicit initializer, 0L, which equals the Java
         * default, so it behaves like the other long ids when its key is missing.
         */
        @JSONField(name = "huanzheid")
        private long huanzheid = 0L;
        @JSONField(name = "callId")
        private String callId;
        @JSONField(name = "doctorCouponId")
        private String doctorCouponId;
        @JSONField(name = "couponMoney")
        private float couponMoney;


        @JSONField(name = "followUpDate")
        private String followUpDate;
        @JSONField(name = "appointmentid")
        private long appointmentid;
        @JSONField(name = "deliverycost")
        private float deliverycost;
        @JSONField(name = "charge")
        private double charge;
        @JSONField(name = "followUpTime")
        private String followUpTime;
        @JSONField(name = "deliveryCharges")
        private double deliveryCharges;
        @JSONField(name = "freeCharges")
        private double freeCharges;
        @JSONField(name = "backvisit")
        private int backvisit;
        /**
         * Starts at 1, the value the trailing comment labels 普药, so a payload without pillType
         * keeps 1 instead of 0.
         */
        @JSONField(name = "pillType")
        private int pillType = 1;/**1：普药*/
        @JSONField(name = "id")
        private long id;
        @JSONField(name = "delivery_no")
        private String delivery_no;
        @JSONField(name = "storeTel")
        private String storeTel;
        @JSONField(name = "registerFee")
        private double registerFee;
        @JSONField(name = "backvisitzw")
        private String backvisitzw;

        @JSONField(name = "jianfutype")
        private String jianfutype;
        @JSONField(name = "takeNum")
        private int takeNum;
        @JSONField(name = "dayTake")
        private int dayTake;
        @JSONField(name = "packtype")
        private String packtype;
        @JSONField(name = "images")
        private String images;
        @JSONField(name = "url")
        private String url;
        @JSONField(name = "hospital")
        private String hospital;

        /**
         * squaretype and flyType are ints in both entities, so unlike most fields here they copy
         * across without conversion.
         */
        @JSONField(name = "squaretype")
        private int squaretype;

        @JSONField(name = "flyType")
        private int flyType;

        @JSONField(name = "address")
        private int address;

        //购药类型
        @JSONField(name = "buyMedicineType")
        private int buyMedicineType;

        /**
         * percentage, platformRevenue and serviceFee are stored exactly as received; nothing in
         * this class derives one from another or checks their range.
         */
        @JSONField(name = "percentage")
        private double percentage;

        @JSONField(name = "platformRevenue")
        private double platformRevenue;

        @JSONField(name = "serviceFee")
        private double  serviceFee;

        @JSONField(name = "suggest")
        private String suggest;

        @JSONField(name = "autographPic")
        private String autographPic;//签名


        /**
         * Stays 0 when the key is missing, which is neither of the two values (1 or 2) the
         * trailing comment lists, so readers must handle a third case.
         */
        @JSONField(name = "granula")
        private int granula;//1:实体片，2:颗粒

        @JSONField(name = "drugUse")
        private String drugUse;//服药天数

        /**
         * A missing isDeliver key leaves 0, the value the trailing comment gives for online
         * delivery, not -1; only an explicit -1 in the payload gives the other case.
         */
        @JSONField(name = "isDeliver")
        private int isDeliver;//-1:未申请配送（线下快递），0:申请配送(线上配送)


    public int getFirstOrderNo() {
        return firstOrderNo;
    }

    public void setFirstOrderNo(int firstOrderNo) {
        this.firstOrderNo = firstOrderNo;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDoctorname() {
        return doctorname;
    }

    public void setDoctorname(String doctorname) {
        this.doctorname = doctorname;
    }

    public float getAdvanceMoney() {
        return advanceMoney;
    }

    public void setAdvanceMoney(float advanceMoney) {
        this.advanceMoney = advanceMoney;
    }

    public float getTotalcost() {
        return totalcost;
    }

    public void setTotalcost(float totalcost) {
        this.totalcost = totalcost;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /**
     * Returns the field as it is, possibly null, unlike SaveOrderEntity.getMedicineList, which
     * substitutes an empty list; code iterating the result must check for null first.
     */
    public List<MedicineEntity> getMedicineList() {
        return medicineList;
    }

    public void setMedicineList(List<MedicineEntity> medicineList) {
        this.medicineList = medicineList;
    }

    public int getTakeCount() {
        return takeCount;
    }

    public void setTakeCount(int takeCount) {
        this.takeCount = takeCount;
    }

    public long getAppointmentid() {
        return appointmentid;
    }

    public void setAppointmentid(long appointmentid) {
        this.appointmentid = appointmentid;
    }

    public long  getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Declared among the accessors rather than with the other fields; where it sits does not
     * change its binding to the key feedback.
     */
    @JSONField(name = "feedback")
    private String feedback;

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public int getPillType() {
        return pillType;
    }

    public void setPillType(int pillType) {
        this.pillType = pillType;
    }

    public int getSquaretype() {
        return squaretype;
    }

    public void setSquaretype(int squaretype) {
        this.squaretype = squaretype;
    }

    public long getHuanzheid() {
        return huanzheid;
    }

    public void setHuanzheid(long huanzheid) {
        this.huanzheid = huanzheid;
    }

    public String getDoctorCouponId() {
        return doctorCouponId;
    }

    public void setDoctorCouponId(String doctorCouponId) {
        this.doctorCouponId = doctorCouponId;
    }

    public String getFollowUpTime() {
        return followUpTime;
    }

    public void setFollowUpTime(String followUpTime) {
        this.followUpTime = followUpTime;
    }

    public int getBackvisit() {
        return backvisit;
    }

    public void setBackvisit(int backvisit) {
        this.backvisit = backvisit;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long oid) {
        this.orderId = oid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getCreattime() {
        return creattime;
    }

    public void setCreattime(String creattime) {
        this.creattime = creattime;
    }

    public float getJianfucost() {
        return jianfucost;
    }

    public void setJianfucost(float jianfucost) {
        this.jianfucost = jianfucost;
    }

    public int getPiece() {
        return piece;
    }

    public void setPiece(int piece) {
        this.piece = piece;
    }

    /**
     * Separate from followUpTime, which has its own key. SaveOrderEntity has only followUpTime, so
     * followUpDate has no direct counterpart there.
     */
    public String getFollowUpDate() {
        return followUpDate;
    }

    public void setFollowUpDate(String followUpDate) {
        this.followUpDate = followUpDate;
    }

    public float getConsultMoney() {
        return consultMoney;
    }

    public void setConsultMoney(float consultMoney) {
        this.consultMoney = consultMoney;
    }

    public long getInquiryId() {
        return inquiryId;
    }

    public void setInquiryId(long inquiryId) {
        this.inquiryId = inquiryId;
    }

    public long getDoctorid() {
        return doctorid;
    }

    public void setDoctorid(long doctorid) {
        this.doctorid = doctorid;
    }

    public int getFzbsid() {
        return fzbsid;
    }

    public void setFzbsid(int fzbsid) {
        this.fzbsid = fzbsid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStoreTel() {
        return storeTel;
    }

    public void setStoreTel(String storeTel) {
        this.storeTel = storeTel;
    }

    public float getCouponMoney() {
        return couponMoney;
    }

    public void setCouponMoney(float couponMoney) {
        this.couponMoney = couponMoney;
    }

    public String getSuggest() {
        return suggest;
    }

    public void setSuggest(String suggest) {
        this.suggest = suggest;
    }

    public float getDeliverycost() {
        return deliverycost;
    }

    public void setDeliverycost(float deliverycost) {
        this.deliverycost = deliverycost;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    /**
     * Reads doctorphone, which is declared at the end of the class; Java allows a method to refer
     * to a field declared after it.
     */
    public String getDoctorphone() {
        return doctorphone;
    }

    public void setDoctorphone(String doctorphone) {
        this.doctorphone = doctorphone;
    }

    public String getJianfutype() {
        return jianfutype;
    }

    public void setJianfutype(String jianfutype) {
        this.jianfutype = jianfutype;
    }

    public String getBackvisitzw() {
        return backvisitzw;
    }

    public void setBackvisitzw(String backvisitzw) {
        this.backvisitzw = backvisitzw;
    }

    public int getTakeNum() {
        return takeNum;
    }

    public void setTakeNum(int takeNum) {
        this.takeNum = takeNum;
    }

    public int getDayTake() {
        return dayTake;
    }

    public void setDayTake(int dayTake) {
        this.dayTake = dayTake;
    }

    public String getDelivery_no() {
        return delivery_no;
    }

    public void setDelivery_no(String delivery_no) {
        this.delivery_no = delivery_no;
    }

    public String getPacktype() {
        return packtype;
    }

    public void setPacktype(String packtype) {
        this.packtype = packtype;
    }

    public int getFlyType() {
        return flyType;
    }

    public void setFlyType(int flyType) {
        this.flyType = flyType;
    }

    public double getCharge() {
        return charge;
    }

    public void setCharge(double charge) {
        this.charge = charge;
    }

    public int getAddress() {
        return address;
    }

    public void setAddress(int address) {
        this.address = address;
    }

    public int getDecoction() {
        return decoction;
    }

    public void setDecoction(int decoction) {
        this.decoction = decoction;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public int getLogisticsname() {
        return logisticsname;
    }

    public void setLogisticsname(int logisticsname) {
        this.logisticsname = logisticsname;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * registerFee is a double here. SaveOrderEntity has both a String registerFee and a double
     * guahaofei, so this value fits the latter as it is but needs formatting for the former.
     */
    public double getRegisterFee() {
        return registerFee;
    }

    public void setRegisterFee(double registerFee) {
        this.registerFee = registerFee;
    }

    public int getBuyMedicineType() {
        return buyMedicineType;
    }

    public void setBuyMedicineType(int buyMedicineType) {
        this.buyMedicineType = buyMedicineType;
    }

    public double getDeliveryCharges() {
        return deliveryCharges;
    }

    public void setDeliveryCharges(double deliveryCharges) {
        this.deliveryCharges = deliveryCharges;
    }

    public double getFreeCharges() {
        return freeCharges;
    }

    public void setFreeCharges(double freeCharges) {
        this.freeCharges = freeCharges;
    }

    public double getPlatformRevenue() {
        return platformRevenue;
    }

    public void setPlatformRevenue(double platformRevenue) {
        this.platformRevenue = platformRevenue;
    }

    public double getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(double serviceFee) {
        this.serviceFee = serviceFee;
    }

    public double getPercentage() {
        return percentage;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    public String getAutographPic() {
        return autographPic;
    }

    public void setAutographPic(String autographPic) {
        this.autographPic = autographPic;
    }

    public int getGranula() {
        return granula;
    }

    public void setGranula(int granula) {
        this.granula = granula;
    }

    public String getDrugUse() {
        return drugUse;
    }

    public void setDrugUse(String drugUse) {
        this.drugUse = drugUse;
    }

    /**
     * Getter and setter keep the is prefix inside the method name (getIsDeliver), so the derived
     * property name is isDeliver, matching the annotated key.
     */
    public int getIsDeliver() {
        return isDeliver;
    }

    public void setIsDeliver(int isDeliver) {
        this.isDeliver = isDeliver;
    }

    /**
     * Bound to the key doctorphone; like feedback, it sits outside the main field block but binds
     * the same way as the others.
     */
    @JSONField(name = "doctorphone")
        private String doctorphone;

}
