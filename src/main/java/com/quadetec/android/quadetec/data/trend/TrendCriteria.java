/*
 * Turns integer menu selections into condition strings for a stock screen, and turns a tagged
 * query string back into display items. The condition strings are built from and/or clauses and
 * if()then()else()end expressions. buildTrendCriteria, buildDiyCondition and buildFilterCondition
 * each return one condition. Where the column depends on the time frame, econ 0, 1 or 2 selects
 * the D, W or M column prefix. The shared mutable state is the pair of static period fields, which
 * are read fresh on each call, and no call order is required. parseCriteria reads a query split on
 * "&" and "#" and fills a caller-supplied list with CriteriaItem labels.
 */
package com.quadetec.android.quadetec.data.trend;

import android.content.Context;
import android.util.Log;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.trend.TrendDatabase.TrendSettings;
import com.quadetec.android.quadetec.ui.trend.Trend_Activity;
import com.quadetec.android.q98.AppResources;

import java.util.List;

public class TrendCriteria {
	/**
	 * Public and mutable, so a change here alters the column suffix chosen by every later
	 * buildTrendCriteria call that takes the non-trade branch.
	 */
	public static int shortPeriod = 30;
	/**
	 * Default suffix of 60 is used for every period value except the LONG ordinal; see
	 * trade_period below.
	 */
	public static int longPeriod = 60;
    /**
     * The declaration order is load-bearing: buildFilterCondition and buildFilterKey map their int
     * criteria to a constant with values()[criteria], so reordering or inserting constants changes
     * what each stored index means.
     */
    public static enum CriteriaType {
    	Market,
    	Price,
    	Revenue,
    	OPM,
    	EPS,
    	GR_EPS,
    	GR_OP,
    	ROE_Yt,
    	PE_Ratio,
    };

