/*
 * Pauses a running round when the screen goes off and marks the timer for a later resume. It works
 * directly on GameFragment's fields and handler, so it must run on the thread that owns them.
 */
package app.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ui.GameFragment;

/**
 * Screen off/on during a round (kind 1, the only kind): screen off pauses a running timer, which
 * then resumes on the next answer, as after an idle pause.
 */
public final class ScreenStateReceiver extends BroadcastReceiver {

    public static final int KIND_GAME = 1;

    public final int kind;
    public final GameFragment fragment;

    public ScreenStateReceiver(int kind, GameFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Screen-on is ignored: the resume comes from resumeTimerPending on the next answer.
        if (kind != KIND_GAME || !Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            return;
        }
        // Only a running round counts; a second screen-off while already paused changes nothing.
        if (fragment.gameStarted && !fragment.timerPaused && !fragment.gameEnded) {
            fragment.pauseTimer();
            fragment.resumeTimerPending = true;
            // The idle callback is taken off the handler so it doesn't run while the timer is
            // already paused.
            if (fragment.idleRunnable != null) {
                fragment.handler.removeCallbacks(fragment.idleRunnable);
            }
        }
    }
}
