package accessibility;

import android.view.accessibility.AccessibilityRecord;

import androidx.core.view.accessibility.AccessibilityRecordCompat;

/** Scroll limits of an accessibility record. */
public final class AccessibilityRecords {
    private AccessibilityRecords() {
    }

    public static void setMaxScrollX(AccessibilityRecord record, int maxScrollX) {
        AccessibilityRecordCompat.setMaxScrollX(record, maxScrollX);
    }

    public static void setMaxScrollY(AccessibilityRecord record, int maxScrollY) {
        AccessibilityRecordCompat.setMaxScrollY(record, maxScrollY);
    }
}
