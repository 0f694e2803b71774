/*
 * Applies a user lookup from UserTabTask on the UI thread. One mode switches the tab between the
 * greeting and the user list, and the other asks for confirmation before deleting the user.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;

import app.actions.DialogClickDispatcher;
import app.model.GameSettings;

public final class UserUiUpdateTask implements Runnable {

    public static final int MODE_REFRESH = 0;
    public static final int MODE_LOAD = 1;

    public final UserFragment fragment;
    public final GameSettings user;
    public final int mode;

    public UserUiUpdateTask(UserFragment fragment, GameSettings user, int mode) {
        this.fragment = fragment;
        this.user = user;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case MODE_REFRESH: refreshUi(); break;
            default: loadUi(); break;
        }
    }

    private void refreshUi() {
        if (user != null) {
            fragment.currentUserLayout.setVisibility(View.VISIBLE);
            fragment.userListLayout.setVisibility(View.GONE);
            fragment.currentUserLabel.setText("Hello " + user.name + ", you're signed in.");
        } else {
            // With no user row, the session is cleared so later checks see no user, and the list
            // is shown.
            fragment.userSession.clearUser();
            fragment.currentUserLayout.setVisibility(View.GONE);
            fragment.userListLayout.setVisibility(View.VISIBLE);
        }

        if (fragment.isAdded()) {
            fragment.requireActivity().invalidateOptionsMenu();
        }
    }

    private void loadUi() {
        // The user must be non-null here, because checkUserExists posts this mode only for a found
        // user. The Cancel button has no listener and only dismisses the dialog.
        new AlertDialog.Builder(fragment.requireContext())
            .setTitle("Delete User")
            .setMessage("Are you sure you want to delete " + user.name + " and all their scores?")
            .setPositiveButton("Delete", new DialogClickDispatcher(2, fragment))
            .setNegativeButton("Cancel", null)
            .show();
    }
}
