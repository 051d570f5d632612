/*
 * Builds query-expression text for a candlestick and equation screener. From a run of price bars
 * plus per-bar choices, it produces conditions on named fields such as "D0LAST", joins them with "
 * and ", and appends an optional template equation. buildConditionString drives the bar loop and
 * hands each enabled feature to the build helpers, which all go through formatRange and
 * expandRange to turn a locally computed value into an exact, banded or one-sided comparison. A
 * second path works on "&"-joined string keys: showCriteriaDialog stores a key in PreferenceStore
 * and notifies the single static listener, while buildTrendCriteria, buildAdvancedCriteria and
 * hasTrendCriteria parse such keys for a timeframe index.
 */
package com.quadetec.android.quadetec.data.equationscreener;

import android.content.Context;
import android.content.DialogInterface;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.trend.TrendCriteria;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.ui.candlestick.AdvancedConditionActivity;
import com.quadetec.android.quadetec.ui.candlestick.AdvancedCriteriaActivity;
import com.quadetec.android.quadetec.ui.candlestick.AdvancedItem;
import com.quadetec.android.quadetec.ui.util.ChoiceExpandableListView;
import com.quadetec.android.q98.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * Every member is static, so the listener and the tables are shared by all callers in the process,
 * and nothing here needs an instance.
 */
