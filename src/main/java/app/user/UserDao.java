package app.user;

import android.database.Cursor;

import com.example.amblyo_math.database.AppDatabase;

import app.model.GameSettings;
import w2.j_2;
import y0.u_2;
import y0.w_2;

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
        w_2 query = w_2.S("SELECT * FROM users WHERE id = ?", 1);
        query.B(1, userId);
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
                // afterwards. Field letters map to columns in the same order UserWriteAdapter.bind
                // uses, so renaming or reordering a column must be changed in both places.
                GameSettings loaded = new GameSettings(name, colorHex, createdAt);
                loaded.a = cursor.getInt(idIndex);
                // Any non-zero value reads as true, which matches the 1/0 written by
                // UserWriteAdapter.
                loaded.e = cursor.getInt(customColorIndex) != 0;
                loaded.f = cursor.isNull(color1Index) ? null : cursor.getString(color1Index);
                loaded.g = cursor.isNull(color2Index) ? null : cursor.getString(color2Index);
                loaded.h = cursor.getInt(minutesIndex);
                loaded.i = cursor.getInt(canAdditionIndex) != 0;
                loaded.j = cursor.getInt(canSubtractionIndex) != 0;
                loaded.k = cursor.getInt(canMultiplyIndex) != 0;
                loaded.l = cursor.getInt(canDivisionIndex) != 0;
                loaded.m = cursor.getInt(additionMinAIndex);
                loaded.n = cursor.getInt(additionMaxAIndex);
                loaded.o = cursor.getInt(additionMinBIndex);
                loaded.p = cursor.getInt(additionMaxBIndex);
                loaded.q = cursor.getInt(subtractionMinAIndex);
                loaded.r = cursor.getInt(subtractionMaxAIndex);
                loaded.s = cursor.getInt(subtractionMinBIndex);
                loaded.t = cursor.getInt(subtractionMaxBIndex);
                loaded.u = cursor.getInt(multiplyMinAIndex);
                loaded.v = cursor.getInt(multiplyMaxAIndex);
                loaded.w = cursor.getInt(multiplyMinBIndex);
                loaded.x = cursor.getInt(multiplyMaxBIndex);
                loaded.y = cursor.getInt(divideMinAIndex);
                loaded.z = cursor.getInt(divideMaxAIndex);
                loaded.A = cursor.getInt(divideMinBIndex);
                loaded.B = cursor.getInt(divideMaxBIndex);
                loaded.C = cursor.getInt(minPassingScoreIndex);
                loaded.D = cursor.getInt(minPassingPercentageIndex);
                loaded.E = cursor.getInt(use12HourFormatIndex) != 0;
                gameSettings = loaded;
            } else {
                gameSettings = null;
            }
            return gameSettings;
        } finally {
            cursor.close();
            query.T();
        }
    }
}
