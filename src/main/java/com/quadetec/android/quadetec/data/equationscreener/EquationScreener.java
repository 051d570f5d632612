/*
 * Checks a series of daily price bars for candlestick signals ending at a chosen bar position,
 * where the bar at index - 1 is always read as the bar before index. setBars loads a private copy
 * of the bars and the constructor loads stored pattern definitions once; findSignals and
 * matchSignal then test the bar at a given index. Twelve bullish and twelve bearish fixed rules
 * compare rounded open, high, low and close values against ratios that often differ for US or
 * China markets. matchPattern tests a stored pattern candle by candle, then an optional breakout
 * or narrow-range condition. setBars must be called before any public check.
 */
package com.quadetec.android.quadetec.data.equationscreener;

import android.content.Context;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.loader.QuoteCache.PriceBar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Each instance holds two pieces of state: the bar list that setBars replaces and the pattern list
 * loaded in the constructor. Every check only reads them.
 */
public class EquationScreener {

    /**
     * One hit reported by findSignals, which fills all three fields of each Signal it creates; the
     * -1 defaults mark a field that was never set.
     */
    public class Signal
    {
        /**
         * 0 for a fixed rule, 1 for a stored pattern tested through matchPattern.
         */
        public int    kind = -1;
        /**
         * 0 for bullish, 1 for bearish; for stored patterns this equals the column count that
         * findPattern matched.
         */
        public int    side = -1;
        /**
         * For kind 0 this is the rule number, the same number matchSignal takes as its kind; for
         * kind 1 it is the pattern row count passed to matchPattern.
         */
        public int    index = -1;
    }

    /**
     * The checks treat lower positions as earlier bars. This list is null until the first setBars
     * call.
     */
    private List<PriceBar>      bars;
    /**
     * Stored pattern definitions, loaded once by the constructor and searched linearly by
     * findPattern.
     */
    private List<ChartData>     patterns;

    /**
     * Replaces the bar list with the contents of value; when forceUse is false, bars dated after
     * AlertScreener.getLatestTradeDate() are then dropped from that copy.
     */
    public void setBars( List<PriceBar> value, boolean forceUse )
    {
        // The first call builds a new list; later calls clear and refill the same list object
        // instead of allocating another.
        if( bars == null )
            bars = new ArrayList<PriceBar>( value );
        else
        {
            bars.clear();
            bars.addAll( value );
        }

        // Trimming runs on the private copy, so the caller's list keeps its later bars.
        if( ! forceUse ) removeBarsAfterCutoff( bars );
    }

    /**
     * Same as setBars(value, false), so bars past the latest trade date are always removed here.
     */
    public void setBars( List<PriceBar> value )
    {
        setBars(value, false);
    }

    /**
     * Removes in place every bar whose int date is greater than the cutoff; bars on the cutoff
     * date itself stay.
     */
    private void removeBarsAfterCutoff( List<PriceBar> bars )
    {
        // The cutoff is read once per call and applies to the whole list.
        int cutoffDate = AlertScreener.getLatestTradeDate();

        for( int i = 0; i < bars.size(); ++i )
        {
            if( bars.get(i).getDate() > cutoffDate )
            {
                bars.remove(i);
                // Stepping back keeps the loop on the element that shifted into position i after
                // the removal. Example: dates [3, 7, 8] with cutoff 5 remove 7 at i = 1, 8 shifts
                // to position 1, and --i makes the next pass test it instead of skipping it.
                --i;
            }
        }
    }

    /**
     * Loads every stored pattern through a temporary CandlestickData, copies them into a list
     * owned by this screener, and releases the storage object at once.
     */
    public EquationScreener( Context context )
    {
        CandlestickData storageData = new CandlestickData( context );
        patterns = new ArrayList<ChartData>( storageData.loadAll() );
        storageData.release();
    }

    /**
     * Returns the first stored pattern whose row count equals index and whose column count equals
     * side, or null when none matches. With duplicates, only the earliest in load order is ever
     * used.
     */
    private ChartData findPattern( int index, int side )
    {
        ChartData one = null;

        if( patterns != null )
        {
            for( int i = 0; i < patterns.size(); i++ )
            {
                one = patterns.get(i);

                if( one.getRowCount() == index && one.getColumnCount() == side )
                {
                    return one;
                }
            }
        }

        return null;
    }

    /**
     * Tests stored pattern number index on one side against the bar at position i. It returns
     * false when bars are unset or empty, or when no such pattern exists.
     */
    public boolean matchPattern( int index, boolean bullish, int i )
    {
        if( bars == null )
            return false;

        if( bars.size() == 0 )
            return false;

        boolean isMatched = false;
        // Side 0 is bullish and 1 bearish, matching the column count stored with each pattern.
        int side = bullish? 0: 1;

        //
        // Load and check statistics data items
        //
        ChartData data = findPattern(index, side);

        if( data == null )
            return false;

        // Candle s is compared with bar i - s, so candle 0 lines up with bar i and higher candles
        // reach further back. Any single failed criterion ends the test with false.
        for( int s = data.candles.length - 1 ; s >= 0 ; --s )
        {
            CandlestickData.CandlestickItem one = data.candles[s];
            // An empty candle imposes nothing but still takes up a bar position, so a pattern can
            // skip days.
            if( one.isEmpty() ) continue;

            // secondRow becomes the next non-empty candle after s, which maps to an earlier bar;
            // the ratio checks divide by that bar's close.
            int secondRow = s + 1;

            for(; secondRow < data.candles.length; ++secondRow)
            {
                if( ! data.candles[secondRow].isEmpty() )
                    break;
            }

            // With no later non-empty candle, -1 tells the ratio checks to fall back to the bar
            // just before bar i - s.
            if( secondRow >= data.candles.length )
                secondRow = -1;

            // Each matrix column holds a rule code. Below 3, the criterion is active and the code
            // is passed on as the source for matchesRatioRule: 0 for a range, 1 for at least, 2
            // for at most. A code of 3 or more skips the criterion.
            if( data.getMatrix()[s][0] < 3 )   // upper shadow value
            {
                isMatched = checkUpperShadow( i, s, secondRow, data.candles[s], data.getScale(), data.getMatrix()[s][0] );
                if( ! isMatched )
                    return false;
            }
            if( data.getMatrix()[s][1] < 3 )   // lower shadow value
            {
                isMatched = checkLowerShadow( i, s, secondRow, data.candles[s], data.getScale(), data.getMatrix()[s][1] );
                if( ! isMatched )
                    return false;
            }
            // The direction column is active only for codes below 2, and its code value is not
            // passed on.
            if( data.getMatrix()[s][2] < 2 )   // trend direction value
            {
                isMatched = isSameDirectionBar( i - s, one );
                if( ! isMatched )
                    return false;
            }
            if( data.getMatrix()[s][3] < 3 )   // body shadow value
            {
                isMatched = checkBodyShadow( i, s, secondRow, data.candles[s], data.getScale(), data.getMatrix()[s][3] );
                if( ! isMatched )
                    return false;
            }
            if( data.getMatrix()[s][4] < 3 )   // price move ratio
            {
                isMatched = checkMoveRatio( i, s, data.candles[s], data.getScale(), data.getMatrix()[s][4] );
                if( ! isMatched )
                    return false;
            }
        }

        // A session of -1 means no follow-up check. Values other than 0, 1 and 2 leave the last
        // candle result as the answer.
        if( data.getSession() != -1 )
        {
            if( data.getSession() == 0 )   // breakout up
            {
                isMatched = isBreakoutUp(i, data.getStartIndex() );
                if( ! isMatched )
                    return false;
            }
            else if( data.getSession() == 1 )   // breakout down
            {
                isMatched = isBreakoutDown(i, data.getStartIndex());
                if( ! isMatched )
                    return false;
            }
            else if( data.getSession() == 2 )   // narrow range
            {
                // endIndex is read as a percent band: 3 gives a rate of 1.03, so the averages may
                // spread by less than 3 percent.
                float rate = ( data.getEndIndex() / 100f ) + 1;
                // This result becomes the return value, so a failed narrow-range test also yields
                // false.
                isMatched = isNarrowRange(i, data.getStartIndex(), rate);
            }
        }

        // If no criterion was active and no session check ran, isMatched is still false, so a
        // pattern with nothing to test never matches.
        return isMatched;
    }