public class EquationScreenerCriteria {
    /**
     * Field-name prefix per timeframe index: 0 gives "D", 1 gives "W" and 2 gives "M". Every
     * builder indexes this with its timeframe argument, so a timeframe outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException. The template and pattern tables use the same column order.
     */
    public static final String[] TIMEFRAMES =
        {
            "D", "W", "M"
        };
    public static final float[] PERCENT_THRESHOLDS_SHORT = {
        2, 5, 10
    };
    public static final float[] PERCENT_THRESHOLDS_LONG = {
        10, 25, 50
    };
    /**
     * buildConditionString picks the row by ma5Index and the column by timeframe. It replaces
     * "&COUNT" with the opi count and, in the third row only, "&VALUE" with a ratio bound. This
     * table is used when the market is US or China.
     */
    public static final String[][] CONDITION_TEMPLATES_A = {
        // 連續創新高
        {
            "MAX5(D0HIGH) >= MAX&COUNT(D0HIGH) and MIN5(D0PRC_MA20) >= MAX&COUNT(D5PRC_MA20)", "MAX5(W0HIGH) >= MAX&COUNT(W0HIGH) and MIN5(W0PRC_MA13) >= MAX&COUNT(W5PRC_MA13)", "MAX3(M0HIGH) >= MAX&COUNT(M0HIGH) and MIN3(M0PRC_MA12) >= MAX&COUNT(M3PRC_MA12)",
        },
        //连续创新低
        {
            "MIN5(D0LOW) <= MIN&COUNT(D0LOW) and MAX5(D0PRC_MA20) <= MIN&COUNT(D5PRC_MA20)", "MIN5(W0LOW) <= MIN&COUNT(W0LOW) and MAX5(W0PRC_MA13) <= MIN&COUNT(W5PRC_MA13)", "MIN3(M0LOW) <= MIN&COUNT(M0LOW) and MAX3(M0PRC_MA12) <= MIN&COUNT(M3PRC_MA12)",
        },
        // 均线纠结
        {
            "MAX&COUNT(D1PRC_MA5) / MIN&COUNT(D1PRC_MA5) < &VALUE", "MAX&COUNT(W1PRC_MA5) / MIN&COUNT(W1PRC_MA5) < &VALUE", "MAX&COUNT(M1PRC_MA6) / MIN&COUNT(M1PRC_MA6) < &VALUE",
        },
    };
    /**
     * Same rows and columns as CONDITION_TEMPLATES_A, chosen for every other market. The second
     * and third rows differ from it only by a trailing space, so the built text differs only in
     * whitespace before the closing parenthesis.
     */
    public static final String[][] CONDITION_TEMPLATES_B = {
        // 連續創新高
        {
            "MAX5(D0HIGH) >= MAX&COUNT(D0HIGH) and MIN5(D0PRC_MA20) >= MAX&COUNT(D5PRC_MA20)", "MAX5(W0HIGH) >= MAX&COUNT(W0HIGH) and MIN5(W0PRC_MA13) >= MAX&COUNT(W5PRC_MA13)", "MAX3(M0HIGH) >= MAX&COUNT(M0HIGH) and MIN3(M0PRC_MA12) >= MAX&COUNT(M3PRC_MA12)",
        },
        //连续创新低
        {
            "MIN5(D0LOW) <= MIN&COUNT(D0LOW) and MAX5(D0PRC_MA20) <= MIN&COUNT(D5PRC_MA20) ", "MIN5(W0LOW) <= MIN&COUNT(W0LOW) and MAX5(W0PRC_MA13) <= MIN&COUNT(W5PRC_MA13) ", "MIN3(M0LOW) <= MIN&COUNT(M0LOW) and MAX3(M0PRC_MA12) <= MIN&COUNT(M3PRC_MA12) ",
        },
        // 均线纠结
        {
            "MAX&COUNT(D1PRC_MA5) / MIN&COUNT(D1PRC_MA5) < &VALUE ", "MAX&COUNT(W1PRC_MA5) / MIN&COUNT(W1PRC_MA5) < &VALUE ", "MAX&COUNT(M1PRC_MA6) / MIN&COUNT(M1PRC_MA6) < &VALUE ",
        }
    };
    //組合拆解,窄幅版
    public static final String[][] CANDLE_PATTERNS_NARROW = {
        // 长红线
        { "(D0LAST - D0OPEN )> D1LAST * 0.035", "(W0LAST - W0OPEN )> W1LAST * 0.07", "(M0LAST - M0OPEN )> M1LAST * 0.1",
        }, {
            "(D0HIGH / D0LAST) < 1.005 and D0LAST >= D0OPEN and (D0OPEN - D0LOW) > D1LAST * 0.02 "
                + "and (D1HIGH / D1LAST) < 1.005 and D1LAST > D1OPEN and (D1OPEN - D1LOW) > D2LAST * 0.02",
            "(W0HIGH / W0LAST) < 1.01 and W0LAST >= W0OPEN and (W0OPEN - W0LOW) > W1LAST * 0.035 "
                + "and (W1HIGH / W1LAST) < 1.01 and W1LAST > W1OPEN and (W1OPEN - W1LOW) > W2LAST * 0.035",
            "(M0HIGH / M0LAST) < 1.015 and M0LAST >= M0OPEN and (M0OPEN - M0LOW) > M1LAST * 0.07 "
                + "and (M1HIGH / M1LAST) < 1.015 and M1LAST > M1OPEN and (M1OPEN - M1LOW) > M2LAST * 0.07",

        }, {
            "D1NEW_LO20 and (D0LAST - D0OPEN  )  > D1LAST * 0.02 and D0LAST >= D2OPEN and D0LOW >= D1HIGH "
                + "and(if( D1LAST >= D1OPEN )then( D1LAST - D1OPEN )else( D1OPEN - D1LAST )end  / D1LAST)< 0.005 and D1HIGH <= D2LOW"
                + " and (D2OPEN - D2LAST  )  > D3LAST * 0.02",
            "W1NEW_LO13 and (W0LAST - W0OPEN  )  > W1LAST * 0.035 and W0LAST >= W2OPEN and W0LOW >= W1HIGH "
                + "and (if( W1LAST >= W1OPEN )then( W1LAST - W1OPEN )else( W1OPEN - W1LAST )end  / W1LAST)< 0.01 and W1HIGH <= W2LOW"
                + " and (W2OPEN - W2LAST  )  > W3LAST * 0.035",
            "M1NEW_LO6 and (M0LAST - M0OPEN  )  > M1LAST * 0.07 and M0LAST >= M2OPEN and M0LOW >= M1HIGH "
                + "and (if( M1LAST >= M1OPEN )then( M1LAST - M1OPEN )else( M1OPEN - M1LAST )end  / M1LAST)< 0.015 and M1HIGH <= M2LOW "
                + "and (M2OPEN - M2LAST  )  > M3LAST * 0.07",
        }, {
            "LAND3( D0LAST > D0OPEN ) and LAND3( D0HIGH > D1HIGH ) and LAND3( D0LOW > D1LOW )",
            "W0LAST > W0OPEN and W1LAST > W1OPEN and W2LAST > W2OPEN "
                + "and W0HIGH > W1HIGH and W1HIGH > W2HIGH "
                + "and W0LOW > W1LOW and W1LOW > W2LOW ",
            "M0LAST > M0OPEN and M1LAST > M1OPEN and M2LAST > M2OPEN "
                + "and M0HIGH > M1HIGH and M1HIGH > M2HIGH "
                + "and M0LOW > M1LOW and M1LOW > M2LOW",
        },
        {
            "(D0LAST - D0OPEN ) > D1LAST * 0.02 and D1OPEN > D1LAST and (D2LAST - D2OPEN ) > D3LAST * 0.02 "
                + "and D0LAST > D1OPEN and D0OPEN < D1LAST and D1OPEN < D2LAST and D1LAST > D2OPEN",
            "(W0LAST - W0OPEN ) > W1LAST * 0.035 and W1OPEN > W1LAST and (W2LAST - W2OPEN ) > W3LAST * 0.035 "
                + "and W0LAST > W1OPEN and W0OPEN < W1LAST and W1OPEN < W2LAST and W1LAST > W2OPEN",
            "(M0LAST - M0OPEN ) > M1LAST * 0.07 and M1OPEN > M1LAST and (M2LAST - M2OPEN ) > M3LAST * 0.07 "
                + "and M0LAST > M1OPEN and M0OPEN < M1LAST and M1OPEN < M2LAST and M1LAST > M2OPEN",
        },
        {
            "LAND3(D1OPEN >= D1LAST )and D0LAST > D0OPEN and D0LAST >= MAX3(D1OPEN) and D0OPEN <= MIN3(D1LAST)",
            "W1OPEN >= W1LAST and W2OPEN >= W2LAST and W3OPEN >= W3LAST and W0LAST > W0OPEN and W0LAST >= MAX3(W1OPEN) and W0OPEN <= MIN3(W1LAST)",
            "M1OPEN >= M1LAST and M2OPEN >= M2LAST and M3OPEN >= M3LAST and M0LAST > M0OPEN and M0LAST >= MAX3(M1OPEN) and M0OPEN <= MIN3(M1LAST)",
        },
        {
            "D1NEW_LO20 and D0LOW > D1HIGH * 1.02 and D2LOW > D1HIGH * 1.02",
            "W1NEW_LO13 and W0LOW > W1HIGH * 1.02 and W2LOW > W1HIGH * 1.02",
            "M1NEW_LO6 and M0LOW > M1HIGH * 1.02 and M2LOW > M1HIGH * 1.02",
        }, // 均线纠结
        {
            "MAX20(D1PRC_MA5) / MIN20(D1PRC_MA5) < 1.02 and D0NEW_HI20 and (D0LAST - D0OPEN  )  > D1LAST * 0.02",
            "MAX13(W1PRC_MA5) / MIN13(W1PRC_MA5) < 1.05 and W0NEW_HI13 and (W0LAST - W0OPEN  )  > W1LAST * 0.035",
            "MAX12(M1PRC_MA6) / MIN12(M1PRC_MA6) < 1.1 and M0NEW_HI12 and (M0LAST - M0OPEN  )  > M1LAST * 0.07 ",
        },
        {
            "D0NEW_LO20 and if( D0LAST >= D0OPEN )then( D0OPEN - D0LOW )else( D0LAST - D0LOW )end  > D1LAST * 0.02 ",
            "W0NEW_LO13 and if( W0LAST >= W0OPEN )then( W0OPEN - W0LOW )else( W0LAST - W0LOW )end  > W1LAST * 0.035",
            "M0NEW_LO6 and if( M0LAST >= M0OPEN )then( M0OPEN - M0LOW )else( M0LAST - M0LOW )end  > M1LAST * 0.07",
        },
        {
            "(D3LAST - D3OPEN  )  > D4LAST * 0.02 and MAX3(D0HIGH) <= D3HIGH and MIN3(D0LAST) >= ((D3OPEN + D3LAST ) / 2 )",
            "(W3LAST - W3OPEN  )  > W4LAST * 0.035 and MAX3(W0HIGH) <= W3HIGH and MIN3(W0LAST) >= ((W3OPEN + W3LAST  )  / 2  ) ",
            "(M3LAST - M3OPEN  )  > M4LAST * 0.07 and MAX3(M0HIGH) <= M3HIGH and MIN3(M0LAST) >= ((M3OPEN + M3LAST  )  / 2  ) ",
        },
        {
            "D0NEW_HI20 and D0LAST < D0OPEN and D0LAST >= D1HIGH and (D0OPEN - D0LAST  )  < (D1LAST - D1OPEN  )  and (D0OPEN - D0LAST  )  < (D2LAST - D2OPEN  )",
            "W0NEW_HI13 and W0LAST < W0OPEN and W0LAST >= W1HIGH and (W0OPEN - W0LAST  )  < (W1LAST - W1OPEN  )  and (W0OPEN - W0LAST  )  < (W2LAST - W2OPEN  )",
            "M0NEW_HI6 and M0LAST < M0OPEN and M0LAST >= M1HIGH and (M0OPEN - M0LAST  )  < (M1LAST - M1OPEN  )  and (M0OPEN - M0LAST  )  < (M2LAST - M2OPEN  )",
        },
        {
            "D2NEW_LO20 and D2OPEN > D2LAST and D1HIGH <= D2HIGH and D1LOW >= D2LOW and D1LAST > D1OPEN and (D0LAST - D0OPEN  )  > D1LAST * 0.02 and D0LAST >= D2HIGH ",
            "W2NEW_LO13 and W2OPEN > W2LAST and W1HIGH <= W2HIGH and W1LOW >= W2LOW and W1LAST > W1OPEN and (W0LAST - W0OPEN  )  > W1LAST * 0.035 and W0LAST >= W2HIGH ",
            "M2NEW_LO6 and M2OPEN > M2LAST and M1HIGH <= M2HIGH and M1LOW >= M2LOW and M1LAST > M1OPEN and (M0LAST - M0OPEN  )  > M1LAST * 0.07 and M0LAST >= M2HIGH ",
        },
        // 长阴
        { "(D0OPEN - D0LAST ) > D1LAST * 0.035", "(W0OPEN - W0LAST ) > W1LAST * 0.07", "(M0OPEN - M0LAST ) > M1LAST * 0.1",
        }, {
            "( D0LAST / D0LOW)<1.005 and D0OPEN >= D0LAST and (D0HIGH - D0OPEN ) > D1LAST * 0.02 and ( D1LAST / D1LOW )<1.005 and D1OPEN >= D1LAST and ( D1HIGH - D1OPEN ) > D2LAST * 0.02",
            "( W0LAST / W0LOW)<1.01 and W0OPEN >= W0LAST and (W0HIGH - W0OPEN ) > W1LAST * 0.035 and ( W1LAST / W1LOW)<1.01 and W1OPEN >= W1LAST and ( W1HIGH - W1OPEN ) > W2LAST * 0.035 ",
            "( M0LAST / M0LOW)<1.015 and M0OPEN >= M0LAST and (M0HIGH - M0OPEN ) > M1LAST * 0.07 and ( M1LAST / M1LOW)<1.015 and M1OPEN >= M1LAST and ( M1HIGH - M1OPEN ) > M2LAST * 0.07 ",
        }, {
            "D1NEW_HI20 and (D0OPEN - D0LAST  )  > D1LAST * 0.02 and D0LAST <= D2OPEN and D0HIGH <= D1LOW and (if( D1LAST >= D1OPEN )then( D1LAST - D1OPEN )else( D1OPEN - D1LAST )end  / D1LAST )  < 0.005 and D1LOW >= D2HIGH and (D2LAST - D2OPEN  )  > D3LAST * 0.02",
            "W1NEW_HI13 and (W0OPEN - W0LAST  )  > W1LAST * 0.035 and W0LAST <= W2OPEN and W0HIGH <= W1LOW and (if( W1LAST >= W1OPEN )then( W1LAST - W1OPEN )else( W1OPEN - W1LAST )end  / W1LAST)  < 0.01 and W1LOW >= W2HIGH and (W2LAST - W2OPEN  )  > W3LAST * 0.035",
            "M1NEW_HI6 and (M0OPEN - M0LAST  )  > M1LAST * 0.07 and M0LAST <= M2OPEN and M0HIGH <= M1LOW and (if( M1LAST >= M1OPEN )then( M1LAST - M1OPEN )else( M1OPEN - M1LAST )end  / M1LAST)  < 0.015 and M1LOW >= M2HIGH and (M2LAST - M2OPEN  )  > M3LAST * 0.07",
        }, {
            "LAND3(D0OPEN > D0LAST ) and LAND3(D0HIGH < D1HIGH )and LAND3( D0LOW < D1LOW )",
            "W0OPEN > W0LAST and W1OPEN > W1LAST and W2OPEN > W2LAST and W0HIGH < W1HIGH and W1HIGH < W2HIGH and W0LOW < W1LOW and W1LOW < W2LOW ",
            "M0OPEN > M0LAST and M1OPEN > M1LAST and M2OPEN > M2LAST and M0HIGH < M1HIGH and M1HIGH < M2HIGH and M0LOW < M1LOW and M1LOW < M2LOW",
        }, {
            "(D0OPEN - D0LAST ) > D1LAST * 0.02 and D1LAST > D1OPEN and (D2OPEN - D2LAST ) > D3LAST * 0.02 "
                + "and D0OPEN > D1LAST and D0LAST < D1OPEN and D1LAST < D2OPEN and D1OPEN > D2LAST",
            "(W0OPEN - W0LAST ) > W1LAST * 0.035 and W1LAST > W1OPEN and (W2OPEN - W2LAST ) > W3LAST * 0.035 "
                + "and W0OPEN > W1LAST and W0LAST < W1OPEN and W1LAST < W2OPEN and W1OPEN > W2LAST ",
            "(M0OPEN - M0LAST ) > M1LAST * 0.07 and M1LAST > M1OPEN and (M2OPEN - M2LAST ) > M3LAST * 0.07 "
                + "and M0OPEN > M1LAST and M0LAST < M1OPEN and M1LAST < M2OPEN and M1OPEN > M2LAST",
        }, {
            "LAND3(D1LAST >= D1OPEN ) and D0OPEN > D0LAST and D0OPEN >= MAX3(D1LAST) and D0LAST <= MIN3(D1OPEN)",
            "W1LAST >= W1OPEN and W2LAST >= W2OPEN and W3LAST >= W3OPEN and W0OPEN > W0LAST and W0OPEN >=  MAX3(W1LAST) and W0LAST <= MIN3(W1OPEN)",
            "M1LAST >= M1OPEN and M2LAST >= M2OPEN and M3LAST >= M3OPEN and M0OPEN > M0LAST and M0OPEN >=  MAX3(M1LAST) and M0LAST <= MIN3(M1OPEN)",
        }, {
            "D1NEW_HI20 and D1LOW > D0HIGH * 1.02 and D1LOW > D2HIGH * 1.02 ",
            "W1NEW_HI13 and W1LOW > W0HIGH * 1.02 and W1LOW > W2HIGH * 1.02 ",
            "M1NEW_HI6  and M1LOW > M0HIGH * 1.02 and M1LOW > M2HIGH * 1.02 ",
        }, // 均线纠结
        {
            "MAX20(D1PRC_MA5) / MIN20(D1PRC_MA5) < 1.03 and D0NEW_LO20 and (D0OPEN - D0LAST  )  > D1LAST * 0.02",
            "MAX13(W1PRC_MA5) / MIN13(W1PRC_MA5) < 1.05 and W0NEW_LO13 and (W0OPEN - W0LAST  )  > W1LAST * 0.035",
            "MAX12(M1PRC_MA6) / MIN12(M1PRC_MA6) < 1.1 and M0NEW_LO12 and (M0OPEN - M0LAST  )  > M1LAST * 0.07",
        }, {
            "D0NEW_HI20 and if( D0LAST >= D0OPEN )then( D0HIGH - D0LAST )else( D0HIGH - D0OPEN )end  > D1LAST * 0.02",
            "W0NEW_HI13 and if( W0LAST >= W0OPEN )then( W0HIGH - W0LAST )else( W0HIGH - W0OPEN )end  > W1LAST * 0.035",
            "M0NEW_HI6 and if( M0LAST >= M0OPEN )then( M0HIGH - M0LAST )else( M0HIGH - M0OPEN )end  > M1LAST * 0.07",
        }, {
            "(D3OPEN - D3LAST  )  > D4LAST * 0.02 and MIN3(D0LOW) >= D3LOW and MAX3(D0HIGH) <= ((D3OPEN + D3LAST  ) / 2 )",
            "(W3OPEN - W3LAST  )  > W4LAST * 0.035 and MIN3(W0LOW) >= W3LOW and MAX3(W0HIGH) <= ((W3OPEN + W3LAST  ) / 2 )",
            "(M3OPEN - M3LAST  )  > M4LAST * 0.07 and MIN3(M0LOW) >= M3LOW and MAX3(M0HIGH) <= ((M3OPEN + M3LAST  ) / 2 )",
        }, {
            "D0NEW_LO20 and D0LAST > D0OPEN and D0HIGH <= D1LOW and (D0LAST - D0OPEN ) < (D1OPEN - D1LAST ) and (D0LAST - D0OPEN ) < (D2OPEN - D2LAST )",
            "W0NEW_LO13 and W0LAST > W0OPEN and W0HIGH <= W1LOW and (W0LAST - W0OPEN ) < (W1OPEN - W1LAST ) and (W0LAST - W0OPEN ) < (W2OPEN - W2LAST )",
            "M0NEW_LO6  and M0LAST > M0OPEN and M0HIGH <= M1LOW and (M0LAST - M0OPEN ) < (M1OPEN - M1LAST ) and (M0LAST - M0OPEN ) < (M2OPEN - M2LAST )",
        }, {
            "D2NEW_HI20 and D2LAST > D2OPEN and D1HIGH <= D2HIGH and D1LOW >= D2LOW and D1OPEN > D1LAST and (D0OPEN - D0LAST ) > D1LAST * 0.02 and D0LAST <= D2LOW ",
            "W2NEW_HI13 and W2LAST > W2OPEN and W1HIGH <= W2HIGH and W1LOW >= W2LOW and W1OPEN > W1LAST and (W0OPEN - W0LAST ) > W1LAST * 0.035 and W0LAST <= W2LOW ",
            "M2NEW_HI6  and M2LAST > M2OPEN and M1HIGH <= M2HIGH and M1LOW >= M2LOW and M1OPEN > M1LAST and (M0OPEN - M0LAST ) > M1LAST * 0.07 and M0LAST <= M2LOW ",
        },
    };
    // 组合拆解
    public static final String[][] CANDLE_PATTERNS_WIDE = {
        // 长红线
        { "(D0LAST - D0OPEN )> D1LAST * 0.07", "(W0LAST - W0OPEN )> W1LAST * 0.10", "(M0LAST - M0OPEN )> M1LAST * 0.15"
        },
        { "( D0HIGH / D0LAST ) < 1.001  and D0LAST >= D0OPEN and(D0OPEN - D0LOW ) > D1LAST * 0.03 and ( D1HIGH / D1LAST ) < 1.001 and D1LAST > D1OPEN and(D1OPEN - D1LOW )> D2LAST * 0.03",
            "( W0HIGH / W0LAST ) < 1.005  and W0LAST >= W0OPEN and(W0OPEN - W0LOW) > W1LAST * 0.05 and( W1HIGH / W1LAST ) < 1.005 and W1LAST > W1OPEN and (W1OPEN - W1LOW ) > W2LAST * 0.05",
            "( M0HIGH / M0LAST ) < 1.01 and M0LAST >= M0OPEN and(M0OPEN - M0LOW)> M1LAST * 0.07 and ( M1HIGH / M1LAST ) < 1.01 and M1LAST > M1OPEN and (M1OPEN - M1LOW ) > M2LAST * 0.07",
        }, //跳空长红
        {
            "D1NEW_LO15 and ( D0LAST - D0OPEN ) > D1LAST * 0.020 and D0LAST - D2LAST > ( D2OPEN - D2LAST ) * 0.5 and D0LOW >= D1HIGH * 0.995 and ( if ( D1LAST >= D1OPEN ) then ( D1LAST - D1OPEN ) else ( D1OPEN - D1LAST ) end ) < D1LAST * 0.010 and D1HIGH <= D2LOW * 1.005 and ( D2OPEN - D2LAST ) > D3LAST * 0.020",
            "W1NEW_LO13 and (W0LAST - W0OPEN ) > W1LAST * 0.05 and W0LAST >= W2OPEN and W0LOW >= W1HIGH and (if( W1LAST >= W1OPEN )then( W1LAST - W1OPEN )else( W1OPEN - W1LAST )end / W1LAST ) < 0.005 and W1HIGH <= W2LOW and ( W2OPEN - W2LAST ) > W3LAST * 0.05",
            "M1NEW_LO6  and (M0LAST - M0OPEN ) > M1LAST * 0.07 and M0LAST >= M2OPEN and M0LOW >= M1HIGH and (if( M1LAST >= M1OPEN )then( M1LAST - M1OPEN )else( M1OPEN - M1LAST )end / M1LAST ) < 0.01  and M1HIGH <= M2LOW and ( M2OPEN - M2LAST ) > M3LAST * 0.07",
        }, { "LAND3( D0LAST > D0OPEN ) and LAND3( D0HIGH > D1HIGH ) and LAND3( D0LOW > D1LOW ) and LAND3( D0LAST > D1LAST )",
            "W0LAST > W0OPEN and W1LAST > W1OPEN and W2LAST > W2OPEN and W0HIGH > W1HIGH and W1HIGH > W2HIGH and  W0LOW > W1LOW and    W1LOW > W2LOW and   W0LAST > W1LAST and   W1LAST > W2LAST ",
            "M0LAST > M0OPEN and M1LAST > M1OPEN and M2LAST > M2OPEN and M0HIGH > M1HIGH and M1HIGH > M2HIGH and  M0LOW > M1LOW and    M1LOW > M2LOW and   M0LAST > M1LAST and   M1LAST > M2LAST ",
        },
        {
            "(D0LAST - D0OPEN ) > D1LAST * 0.03 and D1OPEN > D1LAST and (D2LAST - D2OPEN ) > D3LAST * 0.03 "
                + "and D0LAST > D1OPEN and D0OPEN < D1LAST and D1OPEN < D2LAST and D1LAST > D2OPEN ",
            "(W0LAST - W0OPEN ) > W1LAST * 0.05 and W1OPEN > W1LAST and (W2LAST - W2OPEN ) > W3LAST * 0.05 "
                + "and W0LAST > W1OPEN and W0OPEN < W1LAST and W1OPEN < W2LAST and W1LAST > W2OPEN ",
            "(M0LAST - M0OPEN ) > M1LAST * 0.07 and M1OPEN > M1LAST and (M2LAST - M2OPEN ) > M3LAST * 0.07 "
                + "and M0LAST > M1OPEN and M0OPEN < M1LAST and M1OPEN < M2LAST and M1LAST > M2OPEN ", },
        {
            "LAND3(D1OPEN >= D1LAST )and D0LAST > D0OPEN and D0LAST >= MAX3(D1OPEN) and D0OPEN <= MIN3(D1LAST)",
            "W1OPEN >= W1LAST and W2OPEN >= W2LAST and W3OPEN >= W3LAST and W0LAST > W0OPEN and W0LAST >= MAX3(W1OPEN) and W0OPEN <= MIN3(W1LAST)",
            "M1OPEN >= M1LAST and M2OPEN >= M2LAST and M3OPEN >= M3LAST and M0LAST > M0OPEN and M0LAST >= MAX3(M1OPEN) and M0OPEN <= MIN3(M1LAST)",
        },
        {
            "D1NEW_LO20 and D0LOW > D1HIGH * 1.02 and D2LOW > D1HIGH * 1.02 ",
            "W1NEW_LO13 and W0LOW > W1HIGH * 1.02 and W2LOW > W1HIGH * 1.02 ",
            "M1NEW_LO6 and M0LOW > M1HIGH * 1.02 and M2LOW > M1HIGH * 1.02 ", }, // 均线纠结
        {
            "MAX20(D1PRC_MA5) / MIN20(D1PRC_MA5) < 1.03 and D0NEW_HI20 and (D0LAST - D0OPEN  )  > D1LAST * 0.03 ",
            "MAX13(W1PRC_MA5) / MIN13(W1PRC_MA5) < 1.05 and W0NEW_HI13 and (W0LAST - W0OPEN  )  > W1LAST * 0.05 ",
            "MAX12(M1PRC_MA6) / MIN12(M1PRC_MA6) < 1.07 and M0NEW_HI12 and (M0LAST - M0OPEN  )  > M1LAST * 0.07 ",
        },
        {
            "D0NEW_LO20 and if( D0LAST >= D0OPEN )then( D0OPEN - D0LOW )else( D0LAST - D0LOW )end  > D1LAST * 0.05 ",
            "W0NEW_LO13 and if( W0LAST >= W0OPEN )then( W0OPEN - W0LOW )else( W0LAST - W0LOW )end  > W1LAST * 0.1 ",
            "M0NEW_LO6 and if( M0LAST >= M0OPEN )then( M0OPEN - M0LOW )else( M0LAST - M0LOW )end  > M1LAST * 0.15 ",
        },
        {
            "(D3LAST - D3OPEN  )  > D4LAST * 0.03 and MAX3(D0HIGH) <= D3HIGH and MIN3(D0LOW) >= ((D3OPEN + D3LAST  )  / 2  ) ",
            "(W3LAST - W3OPEN  )  > W4LAST * 0.05 and MAX3(W0HIGH) <= W3HIGH and MIN3(W0LOW) >= ((W3OPEN + W3LAST  )  / 2  ) ",
            "(M3LAST - M3OPEN  )  > M4LAST * 0.07 and MAX3(M0HIGH) <= M3HIGH and MIN3(M0LOW) >= ((M3OPEN + M3LAST  )  / 2  ) ",
        },
        {
            "D0NEW_HI20 and D0LAST < D0OPEN and D0LOW >= D1HIGH and (D0OPEN - D0LAST  )  < (D1LAST - D1OPEN  )  and (D0OPEN - D0LAST  )  < (D2LAST - D2OPEN  )",
            "W0NEW_HI13 and W0LAST < W0OPEN and W0LOW >= W1HIGH and (W0OPEN - W0LAST  )  < (W1LAST - W1OPEN  )  and (W0OPEN - W0LAST  )  < (W2LAST - W2OPEN  )",
            "M0NEW_HI6 and M0LAST < M0OPEN and M0LOW >= M1HIGH and (M0OPEN - M0LAST  )  < (M1LAST - M1OPEN  )  and (M0OPEN - M0LAST  )  < (M2LAST - M2OPEN  )",
        },
        {
            "D2NEW_LO20 and D2OPEN > D2LAST and D1HIGH <= D2HIGH and D1LOW >= D2LOW and D1LAST > D1OPEN and (D0LAST - D0OPEN  )  > D1LAST * 0.03 and D0LAST >= D2HIGH ",
            "W2NEW_LO13 and W2OPEN > W2LAST and W1HIGH <= W2HIGH and W1LOW >= W2LOW and W1LAST > W1OPEN and (W0LAST - W0OPEN  )  > W1LAST * 0.05 and W0LAST >= W2HIGH ",
            "M2NEW_LO6  and M2OPEN > M2LAST and M1HIGH <= M2HIGH and M1LOW >= M2LOW and M1LAST > M1OPEN and (M0LAST - M0OPEN  )  > M1LAST * 0.07 and M0LAST >= M2HIGH ",
        },
        // 长阴
        {  "(D0OPEN - D0LAST ) > D1LAST * 0.07", "(W0OPEN - W0LAST ) > W1LAST * 0.10", "(M0OPEN - M0LAST ) > M1LAST * 0.15",
        }, {
            "( D0LAST / D0LOW)<1.001 and D0OPEN >= D0LAST and (D0HIGH - D0OPEN ) > D1LAST * 0.03 and ( D1LAST / D1LOW )< 1.001 and D1OPEN >= D1LAST and ( D1HIGH - D1OPEN ) > D2LAST * 0.03 ",
            "( W0LAST / W0LOW)<1.005 and W0OPEN >= W0LAST and (W0HIGH - W0OPEN ) > W1LAST * 0.05 and ( W1LAST / W1LOW )< 1.005 and W1OPEN >= W1LAST and ( W1HIGH - W1OPEN ) > W2LAST * 0.05 ",
            "( M0LAST / M0LOW)<1.01  and M0OPEN >= M0LAST and (M0HIGH - M0OPEN ) > M1LAST * 0.07 and ( M1LAST / M1LOW )< 1.01  and M1OPEN >= M1LAST and ( M1HIGH - M1OPEN ) > M2LAST * 0.07 ",
        }, //跳空长阴
        {
            "D1NEW_HI15 and ( D0OPEN - D0LAST ) > D1LAST * 0.020 and D0LAST - D2OPEN < ( D2LAST - D2OPEN ) * 0.5 and D0HIGH <= D1LOW * 1.005 and ( if ( D1LAST >= D1OPEN ) then ( D1LAST - D1OPEN ) else ( D1OPEN - D1LAST ) end ) < D1LAST * 0.010 and D1LOW >= D2HIGH * 0.995 and ( D2LAST - D2OPEN ) > D3LAST * 0.020",
            "W1NEW_HI13 and (W0OPEN - W0LAST )  > W1LAST * 0.05 and W0LAST <= W2OPEN and W0HIGH <= W1LOW and (if( W1LAST >= W1OPEN )then( W1LAST - W1OPEN )else( W1OPEN - W1LAST )end  / W1LAST )  < 0.005 and W1LOW >= W2HIGH and (W2LAST - W2OPEN  )  > W3LAST * 0.05",
            "M1NEW_HI6  and (M0OPEN - M0LAST )  > M1LAST * 0.07 and M0LAST <= M2OPEN and M0HIGH <= M1LOW and (if( M1LAST >= M1OPEN )then( M1LAST - M1OPEN )else( M1OPEN - M1LAST )end  / M1LAST )  < 0.01  and M1LOW >= M2HIGH and (M2LAST - M2OPEN  )  > M3LAST * 0.07",
        },
        {
            "LAND3(D0OPEN > D0LAST ) and LAND3(D0HIGH < D1HIGH )and LAND3( D0LOW < D1LOW )and LAND3( D0LAST < D1LAST )",
            "W0OPEN > W0LAST and W1OPEN > W1LAST and W2OPEN > W2LAST and W0HIGH < W1HIGH and W1HIGH < W2HIGH and W0LOW < W1LOW and W1LOW < W2LOW and W0LAST < W1LAST and W1LAST < W2LAST",
            "M0OPEN > M0LAST and M1OPEN > M1LAST and M2OPEN > M2LAST and M0HIGH < M1HIGH and M1HIGH < M2HIGH and M0LOW < M1LOW and M1LOW < M2LOW and M0LAST < M1LAST and M1LAST < M2LAST",
        }, {
            "(D0OPEN - D0LAST ) > D1LAST * 0.03 and D1LAST > D1OPEN and (D2OPEN - D2LAST ) > D3LAST * 0.03 "
                + "and D0OPEN > D1LAST and D0LAST < D1OPEN and D1LAST < D2OPEN and D1OPEN > D2LAST ",
            "(W0OPEN - W0LAST ) > W1LAST * 0.05 and W1LAST > W1OPEN and (W2OPEN - W2LAST ) > W3LAST * 0.05 "
                + "and W0OPEN > W1LAST and W0LAST < W1OPEN and W1LAST < W2OPEN and W1OPEN > W2LAST ",
            "(M0OPEN - M0LAST ) > M1LAST * 0.07 and M1LAST > M1OPEN and (M2OPEN - M2LAST ) > M3LAST * 0.07 "
                + "and M0OPEN > M1LAST and M0LAST < M1OPEN and M1LAST < M2OPEN and M1OPEN > M2LAST ", },
        {
            "LAND3(D1LAST >= D1OPEN ) and D0OPEN > D0LAST and D0OPEN >= MAX3(D1LAST) and D0LAST <= MIN3(D1OPEN)",
            "W1LAST >= W1OPEN and W2LAST >= W2OPEN and W3LAST >= W3OPEN and W0OPEN > W0LAST and W0OPEN >=  MAX3(W1LAST) and W0LAST <= MIN3(W1OPEN)",
            "M1LAST >= M1OPEN and M2LAST >= M2OPEN and M3LAST >= M3OPEN and M0OPEN > M0LAST and M0OPEN >=  MAX3(M1LAST) and M0LAST <= MIN3(M1OPEN)",
        },
        {
            "D1NEW_HI20 and D1LOW > D0HIGH * 1.02 and D1LOW > D2HIGH * 1.02 ",
            "W1NEW_HI13 and W1LOW > W0HIGH * 1.02 and W1LOW > W2HIGH * 1.02 ",
            "M1NEW_HI6  and M1LOW > M0HIGH * 1.02 and M1LOW > M2HIGH * 1.02 ",
        }, // 均线纠结
        {
            "MAX20(D1PRC_MA5) / MIN20(D1PRC_MA5) < 1.03 and D0NEW_LO20 and (D0OPEN - D0LAST  )  > D1LAST * 0.03",
            "MAX13(W1PRC_MA5) / MIN13(W1PRC_MA5) < 1.05 and W0NEW_LO13 and (W0OPEN - W0LAST  )  > W1LAST * 0.05",
            "MAX12(M1PRC_MA6) / MIN12(M1PRC_MA6) < 1.07 and M0NEW_LO12 and (M0OPEN - M0LAST  )  > M1LAST * 0.07",
        },
        {
            "D0NEW_HI20 and if( D0LAST >= D0OPEN )then( D0HIGH - D0LAST )else( D0HIGH - D0OPEN )end  > D1LAST * 0.05 ",
            "W0NEW_HI13 and if( W0LAST >= W0OPEN )then( W0HIGH - W0LAST )else( W0HIGH - W0OPEN )end  > W1LAST * 0.1 ",
            "M0NEW_HI6 and if( M0LAST >= M0OPEN )then( M0HIGH - M0LAST )else( M0HIGH - M0OPEN )end  > M1LAST * 0.15 ",
        },
        {
            "(D3OPEN - D3LAST  )  > D4LAST * 0.03 and MIN3(D0LOW) >= D3LOW and MAX3(D0HIGH) <= ((D3OPEN + D3LAST ) / 2 )",
            "(W3OPEN - W3LAST  )  > W4LAST * 0.05 and MIN3(W0LOW) >= W3LOW and MAX3(W0HIGH) <= ((W3OPEN + W3LAST ) / 2 )",
            "(M3OPEN - M3LAST  )  > M4LAST * 0.07 and MIN3(M0LOW) >= M3LOW and MAX3(M0HIGH) <= ((M3OPEN + M3LAST ) / 2 )",
        },
        {
            "D0NEW_LO20 and D0LAST > D0OPEN and D0HIGH <= D1LOW and (D0LAST - D0OPEN ) < (D1OPEN - D1LAST ) and (D0LAST - D0OPEN ) < (D2OPEN - D2LAST )",
            "W0NEW_LO13 and W0LAST > W0OPEN and W0HIGH <= W1LOW and (W0LAST - W0OPEN ) < (W1OPEN - W1LAST ) and (W0LAST - W0OPEN ) < (W2OPEN - W2LAST )",
            "M0NEW_LO6  and M0LAST > M0OPEN and M0HIGH <= M1LOW and (M0LAST - M0OPEN ) < (M1OPEN - M1LAST ) and (M0LAST - M0OPEN ) < (M2OPEN - M2LAST )",
        },
        {
            "D2NEW_HI20 and D2LAST > D2OPEN and D1HIGH <= D2HIGH and D1LOW >= D2LOW and D1OPEN > D1LAST and (D0OPEN - D0LAST ) > D1LAST * 0.03 and D0LAST <= D2LOW ",
            "W2NEW_HI13 and W2LAST > W2OPEN and W1HIGH <= W2HIGH and W1LOW >= W2LOW and W1OPEN > W1LAST and (W0OPEN - W0LAST ) > W1LAST * 0.05 and W0LAST <= W2LOW ",
            "M2NEW_HI6  and M2LAST > M2OPEN and M1HIGH <= M2HIGH and M1LOW >= M2LOW and M1OPEN > M1LAST and (M0OPEN - M0LAST ) > M1LAST * 0.07 and M0LAST <= M2LOW ",
        },
    };

