/*
 * Publishes tasks from the 发布 tab under Robolectric and checks the stored task, its images and the
 * money records. Static helpers carry out each form step: choosing categories or range in a child
 * screen whose result is passed back to HomeActivity, adding pictures through the camera, and
 * picking times on popup wheels. publish() clears earlier toasts before tapping 发布, so what it
 * returns comes from that tap alone. The tests fill the form one field at a time so that each
 * check shows its own message, then follow the success or payment screens. FeedTest provides
 * login, the user key and fragment lookup; Store reads are made under its class lock.
 */
package com.bm.xiaoyuan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.xiaoyuan.activity.ChooseTypeActivity;
import com.bm.xiaoyuan.activity.HomeActivity;
import com.bm.xiaoyuan.activity.IssueSuccessActivity;
import com.bm.xiaoyuan.activity.PayActivity;
import com.bm.xiaoyuan.activity.PayWayActivity;
import com.bm.xiaoyuan.activity.RechargeActivity;
import com.bm.xiaoyuan.activity.SchoolAddressActivity;
import com.bm.xiaoyuan.activity.TaskDetailActivity;
import com.bm.xiaoyuan.fragment.HomePageFragment;
import com.bm.xiaoyuan.fragment.IssueTaskFragment;
import com.bm.xiaoyuan.widget.WheelView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import stub.PayGateway;
import stub.Store;