    /**
     * True when the 5-bar close averages over the last range positions stay within rate of each
     * other. averageValue(1, 5, p) averages the closes of bars p - 1 to p - 5, taken for positions
     * index down to index - range + 1, and max / min must be below rate. Example: averages between
     * 10.00 and 10.20 give 1.02, which passes with rate 1.03.
     */
    public boolean isNarrowRange( int index, float range, float rate )   // criteria
    {
        // Requires index - range - 25 >= 0 so every averaged bar exists; an index past the list
        // also gives false.
        float low = index - range - 20 - 5;
        if( low < 0 || index >= bars.size() )
            return false;


        float max = averageValue( 1,5, index ), min = max;
        // range is a float, so a range of 4.5 still runs i up to 4. A range of 1 or less leaves
        // max equal to min, so any rate above 1 passes.
        for( int i = 1; i < range; ++i )
        {
            float val = averageValue( 1,5, index - i );

            if( max < val )
                max = val;

            if( min > val )
                min = val;
        }

        float value = max / min;
        if( value < rate )
            return true;

        return false;
    }

    /**
     * Checks an upward breakout at index, with range as the look-back length. Both the price test
     * and the average test must hold.
     */
    public boolean isBreakoutUp( int index, float range )
    {
        float low = index - range - 20 - 5;
        if( low < 0 || index >= bars.size() )
            return false;

        // min ends up holding the highest high of the last five bars, index - 4 to index.
        float min = bars.get( index ).getHigh();
        for( int i = 1; i < 5; ++i )
        {
            float val = bars.get( index - i ).getHigh();

            if( min < val )
                min = val;
        }

        // max is the highest high over the range bars ending at index. With a range of 5 or less
        // it can never exceed the value above.
        float max = bars.get( index ).getHigh();
        for( int i = 1; i < range; ++i )
        {
            float val = bars.get( index - i ).getHigh();

            if( max < val )
                max = val;
        }

        // fValueA is the lowest 20-bar close average (bars p down to p - 19) among the last five
        // positions.
        float fValueA = averageValue( 0, 20, index );
        for( int i = 1; i < 5; ++i )
        {
            float val = averageValue( 0, 20, index - i );

            if( fValueA > val )
                fValueA = val;
        }

        // fValueB is the highest 20-bar average lagged by five bars (bars p - 5 down to p - 24)
        // over the range positions.
        float fValueB = averageValue( 5,20, index );
        for( int i = 1; i < range; ++i )
        {
            float val = averageValue( 5,20, index - i );

            if( fValueB < val )
                fValueB = val;
        }

        // Passes when the last five bars hold the range's highest high and even the weakest recent
        // 20-bar average is at or above the strongest lagged one. Example: recent averages of 10.4
        // to 10.6 against lagged ones up to 10.3 pass.
        if( min >= max && fValueA >= fValueB )
            return true;

        return false;
    }

    /**
     * Mirror of isBreakoutUp on lows: the last five bars must hold the range's lowest low, and
     * every recent 20-bar average must be at or below the lowest lagged one.
     */
    public boolean isBreakoutDown( int index, float range )
    {
        float low = index - range - 20 - 5;
        if( low < 0 || index >= bars.size() )
            return false;

        // max ends up holding the lowest low of bars index - 4 to index.
        float max = bars.get( index ).getLow();
        for( int i = 1; i < 5; ++i )
        {
            float val = bars.get( index - i ).getLow();

            if( max > val )
                max = val;
        }

        // min is the lowest low over the range bars ending at index.
        float min = bars.get( index ).getLow();
        for( int i = 1; i < range; ++i )
        {
            float val = bars.get( index - i ).getLow();

            if( min > val )
                min = val;
        }

        // fValueA is the highest current 20-bar average among the last five positions.
        float fValueA = averageValue(0, 20, index );
        for( int i = 1; i < 5; ++i )
        {
            float val = averageValue( 0, 20, index - i );

            if( fValueA < val )
                fValueA = val;
        }

        // fValueB is the lowest five-bar-lagged 20-bar average over the range positions.
        float fValueB = averageValue( 5,20, index );
        for( int i = 1; i < range; ++i )
        {
            float val = averageValue( 5,20, index - i );

            if( fValueB > val )
                fValueB = val;
        }

        if( max <= min && fValueA <= fValueB )
            return true;

        return false;
    }

    /**
     * True when bar daySpan moves in the same direction as candle ck. A flat candle or bar, with
     * close equal to open, counts as rising, and a position outside the bar list gives false.
     */
    public boolean isSameDirectionBar( int daySpan, CandlestickData.CandlestickItem ck )   // criteria
    {
        if( daySpan >= 0 && daySpan < bars.size() )
        {
            boolean bFlag = ( ck.getClose() >= ck.getOpen() )? ( bars.get( daySpan ).getClose() >= bars.get( daySpan ).getOpen() ): ( bars.get( daySpan ).getClose() < bars.get( daySpan ).getOpen() );

            if( ! bFlag )
                return false;

            return true;
        }

        return false;
    }

    /**
     * Compares the upper shadow of bar index - start, taken as a fraction of a reference close,
     * with the stored candle's scaled upper shadow under rule source.
     */
    public boolean checkUpperShadow( int index, int start, int end, CandlestickData.CandlestickItem ck, float scale, int source )   // criteria
    {
        // An end of -1 means no later non-empty candle, so the reference becomes the bar just
        // before bar index - start.
        if( end == -1 )
            end = start + 1;

        // The reference bar is index - end, which lies end - start bars before the measured bar.
        // When end exceeds start, as matchPattern always passes, a valid daySpan also keeps index
        // - start inside the list.
        int daySpan = index - end;
        if( daySpan < 0 || index >= bars.size() )
            return false;

        // open, close, high from price
        float high = ( bars.get( index - start ).getClose() >= bars.get( index - start ).getOpen() )? ( bars.get( index - start ).getHigh() - bars.get( index - start ).getClose() ): ( bars.get( index - start ).getHigh() - bars.get( index - start ).getOpen() );

        // The upper shadow is the high minus the larger of open and close, and dividing by the
        // reference close makes it a fraction. Example: high 10.5, open 10.0 and close 10.2 give
        // 0.3, and a reference close of 10.0 gives a value of 0.03.
        float value = high / bars.get( daySpan ).getClose();
        float open = EquationScreenerCriteria.scaleValue( ck.getOpen(), scale );
        float close = EquationScreenerCriteria.scaleValue( ck.getClose(), scale );
        float high2 = EquationScreenerCriteria.scaleValue( ck.getHigh(), scale );

        // diff is the candle's own upper shadow after scaling, which matchesRatioRule turns into a
        // percent bound.
        float diff = ( close >= open )? ( high2 - close ): ( high2 - open );

        boolean ret = matchesRatioRule( diff, scale, value, source );
        if( ! ret )
            return false;

        return true;
    }

    /**
     * Same scheme as checkUpperShadow, but here both the bar value and the candle diff are the
     * body size, the absolute gap between open and close.
     */
    public boolean checkLowerShadow( int index, int start, int end, CandlestickData.CandlestickItem ck, float scale, int source )   // criteria
    {
        if( end == -1 )
            end = start + 1;

        int daySpan = index - end;
        if( daySpan < 0 || index >= bars.size() )
            return false;

        // open, close from price
        float low = ( bars.get( index - start ).getClose() >= bars.get( index - start ).getOpen() )? ( bars.get( index - start ).getClose() - bars.get( index - start ).getOpen() ): ( bars.get( index - start ).getOpen() - bars.get( index - start ).getClose() );

        // Example: open 10.0 and close 10.4 on the measured bar, with a reference close of 10.0,
        // give a value of 0.04.
        float value = low / bars.get( daySpan ).getClose();
        float open = EquationScreenerCriteria.scaleValue( ck.getOpen(), scale );
        float close = EquationScreenerCriteria.scaleValue( ck.getClose(), scale );

        float diff = ( close >= open )? ( close - open ): ( open - close );

        boolean ret = matchesRatioRule( diff, scale, value, source );
        if( ! ret )
            return false;

        return true;
    }

    /**
     * Same scheme as checkUpperShadow, measuring the lower shadow: the smaller of open and close
     * minus the low.
     */
    public boolean checkBodyShadow( int index, int start, int end, CandlestickData.CandlestickItem ck, float scale, int source )   // criteria
    {
        if( end == -1 )
            end = start + 1;

        int daySpan = index - end;
        if( daySpan < 0 || index >= bars.size() )
            return false;

        // open, close, low from price
        float shadow = ( bars.get( index - start ).getClose() >= bars.get( index - start ).getOpen() )? ( bars.get( index - start ).getOpen() - bars.get( index - start ).getLow() ):  ( bars.get( index - start ).getClose() - bars.get( index - start ).getLow() );

        // Example: open 10.0, close 10.3 and low 9.8 give a shadow of 0.2; against a reference
        // close of 10.0 the value is 0.02.
        float value = shadow / bars.get( daySpan ).getClose();
        float open = EquationScreenerCriteria.scaleValue( ck.getOpen(), scale );
        float close = EquationScreenerCriteria.scaleValue( ck.getClose(), scale );
        float low = EquationScreenerCriteria.scaleValue( ck.getLow(), scale );

        float diff = ( close >= open )? ( open - low ): ( close - low );

        boolean ret = matchesRatioRule( diff, scale, value, source );
        if( ! ret )
            return false;

        return true;
    }

