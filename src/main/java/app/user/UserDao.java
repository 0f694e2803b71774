package app.user;

import android.database.Cursor;

import com.example.amblyo_math.database.AppDatabase;

import app.model.GameSettings;
import w2.j_2;
import y0.u_2;
import androidx.room.RoomSQLiteQuery;

/**
 * Reads users through the shared database. Writes go through the insert, update and delete
 * adapters built over the same AppDatabase.
 */
public final class UserDao {
    public final u_2 database;
    public final UserInsertAdapter insertAdapter;
    public final UserWriteAdapter updateAdapter;
    public final UserDeleteAdapter deleteAdapter;

    public UserDao(AppDatabase appDatabase) {
        this.database = appDatabase;
        this.insertAdapter = new UserInsertAdapter(this, appDatabase, 2);
        new UserWriteAdapter(appDatabase, 0);
        this.updateAdapter = new UserWriteAdapter(appDatabase, 1);
        this.deleteAdapter = new UserDeleteAdapter(this, appDatabase, 2);
    }

    /**
     * Returns null when no user has this id. Only the first row is read, because id is matched
     * exactly.
     */
    public final GameSettings getUserById(int userId) {
        GameSettings gameSettings;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM users WHERE id = ?", 1);
        query.bindLong(1, userId);
        u_2 db = this.database;
        db.b();
        Cursor cursor = j_2.b2(db, query);
        try {
            // Column indexes are looked up by name, so reading does not depend on the column order
            // that SELECT * returns.
            int idIndex = j_2.E0(cursor, "id");
            int nameIndex = j_2.E0(cursor, "name");
            int colorHexIndex = j_2.E0(cursor, "colorHex");
            int createdAtIndex = j_2.E0(cursor, "createdAt");
            int customColorIndex = j_2.E0(cursor, "customColor");
            int color1Index = j_2.E0(cursor, "color1");
            int color2Index = j_2.E0(cursor, "color2");
            int minutesIndex = j_2.E0(cursor, "minutes");
            int canAdditionIndex = j_2.E0(cursor, "canAddition");
            int canSubtractionIndex = j_2.E0(cursor, "canSubtraction");
            int canMultiplyIndex = j_2.E0(cursor, "canMultiply");
            int canDivisionIndex = j_2.E0(cursor, "canDivision");
            int additionMinAIndex = j_2.E0(cursor, "additionMinA");
            int additionMaxAIndex = j_2.E0(cursor, "additionMaxA");
            int additionMinBIndex = j_2.E0(cursor, "additionMinB");
            int additionMaxBIndex = j_2.E0(cursor, "additionMaxB");
            int subtractionMinAIndex = j_2.E0(cursor, "subtractionMinA");
            int subtractionMaxAIndex = j_2.E0(cursor, "subtractionMaxA");
            int subtractionMinBIndex = j_2.E0(cursor, "subtractionMinB");
            int subtractionMaxBIndex = j_2.E0(cursor, "subtractionMaxB");
            int multiplyMinAIndex = j_2.E0(cursor, "multiplyMinA");
            int multiplyMaxAIndex = j_2.E0(cursor, "multiplyMaxA");
            int multiplyMinBIndex = j_2.E0(cursor, "multiplyMinB");
            int multiplyMaxBIndex = j_2.E0(cursor, "multiplyMaxB");
            int divideMinAIndex = j_2.E0(cursor, "divideMinA");
            int divideMaxAIndex = j_2.E0(cursor, "divideMaxA");
            int divideMinBIndex = j_2.E0(cursor, "divideMinB");
            int divideMaxBIndex = j_2.E0(cursor, "divideMaxB");
            int minPassingScoreIndex = j_2.E0(cursor, "minPassingScore");
            int minPassingPercentageIndex = j_2.E0(cursor, "minPassingPercentage");
            int use12HourFormatIndex = j_2.E0(cursor, "use12HourFormat");
            if (cursor.moveToFirst()) {
                // Only name, colorHex, color1 and color2 may be NULL, and they stay null. Every
                // other column is read as a number.
                String name = cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex);
                String colorHex = cursor.isNull(colorHexIndex) ? null : cursor.getString(colorHexIndex);
                long createdAt = cursor.getLong(createdAtIndex);
                // The constructor takes only name, colorHex and createdAt, and the rest are set
                // afterwards, each field from its column by name.
                GameSettings loaded = new GameSettings(name, colorHex, createdAt);
                loaded.id = cursor.getInt(idIndex);
                // Any non-zero value reads as true, which matches the 1/0 written by
                // UserWriteAdapter.
                loaded.customColor = cursor.getInt(customColorIndex) != 0;
                loaded.color1 = cursor.isNull(color1Index) ? null : cursor.getString(color1Index);
                loaded.color2 = cursor.isNull(color2Index) ? null : cursor.getString(color2Index);
                loaded.minutes = cursor.getInt(minutesIndex);
                loaded.additionEnabled = cursor.getInt(canAdditionIndex) != 0;
                loaded.subtractionEnabled = cursor.getInt(canSubtractionIndex) != 0;
                loaded.multiplicationEnabled = cursor.getInt(canMultiplyIndex) != 0;
                loaded.divisionEnabled = cursor.getInt(canDivisionIndex) != 0;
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
            cursor.close();
            query.release();
        }
    }
}
