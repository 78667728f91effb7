/*
 * Walks the main feed screens after a real login: switching sections, the home category tabs,
 * filtering, hot tasks, keyword search, picture zoom and the Mine page. Static helpers create data
 * through stub services, such as a new user or a published task. They log in through
 * LoginActivity, build HomeActivity from the intent it started, and then reach each list through
 * its fragment. Row counts always leave out the list's headers and footers. Tasks are seeded
 * before a screen opens so that its first load holds them, and every check waits on a condition
 * because replies arrive later.
 */
package com.bm.xiaoyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bm.xiaoyuan.activity.FiltrateActivity;
import com.bm.xiaoyuan.activity.GlobalSchoolSearchActivity;
import com.bm.xiaoyuan.activity.HomeActivity;
import com.bm.xiaoyuan.activity.LoginActivity;
import com.bm.xiaoyuan.activity.MineMessageActivity;
import com.bm.xiaoyuan.activity.MineOrderActivity;
import com.bm.xiaoyuan.activity.MyTaskActivity;
import com.bm.xiaoyuan.activity.SchoolAddressActivity;
import com.bm.xiaoyuan.activity.SettingActivity;
import com.bm.xiaoyuan.activity.TaskDetailActivity;
import com.bm.xiaoyuan.activity.VideoTaskDetailActivity;
import com.bm.xiaoyuan.activity.ZoomImageActivity;
import com.bm.xiaoyuan.bean.CompanyTask;
import com.bm.xiaoyuan.bean.Task;
import com.bm.xiaoyuan.fragment.HomeDetailFragment;
import com.bm.xiaoyuan.fragment.HomePageFragment;
import com.bm.xiaoyuan.fragment.HotTaskFragment;
import com.bm.xiaoyuan.fragment.IssueTaskFragment;
import com.bm.xiaoyuan.fragment.MineFragment;
import com.bm.xiaoyuan.fragment.ShoppingMallFragment;
import com.bm.xiaoyuan.widget.XListView;
import com.bm.xiaoyuan.widget.ZoomImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.Store;

