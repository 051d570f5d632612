/*
 * Gives the app one process-wide entry point to RealtimeDatabase. For each of ten snapshot kinds
 * it offers three calls: a package-private observe call that returns a DAO's LiveData for the view
 * model, a public synchronous find by ids, and a public save that passes a list to the database.
 * clearDataFor and clearAll walk all ten kinds in a fixed order.
 */
package com.quadetec.android.quadetec.data.rt.room;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.quadetec.android.quadetec.Quadetec;

import java.util.List;

/**
 * Singleton repository backed by RealtimeDatabase
 */
public class RealtimeRepository {

    /**
     * Set once on the first getInstance call and then returned unchanged; the database passed to
     * any later call is ignored.
     */
    private static RealtimeRepository instance;

    private final RealtimeDatabase database;

    private RealtimeRepository(RealtimeDatabase database) {
        this.database = database;
    }

    private static RealtimeRepository getInstance(RealtimeDatabase database) {
        // The outer check skips the lock once the instance exists. The inner check, under the
        // class lock, stops a thread that passed the outer check while another was creating the
        // instance from building a second one.
        if (instance == null) {
            synchronized (RealtimeRepository.class) {
                if (instance == null) {
                    instance = new RealtimeRepository(database);
                }
            }
        }
        return instance;
    }

    /**
     * Package-private; looks up RealtimeDatabase.getInstance(context) each time and passes it to
     * getInstance, which only uses it on the very first call.
     */
    static RealtimeRepository fromContext(Context context) {
        return RealtimeRepository.getInstance(RealtimeDatabase.getInstance(context));
    }

    /**
     * Returns null unless Quadetec.hasChannelPager() is true, so callers must handle null.
     */
    public static RealtimeRepository current() {
        if (Quadetec.hasChannelPager()) {
            return RealtimeRepository.fromContext(Quadetec.appContext());
        } else {
            return null;
        }
    }

    boolean hasSnapshot() {
        // True only once getInitialized().getValue() is non-null. RealtimeDataViewModel gates every
        // forwarded list on this.
        return database.getInitialized().getValue() != null;
    }

    // ------ JudgeRisk ------
    LiveData<List<JudgeRiskSnapshot>> loadLiveJudgeRisk(String[] ids) {
        // Returns the DAO's LiveData as is; with JudgeRiskSnapshotDaoImpl behind getMetricDao,
        // nothing is queried until that LiveData is observed.
        return database.getMetricDao().observeByIds(ids);
    }

    /**
     * With JudgeRiskSnapshotDaoImpl behind getMetricDao, this runs the query at once on the
     * calling thread and returns an empty list when no id matches.
     */
    public List<JudgeRiskSnapshot> loadJudgeRisk(String[] ids) {
        return database.getMetricDao().findByIds(ids);
    }

    /**
     * Writes go through the database's insertMetrics rather than the DAO directly, while the
     * observe and find calls above use the DAO.
     */
    public void saveJudgeRisk(List<JudgeRiskSnapshot> snapshots) {
        database.insertMetrics(snapshots);
    }


    // ------ Earnings ------
    LiveData<List<ChannelSnapshot>> loadLiveEarnings(String[] ids) {
        // Each section below repeats the same three-call pattern; only the DAO getter, the insert
        // method and the element type differ.
        return database.getEventDao().observeByIds(ids);
    }

    public List<ChannelSnapshot> loadEarnings(String[] ids) {
        return database.getEventDao().findByIds(ids);
    }

    public void saveEarnings(List<ChannelSnapshot> snapshotEntities) {
        database.insertEvents(snapshotEntities);
    }

    // ------ Valuation ------
    LiveData<List<JudgePatternSnapshot>> loadLiveValuation(String[] ids) {
        return database.getQuoteDao().observeByIds(ids);
    }

    public List<JudgePatternSnapshot> loadValuation(String[] ids) {
        return database.getQuoteDao().findByIds(ids);
    }

    public void saveValuation(List<JudgePatternSnapshot> snapshotEntities) {
        database.insertQuotes(snapshotEntities);
    }

    // ------ Dividend ------
    LiveData<List<JudgeMomentumSnapshot>> loadLiveDividend(String[] ids) {
        return database.getIndexDao().observeByIds(ids);
    }

