/*
 * Runs the purchase activation on the calling thread, which is meant to be a worker. It sends the
 * transaction, payer email and amount to LicenseClient.activatePurchase, then posts a
 * PaymentResultRunnable with the result and the progress dialog on the UI thread.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;

import app.actions.PaymentResultRunnable;
import app.license.LicenseClient;
import app.license.LicenseResult;

/**
 * After a checkout reported success: asks the licence server, on a worker thread, to activate
 * the licence of that transaction; PaymentResultRunnable kind 1 shows the answer.
 */
public final class PurchaseLicenseTask implements Runnable {

    public final SettingsFragment fragment;
    public final String transactionId;
    public final String payerEmail;
    public final String amount;
    public final AlertDialog progress;

    public PurchaseLicenseTask(SettingsFragment fragment, String transactionId, String payerEmail, String amount,
                               AlertDialog progress) {
        this.fragment = fragment;
        this.transactionId = transactionId;
        this.payerEmail = payerEmail;
        this.amount = amount;
        this.progress = progress;
    }

    @Override
    public void run() {
        // A detached fragment makes nothing happen: no server call is made and the progress dialog
        // is left as it is.
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        LicenseResult result = LicenseClient.activatePurchase(activity.getApplicationContext(),
                transactionId, payerEmail, amount);
        // The transaction ID is passed on together with the result.
        activity.runOnUiThread(new PaymentResultRunnable(fragment, progress, result, transactionId));
    }
}
