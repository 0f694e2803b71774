/*
 * Helps Robolectric tests wait for work that other threads post back to the main looper, and swap
 * the app's singleton database. await and waitFor poll a condition while running the paused main
 * looper, and fail the test after ten seconds; waitFor also moves the looper's clock so that
 * delayed posts come due. setDatabase and resetDatabase reach AppDatabase's private static field
 * by reflection, so a test can put in its own instance and close it afterwards. count reads
 * through whatever instance getInstance gives, and query runs any call on a fresh thread.
 */
package testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.example.amblyo_math.database.AppDatabase;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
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
            // The looper is idled before each check, so a condition met by callbacks already
            // posted passes at once without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after a check fails, so a condition that turns true on
            // the last idle still passes; a timeout fails the test with an AssertionError.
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
            // idleFor moves the looper's clock on by 20 ms and runs whatever falls due, so a post
            // delayed by 500 ms needs about 25 passes, which plain idle would never reach.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Puts db into AppDatabase's static singleton; returns the one it held. */
    public static AppDatabase setDatabase(AppDatabase db) throws Exception {
        // getDeclaredField throws NoSuchFieldException if there is no field named instance; get
        // and set take null because the field is static.
        Field field = AppDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        AppDatabase old = (AppDatabase) field.get(null);
        field.set(null, db);
        return old;
    }

    /** Closes the singleton database, so the next test opens its own. */
    public static void resetDatabase() throws Exception {
        // The field is cleared before close, so the singleton never holds the closed instance.
        AppDatabase old = setDatabase(null);
        if (old != null) {
            old.close();
        }
    }

    /** The first column of the first row of a query on the app's database, e.g. a COUNT(*). */
    public static int count(String sql, Object... args) {
        try (Cursor c = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getOpenHelper().getReadableDatabase().query(sql, args)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Runs a database call off the main thread, as Room requires, and returns its result. */
    public static <T> T query(Callable<T> call) {
        // A one-slot array is used because the lambda can capture only effectively final locals;
        // join makes the worker's write visible here.
        Object[] result = new Object[1];
        Thread thread = new Thread(() -> {
            try {
                result[0] = call.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        @SuppressWarnings("unchecked") T t = (T) result[0];
        return t;
    }
}