    /**
     * Compares the close-to-close change of bar index - right with the stored candle's scaled
     * close, which this check reads as a percent move.
     */
    public boolean checkMoveRatio( int index, int right, CandlestickData.CandlestickItem ck, float scale, int source )   // criteria
    {
        int daySpan = index - right;
        // The bar before index - right is needed too, so index - right must be at least 1.
        if( daySpan - 1 < 0 || index >= bars.size() )
            return false;

        // Example: closes of 10.0 then 10.3 give a value of 0.03, a 3 percent rise.
        float value = ( bars.get( daySpan ).getClose() - bars.get( daySpan - 1 ).getClose() ) / bars.get( daySpan - 1 ).getClose();
        float close = EquationScreenerCriteria.scaleValue( ck.getClose(), scale );

        boolean ret = matchesRatioRule( close, scale, value, source );
        if( ! ret )
            return false;

        return true;
    }

    /**
     * Applies rule source to a measured fraction, value, and a percent figure, diff. Source 0
     * tests value against a band from EquationScreenerCriteria.expandRange(diff), source 1 needs
     * at least diff percent, source 2 at most diff percent, and any other source fails.
     */
    private boolean matchesRatioRule( float diff, float scale, float value, int source )
    {
        switch( source )
        {
            case 0:
            {
                // For a positive diff the band excludes its lower end and includes its upper end,
                // both divided by 100. A diff of exactly zero demands a value of exactly zero.
                if( diff > 0f )
                {
                    float[] range = EquationScreenerCriteria.expandRange(diff);
                    float min = range[0], max = range[1];
                    return ( value > min/100.0f && value <= max/100.0f );
                }
                else if( diff < 0f )
                {
                    // For a negative diff, range[1] / 100 serves as the inclusive lower bound and
                    // range[0] / 100 as the exclusive upper bound.
                    float[] range = EquationScreenerCriteria.expandRange(diff);
                    float min = range[0], max = range[1];
                    return ( value >= max/100.0f && value < min/100.0f );
                }
                else
                    return ( value == 0f );
            }

            case 1:
            {
                // Example: a diff of 2 needs a value of at least 0.02.
                return ( value >= diff / 100.0f );
            }

            case 2:
            {
                // Example: a diff of 2 allows values up to 0.02, negative ones included.
                return ( value <= diff / 100.0f );
            }

            default:
            {
                return false;
            }
        }
    }

    /**
     * Collects every signal that holds at bar index: the twelve bullish fixed rules in order, then
     * the twelve bearish ones, then the bullish and bearish stored pattern for each number from 0
     * to 11. Unset or empty bars give an empty list. Otherwise each rule guards its own range and
     * fails when index lacks enough earlier bars or lies past the end.
     */
    public ArrayList<Signal> findSignals( int index )
    {
        // This local list hides the field of the same name; stored patterns are still read through
        // findPattern.
        ArrayList<Signal> patterns = new ArrayList<Signal>();

        if( bars == null )
            return patterns;

        if( bars.size() == 0 )
        {
            patterns.clear();
            return patterns;
        }

        if( isStrongBullishCandle(index) )
        {
            Signal one = new Signal();
            one.kind = 0;
            one.side = 0;
            one.index = 0;
            patterns.add(one);
        }
        if( isTwoBarReversal(index) )
        {
            Signal one = new Signal();
            one.kind = 0;
            one.side = 0;
            one.index = 1;
            patterns.add(one);
        }
        if( isPierceRally(index ) )
        {
            Signal one = new Signal();
            one.kind = 0;
            one.side = 0;
            one.index = 2;
            patterns.add(one);
        }
        if( isThreeUpBars(index) )
        {
            Signal one = new Signal();
            one.kind = 0;
            one.side = 0;
            one.index = 3;
            patterns.add(one);
        }
        if( isDoubleBarBreak(index) )
        {
            Signal one = new Signal();
            one.kind = 0;
            one.side = 0;
            one.index = 4;
            patterns.add(one);
        }
        if( isDownBarsBeforeBreak(index) )
        {
            Signal one = new Signal();
            one.kind = 0;
            one.side = 0;
            one.index = 5;
            patterns.add(one);
        }
        if( isBreakAboveHighs(index) )
        {
            Signal one = new Signal();
            one.kind = 0;
            one.side = 0;
            one.index = 6;
            patterns.add(one);
        }
        if( isNarrowRangeBreak(index) )
        {
            Signal one = new Signal();
            one.kind = 0;
            one.side = 0;
            one.index = 7;
            patterns.add(one);
        }
        if( isLargeBodyMove(index) )
        {
            Signal one = new Signal();
            one.kind = 0;
            one.side = 0;
            one.index = 8;
            patterns.add(one);
        }
        if( isLowBaseRebound(index) )
        {
            Signal one = new Signal();
            one.kind = 0;
            one.side = 0;
            one.index = 9;
            patterns.add(one);
        }
        if( isInsideBar( index ) )
        {
            Signal one = new Signal();
            one.kind = 0;
            one.side = 0;
            one.index = 10;
            patterns.add(one);
        }
        if( isPullbackReversal( index ) )
        {
            Signal one = new Signal();
            one.kind = 0;
            one.side = 0;
            one.index = 11;
            patterns.add(one);
        }

        // bearish companions
        if( isStrongBearishCandle( index ) )
        {
            Signal one = new Signal();
            one.kind = 0;
            one.side = 1;
            one.index = 0;
            patterns.add(one);
        }
        if( isEngulfingDown( index ) )
        {
            Signal one = new Signal();
            one.kind = 0;
            one.side = 1;
            one.index = 1;
            patterns.add(one);
        }
        if( isFallingTrendBreak( index ) )
        {
            Signal one = new Signal();
            one.kind = 0;
            one.side = 1;
            one.index = 2;
            patterns.add(one);
        }
        if( isThreeDownBars( index ) )
        {
            Signal one = new Signal();
            one.kind = 0;
            one.side = 1;
            one.index = 3;
            patterns.add(one);
        }
        if( isStrongBearishReversal( index ) )
        {
            Signal one = new Signal();
            one.kind = 0;
            one.side = 1;
            one.index = 4;
            patterns.add(one);
        }
        if( isBreakoutAfterDrop( index ) )
        {
            Signal one = new Signal();
            one.kind = 0;
            one.side = 1;
            one.index = 5;
            patterns.add(one);
        }
        if( isGapAboveHighs( index ) )
        {
            Signal one = new Signal();
            one.kind = 0;
            one.side = 1;
            one.index = 6;
            patterns.add(one);
        }
        if( isNarrowRangeBreakdown( index ) )
        {
            Signal one = new Signal();
            one.kind = 0;
            one.side = 1;
            one.index = 7;
            patterns.add(one);
        }
        if( isUpperShadowSpike( index ) )
        {
            Signal one = new Signal();
            one.kind = 0;
            one.side = 1;
            one.index = 8;
            patterns.add(one);
        }
        if( isLowBreakRebound( index ) )
        {
            Signal one = new Signal();
            one.kind = 0;
            one.side = 1;
            one.index = 9;
            patterns.add(one);
        }
        if( isInsideBarBearish( index ) )
        {
            Signal one = new Signal();
            one.kind = 0;
            one.side = 1;
            one.index = 10;
            patterns.add(one);
        }
        if( isLowerHighBreak( index ) )
        {
            Signal one = new Signal();
            one.kind = 0;
            one.side = 1;
            one.index = 11;
            patterns.add(one);
        }

        // Pattern numbers are tried only from 0 to 11, so a stored pattern with a row count
        // outside that range is never reached here.
        for( int i = 0; i < 12; ++i )
        {
            boolean isCandlestickMatched = matchPattern( i, true, index );

            if( isCandlestickMatched )
            {
                Signal one = new Signal();
                one.kind = 1;
                one.side = 0;
                one.index = i;

                patterns.add(one);
            }

            isCandlestickMatched = matchPattern( i, false, index );

            if( isCandlestickMatched )
            {
                Signal one = new Signal();
                one.kind = 1;
                one.side = 1;
                one.index = i;

                patterns.add(one);
            }

        }

        return patterns;
    }

