/*
 * Converts an input fraction into a scale factor with a fixed affine formula, so a fraction of
 * zero still gives 0.4.
 */
package app.animation;

import android.animation.TimeInterpolator;

import com.google.android.material.animation.AnimationUtils;

import mapping.FloatMapper;

public final class ScaleMapper extends FloatMapper {

    public ScaleMapper() {
        super(null);
    }

    /** Maps a value from [0, 1] linearly onto [0.4, 1]. */
    @Override public final float map(float base, float offset) {
        TimeInterpolator linearInterpolator = AnimationUtils.LINEAR_INTERPOLATOR;
        // For example, base 0.5 gives 0.5 * 0.6 + 0.4 = 0.7.
        return base * 0.6f + 0.4f;
    }
}
