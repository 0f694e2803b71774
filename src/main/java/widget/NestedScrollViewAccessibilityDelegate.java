/*
 * Makes a NestedScrollView present itself to accessibility services as a ScrollView and lets those
 * services page it vertically. Events and node info carry the scroll position and the range
 * computed by getScrollRange. performAccessibilityAction scrolls by one padded page, bounded by 0
 * and that range. Every method casts the host view to NestedScrollView, so the delegate may only
 * be attached to one.
 */
package widget;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;
import androidx.core.view.accessibility.AccessibilityRecordCompat;

public final class NestedScrollViewAccessibilityDelegate extends AccessibilityDelegateCompat {
    @Override
    public final void onInitializeAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        super.onInitializeAccessibilityEvent(view, accessibilityEvent);
        NestedScrollView nestedScrollView = (NestedScrollView) view;
        // Reporting ScrollView's class name lets services treat the view as a standard scroll
        // container.
        accessibilityEvent.setClassName(ScrollView.class.getName());
        accessibilityEvent.setScrollable(getScrollRange(nestedScrollView) > 0);
        accessibilityEvent.setScrollX(nestedScrollView.getScrollX());
        accessibilityEvent.setScrollY(nestedScrollView.getScrollY());
        // The max horizontal scroll is set to the current X, so the event describes no horizontal
        // room beyond the current position.
        AccessibilityRecordCompat.setMaxScrollX(accessibilityEvent, nestedScrollView.getScrollX());
        AccessibilityRecordCompat.setMaxScrollY(accessibilityEvent, getScrollRange(nestedScrollView));
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat nodeInfo) {
        super.onInitializeAccessibilityNodeInfo(view, nodeInfo);
        NestedScrollView nestedScrollView = (NestedScrollView) view;
        nodeInfo.setClassName(ScrollView.class.getName());
        // Scrollable is set and actions are added only for an enabled view with a positive range.
        if (nestedScrollView.isEnabled()) {
            int scrollRange = getScrollRange(nestedScrollView);
            if (scrollRange > 0) {
                nodeInfo.setScrollable(true);
                // Backward and up are offered only when the view is not at the top, and forward
                // and down only when it is not at the bottom. At scrollY 0 with range 500, only
                // forward and down appear.
                if (nestedScrollView.getScrollY() > 0) {
                    nodeInfo.addAction(AccessibilityActionCompat.ACTION_SCROLL_BACKWARD);
                    nodeInfo.addAction(AccessibilityActionCompat.ACTION_SCROLL_UP);
                }
                if (nestedScrollView.getScrollY() < scrollRange) {
                    nodeInfo.addAction(AccessibilityActionCompat.ACTION_SCROLL_FORWARD);
                    nodeInfo.addAction(AccessibilityActionCompat.ACTION_SCROLL_DOWN);
                }
            }
        }
    }

    @Override
    public final boolean performAccessibilityAction(View view, int action, Bundle bundle) {
        int target;
        // Actions that the base delegate handles take priority.
        if (super.performAccessibilityAction(view, action, bundle)) {
            return true;
        }
        NestedScrollView nestedScrollView = (NestedScrollView) view;
        if (!nestedScrollView.isEnabled()) {
            return false;
        }
        Rect rect = new Rect();
        // The page height is the on-screen visible height when the view has no transform and is at
        // least partly visible. Otherwise it is the full layout height.
        int height = (nestedScrollView.getMatrix().isIdentity() && nestedScrollView.getGlobalVisibleRect(rect)) ? rect.height() : nestedScrollView.getHeight();
        // ACTION_SCROLL_FORWARD and accessibilityActionScrollDown both fall through to the forward
        // code below. Backward and scroll-up go up, and any other action is refused.
        if (action != AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD) {
            if (action == AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD || action == android.R.id.accessibilityActionScrollUp) {
                int scrollY = nestedScrollView.getScrollY();
                // Moves up one page minus the vertical padding and stops at 0. With height 800,
                // total padding 50 and scrollY 300, this gives max(300 - 750, 0) = 0.
                target = Math.max(scrollY - (height - (nestedScrollView.getPaddingBottom() + nestedScrollView.getPaddingTop())), 0);
                // Returning false when the view is already at the limit reports that nothing
                // moved.
                if (target == nestedScrollView.getScrollY()) {
                    return false;
                }
                // The x delta of -scrollX also brings any horizontal offset back to 0.
                nestedScrollView.smoothScrollBy(-nestedScrollView.getScrollX(), target - nestedScrollView.getScrollY());
                return true;
            } else if (action != android.R.id.accessibilityActionScrollDown) {
                return false;
            }
        }
        int currentScrollY = nestedScrollView.getScrollY();
        // The forward page is capped at the scroll range. With scrollY 300, a page of 750 and
        // range 900, this gives min(1050, 900) = 900.
        target = Math.min(currentScrollY + (height - (nestedScrollView.getPaddingBottom() + nestedScrollView.getPaddingTop())), getScrollRange(nestedScrollView));
        if (target == nestedScrollView.getScrollY()) {
            return false;
        }
        nestedScrollView.smoothScrollBy(-nestedScrollView.getScrollX(), target - nestedScrollView.getScrollY());
        return true;
    }

    /** How far the view can scroll down: its child's height with margins, less the padded height. */
    public static int getScrollRange(NestedScrollView view) {
        if (view.getChildCount() == 0) {
            return 0;
        }
        View child = view.getChildAt(0);
        // The child has to carry MarginLayoutParams, or this cast fails.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        int childSize = child.getHeight() + lp.topMargin + lp.bottomMargin;
        // For example, a child 1200 tall with margins of 20 and 20, in a 600-tall view padded 10
        // and 10, gives 1240 - 580 = 660.
        return Math.max(0, childSize - (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()));
    }
}
