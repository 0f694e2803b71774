/*
 * Robolectric tests that drive the licence, checkout, update-download and resume-check flows
 * through the real activities and fragments, against a StubServer started for each test. The
 * server refuses every licence call, so a paid state only appears when setPaid writes it into the
 * prefs. The tests assert dialog titles, toasts, started intents and SharedPreferences values.
 * Background work is waited for with await polling or by idling the main looper, and some tests
 * restart the server with another version or a download directory.
 */
package app.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.AppTestSupport.await;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.example.amblyo_math.MainActivity;
import com.example.amblyo_math.PurchasePremiumActivity;
import com.example.amblyo_math.R;
import com.example.amblyo_math.SettingsActivity;
import com.example.amblyo_math.StubServer;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;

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

import app.actions.PaymentBridge;
import app.ui.SettingsFragment;
import util.CursorUtils;

/**
 * The licence jobs against the stand-in server (stubs/StubServer.java), which refuses every
 * licence call: nothing here may end paid unless the test writes the paid prefs itself.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseTest {

    /**
     * Replaced by tests that need other server settings; tearDown stops whichever instance is
     * current.
     */
    private StubServer stub;
    private Context ctx;
    private String deviceId;

    @Before
    public void setUp() throws Exception {
        stub = StubServer.start();
        ctx = RuntimeEnvironment.getApplication();
        // The id the app reports, and the key into the server's firstCallMs map.
        deviceId = CursorUtils.getDeviceId(ctx);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    // ── job 9: SettingsActivity ─────────────────────────────────────────────

    @Test
    public void settingsActivityShowsEveryRefusal() throws Exception {
        // setup() runs create, start and resume, so the buttons exist and respond to clicks.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.activateLicenseButton.performClick();
        // The key dialog is the latest one open; the server's refusal must bring up a dialog
        // titled Invalid Key.
        submit(R.id.et_license_key, "1234-5678-9012-3456");
        awaitDialogTitled("Invalid Key");

        activity.recoverLicenseButton.performClick();
        submit(R.id.et_transaction_id, "TX123");
        awaitDialogTitled("Not Found");
        // Neither refusal may set is_paid.
        assertFalse(isPaid());

        // Writing the prefs directly is the only way to reach the paid state against this server.
        setPaid("1111-2222-3333-4444");
        activity.refreshPlanStatus();
        // Only the last four digits of the key may appear in plain text.
        assertTrue(activity.planStatusText.getText().toString().contains("****-****-****-4444"));
        activity.unlinkLicenseButton.performClick();
        // Confirms the unlink prompt; the toast comes after background work, hence the await.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "License unlinked.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(isPaid());
        // Unlinking must also drop the stored key, not just the paid flag.
        assertEquals(null, LicenseClient.getActiveKey(ctx));
    }

    @Test
    public void startPurchaseExtraOffersKeyOrRecovery() {
        // start_purchase makes the activity open the purchase prompt on its own.
        Intent intent = new Intent(ctx, SettingsActivity.class).putExtra("start_purchase", true);
        Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        // The prompt is posted rather than shown during setup, so 500 ms of main-looper time runs
        // before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unlock Unlimited Access", shadowOf(prompt).getTitle().toString());
        // The positive button must lead to key entry.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Enter License Key", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    // ── job 8: the licence part of the Settings tab ─────────────────────────

    @Test
    public void settingsTabActivateRecoverAndUnlinkAreRefused() throws Exception {
        SettingsFragment fragment = openSettingsTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        // With no paid prefs the plan reads Free Trial.
        assertEquals("Free Trial", fragment.planValueText.getText().toString());

        fragment.activateLicenseButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView status = dialog.findViewById(R.id.tv_license_status);
        EditText first = dialog.findViewById(R.id.et_segment_1);
        // Two digits fail the local check; the status text is asserted right after the click, so
        // it is set without waiting on the server.
        first.setText("12");
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals("Enter all 4 segments (4 digits each)", status.getText().toString());
        first.setText("1234");
        // A full four-digit segment moves focus on to the next one.
        assertTrue(dialog.findViewById(R.id.et_segment_2).hasFocus());
        for (int id : new int[] {R.id.et_segment_2, R.id.et_segment_3, R.id.et_segment_4}) {
            ((EditText) dialog.findViewById(id)).setText("5678");
        }
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // A complete key goes to the server, whose refusal text arrives asynchronously.
        await(() -> "The license key was not recognized.".equals(status.getText().toString()));
        // The fields are enabled again once the refused request returns.
        assertTrue(first.isEnabled());

        dialog.findViewById(R.id.tv_recover_license).performClick();
        AlertDialog recover = ShadowAlertDialog.getLatestAlertDialog();
        // Opening recovery closes the key dialog.
        assertFalse(dialog.isShowing());
        // The recovery field is looked up as the first EditText in the dialog's view tree rather
        // than by id.
        EditText txField = findEditText(recover.getWindow().getDecorView());
        txField.setText("TX-1");
        recover.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The refusal is shown as text inside the recovery dialog, not in a new dialog.
        await(() -> hasText(recover.getWindow().getDecorView(), "No license found for that transaction ID."));
        assertFalse(isPaid());
        assertEquals("Free Trial", fragment.planValueText.getText().toString());

        setPaid("1111-2222-3333-4444");
        // refreshPlanState reads the prefs again, picking up the paid flag written just before.
        fragment.refreshPlanState();
        assertEquals("Unlimited Access", fragment.planValueText.getText().toString());
        fragment.unlinkLicenseButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "License unlinked.".equals(ShadowToast.getTextOfLatestToast()));
        // After unlinking the plan text falls back to Free Trial.
        assertEquals("Free Trial", fragment.planValueText.getText().toString());
    }

    @Test
    public void settingsTabBuyOpensCheckoutAndARefusedActivationStaysFree() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingsFragment fragment = openSettingsTab(main);
        fragment.buyLicenseButton.performClick();
        // Buy starts the checkout activity instead of opening a dialog.
        Intent checkout = shadowOf(main).getNextStartedActivity();
        assertEquals(PurchasePremiumActivity.class.getName(), checkout.getComponent().getClassName());

        // A result shaped like a finished checkout; 1001 is handed to the fragment as the request
        // code of that checkout.
        Intent paid = new Intent().putExtra("transaction_id", "TX-9").putExtra("payer_email", "a@b.c")
                .putExtra("amount", "9.99");
        fragment.onActivityResult(1001, Activity.RESULT_OK, paid);
        // The toast naming the transaction id shows the fragment acted on the result; the server
        // then refuses activation, so the user stays free.
        await(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("TX-9"));
        assertFalse(isPaid());
    }

    // ── job 10: checkout ────────────────────────────────────────────────────

    @Test
    public void checkoutLoadsStubPageAndCancels() {
        ActivityController<PurchasePremiumActivity> controller = Robolectric.buildActivity(PurchasePremiumActivity.class).setup();
        PurchasePremiumActivity activity = controller.get();
        assertEquals("Lifetime License", activity.getSupportActionBar().getTitle().toString());
        WebView web = activity.findViewById(R.id.webview_paypal);
        // The checkout page loads from the server's CheckoutPage endpoint with an appId query.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(stub.url() + "/api/CheckoutPage?appId="));

        // The page's JavaScript bridge is registered under the name Android.
        PaymentBridge bridge = (PaymentBridge) shadowOf(web).getJavascriptInterface("Android");
        bridge.onPaymentError("Billing answered: unpaid");
        shadowOf(Looper.getMainLooper()).idle();
        // The error shows once the main looper runs, and it must not close the activity.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Payment failed"));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cancel purchase?", shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the cancel prompt alone leaves the activity open; only the bridge's cancel
        // callback finishes it.
        assertFalse(activity.isFinishing());

        bridge.onPaymentCancelled();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The cancel is passed back to the caller as RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    // ── job 12: update download in SettingsActivity ──────────────────────────

    @Test
    public void installerReopensOnceAndAQuickResumeDropsThePendingUpdate() throws Exception {
        // FileProvider keeps the cache root of an earlier test's app.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // Reflection reaches the private static map so it can be emptied before this test's URIs
        // are built.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        File dir = Files.createTempDirectory("upd").toFile();
        // 20000 bytes served as amblyoMath.apk; the test never checks their content, only that a
        // download completes.
        Files.write(new File(dir, "amblyoMath.apk").toPath(), new byte[20000]);
        stub.stop();
        // Restarted with version 1.0.3 and with dir as the source of the download.
        stub = StubServer.start(0, "1.0.3", dir);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        // Two rounds: the first also checks the single reopen of the installer, the second that a
        // later download behaves the same after the first was dropped.
        for (int round = 0; round < 2; round++) {
            activity.startDownload();
            // The download runs off the main thread; the installer intent is the sign that it
            // finished.
            await(() -> shadowOf(activity).getNextStartedActivity() != null);
            // A pause then resume is how coming back from the installer looks to the activity.
            controller.pause().resume();
            if (round == 0) {
                // Back from the installer: the hint, and the installer once more.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
                assertTrue(shadowOf(activity).getNextStartedActivity() != null);
            }
            // The next resume drops the pending file, even before the re-check has run.
            controller.pause().resume();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
            // No further installer start, and the pending file reference is gone.
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
            assertEquals(null, activity.pendingInstallFile);
        }
    }

    // ── job 11: the check on every resume of MainActivity ───────────────────

    @Test
    public void trialDaysAreCountedAndTheLimitLeadsToPurchase() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The first check is finished once it writes version_last_check_ms.
        await(() -> appPrefs().getLong("version_last_check_ms", 0L) > 0L);
        // The day counts come from the server's answer: one day used out of a maximum of four.
        assertEquals(1, appPrefs().getInt("free_days_used", 0));
        assertEquals(4, appPrefs().getInt("free_days_max", 0));
        assertEquals("ok", freePrefs().getString("free_status", null));

        // Backdating this device's first call by four days makes the next answer count five days,
        // past the maximum of four.
        stub.firstCallMs.put(deviceId, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(4));
        // Removing the last-check time forces a server call on this resume.
        appPrefs().edit().remove("version_last_check_ms").apply();
        controller.pause().resume();
        await(() -> "limit_reached".equals(freePrefs().getString("free_status", null))
                && ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(5, appPrefs().getInt("free_days_used", 0));
        // The dialog's positive button must start SettingsActivity with start_purchase set.
        assertOpensSettingsWith(controller.get(), "Free Limit Reached", "start_purchase");

        // Cached: the next resume blocks at once.
        ShadowAlertDialog.reset();
        // The dialogs were reset, so the one asserted next comes from the cached free_status,
        // without any await.
        controller.pause().resume();
        assertEquals("Free Limit Reached", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void aRaisedMinimumVersionRequiresTheUpdate() throws Exception {
        stub.stop();
        // With a minimum of 1.0.4 the app's version counts as outdated, and the result is cached
        // in the prefs.
        stub = StubServer.start(0, "1.0.4", null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(appPrefs().getBoolean("version_outdated", false));
        assertEquals("1.0.4", appPrefs().getString("version_min_required", null));
        assertOpensSettingsWith(controller.get(), "Update Required", "start_download");
    }

    @Test
    public void statusRulesDecideWhenTheServerIsAsked() throws Exception {
        long hour = TimeUnit.HOURS.toMillis(1);
        // 1 UP_TO_DATE: checked an hour ago, no call.
        assertFalse(resumeAsks(false, System.currentTimeMillis() - hour));
        // 4 OFFLINE_LOCKED: 36 hours count as 1 day, the free limit, so a free user is asked again...
        assertTrue(resumeAsks(false, System.currentTimeMillis() - 36 * hour));
        // ...but a premium user only after 12 days.
        assertFalse(resumeAsks(true, System.currentTimeMillis() - 36 * hour));
        // One hour past twelve days, so the case is not sitting on the boundary.
        assertTrue(resumeAsks(true, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(12) - hour));
        // 3 NO_PREVIOUS_CHECK.
        assertTrue(resumeAsks(false, 0L));
    }

    @Test
    public void cachedStateBranches() throws Exception {
        // A cached outdated flag whose minimum no longer applies is cleared, and the check goes on.
        appPrefs().edit().putBoolean("version_outdated", true).putString("version_min_required", "1.0.3").apply();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The stale flag is cleared during setup, before any server answer.
        assertFalse(appPrefs().getBoolean("version_outdated", true));
        await(() -> appPrefs().getLong("version_last_check_ms", 0L) > 0L);
        // Clearing the stale flag must not bring up any dialog.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // Emptied so the next part can show that no call was made.
        stub.firstCallMs.clear();

        // One that still applies blocks with the update dialog before any call.
        appPrefs().edit().clear().putBoolean("version_outdated", true).putString("version_min_required", "2.0").apply();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Update Required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(stub.firstCallMs.isEmpty());

        // A cached free limit does not stop a premium user.
        ShadowAlertDialog.reset();
        // A fresh last-check time keeps the resume from calling the server, so only the cached
        // status and the paid flag decide.
        appPrefs().edit().clear().putLong("version_last_check_ms", System.currentTimeMillis()).apply();
        freePrefs().edit().putString("free_status", "limit_reached").apply();
        setPaid("1111-2222-3333-4444");
        Robolectric.buildActivity(MainActivity.class).setup();
        // No dialog at all for the paid user.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void offlineTooLongLocksAFreeUser() throws Exception {
        // The server is stopped, so the status call fails as on a device with no connection.
        stub.stop();
        System.setProperty("amblyo.server", stub.url());
        // Last check two days ago, beyond the one day a free user may go unchecked.
        appPrefs().edit().putLong("version_last_check_ms", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2)).apply();
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Free Limit Reached", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        System.clearProperty("amblyo.server");
    }

    // ── helpers ─────────────────────────────────────────────────────────────

    /** Resumes MainActivity with the given state; true when the server's status call came. */
    private boolean resumeAsks(boolean premium, long lastCheckMs) throws Exception {
        // Cleared first so a call from an earlier case is not counted.
        stub.firstCallMs.clear();
        // All app prefs are cleared so only the last check time and the paid flag decide.
        appPrefs().edit().clear().putLong("version_last_check_ms", lastCheckMs).apply();
        ctx.getSharedPreferences("amblyo_math_secret_prefs", Context.MODE_PRIVATE).edit().putBoolean("is_paid", premium).apply();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits up to 5 s for the server to see this device; a case with no call always costs the
        // full 5 s.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && !stub.firstCallMs.containsKey(deviceId)) {
            Thread.sleep(20);
        }
        boolean asked = stub.firstCallMs.containsKey(deviceId);
        // Let the asking thread store its answer before the next case writes the prefs.
        while (asked && System.currentTimeMillis() < end + 2500
                && appPrefs().getLong("version_last_check_ms", 0L) == lastCheckMs) {
            Thread.sleep(20);
        }
        return asked;
    }

    private void assertOpensSettingsWith(Activity activity, String title, String extra) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // With no users, the Users tab has already opened the user creation screen.
        while (next != null && !SettingsActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        // The extra must be true, not merely present.
        assertTrue(next != null && next.getBooleanExtra(extra, false));
    }

    private static SettingsFragment openSettingsTab(MainActivity main) throws InterruptedException {
        // Wait for the Users tab's list (empty: it opens the user creation screen) before leaving it.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The tab is switched through the navigation view, as a tap on it would.
        main.bottomNav.setSelectedItemId(R.id.nav_settings);
        shadowOf(Looper.getMainLooper()).idle();
        // The Settings tab's fragment is read back from the shared container.
        return (SettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Fills the field in the latest dialog and presses its positive button; the dialog must
     * already be showing.
     */
    private static void submit(int fieldId, String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(fieldId)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Polls until the latest dialog has a title equal to title; dialogs without a title are passed
     * over.
     */
    private static void awaitDialogTitled(String title) throws InterruptedException {
        await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && shadowOf(d).getTitle() != null && title.equals(shadowOf(d).getTitle().toString());
        });
    }

    /**
     * Depth-first search of the view tree for a TextView, EditText included, whose text equals
     * text exactly.
     */
    private static boolean hasText(android.view.View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first EditText in depth-first order, or null when there is none.
     */
    private static EditText findEditText(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }


    private void setPaid(String key) {
        ctx.getSharedPreferences("amblyo_math_secret_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("is_paid", true).putString("license_key", key).apply();
    }

    /**
     * A missing flag reads as not paid.
     */
    private boolean isPaid() {
        return ctx.getSharedPreferences("amblyo_math_secret_prefs", Context.MODE_PRIVATE).getBoolean("is_paid", false);
    }

    /**
     * The same file CursorUtils.isMarkedOutdated reads.
     */
    private SharedPreferences appPrefs() {
        return ctx.getSharedPreferences("AmblyoMathPreferences", Context.MODE_PRIVATE);
    }

    private SharedPreferences freePrefs() {
        return ctx.getSharedPreferences("AmblyoMathFreeUsage", Context.MODE_PRIVATE);
    }
}
