/*
 * Routes dialog button clicks to one of three actions chosen by kind, casting target to the host
 * type that action needs. Kind 0 cancels and closes the purchase screen, kind 1 starts a
 * background score deletion, and every other kind starts a ProgressRunnable for the signed-in user
 * on a new thread.
 */
package app.actions;

import android.app.Activity;
import android.content.DialogInterface;

import com.example.amblyo_math.PurchasePremiumActivity;
import com.example.amblyo_math.ScoreDetailActivity;

import app.ui.UserFragment;

/**
 * Merged {@link android.content.DialogInterface.OnClickListener}s; {@code kind} selects which body runs.
 */
public final class DialogClickDispatcher implements DialogInterface.OnClickListener {

    /**
     * Every value other than 0 and 1 takes the default branch, so target must be of the type that
     * branch casts to, or onClick throws ClassCastException.
     */
    public final int kind;
    public final Object target;

    public DialogClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                PurchasePremiumActivity host = (PurchasePremiumActivity) target;
                host.setResult(Activity.RESULT_CANCELED);
                host.finish();
                return;
            }
            case 1: {
                ScoreDetailActivity host = (ScoreDetailActivity) target;
                // The deletion gets its own thread because ScoreDeleteRunnable kind 0 asserts that
                // it is not on the main thread.
                new Thread(new ScoreDeleteRunnable(host, 0)).start();
                return;
            }
            default: {
                UserFragment host = (UserFragment) target;
                int userId = host.userSession.getUserId();
                new Thread(new common.ProgressRunnable(userId, 5, host)).start();
            }
        }
    }
}
