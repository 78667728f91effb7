/*
 * Runs company tasks end to end. A user logs in, opens a task from the hot list, reads its detail
 * screen and completes its download, questionnaire or video work. The test then waits until the
 * stub's record for that user and task reaches status "3", and the detail screen shows 审核中. The
 * helpers detail and find locate the task row by walking the view tree, while row and choose build
 * question rows from the list's adapter to click answers. waitStatus reads Store while holding its
 * lock. Tests that change stub data restore it in finally, and some hold the Store lock on purpose
 * to test a screen before its reply arrives.
 */
package com.bm.xiaoyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.xiaoyuan.activity.DownloadTaskActivity;
import com.bm.xiaoyuan.activity.HomeActivity;
import com.bm.xiaoyuan.activity.QuestionTaskActivity;
import com.bm.xiaoyuan.activity.VideoTaskActivity;
import com.bm.xiaoyuan.activity.VideoTaskDetailActivity;
import com.bm.xiaoyuan.activity.ZoomImageActivity;
import com.bm.xiaoyuan.bean.CompanyTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import stub.Store;

/** The company task jobs: read a company task, and do its download, questionnaire or video work. */
@RunWith(RobolectricTestRunner.class)
public class CompanyTaskTest {
    @Rule
    public final TestRule served = Flow.served();

    /** Logs in and opens the company task from the hot list (热门, 推荐), as a user does, once its reply shows. */
    private VideoTaskDetailActivity detail(String phone, String id) {
        // Logging in lands on HomeActivity; the hot task button then switches to the hot list.
        HomeActivity home = Flow.login(phone, Flow.PASSWORD, HomeActivity.class);
        Flow.click(home, R.id.iv_hot_task);
        // One-element arrays let the wait lambda pass back both the list and the row it found.
        ListView[] lv = {null};
        int[] at = {-1};
        // Searches the whole window on every try, because the hot list's pages fill in later. The
        // assignment inside the condition keeps the position from the successful try.
        Flow.waitFor(() -> (at[0] = find(home.getWindow().getDecorView(), id, lv)) >= 0);
        // The position comes from getItemAtPosition, which already counts header rows, so no
        // offset is added.
        lv[0].performItemClick(null, at[0], 0);
        VideoTaskDetailActivity d = Flow.next(home, VideoTaskDetailActivity.class);
        // Waits for the name to fill in, a sign that the detail request has replied.
        Flow.waitFor(() -> ((TextView) d.findViewById(R.id.tv_name)).length() > 0);
        return d;
    }

    /** The position of the task's row in a shown list under the view (that list put in lv[0]), or -1. */
    private static int find(View v, String id, ListView[] lv) {
        // Only lists that are shown count, so hidden pager pages holding the same task are
        // skipped. A list with no adapter yet is ignored.
        if (v instanceof ListView && v.isShown() && ((ListView) v).getAdapter() != null) {
            for (int i = 0; i < ((ListView) v).getCount(); i++) {
                Object o = ((ListView) v).getItemAtPosition(i);
                if (o instanceof CompanyTask && id.equals(((CompanyTask) o).id)) {
                    lv[0] = (ListView) v;
                    return i;
                }
            }
        }
        // Walks the children depth first; the first match wins and ends the walk.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            int at = find(((ViewGroup) v).getChildAt(i), id, lv);
            if (at >= 0) return at;
        }
        return -1;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The list row (past the headers) as the list's adapter makes it. */
    private static View row(ListView lv, int pos) {
        // Asks the adapter for a new row with no recycled view, so the row exists even when it is
        // off screen. pos 0 is the first row after the headers; for example, with one header, pos
        // 2 asks for position 3.
        return lv.getAdapter().getView(pos + lv.getHeaderViewsCount(), null, lv);
    }

    /**
     * Clicks child number answer inside the group view of question pos, which is a radio group or
     * a checkbox layout.
     */
    private static void choose(ListView lv, int pos, int group, int answer) {
        ((ViewGroup) row(lv, pos).findViewById(group)).getChildAt(answer).performClick();
    }

    private static void waitStatus(String phone, String id, String status) {
        // The first record for this phone and task decides the result. While there is no record
        // yet, the wait goes on.
        Flow.waitFor(() -> {
            synchronized (Store.class) {
                for (Map<String, Object> e : Store.list("companyTaskUsers")) {
                    if (phone.equals(e.get("phone")) && id.equals(e.get("taskId"))) return status.equals(e.get("status"));
                }
                return false;
            }
        });
    }

    private void showsUnderReview(String phone, String id) {
        VideoTaskDetailActivity d = detail(phone, id);
        // After a submission, the status reads 审核中 and the accept button is hidden but keeps its
        // space.
        Flow.waitFor(() -> "审核中".equals(text(d, R.id.tv_task_status)));
        assertEquals(View.INVISIBLE, d.findViewById(R.id.tv_accept_task).getVisibility());
    }

