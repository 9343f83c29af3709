/*
 * StandInServer: the stand-in for the app's own server, which can't be had. A small working
 * replacement with in-memory state, built on the JDK's com.sun.net.httpserver and Gson only. It
 * never calls out; every URL it hands out points back at itself.
 *
 * What it serves (see Api for the endpoints and result codes, Pages for pages and images):
 *   POST /v1/…, /v2/…, /v12/…, /alioss/get_sts_token  the app's JSON API, in the envelope
 *        {"result_code":100000,"description":"…","return_value":…}; fields from form bodies,
 *        multipart bodies and query strings alike; member by token_key/token_secret (fields or
 *        token-key/token-secret headers), child by child_id (field or child-id header).
 *   GET  /web/…                       plain HTML pages (package detail, articles, solutions, …)
 *   GET  /img/….png                   small solid PNG images
 *   PUT  /<bucket>/<key>, //<key>     OSS-style upload (bucket "solsabex"); GET /<bucket>/<key>, /<key> returns the bytes
 *   GET  /sns/oauth2/access_token     WeChat OAuth token exchange; openid derived from the code
 *   GET  /__standin/login_code?cellphone=…, /__standin/order_paid?trade_no=…   test hooks
 *
 * Settings (system properties): solsabex.server.host (default 127.0.0.1), solsabex.server.port
 * (default 18080, as the app's api_host setting), solsabex.server.app_version (update_check
 * version, default "2.2.0" = the app's, so no update), solsabex.server.update_type (default 1;
 * 2 = forced), solsabex.server.update_url, solsabex.server.seed (seed file instead of the
 * class-path seed.json), solsabex.server.down (comma-separated API paths that answer HTTP 503,
 * as a server under maintenance does; read on every request).
 *
 * Run alone:  mvn -B test-compile, then
 *             java -cp target/test-classes:<gson-2.8.5.jar> cn.solsabex.server.StandInServer
 *
 * Test-facing API (all static):
 *   StandInServer startDefault()               start once on host:port (idempotent), return it
 *   String baseUrl()                           "http://host:port"
 *   String loginCode(String cellphone)         last code issued by /v2/login_code, or null
 *   boolean setOrderPaid(String tradeNo)       mark an order paid (enables its package); false if unknown
 *   String lastShare(int memberId)             the member's last /v2/share record as JSON, or null
 *   int adClicks(int advertisementId)          how often /v2/ad_click reported that ad
 * If another class loader in the same JVM already runs it on the port, startDefault() attaches
 * to that one and the two hooks go through the /__standin/ URLs.
 */
