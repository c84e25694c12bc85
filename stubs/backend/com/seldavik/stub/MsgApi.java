// Part of the stand-in backend (tests and the start only): the message centre (unread counts, the
// member's messages by category, promotions) and the answer to a sub-account's binding request.
package com.seldavik.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class MsgApi {
    static final int PAGE = 5;
    private static final String[] CATEGORIES = {"member", "reg", "order", "account"};

    // newest first: sendTime "yyyy-MM-dd HH:mm", then the higher id
    private static final Comparator<JsonObject> NEWEST = Comparator
            .comparing((JsonObject o) -> o.get("sendTime").getAsString())
            .thenComparing(o -> o.has("msgID") ? o.get("msgID").getAsInt() : o.get("promMsgID").getAsInt())
            .reversed();

    static void register(StubBackend b) {
        b.route("/app/msg/getUnreadCount", MsgApi::unreadCount);
        b.route("/app/msg/common/getList", MsgApi::list);
        b.route("/app/msg/common/getDetail", MsgApi::detail);
        b.route("/app/msg/common/updMsgStatus", MsgApi::updStatus);
        b.route("/app/msg/preferen/getList", MsgApi::promotions);
        b.route("/app/msg/preferen/getDetail", MsgApi::promotion);
        b.route("/app/member/personal/suMember/bind", MsgApi::bind);
    }

    // token -> {member, reg, order, account}: the member's unread messages of each category
    static JsonElement unreadCount(Call c) {
        List<JsonObject> mine = c.backend.rows("messages", "memberId", c.memberId());
        JsonObject d = new JsonObject();
        for (String cat : CATEGORIES) {
            int n = 0;
            for (JsonObject m : mine) {
                if (cat.equals(m.get("msgCategory").getAsString()) && "unread".equals(m.get("status").getAsString())) {
                    n++;
                }
            }
            d.addProperty(cat, n);
        }
        return StubBackend.ok(d);
    }

    // token, msgCategory, currentPage -> {msgList: [{msgID, msgContent, formatSendTime, sendTime, ...}], totalPage}
    static JsonElement list(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : c.backend.rows("messages", "memberId", c.memberId())) {
            if (m.get("msgCategory").getAsString().equals(c.p("msgCategory", ""))) {
                JsonObject o = m.deepCopy();
                o.addProperty("formatSendTime", m.get("sendTime").getAsString().substring(0, 16));
                rows.add(o);
            }
        }
        rows.sort(NEWEST);
        JsonObject d = new JsonObject();
        d.add("msgList", StubBackend.page(rows, c.num("currentPage", 1), PAGE));
        d.addProperty("totalPage", StubBackend.totalPage(rows.size(), PAGE));
        return StubBackend.ok(d);
    }

    // the member's own message msgID, or null
    private static JsonObject message(Call c) {
        for (JsonObject m : c.backend.rows("messages", "memberId", c.memberId())) {
            if (m.get("msgID").getAsString().equals(c.p("msgID"))) {
                return m;
            }
        }
        return null;
    }

    // token, msgID -> {sendTime, msgContent, referType, referID, status}
    static JsonElement detail(Call c) {
        JsonObject m = message(c);
        return m == null ? StubBackend.fail(1, "消息不存在") : StubBackend.ok(m.deepCopy());
    }

    // token, msgID, status ("read")
    static JsonElement updStatus(Call c) {
        JsonObject m = message(c);
        if (m == null) {
            return StubBackend.fail(1, "消息不存在");
        }
        m.addProperty("status", c.p("status", "read"));
        return StubBackend.ok(null);
    }

    // token, currentPage -> {pageList: [{promMsgID, promMsgTitle, promIntro, promImg, sendTime, ...}], totalPage}
    static JsonElement promotions(Call c) {
        c.member();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : c.backend.rows("promotions")) {
            rows.add(e.getAsJsonObject());
        }
        rows.sort(NEWEST);
        JsonObject d = new JsonObject();
        d.add("pageList", StubBackend.page(rows, c.num("currentPage", 1), PAGE));
        d.addProperty("totalPage", StubBackend.totalPage(rows.size(), PAGE));
        return StubBackend.ok(d);
    }

    // token, promMsgID -> {promMsgTitle, promMsgContent (HTML), ...}
    static JsonElement promotion(Call c) {
        c.member();
        JsonObject p = c.backend.find("promotions", "promMsgID", c.num("promMsgID", 0));
        return p == null ? StubBackend.fail(1, "消息不存在") : StubBackend.ok(p.deepCopy());
    }

    // token (the main account), isAccept accept|refuse, msgID, memberId, subMemberId: answers the
    // pending request; the sub-account's checkStatus becomes accept or refuse
    static JsonElement bind(Call c) {
        String isAccept = c.p("isAccept", "");
        if (!c.memberId().equals(c.p("memberId")) || !("accept".equals(isAccept) || "refuse".equals(isAccept))) {
            return StubBackend.fail(1, "操作失败");
        }
        for (JsonObject s : c.backend.rows("subMembers", "memberId", c.memberId())) {
            if (s.get("subMemberId").getAsString().equals(c.p("subMemberId"))) {
                if (!"apply".equals(s.get("checkStatus").getAsString())) {
                    return StubBackend.fail(2, "该申请已处理");
                }
                s.addProperty("checkStatus", isAccept);
                return StubBackend.ok(null);
            }
        }
        return StubBackend.fail(3, "绑定申请不存在");
    }
}
