/*
 * Runs one timed arithmetic round. startGame resets counters and flags, shows the game layout,
 * asks the first question and starts a countdown against an elapsedRealtime deadline; each tap in
 * onAnswerClicked is logged in answerRecords and either draws the next question or disables the
 * wrong button. endGame stops the timer and idle check, then starts a ScoreSaveTask thread if any
 * answer was given, or else shows the finish screen, which loads its figures on a StatsLoader
 * thread. onPause and onResume pause and resume the countdown, manage the screen on/off receiver
 * and keep the screen awake, while two main-looper handlers carry ticks and idle checks.
 */
package app.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import app.model.Answer;
import app.model.GameSettings;
import app.model.ScoreRecord;
import app.tasks.LicenseManager;
import app.tasks.ScreenStateReceiver;

import com.example.amblyo_math.R;
import com.example.amblyo_math.database.AppDatabase;

import java.util.Random;

public class GameFragment extends Fragment {

    /**
     * The two layouts swap visibility: startGame shows gameLayout and hides finishLayout, and
     * showFinishScreen does the reverse.
     */
    public View gameLayout;
    public View finishLayout;
    public TextView timerText;
    public TextView questionPart1Text;
    public TextView questionPart2Text;
    public Button answerButton1;
    public Button answerButton2;
    public Button answerButton3;
    public Button answerButton4;
    public TextView exitText;

    /**
     * Supplies the enabled operations, the inclusive operand ranges and the player name;
     * nextQuestion reads it without a null check, so it must be set before startGame runs.
     */
    public GameSettings gameSettings;
    /**
     * Round length in seconds; startGame copies it into remainingSeconds, and endGame subtracts
     * what is left to get the minutes played.
     */
    public int totalSeconds;
    /**
     * Seconds left; pauseTimer refreshes it from the deadline, and startTimer reads it back to
     * build a new deadline.
     */
    public int remainingSeconds;
    public int correctCount = 0;
    public int wrongCount = 0;
    /**
     * Id of the score saved for this round, with -1 meaning none; startGame and the no-answer
     * branch of endGame reset it.
     */
    public long pendingScoreId = -1;

    public final Random random = new Random();
    public int correctAnswer;
    public int operandA;
    public int operandB;
    public String operatorSymbol;
    /**
     * Flips on every question so the two question lines swap primary and secondary colours each
     * time.
     */
    public boolean colorToggle = true;
    public int primaryColor;
    public int secondaryColor;
    public boolean gameExplicitlyExited = false;
    /**
     * Guards endGame, so a second call, for example from onResume after the clock ran out during a
     * pause, does nothing.
     */
    public boolean gameEnded = false;
    public final java.util.ArrayList<Answer> answerRecords = new java.util.ArrayList<>();
    /**
     * Carries the countdown ticks, while handler below carries the idle check; both post to the
     * main looper, so their runnables may touch views.
     */
    public final android.os.Handler uiHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    /**
     * False until startGame has drawn the first question; pauseTimer and the resume checks in
     * onResume ignore the timer while it is false.
     */
    public boolean gameStarted = false;
    public boolean timerPaused = false;
    /**
     * Absolute deadline in SystemClock.elapsedRealtime milliseconds, a clock that keeps counting
     * through deep sleep and ignores wall-clock changes.
     */
    public long endTimeMillis = 0;
    public GameTimerTick tickRunnable;

    public final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
    public GameUiTask idleRunnable;
    /**
     * Seconds without a new question or a wrong answer before the idle task runs; zero or less
     * turns scheduling off.
     */
    public int idleTimeoutSeconds = 3;
    /**
     * When true during a round, the next answer tap clears it and restarts the countdown.
     */
    public boolean resumeTimerPending = false;
    public ScreenStateReceiver screenReceiver;
    /**
     * Set only by onPause when it pauses a running timer. onResume reads this flag and clears it
     * when it resumes.
     */
    public boolean resumeTimerOnReturn = false;
    /**
     * Registered against the view lifecycle owner in onCreateView, so the dispatcher drops it when
     * the view is destroyed.
     */
    public GameBackCallback backCallback;

