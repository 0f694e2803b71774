/*
 * Handles the settings screen's buttons, with kind choosing the action. Kind 0 starts the update
 * download, 1 opens license activation, 2 asks for confirmation before unlinking, 3 opens
 * recovery, and any other kind clears the stored version-check state.
 */
package app.actions;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.example.amblyo_math.SettingsActivity;

import app.license.LicenseClient;

/**
 * Button listeners of {@code SettingsActivity}; {@code kind} selects which body runs.
 */
public final class SettingsClickListener implements View.OnClickListener {

    public final int kind;
    public final SettingsActivity activity;

    public SettingsClickListener(SettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override public final void onClick(View view) {
        switch (kind) {
            case 0:
                SettingsActivity host = activity;
                host.startDownload();
                return;
            case 1:
                host = activity;
                host.showActivateDialog();
                return;
            case 2:
                host = activity;
                // The key is read when the button is pressed and handed to the confirm listener,
                // so unlinking uses the key that was active at that moment.
                String key = LicenseClient.getActiveKey(host);
                new AlertDialog.Builder(host)
                        .setTitle("Unlink License")
                        .setMessage("This will remove your license from this device. " +
                                "You can re-activate on another device.")
                        .setPositiveButton("Unlink", new UnlinkDialogClickListener(host, 0, key))
                        .setNegativeButton("Cancel", null)
                        .show();
                return;
            case 3:
                host = activity;
                host.showRecoverDialog();
                return;
            default:
                host = activity;
                // Drop both the hash and the timestamp so the version is checked again on next resume.
                host.getSharedPreferences("AmblyoMathPreferences", 0).edit()
                        .remove("version_last_check_day_hash")
                        .remove("version_last_check_ms")
                        .apply();
                Toast.makeText(host,
                        "Version check cleared — will recheck on next resume.",
                        Toast.LENGTH_SHORT).show();
        }
    }
}
