/*
 * Pressing backspace in an empty field moves focus to the field given as nextField and puts the
 * cursor at the end of its text.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public final class BackspaceKeyListener implements View.OnKeyListener {
    public final EditText[] fields;
    public final int index;
    public final EditText nextField;

    public BackspaceKeyListener(EditText[] fields, int index, EditText nextField) {
        this.fields = fields;
        this.index = index;
        this.nextField = nextField;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // 67 is KeyEvent.KEYCODE_DEL and action 0 is ACTION_DOWN, so only the key press is
        // handled. Returning true consumes it; otherwise the key is left to normal editing.
        if (keyCode == 67 && event.getAction() == 0) {
            EditText editText = this.fields[this.index];
            if (editText.getText().length() == 0 && this.nextField != null) {
                this.nextField.requestFocus();
                this.nextField.setSelection(this.nextField.getText().length());
                return true;
            }
        }
        return false;
    }
}
