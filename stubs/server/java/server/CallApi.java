/*
 * Registers HTTP handlers and socket packet handlers that all share one Store, whose call rows the
 * handlers read and change in place, and one Hub that pushes packets to connected doctors. A call
 * is first saved by saveCallPatientInfo.do, which leaves it at status -1; t=9 then needs payStatus
 * 1 before it moves the row to 0 and rings. An accept packet moves status 0 to 1, t=13 moves 1 to
 * 2, and t=12 moves -1 or 0 to 3. Access checks go through party, own, mine and canTake, and every
 * refusal is thrown as an ApiError rather than returned. None of the payment handlers changes the
 * call row, and nothing in this file sets payStatus to 1, so here a call is placed only when its
 * row already carries that value.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in server: the famous-doctor through-train (名医直通车) of dao/CallDao: calls (table
 * calls), their registration fee (left unpaid: payStatus 1 is set only by code among the tests), the
 * famous doctor's availability (table callSets), and the call packets of the socket:
 * t=9 place a call (pushed to the famous doctors who are connected and not in do-not-disturb, or
 * to the original doctor of a revisit, else t=27 back), t=10/30 accept (t=10/31 to the caller,
 * t=15/30 to the accepting doctor, t=14 when the call is gone), t=11 chat, t=12 cancel, t=13
 * finish, t=28 hand a revisit to the other famous doctors, t=29 leave it with the original doctor.
 *
 * Call status: -1 saved, not placed yet; 0 waiting; 1 in consultation; 2 finished; 3 cancelled.
 * isRevisit: 0 first call, 1 revisit to the original doctor (receiveDoctorId), 2 revisit left
 * offline with that doctor (t=29). Seed: seed-call.json (tables callConfig, callSets, calls,
 * callMsgs, plus doctors/patients rows for the through-train).
 */
public class CallApi implements Api {

