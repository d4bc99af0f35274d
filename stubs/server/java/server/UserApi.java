package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: the paths of dao/UserDao (login, SMS code, password, doctor info and status,
 * audit, income and withdrawals, system messages, sharing). getSquareInfo2.do is in PatientApi.
 */
public class UserApi implements Api {

    /** Income types that are earnings (IncomeMonthAdapter: 1 prescription, 2 invite, 3 thanks,
     * 7 first prescription, 9 through-train); 8 takes an order's income back; 5 and 6 are
     * spending from the balance. */
    private static final int[] EARNING_TYPES = {1, 2, 3, 7, 9};

    @Override
    public void register(Router r, final Store s) {
        r.open("/hmdm/login/2.0/login.do", new Handler() {
            public Object handle(Req q) {
                JSONObject d = s.first("doctors", "mobile", q.str("userName"));
                if (d == null || !q.str("userPwd").equals(d.getString("password"))) {
                    throw ApiError.refuse("账号或密码错误");
                }
                return login(s, d);
            }
        });
        r.open("/hmdm/doctor/2.0/loginByMobile.do", new Handler() {
            public Object handle(Req q) {
                String mobile = q.str("mobile");
                Sms.check(s, mobile, q.str("code"));
                return login(s, doctorByMobile(s, mobile));
            }
        });
        r.open("/hmdm/login/2.0/weixiLogin.do", new Handler() {
            public Object handle(Req q) {
                JSONObject d = s.first("doctors", "weixinOpenId", q.str("openId"));
                if (d == null) {
                    return Json.obj("state", 1);
                }
                JSONObject answer = login(s, d);
                answer.put("state", 0);
                return answer;
            }
        });
        r.open("/hmdm/doctor/2.0/loginByOpenId.do", new Handler() {
            public Object handle(Req q) {
                String mobile = q.str("mobile");
                Sms.check(s, mobile, q.str("code"));
                JSONObject d = doctorByMobile(s, mobile);
                d.put("weixinOpenId", q.str("openId"));
                return login(s, d);
            }
        });
        r.open("/hmdm/doctor/2.0/getCode.do", new Handler() {
            public Object handle(Req q) {
                Sms.issue(s, q.str("mobile"));
                return null;
            }
        });
        r.open("/hmdm/login/2.0/updatePassword.do", new Handler() {
            public Object handle(Req q) {
                String mobile = q.str("mobile");
                JSONObject d = doctorByMobile(s, mobile);
                String pwd = q.str("password");
                if (!pwd.equals(q.str("repassword"))) {
                    throw ApiError.refuse("两次输入的密码不一致");
                }
                Sms.check(s, mobile, q.str("code"));
                d.put("password", pwd);
                return null;
            }
        });
        r.open("/hmdm/cooperDoctor/2.0/getCooperDoctorAudit.do", new Handler() {
            public Object handle(Req q) {
                JSONObject d = s.first("doctors", "mobile", q.str("mobile"));
                int audit = d == null ? -1 : d.getIntValue("audit");
                return Json.obj("isaccept", audit == 3 ? 1 : 0, "status", audit);
            }
        });

        r.on("/hmdm/login/2.0/doctorInit.do", new Handler() {
            public Object handle(Req q) {
                JSONObject d = q.doctor();
                String me = d.getString("id");
                int sysmsg = 0;
                for (JSONObject m : s.where("sysMessages", "doctorId", me)) {
                    if (m.getIntValue("state") == 0) {
                        sysmsg++;
                    }
                }
                return Json.obj("audit", d.getIntValue("audit"),
                        "squareAuth", Json.text(d, "squareAuth"),
                        "isFamous", d.getIntValue("isFamous"),
                        "sysmsgNum", sysmsg,
                        "directStatus", d.getIntValue("directStatus"),
                        "serviceFee", d.getIntValue("serviceFee"),
                        "inquiryNum", unread(s, "inquiries", me),
                        "visiNum", unread(s, "visits", me));
            }
        });
        r.on("/hmdm/message/2.0/getNoReadFolThanksNum.do", new Handler() {
            public Object handle(Req q) {
                int type = q.integer("type", 1);
                for (JSONObject e : s.where("evaluations", "doctorId", q.doctorId())) {
                    if (e.getIntValue("type") == type && e.getIntValue("isRead") == 0) {
                        return "1";
                    }
                }
                return "0";
            }
        });
        r.open("/hmAppmsg/initAction/2.0/initHost.do", new Handler() {
            public Object handle(Req q) {
                JSONObject c = s.config();
                JSONArray banners = c.getJSONArray("banners");
                return Json.obj("appVersion", Json.text(c, "appVersion"),
                        "bannerInfoList", banners == null ? new JSONArray() : banners,
                        "isMust", c.getIntValue("isMust"),
                        "upgradeContent", Json.text(c, "upgradeContent"),
                        "upgradeTitle", Json.text(c, "upgradeTitle"),
                        "webSocketIp", Json.text(c, "socketHost"),
                        "pthzsm", Json.text(c, "pthzsm"));
            }
        });
        // The update package that MainActivity.download() fetches: a placeholder made here, a
        // line of text and no app, so that the download completes.
        s.putFile("apk/android/pro.apk", new Upload("pro.apk", "application/vnd.android.package-archive",
                "placeholder update package of the server stand-in; it holds no app".getBytes(StandardCharsets.UTF_8)));
        r.on("/hmdm/doctor/2.0/getDoctorMyCard.do", new Handler() {
            public Object handle(Req q) {
                JSONObject d = q.doctor();
                return Json.obj("clinicName", Json.text(d, "clinicName"),
                        "userPic", Json.text(d, "images"),
                        "qrcodeUrl", Json.text(s.config(), "h5Root") + "/doctor/card.html?doctorId=" + d.getString("id"));
            }
        });
        r.on("/hmdm/doctor/2.0/getAuditInfo.do", new Handler() {
            public Object handle(Req q) {
                JSONObject d = q.doctor();
                JSONObject info = d.getJSONObject("auditInfo");
                if (info == null) {
                    return null;
                }
                JSONObject answer = (JSONObject) info.clone();
                answer.put("state", d.getIntValue("audit"));
                answer.put("reason", Json.text(d, "auditReason"));
                return answer;
            }
        });
        r.on("/hmdm/doctor/2.0/saveDoctorAudit.do", new Handler() {
            public Object handle(Req q) {
                JSONObject d = q.doctor();
                if (d.getIntValue("audit") == 3) {
                    throw ApiError.refuse("您已通过认证");
                }
                // address is the city picker's text "省 市"
                String[] place = q.opt("address", "").trim().split("\\s+", 2);
                JSONObject info = Json.obj("doctorName", q.str("doctorName"),
                        "sex", q.integer("sex", 0),
                        "birthday", q.opt("birthday", ""),
                        "province", place[0],
                        "city", place.length > 1 ? place[1] : "",
                        "address", q.opt("addr", ""),
                        "department", q.opt("department", ""),
                        "medicalAdress", q.opt("medicalAdress", ""),
                        "profession", q.opt("profession", ""),
                        "auditMethod", q.integer("auditMethod", 0),
                        "images", q.opt("images", ""),
                        "mobile", q.opt("mobile", ""),
                        "time", s.nowText());
                d.put("auditInfo", info);
                d.put("audit", 1);
                d.put("auditReason", "");
                return null;
            }
        });
        r.on("/hmdm/doctor/2.0/updateHeadPic.do", new Handler() {
            public Object handle(Req q) {
                q.doctor().put("images", q.str("headPic"));
                return null;
            }
        });
        r.on("/hmdm/doctor/2.0/getHmdmUserInfo.do", new Handler() {
            public Object handle(Req q) {
                JSONObject d = q.doctor();
                return Json.obj("realName", Json.text(d, "realName"),
                        "images", Json.text(d, "images"),
                        "gender", d.getIntValue("gender"),
                        "department", Json.text(d, "department"),
                        "profession", Json.text(d, "profession"),
                        "city", Json.text(d, "city"),
                        "patientNum", s.where("doctorPatients", "doctorId", d.getString("id")).size());
            }
        });

        // ---- income and withdrawals ----
        r.on("/hmdm/income/2.0/getInComeTotal.do", new Handler() {
            public Object handle(Req q) {
                return Json.obj("totalCost", earned(s, q.doctorId()), "balance", balance(s, q.doctorId()));
            }
        });
        r.on("/hmdm/income/2.0/getAllowTradeBalance.do", new Handler() {
            public Object handle(Req q) {
                return Json.obj("allowBalance", money(balance(s, q.doctorId())));
            }
        });
        r.on("/hmdm/income/2.0/getDoctorIncome.do", new Handler() {
            public Object handle(Req q) {
                // years newest first, months newest first inside each year
                Map<Integer, Map<Integer, Double>> years = new LinkedHashMap<Integer, Map<Integer, Double>>();
                for (JSONObject row : Json.newestFirst(s.where("incomes", "doctorId", q.doctorId()), "happenDate")) {
                    int[] ym = yearMonth(row.getString("happenDate"));
                    Map<Integer, Double> months = years.get(ym[0]);
                    if (months == null) {
                        months = new LinkedHashMap<Integer, Double>();
                        years.put(ym[0], months);
                    }
                    Double sum = months.get(ym[1]);
                    months.put(ym[1], (sum == null ? 0 : sum) + earning(row));
                }
                JSONArray answer = new JSONArray();
                for (Map.Entry<Integer, Map<Integer, Double>> y : years.entrySet()) {
                    JSONArray items = new JSONArray();
                    for (Map.Entry<Integer, Double> m : y.getValue().entrySet()) {
                        items.add(Json.obj("totalCost", round(m.getValue()),
                                "month", String.valueOf(m.getKey()),
                                "happentime", String.format("%d-%02d", y.getKey(), m.getKey()),
                                "year", String.valueOf(y.getKey())));
                    }
                    answer.add(Json.obj("year", String.valueOf(y.getKey()), "inComeItems", items));
                }
                return answer;
            }
        });
        r.on("/hmdm/income/2.0/getMonthIncome.do", new Handler() {
            public Object handle(Req q) {
                int[] want = yearMonth(q.str("month"));
                JSONArray answer = new JSONArray();
                for (JSONObject row : Json.newestFirst(s.where("incomes", "doctorId", q.doctorId()), "happenDate")) {
                    int[] ym = yearMonth(row.getString("happenDate"));
                    if (ym[0] == want[0] && ym[1] == want[1]) {
                        JSONObject o = (JSONObject) row.clone();
                        o.put("year", ym[0]);
                        o.put("month", ym[1]);
                        answer.add(o);
                    }
                }
                return answer;
            }
        });
        r.on("/hmdm/income/2.0/getDoctorWxTrade.do", new Handler() {
            public Object handle(Req q) {
                JSONArray answer = new JSONArray();
                for (JSONObject w : Json.newestFirst(s.where("withdrawals", "doctorId", q.doctorId()), "createTime")) {
                    answer.add(Json.obj("createTime", w.getString("createTime"), "tradMoney", money(w.getDoubleValue("tradMoney"))));
                }
                return answer;
            }
        });
        r.on("/hmpm/payOrder/2.0/docTransfers.do", new Handler() {
            public Object handle(Req q) {
                JSONObject d = q.doctor();
                double amount = q.dbl("tsfMoney", 0);
                if (Json.text(d, "weixinOpenId").length() == 0) {
                    throw ApiError.refuse("请先绑定微信");
                }
                if (amount <= 0 || amount > balance(s, d.getLongValue("id")) + 1e-9) {
                    throw ApiError.refuse("提现金额超出可提现余额");
                }
                Sms.check(s, Json.text(d, "mobile"), q.str("SMSCode"));
                // Billing: the WeChat transfer is a payment service this stand-in does not have.
                throw ApiError.refuse("微信转账服务未接通,提现未完成");
            }
        });
        r.on("/hmdm/doctor/2.0/isbindWeixin.do", new Handler() {
            public Object handle(Req q) {
                JSONObject d = q.doctor();
                if (Json.text(d, "weixinOpenId").length() == 0) {
                    return null;
                }
                return Json.obj("weixinOpenId", d.getString("weixinOpenId"), "weixinName", Json.text(d, "weixinName"));
            }
        });
        r.on("/hmdm/doctor/2.0/bindWeixin.do", new Handler() {
            public Object handle(Req q) {
                JSONObject d = q.doctor();
                String openId = q.str("weixinOpenId");
                JSONObject other = s.first("doctors", "weixinOpenId", openId);
                if (other != null && other != d) {
                    throw ApiError.refuse("该微信已绑定其他账号");
                }
                d.put("weixinOpenId", openId);
                d.put("weixinName", q.opt("weixinName", ""));
                return "1"; // GetCashActivity reads "1" as bound
            }
        });

        // ---- system messages ----
        r.on("/hmdm/message/2.0/getMessage.do", new Handler() {
            public Object handle(Req q) {
                List<JSONObject> rows = Json.newestFirst(s.where("sysMessages", "doctorId", q.doctorId()), "createTime");
                return Json.page(rows, q.integer("startIndex", 0), q.integer("pageSize", 12));
            }
        });
        r.on("/hmdm/message/2.0/updateMessageState.do", new Handler() {
            public Object handle(Req q) {
                ownMessage(s, q).put("state", 1);
                return null;
            }
        });
        r.on("/hmdm/message/2.0/delMessage.do", new Handler() {
            public Object handle(Req q) {
                s.table("sysMessages").remove(ownMessage(s, q));
                return null;
            }
        });
        r.on("/hmdm/doctorShare/2.0/getDoctorShareApp.do", new Handler() {
            public Object handle(Req q) {
                JSONObject d = q.doctor();
                int type = q.integer("type", 1);
                JSONObject c = s.config();
                return Json.obj("title", Json.text(d, "realName") + Json.text(c, "shareTitle"),
                        "subTitle", Json.text(c, "shareSubTitle"),
                        "pic", Json.text(d, "images"),
                        "url", Json.text(c, "h5Root") + "/share/invite.html?doctorId=" + d.getString("id") + "&type=" + type);
            }
        });
    }

