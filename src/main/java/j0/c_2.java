package j0;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputContentInfo;

import app.tasks.t0_2;

import g0.y0_2;

import app.animation.i_2;

public final class c_2 implements i_2, h0.d_2 {

    public final Object a;

    public c_2(Object requestReceiver) {
        this.a = requestReceiver;
    }

    public final boolean a(t0_2 inputContentInfo, int flags, Bundle opts) {
        if (Build.VERSION.SDK_INT >= 25 && (flags & 1) != 0) {
            try {
                ((g_2) inputContentInfo.f).b();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            InputContentInfo info = (InputContentInfo) ((g_2) inputContentInfo.f).d();
            if (opts == null) {
                opts = new Bundle();
            } else {
                opts = new Bundle(opts);
            }
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", info);
        }

        ClipData clip = new ClipData(((g_2) inputContentInfo.f).a(),
                new ClipData.Item(((g_2) inputContentInfo.f).e()));

        g0.f_2 c = Build.VERSION.SDK_INT >= 31
                ? new g0.e_2(clip, 2)
                : new g0.g_2(clip, 2);
        c.b(((g_2) inputContentInfo.f).c());
        c.a(opts);
        return y0_2.p((View) this.a, c.c()) == null;
    }
}
