/*
 * Exposes ten LiveData lists, one per snapshot kind, all keyed by a single id array. setIds puts
 * the array into idsTrigger; for each kind, switchMap then drops the previous repository query and
 * observes a new one for those ids. Every list a query emits goes through a matching refresh
 * method. That method posts the list to the kind's MediatorLiveData only when
 * repository.hasSnapshot() is true at that moment, and otherwise drops it. Each mediator starts at
 * null, so observers must read null as nothing loaded yet.
 */
package com.quadetec.android.quadetec.data.rt.room;

import android.app.Application;

import androidx.lifecycle.LiveData;

import java.util.Arrays;
import java.util.List;

public class RealtimeDataViewModel extends androidx.lifecycle.AndroidViewModel {

    /**
     * Starts with no value, so no switchMap function is called and no query runs until setIds
     * first stores an array.
     */
    private final androidx.lifecycle.MutableLiveData<String[]> idsTrigger = new androidx.lifecycle.MutableLiveData<>();

    // 各來源資料僅在 repository.hasSnapshot() 成立時才轉發
    private final androidx.lifecycle.MediatorLiveData<List<JudgeRiskSnapshot>> judgeRiskSnapshots;
    private final androidx.lifecycle.MediatorLiveData<List<ChannelSnapshot>> earningsSnapshots;
    private final androidx.lifecycle.MediatorLiveData<List<JudgePatternSnapshot>> valuationSnapshots;
    private final androidx.lifecycle.MediatorLiveData<List<JudgeMomentumSnapshot>> dividendSnapshots;
    private final androidx.lifecycle.MediatorLiveData<List<JudgeGrowthSnapshot>> marginSnapshots;
    private final androidx.lifecycle.MediatorLiveData<List<JudgeDividendSnapshot>> liquiditySnapshots;
    private final androidx.lifecycle.MediatorLiveData<List<JudgeProfitabilitySnapshot>> returnSnapshots;
    private final androidx.lifecycle.MediatorLiveData<List<CashSnapshot>> priceSnapshots;
    private final androidx.lifecycle.MediatorLiveData<List<JudgeOtherSnapshot>> growthSnapshots;
    private final androidx.lifecycle.MediatorLiveData<List<JudgeIndicatorSnapshot>> shareholdingSnapshots;

    public RealtimeDataViewModel(Application application) {
        super(application);

        // fromContext returns the process-wide repository; the same instance feeds all ten sources
        // and is captured by every refresh lambda.
        final RealtimeRepository repository = RealtimeRepository.fromContext(application);

        judgeRiskSnapshots = new androidx.lifecycle.MediatorLiveData<>();
        // Setting null explicitly, rather than leaving the mediator unset, makes observers that
        // attach before the first load receive a null callback.
        judgeRiskSnapshots.setValue((List<JudgeRiskSnapshot>) null);
        // The mediator observes the switchMap result only while the mediator itself has an active
        // observer, so the database query is live only then. When idsTrigger changes, switchMap
        // stops observing the old query's LiveData before following the new one, so lists for
        // stale ids are not forwarded.
        judgeRiskSnapshots.addSource(
androidx.lifecycle.Transformations.switchMap(idsTrigger, repository::loadLiveJudgeRisk), eventList -> refreshJudgeRisk(repository, eventList));

        earningsSnapshots = new androidx.lifecycle.MediatorLiveData<>();
        earningsSnapshots.setValue((List<ChannelSnapshot>) null);
        earningsSnapshots.addSource(
androidx.lifecycle.Transformations.switchMap(idsTrigger, repository::loadLiveEarnings), eventList -> refreshEarnings(repository, eventList));

        valuationSnapshots = new androidx.lifecycle.MediatorLiveData<>();
        valuationSnapshots.setValue((List<JudgePatternSnapshot>) null);
        valuationSnapshots.addSource(
androidx.lifecycle.Transformations.switchMap(idsTrigger, repository::loadLiveValuation), quoteList -> refreshValuation(repository, quoteList));

        dividendSnapshots = new androidx.lifecycle.MediatorLiveData<>();
        dividendSnapshots.setValue((List<JudgeMomentumSnapshot>) null);
        dividendSnapshots.addSource(
androidx.lifecycle.Transformations.switchMap(idsTrigger, repository::loadLiveDividend), indexList -> refreshDividend(repository, indexList));

        marginSnapshots = new androidx.lifecycle.MediatorLiveData<>();
        marginSnapshots.setValue((List<JudgeGrowthSnapshot>) null);
        marginSnapshots.addSource(
androidx.lifecycle.Transformations.switchMap(idsTrigger, repository::loadLiveMargin), newsList -> refreshMargin(repository, newsList));

        liquiditySnapshots = new androidx.lifecycle.MediatorLiveData<>();
        liquiditySnapshots.setValue((List<JudgeDividendSnapshot>) null);
        liquiditySnapshots.addSource(
androidx.lifecycle.Transformations.switchMap(idsTrigger, repository::loadLiveLiquidity), holderList -> refreshLiquidity(repository, holderList));

        returnSnapshots = new androidx.lifecycle.MediatorLiveData<>();
        returnSnapshots.setValue((List<JudgeProfitabilitySnapshot>) null);
        returnSnapshots.addSource(
androidx.lifecycle.Transformations.switchMap(idsTrigger, repository::loadLiveReturn),
                judgeProfitabilitySnapshots -> refreshReturn(repository, judgeProfitabilitySnapshots));

        priceSnapshots = new androidx.lifecycle.MediatorLiveData<>();
        priceSnapshots.setValue((List<CashSnapshot>) null);
        priceSnapshots.addSource(
androidx.lifecycle.Transformations.switchMap(idsTrigger, repository::loadLivePrice),
                dividendList -> refreshPrice(repository, dividendList));

        growthSnapshots = new androidx.lifecycle.MediatorLiveData<>();
        growthSnapshots.setValue((List<JudgeOtherSnapshot>) null);
        growthSnapshots.addSource(
androidx.lifecycle.Transformations.switchMap(idsTrigger, repository::loadLiveGrowth), fundList -> refreshGrowth(repository, fundList));

        shareholdingSnapshots = new androidx.lifecycle.MediatorLiveData<>();
        shareholdingSnapshots.setValue((List<JudgeIndicatorSnapshot>) null);
        shareholdingSnapshots.addSource(
androidx.lifecycle.Transformations.switchMap(idsTrigger, repository::loadLiveShareholding), sectorList -> refreshShareholding(repository, sectorList));
    }

