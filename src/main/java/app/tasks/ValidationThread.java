package app.tasks;

import android.os.LocaleList;

/** Parses stored locale tags. */
public final class ValidationThread {
    private ValidationThread() {
    }

    /** A comma-separated list of BCP 47 tags; "" gives the empty list. */
    public static LocaleList parseTags(String tags) {
        return LocaleList.forLanguageTags(tags);
    }
}
