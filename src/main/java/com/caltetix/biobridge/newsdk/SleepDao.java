/*
 * Room DAO for sleep_model with the same shape as SleepChartDao. insert (onConflict 1, REPLACE)
 * overwrites a row with the same date and returns its rowid. update and delete by item return
 * affected row counts, and delete() empties the table.
 */
package com.caltetix.biobridge.newsdk;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

import org.jetbrains.annotations.NotNull;

@Dao
public interface SleepDao {
  @Delete
  public int delete(@NotNull final SleepModel item);

  @Query(value = "DELETE FROM sleep_model")
  public void delete();

  @Query(value = "select * from sleep_model")
  @NotNull
  public List<SleepModel> getAll();

  @Insert(onConflict = 1)
  public long insert(@NotNull final SleepModel item);

  @Update
  public int update(@NotNull final SleepModel item);
}
