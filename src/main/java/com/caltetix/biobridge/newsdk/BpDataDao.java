/*
 * Declares the bp_data operations that BpDataDao_Impl carries out; single readings are matched by
 * their date key.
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
public interface BpDataDao {
  @Delete
  public int delete(@NotNull final BpDataModel item);

  @Query(value = "DELETE FROM bp_data")
  public void delete();

  @Query(value = "select * from bp_data")
  @NotNull
  public List<BpDataModel> getAll();

  /**
   * onConflict 1 is the replace strategy: a reading with an existing date overwrites that row, as
   * the INSERT OR REPLACE in BpDataDao_Impl shows.
   */
  @Insert(onConflict = 1)
  public long insert(@NotNull final BpDataModel item);

  @Update
  public int update(@NotNull final BpDataModel item);
}