package cn.solsabex.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {
    static final String BUCKET = "solsabex";

    private static StandInServer running;

    private final String base;
    private final HttpServer http;   // null when attached to a server of another class loader
    private final Store store;
    private final Api api;
    private final Pages pages;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private StandInServer(String host, int port, boolean attachOnly) throws IOException {
        base = "http://" + host + ":" + port;
        if (attachOnly) {
            http = null;
            store = null;
            api = null;
            pages = null;
            return;
        }
        http = HttpServer.create(new InetSocketAddress(host, port), 0); // binds first: a taken port is found early
        try {
            store = new Store(Store.loadSeed());
        } catch (RuntimeException e) {
            http.stop(0);
            throw e;
        }
        api = new Api(store, base);
        pages = new Pages(store);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        http.start();
        System.out.println("[stand-in] server running at " + base);
    }

    public static void main(String[] args) throws Exception {
        startDefault();
        Thread.currentThread().join();
    }

    public static synchronized StandInServer startDefault() {
        if (running != null) return running;
        String host = System.getProperty("solsabex.server.host", "127.0.0.1");
        int port = Integer.getInteger("solsabex.server.port", 18080);
        try {
            running = new StandInServer(host, port, false);
        } catch (BindException e) {
            try {
                running = new StandInServer(host, port, true);
                if (fetch("/__standin/ping") == null) {
                    running = null;
                    throw new IllegalStateException("port " + port + " is taken by something else");
                }
                System.out.println("[stand-in] attached to the server already running at " + running.base);
            } catch (IOException io) {
                throw new IllegalStateException(io);
            }
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server cannot start on " + host + ":" + port, e);
        }
        return running;
    }

    public static String baseUrl() { return startDefault().base; }

    public static String loginCode(String cellphone) {
        StandInServer s = startDefault();
        return s.api != null ? s.api.loginCode(cellphone) : fetch("/__standin/login_code?cellphone=" + enc(cellphone));
    }

    public static boolean setOrderPaid(String tradeNo) {
        StandInServer s = startDefault();
        return s.api != null ? s.api.setOrderPaid(tradeNo) : fetch("/__standin/order_paid?trade_no=" + enc(tradeNo)) != null;
    }

    public static String lastShare(int memberId) {
        StandInServer s = startDefault();
        if (s.api == null) return fetch("/__standin/last_share?member_id=" + memberId);
        Map<String, Object> share = s.api.lastShare(memberId);
        return share == null ? null : s.gson.toJson(share);
    }

    public static int adClicks(int advertisementId) {
        StandInServer s = startDefault();
        return s.api != null ? s.api.adClicks(advertisementId) : Integer.parseInt(fetch("/__standin/ad_clicks?advertisement_id=" + advertisementId));
    }

    /** Stops this server (for a run by hand; tests leave it running). */
    public synchronized void stop() {
        if (http != null) http.stop(0);
        if (running == this) running = null;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            String p = r.path;
            if (p.startsWith("/v1/") || p.startsWith("/v2/") || p.startsWith("/v12/") || p.startsWith("/alioss/")) {
                api(ex, r);
            } else if (p.equals("/sns/oauth2/access_token")) {
                wechat(ex, r);
            } else if (p.startsWith("/__standin/")) {
                hook(ex, r);
            } else if (r.method.equals("PUT")) {
                synchronized (store) { store.objects.put(p, r.body); }
                ex.getResponseHeaders().add("ETag", "\"" + md5(r.body) + "\"");
                ex.getResponseHeaders().add("x-oss-request-id", Long.toHexString(System.nanoTime()));
                System.out.println("[stand-in] PUT " + p + " (" + r.body.length + " bytes)");
                send(ex, 200, "text/plain", new byte[0]);
            } else {
                byte[] stored;
                synchronized (store) { stored = store.objects.get(p); }
                String page = p.startsWith("/web/") ? pages.page(p) : null;
                if (stored != null) send(ex, 200, p.endsWith(".png") ? "image/png" : "image/jpeg", stored);
                else if (p.startsWith("/img/")) send(ex, 200, "image/png", Pages.png(p));
                else if (page != null) send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                else if (p.equals("/")) send(ex, 200, "text/html; charset=utf-8", Pages.html("小红花 server stand-in",
                        "<p>API under /v1/, /v2/; pages under /web/; images under /img/.</p>").getBytes(StandardCharsets.UTF_8));
                else send(ex, 404, "text/html; charset=utf-8", Pages.html("404", "<p>Not found: " + Pages.esc(p) + "</p>").getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, Req r) throws IOException {
        if (java.util.Arrays.asList(System.getProperty("solsabex.server.down", "").split(",")).contains(r.path)) {
            System.out.println("[stand-in] " + r.method + " " + r.path + " -> HTTP 503 (solsabex.server.down)");
            send(ex, 503, "text/plain", new byte[0]);
            return;
        }
        Map<String, Object> env;
        int status = 200;
        try {
            Object value = api.call(r);
            env = Api.o("result_code", 100000, "description", "成功", "return_value", value);
        } catch (Api.Fail f) {
            env = Api.o("result_code", f.code, "description", f.getMessage());
            if (!api.knows(r.path)) status = 404;
        } catch (RuntimeException e) {
            e.printStackTrace();
            env = Api.o("result_code", 100500, "description", "服务器内部错误: " + e);
        }
        System.out.println("[stand-in] " + r.method + " " + r.path + " -> " + env.get("result_code")
                + (env.get("result_code").equals(100000) ? "" : " " + env.get("description")));
        send(ex, status, "application/json; charset=utf-8", gson.toJson(env).getBytes(StandardCharsets.UTF_8));
    }

    /** The WeChat OAuth token exchange: the same code always gives the same openid and unionid. */
    private void wechat(HttpExchange ex, Req r) throws IOException {
        String code = r.s("code", "");
        Map<String, Object> out;
        if (code.isEmpty() || !"authorization_code".equals(r.s("grant_type"))) {
            out = Api.o("errcode", 40029, "errmsg", "invalid code");
        } else {
            String openid = "o" + md5(("openid:" + code).getBytes(StandardCharsets.UTF_8)).substring(0, 27);
            String token = md5((code + System.nanoTime()).getBytes(StandardCharsets.UTF_8));
            synchronized (store) { store.wechatTokens.put(token, openid); }
            out = Api.o("access_token", token, "expires_in", 7200, "refresh_token", md5(token.getBytes(StandardCharsets.UTF_8)),
                    "openid", openid, "scope", "snsapi_userinfo", "unionid", "u" + md5(("unionid:" + code).getBytes(StandardCharsets.UTF_8)).substring(0, 27));
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private void hook(HttpExchange ex, Req r) throws IOException {
        String answer = null;
        if (r.path.equals("/__standin/ping")) answer = "ok";
        else if (r.path.equals("/__standin/login_code")) answer = api.loginCode(r.s("cellphone", ""));
        else if (r.path.equals("/__standin/last_share")) answer = lastShare(r.i("member_id"));
        else if (r.path.equals("/__standin/ad_clicks")) answer = String.valueOf(api.adClicks(r.i("advertisement_id")));
        else if (r.path.equals("/__standin/order_paid")) answer = api.setOrderPaid(r.s("trade_no", "")) ? "ok" : null;
        if (answer == null) send(ex, 404, "text/plain", new byte[0]);
        else send(ex, 200, "text/plain; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(data); }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) s.append(String.format("%02x", b));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String enc(String s) {
        try { return URLEncoder.encode(s == null ? "" : s, "UTF-8"); } catch (IOException e) { throw new IllegalStateException(e); }
    }

    /** GET on the running server (attached mode); the body on 200, else null. */
    private static String fetch(String pathAndQuery) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(running.base + pathAndQuery).openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(5000);
            if (c.getResponseCode() != 200) return null;
            try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
        } catch (IOException e) {
            return null;
        }
    }
}
