package locales;

import android.os.LocaleList;

/** A list of locales, possibly empty (the default: follow the system). */
public final class LocaleResult {
    public static final LocaleResult EMPTY = new LocaleResult(new LocaleSnapshot(LocaleList.getEmptyLocaleList()));
    public final LocaleSnapshot list;

    public LocaleResult(LocaleSnapshot list) {
        this.list = list;
    }

    public String toLanguageTags() {
        return this.list.toLanguageTags();
    }
}
