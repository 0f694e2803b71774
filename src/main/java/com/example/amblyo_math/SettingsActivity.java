/*
 * Settings screen for plan status, license key entry and recovery, and app updates.
 * refreshPlanStatus and updateVersionInfo read shared preferences and run on create and again on
 * every resume, so changes made elsewhere show up when the user returns. Buttons and delayed tasks
 * are SettingsClickListener and SettingsUpdateRunnable objects whose numeric code selects the
 * action. An update install is tracked across the system installer by pendingInstallFile and
 * installPromptShown: installApk sets them, and the next two resumes first prompt and then clear
 * them.
 */
package com.example.amblyo_math;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import androidx.appcompat.app.AppCompatActivity;

import app.actions.SettingsClickListener;
import app.actions.LicenseInputClickListener;
import app.actions.SettingsUpdateRunnable;

import java.io.File;

import app.license.LicenseClient;

import util.CursorUtils;

public class SettingsActivity extends AppCompatActivity {
    /** A constant 0 the licence listeners keep in each branch. */
    public static final int ZERO = 0;


    public TextView versionText;
    public TextView planStatusText;
    public TextView freeDaysText;
    public Button downloadUpdateButton;
    public Button activateLicenseButton;
    public Button unlinkLicenseButton;
    public Button recoverLicenseButton;
    public LinearLayout freeLayout;
    public LinearLayout premiumLayout;
    public ProgressBar downloadProgress;
    public TextView downloadStatusText;

    // Debug controls (visible only for dev device)
    public LinearLayout debugLayout;
    public TextView debugDeviceIdText;
    public Button clearVersionCheckButton;

    /**
     * Holds only the dialog from showMessageDialog; the activate and recover dialogs are not
     * stored here.
     */
    public AlertDialog activeDialog;

    // Install state
    public File pendingInstallFile = null;

    public boolean installPromptShown = false;

    /**
     * Does nothing when no message dialog is showing.
     */
    public final void dismissDialog() {
        if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.dismiss();
            activeDialog = null;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_license);