    /**
     * Runs a single fixed rule: kind picks the rule number used by findSignals' kind 0 entries,
     * and bullish picks the side. Unset or empty bars, or a kind outside 0 to 11, give false.
     */
    public boolean matchSignal( int kind, boolean bullish, int index )
    {
        if( bars == null )
            return false;

        if( bars.size() == 0 )
            return false;

        boolean isMatched = false;

        switch( kind )
        {
            case 0:
            {
                isMatched = bullish? isStrongBullishCandle( index ): isStrongBearishCandle( index );
                break;
            }
            case 1:
            {
                isMatched = bullish? isTwoBarReversal( index ): isEngulfingDown( index );
                break;
            }
            case 2:
            {
                isMatched = bullish? isPierceRally( index ): isFallingTrendBreak( index );
                break;
            }
            case 3:
            {
                isMatched = bullish? isThreeUpBars( index ): isThreeDownBars( index );
                break;
            }
            case 4:
            {
                isMatched = bullish? isDoubleBarBreak( index ): isStrongBearishReversal( index );
                break;
            }
            case 5:
            {
                isMatched = bullish? isDownBarsBeforeBreak( index ): isBreakoutAfterDrop( index );
                break;
            }
            case 6:
            {
                isMatched = bullish? isBreakAboveHighs( index ): isGapAboveHighs( index );
                break;
            }
            case 7:
            {
                isMatched = bullish? isNarrowRangeBreak( index ): isNarrowRangeBreakdown( index );
                break;
            }
            case 8:
            {
                isMatched = bullish? isLargeBodyMove( index ): isUpperShadowSpike( index );
                break;
            }
            case 9:
            {
                isMatched = bullish? isLowBaseRebound( index ): isLowBreakRebound( index );
                break;
            }
            case 10:
            {
                isMatched = bullish? isInsideBar( index ): isInsideBarBearish( index );
                break;
            }
            case 11:
            {
                isMatched = bullish? isPullbackReversal( index ): isLowerHighBreak( index );
                break;
            }
        }

        return isMatched;
    }

    /**
     * Averages the rounded closes of span bars, from position fromRight - start down to fromRight
     * - start - span + 1. Example: averageValue(1, 5, 30) averages bars 29, 28, 27, 26 and 25.
     * Callers must keep the lowest position at zero or above.
     */
    private float averageValue( int start, int span, int fromRight )
    {
        float sum = 0f;
        for( int i = fromRight - start; i > fromRight - start - span; --i )
            sum += roundPrice( bars.get(i).getClose() );

        return sum / span;
    }

    // the look-back is always 20 bars, whatever span is passed
    public boolean isRisingHighs( int start, int span, int fromRight )
    {
        // True only when the rounded high at fromRight - start is strictly above each of the 20
        // highs just before it; an equal high fails the test.
        boolean bIsRising = false;
        // This read comes before the range guard, so fromRight - start must already be a valid
        // position.
        float from = roundPrice( bars.get(fromRight - start).getHigh() );

        // Fewer than 20 earlier bars leave the result false. Example: fromRight 25 with start 1
        // compares bar 24 with bars 4 to 23.
        if( fromRight >= start + 20 )
        {
            bIsRising = true;
            for( int i = fromRight - start - 20; i < fromRight-start; ++i )
            {
                float to = roundPrice( bars.get(i).getHigh() );

                if( ! ( from > to ) )
                {
                    bIsRising = false;
                    break;
                }
            }
        }

        return bIsRising;
    }

    // the look-back is always 20 bars, whatever span is passed
    public boolean isFallingLows( int start, int span, int fromRight )
    {
        // Mirror of isRisingHighs on lows: true only when the rounded low at fromRight - start is
        // strictly below each of the 20 lows before it.
        boolean bIsFalling = false;
        // As in isRisingHighs, fromRight - start must be a valid position before the guard runs.
        float from = roundPrice( bars.get(fromRight - start).getLow() );

        if( fromRight >= start + 20 )
        {
            bIsFalling = true;
            for( int i = fromRight - start - 20; i < fromRight-start; ++i )
            {
                float to = roundPrice( bars.get(i).getLow() );

                if( ! ( from < to ) )
                {
                    bIsFalling = false;
                    break;
                }
            }
        }

        return bIsFalling;
    }

    /**
     * True when bar index closes above its open by more than fRate of the previous close. Example:
     * with a previous close of 10.00, US and China need a body above 0.70 and other markets above
     * 0.35. index must be at least 1.
     */
    private boolean isStrongBullishCandle( int index )   // primary
    {
        float fRate = ( Quadetec.isUsMarket() || Quadetec.isChinaMarket() )? .07f : 0.035f;
        if( index - 1 >= 0 && index < bars.size() )
        {
            boolean matched = ( roundPrice( bars.get(index).getClose() ) - roundPrice( bars.get(index).getOpen() ) > roundPrice( bars.get(index-1).getClose() ) * fRate );
            if( ! matched )
                return false;

            return true;
        }

        return false;
    }

    /**
     * True when bar index and the bar before both close near their highs and close at or above
     * their open, strictly above for the earlier bar. Each must also have a lower shadow, open
     * minus low, larger than ratio2 of a reference price.
     */
    private boolean isTwoBarReversal( int index )   // primary
    {
        // ratio1 bounds high / close: 1.001 lets the high sit at most 0.1 percent above the close.
        float ratio1 = ( Quadetec.isUsMarket() || Quadetec.isChinaMarket() )? 1.001f: 1.005f;
        float ratio2 = ( Quadetec.isUsMarket() || Quadetec.isChinaMarket() )? .03f: 0.02f;

        if( index - 2 >= 0 && index < bars.size() )
        {
            // Today's shadow is measured against the previous close, but the earlier bar's shadow
            // against the low two bars back.
            boolean matched =
                ( roundPrice(bars.get(index).getHigh()) / roundPrice(bars.get(index).getClose()) < ratio1 && roundPrice(bars.get(index).getClose()) >= roundPrice(bars.get(index).getOpen()) && (roundPrice(bars.get(index).getOpen()) - roundPrice(bars.get(index).getLow())) > roundPrice(bars.get(index-1).getClose()) * ratio2 ) &&
                ( roundPrice(bars.get(index-1).getHigh()) / roundPrice(bars.get(index-1).getClose()) < ratio1 && roundPrice(bars.get(index-1).getClose()) > roundPrice(bars.get(index-1).getOpen()) && (roundPrice(bars.get(index-1).getOpen()) - roundPrice(bars.get(index-1).getLow() )) > roundPrice(bars.get(index-2).getLow()) * ratio2);
            if( !matched )
                return false;

            return true;
        }

        return false;
    }

    /**
     * Looks for a rebound across two gaps: bar index - 1 must have a low strictly below each of
     * its 20 predecessors, sit below bar index - 2, and be followed by a strong up bar at index.
     */
    private boolean isPierceRally( int index )   // primary
    {
        // With rangeStart 15 the guard admits index from 16, but isFallingLows still looks back 20
        // bars and returns false until index reaches 21.
        int rangeStart = ( Quadetec.isUsMarket() || Quadetec.isChinaMarket() )? 15: 20;
        if( index - 1 - rangeStart < 0 || index >= bars.size() )
            return false;

        boolean fallingLows = isFallingLows( 1, rangeStart, index );
        if( ! fallingLows )
            return false;

        float close = roundPrice( bars.get( index ).getClose() );
        float open = roundPrice( bars.get( index ).getOpen() );
        float closeOneBack = roundPrice( bars.get( index - 1 ).getClose() );
        float openTwoBack = roundPrice( bars.get( index - 2 ).getOpen() );
        float low = roundPrice( bars.get( index ).getLow() );
        float highOneBack = roundPrice( bars.get( index - 1 ).getHigh() );
        float openOneBack = roundPrice( bars.get( index - 1 ).getOpen() );
        float lowTwoBack = roundPrice( bars.get( index - 2 ).getLow() );
        float closeThreeBack = roundPrice( bars.get( index - 3 ).getClose() );
        float closeTwoBack = roundPrice( bars.get( index - 2 ).getClose() );
        float bodyOneBack = ( closeOneBack >= openOneBack )? ( closeOneBack - openOneBack ): ( openOneBack - closeOneBack );

        // Other markets need exact gaps. Today's low must be at or above the previous high, the
        // previous high at or below the low two back, the previous body under 0.5 percent of its
        // close, today's close at or above the open two back, and the drop two back larger than 2
        // percent of the close three back.
        if( ! ( Quadetec.isUsMarket() || Quadetec.isChinaMarket() ) )
        {
            return fallingLows && ( close - open ) > closeOneBack * 0.02f && ( close >= openTwoBack ) && ( low >= highOneBack ) &&
                   bodyOneBack / closeOneBack < 0.005f && highOneBack <= lowTwoBack && ( openTwoBack - closeTwoBack ) > closeThreeBack * 0.02f;
        }

        // Today's body rises by more than 2% of the previous close.
        if( fallingLows && ( close - open ) > closeOneBack * 0.02f )
        {
            float bodyTwoBack = openTwoBack - closeTwoBack;
            // US and China allow half a percent of slack on both gaps and a previous body under 1
            // percent. Today's close must also recover more than half of the drop two back.
            // Example: a drop from 11.00 to 10.00 requires a close above 10.50.
            if( ( close - closeTwoBack ) > 0.5f * bodyTwoBack && low >= 0.995f * highOneBack && bodyOneBack < closeOneBack * 0.01f &&
                highOneBack <= lowTwoBack * 1.005f && bodyTwoBack > closeThreeBack * 0.02f )
                return true;
        }

        return false;
    }

