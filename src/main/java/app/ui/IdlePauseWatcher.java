/*
 * Saves a whole number of idle-pause seconds per profile each time the text field changes. Only
 * afterTextChanged does any work; the key ends with the current profile's id.
 */
package app.ui;

import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Stores the idle-pause seconds typed in {@code SettingsFragment} as "idle_pause_seconds_ID" in the
 * default SharedPreferences, where the next round reads it (0 turns the pause off).
 */
public final class IdlePauseWatcher implements TextWatcher {
    public final SettingsFragment fragment;

    public IdlePauseWatcher(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void afterTextChanged(Editable s) {
        // Without a profile there is no id to build the key from. An emptied field leaves the last
        // stored value as it is.
        if (fragment.profile == null || s.length() == 0) {
            return;
        }
        try {
            int seconds = Integer.parseInt(s.toString());
            // A negative number is dropped, but zero is stored. Text such as "12a", or a number
            // too big for an int, throws and ends in the catch.
            if (seconds < 0) {
                return;
            }
            PreferenceManager.getDefaultSharedPreferences(fragment.requireContext()).edit()
                    .putInt("idle_pause_seconds_" + fragment.profile.id, seconds)
                    .apply();
        } catch (NumberFormatException ignored) {
            // Not a number: nothing is stored.
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
