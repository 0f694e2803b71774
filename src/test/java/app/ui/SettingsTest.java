/*
 * Robolectric tests for the settings screen: form fields written through to the user's row and
 * preferences, the update download checked against the installed app's signature, the installer
 * launch and its resume hints, and a debug panel shown only for one device id. openSettings
 * inserts and signs in a user, then attaches a fresh SettingsFragment to a bare FragmentActivity,
 * and most tests share the resulting settings, host and controller fields. Download tests start a
 * local HttpServer through serve and point the app at it with the "amblyo.server" system property.
 * tearDown stops the server and clears that property, and static state is reset before each test.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.AppTestSupport.await;
import static testing.AppTestSupport.setDatabase;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.example.amblyo_math.SettingsActivity;
import com.example.amblyo_math.database.AppDatabase;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.model.GameSettings;

/** Jobs 7, 12 and 13: game settings in the Settings tab, the update download, the debug panel. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The only path the server answers; any other path gets HttpServer's default 404.
     */
    private static final String APK_PATH = "/apk-releases/amblyo_math/amblyoMath.apk";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * settings, host and controller are set by openSettings; server is set by serve and stays null
     * otherwise.
     */
    private SettingsFragment settings;
    private FragmentActivity host;
    private ActivityController<FragmentActivity> controller;
    private HttpServer server;
    private int userId;

    /** Fresh database and FileProvider roots: both are static and outlive a test's files. */
    @Before
    public void resetStatics() throws Exception {
        setDatabase(null);
        // sCache is a private static map, so it is read through reflection with a null instance
        // and emptied; this keeps roots built for a previous test's cache directory from being
        // reused.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop(0);
        }
        // Cleared so a later test does not point at this stopped server's port.
        System.clearProperty("amblyo.server");
        // Not closed: settings writes still running on their threads may use it.
        setDatabase(null);
    }

    @Test
    public void everyChangeIsStoredInTheUsersRow() throws Exception {
        openSettings();
        assertEquals("Settings for Ann", settings.userNameText.getText().toString());
        // Each setter fires the fragment's listener, which writes the change.
        settings.twelveHourSwitch.setChecked(false);
        settings.customColorSwitch.setChecked(true);
        assertEquals(View.VISIBLE, settings.colorPreview1.getVisibility());
        // Picks item 0 from a color choice, which the row later holds as "#00FFFF".
        new ColorChoiceListener(settings, true).onClick(null, 0);
        // From the starting 2 minutes that openSettings waits for, one press makes 3.
        settings.minutesUpButton.performClick();
        settings.passingScoreEdit.setText("75");
        settings.passingPercentageEdit.setText("80");
        settings.divisionSwitch.setChecked(true);
        settings.divMaxB.setText("12");
        settings.mulMinB.setText("3");
        settings.idlePauseEdit.setText("7");
        // Writes land asynchronously, so this polls until three of the later changes reach the
        // row, then checks the rest once.
        await(() -> {
            GameSettings row = readUser();
            return row.minutes == 3 && row.divideMaxB == 12 && row.multiplyMinB == 3;
        });
        GameSettings row = readUser();
        assertFalse(row.use12HourFormat);
        assertTrue(row.customColor);
        assertEquals("#00FFFF", row.color1);
        assertEquals(75, row.minPassingScore);
        assertEquals(80, row.minPassingPercentage);
        assertTrue(row.divisionEnabled);
        // The idle pause lives in default SharedPreferences under a key ending in the user id, not
        // in the row.
        assertEquals(7, PreferenceManager.getDefaultSharedPreferences(context).getInt("idle_pause_seconds_" + userId, 3));
    }

    @Test
    public void operationSwitchesShowAndHideTheirRangeRows() throws Exception {
        openSettings();
        // Addition starts enabled and multiplication disabled, and each switch toggles only its
        // own range rows.
        assertEquals(View.VISIBLE, settings.additionSettingsLayout.getVisibility());
        assertEquals(View.GONE, settings.multiplicationSettingsLayout.getVisibility());
        settings.multiplicationSwitch.setChecked(true);
        settings.additionSwitch.setChecked(false);
        assertEquals(View.VISIBLE, settings.multiplicationSettingsLayout.getVisibility());
        assertEquals(View.GONE, settings.additionSettingsLayout.getVisibility());
    }

    @Test
    public void nonNumbersAreIgnoredAndMinutesStopAtOne() throws Exception {
        openSettings();
        settings.passingScoreEdit.setText("abc");
        settings.idlePauseEdit.setText("x");
        // "abc" is not a number, so the profile keeps its 90.
        assertEquals(90, settings.profile.minPassingScore);
        // The -1 default shows that 3 is really stored, not just a fallback, and that "x" did not
        // replace it.
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(context).getInt("idle_pause_seconds_" + userId, -1));
        settings.minutesDownButton.performClick();
        // 2 to 1 on the first press; the second press leaves it at 1.
        settings.minutesDownButton.performClick();
        assertEquals(1, settings.profile.minutes);
        assertEquals("1", settings.minutesText.getText().toString());
    }

    @Test
    public void settingsTabDownloadsChecksAndOpensTheInstaller() throws Exception {
        serve(200, "update".getBytes());
        // Registers package info for the exact path the download writes, so the signature check
        // passes.
        signAsInstalledApp(new File(context.getCacheDir(), "amblyo_math_update.apk"));
        openSettings();
        settings.downloadUpdateButton.performClick();
        Intent install = awaitStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer receives a content URI rather than a file path.
        assertEquals("content", install.getData().getScheme());
        assertEquals("Download complete. Launching installer\u2026", settings.downloadStatusText.getText().toString());
    }

    @Test
    public void fileNotSignedLikeTheAppFailsAndIsDeleted() throws Exception {
        serve(200, "not an apk".getBytes());
        openSettings();
        settings.downloadUpdateButton.performClick();
        // The button is re-enabled only when the download ends, which serves as the signal to
        // check the results.
        await(() -> settings.downloadUpdateButton.isEnabled());
        // No package info was registered for the file, so its signature cannot match the installed
        // app's.
        assertEquals("Download failed: Downloaded update is not signed with the app's signing key",
                settings.downloadStatusText.getText().toString());
        assertEquals(View.GONE, settings.downloadProgress.getVisibility());
        assertFalse(new File(context.getCacheDir(), "amblyo_math_update.apk").exists());
    }

    @Test
    public void settingsScreenStartDownloadInstallsThenHintsOnResume() throws Exception {
        serve(200, "update".getBytes());
        signAsInstalledApp(new File(context.getCacheDir(), "amblyo_math_update.apk"));
        // The start_download extra makes the activity begin downloading by itself.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(context, SettingsActivity.class).putExtra("start_download", true)).setup();
        SettingsActivity activity = controller.get();
        // Runs main-looper tasks due within 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Returning from the installer shows the hint toast.
        controller.pause().resume();
        assertEquals("Tap 'Install' in the installer to complete the update.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void httpErrorShowsDownloadFailed() throws Exception {
        // Empty body: serve sends -1 as the length, meaning no response body.
        serve(404, new byte[0]);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Called directly instead of through the button.
        activity.startDownload();
        await(() -> activity.downloadUpdateButton.isEnabled());
        assertEquals("Download failed: HTTP 404", activity.downloadStatusText.getText().toString());
    }

    @Test
    public void debugPanelOnlyOnTheDevelopersDevice() throws Exception {
        context.getSharedPreferences("AmblyoMathPreferences", 0).edit().putLong("version_last_check_ms", 5L).commit();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // With the default device id the panel stays hidden.
        assertEquals(View.GONE, activity.debugLayout.getVisibility());
        // Only this id shows the panel; a new fragment is opened so it reads the changed id.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "309c618de1d24b05");
        openSettings();
        assertEquals(View.VISIBLE, settings.debugLayout.getVisibility());
        settings.clearVersionCheckButton.performClick();
        // The clear button removes the stored check time entirely.
        assertFalse(context.getSharedPreferences("AmblyoMathPreferences", 0).contains("version_last_check_ms"));
    }

    @Test
    public void installerLeftUnconfirmedReopensOnceThenIsDropped() throws Exception {
        serve(200, "update".getBytes());
        signAsInstalledApp(new File(context.getCacheDir(), "amblyo_math_update.apk"));
        openSettings();
        // Round 0 checks the first resume's hint and reopen; round 1 resumes twice with no idle
        // between, so the drop happens before the reopen could run.
        for (int round = 0; round < 2; round++) {
            settings.downloadUpdate();
            awaitStartedActivity();
            controller.pause().resume();
            if (round == 0) {
                // Back from the installer: the hint, and the installer once more.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
                assertEquals("Tap 'Install' in the installer to complete the update.", ShadowToast.getTextOfLatestToast());
                // getNextStartedActivity consumes the reopen intent, so the later null checks see
                // only new starts.
                assertTrue(shadowOf(host).getNextStartedActivity() != null);
            }
            // The next resume drops the file, even one before the reopen has run.
            controller.pause().resume();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
            // After the second resume no installer starts and the file reference is cleared.
            assertEquals(null, shadowOf(host).getNextStartedActivity());
            assertEquals(null, settings.downloadedApk);
        }
    }

    @Test
    public void workStillRunningWhenTheTabIsLeftDoesNotCrash() throws Exception {
        serve(404, new byte[0]);
        openSettings();
        // A file reference is set by hand so the background steps have one to work on after the
        // fragment is gone.
        settings.downloadedApk = new File(context.getCacheDir(), "amblyo_math_update.apk");
        // The fragment is detached before its background work runs.
        host.getSupportFragmentManager().beginTransaction().remove(settings).commitNow();
        for (int step : new int[] {0, 3}) {
            FutureTask<Void> work = new FutureTask<>(new BackgroundTask(settings, step), null);
            new Thread(work).start();
            // get rethrows any exception from the thread, so a crash in steps 0 or 3 fails the
            // test.
            work.get();
        }
        // Step 1 runs on the test thread itself.
        new BackgroundTask(settings, 1).run();
    }

    /** Serves the update file (or only the status) and points the update hosts at this server. */
    private void serve(int status, byte[] body) throws Exception {
        // Port 0 lets the system pick a free port; backlog 0 uses the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(APK_PATH, exchange -> {
            // A length of -1 sends no body; otherwise a fixed length matching the bytes written.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("amblyo.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Gives the downloaded file and the installed app the same signature. */
    private void signAsInstalledApp(File apk) {
        // The same Signature array goes on the archive's info and on the installed package's info,
        // so the two compare equal.
        Signature[] signatures = {new Signature("c0ffee")};
        PackageInfo archive = new PackageInfo();
        archive.packageName = context.getPackageName();
        archive.signatures = signatures;
        PackageManager pm = context.getPackageManager();
        shadowOf(pm).setPackageArchiveInfo(apk.getPath(), archive);
        shadowOf(pm).getInternalMutablePackageInfo(context.getPackageName()).signatures = signatures;
    }

    /** Inserts and signs in a user, then shows the Settings tab and waits for its form. */
    private void openSettings() throws Exception {
        AtomicLong id = new AtomicLong();
        // Inserted on its own thread and joined; the AtomicLong carries the row id back to the
        // test thread.
        Thread insert = new Thread(() -> id.set(AppDatabase.getInstance(context).userDao().insertAdapter
                .insertAndReturnId(new GameSettings("Ann", "#3366FF", 1L))));
        insert.start();
        insert.join();
        userId = (int) id.get();
        context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit().putInt("current_user_id", userId).commit();
        // A bare activity with a container of generated id lets the fragment run outside the app's
        // own layouts.
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        host = controller.get();
        FrameLayout container = new FrameLayout(host);
        container.setId(View.generateViewId());
        host.setContentView(container);
        settings = new SettingsFragment();
        // commitNow attaches the fragment synchronously.
        host.getSupportFragmentManager().beginTransaction().add(container.getId(), settings).commitNow();
        // 2 is the minutes value of a new row; tests count from it, e.g. one up-press gives 3.
        await(() -> settings.profile != null && "2".equals(settings.minutesText.getText().toString()));
    }

    private Intent awaitStartedActivity() throws InterruptedException {
        // peek leaves the intent queued and get then removes it, so each started activity is
        // returned once.
        await(() -> shadowOf(host).peekNextStartedActivity() != null);
        return shadowOf(host).getNextStartedActivity();
    }

    private GameSettings readUser() {
        // Read on a separate thread; a failed read is rethrown as an AssertionError carrying the
        // cause.
        FutureTask<GameSettings> read = new FutureTask<>(() -> AppDatabase.getInstance(context).userDao().getUserById(userId));
        new Thread(read).start();
        try {
            return read.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }


}
