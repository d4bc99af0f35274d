package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: the paths of dao/MedicineDao (medicine search, common and classic
 * prescriptions, factories and dosage forms, prices and fees, 十八反/十九畏 check, system fees)
 * and the doctor-fee paths that CallDao and ClinicDao share with it.
 *
 * Seed: resources/seed-medicine.json. Tables: herbs (the medicine names with pinyin, dose limit
 * sybxl in g and base price per g), factories (granula is the factory number the app keeps on
 * the order; types are the dosage forms it makes: 1 饮片/汤剂, 2 颗粒, 3 丸剂, 4 膏方, 5 粉剂;
 * lack lists the herbs it does not stock), medicines (one product per herb and factory, built
 * at start: id = (granula + 1) * 100 + herb number, unit = price per g, costUnit = cost per g),
 * incompatibilities (pairs a/b), prescriptions (type 0 a doctor's common prescription, type 1
 * the classic ones; medicines [{medicinename, maximal, medicineMethod}]), sysParams (one row).
 * The doctor's default fee is the doctor row's doctorFee.
 */
public class MedicineApi implements Api {

    @Override
    public void register(Router r, final Store s) {
        JSONObject seed = seed("/seed-medicine.json");
        s.load(seed);
        buildProducts(s);

        // ---- prescriptions ----
        r.on("/hmdm/prescription/2.0/prescriptionList.do", new Handler() {
            public Object handle(Req q) {
                int type = q.integer("type", 0);
                String like = q.opt("likeName", "").trim();
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject p : s.where("prescriptions", "type", type)) {
                    if (type == 0 && p.getLongValue("doctorId") != q.doctorId()) {
                        continue;
                    }
                    if (like.length() > 0 && !Json.text(p, "name").contains(like) && !content(p).contains(like)) {
                        continue;
                    }
                    rows.add(p);
                }
                if (type == 0) {
                    rows = Json.newestFirst(rows, "createTime");
                }
                JSONObject page = Json.page(rows, q.integer("startIndex", 0), q.integer("pageSize", 12));
                JSONArray list = new JSONArray();
                for (Object o : page.getJSONArray("dataList")) {
                    JSONObject p = (JSONObject) o;
                    list.add(Json.obj("id", p.getLongValue("id"), "name", Json.text(p, "name"), "content", content(p)));
                }
                page.put("dataList", list);
                return page;
            }
        });
        r.on("/hmdm/prescription/2.0/prescriptionMedicine2.do", new Handler() {
            public Object handle(Req q) {
                JSONObject p = readable(s, q, q.str("id"));
                JSONArray answer = atPharmacy(s, p.getJSONArray("medicines"), q.integer("granula", 0));
                for (Object o : answer) {
                    ((JSONObject) o).put("prescriptId", p.getLongValue("id"));
                }
                return answer;
            }
        });
        r.on("/hmdm/prescription/2.0/savePrescription.do", new Handler() {
            public Object handle(Req q) {
                JSONObject row = Json.obj("doctorId", q.doctorId(), "type", 0, "name", name(q),
                        "granula", q.integer("granula", 0), "createTime", s.nowText(), "medicines", detail(q));
                s.insert("prescriptions", row);
                return null;
            }
        });
        r.on("/hmdm/prescription/2.0/updatePrescription.do", new Handler() {
            public Object handle(Req q) {
                JSONObject p = own(s, q, q.str("id"));
                p.put("name", name(q));
                p.put("granula", q.integer("granula", 0));
                p.put("medicines", detail(q));
                p.put("createTime", s.nowText());
                return null;
            }
        });
        r.on("/hmdm/prescription/2.0/delPrescription.do", new Handler() {
            public Object handle(Req q) {
                s.table("prescriptions").remove(own(s, q, q.str("id")));
                return null;
            }
        });
        r.on("/hmdm/prescription/2.0/likeMedicine.do", new Handler() {
            public Object handle(Req q) {
                String like = q.opt("likeName", "").trim().toLowerCase();
                int granula = q.integer("granula", 0);
                JSONArray answer = new JSONArray();
                if (like.length() == 0) {
                    return answer;
                }
                for (JSONObject m : s.where("medicines", "granula", granula)) {
                    String name = Json.text(m, "medicinename");
                    if (name.contains(like) || Json.text(m, "py").startsWith(like) || Json.text(m, "pinyin").startsWith(like)) {
                        answer.add(medicine(m));
                        if (answer.size() >= 30) {
                            break;
                        }
                    }
                }
                return answer;
            }
        });

