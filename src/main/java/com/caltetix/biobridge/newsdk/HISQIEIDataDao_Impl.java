/*
 * Saves and loads HISQIEIModel rows, three double scores with a mobile and a date, in the
 * hi_sqi_ei_data table. The constructor prepares an insert-or-replace statement, a delete and an
 * update that both match on the date column, and a delete of the whole table. Each public method
 * runs one of these statements in a transaction on the shared RoomDatabase. getAll maps cursor
 * rows back to models, and dates convert through the Converter in both directions.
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

public class HISQIEIDataDao_Impl implements HISQIEIDataDao {
  public final RoomDatabase __db;

  /**
   * Binder for the INSERT OR REPLACE statement used by insert.
   */
  public final EntityInsertionAdapter<HISQIEIModel> __insertionAdapterOfHISQIEIModel;

  /**
   * One converter handles date writes in every binder and date reads in getAll.
   */
  public final Converter __converter = new Converter();

  /**
   * Binds only the converted date, so a delete removes every row carrying that date value.
   */
  public final EntityDeletionOrUpdateAdapter<HISQIEIModel> __deletionAdapterOfHISQIEIModel;

  public final EntityDeletionOrUpdateAdapter<HISQIEIModel> __updateAdapterOfHISQIEIModel;

  /**
   * Statement for clearing the whole table, shared between calls through acquire and release.
   */
  public final SharedSQLiteStatement __preparedStmtOfDelete;

  public HISQIEIDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHISQIEIModel = new EntityInsertionAdapter<HISQIEIModel>(__db) {
      @Override
      public String createQuery() {
        // A row that conflicts on a unique or primary key constraint is replaced, not rejected.
        // The five placeholders map to bind indexes 1 to 5 in the listed order.
        return "INSERT OR REPLACE INTO `hi_sqi_ei_data`(`ei`,`sqi`,`hi`,`mobile`,`date`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HISQIEIModel value) {
        // The three scores fill indexes 1 to 3 as REAL values through bindDouble.
        stmt.bindDouble(1, value.getEi());
        stmt.bindDouble(2, value.getSqi());
        stmt.bindDouble(3, value.getHi());
        // A null mobile becomes SQL NULL through bindNull and is never passed to bindString.
        if (value.getMobile() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMobile());
        }
        final Long _tmp;
        // A null converter result is bound as SQL NULL; otherwise the unboxed Long goes into index
        // 5.
        _tmp = __converter.calendarToLong(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
      }
    };
    this.__deletionAdapterOfHISQIEIModel = new EntityDeletionOrUpdateAdapter<HISQIEIModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `hi_sqi_ei_data` WHERE `date` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HISQIEIModel value) {
        final Long _tmp;
        _tmp = __converter.calendarToLong(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, _tmp);
        }
      }
    };
    this.__updateAdapterOfHISQIEIModel = new EntityDeletionOrUpdateAdapter<HISQIEIModel>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT throws on a constraint violation, which leaves the transaction unmarked so it
        // rolls back.
        return "UPDATE OR ABORT `hi_sqi_ei_data` SET `ei` = ?,`sqi` = ?,`hi` = ?,`mobile` = ?,`date` = ? WHERE `date` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HISQIEIModel value) {
        stmt.bindDouble(1, value.getEi());
        stmt.bindDouble(2, value.getSqi());
        stmt.bindDouble(3, value.getHi());
        if (value.getMobile() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMobile());
        }
        final Long _tmp;
        _tmp = __converter.calendarToLong(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        final Long _tmp_1;
        // The WHERE value is converted from the same date as the SET value. A date that converts
        // to 1000 gives SET date = 1000 WHERE date = 1000, so only rows already at that date
        // change and the date itself stays put.
        _tmp_1 = __converter.calendarToLong(value.getDate());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_1);
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row of hi_sqi_ei_data is removed.
        final String _query = "DELETE FROM hi_sqi_ei_data";
        return _query;
      }
    };
  }

  @Override
  public long insert(final HISQIEIModel item) {
    // Returns the new row id. If anything throws before setTransactionSuccessful, endTransaction
    // rolls the insert back.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfHISQIEIModel.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final HISQIEIModel item) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // Returns the count of rows removed, which is 0 if no row has the item's date.
      _total +=__deletionAdapterOfHISQIEIModel.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final HISQIEIModel item) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // Returns the count of rows changed, which is 0 if no stored row matches the item's date.
      _total +=__updateAdapterOfHISQIEIModel.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    // Acquired before the transaction begins and released last in finally, so the shared statement
    // is returned even on failure.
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
  public List<HISQIEIModel> getAll() {
    final String _sql = "select * from hi_sqi_ei_data";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are looked up once, before iteration. A missing column makes getColumnIndexOrThrow
      // throw before any row is read.
      final int _cursorIndexOfEi = _cursor.getColumnIndexOrThrow("ei");
      final int _cursorIndexOfSqi = _cursor.getColumnIndexOrThrow("sqi");
      final int _cursorIndexOfHi = _cursor.getColumnIndexOrThrow("hi");
      final int _cursorIndexOfMobile = _cursor.getColumnIndexOrThrow("mobile");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      // Presized to the cursor's row count.
      final List<HISQIEIModel> _result = new ArrayList<HISQIEIModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HISQIEIModel _item;
        _item = new HISQIEIModel();
        final double _tmpEi;
        _tmpEi = _cursor.getDouble(_cursorIndexOfEi);
        _item.setEi(_tmpEi);
        final double _tmpSqi;
        _tmpSqi = _cursor.getDouble(_cursorIndexOfSqi);
        _item.setSqi(_tmpSqi);
        final double _tmpHi;
        _tmpHi = _cursor.getDouble(_cursorIndexOfHi);
        _item.setHi(_tmpHi);
        final String _tmpMobile;
        _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
        _item.setMobile(_tmpMobile);
        final Long _tmp;
        // NULL is tested explicitly because getLong cannot express it; a NULL date reaches
        // longToCalendar as null.
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDate);
        }
        final Calendar _tmpDate;
        _tmpDate = __converter.longToCalendar(_tmp);
        _item.setDate(_tmpDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the pooled query are released in finally, on both success and exception.
      _cursor.close();
      _statement.release();
    }
  }
}
