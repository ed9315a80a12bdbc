/*
 * Implements the Room database behind HplusDB for ten tables. createOpenHelper wraps a
 * RoomOpenHelper delegate, which creates, drops and validates the tables, inside a
 * SupportSQLiteOpenHelper built by the configured factory. When the delegate's onOpen runs, it
 * stores the open connection and starts the invalidation tracker, which watches the same ten table
 * names listed in createInvalidationTracker. Each DAO getter builds its DAO on first use, bound to
 * this database, and caches it in a volatile field. clearAllTables empties every table in one
 * transaction, then checkpoints and vacuums. Adding or changing a table means updating
 * createAllTables, dropAllTables, validateMigration, createInvalidationTracker and clearAllTables
 * together, because each one names the tables or columns itself.
 */
package com.caltetix.biobridge.newsdk;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Supplies the abstract members of HplusDB: the open helper, the invalidation tracker, table
 * clearing, and one getter per DAO. The DAO fields below start as null and are each filled once,
 * by their getter, under a lock on this instance.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class HplusDB_Impl extends HplusDB {
  // Filled by getSleepDao. It is volatile so that the unlocked null check in the getter sees a
  // fully constructed SleepDao_Impl published by another thread.
  public volatile SleepDao _sleepDao;

  // Cached by getSleepChartDao, using the same lock and null-check pattern as _sleepDao.
  public volatile SleepChartDao _sleepChartDao;

  // Cached by getExerciseDao; stays null until that getter is first called.
  public volatile ExerciseDao _exerciseDao;

  // Cached by getSportDao; stays null until that getter is first called.
  public volatile SportDao _sportDao;

  // Cached by getRealStepDataDao; stays null until that getter is first called.
  public volatile RealStepDataDao _realStepDataDao;

  // Cached by getSpO2DataDao; stays null until that getter is first called.
  public volatile SpO2DataDao _spO2DataDao;

  // Cached by getBpDataDao; stays null until that getter is first called.
  public volatile BpDataDao _bpDataDao;

  // Cached by getUserSystemData, whose name lacks the Dao suffix used by most getters here.
  public volatile UserSystemDataDao _userSystemDataDao;

  // Cached by getHISQIEIData, which also lacks the Dao suffix in its getter name.
  public volatile HISQIEIDataDao _hISQIEIDataDao;

  // Cached by getUserMoodStatue; stays null until that getter is first called.
  public volatile UserMoodStatueDao _userMoodStatueDao;

  // RoomDatabase calls this during initialisation with the builder's configuration. It only builds
  // the helper and does not open the file. The delegate callbacks run later, when a readable or
  // writable database is first requested.
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 4 is the schema version handed to RoomOpenHelper. On open, if the stored version is
    // lower, the configured migrations run and then validateMigration checks the result. If no
    // migration path exists and destructive fallback is allowed, dropAllTables and createAllTables
    // run instead.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Fifteen columns, all NOT NULL. The names, affinities and key must match
        // _columnsSleepModel in validateMigration, or opening an upgraded database throws.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sleep_model` (`mobile` TEXT NOT NULL, `fullSleepTime` INTEGER NOT NULL, `awakeSleepPercent` REAL NOT NULL, `shallowSleepPercent` REAL NOT NULL, `deepSleepPercent` REAL NOT NULL, `fallSleepTime` INTEGER NOT NULL, `secondStageTime` INTEGER NOT NULL, `deepSleepTime` INTEGER NOT NULL, `shallowSleepTime` INTEGER NOT NULL, `awakeTime` INTEGER NOT NULL, `awakeCount` INTEGER NOT NULL, `startSleepHour` INTEGER NOT NULL, `startSleepMinute` INTEGER NOT NULL, `sqi` REAL NOT NULL, `date` INTEGER NOT NULL, PRIMARY KEY(`date`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `sleep_chart_model` (`mobile` TEXT NOT NULL, `startHour` INTEGER NOT NULL, `startMinute` INTEGER NOT NULL, `status` INTEGER NOT NULL, `detailData` TEXT NOT NULL, `date` INTEGER NOT NULL, PRIMARY KEY(`date`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `exercise_model` (`mobile` TEXT NOT NULL, `step` INTEGER NOT NULL, `distance` INTEGER NOT NULL, `calorie` INTEGER NOT NULL, `circleNumber` INTEGER NOT NULL, `type` INTEGER NOT NULL, `week` INTEGER NOT NULL, `exerciseHour` INTEGER NOT NULL, `exerciseMinute` INTEGER NOT NULL, `exerciseSecond` INTEGER NOT NULL, `date` INTEGER NOT NULL, PRIMARY KEY(`date`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `sport_model` (`mobile` TEXT NOT NULL, `step` INTEGER NOT NULL, `distance` INTEGER NOT NULL, `calorie` INTEGER NOT NULL, `stillCalorie` INTEGER NOT NULL, `date` INTEGER NOT NULL, PRIMARY KEY(`date`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `real_step_data` (`mobile` TEXT NOT NULL, `realDistance` INTEGER NOT NULL, `stillCalorie` INTEGER NOT NULL, `realStep` INTEGER NOT NULL, `realCalorie` INTEGER NOT NULL, `heart` INTEGER NOT NULL, `date` INTEGER NOT NULL, PRIMARY KEY(`date`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `spo2_data` (`mobile` TEXT NOT NULL, `bloodOxygen` INTEGER NOT NULL, `date` INTEGER NOT NULL, PRIMARY KEY(`date`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `bp_data` (`mobile` TEXT NOT NULL, `dbp` INTEGER NOT NULL, `sbp` INTEGER NOT NULL, `date` INTEGER NOT NULL, PRIMARY KEY(`date`))");
        // Keyed by mobile, so it holds at most one row per mobile value. lastBmiUpdateTime is the
        // only column in this table without NOT NULL, and validateMigration mirrors that with
        // notNull false.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user_system_data` (`allDayHrvCondition` TEXT NOT NULL, `realHrvCondition` TEXT NOT NULL, `handShowCondition` TEXT NOT NULL, `screenSaverTime` INTEGER NOT NULL, `appVersion` TEXT NOT NULL, `smartWatchVersion` TEXT NOT NULL, `bleName` TEXT NOT NULL, `overSeaLineOpenCondition` TEXT NOT NULL, `lastBmiUpdateTime` TEXT, `mobile` TEXT NOT NULL, PRIMARY KEY(`mobile`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `hi_sqi_ei_data` (`ei` REAL NOT NULL, `sqi` REAL NOT NULL, `hi` REAL NOT NULL, `mobile` TEXT NOT NULL, `date` INTEGER NOT NULL, PRIMARY KEY(`date`))");
        // Two columns: lf may be null and mobile is the key. This must stay in step with
        // _columnsUserMoodStatue.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user_mood_statue` (`lf` REAL, `mobile` TEXT NOT NULL, PRIMARY KEY(`mobile`))");
        // This bookkeeping table holds the identity string that RoomOpenHelper reads back on later
        // opens.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE lets this statement rerun after a destructive recreate without a key
        // conflict. The stored string must equal the first string passed after the delegate, or
        // RoomOpenHelper rejects the file on open.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"4b8aa8c5225274a83e951883a4729926\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `sleep_model`");
        db.execSQL("DROP TABLE IF EXISTS `sleep_chart_model`");
        db.execSQL("DROP TABLE IF EXISTS `exercise_model`");
        db.execSQL("DROP TABLE IF EXISTS `sport_model`");
        db.execSQL("DROP TABLE IF EXISTS `real_step_data`");
        db.execSQL("DROP TABLE IF EXISTS `spo2_data`");
        db.execSQL("DROP TABLE IF EXISTS `bp_data`");
        db.execSQL("DROP TABLE IF EXISTS `user_system_data`");
        db.execSQL("DROP TABLE IF EXISTS `hi_sqi_ei_data`");
        db.execSQL("DROP TABLE IF EXISTS `user_mood_statue`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onOpen(db);
          }
        }
      }

      @Override
      public void validateMigration(SupportSQLiteDatabase db) {
        // The capacity 15 equals the column count. Each Column takes a name, a type affinity, a
        // not-null flag, and a primary-key position, where 0 means not part of the key.
        final HashMap<String, TableInfo.Column> _columnsSleepModel = new HashMap<String, TableInfo.Column>(15);
        _columnsSleepModel.put("mobile", new TableInfo.Column("mobile", "TEXT", true, 0));
        _columnsSleepModel.put("fullSleepTime", new TableInfo.Column("fullSleepTime", "INTEGER", true, 0));
        _columnsSleepModel.put("awakeSleepPercent", new TableInfo.Column("awakeSleepPercent", "REAL", true, 0));
        _columnsSleepModel.put("shallowSleepPercent", new TableInfo.Column("shallowSleepPercent", "REAL", true, 0));
        _columnsSleepModel.put("deepSleepPercent", new TableInfo.Column("deepSleepPercent", "REAL", true, 0));
        _columnsSleepModel.put("fallSleepTime", new TableInfo.Column("fallSleepTime", "INTEGER", true, 0));
        _columnsSleepModel.put("secondStageTime", new TableInfo.Column("secondStageTime", "INTEGER", true, 0));
        _columnsSleepModel.put("deepSleepTime", new TableInfo.Column("deepSleepTime", "INTEGER", true, 0));
        _columnsSleepModel.put("shallowSleepTime", new TableInfo.Column("shallowSleepTime", "INTEGER", true, 0));
        _columnsSleepModel.put("awakeTime", new TableInfo.Column("awakeTime", "INTEGER", true, 0));
        _columnsSleepModel.put("awakeCount", new TableInfo.Column("awakeCount", "INTEGER", true, 0));
        _columnsSleepModel.put("startSleepHour", new TableInfo.Column("startSleepHour", "INTEGER", true, 0));
        _columnsSleepModel.put("startSleepMinute", new TableInfo.Column("startSleepMinute", "INTEGER", true, 0));
        _columnsSleepModel.put("sqi", new TableInfo.Column("sqi", "REAL", true, 0));
        // A position of 1 marks date as the first and only key column, matching PRIMARY
        // KEY(`date`) in createAllTables; any other position fails the comparison.
        _columnsSleepModel.put("date", new TableInfo.Column("date", "INTEGER", true, 1));
        // Both sets are empty because createAllTables declares no foreign keys or indices for this
        // table.
        final HashSet<TableInfo.ForeignKey> _foreignKeysSleepModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSleepModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSleepModel = new TableInfo("sleep_model", _columnsSleepModel, _foreignKeysSleepModel, _indicesSleepModel);
        // Reads the columns, affinities, not-null flags and key positions actually stored in
        // SQLite. A table the migration forgot to create comes back with no columns, so the equals
        // check below fails.
        final TableInfo _existingSleepModel = TableInfo.read(db, "sleep_model");
        if (! _infoSleepModel.equals(_existingSleepModel)) {
          // The message carries the expected and found TableInfo text, so the failing column can
          // be found by comparing the two.
          throw new IllegalStateException("Migration didn't properly handle sleep_model(com.caltetix.biobridge.newsdk.SleepModel).\n"
                  + " Expected:\n" + _infoSleepModel + "\n"
                  + " Found:\n" + _existingSleepModel);
        }
        // Six columns, with date at key position 1. detailData is TEXT NOT NULL, just as in its
        // CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsSleepChartModel = new HashMap<String, TableInfo.Column>(6);
        _columnsSleepChartModel.put("mobile", new TableInfo.Column("mobile", "TEXT", true, 0));
        _columnsSleepChartModel.put("startHour", new TableInfo.Column("startHour", "INTEGER", true, 0));
        _columnsSleepChartModel.put("startMinute", new TableInfo.Column("startMinute", "INTEGER", true, 0));
        _columnsSleepChartModel.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsSleepChartModel.put("detailData", new TableInfo.Column("detailData", "TEXT", true, 0));
        _columnsSleepChartModel.put("date", new TableInfo.Column("date", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSleepChartModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSleepChartModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSleepChartModel = new TableInfo("sleep_chart_model", _columnsSleepChartModel, _foreignKeysSleepChartModel, _indicesSleepChartModel);
        final TableInfo _existingSleepChartModel = TableInfo.read(db, "sleep_chart_model");
        if (! _infoSleepChartModel.equals(_existingSleepChartModel)) {
          throw new IllegalStateException("Migration didn't properly handle sleep_chart_model(com.caltetix.biobridge.newsdk.SleepChartModel).\n"
                  + " Expected:\n" + _infoSleepChartModel + "\n"
                  + " Found:\n" + _existingSleepChartModel);
        }
        // Eleven columns, all not-null, with date as the key. type and week are plain INTEGER
        // columns here, with no constraints beyond NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsExerciseModel = new HashMap<String, TableInfo.Column>(11);
        _columnsExerciseModel.put("mobile", new TableInfo.Column("mobile", "TEXT", true, 0));
        _columnsExerciseModel.put("step", new TableInfo.Column("step", "INTEGER", true, 0));
        _columnsExerciseModel.put("distance", new TableInfo.Column("distance", "INTEGER", true, 0));
        _columnsExerciseModel.put("calorie", new TableInfo.Column("calorie", "INTEGER", true, 0));
        _columnsExerciseModel.put("circleNumber", new TableInfo.Column("circleNumber", "INTEGER", true, 0));
        _columnsExerciseModel.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsExerciseModel.put("week", new TableInfo.Column("week", "INTEGER", true, 0));
        _columnsExerciseModel.put("exerciseHour", new TableInfo.Column("exerciseHour", "INTEGER", true, 0));
        _columnsExerciseModel.put("exerciseMinute", new TableInfo.Column("exerciseMinute", "INTEGER", true, 0));
        _columnsExerciseModel.put("exerciseSecond", new TableInfo.Column("exerciseSecond", "INTEGER", true, 0));
        _columnsExerciseModel.put("date", new TableInfo.Column("date", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysExerciseModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesExerciseModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoExerciseModel = new TableInfo("exercise_model", _columnsExerciseModel, _foreignKeysExerciseModel, _indicesExerciseModel);
        final TableInfo _existingExerciseModel = TableInfo.read(db, "exercise_model");
        if (! _infoExerciseModel.equals(_existingExerciseModel)) {
          throw new IllegalStateException("Migration didn't properly handle exercise_model(com.caltetix.biobridge.newsdk.ExerciseModel).\n"
                  + " Expected:\n" + _infoExerciseModel + "\n"
                  + " Found:\n" + _existingExerciseModel);
        }
        // Six columns, all not-null. This table shares step, distance, calorie and stillCalorie
        // names with other tables, but each table is checked on its own.
        final HashMap<String, TableInfo.Column> _columnsSportModel = new HashMap<String, TableInfo.Column>(6);
        _columnsSportModel.put("mobile", new TableInfo.Column("mobile", "TEXT", true, 0));
        _columnsSportModel.put("step", new TableInfo.Column("step", "INTEGER", true, 0));
        _columnsSportModel.put("distance", new TableInfo.Column("distance", "INTEGER", true, 0));
        _columnsSportModel.put("calorie", new TableInfo.Column("calorie", "INTEGER", true, 0));
        _columnsSportModel.put("stillCalorie", new TableInfo.Column("stillCalorie", "INTEGER", true, 0));
        _columnsSportModel.put("date", new TableInfo.Column("date", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSportModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSportModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSportModel = new TableInfo("sport_model", _columnsSportModel, _foreignKeysSportModel, _indicesSportModel);
        final TableInfo _existingSportModel = TableInfo.read(db, "sport_model");
        if (! _infoSportModel.equals(_existingSportModel)) {
          throw new IllegalStateException("Migration didn't properly handle sport_model(com.caltetix.biobridge.newsdk.SportModel).\n"
                  + " Expected:\n" + _infoSportModel + "\n"
                  + " Found:\n" + _existingSportModel);
        }
        // Seven columns, all not-null, with date at key position 1.
        final HashMap<String, TableInfo.Column> _columnsRealStepData = new HashMap<String, TableInfo.Column>(7);
        _columnsRealStepData.put("mobile", new TableInfo.Column("mobile", "TEXT", true, 0));
        _columnsRealStepData.put("realDistance", new TableInfo.Column("realDistance", "INTEGER", true, 0));
        _columnsRealStepData.put("stillCalorie", new TableInfo.Column("stillCalorie", "INTEGER", true, 0));
        _columnsRealStepData.put("realStep", new TableInfo.Column("realStep", "INTEGER", true, 0));
        _columnsRealStepData.put("realCalorie", new TableInfo.Column("realCalorie", "INTEGER", true, 0));
        _columnsRealStepData.put("heart", new TableInfo.Column("heart", "INTEGER", true, 0));
        _columnsRealStepData.put("date", new TableInfo.Column("date", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRealStepData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRealStepData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRealStepData = new TableInfo("real_step_data", _columnsRealStepData, _foreignKeysRealStepData, _indicesRealStepData);
        final TableInfo _existingRealStepData = TableInfo.read(db, "real_step_data");
        if (! _infoRealStepData.equals(_existingRealStepData)) {
          throw new IllegalStateException("Migration didn't properly handle real_step_data(com.caltetix.biobridge.newsdk.RealStepDataModel).\n"
                  + " Expected:\n" + _infoRealStepData + "\n"
                  + " Found:\n" + _existingRealStepData);
        }
        // Three columns: mobile, bloodOxygen, and date as the key.
        final HashMap<String, TableInfo.Column> _columnsSpo2Data = new HashMap<String, TableInfo.Column>(3);
        _columnsSpo2Data.put("mobile", new TableInfo.Column("mobile", "TEXT", true, 0));
        _columnsSpo2Data.put("bloodOxygen", new TableInfo.Column("bloodOxygen", "INTEGER", true, 0));
        _columnsSpo2Data.put("date", new TableInfo.Column("date", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSpo2Data = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSpo2Data = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSpo2Data = new TableInfo("spo2_data", _columnsSpo2Data, _foreignKeysSpo2Data, _indicesSpo2Data);
        final TableInfo _existingSpo2Data = TableInfo.read(db, "spo2_data");
        if (! _infoSpo2Data.equals(_existingSpo2Data)) {
          throw new IllegalStateException("Migration didn't properly handle spo2_data(com.caltetix.biobridge.newsdk.SpO2DataModel).\n"
                  + " Expected:\n" + _infoSpo2Data + "\n"
                  + " Found:\n" + _existingSpo2Data);
        }
        // Four columns: mobile, dbp, sbp, and date as the key, all not-null.
        final HashMap<String, TableInfo.Column> _columnsBpData = new HashMap<String, TableInfo.Column>(4);
        _columnsBpData.put("mobile", new TableInfo.Column("mobile", "TEXT", true, 0));
        _columnsBpData.put("dbp", new TableInfo.Column("dbp", "INTEGER", true, 0));
        _columnsBpData.put("sbp", new TableInfo.Column("sbp", "INTEGER", true, 0));
        _columnsBpData.put("date", new TableInfo.Column("date", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBpData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBpData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBpData = new TableInfo("bp_data", _columnsBpData, _foreignKeysBpData, _indicesBpData);
        final TableInfo _existingBpData = TableInfo.read(db, "bp_data");
        if (! _infoBpData.equals(_existingBpData)) {
          throw new IllegalStateException("Migration didn't properly handle bp_data(com.caltetix.biobridge.newsdk.BpDataModel).\n"
                  + " Expected:\n" + _infoBpData + "\n"
                  + " Found:\n" + _existingBpData);
        }
        // Ten columns. mobile has key position 1 instead of date, and lastBmiUpdateTime is the
        // only one passed false for not-null.
        final HashMap<String, TableInfo.Column> _columnsUserSystemData = new HashMap<String, TableInfo.Column>(10);
        _columnsUserSystemData.put("allDayHrvCondition", new TableInfo.Column("allDayHrvCondition", "TEXT", true, 0));
        _columnsUserSystemData.put("realHrvCondition", new TableInfo.Column("realHrvCondition", "TEXT", true, 0));
        _columnsUserSystemData.put("handShowCondition", new TableInfo.Column("handShowCondition", "TEXT", true, 0));
        _columnsUserSystemData.put("screenSaverTime", new TableInfo.Column("screenSaverTime", "INTEGER", true, 0));
        _columnsUserSystemData.put("appVersion", new TableInfo.Column("appVersion", "TEXT", true, 0));
        _columnsUserSystemData.put("smartWatchVersion", new TableInfo.Column("smartWatchVersion", "TEXT", true, 0));
        _columnsUserSystemData.put("bleName", new TableInfo.Column("bleName", "TEXT", true, 0));
        _columnsUserSystemData.put("overSeaLineOpenCondition", new TableInfo.Column("overSeaLineOpenCondition", "TEXT", true, 0));
        _columnsUserSystemData.put("lastBmiUpdateTime", new TableInfo.Column("lastBmiUpdateTime", "TEXT", false, 0));
        _columnsUserSystemData.put("mobile", new TableInfo.Column("mobile", "TEXT", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserSystemData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserSystemData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserSystemData = new TableInfo("user_system_data", _columnsUserSystemData, _foreignKeysUserSystemData, _indicesUserSystemData);
        final TableInfo _existingUserSystemData = TableInfo.read(db, "user_system_data");
        if (! _infoUserSystemData.equals(_existingUserSystemData)) {
          throw new IllegalStateException("Migration didn't properly handle user_system_data(com.caltetix.biobridge.newsdk.UserSystemDataModel).\n"
                  + " Expected:\n" + _infoUserSystemData + "\n"
                  + " Found:\n" + _existingUserSystemData);
        }
        // Five columns; the three REAL values are not-null and date is the key.
        final HashMap<String, TableInfo.Column> _columnsHiSqiEiData = new HashMap<String, TableInfo.Column>(5);
        _columnsHiSqiEiData.put("ei", new TableInfo.Column("ei", "REAL", true, 0));
        _columnsHiSqiEiData.put("sqi", new TableInfo.Column("sqi", "REAL", true, 0));
        _columnsHiSqiEiData.put("hi", new TableInfo.Column("hi", "REAL", true, 0));
        _columnsHiSqiEiData.put("mobile", new TableInfo.Column("mobile", "TEXT", true, 0));
        _columnsHiSqiEiData.put("date", new TableInfo.Column("date", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHiSqiEiData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHiSqiEiData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHiSqiEiData = new TableInfo("hi_sqi_ei_data", _columnsHiSqiEiData, _foreignKeysHiSqiEiData, _indicesHiSqiEiData);
        final TableInfo _existingHiSqiEiData = TableInfo.read(db, "hi_sqi_ei_data");
        if (! _infoHiSqiEiData.equals(_existingHiSqiEiData)) {
          throw new IllegalStateException("Migration didn't properly handle hi_sqi_ei_data(com.caltetix.biobridge.newsdk.HISQIEIModel).\n"
                  + " Expected:\n" + _infoHiSqiEiData + "\n"
                  + " Found:\n" + _existingHiSqiEiData);
        }
        // Two columns: lf is passed false for not-null and mobile is key position 1, matching the
        // CREATE statement for this table.
        final HashMap<String, TableInfo.Column> _columnsUserMoodStatue = new HashMap<String, TableInfo.Column>(2);
        _columnsUserMoodStatue.put("lf", new TableInfo.Column("lf", "REAL", false, 0));
        _columnsUserMoodStatue.put("mobile", new TableInfo.Column("mobile", "TEXT", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserMoodStatue = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserMoodStatue = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserMoodStatue = new TableInfo("user_mood_statue", _columnsUserMoodStatue, _foreignKeysUserMoodStatue, _indicesUserMoodStatue);
        final TableInfo _existingUserMoodStatue = TableInfo.read(db, "user_mood_statue");
        if (! _infoUserMoodStatue.equals(_existingUserMoodStatue)) {
          throw new IllegalStateException("Migration didn't properly handle user_mood_statue(com.caltetix.biobridge.newsdk.UserMoodStatueModel).\n"
                  + " Expected:\n" + _infoUserMoodStatue + "\n"
                  + " Found:\n" + _existingUserMoodStatue);
        }
      }
    }, "4b8aa8c5225274a83e951883a4729926", "9556d34cceeb00505861aa59a58d9e13");
    // The callback is the RoomOpenHelper, so the SQLite open, create and upgrade events reach the
    // delegate above. A null configuration.name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    // The factory comes from the builder configuration, so a custom
    // SupportSQLiteOpenHelper.Factory set there replaces the default framework helper.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "sleep_model","sleep_chart_model","exercise_model","sport_model","real_step_data","spo2_data","bp_data","user_system_data","hi_sqi_ei_data","user_mood_statue");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Starting the transaction through RoomDatabase rather than directly on _db lets the
      // invalidation tracker see the changes and notify observers once the transaction ends. All
      // ten deletes then commit together.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `sleep_model`");
      _db.execSQL("DELETE FROM `sleep_chart_model`");
      _db.execSQL("DELETE FROM `exercise_model`");
      _db.execSQL("DELETE FROM `sport_model`");
      _db.execSQL("DELETE FROM `real_step_data`");
      _db.execSQL("DELETE FROM `spo2_data`");
      _db.execSQL("DELETE FROM `bp_data`");
      _db.execSQL("DELETE FROM `user_system_data`");
      _db.execSQL("DELETE FROM `hi_sqi_ei_data`");
      _db.execSQL("DELETE FROM `user_mood_statue`");
      // If any DELETE throws, this line is skipped, so endTransaction rolls back every deletion
      // and the exception propagates after the finally block.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A FULL checkpoint copies the write-ahead log into the main file before vacuuming. The
      // cursor from query is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. When a caller wraps clearAllTables in its own
      // outer transaction, inTransaction is still true here and the file is not compacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SleepDao getSleepDao() {
    if (_sleepDao != null) {
      return _sleepDao;
    } else {
      synchronized(this) {
        if(_sleepDao == null) {
          _sleepDao = new SleepDao_Impl(this);
        }
        return _sleepDao;
      }
    }
  }

  @Override
  public SleepChartDao getSleepChartDao() {
    if (_sleepChartDao != null) {
      return _sleepChartDao;
    } else {
      synchronized(this) {
        if(_sleepChartDao == null) {
          _sleepChartDao = new SleepChartDao_Impl(this);
        }
        return _sleepChartDao;
      }
    }
  }

  @Override
  public ExerciseDao getExerciseDao() {
    if (_exerciseDao != null) {
      return _exerciseDao;
    } else {
      synchronized(this) {
        if(_exerciseDao == null) {
          _exerciseDao = new ExerciseDao_Impl(this);
        }
        return _exerciseDao;
      }
    }
  }

  @Override
  public SportDao getSportDao() {
    if (_sportDao != null) {
      return _sportDao;
    } else {
      synchronized(this) {
        if(_sportDao == null) {
          _sportDao = new SportDao_Impl(this);
        }
        return _sportDao;
      }
    }
  }

  @Override
  public RealStepDataDao getRealStepDataDao() {
    if (_realStepDataDao != null) {
      return _realStepDataDao;
    } else {
      synchronized(this) {
        if(_realStepDataDao == null) {
          _realStepDataDao = new RealStepDataDao_Impl(this);
        }
        return _realStepDataDao;
      }
    }
  }

  @Override
  public SpO2DataDao getSpO2DataDao() {
    if (_spO2DataDao != null) {
      return _spO2DataDao;
    } else {
      synchronized(this) {
        if(_spO2DataDao == null) {
          _spO2DataDao = new SpO2DataDao_Impl(this);
        }
        return _spO2DataDao;
      }
    }
  }

  @Override
  public BpDataDao getBpDataDao() {
    if (_bpDataDao != null) {
      return _bpDataDao;
    } else {
      synchronized(this) {
        if(_bpDataDao == null) {
          _bpDataDao = new BpDataDao_Impl(this);
        }
        return _bpDataDao;
      }
    }
  }

  @Override
  public UserSystemDataDao getUserSystemData() {
    if (_userSystemDataDao != null) {
      return _userSystemDataDao;
    } else {
      synchronized(this) {
        if(_userSystemDataDao == null) {
          _userSystemDataDao = new UserSystemDataDao_Impl(this);
        }
        return _userSystemDataDao;
      }
    }
  }

  @Override
  public HISQIEIDataDao getHISQIEIData() {
    if (_hISQIEIDataDao != null) {
      return _hISQIEIDataDao;
    } else {
      synchronized(this) {
        if(_hISQIEIDataDao == null) {
          _hISQIEIDataDao = new HISQIEIDataDao_Impl(this);
        }
        return _hISQIEIDataDao;
      }
    }
  }

  @Override
  public UserMoodStatueDao getUserMoodStatue() {
    if (_userMoodStatueDao != null) {
      return _userMoodStatueDao;
    } else {
      synchronized(this) {
        if(_userMoodStatueDao == null) {
          _userMoodStatueDao = new UserMoodStatueDao_Impl(this);
        }
        return _userMoodStatueDao;
      }
    }
  }
}
