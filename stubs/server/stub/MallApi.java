/*
 * Serves the points-mall routes by registering one handler per path, each reading request
 * parameters and the shared Store lists of carts, favourites and goods comments, with goods always
 * looked up afresh through goods(). Goods ids are numbers in the goods data but text in favourites
 * and comments, so text() turns both sides into strings before they are compared. Adding goods to
 * the cart bumps num on the user's existing line for those goods and only creates a line, at num
 * 0, when there is none. Adding favourites and deleting cart lines check every id first and refuse
 * before changing anything.
 */
package stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stub.StubServer.route;

/**
 * Part of the stand-in backend (StubServer): the endpoints for the points mall: goods, cart, favourites, goods comments.
 *
 * Entities (keys as the app reads them):
 * - goods (reference data, stubs/data.json "goods", read with goods(id) or Store.rows("goods")): goodsID (a whole
 *   number, e.g. 101), name, intro, price (an int, whole units of 赏金), sales (an int), imageDefault (URL),
 *   imageFile (comma-joined URLs).
 * - shop banners (stubs/data.json "shopBanners"): taskId (a goods id as text), imgUrl, type.
 * - Store.list("carts"): cartID (an int), userkey (the owner's), goodsID, name, intro, imageDefault, price (int),
 *   num (int, units). One line per goods and user; adding the goods again adds a unit.
 * - Store.list("favorites"): userkey, goodsID (as text).
 * - Store.list("goodsComments"): goodsID (as text), userkey, nickName, time ("yyyy-MM-dd HH:mm"), comment; added in
 *   the order they are made (getGoodsComment lists them newest first).
 */
