/*
 * Implements the AppDbStore data access interface over a Room database holding three tables:
 * LanguageValue, Config and LanguageFlag. The constructor builds one insertion adapter, update
 * adapter or shared statement per write operation, each pairing its SQL with the code that binds
 * fields to positional parameters. Write methods run those objects inside a database transaction
 * and hand shared statements back afterwards. Read methods build a one-off RoomSQLiteQuery, walk
 * the resulting Cursor and map each row back into an entity, then close the cursor and release the
 * query in a finally block. Each interface method first asserts it is not running inside a
 * suspending transaction, so all of them are blocking calls.
 */
package com.jaldelia.app.dbx;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Takes the RoomDatabase it works on, and every adapter and statement created in the constructor
 * is tied to that same instance.
 */
public final class AppDbStore_Impl implements AppDbStore {
  /**
   * Shared database; its beginTransaction, setTransactionSuccessful and endTransaction calls wrap
   * every write, and its query path serves every read.
   */
  private final RoomDatabase __db;

  /**
   * Inserts LanguageValue rows; the id is bound as given, so a null id is sent as SQL NULL rather
   * than a number.
   */
  private final EntityInsertionAdapter<LanguageValue> __insertionAdapterOfLanguageValue;

  /**
   * Inserts Config rows; unlike the other two inserters, it passes the id through nullif so that a
   * zero id is stored as NULL.
   */
  private final EntityInsertionAdapter<Config> __insertionAdapterOfConfig;

  private final EntityInsertionAdapter<LanguageFlag> __insertionAdapterOfLanguageFlag;

  /**
   * Updates a Config row located by its id; the same id is written back, so the key itself never
   * changes through this adapter.
   */
  private final EntityDeletionOrUpdateAdapter<Config> __updateAdapterOfConfig;

  /**
   * Updates a LanguageFlag row located by its id, binding the id both as a new value and as the
   * WHERE key.
   */
  private final EntityDeletionOrUpdateAdapter<LanguageFlag> __updateAdapterOfLanguageFlag;

