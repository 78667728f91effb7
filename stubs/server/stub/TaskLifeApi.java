package stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stub.StubServer.route;

/**
 * Part of the stand-in backend (StubServer): the endpoints for a task's life: detail, taking it, comments, cancelling, completing.
 *
 * It works on PublishApi's personal tasks (Store.list("tasks"); keys and task states at the top of
 * PublishApi.java) and moves them; a task's status follows its takers (update()): "waiting" while fewer
 * takers are chosen than taskCount, else "underway" while one is working, "evaluate" while one waits for
 * the two evaluations, else "done"; "unpaid" stays until paid, a settled task stays "done". A task takes
 * applicants (is not forbid) only while "waiting" and before its endDate.
 * Keys this file adds to a taker (a row of the task's takers):
 *   date      when it last moved, "yyyy-MM-dd HH:mm:ss" (shown in the people lists)
 *   status    one more state: "cancelled" (a cancel request was agreed; listed with evaluationList)
 *   cancel    a pending cancel request: "create" (the publisher asked) or "receive" (the taker asked)
 *   rated     true once the publisher rated the taker; reviewed (and review, the text) once the taker
 *             reviewed the task; with both, "complete" becomes "evaluation"
 * Its taskVsUserStatus for the taker: 1 election, 2 underway (10 with a cancel pending), 4 complete and not
 * reviewed yet, 5 reviewed, evaluation or cancelled (交易完成).
 * Keys this file adds to a task: settled (true once taskClearing paid the takers).
 * Lists of its own:
 *   Store.list("taskComments")  {id, taskId, userkey, content, createDate}
 *   Store.list("taskPraises")   {taskId, userkey, isPraise "1" praise / "2" tread}, one a user a task
 *   Store.list("evaluations")   {id, taskId, userkey (the taker rated), createUserKey, content, grade "1".."5", createDate}
 *   Store.list("notifications") {id, userkey (to whom), title, content, createDate, type ("2" with isReview "1":
 *       a cancel request to answer; "1" a plain message), isReview, notifType ("1" the publisher asks the
 *       taker, "2" the taker asks the publisher), taskId, taskType, producer (the sender's userkey), read (true once listed)}
 * taskClearing pays into the balance log as OrderApi.log does (Store.list("moneyLog"), see OrderApi.java).
 */
public class TaskLifeApi {
    static final int COMMENT_PAGE = 6;

