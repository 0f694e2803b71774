/*
 * Supplies the version comparison used by LicenseCheckTask.apply and the two non-cancellable
 * dialogs that LicenseCheckTask shows on the UI thread. Each dialog's only button opens
 * SettingsActivity with one boolean extra set to true, either start_download or start_purchase.
 * The update dialog reads the stored minimum version from the prefs that apply writes.
 */
package app.license;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.example.amblyo_math.SettingsActivity;

/**
 * The version rule and the two blocking dialogs of the licence check; both dialogs lead to
 * SettingsActivity, which starts the download or the purchase prompt from its extras.
 */
public final class LicenseVerifier {

    /**
     * Index 0 is the fallback; indexes 1 to 4 match the check status numbers.
     */
    private static final String[] STATUS_NAMES = {
            "UNKNOWN", "UP_TO_DATE", "CACHED_OUTDATED", "NO_PREVIOUS_CHECK", "OFFLINE_LOCKED"};

    private LicenseVerifier() {
    }

    /** The log name of a check status of MainActivity.onResume (1 to 4). */
    public static String statusName(int status) {
        // Zero, negative numbers and anything past 4 fall back to UNKNOWN: statusName(4) gives
        // OFFLINE_LOCKED, while statusName(9) gives UNKNOWN.
        return status > 0 && status < STATUS_NAMES.length ? STATUS_NAMES[status] : STATUS_NAMES[0];
    }

    /**
     * True when the installed version is below minVersion, compared number by number
     * ("1.0.10" is above "1.0.9"); a missing part counts as 0 and a part that is not a number
     * stops the comparison there.
     */
    public static boolean isVersionOutdated(String minVersion) {
        // With no minimum given, the app is not outdated.
        if (minVersion == null) {
            return false;
        }
        String[] installed = LicenseClient.INSTALLED_VERSION.split("\\.");
        String[] required = minVersion.trim().split("\\.");
        for (int i = 0; i < Math.max(installed.length, required.length); i++) {
            int have;
            int need;
            try {
                have = i < installed.length ? Integer.parseInt(installed[i]) : 0;
                need = i < required.length ? Integer.parseInt(required[i]) : 0;
            } catch (NumberFormatException e) {
                // A part that is not a number in either version returns false at that point, so a
                // malformed minimum never blocks the app.
                return false;
            }
            if (have != need) {
                // The first part that differs decides the result; later parts are not read.
                return have < need;
            }
        }
        return false;
    }

    /** Blocks the app until it is updated: the only way on is SettingsActivity's download. */
    public static void showUpdateRequiredDialog(Activity activity) {
        String minVersion = activity.getSharedPreferences("AmblyoMathPreferences", Context.MODE_PRIVATE)
                .getString("version_min_required", "1.0.0");
        // setCancelable(false) keeps Back and outside touches from closing the dialog, so its
        // button is the only way out.
        new AlertDialog.Builder(activity)
                .setTitle("Update Required")
                .setMessage("This version (" + LicenseClient.INSTALLED_VERSION + ") is no longer supported. "
                        + "Please update to version " + minVersion + " or newer.")
                .setCancelable(false)
                .setPositiveButton("Update", (dialog, which) -> openSettings(activity, "start_download"))
                .show();
    }

    /** Blocks a free user whose free days are used up: the only way on is the purchase. */
    public static void showFreeLimitDialog(Activity activity) {
        // Same non-cancellable shape as the update dialog, but no stored value is read.
        new AlertDialog.Builder(activity)
                .setTitle("Free Limit Reached")
                .setMessage("You have used all your free days. Unlock unlimited access to keep playing.")
                .setCancelable(false)
                .setPositiveButton("Unlock", (dialog, which) -> openSettings(activity, "start_purchase"))
                .show();
    }

    private static void openSettings(Activity activity, String extra) {
        // SettingsActivity reads the extra to choose which flow to start; the current activity
        // stays on the back stack beneath it.
        Intent intent = new Intent(activity, SettingsActivity.class);
        intent.putExtra(extra, true);
        activity.startActivity(intent);
    }
}
