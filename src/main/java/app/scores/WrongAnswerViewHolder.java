/*
 * Holds, for each inflated item_wrong_answer view, the single text view that WrongAnswerAdapter
 * fills with the styled question line.
 */
package app.scores;

import android.view.View;
import android.widget.TextView;

import com.example.amblyo_math.R;

import androidx.recyclerview.widget.RecyclerView;

public final class WrongAnswerViewHolder extends RecyclerView.ViewHolder {
    public final TextView wrongAnswerText;

    public WrongAnswerViewHolder(View itemView) {
        super(itemView);
        this.wrongAnswerText = itemView.findViewById(R.id.tv_wrong_answer);
    }
}
