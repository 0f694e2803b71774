package viewcompat;

import android.content.ClipData;

import androidx.core.view.ContentInfoCompat;

/** The clip, source (ContentInfoCompat.SOURCE_*) and flags of a {@link ContentPayload}. */
public final class ContentData {
    public final ContentInfoCompat content;

    public ContentData(ContentInfoCompat content) {
        this.content = content;
    }

    public ClipData getClip() {
        return this.content.getClip();
    }

    public int getSource() {
        return this.content.getSource();
    }

    public int getFlags() {
        return this.content.getFlags();
    }
}
