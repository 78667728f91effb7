/*
 * Tests the mall screens against the backend: the goods lists under the mall's tabs, search, goods
 * detail with its reviews, favourites and the cart. Each test logs a new user in through Flow,
 * reaches a screen by tapping as a user would, waits on the replies with Flow.waitFor or
 * Flow.settle, then checks both the widgets and the backend's own records, read back with
 * Flow.call. The private helpers find fragments, list views and adapter items by walking the view
 * and fragment trees. Holding the Store lock keeps replies back, so a screen can be paused or
 * stopped before its data comes.
 */
package com.bm.xiaoyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.xiaoyuan.activity.CommodityCommentActivity;
import com.bm.xiaoyuan.activity.CommodityDetailActivity;
import com.bm.xiaoyuan.activity.ConfrimPayActivity;
import com.bm.xiaoyuan.activity.GlobalSchoolSearchActivity;
import com.bm.xiaoyuan.activity.HomeActivity;
import com.bm.xiaoyuan.activity.MineCollectActivity;
import com.bm.xiaoyuan.activity.ShoppingCarActivity;
import com.bm.xiaoyuan.app.App;
import com.bm.xiaoyuan.bean.CollectListItem;
import com.bm.xiaoyuan.bean.CommodityCommentItem;
import com.bm.xiaoyuan.bean.MallItem;
import com.bm.xiaoyuan.bean.ShoppingCarItem;
import com.bm.xiaoyuan.fragment.MineFragment;
import com.bm.xiaoyuan.fragment.ShoppingCarDetailFragment;
import com.bm.xiaoyuan.fragment.ShoppingMallFragment;
import com.bm.xiaoyuan.widget.XListView;
import com.google.gson.JsonElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.Store;