    /**
     * Single-method callback fired by showCriteriaDialog after the user confirms a selection that
     * differs from the stored one.
     */
    public interface CriteriaChangeListener {
        /**
         * Receives the new "&"-joined key that was just written to PreferenceStore, or an empty
         * string when nothing was checked.
         */
        void onChanged(String key);
    }

    /**
     * Only one listener is held: setChangeListener replaces it, and a null value means the dialog
     * saves without notifying anyone. Being static, it outlives any single dialog.
     */
    static CriteriaChangeListener changeListener;

    /**
     * 將K線數值乘上乘數後除以 10
     */
    public static float scaleValue(float value, float multiplier) {
        // Example: value 25 with multiplier 2 gives 25 * 2 / 10 = 5. The build helpers below feed
        // results in this unit to formatRange.
        return value * multiplier / 10;
    }

    /**
     * Walks data from its last index down to 0 and, for each non-empty item i, reads five choices
     * from criteria[i]: upper shadow, body, colour, lower shadow and percent change. Columns 0, 1,
     * 3 and 4 are enabled by a value below 3, which also serves as the formatRange type; column 2
     * is enabled by a value below 2. Conditions within a bar, and then the bars themselves, are
     * joined with " and ", so bars appear in descending index order. criteria needs at least
     * data.length rows of five entries. Returns an empty string, never null, when nothing is
     * selected.
     */
    public static String buildConditionString(CandlestickData.CandlestickItem[] data, int timeframe, float multiplier, int[][] criteria,
        int ma5Index, int opi, int ma5Percent) {
        // Stays null until the first condition is appended; that is how each later piece knows
        // whether to prefix " and ".
        String result = null;
        for (int i = data.length - 1; i >= 0; i--) {
            // Empty items add no condition but still keep their index, so field names follow the
            // bar's position (for example D3) rather than a count of non-empty bars.
            if (!data[i].isEmpty()) {
                String condition = null;
                // 下一根有效K線的位置, 沒有則為 -1
                int nextIndex = -1;
                // Searches only higher indexes for the next non-empty item, whose close becomes
                // the divisor in the shadow and body ratios. Example: with items 1 and 2 empty,
                // bar 0 divides by D3LAST. When no such item is found, the builders fall back to i
                // + 1.
                for (int j = i + 1; j < data.length; j++) {
                    if (!data[j].isEmpty()) {
                        nextIndex = j;
                        break;
                    }
                }
                // 上影线
                if (criteria[i][0] < 3) {
                    // This is the first feature checked, so condition is still null here and needs
                    // no " and " prefix. Each following block appends the separator only when
                    // something came before it.
                    condition = buildUpperShadow(timeframe, i, nextIndex, data, multiplier, criteria[i][0]);
                }
                // 實體線(開收盤之差)
                if (criteria[i][1] < 3) {
                    if (condition != null) {
                        condition += " and ";
                    } else {
                        condition = "";
                    }
                    condition += buildBody(timeframe, i, nextIndex, data, multiplier, criteria[i][1]);
                }
                // 紅K線、黑K線
                if (criteria[i][2] < 2) {
                    if (condition != null) {
                        condition += " and ";
                    } else {
                        condition = "";
                    }
                    // The criteria value only enables this test; the direction written comes from
                    // the item's own close and open.
                    condition += buildCloseVsOpen(timeframe, i, data);
                }
                // 下影線(低點與開收盤中較低者之差)
                if (criteria[i][3] < 3) {
                    if (condition != null) {
                        condition += " and ";
                    } else {
                        condition = "";
                    }
                    condition += buildLowerShadow(timeframe, i, nextIndex, data, multiplier, criteria[i][3]);
                }
                // 漲跌幅
                if (criteria[i][4] < 3) {
                    if (condition != null) {
                        condition += " and ";
                    } else {
                        condition = "";
                    }
                    // Percent change passes percent=true, so its bound is not divided by 100 the
                    // way the ratio features are.
                    condition += buildPercentChange(timeframe, i, nextIndex, data, multiplier, criteria[i][4]);
                }
                // A bar whose five choices are all disabled leaves condition null and contributes
                // nothing, not even a separator.
                if (condition != null) {
                    // 組合拆解的條件中用 and 來接
                    if (result != null) {
                        result += " and ";
                    } else {
                        result = "";
                    }
                    result += condition;
                }
            }
        }
        // == Equations ==
        if (ma5Index != -1) {
            // An ma5Index of -1 means no equation. Any other value must be 0, 1 or 2, the three
            // template rows.
            if (result != null) {
                result += " and ";
            } else {
                result = "";
            }
            // Rows 0 and 1 carry only "&COUNT", so ma5Percent is not needed on this path.
            if (ma5Index < 2) {
                if (Quadetec.isUsMarket() || Quadetec.isChinaMarket()) {
                    // Example: timeframe 1, opi 10 and row 0 give "(MAX5(W0HIGH) >= MAX10(W0HIGH)
                    // and MIN5(W0PRC_MA13) >= MAX10(W5PRC_MA13))". replaceAll reads "&COUNT" as a
                    // regular expression, but it holds no metacharacters, so it matches literally,
                    // and the replacement is only digits.
                    result += "(" + CONDITION_TEMPLATES_A[ma5Index][timeframe].replaceAll("&COUNT", String.valueOf(opi)) + ")";
                } else {
                    result += "(" + CONDITION_TEMPLATES_B[ma5Index][timeframe].replaceAll("&COUNT", String.valueOf(opi)) + ")";
                }
            } else {
                // Dividing by a Float keeps this a float division; with an int 100 a percent of 3
                // would give 0. A percent of 3 gives 1.03, which "0.##" prints as "1.03", and a
                // percent of 0 prints as "1". The format always uses a dot as decimal
                // separator.
                Float difference = ma5Percent / Float.valueOf(100) + 1;
                // Row 2 also fills "&VALUE", using replace, which is literal. Example: timeframe
                // 0, opi 20 and ma5Percent 3 give "(MAX20(D1PRC_MA5) / MIN20(D1PRC_MA5) < 1.03)".
                if (Quadetec.isUsMarket() || Quadetec.isChinaMarket()) {
                    result += "("
                        + CONDITION_TEMPLATES_A[ma5Index][timeframe].replaceAll("&COUNT", String.valueOf(opi)).replace("&VALUE",
                        new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(difference)) + ")";
                } else {
                    result += "("
                        + CONDITION_TEMPLATES_B[ma5Index][timeframe].replaceAll("&COUNT", String.valueOf(opi)).replace("&VALUE",
                        new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(difference)) + ")";
                }
            }
        }
        // Callers receive "" instead of null when no bar and no equation produced text.
        if (result == null) {
            result = "";
        }
        return result;
    }

