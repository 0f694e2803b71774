/*
 * Makes the window's decor view fit system bar insets, keeping content out from under them.
 */
package app.ui;

import android.view.Window;

public abstract class WindowFit {
    public static void fitWindowToSystem(Window window) { window.setDecorFitsSystemWindows(true); }
}
