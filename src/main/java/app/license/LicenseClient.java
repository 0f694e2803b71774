/*
 * Every licence call has the same shape. A public method builds a JSON body with put; post sends
 * it through the shared OkHttp client and turns the HTTP outcome into a LicenseResult; the
 * successful paths then write the key and the paid flag with storeLicense. verifyOrUnlink stores
 * the key the caller passed in, while recoverLicense and activatePurchase store the key the server
 * returns. Within this class, clearLicense is the only method that unsets the paid flag.
 */
package app.license;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import util.CursorUtils;

/**
 * The licence server's client. The device is paid only after the server answers a key activation,
 * a recovery or a purchase activation with success; the key is then kept in the prefs
 * "amblyo_math_secret_prefs" beside "is_paid". All calls block: run them off the main thread.
 */
public final class LicenseClient {

    /**
     * Every request body is sent with this type, as UTF-8 JSON.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");

    public static final String API = "https://licensing.example/api/";
    public static final String APP_ID = "com.example.amblyo_math";
    public static final String INSTALLED_VERSION = "1.0.3";

    /**
     * storeLicense and clearLicense always write the key and the paid flag together, so within
     * this class a stored key goes with a true flag.
     */
    static final String PREFS = "amblyo_math_secret_prefs";
    static final String KEY_PAID = "is_paid";
    static final String KEY_LICENSE = "license_key";

    /** The servers the app talks to; {@link #resolveUrl} may point them at another host. */
    static final String[] SERVER_HOSTS = {
            "https://licensing.example", "https://updates.example", "https://downloads.example"};

    /**
     * One shared client reuses connections across calls. A connect slower than 15 s or a read
     * slower than 20 s surfaces as an IOException, and so as NETWORK_ERROR.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    private LicenseClient() {
    }

    /**
     * Every URL the app fetches goes through here. With the system property {@code amblyo.server}
     * set (e.g. http://127.0.0.1:8765), the scheme and host of the licensing, updates and
     * downloads servers are replaced by it; otherwise the URL is returned unchanged.
     */
    public static String resolveUrl(String url) {
        String server = System.getProperty("amblyo.server");
        // With no override or no URL there is nothing to rewrite.
        if (url == null || server == null || server.isEmpty()) {
            return url;
        }
        // The trailing slash is dropped because the kept path starts with its own slash; without
        // this the result would contain a double slash.
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        for (String host : SERVER_HOSTS) {
            // A match needs the host to be followed by the end of the URL, a slash or a query, so
            // a longer host that merely starts with the same text is left alone. Only the scheme
            // and host are swapped; the path and query stay. A URL on none of the hosts is
            // returned as given.
            if (url.equals(host) || url.startsWith(host + "/") || url.startsWith(host + "?")) {
                return server + url.substring(host.length());
            }
        }
        return url;
    }

    /** The stored licence key, or null when this device has none. */
    public static String getActiveKey(Context ctx) {
        return prefs(ctx).getString(KEY_LICENSE, null);
    }

    /** Removes the key and the paid flag from this device. */
    public static void clearLicense(Context ctx) {
        // The paid flag is stored as false rather than removed.
        prefs(ctx).edit().remove(KEY_LICENSE).putBoolean(KEY_PAID, false).apply();
    }

    /**
     * With unlink false, activates (or verifies) the key for this device and stores it when the
     * server accepts it. With unlink true, asks the server to release the key from this device;
     * the caller clears the local licence.
     */
    public static LicenseResult verifyOrUnlink(Context ctx, String key, boolean unlink) {
        JSONObject body = new JSONObject();
        put(body, "licenseKey", key);
        put(body, "deviceId", CursorUtils.getDeviceId(ctx));
        put(body, "appId", APP_ID);
        // Both directions send the same body; only the endpoint differs.
        Answer answer = post(unlink ? "UnlinkLicense" : "ActivateLicense", body);
        // An unlink never touches local prefs here, even on success, and a rejected activation
        // leaves any earlier key in place.
        if (answer.result == LicenseResult.OK && !unlink) {
            storeLicense(ctx, key);
        }
        return answer.result;
    }

    /** Asks the server for the key bought with this PayPal transaction and stores it. */
    public static LicenseResult recoverLicense(Context ctx, String transactionId) {
        JSONObject body = new JSONObject();
        put(body, "transactionId", transactionId);
        put(body, "deviceId", CursorUtils.getDeviceId(ctx));
        put(body, "appId", APP_ID);
        // The key stored is the one in the server's answer, not one supplied by the caller.
        return storeIssuedKey(ctx, post("RecoverLicense", body));
    }

