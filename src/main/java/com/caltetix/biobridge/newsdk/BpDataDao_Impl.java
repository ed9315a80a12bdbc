/*
 * Runs bp_data's SQL for BpDataDao. The constructor prepares one adapter per statement, each write
 * method wraps its adapter call in a transaction, and getAll maps cursor rows back to BpDataModel.
 * Calendars pass through Converter as epoch milliseconds both when binding and when reading. The
 * date key written by insert is therefore the value that delete and update later match.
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
import java.util.Calendar;
import java.util.List;

/**
 * Room implementation of BpDataDao (table bp_data, keyed by date), in the form Room 1.1.1 generates.
 */
public class BpDataDao_Impl implements BpDataDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<BpDataModel> __insertionAdapterOfBpDataModel;

  /**
   * Each adapter's bind reads this field only when a statement runs, and Java runs field
   * initialisers before the constructor body, so it is set in time.
   */
  public final Converter __converter = new Converter();

  public final EntityDeletionOrUpdateAdapter<BpDataModel> __deletionAdapterOfBpDataModel;

  public final EntityDeletionOrUpdateAdapter<BpDataModel> __updateAdapterOfBpDataModel;

  /**
   * Clears the whole table; delete() borrows it and hands it back after each use.
   */
  public final SharedSQLiteStatement __preparedStmtOfDelete;

  public BpDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBpDataModel = new EntityInsertionAdapter<BpDataModel>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: a reading whose date already exists removes the old row before the new one
        // goes in.
        return "INSERT OR REPLACE INTO `bp_data`(`mobile`,`dbp`,`sbp`,`date`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BpDataModel value) {
        // Parameter numbers follow the column list above: 1 mobile, 2 dbp, 3 sbp, 4 date.
        if (value.getMobile() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMobile());
        }
        stmt.bindLong(2, value.getDbp());
        stmt.bindLong(3, value.getSbp());
        final Long _tmp;
        // The date key is bound as epoch millis; a null Calendar would bind NULL.
        _tmp = __converter.calendarToLong(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
      }
    };
    this.__deletionAdapterOfBpDataModel = new EntityDeletionOrUpdateAdapter<BpDataModel>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by date alone, so deleting a model removes whichever row has that time,
        // whatever its other fields hold.
        return "DELETE FROM `bp_data` WHERE `date` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BpDataModel value) {
        final Long _tmp;
        _tmp = __converter.calendarToLong(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, _tmp);
        }
      }
    };
    this.__updateAdapterOfBpDataModel = new EntityDeletionOrUpdateAdapter<BpDataModel>(__db) {
      @Override
      public String createQuery() {
        // The date is bound twice, to SET and to WHERE, so update rewrites the row with the same
        // date but cannot move it to another date; OR ABORT stops the statement on a constraint
        // conflict.
        return "UPDATE OR ABORT `bp_data` SET `mobile` = ?,`dbp` = ?,`sbp` = ?,`date` = ? WHERE `date` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BpDataModel value) {
        if (value.getMobile() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMobile());
        }
        stmt.bindLong(2, value.getDbp());
        stmt.bindLong(3, value.getSbp());
        final Long _tmp;
        _tmp = __converter.calendarToLong(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = __converter.calendarToLong(value.getDate());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM bp_data";
        return _query;
      }
    };
  }

  @Override
  public long insert(final BpDataModel item) {
    __db.beginTransaction();
    try {
      // Returns SQLite's row id of the inserted row.
      long _result = __insertionAdapterOfBpDataModel.insertAndReturnId(item);
      // Skipped when the adapter throws, so endTransaction then rolls the write back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final BpDataModel item) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the rows affected: 0 when no row has that date, otherwise 1, since date is
      // the key.
      _total +=__deletionAdapterOfBpDataModel.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final BpDataModel item) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // 0 means no row had that date; update never inserts one.
      _total +=__updateAdapterOfBpDataModel.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    // Borrowed before the transaction and returned in finally, after endTransaction, even if the
    // delete throws.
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
  public List<BpDataModel> getAll() {
    final String _sql = "select * from bp_data";
    // The query has no bind arguments, hence 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indices are looked up by name once; a missing column throws before any row is read.
      final int _cursorIndexOfMobile = _cursor.getColumnIndexOrThrow("mobile");
      final int _cursorIndexOfDbp = _cursor.getColumnIndexOrThrow("dbp");
      final int _cursorIndexOfSbp = _cursor.getColumnIndexOrThrow("sbp");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      // Sized to the row count; an empty table yields an empty list.
      final List<BpDataModel> _result = new ArrayList<BpDataModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BpDataModel _item;
        _item = new BpDataModel();
        final String _tmpMobile;
        _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
        _item.setMobile(_tmpMobile);
        final int _tmpDbp;
        _tmpDbp = _cursor.getInt(_cursorIndexOfDbp);
        _item.setDbp(_tmpDbp);
        final int _tmpSbp;
        _tmpSbp = _cursor.getInt(_cursorIndexOfSbp);
        _item.setSbp(_tmpSbp);
        final Calendar _tmpDate;
        final Long _tmp;
        // The NULL check keeps a missing date null through the converter instead of reading it as
        // 0.
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDate);
        }
        _tmpDate = __converter.longToCalendar(_tmp);
        _item.setDate(_tmpDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
