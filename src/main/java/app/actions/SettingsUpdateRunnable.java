/*
 * Runs the settings screen's update and upgrade steps, chosen by kind. Kind 0 re-offers
 * installation of a pending file, kind 1 calls startDownload, and kind 2 shows the
 * unlimited-access prompt. Any other kind downloads the update APK and posts progress, and then
 * either the saved file or the error, to the UI thread. Kind 2 builds a dialog and so needs the UI
 * thread, while the download kind blocks on network I/O and must stay off it.
 */
package app.actions;

import android.app.AlertDialog;

import com.example.amblyo_math.SettingsActivity;

import app.license.LicenseClient;
import app.tasks.ActionRunnable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class SettingsUpdateRunnable implements Runnable {

    public final int kind;
    public final SettingsActivity activity;

    public SettingsUpdateRunnable(SettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override public final void run() {
        switch (kind) {
            case 0:
                // A resume before this re-check has already dropped the pending file.
                if (activity.pendingInstallFile == null) return;
                activity.installApk(activity.pendingInstallFile);
                // installApk starts a new prompt; this re-check is the last, so the next resume drops the file.
                activity.installPromptShown = true;
                return;
            case 1:
                activity.startDownload();
                return;
            case 2:
                new AlertDialog.Builder(activity)
                        .setTitle("Unlock Unlimited Access")
                        .setMessage("AmblyoMath Unlimited removes the free-day limit.\n\n" +
                                "To purchase, contact us or enter your license key if you already have one.")
                        .setPositiveButton("Enter License Key",
                                new SettingsDialogClickListener(activity, 0))
                        .setNegativeButton("Recover by Transaction",
                                new SettingsDialogClickListener(activity, 1))
                        .setNeutralButton("Cancel", null)
                        .show();
                return;
            default:
                // Downloads the update APK into the cache dir, posting progress and the result to the UI thread.
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(LicenseClient.resolveUrl("https://downloads.example/apk-releases/amblyo_math/amblyoMath.apk"));
                    Request request = requestBuilder.build();
                    // try-with-resources closes the response, and with it the body, even when the
                    // status check throws.
                    try (Response response = client.newCall(request).execute()) {
                        if (!response.isSuccessful()) throw new Exception("HTTP " + response.code());
                        ResponseBody body = response.body();
                        // contentLength is -1 when the server sends no length. In that case no
                        // progress is posted, but the file is still written.
                        long total = body != null ? body.contentLength() : -1L;
                        File tempFile = new File(activity.getCacheDir(), "amblyo_math_update.apk");
                        // The file is overwritten on every run, so at most one cached update
                        // exists under this fixed name.
                        try (InputStream in = body.byteStream();
                             FileOutputStream out = new FileOutputStream(tempFile)) {
                            byte[] buf = new byte[8192];
                            int n;
                            long downloaded = 0;
                            while ((n = in.read(buf)) != -1) {
                                out.write(buf, 0, n);
                                downloaded += n;
                                if (total > 0) {
                                    // Multiplying before dividing keeps whole percents in long
                                    // arithmetic: 4,096 of 8,192 bytes gives 409,600 / 8,192 = 50.
                                    // One runnable is posted per read, so the UI thread may see
                                    // the same percent several times.
                                    int pct = (int) (downloaded * 100 / total);
                                    activity.runOnUiThread(new common.ProgressRunnable(pct, 2, activity));
                                }
                            }
                        }
                        // This is reached only after both streams are closed, so the file is
                        // complete when the UI side receives it.
                        activity.runOnUiThread(new ActionRunnable(activity, 5, tempFile));
                    }
                } catch (Exception e) {
                    // Any failure, including a non-success status turned into an Exception, goes
                    // to the UI thread instead of escaping this thread.
                    activity.runOnUiThread(new ActionRunnable(activity, 6, e));
                }
        }
    }
}
