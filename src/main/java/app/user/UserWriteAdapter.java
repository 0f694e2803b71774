/*
 * Supplies Room with the SQL and parameter binding to delete a users row by id, or to rewrite
 * every column of it from a GameSettings. Room calls createQuery for the statement and then bind
 * for each entity. Both switch on the same kind, so a kind 0 adapter emits one placeholder and
 * binds one value, while any other kind emits 32 and binds 32. bindColumns holds the 1 to 31
 * column layout that the update uses.
 */
package app.user;

import com.example.amblyo_math.database.AppDatabase;

import app.model.GameSettings;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * One adapter for two statements on users, chosen by kind. createQuery() supplies the SQL and bind fills its
 * placeholders, so the two must always agree on count and order.
 */
public final class UserWriteAdapter extends EntityDeletionOrUpdateAdapter<Object> {
    // 0 deletes a user by id, anything else updates all of its columns
    public final int kind;

    /**
     * kind is fixed here, so an instance always produces the same statement and binding.
     */
    public UserWriteAdapter(AppDatabase appDatabase, int kind) {
        super(appDatabase);
        this.kind = kind;
    }

    @Override
    public final String createQuery() {
        switch (this.kind) {
            case 0:
                // One placeholder, filled with the id at index 1.
                return "DELETE FROM `users` WHERE `id` = ?";
            default:
                // 31 SET placeholders plus one in WHERE, 32 in all. SET writes the id back to
                // itself, so the row keeps its key; OR ABORT makes a constraint failure abort this
                // statement.
                return "UPDATE OR ABORT `users` SET `id` = ?,`name` = ?,`colorHex` = ?,`createdAt` = ?,`customColor` = ?,`color1` = ?,`color2` = ?,`minutes` = ?,`canAddition` = ?,`canSubtraction` = ?,`canMultiply` = ?,`canDivision` = ?,`additionMinA` = ?,`additionMaxA` = ?,`additionMinB` = ?,`additionMaxB` = ?,`subtractionMinA` = ?,`subtractionMaxA` = ?,`subtractionMinB` = ?,`subtractionMaxB` = ?,`multiplyMinA` = ?,`multiplyMaxA` = ?,`multiplyMinB` = ?,`multiplyMaxB` = ?,`divideMinA` = ?,`divideMaxA` = ?,`divideMinB` = ?,`divideMaxB` = ?,`minPassingScore` = ?,`minPassingPercentage` = ?,`use12HourFormat` = ? WHERE `id` = ?";
        }
    }

    /**
     * Room's entry point: both kinds cast the row to GameSettings, so any other type throws
     * ClassCastException, and the typed overload does the binding.
     */
    @Override
    public final void bind(SupportSQLiteStatement statement, Object row) {
        switch (this.kind) {
            case 0:
                bind(statement, (GameSettings) row);
                return;
            default:
                bind(statement, (GameSettings) row);
                return;
        }
    }

    /**
     * Bind indexes follow the column order in createQuery(). The id is bound twice, at 1 for SET and at 32
     * for WHERE. Null strings become SQL NULL, and booleans are stored as 1 or 0.
     */
    public final void bind(SupportSQLiteStatement statement, GameSettings gameSettings) {
        // Delete binds only the id; the update path binds the full row and then the WHERE id.
        switch (this.kind) {
            case 0:
                statement.bindLong(1, gameSettings.id);
                return;
            default:
                bindColumns(statement, gameSettings);
                // Bound after bindColumns, so index 32 is the WHERE id; adding a column shifts
                // this index together with the SQL.
                statement.bindLong(32, gameSettings.id);
                return;
        }
    }

    /** Binds the 31 columns of a users row at 1 to 31, in the column order of the UPDATE and the INSERT. */
    public static void bindColumns(SupportSQLiteStatement statement, GameSettings gameSettings) {
        // The id goes at 1 so that SET id = ? receives the row's current id.
        statement.bindLong(1, gameSettings.id);
        String name = gameSettings.name;
        if (name == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, name);
        }
        // The color field is what gets written to the colorHex column.
        String colorHex = gameSettings.color;
        if (colorHex == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, colorHex);
        }
        statement.bindLong(4, gameSettings.createdAt);
        statement.bindLong(5, gameSettings.customColor ? 1L : 0L);
        String color1 = gameSettings.color1;
        if (color1 == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, color1);
        }
        String color2 = gameSettings.color2;
        if (color2 == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, color2);
        }
        statement.bindLong(8, gameSettings.minutes);
        statement.bindLong(9, gameSettings.additionEnabled ? 1L : 0L);
        statement.bindLong(10, gameSettings.subtractionEnabled ? 1L : 0L);
        statement.bindLong(11, gameSettings.multiplicationEnabled ? 1L : 0L);
        statement.bindLong(12, gameSettings.divisionEnabled ? 1L : 0L);
        // Bounds come in pairs, min then max for A and then for B, per operation in the order
        // addition, subtraction, multiply, divide.
        statement.bindLong(13, gameSettings.additionMinA);
        statement.bindLong(14, gameSettings.additionMaxA);
        statement.bindLong(15, gameSettings.additionMinB);
        statement.bindLong(16, gameSettings.additionMaxB);
        statement.bindLong(17, gameSettings.subtractionMinA);
        statement.bindLong(18, gameSettings.subtractionMaxA);
        statement.bindLong(19, gameSettings.subtractionMinB);
        statement.bindLong(20, gameSettings.subtractionMaxB);
        statement.bindLong(21, gameSettings.multiplyMinA);
        statement.bindLong(22, gameSettings.multiplyMaxA);
        statement.bindLong(23, gameSettings.multiplyMinB);
        statement.bindLong(24, gameSettings.multiplyMaxB);
        statement.bindLong(25, gameSettings.divideMinA);
        statement.bindLong(26, gameSettings.divideMaxA);
        statement.bindLong(27, gameSettings.divideMinB);
        statement.bindLong(28, gameSettings.divideMaxB);
        statement.bindLong(29, gameSettings.minPassingScore);
        statement.bindLong(30, gameSettings.minPassingPercentage);
        // 31 is the last column index, leaving 32 for the update's WHERE clause.
        statement.bindLong(31, gameSettings.use12HourFormat ? 1L : 0L);
    }
}