    @Override
    public void register(Router r, final Store s) {
        s.load(MedicineApi.seed("/seed-call.json"));

        r.on("/hmdm/CallPatient/2.0/saveCallPatientInfo.do", new Handler() {
            public Object handle(Req q) {
                return String.valueOf(save(s, q).getLongValue("id"));
            }
        });
        r.on("/hmdm/CallPatient/2.0/getCallPatientInfo.do", new Handler() {
            public Object handle(Req q) {
                JSONObject call = call(s, q.str("id"));
                if (!party(call, q.doctorId()) && !canTake(call, q.doctor())) {
                    throw ApiError.refuse("会诊不存在");
                }
                return patientInfo(call);
            }
        });
        Handler waiting = new Handler() {
            public Object handle(Req q) {
                JSONArray answer = new JSONArray();
                for (JSONObject c : Json.oldestFirst(s.table("calls"), "createTimeLong")) {
                    if (canTake(c, q.doctor())) {
                        answer.add(waitEntry(s, c));
                    }
                }
                return answer;
            }
        };
        r.on("/hmdm/CallPatient/2.0/getWaitCallPatientInfo.do", waiting);
        r.on("/hmdm/CallPatient/2.0/getWaitCallPatientInfo2.do", waiting);
        r.on("/hmdm/CallPatient/2.0/getCallListInfoByCallDoctor.do", new Handler() {
            public Object handle(Req q) {
                return history(s, q, "callDoctorId");
            }
        });
        r.on("/hmdm/CallPatient/2.0/getCallListInfoByReceiveDoctor.do", new Handler() {
            public Object handle(Req q) {
                return history(s, q, "receiveDoctorId");
            }
        });
        r.on("/hmdm/CallPatient/2.0/getCallListInfo.do", new Handler() {
            public Object handle(Req q) {
                return info(s, own(s, q, q.str("callId")));
            }
        });
        r.on("/hmdm/CallPatient/2.0/getCallEndTime.do", new Handler() {
            public Object handle(Req q) {
                JSONObject call = own(s, q, q.str("callId"));
                long finish = call.getLongValue("finishTime");
                return String.valueOf(finish > 0 ? (s.now() - finish) / 3600000L : 0);
            }
        });
        r.on("/hmAppmsg/callAction/2.0/callPhoneMsg.do", new Handler() {
            public Object handle(Req q) {
                JSONObject call = own(s, q, q.str("callId"));
                String me = q.doctor().getString("id");
                String other = other(call, me);
                JSONObject doctor = s.find("doctors", other);
                if (doctor == null || Json.text(doctor, "mobile").length() == 0) {
                    throw ApiError.refuse("对方医生尚未接诊");
                }
                // the dialling shows in both chats as msgType 17
                JSONObject p = Json.obj("t", 11, "callId", call.getString("id"), "userId", Json.text(call, "userId"),
                        "sendUserId", me, "receiveUserId", other, "msgType", 17, "msgContent", "");
                q.hub.relay(p);
                return Json.text(doctor, "mobile");
            }
        });
        r.open("/hmdm/CallPatient/2.0/getDoctorInfoById.do", new Handler() {
            public Object handle(Req q) {
                // the DAO sends the looked-up doctor as doctorId, ahead of the session's own
                // doctorId, so the session is checked with doctorid
                JSONObject me = s.find("doctors", q.params.get("doctorid"));
                String code = q.params.get("verifyCode");
                if (me == null || code == null || code.length() == 0 || !code.equals(me.getString("verifyCode"))) {
                    throw new ApiError(ApiError.RELOGIN, "登录已失效,请重新登录");
                }
                JSONObject d = s.get("doctors", q.str("doctorId"), "医生不存在");
                return Json.obj("doctorName", Json.text(d, "realName"),
                        "doctorPic", Json.text(d, "images"),
                        "profession", Json.text(d, "profession"),
                        "province", Json.text(d, "province"),
                        "city", Json.text(d, "city"),
                        "department", Json.text(d, "hospital"));
            }
        });
        r.on("/hmdm/CallPatient/2.0/getCallSetInfo.do", new Handler() {
            public Object handle(Req q) {
                return Json.pick(callSet(s, q.doctorId()), "doNotStatus", "doNotStartTime", "doNotEndTime");
            }
        });
        r.on("/hmdm/CallPatient/2.0/callSetInfo.do", new Handler() {
            public Object handle(Req q) {
                int status = q.integer("doNotStatus", 0);
                String start = q.opt("doNotStartTime", "");
                String end = q.opt("doNotEndTime", "");
                if (status != 0 && status != 1) {
                    throw ApiError.refuse("参数错误 doNotStatus");
                }
                if (status == 1 && (!hhmm(start) || !hhmm(end))) {
                    throw ApiError.refuse("请选择免打扰的起止时间");
                }
                JSONObject set = callSet(s, q.doctorId());
                set.put("doNotStatus", status);
                if (hhmm(start)) {
                    set.put("doNotStartTime", start);
                }
                if (hhmm(end)) {
                    set.put("doNotEndTime", end);
                }
                return null;
            }
        });
        r.on("/hmdm/CallPatient/2.0/updateVideoPrivacy.do", new Handler() {
            public Object handle(Req q) {
                int privacy = q.integer("videoPrivacy", -1);
                if (privacy != 0 && privacy != 1) {
                    throw ApiError.refuse("参数错误 videoPrivacy");
                }
                q.doctor().put("videoPrivacy", privacy);
                return null;
            }
        });

        // ---- registration fee: the stand-in takes no money, a call stays unpaid ----
        r.on("/hmdm/square/2.0/pcPayCode.do", new Handler() {
            public Object handle(Req q) {
                JSONObject call = unpaid(s, q);
                return Json.text(s.config(), "h5Root") + "/pay/callFee.html?callId=" + call.getString("id")
                        + "&patientId=" + q.opt("patientId", Json.text(call, "patientId"));
            }
        });
        r.on("/hmpm/appPay/2.0/appBalancePay.do", new Handler() {
            public Object handle(Req q) {
                unpaid(s, q);
                // Every balance payment is refused once the unpaid checks pass, so no balance is
                // charged and the call stays unpaid.
                throw ApiError.refuse("余额支付未开通,挂号费未支付");
            }
        });
        r.on("/hmpm/appPay/2.0/appWeixinPay.do", new Handler() {
            public Object handle(Req q) {
                JSONObject call = unpaid(s, q);
                JSONObject cfg = config(s);
                // The prepay id below is built from this local order id and the sign is left
                // empty, while a WeChat Pay client expects both from WeChat's own order service;
                // this handler never contacts WeChat.
                JSONObject order = s.insert("payOrders", Json.obj("callId", call.getLongValue("id"), "payWay", 2,
                        "amount", cfg.getDoubleValue("registerFee"), "status", 0, "createTime", s.now()));
                // an order WeChat never confirms: getAppPayOrder.do keeps answering unpaid
                return Json.obj("appid", Json.text(cfg, "wxAppId"),
                        "partnerid", Json.text(cfg, "wxPartnerId"),
                        "prepayid", "standin-" + order.getString("id"),
                        "noncestr", s.randomDigits(16),
                        "timestamp", String.valueOf(order.getLongValue("createTime") / 1000),
                        "packagevalue", "Sign=WXPay",
                        "sign", "");
            }
        });
        r.on("/hmpm/appPay/2.0/aliAppPay.do", new Handler() {
            public Object handle(Req q) {
                unpaid(s, q);
                throw ApiError.refuse("支付宝支付未开通,挂号费未支付");
            }
        });
        r.on("/hmpm/appPay/2.0/getAppPayOrder.do", new Handler() {
            public Object handle(Req q) {
                JSONObject call = own(s, q, q.str("callId"));
                // statusCode 200 comes only from payStatus 1, which no handler here sets, so
                // polling after any of the payment routes answers 0.
                return Json.obj("statusCode", call.getIntValue("payStatus") == 1 ? 200 : 0,
                        "callId", call.getString("id"), "type", q.integer("type", 0));
            }
        });

        // ---- socket ----
        r.onPacket(9, new PacketHandler() {
            public void handle(Packet p) {
                JSONObject mc = content(p.json);
                JSONObject call = call(s, mc.getString("callId"));
                if (!p.userId.equals(call.getString("callDoctorId"))) {
                    throw ApiError.refuse("not the caller");
                }
                if (call.getIntValue("payStatus") != 1) {
                    throw ApiError.refuse("registration fee not paid, call " + call.getString("id"));
                }
                int status = call.getIntValue("status");
                if (status != -1 && status != 0) {
                    throw ApiError.refuse("call " + call.getString("id") + " is not open");
                }
                if (status == -1) {
                    long now = s.now();
                    call.put("status", 0);
                    call.put("createTimeLong", now);
                    call.put("callTime", Store.format(now));
                }
                call.put("callDocSelect", 0);
                String target = Json.text(call, "receiveDoctorId");
                if (target.length() > 0) {
                    // revisit: only the doctor of the first call is asked
                    JSONObject d = s.find("doctors", target);
                    if (d != null && available(s, p.hub, d)) {
                        p.hub.send(target, push(call, 9, p.userId, target, waitEntry(s, call).toJSONString(), s.now()));
                    } else {
                        call.put("callDocSelect", 1);
                        p.hub.send(p.userId, push(call, 27, target, p.userId, "", s.now()));
                    }
                } else {
                    ring(s, p.hub, call);
                }
            }
        });
        PacketHandler accept = new PacketHandler() {
            public void handle(Packet p) {
                JSONObject mc = content(p.json);
                JSONObject call = s.find("calls", mc.getString("callId"));
                JSONObject me = s.find("doctors", p.userId);
                if (call == null || me == null || !canTake(call, me)) {
                    p.reply(push(call == null ? Json.obj("id", mc.getString("callId")) : call, 14,
                            call == null ? "0" : call.getString("callDoctorId"), p.userId, "", s.now()));
                    return;
                }
                String caller = call.getString("callDoctorId");
                List<String> others = watchers(s, p.hub, call);
                boolean offline = call.getIntValue("isRevisit") == 2;
                call.put("status", 1);
                call.put("receiveDoctorId", p.userId);
                call.put("acceptTime", s.now());
                call.put("callDocSelect", 0);
                // the caller's notice first, then the accepting doctor's own
                int toCaller = offline ? 31 : 10;
                int toMe = offline ? 30 : 15;
                send(s, p.hub, caller, callMsg(call, toCaller, p.userId, caller, mc.toJSONString()));
                send(s, p.hub, p.userId, callMsg(call, toMe, p.userId, p.userId, mc.toJSONString()));
                for (String other : others) {
                    if (!other.equals(p.userId)) {
                        p.hub.send(other, push(call, 12, caller, other, "", s.now()));
                    }
                }
            }
        };
        r.onPacket(10, accept);
        r.onPacket(30, accept);
        r.onPacket(11, new PacketHandler() {
            public void handle(Packet p) {
                JSONObject j = p.json;
                String callId = j.getString("callId");
                if (callId == null || callId.length() == 0 || "0".equals(callId)) {
                    // text, picture and voice carry the call id in userId
                    callId = j.getString("userId");
                }
                JSONObject call = call(s, callId);
                int status = call.getIntValue("status");
                if (!party(call, Long.parseLong(p.userId)) || (status != 1 && status != 2)) {
                    throw ApiError.refuse("not in call " + callId);
                }
                if (j.getIntValue("msgType") == 23) {
                    JSONObject target = s.find("callMsgs", j.getString("msgContent"));
                    if (target == null || !p.userId.equals(target.getString("sendUserId"))) {
                        throw ApiError.refuse("no such message to recall");
                    }
                }
                j.put("callId", call.getString("id"));
                j.put("userId", Json.text(call, "userId"));
                j.put("receiveUserId", other(call, p.userId));
                p.relay();
            }
        });
        r.onPacket(12, new PacketHandler() {
            public void handle(Packet p) {
                JSONObject call = mine(s, p);
                int status = call.getIntValue("status");
                if (status != -1 && status != 0) {
                    throw ApiError.refuse("call " + call.getString("id") + " can no longer be cancelled");
                }
                List<String> others = watchers(s, p.hub, call);
                call.put("status", 3);
                for (String other : others) {
                    p.hub.send(other, push(call, 12, p.userId, other, "", s.now()));
                }
            }
        });
        r.onPacket(13, new PacketHandler() {
            public void handle(Packet p) {
                JSONObject mc = content(p.json);
                JSONObject call = call(s, mc.getString("callId"));
                if (!party(call, Long.parseLong(p.userId)) || call.getIntValue("status") != 1) {
                    throw ApiError.refuse("call " + call.getString("id") + " is not in consultation");
                }
                call.put("status", 2);
                call.put("finishTime", s.now());
                JSONObject j = p.json;
                j.put("callId", call.getString("id"));
                j.put("userId", Json.text(call, "userId"));
                j.put("receiveUserId", other(call, p.userId));
                j.put("msgType", 22); // shown in both chats as "已结束本次直通车会诊"
                j.put("msgContent", mc.toJSONString());
                p.relay();
            }
        });
        r.onPacket(28, new PacketHandler() {
            public void handle(Packet p) {
                JSONObject call = waitingRevisit(s, p);
                call.put("receiveDoctorId", "");
                call.put("isRevisit", 0);
                call.put("oldCallId", "");
                call.put("callDocSelect", 0);
                p.reply(push(call, 28, "0", p.userId, "", s.now()));
                ring(s, p.hub, call);
            }
        });
        r.onPacket(29, new PacketHandler() {
            public void handle(Packet p) {
                JSONObject call = waitingRevisit(s, p);
                call.put("isRevisit", 2);
                call.put("callDocSelect", 0);
                String target = call.getString("receiveDoctorId");
                p.hub.send(target, push(call, 29, p.userId, target, content(p.json).toJSONString(), s.now()));
            }
        });
    }

