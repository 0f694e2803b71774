/*
 * Delivers a finished payment or license activation to the UI, with kind fixed by the constructor
 * used. Kind 0 packs the payment strings from PaymentBridge into an OK result and closes the
 * purchase activity. Kind 1 dismisses the settings progress dialog and reports a LicenseResult by
 * toast. The three Object fields hold different types per kind, so they are only read through the
 * casts that match that kind.
 */
package app.actions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Toast;

import app.license.LicenseResult;
import app.ui.SettingsFragment;

public final class PaymentResultRunnable implements Runnable {

    /**
     * Set to 0 by the PaymentBridge constructor and 1 by the SettingsFragment constructor; run
     * treats every nonzero value as the settings branch.
     */
    public final int kind;
    public final Object owner;
    public final String transactionId;
    public final Object extra;
    public final Object status;

    public PaymentResultRunnable(PaymentBridge owner, String transactionId, String payerEmail, String amount) {
        this.kind = 0;
        this.owner = owner;
        this.transactionId = transactionId;
        this.extra = payerEmail;
        this.status = amount;
    }

    public PaymentResultRunnable(SettingsFragment owner, AlertDialog progress, LicenseResult result, String transactionId) {
        this.kind = 1;
        this.owner = owner;
        this.extra = progress;
        this.status = result;
        this.transactionId = transactionId;
    }

    @Override public final void run() {
        switch (kind) {
            case 0: {
                PaymentBridge host = (PaymentBridge) owner;
                String fPaymentId = transactionId;
                String fPayerEmail = (String) extra;
                String fAmount = (String) status;
                Intent result = new Intent();
                // A caller reading this activity result must look up these exact extra keys.
                result.putExtra("transaction_id", fPaymentId);
                result.putExtra("payer_email", fPayerEmail);
                result.putExtra("amount", fAmount);
                Activity activity = host.activity;
                activity.setResult(Activity.RESULT_OK, result);
                activity.finish();
                return;
            }
            default: {
                SettingsFragment owner = (SettingsFragment) this.owner;
                AlertDialog progress = (AlertDialog) extra;
                LicenseResult licResult = (LicenseResult) status;
                // The progress dialog is closed before any branch, so it is gone whatever the
                // result.
                progress.dismiss();
                String msg;
                // Ordinals 0 and 1 refresh the plan state and return early. Every other ordinal
                // reaches the single toast at the end without a refresh: ordinal 4 gets the retry
                // message, and ordinal 2, for example, gets the support message carrying
                // transactionId.
                switch (licResult.ordinal()) {
                    case 0:
                        msg = "🎉 Premium activated! Thank you for your purchase.";
                        Toast.makeText(owner.requireContext(), msg, Toast.LENGTH_LONG).show();
                        owner.refreshPlanState();
                        return;
                    case 1:
                        msg = "Premium already active on this device.";
                        Toast.makeText(owner.requireContext(), msg, Toast.LENGTH_LONG).show();
                        owner.refreshPlanState();
                        return;
                    case 4:
                        msg = "Payment received, but could not reach server. Please try again — you won't be charged twice.";
                        break;
                    default:
                        msg = "Error activating license. Contact support with transaction ID: " + transactionId;
                }
                Toast.makeText(owner.requireContext(), msg, Toast.LENGTH_LONG).show();
            }
        }
    }
}
