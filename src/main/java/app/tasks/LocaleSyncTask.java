package app.tasks;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;

import java.lang.ref.WeakReference;

import locales.LocaleResult;
import locales.LocaleSnapshot;
import util.CursorUtils;

/**
 * Runs the framework locale migration at most once on API 33 and later. On every API level it then
 * sets ToggleListener.initialized.
 */
public final class LocaleSyncTask implements Runnable {
    public final Context context;
    public LocaleSyncTask(Context context) { this.context = context; }
    @Override
    public final void run() {
        Context app = context;
        if (Build.VERSION.SDK_INT >= 33) {
            ComponentName serviceComponent = new ComponentName(app, "androidx.appcompat.app.AppLocalesMetadataHolderService");
            PackageManager pm = app.getPackageManager();
            // The enabled state of this service component serves as the "already migrated" marker.
            // Once it is enabled, later runs skip this whole block.
            if (pm.getComponentEnabledSetting(serviceComponent) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                Object localeManager = null;
                LocaleResult frameworkLocales;
                if (CursorUtils.isPerAppLocaleSupported()) {
                    // Only the first live instance with a context is asked for the locale service.
                    for (WeakReference ref : ToggleListener.instances) {
                        ToggleListener listener = (ToggleListener) ref.get();
                        if (listener == null) {
                            continue;
                        }
                        ToggleListenerImpl toggleListener = (ToggleListenerImpl) listener;
                        
                        Context ctx = toggleListener.context;
                        if (ctx == null) continue;
                        
                        localeManager = ((Context) ctx).getSystemService("locale");
                        break;
                    }
                    // With no live delegate, the app's own locale service is asked.
                    if (localeManager == null) localeManager = app.getSystemService("locale");
                    
                    if (localeManager != null) {
                        LocaleList frameworkList = LicenseRunnable.toLocaleList(localeManager);
                        frameworkLocales = new LocaleResult(new LocaleSnapshot(frameworkList));
                    } else {
                        frameworkLocales = LocaleResult.EMPTY;
                    }
                } else {
                    frameworkLocales = ToggleListener.defaultLocales;
                    if (frameworkLocales == null) {
                        frameworkLocales = LocaleResult.EMPTY;
                    }
                }
                LocaleResult resolvedLocales = frameworkLocales;
                // Stored tags are copied to the framework only when the framework reports no
                // locales, so a locale already chosen there is never overwritten.
                if (resolvedLocales.list.isEmpty()) {
                    String storedTags = CursorUtils.getAppLocaleTag(app);
                    Object lm = app.getSystemService("locale");
                    if (lm != null) {
                        LicenseRunnable.setApplicationLocales(lm,
                                ValidationThread.parseTags(storedTags));
                    }
                }
                // The component is enabled even when no locale manager was found or nothing was
                // copied, so the migration is not retried. DONT_KILL_APP keeps the running process
                // alive.
                pm.setComponentEnabledSetting(serviceComponent,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            }
        }
        // This is set on every path, including devices below API 33.
        ToggleListener.initialized = true;
    }
}
