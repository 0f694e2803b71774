/*
 * Routes every settings switch through one listener class. The kind picks which profile flag to
 * set, the matching section is shown or hidden, and the change is then stored. The custom-colour
 * switch leaves visibility to updateColorVisibility, and the twelve-hour switch changes only its
 * flag.
 */
package app.ui;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Switch listeners of {@code SettingsFragment}; {@code kind} selects the setting: 0 custom colours,
 * 3 twelve-hour format, 4 addition, 5 subtraction, 1 multiplication, 2 division. An operation
 * switch also shows or hides that operation's range rows. Each change is stored at once.
 */
public final class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final SettingsFragment fragment;

    public CheckedChangeHandler(int kind, SettingsFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Without a loaded profile the toggle is ignored: nothing is set, shown or stored.
        if (fragment.profile == null) {
            return;
        }
        // Hidden rows use GONE, so they give up their space in the layout.
        int visibility = checked ? View.VISIBLE : View.GONE;
        switch (kind) {
            case 0:
                fragment.profile.customColor = checked;
                fragment.updateColorVisibility();
                break;
            case 1:
                fragment.profile.multiplicationEnabled = checked;
                fragment.multiplicationSettingsLayout.setVisibility(visibility);
                break;
            case 2:
                fragment.profile.divisionEnabled = checked;
                fragment.divisionSettingsLayout.setVisibility(visibility);
                break;
            case 3:
                fragment.profile.use12HourFormat = checked;
                break;
            case 4:
                fragment.profile.additionEnabled = checked;
                fragment.additionSettingsLayout.setVisibility(visibility);
                break;
            // Any kind not listed above, not only 5, is treated as subtraction.
            default:
                fragment.profile.subtractionEnabled = checked;
                fragment.subtractionSettingsLayout.setVisibility(visibility);
                break;
        }
        // Runs after every kind, so each toggle is stored at once.
        fragment.startBackgroundSync();
    }
}
