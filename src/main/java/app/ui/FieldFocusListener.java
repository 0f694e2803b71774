/*
 * When the field at index gains focus, a ProgressRunnable carrying that index, 4 and the whole
 * field array is posted to the field's queue. It then runs on the UI thread after the focus change
 * has been handled.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;

import common.ProgressRunnable;

public final class FieldFocusListener implements View.OnFocusChangeListener {
    public final EditText[] fields;
    public final int index;

    public FieldFocusListener(EditText[] fields, int index) {
        this.fields = fields;
        this.index = index;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            this.fields[this.index].post(new ProgressRunnable(this.index, 4, this.fields));
        }
    }
}
