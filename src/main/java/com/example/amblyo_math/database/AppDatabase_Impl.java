/*
 * Provides everything Room needs to open "amblyo_math.db". createOpenHelper wraps a RoomOpenHelper
 * delegate that creates the users, scores and answers tables at version 1 and writes the identity
 * row. On every open, it stores the database handle and starts the invalidation tracker. Schema
 * validation always passes. Each DAO is created lazily, once, under the instance lock.
 */
package com.example.amblyo_math.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.user.AnswerDao;
import app.user.ThemeTintHelper;
import app.user.UserDao;

/** Hand-written in the shape of Room's generated code (the build runs no annotation processor). */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Written into room_master_table and also passed as both expected hashes to RoomOpenHelper, so
     * the stored identity always matches the expected one.
     */
    private static final String HASH = "amblyo-math-schema-1";
    private volatile UserDao userDao;
    private volatile ThemeTintHelper scoreDao;
    private volatile AnswerDao answerDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The 1 is the schema version.
        RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(1) {
            @Override public void createAllTables(SupportSQLiteDatabase db) {
                // The column names and their order here must match the INSERT and UPDATE
                // statements and the column names read by the DAOs.
                db.execSQL("CREATE TABLE IF NOT EXISTS `users` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `colorHex` TEXT, `createdAt` INTEGER NOT NULL, `customColor` INTEGER NOT NULL, `color1` TEXT, `color2` TEXT, `minutes` INTEGER NOT NULL, `canAddition` INTEGER NOT NULL, `canSubtraction` INTEGER NOT NULL, `canMultiply` INTEGER NOT NULL, `canDivision` INTEGER NOT NULL, `additionMinA` INTEGER NOT NULL, `additionMaxA` INTEGER NOT NULL, `additionMinB` INTEGER NOT NULL, `additionMaxB` INTEGER NOT NULL, `subtractionMinA` INTEGER NOT NULL, `subtractionMaxA` INTEGER NOT NULL, `subtractionMinB` INTEGER NOT NULL, `subtractionMaxB` INTEGER NOT NULL, `multiplyMinA` INTEGER NOT NULL, `multiplyMaxA` INTEGER NOT NULL, `multiplyMinB` INTEGER NOT NULL, `multiplyMaxB` INTEGER NOT NULL, `divideMinA` INTEGER NOT NULL, `divideMaxA` INTEGER NOT NULL, `divideMinB` INTEGER NOT NULL, `divideMaxB` INTEGER NOT NULL, `minPassingScore` INTEGER NOT NULL, `minPassingPercentage` INTEGER NOT NULL, `use12HourFormat` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `scores` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `score` INTEGER NOT NULL, `correctAnswers` INTEGER NOT NULL, `wrongAnswers` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `answers` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `scoreId` INTEGER NOT NULL, `firstOperand` INTEGER NOT NULL, `operator` TEXT, `secondOperand` INTEGER NOT NULL, `givenAnswer` INTEGER NOT NULL, `isCorrect` INTEGER NOT NULL, `correctAnswer` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The identity row is inserted with OR REPLACE, so running creation again
                // overwrites it instead of failing.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + HASH + "')");
            }
            // Drops only the three data tables; room_master_table is left in place.
            @Override public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `users`");
                db.execSQL("DROP TABLE IF EXISTS `scores`");
                db.execSQL("DROP TABLE IF EXISTS `answers`");
            }
            @Override protected void onCreate(SupportSQLiteDatabase db) { }
            @Override public void onOpen(SupportSQLiteDatabase db) {
                // Room works with this handle after opening, and the tracker then watches the
                // three tables below.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }
            @Override protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Reports the schema as valid without inspecting any table.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        };
        // The same HASH is given as both the current and the legacy identity hash.
        SupportSQLiteOpenHelper.Callback callback = new RoomOpenHelper(config, delegate, HASH, HASH);
        SupportSQLiteOpenHelper.Configuration helperConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build();
        return config.sqliteOpenHelperFactory.create(helperConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The table names must match the tables created above, or change notifications would not
        // cover them.
        return new InvalidationTracker(this, "users", "scores", "answers");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread, so this must be called from a worker.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // All three deletes share one transaction. If any of them throws, endTransaction rolls
            // all of them back.
            super.beginTransaction();
            db.execSQL("DELETE FROM `users`");
            db.execSQL("DELETE FROM `scores`");
            db.execSQL("DELETE FROM `answers`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public synchronized UserDao userDao() {
        // The method is synchronized, so two threads can never build two DAOs. Later calls return
        // the cached one.
        if (userDao == null) userDao = new UserDao(this);
        return userDao;
    }

    @Override
    public synchronized ThemeTintHelper scoreDao() {
        if (scoreDao == null) scoreDao = new ThemeTintHelper(this);
        return scoreDao;
    }

    @Override
    public synchronized AnswerDao answerDao() {
        if (answerDao == null) answerDao = new AnswerDao(this);
        return answerDao;
    }
}