	/**
	 * Returns "" when trendIndex is outside 0..5, or when econ is outside 0..2, because no case
	 * assigns the query. The method never throws for such values.
	 */
	public static String buildTrendCriteria(int trendIndex, int period, int econ) {
		String query="";
		int static_period = shortPeriod;
		// Picks the numeric suffix for the non-trade branch: the LONG ordinal takes shortPeriod
		// and every other period takes longPeriod. With the defaults, LONG gives 30 and anything
		// else gives 60.
		int trade_period = (period==Trend_Activity.Period.LONG.ordinal())?shortPeriod:longPeriod;
		// The trade branch hardcodes the 60-suffixed columns in every string, so trade_period only
		// reaches passThrough here and shortPeriod/longPeriod have no effect on these strings.
		if (period==Trend_Activity.Period.TRADE.ordinal()){
			// All six trade patterns require the support and resistance slopes to differ by less
			// than 7; the if()then()else()end expression computes their absolute difference.
			// Weekly and monthly variants still test the daily D0LAST against W0/M0 levels.
			switch(trendIndex) {
			case 0:
				switch (econ) {
				case 0:
					// Both slopes above 10, and D0LAST at or above support plus 5% of the channel
					// width, while the open or the previous close was at or below that line.
					// Example: support 100, resistance 120 gives a line of 100+20*0.05 = 101. The
					// second alternative uses the shifted support D0SPT_PRICE60_1 but the current
					// width.
					query="D0SPT_SLP60>10 and D0RST_SLP60>10 and if(D0SPT_SLP60>D0RST_SLP60)then(D0SPT_SLP60-D0RST_SLP60)else(D0RST_SLP60-D0SPT_SLP60)end<7 and D0LAST>=D0SPT_PRICE60+(D0RST_PRICE60-D0SPT_PRICE60)*0.05 and (D0OPEN<=D0SPT_PRICE60+(D0RST_PRICE60-D0SPT_PRICE60)*0.05 or D1LAST<=D0SPT_PRICE60_1+(D0RST_PRICE60-D0SPT_PRICE60)*0.05)";
					break;
				case 1:
					query="W0SPT_SLP60>10 and W0RST_SLP60>10 and if(W0SPT_SLP60>W0RST_SLP60)then(W0SPT_SLP60-W0RST_SLP60)else(W0RST_SLP60-W0SPT_SLP60)end<7 and D0LAST>=W0SPT_PRICE60+(W0RST_PRICE60-W0SPT_PRICE60)*0.05 and (W0OPEN<=W0SPT_PRICE60+(W0RST_PRICE60-W0SPT_PRICE60)*0.05 or W1LAST<=W0SPT_PRICE60_1+(W0RST_PRICE60-W0SPT_PRICE60)*0.05)";
					break;

				case 2:
					query="M0SPT_SLP60>10 and M0RST_SLP60>10 and if(M0SPT_SLP60>M0RST_SLP60)then(M0SPT_SLP60-M0RST_SLP60)else(M0RST_SLP60-M0SPT_SLP60)end<7 and D0LAST>=M0SPT_PRICE60+(M0RST_PRICE60-M0SPT_PRICE60)*0.05 and (M0OPEN<=M0SPT_PRICE60+(M0RST_PRICE60-M0SPT_PRICE60)*0.05 or M1LAST<=M0SPT_PRICE60_1+(M0RST_PRICE60-M0SPT_PRICE60)*0.05)";
					break;
				}
				break;
			case 1:
				switch (econ) {
				case 0:
					// Mirror of case 0 for falling slopes below -10, measured from the resistance
					// side. With support 100 and resistance 120, the line is 120-20*0.05 = 119,
					// and D0LAST must be at or below it.
					query="D0SPT_SLP60<-10 and D0RST_SLP60<-10 and if(D0SPT_SLP60>D0RST_SLP60)then(D0SPT_SLP60-D0RST_SLP60)else(D0RST_SLP60-D0SPT_SLP60)end<7 and D0LAST<=D0RST_PRICE60-(D0RST_PRICE60-D0SPT_PRICE60)*0.05 and (D0OPEN>=D0RST_PRICE60-(D0RST_PRICE60-D0SPT_PRICE60)*0.05 or D1LAST>=D0RST_PRICE60_1-(D0RST_PRICE60-D0SPT_PRICE60)*0.05)";
					break;
				case 1:
					query="W0SPT_SLP60<-10 and W0RST_SLP60<-10 and if(W0SPT_SLP60>W0RST_SLP60)then(W0SPT_SLP60-W0RST_SLP60)else(W0RST_SLP60-W0SPT_SLP60)end<7 and D0LAST<=W0RST_PRICE60-(W0RST_PRICE60-W0SPT_PRICE60)*0.05 and (W0OPEN>=W0RST_PRICE60-(W0RST_PRICE60-W0SPT_PRICE60)*0.05 or W1LAST>=W0RST_PRICE60_1-(W0RST_PRICE60-W0SPT_PRICE60)*0.05)";
					break;

				case 2:
					query="M0SPT_SLP60<-10 and M0RST_SLP60<-10 and if(M0SPT_SLP60>M0RST_SLP60)then(M0SPT_SLP60-M0RST_SLP60)else(M0RST_SLP60-M0SPT_SLP60)end<7 and D0LAST<=M0RST_PRICE60-(M0RST_PRICE60-M0SPT_PRICE60)*0.05 and (M0OPEN>=M0RST_PRICE60-(M0RST_PRICE60-M0SPT_PRICE60)*0.05 or M1LAST>=M0RST_PRICE60_1-(M0RST_PRICE60-M0SPT_PRICE60)*0.05)";
					break;
				}
				break;
			case 2:
				switch (econ) {
				case 0:
					// Rising slopes as in case 0, but with the resistance-side test from case 1,
					// so with 100/120 the price must be at or below 119.
					query="D0SPT_SLP60>10 and D0RST_SLP60>10 and if(D0SPT_SLP60>D0RST_SLP60)then(D0SPT_SLP60-D0RST_SLP60)else(D0RST_SLP60-D0SPT_SLP60)end<7 and D0LAST<=D0RST_PRICE60-(D0RST_PRICE60-D0SPT_PRICE60)*0.05 and (D0OPEN>=D0RST_PRICE60-(D0RST_PRICE60-D0SPT_PRICE60)*0.05 or D1LAST>=D0RST_PRICE60_1-(D0RST_PRICE60-D0SPT_PRICE60)*0.05)";
					break;
				case 1:
					query="W0SPT_SLP60>10 and W0RST_SLP60>10 and if(W0SPT_SLP60>W0RST_SLP60)then(W0SPT_SLP60-W0RST_SLP60)else(W0RST_SLP60-W0SPT_SLP60)end<7 and D0LAST<=W0RST_PRICE60-(W0RST_PRICE60-W0SPT_PRICE60)*0.05 and (W0OPEN>=W0RST_PRICE60-(W0RST_PRICE60-W0SPT_PRICE60)*0.05 or W1LAST>=W0RST_PRICE60_1-(W0RST_PRICE60-W0SPT_PRICE60)*0.05)";
					break;

				case 2:
					query="M0SPT_SLP60>10 and M0RST_SLP60>10 and if(M0SPT_SLP60>M0RST_SLP60)then(M0SPT_SLP60-M0RST_SLP60)else(M0RST_SLP60-M0SPT_SLP60)end<7 and D0LAST<=M0RST_PRICE60-(M0RST_PRICE60-M0SPT_PRICE60)*0.05 and (M0OPEN>=M0RST_PRICE60-(M0RST_PRICE60-M0SPT_PRICE60)*0.05 or M1LAST>=M0RST_PRICE60_1-(M0RST_PRICE60-M0SPT_PRICE60)*0.05)";
					break;
				}
				break;
			case 3:
				switch (econ) {
				case 0:
					// Falling slopes as in case 1, but with the support-side test from case 0, so
					// with 100/120 the price must be at or above 101.
					query="D0SPT_SLP60<-10 and D0RST_SLP60<-10 and if(D0SPT_SLP60>D0RST_SLP60)then(D0SPT_SLP60-D0RST_SLP60)else(D0RST_SLP60-D0SPT_SLP60)end<7 and D0LAST>=D0SPT_PRICE60+(D0RST_PRICE60-D0SPT_PRICE60)*0.05 and (D0OPEN<=D0SPT_PRICE60+(D0RST_PRICE60-D0SPT_PRICE60)*0.05 or D1LAST<=D0SPT_PRICE60_1+(D0RST_PRICE60-D0SPT_PRICE60)*0.05)";
					break;
				case 1:
					query="W0SPT_SLP60<-10 and W0RST_SLP60<-10 and if(W0SPT_SLP60>W0RST_SLP60)then(W0SPT_SLP60-W0RST_SLP60)else(W0RST_SLP60-W0SPT_SLP60)end<7 and D0LAST>=W0SPT_PRICE60+(W0RST_PRICE60-W0SPT_PRICE60)*0.05 and (W0OPEN<=W0SPT_PRICE60+(W0RST_PRICE60-W0SPT_PRICE60)*0.05 or W1LAST<=W0SPT_PRICE60_1+(W0RST_PRICE60-W0SPT_PRICE60)*0.05)";
					break;

				case 2:
					query="M0SPT_SLP60<-10 and M0RST_SLP60<-10 and if(M0SPT_SLP60>M0RST_SLP60)then(M0SPT_SLP60-M0RST_SLP60)else(M0RST_SLP60-M0SPT_SLP60)end<7 and D0LAST>=M0SPT_PRICE60+(M0RST_PRICE60-M0SPT_PRICE60)*0.05 and (M0OPEN<=M0SPT_PRICE60+(M0RST_PRICE60-M0SPT_PRICE60)*0.05 or M1LAST<=M0SPT_PRICE60_1+(M0RST_PRICE60-M0SPT_PRICE60)*0.05)";
					break;
				}
				break;
			case 4:
				switch (econ) {
				case 0:
					// Accepts either trend direction, as long as both slopes agree beyond ±10.
					// D0LAST must be at least 20% of the width above resistance: 120+20*0.2 = 124
					// for a 100/120 channel.
					query="((D0SPT_SLP60>10 and D0RST_SLP60>10) or (D0SPT_SLP60<-10 and D0RST_SLP60<-10)) and if(D0SPT_SLP60>D0RST_SLP60)then(D0SPT_SLP60-D0RST_SLP60)else(D0RST_SLP60-D0SPT_SLP60)end<7 and D0LAST>=(D0RST_PRICE60+(D0RST_PRICE60-D0SPT_PRICE60)*0.2)";
					break;
				case 1:
					query="((W0SPT_SLP60>10 and W0RST_SLP60>10) or (W0SPT_SLP60<-10 and W0RST_SLP60<-10)) and if(W0SPT_SLP60>W0RST_SLP60)then(W0SPT_SLP60-W0RST_SLP60)else(W0RST_SLP60-W0SPT_SLP60)end<7 and D0LAST>=(W0RST_PRICE60+(W0RST_PRICE60-W0SPT_PRICE60)*0.2)";
					break;
				case 2:
					query="((M0SPT_SLP60>10 and M0RST_SLP60>10) or (M0SPT_SLP60<-10 and M0RST_SLP60<-10)) and if(M0SPT_SLP60>M0RST_SLP60)then(M0SPT_SLP60-M0RST_SLP60)else(M0RST_SLP60-M0SPT_SLP60)end<7 and D0LAST>=(M0RST_PRICE60+(M0RST_PRICE60-M0SPT_PRICE60)*0.2)";
					break;
				}

				break;
			case 5:
				switch (econ) {
				case 0:
					// Same direction test as case 4, but D0LAST must be at least 20% of the width
					// below support: 100-20*0.2 = 96 for a 100/120 channel.
					query="((D0SPT_SLP60>10 and D0RST_SLP60>10) or (D0SPT_SLP60<-10 and D0RST_SLP60<-10)) and if(D0SPT_SLP60>D0RST_SLP60)then(D0SPT_SLP60-D0RST_SLP60)else(D0RST_SLP60-D0SPT_SLP60)end<7 and D0LAST<=(D0SPT_PRICE60-(D0RST_PRICE60-D0SPT_PRICE60)*0.2)";
					break;
				case 1:
					query="((W0SPT_SLP60>10 and W0RST_SLP60>10) or (W0SPT_SLP60<-10 and W0RST_SLP60<-10)) and if(W0SPT_SLP60>W0RST_SLP60)then(W0SPT_SLP60-W0RST_SLP60)else(W0RST_SLP60-W0SPT_SLP60)end<7 and D0LAST<=(W0SPT_PRICE60-(W0RST_PRICE60-W0SPT_PRICE60)*0.2)";
					break;

				case 2:
					query="((M0SPT_SLP60>10 and M0RST_SLP60>10) or (M0SPT_SLP60<-10 and M0RST_SLP60<-10)) and if(M0SPT_SLP60>M0RST_SLP60)then(M0SPT_SLP60-M0RST_SLP60)else(M0RST_SLP60-M0SPT_SLP60)end<7 and D0LAST<=(M0SPT_PRICE60-(M0RST_PRICE60-M0SPT_PRICE60)*0.2)";
					break;
				}
				break;
			}
			// An unmatched trendIndex or econ reaches here with query still "", and passThrough
			// hands it back as is.
			return passThrough(query, econ,trade_period);
		}
		else{
			// These bands are open intervals, so a slope of exactly 10 or 30 (or -10, -30) matches
			// none of cases 0, 1, 4 and 5. Likewise, a VOLA_SPT of exactly 0.2 fails both case 2
			// and case 3.
			switch(trendIndex) {
			case 0:
				if(econ==0) {
					// With the defaults and a non-LONG period, this expands to clauses such as
					// "D0SPT_SLP60 > 10 and D0SPT_SLP60 < 30 ...". A LONG period yields
					// D0SPT_SLP30 instead.
					query="D0SPT_SLP"+trade_period+" > 10 and D0SPT_SLP"+trade_period+" < 30 and D0RST_SLP"+trade_period+" > 10 and D0RST_SLP"+trade_period+" < 30 and if(D0SPT_SLP"+trade_period+">D0RST_SLP"+trade_period+")then(D0SPT_SLP"+trade_period+"-D0RST_SLP"+trade_period+")else(D0RST_SLP"+trade_period+"-D0SPT_SLP"+trade_period+")end<7";
				}
				else if(econ==1) {
					query="W0SPT_SLP"+trade_period+" > 10 and W0SPT_SLP"+trade_period+" < 30 and W0RST_SLP"+trade_period+" > 10 and W0RST_SLP"+trade_period+" < 30 and if(W0SPT_SLP"+trade_period+">W0RST_SLP"+trade_period+")then(W0SPT_SLP"+trade_period+"-W0RST_SLP"+trade_period+")else(W0RST_SLP"+trade_period+"-W0SPT_SLP"+trade_period+")end<7";
				}
				else if(econ==2) {
					query="M0SPT_SLP"+trade_period+" > 10 and M0SPT_SLP"+trade_period+" < 30 and M0RST_SLP"+trade_period+" > 10 and M0RST_SLP"+trade_period+" < 30 and if(M0SPT_SLP"+trade_period+">M0RST_SLP"+trade_period+")then(M0SPT_SLP"+trade_period+"-M0RST_SLP"+trade_period+")else(M0RST_SLP"+trade_period+"-M0SPT_SLP"+trade_period+")end<7";
				}
				break;
			case 1:
				if(econ==0) {
					query="D0SPT_SLP"+trade_period+" > 30 and D0RST_SLP"+trade_period+"  > 30 and if(D0SPT_SLP"+trade_period+" > D0RST_SLP"+trade_period+")then(D0SPT_SLP"+trade_period+" - D0RST_SLP"+trade_period+")else(D0RST_SLP"+trade_period+" - D0SPT_SLP"+trade_period+")end<7";
				}
				else if(econ==1) {
					query="W0SPT_SLP"+trade_period+"  > 30 and W0RST_SLP"+trade_period+"  > 30 and if(W0SPT_SLP"+trade_period+" > W0RST_SLP"+trade_period+")then(W0SPT_SLP"+trade_period+" - W0RST_SLP"+trade_period+")else(W0RST_SLP"+trade_period+" - W0SPT_SLP"+trade_period+")end<7";
				}
				else if(econ==2) {
					query="M0SPT_SLP"+trade_period+"  > 30 and M0RST_SLP"+trade_period+"  > 30 and if(M0SPT_SLP"+trade_period+" > M0RST_SLP"+trade_period+")then(M0SPT_SLP"+trade_period+" - M0RST_SLP"+trade_period+")else(M0RST_SLP"+trade_period+" - M0SPT_SLP"+trade_period+")end<7";
				}
				break;
			case 2:
				if(econ==0) {
					// Sideways pattern: both slopes strictly between -7 and 7, with a support
					// volatility above 0.2. Case 3 is the same shape with volatility in (0, 0.2).
					query="D0RST_SLP"+trade_period+"<7 and D0RST_SLP"+trade_period+">-7 and D0SPT_SLP"+trade_period+"<7 and D0SPT_SLP"+trade_period+">-7 and D0VOLA_SPT"+trade_period+"> 0.2";
				}
				else if(econ==1) {
					query="W0RST_SLP"+trade_period+"<7 and W0RST_SLP"+trade_period+">-7 and W0SPT_SLP"+trade_period+"<7 and W0SPT_SLP"+trade_period+">-7 and W0VOLA_SPT"+trade_period+"> 0.2";
				}
				else if(econ==2) {
					query="M0RST_SLP"+trade_period+"<7 and M0RST_SLP"+trade_period+">-7 and M0SPT_SLP"+trade_period+"<7 and M0SPT_SLP"+trade_period+">-7 and M0VOLA_SPT"+trade_period+"> 0.2";
				}
				break;
			case 3:
				if(econ==0) {
					query="D0RST_SLP"+trade_period+"<7 and D0RST_SLP"+trade_period+">-7 and D0SPT_SLP"+trade_period+"<7 and D0SPT_SLP"+trade_period+">-7 and D0VOLA_SPT"+trade_period+"> 0 and D0VOLA_SPT"+trade_period+"< 0.2";
				}
				else if(econ==1) {
					query="W0RST_SLP"+trade_period+"<7 and W0RST_SLP"+trade_period+">-7 and W0SPT_SLP"+trade_period+"<7 and W0SPT_SLP"+trade_period+">-7 and W0VOLA_SPT"+trade_period+"> 0 and W0VOLA_SPT"+trade_period+"< 0.2";
				}
				else if(econ==2) {
					query="M0RST_SLP"+trade_period+"<7 and M0RST_SLP"+trade_period+">-7 and M0SPT_SLP"+trade_period+"<7 and M0SPT_SLP"+trade_period+">-7 and M0VOLA_SPT"+trade_period+"> 0 and M0VOLA_SPT"+trade_period+"< 0.2";
				}
				break;
			case 4:
				if(econ==0) {
					// Falling counterpart of case 0: both slopes strictly between -30 and -10, and
					// within 7 of each other.
					query="D0SPT_SLP"+trade_period+"<-10 and D0SPT_SLP"+trade_period+">-30 and D0RST_SLP"+trade_period+"<-10 and D0RST_SLP"+trade_period+">-30 and if(D0SPT_SLP"+trade_period+">D0RST_SLP"+trade_period+")then(D0SPT_SLP"+trade_period+"-D0RST_SLP"+trade_period+")else(D0RST_SLP"+trade_period+"-D0SPT_SLP"+trade_period+")end<7";
				}
				else if(econ==1) {
					query="W0SPT_SLP"+trade_period+"<-10 and W0SPT_SLP"+trade_period+">-30 and W0RST_SLP"+trade_period+"<-10 and W0RST_SLP"+trade_period+">-30 and if(W0SPT_SLP"+trade_period+">W0RST_SLP"+trade_period+")then(W0SPT_SLP"+trade_period+"-W0RST_SLP"+trade_period+")else(W0RST_SLP"+trade_period+"-W0SPT_SLP"+trade_period+")end<7";
				}
				else if(econ==2) {
					query="M0SPT_SLP"+trade_period+"<-10 and M0SPT_SLP"+trade_period+">-30 and M0RST_SLP"+trade_period+"<-10 and M0RST_SLP"+trade_period+">-30 and if(M0SPT_SLP"+trade_period+">M0RST_SLP"+trade_period+")then(M0SPT_SLP"+trade_period+"-M0RST_SLP"+trade_period+")else(M0RST_SLP"+trade_period+"-M0SPT_SLP"+trade_period+")end<7";
				}
				break;
			case 5:
				if(econ==0) {
					query="D0SPT_SLP"+trade_period+" < -30 and D0RST_SLP"+trade_period+" < -30 and if(D0SPT_SLP"+trade_period+">D0RST_SLP"+trade_period+")then(D0SPT_SLP"+trade_period+"-D0RST_SLP"+trade_period+")else(D0RST_SLP"+trade_period+"-D0SPT_SLP"+trade_period+")end<7";
				}
				else if(econ==1) {
					query="W0SPT_SLP"+trade_period+" < -30 and W0RST_SLP"+trade_period+" < -30 and if(W0SPT_SLP"+trade_period+">W0RST_SLP"+trade_period+")then(W0SPT_SLP"+trade_period+"-W0RST_SLP"+trade_period+")else(W0RST_SLP"+trade_period+"-W0SPT_SLP"+trade_period+")end<7";
				}
				else if(econ==2) {
					query="M0SPT_SLP"+trade_period+" < -30 and M0RST_SLP"+trade_period+" < -30 and if(M0SPT_SLP"+trade_period+">M0RST_SLP"+trade_period+")then(M0SPT_SLP"+trade_period+"-M0RST_SLP"+trade_period+")else(M0RST_SLP"+trade_period+"-M0SPT_SLP"+trade_period+")end<7";
				}
				break;

			}
			return passThrough(query,econ, trade_period);
		}
	}

