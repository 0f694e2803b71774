/*
 * Exercises MainActivity, UserCreateActivity and SettingsActivity under Robolectric against the
 * app's Room database and its "AmblyoMathPreferences" preferences. Each test first seeds state
 * directly: users and scores through the DAOs' insertion adapters, and the signed-in id through
 * LicenseManager's preferences. It then drives the UI and checks tab selection, toasts, dialogs
 * and row counts using AppTestSupport's query and count. Background results are awaited with
 * waitFor, and main-looper work is run with idle. setUp stamps a recent version check before any
 * activity starts, and resetDatabase closes the static database after each test so the next test
 * opens a fresh one.
 */
package com.example.amblyo_math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.AppTestSupport.count;
import static testing.AppTestSupport.query;
import static testing.AppTestSupport.waitFor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.amblyo_math.database.AppDatabase;
import com.google.android.material.bottomnavigation.BottomNavigationView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.model.Answer;
import app.model.GameSettings;
import app.model.ScoreRecord;
import app.tasks.LicenseManager;
import app.ui.GameFragment;
import app.ui.SettingsFragment;
import app.ui.UserFragment;

import testing.AppTestSupport;

/** Jobs 1-3: the main screen's tabs, the Users tab, creating and deleting users. */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {

    /**
     * The Robolectric application, set again in every setUp; it is used for the preferences, the
     * database and each LicenseManager.
     */
    private Context ctx;

    @Before
    public void setUp() {
        // The timestamp below is written with commit rather than apply, so it is stored before the
        // test builds MainActivity and its onResume reads it.
        ctx = RuntimeEnvironment.getApplication();
        // A version check just made: MainActivity's onResume makes no network call.
        ctx.getSharedPreferences("AmblyoMathPreferences", Context.MODE_PRIVATE).edit()
                .putLong("version_last_check_ms", System.currentTimeMillis()).commit();
    }

    /** AppDatabase is a static singleton: close it so the next test opens its own. */
    @After
    public void resetDatabase() throws Exception {
        // Runs after every test, including failed ones, so the users inserted by one test never
        // appear in the next.
        AppTestSupport.resetDatabase();
    }

    @Test
    public void signedInUserOpensOnGameTab() throws Exception {
        // The sign-in is stored before the activity exists, so MainActivity's first choice of tab
        // already sees a signed-in user.
        signIn(insertUser("Ann", "#FF0000"));
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            // Lets the tab selection and the fragment commit posted during setup run.
            idle();
            assertEquals(R.id.nav_game, nav(main.get()).getSelectedItemId());
            assertTrue(tab(main.get()) instanceof GameFragment);
        }
    }

    @Test
    public void createUserSignsInAndOpensSettingsOnce() {
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            // No users: the creation screen opens by itself, once.
            Intent create = waitForStartedActivity(main.get());
            assertEquals(UserCreateActivity.class.getName(), create.getComponent().getClassName());
            UserFragment users = (UserFragment) tab(main.get());
            // Kept for an identity check: the resume below should install a new adapter, and
            // waitFor compares the two by reference.
            RecyclerView.Adapter<?> before = users.userList.getAdapter();
            // A second resume while there are still no users must not open the creation screen
            // again; the null check below shows that it opened only once.
            main.pause().resume();
            waitFor(() -> users.userList.getAdapter() != before);
            assertNull(shadowOf(main.get()).getNextStartedActivity());

            // Paused and stopped as if the creation screen covered it, so that restart().resume()
            // later replays the return to the main screen.
            main.pause().stop();
            try (ActivityController<UserCreateActivity> ui = Robolectric.buildActivity(UserCreateActivity.class, create).setup()) {
                UserCreateActivity activity = ui.get();
                // The surrounding spaces test that the stored name is trimmed to "Bea".
                activity.nameInput.setText("  Bea ");
                // Read before saving, so the stored colour can be compared with the one the
                // preview showed.
                String colour = activity.previewColor;
                activity.saveButton.performClick();
                // Saving completes asynchronously, so the test waits for the activity to finish
                // rather than checking the row at once.
                waitFor(activity::isFinishing);
                assertEquals("User created!", ShadowToast.getTextOfLatestToast());
                // The id comes from LicenseManager, which shows that saving also signed the new
                // user in.
                GameSettings bea = query(() -> AppDatabase.getInstance(ctx).userDao().getUserById(new LicenseManager(ctx).getUserId()));
                assertEquals("Bea", bea.name);
                assertEquals(colour, bea.color);
            }

            // Coming back from creation should land on Settings once. Switching to the user tab
            // and resuming again must then leave the user tab selected, which shows the redirect
            // does not repeat.
            main.restart().resume();
            idle();
            assertEquals(R.id.nav_settings, nav(main.get()).getSelectedItemId());
            assertTrue(tab(main.get()) instanceof SettingsFragment);
            nav(main.get()).setSelectedItemId(R.id.nav_user);
            main.pause().resume();
            idle();
            assertEquals(R.id.nav_user, nav(main.get()).getSelectedItemId());
        }
    }

    /** Up leaves the creation screen as Back does; Save tapped twice still makes one user. */
    @Test
    public void creationUpLeavesAndDoubleSaveCreatesOneUser() throws Exception {
        try (ActivityController<UserCreateActivity> ui = Robolectric.buildActivity(UserCreateActivity.class).setup()) {
            // android.R.id.home is the Up arrow's menu item id.
            shadowOf(ui.get()).clickMenuItem(android.R.id.home);
            assertTrue(ui.get().isFinishing());
        }
        try (ActivityController<UserCreateActivity> ui = Robolectric.buildActivity(UserCreateActivity.class).setup()) {
            ui.get().nameInput.setText("Cy");
            // tap is used instead of performClick, so a Save button disabled after the first press
            // ignores the second one.
            tap(ui.get().saveButton);
            tap(ui.get().saveButton);
            waitFor(ui.get()::isFinishing);
            // Gives a second insert, if one was started, time to land before the count; without
            // the pause a late insert could go unseen.
            Thread.sleep(300); // time for a second insert, if one was started
            assertEquals(1, count("SELECT COUNT(*) FROM users"));
        }
    }

    /** A failed update download opens its fallback link on the server that amblyo.server names. */
    @Test
    public void failedDownloadLinkUsesTheConfiguredServer() throws Exception {
        StubServer stub = StubServer.start();
        try {
            // startDownload is called directly rather than through the UI. When the download
            // fails, the activity starts an intent whose data must begin with stub.url().
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            activity.startDownload();
            // peek leaves the intent queued, so getNextStartedActivity below can still take it.
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith(stub.url()));
        } finally {
            stub.stop();
        }
    }

    @Test
    public void emptyNameIsRefused() {
        try (ActivityController<UserCreateActivity> ui = Robolectric.buildActivity(UserCreateActivity.class).setup()) {
            // A name of only spaces trims to empty, so it is refused just like an empty field.
            ui.get().nameInput.setText("   ");
            ui.get().saveButton.performClick();
            // Runs the posted work, so the refusal toast is shown before it is read.
            idle();
            assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
            assertFalse(ui.get().isFinishing());
            // Neither a user nor a sign-in was stored.
            assertFalse(new LicenseManager(ctx).hasUser());
        }
    }

    @Test
    public void tappingCardSignsInAndChangeUserSignsOut() throws Exception {
        // Ann's id is kept so it can be compared with the signed-in id after her card is tapped.
        long ann = insertUser("Ann", "#FF0000");
        insertUser("Bob", "#00FF00");
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            UserFragment users = (UserFragment) tab(main.get());
            // Waits until the list has loaded and both cards are laid out as children.
            waitFor(() -> users.userList.getChildCount() == 2);
            // Newest first: Bob, then Ann, each card in the user's colour.
            View annCard = users.userList.getChildAt(1);
            // "#FF0000" is pure red, so the card background must equal Color.RED.
            assertEquals(Color.RED, ((CardView) annCard.findViewById(R.id.card_view)).getCardBackgroundColor().getDefaultColor());
            annCard.performClick();
            waitFor(() -> users.currentUserLayout.getVisibility() == View.VISIBLE);
            assertEquals("Hello Ann, you're signed in.", users.currentUserLabel.getText().toString());
            assertEquals(ann, new LicenseManager(ctx).getUserId());
            // While someone is signed in, the greeting layout shows and the list layout is GONE.
            assertEquals(View.GONE, users.userListLayout.getVisibility());

            // The click clears the stored user id at once, as the checks straight after it show,
            // and shows the list again.
            users.changeUserButton.performClick();
            assertFalse(new LicenseManager(ctx).hasUser());
            assertEquals(View.VISIBLE, users.userListLayout.getVisibility());
        }
    }

    @Test
    public void deleteUserRemovesOnlyTheirRows() throws Exception {
        long ann = insertUser("Ann", "#FF0000");
        long bob = insertUser("Bob", "#0000FF");
        // Each user gets one score with one answer, so the delete can be seen to remove only Ann's
        // dependent rows.
        insertScoreWithAnswer(ann);
        insertScoreWithAnswer(bob);
        signIn(ann);
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            // A signed-in user opens on the game tab, so the test switches to the user tab to
            // reach the delete menu item.
            nav(main.get()).setSelectedItemId(R.id.nav_user);
            idle();
            UserFragment users = (UserFragment) tab(main.get());
            waitFor(() -> users.currentUserLayout.getVisibility() == View.VISIBLE);

            shadowOf(main.get()).clickMenuItem(R.id.action_delete_user);
            // Deleting asks for confirmation first; nothing is removed until the positive button
            // is clicked.
            waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
            AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The toast marks the end of the delete, so the database checks below run only after
            // it.
            waitFor(() -> "User deleted".equals(ShadowToast.getTextOfLatestToast()));

            assertFalse(new LicenseManager(ctx).hasUser());
            waitFor(() -> users.userList.getChildCount() == 1);
            assertEquals("Bob", ((TextView) users.userList.getChildAt(0).findViewById(R.id.tv_user_name)).getText().toString());
            assertEquals(0, count("SELECT COUNT(*) FROM users WHERE id = ?", ann));
            assertEquals(0, count("SELECT COUNT(*) FROM scores WHERE userId = ?", ann));
            assertEquals(1, count("SELECT COUNT(*) FROM scores WHERE userId = ?", bob));
            // Only Bob's answer is left.
            assertEquals(1, count("SELECT COUNT(*) FROM answers"));
            // Bob's answer is found through his score's id, which shows the answer row that was
            // kept is his.
            assertEquals(1, count("SELECT COUNT(*) FROM answers WHERE scoreId IN (SELECT id FROM scores WHERE userId = ?)", bob));
        }
    }

    /**
     * Inserts through Room's generated insertion adapter so that the new row id is returned. The
     * third GameSettings argument is System.nanoTime(), which grows with each call.
     */
    private long insertUser(String name, String colour) throws Exception {
        return query(() -> AppDatabase.getInstance(ctx).userDao().insertAdapter.insertAndReturnId(
                new GameSettings(name, colour, System.nanoTime())));
    }

    @SuppressWarnings("unchecked")
    private void insertScoreWithAnswer(long userId) throws Exception {
        query(() -> {
            AppDatabase db = AppDatabase.getInstance(ctx);
            long scoreId = ((androidx.room.EntityInsertionAdapter<Object>) db.scoreDao().controlIds)
                    .insertAndReturnId(new ScoreRecord((int) userId, 80, 8, 2, 1L));
            return db.answerDao().insertionAdapter.insertAndReturnId(
                    new Answer((int) scoreId, 2, "+", 3, 4, false, 5, 1L));
        });
    }

    private void signIn(long userId) {
        // Writes the id straight into LicenseManager's preferences under "current_user_id",
        // narrowed to int, with commit so it is stored before any activity reads it.
        new LicenseManager(ctx).prefs.edit().putInt("current_user_id", (int) userId).commit();
    }

    private static Intent waitForStartedActivity(MainActivity activity) {
        // A one-element array lets the lambda store the intent, because a lambda may only capture
        // effectively final locals. Each poll takes the next queued intent and tests it in the
        // same expression.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }


    /** A finger's tap: unlike performClick, it does nothing on a disabled view. */
    private static void tap(View view) {
        // Both events use one timestamp and the point (1, 1) in the view's coordinates. A disabled
        // view still consumes them but fires no click.
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        // The view posts its click on ACTION_UP instead of running it at once, so idling is what
        // runs the click listener.
        idle();
    }

    private static void idle() {
        // Runs every main-looper task that is due now, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BottomNavigationView nav(MainActivity activity) {
        return activity.findViewById(R.id.bottom_navigation);
    }

    private static Fragment tab(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
