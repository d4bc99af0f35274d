/*
 * Registers the patient and order paths on the Router, each handler reading and updating rows of
 * the Store's tables and returning the JSON the app expects. Doctor–patient relation rows tie
 * patients to the requesting doctor; myRelation, ownForm and ownSquare refuse a row that does not
 * belong to the doctor, and unpaid lets only status-1 orders through. saveSquare turns a submitted
 * order into a stored row with its fees worked out, links the patient to the doctor when no
 * relation exists, then notifies the patient by chat or, for an advice prescription, the call's
 * other doctor.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stand-in server: the paths of dao/PatientDao (patients of the doctor, patient details, case
 * files, inquiry and revisit reports, prescription orders ("squares")), also answering the
 * patient-detail and square-detail paths that InquiryDao and UserDao share.
 *
 * Tables: patients (every patient on the platform, id = the patient's chat id; userId = the
 * patient app account), doctorPatients (doctorId, patientId, isNew, isExclusive, descStr,
 * createDate), inquiries / visits (forms sent to patients, status 0 sent, 1 filled), squares
 * (orders, status 0 cancelled, 1 awaiting payment, 2+ paid).
 */
public class PatientApi implements Api {

    @Override
    public void register(Router r, final Store s) {
        r.on("/hmdm/patient/2.0/patientList.do", new Handler() {
            public Object handle(Req q) {
                JSONArray answer = new JSONArray();
                for (JSONObject rel : Json.newestFirst(s.where("doctorPatients", "doctorId", q.doctorId()), "createDate")) {
                    JSONObject p = s.find("patients", rel.getString("patientId"));
                    if (p != null) {
                        answer.add(listEntry(p, rel));
                    }
                }
                return answer;
            }
        });
        r.on("/hmdm/patient/2.0/getNewDoctorPagtient.do", new Handler() {
            public Object handle(Req q) {
                JSONArray answer = new JSONArray();
                for (JSONObject rel : Json.newestFirst(s.where("doctorPatients", "doctorId", q.doctorId()), "createDate")) {
                    JSONObject p = s.find("patients", rel.getString("patientId"));
                    if (p != null && rel.getIntValue("isNew") == 1) {
                        answer.add(listEntry(p, rel));
                    }
                }
                return answer;
            }
        });
        r.on("/hmdm/patient/2.0/patientTel.do", new Handler() {
            public Object handle(Req q) {
                String tel = q.str("tel");
                JSONArray answer = new JSONArray();
                for (JSONObject p : s.table("patients")) {
                    if (Json.text(p, "tel").contains(tel) && p.getIntValue("assistant") == 0) {
                        answer.add(listEntry(p, relation(s, q.doctorId(), p.getString("id"))));
                    }
                }
                return answer;
            }
        });
        r.on("/hmdm/patient/2.0/patientListByUserId.do", new Handler() {
            public Object handle(Req q) {
                JSONArray answer = new JSONArray();
                for (JSONObject p : s.where("patients", "userId", q.str("userId"))) {
                    answer.add(listEntry(p, relation(s, q.doctorId(), p.getString("id"))));
                }
                return answer;
            }
        });
        r.on("/hmdm/patient/2.0/updateNewDoctorPatient.do", new Handler() {
            public Object handle(Req q) {
                myRelation(s, q, q.str("id")).put("isNew", 0);
                return null;
            }
        });
        r.on("/hmdm/patient/2.0/updatePatientDescStr.do", new Handler() {
            public Object handle(Req q) {
                myRelation(s, q, q.str("patientId")).put("descStr", q.opt("descStr", ""));
                return null;
            }
        });
        r.on("/hmdm/patient/2.0/delDoctorPatient.do", new Handler() {
            public Object handle(Req q) {
                s.table("doctorPatients").remove(myRelation(s, q, q.str("id")));
                return null;
            }
        });
        Handler detail = new Handler() {
            public Object handle(Req q) {
                JSONObject p = s.get("patients", q.str("patientId"), "患者不存在");
                return detail(p, relation(s, q.doctorId(), p.getString("id")));
            }
        };
        r.on("/hmdm/patient/2.0/getPatientInfo.do", detail);
        r.on("/hmmsg/patientAction/2.0/patientInfo.do", detail);
        r.on("/hmpm/patient/2.0/saveDoctorPatient.do", new Handler() {
            public Object handle(Req q) {
                String mobile = q.str("mobile");
                String name = q.str("patientName");
                // one patient account per mobile; a name new to that account adds a patient to it
                JSONObject p = null;
                String userId = null;
                for (JSONObject other : s.where("patients", "tel", mobile)) {
                    userId = other.getString("userId");
                    if (name.equals(other.getString("name"))) {
                        p = other;
                    }
                }
                if (p == null) {
                    if (userId == null) {
                        userId = String.valueOf(nextUserId(s));
                    }
                    p = s.insert("patients", Json.obj("id", nextPatientId(s), "userId", userId, "name", name,
                            "tel", mobile, "sex", q.integer("sex", 0), "age", q.integer("age", 0),
                            "userPic", "", "height", "", "weight", "", "address", "", "diseaseRecord", "",
                            "remark", "", "verifyCode", s.randomDigits(16), "createDate", s.nowText()));
                }
                JSONObject rel = relation(s, q.doctorId(), p.getString("id"));
                if (rel == null) {
                    rel = addRelation(s, q.doctorId(), p.getString("id"), 0);
                }
                return detail(p, rel);
            }
        });

        // ---- case file and reports ----
        r.on("/hmdm/square/2.0/getPatientCase2.do", new Handler() {
            public Object handle(Req q) {
                String patientId = q.str("patientId");
                String me = q.doctor().getString("id");
                JSONObject p = s.get("patients", patientId, "患者不存在");
                List<JSONObject> cases = new ArrayList<JSONObject>();
                for (JSONObject f : s.where("inquiries", "patientId", patientId)) {
                    if (me.equals(f.getString("doctorId"))) {
                        cases.add(caseEntry(p, f, 0, Json.text(f, "descript"), Json.text(f, "medication"), 0, 0, 0, 0));
                    }
                }
                for (JSONObject v : s.where("visits", "patientId", patientId)) {
                    if (me.equals(v.getString("doctorId"))) {
                        cases.add(caseEntry(p, v, 1, Json.text(v, "isChange"), Json.text(v, "remark"), 0, 0, 0, 0));
                    }
                }
                for (JSONObject sq : s.where("squares", "huanzheid", patientId)) {
                    if (me.equals(sq.getString("doctorid"))) {
                        int status = sq.getIntValue("status");
                        cases.add(caseEntry(p, sq, sq.getIntValue("backvisit") == 1 ? 3 : 2,
                                Json.text(sq, "detail"), Json.text(sq, "suggest"), sq.getDoubleValue("totalcost"),
                                status >= 2 ? 1 : 0, status == 0 ? 1 : 0, sq.getIntValue("buyMedicineType")));
                    }
                }
                return Json.arr(Json.newestFirst(cases, "creattime"));
            }
        });
        r.on("/hmdm/inquiry/2.0/getInquiryReport.do", new Handler() {
            public Object handle(Req q) {
                JSONObject f = ownForm(s, q, "inquiries", q.str("inquiryId"));
                if (f.getIntValue("status") == 1) {
                    f.put("isRead", 1);
                }
                JSONObject d = q.doctor();
                return Json.obj("patient", reportPatient(s, f.getString("patientId")),
                        "inquiry", Json.obj("descript", Json.text(f, "descript"),
                                "medication", Json.text(f, "medication"),
                                "images", Json.text(f, "images"),
                                "tongueImages", Json.text(f, "tongueImages"),
                                "createTime", Json.text(f, "creattime"),
                                "status", f.getIntValue("status")),
                        "doctorName", Json.text(d, "realName"),
                        "doctorPic", Json.text(d, "images"),
                        "inquiryDesc", Json.text(s.config(), "inquiryDesc"));
            }
        });
        r.on("/hmdm/inquiry/2.0/getVisitInfo.do", new Handler() {
            public Object handle(Req q) {
                JSONObject v = ownForm(s, q, "visits", q.str("visitId"));
                if (v.getIntValue("status") == 1) {
                    v.put("isRead", 1);
                }
                JSONObject d = q.doctor();
                return Json.obj("patient", reportPatient(s, v.getString("patientId")),
                        "visit", Json.obj("callId", Json.text(v, "callId"),
                                "prescriptId", Json.text(v, "prescriptId"),
                                "isChange", Json.text(v, "isChange"),
                                "remark", Json.text(v, "remark"),
                                "images", Json.text(v, "images"),
                                "tongueImages", Json.text(v, "tongueImages"),
                                "status", v.getIntValue("status")),
                        "doctorName", Json.text(d, "realName"),
                        "doctorPic", Json.text(d, "images"));
            }
        });
        r.on("/hmdm/inquiry/2.0/getHistoryOrdersByVisitId.do", new Handler() {
            public Object handle(Req q) {
                JSONObject f = ownForm(s, q, "inquiries", q.str("inquiryId"));
                JSONArray orders = new JSONArray();
                for (JSONObject sq : s.where("squares", "inquiryId", f.getString("id"))) {
                    orders.add(Json.pick(sq, "id", "oid", "status", "creattime", "totalcost"));
                }
                return Json.obj("inquiryId", f.getLongValue("id"), "status", f.getIntValue("status"), "orders", orders);
            }
        });

        // ---- prescription orders ----
        Handler squareInfo = new Handler() {
            public Object handle(Req q) {
                JSONObject sq = (JSONObject) ownSquare(s, q).clone();
                if (q.has("granula")) {
                    // for a follow-up prescription: the medicines as products of the pharmacy it goes to
                    sq.put("medicineList", MedicineApi.atPharmacy(s, sq.getJSONArray("medicineList"), q.integer("granula", 0)));
                }
                return sq;
            }
        };
        r.on("/hmdm/square/2.0/getSquareInfo2.do", squareInfo);
        r.on("/hmdm/square/2.0/newSaveSquare.do", new Handler() {
            public Object handle(Req q) {
                return String.valueOf(saveSquare(s, q, JSON.parseObject(q.str("square"))).getLongValue("id"));
            }
        });
        r.on("/hmdm/square/2.0/quicklypayCode.do", new Handler() {
            public Object handle(Req q) {
                return payCode(s, unpaid(ownSquare(s, q)));
            }
        });
        r.on("/hmdm/square/2.0/getPayShareUrl.do", new Handler() {
            public Object handle(Req q) {
                return payUrl(s, unpaid(ownSquare(s, q)));
            }
        });
        r.on("/hmdm/square/2.0/sendSms.do", new Handler() {
            public Object handle(Req q) {
                JSONObject sq = unpaid(ownSquare(s, q));
                JSONObject p = s.get("patients", sq.getString("huanzheid"), "患者不存在");
                Sms.notify(s, Json.text(p, "tel"), Json.text(q.doctor(), "realName") + "医生为您开具了处方,请点击链接支付: " + payUrl(s, sq));
                return null;
            }
        });
        r.on("/hmdm/square/2.0/updateSquare.do", new Handler() {
            public Object handle(Req q) {
                JSONObject sq = ownSquare(s, q);
                if (sq.getIntValue("status") != 1) {
                    throw ApiError.refuse("只有待支付的订单可以取消");
                }
                sq.put("status", 0);
                return null;
            }
        });
        r.on("/hmdm/square/2.0/cancleOrder.do", new Handler() {
            public Object handle(Req q) {
                JSONObject sq = ownSquare(s, q);
                if (sq.getIntValue("status") >= 2) {
                    throw ApiError.refuse("已支付的订单不能删除");
                }
                s.table("squares").remove(sq);
                return null;
            }
        });
        r.on("/hmdm/square/2.0/confirmCallOrder.do", new Handler() {
            public Object handle(Req q) {
                JSONObject sq = unpaid(ownSquare(s, q));
                sq.put("buyMedicineType", q.integer("buyMedicineType", 0));
                sq.put("confirmed", 1);
                callNotice(s, q, sq, 13, Json.obj("squareId", sq.getString("id")).toJSONString());
                return null;
            }
        });
        r.on("/hmdm/square/2.0/getCourierInfoList.do", new Handler() {
            public Object handle(Req q) {
                JSONObject sq = ownSquare(s, q);
                JSONArray steps = sq.getJSONArray("logistics");
                return Json.obj("squareId", sq.getLongValue("id"),
                        "delivery_no", Json.text(sq, "delivery_no"),
                        "list", steps == null ? new JSONArray() : steps);
            }
        });
        r.on("/hmdm/prescription/2.0/getPolicy.do", new Handler() {
            public Object handle(Req q) {
                JSONObject policy = s.config().getJSONObject("policy");
                return policy == null ? null : policy.clone();
            }
        });
    }

