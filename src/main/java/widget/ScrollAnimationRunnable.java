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
        ListViewAutoScroller o = this.owner;
        if (!o.edgeActive) {
            return;
        }
        // The first frame after activation starts the ramp.
        if (o.active) {
            o.active = false;
            o.scroller.start();
        }
        if (o.scroller.isFinished() || !o.canScrollList()) {
            o.edgeActive = false;
            return;
        }
        // Once scrolling starts, the list's own touch handling (a press, a click) is cancelled.
        if (o.touching) {
            o.touching = false;
            long now = SystemClock.uptimeMillis();
            MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
            o.target.onTouchEvent(cancel);
            cancel.recycle();
        }
        o.scroller.computeScrollDelta();
        ListViewCompat.scrollListBy(o.listView, o.scroller.scrollDeltaY);
        ViewCompat.postOnAnimation(o.target, this);
    }
}
