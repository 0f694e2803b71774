/*
 * Handles the confirm button of a license text-entry dialog by reading the trimmed EditText text
 * and starting a LicenseRequestTask on a new thread, with a progress message shown on the
 * SettingsActivity first. Mode 0 treats the text as a transaction ID for recovery. Any other mode
 * treats it as a license key to verify.
 */
package app.actions;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.example.amblyo_math.SettingsActivity;

public final class LicenseInputClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final SettingsActivity activity;
    public final EditText text;

    public LicenseInputClickListener(SettingsActivity activity, EditText et, int mode) {
        this.mode = mode; this.activity = activity; this.text = et;
    }

    @Override public final void onClick(DialogInterface d, int w) {
        final EditText text = this.text;
        final SettingsActivity activity = this.activity;
        switch (this.mode) { case 0:
            int i = SettingsActivity.ZERO;
            String id = text.getText().toString().trim();
            // In recovery mode, empty input is dropped without any message, unlike the key path
            // below, which shows a toast.
            if (!id.isEmpty()) {
                activity.showMessageDialog("Recovering license…");
                new Thread(new LicenseRequestTask(activity, id, 0)).start();
            }
            return; default:
            int i2 = SettingsActivity.ZERO;
            String key = text.getText().toString().trim();
            if (key.isEmpty()) {
                Toast.makeText(activity, "Please enter a license key.", 0).show();
            } else {
                activity.showMessageDialog("Verifying license…");
                // Request mode 2 falls into LicenseRequestTask's default branch, which verifies
                // without unlinking and reports through result mode 1.
                new Thread(new LicenseRequestTask(activity, key, 2)).start();
            }
            return; }
    }
}
