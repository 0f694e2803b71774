/*
 * Runs on the UI thread to report a payment outcome from PaymentBridge that is not a success. Kind
 * 0 only shows a failure toast and keeps the purchase screen open for a retry, while any other
 * kind sets RESULT_CANCELED and finishes the activity.
 */
package app.actions;

import android.app.Activity;
import android.widget.Toast;

public final class ResultRunnable implements Runnable {

    public final int kind;
    public final PaymentBridge bridge;

    public ResultRunnable(PaymentBridge bridge, int kind) {
        this.kind = kind;
        this.bridge = bridge;
    }

    @Override public final void run() {
        switch (kind) {
            case 0:
                PaymentBridge host0 = bridge;
                Toast.makeText(host0.activity,
                        "Payment failed — please try again or check your connection.",
                        Toast.LENGTH_LONG).show();
                return;
            default:
                PaymentBridge host1 = bridge;
                Activity activity = host1.activity;
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
        }
    }
}
