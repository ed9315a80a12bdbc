/*
 * Maps SleepChartModel objects to and from rows of sleep_chart_model for the SleepChartDao calls.
 * The constructor builds one statement holder per write. Each holder keeps its SQL and binds an
 * item's fields to the ? placeholders in column order. The shared Converter turns the date
 * Calendar into the Long stored in the key column, and back again. Every write runs in its own
 * transaction on __db, and getAll walks a cursor over the whole table.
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
 * Room implementation of SleepChartDao (table sleep_chart_model, keyed by date), in the form Room 1.1.1 generates.
 */
public class SleepChartDao_Impl implements SleepChartDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<SleepChartModel> __insertionAdapterOfSleepChartModel;

  /**
   * One Converter serves every adapter and getAll, so dates are written and matched through the
   * same calendarToLong/longToCalendar pair.
   */
  public final Converter __converter = new Converter();

  public final EntityDeletionOrUpdateAdapter<SleepChartModel> __deletionAdapterOfSleepChartModel;

  public final EntityDeletionOrUpdateAdapter<SleepChartModel> __updateAdapterOfSleepChartModel;

  public final SharedSQLiteStatement __preparedStmtOfDelete;

  public SleepChartDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSleepChartModel = new EntityInsertionAdapter<SleepChartModel>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means an item whose converted date equals an existing row's date deletes that
        // row and inserts this one, so insert also acts as an upsert.
        return "INSERT OR REPLACE INTO `sleep_chart_model`(`mobile`,`startHour`,`startMinute`,`status`,`detailData`,`date`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SleepChartModel value) {
        // Indexes follow the column list in createQuery: 1 mobile, 2 startHour, 3 startMinute, 4
        // status, 5 detailData, 6 date. Changing one side without the other swaps columns, and a
        // null value binds SQL NULL.
        if (value.getMobile() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMobile());
        }
        stmt.bindLong(2, value.getStartHour());
        stmt.bindLong(3, value.getStartMinute());
        stmt.bindLong(4, value.getStatus());
        if (value.getDetailData() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDetailData());
        }
        final Long _tmp;
        _tmp = __converter.calendarToLong(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
      }
    };
    this.__deletionAdapterOfSleepChartModel = new EntityDeletionOrUpdateAdapter<SleepChartModel>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched only by the converted date; the item's other fields play no part in
        // which row goes.
        return "DELETE FROM `sleep_chart_model` WHERE `date` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SleepChartModel value) {
        final Long _tmp;
        _tmp = __converter.calendarToLong(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, _tmp);
        }
      }
    };
    this.__updateAdapterOfSleepChartModel = new EntityDeletionOrUpdateAdapter<SleepChartModel>(__db) {
      @Override
      public String createQuery() {
        // The same converted date fills both the new date (6) and the WHERE key (7), so update
        // never moves a row to another date. An item whose date has no row changes nothing, and OR
        // ABORT stops the statement on a constraint conflict.
        return "UPDATE OR ABORT `sleep_chart_model` SET `mobile` = ?,`startHour` = ?,`startMinute` = ?,`status` = ?,`detailData` = ?,`date` = ? WHERE `date` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SleepChartModel value) {
        if (value.getMobile() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMobile());
        }
        stmt.bindLong(2, value.getStartHour());
        stmt.bindLong(3, value.getStartMinute());
        stmt.bindLong(4, value.getStatus());
        if (value.getDetailData() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDetailData());
        }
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
    // Backs delete(); the same statement holder is acquired and released around each use.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM sleep_chart_model";
        return _query;
      }
    };
  }

  @Override
  public long insert(final SleepChartModel item) {
    __db.beginTransaction();
    try {
      // If this throws, setTransactionSuccessful is skipped and endTransaction in finally rolls
      // the write back; the result is the new row's rowid.
      long _result = __insertionAdapterOfSleepChartModel.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final SleepChartModel item) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle gives the number of rows removed, which is 0 when no row has this date.
      _total +=__deletionAdapterOfSleepChartModel.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final SleepChartModel item) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // The date is the primary key, so this counts 1 when a row with the item's date exists and 0
      // otherwise.
      _total +=__updateAdapterOfSleepChartModel.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    // The statement is acquired before the transaction and released in finally after it ends, so
    // it goes back for reuse even when the delete throws.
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
  public List<SleepChartModel> getAll() {
    final String _sql = "select * from sleep_chart_model";
    // The 0 is the number of bind arguments; the pooled query is released together with the cursor
    // in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are looked up once by name, so the SELECT * column order doesn't matter; a missing
      // column throws before any row is read.
      final int _cursorIndexOfMobile = _cursor.getColumnIndexOrThrow("mobile");
      final int _cursorIndexOfStartHour = _cursor.getColumnIndexOrThrow("startHour");
      final int _cursorIndexOfStartMinute = _cursor.getColumnIndexOrThrow("startMinute");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfDetailData = _cursor.getColumnIndexOrThrow("detailData");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      // Sized to the row count, so an empty table gives an empty list and never null.
      final List<SleepChartModel> _result = new ArrayList<SleepChartModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SleepChartModel _item;
        _item = new SleepChartModel();
        final String _tmpMobile;
        _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
        _item.setMobile(_tmpMobile);
        final int _tmpStartHour;
        _tmpStartHour = _cursor.getInt(_cursorIndexOfStartHour);
        _item.setStartHour(_tmpStartHour);
        final int _tmpStartMinute;
        _tmpStartMinute = _cursor.getInt(_cursorIndexOfStartMinute);
        _item.setStartMinute(_tmpStartMinute);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final String _tmpDetailData;
        _tmpDetailData = _cursor.getString(_cursorIndexOfDetailData);
        _item.setDetailData(_tmpDetailData);
        final Calendar _tmpDate;
        final Long _tmp;
        // A NULL date reaches longToCalendar as null instead of being read with getLong, leaving
        // that case to the converter.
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
      _cursor.close();
      _statement.release();
    }
  }
}
