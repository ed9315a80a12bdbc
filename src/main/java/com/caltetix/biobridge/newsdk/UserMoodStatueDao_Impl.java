/*
 * Implements UserMoodStatueDao on Room for the user_mood_statue table, mapping each model's
 * nullable Float lf and String mobile to one row. Delete and update find rows by mobile. Each
 * write runs in a transaction on __db that commits only when its statement completes, and getAll
 * maps rows back into new models, releasing its cursor and pooled query whatever happens.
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

public class UserMoodStatueDao_Impl implements UserMoodStatueDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<UserMoodStatueModel> __insertionAdapterOfUserMoodStatueModel;

  public final EntityDeletionOrUpdateAdapter<UserMoodStatueModel> __deletionAdapterOfUserMoodStatueModel;

  public final EntityDeletionOrUpdateAdapter<UserMoodStatueModel> __updateAdapterOfUserMoodStatueModel;

  public final SharedSQLiteStatement __preparedStmtOfDelete;

  public UserMoodStatueDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserMoodStatueModel = new EntityInsertionAdapter<UserMoodStatueModel>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means an insert that clashes on a unique or key column overwrites that row
        // instead of failing.
        return "INSERT OR REPLACE INTO `user_mood_statue`(`lf`,`mobile`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserMoodStatueModel value) {
        if (value.getLf() == null) {
          stmt.bindNull(1);
        } else {
          // The Float lf is widened to double for binding, so SQLite stores it as a REAL value.
          stmt.bindDouble(1, value.getLf());
        }
        if (value.getMobile() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMobile());
        }
      }
    };
    this.__deletionAdapterOfUserMoodStatueModel = new EntityDeletionOrUpdateAdapter<UserMoodStatueModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `user_mood_statue` WHERE `mobile` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserMoodStatueModel value) {
        // With a null mobile the WHERE clause compares against NULL, which never matches, so
        // nothing is deleted and handle returns 0.
        if (value.getMobile() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMobile());
        }
      }
    };
    this.__updateAdapterOfUserMoodStatueModel = new EntityDeletionOrUpdateAdapter<UserMoodStatueModel>(__db) {
      @Override
      public String createQuery() {
        // Placeholder 3 repeats the item's mobile, so the row is found by mobile and mobile is
        // rewritten with the same value, which leaves lf as the only real change; OR ABORT throws
        // on a constraint clash.
        return "UPDATE OR ABORT `user_mood_statue` SET `lf` = ?,`mobile` = ? WHERE `mobile` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserMoodStatueModel value) {
        if (value.getLf() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindDouble(1, value.getLf());
        }
        if (value.getMobile() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMobile());
        }
        if (value.getMobile() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMobile());
        }
      }
    };
    // A compiled statement reused by the no-argument delete(), handed out by acquire and given
    // back by release.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM user_mood_statue";
        return _query;
      }
    };
  }

  @Override
  public List<UserMoodStatueModel> getAll() {
    final String _sql = "select * from user_mood_statue";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfLf = _cursor.getColumnIndexOrThrow("lf");
      final int _cursorIndexOfMobile = _cursor.getColumnIndexOrThrow("mobile");
      // One new model is built per row, in cursor order; an empty table yields an empty list.
      final List<UserMoodStatueModel> _result = new ArrayList<UserMoodStatueModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UserMoodStatueModel _item;
        _item = new UserMoodStatueModel();
        final Float _tmpLf;
        // The isNull guard keeps a NULL lf as null instead of letting getFloat turn it into 0.0.
        if (_cursor.isNull(_cursorIndexOfLf)) {
          _tmpLf = null;
        } else {
          _tmpLf = _cursor.getFloat(_cursorIndexOfLf);
        }
        _item.setLf(_tmpLf);
        final String _tmpMobile;
        _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
        _item.setMobile(_tmpMobile);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if mapping throws, so the cursor is closed and the query is returned to Room's
      // pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long insert(final UserMoodStatueModel item) {
    // An exception during the insert skips setTransactionSuccessful, so endTransaction rolls the
    // insert back.
    __db.beginTransaction();
    try {
      // This is the row id of the new or replacing row.
      long _result = __insertionAdapterOfUserMoodStatueModel.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final UserMoodStatueModel item) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // This is the number of rows removed, which is 0 if no row holds this mobile.
      _total += __deletionAdapterOfUserMoodStatueModel.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final UserMoodStatueModel item) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // This is the number of rows updated, which is 0 if no row holds this mobile.
      _total += __updateAdapterOfUserMoodStatueModel.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    // The statement is taken before the transaction and released in finally after it ends, so the
    // shared statement goes back on every path.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // Clears the whole table; the affected-row count is not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }
}