    // ---------------------------------------------------------------------------------------

    /** The doctor's relation row with the patient; null when the patient is not the doctor's. */
    static JSONObject relation(Store s, long doctorId, String patientId) {
        for (JSONObject rel : s.where("doctorPatients", "doctorId", doctorId)) {
            if (String.valueOf(patientId).equals(rel.getString("patientId"))) {
                return rel;
            }
        }
        return null;
    }

    static JSONObject addRelation(Store s, long doctorId, String patientId, int isNew) {
        return s.insert("doctorPatients", Json.obj("doctorId", doctorId, "patientId", Long.parseLong(patientId),
                "isNew", isNew, "isExclusive", 0, "descStr", "", "createDate", s.nowText()));
    }

    /** The relation given by patient id (or by relation id), else 100002. */
    private static JSONObject myRelation(Store s, Req q, String id) {
        JSONObject rel = relation(s, q.doctorId(), id);
        if (rel == null) {
            JSONObject byId = s.find("doctorPatients", id);
            if (byId != null && byId.getLongValue("doctorId") == q.doctorId()) {
                rel = byId;
            }
        }
        if (rel == null) {
            throw ApiError.refuse("不是您的患者");
        }
        return rel;
    }

    private static long nextPatientId(Store s) {
        long max = 0;
        for (JSONObject p : s.table("patients")) {
            if (p.getIntValue("assistant") == 0) {
                max = Math.max(max, p.getLongValue("id"));
            }
        }
        return max + 1;
    }

