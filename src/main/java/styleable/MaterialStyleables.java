package styleable;

import com.example.amblyo_math.R;

/** Attribute sets of the Material widgets the app styles itself. */
public final class MaterialStyleables {
    /** buttonTint (0) and useMaterialThemeColors (1). */
    public static final int[] RADIO_BUTTON = R.styleable.MaterialRadioButton;

    private MaterialStyleables() {
    }
}
