package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stub.StubServer.route;

/**
 * Part of the stand-in backend (StubServer): the endpoints for mall orders, addresses and paying.
 *
 * An address (list "addresses"): addrID, userkey, name, mobile, area, addrress, defAddr ("1" for the
 * user's one default, else "0").
 * An order (list "orders"): orderID, sn, userkey, state (0 unpaid, 1 paid/待收货, 2 received/待评价,
 * 3 reviewed/交易完成), createTime, orderAmount (text), shipName, mobile, area, address, list (its
 * lines: goodsID, name, intro, imageDefault, price, num).
 * A balance log entry (list "moneyLog"): userkey, money (negative for spending), content, createDate.
 * A top-up (list "payOrders"): orderNo, userkey, money, payType, paid; PayGateway says whether it was paid.
 */
public class OrderApi {
    static void register() {
        route("shop/member/appMember!getUserAddress.do", r -> {
            Map<String, Object> u = Store.user(r);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> a : Store.list("addresses")) {
                if (u.get("userkey").equals(a.get("userkey"))) out.add(bean(a));
            }
            return Map.of("addressList", out);
        });
        route("shop/member/appMember!addUserAddress.do", r -> {
            Map<String, Object> u = Store.user(r), a = new LinkedHashMap<>();
            a.put("addrID", String.valueOf(Store.nextId()));
            a.put("userkey", u.get("userkey"));
            fill(a, r);
            boolean first = true;
            for (Map<String, Object> o : Store.list("addresses")) first &= !u.get("userkey").equals(o.get("userkey"));
            a.put("defAddr", first ? "1" : "0");
            Store.list("addresses").add(a);
            return bean(a);
        });
        route("shop/member/appMember!updateUserAddress.do", r -> {
            fill(address(r), r);
            return Map.of("message", "修改成功");
        });
        route("shop/member/appMember!delUserAddress.do", r -> {
            Store.list("addresses").remove(address(r));
            return Map.of("message", "删除成功");
        });
        route("shop/member/appMember!updateAddrState.do", r -> {
            Map<String, Object> a = address(r);
            for (Map<String, Object> o : Store.list("addresses")) {
                if (a.get("userkey").equals(o.get("userkey"))) o.put("defAddr", o == a ? "1" : "0");
            }
            return Map.of("message", "设置成功");
        });

