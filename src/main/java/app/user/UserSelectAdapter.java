/*
 * Holds a reusable DELETE on the scores table. Kind 0 matches by score id and kind 1 matches by
 * user id.
 */
package app.user;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/** Deletes scores: kind 0 the score with the id bound at 1, kind 1 every score of the user bound at 1. */
public final class UserSelectAdapter extends SharedSQLiteStatement {
    public final int kind;

    public UserSelectAdapter(RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    public String createQuery() {
        return kind == 0 ? "DELETE FROM scores WHERE id = ?" : "DELETE FROM scores WHERE userId = ?";
    }
}
