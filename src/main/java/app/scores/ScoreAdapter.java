package app.scores;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.example.amblyo_math.R;

import app.data.ScoreRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import x0.e1_2;
import x0.g0_2;

public final class ScoreAdapter extends g0_2 {
    public final List items;
    public final int minCorrect;
    public final int minPercent;
    public final SimpleDateFormat dateFormat;

    /**
     * The two thresholds decide each card's border color. The date format shows only the time of
     * day, in 12- or 24-hour style.
     */
    public ScoreAdapter(int minRequiredCorrect, int minRequiredAccuracy, List items, boolean is12HourFormat) {
        this.items = items;
        this.minCorrect = minRequiredCorrect;
        this.minPercent = minRequiredAccuracy;
        this.dateFormat = is12HourFormat ? new SimpleDateFormat("h:mm a", Locale.getDefault()) : new SimpleDateFormat("HH:mm", Locale.getDefault());
    }

    @Override
    public final int a() {
        List list = this.items;
        // A null list shows as empty.
        return list != null ? list.size() : 0;
    }

    @Override
    public final void c(e1_2 holder, int position) {
        ScoreViewHolder viewHolder = (ScoreViewHolder) holder;
        ScoreRecord record = (ScoreRecord) this.items.get(position);
        TextView textView = viewHolder.scoreText;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(record.scorePercent);
        stringBuilder.append("%");
        textView.setText(stringBuilder.toString());
        textView = viewHolder.correctText;
        stringBuilder = new StringBuilder();
        stringBuilder.append("✓ ");
        stringBuilder.append(record.correctCount);
        textView.setText(stringBuilder.toString());
        // Visibility is set on both branches because holders are reused. Otherwise a hidden wrong
        // count would stay hidden for a later record.
        if (record.wrongCount == 0) {
            viewHolder.wrongText.setVisibility(8);
        } else {
            viewHolder.wrongText.setVisibility(0);
            textView = viewHolder.wrongText;
            stringBuilder = new StringBuilder();
            stringBuilder.append("✗ ");
            stringBuilder.append(record.wrongCount);
            textView.setText(stringBuilder.toString());
        }
        viewHolder.dateText.setText(this.dateFormat.format(new Date(record.timestamp)));
        CardView cardView = viewHolder.cardView;
        if (cardView != null) {
            cardView.setCardBackgroundColor(-1);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(0);
            drawable.setCornerRadius(24.0f);
            drawable.setColor(-1);
            int percent = 0;
            // Accuracy is recomputed from the counts, not taken from scorePercent, and truncated:
            // 2 correct of 3 gives 66. With no answers it stays 0.
            int total = record.correctCount + record.wrongCount;
            if (total > 0) {
                percent = (record.correctCount * 100) / total;
            }
            // The border is red if either threshold is missed and green only when both are met.
            if (record.correctCount < this.minCorrect || percent < this.minPercent) {
                int red = -65536;
                drawable.setStroke(8, red);
            } else {
                int green = Color.parseColor("#4CAF50");
                drawable.setStroke(8, green);
            }
            cardView.setBackground(drawable);
        }
        // The listener is set again on every bind so a reused holder opens the record it now
        // shows.
        viewHolder.a.setOnClickListener(new ScoreClickListener(this, 0, record));
    }

    @Override
    public final e1_2 d(RecyclerView parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_score, parent, false);
        return new ScoreViewHolder(view);
    }
}
