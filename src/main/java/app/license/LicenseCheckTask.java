/*
 * Runs one status call, then either stores the answer and raises the dialog it calls for or, in
 * mode 1 only, locks a free user. The network call and the prefs writes stay on the worker thread;
 * only showOnUiThread moves work to the UI thread. DelayedLicenseCheck shares apply, so both paths
 * store the same keys and pick dialogs the same way.
 */
package app.license;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * The server status check of MainActivity.onResume, on a worker thread: stores the minimum
 * version and the free-day usage the server reports, then shows the dialog that applies on the
 * UI thread. Mode 0: a failed call leaves the cached state as it is. Mode 1 (offline locked): a
 * failed call locks a free user with the free-limit dialog.
 */
public final class LicenseCheckTask implements Runnable {

    public final Activity activity;
    public final String deviceId;
    public final boolean isPremium;
    public final int mode;

    public LicenseCheckTask(Activity activity, String deviceId, boolean isPremium, int mode) {
        this.activity = activity;
        this.deviceId = deviceId;
        this.isPremium = isPremium;
        this.mode = mode;
    }

    @Override
    public void run() {
        // Blocks on the network; null covers both an unreachable server and any answer that is not
        // OK.
        JSONObject status = LicenseClient.checkStatus(deviceId, isPremium);
        if (status != null) {
            apply(activity, status, isPremium);
        } else if (mode == 1) {
            lock(activity, isPremium);
        } else {
            Log.d("AmblyoLicense", "status check failed, cached state kept");
        }
    }

    /** Stores the server's answer and shows the update or free-limit dialog when one applies. */
    static void apply(Activity activity, JSONObject status, boolean isPremium) {
        // Missing fields fall back to defaults (minVersion 1.0.0, freeStatus ok, 0 days used of
        // 4), so a sparse answer never triggers the free-limit dialog.
        String minVersion = status.optString("minVersion", "1.0.0");
        boolean outdated = LicenseVerifier.isVersionOutdated(minVersion);
        String freeStatus = status.optString("freeStatus", "ok");
        // apply() writes to disk asynchronously, but the in-memory prefs change at once, so later
        // reads in this process see the new values. The check timestamp is the time of this
        // answer.
        activity.getSharedPreferences("AmblyoMathPreferences", Context.MODE_PRIVATE).edit()
                .putString("version_min_required", minVersion)
                .putBoolean("version_outdated", outdated)
                .putLong("version_last_check_ms", System.currentTimeMillis())
                // The plan texts of SettingsActivity and SettingsFragment read the days here.
                .putInt("free_days_used", status.optInt("freeDaysUsed", 0))
                .putInt("free_days_max", status.optInt("freeDaysMax", 4))
                .apply();
        // free_status is kept in a separate prefs file from the version data and the day counts.
        activity.getSharedPreferences("AmblyoMathFreeUsage", Context.MODE_PRIVATE).edit()
                .putString("free_status", freeStatus)
                .apply();
        Log.d("AmblyoLicense", "  server: minVersion=" + minVersion + " outdated=" + outdated
                + " freeStatus=" + freeStatus);
        // The update dialog wins: an outdated app shows only that dialog, even to a free user at
        // the limit. A premium user never gets the free-limit dialog here.
        if (outdated) {
            showOnUiThread(activity, true);
        } else if (!isPremium && "limit_reached".equals(freeStatus)) {
            showOnUiThread(activity, false);
        }
    }

    /** No server answer although the last check is too old: a free user may not go on. */
    private static void lock(Activity activity, boolean isPremium) {
        Log.d("AmblyoLicense", "  offline and last check too old, premium=" + isPremium);
        if (!isPremium) {
            showOnUiThread(activity, false);
        }
    }

    private static void showOnUiThread(Activity activity, boolean updateRequired) {
        activity.runOnUiThread(() -> {
            // The worker may finish after the activity has closed, and a dialog can't be shown on
            // a finishing or destroyed activity, so the dialog is dropped.
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (updateRequired) {
                LicenseVerifier.showUpdateRequiredDialog(activity);
            } else {
                LicenseVerifier.showFreeLimitDialog(activity);
            }
        });
    }
}
