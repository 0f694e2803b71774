package app.ui;

import app.scores.ScoreAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Posted to the UI thread. It replaces the scores list's adapter with a new ScoreAdapter.
 */
public final class AdapterUpdater implements Runnable {

    /**
     * ScoreLoader passes the score range bounds (90 and 100 by default) as the two ints. They
     * reach ScoreAdapter in the same order.
     */
    public AdapterUpdater(ScoresFragment fragment, ArrayList scores, int primaryColor, int secondaryColor, boolean showPrompt) {
        this.fragment = fragment;
        this.scores = scores;
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.showPrompt = showPrompt;
    }

    public final ScoresFragment fragment;

    public final int primaryColor;

    public final int secondaryColor;

    public final boolean showPrompt;

    public final List scores;

    @Override
    public final void run() {
        ScoresFragment f = this.fragment;
        ScoreAdapter adapter = new ScoreAdapter(this.primaryColor, secondaryColor, this.scores, this.showPrompt);
        f.scoresList.setAdapter(adapter);
    }

}
