package viewcompat;

import androidx.core.view.ContentInfoCompat;

/** Content offered to a view (a paste, a drop, an IME commit), read through {@link #data}. */
public final class ContentPayload {
    public final ContentData data;

    public ContentPayload(ContentInfoCompat content) {
        this.data = new ContentData(content);
    }

    @Override
    public String toString() {
        return this.data.content.toString();
    }
}
