/*
 * Deletes a saved score and then closes its detail screen, with the work split across two threads
 * by kind. Kind 0 runs on a worker thread, removes the score's rows through the two DAOs' shared
 * statements, and posts kind 1 back to the UI thread, which shows a toast and finishes the
 * activity. Both deletes read scoreId from the activity, so it must be set before kind 0 starts.
 */
package app.actions;

import android.widget.Toast;

import com.example.amblyo_math.ScoreDetailActivity;

import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.user.AnswerDao;
import app.user.ThemeTintHelper;
import androidx.room.RoomDatabase;

public final class ScoreDeleteRunnable implements Runnable {

    public final int kind;
    public final ScoreDetailActivity activity;

    public ScoreDeleteRunnable(ScoreDetailActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override public final void run() {
        switch (kind) {
            case 0:
                // Delete the score's rows from both tables, each in its own transaction.
                ThemeTintHelper scoreDao = activity.database.scoreDao();
                int scoreId = activity.scoreId;
                RoomDatabase scoreDb = (RoomDatabase) scoreDao.textFieldIds;
                // Throws on the main thread unless the database allows main-thread queries, which
                // is why kind 0 must be started on a worker thread.
                scoreDb.assertNotMainThread();
                SupportSQLiteStatement scoreStatement = ((SharedSQLiteStatement) scoreDao.textSelectIds).acquire();
                scoreStatement.bindLong(1, scoreId);
                scoreDb.beginTransaction();
                try {
                    scoreStatement.executeUpdateDelete();
                    scoreDb.setTransactionSuccessful();
                } finally {
                    // The finally ends the transaction, rolling it back if the delete threw, and
                    // releases the shared statement so later acquire calls can reuse it.
                    scoreDb.endTransaction();
                    ((SharedSQLiteStatement) scoreDao.textSelectIds).release(scoreStatement);
                }
                AnswerDao itemDao = activity.database.answerDao();
                int itemScoreId = activity.scoreId;
                RoomDatabase itemDb = itemDao.database;
                itemDb.assertNotMainThread();
                SharedSQLiteStatement itemDelete = itemDao.deleteByScoreId;
                SupportSQLiteStatement itemStatement = itemDelete.acquire();
                itemStatement.bindLong(1, itemScoreId);
                itemDb.beginTransaction();
                try {
                    itemStatement.executeUpdateDelete();
                    itemDb.setTransactionSuccessful();
                } finally {
                    itemDb.endTransaction();
                    itemDelete.release(itemStatement);
                }
                // The toast and finish need the UI thread, so they are posted instead of run here.
                activity.runOnUiThread(new ScoreDeleteRunnable(activity, 1));
                return;
            default:
                Toast.makeText(activity,
                        "Score deleted", Toast.LENGTH_SHORT).show();
                activity.finish();
        }
    }
}
