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
                ScoreDetailActivity host = activity;
                // Delete the score's rows from both tables, each in its own transaction.
                ThemeTintHelper scoreDao = host.database.scoreDao();
                int scoreId = host.scoreId;
                RoomDatabase scoreDb = (RoomDatabase) scoreDao.textFieldIds;
                scoreDb.assertNotMainThread();
                SupportSQLiteStatement scoreStatement = ((SharedSQLiteStatement) scoreDao.textSelectIds).acquire();
                scoreStatement.bindLong(1, scoreId);
                scoreDb.beginTransaction();
                try {
                    scoreStatement.executeUpdateDelete();
                    scoreDb.setTransactionSuccessful();
                } finally {
                    scoreDb.endTransaction();
                    ((SharedSQLiteStatement) scoreDao.textSelectIds).release(scoreStatement);
                }
                AnswerDao itemDao = host.database.answerDao();
                int itemScoreId = host.scoreId;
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
                host.runOnUiThread(new ScoreDeleteRunnable(host, 1));
                return;
            default:
                ScoreDetailActivity host1 = activity;
                Toast.makeText(host1,
                        "Score deleted", Toast.LENGTH_SHORT).show();
                host1.finish();
        }
    }
}
