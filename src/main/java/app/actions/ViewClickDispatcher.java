package app.actions;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.example.amblyo_math.PurchasePremiumActivity;

import r2.v_2;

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
                if (host.popupWebView.getVisibility() == View.VISIBLE) {
                    host.popupWebView.setVisibility(View.GONE);
                    host.popupWebView.loadUrl("about:blank");
                } else {
                    host.showCancelDialog();
                }
                return;
            }
            case 1: {
                r2.d_2 host = (r2.d_2) target;
                EditText editText = host.i;
                if (editText == null) return;
                Editable c = editText.getText();
                if (c != null) c.clear();
                host.q();
                return;
            }
            case 2: {
                r2.l_2 host = (r2.l_2) target;
                host.u();
                return;
            }
            default: {
                v_2 host = (v_2) target;
                if (host.f == null) return;
                int sel = host.f.getSelectionEnd();
                // PasswordTransformationMethod means "currently hidden" → swap to null means "show" and vice-versa.
                boolean hidden = host.f != null
                        && host.f.getTransformationMethod() instanceof PasswordTransformationMethod;
                host.f.setTransformationMethod(hidden
                        ? null
                        : PasswordTransformationMethod.getInstance());
                if (sel >= 0) host.f.setSelection(sel);
                host.q();
            }
        }
    }
}
