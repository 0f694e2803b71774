/*
 * Routes clicks from the game screen to a GameFragment. Each button gets its own listener
 * instance, and the int mode fixed at construction chooses the action. The four answer modes pass
 * the matching answer button to onAnswerClicked. The exit mode tears the running game down, and
 * play-again starts a new game.
 */
package app.ui;

import android.util.Log;
import android.view.View;

// Button click listeners for answer selection, exiting the game, and play again
public final class GameButtonListener implements View.OnClickListener {

    public static final int MODE_PLAY_AGAIN = 5;
    public static final int MODE_ANSWER_4 = 3;
    public static final int MODE_ANSWER_3 = 2;
    public static final int MODE_ANSWER_2 = 1;
    public static final int MODE_ANSWER_1 = 0;
    public static final int MODE_EXIT_GAME = 4;

    public final GameFragment fragment;
    public final int mode;

    public GameButtonListener(GameFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        // Any mode value outside the six constants falls to the default branch, which also starts
        // a game.
        switch (mode) {
            case MODE_ANSWER_1: fragment.onAnswerClicked(fragment.answerButton1); break;
            case MODE_ANSWER_2: fragment.onAnswerClicked(fragment.answerButton2); break;
            case MODE_ANSWER_3: fragment.onAnswerClicked(fragment.answerButton3); break;
            case MODE_ANSWER_4: fragment.onAnswerClicked(fragment.answerButton4); break;
            case MODE_EXIT_GAME:
                Log.d("GameFragment", "exitGame() called - setting gameExplicitlyExited=true");
                fragment.gameExplicitlyExited = true; // Mark as explicit exit
                // The tick callback is removed only while a game runs, so exiting from an idle
                // screen leaves the handler alone.
                if (fragment.gameStarted) {
                    fragment.uiHandler.removeCallbacks(fragment.tickRunnable);
                    fragment.gameStarted = false;
                }

                fragment.showBottomNavigation();
                fragment.restoreSystemUi();

                fragment.gameLayout.setVisibility(View.GONE);
                fragment.finishLayout.setVisibility(View.GONE);

                Log.d("GameFragment", "exitGame() - No score to delete, showing summary");
                // The pending score id is reset to -1 before the incomplete scores are reloaded.
                fragment.pendingScoreId = -1L;
                fragment.loadIncompleteScores();
                break;
            case MODE_PLAY_AGAIN: fragment.startGame(); break;
            default: fragment.startGame(); break;
        }
    }
}
