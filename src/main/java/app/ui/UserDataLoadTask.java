/*
 * Loads user data on a worker thread and posts the result to the UI thread of the fragment's
 * activity. One mode reads the current user's settings into fragment.gameSettings, then posts
 * GameUiTask to apply them. The other counts today's scores, finds the newest score and hands both
 * to StatsLoader. Neither mode posts anything once the fragment has left its activity.
 */
package app.ui;

import android.database.Cursor;

import com.example.amblyo_math.database.AppDatabase;

import app.model.ScoreRecord;
import app.tasks.LicenseManager;
import app.user.ThemeTintHelper;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.Calendar;

public final class UserDataLoadTask implements Runnable {

    public static final int MODE_LOAD_LAST_GAME = 0;
    public static final int MODE_LOAD_CURRENT_USER = 1;

    public final GameFragment fragment;
    public final LicenseManager userSession;
    public final AppDatabase database;
    public final int mode;

    /**
     * The two constructors take the same types in a different order, and that order alone picks
     * the mode: session before database loads the last game.
     */
    public UserDataLoadTask(GameFragment fragment, LicenseManager userSession, AppDatabase database) {
        this.fragment = fragment;
        this.userSession = userSession;
        this.database = database;
        this.mode = MODE_LOAD_LAST_GAME;
    }

    /**
     * Database before session selects MODE_LOAD_CURRENT_USER.
     */
    public UserDataLoadTask(GameFragment fragment, AppDatabase database, LicenseManager userSession) {
        this.fragment = fragment;
        this.database = database;
        this.userSession = userSession;
        this.mode = MODE_LOAD_CURRENT_USER;
    }

    @Override
    public void run() {
        switch (mode) {
            case MODE_LOAD_LAST_GAME: loadLastGame(); break;
            default: loadCurrentUser(); break;
        }
    }

    private void loadCurrentUser() {
        // The settings are stored on the worker thread before posting; a null result stays null,
        // and the settings load in GameUiTask then changes nothing.
        fragment.gameSettings = database.userDao().getUserById(userSession.getUserId());
        // Nothing to show on a fragment that has left its activity meanwhile.
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new GameUiTask(fragment, GameUiTask.MODE_LOAD_USER_SETTINGS));
    }

    private void loadLastGame() {
        // Today at 00:00:00
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long start = cal.getTimeInMillis();

        int userId = userSession.getUserId();
        int count = database.scoreDao().countScoresSince(userId, start);

        // Get last game score record
        ThemeTintHelper scoreDao = database.scoreDao();
        // Rows come newest first, so element 0 of the list is the latest game; the whole result
        // set is read though only that element is used.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM scores WHERE userId = ? ORDER BY createdAt DESC", 1);
        query.bindLong(1, userId);
        RoomDatabase roomDb = (RoomDatabase) scoreDao.textFieldIds;
        roomDb.assertNotMainThread();
        Cursor cursor = DBUtil.query(roomDb, query, false, null);
        ArrayList<ScoreRecord> recent;
        try {
            int indexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int indexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
            int indexOfScore = CursorUtil.getColumnIndexOrThrow(cursor, "score");
            int indexOfCorrectAnswers = CursorUtil.getColumnIndexOrThrow(cursor, "correctAnswers");
            int indexOfWrongAnswers = CursorUtil.getColumnIndexOrThrow(cursor, "wrongAnswers");
            int indexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(cursor, "createdAt");
            recent = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                ScoreRecord record = new ScoreRecord(cursor.getInt(indexOfUserId), cursor.getInt(indexOfScore),
                        cursor.getInt(indexOfCorrectAnswers), cursor.getInt(indexOfWrongAnswers), cursor.getLong(indexOfCreatedAt));
                record.id = cursor.getInt(indexOfId);
                recent.add(record);
            }
        } finally {
            // The cursor is closed and the query returned to Room's pool even when a column lookup
            // throws.
            cursor.close();
            query.release();
        }
        // With no scores the last score is null, and StatsLoader receives it as null.
        ScoreRecord lastScore = recent.isEmpty() ? null : recent.get(0);

        // Nothing to show on a fragment that has left its activity meanwhile.
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new StatsLoader(fragment, count, lastScore));
    }
}
