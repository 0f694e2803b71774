/*
 * Holds a reusable DELETE on the answers table. The statement text is chosen once by kind, and the
 * id is bound at index 1.
 */
package app.user;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/**
 * Deletes answers: kind 0 those of the score bound at 1, kind 1 those of every score of the user
 * bound at 1.
 */
public final class UserQueryAdapter extends SharedSQLiteStatement {
    public final int kind;

    public UserQueryAdapter(RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    public String createQuery() {
        // Kind 1 finds answers through the scores table, so it has to run before that user's
        // scores are deleted. Run afterwards, it would match nothing.
        return kind == 0 ? "DELETE FROM answers WHERE scoreId = ?"
                : "DELETE FROM answers WHERE scoreId IN (SELECT id FROM scores WHERE userId = ?)";
    }
}
