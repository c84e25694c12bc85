// Part of the stand-in backend (tests and the start only): registration (personal and company), the SMS
// code and the password reset. The SMS gateway is a service that is not rebuilt: getPhoneCode only keeps
// the code in the state ("phoneCodes": phone -> code), where a test reads it from the server.
package com.seldavik.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Random;

final class RegisterApi {
    private static final Random RANDOM = new Random();

    static void register(StubBackend b) {
        b.route("/app/member/personal/validateRePhone", RegisterApi::validateRePhone);
        b.route("/app/base/getPhoneCode", RegisterApi::getPhoneCode);
        b.route("/app/member/personal/reg", RegisterApi::personalReg);
        b.route("/app/member/corp/validateReName", RegisterApi::validateReName);
        b.route("/app/member/corp/reg", RegisterApi::corpReg);
        b.route("/app/member/submitPwd", RegisterApi::submitPwd);
    }

    // the member whose id or phone is this text, or null (login takes either)
    private static JsonObject named(Call c, String idOrPhone) {
        JsonObject m = c.backend.find("members", "memberId", idOrPhone);
        return m != null ? m : c.backend.find("members", "phone", idOrPhone);
    }

    private static JsonObject codes(Call c) {
        JsonObject s = c.backend.state();
        if (!s.has("phoneCodes")) {
            s.add("phoneCodes", new JsonObject());
        }
        return s.getAsJsonObject("phoneCodes");
    }

    // the code last made for this phone is used up by a right answer
    private static boolean takeCode(Call c, String phone) {
        JsonElement code = codes(c).get(phone);
        if (code == null || !code.getAsString().equals(c.p("authCode", ""))) {
            return false;
        }
        codes(c).remove(phone);
        return true;
    }

    // memberPhone -> msg 手机号码存在 / 手机号码不存在 (the app compares the text)
    static JsonElement validateRePhone(Call c) {
        boolean taken = named(c, c.p("memberPhone", "")) != null;
        return StubBackend.ok(null, taken ? "手机号码存在" : "手机号码不存在");
    }

    // memberPhone -> a new 6-digit code for that phone
    static JsonElement getPhoneCode(Call c) {
        codes(c).addProperty(c.p("memberPhone", ""), String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000)));
        return StubBackend.ok(null, "验证码已发送");
    }

    // A new member of the chosen site's city, able to log in at once. The app has no form for a pay
    // password: its pay screen's "forgotten password" leads to the same reset as login's, so one
    // password serves both.
    private static JsonElement create(Call c, String memberId, String phone, String userType) {
        JsonObject site = c.backend.find("sites", "siteId", c.num("cityId", 0));
        if (site == null) {
            return StubBackend.fail(1, "请先选择分站");
        }
        if (named(c, phone) != null) {
            return StubBackend.fail(1, "手机号码已注册");
        }
        if (!takeCode(c, phone)) {
            return StubBackend.fail(1, "验证码错误");
        }
        JsonObject m = new JsonObject();
        m.addProperty("memberId", memberId);
        m.addProperty("pwd", c.p("pwd", ""));
        m.addProperty("payPwd", c.p("pwd", ""));
        m.addProperty("userType", userType);
        m.addProperty("memberName", "1".equals(userType) ? c.p("enterpriseName", "") : phone);
        m.addProperty("phone", phone);
        m.add("cityID", site.get("cityId"));
        m.addProperty("approveStatusCode", "");
        m.addProperty("acountBalance", "0.00");
        m.addProperty("JDBalnace", 0);
        if ("1".equals(userType)) {
            m.addProperty("enterpriseName", c.p("enterpriseName", ""));
            m.addProperty("contacterPhone", phone);
            m.addProperty("companyAddress", c.p("companyAddress", ""));
        }
        c.backend.rows("members").add(m);
        return StubBackend.ok(null, "注册成功");
    }

    // memberPhone, cityId (the site), pwd, authCode; the phone is the member's id
    static JsonElement personalReg(Call c) {
        String phone = c.p("memberPhone", "");
        return create(c, phone, phone, "0");
    }

    // memberId -> bizStatus 0: the name is taken, 1: it is free (as the app reads it)
    static JsonElement validateReName(Call c) {
        if (named(c, c.p("memberId", "")) != null) {
            return StubBackend.fail(0, "用户名已存在");
        }
        return StubBackend.fail(1, "用户名可用");
    }

    // memberId (the user name), contacterPhone, pwd, enterpriseName, companyAddress, cityId, authCode
    static JsonElement corpReg(Call c) {
        String name = c.p("memberId", "");
        if (named(c, name) != null) {
            return StubBackend.fail(1, "用户名已存在");
        }
        return create(c, name, c.p("contacterPhone", ""), "1");
    }

    // memberPhone, pwd, authCode: the new password, for login and for paying
    static JsonElement submitPwd(Call c) {
        JsonObject m = c.backend.find("members", "phone", c.p("memberPhone", ""));
        if (m == null) {
            return StubBackend.fail(1, "手机号码不存在");
        }
        if (!takeCode(c, m.get("phone").getAsString())) {
            return StubBackend.fail(1, "验证码错误");
        }
        m.addProperty("pwd", c.p("pwd", ""));
        m.addProperty("payPwd", c.p("pwd", ""));
        return StubBackend.ok(null, "密码修改成功");
    }
}
