package rallera;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.example.amblyo_math.R;

import styleable.MaterialStyleables;

import theme.ThemeOverlays;

import util.CursorUtils;

import widget.ButtonTintHelper;

/**
 * A radio button that can tint itself from the Material theme colors instead of an explicit tint.
 */
public final class MaterialRadioButton extends AppCompatRadioButton {
    /**
     * ColorStateList uses the first matching row, so the order decides the match. The rows are
     * enabled+checked, enabled+unchecked, disabled+checked, disabled+unchecked. They line up index
     * by index with the colors array.
     */
    public static final int[][] checkStateList = {
        new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
        new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked},
        new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
        new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}
    };
    public ColorStateList tintList;
    public boolean useMaterialThemeColors;

    public MaterialRadioButton(Context context, AttributeSet attributeSet) {
        // The context is wrapped in the theme overlay before super, so getContext() below returns
        // the themed context.
        super(ThemeOverlays.wrap(context, attributeSet, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton), attributeSet);
        Context themedContext = getContext();
        TypedArray attributes = CursorUtils.obtainStyledAttributes(themedContext, attributeSet, MaterialStyleables.RADIO_BUTTON,
                R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton);
        // Index 0 is an explicit button tint. When it is set, onAttachedToWindow leaves the theme
        // colors off.
        if (attributes.hasValue(0)) {
            CursorUtils.setButtonTintList(this, CursorUtils.getColorStateList(themedContext, attributes, 0));
        }
        this.useMaterialThemeColors = attributes.getBoolean(1, false);
        // The TypedArray must be recycled and not read after this point.
        attributes.recycle();
    }

    /**
     * Built once and cached, so a later theme change does not rebuild it.
     */
    private ColorStateList getMaterialThemeColorsTintList() {
        if (tintList == null) {
            int activatedColor = CursorUtils.getThemeColor(this, R.attr.colorControlActivated);
            int onSurfaceColor = CursorUtils.getThemeColor(this, R.attr.colorOnSurface);
            int surfaceColor = CursorUtils.getThemeColor(this, R.attr.colorSurface);
            int[] colors = new int[4];
            // Checked and enabled uses the full activated color. Unchecked uses onSurface at 54%
            // over surface. Both disabled states use onSurface at 38%.
            colors[0] = CursorUtils.layerColors(surfaceColor, activatedColor, 1.0f);
            colors[1] = CursorUtils.layerColors(surfaceColor, onSurfaceColor, 0.54f);
            colors[2] = CursorUtils.layerColors(surfaceColor, onSurfaceColor, 0.38f);
            colors[3] = CursorUtils.layerColors(surfaceColor, onSurfaceColor, 0.38f);
            tintList = new ColorStateList(checkStateList, colors);
        }
        return tintList;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (useMaterialThemeColors) {
            // Theme colors apply only when no tint is already present, so an explicit tint is
            // never overwritten.
            if ((Build.VERSION.SDK_INT >= 21 ? ButtonTintHelper.getButtonTintList(this) : this.getSupportButtonTintList()) == null) {
                setUseMaterialThemeColors(true);
            }
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        // Passing false removes the tint entirely instead of restoring an earlier one.
        CursorUtils.setButtonTintList(this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
    }
}
