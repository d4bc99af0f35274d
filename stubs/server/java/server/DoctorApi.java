package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in server: the paths of dao/DoctorDao (the doctor's home page info and notice, the
 * diseases the doctor is good at, visiting places and times (出诊), evaluations and thanks,
 * invited doctors, prescription orders by state, inquiry and follow-up forms sent and
 * received, resending them).
 *
 * Seed: resources/seed-doctor.json. Own tables: diseases, doctorIlls (doctorId, diseaseId),
 * doctorDeparts (DoctorInquiryEntity rows with doctorId), doctorInvites (doctorId invited
 * invitedId). Rows under "shared" go into the core tables (evaluations: type 1 evaluation,
 * 2 thanks; visits; inquiries; squares) with fresh ids.
 */
public class DoctorApi implements Api {

    @Override
    public void register(Router r, final Store s) {
        JSONObject seed = MedicineApi.seed("/seed-doctor.json");
        JSONObject shared = (JSONObject) seed.remove("shared");
        s.load(seed);
        for (String table : shared.keySet()) {
            for (Object row : shared.getJSONArray(table)) {
                s.insert(table, (JSONObject) row);
            }
        }

        // ---- the doctor's home page ----
        r.on("/hmdm/doctor/2.0/getDoctorInfo.do", new Handler() {
            public Object handle(Req q) {
                JSONObject d = q.doctor();
                String hospital = Json.text(d, "hospital");
                return Json.obj("doctorName", Json.text(d, "realName"),
                        "headPic", Json.text(d, "images"),
                        "profession", Json.text(d, "profession"),
                        "province", Json.text(d, "province"),
                        "city", Json.text(d, "city"),
                        "address", audited(d, "address"),
                        "birthday", audited(d, "birthday"),
                        "department", hospital.length() > 0 ? hospital : Json.text(d, "department"),
                        "medicalAdress", audited(d, "medicalAdress"),
                        "clinicName", Json.text(d, "clinicName"),
                        "introduction", Json.text(d, "introduction"),
                        "notice", Json.text(d, "notice"));
            }
        });
        // ClinicDao posts this one too (introduction alone): only the fields sent change
        shared(r, "/hmdm/doctor/2.0/updateDoctorInfo.do", new Handler() {
            public Object handle(Req q) {
                JSONObject d = q.doctor();
                for (String k : new String[]{"introduction", "notice"}) {
                    if (q.params.containsKey(k)) {
                        d.put(k, q.opt(k, ""));
                    }
                }
                for (String k : new String[]{"province", "city"}) {
                    if (q.has(k)) {
                        d.put(k, q.str(k));
                    }
                }
                return null;
            }
        });
        r.on("/hmdm/doctor/2.0/updateDoctorDepartment.do", new Handler() {
            public Object handle(Req q) {
                q.doctor().put("medicalAdress", q.str("medicalAdress").trim());
                return null;
            }
        });
        r.on("/hmdm/doctor/2.0/updateDoctorAddress.do", new Handler() {
            public Object handle(Req q) {
                q.doctor().put("address", q.str("address").trim());
                return null;
            }
        });

        // ---- diseases the doctor is good at ----
        r.on("/hmdm/ills/2.0/getDoctorIills.do", new Handler() {
            public Object handle(Req q) {
                JSONArray answer = new JSONArray();
                for (JSONObject ill : s.where("doctorIlls", "doctorId", q.doctorId())) {
                    JSONObject disease = s.find("diseases", ill.getString("diseaseId"));
                    if (disease != null) {
                        answer.add(disease(disease, true));
                    }
                }
                return answer;
            }
        });
        r.on("/hmdm/ills/2.0/getAllDisease.do", new Handler() {
            public Object handle(Req q) {
                Set<String> mine = new HashSet<String>();
                for (JSONObject ill : s.where("doctorIlls", "doctorId", q.doctorId())) {
                    mine.add(ill.getString("diseaseId"));
                }
                JSONArray answer = new JSONArray();
                for (JSONObject disease : s.table("diseases")) {
                    answer.add(disease(disease, mine.contains(disease.getString("id"))));
                }
                return answer;
            }
        });
        r.on("/hmdm/ills/2.0/saveDoctorIlls.do", new Handler() {
            public Object handle(Req q) {
                JSONArray in = array(q.str("illStr"));
                List<String> ids = new ArrayList<String>();
                for (Object o : in) {
                    String id = ((JSONObject) o).getString("diseaseId");
                    s.get("diseases", id, "科目不存在");
                    if (!ids.contains(id)) {
                        ids.add(id);
                    }
                }
                if (ids.isEmpty()) {
                    throw ApiError.refuse("请选择擅长医科");
                }
                s.table("doctorIlls").removeAll(s.where("doctorIlls", "doctorId", q.doctorId()));
                for (String id : ids) {
                    s.insert("doctorIlls", Json.obj("doctorId", q.doctorId(), "diseaseId", Long.parseLong(id)));
                }
                return null;
            }
        });

        // ---- visiting places and times (出诊) ----
        r.on("/hmdm/depart/2.0/getDoctorDepart.do", new Handler() {
            public Object handle(Req q) {
                JSONArray answer = new JSONArray();
                for (JSONObject row : s.where("doctorDeparts", "doctorId", q.doctorId())) {
                    answer.add(depart(row));
                }
                return answer;
            }
        });
        r.on("/hmdm/depart/2.0/saveDoctorDepart.do", new Handler() {
            public Object handle(Req q) {
                JSONObject row = Json.obj("doctorId", q.doctorId(), "createTime", s.nowText());
                fillDepart(row, q);
                s.insert("doctorDeparts", row);
                return null;
            }
        });
        r.on("/hmdm/depart/2.0/updateDoctorDepart.do", new Handler() {
            public Object handle(Req q) {
                fillDepart(ownDepart(s, q), q);
                return null;
            }
        });
        r.on("/hmdm/depart/2.0/delDoctorDepart.do", new Handler() {
            public Object handle(Req q) {
                s.table("doctorDeparts").remove(ownDepart(s, q));
                return null;
            }
        });

        // ---- evaluations (type 1) and thanks (type 2) ----
        r.on("/hmdm/depart/2.0/getFollowThanksNum.do", new Handler() {
            public Object handle(Req q) {
                long me = q.doctorId();
                int evaluations = 0;
                int thanks = 0;
                Set<String> thanking = new HashSet<String>();
                for (JSONObject e : s.where("evaluations", "doctorId", me)) {
                    if (e.getIntValue("type") == 1) {
                        evaluations++;
                    } else if (e.getIntValue("type") == 2) {
                        thanks++;
                        thanking.add(e.getString("patientId"));
                    }
                }
                int served = 0;
                for (JSONObject sq : s.where("squares", "doctorid", me)) {
                    if (sq.getIntValue("status") >= 2) {
                        served++;
                    }
                }
                return Json.obj("followNum", s.where("doctorPatients", "doctorId", me).size(),
                        "thanksCount", thanking.size(),
                        "disNum", evaluations,
                        "thanksNum", thanks,
                        "serverNum", served);
            }
        });
        r.on("/hmdm/message/2.0/getFollowThanks.do", new Handler() {
            public Object handle(Req q) {
                int type = q.integer("type", 1);
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject e : s.where("evaluations", "doctorId", q.doctorId())) {
                    if (e.getIntValue("type") == type) {
                        rows.add(e);
                    }
                }
                JSONObject page = Json.page(Json.newestFirst(rows, "createTime"), q.integer("startIndex", 0), q.integer("pageSize", 12));
                JSONArray list = new JSONArray();
                for (Object o : page.getJSONArray("dataList")) {
                    JSONObject e = (JSONObject) o;
                    // shown to the doctor: no longer unread (getNoReadFolThanksNum)
                    e.put("isRead", 1);
                    JSONObject p = s.find("patients", e.getString("patientId"));
                    list.add(Json.obj("userName", p == null ? "" : Json.text(p, "name"),
                            "userPic", p == null ? "" : Json.text(p, "userPic"),
                            "content", Json.text(e, "content"),
                            "creattime", Json.text(e, "createTime"),
                            "level", e.getIntValue("star"),
                            "money", Json.text(e, "money")));
                }
                page.put("dataList", list);
                return page;
            }
        });

