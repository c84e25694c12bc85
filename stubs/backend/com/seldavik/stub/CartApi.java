// Part of the stand-in backend (tests and the start only): the member's cart.
package com.seldavik.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class CartApi {
    static void register(StubBackend b) {
        b.route("/app/cart/total", c -> StubBackend.ok(new JsonPrimitive(c.backend.rows("carts", "memberId", c.memberId()).size())));
        b.route("/app/cart/add", CartApi::add);
    }

    // token, skuId, collectCount -> the SKU joins the member's cart or its count rises, within the stock
    static JsonElement add(Call c) {
        String memberId = c.memberId();
        JsonObject sku = GoodsApi.findSku(c.backend, c.num("skuId", 0));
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
