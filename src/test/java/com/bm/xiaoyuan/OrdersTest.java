/*
 * Runs the shop order screens under Robolectric against the in-process store. Tests seed users,
 * carts and orders by calling the same backend endpoints the app calls, drive the activities, then
 * read the store to check what was saved. Reads and writes of Store sit inside
 * synchronized(Store.class), the lock the backend answers under, so a test never reads a half-made
 * change. The list helpers unwrap the header adapter so row indexes and counts cover data only,
 * while performItemClick positions still include the header.
 */
package com.bm.xiaoyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.xiaoyuan.activity.AddAddressActivity;
import com.bm.xiaoyuan.activity.AddressManagerActivity;
import com.bm.xiaoyuan.activity.CommodityCommentActivity;
import com.bm.xiaoyuan.activity.CommodityCommentDetailActivity;
import com.bm.xiaoyuan.activity.ConfrimPayActivity;
import com.bm.xiaoyuan.activity.HomeActivity;
import com.bm.xiaoyuan.activity.MineOrderActivity;
import com.bm.xiaoyuan.activity.OrderDetailActivity;
import com.bm.xiaoyuan.activity.PayActivity;
import com.bm.xiaoyuan.activity.RechargeActivity;
import com.bm.xiaoyuan.activity.RewardStoreActivity;
import com.bm.xiaoyuan.activity.ShoppingCarActivity;
import com.bm.xiaoyuan.bean.MyOrderItem;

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

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.MallApi;
import stub.Store;

