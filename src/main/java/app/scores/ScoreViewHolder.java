/*
 * Looks up, once per inflated score card, the views that ScoreAdapter fills on each bind. The root
 * view itself is kept as the card, so the item_score layout must have a CardView at its root.
 */
package app.scores;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.example.amblyo_math.R;

import androidx.recyclerview.widget.RecyclerView;

public final class ScoreViewHolder extends RecyclerView.ViewHolder {
    public final CardView cardView;
    public final TextView scoreText;
    public final TextView correctText;
    public final TextView wrongText;
    public final TextView dateText;

    public ScoreViewHolder(View itemView) {
        super(itemView);
        // The cast fails with a ClassCastException if the layout root is not a CardView.
        this.cardView = (CardView) itemView;
        this.scoreText = itemView.findViewById(R.id.tv_score);
        this.correctText = itemView.findViewById(R.id.tv_correct);
        this.wrongText = itemView.findViewById(R.id.tv_wrong);
        this.dateText = itemView.findViewById(R.id.tv_date);
    }
}
