/*
 * Static, stateless helpers that read the device's ANDROID_ID setting and the version_outdated
 * flag stored in the AmblyoMathPreferences file.
 */
package util;

import android.content.Context;
import android.provider.Settings;

/** Small static helpers shared by the app: the device id and the cached update flag. */
public final class CursorUtils {

    private CursorUtils() {
    }

    /** The device's ANDROID_ID, the id the licence server knows this device by. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Never returns null: a device with no id gets the literal "unknown", and every such
        // device then shares that value.
        return id != null ? id : "unknown";
    }

    /** True when the last version check stored that this version is below the required minimum. */
    public static boolean isMarkedOutdated(Context context) {
        // A missing key reads as false, so a device that never stored a check result counts as up
        // to date.
        return context.getSharedPreferences("AmblyoMathPreferences", Context.MODE_PRIVATE)
                .getBoolean("version_outdated", false);
    }
}