    // ---------------------------------------------------------------------------------------

    /** The first row of table callConfig (registration fee, default do-not-disturb window...). */
    static JSONObject config(Store s) {
        List<JSONObject> rows = s.table("callConfig");
        return rows.isEmpty() ? new JSONObject() : rows.get(0);
    }

    private static JSONObject call(Store s, String id) {
        return s.get("calls", id, "会诊不存在");
    }

    private static boolean party(JSONObject call, long doctorId) {
        String id = String.valueOf(doctorId);
        return id.equals(call.getString("callDoctorId")) || id.equals(call.getString("receiveDoctorId"));
    }

    /** A call of the requesting doctor (caller or famous doctor), else 100002. */
    private static JSONObject own(Store s, Req q, String id) {
        JSONObject call = call(s, id);
        if (!party(call, q.doctorId())) {
            throw ApiError.refuse("会诊不存在");
        }
        return call;
    }

    /** The caller's own call whose fee is still open. */
    private static JSONObject unpaid(Store s, Req q) {
        JSONObject call = call(s, q.str("callId"));
        if (call.getLongValue("callDoctorId") != q.doctorId()) {
            throw ApiError.refuse("会诊不存在");
        }
        if (call.getIntValue("payStatus") == 1) {
            throw ApiError.refuse("挂号费已支付");
        }
        if (call.getIntValue("status") != -1) {
            throw ApiError.refuse("该呼叫已结束");
        }
        return call;
    }

