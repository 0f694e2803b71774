/*
 * Wraps an InputConnection so that content an input method commits goes first to a
 * PerformReceiveContentListener and only then to the wrapped connection.
 */
package widget;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import androidx.core.view.inputmethod.InputContentInfoCompat;

public final class CommitContentInputConnection extends InputConnectionWrapper {
    public final PerformReceiveContentListener listener;

    public CommitContentInputConnection(InputConnection inputConnection, PerformReceiveContentListener listener) {
        super(inputConnection, false);
        this.listener = listener;
    }

    @Override
    public final boolean commitContent(InputContentInfo info, int flags, Bundle opts) {
        // InputContentInfo exists only from API 25, so below that, or with no info, the listener
        // receives null.
        InputContentInfoCompat wrapped = (info != null && Build.VERSION.SDK_INT >= 25) ? InputContentInfoCompat.wrap(info) : null;
        // Short-circuit: when the listener accepts the content, the wrapped connection never sees
        // it.
        return this.listener.onCommitContent(wrapped, flags, opts) || super.commitContent(info, flags, opts);
    }
}
