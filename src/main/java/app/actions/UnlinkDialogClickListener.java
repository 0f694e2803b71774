/*
 * One dialog click listener serves four actions chosen by mode, and the types of first and second
 * depend on that mode. Mode 0 unlinks from a SettingsActivity on a background thread. Mode 2 does
 * the same from a SettingsFragment and hands a non-cancelable "Unlinking…" dialog to LicenseTask.
 * Modes 1 and 3 only hide the soft keyboard, using the first EditText of an array or a single
 * EditText.
 */
package app.actions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.example.amblyo_math.SettingsActivity;

import app.ui.LicenseTask;
import app.ui.SettingsFragment;

public final class UnlinkDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object first; public final Object second;

    public UnlinkDialogClickListener(Object first, int i, Object second) {
        this.mode = i; this.first = first; this.second = second;
    }

    @Override public final void onClick(DialogInterface d, int w) {
        switch (this.mode) { case 0:
            int i = SettingsActivity.ZERO;
            ((SettingsActivity) this.first).showMessageDialog("Unlinking…");
            final SettingsActivity activity0 = (SettingsActivity) this.first;
            // Request mode 1 makes LicenseRequestTask call verifyOrUnlink with true and report
            // through result mode 2.
            new Thread(new LicenseRequestTask(activity0, (String) this.second, 1)).start();
            return; case 1:
            String[] colorHexes = SettingsFragment.COLOR_HEXES;
            ((InputMethodManager) ((SettingsFragment) this.first).requireContext().getSystemService("input_method"))
                    .hideSoftInputFromWindow(((EditText[]) this.second)[0].getWindowToken(), 0);
            return; case 2:
            String[] colorHexes2 = SettingsFragment.COLOR_HEXES;
            // setCancelable(false) keeps back presses and outside taps from closing the dialog.
            // The open dialog is passed to LicenseTask with mode 1.
            LicenseTask unlinkTask = new LicenseTask((SettingsFragment) this.first, (String) this.second, new AlertDialog.Builder(((SettingsFragment) this.first).requireContext()).setMessage("Unlinking…").setCancelable(false).show(), 1);
            new Thread(unlinkTask).start();
            return; default:
            String[] colorHexes3 = SettingsFragment.COLOR_HEXES;
            ((InputMethodManager) ((SettingsFragment) this.first).requireContext().getSystemService("input_method"))
                    .hideSoftInputFromWindow(((EditText) this.second).getWindowToken(), 0);
            }
    }
}
