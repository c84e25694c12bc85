// Part of the stand-in backend (tests and the start only): the member's receiving addresses.
package com.seldavik.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

final class AddressApi {
    static void register(StubBackend b) {
        b.route("/app/member/rcvAddress/getDefaultAddr", AddressApi::getDefaultAddr);
        b.route("/app/member/recGoodsAddr/getList", AddressApi::getList);
        b.route("/app/member/recGoodsAddr/add", AddressApi::add);
        b.route("/app/member/recGoodsAddr/update", AddressApi::update);
        b.route("/app/member/recGoodsAddr/del", AddressApi::del);
        b.route("/app/member/recGoodsAddr/setDefault", AddressApi::setDefault);
    }

    private static final String[] FIELDS = {"receiverName", "receiverPhone", "receiverGovAreaName", "receiverAddress", "contractNum"};

    // an address row as the app reads it (the member's id left out)
    private static JsonObject shown(JsonObject a) {
        JsonObject o = a.deepCopy();
        o.remove("memberId");
        return o;
    }

    // the member's address receiverID, or null
    static JsonObject address(Call c, String receiverID) {
        for (JsonObject a : c.backend.rows("addresses", "memberId", c.memberId())) {
            if (a.get("receiverID").getAsString().equals(receiverID)) {
                return a;
            }
        }
        return null;
    }

    // token -> the default address; bizStatus 1 when the member has none
    static JsonElement getDefaultAddr(Call c) {
        for (JsonObject a : c.backend.rows("addresses", "memberId", c.memberId())) {
            if ("Y".equals(a.get("isDefault").getAsString())) {
                return StubBackend.ok(shown(a));
            }
        }
        return StubBackend.fail(1, "暂无默认地址");
    }

    // token -> {pageList: the member's addresses}; bizStatus 1 when there are none
    static JsonElement getList(Call c) {
        List<JsonObject> rows = c.backend.rows("addresses", "memberId", c.memberId());
        if (rows.isEmpty()) {
            return StubBackend.fail(1, "暂无收货地址");
        }
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) {
            a.add(shown(r));
        }
        JsonObject d = new JsonObject();
        d.add("pageList", a);
        return StubBackend.ok(d);
    }

    private static void fill(JsonObject a, Call c) {
        for (String k : FIELDS) {
            a.addProperty(k, c.p(k, ""));
        }
        a.addProperty("receiverGovAreaID", Long.parseLong(c.p("receiverGovAreaID", "0")));
    }

    // token, the address fields -> a new address (not the default)
    static JsonElement add(Call c) {
        JsonObject a = new JsonObject();
        a.addProperty("memberId", c.memberId());
        a.addProperty("receiverID", c.backend.nextId());
        fill(a, c);
        a.addProperty("isDefault", "");
        c.backend.rows("addresses").add(a);
        return StubBackend.ok(null, "新增地址成功");
    }

    // token, receiverID, the address fields -> that address changed
    static JsonElement update(Call c) {
        JsonObject a = address(c, c.p("receiverID", ""));
        if (a == null) {
            return StubBackend.fail(1, "地址不存在");
        }
        fill(a, c);
        return StubBackend.ok(null, "修改地址成功");
    }

    // token, receiverID -> that address removed
    static JsonElement del(Call c) {
        JsonObject a = address(c, c.p("receiverID", ""));
        if (a == null) {
            return StubBackend.fail(1, "地址不存在");
        }
        c.backend.rows("addresses").remove(a);
        return StubBackend.ok(null, "删除地址成功");
    }

    // token, receiverID -> that address the default, the member's others not
    static JsonElement setDefault(Call c) {
        JsonObject a = address(c, c.p("receiverID", ""));
        if (a == null) {
            return StubBackend.fail(1, "地址不存在");
        }
        for (JsonObject r : c.backend.rows("addresses", "memberId", c.memberId())) {
            r.addProperty("isDefault", r == a ? "Y" : "");
        }
        return StubBackend.ok(null, "设置成功");
    }
}
