// Part of the stand-in backend (tests and the start only): photo-order applications ("applies" in the state).
package com.seldavik.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

final class PhotoApi {
    static final int PAGE = 10;

    static void register(StubBackend b) {
        b.route("/app/order/apply/add", PhotoApi::add);
        b.route("/app/order/apply/getApplyList", PhotoApi::list);
        b.route("/app/order/apply/getApplyDetail", PhotoApi::detail);
        b.route("/app/order/apply/cancel", c -> remove(c, "1", "只有待审核的申请可以取消", "取消成功"));
        b.route("/app/order/apply/delete", c -> remove(c, "3", "只有未通过审核的申请可以删除", "删除成功"));
    }

    // token, cityID, receiverName, receiverPhone, receiverGovAreaID, receiverAddress, description,
    // picUrl = 1..3 Base64 PNGs joined by "," -> a new application in state "1"
    static JsonElement add(Call c) {
        String member = c.memberId();
        String[] pics = c.p("picUrl", "").trim().isEmpty() ? new String[0] : c.p("picUrl").split(",");
        if (pics.length < 1 || pics.length > 3) {
            return StubBackend.fail(1, "请上传1至3张照片");
        }
        if (c.p("receiverName", "").isEmpty() || c.p("receiverPhone", "").isEmpty() || c.p("receiverAddress", "").isEmpty()) {
            return StubBackend.fail(1, "请填写收货信息");
        }
        List<byte[]> images = new ArrayList<>();
        for (String p : pics) {
            try {
                images.add(Base64.getMimeDecoder().decode(p.trim()));
            } catch (IllegalArgumentException e) {
                return StubBackend.fail(1, "照片格式错误");
            }
        }
        String code = "PA" + c.backend.nextId();
        JsonArray picList = new JsonArray();
        for (byte[] png : images) {
            JsonObject pic = new JsonObject();
            pic.addProperty("picID", c.backend.nextId());
            pic.addProperty("applyCode", code);
            pic.addProperty("picUrl", c.backend.storePicture(png));
            picList.add(pic);
        }
        JsonObject a = new JsonObject();
        a.addProperty("applyCode", code);
        a.addProperty("memberID", member);
        a.addProperty("cityID", c.p("cityID", ""));
        a.addProperty("applyTime", StubBackend.now());
        a.addProperty("applyStatusCode", "1");
        for (String k : new String[]{"receiverName", "receiverPhone", "receiverGovAreaID", "receiverAddress", "description"}) {
            a.addProperty(k, c.p(k, ""));
        }
        a.addProperty("refuseReason", "");
        a.addProperty("orderCode", "");
        a.add("picApplyPicList", picList);
        c.backend.rows("applies").add(a);
        return StubBackend.ok(null, "提交成功");
    }

    // The application as the app reads it: orderStatusCode from its order, JSON null when it has none.
    private static JsonObject view(Call c, JsonObject a) {
        JsonObject o = a.deepCopy();
        JsonObject order = a.get("orderCode").getAsString().isEmpty() ? null
                : c.backend.find("orders", "orderCode", a.get("orderCode").getAsString());
        o.add("orderStatusCode", order == null ? JsonNull.INSTANCE : order.get("orderStatusCode"));
        return o;
    }

    // token, currentPage, applyStatusCode (absent: all) -> {totalPage, pageList}, newest first
    static JsonElement list(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        String state = c.p("applyStatusCode");
        for (JsonObject a : c.backend.rows("applies", "memberID", c.memberId())) {
            if (state == null || state.equals(a.get("applyStatusCode").getAsString())) {
                JsonObject o = view(c, a);
                o.remove("picApplyPicList"); // a list row carries no pictures (the row bean reads it as text)
                rows.add(o);
            }
        }
        rows.sort(Comparator.comparing((JsonObject o) -> o.get("applyTime").getAsString()).reversed());
        JsonObject d = new JsonObject();
        d.addProperty("totalPage", StubBackend.totalPage(rows.size(), PAGE));
        d.add("pageList", StubBackend.page(rows, c.num("currentPage", 1), PAGE));
        return StubBackend.ok(d);
    }

    private static JsonObject own(Call c) {
        JsonObject a = c.backend.find("applies", "applyCode", c.p("applyCode", ""));
        return a != null && a.get("memberID").getAsString().equals(c.memberId()) ? a : null;
    }

    // token, applyCode -> [the application, with picApplyPicList [{picUrl}]]
    static JsonElement detail(Call c) {
        JsonObject a = own(c);
        if (a == null) {
            return StubBackend.fail(1, "申请不存在");
        }
        JsonArray d = new JsonArray();
        d.add(view(c, a));
        return StubBackend.ok(d);
    }

    // token, applyCode: the member's application in the given state is removed
    static JsonElement remove(Call c, String state, String refused, String done) {
        JsonObject a = own(c);
        if (a == null) {
            return StubBackend.fail(1, "申请不存在");
        }
        if (!state.equals(a.get("applyStatusCode").getAsString())) {
            return StubBackend.fail(1, refused);
        }
        c.backend.rows("applies").remove(a);
        return StubBackend.ok(null, done);
    }
}
