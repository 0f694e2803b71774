/*
 * Forwards a press on the unlimited-access prompt to the settings activity. The prompt built by
 * SettingsUpdateRunnable attaches kind 0 to its positive button and kind 1 to its negative button.
 * The which argument is never read, so kind alone decides the action.
 */
package app.actions;

import android.content.DialogInterface;

import com.example.amblyo_math.SettingsActivity;

/**
 * Buttons of the unlimited-access prompt: kind 0 opens the license-key dialog, any other kind the recovery dialog.
 */
public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final SettingsActivity activity;

    public SettingsDialogClickListener(SettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                SettingsActivity host = activity;
                host.showActivateDialog();
                return;
            default:
                host = activity;
                host.showRecoverDialog();
        }
    }
}
