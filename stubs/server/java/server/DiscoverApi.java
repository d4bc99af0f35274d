package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: the Discover tab of dao/DiscoverDao: articles (table articles, type 0 中医好文,
 * 1 名家医案), lectures (table lectures, type 0 activity open for sign-up, 1 course; remark 1 once
 * endDate is past), sign-ups (activityApplies), the doctor's collections (collections; type as
 * DetailActivity uses it: 0/1 an article, 2/3 a lecture) and the red-dot counts. Seed:
 * seed-discover.json.
 */
public class DiscoverApi implements Api {

    @Override
    public void register(Router r, final Store s) {
        s.load(MedicineApi.seed("/seed-discover.json"));

        r.on("/hmdm/message/2.0/getFindRedMsg.do", new Handler() {
            public Object handle(Req q) {
                return Json.obj("chineseNum", newer(s, "articles", 0, q.opt("chineseDate", "")),
                        "famousNum", newer(s, "articles", 1, q.opt("famousDate", "")),
                        "courseNum", newer(s, "lectures", 1, q.opt("courseDate", "")),
                        "activityNum", newer(s, "lectures", 0, q.opt("activityDate", "")));
            }
        });
        r.on("/hmfind/article/2.0/getArticle.do", new Handler() {
            public Object handle(Req q) {
                int type = q.integer("type", 0);
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject a : Json.newestFirst(s.where("articles", "type", type), "publishTime")) {
                    rows.add(article(s, a));
                }
                return Json.page(rows, q.integer("startIndex", 0), q.integer("pageSize", 12));
            }
        });
        r.on("/hmfind/article/2.0/getArticleById.do", new Handler() {
            public Object handle(Req q) {
                return article(s, s.get("articles", q.str("id"), "文章不存在"));
            }
        });
        r.on("/hmfind/activity/2.0/getActivity.do", new Handler() {
            public Object handle(Req q) {
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject l : Json.newestFirst(s.table("lectures"), "publishTime")) {
                    rows.add(lecture(s, l));
                }
                return Json.page(rows, q.integer("startIndex", 0), q.integer("pageSize", 12));
            }
        });
        r.on("/hmfind/activity/2.0/getActivityDetail.do", new Handler() {
            public Object handle(Req q) {
                return lecture(s, s.get("lectures", q.str("id"), "讲堂不存在"));
            }
        });
        r.on("/hmfind/article/2.0/updateClickNum.do", new Handler() {
            public Object handle(Req q) {
                JSONObject a = s.get("articles", q.str("id"), "文章不存在");
                a.put("clickNum", a.getIntValue("clickNum") + 1);
                return null;
            }
        });
        r.on("/hmfind/activity/2.0/updateClickNum.do", new Handler() {
            public Object handle(Req q) {
                JSONObject l = s.get("lectures", q.str("id"), "讲堂不存在");
                l.put("clickNum", l.getIntValue("clickNum") + 1);
                return null;
            }
        });
        r.on("/hmfind/activity/2.0/addActivityApply.do", new Handler() {
            public Object handle(Req q) {
                JSONObject l = s.get("lectures", q.str("activityId"), "活动不存在");
                if (l.getIntValue("type") != 0) {
                    throw ApiError.refuse("该课程无需报名");
                }
                if (ended(l)) {
                    throw ApiError.refuse("活动已结束");
                }
                String name = q.opt("patientName", "").trim();
                String mobile = q.opt("mobile", "").trim();
                if (name.length() == 0) {
                    throw ApiError.refuse("请填写您的姓名");
                }
                if (!mobile.matches("1\\d{10}")) {
                    throw ApiError.refuse("请填写正确的手机号");
                }
                for (JSONObject a : s.where("activityApplies", "activityId", l.getString("id"))) {
                    if (a.getLongValue("doctorId") == q.doctorId() || mobile.equals(a.getString("mobile"))) {
                        throw ApiError.refuse("您已报名该活动");
                    }
                }
                s.insert("activityApplies", Json.obj("activityId", l.getLongValue("id"), "doctorId", q.doctorId(),
                        "patientName", name, "mobile", mobile, "hospital", q.opt("hospital", ""),
                        "department", q.opt("department", ""), "profession", q.opt("profession", ""),
                        "createTime", s.nowText()));
                return null;
            }
        });
        r.on("/hmfind/collection/2.0/addCollection.do", new Handler() {
            public Object handle(Req q) {
                int type = q.integer("type", -1);
                JSONObject item = item(s, q.str("articleId"), type);
                JSONObject old = collection(s, q.doctorId(), item.getString("id"), type);
                if (old != null) {
                    s.table("collections").remove(old);
                    return null;
                }
                long now = s.now();
                s.insert("collections", Json.obj("doctorId", q.doctorId(), "articleId", item.getLongValue("id"),
                        "type", type,
                        "title", q.has("title") ? q.str("title") : Json.text(item, "title"),
                        "pic", q.has("pic") ? q.str("pic") : Json.text(item, "pic"),
                        "createDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(now)),
                        "createTime", now));
                return null;
            }
        });
        r.on("/hmfind/collection/2.0/getCollectionByCondition.do", new Handler() {
            public Object handle(Req q) {
                JSONObject c = collection(s, q.doctorId(), q.str("articleId"), q.integer("type", -1));
                return c == null ? null : collectionItem(s, c);
            }
        });
        r.on("/hmfind/collection/2.0/getCollection.do", new Handler() {
            public Object handle(Req q) {
                // one entry per day, newest first; pages count days
                Map<String, JSONArray> days = new LinkedHashMap<String, JSONArray>();
                for (JSONObject c : Json.newestFirst(s.where("collections", "doctorId", q.doctorId()), "createTime")) {
                    String day = Json.text(c, "createDate");
                    if (!days.containsKey(day)) {
                        days.put(day, new JSONArray());
                    }
                    days.get(day).add(collectionItem(s, c));
                }
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (Map.Entry<String, JSONArray> e : days.entrySet()) {
                    rows.add(Json.obj("createDate", e.getKey(), "childs", e.getValue()));
                }
                return Json.page(rows, q.integer("startIndex", 0), q.integer("pageSize", 12));
            }
        });
    }

    /** Items of the table and type published after the date the tab was last opened ("" = never). */
    private static int newer(Store s, String table, int type, String since) {
        int n = 0;
        for (JSONObject row : s.where(table, "type", type)) {
            if (Json.text(row, "publishTime").compareTo(since) > 0) {
                n++;
            }
        }
        return n;
    }

    private static String page(Store s, String kind, JSONObject row) {
        return Json.text(s.config(), "h5Root") + "/find/" + kind + ".html?id=" + row.getString("id");
    }

    /** ArticleEntity. */
    private static JSONObject article(Store s, JSONObject a) {
        return Json.obj("id", a.getString("id"), "title", Json.text(a, "title"), "pic", Json.text(a, "pic"),
                "content", page(s, "article", a), "shareContent", Json.text(a, "shareContent"),
                "shareUrl", page(s, "share", a), "clickNum", a.getIntValue("clickNum"));
    }

    private static boolean ended(JSONObject l) {
        return Json.text(l, "endDate").compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0;
    }

    /** LectureEntity. */
    private static JSONObject lecture(Store s, JSONObject l) {
        return Json.obj("id", l.getString("id"), "type", l.getIntValue("type"), "title", Json.text(l, "title"),
                "pic", Json.text(l, "pic"), "content", page(s, "activity", l),
                "shareContent", Json.text(l, "shareContent"), "shareUrl", page(s, "share", l),
                "clickNum", l.getIntValue("clickNum"), "remark", ended(l) ? 1 : 0);
    }

    /** The article (type 0/1) or lecture (type 2 activity, 3 course) a collection points at. */
    private static JSONObject item(Store s, String id, int type) {
        JSONObject row;
        if (type == 0 || type == 1) {
            row = s.find("articles", id);
        } else if (type == 2 || type == 3) {
            row = s.find("lectures", id);
        } else {
            throw ApiError.refuse("参数错误 type");
        }
        if (row == null || row.getIntValue("type") != type % 2) {
            throw ApiError.refuse("内容不存在");
        }
        return row;
    }

    private static JSONObject collection(Store s, long doctorId, String articleId, int type) {
        for (JSONObject c : s.where("collections", "doctorId", doctorId)) {
            if (c.getIntValue("type") == type && String.valueOf(articleId).equals(c.getString("articleId"))) {
                return c;
            }
        }
        return null;
    }

    /** CollectionItemEntity, with the live click count and state of what it points at. */
    private static JSONObject collectionItem(Store s, JSONObject c) {
        int type = c.getIntValue("type");
        boolean isLecture = type >= 2;
        JSONObject row = s.find(isLecture ? "lectures" : "articles", c.getString("articleId"));
        JSONObject o = Json.obj("type", type, "articleId", c.getString("articleId"), "title", Json.text(c, "title"),
                "pic", Json.text(c, "pic"), "articleUrl", "", "shareContent", "", "shareUrl", "",
                "number", 0, "remark", 0);
        if (row != null) {
            JSONObject live = isLecture ? lecture(s, row) : article(s, row);
            o.put("articleUrl", live.getString("content"));
            o.put("shareContent", live.getString("shareContent"));
            o.put("shareUrl", live.getString("shareUrl"));
            o.put("number", live.getIntValue("clickNum"));
            o.put("remark", isLecture ? live.getIntValue("remark") : 0);
        }
        return o;
    }
}
