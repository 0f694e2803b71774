package app.scores;

import android.view.View;
import android.widget.TextView;

import com.example.amblyo_math.R;

import x0.e1_2;

public final class WrongAnswerViewHolder extends e1_2 {
    public final TextView wrongAnswerText;

    public WrongAnswerViewHolder(View itemView) {
        super(itemView);
        // This view receives the styled text built by WrongAnswerAdapter.
        this.wrongAnswerText = (TextView) itemView.findViewById(R.id.tv_wrong_answer);
    }
}