    static void register() {
        route("task/getIndividualTaskDetail.json", r -> {
            Map<String, Object> u = Store.user(r), t = task(r.p("taskId"));
            Map<String, Object> e = taker(t, (String) u.get("userkey")), task = new LinkedHashMap<>(), m = new LinkedHashMap<>();
            for (String k : new String[]{"id", "taskName", "content", "money", "startDate", "endDate", "createDate"}) task.put(k, t.get(k));
            task.put("logoUrl", t.get("logo"));
            Map<String, Object> owner = person(Store.find(Store.users, "userkey", t.get("userkey")), null);
            m.put("user", owner);
            m.put("users", owner);
            m.put("task", task);
            m.put("images", t.get("images") == null ? List.of() : t.get("images"));
            m.put("types", t.get("types") == null ? List.of() : t.get("types"));
            m.put("electionList", people(t, "election"));
            m.put("underwayList", people(t, "underway"));
            m.put("completeList", people(t, "complete"));
            m.put("evaluationList", people(t, "evaluation", "cancelled"));
            List<Map<String, Object>> comments = comments(t);
            m.put("comments", comments);
            m.put("commentCount", comments.size());
            m.put("praiseCount", String.valueOf(votes(t, "1")));
            m.put("treadCount", String.valueOf(votes(t, "2")));
            m.put("isCreateTaskUser", u.get("userkey").equals(t.get("userkey")));
            m.put("forbid", !open(t));
            m.put("taskVsUser", e != null);
            m.put("isPraise", vote(t, u) != null);
            m.put("taskEvaluate", e != null && Boolean.TRUE.equals(e.get("reviewed")));
            m.put("taskVsUserStatus", code(e));
            return m;
        });
        route("task/getTaskComment.json", r -> {
            List<Map<String, Object>> all = comments(task(r.p("taskId")));
            return Map.of("comments", Store.page(all, r.i("pageno", 1), COMMENT_PAGE));
        });
        route("task/addComment.json", r -> {
            Map<String, Object> u = Store.user(r), t = task(r.p("taskId"));
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("id", Store.nextId());
            c.put("taskId", t.get("id"));
            c.put("userkey", u.get("userkey"));
            c.put("content", r.need("content", "评论内容不能为空").trim());
            c.put("createDate", OrderApi.now());
            Store.list("taskComments").add(c);
            return Map.of("message", "评论成功");
        });
        route("task/addTaskPraise.json", r -> {
            Map<String, Object> u = Store.user(r), t = task(r.p("taskId"));
            String kind = r.p("isPraise");
            if (!"1".equals(kind) && !"2".equals(kind)) throw new Refuse("参数错误");
            if (vote(t, u) != null) throw new Refuse("您已经评价过该任务了");
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("taskId", t.get("id"));
            v.put("userkey", u.get("userkey"));
            v.put("isPraise", kind);
            Store.list("taskPraises").add(v);
            return Map.of("message", "1".equals(kind) ? "点赞成功" : "点踩成功");
        });
        route("task/reviewTaskElectionUser.json", r -> {
            Map<String, Object> t = task(r.p("taskId"));
            owner(r.p("createUserKey"), t);
            Map<String, Object> e = taker(t, r.p("userkey"));
            if (e == null || !"election".equals(e.get("status"))) throw new Refuse("该用户没有参与竞选");
            if (!open(t)) throw new Refuse("该任务已停止接单");
            move(t, e, "underway");
            return Map.of("message", "已让对方接单");
        });
        route("task/reviewTaskUnderwayUser.json", r -> {
            Map<String, Object> t = task(r.p("taskId"));
            owner(r.p("createUserKey"), t);
            Map<String, Object> e = underway(t, r.p("userkey"), "该用户不在进行中", "该接单有待处理的取消申请");
            move(t, e, "complete");
            return Map.of("message", "已确认对方完成任务");
        });
        route("task/createCancelTask.json", r -> {
            Map<String, Object> t = task(r.p("taskId")), owner = owner(r.p("createUserKey"), t);
            Map<String, Object> e = underway(t, r.p("userkey"), "该用户不在进行中", "已有取消申请，请等待处理");
            e.put("cancel", "create");
            notify((String) e.get("userkey"), "取消任务申请", owner.get("nickName") + "申请取消您接的任务“" + t.get("taskName") + "”",
                    "2", "1", "1", t, (String) owner.get("userkey"));
            return Map.of("message", "取消申请已提交，请等待对方确认");
        });
        route("task/receiveCancelTask.json", r -> {
            Map<String, Object> u = Store.user(r), t = task(r.p("taskId"));
            Map<String, Object> e = underway(t, (String) u.get("userkey"), "任务不在进行中，不能取消", "已有取消申请，请等待处理");
            e.put("cancel", "receive");
            notify((String) t.get("userkey"), "取消任务申请", u.get("nickName") + "申请取消任务“" + t.get("taskName") + "”",
                    "2", "1", "2", t, (String) u.get("userkey"));
            return Map.of("message", "取消申请已提交，请等待对方确认");
        });
        // The taker answers the publisher's request (notifType "1"), the publisher the taker's ("2").
        route("task/receiveReviewCancelTask.json", r -> {
            Map<String, Object> u = Store.user(r);
            return answer(r, u, (String) u.get("userkey"), "1", "create");
        });
        route("task/createReviewCancelTask.json", r -> {
            Map<String, Object> u = Store.find(Store.users, "userkey", r.p("createUserKey"));
            if (u == null) throw new Refuse("请先登录");
            return answer(r, u, r.p("userkey"), "2", "receive");
        });
        route("task/addUserEvaluate.json", r -> {
            Map<String, Object> t = task(r.p("taskId"));
            owner(r.p("createUserKey"), t);
            Map<String, Object> e = taker(t, r.p("userkey"));
            if (e == null || !"complete".equals(e.get("status")) && !"evaluation".equals(e.get("status"))) throw new Refuse("该用户尚未完成任务");
            if (Boolean.TRUE.equals(e.get("rated"))) throw new Refuse("您已评价过该用户");
            int score = r.i("score", 0);
            if (score < 1 || score > 5) throw new Refuse("请评分");
            String content = r.need("content", "请填写评论内容");
            if (content.length() < 10) throw new Refuse("内容至少10个字");
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("id", Store.nextId());
            v.put("taskId", t.get("id"));
            v.put("userkey", e.get("userkey"));
            v.put("createUserKey", t.get("userkey"));
            v.put("content", content);
            v.put("grade", String.valueOf(score));
            v.put("createDate", OrderApi.now());
            Store.list("evaluations").add(v);
            e.put("rated", true);
            if (Boolean.TRUE.equals(e.get("reviewed"))) move(t, e, "evaluation");
            return Map.of("message", "评价成功");
        });
        route("task/addTaskEvaluate.json", r -> {
            Map<String, Object> u = Store.user(r), t = task(r.p("taskId"));
            Map<String, Object> e = taker(t, (String) u.get("userkey"));
            if (e == null || !"complete".equals(e.get("status"))) throw new Refuse("任务尚未完成，不能评价");
            if (Boolean.TRUE.equals(e.get("reviewed"))) throw new Refuse("您已评价过该任务");
            String content = r.need("content", "评论内容不能为空!");
            if (content.length() < 10 || content.length() > 500) throw new Refuse("评论内容长度应为10-500个字符!");
            e.put("reviewed", true);
            e.put("review", content);
            if (Boolean.TRUE.equals(e.get("rated"))) move(t, e, "evaluation");
            return Map.of("message", "评价成功");
        });
        route("task/taskClearing.json", r -> {
            Map<String, Object> u = Store.user(r), t = task(r.p("taskId"));
            if (!u.get("userkey").equals(t.get("userkey"))) throw new Refuse("只有发布者可以清算");
            if (Boolean.TRUE.equals(t.get("settled"))) throw new Refuse("该任务已清算");
            if ("unpaid".equals(t.get("status"))) throw new Refuse("该任务尚未支付");
            if (open(t)) throw new Refuse("任务仍在接单中，不能清算");
            for (Map<String, Object> e : takers(t)) {
                if ("underway".equals(e.get("status"))) throw new Refuse("还有接单人的任务在进行中，不能清算");
            }
            int money = Integer.parseInt(String.valueOf(t.get("money")));
            for (Map<String, Object> e : takers(t)) {
                if (money == 0 || !"complete".equals(e.get("status")) && !"evaluation".equals(e.get("status"))) continue;
                Map<String, Object> taker = Store.find(Store.users, "userkey", e.get("userkey"));
                taker.put("money", Store.money(taker) + money);
                OrderApi.log(taker, money, "任务赏金：" + t.get("taskName"));
            }
            t.put("settled", true);
            t.put("status", "done");
            return Map.of("message", "清算成功");
        });
    }

