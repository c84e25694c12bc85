// Part of the stand-in backend (tests and the start only): not the real server, a small working replacement.
package com.seldavik.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The stand-in backend's core: plain HTTP on www.station.example's address (an ephemeral port, the
 * sites' siteUrl) and HTTPS on port 443 of the same address (the fixed hosts www.station.example and
 * www.shop.example), both answering the same routes.
 * <ul>
 * <li>State: one Gson tree, {@link #state()}, loaded from seed.json on the class path by {@link #reset()}.
 * Top-level arrays of rows (members, carts, orders, ...); rows of a member carry its "memberId" (orders:
 * "memberID", as the app names it). A seed string "{today-3} 10:00:00" loads as the date 3 days ago.
 * A district without "freight" lies outside delivery.</li>
 * <li>Endpoints: a class per area, named *Api, in this package, with {@code static void register(StubBackend b)}
 * that calls {@link #route}; the core finds every *Api class itself, so adding an area is adding a file.
 * A route gets a {@link Call} (form params, token lookup) and returns the whole reply body, usually
 * {@link #ok}/{@link #fail}. Routes run one at a time, synchronized on this backend: take the same lock
 * when reading the state from a test thread.</li>
 * <li>Pictures: GET of any path that a state string names (or {@link #storePicture} returned) answers a PNG.</li>
 * </ul>
 */
public final class StubBackend implements AutoCloseable {
    /** A route's answer to one call: the whole reply body (an envelope from ok/fail, or any JSON). */
    public interface Route {
        JsonElement answer(Call c) throws Exception;
    }

    /** Thrown by {@link Call#member()} when the token is missing or unknown: answered with bizStatus 800. */
    static final class NeedLogin extends RuntimeException {
        NeedLogin() {
            super(null, null, false, false);
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern TODAY = Pattern.compile("\\{today([+-]\\d+)?\\}(.*)", Pattern.DOTALL);

    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, byte[]> uploaded = new HashMap<>();
    private final Map<String, Integer> failNext = new HashMap<>();
    private final HttpServer http;
    private final HttpsServer https;
    private final String siteUrl;
    private JsonObject state;

    public StubBackend() throws Exception {
        InetAddress addr = InetAddress.getByName("www.station.example");
        http = HttpServer.create(new InetSocketAddress(addr, 0), 0);
        siteUrl = "http://" + addr.getHostAddress() + ":" + http.getAddress().getPort();
        https = HttpsServer.create(new InetSocketAddress(addr, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        registerAreas();
        reset();
        for (HttpServer s : Arrays.asList(http, https)) {
            s.createContext("/", this::handle);
            s.start();
        }
    }

    // Under Robolectric Conscrypt is security provider #1 and only its TLS engine works; elsewhere SunJSSE.
    private static SSLContext tls() throws Exception {
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS",
                Security.getProvider("Conscrypt") != null ? "Conscrypt" : "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // Calls register(StubBackend) of every *Api class beside this one (a directory of compiled test classes).
    private void registerAreas() throws Exception {
        File dir = new File(StubBackend.class.getResource("StubBackend.class").toURI()).getParentFile();
        String[] names = dir.list();
        Arrays.sort(names);
        for (String f : names) {
            if (f.endsWith("Api.class") && !f.contains("$")) {
                Class<?> c = Class.forName(getClass().getPackage().getName() + "." + f.replace(".class", ""),
                        true, StubBackend.class.getClassLoader());
                Method m = c.getDeclaredMethod("register", StubBackend.class);
                m.setAccessible(true);
                m.invoke(null, this);
            }
        }
    }

    /** Adds an endpoint, e.g. route("/app/cart/total", CartApi::total). A path may be taken once. */
    public void route(String path, Route r) {
        if (routes.put(path, r) != null) {
            throw new IllegalStateException("route registered twice: " + path);
        }
    }

    /** The sites' siteUrl: this server's plain-http address, without "/app". */
    public String siteUrl() {
        return siteUrl;
    }

    /** The live state (see the class comment); lock this backend while reading it from another thread. */
    public synchronized JsonObject state() {
        return state;
    }

    /** Reloads seed.json: every change, token and uploaded picture is gone. */
    public synchronized void reset() {
        try (InputStream in = StubBackend.class.getClassLoader().getResourceAsStream("seed.json")) {
            state = (JsonObject) dates(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new IllegalStateException("seed.json", e);
        }
        for (JsonElement site : state.getAsJsonArray("sites")) {
            site.getAsJsonObject().addProperty("siteUrl", siteUrl);
        }
        uploaded.clear();
        failNext.clear();
    }

    /** Test control: the next call to path answers HTTP 500, which the app's Volley takes as a network error. */
    public void failNext(String path) {
        failNext(path, 0);
    }

    /** Test control: the next call to path answers status 0 with this bizStatus (0: HTTP 500, as above). */
    public synchronized void failNext(String path, int bizStatus) {
        failNext.put(path, bizStatus);
    }

    private synchronized Integer failing(String path) {
        return failNext.remove(path);
    }

    // "{today-3} 10:00:00" -> "2024-05-03 10:00:00", anywhere in the tree.
    private static JsonElement dates(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                en.setValue(dates(en.getValue()));
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                a.set(i, dates(a.get(i)));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = TODAY.matcher(e.getAsString());
            if (m.matches()) {
                return new JsonPrimitive(day(m.group(1) == null ? 0 : Integer.parseInt(m.group(1))) + m.group(2));
            }
        }
        return e;
    }

    /** The date offset days from today, "yyyy-MM-dd". */
    public static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    /** A new number for ids (orders, addresses, messages ...), kept in the state so reset() restarts it. */
    public synchronized int nextId() {
        int n = state.get("seq").getAsInt() + 1;
        state.addProperty("seq", n);
        return n;
    }

    // ---- state helpers ----

    /** A top-level array of the state, e.g. rows("orders"). */
    public synchronized JsonArray rows(String name) {
        return state.getAsJsonArray(name);
    }

    /** The rows of array name whose key has the given value (compared as text). */
    public synchronized List<JsonObject> rows(String name, String key, Object value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray(name)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(String.valueOf(value))) {
                out.add(o);
            }
        }
        return out;
    }

    /** The first such row, or null. */
    public synchronized JsonObject find(String name, String key, Object value) {
        List<JsonObject> l = rows(name, key, value);
        return l.isEmpty() ? null : l.get(0);
    }

    /** The member logged in with this token, or null. */
    public synchronized JsonObject memberByToken(String token) {
        JsonElement id = token == null ? null : state.getAsJsonObject("tokens").get(token);
        return id == null ? null : find("members", "memberId", id.getAsString());
    }

    /** A new token for the member. */
    public synchronized String newToken(String memberId) {
        String t = UUID.randomUUID().toString().replace("-", "");
        state.getAsJsonObject("tokens").addProperty(t, memberId);
        return t;
    }

    // ---- replies ----

    /** status 0, bizStatus 0: success with data (null means ""). */
    public static JsonObject ok(JsonElement data) {
        return ok(data, "操作成功");
    }

    public static JsonObject ok(JsonElement data, String msg) {
        return reply(0, 0, msg, data);
    }

    /** status 0 (handled), bizStatus non-zero with a message, data "". */
    public static JsonObject fail(int bizStatus, String msg) {
        return reply(0, bizStatus, msg, null);
    }

    public static JsonObject reply(int status, int bizStatus, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("bizStatus", bizStatus);
        o.addProperty("msg", msg);
        o.add("data", data == null ? new JsonPrimitive("") : data);
        return o;
    }

    /** Page page (1-based) of rows, size per page; past the end an empty array. */
    public static JsonArray page(List<? extends JsonElement> rows, int page, int size) {
        JsonArray a = new JsonArray();
        for (int i = Math.max(0, (page - 1) * size); i < rows.size() && i < page * size; i++) {
            a.add(rows.get(i).deepCopy());
        }
        return a;
    }

    public static int totalPage(int count, int size) {
        return (count + size - 1) / size;
    }

    /** Two decimals, as the app's amounts: 12.5 -> "12.50". */
    public static String money(double d) {
        return String.format(java.util.Locale.ROOT, "%.2f", d);
    }

    // ---- pictures ----

    /** Keeps an uploaded picture (photo orders, certification) and returns its path for the state. */
    public synchronized String storePicture(byte[] png) {
        String path = "/upload/pic/" + nextId() + ".png";
        uploaded.put(path, png);
        return path;
    }

    private synchronized byte[] picture(String path) {
        if (uploaded.containsKey(path)) {
            return uploaded.get(path);
        }
        return names(state, path) ? png(path.hashCode()) : null;
    }

    private static boolean names(JsonElement e, String path) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                if (names(en.getValue(), path)) {
                    return true;
                }
            }
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                if (names(x, path)) {
                    return true;
                }
            }
        } else if (e.isJsonPrimitive()) {
            return e.getAsString().equals(path);
        }
        return false;
    }

    /** A 16x16 PNG of one colour (rgb from the seed). */
    static byte[] png(int seed) {
        int rgb = 0x404040 | (seed & 0xbfbfbf);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try {
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            for (int y = 0; y < 16; y++) {
                z.write(0);
                for (int x = 0; x < 16; x++) {
                    z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
            z.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    // ---- http ----

    private final java.util.concurrent.atomic.AtomicInteger inFlight = new java.util.concurrent.atomic.AtomicInteger();
    private volatile long lastDone;

    /** True when no call is being answered and none ended in the last ms milliseconds. */
    public boolean quiet(long ms) {
        return inFlight.get() == 0 && System.currentTimeMillis() - lastDone > ms;
    }

    private void handle(HttpExchange ex) throws IOException {
        inFlight.incrementAndGet();
        try {
            answer(ex);
        } finally {
            lastDone = System.currentTimeMillis();
            inFlight.decrementAndGet();
        }
    }

    private void answer(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Integer failure = failing(path);
            if (failure != null && failure == 0) {
                send(ex, 500, "text/plain", "failed for a test".getBytes(StandardCharsets.UTF_8));
                return;
            } else if (failure != null) {
                send(ex, 200, "application/json; charset=utf-8",
                        GSON.toJson(fail(failure, "failed for a test")).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Route r = routes.get(path);
            if (r != null) {
                Map<String, String> params = new HashMap<>();
                form(ex.getRequestURI().getRawQuery(), params);
                form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
                JsonElement out;
                synchronized (this) {
                    try {
                        out = r.answer(new Call(this, path, params));
                    } catch (NeedLogin e) {
                        out = fail(800, "请先登录");
                    }
                }
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] png = "GET".equals(ex.getRequestMethod()) ? picture(path) : null;
            if (png != null) {
                send(ex, 200, "image/png", png);
            } else {
                send(ex, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // a=1&b=%E4%B8%AD& : lenient (Volley's body ends with '&')
    private static void form(String s, Map<String, String> into) throws IOException {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    @Override
    public void close() {
        http.stop(0);
        https.stop(0);
    }
}
