/*
 * Drives each animation frame of a list auto-scroll. It checks the owner's flags, starts the
 * ScrollerState ramp on the first frame, cancels the list's own touch handling once, scrolls by
 * the computed vertical delta and reposts itself. Clearing owner.animating is the only way to stop
 * it: the next run then returns without reposting.
 */
package widget;

import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.core.view.ViewCompat;
import androidx.core.widget.ListViewCompat;

/**
 * One frame of a {@link ListViewAutoScroller}'s scrolling: it scrolls the list by the ramped
 * speed and posts itself for the next frame until the ramp ends or the list cannot move on.
 */
public final class ScrollAnimationRunnable implements Runnable {
    public final ListViewAutoScroller owner;

    public ScrollAnimationRunnable(ListViewAutoScroller owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!owner.animating) {
            return;
        }
        // The first frame after activation starts the ramp.
        if (owner.needsReset) {
            owner.needsReset = false;
            owner.scroller.start();
        }
        // Checked after the reset, and start() sets stopTime to -1, so a freshly started ramp is
        // never reported finished.
        if (owner.scroller.isFinished() || !owner.canScrollList()) {
            owner.animating = false;
            return;
        }
        // Once scrolling starts, the list's own touch handling (a press, a click) is cancelled.
        if (owner.needsCancel) {
            owner.needsCancel = false;
            long now = SystemClock.uptimeMillis();
            // Coordinates do not matter for a cancel; the event comes from a pool, so it is
            // recycled after use.
            MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
            owner.target.onTouchEvent(cancel);
            cancel.recycle();
        }
        owner.scroller.computeScrollDelta();
        // Only the vertical delta is applied to the list.
        ListViewCompat.scrollListBy(owner.listView, owner.scroller.scrollDeltaY);
        ViewCompat.postOnAnimation(owner.target, this);
    }
}
