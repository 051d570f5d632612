package com.quadetec.android.quadetec.ui.stockmanage;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.equationscreener.AlertScreener;
import com.quadetec.android.quadetec.data.loader.Period;
import com.quadetec.android.quadetec.data.loader.PriceBar;
import com.quadetec.android.quadetec.data.portfolio.NumberFormats;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import com.quadetec.android.quadetec.data.portfolio.Transaction;
import com.quadetec.android.quadetec.data.portfolio.TransactionData;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;
import com.quadetec.android.q98.AppResources;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StockManage_addPortfolioV2 extends ParentActivity {
	private TextView nameText;
	private EditText priceEdit, countEdit;
	private FontFitTextView costTextView;
	private FontFitTextView amountView;
	private FontFitTextView priceTextView;
	private FontFitTextView costResultText;

	private int typeChoice = 0;
	private boolean hasCustomPrice;

	PortfolioEntry quote;

	List<TransactionData> detailEntries;
	private int dateCode;
	private int year;
	private int month;
	private int day;
	private int count;
	private String priceText;
	private String countText;
	private int choice;
	private String commodityKey;
	int positionMode = 0;
	double baseValue = 0.00;
	// Amount
	private String amountText = "0";
	private int amountSide;
	private double price;

	private float maxTextSize;
	private float maxAllowedPrice;
	private int accountId;
	private int pageIndex = 0;

	private ArrayList<String> optionNames;
	private String selectedName;
	private String selectedDateText;
	private String[] commodityNames;
	private String selectedPriceText;
	protected String dateString;

	private StockManage_addPortfolioV2 activity;

	private WatchListNotifyStore notifyStore;

private boolean hasDailyBar(String dateStr) {
		// Returns true when there is no key or no cached entry. Only a cached series with no bar
		// on dateStr returns false.
		if (commodityKey == null) return true;
		quote = PortfolioManager.cacheBySymbol.get(commodityKey);
		if (quote == null) return true;
		for (PriceBar bar : quote.dataStore.getBars(Period.DAILY)) {
			if (PriceFormatter.formatDateKey(bar.getDate()).equals(dateStr)) {
				return true;
			}
		}
		return false;
	}

private boolean isToday() {
		// Also stores dateCode as a side effect. Calendar.MONTH is zero-based, so 1 is added to
		// match the 1-based month field.
		dateCode = SystemUtils.packDate(year, month, day);
		Calendar cal = Calendar.getInstance();
		int todayCode = SystemUtils.packDate(
				cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.DAY_OF_MONTH));
		if (dateCode == todayCode) {
			return true;
		}
		return false;
	}

	private void updatePriceHint(String dateStr, Calendar calendar) {
		if (commodityKey == null) return;
		quote = PortfolioManager.cacheBySymbol.get(commodityKey);
		if (quote == null) return;
		RealtimeQuoteCache rt = quote.realtime;
		CommodityRepository info = CommodityRepository.StockInfoFactory.lookupInfo(commodityKey);
		if (info == null || rt == null) return;
		priceEdit.setEnabled(true);
		for (PriceBar bar : quote.dataStore.getBars(Period.DAILY)) {
			if (PriceFormatter.formatDateKey(bar.getDate()).equals(dateStr)) {
				// During trading hours on today's date, the price is fixed to the last price and
				// editing is disabled. Otherwise the hint shows that day's low~high.
				// maxAllowedPrice holds the high and maxTextSize holds the low.
				if (AlertScreener.isInTradingHours(calendar)  &&isToday()){
					String current = formatPrice(info,rt.getLastPrice());
					// With no last price, "0" is shown instead of the "----" marker.
					if (current.equals("----")){
						current="0";
					}
					if (AlertTypes.enabled || Quadetec.isPatternTraderTwGame()) {
						priceTextView.setText(current);
						priceEdit.setEnabled(false);
					}else {
						priceEdit.setText(current);
						priceEdit.setEnabled(false);
					}

				}else {
					float high = bar.getHighPrice();
					float low = bar.getLowPrice();
					// Rounds to cents before formatting so float noise such as 12.3449999 shows as
					// 12.34.
					high = Math.round(high * 100.0f) / 100.0f;
					low = Math.round(low * 100.0f) / 100.0f;
					if (AlertTypes.enabled || Quadetec.isPatternTraderTwGame()) {
						priceTextView.setText("");
						maxAllowedPrice = high > low ? high : low;
						maxTextSize = high < low ? high : low;
						String hhHH = formatPrice(info, maxAllowedPrice);
						String lloo = formatPrice(info, maxTextSize);
						if (!hhHH.equals("----") && !lloo.equals("----"))

							priceTextView.setHint(lloo + "~" + hhHH);
						else
							priceEdit.setHint("");

					} else {
						priceEdit.setText("");
						maxAllowedPrice = high > low ? high : low;
						maxTextSize = high < low ? high : low;
						String hhHH = formatPrice(info, maxAllowedPrice);
						String lloo = formatPrice(info, maxTextSize);
						if (!hhHH.equals("----") && !lloo.equals("----"))

							priceEdit.setHint(lloo + "~" + hhHH);
						else
							priceEdit.setHint("");

					}
				}
				break;
			} else {
				// Every non-matching bar resets the hint and range. A match breaks the loop, so
				// the final state shows whether the chosen date has a bar. With no bars at all,
				// nothing is reset.
				priceEdit.setHint("");
				maxAllowedPrice = 0.0f;
				maxTextSize = 0.0f;
			}
		}
	}

