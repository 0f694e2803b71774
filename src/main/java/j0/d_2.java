package j0;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import androidx.core.view.inputmethod.InputContentInfoCompat;

public final class d_2 extends InputConnectionWrapper {
    public final c_2 a;

    public d_2(InputConnection inputConnection, c_2 contentCommitter) {
        super(inputConnection, false);
        this.a = contentCommitter;
    }

    @Override
    public final boolean commitContent(InputContentInfo info, int flags, Bundle opts) {
        InputContentInfoCompat wrapped = (info != null && Build.VERSION.SDK_INT >= 25) ? InputContentInfoCompat.wrap(info) : null;
        return this.a.onCommitContent(wrapped, flags, opts) || super.commitContent(info, flags, opts);
    }
}
