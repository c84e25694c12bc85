// Part of the stand-in backend (tests and the start only): one request as a route sees it.
package com.seldavik.stub;

import com.google.gson.JsonObject;

import java.util.Map;

/** One call: its path, its form params (query and body) and the token's member. */
public final class Call {
    public final StubBackend backend;
    public final String path;
    public final Map<String, String> params;

    Call(StubBackend backend, String path, Map<String, String> params) {
        this.backend = backend;
        this.path = path;
        this.params = params;
    }

    /** The param, or null when it was not sent. */
    public String p(String name) {
        return params.get(name);
    }

    public String p(String name, String def) {
        String v = params.get(name);
        return v == null ? def : v;
    }

    /** The param as a number, def when absent or not a number. */
    public int num(String name, int def) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** The member of param "token", or null (guest). */
    public JsonObject memberOrNull() {
        return backend.memberByToken(params.get("token"));
    }

    /** The member of param "token"; a missing or unknown token answers bizStatus 800 "请先登录". */
    public JsonObject member() {
        JsonObject m = memberOrNull();
        if (m == null) {
            throw new StubBackend.NeedLogin();
        }
        return m;
    }

    /** The member's id. */
    public String memberId() {
        return member().get("memberId").getAsString();
    }
}