    /**
     * True when bars index - 2 to index each close above their open and each raise both the high
     * and the low over the bar before; US and China also need each close above the previous close.
     */
    private boolean isThreeUpBars( int index )   // primary
    {
        // The comparisons reach bar index - 3, and the guard requires index of at least 4.
        if( index - 3 - 1 < 0 || index >= bars.size() )
            return false;

        int count = 0;
        for( int i = 3-1; i >= 0 ; --i )
            count += ( roundPrice( bars.get( index - i ).getClose() ) > roundPrice( bars.get( index - i ).getOpen() ) )? 1: 0;

        int bodyCount = count;
        if( bodyCount < 3 )
            return false;

        count = 0;
        for( int i = 3-1; i >= 0 ; --i )
            count += ( roundPrice( bars.get( index - i ).getHigh() ) > roundPrice( bars.get( index - 1 - i ).getHigh() ) )? 1: 0;

        int highCount = count;
        if( highCount < 3 )
            return false;

        count = 0;
        for( int i = 3-1; i >= 0 ; --i )
            count += ( roundPrice( bars.get( index - i ).getLow() ) > roundPrice( bars.get( index - 1 - i ).getLow() ) )? 1: 0;

        int lowCount = count;
        if( lowCount < 3 )
            return false;

        int closeCount = 0;
        // For other markets, closeCount is set to 1 so the final test passes without any close
        // comparison.
        if( Quadetec.isUsMarket() || Quadetec.isChinaMarket() )
        {
            count = 0;
            for( int i = 3-1; i >= 0 ; --i )
                count += ( roundPrice( bars.get( index - i ).getClose() ) > roundPrice( bars.get( index - 1 - i ).getClose() ) )? 1: 0;

            closeCount = count;
            if( closeCount < 3 )
                return false;
        }
        else
            closeCount = 1;

        boolean matched = ( bodyCount >= 3 ) && ( highCount >= 3 ) && ( lowCount >= 3 ) && ( closeCount > 0 );
        if( ! matched )
            return false;

        return true;
    }

    /**
     * True when a strong up bar at index follows a down bar at index - 1, which itself followed a
     * strong up bar at index - 2. Today's body must exceed ratio of the previous close and span
     * the previous body, and the down bar's body must lie inside the body two back.
     */
    private boolean isDoubleBarBreak( int index )   // primary
    {
        // Example: with a previous close of 10.00, US and China need a body above 0.30 and other
        // markets above 0.20.
        float ratio = ( Quadetec.isUsMarket() || Quadetec.isChinaMarket() )? .03f: 0.02f;

        if( index - 3 < 0 || index >= bars.size() )
            return false;

        float close = roundPrice( bars.get( index ).getClose() );
        float open = roundPrice( bars.get( index ).getOpen() );
        float closeOneBack = roundPrice( bars.get( index - 1 ).getClose() );
        float openTwoBack = roundPrice( bars.get( index - 2 ).getOpen() );
        float openOneBack = roundPrice( bars.get( index - 1 ).getOpen() );
        float closeThreeBack = roundPrice( bars.get( index - 3 ).getClose() );
        float closeTwoBack = roundPrice( bars.get( index - 2 ).getClose() );

        boolean matched =
            ( close - open ) > closeOneBack * ratio &&
            openOneBack > closeOneBack &&
            ( closeTwoBack - openTwoBack ) > closeThreeBack * ratio &&
            ( close > openOneBack ) &&
            ( open < closeOneBack ) &&
            ( openOneBack < closeTwoBack ) &&
            closeOneBack > openTwoBack;
        if( ! matched )
            return false;

        return true;
    }

    /**
     * True when bars index - 3 to index - 1 all close at or below their open, and bar index is an
     * up bar whose body covers all three. It must close at or above their highest open and open at
     * or below their lowest close.
     */
    private boolean isDownBarsBeforeBreak( int index )   // primary
    {
        if( index - 3 < 0 || index >= bars.size() )
            return false;

        int shadowCheck = 0;
        for( int i = 3 - 1; i >= 0 ; --i )
            shadowCheck += ( roundPrice( bars.get( index - 1 - i ).getOpen() ) >= roundPrice( bars.get( index - 1 - i ).getClose() ) )? 1: 0;

        if( shadowCheck < 3 )
            return false;

        float max = roundPrice( bars.get( index - 1 ).getOpen() );
        for( int i = 1; i < 3; ++i )
        {
            float val = roundPrice( bars.get( index - 1 - i ).getOpen() );

            if( max < val )
                max = val;
        }

        float min = roundPrice( bars.get( index - 1 ).getClose() );
        for( int i = 1; i < 3; ++i )
        {
            float val = roundPrice( bars.get( index - 1 - i ).getClose() );

            if( min > val )
                min = val;
        }

        boolean matched = shadowCheck >= 3 &&
            ( roundPrice( bars.get( index ).getClose() ) > roundPrice( bars.get( index ).getOpen() ) ) &&
            ( roundPrice( bars.get( index ).getClose() ) >= max ) &&
            ( roundPrice( bars.get( index ).getOpen() ) <= min );
        if( ! matched )
            return false;

        return true;
    }

    /**
     * Looks for an island below: bar index - 1 sets a new low under its 20 predecessors, and bars
     * index and index - 2 both have lows more than 2 percent above its high. Example: a high of
     * 10.00 at index - 1 needs lows above 10.20 on both sides.
     */
    private boolean isBreakAboveHighs( int index )   // primary
    {
        if( index - 1 - 20 < 0 || index >= bars.size() )
            return false;

        if( ! isFallingLows( 1, 20, index ) )
            return false;

        boolean matched = ( roundPrice( bars.get( index ).getLow() ) > roundPrice( bars.get( index - 1 ).getHigh() ) * 1.02f ) &&
                ( roundPrice( bars.get( index - 2 ).getLow() ) > roundPrice( bars.get( index - 1 ).getHigh() ) * 1.02f );
        if( ! matched )
            return false;

        return true;
    }

    /**
     * True after a quiet stretch that ends in a strong up bar setting a new 20-bar high. The 5-bar
     * close averages over 20 positions must stay within ratio, and today's body must exceed ratio2
     * of the previous close.
     */
    private boolean isNarrowRangeBreak( int index )   // primary
    {
        float ratio = ( Quadetec.isUsMarket() || Quadetec.isChinaMarket() )? 1.03f: 1.02f;
        float ratio2 = ( Quadetec.isUsMarket() || Quadetec.isChinaMarket() )? .03f: 0.02f;

        // The lowest average reads bar index - 24, and the guard requires index of at least 26.
        if( index - 1 - 5 - 20 < 0 || index >= bars.size() )
            return false;

        boolean risingHighs = isRisingHighs( 0, 20, index );
        if( ! risingHighs )
            return false;

        float max = averageValue( 1, 5, index );
        // Positions index - 1 down to index - 19, plus index itself, give 20 averages in all.
        for( int i = index - 1; i > index - 20; --i )
        {
            float val = averageValue( 1, 5, i );

            if( max < val )
                max = val;
        }

        float min = averageValue( 1, 5, index );
        for( int i = index - 1; i > index - 20; --i )
        {
            float val = averageValue( 1, 5, i );

            if( min > val )
                min = val;
        }

        // Example: averages from 10.00 to 10.25 give 1.025, which passes the US and China limit of
        // 1.03 but fails the 1.02 limit of other markets.
        boolean matched = ( max / min < ratio ) &&
            risingHighs &&
            ( roundPrice( bars.get( index ).getClose() ) - roundPrice( bars.get( index ).getOpen() ) > roundPrice( bars.get( index - 1 ).getClose() ) * ratio2 );
        if( ! matched )
            return false;

        return true;
    }

