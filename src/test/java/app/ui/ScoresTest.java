/*
 * Robolectric tests that seed the database with users, scores and answers, sign a user in through
 * shared preferences, then drive MainActivity's scores tab and ScoreDetailActivity and read what
 * their views show. Each test inserts rows through the DAO insertion adapters, stores the
 * signed-in user id, and only then opens the screen. Lists fill asynchronously, so every check
 * first waits with waitFor for the expected child count. Timestamps come from at(), relative to
 * today in the default time zone, so the day boundaries hold whatever day the tests run. The
 * database singleton is reset after each test.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testing.AppTestSupport.count;
import static testing.AppTestSupport.query;
import static testing.AppTestSupport.waitFor;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import androidx.room.EntityInsertionAdapter;

import com.example.amblyo_math.MainActivity;
import com.example.amblyo_math.R;
import com.example.amblyo_math.ScoreDetailActivity;
import com.example.amblyo_math.database.AppDatabase;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.model.Answer;
import app.model.GameSettings;
import app.model.ScoreRecord;

import testing.AppTestSupport;

/** Jobs 5 and 6: the Scores tab and the score detail screen. */
@RunWith(RobolectricTestRunner.class)
public class ScoresTest {

    /**
     * Application context that the helpers use for both shared preferences and the database.
     */
    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // A version check just made: MainActivity's onResume makes no network call.
        ctx.getSharedPreferences("AmblyoMathPreferences", Context.MODE_PRIVATE).edit()
                .putLong("version_last_check_ms", System.currentTimeMillis()).commit();
    }

    /** AppDatabase is a static singleton: close it so the next test opens its own. */
    @After
    public void resetDatabase() throws Exception {
        AppTestSupport.resetDatabase();
    }

    @Test
    public void scoresTabShowsTodaysScoresNewestFirstAndOpensDetail() {
        // signIn returns its argument, so this user is both inserted and current; 12-hour clock,
        // thresholds 90 correct and 100 percent.
        int ann = signIn(insertUser(true, 90, 100));
        int bob = insertUser(true, 90, 100);
        // Only the signed-in user's rows from today count: 09:05 and 14:30 are listed, while
        // yesterday's row and the second user's row are left out, hence two children.
        insertScore(ann, 80, 8, 2, at(0, 9, 5, 0));
        int newest = insertScore(ann, 95, 19, 1, at(0, 14, 30, 0));
        insertScore(ann, 50, 5, 5, at(-1, 12, 0, 0));
        insertScore(bob, 70, 7, 3, at(0, 12, 0, 0));

        try (ActivityController<MainActivity> main = openScoresTab()) {
            ScoresFragment scores = scoresTab(main.get());
            waitFor(() -> scores.scoresList.getChildCount() == 2);
            View first = scores.scoresList.getChildAt(0);
            // Position 0 is the 14:30 row because the list is newest first; 95 with 19 right and 1
            // wrong.
            assertEquals("95%", text(first, R.id.tv_score));
            assertEquals("✓ 19", text(first, R.id.tv_correct));
            assertEquals("✗ 1", text(first, R.id.tv_wrong));
            // "2:30 PM" rather than "14:30" because the user was created with the 12-hour flag
            // set.
            assertEquals("2:30 PM", text(first, R.id.tv_date));
            assertEquals("9:05 AM", text(scores.scoresList.getChildAt(1), R.id.tv_date));

            // The shadow records the started intent instead of launching the activity, so it can
            // be read back next.
            first.performClick();
            Intent detail = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(ScoreDetailActivity.class.getName(), detail.getComponent().getClassName());
            // The -1 default makes a missing scoreId extra fail against the real row id.
            assertEquals(newest, detail.getIntExtra("scoreId", -1));
        }
    }

    @Test
    public void dateWithoutScoresShowsMessage() {
        int ann = signIn(insertUser(true, 90, 100));
        // The only score is today's, so three days ago has none.
        insertScore(ann, 80, 8, 2, at(0, 10, 0, 0));

        try (ActivityController<MainActivity> main = openScoresTab()) {
            ScoresFragment scores = scoresTab(main.get());
            waitFor(() -> scores.scoresList.getChildCount() == 1);
            pickDay(scores, -3);
            // The empty day is reported by a toast rather than by clearing the list.
            waitFor(() -> "No scores for selected date".equals(ShadowToast.getTextOfLatestToast()));
            // The list keeps the day shown before.
            assertEquals(1, scores.scoresList.getChildCount());
        }
    }

    @Test
    public void pickedDayShowsOnlyThatDaysScores() {
        int ann = signIn(insertUser(true, 90, 100));
        // Boundary rows: the last millisecond two days ago, the first and a late second of
        // yesterday, and the first millisecond of today; only the middle two belong to yesterday.
        insertScore(ann, 10, 1, 9, at(-2, 23, 59, 59) + 999);
        insertScore(ann, 20, 2, 8, at(-1, 0, 0, 0));
        insertScore(ann, 30, 3, 7, at(-1, 23, 59, 59));
        insertScore(ann, 40, 4, 6, at(0, 0, 0, 0));

        try (ActivityController<MainActivity> main = openScoresTab()) {
            ScoresFragment scores = scoresTab(main.get());
            // Today's view starts with just the midnight 40% row.
            waitFor(() -> scores.scoresList.getChildCount() == 1);
            pickDay(scores, -1);
            // Checking the first row's text as well as the count confirms the list now holds
            // yesterday's rows, newest (23:59:59, 30%) first.
            waitFor(() -> scores.scoresList.getChildCount() == 2
                    && "30%".equals(text(scores.scoresList.getChildAt(0), R.id.tv_score)));
            assertEquals("20%", text(scores.scoresList.getChildAt(1), R.id.tv_score));
        }
    }

    @Test
    public void scoreInTheLastMillisecondOfTheDayIsListed() {
        int ann = signIn(insertUser(true, 90, 100));
        // 23:59:59.999 today must still fall inside today's range; it is the newest, so it comes
        // first.
        insertScore(ann, 60, 6, 4, at(0, 23, 59, 59) + 999);
        insertScore(ann, 40, 4, 6, at(0, 9, 0, 0));

        try (ActivityController<MainActivity> main = openScoresTab()) {
            ScoresFragment scores = scoresTab(main.get());
            waitFor(() -> scores.scoresList.getAdapter() != null && scores.scoresList.getChildCount() > 0);
            // The item count is read from the adapter, which counts every bound row regardless of
            // how many views are laid out.
            assertEquals(2, scores.scoresList.getAdapter().getItemCount());
            assertEquals("60%", text(scores.scoresList.getChildAt(0), R.id.tv_score));
        }
    }

    @Test
    public void borderIsGreenOnlyWhenBothThresholdsAreMet() {
        // Passing: at least 10 correct and at least 80% of the answers right.
        int ann = signIn(insertUser(false, 10, 80));
        // 8 correct at 80%: the percentage passes but 8 is below 10, so red.
        insertScore(ann, 80, 8, 2, at(0, 9, 0, 0));
        // 14 correct at 70%: the count passes but the percentage does not, so red.
        insertScore(ann, 70, 14, 6, at(0, 10, 0, 0));
        // 12 correct at 80% meets both, so green; as the newest it sits at position 0, and the
        // others follow at 1 and 2.
        insertScore(ann, 80, 12, 3, at(0, 11, 0, 0));

        try (ActivityController<MainActivity> main = openScoresTab()) {
            ScoresFragment scores = scoresTab(main.get());
            waitFor(() -> scores.scoresList.getChildCount() == 3);
            assertEquals(Color.parseColor("#4CAF50"), border(scores, 0));
            assertEquals(Color.RED, border(scores, 1));
            assertEquals(Color.RED, border(scores, 2));
            // The user's 24-hour setting.
            assertEquals("11:00", text(scores.scoresList.getChildAt(0), R.id.tv_date));
        }
    }

    @Test
    public void detailStrikesWrongAnswersAndDeleteRemovesOnlyThatScore() {
        // kept has one wrong answer of its own, to show that deleting another score leaves its
        // answers alone.
        int ann = signIn(insertUser(true, 90, 100));
        int kept = insertScore(ann, 90, 9, 1, at(0, 9, 0, 0));
        // Arguments are a, op, b, the given answer, whether it was right, and the right answer.
        insertAnswer(kept, 3, "+", 4, 8, false, 7);
        int shown = insertScore(ann, 50, 1, 2, at(0, 10, 0, 0));
        insertAnswer(shown, 7, "*", 8, 54, false, 56);
        // A correct answer, so it is not listed; only two of the three rows appear.
        insertAnswer(shown, 2, "+", 2, 4, true, 4);
        insertAnswer(shown, 9, "/", 3, 2, false, 3);

        Intent intent = new Intent(ctx, ScoreDetailActivity.class).putExtra("scoreId", shown);
        try (ActivityController<ScoreDetailActivity> ui = Robolectric.buildActivity(ScoreDetailActivity.class, intent).setup()) {
            ScoreDetailActivity detail = ui.get();
            waitFor(() -> detail.wrongAnswersList.getChildCount() == 2);
            TextView wrong = (TextView) detail.wrongAnswersList.getChildAt(0);
            // "7 × 8 = " is 8 characters, so the given 54 spans 8 to 10 and is struck through,
            // with the right answer 56 after it.
            assertEquals("7 × 8 = 54 56", wrong.getText().toString());
            Spanned spans = (Spanned) wrong.getText();
            StrikethroughSpan strike = spans.getSpans(0, spans.length(), StrikethroughSpan.class)[0];
            assertEquals(8, spans.getSpanStart(strike));
            assertEquals(10, spans.getSpanEnd(strike));
            assertEquals("9 ÷ 3 = 2 3", ((TextView) detail.wrongAnswersList.getChildAt(1)).getText().toString());

            // Delete first asks for confirmation; only the positive button deletes and finishes
            // the activity.
            detail.findViewById(R.id.btn_delete_score).performClick();
            AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(detail::isFinishing);
            assertEquals("Score deleted", ShadowToast.getTextOfLatestToast());
        }
        // Counted after the controller is closed: the shown score and all its answers are gone,
        // the kept score and its answer remain.
        assertEquals(0, count("SELECT COUNT(*) FROM scores WHERE id = ?", shown));
        assertEquals(0, count("SELECT COUNT(*) FROM answers WHERE scoreId = ?", shown));
        assertEquals(1, count("SELECT COUNT(*) FROM scores WHERE id = ?", kept));
        assertEquals(1, count("SELECT COUNT(*) FROM answers WHERE scoreId = ?", kept));
    }

    private ActivityController<MainActivity> openScoresTab() {
        // setup runs create, start and resume; selecting the nav item swaps the fragment, and
        // idling the main looper lets that transaction finish before the caller looks it up.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        BottomNavigationView nav = main.get().findViewById(R.id.bottom_navigation);
        nav.setSelectedItemId(R.id.nav_scores);
        idle();
        return main;
    }

    private static ScoresFragment scoresTab(MainActivity activity) {
        // Whatever fragment fills the container; the cast fails if the scores tab is not the one
        // shown.
        return (ScoresFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Opens the date picker and picks the day this many days from today. */
    private void pickDay(ScoresFragment scores, int days) {
        // The picker is opened only once scoreDates has loaded.
        waitFor(() -> scores.scoreDates != null);
        scores.getView().findViewById(R.id.btn_select_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Negative values go back; Calendar rolls month and year, so -3 on the 2nd of a month
        // lands in the previous month.
        day.add(Calendar.DAY_OF_MONTH, days);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Setting the date alone does nothing; the positive button runs the fragment's date
        // listener.
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
    }

    private static int border(ScoresFragment scores, int position) {
        GradientDrawable background = (GradientDrawable) scores.scoresList.getChildAt(position).getBackground();
        // The card border is the stroke of its GradientDrawable background, read through the
        // shadow.
        return shadowOf(background).getStrokeColor();
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** The time on the day this many days from today. */
    private static long at(int days, int hour, int minute, int second) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_MONTH, days);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, second);
        // Milliseconds are zeroed so every value is exact, not carrying the current clock's
        // milliseconds.
        time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis();
    }

    private int insertUser(boolean twelveHour, int minPassingScore, int minPassingPercentage) {
        GameSettings user = new GameSettings("Ann", "#FF0000", System.nanoTime());
        user.use12HourFormat = twelveHour;
        user.minPassingScore = minPassingScore;
        user.minPassingPercentage = minPassingPercentage;
        // insertAndReturnId gives the new row id as a long, narrowed to the int the app uses for
        // ids.
        return (int) (long) query(() -> AppDatabase.getInstance(ctx).userDao().insertAdapter.insertAndReturnId(user));
    }

    @SuppressWarnings("unchecked")
    private int insertScore(int userId, int score, int correct, int wrong, long createdAt) {
        // The DAO's controlIds field is cast to an untyped insertion adapter, hence the suppressed
        // unchecked warning.
        return (int) (long) query(() -> ((EntityInsertionAdapter<Object>) AppDatabase.getInstance(ctx).scoreDao().controlIds)
                .insertAndReturnId(new ScoreRecord(userId, score, correct, wrong, createdAt)));
    }

    private void insertAnswer(int scoreId, int a, String op, int b, int given, boolean correct, int answer) {
        query(() -> AppDatabase.getInstance(ctx).answerDao().insertionAdapter.insertAndReturnId(
                new Answer(scoreId, a, op, b, given, correct, answer, System.nanoTime())));
    }

    private int signIn(int userId) {
        // commit writes synchronously, so the id is stored before any activity reads it.
        ctx.getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit().putInt("current_user_id", userId).commit();
        return userId;
    }


    private static void idle() {
        // Runs every task queued on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
