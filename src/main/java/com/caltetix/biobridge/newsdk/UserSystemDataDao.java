package com.caltetix.biobridge.newsdk;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import kotlin.Metadata;

import java.util.List;

import org.jetbrains.annotations.NotNull;

@Dao
@Metadata(bv = {1, 0, 3}, d1 = "\0(\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0010\u0002\n\u0002\u0010\b\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010 \n\0\n\u0002\u0010\t\n\u0002\b\u0002\bg\u0018\u00002\u00020\u0001J\b\u0010\u0002\u001a\u00020\u0003H'J\u0010\u0010\u0002\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u0006H'J\u000e\u0010\u0007\u001a\b\u0012\u0004\u0012\u00020\u00060\bH'J\u0010\u0010\t\u001a\u00020\n2\u0006\u0010\u0005\u001a\u00020\u0006H'J\u0010\u0010\u000b\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u0006H'\u00a8\u0006\f", d2 = {"Lcom/caltetix/biobridge/newsdk/UserSystemDataDao;", "", "delete", "", "", "item", "Lcom/caltetix/biobridge/newsdk/UserSystemDataModel;", "getAll", "", "insert", "", "update", "app_productSMMMRelease"}, k = 1, mv = {1, 1, 16})
public abstract interface UserSystemDataDao {
   @Query("select * from user_system_data")
   @NotNull
   public abstract List<UserSystemDataModel> getAll();

   @Insert(
      onConflict = 1
   )
   public abstract long insert(@NotNull UserSystemDataModel item);

   @Delete
   public abstract int delete(@NotNull UserSystemDataModel item);

   @Update
   public abstract int update(@NotNull UserSystemDataModel item);

   @Query("DELETE FROM user_system_data")
   public abstract void delete();
}
