/*
 * Runs the countdown by reposting itself on uiHandler. The time left is worked out from a fixed
 * deadline rather than counted down per tick, so late ticks don't drift.
 */
package app.ui;

/**
 * One tick of the round's countdown: reads the time left from the fragment's deadline, shows it,
 * and either ends the round at 0:00 or posts the next tick.
 */
public final class GameTimerTick implements Runnable {

    /** Milliseconds between ticks, short enough that the shown seconds never lag. */
    public static final long TICK_MS = 250;

    public final GameFragment fragment;

    public GameTimerTick(GameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // A round that is paused, ended or not yet started stops the chain, because the tick isn't
        // reposted; whatever resumes the round must post a new tick.
        if (!fragment.gameStarted || fragment.timerPaused || fragment.gameEnded) {
            return;
        }
        // elapsedRealtime is monotonic and counts sleep, so wall-clock changes don't shift the
        // deadline.
        long remainingMs = fragment.endTimeMillis - android.os.SystemClock.elapsedRealtime();
        // Rounds up: 1001 ms shows 2 s and 1000 ms shows 1 s. Anything at or below 0 shows 0,
        // which ends the round.
        fragment.remainingSeconds = Math.max(0, (int) Math.ceil(remainingMs / 1000.0));
        fragment.updateTimerText();
        if (fragment.remainingSeconds <= 0) {
            fragment.endGame();
        } else {
            fragment.uiHandler.postDelayed(this, TICK_MS);
        }
    }
}
