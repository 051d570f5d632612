/*
 * Adapts broker financial statements (institutional net trades, holdings and margin balances) into
 * ChartIndicator series for a sub-chart view. Each series picks its record list from the owner's
 * period: weekly, monthly, or otherwise the daily list. computeValue then casts each record to the
 * matching period or daily type. computeValueFor serves only the 'D' symbol from daily records.
 * Each series also reports a DisplayMode and an accumulation flag. Every series reads owner on
 * each call, so owner must be set before any series method runs, and the period must not change
 * between fetching records and computing values.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.view.View;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.BrokerUpdateType;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.DataRecord;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.DayHoldingRecord;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.DayTradeRecord;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.MarginDaily.DayRecord;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.PeriodMarginRecord;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.PeriodTradeRecord;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.loader.QuoteCache.PriceBar;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import java.util.List;

// 副圖
public class SubChart extends View {
    protected static final int orangeColor = Color.rgb(0xFF, 0x80, 0x10);
    protected static final int yellowColor = Color.rgb(0xe0, 0xe0, 0x96);

    /**
     * Source of the period and market scheme that every inner series queries on each call; a null
     * owner makes every getRecords, computeValue and getDisplayMode call throw.
     */
    private TaChartFragment owner;
 
    /**
     * Parameter set the three institutional net series return for any period other than weekly or
     * monthly; those two periods get separate arrays in SignedVolumeBase.
     */
    private static final BrokerUpdateType[] FOREIGN_FUND_BROKER_TYPES = new BrokerUpdateType[] {
            BrokerUpdateType.TRADE_FOREIGN,
            BrokerUpdateType.TRADE_FUND,
            BrokerUpdateType.TRADE_BROKER };
    private static final BrokerUpdateType[] MARGIN_TYPES = new BrokerUpdateType[] {
            BrokerUpdateType.MARGIN_TRADEING };
    /**
     * Weekly and monthly margin parameters each pair their period type with MARGIN_TRADEING, the
     * single type MARGIN_TYPES returns for other periods.
     */
    private static final BrokerUpdateType[] MARGIN_WEEK_TYPES = new BrokerUpdateType[] {
            BrokerUpdateType.MARGIN_TRADE_WEEK,
            BrokerUpdateType.MARGIN_TRADEING };
    private static final BrokerUpdateType[] MARGIN_MONTH_TYPES = new BrokerUpdateType[] {
            BrokerUpdateType.MARGIN_TRADE_MONTH,
            BrokerUpdateType.MARGIN_TRADEING };

    /**
     * flagG changes two margin series: PercentChangeSeries divides by absolute volume instead of
     * balance, and AbsoluteVolumeSeries yields Double.MIN_VALUE for every record.
     */
    private boolean flagG, changeByClickChart2;
    LinearGradient gradient;

    /**
     * Each series returns one of these from getDisplayMode; several series return a different mode
     * when the owner's market scheme is MarketIndex.
     */
    private enum DisplayMode {
        VOLUME,
        RATIO,
        PERCENT,
        SIGNED_VOLUME,
        ABSOLUTE_VOLUME,
        ABSOLUTE_PERCENT,
        AMOUNT_VALUE,
        SHARE_OFFSET_VALUE,
        AMOUNT_OffSET_VALUE
    }

    private final ChartIndicator defaultRenderer = new MacdIndicator();

    private final ChartIndicator amountSeries = new PsyIndicator();

    private final ChartIndicator macdLayer = new MacdSeries();
    private final ChartIndicator kdLayer = new KdSeries();
    private final ChartIndicator oscIndicator = new OscChart();

    private final ChartIndicator arbrIndicator = new ArbrChart();

    private final ChartIndicator dmiIndicator = new DmiChart();

    private final ChartIndicator shareSeries = new VrIndicator();

    private final ChartIndicator absoluteSeries = new AtrIndicator();

    private final ChartIndicator cciIndicator = new CciIndicator();

    private final ChartIndicator foreignInstituteIndicator = new ForeignNetSeries();

    /**
     * Foreign net series: weekly and monthly charts read the combined period trade list and take
     * its foreign column, while other periods read the foreign-only daily list.
     */
    private class ForeignNetSeries extends SignedVolumeBase {
        @Override
        List<? extends DataRecord> getRecords(FinancialStatements info) 
        		{
            // The WEEKLY check runs before MONTHLY, and any other period, daily or intraday, falls
            // through to the foreign daily list.
            if (owner.getPeriod() == QuoteCache.Period.WEEKLY)
            	return info.getWeeklyTrades().getList();
            else if (owner.getPeriod() == QuoteCache.Period.MONTHLY)
            	return info.getMonthlyTrades().getList();
            else return info.getForeignTrades().getList();
        }

        @Override
        List<? extends DataRecord> getRecordsByType(FinancialStatements info, char symbol) {
            // Only 'D' maps to a list; any other symbol yields null, which callers must handle
            // before iterating.
            switch (symbol) {
                case 'D':
                        return info.getForeignTrades()
                                       .getList();
                    default:
                        return null;
            }
        }

        @Override
        double computeValue(DataRecord d, PriceBar b
        ) {
            // The cast has to agree with the list getRecords returned for the same period; if the
            // owner's period changes between the two calls, a period record reaches the
            // DayTradeRecord cast and throws ClassCastException.
            if (owner.getPeriod() != QuoteCache.Period.WEEKLY
                    && owner.getPeriod() != QuoteCache.Period.MONTHLY)
                return ((DayTradeRecord) d).getNetVolume();
            return ((PeriodTradeRecord) d).getForeignNet();
        }

        @Override
        double computeValueFor(DataRecord d, PriceBar b, char symbol,
                boolean accumulated) {
        // The bar and the accumulated flag are ignored. Any symbol but 'D' yields
        // Double.MIN_VALUE, the smallest positive double, so that sentinel is positive, not
        // negative.
        switch (symbol) {
            case 'D':
                    return ((DayTradeRecord) d).getNetVolume();

            default:
                return Double.MIN_VALUE;
        }
    }
    }

    private final ChartIndicator foreignRatioIndicator = new RatioPercentSeries();

    /**
     * Foreign holding ratio shown as a percentage; getRecords is not overridden here, so the
     * record list comes from PeriodSource.
     */
    private class RatioPercentSeries extends PeriodSource {
        @Override
        double computeValue(DataRecord d, PriceBar b) {
            // The stored ratio is a fraction scaled to percent, for example a holding ratio of
            // 0.125 becomes 12.5.
            if (owner.getPeriod() != QuoteCache.Period.WEEKLY
                    && owner.getPeriod() != QuoteCache.Period.MONTHLY)
                return ((DayHoldingRecord) d).getHoldingRatio() * 100.0F;
            return ((PeriodTradeRecord) d).getHoldingRatio() * 100.0;
        }

        @Override
        double computeValueFor(DataRecord d, PriceBar b, char symbol, boolean accumulated) {
            switch (symbol) {
                case 'D':
                    return ((DayHoldingRecord) d).getHoldingRatio() * 100.0F;

                default:
                    return Double.MIN_VALUE;
            }
        }

        /**
         * PERCENT with no accumulation, unlike the institutional net series, which accumulate.
         */
        @Override
        DisplayMode getDisplayMode() {
            return DisplayMode.PERCENT;
        }

        @Override
        boolean isAccumulated() {
            return false;
        }
    }

    private final ChartIndicator brokerInstituteIndicator = new BrokerNetSeries();

    /**
     * Fund net series with the same period rules as the foreign series, reading the fund column
     * from period records and the fund-only list for daily charts.
     */
    private class FundNetSeries extends SignedVolumeBase {
        @Override
        List<? extends DataRecord> getRecords(FinancialStatements info) {
            if (owner.getPeriod() == QuoteCache.Period.WEEKLY)
            	return info.getWeeklyTrades().getList();
            else if (owner.getPeriod() == QuoteCache.Period.MONTHLY)
            	return info.getMonthlyTrades().getList();
            else return info.getFundTrades().getList();
        }

        @Override
        List<? extends DataRecord> getRecordsByType(FinancialStatements info, char symbol) {
            switch (symbol) {
                case 'D':
                        return info.getFundTrades()
                                       .getList();
                    default:
                        return null;
            }
        }

        @Override
        double computeValue(DataRecord d, PriceBar b) {
            if (owner.getPeriod() != QuoteCache.Period.WEEKLY
                    && owner.getPeriod() != QuoteCache.Period.MONTHLY)
                return ((DayTradeRecord) d).getNetVolume();
            return ((PeriodTradeRecord) d).getFundNet();
        }

        @Override
        double computeValueFor(DataRecord d, PriceBar b, char symbol,
                boolean accumulated) {
            switch (symbol) {
                case 'D':
                        return ((DayTradeRecord) d).getNetVolume();

                default:
                    return Double.MIN_VALUE;
            }
        }
    }

    /**
     * Margin usage ratio in percent, built on the margin record lists of SeriesBase.
     */
    private final ChartIndicator amountRatioIndicator = new VolumeRatioSeries();

    private final ChartIndicator branch4Indicator = new BranchValueLayer();

    /**
     * A separate BranchValueLayer instance from branch4Indicator.
     */
    private final ChartIndicator branch6Indicator = new BranchValueLayer();
    private final ChartIndicator format3Indicator = new SeriesLoader(2);

    private final ChartIndicator futureForeignIndicator = new ForeignTradeSeries();

    private final ChartIndicator futureFundIndicator = new FundTradeSeries();

    private final ChartIndicator futureBrokerIndicator = new BrokerTradeSeries();

    private final ChartIndicator futureThreeIndicator = new FutureTradeAlignedSeries();

    // Institutional net trade records of the chart's period.
    private abstract class SignedVolumeBase extends RangeSeries {
        /**
         * Weekly returns threeMainWeekAllTypes and monthly returns threeMainMonthAllTypes; every
         * other period uses the daily foreign, fund and broker types.
         */
        @Override
        BrokerUpdateType[] getParameters() {
            if (owner.getPeriod() == QuoteCache.Period.WEEKLY)
                return threeMainWeekAllTypes;
            if (owner.getPeriod() == QuoteCache.Period.MONTHLY)
                return threeMainMonthAllTypes;
            return FOREIGN_FUND_BROKER_TYPES;
        }

        @Override
        DisplayMode getDisplayMode() {
            return DisplayMode.SIGNED_VOLUME;
        }

        /**
         * All three institutional net series are signed and accumulated, because the subclasses
         * override neither method.
         */
        @Override
        boolean isAccumulated() {
            return true;
        }
    }

    // Margin records of the chart's period.
    private abstract class SeriesBase extends RangeSeries {
        /**
         * Margin series follow the same period selection as the trade series, so getParameters and
         * getRecords must stay in step when a period is added.
         */
        @Override
        BrokerUpdateType[] getParameters() {
            if (owner.getPeriod() == QuoteCache.Period.WEEKLY)
                return MARGIN_WEEK_TYPES;
            if (owner.getPeriod() == QuoteCache.Period.MONTHLY)
                return MARGIN_MONTH_TYPES;
            return MARGIN_TYPES;
        }

        @Override
        List<? extends DataRecord> getRecords(FinancialStatements info) {
            // Weekly and monthly lists hold PeriodMarginRecord, and the daily list holds
            // DayRecord; the subclasses' casts depend on this mapping.
            if (owner.getPeriod() == QuoteCache.Period.WEEKLY)
                return info.getMarginWeekly().getList();
            if (owner.getPeriod() == QuoteCache.Period.MONTHLY)
                return info.getMarginMonthly().getList();
            else return info.getMarginDaily().getList();
        }

        @Override
        List<? extends DataRecord> getRecordsByType(FinancialStatements info, char symbol) {
            // Only 'D' returns the daily margin list; any other symbol yields null.
            if (symbol == 'D')
                return info.getMarginDaily().getList();
            return null;
        }
    }

    /**
     * Broker net series; it backs brokerInstituteIndicator and reads the broker column of the
     * period trade records, or the broker-only daily list.
     */
    private class BrokerNetSeries extends SignedVolumeBase {
        @Override
        List<? extends DataRecord> getRecords(FinancialStatements info) {
            if (owner.getPeriod() == QuoteCache.Period.WEEKLY)
            	return info.getWeeklyTrades().getList();
            else if (owner.getPeriod() == QuoteCache.Period.MONTHLY)
            	return info.getMonthlyTrades().getList();
            else return info.getBrokerTrades().getList();
        }

        @Override
        List<? extends DataRecord> getRecordsByType(FinancialStatements info, char symbol) {
            switch (symbol) {
                case 'D':
                        return info
                                       .getBrokerTrades().getList();

                default:
                    return null;
            }
        }

        @Override
        double computeValue(DataRecord d, PriceBar b) {
            if (owner.getPeriod() != QuoteCache.Period.WEEKLY
                    && owner.getPeriod() != QuoteCache.Period.MONTHLY)
                return ((DayTradeRecord) d).getNetVolume();
            return ((PeriodTradeRecord) d).getBrokerNet();
        }

        @Override
        double computeValueFor(DataRecord d, PriceBar b, char symbol,
                boolean accumulated) {
        switch (symbol) {
            case 'D':
                    return ((DayTradeRecord) d).getNetVolume();
            default:
                return Double.MIN_VALUE;
        }
    }
    }

    /**
     * Margin balance. The period test here is written positively (weekly or monthly selects the
     * period record), the reverse form of the sibling series, with the same result.
     */
    private class VolumeAmountSeries extends SeriesBase {
        @Override
        double computeValue(DataRecord d, PriceBar b) {
            if (owner.getPeriod() == QuoteCache.Period.WEEKLY || owner.getPeriod() == QuoteCache.Period.MONTHLY)
            	return ((PeriodMarginRecord) d).getBalance();
            else
            	return ((DayRecord) d).getBalance();
        }

        @Override
        double computeValueFor(DataRecord d, PriceBar b, char symbol, boolean accumulated) {
            switch (symbol) {
                case 'D':
                    return ((DayRecord) d).getBalance();
                default:
                    return Double.MIN_VALUE;
            }
        }

        @Override
        DisplayMode getDisplayMode() {
            // Index charts show the balance as an amount value; other securities show it as a
            // volume.
            if (owner.getMarketScheme() ==
            		SystemUtils.SecurityType.MarketIndex)
                return DisplayMode.AMOUNT_VALUE;
            else
                return DisplayMode.VOLUME;
        }

        @Override
        boolean isAccumulated() {
            return false;
        }
    }

    /**
     * Margin amount offset, accumulated. Index charts use the amount-offset mode and other
     * securities use signed volume.
     */
    private class AmountOffsetSeries extends SeriesBase {
        @Override
        double computeValue(DataRecord d, PriceBar b) {
            if (owner.getPeriod() != QuoteCache.Period.WEEKLY
                    && owner.getPeriod() != QuoteCache.Period.MONTHLY)
                return ((DayRecord) d).getAmountOffset();
            return ((PeriodMarginRecord) d).getAmountOffset();
        }

        @Override
        double computeValueFor(DataRecord d, PriceBar b, char symbol, boolean accumulated) {
            switch (symbol) {
                case 'D':
                    return ((DayRecord) d).getAmountOffset();
                default:
                    return Double.MIN_VALUE;
            }
        }

        @Override
        DisplayMode getDisplayMode() {
            if (owner.getMarketScheme() == SystemUtils.SecurityType.MarketIndex)
                return DisplayMode.AMOUNT_OffSET_VALUE;
            return DisplayMode.SIGNED_VOLUME;
        }

        @Override
        boolean isAccumulated() {
            return true;
        }
    }

    /**
     * Holding quantity taken from DayHoldingRecord for daily charts or PeriodTradeRecord
     * otherwise; the list itself comes from PeriodSource, which must supply those record types.
     */
    private class DivergenceSeries extends PeriodSource {
        @Override
        double computeValue(DataRecord d, PriceBar b) {
            // As in the other series, the record type cast depends on the period, so a period
            // change between fetching and computing throws ClassCastException.
            if (owner.getPeriod() != QuoteCache.Period.WEEKLY
                    && owner.getPeriod() != QuoteCache.Period.MONTHLY)
                return ((DayHoldingRecord) d).getHolding();
            return ((PeriodTradeRecord) d).getHolding();
        }

        @Override
        double computeValueFor(DataRecord d, PriceBar b, char symbol, boolean accumulated) {
            switch (symbol) {
                case 'D':
                        return ((DayHoldingRecord) d).getHolding();

                default:
                    return Double.MIN_VALUE;
            }
        }

        @Override
        DisplayMode getDisplayMode() {
            return DisplayMode.VOLUME;
        }

        @Override
        boolean isAccumulated() {
            return false;
        }
    }

    /**
     * Margin short balance as a plain, non-accumulated volume, with no market-scheme switch.
     */
    private class VolumeSeries extends SeriesBase {
        @Override
        double computeValue(DataRecord d, PriceBar b) {
            if (owner.getPeriod() != QuoteCache.Period.WEEKLY
                    && owner.getPeriod() != QuoteCache.Period.MONTHLY)
                return ((DayRecord) d).getShortBalance();
            return ((PeriodMarginRecord) d).getShortBalance();
        }

        @Override
        double computeValueFor(DataRecord d, PriceBar b, char symbol, boolean accumulated) {
            switch (symbol) {
                case 'D':
                    return ((DayRecord) d).getShortBalance();

                default:
                    return Double.MIN_VALUE;
            }
        }

        @Override
        DisplayMode getDisplayMode() {
            return DisplayMode.VOLUME;
        }

        @Override
        boolean isAccumulated() {
            return false;
        }
    }

    /**
     * Margin share offset, accumulated. Index charts use SHARE_OFFSET_VALUE, and other securities
     * use signed volume.
     */
    private class SignedVolumeSeries extends SeriesBase {
        @Override
        DisplayMode getDisplayMode() {
            if (owner.getMarketScheme() == SystemUtils.SecurityType.MarketIndex)
                return DisplayMode.SHARE_OFFSET_VALUE;
            return DisplayMode.SIGNED_VOLUME;
        }

        @Override
        double computeValue(DataRecord d, PriceBar b) {
            if (owner.getPeriod() != QuoteCache.Period.WEEKLY
                    && owner.getPeriod() != QuoteCache.Period.MONTHLY)
                return ((DayRecord) d).getShareOffset();
            return ((PeriodMarginRecord) d).getShareOffset();
        }

        @Override
        double computeValueFor(DataRecord d, PriceBar b, char symbol, boolean accumulated) {
            switch (symbol) {
                case 'D':
                        return ((DayRecord) d).getShareOffset();

                default:
                    return Double.MIN_VALUE;
            }
        }
        @Override
        boolean isAccumulated() {
            return true;
        }
    }

    /**
     * Margin usage ratio scaled to percent, for example 0.42 becomes 42.0.
     */
    private class VolumeRatioSeries extends SeriesBase {
        @Override
        double computeValue(DataRecord d, PriceBar b) {
            if (owner.getPeriod() != QuoteCache.Period.WEEKLY
                    && owner.getPeriod() != QuoteCache.Period.MONTHLY)
                return ((DayRecord) d).getUsageRatio() * 100.0F;
            return ((PeriodMarginRecord) d).getUsageRatio() * 100.0;
        }

        @Override
        double computeValueFor(DataRecord d, PriceBar b, char symbol,boolean accumulated) {
            switch (symbol) {
                case 'D':
                    return ((DayRecord) d).getUsageRatio() * 100.0F;
                default:
                    return Double.MIN_VALUE;
            }
        }

        @Override
        DisplayMode getDisplayMode() {
            return DisplayMode.PERCENT;
        }

        @Override
        boolean isAccumulated() {
            return false;
        }
    }

    /**
     * Margin offset ratio scaled to percent, for example 0.08 becomes 8.0.
     */
    private class PercentRatioSeries extends SeriesBase {
        @Override
        double computeValue(DataRecord r, PriceBar b) {
            if (owner.getPeriod() != QuoteCache.Period.WEEKLY
                    && owner.getPeriod() != QuoteCache.Period.MONTHLY)
                return ((DayRecord) r).getOffsetRatio() * 100.0F;
            return ((PeriodMarginRecord) r).getOffsetRatio() * 100.0;
        }

        @Override
        double computeValueFor(DataRecord r, PriceBar b, char symbol, boolean accumulated) {
        switch (symbol) {
            case 'D':
                return ((DayRecord) r).getOffsetRatio() * 100.0F;
            default:
                return Double.MIN_VALUE;
        }
    }

        @Override
        DisplayMode getDisplayMode() {
            return DisplayMode.PERCENT;
        }

        @Override
        boolean isAccumulated() {
            return false;
        }
    }

    // Short balance as a percentage of the balance; Double.MIN_VALUE when the divisor is zero.
    private class PercentChangeSeries extends SeriesBase {
        @Override
        double computeValue(DataRecord d, PriceBar b) {
            // With flagG false and a short balance of 300 over a balance of 1200, the result is
            // 300 / 1200 * 100 = 25.0. The divisor is held as a float, so integer-valued balances
            // never truncate to zero.
            if (owner.getPeriod() != QuoteCache.Period.WEEKLY
                    && owner.getPeriod() != QuoteCache.Period.MONTHLY) {
                float accArc1 = flagG ? ((DayRecord) d).getAbsoluteVolume() : ((DayRecord) d).getBalance();
                return accArc1 != 0.0F ?
                              ((DayRecord) d).getShortBalance() / accArc1 * 100.0F : Double.MIN_VALUE;
            }
            // For period records the divisor is a double, so the zero test compares against 0.0;
            // the flagG choice is the same as in the daily branch.
            double accArc2 = flagG ? ((PeriodMarginRecord) d).getAbsoluteVolume() : ((PeriodMarginRecord) d).getBalance();
            return accArc2 != 0.0 ?
                    ((PeriodMarginRecord) d).getShortBalance() / accArc2 * 100.0 : Double.MIN_VALUE;

        }

        @Override
        double computeValueFor(DataRecord d, PriceBar b, char symbol, boolean accumulated) {
            // This repeats the daily branch of computeValue for 'D', so a change to the divisor
            // rule must be made in both places.
            switch (symbol) {
                case 'D':
                    float accArc = flagG ? ((DayRecord) d).getAbsoluteVolume() : ((DayRecord) d).getBalance();
                    return accArc != 0.0F ?
                                  ((DayRecord) d).getShortBalance() / accArc * 100.0F : Double.MIN_VALUE;

                default:
                    return Double.MIN_VALUE;
        }

        }

        @Override
        DisplayMode getDisplayMode() {
            return DisplayMode.PERCENT;
        }

        @Override
        boolean isAccumulated() {
            return false;
        }
    }

    /**
     * Absolute margin volume, accumulated, with the ABSOLUTE_VOLUME mode.
     */
    private class AbsoluteVolumeSeries extends SeriesBase {
        @Override
        double computeValue(DataRecord d, PriceBar b) {
            // While flagG is set, every record yields Double.MIN_VALUE in place of its absolute
            // volume, in both the period and daily branches and in computeValueFor.
            if (owner.getPeriod() != QuoteCache.Period.WEEKLY
                    && owner.getPeriod() != QuoteCache.Period.MONTHLY)
                return flagG ? Double.MIN_VALUE : ((DayRecord) d).getAbsoluteVolume();
            return flagG ? Double.MIN_VALUE : ((PeriodMarginRecord) d).getAbsoluteVolume();
        }

        @Override
        double computeValueFor(DataRecord d, PriceBar b, char symbol, boolean accumulated) {
            switch (symbol) {
                case 'D':
                    return flagG ? Double.MIN_VALUE : ((DayRecord) d).getAbsoluteVolume();

                default:
                    return Double.MIN_VALUE;
            }
        }

        @Override
        DisplayMode getDisplayMode() {
            return DisplayMode.ABSOLUTE_VOLUME;
        }

        @Override
        boolean isAccumulated() {
            return true;
        }
    }
}
