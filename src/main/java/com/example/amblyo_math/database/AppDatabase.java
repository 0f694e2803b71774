/*
 * Declares the Room database and returns one shared instance for the whole process. Callers reach
 * the three tables through its DAO getters.
 */
package com.example.amblyo_math.database;

import android.content.Context;

import androidx.room.Room;

import app.user.AnswerDao;
import app.user.ThemeTintHelper;
import app.user.UserDao;
import androidx.room.RoomDatabase;

/** The app's one database, "amblyo_math.db": users (with their game settings), scores, answers. */
public abstract class AppDatabase extends RoomDatabase {
    /**
     * Volatile, so a thread that sees a non-null value also sees a fully built database.
     */
    private static volatile AppDatabase instance;

    public static AppDatabase getInstance(Context context) {
        // Double-checked locking: the unlocked check keeps later calls cheap, and the locked check
        // stops two threads from each building a database.
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // The application context keeps the singleton from holding on to the caller's
                    // activity.
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "amblyo_math.db").build();
                }
            }
        }
        return instance;
    }

    public abstract UserDao userDao();

    /** The score queries (ThemeTintHelper in its database form). */
    public abstract ThemeTintHelper scoreDao();

    public abstract AnswerDao answerDao();
}
