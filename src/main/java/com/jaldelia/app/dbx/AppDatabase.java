/*
 * Room database over the language_flag, language_value and config tables in texe2.db, handed out
 * as two lazily built, separately cached instances.
 */
package com.jaldelia.app.dbx;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * With fallbackToDestructiveMigration, changing version without a migration drops and recreates
 * the tables, losing stored rows.
 */
@Database(entities = {LanguageFlag.class, LanguageValue.class, Config.class}, version = 2, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    private static final String DB_NAME = "texe2.db";

    public abstract AppDbStore dbStore();

    private static volatile AppDatabase INSTANCE;
    private static volatile AppDatabase INSTANCE_SERVICE;

    // get and getService each cache their own instance, so their callers hold distinct
    // RoomDatabase objects on the same file.
    public synchronized static AppDatabase get(Context ctxt) {
        if (INSTANCE == null) {
            INSTANCE = AppDatabase.create(ctxt, false);
        }
        return (INSTANCE);
    }
    public synchronized static AppDatabase getService(Context ctxt) {
        if (INSTANCE_SERVICE == null) {
            INSTANCE_SERVICE = AppDatabase.create(ctxt, false);
        }
        return (INSTANCE_SERVICE);
    }
    public static AppDatabase create(Context ctx, boolean memoryOnly) {
        RoomDatabase.Builder<AppDatabase> b;

        b = Room.databaseBuilder(ctx.getApplicationContext(), AppDatabase.class, DB_NAME);

        // Main-thread queries are allowed, so the synchronous DAO calls do not throw when made
        // from the UI thread.
        return (b.allowMainThreadQueries().fallbackToDestructiveMigration().build());
    }
}