    /** Taking a personal task (electionTask.json with taskType other than "1"); CompanyApi routes it here. */
    public static Object elect(Req r) {
        Map<String, Object> u = Store.user(r), t = task(r.p("taskId"));
        if (u.get("userkey").equals(t.get("userkey"))) throw new Refuse("不能参与自己发布的任务");
        if (taker(t, (String) u.get("userkey")) != null) throw new Refuse("您已参与过该任务");
        if (!open(t)) throw new Refuse("该任务已停止接单");
        if (!"0".equals(String.valueOf(t.get("uid"))) && !String.valueOf(t.get("uid")).equals(String.valueOf(u.get("universityId")))) {
            throw new Refuse("该任务仅限" + t.get("uvName") + "的同学参与");
        }
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("userkey", u.get("userkey"));
        e.put("status", "election");
        e.put("date", OrderApi.now());
        takers(t).add(e);
        return Map.of("message", "参与竞选成功");
    }

    /** The personal task of the id, refused when there is none. */
    static Map<String, Object> task(String id) {
        Map<String, Object> t = Store.find(Store.list("tasks"), "id", id);
        if (t == null) throw new Refuse("任务不存在");
        return t;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> takers(Map<String, Object> t) {
        return (List<Map<String, Object>>) t.computeIfAbsent("takers", k -> new ArrayList<Map<String, Object>>());
    }

    static Map<String, Object> taker(Map<String, Object> t, String userkey) {
        return Store.find(takers(t), "userkey", userkey);
    }

    /** Taker code as the detail's taskVsUserStatus (see the top); 0 for no relation. */
    static int code(Map<String, Object> e) {
        if (e == null) return 0;
        switch ((String) e.get("status")) {
            case "election": return 1;
            case "underway": return e.get("cancel") == null ? 2 : 10;
            case "complete": return Boolean.TRUE.equals(e.get("reviewed")) ? 5 : 4;
            default: return 5;
        }
    }

    static boolean open(Map<String, Object> t) {
        return "waiting".equals(t.get("status")) && OrderApi.now().compareTo(String.valueOf(t.get("endDate"))) <= 0;
    }

    /** The task's publisher, when the user of the key is that publisher. */
    private static Map<String, Object> owner(String userkey, Map<String, Object> t) {
        Map<String, Object> u = Store.find(Store.users, "userkey", userkey);
        if (u == null) throw new Refuse("请先登录");
        if (!u.get("userkey").equals(t.get("userkey"))) throw new Refuse("只有发布者可以操作");
        return u;
    }

    /** The taker working on the task; with pending, refused too while a cancel request waits for its answer. */
    private static Map<String, Object> underway(Map<String, Object> t, String userkey, String message, String pending) {
        Map<String, Object> e = taker(t, userkey);
        if (e == null || !"underway".equals(e.get("status"))) throw new Refuse(message);
        if (e.get("cancel") != null) throw new Refuse(pending);
        return e;
    }

    private static void move(Map<String, Object> t, Map<String, Object> e, String status) {
        e.put("status", status);
        e.put("date", OrderApi.now());
        update(t);
    }

    /** Sets the task's status from its takers (see the top). */
    static void update(Map<String, Object> t) {
        if ("unpaid".equals(t.get("status")) || Boolean.TRUE.equals(t.get("settled"))) return;
        int chosen = 0, underway = 0, complete = 0;
        for (Map<String, Object> e : takers(t)) {
            Object s = e.get("status");
            if ("underway".equals(s)) underway++;
            if ("complete".equals(s)) complete++;
            if ("underway".equals(s) || "complete".equals(s) || "evaluation".equals(s)) chosen++;
        }
        int wanted = ((Number) t.get("taskCount")).intValue();
        t.put("status", chosen < wanted ? "waiting" : underway > 0 ? "underway" : complete > 0 ? "evaluate" : "done");
    }

    /** An answer to a cancel request: the notification asked the responder, the taker's request is still pending. */
    private static Object answer(Req r, Map<String, Object> responder, String takerKey, String notifType, String asked) {
        Map<String, Object> n = Store.find(Store.list("notifications"), "id", r.p("notifiId"));
        if (n == null || !responder.get("userkey").equals(n.get("userkey")) || !notifType.equals(n.get("notifType"))) {
            throw new Refuse("消息不存在");
        }
        Map<String, Object> t = task((String) n.get("taskId"));
        Map<String, Object> e = taker(t, takerKey);
        if (!"1".equals(n.get("isReview")) || e == null || !asked.equals(e.get("cancel"))) throw new Refuse("该申请已处理");
        boolean agree = "1".equals(r.p("success"));
        if (!agree && !"2".equals(r.p("success"))) throw new Refuse("参数错误");
        e.remove("cancel");
        n.put("isReview", "0");
        if (agree) move(t, e, "cancelled");
        notify((String) n.get("producer"), "取消任务回复", responder.get("nickName") + (agree ? "同意" : "不同意") + "取消任务“"
                + t.get("taskName") + "”" + (agree ? "，状态更改为交易完成" : "，任务继续"), "1", "0", notifType, t, (String) responder.get("userkey"));
        return Map.of("message", agree ? "已同意取消" : "已拒绝取消");
    }

    private static void notify(String to, String title, String content, String type, String isReview, String notifType,
                               Map<String, Object> t, String producer) {
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("id", String.valueOf(Store.nextId()));
        n.put("userkey", to);
        n.put("title", title);
        n.put("content", content);
        n.put("createDate", OrderApi.now());
        n.put("type", type);
        n.put("isReview", isReview);
        n.put("notifType", notifType);
        n.put("taskId", t.get("id"));
        n.put("taskType", "2");
        n.put("producer", producer);
        n.put("read", false);
        Store.list("notifications").add(n);
    }

    /** A user as the app's User bean reads one (no secrets), with the date of its row. */
    static Map<String, Object> person(Map<String, Object> u, Object date) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (u == null) return m;
        m.put("userkey", u.get("userkey"));
        m.put("nickName", u.get("nickName"));
        m.put("logo", u.get("logo"));
        m.put("grade", u.get("userClassName"));
        m.put("isPerfect", u.get("isPerfect"));
        if (date != null) m.put("date", date);
        return m;
    }

