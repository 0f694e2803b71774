/*
 * Static one-line wrappers over Android canvas, drawable and button calls. They let callers open
 * an offscreen canvas layer, register the checked and indeterminate transitions on an
 * AnimatedStateListDrawable, and strip a button's default elevation, tint and state-list animator.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.drawable.AnimatedStateListDrawable;
import android.widget.Button;

import com.example.amblyo_math.R;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public abstract class ButtonStyles {
    /**
     * Returns the save count from saveLayer, covering the rectangle from (0,0) to (width,height);
     * the caller must pass that count to canvas.restoreToCount so the offscreen layer is
     * composited back and the save stack stays balanced.
     */
    public static int saveLayerBounds(Canvas canvas, float width, float height) { return canvas.saveLayer(0, 0, width, height, null); }
    /**
     * Plays the transition only when moving from R.id.checked to R.id.unchecked; the final false
     * makes it one-way, so returning to checked jumps without animating.
     */
    public static <T extends Drawable & Animatable> void addCheckedTransition(AnimatedStateListDrawable animatedStateListDrawable, T transition) { animatedStateListDrawable.addTransition(R.id.checked, R.id.unchecked, transition, false); }
    public static void clearStateListAnimator(Button button) { button.setStateListAnimator(null); }
    /**
     * Same one-way registration as the checked case, but starting from the R.id.indeterminate
     * state.
     */
    public static <T extends Drawable & Animatable> void addIndeterminateTransition(AnimatedStateListDrawable animatedStateListDrawable, T transition) { animatedStateListDrawable.addTransition(R.id.indeterminate, R.id.unchecked, transition, false); }
    public static void clearElevation(Button button) { button.setElevation(0f); }
    public static void clearBackgroundTintList(Button button) { button.setBackgroundTintList(null); }
    public static void clearBackgroundTintMode(Button button) { button.setBackgroundTintMode(null); }
}
