/*
 * Handles the submit button of two license dialogs, with action choosing the form. Action 0 reads
 * four EditText segments from payload and joins them into a license key; any other action reads a
 * single transaction ID field. Valid input shows the progress bar, disables two dialog buttons and
 * the inputs, and starts a LicenseTask on a new thread with mode 0 or 2. Invalid input only shows
 * a message and leaves the dialog usable.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class DialogClickListener implements View.OnClickListener {
    public final int action;
    public final SettingsFragment activity;
    /**
     * Its type follows action: an EditText array of at least four for action 0, a single EditText
     * otherwise. Any other type fails with ClassCastException in onClick.
     */
    public final Object payload;
    public final AlertDialog dialog;
    public final ProgressBar progressBar;
    public final TextView messageView;

    public DialogClickListener(SettingsFragment activity, Object payload, TextView messageView, ProgressBar progressBar, AlertDialog dialog, int action) {
        this.action = action;
        this.activity = activity;
        this.payload = payload;
        this.messageView = messageView;
        this.progressBar = progressBar;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        int i = this.action;
        ProgressBar progressBar = this.progressBar;
        SettingsFragment activity = this.activity;
        final Object obj = this.payload;
        AlertDialog dialog = this.dialog;
        switch (i) {
            case 0:
                final EditText[] segments = (EditText[]) obj;
                final TextView statusView = this.messageView;
                String[] colorHexes = SettingsFragment.COLOR_HEXES;
                String part1 = segments[0].getText().toString();
                String part2 = segments[1].getText().toString();
                String part3 = segments[2].getText().toString();
                String part4 = segments[3].getText().toString();
                // Each segment needs at least four characters: 1234, 5678, 9012, 345 fails, while
                // 1234, 5678, 9012, 3456 becomes 1234-5678-9012-3456.
                if (part1.length() < 4 || part2.length() < 4 || part3.length() < 4 || part4.length() < 4) {
                    statusView.setText("Enter all 4 segments (4 digits each)");
                    statusView.setVisibility(0);
                    return;
                }
                final String licenseKey = part1 + "-" + part2 + "-" + part3 + "-" + part4;
                progressBar.setVisibility(0);
                // -3 and -2 are AlertDialog's neutral and negative buttons. The inputs are
                // disabled as well, so they cannot change while the thread runs.
                dialog.getButton(-3).setEnabled(false);
                dialog.getButton(-2).setEnabled(false);
                for (final EditText editText : segments) {
                    editText.setEnabled(false);
                }
                new Thread(new LicenseTask(activity, licenseKey, progressBar, dialog, segments, statusView, 0)).start();
                return;
            default:
                final EditText transactionField = (EditText) obj;
                final TextView transactionStatusView = this.messageView;
                String[] colorHexes2 = SettingsFragment.COLOR_HEXES;
                // Trimming makes a whitespace-only ID count as empty.
                String transactionId = transactionField.getText().toString().trim();
                if (transactionId.isEmpty()) {
                    transactionStatusView.setText("Please enter a transaction ID.");
                    transactionStatusView.setVisibility(0);
                    return;
                }
                // 8 is View.GONE, which clears an earlier error before the retry.
                transactionStatusView.setVisibility(8);
                progressBar.setVisibility(0);
                dialog.getButton(-3).setEnabled(false);
                dialog.getButton(-2).setEnabled(false);
                transactionField.setEnabled(false);
                new Thread(new LicenseTask(activity, transactionId, progressBar, dialog, transactionField, transactionStatusView, 2)).start();
                return;
        }
    }
}
