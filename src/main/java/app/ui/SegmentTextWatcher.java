/*
 * After each edit, hides the status view (8 is View.GONE) and, once the text is exactly four
 * characters, moves focus to nextField.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

public final class SegmentTextWatcher implements TextWatcher {
    public final EditText nextField;
    public final TextView statusView;

    public SegmentTextWatcher(TextView statusView, EditText nextField) {
        this.statusView = statusView;
        this.nextField = nextField;
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable s) {
        this.statusView.setVisibility(8);
        // Only a length of exactly four triggers the move, and a null nextField never moves focus.
        // The other two callbacks do nothing.
        if (s.length() == 4 && this.nextField != null) {
            this.nextField.requestFocus();
        }
    }
}