    /**
     * Example: bar 2 on the weekly timeframe with close 10 and open 9 gives "(W2LAST>=W2OPEN)". An
     * item with close equal to open falls in the >= case.
     */
    public static String buildCloseVsOpen(int timeframe, int i, CandlestickData.CandlestickItem[] data) {
        if (data[i].getClose() >= data[i].getOpen()) {
            return "(" + TIMEFRAMES[timeframe] + i + "LAST>=" + TIMEFRAMES[timeframe] + i + "OPEN)";
        } else {
            return "(" + TIMEFRAMES[timeframe] + i + "LAST<" + TIMEFRAMES[timeframe] + i + "OPEN)";
        }
    }

    // 組合拆解的條件
    public static String buildUpperShadow(int timeframe, int i, int last, CandlestickData.CandlestickItem[] data, float multiplier, int type) {
        // The query computes the upper shadow over the reference close. For bar 0 daily with next
        // bar 1 this is "(if( D0LAST>=D0OPEN )then( D0HIGH-D0LAST )else( D0HIGH-D0OPEN )end
        // /D1LAST)".
        String subquery =
            "(if( " + TIMEFRAMES[timeframe] + i + "LAST>=" + TIMEFRAMES[timeframe] + i + "OPEN )then( " + TIMEFRAMES[timeframe] + i
                + "HIGH-" + TIMEFRAMES[timeframe] + i + "LAST )else( " + TIMEFRAMES[timeframe] + i + "HIGH-" + TIMEFRAMES[timeframe] + i
                + "OPEN )end /"
                + TIMEFRAMES[timeframe] + (last == -1 ? i + 1 : last) + "LAST"
                + ")";
        // The local value is only scaled with scaleValue, not divided by the reference close.
        // Because percent is false, formatRange then divides it by 100.
        float open = scaleValue(data[i].getOpen(), multiplier);
        float close = scaleValue(data[i].getClose(), multiplier);
        float high = scaleValue(data[i].getHigh(), multiplier);
        // Upper shadow is the high minus the larger of open and close. Example: open 50, high 52
        // and close 51 at multiplier 10 stay 50, 52 and 51, so upper is 1, and type 0 gives a band
        // from 0.005 to 0.015 against the subquery.
        float upper = close >= open ? (high - close) : (high - open);
        return formatRange(upper, subquery, multiplier, false, timeframe, type);
    }

