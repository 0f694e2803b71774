package app.font;

import android.graphics.Typeface;

import h2.b_2;
import h2.c_2;

import w2.j_2;

public final class GuardedFontCallback extends j_2 {
    public boolean cancelled;
    public final Typeface fallbackTypeface;
    public final b_2 holder;

    public GuardedFontCallback(b_2 holder, Typeface fallback) {
        this.fallbackTypeface = fallback;
        this.holder = holder;
    }

    /**
     * Once cancelled is set, neither a failure nor a late success reaches the selector. On failure
     * the fallback typeface is offered in place of the loaded one.
     */
    @Override
    public final void N1(int reason) {
        if (!this.cancelled) {
            c_2 selector = (c_2) this.holder.f;
            if (selector.k(this.fallbackTypeface)) {
                selector.i(false);
            }
        }
    }

    @Override
    public final void P1(Typeface typeface, boolean fromMemoryCache) {
        if (!this.cancelled) {
            c_2 selector = (c_2) this.holder.f;
            if (selector.k(typeface)) {
                selector.i(false);
            }
        }
    }
}