    private static String other(JSONObject call, String me) {
        return me.equals(call.getString("callDoctorId")) ? Json.text(call, "receiveDoctorId") : call.getString("callDoctorId");
    }

    /** A waiting call the famous doctor may take: open to all famous doctors, or a revisit to him. */
    private static boolean canTake(JSONObject call, JSONObject doctor) {
        if (call.getIntValue("status") != 0 || doctor.getString("id").equals(call.getString("callDoctorId"))) {
            return false;
        }
        String target = Json.text(call, "receiveDoctorId");
        return target.length() > 0 ? target.equals(doctor.getString("id")) : doctor.getIntValue("isFamous") >= 2;
    }

    /** Connected and not inside the do-not-disturb window of CallSetActivity. */
    private static boolean available(Store s, Hub hub, JSONObject doctor) {
        if (!hub.isOnline(doctor.getString("id"))) {
            return false;
        }
        JSONObject set = s.first("callSets", "doctorId", doctor.getString("id"));
        if (set == null || set.getIntValue("doNotStatus") != 1) {
            return true;
        }
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        String start = Json.text(set, "doNotStartTime");
        String end = Json.text(set, "doNotEndTime");
        boolean inside = start.compareTo(end) <= 0
                ? now.compareTo(start) >= 0 && now.compareTo(end) < 0
                : now.compareTo(start) >= 0 || now.compareTo(end) < 0;
        return !inside;
    }

