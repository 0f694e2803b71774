/*
 * Bundles many small deferred actions into one Runnable: the kind fixed at construction selects a
 * branch in run, target is the object that branch acts on, and argument is its payload, each cast
 * to the type the branch expects. Kinds 0 and 3 run a command and then release a guard, and kinds
 * 1 and 2 forward to androidx font and Room invalidation callbacks. Kinds 4 to 12 update the
 * purchase, settings and user-creation screens, and any other kind fills the user list. A mismatch
 * between kind and object types fails with a ClassCastException only when run executes, not when
 * the object is built.
 */
package app.tasks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.example.amblyo_math.PurchasePremiumActivity;
import com.example.amblyo_math.SettingsActivity;
import com.example.amblyo_math.UserCreateActivity;

import app.actions.UserIdSaveTask;
import support.inputmethod.ContentCommitter;
import app.license.LicenseClient;
import app.license.LicenseVerifier;
import app.scores.UserAdapter;
import app.ui.SettingsFragment;
import app.ui.UserFragment;
import app.user.UserDao;
import androidx.room.InvalidationTracker;
import app.model.GameSettings;
import androidx.core.content.res.ResourcesCompat;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ActionRunnable implements Runnable {
    /**
     * Selects the branch in run; values 0 to 12 have their own cases, and every other value falls
     * to the user list branch.
     */
    public final int kind;
    public final Object argument;
    public final Object target;

    /**
     * Always builds kind 3, so run executes the command and then releases the guard.
     */
    public ActionRunnable(ReleaseGuard target, Runnable argument) {
        this.kind = 3;
        this.argument = argument;
        this.target = target;
    }

    public ActionRunnable(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch(this.kind) {
            case 0:
                ReleaseGuard releaseGuard = (ReleaseGuard) this.target;
                Runnable runnable = (Runnable) this.argument;
                // getClass() throws a NullPointerException here when the guard is null, before the
                // command can run.
                releaseGuard.getClass();
                try {
                    runnable.run();
                } finally {
                    // Releasing in finally frees the guard even when the command throws; the
                    // exception still leaves run afterwards.
                    releaseGuard.release();
                }
                break;
            case 1:
                ((ResourcesCompat.FontCallback) this.target).onFontRetrieved((Typeface) this.argument);
                return;
            case 2:
                String[] tables = (String[]) this.argument;
                Intrinsics.checkNotNullParameter(this.target, "this$0");
                Intrinsics.checkNotNullParameter(tables, "$tables");
                InvalidationTracker tracker = (InvalidationTracker) this.target;
                // The tracker gets its own copy, so later writes to the caller's array don't reach
                // it.
                String[] tableNames = Arrays.copyOf(tables, tables.length);
                tracker.getClass();
                Intrinsics.checkNotNullParameter(tableNames, "tables");
                // Every local observer of one of these tables is told they changed.
                tracker.notifyObserversByTableNames(tableNames);
                return;
            case 3: {
                Runnable command = (Runnable) this.argument;
                ReleaseGuard guard = (ReleaseGuard) this.target;
                // Each check throws with the given name when its value is null, and the command is
                // checked before the guard.
                Intrinsics.checkNotNullParameter(command, "$command");
                Intrinsics.checkNotNullParameter(guard, "this$0");
                try {
                    command.run();
                } finally {
                    guard.release();
                }
                return;
            }
            case 4:
                ((PurchasePremiumActivity) this.target).getClass();
                Toast.makeText((PurchasePremiumActivity) this.target, (String) this.argument, Toast.LENGTH_LONG).show();
                return;
            case 5: {
                SettingsActivity activity = (SettingsActivity) this.target;
                File apkFile = (File) this.argument;
                activity.downloadStatusText.setText("Download complete. Launching installer\u2026");
                activity.installApk(apkFile);
                return;
            }
            case 6: {
                SettingsActivity activity = (SettingsActivity) this.target;
                Exception error = (Exception) this.argument;
                // Hiding the progress bar and re-enabling the button lets the user try the
                // download again.
                activity.downloadProgress.setVisibility(View.GONE);
                activity.downloadStatusText.setText("Download failed: " + error.getMessage());
                activity.downloadUpdateButton.setEnabled(true);
                try {
                    // After the failure message, a viewer is asked to open the release address;
                    // any error there, such as no app handling the intent, is swallowed.
                    Uri uri = Uri.parse(LicenseClient.resolveUrl("https://downloads.example/releases/app.apk"));
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    // Opening the download link is best effort.
                }
                return;
            }
            case 7:
                GameSettings settings = (GameSettings) this.argument;
                UserDao userDao = ((UserCreateActivity) this.target).database.userDao();
                userDao.database.assertNotSuspendingTransaction();
                // If insertAndReturnId throws, setTransactionSuccessful is skipped, so
                // endTransaction rolls the insert back and the exception leaves run before any id
                // is posted.
                userDao.database.beginTransaction();
                long userID;
                try {
                    userID = userDao.insertAdapter.insertAndReturnId(settings);
                    userDao.database.setTransactionSuccessful();
                } finally {
                    userDao.database.endTransaction();
                }
                ((UserCreateActivity) this.target).runOnUiThread(new UserIdSaveTask((UserCreateActivity) this.target, userID));
                return;
            case 8: {
                SettingsFragment fragment = (SettingsFragment) this.target;
                EditText[] fields = (EditText[]) this.argument;
                ((InputMethodManager) fragment.requireContext().getSystemService("input_method")).showSoftInput(fields[0], InputMethodManager.SHOW_FORCED);
                return;
            }
            case 9: {
                SettingsFragment fragment = (SettingsFragment) this.target;
                File apkFile = (File) this.argument;
                fragment.downloadStatusText.setText("Download complete. Launching installer\u2026");
                fragment.installApk(apkFile);
                return;
            }
            case 10: {
                SettingsFragment fragment = (SettingsFragment) this.target;
                Exception error = (Exception) this.argument;
                fragment.downloadProgress.setVisibility(View.GONE);
                fragment.downloadStatusText.setText("Download failed: " + error.getMessage());
                fragment.downloadUpdateButton.setEnabled(true);
                return;
            }
            case 11: {
                SettingsFragment fragment = (SettingsFragment) this.target;
                EditText field = (EditText) this.argument;
                ((InputMethodManager) fragment.requireContext().getSystemService("input_method")).showSoftInput(field, InputMethodManager.SHOW_FORCED);
                return;
            }
            case 12: {
                SettingsFragment fragment = (SettingsFragment) this.target;
                Dialog dialog = (AlertDialog) this.argument;
                dialog.dismiss();
                Toast.makeText(fragment.requireContext(), "License unlinked.", Toast.LENGTH_SHORT).show();
                // The plan state is refreshed after the dialog closes, so the screen shows the
                // license as unlinked.
                fragment.refreshPlanState();
                return;
            }
            default: {
                UserFragment fragment = (UserFragment) this.target;
                List users = (List) this.argument;
                // Every kind not matched above lands here; the list is shown through a new adapter
                // whose item clicks go to a ContentCommitter for this fragment.
                ContentCommitter clickHandler = new ContentCommitter(fragment);
                UserAdapter adapter = new UserAdapter(users, clickHandler);
                fragment.userList.setAdapter(adapter);
                // With no users yet, open the user creation screen once.
                if (users.isEmpty() && !fragment.userSession.hasUser() && !fragment.loading) {
                    // Setting loading before starting the activity keeps a later empty result from
                    // opening the creation screen again while the flag stays true.
                    fragment.loading = true;
                    Context context = fragment.requireContext();
                    fragment.startActivity(new Intent(context, UserCreateActivity.class));
                }
                return;
            }
        }
    }
}
