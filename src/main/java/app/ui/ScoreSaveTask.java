/*
 * Saves a finished game off the main thread. The score row is inserted first, in its own
 * transaction, to get its generated id. Each recorded answer is then tagged with that id and
 * inserted in a transaction of its own. When the fragment is still attached, GameStatsUpdater is
 * posted to the UI thread.
 */
package app.ui;

import android.util.Log;

import com.example.amblyo_math.database.AppDatabase;

import app.model.Answer;
import app.model.ScoreRecord;
import app.user.AnswerDao;
import app.user.ThemeTintHelper;

import app.user.UserInsertAdapter;
import androidx.room.RoomDatabase;

public final class ScoreSaveTask implements Runnable {

    public final GameFragment fragment;
    public final int score;
    public final AppDatabase database;
    public final int totalTime;

    public ScoreSaveTask(GameFragment fragment, int score, AppDatabase database, int totalTime) {
        this.fragment = fragment;
        this.score = score;
        this.database = database;
        this.totalTime = totalTime;
    }

    @Override
    public void run() {
        // Counts and user id are read from the fragment when the task runs, and the timestamp is
        // taken at that moment.
        ScoreRecord record = new ScoreRecord(fragment.gameSettings.id, score, fragment.correctCount, fragment.wrongCount, System.currentTimeMillis());
        ThemeTintHelper scoreDao = database.scoreDao();
        // Insert inside a database transaction
        RoomDatabase scoreDb = (RoomDatabase) scoreDao.textFieldIds;
        scoreDb.assertNotMainThread();
        // If the insert throws, endTransaction rolls the row back and the exception leaves run
        // before any answer is saved.
        scoreDb.beginTransaction();
        long scoreId;
        try {
            scoreId = ((UserInsertAdapter) scoreDao.controlIds).insertAndReturnId(record);
            scoreDb.setTransactionSuccessful();
        } finally {
            scoreDb.endTransaction();
        }
        fragment.pendingScoreId = scoreId;
        android.util.Log.d("GameFragment", "endGame() - Score created with ID: " + scoreId);

        // Save all answers to database
        for (Answer answer : fragment.answerRecords) {
            // The long id is narrowed to int for the answer; answers commit one by one, so a
            // failure partway keeps those already inserted.
            answer.scoreId = (int) scoreId;
            AnswerDao answerDao = database.answerDao();
            RoomDatabase answerDb = answerDao.database;
            answerDb.assertNotMainThread();
            answerDb.beginTransaction();
            try {
                answerDao.insertionAdapter.insertAndReturnId(answer);
                answerDb.setTransactionSuccessful();
            } finally {
                answerDb.endTransaction();
            }
        }
        android.util.Log.d("GameFragment", "endGame() - Inserted " + fragment.answerRecords.size() + " answers");

        // Update UI after save completes
        // A fragment that has left its activity (another tab) gets no end screen; the score stays saved.
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new GameStatsUpdater(fragment, score, totalTime, 0));
    }
}