/** The feed jobs: the home shell, the task feed, filter, hot tasks, search, picture zoom and the Mine summary. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    @Before
    public void touch() {
        // A user who taps the screen puts it in touch mode, where lists keep their first row in sight.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @Rule
    public final TestRule served = Flow.served();

    static String key(String phone) {
        // Logs in by a direct call only to get the userkey; every new user here shares
        // Flow.PASSWORD.
        return Flow.call("user/login.json", "userName", phone, "password", Flow.PASSWORD).get("userkey").getAsString();
    }

    static String school(String phone) {
        return profile(phone, "universityId");
    }

    static String profile(String phone, String key) {
        synchronized (Store.class) {
            // String.valueOf turns a missing key into "null" instead of throwing.
            return String.valueOf(Store.userByPhone(phone).get(key));
        }
    }

    /** A free task published by a new user at school uid; answers its id. */
    static String task(String uid, String name, String content, String types) {
        // Each task comes from its own new user, so the user who later views it is never its
        // publisher.
        return Flow.publish(key(Flow.newUser()), uid, "1", "0", name, content, types);
    }

    /** The shown fragment of the type in the activity. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(HomeActivity home, Class<T> type) {
        // Only visible fragments count, so a section that was kept but hidden after a switch is
        // not returned. The first match wins.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) return (T) f;
        }
        return null;
    }

    /** Logs in and answers the home screen's controller, once the home tab shows its tabs. */
    static ActivityController<HomeActivity> start(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Flow.type(login, R.id.et_phone_number, phone);
        Flow.type(login, R.id.et_Password, Flow.PASSWORD);
        Flow.click(login, R.id.btn_login);
        // The login screen only records the intent. The test builds HomeActivity from it, because
        // Robolectric does not launch started activities by itself.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, Flow.started(login, HomeActivity.class)).setup();
        // The screen is ready once the home page fragment shows and its pager has an adapter.
        Flow.waitFor(() -> shown(c.get(), HomePageFragment.class) != null && pager(c.get()).getAdapter() != null);
        return c;
    }

    static HomeActivity home(String phone) {
        return start(phone).get();
    }

    static ViewPager pager(HomeActivity home) {
        return (ViewPager) shown(home, HomePageFragment.class).getView().findViewById(R.id.viewPager);
    }

    /** The list of the home tab i, once it shows rows. */
    static XListView tab(HomeActivity home, int i) {
        // Takes the fragment the pager adapter gives for index i and waits until its view exists
        // and its list has rows.
        HomeDetailFragment f = (HomeDetailFragment) ((android.support.v4.app.FragmentPagerAdapter) pager(home).getAdapter()).getItem(i);
        Flow.waitFor(() -> f.getView() != null && rows(list(f)) > 0);
        return list(f);
    }

    static XListView list(Fragment f) {
        return (XListView) f.getView().findViewById(R.id.lv_listView);
    }

    static int rows(XListView lv) {
        ListAdapter a = lv.getAdapter();
        // Counts only data rows; for example, 10 adapter positions with 2 headers and 1 footer
        // give 7. No adapter gives 0.
        return a == null ? 0 : a.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    static Object item(XListView lv, int i) {
        // i counts from the first data row, past the headers.
        return lv.getAdapter().getItem(lv.getHeaderViewsCount() + i);
    }

    /** The row index whose task has this id, or -1. */
    static int find(XListView lv, String id) {
        for (int i = 0; i < rows(lv); i++) {
            Object o = item(lv, i);
            // Matches rows of either task kind by id; a row of any other type would fail the cast.
            if (id.equals(o instanceof Task ? ((Task) o).id : ((CompanyTask) o).id)) return i;
        }
        return -1;
    }

    static View row(XListView lv, int i, View old) {
        return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, old, lv);
    }

    /** Pulls the list down from its first row as a finger does and lets go: it refreshes and opens no row. */
    static void pull(XListView lv) {
        // Picks the child holding the first data row, or child 0 when the list has scrolled past
        // the headers, and touches 1 px below its top so the gesture starts inside the list.
        float y = lv.getChildAt(Math.max(0, lv.getHeaderViewsCount() - lv.getFirstVisiblePosition())).getTop() + 1;
        // Down, then moves of 100 px and 1000 px, then up at the last point. The long drag must
        // start a refresh, as the assertion after it checks.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 1000}, {MotionEvent.ACTION_UP, 1000}}) {
            lv.onTouchEvent(MotionEvent.obtain(0, 0, e[0], lv.getWidth() / 2, y + e[1], 0));
        }
        assertTrue(lv.isRefreshing());
        // Lets one second of main-looper time pass, so that any row click the gesture caused would
        // already have started an activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent opened = shadowOf((Activity) lv.getContext()).peekNextStartedActivity();
        // If an activity was started, the failure message shows its intent.
        assertNull(String.valueOf(opened), opened);
    }

    /** The list's own footer (查看更多). */
    static View footer(XListView lv) {
        ListAdapter a = lv.getAdapter();
        // The position just past the data rows is the first footer; for example, a count of 9 with
        // 1 footer gives position 8.
        return a.getView(a.getCount() - lv.getFooterViewsCount(), null, lv);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void moveBetweenTheMainSections() {
        HomeActivity home = home(Flow.newUser());
        Flow.click(home, R.id.iv_hot_task);
        // Each switch must also hide the section before it.
        Flow.waitFor(() -> shown(home, HotTaskFragment.class) != null && shown(home, HomePageFragment.class) == null);
        assertEquals("热门任务", text(home.getWindow().getDecorView(), R.id.tv_center));
        Flow.click(home, R.id.iv_issue_task);
        Flow.waitFor(() -> shown(home, IssueTaskFragment.class) != null);
        assertEquals("发布任务", text(home.getWindow().getDecorView(), R.id.tv_center));
        Flow.click(home, R.id.iv_shopping_mall);
        Flow.waitFor(() -> shown(home, ShoppingMallFragment.class) != null);
        Flow.click(home, R.id.iv_mine);
        Flow.waitFor(() -> shown(home, MineFragment.class) != null && shown(home, ShoppingMallFragment.class) == null);
        // Broadcasts switch sections too: go_homepage returns to the home page and go_shoppingcar
        // opens the mall.
        home.sendBroadcast(new Intent("go_homepage"));
        Flow.waitFor(() -> shown(home, HomePageFragment.class) != null && shown(home, MineFragment.class) == null);
        home.sendBroadcast(new Intent("go_shoppingcar"));
        Flow.waitFor(() -> shown(home, ShoppingMallFragment.class) != null && shown(home, HomePageFragment.class) == null);
    }

    @Test
    public void browseTasksByCategory() throws Exception {
        // Seeds three errand tasks, each at a different uid and one of them in two categories,
        // plus three study tasks. Only here and everywhere should appear in the errand tab.
        String phone = Flow.newUser(), uid = school(phone);
        String here = task(uid, "跑腿取快递", "帮我去南门取一个快递送到宿舍", "3");
        String away = task("10102", "跑腿买午饭", "帮我去食堂买一份午饭送到图书馆", "3");
        String everywhere = task("0", "跑腿寄文件", "帮我把一份文件寄到邮局去", "3,4");
        task(uid, "学习互助", "一起复习高等数学的期末考试", "4");
        task(uid, "学习打卡", "每天早上一起去图书馆背单词", "4");
        task(uid, "学习小组", "组队准备英语四级考试的听力", "4");
        ActivityController<HomeActivity> c = start(phone);
        HomeActivity home = c.get();
        String name = profile(phone, "universityName");
        // A school name longer than four characters is cut to its first four characters followed
        // by "..", while shorter names show whole.
        assertEquals(name.length() <= 4 ? name : name.substring(0, 4) + "..", text(home.getWindow().getDecorView(), R.id.tv_center));
        ViewPager vp = pager(home);
        // There are five category pages, and page 2 is 跑腿.
        assertEquals(5, vp.getAdapter().getCount());
        assertEquals("跑腿", vp.getAdapter().getPageTitle(2));

        XListView errands = tab(home, 2);
        assertTrue(find(errands, here) >= 0 && find(errands, everywhere) >= 0);
        assertEquals(-1, find(errands, away));
        View r = row(errands, find(errands, here), null);
        assertEquals("跑腿取快递", text(r, R.id.tv_title));
        // The free task's price reads 0, and its single category gives one tag.
        assertEquals("0", text(r, R.id.tv_price));
        assertEquals(1, ((ViewGroup) r.findViewById(R.id.ll_tags)).getChildCount());
        // performItemClick takes an adapter position, so the headers are added back to the row
        // index.
        errands.performItemClick(null, errands.getHeaderViewsCount() + find(errands, here), 0);
        assertEquals(here, Flow.started(home, TaskDetailActivity.class).getStringExtra("taskTypeId"));
        Flow.tapSpacer(home, errands);

        // Adapter position 1 holds the banner pager and its dots, one dot per banner.
        View header = errands.getAdapter().getView(1, null, errands);
        ViewPager banners = (ViewPager) header.findViewById(R.id.vp_viewPager);
        assertEquals(3, ((ViewGroup) header.findViewById(R.id.ll_dots)).getChildCount());
        banners.getChildAt(0).performClick();
        // A banner tap opens one of the three company task details.
        assertTrue(Flow.started(home, VideoTaskDetailActivity.class).getStringExtra("taskTypeId").matches("900[123]"));

        XListView all = tab(home, 0);
        // The first page shows six rows. The footer loads more, and the wait also requires loading
        // to have finished.
        assertEquals(6, rows(all));
        footer(all).performClick();
        Flow.waitFor(() -> rows(all) > 6 && !all.isLodingMore());
        // Row 4 carries an ad image. Row 8, built by reusing that same view, must hide it again,
        // and so must row 1.
        View ad = row(all, 4, null);
        assertEquals(View.VISIBLE, ad.findViewById(R.id.iv_ad).getVisibility());
        assertEquals(View.GONE, row(all, 8, ad).findViewById(R.id.iv_ad).getVisibility());
        assertEquals(View.GONE, row(all, 1, null).findViewById(R.id.iv_ad).getVisibility());
        // Pulling to refresh reloads the first page, so the count drops back to six.
        pull(all);
        Flow.waitFor(() -> !all.isRefreshing());
        assertEquals(6, rows(all));

        // The banner keeps turning after the screen has been left and come back to.
        c.pause().stop().restart().start().resume();
        Flow.waitFor(() -> true);
        int at = banners.getCurrentItem();
        // The banner must move on by itself after the restart.
        Flow.waitFor(() -> banners.getCurrentItem() != at);

        // After a configuration change the home page on top shows its tabs' rows again.
        c.recreate();
        ViewGroup content = (ViewGroup) c.get().findViewById(R.id.fl_content);
        // After recreation, the last child of fl_content is the page on top, and its pager's first
        // page must show rows.
        ViewGroup top = (ViewGroup) content.getChildAt(content.getChildCount() - 1).findViewById(R.id.viewPager);
        Flow.waitFor(() -> top.getChildCount() > 0 && rows((XListView) top.getChildAt(0).findViewById(R.id.lv_listView)) > 0);
    }

    @Test
    public void filterBySecondaryCategory() {
        String phone = Flow.newUser();
        String id = task(school(phone), "家教数学", "找一位数学家教辅导初中生", "6");
        HomeActivity home = home(phone);
        HomePageFragment page = shown(home, HomePageFragment.class);
        page.getView().findViewById(R.id.tv_filtrate).performClick();
        Intent open = Flow.started(home, FiltrateActivity.class);
        FiltrateActivity filter = Robolectric.buildActivity(FiltrateActivity.class, open).setup().get();
        ViewGroup chips = (ViewGroup) filter.findViewById(R.id.fl_content);
        // The filter screen offers four secondary categories, the first being 家教.
        assertEquals(4, chips.getChildCount());
        assertEquals("家教", ((TextView) chips.getChildAt(0)).getText().toString());
        // The title opens school choice and the right button opens search; search must stay open.
        Flow.click(filter, R.id.tv_center);
        Flow.started(filter, SchoolAddressActivity.class);
        Flow.click(filter, R.id.ib_right);
        GlobalSchoolSearchActivity search = Flow.next(filter, GlobalSchoolSearchActivity.class);
        assertFalse(search.isFinishing());

        chips.getChildAt(0).performClick();
        // Picking a chip finishes the filter with a result, which the test hands back to the home
        // screen by hand.
        assertTrue(filter.isFinishing());
        shadowOf(home).receiveResult(open, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        Flow.waitFor(() -> page.getChildFragmentManager().findFragmentById(R.id.fl_filtrate_content) != null);
        // The filtered fragment takes the pager's place; the pager is hidden but keeps its space.
        assertEquals(View.INVISIBLE, pager(home).getVisibility());
        Fragment chosen = page.getChildFragmentManager().findFragmentById(R.id.fl_filtrate_content);
        Flow.waitFor(() -> chosen.getView() != null && rows(list(chosen)) > 0);
        assertTrue(find(list(chosen), id) >= 0);
    }

    @Test
    public void browseHotTasks() {
        String phone = Flow.newUser();
        // Published by the viewing user, at uid "0", so it heads the newest list.
        String id = Flow.publish(key(phone), "0", "1", "0", "热门新任务", "这是刚刚发布的一个新任务", "5");
        HomeActivity home = home(phone);
        Flow.click(home, R.id.iv_hot_task);
        Flow.waitFor(() -> shown(home, HotTaskFragment.class) != null);
        HotTaskFragment hot = shown(home, HotTaskFragment.class);
        ViewPager vp = (ViewPager) hot.getView().findViewById(R.id.viewPager);
        assertEquals("最壕", vp.getAdapter().getPageTitle(3));
        // Copied so the list stays fixed even if the fragment manager changes.
        List<Fragment> pages = new ArrayList<>(hot.getChildFragmentManager().getFragments());
        Flow.waitFor(() -> rows(list(pages.get(0))) > 0 && rows(list(pages.get(1))) > 0);
        XListView recommended = list(pages.get(0)), newest = list(pages.get(1));
        // Every recommended row has type "1".
        for (int i = 0; i < rows(recommended); i++) assertEquals("1", ((CompanyTask) item(recommended, i)).type);
        assertEquals(id, ((CompanyTask) item(newest, 0)).id);
        View r = row(newest, 0, null);
        assertEquals("n" + phone, text(r, R.id.tv_release));
        // A fresh task shows its publisher's name and no participants yet.
        assertEquals("参与人数：0", text(r, R.id.tv_person_number));
        newest.performItemClick(null, newest.getHeaderViewsCount(), 0);
        assertEquals(id, Flow.started(home, TaskDetailActivity.class).getStringExtra("taskTypeId"));
        recommended.performItemClick(null, recommended.getHeaderViewsCount(), 0);
        Flow.started(home, VideoTaskDetailActivity.class);
    }

    @Test
    public void searchTasksByKeyword() {
        // The word uses the phone's digits from index 5 onward, so it matches only this test's
        // tasks.
        String phone = Flow.newUser(), word = "搜" + phone.substring(5);
        String id = task(school(phone), "找人帮忙", "关键词" + word + "在描述里", "3");
        String other = task(school(phone), "再找人" + word + "二", "另一个任务的描述文字", "3");
        // A matching task at another school must not be found.
        task("10102", "别校" + word, "这个任务在另一所学校", "3");
        HomeActivity home = home(phone);
        Flow.click(home, R.id.ib_right);
        GlobalSchoolSearchActivity search = Flow.next(home, GlobalSchoolSearchActivity.class);
        XListView lv = (XListView) search.findViewById(R.id.lv_listView);
        EditText et = (EditText) search.findViewById(R.id.et_content);
        et.setText(word);
        // Pressing Enter in the field starts the search.
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Flow.waitFor(() -> rows(lv) > 0);
        // Both tasks at the user's school match: one by its description and one by its title.
        assertEquals(2, rows(lv));
        pull(lv);
        Flow.waitFor(() -> !lv.isRefreshing());
        assertEquals(2, rows(lv));

        // A load more (an empty page 2), then a new search starts again at page 1.
        search.onLoadMore();
        // An empty second page shows the footer's no-more text.
        Flow.waitFor(() -> text(footer(lv), R.id.footer_hint_text).equals("没有更多数据了"));
        et.setText(word + "二");
        Flow.click(search, R.id.iv_fangjajing);
        // The narrower word matches only the second task's title.
        Flow.waitFor(() -> rows(lv) == 1 && other.equals(((Task) item(lv, 0)).id));

        et.setText("无" + word);
        Flow.click(search, R.id.iv_fangjajing);
        // No match shows the 无此记录 toast and leaves the list empty.
        Flow.waitFor(() -> "无此记录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows(lv));
        pull(lv);
        Flow.waitFor(() -> !lv.isRefreshing());

        et.setText("关键词" + word);
        Flow.click(search, R.id.iv_fangjajing);
        Flow.waitFor(() -> rows(lv) == 1);
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        assertEquals(id, Flow.started(search, TaskDetailActivity.class).getStringExtra("taskTypeId"));
        // Opening a result also finishes the search screen.
        assertTrue(search.isFinishing());
    }

    @Test
    public void zoomIntoATasksPictures() {
        Flow.login(Flow.newUser(), Flow.PASSWORD, HomeActivity.class);
        // The detail screen opens straight from an intent; the login before it supplies the
        // session.
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), VideoTaskDetailActivity.class).putExtra("taskTypeId", "9001");
        VideoTaskDetailActivity d = Robolectric.buildActivity(VideoTaskDetailActivity.class, i).setup().get();
        ViewGroup pics = (ViewGroup) d.findViewById(R.id.ll_pics);
        // This task has two pictures, and tapping the second one opens the zoom at page 1.
        Flow.waitFor(() -> pics.getChildCount() == 2);
        pics.getChildAt(1).performClick();
        ZoomImageActivity zoom = Flow.next(d, ZoomImageActivity.class);
        ViewPager vp = (ViewPager) zoom.findViewById(R.id.viewpager);
        assertEquals(2, vp.getAdapter().getCount());
        assertEquals(1, vp.getCurrentItem());
        assertTrue(vp.getChildAt(0) instanceof ZoomImageView);
    }

    @Test
    public void seeMyPersonalCenter() {
        String phone = Flow.newUser(), key = key(phone);
        Flow.publish(key, school(phone), "1", "0", "我的任务", "这是我自己发布的一个任务", "3");
        // Places one order through the shop call, so the Mine page shows an order count of 1.
        Flow.call("shop/order/appOrder!addGoodsOrder.do", "data", "{\"userKey\":\"" + key + "\",\"goods\":[{\"goodsID\":\"101\",\"num\":\"1\"}],"
                + "\"shipName\":\"王\",\"mobile\":\"13900000000\",\"area\":\"四川 成都\",\"address\":\"一号楼\"}");
        ActivityController<HomeActivity> c = start(phone);
        HomeActivity home = c.get();
        Flow.click(home, R.id.iv_mine);
        Flow.waitFor(() -> shown(home, MineFragment.class) != null);
        View mine = shown(home, MineFragment.class).getView();
        // Waits until both the profile name and the order count have come back.
        Flow.waitFor(() -> text(mine, R.id.tv_name).equals("n" + phone) && text(mine, R.id.my_order_first).equals("1"));
        Flow.waitFor(() -> mine.findViewById(R.id.my_task_first_layout).getVisibility() == View.VISIBLE);
        assertEquals("1", text(mine, R.id.my_task_first));
        // With one task, only the first task badge shows.
        assertEquals(View.INVISIBLE, mine.findViewById(R.id.my_task_second_layout).getVisibility());
        assertEquals(View.INVISIBLE, mine.findViewById(R.id.iv_message_mark).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.my_order_first_layout).getVisibility());

        // Each view id opens the screen listed at the same index.
        int[] ids = {R.id.task_first, R.id.rl_mineorder, R.id.iv_message, R.id.iv_setting};
        List<Class<? extends Activity>> opens = List.of(MyTaskActivity.class, MineOrderActivity.class, MineMessageActivity.class, SettingActivity.class);
        for (int i = 0; i < ids.length; i++) {
            mine.findViewById(ids[i]).performClick();
            Flow.started(home, opens.get(i));
        }
        // The phone row shows a dialog, which is dismissed so it does not cover the later checks.
        mine.findViewById(R.id.ll_phone).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // The order is cancelled elsewhere; coming back hides its badge.
        String order;
        synchronized (Store.class) {
            // Finds this user's new order by key while holding the Store lock.
            order = String.valueOf(Store.find(Store.list("orders"), "userkey", key).get("orderID"));
        }
        Flow.call("shop/order/appOrder!cancelOrder.do", "userKey", key, "orderID", order);
        // Taking the activity back through resume reloads the Mine counts.
        c.pause().stop().restart().start().resume();
        Flow.waitFor(() -> mine.findViewById(R.id.my_order_first_layout).getVisibility() == View.INVISIBLE);
    }
}
