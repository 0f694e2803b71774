/*
 * Tracks the signed-in user through one int in the prefs, with -1 as the empty value; every method
 * reads or writes that single key.
 */
package app.tasks;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user: prefs file "user_prefs", key "current_user_id", -1 when nobody is signed in.
 * (The licence itself is app.license.LicenseClient's.)
 */
public final class LicenseManager {
    public final SharedPreferences prefs;

    public LicenseManager(Context context) {
        this.prefs = context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
    }

    public boolean hasUser() {
        return getUserId() != -1;
    }

    public int getUserId() {
        return prefs.getInt("current_user_id", -1);
    }

    public void clearUser() {
        // Writes -1 instead of removing the key, and getUserId reads that the same as an absent
        // key.
        prefs.edit().putInt("current_user_id", -1).apply();
    }
}