    private static long nextUserId(Store s) {
        long max = 0;
        for (JSONObject p : s.table("patients")) {
            max = Math.max(max, p.getLongValue("userId"));
        }
        return max + 1;
    }

    /**
     * PatientListEntity: id is the relation id (the patient id when there is none); pinYin and
     * fPinYin are what the app sorts, indexes and searches the list by.
     */
    static JSONObject listEntry(JSONObject p, JSONObject rel) {
        return Json.obj("id", rel != null ? rel.getLongValue("id") : p.getLongValue("id"),
                "patientId", p.getLongValue("id"),
                "userId", p.getLongValue("userId"),
                "name", Json.text(p, "name"),
                "patientPic", Json.text(p, "userPic"),
                "tel", Json.text(p, "tel"),
                "sex", p.getIntValue("sex"),
                "age", p.getIntValue("age"),
                "createDate", rel != null ? Json.text(rel, "createDate") : Json.text(p, "createDate"),
                "isExclusive", rel != null ? rel.getIntValue("isExclusive") : 0,
                "pinYin", pinyin(Json.text(p, "name")),
                "fPinYin", initial(pinyin(Json.text(p, "name"))));
    }

    /** The name in lower-case pinyin without tones or spaces ("王芳" gives "wangfang"); other characters stay. */
    static String pinyin(String name) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // the format above is a valid one
            }
            sb.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c).toLowerCase());
        }
        return sb.toString();
    }

    /** The index letter of the patient list: the pinyin's first letter in upper case, "#" for anything else. */
    static String initial(String pinyin) {
        char c = pinyin.length() > 0 ? Character.toUpperCase(pinyin.charAt(0)) : '#';
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    /** PatientDetailEntity, with the doctor's note and exclusive flag from the relation. */
    static JSONObject detail(JSONObject p, JSONObject rel) {
        return Json.obj("id", p.getString("id"),
                "userId", Json.text(p, "userId"),
                "name", Json.text(p, "name"),
                "userPic", Json.text(p, "userPic"),
                "tel", Json.text(p, "tel"),
                "sex", p.getIntValue("sex"),
                "age", p.getIntValue("age"),
                "height", Json.text(p, "height"),
                "weight", Json.text(p, "weight"),
                "address", Json.text(p, "address"),
                "diseaseRecord", Json.text(p, "diseaseRecord"),
                "remark", Json.text(p, "remark"),
                "isExclusive", rel != null ? rel.getIntValue("isExclusive") : 0,
                "descStr", rel != null ? Json.text(rel, "descStr") : "");
    }

    private static JSONObject reportPatient(Store s, String patientId) {
        JSONObject p = s.get("patients", patientId, "患者不存在");
        return Json.obj("id", p.getString("id"), "userid", Json.text(p, "userId"), "name", Json.text(p, "name"),
                "tel", Json.text(p, "tel"), "sex", p.getIntValue("sex"), "age", p.getIntValue("age"),
                "height", Json.text(p, "height"), "weight", Json.text(p, "weight"),
                "diseaseRecord", Json.text(p, "diseaseRecord"), "remark", Json.text(p, "remark"));
    }

    /** CaseListEntity of a form or an order (squareId is the form's or the order's id). */
    private static JSONObject caseEntry(JSONObject p, JSONObject row, int type, String suggest, String more,
                                        double payTotal, int payType, int delType, int buyMedicineType) {
        return Json.obj("type", type,
                "squareId", row.getString("id"),
                "status", row.getIntValue("status"),
                "name", Json.text(p, "name"),
                "patientTel", type == 1 ? "" : Json.text(p, "tel"),
                "patientId", p.getLongValue("id"),
                "suggest", suggest,
                "medicineList", more,
                "payTotal", payTotal,
                "payType", payType,
                "delType", delType,
                "buyMedicineType", buyMedicineType,
                "callId", Json.text(row, "callId"),
                "backvisit", type == 1 ? String.valueOf(row.getIntValue("status")) : Json.text(row, "backvisit"),
                "time", Json.text(row, "creattime"),
                "creattime", Json.text(row, "creattime"),
                "images", Json.text(row, "images"));
    }

    private static JSONObject ownForm(Store s, Req q, String table, String id) {
        JSONObject f = s.get(table, id, "单据不存在");
        if (f.getLongValue("doctorId") != q.doctorId()) {
            throw ApiError.refuse("单据不存在");
        }
        return f;
    }

    /** An order of the doctor, or one prescribed in a call the doctor placed (through-train). */
    private static JSONObject ownSquare(Store s, Req q) {
        JSONObject sq = s.get("squares", q.str("squareId"), "订单不存在");
        String me = q.doctor().getString("id");
        JSONObject call = s.find("calls", sq.getString("callId"));
        if (!me.equals(sq.getString("doctorid")) && (call == null || !me.equals(call.getString("callDoctorId")))) {
            throw ApiError.refuse("订单不存在");
        }
        return sq;
    }

    private static JSONObject unpaid(JSONObject sq) {
        if (sq.getIntValue("status") == 0) {
            throw ApiError.refuse("订单已取消");
        }
        if (sq.getIntValue("status") >= 2) {
            throw ApiError.refuse("订单已支付");
        }
        return sq;
    }

    /** A through-train chat message (t=11) about the order of a call, from the doctor asking to the other one. */
    private static void callNotice(Store s, Req q, JSONObject sq, int msgType, String content) {
        JSONObject call = s.find("calls", Json.text(sq, "callId"));
        if (call != null) {
            String me = q.doctor().getString("id");
            String other = me.equals(call.getString("callDoctorId")) ? Json.text(call, "receiveDoctorId") : call.getString("callDoctorId");
            q.hub.relay(Json.obj("t", 11, "callId", call.getString("id"), "userId", Json.text(call, "userId"),
                    "sendUserId", me, "receiveUserId", other, "msgType", msgType, "msgContent", content));
        }
    }

    /** The page where the patient pays an order (payment itself is not part of the stand-in). */
    private static String payUrl(Store s, JSONObject sq) {
        return Json.text(s.config(), "h5Root") + "/pay/square.html?squareId=" + sq.getString("id");
    }

    /** The address of a QR code picture (PNG, kept with the uploaded files) of the order's pay page. */
    private static String payCode(Store s, JSONObject sq) {
        if (sq.getString("payCode") == null) {
            try {
                BitMatrix code = new QRCodeWriter().encode(payUrl(s, sq), BarcodeFormat.QR_CODE, 240, 240);
                BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < code.getWidth(); x++) {
                    for (int y = 0; y < code.getHeight(); y++) {
                        image.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xFFFFFF);
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                sq.put("payCode", s.putFile(new Upload("paycode.png", "image/png", png.toByteArray())));
            } catch (WriterException | IOException e) {
                throw new ApiError(ApiError.SYSTEM, "二维码生成失败");
            }
        }
        return Json.text(s.config(), "rootUrl") + "/upload/" + sq.getString("payCode");
    }

    /**
     * Stores an order from SaveOrderEntity (as PatientDao sends it) in the shape of
     * SquareDetailEntity, status 1 (awaiting payment), and tells the patient in the chat
     * (msgType 7, {squareId, detail, suggest}) unless it is an advice prescription.
     */
    static JSONObject saveSquare(Store s, Req q, JSONObject in) {
        JSONObject d = q.doctor();
        JSONObject p = s.get("patients", in.getString("huanzheid"), "请选择患者");
        JSONArray medicines = in.getJSONArray("medicineList");
        if (medicines == null || medicines.isEmpty()) {
            throw ApiError.refuse("请添加药材");
        }
        long now = s.now();
        long id = s.nextId("squares");
        JSONObject sq = new JSONObject(true);
        sq.put("id", id);
        sq.put("oid", Long.parseLong(new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(now))) * 10000 + id % 10000);
        sq.put("doctorid", d.getLongValue("id"));
        sq.put("doctorname", Json.text(d, "realName"));
        sq.put("doctorphone", Json.text(d, "mobile"));
        sq.put("huanzheid", p.getLongValue("id"));
        sq.put("patientId", p.getLongValue("id"));
        sq.put("userid", p.getLongValue("userId"));
        sq.put("name", in.getString("name") == null || in.getString("name").length() == 0 ? Json.text(p, "name") : in.getString("name"));
        sq.put("age", (int) Json.num(in.getString("age"), p.getIntValue("age")));
        sq.put("sex", in.getString("sex") == null ? String.valueOf(p.getIntValue("sex")) : in.getString("sex"));
        for (String k : new String[]{"detail", "suggest", "images", "remarks", "packtype", "jianfutype", "hospital",
                "followUpTime", "backvisitzw", "autographPic", "drugUse", "url", "storeTel", "fzbsid", "prescriptionId",
                "callId", "doctorCouponId", "factoryName"}) {
            sq.put(k, Json.text(in, k));
        }
        for (String k : new String[]{"decoction", "dayTake", "squaretype", "flyType", "pillType", "granula", "backvisit", "drugUseType"}) {
            sq.put(k, in.getIntValue(k));
        }
        sq.put("piece", (int) Json.num(in.getString("piece"), 0));
        sq.put("takeNum", (int) Json.num(in.getString("takeNum"), 1));
        sq.put("takeCount", (int) Json.num(in.getString("takeCount"), 1));
        sq.put("medicineList", medicines);
        double total = UserApi.round(Json.num(in.getString("sumMoney"), 0));
        sq.put("totalcost", total);
        double charge = Json.num(in.getString("charge"), 0);
        sq.put("charge", charge);
        sq.put("couponMoney", Json.num(in.getString("couponMoney"), 0));
        sq.put("registerFee", Json.num(in.getString("registerFee"), 0));
        int fee = d.getIntValue("serviceFee");
        sq.put("serviceFee", fee);
        double platform = UserApi.round(total * fee / 100.0);
        sq.put("platformRevenue", platform);
        // the fees of the preview: delivery by the platform's rule (an exclusive patient's is free
        // from 100 yuan of medicine on), the making fee is what remains of the total
        double medicine = in.getDoubleValue("yaoFei");
        boolean exclusive = in.getBooleanValue("startPatient");
        JSONObject sys = MedicineApi.sysParams(s);
        double delivery = exclusive ? (medicine >= 100 ? 0 : sys.getDoubleValue("expressCharges")) : sys.getDoubleValue("deliveryCharges");
        sq.put("deliverycost", delivery);
        sq.put("jianfucost", UserApi.round(total - medicine - (exclusive ? 0 : charge) - delivery));
        // the doctor's share of the medicine: price less cost (per 帖, a 膏方 is one), after the platform's fee
        double margin = medicine - in.getDoubleValue("costUnit") * (in.getIntValue("flag") == 4 ? 1 : sq.getIntValue("piece"));
        sq.put("consultMoney", UserApi.round(margin - platform));
        sq.put("percentage", medicine > 0 ? UserApi.round(margin / medicine) : 0);
        sq.put("isJianYiFang", in.getBooleanValue("jianYiFang") ? 1 : 0);
        sq.put("status", 1);
        sq.put("buyMedicineType", 0);
        sq.put("isDeliver", 0);
        sq.put("creattime", Store.format(now));
        JSONObject previous = in.getIntValue("backvisit") == 1 ? s.find("squares", in.getString("squareId")) : null;
        sq.put("firstOrderNo", previous != null && previous.getLongValue("firstOrderNo") > 0
                ? previous.getLongValue("firstOrderNo") : (previous != null ? previous.getLongValue("id") : id));
        s.insert("squares", sq);
        if (relation(s, d.getLongValue("id"), p.getString("id")) == null) {
            addRelation(s, d.getLongValue("id"), p.getString("id"), 0);
        }
        if (sq.getIntValue("isJianYiFang") == 0) {
            Chat.send(s, q.hub, d.getString("id"), p.getString("id"), p.getString("userId"), 0, 7,
                    JSON.toJSONString(Json.obj("squareId", String.valueOf(id), "detail", sq.getString("detail"),
                            "suggest", sq.getString("suggest"))));
        }
        if (sq.getIntValue("isJianYiFang") == 1) {
            // the famous doctor's advice goes into the call's chat (CallChat shows it, ExtractConfirm opens it)
            callNotice(s, q, sq, 7, JSON.toJSONString(Json.obj("squareId", String.valueOf(id), "detail", sq.getString("detail"),
                    "suggest", sq.getString("suggest"))));
        }
        return sq;
    }
}
