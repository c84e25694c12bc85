// Part of the stand-in backend (tests and the start only): the site directory and the home page's adverts.
package com.seldavik.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class SiteApi {
    static void register(StubBackend b) {
        b.route("/app/base/getSites", SiteApi::getSites);
        b.route("/app/base/getSite", SiteApi::getSite);
        b.route("/app/advert/getListForIndex", c -> StubBackend.ok(c.backend.rows("adverts").deepCopy()));
    }

    private static JsonObject city(JsonObject site) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"siteId", "siteName", "siteUrl"}) {
            o.add(k, site.get(k));
        }
        return o;
    }

    // all sites: [{siteId, siteName, siteUrl}]
    static JsonElement getSites(Call c) {
        JsonArray a = new JsonArray();
        for (JsonElement s : c.backend.rows("sites")) {
            a.add(city(s.getAsJsonObject()));
        }
        return StubBackend.ok(a);
    }

    // cityId (the site's id) -> that site
    static JsonElement getSite(Call c) {
        JsonObject s = c.backend.find("sites", "siteId", c.num("cityId", 0));
        return s == null ? StubBackend.fail(1, "分站不存在") : StubBackend.ok(city(s));
    }
}
