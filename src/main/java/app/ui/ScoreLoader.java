/*
 * Runs the scores screen's database reads, with the step picked by mode. Mode 1 reads the current
 * user's distinct score timestamps, stores them in the fragment's scoreDates and posts mode 2 to
 * the UI thread; mode 2, or any mode other than 0 and 1, only starts a new thread running mode 0.
 * Mode 0 reads that user's scores for the day held in the fragment's calendar, newest first, with
 * their passing thresholds and time format, and hands them to AdapterUpdater on the UI thread.
 * Modes 0 and 1 call assertNotMainThread, so they must run on a worker thread.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.user.ThemeTintHelper;
import app.model.GameSettings;
import app.model.ScoreRecord;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Loads scores and score dates for the scores screen.
 */
public final class ScoreLoader implements Runnable {

    public final int mode;

    public final ScoresFragment fragment;

    public ScoreLoader(ScoresFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {

        switch (this.mode) {
            case 0:
                // The user id comes from shared preferences, -1 when no current_user_id is stored,
                // and that value is bound into the query as it is.
                int currentUserId = this.fragment.requireContext()
                        .getSharedPreferences("user_prefs", Context.MODE_PRIVATE)
                        .getInt("current_user_id", -1);

                // Get start and end of day for selected date
                Calendar startOfDay = (Calendar) this.fragment.calendar.clone();
                // Working on clones leaves the fragment's calendar untouched; only the copies move
                // to midnight and to 23:59:59.999.
                startOfDay.set(Calendar.HOUR_OF_DAY, 0);
                startOfDay.set(Calendar.MINUTE, 0);
                startOfDay.set(Calendar.SECOND, 0);
                startOfDay.set(Calendar.MILLISECOND, 0);
                long startOfDayMs = startOfDay.getTimeInMillis();

                Calendar endOfDay = (Calendar) this.fragment.calendar.clone();
                endOfDay.set(Calendar.HOUR_OF_DAY, 23);
                endOfDay.set(Calendar.MINUTE, 59);
                endOfDay.set(Calendar.SECOND, 59);
                endOfDay.set(Calendar.MILLISECOND, 999);
                long endOfDayMs = endOfDay.getTimeInMillis();

                // Query scores for this date
                ThemeTintHelper scoreDao = this.fragment.database.scoreDao();
                // Three placeholders, bound below as user id, day start and exclusive day end;
                // rows come newest first.
                RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM scores WHERE userId = ? AND createdAt >= ? AND createdAt < ? ORDER BY createdAt DESC",
                        3);
                query.bindLong(1, currentUserId);
                query.bindLong(2, startOfDayMs);
                // The end is exclusive: one past 23:59:59.999 keeps the day's last millisecond in.
                query.bindLong(3, endOfDayMs + 1);
                androidx.room.RoomDatabase roomDatabase = (androidx.room.RoomDatabase) scoreDao.textFieldIds;
                // Throws when called on the main thread.
                roomDatabase.assertNotMainThread();
                Cursor cursor = DBUtil.query(roomDatabase, query, false, null);
                ArrayList<ScoreRecord> scores;
                try {
                    // Column positions are found once by name, throwing if a column is missing, so
                    // the loop reads by index.
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
                    int scoreIndex = CursorUtil.getColumnIndexOrThrow(cursor, "score");
                    int correctIndex = CursorUtil.getColumnIndexOrThrow(cursor, "correctAnswers");
                    int wrongIndex = CursorUtil.getColumnIndexOrThrow(cursor, "wrongAnswers");
                    int createdAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "createdAt");
                    scores = new ArrayList<>(cursor.getCount());
                    // Map each row to a score record
                    while (cursor.moveToNext()) {
                        int recordUserId = cursor.getInt(userIdIndex);
                        int scoreValue = cursor.getInt(scoreIndex);
                        int correctAnswers = cursor.getInt(correctIndex);
                        int wrongAnswers = cursor.getInt(wrongIndex);
                        long createdAt = cursor.getLong(createdAtIndex);
                        ScoreRecord record = new ScoreRecord(recordUserId, scoreValue, correctAnswers, wrongAnswers, createdAt);
                        // The id is assigned after construction, because the constructor takes no
                        // id.
                        record.id = cursor.getInt(idIndex);
                        scores.add(record);
                    }
                } finally {
                    // The cursor is closed and the pooled query released even when mapping throws.
                    cursor.close();
                    query.release();
                }

                // Get user settings. If null, fall back to defaults
                GameSettings userSettings = this.fragment.database.userDao().getUserById(currentUserId);
                // With no settings row, the thresholds default to 90 and 100 and times use 12-hour style.
                int minPassingScore = userSettings != null ? userSettings.minPassingScore : 90;
                int minPassingPercentage = userSettings != null ? userSettings.minPassingPercentage : 100;
                boolean use12HourFormat = userSettings != null ? userSettings.use12HourFormat : true;

                // Display scores
                // Nothing to show on a fragment that has left its activity meanwhile.
                if (!this.fragment.isAdded()) break;
                // The list goes to AdapterUpdater as built, on the UI thread because it sets the
                // list adapter.
                this.fragment.requireActivity().runOnUiThread(new AdapterUpdater(this.fragment, scores, minPassingScore, minPassingPercentage, use12HourFormat));
                break;
            case 1:
                int userId = this.fragment.requireContext()
                        .getSharedPreferences("user_prefs", Context.MODE_PRIVATE)
                        .getInt("current_user_id", -1);

                // Query database for all score dates, newest first
                ThemeTintHelper datesDao = this.fragment.database.scoreDao();
                // DISTINCT drops only identical timestamps, so one day can appear many times;
                // DateSelectListener compares by day, so repeats do no harm there.
                RoomSQLiteQuery datesQuery = RoomSQLiteQuery.acquire("SELECT DISTINCT createdAt FROM scores WHERE userId = ? ORDER BY createdAt DESC",
                        1);
                datesQuery.bindLong(1, userId);
                androidx.room.RoomDatabase datesDatabase = (androidx.room.RoomDatabase) datesDao.textFieldIds;
                datesDatabase.assertNotMainThread();
                Cursor datesCursor = DBUtil.query(datesDatabase, datesQuery, false, null);
                ArrayList<Long> dates;
                try {
                    dates = new ArrayList<>(datesCursor.getCount());
                    while (datesCursor.moveToNext()) {
                        // A null createdAt becomes a null entry rather than 0.
                        dates.add(datesCursor.isNull(0) ? null : Long.valueOf(datesCursor.getLong(0)));
                    }
                } finally {
                    datesCursor.close();
                    datesQuery.release();
                }
                // Stored before the isAdded check, so the dates are kept even when the UI step is
                // skipped.
                this.fragment.scoreDates = dates;
                if (!this.fragment.isAdded()) break;
                // Mode 2 runs on the UI thread only to start mode 0 on a new worker thread.
                this.fragment.requireActivity().runOnUiThread(new ScoreLoader(this.fragment, 2));
                break;
            default:

                // Load scores for current date
                new Thread(new ScoreLoader(this.fragment, 0)).start();
                break;
        }
    }

}
