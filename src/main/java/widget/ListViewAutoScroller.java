package widget;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import androidx.core.view.ViewCompat;

import java.util.WeakHashMap;

/**
 * Auto-scrolls a ListView while a touch rests near its top or bottom edge. It only observes
 * touches and never consumes them.
 */
public final class ListViewAutoScroller implements View.OnTouchListener {
    public static final int tapTimeout = ViewConfiguration.getTapTimeout();
    public Runnable scrollRunnable;
    public final ScrollerState scroller = new ScrollerState();
    public final AccelerateInterpolator interpolator = new AccelerateInterpolator();
    public final float[] relativeVelocity = {0.0f, 0.0f};
    public final float[] maxVelocity = {Float.MAX_VALUE, Float.MAX_VALUE};
    public final float[] minVelocity = {0.0f, 0.0f};
    public final float[] minSpeed = {0.0f, 0.0f};
    public final float[] maxSpeed = {Float.MAX_VALUE, Float.MAX_VALUE};
    public boolean active;
    public boolean edgeActive;
    public int delay;
    public int edgeType;
    public boolean enabled;
    public final View target;
    public boolean scrolling;
    public boolean touching;

    public final ListView listView;

    public ListViewAutoScroller(ListView listView) {
        this.target = listView;
        float density = Resources.getSystem().getDisplayMetrics().density;
        // This converts 1575 dp/s to px/ms, rounded to whole pixels per second. At density 2 that
        // is 3150 px/s, or 3.15 px/ms. The minimum of 315 dp/s gives 0.63 px/ms.
        float maxSpeedValue = (int) (1575.0f * density + 0.5f) / 1000.0f;
        this.maxSpeed[0] = maxSpeedValue;
        this.maxSpeed[1] = maxSpeedValue;
        float minSpeedValue = (int) (density * 315.0f + 0.5f) / 1000.0f;
        this.minSpeed[0] = minSpeedValue;
        this.minSpeed[1] = minSpeedValue;
        this.edgeType = 1;
        this.maxVelocity[0] = Float.MAX_VALUE;
        this.maxVelocity[1] = Float.MAX_VALUE;
        // The edge zone is 20% of the view size on each side, capped by maxVelocity.
        this.relativeVelocity[0] = 0.2f;
        this.relativeVelocity[1] = 0.2f;
        // The base speed is 0.1% of the target size per ms. For a 1000 px list that is 1 px/ms at
        // full strength.
        this.minVelocity[0] = 0.001f;
        this.minVelocity[1] = 0.001f;
        // The first scroll waits one tap timeout, so a plain tap is not taken as a scroll.
        this.delay = tapTimeout;
        ScrollerState scrollerState = this.scroller;
        scrollerState.rampUpDuration = 500;
        scrollerState.rampDownDuration = 500;
        this.listView = listView;
    }

    /**
     * Max is checked first, so when min > max, values above max still return max.
     */
    public static float clamp(float value, float min, float max) {
        if (value > max) {
            return max;
        }
        return value < min ? min : value;
    }

    /**
     * Returns a signed speed in px/ms. Positive means toward the far edge (right or bottom). Zero
     * means the touch is outside both edge zones.
     */
    public final float computeDelta(float position, float size, float targetSize, int axis) {
        float edgeSize = clamp(this.relativeVelocity[axis] * size, 0.0f, this.maxVelocity[axis]);
        float edgeValue = computeEdgeValue(position, edgeSize);
        // Example: size 1000, zone 200, position 950. The near-edge value is 0 and the far-edge
        // value is 1 - 50/200 = 0.75. The delta is 0.75, which the interpolator turns into about
        // 0.56.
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
        float velocity = this.minVelocity[axis];
        float lowest = this.minSpeed[axis];
        float highest = this.maxSpeed[axis];
        float scaledVelocity = velocity * targetSize;
        // Any nonzero strength moves at least minSpeed and at most maxSpeed, whichever way it
        // points.
        return strength > 0.0f ? clamp(strength * scaledVelocity, lowest, highest) : -clamp(-strength * scaledVelocity, lowest, highest);
    }

