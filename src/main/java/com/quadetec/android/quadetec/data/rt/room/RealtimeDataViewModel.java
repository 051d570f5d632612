package com.quadetec.android.quadetec.data.rt.room;

import android.app.Application;

import androidx.lifecycle.LiveData;

import java.util.Arrays;
import java.util.List;

/**
 * Exposes ten lists, each fed by a source built from idsTrigger and one repository loadLive
 * method. One ids array drives all ten.
 */
public class RealtimeDataViewModel extends androidx.lifecycle.a_2 {

    /**
     * Holds the current ids. setIds compares by content before replacing them.
     */
    private final androidx.lifecycle.p<String[]> idsTrigger = new androidx.lifecycle.p<>();

    // 各來源資料僅在 repository.hasSnapshot() 成立時才轉發
    private final androidx.lifecycle.n<List<JudgeRiskSnapshot>> judgeRiskSnapshots;
    private final androidx.lifecycle.n<List<ChannelSnapshot>> earningsSnapshots;
    private final androidx.lifecycle.n<List<JudgePatternSnapshot>> valuationSnapshots;
    private final androidx.lifecycle.n<List<JudgeMomentumSnapshot>> dividendSnapshots;
    private final androidx.lifecycle.n<List<JudgeGrowthSnapshot>> marginSnapshots;
    private final androidx.lifecycle.n<List<JudgeDividendSnapshot>> liquiditySnapshots;
    private final androidx.lifecycle.n<List<JudgeProfitabilitySnapshot>> returnSnapshots;
    private final androidx.lifecycle.n<List<CashSnapshot>> priceSnapshots;
    private final androidx.lifecycle.n<List<JudgeOtherSnapshot>> growthSnapshots;
    private final androidx.lifecycle.n<List<JudgeIndicatorSnapshot>> shareholdingSnapshots;

    /**
     * All ten sources share the single repository from fromContext, so every hasSnapshot check
     * reads the same database.
     */
    public RealtimeDataViewModel(Application application) {
        super(application);

        // The lambdas below capture this repository, so it stays reachable for as long as this
        // view model does.
        final RealtimeRepository repository = RealtimeRepository.fromContext(application);

        judgeRiskSnapshots = new androidx.lifecycle.n<>();
        // Each list is given its first value before its source is attached. The same order repeats
        // for all ten.
        judgeRiskSnapshots.b((List<JudgeRiskSnapshot>) null);
        // The lambda calls an instance method, so it also captures this view model.
        judgeRiskSnapshots.a(androidx.lifecycle.u.a(idsTrigger, repository::loadLiveJudgeRisk), eventList -> refreshJudgeRisk(repository, eventList));

        earningsSnapshots = new androidx.lifecycle.n<>();
        earningsSnapshots.b((List<ChannelSnapshot>) null);
        earningsSnapshots.a(androidx.lifecycle.u.a(idsTrigger, repository::loadLiveEarnings), eventList -> refreshEarnings(repository, eventList));

        valuationSnapshots = new androidx.lifecycle.n<>();
        valuationSnapshots.b((List<JudgePatternSnapshot>) null);
        valuationSnapshots.a(androidx.lifecycle.u.a(idsTrigger, repository::loadLiveValuation), quoteList -> refreshValuation(repository, quoteList));

        dividendSnapshots = new androidx.lifecycle.n<>();
        dividendSnapshots.b((List<JudgeMomentumSnapshot>) null);
        dividendSnapshots.a(androidx.lifecycle.u.a(idsTrigger, repository::loadLiveDividend), indexList -> refreshDividend(repository, indexList));

        marginSnapshots = new androidx.lifecycle.n<>();
        marginSnapshots.b((List<JudgeGrowthSnapshot>) null);
        marginSnapshots.a(androidx.lifecycle.u.a(idsTrigger, repository::loadLiveMargin), newsList -> refreshMargin(repository, newsList));

        liquiditySnapshots = new androidx.lifecycle.n<>();
        liquiditySnapshots.b((List<JudgeDividendSnapshot>) null);
        liquiditySnapshots.a(androidx.lifecycle.u.a(idsTrigger, repository::loadLiveLiquidity), holderList -> refreshLiquidity(repository, holderList));

        returnSnapshots = new androidx.lifecycle.n<>();
        returnSnapshots.b((List<JudgeProfitabilitySnapshot>) null);
        returnSnapshots.a(
                androidx.lifecycle.u.a(idsTrigger, repository::loadLiveReturn),
                judgeProfitabilitySnapshots -> refreshReturn(repository, judgeProfitabilitySnapshots));

        priceSnapshots = new androidx.lifecycle.n<>();
        priceSnapshots.b((List<CashSnapshot>) null);
        priceSnapshots.a(
                androidx.lifecycle.u.a(idsTrigger, repository::loadLivePrice),
                dividendList -> refreshPrice(repository, dividendList));

        growthSnapshots = new androidx.lifecycle.n<>();
        growthSnapshots.b((List<JudgeOtherSnapshot>) null);
        growthSnapshots.a(androidx.lifecycle.u.a(idsTrigger, repository::loadLiveGrowth), fundList -> refreshGrowth(repository, fundList));

        shareholdingSnapshots = new androidx.lifecycle.n<>();
        shareholdingSnapshots.b((List<JudgeIndicatorSnapshot>) null);
        shareholdingSnapshots.a(androidx.lifecycle.u.a(idsTrigger, repository::loadLiveShareholding), sectorList -> refreshShareholding(repository, sectorList));
    }

