/*
 * Makes one call to the licence server off the UI thread and sends the answer back through
 * runOnUiThread. For kind 1, run unlinks the key, clears the local licence and closes the dialog.
 * Any other kind either activates a key (kind 0) or recovers a licence (every other kind), and
 * showResult then updates the input dialog. The dialog and its widgets are only touched inside the
 * UI-thread callbacks.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.license.LicenseClient;
import app.license.LicenseResult;
import app.tasks.ActionRunnable;

/**
 * SettingsFragment's licence calls, run on a worker thread: kind 0 activates a key, kind 2
 * recovers a licence by transaction ID (both from their input dialog), kind 1 unlinks the key
 * (behind a progress dialog). The answer is shown on the UI thread.
 */
public final class LicenseTask implements Runnable {

    public final SettingsFragment fragment;
    /**
     * Holds the licence key for kinds 0 and 1, and the transaction ID for the recover path.
     */
    public final String value;
    /**
     * Used only by showResult. It is null when the short constructor is used.
     */
    public final ProgressBar progressBar;
    public final AlertDialog dialog;
    /** The input the answer re-enables on a refusal: the four key fields or the transaction field. */
    public final Object input;
    public final TextView statusView;
    public final int kind;

    public LicenseTask(SettingsFragment fragment, String value, ProgressBar progressBar, AlertDialog dialog,
                       Object input, TextView statusView, int kind) {
        this.fragment = fragment;
        this.value = value;
        this.progressBar = progressBar;
        this.dialog = dialog;
        this.input = input;
        this.statusView = statusView;
        this.kind = kind;
    }

    /**
     * Used for kind 1. That path never calls showResult, so the progress bar, input and status
     * view can stay null.
     */
    public LicenseTask(SettingsFragment fragment, String key, AlertDialog dialog, int kind) {
        this(fragment, key, null, dialog, null, null, kind);
    }

    @Override
    public void run() {
        // A fragment with no activity skips the call entirely, so no answer is ever posted to the
        // dialog.
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        Context ctx = activity.getApplicationContext();
        switch (kind) {
            case 1: {
                LicenseResult result = LicenseClient.verifyOrUnlink(ctx, value, true);
                // The key leaves this device whatever the server answers, as in SettingsActivity.
                LicenseClient.clearLicense(ctx);
                // The unlink counts as done whether the server accepts the key or does not
                // recognise it. Only other results, such as a network or server failure, show the
                // "cleared locally" toast.
                if (result == LicenseResult.OK || result == LicenseResult.INVALID_KEY) {
                    activity.runOnUiThread(new ActionRunnable(fragment, 12, dialog));
                } else {
                    activity.runOnUiThread(() -> {
                        dialog.dismiss();
                        Toast.makeText(activity, "Could not reach server. License cleared locally.", Toast.LENGTH_SHORT).show();
                        fragment.refreshPlanState();
                    });
                }
                return;
            }
            default: {
                // Any kind other than 0 takes the recover path, not just kind 2.
                LicenseResult result = kind == 0
                        ? LicenseClient.verifyOrUnlink(ctx, value, false)
                        : LicenseClient.recoverLicense(ctx, value);
                activity.runOnUiThread(() -> showResult(result));
            }
        }
    }

    /** Success closes the dialog; a refusal or failure shows why in it and lets the user retry. */
    private void showResult(LicenseResult result) {
        // If the fragment is detached, the answer is dropped and none of its views are touched.
        if (!fragment.isAdded()) {
            return;
        }
        if (result == LicenseResult.OK) {
            dialog.dismiss();
            Toast.makeText(fragment.requireContext(), kind == 0 ? "\u2713 License activated!" : "\u2713 License recovered!",
                    Toast.LENGTH_LONG).show();
            fragment.refreshPlanState();
            return;
        }
        String message;
        switch (result) {
            case ALREADY_ACTIVE:
                message = "This key is already active on another device.";
                break;
            case INVALID_KEY:
                // This message depends on the kind. For example, kind 2 with INVALID_KEY shows "No
                // license found for that transaction ID."
                message = kind == 0 ? "The license key was not recognized." : "No license found for that transaction ID.";
                break;
            case NETWORK_ERROR:
                message = "Network error. Check your connection.";
                break;
            default:
                message = "Server error. Please try again.";
        }
        progressBar.setVisibility(View.GONE);
        statusView.setText(message);
        statusView.setVisibility(View.VISIBLE);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(true);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
        // A single transaction field is wrapped in a one-element array, so both input shapes are
        // re-enabled by the same loop.
        EditText[] fields = input instanceof EditText[] ? (EditText[]) input : new EditText[] {(EditText) input};
        for (EditText field : fields) {
            field.setEnabled(true);
        }
    }
}
