/*
 * Drives the task screens under Robolectric against the served backend. Each test creates users
 * and tasks through backend calls, logs in, walks from the 我的 tab into a task list or detail
 * screen, and checks the rows shown and the extras of the activity a tap starts. The helpers are
 * chained in order: mine logs in and returns the profile view, tab finds the shown
 * TaskListFragment of a pager page by its type argument, list takes its ListView, and tapRow
 * clicks a data row and returns the intent that click started.
 */
package com.bm.xiaoyuan;

import static com.bm.xiaoyuan.TaskLifeTest.key;
import static com.bm.xiaoyuan.TaskLifeTest.publish;
import static com.bm.xiaoyuan.TaskLifeTest.rows;
import static com.bm.xiaoyuan.TaskLifeTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.bm.xiaoyuan.activity.CommentTaskActivity;
import com.bm.xiaoyuan.activity.HomeActivity;
import com.bm.xiaoyuan.activity.MineAcceptTaskDetailActivity;
import com.bm.xiaoyuan.activity.MineCommentActivity;
import com.bm.xiaoyuan.activity.MyAcceptTaskActivity;
import com.bm.xiaoyuan.activity.MyTaskActivity;
import com.bm.xiaoyuan.activity.PayWayActivity;
import com.bm.xiaoyuan.activity.TaskDetailActivity;
import com.bm.xiaoyuan.fragment.MineFragment;
import com.bm.xiaoyuan.fragment.TaskListFragment;
import com.bm.xiaoyuan.widget.XListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The jobs of my tasks: my published tasks, the tasks I accepted, the evaluations I received, the taker's screens. */
@RunWith(RobolectricTestRunner.class)
public class MyTasksTest {
    /**
     * Every test below calls Flow from its first line, so each depends on what this rule sets up
     * around it.
     */
    @Rule
    public final TestRule served = Flow.served();

