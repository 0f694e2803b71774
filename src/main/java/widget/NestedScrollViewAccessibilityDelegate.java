package widget;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;

import accessibility.AccessibilityRecords;
import accessibility.NodeAction;
import accessibility.NodeInfo;

import viewcompat.AccessibilityDelegateWrapper;

public final class NestedScrollViewAccessibilityDelegate extends AccessibilityDelegateWrapper {
    @Override
    public final void initializeAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        super.initializeAccessibilityEvent(view, accessibilityEvent);
        NestedScrollView nestedScrollView = (NestedScrollView) view;
        // Reported as a ScrollView so accessibility services handle it like the platform scroller.
        accessibilityEvent.setClassName(ScrollView.class.getName());
        accessibilityEvent.setScrollable(getScrollRange(nestedScrollView) > 0);
        accessibilityEvent.setScrollX(nestedScrollView.getScrollX());
        accessibilityEvent.setScrollY(nestedScrollView.getScrollY());
        AccessibilityRecords.setMaxScrollX(accessibilityEvent, nestedScrollView.getScrollX());
        AccessibilityRecords.setMaxScrollY(accessibilityEvent, getScrollRange(nestedScrollView));
    }

    @Override
    public final void initializeNodeInfo(View view, NodeInfo nodeInfo) {
        this.delegate.onInitializeAccessibilityNodeInfo(view, nodeInfo.info);
        NestedScrollView nestedScrollView = (NestedScrollView) view;
        nodeInfo.setClassName(ScrollView.class.getName());
        if (nestedScrollView.isEnabled()) {
            // Scroll actions are offered only when the view is enabled and has range. Backward is
            // offered only when below the top, and forward only when above the bottom.
            int scrollRange = getScrollRange(nestedScrollView);
            if (scrollRange > 0) {
                nodeInfo.info.setScrollable(true);
                if (nestedScrollView.getScrollY() > 0) {
                    nodeInfo.addAction(NodeAction.SCROLL_BACKWARD);
                    nodeInfo.addAction(NodeAction.SCROLL_UP);
                }
                if (nestedScrollView.getScrollY() < scrollRange) {
                    nodeInfo.addAction(NodeAction.SCROLL_FORWARD);
                    nodeInfo.addAction(NodeAction.SCROLL_DOWN);
                }
            }
        }
    }

    @Override
    public final boolean performAction(View view, int action, Bundle bundle) {
        int target;
        // Delegate actions win. Only unhandled ones are treated as scrolls.
        if (super.performAction(view, action, bundle)) {
            return true;
        }
        NestedScrollView nestedScrollView = (NestedScrollView) view;
        if (!nestedScrollView.isEnabled()) {
            return false;
        }
        Rect rect = new Rect();
        // The visible height is used only when the view has no transform. Otherwise the full
        // height is used.
        int height = (nestedScrollView.getMatrix().isIdentity() && nestedScrollView.getGlobalVisibleRect(rect)) ? rect.height() : nestedScrollView.getHeight();
        // 4096 is scroll forward and 8192 is scroll backward. Scroll forward falls through to the
        // same code as scroll down.
        if (action != 4096) {
            if (action == 8192 || action == android.R.id.accessibilityActionScrollUp) {
                int scrollY = nestedScrollView.getScrollY();
                // One page is the height minus vertical padding. Example: height 800, padding
                // 20+20, scrollY 1000 gives a target of 240.
                target = Math.max(scrollY - (height - (nestedScrollView.getPaddingBottom() + nestedScrollView.getPaddingTop())), 0);
                // Returning false at a limit tells the service that nothing moved.
                if (target == nestedScrollView.getScrollY()) {
                    return false;
                }
                // The arguments are offsets from the current scroll position to the target.
                nestedScrollView.smoothScrollBy(0 - nestedScrollView.getScrollX(), target - nestedScrollView.getScrollY());
                return true;
            } else if (action != android.R.id.accessibilityActionScrollDown) {
                return false;
            }
        }
        int currentScrollY = nestedScrollView.getScrollY();
        target = Math.min(currentScrollY + (height - (nestedScrollView.getPaddingBottom() + nestedScrollView.getPaddingTop())), getScrollRange(nestedScrollView));
        if (target == nestedScrollView.getScrollY()) {
            return false;
        }
        nestedScrollView.smoothScrollBy(0 - nestedScrollView.getScrollX(), target - nestedScrollView.getScrollY());
        return true;
    }

    /** How far the view can scroll down: its child's height with margins, less the padded height. */
    public static int getScrollRange(NestedScrollView view) {
        if (view.getChildCount() == 0) {
            return 0;
        }
        View child = view.getChildAt(0);
        android.view.ViewGroup.MarginLayoutParams lp = (android.view.ViewGroup.MarginLayoutParams) child.getLayoutParams();
        int childSize = child.getHeight() + lp.topMargin + lp.bottomMargin;
        return Math.max(0, childSize - (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()));
    }
}
