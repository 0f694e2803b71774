/*
 * Reads a text appearance style resource once into fields and turns it into typeface, size,
 * colour, shadow and letter spacing on a TextPaint. A typeface is resolved in one of three ways. A
 * cached resource font is loaded synchronously, a restricted context or absent font gets a
 * family-name or typeface-index fallback, and otherwise an asynchronous fetch is started. The
 * fontLoaded flag is shared with LoadedFontCallback, and once it is set loadFont returns the
 * stored typeface without loading again. updatePaintWithFont applies the fallback at once and
 * re-applies the loaded font later through ApplyFontCallback.
 */
package app.font;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.util.Log;

import com.google.android.material.resources.MaterialResources;
import com.google.android.material.resources.TextAppearanceFontCallback;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.provider.FontsContractCompat.FontRequestCallback;

import com.example.amblyo_math.R;

public final class TextAppearance {
    public final String fontFamily;
    /**
     * 0 means the font attribute is not a font resource, and the async fetch then reports the
     * fallback at once.
     */
    public final int fontResId;
    /**
     * Null until a font is loaded or createFallbackTypeface runs. After that it always has the
     * text style applied.
     */
    public Typeface typeface;
    /**
     * A dimension already converted to pixels, or 0 when the style does not set it.
     */
    public float textSize;
    public final int textStyle;
    public final int typefaceIndex;
    public ColorStateList textColor;
    public final ColorStateList shadowColor;
    public final float shadowDx;
    public final float shadowDy;
    public final float shadowRadius;
    public final float letterSpacing;
    public final boolean hasLetterSpacing;
    /**
     * Set by loadFont, loadFontAsync and LoadedFontCallback, success or failure alike. It is never
     * reset, so each instance resolves its font at most once.
     */
    public boolean fontLoaded = false;

    public TextAppearance(Context context, int resId) {
        // The typed array must be recycled before the second read below.
        TypedArray a = context.obtainStyledAttributes(resId, R.styleable.TextAppearance);
        this.textSize = a.getDimension(R.styleable.TextAppearance_android_textSize, 0.0f);
        this.textColor = MaterialResources.getColorStateList(context, a, R.styleable.TextAppearance_android_textColor);
        MaterialResources.getColorStateList(context, a, R.styleable.TextAppearance_android_textColorHint);
        MaterialResources.getColorStateList(context, a, R.styleable.TextAppearance_android_textColorLink);
        // Typeface style bits, with 0 for normal. applyTypefaceToPaint fakes any bit the typeface
        // lacks.
        this.textStyle = a.getInt(R.styleable.TextAppearance_android_textStyle, 0);
        // Defaults to 1, which createFallbackTypeface maps to sans serif.
        this.typefaceIndex = a.getInt(R.styleable.TextAppearance_android_typeface, 1);
        // When both font attributes are set, fontFamily takes precedence over android:fontFamily.
        int fontFamilyId = a.hasValue(R.styleable.TextAppearance_fontFamily) ? R.styleable.TextAppearance_fontFamily : R.styleable.TextAppearance_android_fontFamily;
        this.fontResId = a.getResourceId(fontFamilyId, 0);
        // Used only as a system family name for the fallback and in log messages.
        this.fontFamily = a.getString(fontFamilyId);
        a.getBoolean(R.styleable.TextAppearance_textAllCaps, false);
        this.shadowColor = MaterialResources.getColorStateList(context, a, R.styleable.TextAppearance_android_shadowColor);
        this.shadowDx = a.getFloat(R.styleable.TextAppearance_android_shadowDx, 0.0f);
        this.shadowDy = a.getFloat(R.styleable.TextAppearance_android_shadowDy, 0.0f);
        this.shadowRadius = a.getFloat(R.styleable.TextAppearance_android_shadowRadius, 0.0f);
        a.recycle();
        // Letter spacing exists on the paint only from API 21. hasLetterSpacing keeps an unset
        // value apart from an explicit 0, so an unset value leaves the paint's spacing alone.
        if (Build.VERSION.SDK_INT >= 21) {
            TypedArray aLs = context.obtainStyledAttributes(resId, R.styleable.MaterialTextAppearance);
            this.hasLetterSpacing = aLs.hasValue(R.styleable.MaterialTextAppearance_android_letterSpacing);
            this.letterSpacing = aLs.getFloat(R.styleable.MaterialTextAppearance_android_letterSpacing, 0.0f);
            aLs.recycle();
        } else {
            this.hasLetterSpacing = false;
            this.letterSpacing = 0.0f;
        }
    }

