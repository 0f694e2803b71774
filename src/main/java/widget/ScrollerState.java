package widget;

import android.view.animation.AnimationUtils;

/**
 * The speed ramp of a {@link ListViewAutoScroller}: deltaX/deltaY are the target speeds in px/ms,
 * the speed ramps up over rampUpDuration after {@link #start()} and down over elapsedTime (at most
 * rampDownDuration) after the touch ends at lastUpdateTime.
 */
public final class ScrollerState {
    public int rampUpDuration;
    public int rampDownDuration;
    public float deltaX;
    public float deltaY;
    public long startTime = Long.MIN_VALUE;
    /** The ramp-down length in ms, fixed when the touch ends. */
    public int elapsedTime;
    /** The ramp value when the touch ended. */
    public float distance;
    /** When the touch ended, or -1 while it lasts. */
    public long lastUpdateTime = -1;
    /** When the last scroll step was computed. */
    public long deltaTime;
    public int scrollDeltaX;
    public int scrollDeltaY;

    /** Starts the ramp up now. */
    public void start() {
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.lastUpdateTime = -1;
        this.deltaTime = this.startTime;
        this.distance = 0.5f;
        this.scrollDeltaX = 0;
        this.scrollDeltaY = 0;
    }

    /** True once the ramp down after the touch has run out. */
    public boolean isFinished() {
        return this.lastUpdateTime > 0
                && AnimationUtils.currentAnimationTimeMillis() > this.lastUpdateTime + this.elapsedTime;
    }

    /** The ramp at time: 0 to 0.5 while ramping up, 0.5 to 1 while ramping down. */
    public float computeDistance(long time) {
        if (time < this.startTime) {
            return 0.0f;
        }
        if (this.lastUpdateTime < 0 || time < this.lastUpdateTime) {
            return 0.5f * ListViewAutoScroller.clamp((time - this.startTime) / (float) this.rampUpDuration, 0.0f, 1.0f);
        }
        return (1.0f - this.distance) + this.distance
                * ListViewAutoScroller.clamp((time - this.lastUpdateTime) / (float) this.elapsedTime, 0.0f, 1.0f);
    }

    /** The pixels to scroll since the last step: elapsed time x speed x the ramp's bell curve. */
    public void computeScrollDelta() {
        long now = AnimationUtils.currentAnimationTimeMillis();
        float value = computeDistance(now);
        float scale = -4.0f * value * value + 4.0f * value;
        long elapsed = now - this.deltaTime;
        this.deltaTime = now;
        this.scrollDeltaX = (int) (elapsed * scale * this.deltaX);
        this.scrollDeltaY = (int) (elapsed * scale * this.deltaY);
    }
}
