/*
 * Loads one users row by id into a GameSettings and keeps Room write adapters built on the same
 * database. getUserById acquires a pooled query, binds the id, refuses the main thread, resolves
 * every column index by name, and copies the first row field by field into a new GameSettings.
 * Once the query has run, a finally block closes the cursor and releases the query. The stored
 * insert, update and delete adapters share database, so their writes and this read go to one
 * store.
 */
package app.user;

import android.database.Cursor;

import com.example.amblyo_math.database.AppDatabase;

import app.model.GameSettings;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

public final class UserDao {
    /**
     * The database that getUserById checks for the main thread and queries, and that every adapter
     * is built on.
     */
    public final RoomDatabase database;
    public final UserInsertAdapter insertAdapter;
    /**
     * Built with kind 1, so it issues UserWriteAdapter's full-row UPDATE keyed by id.
     */
    public final UserWriteAdapter updateAdapter;
    public final UserDeleteAdapter deleteAdapter;

    /**
     * Takes the app's AppDatabase, a RoomDatabase subtype, and builds each stored adapter on it.
     */
    public UserDao(AppDatabase appDatabase) {
        this.database = appDatabase;
        this.insertAdapter = new UserInsertAdapter(this, appDatabase, 2);
        new UserWriteAdapter(appDatabase, 0);
        this.updateAdapter = new UserWriteAdapter(appDatabase, 1);
        this.deleteAdapter = new UserDeleteAdapter(this, appDatabase, 2);
    }

