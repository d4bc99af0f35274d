package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in server: the clinic settings of dao/ClinicDao that no other area answers: online
 * inquiry fee, delivery fee and free-delivery amount, welcome message, clinic name and the notice
 * (sent to all patients on request). They are fields of the doctors row, where DoctorApi's
 * getDoctorClinicByDocId.do / getDoctorInfo.do and UserApi's login read them. The other ClinicDao
 * paths are shared with DoctorDao and MedicineDao and answered there (getDoctorClinicByDocId,
 * updateDisturbInfoByDocId, updateIsfollowUpByDocId, updateDoctorInfo in DoctorApi;
 * getDoctorFee, updateDoctorFee in MedicineApi).
 *
 * Seed: seed-clinic.json, "doctorSettings": fields put on the doctors rows at start.
 */
public class ClinicApi implements Api {

    @Override
    public void register(Router r, final Store s) {
        JSONArray settings = MedicineApi.seed("/seed-clinic.json").getJSONArray("doctorSettings");
        for (int i = 0; i < settings.size(); i++) {
            JSONObject set = (JSONObject) settings.getJSONObject(i).clone();
            JSONObject d = s.find("doctors", set.remove("doctorId"));
            if (d != null) {
                d.putAll(set);
            }
        }

        r.on("/hmdm/doctorClinic/2.0/updateInquiryFeeByDocId.do", new Handler() {
            public Object handle(Req q) {
                q.doctor().put("inquiryFee", money(q, "inquiryFee"));
                return null;
            }
        });
        r.on("/hmdm/doctorClinic/2.0/updateDeliCostByDocId.do", new Handler() {
            public Object handle(Req q) {
                int cost = money(q, "deliverycost");
                int free = money(q, "drugPrice");
                q.doctor().put("deliverycost", cost);
                q.doctor().put("drugPrice", free);
                return null;
            }
        });
        r.on("/hmdm/doctorClinic/2.0/updateDrugPriceByDocId.do", new Handler() {
            public Object handle(Req q) {
                q.doctor().put("drugPrice", money(q, "drugPrice"));
                return null;
            }
        });
        r.on("/hmdm/doctorClinic/2.0/updateWelSpeechByDocId.do", new Handler() {
            public Object handle(Req q) {
                q.doctor().put("welcomeSpeech", q.opt("welcomeSpeech", ""));
                return null;
            }
        });
        r.on("/hmdm/doctorClinic/2.0/updateClinicNameByDocId.do", new Handler() {
            public Object handle(Req q) {
                String name = q.opt("clinicName", "").trim();
                if (name.length() == 0) {
                    throw ApiError.refuse("请输入诊所名称");
                }
                q.doctor().put("clinicName", name);
                return null;
            }
        });
        r.on("/hmdm/doctor/2.0/updateDoctorNotice.do", new Handler() {
            public Object handle(Req q) {
                JSONObject d = q.doctor();
                int isNotice = q.integer("isNotice", 0);
                String notice = q.opt("notice", "");
                d.put("notice", notice);
                d.put("isNotice", isNotice);
                String text = notice.replaceAll("<br\\s*/?>", "\n").replaceAll("<[^>]*>", "")
                        .replace("&nbsp;", " ").trim();
                if (isNotice == 1 && text.length() > 0) {
                    // sent to every patient of the doctor as a chat text
                    int n = 0;
                    for (JSONObject rel : s.where("doctorPatients", "doctorId", q.doctorId())) {
                        JSONObject p = s.find("patients", rel.getString("patientId"));
                        if (p != null) {
                            Chat.send(s, q.hub, d.getString("id"), p.getString("id"), Json.text(p, "userId"), 0, 1,
                                    "【公告】" + text);
                            n++;
                        }
                    }
                    System.out.println("[clinic] notice of doctor " + d.getString("id") + " sent to " + n + " patient(s)");
                }
                return null;
            }
        });
    }

    /** A fee in whole yuan, 0 to 10000 (the app sends "50" or "50.0"). */
    private static int money(Req q, String name) {
        double v = Json.num(q.params.get(name), -1);
        if (v < 0 || v > 10000) {
            throw ApiError.refuse("请输入0到10000之间的金额");
        }
        return (int) Math.round(v);
    }
}
