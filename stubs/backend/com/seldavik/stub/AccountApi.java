// Part of the stand-in backend (tests and the start only): the member's balance and beans.
package com.seldavik.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class AccountApi {
    static void register(StubBackend b) {
        b.route("/app/account/payment/balance/get", AccountApi::balance);
    }

    // token -> {acountBalance (decimal text), JDBalnace (whole number text)}
    static JsonElement balance(Call c) {
        JsonObject m = c.member();
        JsonObject d = new JsonObject();
        d.addProperty("acountBalance", m.get("acountBalance").getAsString());
        d.addProperty("JDBalnace", m.get("JDBalnace").getAsString());
        return StubBackend.ok(d);
    }
}