    /**
     * Same shape as buildUpperShadow, but for the body: the query takes the absolute difference
     * between open and close over the reference close.
     */
    public static String buildBody(int timeframe, int i, int last, CandlestickData.CandlestickItem[] data, float multiplier, int type) {
        String subquery =
            "(if( " + TIMEFRAMES[timeframe] + i + "LAST>=" + TIMEFRAMES[timeframe] + i + "OPEN )then( " + TIMEFRAMES[timeframe] + i
                + "LAST-" + TIMEFRAMES[timeframe] + i + "OPEN )else( " + TIMEFRAMES[timeframe] + i + "OPEN-" + TIMEFRAMES[timeframe] + i
                + "LAST )end /"
                + TIMEFRAMES[timeframe] + (last == -1 ? i + 1 : last) + "LAST"
                + ")";
        float open = scaleValue(data[i].getOpen(), multiplier);
        float close = scaleValue(data[i].getClose(), multiplier);
        // Absolute body size. Example: open 20 and close 18 at multiplier 10 give 2, which type 0
        // widens by 30% to 1.4 to 2.6 before the division by 100.
        float upper = close >= open ? (close - open) : (open - close);
        return formatRange(upper, subquery, multiplier, false, timeframe, type);
    }

    /**
     * Lower-shadow variant: the query measures from the smaller of open and close down to the low,
     * over the reference close.
     */
    public static String buildLowerShadow(int timeframe, int i, int last, CandlestickData.CandlestickItem[] data, float multiplier, int type) {
        String subquery =
            "(if( "
                + TIMEFRAMES[timeframe]
                + i
                + "LAST>="
                + TIMEFRAMES[timeframe]
                + i
                + "OPEN )then( "
                + TIMEFRAMES[timeframe]
                + i
                + "OPEN-"
                + TIMEFRAMES[timeframe]
                + i
                + "LOW )else( "
                + TIMEFRAMES[timeframe]
                + i
                + "LAST-"
                + TIMEFRAMES[timeframe]
                + i
                + "LOW )end /"
                + TIMEFRAMES[timeframe]
                + (last == -1 ? i + 1 : last)
                + "LAST" + ")";
        float open = scaleValue(data[i].getOpen(), multiplier);
        float close = scaleValue(data[i].getClose(), multiplier);
        float low = scaleValue(data[i].getLow(), multiplier);
        // Mirrors the query's if/then: for a rising or flat bar the shadow starts at the open,
        // otherwise at the close.
        float lower = close >= open ? (open - low) : (close - low);
        return formatRange(lower, subquery, multiplier, false, timeframe, type);
    }

