// Part of the stand-in backend (tests and the start only): the member's cart.
package com.seldavik.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Arrays;
import java.util.List;

final class CartApi {
    static void register(StubBackend b) {
        b.route("/app/cart/total", c -> StubBackend.ok(new JsonPrimitive(c.backend.rows("carts", "memberId", c.memberId()).size())));
        b.route("/app/cart/getGoodsList", CartApi::getGoodsList);
        b.route("/app/cart/delete", CartApi::delete);
        b.route("/app/cart/add", CartApi::add);
    }

    static final int CART_PAGE = 10;

    // {goods, sku} of a SKU id, or null
    static JsonObject[] skuWithGoods(StubBackend b, int skuId) {
        for (JsonElement g : b.rows("goods")) {
            for (JsonElement s : g.getAsJsonObject().getAsJsonArray("skuList")) {
                if (s.getAsJsonObject().get("skuId").getAsInt() == skuId) {
                    return new JsonObject[]{g.getAsJsonObject(), s.getAsJsonObject()};
                }
            }
        }
        return null;
    }

    // token, currentPage -> {totalCount, totalPage, pageList: the cart rows joined with their SKU and goods}
    static JsonElement getGoodsList(Call c) {
        List<JsonObject> rows = c.backend.rows("carts", "memberId", c.memberId());
        JsonArray list = new JsonArray();
        for (JsonElement e : StubBackend.page(rows, c.num("currentPage", 1), CART_PAGE)) {
            JsonObject r = e.getAsJsonObject();
            JsonObject[] gs = skuWithGoods(c.backend, r.get("skuId").getAsInt());
            JsonObject o = new JsonObject();
            o.add("skuId", r.get("skuId"));
            o.add("goodsId", gs[0].get("goodsId"));
            o.add("shopCartId", r.get("shopCartId"));
            o.add("buyCount", r.get("buyCount"));
            for (String k : new String[]{"storeAmount", "marketPrice", "memberPrice", "skuProperty"}) {
                o.add(k, gs[1].get(k));
            }
            o.add("firstPic", gs[1].getAsJsonArray("picUrls").get(0));
            o.addProperty("skuTotalAmount", StubBackend.money(gs[1].get("memberPrice").getAsDouble() * r.get("buyCount").getAsInt()));
            o.add("goodsName", gs[0].get("goodsName"));
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.addProperty("totalCount", rows.size());
        d.addProperty("totalPage", StubBackend.totalPage(rows.size(), CART_PAGE));
        d.add("pageList", list);
        return StubBackend.ok(d);
    }

    // token, skuId (one, or several joined by ",") -> those rows leave the member's cart
    static JsonElement delete(Call c) {
        List<String> skuIds = Arrays.asList(c.p("skuId", "").split(","));
        int removed = 0;
        for (JsonObject r : c.backend.rows("carts", "memberId", c.memberId())) {
            if (skuIds.contains(r.get("skuId").getAsString())) {
                c.backend.rows("carts").remove(r);
                removed++;
            }
        }
        return removed == 0 ? StubBackend.fail(1, "购物车中没有该商品") : StubBackend.ok(null, "删除成功");
    }

    // token, skuId, collectCount -> the SKU joins the member's cart or its count rises, within the stock
    static JsonElement add(Call c) {
        String memberId = c.memberId();
        JsonObject[] gs = skuWithGoods(c.backend, c.num("skuId", 0));
        JsonObject sku = gs == null ? null : gs[1];
        int n = c.num("collectCount", 0);
        if (sku == null || n < 1) {
            return StubBackend.fail(1, sku == null ? "商品不存在" : "请填写购买数量");
        }
        JsonObject row = null;
        for (JsonObject r : c.backend.rows("carts", "memberId", memberId)) {
            if (r.get("skuId").getAsInt() == c.num("skuId", 0)) {
                row = r;
            }
        }
        int had = row == null ? 0 : row.get("buyCount").getAsInt();
        int store = sku.get("storeAmount").getAsInt();
        if (had + n > store) {
            return StubBackend.fail(1, "库存不足，还可加入" + Math.max(0, store - had) + "件");
        }
        if (row == null) {
            row = new JsonObject();
            row.addProperty("memberId", memberId);
            row.addProperty("shopCartId", c.backend.nextId());
            row.add("skuId", sku.get("skuId"));
            c.backend.rows("carts").add(row);
        }
        row.addProperty("buyCount", had + n);
        return StubBackend.ok(null, "加入购物车成功");
    }
}