@Override
	protected void onResume() {
		super.onResume();
		// Page 0 rebuilds the whole symbol list and price. Other pages only refresh the cash
		// balance.
		if (pageIndex == 0) {
			this.optionNames = new ArrayList<String>();
			if (this.optionNames.size() != 0) {
				this.optionNames.clear();
			}

			notifyStore = new WatchListNotifyStore(this, "db_NotifyAndAlertCondition");
			// 讀取通知與警戒
			notifyStore.loadConditions(amountSide);
			List<String> watchCodeID = null;
			List<String> watchCommodityIds = new ArrayList<String>();
			watchCodeID = notifyStore.getCommodityIds();
			List<String> portfolioSymbolList = PortfolioManager
					.getCurrentPortfolio().symbols;
			if (watchCommodityIds.size() > 0) {
				watchCommodityIds.clear();
			}
			// Options are portfolio symbols that also have notify or alert conditions, kept in
			// portfolio order.
			for (String id : portfolioSymbolList) {
				if (watchCodeID.contains(id))
					watchCommodityIds.add(id);
			}
			for (int j = 0; j < watchCommodityIds.size(); j++) {
				String commodityId = watchCommodityIds.get(j);
				this.optionNames.add(commodityId);
			}
			// 更新現金結存
			amountText = formatPortfolioValue(getBaseContext(), dateCode,
					"stockmanage_details", positionMode);
			amountView.setText("$" + amountText);

			// 下拉選單
			commodityNames = new String[optionNames.size()];
			if (optionNames.size() > 0) {

				for (int ii = 0; ii < optionNames.size(); ++ii) {
					String fullSymbol = optionNames.get(ii);
					CommodityRepository info = CommodityRepository.StockInfoFactory.lookupInfo(fullSymbol);
					String extractedCode = null;
					if (info != null) {

						// Taiwan and China show the name. The US shows the full code with its
						// trailing colon part removed. Other markets leave the entry null.
						if(Quadetec.isTaiwanMarket()||Quadetec.isChinaMarket()){
							extractedCode=info.getName();}
						else if(Quadetec.isUsMarket()){
							extractedCode=info.getFullCode();
							extractedCode = SystemUtils.stripTrailingColonPart(extractedCode);

						}
					} else {
						extractedCode = "";
					}
					commodityNames[ii] = extractedCode;
				}

				// commodityKey must be one of optionNames. indexOf gives -1 otherwise, and the
				// array lookup below throws.
				choice = optionNames.indexOf(commodityKey);
				selectedName = commodityNames[choice];
				nameText.setText(selectedName);
				commodityKey = optionNames.get(choice);
				float basePriceV = 0.00f;
				if (PortfolioManager.cacheBySymbol.containsKey(commodityKey)) {
					PortfolioEntry sinfo = PortfolioManager.cacheBySymbol
							.get(commodityKey);
					RealtimeQuoteCache rtDataV = sinfo.realtime;
					basePriceV = rtDataV.getLastPrice();
					// With no last price, the reference price is used for display and no suggested
					// share count is given.
					if (basePriceV == 0.00) {
						basePriceV = rtDataV.getReferencePrice();
						costResultText.setText("----");
					} else {
						CommodityRepository stockInfo = CommodityRepository.StockInfoFactory.lookupInfo(commodityKey);
						String lastPriceText = formatPrice(stockInfo, basePriceV);
						String TextShare = calcSuggestedShares(activity, accountId, positionMode, commodityKey, Double.valueOf(lastPriceText));
						costResultText.setText(TextShare);
					}
				}
				CommodityRepository info = CommodityRepository.StockInfoFactory.lookupInfo(commodityKey);
				String basePriceText = formatPrice(info,basePriceV);
				if (basePriceText.equals("----")){
					basePriceText="";
				}
				// A price the user already entered takes precedence over the fetched price.
				if (hasCustomPrice) {
					if (AlertTypes.enabled || Quadetec.isPatternTraderTwGame()) {
						priceTextView.setText(String.valueOf(priceText));
					} else {
						priceEdit.setText(String.valueOf(priceText));
					}
				} else {
					if (AlertTypes.enabled || Quadetec.isPatternTraderTwGame()) {
						priceTextView.setText(String.valueOf(basePriceText));
					} else {
						priceEdit.setText(String.valueOf(basePriceText));
					}
				}

				updateAmount();
			}
		} else {
			amountText = formatPortfolioValue(getBaseContext(), dateCode,
					"stockmanage_details", positionMode);
			amountView.setText("$" + amountText);
		}
	}