        // ---- inviting doctors ----
        r.on("/hmdm/doctor/2.0/getInviteDoctor.do", new Handler() {
            public Object handle(Req q) {
                JSONArray answer = new JSONArray();
                for (JSONObject inv : Json.newestFirst(s.where("doctorInvites", "doctorId", q.doctorId()), "createtime")) {
                    JSONObject d = s.find("doctors", inv.getString("invitedId"));
                    if (d != null) {
                        answer.add(Json.obj("realName", Json.text(d, "realName"),
                                "headPic", Json.text(d, "images"),
                                "createtime", Json.text(inv, "createtime"),
                                "state", d.getIntValue("audit")));
                    }
                }
                return answer;
            }
        });
        r.on("/hmdm/doctorShare/2.0/getInvitationDoctor.do", new Handler() {
            public Object handle(Req q) {
                JSONObject d = q.doctor();
                int type = q.integer("type", 1);
                return Json.obj("title", Json.text(d, "realName") + "医生邀请您加入线上诊所",
                        "subTitle", "注册认证后即可在线问诊、开方",
                        "pic", Json.text(d, "images"),
                        "url", Json.text(s.config(), "h5Root") + "/share/inviteDoctor.html?doctorId=" + d.getString("id") + "&type=" + type);
            }
        });
        // "1": the number is not registered yet (the app then sends the invitation by SMS)
        r.on("/hmdm/doctor/2.0/isRegister.do", new Handler() {
            public Object handle(Req q) {
                return s.first("doctors", "mobile", q.str("phoneNumber").trim()) == null ? "1" : "0";
            }
        });