    /**
     * Compares the PCT_CHG field directly, so no reference close enters the query.
     */
    public static String buildPercentChange(int timeframe, int i, int last, CandlestickData.CandlestickItem[] data, float multiplier, int type) {
        String subquery = TIMEFRAMES[timeframe] + i + "PCT_CHG";
        // The value compared is the item's close scaled by scaleValue. Example: close 4 at
        // multiplier 10 stays 4, and type 0 yields "D0PCT_CHG>3.6 and D0PCT_CHG<=4.4".
        float change = scaleValue(data[i].getClose(), multiplier);
        return formatRange(change, subquery, multiplier, true, timeframe, type);

    }

    /**
     * Returns {min, max} as the value times two factors, with a band that narrows as |value|
     * grows: ±50% up to 1, ±30% up to 2, ±20% up to 3 and ±10% beyond. For a negative value min is
     * the larger number; for example, -2 gives {-1.4, -2.6}.
     */
    public static float[] expandRange(float value) {
        float min;
        float max;
        // Tier edges belong to the lower tier: exactly 1 uses ±50% and exactly 3 uses ±20%.
        if (Math.abs(value) <= 1) {
            min = value * 0.5f;
            max = value * 1.5f;
        } else if (Math.abs(value) <= 2) {
            min = value * 0.7f;
            max = value * 1.3f;
        } else if (Math.abs(value) <= 3) {
            min = value * 0.8f;
            max = value * 1.2f;
        } else {
            min = value * 0.9f;
            max = value * 1.1f;
        }
        return new float[] {
            min, max
        };
    }

