// Part of the stand-in backend (tests and the start only): the member's orders ("so") and their states.
package com.seldavik.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SoApi {
    static final int PAGE = 5;
    /** 待收货: paid and not yet received, the states whose rows carry the app's receive button. */
    static final List<String> TO_RECEIVE = Arrays.asList("paid", "erp_pick_goods", "erp_out_store", "sign");
    private static final Map<String, String> DETAIL = new HashMap<>();

    static {
        String[] s = {"to_pay", "待付款", "cancel", "订单已取消", "trading_closed", "交易关闭", "paid", "已付款",
                "erp_pick_goods", "准备拣货", "erp_out_store", "已出库", "sign", "已签收", "refuse_sign", "拒绝签收",
                "receive", "交易成功"};
        for (int i = 0; i < s.length; i += 2) {
            DETAIL.put(s[i], s[i + 1]);
        }
    }

    static void register(StubBackend b) {
        b.route("/app/order/so/summary", SoApi::summary);
        b.route("/app/order/so/getList", SoApi::getList);
        b.route("/app/order/so/getDetail", SoApi::getDetail);
        b.route("/app/order/so/cancelToBePaid", c -> move(c, Collections.singletonList("to_pay"), "cancel", "取消订单成功"));
        b.route("/app/order/so/confirmRecGoods", c -> move(c, Arrays.asList("erp_out_store", "sign"), "receive", "确认收货成功"));
    }

    // token -> {to_pay, to_receive}: the member's own orders in those states
    static JsonElement summary(Call c) {
        int toPay = 0, toReceive = 0;
        for (JsonObject o : c.backend.rows("orders", "memberID", c.memberId())) {
            toPay += is(o, "to_pay") ? 1 : 0;
            toReceive += is(o, "to_receive") ? 1 : 0;
        }
        JsonObject d = new JsonObject();
        d.addProperty("to_pay", toPay);
        d.addProperty("to_receive", toReceive);
        return StubBackend.ok(d);
    }

    // token, currentPage, orderStatusCode (a state or to_receive; none = all), and whose orders:
    // the member's own, subMemberType (its accepted sub-accounts of that kind) or subMemberId (one of them),
    // startTime/endTime (yyyy-MM-dd, order day inclusive) -> newest first, PAGE a page,
    // {totalPage, pageList, familyOrderCount (to-pay orders of its family), currentTotalAmount (this page), totalAmount}
    static JsonElement getList(Call c) {
        String me = c.memberId();
        List<String> owners = new ArrayList<>();
        if (c.p("subMemberId") != null) {
            if (sub(c, me, c.p("subMemberId")) == null) {
                return StubBackend.fail(1, "没有这个子账号");
            }
            owners.add(c.p("subMemberId"));
        } else if (c.p("subMemberType") != null) {
            owners.addAll(subs(c, me, c.p("subMemberType")));
        } else {
            owners.add(me);
        }
        String status = c.p("orderStatusCode", "");
        String start = c.p("startTime", ""), end = c.p("endTime", "");
        List<JsonObject> found = new ArrayList<>();
        double total = 0;
        for (JsonElement e : c.backend.rows("orders")) {
            JsonObject o = e.getAsJsonObject();
            String day = o.get("orderTime").getAsString().substring(0, 10);
            if (owners.contains(o.get("memberID").getAsString()) && (status.isEmpty() || is(o, status))
                    && (start.isEmpty() || day.compareTo(start) >= 0) && (end.isEmpty() || day.compareTo(end) <= 0)) {
                found.add(described(o));
                total += o.get("orderPayAmount").getAsDouble();
            }
        }
        found.sort((a, b) -> b.get("orderTime").getAsString().compareTo(a.get("orderTime").getAsString()));
        JsonArray page = StubBackend.page(found, c.num("currentPage", 1), PAGE);
        double current = 0;
        for (JsonElement e : page) {
            current += e.getAsJsonObject().get("orderPayAmount").getAsDouble();
        }
        int family = 0;
        for (String s : subs(c, me, "family")) {
            for (JsonObject o : c.backend.rows("orders", "memberID", s)) {
                family += is(o, "to_pay") ? 1 : 0;
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("totalPage", StubBackend.totalPage(found.size(), PAGE));
        d.add("pageList", page);
        d.addProperty("familyOrderCount", family);
        d.addProperty("currentTotalAmount", StubBackend.money(current));
        d.addProperty("totalAmount", StubBackend.money(total));
        return StubBackend.ok(d);
    }

    // token, orderCode (the member's or a sub-account's) -> {totalCount (pieces), totalAmount, orderBill}
    static JsonElement getDetail(Call c) {
        JsonObject o = order(c);
        if (o == null) {
            return StubBackend.fail(1, "订单不存在");
        }
        JsonObject bill = described(o);
        bill.add("memberId", o.get("memberID"));
        int count = 0;
        for (JsonElement s : o.getAsJsonArray("orderSku")) {
            count += s.getAsJsonObject().get("buyCount").getAsInt();
        }
        JsonObject d = new JsonObject();
        d.addProperty("totalCount", count);
        d.addProperty("totalAmount", StubBackend.money(o.get("orderPayAmount").getAsDouble()));
        d.add("orderBill", bill);
        return StubBackend.ok(d);
    }

    // token, orderCode: an order in one of the from states goes to state to
    static JsonElement move(Call c, List<String> from, String to, String msg) {
        JsonObject o = order(c);
        if (o == null) {
            return StubBackend.fail(1, "订单不存在");
        }
        if (!from.contains(o.get("orderStatusCode").getAsString())) {
            return StubBackend.fail(1, "订单当前状态不能进行此操作");
        }
        o.addProperty("orderStatusCode", to);
        return StubBackend.ok(null, msg);
    }

    // the order of param orderCode when the member or its accepted sub-account placed it, else null
    private static JsonObject order(Call c) {
        String me = c.memberId();
        JsonObject o = c.backend.find("orders", "orderCode", c.p("orderCode", ""));
        if (o == null) {
            return null;
        }
        String owner = o.get("memberID").getAsString();
        return owner.equals(me) || sub(c, me, owner) != null ? o : null;
    }

    private static boolean is(JsonObject o, String status) {
        String s = o.get("orderStatusCode").getAsString();
        return "to_receive".equals(status) ? TO_RECEIVE.contains(s) : status.equals(s);
    }

    private static JsonObject described(JsonObject o) {
        JsonObject copy = o.deepCopy();
        copy.addProperty("orderStatusDetail", DETAIL.get(o.get("orderStatusCode").getAsString()));
        return copy;
    }

    /** The member's accepted sub-account of that id, or null. */
    static JsonObject sub(Call c, String me, String subMemberId) {
        for (JsonObject s : c.backend.rows("subMembers", "memberId", me)) {
            if (subMemberId.equals(s.get("subMemberId").getAsString()) && "accept".equals(s.get("checkStatus").getAsString())) {
                return s;
            }
        }
        return null;
    }

    private static List<String> subs(Call c, String me, String type) {
        List<String> out = new ArrayList<>();
        for (JsonObject s : c.backend.rows("subMembers", "memberId", me)) {
            if (type.equals(s.get("subMemberType").getAsString()) && "accept".equals(s.get("checkStatus").getAsString())) {
                out.add(s.get("subMemberId").getAsString());
            }
        }
        return out;
    }
}
