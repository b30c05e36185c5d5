/*
 * Creates and migrates the app's SQLite database at schema version 13, delegating table
 * definitions to greenDAO's generated DaoMaster. On upgrade to certain target versions it drops
 * and rebuilds every table, then resets last-updated markers in the default shared preferences so
 * the emptied content is loaded again.
 */
package com.jaldelia.app.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.preference.PreferenceManager
import android.util.Log
import com.jaldelia.app.TexecomApplication
import com.jaldelia.app.greendao.DaoMaster
import org.greenrobot.greendao.database.StandardDatabase

private const val DATABASE_NAME = "default"

/**
 * SQLiteOpenHelper passes this value as newVersion to onUpgrade, which acts only on 7, 11 and 13.
 */
private const val DATABASE_VERSION = 13

class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        // Wrapping the raw SQLiteDatabase in StandardDatabase lets the generated create statements
        // run on the connection SQLiteOpenHelper is creating.
        DaoMaster.DevOpenHelper(TexecomApplication.context, DATABASE_NAME)
                .onCreate(StandardDatabase(db))
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // The checks test the target version, not the starting one, so an upgrade from any older
        // version to 13 takes the rebuild branch.
        if (newVersion == 7) {
            try {
                val database = StandardDatabase(db)
                // Dropping and recreating loses every stored row. A failure is only logged, and
                // the version still advances.
                DaoMaster.dropAllTables(database, true)
                DaoMaster.createAllTables(database, true)
            } catch (ex: Exception) {
                Log.e("TCM", "DB", ex)
            }

            //clear news updated date to force reloading
            TexecomApplication.context.let {
                PreferenceManager.getDefaultSharedPreferences(it).edit().putLong("news_last_updated", 0).apply()
            }
        }
        // Recreate all tables for these schema versions
        if (newVersion == 11 || newVersion == 13) {
            try {
                val database = StandardDatabase(db)
                DaoMaster.dropAllTables(database, true)
                DaoMaster.createAllTables(database, true)
            } catch (ex: Exception) {
                Log.e("TCM", "DB", ex)
            }

            //clear the update dates of the emptied tables to force reloading
            TexecomApplication.context.let {
                // The three timestamps are zeroed, while the notifications key is removed
                // outright.
                PreferenceManager.getDefaultSharedPreferences(it).edit().putLong("news_last_updated", 0)
                    .putLong("products_last_updated", 0).putLong("product_ranges_last_updated", 0)
                    .remove("notifications_last_updated").apply()
            }
        }
    }
}