    @Test
    public void readACompanyTask() {
        // A task already present in the stub data, read by the seeded account; the title on the
        // detail screen names the task kind.
        VideoTaskDetailActivity d = detail("13800000001", "9004");
        assertEquals("问题任务详情", text(d, R.id.tv_center));
        assertEquals("开学体验小调查", text(d, R.id.tv_name));
        assertEquals("发布时间：2026-08-20", text(d, R.id.tv_time));
        assertEquals("发布人：青橙调研", text(d, R.id.tv_person));
        assertEquals("已结算", text(d, R.id.tv_task_status));

        String phone = Flow.newUser();
        // A new user has not taken the task, so the screen shows its price and the accept button.
        d = detail(phone, "9003");
        assertEquals("视频任务详情", text(d, R.id.tv_center));
        assertEquals("3", text(d, R.id.tv_price));
        assertEquals("接受任务", text(d, R.id.tv_accept_task));
        ((LinearLayout) d.findViewById(R.id.ll_pics)).getChildAt(1).performClick();
        // Tapping the second picture opens the zoom screen at page 1, with both images passed
        // along.
        ZoomImageActivity zoom = Flow.next(d, ZoomImageActivity.class);
        assertEquals(1, zoom.getIntent().getIntExtra("currentPage", -1));
        assertEquals(2, ((ArrayList<?>) zoom.getIntent().getSerializableExtra("images")).size());

        // A video task without pictures opens its questions too, from 接受任务 and from 去完成.
        JsonObject video = Store.data.getAsJsonArray("companyTasks").get(2).getAsJsonObject(); // 9003
        // Swaps the task's pictures for an empty array while holding the Store lock, and puts them
        // back in finally so the checks after this block see them again.
        JsonElement pics;
        synchronized (Store.class) {
            pics = video.remove("images");
            video.add("images", new JsonArray());
        }
        try {
            // A fresh user is needed so the task starts untaken and the button opens the video
            // screen on acceptance.
            String other = Flow.newUser();
            VideoTaskDetailActivity fresh = detail(other, "9003");
            Flow.click(fresh, R.id.tv_accept_task);
            // Without pictures, the video screen gets no img_url extra.
            assertNull(Flow.started(fresh, VideoTaskActivity.class).getStringExtra("img_url"));
            // Opening the detail again after accepting shows 去完成, and that button also leads to
            // the video screen.
            VideoTaskDetailActivity going = detail(other, "9003");
            Flow.waitFor(() -> "去完成".equals(text(going, R.id.tv_accept_task)));
            Flow.click(going, R.id.tv_accept_task);
            Flow.started(going, VideoTaskActivity.class);
        } finally {
            synchronized (Store.class) {
                video.add("images", pics);
            }
        }

        // Takes the task by direct calls, logging in once to get the userkey, so the detail opens
        // already in the 去完成 state.
        Flow.call("task/electionTask.json", "userkey", Flow.call("user/login.json", "userName", phone, "password",
                Flow.PASSWORD).get("userkey").getAsString(), "taskId", "9003", "taskType", "1");
        VideoTaskDetailActivity again = detail(phone, "9003");
        Flow.waitFor(() -> "去完成".equals(text(again, R.id.tv_accept_task)));
        Flow.click(again, R.id.tv_accept_task);
        // With the pictures restored, img_url carries the task's picture, and the detail screen
        // finishes as it hands over.
        assertTrue(Flow.next(again, VideoTaskActivity.class).getIntent().getStringExtra("img_url").endsWith("banner.png"));
        assertTrue(again.isFinishing());
    }