    /**
     * True when bar index sets a new low below its 20 predecessors and its lower shadow exceeds
     * ratio of the previous close: 5 percent for US and China, 2 percent elsewhere.
     */
    private boolean isLargeBodyMove( int index )   // primary
    {
        if( index - 20 < 0 || index >= bars.size() )
            return false;

        if( ! isFallingLows( 0, 20, index ) )
            return false;

        float ratio = ( Quadetec.isUsMarket() || Quadetec.isChinaMarket() )? 0.05f: 0.02f;
        float close = roundPrice( bars.get( index ).getClose() );
        float open = roundPrice( bars.get( index ).getOpen() );
        float closeOneBack = roundPrice( bars.get( index - 1 ).getClose() );
        // This is today's lower shadow, measured from the lower of open and close.
        float lowerShadow = ( close >= open )? ( open - roundPrice( bars.get( index ).getLow() ) ): ( close - roundPrice( bars.get( index ).getLow() ) );

        boolean matched = ( lowerShadow > closeOneBack * ratio );
        if( ! matched )
            return false;

        return true;
    }

    /**
     * Looks at a strong up bar at index - 3 followed by three bars, index - 2 to index, that stay
     * at or below its high and hold at or above its body midpoint.
     */
    private boolean isLowBaseRebound( int index )   // primary
    {
        if( index - 4 < 0 || index >= bars.size() )
            return false;

        float ratio = ( Quadetec.isUsMarket() || Quadetec.isChinaMarket() )? 0.03f: 0.02f;
        float highestHigh = roundPrice( bars.get( index ).getHigh() );
        // The loop covers index - 1 and index - 2, so each extreme is taken over three bars
        // together with index.
        for( int i = index - 1; i > index - 3; --i )
        {
            float val = roundPrice( bars.get( i ).getHigh() );

            if( highestHigh < val )
                highestHigh = val;
        }

        float lowestClose = roundPrice( bars.get( index ).getClose() );
        for( int i = index - 1; i > index - 3; --i )
        {
            float val = roundPrice( bars.get( i ).getClose() );

            if( lowestClose > val )
                lowestClose = val;
        }

        float lowestLow = roundPrice( bars.get( index ).getLow() );
        for( int i = index - 1; i > index - 3; --i )
        {
            float val = roundPrice( bars.get( i ).getLow() );

            if( lowestLow > val )
                lowestLow = val;
        }

        boolean bCond1, bCond2, bCond3, bCond4 = false;
        float closeThreeBack = roundPrice( bars.get( index - 3 ).getClose() );
        float openThreeBack = roundPrice( bars.get( index - 3 ).getOpen() );
        float closeFourBack = roundPrice( bars.get( index - 4 ).getClose() );
        float highThreeBack = roundPrice( bars.get( index - 3 ).getHigh() );
        float amount = closeThreeBack - openThreeBack;
        // Example: with a close four back of 10.00, US and China need amount above 0.30. An open
        // of 10.00 and a close of 10.40 three back then qualify and give a midpoint of 10.20.
        float midPrice = ( openThreeBack + closeThreeBack ) / 2.0f;

        bCond1 = ( amount > closeFourBack * ratio );
        bCond2 = ( highestHigh <= highThreeBack );
        bCond3 = ( lowestClose >= midPrice );

        // the US/China markets check the lowest low instead of the lowest close
        if( Quadetec.isUsMarket() || Quadetec.isChinaMarket() )
            bCond4 = ( lowestLow >= midPrice );
        else
            bCond4 = bCond3;

        return bCond1 && bCond2 && bCond4;
    }

    /**
     * True when bar index sets a new high above its 20 predecessors, is a down bar, sits above the
     * previous high, and has a body smaller than the bodies of both previous bars.
     */
    private boolean isInsideBar( int index )   // primary
    {
        if( index - 20 < 0 || index >= bars.size() )
            return false;

        boolean risingHighs = isRisingHighs( 0, 20, index );
        if( ! risingHighs )
            return false;

        float close = roundPrice( bars.get( index ).getClose() );
        float open = roundPrice( bars.get( index ).getOpen() );
        float low = roundPrice( bars.get( index ).getLow() );
        float highOneBack = roundPrice( bars.get( index - 1 ).getHigh() );
        float closeOneBack = roundPrice( bars.get( index - 1 ).getClose() );
        float openOneBack = roundPrice( bars.get( index - 1 ).getOpen() );
        float closeTwoBack = roundPrice( bars.get( index - 2 ).getClose() );
        float openTwoBack = roundPrice( bars.get( index - 2 ).getOpen() );

        // Because open - close is positive here, the body comparisons can only pass when both
        // earlier bars closed above their opens.
        boolean matched;
        // US and China require today's low at or above the previous high; other markets require
        // only today's close.
        if( Quadetec.isUsMarket() || Quadetec.isChinaMarket() )
            matched = risingHighs && ( close < open ) && ( low >= highOneBack ) && ( ( open - close ) < closeOneBack - openOneBack ) && ( ( open - close ) < closeTwoBack - openTwoBack );
        else
            matched = risingHighs && ( close < open ) && ( close >= highOneBack ) && ( ( open - close ) < closeOneBack - openOneBack ) && ( ( open - close ) < closeTwoBack - openTwoBack );

        if( ! matched )
            return false;

        return true;
    }

    /**
     * True when bar index - 2 sets a new low under its 20 predecessors as a down bar, bar index -
     * 1 is an up bar inside its range, and bar index is a strong up bar closing at or above the
     * high two back.
     */
    private boolean isPullbackReversal( int index )   // primary
    {
        if( index - 2 - 20 < 0 || index >= bars.size() )
            return false;

        if( ! isFallingLows( 2, 20, index ) )
            return false;

        // Today's body must exceed this share of the previous close: 3 percent for US and China, 2
        // percent elsewhere.
        float ratio = ( Quadetec.isUsMarket() || Quadetec.isChinaMarket() )? 0.03f: 0.02f;
        float openTwoBack = roundPrice( bars.get( index - 2 ).getOpen() );
        float closeTwoBack = roundPrice( bars.get( index - 2 ).getClose() );
        float highOneBack = roundPrice( bars.get( index - 1 ).getHigh() );
        float highTwoBack = roundPrice( bars.get( index - 2 ).getHigh() );
        float lowOneBack = roundPrice( bars.get( index - 1 ).getLow() );
        float lowTwoBack = roundPrice( bars.get( index - 2 ).getLow() );
        float closeOneBack = roundPrice( bars.get( index - 1 ).getClose() );
        float openOneBack = roundPrice( bars.get( index - 1 ).getOpen() );
        float close = roundPrice( bars.get( index ).getClose() );
        float open = roundPrice( bars.get( index ).getOpen() );

        if( ! ( isFallingLows( 2, 20, index ) && openTwoBack > closeTwoBack && highOneBack <= highTwoBack && lowOneBack >= lowTwoBack && closeOneBack > openOneBack && ( close - open ) > closeOneBack * ratio && close >= highTwoBack ) )
            return false;

        return true;
    }

    /**
     * Mirror of isStrongBullishCandle: the open must exceed the close by more than fRate of the
     * previous close.
     */
    private boolean isStrongBearishCandle( int index )   // companion
    {
        float fRate = ( Quadetec.isUsMarket() || Quadetec.isChinaMarket() )? .07f : 0.035f;
        if( index - 1 >= 0 && index < bars.size() )
        {
            boolean matched = ( roundPrice( bars.get(index).getOpen() ) - roundPrice( bars.get(index).getClose() ) > roundPrice( bars.get(index-1).getClose() ) * fRate );
            if( ! matched )
                return false;

            return true;
        }

        return false;
    }

