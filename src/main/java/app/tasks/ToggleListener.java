/*
 * Every delegate adds itself at construction to a shared list of weak references, so delegates can
 * still be garbage collected. The list is copy-on-write, so it can be walked while other threads
 * add to it. The two volatile fields make their latest writes visible across threads.
 */
package app.tasks;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import androidx.core.os.LocaleListCompat;

/**
 * The app-wide locale state of the live UI delegates: the delegates themselves (weakly held),
 * the app locales requested in this process, and whether the framework sync has run.
 */
public abstract class ToggleListener {
    /** Every delegate created and not yet collected. */
    public static final List<WeakReference<ToggleListener>> instances = new CopyOnWriteArrayList<>();
    /** The app locales requested in this process; null when none were. */
    public static volatile LocaleListCompat defaultLocales;
    /** Set once LocaleSyncTask has run. */
    public static volatile boolean initialized;

    protected ToggleListener() {
        // This runs before any subclass constructor body, so the entry exists even if that
        // constructor later throws.
        instances.add(new WeakReference<>(this));
    }
}
