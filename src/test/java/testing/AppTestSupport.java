package testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.amblyo_math.database.AppDatabase;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the app's tests share: waiting for its worker threads, and its static database. */
public final class AppTestSupport {
    private static final long WAIT_MS = 10_000;

    private AppTestSupport() {
    }

    /** Idles the main looper, where the worker threads post, until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Like {@link #await}, but the main looper's clock moves on 20 ms a step, for delayed posts. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Puts db into AppDatabase's static singleton; returns the one it held. */
    public static AppDatabase setDatabase(AppDatabase db) throws Exception {
        Field field = AppDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        AppDatabase old = (AppDatabase) field.get(null);
        field.set(null, db);
        return old;
    }

    /** Closes the singleton database, so the next test opens its own. */
    public static void resetDatabase() throws Exception {
        AppDatabase old = setDatabase(null);
        if (old != null) {
            old.close();
        }
    }
}
