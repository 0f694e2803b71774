package app.animation;

import android.animation.ValueAnimator;

/**
 * Forwards each animated value, together with a fixed offset, to an {@link AnimatedScaleTarget}.
 */
public final class FractionUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final AnimatedScaleTarget target;
    public final float offset;

    public FractionUpdateListener(AnimatedScaleTarget target, float offset) {
        this.target = target;
        this.offset = offset;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        // Assumes the animator produces floats; any other value type makes this cast throw
        // ClassCastException.
        float fraction = (Float) animator.getAnimatedValue();
        // The offset stays the same on every frame.
        target.update(fraction, offset);
    }
}
