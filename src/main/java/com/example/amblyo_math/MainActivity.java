/*
 * Main screen that hosts the bottom navigation and, on every resume, runs a gate of cached license
 * and version checks before deciding whether to start a background license check. onCreate must
 * run first, because it builds the session manager and navigation view that onResume reads. The
 * gate reads shared preferences in a fixed order: first a cached outdated-version flag, then, for
 * non-premium users only, the free-usage limit. It stops at the first dialog it shows; otherwise
 * it picks a network strategy from how old the last version check is. Last, a one-time flag set
 * after account creation switches the selected tab.
 */
package com.example.amblyo_math;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import androidx.appcompat.app.AppCompatActivity;
import app.tasks.LicenseManager;

import app.license.DelayedLicenseCheck;
import app.license.LicenseCheckTask;
import app.license.LicenseClient;
import app.license.LicenseVerifier;

import util.CursorUtils;

import support.inputmethod.ContentCommitter;

import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {

    public BottomNavigationView bottomNav;
    public LicenseManager sessionManager;

    @Override
    public final void onResume() {
        super.onResume();

        Context ctx = getApplicationContext();
        String deviceId = CursorUtils.getDeviceId(ctx);
        boolean isPremium = ctx.getSharedPreferences("amblyo_math_secret_prefs", Context.MODE_PRIVATE).getBoolean("is_paid", false);
        String licenseKey = LicenseClient.getActiveKey(ctx);

        Log.d("AmblyoLicense", "=== checkAndEnforce ===");
        Log.d("AmblyoLicense", "  deviceId=" + deviceId);
        Log.d("AmblyoLicense", "  isPremium=" + isPremium);
        // The key is never logged; only whether it exists and its length are logged.
        Log.d("AmblyoLicense", "  licenseKey=" + (licenseKey != null ? "<redacted>" : "null") + " (len=" + (licenseKey != null ? licenseKey.length() : "null") + ")");
        Log.d("AmblyoLicense", "  installedVersion=1.0.3");

        licenseCheck: {
            // ── FIRST: if app is outdated (cached check), force-update immediately ────────
            if (CursorUtils.isMarkedOutdated(ctx)) {
                String minVersion = ctx
                        .getSharedPreferences("AmblyoMathPreferences", Context.MODE_PRIVATE)
                        .getString("version_min_required", "1.0.0");
                Log.d("AmblyoLicense", "  cached=OUTDATED minRequired=" + minVersion);
                // The stored minimum version is checked again, so a cached flag alone does not
                // block the app once the verifier no longer judges that minimum outdated.
                if (LicenseVerifier.isVersionOutdated(minVersion)) {
                    Log.d("AmblyoLicense", "  → showForceUpdateDialog");
                    LicenseVerifier.showUpdateRequiredDialog(this);
                    // Leaving the labeled block skips the free-limit check and the network
                    // strategy, but not the tab redirect after the block.
                    break licenseCheck;
                } else {
                    // Server no longer requires the update → clear the cached block
                    ctx.getSharedPreferences("AmblyoMathPreferences", Context.MODE_PRIVATE)
                            .edit()
                            .putBoolean("version_outdated", false)
                            .remove("version_min_required")
                            .apply();
                }
            }

            if (!isPremium) {
                // Check if hard limit is reached — show dialog
                String freeStatus = ctx
                        .getSharedPreferences("AmblyoMathFreeUsage", Context.MODE_PRIVATE)
                        .getString("free_status", "ok");
                if ("limit_reached".equals(freeStatus)) {
                    Log.d("AmblyoLicense", "  cached freeStatus=limit_reached → showFreeLimitDialog");
                    LicenseVerifier.showFreeLimitDialog(this);
                    // A non-premium user who has reached the limit gets the dialog and no network
                    // check on this resume.
                    break licenseCheck;
                }
            }

            // ── Determine network check strategy ─────────────────────────────────
            // 1 = up to date, 2 = cached outdated, 3 = no previous check, 4 = offline locked
            int status;
            if (CursorUtils.isMarkedOutdated(ctx)) {
                status = 2;
            } else {
                long lastCheckMs = ctx.getSharedPreferences("AmblyoMathPreferences", Context.MODE_PRIVATE)
                        .getLong("version_last_check_ms", 0L);
                Long daysSinceCheck;
                // A stored 0 means no check has ever been recorded, which gives status 3 and
                // forces a server fetch.
                if (lastCheckMs == 0L) {
                    daysSinceCheck = null;
                } else {
                    daysSinceCheck = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - lastCheckMs);
                }
                if (daysSinceCheck == null) {
                    status = 3;
                } else if (daysSinceCheck >= (isPremium ? 12L : 1L)) {
                    status = 4;
                } else {
                    status = 1;
                }
            }
            Log.d("AmblyoLicense", "  status=" + LicenseVerifier.statusName(status));

            if (status == 1) {
                Log.d("AmblyoLicense", "  → UP_TO_DATE, skipping network call");
            } else if (status == 4) {
                Log.d("AmblyoLicense", "  → OFFLINE_LOCKED, retrying network");
                // Both network paths run on a new thread, so onResume returns without waiting for
                // the server. A stale check uses the delayed variant, while statuses 2 and 3 use
                // the direct task.
                new Thread(new DelayedLicenseCheck(this, deviceId, isPremium, 0)).start();
            } else {
                Log.d("AmblyoLicense", "  → fetching from server");
                new Thread(new LicenseCheckTask(this, deviceId, isPremium, 0)).start();
            }
        }

        // Redirect to Settings tab after a new account is created
        if (sessionManager.prefs.getBoolean("just_created_user", false)) {
            sessionManager.prefs.edit().remove("just_created_user").apply();
            bottomNav.setSelectedItemId(R.id.nav_settings);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        sessionManager = new LicenseManager(this);

        bottomNav = findViewById(R.id.bottom_navigation);
        bottomNav.setOnItemSelectedListener(new ContentCommitter(this));

        // Only on first creation, so recreating the activity, for example on rotation, does not
        // reset the tab the user picked.
        if (savedInstanceState == null) {
            // Auto-open on Game only when a user is already logged in
            bottomNav.setSelectedItemId(sessionManager.hasUser() ? R.id.nav_game : R.id.nav_user);
        }
    }
}
