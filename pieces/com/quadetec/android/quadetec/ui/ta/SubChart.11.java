/*
 * Builds a chart view whose nested series classes turn a stock's broker, fund and foreign records
 * into one value per price bar, held in indicatorValues, and then set a vertical scale in maxValue
 * and minValue. Each series walks the owner's FinancialStatements alongside the price bars by
 * packed date, using one cursor per record list. The owner's period (daily, weekly or monthly)
 * decides which record lists and BrokerUpdateType sets are used. The value array, the bar list,
 * dataCount and the range are shared by all series, so calculate must run before computeRange for
 * the same series.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.view.View;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.BrokerUpdateType;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.market.MarketScheme;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SubChart extends View {
    /**
     * Static, so every SubChart instance shares this one list.
     */
    private static List<String> branchIdList = new ArrayList<String>();

    /**
     * Returned by PeriodSource.getParameters for any period other than weekly or monthly.
     */
    private static final BrokerUpdateType[] institueForeignTypes = new BrokerUpdateType[] {
            BrokerUpdateType.INSTITUTE_FOREIGN
        };

    /**
     * Used by SignedVolumeSeries2 for daily bars; its three entries match the foreign, fund and
     * broker record lists that are summed per bar.
     */
    private static final BrokerUpdateType[] FOREIGN_FUND_BROKER_TYPES = new BrokerUpdateType[] {
        BrokerUpdateType.TRADE_FOREIGN,
        BrokerUpdateType.TRADE_FUND,
        BrokerUpdateType.TRADE_BROKER
    };
    /**
     * The weekly and monthly sets each pair the period-level type with INSTITUTE_FOREIGN.
     */
    private static final BrokerUpdateType[] threeMainWeekTypes = new BrokerUpdateType[] {
        BrokerUpdateType.ThreeMain_Week,
        BrokerUpdateType.INSTITUTE_FOREIGN
    };
    private static final BrokerUpdateType[] monthlyTypes = new BrokerUpdateType[] {
        BrokerUpdateType.ThreeMain_Month,
        BrokerUpdateType.INSTITUTE_FOREIGN
    };

    protected static final int orangeColor = Color.rgb(255, 128, 16);
    protected static final int yellowColor = Color.rgb(224, 224, 150);

    /**
     * Each series reports one mode through getDisplayMode, and RangeSeries switches on it to
     * choose how the range is padded or made symmetric.
     */
    private enum DisplayMode {
        VOLUME, RATIO, PERCENT,
        SIGNED_VOLUME,
        ABSOLUTE_VOLUME, ABSOLUTE_PERCENT,
        AMOUNT_VALUE,
        SHARE_OFFSET_VALUE,
        AMOUNT_OffSET_VALUE;
    }

    private final ChartIndicator defaultRenderer = new MacdIndicator();

    /**
     * Each indicator is created once with the view, and the final fields keep the same instances
     * for its whole life.
     */
    private final ChartIndicator amountSeries = new PsyIndicator();
    private final ChartIndicator macdLayer = new MacdSeries();
    private final ChartIndicator kdLayer = new KdSeries();
    private final ChartIndicator shareSeries = new VrIndicator();
    private final ChartIndicator absoluteSeries = new AtrIndicator();
    private final ChartIndicator cciIndicator = new CciIndicator();
    private final ChartIndicator foreignRatioIndicator = new RatioPercentSeries();
    private final ChartIndicator amountOffsetIndicator= new QuerySession();
    private final ChartIndicator amountRatioIndicator= new TurnoverRatioSeries2();


    private final ChartIndicator priceRatioSeries= new PriceRatioSeries();
    private final ChartIndicator foreignSeries = new SingleValueSeries();



    /**
     * Starts null; the calculate methods read bars.get(i) for every i below dataCount, so bars
     * must hold at least dataCount entries whenever dataCount is non-zero.
     */
    private List<QuoteCache.PriceBar> bars = null;
    /**
     * Written by whichever series last ran calculate or computeRange, since all series share these
     * two fields.
     */
    private double maxValue;
    private double minValue;
    /**
     * Holds one value per bar; an entry equal to Double.MIN_VALUE is treated as empty by every
     * loop here and is skipped when the range is computed.
     */
    private double indicatorValues[] = new double[0];
    /**
     * When zero, each calculate returns right after the value array is reset.
     */
    private int dataCount;
    /**
     * Supplies the period, stock info, market scheme and commodity that the series read.
     */
    private TaChartFragment owner;

    /**
     * Set by RangeSeries.calculate on every run with data, before the enabled check.
     */
    private boolean isMarketIndex=false;
    private boolean isFuture=false;


    private boolean changeByClickChart2=false;

    LinearGradient gradient ;

    /**
     * A RangeSeries whose parameter types and main record list follow the owner's period;
     * subclasses still supply the value computation.
     */
    private abstract class PeriodSource extends RangeSeries {

        @Override
        FinancialStatements.BrokerUpdateType[] getParameters() {
            // Weekly gives threeMainWeekTypes, monthly gives monthlyTypes, and every other period
            // gives institueForeignTypes.
            if (owner.getPeriod() == QuoteCache.Period.WEEKLY) {
                return threeMainWeekTypes;
            }
            else if (owner.getPeriod() == QuoteCache.Period.MONTHLY){
                return monthlyTypes;
            }
            else
                return institueForeignTypes;
        }

        @Override
        List<? extends FinancialStatements.DailyRecord> getRecords(FinancialStatements stockInfo) {
            // Chosen by the same period test as getParameters, so the record list always matches
            // the parameter set.
            if (owner.getPeriod() == QuoteCache.Period.WEEKLY) {
                return stockInfo.weeklyData().getItems();
            }
            else if (owner.getPeriod() == QuoteCache.Period.MONTHLY){
                return stockInfo.monthlyData().getItems();
            }
            else
                return stockInfo.dailyData().getItems();
        }

        @Override
        List<? extends FinancialStatements.DailyRecord> getRecordsByType(FinancialStatements stockInfo, char type) {
            // Only 'D' is answered, and any other char gives null; RangeSeries.calculate only asks
            // for 'D' and calls size() on the result.
            if (type == 'D')
                return stockInfo.dailyData().getItems();
            else
                return null;
        }
    }

    /**
     * Sums signed values per bar: for daily bars from the foreign, fund and broker lists, and for
     * weekly or monthly bars from period records as buy plus sell plus net.
     */
    private class SignedVolumeSeries2 extends BaseIndicator {
        /**
         * Cached by calculate so accumulateAmount can reach the three daily lists when the period
         * records run out.
         */
        FinancialStatements stockInfo;
        /**
         * Shared between accumulateAmount and addSameBucketValues, which compares against the
         * barCalendar that accumulateAmount set just before calling it.
         */
        Calendar recordCalendar;
        Calendar barCalendar;


        @Override
        FinancialStatements.BrokerUpdateType[] getParameters() {
            if (owner.getPeriod() == QuoteCache.Period.WEEKLY) {
                return SubChart.threeMainWeekAllTypes;
            }
            else if (owner.getPeriod() == QuoteCache.Period.MONTHLY){
                return SubChart.threeMainMonthAllTypes;
            }
            else
                return FOREIGN_FUND_BROKER_TYPES;
        }

        @Override
        DisplayMode getDisplayMode() {
            return DisplayMode.SIGNED_VOLUME;
        }

        @Override
        public void calculate() {
            // The reset runs before the early returns, so a disabled series or one without bars is
            // left with an empty array.
            indicatorValues = fillMinValues(indicatorValues);
            if (dataCount == 0 || !isEnabled())
                return;

            stockInfo = owner.getStockInfo();
            if (stockInfo == null)
                return;
            int index = 0;
            // Daily path: each list has its own cursor that only moves forward across bars, so
            // every list must be sorted ascending by date, as the bars are. Example: bars d1, d2
            // and foreign records d0, d1, d2; for d1 the cursor skips d0, adds d1 and stops at 2;
            // for d2 it adds d2.
            if (owner.getPeriod() != QuoteCache.Period.WEEKLY && owner.getPeriod() != QuoteCache.Period.MONTHLY) {
                List<FinancialStatements.FundamentalRecord> foreignRecords = stockInfo.foreignRecords().getItems();
                List<FinancialStatements.FundamentalRecord> fundRecords = stockInfo.fundRecords().getItems();
                List<FinancialStatements.FundamentalRecord> brokerRecords = stockInfo.brokerRecords().getItems();
                int foreignRecordIndex = 0;
                int fundRecordIndex = 0;
                int brokerRecordIndex = 0;
                for (index = 0; index < dataCount; ++index) {
                    short date = bars.get(index).getDate();
                    foreignRecordIndex = accumulateSignedVolume(index, date, foreignRecords, foreignRecordIndex);
                    fundRecordIndex = accumulateSignedVolume(index, date, fundRecords, fundRecordIndex);
                    brokerRecordIndex = accumulateSignedVolume(index, date, brokerRecords, brokerRecordIndex);
                }
            }else {
                // A single period-record cursor is carried from one bar to the next.
                List<FinancialStatements.PeriodRecord> records =
                        owner.getPeriod() == QuoteCache.Period.WEEKLY ? stockInfo.weeklyData().getItems() : stockInfo.monthlyData().getItems();
                int recordIndex = 0;
                for (index = 0; index < dataCount; ++index) {
                    short date = bars.get(index).getDate();
                    recordIndex = accumulateAmount(index, date, records, recordIndex);
                }

            }
        }
        /**
         * Walks from startIndex. The first record in the bar's week or month adds buy plus sell
         * plus net to the bar and ends the walk. A record dated after the bar ends the walk
         * without a match, and an exact date match also adds. Returns the cursor for the next bar.
         */
        private int accumulateAmount(int index, int date, List<FinancialStatements.PeriodRecord> records, int startIndex) {
            int recordIndex = startIndex;
            int records_size = records.size();
            recordCalendar= Calendar.getInstance();
            barCalendar = Calendar.getInstance();
            while (recordIndex < records_size) {

                FinancialStatements.PeriodRecord record = records.get(recordIndex);
                // Dates are packed as ((year - 1960) << 9) | (month << 5) | day
                recordCalendar.set((record.getDate() >> 9) + 1960,
                        ((record.getDate() >> 5) & 0xF) - 1, ((record.getDate()) & 0x1F));

                barCalendar.set((date >> 9) + 1960,
                        ((date >> 5) & 0xF) - 1, ((date) & 0x1F));
                // Only YEAR with WEEK_OF_YEAR or with MONTH is compared, so the time fields left
                // from getInstance don't matter; week numbering follows the default locale's
                // Calendar.
                if ((owner.getPeriod() == QuoteCache.Period.WEEKLY && recordCalendar.get(Calendar.YEAR) == barCalendar.get(Calendar.YEAR) && recordCalendar.get(Calendar.WEEK_OF_YEAR) == barCalendar.get(Calendar.WEEK_OF_YEAR)) ||
                        (owner.getPeriod() == QuoteCache.Period.MONTHLY && recordCalendar.get(Calendar.YEAR) == barCalendar.get(Calendar.YEAR) && recordCalendar.get(Calendar.MONTH) == barCalendar.get(Calendar.MONTH))
                )
                {
                    // The first contribution replaces the empty marker and later ones add to it.
                    // Example: buy 100, sell -40, net 60 gives 120.
                    if (indicatorValues[index] == Double.MIN_VALUE) {
                        indicatorValues[index] = record.getBuy()+record.getSell()+record.getNet();
                    } else {
                        indicatorValues[index] += record.getBuy()+record.getSell()+record.getNet();
                    }
                    recordIndex++;

                    // Runs when this bar consumed the final period record while bars remain. The
                    // last bar then also receives every daily foreign, fund and broker value in
                    // its own week or month. After this the cursor equals the list size, so later
                    // bars get no period records.
                    if (recordIndex == records_size && index != dataCount - 1) {
                        List<FinancialStatements.FundamentalRecord> foreignRecords = stockInfo.foreignRecords().getItems();
                        List<FinancialStatements.FundamentalRecord> fundRecords = stockInfo.fundRecords().getItems();
                        List<FinancialStatements.FundamentalRecord> brokerRecords = stockInfo.brokerRecords().getItems();
                        short date1 = bars.get(dataCount - 1).getDate();
                        barCalendar.set((date1 >> 9) + 1960,
                                ((date1 >> 5) & 0xF) - 1, ((date1) & 0x1F));
                        addSameBucketValues(foreignRecords);
                        addSameBucketValues(fundRecords);
                        addSameBucketValues(brokerRecords);

                    }
                    // Only one period record is matched per bar in each call.
                    break;
                }

                // A record dated after the bar means no match; the cursor stays put so a later bar
                // can use it.
                if (record.getDate() > date)
                    break;
                else if (record.getDate() == date) {
                    if (indicatorValues[index] == Double.MIN_VALUE) {
                        indicatorValues[index] = record.getBuy()+record.getSell()+record.getNet();
                    } else {
                        indicatorValues[index] += record.getBuy()+record.getSell()+record.getNet();
                    }
                    recordIndex++;
                    break;
                }
                recordIndex++;
            }
            return recordIndex;
        }
        /**
         * The same forward merge, on exact packed dates only; records older than the bar are
         * skipped for good.
         */
        private int accumulateSignedVolume(int index, int date, List<FinancialStatements.FundamentalRecord> records, int startIndex) {
            int recordIndex = startIndex;
            int records_size = records.size();
            while (recordIndex < records_size) {

                FinancialStatements.FundamentalRecord record = records.get(recordIndex);
                if (record.getDate() > date)
                    break;
                else if (record.getDate() == date) {
                    // The three lists add into one entry. Example: foreign 500, fund -200 and
                    // broker 50 give 350.
                    if (indicatorValues[index] == Double.MIN_VALUE) {
                        indicatorValues[index] = record.getValue();
                    } else {
                        indicatorValues[index] += record.getValue();
                    }
                    recordIndex++;
                    break;
                }
                recordIndex++;
            }
            return recordIndex;
        }
        /**
         * Scans from the last record down to index 1, adding each record in barCalendar's week or
         * month to the last bar. It doesn't stop at the first mismatch, so the whole list is
         * scanned.
         */
        private void addSameBucketValues(List<FinancialStatements.FundamentalRecord> records) {
            for (int i = records.size() - 1; i > 0; --i) {
                recordCalendar.set((records.get(i).getDate() >> 9) + 1960,
                        ((records.get(i).getDate() >> 5) & 0xF) - 1, ((records.get(i).getDate()) & 0x1F));
                if (owner.getPeriod() == QuoteCache.Period.WEEKLY && recordCalendar.get(Calendar.YEAR) == barCalendar.get(Calendar.YEAR) && recordCalendar.get(Calendar.WEEK_OF_YEAR) == barCalendar.get(Calendar.WEEK_OF_YEAR)) {
                    if (indicatorValues[dataCount - 1] == Double.MIN_VALUE) {
                        indicatorValues[dataCount - 1] = records.get(i).getValue();
                    } else {
                        indicatorValues[dataCount - 1] += records.get(i).getValue();
                    }
                } else if (owner.getPeriod() == QuoteCache.Period.MONTHLY && recordCalendar.get(Calendar.YEAR) == barCalendar.get(Calendar.YEAR) && recordCalendar.get(Calendar.MONTH) == barCalendar.get(Calendar.MONTH)) {
                    if (indicatorValues[dataCount - 1] == Double.MIN_VALUE) {
                        indicatorValues[dataCount - 1] = records.get(i).getValue();
                    } else {
                        indicatorValues[dataCount - 1] += records.get(i).getValue();
                    }
                }
            }
        }

        /**
         * Clamps the window to the data. maxValue becomes the largest absolute value in it and
         * minValue stays 0. Example: values -300 and 120 give 0..300.
         */
        @Override
        public void computeRange(int start, int end) {
            if (start < 0)
                start = 0;
            if (end >= dataCount)
                end = dataCount - 1;
            maxValue = 0;
            minValue = 0;
            for (int i = start; i <= end; ++i) {
                if (indicatorValues[i] != Double.MIN_VALUE && maxValue < Math.abs(indicatorValues[i]))
                    maxValue = Math.abs(indicatorValues[i]);
            }
            // Equal only when every entry was empty or zero; the range then becomes 0..1, so the
            // scale never has zero height.
            if (minValue == maxValue) {
                minValue = (minValue > 1 ? minValue - 1 : 0);
                maxValue += 1;
            }
        }
    }
    /**
     * Base for the period-aware series. calculate aligns records with bars through getRecords and
     * computeValue, and fills the last bar from daily records once the period records run out.
     * computeRange then sets the scale by display mode.
     */
    private abstract class RangeSeries extends BaseIndicator {
        @Override
        public void computeRange(int start, int end) {
            // When disabled, maxValue and minValue keep whatever they held.
            if (!isEnabled()){
                return ;}
            if (start < 0)
                start = 0;
            if (end >= dataCount)
                end = dataCount - 1;
            // With the max seeded at the smallest positive double, a window of only negative
            // values leaves maxValue at the seed, and it is then set to 0 below.
            maxValue = Double.MIN_VALUE;
            minValue = Double.MAX_VALUE;
            for (int i = start; i <= end; ++i) {
                    if (indicatorValues[i] != Double.MIN_VALUE) {
                        if (maxValue < indicatorValues[i])
                            maxValue = indicatorValues[i];
                        if (minValue > indicatorValues[i])
                            minValue = indicatorValues[i];
                    }
            }
            // A window with no filled entry ends as 0..0.
            if (maxValue == Double.MIN_VALUE)
                maxValue = 0;
            if (minValue == Double.MAX_VALUE)
                minValue = 0;
            switch (getDisplayMode()) {
                case SIGNED_VOLUME:
                case SHARE_OFFSET_VALUE:
                    // Makes maxValue the larger magnitude, while minValue keeps its value.
                    // Example: -80 and 50 give a maxValue of 80.
                    maxValue = Math.max(Math.abs(maxValue), Math.abs(minValue));
                    break;
                case VOLUME:
                case RATIO:
                case PERCENT:
                    // A flat non-zero window is padded by one eighth of its value. Example: 40..40
                    // becomes 35..45.
                    if (minValue == maxValue) {
                        if (minValue!=0) {
                            double depress = minValue / 8;
                            minValue = minValue - depress;
                            maxValue = maxValue + depress;
                        }
                    }
                    // A span under 0.04 is widened by 0.01 on each side, but only when neither end
                    // is zero. Example: 1.00..1.02 becomes 0.99..1.03.
                    if (((maxValue - minValue) / 4) < 0.01) {
                        if (maxValue!=0 && minValue!=0) {
                            maxValue = maxValue + 0.01;
                            minValue = minValue - 0.01;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void calculate() {
            indicatorValues = fillMinValues(indicatorValues);
            if (dataCount == 0){
                return;
            }
            MarketScheme.SecurityType type = owner.getMarketScheme();

            // The market flags are refreshed even when the series is disabled.
            isMarketIndex = type == MarketScheme.SecurityType.MarketIndex;

            isFuture = type == MarketScheme.SecurityType.Future;

            if (!isEnabled())
                return ;
            FinancialStatements stockInfo = owner.getStockInfo();
            if (stockInfo == null)
                return ;
            // One cursor runs across all bars, so the records must be sorted ascending by date.
            int recordIndex = 0;
            List<? extends FinancialStatements.DailyRecord> records = getRecords(stockInfo);
            int records_size = records.size();
            for (int barIndex = 0; barIndex < dataCount; ++barIndex) {
                // A bar with no matching record keeps the empty marker set by the reset.
                double value = Double.MIN_VALUE;
                QuoteCache.PriceBar bar = bars.get(barIndex);
                short date = bar.getDate();
                while (recordIndex < records_size) {
                    if (records.size()<=0) {
                        return;
                    }
                    FinancialStatements.DailyRecord record = records.get(recordIndex);
                    Calendar c= Calendar.getInstance();
                    Calendar calendar= Calendar.getInstance();
                    // Dates are packed as ((year - 1960) << 9) | (month << 5) | day
                    c.set((record.getDate() >> 9) + 1960,
                            ((record.getDate() >> 5) & 0xF) - 1, ((record.getDate()) & 0x1F));

                    calendar.set((date >> 9) + 1960,
                            ((date >> 5) & 0xF) - 1, ((date) & 0x1F));
                    // A weekly match needs the two dates under seven days apart and in the same
                    // WEEK_OF_YEAR; the distance check stops equal week numbers from different
                    // years from matching. A monthly match needs the same year and month.
                    if ((owner.getPeriod() == QuoteCache.Period.WEEKLY && Math.abs(c.getTimeInMillis() - calendar.getTimeInMillis()) < 7L * 24 * 60 * 60 * 1000 && c.get(Calendar.WEEK_OF_YEAR) == calendar.get(Calendar.WEEK_OF_YEAR)) ||
                            (owner.getPeriod() == QuoteCache.Period.MONTHLY && c.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && c.get(Calendar.MONTH) == calendar.get(Calendar.MONTH))
                            ) {

                        value = computeValue(record, bar);

                        // NaN or infinite results, such as from a division by zero, become the
                        // empty marker and are not stored.
                        if (Double.isNaN(value) || Double.isInfinite(value)){
                            value = Double.MIN_VALUE;
                        }

                        if (value != Double.MIN_VALUE)
                            indicatorValues[barIndex] = value;
                        recordIndex++;
                        // The final period record was just used while bars remain, so the last bar
                        // is filled from daily records instead.
                        if (recordIndex == records_size && barIndex != dataCount - 1) {

                            List<? extends FinancialStatements.DailyRecord> dailyRecords = getRecordsByType(stockInfo, 'D');
                            // With no daily records the last bar keeps its value.
                            if(dailyRecords.size() == 0) {
                                break;}
                            // Not accumulated: only the newest daily record sets the last bar; the
                            // flag passed along is true when that record's date equals the last
                            // bar's date.
                            if (!isAccumulated()) {
                                FinancialStatements.DailyRecord r = dailyRecords.get(dailyRecords.size() - 1);

                                QuoteCache.PriceBar bar1 = bars.get(dataCount - 1);

                                short date1 = bar1.getDate();

                                value = computeValueFor(r, bar1, 'D',
                                        dailyRecords.get(dailyRecords.size() - 1).getDate() == date1);
                                if (Double.isNaN(value) || Double.isInfinite(value)){
                                    value = Double.MIN_VALUE;
                                }

                                if (value != Double.MIN_VALUE)
                                    indicatorValues[dataCount - 1] = value;
                                break;
                            } else if (isAccumulated()) {
                                // Accumulated: walks daily records from newest to oldest, adding
                                // every one in the last bar's week or month and stopping at the
                                // first one outside it.
                                QuoteCache.PriceBar bar1 = bars.get(dataCount - 1);

                                short date1 = bar1.getDate();
                                calendar.set((date1 >> 9) + 1960,
                                        ((date1 >> 5) & 0xF) - 1, ((date1) & 0x1F));

                                for (int i = dailyRecords.size() - 1; i>=0; --i) {
                                    FinancialStatements.DailyRecord r = dailyRecords.get(i);
                                    c.set((r.getDate() >> 9) + 1960,
                                            ((r.getDate() >> 5) & 0xF) - 1, ((r.getDate()) & 0x1F));

                                    if (owner.getPeriod() == QuoteCache.Period.WEEKLY && Math.abs(c.getTimeInMillis() - calendar.getTimeInMillis()) < 7L * 24 * 60 * 60 * 1000 && c.get(Calendar.WEEK_OF_YEAR) == calendar.get(Calendar.WEEK_OF_YEAR)) {

                                        value = computeValueFor(r, bar1, 'D',
                                                dailyRecords.get(dailyRecords.size() - 1).getDate() == date1);
                                        if (indicatorValues[dataCount - 1] != Double.MIN_VALUE) {
                                            // For AbsoluteVolumeSeries2 each later addition is
                                            // reduced by the last bar's close minus the commodity
                                            // reference. Example: value 5, close 102 and reference
                                            // 100 add 3.
                                            if (this instanceof AbsoluteVolumeSeries2) {
                                                indicatorValues[dataCount - 1] += (value-(bar1.getClose()- owner.getCommodity().item.getReference()));
                                            }else {
                                                indicatorValues[dataCount - 1] += value;
                                            }
                                        } else {
                                            indicatorValues[dataCount - 1] = value;
                                        }
                                    } else if (owner.getPeriod() == QuoteCache.Period.MONTHLY && c.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && c.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {

                                        value = computeValueFor(r, bar1, 'D',
                                                dailyRecords.get(dailyRecords.size() - 1).getDate() == date1);
                                        if (indicatorValues[dataCount - 1] != Double.MIN_VALUE) {
                                            if (this instanceof AbsoluteVolumeSeries2) {
                                                indicatorValues[dataCount-1] += (value-(bar1.getClose()- owner.getCommodity().item.getReference()));
                                            }else{
                                                indicatorValues[dataCount-1] = indicatorValues[dataCount-1] + value;
                                            }
                                        } else{
                                            indicatorValues[dataCount-1] = value;
                                        }
                                    } else
                                        break;
                                }

                                // Leaves the record loop with the cursor at the list size, so
                                // later bars find no records.
                                break;
                            }

                        } else
                            break;

                    }
                    // Exact-date path, used when no bucket matched: a later record stops the walk,
                    // an equal date sets the bar, and an earlier record is skipped.
                    if (record.getDate() > date)
                        break;
                    else if (record.getDate() == date) {


                        value = computeValue(record, bar);
                        if (Double.isNaN(value) || Double.isInfinite(value)) {
                            value = Double.MIN_VALUE;
                        }

                        if (value != Double.MIN_VALUE) {
                            indicatorValues[barIndex] = value;
                        }
                        recordIndex++;
                        break;
                    }
                    recordIndex++;
                }
            }


            // Adjusts whatever maxValue and minValue hold when the loop ends; calculate itself
            // doesn't set them. Here AMOUNT_VALUE is padded, and SHARE_OFFSET_VALUE is left
            // unchanged.
            switch (getDisplayMode()) {
                case SIGNED_VOLUME:

                maxValue = Math.max(Math.abs(maxValue), Math.abs(minValue));
                break;
                case PERCENT:
                case AMOUNT_VALUE:
                case VOLUME:
                case RATIO:
                    if (minValue == maxValue) {
                        if (minValue != 0) {
                            double depress = minValue / 8;
                            minValue = minValue - depress;
                            maxValue = maxValue + depress;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        /**
         * Chooses between summing every daily record in the last bucket and taking only the newest
         * one.
         */
        abstract boolean isAccumulated();
        /**
         * May return NaN or infinity; calculate treats both as empty.
         */
        abstract double computeValue(FinancialStatements.DailyRecord record, QuoteCache.PriceBar bar);
        /**
         * Must be sorted ascending by date, since calculate walks it with one forward cursor.
         */
        abstract List<? extends FinancialStatements.DailyRecord> getRecords(FinancialStatements stockInfo);
        abstract List<? extends FinancialStatements.DailyRecord> getRecordsByType(FinancialStatements stockInfo, char type);
        /**
         * isLastBar is true when the newest daily record falls on the last bar's date.
         */
        abstract double computeValueFor(FinancialStatements.DailyRecord record, QuoteCache.PriceBar bar, char type, boolean isLastBar);
    }


}