        // ---- units, prices and factories ----
        r.on("/hmdm/square/2.0/medicineUnit.do", new Handler() {
            public Object handle(Req q) {
                int granula = q.integer("granula", 0);
                JSONArray answer = new JSONArray();
                for (JSONObject m : products(s, q.str("ids"))) {
                    JSONObject target = m.getIntValue("granula") == granula ? m : product(s, Json.text(m, "medicinename"), granula);
                    if (target != null) {
                        answer.add(unit(target));
                    }
                }
                return answer;
            }
        });
        r.on("/hmdm/square/2.0/getPrescriptionUnit.do", new Handler() {
            public Object handle(Req q) {
                int newGranula = q.integer("newgranula", 0);
                int type = q.integer("type", 0);
                JSONObject factory = s.first("factories", "granula", newGranula);
                if (factory == null || !makes(factory, type)) {
                    throw ApiError.refuse("该药房不能制作此剂型");
                }
                JSONArray units = new JSONArray();
                for (JSONObject m : products(s, q.str("ids"))) {
                    JSONObject target = product(s, Json.text(m, "medicinename"), newGranula);
                    if (target != null) {
                        units.add(unit(target));
                    }
                }
                return Json.obj("granula", units);
            }
        });
        r.on("/hmdm/square/2.0/getPrescriptionUnitByType.do", new Handler() {
            public Object handle(Req q) {
                int type = q.integer("type", 0);
                int piece = (int) Json.num(q.opt("piece", ""), 1);
                if (piece <= 0) {
                    piece = 1;
                }
                JSONArray chosen = list(q.str("medicineList"));
                JSONObject sys = sysParams(s);
                JSONArray answer = new JSONArray();
                for (JSONObject f : s.table("factories")) {
                    if (!makes(f, type)) {
                        continue;
                    }
                    List<String> lack = new ArrayList<String>();
                    double perPiece = 0;
                    int grams = 0;
                    for (Object o : chosen) {
                        JSONObject c = (JSONObject) o;
                        String name = Json.text(c, "medicinename");
                        JSONObject product = product(s, name, f.getIntValue("granula"));
                        if (product == null) {
                            lack.add(name);
                            continue;
                        }
                        perPiece += product.getDoubleValue("unit") * c.getIntValue("maximal");
                        grams += c.getIntValue("maximal");
                    }
                    int weight = grams * piece;
                    double machining = machining(f, sys, type, piece, weight);
                    answer.add(Json.obj("explain", Json.text(f, "explain"),
                            "factoryPic", Json.text(f, "factoryPic"),
                            "lackMedicine", lack.isEmpty() ? "" : "本药房缺少: " + join(lack, "、"),
                            "unit", UserApi.round(type == 4 || type == 5 ? perPiece * piece : perPiece),
                            "machining", UserApi.round(machining),
                            "granula", f.getIntValue("granula"),
                            "factoryName", Json.text(f, "factoryName"),
                            "weight", weight,
                            "packing", Json.text(f, "packing"),
                            "url", Json.text(f, "url")));
                }
                return answer;
            }
        });
        r.on("/hmdm/square/2.0/getFactoryInfoList.do", new Handler() {
            public Object handle(Req q) {
                int type = q.integer("type", 0);
                JSONArray answer = new JSONArray();
                for (JSONObject f : s.table("factories")) {
                    if (makes(f, type)) {
                        answer.add(Json.pick(f, "factoryPic", "granula", "factoryName", "autographPic", "url"));
                    }
                }
                return answer;
            }
        });
        r.on("/hmdm/square/2.0/getIncompatibility.do", new Handler() {
            public Object handle(Req q) {
                List<String> names = new ArrayList<String>();
                for (Object o : list(q.str("medicineList"))) {
                    names.add(Json.text((JSONObject) o, "medicinename"));
                }
                // one key per medicine, the medicines it clashes with joined by 、 (the app splits the
                // answer on commas and colons)
                Map<String, List<String>> found = new LinkedHashMap<String, List<String>>();
                for (JSONObject pair : s.table("incompatibilities")) {
                    String a = Json.text(pair, "a");
                    String b = Json.text(pair, "b");
                    if (names.contains(a) && names.contains(b)) {
                        List<String> with = found.get(a);
                        if (with == null) {
                            with = new ArrayList<String>();
                            found.put(a, with);
                        }
                        with.add(b);
                    }
                }
                JSONObject answer = new JSONObject(true);
                for (Map.Entry<String, List<String>> e : found.entrySet()) {
                    answer.put(e.getKey(), join(e.getValue(), "、"));
                }
                return answer;
            }
        });
        r.on("/hmdm/square/2.0/getSysParams.do", new Handler() {
            public Object handle(Req q) {
                JSONObject sys = sysParams(s);
                JSONObject d = q.doctor();
                return Json.obj("freeCharges", sys.getDoubleValue("freeCharges"),
                        "expressCharges", sys.getDoubleValue("expressCharges"),
                        "makeCharges", sys.getDoubleValue("makeCharges"),
                        "makeCharges2", sys.getDoubleValue("makeCharges2"),
                        "deliveryCharges", sys.getDoubleValue("deliveryCharges"),
                        "makeCharges3", sys.getDoubleValue("makeCharges3"),
                        "serviceFee", d.containsKey("serviceFee") ? d.getDoubleValue("serviceFee") : sys.getDoubleValue("serviceFee"));
            }
        });

