package app.font;

import android.graphics.Typeface;

import w2.j_2;

public final class LoadedFontCallback extends j_2 {
    public final TextAppearance holder;
    public final j_2 delegate;

    public LoadedFontCallback(TextAppearance holder, j_2 delegate) {
        this.holder = holder;
        this.delegate = delegate;
    }

    /**
     * Failure also marks the font loaded, so loadFont stops retrying and returns whatever typeface
     * is stored.
     */
    @Override
    public final void N1(int result) {
        this.holder.fontLoaded = true;
        this.delegate.N1(result);
    }

    @Override
    public final void O1(Typeface typeface) {
        // The loaded font gets textStyle applied before it is forwarded, and it is reported as not
        // from the memory cache.
        this.holder.typeface = Typeface.create(typeface, this.holder.textStyle);
        this.holder.fontLoaded = true;
        this.delegate.P1(this.holder.typeface, false);
    }
}
