/*
 * Builds the ordered list of symbols a watchlist shows, and answers size, position and membership
 * queries on that list. A call to sort loads the symbols, either from the selected portfolio with
 * repeats dropped or from the sector codes. Unless WatchlistView2.noSort is set, it then orders
 * them with one of eight comparators, picked by the sort type and by whether the Taiwan,
 * non-strategy branch applies. Each comparator reads live figures from the entries in
 * PortfolioManager.cacheBySymbol, and depending on the branch it may first group index-type
 * securities ahead of the rest. The result goes into the static symbols list, which every instance
 * shares, so the query methods report whatever the latest sort by any instance produced. A symbol
 * met during sorting without a cache entry raises a static flag, which makes the next portfolio
 * load reselect the portfolio before reading it.
 */
package com.quadetec.android.quadetec.ui.watchlist;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.commodity.Sector;
import com.quadetec.android.quadetec.data.util.SystemUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The only per-instance state is the list source. Both the symbol list and the refresh flag are
 * static, so two sorters over different sources overwrite each other's result.
 */
public class WatchlistSorter {
	/**
	 * Shared by every instance and replaced by a new list on each load. It is null until the first
	 * load, and size, getSymbol and contains treat that as an empty list. Because it is public,
	 * code outside the class can also read or reassign it directly.
	 */
	public static List<String> symbols;
	/**
	 * Raised by any comparator that meets a symbol with no entry in
	 * PortfolioManager.cacheBySymbol. Only a portfolio load clears it, right after reselecting the
	 * portfolio. Loads from sector codes neither read nor clear it, so a flag raised while sorting
	 * sector codes waits for the next portfolio load.
	 */
	private static boolean needsPortfolioRefresh = false;
	/**
	 * A value of 0 loads the selected portfolio's symbols, and any other value loads
	 * Sector.getCodes(). It is fixed at construction and visible within the package.
	 */
	int listSource;
	/**
	 * Only records the source. Nothing is loaded until sort is called, so the query methods still
	 * see whatever an earlier sort left in the shared list.
	 */
	public WatchlistSorter(int listSource) {
		this.listSource = listSource;
	}
	
	/**
	 * Reloads the list from its source and sorts it, allowing one retry, so each call makes at
	 * most two attempts. sortType runs from 0 to 7, and any other value leaves the freshly loaded
	 * order unchanged. The same number picks a different metric in the two market branches of
	 * loadAndSort, so a menu choice must be mapped with the active branch in mind.
	 */
	public void sort(int sortType) {
		sortWithRetry(sortType, true);
	}

	// Retries once if sorting throws an IllegalArgumentException.
	private void sortWithRetry(final int sortType, boolean retry) {
		// Collections.sort can throw IllegalArgumentException when it detects comparator results
		// that contradict each other. The retry calls loadAndSort again, which rebuilds symbols
		// from its source and sorts afresh. If the second attempt also throws, the exception is
		// dropped and sort returns normally, with whatever order the failed pass left. Other
		// exception types are not caught and reach the caller on the first attempt.
		try {
			loadAndSort(sortType);
		} catch (IllegalArgumentException e) {
			if (retry) {
				sortWithRetry(sortType, false);
			}
		}
	}

