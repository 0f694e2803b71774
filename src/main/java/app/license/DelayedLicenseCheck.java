/*
 * Retries the server status check on the calling thread, with a fixed pause before every try. Each
 * pass sleeps, then calls LicenseClient.checkStatus and hands any answer to
 * LicenseCheckTask.apply. The final pass instead runs a mode-1 LicenseCheckTask, so the rule that
 * locks a free user lives in one place. Because it sleeps, it must run off the main thread.
 */
package app.license;

import android.app.Activity;
import android.util.Log;

import org.json.JSONObject;

/**
 * The status check when the last one is too old (offline locked): tries the server up to
 * MAX_ATTEMPTS times, counting from the given attempt, each after RETRY_DELAY_MS; when every try
 * fails, a free user is locked with the free-limit dialog.
 */
public final class DelayedLicenseCheck implements Runnable {

    public static final int MAX_ATTEMPTS = 3;
    public static final long RETRY_DELAY_MS = 1000L;

    public final Activity activity;
    public final String deviceId;
    public final boolean isPremium;
    public final int attempt;

    public DelayedLicenseCheck(Activity activity, String deviceId, boolean isPremium, int attempt) {
        this.activity = activity;
        this.deviceId = deviceId;
        this.isPremium = isPremium;
        this.attempt = attempt;
    }

    @Override
    public void run() {
        // Starting at attempt skips tries already made. Attempt 0 gives two direct tries and then
        // the final one, with three sleeps in all. Attempt 2 sleeps once and goes straight to the
        // final try. Attempt 3 or more does nothing.
        for (int i = attempt; i < MAX_ATTEMPTS; i++) {
            try {
                Thread.sleep(RETRY_DELAY_MS);
            } catch (InterruptedException e) {
                // Restoring the interrupt flag lets the owner of the thread see it; no further
                // check or lock happens after an interrupt.
                Thread.currentThread().interrupt();
                return;
            }
            // The mode-1 task makes the status call itself, so this pass doesn't call checkStatus
            // twice.
            if (i == MAX_ATTEMPTS - 1) {
                // The last try locks a free user when it fails too.
                new LicenseCheckTask(activity, deviceId, isPremium, 1).run();
                return;
            }
            JSONObject status = LicenseClient.checkStatus(deviceId, isPremium);
            if (status != null) {
                LicenseCheckTask.apply(activity, status, isPremium);
                return;
            }
            Log.d("AmblyoLicense", "  try " + (i + 1) + "/" + MAX_ATTEMPTS + " failed, retrying");
        }
    }
}
