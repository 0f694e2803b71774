/*
 * Scrolls a ListView automatically while a touch stays near its top or bottom edge. Every touch
 * event goes through handleTouch, which turns the finger's depth into a 20% edge zone into a
 * target velocity per axis. The first time scrolling becomes possible, handleTouch starts
 * ScrollAnimationRunnable, after the tap timeout on a fresh gesture. The runnable and onUpOrCancel
 * share ScrollerState and the animating and needsReset flags: on up or cancel, the scroll either
 * just stops before its ramp has begun or records where the ramp-down starts. Nothing happens
 * until enabled is set to true.
 */
package widget;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import androidx.core.view.ViewCompat;
import androidx.core.widget.AutoScrollHelper;

public final class ListViewAutoScroller implements View.OnTouchListener {
    public static final int tapTimeout = ViewConfiguration.getTapTimeout();
    public Runnable scrollRunnable;
    public final ScrollerState scroller = new ScrollerState();
    public final AccelerateInterpolator interpolator = new AccelerateInterpolator();
    public final float[] relativeEdges = {0.0f, 0.0f};
    public final float[] maxEdges = {Float.MAX_VALUE, Float.MAX_VALUE};
    public final float[] relativeVelocity = {0.0f, 0.0f};
    public final float[] minVelocity = {0.0f, 0.0f};
    public final float[] maxVelocity = {Float.MAX_VALUE, Float.MAX_VALUE};
    public boolean needsReset;
    public boolean animating;
    public int delay;
    public int edgeType;
    public boolean enabled;
    public final View target;
    public boolean alreadyDelayed;
    public boolean needsCancel;

    public final ListView listView;

    public ListViewAutoScroller(ListView listView) {
        this.target = listView;
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Max speed is 1575 dp/s converted to pixels per millisecond and rounded to whole pixels.
        // At density 2.0, (int)(3150.5) = 3150, which gives 3.15 px/ms.
        float maxSpeedValue = (int) (1575.0f * density + 0.5f) / 1000.0f;
        this.maxVelocity[0] = maxSpeedValue;
        this.maxVelocity[1] = maxSpeedValue;
        // Min speed is 315 dp/s, converted the same way. At density 2.0 this is 630 / 1000 = 0.63
        // px/ms.
        float minSpeedValue = (int) (density * 315.0f + 0.5f) / 1000.0f;
        this.minVelocity[0] = minSpeedValue;
        this.minVelocity[1] = minSpeedValue;
        this.edgeType = AutoScrollHelper.EDGE_TYPE_INSIDE_EXTEND;
        this.maxEdges[0] = Float.MAX_VALUE;
        this.maxEdges[1] = Float.MAX_VALUE;
        // The edge zone is 20% of the view size on each side, capped by maxEdges.
        this.relativeEdges[0] = 0.2f;
        this.relativeEdges[1] = 0.2f;
        // At full strength, the raw speed is 0.1% of the target's size per millisecond: a
        // 1000-pixel-tall list gives 1 px/ms before the min and max clamp.
        this.relativeVelocity[0] = 0.001f;
        this.relativeVelocity[1] = 0.001f;
        // delay is the wait before the first scroll frame of a gesture. It starts at the system
        // tap timeout, so the first frame comes only after a tap's length has passed.
        this.delay = tapTimeout;
        ScrollerState scrollerState = this.scroller;
        scrollerState.rampUpDuration = 500;
        scrollerState.rampDownDuration = 500;
        this.listView = listView;
    }

    /**
     * Bounds value to [min, max]. max is tested first.
     */
    public static float clamp(float value, float min, float max) {
        if (value > max) {
            return max;
        }
        return value < min ? min : value;
    }

    /**
     * Turns a touch position along one axis into a signed velocity: positive near the far edge
     * (right or bottom), negative near the near edge, and zero in the middle. For example, take
     * size 1000 with an edge zone of 200 and a touch at 950. The far edge value is 1 - 50/200 =
     * 0.75 and the near value is 0, so edgeDelta is 0.75. The accelerating curve squares it to
     * 0.5625. With a target height of 1000 this is 0.5625 px/ms, which is raised to the minimum
     * (0.63 at density 2).
     */
    public final float computeTargetVelocity(float position, float size, float targetSize, int axis) {
        float edgeSize = clamp(this.relativeEdges[axis] * size, 0.0f, this.maxEdges[axis]);
        float edgeValue = computeEdgeValue(position, edgeSize);
        float edgeDelta = computeEdgeValue(size - position, edgeSize) - edgeValue;
        if (edgeDelta < 0.0f) {
            edgeValue = -this.interpolator.getInterpolation(-edgeDelta);
        } else if (!(edgeDelta > 0.0f)) {
            edgeValue = 0.0f;
        } else {
            edgeValue = this.interpolator.getInterpolation(edgeDelta);
        }
        float strength = clamp(edgeValue, -1.0f, 1.0f);
        if (strength == 0.0f) {
            return 0.0f;
        }
        float velocity = this.relativeVelocity[axis];
        float lowest = this.minVelocity[axis];
        float highest = this.maxVelocity[axis];
        float scaledVelocity = velocity * targetSize;
        // Any nonzero strength moves at least minVelocity and at most maxVelocity, whichever way it
        // points.
        return strength > 0.0f ? clamp(strength * scaledVelocity, lowest, highest) : -clamp(-strength * scaledVelocity, lowest, highest);
    }