    /** Connected famous doctors who see the waiting call in their list. */
    private static List<String> watchers(Store s, Hub hub, JSONObject call) {
        List<String> out = new ArrayList<String>();
        for (JSONObject d : s.table("doctors")) {
            if (canTake(call, d) && hub.isOnline(d.getString("id"))) {
                out.add(d.getString("id"));
            }
        }
        return out;
    }

    /** t=9, the waiting entry, to every famous doctor who may take the call and is available now. */
    private static void ring(Store s, Hub hub, JSONObject call) {
        String msgContent = waitEntry(s, call).toJSONString();
        int n = 0;
        for (JSONObject d : s.table("doctors")) {
            if (canTake(call, d) && available(s, hub, d)) {
                hub.send(d.getString("id"), push(call, 9, call.getString("callDoctorId"), d.getString("id"), msgContent, s.now()));
                n++;
            }
        }
        System.out.println("[call] " + call.getString("id") + " waiting, pushed to " + n + " famous doctor(s)");
    }

    /** A live-only call packet (not kept in callMsgs). */
    private static JSONObject push(JSONObject call, int t, String from, String to, Object msgContent, long time) {
        return Json.obj("t", t, "callId", call.getString("id"), "userId", Json.text(call, "userId"),
                "sendUserId", from, "receiveUserId", to, "msgType", t, "msgContent", msgContent,
                "createTime", time, "status", 1);
    }

    private static JSONObject callMsg(JSONObject call, int t, String from, String to, String msgContent) {
        return Json.obj("t", t, "callId", call.getString("id"), "userId", Json.text(call, "userId"),
                "sendUserId", from, "receiveUserId", to, "msgType", t, "msgContent", msgContent);
    }

