/*
 * Declares the Room database stored as Hplus.db, with ten entity classes at schema version 4 and
 * ten abstract DAO getters. A single instance is built lazily for the process. getInstance builds
 * it through create, which registers three migrations so that a database found at version 1, 2 or
 * 3 is upgraded one step at a time to 4.
 */
package com.caltetix.biobridge.newsdk;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.support.annotation.NonNull;

import android.content.Context;

/**
 * Version 4 equals the end of the last registered migration. Raising it needs a new Migration
 * starting at 4, or Room cannot open an existing database.
 */
@Database(entities = {SleepModel.class, SleepChartModel.class,ExerciseModel.class,SportModel.class, RealStepDataModel.class, SpO2DataModel.class, BpDataModel.class, UserSystemDataModel.class, HISQIEIModel.class, UserMoodStatueModel.class},version = 4)
public abstract class HplusDB extends RoomDatabase {
    // File name handed to Room's databaseBuilder in create.
    public static final String DB_NAME = "Hplus.db";
    public abstract SportDao getSportDao();
    public abstract SleepDao getSleepDao();
    public abstract ExerciseDao getExerciseDao();
    public abstract RealStepDataDao getRealStepDataDao();
    public abstract SpO2DataDao getSpO2DataDao();
    public abstract BpDataDao getBpDataDao();
    public abstract UserSystemDataDao getUserSystemData();
    public abstract SleepChartDao getSleepChartDao();
    public abstract HISQIEIDataDao getHISQIEIData();
    public abstract  UserMoodStatueDao getUserMoodStatue();
    // Cached database written inside the synchronized getInstance; volatile makes the write
    // visible to every thread.
    public static volatile HplusDB instance;

    @Override
    public void clearAllTables() {

    }

    @NonNull
    @Override
    public InvalidationTracker createInvalidationTracker() {
        return null;
    }

    @NonNull
    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        return null;
    }

    public static HplusDB create(Context context) {
        // Room chains the registered migrations, so a version 1 file runs 1 to 2, then 2 to 3,
        // then 3 to 4.
        return Room.databaseBuilder(context, HplusDB.class, DB_NAME)
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4)
                .build();
    }

    public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Adds a nullable TEXT column, so existing rows read NULL for lastBmiUpdateTime.
            database.execSQL("ALTER TABLE user_system_data ADD COLUMN lastBmiUpdateTime TEXT");
        }
    };


    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            //userMoodStatue
            database.execSQL("CREATE TABLE user_mood_statue (mobile TEXT NOT NULL DEFAULT'', lf FLOAT, PRIMARY KEY(mobile))");
        }
    };


    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // SQLite allows adding a NOT NULL column only with a default; existing rows receive an
            // empty string.
            database.execSQL("ALTER TABLE user_system_data ADD COLUMN overSeaLineOpenCondition TEXT NOT NULL DEFAULT ''");
        }
    };


    public static synchronized HplusDB getInstance(Context context) {
        // Because the method is synchronized, concurrent first calls build only one database.
        // Later calls return the cached instance and do not use the passed context.
        if (instance == null) {
            instance = create(context);
        }

        return instance;
    }
}