        // ---- prescription orders ----
        r.on("/hmdm/square/2.0/getDoctorSquarePage.do", new Handler() {
            public Object handle(Req q) {
                int status = q.integer("status", 0);
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject sq : s.where("squares", "doctorid", q.doctorId())) {
                    if (inTab(sq, status)) {
                        rows.add(sq);
                    }
                }
                return orders(s, q, rows);
            }
        });
        r.on("/hmdm/square/2.0/getLikeDoctorSquarePage.do", new Handler() {
            public Object handle(Req q) {
                String like = q.opt("likeName", "").trim();
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject sq : s.where("squares", "doctorid", q.doctorId())) {
                    JSONObject p = s.find("patients", sq.getString("huanzheid"));
                    if (like.length() == 0 || Json.text(sq, "name").contains(like) || Json.text(sq, "oid").contains(like)
                            || Json.text(sq, "detail").contains(like) || Json.text(sq, "storeTel").contains(like)
                            || (p != null && Json.text(p, "tel").contains(like))) {
                        rows.add(sq);
                    }
                }
                return orders(s, q, rows);
            }
        });

        // ---- inquiry forms and follow-up forms: type 1 received (filled in), 2 sent ----
        r.on("/hmdm/inquiry/2.0/getInquirysByDocId.do", new Handler() {
            public Object handle(Req q) {
                List<JSONObject> rows = forms(s, "inquiries", q.doctorId(), q.integer("type", 1));
                JSONObject page = Json.page(rows, q.integer("startIndex", 0), q.integer("pageSize", 12));
                JSONArray list = new JSONArray();
                for (Object o : page.getJSONArray("dataList")) {
                    JSONObject f = (JSONObject) o;
                    JSONObject entry = formEntry(s, f);
                    entry.put("description", Json.text(f, "descript"));
                    list.add(entry);
                }
                page.put("dataList", list);
                page.put("count", rows.size());
                return page;
            }
        });
        r.on("/hmdm/inquiry/2.0/getVisitsByDocId.do", new Handler() {
            public Object handle(Req q) {
                List<JSONObject> rows = forms(s, "visits", q.doctorId(), q.integer("type", 1));
                JSONObject page = Json.page(rows, q.integer("startIndex", 0), q.integer("pageSize", 12));
                JSONArray list = new JSONArray();
                for (Object o : page.getJSONArray("dataList")) {
                    JSONObject v = (JSONObject) o;
                    JSONObject entry = formEntry(s, v);
                    JSONObject sq = prescription(s, v);
                    entry.put("prescriptId", sq == null ? 0 : sq.getLongValue("id"));
                    entry.put("description", sq == null ? "" : Json.text(sq, "detail"));
                    entry.put("followUpDate", Json.text(v, "followUpDate"));
                    list.add(entry);
                }
                page.put("dataList", list);
                page.put("count", rows.size());
                return page;
            }
        });
        r.on("/hmdm/inquiry/2.0/againSendInquiry.do", new Handler() {
            public Object handle(Req q) {
                resend(s, q, "inquiries", 4);
                return null;
            }
        });
        r.on("/hmdm/inquiry/2.0/againSendVisits.do", new Handler() {
            public Object handle(Req q) {
                resend(s, q, "visits", 5);
                return null;
            }
        });
        // cancels the follow-up form planned for a prescription (not sent yet)
        r.on("/hmdm/inquiry/2.0/updateCandelSendVisit.do", new Handler() {
            public Object handle(Req q) {
                String prescriptId = q.str("prescriptId");
                List<JSONObject> planned = new ArrayList<JSONObject>();
                for (JSONObject v : s.where("visits", "doctorId", q.doctorId())) {
                    if (prescriptId.equals(Json.text(v, "prescriptId")) && v.getIntValue("status") == 0
                            && Json.text(v, "followUpDate").length() > 0) {
                        planned.add(v);
                    }
                }
                if (planned.isEmpty()) {
                    throw ApiError.refuse("没有待发送的随访单");
                }
                s.table("visits").removeAll(planned);
                JSONObject sq = s.find("squares", prescriptId);
                if (sq != null && sq.getLongValue("doctorid") == q.doctorId()) {
                    sq.put("followUpTime", "");
                }
                return null;
            }
        });

        // ---- clinic settings (ClinicDao posts these too; DoctorDao's copies) ----
        shared(r, "/hmdm/doctorClinic/2.0/getDoctorClinicByDocId.do", new Handler() {
            public Object handle(Req q) {
                JSONObject d = q.doctor();
                return Json.obj("deliverycost", d.getIntValue("deliverycost"),
                        "doNotStartTime", Json.text(d, "doNotStartTime"),
                        "doctorFee", (int) MedicineApi.doctorFee(s, d, 2),
                        "doNotEndTime", Json.text(d, "doNotEndTime"),
                        "inquiryFee", d.getIntValue("inquiryFee"),
                        "followUp", d.getIntValue("followUp"),
                        "drugPrice", d.getIntValue("drugPrice"),
                        "doNotStatus", d.getIntValue("doNotStatus"),
                        "doctorId", d.getIntValue("id"),
                        "welcomeSpeech", Json.text(d, "welcomeSpeech"));
            }
        });
        shared(r, "/hmdm/doctorClinic/2.0/updateDisturbInfoByDocId.do", new Handler() {
            public Object handle(Req q) {
                JSONObject d = q.doctor();
                int status = q.integer("doNotStatus", 0);
                if (status == 1 && (!q.has("doNotStartTime") || !q.has("doNotEndTime"))) {
                    throw ApiError.refuse("请设置免打扰时间");
                }
                d.put("doNotStatus", status);
                d.put("doNotStartTime", q.opt("doNotStartTime", ""));
                d.put("doNotEndTime", q.opt("doNotEndTime", ""));
                return null;
            }
        });
        shared(r, "/hmdm/doctorClinic/2.0/updateIsfollowUpByDocId.do", new Handler() {
            public Object handle(Req q) {
                q.doctor().put("followUp", q.integer("followUp", 0));
                return null;
            }
        });
    }

    // ---------------------------------------------------------------------------------------

    /**
     * Registers a path that another area's DAO posts too, unless that area's Api (listed before
     * this one in StandInServer) already answers it.
     */
    static void shared(Router r, String path, Handler h) {
        if (r.route(path) == null) {
            r.on(path, h);
        }
    }

    /** A field of the doctor row, else the one given in the certification form. */
    private static String audited(JSONObject d, String key) {
        String v = Json.text(d, key);
        JSONObject info = d.getJSONObject("auditInfo");
        return v.length() == 0 && info != null ? Json.text(info, key) : v;
    }

    private static JSONObject disease(JSONObject row, boolean checked) {
        return Json.obj("id", row.getLongValue("id"), "name", Json.text(row, "name"),
                "parent", row.getLongValue("parent"), "checked", checked);
    }

    private static JSONObject depart(JSONObject row) {
        return Json.obj("id", row.getLongValue("id"), "hospital", Json.text(row, "hospital"),
                "city", Json.text(row, "city"), "street", Json.text(row, "street"),
                "phoneNumber", Json.text(row, "phoneNumber"), "visitDate", Json.text(row, "visitDate"));
    }

    private static void fillDepart(JSONObject row, Req q) {
        String hospital = q.opt("hospital", "").trim();
        if (hospital.length() == 0) {
            throw ApiError.refuse("请输入出诊医院");
        }
        String visitDate = q.opt("visitDate", "").trim();
        if (visitDate.length() == 0) {
            throw ApiError.refuse("请选择出诊时间");
        }
        row.put("hospital", hospital);
        row.put("city", q.opt("city", "").trim());
        row.put("street", q.opt("street", "").trim());
        row.put("phoneNumber", q.opt("phoneNumber", "").trim());
        row.put("visitDate", visitDate);
    }

    private static JSONObject ownDepart(Store s, Req q) {
        JSONObject row = s.get("doctorDeparts", q.str("id"), "出诊信息不存在");
        if (row.getLongValue("doctorId") != q.doctorId()) {
            throw ApiError.refuse("出诊信息不存在");
        }
        return row;
    }

    private static JSONArray array(String text) {
        try {
            JSONArray a = JSON.parseArray(text);
            return a == null ? new JSONArray() : a;
        } catch (JSONException e) {
            throw ApiError.refuse("参数错误");
        }
    }

    /** Order tabs: 0 all, 1 awaiting payment, 2 paid and being made, 3 shipped. */
    private static boolean inTab(JSONObject sq, int tab) {
        int status = sq.getIntValue("status");
        switch (tab) {
            case 1:
                return status == 1;
            case 2:
                return status >= 2 && sq.getIntValue("isDeliver") == 0;
            case 3:
                return status >= 2 && sq.getIntValue("isDeliver") != 0;
            default:
                return true;
        }
    }

    /** A page of RecordOrderEntity, newest first. */
    private static JSONObject orders(Store s, Req q, List<JSONObject> rows) {
        JSONObject page = Json.page(Json.newestFirst(rows, "creattime"), q.integer("startIndex", 0), q.integer("pageSize", 12));
        JSONArray list = new JSONArray();
        for (Object o : page.getJSONArray("dataList")) {
            JSONObject sq = (JSONObject) o;
            JSONObject p = s.find("patients", sq.getString("huanzheid"));
            JSONObject rel = PatientApi.relation(s, q.doctorId(), sq.getString("huanzheid"));
            list.add(Json.obj("id", sq.getLongValue("id"),
                    "oid", Json.text(sq, "oid"),
                    "patientId", Json.text(sq, "huanzheid"),
                    "userid", sq.getLongValue("userid"),
                    "doctorid", sq.getLongValue("doctorid"),
                    "callId", Json.text(sq, "callId"),
                    "name", Json.text(sq, "name"),
                    "userPic", p == null ? "" : Json.text(p, "userPic"),
                    "sex", "0".equals(Json.text(sq, "sex")) ? "男" : "女",
                    "age", sq.getIntValue("age"),
                    "storeTel", Json.text(sq, "storeTel"),
                    "creattime", Json.text(sq, "creattime"),
                    "detail", Json.text(sq, "detail"),
                    "type", sq.getIntValue("squaretype"),
                    "flyType", sq.getIntValue("flyType"),
                    "drugUse", Json.text(sq, "drugUse"),
                    "piece", sq.getIntValue("piece"),
                    "status", sq.getIntValue("status"),
                    "isDeliver", sq.getIntValue("isDeliver"),
                    "totalcost", sq.getDoubleValue("totalcost"),
                    "isExclusive", rel == null ? 0 : rel.getIntValue("isExclusive")));
        }
        page.put("dataList", list);
        return page;
    }

    /** The doctor's forms of a list: type 1 filled in by the patient, 2 sent and not filled. */
    private static List<JSONObject> forms(Store s, String table, long doctorId, int type) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject f : s.where(table, "doctorId", doctorId)) {
            if ((type == 1) == (f.getIntValue("status") == 1)) {
                rows.add(f);
            }
        }
        return Json.newestFirst(rows, "creattime");
    }

    /** The fields InquiryOrder and VivsOrder share; orderNo is the form's id. */
    private static JSONObject formEntry(Store s, JSONObject f) {
        JSONObject p = s.find("patients", f.getString("patientId"));
        JSONObject rel = PatientApi.relation(s, f.getLongValue("doctorId"), f.getString("patientId"));
        return Json.obj("orderNo", f.getString("id"),
                "patientName", p == null ? "" : Json.text(p, "name"),
                "sex", p == null ? 0 : p.getIntValue("sex"),
                "age", p == null ? 0 : p.getIntValue("age"),
                "createTime", Json.text(f, "creattime"),
                "isExclusive", rel == null ? 0 : rel.getIntValue("isExclusive"));
    }

    /** The prescription order a follow-up form belongs to; null when none. */
    private static JSONObject prescription(Store s, JSONObject v) {
        String id = Json.text(v, "prescriptId");
        return id.length() == 0 ? null : s.find("squares", id);
    }

    /** Sends a form the patient has not filled in again (chat msgType 4 inquiry, 5 follow-up). */
    private static void resend(Store s, Req q, String table, int msgType) {
        JSONObject f = s.get(table, q.str("id"), "单据不存在");
        if (f.getLongValue("doctorId") != q.doctorId()) {
            throw ApiError.refuse("单据不存在");
        }
        if (f.getIntValue("status") == 1) {
            throw ApiError.refuse("患者已填写，无需再次发送");
        }
        JSONObject p = s.get("patients", f.getString("patientId"), "患者不存在");
        if (f.containsKey("followUpDate")) {
            f.put("followUpDate", "");
        }
        f.put("creattime", s.nowText());
        Chat.send(s, q.hub, q.doctor().getString("id"), p.getString("id"), Json.text(p, "userId"), 0, msgType, f.getString("id"));
    }
}
