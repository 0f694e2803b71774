/*
 * Dispatches every settings button through one listener. Most kinds hand off to a SettingsFragment
 * method; kind 4 clears the stored version check, and kinds 8 and 9 change the round length in
 * place. Kinds 0 and 5 both call downloadUpdate, and unknown kinds do nothing.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * Button listeners of {@code SettingsFragment}; {@code kind} selects which body runs: 0 download
 * the update, 1-3 the licence buttons, 4 clear the version check, 5 debug download and install,
 * 6 and 7 the two colour pickers, 8 and 9 minutes down and up.
 */
public final class ClickHandler implements View.OnClickListener {
    /** A round lasts at least this many minutes. */
    public static final int MIN_MINUTES = 1;

    public final SettingsFragment fragment;
    public final int kind;

    public ClickHandler(SettingsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                fragment.downloadUpdate();
                return;
            case 1:
                fragment.startPurchase();
                return;
            case 2:
                fragment.showActivateDialog();
                return;
            case 3:
                fragment.confirmUnlink();
                return;
            case 4:
                // Drop both the hash and the timestamp so the version is checked again on next resume.
                fragment.requireContext().getSharedPreferences("AmblyoMathPreferences", Context.MODE_PRIVATE).edit()
                        .remove("version_last_check_day_hash")
                        .remove("version_last_check_ms")
                        .apply();
                // The toast only confirms the reset; the check itself waits for the next resume.
                Toast.makeText(fragment.requireContext(), "Version check cleared \u2014 will recheck on next resume.",
                        Toast.LENGTH_SHORT).show();
                return;
            case 5:
                fragment.downloadUpdate();
                return;
            case 6:
            case 7:
                // Without a profile there is nothing to colour, so the tap is ignored. Kind 6
                // picks the first colour and kind 7 the second.
                if (fragment.profile != null) {
                    fragment.showColorPicker(kind == 6);
                }
                return;
            case 8:
            case 9:
                if (fragment.profile == null) {
                    return;
                }
                // Kind 9 adds a minute and kind 8 takes one away. At 1 minute, a tap on 8 gives 0,
                // which is below MIN_MINUTES and ignored. A tap on 9 gives 2, which is shown and
                // stored. There is no upper limit.
                int minutes = fragment.profile.minutes + (kind == 9 ? 1 : -1);
                if (minutes < MIN_MINUTES) {
                    return;
                }
                fragment.profile.minutes = minutes;
                fragment.minutesText.setText(String.valueOf(minutes));
                fragment.startBackgroundSync();
                return;
            default:
                break;
        }
    }
}
