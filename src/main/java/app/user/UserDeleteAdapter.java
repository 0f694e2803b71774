/*
 * Holds a reusable DELETE statement for the users table. Callers acquire it, bind the user id at
 * index 1, execute it and then release it.
 */
package app.user;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/** Deletes the user with the id bound at 1. */
public final class UserDeleteAdapter extends SharedSQLiteStatement {
    public final Object owner;
    public final int kind;

    public UserDeleteAdapter(Object owner, RoomDatabase database, int kind) {
        super(database);
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public String createQuery() {
        return "DELETE FROM users WHERE id = ?";
    }
}
