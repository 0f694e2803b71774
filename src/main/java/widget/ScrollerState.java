/*
 * Holds the timing of an auto-scroll's speed ramp and turns it into pixel steps. start() opens the
 * ramp; whoever ends the touch sets stopTime, stopValue and effectiveRampDown; each frame calls
 * computeScrollDelta, which reads getValueAt and the time since lastStepTime; isFinished tells the
 * frame loop to stop.
 */
package widget;

import android.view.animation.AnimationUtils;

/**
 * The speed ramp of a {@link ListViewAutoScroller}: targetVelocityX/targetVelocityY are the target
 * speeds in px/ms, the speed ramps up over rampUpDuration after {@link #start()} and down over
 * effectiveRampDown (at most rampDownDuration) after the touch ends at stopTime.
 */
public final class ScrollerState {
    public int rampUpDuration;
    public int rampDownDuration;
    public float targetVelocityX;
    public float targetVelocityY;
    /**
     * Until start() runs, every time is at or after this value, so getValueAt reads the ramp as
     * fully up.
     */
    public long startTime = Long.MIN_VALUE;
    /** The ramp-down length in ms, fixed when the touch ends. */
    public int effectiveRampDown;
    /** The ramp value when the touch ended. */
    public float stopValue;
    /** When the touch ended, or -1 while it lasts. */
    public long stopTime = -1;
    /** When the last scroll step was computed. */
    public long lastStepTime;
    public int scrollDeltaX;
    public int scrollDeltaY;

    /** Starts the ramp up now. */
    public void start() {
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.stopTime = -1;
        this.lastStepTime = this.startTime;
        // Mid-point of the ramp, so a ramp down begins where a finished ramp up ends.
        this.stopValue = 0.5f;
        this.scrollDeltaX = 0;
        this.scrollDeltaY = 0;
    }

    /** True once the ramp down after the touch has run out. */
    public boolean isFinished() {
        // stopTime > 0 keeps the -1 of an ongoing touch from ever counting as finished.
        return this.stopTime > 0
                && AnimationUtils.currentAnimationTimeMillis() > this.stopTime + this.effectiveRampDown;
    }

    /** The ramp at time: 0 to 0.5 while ramping up, 0.5 to 1 while ramping down. */
    public float getValueAt(long time) {
        if (time < this.startTime) {
            return 0.0f;
        }
        if (this.stopTime < 0 || time < this.stopTime) {
            // Example: rampUpDuration 500 ms, 250 ms after start gives 0.5 * 0.5 = 0.25; from 500
            // ms on it stays 0.5.
            return 0.5f * ListViewAutoScroller.clamp((time - this.startTime) / (float) this.rampUpDuration, 0.0f, 1.0f);
        }
        // Example: stopValue 0.5 and effectiveRampDown 400 ms, 200 ms after the stop gives 0.5 +
        // 0.5 * 0.5 = 0.75, and 1.0 from 400 ms on.
        return (1.0f - this.stopValue) + this.stopValue
                * ListViewAutoScroller.clamp((time - this.stopTime) / (float) this.effectiveRampDown, 0.0f, 1.0f);
    }

    /** The pixels to scroll since the last step: elapsed time x speed x the ramp's bell curve. */
    public void computeScrollDelta() {
        long now = AnimationUtils.currentAnimationTimeMillis();
        float value = getValueAt(now);
        // 4v(1 - v) is 0 at v = 0 and v = 1 and peaks at 1 for v = 0.5, so the speed rises during
        // the ramp up and falls to zero during the ramp down; v = 0.25 gives 0.75.
        float scale = -4.0f * value * value + 4.0f * value;
        long elapsed = now - this.lastStepTime;
        this.lastStepTime = now;
        // Example: 16 ms elapsed, scale 0.75 and 2 px/ms give 24 px; the int cast drops any
        // fraction of a pixel on every frame.
        this.scrollDeltaX = (int) (elapsed * scale * this.targetVelocityX);
        this.scrollDeltaY = (int) (elapsed * scale * this.targetVelocityY);
    }
}
