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

    public static boolean isUpdateRequired(Context context) {
        return isMarkedOutdated(context);
    }
}
