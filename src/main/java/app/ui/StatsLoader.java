/*
 * Runnable with two jobs chosen by constructor. With an AppDatabase it finds local midnight,
 * counts today's scores for the current game settings and posts a GameStatsUpdater in mode 1 to
 * the UI thread. With a ScoreRecord it swaps the game layout for the finish layout, then fills in
 * the games-played line, the score card and a "Start Game" button. The second job touches views,
 * so it must run on the UI thread.
 */
package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.example.amblyo_math.R;
import com.example.amblyo_math.database.AppDatabase;

import java.util.Calendar;

import app.model.ScoreRecord;

public final class StatsLoader implements Runnable {
    public final int mode;

    public final int count;
    public final GameFragment owner;
    public final Object payload;

    public StatsLoader(GameFragment owner, int count, ScoreRecord payload) {
        this.mode = 1;

        this.owner = owner;
        this.count = count;
        this.payload = payload;
    }

    public StatsLoader(GameFragment owner, AppDatabase payload, int count) {
        this.mode = 0;

        this.owner = owner;
        this.payload = payload;
        this.count = count;
    }

    @Override public final void run() {
        switch (this.mode) {
            case 0: {
                AppDatabase db = (AppDatabase) this.payload;
                Calendar today = Calendar.getInstance();
                // Truncates to local midnight: for example, 15:42:10.500 today becomes
                // 00:00:00.000 of the same day in the default time zone.
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                today.set(Calendar.MILLISECOND, 0);
                long startOfDay = today.getTimeInMillis();

                // Counts the current game settings' scores from midnight onward; this is the
                // "played today" figure shown later.
                int todayCount = db.scoreDao().countScoresSince(this.owner.gameSettings.id, startOfDay);

                // Nothing to show on a fragment that has left its activity meanwhile.
                if (!this.owner.isAdded()) break;
                // The order is deliberate: this.count goes into the updater's stage slot and
                // todayCount into its count slot.
                this.owner.requireActivity().runOnUiThread(new GameStatsUpdater(this.owner, this.count, todayCount, 1));
            } break;
            default: {
                ScoreRecord finalRecord = (ScoreRecord) this.payload;
                this.owner.gameLayout.setVisibility(View.GONE);
                this.owner.finishLayout.setVisibility(View.VISIBLE);

                TextView gameCount = this.owner.finishLayout.findViewById(R.id.tv_game_count);
                // Checks gameSettings for null here, unlike GameStatsUpdater, because the name is
                // read from it.
                if (gameCount != null && this.owner.gameSettings != null) gameCount.setText(this.owner.gameSettings.name + ", you have played " + this.count + " game" + (this.count != 1 ? "s" : "") + " today");
                CardView scoreCard = this.owner.finishLayout.findViewById(R.id.score_card);
                if (finalRecord != null && scoreCard != null) {
                    // Falls back to 0 minutes without settings; here the third showResults
                    // argument is minutes, whereas GameStatsUpdater passes stage there.
                    int minutes = this.owner.gameSettings != null ? this.owner.gameSettings.minutes : 0;
                    this.owner.showResults(finalRecord, this.count, minutes);
                } else if (scoreCard != null) scoreCard.setVisibility(View.GONE);

                Button playAgain = this.owner.finishLayout.findViewById(R.id.btn_play_again);
                if (playAgain != null) {
                    playAgain.setVisibility(View.VISIBLE);
                    playAgain.setText("Start Game");
                    playAgain.setOnClickListener(new GameButtonListener(this.owner, GameButtonListener.MODE_PLAY_AGAIN));
                }
            } break; }
    }
}
