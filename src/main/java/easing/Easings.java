package easing;

import android.view.animation.LinearInterpolator;

/** Shared interpolators. */
public final class Easings {
    public static final LinearInterpolator LINEAR_INTERPOLATOR = new LinearInterpolator();

    private Easings() {
    }
}
