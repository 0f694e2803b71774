/*
 * Applies a choice from the colour list dialog to one of the two question colours, fixed at
 * construction, and stores the change at once.
 */
package app.ui;

import android.content.DialogInterface;
import android.graphics.Color;

/**
 * Stores the colour picked from {@link SettingsFragment#COLOR_NAMES} as the user's first or second
 * question colour and shows it in the preview.
 */
public final class ColorChoiceListener implements DialogInterface.OnClickListener {
    public final SettingsFragment fragment;
    public final boolean isColor1;

    public ColorChoiceListener(SettingsFragment fragment, boolean isColor1) {
        this.fragment = fragment;
        this.isColor1 = isColor1;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Negative values of which are the dialog's button codes, not list items. The index goes
        // straight into COLOR_HEXES, so that array must keep the same order as COLOR_NAMES.
        if (fragment.profile == null || which < 0 || which >= SettingsFragment.COLOR_HEXES.length) {
            return;
        }
        String hex = SettingsFragment.COLOR_HEXES[which];
        if (isColor1) {
            fragment.profile.color1 = hex;
            // Color.parseColor throws on a malformed string, so every COLOR_HEXES entry must be a
            // valid colour string.
            fragment.colorPreview1.setBackgroundColor(Color.parseColor(hex));
        } else {
            fragment.profile.color2 = hex;
            fragment.colorPreview2.setBackgroundColor(Color.parseColor(hex));
        }
        fragment.startBackgroundSync();
    }
}
