/*
 * Builds and maintains a SQLite database of ten snapshot tables and hands out ten DAO objects that
 * are each built once on first request. RoomOpenHelper drives the schema through the delegate
 * below. On a fresh file it calls createAllTables and onCreate. On an upgrade it calls
 * onPreMigrate, runs the migrations, then validateMigration and onPostMigrate. Every open ends in
 * onOpen, which records the database and starts the invalidation tracker. The ten table names
 * appear in createAllTables, dropAllTables, validateMigration, clearAllTables and
 * createInvalidationTracker, so adding or renaming a table means editing all five lists together.
 */
package com.quadetec.android.quadetec.data.rt.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete database at schema version 11. Each table keys rows by a TEXT id and stores a non-null
 * INTEGER date. The other columns are either nullable REAL values or non-null INTEGER daily,
 * weekly and monthly fields. DAO getters keep the names they override from RealtimeDatabase, and
 * those names differ from the field names; for example, getEventDao returns channelSnapshotDao.
 */
public final class RealtimeDatabase_Impl extends RealtimeDatabase {
  /**
   * Each DAO field stays null until its getter first runs. After that it holds the only instance,
   * and later calls return it. volatile makes a write inside the synchronized block visible to
   * threads that read the field without taking the lock.
   */
  private volatile MetricDao riskSnapshotDao;

  private volatile ChannelSnapshotDao channelSnapshotDao;

  private volatile JudgePatternSnapshotDao patternSnapshotDao;

  private volatile JudgeMomentumSnapshotDao momentumSnapshotDao;

  private volatile JudgeGrowthSnapshotDao growthSnapshotDao;

  private volatile JudgeSnapshotDao dividendSnapshotDao;

  private volatile JudgeProfitabilityDao profitabilitySnapshotDao;

  private volatile PriceSnapshotDao cashSnapshotDao;

  private volatile SnapshotDao otherSnapshotDao;

  private volatile JudgeSnapshotDao2 indicatorSnapshotDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 11 passed to the delegate is the schema version RoomOpenHelper compares with the file's
    // stored version to choose between create, migrate or plain open. The two strings after the
    // delegate are the identity hash and the legacy hash. The identity hash must equal the value
    // createAllTables writes to room_master_table, or opening the file fails.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(11) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // IF NOT EXISTS makes each statement a no-op when the table already exists. Every table
        // has a single-column TEXT primary key on id, so it holds at most one row per id.
        db.execSQL("CREATE TABLE IF NOT EXISTS `judge_risk_snapshot` (`id` TEXT NOT NULL, `date` INTEGER NOT NULL, `eps_` REAL, `epsF_` REAL, `_52wh_` REAL, `_52wl_` REAL, `_8yh_` REAL, `_8yl_` REAL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `judge_channel_snapshot` (`id` TEXT NOT NULL, `date` INTEGER NOT NULL, `daily` INTEGER NOT NULL, `weekly` INTEGER NOT NULL, `monthly` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `judge_pattern_snapshot` (`id` TEXT NOT NULL, `date` INTEGER NOT NULL, `daily` INTEGER NOT NULL, `weekly` INTEGER NOT NULL, `monthly` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Numeric snapshot columns are declared REAL without NOT NULL, so a missing value is
        // stored as SQL NULL rather than zero. validateMigration expects exactly this nullability.
        db.execSQL("CREATE TABLE IF NOT EXISTS `judge_momentum_snapshot` (`id` TEXT NOT NULL, `date` INTEGER NOT NULL, `vol5_` REAL, `vol60_` REAL, `shortFloat_` REAL, `floatShare_` REAL, `inst_` REAL, `insider_` REAL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `judge_growth_snapshot` (`id` TEXT NOT NULL, `date` INTEGER NOT NULL, `eps_` REAL, `epsGrowth_` REAL, `epsWcgr_` REAL, `rps_` REAL, `revenueGrowth_` REAL, `revenueWcgr_` REAL, `previousEps_` REAL, `forwardEps_` REAL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `judge_dividend_snapshot` (`id` TEXT NOT NULL, `date` INTEGER NOT NULL, `dividend_` REAL, `eps_` REAL, `payoutRatio_` REAL, `dividendGrowth_` REAL, `epsGrowth_` REAL, `_5yearAverageYield_` REAL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `judge_profitability_snapshot` (`id` TEXT NOT NULL, `date` INTEGER NOT NULL, `profitMargin_` REAL, `profitMarginGrowth_` REAL, `operatingMargin_` REAL, `operatingMarginGrowth_` REAL, `returnOnAssets_` REAL, `returnOnEquity_` REAL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `judge_cash_snapshot` (`id` TEXT NOT NULL, `date` INTEGER NOT NULL, `cps_` REAL, `ocf_` REAL, `fcf_` REAL, `payoutRatio_` REAL, `debtEquity_` REAL, `debt_` REAL, `bps_` REAL, `cashRatio_` REAL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `judge_other_snapshot` (`id` TEXT NOT NULL, `date` INTEGER NOT NULL, `rps_` REAL, `bps_` REAL, `cps_` REAL, `share_` REAL, `evCap_` REAL, `revenue_` REAL, `ebitda_` REAL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `judge_indicator_snapshot` (`id` TEXT NOT NULL, `date` INTEGER NOT NULL, `daily` INTEGER NOT NULL, `weekly` INTEGER NOT NULL, `monthly` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // room_master_table holds the identity hash that RoomOpenHelper reads back on later opens
        // to detect a schema that does not match this code.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE with the fixed key 42 keeps room_master_table at one row, even if
        // createAllTables runs again after a destructive reset.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"9b19d41914a7d453af04fa95135c52e0\")");
      }

      // Drops the ten snapshot tables but leaves room_master_table in place. When RoomOpenHelper
      // resets the schema destructively, createAllTables runs next, rebuilds the tables and
      // overwrites the stored hash.
      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `judge_risk_snapshot`");
        db.execSQL("DROP TABLE IF EXISTS `judge_channel_snapshot`");
        db.execSQL("DROP TABLE IF EXISTS `judge_pattern_snapshot`");
        db.execSQL("DROP TABLE IF EXISTS `judge_momentum_snapshot`");
        db.execSQL("DROP TABLE IF EXISTS `judge_growth_snapshot`");
        db.execSQL("DROP TABLE IF EXISTS `judge_dividend_snapshot`");
        db.execSQL("DROP TABLE IF EXISTS `judge_profitability_snapshot`");
        db.execSQL("DROP TABLE IF EXISTS `judge_cash_snapshot`");
        db.execSQL("DROP TABLE IF EXISTS `judge_other_snapshot`");
        db.execSQL("DROP TABLE IF EXISTS `judge_indicator_snapshot`");
      }