public void updateAmount() {
		// Views are looked up again on each call. In alert or game mode the price comes from a
		// text view, otherwise from the edit box.
		countEdit = (EditText) findViewById(AppResources.IdRes.edit_count);
		if (AlertTypes.enabled || Quadetec.isPatternTraderTwGame()) {
			priceTextView = (FontFitTextView) findViewById(AppResources.IdRes.edit_price1);
		} else {
			priceEdit = (EditText) findViewById(AppResources.IdRes.edit_price);
		}

		countText = countEdit.getText().toString().trim();
		if (countText.length() > 0) {
			if (countText.length() > 1) {
				if (countText.equals("00")) {
					countText = "0";

				} else if (countText.matches("^0+$")) {
					countText = "0";
				} else {
					// Strips leading zeros: "007" becomes "7". The branches above turn an all-zero
					// entry into a single "0".
					countText = countText.replaceFirst("^0*", "");
				}
			}
			if (countText.equals("") || countText.length() < 1) {
				countEdit.setText("");
			} else {
				countEdit.setText(countText);
				count = Integer.valueOf(countText);
			}
		}

		if (AlertTypes.enabled || Quadetec.isPatternTraderTwGame()) {
			priceText = priceTextView.getText().toString().trim();
		} else {
			priceText = priceEdit.getText().toString().trim();
		}
		if (priceText.length() > 0) {
			// Inputs made only of dots, or a dot with a stray zero, are treated as "0." so
			// Double.valueOf can parse them.
			if(priceText.equals("0..")||priceText.equals(".0")||priceText.equals("..0")||priceText.equals("..")||priceText.equals(".")){
				priceText="0.";
			}
			if (priceText.length() > 1) {
				if (priceText.indexOf(".") != -1) {
					if(priceText.equals("0..")||priceText.equals(".0")||priceText.equals("..0")||priceText.equals("..")||priceText.equals(".")){
						priceText="0.";
					}
				} else {
					if (priceText.equals("00")) {
						priceText = "0";

					} else if (priceText.matches("^0+$")) {
						priceText = "0";
					} else {
						priceText = priceText.replaceFirst("^0*", "");
					}
				}
			}
			// 小數最多保留兩位
			int dot = priceText.indexOf(".");
			// Cuts to at most two decimals without rounding. Example: "12.3456" has the dot at
			// index 2 and 4 decimals, so it becomes "12.34". A leading dot (index 0) is not
			// trimmed.
			if (dot > 0 && (priceText.length() - dot - 1) > 2) {
				priceText = priceText.substring(0, dot + 3);

			}

			if (priceText.equals("")
					|| priceText.length() < 1) {
				if (AlertTypes.enabled || Quadetec.isPatternTraderTwGame()) {
					priceTextView.setText("");
				} else {
					priceEdit.setText("");
				}

			} else {
				if (AlertTypes.enabled || Quadetec.isPatternTraderTwGame()) {
					priceTextView.setText(priceText);
					price = Double.valueOf(priceText);

				} else {
					priceEdit.setText(priceText);
					price = Double.valueOf(priceText);

				}

			}
		}

		final String countTextv = countEdit.getText().toString()
				.trim();
		final String priceTextv;
		if (AlertTypes.enabled || Quadetec.isPatternTraderTwGame()) {
			priceTextv = priceTextView.getText().toString().trim();
		} else {
			priceTextv = priceEdit.getText().toString().trim();
		}
		// 排除只輸入小數點的情況
		if (!priceTextv.equals("") && !countTextv.equals("")
				&& !priceTextv.matches("^\\.+$") && !countTextv.matches("^\\.+$"))  {
			int priceLegth;
			if (AlertTypes.enabled ||Quadetec.isPatternTraderTwGame()) {
				priceLegth = priceTextView.length();
			} else {
				priceLegth = priceEdit.length();
			}
			if (countEdit.length() >= 1 && priceLegth >= 1 ) {
				// The total is the same in both branches. Only the field that holds the text
				// differs, and it depends on whether positionMode and typeChoice agree.
				if ((positionMode == 0 && typeChoice == 0 
						|| (positionMode == 1 && typeChoice == 1))) {
					Double totalCost = Double.valueOf(0.0D);

					if (Quadetec.isTaiwanMarket()) {
						// On the Taiwan market the count is in lots of 1000 shares. Example: 2
						// lots at 15.5 gives 31000.
						totalCost = Double.valueOf(count * price
								* 1000.0D);
					} else {
						totalCost = Double.valueOf(count * price);
					}
					if (!Quadetec.isUsMarket()){
					// Outside the US the total is rounded half up to a whole unit before grouping,
					// so 1234.5 becomes 1235. The US path keeps the fraction.
					BigDecimal totalCostStr1 = new BigDecimal(
							totalCost + "").setScale(0,
							BigDecimal.ROUND_HALF_UP);
					selectedDateText = NumberFormats
							.formatGroupedInteger(Double
									.valueOf(totalCostStr1
											.toString()));}else {
						selectedDateText = NumberFormats.formatGroupedNumber(Double.valueOf(totalCost
								.doubleValue()),true);
					}
					costTextView.setText("$" + selectedDateText);

				}else if (positionMode == 1 && typeChoice == 0 || (positionMode == 0 && typeChoice == 1)) {
					Double totalPrice = Double.valueOf(0.0D);
					if (Quadetec.isTaiwanMarket()) {
						totalPrice = Double.valueOf(count * price
								* 1000.0D);
					} else {
						totalPrice = Double.valueOf(count * price);
					}
					if (!Quadetec.isUsMarket()){
					BigDecimal totalPriceStr = new BigDecimal(
							totalPrice + "").setScale(0,
							BigDecimal.ROUND_HALF_UP);
					selectedPriceText = NumberFormats
							.formatGroupedInteger(Double
									.valueOf(totalPriceStr
											.toString()));}else{
						selectedPriceText = NumberFormats.formatGroupedNumber(Double.valueOf(totalPrice
								.doubleValue()),true);
					}

					costTextView.setText("$" + selectedPriceText);

				}
				// Returns once the cost is shown. The cost view is cleared only when the price or
				// count is empty or only dots.
				return;
			}
			if (Quadetec.isTaiwanMarket()||Quadetec.isChinaMarket()) {
				if (countEdit.length() < 1) {
					NumberFormats
							.showAlertDialog(
									StockManage_addPortfolioV2.this,
									getResources()
											.getString(
													AppResources.StringRes.stockmanage_portfolio_management_add_to_portfolio),
									getResources()
											.getString(
													AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message4));
				} else if(priceLegth < 1) {
					NumberFormats
							.showAlertDialog(
									StockManage_addPortfolioV2.this,
									getResources()
											.getString(
													AppResources.StringRes.stockmanage_portfolio_management_add_to_portfolio),
									getResources()
											.getString(
													AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message7));
				}
			} else if (Quadetec.isUsMarket()) {
				NumberFormats
						.showAlertDialog(
								StockManage_addPortfolioV2.this,
								getResources()
										.getString(
												AppResources.StringRes.stockmanage_portfolio_management_add_to_portfolio),
								getResources()
										.getString(
												AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message));
			}
			return;
		}
		costTextView.setText("");
	}

