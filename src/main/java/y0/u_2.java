package y0;

import androidx.room.RoomDatabase;

/** The app's RoomDatabase, with the short names its DAOs call. */
public abstract class u_2 extends RoomDatabase {

    public final void b() {
        assertNotMainThread();
    }

    public final void c() {
        beginTransaction();
    }

    public final void m() {
        setTransactionSuccessful();
    }

    public final void k() {
        endTransaction();
    }
}