      // Called after the tables are first created. It forwards the new database to each callback
      // registered on the database builder. The null check covers the case where no callbacks were
      // registered.
      @Override
      protected void onCreate(SupportSQLiteDatabase db) {
        // The list size is read once before the loop, so the loop visits only the callbacks
        // present when it starts.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      // Runs on every open, including after a create or a migration. By then the schema is final,
      // so callbacks see the finished tables.
      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is set first so that the tracker setup on the next line and the callbacks
        // after it run against an already recorded connection.
        RealtimeDatabase_Impl.this.mDatabase = db;
        // Sets up change tracking on this connection for the ten tables listed in
        // createInvalidationTracker. Without it, observers of those tables are not told about
        // writes.
        RealtimeDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      // Runs before any migration step. It drops the FTS content-sync triggers so that migrations
      // can change tables without those triggers firing.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Called after migrations finish. For each of the ten tables, it builds the expected column
      // map, reads the live table with TableInfo.read and compares the two. The check stops at the
      // first table that differs. It throws IllegalStateException with the expected and found
      // descriptions, which aborts the open instead of letting DAOs run against a wrong schema.
      @Override
      protected void validateMigration(SupportSQLiteDatabase db) {
        // The initial map capacity of 8 equals the number of columns put into the map below.
        final HashMap<String, TableInfo.Column> _columnsJudgeRiskSnapshot = new HashMap<String, TableInfo.Column>(8);
        // TableInfo.Column takes name, type, notNull and primary-key position. Position 1 marks id
        // as the first and only primary-key column. Position 0 means the column is not part of the
        // key.
        _columnsJudgeRiskSnapshot.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        // date is declared notNull, so a migration that leaves date nullable fails this check even
        // if every value is present.
        _columnsJudgeRiskSnapshot.put("date", new TableInfo.Column("date", "INTEGER", true, 0));
        // false for notNull matches the nullable REAL columns in createAllTables. Adding NOT NULL
        // in a migration would make this table fail validation.
        _columnsJudgeRiskSnapshot.put("eps_", new TableInfo.Column("eps_", "REAL", false, 0));
        _columnsJudgeRiskSnapshot.put("epsF_", new TableInfo.Column("epsF_", "REAL", false, 0));
        _columnsJudgeRiskSnapshot.put("_52wh_", new TableInfo.Column("_52wh_", "REAL", false, 0));
        _columnsJudgeRiskSnapshot.put("_52wl_", new TableInfo.Column("_52wl_", "REAL", false, 0));
        _columnsJudgeRiskSnapshot.put("_8yh_", new TableInfo.Column("_8yh_", "REAL", false, 0));
        _columnsJudgeRiskSnapshot.put("_8yl_", new TableInfo.Column("_8yl_", "REAL", false, 0));
        // Both sets are empty, so the live table must have no foreign keys or indices. An index
        // added by a migration without a matching entry here makes equals return false.
        final HashSet<TableInfo.ForeignKey> _foreignKeysJudgeRiskSnapshot = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesJudgeRiskSnapshot = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoJudgeRiskSnapshot = new TableInfo("judge_risk_snapshot", _columnsJudgeRiskSnapshot, _foreignKeysJudgeRiskSnapshot, _indicesJudgeRiskSnapshot);
        // TableInfo.read inspects the schema of the open database. If the table is missing, the
        // result has no columns and fails the comparison below.
        final TableInfo _existingJudgeRiskSnapshot = TableInfo.read(db, "judge_risk_snapshot");
        // equals compares the table name, columns, foreign keys and indices. Two columns match
        // only when their name, type affinity, notNull flag and primary-key position all agree.
        if (!_infoJudgeRiskSnapshot.equals(_existingJudgeRiskSnapshot)) {
          // The message names the entity class expected for the table. It prints both descriptions
          // so a failing migration shows exactly which column differs.
          throw new IllegalStateException("Migration didn't properly handle judge_risk_snapshot(com.quadetec.android.quadetec.data.rt.room.JudgeRiskEntity).\n"
                  + " Expected:\n" + _infoJudgeRiskSnapshot + "\n"
                  + " Found:\n" + _existingJudgeRiskSnapshot);
        }
        // Same check for the channel table. It has five columns, and its daily, weekly and monthly
        // fields are INTEGER with notNull set to true, unlike the nullable REAL columns of the
        // risk table.
        final HashMap<String, TableInfo.Column> _columnsJudgeChannelSnapshot = new HashMap<String, TableInfo.Column>(5);
        _columnsJudgeChannelSnapshot.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsJudgeChannelSnapshot.put("date", new TableInfo.Column("date", "INTEGER", true, 0));
        _columnsJudgeChannelSnapshot.put("daily", new TableInfo.Column("daily", "INTEGER", true, 0));
        _columnsJudgeChannelSnapshot.put("weekly", new TableInfo.Column("weekly", "INTEGER", true, 0));
        _columnsJudgeChannelSnapshot.put("monthly", new TableInfo.Column("monthly", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJudgeChannelSnapshot = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesJudgeChannelSnapshot = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoJudgeChannelSnapshot = new TableInfo("judge_channel_snapshot", _columnsJudgeChannelSnapshot, _foreignKeysJudgeChannelSnapshot, _indicesJudgeChannelSnapshot);
        final TableInfo _existingJudgeChannelSnapshot = TableInfo.read(db, "judge_channel_snapshot");
        if (!_infoJudgeChannelSnapshot.equals(_existingJudgeChannelSnapshot)) {
          throw new IllegalStateException("Migration didn't properly handle judge_channel_snapshot(com.quadetec.android.quadetec.data.rt.room.JudgeChannelEntity).\n"
                  + " Expected:\n" + _infoJudgeChannelSnapshot + "\n"
                  + " Found:\n" + _existingJudgeChannelSnapshot);
        }
        // The pattern table has the same five-column layout as the channel and indicator tables,
        // so a change to that shared layout needs edits in all three blocks.
        final HashMap<String, TableInfo.Column> _columnsJudgePatternSnapshot = new HashMap<String, TableInfo.Column>(5);
        _columnsJudgePatternSnapshot.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsJudgePatternSnapshot.put("date", new TableInfo.Column("date", "INTEGER", true, 0));
        _columnsJudgePatternSnapshot.put("daily", new TableInfo.Column("daily", "INTEGER", true, 0));
        _columnsJudgePatternSnapshot.put("weekly", new TableInfo.Column("weekly", "INTEGER", true, 0));
        _columnsJudgePatternSnapshot.put("monthly", new TableInfo.Column("monthly", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJudgePatternSnapshot = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesJudgePatternSnapshot = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoJudgePatternSnapshot = new TableInfo("judge_pattern_snapshot", _columnsJudgePatternSnapshot, _foreignKeysJudgePatternSnapshot, _indicesJudgePatternSnapshot);
        final TableInfo _existingJudgePatternSnapshot = TableInfo.read(db, "judge_pattern_snapshot");
        if (!_infoJudgePatternSnapshot.equals(_existingJudgePatternSnapshot)) {
          throw new IllegalStateException("Migration didn't properly handle judge_pattern_snapshot(com.quadetec.android.quadetec.data.rt.room.JudgePatternEntity).\n"
                  + " Expected:\n" + _infoJudgePatternSnapshot + "\n"
                  + " Found:\n" + _existingJudgePatternSnapshot);
        }
        // Momentum table: id, date and six nullable REAL columns, eight in total, matching the
        // capacity given.
        final HashMap<String, TableInfo.Column> _columnsJudgeMomentumSnapshot = new HashMap<String, TableInfo.Column>(8);
        _columnsJudgeMomentumSnapshot.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsJudgeMomentumSnapshot.put("date", new TableInfo.Column("date", "INTEGER", true, 0));
        _columnsJudgeMomentumSnapshot.put("vol5_", new TableInfo.Column("vol5_", "REAL", false, 0));
        _columnsJudgeMomentumSnapshot.put("vol60_", new TableInfo.Column("vol60_", "REAL", false, 0));
        _columnsJudgeMomentumSnapshot.put("shortFloat_", new TableInfo.Column("shortFloat_", "REAL", false, 0));
        _columnsJudgeMomentumSnapshot.put("floatShare_", new TableInfo.Column("floatShare_", "REAL", false, 0));
        _columnsJudgeMomentumSnapshot.put("inst_", new TableInfo.Column("inst_", "REAL", false, 0));
        _columnsJudgeMomentumSnapshot.put("insider_", new TableInfo.Column("insider_", "REAL", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJudgeMomentumSnapshot = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesJudgeMomentumSnapshot = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoJudgeMomentumSnapshot = new TableInfo("judge_momentum_snapshot", _columnsJudgeMomentumSnapshot, _foreignKeysJudgeMomentumSnapshot, _indicesJudgeMomentumSnapshot);
        final TableInfo _existingJudgeMomentumSnapshot = TableInfo.read(db, "judge_momentum_snapshot");
        if (!_infoJudgeMomentumSnapshot.equals(_existingJudgeMomentumSnapshot)) {
          throw new IllegalStateException("Migration didn't properly handle judge_momentum_snapshot(com.quadetec.android.quadetec.data.rt.room.JudgeMomentumEntity).\n"
                  + " Expected:\n" + _infoJudgeMomentumSnapshot + "\n"
                  + " Found:\n" + _existingJudgeMomentumSnapshot);
        }
        // The growth and cash tables have ten columns each, the largest in this schema.
        final HashMap<String, TableInfo.Column> _columnsJudgeGrowthSnapshot = new HashMap<String, TableInfo.Column>(10);
        _columnsJudgeGrowthSnapshot.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsJudgeGrowthSnapshot.put("date", new TableInfo.Column("date", "INTEGER", true, 0));
        _columnsJudgeGrowthSnapshot.put("eps_", new TableInfo.Column("eps_", "REAL", false, 0));
        _columnsJudgeGrowthSnapshot.put("epsGrowth_", new TableInfo.Column("epsGrowth_", "REAL", false, 0));
        _columnsJudgeGrowthSnapshot.put("epsWcgr_", new TableInfo.Column("epsWcgr_", "REAL", false, 0));
        _columnsJudgeGrowthSnapshot.put("rps_", new TableInfo.Column("rps_", "REAL", false, 0));
        _columnsJudgeGrowthSnapshot.put("revenueGrowth_", new TableInfo.Column("revenueGrowth_", "REAL", false, 0));
        _columnsJudgeGrowthSnapshot.put("revenueWcgr_", new TableInfo.Column("revenueWcgr_", "REAL", false, 0));
        _columnsJudgeGrowthSnapshot.put("previousEps_", new TableInfo.Column("previousEps_", "REAL", false, 0));
        _columnsJudgeGrowthSnapshot.put("forwardEps_", new TableInfo.Column("forwardEps_", "REAL", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJudgeGrowthSnapshot = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesJudgeGrowthSnapshot = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoJudgeGrowthSnapshot = new TableInfo("judge_growth_snapshot", _columnsJudgeGrowthSnapshot, _foreignKeysJudgeGrowthSnapshot, _indicesJudgeGrowthSnapshot);
        final TableInfo _existingJudgeGrowthSnapshot = TableInfo.read(db, "judge_growth_snapshot");
        if (!_infoJudgeGrowthSnapshot.equals(_existingJudgeGrowthSnapshot)) {
          throw new IllegalStateException("Migration didn't properly handle judge_growth_snapshot(com.quadetec.android.quadetec.data.rt.room.JudgeGrowthEntity).\n"
                  + " Expected:\n" + _infoJudgeGrowthSnapshot + "\n"
                  + " Found:\n" + _existingJudgeGrowthSnapshot);
        }
        // The dividend table shares column names such as eps_ and epsGrowth_ with other tables.
        // Each table is validated on its own, so these names do not conflict.
        final HashMap<String, TableInfo.Column> _columnsJudgeDividendSnapshot = new HashMap<String, TableInfo.Column>(8);
        _columnsJudgeDividendSnapshot.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsJudgeDividendSnapshot.put("date", new TableInfo.Column("date", "INTEGER", true, 0));
        _columnsJudgeDividendSnapshot.put("dividend_", new TableInfo.Column("dividend_", "REAL", false, 0));
        _columnsJudgeDividendSnapshot.put("eps_", new TableInfo.Column("eps_", "REAL", false, 0));
        _columnsJudgeDividendSnapshot.put("payoutRatio_", new TableInfo.Column("payoutRatio_", "REAL", false, 0));
        _columnsJudgeDividendSnapshot.put("dividendGrowth_", new TableInfo.Column("dividendGrowth_", "REAL", false, 0));
        _columnsJudgeDividendSnapshot.put("epsGrowth_", new TableInfo.Column("epsGrowth_", "REAL", false, 0));
        _columnsJudgeDividendSnapshot.put("_5yearAverageYield_", new TableInfo.Column("_5yearAverageYield_", "REAL", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJudgeDividendSnapshot = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesJudgeDividendSnapshot = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoJudgeDividendSnapshot = new TableInfo("judge_dividend_snapshot", _columnsJudgeDividendSnapshot, _foreignKeysJudgeDividendSnapshot, _indicesJudgeDividendSnapshot);
        final TableInfo _existingJudgeDividendSnapshot = TableInfo.read(db, "judge_dividend_snapshot");
        if (!_infoJudgeDividendSnapshot.equals(_existingJudgeDividendSnapshot)) {
          throw new IllegalStateException("Migration didn't properly handle judge_dividend_snapshot(com.quadetec.android.quadetec.data.rt.room.JudgeDividendEntity).\n"
                  + " Expected:\n" + _infoJudgeDividendSnapshot + "\n"
                  + " Found:\n" + _existingJudgeDividendSnapshot);
        }
        // Profitability table: eight columns, all of the margin and return columns nullable REAL.
        final HashMap<String, TableInfo.Column> _columnsJudgeProfitabilitySnapshot = new HashMap<String, TableInfo.Column>(8);
        _columnsJudgeProfitabilitySnapshot.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsJudgeProfitabilitySnapshot.put("date", new TableInfo.Column("date", "INTEGER", true, 0));
        _columnsJudgeProfitabilitySnapshot.put("profitMargin_", new TableInfo.Column("profitMargin_", "REAL", false, 0));
        _columnsJudgeProfitabilitySnapshot.put("profitMarginGrowth_", new TableInfo.Column("profitMarginGrowth_", "REAL", false, 0));
        _columnsJudgeProfitabilitySnapshot.put("operatingMargin_", new TableInfo.Column("operatingMargin_", "REAL", false, 0));
        _columnsJudgeProfitabilitySnapshot.put("operatingMarginGrowth_", new TableInfo.Column("operatingMarginGrowth_", "REAL", false, 0));
        _columnsJudgeProfitabilitySnapshot.put("returnOnAssets_", new TableInfo.Column("returnOnAssets_", "REAL", false, 0));
        _columnsJudgeProfitabilitySnapshot.put("returnOnEquity_", new TableInfo.Column("returnOnEquity_", "REAL", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJudgeProfitabilitySnapshot = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesJudgeProfitabilitySnapshot = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoJudgeProfitabilitySnapshot = new TableInfo("judge_profitability_snapshot", _columnsJudgeProfitabilitySnapshot, _foreignKeysJudgeProfitabilitySnapshot, _indicesJudgeProfitabilitySnapshot);
        final TableInfo _existingJudgeProfitabilitySnapshot = TableInfo.read(db, "judge_profitability_snapshot");
        if (!_infoJudgeProfitabilitySnapshot.equals(_existingJudgeProfitabilitySnapshot)) {
          throw new IllegalStateException("Migration didn't properly handle judge_profitability_snapshot(com.quadetec.android.quadetec.data.rt.room.JudgeProfitabilityEntity).\n"
                  + " Expected:\n" + _infoJudgeProfitabilitySnapshot + "\n"
                  + " Found:\n" + _existingJudgeProfitabilitySnapshot);
        }
        // The cash table repeats payoutRatio_, bps_ and cps_, which also appear in other tables.
        // Only this table's own map decides whether it passes.
        final HashMap<String, TableInfo.Column> _columnsJudgeCashSnapshot = new HashMap<String, TableInfo.Column>(10);
        _columnsJudgeCashSnapshot.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsJudgeCashSnapshot.put("date", new TableInfo.Column("date", "INTEGER", true, 0));
        _columnsJudgeCashSnapshot.put("cps_", new TableInfo.Column("cps_", "REAL", false, 0));
        _columnsJudgeCashSnapshot.put("ocf_", new TableInfo.Column("ocf_", "REAL", false, 0));
        _columnsJudgeCashSnapshot.put("fcf_", new TableInfo.Column("fcf_", "REAL", false, 0));
        _columnsJudgeCashSnapshot.put("payoutRatio_", new TableInfo.Column("payoutRatio_", "REAL", false, 0));
        _columnsJudgeCashSnapshot.put("debtEquity_", new TableInfo.Column("debtEquity_", "REAL", false, 0));
        _columnsJudgeCashSnapshot.put("debt_", new TableInfo.Column("debt_", "REAL", false, 0));
        _columnsJudgeCashSnapshot.put("bps_", new TableInfo.Column("bps_", "REAL", false, 0));
        _columnsJudgeCashSnapshot.put("cashRatio_", new TableInfo.Column("cashRatio_", "REAL", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJudgeCashSnapshot = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesJudgeCashSnapshot = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoJudgeCashSnapshot = new TableInfo("judge_cash_snapshot", _columnsJudgeCashSnapshot, _foreignKeysJudgeCashSnapshot, _indicesJudgeCashSnapshot);
        final TableInfo _existingJudgeCashSnapshot = TableInfo.read(db, "judge_cash_snapshot");
        if (!_infoJudgeCashSnapshot.equals(_existingJudgeCashSnapshot)) {
          throw new IllegalStateException("Migration didn't properly handle judge_cash_snapshot(com.quadetec.android.quadetec.data.rt.room.JudgeCashEntity).\n"
                  + " Expected:\n" + _infoJudgeCashSnapshot + "\n"
                  + " Found:\n" + _existingJudgeCashSnapshot);
        }
        // The other-snapshot table has nine columns, so a capacity of 9 fits it with no resize.
        final HashMap<String, TableInfo.Column> _columnsJudgeOtherSnapshot = new HashMap<String, TableInfo.Column>(9);
        _columnsJudgeOtherSnapshot.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsJudgeOtherSnapshot.put("date", new TableInfo.Column("date", "INTEGER", true, 0));
        _columnsJudgeOtherSnapshot.put("rps_", new TableInfo.Column("rps_", "REAL", false, 0));
        _columnsJudgeOtherSnapshot.put("bps_", new TableInfo.Column("bps_", "REAL", false, 0));
        _columnsJudgeOtherSnapshot.put("cps_", new TableInfo.Column("cps_", "REAL", false, 0));
        _columnsJudgeOtherSnapshot.put("share_", new TableInfo.Column("share_", "REAL", false, 0));
        _columnsJudgeOtherSnapshot.put("evCap_", new TableInfo.Column("evCap_", "REAL", false, 0));
        _columnsJudgeOtherSnapshot.put("revenue_", new TableInfo.Column("revenue_", "REAL", false, 0));
        _columnsJudgeOtherSnapshot.put("ebitda_", new TableInfo.Column("ebitda_", "REAL", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJudgeOtherSnapshot = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesJudgeOtherSnapshot = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoJudgeOtherSnapshot = new TableInfo("judge_other_snapshot", _columnsJudgeOtherSnapshot, _foreignKeysJudgeOtherSnapshot, _indicesJudgeOtherSnapshot);
        final TableInfo _existingJudgeOtherSnapshot = TableInfo.read(db, "judge_other_snapshot");
        if (!_infoJudgeOtherSnapshot.equals(_existingJudgeOtherSnapshot)) {
          throw new IllegalStateException("Migration didn't properly handle judge_other_snapshot(com.quadetec.android.quadetec.data.rt.room.JudgeOtherEntity).\n"
                  + " Expected:\n" + _infoJudgeOtherSnapshot + "\n"
                  + " Found:\n" + _existingJudgeOtherSnapshot);
        }
        // The indicator table is checked last. A mismatch in any earlier table throws before this
        // point is reached.
        final HashMap<String, TableInfo.Column> _columnsJudgeIndicatorSnapshot = new HashMap<String, TableInfo.Column>(5);
        _columnsJudgeIndicatorSnapshot.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsJudgeIndicatorSnapshot.put("date", new TableInfo.Column("date", "INTEGER", true, 0));
        _columnsJudgeIndicatorSnapshot.put("daily", new TableInfo.Column("daily", "INTEGER", true, 0));
        _columnsJudgeIndicatorSnapshot.put("weekly", new TableInfo.Column("weekly", "INTEGER", true, 0));
        _columnsJudgeIndicatorSnapshot.put("monthly", new TableInfo.Column("monthly", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJudgeIndicatorSnapshot = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesJudgeIndicatorSnapshot = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoJudgeIndicatorSnapshot = new TableInfo("judge_indicator_snapshot", _columnsJudgeIndicatorSnapshot, _foreignKeysJudgeIndicatorSnapshot, _indicesJudgeIndicatorSnapshot);
        final TableInfo _existingJudgeIndicatorSnapshot = TableInfo.read(db, "judge_indicator_snapshot");
        if (!_infoJudgeIndicatorSnapshot.equals(_existingJudgeIndicatorSnapshot)) {
          throw new IllegalStateException("Migration didn't properly handle judge_indicator_snapshot(com.quadetec.android.quadetec.data.rt.room.JudgeIndicatorEntity).\n"
                  + " Expected:\n" + _infoJudgeIndicatorSnapshot + "\n"
                  + " Found:\n" + _existingJudgeIndicatorSnapshot);
        }
      }

      // No work is needed after validation. The FTS triggers dropped in onPreMigrate are not
      // recreated here.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }
    }, "9b19d41914a7d453af04fa95135c52e0", "40acb24f085282ea1a57fa1e801d0662");
    // Pairs the database name with the RoomOpenHelper callback, so every open, create and upgrade
    // passes through the delegate above. A null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    // The helper itself comes from the factory in the builder configuration, and the returned
    // helper is what getOpenHelper later provides.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Removes every row from the ten snapshot tables but keeps the tables and room_master_table.
   * Afterwards it tries to return the freed space to the file system.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes, checkpoint and VACUUM below can
    // block for a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All ten deletes share one transaction, so either every table is emptied or, if a statement
      // throws, endTransaction rolls back and no table loses rows.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `judge_risk_snapshot`");
      _db.execSQL("DELETE FROM `judge_channel_snapshot`");
      _db.execSQL("DELETE FROM `judge_pattern_snapshot`");
      _db.execSQL("DELETE FROM `judge_momentum_snapshot`");
      _db.execSQL("DELETE FROM `judge_growth_snapshot`");
      _db.execSQL("DELETE FROM `judge_dividend_snapshot`");
      _db.execSQL("DELETE FROM `judge_profitability_snapshot`");
      _db.execSQL("DELETE FROM `judge_cash_snapshot`");
      _db.execSQL("DELETE FROM `judge_other_snapshot`");
      _db.execSQL("DELETE FROM `judge_indicator_snapshot`");
      // Marks the transaction for commit only after all ten deletes succeed. An exception skips
      // this line, and the finally block then rolls back.
      super.setTransactionSuccessful();
    } finally {
      // Runs whether or not the deletes succeeded. The checkpoint and VACUUM below also run after
      // a failure, and the original exception then propagates.
      super.endTransaction();
      // A FULL checkpoint copies write-ahead-log pages into the main file, so the VACUUM that
      // follows can work on the cleared data. The cursor is closed at once because only the side
      // effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses to VACUUM inside a transaction. If the caller had an outer transaction
      // open, endTransaction only closed the nested one, inTransaction stays true, and VACUUM is
      // skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * The change tracker is set up for the ten snapshot tables. Writes to any of them notify
   * registered observers, while room_master_table is not tracked.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty: no table is mapped to a shadow table, and no view is mapped to the
    // tables it reads.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the tables created in createAllTables. A table left out here would
    // change without notifying its observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "judge_risk_snapshot","judge_channel_snapshot","judge_pattern_snapshot","judge_momentum_snapshot","judge_growth_snapshot","judge_dividend_snapshot","judge_profitability_snapshot","judge_cash_snapshot","judge_other_snapshot","judge_indicator_snapshot");
  }

  /**
   * Double-checked locking: the first read skips the lock once the DAO exists. The second check
   * inside synchronized stops two threads racing here from each creating a
   * JudgeRiskSnapshotDaoImpl.
   */
  @Override
  MetricDao getMetricDao() {
    if (riskSnapshotDao != null) {
      return riskSnapshotDao;
    } else {
      // All ten getters lock on the same database instance, so first-time creation of different
      // DAOs runs one at a time. Later calls never reach the lock.
      synchronized(this) {
        // Re-checked under the lock because another thread may have set the field between the
        // unlocked read and acquiring the lock.
        if(riskSnapshotDao == null) {
          riskSnapshotDao = new JudgeRiskSnapshotDaoImpl(this);
        }
        return riskSnapshotDao;
      }
    }
  }

  /**
   * Same lazy pattern, backed by channelSnapshotDao and building a ChannelSnapshotDaoImpl on first
   * use.
   */
  @Override
  ChannelSnapshotDao getEventDao() {
    if (channelSnapshotDao != null) {
      return channelSnapshotDao;
    } else {
      synchronized(this) {
        if(channelSnapshotDao == null) {
          channelSnapshotDao = new ChannelSnapshotDaoImpl(this);
        }
        return channelSnapshotDao;
      }
    }
  }

  /**
   * Builds a JudgePatternSnapshotDaoImpl once and stores it in patternSnapshotDao. Later calls
   * return that same object.
   */
  @Override
  JudgePatternSnapshotDao getQuoteDao() {
    if (patternSnapshotDao != null) {
      return patternSnapshotDao;
    } else {
      synchronized(this) {
        if(patternSnapshotDao == null) {
          patternSnapshotDao = new JudgePatternSnapshotDaoImpl(this);
        }
        return patternSnapshotDao;
      }
    }
  }

  /**
   * Backed by momentumSnapshotDao. The instance receives this database, so it shares the
   * connection and invalidation tracker used by the other DAOs.
   */
  @Override
  JudgeMomentumSnapshotDao getIndexDao() {
    if (momentumSnapshotDao != null) {
      return momentumSnapshotDao;
    } else {
      synchronized(this) {
        if(momentumSnapshotDao == null) {
          momentumSnapshotDao = new JudgeMomentumSnapshotDaoImpl(this);
        }
        return momentumSnapshotDao;
      }
    }
  }

  /**
   * Returns the JudgeGrowthSnapshotDaoImpl held in growthSnapshotDao, creating it on the first
   * call under the instance lock.
   */
  @Override
  JudgeGrowthSnapshotDao getNewsDao() {
    if (growthSnapshotDao != null) {
      return growthSnapshotDao;
    } else {
      synchronized(this) {
        if(growthSnapshotDao == null) {
          growthSnapshotDao = new JudgeGrowthSnapshotDaoImpl(this);
        }
        return growthSnapshotDao;
      }
    }
  }

  /**
   * The declared type is JudgeSnapshotDao, and the field is filled with a
   * JudgeDividendSnapshotDaoImpl the first time this getter runs.
   */
  @Override
  JudgeSnapshotDao getHolderDao() {
    if (dividendSnapshotDao != null) {
      return dividendSnapshotDao;
    } else {
      synchronized(this) {
        if(dividendSnapshotDao == null) {
          dividendSnapshotDao = new JudgeDividendSnapshotDaoImpl(this);
        }
        return dividendSnapshotDao;
      }
    }
  }

  /**
   * Lazily creates a JudgeProfitabilityDaoImpl into profitabilitySnapshotDao using the same check,
   * lock and re-check sequence as the other getters.
   */
  @Override
  JudgeProfitabilityDao getJudgeProfitabilityDao() {
    if (profitabilitySnapshotDao != null) {
      return profitabilitySnapshotDao;
    } else {
      synchronized(this) {
        if(profitabilitySnapshotDao == null) {
          profitabilitySnapshotDao = new JudgeProfitabilityDaoImpl(this);
        }
        return profitabilitySnapshotDao;
      }
    }
  }

  /**
   * The declared type is PriceSnapshotDao, and the object stored in cashSnapshotDao is a
   * CashSnapshotDaoImpl built on first request.
   */
  @Override
  PriceSnapshotDao getDividendDao() {
    if (cashSnapshotDao != null) {
      return cashSnapshotDao;
    } else {
      synchronized(this) {
        if(cashSnapshotDao == null) {
          cashSnapshotDao = new CashSnapshotDaoImpl(this);
        }
        return cashSnapshotDao;
      }
    }
  }

  /**
   * Backed by otherSnapshotDao, which holds a JudgeOtherSnapshotDaoImpl once any thread has called
   * this getter.
   */
  @Override
  SnapshotDao getFundDao() {
    if (otherSnapshotDao != null) {
      return otherSnapshotDao;
    } else {
      synchronized(this) {
        if(otherSnapshotDao == null) {
          otherSnapshotDao = new JudgeOtherSnapshotDaoImpl(this);
        }
        return otherSnapshotDao;
      }
    }
  }

  /**
   * Backed by indicatorSnapshotDao. Unlike the other getters, it constructs
   * JudgeIndicatorSnapshotDao directly, with no Impl suffix on the class name.
   */
  @Override
  JudgeSnapshotDao2 getSectorDao() {
    if (indicatorSnapshotDao != null) {
      return indicatorSnapshotDao;
    } else {
      synchronized(this) {
        if(indicatorSnapshotDao == null) {
          indicatorSnapshotDao = new JudgeIndicatorSnapshotDao(this);
        }
        return indicatorSnapshotDao;
      }
    }
  }
}