	/**
	 * Unlike buildFilterCondition, an econ outside 0..2 falls back to the daily "D" prefix here
	 * rather than "M". The three parts are joined with " and ", in the fixed order resistance
	 * slope, support slope, volatility.
	 */
	public static String buildDiyCondition( TrendSettings settings, int econ) {
		String prefix = "D";
		if (econ == 0) {
			prefix = "D";
		} else if (econ == 1) {
			prefix = "W";
		} else if (econ == 2) {
			prefix = "M";
		}

		// The user's period count becomes the column suffix directly, so a count of 20 produces
		// names such as D0RST_SLP20. It is not limited to shortPeriod or longPeriod.
		int period = settings.getPeriodCount();
		// A ±5 band around the chosen angle. For example, a resistance angle of 20 yields
		// "D0RST_SLP20 >= 15 and D0RST_SLP20 <= 25" when the period is 20.
		String query = rangeCondition(prefix+"0RST_SLP"+period, settings.getPreLineAngle(), 5);
		query += " and ";
		query += rangeCondition(prefix+"0SPT_SLP"+period, settings.getSupLineAngle(), 5);
		query += " and ";
		// Volatility uses a half-width of 50 percent; see percentRangeCondition for how the
		// setting is scaled.
		query += percentRangeCondition(prefix + "0VOLA_SPT" + period, settings.getVolatility(), 50);

		// Emits the finished condition at error log level on every call.
		Log.e("Dana", "DIY_CODE"+query);

		return query;
	}

