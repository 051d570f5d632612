/*
 * Holds the single Room database for realtime snapshots, exposes its DAOs and runs every write in
 * the background. getInstance builds it once per process with double-checked locking. The
 * initialized LiveData turns true at once when the database file already exists, or after Room's
 * onCreate callback for a new file. Each package-level write queues its work on one single-thread
 * executor, so writes run one at a time in call order, and wraps the DAO call in runInTransaction.
 * Delete-by-id looks the row up first and deletes only when it is found; callers get no result or
 * completion signal.
 */
package com.quadetec.android.quadetec.data.rt.room;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

abstract class RealtimeDatabase extends RoomDatabase {
    /**
     * volatile makes the built instance fully visible to other threads once assigned, which the
     * unlocked first check in getInstance relies on.
     */
    private static volatile RealtimeDatabase instance;
    /**
     * Starts with no value and is only ever set to true, once the database is known to exist;
     * nothing here sets it back to false.
     */
    private final MutableLiveData<Boolean> initialized = new MutableLiveData<>();
    /**
     * A single thread for all writes, so no two writes overlap and they run in the order they were
     * submitted.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Room implements these accessors for the built database; the write methods below reach every
     * table only through them.
     */
    abstract JudgeProfitabilityDao getJudgeProfitabilityDao();
    abstract PriceSnapshotDao getDividendDao();
    abstract SnapshotDao getFundDao();
    abstract MetricDao getMetricDao();
    abstract ChannelSnapshotDao getEventDao();
    abstract JudgePatternSnapshotDao getQuoteDao();
    abstract JudgeMomentumSnapshotDao getIndexDao();
    abstract JudgeSnapshotDao getHolderDao();
    abstract JudgeSnapshotDao2 getSectorDao();
    abstract JudgeGrowthSnapshotDao getNewsDao();

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from building twice.
     */
    static RealtimeDatabase getInstance(final Context context) {
        if (instance == null) {
            synchronized (RealtimeDatabase.class) {
                if (instance == null) {
                    // The application context is used so the singleton does not hold on to an
                    // activity or other short-lived context.
                    instance = buildDatabase(context.getApplicationContext());
                    // Checked only when the instance is first built; a file left by an earlier run
                    // is marked ready here, because onCreate does not fire for an existing file.
                    instance.checkExistingDatabase(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private static RealtimeDatabase buildDatabase(final Context context) {
        // The name must match the path checked in checkExistingDatabase, or an existing database
        // would never be marked ready. fallbackToDestructiveMigration drops and recreates the
        // tables when the schema version changes without a migration, so stored snapshots are then
        // lost.
        return Room.databaseBuilder(context, RealtimeDatabase.class, "realtime-db").addCallback(new RoomDatabase.Callback() {
            @Override
            public void onCreate(SupportSQLiteDatabase sup) {
                super.onCreate(sup);
                // The built database is not in scope inside the builder, so it is fetched through
                // getInstance, which returns the existing instance once building has finished.
                RealtimeDatabase db = RealtimeDatabase.getInstance(context);
                // Queued on the write executor, so readiness is posted after any writes already
                // waiting in the queue.
                db.runOnExecutor(() -> markReadyOn(db));
            }

            private void markReadyOn(final RealtimeDatabase db) {
                db.markReady();
            }
        }).fallbackToDestructiveMigration().build();
    }

    /**
     * Every write in this class passes through here, which is what serialises them on the single
     * thread.
     */
    private void runOnExecutor(final Runnable command) {
        executor.execute(command);
    }

    // A database file left from an earlier run is ready right away.
    private void checkExistingDatabase(final Context context) {
        // getDatabasePath only builds the path; exists() is what decides.
        final File file = context.getDatabasePath("realtime-db");
        if (file.exists()) {
            markReady();
        }
    }

    private void markReady() {
        // postValue is used because this runs on the executor thread as well as on the caller's;
        // several posts before the main thread handles them collapse into one delivery of true.
        initialized.postValue(true);
    }

    /**
     * Exposed as read-only LiveData, so only this class can mark readiness.
     */
    LiveData<Boolean> getInitialized() {
        return initialized;
    }

    /**
     * Returns at once and the insert happens later on the executor, so a read made right after
     * this call may not yet see the new rows.
     */
    void insertMetrics(final List<JudgeRiskSnapshot> metrics) {
        final RealtimeDatabase database = this;
        runOnExecutor(() -> database.dispatchInsertMetrics(metrics));
    }

    private void dispatchInsertMetrics(final List<JudgeRiskSnapshot> metrics) {
        final RealtimeDatabase database = this;
        // runInTransaction opens a transaction around the DAO call, so the whole batch commits or
        // rolls back as one unit.
        runInTransaction(() -> database.insertMetricsNow(metrics));
    }

    private void insertMetricsNow(final List<JudgeRiskSnapshot> metrics) {
        getMetricDao().insert(metrics);
    }

    void deleteMetricById(final String id) {
        final RealtimeDatabase database = this;
        runOnExecutor(() -> database.deleteMetricByIdNow(id));
    }

    /**
     * The lookup runs outside the transaction; because every write of this class runs on the same
     * single thread, no other write from here can slip in between findById and the delete.
     */
    private void deleteMetricByIdNow(final String id) {
        final JudgeRiskSnapshot metric = getMetricDao().findById(id);
        // A missing id is a silent no-op: nothing is deleted and no error reaches the caller.
        if (metric != null) {
            final RealtimeDatabase database = this;
            // The DAO delete receives the fetched object, not the raw id.
            runInTransaction(() -> database.deleteMetric(metric));
        }
    }

    private void deleteMetric(final JudgeRiskSnapshot metric) {
        getMetricDao().delete(metric);
    }

    /**
     * Queued like the other writes, so a clear issued after an insert also removes those rows, and
     * an insert issued after a clear survives it.
     */
    void clearMetrics() {
        final RealtimeDatabase database = this;
        runOnExecutor(() -> database.dispatchClearMetrics());
    }

    private void dispatchClearMetrics() {
        final RealtimeDatabase database = this;
        runInTransaction(() -> database.clearMetricsNow());
    }

    private void clearMetricsNow() {
        getMetricDao().deleteAll();
    }

    /**
     * Event writes follow the same queue, then transaction, then DAO path as the metric writes,
     * for ChannelSnapshot rows.
     */
    void insertEvents(final List<ChannelSnapshot> events) {
        final RealtimeDatabase database = this;
        runOnExecutor(() -> database.dispatchInsertEvents(events));
    }

    void deleteEventById(final String id) {
        final RealtimeDatabase database = this;
        runOnExecutor(() -> database.deleteEventByIdNow(id));
    }

    void clearEvents() {
        final RealtimeDatabase database = this;
        runOnExecutor(() -> database.dispatchClearEvents());
    }

    private void dispatchInsertEvents(final List<ChannelSnapshot> events) {
        final RealtimeDatabase database = this;
        runInTransaction(() -> database.insertEventsNow(events));
    }

    private void insertEventsNow(final List<ChannelSnapshot> events) {
        getEventDao().insert(events);
    }

    /**
     * Same lookup-then-delete as for metrics: an unknown id leaves the table untouched.
     */
    private void deleteEventByIdNow(final String id) {
        final ChannelSnapshot event = getEventDao().findById(id);
        if (event != null) {
            final RealtimeDatabase database = this;
            runInTransaction(() -> database.deleteEvent(event));
        }
    }

    private void deleteEvent(final ChannelSnapshot event) {
        getEventDao().delete(event);
    }

    private void dispatchClearEvents() {
        final RealtimeDatabase database = this;
        runInTransaction(() -> database.clearEventsNow());
    }

    private void clearEventsNow() {
        getEventDao().deleteAll();
    }

    /**
     * Quote writes follow the same path, for JudgePatternSnapshot rows.
     */
    void insertQuotes(final List<JudgePatternSnapshot> quotes) {
        final RealtimeDatabase database = this;
        runOnExecutor(() -> database.dispatchInsertQuotes(quotes));
    }

    void deleteQuoteById(final String id) {
        final RealtimeDatabase database = this;
        runOnExecutor(() -> database.deleteQuoteByIdNow(id));
    }

    void clearQuotes() {
        final RealtimeDatabase database = this;
        runOnExecutor(() -> database.dispatchClearQuotes());
    }

    private void dispatchInsertQuotes(final List<JudgePatternSnapshot> quotes) {
        final RealtimeDatabase database = this;
        runInTransaction(() -> database.insertQuotesNow(quotes));
    }

    private void insertQuotesNow(final List<JudgePatternSnapshot> quotes) {
        getQuoteDao().insert(quotes);
    }

    private void deleteQuoteByIdNow(final String id) {
        final JudgePatternSnapshot quote = getQuoteDao().findById(id);
        if (quote != null) {
            final RealtimeDatabase database = this;
            runInTransaction(() -> database.deleteQuote(quote));
        }
    }

    private void deleteQuote(final JudgePatternSnapshot quote) {
        getQuoteDao().delete(quote);
    }

    private void dispatchClearQuotes() {
        final RealtimeDatabase database = this;
        runInTransaction(() -> database.clearQuotesNow());
    }

    private void clearQuotesNow() {
        getQuoteDao().deleteAll();
    }

    /**
     * Index writes follow the same path, for JudgeMomentumSnapshot rows.
     */
    void insertIndices(final List<JudgeMomentumSnapshot> indices) {
        final RealtimeDatabase database = this;
        runOnExecutor(() -> database.dispatchInsertIndices(indices));
    }

    void deleteIndexById(final String id) {
        final RealtimeDatabase database = this;
        runOnExecutor(() -> database.deleteIndexByIdNow(id));
    }

    void clearIndices() {
        final RealtimeDatabase database = this;
        runOnExecutor(() -> database.dispatchClearIndices());
    }

    private void dispatchInsertIndices(final List<JudgeMomentumSnapshot> indices) {
        final RealtimeDatabase database = this;
        runInTransaction(() -> database.insertIndicesNow(indices));
    }

    private void insertIndicesNow(final List<JudgeMomentumSnapshot> indices) {
        getIndexDao().insert(indices);
    }

    private void deleteIndexByIdNow(final String id) {
        final JudgeMomentumSnapshot index = getIndexDao().findById(id);
        if (index != null) {
            final RealtimeDatabase database = this;
            runInTransaction(() -> database.deleteIndex(index));
        }
    }

    private void deleteIndex(final JudgeMomentumSnapshot index) {
        getIndexDao().delete(index);
    }

    private void dispatchClearIndices() {
        final RealtimeDatabase database = this;
        runInTransaction(() -> database.clearIndicesNow());
    }

    private void clearIndicesNow() {
        getIndexDao().deleteAll();
    }

    /**
     * News writes follow the same path, for JudgeGrowthSnapshot rows.
     */
    void insertNews(final List<JudgeGrowthSnapshot> news) {
        final RealtimeDatabase database = this;
        runOnExecutor(() -> database.dispatchInsertNews(news));
    }

    void deleteNewsById(final String id) {
        final RealtimeDatabase database = this;
        runOnExecutor(() -> database.deleteNewsByIdNow(id));
    }

    void clearNews() {
        final RealtimeDatabase database = this;
        runOnExecutor(() -> database.dispatchClearNews());
    }

    private void dispatchInsertNews(final List<JudgeGrowthSnapshot> news) {
        final RealtimeDatabase database = this;
        runInTransaction(() -> database.insertNewsNow(news));
    }

    private void insertNewsNow(final List<JudgeGrowthSnapshot> news) {
        getNewsDao().insert(news);
    }

    private void deleteNewsByIdNow(final String id) {
        final JudgeGrowthSnapshot news = getNewsDao().findById(id);
        if (news != null) {
            final RealtimeDatabase database = this;
            runInTransaction(() -> database.deleteNews(news));
        }
    }

    private void deleteNews(final JudgeGrowthSnapshot news) {
        getNewsDao().delete(news);
    }

    private void dispatchClearNews() {
        final RealtimeDatabase database = this;
        runInTransaction(() -> database.clearNewsNow());
    }

    private void clearNewsNow() {
        getNewsDao().deleteAll();
    }

    /**
     * Holder writes follow the same path, for JudgeDividendSnapshot rows.
     */
    void insertHolders(final List<JudgeDividendSnapshot> holders) {
        final RealtimeDatabase database = this;
        runOnExecutor(() -> database.dispatchInsertHolders(holders));
    }

    void deleteHolderById(final String id) {
        final RealtimeDatabase database = this;
        runOnExecutor(() -> database.deleteHolderByIdNow(id));
    }

    void clearHolders() {
        final RealtimeDatabase database = this;
        runOnExecutor(() -> database.dispatchClearHolders());
    }

    private void dispatchInsertHolders(final List<JudgeDividendSnapshot> holders) {
        final RealtimeDatabase database = this;
        runInTransaction(() -> database.insertHoldersNow(holders));
    }

    private void insertHoldersNow(final List<JudgeDividendSnapshot> holders) {
        getHolderDao().insert(holders);
    }

    private void deleteHolderByIdNow(final String id) {
        final JudgeDividendSnapshot holder = getHolderDao().findById(id);
        if (holder != null) {
            final RealtimeDatabase database = this;
            runInTransaction(() -> database.deleteHolder(holder));
        }
    }

    private void deleteHolder(final JudgeDividendSnapshot holder) {
        getHolderDao().delete(holder);
    }

    private void dispatchClearHolders() {
        final RealtimeDatabase database = this;
        runInTransaction(() -> database.clearHoldersNow());
    }

    private void clearHoldersNow() {
        getHolderDao().deleteAll();
    }

    /**
     * The profitability DAO's insert opens its own transaction, which nests inside
     * runInTransaction, so the outer transaction decides the final commit.
     */
    void insertJudgeProfitability(final List<JudgeProfitabilitySnapshot> profitabilities) {
        final RealtimeDatabase database = this;
        runOnExecutor(() -> database.dispatchInsertJudgeProfitability(profitabilities));
    }

    private void dispatchInsertJudgeProfitability(final List<JudgeProfitabilitySnapshot> profitabilities) {
        final RealtimeDatabase database = this;
        runInTransaction(() -> database.insertJudgeProfitabilityNow(profitabilities));
    }

    private void insertJudgeProfitabilityNow(final List<JudgeProfitabilitySnapshot> profitabilities) {
        getJudgeProfitabilityDao().insert(profitabilities);
    }

    /**
     * A null id reaches findById, binds NULL and finds nothing, so the queued task then does
     * nothing.
     */
    void deleteJudgeProfitabilityById(final String id) {
        final RealtimeDatabase database = this;
        runOnExecutor(() -> database.deleteJudgeProfitabilityByIdNow(id));
    }

    private void deleteJudgeProfitabilityByIdNow(final String id) {
        // findById reads only the first matching row, so at most one row is deleted per call.
        final JudgeProfitabilitySnapshot profitability = getJudgeProfitabilityDao().findById(id);
        if (profitability != null) {
            final RealtimeDatabase database = this;
            runInTransaction(() -> database.deleteJudgeProfitability(profitability));
        }
    }

    private void deleteJudgeProfitability(final JudgeProfitabilitySnapshot profitability) {
        getJudgeProfitabilityDao().delete(profitability);
    }

    void clearJudgeProfitability() {
        final RealtimeDatabase database = this;
        runOnExecutor(() -> database.dispatchClearJudgeProfitability());
    }

    private void dispatchClearJudgeProfitability() {
        final RealtimeDatabase database = this;
        runInTransaction(() -> database.clearJudgeProfitabilityNow());
    }

    /**
     * The profitability DAO's deleteAll runs an unconditional DELETE, emptying the whole table.
     */
    private void clearJudgeProfitabilityNow() {
        getJudgeProfitabilityDao().deleteAll();
    }

    /**
     * Dividend writes follow the same path, for CashSnapshot rows.
     */
    void insertDividends(final List<CashSnapshot> dividends) {
        final RealtimeDatabase database = this;
        runOnExecutor(() -> database.dispatchInsertDividends(dividends));
    }

    private void dispatchInsertDividends(final List<CashSnapshot> dividends) {
        final RealtimeDatabase database = this;
        runInTransaction(() -> database.insertDividendsNow(dividends));
    }

    private void insertDividendsNow(final List<CashSnapshot> dividends) {
        getDividendDao().insert(dividends);
    }

    void deleteDividendById(final String id) {
        final RealtimeDatabase database = this;
        runOnExecutor(() -> database.deleteDividendByIdNow(id));
    }

    private void deleteDividendByIdNow(final String id) {
        final CashSnapshot dividend = getDividendDao().findById(id);
        if (dividend != null) {
            final RealtimeDatabase database = this;
            runInTransaction(() -> database.deleteDividend(dividend));
        }
    }

    private void deleteDividend(final CashSnapshot dividend) {
        getDividendDao().delete(dividend);
    }

    void clearDividends() {
        final RealtimeDatabase database = this;
        runOnExecutor(() -> database.dispatchClearDividends());
    }

    private void dispatchClearDividends() {
        final RealtimeDatabase database = this;
        runInTransaction(() -> database.clearDividendsNow());
    }

    private void clearDividendsNow() {
        getDividendDao().deleteAll();
    }

    /**
     * Fund writes follow the same path, for JudgeOtherSnapshot rows.
     */
    void insertFunds(final List<JudgeOtherSnapshot> funds) {
        final RealtimeDatabase database = this;
        runOnExecutor(() -> database.dispatchInsertFunds(funds));
    }

    void deleteFundById(final String id) {
        final RealtimeDatabase database = this;
        runOnExecutor(() -> database.deleteFundByIdNow(id));
    }

    void clearFunds() {
        final RealtimeDatabase database = this;
        runOnExecutor(() -> database.dispatchClearFunds());
    }

    private void dispatchInsertFunds(final List<JudgeOtherSnapshot> funds) {
        final RealtimeDatabase database = this;
        runInTransaction(() -> database.insertFundsNow(funds));
    }

    private void insertFundsNow(final List<JudgeOtherSnapshot> funds) {
        getFundDao().insert(funds);
    }

    private void deleteFundByIdNow(final String id) {
        final JudgeOtherSnapshot fund = getFundDao().findById(id);
        if (fund != null) {
            final RealtimeDatabase database = this;
            runInTransaction(() -> database.deleteFund(fund));
        }
    }

    private void deleteFund(final JudgeOtherSnapshot fund) {
        getFundDao().delete(fund);
    }

    private void dispatchClearFunds() {
        final RealtimeDatabase database = this;
        runInTransaction(() -> database.clearFundsNow());
    }

    private void clearFundsNow() {
        getFundDao().deleteAll();
    }

    /**
     * Sector writes follow the same path, for JudgeIndicatorSnapshot rows.
     */
    void insertSectors(final List<JudgeIndicatorSnapshot> sectors) {
        final RealtimeDatabase database = this;
        runOnExecutor(() -> database.dispatchInsertSectors(sectors));
    }

    void deleteSectorById(final String id) {
        final RealtimeDatabase database = this;
        runOnExecutor(() -> database.deleteSectorByIdNow(id));
    }

    void clearSectors() {
        final RealtimeDatabase database = this;
        runOnExecutor(() -> database.dispatchClearSectors());
    }

    private void dispatchInsertSectors(final List<JudgeIndicatorSnapshot> sectors) {
        final RealtimeDatabase database = this;
        runInTransaction(() -> database.insertSectorsNow(sectors));
    }

    private void insertSectorsNow(final List<JudgeIndicatorSnapshot> sectors) {
        getSectorDao().insert(sectors);
    }

    private void deleteSectorByIdNow(final String id) {
        final JudgeIndicatorSnapshot sector = getSectorDao().findById(id);
        if (sector != null) {
            final RealtimeDatabase database = this;
            runInTransaction(() -> database.deleteSector(sector));
        }
    }

    private void deleteSector(final JudgeIndicatorSnapshot sector) {
        getSectorDao().delete(sector);
    }

    private void dispatchClearSectors() {
        final RealtimeDatabase database = this;
        runInTransaction(() -> database.clearSectorsNow());
    }

    /**
     * Like every clear here, this only empties the table; the initialized flag stays as it was.
     */
    private void clearSectorsNow() {
        getSectorDao().deleteAll();
    }
}
