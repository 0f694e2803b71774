/*
 * Shows one score on its own screen. onCreate reads the "scoreId" extra, wires the delete
 * confirmation and starts loadScore on a new thread. loadScore does every database read off the
 * main thread and then fills the views in a single runOnUiThread block. getScore queries the
 * scores table directly with a pooled Room query.
 */
package com.example.amblyo_math;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.RoomSQLiteQuery;

import com.example.amblyo_math.database.AppDatabase;

import app.actions.DialogClickDispatcher;
import app.model.Answer;
import app.model.GameSettings;
import app.model.ScoreRecord;
import app.scores.WrongAnswerAdapter;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One score and its wrong answers. Delete asks first; ScoreDeleteRunnable then removes the score
 * and its answers and closes the screen.
 */
public class ScoreDetailActivity extends AppCompatActivity {

    public AppDatabase database;
    /** The "scoreId" extra; -1 when missing. */
    public int scoreId;
    public TextView summaryText;
    public TextView timeText;
    public RecyclerView wrongAnswersList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_detail);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        database = AppDatabase.getInstance(this);
        // The id is read before the thread starts, and loadScore uses that id later.
        scoreId = getIntent().getIntExtra("scoreId", -1);

        summaryText = findViewById(R.id.tv_score_summary);
        timeText = findViewById(R.id.tv_score_time);
        wrongAnswersList = findViewById(R.id.recycler_view_wrong_answers);
        wrongAnswersList.setLayoutManager(new LinearLayoutManager(this));

        // DialogClickDispatcher kind 1 starts ScoreDeleteRunnable on a background thread.
        findViewById(R.id.btn_delete_score).setOnClickListener(v -> new AlertDialog.Builder(this)
                .setTitle("Delete score")
                .setMessage("Delete this score and its answers?")
                .setPositiveButton("Delete", new DialogClickDispatcher(1, this))
                .setNegativeButton("Cancel", null)
                .show());

        // The database reads assert they are not on the main thread, so the load must happen on a
        // separate thread.
        new Thread(this::loadScore).start();
    }

    /** Reads the score, its user's time format and its wrong answers, then shows them. */
    public final void loadScore() {
        ScoreRecord score = getScore(scoreId);
        // When no row matches, for example when the extra was missing or the score was already
        // deleted, the screen closes.
        if (score == null) {
            runOnUiThread(this::finish);
            return;
        }
        GameSettings user = database.userDao().getUserById(score.userId);
        // A missing user falls back to the 12-hour format.
        boolean use12Hour = user == null || user.use12HourFormat;
        List<Answer> wrongAnswers = database.answerDao().getWrongAnswers(scoreId);
        runOnUiThread(() -> {
            // For example, a score of 80 with 8 correct and 2 wrong answers shows "80%   ✓ 8   ✗
            // 2".
            summaryText.setText(score.score + "%   ✓ " + score.correctAnswers + "   ✗ " + score.wrongAnswers);
            // For example, "Mar 4, 2024 3:07 PM" in 12-hour form or "Mar 4, 2024 15:07" in 24-hour
            // form, using the device's locale.
            String pattern = use12Hour ? "MMM d, yyyy h:mm a" : "MMM d, yyyy HH:mm";
            timeText.setText(new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(score.createdAt)));
            wrongAnswersList.setAdapter(new WrongAnswerAdapter(wrongAnswers));
        });
    }

    /** The score row with this id, or null. Off the main thread only. */
    public final ScoreRecord getScore(int id) {
        // A pooled query with one argument. It must be released in finally to go back to the pool.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM scores WHERE id = ?", 1);
        query.bindLong(1, id);
        database.assertNotMainThread();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            // With no row, the method returns null, and the finally block still closes the cursor.
            if (!cursor.moveToFirst()) {
                return null;
            }
            ScoreRecord score = new ScoreRecord(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "userId")),
                    cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "score")),
                    cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "correctAnswers")),
                    cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "wrongAnswers")),
                    cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "createdAt")));
            // The id is not a constructor parameter, so it is set after the object is built.
            score.id = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "id"));
            return score;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
