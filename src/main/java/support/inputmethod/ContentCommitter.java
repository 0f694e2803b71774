/*
 * Turns a bottom-navigation selection into a fragment swap. Each known menu id gets a new tab
 * fragment, which replaces whatever is in the fragment container of the activity held in view. A
 * fresh instance is built on every selection rather than reused.
 */
package support.inputmethod;

import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.example.amblyo_math.MainActivity;
import com.example.amblyo_math.R;
import com.google.android.material.navigation.NavigationBarView;

import app.ui.GameFragment;
import app.ui.ScoresFragment;
import app.ui.SettingsFragment;
import app.ui.UserFragment;

/**
 * Commits the content of the main screen. On a MainActivity it is the bottom navigation's listener
 * and puts the selected tab's fragment into the one container; on a UserFragment it is the host
 * that the user list's clicks reach through {@code view}.
 */
public final class ContentCommitter implements NavigationBarView.OnItemSelectedListener {
    /**
     * Typed as Object, but onNavigationItemSelected casts it to MainActivity, so it must be one
     * whenever this object is the navigation listener.
     */
    public final Object view;

    public ContentCommitter(Object view) {
        this.view = view;
    }

    /**
     * Replaces the container's fragment with a new one for the tab. Unknown items are not selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Fragment tab;
        int id = item.getItemId();
        if (id == R.id.nav_user) {
            tab = new UserFragment();
        } else if (id == R.id.nav_game) {
            tab = new GameFragment();
        } else if (id == R.id.nav_scores) {
            tab = new ScoresFragment();
        } else if (id == R.id.nav_settings) {
            tab = new SettingsFragment();
        } else {
            // Returning false tells the navigation view not to mark the tapped item as selected.
            return false;
        }
        ((MainActivity) view).getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, tab)
                .commit();
        // commit() only schedules the replacement, so the new fragment is attached later on the
        // main thread, while true marks the item as selected at once.
        return true;
    }
}
