/*
 * Click handler for the user screen: mode 0 opens UserCreateActivity, and any other mode clears
 * the session's user and then calls refreshUser so the screen shows the cleared state.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.example.amblyo_math.UserCreateActivity;

public final class MenuClickListener implements View.OnClickListener {
    public final int mode;
    public final UserFragment screen;

    public MenuClickListener(UserFragment screen, int mode) {
        this.mode = mode;

        this.screen = screen;
    }

    @Override public final void onClick(View v) {
        switch (this.mode) {
            case 0: {
                this.screen.startActivity(new Intent(this.screen.requireContext(), UserCreateActivity.class));
            } break;
            default: {
                this.screen.userSession.clearUser();
                // Must follow clearUser, or the screen would redraw the user that was just
                // removed.
                this.screen.refreshUser();
            } break; }
    }
}
