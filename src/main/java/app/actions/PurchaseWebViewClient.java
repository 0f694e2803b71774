package app.actions;

import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.amblyo_math.PurchasePremiumActivity;

import app.tasks.ActionRunnable;

/**
 * WebView client for the purchase screen: kind 0 serves the main WebView, any other kind the popup WebView.
 * Only http(s) and about: URLs are loaded in the WebView; other schemes are blocked.
 */
public final class PurchaseWebViewClient extends WebViewClient {

    public final int kind;
    public final PurchasePremiumActivity activity;

    public PurchaseWebViewClient(PurchasePremiumActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override public final void onReceivedError(WebView view,
                                                WebResourceRequest request,
                                                WebResourceError error) {
        switch (kind) {
            case 0:
                // Failures of subresources such as images are ignored; only the page itself
                // counts.
                if (request != null && request.isForMainFrame()) {
                    Log.e("AmblyoPurchase", "Main WebView load error");
                    PurchasePremiumActivity host = activity;
                    host.runOnUiThread(new ActionRunnable(host, 4,
                            "Failed to load payment page. Please check your connection."));
                }
                return;
            default:
                if (request != null && request.isForMainFrame()) {
                    Log.e("AmblyoPurchase", "Popup WebView load error");
                }
        }
    }

    @Override public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (kind) {
            case 0:
                // A null request falls back to normal loading.
                if (request == null) return false;
                String mainUrl = request.getUrl().toString();
                Log.d("AmblyoPurchase", "Main navigating to: " + mainUrl);
                // Returning true stops the WebView from loading the URL, and nothing here opens it
                // elsewhere. So an intent: link, for example, is dropped, while about:blank still
                // loads.
                boolean isWebUrl = mainUrl.startsWith("https://") || mainUrl.startsWith("http://")
                        || mainUrl.startsWith("about:");
                return !isWebUrl;
            default:
                if (request == null) return false;
                String popupUrl = request.getUrl().toString();
                Log.d("AmblyoPurchase", "Popup navigating to: " + popupUrl);
                boolean isWebPopup = popupUrl.startsWith("https://") || popupUrl.startsWith("http://")
                        || popupUrl.startsWith("about:");
                return !isWebPopup;
        }
    }
}