        route("shop/order/appOrder!addGoodsOrder.do", r -> {
            JsonObject d = JsonParser.parseString(r.need("data", "订单数据为空")).getAsJsonObject();
            Map<String, Object> u = Store.find(Store.users, "userkey", text(d, "userKey"));
            if (u == null) throw new Refuse("请先登录");
            if (!d.has("goods") || d.getAsJsonArray("goods").isEmpty()) throw new Refuse("请选择要结算的商品");
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("orderID", String.valueOf(Store.nextId()));
            o.put("sn", new SimpleDateFormat("yyyyMMdd").format(new Date()) + o.get("orderID"));
            o.put("userkey", u.get("userkey"));
            o.put("state", 0);
            o.put("createTime", now());
            for (String k : new String[]{"shipName", "mobile", "area", "address"}) {
                if (text(d, k).trim().isEmpty()) throw new Refuse("请选择收货地址");
                o.put(k, text(d, k));
            }
            List<Map<String, Object>> lines = new ArrayList<>();
            int amount = 0;
            for (JsonElement e : d.getAsJsonArray("goods")) {
                Map<String, Object> g = MallApi.goods(text(e.getAsJsonObject(), "goodsID")), line = new LinkedHashMap<>();
                String num = text(e.getAsJsonObject(), "num");
                if (!num.matches("[1-9]\\d{0,3}")) throw new Refuse("商品数量不正确");
                line.put("goodsID", String.valueOf(g.get("goodsID")));
                for (String k : new String[]{"name", "intro", "imageDefault"}) line.put(k, g.get(k));
                line.put("price", ((Number) g.get("price")).intValue());
                line.put("num", Integer.parseInt(num));
                amount += (Integer) line.get("price") * (Integer) line.get("num");
                lines.add(line);
            }
            o.put("orderAmount", String.valueOf(amount));
            o.put("list", lines);
            for (Map<String, Object> line : lines) {
                for (Map<String, Object> c : MallApi.cart(u)) {
                    if (line.get("goodsID").equals(String.valueOf(c.get("goodsID")))) Store.list("carts").remove(c);
                }
            }
            Store.list("orders").add(o);
            return Map.of("orderID", o.get("orderID"));
        });
        route("shop/order/appOrder!goodsPpay.do", r -> {
            Map<String, Object> u = Store.user(r), o = order(r, u, 0, "该订单已支付或已取消");
            int amount = Integer.parseInt((String) o.get("orderAmount"));
            if (Store.money(u) < amount) throw new Refuse("余额不足，请充值！");
            u.put("money", Store.money(u) - amount);
            log(u, -amount, "商城购物，订单号" + o.get("sn"));
            o.put("state", 1);
            return Map.of("message", "支付成功", "sn", o.get("sn"));
        });
        route("shop/order/appOrder!orderList.do", r -> {
            Map<String, Object> u = Store.user(r);
            int flag = r.i("flag", -1);
            if (flag < 0 || flag > 3) throw new Refuse("订单类型不正确");
            List<Map<String, Object>> mine = new ArrayList<>(), all = Store.list("orders");
            for (int i = all.size() - 1; i >= 0; i--) {
                Map<String, Object> o = all.get(i);
                if (!u.get("userkey").equals(o.get("userkey")) || !Integer.valueOf(flag).equals(o.get("state"))) continue;
                Map<String, Object> m = new LinkedHashMap<>(o);
                m.remove("userkey");
                mine.add(m);
            }
            return Map.of("orderList", Store.page(mine, r.i("pageno", 1), r.i("psize", 10)));
        });
        route("shop/order/appOrder!cancelOrder.do", r -> {
            Store.list("orders").remove(order(r, Store.user(r), 0, "只能取消待支付的订单"));
            return Map.of("message", "取消订单成功");
        });
        route("shop/order/appOrder!confirmOrder.do", r -> {
            order(r, Store.user(r), 1, "该订单不是待收货状态").put("state", 2);
            return Map.of("message", "确认收货成功");
        });
        route("shop/order/appOrder!delOrder.do", r -> {
            Map<String, Object> o = order(r, Store.user(r), -1, null);
            if (!o.get("state").equals(2) && !o.get("state").equals(3)) throw new Refuse("该订单还不能删除");
            Store.list("orders").remove(o);
            return Map.of("message", "删除订单成功");
        });
        route("shop/goodsList/appGoods!addGoodsComments.do", r -> {
            Map<String, Object> u = Store.user(r), o = order(r, u, 2, "该订单不是待评价状态");
            Map<String, String> texts = new LinkedHashMap<>();
            for (String part : r.p("data", "").split("@!@")) {
                String[] gt = part.split("@@", 2);
                if (gt.length == 2 && !gt[1].trim().isEmpty()) texts.put(gt[0], gt[1]);
            }
            List<Map<String, Object>> lines = (List<Map<String, Object>>) o.get("list");
            for (Map<String, Object> line : lines) {
                if (!texts.containsKey(line.get("goodsID"))) throw new Refuse("商品评论不能为空");
            }
            for (Map<String, Object> line : lines) {
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("goodsID", line.get("goodsID"));
                c.put("userkey", u.get("userkey"));
                c.put("nickName", u.get("nickName"));
                c.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                c.put("comment", texts.get(line.get("goodsID")));
                Store.list("goodsComments").add(c);
            }
            o.put("state", 3);
            return Map.of("message", "评论成功");
        });