	/**
	 * Every branch yields the same closed band from value-range to value+range; only the order of
	 * the two clauses differs. Each bound is cast to int, which truncates toward zero. For
	 * example, 12.7 with range 5 gives ">= 7" and "<= 17", while -12.7 gives "<= -7" and ">= -17".
	 * The band is therefore not always symmetric after truncation.
	 */
	public static String rangeCondition(String term, float value, int range) {
		String cond;

		if (value > 0) { //up-trend
			cond = term + " >= " + (int)(value-range);
			cond += " and " + term + " <= " + (int)(value+range);
		} else if (value < 0) {
			cond = term + " <= " + (int)(value+range);
			cond += " and " + term + " >= " + (int)(value-range);
		} else { //sideway
			cond = term + " >= " + (int)(value-range);
			cond += " and " + term + " <= " + (int)(value+range);
		}
		return cond;
	}

	/**
	 * Maps a 0..100 setting onto a 0..0.5 scale (factor = value/200) and widens it by range/100 on
	 * each side, with the lower bound floored at 0. Example: value 60, range 50 gives factor 0.3
	 * and percent 0.5, so the lower bound becomes 0 and the upper bound 0.8.
	 */
	public static String percentRangeCondition(String term, float value, int range) {
		String cond;

		// Values above 100 are capped, so the upper bound can never exceed 0.5 plus percent; with
		// range 50 the maximum is 1.0.
		if (value > 100) {
			value = 100;
		}
		float percent = Float.valueOf(range) / 100;
		float factor = Float.valueOf(value) / 200;
		if (value >= 0) {

			// lower bound never goes below zero
			if (factor - percent < 0) {
				// Appends the int 0, so it prints as "0". The float branch below prints in Java's
				// float form, such as "0.0" when factor equals percent exactly, as with value 100
				// and range 50.
				cond = term + " >= " + 0;
			} else {
				cond = term + " >= " + (factor-percent);
			}

			cond += " and " + term + " <= " + (factor+percent);
		} else {
			// Negative settings always start at 0, and their upper bound shrinks below percent.
			// For example, -40 gives factor -0.2 and an upper bound of 0.3.
			cond = term + " >= " + 0;
			cond += " and " + term + " <= " + (factor+percent);
		}
		return cond;
	}

