/*
 * Decides what Back does on the Game tab. The callback is created enabled; during a round it
 * replays the Exit button's listener, otherwise it briefly disables itself and dispatches Back
 * again.
 */
package app.ui;

import androidx.activity.OnBackPressedCallback;

/**
 * System Back on the Game tab: during a round it leaves the round like the Exit button; otherwise
 * it passes Back on to the activity.
 */
public final class GameBackCallback extends OnBackPressedCallback {

    public final GameFragment fragment;

    public GameBackCallback(GameFragment fragment) {
        super(true);
        this.fragment = fragment;
    }

    @Override
    public void handleOnBackPressed() {
        if (fragment.gameStarted && !fragment.gameEnded) {
            // Reuses the Exit button's listener with exitText as the view, so Back and Exit leave
            // a round the same way.
            new GameButtonListener(fragment, GameButtonListener.MODE_EXIT_GAME).onClick(fragment.exitText);
            return;
        }
        // Not in a round: step aside for this press so the activity handles it.
        setEnabled(false);
        // While this callback is disabled the dispatcher skips it, so dispatching again doesn't
        // loop back here; it is enabled again for the next press.
        fragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
        setEnabled(true);
    }
}
