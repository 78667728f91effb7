package stub;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stub.StubServer.route;

/**
 * Part of the stand-in backend (StubServer): the endpoints for publishing a task.
 *
 * A personal task (Store.list("tasks"), made by task/saveIndTask.json) holds:
 *   id (String, "T" + Store.nextId()), type "2" (company tasks, type "1", live in data.json
 *   "companyTasks"), userkey (its publisher), taskName, content (the "instructions" sent),
 *   money (String: the reward per taker, "0" when free), charge ("1" free, "2" paid),
 *   taskCount (Integer: takers wanted), fee (Integer: money x taskCount, what pay/pointPay.json
 *   takes from the publisher's balance; 0 when free), uid (String: the range's university id, "0" = 全国),
 *   uvName (the range's name, "全国" for 0), taskTypeIds (List<String> of TaskType ids),
 *   types (List<String> of their typeName; the feed computes its rows' tags itself),
 *   logo (URL of the first picture), images (List<String>: every picture's URL, logo first),
 *   startDate, endDate, createDate ("yyyy-MM-dd HH:mm:ss"), orderNo (String), paid (Boolean),
 *   status (below), takers (List of Map: {userkey, status} the taker relation, below).
 *   TaskLifeApi adds its own keys (settled) to the same map.
 * Task status, in order:
 *   "unpaid"    paid task whose fee pay/pointPay.json has not taken yet (未支付; not in the feed)
 *   "waiting"   open, waiting for takers (待接单; free tasks start here, paid ones once paid)
 *   "underway"  the takers wanted are chosen and working (进行中/待确认)
 *   "evaluate"  the work is confirmed, waiting for the evaluation (待评价)
 *   "done"      finished and evaluated (交易完成)
 *   The feed (FeedApi) lists every task but "unpaid" ones; its rows' tags mark 进行中 (underway)
 *   and 已结束 (evaluate, done, or endDate passed).
 * A taker's status (its row in takers): "election" applied, waiting to be chosen (electionList);
 *   "underway" chosen, working (underwayList); "complete" reported done (completeList);
 *   "evaluation" evaluated (evaluationList). TaskLifeApi makes these moves.
 */
public class PublishApi {
    private static final String[] PARTS = {"logo", "image1", "image2", "image3", "image4"};

    static void register() {
        route("task/getTaskTypeList.json", r -> Map.of("types", personalTypes()));
        route("task/saveIndTask.json", r -> {
            Map<String, Object> u = Store.user(r), t = new LinkedHashMap<>();
            String name = r.need("taskName", "请填写标题"), charge = r.p("charge", "");
            if (!charge.equals("1") && !charge.equals("2")) throw new Refuse("请选择是否收费");
            String money = charge.equals("1") ? "0" : r.p("amount", "");
            if (charge.equals("2") && !money.matches("[1-9]\\d{0,5}")) throw new Refuse("悬赏金额应为正整数");
            List<String> ids = new ArrayList<>(), types = new ArrayList<>();
            for (String id : r.need("taskType", "请选择类别").split(",")) {
                Map<String, Object> type = Store.find(personalTypes(), "id", id);
                if (type == null) throw new Refuse("类别不存在");
                ids.add(id);
                types.add((String) type.get("typeName"));
            }
            String uid = r.need("region", "请选择接单范围");
            Map<String, Object> uv = Store.find(Store.rows("universitys"), "uvId", uid);
            if (uv == null && !uid.equals("0")) throw new Refuse("学校不存在");
            int count = r.i("taskCount", 0);
            if (count < 1 || count > 999) throw new Refuse("任务人数应在1-999之间");
            String content = r.need("instructions", "请填写任务描述").trim();
            if (content.length() < 10 || content.length() > 500) throw new Refuse("描述字数应在10-500之间");
            if (r.files.get("logo") == null) throw new Refuse("请至少上传一张图片");
            Date start = date(r.need("startDate", "请选择开始时间")), end = date(r.need("endDate", "请选择结束时间"));
            if (end.getTime() <= start.getTime() + 60 * 1000) throw new Refuse("请选择正确的开始时间和结束时间");
            String now = OrderApi.now();
            if (charge.equals("1")) {
                for (Map<String, Object> o : Store.list("tasks")) {
                    if (u.get("userkey").equals(o.get("userkey")) && "1".equals(o.get("charge"))
                            && now.substring(0, 10).equals(((String) o.get("createDate")).substring(0, 10))) {
                        throw new Refuse("免费任务一天只能发一次");
                    }
                }
            }
            List<String> images = new ArrayList<>();
            for (String part : PARTS) {
                if (r.files.get(part) != null) images.add(StubServer.save(r.files.get(part), r.fileNames.get(part)));
            }
            t.put("id", "T" + Store.nextId());
            t.put("type", "2");
            t.put("userkey", u.get("userkey"));
            t.put("taskName", name);
            t.put("content", content);
            t.put("money", money);
            t.put("charge", charge);
            t.put("taskCount", count);
            t.put("fee", Integer.parseInt(money) * count);
            t.put("uid", uid);
            t.put("uvName", uv == null ? "全国" : uv.get("uvName"));
            t.put("taskTypeIds", ids);
            t.put("types", types);
            t.put("logo", images.get(0));
            t.put("images", images);
            t.put("startDate", r.p("startDate"));
            t.put("endDate", r.p("endDate"));
            t.put("createDate", now);
            t.put("orderNo", "TO" + Store.nextId());
            t.put("paid", charge.equals("1"));
            t.put("status", charge.equals("1") ? "waiting" : "unpaid");
            t.put("takers", new ArrayList<Map<String, Object>>());
            Store.list("tasks").add(t);
            return Map.of("message", "发布成功", "taskId", t.get("id"), "orderNo", t.get("orderNo"));
        });
        route("pay/pointPay.json", r -> {
            Map<String, Object> t = Store.find(Store.list("tasks"), "id", r.need("taskId", "任务不存在"));
            if (t == null) throw new Refuse("任务不存在");
            if (!t.get("orderNo").equals(r.p("orderNo"))) throw new Refuse("订单不存在");
            if (!"unpaid".equals(t.get("status"))) throw new Refuse("该任务已支付");
            Map<String, Object> u = Store.find(Store.users, "userkey", t.get("userkey"));
            int fee = (Integer) t.get("fee");
            if (Store.money(u) < fee) throw new Refuse("余额不足，请充值！");
            u.put("money", Store.money(u) - fee);
            OrderApi.log(u, -fee, "发布任务：" + t.get("taskName"));
            t.put("paid", true);
            t.put("status", "waiting");
            return Map.of("message", "支付成功");
        });
    }

    /** The categories a personal task can have (task types of type "2"). */
    static List<Map<String, Object>> personalTypes() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> type : Store.rows("taskTypes")) if ("2".equals(type.get("type"))) out.add(type);
        return out;
    }

    private static Date date(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
        } catch (ParseException e) {
            throw new Refuse("时间格式不正确");
        }
    }
}
