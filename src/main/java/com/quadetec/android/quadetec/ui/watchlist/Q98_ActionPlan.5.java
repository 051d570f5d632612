package com.quadetec.android.quadetec.ui.watchlist;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.equationscreener.AlertScreener;
import com.quadetec.android.quadetec.data.equationscreener.eq_paser;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.portfolio.PositionManager;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.ta.TaChartFragment;
import com.quadetec.android.quadetec.ui.ta.TrendLineView;
import com.quadetec.android.quadetec.ui.ta.trendlinechart;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.q98.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Q98_ActionPlan extends ParentActivity {

    CostItemAdapter adapter;
    AlertConditionDb notifyDb2;
    Activity activity;
    private boolean changed;


    TradeRepository detailStore;
    private static int channelIndex = 0;
    /**
     * Read once at class load, so it keeps the load day until the process restarts.
     */
    public static int defaultFunType = AlertScreener.getTodayDate();
    public static HashMap<String, String> alertStatusByCode = new HashMap<String, String>();
    public static int[] actionTypes;
    public static boolean chartFlag = false;
    private List<String> watchCodes = new ArrayList<String>();
    PositionManager condition;
    final String[] childFromKeys;
    List<Map<String, String>> rows;

    FontFitTextView longSellLabel, labelFour, label5, changeLabel, biasLabel;
    int downColor;
    LinearLayout footerLayout;
    androidx.appcompat.app.d channelDialog, dialog2;
    List<List<Map<String, String>>> actionGroups = new ArrayList<List<Map<String, String>>>();
    MainButton actionButton;

    static String selectedSymbol;
    public boolean active;
    int currentTrendLine;
    boolean autoRefresh;

    public void showChannelDialog() {
        String[] channelMap = getResources().getStringArray(R.array.channel_system_set);
        channelDialog = new AlertDialogHelper(activity)
                .createSingleChoiceDialog(channelMap, channelIndex, null,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Static, so the last choice is preselected the next time any
                                // instance opens the dialog.
                                channelIndex = which;
                                trendlinechart.altDrawMode = true;
                                TrendLineView.enableAutoScale();
                                // Saves indicator 0 for every choice; choices 2 to 4 then
                                // overwrite it below, so this call must stay first.
                                saveIndicator(TrendLineView.IndicatorType.values()[0]);
                                com.quadetec.android.quadetec.ui.ta.TaChartFragment.atEnd = true;

                                if (which == 0 || which == 1) {
                                    trendlinechart.confirmed = false;

                                    trendlinechart.completed = true;
                                    trendlinechart.changed = false;
                                    com.quadetec.android.quadetec.ui.ta.TrendLineView.showCrosshair = false;
                                    trendlinechart.forceRedraw = false;
                                    // Choices 0 and 1 map to a channel type by the same index.
                                    com.quadetec.android.quadetec.ui.ta.TaChartFragment.actionMode = trendlinechart.ChannelType.fromIndex(channelIndex);
                                } else if (which == 2) {
                                    trendlinechart.completed = false;
                                    trendlinechart.confirmed = false;
                                    trendlinechart.changed = false;
                                    com.quadetec.android.quadetec.ui.ta.TrendLineView.showCrosshair = true;
                                    saveIndicator(TrendLineView.IndicatorType.values()[4]);
                                } else if (which == 3) {
                                    trendlinechart.completed = false;
                                    trendlinechart.confirmed = false;
                                    trendlinechart.changed = false;
                                    com.quadetec.android.quadetec.ui.ta.TrendLineView.showCrosshair = true;
                                    saveIndicator(TrendLineView.IndicatorType.values()[3]);
                                } else if (which == 4) {
                                    trendlinechart.completed = false;
                                    trendlinechart.confirmed = false;
                                    trendlinechart.changed = false;
                                    com.quadetec.android.quadetec.ui.ta.TrendLineView.showCrosshair = true;
                                    saveIndicator(TrendLineView.IndicatorType.values()[2]);
                                } else if (which == 5) {
                                    trendlinechart.completed = false;
                                    trendlinechart.confirmed = false;
                                    trendlinechart.changed = false;
                                    com.quadetec.android.quadetec.ui.ta.TrendLineView.showCrosshair = false;
                                    com.quadetec.android.quadetec.ui.ta.TaChartFragment.lineType = trendlinechart.TrendLineType.fromIndex(2);
                                } else if (which == 6) {
                                    trendlinechart.completed = false;
                                    trendlinechart.confirmed = false;
                                    trendlinechart.changed = false;
                                    com.quadetec.android.quadetec.ui.ta.TrendLineView.showCrosshair = false;
                                    com.quadetec.android.quadetec.ui.ta.TaChartFragment.lineType = trendlinechart.TrendLineType.fromIndex(1);
                                }
                                // Runs after all flags are set, then the chart opens on the static
                                // selectedSymbol.
                                resetChartState();
                                changed = true;
                                openChart(selectedSymbol);
                                channelDialog.dismiss();
                            }
                        });
        channelDialog.show();
    }

    private void openChart(String code) {
        TabFragment.period = QuoteCache.Period.DAILY;
        Bundle bundle = new Bundle();
        // watchCodes is the lock for reads of this list.
        synchronized (watchCodes) {
            PortfolioManager.setNonWarrantItems(watchCodes);
        }
        // cacheBySymbol must hold code, or getDisplayName throws.
        bundle.putString("StockName", PortfolioManager.cacheBySymbol.get(code).getDisplayName());
        bundle.putString("Id", code);
        PortfolioManager.setDefaultItem(code);
        bundle.putString("Location", "1:0");
        bundle.putString("action_isLandscape", "1:0");
        bundle.putString("valueViewNoClick", "1:0");
        TaChartFragment.isVisible = true;
        trendlinechart.autoSupport = false;
        activity.startActivity(new Intent(activity, FragmentTabActivity.class).putExtras(bundle));
    }

    private void saveIndicator(TrendLineView.IndicatorType indicatorType) {
        SharedPreferences preferences = activity.getSharedPreferences("tachart", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Key is "MainChartIndicator" plus the period name, for example "MainChartIndicatorDAILY".
        // All minute periods share "MainChartIndicatorMINUTE".
        editor.putString(parseAddPeriodString("MainChartIndicator", ""), indicatorType.name());
        editor.commit();
    }

    private String parseAddPeriodString(String prefix, String defaultValue) {
        // valueOf throws if the stored chart period is not a Period constant name.
        QuoteCache.Period period = QuoteCache.Period.valueOf(PreferenceStore.getInstance(activity).getChartPeriod());
        String name = prefix;
        if (! period.isMinute()) {
            name += (defaultValue + period.toString());
        } else {
            name += (defaultValue + "MINUTE");
        }
        return name;
    }

    private void updateNotifyPrices(int key, String code) {
        setCostType(key, code);
        NotifyConditionItem data = WiselyNotifySetting.itemsByCode.get(code);
        // Cost type 0 takes the remaining price from the detail store; any other value takes the
        // position cost. The chosen store must already be open. data is null, and the calls below
        // throw, if the code has no entry in itemsByCode.
        double commodityPrices = (key == 0 ? detailStore.getRemainingPrice(code) : condition.getCost(code));
        float gValue = (float) 0, sValue = (float) 0;
        // stop-loss percentage
        if (isMoreDown()) {
            if (!data.getLongAtLoss().equals("")) {
                // Float.parseFloat throws on any non-numeric text in the field.
                sValue = Float.parseFloat(data.getLongAtLoss());
            }
        } else if (!data.getShortAtLoss().equals("")) {
            sValue = Float.parseFloat(data.getShortAtLoss());
        }
        // take-profit percentage
        if (isMoreDown()) {
            if (!data.getLongAtProfit().equals("")) {
                gValue = Float.parseFloat(data.getLongAtProfit());
            }
        } else if (!data.getShortAtProfit().equals("")) {
            gValue = Float.parseFloat(data.getShortAtProfit());
        }
        // Long stop sits below the cost and short stop above it; take-profit is the reverse.
        // Example: price 50, loss 8, profit 15 gives long stop 46 and gain 57.5, short stop 54 and
        // gain 42.5. An empty field leaves 0, so that level equals the price.
        sValue = isMoreDown() ? (float) commodityPrices * (1 - sValue / 100) : (float) commodityPrices * (sValue / 100 + 1);
        gValue = isMoreDown() ? (float) commodityPrices * (gValue / 100 + 1) : (float) commodityPrices * (1 - gValue / 100);
        saveNotifyValues(gValue, sValue, code);
        adapter.notifyDataSetChanged();
        dialog2.dismiss();
    }

    private SharedPreferences actionPlanPrefs;

    protected int addToActionList(String code) {
        if (actionPlanPrefs == null) {

            actionPlanPrefs = this.getSharedPreferences("q98_action_plan", MODE_PRIVATE);
        }
        // Key is "CostType", then 0 for the long side or 1 for the short side, then the code.
        // Unset codes default to 1, the position-cost source.
        return actionPlanPrefs.getInt("CostType" + (isMoreDown() ? "0" : "1") + code, 1);
    }

    protected void setCostType(int key, String code) {
        if (actionPlanPrefs == null) {

            actionPlanPrefs = this.getSharedPreferences("q98_action_plan", MODE_PRIVATE);
        }
        // commit() writes synchronously, so the following addToActionList reads see the new value.
        actionPlanPrefs.edit().putInt("CostType" + (isMoreDown() ? "0" : "1") + code, key).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared while stores are reopened and prices rewritten, then set again on both result
        // paths that carry data.
        autoRefresh = false;
        // 0 is Activity.RESULT_CANCELED, so a back press also lands here, usually with null data.
        if (resultCode == 0) {

            if (data == null) {
                return;
            }
            Bundle bundle = data.getExtras();

            String commodityID = bundle.getString("CommodityKeyId");

            // Opens whichever store the cost type selects before the ternary below dereferences
            // it.
            if (addToActionList(commodityID) == 0) {
                if (detailStore == null) {
                    initDetailStore(isMoreDown() ? 0 : 1);
                }
                detailStore.getRemainingPrice(commodityID);
            } else {
                if (condition == null) {
                    initSumStore();
                }
                condition.getCost(commodityID);
            }

            double costPrices = addToActionList(commodityID) == 0 ? detailStore.getRemainingPrice(commodityID) : condition.getCost(commodityID);
            WiselyNotifySetting.itemsByCode.get(commodityID).setCostPrice(costPrices);

            refreshNotifyPrices(addToActionList(commodityID), commodityID);
            Log.d("errr", "onActivityResult");
            autoRefresh = true;
        } else if (resultCode == 1) {

            if (data == null) {
                return;
            }
            autoRefresh = true;
        }
    }

    private void refreshNotifyPrices(int key, String code) {
        NotifyConditionItem data = WiselyNotifySetting.itemsByCode.get(code);
        // Reopens the detail store on every call. condition is not opened here, so cost types
        // other than 0 need it open already.
        initDetailStore(isMoreDown() ? 0 : 1);
        double commodityPrices = (key == 0 ? detailStore.getRemainingPrice(code) : condition.getCost(code));
        // Unlike updateNotifyPrices, an empty loss field leaves -1 here, so a long cost of 100
        // gives a stop of 101.
        float gValue = (float) 0, sValue = (float) -1;
        if (isMoreDown()) {
            if (!data.getLongAtLoss().equals("")) {
                sValue = Float.parseFloat(data.getLongAtLoss());
            }
        } else if (!data.getShortAtLoss().equals("")) {
            sValue = Float.parseFloat(data.getShortAtLoss());
        }
        if (isMoreDown()) {
            if (!data.getLongAtProfit().equals("")) {
                gValue = Float.parseFloat(data.getLongAtProfit());
            }
        } else if (!data.getShortAtProfit().equals("")) {
            gValue = Float.parseFloat(data.getShortAtProfit());
        }
        Log.d("errr", sValue + "  " + gValue);
        sValue = isMoreDown() ? (float) commodityPrices * (1 - sValue / 100) : (float) commodityPrices * (sValue / 100 + 1);
        gValue = isMoreDown() ? (float) commodityPrices * (gValue / 100 + 1) : (float) commodityPrices * (1 - gValue / 100);
        saveNotifyValues(gValue, sValue, code);
    }

    private void saveNotifyValues(float gValue, float sValue, String code) {
        ContentValues values = new ContentValues();
        values.put("_gainValue", gValue);
        values.put("_stopValue", sValue);
        // Neither the table nor the cached item changes without an open database.
        if (notifyDb2 != null) {
            String tableName = isMoreDown() ? "WatchListNotifyCondition_long" : "WatchListNotifyCondition_short";
            notifyDb2.updateByCommodity(tableName, values, code);
            if (isMoreDown()) {
                // String.format uses the default locale, so 46.0 is cached as "46.00", or with a
                // comma in comma-decimal locales.
                WiselyNotifySetting.itemsByCode.get(code).setLongGainValue(String.format("%.2f", gValue));
                WiselyNotifySetting.itemsByCode.get(code).setLongStopValue(String.format("%.2f", sValue));
            } else {
                WiselyNotifySetting.itemsByCode.get(code).setShortGainValue(String.format("%.2f", gValue));
                WiselyNotifySetting.itemsByCode.get(code).setShortStopValue(String.format("%.2f", sValue));
            }
        }
    }

    private static void updateStockPrice(double costPrices, String code) {
        WiselyNotifySetting.itemsByCode.get(code).setCostPrice(costPrices);
    }

    /**
     * Puts one side of a code back to defaults: loss 8 percent, profit 15 percent, no stored stop
     * or gain, strategy -1. Opens its own database when none is passed.
     */
    public static void resetNotifyCondition(String code, AlertConditionDb myNotifyDB, boolean isGreater) {
        AlertConditionDb myDb = myNotifyDB;
        if (myNotifyDB == null) {
            myDb = new AlertConditionDb(Quadetec.getAppContext(), "db_NotifyAndAlertCondition");
        }
        ContentValues values = new ContentValues();
        values.put("_strategy_out", -1);
        values.put("_target_out", "0");
        values.put("_stopValue", "");
        values.put("_gainValue", "");
        values.put("_at_loss", "8");
        values.put("_at_profit", "15");
        String tableName = isGreater ? "WatchListNotifyCondition_long" : "WatchListNotifyCondition_short";
        myDb.updateRows(tableName, values, "_commodityID=?", new String[]{code});
        // The database row is reset even when the code is not cached; the cache is updated only if
        // present.
        if (WiselyNotifySetting.itemsByCode.containsKey(code)) {
            if (isGreater) {
                WiselyNotifySetting.itemsByCode.get(code).setLongTargetOut("0");
                WiselyNotifySetting.itemsByCode.get(code).setLongGainValue("");
                WiselyNotifySetting.itemsByCode.get(code).setLongStopValue("");
                WiselyNotifySetting.itemsByCode.get(code).setLongAtLoss("8");
                WiselyNotifySetting.itemsByCode.get(code).setLongAtProfit("15");
            } else {
                WiselyNotifySetting.itemsByCode.get(code).setShortTargetOut("0");
                WiselyNotifySetting.itemsByCode.get(code).setShortGainValue("");
                WiselyNotifySetting.itemsByCode.get(code).setShortStopValue("");
                WiselyNotifySetting.itemsByCode.get(code).setShortAtLoss("8");
                WiselyNotifySetting.itemsByCode.get(code).setShortAtProfit("15");
            }
        }
    }

    /**
     * Walks the alert conditions from index. A condition whose divergence date equals today is
     * skipped. One dated later is re-evaluated as is, and one dated earlier has its divergence
     * deleted first.
     */
    public void runEquationScreener(final int index, boolean checkDivergence) {
        String condition = AlertScreener.conditions[index];
        int divergenceDate = AlertScreener.getDivergenceAlert(index);
        if ((divergenceDate >= defaultFunType) && checkDivergence) {
            if (AlertScreener.getDivergenceAlert(index) == defaultFunType) {
                // After the last condition, a findMismatchIndex of 999 means nothing is left to
                // run. Otherwise that index is forced through without the divergence check.
                if (index < AlertScreener.conditions.length - 1) {
                    runEquationScreener(index + 1, true);
                } else if (AlertScreener.findMismatchIndex() == 999) {
                    // The map and refresh touch UI state, so they run on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            active = false;
                            if (!active) {
                                alertStatusByCode = AlertScreener.buildDivergenceMap(watchCodes);
                            }
                            scheduleRefresh();
                        }
                    });
                } else {
                    runEquationScreener(AlertScreener.findMismatchIndex(), false);
                }
            } else {
                Time nowTime = new Time();
                nowTime.setToNow();
                int time = nowTime.hour + nowTime.minute * 60 + nowTime.second;
                // Ids come joined by '&'. Each part must parse as an integer or Integer.valueOf
                // throws.
                String[] stockItems = eq_paser.getStockIds().split("&");
                Integer[] nonWarrantList = new Integer[stockItems.length];
                for (int i = 0; i < stockItems.length; i++) {
                    nonWarrantList[i] = Integer.valueOf(stockItems[i]);
                }
                eq_paser.evaluate(nonWarrantList, condition, index, time, 1, 1, false);
            }
        } else {
            AlertScreener.deleteDivergence(index);
            Time nowTime = new Time();
            nowTime.setToNow();
            int time = nowTime.hour + nowTime.minute * 60 + nowTime.second;
            String[] stockItems = eq_paser.getStockIds().split("&");
            Integer[] nonWarrantList = new Integer[stockItems.length];
            for (int i = 0; i < stockItems.length; i++) {
                nonWarrantList[i] = Integer.valueOf(stockItems[i]);
            }
            eq_paser.evaluate(nonWarrantList, condition, index, time, 1, 1, false);
        }
    }

    public void showCostList(String code, int costTipe) {
        LayoutInflater factory = LayoutInflater.from(Quadetec.getAppContext());
        final View v_list = factory.inflate(
                R.layout.q98_action_plan_cost_lisview, null);
        ListView listView = (ListView) v_list.findViewById(R.id.listview);
        actionTypes = AlertScreener.getDivergenceIds(code, costTipe);
        ActionPlanItemAdapter adapter = new ActionPlanItemAdapter();
        listView.setAdapter(adapter);
        // Only cost types 0 to 5 open a dialog; other values build the list and show nothing.
        switch (costTipe) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                AlertDialogHelper helper = new AlertDialogHelper(this);
                String name = CommodityRepository.StockInfoFactory.getStockInfo(code).getName() + "(" + code + ")";
                helper.createViewDialogOk(name,
                        v_list, true);

                break;
        }

    }

    /**
     * Trailing stop for one side; the long side uses the true branch. The default stop is
     * cost*(1-minValue/100). Once minProfitValue reaches cost*(1+alertValue/100), the stop follows
     * minProfitValue at the same ratio but never drops below a nonzero _stopValue. Example: cost
     * 100, minValue 8, alertValue 15 gives a default of 92. With minProfitValue 120 (at least 115)
     * the trail is 110.4; against a stored 105 it returns 110.4, against 112 it returns 112.
     */
    public static float calculateStopPrice(double baseCost, float minProfitValue, float minValue, float alertValue, float _stopValue, boolean isUpProfit) {
        if (isUpProfit) {
            float cost = (float) baseCost;
            float ratio = 1 - minValue / 100;
            // 預設停損價
            float sValue = cost * ratio;
            // 依獲利價計算的停損價
            float tempValue = ratio * minProfitValue;
            if (minProfitValue >= (alertValue / 100 + 1) * cost) {
                if (tempValue > _stopValue) {
                    return tempValue;
                }
                if (_stopValue != 0.0f && tempValue <= _stopValue) {
                    return _stopValue;
                }
                return sValue;
            }
            return sValue;
        }
        // Short side mirrors the long side: the default is cost*(1+minValue/100). The trail starts
        // once minProfitValue falls to cost*(1-alertValue/100), and the lower of trail and a
        // nonzero _stopValue wins. Example: cost 100, minValue 8, alertValue 15, minProfitValue 80
        // gives a trail of 86.4 against a default of 108.
        float cost = (float) baseCost;
        float ratio = minValue / 100 + 1;
        // 預設停損價
        float sValue = cost * ratio;
        // 依獲利價計算的停損價
        float tempValue = ratio * minProfitValue;
        if (minProfitValue <= (1 - alertValue / 100) * cost) {
            if (tempValue < _stopValue) {
                return tempValue;
            }
            // A zero _stopValue means no stored stop, so the trail is used as is.
            if (_stopValue == 0.0f) {
                return tempValue;
            }
            if (_stopValue != 0.0f && tempValue >= _stopValue) {
                return _stopValue;
            }
            return sValue;
        }
        return sValue;
    }

    /**
     * Closes the previous store before replacing it; the table flag is 0 for the long side and 1
     * for the short side.
     */
    private void initSumStore() {
        if (condition != null) {
            condition.close();
        }
        condition = new PositionManager(activity, "stockmanage_sum", isMoreDown() ? 0 : 1);
    }

    private void initDetailStore(int tableFlag) {
        if (detailStore != null) {
            detailStore.close();
        }
        detailStore = new TradeRepository(activity, "stockmanage_details", tableFlag);
    }
}