/** The mall jobs: browse and search goods, goods detail and reviews, favourites, the cart. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {
    /**
     * Starts the backend and drops requests left open, before each test and after it.
     */
    @Rule
    public final TestRule served = Flow.served();

    /** Logs a new user in and opens the 商城 tab. */
    private static HomeActivity mall(String phone) {
        return mall(Flow.login(phone, Flow.PASSWORD, HomeActivity.class));
    }

    private static HomeActivity mall(HomeActivity home) {
        Flow.click(home, R.id.iv_shopping_mall);
        // The mall tab loads its child fragments and lists asynchronously, so this waits until the
        // price list (flag 2) has rows.
        Flow.waitFor(() -> tab(home, 2) != null && items(list(tab(home, 2))).size() > 0);
        return home;
    }

    private static <T extends Fragment> T fragment(HomeActivity home, Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // The first fragment of the type, or null when the activity has none.
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** The goods list under the mall's tab with this flag. */
    private static ShoppingCarDetailFragment tab(HomeActivity home, int flag) {
        for (Fragment f : fragment(home, ShoppingMallFragment.class).getChildFragmentManager().getFragments()) {
            // The tabs differ only in the "flag" argument, a string; a fragment without a view is
            // not shown yet and is skipped.
            if (String.valueOf(flag).equals(f.getArguments().getString("flag")) && f.getView() != null) {
                return (ShoppingCarDetailFragment) f;
            }
        }
        return null;
    }

    private static ListView list(Fragment f) {
        return (ListView) f.getView().findViewById(R.id.lv_listView);
    }

    private static Adapter rows(ListView lv) {
        Adapter a = lv.getAdapter();
        // Unwraps the header adapter, so positions count goods rows only, with headers and footers
        // left out.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> items(ListView lv) {
        List<T> out = new ArrayList<>();
        Adapter a = rows(lv);
        // No adapter yet gives an empty list, so waitFor conditions can poll before a list is
        // filled.
        for (int i = 0; a != null && i < a.getCount(); i++) out.add((T) a.getItem(i));
        return out;
    }

    private static List<String> ids(ListView lv) {
        List<String> out = new ArrayList<>();
        for (MallItem m : MallTest.<MallItem>items(lv)) out.add(m.goodsID);
        return out;
    }

    /** The banner pager in the list's header. */
    private static ViewPager banners(ListView lv) {
        for (int i = 0; i < lv.getHeaderViewsCount(); i++) {
            // getView on a header position gives back the header view itself, in which the banner
            // pager sits.
            View v = lv.getAdapter().getView(i, null, lv).findViewById(R.id.vp_viewPager);
            if (v != null) return (ViewPager) v;
        }
        return null;
    }

    private static View row(ListView lv, int i) {
        // Builds a fresh view from the adapter for data row i, not the one on screen; clicks on it
        // go through the adapter's listeners for that row.
        return rows(lv).getView(i, null, lv);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String key() {
        // The userkey of the user logged in through the screens, for the backend calls below.
        return App.getInstance().getLoginUser().userkey;
    }

    /** My cart at the backend: goodsID to units. */
    private static Map<String, Integer> cart() {
        Map<String, Integer> out = new LinkedHashMap<>();
        // Reads the cart the backend keeps, so the check does not rely on what the screen shows.
        for (JsonElement e : Flow.call("shop/cart/appCart!getGoodsCartList.do", "userKey", key()).getAsJsonArray("cartList")) {
            out.put(e.getAsJsonObject().get("goodsID").getAsString(), e.getAsJsonObject().get("num").getAsInt());
        }
        return out;
    }

    private static List<String> favourites() {
        List<String> out = new ArrayList<>();
        for (JsonElement e : Flow.call("shop/goodsList/appGoods!favorite.do", "userKey", key()).getAsJsonArray("favoriteList")) {
            out.add(e.getAsJsonObject().get("goodsID").getAsString());
        }
        return out;
    }

    private static int icon(Activity a) {
        // The resource the collect icon's drawable was made from, compared with R.drawable.collect
        // or uncollect.
        return shadowOf(((ImageView) a.findViewById(R.id.iv_collect)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The first page of the price tab in ascending order; 103 and 105 are missing, as they come
     * among the dearest.
     */
    private static List<String> asc = List.of("101", "111", "102", "107", "109", "112", "108", "106", "104", "110");

    @Test
    public void browseGoods() {
        HomeActivity home = mall(Flow.newUser());
        // Both other tabs load their first page of ten on their own.
        Flow.waitFor(() -> ids(list(tab(home, 0))).size() == 10 && ids(list(tab(home, 1))).size() == 10);
        assertEquals(List.of("101", "102", "103", "104", "105", "106", "107", "108", "109", "110"), ids(list(tab(home, 0))));
        assertEquals(List.of("102", "111", "107", "106", "110"), ids(list(tab(home, 1))).subList(0, 5));
        assertEquals(asc, ids(list(tab(home, 2))));
        ListView price = list(tab(home, 2));
        View tabs = fragment(home, ShoppingMallFragment.class).getView();
        tabs.findViewById(R.id.rl_price).performClick(); // the first tap shows the tab; the next sorts
        Flow.settle();
        assertEquals(asc, ids(price));
        tabs.findViewById(R.id.rl_price).performClick();
        // The second tap sorts the other way: 103 comes first.
        Flow.waitFor(() -> ids(price).get(0).equals("103"));
        // There are twelve goods and a page holds ten, so loading more adds the last two, 111 and
        // 101, the cheapest in this order.
        tab(home, 2).onLoadMore();
        Flow.waitFor(() -> ids(price).size() == 12);
        assertEquals(List.of("111", "101"), ids(price).subList(10, 12));
        // Pulling to refresh drops back to the first page and keeps the descending order.
        FeedTest.pull((XListView) price);
        Flow.waitFor(() -> ids(price).size() == 10);
        assertEquals("103", ids(price).get(0));
        tab(home, 2).onLoadMore();
        Flow.waitFor(() -> ids(price).size() == 12);
        // A third tap turns the order back to ascending.
        tabs.findViewById(R.id.rl_price).performClick();
        Flow.waitFor(() -> !ids(price).get(0).equals("103"));
        assertEquals(asc, ids(price));
        ViewPager pages = tabs.findViewById(R.id.viewPager);
        pages.setCurrentItem(0); // swiped away and back: no sort
        pages.setCurrentItem(2);
        Flow.settle();
        assertEquals(asc, ids(price));
        tabs.findViewById(R.id.rl_synthesize).performClick(); // tapped from another tab: one sort
        tabs.findViewById(R.id.rl_price).performClick();
        Flow.waitFor(() -> ids(price).get(0).equals("103"));

        ListView overall = list(tab(home, 0));
        // Header count plus 2 is the third goods row, 103 in the overall order.
        overall.performItemClick(null, overall.getHeaderViewsCount() + 2, 0);
        assertEquals("103", Flow.started(home, CommodityDetailActivity.class).getStringExtra("goodsID"));
        ViewPager banners = banners(overall);
        Flow.waitFor(() -> banners.getAdapter() != null);
        int shown = banners.getCurrentItem();
        ((View) banners.getAdapter().instantiateItem(banners, shown)).performClick();
        // The banner pages alternate between two goods: an even page opens 103, an odd one 105.
        assertEquals(shown % 2 == 0 ? "103" : "105", Flow.started(home, CommodityDetailActivity.class).getStringExtra("goodsID"));
    }

    @Test
    public void bannerKeepsTurningAfterTheMallComesBack() {
        Flow.login(Flow.newUser(), Flow.PASSWORD, HomeActivity.class);
        // The login above stores the user, so a second HomeActivity built here is logged in too.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = mall(c.get());
        ListView overall = list(tab(home, 0));
        ViewPager banners = banners(overall);
        Flow.waitFor(() -> banners.getAdapter() != null);
        int first = banners.getCurrentItem();
        // A full stop and restart: the carousel has to be moving again afterwards.
        c.pause().stop().restart().start().resume();
        Flow.waitFor(() -> banners.getCurrentItem() > first);

        // the banners' reply comes while the mall is stopped: they turn once it is back
        ActivityController<HomeActivity> d = Robolectric.buildActivity(HomeActivity.class).setup();
        synchronized (Store.class) { // no reply while held
            Flow.click(d.get(), R.id.iv_shopping_mall);
            Flow.waitFor(() -> tab(d.get(), 0) != null);
            d.pause().stop();
        }
        // The lock is released, so the banners' replies come in while the activity is stopped.
        Flow.settle();
        d.restart().start().resume();
        ViewPager later = banners(list(tab(d.get(), 0)));
        // Moving on from this page proves the carousel started after the resume.
        int at = later.getCurrentItem();
        Flow.waitFor(() -> later.getCurrentItem() > at);
    }

    @Test
    public void searchGoods() {
        HomeActivity home = mall(Flow.newUser());
        Flow.click(home, R.id.ib_right_second);
        GlobalSchoolSearchActivity search = Flow.next(home, GlobalSchoolSearchActivity.class);
        // A search with no match shows a toast and fills no list.
        Flow.type(search, R.id.et_content, "无此");
        Flow.click(search, R.id.iv_fangjajing);
        Flow.waitFor(() -> "无此记录".equals(ShadowToast.getTextOfLatestToast()));
        Flow.type(search, R.id.et_content, "笔");
        Flow.click(search, R.id.iv_fangjajing);
        ListView lv = search.findViewById(R.id.lv_listView);
        Flow.waitFor(() -> ids(lv).size() == 2);
        assertEquals(List.of("101", "102"), ids(lv));
        // Row 1 is 102; its cart icon adds one unit at the backend.
        row(lv, 1).findViewById(R.id.iv_shopping_car).performClick();
        Flow.waitFor(() -> "成功加入购物车!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Map.of("102", 1), cart());
        // tv_right closes the search and broadcasts go_shoppingcar, which the assertion below
        // reads from the application's sent broadcasts.
        Flow.click(search, R.id.tv_right);
        assertTrue(search.isFinishing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "go_shoppingcar".equals(i.getAction())));

        Flow.click(home, R.id.ib_right_second);
        GlobalSchoolSearchActivity again = Flow.next(home, GlobalSchoolSearchActivity.class);
        Flow.type(again, R.id.et_content, "伞");
        Flow.click(again, R.id.iv_fangjajing);
        ListView lv2 = again.findViewById(R.id.lv_listView);
        Flow.waitFor(() -> ids(lv2).size() == 1);
        // Header count is the first goods row, the only result, 108.
        lv2.performItemClick(null, lv2.getHeaderViewsCount(), 0);
        assertEquals("108", Flow.started(again, CommodityDetailActivity.class).getStringExtra("goodsID"));
    }

    @Test
    public void goodsDetail() {
        HomeActivity home = mall(Flow.newUser());
        ListView overall = list(tab(home, 0));
        // The first goods row of the overall list is 101.
        overall.performItemClick(null, overall.getHeaderViewsCount(), 0);
        Intent open = Flow.started(home, CommodityDetailActivity.class);
        ActivityController<CommodityDetailActivity> c;
        // The backend answers under Store's lock: held, no reply comes. Tapped, then stopped, before the details come.
        synchronized (Store.class) {
            c = Robolectric.buildActivity(CommodityDetailActivity.class, open).setup();
            Flow.click(c.get(), R.id.tv_comment);
            Flow.click(c.get(), R.id.tv_add_car);
            c.pause().stop();
        }
        Flow.settle(); // their replies come while it is stopped
        // The review tap came before the details, and nothing opened even after the replies came.
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        c.restart().start().resume();
        CommodityDetailActivity d = c.get();
        Flow.settle(); // the cart's reply too: tv_car shows "0" before it comes
        Flow.waitFor(() -> text(d, R.id.tv_describe).equals("校园笔记本") && text(d, R.id.tv_car).equals("0"));
        // The price is shown with two leading spaces.
        assertEquals("  5", text(d, R.id.tv_price));
        assertEquals("A5 活页笔记本，80页", text(d, R.id.tv_content));
        assertEquals("用户评价（0条）", text(d, R.id.tv_comment));
        // One dot per picture of the goods: two.
        assertEquals(2, ((ViewGroup) d.findViewById(R.id.ll_dots)).getChildCount());
        assertEquals(R.drawable.uncollect, icon(d));
        Flow.click(d, R.id.iv_collect);
        Flow.waitFor(() -> icon(d) == R.drawable.collect);
        assertEquals(List.of("101"), favourites());
        Flow.click(d, R.id.tv_add_car);
        Flow.waitFor(() -> text(d, R.id.tv_car).equals("1"));
        Flow.click(d, R.id.tv_add_car);
        Flow.waitFor(() -> text(d, R.id.tv_car).equals("2"));
        assertEquals(Map.of("101", 2), cart());

        // paused and resumed (a dialog over it): the reply comes again and the carousel goes on
        ((TextView) d.findViewById(R.id.tv_describe)).setText("");
        ((TextView) d.findViewById(R.id.tv_car)).setText("");
        c.pause().resume();
        Flow.waitFor(() -> text(d, R.id.tv_describe).equals("校园笔记本") && text(d, R.id.tv_car).equals("2"));
        assertEquals(R.drawable.collect, icon(d));
        Flow.click(d, R.id.iv_collect);
        Flow.waitFor(() -> icon(d) == R.drawable.uncollect);
        assertEquals(List.of(), favourites());
        Flow.click(d, R.id.rl_shopping_car);
        Flow.started(d, ShoppingCarActivity.class);
    }

    @Test
    public void readGoodsReviews() {
        Flow.login(Flow.newUser(), Flow.PASSWORD, HomeActivity.class);
        int count;
        synchronized (Store.class) {
            // Added under the lock, so the backend never sees the list half-changed.
            Store.list("goodsComments").add(new LinkedHashMap<>(Map.of("goodsID", "109", "userkey", "demokey0002",
                    "nickName", "小红", "time", "2026-09-03 10:00", "comment", "很软，好用")));
            // Counted under the same lock, so the expected number matches what the backend
            // answers.
            count = (int) Store.list("goodsComments").stream().filter(m -> "109".equals(m.get("goodsID"))).count();
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CommodityDetailActivity.class).putExtra("goodsID", "109");
        CommodityDetailActivity d = Robolectric.buildActivity(CommodityDetailActivity.class, open).setup().get();
        Flow.waitFor(() -> text(d, R.id.tv_comment).equals("用户评价（" + count + "条）"));
        Flow.click(d, R.id.tv_comment);
        CommodityCommentActivity comments = Flow.next(d, CommodityCommentActivity.class);
        ListView lv = comments.findViewById(R.id.lv_listView);
        Flow.waitFor(() -> items(lv).size() == count);
        CommodityCommentItem first = MallTest.<CommodityCommentItem>items(lv).get(0);
        assertEquals("小红 2026-09-03 10:00 很软，好用", first.nickName + " " + first.time + " " + first.comment);
        // tv_flag shows the units in the cart, none yet.
        assertEquals("0", text(comments, R.id.tv_flag));
        Flow.click(comments, R.id.tv_add_to_car);
        Flow.waitFor(() -> text(comments, R.id.tv_flag).equals("1"));
        assertEquals(Map.of("109", 1), cart());
        Flow.click(comments, R.id.rl_shopping_car);
        Flow.started(comments, ShoppingCarActivity.class);
    }

    @Test
    public void favouriteGoods() {
        HomeActivity home = Flow.login(Flow.newUser(), Flow.PASSWORD, HomeActivity.class);
        // goodsIDs takes a comma-separated list, so the second call adds two goods.
        Flow.call("shop/goodsList/appGoods!addGoodsFavorite.do", "userKey", key(), "goodsIDs", "104");
        Flow.call("shop/goodsList/appGoods!addGoodsFavorite.do", "userKey", key(), "goodsIDs", "106,107");
        Flow.click(home, R.id.iv_mine);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        fragment(home, MineFragment.class).getView().findViewById(R.id.ll_collect).performClick();
        MineCollectActivity mine = Flow.next(home, MineCollectActivity.class);
        ListView lv = mine.findViewById(R.id.lv_listView);
        Flow.waitFor(() -> items(lv).size() == 3);
        List<String> shown = new ArrayList<>();
        for (CollectListItem i : MallTest.<CollectListItem>items(lv)) shown.add(i.goodsID + " " + i.name + " " + i.price);
        // The newest favourites come first: 107 and 106 were added after 104.
        assertEquals(List.of("107 数据线 12", "106 U盘 32G 29", "104 保温杯 35"), shown);
        lv.performItemClick(null, lv.getHeaderViewsCount() + 1, 0);
        assertEquals("106", Flow.started(mine, CommodityDetailActivity.class).getStringExtra("goodsID"));
        // The spacer under the last favourite opens nothing.
        Flow.tapSpacer(mine, lv);
        // The star on row 0 removes 107 from the favourites, at the backend as well.
        row(lv, 0).findViewById(R.id.star_collect).performClick();
        Flow.waitFor(() -> items(lv).size() == 2);
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("106", "104"), favourites());
    }

    /** Puts the goods into my cart at the backend, then opens the cart from the mall's title bar. */
    private static ShoppingCarActivity cartScreen(HomeActivity home, ActivityController<?>[] controller, String... goods) {
        for (String g : goods) {
            Flow.call("shop/cart/appCart!addGoodsCart.do", "userKey", key(), "goodsID", g);
        }
        Flow.click(home, R.id.ib_right);
        ActivityController<ShoppingCarActivity> c = Robolectric.buildActivity(ShoppingCarActivity.class,
                Flow.started(home, ShoppingCarActivity.class)).setup();
        // The controller is passed back through the array so the test can drive the cart screen's
        // lifecycle.
        controller[0] = c;
        ListView lv = c.get().findViewById(R.id.lv_listView);
        // The rows come from the backend, so this waits until the adapter holds any.
        Flow.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        return c.get();
    }

    @Test
    public void cartTotalsAndCheckout() {
        HomeActivity home = mall(Flow.newUser());
        ActivityController<?>[] c = new ActivityController<?>[1];
        // Adding 101 twice makes one line of two units, so the cart has two lines: 101×2 and
        // 103×1.
        ShoppingCarActivity car = cartScreen(home, c, "101", "103", "101");
        ListView lv = car.findViewById(R.id.lv_listView);
        // The title counts lines, not units.
        assertEquals("购物车(2)", text(car, R.id.tv_center));
        View first = row(lv, 0);
        assertEquals("    2", ((TextView) first.findViewById(R.id.tv_number)).getText().toString());
        // The select-all toggle, found by position: the first child of the list parent's second
        // child.
        View all = ((ViewGroup) ((ViewGroup) lv.getParent()).getChildAt(1)).getChildAt(0);
        // Two taps select every line and then none, so only the line checked next counts.
        all.performClick();
        all.performClick();
        first.findViewById(R.id.cb).performClick();
        assertEquals("10", text(car, R.id.tv_total_price));
        assertEquals(View.VISIBLE, car.findViewById(R.id.tv_total_price).getVisibility());
        // Three units: 3 × 5 = 15.
        first.findViewById(R.id.iv_plus).performClick();
        assertEquals("15", text(car, R.id.tv_total_price));
        first.findViewById(R.id.iv_subtract).performClick();
        assertEquals("10", text(car, R.id.tv_total_price));
        Flow.click(car, R.id.tv_pay);
        Intent pay = Flow.started(car, ConfrimPayActivity.class);
        @SuppressWarnings("unchecked")
        List<ShoppingCarItem> lines = (List<ShoppingCarItem>) pay.getExtras().getSerializable("list");
        assertEquals(1, lines.size());
        // The checkout line carries two units again, after the plus and the minus.
        assertEquals("101 2 5", lines.get(0).goodsID + " " + lines.get(0).num + " " + lines.get(0).price);

        // back from checkout: restarted, then the result, as the platform orders them
        c[0].pause().stop().restart().start();
        shadowOf(car).receiveResult(pay, Activity.RESULT_CANCELED, null);
        c[0].resume();
        Flow.settle(); // the restart's reload: its rows are the same two as before
        Flow.waitFor(() -> rows(lv).getCount() == 2);
        // The reload clears the selection, so the total is back to 0.
        assertEquals("0", text(car, R.id.tv_total_price));
        all.performClick();
        // Both lines selected: 101 at 2 × 5 = 10, plus 103 at 59, gives 69.
        assertEquals("69", text(car, R.id.tv_total_price));
    }

    @Test
    public void cartEditModeAndSwipeDelete() {
        HomeActivity home = mall(Flow.newUser());
        ActivityController<?>[] c = new ActivityController<?>[1];
        ShoppingCarActivity car = cartScreen(home, c, "105", "110", "101");
        ListView lv = car.findViewById(R.id.lv_listView);
        // tv_right switches the cart to edit mode, where tv_pay deletes.
        Flow.click(car, R.id.tv_right);
        assertEquals("删除", text(car, R.id.tv_pay));
        // Row 1 is 110, the line moved to the favourites next.
        row(lv, 1).findViewById(R.id.cb).performClick();
        Flow.click(car, R.id.tv_collect);
        Flow.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_text) != null); // not the request's progress dialog
        assertEquals("已移入收藏夹，您可以到收藏夹中查看",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_text)).getText().toString());
        assertEquals(List.of("110"), favourites());
        ShadowDialog.getLatestDialog().dismiss();
        Flow.click(car, R.id.tv_pay);
        // One checked line is left, so the prompt asks about one item.
        assertEquals("确认删除这1个商品？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the 收藏 note's timer has run
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Confirming deletes the checked line, 110, from the cart.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Flow.waitFor(() -> rows(lv).getCount() == 2);
        assertEquals(Map.of("105", 1, "101", 1), cart());

        // swiped open, 删除; the next line, drawn in that row, shows closed
        ViewGroup swiped = (ViewGroup) lv.getChildAt(0);
        // A drag from x 300 to 50 at y 10: a leftward swipe that opens the row.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 250}, {MotionEvent.ACTION_MOVE, 50}, {MotionEvent.ACTION_UP, 50}}) {
            swiped.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], 10, 0));
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The content view, child 1, has slid left, showing the delete button under it.
        assertTrue(swiped.getChildAt(1).getLeft() < 0);
        // Child 0 is the delete button; tapping it removes that line.
        swiped.getChildAt(0).performClick();
        Flow.waitFor(() -> rows(lv).getCount() == 1);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Map.of("101", 1), cart());
        // The remaining line is drawn in the reused row view, closed again with its content at 0.
        assertEquals(0, ((ViewGroup) lv.getChildAt(0)).getChildAt(1).getLeft());
        ((ViewGroup) row(lv, 0)).getChildAt(0).performClick();
        Flow.waitFor(() -> rows(lv).getCount() == 0);
        // With the cart empty, the title shows no count.
        assertEquals("购物车", text(car, R.id.tv_center));
        assertEquals(Map.of(), cart());
    }
}
