package app.tasks;

import android.app.LocaleManager;
import android.os.LocaleList;

/** The framework's per-app locales (android.app.LocaleManager, API 33+). */
public final class LicenseRunnable {
    private LicenseRunnable() {
    }

    public static LocaleList toLocaleList(Object localeManager) {
        return ((LocaleManager) localeManager).getApplicationLocales();
    }

    public static void setApplicationLocales(Object localeManager, LocaleList locales) {
        ((LocaleManager) localeManager).setApplicationLocales(locales);
    }
}
