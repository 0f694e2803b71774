/*
 * Shows each wrongly answered question as one styled line. The line holds the operands with a
 * display symbol for the operator, then the given answer struck through in red, then the correct
 * answer in green. Items must be Answer objects, and a null list shows as empty.
 */
package app.scores;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.example.amblyo_math.R;

import app.model.Answer;

import java.util.List;

import android.view.ViewGroup;

public final class WrongAnswerAdapter extends RecyclerView.Adapter {
    public final List items;

    public WrongAnswerAdapter(List items) {
        this.items = items;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WrongAnswerViewHolder viewHolder = (WrongAnswerViewHolder) holder;
        Answer answer = (Answer) this.items.get(position);
        // Only "*" and "/" are replaced, by × and ÷. Any other operator string is shown unchanged.
        String op = answer.operator.equals("*") ? "×" : answer.operator.equals("/") ? "÷" : answer.operator;
        StringBuilder questionBuilder = new StringBuilder();
        questionBuilder.append(answer.firstOperand);
        questionBuilder.append(" ");
        questionBuilder.append(op);
        questionBuilder.append(" ");
        questionBuilder.append(answer.secondOperand);
        questionBuilder.append(" = ");
        String question = questionBuilder.toString();
        String wrongAnswer = String.valueOf(answer.givenAnswer);
        StringBuilder correctBuilder = new StringBuilder();
        correctBuilder.append(" ");
        correctBuilder.append(answer.correctAnswer);
        String correctSuffix = correctBuilder.toString();
        // For 7 × 8 with answer 54, the text is "7 × 8 = 54 56". The question part "7 × 8 = " has
        // 8 characters, so the wrong answer spans 8 to 10.
        SpannableString span = new SpannableString(question + wrongAnswer + correctSuffix);
        int wrongStart = question.length();
        int wrongEnd = wrongStart + wrongAnswer.length();
        // Text inserted at either edge would not take the style.
        span.setSpan(new StrikethroughSpan(), wrongStart, wrongEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.RED), wrongStart, wrongEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The green span starts right after the wrong answer and covers the leading space and the
        // correct answer, 10 to 13 in the example.
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#4CAF50")), wrongEnd, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.wrongAnswerText.setText(span);
    }

    @Override
    public final int getItemCount() {
        // A null list is shown as empty rather than failing.
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WrongAnswerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wrong_answer, parent, false));
    }
}
