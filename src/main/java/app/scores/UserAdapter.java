/*
 * Lists users as cards that show the user's name on a background of the user's colour. A tap
 * selects that user through ScoreClickListener with action 1, which reaches the host's fragment.
 * Items must be GameSettings objects, and a null list shows as empty.
 */
package app.scores;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.example.amblyo_math.R;

import app.model.GameSettings;

import java.util.List;

import support.inputmethod.ContentCommitter;


public final class UserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List users;
    /**
     * Read by ScoreClickListener when a card is tapped. While it is null, taps do nothing.
     */
    public final ContentCommitter host;

    public UserAdapter(List users, ContentCommitter host) {
        this.users = users;
        this.host = host;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        UserViewHolder userViewHolder = (UserViewHolder) holder;
        GameSettings user = (GameSettings) this.users.get(i);
        CardView cardView = userViewHolder.cardView;
        TextView textView = userViewHolder.nameText;
        textView.setText(user.name);
        try {
            // Any exception from parsing a malformed or missing colour string falls back to gray,
            // so a bad stored colour cannot fail the bind.
            cardView.setCardBackgroundColor(Color.parseColor(user.color));
        } catch (Exception e) {
            cardView.setCardBackgroundColor(Color.GRAY);
        }
        // A new listener on each bind keeps a recycled holder tied to the user currently shown.
        userViewHolder.itemView.setOnClickListener(new ScoreClickListener(this, 1, user));
    }

    @Override
    public final int getItemCount() {
        if (this.users == null) {
            return 0;
        }
        return this.users.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        return new UserViewHolder(LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.item_user, recyclerView, false));
    }
}
