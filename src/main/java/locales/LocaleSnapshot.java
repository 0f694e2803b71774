package locales;

import android.os.LocaleList;

/** A platform {@link LocaleList}. */
public final class LocaleSnapshot {
    public final LocaleList locales;

    public LocaleSnapshot(LocaleList locales) {
        this.locales = locales;
    }

    public boolean isEmpty() {
        return this.locales.isEmpty();
    }

    public String toLanguageTags() {
        return this.locales.toLanguageTags();
    }
}