    public final void createFallbackTypeface() {
        // Leaves an already resolved typeface, such as a loaded font, unchanged. The family name
        // is tried before the index mapping.
        if (this.typeface == null && this.fontFamily != null) {
            this.typeface = Typeface.create(this.fontFamily, this.textStyle);
        }
        if (this.typeface == null) {
            // Index 1 gives sans serif, 2 serif and 3 monospace. Any other value, 0 for example,
            // gives the default typeface, which is then styled below.
            if (this.typefaceIndex == 1) {
                this.typeface = Typeface.SANS_SERIF;
            } else if (this.typefaceIndex == 2) {
                this.typeface = Typeface.SERIF;
            } else if (this.typefaceIndex != 3) {
                this.typeface = Typeface.DEFAULT;
            } else {
                this.typeface = Typeface.MONOSPACE;
            }
            this.typeface = Typeface.create(this.typeface, this.textStyle);
        }
    }

    public final Typeface loadFont(Context context) {
        // Repeat calls, including after a failed load, return the stored typeface without touching
        // resources.
        if (this.fontLoaded) {
            return this.typeface;
        }
        // A restricted context may not read font resources, so it goes straight to the fallback.
        if (!context.isRestricted()) {
            try {
                // Blocking load. When it throws, the previous typeface stays. When it returns
                // null, the fallback below fills it in.
                this.typeface = ResourcesCompat.getFont(context, this.fontResId);
                if (this.typeface != null) {
                    this.typeface = Typeface.create(this.typeface, this.textStyle);
                }
            } catch (UnsupportedOperationException | Resources.NotFoundException e) {
            } catch (Exception e) {
                Log.d("TextAppearance", "Error loading font " + this.fontFamily, e);
            }
        }
        createFallbackTypeface();
        // Set after the fallback, so a failed load is never retried.
        this.fontLoaded = true;
        return this.typeface;
    }