    /**
     * postValue hands the list to the main thread asynchronously; if several lists are posted
     * before it runs, only the last one is delivered.
     */
    private void refreshJudgeRisk(RealtimeRepository repository, List<JudgeRiskSnapshot> eventList) {
        // A list dropped while hasSnapshot() is false is not kept. The mediator next updates only
        // when the query emits again, after a table change or a new id array.
        if (repository.hasSnapshot()) {
            judgeRiskSnapshots.postValue(eventList);
        }
    }

    /**
     * hasSnapshot() is read on each emission, not once at subscription. A source blocked early
     * therefore forwards later lists once database.getInitialized() holds a value.
     */
    private void refreshEarnings(RealtimeRepository repository, List<ChannelSnapshot> eventList) {
        if (repository.hasSnapshot()) {
            earningsSnapshots.postValue(eventList);
        }
    }

    private void refreshValuation(RealtimeRepository repository, List<JudgePatternSnapshot> quoteList) {
        if (repository.hasSnapshot()) {
            valuationSnapshots.postValue(quoteList);
        }
    }

    private void refreshDividend(RealtimeRepository repository, List<JudgeMomentumSnapshot> indexList) {
        if (repository.hasSnapshot()) {
            dividendSnapshots.postValue(indexList);
        }
    }

    private void refreshMargin(RealtimeRepository repository, List<JudgeGrowthSnapshot> newsList) {
        if (repository.hasSnapshot()) {
            marginSnapshots.postValue(newsList);
        }
    }

    private void refreshLiquidity(RealtimeRepository repository, List<JudgeDividendSnapshot> holderList) {
        if (repository.hasSnapshot()) {
            liquiditySnapshots.postValue(holderList);
        }
    }

    private void refreshReturn(RealtimeRepository repository, List<JudgeProfitabilitySnapshot> judgeProfitabilitySnapshots) {
        if (repository.hasSnapshot()) {
            returnSnapshots.postValue(judgeProfitabilitySnapshots);
        }
    }


    /**
     * priceSnapshots carries CashSnapshot lists that the repository reads through getDividendDao;
     * the gate is the same as for the other kinds.
     */
    private void refreshPrice(RealtimeRepository repository, List<CashSnapshot> dividendList) {
        if (repository.hasSnapshot()) {
            priceSnapshots.postValue(dividendList);
        }
    }

    private void refreshGrowth(RealtimeRepository repository, List<JudgeOtherSnapshot> fundList) {
        if (repository.hasSnapshot()) {
            growthSnapshots.postValue(fundList);
        }
    }

    private void refreshShareholding(RealtimeRepository repository, List<JudgeIndicatorSnapshot> sectorList) {
        if (repository.hasSnapshot()) {
            shareholdingSnapshots.postValue(sectorList);
        }
    }

    /**
     * Arrays.equals compares contents in order, so {"A","B"} followed by a new {"A","B"} does
     * nothing, while {"B","A"} restarts all ten queries. The array is stored as given, so changing
     * it in place and passing it again compares equal and triggers nothing. A first call with null
     * also does nothing, since null equals the unset value. setValue must be called on the main
     * thread.
     */
    public void setIds(String[] ids) {
        if (!Arrays.equals(idsTrigger.getValue(), ids)) {
            idsTrigger.setValue(ids);
        }
    }

    /**
     * Each getter returns its mediator typed as LiveData, so callers can observe but not set
     * values; all ten mediators stay owned by this view model.
     */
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
