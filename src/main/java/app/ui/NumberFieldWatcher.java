/*
 * Text watcher for the numeric settings fields. Once editing ends it parses the text as an int,
 * hands the value to its SettingsSliderListener and then starts a background sync on the fragment.
 * Both modes behave identically here.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

public final class NumberFieldWatcher implements TextWatcher {
    public final int mode;
    public final SettingsFragment fragment;
    public final SettingsSliderListener listener;

    public NumberFieldWatcher(SettingsFragment fragment, SettingsSliderListener listener, int mode) {
        this.mode = mode;

        this.fragment = fragment;
        this.listener = listener;
    }

    @Override public final void afterTextChanged(Editable s) {
        switch (this.mode) {
            case 0: {
                // Input is dropped when no profile is loaded or the field is empty. Text that is
                // not a valid int is dropped as well: "12a", a lone "-" and "99999999999" (beyond
                // int range) all throw NumberFormatException and are silently ignored, so the last
                // accepted value stays in effect.
                if (this.fragment.profile != null && s.length() > 0) {
                    try {
                        int val = Integer.parseInt(s.toString());
                        this.listener.onSliderChanged(val);
                        // Runs on every accepted change, not once per edit: typing "120" calls the
                        // listener and starts a new sync three times, with 1, 12 and 120.
                        this.fragment.startBackgroundSync();
                    } catch (NumberFormatException ignored) {}
                }
            } break;
            default: {
                if (this.fragment.profile != null && s.length() > 0) {
                    try {
                        int val = Integer.parseInt(s.toString());
                        this.listener.onSliderChanged(val);
                        this.fragment.startBackgroundSync();
                    } catch (NumberFormatException ignored) {}
                }
            } break; }
    }

    /**
     * Only afterTextChanged acts; TextWatcher requires these two callbacks, so they stay empty.
     */
    @Override public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override public final void onTextChanged(CharSequence s, int start, int before, int count) {}
}
