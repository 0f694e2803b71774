/*
 * Finds, by id and once per inflated user card, the card and name views that UserAdapter fills on
 * each bind.
 */
package app.scores;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.example.amblyo_math.R;

import androidx.recyclerview.widget.RecyclerView;

public final class UserViewHolder extends RecyclerView.ViewHolder {
    public final CardView cardView;
    public final TextView nameText;

    public UserViewHolder(View itemView) {
        super(itemView);
        this.cardView = itemView.findViewById(R.id.card_view);
        this.nameText = itemView.findViewById(R.id.tv_user_name);
    }
}
