/*
 * Routes clicks for several screens through one listener chosen by an action code. Code 0, from
 * ScoreAdapter, opens the detail screen for a score record. Code 1, from UserAdapter, stores the
 * tapped user's id in the session preferences and refreshes the user fragment. Any other code
 * expects a SettingsFragment owner and an open AlertDialog item. It closes that dialog and builds
 * a license recovery dialog whose input, status text and spinner are handed to other listeners.
 */
package app.scores;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.amblyo_math.ScoreDetailActivity;

import app.actions.UnlinkDialogClickListener;
import app.model.GameSettings;
import app.model.ScoreRecord;
import app.tasks.ActionRunnable;
import app.tasks.EditTextHelper;
import app.tasks.LicenseManager;
import app.ui.DialogClickListener;
import app.ui.SettingsFragment;
import app.ui.UserFragment;
import support.inputmethod.ContentCommitter;

public final class ScoreClickListener implements View.OnClickListener {
    public final int action;
    /**
     * Its type depends on action. A mismatched pairing fails with a ClassCastException on click.
     */
    public final Object owner;
    public final Object item;

    public ScoreClickListener(Object owner, int action, Object item) {
        this.action = action;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                ScoreRecord score = (ScoreRecord) this.item;
                Intent intent = new Intent(v.getContext(), ScoreDetailActivity.class);
                // The detail screen receives only the record's id under "scoreId".
                intent.putExtra("scoreId", score.id);
                v.getContext().startActivity(intent);
                return;
            case 1:
                ContentCommitter host = ((UserAdapter) this.owner).host;
                // With no host attached, the tap does nothing.
                if (host != null) {
                    UserFragment fragment = (UserFragment) host.view;
                    LicenseManager session = fragment.userSession;
                    int userId = ((GameSettings) this.item).id;
                    // apply() updates the in-memory preferences at once and writes to storage in
                    // the background, so the refresh that follows runs after the new id is stored.
                    session.prefs.edit().putInt("current_user_id", userId).apply();
                    fragment.refreshUser();
                    return;
                }
                return;
            default:
                final SettingsFragment settingsFragment = (SettingsFragment) this.owner;
                final Dialog d = (AlertDialog) this.item;
                String[] colorHexes = SettingsFragment.COLOR_HEXES;
                // The earlier dialog is closed before the recovery dialog opens.
                d.dismiss();
                final EditText input = new EditText(settingsFragment.requireContext());
                input.setInputType(528385);
                input.setHint("PayPal transaction ID");
                input.setMaxLines(1);
                input.setImeOptions(268435462);
                if (Build.VERSION.SDK_INT >= 26) {
                    EditTextHelper.configureForApi26(input);
                }
                final TextView status = new TextView(settingsFragment.requireContext());
                status.setTextSize(12.0f);
                status.setTextColor(-5242848);
                status.setVisibility(8);
                final ProgressBar busy = new ProgressBar(settingsFragment.requireContext());
                busy.setVisibility(8);
                // Sizes are converted from dp to pixels with the screen density. At density 2.0
                // the spinner is 40 px square with a 16 px start margin.
                android.widget.LinearLayout.LayoutParams progressLp = new android.widget.LinearLayout.LayoutParams((int) ((settingsFragment.getResources().getDisplayMetrics().density * 20.0f)), (int) ((settingsFragment.getResources().getDisplayMetrics().density * 20.0f)));
                progressLp.gravity = 16;
                progressLp.setMarginStart((int) (settingsFragment.getResources().getDisplayMetrics().density * 8.0f));
                LinearLayout inputRow = new LinearLayout(settingsFragment.requireContext());
                inputRow.setOrientation(0);
                // Zero width with weight 1 makes the input take all row width the spinner does not
                // use.
                inputRow.addView(input, new android.widget.LinearLayout.LayoutParams(0, -2, 1.0f));
                inputRow.addView(busy, progressLp);
                LinearLayout body = new LinearLayout(settingsFragment.requireContext());
                body.setOrientation(1);
                // Padding of 24 dp horizontally and 8 dp vertically, truncated to whole pixels.
                int pad = (int) (settingsFragment.getResources().getDisplayMetrics().density * 24.0f);
                int vPad = (int) (settingsFragment.getResources().getDisplayMetrics().density * 8.0f);
                body.setPadding(pad, vPad, pad, vPad);
                body.addView(inputRow);
                body.addView(status);
                // The Recover button gets a null listener here. Its handler is attached after the
                // dialog is shown.
                final AlertDialog dlg = new AlertDialog.Builder(settingsFragment.requireContext()).setTitle("Recover License").setMessage("Enter the PayPal transaction ID from your purchase email.").setView(body).setNeutralButton("Recover", null).setNegativeButton("Cancel", new UnlinkDialogClickListener(settingsFragment, 3, input)).create();
                dlg.getWindow().setSoftInputMode(20);
                dlg.show();
                input.requestFocus();
                // Runs 200 ms later, after the dialog has been laid out and the input has
                // requested focus.
                input.postDelayed(new ActionRunnable(settingsFragment, 11, input), 200);
                // getButton returns null until show() has run, so this line must stay after
                // dlg.show(). The handler gets the input, status text, spinner and dialog so it
                // can read and update them.
                dlg.getButton(-3).setOnClickListener(new DialogClickListener(settingsFragment, input, status, busy, dlg, 1));
                return;
        }
    }
}
