package com.quadetec.android.quadetec.ui.stockmanage;
import android.content.Context;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.portfolio.NumberFormats;
import com.quadetec.android.quadetec.data.portfolio.Position;
import com.quadetec.android.quadetec.data.portfolio.PositionData;
import com.quadetec.android.quadetec.data.portfolio.PositionManager;
import com.quadetec.android.quadetec.data.portfolio.Transaction;
import com.quadetec.android.quadetec.data.portfolio.TransactionData;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StockManage_addPortfolioV2 extends ParentActivity {
	private FontFitTextView quantityView;
	private String commodityKey;
	double marketValue = 0;
	double costBasis = 0;
	List<Transaction> detailEntries ;


	/**
	 * Returns the formatted portfolio total as of date. Mode 0 covers long stock (Buy/Sell) and
	 * mode 1 covers shorts (Short/Cover). Both modes also set quantityView to the net volume of
	 * commodityKey.
	 */
	public String formatPortfolioValue(Context ctx, int date, String userName, int mode) {
		double realziedGain = 0 ;
		// This local shadows the field of the same name, so the field is never touched here.
		double costBasis = 0 ;
		long cash =0 ;
		List<Transaction> transactionList1;
		String where;
		if (mode ==0){
			TradeRepository trade = new TradeRepository(getBaseContext(), userName, mode);
			where="symbol=? and date<=?";
			//取得現股庫存股數
			List<Transaction> transactionScur = trade.queryTradesWhereOrdered(where,
					new String[] { commodityKey, date+""},
					 "date asc,timestamp asc");
			int totalStock = 0;
			int shares=0;
			// Only Buy and Sell change the count; every other type is ignored.
			for (int k = 0; k< transactionScur.size();k++){
				String simpleType=  transactionScur.get(k).getType().toString();
				shares=transactionScur.get(k).getVolume();
				if (simpleType.equals("Buy"))
					totalStock += shares;
				else if(simpleType.equals("Sell"))
					totalStock -= shares;
			}
			quantityView.setText(totalStock+"");
			cash =sumCashUpTo(date, mode);
			where="date<=? and type != ?";

			// Cash rows are excluded here because cash is already summed separately by
			// sumCashUpTo.
			transactionList1 = trade.queryTradesWhereOrdered(where, new
					String[] {date+"","Cash"}, "date asc,timestamp asc" );
			trade.close();
			int transactionListSize = transactionList1.size();
			List<PositionData> positionList = new PositionManager(ctx,
					"stockmanage_sum", mode).loadPositions();
			int positionListSize = positionList.size();
			// With no trades or no positions, realized gain and cost basis stay at 0, and the
			// result is cash alone.
			if (transactionListSize > 0 && positionListSize > 0) {

				for (int i = 0; i < positionListSize; i++) {
					PositionData posData = positionList.get(i);
					String symbol = ((Position) posData).getSymbol();
					List<Transaction> realizedList = new ArrayList<Transaction>();
					if (realizedList.size() > 0) {
						realizedList.clear();
					}

					int realizeSize = 0;
					int inventoryShares = 0;
					boolean isFirstBuy = true;
					double avgSellingPrice_cost = 0;
					// average buying price of the shares sold so far
					double soldCostPrice = 0;
					double averageBuyingPrice = 0;
					double totalSellingValue_cost = 0;
					Transaction entry;
					for (int j = 0; j < transactionListSize; ++j) {
						entry = transactionList1.get(j);
						if(symbol.equals(entry.getSymbol())){
							int quantity = entry.getVolume();
							double salePrice = entry.getPrice();
							// These getter calls discard their results.
							entry.getDate();
							Transaction.Type type_t = entry.getType();
							entry.getTimestamp();
							switch (type_t) {
								case Buy: {
									realizedList.add(entry);
									if (isFirstBuy) {
										inventoryShares = quantity;
										averageBuyingPrice = salePrice;
										isFirstBuy = false;
									} else {
										// Weighted average buy price. For example, 100 at 10 and
										// then 50 at 16 gives (100*10 + 50*16) / 150 = 12. After a
										// sale this is replaced by the average of the lots still
										// open.
										int sum = inventoryShares + quantity;
										averageBuyingPrice = (inventoryShares * averageBuyingPrice + quantity
												* salePrice)
												/ sum;
										inventoryShares = sum;
									}
									break;
								}
								case Sell: {
									// Selling more than is held floors the position at zero
									// instead of letting it go negative.
									if (inventoryShares >= quantity)
										inventoryShares -= quantity;
									else
										inventoryShares = 0;

									// Sorting highest price first means each sale consumes the
									// most expensive open lot. The list is re-sorted on every Sell
									// because new Buy lots are appended at the end.
									if (realizedList.size() > 1) {
										// highest price first
										Collections.sort(realizedList, new Comparator<Transaction>() {
											@Override
											public int compare(Transaction lhs,
													Transaction rhs) {
												return Double.valueOf(rhs.getPrice()).compareTo(Double.valueOf(lhs.getPrice()));
											}
										});
									}
									// realizeSize counts every sold share, including sales made
									// when no open lots are left.
									int newRealizeSize = realizeSize + quantity;

									if(realizedList.size() > 0){
										TransactionData IL = (TransactionData) realizedList.get(0);
										int quantity_cost = IL.getVolume();

										double costBasis_ = IL.getPrice();

										if (quantity_cost >= quantity) {
											// This lot covers the whole sale. setVolume changes
											// the same Transaction object that transactionList1
											// holds, so later passes see the reduced volume.
											int vol = (quantity_cost - quantity);

											if (vol == 0) {
												realizedList.remove(0);
											} else {
												IL.setVolume(vol);

												realizedList.remove(0);
												realizedList.add(0, IL);
											}
											// Running weighted average of the cost of all shares
											// sold. For example, 50 sold at cost 16 followed by 70
											// at cost 10 gives (50*16 + 70*10) / 120 = 12.5.
											soldCostPrice = (quantity * costBasis_ + soldCostPrice * realizeSize)
													/ newRealizeSize;

											// average price of the lots still held
											int remainShares = 0;
											double remainValue = 0;
											for (int n = 0; n < realizedList.size(); n++) {
												Transaction remain = realizedList.get(n);
												int remainVolume = remain.getVolume();
												double remainPrice = remain.getPrice();
												remainValue += remainVolume * remainPrice;
												remainShares += remainVolume;
											}
											if (remainShares != 0)
												averageBuyingPrice = remainValue / remainShares;

										} else {
											// The sale is larger than the first lot. The rest is
											// taken from the following lots in sorted order. For
											// example, lots 50@16 and 100@10 with a sale of 120
											// use all of the 50 lot, then 70 of the 100 lot,
											// leaving 30@10.
											int realCover = (quantity - quantity_cost);
											realizedList.remove(0);

											double costBasis_tmp = 0;
											if (realizedList.size() > 0) {
												int tmpReal = 0;
												// If the lots run out before realCover is reached,
												// costBasis_tmp holds only the shares that were
												// actually held, but the divisor is still the full
												// sold quantity.
												while(realizedList.size() > 0){
													TransactionData next = (TransactionData) realizedList.get(0);

													int nextVolume = next.getVolume();
													double nextPrice = next.getPrice();
													tmpReal += nextVolume;
													if (tmpReal >= realCover) {
														int ll = tmpReal
																- realCover;

														if (ll == 0) {
															realizedList
																	.remove(0);
														} else {
															next.setVolume(ll);
															realizedList
																	.remove(0);
															realizedList.add(0,
																	next);
														}

														costBasis_tmp += (nextVolume - ll)
																* nextPrice;
														break;

													} else {
														costBasis_tmp += nextVolume
																* nextPrice;
														realizedList.remove(0);
													}

												}
											}

											// The first lot's full cost plus the cost taken from
											// the later lots, blended with earlier sales. With the
											// numbers above: (50*16 + 700 + 0) / 120 = 12.5.
											soldCostPrice = (quantity_cost * costBasis_ + costBasis_tmp
													+ soldCostPrice * realizeSize) / newRealizeSize;

											// average price of the lots still held
											int remainShares = 0;
											double remainValue = 0;
											for (int n = 0; n < realizedList.size(); n++) {
												Transaction remain = realizedList.get(n);
												int remainVolume = remain.getVolume();
												double remainPrice = remain.getPrice();
												remainValue += remainVolume * remainPrice;
												remainShares += remainVolume;
											}
											if (remainShares != 0)
												averageBuyingPrice = remainValue / remainShares;
										}
									}
									totalSellingValue_cost += quantity
											* salePrice;
									realizeSize = newRealizeSize;
									break;
								}
								default:
									break;
							}
						}
						// The average selling price is recomputed after every entry, so after the
						// loop it reflects all sales of this symbol up to date.
						if (realizeSize == 0)
							avgSellingPrice_cost = 0;
						else
							avgSellingPrice_cost = totalSellingValue_cost / realizeSize;
					}

					// Realized gain is (average sell price - average cost of sold shares) * shares
					// sold. It is summed only over symbols listed by PositionManager for
					// "stockmanage_sum".
					realziedGain += (avgSellingPrice_cost - soldCostPrice) * realizeSize;
					costBasis += averageBuyingPrice * inventoryShares;
				}
			}
		}else if (mode ==1){
			where="symbol=? and date<=?";
			//取得融券庫存股數
			TradeRepository trade = new TradeRepository(getBaseContext(), userName, mode);
            List<Transaction> transactionSell = trade.queryTradesWhereOrdered(where, new String[] { commodityKey, date+"" },
                    "date asc,timestamp asc");
            int keyStr=0;
            for (int k = 0; k< transactionSell.size();k++){
                String simpleType=  transactionSell.get(k).getType().toString();
                int shares=transactionSell.get(k).getVolume();
                if (simpleType.equals("Short"))
                    keyStr += shares;
                else if(simpleType.equals("Cover"))
                    keyStr -= shares;
            }
            quantityView.setText(keyStr+"");
            cash =sumCashUpTo(date, mode);
            where="date<=? and type !=?";
            transactionList1 = trade.queryTradesWhereOrdered(where, new
                    String[] {date+"","Cash"}, "date asc,timestamp asc" );
            trade.close();
			int transactionListSize1 = transactionList1.size();
			List<PositionData> positionList1 = new PositionManager(ctx,
					"stockmanage_sum", mode).loadPositions();
			if (transactionListSize1 > 0 && positionList1.size() > 0) {

				for (int i = 0; i < positionList1.size(); i++) {
					PositionData posData = positionList1.get(i);
					String symbol = ((Position) posData).getSymbol();

					List<Transaction> realizedList1 = new ArrayList<Transaction>();

					if (realizedList1.size() > 0) {
						realizedList1.clear();
					}

					int realizeSize = 0;
					int inventoryShares = 0;
					double avgSellingPrice = 0;
					boolean isFirstCover = true;
					// average short price of the shares covered so far
					double soldCostPrice = 0;
					double averageBuyingPrice = 0;
					double totalSellingValue = 0;
					Transaction entry=null;
					for (int j = 0; j < transactionListSize1; ++j) {
						entry = transactionList1.get(j);
						if(symbol.equals(entry.getSymbol())){
							int quantity = entry.getVolume();
							double coverPrice = entry.getPrice();
							entry.getDate();
							Long.valueOf(entry.getTimestamp());
							Transaction.Type type_t = entry.getType();

							switch (type_t) {
								case Short: {
									realizedList1.add(entry);
									if (isFirstCover) {
										inventoryShares = quantity;
										averageBuyingPrice = coverPrice;
										isFirstCover = false;
									} else {
										int sum = inventoryShares + quantity;
										averageBuyingPrice = (inventoryShares * averageBuyingPrice + quantity
												* coverPrice)
												/ sum;
										inventoryShares = sum;
									}
									break;
								}
								case Cover: {
									if (inventoryShares >= quantity)
										inventoryShares -= quantity;
									else
										inventoryShares = 0;
									// For shorts the cheapest open lot is covered first, the
									// reverse of the long-side order.
									if (realizedList1.size() > 1) {
										// lowest price first
										Collections.sort(realizedList1, new Comparator<Transaction>() {
											@Override
											public int compare(Transaction lhs,
													Transaction rhs) {
												return Double.valueOf(lhs.getPrice()).compareTo(Double.valueOf(rhs.getPrice()));
											}
										});
									}

									int newRealizeSize = realizeSize + quantity;

									if(realizedList1.size() > 0){
										TransactionData IL = (TransactionData) realizedList1.get(0);

										int quantity_cost = IL.getVolume();
										double costBasis_ = IL.getPrice();

										// quantity => 回補成交量, quantity_cost => 庫存成交量
										if (quantity_cost >= quantity) {
											int vol = (quantity_cost - quantity);
											if (vol == 0) {

												realizedList1.remove(0);

											} else {
												IL.setVolume(vol);

												realizedList1.remove(0);
												realizedList1.add(0, IL);
											}
											soldCostPrice = (quantity * costBasis_ + soldCostPrice * realizeSize)
													/ newRealizeSize;

											// average price of the lots still held
											int remainShares = 0;
											double remainValue = 0;
											for (int n = 0; n < realizedList1.size(); n++) {
												Transaction remain = realizedList1.get(n);
												int remainVolume = remain.getVolume();
												double remainPrice = remain.getPrice();
												remainValue += remainVolume * remainPrice;
												remainShares += remainVolume;
											}
											if (remainShares != 0)
												averageBuyingPrice = remainValue / remainShares;

										} else {
											int realCover = (quantity - quantity_cost);
											realizedList1.remove(0);

											double costBasis_tmp = 0;
											if (realizedList1.size() > 0) {
												int tmp = 0;
												while(realizedList1.size() > 0){
													TransactionData next = (TransactionData) realizedList1.get(0);

													int nextVolume = next.getVolume();
													double nextPrice = next.getPrice();
													tmp += nextVolume;
													if (tmp >= realCover) {
														int ll = tmp
																- realCover;

														if (ll == 0) {
															realizedList1
																	.remove(0);
														} else {
															next.setVolume(ll);
															realizedList1
																	.remove(0);
															realizedList1.add(0,
																	next);
														}

														costBasis_tmp += (nextVolume - ll)
																* nextPrice;

														break;
													} else {
														costBasis_tmp += nextVolume
																* nextPrice;
														realizedList1.remove(0);
													}
												}
											}

											soldCostPrice = (quantity_cost * costBasis_ + costBasis_tmp
													+ soldCostPrice * realizeSize) / newRealizeSize;

											// average price of the lots still held
											int remainShares = 0;
											double remainValue = 0;
											for (int n = 0; n < realizedList1.size(); n++) {
												Transaction remain = realizedList1.get(n);
												int remainVolume = remain.getVolume();
												double remainPrice = remain.getPrice();
												remainValue += remainVolume * remainPrice;
												remainShares += remainVolume;
											}
											if (remainShares != 0)
												averageBuyingPrice = remainValue / remainShares;
										}
									}
									totalSellingValue += quantity
											* coverPrice;
									realizeSize = newRealizeSize;
									break;
								}
								default:
									break;
							}

							if (realizeSize == 0)
								avgSellingPrice = 0;
							else
								avgSellingPrice = totalSellingValue / realizeSize;
						}
					}

					// Shorts profit when the cover price is below the short price, so the sign is
					// flipped relative to the long side.
					realziedGain += -(realizeSize * (avgSellingPrice - soldCostPrice));
					costBasis += averageBuyingPrice * inventoryShares;
				}
			}
		}

		String inventoryCharge_string = NumberFormats.formatPrice(cash, false);
		String realziedGain_string;
		// Realized gain and cost basis are scaled by 1000 when Quadetec.isLotUnit() is true. Cash
		// is not scaled.
		if (Quadetec.isLotUnit()) {
			realziedGain_string = NumberFormats.formatPrice(realziedGain * 1000.0, false);
		} else {
			realziedGain_string = NumberFormats.formatPrice(realziedGain, false);
		}
		String costBasis_string = Quadetec.isLotUnit()
				? NumberFormats.formatPrice(costBasis * 1000.0, false)
				: NumberFormats.formatPrice(costBasis, false);
		// Each part is rounded to a string by formatPrice and then added as a BigDecimal, so the
		// total is built from the displayed values rather than raw doubles.
		BigDecimal inventoryCharge_bd = new BigDecimal(inventoryCharge_string);
		BigDecimal realziedGain_bd = new BigDecimal(realziedGain_string);
		BigDecimal costBasis_bd = new BigDecimal(costBasis_string);
		BigDecimal sum = null;
		if (mode ==0) {
			// Long side: cash plus realized gain minus the cost still tied up in open shares.
			sum = inventoryCharge_bd.add(realziedGain_bd).subtract(costBasis_bd);
		} else if (mode ==1) {
			// Under Flags.useAverageCost, the short-side cost term is the sum of
			// Flags.calcRealizedGain over every position symbol, replacing the lot-based
			// costBasis.
			if(Flags.useAverageCost){
				List<PositionData> positionList = new PositionManager(ctx,
						"stockmanage_sum", mode).loadPositions();
				int positionListSize = positionList.size();
				double tmp_costBasis_realizedGain = 0;
				if (positionListSize > 0) {
					for (int i = 0; i < positionListSize; i++) {
						PositionData posData = positionList.get(i);
						String symbol = ((Position) posData).getSymbol();
						double Cost = Flags.calcRealizedGain(ctx, mode, symbol, Boolean.valueOf(true),
								date);
						String costBasis_realizedGain_string = NumberFormats.formatPrice(Cost, false);
						BigDecimal costBasis_realizedGain_bd = new BigDecimal(
								costBasis_realizedGain_string);

						// The accumulator goes through its double string form into BigDecimal, so
						// each step adds the rounded per-symbol value.
						BigDecimal tmp_costBasis_realizedGain_bd = new BigDecimal(tmp_costBasis_realizedGain+"");
						tmp_costBasis_realizedGain = Double.valueOf(costBasis_realizedGain_bd.add(
								tmp_costBasis_realizedGain_bd).toString());
					}
				}

				String costBasis_string1 = NumberFormats.formatPrice(tmp_costBasis_realizedGain,false);
				BigDecimal inventoryCharge_bd1 = new BigDecimal(inventoryCharge_string);
				BigDecimal realziedGain_bd1 = new BigDecimal(realziedGain_string);
				BigDecimal costBasis_bd1 = new BigDecimal(costBasis_string1);
				sum = inventoryCharge_bd1
						.add(realziedGain_bd1)
						.subtract(costBasis_bd1);
			}
			else{
				// Without average cost, the short side adds costBasis instead of subtracting it.
				sum = inventoryCharge_bd
						.add(realziedGain_bd)
						.add(costBasis_bd);
			}
		}

		String result = NumberFormats.formatPrice(sum.doubleValue(), false);
		// A result of "----" from formatPrice is returned as is and is not reformatted.
		if (!result.equals("----")) {
			double doubleValue = Double.valueOf(result);
			DecimalFormat format;
			// The negative subpatterns contain no minus sign, so negative totals print without a
			// sign. Lot units always drop decimals, and share units keep two decimals only below
			// an absolute value of 10000.
			if (Quadetec.isLotUnit())
				format = new DecimalFormat("#,##0;#,##0");
			else if (Math.abs(doubleValue) < 10000.0)
				format = new DecimalFormat("#,##0.00;#,##0.00");
			else
				format = new DecimalFormat("#,##0;#,##0");
			result = format.format(Double.valueOf(result));
		}
		return result;
	}
}
