/*
 * Robolectric tests that play rounds of GameFragment hosted in a plain FragmentActivity, driving
 * its buttons and reading its public fields, with time moved on by idling the main looper. Users
 * are inserted through the DAO on a worker thread and selected through user_prefs, while scores
 * and answers are read back with raw SQL. The database holder is cleared before each test and the
 * instance closed after it, so rows from one test never reach another.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.AppTestSupport.await;
import static testing.AppTestSupport.count;
import static testing.AppTestSupport.setDatabase;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.example.amblyo_math.R;
import com.example.amblyo_math.ScoreDetailActivity;
import com.example.amblyo_math.database.AppDatabase;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.model.GameSettings;
import app.tasks.LicenseManager;

/** Job 4: a round on the Game tab, from Start Game to the saved score, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<FragmentActivity> controller;
    private GameFragment game;
    private View nav;
    private int userId;

    @Before
    public void resetDatabase() throws Exception {
        setDatabase(null);
    }

    @After
    public void closeDatabase() throws Exception {
        // setDatabase hands back the instance it replaces, which is closed here.
        AppDatabase db = setDatabase(null);
        if (db != null) {
            db.close();
        }
    }

    @Test
    public void wholeRoundSavesScoreAndAnswersAndShowsScoreCard() throws Exception {
        GameSettings user = new GameSettings("Ann", "#3366FF", System.currentTimeMillis());
        // One minute at one answer per 2 s of looper time gives the 30 correct answers asserted
        // below.
        user.minutes = 1;
        startGameTab(user);
        Button start = game.finishLayout.findViewById(R.id.btn_play_again);
        assertEquals("Start Game", start.getText().toString());
        // Starting hides the bottom navigation and enters full screen; both are undone when the
        // round ends.
        start.performClick();
        assertEquals(View.VISIBLE, game.gameLayout.getVisibility());
        assertEquals(View.GONE, nav.getVisibility());
        assertTrue((game.requireActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("1:00", game.timerText.getText().toString());

        Button wrong = answerButton(false);
        // A wrong answer disables its button and blanks its text.
        wrong.performClick();
        assertFalse(wrong.isEnabled());
        assertEquals("", wrong.getText().toString());
        // An answer every 2 s keeps the 3 s idle pause away until the clock reaches 0:00.
        int correct = 0;
        while (!game.gameEnded) {
            answerButton(true).performClick();
            correct++;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        // 30 answers fit, since after the 30th the two-second idle brings the clock to 0:00.
        assertEquals(30, correct);
        assertEquals("0:00", game.timerText.getText().toString());
        View card = game.finishLayout.findViewById(R.id.score_card);
        await(() -> card.getVisibility() == View.VISIBLE && card.hasOnClickListeners());

        long[] score = scoreRow();
        // Score is correct * 100 / (correct + wrong) in integer division: 3000 / 31 = 96.
        assertEquals(3000 / 31, score[1]);
        assertEquals(30, score[2]);
        assertEquals(1, score[3]);
        // Every click is stored as an answer row: 30 right plus 1 wrong.
        assertEquals(31, count("SELECT COUNT(*) FROM answers WHERE scoreId = ?", score[0]));
        assertEquals(1, count("SELECT COUNT(*) FROM answers WHERE scoreId = ? AND isCorrect = 0", score[0]));
        assertEquals("Ann, you have played 1 game today", text(R.id.tv_game_count));
        assertEquals("96%", text(R.id.tv_score_percentage));
        assertEquals("30", text(R.id.tv_correct_count));
        assertEquals("1", text(R.id.tv_wrong_count));
        // Duration shows whole minutes played: 1.
        assertEquals("1", text(R.id.tv_duration));
        assertEquals(View.VISIBLE, nav.getVisibility());
        assertEquals(0, game.requireActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        card.performClick();
        // The score card opens ScoreDetailActivity for this score's id.
        Intent detail = shadowOf(game.requireActivity()).getNextStartedActivity();
        assertEquals(ScoreDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(score[0], detail.getIntExtra("scoreId", -1));
        // The same button starts another round with the clock back at the full minute.
        start.performClick();
        assertEquals(View.VISIBLE, game.gameLayout.getVisibility());
        assertEquals("1:00", game.timerText.getText().toString());
    }

    @Test
    public void noUserShowsThePrompt() throws Exception {
        // No user has been signed in for this test.
        startFragment();
        TextView prompt = game.finishLayout.findViewById(R.id.tv_game_count);
        await(() -> prompt.getText().length() > 0);
        assertEquals("Please select a user from the User tab to start playing.", prompt.getText().toString());
        assertEquals(View.GONE, game.finishLayout.findViewById(R.id.btn_play_again).getVisibility());
        assertEquals(View.GONE, game.finishLayout.findViewById(R.id.score_card).getVisibility());
    }

    @Test
    public void questionsComeFromTheEnabledOperationAndItsRanges() throws Exception {
        startGameTab(new GameSettings("Bo", "#00AA00", 0));
        GameSettings s = game.gameSettings;
        s.subtractionEnabled = false;
        // Addition alone: 10..12 + 0..1
        s.additionMinA = 10; s.additionMaxA = 12; s.additionMinB = 0; s.additionMaxB = 1;
        // Each call builds 100 questions, so ranges and distinct answers are checked many times.
        checkQuestions("+", " + ", 10, 12, 0, 1);
        // Subtraction alone: 1..3 and 5..9, the larger first, so the answer is never negative
        s.additionEnabled = false; s.subtractionEnabled = true;
        s.subtractionMinA = 1; s.subtractionMaxA = 3; s.subtractionMinB = 5; s.subtractionMaxB = 9;
        // The operands come out swapped against the settings: operandA from 5..9 and operandB from
        // 1..3.
        checkQuestions("-", " − ", 5, 9, 1, 3);
        // Multiplication alone: 3..4 x 6..7
        s.subtractionEnabled = false; s.multiplicationEnabled = true;
        s.multiplyMinA = 3; s.multiplyMaxA = 4; s.multiplyMinB = 6; s.multiplyMaxB = 7;
        checkQuestions("*", " × ", 3, 4, 6, 7);
        // Division alone: divisor 2..3, quotient 4..5, the dividend is their product
        s.multiplicationEnabled = false; s.divisionEnabled = true;
        s.divideMinA = 2; s.divideMaxA = 3; s.divideMinB = 4; s.divideMaxB = 5;
        // The dividend ranges over the products 2 * 4 = 8 to 3 * 5 = 15, and operandB is the
        // divisor 2..3.
        checkQuestions("/", " ÷ ", 8, 15, 2, 3);
        // None enabled: addition from the addition ranges
        s.divisionEnabled = false;
        checkQuestions("+", " + ", 10, 12, 0, 1);
        // A min typed above its max: the range is read smaller end first
        s.additionMinA = 12; s.additionMaxA = 10; s.additionMinB = 1; s.additionMaxB = 0;
        checkQuestions("+", " + ", 10, 12, 0, 1);
    }

    @Test
    public void percentIsTruncatedAndMinutesAreWholeMinutesPlayed() throws Exception {
        GameSettings user = new GameSettings("Cy", "#AA0000", 0);
        user.minutes = 5;
        startGameTab(user);
        game.finishLayout.findViewById(R.id.btn_play_again).performClick();
        answerButton(true).performClick();
        // The timer is paused so no tick changes the values set below.
        game.pauseTimer();
        game.correctCount = 7;
        game.wrongCount = 2;
        game.remainingSeconds = 90;
        // 7 of 9 correct: 700 / 9 = 77 after truncation.
        game.endGame();
        await(() -> game.finishLayout.findViewById(R.id.score_card).hasOnClickListeners());
        assertEquals(77, scoreRow()[1]);
        assertEquals("77%", text(R.id.tv_score_percentage));
        // 90 of 300 seconds left means 210 s played, 3.5 minutes, shown as 3.
        assertEquals("3", text(R.id.tv_duration));
    }

    @Test
    public void idlePauseStopsTheClockUntilTheNextAnswer() throws Exception {
        GameSettings user = new GameSettings("Di", "#0000AA", 0);
        // Five seconds without an answer before the clock pauses.
        startGameTab(user, 5);
        game.finishLayout.findViewById(R.id.btn_play_again).performClick();
        idle(4);
        assertFalse(game.timerPaused);
        idle(1);
        assertTrue(game.timerPaused);
        // Paused after 5 s, so the two-minute clock shows 2:00 less 5 s.
        assertEquals("1:55", game.timerText.getText().toString());
        idle(60);
        assertEquals("1:55", game.timerText.getText().toString());
        answerButton(false).performClick();
        assertFalse(game.timerPaused);
        // From 115 s the clock runs again after any answer, even a wrong one.
        assertRunsFrom(115, 3);
    }

    @Test
    public void noAnswersSavesNothing() throws Exception {
        // Zero idle seconds turns the idle pause off, so the clock runs out untouched.
        startGameTab(new GameSettings("Ed", "#123456", 0), 0);
        game.finishLayout.findViewById(R.id.btn_play_again).performClick();
        // 121 s covers the two-minute round plus one tick.
        idle(121);
        assertTrue(game.gameEnded);
        await(() -> game.finishLayout.findViewById(R.id.score_card).hasOnClickListeners());
        assertEquals(View.VISIBLE, game.finishLayout.getVisibility());
        // A round with no answers stores no score.
        assertEquals(0, count("SELECT COUNT(*) FROM scores WHERE userId = ?", userId));
    }

    @Test
    public void screenOffAndLeavingTheAppPauseTheClock() throws Exception {
        startGameTab(new GameSettings("Fay", "#654321", 0));
        game.finishLayout.findViewById(R.id.btn_play_again).performClick();
        idle(1);
        // Pausing the activity stops the countdown.
        controller.pause();
        int left = game.remainingSeconds;
        idle(30);
        // Resuming restarts it without waiting for an answer.
        controller.resume();
        assertRunsFrom(left, 2);
        // A screen-off broadcast pauses the clock until the next answer, as the idle pause does.
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(1);
        assertTrue(game.timerPaused);
        left = game.remainingSeconds;
        idle(30);
        assertEquals(left, game.remainingSeconds);
        answerButton(true).performClick();
        assertRunsFrom(left, 2);
    }

    @Test
    public void exitAndBackLeaveTheRoundWithoutSaving() throws Exception {
        startGameTab(new GameSettings("Gus", "#777777", 0));
        Button start = game.finishLayout.findViewById(R.id.btn_play_again);
        start.performClick();
        answerButton(true).performClick();
        // Back during a round abandons it instead of finishing the activity.
        game.requireActivity().getOnBackPressedDispatcher().onBackPressed();
        assertFalse(game.gameStarted);
        assertEquals(View.GONE, game.gameLayout.getVisibility());
        assertEquals(View.VISIBLE, nav.getVisibility());
        // The finish screen comes back asynchronously.
        await(() -> game.finishLayout.getVisibility() == View.VISIBLE);
        start.performClick();
        game.exitText.performClick();
        assertFalse(game.gameStarted);
        await(() -> game.finishLayout.getVisibility() == View.VISIBLE);
        // 200 s of looper time gives any delayed save the chance to run; there must still be no
        // score row.
        idle(200);
        assertEquals(0, count("SELECT COUNT(*) FROM scores WHERE userId = ?", userId));
        assertFalse(game.requireActivity().isFinishing());
    }

    @Test
    public void pauseFlagsOfAFinishedRoundDoNotResumeTheNextRound() throws Exception {
        GameSettings user = new GameSettings("Ida", "#AA00AA", 0);
        user.minutes = 1;
        startGameTab(user, 0);
        Button start = game.finishLayout.findViewById(R.id.btn_play_again);
        start.performClick();
        // 61 s lets the one-minute round run out, with the idle pause off.
        idle(61);
        assertTrue(game.gameEnded);
        // Leaving the app on the finish screen and coming back.
        controller.pause();
        controller.resume();
        start.performClick();
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(1);
        controller.pause();
        controller.resume();
        // Paused by the screen going off, the clock waits for the next answer.
        assertTrue(game.timerPaused);
        int left = game.remainingSeconds;
        idle(10);
        assertEquals(left, game.remainingSeconds);
    }

    @Test
    public void workersEndingAfterTheTabIsLeftDoNotCrash() throws Exception {
        startGameTab(new GameSettings("Jo", "#0000AA", 0));
        // Removed synchronously, so the workers below all run against a detached fragment.
        controller.get().getSupportFragmentManager().beginTransaction().remove(game).commitNow();
        AppDatabase db = AppDatabase.getInstance(context);
        LicenseManager session = new LicenseManager(context);
        for (Runnable work : new Runnable[] {new UserDataLoadTask(game, session, db), new UserDataLoadTask(game, db, session),
                new StatsLoader(game, db, 0), new ScoreSaveTask(game, 50, db, 1)}) {
            // Each worker runs to the end on its own thread; get() rethrows any exception it
            // threw, failing the test.
            FutureTask<Void> task = new FutureTask<>(work, null);
            new Thread(task).start();
            task.get();
        }
        // The score save still writes its one row after the tab is gone.
        assertEquals(1, count("SELECT COUNT(*) FROM scores WHERE userId = ?", userId));
    }

    /** Builds questions and checks operator, ranges, answer, text and the four distinct buttons. */
    private void checkQuestions(String op, String shown, int aMin, int aMax, int bMin, int bMax) {
        for (int i = 0; i < 100; i++) {
            game.nextQuestion();
            assertEquals(op, game.operatorSymbol);
            assertTrue(game.operandA >= aMin && game.operandA <= aMax);
            assertTrue(game.operandB >= bMin && game.operandB <= bMax);
            // The expected answer is worked out from the operator symbol; division is integer
            // division.
            int expected = op.equals("+") ? game.operandA + game.operandB : op.equals("-")
                    ? game.operandA - game.operandB : op.equals("*") ? game.operandA * game.operandB
                    : game.operandA / game.operandB;
            assertEquals(expected, game.correctAnswer);
            if (op.equals("/")) {
                // Division questions always divide evenly.
                assertEquals(0, game.operandA % game.operandB);
            }
            assertEquals(game.operandA + shown, game.questionPart1Text.getText().toString());
            assertEquals(game.operandB + " =", game.questionPart2Text.getText().toString());
            Set<Integer> values = new HashSet<>();
            for (Button b : buttons()) {
                int v = Integer.parseInt(b.getText().toString());
                assertTrue(v >= 0);
                values.add(v);
            }
            // Four distinct non-negative choices, one of them the answer.
            assertEquals(4, values.size());
            assertTrue(values.contains(game.correctAnswer));
        }
    }

    private void startGameTab(GameSettings user) throws Exception {
        // -1 leaves the idle pause at the app's default.
        startGameTab(user, -1);
    }

    /** Inserts and signs in the user, with their idle pause seconds unless negative, and opens the tab. */
    private void startGameTab(GameSettings user, int idleSeconds) throws Exception {
        AtomicLong id = new AtomicLong();
        // Room rejects queries on the main thread by default, hence the worker thread and the
        // join.
        Thread insert = new Thread(() -> id.set(AppDatabase.getInstance(context).userDao().insertAdapter.insertAndReturnId(user)));
        insert.start();
        insert.join();
        // The row id is narrowed to int to match current_user_id.
        userId = (int) id.get();
        // commit() writes synchronously, so the fragment reads the new user when it starts.
        context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit().putInt("current_user_id", userId).commit();
        if (idleSeconds >= 0) {
            // Stored per user id in the default preferences.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("idle_pause_seconds_" + userId, idleSeconds).commit();
        }
        startFragment();
        Button start = game.finishLayout.findViewById(R.id.btn_play_again);
        // Waits until the settings are loaded: totalSeconds equals the user's minutes in seconds
        // and Start is visible.
        await(() -> game.gameSettings != null && game.totalSeconds == user.minutes * 60 && start.getVisibility() == View.VISIBLE);
    }

    /** A plain activity as host, with a stand-in view under the bottom navigation's id. */
    private void startFragment() {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout container = new FrameLayout(activity);
        // A generated id, so the container cannot clash with ids from the app's layouts.
        container.setId(View.generateViewId());
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        nav = new View(activity);
        // The fragment looks up this id to hide and show the navigation, so a plain View with it
        // is enough.
        nav.setId(R.id.bottom_navigation);
        root.addView(nav, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
        activity.setContentView(root);
        game = new GameFragment();
        // commitNow attaches the fragment before this method returns.
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), game).commitNow();
    }

    /** Runs the clock for the given seconds: it must have counted down that much, less at most one tick. */
    private void assertRunsFrom(int left, int seconds) {
        idle(seconds);
        int passed = left - game.remainingSeconds;
        // Example: left 115 and 3 s must end with remainingSeconds at 112 or 113.
        assertTrue("passed " + passed, passed >= seconds - 1 && passed <= seconds);
    }

    private Button[] buttons() {
        return new Button[]{game.answerButton1, game.answerButton2, game.answerButton3, game.answerButton4};
    }

    private Button answerButton(boolean correct) {
        for (Button b : buttons()) {
            // Disabled buttons are skipped, so an already-clicked wrong button is never chosen
            // again.
            if (b.isEnabled() && (Integer.parseInt(b.getText().toString()) == game.correctAnswer) == correct) {
                return b;
            }
        }
        // Reached when no enabled button matches, for example once every wrong choice is used up.
        throw new AssertionError("no such answer button");
    }

    private String text(int id) {
        return ((TextView) game.finishLayout.findViewById(id)).getText().toString();
    }

    private static void idle(int seconds) {
        // Moves the main looper's clock on, running every task due in that time, countdown ticks
        // included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }


    /** The user's one score row: id, score, correctAnswers, wrongAnswers. */
    private long[] scoreRow() {
        try (Cursor c = AppDatabase.getInstance(context).getOpenHelper().getReadableDatabase().query(
                "SELECT id, score, correctAnswers, wrongAnswers FROM scores WHERE userId = ?", new Object[]{userId})) {
            // The user must have exactly one score row.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return new long[]{c.getLong(0), c.getLong(1), c.getLong(2), c.getLong(3)};
        }
    }

}