    public final void loadFontAsync(Context context, TextAppearanceFontCallback callback) {
        // A font already in memory is resolved synchronously. Otherwise the fallback typeface is
        // in place before any fetch starts.
        if (isFontResourceAvailable(context)) {
            loadFont(context);
        } else {
            createFallbackTypeface();
        }
        // With no font resource there is nothing to fetch, so the fallback is reported as final.
        if (this.fontResId == 0) {
            this.fontLoaded = true;
        }
        if (this.fontLoaded) {
            // Reported synchronously with fromMemoryCache true, so the callback may run before
            // this method returns.
            callback.onFontRetrieved(this.typeface, true);
            return;
        }
        try {
            ResourcesCompat.FontCallback customCallback = new LoadedFontCallback(this, callback);
            if (context.isRestricted()) {
                // The failure is posted through the callback rather than thrown, so the caller
                // sees the same asynchronous failure path as a failed fetch.
                customCallback.callbackFailAsync(FontRequestCallback.FAIL_REASON_SECURITY_VIOLATION, null);
            } else {
                // Asynchronous fetch. LoadedFontCallback stores the result and marks the holder
                // loaded before the caller's callback runs.
                ResourcesCompat.getFont(context, this.fontResId, customCallback, null);
            }
        } catch (Resources.NotFoundException e) {
            // Both catch paths mark the holder loaded so the fallback typeface stays final, then
            // report a failure reason synchronously.
            this.fontLoaded = true;
            callback.onFontRetrievalFailed(FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND);
        } catch (Exception e) {
            Log.d("TextAppearance", "Error loading font " + this.fontFamily, e);
            this.fontLoaded = true;
            callback.onFontRetrievalFailed(FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
        }
    }

    /**
     * Checks the memory cache only and never starts a load. It returns false when there is no font
     * resource or the context is restricted.
     */
    public final boolean isFontResourceAvailable(Context context) {
        Typeface typeface = null;
        if (this.fontResId != 0) {
            if (!context.isRestricted()) {
                typeface = ResourcesCompat.getCachedFont(context, this.fontResId);
            }
        }
        return typeface != null;
    }

    public final void applyDrawState(Context context, TextPaint tp, TextAppearanceFontCallback callback) {
        // The font goes first. Colours are then picked for the paint's current drawable state,
        // with black when no text colour is set.
        updatePaintWithFont(context, tp, callback);
        if (this.textColor != null) {
            tp.setColor(this.textColor.getColorForState(tp.drawableState, this.textColor.getDefaultColor()));
        } else {
            tp.setColor(Color.BLACK);
        }
        int colorInt = 0;
        if (this.shadowColor != null) {
            colorInt = this.shadowColor.getColorForState(tp.drawableState, this.shadowColor.getDefaultColor());
        }
        // A shadow radius of 0 removes the shadow layer. Without a shadow colour the colour is 0,
        // which is transparent.
        tp.setShadowLayer(this.shadowRadius, this.shadowDx, this.shadowDy, colorInt);
    }

    public final void updatePaintWithFont(Context context, TextPaint tp, TextAppearanceFontCallback callback) {
        if (isFontResourceAvailable(context)) {
            // The cached font is applied directly, and the caller's callback is not invoked on
            // this path.
            applyTypefaceToPaint(context, tp, loadFont(context));
            return;
        }
        createFallbackTypeface();
        applyTypefaceToPaint(context, tp, this.typeface);
        // If loadFontAsync finds the font already settled, ApplyFontCallback fires at once and
        // applies the same typeface to the paint again.
        loadFontAsync(context, new ApplyFontCallback(this, context, tp, callback));
    }

    public final void applyTypefaceToPaint(Context context, TextPaint tp, Typeface tf) {
        Typeface adapted = maybeCopyWithFontWeightAdjustment(context.getResources().getConfiguration(), tf);
        if (adapted == null) {
            adapted = tf;
        }
        tp.setTypeface(adapted);
        // Style bits requested but missing from the typeface are synthesised. For example,
        // textStyle BOLD|ITALIC (3) with a BOLD typeface (1) gives 2, so the text is skewed by
        // -0.25 and not fake-bolded.
        int fakeStyle = this.textStyle & ~adapted.getStyle();
        tp.setFakeBoldText((fakeStyle & Typeface.BOLD) != 0);
        tp.setTextSkewX((fakeStyle & Typeface.ITALIC) != 0 ? -0.25f : 0.0f);
        tp.setTextSize(this.textSize);
        if (Build.VERSION.SDK_INT >= 21 && this.hasLetterSpacing) {
            tp.setLetterSpacing(this.letterSpacing);
        }
    }

    /**
     * The typeface with the system's font weight adjustment (bold text setting, API 31+) applied,
     * or null when there is none to apply.
     */
    private static Typeface maybeCopyWithFontWeightAdjustment(Configuration config, Typeface typeface) {
        if (Build.VERSION.SDK_INT < 31 || typeface == null
                || config.fontWeightAdjustment == Configuration.FONT_WEIGHT_ADJUSTMENT_UNDEFINED
                || config.fontWeightAdjustment == 0) {
            return null;
        }
        // Weight is clamped to 1..1000. For example, 400 with an adjustment of 300 gives 700, and
        // 900 with 300 gives 1200, clamped to 1000.
        int weight = Math.max(1, Math.min(1000, typeface.getWeight() + config.fontWeightAdjustment));
        return Typeface.create(typeface, weight, typeface.isItalic());
    }
}
