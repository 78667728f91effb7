package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Part of the stand-in backend (StubServer): its in-memory state. Every entity is a
 * LinkedHashMap<String,Object> keyed by the app's JSON key names, so a reply can hand it out;
 * each kind lives in a named list (list("tasks"), list("orders") ...). Handlers run under the
 * Store.class lock; a test reading the state from its own thread should lock it too.
 *
 * A user holds: phone, password (as the app sends it: plain), userkey, sign, date, isPerfect,
 * nickName, name, birthday, gread (gender "1"/"2"), logo (URL), universityId, universityName,
 * cityId, cityName, userClassId, userClassName, money (an Integer: the balance, 赏金), deviceNum.
 */
public class Store {
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private static final Map<String, List<Map<String, Object>>> lists = new HashMap<>();
    private static int id = 1000;
    /** The parsed stubs/data.json. */
    public static JsonObject data;
    public static final List<Map<String, Object>> users = list("users");

    public static synchronized List<Map<String, Object>> list(String name) {
        return lists.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public static synchronized int nextId() {
        return ++id;
    }

    /** A fresh copy of an array of the data file as maps (whole numbers as Long). */
    public static List<Map<String, Object>> rows(String dataKey) {
        return GSON.fromJson(data.get(dataKey), new TypeToken<List<Map<String, Object>>>() {}.getType());
    }

    /** Page pageno (from 1) of size rows. */
    static <T> List<T> page(List<T> all, int pageno, int size) {
        int from = Math.min(all.size(), Math.max(0, (pageno - 1) * size));
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** The first entity of the list whose key equals the value (compared as text), or null. */
    public static Map<String, Object> find(List<Map<String, Object>> list, String key, Object value) {
        for (Map<String, Object> m : list) {
            if (m.get(key) != null && Objects.equals(String.valueOf(m.get(key)), String.valueOf(value))) return m;
        }
        return null;
    }

    public static Map<String, Object> userByPhone(String phone) {
        return find(users, "phone", phone);
    }

    /** The user whose userkey (or userKey, as the mall sends it) the request carries; refused when unknown. */
    public static Map<String, Object> user(Req r) {
        String key = r.p("userkey", r.p("userKey"));
        Map<String, Object> u = key == null ? null : find(users, "userkey", key);
        if (u == null) throw new Refuse("请先登录");
        return u;
    }

    public static int money(Map<String, Object> user) {
        return ((Number) user.get("money")).intValue();
    }

    static void load(File file) throws IOException {
        try (Reader in = new FileReader(file, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        synchronized (Store.class) {
            users.clear();
            for (JsonElement e : data.getAsJsonArray("users")) {
                Map<String, Object> u = GSON.fromJson(e, new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
                u.put("money", ((Number) u.get("money")).intValue());
                u.put("logo", StubServer.url((String) u.get("logo")));
                users.add(u);
            }
        }
    }
}