public class MallApi {
    static void register() {
        route("task/getShopBanners.json", r -> Map.of("banner", Store.data.get("shopBanners")));
        route("shop/goodsList/appGoods!getGoodsAllList.do", r -> {
            List<Map<String, Object>> all = Store.rows("goods");
            String flag = r.p("flag", "0");
            if ("1".equals(flag)) {
                all.sort(Comparator.comparingInt((Map<String, Object> g) -> num(g, "sales")).reversed());
            } else if ("2".equals(flag)) {
                Comparator<Map<String, Object>> byPrice = Comparator.comparingInt(g -> num(g, "price"));
                all.sort("0".equals(r.p("order")) ? byPrice.reversed() : byPrice);
            }
            return Map.of("goodsList", Store.page(all, r.i("pageno", 1), r.i("psize", 10)));
        });
        route("shop/goodsList/appGoods!getGoodsSou.do", r -> {
            String name = r.p("name", "").trim();
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> g : Store.rows("goods")) {
                if (((String) g.get("name")).contains(name)) found.add(g);
            }
            return Map.of("goodsList", Store.page(found, r.i("pageno", 1), r.i("psize", 10)));
        });
        route("shop/goodsList/appGoods!getGoodsCommentByID.do", r -> {
            Map<String, Object> u = Store.user(r);
            Map<String, Object> g = goods(r.p("goodsID"));
            Map<String, Object> single = new LinkedHashMap<>(g);
            single.put("goodsId", text(g.get("goodsID")));
            single.put("count", comments(single.get("goodsId")).size());
            single.put("favState", favorite(u, single.get("goodsId")) == null ? 0 : 1);
            return Map.of("singleGoods", single);
        });
        route("shop/goodsList/appGoods!getGoodsComment.do", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : comments(text(goods(r.p("goodsID")).get("goodsID")))) {
                out.add(0, Map.of("nickName", c.get("nickName"), "time", c.get("time"), "comment", c.get("comment")));
            }
            return Map.of("comments", Store.page(out, r.i("pageno", 1), r.i("psize", 10)));
        });
        route("shop/goodsList/appGoods!addGoodsFavorite.do", r -> {
            Map<String, Object> u = Store.user(r);
            List<String> ids = new ArrayList<>();
            for (String id : r.need("goodsIDs", "请选择要收藏的商品").split(",")) ids.add(text(goods(id.trim()).get("goodsID")));
            for (String id : ids) {
                if (favorite(u, id) != null) continue;
                Map<String, Object> f = new LinkedHashMap<>();
                f.put("userkey", u.get("userkey"));
                f.put("goodsID", id);
                Store.list("favorites").add(f);
            }
            return Map.of("message", "收藏成功");
        });
        route("shop/goodsList/appGoods!cancelFavorite.do", r -> {
            Map<String, Object> f = favorite(Store.user(r), r.p("goodsID"));
            if (f == null) throw new Refuse("该商品未收藏");
            Store.list("favorites").remove(f);
            return Map.of("message", "取消收藏成功");
        });
        route("shop/goodsList/appGoods!favorite.do", r -> {
            Map<String, Object> u = Store.user(r);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> f : Store.list("favorites")) {
                if (!u.get("userkey").equals(f.get("userkey"))) continue;
                Map<String, Object> g = goods((String) f.get("goodsID"));
                out.add(0, Map.of("goodsID", f.get("goodsID"), "name", g.get("name"),
                        "imageDefault", g.get("imageDefault"), "price", g.get("price")));
            }
            return Map.of("favoriteList", Store.page(out, r.i("pageno", 1), r.i("psize", 10)));
        });
        route("shop/cart/appCart!addGoodsCart.do", r -> {
            Map<String, Object> u = Store.user(r);
            Map<String, Object> g = goods(r.p("goodsID"));
            Map<String, Object> line = null;
            for (Map<String, Object> c : cart(u)) {
                if (text(c.get("goodsID")).equals(text(g.get("goodsID")))) line = c;
            }
            if (line == null) {
                line = new LinkedHashMap<>();
                line.put("cartID", Store.nextId());
                line.put("userkey", u.get("userkey"));
                for (String k : new String[]{"goodsID", "name", "intro", "imageDefault"}) line.put(k, g.get(k));
                line.put("price", num(g, "price"));
                line.put("num", 0);
                Store.list("carts").add(line);
            }
            line.put("num", (Integer) line.get("num") + 1);
            return Map.of("message", "成功加入购物车");
        });
        route("shop/cart/appCart!getGoodsCartList.do", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : cart(Store.user(r))) {
                Map<String, Object> line = new LinkedHashMap<>(c);
                line.remove("userkey");
                out.add(line);
            }
            return Map.of("cartList", out);
        });
        route("shop/cart/appCart!updateGoodsCart.do", r -> {
            List<Map<String, Object>> mine = cart(Store.user(r)), gone = new ArrayList<>();
            for (String id : r.need("cartID", "请选择要删除的商品").split(",")) {
                Map<String, Object> c = Store.find(mine, "cartID", id.trim());
                if (c == null) throw new Refuse("购物车中没有该商品");
                gone.add(c);
            }
            Store.list("carts").removeAll(gone);
            return Map.of("message", "删除成功");
        });
    }

    /** The goods with this id (from the data file, a fresh copy), refused when there is none. */
    public static Map<String, Object> goods(String id) {
        Map<String, Object> g = Store.find(Store.rows("goods"), "goodsID", id);
        if (g == null) throw new Refuse("商品不存在");
        return g;
    }

    /** The user's cart lines (the stored entities), oldest first. */
    public static List<Map<String, Object>> cart(Map<String, Object> user) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : Store.list("carts")) {
            if (user.get("userkey").equals(c.get("userkey"))) out.add(c);
        }
        return out;
    }

    private static List<Map<String, Object>> comments(Object goodsID) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : Store.list("goodsComments")) {
            if (text(goodsID).equals(text(c.get("goodsID")))) out.add(c);
        }
        return out;
    }

    private static Map<String, Object> favorite(Map<String, Object> user, Object goodsID) {
        for (Map<String, Object> f : Store.list("favorites")) {
            if (user.get("userkey").equals(f.get("userkey")) && text(goodsID).equals(f.get("goodsID"))) return f;
        }
        return null;
    }

    private static int num(Map<String, Object> m, String key) {
        return ((Number) m.get(key)).intValue();
    }

    private static String text(Object id) {
        return String.valueOf(id);
    }
}
