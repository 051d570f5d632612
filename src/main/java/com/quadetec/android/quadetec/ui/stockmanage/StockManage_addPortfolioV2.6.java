package com.quadetec.android.quadetec.ui.stockmanage;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.portfolio.NumberFormats;
import com.quadetec.android.quadetec.data.portfolio.Position;
import com.quadetec.android.quadetec.data.portfolio.PositionData;
import com.quadetec.android.quadetec.data.portfolio.PositionManager;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import com.quadetec.android.quadetec.data.portfolio.Transaction;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;
import com.quadetec.android.q98.AppResources;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StockManage_addPortfolioV2 extends ParentActivity {
	androidx.appcompat.app.d dialog;
	List<Transaction> detailEntries;
	private StockManage_addPortfolioV2 activity;
	PortfolioListAdapter adapter;
	WatchListNotifyStore alertCondition;
	double costBasis = 0;
	double highPrice = 0;
	private List<String> codesInWatchlist;

	/**
	 * Hands the clicked row index to onListItemSelected.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			StockManage_addPortfolioV2.this.onListItemSelected(position);
		}
	};
	
	/**
	 * Suggests a size to add for role 0 (buy) or role 1 (short). It returns "" when there is no
	 * quote or the price differs from the formatted quote. It returns "0" when the size is
	 * negative. It returns "----" for a type other than 0 or 1, or when the stop-loss splits price
	 * and quote.
	 */
	public String calcSuggestedShares(Context context, int type, int role,
			String code, double price ) {
		String returnShares = "";
		HashMap<String, Transaction> entrySnapshot = new HashMap<String, Transaction>();
		int CONDITION_TYPE = 0;
		// Role 0 reads condition type 1 and role 1 reads type 2. Any other role reads type 0.
		switch (role) {
		case 0:
			CONDITION_TYPE = 1;
			break;
		case 1:
			CONDITION_TYPE = 2;
			break;
		default:
			break;
		}
		double avgPrice = 0;

		TradeRepository txn = new TradeRepository(activity,
				"stockmanage_details", role);
		avgPrice = txn.getRemainingPrice(code);
		txn.close();

		double stopLossPoint = 0;
		double range = 0;
		
		WatchListNotifyStore notifyCondition = new WatchListNotifyStore(activity, "db_NotifyAndAlertCondition");
		notifyCondition.loadConditions(CONDITION_TYPE);

		SortedMap<String, WatchListNotifyStore.ConditionInfo> conditionMap = new TreeMap<String, WatchListNotifyStore.ConditionInfo>();
		WatchListNotifyStore.ConditionInfo info = notifyCondition.new ConditionInfo();
		conditionMap = notifyCondition.getConditionMap();

		if (conditionMap.containsKey(code)) {
			info = conditionMap.get(code);
			range = info.atLoss;
			stopLossPoint = new BigDecimal(String.valueOf(info.stopValue))
					.doubleValue();
		}
		// For a single add (type 0), a buy above the average cost moves the stop range% below the
		// entered price. A short below the average moves it range% above. Example: price 100,
		// range 5 gives a stop of 95.
		if (type == 0) {
			if (role == 0) {
				if (price > avgPrice) {
					stopLossPoint = price * (1 - (range / 100));
				}
			} else if (role == 1) {
				if (price < avgPrice)
					stopLossPoint = price * (1 + (range / 100));
			}
		}

		// 取得當前報價
		double nowPrice = 0;
		if (PortfolioManager.cacheBySymbol.containsKey(code)) {
			PortfolioEntry cache = PortfolioManager.cacheBySymbol.get(code);
			RealtimeQuoteCache realtime = cache.realtime;
			nowPrice = realtime.getLastPrice();
			// The reference price is used when there is no last trade yet.
			if (nowPrice == 0)
				nowPrice = realtime.getReferencePrice();
		}

		if (nowPrice == 0)
			return "";

		// 確認輸入價格與當前報價格式化後一致
		CommodityRepository c = CommodityRepository.StockInfoFactory
				.getCommodity(code);
		// Formatted strings are compared so a price typed as shown matches the quote at display
		// precision.
		if (!formatPrice(c, nowPrice).equals(formatPrice(c, price))) {
			return "";
		}

		// 實現＆未實現
		double unrealizedProfit_buy = 0;// 買進未實現損益
		double realizedProfit_buy = 0;// 買進實現損益

		double buyCost = 0;// 投資成本
		int numberOfShares_buy = 0;// 可供交割(張,股數)，內部使用
		int Tradable = 0;// 可交割
		double Tradable_latest = 0;
		
		double unrealizedProfit_sell = 0;// 賣出未實現損益
		double realizedProfit_sell = 0;// 賣出實現損益

		double realizedTotal_buy = 0;// 買進實現損益合計
		double unrealizedTotal_buy = 0;// 買進未實現損益合計
		double realizedTotal_sell = 0;// 賣出實現損益合計
		double unrealizedTotal_sell = 0;// 賣出未實現損益合計

		double ROI_buy = 0;
		double ROI_sell = 0;

		PositionManager positionManager = new PositionManager(context,
				"stockmanage_sum", role);

		List<Position> positionList = positionManager.loadPositions();
		if (positionList.size() > 0) {
			for (int i = 0; i < positionList.size(); i++) {
				PositionData newPosition = (PositionData)positionList.get(i);
				String symbole = newPosition.getSymbol();
				buyCost = newPosition.getUnrealizedCost();// 投資成本

				numberOfShares_buy = newPosition.getUnrealizedVolume();
				// Taiwan volumes are counted in lots of 1000 and are turned into shares here. They
				// are divided back into whole lots before the result is returned.
				if(Quadetec.isTaiwanMarket()) numberOfShares_buy *= 1000;
				// Only the matching symbol sets the holding used for sizing, but profits from
				// every symbol go into the budget.
				if(symbole.equals(code)){
					Tradable = numberOfShares_buy;	
					Tradable_latest = buyCost;
				}

				int numberOfShares_sell = newPosition.getRealizedVolume();
				if(Quadetec.isTaiwanMarket()) numberOfShares_sell *= 1000;
				
				double Realizedcost = newPosition.getRealizedCost();// 投資成本

				double price_sell = newPosition.getRealizedSellPrice();
				double price_real = 0;
				if (PortfolioManager.cacheBySymbol.containsKey(symbole)) {
					PortfolioEntry cache = PortfolioManager.cacheBySymbol
							.get(symbole);
					RealtimeQuoteCache realtime = cache.realtime;
					price_real = realtime.getLastPrice();
				}
				String SUnrealizedProfit = "";
				String SRealizedProfit = "";
				switch (role) {
				case 0:
					unrealizedProfit_buy = numberOfShares_buy
							* (price_real - buyCost);
					realizedProfit_buy = numberOfShares_sell
							* (price_sell - Realizedcost);
					SUnrealizedProfit = NumberFormats.formatPrice(
							unrealizedProfit_buy, false);
					SRealizedProfit = NumberFormats.formatPrice(
							realizedProfit_buy, false);
					break;
				case 1:
					// Short side profits are negated, because a short gains when the price falls.
					unrealizedProfit_sell = numberOfShares_buy
							* (price_real - buyCost) * -1;
					realizedProfit_sell = -(numberOfShares_sell * (price_sell - Realizedcost));
					SUnrealizedProfit = NumberFormats.formatPrice(
							unrealizedProfit_sell, false);
					SRealizedProfit = NumberFormats.formatPrice(
							realizedProfit_sell, false);
					break;

				default:
					break;
				}

				// A "----" from the formatter turns both profits for this symbol into zero. The
				// sums go through BigDecimal built from strings.
				switch (role) {
				case 0:
					if (SUnrealizedProfit.equals("----")
							|| SRealizedProfit.equals("----")) {
						SUnrealizedProfit = "0";
						SRealizedProfit = "0";
					}
					BigDecimal bd1 = new BigDecimal(
							String.valueOf(realizedTotal_buy));
					BigDecimal bd2 = new BigDecimal(SRealizedProfit);
					BigDecimal result = bd1.add(bd2);
					realizedTotal_buy = Double.valueOf(result.toString());

					BigDecimal bd3 = new BigDecimal(String.valueOf(unrealizedTotal_buy));
					BigDecimal bd4 = new BigDecimal(SUnrealizedProfit);
					BigDecimal result2 = bd3.add(bd4);
					unrealizedTotal_buy = Double.valueOf(result2.toString());
					break;
				case 1:
					if (SUnrealizedProfit.equals("----")
							|| SRealizedProfit.equals("----")) {
						SUnrealizedProfit = "0";
						SRealizedProfit = "0";
					}
					BigDecimal bd1_sell = new BigDecimal(
							String.valueOf(realizedTotal_sell));
					BigDecimal bd2_sell = new BigDecimal(SRealizedProfit);
					BigDecimal result_sell = bd1_sell.add(bd2_sell);
					realizedTotal_sell = Double.valueOf(result_sell.toString());

					BigDecimal bd3_sell = new BigDecimal(
							String.valueOf(unrealizedTotal_sell));
					BigDecimal bd4_sell = new BigDecimal(SUnrealizedProfit);
					BigDecimal result2_sell = bd3_sell.add(bd4_sell);
					unrealizedTotal_sell = Double.valueOf(result2_sell.toString());
					break;

				default:
					break;
				}
			}

			switch (role) {
			case 0:
				double buyTotal = totalCash(context, role)
						+ realizedTotal_buy + unrealizedTotal_buy;
				// The budget is 2% of cash plus realized and unrealized profit. Example: (1000000
				// + 50000) * 0.02 = 21000.
				ROI_buy = 0.02 * buyTotal;
				break;
			case 1:
				double sellTotal = totalCash(context, role)
						+ realizedTotal_sell + unrealizedTotal_sell;
				ROI_sell = 0.02 * sellTotal;
				break;

			default:
				break;
			}

		} else {
			// With no positions, the budget comes from cash alone.
			switch (role) {
			case 0:
				double buyTotal =totalCash(context, role);
				ROI_buy = 0.02 * buyTotal;
				break;
			case 1:
				double buySell =totalCash(context, role);
				ROI_sell = 0.02 * buySell;
				break;
			default:
				break;
			}
		}

		int PerShareLo = 0;// 可買, 可放空
		if (type == 0) {// 單獨加碼
			switch (role) {
			case 0:
				// 買進
				PerShareLo = (int) ((ROI_buy - (Tradable_latest - stopLossPoint)
						* Tradable)
						/ (price * 1.02 - stopLossPoint - nowPrice * 0.02));

				// Under 1000 shares, or a negative result, falls back to a stop range% below each
				// price. The 1000 test applies in every market.
				if ((int) (PerShareLo / 1000.0) <= 0) {
					PerShareLo = (int) ((ROI_buy - Tradable_latest * (range / 100) * Tradable)
							/ ((range / 100 + 0.02) * price - nowPrice * 0.02));
				} else if (nowPrice < (Tradable_latest * Tradable + PerShareLo * price)
							/ (Tradable + PerShareLo)
							* (1 - range / 100)) {
					// 以現價作為停損點重新計算可買
					PerShareLo = (int) ((ROI_buy - (Tradable_latest - nowPrice)
							* Tradable)
							/ (price * 1.02 - nowPrice * 1.02));
				}
				break;
			case 1:
				PerShareLo = (int) ((ROI_sell - (stopLossPoint - Tradable_latest)
						* Tradable)
						/ (stopLossPoint - price * 1.02 + nowPrice * 0.02));// 可放空

				if ((int) (PerShareLo / 1000.0) <= 0) {
					PerShareLo = (int) ((ROI_sell - Tradable_latest * (range / 100) * Tradable)
							/ ((range / 100 - 0.02) * price + nowPrice * 0.02));
				} else if (nowPrice > (Tradable_latest * Tradable + PerShareLo * price)
							/ (Tradable + PerShareLo)
							* (range / 100 + 1)) {
					PerShareLo = (int) ((ROI_sell - (nowPrice - Tradable_latest)
							* Tradable)
							/ (nowPrice * 1.02 - price * 1.02));// 可放空
				}
				break;
			default:
				break;
			}

			if (Quadetec.isTaiwanMarket()) {
				PerShareLo = (int) (PerShareLo / 1000.0);
			}
			// This check runs after the lot division, which truncates toward zero, so a deficit
			// under one lot gives 0 lots rather than "0".
			if (PerShareLo < 0) {
				return "0";
			}
			returnShares = String.valueOf(PerShareLo);
			// When the entered price and the current quote lie on opposite sides of the stop-loss,
			// no size is given.
			if (nowPrice >= stopLossPoint && price < stopLossPoint) {
				return "----";
			} else if (nowPrice < stopLossPoint && price >= stopLossPoint) {
				return "----";
			}

		} else if (type == 1) {// 綜合加碼, 重新設定集中點(成本)

			switch (role) {
			case 0:
				PerShareLo = (int) ((ROI_buy - (range / 100)
						* Tradable_latest * Tradable)
						/ (((range / 100) + 0.02) * price - (0.02 * nowPrice)));

				if (nowPrice < (Tradable_latest * Tradable + PerShareLo * price)
						/ (PerShareLo + Tradable)
						* (1 - range / 100)) {
					PerShareLo = (int) ((ROI_buy - (Tradable_latest - nowPrice)
							* Tradable)
							/ (price * 1.02 - nowPrice * 1.02));
				}
				break;
			case 1:
				PerShareLo = (int) ((ROI_sell - (range / 100)
						* Tradable_latest * Tradable)
						/ (((range / 100) - 0.02) * price + (0.02 * nowPrice)));

				if (nowPrice > (Tradable_latest * Tradable + PerShareLo * price)
						/ (PerShareLo + Tradable)
						* (range / 100 + 1)) {
					PerShareLo = (int) ((ROI_sell - (nowPrice - Tradable_latest)
							* Tradable)
							/ (nowPrice * 1.02 - price * 1.02));// 可放空
				}
				break;
			default:
				break;
			}

			// 以加碼後的均價重新設定停損點
			switch (role) {
			case 0:
				// The stop is reset from the blended average cost after adding. Example: 1000 held
				// at 100, 1000 added at 110, range 5: average 105, stop 99.75.
				stopLossPoint = (Tradable_latest * Tradable + PerShareLo * price)
						/ (Tradable + PerShareLo) * (1 - range / 100);
				break;
			case 1:
				stopLossPoint = (Tradable_latest * Tradable + PerShareLo * price)
						/ (Tradable + PerShareLo) * (range / 100 + 1);
				break;
			default:
				break;
			}

			if (Quadetec.isTaiwanMarket()) {
				PerShareLo = (int) (PerShareLo / 1000.0);
			}
			if (PerShareLo < 0) {
				return "0";
			}
			returnShares = String.valueOf(PerShareLo);
			if (nowPrice >= stopLossPoint && price < stopLossPoint) {
				return "----";
			} else if (nowPrice < stopLossPoint && price >= stopLossPoint) {
				return "----";
			}

		} else {
			returnShares = "----";
		}

		return returnShares;
	}
	
	// 判斷字串是否全為數字
	public boolean addToActionList(String input) {

		if (input == null || input.equals("")) {
			return false;
		}

		String CONFIRM_INPUT_NUM = "[0-9]*";
		Pattern pattern = Pattern.compile(CONFIRM_INPUT_NUM);
		Matcher matcher = pattern.matcher(input);

		if (!matcher.matches()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Created once and reused by later loads.
	 */
	private void ensureAlertCondition() {
		if (alertCondition == null) {
			alertCondition = new WatchListNotifyStore(this, "db_NotifyAndAlertCondition");
		}
	}

	/**
	 * Keeps portfolio symbols that have a condition of the given type, in portfolio order. The
	 * list is cleared on every call.
	 */
	private void loadWatchlistCodes(int type) {
		ensureAlertCondition();
		if (codesInWatchlist == null) codesInWatchlist = new ArrayList<String>();
		List<Integer> indexList = new ArrayList<Integer>();
		List<String> codesInSelectedPortfolio = new ArrayList<String>();
		codesInWatchlist.clear();
		alertCondition.loadConditions(type);
		List<String> result = alertCondition.getCommodityIds();
		PortfolioManager portfolioManager = PortfolioManager.getCurrentPortfolio();
		List<String> portfolioListString = portfolioManager.symbols;
		for (String id : portfolioListString) {
			if (result.contains(id)) {
				codesInWatchlist.add(id);
			}
		}
	}

	private List<String> getCodesInWatchlist() {
		return codesInWatchlist;
	}

	private void showAdapterDialog(int role) {
		View myview = LayoutInflater.from(getBaseContext()).inflate(
				AppResources.LayoutRes.q98_action_plan_cost_lisview, null);
		ListView listView = (ListView) myview.findViewById(AppResources.IdRes.listview);
		adapter = new PortfolioListAdapter(role);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(Color.parseColor("#FFFFFF"));
		listView.setFocusable(true);
		listView.setOnItemClickListener(itemClickListener);
		AlertDialogHelper helper = new AlertDialogHelper(this);
		dialog = helper
				.createViewDialog(
						getResources()
								.getString(
										AppResources.StringRes.stockmanage_portfolio_management_FakeSpinnerButtonTitle1),
						myview);
	}

}
