package app.font;

import android.graphics.Typeface;

import com.google.android.material.internal.CollapsingTextHelper;

import w2.j_2;

public final class GuardedFontCallback extends j_2 {
    public boolean cancelled;
    public final Typeface fallbackTypeface;
    public final CollapsingTextHelper holder;

    public GuardedFontCallback(CollapsingTextHelper holder, Typeface fallback) {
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
            this.holder.setCollapsedTypeface(this.fallbackTypeface);
        }
    }

    @Override
    public final void P1(Typeface typeface, boolean fromMemoryCache) {
        if (!this.cancelled) {
            this.holder.setCollapsedTypeface(typeface);
        }
    }
}