    /** Logs in and opens the 我的 tab, its profile loaded. */
    private static View mine(String phone, HomeActivity[] home) {
        // The HomeActivity goes out through the one-element array because the profile view is the
        // return value, and callers still need the activity to follow the next screen from it.
        home[0] = Flow.login(phone, Flow.PASSWORD, HomeActivity.class);
        Flow.click(home[0], R.id.iv_mine);
        // Running the main looper's queued work lets the fragment change from the tab click take
        // effect, so MineFragment can be among the manager's fragments below.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : home[0].getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                // The name field reads "n" plus the phone only after the profile has loaded;
                // returning before that would hand callers a view whose rows may not yet answer
                // clicks as the tests expect.
                Flow.waitFor(() -> text(f.getView(), R.id.tv_name).equals("n" + phone));
                return f.getView();
            }
        }
        // Reached only when no MineFragment is attached after the looper has been idled.
        throw new AssertionError("no 我的 tab");
    }

    /** The list of the tab whose fragment has the type, once shown. */
    private static TaskListFragment tab(FragmentActivity a, String type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // The pager keeps more than one page's fragment attached, so the type argument tells
            // them apart, and requiring a view skips a fragment whose view is not yet made.
            if (type.equals(f.getArguments().getString("type")) && f.getView() != null) return (TaskListFragment) f;
        }
        throw new AssertionError("no tab " + type);
    }

    private static ListView list(TaskListFragment f) {
        return f.getView().findViewById(R.id.lv_listView);
    }

    private static Intent tapRow(Activity a, ListView lv, int i, Class<? extends Activity> opens) {
        // performItemClick counts header views in its position, so the data index is shifted; with
        // one header, data row 0 is clicked at position 1.
        lv.performItemClick(lv, i + lv.getHeaderViewsCount(), 0);
        // The returned intent is the one started for the expected class, so callers can read the
        // extras the row passed on.
        return Flow.started(a, opens);
    }

    @Test
    public void myPublishedTasksByState() {
        String a = Flow.newUser();
        // The single task and the seven others land on different pages: page 0 later shows one
        // row, page 4 shows seven.
        String free = publish(a, "0", "1", false);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 7; i++) ids.add(publish(a, "3", "2", false));
        HomeActivity[] home = new HomeActivity[1];
        mine(a, home).findViewById(R.id.task_second).performClick();
        MyTaskActivity my = Flow.next(home[0], MyTaskActivity.class);
        ViewPager pager = my.findViewById(R.id.viewPager);
        // The screen opens on page 1, so page 0 must be selected before its list is looked up.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        ListView waiting = list(tab(my, "我的任务1"));
        Flow.waitFor(() -> rows(waiting) == 1);
        assertEquals(free, tapRow(my, waiting, 0, TaskDetailActivity.class).getStringExtra("taskTypeId"));
        Flow.tapSpacer(my, waiting);
        pager.setCurrentItem(4);
        TaskListFragment unpaid = tab(my, "我的任务5");
        // Paging shown by numbers: the first load shows six of seven, loading more adds the
        // seventh, and the pull to refresh below drops back to the first six.
        Flow.waitFor(() -> rows(list(unpaid)) == 6);
        TaskLifeTest.more(list(unpaid));
        Flow.waitFor(() -> rows(list(unpaid)) == 7);
        Intent pay = tapRow(my, list(unpaid), 6, PayWayActivity.class);
        // Row 6, the last after loading more, carries the first task published, so the list runs
        // newest first.
        assertEquals(6, pay.getIntExtra("money", 0));
        assertEquals(ids.get(0), pay.getStringExtra("taskId"));
        FeedTest.pull((XListView) list(unpaid));
        Flow.waitFor(() -> rows(list(unpaid)) == 6);
    }

    @Test
    public void myAcceptedTasksByState() {
        String b = Flow.newUser();
        List<String> ids = new ArrayList<>();
        // The tasks come from another account, since b can only take tasks it did not publish; b
        // then takes each one through electionTask with taskType 2.
        for (int i = 0; i < 7; i++) ids.add(publish("13800000002", "1", "1", true));
        for (String id : ids) Flow.call("task/electionTask.json", "userkey", key(b), "taskId", id, "taskType", "2");
        HomeActivity[] home = new HomeActivity[1];
        mine(b, home).findViewById(R.id.ll_accepttask).performClick();
        MyAcceptTaskActivity accepted = Flow.next(home[0], MyAcceptTaskActivity.class);
        TaskListFragment applied = tab(accepted, "我的接单1");
        // Same paging as the published list: six rows first, seven after loading more.
        Flow.waitFor(() -> rows(list(applied)) == 6);
        TaskLifeTest.more(list(applied));
        Flow.waitFor(() -> rows(list(applied)) == 7);
        assertEquals(ids.get(0), tapRow(accepted, list(applied), 6, TaskDetailActivity.class).getStringExtra("taskTypeId"));
    }

    @Test
    public void theEvaluationsIReceived() {
        String a = Flow.newUser(), b = Flow.newUser();
        String id = publish(a, "0", "1", false);
        // b is chosen for a's task and the review call is made before the evaluation call with
        // score 4, which the screen must show as four solid stars.
        TaskLifeTest.chosen(a, b, id);
        Flow.call("task/reviewTaskUnderwayUser.json", "userkey", key(b), "taskId", id, "createUserKey", key(a));
        Flow.call("task/addUserEvaluate.json", "userkey", key(b), "taskId", id, "createUserKey", key(a), "score", "4", "content", "很靠谱，按时送到了宿舍楼下");
        Flow.upload("user/updateUserInfo.json", "logo", "userkey", key(b));
        HomeActivity[] home = new HomeActivity[1];
        mine(b, home).findViewById(R.id.ll_comments).performClick();
        MineCommentActivity mc = Flow.next(home[0], MineCommentActivity.class);
        assertEquals("n" + b, text(mc, R.id.person_name));
        ListView lv = mc.findViewById(R.id.lv_listView);
        Flow.waitFor(() -> text(mc, R.id.tv_center).equals("我的评价(1)"));
        // A refresh after the count has shown starts a second load whose reply holds the same row;
        // the check for one row requires that reply to replace the list rather than append to it.
        mc.onRefresh();
        Flow.settle(); // its reply lists the same row as the first load
        Flow.waitFor(() -> rows(lv) == 1);
        View row = TaskLifeTest.row(lv, 0);
        assertEquals("很靠谱，按时送到了宿舍楼下", text(row, R.id.tv_content));
        ViewGroup stars = row.findViewById(R.id.ll_stars);
        int solid = 0;
        // Each of the five star images counts when created from star_sliod; a score of 4 must give
        // four such stars.
        for (int i = 0; i < 5; i++) {
            if (shadowOf(((ImageView) stars.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.star_sliod) solid++;
        }
        assertEquals(4, solid);
    }

    @Test
    public void theTakersScreensByState() {
        String a = Flow.newUser(), b = Flow.newUser();
        String id = publish(a, "0", "1", false);
        TaskLifeTest.chosen(a, b, id);
        TaskLifeTest.as(b);
        // Sized 5 so that screens[tag] is indexed by the tag values 1 to 4; slot 0 stays empty.
        MineAcceptTaskDetailActivity[] screens = new MineAcceptTaskDetailActivity[5];
        for (int tag = 1; tag <= 4; tag++) {
            // Each tag value opens the taker's detail screen for the same task, and every one must
            // load the task's title and content before the next is built.
            MineAcceptTaskDetailActivity s = screens[tag] = Robolectric.buildActivity(MineAcceptTaskDetailActivity.class,
                    new Intent().putExtra("taskId", id).putExtra("type", "2").putExtra("tag", tag)).setup().get();
            Flow.waitFor(() -> text(s, R.id.tv_title_name).equals("取快递") && text(s, R.id.tv_content).equals(TaskLifeTest.TEXT));
        }
        // The screen built with tag 3 offers the review entry, which opens CommentTaskActivity for
        // the same task.
        Flow.click(screens[3], R.id.rl_gocomment);
        CommentTaskActivity review = Flow.next(screens[3], CommentTaskActivity.class);
        assertEquals("取快递", text(review, R.id.tv_name));
        // The screen built with tag 1 offers cancelling; after its success toast, the backend's
        // taskVsUserStatus for b on this task reads 10.
        Flow.click(screens[1], R.id.btn_cancel);
        TaskLifeTest.toast("取消接单成功");
        assertEquals(10, TaskLifeTest.detail(b, id).get("taskVsUserStatus").getAsInt());
    }
}