    /** The gallery's media rows: a picked picture's file path in "_data". */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the test before the pick result is delivered; every query returns this one path,
         * whatever the URI or selection.
         */
        static String path;
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_data"});
            c.addRow(new Object[]{path});
            return c;
        }
        public String getType(Uri uri) { return "image/png"; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void doADownloadTask() throws Exception {
        String phone = Flow.newUser();
        VideoTaskDetailActivity d = detail(phone, "9001");
        assertEquals("下载任务详情", text(d, R.id.tv_center));
        Flow.click(d, R.id.tv_accept_task);
        Intent open = Flow.started(d, DownloadTaskActivity.class);
        DownloadTaskActivity dl;
        synchronized (Store.class) { // the link's reply waits until the block ends: a tap before it opens nothing
            dl = Robolectric.buildActivity(DownloadTaskActivity.class, open).setup().get();
            Flow.click(dl, R.id.tv_url);
            // No link has arrived yet, so the tap starts nothing.
            assertNull(shadowOf(dl).getNextStartedActivity());
        }
        // Once the reply arrives, the link text is the APK address, and a tap opens it with
        // ACTION_VIEW.
        Flow.waitFor(() -> text(dl, R.id.tv_url).endsWith("/files/app.apk"));
        Flow.click(dl, R.id.tv_url);
        Intent browse = shadowOf(dl).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(text(dl, R.id.tv_url), browse.getDataString());

        // Submitting without a picture shows a toast and stays on the screen.
        Flow.click(dl, R.id.btn_submit);
        assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());
        Flow.click(dl, R.id.iv_add_pic);
        // The add-picture tap shows a dialog, and its upload button asks for a gallery pick.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_upload).performClick();
        Intent pick = shadowOf(dl).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Copies a sample picture to a temp file, because the pick result must resolve to a
        // readable path.
        File shot = File.createTempFile("shot", ".png");
        Files.copy(new File("stubs/files/task.png").toPath(), shot.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Gallery.path = shot.getPath();
        // Registers Gallery under the authority used in the result URI below.
        Robolectric.buildContentProvider(Gallery.class).create("gallery.test");
        // Delivers the pick as though the gallery had replied. The activity resolves the URI
        // through Gallery to the temp file and shows that picture.
        shadowOf(dl).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.test/1")));
        assertTrue(((ImageView) dl.findViewById(R.id.iv_add_pic)).getDrawable() != null);
        Flow.click(dl, R.id.btn_submit);
        // The stub's record is checked before the detail screen is opened again.
        waitStatus(phone, "9001", "3");
        showsUnderReview(phone, "9001");
    }

    @Test
    public void doAQuestionnaireTask() {
        String phone = Flow.newUser();
        VideoTaskDetailActivity d = detail(phone, "9002");
        Flow.click(d, R.id.tv_accept_task);
        QuestionTaskActivity q = Flow.next(d, QuestionTaskActivity.class);
        ListView lv = q.findViewById(R.id.slv_listview);
        // Besides the 5 questions, the count includes 3 other rows. The rows at headers+5 and
        // headers+6 are the more button and the finish row.
        Flow.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 5 + 3);
        View more = lv.getAdapter().getView(lv.getHeaderViewsCount() + 5, null, lv);
        View finish = lv.getAdapter().getView(lv.getHeaderViewsCount() + 6, null, lv).findViewById(R.id.btn_finish);
        // The finish button stays hidden while more pages may remain.
        assertEquals(View.INVISIBLE, finish.getVisibility());
        // The first tap loads a page with one more question, for 6 in all.
        more.performClick();
        Flow.waitFor(() -> lv.getAdapter().getCount() == 6 + 3);
        more.performClick(); // 完成 shows once a page comes back empty
        Flow.waitFor(() -> finish.getVisibility() == View.VISIBLE);

        finish.performClick();
        // Validation checks the questions in order and stops at the first required one left blank.
        assertEquals("请回答第1题", ShadowToast.getTextOfLatestToast());
        choose(lv, 0, R.id.rg_radioGroup, 1);
        // Question 2 takes two checkboxes and question 4 takes one; question 5 is still
        // unanswered.
        choose(lv, 1, R.id.ll_checkboxs, 0);
        choose(lv, 1, R.id.ll_checkboxs, 2);
        choose(lv, 3, R.id.ll_checkboxs, 1);
        finish.performClick();
        assertEquals("请回答第5题", ShadowToast.getTextOfLatestToast());
        choose(lv, 4, R.id.rg_radioGroup, 0);
        finish.performClick(); // questions 3 and 6 are optional and stay blank
        waitStatus(phone, "9002", "3");
        showsUnderReview(phone, "9002");
    }

    @Test
    public void doAVideoTask() {
        String phone = Flow.newUser();
        VideoTaskDetailActivity d = detail(phone, "9003");
        Flow.click(d, R.id.tv_accept_task);
        Intent open = Flow.started(d, VideoTaskActivity.class);
        VideoTaskActivity v;
        synchronized (Store.class) { // the questions' reply waits until the block ends: submit or the cover before it do nothing
            v = Robolectric.buildActivity(VideoTaskActivity.class, open).setup().get();
            Flow.click(v, R.id.btn_submit);
            Flow.click(v, R.id.iv_img);
        }
        // Waits until the questions show, which means the reply held back by the lock has arrived.
        Flow.waitFor(() -> ((ListView) v.findViewById(R.id.slv_listview)).getAdapter() != null);
        Intent play = shadowOf(v).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertTrue(play.getDataString().endsWith("/files/video.mp4"));
        ImageView cover = v.findViewById(R.id.iv_img);
        // The cover picture loads separately from the questions, so it gets its own wait.
        Flow.waitFor(() -> cover.getDrawable() != null);

        ListView lv = v.findViewById(R.id.slv_listview);
        Flow.click(v, R.id.btn_submit);
        assertEquals("请回答第1题", ShadowToast.getTextOfLatestToast());
        // Answers questions 1 and 3 with their first and third radio options.
        choose(lv, 0, R.id.rg_radioGroup, 0);
        choose(lv, 2, R.id.rg_radioGroup, 2);
        Flow.click(v, R.id.btn_submit); // question 2 is optional and stays blank
        waitStatus(phone, "9003", "3");
        showsUnderReview(phone, "9003");
    }
}
