package app.user;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.List;

import app.model.Answer;
import util.CursorUtils;
import y0.u_2;

/** The answers table: insert, the wrong answers of a score, and deleting a score's answers. */
public final class AnswerDao {
    public final u_2 database;
    public final UserInsertAdapter insertionAdapter;
    public final UserQueryAdapter deleteByScoreId;

    public AnswerDao(u_2 database) {
        this.database = database;
        this.insertionAdapter = new UserInsertAdapter(this, database, 0);
        this.deleteByScoreId = new UserQueryAdapter(database, 0);
    }

    /** The wrong answers given in the round with this score id, in the order they were given. */
    public List<Answer> getWrongAnswers(int scoreId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM answers WHERE scoreId = ? AND isCorrect = 0 ORDER BY createdAt, id", 1);
        query.bindLong(1, scoreId);
        database.b();
        Cursor cursor = CursorUtils.b2(database, query);
        try {
            List<Answer> answers = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                Answer answer = new Answer(cursor.getInt(CursorUtils.E0(cursor, "scoreId")),
                        cursor.getInt(CursorUtils.E0(cursor, "firstOperand")),
                        cursor.getString(CursorUtils.E0(cursor, "operator")),
                        cursor.getInt(CursorUtils.E0(cursor, "secondOperand")),
                        cursor.getInt(CursorUtils.E0(cursor, "givenAnswer")),
                        cursor.getInt(CursorUtils.E0(cursor, "isCorrect")) != 0,
                        cursor.getInt(CursorUtils.E0(cursor, "correctAnswer")),
                        cursor.getLong(CursorUtils.E0(cursor, "createdAt")));
                answer.id = cursor.getInt(CursorUtils.E0(cursor, "id"));
                answers.add(answer);
            }
            return answers;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