    /** Issues a new verifyCode (older sessions of the doctor end) and answers what UserDao reads. */
    static JSONObject login(Store s, JSONObject d) {
        String code = s.randomDigits(16);
        d.put("verifyCode", code);
        System.out.println("[login] doctor " + d.getString("id") + " (" + d.getString("mobile") + ")");
        return Json.obj("userId", d.getLongValue("id"),
                "verifyCode", code,
                "clinicName", Json.text(d, "clinicName"),
                "userName", Json.text(d, "realName"),
                "userPic", Json.text(d, "images"),
                "profession", Json.text(d, "profession"),
                "videoPrivacy", d.getIntValue("videoPrivacy"));
    }

    static JSONObject doctorByMobile(Store s, String mobile) {
        JSONObject d = s.first("doctors", "mobile", mobile);
        if (d == null) {
            throw ApiError.refuse("该手机号未注册");
        }
        return d;
    }

    /** Forms the patient filled in (status 1) that the doctor has not opened yet. */
    private static int unread(Store s, String table, String doctorId) {
        int n = 0;
        for (JSONObject row : s.where(table, "doctorId", doctorId)) {
            if (row.getIntValue("status") == 1 && row.getIntValue("isRead") == 0) {
                n++;
            }
        }
        return n;
    }

    private static JSONObject ownMessage(Store s, Req q) {
        JSONObject m = s.get("sysMessages", q.str("id"), "消息不存在");
        if (m.getLongValue("doctorId") != q.doctorId()) {
            throw ApiError.refuse("消息不存在");
        }
        return m;
    }

