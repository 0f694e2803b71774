/*
 * Runs a JDK HttpServer on the loopback address, with one root handler that routes by request
 * path. It gives fixed JSON refusals for the licence calls, a per-device free-day status and an
 * HTML checkout page, and for any other path it looks up a file in the update folder. start binds
 * the port, installs the handler on a cached thread pool and sets amblyo.server, so code that
 * reads that property afterwards reaches this server. stop clears the property only while it still
 * names this server. firstCallMs is shared between handler threads and tests, and a test can lower
 * an entry to make days appear used.
 */
package com.example.amblyo_math;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in for the app's licensing server (https://licensing.example) and update servers
 * (https://updates.example, https://downloads.example), for tests and local runs. It never makes
 * anyone paid: it refuses every licence activation, verification, recovery, unlink and purchase
 * activation, and its checkout page's billing answers unpaid. It counts each device's free days
 * from its first status call, reports the minimum version it was started with and serves update
 * files from a folder. JDK only; the app reaches it through the system property amblyo.server.
 *
 * Run: java stubs/StubServer.java PORT MIN_VERSION UPDATE_FILE_DIR
 *
 * POST /api/CheckStatus        {deviceId}: minVersion, freeDaysUsed, freeDaysMax, freeStatus
 * POST /api/ActivateLicense, /api/UnlinkLicense, /api/RecoverLicense: 404 refused
 * POST /api/ActivatePurchase   402 refused (no payment on record)
 * GET  /api/CheckoutPage       the checkout page; its buttons can only cancel or fail
 * POST /api/Billing            {"paid": false}
 * GET  any other path          the file of that name from UPDATE_FILE_DIR, else 404
 */
public final class StubServer {

    public static final int FREE_DAYS_MAX = 4;
    private static final Pattern DEVICE_ID = Pattern.compile("\"deviceId\"\\s*:\\s*\"([^\"]*)\"");

    public final HttpServer server;
    public final String minVersion;
    public final File updateDir;
    /** Each device's first status call (ms); a test may move it back to stand for used days. */
    public final Map<String, Long> firstCallMs = new ConcurrentHashMap<>();
    private final String url;
    private boolean stopped;

    private StubServer(HttpServer server, String minVersion, File updateDir) {
        this.server = server;
        this.minVersion = minVersion;
        this.updateDir = updateDir;
        this.url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts on a free 127.0.0.1 port, minimum version 1.0.3, no update files. */
    public static StubServer start() throws IOException {
        return start(0, "1.0.3", null);
    }

    /** Starts the server and points the app at it (system property amblyo.server). */
    public static StubServer start(int port, String minVersion, File updateDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StubServer stub = new StubServer(http, minVersion, updateDir);
        http.createContext("/", stub::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        System.setProperty("amblyo.server", stub.url());
        return stub;
    }

    public String url() {
        return url;
    }

    /** Stops the server (once) and unsets amblyo.server if it still points here. */
    public synchronized void stop() {
        if (url().equals(System.getProperty("amblyo.server"))) {
            System.clearProperty("amblyo.server");
        }
        if (!stopped) {
            stopped = true;
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        switch (path) {
            case "/api/CheckStatus":
                send(exchange, 200, "application/json", status(deviceId(body)));
                return;
            case "/api/ActivateLicense":
            case "/api/UnlinkLicense":
            case "/api/RecoverLicense":
                send(exchange, 404, "application/json",
                        "{\"success\":false,\"error\":\"No such licence on this server.\"}");
                return;
            case "/api/ActivatePurchase":
                send(exchange, 402, "application/json",
                        "{\"success\":false,\"error\":\"No payment on record.\"}");
                return;
            case "/api/Billing":
                send(exchange, 200, "application/json", "{\"paid\":false}");
                return;
            case "/api/CheckoutPage":
                send(exchange, 200, "text/html; charset=utf-8", CHECKOUT_PAGE);
                return;
            default:
                String name = path.substring(path.lastIndexOf('/') + 1);
                File file = updateDir != null && !name.isEmpty() ? new File(updateDir, name) : null;
                if (file != null && file.isFile()) {
                    send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "text/plain", "Not found");
                }
        }
    }

    /** Free days count from the device's first call, the first day being day 1. */
    private String status(String deviceId) {
        long now = System.currentTimeMillis();
        long first = firstCallMs.computeIfAbsent(deviceId, id -> now);
        long used = TimeUnit.MILLISECONDS.toDays(now - first) + 1;
        String freeStatus = used > FREE_DAYS_MAX ? "limit_reached" : "ok";
        return "{\"success\":true,\"minVersion\":\"" + minVersion + "\",\"freeDaysUsed\":" + used
                + ",\"freeDaysMax\":" + FREE_DAYS_MAX + ",\"freeStatus\":\"" + freeStatus + "\"}";
    }

    private static String deviceId(String body) {
        Matcher m = DEVICE_ID.matcher(body);
        return m.find() ? m.group(1) : "unknown";
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        send(exchange, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Pay asks billing, which answers unpaid, so the page reports an error; Cancel cancels. */
    private static final String CHECKOUT_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<title>Lifetime License</title></head><body>"
            + "<h1>AmblyoMath Lifetime License</h1><p>Stand-in checkout: no payment can complete here.</p>"
            + "<button id=\"pay\" onclick=\"pay()\">Pay with PayPal</button> "
            + "<button id=\"cancel\" onclick=\"Android.onPaymentCancelled()\">Cancel</button>"
            + "<script>function pay(){fetch('/api/Billing',{method:'POST'}).then(function(r){return r.json();})"
            + ".then(function(b){if(b.paid!==true){Android.onPaymentError('Billing answered: unpaid');}})"
            + ".catch(function(e){Android.onPaymentError(String(e));});}</script>"
            + "</body></html>";

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java stubs/StubServer.java PORT MIN_VERSION [UPDATE_FILE_DIR]");
            System.exit(2);
        }
        StubServer stub = start(Integer.parseInt(args[0]), args[1], args.length > 2 ? new File(args[2]) : null);
        System.out.println("Stub server on " + stub.url() + " (minVersion " + args[1] + ")");
    }
}
