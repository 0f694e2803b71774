/*
 * Works with the answers table through Room's RoomDatabase. getWrongAnswers builds a pooled query,
 * reads every row into an Answer and always closes the cursor and releases the query.
 */
package app.user;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.List;

import app.model.Answer;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.RoomDatabase;

/** The answers table: insert, the wrong answers of a score, and deleting a score's answers. */
public final class AnswerDao {
    public final RoomDatabase database;
    public final UserInsertAdapter insertionAdapter;
    public final UserQueryAdapter deleteByScoreId;

    public AnswerDao(RoomDatabase database) {
        this.database = database;
        // Kind 0 selects the answers INSERT.
        this.insertionAdapter = new UserInsertAdapter(this, database, 0);
        // Kind 0 deletes the answers of the score whose id is bound at index 1.
        this.deleteByScoreId = new UserQueryAdapter(database, 0);
    }

    /** The wrong answers given in the round with this score id, in the order they were given. */
    public List<Answer> getWrongAnswers(int scoreId) {
        // Sorting by id after createdAt keeps answers with the same timestamp in insertion order.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM answers WHERE scoreId = ? AND isCorrect = 0 ORDER BY createdAt, id", 1);
        query.bindLong(1, scoreId);
        // Throws when called on the main thread, so callers must run this on a worker.
        database.assertNotMainThread();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            List<Answer> answers = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Stored integers are turned back into a boolean: 0 means false and anything else
                // means true. A score with no wrong answers gives an empty list.
                Answer answer = new Answer(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "scoreId")),
                        cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "firstOperand")),
                        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "operator")),
                        cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "secondOperand")),
                        cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "givenAnswer")),
                        cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "isCorrect")) != 0,
                        cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "correctAnswer")),
                        cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "createdAt")));
                // The constructor has no id parameter, so the row id is set afterwards.
                answer.id = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "id"));
                answers.add(answer);
            }
            return answers;
        } finally {
            // Closing and releasing in finally returns the query to Room's pool, even if reading a
            // column throws.
            cursor.close();
            query.release();
        }
    }
}
