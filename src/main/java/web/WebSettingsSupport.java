/*
 * Turns on the WebView settings a scripted page relies on: JavaScript, DOM storage, and pages
 * opening further windows by themselves.
 */
package web;

import android.webkit.WebSettings;

/** What a checkout page needs of a WebView: scripts, DOM storage and windows it may open. */
public final class WebSettingsSupport {

    private WebSettingsSupport() {
    }

    public static void configure(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }
}