    /**
     * Returns "" for an option the chosen type does not list. An out-of-range criteria throws
     * ArrayIndexOutOfBoundsException from values(). Any econ other than 0 or 1 selects the monthly
     * "M" prefix.
     */
    public static String buildFilterCondition(int criteria, int option, int econ) {
    	String query="";

    	CriteriaType type = CriteriaType.values()[criteria];
    	String prefix = "D";
    	if (econ == 0) {
    		prefix = "D";
    	} else if (econ == 1) {
    		prefix = "W";
    	} else {
    		prefix = "M";
    	}

    	switch (type) {
    	case Market:
        	// Caps a rank-style column at 300, or 100 on the Taiwan market. Options outside 0..3
        	// leave the query as "", because no default case exists in this inner switch.
        	int limit = 300;

        	if (Quadetec.isTaiwanMarket()) {
        		limit = 100;
        	}

    		switch (option) {
    		case 0: //volume
    			query = prefix+"0TP_VOL";
    			query += " <= " + limit;
    			break;
    		case 1: //volatility
    			query = prefix+"0TP_VOLA";
    			query += " <= "+ limit;
    			break;
    		case 2: //turnover
    			query = prefix+"0TP_TOR";
    			query += " <= "+ limit;
    			break;
    		case 3: //market value
    			query = prefix+"0TP_MCAP";
    			query += " <= "+ limit;
    			break;
    		}
    		break;
    	case Price:
    		// Options 0..3 are lower bounds and 4..7 are upper bounds. This split matches the
    		// group digit that buildFilterKey assigns for Price.
    		query = prefix+"0LAST";
    		switch (option) {
    		case 0:
    			query += " >= 100";
    			break;
    		case 1:
    			query += " >= 50";
    			break;
    		case 2:
    			query += " >= 10";
    			break;
    		case 3:
    			query += " >= 5";
    			break;
    		case 4:
    			query += " < 100";
    			break;
    		case 5:
    			query += " < 50";
    			break;
    		case 6:
    			query += " < 10";
    			break;
    		case 7:
    			query += " < 5";
    			break;
    		default:
    			query = "";
    			break;
    		}
    		break;
    	case Revenue:
    		// The quarterly Q0 columns ignore econ, so the same condition is produced for any time
    		// frame. The percentage choices are written as fractions: 10% is 0.1.
    		query = "Q0RVN_YOY";
    		switch (option) {
    		case 0://  > 0%
    			query += " > 0";
    			break;
    		case 1://  > 10%
    			query += " > 0.1";
    			break;
    		case 2://  > 20%
    			query += " > 0.2";
    			break;
    		case 3://  > 30%
    			query += " > 0.3";
    			break;
    		case 4://  < 0%
    			query += " < 0";
    			break;
    		case 5://  < -10%
    			query += " < -0.1";
    			break;
    		case 6://  < -20%
    			query += " < -0.2";
    			break;
    		case 7://  < -30%
    			query += " < -0.3";
    			break;
    		default:
    			query = "";
    			break;
    		}
    		break;

    	case OPM:
    		query = "Q0OP_MRG";
    		switch (option) {
    		case 0://  > 0%
    			query += " > 0";
    			break;
    		case 1://  > 10%
    			query += " > 0.1";
    			break;
    		case 2://  > 20%
    			query += " > 0.2";
    			break;
    		case 3://  > 30%
    			query += " > 0.3";
    			break;
    		case 4://  < 0%
    			query += " < 0";
    			break;
    		case 5://  < -10%
    			query += " < -0.1";
    			break;
    		case 6://  < -20%
    			query += " < -0.2";
    			break;
    		case 7://  < -30%
    			query += " < -0.3";
    			break;
    		default:
    			query = "";
    			break;
    		}
    		break;
    	case EPS:
    		// EPS has ten options, five positive thresholds and then five negative ones. That is
    		// why buildFilterKey splits its groups at 5 rather than 4.
    		query = "Q0EPS";
    		switch (option) {
    		case 0://  > 0$
    			query += " > 0";
    			break;
    		case 1://  > 0.5$
    			query += " > 0.5";
    			break;
    		case 2://  > 1$
    			query += " > 1";
    			break;
    		case 3://  > 1.5$
    			query += " > 1.5";
    			break;
    		case 4://  > 2$
    			query += " > 2";
    			break;
    		case 5://  < 0$
    			query += " < 0";
    			break;
    		case 6://  < -0.5$
    			query += " < -0.5";
    			break;
    		case 7://  < -1$
    			query += " < -1";
    			break;
    		case 8://  < -1.5$
    			query += " < -1.5";
    			break;
    		case 9://  < -2$
    			query += " < -2";
    			break;
    		default:
    			query = "";
    			break;
    		}
    		break;

    	case GR_EPS:
    		query = "Q0EPS_QOQ";
    		switch (option) {
    		case 0://  > 0%
    			query += " > 0";
    			break;
    		case 1://  > 10%
    			query += " > 0.1";
    			break;
    		case 2://  > 20%
    			query += " > 0.2";

    			break;
    		case 3://  > 30%
    			query += " > 0.3";

    			break;
    		case 4://  < 0%
    			query += " < 0";

    			break;
    		case 5://  < -10%
    			query += " < -0.1";
    			break;
    		case 6://  < -20%
    			query += " < -0.2";
    			break;
    		case 7://  < -30%
    			query += " < -0.3";
    			break;
    		default:
    			query = "";
    			break;
    		}
    		break;
    	case GR_OP:
    		query = "Q0OPM_QOQ";
    		switch (option) {
    		case 0://  > 0%
    			query += " > 0";
    			break;
    		case 1://  > 10%
    			query += " > 0.1";
    			break;
    		case 2://  > 20%
    			query += " > 0.2";
    			break;
    		case 3://  > 30%
    			query += " > 0.3";
    			break;
    		case 4://  < 0%
    			query += " < 0";
    			break;
    		case 5://  < -10%
    			query += " < -0.1";
    			break;
    		case 6://  < -20%
    			query += " < -0.2";
    			break;
    		case 7://  < -30%
    			query += " < -0.3";
    			break;
    		default:
    			query = "";
    			break;
    		}
    		break;
    	case ROE_Yt:
    		// Like EPS, ROE has ten options split five and five, written as fractions (5% is
    		// 0.05).
    		query = "Q0ROE";
    		switch (option) {
    		case 0://  > 0%
    			query += " > 0";
    			break;
    		case 1://  > 5%
    			query += " > 0.05";
    			break;
    		case 2://  > 10%
    			query += " > 0.1";
    			break;
    		case 3://  > 15%
    			query += " > 0.15";
    			break;
    		case 4://  > 20%
    			query += " > 0.2";
    			break;
    		case 5://  < 0%
    			query += " < 0";
    			break;
    		case 6://  < -5%
    			query += " < -0.05";
    			break;
    		case 7://  < -10%
    			query += " < -0.1";
    			break;
    		case 8://  < -15%
    			query += " < -0.15";
    			break;
    		case 9://  < -20%
    			query += " < -0.2";
    			break;
    		default:
    			query = "";
    			break;
    		}
    		break;
    	case PE_Ratio:
    		// P/E is one of the three criteria here that follow econ, along with Market and Price;
    		// the Q0 criteria do not.
    		query = prefix+"0PE";
    		switch (option) {
    		case 0://  < 10
    			query += " < 10";
    			break;
    		case 1://  < 20
    			query += " < 20";
    			break;
    		case 2://  < 30
    			query += " < 30";
    			break;
    		case 3://  < 40
    			query += " < 40";
    			break;
    		case 4://  >= 10
    			query += " >= 10";
    			break;
    		case 5://  >= 20
    			query += " >= 20";
    			break;
    		case 6://  >= 30
    			query += " >= 30";
    			break;
    		case 7://  >= 40
    			query += " >= 40";
    			break;
    		default:
    			query = "";
    			break;
    		}
    		break;

    	}

        return query;
    }

