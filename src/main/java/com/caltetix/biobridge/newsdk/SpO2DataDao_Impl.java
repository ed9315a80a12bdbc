/*
 * Implements SpO2DataDao on a RoomDatabase by turning SpO2DataModel objects into rows of the
 * three-column spo2_data table (mobile, bloodOxygen, date) and back. The constructor builds each
 * write adapter once. Each public write method wraps its adapter call in its own transaction,
 * which rolls back if the call throws. Delete and update find their row by the date column alone,
 * converted to a nullable long by the same Converter that getAll uses to turn it back into a
 * Calendar. The no-argument delete() clears the whole table through one reused shared statement.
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

public class SpO2DataDao_Impl implements SpO2DataDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<SpO2DataModel> __insertionAdapterOfSpO2DataModel;

  public final Converter __converter = new Converter();

  public final EntityDeletionOrUpdateAdapter<SpO2DataModel> __deletionAdapterOfSpO2DataModel;

  public final EntityDeletionOrUpdateAdapter<SpO2DataModel> __updateAdapterOfSpO2DataModel;

  public final SharedSQLiteStatement __preparedStmtOfDelete;

  public SpO2DataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSpO2DataModel = new EntityInsertionAdapter<SpO2DataModel>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that collides with an existing one on a uniqueness constraint
        // replaces it instead of making the insert fail.
        return "INSERT OR REPLACE INTO `spo2_data`(`mobile`,`bloodOxygen`,`date`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SpO2DataModel value) {
        if (value.getMobile() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMobile());
        }
        // bloodOxygen is bound as a long here and read back with getInt in getAll.
        stmt.bindLong(2, value.getBloodOxygen());
        final Long _tmp;
        // When the Converter returns null, the date is stored as SQL NULL, and getAll hands that
        // NULL back to longToCalendar as null.
        _tmp = __converter.calendarToLong(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
      }
    };
    this.__deletionAdapterOfSpO2DataModel = new EntityDeletionOrUpdateAdapter<SpO2DataModel>(__db) {
      @Override
      public String createQuery() {
        // Only the date picks the row, so delete(item) removes rows with the item's date whatever
        // their mobile or bloodOxygen values.
        return "DELETE FROM `spo2_data` WHERE `date` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SpO2DataModel value) {
        final Long _tmp;
        _tmp = __converter.calendarToLong(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, _tmp);
        }
      }
    };
    this.__updateAdapterOfSpO2DataModel = new EntityDeletionOrUpdateAdapter<SpO2DataModel>(__db) {
      @Override
      public String createQuery() {
        // There are four placeholders: 1 to 3 follow the insert order and 4 is the WHERE key.
        // Placeholders 3 and 4 come from the same getDate(), so the date stays as it was and only
        // mobile and bloodOxygen can change. Under OR ABORT, a constraint violation throws out of
        // handle and the transaction ends without being marked successful.
        return "UPDATE OR ABORT `spo2_data` SET `mobile` = ?,`bloodOxygen` = ?,`date` = ? WHERE `date` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SpO2DataModel value) {
        if (value.getMobile() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMobile());
        }
        stmt.bindLong(2, value.getBloodOxygen());
        final Long _tmp;
        _tmp = __converter.calendarToLong(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        // the date is bound again as the key of the WHERE clause
        final Long _tmp_1;
        _tmp_1 = __converter.calendarToLong(value.getDate());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_1);
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM spo2_data";
        return _query;
      }
    };
  }

  @Override
  public long insert(SpO2DataModel item) {
    __db.beginTransaction();
    try {
      // Returns the rowid SQLite gave the written row. If this call throws, the transaction is
      // rolled back in the finally block.
      long _result = __insertionAdapterOfSpO2DataModel.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(SpO2DataModel item) {
    __db.beginTransaction();
    try {
      // Count of rows removed, which is 0 when no row has this date.
      int _total = __deletionAdapterOfSpO2DataModel.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(SpO2DataModel item) {
    __db.beginTransaction();
    try {
      // A result of 0 means no row had this date, because update never inserts.
      int _total = __updateAdapterOfSpO2DataModel.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    // The statement is acquired before the transaction and released in the finally block after it
    // ends, so it is returned even if the DELETE throws. The number of deleted rows is discarded.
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
  public List<SpO2DataModel> getAll() {
    final String _sql = "select * from spo2_data";
    // The query has no placeholders, so it takes zero bind arguments. It is returned to its pool
    // only after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);

    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are resolved by name once, before the loop, and a missing column throws
      // before any row is read. The list is presized to the row count and is empty, never null,
      // for an empty table.
      final int _cursorIndexOfMobile = _cursor.getColumnIndexOrThrow("mobile");
      final int _cursorIndexOfBloodOxygen = _cursor.getColumnIndexOrThrow("bloodOxygen");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final List<SpO2DataModel> _result = new ArrayList<SpO2DataModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SpO2DataModel _item;
        _item = new SpO2DataModel();
        final String _tmpMobile;
        _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
        _item.setMobile(_tmpMobile);
        final int _tmpBloodOxygen;
        _tmpBloodOxygen = _cursor.getInt(_cursorIndexOfBloodOxygen);
        _item.setBloodOxygen(_tmpBloodOxygen);
        final Long _tmp;
        // getLong cannot return null, so this check is what lets a stored NULL date reach
        // longToCalendar as null.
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
      // The cursor is closed first and the pooled query released second, both on a normal return
      // and when an exception is thrown.
      _cursor.close();
      _statement.release();
    }
  }
}
