/*
 * Opens ScoreDetailActivity for one score id fixed at construction, launched through the
 * fragment's context.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.example.amblyo_math.ScoreDetailActivity;

/** Opens the score detail screen for the given score */
public final class ScoreDetailClickListener implements View.OnClickListener {

    public final GameFragment fragment;
    public final int scoreId;

    public ScoreDetailClickListener(GameFragment fragment, int scoreId) {
        this.fragment = fragment;
        this.scoreId = scoreId;
    }

    @Override
    public final void onClick(View itemView) {
        Intent intent = new Intent(fragment.requireContext(), ScoreDetailActivity.class);
        // The id travels as an int extra under key scoreId.
        intent.putExtra("scoreId", scoreId);
        fragment.startActivity(intent);
    }
}
