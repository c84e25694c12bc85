// Part of the stand-in backend (tests and the start only): goods types and goods lists.
package com.seldavik.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class GoodsApi {
    static final int HOT_PAGE = 4;

    static void register(StubBackend b) {
        b.route("/app/goods/getTypeList", GoodsApi::getTypeList);
        b.route("/app/goods/getListHot", GoodsApi::getListHot);
    }

    // fatherTypeId ("0" = first level) -> [{typeId, typeName, shortName, iconUrl}]
    static JsonElement getTypeList(Call c) {
        JsonArray a = new JsonArray();
        for (JsonObject t : c.backend.rows("goodsTypes", "fatherTypeId", c.p("fatherTypeId", "0"))) {
            a.add(t.deepCopy());
        }
        return StubBackend.ok(a);
    }

    // token (optional), currentPage -> {totalPage, approveStatus, hotsList}: best sellers first
    static JsonElement getListHot(Call c) {
        List<JsonObject> goods = new ArrayList<>();
        for (JsonElement g : c.backend.rows("goods")) {
            JsonObject o = g.getAsJsonObject();
            JsonObject h = new JsonObject();
            h.add("goodsID", o.get("goodsId"));
            for (String k : new String[]{"goodsName", "memberPrice", "marketPrice", "picUrl", "saleAmount"}) {
                h.add(k, o.get(k));
            }
            goods.add(h);
        }
        goods.sort(Comparator.comparingInt((JsonObject h) -> h.get("saleAmount").getAsInt()).reversed());
        JsonObject m = c.memberOrNull();
        JsonObject d = new JsonObject();
        d.addProperty("totalPage", StubBackend.totalPage(goods.size(), HOT_PAGE));
        d.addProperty("approveStatus", m != null && "accept".equals(m.get("approveStatusCode").getAsString()) ? 1 : 0);
        d.add("hotsList", StubBackend.page(goods, c.num("currentPage", 1), HOT_PAGE));
        return StubBackend.ok(d);
    }
}
