/*
 * Applies one of three updates to a GameFragment on the thread that runs it, with the branch
 * chosen by the mode given to the constructor. UserDataLoadTask posts the settings mode through
 * runOnUiThread once the user row is loaded. Every mode reads and writes fragment fields directly,
 * so the fragment's views must already be bound.
 */
package app.ui;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.example.amblyo_math.R;

public final class GameUiTask implements Runnable {

    public static final int MODE_CHECK_IDLE_TIMEOUT = 0;
    public static final int MODE_SHOW_NO_USER = 1;
    public static final int MODE_LOAD_USER_SETTINGS = 2;

    public final GameFragment fragment;
    public final int mode;

    public GameUiTask(GameFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case MODE_CHECK_IDLE_TIMEOUT: checkIdleTimeout(); break;
            case MODE_SHOW_NO_USER: showNoUser(); break;
            // The default branch serves MODE_LOAD_USER_SETTINGS and any other unlisted mode value.
            default: loadUserSettings(); break;
        }
    }

    private void checkIdleTimeout() {
        // Only a running, unpaused timer is paused, and resumeTimerPending records that this check
        // made the pause.
        if (!fragment.timerPaused && fragment.gameStarted) {
            fragment.pauseTimer();
            fragment.resumeTimerPending = true;
        }
    }

    private void showNoUser() {
        fragment.gameLayout.setVisibility(View.GONE);
        fragment.finishLayout.setVisibility(View.VISIBLE);

        // The game-count text view is reused to carry the prompt, while the score card and
        // play-again button are hidden; each view is null-checked first.
        TextView countView = fragment.finishLayout.findViewById(R.id.tv_game_count);
        if (countView != null) {
            countView.setText("Please select a user from the User tab to start playing.");
        }

        View scoreCard = fragment.finishLayout.findViewById(R.id.score_card);
        if (scoreCard != null) {
            scoreCard.setVisibility(View.GONE);
        }

        View playAgain = fragment.finishLayout.findViewById(R.id.btn_play_again);
        if (playAgain != null) {
            playAgain.setVisibility(View.GONE);
        }
    }

    private void loadUserSettings() {
        if (fragment.gameSettings != null) {
            String secondaryColorHex;
            if (fragment.gameSettings.customColor) {
                // Color.parseColor throws IllegalArgumentException on unparsable text, so color1
                // and color2 must hold valid color strings whenever customColor is set.
                fragment.primaryColor = Color.parseColor(fragment.gameSettings.color1);
                secondaryColorHex = fragment.gameSettings.color2;
            } else {
                secondaryColorHex = "#000000";
                fragment.primaryColor = Color.parseColor("#000000");
            }
            
            fragment.secondaryColor = Color.parseColor(secondaryColorHex);
            
            // Minutes become whole seconds, e.g. 5 minutes gives 300, and the countdown restarts
            // from that full total.
            fragment.totalSeconds = fragment.gameSettings.minutes * 60;
            fragment.remainingSeconds = fragment.totalSeconds;
            fragment.updateTimerText();

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(fragment.requireContext());
            // The idle timeout is stored per user, e.g. user id 7 reads key idle_pause_seconds_7,
            // and falls back to 3 seconds when unset.
            fragment.idleTimeoutSeconds = preferences.getInt("idle_pause_seconds_" + fragment.gameSettings.id, 3);

            GameFragment.styleButton(fragment.answerButton1, fragment.primaryColor);
            GameFragment.styleButton(fragment.answerButton2, fragment.secondaryColor);
            GameFragment.styleButton(fragment.answerButton3, fragment.secondaryColor);
            GameFragment.styleButton(fragment.answerButton4, fragment.primaryColor);
        }
    }
}