    /**
     * Keeps a call message in callMsgs (as Hub.relay does) and sends it to one user only: the
     * accept notices differ for caller and famous doctor.
     */
    private static void send(Store s, Hub hub, String to, JSONObject p) {
        p.put("createTime", s.now());
        p.put("status", 1);
        JSONObject row = (JSONObject) p.clone();
        s.insert("callMsgs", row);
        p.put("id", row.getLongValue("id"));
        hub.send(to, p);
        System.out.println("[socket] t=" + p.get("t") + " call " + p.get("callId") + " -> " + to
                + (hub.isOnline(to) ? "" : " (offline, kept)"));
    }

    private static JSONObject content(JSONObject packet) {
        Object c = packet.get("msgContent");
        if (c instanceof JSONObject) {
            return (JSONObject) c;
        }
        if (c instanceof String && ((String) c).trim().startsWith("{")) {
            return JSON.parseObject((String) c);
        }
        throw ApiError.refuse("msgContent without callId");
    }

    private static JSONObject mine(Store s, Packet p) {
        JSONObject call = call(s, content(p.json).getString("callId"));
        if (!p.userId.equals(call.getString("callDoctorId"))) {
            throw ApiError.refuse("not the caller");
        }
        return call;
    }

    /** A waiting revisit of the sender, still bound to the doctor of the first call. */
    private static JSONObject waitingRevisit(Store s, Packet p) {
        JSONObject call = mine(s, p);
        if (call.getIntValue("status") != 0 || Json.text(call, "receiveDoctorId").length() == 0) {
            throw ApiError.refuse("call " + call.getString("id") + " is no waiting revisit");
        }
        return call;
    }

    private static boolean hhmm(String v) {
        return v != null && v.matches("([01]\\d|2[0-3]):[0-5]\\d");
    }

    private static JSONObject callSet(Store s, long doctorId) {
        JSONObject set = s.first("callSets", "doctorId", doctorId);
        if (set == null) {
            JSONObject cfg = config(s);
            set = s.insert("callSets", Json.obj("doctorId", doctorId, "doNotStatus", 0,
                    "doNotStartTime", Json.text(cfg, "doNotStartTime"), "doNotEndTime", Json.text(cfg, "doNotEndTime")));
        }
        return set;
    }

    /**
     * Saves the caller's case (SaveCallInfoEntity as CallDao sends it) as a call not placed yet;
     * a former unplaced call of the doctor is reused. A revisit (oldCallId) goes to the doctor
     * who took the first call.
     */
    private static JSONObject save(Store s, Req q) {
        long me = q.doctorId();
        String name = q.opt("patientName", "");
        String describe = q.opt("patientDescribe", "");
        if (name.trim().length() == 0) {
            throw ApiError.refuse("请填写患者姓名");
        }
        if (describe.trim().length() == 0) {
            throw ApiError.refuse("请填写患者病症");
        }
        JSONObject draft = null;
        for (JSONObject c : s.where("calls", "callDoctorId", me)) {
            int status = c.getIntValue("status");
            if (status == 0 || status == 1) {
                throw ApiError.refuse("您有一个正在进行的会诊,请先完成");
            }
            if (status == -1) {
                draft = c;
            }
        }
        String oldCallId = q.opt("oldCallId", "");
        String target = "";
        if (oldCallId.length() > 0) {
            JSONObject old = s.get("calls", oldCallId, "原会诊不存在");
            if (old.getLongValue("callDoctorId") != me || Json.text(old, "receiveDoctorId").length() == 0) {
                throw ApiError.refuse("原会诊不存在");
            }
            target = old.getString("receiveDoctorId");
        }
        JSONObject call = draft != null ? draft : new JSONObject(true);
        long now = s.now();
        call.put("callDoctorId", me);
        call.put("receiveDoctorId", target);
        for (String k : new String[]{"userId", "patientId", "patientPhone", "patientFurPic", "department",
                "feedback", "reviewDescription", "inquiryOptions", "inquiryDescription", "examinationOptions",
                "examinationDescription", "pulseOptions", "pulseDescription", "pulseNum", "anamnesis"}) {
            call.put(k, q.opt(k, ""));
        }
        call.put("patientName", name);
        call.put("patientSex", q.integer("patientSex", 0));
        call.put("patientAge", q.integer("patientAge", 0));
        call.put("patientDescribe", describe);
        call.put("patientOtherPic", "");
        call.put("oldCallId", oldCallId);
        call.put("type", q.integer("type", -1));
        call.put("isRevisit", target.length() > 0 ? 1 : 0);
        call.put("callDocSelect", 0);
        call.put("status", -1);
        if (draft == null) {
            call.put("payStatus", 0);
        }
        call.put("createTimeLong", now);
        call.put("callTime", Store.format(now));
        if (draft == null) {
            s.insert("calls", call);
        }
        return call;
    }