    /**
     * 組合拆解的比較條件
     * 0: 介於範圍內, 1: 大於等於, 2: 小於等於
     */
    private static String formatRange(float value, String subquery, float multiplier, boolean percent, int sub_timeframe, int type) {
        // value arrives in scaleValue units. With percent false every bound is divided by 100;
        // with percent true it is used unchanged. Types other than 0, 1 and 2 produce an empty
        // string.
        switch (type) {
            case 2: {
                // Example: value 1 with percent false gives subquery + "<=0.01". Case 1 builds the
                // same text with ">=".
                return subquery + "<=" + (percent ? value : value / 100);
            }
            case 1: {
                return subquery + ">=" + (percent ? value : value / 100);
            }
            case 0: {
                // Only the sign of value picks the branch, and zero gets an exact test rather than
                // a band.
                if (value > 0) {
                    float[] range = expandRange(value);
                    float lower = range[0];
                    float upper = range[1];
                    if (!percent) {
                        lower /= 100;
                        upper /= 100;
                    }
                    // Floats are appended with Float.toString, so a bound below 0.001 prints in
                    // exponent form. A value of 0.05 gives the band 0.025 to 0.075, and after the
                    // division by 100 the bounds print as 2.5E-4 and 7.5E-4. The two halves are
                    // joined by " and ", as elsewhere.
                    // The lower bound is exclusive and the upper bound is inclusive.
                    return subquery + ">" + lower + " and " + subquery + "<=" + upper;
                } else if (value < 0) {
                    // For negatives, expandRange returns the bound nearer zero first; for example,
                    // -2 gives -1.4 and then -2.6.
                    float[] range = expandRange(value);
                    float lower = range[0];
                    float upper = range[1];
                    if (!percent) {
                        lower /= 100;
                        upper /= 100;
                    }
                    // Here upper holds the more negative bound. With percent true and value -2
                    // this yields ">=-2.6 and " + subquery + "<-1.4". As in the positive branch,
                    // the bound nearer zero is exclusive and the far one inclusive.
                    return subquery + ">=" + upper + " and " + subquery + "<" + lower;
                } else {
                    // For zero, expandRange would return {0, 0}, and ">0 and <=0" can never hold,
                    // so the field is pinned to exactly 0 instead.
                    return subquery + "==0";
                }
            }
            default: {
                return "";
            }
        }
    }

    /**
     * Replaces any previous listener; passing null stops notifications.
     */
    public static void setChangeListener(CriteriaChangeListener listener) {
        changeListener = listener;
    }

