// Part of the stand-in backend (tests and the start only): login and the member's profile.
package com.seldavik.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class MemberApi {
    static void register(StubBackend b) {
        b.route("/app/member/login", MemberApi::login);
        b.route("/app/member/personal/myInfo", MemberApi::myInfo);
    }

    // memberId (the member's id or phone), pwd -> {token, cityID}
    static JsonElement login(Call c) {
        String user = c.p("memberId", "");
        for (JsonElement e : c.backend.rows("members")) {
            JsonObject m = e.getAsJsonObject();
            boolean named = user.equals(m.get("memberId").getAsString()) || user.equals(m.get("phone").getAsString());
            if (named && c.p("pwd", "").equals(m.get("pwd").getAsString())) {
                JsonObject d = new JsonObject();
                d.addProperty("token", c.backend.newToken(m.get("memberId").getAsString()));
                d.add("cityID", m.get("cityID"));
                return StubBackend.ok(d, "登录成功");
            }
        }
        return StubBackend.fail(1, "用户名或密码错误");
    }

    // the whole profile, passwords left out
    static JsonElement myInfo(Call c) {
        JsonObject m = c.member().deepCopy();
        m.remove("pwd");
        m.remove("payPwd");
        return StubBackend.ok(m);
    }
}
