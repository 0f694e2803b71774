package app.user;

import com.example.amblyo_math.database.AppDatabase;

import app.model.GameSettings;
import b1.i_2;
import y0.d_2;

/**
 * One adapter for two statements on users, chosen by kind. n() supplies the SQL and bind fills its
 * placeholders, so the two must always agree on count and order.
 */
public final class UserWriteAdapter extends d_2 {
    // 0 deletes a user by id, anything else updates all of its columns
    public final int kind;

    public UserWriteAdapter(AppDatabase appDatabase, int kind) {
        super(appDatabase, 0);
        this.kind = kind;
    }

    @Override
    public final String n() {
        switch (this.kind) {
            case 0:
                return "DELETE FROM `users` WHERE `id` = ?";
            default:
                // This statement has 32 placeholders: 31 for the SET columns, then the id again
                // for WHERE. OR ABORT makes a constraint violation fail the statement instead of
                // being ignored.
                return "UPDATE OR ABORT `users` SET `id` = ?,`name` = ?,`colorHex` = ?,`createdAt` = ?,`customColor` = ?,`color1` = ?,`color2` = ?,`minutes` = ?,`canAddition` = ?,`canSubtraction` = ?,`canMultiply` = ?,`canDivision` = ?,`additionMinA` = ?,`additionMaxA` = ?,`additionMinB` = ?,`additionMaxB` = ?,`subtractionMinA` = ?,`subtractionMaxA` = ?,`subtractionMinB` = ?,`subtractionMaxB` = ?,`multiplyMinA` = ?,`multiplyMaxA` = ?,`multiplyMinB` = ?,`multiplyMaxB` = ?,`divideMinA` = ?,`divideMaxA` = ?,`divideMinB` = ?,`divideMaxB` = ?,`minPassingScore` = ?,`minPassingPercentage` = ?,`use12HourFormat` = ? WHERE `id` = ?";
        }
    }

    @Override
    public final void t(i_2 statement, Object obj) {
        switch (this.kind) {
            case 0:
                bind(statement, (GameSettings) obj);
                return;
            default:
                bind(statement, (GameSettings) obj);
                return;
        }
    }

    /**
     * Bind indexes follow the column order in n(). The id is bound twice, at 1 for SET and at 32
     * for WHERE. Null strings become SQL NULL, and booleans are stored as 1 or 0.
     */
    public final void bind(i_2 statement, GameSettings gameSettings) {
        switch (this.kind) {
            case 0:
                // The delete statement has a single placeholder, so only the id is bound.
                statement.B(1, gameSettings.a);
                return;
            default:
                statement.B(1, gameSettings.a);
                String name = gameSettings.b;
                if (name == null) {
                    statement.i(2);
                } else {
                    statement.j(name, 2);
                }
                String colorHex = gameSettings.c;
                if (colorHex == null) {
                    statement.i(3);
                } else {
                    statement.j(colorHex, 3);
                }
                statement.B(4, gameSettings.d);
                statement.B(5, gameSettings.e ? 1L : 0L);
                String color1 = gameSettings.f;
                if (color1 == null) {
                    statement.i(6);
                } else {
                    statement.j(color1, 6);
                }
                String color2 = gameSettings.g;
                if (color2 == null) {
                    statement.i(7);
                } else {
                    statement.j(color2, 7);
                }
                statement.B(8, gameSettings.h);
                statement.B(9, gameSettings.i ? 1L : 0L);
                statement.B(10, gameSettings.j ? 1L : 0L);
                statement.B(11, gameSettings.k ? 1L : 0L);
                statement.B(12, gameSettings.l ? 1L : 0L);
                statement.B(13, gameSettings.m);
                statement.B(14, gameSettings.n);
                statement.B(15, gameSettings.o);
                statement.B(16, gameSettings.p);
                statement.B(17, gameSettings.q);
                statement.B(18, gameSettings.r);
                statement.B(19, gameSettings.s);
                statement.B(20, gameSettings.t);
                statement.B(21, gameSettings.u);
                statement.B(22, gameSettings.v);
                statement.B(23, gameSettings.w);
                statement.B(24, gameSettings.x);
                statement.B(25, gameSettings.y);
                statement.B(26, gameSettings.z);
                statement.B(27, gameSettings.A);
                statement.B(28, gameSettings.B);
                statement.B(29, gameSettings.C);
                statement.B(30, gameSettings.D);
                statement.B(31, gameSettings.E ? 1L : 0L);
                statement.B(32, gameSettings.a);
                return;
        }
    }
}
