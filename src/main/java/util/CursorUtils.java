package util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.provider.Settings;

import androidx.core.content.res.ResourcesCompat;
import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;

import kotlin.jvm.internal.Intrinsics;

/**
 * Small static helpers shared by the app (cursor columns, Room queries, null checks, device id,
 * the cached update flag), and the base of the app's font callbacks: a
 * {@link ResourcesCompat.FontCallback} whose results arrive in {@link #O1} and {@link #N1}, and
 * whose material-style two-argument result is {@link #P1}.
 */
public abstract class CursorUtils extends ResourcesCompat.FontCallback {

    /** The font loaded; material-style callbacks also get {@link #P1}. */
    public void O1(Typeface typeface) {
        P1(typeface, false);
    }

    /** The font could not be loaded; reason is one of FontsContractCompat's FAIL_REASON_ codes. */
    public void N1(int reason) {
    }

    /** The font, and whether it came from the memory cache. */
    public void P1(Typeface typeface, boolean fromMemoryCache) {
    }

    @Override
    public final void onFontRetrieved(Typeface typeface) {
        O1(typeface);
    }

    @Override
    public final void onFontRetrievalFailed(int reason) {
        N1(reason);
    }

    /** Posts a failure with this reason to the main thread. */
    public final void v(int reason) {
        callbackFailAsync(reason, null);
    }

    /** Delivers a loaded typeface (the body of the runnable that callbackSuccessAsync posts). */
    public final void applyTypeface(Typeface typeface) {
        onFontRetrieved(typeface);
    }

    public static int E0(Cursor cursor, String column) {
        return CursorUtil.getColumnIndexOrThrow(cursor, column);
    }

    public static Cursor b2(RoomDatabase db, SupportSQLiteQuery query) {
        return DBUtil.query(db, query, false, null);
    }

    public static void G(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void H(Object value, String parameter) {
        Intrinsics.checkNotNullParameter(value, parameter);
    }

    public static void checkParameterNotNull(Object value, String parameter) {
        Intrinsics.checkNotNullParameter(value, parameter);
    }

    public static void requireNonNullParameter(Object value, String parameter) {
        Intrinsics.checkNotNullParameter(value, parameter);
    }

    public static void checkValueNotNull(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void requireNonNullValue(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    /** The device's ANDROID_ID, the id the licence server knows this device by. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "unknown";
    }

    /** True when the last version check stored that this version is below the required minimum. */
    public static boolean isMarkedOutdated(Context context) {
        return context.getSharedPreferences("AmblyoMathPreferences", Context.MODE_PRIVATE)
                .getBoolean("version_outdated", false);
    }

    /** The colour state list at index, resolving theme references (material's MaterialResources). */
    public static android.content.res.ColorStateList C0(Context context, android.content.res.TypedArray a, int index) {
        return com.google.android.material.resources.MaterialResources.getColorStateList(context, a, index);
    }

    /** Same as {@link #C0}. */
    public static android.content.res.ColorStateList getColorStateList(Context context, android.content.res.TypedArray a, int index) {
        return C0(context, a, index);
    }

    /**
     * The typeface with the system's font weight adjustment (bold text setting, API 31+) applied,
     * or null when there is none to apply.
     */
    public static Typeface B1(android.content.res.Configuration config, Typeface typeface) {
        if (android.os.Build.VERSION.SDK_INT < 31 || typeface == null
                || config.fontWeightAdjustment == android.content.res.Configuration.FONT_WEIGHT_ADJUSTMENT_UNDEFINED
                || config.fontWeightAdjustment == 0) {
            return null;
        }
        int weight = Math.max(1, Math.min(1000, typeface.getWeight() + config.fontWeightAdjustment));
        return Typeface.create(typeface, weight, typeface.isItalic());
    }

    /** Styled attributes, checking that the theme is a MaterialComponents one. */
    public static android.content.res.TypedArray obtainStyledAttributes(Context context, android.util.AttributeSet attrs,
            int[] styleable, int defStyleAttr, int defStyleRes) {
        return com.google.android.material.internal.ThemeEnforcement.obtainStyledAttributes(
                context, attrs, styleable, defStyleAttr, defStyleRes);
    }

    public static void setButtonTintList(android.widget.CompoundButton button, android.content.res.ColorStateList tint) {
        androidx.core.widget.CompoundButtonCompat.setButtonTintList(button, tint);
    }

    /** The colour of a theme attribute as seen from the view's context. */
    public static int getThemeColor(android.view.View view, int attr) {
        return com.google.android.material.color.MaterialColors.getColor(view, attr);
    }

    /** overlay at the given alpha fraction composited over background. */
    public static int layerColors(int background, int overlay, float alpha) {
        return com.google.android.material.color.MaterialColors.layer(background, overlay, alpha);
    }

    /** True where the framework keeps per-app locales (LocaleManager, API 33+). */
    public static boolean isPerAppLocaleSupported() {
        return android.os.Build.VERSION.SDK_INT >= 33;
    }

    /**
     * The app locales appcompat stored for itself (its application_locales_record_file), as
     * language tags; "" when none are stored.
     */
    public static String getAppLocaleTag(Context context) {
        try (java.io.FileInputStream in = context.openFileInput(
                "androidx.appcompat.app.AppCompatDelegate.application_locales_record_file")) {
            org.xmlpull.v1.XmlPullParser parser = android.util.Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            while (parser.next() != org.xmlpull.v1.XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == org.xmlpull.v1.XmlPullParser.START_TAG && "locales".equals(parser.getName())) {
                    String tags = parser.getAttributeValue(null, "application_locales");
                    return tags != null ? tags : "";
                }
            }
        } catch (java.io.IOException | org.xmlpull.v1.XmlPullParserException e) {
            // No record file, or an unreadable one: nothing stored.
        }
        return "";
    }
}
