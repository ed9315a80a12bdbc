package com.caltetix.biobridge.newsdk;

import a.a.c.b.n_2;
import a.a.c.b.v;
import a.a.c.b.x;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public class HplusDB_Impl extends HplusDB {
  // Each DAO is created lazily and at most once; volatile lets the unsynchronised fast-path read
  // in the getters see a fully constructed instance published by another thread.
  public volatile SleepDao _sleepDao;

  public volatile SleepChartDao _sleepChartDao;

  public volatile ExerciseDao _exerciseDao;

  public volatile SportDao _sportDao;

  public volatile RealStepDataDao _realStepDataDao;

  public volatile SpO2DataDao _spO2DataDao;

  public volatile BpDataDao _bpDataDao;

  public volatile UserSystemDataDao _userSystemDataDao;

  public volatile HISQIEIDataDao _hISQIEIDataDao;

  public volatile UserMoodStatueDao _userMoodStatueDao;

  @Override
  public a.a.c.a.d_2 createOpenHelper(a.a.c.b.d_2 configuration) {
    final x _openHelper = new x(configuration, new x.a_2(4) {
      @Override
      public void createAllTables(a.a.c.a.c_2 db) {
        // Every data table except user_system_data and user_mood_statue keys on `date` alone, so a
        // second row with the same date replaces or conflicts with the first regardless of
        // `mobile`.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sleep_model` (`mobile` TEXT NOT NULL, `fullSleepTime` INTEGER NOT NULL, `awakeSleepPercent` REAL NOT NULL, `shallowSleepPercent` REAL NOT NULL, `deepSleepPercent` REAL NOT NULL, `fallSleepTime` INTEGER NOT NULL, `secondStageTime` INTEGER NOT NULL, `deepSleepTime` INTEGER NOT NULL, `shallowSleepTime` INTEGER NOT NULL, `awakeTime` INTEGER NOT NULL, `awakeCount` INTEGER NOT NULL, `startSleepHour` INTEGER NOT NULL, `startSleepMinute` INTEGER NOT NULL, `sqi` REAL NOT NULL, `date` INTEGER NOT NULL, PRIMARY KEY(`date`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `sleep_chart_model` (`mobile` TEXT NOT NULL, `startHour` INTEGER NOT NULL, `startMinute` INTEGER NOT NULL, `status` INTEGER NOT NULL, `detailData` TEXT NOT NULL, `date` INTEGER NOT NULL, PRIMARY KEY(`date`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `exercise_model` (`mobile` TEXT NOT NULL, `step` INTEGER NOT NULL, `distance` INTEGER NOT NULL, `calorie` INTEGER NOT NULL, `circleNumber` INTEGER NOT NULL, `type` INTEGER NOT NULL, `week` INTEGER NOT NULL, `exerciseHour` INTEGER NOT NULL, `exerciseMinute` INTEGER NOT NULL, `exerciseSecond` INTEGER NOT NULL, `date` INTEGER NOT NULL, PRIMARY KEY(`date`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `sport_model` (`mobile` TEXT NOT NULL, `step` INTEGER NOT NULL, `distance` INTEGER NOT NULL, `calorie` INTEGER NOT NULL, `stillCalorie` INTEGER NOT NULL, `date` INTEGER NOT NULL, PRIMARY KEY(`date`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `real_step_data` (`mobile` TEXT NOT NULL, `realDistance` INTEGER NOT NULL, `stillCalorie` INTEGER NOT NULL, `realStep` INTEGER NOT NULL, `realCalorie` INTEGER NOT NULL, `heart` INTEGER NOT NULL, `date` INTEGER NOT NULL, PRIMARY KEY(`date`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `spo2_data` (`mobile` TEXT NOT NULL, `bloodOxygen` INTEGER NOT NULL, `date` INTEGER NOT NULL, PRIMARY KEY(`date`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `bp_data` (`mobile` TEXT NOT NULL, `dbp` INTEGER NOT NULL, `sbp` INTEGER NOT NULL, `date` INTEGER NOT NULL, PRIMARY KEY(`date`))");
        // Keyed on `mobile`, so this table holds at most one row per mobile value;
        // `lastBmiUpdateTime` is the only column here that may be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user_system_data` (`allDayHrvCondition` TEXT NOT NULL, `realHrvCondition` TEXT NOT NULL, `handShowCondition` TEXT NOT NULL, `screenSaverTime` INTEGER NOT NULL, `appVersion` TEXT NOT NULL, `smartWatchVersion` TEXT NOT NULL, `bleName` TEXT NOT NULL, `overSeaLineOpenCondition` TEXT NOT NULL, `lastBmiUpdateTime` TEXT, `mobile` TEXT NOT NULL, PRIMARY KEY(`mobile`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `hi_sqi_ei_data` (`ei` REAL NOT NULL, `sqi` REAL NOT NULL, `hi` REAL NOT NULL, `mobile` TEXT NOT NULL, `date` INTEGER NOT NULL, PRIMARY KEY(`date`))");
        // Also one row per `mobile`; `lf` is nullable, matching the false flag given for it in
        // validateMigration.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user_mood_statue` (`lf` REAL, `mobile` TEXT NOT NULL, PRIMARY KEY(`mobile`))");
        // The bookkeeping table is created in the same pass as the data tables so a fresh file
        // always carries its identity row; it is not dropped in dropAllTables.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash is written at creation and is the same string passed to the helper below; if a
        // schema change alters the tables here without updating both copies, the stored value no
        // longer matches on the next open.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"4b8aa8c5225274a83e951883a4729926\")");
      }

      @Override
      public void dropAllTables(a.a.c.a.c_2 db) {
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
      public void onCreate(a.a.c.a.c_2 db) {
        // Callbacks may be absent, so a null list simply means nothing to notify; the size is read
        // once, so callbacks added during the loop are not run.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((v.b_2) mCallbacks.get(_i)).a(db);
          }
        }
      }

      @Override
      public void onOpen(a.a.c.a.c_2 db) {
        // The handle is stored and the invalidation tracker initialised before any callback runs,
        // so callbacks already see a usable database and tracked tables.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((v.b_2) mCallbacks.get(_i)).b(db);
          }
        }
      }

      @Override
      public void validateMigration(a.a.c.a.c_2 db) {
        // Each expected column entry carries name, declared type, a not-null flag and a
        // primary-key position; 0 means not part of the key and 1 is the first key column.
        final HashMap<String, a.a.c.b.i0.b_2.a_2> _columnsSleepModel = new HashMap<String, a.a.c.b.i0.b_2.a_2>(15);
        _columnsSleepModel.put("mobile", new a.a.c.b.i0.b_2.a_2("mobile", "TEXT", true, 0));
        _columnsSleepModel.put("fullSleepTime", new a.a.c.b.i0.b_2.a_2("fullSleepTime", "INTEGER", true, 0));
        _columnsSleepModel.put("awakeSleepPercent", new a.a.c.b.i0.b_2.a_2("awakeSleepPercent", "REAL", true, 0));
        _columnsSleepModel.put("shallowSleepPercent", new a.a.c.b.i0.b_2.a_2("shallowSleepPercent", "REAL", true, 0));
        _columnsSleepModel.put("deepSleepPercent", new a.a.c.b.i0.b_2.a_2("deepSleepPercent", "REAL", true, 0));
        _columnsSleepModel.put("fallSleepTime", new a.a.c.b.i0.b_2.a_2("fallSleepTime", "INTEGER", true, 0));
        _columnsSleepModel.put("secondStageTime", new a.a.c.b.i0.b_2.a_2("secondStageTime", "INTEGER", true, 0));
        _columnsSleepModel.put("deepSleepTime", new a.a.c.b.i0.b_2.a_2("deepSleepTime", "INTEGER", true, 0));
        _columnsSleepModel.put("shallowSleepTime", new a.a.c.b.i0.b_2.a_2("shallowSleepTime", "INTEGER", true, 0));
        _columnsSleepModel.put("awakeTime", new a.a.c.b.i0.b_2.a_2("awakeTime", "INTEGER", true, 0));
        _columnsSleepModel.put("awakeCount", new a.a.c.b.i0.b_2.a_2("awakeCount", "INTEGER", true, 0));
        _columnsSleepModel.put("startSleepHour", new a.a.c.b.i0.b_2.a_2("startSleepHour", "INTEGER", true, 0));
        _columnsSleepModel.put("startSleepMinute", new a.a.c.b.i0.b_2.a_2("startSleepMinute", "INTEGER", true, 0));
        _columnsSleepModel.put("sqi", new a.a.c.b.i0.b_2.a_2("sqi", "REAL", true, 0));
        // `date` is the only key column for this table, matching PRIMARY KEY(`date`) in
        // createAllTables; changing one without the other makes validation fail.
        _columnsSleepModel.put("date", new a.a.c.b.i0.b_2.a_2("date", "INTEGER", true, 1));
        // No foreign keys or indices are declared for any table, so these sets stay empty; adding
        // an index in SQL without listing it here breaks the equality check.
        final HashSet<a.a.c.b.i0.b_2.b_3> _foreignKeysSleepModel = new HashSet<a.a.c.b.i0.b_2.b_3>(0);
        final HashSet<a.a.c.b.i0.b_2.d_2> _indicesSleepModel = new HashSet<a.a.c.b.i0.b_2.d_2>(0);
        final a.a.c.b.i0.b_2 _infoSleepModel = new a.a.c.b.i0.b_2("sleep_model", _columnsSleepModel, _foreignKeysSleepModel, _indicesSleepModel);
        final a.a.c.b.i0.b_2 _existingSleepModel = a.a.c.b.i0.b_2.a(db, "sleep_model");
        // Comparison uses equals on the whole description, so column type spelling and nullability
        // must match the CREATE statement exactly.
        if (! _infoSleepModel.equals(_existingSleepModel)) {
          throw new IllegalStateException("Migration didn't properly handle sleep_model(com.caltetix.biobridge.newsdk.SleepModel).\n"
                  + " Expected:\n" + _infoSleepModel + "\n"
                  + " Found:\n" + _existingSleepModel);
        }
        final HashMap<String, a.a.c.b.i0.b_2.a_2> _columnsSleepChartModel = new HashMap<String, a.a.c.b.i0.b_2.a_2>(6);
        _columnsSleepChartModel.put("mobile", new a.a.c.b.i0.b_2.a_2("mobile", "TEXT", true, 0));
        _columnsSleepChartModel.put("startHour", new a.a.c.b.i0.b_2.a_2("startHour", "INTEGER", true, 0));
        _columnsSleepChartModel.put("startMinute", new a.a.c.b.i0.b_2.a_2("startMinute", "INTEGER", true, 0));
        _columnsSleepChartModel.put("status", new a.a.c.b.i0.b_2.a_2("status", "INTEGER", true, 0));
        _columnsSleepChartModel.put("detailData", new a.a.c.b.i0.b_2.a_2("detailData", "TEXT", true, 0));
        _columnsSleepChartModel.put("date", new a.a.c.b.i0.b_2.a_2("date", "INTEGER", true, 1));
        final HashSet<a.a.c.b.i0.b_2.b_3> _foreignKeysSleepChartModel = new HashSet<a.a.c.b.i0.b_2.b_3>(0);
        final HashSet<a.a.c.b.i0.b_2.d_2> _indicesSleepChartModel = new HashSet<a.a.c.b.i0.b_2.d_2>(0);
        final a.a.c.b.i0.b_2 _infoSleepChartModel = new a.a.c.b.i0.b_2("sleep_chart_model", _columnsSleepChartModel, _foreignKeysSleepChartModel, _indicesSleepChartModel);
        final a.a.c.b.i0.b_2 _existingSleepChartModel = a.a.c.b.i0.b_2.a(db, "sleep_chart_model");
        if (! _infoSleepChartModel.equals(_existingSleepChartModel)) {
          throw new IllegalStateException("Migration didn't properly handle sleep_chart_model(com.caltetix.biobridge.newsdk.SleepChartModel).\n"
                  + " Expected:\n" + _infoSleepChartModel + "\n"
                  + " Found:\n" + _existingSleepChartModel);
        }
        final HashMap<String, a.a.c.b.i0.b_2.a_2> _columnsExerciseModel = new HashMap<String, a.a.c.b.i0.b_2.a_2>(11);
        _columnsExerciseModel.put("mobile", new a.a.c.b.i0.b_2.a_2("mobile", "TEXT", true, 0));
        _columnsExerciseModel.put("step", new a.a.c.b.i0.b_2.a_2("step", "INTEGER", true, 0));
        _columnsExerciseModel.put("distance", new a.a.c.b.i0.b_2.a_2("distance", "INTEGER", true, 0));
        _columnsExerciseModel.put("calorie", new a.a.c.b.i0.b_2.a_2("calorie", "INTEGER", true, 0));
        _columnsExerciseModel.put("circleNumber", new a.a.c.b.i0.b_2.a_2("circleNumber", "INTEGER", true, 0));
        _columnsExerciseModel.put("type", new a.a.c.b.i0.b_2.a_2("type", "INTEGER", true, 0));
        _columnsExerciseModel.put("week", new a.a.c.b.i0.b_2.a_2("week", "INTEGER", true, 0));
        _columnsExerciseModel.put("exerciseHour", new a.a.c.b.i0.b_2.a_2("exerciseHour", "INTEGER", true, 0));
        _columnsExerciseModel.put("exerciseMinute", new a.a.c.b.i0.b_2.a_2("exerciseMinute", "INTEGER", true, 0));
        _columnsExerciseModel.put("exerciseSecond", new a.a.c.b.i0.b_2.a_2("exerciseSecond", "INTEGER", true, 0));
        _columnsExerciseModel.put("date", new a.a.c.b.i0.b_2.a_2("date", "INTEGER", true, 1));
        final HashSet<a.a.c.b.i0.b_2.b_3> _foreignKeysExerciseModel = new HashSet<a.a.c.b.i0.b_2.b_3>(0);
        final HashSet<a.a.c.b.i0.b_2.d_2> _indicesExerciseModel = new HashSet<a.a.c.b.i0.b_2.d_2>(0);
        final a.a.c.b.i0.b_2 _infoExerciseModel = new a.a.c.b.i0.b_2("exercise_model", _columnsExerciseModel, _foreignKeysExerciseModel, _indicesExerciseModel);
        final a.a.c.b.i0.b_2 _existingExerciseModel = a.a.c.b.i0.b_2.a(db, "exercise_model");
        if (! _infoExerciseModel.equals(_existingExerciseModel)) {
          throw new IllegalStateException("Migration didn't properly handle exercise_model(com.caltetix.biobridge.newsdk.ExerciseModel).\n"
                  + " Expected:\n" + _infoExerciseModel + "\n"
                  + " Found:\n" + _existingExerciseModel);
        }
        final HashMap<String, a.a.c.b.i0.b_2.a_2> _columnsSportModel = new HashMap<String, a.a.c.b.i0.b_2.a_2>(6);
        _columnsSportModel.put("mobile", new a.a.c.b.i0.b_2.a_2("mobile", "TEXT", true, 0));
        _columnsSportModel.put("step", new a.a.c.b.i0.b_2.a_2("step", "INTEGER", true, 0));
        _columnsSportModel.put("distance", new a.a.c.b.i0.b_2.a_2("distance", "INTEGER", true, 0));
        _columnsSportModel.put("calorie", new a.a.c.b.i0.b_2.a_2("calorie", "INTEGER", true, 0));
        _columnsSportModel.put("stillCalorie", new a.a.c.b.i0.b_2.a_2("stillCalorie", "INTEGER", true, 0));
        _columnsSportModel.put("date", new a.a.c.b.i0.b_2.a_2("date", "INTEGER", true, 1));
        final HashSet<a.a.c.b.i0.b_2.b_3> _foreignKeysSportModel = new HashSet<a.a.c.b.i0.b_2.b_3>(0);
        final HashSet<a.a.c.b.i0.b_2.d_2> _indicesSportModel = new HashSet<a.a.c.b.i0.b_2.d_2>(0);
        final a.a.c.b.i0.b_2 _infoSportModel = new a.a.c.b.i0.b_2("sport_model", _columnsSportModel, _foreignKeysSportModel, _indicesSportModel);
        final a.a.c.b.i0.b_2 _existingSportModel = a.a.c.b.i0.b_2.a(db, "sport_model");
        if (! _infoSportModel.equals(_existingSportModel)) {
          throw new IllegalStateException("Migration didn't properly handle sport_model(com.caltetix.biobridge.newsdk.SportModel).\n"
                  + " Expected:\n" + _infoSportModel + "\n"
                  + " Found:\n" + _existingSportModel);
        }
        final HashMap<String, a.a.c.b.i0.b_2.a_2> _columnsRealStepData = new HashMap<String, a.a.c.b.i0.b_2.a_2>(7);
        _columnsRealStepData.put("mobile", new a.a.c.b.i0.b_2.a_2("mobile", "TEXT", true, 0));
        _columnsRealStepData.put("realDistance", new a.a.c.b.i0.b_2.a_2("realDistance", "INTEGER", true, 0));
        _columnsRealStepData.put("stillCalorie", new a.a.c.b.i0.b_2.a_2("stillCalorie", "INTEGER", true, 0));
        _columnsRealStepData.put("realStep", new a.a.c.b.i0.b_2.a_2("realStep", "INTEGER", true, 0));
        _columnsRealStepData.put("realCalorie", new a.a.c.b.i0.b_2.a_2("realCalorie", "INTEGER", true, 0));
        _columnsRealStepData.put("heart", new a.a.c.b.i0.b_2.a_2("heart", "INTEGER", true, 0));
        _columnsRealStepData.put("date", new a.a.c.b.i0.b_2.a_2("date", "INTEGER", true, 1));
        final HashSet<a.a.c.b.i0.b_2.b_3> _foreignKeysRealStepData = new HashSet<a.a.c.b.i0.b_2.b_3>(0);
        final HashSet<a.a.c.b.i0.b_2.d_2> _indicesRealStepData = new HashSet<a.a.c.b.i0.b_2.d_2>(0);
        final a.a.c.b.i0.b_2 _infoRealStepData = new a.a.c.b.i0.b_2("real_step_data", _columnsRealStepData, _foreignKeysRealStepData, _indicesRealStepData);
        final a.a.c.b.i0.b_2 _existingRealStepData = a.a.c.b.i0.b_2.a(db, "real_step_data");
        if (! _infoRealStepData.equals(_existingRealStepData)) {
          throw new IllegalStateException("Migration didn't properly handle real_step_data(com.caltetix.biobridge.newsdk.RealStepDataModel).\n"
                  + " Expected:\n" + _infoRealStepData + "\n"
                  + " Found:\n" + _existingRealStepData);
        }
        final HashMap<String, a.a.c.b.i0.b_2.a_2> _columnsSpo2Data = new HashMap<String, a.a.c.b.i0.b_2.a_2>(3);
        _columnsSpo2Data.put("mobile", new a.a.c.b.i0.b_2.a_2("mobile", "TEXT", true, 0));
        _columnsSpo2Data.put("bloodOxygen", new a.a.c.b.i0.b_2.a_2("bloodOxygen", "INTEGER", true, 0));
        _columnsSpo2Data.put("date", new a.a.c.b.i0.b_2.a_2("date", "INTEGER", true, 1));
        final HashSet<a.a.c.b.i0.b_2.b_3> _foreignKeysSpo2Data = new HashSet<a.a.c.b.i0.b_2.b_3>(0);
        final HashSet<a.a.c.b.i0.b_2.d_2> _indicesSpo2Data = new HashSet<a.a.c.b.i0.b_2.d_2>(0);
        final a.a.c.b.i0.b_2 _infoSpo2Data = new a.a.c.b.i0.b_2("spo2_data", _columnsSpo2Data, _foreignKeysSpo2Data, _indicesSpo2Data);
        final a.a.c.b.i0.b_2 _existingSpo2Data = a.a.c.b.i0.b_2.a(db, "spo2_data");
        if (! _infoSpo2Data.equals(_existingSpo2Data)) {
          throw new IllegalStateException("Migration didn't properly handle spo2_data(com.caltetix.biobridge.newsdk.SpO2DataModel).\n"
                  + " Expected:\n" + _infoSpo2Data + "\n"
                  + " Found:\n" + _existingSpo2Data);
        }
        final HashMap<String, a.a.c.b.i0.b_2.a_2> _columnsBpData = new HashMap<String, a.a.c.b.i0.b_2.a_2>(4);
        _columnsBpData.put("mobile", new a.a.c.b.i0.b_2.a_2("mobile", "TEXT", true, 0));
        _columnsBpData.put("dbp", new a.a.c.b.i0.b_2.a_2("dbp", "INTEGER", true, 0));
        _columnsBpData.put("sbp", new a.a.c.b.i0.b_2.a_2("sbp", "INTEGER", true, 0));
        _columnsBpData.put("date", new a.a.c.b.i0.b_2.a_2("date", "INTEGER", true, 1));
        final HashSet<a.a.c.b.i0.b_2.b_3> _foreignKeysBpData = new HashSet<a.a.c.b.i0.b_2.b_3>(0);
        final HashSet<a.a.c.b.i0.b_2.d_2> _indicesBpData = new HashSet<a.a.c.b.i0.b_2.d_2>(0);
        final a.a.c.b.i0.b_2 _infoBpData = new a.a.c.b.i0.b_2("bp_data", _columnsBpData, _foreignKeysBpData, _indicesBpData);
        final a.a.c.b.i0.b_2 _existingBpData = a.a.c.b.i0.b_2.a(db, "bp_data");
        if (! _infoBpData.equals(_existingBpData)) {
          throw new IllegalStateException("Migration didn't properly handle bp_data(com.caltetix.biobridge.newsdk.BpDataModel).\n"
                  + " Expected:\n" + _infoBpData + "\n"
                  + " Found:\n" + _existingBpData);
        }
        final HashMap<String, a.a.c.b.i0.b_2.a_2> _columnsUserSystemData = new HashMap<String, a.a.c.b.i0.b_2.a_2>(10);
        _columnsUserSystemData.put("allDayHrvCondition", new a.a.c.b.i0.b_2.a_2("allDayHrvCondition", "TEXT", true, 0));
        _columnsUserSystemData.put("realHrvCondition", new a.a.c.b.i0.b_2.a_2("realHrvCondition", "TEXT", true, 0));
        _columnsUserSystemData.put("handShowCondition", new a.a.c.b.i0.b_2.a_2("handShowCondition", "TEXT", true, 0));
        _columnsUserSystemData.put("screenSaverTime", new a.a.c.b.i0.b_2.a_2("screenSaverTime", "INTEGER", true, 0));
        _columnsUserSystemData.put("appVersion", new a.a.c.b.i0.b_2.a_2("appVersion", "TEXT", true, 0));
        _columnsUserSystemData.put("smartWatchVersion", new a.a.c.b.i0.b_2.a_2("smartWatchVersion", "TEXT", true, 0));
        _columnsUserSystemData.put("bleName", new a.a.c.b.i0.b_2.a_2("bleName", "TEXT", true, 0));
        _columnsUserSystemData.put("overSeaLineOpenCondition", new a.a.c.b.i0.b_2.a_2("overSeaLineOpenCondition", "TEXT", true, 0));
        // The false flag mirrors `lastBmiUpdateTime` being declared without NOT NULL.
        _columnsUserSystemData.put("lastBmiUpdateTime", new a.a.c.b.i0.b_2.a_2("lastBmiUpdateTime", "TEXT", false, 0));
        // `mobile` is the key here, with position 1, unlike the date-keyed tables.
        _columnsUserSystemData.put("mobile", new a.a.c.b.i0.b_2.a_2("mobile", "TEXT", true, 1));
        final HashSet<a.a.c.b.i0.b_2.b_3> _foreignKeysUserSystemData = new HashSet<a.a.c.b.i0.b_2.b_3>(0);
        final HashSet<a.a.c.b.i0.b_2.d_2> _indicesUserSystemData = new HashSet<a.a.c.b.i0.b_2.d_2>(0);
        final a.a.c.b.i0.b_2 _infoUserSystemData = new a.a.c.b.i0.b_2("user_system_data", _columnsUserSystemData, _foreignKeysUserSystemData, _indicesUserSystemData);
        final a.a.c.b.i0.b_2 _existingUserSystemData = a.a.c.b.i0.b_2.a(db, "user_system_data");
        if (! _infoUserSystemData.equals(_existingUserSystemData)) {
          throw new IllegalStateException("Migration didn't properly handle user_system_data(com.caltetix.biobridge.newsdk.UserSystemDataModel).\n"
                  + " Expected:\n" + _infoUserSystemData + "\n"
                  + " Found:\n" + _existingUserSystemData);
        }
        final HashMap<String, a.a.c.b.i0.b_2.a_2> _columnsHiSqiEiData = new HashMap<String, a.a.c.b.i0.b_2.a_2>(5);
        _columnsHiSqiEiData.put("ei", new a.a.c.b.i0.b_2.a_2("ei", "REAL", true, 0));
        _columnsHiSqiEiData.put("sqi", new a.a.c.b.i0.b_2.a_2("sqi", "REAL", true, 0));
        _columnsHiSqiEiData.put("hi", new a.a.c.b.i0.b_2.a_2("hi", "REAL", true, 0));
        _columnsHiSqiEiData.put("mobile", new a.a.c.b.i0.b_2.a_2("mobile", "TEXT", true, 0));
        _columnsHiSqiEiData.put("date", new a.a.c.b.i0.b_2.a_2("date", "INTEGER", true, 1));
        final HashSet<a.a.c.b.i0.b_2.b_3> _foreignKeysHiSqiEiData = new HashSet<a.a.c.b.i0.b_2.b_3>(0);
        final HashSet<a.a.c.b.i0.b_2.d_2> _indicesHiSqiEiData = new HashSet<a.a.c.b.i0.b_2.d_2>(0);
        final a.a.c.b.i0.b_2 _infoHiSqiEiData = new a.a.c.b.i0.b_2("hi_sqi_ei_data", _columnsHiSqiEiData, _foreignKeysHiSqiEiData, _indicesHiSqiEiData);
        final a.a.c.b.i0.b_2 _existingHiSqiEiData = a.a.c.b.i0.b_2.a(db, "hi_sqi_ei_data");
        if (! _infoHiSqiEiData.equals(_existingHiSqiEiData)) {
          throw new IllegalStateException("Migration didn't properly handle hi_sqi_ei_data(com.caltetix.biobridge.newsdk.HISQIEIModel).\n"
                  + " Expected:\n" + _infoHiSqiEiData + "\n"
                  + " Found:\n" + _existingHiSqiEiData);
        }
        final HashMap<String, a.a.c.b.i0.b_2.a_2> _columnsUserMoodStatue = new HashMap<String, a.a.c.b.i0.b_2.a_2>(2);
        // Nullable, so the expected description marks it false to match the CREATE statement.
        _columnsUserMoodStatue.put("lf", new a.a.c.b.i0.b_2.a_2("lf", "REAL", false, 0));
        _columnsUserMoodStatue.put("mobile", new a.a.c.b.i0.b_2.a_2("mobile", "TEXT", true, 1));
        final HashSet<a.a.c.b.i0.b_2.b_3> _foreignKeysUserMoodStatue = new HashSet<a.a.c.b.i0.b_2.b_3>(0);
        final HashSet<a.a.c.b.i0.b_2.d_2> _indicesUserMoodStatue = new HashSet<a.a.c.b.i0.b_2.d_2>(0);
        final a.a.c.b.i0.b_2 _infoUserMoodStatue = new a.a.c.b.i0.b_2("user_mood_statue", _columnsUserMoodStatue, _foreignKeysUserMoodStatue, _indicesUserMoodStatue);
        final a.a.c.b.i0.b_2 _existingUserMoodStatue = a.a.c.b.i0.b_2.a(db, "user_mood_statue");
        if (! _infoUserMoodStatue.equals(_existingUserMoodStatue)) {
          throw new IllegalStateException("Migration didn't properly handle user_mood_statue(com.caltetix.biobridge.newsdk.UserMoodStatueModel).\n"
                  + " Expected:\n" + _infoUserMoodStatue + "\n"
                  + " Found:\n" + _existingUserMoodStatue);
        }
      }
    }, "4b8aa8c5225274a83e951883a4729926", "9556d34cceeb00505861aa59a58d9e13");
    // The open helper built above is passed into the configuration so that creation, opening and
    // validation all go through it; the configuration's own fields supply the remaining values.
    final a.a.c.a.d_2.b_2 _sqliteConfig = a.a.c.a.d_2.b_2.a(configuration.b)
        .a(configuration.c)
        .a(_openHelper)
        .a();
    final a.a.c.a.d_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public n_2 createInvalidationTracker() {
    // The table names listed here must match the created tables; a table left out is never
    // reported as changed to observers.
    return new n_2(this, "sleep_model","sleep_chart_model","exercise_model","sport_model","real_step_data","spo2_data","bp_data","user_system_data","hi_sqi_ei_data","user_mood_statue");
  }

  @Override
  public void clearAllTables() {
    // This method blocks on disk work across every table, so it is rejected on the main thread
    // before any database handle is taken.
    super.assertNotMainThread();
    final a.a.c.a.c_2 _db = super.getOpenHelper().b();
    try {
      // All ten deletes share one transaction, so either every table is emptied or, if any
      // statement throws, none is; endTransaction in the finally block rolls back whenever
      // setTransactionSuccessful was not reached.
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
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after endTransaction so the deletes are already committed; VACUUM is
      // then skipped if the caller still holds an outer transaction, because SQLite refuses VACUUM
      // inside one.
      _db.b("PRAGMA wal_checkpoint(FULL)").close();
      // Checked on the raw handle rather than the wrapper, since an enclosing transaction opened
      // elsewhere would still be active after this method's own one ends.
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
      // Locks on the database object itself, so all DAO getters share one monitor and creation of
      // different DAOs is serialised.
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