    /**
     * Edge types 0 and 1 ramp linearly from 1 at the edge to 0 at the inner end of the zone. Type
     * 2 responds only beyond the view. A zero-size zone always yields 0.
     */
    public final float computeEdgeValue(float position, float edgeSize) {
        if (edgeSize != 0.0f) {
            int type = this.edgeType;
            if (type != 0 && type != 1) {
                if (type == 2 && position < 0.0f) {
                    return position / (-edgeSize);
                }
            } else if (position < edgeSize) {
                if (position >= 0.0f) {
                    return 1.0f - (position / edgeSize);
                }
                // A touch past the edge keeps full strength only under type 1, and only while
                // scrolling is already active.
                if (this.edgeActive && type == 1) {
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
        // The action codes are 0 down, 1 up, 2 move and 3 cancel. Any other action is ignored.
        if (actionMasked != 0) {
            if (actionMasked == 1) {
                onUpOrCancel();
                return false;
            } else if (actionMasked != 2) {
                if (actionMasked != 3) {
                    return false;
                }
                onUpOrCancel();
                return false;
            }
        } else {
            this.touching = true;
            this.scrolling = false;
        }
        this.scroller.deltaX = computeDelta(motionEvent.getX(), view.getWidth(), this.target.getWidth(), 0);
        this.scroller.deltaY = computeDelta(motionEvent.getY(), view.getHeight(), this.target.getHeight(), 1);
        // This starts the scroll runnable once per activation. edgeActive stops repeated starts
        // while the finger keeps moving.
        if (!this.edgeActive && canScrollList()) {
            if (this.scrollRunnable == null) {
                this.scrollRunnable = new ScrollAnimationRunnable(this);
            }
            this.edgeActive = true;
            this.active = true;
            int delayMillis;
            // First scroll waits for the tap timeout unless scrolling already started
            if (!this.scrolling && (delayMillis = this.delay) > 0) {
                ViewCompat.postOnAnimationDelayed(this.target, this.scrollRunnable, delayMillis);
            } else {
                this.scrollRunnable.run();
            }
            this.scrolling = true;
        }
        // Always false, so the list still receives the touch.
        return false;
    }

    public final void onUpOrCancel() {
        // While active, this only clears edgeActive. The ramp-down state is computed only when
        // inactive.
        if (this.active) {
            this.edgeActive = false;
            return;
        }
        ScrollerState scrollerState = this.scroller;
        long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
        int elapsed = (int) (currentAnimationTimeMillis - scrollerState.startTime);
        int rampDown = scrollerState.rampDownDuration;
        // Elapsed time is clamped to [0, rampDownDuration], so clock skew cannot produce a
        // negative ramp or one too long.
        if (elapsed > rampDown) {
            elapsed = rampDown;
        } else if (elapsed < 0) {
            elapsed = 0;
        }
        scrollerState.elapsedTime = elapsed;
        scrollerState.distance = scrollerState.computeDistance(currentAnimationTimeMillis);
        scrollerState.lastUpdateTime = currentAnimationTimeMillis;
    }

    public final boolean canScrollList() {
        ScrollerState scrollerState = this.scroller;
        float deltaY = scrollerState.deltaY;
        // This gives the sign of deltaY. When deltaY is 0, 0/0 is NaN and casts to 0, so no scroll
        // happens.
        int direction = (int) (deltaY / Math.abs(deltaY));
        Math.abs(scrollerState.deltaX);
        boolean canScroll = false;
        if (direction != 0) {
            ListView listView = this.listView;
            int count = listView.getCount();
            boolean scrollable;
            // An empty list is never scrollable. Otherwise the list scrolls down while items or
            // the last child's bottom lie below the view, and up while the first child is above
            // it.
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
