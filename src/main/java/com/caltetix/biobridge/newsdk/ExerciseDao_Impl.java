/*
 * Stores ExerciseModel rows in the exercise_model table through Room's support SQLite API and
 * reads them back. The constructor builds four statements once: an insert-or-replace, a delete and
 * an update that both match on the date column, and a delete of the whole table. The DAO methods
 * then run these statements inside transactions on the shared RoomDatabase. Dates pass through the
 * Converter in both directions, calendarToLong on write and longToCalendar in getAll, and SQL NULL
 * stands for a null converted value.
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

public class ExerciseDao_Impl implements ExerciseDao {
  /**
   * Database that runs every statement and transaction in this DAO; it is supplied once by the
   * constructor and kept for the DAO's lifetime.
   */
  public final RoomDatabase __db;

  /**
   * Builds and binds the INSERT OR REPLACE statement that insert uses.
   */
  public final EntityInsertionAdapter<ExerciseModel> __insertionAdapterOfExerciseModel;

  /**
   * One converter instance serves all three binders and getAll, so writes and reads use the same
   * date mapping.
   */
  public final Converter __converter = new Converter();

  /**
   * Binds only the date, so a delete removes every row whose date column equals the passed model's
   * converted date.
   */
  public final EntityDeletionOrUpdateAdapter<ExerciseModel> __deletionAdapterOfExerciseModel;

  public final EntityDeletionOrUpdateAdapter<ExerciseModel> __updateAdapterOfExerciseModel;

  /**
   * Delete for the whole table with no parameters, acquired and released around each call so the
   * compiled statement can be reused.
   */
  public final SharedSQLiteStatement __preparedStmtOfDelete;

  public ExerciseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfExerciseModel = new EntityInsertionAdapter<ExerciseModel>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE removes a row that conflicts on a unique or primary key constraint and
        // inserts the new row, so the insert does not fail. The eleven placeholders map to bind
        // indexes 1 to 11 in the listed column order, so the list and the bind calls must change
        // together.
        return "INSERT OR REPLACE INTO `exercise_model`(`mobile`,`step`,`distance`,`calorie`,`circleNumber`,`type`,`week`,`exerciseHour`,`exerciseMinute`,`exerciseSecond`,`date`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExerciseModel value) {
        // A null mobile is bound with bindNull and is never passed to bindString.
        if (value.getMobile() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMobile());
        }
        // The int getters are widened to long for bindLong; indexes 2 to 10 follow the INSERT
        // column list one for one.
        stmt.bindLong(2, value.getStep());
        stmt.bindLong(3, value.getDistance());
        stmt.bindLong(4, value.getCalorie());
        stmt.bindLong(5, value.getCircleNumber());
        stmt.bindLong(6, value.getType());
        stmt.bindLong(7, value.getWeek());
        stmt.bindLong(8, value.getExerciseHour());
        stmt.bindLong(9, value.getExerciseMinute());
        stmt.bindLong(10, value.getExerciseSecond());
        final Long _tmp;
        // When the converter yields null, column 11 gets SQL NULL; otherwise the Long is unboxed
        // and bound.
        _tmp = __converter.calendarToLong(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp);
        }
      }
    };
    this.__deletionAdapterOfExerciseModel = new EntityDeletionOrUpdateAdapter<ExerciseModel>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on date alone; any other fields of the passed model are ignored.
        return "DELETE FROM `exercise_model` WHERE `date` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExerciseModel value) {
        final Long _tmp;
        _tmp = __converter.calendarToLong(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, _tmp);
        }
      }
    };
    this.__updateAdapterOfExerciseModel = new EntityDeletionOrUpdateAdapter<ExerciseModel>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw. The surrounding transaction is then never
        // marked successful and is rolled back.
        return "UPDATE OR ABORT `exercise_model` SET `mobile` = ?,`step` = ?,`distance` = ?,`calorie` = ?,`circleNumber` = ?,`type` = ?,`week` = ?,`exerciseHour` = ?,`exerciseMinute` = ?,`exerciseSecond` = ?,`date` = ? WHERE `date` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExerciseModel value) {
        if (value.getMobile() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMobile());
        }
        stmt.bindLong(2, value.getStep());
        stmt.bindLong(3, value.getDistance());
        stmt.bindLong(4, value.getCalorie());
        stmt.bindLong(5, value.getCircleNumber());
        stmt.bindLong(6, value.getType());
        stmt.bindLong(7, value.getWeek());
        stmt.bindLong(8, value.getExerciseHour());
        stmt.bindLong(9, value.getExerciseMinute());
        stmt.bindLong(10, value.getExerciseSecond());
        final Long _tmp;
        _tmp = __converter.calendarToLong(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp);
        }
        final Long _tmp_1;
        // The same date is converted a second time for the WHERE placeholder, so SET and WHERE get
        // equal values. A model whose date converts to 1000 runs SET date = 1000 WHERE date =
        // 1000, so an update can never move a row to a different date.
        _tmp_1 = __converter.calendarToLong(value.getDate());
        if (_tmp_1 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_1);
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row in the table is removed.
        final String _query = "DELETE FROM exercise_model";
        return _query;
      }
    };
  }

  @Override
  public long insert(final ExerciseModel exerciseModel) {
    // Returns the row id from insertAndReturnId. If binding or execution throws,
    // setTransactionSuccessful is skipped and endTransaction rolls the insert back.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfExerciseModel.insertAndReturnId(exerciseModel);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final ExerciseModel exerciseModel) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows the delete affected: 0 when no row has that date, and
      // more than 1 when several rows share it.
      _total +=__deletionAdapterOfExerciseModel.handle(exerciseModel);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final ExerciseModel exerciseModel) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // Count of rows the update changed; 0 when no stored row has the model's date.
      _total +=__updateAdapterOfExerciseModel.handle(exerciseModel);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    // The shared statement is acquired before the transaction and released after endTransaction in
    // the finally block, so it is returned even when execution throws.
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
  public List<ExerciseModel> getAll() {
    final String _sql = "select * from exercise_model";
    // No arguments are bound, because the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are resolved once, before the loop. getColumnIndexOrThrow throws if a named
      // column is absent from the result.
      final int _cursorIndexOfMobile = _cursor.getColumnIndexOrThrow("mobile");
      final int _cursorIndexOfStep = _cursor.getColumnIndexOrThrow("step");
      final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("distance");
      final int _cursorIndexOfCalorie = _cursor.getColumnIndexOrThrow("calorie");
      final int _cursorIndexOfCircleNumber = _cursor.getColumnIndexOrThrow("circleNumber");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfWeek = _cursor.getColumnIndexOrThrow("week");
      final int _cursorIndexOfExerciseHour = _cursor.getColumnIndexOrThrow("exerciseHour");
      final int _cursorIndexOfExerciseMinute = _cursor.getColumnIndexOrThrow("exerciseMinute");
      final int _cursorIndexOfExerciseSecond = _cursor.getColumnIndexOrThrow("exerciseSecond");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      // The row count presizes the list, so adding one item per row does not grow it.
      final List<ExerciseModel> _result = new ArrayList<ExerciseModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ExerciseModel _item;
        _item = new ExerciseModel();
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
        final int _tmpCircleNumber;
        _tmpCircleNumber = _cursor.getInt(_cursorIndexOfCircleNumber);
        _item.setCircleNumber(_tmpCircleNumber);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final int _tmpWeek;
        _tmpWeek = _cursor.getInt(_cursorIndexOfWeek);
        _item.setWeek(_tmpWeek);
        final int _tmpExerciseHour;
        _tmpExerciseHour = _cursor.getInt(_cursorIndexOfExerciseHour);
        _item.setExerciseHour(_tmpExerciseHour);
        final int _tmpExerciseMinute;
        _tmpExerciseMinute = _cursor.getInt(_cursorIndexOfExerciseMinute);
        _item.setExerciseMinute(_tmpExerciseMinute);
        final int _tmpExerciseSecond;
        _tmpExerciseSecond = _cursor.getInt(_cursorIndexOfExerciseSecond);
        _item.setExerciseSecond(_tmpExerciseSecond);
        final Long _tmp;
        // Date is tested with isNull because getLong cannot report NULL. A NULL column reaches
        // longToCalendar as a null Long.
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
      // The cursor is closed and the pooled query released in finally, even when building an item
      // throws partway through.
      _cursor.close();
      _statement.release();
    }
  }
}