    /** What an income row adds to the doctor's earnings (negative for type 8). */
    private static double earning(JSONObject row) {
        int type = row.getIntValue("type");
        for (int t : EARNING_TYPES) {
            if (t == type) {
                return row.getDoubleValue("docIncome");
            }
        }
        return type == 8 ? -row.getDoubleValue("costPrice") : 0;
    }

    static double earned(Store s, long doctorId) {
        double sum = 0;
        for (JSONObject row : s.where("incomes", "doctorId", doctorId)) {
            sum += earning(row);
        }
        return round(sum);
    }

    /** Earnings less spending from the balance (types 5, 6) and withdrawals. */
    static double balance(Store s, long doctorId) {
        double sum = earned(s, doctorId);
        for (JSONObject row : s.where("incomes", "doctorId", doctorId)) {
            int type = row.getIntValue("type");
            if (type == 5 || type == 6) {
                sum -= row.getDoubleValue("costPrice");
            }
        }
        for (JSONObject w : s.where("withdrawals", "doctorId", doctorId)) {
            sum -= w.getDoubleValue("tradMoney");
        }
        return round(sum);
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    /** {year, month} of "2024-03-05 ..." or "2024-3". */
    static int[] yearMonth(String date) {
        List<Integer> parts = new ArrayList<Integer>();
        for (String p : String.valueOf(date).trim().split("[^0-9]+")) {
            if (p.length() > 0 && parts.size() < 2) {
                parts.add(Integer.parseInt(p));
            }
        }
        if (parts.size() < 2) {
            throw ApiError.refuse("月份格式错误");
        }
        return new int[]{parts.get(0), parts.get(1)};
    }
}