    /** CallPatientInfoEntity. */
    private static JSONObject patientInfo(JSONObject c) {
        return Json.obj("id", c.getLongValue("id"),
                "doctorId", c.getString("callDoctorId"),
                "userId", Json.text(c, "userId"),
                "patientId", Json.text(c, "patientId"),
                "patientName", Json.text(c, "patientName"),
                "patientSex", c.getIntValue("patientSex"),
                "patientAge", c.getIntValue("patientAge"),
                "patientPhone", Json.text(c, "patientPhone"),
                "patientDescribe", Json.text(c, "patientDescribe"),
                "patientFurPic", Json.text(c, "patientFurPic"),
                "patientOtherPic", Json.text(c, "patientOtherPic"),
                "department", Json.text(c, "department"),
                "oldCallId", Json.text(c, "oldCallId"),
                "createTimeLong", c.getLongValue("createTimeLong"));
    }

    /** CallWaitReceiveEntity. */
    private static JSONObject waitEntry(Store s, JSONObject c) {
        JSONObject caller = s.find("doctors", c.getString("callDoctorId"));
        JSONObject o = patientInfo(c);
        o.put("id", c.getString("id"));
        o.put("receiveDoctorId", Json.text(c, "receiveDoctorId"));
        o.put("isRevisit", c.getIntValue("isRevisit"));
        o.put("callDoctorCity", caller == null ? "" : Json.text(caller, "city"));
        return o;
    }

    /**
     * CallInfoEntity. isSquare is the advice order of the call (table squares, callId), and
     * prescriptionid that order once the patient paid it (status 2 or more).
     */
    private static JSONObject info(Store s, JSONObject c) {
        String square = "";
        String paid = "";
        for (JSONObject sq : s.where("squares", "callId", c.getString("id"))) {
            if (sq.getIntValue("status") > 0) {
                square = sq.getString("id");
                paid = sq.getIntValue("status") >= 2 ? sq.getString("id") : "";
            }
        }
        return Json.obj("callId", c.getString("id"),
                "callDoctorId", c.getString("callDoctorId"),
                "receiveDoctorId", Json.text(c, "receiveDoctorId"),
                "userId", Json.text(c, "userId"),
                "patientId", Json.text(c, "patientId"),
                "patientName", Json.text(c, "patientName"),
                "patientSex", c.getIntValue("patientSex"),
                "patientAge", c.getIntValue("patientAge"),
                "patientPhone", Json.text(c, "patientPhone"),
                "patientDescribe", Json.text(c, "patientDescribe"),
                "status", c.getIntValue("status"),
                "isRevisit", c.getIntValue("isRevisit"),
                "callTime", Json.text(c, "callTime"),
                "isSquare", square,
                "prescriptionid", paid);
    }

    /** The doctor's calls (as caller or as famous doctor) that got connected, newest first. */
    private static JSONObject history(Store s, Req q, String field) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject c : Json.newestFirst(s.where("calls", field, q.doctorId()), "createTimeLong")) {
            int status = c.getIntValue("status");
            if (status == 1 || status == 2) {
                rows.add(info(s, c));
            }
        }
        return Json.page(rows, q.integer("startIndex", 0), q.integer("pageSize", 12));
    }
}