        // ---- the doctor's fees (CallDao and ClinicDao post these paths too) ----
        DoctorApi.shared(r, "/hmdm/square/2.0/getDoctorFee.do", new Handler() {
            public Object handle(Req q) {
                return money(doctorFee(s, q.doctor(), q.integer("type", 2)));
            }
        });
        DoctorApi.shared(r, "/hmdm/square/2.0/updateDoctorFee.do", new Handler() {
            public Object handle(Req q) {
                double fee = Json.num(q.str("doctorFee"), -1);
                if (fee < 0) {
                    throw ApiError.refuse("请输入正确的金额");
                }
                q.doctor().put("doctorFee", fee);
                return null;
            }
        });
    }

    // ---------------------------------------------------------------------------------------

    /** A class-path JSON resource. */
    static JSONObject seed(String resource) {
        InputStream in = MedicineApi.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IllegalStateException("seed not found: " + resource);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One medicines row per herb and factory that stocks it. */
    private static void buildProducts(Store s) {
        List<JSONObject> herbs = s.table("herbs");
        for (JSONObject f : s.table("factories")) {
            JSONArray lack = f.getJSONArray("lack");
            int granula = f.getIntValue("granula");
            for (int i = 0; i < herbs.size(); i++) {
                JSONObject h = herbs.get(i);
                if (lack != null && lack.contains(h.getString("medicinename"))) {
                    continue;
                }
                double unit = Math.round(h.getDoubleValue("price") * f.getDoubleValue("priceRate") * 1000) / 1000.0;
                s.insert("medicines", Json.obj("id", (granula + 1) * 100 + i + 1,
                        "granula", granula,
                        "medicinename", h.getString("medicinename"),
                        "pinyin", h.getString("pinyin"),
                        "py", h.getString("py"),
                        "sybxl", h.getIntValue("sybxl"),
                        "unit", unit,
                        "costUnit", Math.round(unit * f.getDoubleValue("costRate") * 1000) / 1000.0));
            }
        }
    }

    /**
     * Medicines (medicinename, maximal, medicineMethod) as the products of a pharmacy: MedicineEntity
     * rows, medicineId 0 telling the app that this pharmacy does not stock the medicine.
     */
    static JSONArray atPharmacy(Store s, JSONArray medicines, int granula) {
        JSONArray answer = new JSONArray();
        for (Object o : medicines) {
            JSONObject item = (JSONObject) o;
            String name = Json.text(item, "medicinename");
            JSONObject product = product(s, name, granula);
            JSONObject herb = herb(s, name);
            JSONObject m = Json.obj("id", product == null ? 0 : product.getLongValue("id"),
                    "medicinename", name,
                    "medicineId", product == null ? 0 : product.getLongValue("id"),
                    "sybxl", herb == null ? 0 : herb.getIntValue("sybxl"),
                    "granula", granula,
                    "maximal", item.getIntValue("maximal"),
                    "medicineMethod", Json.text(item, "medicineMethod"));
            if (product != null) {
                m.put("wholesale_price", price(product.getDoubleValue("unit")));
                m.put("unit", product.getDoubleValue("unit"));
                m.put("costUnit", product.getDoubleValue("costUnit"));
            }
            answer.add(m);
        }
        return answer;
    }

    /** MedicineEntity of a product (search result). */
    private static JSONObject medicine(JSONObject m) {
        return Json.obj("id", m.getLongValue("id"),
                "medicinename", Json.text(m, "medicinename"),
                "medicineId", m.getLongValue("id"),
                "sybxl", m.getIntValue("sybxl"),
                "granula", m.getIntValue("granula"),
                "wholesale_price", price(m.getDoubleValue("unit")),
                "unit", m.getDoubleValue("unit"),
                "costUnit", m.getDoubleValue("costUnit"));
    }

    /** MedicineUnitEntity of a product. */
    private static JSONObject unit(JSONObject m) {
        return Json.obj("id", m.getLongValue("id"), "unit", m.getDoubleValue("unit"),
                "dcmedicinename", Json.text(m, "medicinename"), "costUnit", m.getDoubleValue("costUnit"));
    }

    private static String price(double unit) {
        return java.math.BigDecimal.valueOf(unit).stripTrailingZeros().toPlainString();
    }

    /** The product of a herb at a factory; null when that factory does not stock it. */
    private static JSONObject product(Store s, String name, int granula) {
        for (JSONObject m : s.where("medicines", "medicinename", name)) {
            if (m.getIntValue("granula") == granula) {
                return m;
            }
        }
        return null;
    }

    private static JSONObject herb(Store s, String name) {
        return s.first("herbs", "medicinename", name);
    }

    /** The products of "12,34," (unknown ids are left out). */
    private static List<JSONObject> products(Store s, String ids) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (String id : ids.split(",")) {
            JSONObject m = s.find("medicines", id.trim());
            if (m != null) {
                out.add(m);
            }
        }
        return out;
    }

    private static boolean makes(JSONObject factory, int type) {
        JSONArray types = factory.getJSONArray("types");
        return types != null && types.contains(type);
    }

    /**
     * Processing fee of a dosage form: decoction per 帖 (soup), the pill fee (base up to 2000 g,
     * 40 more per started 1000 g), the paste fee, capsules for powder (35 per started 250 g).
     */
    private static double machining(JSONObject f, JSONObject sys, int type, int piece, int weight) {
        switch (type) {
            case 1:
                return f.getDoubleValue("decoctFee") * piece;
            case 3:
                return sys.getDoubleValue("makeCharges") + (weight > 2000 ? 40 * Math.ceil((weight - 2000) / 1000.0) : 0);
            case 4:
                return sys.getDoubleValue("makeCharges3");
            case 5:
                return sys.getDoubleValue("makeCharges2") * Math.ceil(weight / 250.0);
            default:
                return 0;
        }
    }

    static JSONObject sysParams(Store s) {
        List<JSONObject> rows = s.table("sysParams");
        return rows.isEmpty() ? new JSONObject() : rows.get(0);
    }

    /**
     * type 1 the registration fee (挂号费; the one CallApi charges for a call, table callConfig,
     * when that area is there), otherwise the doctor's default consultation fee.
     */
    static double doctorFee(Store s, JSONObject d, int type) {
        JSONObject sys = sysParams(s);
        if (type == 1) {
            List<JSONObject> call = s.table("callConfig");
            if (!call.isEmpty() && call.get(0).containsKey("registerFee")) {
                return call.get(0).getDoubleValue("registerFee");
            }
            return sys.getDoubleValue("registerFee");
        }
        return d.containsKey("doctorFee") ? d.getDoubleValue("doctorFee") : sys.getDoubleValue("defaultDoctorFee");
    }

    private static String money(double v) {
        return price(UserApi.round(v));
    }

    /** "柴胡10g 白芍12g ..." */
    private static String content(JSONObject p) {
        StringBuilder sb = new StringBuilder();
        JSONArray medicines = p.getJSONArray("medicines");
        if (medicines != null) {
            for (Object o : medicines) {
                JSONObject m = (JSONObject) o;
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(Json.text(m, "medicinename")).append(m.getIntValue("maximal")).append('g');
            }
        }
        return sb.toString();
    }

    /** A prescription the doctor may read: a classic one or the doctor's own. */
    private static JSONObject readable(Store s, Req q, String id) {
        JSONObject p = s.get("prescriptions", id, "药方不存在");
        if (p.getIntValue("type") == 0 && p.getLongValue("doctorId") != q.doctorId()) {
            throw ApiError.refuse("药方不存在");
        }
        return p;
    }

    private static JSONObject own(Store s, Req q, String id) {
        JSONObject p = s.get("prescriptions", id, "药方不存在");
        if (p.getIntValue("type") != 0 || p.getLongValue("doctorId") != q.doctorId()) {
            throw ApiError.refuse("药方不存在");
        }
        return p;
    }

    private static String name(Req q) {
        String name = q.opt("name", "").trim();
        if (name.length() == 0) {
            throw ApiError.refuse("请输入药方名称");
        }
        return name;
    }

    /** The medicines of a save: [{medicinename, medicineId, maximal, granula, medicineMethod}]. */
    private static JSONArray detail(Req q) {
        JSONArray in = list(q.str("detail"));
        JSONArray out = new JSONArray();
        for (Object o : in) {
            JSONObject m = (JSONObject) o;
            if (Json.text(m, "medicinename").length() == 0) {
                throw ApiError.refuse("药材名称不能为空");
            }
            out.add(Json.obj("medicinename", Json.text(m, "medicinename"), "medicineId", m.getLongValue("medicineId"),
                    "maximal", m.getIntValue("maximal"), "granula", m.getIntValue("granula"),
                    "medicineMethod", Json.text(m, "medicineMethod")));
        }
        if (out.isEmpty()) {
            throw ApiError.refuse("请添加药材");
        }
        return out;
    }

    /** A JSON array sent as a form field. */
    private static JSONArray list(String text) {
        try {
            JSONArray a = JSON.parseArray(text);
            return a == null ? new JSONArray() : a;
        } catch (JSONException e) {
            throw ApiError.refuse("参数错误");
        }
    }

    private static String join(List<String> parts, String sep) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (sb.length() > 0) {
                sb.append(sep);
            }
            sb.append(p);
        }
        return sb.toString();
    }
}
