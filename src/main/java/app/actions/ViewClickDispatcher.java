/*
 * Dispatches view clicks by kind, casting target to the view or activity each body acts on. Kind 0
 * backs out of the purchase screen one step at a time, kind 1 clears a text field, kind 2 toggles
 * an autocomplete drop-down, and any other kind toggles password masking. The text-field kinds
 * call refreshEndIconDrawableState after changing the field so the end icon matches its new state.
 */
package app.actions;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.example.amblyo_math.PurchasePremiumActivity;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Merged {@link android.view.View.OnClickListener}s; {@code kind} selects which body runs.
 */
public final class ViewClickDispatcher implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public ViewClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override public final void onClick(View view) {
        switch (kind) {
            case 0: {
                PurchasePremiumActivity host = (PurchasePremiumActivity) target;
                // An open popup is closed first; the cancel dialog appears only on a later press,
                // when no popup is showing.
                if (host.popupWebView.getVisibility() == View.VISIBLE) {
                    host.popupWebView.setVisibility(View.GONE);
                    host.popupWebView.loadUrl("about:blank");
                } else {
                    host.showCancelDialog();
                }
                return;
            }
            case 1: {
                TextInputLayout host = (TextInputLayout) target;
                EditText editText = host.getEditText();
                if (editText == null) return;
                Editable text = editText.getText();
                if (text != null) text.clear();
                host.refreshEndIconDrawableState();
                return;
            }
            case 2: {
                AutoCompleteTextView host = (AutoCompleteTextView) target;
                if (host.isPopupShowing()) host.dismissDropDown(); else host.showDropDown();
                return;
            }
            default: {
                TextInputLayout host = (TextInputLayout) target;
                if (host.getEditText() == null) return;
                // The cursor end is saved because swapping the transformation method can reset the
                // selection. A negative value means there is no selection, and it is not restored.
                int sel = host.getEditText().getSelectionEnd();
                // PasswordTransformationMethod means "currently hidden" → swap to null means "show" and vice-versa.
                boolean hidden = host.getEditText() != null
                        && host.getEditText().getTransformationMethod() instanceof PasswordTransformationMethod;
                host.getEditText().setTransformationMethod(hidden
                        ? null
                        : PasswordTransformationMethod.getInstance());
                if (sel >= 0) host.getEditText().setSelection(sel);
                host.refreshEndIconDrawableState();
            }
        }
    }
}