        // Setup toolbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Settings & License");
        }

        // Initialize views
        versionText = findViewById(R.id.tv_version);
        planStatusText = findViewById(R.id.tv_plan_status);
        freeDaysText = findViewById(R.id.tv_free_days);
        downloadUpdateButton = findViewById(R.id.btn_download_update);
        activateLicenseButton = findViewById(R.id.btn_activate_license);
        unlinkLicenseButton = findViewById(R.id.btn_unlink_license);
        recoverLicenseButton = findViewById(R.id.btn_recover_license);
        freeLayout = findViewById(R.id.layout_free);
        premiumLayout = findViewById(R.id.layout_premium);
        downloadProgress = findViewById(R.id.progress_download);
        downloadStatusText = findViewById(R.id.tv_download_status);

        // Set click listeners
        downloadUpdateButton.setOnClickListener(new SettingsClickListener(this, 0));
        activateLicenseButton.setOnClickListener(new SettingsClickListener(this, 1));
        unlinkLicenseButton.setOnClickListener(new SettingsClickListener(this, 2));
        recoverLicenseButton.setOnClickListener(new SettingsClickListener(this, 3));

        // Debug section (only for dev device)
        debugLayout = findViewById(R.id.layout_debug);
        debugDeviceIdText = findViewById(R.id.tv_debug_device_id);
        clearVersionCheckButton = findViewById(R.id.btn_clear_version_check);

        String deviceId = CursorUtils.getDeviceId(this);
        // The debug controls are made visible, and the clear button is wired with code 4, only
        // when the device ID equals one hard-coded value.
        if ("2c3e7676643a70c6".equals(deviceId)) {
            debugLayout.setVisibility(View.VISIBLE);
            debugDeviceIdText.setText("Device ID: " + deviceId);
            clearVersionCheckButton.setOnClickListener(new SettingsClickListener(this, 4));
        }

        // Both views are filled in before the intent extras are handled, so a delayed action
        // starts from an up-to-date screen.
        refreshPlanStatus();
        updateVersionInfo();

        // Handle intent extras
        if (getIntent().getBooleanExtra("start_download", false)) {
            // Posting with a 400 ms delay lets onCreate and the rest of start-up return first.
            // Only one extra is acted on, and start_download wins if both are set.
            new Handler(Looper.getMainLooper()).postDelayed(new SettingsUpdateRunnable(this, 1), 400);
        } else if (getIntent().getBooleanExtra("start_purchase", false)) {
            new Handler(Looper.getMainLooper()).postDelayed(new SettingsUpdateRunnable(this, 2), 400);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        refreshPlanStatus();
        updateVersionInfo();

        // If an install was pending, prompt once, then re-check after 600 ms.
        if (pendingInstallFile != null) {
            // The first resume after installApk shows the hint and schedules code 0. The next
            // resume clears both fields, so the hint never repeats for the same file.
            if (!installPromptShown) {
                installPromptShown = true;
                Toast.makeText(this, "Tap 'Install' in the installer to complete the update.", Toast.LENGTH_LONG).show();
                new Handler(Looper.getMainLooper()).postDelayed(new SettingsUpdateRunnable(this, 0), 600);
            } else {
                // Second resume — clear the pending install
                pendingInstallFile = null;
                installPromptShown = false;
            }
        }
    }

    public final void updateVersionInfo() {
        versionText.setText("Version 1.0.3");
        boolean outdated = CursorUtils.isMarkedOutdated(this);
        // The download button shows only while the cached outdated flag is set. The minimum
        // version shown falls back to "1.0.0" when none is stored.
        downloadUpdateButton.setVisibility(outdated ? View.VISIBLE : View.GONE);
        if (outdated) {
            String minVersion = getSharedPreferences("AmblyoMathPreferences", Context.MODE_PRIVATE)
                    .getString("version_min_required", "1.0.0");
            versionText.setText("Version 1.0.3"
                    + " (update required: " + minVersion + "+)");
        }
    }

    public final void startDownload() {
        // The button is disabled first, so a second tap cannot start another download thread. The
        // work runs as code 3 on a new thread, off the main thread.
        downloadUpdateButton.setEnabled(false);
        downloadProgress.setVisibility(View.VISIBLE);
        downloadStatusText.setVisibility(View.VISIBLE);
        downloadStatusText.setText("Downloading update\u2026");
        new Thread(new SettingsUpdateRunnable(this, 3)).start();
    }

    public final void installApk(File apkFile) {
        // Remember the file — onResume will prompt the user to tap Install
        pendingInstallFile = apkFile;
        // Resetting the flag restarts the two-resume sequence in onResume, even if an earlier
        // install was still pending.
        installPromptShown = false;

        // The authority must match a FileProvider declared as the package name plus
        // ".fileprovider". getUriForFile throws IllegalArgumentException if the file lies outside
        // that provider's configured paths.
        Uri apkUri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", apkFile);
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI, which it could not read
        // otherwise.
        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(installIntent);
    }


    public final void refreshPlanStatus() {
        boolean isPremium = getSharedPreferences("amblyo_math_secret_prefs", Context.MODE_PRIVATE).getBoolean("is_paid", false);
        
        if (isPremium) {
            premiumLayout.setVisibility(View.VISIBLE);
            freeLayout.setVisibility(View.GONE);
            planStatusText.setText("\u2713 Unlimited Access");
            
            // Show masked key
            String key = LicenseClient.getActiveKey(this);
            if (key != null && !key.isEmpty()) {
                // Only the last four characters are shown; for example, key "ABCD-1234-WXYZ" shows
                // "****-****-****-WXYZ". Math.max keeps the start index from going negative, so a
                // two-character key "AB" shows "****-****-****-AB".
                String masked = "****-****-****-" + key.substring(Math.max(0, key.length() - 4));
                planStatusText.append("\nKey: " + masked);
            }
        } else {
            premiumLayout.setVisibility(View.GONE);
            freeLayout.setVisibility(View.VISIBLE);
            
            // The defaults, 0 days used and 4 maximum, apply when nothing is stored, so a fresh
            // install reads "Days used: 0 / 4".
            int daysUsed = getSharedPreferences("AmblyoMathPreferences", Context.MODE_PRIVATE).getInt("free_days_used", 0);
            int daysMax = getSharedPreferences("AmblyoMathPreferences", Context.MODE_PRIVATE).getInt("free_days_max", 4);
            planStatusText.setText("Free Plan");
            freeDaysText.setText("Days used: " + daysUsed + " / " + daysMax);
            
            // Check if limit reached
            String freeStatus = getSharedPreferences("AmblyoMathFreeUsage", Context.MODE_PRIVATE)
                    .getString("free_status", "ok");
            // This is the same free_status value MainActivity checks before showing its free-limit
            // dialog.
            if ("limit_reached".equals(freeStatus)) {
                freeDaysText.append("\n\u26a0 Limit reached \u2014 unlock to continue.");
            }
        }
    }

    public final void showActivateDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_license_key, null);
        EditText editText = dialogView.findViewById(R.id.et_license_key);
        
        new AlertDialog.Builder(this)
                .setTitle("Enter License Key")
                .setView(dialogView)
                .setPositiveButton("Activate", new LicenseInputClickListener(this, editText, 1))
                .setNegativeButton("Cancel", null)
                .show();
    }

    public final void showRecoverDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_transaction_id, null);
        EditText editText = dialogView.findViewById(R.id.et_transaction_id);

        new AlertDialog.Builder(this)
                .setTitle("Recover License")
                .setMessage("Enter your PayPal transaction ID to recover your license key.")
                .setView(dialogView)
                .setPositiveButton("Recover", new LicenseInputClickListener(this, editText, 0))
                .setNegativeButton("Cancel", null)
                .show();
    }

    public final void showMessageDialog(String message) {
        // The dialog has no buttons and cannot be cancelled, so Back and outside taps leave it
        // open until dismissDialog closes it through this field.
        activeDialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .show();
    }

}