private String formatDate(String str) {
		String[] dates;
		StringBuilder formatted = new StringBuilder();
		if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
			dates = str.split("/");
			// Month and day are padded to two digits, so month 1 and day 5 become 01 and 05. The
			// input is year/month/day. The plain US build outputs month/day/year.
			if (dates[1].length() < 2) {
				dates[1] = "0" + dates[1];
			}
			if (dates[2].length() < 2) {
				dates[2] = "0" + dates[2];
			}
			formatted.append(dates[1]).append("/").append(dates[2]).append("/")
					.append(dates[0]);
		} else {
			dates = str.split("/");
			if (dates[1].length() < 2) {
				dates[1] = "0" + dates[1];
			}
			if (dates[2].length() < 2) {
				dates[2] = "0" + dates[2];
			}
			formatted.append(dates[0]).append("/").append(dates[1]).append("/")
					.append(dates[2]);
		}
		return formatted.toString();
	}

private void parseDate(String str) {
		String[] dates;
		String yearStr;
		String monthStr;
		String dayStr;
		// Uses the same market test as formatDate, so its output parses back. Fewer than three
		// parts or non-numeric parts throw.
		if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
			dates = str.split("/");
			yearStr = dates[2];
			monthStr = dates[0];
			dayStr = dates[1];
		} else {
			dates = str.split("/");
			yearStr = dates[0];
			monthStr = dates[1];
			dayStr = dates[2];
		}
		this.dateString = str;
		year = Integer.parseInt(yearStr);
		month = Integer.parseInt(monthStr);
		day = Integer.parseInt(dayStr);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys are what a restore must read back. Count and price are saved as the raw text.
		outState.putInt("YEAR", year);
		outState.putInt("MONTH", month);
		outState.putInt("DAY", day);
		outState.putInt("CHOICE", choice);
		outState.putString("COUNT", countText);
		outState.putString("PRICE", priceText);
		outState.putString("CommodityKeyId", commodityKey);
		outState.putInt("TYPE_CHOICE", typeChoice);
		outState.putString("symbol", selectedName);
		super.onSaveInstanceState(outState);
	}

	long sumCashUpTo(int endDate, int accountId) {
		TradeRepository dh = new TradeRepository(getBaseContext(),
				"stockmanage_details", accountId);
		// Only Cash rows dated on or before endDate are counted. Each amount is cast to long
		// before summing, so fractions are dropped row by row: 10.7 and 5.9 sum to 15.
		List<TransactionData> cashList = (ArrayList<TransactionData>) dh.queryTradesWhere("type = ? and date <= ?", new String[] { "Cash", String.valueOf(endDate)});
		dh.close();
		long out = 0;
		if (cashList.size() >0) {
			for (int j = 0; j < cashList.size(); ++j) {
				Transaction cashDetailEntries = (Transaction) cashList.get(j);
				double cashPrice = cashDetailEntries.getPrice();
				out += (long) cashPrice;
			}
		}
		return out;
	}