    /**
     * Mirror of isTwoBarReversal. Bar index and the bar before must each close near their low
     * (close / low below ratio1) and close at or below their open. Each also needs a gap between
     * high and open of more than ratio2 of a reference close.
     */
    private boolean isEngulfingDown( int index )   // companion
    {
        float ratio1 = ( Quadetec.isUsMarket() || Quadetec.isChinaMarket() )? 1.001f: 1.005f;
        float ratio2 = ( Quadetec.isUsMarket() || Quadetec.isChinaMarket() )? .03f: 0.02f;

        if( index - 2 < 0 || index >= bars.size() )
            return false;

        float close = roundPrice( bars.get( index ).getClose() );
        float low = roundPrice( bars.get( index ).getLow() );
        float open = roundPrice( bars.get( index ).getOpen() );
        float high = roundPrice( bars.get( index ).getHigh() );
        float closeOneBack = roundPrice( bars.get( index - 1 ).getClose() );
        float lowOneBack = roundPrice( bars.get( index - 1 ).getLow() );
        float openOneBack = roundPrice( bars.get( index - 1 ).getOpen() );
        float highOneBack = roundPrice( bars.get( index - 1 ).getHigh() );
        float closeTwoBack = roundPrice( bars.get( index - 2 ).getClose() );

        // Today's reference is the previous close, and the earlier bar's is the close two back.
        boolean matched =
            ( close / low < ratio1 && open >= close && ( high - open ) > closeOneBack * ratio2 ) &&
            ( closeOneBack / lowOneBack < ratio1 && openOneBack >= closeOneBack && ( highOneBack - openOneBack ) > closeTwoBack * ratio2 );
        if( ! matched )
            return false;

        return true;
    }

    /**
     * Mirror of isPierceRally: bar index - 1 sets a new high above its 20 predecessors and sits
     * above an up gap, then bar index drops with a body larger than 2 percent of the previous
     * close.
     */
    private boolean isFallingTrendBreak( int index )   // companion
    {
        // As in isPierceRally, isRisingHighs keeps its 20-bar look-back, so any index below 21
        // fails even though the guard admits 16.
        int rangeStart = ( Quadetec.isUsMarket() || Quadetec.isChinaMarket() )? 15: 20;
        if( index - 1 - rangeStart < 0 || index >= bars.size() )
            return false;

        boolean risingHighs = isRisingHighs( 1, rangeStart, index );
        if( ! risingHighs )
            return false;

        float close = roundPrice( bars.get( index ).getClose() );
        float open = roundPrice( bars.get( index ).getOpen() );
        float high = roundPrice( bars.get( index ).getHigh() );
        float closeOneBack = roundPrice( bars.get( index - 1 ).getClose() );
        float lowOneBack = roundPrice( bars.get( index - 1 ).getLow() );
        float openOneBack = roundPrice( bars.get( index - 1 ).getOpen() );
        float closeTwoBack = roundPrice( bars.get( index - 2 ).getClose() );
        float openTwoBack = roundPrice( bars.get( index - 2 ).getOpen() );
        float highTwoBack = roundPrice( bars.get( index - 2 ).getHigh() );
        float latestBody = ( closeOneBack >= openOneBack )? ( closeOneBack - openOneBack ): ( openOneBack - closeOneBack );

        if( ! ( Quadetec.isUsMarket() || Quadetec.isChinaMarket() ) )
        {
            // In this branch the up bar two back is measured against its own close, not the close
            // three back as in isPierceRally.
            return risingHighs && ( open - close ) > closeOneBack * 0.02f && close <= openTwoBack && high <= lowOneBack &&
                   latestBody / closeOneBack < 0.005f && lowOneBack >= highTwoBack && ( closeTwoBack - openTwoBack ) > closeTwoBack * 0.02f;
        }

        if( risingHighs && ( open - close ) > closeOneBack * 0.02f )
        {
            float bodyTwoBack = closeTwoBack - openTwoBack;
            // US and China need today's close below the midpoint of the rise two back, and they
            // allow half a percent of slack on both gaps. Example: a rise from 10.00 to 11.00
            // needs a close below 10.50.
            if( ( close - openTwoBack ) < 0.5f * bodyTwoBack && high <= 1.005f * lowOneBack && latestBody < closeOneBack * 0.01f &&
                lowOneBack >= highTwoBack * 0.995f && bodyTwoBack > closeTwoBack * 0.02f )
                return true;
        }

        return false;
    }

    /**
     * Mirror of isThreeUpBars: three down bars with falling highs and lows, plus falling closes on
     * US and China.
     */
    private boolean isThreeDownBars( int index )   // companion
    {
        if( index - 3 - 1 < 0 || index >= bars.size() )
            return false;

        int count = 0;
        for( int i = 3 - 1; i >= 0 ; --i )
            count += ( roundPrice( bars.get( index - i ).getClose() ) < roundPrice( bars.get( index - i ).getOpen() ) )? 1: 0;

        int bodyCount = count;
        if( bodyCount < 3 )
            return false;

        count = 0;
        for( int i = 3 - 1; i >= 0 ; --i )
            count += ( roundPrice( bars.get( index - i ).getHigh() ) < roundPrice( bars.get( index - 1 - i ).getHigh() ) )? 1: 0;

        int highCount = count;
        if( highCount < 3 )
            return false;

        count = 0;
        for( int i = 3 - 1; i >= 0 ; --i )
            count += ( roundPrice( bars.get( index - i ).getLow() ) < roundPrice( bars.get( index - 1 - i ).getLow() ) )? 1: 0;

        int lowCount = count;
        if( lowCount < 3 )
            return false;

        int closeCount = 0;
        if( Quadetec.isUsMarket() || Quadetec.isChinaMarket() )
        {
            count = 0;
            for( int i = 3 - 1; i >= 0 ; --i )
                count += ( roundPrice( bars.get( index - i ).getClose() ) < roundPrice( bars.get( index - 1 - i ).getClose() ) )? 1: 0;

            closeCount = count;
            if( closeCount < 3 )
                return false;
        }
        else
            closeCount = 1;

        boolean matched = ( bodyCount >= 3 ) && ( highCount >= 3 ) && ( lowCount >= 3 ) && ( closeCount > 0 );
        if( ! matched )
            return false;

        return true;
    }

    /**
     * Mirror of isDoubleBarBreak: a strong down bar at index covers the body of an up bar at index
     * - 1, whose body lies inside that of a strong down bar at index - 2.
     */
    private boolean isStrongBearishReversal( int index )   // companion
    {
        if( index - 3 < 0 || index >= bars.size() )
            return false;

        float ratio = (Quadetec.isUsMarket() || Quadetec.isChinaMarket())? .03f : 0.02f;
        float close = roundPrice( bars.get( index ).getClose() );
        float open = roundPrice( bars.get( index ).getOpen() );
        float closeOneBack = roundPrice( bars.get( index - 1 ).getClose() );
        float openOneBack = roundPrice( bars.get( index - 1 ).getOpen() );
        float closeTwoBack = roundPrice( bars.get( index - 2 ).getClose() );
        float openTwoBack = roundPrice( bars.get( index - 2 ).getOpen() );
        float closeThreeBack = roundPrice( bars.get( index - 3 ).getClose() );

        boolean matched = (open - close) > closeOneBack * ratio &&
                    closeOneBack > openOneBack &&
                    ( openTwoBack - closeTwoBack ) > closeThreeBack * ratio &&
                    open > closeOneBack &&
                    close < openOneBack &&
                    closeOneBack < openTwoBack &&
                    openOneBack > closeTwoBack;
        if( ! matched )
            return false;

        return true;
    }

    /**
     * Mirror of isDownBarsBeforeBreak: three bars close at or above their open, then a down bar at
     * index opens at or above their highest close and closes at or below their lowest open.
     */
    private boolean isBreakoutAfterDrop( int index )   // companion
    {
        // The bars read reach only index - 3, while the guard asks for index of at least 4.
        if( index - 3 - 1 < 0 || index >= bars.size() )
            return false;

        int shadowCheck = 0;
        for( int i = 3 - 1; i >= 0 ; --i )
        {
            int v = ( roundPrice( bars.get( index - 1 - i ).getClose() ) >= roundPrice( bars.get( index - 1 - i ).getOpen() ) ) ? 1: 0;
            shadowCheck += v;
        }

        if( shadowCheck < 3 )
            return false;

        float max = roundPrice( bars.get( index - 1 ).getClose() );
        // Starting from index - 1 and looping over index - 2 and index - 3 covers the same three
        // bars as the count above.
        for( int i = index-2; i > index - 4; --i )
        {
            float val = roundPrice( bars.get( i ).getClose() );

            if( max < val )
                max = val;
        }

        float min = roundPrice( bars.get( index - 1 ).getOpen() );
        for( int i = index-2; i > index - 4; --i )
        {
            float val = roundPrice( bars.get( i ).getOpen() );

            if( min > val )
                min = val;
        }

        boolean matched = shadowCheck >= 3 &&
            ( roundPrice( bars.get( index ).getOpen() ) > roundPrice( bars.get( index ).getClose() ) ) &&
            ( roundPrice( bars.get( index ).getOpen() ) >= max ) &&
            ( roundPrice( bars.get( index ).getClose() ) <= min );
        if( ! matched )
            return false;

        return true;
    }