    /** Who wrote a comment or an evaluation, as CommentUser reads it. */
    static Map<String, Object> author(Map<String, Object> u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("logo", u.get("logo"));
        m.put("nickName", u.get("nickName"));
        return m;
    }

    private static List<Map<String, Object>> people(Map<String, Object> t, String... statuses) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> e : takers(t)) {
            if (List.of(statuses).contains(e.get("status"))) out.add(person(Store.find(Store.users, "userkey", e.get("userkey")), e.get("date")));
        }
        return out;
    }

    /** The task's comments, newest first, as the app reads them. */
    private static List<Map<String, Object>> comments(Map<String, Object> t) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : Store.list("taskComments")) {
            if (!t.get("id").equals(c.get("taskId"))) continue;
            Map<String, Object> m = new LinkedHashMap<>(), who = Store.find(Store.users, "userkey", c.get("userkey"));
            m.put("content", c.get("content"));
            m.put("createDate", c.get("createDate"));
            m.put("commentUser", author(who));
            out.add(0, m);
        }
        return out;
    }

    private static Map<String, Object> vote(Map<String, Object> t, Map<String, Object> u) {
        for (Map<String, Object> v : Store.list("taskPraises")) {
            if (t.get("id").equals(v.get("taskId")) && u.get("userkey").equals(v.get("userkey"))) return v;
        }
        return null;
    }

    private static int votes(Map<String, Object> t, String kind) {
        int n = 0;
        for (Map<String, Object> v : Store.list("taskPraises")) {
            if (t.get("id").equals(v.get("taskId")) && kind.equals(v.get("isPraise"))) n++;
        }
        return n;
    }
}
