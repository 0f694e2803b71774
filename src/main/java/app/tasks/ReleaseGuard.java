/*
 * Callback run after a guarded command ends, however it ended.
 */
package app.tasks;

/** Released after a guarded command has run, whether it finished or threw (e.g. schedule the next). */
public interface ReleaseGuard {
    void release();
}
