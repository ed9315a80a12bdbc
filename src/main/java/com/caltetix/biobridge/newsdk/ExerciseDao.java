/*
 * Declares the exercise_model operations; sessions are identified by their date key, so delete and
 * update match on it.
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
public interface ExerciseDao {
  @Delete
  public int delete(@NotNull final ExerciseModel item);

  @Query(value = "DELETE FROM exercise_model")
  public void delete();

  @Query(value = "select * from exercise_model")
  @NotNull
  public List<ExerciseModel> getAll();

  /**
   * onConflict 1 is the replace strategy, so inserting a session whose date already exists
   * overwrites that row.
   */
  @Insert(onConflict = 1)
  public long insert(@NotNull final ExerciseModel item);

  @Update
  public int update(@NotNull final ExerciseModel item);
}