	private void loadAndSort(final int sortType) {
		if (listSource == 0) {// Portfolio
			// Reselection happens before the symbols are read, so the list below comes from the
			// portfolio as reselected. The index comes from WatchlistView2's current portfolio
			// index. The flag is cleared straight after, so one raise of the flag causes one
			// reselect.
			if (needsPortfolioRefresh) {
				PortfolioManager.selectPortfolio(WatchlistView2.getCurrentPorfolioIndex());
				needsPortfolioRefresh = false;
			}
			// Copies the portfolio's symbol list so that the deduplication and sorting below never
			// reorder the portfolio's own list.
			symbols = new ArrayList<String>(PortfolioManager.getSelectedPortfolio().symbols);
			//remove duplicate
			List<String> duplicatesRemoved = new ArrayList<String>();
			// Keeps the first occurrence of each symbol in its original position. For example, [A,
			// B, A, C] becomes [A, B, C]. Equality is String.equals, so symbols that differ only
			// in case are both kept. Because List.contains scans the growing list each time, the
			// work grows with the square of the list length.
			for (String s : symbols){
				if (!duplicatesRemoved.contains(s)){
					duplicatesRemoved.add(s);
					
				}
			}
			// Rebuilds symbols as a fresh list holding exactly the elements of duplicatesRemoved,
			// in the same order.
			symbols = new ArrayList<String>();
			for (String s : duplicatesRemoved){
				symbols.add(s);
			}
			
		} else {// Sector codes
			// Sector codes are copied too, so sorting never reorders the collection Sector
			// returns. No deduplication runs on this path, so repeated codes stay in the list.
			symbols = new ArrayList<String>(Sector.getCodes());
		}

		// When WatchlistView2.noSort is set, the list keeps its load order: the portfolio order
		// with repeats dropped, or the sector-code order.
		if (!WatchlistView2.noSort) {
			// This branch runs only for a Taiwan market that is not a strategy product; every
			// other combination takes the else branch. The branches number their sorts
			// differently: here 1 is turnover and 2 is the volume ratio, while the else branch has
			// no turnover sort and uses 1 for the ratio. Within this branch, index grouping
			// applies only when isPatternTraderTw is true.
			if (Quadetec.isTaiwanMarket()
					&& !Quadetec.isStrategyProduct()) {
				switch (sortType) {
				// Sort type 0 orders by deal count, largest first, because f2 is compared against
				// f1. For example, counts 500 and 200 give 200.compareTo(500) < 0, so the symbol
				// with 500 comes first.
				case 0:
					Collections.sort(symbols, new Comparator() {
						@Override
						public int compare(Object object1, Object object2) {
							return compareSymbols((String) object1,
									(String) object2);
						}

						public int compareSymbols(String sym1, String sym2) {
							// A symbol with no cache entry sorts after every symbol that has one,
							// and flags the portfolio for re-selection on the next load. This holds
							// for every comparator in this method. Because Collections.sort is
							// stable, symbols without an entry keep their load order.
							if (PortfolioManager.cacheBySymbol
									.get(sym1) != null
									&& PortfolioManager.cacheBySymbol
											.get(sym2) != null) {
								PortfolioEntry entry1 = PortfolioManager.cacheBySymbol
										.get(sym1);
								PortfolioEntry entry2 = PortfolioManager.cacheBySymbol
										.get(sym2);

								// Comparison goes through Float.compareTo. NaN therefore counts as
								// greater than every number and lands first in this descending
								// order, and -0.0 sorts below 0.0.
								final Float f1 = entry1.realtime.getDealCount();
								final Float f2 = entry2.realtime.getDealCount();

								// The commodity records are looked up only for their market type,
								// which decides the index grouping below.
								CommodityRepository stock1 = CommodityRepository.cache.getCommodity(sym1);
								CommodityRepository stock2 = CommodityRepository.cache.getCommodity(sym2);
								// Index grouping applies here only when the pattern-trader check
								// is true. Otherwise the plain metric comparison at the end of
								// this block decides the order.
								if (Quadetec.isPatternTraderTw()) {
									// Index and MarketIndex both count as index-type. There are
									// four outcomes. If both symbols are index-type, compare by
									// the metric. If only the second is, return 1 to put the first
									// after it. If only the first is, return -1 to put it ahead.
									// If neither is, compare by the metric. For example, an index
									// with deal count 10 sorts ahead of a stock with 9000.
									if ((stock1.getMarket() == SystemUtils.SecurityType.Index || stock1.getMarket() == SystemUtils.SecurityType.MarketIndex)
											&& (stock2.getMarket() == SystemUtils.SecurityType.Index || stock2.getMarket() == SystemUtils.SecurityType.MarketIndex))
										return f2.compareTo(f1);
									else if ((stock1.getMarket() != SystemUtils.SecurityType.Index && stock1.getMarket() != SystemUtils.SecurityType.MarketIndex)
											&& (stock2.getMarket() == SystemUtils.SecurityType.Index || stock2.getMarket() == SystemUtils.SecurityType.MarketIndex)) {
										return 1;// indices first
									} else if ((stock1.getMarket() == SystemUtils.SecurityType.Index || stock1.getMarket() == SystemUtils.SecurityType.MarketIndex)
											&& (stock2.getMarket() != SystemUtils.SecurityType.Index && stock2.getMarket() != SystemUtils.SecurityType.MarketIndex)) {
										return -1;// indices first
									} else
										return f2.compareTo(f1);
								}
								// Reached when the pattern-trader check is false. Every symbol is
								// ordered by deal count alone, with no index grouping.
								return f2.compareTo(f1);
							} else {
								// Flags re-selection for the next portfolio load only; this sort
								// continues with the symbol lacking an entry placed last.
								needsPortfolioRefresh = true;
								return compareUncached(sym1, sym2);
							}
						}
					});
					break;
				// Sort type 1 in this branch orders by turnover, largest first. Index grouping and
				// the missing-entry handling work as in sort type 0. Only this branch offers a
				// turnover sort.
				case 1:
					Collections.sort(symbols, new Comparator() {
						@Override
						public int compare(Object object1, Object object2) {
							return compareSymbols((String) object1,
									(String) object2);
						}

						public int compareSymbols(String sym1, String sym2) {

							if (PortfolioManager.cacheBySymbol
									.get(sym1) != null
									&& PortfolioManager.cacheBySymbol
											.get(sym2) != null) {
								PortfolioEntry entry1 = PortfolioManager.cacheBySymbol
										.get(sym1);
								PortfolioEntry entry2 = PortfolioManager.cacheBySymbol
										.get(sym2);

								// No NaN or infinity replacement is applied to turnover.
								// Float.compareTo still gives a total order, placing NaN first in
								// this descending sort.
								final Float f1 = entry1.realtime.getTurnover();
								final Float f2 = entry2.realtime.getTurnover();

								CommodityRepository stock1 = CommodityRepository.cache.getCommodity(sym1);
								CommodityRepository stock2 = CommodityRepository.cache.getCommodity(sym2);
								if (Quadetec.isPatternTraderTw()) {
									if ((stock1.getMarket() == SystemUtils.SecurityType.Index || stock1.getMarket() == SystemUtils.SecurityType.MarketIndex)
											&& (stock2.getMarket() == SystemUtils.SecurityType.Index || stock2.getMarket() == SystemUtils.SecurityType.MarketIndex))
										return f2.compareTo(f1);
									else if ((stock1.getMarket() != SystemUtils.SecurityType.Index && stock1.getMarket() != SystemUtils.SecurityType.MarketIndex)
											&& (stock2.getMarket() == SystemUtils.SecurityType.Index || stock2.getMarket() == SystemUtils.SecurityType.MarketIndex)) {
										return 1;// indices first
									} else if ((stock1.getMarket() == SystemUtils.SecurityType.Index || stock1.getMarket() == SystemUtils.SecurityType.MarketIndex)
											&& (stock2.getMarket() != SystemUtils.SecurityType.Index && stock2.getMarket() != SystemUtils.SecurityType.MarketIndex)) {
										return -1;// indices first
									} else
										return f2.compareTo(f1);
								}
								return f2.compareTo(f1);
							} else {
								needsPortfolioRefresh = true;
								return compareUncached(sym1, sym2);
							}
						}
					});
					break;
				// Sort type 2 here orders by deal count divided by average volume, highest ratio
				// first. The else branch offers the same ratio as its sort type 1.
				case 2:
					Collections.sort(symbols, new Comparator() {
						@Override
						public int compare(Object object1, Object object2) {
							return compareSymbols((String) object1,
									(String) object2);
						}

						public int compareSymbols(String sym1, String sym2) {
							if (PortfolioManager.cacheBySymbol
									.get(sym1) != null
									&& PortfolioManager.cacheBySymbol
											.get(sym2) != null) {
								PortfolioEntry entry1 = PortfolioManager.cacheBySymbol
										.get(sym1);
								PortfolioEntry entry2 = PortfolioManager.cacheBySymbol
										.get(sym2);

								Float f1, f2;

								// The division is done in float, so a zero average volume gives
								// infinity, or NaN when the deal count is also zero, instead of
								// throwing. Either value is replaced by -1, which sorts below
								// every finite non-negative ratio. For example, 300 deals against
								// an average of 150 gives 2.0, while 300 against 0 gives infinity
								// and becomes -1, placed after a symbol with ratio 0.5.
								f1 = entry1.realtime.getDealCount()
										/ entry1.realtime.getAverageVolume();
								if (f1.isInfinite()
										|| f1.isNaN())
									f1 = (float) -1;
								// The same replacement is applied to the second symbol, so neither
								// side reaching compareTo is NaN or infinite from this division.
								f2 = entry2.realtime.getDealCount()
										/ entry2.realtime.getAverageVolume();
								if (f2.isInfinite()
										|| f2.isNaN())
									f2 = (float) -1;

								CommodityRepository stock1 = CommodityRepository.cache.getCommodity(sym1);
								CommodityRepository stock2 = CommodityRepository.cache.getCommodity(sym2);
								if (Quadetec.isPatternTraderTw()) {
									if ((stock1.getMarket() == SystemUtils.SecurityType.Index || stock1.getMarket() == SystemUtils.SecurityType.MarketIndex)
											&& (stock2.getMarket() == SystemUtils.SecurityType.Index || stock2.getMarket() == SystemUtils.SecurityType.MarketIndex))
										return f2.compareTo(f1);
									else if ((stock1.getMarket() != SystemUtils.SecurityType.Index && stock1.getMarket() != SystemUtils.SecurityType.MarketIndex)
											&& (stock2.getMarket() == SystemUtils.SecurityType.Index || stock2.getMarket() == SystemUtils.SecurityType.MarketIndex)) {
										return 1;// indices first
									} else if ((stock1.getMarket() == SystemUtils.SecurityType.Index || stock1.getMarket() == SystemUtils.SecurityType.MarketIndex)
											&& (stock2.getMarket() != SystemUtils.SecurityType.Index && stock2.getMarket() != SystemUtils.SecurityType.MarketIndex)) {
										return -1;// indices first
									} else
										return f2.compareTo(f1);
								}

								return f2.compareTo(f1);
							} else {
								needsPortfolioRefresh = true;
								return compareUncached(sym1, sym2);
							}
						}
					});
					break;
				// Sort type 3 here orders by close price minus last price, largest difference
				// first. This branch has no ascending version of this difference.
				case 3:
					Collections.sort(symbols, new Comparator() {
						@Override
						public int compare(Object object1, Object object2) {
							return compareSymbols((String) object1,
									(String) object2);
						}

						public int compareSymbols(String sym1, String sym2) {
							if (PortfolioManager.cacheBySymbol
									.get(sym1) != null
									&& PortfolioManager.cacheBySymbol
											.get(sym2) != null) {
								PortfolioEntry entry1 = PortfolioManager.cacheBySymbol
										.get(sym1);
								PortfolioEntry entry2 = PortfolioManager.cacheBySymbol
										.get(sym2);

								final float l1 = entry1.realtime.getClosePrice();
								final float l2 = entry2.realtime.getClosePrice();
								final float u1 = entry1.realtime.getLastPrice();
								final float u2 = entry2.realtime.getLastPrice();
								// The difference is in raw price units, not scaled by price. For
								// example, close 105 and last 100 give 5, which sorts ahead of
								// close 52 and last 50 with 2.
								final Float f1 = l1 - u1;
								final Float f2 = l2 - u2;

								CommodityRepository stock1 = CommodityRepository.cache.getCommodity(sym1);
								CommodityRepository stock2 = CommodityRepository.cache.getCommodity(sym2);
								if (Quadetec.isPatternTraderTw()) {
									if ((stock1.getMarket() == SystemUtils.SecurityType.Index || stock1.getMarket() == SystemUtils.SecurityType.MarketIndex)
											&& (stock2.getMarket() == SystemUtils.SecurityType.Index || stock2.getMarket() == SystemUtils.SecurityType.MarketIndex))
										return f2.compareTo(f1);
									else if ((stock1.getMarket() != SystemUtils.SecurityType.Index && stock1.getMarket() != SystemUtils.SecurityType.MarketIndex)
											&& (stock2.getMarket() == SystemUtils.SecurityType.Index || stock2.getMarket() == SystemUtils.SecurityType.MarketIndex)) {
										return 1;// indices first
									} else if ((stock1.getMarket() == SystemUtils.SecurityType.Index || stock1.getMarket() == SystemUtils.SecurityType.MarketIndex)
											&& (stock2.getMarket() != SystemUtils.SecurityType.Index && stock2.getMarket() != SystemUtils.SecurityType.MarketIndex)) {
										return -1;// indices first
									} else
										return f2.compareTo(f1);
								}

								return f2.compareTo(f1);
							} else {
								needsPortfolioRefresh = true;
								return compareUncached(sym1, sym2);
							}
						}
					});
					break;
				// Sort type 4 orders by the price difference taken as a percentage of the last
				// price, largest first.
				case 4:
					Collections.sort(symbols, new Comparator() {
						@Override
						public int compare(Object object1, Object object2) {
							return compareSymbols((String) object1,
									(String) object2);
						}

						public int compareSymbols(String sym1, String sym2) {
							if (PortfolioManager.cacheBySymbol
									.get(sym1) != null
									&& PortfolioManager.cacheBySymbol
											.get(sym2) != null) {
								PortfolioEntry entry1 = PortfolioManager.cacheBySymbol
										.get(sym1);
								PortfolioEntry entry2 = PortfolioManager.cacheBySymbol
										.get(sym2);

								final float l1 = entry1.realtime.getClosePrice();
								final float l2 = entry2.realtime.getClosePrice();
								final float u1 = entry1.realtime.getLastPrice();
								final float u2 = entry2.realtime.getLastPrice();
								// Computes (close - last) * 100 / last. For example, close 105 and
								// last 100 give 5.0, while close 95 and last 100 give -5.0, which
								// sorts after it.
								Float f1 = (l1 - u1) * 100 / u1;
								Float f2 = (l2 - u2) * 100 / u2;
								// A zero last price gives infinity or NaN, and either becomes 0. A
								// zero close price also forces 0 even when the quotient is finite:
								// close 0 with last 50 would give -100 but is set to 0. The
								// replaced symbol then ties with any symbol whose percentage is
								// exactly 0.
								if (f1.isInfinite() || f1.isNaN()
										|| l1 == 0.0f)
									f1 = new Float(0);
								if (f2.isInfinite() || f2.isNaN()
										|| l2 == 0.0f)
									f2 = new Float(0);

								CommodityRepository stock1 = CommodityRepository.cache.getCommodity(sym1);
								CommodityRepository stock2 = CommodityRepository.cache.getCommodity(sym2);
								if (Quadetec.isPatternTraderTw()) {
									if ((stock1.getMarket() == SystemUtils.SecurityType.Index || stock1.getMarket() == SystemUtils.SecurityType.MarketIndex)
											&& (stock2.getMarket() == SystemUtils.SecurityType.Index || stock2.getMarket() == SystemUtils.SecurityType.MarketIndex))
										return f2.compareTo(f1);
									else if ((stock1.getMarket() != SystemUtils.SecurityType.Index && stock1.getMarket() != SystemUtils.SecurityType.MarketIndex)
											&& (stock2.getMarket() == SystemUtils.SecurityType.Index || stock2.getMarket() == SystemUtils.SecurityType.MarketIndex)) {
										return 1;// indices first
									} else if ((stock1.getMarket() == SystemUtils.SecurityType.Index || stock1.getMarket() == SystemUtils.SecurityType.MarketIndex)
											&& (stock2.getMarket() != SystemUtils.SecurityType.Index && stock2.getMarket() != SystemUtils.SecurityType.MarketIndex)) {
										return -1;// indices first
									} else
										return f2.compareTo(f1);
								}

								return f2.compareTo(f1);
							} else {
								needsPortfolioRefresh = true;
								return compareUncached(sym1, sym2);
							}
						}
					});
					break;
				// Sort type 5 uses the same percentage and the same guards as sort type 4, but
				// smallest first, because every metric return below compares f1 against f2. Index
				// grouping keeps its direction, so index-type symbols still come first although
				// the metric order is reversed.
				case 5:
					Collections.sort(symbols, new Comparator() {
						@Override
						public int compare(Object object1, Object object2) {
							return compareSymbols((String) object1,
									(String) object2);
						}

						public int compareSymbols(String sym1, String sym2) {
							if (PortfolioManager.cacheBySymbol
									.get(sym1) != null
									&& PortfolioManager.cacheBySymbol
											.get(sym2) != null) {
								PortfolioEntry entry1 = PortfolioManager.cacheBySymbol
										.get(sym1);
								PortfolioEntry entry2 = PortfolioManager.cacheBySymbol
										.get(sym2);

								final float l1 = entry1.realtime.getClosePrice();
								final float l2 = entry2.realtime.getClosePrice();
								final float u1 = entry1.realtime.getLastPrice();
								final float u2 = entry2.realtime.getLastPrice();
								// In this ascending order, -5.0 sorts ahead of 5.0. A guarded
								// symbol, set to 0, lands between the negative and positive
								// values.
								Float f1 = (l1 - u1) * 100 / u1;
								Float f2 = (l2 - u2) * 100 / u2;
								if (f1.isInfinite() || f1.isNaN()
										|| l1 == 0.0f)
									f1 = new Float(0);
								if (f2.isInfinite() || f2.isNaN()
										|| l2 == 0.0f)
									f2 = new Float(0);

								CommodityRepository stock1 = CommodityRepository.cache.getCommodity(sym1);
								CommodityRepository stock2 = CommodityRepository.cache.getCommodity(sym2);
								if (Quadetec.isPatternTraderTw()) {
									if ((stock1.getMarket() == SystemUtils.SecurityType.Index || stock1.getMarket() == SystemUtils.SecurityType.MarketIndex)
											&& (stock2.getMarket() == SystemUtils.SecurityType.Index || stock2.getMarket() == SystemUtils.SecurityType.MarketIndex))
										return f1.compareTo(f2);
									else if ((stock1.getMarket() != SystemUtils.SecurityType.Index && stock1.getMarket() != SystemUtils.SecurityType.MarketIndex)
											&& (stock2.getMarket() == SystemUtils.SecurityType.Index || stock2.getMarket() == SystemUtils.SecurityType.MarketIndex)) {
										return 1;// indices first
									} else if ((stock1.getMarket() == SystemUtils.SecurityType.Index || stock1.getMarket() == SystemUtils.SecurityType.MarketIndex)
											&& (stock2.getMarket() != SystemUtils.SecurityType.Index && stock2.getMarket() != SystemUtils.SecurityType.MarketIndex)) {
										return -1;// indices first
									} else
										return f1.compareTo(f2);
								}

								return f1.compareTo(f2);
							} else {
								needsPortfolioRefresh = true;
								return compareUncached(sym1, sym2);
							}
						}
					});
					break;
				// Sort type 6 orders by high minus low as a percentage of the last price, widest
				// range first.
				case 6:
					Collections.sort(symbols, new Comparator() {
						@Override
						public int compare(Object object1, Object object2) {
							return compareSymbols((String) object1,
									(String) object2);
						}

						public int compareSymbols(String sym1, String sym2) {
							if (PortfolioManager.cacheBySymbol
									.get(sym1) != null
									&& PortfolioManager.cacheBySymbol
											.get(sym2) != null) {
								PortfolioEntry entry1 = PortfolioManager.cacheBySymbol
										.get(sym1);
								PortfolioEntry entry2 = PortfolioManager.cacheBySymbol
										.get(sym2);

								Float h1 = Float.valueOf(entry1.realtime.getHighPrice())
										- Float.valueOf(entry1.realtime.getLowPrice());
								Float h2 = Float.valueOf(entry2.realtime.getHighPrice())
										- Float.valueOf(entry2.realtime.getLowPrice());
								// For example, high 110, low 100 and last 200 give 10 / 200 * 100
								// = 5.0, which sorts ahead of a symbol with range 2.5.
								Float rangePercent1 = h1
										/ Float.valueOf(entry1.realtime.getLastPrice())
										* 100f;
								Float rangePercent2 = h2
										/ Float.valueOf(entry2.realtime.getLastPrice())
										* 100f;

								// A zero last price leaves infinity or NaN, and either is replaced
								// by negative infinity. Such a symbol sorts after every finite
								// range in this descending order, and two such symbols tie. The
								// fallback here is not 0, so these symbols never mix in among real
								// range values.
								if (rangePercent1.isInfinite() || rangePercent1.isNaN())
									rangePercent1 = Float.NEGATIVE_INFINITY;
								if (rangePercent2.isInfinite() || rangePercent2.isNaN())
									rangePercent2 = Float.NEGATIVE_INFINITY;

								CommodityRepository stock1 = CommodityRepository.cache.getCommodity(sym1);
								CommodityRepository stock2 = CommodityRepository.cache.getCommodity(sym2);
								if (Quadetec.isPatternTraderTw()) {
									if ((stock1.getMarket() == SystemUtils.SecurityType.Index || stock1.getMarket() == SystemUtils.SecurityType.MarketIndex)
											&& (stock2.getMarket() == SystemUtils.SecurityType.Index || stock2.getMarket() == SystemUtils.SecurityType.MarketIndex))
										return rangePercent2.compareTo(rangePercent1);
									else if ((stock1.getMarket() != SystemUtils.SecurityType.Index && stock1.getMarket() != SystemUtils.SecurityType.MarketIndex)
											&& (stock2.getMarket() == SystemUtils.SecurityType.Index || stock2.getMarket() == SystemUtils.SecurityType.MarketIndex)) {
										return 1;// indices first
									} else if ((stock1.getMarket() == SystemUtils.SecurityType.Index || stock1.getMarket() == SystemUtils.SecurityType.MarketIndex)
											&& (stock2.getMarket() != SystemUtils.SecurityType.Index && stock2.getMarket() != SystemUtils.SecurityType.MarketIndex)) {
										return -1;// indices first
									} else
										return rangePercent2.compareTo(rangePercent1);
								}

								return rangePercent2.compareTo(rangePercent1);
							} else {
								needsPortfolioRefresh = true;
								return compareUncached(sym1, sym2);
							}
						}
					});
					break;
				// Sort type 7 orders by close price alone, highest first.
				case 7:
					Collections.sort(symbols, new Comparator() {
						@Override
						public int compare(Object object1, Object object2) {
							return compareSymbols((String) object1,
									(String) object2);
						}

						public int compareSymbols(String sym1, String sym2) {
							if (PortfolioManager.cacheBySymbol
									.get(sym1) != null
									&& PortfolioManager.cacheBySymbol
											.get(sym2) != null) {
								PortfolioEntry entry1 = PortfolioManager.cacheBySymbol
										.get(sym1);
								PortfolioEntry entry2 = PortfolioManager.cacheBySymbol
										.get(sym2);

								// The close prices are primitives. new Float(l2).compareTo(l1)
								// autoboxes l1 and follows Float.compareTo, so NaN sorts first.
								final float l1 = entry1.realtime.getClosePrice();
								final float l2 = entry2.realtime.getClosePrice();

								CommodityRepository stock1 = CommodityRepository.cache.getCommodity(sym1);
								CommodityRepository stock2 = CommodityRepository.cache.getCommodity(sym2);
								if (Quadetec.isPatternTraderTw()) {
									if ((stock1.getMarket() == SystemUtils.SecurityType.Index || stock1.getMarket() == SystemUtils.SecurityType.MarketIndex)
											&& (stock2.getMarket() == SystemUtils.SecurityType.Index || stock2.getMarket() == SystemUtils.SecurityType.MarketIndex))
										return new Float(l2)
												.compareTo(l1);
									else if ((stock1.getMarket() != SystemUtils.SecurityType.Index && stock1.getMarket() != SystemUtils.SecurityType.MarketIndex)
											&& (stock2.getMarket() == SystemUtils.SecurityType.Index || stock2.getMarket() == SystemUtils.SecurityType.MarketIndex)) {
										return 1;// indices first
									} else if ((stock1.getMarket() == SystemUtils.SecurityType.Index || stock1.getMarket() == SystemUtils.SecurityType.MarketIndex)
											&& (stock2.getMarket() != SystemUtils.SecurityType.Index && stock2.getMarket() != SystemUtils.SecurityType.MarketIndex)) {
										return -1;// indices first
									} else
										return new Float(l2).compareTo(l1);
								}

								return new Float(l2).compareTo(l1);
							} else {
								needsPortfolioRefresh = true;
								return compareUncached(sym1, sym2);
							}
						}
					});
					break;
					}
			} else { // not Taiwan, or a strategy product
				// Sort types in this branch: 0 is deal count, 1 is the volume ratio, 2 and 3 are
				// close minus last in descending then ascending order, 4 and 5 are the percentage
				// in descending then ascending order, 6 is the range percentage, and 7 is close
				// price. Here index-type securities always come first, with no product check.
				switch (sortType) {
				// Sort type 0 uses the same deal-count order as in the Taiwan branch, but the
				// commodity lookup and index grouping run for every pair.
				case 0:
					Collections.sort(symbols, new Comparator() {
						@Override
						public int compare(Object object1, Object object2) {
							return compareSymbols((String) object1,
									(String) object2);
						}

						public int compareSymbols(String sym1, String sym2) {
							if (PortfolioManager.cacheBySymbol
									.get(sym1) != null
									&& PortfolioManager.cacheBySymbol
											.get(sym2) != null) {
								PortfolioEntry entry1 = PortfolioManager.cacheBySymbol
										.get(sym1);
								PortfolioEntry entry2 = PortfolioManager.cacheBySymbol
										.get(sym2);

								CommodityRepository stock1 = CommodityRepository.cache.getCommodity(sym1);
								CommodityRepository stock2 = CommodityRepository.cache.getCommodity(sym2);

								final Float f1 = entry1.realtime.getDealCount();
								final Float f2 = entry2.realtime.getDealCount();
								// With no product check, a pair in which exactly one symbol is
								// index-type is settled by market type alone. The deal counts of
								// that pair are never compared.
								if ((stock1.getMarket() == SystemUtils.SecurityType.Index || stock1.getMarket() == SystemUtils.SecurityType.MarketIndex)
										&& (stock2.getMarket() == SystemUtils.SecurityType.Index || stock2.getMarket() == SystemUtils.SecurityType.MarketIndex))
									return f2.compareTo(f1);
								else if ((stock1.getMarket() != SystemUtils.SecurityType.Index && stock1.getMarket() != SystemUtils.SecurityType.MarketIndex)
										&& (stock2.getMarket() == SystemUtils.SecurityType.Index || stock2.getMarket() == SystemUtils.SecurityType.MarketIndex)) {
									return 1;// indices first
								} else if ((stock1.getMarket() == SystemUtils.SecurityType.Index || stock1.getMarket() == SystemUtils.SecurityType.MarketIndex)
										&& (stock2.getMarket() != SystemUtils.SecurityType.Index && stock2.getMarket() != SystemUtils.SecurityType.MarketIndex)) {
									return -1;// indices first
								} else
									return f2.compareTo(f1);
							} else {
								needsPortfolioRefresh = true;
								return compareUncached(sym1, sym2);
							}
						}
					});
					break;
				// Sort type 1 here is the deal count to average volume ratio, offered as type 2 in
				// the Taiwan branch. The same -1 fallback applies when the division gives infinity
				// or NaN.
				case 1:
					Collections.sort(symbols, new Comparator() {
						@Override
						public int compare(Object object1, Object object2) {
							return compareSymbols((String) object1,
									(String) object2);
						}

						public int compareSymbols(String sym1, String sym2) {
							if (PortfolioManager.cacheBySymbol
									.get(sym1) != null
									&& PortfolioManager.cacheBySymbol
											.get(sym2) != null) {
								PortfolioEntry entry1 = PortfolioManager.cacheBySymbol
										.get(sym1);
								PortfolioEntry entry2 = PortfolioManager.cacheBySymbol
										.get(sym2);

								Float f1, f2;

								// For example, 120 deals against an average volume of 60 gives
								// 2.0, while 0 against 0 gives NaN and becomes -1, placed last
								// among non-negative ratios of the same group.
								f1 = entry1.realtime.getDealCount()
										/ entry1.realtime.getAverageVolume();
								if (f1.isInfinite()
										|| f1.isNaN())
									f1 = (float) -1;

								f2 = entry2.realtime.getDealCount()
										/ entry2.realtime.getAverageVolume();
								if (f2.isInfinite()
										|| f2.isNaN())
									f2 = (float) -1;

								CommodityRepository stock1 = CommodityRepository.cache.getCommodity(sym1);
								CommodityRepository stock2 = CommodityRepository.cache.getCommodity(sym2);
								if ((stock1.getMarket() == SystemUtils.SecurityType.Index || stock1.getMarket() == SystemUtils.SecurityType.MarketIndex)
										&& (stock2.getMarket() == SystemUtils.SecurityType.Index || stock2.getMarket() == SystemUtils.SecurityType.MarketIndex))
									return f2.compareTo(f1);
								else if ((stock1.getMarket() != SystemUtils.SecurityType.Index && stock1.getMarket() != SystemUtils.SecurityType.MarketIndex)
										&& (stock2.getMarket() == SystemUtils.SecurityType.Index || stock2.getMarket() == SystemUtils.SecurityType.MarketIndex)) {
									return 1;// indices first
								} else if ((stock1.getMarket() == SystemUtils.SecurityType.Index || stock1.getMarket() == SystemUtils.SecurityType.MarketIndex)
										&& (stock2.getMarket() != SystemUtils.SecurityType.Index && stock2.getMarket() != SystemUtils.SecurityType.MarketIndex)) {
									return -1;// indices first
								} else
									return f2.compareTo(f1);
							} else {
								needsPortfolioRefresh = true;
								return compareUncached(sym1, sym2);
							}
						}
					});
					break;
				// Sort type 2 here orders by close minus last, largest first. This matches sort
				// type 3 of the Taiwan branch.
				case 2:
					Collections.sort(symbols, new Comparator() {
						@Override
						public int compare(Object object1, Object object2) {
							return compareSymbols((String) object1,
									(String) object2);
						}

						public int compareSymbols(String sym1, String sym2) {
							if (PortfolioManager.cacheBySymbol
									.get(sym1) != null
									&& PortfolioManager.cacheBySymbol
											.get(sym2) != null) {
								PortfolioEntry entry1 = PortfolioManager.cacheBySymbol
										.get(sym1);
								PortfolioEntry entry2 = PortfolioManager.cacheBySymbol
										.get(sym2);

								final float l1 = entry1.realtime.getClosePrice();
								final float l2 = entry2.realtime.getClosePrice();

								final float H1 = entry1.realtime.getLastPrice();
								final float H2 = entry2.realtime.getLastPrice();
								// H1 and H2 hold the value from getLastPrice, so f1 and f2 are
								// close minus last. For example, close 48 and last 50 give -2,
								// which is placed after a symbol with difference 1.
								final Float f1 = l1 - H1;
								final Float f2 = l2 - H2;
								CommodityRepository stock1 = CommodityRepository.cache.getCommodity(sym1);
								CommodityRepository stock2 = CommodityRepository.cache.getCommodity(sym2);
								if ((stock1.getMarket() == SystemUtils.SecurityType.Index || stock1.getMarket() == SystemUtils.SecurityType.MarketIndex)
										&& (stock2.getMarket() == SystemUtils.SecurityType.Index || stock2.getMarket() == SystemUtils.SecurityType.MarketIndex))
									return f2.compareTo(f1);
								else if ((stock1.getMarket() != SystemUtils.SecurityType.Index && stock1.getMarket() != SystemUtils.SecurityType.MarketIndex)
										&& (stock2.getMarket() == SystemUtils.SecurityType.Index || stock2.getMarket() == SystemUtils.SecurityType.MarketIndex)) {
									return 1;// indices first
								} else if ((stock1.getMarket() == SystemUtils.SecurityType.Index || stock1.getMarket() == SystemUtils.SecurityType.MarketIndex)
										&& (stock2.getMarket() != SystemUtils.SecurityType.Index && stock2.getMarket() != SystemUtils.SecurityType.MarketIndex)) {
									return -1;// indices first
								} else
									return f2.compareTo(f1);
							} else {
								needsPortfolioRefresh = true;
								return compareUncached(sym1, sym2);
							}
						}
					});
					break;
				// Sort type 3 here uses the same close-minus-last difference in ascending order;
				// every metric return compares f1 against f2. Index-type symbols still come first.
				case 3:
					Collections.sort(symbols, new Comparator() {
						@Override
						public int compare(Object object1, Object object2) {
							return compareSymbols((String) object1,
									(String) object2);
						}

						public int compareSymbols(String sym1, String sym2) {
							if (PortfolioManager.cacheBySymbol
									.get(sym1) != null
									&& PortfolioManager.cacheBySymbol
											.get(sym2) != null) {
								PortfolioEntry entry1 = PortfolioManager.cacheBySymbol
										.get(sym1);
								PortfolioEntry entry2 = PortfolioManager.cacheBySymbol
										.get(sym2);

								final float l1 = entry1.realtime.getClosePrice();
								final float l2 = entry2.realtime.getClosePrice();

								final float H1 = entry1.realtime.getLastPrice();
								final float H2 = entry2.realtime.getLastPrice();
								final Float f1 = l1 - H1;
								final Float f2 = l2 - H2;
								CommodityRepository stock1 = CommodityRepository.cache.getCommodity(sym1);
								CommodityRepository stock2 = CommodityRepository.cache.getCommodity(sym2);
								// For example, differences -2 and 1 give (-2).compareTo(1) < 0, so
								// the symbol at -2 comes first within its group.
								if ((stock1.getMarket() == SystemUtils.SecurityType.Index || stock1.getMarket() == SystemUtils.SecurityType.MarketIndex)
										&& (stock2.getMarket() == SystemUtils.SecurityType.Index || stock2.getMarket() == SystemUtils.SecurityType.MarketIndex))
									return f1.compareTo(f2);
								else if ((stock1.getMarket() != SystemUtils.SecurityType.Index && stock1.getMarket() != SystemUtils.SecurityType.MarketIndex)
										&& (stock2.getMarket() == SystemUtils.SecurityType.Index || stock2.getMarket() == SystemUtils.SecurityType.MarketIndex)) {
									return 1;// indices first
								} else if ((stock1.getMarket() == SystemUtils.SecurityType.Index || stock1.getMarket() == SystemUtils.SecurityType.MarketIndex)
										&& (stock2.getMarket() != SystemUtils.SecurityType.Index && stock2.getMarket() != SystemUtils.SecurityType.MarketIndex)) {
									return -1;// indices first
								} else
									return f1.compareTo(f2);
							} else {
								needsPortfolioRefresh = true;
								return compareUncached(sym1, sym2);
							}
						}
					});
					break;
				// Sort type 4 here uses the same percentage and zero-price guards as the Taiwan
				// sort type 4, largest first, with index grouping always on.
				case 4:
					Collections.sort(symbols, new Comparator() {
						@Override
						public int compare(Object object1, Object object2) {
							return compareSymbols((String) object1,
									(String) object2);
						}

						public int compareSymbols(String sym1, String sym2) {
							if (PortfolioManager.cacheBySymbol
									.get(sym1) != null
									&& PortfolioManager.cacheBySymbol
											.get(sym2) != null) {
								PortfolioEntry entry1 = PortfolioManager.cacheBySymbol
										.get(sym1);
								PortfolioEntry entry2 = PortfolioManager.cacheBySymbol
										.get(sym2);

								final float l1 = entry1.realtime.getClosePrice();
								final float l2 = entry2.realtime.getClosePrice();

								final float H1 = entry1.realtime.getLastPrice();
								final float H2 = entry2.realtime.getLastPrice();
								// For example, close 102 and last 100 give 2.0, and close 99 and
								// last 100 give -1.0, placed after it.
								Float f1 = (l1 - H1) * 100 / H1;
								Float f2 = (l2 - H2) * 100 / H2;
								// A zero close price forces 0 even though dividing by the last
								// price is finite. For example, close 0 and last 20 would give
								// -100 but become 0.
								if (f1.isInfinite() || f1.isNaN()
										|| l1 == 0.0f)
									f1 = new Float(0);
								if (f2.isInfinite() || f2.isNaN()
										|| l2 == 0.0f)
									f2 = new Float(0);

								CommodityRepository stock1 = CommodityRepository.cache.getCommodity(sym1);
								CommodityRepository stock2 = CommodityRepository.cache.getCommodity(sym2);
								if ((stock1.getMarket() == SystemUtils.SecurityType.Index || stock1.getMarket() == SystemUtils.SecurityType.MarketIndex)
										&& (stock2.getMarket() == SystemUtils.SecurityType.Index || stock2.getMarket() == SystemUtils.SecurityType.MarketIndex))
									return f2.compareTo(f1);
								else if ((stock1.getMarket() != SystemUtils.SecurityType.Index && stock1.getMarket() != SystemUtils.SecurityType.MarketIndex)
										&& (stock2.getMarket() == SystemUtils.SecurityType.Index || stock2.getMarket() == SystemUtils.SecurityType.MarketIndex)) {
									return 1;// indices first
								} else if ((stock1.getMarket() == SystemUtils.SecurityType.Index || stock1.getMarket() == SystemUtils.SecurityType.MarketIndex)
										&& (stock2.getMarket() != SystemUtils.SecurityType.Index && stock2.getMarket() != SystemUtils.SecurityType.MarketIndex)) {
									return -1;// indices first
								} else
									return f2.compareTo(f1);
							} else {
								needsPortfolioRefresh = true;
								return compareUncached(sym1, sym2);
							}
						}
					});
					break;
				// Sort type 5 here orders the percentage ascending, so the most negative value
				// comes first. The guards keep NaN and infinity from reaching the comparison.
				case 5:
					Collections.sort(symbols, new Comparator() {
						@Override
						public int compare(Object object1, Object object2) {
							return compareSymbols((String) object1,
									(String) object2);
						}

						public int compareSymbols(String sym1, String sym2) {
							if (PortfolioManager.cacheBySymbol
									.get(sym1) != null
									&& PortfolioManager.cacheBySymbol
											.get(sym2) != null) {
								PortfolioEntry entry1 = PortfolioManager.cacheBySymbol
										.get(sym1);
								PortfolioEntry entry2 = PortfolioManager.cacheBySymbol
										.get(sym2);

								final float l1 = entry1.realtime.getClosePrice();
								final float l2 = entry2.realtime.getClosePrice();

								final float H1 = entry1.realtime.getLastPrice();
								final float H2 = entry2.realtime.getLastPrice();
								Float f1 = (l1 - H1) * 100 / H1;
								Float f2 = (l2 - H2) * 100 / H2;
								if (f1.isInfinite() || f1.isNaN()
										|| l1 == 0.0f)
									f1 = new Float(0);
								if (f2.isInfinite() || f2.isNaN()
										|| l2 == 0.0f)
									f2 = new Float(0);

								CommodityRepository stock1 = CommodityRepository.cache.getCommodity(sym1);
								CommodityRepository stock2 = CommodityRepository.cache.getCommodity(sym2);
								if ((stock1.getMarket() == SystemUtils.SecurityType.Index || stock1.getMarket() == SystemUtils.SecurityType.MarketIndex)
										&& (stock2.getMarket() == SystemUtils.SecurityType.Index || stock2.getMarket() == SystemUtils.SecurityType.MarketIndex))
									return f1.compareTo(f2);
								else if ((stock1.getMarket() != SystemUtils.SecurityType.Index && stock1.getMarket() != SystemUtils.SecurityType.MarketIndex)
										&& (stock2.getMarket() == SystemUtils.SecurityType.Index || stock2.getMarket() == SystemUtils.SecurityType.MarketIndex)) {
									return 1;// indices first
								} else if ((stock1.getMarket() == SystemUtils.SecurityType.Index || stock1.getMarket() == SystemUtils.SecurityType.MarketIndex)
										&& (stock2.getMarket() != SystemUtils.SecurityType.Index && stock2.getMarket() != SystemUtils.SecurityType.MarketIndex)) {
									return -1;// indices first
								} else
									return f1.compareTo(f2);
							} else {
								needsPortfolioRefresh = true;
								return compareUncached(sym1, sym2);
							}
						}
					});
					break;
				// Sort type 6 here orders by range percentage, widest first. It matches the Taiwan
				// sort type 6 except that grouping is always on.
				case 6:
					Collections.sort(symbols, new Comparator() {
						@Override
						public int compare(Object object1, Object object2) {
							return compareSymbols((String) object1,
									(String) object2);
						}

						public int compareSymbols(String sym1, String sym2) {
							if (PortfolioManager.cacheBySymbol
									.get(sym1) != null
									&& PortfolioManager.cacheBySymbol
											.get(sym2) != null) {
								PortfolioEntry entry1 = PortfolioManager.cacheBySymbol
										.get(sym1);
								PortfolioEntry entry2 = PortfolioManager.cacheBySymbol
										.get(sym2);

								Float h1 = Float.valueOf(entry1.realtime.getHighPrice())
										- Float.valueOf(entry1.realtime.getLowPrice());
								Float h2 = Float.valueOf(entry2.realtime.getHighPrice())
										- Float.valueOf(entry2.realtime.getLowPrice());
								Float rangePercent1 = h1
										/ Float.valueOf(entry1.realtime.getLastPrice())
										* 100f;
								Float rangePercent2 = h2
										/ Float.valueOf(entry2.realtime.getLastPrice())
										* 100f;

								// Negative infinity is the fallback, so a symbol with no usable
								// last price goes to the end of its own group. Index-type symbols
								// with this fallback still precede every other symbol.
								if (rangePercent1.isInfinite() || rangePercent1.isNaN())
									rangePercent1 = Float.NEGATIVE_INFINITY;
								if (rangePercent2.isInfinite() || rangePercent2.isNaN())
									rangePercent2 = Float.NEGATIVE_INFINITY;

								CommodityRepository stock1 = CommodityRepository.cache.getCommodity(sym1);
								CommodityRepository stock2 = CommodityRepository.cache.getCommodity(sym2);
								if ((stock1.getMarket() == SystemUtils.SecurityType.Index || stock1.getMarket() == SystemUtils.SecurityType.MarketIndex)
										&& (stock2.getMarket() == SystemUtils.SecurityType.Index || stock2.getMarket() == SystemUtils.SecurityType.MarketIndex))
									return rangePercent2.compareTo(rangePercent1);
								else if ((stock1.getMarket() != SystemUtils.SecurityType.Index && stock1.getMarket() != SystemUtils.SecurityType.MarketIndex)
										&& (stock2.getMarket() == SystemUtils.SecurityType.Index || stock2.getMarket() == SystemUtils.SecurityType.MarketIndex)) {
									return 1;// indices first
								} else if ((stock1.getMarket() == SystemUtils.SecurityType.Index || stock1.getMarket() == SystemUtils.SecurityType.MarketIndex)
										&& (stock2.getMarket() != SystemUtils.SecurityType.Index && stock2.getMarket() != SystemUtils.SecurityType.MarketIndex)) {
									return -1;// indices first
								} else
									return rangePercent2.compareTo(rangePercent1);
							} else {
								needsPortfolioRefresh = true;
								return compareUncached(sym1, sym2);
							}
						}
					});
					break;
				// Sort type 7 here orders by close price, highest first. No guard is needed
				// because the raw price is compared without any division.
				case 7:
					Collections.sort(symbols, new Comparator() {
						@Override
						public int compare(Object object1, Object object2) {
							return compareSymbols((String) object1,
									(String) object2);
						}

						public int compareSymbols(String sym1, String sym2) {
							if (PortfolioManager.cacheBySymbol
									.get(sym1) != null
									&& PortfolioManager.cacheBySymbol
											.get(sym2) != null) {
								PortfolioEntry entry1 = PortfolioManager.cacheBySymbol
										.get(sym1);
								PortfolioEntry entry2 = PortfolioManager.cacheBySymbol
										.get(sym2);

								final float l1 = entry1.realtime.getClosePrice();
								final float l2 = entry2.realtime.getClosePrice();

								CommodityRepository stock1 = CommodityRepository.cache.getCommodity(sym1);
								CommodityRepository stock2 = CommodityRepository.cache.getCommodity(sym2);
								if ((stock1.getMarket() == SystemUtils.SecurityType.Index || stock1.getMarket() == SystemUtils.SecurityType.MarketIndex)
										&& (stock2.getMarket() == SystemUtils.SecurityType.Index || stock2.getMarket() == SystemUtils.SecurityType.MarketIndex))
									return new Float(l2)
											.compareTo(l1);
								else if ((stock1.getMarket() != SystemUtils.SecurityType.Index && stock1.getMarket() != SystemUtils.SecurityType.MarketIndex)
										&& (stock2.getMarket() == SystemUtils.SecurityType.Index || stock2.getMarket() == SystemUtils.SecurityType.MarketIndex)) {
									return 1;// indices first
								} else if ((stock1.getMarket() == SystemUtils.SecurityType.Index || stock1.getMarket() == SystemUtils.SecurityType.MarketIndex)
										&& (stock2.getMarket() != SystemUtils.SecurityType.Index && stock2.getMarket() != SystemUtils.SecurityType.MarketIndex)) {
									return -1;// indices first
								} else
									return new Float(l2).compareTo(l1);
							} else {
								needsPortfolioRefresh = true;
								return compareUncached(sym1, sym2);
							}
						}
					});
					break;
				}
			}
		}
	}
	
