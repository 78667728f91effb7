/*
 * Drives the task detail screens end to end under Robolectric. Each test makes fresh users and
 * publishes a personal task through backend calls in Flow. It moves the task into a state with
 * more backend calls, then logs in as one side, opens activities and taps their views. Assertions
 * check what the screens show and also what the backend reports afterwards, through detail,
 * getMyMoney and the consume log. The helpers split the work: key, publish, chosen and declined
 * shape the data; open, row, rowIn, confirm and toast wait for the UI and act on it. Each change
 * of side calls as(phone) before screens are opened again.
 */
package com.bm.xiaoyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.xiaoyuan.activity.CommentTaskActivity;
import com.bm.xiaoyuan.activity.HomeActivity;
import com.bm.xiaoyuan.activity.IssueTaskActivity;
import com.bm.xiaoyuan.activity.MineMessageActivity;
import com.bm.xiaoyuan.activity.MineMessageDetailActivity;
import com.bm.xiaoyuan.activity.MineTaskDetailActivity;
import com.bm.xiaoyuan.activity.OtherCommentActivity;
import com.bm.xiaoyuan.activity.ShareAfterActivity;
import com.bm.xiaoyuan.activity.SubmitCommodityCommentActivity;
import com.bm.xiaoyuan.activity.TaskDetailActivity;
import com.bm.xiaoyuan.activity.TransactionCompleteActivity;
import com.bm.xiaoyuan.activity.ZoomImageActivity;
import com.bm.xiaoyuan.bean.MyCommonItem;
import com.bm.xiaoyuan.bean.TaskDetail;
import com.google.gson.JsonObject;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.StandInWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.StandInWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import stub.Store;

/** The task life jobs: a personal task's detail and life, with the publisher and a taker. */
@RunWith(RobolectricTestRunner.class)
public class TaskLifeTest {
    /**
     * Task instructions sent by publish, and compared later with the tv_content of the detail,
     * transaction-complete and issue screens.
     */
    static final String TEXT = "帮我到南门快递点取一个包裹";

    @Rule
    public final TestRule served = Flow.served();

    static String key(String phone) {
        // Locks the same monitor that praiseOnceTreadAndComment holds while it edits a task's
        // images in Store, so this lookup never overlaps that edit.
        synchronized (Store.class) {
            return (String) Store.userByPhone(phone).get("userkey");
        }
    }

    /** A task published as the 发布 tab sends it (one picture, 全国, 跑腿): its id; a paid one is paid when pay says so. */
    static String publish(String phone, String amount, String count, boolean pay) {
        // Start is now and end is now plus 86400000 ms, which is 24 hours, so the task is open
        // while the test runs.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // charge is derived from amount: "0" sends charge "1", and any other amount, such as "5",
        // sends "2". The response must carry taskId, and also orderNo when pay is true; a missing
        // field fails in get(...).getAsString().
        JsonObject r = Flow.upload("task/saveIndTask.json", "logo", "userkey", key(phone), "taskName", "取快递",
                "charge", "0".equals(amount) ? "1" : "2", "amount", amount, "taskType", "3", "region", "0", "taskCount", count,
                "instructions", TEXT, "startDate", f.format(new Date()), "endDate", f.format(new Date(System.currentTimeMillis() + 86400000L)));
        // The order from the save response is paid with pointPay only when asked;
        // settleAClosedTaskPaysTheTakers relies on this for its amount of 5.
        if (pay) Flow.call("pay/pointPay.json", "taskId", r.get("taskId").getAsString(), "orderNo", r.get("orderNo").getAsString());
        return r.get("taskId").getAsString();
    }

    /** The other user applies and the publisher chooses him, at the backend. */
    static void chosen(String publisher, String taker, String id) {
        // The taker first applies (electionTask, taskType "2"), and only then can the publisher's
        // review pick him; swapping the two calls would review a user who never applied.
        Flow.call("task/electionTask.json", "userkey", key(taker), "taskId", id, "taskType", "2");
        Flow.call("task/reviewTaskElectionUser.json", "userkey", key(taker), "taskId", id, "createUserKey", key(publisher));
    }

