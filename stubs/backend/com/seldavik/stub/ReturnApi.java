// Part of the stand-in backend (tests and the start only): return bills ("ro"), one bill per returned item.
package com.seldavik.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class ReturnApi {
    static final int PAGE = 5;

    static void register(StubBackend b) {
        b.route("/app/order/ro/submit", ReturnApi::submit);
        b.route("/app/order/ro/getApplyList", c -> list(c, false));
        b.route("/app/order/ro/getRefundList", c -> list(c, true));
        b.route("/app/order/ro/getDetail", ReturnApi::getDetail);
        b.route("/app/order/ro/cancel", ReturnApi::cancel);
    }

    // token, orderCode (a received order of the member), skuIds and returnCounts (comma-joined, same order),
    // returnReason, skuBackWay, receiverName, receiverPhone, receiverAddress -> a bill in "apply" per item;
    // the items' returnstatusCode becomes "apply"
    static JsonElement submit(Call c) {
        String me = c.memberId();
        JsonObject o = c.backend.find("orders", "orderCode", c.p("orderCode", ""));
        if (o == null || !me.equals(o.get("memberID").getAsString())) {
            return StubBackend.fail(1, "订单不存在");
        }
        if (!"receive".equals(o.get("orderStatusCode").getAsString())) {
            return StubBackend.fail(1, "订单当前状态不能申请退货");
        }
        for (String k : new String[]{"returnReason", "receiverName", "receiverPhone", "receiverAddress"}) {
            if (c.p(k, "").trim().isEmpty()) {
                return StubBackend.fail(1, "请填写退货信息");
            }
        }
        String way = c.p("skuBackWay", "");
        if (!Arrays.asList("merchantPick", "customerDelivery").contains(way)) {
            return StubBackend.fail(1, "退货方式不正确");
        }
        String[] ids = c.p("skuIds", "").split(",");
        String[] counts = c.p("returnCounts", "").split(",");
        if (ids.length != counts.length) {
            return StubBackend.fail(1, "退货商品与数量不符");
        }
        List<JsonObject> skus = new ArrayList<>();
        List<Integer> nums = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < ids.length; i++) {
            JsonObject s = sku(o, ids[i].trim());
            if (s == null || !seen.add(ids[i].trim())) {
                return StubBackend.fail(1, "订单中没有这件商品");
            }
            String st = s.get("returnstatusCode").getAsString();
            if (!"normal".equals(st) && !"cancel".equals(st)) {
                return StubBackend.fail(1, s.get("goodsName").getAsString() + "已申请过退货");
            }
            int n;
            try {
                n = Integer.parseInt(counts[i].trim());
            } catch (NumberFormatException e) {
                n = 0;
            }
            if (n < 1 || n > s.get("buyCount").getAsInt() - returned(c, o, s)) {
                return StubBackend.fail(1, "退货的数量已超出范围");
            }
            skus.add(s);
            nums.add(n);
        }
        String time = StubBackend.now();
        for (int i = 0; i < skus.size(); i++) {
            JsonObject s = skus.get(i);
            int n = nums.get(i);
            String amount = StubBackend.money(s.get("memberPrice").getAsDouble() * n);
            JsonObject r = new JsonObject();
            r.addProperty("returnBillCode", "RB" + c.backend.nextId());
            r.add("orderCode", o.get("orderCode"));
            r.addProperty("memberId", me);
            r.addProperty("statusCode", "apply");
            for (String k : new String[]{"goodsId", "skuId", "goodsName", "firstPic", "skuProperty"}) {
                r.add(k, s.get(k).deepCopy());
            }
            r.addProperty("skuCount", n);
            r.add("skuUnitPrice", s.get("memberPrice"));
            r.addProperty("skuTotalAmount", amount);
            r.addProperty("paybackApplyAmount", amount);
            r.addProperty("paybackRealAmount", "0.00");
            for (String k : new String[]{"payMode", "orderResource", "contractNum"}) {
                r.add(k, o.get(k));
            }
            r.addProperty("skuBackWay", way);
            for (String k : new String[]{"returnReason", "receiverName", "receiverPhone", "receiverAddress"}) {
                r.addProperty(k, c.p(k));
            }
            JsonArray steps = new JsonArray();
            steps.add(step(time, "apply", "提交退货申请"));
            r.add("statusList", steps);
            c.backend.rows("returns").add(r);
            s.addProperty("returnstatusCode", "apply");
        }
        return StubBackend.ok(null, "退货申请提交成功");
    }

    // token, currentPage -> the member's bills (refunds only: those paid back), newest first, PAGE a page:
    // {totalPage, pageList}
    static JsonElement list(Call c, boolean refunds) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : c.backend.rows("returns", "memberId", c.memberId())) {
            if (!refunds || "payback".equals(r.get("statusCode").getAsString())) {
                found.add(r);
            }
        }
        found.sort((a, b) -> {
            int t = applied(b).compareTo(applied(a));
            return t != 0 ? t : b.get("returnBillCode").getAsString().compareTo(a.get("returnBillCode").getAsString());
        });
        JsonObject d = new JsonObject();
        d.addProperty("totalPage", StubBackend.totalPage(found.size(), PAGE));
        d.add("pageList", StubBackend.page(found, c.num("currentPage", 1), PAGE));
        return StubBackend.ok(d);
    }

    // token, returnBillCode -> the bill with its statusList
    static JsonElement getDetail(Call c) {
        JsonObject r = bill(c);
        return r == null ? StubBackend.fail(1, "退货单不存在") : StubBackend.ok(r.deepCopy());
    }

    // token, returnBillCode: a bill in "apply" becomes "cancel" and its item returnable again
    static JsonElement cancel(Call c) {
        JsonObject r = bill(c);
        if (r == null) {
            return StubBackend.fail(1, "退货单不存在");
        }
        if (!"apply".equals(r.get("statusCode").getAsString())) {
            return StubBackend.fail(1, "退货单当前状态不能取消");
        }
        r.addProperty("statusCode", "cancel");
        r.getAsJsonArray("statusList").add(step(StubBackend.now(), "cancel", "已取消退货申请"));
        JsonObject o = c.backend.find("orders", "orderCode", r.get("orderCode").getAsString());
        JsonObject s = o == null ? null : sku(o, r.get("skuId").getAsString());
        if (s != null) {
            s.addProperty("returnstatusCode", "cancel");
        }
        return StubBackend.ok(null, "取消退货成功");
    }

    private static JsonObject bill(Call c) {
        JsonObject r = c.backend.find("returns", "returnBillCode", c.p("returnBillCode", ""));
        return r != null && c.memberId().equals(r.get("memberId").getAsString()) ? r : null;
    }

    private static JsonObject sku(JsonObject order, String skuId) {
        for (JsonElement e : order.getAsJsonArray("orderSku")) {
            if (e.getAsJsonObject().get("skuId").getAsString().equals(skuId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // pieces of the item already in bills that were not cancelled
    private static int returned(Call c, JsonObject order, JsonObject sku) {
        int n = 0;
        for (JsonObject r : c.backend.rows("returns", "orderCode", order.get("orderCode").getAsString())) {
            if (r.get("skuId").getAsString().equals(sku.get("skuId").getAsString())
                    && !"cancel".equals(r.get("statusCode").getAsString())) {
                n += r.get("skuCount").getAsInt();
            }
        }
        return n;
    }

    private static String applied(JsonObject r) {
        return r.getAsJsonArray("statusList").get(0).getAsJsonObject().get("returnStatusTime").getAsString();
    }

    private static JsonObject step(String time, String code, String detail) {
        JsonObject s = new JsonObject();
        s.addProperty("returnStatusTime", time);
        s.addProperty("returnStatusCode", code);
        s.addProperty("returnStatusDetail", detail);
        return s;
    }
}
