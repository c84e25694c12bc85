/*
 * Keeps one StubBackend per JVM and sets up app state through the app's own preferences. backend()
 * starts the server lazily and parks it in the system properties, where a copy of this class in a
 * later class loader finds it and closes it first. row() returns a copy read under the backend's
 * monitor. fresh() drains pending replies, resets the seed data and chooses site 1. login() posts
 * to the chosen site's siteUrl, so a site must be chosen before it.
 */
package com.seldavik.testing;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seldavik.stub.StubBackend;
import com.seldavik.util.SharedPreferencesUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the stand-in backend (started once per JVM) and the app's preferences set as the app
 * itself sets them: a site chosen as ChooseStation does, a login as LoginActivity does.
 */
public final class StubApp {
    /** The seeded members (stubs/backend/seed.json): personal, company, and the company's sub-account. */
    public static final String PERSON = "geren01", PERSON_PWD = "gr123456", PERSON_PAY_PWD = "111111";
    public static final String COMPANY = "qiye01", COMPANY_PWD = "qy123456", COMPANY_PAY_PWD = "222222";
    public static final String SUB = "qinzi01", SUB_PWD = "qz123456", SUB_PAY_PWD = "333333";

    /**
     * Null until the first backend() call; each class loader that loads this class has its own
     * field.
     */
    private static StubBackend backend;

    private StubApp() {
    }

    /** The running backend; the first call starts it (a backend left by another sandbox is closed first). */
    public static synchronized StubBackend backend() {
        if (backend == null) {
            try {
                // The cast is to AutoCloseable, a JDK type, because a StubBackend from another
                // class loader is a different class and would not cast to this loader's
                // StubBackend.
                AutoCloseable old = (AutoCloseable) System.getProperties().get(StubBackend.class.getName());
                if (old != null) {
                    old.close();
                }
                backend = new StubBackend();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in backend", e);
            }
            // Stored under the class name, so the next loader's first call finds this instance and
            // closes it.
            System.getProperties().put(StubBackend.class.getName(), backend);
        }
        return backend;
    }

    /** A copy of the first row of the backend's array whose key has the value, or null (read under its lock). */
    public static JsonObject row(String table, String key, Object value) {
        // find and deepCopy run in one block on the backend's monitor.
        synchronized (backend()) {
            JsonObject r = backend().find(table, key, value);
            // deepCopy returns an independent object, so later changes on the server do not alter
            // what the caller holds.
            return r == null ? null : r.deepCopy();
        }
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The seed state again, and site 1 chosen: the app as the user finds it before logging in. Replies
     * still on their way to an earlier test's screens are delivered first, while their state stands.
     */
    public static void fresh() {
        try {
            // The main looper is idled while waiting, so those replies reach their screens; after
            // 5 s the false result is ignored and the reset goes ahead.
            Ui.idleUntil(() -> backend().quiet(300), 5000);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller; the reset below still runs.
            Thread.currentThread().interrupt();
        }
        backend().reset();
        // Runs after the reset, so the site row is read from the seed state.
        chooseSite(1);
    }

    /** fresh(), then logged in as the member; returns the token. */
    public static String loggedIn(String memberId, String pwd) {
        fresh();
        return login(memberId, pwd);
    }

    /** Stores the site as ChooseStation does on a tap (the prefs are wiped when the city changes). */
    public static void chooseSite(int siteId) {
        JsonObject site = backend().find("sites", "siteId", siteId);
        String cityName = site.get("siteName").getAsString();
        // When cityName already equals the site's name, nothing is written and the other prefs, a
        // token included, stay. Otherwise every pref is deleted and these five keys are rewritten.
        if (!SharedPreferencesUtils.getParam(app(), "cityName", "").equals(cityName)) {
            SharedPreferencesUtils.deleteAll(app());
            SharedPreferencesUtils.setParam(app(), "firstUse", "N");
            SharedPreferencesUtils.setParam(app(), "firstChooseStation", "N");
            SharedPreferencesUtils.setParam(app(), "selectedCityId", site.get("siteId").getAsInt());
            SharedPreferencesUtils.setParam(app(), "cityName", cityName);
            SharedPreferencesUtils.setParam(app(), "siteUrl", site.get("siteUrl").getAsString());
        }
    }

    /** Logs in over the backend's /app/member/login and stores token and selectedCityId as LoginActivity does. */
    public static String login(String memberId, String pwd) {
        try {
            // With no site chosen, the empty default gives a URL without a protocol, and new URL
            // throws MalformedURLException, an IOException wrapped below.
            String url = SharedPreferencesUtils.getParam(app(), "siteUrl", "") + "/app/member/login";
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                // Form-encoded body; URLEncoder keeps an & or = in an id or password from
                // splitting the fields.
                out.write(("memberId=" + URLEncoder.encode(memberId, "UTF-8") + "&pwd=" + URLEncoder.encode(pwd, "UTF-8"))
                        .getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws IOException on an HTTP error status, which is also wrapped
            // below.
            JsonObject reply = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            // Any bizStatus other than 0 fails the calling test at once, with the whole reply in
            // the message.
            if (reply.get("bizStatus").getAsInt() != 0) {
                throw new IllegalStateException("login " + memberId + ": " + reply);
            }
            JsonObject data = reply.getAsJsonObject("data");
            SharedPreferencesUtils.setParam(app(), "token", data.get("token").getAsString());
            // selectedCityId is replaced by the reply's cityID, which may differ from the id
            // chooseSite stored.
            SharedPreferencesUtils.setParam(app(), "selectedCityId", data.get("cityID").getAsInt());
            return data.get("token").getAsString();
        } catch (java.io.IOException e) {
            throw new IllegalStateException("login " + memberId, e);
        }
    }
}
