/*
 * Implements SleepDao on a RoomDatabase by turning SleepModel objects into rows of the sleep_model
 * table and back. The constructor builds one helper per write path: an insert adapter, delete and
 * update adapters keyed on the date column, and a shared statement that empties the table. Each
 * public write method runs its helper inside its own transaction. Dates pass through a single
 * Converter in both directions and are stored as a nullable long. getAll reads every row through a
 * pooled query and rebuilds one SleepModel per row, setting all fifteen fields.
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

public class SleepDao_Impl implements SleepDao {
  /**
   * Every statement runs against this database, and it also opens and ends the transaction around
   * each write method.
   */
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<SleepModel> __insertionAdapterOfSleepModel;

  /**
   * The insert, delete and update bindings and getAll all use this one instance, so a date is
   * written and read back through the same calendarToLong/longToCalendar pair.
   */
  public final Converter __converter = new Converter();

  /**
   * The WHERE clause of this adapter matches on date alone, so delete(item) ignores every other
   * field of the item.
   */
  public final EntityDeletionOrUpdateAdapter<SleepModel> __deletionAdapterOfSleepModel;

  public final EntityDeletionOrUpdateAdapter<SleepModel> __updateAdapterOfSleepModel;

  /**
   * Compiled once and reused across calls to delete(); each use must acquire it and release it
   * afterwards.
   */
  public final SharedSQLiteStatement __preparedStmtOfDelete;

  public SleepDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSleepModel = new EntityInsertionAdapter<SleepModel>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that collides with an existing one on a uniqueness constraint
        // replaces it instead of making the insert fail.
        return "INSERT OR REPLACE INTO `sleep_model`(`mobile`,`fullSleepTime`,`awakeSleepPercent`,`shallowSleepPercent`,`deepSleepPercent`,`fallSleepTime`,`secondStageTime`,`deepSleepTime`,`shallowSleepTime`,`awakeTime`,`awakeCount`,`startSleepHour`,`startSleepMinute`,`sqi`,`date`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SleepModel value) {
        // Only mobile and date get a bindNull branch; the other fields are bound without any null
        // check.
        if (value.getMobile() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMobile());
        }
        stmt.bindLong(2, value.getFullSleepTime());
        // The three percentages are widened to double for binding and read back with getFloat in
        // getAll, so they round-trip at float precision.
        stmt.bindDouble(3, value.getAwakeSleepPercent());
        stmt.bindDouble(4, value.getShallowSleepPercent());
        stmt.bindDouble(5, value.getDeepSleepPercent());
        stmt.bindLong(6, value.getFallSleepTime());
        stmt.bindLong(7, value.getSecondStageTime());
        stmt.bindLong(8, value.getDeepSleepTime());
        stmt.bindLong(9, value.getShallowSleepTime());
        stmt.bindLong(10, value.getAwakeTime());
        stmt.bindLong(11, value.getAwakeCount());
        stmt.bindLong(12, value.getStartSleepHour());
        stmt.bindLong(13, value.getStartSleepMinute());
        stmt.bindDouble(14, value.getSqi());
        final Long _tmp;
        // The Converter can return null, and then column 15 is stored as SQL NULL, which getAll
        // later passes back to longToCalendar as null.
        _tmp = __converter.calendarToLong(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, _tmp);
        }
      }
    };
    this.__deletionAdapterOfSleepModel = new EntityDeletionOrUpdateAdapter<SleepModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `sleep_model` WHERE `date` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SleepModel value) {
        final Long _tmp;
        _tmp = __converter.calendarToLong(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, _tmp);
        }
      }
    };
    this.__updateAdapterOfSleepModel = new EntityDeletionOrUpdateAdapter<SleepModel>(__db) {
      @Override
      public String createQuery() {
        // There are sixteen placeholders: 1 to 15 follow the insert column order and 16 is the
        // WHERE key. Placeholders 15 and 16 both come from getDate(), so this statement can only
        // rewrite the row that already has this date and never moves a row to a new date. Under OR
        // ABORT, a constraint violation makes the adapter call throw.
        return "UPDATE OR ABORT `sleep_model` SET `mobile` = ?,`fullSleepTime` = ?,`awakeSleepPercent` = ?,`shallowSleepPercent` = ?,`deepSleepPercent` = ?,`fallSleepTime` = ?,`secondStageTime` = ?,`deepSleepTime` = ?,`shallowSleepTime` = ?,`awakeTime` = ?,`awakeCount` = ?,`startSleepHour` = ?,`startSleepMinute` = ?,`sqi` = ?,`date` = ? WHERE `date` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SleepModel value) {
        if (value.getMobile() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMobile());
        }
        stmt.bindLong(2, value.getFullSleepTime());
        stmt.bindDouble(3, value.getAwakeSleepPercent());
        stmt.bindDouble(4, value.getShallowSleepPercent());
        stmt.bindDouble(5, value.getDeepSleepPercent());
        stmt.bindLong(6, value.getFallSleepTime());
        stmt.bindLong(7, value.getSecondStageTime());
        stmt.bindLong(8, value.getDeepSleepTime());
        stmt.bindLong(9, value.getShallowSleepTime());
        stmt.bindLong(10, value.getAwakeTime());
        stmt.bindLong(11, value.getAwakeCount());
        stmt.bindLong(12, value.getStartSleepHour());
        stmt.bindLong(13, value.getStartSleepMinute());
        stmt.bindDouble(14, value.getSqi());
        final Long _tmp;
        _tmp = __converter.calendarToLong(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, _tmp);
        }
        // the date is bound again as the key of the WHERE clause
        final Long _tmp_1;
        _tmp_1 = __converter.calendarToLong(value.getDate());
        if (_tmp_1 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, _tmp_1);
        }
      }
    };
    // The query has no parameters, so the same compiled statement can be reused without rebinding.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM sleep_model";
        return _query;
      }
    };
  }

  @Override
  public long insert(SleepModel item) {
    // If insertAndReturnId throws, setTransactionSuccessful is skipped and endTransaction in the
    // finally block rolls the insert back. On success the method returns the rowid of the written
    // row.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfSleepModel.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(SleepModel item) {
    __db.beginTransaction();
    try {
      // handle returns how many rows the DELETE removed: for example 0 when no row has the item's
      // date and 1 when one does.
      int _total = __deletionAdapterOfSleepModel.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(SleepModel item) {
    __db.beginTransaction();
    try {
      // Returns the number of rows changed. A result of 0 means no row had this date, because
      // update never inserts.
      int _total = __updateAdapterOfSleepModel.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    // The statement is acquired before the transaction begins and released in the finally block
    // after it ends, so it is handed back even when executeUpdateDelete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // The count of deleted rows is discarded, because this delete() returns nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<SleepModel> getAll() {
    final String _sql = "select * from sleep_model";
    // The query has no placeholders, so it takes zero bind arguments. The pooled query is released
    // only after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);

    // No transaction is opened for this read.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop, so the column order of
      // select * does not matter. If a column is missing, getColumnIndexOrThrow throws before any
      // row is read.
      final int _cursorIndexOfMobile = _cursor.getColumnIndexOrThrow("mobile");
      final int _cursorIndexOfFullSleepTime = _cursor.getColumnIndexOrThrow("fullSleepTime");
      final int _cursorIndexOfAwakeSleepPercent = _cursor.getColumnIndexOrThrow("awakeSleepPercent");
      final int _cursorIndexOfShallowSleepPercent = _cursor.getColumnIndexOrThrow("shallowSleepPercent");
      final int _cursorIndexOfDeepSleepPercent = _cursor.getColumnIndexOrThrow("deepSleepPercent");
      final int _cursorIndexOfFallSleepTime = _cursor.getColumnIndexOrThrow("fallSleepTime");
      final int _cursorIndexOfSecondStageTime = _cursor.getColumnIndexOrThrow("secondStageTime");
      final int _cursorIndexOfDeepSleepTime = _cursor.getColumnIndexOrThrow("deepSleepTime");
      final int _cursorIndexOfShallowSleepTime = _cursor.getColumnIndexOrThrow("shallowSleepTime");
      final int _cursorIndexOfAwakeTime = _cursor.getColumnIndexOrThrow("awakeTime");
      final int _cursorIndexOfAwakeCount = _cursor.getColumnIndexOrThrow("awakeCount");
      final int _cursorIndexOfStartSleepHour = _cursor.getColumnIndexOrThrow("startSleepHour");
      final int _cursorIndexOfStartSleepMinute = _cursor.getColumnIndexOrThrow("startSleepMinute");
      final int _cursorIndexOfSqi = _cursor.getColumnIndexOrThrow("sqi");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      // The list is presized to the row count. An empty table gives an empty list, never null.
      final List<SleepModel> _result = new ArrayList<SleepModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SleepModel _item;
        _item = new SleepModel();
        final String _tmpMobile;
        // getString returns null for a NULL column, which matches the bindNull written on insert.
        _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
        _item.setMobile(_tmpMobile);
        final int _tmpFullSleepTime;
        _tmpFullSleepTime = _cursor.getInt(_cursorIndexOfFullSleepTime);
        _item.setFullSleepTime(_tmpFullSleepTime);
        final float _tmpAwakeSleepPercent;
        _tmpAwakeSleepPercent = _cursor.getFloat(_cursorIndexOfAwakeSleepPercent);
        _item.setAwakeSleepPercent(_tmpAwakeSleepPercent);
        final float _tmpShallowSleepPercent;
        _tmpShallowSleepPercent = _cursor.getFloat(_cursorIndexOfShallowSleepPercent);
        _item.setShallowSleepPercent(_tmpShallowSleepPercent);
        final float _tmpDeepSleepPercent;
        _tmpDeepSleepPercent = _cursor.getFloat(_cursorIndexOfDeepSleepPercent);
        _item.setDeepSleepPercent(_tmpDeepSleepPercent);
        final int _tmpFallSleepTime;
        _tmpFallSleepTime = _cursor.getInt(_cursorIndexOfFallSleepTime);
        _item.setFallSleepTime(_tmpFallSleepTime);
        final int _tmpSecondStageTime;
        _tmpSecondStageTime = _cursor.getInt(_cursorIndexOfSecondStageTime);
        _item.setSecondStageTime(_tmpSecondStageTime);
        final int _tmpDeepSleepTime;
        _tmpDeepSleepTime = _cursor.getInt(_cursorIndexOfDeepSleepTime);
        _item.setDeepSleepTime(_tmpDeepSleepTime);
        final int _tmpShallowSleepTime;
        _tmpShallowSleepTime = _cursor.getInt(_cursorIndexOfShallowSleepTime);
        _item.setShallowSleepTime(_tmpShallowSleepTime);
        final int _tmpAwakeTime;
        _tmpAwakeTime = _cursor.getInt(_cursorIndexOfAwakeTime);
        _item.setAwakeTime(_tmpAwakeTime);
        final int _tmpAwakeCount;
        _tmpAwakeCount = _cursor.getInt(_cursorIndexOfAwakeCount);
        _item.setAwakeCount(_tmpAwakeCount);
        final int _tmpStartSleepHour;
        _tmpStartSleepHour = _cursor.getInt(_cursorIndexOfStartSleepHour);
        _item.setStartSleepHour(_tmpStartSleepHour);
        final int _tmpStartSleepMinute;
        _tmpStartSleepMinute = _cursor.getInt(_cursorIndexOfStartSleepMinute);
        _item.setStartSleepMinute(_tmpStartSleepMinute);
        final double _tmpSqi;
        _tmpSqi = _cursor.getDouble(_cursorIndexOfSqi);
        _item.setSqi(_tmpSqi);
        final Long _tmp;
        // Date is the only column checked for NULL. getLong cannot return null, so this check is
        // what lets a stored NULL reach longToCalendar as null.
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDate);
        }
        final java.util.Calendar _tmpDate;
        _tmpDate = __converter.longToCalendar(_tmp);
        _item.setDate(_tmpDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is returned to its pool, both on a normal return and
      // when an exception is thrown.
      _cursor.close();
      _statement.release();
    }
  }
}