    public GameFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game, container, false);

        gameLayout = view.findViewById(R.id.game_layout);
        finishLayout = view.findViewById(R.id.finish_layout);

        // Initialize views
        timerText = view.findViewById(R.id.tv_timer);
        questionPart1Text = view.findViewById(R.id.tv_question_part1);
        questionPart2Text = view.findViewById(R.id.tv_question_part2);
        answerButton1 = view.findViewById(R.id.btn_answer1);
        answerButton2 = view.findViewById(R.id.btn_answer2);
        answerButton3 = view.findViewById(R.id.btn_answer3);
        answerButton4 = view.findViewById(R.id.btn_answer4);
        exitText = view.findViewById(R.id.btn_exit_game);

        LicenseManager licenseManager = new LicenseManager(requireContext());
        AppDatabase db = AppDatabase.getInstance(requireContext());

        // With a signed-in user, data loads on a worker thread. Otherwise GameUiTask mode 1 is posted to
        // the UI thread.
        if (!licenseManager.hasUser()) {
            // No user signed in: continue on the UI thread
            requireActivity().runOnUiThread(new GameUiTask(this, GameUiTask.MODE_SHOW_NO_USER));
        } else {
            new Thread(new UserDataLoadTask(this, db, licenseManager)).start();
        }

        // Load incomplete scores on a background thread
        loadIncompleteScores();

        // Set up button listeners
        answerButton1.setOnClickListener(v -> onAnswerClicked(answerButton1));
        answerButton2.setOnClickListener(v -> onAnswerClicked(answerButton2));
        answerButton3.setOnClickListener(v -> onAnswerClicked(answerButton3));
        answerButton4.setOnClickListener(v -> onAnswerClicked(answerButton4));
        // Only the exit text goes through GameButtonListener; answer taps go straight to
        // onAnswerClicked with the pressed button.
        exitText.setOnClickListener(new GameButtonListener(this, GameButtonListener.MODE_EXIT_GAME));

        // Register system back handler bound to the view lifecycle
        this.backCallback = new GameBackCallback(this);
        androidx.fragment.app.FragmentActivity act = this.requireActivity();
        LifecycleOwner owner = this.getViewLifecycleOwner();
        if (owner == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null i.e., before onCreateView() or after onDestroyView()");
        }
        // Binding to the view owner rather than the fragment removes the callback along with the
        // view, so a recreated view does not stack a second callback.
        act.getOnBackPressedDispatcher().addCallback(owner, this.backCallback);

        return view;
    }

    /**
     * Does nothing when no user is signed in. Otherwise it starts a UserDataLoadTask thread.
     */
    public final void loadIncompleteScores() {
        LicenseManager licenseManager = new LicenseManager(requireContext());
        if (!licenseManager.hasUser()) {
            return;
        }

        AppDatabase db = AppDatabase.getInstance(requireContext());

        // Passes the license manager before the database, the reverse of the call in onCreateView;
        // the two argument orders select different constructors.
        new Thread(new UserDataLoadTask(this, licenseManager, db)).start();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Keep screen on during gameplay
        if (this.getActivity() != null) {
            // The flag holds only while this window is shown in the foreground; onPause clears it
            // again.
            this.getActivity().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Register screen state receiver
        if (screenReceiver == null) {
            // Created only when null and set back to null on pause, so each resume registers at
            // most one receiver.
            screenReceiver = new ScreenStateReceiver(ScreenStateReceiver.KIND_GAME, this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            this.requireContext().registerReceiver(screenReceiver, filter);
        }

        // Check if game was ended while paused
        if (this.gameStarted && this.remainingSeconds <= 0 && !this.gameEnded) {
            // A round whose clock ran out while paused ends here instead of resuming; returning
            // skips the restart and idle scheduling below.
            this.endGame();
            return;
        }

        // Resume if we explicitly flagged it, regardless of transient flags
        if (this.gameStarted && this.timerPaused && this.remainingSeconds > 0 && this.resumeTimerOnReturn) {
            // Resumes only a timer that onPause itself stopped, leaving a timer paused for another
            // reason untouched.
            this.timerPaused = false;
            this.resumeTimerOnReturn = false;
            this.startTimer();
        }

        // Schedule idle timeout when game is running
        if (this.gameStarted && !this.timerPaused) {
            // Restarts the idle countdown, since onPause removed any pending idle task.
            this.scheduleIdleTimeout();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Mark that we should resume on return, regardless of current transient flags
        if (this.gameStarted && !this.timerPaused) {
            // Must be set before pauseTimer, which turns timerPaused on and would make this check
            // fail.
            this.resumeTimerOnReturn = true;
        }
        // pauseTimer returns early when no round is running or the timer is already paused.
        this.pauseTimer();
        if (this.handler != null && this.idleRunnable != null) {
            this.handler.removeCallbacks(this.idleRunnable);
        }

        // Clean up screen receiver
        if (this.screenReceiver != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which is caught and ignored.
                this.requireContext().unregisterReceiver(this.screenReceiver);
            } catch (IllegalArgumentException e) {
                // Already unregistered
            }
            this.screenReceiver = null;
        }

        // Allow system to turn off screen again when out of the game
        if (this.getActivity() != null) {
            this.getActivity().getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        Log.d("GameFragment", "onDestroyView() called - gameExplicitlyExited: " + gameExplicitlyExited);

        // Clean up timers
        if (this.uiHandler != null && this.tickRunnable != null) {
            // Removing pending ticks and idle checks stops them from running against views that no
            // longer exist.
            this.uiHandler.removeCallbacks(tickRunnable);
        }
        if (this.handler != null && this.idleRunnable != null) {
            this.handler.removeCallbacks(this.idleRunnable);
        }

        if (screenReceiver != null) {
            try {
                this.requireContext().unregisterReceiver(screenReceiver);
            } catch (IllegalArgumentException e) {
            }
            screenReceiver = null;
        }

        // Show bottom navigation and restore system UI on all paths (exit child screen)
        this.showBottomNavigation();
        // Runs on every teardown, so leaving mid-round does not leave the window full-screen or
        // the navigation bar hidden.
        this.restoreSystemUi();

        Log.d("GameFragment", "onDestroyView() - No cleanup needed (no incomplete scores)");
        gameExplicitlyExited = false;
    }

    /**
     * Calling it again restarts from scratch: counts, flags, saved-score id, colour order and the
     * answer log are all reset before anything is shown.
     */
    public final void startGame() {
        correctCount = 0;
        wrongCount = 0;
        gameStarted = false;
        timerPaused = false;
        // Pause flags left by the last round or its finish screen must not resume this one.
        resumeTimerPending = false;
        resumeTimerOnReturn = false;
        gameEnded = false;
        // The clock restarts at the full round length.
        remainingSeconds = totalSeconds;
        pendingScoreId = -1;
        colorToggle = true;
        answerRecords.clear();

        // Hide system UI for immersive mode
        if (this.getActivity() != null && this.getActivity().getWindow() != null) {
            // FLAG_FULLSCREEN on together with FLAG_FORCE_NOT_FULLSCREEN off hides the status bar;
            // restoreSystemUi later clears FLAG_FULLSCREEN.
            this.getActivity().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getActivity().getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

        // Hide bottom navigation
        if (this.getActivity() != null) {
            android.view.View nav = this.getActivity().findViewById(com.example.amblyo_math.R.id.bottom_navigation);
            if (nav != null) nav.setVisibility(View.GONE);
        }

        finishLayout.setVisibility(View.GONE);
        gameLayout.setVisibility(View.VISIBLE);
        updateTimerText();
        // nextQuestion runs while gameStarted is still false, and the first tick is posted only
        // after the question is on screen.
        nextQuestion();

        // Start timer immediately
        gameStarted = true;
        startTimer();
    }

    public final void pauseTimer() {
        // The guard keeps a second pause from recomputing remainingSeconds against a deadline that
        // no longer applies.
        if (!gameStarted || timerPaused) return;
        // capture remaining time, rounded up to whole seconds
        long remainingMs = endTimeMillis - android.os.SystemClock.elapsedRealtime();
        // Rounds up, so 2,500 ms left becomes 3 seconds, and a deadline already passed gives 0
        // rather than a negative count.
        remainingSeconds = Math.max(0, (int) Math.ceil(remainingMs / 1000.0));
        timerPaused = true;
        this.uiHandler.removeCallbacks(this.tickRunnable);
        updateTimerText();
    }

    public final void startTimer() {
        // Drops any pending tick first, so a restart never leaves two tick chains running.
        uiHandler.removeCallbacks(tickRunnable);
        // The deadline is rebuilt from whole seconds: with 90 seconds left it becomes now plus
        // 90,000 ms.
        endTimeMillis = android.os.SystemClock.elapsedRealtime() + remainingSeconds * 1000L;
        tickRunnable = new GameTimerTick(this);
        // The first tick runs one tick interval after start.
        uiHandler.postDelayed(tickRunnable, GameTimerTick.TICK_MS);
    }

    public final void updateTimerText() {
        // Minutes and zero-padded seconds: 125 seconds shows as 2:05, and 0 as 0:00.
        int min = remainingSeconds / 60;
        int sec = remainingSeconds % 60;
        timerText.setText(String.format("%d:%02d", min, sec));
    }

    /**
     * Picks one enabled operation at random, draws operands from the settings ranges, writes the
     * two question lines and four distinct answer buttons, then restarts the idle countdown.
     */
    public final void nextQuestion() {
        // Build available operations from settings (fallback to addition if none)
        java.util.ArrayList<OperationType> ops = new java.util.ArrayList<>();
        if (this.gameSettings.additionEnabled) ops.add(OperationType.ADD);
        if (this.gameSettings.subtractionEnabled) ops.add(OperationType.SUBTRACT);
        if (this.gameSettings.multiplicationEnabled) ops.add(OperationType.MULTIPLY);
        if (this.gameSettings.divisionEnabled) ops.add(OperationType.DIVIDE);
        // With every operation switched off, addition is used.
        if (ops.isEmpty()) ops.add(OperationType.ADD);

        OperationType op = ops.get(random.nextInt(ops.size()));

        // Generate question based on operation (use settings ranges when available)
        int num1, num2;
        String operatorStr;
        switch (op) {
            case SUBTRACT:
                int minX1 = Math.min(this.gameSettings.subtractionMinA, this.gameSettings.subtractionMaxA);
                int maxX1 = Math.max(this.gameSettings.subtractionMinA, this.gameSettings.subtractionMaxA);
                // Ranges are inclusive: min 2 and max 5 gives 2 + nextInt(4), which is 2..5. Each
                // range is read smaller end first, so a min typed above its max still works.
                int xs0 = minX1 + random.nextInt(maxX1 - minX1 + 1);
                int minX2 = Math.min(this.gameSettings.subtractionMinB, this.gameSettings.subtractionMaxB);
                int maxX2 = Math.max(this.gameSettings.subtractionMinB, this.gameSettings.subtractionMaxB);
                int ys0 = minX2 + random.nextInt(maxX2 - minX2 + 1);
                // The larger draw goes first so the difference is never negative: drawing 3 and 8
                // shows 8 − 3 and expects 5.
                if (xs0 < ys0) {
                    int tmp = xs0;
                    xs0 = ys0;
                    ys0 = tmp;
                }
                num1 = xs0;
                num2 = ys0;
                correctAnswer = num1 - num2;
                operatorSymbol = "-";
                operatorStr = " − ";
                break;
            case MULTIPLY:
                int minA = Math.min(this.gameSettings.multiplyMinA, this.gameSettings.multiplyMaxA);
                int maxA = Math.max(this.gameSettings.multiplyMinA, this.gameSettings.multiplyMaxA);
                num1 = minA + random.nextInt(maxA - minA + 1);
                int minB = Math.min(this.gameSettings.multiplyMinB, this.gameSettings.multiplyMaxB);
                int maxB = Math.max(this.gameSettings.multiplyMinB, this.gameSettings.multiplyMaxB);
                num2 = minB + random.nextInt(maxB - minB + 1);
                correctAnswer = num1 * num2;
                operatorSymbol = "*";
                operatorStr = " × ";
                break;
            case DIVIDE:
                int minDivisor = Math.min(this.gameSettings.divideMinA, this.gameSettings.divideMaxA);
                int maxDivisor = Math.max(this.gameSettings.divideMinA, this.gameSettings.divideMaxA);
                int divisor = minDivisor + random.nextInt(maxDivisor - minDivisor + 1);
                // A range that includes 0 can draw it as the divisor, which is then replaced by 1.
                if (divisor == 0) divisor = 1; // avoid division by zero
                int minQuotient = Math.min(this.gameSettings.divideMinB, this.gameSettings.divideMaxB);
                int maxQuotient = Math.max(this.gameSettings.divideMinB, this.gameSettings.divideMaxB);
                int quotient = minQuotient + random.nextInt(maxQuotient - minQuotient + 1);
                // The dividend is built as divisor times quotient so the answer is whole: divisor
                // 4 and quotient 6 show 24 ÷ 4 and expect 6.
                num1 = divisor * quotient;
                num2 = divisor;
                correctAnswer = quotient;
                operatorSymbol = "/";
                operatorStr = " ÷ ";
                break;
            case ADD: {
                int minC1 = Math.min(this.gameSettings.additionMinA, this.gameSettings.additionMaxA);
                int maxC1 = Math.max(this.gameSettings.additionMinA, this.gameSettings.additionMaxA);
                num1 = minC1 + random.nextInt(maxC1 - minC1 + 1);
                int minC2 = Math.min(this.gameSettings.additionMinB, this.gameSettings.additionMaxB);
                int maxC2 = Math.max(this.gameSettings.additionMinB, this.gameSettings.additionMaxB);
                num2 = minC2 + random.nextInt(maxC2 - minC2 + 1);
                correctAnswer = num1 + num2;
                operatorSymbol = "+";
                operatorStr = " + ";
                break;
            }
            // Runs only for an operation not handled by the cases above, ignoring the settings
            // ranges.
            default: {
                // Plain addition of numbers from 1 to 10
                num1 = random.nextInt(10) + 1;
                num2 = random.nextInt(10) + 1;
                correctAnswer = num1 + num2;
                operatorSymbol = "+";
                operatorStr = " + ";
                break;
            }
        }

        // Store current operands for record
        operandA = num1;
        // Kept with operatorSymbol and correctAnswer so onAnswerClicked can log the question;
        // operatorSymbol holds a plain sign for the record, while operatorStr holds the sign shown
        // on screen.
        operandB = num2;

        // Get colors for alternating question parts
        int part1Color = colorToggle ? primaryColor : secondaryColor;
        int part2Color = colorToggle ? secondaryColor : primaryColor;
        colorToggle = !colorToggle; // Toggle for next question

        // Set question text: [num1] [operator] on first line, [num2] = on second line
        String part1 = num1 + operatorStr;
        // The operator ends line one and the equals sign ends line two, each line in its own
        // colour.
        String part2 = num2 + " =";
        questionPart1Text.setText(part1);
        questionPart1Text.setTextColor(part1Color);
        questionPart1Text.setTextSize(68);
        questionPart2Text.setText(part2);
        questionPart2Text.setTextColor(part2Color);
        questionPart2Text.setTextSize(68);

        // Generate answers including correct one
        java.util.ArrayList<Integer> answers = new java.util.ArrayList<>();
        // The correct answer goes in first, so the duplicate check below also rejects any
        // distractor equal to it.
        answers.add(correctAnswer);

        for (int i = 0; i < 3; i++) {
            int wrong;
            // From 20 up the offset is -5 to +4, with an exact hit nudged by one; below 20 it is
            // -2 to +2, which can equal the answer and is then redrawn by the loop below.
            if (correctAnswer >= 20) {
                // For values >= 20, generate within ±5 of correct answer
                wrong = correctAnswer + (random.nextInt(10) - 5);
                // Ensure it's different from the correct answer
                if (wrong == correctAnswer) {
                    wrong += (random.nextBoolean() ? 1 : -1);
                }
            } else {
                // For values < 20, generate within ±2 of correct answer
                wrong = correctAnswer + random.nextInt(5) - 2;
            }
            // Clamping can create a duplicate, for example 0 twice when the answer is 1; the loop
            // below then redraws.
            wrong = Math.max(0, wrong); // Ensure no negative numbers
            // Regenerate if it duplicates an existing answer
            while (answers.contains(wrong)) {
                // Redraws use -5 to +4 around the answer at any size: with answer 7 a clash
                // redraws from 2 to 11.
                wrong = correctAnswer + random.nextInt(10) - 5;
                wrong = Math.max(0, wrong);
            }
            answers.add(wrong);
        }

        // Shuffling hides which of the four buttons holds the correct answer.
        java.util.Collections.shuffle(answers);

        // Create colors list for buttons (2 primary, 2 secondary)
        java.util.ArrayList<Integer> buttonColors = new java.util.ArrayList<>();
        buttonColors.add(primaryColor);
        buttonColors.add(secondaryColor);
        buttonColors.add(secondaryColor);
        buttonColors.add(primaryColor);
        // Two primary and two secondary colours are shuffled separately from the answers, so a
        // button's colour is unrelated to its value.
        java.util.Collections.shuffle(buttonColors);

        // Update buttons
        answerButton1.setText(String.valueOf(answers.get(0)));
        // Re-enables buttons that a wrong tap or endGame disabled.
        answerButton1.setEnabled(true);
        answerButton2.setText(String.valueOf(answers.get(1)));
        answerButton2.setEnabled(true);
        answerButton3.setText(String.valueOf(answers.get(2)));
        answerButton3.setEnabled(true);
        answerButton4.setText(String.valueOf(answers.get(3)));
        answerButton4.setEnabled(true);

        // Apply colors to each button
        styleButton(answerButton1, buttonColors.get(0));
        styleButton(answerButton2, buttonColors.get(1));
        styleButton(answerButton3, buttonColors.get(2));
        styleButton(answerButton4, buttonColors.get(3));

        // Reset idle timeout on new question
        scheduleIdleTimeout();
    }

    public final void onAnswerClicked(Button button) {
        // Disabled buttons are ignored, which also keeps parseInt away from the empty text a wrong
        // tap leaves behind.
        if (!button.isEnabled()) {
            return;
        }

        // If timer was paused due to screen lock, resume on first answer
        if (resumeTimerPending && gameStarted) {
            // The hold is released on the first tap only while a round is running.
            resumeTimerPending = false;
            timerPaused = false;
            startTimer();
        }

        // Parse the clicked answer from button text
        String answerStr = button.getText().toString();
        int clickedAnswer = Integer.parseInt(answerStr);
        boolean isCorrect = (clickedAnswer == correctAnswer);

        // Record this answer globally for the session
        Answer answerRecord = new Answer(
                0,
                operandA,
                operatorSymbol,
                operandB,
                clickedAnswer,
                isCorrect,
                correctAnswer,
                System.currentTimeMillis()
        );
        // Every tap, right or wrong, is logged with its time; the log lasts until startGame clears
        // it.
        answerRecords.add(answerRecord);

        if (isCorrect) {
            correctCount++;
            // A correct answer moves on at once, and nextQuestion also resets the idle countdown.
            nextQuestion();
        } else {
            wrongCount++;
            // The wrong button is disabled and blanked while the question stays, so the player
            // picks again from the rest.
            button.setEnabled(false);
            button.setText("");
            // Reset idle timeout on wrong answer
            scheduleIdleTimeout();
        }
    }

    public final void endGame() {
        Log.d("GameFragment", "endGame() called - correctAnswers: " + correctCount + ", wrongAnswers: " + wrongCount + ", gameEnded: " + gameEnded);

        // Prevent multiple calls
        if (gameEnded) {
            Log.d("GameFragment", "endGame() - Already ended, skipping");
            return;
        }
        gameEnded = true;

        // Stop timer
        uiHandler.removeCallbacks(tickRunnable);
        // The round is over, so no idle pause may fire into the finish screen or the next round.
        handler.removeCallbacks(idleRunnable);
        int totalAnswers = correctCount + wrongCount;
        // Integer percentage, truncated: 7 right out of 10 gives 70, 2 out of 3 gives 66, and no
        // answers gives 0 instead of dividing by zero.
        int scorePercentage = totalAnswers > 0 ? (correctCount * 100 / totalAnswers) : 0;
        // Whole minutes played, rounded down: 300 seconds with 45 left gives 255 / 60 = 4.
        int durationMinutes = (totalSeconds - remainingSeconds) / 60;

        // Save score on background thread (only if answers exist)
        if (totalAnswers > 0) {
            Log.d("GameFragment", "endGame() - Creating score record");
            AppDatabase db = AppDatabase.getInstance(requireContext());
            // Saving runs off the main thread; with no answers nothing is saved and the finish
            // screen is shown at once.
            new Thread(new ScoreSaveTask(this, scorePercentage, db, durationMinutes)).start();
        } else {
            Log.d("GameFragment", "endGame() - No answers, not saving score");
            pendingScoreId = -1;
            showFinishScreen(durationMinutes);
        }

        // Disabled after either branch, so no further tap can count toward the ended round.
        answerButton1.setEnabled(false);
        answerButton2.setEnabled(false);
        answerButton3.setEnabled(false);
        answerButton4.setEnabled(false);
    }

    /**
     * Restores the navigation and system bars, swaps to the finish layout, then loads the figures
     * on a worker thread.
     */
    public final void showFinishScreen(int durationMinutes) {
        this.showBottomNavigation();
        this.restoreSystemUi();
        gameLayout.setVisibility(View.GONE);
        finishLayout.setVisibility(View.VISIBLE);

        AppDatabase db = AppDatabase.getInstance(requireContext());

        new Thread(new StatsLoader(this, db, durationMinutes)).start();
    }

    /**
     * Fills the score card from the saved record rather than the live counters; each view is
     * looked up and skipped when the layout lacks it.
     */
    public final void showResults(ScoreRecord score, int gamesPlayedToday, int durationMinutes) {
        // Show score card
        CardView scoreCard = finishLayout.findViewById(R.id.score_card);

        if (scoreCard != null) {
            scoreCard.setVisibility(View.VISIBLE);

            // Find score card elements
            TextView gameCountText = finishLayout.findViewById(R.id.tv_game_count);
            TextView percentageText = finishLayout.findViewById(R.id.tv_score_percentage);
            TextView correctText = finishLayout.findViewById(R.id.tv_correct_count);
            TextView wrongText = finishLayout.findViewById(R.id.tv_wrong_count);
            TextView durationText = finishLayout.findViewById(R.id.tv_duration);

            // Calculate percentage
            int total = score.correctAnswers + score.wrongAnswers;
            // Same truncated percentage as endGame, recomputed from the record's own counts.
            int percentage = total > 0 ? (score.correctAnswers * 100) / total : 0;

            // Set score card text
            if (gameCountText != null && gameSettings != null) {
                // The plural follows the count: 1 gives "game", while 0 or 2 give "games".
                gameCountText.setText(
                        gameSettings.name +
                                ", you have played " + gamesPlayedToday + " game" +
                                (gamesPlayedToday == 1 ? "" : "s") +
                                " today"
                );
            }
            if (percentageText != null) {
                percentageText.setText(percentage + "%");
            }
            if (correctText != null) {
                correctText.setText(String.valueOf(score.correctAnswers));
            }
            if (wrongText != null) {
                wrongText.setText(String.valueOf(score.wrongAnswers));
            }
            if (durationText != null) {
                durationText.setText(String.valueOf(durationMinutes));
            }

            // Make score card clickable to view score details
            scoreCard.setOnClickListener(new ScoreDetailClickListener(this, score.id));
        }
    }

    /**
     * Keeps at most one idle check pending: the old one is removed before a new GameUiTask is
     * posted, so with the default 3 seconds it fires 3,000 ms after the last call.
     */
    public final void scheduleIdleTimeout() {
        if (idleTimeoutSeconds <= 0) return;
        if (handler != null && idleRunnable != null) {
            handler.removeCallbacks(idleRunnable);
        }
        idleRunnable = new GameUiTask(this, GameUiTask.MODE_CHECK_IDLE_TIMEOUT);
        handler.postDelayed(idleRunnable, idleTimeoutSeconds * 1000L);
    }

    /**
     * Static, so it uses only its arguments; it restyles the button as an outlined circle whose
     * ring and text share the given colour.
     */
    public static void styleButton(Button button, int color) {
        // 1) Remove any default elevation/material background
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Runs only on API 21 and up, where state list animators, elevation and background
            // tints exist.
            ButtonStyles.clearStateListAnimator(button);
            ButtonStyles.clearElevation(button);
            // Clear any background tint list from XML
            ButtonStyles.clearBackgroundTintList(button);
        }

        // 2) Create circle background with transparent fill and colored stroke
        android.graphics.drawable.GradientDrawable background = new android.graphics.drawable.GradientDrawable();
        background.setShape(android.graphics.drawable.GradientDrawable.OVAL);
        background.setColor(android.graphics.Color.TRANSPARENT); // Transparent fill
        // The stroke width is in raw pixels, not density-independent units.
        background.setStroke(8, color); // 8px stroke width with color
        button.setBackground(background);

        // 3) Clear tint modes
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            ButtonStyles.clearBackgroundTintList(button);
            ButtonStyles.clearBackgroundTintMode(button);
        }

        // 4) Text colors: same color as stroke for unclicked buttons
        button.setTextColor(color);
        // setTextSize with a plain number uses sp units, so this is 45 sp.
        button.setTextSize(45);
        button.setAllCaps(false);
    }

    public final void restoreSystemUi() {
        // Clears the FLAG_FULLSCREEN set by startGame; on API 30 and up it also fits the window to
        // the system and shows status and navigation bars, while older versions reset the decor
        // view's system UI flags to 0.
        if (this.getActivity() != null && this.getActivity().getWindow() != null) {
            this.getActivity().getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                WindowFit.fitWindowToSystem(this.getActivity().getWindow());
                this.getActivity().getWindow().getInsetsController().show(android.view.WindowInsets.Type.statusBars() | android.view.WindowInsets.Type.navigationBars());
            } else {
                this.getActivity().getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }
    }

    public final void showBottomNavigation() {
        if (this.getActivity() != null) {
            // Looks the bar up in the activity's layout, so a layout without it is simply skipped.
            View nav = this.getActivity().findViewById(com.example.amblyo_math.R.id.bottom_navigation);
            if (nav != null) nav.setVisibility(View.VISIBLE);
        }
    }
}