	/**
	 * Orders a pair in which a symbol has no cache entry: symbols without an entry go after those
	 * with one, and two without an entry compare equal.
	 */
	private static int compareUncached(String sym1, String sym2) {
		// Reads the map again for both symbols, since the caller only knows that at least one
		// lookup was null.
		boolean missing1 = PortfolioManager.cacheBySymbol.get(sym1) == null;
		boolean missing2 = PortfolioManager.cacheBySymbol.get(sym2) == null;
		// The comparators call this only when at least one entry is missing, so equal flags here
		// mean both entries are missing.
		if (missing1 == missing2)
			return 0;
		// If sym1 is missing and sym2 is present, this returns 1 and moves sym1 after sym2; the
		// reverse case returns -1. The results agree whichever argument comes first, which the
		// sort relies on to keep its ordering consistent.
		return missing1 ? 1 : -1;
	}

	/**
	 * Returns 0 before any load has run, because symbols starts out null.
	 */
	public int size() {
		if (symbols == null)
			return 0;
		return symbols.size();
	}

	/**
	 * Returns null for a negative or too-large position, or before any load. For a null list,
	 * size() already gives 0, so every position fails the range test before the list is touched.
	 */
	public String getSymbol(int position) {
		if (position >= 0 && position < size() && symbols != null)
			return symbols.get(position);
		return null;
	}
	
	/**
	 * Scans the shared list with String equality and returns false before any load. The result
	 * reflects the most recent load by any instance, not only this one.
	 */
	public boolean contains(String symbol) {
		if (symbols != null) {
			return symbols.contains(symbol);
		}
		return false;
	}
}
