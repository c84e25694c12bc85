// Part of the stand-in backend (tests and the start only): freight, the fast-delivery charge and placing an order.
package com.seldavik.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

final class OrderApi {
    static void register(StubBackend b) {
        b.route("/app/order/getFreight", OrderApi::getFreight);
        b.route("/app/order/toAdd", OrderApi::toAdd);
        b.route("/app/order/add", OrderApi::add);
    }

    // the member's site (its cityID is the site's id)
    private static JsonObject site(Call c) {
        return c.backend.find("sites", "siteId", c.member().get("cityID").getAsInt());
    }

    // the freight of a district of the member's site, or null when it lies outside delivery
    private static Double freight(Call c, long govAreaID) {
        for (JsonElement e : site(c).getAsJsonArray("district")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("govAreaID").getAsLong() == govAreaID) {
                return d.has("freight") ? d.get("freight").getAsDouble() : null;
            }
        }
        return null;
    }

    // the items of comma lists of SKU ids and counts: [{goods, sku, count}], or null when one is unknown or out of stock
    private static Object[][] items(StubBackend b, String skuIds, String counts) {
        String[] ids = skuIds.split(","), ns = counts.split(",");
        if (skuIds.isEmpty() || ids.length != ns.length) {
            return null;
        }
        Object[][] out = new Object[ids.length][];
        for (int i = 0; i < ids.length; i++) {
            JsonObject[] gs;
            int n;
            try {
                gs = CartApi.skuWithGoods(b, Integer.parseInt(ids[i].trim()));
                n = Integer.parseInt(ns[i].trim());
            } catch (NumberFormatException e) {
                return null;
            }
            if (gs == null || n < 1 || n > gs[1].get("storeAmount").getAsInt()) {
                return null;
            }
            out[i] = new Object[]{gs[0], gs[1], n};
        }
        return out;
    }

    // token, receiverGovAreaId, skuIds, buyCounts -> {freight}: the district's freight for the items;
    // bizStatus 2 when the district lies outside delivery, 1 when no area or the items are wrong
    static JsonElement getFreight(Call c) {
        if (items(c.backend, c.p("skuIds", ""), c.p("buyCounts", "")) == null) {
            return StubBackend.fail(1, "商品不存在或库存不足");
        }
        long area = Long.parseLong(c.p("receiverGovAreaId", "0"));
        if (area == 0) {
            return StubBackend.fail(1, "请选择收货地址");
        }
        Double f = freight(c, area);
        if (f == null) {
            return StubBackend.fail(2, "该地区暂不支持配送");
        }
        JsonObject d = new JsonObject();
        d.addProperty("freight", f);
        return StubBackend.ok(d);
    }

    // token, skuIds, buyCounts -> {fastDeliveryCharge}: the site's charge for fast delivery
    static JsonElement toAdd(Call c) {
        if (items(c.backend, c.p("skuIds", ""), c.p("buyCounts", "")) == null) {
            return StubBackend.fail(1, "商品不存在或库存不足");
        }
        JsonObject d = new JsonObject();
        d.add("fastDeliveryCharge", site(c).get("fastDeliveryCharge"));
        return StubBackend.ok(d);
    }

    // token, skuID, skuNum, payMode, isBookingWork, bookingWorkDate, receiveTimeKind, delayDate, memberWords,
    // receiverID -> {orderCode, orderPayAmount}: a to_pay order of those items, which leave the cart
    static JsonElement add(Call c) {
        JsonObject m = c.member();
        Object[][] items = items(c.backend, c.p("skuID", ""), c.p("skuNum", ""));
        if (items == null) {
            return StubBackend.fail(1, "商品不存在或库存不足");
        }
        JsonObject a = AddressApi.address(c, c.p("receiverID", ""));
        if (a == null) {
            return StubBackend.fail(1, "请选择收货地址");
        }
        Double freight = freight(c, a.get("receiverGovAreaID").getAsLong());
        if (freight == null) {
            return StubBackend.fail(2, "该地区暂不支持配送");
        }
        String kind = c.p("receiveTimeKind", "normal");
        double extra = "fast".equals(kind) ? site(c).get("fastDeliveryCharge").getAsDouble() : 0;
        double goods = 0;
        JsonArray skus = new JsonArray();
        for (Object[] it : items) {
            JsonObject g = (JsonObject) it[0], s = (JsonObject) it[1];
            int n = (Integer) it[2];
            double price = s.get("memberPrice").getAsDouble();
            goods += price * n;
            JsonObject o = new JsonObject();
            o.add("skuId", s.get("skuId"));
            o.add("goodsId", g.get("goodsId"));
            o.add("goodsName", g.get("goodsName"));
            o.add("firstPic", s.getAsJsonArray("picUrls").get(0));
            o.addProperty("memberPrice", StubBackend.money(price));
            o.addProperty("buyCount", n);
            o.addProperty("skuPayAmount", StubBackend.money(price * n));
            o.add("skuProperty", s.get("skuProperty"));
            o.addProperty("returnstatusCode", "normal");
            skus.add(o);
        }
        boolean booking = "booking".equals(c.p("isBookingWork"));
        JsonObject o = new JsonObject();
        o.addProperty("orderCode", "SO" + c.backend.nextId());
        o.add("memberID", m.get("memberId"));
        o.add("memberName", m.get("memberName"));
        o.addProperty("orderTime", StubBackend.now());
        o.addProperty("orderStatusCode", "to_pay");
        o.addProperty("orderResource", "cartOrder");
        o.addProperty("payMode", c.p("payMode", "balance"));
        o.addProperty("orderPayAmount", StubBackend.money(goods + freight + extra));
        o.addProperty("freightCharge", StubBackend.money(freight));
        o.addProperty("extraFreightCharge", StubBackend.money(extra));
        o.add("receiverID", a.get("receiverID"));
        o.add("receiverName", a.get("receiverName"));
        o.add("receiverPhone", a.get("receiverPhone"));
        o.addProperty("receiverAddress", a.get("receiverGovAreaName").getAsString() + a.get("receiverAddress").getAsString());
        o.add("receiverGovAreaID", a.get("receiverGovAreaID"));
        o.add("contractNum", a.get("contractNum"));
        o.addProperty("isBookingWork", booking ? "booking" : "notbooking");
        o.addProperty("bookingWorkDate", booking ? c.p("bookingWorkDate", "") : "");
        o.addProperty("receiveTimeKind", kind);
        o.addProperty("delayDate", c.p("delayDate", ""));
        o.addProperty("memberWords", c.p("memberWords", ""));
        o.add("orderSku", skus);
        c.backend.rows("orders").add(o);
        List<String> ids = Arrays.asList(c.p("skuID").split(","));
        for (JsonObject r : c.backend.rows("carts", "memberId", m.get("memberId").getAsString())) {
            if (ids.contains(r.get("skuId").getAsString())) {
                c.backend.rows("carts").remove(r);
            }
        }
        JsonObject d = new JsonObject();
        d.add("orderCode", o.get("orderCode"));
        d.add("orderPayAmount", o.get("orderPayAmount"));
        return StubBackend.ok(d, "下单成功");
    }
}
