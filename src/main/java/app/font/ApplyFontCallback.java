/*
 * Wraps another font callback so that a typeface arriving later is applied to a specific paint. On
 * success it first styles the held paint through the text appearance's applyTypefaceToPaint, then
 * forwards the typeface and the cache flag unchanged. On failure it only forwards the failure
 * code, so the paint keeps whatever typeface it already had.
 */
package app.font;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearanceFontCallback;

public final class ApplyFontCallback extends TextAppearanceFontCallback {
    public final TextAppearance appearance;
    public final Context context;
    public final TextPaint paint;
    public final TextAppearanceFontCallback delegate;

    public ApplyFontCallback(TextAppearance holder, Context context, TextPaint paint, TextAppearanceFontCallback delegate) {
        this.appearance = holder;
        this.context = context;
        this.paint = paint;
        this.delegate = delegate;
    }

    @Override
    public final void onFontRetrievalFailed(int result) {
        this.delegate.onFontRetrievalFailed(result);
    }

    @Override
    public final void onFontRetrieved(Typeface typeface, boolean fromMemoryCache) {
        // Applying before forwarding means the delegate already sees the paint carrying the new
        // typeface, size and fake style.
        this.appearance.applyTypefaceToPaint(this.context, this.paint, typeface);
        this.delegate.onFontRetrieved(typeface, fromMemoryCache);
    }
}