    public List<JudgeMomentumSnapshot> loadDividend(String[] ids) {
        return database.getIndexDao().findByIds(ids);
    }

    public void saveDividend(List<JudgeMomentumSnapshot> snapshotEntities) {
        database.insertIndices(snapshotEntities);
    }

    // ------ Margin ------
    LiveData<List<JudgeGrowthSnapshot>> loadLiveMargin(String[] ids) {
        return database.getNewsDao().observeByIds(ids);
    }

    public List<JudgeGrowthSnapshot> loadMargin(String[] ids) {
        return database.getNewsDao().findByIds(ids);
    }

    public void saveMargin(List<JudgeGrowthSnapshot> snapshotEntities) {
        database.insertNews(snapshotEntities);
    }

    // ------ Liquidity ------
    LiveData<List<JudgeDividendSnapshot>> loadLiveLiquidity(String[] ids) {
        return database.getHolderDao().observeByIds(ids);
    }

    public List<JudgeDividendSnapshot> loadLiquidity(String[] ids) {
        return database.getHolderDao().findByIds(ids);
    }

    public void saveLiquidity(List<JudgeDividendSnapshot> snapshotEntities) {
        database.insertHolders(snapshotEntities);
    }

    // ------ Return ------
    LiveData<List<JudgeProfitabilitySnapshot>> loadLiveReturn(String[] ids) {
        return database.getJudgeProfitabilityDao().observeByIds(ids);
    }

    public List<JudgeProfitabilitySnapshot> loadReturn(String[] ids) {
        return database.getJudgeProfitabilityDao().findByIds(ids);
    }

    public void saveReturn(List<JudgeProfitabilitySnapshot> snapshotEntities) {
        database.insertJudgeProfitability(snapshotEntities);
    }


    // ------ Price ------
    LiveData<List<CashSnapshot>> loadLivePrice(String[] ids) {
        // The Price section reads and writes CashSnapshot lists through getDividendDao and
        // insertDividends; priceSnapshots in RealtimeDataViewModel is fed from here.
        return database.getDividendDao().observeByIds(ids);
    }

    public List<CashSnapshot> loadPrice(String[] ids) {
        return database.getDividendDao().findByIds(ids);
    }

    public void savePrice(List<CashSnapshot> snapshotEntities) {
        database.insertDividends(snapshotEntities);
    }

    // ------ Growth ------
    LiveData<List<JudgeOtherSnapshot>> loadLiveGrowth(String[] ids) {
        return database.getFundDao().observeByIds(ids);
    }

    public List<JudgeOtherSnapshot> loadGrowth(String[] ids) {
        return database.getFundDao().findByIds(ids);
    }

    public void saveGrowth(List<JudgeOtherSnapshot> snapshotEntities) {
        database.insertFunds(snapshotEntities);
    }

    // ------ Shareholding ------
    LiveData<List<JudgeIndicatorSnapshot>> loadLiveShareholding(String[] ids) {
        return database.getSectorDao().observeByIds(ids);
    }

    public List<JudgeIndicatorSnapshot> loadShareholding(String[] ids) {
        return database.getSectorDao().findByIds(ids);
    }

    public void saveShareholding(List<JudgeIndicatorSnapshot> snapshotEntities) {
        database.insertSectors(snapshotEntities);
    }

    /**
     * Deletes the id from all ten kinds one call after another, with no transaction around them.
     * If one call throws, the kinds before it have already lost the id and the ones after it keep
     * it.
     */
    public void clearDataFor(String id) {
        database.deleteMetricById(id);
        database.deleteEventById(id);
        database.deleteQuoteById(id);
        database.deleteIndexById(id);
        database.deleteNewsById(id);
        database.deleteHolderById(id);
        database.deleteJudgeProfitabilityById(id);
        database.deleteDividendById(id);
        database.deleteFundById(id);
        database.deleteSectorById(id);
    }

    /**
     * Empties all ten kinds in the same order as clearDataFor, and likewise without an enclosing
     * transaction.
     */
    public void clearAll() {
        database.clearMetrics();
        database.clearEvents();
        database.clearQuotes();
        database.clearIndices();
        database.clearNews();
        database.clearHolders();
        database.clearJudgeProfitability();
        database.clearDividends();
        database.clearFunds();
        database.clearSectors();
    }

}
