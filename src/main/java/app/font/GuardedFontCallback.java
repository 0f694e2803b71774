package app.font;

import android.graphics.Typeface;

import com.google.android.material.internal.CollapsingTextHelper;

import com.google.android.material.resources.TextAppearanceFontCallback;

public final class GuardedFontCallback extends TextAppearanceFontCallback {
    public boolean cancelled;
    public final Typeface fallbackTypeface;
    public final CollapsingTextHelper holder;

    public GuardedFontCallback(CollapsingTextHelper holder, Typeface fallback) {
        this.fallbackTypeface = fallback;
        this.holder = holder;
    }

    /**
     * Once cancelled is set, neither a failure nor a late success reaches the helper. On failure
     * the fallback typeface is offered in place of the loaded one.
     */
    @Override
    public final void onFontRetrievalFailed(int reason) {
        if (!this.cancelled) {
            this.holder.setCollapsedTypeface(this.fallbackTypeface);
        }
    }

    @Override
    public final void onFontRetrieved(Typeface typeface, boolean fromMemoryCache) {
        if (!this.cancelled) {
            this.holder.setCollapsedTypeface(typeface);
        }
    }
}
