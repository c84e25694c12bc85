// Part of the stand-in backend (tests and the start only): paying an order by balance, beans or Alipay,
// and topping up the balance by Alipay. Alipay is never confirmed here, so those orders stay unpaid.
package com.seldavik.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;

final class PayApi {
    static void register(StubBackend b) {
        b.route("/app/order/payment/byBalance", c -> pay(c, false));
        b.route("/app/order/payment/byJd", c -> pay(c, true));
        b.route("/app/order/payment/byAli", PayApi::orderByAli);
        b.route("/app/account/recharge/byAli", PayApi::rechargeByAli);
    }

    // The member's own to_pay order, or one of its family sub-accounts' (the parent pays those); else null.
    private static JsonObject payableOrder(Call c, JsonObject m) {
        JsonObject o = c.backend.find("orders", "orderCode", c.p("orderCode", ""));
        if (o == null || !"to_pay".equals(o.get("orderStatusCode").getAsString())) {
            return null;
        }
        String owner = o.get("memberID").getAsString();
        String payer = m.get("memberId").getAsString();
        if (owner.equals(payer)) {
            return o;
        }
        for (JsonObject s : c.backend.rows("subMembers", "memberId", payer)) {
            if (owner.equals(s.get("subMemberId").getAsString()) && "family".equals(s.get("subMemberType").getAsString())
                    && "accept".equals(s.get("checkStatus").getAsString())) {
                return o;
            }
        }
        return null;
    }

    // token, orderCode, pwd (the pay password): takes the order's amount from the balance, or amount×100 beans
    static JsonElement pay(Call c, boolean beans) {
        JsonObject m = c.member();
        if (!c.p("pwd", "").equals(m.get("payPwd").getAsString())) {
            return StubBackend.fail(801, "支付密码不正确");
        }
        JsonObject o = payableOrder(c, m);
        if (o == null) {
            return StubBackend.fail(1, "订单不存在或已支付");
        }
        String code = o.get("orderCode").getAsString();
        BigDecimal amount = new BigDecimal(o.get("orderPayAmount").getAsString());
        JsonObject r = new JsonObject();
        r.add("memberId", m.get("memberId"));
        r.addProperty("transactType", "payment");
        r.addProperty("transactBillId", code);
        r.addProperty("transactTime", StubBackend.now());
        if (beans) {
            long need = amount.movePointRight(2).setScale(0, RoundingMode.HALF_EVEN).longValue();
            long have = m.get("JDBalnace").getAsLong();
            if (have < need) {
                return StubBackend.fail(1, "匠豆不足");
            }
            m.addProperty("JDBalnace", have - need);
            r.addProperty("transactDetail", "匠豆支付订单" + code);
            r.addProperty("transactJdCount", need);
            c.backend.rows("beanRecords").add(r);
        } else {
            BigDecimal have = new BigDecimal(m.get("acountBalance").getAsString());
            if (have.compareTo(amount) < 0) {
                return StubBackend.fail(1, "余额不足");
            }
            m.addProperty("acountBalance", have.subtract(amount).setScale(2, RoundingMode.HALF_UP).toPlainString());
            r.addProperty("transactDetail", "支付订单" + code);
            r.addProperty("transactAmount", amount.doubleValue());
            c.backend.rows("accountRecords").add(r);
        }
        o.addProperty("orderStatusCode", "paid");
        o.addProperty("payMode", beans ? "jd" : "balance");
        return StubBackend.ok(null, "支付成功");
    }

    // token, orderCode -> {sign}: the Alipay order string of a payable order (it stays to_pay)
    static JsonElement orderByAli(Call c) {
        JsonObject o = payableOrder(c, c.member());
        if (o == null) {
            return StubBackend.fail(1, "订单不存在或已支付");
        }
        String code = o.get("orderCode").getAsString();
        JsonObject d = new JsonObject();
        d.addProperty("sign", "out_trade_no=" + code + "&total_amount=" + o.get("orderPayAmount").getAsString()
                + "&subject=订单" + code);
        return StubBackend.ok(d);
    }

    // token, amount -> the Alipay order string of a top-up (the balance changes only when it is paid)
    static JsonElement rechargeByAli(Call c) {
        JsonObject m = c.member();
        BigDecimal amount;
        try {
            amount = new BigDecimal(c.p("amount", "").trim());
        } catch (NumberFormatException e) {
            return StubBackend.fail(1, "充值金额不正确");
        }
        if (amount.signum() <= 0) {
            return StubBackend.fail(1, "充值金额不正确");
        }
        return StubBackend.ok(new JsonPrimitive("out_trade_no=CZ" + c.backend.nextId() + "&total_amount="
                + amount.setScale(2, RoundingMode.HALF_UP).toPlainString() + "&subject=余额充值&buyer=" + m.get("memberId").getAsString()));
    }
}
