package stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stub.StubServer.route;

/**
 * Part of the stand-in backend (StubServer): the endpoints for company tasks (video, download, question).
 *
 * The tasks are reference data: data.json "companyTasks", each with the CompanyTask bean's keys (id a
 * numeric string, type "1", taskType "1" download / "2" questionnaire / "3" video, images as URLs),
 * androidUrl (download), videoUrl (video), questions (Question's keys: id, content, type 1 single /
 * 3 multiple choice, flag 1 optional, answers [{id, desc}]) and settled (phones whose review is done).
 * tasks() answers them with participationCount counted from the takers.
 *
 * Store.list("companyTaskUsers") holds one entry per user who took a company task:
 *   taskId   the task's id (String)
 *   phone    the taker's phone
 *   status   "2" accepted (in progress), "3" submitted (审核中), "4" reviewed (已结算), as taskVsUserStatus
 *   date     when taken, "yyyy-MM-dd HH:mm:ss"
 *   img      the uploaded screenshot's URL (download task, once submitted)
 *   answers  the submitted answers as sent: chooseAnswer (questionnaire) or answers (video)
 */
public class CompanyApi {
    private static final int PAGE = 5;

    static void register() {
        for (Map<String, Object> t : Store.rows("companyTasks")) {
            if (t.get("settled") == null) continue;
            for (Object phone : (List<?>) t.get("settled")) {
                entry(String.valueOf(t.get("id")), String.valueOf(phone), "4");
            }
        }

        route("task/getTaskIntro.json", r -> {
            Map<String, Object> u = Store.user(r), t = task(r);
            Map<String, Object> e = taken(t, u), m = new LinkedHashMap<>();
            for (String k : new String[]{"id", "type", "taskType", "taskName", "content", "createDate", "startDate",
                    "money", "logo", "companyName", "companyLogo", "images", "participationCount"}) m.put(k, t.get(k));
            m.put("taskId", t.get("id"));
            m.put("taskVsUser", e != null);
            m.put("taskVsUserStatus", e == null ? "-1" : e.get("status"));
            return m;
        });
        route("task/electionTask.json", r -> {
            if (!"1".equals(r.p("taskType"))) return TaskLifeApi.elect(r);
            Map<String, Object> u = Store.user(r), t = task(r);
            if (taken(t, u) != null) throw new Refuse("您已接受过该任务");
            entry((String) t.get("id"), (String) u.get("phone"), "2");
            return Map.of("message", "接受任务成功");
        });

        route("task/getDowloadTask.json", r -> Map.of("androidUrl", working(r, "1", false).get("androidUrl")));
        route("task/submitDownloadTask.json", r -> {
            Map<String, Object> t = working(r, "1", true);
            if (r.files.get("img") == null) throw new Refuse("请上传图片");
            Map<String, Object> e = taken(t, Store.user(r));
            e.put("img", StubServer.save(r.files.get("img"), r.fileNames.get("img")));
            e.put("status", "3");
            return Map.of("message", "提交成功，等待审核");
        });

        route("task/getQuestionTask.json", r -> {
            List<?> qs = (List<?>) working(r, "2", false).get("questions");
            int page = Math.max(1, r.i("pageno", 1)), from = Math.min(qs.size(), (page - 1) * PAGE);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("totalPage", (qs.size() + PAGE - 1) / PAGE);
            m.put("totalSize", qs.size());
            m.put("questions", qs.subList(from, Math.min(qs.size(), from + PAGE)));
            return m;
        });
        route("task/submitQuestionTask.json", r -> submit(r, "2", "chooseAnswer"));

        route("task/getVideoTask.json", r -> {
            Map<String, Object> t = working(r, "3", false);
            return Map.of("videoUrl", t.get("videoUrl"), "questions", t.get("questions"));
        });
        route("task/submitVideoTask.json", r -> submit(r, "3", "answers"));
    }

    /** The company tasks of the data file, each with participationCount from its takers. */
    public static List<Map<String, Object>> tasks() {
        List<Map<String, Object>> out = Store.rows("companyTasks");
        for (Map<String, Object> t : out) {
            int n = 0;
            for (Map<String, Object> e : Store.list("companyTaskUsers")) if (t.get("id").equals(e.get("taskId"))) n++;
            t.put("participationCount", String.valueOf(n));
        }
        return out;
    }

    private static Map<String, Object> task(Req r) {
        Map<String, Object> t = Store.find(tasks(), "id", r.need("taskId", "任务不存在"));
        if (t == null) throw new Refuse("任务不存在");
        return t;
    }

    private static Map<String, Object> taken(Map<String, Object> t, Map<String, Object> u) {
        for (Map<String, Object> e : Store.list("companyTaskUsers")) {
            if (t.get("id").equals(e.get("taskId")) && u.get("phone").equals(e.get("phone"))) return e;
        }
        return null;
    }

    private static Map<String, Object> entry(String taskId, String phone, String status) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("taskId", taskId);
        e.put("phone", phone);
        e.put("status", status);
        e.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        Store.list("companyTaskUsers").add(e);
        return e;
    }

    /** The task of the request, of this kind, which this user has taken (and, to submit, not yet submitted). */
    private static Map<String, Object> working(Req r, String taskType, boolean submitting) {
        Map<String, Object> t = task(r), e = taken(t, Store.user(r));
        if (!taskType.equals(t.get("taskType"))) throw new Refuse("任务类型不符");
        if (e == null) throw new Refuse("请先接受任务");
        if (submitting && !"2".equals(e.get("status"))) throw new Refuse("您已提交过该任务");
        return t;
    }

    /** Checks "qid-aid#aid,qid-,..." against the task's questions and marks the task submitted. */
    @SuppressWarnings("unchecked")
    private static Object submit(Req r, String taskType, String field) {
        Map<String, Object> t = working(r, taskType, true);
        Map<String, Set<String>> chosen = new LinkedHashMap<>();
        for (String pair : r.p(field, "").split(",")) {
            if (pair.isEmpty()) continue;
            int dash = pair.indexOf('-');
            if (dash < 0) throw new Refuse("答案格式错误");
            Set<String> ids = new HashSet<>();
            for (String a : pair.substring(dash + 1).split("#")) if (!a.isEmpty()) ids.add(a);
            chosen.put(pair.substring(0, dash), ids);
        }
        List<Map<String, Object>> qs = (List<Map<String, Object>>) t.get("questions");
        for (int i = 0; i < qs.size(); i++) {
            Map<String, Object> q = qs.get(i);
            Set<String> ids = chosen.remove(String.valueOf(q.get("id")));
            if (ids == null) ids = new HashSet<>();
            if (ids.isEmpty() && ((Number) q.get("flag")).intValue() != 1) throw new Refuse("请回答第" + (i + 1) + "题");
            if (ids.size() > 1 && ((Number) q.get("type")).intValue() == 1) throw new Refuse("第" + (i + 1) + "题只能选一项");
            List<String> known = new ArrayList<>();
            for (Map<String, Object> a : (List<Map<String, Object>>) q.get("answers")) known.add(String.valueOf(a.get("id")));
            if (!known.containsAll(ids)) throw new Refuse("第" + (i + 1) + "题的答案不存在");
        }
        if (!chosen.isEmpty()) throw new Refuse("题目不存在");
        Map<String, Object> e = taken(t, Store.user(r));
        e.put("answers", r.p(field));
        e.put("status", "3");
        return Map.of("message", "提交成功，等待审核");
    }
}