/** The order jobs: check out, pay with the balance, my orders, reviews, addresses, the balance and top-up. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    @Rule
    public final TestRule served = Flow.served();

    /**
     * give writes through the returned map and the app then shows that balance, so the map is the
     * stored user record itself, not a copy.
     */
    private static Map<String, Object> user(String phone) {
        synchronized (Store.class) {
            return Store.userByPhone(phone);
        }
    }

    /**
     * Money is stored as an Integer; the assertions later compare it with int values such as 87
     * and 20.
     */
    private static void give(String phone, int money) {
        synchronized (Store.class) {
            user(phone).put("money", money);
        }
    }

    /**
     * Returns the first record of the named list whose key matches, or null when none does; the
     * tests compare with null to prove a cancel or delete reached the store.
     */
    private static Map<String, Object> stored(String list, String key, Object value) {
        synchronized (Store.class) {
            return Store.find(Store.list(list), key, value);
        }
    }

    /** An order of one unit of each goods made through the backend as the app's calls make one, moved on to the state. */
    private static String order(String phone, int state, String... goods) {
        String key = (String) user(phone).get("userkey");
        StringBuilder lines = new StringBuilder(), reviews = new StringBuilder();
        for (String g : goods) {
            Flow.call("shop/cart/appCart!addGoodsCart.do", "userKey", key, "goodsID", g);
            // One order line per goods, each of quantity 1 at price 1, joined by commas; goods 101
            // and 102 give two objects inside the goods array below.
            lines.append(lines.length() == 0 ? "" : ",").append("{\"goodsID\":\"").append(g).append("\",\"num\":\"1\",\"price\":\"1\"}");
            // One review per goods, in the format the review call for this order takes.
            reviews.append(g).append("@@好@!@");
        }
        // The reply's orderID is the handle that every later state call and the tests' store
        // lookups use.
        String id = Flow.call("shop/order/appOrder!addGoodsOrder.do", "data", "{\"userKey\":\"" + key + "\",\"orderAmount\":\"1\","
                + "\"shipName\":\"张三\",\"mobile\":\"13912345678\",\"area\":\"四川成都\",\"address\":\"一环路1号\",\"goods\":[" + lines + "]}")
                .get("orderID").getAsString();
        // state is cumulative: 1 pays, 2 also confirms receipt, 3 also reviews, so state 3 runs
        // all three calls in the order the app's own screens make them.
        if (state >= 1) Flow.call("shop/order/appOrder!goodsPpay.do", "userKey", key, "orderID", id);
        if (state >= 2) Flow.call("shop/order/appOrder!confirmOrder.do", "userKey", key, "orderID", id);
        if (state >= 3) Flow.call("shop/goodsList/appGoods!addGoodsComments.do", "userKey", key, "orderID", id, "data", reviews.toString());
        return id;
    }

    /** Logs in and shows the Mine tab. */
    private static HomeActivity mine(String phone) {
        HomeActivity home = Flow.login(phone, Flow.PASSWORD, HomeActivity.class);
        Flow.click(home, R.id.iv_mine);
        // ll_address appears only once the Mine tab's view is inflated, so callers can click its
        // entries right away.
        Flow.waitFor(() -> home.findViewById(R.id.ll_address) != null);
        return home;
    }

    private static ListAdapter data(ListView lv) {
        ListAdapter a = lv.getAdapter();
        // Without unwrapping, counts and getItem indexes would include header and footer views.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static int rows(Activity a) {
        ListView lv = a.findViewById(R.id.lv_listView);
        // -1 when no adapter is set yet, so a wait for 0 rows waits for the first load instead of
        // passing at once.
        return lv.getAdapter() == null ? -1 : data(lv).getCount();
    }

    /** The id of the first order the list holds (its rows' tags follow the tab, not the order). */
    private static String first(Activity a) {
        return ((MyOrderItem) data(a.findViewById(R.id.lv_listView)).getItem(0)).getOrderID();
    }

    private static View row(Activity a, int i) {
        ListView lv = a.findViewById(R.id.lv_listView);
        // Builds a fresh row from the adapter instead of reading an attached child, so it works
        // even though the list is never laid out.
        return data(lv).getView(i, null, lv);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Presses the confirm button of the dialog just shown, checking its question. */
    private static void confirm(String question) {
        // Must be called right after the action that opens the dialog, since it reads only the
        // most recent one.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) d.findViewById(R.id.tv_content)).getText().toString());
        d.findViewById(R.id.btn_confirm).performClick();
    }

    /** Hands the result of an activity that `from` started for one back to `from`, once it finishes. */
    private static void result(Activity from, Intent started, Activity done) {
        // The result is fed to from by hand through receiveResult, which passes the code and data
        // that done set to from's result handler; waiting for isFinishing makes sure done has set
        // them.
        Flow.waitFor(done::isFinishing);
        shadowOf(from).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    @Test
    public void checkOut() {
        String phone = Flow.newUser();
        Flow.login(phone, Flow.PASSWORD, HomeActivity.class);
        String key = (String) user(phone).get("userkey");
        // Two of goods 101 and one of 102 make two cart rows.
        Flow.call("shop/cart/appCart!addGoodsCart.do", "userKey", key, "goodsID", "101");
        Flow.call("shop/cart/appCart!addGoodsCart.do", "userKey", key, "goodsID", "101");
        Flow.call("shop/cart/appCart!addGoodsCart.do", "userKey", key, "goodsID", "102");
        ShoppingCarActivity cart;
        // Tapping select-all twice leaves nothing selected, so the later tap on row 0 checks out
        // only the two units of 101: a total of 10, with 102 left in the cart.
        synchronized (Store.class) { // the backend answers under this lock: select-all tapped on and off before the cart's reply
            cart = Robolectric.buildActivity(ShoppingCarActivity.class).setup().get();
            Flow.click(cart, R.id.cb);
            Flow.click(cart, R.id.cb);
        }
        Flow.waitFor(() -> rows(cart) == 2);
        row(cart, 0).findViewById(R.id.cb).performClick();
        Flow.click(cart, R.id.tv_pay);

        ConfrimPayActivity confirm = Flow.next(cart, ConfrimPayActivity.class);
        assertEquals("10", text(confirm.getWindow().getDecorView(), R.id.tv_total_price));
        Flow.waitFor(() -> text(confirm.getWindow().getDecorView(), R.id.tv_address).contains("请点击添加收货地址"));
        Flow.click(confirm, R.id.rl_address);
        Intent addIntent = Flow.started(confirm, AddAddressActivity.class);
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, addIntent).setup().get();
        Flow.type(add, R.id.et_name, "张三");
        // A seven-digit phone is refused with a toast and nothing is saved; the second try with a
        // full number goes through.
        Flow.type(add, R.id.et_phone, "1234567");
        Flow.type(add, R.id.tv_area, "四川省成都市");
        Flow.type(add, R.id.et_area, "一环路1号");
        Flow.click(add, R.id.tv_right);
        assertEquals("请填写正确手机号", ShadowToast.getTextOfLatestToast());
        Flow.type(add, R.id.et_phone, "13912345678");
        Flow.click(add, R.id.tv_right);
        result(confirm, addIntent, add);
        assertEquals("收货人：张三", text(confirm.getWindow().getDecorView(), R.id.tv_take_over));

        // With an address now, the address row opens the list (hasNoAddress is reset), where a tap picks one.
        Flow.click(confirm, R.id.rl_address);
        Intent listIntent = Flow.started(confirm, AddressManagerActivity.class);
        AddressManagerActivity list = Robolectric.buildActivity(AddressManagerActivity.class, listIntent).setup().get();
        Flow.waitFor(() -> rows(list) == 1);
        ListView lv = list.findViewById(R.id.lv_listView);
        // The address list has no header here, so the first address is at position 0.
        lv.performItemClick(row(list, 0), 0, 0);
        result(confirm, listIntent, list);
        assertEquals("13912345678", text(confirm.getWindow().getDecorView(), R.id.tv_phone));

        Flow.click(confirm, R.id.tv_pay);
        Flow.started(confirm, PayActivity.class);
        // The order is looked up by user key, which works because this new user has made only this
        // one order.
        Map<String, Object> o = stored("orders", "userkey", key);
        assertEquals("10", o.get("orderAmount"));
        assertEquals(0, o.get("state"));
        synchronized (Store.class) {
            List<Map<String, Object>> left = MallApi.cart(user(phone));
            assertEquals(1, left.size());
            assertEquals("102", String.valueOf(left.get(0).get("goodsID")));
        }
    }

    @Test
    public void payWithBalance() {
        String phone = Flow.newUser();
        give(phone, 100);
        // An unpaid order of 101 and 102; the pay screen shows 13 for it, and paying takes 13 off
        // the balance of 100, leaving 87 and a -13 log entry.
        String id = order(phone, 0, "101", "102");
        HomeActivity home = mine(phone);
        // The first order counter reads 1 once the profile's order counts have loaded.
        Flow.waitFor(() -> "1".equals(text(home.getWindow().getDecorView(), R.id.my_order_first)));
        Flow.click(home, R.id.order_first);
        MineOrderActivity orders = Flow.next(home, MineOrderActivity.class);
        Flow.waitFor(() -> rows(orders) == 1);
        ((ListView) orders.findViewById(R.id.lv_listView)).performItemClick(null, 1, 0);
        OrderDetailActivity detail = Flow.next(orders, OrderDetailActivity.class);
        Flow.click(detail, R.id.tv_pay);

        PayActivity pay = Flow.next(detail, PayActivity.class);
        assertEquals("13", text(pay.getWindow().getDecorView(), R.id.tv_money));
        Flow.waitFor(() -> "100".equals(text(pay.getWindow().getDecorView(), R.id.tv_price)));
        Flow.click(pay, R.id.btn_submit);
        confirm("是否确认支付13赏金?");
        OrderDetailActivity paid = Flow.next(pay, OrderDetailActivity.class);
        // After payment the detail's pay button turns into receipt confirmation, and the order's
        // stored state is 1.
        assertEquals("确认收货", text(paid.getWindow().getDecorView(), R.id.tv_pay));
        assertEquals(87, user(phone).get("money"));
        assertEquals(1, stored("orders", "orderID", id).get("state"));
        assertEquals(-13, stored("moneyLog", "userkey", user(phone).get("userkey")).get("money"));
    }

    @Test
    public void myOrdersByState() {
        String phone = Flow.newUser();
        give(phone, 1000);
        // Seven unpaid orders of 101 and one paid order of 103, so the second counter reads 1 and
        // its tab shows just the 103 order.
        for (int i = 0; i < 7; i++) order(phone, 0, "101");
        order(phone, 1, "103");
        HomeActivity home = mine(phone);
        Flow.waitFor(() -> "1".equals(text(home.getWindow().getDecorView(), R.id.my_order_second)));
        Flow.click(home, R.id.order_second);
        MineOrderActivity orders = Flow.next(home, MineOrderActivity.class);
        Flow.waitFor(() -> rows(orders) == 1);
        View r = row(orders, 0);
        assertEquals("待收货", text(r, R.id.tv_tag));
        assertEquals("帆布书包", text(r, R.id.tv_name));
        assertEquals("59.0", text(r, R.id.order_money));
        Flow.tapSpacer(orders, orders.findViewById(R.id.lv_listView));

        Flow.click(orders, R.id.rl_wait_accept_order);
        Flow.waitFor(() -> rows(orders) == 6);
        // Loading more adds the seventh unpaid order, the oldest, at row 6; refreshing reloads
        // only the first page of six.
        orders.onLoadMore();
        Flow.waitFor(() -> rows(orders) == 7);
        assertEquals("待支付", text(row(orders, 6), R.id.tv_tag));
        orders.onRefresh();
        Flow.waitFor(() -> rows(orders) == 6);
    }

    @Test
    public void cancelConfirmAndDeleteOrders() {
        String phone = Flow.newUser();
        give(phone, 1000);
        // One order per step: a and b unpaid, c paid, d received, e reviewed.
        String a = order(phone, 0, "101"), b = order(phone, 0, "102"), c = order(phone, 1, "103"),
                d = order(phone, 2, "104"), e = order(phone, 3, "105");
        HomeActivity home = mine(phone);
        Flow.click(home, R.id.rl_mineorder);
        MineOrderActivity orders = Flow.next(home, MineOrderActivity.class);
        Flow.waitFor(() -> rows(orders) == 2);
        // Row 1 is a, the older of the two unpaid orders; cancelling from the list asks first and
        // then removes it from the store.
        row(orders, 1).findViewById(R.id.tv_delete_order).performClick();
        confirm("确定取消此订单吗?");
        Flow.waitFor(() -> rows(orders) == 1);
        assertEquals(null, stored("orders", "orderID", a));

        // From the detail, 取消订单 cancels and does not fall into the delete prompt.
        ((ListView) orders.findViewById(R.id.lv_listView)).performItemClick(null, 1, 0);
        OrderDetailActivity detail = Flow.next(orders, OrderDetailActivity.class);
        // Counting dialogs shown before the tap lets the check below look only at dialogs the
        // cancel opens, none of which may carry the tv_content prompt.
        int shown = ShadowDialog.getShownDialogs().size();
        Flow.click(detail, R.id.tv_cancel_order);
        Flow.waitFor(detail::isFinishing);
        assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getShownDialogs().stream().skip(shown).allMatch(x -> x.findViewById(R.id.tv_content) == null));
        assertEquals(null, stored("orders", "orderID", b));

        Flow.click(orders, R.id.rl_wait_accept_confrim);
        // Requiring c as the first item keeps the wait from passing on the previous tab's rows
        // before the new tab's reply arrives.
        Flow.waitFor(() -> rows(orders) == 1 && first(orders).equals(c));
        row(orders, 0).findViewById(R.id.tv_comment).performClick();
        confirm("确定收货吗?");
        // Confirming receipt moves c to state 2, so it joins d in the wait-comment tab next.
        Flow.waitFor(() -> Integer.valueOf(2).equals(stored("orders", "orderID", c).get("state")));

        Flow.click(orders, R.id.rl_wait_comment);
        // The wait-comment tab now holds d and c, with d first.
        Flow.waitFor(() -> rows(orders) == 2 && first(orders).equals(d));
        row(orders, 0).findViewById(R.id.tv_delete_order).performClick();
        confirm("确定删除此订单吗?");
        Flow.waitFor(() -> rows(orders) == 1);
        assertEquals(null, stored("orders", "orderID", d));

        Flow.click(orders, R.id.rl_transaction_complete);
        Flow.waitFor(() -> rows(orders) == 1 && first(orders).equals(e));
        ((ListView) orders.findViewById(R.id.lv_listView)).performItemClick(null, 1, 0);
        OrderDetailActivity done = Flow.next(orders, OrderDetailActivity.class);
        Flow.click(done, R.id.tv_cancel_order_delete);
        confirm("确定删除此订单吗?");
        Flow.waitFor(done::isFinishing);
        assertEquals(null, stored("orders", "orderID", e));
        // Deleting d in the same tab leaves c in the store, still at state 2.
        assertEquals(2, stored("orders", "orderID", c).get("state"));
    }

    @Test
    public void reviewTheGoodsOfAReceivedOrder() {
        String phone = Flow.newUser();
        give(phone, 1000);
        String id = order(phone, 2, "106", "107");
        HomeActivity home = mine(phone);
        Flow.click(home, R.id.order_third);
        MineOrderActivity orders = Flow.next(home, MineOrderActivity.class);
        Flow.waitFor(() -> rows(orders) == 1);
        // On a received order's row, tv_comment opens the goods review screen with one row per
        // goods.
        row(orders, 0).findViewById(R.id.tv_comment).performClick();
        CommodityCommentDetailActivity review = Flow.next(orders, CommodityCommentDetailActivity.class);
        ((EditText) row(review, 0).findViewById(R.id.et_comment)).setText("很好用");
        // With the second goods' comment still empty, submitting is refused with a toast; every
        // goods needs a comment.
        Flow.click(review, R.id.btn_login);
        assertEquals("商品评论不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) row(review, 1).findViewById(R.id.et_comment)).setText("线很结实");
        Flow.click(review, R.id.btn_login);
        Flow.waitFor(review::isFinishing);
        // A full review moves the order to state 3.
        assertEquals(3, stored("orders", "orderID", id).get("state"));

        Intent i = new Intent(RuntimeEnvironment.getApplication(), CommodityCommentActivity.class).putExtra("goodsID", "107");
        CommodityCommentActivity comments = Robolectric.buildActivity(CommodityCommentActivity.class, i).setup().get();
        Flow.waitFor(() -> rows(comments) > 0);
        // The goods comment screen for 107 shows the second comment and the reviewer's name, "n"
        // plus the phone.
        assertEquals("线很结实", text(row(comments, 0), R.id.tv_comment));
        assertEquals("n" + phone, text(row(comments, 0), R.id.tv_comment_name));
    }

    @Test
    public void manageAddresses() {
        String phone = Flow.newUser();
        HomeActivity home = mine(phone);
        Flow.click(home, R.id.ll_address);
        ActivityController<AddressManagerActivity> c =
                Robolectric.buildActivity(AddressManagerActivity.class, Flow.started(home, AddressManagerActivity.class)).setup();
        AddressManagerActivity list = c.get();
        // Waiting for 0 rows waits for the first load, since rows gives -1 before any adapter is
        // set.
        Flow.waitFor(() -> rows(list) == 0);
        for (String name : new String[]{"甲", "乙"}) {
            Flow.click(list, R.id.tv_right);
            AddAddressActivity add = Flow.next(list, AddAddressActivity.class);
            Flow.type(add, R.id.et_name, name);
            Flow.type(add, R.id.et_phone, "13912345678");
            Flow.type(add, R.id.tv_area, "四川省成都市");
            Flow.type(add, R.id.et_area, "一环路1号");
            Flow.click(add, R.id.tv_right);
            Flow.waitFor(add::isFinishing);
        }
        // The pause-to-resume cycle makes the screen reload, so both saved addresses are listed.
        c.pause().stop().restart().start().resume();
        Flow.waitFor(() -> rows(list) == 2);
        // A recycled row shows its new position's address.
        ListView lv = list.findViewById(R.id.lv_listView);
        View first = row(list, 0);
        // The first address saved is checked as the default.
        assertTrue(((CheckBox) first.findViewById(R.id.cb_edit)).isChecked());
        // Passing row 0 as convertView makes the adapter reuse it for position 1; both the name
        // and the default check must be reset to the second address.
        View recycled = data(lv).getView(1, first, lv);
        assertEquals("乙", text(recycled, R.id.tv_name));
        assertTrue(!((CheckBox) recycled.findViewById(R.id.cb_edit)).isChecked());

        // Checking the second address makes it the default and clears the first, stored as defAddr
        // "0".
        recycled.findViewById(R.id.cb_edit).performClick();
        Flow.waitFor(() -> rows(list) == 2 && ((CheckBox) row(list, 1).findViewById(R.id.cb_edit)).isChecked());
        assertEquals("0", stored("addresses", "name", "甲").get("defAddr"));

        row(list, 1).findViewById(R.id.tv_edit).performClick();
        AddAddressActivity edit = Flow.next(list, AddAddressActivity.class);
        assertEquals("乙", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
        Flow.type(edit, R.id.et_name, "丙");
        Flow.click(edit, R.id.tv_right);
        Flow.waitFor(edit::isFinishing);
        // Editing the name keeps the edited address as the default, defAddr "1".
        assertEquals("1", stored("addresses", "name", "丙").get("defAddr"));
        c.pause().stop().restart().start().resume();
        Flow.waitFor(() -> "丙".equals(text(row(list, 1), R.id.tv_name)));

        // Deleting row 0 removes the first address, leaving only the renamed one.
        row(list, 0).findViewById(R.id.rl_delete).performClick();
        Flow.waitFor(() -> rows(list) == 1);
        assertEquals("丙", text(row(list, 0), R.id.tv_name));
    }

    @Test
    public void myBalanceAndItsLog() {
        String phone = Flow.newUser();
        give(phone, 100);
        // A paid order of one 101, costing 5, adds the -5 entry that appears at row 6 after
        // loading more.
        order(phone, 1, "101");
        synchronized (Store.class) {
            // Six +2 entries are added straight into the log, each one second newer than the last,
            // so entry 5 is the newest.
            for (int i = 0; i < 6; i++) {
                Store.list("moneyLog").add(new LinkedHashMap<>(Map.of("userkey", user(phone).get("userkey"),
                        "money", 2, "content", "任务赏金" + i, "createDate", "2026-09-10 10:00:0" + i)));
            }
            // The balance is set separately to 107; the screen shows the stored balance, not one
            // summed from the log.
            give(phone, 107);
        }
        HomeActivity home = mine(phone);
        Flow.click(home, R.id.ll_reward_store);
        RewardStoreActivity store = Flow.next(home, RewardStoreActivity.class);
        // The first page holds the six added entries, newest first; the order's -5 entry only
        // comes with the next page.
        Flow.waitFor(() -> "107".equals(text(store.getWindow().getDecorView(), R.id.tv_price)) && rows(store) == 6);
        View newest = row(store, 0);
        assertEquals("任务赏金5", text(newest, R.id.tv_content));
        assertEquals("+2", text(newest, R.id.tv_price));
        store.onLoadMore();
        Flow.waitFor(() -> rows(store) == 7);
        assertEquals("-5", text(row(store, 6), R.id.tv_price));
        // An income entry and a spending entry are shown in different colours.
        assertNotEquals(((TextView) newest.findViewById(R.id.tv_price)).getCurrentTextColor(),
                ((TextView) row(store, 6).findViewById(R.id.tv_price)).getCurrentTextColor());

        // The right button finishes the screen and sends the go_shoppingcar broadcast.
        Flow.click(store, R.id.tv_right);
        assertTrue(store.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("go_shoppingcar", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void topUpIsNotCreditedWhileUnpaid() {
        String phone = Flow.newUser();
        give(phone, 20);
        HomeActivity home = mine(phone);
        Flow.click(home, R.id.ll_reward_store);
        RewardStoreActivity store = Flow.next(home, RewardStoreActivity.class);
        Flow.click(store, R.id.btn_recharge);
        RechargeActivity recharge = Flow.next(store, RechargeActivity.class);
        Flow.click(recharge, R.id.btn_confirm);
        // An empty amount and one with non-digit characters are each refused with their own toast
        // before any payment choice is offered.
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        Flow.type(recharge, R.id.et_money, "5元");
        Flow.click(recharge, R.id.btn_confirm);
        assertEquals("请输入正确的充值金额", ShadowToast.getTextOfLatestToast());
        Flow.type(recharge, R.id.et_money, "50");
        Flow.click(recharge, R.id.btn_confirm);
        // Choosing tv_alipay in the payment dialog does not complete a payment here, so the toast
        // reports it unfinished, the screen stays open and the balance stays 20.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_alipay).performClick();
        Flow.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("支付未完成"));
        assertTrue(!recharge.isFinishing());
        assertEquals(20, user(phone).get("money"));
    }
}
