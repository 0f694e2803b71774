/*
 * Runs one license server call off the UI thread and posts the outcome to the activity's UI thread
 * as a LicenseResultTask. The request mode picks both the call and the result mode that chooses
 * the messages. Mode 0 recovers by transaction ID and reports with result mode 0. Mode 1 calls
 * verifyOrUnlink with true and reports with result mode 2 (unlink). Any other mode calls it with
 * false and reports with result mode 1 (activation).
 */
package app.actions;

import com.example.amblyo_math.SettingsActivity;

import app.license.LicenseClient;
import app.license.LicenseResult;

public final class LicenseRequestTask implements Runnable {
    public final int mode;
    public final SettingsActivity activity;
    public final String key;

    public LicenseRequestTask(SettingsActivity activity, String key, int mode) {
        this.mode = mode; this.activity = activity; this.key = key;
    }

    @Override public final void run() {
        final String key = this.key;
        final SettingsActivity activity = this.activity;
        switch (this.mode) { case 0: {
            int i = SettingsActivity.ZERO;
            LicenseResult r = LicenseClient.recoverLicense(activity, key);
            activity.runOnUiThread(new LicenseResultTask(activity, r, 0));
        } return; case 1: {
            int i2 = SettingsActivity.ZERO;
            LicenseResult r2 = LicenseClient.verifyOrUnlink(activity, key, true);
            activity.runOnUiThread(new LicenseResultTask(activity, r2, 2));
        } return; default: {
            int i3 = SettingsActivity.ZERO;
            LicenseResult r3 = LicenseClient.verifyOrUnlink(activity, key, false);
            activity.runOnUiThread(new LicenseResultTask(activity, r3, 1));
        } }
    }
}
