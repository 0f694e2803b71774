/*
 * Callback contract for animation frames, which receive the current fraction and a constant
 * offset.
 */
package app.animation;

/** Receives each frame of an animation: the animated fraction and a fixed offset. */
public interface AnimatedScaleTarget {
    void update(float fraction, float offset);
}
