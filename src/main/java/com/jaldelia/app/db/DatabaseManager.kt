package com.jaldelia.app.db

import com.jaldelia.app.TexecomApplication
import com.jaldelia.app.greendao.DaoMaster
import com.jaldelia.app.greendao.DaoSession

/**
 * Holds one process-wide greenDAO session. Init runs on first access and opens, creating or
 * upgrading, the database then, so TexecomApplication.context must already be set.
 */
object DatabaseManager {

    val daoSession: DaoSession

    init {
        val helper = DatabaseHelper(TexecomApplication.context)
        val db = helper.writableDatabase
        val daoMaster = DaoMaster(db)
        daoSession = daoMaster.newSession()
    }
}