  /**
   * Each SharedSQLiteStatement below holds one fixed SQL string; methods acquire it, bind
   * arguments, execute, and release it so the compiled statement can be reused by later calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateLanguageValue;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllLanguageValues;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllLanguageValuesByCode;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllConfig;

  private final SharedSQLiteStatement __preparedStmtOfDeleteConfigByName;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllLanguageFlags;

  private final SharedSQLiteStatement __preparedStmtOfDeleteLanguageFlagByCode;

  public AppDbStore_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLanguageValue = new EntityInsertionAdapter<LanguageValue>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict throw and undo this statement; the calling method
        // then skips setTransactionSuccessful, so its transaction rolls back as well.
        return "INSERT OR ABORT INTO `LanguageValue` (`id`,`value`,`translation`,`language_code`,`language_name`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LanguageValue value) {
        // getId() yields a boxed value, so null is bound as SQL NULL instead of being unboxed,
        // which would throw a NullPointerException.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.value == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.value);
        }
        if (value.translation == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.translation);
        }
        if (value.language_code == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.language_code);
        }
        if (value.language_name == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.language_name);
        }
      }
    };
    this.__insertionAdapterOfConfig = new EntityInsertionAdapter<Config>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL. For example, a Config with id 0 is
        // inserted with a NULL id, while one with id 7 is inserted with id 7.
        return "INSERT OR ABORT INTO `Config` (`id`,`value_name`,`value_str`,`value_int`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Config value) {
        // The id is bound with no null branch, unlike the other fields; a zero value is then
        // mapped to NULL by nullif in the SQL above.
        stmt.bindLong(1, value.id);
        if (value.value_name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.value_name);
        }
        if (value.value_str == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.value_str);
        }
        if (value.value_int == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.value_int);
        }
      }
    };
    this.__insertionAdapterOfLanguageFlag = new EntityInsertionAdapter<LanguageFlag>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `LanguageFlag` (`id`,`language_code`,`language_name`,`flag_image_link`,`circle_image_link`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LanguageFlag value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.language_code == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.language_code);
        }
        if (value.language_name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.language_name);
        }
        if (value.flag_image_link == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.flag_image_link);
        }
        if (value.circle_image_link == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.circle_image_link);
        }
      }
    };
    this.__updateAdapterOfConfig = new EntityDeletionOrUpdateAdapter<Config>(__db) {
      @Override
      public String createQuery() {
        // Parameter 5 is the WHERE key. If no row has that id, nothing is changed and no error is
        // raised; the affected-row count is discarded by updateConfig.
        return "UPDATE OR ABORT `Config` SET `id` = ?,`value_name` = ?,`value_str` = ?,`value_int` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Config value) {
        stmt.bindLong(1, value.id);
        if (value.value_name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.value_name);
        }
        if (value.value_str == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.value_str);
        }
        if (value.value_int == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.value_int);
        }
        // The WHERE key gets the same id as parameter 1, so the update rewrites the row in place
        // rather than moving it to a new key.
        stmt.bindLong(5, value.id);
      }
    };
    this.__updateAdapterOfLanguageFlag = new EntityDeletionOrUpdateAdapter<LanguageFlag>(__db) {
      @Override
      public String createQuery() {
        // If the entity's id is null, the WHERE clause becomes id = NULL, which is never true in
        // SQL, so the update touches no row.
        return "UPDATE OR ABORT `LanguageFlag` SET `id` = ?,`language_code` = ?,`language_name` = ?,`flag_image_link` = ?,`circle_image_link` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LanguageFlag value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.language_code == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.language_code);
        }
        if (value.language_name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.language_name);
        }
        if (value.flag_image_link == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.flag_image_link);
        }
        if (value.circle_image_link == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.circle_image_link);
        }
        // Mirrors parameter 1, so a null id reaches the WHERE clause as NULL and matches nothing.
        if (value.id == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.id);
        }
      }
    };
    this.__preparedStmtOfUpdateLanguageValue = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameter order is translation, value, language_code, which is the reverse of
        // updateLanguageValue's argument order; the binding there follows this SQL order, not the
        // argument order.
        final String _query = "UPDATE LanguageValue SET translation = ? WHERE value = ? AND language_code = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllLanguageValues = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every LanguageValue row is removed.
        final String _query = "DELETE FROM LanguageValue ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllLanguageValuesByCode = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Binding NULL here matches no row, because language_code = NULL is never true; passing
        // null therefore deletes nothing.
        final String _query = "DELETE FROM LanguageValue WHERE language_code = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllConfig = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every Config row regardless of name.
        final String _query = "DELETE FROM Config";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteConfigByName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every Config row with this name, not just the first, since value_name is not
        // shown to be unique.
        final String _query = "DELETE FROM Config WHERE value_name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllLanguageFlags = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every LanguageFlag row.
        final String _query = "DELETE FROM LanguageFlag";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteLanguageFlagByCode = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes all flag rows sharing the given code; a null code removes none.
        final String _query = "DELETE FROM LanguageFlag WHERE language_code = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertLanguageValue(final LanguageValue data) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // block rolls the insert back before the exception reaches the caller.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLanguageValue.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertLanguageValues(final List<LanguageValue> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction, so a conflict on any element undoes the rows
      // already inserted from that list. An empty list inserts nothing and commits an empty
      // transaction.
      __insertionAdapterOfLanguageValue.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertConfig(final Config data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A Config with id 0 gets its key assigned by the database through nullif; the passed
      // object's id field is not updated here.
      __insertionAdapterOfConfig.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertLanguageFlag(final LanguageFlag data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLanguageFlag.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateConfig(final Config data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, which is ignored here, so an update that
      // matches no row fails silently.
      __updateAdapterOfConfig.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateLanguageFlag(final LanguageFlag data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A LanguageFlag with a null id passes through without error but changes no row, as
      // explained at the adapter's SQL.
      __updateAdapterOfLanguageFlag.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateLanguageValue(final String language_code, final String value,
      final String translation) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before binding and released in the finally block after
    // endTransaction, so it is returned even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLanguageValue.acquire();
    int _argIndex = 1;
    // Binds translation first, because it is the SET value and the first placeholder in the SQL.
    if (translation == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, translation);
    }
    // value and language_code fill the two WHERE placeholders in the SQL's order. A null in either
    // one makes the comparison never true, so no row is updated.
    _argIndex = 2;
    if (value == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, value);
    }
    _argIndex = 3;
    if (language_code == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, language_code);
    }
    // Only execution runs inside the transaction; binding happened before, on the acquired
    // statement.
    __db.beginTransaction();
    try {
      // Updates every row matching both value and language_code, not just one; the number of rows
      // changed is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing after endTransaction lets the next caller reuse the same compiled statement.
      __preparedStmtOfUpdateLanguageValue.release(_stmt);
    }
  }

  @Override
  public void deleteAllLanguageValues() {
    __db.assertNotSuspendingTransaction();
    // Same acquire, execute and release shape as the other delete methods, with no arguments to
    // bind.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllLanguageValues.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllLanguageValues.release(_stmt);
    }
  }

  @Override
  public void deleteAllLanguageValuesByCode(final String language_code) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllLanguageValuesByCode.acquire();
    int _argIndex = 1;
    // A null code is bound as NULL, which deletes nothing, as noted at the statement's SQL.
    if (language_code == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, language_code);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllLanguageValuesByCode.release(_stmt);
    }
  }

  @Override
  public void deleteAllConfig() {
    __db.assertNotSuspendingTransaction();
    // Clears the whole Config table in one statement inside a transaction.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllConfig.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllConfig.release(_stmt);
    }
  }

  @Override
  public void deleteConfigByName(final String value_name) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteConfigByName.acquire();
    int _argIndex = 1;
    // A null name deletes no row, since value_name = NULL never matches.
    if (value_name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, value_name);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteConfigByName.release(_stmt);
    }
  }

  @Override
  public void deleteAllLanguageFlags() {
    __db.assertNotSuspendingTransaction();
    // Clears every LanguageFlag row through the shared statement, then releases it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllLanguageFlags.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllLanguageFlags.release(_stmt);
    }
  }

  @Override
  public void deleteLanguageFlagByCode(final String language_code) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLanguageFlagByCode.acquire();
    int _argIndex = 1;
    // Null binds NULL and so matches no flag row.
    if (language_code == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, language_code);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteLanguageFlagByCode.release(_stmt);
    }
  }

  @Override
  public List<LanguageValue> selectLanguageValueByCode(final String language_code) {
    // SQLite treats == the same as =, so this is a plain equality filter; a null code returns an
    // empty list.
    final String _sql = "SELECT * FROM LanguageValue WHERE language_code == ?";
    // The second argument is the number of placeholders in the SQL; the query object is released
    // in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (language_code == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, language_code);
    }
    __db.assertNotSuspendingTransaction();
    // The false argument asks for no copy of the cursor, and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once before the loop; a missing column throws
      // IllegalArgumentException instead of reading the wrong index.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfTranslation = CursorUtil.getColumnIndexOrThrow(_cursor, "translation");
      final int _cursorIndexOfLanguageCode = CursorUtil.getColumnIndexOrThrow(_cursor, "language_code");
      final int _cursorIndexOfLanguageName = CursorUtil.getColumnIndexOrThrow(_cursor, "language_name");
      // The list is sized from the row count, and a query with no matches returns an empty list
      // rather than null.
      final List<LanguageValue> _result = new ArrayList<LanguageValue>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LanguageValue _item;
        final String _tmpValue;
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _tmpValue = null;
        } else {
          _tmpValue = _cursor.getString(_cursorIndexOfValue);
        }
        final String _tmpTranslation;
        if (_cursor.isNull(_cursorIndexOfTranslation)) {
          _tmpTranslation = null;
        } else {
          _tmpTranslation = _cursor.getString(_cursorIndexOfTranslation);
        }
        final String _tmpLanguage_code;
        if (_cursor.isNull(_cursorIndexOfLanguageCode)) {
          _tmpLanguage_code = null;
        } else {
          _tmpLanguage_code = _cursor.getString(_cursorIndexOfLanguageCode);
        }
        final String _tmpLanguage_name;
        if (_cursor.isNull(_cursorIndexOfLanguageName)) {
          _tmpLanguage_name = null;
        } else {
          _tmpLanguage_name = _cursor.getString(_cursorIndexOfLanguageName);
        }
        // The constructor takes the four data columns only, so the id is read separately and
        // applied through setId.
        _item = new LanguageValue(_tmpValue,_tmpTranslation,_tmpLanguage_code,_tmpLanguage_name);
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LanguageValue selectLanguageValueByCode(final String language_code, final String value) {
    // With LIMIT 1 and no ORDER BY, the row returned is not defined when several rows share both
    // code and value.
    final String _sql = "SELECT * FROM LanguageValue WHERE language_code == ? AND value = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (language_code == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, language_code);
    }
    _argIndex = 2;
    if (value == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, value);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfTranslation = CursorUtil.getColumnIndexOrThrow(_cursor, "translation");
      final int _cursorIndexOfLanguageCode = CursorUtil.getColumnIndexOrThrow(_cursor, "language_code");
      final int _cursorIndexOfLanguageName = CursorUtil.getColumnIndexOrThrow(_cursor, "language_name");
      final LanguageValue _result;
      // moveToFirst returns false when no row matches, and the method then returns null.
      if(_cursor.moveToFirst()) {
        final String _tmpValue;
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _tmpValue = null;
        } else {
          _tmpValue = _cursor.getString(_cursorIndexOfValue);
        }
        final String _tmpTranslation;
        if (_cursor.isNull(_cursorIndexOfTranslation)) {
          _tmpTranslation = null;
        } else {
          _tmpTranslation = _cursor.getString(_cursorIndexOfTranslation);
        }
        final String _tmpLanguage_code;
        if (_cursor.isNull(_cursorIndexOfLanguageCode)) {
          _tmpLanguage_code = null;
        } else {
          _tmpLanguage_code = _cursor.getString(_cursorIndexOfLanguageCode);
        }
        final String _tmpLanguage_name;
        if (_cursor.isNull(_cursorIndexOfLanguageName)) {
          _tmpLanguage_name = null;
        } else {
          _tmpLanguage_name = _cursor.getString(_cursorIndexOfLanguageName);
        }
        _result = new LanguageValue(_tmpValue,_tmpTranslation,_tmpLanguage_code,_tmpLanguage_name);
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> selectLanguageCodes() {
    // DISTINCT collapses repeated codes, and all NULL codes appear as a single null element in the
    // list.
    final String _sql = "SELECT DISTINCT language_code FROM LanguageValue";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Index 0 is used directly because the query selects exactly one column.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String selectLanguageNameByCode(final String language_code) {
    // LIMIT 1 takes the name from whichever matching row comes first; rows for the same code are
    // assumed to share a name.
    final String _sql = "SELECT language_name FROM LanguageValue WHERE language_code = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (language_code == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, language_code);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      // Returns null both when no row matches and when the matched name is NULL, so callers cannot
      // tell these two cases apart.
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Config selectConfigByName(final String value_name) {
    // Looks up a Config by name; if several rows share the name, only one of them is returned.
    final String _sql = "SELECT * FROM Config WHERE value_name = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (value_name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, value_name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfValueName = CursorUtil.getColumnIndexOrThrow(_cursor, "value_name");
      final int _cursorIndexOfValueStr = CursorUtil.getColumnIndexOrThrow(_cursor, "value_str");
      final int _cursorIndexOfValueInt = CursorUtil.getColumnIndexOrThrow(_cursor, "value_int");
      final Config _result;
      if(_cursor.moveToFirst()) {
        final String _tmpValue_name;
        if (_cursor.isNull(_cursorIndexOfValueName)) {
          _tmpValue_name = null;
        } else {
          _tmpValue_name = _cursor.getString(_cursorIndexOfValueName);
        }
        final String _tmpValue_str;
        if (_cursor.isNull(_cursorIndexOfValueStr)) {
          _tmpValue_str = null;
        } else {
          _tmpValue_str = _cursor.getString(_cursorIndexOfValueStr);
        }
        // value_int is boxed, so a NULL column stays null instead of becoming 0.
        final Long _tmpValue_int;
        if (_cursor.isNull(_cursorIndexOfValueInt)) {
          _tmpValue_int = null;
        } else {
          _tmpValue_int = _cursor.getLong(_cursorIndexOfValueInt);
        }
        _result = new Config(_tmpValue_name,_tmpValue_str,_tmpValue_int);
        // The id is read without a null check, which matches the insert and update adapters that
        // also bind it without one.
        _result.id = _cursor.getLong(_cursorIndexOfId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<LanguageFlag> selectLanguageFlags() {
    // Sorted ascending by language_name; SQLite places NULL names first.
    final String _sql = "SELECT * FROM LanguageFlag ORDER by language_name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLanguageCode = CursorUtil.getColumnIndexOrThrow(_cursor, "language_code");
      final int _cursorIndexOfLanguageName = CursorUtil.getColumnIndexOrThrow(_cursor, "language_name");
      final int _cursorIndexOfFlagImageLink = CursorUtil.getColumnIndexOrThrow(_cursor, "flag_image_link");
      final int _cursorIndexOfCircleImageLink = CursorUtil.getColumnIndexOrThrow(_cursor, "circle_image_link");
      // An empty table yields an empty list, not null.
      final List<LanguageFlag> _result = new ArrayList<LanguageFlag>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LanguageFlag _item;
        final String _tmpLanguage_code;
        if (_cursor.isNull(_cursorIndexOfLanguageCode)) {
          _tmpLanguage_code = null;
        } else {
          _tmpLanguage_code = _cursor.getString(_cursorIndexOfLanguageCode);
        }
        final String _tmpLanguage_name;
        if (_cursor.isNull(_cursorIndexOfLanguageName)) {
          _tmpLanguage_name = null;
        } else {
          _tmpLanguage_name = _cursor.getString(_cursorIndexOfLanguageName);
        }
        final String _tmpFlag_image_link;
        if (_cursor.isNull(_cursorIndexOfFlagImageLink)) {
          _tmpFlag_image_link = null;
        } else {
          _tmpFlag_image_link = _cursor.getString(_cursorIndexOfFlagImageLink);
        }
        final String _tmpCircle_image_link;
        if (_cursor.isNull(_cursorIndexOfCircleImageLink)) {
          _tmpCircle_image_link = null;
        } else {
          _tmpCircle_image_link = _cursor.getString(_cursorIndexOfCircleImageLink);
        }
        _item = new LanguageFlag(_tmpLanguage_code,_tmpLanguage_name,_tmpFlag_image_link,_tmpCircle_image_link);
        // The flag id is nullable, so a NULL column is kept as null instead of being read as a
        // number.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LanguageFlag selectLanguageFlagsByLanguageCode(final String code) {
    // Returns at most one flag for the code; when several rows share the code, which one comes
    // back is not defined.
    final String _sql = "SELECT * FROM LanguageFlag WHERE language_code = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (code == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, code);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLanguageCode = CursorUtil.getColumnIndexOrThrow(_cursor, "language_code");
      final int _cursorIndexOfLanguageName = CursorUtil.getColumnIndexOrThrow(_cursor, "language_name");
      final int _cursorIndexOfFlagImageLink = CursorUtil.getColumnIndexOrThrow(_cursor, "flag_image_link");
      final int _cursorIndexOfCircleImageLink = CursorUtil.getColumnIndexOrThrow(_cursor, "circle_image_link");
      final LanguageFlag _result;
      // No matching row leaves the result null.
      if(_cursor.moveToFirst()) {
        final String _tmpLanguage_code;
        if (_cursor.isNull(_cursorIndexOfLanguageCode)) {
          _tmpLanguage_code = null;
        } else {
          _tmpLanguage_code = _cursor.getString(_cursorIndexOfLanguageCode);
        }
        final String _tmpLanguage_name;
        if (_cursor.isNull(_cursorIndexOfLanguageName)) {
          _tmpLanguage_name = null;
        } else {
          _tmpLanguage_name = _cursor.getString(_cursorIndexOfLanguageName);
        }
        final String _tmpFlag_image_link;
        if (_cursor.isNull(_cursorIndexOfFlagImageLink)) {
          _tmpFlag_image_link = null;
        } else {
          _tmpFlag_image_link = _cursor.getString(_cursorIndexOfFlagImageLink);
        }
        final String _tmpCircle_image_link;
        if (_cursor.isNull(_cursorIndexOfCircleImageLink)) {
          _tmpCircle_image_link = null;
        } else {
          _tmpCircle_image_link = _cursor.getString(_cursorIndexOfCircleImageLink);
        }
        _result = new LanguageFlag(_tmpLanguage_code,_tmpLanguage_name,_tmpFlag_image_link,_tmpCircle_image_link);
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getLong(_cursorIndexOfId);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reports that this store needs no type converters, because every column maps to a String or a
   * Long.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
