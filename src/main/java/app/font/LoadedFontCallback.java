/*
 * Adapts a ResourcesCompat font callback to a text appearance callback. It writes the outcome into
 * the shared holder before forwarding. Success stores the styled typeface and reports it as not
 * from the memory cache. Failure forwards only the reason.
 */
package app.font;

import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.resources.TextAppearanceFontCallback;

public final class LoadedFontCallback extends ResourcesCompat.FontCallback {
    public final TextAppearance holder;
    public final TextAppearanceFontCallback delegate;

    public LoadedFontCallback(TextAppearance holder, TextAppearanceFontCallback delegate) {
        this.holder = holder;
        this.delegate = delegate;
    }

    @Override
    public final void onFontRetrievalFailed(int result) {
        // Marking the holder loaded even on failure makes later loadFont calls return the current
        // fallback typeface instead of fetching again.
        this.holder.fontLoaded = true;
        this.delegate.onFontRetrievalFailed(result);
    }

    @Override
    public final void onFontRetrieved(Typeface typeface) {
        // The raw font carries no text style, so the holder's textStyle bits are applied here
        // before the typeface is cached and forwarded.
        this.holder.typeface = Typeface.create(typeface, this.holder.textStyle);
        this.holder.fontLoaded = true;
        this.delegate.onFontRetrieved(this.holder.typeface, false);
    }
}
