/*
 * Persists UserSystemDataModel rows in the user_system_data table through Room: the constructor
 * builds four SQL statements tied to the shared RoomDatabase, and the public methods run them.
 * Insert, single-row delete and update each open a transaction and hand the item to an adapter
 * that binds its fields. They then mark the transaction successful and end it in finally, so an
 * exception rolls the write back. The no-argument delete clears the whole table with a reused
 * shared statement, and getAll reads every row back into new model objects. Column order in the
 * SQL strings and the bind indexes must stay in step.
 */
package com.caltetix.biobridge.newsdk;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class UserSystemDataDao_Impl implements UserSystemDataDao {
  /**
   * Database that every adapter and query runs against; the public methods open and close
   * transactions on it.
   */
  public final RoomDatabase __db;

  /**
   * Binds all ten columns into an INSERT OR REPLACE, so a conflict on a unique column replaces the
   * stored row instead of failing.
   */
  public final EntityInsertionAdapter __insertionAdapterOfUserSystemDataModel;

  /**
   * Removes the row whose mobile equals the item's mobile; the item's other fields play no part.
   */
  public final EntityDeletionOrUpdateAdapter __deletionAdapterOfUserSystemDataModel;

  /**
   * Rewrites every column of the row whose mobile matches the item, aborting the statement on a
   * constraint conflict.
   */
  public final EntityDeletionOrUpdateAdapter __updateAdapterOfUserSystemDataModel;

  /**
   * Table-wide DELETE, acquired and released around each call of delete() so one compiled
   * statement is reused.
   */
  public final SharedSQLiteStatement __preparedStmtOfDelete;

  public UserSystemDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserSystemDataModel = new EntityInsertionAdapter<UserSystemDataModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `user_system_data`(`allDayHrvCondition`,`realHrvCondition`,`handShowCondition`,`screenSaverTime`,`appVersion`,`smartWatchVersion`,`bleName`,`overSeaLineOpenCondition`,`lastBmiUpdateTime`,`mobile`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserSystemDataModel value) {
        // Placeholders are 1-based and follow the column list in the query; null strings go
        // through bindNull because Android's bindString throws on null.
        if (value.getAllDayHrvCondition() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAllDayHrvCondition());
        }
        if (value.getRealHrvCondition() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRealHrvCondition());
        }
        if (value.getHandShowCondition() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getHandShowCondition());
        }
        // screenSaverTime is bound as a long with no null check, and getAll reads it back with
        // getInt.
        stmt.bindLong(4, value.getScreenSaverTime());
        if (value.getAppVersion() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAppVersion());
        }
        if (value.getSmartWatchVersion() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSmartWatchVersion());
        }
        if (value.getBleName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getBleName());
        }
        if (value.getOverSeaLineOpenCondition() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getOverSeaLineOpenCondition());
        }
        if (value.getLastBmiUpdateTime() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLastBmiUpdateTime());
        }
        if (value.getMobile() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getMobile());
        }
      }
    };
    this.__deletionAdapterOfUserSystemDataModel = new EntityDeletionOrUpdateAdapter<UserSystemDataModel>(__db) {
      @Override
      public String createQuery() {
        // A null mobile binds NULL, and since mobile = NULL is never true in SQL, no row is
        // deleted in that case.
        return "DELETE FROM `user_system_data` WHERE `mobile` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserSystemDataModel value) {
        if (value.getMobile() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMobile());
        }
      }
    };
    this.__updateAdapterOfUserSystemDataModel = new EntityDeletionOrUpdateAdapter<UserSystemDataModel>(__db) {
      @Override
      public String createQuery() {
        // Ten SET placeholders plus an eleventh for the WHERE key; the item's mobile fills both
        // the new value and the key, so this update can never move a row to a different mobile.
        return "UPDATE OR ABORT `user_system_data` SET `allDayHrvCondition` = ?,`realHrvCondition` = ?,`handShowCondition` = ?,`screenSaverTime` = ?,`appVersion` = ?,`smartWatchVersion` = ?,`bleName` = ?,`overSeaLineOpenCondition` = ?,`lastBmiUpdateTime` = ?,`mobile` = ? WHERE `mobile` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserSystemDataModel value) {
        if (value.getAllDayHrvCondition() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAllDayHrvCondition());
        }
        if (value.getRealHrvCondition() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRealHrvCondition());
        }
        if (value.getHandShowCondition() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getHandShowCondition());
        }
        stmt.bindLong(4, value.getScreenSaverTime());
        if (value.getAppVersion() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAppVersion());
        }
        if (value.getSmartWatchVersion() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSmartWatchVersion());
        }
        if (value.getBleName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getBleName());
        }
        if (value.getOverSeaLineOpenCondition() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getOverSeaLineOpenCondition());
        }
        if (value.getLastBmiUpdateTime() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLastBmiUpdateTime());
        }
        if (value.getMobile() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getMobile());
        }
        // key for the WHERE clause
        if (value.getMobile() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getMobile());
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause: every row is removed whatever its mobile.
        final String _query = "DELETE FROM user_system_data";
        return _query;
      }
    };
  }

  @Override
  public long insert(final UserSystemDataModel item) {
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // insert back; otherwise the rowid reported by the insert is returned.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfUserSystemDataModel.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final UserSystemDataModel item) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows changed, so 0 means no stored row had this mobile and 1
      // means one row was removed.
      _total += __deletionAdapterOfUserSystemDataModel.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final UserSystemDataModel item) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // Returns 0 when no stored row has the item's mobile; a missing row is not inserted.
      _total += __updateAdapterOfUserSystemDataModel.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    // The statement is acquired before the transaction and released in finally after it ends, so
    // the shared statement is handed back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<UserSystemDataModel> getAll() {
    final String _sql = "select * from user_system_data";
    // Zero bind arguments; the query object is released in finally together with the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are looked up once by name so the loop does not depend on the column order of
      // select *; a missing column throws IllegalArgumentException before any row is read.
      final int _cursorIndexOfAllDayHrvCondition = _cursor.getColumnIndexOrThrow("allDayHrvCondition");
      final int _cursorIndexOfRealHrvCondition = _cursor.getColumnIndexOrThrow("realHrvCondition");
      final int _cursorIndexOfHandShowCondition = _cursor.getColumnIndexOrThrow("handShowCondition");
      final int _cursorIndexOfScreenSaverTime = _cursor.getColumnIndexOrThrow("screenSaverTime");
      final int _cursorIndexOfAppVersion = _cursor.getColumnIndexOrThrow("appVersion");
      final int _cursorIndexOfSmartWatchVersion = _cursor.getColumnIndexOrThrow("smartWatchVersion");
      final int _cursorIndexOfBleName = _cursor.getColumnIndexOrThrow("bleName");
      final int _cursorIndexOfOverSeaLineOpenCondition = _cursor.getColumnIndexOrThrow("overSeaLineOpenCondition");
      final int _cursorIndexOfLastBmiUpdateTime = _cursor.getColumnIndexOrThrow("lastBmiUpdateTime");
      final int _cursorIndexOfMobile = _cursor.getColumnIndexOrThrow("mobile");
      // Sized to the row count; an empty table yields an empty list, never null.
      final List<UserSystemDataModel> _result = new ArrayList<UserSystemDataModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserSystemDataModel _item;
        _item = new UserSystemDataModel();
        final String _tmpAllDayHrvCondition;
        // getString returns null for SQL NULL, so null string fields round-trip as null.
        _tmpAllDayHrvCondition = _cursor.getString(_cursorIndexOfAllDayHrvCondition);
        _item.setAllDayHrvCondition(_tmpAllDayHrvCondition);
        final String _tmpRealHrvCondition;
        _tmpRealHrvCondition = _cursor.getString(_cursorIndexOfRealHrvCondition);
        _item.setRealHrvCondition(_tmpRealHrvCondition);
        final String _tmpHandShowCondition;
        _tmpHandShowCondition = _cursor.getString(_cursorIndexOfHandShowCondition);
        _item.setHandShowCondition(_tmpHandShowCondition);
        final int _tmpScreenSaverTime;
        // getInt returns 0 for a NULL column, so a stored NULL here reads back as 0.
        _tmpScreenSaverTime = _cursor.getInt(_cursorIndexOfScreenSaverTime);
        _item.setScreenSaverTime(_tmpScreenSaverTime);
        final String _tmpAppVersion;
        _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
        _item.setAppVersion(_tmpAppVersion);
        final String _tmpSmartWatchVersion;
        _tmpSmartWatchVersion = _cursor.getString(_cursorIndexOfSmartWatchVersion);
        _item.setSmartWatchVersion(_tmpSmartWatchVersion);
        final String _tmpBleName;
        _tmpBleName = _cursor.getString(_cursorIndexOfBleName);
        _item.setBleName(_tmpBleName);
        final String _tmpOverSeaLineOpenCondition;
        _tmpOverSeaLineOpenCondition = _cursor.getString(_cursorIndexOfOverSeaLineOpenCondition);
        _item.setOverSeaLineOpenCondition(_tmpOverSeaLineOpenCondition);
        final String _tmpLastBmiUpdateTime;
        _tmpLastBmiUpdateTime = _cursor.getString(_cursorIndexOfLastBmiUpdateTime);
        _item.setLastBmiUpdateTime(_tmpLastBmiUpdateTime);
        final String _tmpMobile;
        _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
        _item.setMobile(_tmpMobile);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
