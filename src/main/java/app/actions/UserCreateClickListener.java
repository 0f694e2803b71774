/*
 * Serves two buttons of UserCreateActivity, chosen by mode. Mode 0 picks a random hex color and
 * shows it in the preview. Any other mode saves a new user, which needs a non-empty trimmed name.
 * The save hands a GameSettings built from the name, the currently previewed color and the current
 * time to ActionRunnable action 7 on a background thread.
 */
package app.actions;

import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import com.example.amblyo_math.UserCreateActivity;

import app.model.GameSettings;
import app.tasks.ActionRunnable;

public final class UserCreateClickListener implements View.OnClickListener {
    public final int mode;
    public final UserCreateActivity activity;

    public UserCreateClickListener(UserCreateActivity activity, int mode) { this.mode = mode; this.activity = activity; }

    @Override public final void onClick(View v) { switch (this.mode) { case 0:
        final String randomHexColor = UserCreateActivity.randomHexColor();
        activity.previewColor = randomHexColor;
        activity.colorPreview.setBackgroundColor(Color.parseColor(randomHexColor));
        return; default:
        String name = activity.nameInput.getText().toString().trim();
        if (name.isEmpty()) {
            Toast.makeText(activity, "Please enter a name", Toast.LENGTH_SHORT).show();
        } else {
            // Save stays disabled from here on, so a second tap cannot insert the user twice.
            v.setEnabled(false);
            new Thread(new ActionRunnable(activity, 7,
                    new GameSettings(name, activity.previewColor, System.currentTimeMillis()))).start();
        } } }
}