    /**
     * Returns how deep position lies inside an edge zone of edgeSize, from 0 at the zone's inner
     * border to 1 at the edge. For the inside types, a negative position (beyond the edge) counts
     * only for INSIDE_EXTEND while animating, and then gives full strength. OUTSIDE measures
     * positions beyond the edge instead, so its value grows past 1 as the finger moves out, and
     * the caller clamps it. A zero edge size always gives 0.
     */
    public final float computeEdgeValue(float position, float edgeSize) {
        if (edgeSize != 0.0f) {
            int type = this.edgeType;
            if (type != AutoScrollHelper.EDGE_TYPE_INSIDE && type != AutoScrollHelper.EDGE_TYPE_INSIDE_EXTEND) {
                if (type == AutoScrollHelper.EDGE_TYPE_OUTSIDE && position < 0.0f) {
                    return position / (-edgeSize);
                }
            } else if (position < edgeSize) {
                if (position >= 0.0f) {
                    return 1.0f - (position / edgeSize);
                }
                if (this.animating && type == AutoScrollHelper.EDGE_TYPE_INSIDE_EXTEND) {
                    return 1.0f;
                }
            }
        }
        return 0.0f;
    }

    public final boolean handleTouch(View view, MotionEvent motionEvent) {
        if (!this.enabled) {
            return false;
        }
        int actionMasked = motionEvent.getActionMasked();
        // Any action other than down, up, move and cancel is ignored.
        if (actionMasked != MotionEvent.ACTION_DOWN) {
            if (actionMasked == MotionEvent.ACTION_UP) {
                onUpOrCancel();
                return false;
            } else if (actionMasked != MotionEvent.ACTION_MOVE) {
                if (actionMasked != MotionEvent.ACTION_CANCEL) {
                    return false;
                }
                onUpOrCancel();
                return false;
            }
        } else {
            // A down starts a fresh gesture. Clearing alreadyDelayed makes its first scroll wait
            // for delay again.
            this.needsCancel = true;
            this.alreadyDelayed = false;
        }
        // Down and move both recompute velocities from the touched view's size and the list's
        // size. X is computed too, although canScrollList checks only the vertical direction.
        this.scroller.targetVelocityX = computeTargetVelocity(motionEvent.getX(), view.getWidth(), this.target.getWidth(), 0);
        this.scroller.targetVelocityY = computeTargetVelocity(motionEvent.getY(), view.getHeight(), this.target.getHeight(), 1);
        // This starts the scroll runnable once per activation. animating stops repeated starts
        // while the finger keeps moving.
        if (!this.animating && canScrollList()) {
            if (this.scrollRunnable == null) {
                // The runnable is created once and reused for every later activation.
                this.scrollRunnable = new ScrollAnimationRunnable(this);
            }
            this.animating = true;
            // needsReset marks that the ramp has not been started yet, and onUpOrCancel checks it.
            this.needsReset = true;
            int delayMillis;
            // First scroll waits for the tap timeout unless scrolling already started
            if (!this.alreadyDelayed && (delayMillis = this.delay) > 0) {
                ViewCompat.postOnAnimationDelayed(this.target, this.scrollRunnable, delayMillis);
            } else {
                this.scrollRunnable.run();
            }
            // Later activations before the next ACTION_DOWN skip the delay and run the runnable at
            // once.
            this.alreadyDelayed = true;
        }
        return false;
    }

    public final void onUpOrCancel() {
        // Before the first frame has started the ramp, this only clears animating. Otherwise the
        // ramp-down state is computed.
        if (this.needsReset) {
            this.animating = false;
            return;
        }
        ScrollerState scrollerState = this.scroller;
        long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
        // elapsed is how long the ramp has run, clamped to 0..rampDownDuration. A scroll stopped
        // 200 ms in ramps down over 200 ms, and one stopped after 2 s ramps down over the full 500
        // ms.
        int elapsed = (int) (currentAnimationTimeMillis - scrollerState.startTime);
        int rampDown = scrollerState.rampDownDuration;
        if (elapsed > rampDown) {
            elapsed = rampDown;
        } else if (elapsed < 0) {
            elapsed = 0;
        }
        scrollerState.effectiveRampDown = elapsed;
        // Stores the current ramp value and time as the starting point of the ramp-down.
        scrollerState.stopValue = scrollerState.getValueAt(currentAnimationTimeMillis);
        scrollerState.stopTime = currentAnimationTimeMillis;
    }

    /**
     * Checks whether the list can move in the vertical direction of targetVelocityY. Moving down
     * needs items past the last visible one, or a last child reaching below the list's height.
     * Moving up needs a first visible position above 0, or a first child starting above the top.
     * An empty list never scrolls.
     */
    public final boolean canScrollList() {
        ScrollerState scrollerState = this.scroller;
        float speedY = scrollerState.targetVelocityY;
        // This gives the sign of speedY. When speedY is 0, 0/0 is NaN and casts to 0, so no scroll
        // happens.
        int direction = (int) (speedY / Math.abs(speedY));
        boolean canScroll = false;
        if (direction != 0) {
            ListView listView = this.listView;
            int count = listView.getCount();
            boolean scrollable;
            if (count != 0) {
                int childCount = listView.getChildCount();
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                if (direction > 0
                        ? firstVisiblePosition + childCount < count
                        || listView.getChildAt(childCount - 1).getBottom() > listView.getHeight()
                        : direction < 0 && (firstVisiblePosition > 0 || listView.getChildAt(0).getTop() < 0)) {
                    scrollable = true;
                } else {
                    scrollable = false;
                }
            } else {
                scrollable = false;
            }
            if (scrollable) {
                canScroll = true;
            }
        }
        return canScroll;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        handleTouch(view, motionEvent);
        return false;
    }
}