        route("user/getUserConsumeLog.json", r -> {
            Map<String, Object> u = Store.user(r);
            List<Map<String, Object>> mine = new ArrayList<>();
            List<Map<String, Object>> log = Store.list("moneyLog");
            for (int i = log.size() - 1; i >= 0; i--) {
                Map<String, Object> e = log.get(i);
                if (!u.get("userkey").equals(e.get("userkey"))) continue;
                double v = Double.parseDouble(String.valueOf(e.get("money")));
                Map<String, Object> m = new LinkedHashMap<>();
                // Income as "+5" (the app shows it in red), spending as "-5".
                m.put("money", (v > 0 ? "+" : "") + (v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v)));
                m.put("content", e.get("content"));
                m.put("createDate", e.get("createDate"));
                mine.add(m);
            }
            return Map.of("consumeLogs", Store.page(mine, r.i("pageno", 1), r.i("limit", 10)));
        });
        route("pay/createPayOrder.json", r -> {
            Map<String, Object> u = Store.user(r);
            String money = r.need("money", "请输入充值金额");
            if (!money.matches("[1-9]\\d{0,6}")) throw new Refuse("请输入正确的充值金额");
            if (!"1".equals(r.p("payType")) && !"2".equals(r.p("payType"))) throw new Refuse("请选择支付方式");
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("orderNo", "PAY" + Store.nextId());
            p.put("userkey", u.get("userkey"));
            p.put("money", Integer.parseInt(money));
            p.put("payType", r.p("payType"));
            p.put("paid", false);
            Store.list("payOrders").add(p);
            PayGateway.open((String) p.get("orderNo"));
            return Map.of("orderNo", p.get("orderNo"));
        });
        route("pay/rechargeCallback.json", r -> {
            Map<String, Object> u = Store.user(r);
            Map<String, Object> p = Store.find(Store.list("payOrders"), "orderNo", r.p("orderNo"));
            if (p == null || !u.get("userkey").equals(p.get("userkey"))) throw new Refuse("充值订单不存在");
            if (Boolean.TRUE.equals(p.get("paid"))) throw new Refuse("该订单已充值");
            if (!PayGateway.paid((String) p.get("orderNo"))) throw new Refuse("支付未完成，赏金未到账");
            p.put("paid", true);
            int money = (Integer) p.get("money");
            u.put("money", Store.money(u) + money);
            log(u, money, "充值");
            return Map.of("message", "充值成功", "money", String.valueOf(Store.money(u)));
        });
    }

    /** The user's order of the request's orderID, in the state given (-1: any), else refused with the message. */
    private static Map<String, Object> order(Req r, Map<String, Object> u, int state, String message) {
        Map<String, Object> o = Store.find(Store.list("orders"), "orderID", r.p("orderID"));
        if (o == null || !u.get("userkey").equals(o.get("userkey"))) throw new Refuse("订单不存在");
        if (state >= 0 && !o.get("state").equals(state)) throw new Refuse(message);
        return o;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** The address of the request's addrID, which must be the user's own. */
    private static Map<String, Object> address(Req r) {
        Map<String, Object> u = Store.user(r), a = Store.find(Store.list("addresses"), "addrID", r.p("addrID"));
        if (a == null || !u.get("userkey").equals(a.get("userkey"))) throw new Refuse("地址不存在");
        return a;
    }

    private static void fill(Map<String, Object> a, Req r) {
        String name = r.need("name", "请填写收件人姓名"), mobile = r.p("mobile", "");
        if (!mobile.matches("1[3-9]\\d{9}")) throw new Refuse("请填写正确手机号");
        String area = r.need("area", "请填写省市区"), addrress = r.need("addrress", "请填写详细地址");
        a.put("name", name);
        a.put("mobile", mobile);
        a.put("area", area);
        a.put("addrress", addrress);
    }

    /** An address as the app's AddressListItem reads it. */
    private static Map<String, Object> bean(Map<String, Object> a) {
        Map<String, Object> m = new LinkedHashMap<>(a);
        m.remove("userkey");
        return m;
    }

    /** Appends an entry to the user's balance log. */
    static void log(Map<String, Object> u, int money, String content) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("userkey", u.get("userkey"));
        e.put("money", money);
        e.put("content", content);
        e.put("createDate", now());
        Store.list("moneyLog").add(e);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
