/*
 * Binds a delegate to its context; the inherited constructor first adds it to the shared list.
 */
package app.tasks;

import android.content.Context;

/** A UI delegate over a context (an activity or dialog), listed in {@link ToggleListener#instances}. */
public class ToggleListenerImpl extends ToggleListener {
    public final Context context;

    public ToggleListenerImpl(Context context) {
        this.context = context;
    }
}
