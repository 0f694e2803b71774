/*
 * Runs one of several settings-screen jobs chosen by step, sharing state through the fragment's
 * fields. Step 0 loads the user's GameSettings from the database and posts step 2, which copies
 * the settings into the fragment's switches, text fields and color previews on the UI thread. Step
 * 1 reopens the installer for fragment.downloadedApk and sets installPending. Step 3 downloads an
 * update APK to the cache directory, posts progress, checks its signature against the installed
 * app, and posts either the file or the error through ActionRunnable. Any other step writes
 * fragment.profile back to the database inside a Room transaction.
 */
package app.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;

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

public final class BackgroundTask implements Runnable {
    /**
     * Selects the branch in run. Steps 0, 3 and the default do blocking database or network work
     * and belong on a background thread. Step 2 touches views and is posted to the UI thread.
     */
    public final int step;
    /**
     * Holds all shared state: the database, profile, downloadedApk, installPending and the views
     * that step 2 fills.
     */
    public final SettingsFragment fragment;

    public BackgroundTask(SettingsFragment fragment, int step) {
        this.step = step;
        this.fragment = fragment;
    }

    /** True when the archive is this app's package, signed exactly like the installed app. */
    @SuppressWarnings("deprecation")
    private static boolean hasMatchingSignature(Context context, File apk) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        // Rejects an archive the package manager cannot parse, one with no signatures, or one for
        // another package, before the installed app is queried.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        // A NameNotFoundException here propagates to the caller; in step 3 it lands in the catch
        // and is reported as a failure.
        PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        // Comparing as sets ignores order and duplicates but demands the same members: archive {A,
        // B} matches installed {B, A}, while archive {A} does not match installed {A, B}.
        return installed.signatures != null
                && new HashSet<>(Arrays.asList(archive.signatures)).equals(new HashSet<>(Arrays.asList(installed.signatures)));
    }

    /**
     * Posts to the UI thread while the fragment has its activity; a fragment that has left it (for
     * another tab, or a rotation) gets nothing.
     */
    private void postToUi(Runnable runnable) {
        android.app.Activity host = this.fragment.getActivity();
        if (host != null) {
            host.runOnUiThread(runnable);
        }
    }

    @Override
    public final void run() {
        switch (step) {
            case 0:
                // Reads the database on the calling thread and stores the result on the fragment,
                // where step 2 reads it; step 2 tolerates a null result.
                fragment.profile = fragment.database.userDao().getUserById(fragment.licenseStore.getUserId());
                postToUi(new BackgroundTask(fragment, 2));
                break;
            case 1:
                // Nothing to reopen once the fragment has left, or once a resume before this has
                // dropped the file.
                if (!this.fragment.isAdded() || this.fragment.downloadedApk == null) {
                    break;
                }
                this.fragment.installApk(this.fragment.downloadedApk);
                // installApk clears the flag; this reopened installer is the one retry, so the next
                // resume drops the file.
                this.fragment.installPending = true;
                break;
            case 2:
                GameSettings gameSettings = fragment.profile;
                // With no profile loaded, the views keep whatever they showed before.
                if (gameSettings != null) {
                    fragment.userNameText.setText("Settings for " + fragment.profile.name);
                    fragment.customColorSwitch.setChecked(fragment.profile.customColor);
                    fragment.twelveHourSwitch.setChecked(fragment.profile.use12HourFormat);
                    // color1 and color2 must be strings Color.parseColor accepts, such as #RRGGBB;
                    // any other value throws IllegalArgumentException on the UI thread.
                    fragment.colorPreview1.setBackgroundColor(Color.parseColor(fragment.profile.color1));
                    fragment.colorPreview2.setBackgroundColor(Color.parseColor(fragment.profile.color2));
                    fragment.minutesText.setText(String.valueOf(fragment.profile.minutes));
                    fragment.passingScoreEdit.setText(String.valueOf(fragment.profile.minPassingScore));
                    fragment.passingPercentageEdit.setText(String.valueOf(fragment.profile.minPassingPercentage));

                    fragment.updateColorVisibility();

                    fragment.additionSwitch.setChecked(fragment.profile.additionEnabled);
                    fragment.subtractionSwitch.setChecked(fragment.profile.subtractionEnabled);
                    fragment.multiplicationSwitch.setChecked(fragment.profile.multiplicationEnabled);
                    fragment.divisionSwitch.setChecked(fragment.profile.divisionEnabled);

                    fragment.addMinAEdit.setText(String.valueOf(fragment.profile.additionMinA));
                    fragment.addMaxAEdit.setText(String.valueOf(fragment.profile.additionMaxA));
                    fragment.addMinBEdit.setText(String.valueOf(fragment.profile.additionMinB));
                    fragment.addMaxBEdit.setText(String.valueOf(fragment.profile.additionMaxB));
                    fragment.subMinAEdit.setText(String.valueOf(fragment.profile.subtractionMinA));
                    fragment.subMaxAEdit.setText(String.valueOf(fragment.profile.subtractionMaxA));
                    fragment.subMinBEdit.setText(String.valueOf(fragment.profile.subtractionMinB));
                    fragment.subMaxBEdit.setText(String.valueOf(fragment.profile.subtractionMaxB));
                    fragment.mulMinAEdit.setText(String.valueOf(fragment.profile.multiplyMinA));
                    fragment.mulMaxA.setText(String.valueOf(fragment.profile.multiplyMaxA));
                    fragment.mulMinB.setText(String.valueOf(fragment.profile.multiplyMinB));
                    fragment.mulMaxB.setText(String.valueOf(fragment.profile.multiplyMaxB));
                    fragment.divMinA.setText(String.valueOf(fragment.profile.divideMinA));
                    fragment.divMaxA.setText(String.valueOf(fragment.profile.divideMaxA));
                    fragment.divMinB.setText(String.valueOf(fragment.profile.divideMinB));
                    fragment.divMaxB.setText(String.valueOf(fragment.profile.divideMaxB));

                    // A disabled operation's range fields are hidden and take no space.
                    fragment.additionSettingsLayout.setVisibility(fragment.profile.additionEnabled ? View.VISIBLE : View.GONE);
                    fragment.subtractionSettingsLayout.setVisibility(fragment.profile.subtractionEnabled ? View.VISIBLE : View.GONE);
                    fragment.multiplicationSettingsLayout.setVisibility(fragment.profile.multiplicationEnabled ? View.VISIBLE : View.GONE);
                    fragment.divisionSettingsLayout.setVisibility(fragment.profile.divisionEnabled ? View.VISIBLE : View.GONE);

                    // The idle pause is kept in default SharedPreferences with one key per
                    // profile: profile id 7 reads idle_pause_seconds_7, and a profile with no
                    // stored value shows 3.
                    int idlePauseSeconds = PreferenceManager.getDefaultSharedPreferences(fragment.requireContext())
                            .getInt("idle_pause_seconds_" + fragment.profile.id, 3);
                    fragment.idlePauseEdit.setText(String.valueOf(idlePauseSeconds));
                }
                break;
            case 3:
                // Downloads the update APK into the cache directory, reporting progress on the UI thread.
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(LicenseClient.resolveUrl("https://updates.example/apk-releases/amblyo_math/amblyoMath.apk"));
                    try (Response response = client.newCall(requestBuilder.build()).execute()) {
                        // Any status outside 200 to 299 becomes an exception, so a 404 is reported
                        // through the catch as "HTTP 404" rather than written to the file.
                        if (!response.isSuccessful()) {
                            throw new Exception("HTTP " + response.code());
                        }
                        ResponseBody body = response.body();
                        // contentLength is -1 when the server sends no length; the loop below then
                        // writes the file but posts no progress.
                        long totalBytes = body != null ? body.contentLength() : -1L;
                        // The file name is fixed, so each download overwrites the file from the
                        // previous one.
                        File file = new File(fragment.requireContext().getCacheDir(), "amblyo_math_update.apk");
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
                                        // Multiplying in long before dividing keeps the percentage
                                        // from overflowing on large files: 3,000,000 of 12,000,000
                                        // bytes gives 25. An update is posted after every chunk of
                                        // up to 8192 bytes, so several posts may carry the same
                                        // percentage.
                                        int percent = (int) (100L * downloaded / totalBytes);
                                        postToUi(new ProgressRunnable(percent, 3, fragment));
                                    }
                                }
                            }
                        }
                        // The check runs only after both streams are closed, so the package
                        // manager parses the complete file. A mismatched file is deleted and not
                        // left in the cache.
                        if (!hasMatchingSignature(fragment.requireContext(), file)) {
                            file.delete();
                            throw new Exception("Downloaded update is not signed with the app's signing key");
                        }
                        // Only a file that passed the signature check reaches ActionRunnable with
                        // code 9.
                        postToUi(new ActionRunnable(fragment, 9, file));
                    }
                } catch (Exception e) {
                    // Network, file, signature and package-lookup failures all arrive here and are
                    // posted with the exception under code 10. Nothing is posted if the fragment
                    // has left its activity.
                    postToUi(new ActionRunnable(fragment, 10, e));
                }
                break;
            default:
                // Updates the stored settings inside a database transaction.
                UserDao dao = fragment.database.userDao();
                GameSettings settings = fragment.profile;
                androidx.room.RoomDatabase roomDatabase = dao.database;
                // Room's check throws IllegalStateException on the main thread unless the database
                // allows main-thread queries, so this step must run on a background thread.
                roomDatabase.assertNotMainThread();
                roomDatabase.beginTransaction();
                try {
                    UserWriteAdapter adapter = dao.updateAdapter;
                    // The statement comes from the adapter and is handed back in finally, even
                    // when bind or the update throws.
                    androidx.sqlite.db.SupportSQLiteStatement statement = adapter.acquire();
                    try {
                        adapter.bind(statement, settings);
                        statement.executeUpdateDelete();
                    } finally {
                        adapter.release(statement);
                    }
                    // Success is marked only after the update has run, which lets endTransaction
                    // commit it. If anything above throws, endTransaction rolls the write back and
                    // the exception leaves run.
                    roomDatabase.setTransactionSuccessful();
                } finally {
                    roomDatabase.endTransaction();
                }
                break;
        }
    }
}
