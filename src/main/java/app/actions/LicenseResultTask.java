/*
 * Runs on the UI thread after a license request: it dismisses the progress dialog and reports the
 * LicenseResult according to the mode, which is 0 for recovery, 1 for activation and anything else
 * for unlinking. Recovery and activation branch on the result's ordinal and refresh the plan
 * status only for ordinal 0. Unlinking clears the stored license whatever the outcome.
 */
package app.actions;

import android.app.AlertDialog;
import android.widget.Toast;

import com.example.amblyo_math.SettingsActivity;

import app.license.LicenseClient;
import app.license.LicenseResult;

public final class LicenseResultTask implements Runnable {
    public final int mode;
    public final SettingsActivity activity;
    public final LicenseResult result;

    public LicenseResultTask(SettingsActivity activity, LicenseResult result, int mode) {
        this.mode = mode; this.activity = activity; this.result = result;
    }

    @Override public final void run() {
        final LicenseResult result = this.result;
        final SettingsActivity activity = this.activity;
        switch (this.mode) { case 0:
            int i = SettingsActivity.ZERO;
            activity.dismissDialog();
            // In recovery, ordinals without a case here, such as 1 or 3, fall through to the
            // generic server-error toast below.
            switch (result.ordinal()) { case 0:
                Toast.makeText(activity, "✓ License recovered!", 1).show();
                activity.refreshPlanStatus(); return; case 2:
                new AlertDialog.Builder(activity).setTitle("Not Found")
                        .setMessage("No license found for that transaction ID.")
                        .setPositiveButton("OK", null).show(); return; case 4:
                Toast.makeText(activity, "Network error. Check your connection.", 0).show(); return; }
            Toast.makeText(activity, "Server error. Please try again.", 0).show(); return;
        case 1:
            int i2 = SettingsActivity.ZERO;
            activity.dismissDialog();
            // Activation gives ordinal 1 its own "in use" dialog, while ordinal 3 and any ordinal
            // above 4 reach the server-error toast.
            switch (result.ordinal()) { case 0:
                Toast.makeText(activity, "✓ License activated!", 1).show();
                activity.refreshPlanStatus(); return; case 1:
                new AlertDialog.Builder(activity).setTitle("License In Use")
                        .setMessage("This key is already active on another device.")
                        .setPositiveButton("OK", null).show(); return; case 2:
                new AlertDialog.Builder(activity).setTitle("Invalid Key")
                        .setMessage("The license key was not recognized.")
                        .setPositiveButton("OK", null).show(); return; case 4:
                Toast.makeText(activity, "Network error. Check your connection.", 0).show(); return; }
            Toast.makeText(activity, "Server error. Please try again.", 0).show(); return;
        default:
            int i3 = SettingsActivity.ZERO;
            activity.dismissDialog();
            // OK and INVALID_KEY both count as a completed unlink. Any other result still clears
            // the license locally, but shows a different toast.
            if (result == LicenseResult.OK || result == LicenseResult.INVALID_KEY) {
                LicenseClient.clearLicense(activity);
                Toast.makeText(activity, "License unlinked.", 0).show();
            } else {
                Toast.makeText(activity, "Could not reach server. License cleared locally.", 0).show();
                LicenseClient.clearLicense(activity);
            }
            // This runs after clearLicense in both branches, so the refreshed status reflects the
            // cleared license.
            activity.refreshPlanStatus(); }
        return;
    }
}
