/*
 * Exposes three methods to JavaScript in the purchase WebView and turns each payment outcome into
 * a result for the purchase activity. JavaScript calls arrive off the UI thread, so each method
 * only logs and then posts a runnable to the activity's UI thread. Cancel and error use
 * ResultRunnable kinds 1 and 0, and success uses PaymentResultRunnable with the three payment
 * strings.
 */
package app.actions;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.example.amblyo_math.PurchasePremiumActivity;

public final class PaymentBridge {

    public final PurchasePremiumActivity activity;

    public PaymentBridge(PurchasePremiumActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void onPaymentCancelled() {
        Log.d("AmblyoPurchase", "Payment cancelled by user");
        activity.runOnUiThread(new ResultRunnable(this, 1));
    }

    @JavascriptInterface
    public void onPaymentError(String message) {
        Log.e("AmblyoPurchase", "Payment error: " + message);
        // An error only shows a toast and leaves the screen open, unlike a cancel, which finishes
        // it.
        activity.runOnUiThread(new ResultRunnable(this, 0));
    }

    @JavascriptInterface
    public void onPaymentSuccess(String transactionId, String payerEmail, String amount) {
        Log.d("AmblyoPurchase", "Payment success: txId=" + transactionId
                + " email=" + payerEmail + " amount=" + amount);
        activity.runOnUiThread(new PaymentResultRunnable(
                this, transactionId, payerEmail, amount));
    }
}
