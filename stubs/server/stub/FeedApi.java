package stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stub.StubServer.route;

/**
 * Part of the stand-in backend (StubServer): the endpoints for the home feed: task lists, task types, banners, search.
 *
 * Reference data: data.json "taskTypes" (TaskType's keys: id, typeName, flag "1" a home tab / "2" a
 * filter choice, type "1" company tasks / "2" personal tasks of that category / "0" every task) and
 * "banners" (Banner's keys: taskId, imgUrl, type "1" company task / "2" personal task).
 * The feed lists the company tasks (CompanyApi.tasks(), at every school) and the personal tasks of
 * Store.list("tasks") (PublishApi) that are not unpaid, at the school asked (uid) or 全国 (uid "0"),
 * newest first; uid "0" asks every school. Each row has the keys of Task and CompanyTask.
 */
public class FeedApi {
    private static final int PAGE = 6;

    static void register() {
        route("task/getTaskListByType.json", r -> {
            Map<String, Object> u = Store.user(r), m = new LinkedHashMap<>();
            for (String k : new String[]{"universityId", "universityName", "cityId", "cityName"}) m.put(k, u.get(k));
            m.put("taskTypes", Store.data.get("taskTypes"));
            m.put("banner", Store.data.get("banners"));
            m.put("tasks", Store.page(rows(r.p("uid"), r.p("type"), r.p("taskTypeId")), r.i("pageno", 1), PAGE));
            return m;
        });
        route("task/getHotTaskList.json", r -> {
            List<Map<String, Object>> rows = rows(null, null, null);
            String type = r.p("type", "1");
            if (type.equals("1")) rows.removeIf(t -> !((List<?>) t.get("tags")).contains(1));
            if (type.equals("3")) rows.sort(Comparator.comparing(t -> -Integer.parseInt((String) t.get("participationCount"))));
            if (type.equals("4")) rows.sort(Comparator.comparing(t -> -Double.parseDouble((String) t.get("money"))));
            return Map.of("tasks", Store.page(rows, r.i("pageno", 1), PAGE));
        });
        route("task/searchTask.json", r -> {
            String word = r.need("keyword", "请输入搜索内容");
            List<Map<String, Object>> rows = rows(r.p("uid"), null, null);
            rows.removeIf(t -> !((String) t.get("taskName")).contains(word) && !((String) t.get("content")).contains(word));
            return Map.of("tasks", Store.page(rows, r.i("pageno", 1), r.i("limit", 10)));
        });
        route("task/getMyTaskCount.json", r -> {
            Map<String, Object> u = Store.user(r);
            int[] n = new int[4];
            for (Map<String, Object> t : Store.list("tasks")) {
                if (!u.get("userkey").equals(t.get("userkey"))) continue;
                if ("waiting".equals(t.get("status"))) n[0]++;
                if ("underway".equals(t.get("status"))) n[1]++;
                if ("evaluate".equals(t.get("status"))) n[2]++;
            }
            for (Map<String, Object> e : Store.list("notifications")) {
                if (u.get("userkey").equals(e.get("userkey")) && !Boolean.TRUE.equals(e.get("read"))) n[3]++;
            }
            return Map.of("electionCount", n[0], "underwayCount", n[1], "completeCount", n[2], "notifiCount", n[3]);
        });
    }

    /** The listed tasks at the school uid (null or "0": every school) of the kind type / category id, newest first (personal rows go in newest first, so equal dates keep that order). */
    private static List<Map<String, Object>> rows(String uid, String type, String typeId) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (!"2".equals(type)) {
            for (Map<String, Object> t : CompanyApi.tasks()) out.add(row(t, (List<?>) t.get("tags"), t.get("companyName"), t.get("companyLogo")));
        }
        for (Map<String, Object> t : "1".equals(type) ? new ArrayList<Map<String, Object>>() : Store.list("tasks")) {
            boolean here = uid == null || uid.equals("0") || uid.equals(t.get("uid")) || "0".equals(t.get("uid"));
            boolean kind = !"2".equals(type) || ((List<?>) t.get("taskTypeIds")).contains(typeId);
            if (!here || !kind || "unpaid".equals(t.get("status"))) continue;
            Map<String, Object> p = Store.find(Store.users, "userkey", t.get("userkey"));
            out.add(0, row(t, tags(t), p.get("nickName"), p.get("logo")));
        }
        out.sort(Comparator.comparing((Map<String, Object> t) -> (String) t.get("createDate")).reversed());
        return out;
    }

    private static Map<String, Object> row(Map<String, Object> t, List<?> tags, Object by, Object byLogo) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[]{"id", "type", "taskName", "logo", "content", "money", "startDate", "createDate"}) m.put(k, t.get(k));
        List<Integer> marks = new ArrayList<>();
        for (Object o : tags) marks.add(((Number) o).intValue());
        m.put("tags", marks);
        m.put("companyName", by);
        m.put("companyLogo", byLogo);
        m.put("participationCount", t.get("takers") == null ? t.get("participationCount") : String.valueOf(((List<?>) t.get("takers")).size()));
        return m;
    }

    /** A personal task's marks: 2 new (today), 3 hot (3 or more takers), 4 rich (100 or more), 10 underway, 11 ended. */
    private static List<Integer> tags(Map<String, Object> t) {
        List<Integer> tags = new ArrayList<>();
        String now = OrderApi.now();
        if (now.substring(0, 10).equals(((String) t.get("createDate")).substring(0, 10))) tags.add(2);
        if (((List<?>) t.get("takers")).size() >= 3) tags.add(3);
        if (Integer.parseInt((String) t.get("money")) >= 100) tags.add(4);
        if ("underway".equals(t.get("status"))) tags.add(10);
        else if (!"waiting".equals(t.get("status")) || now.compareTo((String) t.get("endDate")) > 0) tags.add(11);
        return tags;
    }
}
