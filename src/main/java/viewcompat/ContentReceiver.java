package viewcompat;

import android.view.View;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentListener;

/**
 * An {@link OnReceiveContentListener} written against {@link ContentPayload}: onReceive returns
 * the part it did not consume, or null when it consumed everything.
 */
public interface ContentReceiver extends OnReceiveContentListener {
    ContentPayload onReceive(View view, ContentPayload payload);

    @Override
    default ContentInfoCompat onReceiveContent(View view, ContentInfoCompat payload) {
        ContentPayload remaining = onReceive(view, new ContentPayload(payload));
        return remaining == null ? null : remaining.data.content;
    }
}
