/*
 * Hands content an input method commits, such as an image URI, to a view's receive-content
 * pipeline. It first takes read permission on the URI when asked to, then packs the URI,
 * description, link and extras into a ContentInfoCompat and reports whether the view consumed all
 * of it.
 */
package widget;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputContentInfo;

import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import androidx.core.view.ViewCompat;

import androidx.core.view.ContentInfoCompat;

public final class PerformReceiveContentListener implements InputConnectionCompat.OnCommitContentListener {

    public final Object view;

    public PerformReceiveContentListener(Object view) {
        this.view = view;
    }

    public final boolean onCommitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle opts) {
        // Permission is requested only on API 25+ and only when the input method set the
        // grant-read flag.
        if (Build.VERSION.SDK_INT >= 25 && (flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                inputContentInfo.requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                // Without the permission the URI cannot be read, so the content is refused and the
                // view is never called.
                return false;
            }
            InputContentInfo info = (InputContentInfo) inputContentInfo.unwrap();
            if (opts == null) {
                opts = new Bundle();
            } else {
                // The caller's Bundle is copied, not changed, before the framework info is added
                // to it.
                opts = new Bundle(opts);
            }
            // Puts the framework-side InputContentInfo into the extras under this key.
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", info);
        }

        // The content becomes a one-item ClipData carrying the input method's description and
        // content URI.
        ClipData clip = new ClipData(inputContentInfo.getDescription(),
                new ClipData.Item(inputContentInfo.getContentUri()));

        ContentInfoCompat.Builder c = new ContentInfoCompat.Builder(clip, ContentInfoCompat.SOURCE_INPUT_METHOD);
        c.setLinkUri(inputContentInfo.getLinkUri());
        c.setExtras(opts);
        // performReceiveContent returns the part no receiver took; null means the view consumed
        // everything, which is reported as true.
        return ViewCompat.performReceiveContent((View) this.view, c.build()) == null;
    }
}