    /** The publisher asks at the backend to cancel the taker's part, and the taker declines. */
    static void declined(String publisher, String taker, String id) {
        Flow.call("task/createCancelTask.json", "userkey", key(taker), "taskId", id, "taskType", "2", "createUserKey", key(publisher));
        // Takes the first notification on page 1 as the cancel request just created. When declined
        // runs repeatedly, as in messagesListOpenAndSwipeDelete, each call answers the
        // notification at index 0.
        String n = Flow.call("user/getUserNotifications.json", "userkey", key(taker), "pageno", "1")
                .getAsJsonArray("notifications").get(0).getAsJsonObject().get("id").getAsString();
        // success "2" together with notifiId answers that one notification; the taker's status is
        // then checked by the tests, not here.
        Flow.call("task/receiveReviewCancelTask.json", "userkey", key(taker), "taskId", id, "taskType", "2", "success", "2", "notifiId", n);
    }

    static JsonObject detail(String phone, String id) {
        return Flow.call("task/getIndividualTaskDetail.json", "userkey", key(phone), "taskId", id);
    }

    static void as(String phone) {
        Flow.login(phone, Flow.PASSWORD, HomeActivity.class);
    }

    /** The task's detail as a list row or the feed opens it. */
    static TaskDetailActivity open(String id) {
        // The task id goes in the "taskTypeId" extra; setup() runs the activity through create,
        // start and resume before the data arrives.
        TaskDetailActivity d = Robolectric.buildActivity(TaskDetailActivity.class, new Intent().putExtra("taskTypeId", id)).setup().get();
        // An empty title means the detail has not loaded yet, so callers only read fields after it
        // is filled.
        Flow.waitFor(() -> text(d, R.id.tv_title_name).length() > 0);
        return d;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static int rows(ListView lv) {
        // Counts data rows only. With 8 adapter items, 1 header and 1 footer this gives 6, and a
        // list with no adapter yet gives 0, so waitFor can poll it before loading.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    @SuppressWarnings("unchecked")
    static <T> T item(ListView lv, int i) {
        // i is a data index, shifted past the headers: with one header, item(lv, 0) reads adapter
        // position 1.
        return (T) lv.getAdapter().getItem(i + lv.getHeaderViewsCount());
    }

    /** Taps the list's 查看更多 footer, which loads more when the list allows it. */
    static void more(ListView lv) {
        // Walks only the footer positions. For a count of 8 with 1 footer, i runs over 7 alone. A
        // fresh view is built for each footer, and only one holding footer_hint_text is clicked.
        for (int i = lv.getAdapter().getCount() - lv.getFooterViewsCount(); i < lv.getAdapter().getCount(); i++) {
            View footer = lv.getAdapter().getView(i, null, lv);
            if (footer.findViewById(R.id.footer_hint_text) != null) footer.performClick();
        }
    }

    /** The row's view on screen (the list laid out). */
    static View row(ListView lv, int i) {
        // Needs the list laid out far enough to hold row i as a child, otherwise getChildAt would
        // return null.
        Flow.waitFor(() -> lv.getChildCount() > i + lv.getHeaderViewsCount());
        // Child indexes start at the first visible position. For i = 0, one header and first
        // visible 0, this returns child 1.
        return lv.getChildAt(i + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
    }

    static View rowIn(Activity a, int list, int i) {
        ViewGroup rows = a.findViewById(list);
        // Waits until the panel holds more than i children, because the activity fills these
        // panels after its data loads.
        Flow.waitFor(() -> rows.getChildCount() > i);
        return rows.getChildAt(i);
    }

    static void confirm() {
        // Acts on the latest dialog only, so a confirming dialog must have been shown just before;
        // a dialog without btn_confirm fails with a null pointer.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
    }

    /** The text of the last text dialog shown. */
    static String dialogText() {
        String text = null;
        // Keeps overwriting, so the result is the last shown dialog that has tv_text; with none it
        // returns null, and equals checks against it fail instead of throwing.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.tv_text) != null) text = ((TextView) d.findViewById(R.id.tv_text)).getText().toString();
        }
        return text;
    }

    static void toast(String text) {
        // Only the latest toast counts; an earlier toast with the same text does not satisfy the
        // wait once another has replaced it.
        Flow.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void readATask() {
        // b reads a task that a published, so the screen shows another user's task.
        String a = Flow.newUser(), b = Flow.newUser();
        String id = publish(a, "0", "1", false);
        // Seven comments: the first page shows 6, newest first, and the seventh needs the 查看更多
        // footer.
        for (int i = 1; i <= 7; i++) Flow.call("task/addComment.json", "userkey", key(a), "taskId", id, "taskType", "2", "content", "评论" + i);
        as(b);
        TaskDetailActivity d = open(id);
        // The shown name is "n" followed by the publisher's phone.
        assertEquals("n" + a, text(d, R.id.tv_name));
        assertEquals("0", text(d, R.id.tv_money));
        assertEquals(TEXT, text(d, R.id.tv_content));
        // The first child of ll_types is the type label for taskType "3", as publish sends it.
        assertEquals("跑腿", ((TextView) rowIn(d, R.id.ll_types, 0)).getText().toString());
        assertEquals("0", text(d, R.id.tv_praise));
        assertEquals("0", text(d, R.id.tv_message));
        assertEquals("任务评论 (7)", text(d, R.id.tv_comment));
        ListView lv = d.findViewById(R.id.lv_listview);
        Flow.waitFor(() -> rows(lv) == 6);
        assertEquals("评论7", TaskLifeTest.<TaskDetail.Comment>item(lv, 0).content);
        more(lv);
        Flow.waitFor(() -> rows(lv) == 7);
        // A refresh reloads from page 1, so the list drops back from 7 rows to 6.
        d.onRefresh();
        Flow.waitFor(() -> rows(lv) == 6);
        rowIn(d, R.id.ll_pics1, 0).performClick();
        ZoomImageActivity zoom = Flow.next(d, ZoomImageActivity.class);
        // The zoom screen gets the task's picture list; publish uploads one logo, so the list has
        // one entry.
        assertEquals(1, ((List<?>) zoom.getIntent().getSerializableExtra("images")).size());
    }

    @Test
    public void praiseOnceTreadAndComment() {
        String a = Flow.newUser(), b = Flow.newUser();
        String id = publish(a, "0", "1", false);
        synchronized (Store.class) { // six pictures: the sixth shows in the second row
            // Pads the stored images by repeating the first one until there are six.
            List<Object> images = (List<Object>) Store.find(Store.list("tasks"), "id", id).get("images");
            while (images.size() < 6) images.add(images.get(0));
        }
        // Seven comments again, so the later check can see the new comment reload the list back to
        // a first page of 6.
        for (int i = 1; i <= 7; i++) Flow.call("task/addComment.json", "userkey", key(a), "taskId", id, "taskType", "2", "content", "评论" + i);
        as(b);
        TaskDetailActivity d = open(id);
        Flow.click(d, R.id.tv_praise);
        // The count updates on screen, and the backend then reports isPraise for b.
        Flow.waitFor(() -> text(d, R.id.tv_praise).equals("1"));
        assertTrue(detail(b, id).get("isPraise").getAsBoolean());
        Flow.click(d, R.id.tv_message);
        // After a praise, tapping tread is refused with this toast, and treadCount stays "0".
        toast("您已经评价过该任务了");
        assertEquals("0", detail(a, id).get("treadCount").getAsString());
        Flow.click(d, R.id.tv_send);
        // Sending with an empty field is rejected before any request, so the list state below is
        // unchanged.
        toast("评论内容不能为空");
        ListView lv = d.findViewById(R.id.lv_listview);
        Flow.waitFor(() -> rows(lv) == 6);
        more(lv);
        Flow.waitFor(() -> rows(lv) == 7);
        Flow.type(d, R.id.et_comment, "我可以帮忙");
        Flow.click(d, R.id.tv_send);
        toast("评论成功！");
        // A successful comment reloads page 1, so 7 rows become 6 with the new comment at index 0.
        Flow.waitFor(() -> rows(lv) == 6 && "我可以帮忙".equals(TaskLifeTest.<TaskDetail.Comment>item(lv, 0).content));
        Flow.settle();
        // Six pictures fill the first row with five, leaving one child in ll_pics2.
        assertEquals(1, ((ViewGroup) d.findViewById(R.id.ll_pics2)).getChildCount());
    }

    @Test
    public void applyChooseCompleteRateReviewAndDone() {
        String a = Flow.newUser(), b = Flow.newUser();
        String id = publish(a, "0", "1", false);
        as(b);
        TaskDetailActivity d = open(id);
        // Applying shows b in the wait panel, shows the competition dialog and hides the accept
        // button, which turns INVISIBLE rather than GONE.
        Flow.click(d, R.id.tv_accept_task);
        assertEquals("待接单，等待对方通过~~", ((TextView) rowIn(d, R.id.ll_wait_accept_order1, 0)).getText().toString());
        assertEquals("您已参与“竞选”\n请等待对方确认~", dialogText());
        assertEquals(View.INVISIBLE, d.findViewById(R.id.tv_accept_task).getVisibility());

        as(a);
        TaskDetailActivity p = open(id);
        assertEquals("n" + b, text(rowIn(p, R.id.ll_wait_accept_order1, 0), R.id.tv_name1));
        // The publisher moves the taker step by step: tv_let_her_accept then confirm puts him in
        // ll_accept_person1, btn5 then confirm moves him to ll_wait_comment1, and btn6 opens the
        // rating screen.
        rowIn(p, R.id.ll_wait_accept_order1, 0).findViewById(R.id.tv_let_her_accept).performClick();
        confirm();
        rowIn(p, R.id.ll_accept_person1, 0).findViewById(R.id.btn5).performClick();
        confirm();
        rowIn(p, R.id.ll_wait_comment1, 0).findViewById(R.id.btn6).performClick();
        SubmitCommodityCommentActivity rate = Flow.next(p, SubmitCommodityCommentActivity.class);
        Flow.click(rate, R.id.iv_star4);
        // Two characters fail the ten-character minimum; the 13-character text below passes, and
        // the screen finishes.
        Flow.type(rate, R.id.et_content1, "很好");
        Flow.click(rate, R.id.btn_log_out);
        toast("内容至少10个字");
        Flow.type(rate, R.id.et_content1, "很靠谱，按时送到了宿舍楼下");
        Flow.click(rate, R.id.btn_log_out);
        Flow.waitFor(rate::isFinishing);
        rowIn(p, R.id.ll_wait_comment1, 0).performClick();
        OtherCommentActivity his = Flow.next(p, OtherCommentActivity.class);
        // Tapping the rated row opens the taker's reviews, where the four-star tap shows as grade
        // "4".
        Flow.waitFor(() -> text(his, R.id.tv_center).equals("他的评价 (1)"));
        assertEquals("4", TaskLifeTest.<MyCommonItem>item(his.findViewById(R.id.lv_listView), 0).grade);

        as(b);
        d = open(id);
        // For the taker, the same wait-panel button now reads 去评价 and opens the review of the
        // publisher.
        View review = rowIn(d, R.id.ll_wait_accept_order1, 0).findViewById(R.id.tv_let_her_accept);
        assertEquals("去评价", ((TextView) review).getText().toString());
        review.performClick();
        CommentTaskActivity c = Flow.next(d, CommentTaskActivity.class);
        Flow.type(c, R.id.et_content1, "好");
        Flow.click(c, R.id.btn_log_out);
        // One character fails the 10 to 500 range; the 13-character text below passes.
        toast("评论内容长度应为10-500个字符!");
        Flow.type(c, R.id.et_content1, "发布者人很好，任务描述清楚");
        Flow.click(c, R.id.btn_log_out);
        Flow.waitFor(c::isFinishing);

        as(a);
        p = open(id);
        // After both reviews, the row sits in ll_transaction_complete1, and btn7 opens the summary
        // with name, instructions and amount.
        rowIn(p, R.id.ll_transaction_complete1, 0).findViewById(R.id.btn7).performClick();
        TransactionCompleteActivity done = Flow.next(p, TransactionCompleteActivity.class);
        assertEquals("取快递", text(done, R.id.tv_title_name));
        assertEquals(TEXT, text(done, R.id.tv_content));
        assertEquals("0", text(done, R.id.tv_money));
    }

    @Test
    public void chooseFromTheProfileThenCancelAndTheTakerAgrees() {
        String a = Flow.newUser(), b = Flow.newUser();
        String id = publish(a, "0", "1", false);
        // The application is made at the backend, so the publisher sees b waiting without b ever
        // using the UI.
        Flow.call("task/electionTask.json", "userkey", key(b), "taskId", id, "taskType", "2");
        as(a);
        TaskDetailActivity p = open(id);
        rowIn(p, R.id.ll_wait_accept_order1, 0).performClick();
        OtherCommentActivity his = Flow.next(p, OtherCommentActivity.class);
        // A new user has no reviews, hence the count 0, and the profile offers the accept button
        // because b is still waiting.
        Flow.waitFor(() -> text(his, R.id.tv_center).equals("他的评价 (0)"));
        assertEquals("让他接单", text(his, R.id.tv_accept_task));
        Flow.click(his, R.id.tv_accept_task);
        confirm();
        Flow.waitFor(his::isFinishing);
        // Accepting from the profile gives b the same status 2 that tv_let_her_accept gives in
        // screensNothingOpensShowTheirContent.
        assertEquals(2, detail(b, id).get("taskVsUserStatus").getAsInt());

        // btn on an accepted row asks to cancel the taker's part; the taker's answer comes through
        // his message list.
        rowIn(open(id), R.id.ll_accept_person1, 0).findViewById(R.id.btn).performClick();
        confirm();
        toast("取消接单成功");

        as(b);
        MineMessageActivity m = Robolectric.buildActivity(MineMessageActivity.class).setup().get();
        ListView lv = m.findViewById(R.id.lv_listView);
        // The cancel request is b's only message.
        Flow.waitFor(() -> rows(lv) == 1);
        row(lv, 0).findViewById(R.id.yes_agree).performClick();
        confirm();
        Flow.waitFor(() -> text(row(lv, 0), R.id.tv_tell).equals("您已同意取消该任务，状态更改为交易完成"));
        // After b agrees the status reads 5, and the publisher's underwayList is empty.
        assertEquals(5, detail(b, id).get("taskVsUserStatus").getAsInt());
        assertTrue(detail(a, id).get("underwayList").getAsJsonArray().isEmpty());
    }

    @Test
    public void takerAsksToCancelAndThePublisherDisagrees() {
        String a = Flow.newUser(), b = Flow.newUser();
        String id = publish(a, "0", "1", false);
        // chosen then declined leaves the taker chosen and sends the publisher one reply, so after
        // b's request below the publisher has two messages.
        chosen(a, b, id);
        declined(a, b, id);
        as(b);
        TaskDetailActivity d = open(id);
        // For a chosen taker, this button submits his own cancel request; the dialog names the
        // publisher as "n" plus phone.
        rowIn(d, R.id.ll_wait_accept_order1, 0).findViewById(R.id.tv_let_her_accept).performClick();
        confirm();
        Flow.waitFor(() -> ("取消任务信息已提交到n" + a + "\n请等待对方确认~").equals(dialogText()));

        as(a);
        MineMessageActivity m = Robolectric.buildActivity(MineMessageActivity.class).setup().get();
        ListView lv = m.findViewById(R.id.lv_listView);
        Flow.waitFor(() -> rows(lv) == 2);
        // Row 0 is the newest message, b's cancel request.
        row(lv, 0).findViewById(R.id.not_agree).performClick();
        confirm();
        Flow.waitFor(() -> text(row(lv, 0), R.id.tv_tell).equals("您已不同意取消该任务，状态不变，任务继续"));
        // The row's view bound to the earlier reply, as a scrolled list binds it, shows no answer.
        View reused = lv.getAdapter().getView(lv.getHeaderViewsCount() + 1, row(lv, 0), lv);
        assertEquals(View.GONE, reused.findViewById(R.id.tv_tell).getVisibility());
        // Disagreeing keeps b at status 2, the chosen state.
        assertEquals(2, detail(b, id).get("taskVsUserStatus").getAsInt());
    }

    @Test
    public void completeAfterALeftCancelDialogConfirmsTheWork() {
        String a = Flow.newUser(), b = Flow.newUser();
        String id = publish(a, "0", "1", false);
        chosen(a, b, id);
        as(a);
        TaskDetailActivity p = open(id);
        rowIn(p, R.id.ll_accept_person1, 0).performClick();
        OtherCommentActivity his = Flow.next(p, OtherCommentActivity.class);
        // Opens a dialog and then leaves it with its own btn_cancel, so the later confirm() acts
        // on the new dialog from tv_accept_task, not this one.
        Flow.click(his, R.id.btn_cancel);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        Flow.click(his, R.id.tv_accept_task);
        confirm();
        Flow.waitFor(his::isFinishing);
        // On an accepted taker's profile, tv_accept_task gives status 4, the same status that btn5
        // gives in screensNothingOpensShowTheirContent.
        assertEquals(4, detail(b, id).get("taskVsUserStatus").getAsInt());
    }

    @Test
    public void messagesListOpenAndSwipeDelete() {
        String a = Flow.newUser(), b = Flow.newUser();
        String id = publish(a, "0", "1", false);
        chosen(a, b, id);
        // Seven cancel requests and seven declines give b seven messages: 6 on the first page and
        // 7 after loading more.
        for (int i = 0; i < 7; i++) declined(a, b, id);
        as(b);
        MineMessageActivity m = Robolectric.buildActivity(MineMessageActivity.class).setup().get();
        ListView lv = m.findViewById(R.id.lv_listView);
        Flow.waitFor(() -> rows(lv) == 6);
        more(lv);
        Flow.waitFor(() -> rows(lv) == 7);
        // A refresh resets to page 1 (6 rows); loading more again must reach 7, so paging works
        // after a reset.
        m.onRefresh();
        Flow.waitFor(() -> rows(lv) == 6);
        more(lv);
        Flow.waitFor(() -> rows(lv) == 7);
        // Position 1 is passed with the first row's view.
        lv.performItemClick(row(lv, 0), 1, 0);
        MineMessageDetailActivity detail = Flow.next(m, MineMessageDetailActivity.class);
        // The detail shows the request's heading, the publisher as "n" plus phone, and the task
        // name.
        assertEquals("取消任务申请\nn" + a + "申请取消您接的任务“取快递”", text(detail, R.id.tv_content));
        // The swipe menu's remove drops one message, so 7 rows become 6.
        row(lv, 0).findViewById(R.id.left_remove).performClick();
        Flow.waitFor(() -> rows(lv) == 6);
    }

    @Test
    public void settleAClosedTaskPaysTheTakers() {
        // The publisher is a fixed phone instead of a new user, and publishes a paid task of 5 for
        // one taker.
        String a = "13800000001", b = Flow.newUser();
        String id = publish(a, "5", "1", true);
        chosen(a, b, id);
        as(a);
        TaskDetailActivity p = open(id);
        // tv_right shows 清算 on the publisher's own task.
        assertEquals("清算", text(p, R.id.tv_right));
        Flow.click(p, R.id.tv_right);
        confirm();
        // Settling is refused while a taker's task is under way.
        toast("还有接单人的任务在进行中，不能清算");
        // The backend review of the underway taker lets the second settle finish, and the screen
        // closes.
        Flow.call("task/reviewTaskUnderwayUser.json", "userkey", key(b), "taskId", id, "createUserKey", key(a));
        Flow.click(p, R.id.tv_right);
        confirm();
        Flow.waitFor(p::isFinishing);
        // The taker's balance and newest log entry both show the full 5, for one taker at amount
        // 5.
        assertEquals("5", Flow.call("user/getMyMoney.json", "userkey", key(b)).get("money").getAsString());
        JsonObject log = Flow.call("user/getUserConsumeLog.json", "userkey", key(b), "pageno", "1", "limit", "6")
                .getAsJsonArray("consumeLogs").get(0).getAsJsonObject();
        assertEquals("+5", log.get("money").getAsString());
    }

    @Test
    public void shareToWeChatMomentsAndWeibo() {
        String a = Flow.newUser(), b = Flow.newUser();
        String id = publish(a, "0", "1", false);
        as(b);
        TaskDetailActivity d = open(id);
        // The API comes from the factory with the activity, and is read after each share for its
        // lastReq.
        StandInWXAPI wx = (StandInWXAPI) WXAPIFactory.createWXAPI(d, "YOUR_WECHAT_APP_ID");
        Flow.click(d, R.id.ib_right);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wechat).performClick();
        assertEquals(SendMessageToWX.Req.WXSceneSession, wx.lastReq.scene);
        // The shared title is a fixed text, not the task name 取快递; the moments share below sends
        // another fixed title.
        assertEquals("今早没吃饭", wx.lastReq.message.title);
        assertEquals("http://www.taskhub.example/pbsfront/", wx.lastReq.message.mediaObject.webpageUrl);
        Flow.click(d, R.id.ib_right);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wechat_circle).performClick();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, wx.lastReq.scene);
        assertEquals("朋友圈测试", wx.lastReq.message.title);
        Flow.click(d, R.id.ib_right);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sina_weibo).performClick();
        // The Weibo API is fetched after the share and cast, so its lastRequest holds the request
        // the share just made.
        StandInWeiboShareAPI weibo = (StandInWeiboShareAPI) WeiboShareSDK.createWeiboAPI(d, "YOUR_WEIBO_APP_KEY");
        assertEquals("1111", ((SendMultiMessageToWeiboRequest) weibo.lastRequest).multiMessage.mediaObject.title);
    }

    @Test
    public void screensNothingOpensShowTheirContent() {
        String a = Flow.newUser(), b = Flow.newUser(), c = Flow.newUser();
        // Two places: b is chosen and c only applies, so each taker sits in a different panel.
        String id = publish(a, "0", "2", false);
        chosen(a, b, id);
        Flow.call("task/electionTask.json", "userkey", key(c), "taskId", id, "taskType", "2");
        as(a);
        MineTaskDetailActivity mine = Robolectric.buildActivity(MineTaskDetailActivity.class).setup().get();
        // The publisher's task list and the screen opened after sharing each hold the two takers'
        // rows.
        assertEquals(2, rows(mine.findViewById(R.id.lv_listview)));
        Flow.click(mine, R.id.ib_right);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wechat).performClick();
        ShareAfterActivity after = Flow.next(mine, ShareAfterActivity.class);
        assertEquals(2, rows(after.findViewById(R.id.lv_listview)));
        IssueTaskActivity issue = Robolectric.buildActivity(IssueTaskActivity.class,
                new Intent().putExtra("taskId", id).putExtra("type", "2")).setup().get();
        Flow.waitFor(() -> text(issue, R.id.tv_title_name).equals("取快递"));
        assertEquals(TEXT, text(issue, R.id.tv_content));
        assertEquals("清算", text(issue, R.id.tv_right));
        // Each list's rows show in their own panel, and a row's button acts on that row's user.
        assertEquals(1, ((ViewGroup) issue.findViewById(R.id.ll_wait_accept_order1)).getChildCount());
        rowIn(issue, R.id.ll_wait_accept_order1, 0).findViewById(R.id.tv_let_her_accept).performClick();
        confirm();
        toast("让他接单成功");
        // The row's button acted on c, the row's user, not on b.
        assertEquals(2, detail(c, id).get("taskVsUserStatus").getAsInt());
        rowIn(issue, R.id.ll_accept_person1, 0).findViewById(R.id.btn5).performClick();
        confirm();
        Flow.settle();
        assertEquals(4, detail(b, id).get("taskVsUserStatus").getAsInt());
        // A new activity with the same intent reloads the panels: b now waits for comment, and c
        // is alone in ll_accept_person1.
        IssueTaskActivity again = Robolectric.buildActivity(IssueTaskActivity.class, issue.getIntent()).setup().get();
        // Waits for the reload to fill ll_wait_comment1 before tapping in ll_accept_person1.
        rowIn(again, R.id.ll_wait_comment1, 0);
        rowIn(again, R.id.ll_accept_person1, 0).findViewById(R.id.btn).performClick();
        confirm();
        Flow.settle();
        // The publisher's cancel request on c, made here before any answer, leaves c at status 10.
        assertEquals(10, detail(c, id).get("taskVsUserStatus").getAsInt());
    }
}