    /**
     * Mirror of isBreakAboveHighs: bar index - 1 sets a new high, and its low lies more than 2
     * percent above the highs of both neighbours.
     */
    private boolean isGapAboveHighs( int index )   // companion
    {
        if( index - 1 - 20 < 0 || index >= bars.size() )
            return false;

        if( ! isRisingHighs( 1, 20, index ) )
            return false;

        boolean matched = ( roundPrice( bars.get( index - 1 ).getLow() ) > roundPrice( bars.get( index ).getHigh() ) * 1.02f ) &&
            ( roundPrice( bars.get( index - 1 ).getLow() ) > roundPrice( bars.get( index - 2 ).getHigh() ) * 1.02f );
        if( ! matched )
            return false;

        return true;
    }

    /**
     * Mirror of isNarrowRangeBreak, using a new 20-bar low and a strong down bar; the 1.03 spread
     * limit applies to every market here.
     */
    private boolean isNarrowRangeBreakdown( int index )   // companion
    {
        float ratio = 1.03f;
        float ratio2 = (Quadetec.isUsMarket() || Quadetec.isChinaMarket())? .03f: 0.02f;

        if( index - 1 - 5 - 20 < 0 || index >= bars.size() )
            return false;

        boolean fallingLows = isFallingLows( 0, 20, index );
        if( ! fallingLows )
            return false;

        float max = averageValue( 1, 5, index );
        for( int i = index - 1; i > index - 20; --i )
        {
            // average of the range.
            float val = averageValue( 1, 5, i );

            if( max < val )
                max = val;
        }

        float min = averageValue( 1, 5, index );
        for( int i = index - 1; i > index - 20; --i )
        {
            // average of the range.
            float val = averageValue( 1, 5, i );

            if( min > val )
                min = val;
        }

        boolean matched = ( max / min < ratio ) &&
            fallingLows &&
            ( roundPrice( bars.get( index ).getOpen() ) - roundPrice( bars.get( index ).getClose() ) > roundPrice( bars.get( index - 1 ).getClose() ) * ratio2 );
        if( ! matched )
            return false;

        return true;
    }

    /**
     * True when bar index sets a new high above its 20 predecessors and its upper shadow, the high
     * minus the larger of open and close, exceeds ratio of the previous close.
     */
    private boolean isUpperShadowSpike( int index )   // companion
    {
        if( index - 20 < 0 || index >= bars.size() )
            return false;

        if( ! isRisingHighs( 0, 20, index ) )
            return false;

        float ratio = (Quadetec.isUsMarket() || Quadetec.isChinaMarket())? .05f: 0.02f;
        float close = roundPrice( bars.get( index ).getClose() );
        float open = roundPrice( bars.get( index ).getOpen() );
        float closeOneBack = roundPrice( bars.get( index - 1 ).getClose() );
        float high = roundPrice( bars.get( index ).getHigh() );
        float upperShadow = ( close >= open )? ( high - close ): ( high - open );

        boolean matched = ( upperShadow > closeOneBack * ratio );
        if( ! matched )
            return false;

        return true;
    }

    /**
     * Mirror of isLowBaseRebound: a strong down bar at index - 3 is followed by three bars that
     * stay at or above its low and at or below its body midpoint.
     */
    private boolean isLowBreakRebound( int index )   // companion
    {
        if( index - 4 < 0 || index >= bars.size() )
            return false;

        float ratio = (Quadetec.isUsMarket() || Quadetec.isChinaMarket())? .03f: 0.02f;

        float lowestLow = roundPrice( bars.get( index ).getLow() );
        // The loop covers index - 1 and index - 2, so the extremes span three bars together with
        // index.
        for( int i = 1; i < 3; ++i )
        {
            float val = roundPrice( bars.get( index - i ).getLow() );

            if( lowestLow > val )
                lowestLow = val;
        }

        float highestHigh = roundPrice( bars.get( index ).getHigh() );
        for( int i = 1; i < 3; ++i )
        {
            float val = roundPrice( bars.get( index - i ).getHigh() );

            if( highestHigh < val )
                highestHigh = val;
        }

        boolean bCond1 = false, bCond2 = false, bCond3 = false;
        float bodyDrop = 0f;
        float closeThreeBack = roundPrice( bars.get( index - 3 ).getClose() );
        float openThreeBack = roundPrice( bars.get( index - 3 ).getOpen() );
        float closeFourBack = roundPrice( bars.get( index - 4 ).getClose() );
        float lowThreeBack = roundPrice( bars.get( index - 3 ).getLow() );

        bodyDrop = openThreeBack - closeThreeBack;

        bCond1 = ( bodyDrop > closeFourBack * ratio );
        bCond2 = ( lowestLow >= lowThreeBack );
        // Example: an open of 10.40 and a close of 10.00 three back cap the highest high at 10.20.
        bCond3 = ( highestHigh <= ( openThreeBack + closeThreeBack ) / 2 );

        return bCond1 && bCond2 && bCond3;
    }

    /**
     * True when bar index sets a new low, is an up bar whose high is at or below the previous low,
     * and has a body smaller than both previous bodies. Since close - open is positive, both
     * earlier bars must have closed below their opens.
     */
    private boolean isInsideBarBearish( int index )   // companion
    {
        if( index - 20 < 0 || index >= bars.size() )
            return false;

        if( ! isFallingLows( 0, 20, index ) )
            return false;

        float close = roundPrice( bars.get( index ).getClose() );
        float open = roundPrice( bars.get( index ).getOpen() );
        float high = roundPrice( bars.get( index ).getHigh() );
        float closeOneBack = roundPrice( bars.get( index - 1 ).getClose() );
        float openOneBack = roundPrice( bars.get( index - 1 ).getOpen() );
        float lowOneBack = roundPrice( bars.get( index - 1 ).getLow() );
        float openTwoBack = roundPrice( bars.get( index - 2 ).getOpen() );
        float closeTwoBack = roundPrice( bars.get( index - 2 ).getClose() );

        boolean matched = ( ( close > open ) && ( high <= lowOneBack ) && ( close - open < openOneBack - closeOneBack ) && ( close - open < openTwoBack - closeTwoBack ) );
        if( ! matched )
            return false;

        return true;
    }

    /**
     * Mirror of isPullbackReversal: bar index - 2 sets a new high as an up bar, bar index - 1 is a
     * down bar inside its range, and bar index is a strong down bar closing at or below the low
     * two back.
     */
    private boolean isLowerHighBreak( int index )   // companion
    {
        if( index - 2 - 20 < 0 || index >= bars.size() )
            return false;

        if( ! isRisingHighs( 2, 20, index ) )
            return false;

        float ratio = (Quadetec.isUsMarket() || Quadetec.isChinaMarket())? 0.03f: 0.02f;
        float openTwoBack = roundPrice( bars.get( index - 2 ).getOpen() );
        float closeTwoBack = roundPrice( bars.get( index - 2 ).getClose() );
        float highOneBack = roundPrice( bars.get( index - 1 ).getHigh() );
        float highTwoBack = roundPrice( bars.get( index - 2 ).getHigh() );
        float lowOneBack = roundPrice( bars.get( index - 1 ).getLow() );
        float lowTwoBack = roundPrice( bars.get( index - 2 ).getLow() );
        float closeOneBack = roundPrice( bars.get( index - 1 ).getClose() );
        float openOneBack = roundPrice( bars.get( index - 1 ).getOpen() );
        float close = roundPrice( bars.get( index ).getClose() );
        float open = roundPrice( bars.get( index ).getOpen() );

        boolean matched =
            (
                ( closeTwoBack > openTwoBack ) &&
                ( highOneBack <= highTwoBack ) &&
                ( lowOneBack >= lowTwoBack ) &&
                ( openOneBack > closeOneBack ) &&
                ( ( open - close ) > closeOneBack * ratio ) &&
                ( close <= lowTwoBack )
            );

        if( ! matched )
            return false;

        return true;
    }

    /**
     * Rounds a price to three decimals, half up, working on the exact binary value of the double.
     * The added 1e-5 lifts values whose float form sits just below a half-way point, so a stored
     * 2.0005 gives 2.001 whichever side of the decimal its float falls on. The returned float is
     * the nearest float to the rounded decimal.
     */
    public float roundPrice( float n )
    {
        BigDecimal bn = new BigDecimal( (double) n + 1e-5f );
        bn = bn.setScale( 3, BigDecimal.ROUND_HALF_UP );

        return bn.floatValue();
    }

}
