package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Stand-in server: the paths of dao/InquiryDao (offline chat and call messages, inquiry and
 * follow-up forms sent into the chat, the call-time window and the doctor's open call) and the
 * chat packet t=1 of the socket. Patient details (getPatientInfo.do, patientInfo.do) are in
 * PatientApi.
 */
public class InquiryApi implements Api {

    @Override
    public void register(Router r, final Store s) {
        // chat message from a connected client: stored in msgs, sent to receiver and sender
        r.onPacket(1, new PacketHandler() {
            public void handle(Packet p) {
                JSONObject j = p.json;
                String to = j.getString("receiveUserId");
                if (to == null || to.length() == 0) {
                    throw ApiError.refuse("receiveUserId missing");
                }
                int isDoc = p.fromDoctor ? 0 : 1;
                if (j.getIntValue("msgType") == 14) {
                    // recall: msgContent is the id of the sender's own message
                    JSONObject target = s.find("msgs", j.getString("msgContent"));
                    if (target == null || !p.userId.equals(target.getString("sendUserId"))) {
                        throw ApiError.refuse("no such message to recall");
                    }
                    target.put("status", 2);
                    JSONObject out = (JSONObject) j.clone();
                    out.put("id", target.getLongValue("id"));
                    out.put("isDoc", isDoc);
                    out.put("createTime", s.now());
                    out.put("status", 2);
                    p.hub.deliver(out);
                    return;
                }
                String userId;
                if (p.fromDoctor) {
                    userId = j.getString("userId");
                } else {
                    JSONObject patient = s.find("patients", p.userId);
                    userId = patient == null ? "" : Json.text(patient, "userId");
                    JSONObject doctor = s.find("doctors", to);
                    if (doctor != null && patient != null && patient.getIntValue("assistant") == 0
                            && PatientApi.relation(s, doctor.getLongValue("id"), p.userId) == null) {
                        // a patient writing to a doctor for the first time is a new patient
                        PatientApi.addRelation(s, doctor.getLongValue("id"), p.userId, 1);
                    }
                }
                Chat.send(s, p.hub, p.userId, to, userId, isDoc, j.getIntValue("msgType"), j.getString("msgContent"));
            }
        });

        r.on("/hmAppmsg/patientAction/2.0/getMsgInfoList2.do", new Handler() {
            public Object handle(Req q) {
                return since(s, "msgs", q.doctor().getString("id"), q.dbl("lastTime", 0));
            }
        });
        r.on("/hmAppmsg/callAction/2.0/getCallMsgInfoList.do", new Handler() {
            public Object handle(Req q) {
                return since(s, "callMsgs", q.doctor().getString("id"), q.dbl("lastTime", 0));
            }
        });
        r.on("/hmAppmsg/initAction/2.0/updateMsgRedNum.do", new Handler() {
            public Object handle(Req q) {
                q.doctor().put("redNum", q.integer("redNum", 0));
                return null;
            }
        });
        r.on("/hmdm/inquiry/2.0/sendClinicSheetMsg.do", new Handler() {
            public Object handle(Req q) {
                JSONObject p = patient(s, q);
                JSONObject f = s.insert("inquiries", Json.obj("doctorId", q.doctorId(),
                        "patientId", p.getLongValue("id"), "userId", Json.text(p, "userId"),
                        "status", 0, "isRead", 0, "descript", "", "medication", "", "images", "",
                        "tongueImages", "", "creattime", s.nowText()));
                Chat.send(s, q.hub, q.doctor().getString("id"), p.getString("id"), Json.text(p, "userId"),
                        0, 4, f.getString("id"));
                return null;
            }
        });
        r.on("/hmdm/inquiry/2.0/sendFollowUpListMsg.do", new Handler() {
            public Object handle(Req q) {
                JSONObject p = patient(s, q);
                JSONObject v = s.insert("visits", Json.obj("doctorId", q.doctorId(),
                        "patientId", p.getLongValue("id"), "userId", Json.text(p, "userId"),
                        "prescriptId", q.opt("prescriptId", ""), "firstOrderNo", q.opt("firstOrderNo", ""),
                        "callId", q.opt("callId", ""), "status", 0, "isRead", 0, "isChange", "",
                        "remark", "", "images", "", "tongueImages", "", "creattime", s.nowText()));
                Chat.send(s, q.hub, q.doctor().getString("id"), p.getString("id"), Json.text(p, "userId"),
                        0, 5, v.getString("id"));
                return null;
            }
        });
        r.on("/hmdm/patient/2.0/getSquareLastInfo2.do", new Handler() {
            public Object handle(Req q) {
                String me = q.doctor().getString("id");
                JSONArray answer = new JSONArray();
                for (JSONObject sq : Json.newestFirst(s.where("squares", "huanzheid", q.str("patientId")), "creattime")) {
                    if (me.equals(sq.getString("doctorid"))) {
                        answer.add(Json.obj("orderNo", sq.getString("id"),
                                "firstOrderNo", Json.text(sq, "firstOrderNo"),
                                "callId", Json.text(sq, "callId"),
                                "createTime", Json.text(sq, "creattime"),
                                "description", Json.text(sq, "detail"),
                                "medicineList", Json.text(sq, "suggest")));
                    }
                }
                return answer;
            }
        });
        r.on("/hmdm/inquiry/2.0/getSendInquiryUrl.do", new Handler() {
            public Object handle(Req q) {
                return Json.text(s.config(), "h5Root") + "/inquiry/form.html?doctorId=" + q.doctor().getString("id");
            }
        });
        r.on("/hmdm/CallPatient/2.0/getCallTime.do", new Handler() {
            public Object handle(Req q) {
                String start = Json.text(s.config(), "callStartTime");
                String end = Json.text(s.config(), "callEndTime");
                String now = new SimpleDateFormat("HH:mm").format(new Date());
                return Json.obj("callTime", now.compareTo(start) >= 0 && now.compareTo(end) < 0,
                        "startTime", start, "endTime", end);
            }
        });
        r.on("/hmdm/CallPatient/2.0/getCallingCount.do", new Handler() {
            public Object handle(Req q) {
                // the doctor's open call (status 0 waiting, 1 in progress), newest first
                for (JSONObject c : Json.newestFirst(s.where("calls", "callDoctorId", q.doctorId()), "id")) {
                    int status = c.getIntValue("status");
                    if (status == 0 || status == 1) {
                        JSONObject answer = (JSONObject) c.clone();
                        answer.put("callId", c.getString("id"));
                        answer.put("patientId", c.getString("patientId"));
                        return answer;
                    }
                }
                return null;
            }
        });
    }

    /** Rows of a message table to or from the user, newer than lastTime, oldest first. */
    private static JSONArray since(Store s, String table, String userId, double lastTime) {
        JSONArray answer = new JSONArray();
        List<JSONObject> rows = Json.oldestFirst(s.table(table), "createTime");
        for (JSONObject m : rows) {
            if (m.getLongValue("createTime") > lastTime
                    && (userId.equals(m.getString("sendUserId")) || userId.equals(m.getString("receiveUserId")))) {
                JSONObject o = (JSONObject) m.clone();
                if (!o.containsKey("t")) {
                    o.put("t", 1);
                }
                answer.add(o);
            }
        }
        return answer;
    }

    private static JSONObject patient(Store s, Req q) {
        JSONObject p = s.get("patients", q.str("patientId"), "患者不存在");
        if (PatientApi.relation(s, q.doctorId(), p.getString("id")) == null) {
            throw ApiError.refuse("不是您的患者");
        }
        return p;
    }
}
