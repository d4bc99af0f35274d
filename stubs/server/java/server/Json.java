package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in server: small helpers for building answers.
 */
public final class Json {

    private Json() {
    }

    /** An ordered object from key/value pairs: obj("a", 1, "b", "x"). */
    public static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return o;
    }

    /** An array holding the items. */
    public static JSONArray arr(Collection<?> items) {
        JSONArray a = new JSONArray();
        a.addAll(items);
        return a;
    }

    /** A copy of the row with only these keys (keys the row lacks are left out). */
    public static JSONObject pick(JSONObject row, String... keys) {
        JSONObject o = new JSONObject(true);
        for (String k : keys) {
            if (row.containsKey(k)) {
                o.put(k, row.get(k));
            }
        }
        return o;
    }

    /** A field as text, "" when absent or null (the app splits some fields without a null check). */
    public static String text(JSONObject row, String key) {
        String v = row.getString(key);
        return v == null ? "" : v;
    }

    /** The rows from startIndex (0-based offset), at most pageSize of them. */
    public static <T> List<T> slice(List<T> rows, int startIndex, int pageSize) {
        int from = Math.max(0, Math.min(startIndex, rows.size()));
        int to = pageSize <= 0 ? rows.size() : Math.min(rows.size(), from + pageSize);
        return new ArrayList<T>(rows.subList(from, to));
    }

    /**
     * The usual offset page: {nextStartIndex, dataList}. nextStartIndex is the offset of the next
     * page, or 0 when this page is the last (Model.getEnd() is nextStartIndex <= 0).
     */
    public static JSONObject page(List<?> rows, int startIndex, int pageSize) {
        List<?> part = slice(rows, startIndex, pageSize);
        int next = Math.max(0, startIndex) + part.size();
        return obj("nextStartIndex", next < rows.size() ? next : 0, "dataList", arr(part));
    }

    /** Sorts rows by a long field, newest (largest) first. */
    public static List<JSONObject> newestFirst(List<JSONObject> rows, final String field) {
        List<JSONObject> out = new ArrayList<JSONObject>(rows);
        Collections.sort(out, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return compareField(b, a, field);
            }
        });
        return out;
    }

    /** Sorts rows by a field, oldest (smallest) first. */
    public static List<JSONObject> oldestFirst(List<JSONObject> rows, final String field) {
        List<JSONObject> out = new ArrayList<JSONObject>(rows);
        Collections.sort(out, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return compareField(a, b, field);
            }
        });
        return out;
    }

    static int compareField(JSONObject a, JSONObject b, String field) {
        Object x = a.get(field);
        Object y = b.get(field);
        if (x instanceof Number && y instanceof Number) {
            return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
        }
        return String.valueOf(x).compareTo(String.valueOf(y));
    }

    /** Parses a number sent as text; def when empty or not a number. */
    public static double num(String v, double def) {
        if (v == null || v.trim().length() == 0) {
            return def;
        }
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
