/*
 * Lists score records as cards. Each card shows the score percentage, the correct and wrong
 * counts, and the time of day it was created. The card border is red or green depending on whether
 * the record meets the adapter's minimum correct count and minimum accuracy. A tap on a card opens
 * its detail screen through ScoreClickListener with action 0. Each bound item must be a
 * ScoreRecord and each holder a ScoreViewHolder.
 */
package app.scores;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.example.amblyo_math.R;

import app.model.ScoreRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import android.view.ViewGroup;

public final class ScoreAdapter extends RecyclerView.Adapter {
    public final List items;
    /**
     * Minimum correct answers for a green border. It is compared against the raw count.
     */
    public final int minCorrect;
    /**
     * Minimum accuracy percentage, compared against the truncated percent computed in
     * onBindViewHolder.
     */
    public final int minPercent;
    /**
     * Formats only hour and minute, so cards from different days show no date.
     */
    public final SimpleDateFormat dateFormat;

    public ScoreAdapter(int minRequiredCorrect, int minRequiredAccuracy, List items, boolean is12HourFormat) {
        this.items = items;
        this.minCorrect = minRequiredCorrect;
        this.minPercent = minRequiredAccuracy;
        this.dateFormat = is12HourFormat ? new SimpleDateFormat("h:mm a", Locale.getDefault()) : new SimpleDateFormat("HH:mm", Locale.getDefault());
    }

    @Override
    public final int getItemCount() {
        // A null list is shown as empty rather than failing.
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ScoreViewHolder viewHolder = (ScoreViewHolder) holder;
        ScoreRecord record = (ScoreRecord) this.items.get(position);
        TextView textView = viewHolder.scoreText;
        StringBuilder stringBuilder = new StringBuilder();
        // The stored score is shown as is, and it may differ from the accuracy used for the border
        // colour.
        stringBuilder.append(record.score);
        stringBuilder.append("%");
        textView.setText(stringBuilder.toString());
        textView = viewHolder.correctText;
        stringBuilder = new StringBuilder();
        stringBuilder.append("✓ ");
        stringBuilder.append(record.correctAnswers);
        textView.setText(stringBuilder.toString());
        // Holders are recycled, so visibility is set in both branches. Setting it only to GONE
        // would leave the label hidden on a later record that has wrong answers.
        if (record.wrongAnswers == 0) {
            viewHolder.wrongText.setVisibility(View.GONE);
        } else {
            viewHolder.wrongText.setVisibility(View.VISIBLE);
            textView = viewHolder.wrongText;
            stringBuilder = new StringBuilder();
            stringBuilder.append("✗ ");
            stringBuilder.append(record.wrongAnswers);
            textView.setText(stringBuilder.toString());
        }
        // createdAt is read as epoch milliseconds.
        viewHolder.dateText.setText(this.dateFormat.format(new Date(record.createdAt)));
        CardView cardView = viewHolder.cardView;
        if (cardView != null) {
            cardView.setCardBackgroundColor(Color.WHITE);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(24.0f);
            drawable.setColor(Color.WHITE);
            int percent = 0;
            // Accuracy is recomputed from the counts, not taken from score, and truncated:
            // 2 correct of 3 gives 66. With no answers it stays 0.
            int total = record.correctAnswers + record.wrongAnswers;
            if (total > 0) {
                percent = (record.correctAnswers * 100) / total;
            }
            // Both thresholds must hold. For example, 8 correct and 2 wrong gives 80, which is
            // still red when minCorrect is 10.
            if (record.correctAnswers < this.minCorrect || percent < this.minPercent) {
                drawable.setStroke(8, Color.RED);
            } else {
                drawable.setStroke(8, Color.parseColor("#4CAF50"));
            }
            cardView.setBackground(drawable);
        }
        // A new listener is made on every bind so the tap opens the record currently bound, not
        // one from an earlier use of the holder.
        viewHolder.itemView.setOnClickListener(new ScoreClickListener(this, 0, record));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_score, parent, false);
        return new ScoreViewHolder(view);
    }
}
