/*
 * Implements SportDao on a Room database for the sport_model table, turning SportModel objects
 * into rows and rows back into objects. Each model's Calendar date goes through the shared
 * Converter to a nullable Long on write and comes back the same way on read. Delete and update
 * find rows by that date. Each write runs inside a transaction on __db that commits only when its
 * statement finishes without throwing, while getAll reads outside a transaction and frees its
 * cursor and pooled query in every case.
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

public class SportDao_Impl implements SportDao {
  /**
   * Database that every adapter and statement here is bound to; it also supplies the transactions
   * that wrap each write.
   */
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<SportModel> __insertionAdapterOfSportModel;

  public final EntityDeletionOrUpdateAdapter<SportModel> __deletionAdapterOfSportModel;

  public final EntityDeletionOrUpdateAdapter<SportModel> __updateAdapterOfSportModel;

  public final SharedSQLiteStatement __preparedStmtOfDelete;

  public SportDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE means a row that clashes on a unique or key column is replaced rather than
    // rejected, so inserting the same key twice leaves one row holding the newer values.
    this.__insertionAdapterOfSportModel = new EntityInsertionAdapter<SportModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `sport_model`(`mobile`,`step`,`distance`,`calorie`,`stillCalorie`,`date`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SportModel value) {
        // Placeholders are 1-based and follow the column order in createQuery; mobile and date may
        // be null, and the four integer fields are bound as longs.
        if (value.getMobile() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMobile());
        }
        stmt.bindLong(2, value.getStep());
        stmt.bindLong(3, value.getDistance());
        stmt.bindLong(4, value.getCalorie());
        stmt.bindLong(5, value.getStillCalorie());
        final Long _tmp;
        // The date is stored as the Long the converter returns; a null result is bound as SQL
        // NULL.
        _tmp = __converter.calendarToLong(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
      }
    };
    this.__deletionAdapterOfSportModel = new EntityDeletionOrUpdateAdapter<SportModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `sport_model` WHERE `date` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SportModel value) {
        // A null date binds NULL, and `date = NULL` is never true in SQL, so such an item deletes
        // no rows and handle returns 0.
        final Long _tmp;
        _tmp = __converter.calendarToLong(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, _tmp);
        }
      }
    };
    this.__updateAdapterOfSportModel = new EntityDeletionOrUpdateAdapter<SportModel>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 6 and 7 both take the item's own date, so the row is found by its date and
        // keeps it; OR ABORT makes a constraint clash throw and undo only this statement.
        return "UPDATE OR ABORT `sport_model` SET `mobile` = ?,`step` = ?,`distance` = ?,`calorie` = ?,`stillCalorie` = ?,`date` = ? WHERE `date` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SportModel value) {
        if (value.getMobile() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMobile());
        }
        stmt.bindLong(2, value.getStep());
        stmt.bindLong(3, value.getDistance());
        stmt.bindLong(4, value.getCalorie());
        stmt.bindLong(5, value.getStillCalorie());
        final Long _tmp;
        _tmp = __converter.calendarToLong(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = __converter.calendarToLong(value.getDate());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_1);
        }
      }
    };
    // Compiled once and then reused through acquire and release by the no-argument delete().
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM sport_model";
        return _query;
      }
    };
  }

  /**
   * Field initializers run before the constructor body, so the converter already exists when the
   * adapters above are built, and their bind methods only use it later anyway.
   */
  public final Converter __converter = new Converter();

  @Override
  public List<SportModel> getAll() {
    final String _sql = "select * from sport_model";
    // The query has no bind arguments, so the pooled statement is acquired with 0 parameters.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once, outside the loop; getColumnIndexOrThrow throws if the
      // result lacks one of these columns.
      final int _cursorIndexOfMobile = _cursor.getColumnIndexOrThrow("mobile");
      final int _cursorIndexOfStep = _cursor.getColumnIndexOrThrow("step");
      final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("distance");
      final int _cursorIndexOfCalorie = _cursor.getColumnIndexOrThrow("calorie");
      final int _cursorIndexOfStillCalorie = _cursor.getColumnIndexOrThrow("stillCalorie");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      // The list is presized to the row count, and each row becomes one new SportModel in cursor
      // order; an empty table gives an empty list.
      final List<SportModel> _result = new ArrayList<SportModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SportModel _item;
        _item = new SportModel();
        final String _tmpMobile;
        _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
        _item.setMobile(_tmpMobile);
        final int _tmpStep;
        _tmpStep = _cursor.getInt(_cursorIndexOfStep);
        _item.setStep(_tmpStep);
        final int _tmpDistance;
        _tmpDistance = _cursor.getInt(_cursorIndexOfDistance);
        _item.setDistance(_tmpDistance);
        final int _tmpCalorie;
        _tmpCalorie = _cursor.getInt(_cursorIndexOfCalorie);
        _item.setCalorie(_tmpCalorie);
        final int _tmpStillCalorie;
        _tmpStillCalorie = _cursor.getInt(_cursorIndexOfStillCalorie);
        _item.setStillCalorie(_tmpStillCalorie);
        final Long _tmp;
        // The isNull check lets a missing date reach longToCalendar as null instead of as 0 from
        // getLong.
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDate);
        }
        _item.setDate(__converter.longToCalendar(_tmp));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long insert(final SportModel item) {
    // If insertAndReturnId throws, setTransactionSuccessful is skipped and endTransaction rolls
    // the insert back.
    __db.beginTransaction();
    try {
      // This is the SQLite row id of the inserted or replacing row.
      long _result = __insertionAdapterOfSportModel.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final SportModel item) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns how many rows the DELETE removed, which is 0 when no row has that date.
      _total += __deletionAdapterOfSportModel.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final SportModel item) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // This is the row count from the UPDATE, which is 0 when no row has the item's date.
      _total += __updateAdapterOfSportModel.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    // The statement is acquired before the transaction and released after it ends, so the shared
    // statement goes back even when executing fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // Removes every row in sport_model; the affected-row count it returns is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }
}
