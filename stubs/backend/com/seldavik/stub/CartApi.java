// Part of the stand-in backend (tests and the start only): the member's cart.
package com.seldavik.stub;

import com.google.gson.JsonPrimitive;

final class CartApi {
    static void register(StubBackend b) {
        b.route("/app/cart/total", c -> StubBackend.ok(new JsonPrimitive(c.backend.rows("carts", "memberId", c.memberId()).size())));
    }
}
