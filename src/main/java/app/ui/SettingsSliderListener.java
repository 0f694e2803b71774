/*
 * Writes one integer into the matching field of the shared profile object, as chosen by kind.
 * Nothing is saved here; saving happens later, after the caller has parsed the text.
 */
package app.ui;

import app.model.GameSettings;

/**
 * Puts a number typed into one of {@code SettingsFragment}'s fields into the profile; {@code kind}
 * names the field: 0 passing score, 1 passing percentage, then the ranges 2 and 9-11 addition,
 * 12-15 subtraction, 16, 17, 3 and 4 multiplication, 5-8 division (min A, max A, min B, max B).
 * {@link NumberFieldWatcher} parses the text and stores the profile afterwards.
 */
public final class SettingsSliderListener {
    public final SettingsFragment fragment;
    public final int kind;

    public SettingsSliderListener(SettingsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    public void onSliderChanged(int value) {
        // The profile must already be set before any field changes. A null profile throws here.
        GameSettings p = fragment.profile;
        switch (kind) {
            case 0: p.minPassingScore = value; break;
            case 1: p.minPassingPercentage = value; break;
            case 2: p.additionMinA = value; break;
            case 9: p.additionMaxA = value; break;
            case 10: p.additionMinB = value; break;
            case 11: p.additionMaxB = value; break;
            case 12: p.subtractionMinA = value; break;
            case 13: p.subtractionMaxA = value; break;
            case 14: p.subtractionMinB = value; break;
            case 15: p.subtractionMaxB = value; break;
            case 16: p.multiplyMinA = value; break;
            case 17: p.multiplyMaxA = value; break;
            case 3: p.multiplyMinB = value; break;
            case 4: p.multiplyMaxB = value; break;
            case 5: p.divideMinA = value; break;
            case 6: p.divideMaxA = value; break;
            case 7: p.divideMinB = value; break;
            // Kind 8 lands here, and so does any kind not listed above. For example, an unknown
            // kind 20 would overwrite divideMaxB.
            default: p.divideMaxB = value; break;
        }
    }
}