public String formatPrice(CommodityRepository info, double price) {
		// "----" is the marker for "no price". Callers compare against it, so it must stay the
		// same. Because this check comes before info is used, a zero price returns "----" even
		// when info is null.
		if (price == 0.0 || Double.isNaN(price) || Double.isInfinite(price))
			return "----";

		if (info.getCode().toString().compareTo("TW") == 0) {
			if (price < 1000) {
				// Prices are truncated, not rounded. The small epsilon stops float error from
				// dropping a cent. Example: 12.345 gives floor(1234.5001) / 100 = 12.34. Below
				// 1000 shows two decimals, below 10000 one, and anything larger a plain integer.
				return String.format("%.2f", Math.floor((price + 0.0001f) * 100) / 100);
			} else if (price < 10000) {
				return String.format("%.1f", Math.floor((price + 0.0001f) * 10) / 10);
			} else {
				return "" + ((int) Math.floor(price));
			}
		}else if (info.getCode().toString().compareTo("US") == 0) {
			if (price < 10000) {
				return String.format("%.2f", Math.floor((price + 0.0001f) * 100) / 100);
			} else if (price < 100000) {
				return String.format("%.1f", Math.floor((price + 0.001f) * 10) / 10);
			} else {
				return "" + ((int) Math.floor(price));
			}
		}else if (info.getMarket() == SystemUtils.SecurityType.Forex) {
			if (price < 10) {
				return String.format("%.4f", Math.floor((price + 0.000001f) * 10000) / 10000);
			} else if (price < 100) {
				return String.format("%.3f", Math.floor((price + 0.00001f) * 1000) / 1000);
			} else if (price < 1000) {
				return String.format("%.2f", Math.floor((price + 0.0001f) * 100) / 100);
			} else if (price < 10000) {
				return String.format("%.1f", Math.floor((price + 0.001f) * 10) / 10);
			} else {
				return "" + ((int) Math.floor(price));
			}
		}

			// Any code other than TW or US that is not Forex falls through to here, with three
			// decimals below 100.
			if (price < 100) {
				return String.format("%.3f", Math.floor((price + 0.00001f) * 1000) / 1000);
			} else if (price < 1000) {
				return String.format("%.2f", Math.floor((price + 0.00001f) * 100) / 100);
			} else if (price < 10000) {
				return String.format("%.1f", Math.floor((price + 0.00001f) * 10) / 10);
			} else {
				return "" + ((int) Math.floor(price));
			}
		}


	long sumCashBalance(Context context, int accountId) {
		TradeRepository dh = new TradeRepository(context,"stockmanage_details",accountId);
		detailEntries = dh.queryTradesWhere(" type = ?  ", new String[] {"Cash"});
		dh.close();
		long balancej = 0;
		if (detailEntries.size() >0) {
			for (int j = 0; j < detailEntries.size(); ++j) {
				Transaction cashDetailEntries = (Transaction) detailEntries.get(j);
				double cashPrice = cashDetailEntries.getPrice();
				// The running sum is truncated at each step: 0 + 10.7 gives 10, then 10 + 5.9
				// gives 15. Negative amounts truncate toward zero.
				balancej = (long) (balancej + cashPrice);
			}

		}

		return balancej;
	}



}
