/*
 * Settings screen that hosts the controls for the GameSettings held in profile, shows the licence
 * plan and app version, and drives the update download and install. onCreateView looks up every
 * view first, then loads plan and version state, starts BackgroundTask mode 0 on a new thread, and
 * only then attaches listeners. Each listener carries a mode number that selects its action inside
 * CheckedChangeHandler, ClickHandler or SettingsSliderListener. The purchase leaves through
 * startPurchase and returns in onActivityResult, while onResume re-reads plan and version each
 * time the screen reappears and also advances the APK install handshake.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.license.LicenseClient;
import app.actions.UnlinkDialogClickListener;
import app.scores.ScoreClickListener;
import app.tasks.ActionRunnable;
import app.tasks.LicenseManager;

import com.example.amblyo_math.PurchasePremiumActivity;
import com.example.amblyo_math.R;
import com.example.amblyo_math.database.AppDatabase;

import app.model.GameSettings;

import okhttp3.MediaType;

import util.CursorUtils;

import java.io.File;

public class SettingsFragment extends Fragment {

    public Switch customColorSwitch, twelveHourSwitch, additionSwitch, subtractionSwitch, multiplicationSwitch, divisionSwitch;
    public View colorPreview1;
    public View colorPreview2;

    public Button minutesDownButton, minutesUpButton;
    public TextView minutesText, userNameText;
    public AppDatabase database;
    public EditText passingScoreEdit, passingPercentageEdit, idlePauseEdit;

    public EditText addMinAEdit, addMaxAEdit, addMinBEdit, addMaxBEdit; // addition rows
    public EditText subMinAEdit, subMaxAEdit, subMinBEdit, subMaxBEdit; // subtraction rows
    public EditText mulMinAEdit, mulMaxA, mulMinB, mulMaxB; // multiplication rows
    public EditText divMinA, divMaxA, divMinB, divMaxB;

    public Button buyLicenseButton;
    public Button activateLicenseButton;
    public Button unlinkLicenseButton;

    // Debug panel — only visible on the development device
    public LinearLayout debugLayout;
    public TextView debugDeviceIdText;

    public View rootView;

    /**
     * Item labels for showColorPicker; the dialog reports the tapped position in this array to
     * ColorChoiceListener.
     */
    public static final String[] COLOR_NAMES = {
        "Cyan (3D Glasses)",
        "Red (3D Glasses)",
        "Yellow",
        "Bright Yellow"
    };

    public static final String[] COLOR_HEXES = {
        "#00FFFF",
        "#FF0000",
        "#FFDE00",
        "#FFFF00"
    };

    public LinearLayout divisionSettingsLayout;

    public LinearLayout multiplicationSettingsLayout;

    public LinearLayout subtractionSettingsLayout;

    public LinearLayout additionSettingsLayout;

    /**
     * Null until it is loaded. The number watchers ignore input while it is null, and
     * updateColorVisibility dereferences it, so that method must only be called after loading.
     */
    public GameSettings profile;

    public LicenseManager licenseStore;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        // Database
        database = AppDatabase.getInstance(this.requireContext());

        licenseStore = new LicenseManager(this.requireContext());

        customColorSwitch = rootView.findViewById(R.id.switch_custom_color);
        twelveHourSwitch = rootView.findViewById(R.id.switch_12hour_format);
        colorPreview1 = rootView.findViewById(R.id.color_preview_1);
        colorPreview2 = rootView.findViewById(R.id.color_preview_2);
        minutesDownButton = rootView.findViewById(R.id.btn_minutes_down);
        minutesUpButton = rootView.findViewById(R.id.btn_minutes_up);
        minutesText = rootView.findViewById(R.id.tv_minutes);

        userNameText = rootView.findViewById(R.id.tv_user_name);

        passingScoreEdit = rootView.findViewById(R.id.et_passing_score);
        passingPercentageEdit = rootView.findViewById(R.id.et_passing_percentage);
        idlePauseEdit = rootView.findViewById(R.id.et_idle_pause);
        // Operation toggles
        additionSwitch = rootView.findViewById(R.id.switch_addition);
        additionSettingsLayout = rootView.findViewById(R.id.layout_addition_settings);
        subtractionSwitch = rootView.findViewById(R.id.switch_subtraction);
        subtractionSettingsLayout = rootView.findViewById(R.id.layout_subtraction_settings);
        multiplicationSwitch = rootView.findViewById(R.id.switch_multiplication);
        multiplicationSettingsLayout = rootView.findViewById(R.id.layout_multiplication_settings);
        divisionSwitch = rootView.findViewById(R.id.switch_division);
        divisionSettingsLayout = rootView.findViewById(R.id.layout_division_settings);

        // Addition edits
        addMinAEdit = rootView.findViewById(R.id.et_add_min_a);
        addMaxAEdit = rootView.findViewById(R.id.et_add_max_a);
        addMinBEdit = rootView.findViewById(R.id.et_add_min_b);
        addMaxBEdit = rootView.findViewById(R.id.et_add_max_b);
        // Subtraction edits
        subMinAEdit = rootView.findViewById(R.id.et_sub_min_a);
        subMaxAEdit = rootView.findViewById(R.id.et_sub_max_a);
        subMinBEdit = rootView.findViewById(R.id.et_sub_min_b);
        subMaxBEdit = rootView.findViewById(R.id.et_sub_max_b);
        // Multiplication edits
        mulMinAEdit = rootView.findViewById(R.id.et_mul_min_a);
        mulMaxA = rootView.findViewById(R.id.et_mul_max_a);
        mulMinB = rootView.findViewById(R.id.et_mul_min_b);
        mulMaxB = rootView.findViewById(R.id.et_mul_max_b);
        // Division edits
        divMinA = rootView.findViewById(R.id.et_div_min_a);
        divMaxA = rootView.findViewById(R.id.et_div_max_a);
        divMinB = rootView.findViewById(R.id.et_div_min_b);
        divMaxB = rootView.findViewById(R.id.et_div_max_b);

        // Version & update
        versionText = rootView.findViewById(R.id.tv_version);
        downloadUpdateButton = rootView.findViewById(R.id.btn_download_update);
        downloadProgress = rootView.findViewById(R.id.progress_download);
        downloadStatusText = rootView.findViewById(R.id.tv_download_status);

        // License
        planValueText = rootView.findViewById(R.id.tv_plan_value);
        freeDaysText = rootView.findViewById(R.id.tv_free_days_remaining);
        freeLayout = rootView.findViewById(R.id.layout_free);
        premiumLayout = rootView.findViewById(R.id.layout_premium);
        buyLicenseButton = rootView.findViewById(R.id.btn_buy_license);
        activateLicenseButton = rootView.findViewById(R.id.btn_activate_license);
        unlinkLicenseButton = rootView.findViewById(R.id.btn_unlink_license);

        // Debug panel
        debugLayout = rootView.findViewById(R.id.layout_debug);
        debugDeviceIdText = rootView.findViewById(R.id.tv_debug_device_id);
        clearVersionCheckButton = rootView.findViewById(R.id.btn_clear_version_check);
        debugDownloadInstallButton = rootView.findViewById(R.id.btn_debug_download_install);

        // Load data
        refreshPlanState();
        updateVersionLabel();
        String deviceId = CursorUtils.getDeviceId(this.requireContext());
        Log.d("AmblyoDebug", "deviceId=" + deviceId + " DEV=309c618de1d24b05 match=" + "309c618de1d24b05".equals(deviceId));
        // Compares the id from CursorUtils.getDeviceId with one fixed literal; on any other device
        // the panel keeps its layout visibility.
        if ("309c618de1d24b05".equals(deviceId)) {
            debugLayout.setVisibility(View.VISIBLE);
            debugDeviceIdText.setText("Device ID: " + deviceId);
        }
        // Runs on its own thread, so onCreateView returns without waiting for it; anything it
        // changes in views has to be posted back to the UI thread.
        new Thread(new BackgroundTask(this, 0)).start();

        // Listeners are attached only after the initial load above, and each number picks a branch
        // in the handler class, so a number must match that class's switch and not this order.
        customColorSwitch.setOnCheckedChangeListener(new CheckedChangeHandler(0, this));
        twelveHourSwitch.setOnCheckedChangeListener(new CheckedChangeHandler(3, this));
        colorPreview1.setOnClickListener(new ClickHandler(this, 6));
        colorPreview2.setOnClickListener(new ClickHandler(this, 7));
        minutesDownButton.setOnClickListener(new ClickHandler(this, 8));
        minutesUpButton.setOnClickListener(new ClickHandler(this, 9));
        // The passing fields use NumberFieldWatcher mode 0 directly, while every range field below
        // goes through addNumberWatcher, which uses mode 1.
        passingScoreEdit.addTextChangedListener(new NumberFieldWatcher(this, new SettingsSliderListener(this, 0), 0));
        passingPercentageEdit.addTextChangedListener(new NumberFieldWatcher(this, new SettingsSliderListener(this, 1), 0));
        idlePauseEdit.addTextChangedListener(new IdlePauseWatcher(this));
        additionSwitch.setOnCheckedChangeListener(new CheckedChangeHandler(4, this));
        subtractionSwitch.setOnCheckedChangeListener(new CheckedChangeHandler(5, this));
        multiplicationSwitch.setOnCheckedChangeListener(new CheckedChangeHandler(1, this));
        divisionSwitch.setOnCheckedChangeListener(new CheckedChangeHandler(2, this));
        // The SettingsSliderListener numbers do not follow field order (addMaxA is 9, mulMinB is
        // 3), so check SettingsSliderListener before renumbering any field.
        addNumberWatcher(addMinAEdit, new SettingsSliderListener(this, 2));
        addNumberWatcher(addMaxAEdit, new SettingsSliderListener(this, 9));
        addNumberWatcher(addMinBEdit, new SettingsSliderListener(this, 10));
        addNumberWatcher(addMaxBEdit, new SettingsSliderListener(this, 11));
        addNumberWatcher(subMinAEdit, new SettingsSliderListener(this, 12));
        addNumberWatcher(subMaxAEdit, new SettingsSliderListener(this, 13));
        addNumberWatcher(subMinBEdit, new SettingsSliderListener(this, 14));
        addNumberWatcher(subMaxBEdit, new SettingsSliderListener(this, 15));
        addNumberWatcher(mulMinAEdit, new SettingsSliderListener(this, 16));
        addNumberWatcher(mulMaxA, new SettingsSliderListener(this, 17));
        addNumberWatcher(mulMinB, new SettingsSliderListener(this, 3));
        addNumberWatcher(mulMaxB, new SettingsSliderListener(this, 4));
        addNumberWatcher(divMinA, new SettingsSliderListener(this, 5));
        addNumberWatcher(divMaxA, new SettingsSliderListener(this, 6));
        addNumberWatcher(divMinB, new SettingsSliderListener(this, 7));
        addNumberWatcher(divMaxB, new SettingsSliderListener(this, 8));
        // ClickHandler modes 0–5 cover update, licence and debug buttons; 6–9 above cover the
        // colour previews and the minute buttons.
        downloadUpdateButton.setOnClickListener(new ClickHandler(this, 0));
        buyLicenseButton.setOnClickListener(new ClickHandler(this, 1));
        activateLicenseButton.setOnClickListener(new ClickHandler(this, 2));
        unlinkLicenseButton.setOnClickListener(new ClickHandler(this, 3));
        clearVersionCheckButton.setOnClickListener(new ClickHandler(this, 4));
        debugDownloadInstallButton.setOnClickListener(new ClickHandler(this, 5));
        return this.rootView;
    }

    public final void addNumberWatcher(EditText edit, SettingsSliderListener listener) {
        edit.addTextChangedListener(new NumberFieldWatcher(this, listener, 1));
    }

    /**
     * isColor1 both picks the title and goes to ColorChoiceListener to say which slot the choice
     * fills. Cancel has no listener, so it only closes the dialog.
     */
    public final void showColorPicker(boolean isColor1) {
        new AlertDialog.Builder(requireContext())
            .setTitle(isColor1 ? "Select First Color" : "Select Second Color")
            .setItems(COLOR_NAMES, new ColorChoiceListener(this, isColor1))
            .setNegativeButton("Cancel", null)
            .show();
    }

    public final void updateColorVisibility() {
        // GONE rather than INVISIBLE, so the two previews and their labels take no space when
        // custom colour is off; all four views always change together.
        int vis = profile.customColor ? View.VISIBLE : View.GONE;
        this.colorPreview1.setVisibility(vis);
        this.colorPreview2.setVisibility(vis);
        this.rootView.findViewById(R.id.label_color1).setVisibility(vis);
        this.rootView.findViewById(R.id.label_color2).setVisibility(vis);
    }

    /**
     * Each call starts a separate thread with no coalescing, so quick successive edits can leave
     * several syncs running at once.
     */
    public final void startBackgroundSync() { new Thread(new BackgroundTask(this, 4)).start(); }

    /* ============================================================
       PAYMENT RESULT
       ============================================================ */

    @Override
    public final void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        // Only a successful return from the purchase started as request 1001 with extras
        // continues; a cancelled checkout does nothing.
        if (req == 1001 && res == android.app.Activity.RESULT_OK && data != null) {
            String transactionId = data.getStringExtra("transaction_id");
            String payerEmail = data.getStringExtra("payer_email");
            String amount = data.getStringExtra("amount");

            // A missing or empty transaction id stops here, before any dialog is shown.
            if (transactionId == null || transactionId.isEmpty()) return;

            // Not cancelable, so back and outside taps cannot close it; it stays up until dismiss
            // is called through the reference handed to PurchaseLicenseTask.
            AlertDialog dlg = new AlertDialog.Builder(requireContext())
                .setMessage("Activating license\u2026")
                .setCancelable(false)
                .show();

            // A null payer email or amount becomes "", so the task never receives null for those
            // two.
            new Thread(new PurchaseLicenseTask(this, transactionId, payerEmail != null ? payerEmail : "", amount != null ? amount : "", dlg)).start();
        }
    }

    public final void updateVersionLabel() {
        // Returns while the views are not yet bound, so calling it before onCreateView is
        // harmless.
        if (versionText == null) return;
        versionText.setText("Version 1.0.3");
        boolean updateRequested = CursorUtils.isMarkedOutdated(requireContext());
        // With the outdated flag set and no stored minimum, the label reads "Version 1.0.3 (update
        // required: 1.0.0+)".
        if (updateRequested) {
            String minVer = requireContext().getSharedPreferences("AmblyoMathPreferences", Context.MODE_PRIVATE)
                .getString("version_min_required", "1.0.0");
            versionText.setText("Version 1.0.3 (update required: " + minVer + "+)");
        }
        // The download button exists only while an update is required, and is hidden again once
        // the flag clears.
        downloadUpdateButton.setVisibility(updateRequested ? View.VISIBLE : View.GONE);
    }

    /* The installer still needs the user to confirm the install. */
    public File downloadedApk = null;
    /**
     * Works with downloadedApk as a two-resume handshake: installApk sets the file and clears this
     * flag, the first onResume afterwards sets it and schedules follow-up work, and the next
     * onResume clears both.
     */
    public boolean installPending = false;

    @Override
    public final void onResume() {
        super.onResume();
        refreshPlanState();
        updateVersionLabel();
        // Trace: installApk(f) gives downloadedApk=f and installPending=false. The first resume
        // shows the toast and sets the flag; the second resume finds the flag set and forgets the
        // file.
        if (downloadedApk != null) {
            if (!installPending) {
                installPending = true;
                android.widget.Toast.makeText(this.requireContext(), "Tap 'Install' in the installer to complete the update.",
                    android.widget.Toast.LENGTH_LONG).show();
                // Posted to the main looper, so BackgroundTask mode 1 runs on the UI thread about
                // 600 ms later rather than on a new thread.
                new android.os.Handler(android.os.Looper.getMainLooper())
                    .postDelayed(new BackgroundTask(this, 1), 600L);
            } else {
                downloadedApk = null;
                installPending = false;
            }
        }
    }

    public final void refreshPlanState() {
        // Returns while the views are not yet bound.
        if (freeLayout == null) return;

        Context context = requireContext();
        // reads LicenseClient's static state before the paid check
        MediaType mediaType = LicenseClient.JSON_MEDIA_TYPE;
        // The paid flag lives in a separate preferences file from the trial counters read below; a
        // missing key counts as unpaid.
        boolean isPaid = context.getSharedPreferences("amblyo_math_secret_prefs", 0).getBoolean("is_paid", false);
        if (isPaid) {
            planValueText.setText("Unlimited Access");
            freeDaysText.setVisibility(View.GONE);
            freeLayout.setVisibility(View.GONE);
            premiumLayout.setVisibility(View.VISIBLE);
        } else {
            planValueText.setText("Free Trial");
            int used = this.requireContext().getSharedPreferences("AmblyoMathPreferences", 0).getInt("free_days_used", 0);
            int max = this.requireContext().getSharedPreferences("AmblyoMathPreferences", 0).getInt("free_days_max", 4);
            // Defaults give used=0 and max=4, shown as "4 days remaining". With used=3 it reads "1
            // day remaining", and with used=6 it clamps to "0 days remaining". A max of 0 or less
            // hides the line entirely.
            if (max > 0) {
                int remaining = Math.max(0, max - used);
                freeDaysText.setText(remaining + " day" + (remaining == 1 ? "" : "s") + " remaining");
                freeDaysText.setVisibility(View.VISIBLE);
            } else {
                freeDaysText.setVisibility(View.GONE);
            }
            freeLayout.setVisibility(View.VISIBLE);
            premiumLayout.setVisibility(View.GONE);
        }
    }

    /* ============================================================
       LICENCE BUTTONS
       ============================================================ */

    /** Buy: opens the checkout; its result comes back to onActivityResult() as request 1001. */
    public final void startPurchase() {
        startActivityForResult(new Intent(requireContext(), PurchasePremiumActivity.class), 1001);
    }

    /** Activate: the key in four fields of four digits; the focus moves on as each one fills. */
    public final void showActivateDialog() {
        // Inflated with no parent because the dialog supplies the container through setView.
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_license_segments, null);
        EditText[] segments = {view.findViewById(R.id.et_segment_1), view.findViewById(R.id.et_segment_2),
                view.findViewById(R.id.et_segment_3), view.findViewById(R.id.et_segment_4)};
        TextView status = view.findViewById(R.id.tv_license_status);
        ProgressBar busy = view.findViewById(R.id.progress_license);
        // Each segment's watcher gets the next field (null for the last), its key listener gets
        // the previous field (null for the first), and its focus listener gets the whole array
        // with its own index.
        for (int i = 0; i < segments.length; i++) {
            segments[i].addTextChangedListener(new SegmentTextWatcher(status, i < 3 ? segments[i + 1] : null));
            segments[i].setOnKeyListener(new BackspaceKeyListener(segments, i, i > 0 ? segments[i - 1] : null));
            segments[i].setOnFocusChangeListener(new FieldFocusListener(segments, i));
        }
        AlertDialog dlg = new AlertDialog.Builder(requireContext()).setTitle("Activate License").setView(view)
                .setNeutralButton("Activate", null)
                .setNegativeButton("Cancel", new UnlinkDialogClickListener(this, 1, segments)).create();
        // Applied before show so the window opens with this input mode.
        dlg.getWindow().setSoftInputMode(20);
        dlg.show();
        // Focus goes to the first segment at once, and ActionRunnable mode 8 runs 200 ms later
        // with all four segments.
        segments[0].requestFocus();
        segments[0].postDelayed(new ActionRunnable(this, 8, segments), 200);
        // Set after show(), so that a click does not close the dialog while the key is checked.
        dlg.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new DialogClickListener(this, segments, status, busy, dlg, 0));
        view.findViewById(R.id.tv_recover_license).setOnClickListener(new ScoreClickListener(this, 2, dlg));
    }

    /** Unlink: asks first, then LicenseTask unlinks. */
    public final void confirmUnlink() {
        // The key is read when the dialog is built, not when Unlink is tapped, and is handed to
        // UnlinkDialogClickListener mode 2; Cancel only closes the dialog.
        String key = LicenseClient.getActiveKey(requireContext());
        new AlertDialog.Builder(requireContext())
            .setTitle("Unlink License")
            .setMessage("This will remove your license from this device. You can re-activate on another device.")
            .setPositiveButton("Unlink", new UnlinkDialogClickListener(this, 2, key))
            .setNegativeButton("Cancel", null)
            .show();
    }

    public TextView versionText, downloadStatusText, planValueText, freeDaysText;
    public ProgressBar downloadProgress;
    public Button downloadUpdateButton;
    public LinearLayout freeLayout, premiumLayout;

    public Button clearVersionCheckButton, debugDownloadInstallButton;

    public final void downloadUpdate() {
        // Disabled first, so another tap cannot start a second download thread while this one
        // runs.
        downloadUpdateButton.setEnabled(false);
        downloadProgress.setVisibility(View.VISIBLE);
        downloadStatusText.setVisibility(View.VISIBLE);
        downloadStatusText.setText("Downloading update\u2026");

        // BackgroundTask mode 3 runs on its own thread; the progress and status views set above
        // stay visible until something changes them.
        new Thread(new BackgroundTask(this, 3)).start();
    }

    public final void installApk(File apk) {
        // Records the file and clears installPending, so the next onResume treats this as a fresh
        // install and shows the toast.
        this.downloadedApk = apk;
        installPending = false;
        // The authority is "<package name>.fileprovider" and must match a FileProvider declared
        // for this package, or getUriForFile throws IllegalArgumentException.
        Uri apkUri = FileProvider.getUriForFile(this.requireContext(), this.requireContext().getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI; NEW_TASK starts it as its own
        // task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
