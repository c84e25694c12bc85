// Part of the stand-in backend (tests and the start only): the member's product library (goodLibs).
package com.seldavik.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class LibraryApi {
    static void register(StubBackend b) {
        b.route("/app/member/goodLibs/add", LibraryApi::add);
        b.route("/app/member/goodLibs/getGoodsType", LibraryApi::getGoodsType);
        b.route("/app/member/goodLibs/getGoodsList", LibraryApi::getGoodsList);
        b.route("/app/member/goodLibs/delete", LibraryApi::delete);
    }

    // the member's library goods, in the order they were added
    private static List<JsonObject> goods(Call c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : c.backend.rows("goodLibs", "memberId", c.memberId())) {
            JsonObject g = c.backend.find("goods", "goodsId", l.get("goodsID").getAsString());
            if (g != null) {
                out.add(g);
            }
        }
        return out;
    }

    // token, goodsID "11,12" -> msg: added, and the goods already in the library by name
    static JsonElement add(Call c) {
        String memberId = c.memberId();
        List<JsonObject> have = goods(c);
        int added = 0;
        StringBuilder there = new StringBuilder();
        for (String id : c.p("goodsID", "").split(",")) {
            JsonObject g = c.backend.find("goods", "goodsId", id.trim());
            if (g == null) {
                continue;
            }
            if (have.contains(g)) {
                there.append(there.length() == 0 ? "" : "、").append(g.get("goodsName").getAsString());
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("memberId", memberId);
            row.add("goodsID", g.get("goodsId"));
            c.backend.rows("goodLibs").add(row);
            have.add(g);
            added++;
        }
        String already = there.length() == 0 ? "" : there + "已在产品库中";
        if (added == 0) {
            return StubBackend.fail(1, already.isEmpty() ? "没有可移入的商品" : already);
        }
        return StubBackend.ok(null, "成功移入产品库" + added + "件商品" + (already.isEmpty() ? "" : "，" + already));
    }

    // token, fatherTypeID -> [{goodsTypeID, goodsTypeName}]: its second-level types that hold library goods
    static JsonElement getGoodsType(Call c) {
        List<JsonObject> have = goods(c);
        JsonArray a = new JsonArray();
        for (JsonObject t : c.backend.rows("goodsTypes", "fatherTypeId", c.p("fatherTypeID", ""))) {
            for (JsonObject g : have) {
                if (g.get("goodsTypeId").getAsString().equals(t.get("typeId").getAsString())) {
                    JsonObject o = new JsonObject();
                    o.addProperty("goodsTypeID", t.get("typeId").getAsInt());
                    o.add("goodsTypeName", t.get("typeName"));
                    a.add(o);
                    break;
                }
            }
        }
        return StubBackend.ok(a);
    }

    // token, goodsTypeID, pageIndex, pageSize -> the whole body {count, data:[{goodsID, goodsName, memberprice, picUrl}]}
    static JsonElement getGoodsList(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : goods(c)) {
            if (g.get("goodsTypeId").getAsString().equals(c.p("goodsTypeID"))) {
                JsonObject o = new JsonObject();
                o.add("goodsID", g.get("goodsId"));
                o.add("goodsName", g.get("goodsName"));
                o.addProperty("memberprice", StubBackend.money(g.get("memberPrice").getAsDouble()));
                o.add("picUrl", g.get("picUrl"));
                rows.add(o);
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("count", rows.size());
        body.add("data", StubBackend.page(rows, c.num("pageIndex", 1), Math.max(1, c.num("pageSize", 10))));
        return body;
    }

    // token, goodsID -> the goods leaves the member's library
    static JsonElement delete(Call c) {
        String memberId = c.memberId();
        JsonArray libs = c.backend.rows("goodLibs");
        for (int i = 0; i < libs.size(); i++) {
            JsonObject l = libs.get(i).getAsJsonObject();
            if (memberId.equals(l.get("memberId").getAsString()) && l.get("goodsID").getAsString().equals(c.p("goodsID"))) {
                libs.remove(i);
                return StubBackend.ok(null, "删除成功");
            }
        }
        return StubBackend.fail(1, "产品库中没有该商品");
    }
}
