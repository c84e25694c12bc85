// Part of the stand-in backend (tests and the start only): a company member's sub-accounts.
package com.seldavik.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class SubMemberApi {
    static void register(StubBackend b) {
        b.route("/app/member/corp/subMember", SubMemberApi::subMember);
    }

    // token, subMemberType (family | attach), checkStatus (apply | accept; none = any)
    // -> [{subMemberId, contacterName, contacterTel, subMemberType, checkStatus}]
    static JsonElement subMember(Call c) {
        JsonArray out = new JsonArray();
        for (JsonObject s : c.backend.rows("subMembers", "memberId", c.memberId())) {
            if (s.get("subMemberType").getAsString().equals(c.p("subMemberType"))
                    && (c.p("checkStatus") == null || s.get("checkStatus").getAsString().equals(c.p("checkStatus")))) {
                out.add(s.deepCopy());
            }
        }
        return StubBackend.ok(out);
    }
}