/** The publish jobs: publish a free task, and publish a paid one and pay its fee from the balance. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {
    /**
     * Every test runs under the rule that Flow.served() returns.
     */
    @Rule
    public final TestRule served = Flow.served();

    /** Opens the 发布 tab and answers its screen. */
    static View issueTab(HomeActivity home) {
        Flow.click(home, R.id.iv_issue_task);
        // Waits until FeedTest reports IssueTaskFragment as shown, because the tab switch need not
        // be done when the click returns.
        Flow.waitFor(() -> FeedTest.shown(home, IssueTaskFragment.class) != null);
        return FeedTest.shown(home, IssueTaskFragment.class).getView();
    }

    /** Taps 发布 and answers the toast it shows (null: none). */
    static String publish(HomeActivity home) {
        // Without this reset, a tap that shows no toast would return the previous test step's
        // message instead of null.
        ShadowToast.reset();
        Flow.click(home, R.id.tv_right);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * setText replaces the whole content at once, unlike the append calls used to test the digit
     * caps.
     */
    static void type(View tab, int id, String text) {
        ((EditText) tab.findViewById(id)).setText(text);
    }

    /** Brings up the screen the tab opened for a result, lets act work on it and hands its result back. */
    static <T extends Activity> void result(HomeActivity home, Class<T> type, Consumer<T> act) {
        // The intent home started is used both to build the child and to hand the result back, so
        // home sees the request code it chose; the child must have finished by the time act
        // returns.
        Intent i = Flow.started(home, type);
        T a = Robolectric.buildActivity(type, i).setup().get();
        act.accept(a);
        assertTrue(a.isFinishing());
        shadowOf(home).receiveResult(i, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
    }

    /** Chooses the first two categories. */
    static void types(HomeActivity home, View tab) {
        tab.findViewById(R.id.rl_choose_type).performClick();
        result(home, ChooseTypeActivity.class, a -> {
            ViewGroup chips = (ViewGroup) a.findViewById(R.id.fl_content);
            // The categories arrive by request, so the test waits for all 7 chips before tapping
            // the first two; tv_right confirms the choice.
            Flow.waitFor(() -> chips.getChildCount() == 7);
            chips.getChildAt(0).performClick();
            chips.getChildAt(1).performClick();
            Flow.click(a, R.id.tv_right);
        });
    }

    /** Chooses the first school of my city, or 全国. */
    static void range(HomeActivity home, View tab, boolean nationwide) {
        tab.findViewById(R.id.rl_accept_range).performClick();
        result(home, SchoolAddressActivity.class, a -> {
            ListView lv = (ListView) a.findViewById(R.id.lv_listView);
            // The school list loads by request, so the test waits for at least one row before
            // choosing.
            Flow.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
            // Either 全国 is chosen or row 0 of the list, which is the first school of the user's
            // city.
            if (nationwide) Flow.click(a, R.id.rl_nationwide);
            else lv.performItemClick(null, 0, 0);
        });
    }

    /** Adds a picture through the camera. */
    static void picture(HomeActivity home, View tab, Bitmap bm) {
        ViewGroup tiles = (ViewGroup) tab.findViewById(R.id.ll_pics);
        // The add tile is always the last child of the picture row.
        tiles.getChildAt(tiles.getChildCount() - 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        // The camera intent is taken from what home started, since the tab's fragment starts it
        // through its activity.
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", bm));
    }

    /** Picks a time on the row's wheels: now, a year back when asked, and 23:59 when asked. */
    static void time(View tab, int row, boolean yearBack, boolean lastMinute) {
        tab.findViewById(row).performClick();
        View v = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        WheelView year = (WheelView) v.findViewById(R.id.wheel1);
        // The year wheel opens at the current year, so one row earlier is a year back; month, day,
        // hour and minute stay as the picker opened them.
        if (yearBack) year.setSelection(year.getSelectedItemPosition() - 1);
        if (lastMinute) {
            ((WheelView) v.findViewById(R.id.wheel4)).setSelection(23);
            ((WheelView) v.findViewById(R.id.wheel5)).setSelection(59);
        }
        v.findViewById(R.id.btn_opt_ok).performClick();
    }

    static void times(View tab) {
        // The start is a year back and the end is now moved to 23:59, so the end is always later
        // than the start.
        time(tab, R.id.rl_start_time, true, false);
        time(tab, R.id.rl_end_time, false, true);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Map<String, Object> task(String id) {
        synchronized (Store.class) {
            return Store.find(Store.list("tasks"), "id", id);
        }
    }

    @Test
    public void publishAFreeTask() throws Exception {
        HomeActivity home = FeedTest.home(Flow.newUser());
        View tab = issueTab(home);
        assertEquals("请填写标题", publish(home));
        type(tab, R.id.et_title, "帮忙取快递");
        tab.findViewById(R.id.rb_free).performClick();
        assertEquals(View.GONE, tab.findViewById(R.id.rl_offer_reward).getVisibility());
        assertEquals("请选择类别", publish(home));
        types(home, tab);
        assertEquals(2, ((ViewGroup) tab.findViewById(R.id.ll_types)).getChildCount());
        assertEquals("请选择接单范围", publish(home));
        range(home, tab, false);
        String school = text(tab, R.id.tv_accept_range);
        assertEquals("请填写任务描述", publish(home));
        type(tab, R.id.et_task_desc, "太短了");
        // "太短了" is 3 characters, below the 10 to 500 the description allows.
        assertEquals("描述字数应在10-500之间", publish(home));
        type(tab, R.id.et_task_desc, "请帮我到南门取一个快递，送到五号楼");
        assertEquals("请至少上传一张图片", publish(home));
        // Six pictures: the fifth tile takes the sixth, and so does the upload.
        Bitmap[] pics = new Bitmap[6];
        for (int i = 0; i < 6; i++) picture(home, tab, pics[i] = Bitmap.createBitmap(10 + i, 10, Bitmap.Config.ARGB_8888));
        assertEquals(5, ((ViewGroup) tab.findViewById(R.id.ll_pics)).getChildCount());
        assertEquals("请选择开始时间", publish(home));
        time(tab, R.id.rl_start_time, true, false);
        assertEquals("请选择结束时间", publish(home));
        time(tab, R.id.rl_end_time, true, false);
        // Both times were picked a year back and at the same minute, so the end is not after the
        // start and publishing is refused.
        assertEquals("请选择正确的开始时间和结束时间", publish(home));
        time(tab, R.id.rl_end_time, false, true);
        publish(home);
        // On success IssueSuccessActivity is started, and the new task's id travels in the
        // "taskTypeId" extra.
        Intent done = Flow.started(home, IssueSuccessActivity.class);
        String id = done.getStringExtra("taskTypeId");
        Map<String, Object> t = task(id);
        assertEquals("waiting", t.get("status"));
        assertEquals(List.of("跑腿", "学习"), t.get("types"));
        assertEquals(school, t.get("uvName"));
        List<?> images = (List<?>) t.get("images");
        assertEquals(5, images.size());
        ByteArrayOutputStream sixth = new ByteArrayOutputStream();
        // The fifth stored image must match pics[5] compressed as JPEG at quality 90 byte for
        // byte, so the upload holds the sixth picture the fifth tile took.
        pics[5].compress(Bitmap.CompressFormat.JPEG, 90, sixth);
        try (InputStream in = new URL((String) images.get(4)).openStream()) {
            assertArrayEquals(sixth.toByteArray(), in.readAllBytes());
        }

        // Check post opens TaskDetailActivity for the same id; back returns to the home page, and
        // the form has been emptied, start time included.
        IssueSuccessActivity ok = Robolectric.buildActivity(IssueSuccessActivity.class, done).setup().get();
        Flow.click(ok, R.id.btn_check_post);
        assertEquals(id, Flow.started(ok, TaskDetailActivity.class).getStringExtra("taskTypeId"));
        Flow.click(ok, R.id.ib_left);
        Flow.waitFor(() -> FeedTest.shown(home, HomePageFragment.class) != null);
        assertEquals("", text(tab, R.id.tv_start_time));

        // The next task needs its own times; a second free task today is then refused.
        issueTab(home);
        type(tab, R.id.et_title, "再发一个");
        types(home, tab);
        range(home, tab, true);
        type(tab, R.id.et_task_desc, "今天的第二个免费任务的描述");
        picture(home, tab, pics[0]);
        assertEquals("请选择开始时间", publish(home));
        times(tab);
        publish(home);
        // The refusal arrives in a dialog after a request, so the test waits until the latest
        // dialog shows this exact text.
        Flow.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_text) != null
                && "您今天已经发布1次任务了哦，等到明天再发吧~~".equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_text)));
    }

    @Test
    public void publishAPaidTaskAndPayItsFee() {
        // Adding part of the phone number to the title makes the keyword search below match only
        // this test's task.
        String phone = Flow.newUser(), key = FeedTest.key(phone), name = "设计海报" + phone.substring(5);
        HomeActivity home = FeedTest.home(phone);
        View tab = issueTab(home);
        type(tab, R.id.et_title, name);
        // Pasted digits too many for an int are capped, in the reward and in the person count.
        type(tab, R.id.et_offer_reward, "12");
        ((EditText) tab.findViewById(R.id.et_offer_reward)).append("345678901");
        // Appending 345678901 to 12 forms a number too big for an int, and the field caps it at
        // 999999.
        assertEquals("999999", text(tab, R.id.et_offer_reward));
        type(tab, R.id.et_offer_reward, "500000");
        types(home, tab);
        range(home, tab, true);
        tab.findViewById(R.id.rb_multi).performClick();
        ((EditText) tab.findViewById(R.id.et_person_number)).append("12345678901");
        assertEquals("请填写任务描述", publish(home));
        // The person count is capped the same way at 999; the check comes after publish, by which
        // time the capped value is in the field.
        assertEquals("999", text(tab, R.id.et_person_number));
        type(tab, R.id.et_person_number, "3");
        type(tab, R.id.et_task_desc, "为社团活动设计一张宣传海报");
        picture(home, tab, Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        times(tab);
        publish(home);
        PayWayActivity way = Flow.next(home, PayWayActivity.class);
        // The fee is the reward times the person count: 500000 × 3 = 1500000.
        assertEquals("1500000", text(way.getWindow().getDecorView(), R.id.tv_money));
        Flow.click(way, R.id.tv_reward_pay);
        Intent payIntent = Flow.started(way, PayActivity.class);
        String id = payIntent.getStringExtra("taskId");
        // Until paid, the task is stored as unpaid and kept out of search results.
        assertEquals("unpaid", task(id).get("status"));
        assertEquals(0, Flow.call("task/searchTask.json", "keyword", name).getAsJsonArray("tasks").size());

        PayActivity pay = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
        // The balance loads by request; a new user's balance is 0, so paying is refused and
        // tv_right opens the recharge screen.
        Flow.waitFor(() -> "0".equals(text(pay.getWindow().getDecorView(), R.id.tv_price)));
        Flow.click(pay, R.id.btn_submit);
        assertEquals("余额不足，请充值！", ShadowToast.getTextOfLatestToast());
        Flow.click(pay, R.id.tv_right);
        Flow.started(pay, RechargeActivity.class);

        // The recharge is made through the API: create an order, mark it paid at PayGateway, then
        // send the callback that credits 1600000.
        String order = Flow.call("pay/createPayOrder.json", "userkey", key, "money", "1600000", "payType", "1").get("orderNo").getAsString();
        PayGateway.setPaid(order);
        Flow.call("pay/rechargeCallback.json", "userkey", key, "orderNo", order);
        // A new PayActivity is built from the same intent, so it reloads the balance and reads
        // 1600000.
        PayActivity again = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
        Flow.waitFor(() -> "1600000".equals(text(again.getWindow().getDecorView(), R.id.tv_price)));
        Flow.click(again, R.id.btn_submit);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals(id, Flow.started(again, IssueSuccessActivity.class).getStringExtra("taskTypeId"));
        // 1600000 − 1500000 leaves 100000, and the paid task becomes waiting and shows up in
        // search.
        assertEquals("100000", Flow.call("user/getMyMoney.json", "userkey", key).get("money").getAsString());
        assertEquals("waiting", task(id).get("status"));
        assertEquals(1, Flow.call("task/searchTask.json", "keyword", name).getAsJsonArray("tasks").size());
        synchronized (Store.class) {
            // The fee is logged as the last moneyLog entry: -1500000 against the payer's key.
            Map<String, Object> spent = Store.list("moneyLog").get(Store.list("moneyLog").size() - 1);
            assertEquals(key, spent.get("userkey"));
            assertEquals(-1500000, ((Number) spent.get("money")).intValue());
        }
    }
}
