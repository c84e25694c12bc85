// Part of the stand-in backend (tests and the start only): goods types, goods lists and a goods' detail.
package com.seldavik.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class GoodsApi {
    static final int HOT_PAGE = 4;
    static final int GOODS_PAGE = 2;

    static void register(StubBackend b) {
        b.route("/app/goods/getTypeList", GoodsApi::getTypeList);
        b.route("/app/goods/getListHot", GoodsApi::getListHot);
        b.route("/app/goods/getGoodsList", GoodsApi::getGoodsList);
        b.route("/app/goods/getDetail", GoodsApi::getDetail);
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

    // token (optional), selectedCityId, currentPage, goodsTypeId or goodsName (part of the name),
    // sortKey salecount|price with sortValue up|down -> {totalPage, goodsList}
    static JsonElement getGoodsList(Call c) {
        String type = c.p("goodsTypeId");
        String name = c.p("goodsName");
        List<JsonObject> goods = new ArrayList<>();
        for (JsonElement g : c.backend.rows("goods")) {
            JsonObject o = g.getAsJsonObject();
            if ((type == null || type.equals(o.get("goodsTypeId").getAsString()))
                    && (name == null || o.get("goodsName").getAsString().contains(name))) {
                JsonObject r = new JsonObject();
                for (String k : new String[]{"goodsId", "goodsName", "marketPrice", "memberPrice", "saleAmount", "picUrl"}) {
                    r.add(k, o.get(k));
                }
                goods.add(r);
            }
        }
        String key = "salecount".equals(c.p("sortKey")) ? "saleAmount" : "price".equals(c.p("sortKey")) ? "memberPrice" : null;
        if (key != null) {
            Comparator<JsonObject> by = Comparator.comparingDouble((JsonObject r) -> r.get(key).getAsDouble());
            goods.sort("down".equals(c.p("sortValue")) ? by.reversed() : by);
        }
        JsonObject d = new JsonObject();
        d.addProperty("totalPage", StubBackend.totalPage(goods.size(), GOODS_PAGE));
        d.add("goodsList", StubBackend.page(goods, c.num("currentPage", 1), GOODS_PAGE));
        return StubBackend.ok(d);
    }

    // token, goodsId -> the goods with its skuList and propertyList: one {name: [values]} per property,
    // in the order of the SKUs' skuProperty, values in the order the SKUs first name them
    static JsonElement getDetail(Call c) {
        c.member();
        JsonObject g = c.backend.find("goods", "goodsId", c.num("goodsId", 0));
        if (g == null) {
            return StubBackend.fail(1, "商品不存在");
        }
        JsonObject d = new JsonObject();
        for (String k : new String[]{"goodsId", "goodsName", "brandName", "goodsDetail", "isShowJd"}) {
            d.add(k, g.get(k));
        }
        JsonArray skus = new JsonArray();
        Map<String, JsonArray> props = new LinkedHashMap<>();
        for (JsonElement e : g.getAsJsonArray("skuList")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            if (!s.has("saleAmount")) {
                s.add("saleAmount", g.get("saleAmount"));
            }
            for (JsonElement p : s.getAsJsonArray("skuProperty")) {
                JsonArray values = props.computeIfAbsent(p.getAsJsonObject().get("propertyName").getAsString(), n -> new JsonArray());
                if (!values.contains(p.getAsJsonObject().get("propertyValue"))) {
                    values.add(p.getAsJsonObject().get("propertyValue"));
                }
            }
            skus.add(s);
        }
        JsonArray propertyList = new JsonArray();
        for (Map.Entry<String, JsonArray> p : props.entrySet()) {
            JsonObject one = new JsonObject();
            one.add(p.getKey(), p.getValue());
            propertyList.add(one);
        }
        d.add("skuList", skus);
        d.add("propertyList", propertyList);
        return StubBackend.ok(d);
    }
}
