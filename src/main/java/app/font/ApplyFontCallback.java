package app.font;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import w2.j_2;

public final class ApplyFontCallback extends j_2 {
    public final TextAppearance appearance;
    public final Context context;
    public final TextPaint paint;
    public final j_2 delegate;

    public ApplyFontCallback(TextAppearance holder, Context context, TextPaint paint, j_2 delegate) {
        this.appearance = holder;
        this.context = context;
        this.paint = paint;
        this.delegate = delegate;
    }

    @Override
    public final void N1(int result) {
        this.delegate.N1(result);
    }

    /**
     * The paint is updated before the delegate is told. On failure the paint keeps the fallback
     * typeface that updatePaintWithFont already set.
     */
    @Override
    public final void P1(Typeface typeface, boolean fromMemoryCache) {
        this.appearance.applyTypefaceToPaint(this.context, this.paint, typeface);
        this.delegate.P1(typeface, fromMemoryCache);
    }
}
