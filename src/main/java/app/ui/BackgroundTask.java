package app.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.preference.PreferenceManager;

import common.ProgressRunnable;
import app.user.UserDao;
import app.user.UserWriteAdapter;
import app.model.GameSettings;
import app.tasks.ActionRunnable;
import app.license.LicenseClient;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Runs one job chosen by step: 0 loads the active user's profile and posts step 2 via
 * runOnUiThread, 1 installs downloadedApk, 2 fills the form from profile, 3 downloads and checks
 * the update, and any other value writes profile back.
 */
public final class BackgroundTask implements Runnable {
    public final int step;
    public final SettingsFragment activity;

    public BackgroundTask(SettingsFragment activity, int step) {
        this.step = step;
        this.activity = activity;
    }

    /** True when the archive is this app's package, signed exactly like the installed app. */
    @SuppressWarnings("deprecation")
    private static boolean hasMatchingSignature(Context context, File apk) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        return installed.signatures != null
                && new HashSet<>(Arrays.asList(archive.signatures)).equals(new HashSet<>(Arrays.asList(installed.signatures)));
    }

    /**
     * Posts to the UI thread while the fragment has its activity; a fragment that has left it (for
     * another tab, or a rotation) gets nothing.
     */
    private void postToUi(Runnable runnable) {
        android.app.Activity host = this.activity.getActivity();
        if (host != null) {
            host.runOnUiThread(runnable);
        }
    }

    @Override
    public final void run() {
        switch (step) {
            case 0:
                SettingsFragment activity = this.activity;
                // Step 2 is posted only after this lookup returns, so the form is filled from the
                // freshly loaded profile.
                activity.profile = activity.database.userDao().getUserById(activity.licenseStore.getUserId());
                postToUi(new BackgroundTask(activity, 2));
                break;
            case 1:
                // Nothing to reopen once the fragment has left, or once a resume before this has
                // dropped the file.
                if (!this.activity.isAdded() || this.activity.downloadedApk == null) {
                    break;
                }
                this.activity.installApk(this.activity.downloadedApk);
                // installApk clears the flag; this reopened installer is the one retry, so the next
                // resume drops the file.
                this.activity.installPending = true;
                break;
            case 2:
                SettingsFragment activity2 = this.activity;
                GameSettings gameSettings = activity2.profile;
                // With no stored row for the active user, profile stays null and the form keeps
                // its current values.
                if (gameSettings != null) {
                    activity2.userNameText.setText("Settings for " + activity2.profile.name);
                    activity2.customColorSwitch.setChecked(activity2.profile.customColor);
                    activity2.twelveHourSwitch.setChecked(activity2.profile.use12HourFormat);
                    // Color.parseColor throws IllegalArgumentException for a string it can't
                    // parse, and nothing here catches it.
                    activity2.colorPreview1.setBackgroundColor(Color.parseColor(activity2.profile.color1));
                    activity2.colorPreview2.setBackgroundColor(Color.parseColor(activity2.profile.color2));
                    activity2.minutesText.setText(String.valueOf(activity2.profile.minutes));
                    activity2.passingScoreEdit.setText(String.valueOf(activity2.profile.minPassingScore));
                    activity2.passingPercentageEdit.setText(String.valueOf(activity2.profile.minPassingPercentage));

                    activity2.updateColorVisibility();

                    activity2.additionSwitch.setChecked(activity2.profile.additionEnabled);
                    activity2.subtractionSwitch.setChecked(activity2.profile.subtractionEnabled);
                    activity2.multiplicationSwitch.setChecked(activity2.profile.multiplicationEnabled);
                    activity2.divisionSwitch.setChecked(activity2.profile.divisionEnabled);

                    activity2.addMinAEdit.setText(String.valueOf(activity2.profile.additionMinA));
                    activity2.addMaxAEdit.setText(String.valueOf(activity2.profile.additionMaxA));
                    activity2.addMinBEdit.setText(String.valueOf(activity2.profile.additionMinB));
                    activity2.addMaxBEdit.setText(String.valueOf(activity2.profile.additionMaxB));
                    activity2.subMinAEdit.setText(String.valueOf(activity2.profile.subtractionMinA));
                    activity2.subMaxAEdit.setText(String.valueOf(activity2.profile.subtractionMaxA));
                    activity2.subMinBEdit.setText(String.valueOf(activity2.profile.subtractionMinB));
                    activity2.subMaxBEdit.setText(String.valueOf(activity2.profile.subtractionMaxB));
                    activity2.mulMinAEdit.setText(String.valueOf(activity2.profile.multiplyMinA));
                    activity2.mulMaxA.setText(String.valueOf(activity2.profile.multiplyMaxA));
                    activity2.mulMinB.setText(String.valueOf(activity2.profile.multiplyMinB));
                    activity2.mulMaxB.setText(String.valueOf(activity2.profile.multiplyMaxB));
                    activity2.divMinA.setText(String.valueOf(activity2.profile.divideMinA));
                    activity2.divMaxA.setText(String.valueOf(activity2.profile.divideMaxA));
                    activity2.divMinB.setText(String.valueOf(activity2.profile.divideMinB));
                    activity2.divMaxB.setText(String.valueOf(activity2.profile.divideMaxB));

                    // 0 is View.VISIBLE and 8 is View.GONE, so a disabled operation's range fields
                    // are hidden and take no space.
                    activity2.additionSettingsLayout.setVisibility(activity2.profile.additionEnabled ? 0 : 8);
                    activity2.subtractionSettingsLayout.setVisibility(activity2.profile.subtractionEnabled ? 0 : 8);
                    activity2.multiplicationSettingsLayout.setVisibility(activity2.profile.multiplicationEnabled ? 0 : 8);
                    activity2.divisionSettingsLayout.setVisibility(activity2.profile.divisionEnabled ? 0 : 8);

                    // The idle pause lives in default SharedPreferences keyed by profile id rather
                    // than in GameSettings, and defaults to 3 seconds.
                    int idlePauseSeconds = PreferenceManager.getDefaultSharedPreferences(activity2.requireContext())
                            .getInt("idle_pause_seconds_" + activity2.profile.id, 3);
                    activity2.idlePauseEdit.setText(String.valueOf(idlePauseSeconds));
                }
                break;
            case 3:
                // Downloads the update APK into the cache directory, reporting progress on the UI thread.
                activity = this.activity;
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(LicenseClient.resolveUrl("https://updates.example/apk-releases/amblyo_math/amblyoMath.apk"));
                    try (Response response = client.newCall(requestBuilder.build()).execute()) {
                        if (!response.isSuccessful()) {
                            throw new Exception("HTTP " + response.code());
                        }
                        ResponseBody body = response.body();
                        // -1 marks an unknown length. Progress is posted only for a positive
                        // total.
                        long totalBytes = body != null ? body.contentLength() : -1L;
                        // A fixed name in the cache directory, so each download overwrites the
                        // last one.
                        File file = new File(activity.requireContext().getCacheDir(), "amblyo_math_update.apk");
                        try (InputStream source = body.byteStream()) {
                            try (FileOutputStream out = new FileOutputStream(file)) {
                                byte[] buffer = new byte[8192];
                                long downloaded = 0L;
                                while (true) {
                                    int read = source.read(buffer);
                                    if (read == -1) {
                                        break;
                                    }
                                    out.write(buffer, 0, read);
                                    downloaded += (long) read;
                                    if (totalBytes > 0L) {
                                        // Multiplying in long before dividing avoids int overflow
                                        // on large files. For example, 4096 of 8192 bytes gives
                                        // 50.
                                        int percent = (int) (100L * downloaded / totalBytes);
                                        postToUi(new ProgressRunnable(percent, 3, activity));
                                    }
                                }
                            }
                        }
                        // Checked after the output stream closes so the whole file is on disk. A
                        // file that fails the check is deleted before the error is raised.
                        if (!hasMatchingSignature(activity.requireContext(), file)) {
                            file.delete();
                            throw new Exception("Downloaded update is not signed with the app's signing key");
                        }
                        postToUi(new ActionRunnable(activity, 9, file));
                    }
                } catch (Exception e) {
                    // Any failure, including a non-success HTTP status or a signature mismatch, is
                    // reported as action 10 with the exception.
                    postToUi(new ActionRunnable(activity, 10, e));
                }
                break;
            default:
                // Updates the stored settings inside a database transaction.
                activity = this.activity;
                UserDao dao = activity.database.userDao();
                GameSettings settings = activity.profile;
                androidx.room.RoomDatabase roomDatabase = dao.database;
                roomDatabase.assertNotMainThread();
                roomDatabase.beginTransaction();
                try {
                    UserWriteAdapter adapter = dao.updateAdapter;
                    androidx.sqlite.db.SupportSQLiteStatement statement = adapter.acquire();
                    try {
                        adapter.bind(statement, settings);
                        statement.executeUpdateDelete();
                    } finally {
                        adapter.release(statement);
                    }
                    roomDatabase.setTransactionSuccessful();
                } finally {
                    roomDatabase.endTransaction();
                }
                break;
        }
    }
}
