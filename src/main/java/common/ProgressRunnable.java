/*
 * A small Runnable that carries one int and a target object, and treats both according to kind.
 * Kinds 2 to 4 touch views and belong on the UI thread. Kind 5 writes to the database and must run
 * off it, posting its UI follow-up itself. Any other kind does nothing.
 */
package common;

/**
 * A Runnable that carries one int, chosen by kind: 2 and 3 show download progress on
 * SettingsActivity / SettingsFragment, 4 focuses a licence-key segment field, 5 deletes a user
 * with their scores and answers.
 */
public final class ProgressRunnable implements Runnable {
    public final int value;
    public final int kind;
    public final Object target;

    public ProgressRunnable(int value, int kind, Object target) {
        this.value = value;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2: {
                com.example.amblyo_math.SettingsActivity activity = (com.example.amblyo_math.SettingsActivity) target;
                activity.downloadProgress.setProgress(value);
                // For example, a value of 45 shows "Downloading update… 45%" and moves the bar to
                // 45.
                activity.downloadStatusText.setText("Downloading update\u2026 " + value + "%");
                break;
            }
            case 3: {
                app.ui.SettingsFragment fragment = (app.ui.SettingsFragment) target;
                fragment.downloadProgress.setProgress(value);
                fragment.downloadStatusText.setText("Downloading update\u2026 " + value + "%");
                break;
            }
            case 4: {
                // Runs after the focus change: the cursor goes to the end of the focused field.
                android.widget.EditText field = ((android.widget.EditText[]) target)[value];
                field.setSelection(field.getText().length());
                break;
            }
            case 5: {
                // Deletes the answers, the scores and the user row of user `value` in one
                // transaction, then posts UserTabTask's after-deletion path on the UI thread.
                app.ui.UserFragment fragment = (app.ui.UserFragment) target;
                app.user.ThemeTintHelper scoreDao = fragment.database.scoreDao();
                // The statements run in array order, each with the same user id bound at index 1.
                androidx.room.SharedSQLiteStatement[] deletes = {
                        (androidx.room.SharedSQLiteStatement) scoreDao.checkableIds,
                        (androidx.room.SharedSQLiteStatement) scoreDao.popupIds,
                        fragment.database.userDao().deleteAdapter};
                fragment.database.assertNotMainThread();
                fragment.database.beginTransaction();
                try {
                    for (androidx.room.SharedSQLiteStatement delete : deletes) {
                        // Every acquired statement is released in finally, so it goes back for
                        // reuse even when execution throws.
                        androidx.sqlite.db.SupportSQLiteStatement stmt = delete.acquire();
                        try {
                            stmt.bindLong(1, value);
                            stmt.executeUpdateDelete();
                        } finally {
                            delete.release(stmt);
                        }
                    }
                    // This is reached only when all three deletes succeed. Any exception leaves
                    // the transaction unmarked, so endTransaction rolls back everything.
                    fragment.database.setTransactionSuccessful();
                } finally {
                    fragment.database.endTransaction();
                }
                // The deletion stands even if the fragment was detached in the meantime; only the
                // UI follow-up is skipped.
                if (fragment.isAdded()) {
                    fragment.requireActivity().runOnUiThread(new app.ui.UserTabTask(fragment, 3));
                }
                break;
            }
            default:
                break;
        }
    }
}
