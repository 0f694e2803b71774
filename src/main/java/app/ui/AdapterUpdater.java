/*
 * Posted to the UI thread by ScoreLoader once a day's scores are read, it builds a ScoreAdapter
 * from those scores, the two passing thresholds and the time-format choice, and installs it on the
 * fragment's scores list.
 */
package app.ui;

import app.scores.ScoreAdapter;

import java.util.ArrayList;
import java.util.List;

public final class AdapterUpdater implements Runnable {

    public AdapterUpdater(ScoresFragment fragment, ArrayList scores, int minPassingScore, int minPassingPercentage, boolean use12HourFormat) {
        this.fragment = fragment;
        this.scores = scores;
        this.minPassingScore = minPassingScore;
        this.minPassingPercentage = minPassingPercentage;
        this.use12HourFormat = use12HourFormat;
    }

    public final ScoresFragment fragment;

    public final int minPassingScore;

    public final int minPassingPercentage;

    public final boolean use12HourFormat;

    public final List scores;

    @Override
    public final void run() {
        ScoreAdapter adapter = new ScoreAdapter(this.minPassingScore, this.minPassingPercentage, this.scores, this.use12HourFormat);
        // Setting the adapter changes a view, so this must run on the UI thread, which is why
        // ScoreLoader hands it to runOnUiThread.
        this.fragment.scoresList.setAdapter(adapter);
    }

}
