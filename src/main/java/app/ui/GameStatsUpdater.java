package app.ui;

import android.widget.Button;
import android.widget.TextView;

import com.example.amblyo_math.R;

import app.model.ScoreRecord;

public final class GameStatsUpdater implements Runnable {
    public final int mode;

    public final int stage;
    public final int count;
    public final GameFragment owner;

    public GameStatsUpdater(GameFragment owner, int stage, int count, int mode) {
        this.mode = mode;

        this.owner = owner;
        this.stage = stage;
        this.count = count;
    }

    @Override public final void run() {
        switch (this.mode) {
            case 0: {
                this.owner.showFinishScreen(this.count);
            } break;
            default: {
                // Without the finish layout none of the views below exist, so nothing is shown.
                if (this.owner.finishLayout == null) return;

                // The record is stamped with the current time and the owner's live counters, so it
                // reflects the state at the moment this runs rather than anything read from
                // storage.
                ScoreRecord fallback = new ScoreRecord(
                    this.owner.gameSettings.id, this.stage,
                    this.owner.correctCount, this.owner.wrongCount, System.currentTimeMillis());
                fallback.id = (int) this.owner.pendingScoreId;

                this.owner.showResults(fallback, this.count, this.stage);

                TextView gameCount = this.owner.finishLayout.findViewById(R.id.tv_game_count);
                // Pluralises on count: 1 gives "1 game today", while 0 or 2 give "0 games" or "2
                // games".
                if (gameCount != null) gameCount.setText(this.owner.gameSettings.name + ", you have played " + this.count + " game" + (this.count != 1 ? "s" : "") + " today");

                Button playAgain = this.owner.finishLayout.findViewById(R.id.btn_play_again);
                // A fresh listener in mode 6 replaces whatever click handler the button had
                // before.
                if (playAgain != null) playAgain.setOnClickListener(new GameButtonListener(this.owner, 6));
            } break; }
    }
}
