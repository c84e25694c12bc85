// Part of the stand-in backend (tests and the start only): the site directory, the home page's adverts,
// a site's districts and the static pages.
package com.seldavik.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class SiteApi {
    static void register(StubBackend b) {
        b.route("/app/base/getSites", SiteApi::getSites);
        b.route("/app/base/getSite", SiteApi::getSite);
        b.route("/app/advert/getListForIndex", c -> StubBackend.ok(c.backend.rows("adverts").deepCopy()));
        b.route("/app/base/getCityArea", SiteApi::getCityArea);
        b.route("/app/base/getStaticWeb", SiteApi::getStaticWeb);
    }

    // cityId (the site's id) -> {fatherID, cityGovareaName, district: [{govAreaID, govAreaName, fatherID, cityId, govAreaLevel}]}
    static JsonElement getCityArea(Call c) {
        JsonObject s = c.backend.find("sites", "siteId", c.num("cityId", 0));
        if (s == null) {
            return StubBackend.fail(1, "分站不存在");
        }
        JsonArray district = new JsonArray();
        for (JsonElement e : s.getAsJsonArray("district")) {
            JsonObject d = new JsonObject();
            d.add("govAreaID", e.getAsJsonObject().get("govAreaID"));
            d.add("govAreaName", e.getAsJsonObject().get("govAreaName"));
            d.add("fatherID", s.get("govAreaID"));
            d.add("cityId", s.get("siteId"));
            d.addProperty("govAreaLevel", 3);
            district.add(d);
        }
        JsonObject o = new JsonObject();
        o.add("fatherID", s.get("govAreaID"));
        o.add("cityGovareaName", s.get("cityGovareaName"));
        o.add("district", district);
        return StubBackend.ok(o);
    }

    // webType -> [{webcontent}] of that page
    static JsonElement getStaticWeb(Call c) {
        JsonArray a = new JsonArray();
        for (JsonObject w : c.backend.rows("webs", "webType", c.num("webType", 0))) {
            JsonObject o = new JsonObject();
            o.add("webcontent", w.get("webcontent"));
            a.add(o);
        }
        return StubBackend.ok(a);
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
