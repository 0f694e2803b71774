package viewcompat;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import accessibility.NodeInfo;

/**
 * An {@link AccessibilityDelegateCompat} whose subclasses override the short hooks
 * initializeAccessibilityEvent, initializeNodeInfo and performAction; each hook's default is the
 * plain view behaviour.
 */
public abstract class AccessibilityDelegateWrapper extends AccessibilityDelegateCompat {
    /** The platform's default delegate: the view's own node info. */
    public final View.AccessibilityDelegate delegate = new View.AccessibilityDelegate();

    public void initializeAccessibilityEvent(View host, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(host, event);
    }

    public void initializeNodeInfo(View host, NodeInfo nodeInfo) {
        super.onInitializeAccessibilityNodeInfo(host, nodeInfo);
    }

    public boolean performAction(View host, int action, Bundle args) {
        return super.performAccessibilityAction(host, action, args);
    }

    @Override
    public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        initializeAccessibilityEvent(host, event);
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        initializeNodeInfo(host, new NodeInfo(info.unwrap()));
    }

    @Override
    public final boolean performAccessibilityAction(View host, int action, Bundle args) {
        return performAction(host, action, args);
    }
}