    // returns the query unchanged
    private static String passThrough( String query, int econ, int period) {
    	return query;
    }

    /**
     * Builds "criteria#group#option", where group is 0 for the first block of options and 1 for
     * the rest. The split falls at 4, or at 5 for EPS and ROE, and Market always uses group 0.
     * Example: EPS (index 4) with option 6 gives "4#1#6". Like buildFilterCondition, an
     * out-of-range criteria throws here.
     */
    public static String buildFilterKey(int criteria, int option) {
    	CriteriaType type = CriteriaType.values()[criteria];

    	switch (type) {
    	case Market:
    		return criteria +"#"+0+"#"+option;
    	case Price:
    		if (option < 4) {
    			return criteria +"#"+0+"#"+option;
    		} else {
    			return criteria +"#"+1+"#"+option;
    		}
    	case Revenue:
    		if (option < 4) {
    			return criteria +"#"+0+"#"+option;
    		} else {
    			return criteria +"#"+1+"#"+option;
    		}
    	case OPM:
    		if (option < 4) {
    			return criteria +"#"+0+"#"+option;
    		} else {
    			return criteria +"#"+1+"#"+option;
    		}
    	case EPS:
    		if (option < 5) {
    			return criteria +"#"+0+"#"+option;
    		} else {
    			return criteria +"#"+1+"#"+option;
    		}
    	case GR_EPS:
    		if (option < 4) {
    			return criteria +"#"+0+"#"+option;
    		} else {
    			return criteria +"#"+1+"#"+option;
    		}
    	case GR_OP:
    		if (option < 4) {
    			return criteria +"#"+0+"#"+option;
    		} else {
    			return criteria +"#"+1+"#"+option;
    		}
    	case ROE_Yt:
    		if (option < 5) {
    			return criteria +"#"+0+"#"+option;
    		} else {
    			return criteria +"#"+1+"#"+option;
    		}
    	case PE_Ratio:
    		if (option < 4) {
    			return criteria +"#"+0+"#"+option;
    		} else {
    			return criteria +"#"+1+"#"+option;
    		}
    	default:
    		return "";

    	}
    }