    /** Activates the licence of a completed checkout; the server checks the payment itself. */
    public static LicenseResult activatePurchase(Context ctx, String transactionId, String payerEmail, String amount) {
        JSONObject body = new JSONObject();
        put(body, "transactionId", transactionId);
        put(body, "payerEmail", payerEmail);
        put(body, "amount", amount);
        put(body, "deviceId", CursorUtils.getDeviceId(ctx));
        put(body, "appId", APP_ID);
        return storeIssuedKey(ctx, post("ActivatePurchase", body));
    }

    /**
     * The status check: the minimum version and this device's free-day usage
     * (minVersion, freeDaysUsed, freeDaysMax, freeStatus), or null when the server can't be
     * reached or fails.
     */
    public static JSONObject checkStatus(String deviceId, boolean isPremium) {
        JSONObject body = new JSONObject();
        put(body, "deviceId", deviceId);
        put(body, "appId", APP_ID);
        put(body, "version", INSTALLED_VERSION);
        put(body, "premium", isPremium);
        Answer answer = post("CheckStatus", body);
        // Any result other than OK becomes null, including a 2xx answer whose success flag is
        // false, and callers read null as a failed check.
        return answer.result == LicenseResult.OK ? answer.json : null;
    }

    private static LicenseResult storeIssuedKey(Context ctx, Answer answer) {
        if (answer.result != LicenseResult.OK) {
            return answer.result;
        }
        // A success without a licenseKey is reported as SERVER_ERROR and stores nothing, so the
        // device is never marked paid without a key.
        String key = answer.json.optString("licenseKey", "");
        if (key.isEmpty()) {
            return LicenseResult.SERVER_ERROR;
        }
        storeLicense(ctx, key);
        return LicenseResult.OK;
    }

    private static void storeLicense(Context ctx, String key) {
        prefs(ctx).edit().putString(KEY_LICENSE, key).putBoolean(KEY_PAID, true).apply();
    }

    /** A server answer: its result and its JSON body (empty when there was none). */
    private static final class Answer {
        final LicenseResult result;
        /**
         * Never null: it holds either the parsed body or an empty object.
         */
        final JSONObject json;

        Answer(LicenseResult result, JSONObject json) {
            this.result = result;
            this.json = json;
        }
    }

    /**
     * POSTs the body to the endpoint. Success needs a 2xx answer whose JSON says "success": true;
     * 409 means the key is active on another device, other 4xx that the key or transaction is
     * unknown or refused, anything else a server error, and an I/O failure a network error.
     */
    private static Answer post(String endpoint, JSONObject body) {
        Request request = new Request.Builder()
                .url(resolveUrl(API + endpoint))
                .post(RequestBody.create(body.toString(), JSON_MEDIA_TYPE))
                .build();
        // try-with-resources closes the response and its body on every path, including the early
        // returns.
        try (Response response = CLIENT.newCall(request).execute()) {
            ResponseBody responseBody = response.body();
            // The body is read and parsed before the status code is checked, so error answers
            // carry their JSON too. An empty or non-JSON body becomes an empty object. Reading the
            // body can itself throw IOException, which lands in the network branch.
            JSONObject json = parse(responseBody != null ? responseBody.string() : "");
            int code = response.code();
            Log.d("AmblyoLicense", endpoint + " -> HTTP " + code);
            if (response.isSuccessful()) {
                // A 2xx answer counts only if its JSON has success set to true. For example, 200
                // with success false gives SERVER_ERROR, 404 gives INVALID_KEY, 409 gives
                // ALREADY_ACTIVE and 503 gives SERVER_ERROR.
                return new Answer(json.optBoolean("success", false)
                        ? LicenseResult.OK : LicenseResult.SERVER_ERROR, json);
            } else if (code == 409) {
                return new Answer(LicenseResult.ALREADY_ACTIVE, json);
            } else if (code >= 400 && code < 500) {
                return new Answer(LicenseResult.INVALID_KEY, json);
            }
            return new Answer(LicenseResult.SERVER_ERROR, json);
        } catch (IOException e) {
            Log.w("AmblyoLicense", endpoint + " failed: " + e);
            return new Answer(LicenseResult.NETWORK_ERROR, new JSONObject());
        }
    }

    private static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Turns JSONException into an unchecked exception so the builders above need no try blocks;
     * every name passed in is a constant.
     */
    private static void put(JSONObject json, String name, Object value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(name, e);
        }
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