    /**
     * When hasSnapshot() is false the delivered list is dropped, not kept or retried. The next
     * delivery from the same source is the next chance to pass a value on.
     */
    private void refreshJudgeRisk(RealtimeRepository repository, List<JudgeRiskSnapshot> eventList) {
        if (repository.hasSnapshot()) {
            judgeRiskSnapshots.a(eventList);
        }
    }

    private void refreshEarnings(RealtimeRepository repository, List<ChannelSnapshot> eventList) {
        if (repository.hasSnapshot()) {
            earningsSnapshots.a(eventList);
        }
    }

    private void refreshValuation(RealtimeRepository repository, List<JudgePatternSnapshot> quoteList) {
        if (repository.hasSnapshot()) {
            valuationSnapshots.a(quoteList);
        }
    }

    private void refreshDividend(RealtimeRepository repository, List<JudgeMomentumSnapshot> indexList) {
        if (repository.hasSnapshot()) {
            dividendSnapshots.a(indexList);
        }
    }

    private void refreshMargin(RealtimeRepository repository, List<JudgeGrowthSnapshot> newsList) {
        if (repository.hasSnapshot()) {
            marginSnapshots.a(newsList);
        }
    }

    private void refreshLiquidity(RealtimeRepository repository, List<JudgeDividendSnapshot> holderList) {
        if (repository.hasSnapshot()) {
            liquiditySnapshots.a(holderList);
        }
    }

    private void refreshReturn(RealtimeRepository repository, List<JudgeProfitabilitySnapshot> judgeProfitabilitySnapshots) {
        if (repository.hasSnapshot()) {
            returnSnapshots.a(judgeProfitabilitySnapshots);
        }
    }


    private void refreshPrice(RealtimeRepository repository, List<CashSnapshot> dividendList) {
        if (repository.hasSnapshot()) {
            priceSnapshots.a(dividendList);
        }
    }

    private void refreshGrowth(RealtimeRepository repository, List<JudgeOtherSnapshot> fundList) {
        if (repository.hasSnapshot()) {
            growthSnapshots.a(fundList);
        }
    }

    private void refreshShareholding(RealtimeRepository repository, List<JudgeIndicatorSnapshot> sectorList) {
        if (repository.hasSnapshot()) {
            shareholdingSnapshots.a(sectorList);
        }
    }

    public void setIds(String[] ids) {
        // Arrays.equals compares element by element and treats two null arrays as equal. An equal
        // array, even a new instance, changes nothing. Reordering counts as a change: {"A","B"}
        // then {"B","A"} triggers.
        if (!Arrays.equals(idsTrigger.a(), ids)) {
            idsTrigger.b(ids);
        }
    }

    public LiveData<List<JudgeRiskSnapshot>> getJudgeRiskSnapshots() {
        return judgeRiskSnapshots;
    }

    public LiveData<List<ChannelSnapshot>> getEarningsSnapshots() {
        return earningsSnapshots;
    }

    public LiveData<List<JudgePatternSnapshot>> getValuationSnapshots() {
        return valuationSnapshots;
    }

    public LiveData<List<JudgeMomentumSnapshot>> getDividendSnapshots() {
        return dividendSnapshots;
    }

    public LiveData<List<JudgeGrowthSnapshot>> getMarginSnapshots() {
        return marginSnapshots;
    }

    public LiveData<List<JudgeDividendSnapshot>> getLiquiditySnapshots() {
        return liquiditySnapshots;
    }

    public LiveData<List<JudgeProfitabilitySnapshot>> getReturnSnapshots() {
        return returnSnapshots;
    }

    public LiveData<List<CashSnapshot>> getPriceSnapshots() {
        return priceSnapshots;
    }

    public LiveData<List<JudgeOtherSnapshot>> getGrowthSnapshots() {
        return growthSnapshots;
    }

    public LiveData<List<JudgeIndicatorSnapshot>> getShareholdingSnapshots() {
        return shareholdingSnapshots;
    }

}
