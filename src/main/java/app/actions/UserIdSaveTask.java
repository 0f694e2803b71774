/*
 * Records a newly created user as the current user and closes UserCreateActivity. The id and a
 * just-created flag are written to the session preferences before the toast and finish. The toast
 * means this runnable has to run on the UI thread.
 */
package app.actions;

import android.widget.Toast;

import com.example.amblyo_math.UserCreateActivity;

public final class UserIdSaveTask implements Runnable {
    public final UserCreateActivity activity;
    public final long userId;

    public UserIdSaveTask(UserCreateActivity activity, long userId) { this.activity = activity; this.userId = userId; }

    @Override public final void run() {
        int id = (int) userId;
        activity.sessionManager.prefs.edit().putInt("current_user_id", id).apply();
        activity.sessionManager.prefs.edit().putBoolean("just_created_user", true).apply();
        Toast.makeText(activity, "User created!", Toast.LENGTH_SHORT).show();
        activity.finish();
    }
}
