// Part of the stand-in backend (tests and the start only): the member's balance and beans, and the
// records of both books (the payment endpoints add to them).
package com.seldavik.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class AccountApi {
    /** Records per page of both record lists. */
    static final int RECORD_PAGE = 3;

    static void register(StubBackend b) {
        b.route("/app/account/payment/balance/get", AccountApi::balance);
        b.route("/app/account/bill/accountRecords", AccountApi::accountRecords);
        b.route("/app/account/payment/jd/getIncomeRecords", AccountApi::beanRecords);
    }

    // token -> {acountBalance (decimal text), JDBalnace (whole number text)}
    static JsonElement balance(Call c) {
        JsonObject m = c.member();
        JsonObject d = new JsonObject();
        d.addProperty("acountBalance", m.get("acountBalance").getAsString());
        d.addProperty("JDBalnace", m.get("JDBalnace").getAsString());
        return StubBackend.ok(d);
    }

    // token, transactType (income | payment), startTime, endTime (yyyy-MM-dd), currentPage ->
    // {selectCount, transactAmount (sum in the range), totalTransactions (sum of all the member's records
    // of that type), recordsList: {pageList: [{transactBillId, transactTime, transactDetail, transactAmount}], totalPage}}
    static JsonElement accountRecords(Call c) {
        double[] sums = new double[2];
        JsonObject d = records(c, "accountRecords", "transactAmount", sums);
        d.addProperty("transactAmount", StubBackend.money(sums[0]));
        d.addProperty("totalTransactions", StubBackend.money(sums[1]));
        return StubBackend.ok(d);
    }

    // the same for beans: {selectCount, transactJDCount, jdTotalTransactions, recordsList: {pageList:
    // [{transactBillId, transactTime, transactDetail, transactJdCount}], totalPage}}
    static JsonElement beanRecords(Call c) {
        double[] sums = new double[2];
        JsonObject d = records(c, "beanRecords", "transactJdCount", sums);
        d.addProperty("transactJDCount", String.valueOf((long) sums[0]));
        d.addProperty("jdTotalTransactions", String.valueOf((long) sums[1]));
        return StubBackend.ok(d);
    }

    // The member's records of the type in table, newest first; sums[0] = amounts in the date range, sums[1] = all.
    private static JsonObject records(Call c, String table, String amount, double[] sums) {
        String type = c.p("transactType", "");
        String start = c.p("startTime", "");
        String end = c.p("endTime", "9999-12-31");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : c.backend.rows(table, "memberId", c.memberId())) {
            if (!type.equals(r.get("transactType").getAsString())) {
                continue;
            }
            sums[1] += r.get(amount).getAsDouble();
            String day = r.get("transactTime").getAsString().substring(0, 10);
            if (day.compareTo(start) >= 0 && day.compareTo(end) <= 0) {
                found.add(r);
                sums[0] += r.get(amount).getAsDouble();
            }
        }
        found.sort((a, b) -> b.get("transactTime").getAsString().compareTo(a.get("transactTime").getAsString()));
        JsonArray page = StubBackend.page(found, c.num("currentPage", 1), RECORD_PAGE);
        for (JsonElement e : page) {
            e.getAsJsonObject().remove("memberId");
            e.getAsJsonObject().remove("transactType");
        }
        JsonObject list = new JsonObject();
        list.add("pageList", page);
        list.addProperty("totalPage", StubBackend.totalPage(found.size(), RECORD_PAGE));
        JsonObject d = new JsonObject();
        d.addProperty("selectCount", String.valueOf(found.size()));
        d.add("recordsList", list);
        return d;
    }
}
