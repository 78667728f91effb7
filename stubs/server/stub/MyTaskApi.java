package stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stub.StubServer.route;

/**
 * Part of the stand-in backend (StubServer): the endpoints for my tasks, my comments, notifications, the balance log.
 *
 * Lists the tasks TaskLifeApi moves (task and taker states at the top of TaskLifeApi.java), the
 * evaluations and the notifications it keeps. Reading a page of notifications marks them read (read).
 */
public class MyTaskApi {
    /** getMyTask's type 1..5: the publisher's tasks by status. */
    private static final String[] MINE = {"", "waiting", "underway", "evaluate", "done", "unpaid"};

    static void register() {
        route("task/getMyTask.json", r -> {
            Map<String, Object> u = Store.user(r);
            String status = MINE[range(r.i("type", 0), 5)];
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> t : Store.list("tasks")) {
                if (u.get("userkey").equals(t.get("userkey")) && status.equals(t.get("status"))) {
                    Map<String, Object> row = row(t);
                    // an unpaid row is paid from the list: its money is the whole fee
                    if ("unpaid".equals(status)) row.put("money", String.valueOf(t.get("fee")));
                    rows.add(0, row);
                }
            }
            return Map.of("tasks", Store.page(rows, r.i("pageno", 1), r.i("limit", 6)));
        });
        // type 1 applied, 2 working (company tasks taken or submitted), 3 to review, 4 done (company tasks settled)
        route("task/getMyReceiveTask.json", r -> {
            Map<String, Object> u = Store.user(r);
            int type = range(r.i("type", 0), 4);
            List<Map<String, Object>> rows = new ArrayList<>();
            List<String> dates = new ArrayList<>();
            for (Map<String, Object> t : Store.list("tasks")) {
                Map<String, Object> e = TaskLifeApi.taker(t, (String) u.get("userkey"));
                int code = TaskLifeApi.code(e);
                if (e != null && type == (code == 10 ? 2 : code == 4 ? 3 : code == 5 ? 4 : code)) add(rows, dates, row(t), (String) e.get("date"));
            }
            for (Map<String, Object> e : Store.list("companyTaskUsers")) {
                String s = (String) e.get("status");
                if (!u.get("phone").equals(e.get("phone")) || type != ("4".equals(s) ? 4 : 2)) continue;
                Map<String, Object> t = Store.find(Store.rows("companyTasks"), "id", e.get("taskId"));
                if (t != null) add(rows, dates, row(t), (String) e.get("date"));
            }
            return Map.of("tasks", Store.page(rows, r.i("pageno", 1), r.i("limit", 6)));
        });
        route("user/getUserEvaluation.json", r -> {
            Map<String, Object> u = Store.user(r);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> v : Store.list("evaluations")) {
                if (!u.get("userkey").equals(v.get("userkey"))) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                for (String k : new String[]{"content", "createDate", "grade"}) m.put(k, v.get(k));
                m.put("commentUser", TaskLifeApi.author(Store.find(Store.users, "userkey", v.get("createUserKey"))));
                rows.add(0, m);
            }
            return Map.of("evaluations", Store.page(rows, r.i("pageno", 1), r.i("limit", 6)), "totalCount", rows.size());
        });
        route("user/getUserNotifications.json", r -> {
            Map<String, Object> u = Store.user(r);
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> n : Store.list("notifications")) {
                if (u.get("userkey").equals(n.get("userkey"))) mine.add(0, n);
            }
            List<Map<String, Object>> page = Store.page(mine, r.i("pageno", 1), 6);
            for (Map<String, Object> n : page) n.put("read", true);
            return Map.of("notifications", page);
        });
        route("user/delNotification.json", r -> {
            Map<String, Object> n = Store.find(Store.list("notifications"), "id", r.p("notifId"));
            if (n == null) throw new Refuse("消息不存在");
            Store.list("notifications").remove(n);
            return Map.of("message", "删除成功");
        });
    }

    private static int range(int type, int max) {
        if (type < 1 || type > max) throw new Refuse("参数错误");
        return type;
    }

    /** A task as a MyTaskItem row. */
    private static Map<String, Object> row(Map<String, Object> t) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[]{"id", "type", "logo", "taskName", "startDate", "content", "money", "orderNo"}) {
            if (t.get(k) != null) m.put(k, String.valueOf(t.get(k)));
        }
        return m;
    }

    /** Adds the row in its place, newest date first. */
    private static void add(List<Map<String, Object>> rows, List<String> dates, Map<String, Object> row, String date) {
        int i = 0;
        while (i < dates.size() && dates.get(i).compareTo(date) > 0) i++;
        rows.add(i, row);
        dates.add(i, date);
    }
}
