// Part of the stand-in backend (tests and the start only): login, the member's profile, password and
// certification.
package com.seldavik.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;

final class MemberApi {
    static void register(StubBackend b) {
        b.route("/app/member/login", MemberApi::login);
        b.route("/app/member/personal/myInfo", MemberApi::myInfo);
        b.route("/app/member/personal/password/update", MemberApi::updatePassword);
        b.route("/app/member/personal/certify/submit", MemberApi::certifyPersonal);
        b.route("/app/member/corp/certify/submit", MemberApi::certifyCorp);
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

    // oldpwd, newpwd: a wrong old password is refused with bizStatus 1
    static JsonElement updatePassword(Call c) {
        JsonObject m = c.member();
        if (!c.p("oldpwd", "").equals(m.get("pwd").getAsString())) {
            return StubBackend.fail(1, "旧密码错误");
        }
        m.addProperty("pwd", c.p("newpwd", ""));
        return StubBackend.ok(null, "修改密码成功");
    }

    // name, phoneno: the personal certification goes to review
    static JsonElement certifyPersonal(Call c) {
        JsonObject m = c.member();
        m.addProperty("name", c.p("name", ""));
        m.addProperty("phoneno", c.p("phoneno", ""));
        m.addProperty("approveStatusCode", "apply");
        return StubBackend.ok(null, "提交成功");
    }

    // enterpriseName, contacterName, contacterPhone, companyAddress, paperPicUrl (comma-joined Base64 PNGs):
    // the company's details and papers are kept and go to review
    static JsonElement certifyCorp(Call c) {
        JsonObject m = c.member();
        for (String k : new String[]{"enterpriseName", "contacterName", "contacterPhone", "companyAddress"}) {
            m.addProperty(k, c.p(k, ""));
        }
        JsonArray papers = new JsonArray();
        for (String pic : c.p("paperPicUrl", "").split(",")) {
            if (pic.trim().isEmpty()) {
                continue;
            }
            JsonObject p = new JsonObject();
            p.addProperty("paperId", papers.size() + 1);
            p.add("memberId", m.get("memberId"));
            p.addProperty("paperPicUrl", c.backend.storePicture(Base64.getMimeDecoder().decode(pic)));
            papers.add(p);
        }
        m.add("memberPaper", papers);
        m.addProperty("approveStatusCode", "apply");
        return StubBackend.ok(null, "提交成功，请等待审核");
    }
}
