package com.jaldelia.app;

import com.jaldelia.app.db.DatabaseManager;
import com.jaldelia.app.dbx.AppDatabase;
import com.jaldelia.app.translations.TranslationManager;
import com.jaldelia.app.user.AccountManager;
import org.greenrobot.greendao.AbstractDao;

/** Robolectric keeps the app's singletons (greenDAO session, Room database) from test to test. */
final class Fresh {
    static void stores() {
        AccountManager.INSTANCE.logout();
        AppDatabase.get(TexecomApplication.INSTANCE).clearAllTables();
        TranslationManager.INSTANCE.init();
    }

    /** Drops greenDAO's cached entities, so loads read the database as after a restart. */
    static void forgetCache() {
        for (AbstractDao<?, ?> dao : DatabaseManager.INSTANCE.getDaoSession().getAllDaos()) dao.detachAll();
    }
}