    /**
     * Returns the user with the given id, or null when no row matches; it must run off the main
     * thread.
     */
    public final GameSettings getUserById(int userId) {
        GameSettings gameSettings;
        // 1 is the placeholder count; the id is bound at index 1.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM users WHERE id = ?", 1);
        query.bindLong(1, userId);
        RoomDatabase db = this.database;
        db.assertNotMainThread();
        Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            // Indexes are resolved by column name, not position, so the order in which SELECT *
            // returns columns does not matter, but a missing column throws before any row is read.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int colorHexIndex = CursorUtil.getColumnIndexOrThrow(cursor, "colorHex");
            int createdAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "createdAt");
            int customColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "customColor");
            int color1Index = CursorUtil.getColumnIndexOrThrow(cursor, "color1");
            int color2Index = CursorUtil.getColumnIndexOrThrow(cursor, "color2");
            int minutesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "minutes");
            int canAdditionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "canAddition");
            int canSubtractionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "canSubtraction");
            int canMultiplyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "canMultiply");
            int canDivisionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "canDivision");
            int additionMinAIndex = CursorUtil.getColumnIndexOrThrow(cursor, "additionMinA");
            int additionMaxAIndex = CursorUtil.getColumnIndexOrThrow(cursor, "additionMaxA");
            int additionMinBIndex = CursorUtil.getColumnIndexOrThrow(cursor, "additionMinB");
            int additionMaxBIndex = CursorUtil.getColumnIndexOrThrow(cursor, "additionMaxB");
            int subtractionMinAIndex = CursorUtil.getColumnIndexOrThrow(cursor, "subtractionMinA");
            int subtractionMaxAIndex = CursorUtil.getColumnIndexOrThrow(cursor, "subtractionMaxA");
            int subtractionMinBIndex = CursorUtil.getColumnIndexOrThrow(cursor, "subtractionMinB");
            int subtractionMaxBIndex = CursorUtil.getColumnIndexOrThrow(cursor, "subtractionMaxB");
            int multiplyMinAIndex = CursorUtil.getColumnIndexOrThrow(cursor, "multiplyMinA");
            int multiplyMaxAIndex = CursorUtil.getColumnIndexOrThrow(cursor, "multiplyMaxA");
            int multiplyMinBIndex = CursorUtil.getColumnIndexOrThrow(cursor, "multiplyMinB");
            int multiplyMaxBIndex = CursorUtil.getColumnIndexOrThrow(cursor, "multiplyMaxB");
            int divideMinAIndex = CursorUtil.getColumnIndexOrThrow(cursor, "divideMinA");
            int divideMaxAIndex = CursorUtil.getColumnIndexOrThrow(cursor, "divideMaxA");
            int divideMinBIndex = CursorUtil.getColumnIndexOrThrow(cursor, "divideMinB");
            int divideMaxBIndex = CursorUtil.getColumnIndexOrThrow(cursor, "divideMaxB");
            int minPassingScoreIndex = CursorUtil.getColumnIndexOrThrow(cursor, "minPassingScore");
            int minPassingPercentageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "minPassingPercentage");
            int use12HourFormatIndex = CursorUtil.getColumnIndexOrThrow(cursor, "use12HourFormat");
            // Only the first row is read; with no row the method returns null.
            if (cursor.moveToFirst()) {
                // Text columns are null-checked and stay null when empty in the row; integer
                // columns are read without a null check.
                String name = cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex);
                String colorHex = cursor.isNull(colorHexIndex) ? null : cursor.getString(colorHexIndex);
                long createdAt = cursor.getLong(createdAtIndex);
                // The constructor takes only name, colorHex and createdAt, and the rest are set
                // afterwards, each field from its column by name.
                GameSettings loaded = new GameSettings(name, colorHex, createdAt);
                loaded.id = cursor.getInt(idIndex);
                // Booleans are stored as integers: 0 reads as false and any other value as true,
                // so both 1 and 2 read as enabled.
                loaded.customColor = cursor.getInt(customColorIndex) != 0;
                loaded.color1 = cursor.isNull(color1Index) ? null : cursor.getString(color1Index);
                loaded.color2 = cursor.isNull(color2Index) ? null : cursor.getString(color2Index);
                loaded.minutes = cursor.getInt(minutesIndex);
                loaded.additionEnabled = cursor.getInt(canAdditionIndex) != 0;
                loaded.subtractionEnabled = cursor.getInt(canSubtractionIndex) != 0;
                loaded.multiplicationEnabled = cursor.getInt(canMultiplyIndex) != 0;
                loaded.divisionEnabled = cursor.getInt(canDivisionIndex) != 0;
                // Operand bounds are copied as stored; nothing here checks that a min is not above
                // its max.
                loaded.additionMinA = cursor.getInt(additionMinAIndex);
                loaded.additionMaxA = cursor.getInt(additionMaxAIndex);
                loaded.additionMinB = cursor.getInt(additionMinBIndex);
                loaded.additionMaxB = cursor.getInt(additionMaxBIndex);
                loaded.subtractionMinA = cursor.getInt(subtractionMinAIndex);
                loaded.subtractionMaxA = cursor.getInt(subtractionMaxAIndex);
                loaded.subtractionMinB = cursor.getInt(subtractionMinBIndex);
                loaded.subtractionMaxB = cursor.getInt(subtractionMaxBIndex);
                loaded.multiplyMinA = cursor.getInt(multiplyMinAIndex);
                loaded.multiplyMaxA = cursor.getInt(multiplyMaxAIndex);
                loaded.multiplyMinB = cursor.getInt(multiplyMinBIndex);
                loaded.multiplyMaxB = cursor.getInt(multiplyMaxBIndex);
                loaded.divideMinA = cursor.getInt(divideMinAIndex);
                loaded.divideMaxA = cursor.getInt(divideMaxAIndex);
                loaded.divideMinB = cursor.getInt(divideMinBIndex);
                loaded.divideMaxB = cursor.getInt(divideMaxBIndex);
                loaded.minPassingScore = cursor.getInt(minPassingScoreIndex);
                loaded.minPassingPercentage = cursor.getInt(minPassingPercentageIndex);
                loaded.use12HourFormat = cursor.getInt(use12HourFormatIndex) != 0;
                gameSettings = loaded;
            } else {
                gameSettings = null;
            }
            return gameSettings;
        } finally {
            // Runs even when mapping throws, for instance on a missing column, so the cursor is
            // closed and the query returned to Room's pool.
            cursor.close();
            query.release();
        }
    }
}