    /**
     * Shows a multi-choice dialog of trend criteria groups and pre-checks the choices whose keys
     * appear in the value stored under preferenceName. On OK it builds the new selection from
     * TrendCriteria.buildFilterKey keys joined by "&". The preference is written, and the listener
     * called, only when the new string differs from the stored one.
     */
    public static void showCriteriaDialog(final Context context, final String preferenceName) {
        final ChoiceExpandableListView dialog = new ChoiceExpandableListView(context);
        // Group labels. children holds one string array per label in the same order, because the
        // group index is what buildFilterKey receives.
        String[] parents = context.getResources().getStringArray(R.array.TrendSearchCriteria);
        String[][] children = {
            context.getResources().getStringArray(R.array.Market), context.getResources().getStringArray(R.array.Price),
            context.getResources().getStringArray(R.array.Revenue), context.getResources().getStringArray(R.array.OPM),
            context.getResources().getStringArray(R.array.EPS), context.getResources().getStringArray(R.array.GR_EPS),
            context.getResources().getStringArray(R.array.GR_OP), context.getResources().getStringArray(R.array.ROE_Yt),
            context.getResources().getStringArray(R.array.PE_Ratio),
        };
        // Read once before the dialog is built; both the pre-check loop and the change test in the
        // OK handler compare against this value.
        final String previousResult = PreferenceStore.getInstance(context).getString(preferenceName);
        dialog.setTitle(R.string.Kline_search_Considerations);
        // The boolean array has one entry per child group, in the same order as children.
        dialog.setItems(parents, children, new boolean[] {
            true, true, false, false, false, false, false, false, true,
        }).setPositiveButton(R.string.alert_dialog_ok, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Starts empty, so confirming with nothing checked saves "", which counts as a
                // change when something was stored before.
                String result = "";
                // The list index is the group and the array index is the child. Both go into
                // buildFilterKey in that order, matching the pre-check loop below.
                List<boolean[]> data = dialog.getResult();
                if (data != null) {
                    for (int j = 0; j < data.size(); j++) {
                        boolean[] detail = data.get(j);
                        for (int k = 0; k < detail.length; k++) {
                            if (detail[k]) {
                                String key = TrendCriteria.buildFilterKey(j, k);
                                if (result.length() == 0) {
                                    result = key;
                                } else {
                                    result += "&" + key;
                                }
                            }
                        }
                    }
                }
                // Skips both the write and the callback when the selection is unchanged, so
                // confirming without edits does not notify the listener.
                if (!previousResult.equals(result)) {
                    PreferenceStore.getInstance(context).putString(preferenceName, result);
                    if (changeListener != null) {
                        changeListener.onChanged(result);
                    }
                }
            }
        });
        // Runs after the OK handler is attached and before showDialog, so the dialog opens with
        // the stored choices checked.
        for (int i = 0; i < children.length; i++) {
            for (int j = 0; j < children[i].length; j++) {
                String keyString = TrendCriteria.buildFilterKey(i, j);
                // Uses a substring test on the stored string rather than splitting it on "&".
                dialog.setChildChecked(i, j, previousResult.contains(keyString));
            }
        }
        dialog.showDialog();

    }

    /**
     * Turns an "&"-joined key into conditions joined by " and ". Each item must have exactly three
     * "#"-separated parts: the first and third are parsed as integers and passed, with timeframe,
     * to TrendCriteria.buildFilterCondition, and the middle part is ignored. Example:
     * "1#a#2&3#b#0" yields condition(1, 2) and condition(3, 0). Items with any other part count
     * are skipped.
     */
    public static String buildTrendCriteria(String key, int timeframe) {
        // An empty key splits into one empty item, which has one part and is skipped, so the
        // result is "".
        String[] filters = key.split("&");
        String result = "";
        for (int i = 0; i < filters.length; i++) {
            String[] detail = filters[i].split("#");
            if (detail.length == 3) {
                // Integer.valueOf throws NumberFormatException on a non-numeric part, and it is
                // not caught here.
                int major = Integer.valueOf(detail[0]);
                int minor = Integer.valueOf(detail[2]);
                if (result.length() == 0) {
                    result = TrendCriteria.buildFilterCondition(major, minor, timeframe);
                } else {
                    result += " and " + TrendCriteria.buildFilterCondition(major, minor, timeframe);
                }

            }
        }
        return result;
    }

    /**
     * Expands each "&"-separated item through parseAdvancedItem and joins the non-empty results
     * with " and ". A null or empty key gives "".
     */
    public static String buildAdvancedCriteria(String key, int timeframe) {
        if (key != null && key.length() > 0) {
            String[] filters = key.split("&");
            String result = "";
            for (String item : filters) {
                String condition = parseAdvancedItem(item, timeframe);
                // Items that parse to "" are dropped without leaving a separator: type F, an
                // unknown code, both bounds "N", or a malformed item.
                if (condition.length() > 0) {
                    if (result.length() == 0) {
                        result = condition;
                    } else {
                        result += " and " + condition;
                    }
                }
            }
            return result;
        } else {
            return "";
        }
    }

    /**
     * True when at least one "&"-separated item starts with "T"; a null or empty key gives false.
     */
    public static boolean hasTrendCriteria(String key) {
        if (key != null && key.length() > 0) {
            String[] filters = key.split("&");
            for (String item : filters) {
                if (item.startsWith("T")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Parses one item of the form TYPE#CODE or TYPE#CODE_MIN/MAX into a condition for the given
     * period index. CODE selects a criterion, and MIN and MAX are integer strings or "N" for
     * unset.
     */
    private static String parseAdvancedItem(String filterCriteria, int period) {
        try {
            // Each delimiter is found by its first occurrence. A missing "#", or a "_" with no "/"
            // after it, makes substring throw StringIndexOutOfBoundsException, which the catch
            // below turns into "".
            int delimit1 = filterCriteria.indexOf("#");
            int delimit2 = filterCriteria.indexOf("_");
            int delimit3 = filterCriteria.indexOf("/");
            String type = filterCriteria.substring(0, delimit1);
            // Type F items give no condition, whatever follows.
            if (type.equals("F")) {
                return "";
            }
            int value = 0;
            // Without "_", the code runs to the end of the item. A non-numeric code throws
            // NumberFormatException, which is not caught.
            if (delimit2 == -1) {
                value = Integer.valueOf(filterCriteria.substring(delimit1 + 1));
            } else {
                value = Integer.valueOf(filterCriteria.substring(delimit1 + 1, delimit2));
            }
            AdvancedItem criterion = null;
            // Two lookups: when Quadetec.hasChannelPager() is true, CriteriaType.fromCode maps the
            // code; otherwise the code is an index into Criterion.values().
            if (Quadetec.hasChannelPager()) {
                criterion = AdvancedCriteriaActivity.CriteriaType.fromCode(value);
            } else {
                AdvancedConditionActivity.Criterion[] criterions = AdvancedConditionActivity.Criterion.values();
                // Codes past the end give null. A negative code throws
                // ArrayIndexOutOfBoundsException, which is caught below as an
                // IndexOutOfBoundsException.
                criterion = (value >= criterions.length ? null : criterions[value]);
            }
            if (criterion == null) {
                return "";
            }
            // The label depends on the period, so the same item yields different field names per
            // timeframe.
            String keyName = criterion.getLabel(period);
            // An item without bounds becomes the bare label, used as a condition on its own.
            if (delimit2 == -1) {
                return keyName;
            }
            // MIN is the text between "_" and "/", and MAX is everything after "/"; for example,
            // "X#3_N/50" sets only a maximum.
            String min = filterCriteria.substring(delimit2 + 1, delimit3);
            String max = filterCriteria.substring(delimit3 + 1);
            // getCount2 picks the formatValue scaling used for both bounds.
            int scale = criterion.getCount2();
            // Checked in order, isEnabled before isFlagged. Enabled criteria become "LOR" + number
            // + "(" + label + ")", using max when present, else min. Flagged ones compare >=
            // against max when present, else min. Others use <= max, >= min, or both for a range.
            if (min.equals("N") && max.equals("N")) {
                return "";
            } else if (min.equals("N") && !max.equals("N")) {
                if (criterion.isEnabled()) {
                    return "LOR" + max + "(" + keyName + ")";
                } else if (criterion.isFlagged()) {
                    return keyName + " >= " + formatValue(max, scale);
                } else {
                    return keyName + " <= " + formatValue(max, scale);
                }
            } else if (!min.equals("N") && max.equals("N")) {
                if (criterion.isEnabled()) {
                    return "LOR" + min + "(" + keyName + ")";
                } else if (criterion.isFlagged()) {
                    return keyName + " >= " + formatValue(min, scale);
                } else {
                    return keyName + " >= " + formatValue(min, scale);
                }
            } else {
                if (criterion.isEnabled()) {
                    return "LOR" + max + "(" + keyName + ")";
                } else if (criterion.isFlagged()) {
                    return keyName + " >= " + formatValue(max, scale);
                } else {
                    // Example: the item "X#3_10/50" with scale 1 on a criterion that is neither
                    // enabled nor flagged gives label + " >= 0.1 and " + label + " <= 0.5".
                    return keyName + " >= " + formatValue(min, scale) + " and " + keyName
                        + " <= " + formatValue(max, scale);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // Logs the stack trace and falls through to return "".
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Turns a stored integer string into the number written into the query, by scale: scale 0
     * keeps it as is, 1 divides by 100, 2 divides by 10, and 3 multiplies by 10000 on the US
     * market or 1000 otherwise. Other scales give "". The "0.0#" pattern with US symbols keeps one
     * or two decimals and a dot separator.
     */
    private static String formatValue(String value, int scale) {
        // Parsed first for every scale, so a value that is not an integer throws
        // NumberFormatException even on the paths that then use Float.valueOf.
        Integer number = Integer.valueOf(value);
        DecimalFormat formatter = new DecimalFormat("0.0#", new DecimalFormatSymbols(Locale.US));
        switch (scale) {
            case 0: {
                // Example: "250" stays "250".
                return String.valueOf(number);
            }
            case 1: {
                // Example: "250" gives 2.5 and prints "2.5", and "5" prints "0.05".
                return formatter.format(number / 100f);
            }
            case 2: {
                // Example: "250" gives 25 and prints "25.0", because the pattern needs at least
                // one decimal.
                return formatter.format(Float.valueOf(value) / 10);
            }
            case 3: {
                // Example: "2" prints "20000.0" on the US market and "2000.0" elsewhere.
                int multiplier = Quadetec.isUsMarket() ? 10000 : 1000;
                return formatter.format(Float.valueOf(value) * multiplier);
            }
            default: {
                return "";
            }
        }
    }
}
