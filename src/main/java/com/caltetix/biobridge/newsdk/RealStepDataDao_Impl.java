/*
 * Runs real_step_data's SQL for RealStepDataDao, a table HplusSDK fills with one row per hour of
 * activity. The constructor builds the insert, delete and update adapters and a shared clear-table
 * statement. Each write method runs its adapter inside its own transaction, and getAll rebuilds
 * RealStepDataModel objects column by column. The date key crosses Converter as epoch milliseconds
 * in both directions, so delete and update find a row written by insert only through an identical
 * time.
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
 * Room implementation of RealStepDataDao (table real_step_data, keyed by date), in the form Room 1.1.1 generates.
 */
public class RealStepDataDao_Impl implements RealStepDataDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<RealStepDataModel> __insertionAdapterOfRealStepDataModel;

  /**
   * One converter per DAO; the adapters call it only when binding, by which time the field
   * initialiser has run.
   */
  public final Converter __converter = new Converter();

  public final EntityDeletionOrUpdateAdapter<RealStepDataModel> __deletionAdapterOfRealStepDataModel;

  public final EntityDeletionOrUpdateAdapter<RealStepDataModel> __updateAdapterOfRealStepDataModel;

  /**
   * Clears the whole table and is reused across delete() calls through acquire and release.
   */
  public final SharedSQLiteStatement __preparedStmtOfDelete;

  public RealStepDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRealStepDataModel = new EntityInsertionAdapter<RealStepDataModel>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a second insert for the same hour overwrite the earlier row, which is
        // how HplusSDK's repeated activity records refresh an hour's running totals.
        return "INSERT OR REPLACE INTO `real_step_data`(`mobile`,`realDistance`,`stillCalorie`,`realStep`,`realCalorie`,`heart`,`date`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RealStepDataModel value) {
        if (value.getMobile() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMobile());
        }
        stmt.bindLong(2, value.getRealDistance());
        stmt.bindLong(3, value.getStillCalorie());
        stmt.bindLong(4, value.getRealStep());
        stmt.bindLong(5, value.getRealCalorie());
        stmt.bindLong(6, value.getHeart());
        final Long _tmp;
        // The key is bound as epoch millis; a null date would bind NULL rather than fail here.
        _tmp = __converter.calendarToLong(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
      }
    };
    this.__deletionAdapterOfRealStepDataModel = new EntityDeletionOrUpdateAdapter<RealStepDataModel>(__db) {
      @Override
      public String createQuery() {
        // Only the date is compared, so the row at that instant is deleted regardless of its
        // mobile.
        return "DELETE FROM `real_step_data` WHERE `date` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RealStepDataModel value) {
        final Long _tmp;
        _tmp = __converter.calendarToLong(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, _tmp);
        }
      }
    };
    this.__updateAdapterOfRealStepDataModel = new EntityDeletionOrUpdateAdapter<RealStepDataModel>(__db) {
      @Override
      public String createQuery() {
        // Eight parameters: seven new values, then the date again for WHERE.
        return "UPDATE OR ABORT `real_step_data` SET `mobile` = ?,`realDistance` = ?,`stillCalorie` = ?,`realStep` = ?,`realCalorie` = ?,`heart` = ?,`date` = ? WHERE `date` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RealStepDataModel value) {
        if (value.getMobile() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMobile());
        }
        stmt.bindLong(2, value.getRealDistance());
        stmt.bindLong(3, value.getStillCalorie());
        stmt.bindLong(4, value.getRealStep());
        stmt.bindLong(5, value.getRealCalorie());
        stmt.bindLong(6, value.getHeart());
        final Long _tmp;
        _tmp = __converter.calendarToLong(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
        // This second binding of the same date is the WHERE value; since it equals the SET value,
        // update can change an hour's totals but never its key.
        final Long _tmp_1;
        _tmp_1 = __converter.calendarToLong(value.getDate());
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_1);
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM real_step_data";
        return _query;
      }
    };
  }

  @Override
  public long insert(final RealStepDataModel item) {
    __db.beginTransaction();
    try {
      // insertAndReturnId gives SQLite's row id of the new row.
      long _result = __insertionAdapterOfRealStepDataModel.insertAndReturnId(item);
      // Reached only if the insert did not throw; otherwise endTransaction rolls back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final RealStepDataModel item) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // Rows affected: 0 when nothing has that date.
      _total +=__deletionAdapterOfRealStepDataModel.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final RealStepDataModel item) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // Returns 0 when no row has the date; nothing is inserted in that case.
      _total +=__updateAdapterOfRealStepDataModel.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    // Acquired before the transaction and released in finally, so the shared statement goes back
    // even when the delete fails.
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
  public List<RealStepDataModel> getAll() {
    final String _sql = "select * from real_step_data";
    // The statement has no arguments, hence 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indices are resolved by name once, so the column order of select * does not matter.
      final int _cursorIndexOfMobile = _cursor.getColumnIndexOrThrow("mobile");
      final int _cursorIndexOfRealDistance = _cursor.getColumnIndexOrThrow("realDistance");
      final int _cursorIndexOfStillCalorie = _cursor.getColumnIndexOrThrow("stillCalorie");
      final int _cursorIndexOfRealStep = _cursor.getColumnIndexOrThrow("realStep");
      final int _cursorIndexOfRealCalorie = _cursor.getColumnIndexOrThrow("realCalorie");
      final int _cursorIndexOfHeart = _cursor.getColumnIndexOrThrow("heart");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      // Sized to the cursor's count; no rows give an empty list.
      final List<RealStepDataModel> _result = new ArrayList<RealStepDataModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RealStepDataModel _item;
        _item = new RealStepDataModel();
        final String _tmpMobile;
        _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
        _item.setMobile(_tmpMobile);
        final int _tmpRealDistance;
        _tmpRealDistance = _cursor.getInt(_cursorIndexOfRealDistance);
        _item.setRealDistance(_tmpRealDistance);
        final int _tmpStillCalorie;
        _tmpStillCalorie = _cursor.getInt(_cursorIndexOfStillCalorie);
        _item.setStillCalorie(_tmpStillCalorie);
        final int _tmpRealStep;
        _tmpRealStep = _cursor.getInt(_cursorIndexOfRealStep);
        _item.setRealStep(_tmpRealStep);
        final int _tmpRealCalorie;
        _tmpRealCalorie = _cursor.getInt(_cursorIndexOfRealCalorie);
        _item.setRealCalorie(_tmpRealCalorie);
        final int _tmpHeart;
        _tmpHeart = _cursor.getInt(_cursorIndexOfHeart);
        _item.setHeart(_tmpHeart);
        final Calendar _tmpDate;
        final Long _tmp;
        // The explicit NULL check turns a missing date into a null Calendar rather than millis 0.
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
      // The cursor is closed and the pooled query released on every path.
      _cursor.close();
      _statement.release();
    }
  }
}