    /**
     * Mutates and returns the caller's list, appending one item per "T"-tagged part in query
     * order, so repeated calls accumulate. An empty query returns the list untouched. A null query
     * throws on length(). The period, econ and status arguments are not read.
     */
    public static List<CriteriaItem> parseCriteria(Context context, List<CriteriaItem> results, int period, int econ, int status, String query) {

    	if (query.length() == 0)
			return results;

		// Parts are separated by "&", and each part then splits on "#" into a tag and a body. A
		// part with no "#" yields a single element, which is the whole part.
		String[] queryParts = query.split("&");
		int maxLength = queryParts.length;

		for (int i=0; i<maxLength; ++i) {
			// Each part gets an item carrying its raw text as the rule, but the item is only added
			// to results when the tag check below passes.
			CriteriaItem item = new CriteriaItem();
			item.setRule(queryParts[i]);
			String[] statExpr = queryParts[i].split("#");

			// Only parts tagged "T" produce items, and all other parts are skipped. A part such as
			// "T#31_a/2" gives rule 31 and args ["a", "2"]. Without an underscore, args stays
			// empty.
			if (statExpr[0].equals("T")) {
                // A "T" part must carry a "#" followed by a body, or statExpr[1] throws
                // ArrayIndexOutOfBoundsException. The body must also start with a number, or
                // Integer.valueOf throws NumberFormatException.
                String[] detail = statExpr[1].split("_");
                int rule = Integer.valueOf(detail[0]);
                String[] args = new String[0];
                if (detail.length > 1)
                    args = detail[1].split("/");

                // The rule number indexes directly into this string array, so it must be below the
                // array's length.
                String[] criteria = context.getResources().getStringArray(AppResources.ArrayRes.TrendSearchCriteriaV3);
                String criteriaDesc = criteria[Integer.valueOf(detail[0])];
                switch (rule) {
                case 31:
                case 32:
                	// On the US market, outside the simplified-Chinese variant, args[1] values
                	// "1", "2" and "3" replace everything after the first 19 characters of the
                	// label with " 5 days", " 10 days" or " 15 days". Any other value keeps the
                	// label, and labels shorter than 19 characters would throw here.
                	if (Quadetec.isUsMarket() && !Quadetec.isUsSimplifiedCnVariant()){
                		if (args.length > 1) {
	                		if (args[1].equals("1")) {
	                			criteriaDesc = criteriaDesc.substring(0, 19) + " 5 days";
	                		} else if (args[1].equals("2")) {
	                			criteriaDesc = criteriaDesc.substring(0, 19) + " 10 days";
	                		} else if (args[1].equals("3")) {
	                			criteriaDesc = criteriaDesc.substring(0, 19) + " 15 days";
	                		}
                		}
                	} else {
                		if (args.length > 1) {
	                		if (args[1].equals("1")) {
	                			// The alternative path overwrites the single character at index 2
	                			// with the new count. For example, "abXdef" becomes "ab5def" for
	                			// "1", or "ab10def" for "2".
	                			criteriaDesc = criteriaDesc.substring(0, 2) + "5" + criteriaDesc.substring(3);
	                		} else if (args[1].equals("2")) {
	                			criteriaDesc = criteriaDesc.substring(0, 2) + "10" + criteriaDesc.substring(3);
	                		} else if (args[1].equals("3")) {
	                			criteriaDesc = criteriaDesc.substring(0, 2) + "15" + criteriaDesc.substring(3);
	                		}
	                	}
                	}
            		break;
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                	// Rewrites every digit 1 through 5 in the label to the first character of
                	// args[1]. For example, args ["a", "3x"] turns "top 1 of 5" into "top 3 of 3".
                	// An empty args[1] would throw on substring.
                	if (args.length > 1)
	                	criteriaDesc = criteriaDesc.replaceAll("[1-5]", args[1].substring(0, 1));

	                break;
	            default:
	            }

                // Every produced item gets mode 0 and an empty hint, whatever the rule, and only
                // the label varies.
                item.setLabel(criteriaDesc);
                item.setMode(0);
                item.setHint("");
                results.add(item);

            }
		}

		return results;
    }

    /**
     * Mutable holder for one parsed criterion. The label and hint start as "", while rule holds
     * the raw "&"-separated part, including its tag. The fields are package-visible, and label is
     * the only one with a getter.
     */
    public static class CriteriaItem {

        String label = "";
        int mode;
        String rule;
        String hint = "";

        public void setMode(int mode) {
            this.mode = mode;
        }

        public void setRule(String rule) {
            this.rule = rule;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setHint(String hint) {
            this.hint = hint;
        }
    }
}
