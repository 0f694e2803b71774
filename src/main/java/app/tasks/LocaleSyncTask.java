/*
 * Moves app locales that appcompat stored for itself into the platform's per-app locale setting,
 * once, on API 33 and later. The enabled state of appcompat's metadata holder service component
 * marks whether this has already happened. While that component is not enabled, run reads the
 * current framework locales, copies the stored tags in only if the framework list is empty, and
 * then enables the component. On every path, older versions included, run ends by setting
 * ToggleListener.initialized.
 */
package app.tasks;

import android.app.LocaleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;
import android.util.Xml;

import androidx.core.os.LocaleListCompat;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class LocaleSyncTask implements Runnable {
    public final Context context;
    public LocaleSyncTask(Context context) { this.context = context; }
    @Override
    public final void run() {
        Context app = context;
        if (Build.VERSION.SDK_INT >= 33) {
            ComponentName serviceComponent = new ComponentName(app, "androidx.appcompat.app.AppLocalesMetadataHolderService");
            PackageManager pm = app.getPackageManager();
            // The component's enabled state persists across launches, so once it is enabled below,
            // later runs go straight to marking initialized.
            if (pm.getComponentEnabledSetting(serviceComponent) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                Object localeManager = null;
                LocaleListCompat frameworkLocales;
                if (Build.VERSION.SDK_INT >= 33) {
                    // Only the first live instance with a context is asked for the locale service.
                    for (WeakReference ref : ToggleListener.instances) {
                        // Cleared weak references and instances without a context are skipped, and
                        // the loop moves on to the next one.
                        ToggleListener listener = (ToggleListener) ref.get();
                        if (listener == null) {
                            continue;
                        }
                        ToggleListenerImpl toggleListener = (ToggleListenerImpl) listener;
                        
                        Context ctx = toggleListener.context;
                        if (ctx == null) continue;
                        
                        localeManager = ctx.getSystemService("locale");
                        break;
                    }
                    // With no live delegate, the app's own locale service is asked.
                    if (localeManager == null) localeManager = app.getSystemService("locale");
                    
                    if (localeManager != null) {
                        LocaleList frameworkList = ((LocaleManager) localeManager).getApplicationLocales();
                        frameworkLocales = LocaleListCompat.wrap(frameworkList);
                    } else {
                        frameworkLocales = LocaleListCompat.getEmptyLocaleList();
                    }
                } else {
                    frameworkLocales = ToggleListener.defaultLocales;
                    if (frameworkLocales == null) {
                        frameworkLocales = LocaleListCompat.getEmptyLocaleList();
                    }
                }
                // Locales already set in the framework win; the stored appcompat tags are applied
                // only when the framework list is empty.
                if (frameworkLocales.isEmpty()) {
                    String storedTags = readStoredAppLocales(app);
                    Object appLocaleManager = app.getSystemService("locale");
                    if (appLocaleManager != null) {
                        ((LocaleManager) appLocaleManager).setApplicationLocales(
                                LocaleList.forLanguageTags(storedTags));
                    }
                }
                // DONT_KILL_APP keeps the app's process alive while the component state changes.
                pm.setComponentEnabledSetting(serviceComponent,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            }
        }
        ToggleListener.initialized = true;
    }

    /**
     * The app locales appcompat stored for itself (its application_locales_record_file), as
     * language tags; "" when none are stored.
     */
    private static String readStoredAppLocales(Context context) {
        try (FileInputStream in = context.openFileInput(
                "androidx.appcompat.app.AppCompatDelegate.application_locales_record_file")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // The first locales start tag ends the scan with its application_locales value;
            // reaching END_DOCUMENT without one falls through to the empty result.
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && "locales".equals(parser.getName())) {
                    String tags = parser.getAttributeValue(null, "application_locales");
                    return tags != null ? tags : "";
                }
            }
        } catch (IOException | XmlPullParserException e) {
            // No record file, or an unreadable one: nothing stored.
        }
        return "";
    }
}
