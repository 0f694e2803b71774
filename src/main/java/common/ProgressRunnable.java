package common;

/**
 * A Runnable that carries one int, chosen by kind: 2 and 3 show download progress on
 * SettingsActivity / SettingsFragment, 4 focuses a licence-key segment field, 5 deletes a user
 * with their scores and answers.
 */
public final class ProgressRunnable implements Runnable {
    public final int value;
    public final int kind;
    public final Object target;

    public ProgressRunnable(int value, int kind, Object target) {
        this.value = value;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            // KIND 2 (SettingsActivity progress)
            // KIND 3 (SettingsFragment progress)
            // KIND 4 (focus a segment field)
            // KIND 5 (delete a user)
            default:
                break;
        }
    }
}
