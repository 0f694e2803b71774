/*
 * Keeps EditText calls that need API level 26 in one place, so callers can guard them with a
 * single version check.
 */
package app.tasks;

import android.os.Build;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.RequiresApi;

/** Small EditText settings that need a newer API level than the app's minimum. */
public final class EditTextHelper {

    private EditTextHelper() {
    }

    /** A transaction ID is not something autofill should offer or keep. */
    @RequiresApi(Build.VERSION_CODES.O)
    public static void configureForApi26(EditText input) {
        // Callers must first check that Build.VERSION.SDK_INT is at least O; the annotation only
        // drives lint.
        input.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
    }
}
