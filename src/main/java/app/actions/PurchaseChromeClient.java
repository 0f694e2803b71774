/*
 * Handles WebView chrome events for the purchase screen, where the main WebView (kind 0) and a
 * separate popup WebView (kind 1) share one activity. Kind 0 answers a page's request for a new
 * window by handing over the activity's popupWebView and showing it. Kind 1 hides and blanks that
 * popup when its page calls window.close. Both kinds drive the same activity progress bar from
 * load progress.
 */
package app.actions;

import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.example.amblyo_math.PurchasePremiumActivity;

/**
 * Chrome client for the purchase screen: kind 0 serves the main WebView, kind 1 the popup WebView.
 */
public final class PurchaseChromeClient extends WebChromeClient {

    public final int kind;
    public final PurchasePremiumActivity activity;

    public PurchaseChromeClient(PurchasePremiumActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override public final void onCloseWindow(WebView window) {
        switch (kind) {
            case 1: {
                Log.d("AmblyoPurchase", "Popup window.close() — hiding popup");
                PurchasePremiumActivity host = activity;
                host.popupWebView.setVisibility(View.GONE);
                // Loading about:blank replaces the closed page, so none of it stays loaded while
                // the popup is hidden.
                host.popupWebView.loadUrl("about:blank");
                return;
            }
            default:
                super.onCloseWindow(window);
        }
    }

    @Override public final void onProgressChanged(WebView view, int newProgress) {
        switch (kind) {
            case 0:
                PurchasePremiumActivity host = activity;
                // The bar shows below 100 and hides at exactly 100. For example, 40 makes it
                // visible at 40, and the final 100 hides it.
                if (newProgress < 100) {
                    host.progressBar.setVisibility(View.VISIBLE);
                    host.progressBar.setProgress(newProgress);
                } else {
                    host.progressBar.setVisibility(View.GONE);
                }
                return;
            default:
                host = activity;
                if (newProgress < 100) {
                    host.progressBar.setVisibility(View.VISIBLE);
                    host.progressBar.setProgress(newProgress);
                } else {
                    host.progressBar.setVisibility(View.GONE);
                }
        }
    }

    @Override public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        switch (kind) {
            case 0:
                Log.d("AmblyoPurchase", "onCreateWindow — showing popup WebView");
                WebView.WebViewTransport transport =
                        (WebView.WebViewTransport) resultMsg.obj;
                // setWebView must come before sendToTarget so the pending window attaches to the
                // popup, and returning true tells WebView that a window was supplied. With no
                // transport, returning false refuses the window.
                if (transport != null) {
                    PurchasePremiumActivity host = activity;
                    transport.setWebView(host.popupWebView);
                    resultMsg.sendToTarget();
                    host.popupWebView.setVisibility(View.VISIBLE);
                    return true;
                }
                return false;
            default:
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }
    }
}
