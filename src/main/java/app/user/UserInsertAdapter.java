/*
 * Supplies Room's EntityInsertionAdapter with the INSERT text and the parameter binding for one of
 * three tables, chosen by kind. The SQL column order and the bind indexes must match exactly. A
 * row whose id is 0 is inserted with NULL, so SQLite generates the id. Any other id is inserted as
 * given, and a clash aborts the statement.
 */
package app.user;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model.Answer;
import app.model.GameSettings;
import app.model.ScoreRecord;

/** Inserts one row, chosen by kind: 0 answers, 1 scores, 2 users. The row id is generated. */
public final class UserInsertAdapter extends EntityInsertionAdapter<Object> {
    public final Object owner;
    public final int kind;

    public UserInsertAdapter(Object owner, RoomDatabase database, int kind) {
        super(database);
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    protected String createQuery() {
        switch (kind) {
            case 0:
                // nullif(?, 0) turns a bound id of 0 into NULL, so AUTOINCREMENT picks the next
                // id. For example, a new Answer with id 0 gets the next free id.
                return "INSERT OR ABORT INTO `answers` (`id`,`scoreId`,`firstOperand`,`operator`,`secondOperand`,`givenAnswer`,`isCorrect`,`correctAnswer`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            case 1:
                return "INSERT OR ABORT INTO `scores` (`id`,`userId`,`score`,`correctAnswers`,`wrongAnswers`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?)";
            default:
                return "INSERT OR ABORT INTO `users` (`id`,`name`,`colorHex`,`createdAt`,`customColor`,`color1`,`color2`,`minutes`,`canAddition`,`canSubtraction`,`canMultiply`,`canDivision`,`additionMinA`,`additionMaxA`,`additionMinB`,`additionMaxB`,`subtractionMinA`,`subtractionMaxA`,`subtractionMinB`,`subtractionMaxB`,`multiplyMinA`,`multiplyMaxA`,`multiplyMinB`,`multiplyMaxB`,`divideMinA`,`divideMaxA`,`divideMinB`,`divideMaxB`,`minPassingScore`,`minPassingPercentage`,`use12HourFormat`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        }
    }

    @Override
    protected void bind(SupportSQLiteStatement statement, Object row) {
        // Kind 2, and any kind other than 0 or 1, binds a user row.
        switch (kind) {
            case 0: {
                Answer answer = (Answer) row;
                // Index 1 is always the id, matching the nullif in the query.
                statement.bindLong(1, answer.id);
                statement.bindLong(2, answer.scoreId);
                statement.bindLong(3, answer.firstOperand);
                bindText(statement, 4, answer.operator);
                statement.bindLong(5, answer.secondOperand);
                statement.bindLong(6, answer.givenAnswer);
                // Booleans are stored as 1 or 0, which matches AnswerDao reading them back with !=
                // 0.
                statement.bindLong(7, answer.isCorrect ? 1L : 0L);
                statement.bindLong(8, answer.correctAnswer);
                statement.bindLong(9, answer.createdAt);
                return;
            }
            case 1: {
                ScoreRecord score = (ScoreRecord) row;
                statement.bindLong(1, score.id);
                statement.bindLong(2, score.userId);
                statement.bindLong(3, score.score);
                statement.bindLong(4, score.correctAnswers);
                statement.bindLong(5, score.wrongAnswers);
                statement.bindLong(6, score.createdAt);
                return;
            }
            default:
                // The same 31 columns, in the same order, as UserWriteAdapter's UPDATE.
                UserWriteAdapter.bindColumns(statement, (GameSettings) row);
        }
    }

    /**
     * Binds a NULL for a null string, so the nullable TEXT column (operator) accepts missing
     * values without throwing.
     */
    static void bindText(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }
}
