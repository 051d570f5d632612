package com.quadetec.android.quadetec.ui.fundamental;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.MarqueeTextView;
import com.quadetec.android.quadetec.ui.util.Q98ImageButton;

/**
 * A LinearLayout for fundamental data. formatValue3 turns the statement lists in
 * FinancialStatements into one display string per metric code.
 */
public class FundamentalView2 extends LinearLayout {

	private Context context;
	private SharedPreferences preferences;

	/**
	 * tabIndex and displayMode are static, so a single value is shared by every FundamentalView2
	 * in the process.
	 */
	private static int tabIndex;
	
	private static int displayMode;
	
	interface SelectionListener {
		public void onSelected(int position);
	}

	class ViewHolder {
		MarqueeTextView title;
		FontFitTextView value1;
		FontFitTextView value2;
		LinearLayout layout1;
		LinearLayout layout2;
		Button button;
		TextView label;
		ViewGroup container;
		FakeSpinnerButton spinner;
		int position;
	}

	FinancialStatements statement;

	// 財務報表作元項
	public enum StatementType {
		Balance_Sheet, // 資產負債表
		Combine_Balance_Sheet, // 資產負債表(合併)
		Income_Statement, // 綜合損益表
		Combine_Income_Statement, // 綜合損益表(合併)
		ACC_Combine_Income_Statement, // 累計綜合(合併)損益表
		ACC_Income_Statement, // 累計綜合損益表
		CashFlows, // 現金流量表
		Combine_CashFlows, // 現金流量表(合併)
		ACC_Combine_CashFlows, // 累計(合併)現金流量表
		ACC_CashFlows, // 累計現金流量表
		Key_Ratios, // 重要指標
		Combine_Key_Ratios, // 重要指標(合併)
		ACC_Combine_Key_Ratios, // 累計(合併)重要指標
		ACC_Key_Ratios
		// 累計重要指標
	};

	Q98ImageButton imageButton;
	MainButton firstButton;
	ListView listView;


	FakeSpinnerButton periodSpinner, periodSpinner2;


	View contentView;
	FakeSpinnerButton compareSpinner;

	/**
	 * Builds the display string for metric code format from the entry j places back from the end
	 * of each statement list; j = 0 is the last entry. f must not be null and j must not be
	 * negative, because a negative j passes the size check but indexes past the end. Missing
	 * inputs and codes without a formula yield "----".
	 */
	private String formatValue3(int j, int format,
			FinancialStatements f) {
		String value = "----";

		// CombinedCashFlows is not part of this check. The loops over it start at size - j - 1 and
		// do not run when that is negative. If any checked list has j or fewer entries, the method
		// returns "----" without searching.
		if (f.getCombinedKeyRatios().getItems().size() > j && f.getCashFlowStatement().getItems().size() > j
				&& f.getBalanceSheet().getItems().size() > j) {
			// 取得需顯示的財報第一內容和財報類別
			int max_balance_size;
			int i = 0, i2 = 0, j2 = 0;
			int _year = 0, _quarter = 0, p_year = 0, p_quarter = 0, s_year = 0, s_quarter = 0, i_year = 0;
			int i3 = 0;

			FinancialStatements.CashFlowStatement.BalanceSheetItem ASC_balance_sheet_item = null;
			FinancialStatements.CombinedKeyRatios.CombineKeyRatioItem key_ratios_item = null, PQKRatios_item = null;
			FinancialStatements.BalanceSheet.BalanceEntry b_master = null, b_ASC_master = null;
			FinancialStatements.CombinedCashFlows.CombineCashFlowItem combine_cash_flow_item = null;
			FinancialStatements.CashFlowStatement.BalanceSheetItem key_ratios_balance_sheet = null, key_ratios_balance_sheet_next = null;
			FinancialStatements.BalanceSheet.BalanceEntry b_ASC_next = null, b_next = null;
			FinancialStatements.CombinedCashFlows.CombineCashFlowItem combine_cash_flow_item_next = null;
			boolean type1 = false;
			max_balance_size = f.getCombinedKeyRatios().getItems().size();
			// The index counts from the end: with 10 entries and j = 2 this reads index 7.
			key_ratios_item = (FinancialStatements.CombinedKeyRatios.CombineKeyRatioItem) f.getCombinedKeyRatios().getItems()
						.get(max_balance_size - j - 1); // 每筆財報第一內容:重要指標

				// Years are compared both as ints and as strings below. The string comparisons
				// only match when ROC_Y yields no leading zeros or padding. A non-numeric year or
				// quarter makes parseInt throw out of this method.
				_year = Integer.parseInt(PriceFormatter.formatDate(key_ratios_item.getDate(), PriceFormatter.DateFormat.ROC_Y));
				
					// Only the character at index 1 of the Q format is read, so the quarter digit
					// must sit there. A shorter string makes substring throw.
					_quarter =  Integer.parseInt((PriceFormatter.formatDate(key_ratios_item.getDate(), PriceFormatter.DateFormat.Q)).substring(1,2));
					// Bits 5 to 8 of the packed date are passed to toQuarter, and type1 starts
					// true when it returns 1. Example: low bits 0b001100000 give (96 >> 5) & 0xF =
					// 3. i is only borrowed here; the loops below overwrite it.
					i = (key_ratios_item.getDate()>> 5) & 0xF;
					type1 = toQuarter(i) == 1;
				
				// b_master is the balance sheet entry with the same year and quarter as
				// key_ratios_item, searched from offset j back toward index 0. p_year and
				// p_quarter are formatted from that same date, so they equal _year and _quarter.
				// They stay 0 when nothing matches.
				for (i = f.getBalanceSheet().getItems().size() - j - 1; i >= 0; i--) {
					String year_, quarter_;
					year_ = PriceFormatter.formatDate(f.getBalanceSheet().getItems().get(i).getDate(),
							PriceFormatter.DateFormat.ROC_Y);
					quarter_ = (PriceFormatter.formatDate(f.getBalanceSheet().getItems().get(i).getDate(),
							PriceFormatter.DateFormat.Q)).substring(1, 2);

					if (Integer.parseInt(year_) == _year
							&& Integer.parseInt(quarter_) == _quarter) {
						b_master = f.getBalanceSheet().getItems().get(i);

						p_year = Integer.parseInt(PriceFormatter.formatDate(b_master
								.getDate(), PriceFormatter.DateFormat.ROC_Y));
						p_quarter = Integer.parseInt((PriceFormatter.formatDate(
								b_master.getDate(), PriceFormatter.DateFormat.Q))
								.substring(1, 2));
						break;
					}


				}

				// The combined cash flow list is searched only when the balance sheet has no such
				// period. combine_cash_flow_item and i_year are used only by code 26.
				if (b_master == null) {
					// 再依現金流量表找前一次年報資料
					for (i = f.getCombinedCashFlows().getItems().size() - j- 1; i >= 0; i--) {
						String year_, quarter_;
						year_ = PriceFormatter.formatDate(f.getCombinedCashFlows().getItems().get(i).getDate(),
								PriceFormatter.DateFormat.ROC_Y);
						quarter_ = (PriceFormatter.formatDate(f.getCombinedCashFlows().getItems().get(i).getDate(),
								PriceFormatter.DateFormat.Q))
								.substring(1, 2);

						if (Integer.parseInt(year_) == _year
								&& Integer.parseInt(quarter_) == _quarter) {
							i_year = Integer.parseInt(PriceFormatter.formatDate(f.getCombinedCashFlows()
									.getItems().get(i).getDate(),
									PriceFormatter.DateFormat.ROC_Y));

							combine_cash_flow_item = f.getCombinedCashFlows().getItems()
									.get(i);
							break;
						}
					}

				}

				// 取得承上一筆現金流量表資料
				for (i2 = f.getCashFlowStatement().getItems().size() - j - 1; i2 >= 0; i2--) {
					String year_, quarter_;
					year_ = PriceFormatter.formatDate(f.getCashFlowStatement().getItems().get(i2).getDate(),
							PriceFormatter.DateFormat.ROC_Y);
					quarter_ = (PriceFormatter.formatDate(f.getCashFlowStatement().getItems().get(i2).getDate(),
							PriceFormatter.DateFormat.Q))
							.substring(1, 2);

					if (Integer.parseInt(year_) == _year
							&& Integer.parseInt(quarter_) == _quarter) {
						key_ratios_balance_sheet = f.getCashFlowStatement()
								.getItems().get(i2);
						s_year = Integer.parseInt(PriceFormatter.formatDate(key_ratios_balance_sheet
								.getDate(), PriceFormatter.DateFormat.ROC_Y));
						s_quarter = Integer.parseInt((PriceFormatter.formatDate(key_ratios_balance_sheet
								.getDate(), PriceFormatter.DateFormat.Q))
								.substring(1, 2));
						break;
					}


				}

				// Looks at the nearest key-ratio entry before key_ratios_item. If it falls in an
				// earlier year, type1 becomes true. If it is an earlier quarter of the same year,
				// type1 keeps its value from toQuarter. With type1 true, the flow figures below
				// use b_master alone; otherwise they use b_master minus b_next.
				for (j2 = f.getCombinedKeyRatios().getItems().size() - j - 1; j2 >= 0; j2--) {
					String year_, quarter_;
					year_ = PriceFormatter.formatDate(f.getCombinedKeyRatios().getItems().get(j2).getDate(),
							PriceFormatter.DateFormat.ROC_Y);
					quarter_ = (PriceFormatter.formatDate(f.getCombinedKeyRatios().getItems().get(j2).getDate(),
							PriceFormatter.DateFormat.Q)).substring(1, 2);

					if (Integer.parseInt(year_) < _year) {
						type1 = true;
						break;
					} else if (year_.equals(String.valueOf(_year))) {
						if (Integer.parseInt(quarter_) < _quarter) {
							break;
						}
					}
				}

				for (i3 = f.getCombinedKeyRatios().getItems().size() - j - 1; i3 >= 0; i3--) {
					String year_, quarter_;
					year_ = PriceFormatter.formatDate(f.getCombinedKeyRatios().getItems().get(i3).getDate(),
							PriceFormatter.DateFormat.ROC_Y);
					quarter_ = (PriceFormatter.formatDate(f.getCombinedKeyRatios().getItems().get(i3).getDate(),
							PriceFormatter.DateFormat.Q)).substring(1, 2);

					if (year_.equals(String.valueOf(_year - 1))
							&& quarter_.equals(String.valueOf(_quarter))) {
						PQKRatios_item = f.getCombinedKeyRatios()
								.getItems().get(i3);
					}
				}

				// 同季前一年資料（取最早符合者）
				for (i = f.getCashFlowStatement().getItems().size() - j - 1; i >= 0; i--) {
					String year_, quarter_;
					year_ = PriceFormatter.formatDate(f.getCashFlowStatement().getItems().get(i).getDate(),
							PriceFormatter.DateFormat.ROC_Y);
					quarter_ = (PriceFormatter.formatDate(f.getCashFlowStatement().getItems().get(i).getDate(),
							PriceFormatter.DateFormat.Q)).substring(1, 2);

					if (year_.equals(String.valueOf(s_year - 1))
							&& quarter_.equals(String.valueOf(s_quarter))) {
						ASC_balance_sheet_item = f.getCashFlowStatement()
								.getItems().get(i);
					}
				}

				// key_ratios_balance_sheet_next is the nearest entry before
				// key_ratios_balance_sheet, either an earlier quarter of s_year or any earlier
				// year. Codes 28 to 31 average receivables or inventory over it and the current
				// period.
				for (i = f.getCashFlowStatement().getItems().size() - j - 1; i >= 0; i--) {
					String year_, quarter_;
					year_ = PriceFormatter.formatDate(f.getCashFlowStatement().getItems().get(i).getDate(),
							PriceFormatter.DateFormat.ROC_Y);
					quarter_ = (PriceFormatter.formatDate(f.getCashFlowStatement().getItems().get(i).getDate(),
							PriceFormatter.DateFormat.Q)).substring(1, 2);

					if (Integer.parseInt(year_) < s_year) {
						key_ratios_balance_sheet_next = f.getCashFlowStatement()
								.getItems().get(i);
						break;
					} else if (year_.equals(String.valueOf(s_year))) {
						if (Integer.parseInt(quarter_) < s_quarter) {
							key_ratios_balance_sheet_next = f.getCashFlowStatement()
									.getItems().get(i);
							break;
						}
					}
				}

				// 取得承下一筆資產負債表資料
				for (i = f.getBalanceSheet().getItems().size() - j - 1; i >= 0; i--) {
					String year_, quarter_;
					year_ = PriceFormatter.formatDate(f.getBalanceSheet().getItems().get(i).getDate(),
							PriceFormatter.DateFormat.ROC_Y);
					quarter_ = (PriceFormatter.formatDate(f.getBalanceSheet().getItems().get(i).getDate(),
							PriceFormatter.DateFormat.Q)).substring(1, 2);

					if (Integer.parseInt(year_) < p_year) {

						b_next = f.getBalanceSheet().getItems().get(i+1);
						break;
					} else if (year_.equals(String.valueOf(p_year))) {
						if (Integer.parseInt(quarter_) < p_quarter) {
							b_next = f.getBalanceSheet().getItems().get(i);
							break;
						} else {
							b_next = null;
						}
					}
				}

				// 再依現金流量表找下一筆年報資料
				if (b_next == null) {
					for (i = f.getCombinedCashFlows().getItems().size() - j - 1; i >= 0; i--) {
						String year_, quarter_;
						year_ = PriceFormatter.formatDate(f.getCombinedCashFlows().getItems().get(i).getDate(),
								PriceFormatter.DateFormat.ROC_Y);
						quarter_ = (PriceFormatter.formatDate(f.getCombinedCashFlows().getItems().get(i).getDate(),
								PriceFormatter.DateFormat.Q))
								.substring(1, 2);

						if (Integer.parseInt(year_) < i_year) {
							combine_cash_flow_item_next = f.getCombinedCashFlows().getItems()
									.get(i + 1);
							break;
						} else if (year_.equals(String.valueOf(i_year))) {
							if (Integer.parseInt(quarter_) < 0) {
								combine_cash_flow_item_next = f.getCombinedCashFlows().getItems()
										.get(i);
								break;
							}
						}
					}

				}

				// b_ASC_master is the balance sheet entry for the same quarter one year earlier.
				// As above there is no break, so the lowest matching index wins. Growth codes 14
				// to 17 use it as the base.
				for (i = f.getBalanceSheet().getItems().size() - j - 1; i >= 0; i--) {
					String year_, quarter_;
					year_ = PriceFormatter.formatDate(f.getBalanceSheet().getItems().get(i).getDate(),
							PriceFormatter.DateFormat.ROC_Y);
					quarter_ = (PriceFormatter.formatDate(f.getBalanceSheet().getItems().get(i).getDate(),
							PriceFormatter.DateFormat.Q)).substring(1, 2);

					if (year_.equals(String.valueOf(p_year - 1))
							&& quarter_.equals(String.valueOf(p_quarter))) {
						b_ASC_master = f.getBalanceSheet().getItems().get(i);
					}
				}

				// b_ASC_next plays b_next's role for the year-ago period, so the year-ago figure
				// is reduced the same way as the current one. b_ASC_master == b_ASC_next means no
				// subtraction.
				for (i = f.getBalanceSheet().getItems().size() - j - 1; i >= 0; i--) {
					String year_, quarter_;
					year_ = PriceFormatter.formatDate(f.getBalanceSheet().getItems().get(i).getDate(),
							PriceFormatter.DateFormat.ROC_Y);
					quarter_ = (PriceFormatter.formatDate(f.getBalanceSheet().getItems().get(i).getDate(),
							PriceFormatter.DateFormat.Q)).substring(1, 2);

					if (Integer.parseInt(year_) < p_year - 1) {
						b_ASC_next = f.getBalanceSheet()
								.getItems().get(i + 1);
						break;
					} else if (year_.equals(String.valueOf(p_year - 1))) {
						if (Integer.parseInt(quarter_) < p_quarter) {
							b_ASC_next = f.getBalanceSheet()
									.getItems().get(i);
							break;
						}
					}
				}

				// Every amount is divided by 1,000,000 and passed through roundValue before use.
				// Sums, differences and ratios therefore work on the rounded scaled figures, not
				// the raw ones. Example: 1,234,567 becomes 1.234567 before rounding.
				switch (format) {
				// Codes 0, 13, 21, 27, 35 and any code not listed always show "----".
				case 0:
					value = "----";
					break;
				// Codes 1 to 4 divide gross profit, operating income, pretax income or net income
				// by revenue. Non-type1 example: revenue of 300 at b_master and 200 at b_next
				// gives a denominator of 100.
				case 1:
					if (type1) {
						if (b_master == null) {
							value = "----";
						} else {
							value = 
									PriceFormatter
											.formatRatio(
													PriceFormatter.roundValue(b_master.getGrossProfit() / 1000000f),
													PriceFormatter.roundValue(b_master.getRevenue() / 1000000f),
													true, true);
						}

					} else {

						if (b_master == null || b_next == null) {
							value = "----";
						} else {
							float result1, result2;
							if (b_master == b_next) {
								result1 = PriceFormatter.roundValue(b_master
										.getGrossProfit() / 1000000f);
								result2 = PriceFormatter.roundValue(b_master
										.getRevenue() / 1000000f);
							} else {
								result1 = PriceFormatter.roundValue(b_master
										.getGrossProfit() / 1000000f)
										- PriceFormatter.roundValue(b_next
												.getGrossProfit() / 1000000f);
								result2 = PriceFormatter.roundValue(b_master
										.getRevenue() / 1000000f)
										- PriceFormatter.roundValue(b_next
												.getRevenue() / 1000000f);
							}
							
							value = PriceFormatter.formatRatio(
								result1,
								result2,
								true,
								true);
						}

					}
					break;
				case 2:
					if (type1) {
						if (b_master == null) {
							value = "----";
						} else {
							value = PriceFormatter
									.formatRatio(
											PriceFormatter.roundValue(b_master.getOperatingIncome() / 1000000f),
											PriceFormatter.roundValue(b_master.getRevenue() / 1000000f),
											true, true);
						}

					} else {
						if (b_master == null || b_next == null) {
							value = "----";
						} else {
							
							float result1, result2;
							if (b_master == b_next) {
								result1 = PriceFormatter.roundValue(b_master
										.getOperatingIncome() / 1000000f);
								result2 = PriceFormatter.roundValue(b_master
										.getRevenue() / 1000000f);
							} else {
								result1 = PriceFormatter.roundValue(b_master
										.getOperatingIncome() / 1000000f)
										- PriceFormatter.roundValue(b_next
												.getOperatingIncome() / 1000000f);
								result2 = PriceFormatter.roundValue(b_master
										.getRevenue() / 1000000f)
										- PriceFormatter.roundValue(b_next
												.getRevenue() / 1000000f);
							}
							
							value = PriceFormatter.formatRatio(
								result1,
								result2,
								true,
								true);
						}
					}
					break;
				case 3:
					if (type1) {
						if (b_master == null) {
							value = "----";
						} else {
							value = PriceFormatter
									.formatRatio(
											PriceFormatter.roundValue(b_master.getPretaxIncome() / 1000000f),
											PriceFormatter.roundValue(b_master.getRevenue() / 1000000f),
											true, true);
						}

					} else {
						if (b_master == null || b_next == null) {
							value = "----";
						} else {
							float result1, result2;
							if (b_master == b_next) {
								result1 = PriceFormatter.roundValue(b_master
										.getPretaxIncome() / 1000000f);
								result2 = PriceFormatter.roundValue(b_master
										.getRevenue() / 1000000f);
							} else {
								result1 = PriceFormatter.roundValue(b_master
										.getPretaxIncome() / 1000000f)
										- PriceFormatter.roundValue(b_next
												.getPretaxIncome() / 1000000f);
								result2 = PriceFormatter.roundValue(b_master
										.getRevenue() / 1000000f)
										- PriceFormatter.roundValue(b_next
												.getRevenue() / 1000000f);
							}
							
							value = PriceFormatter.formatRatio(
								result1,
								result2,
								true,
								true);
						}
					}
					break;
				case 4:
					if (type1) {
						if (b_master == null) {
							value = "----";
						} else {
							value = PriceFormatter
									.formatRatio(
											PriceFormatter.roundValue(b_master.getNetIncome() / 1000000f),
											PriceFormatter.roundValue(b_master.getRevenue() / 1000000f),
											true, true);

						}

					} else {
						if (b_master == null || b_next == null) {
							value = "----";
						} else {
							float result1, result2;
							if (b_master == b_next) {
								result1 = PriceFormatter.roundValue(b_master
										.getNetIncome() / 1000000f);
								result2 = PriceFormatter.roundValue(b_master
										.getRevenue() / 1000000f);
							} else {
								result1 = PriceFormatter.roundValue(b_master
										.getNetIncome() / 1000000f)
										- PriceFormatter.roundValue(b_next
												.getNetIncome() / 1000000f);
								result2 = PriceFormatter.roundValue(b_master
										.getRevenue() / 1000000f)
										- PriceFormatter.roundValue(b_next
												.getRevenue() / 1000000f);
							}
							
							value = PriceFormatter.formatRatio(
								result1,
								result2,
								true,
								true);
						}
					}
					break;
				case 5:
					// A NaN value per share from the key-ratio entry shows "----"; any other value
					// is shown with two decimals.
					if (Float.isNaN(key_ratios_item.getValuePerShare())) {
						value = "----";
					} else {
						// String.format without a Locale uses the device default, so the decimal
						// separator follows it.
						value = String.format("%.2f",
								key_ratios_item.getValuePerShare());
					}

					break;
				case 6:
					if (type1) {
						if (b_master == null || key_ratios_balance_sheet == null) {
							value = "----";
						} else {
							// The per-share value is the amount divided by (capital stock / 10).
							// Example: revenue 500 and capital stock 1,000 give 500 / 100 = 5.00.
							// The result is cut to two decimals toward zero, using floor for
							// non-negative and ceil for negative values: 1.239 becomes 1.23 and
							// -1.239 becomes -1.23. Float division by a zero capital stock gives
							// Infinity or NaN rather than throwing, and both show as "----".
							if ((b_master.getRevenue() / (key_ratios_balance_sheet
									.getCapitalStock() / 10f)) >= 0)
								if (Float.isNaN((float) (Math
										.floor(PriceFormatter.roundValue(b_master.getRevenue()
												/ 1000000f)
												/ (PriceFormatter.roundValue(key_ratios_balance_sheet
														.getCapitalStock() / 1000000f) / 10f)
												* 100) / 100))
										|| Float.isInfinite((float) (Math
												.floor(PriceFormatter.roundValue(b_master
														.getRevenue() / 1000000f)
														/ (PriceFormatter.roundValue(key_ratios_balance_sheet
																.getCapitalStock() / 1000000f) / 10f)
														* 100) / 100)))
									value = "----";
								else
									value = String
											.format(
													"%.2f",
													(Math
															.floor(PriceFormatter.roundValue(b_master
																	.getRevenue() / 1000000f)
																	/ (PriceFormatter.roundValue(key_ratios_balance_sheet
																			.getCapitalStock() / 1000000f) / 10f)
																	* 100) / 100));
							else if (Float.isNaN((float) Math
									.ceil(PriceFormatter.roundValue(b_master.getRevenue()
											/ 1000000f)
											/ (PriceFormatter.roundValue(key_ratios_balance_sheet
													.getCapitalStock() / 1000000f) / 10f)
											* 100) / 100f)
									|| Float.isInfinite((float) Math
											.ceil(PriceFormatter.roundValue(b_master
													.getRevenue() / 1000000f)
													/ (PriceFormatter.roundValue(key_ratios_balance_sheet
															.getCapitalStock() / 1000000f) / 10f)
													* 100) / 100f))
								value = "----";
							else
								value = String.format("%.2f",
										(Math.ceil(PriceFormatter
												.roundValue(b_master.getRevenue() / 1000000f)
												/ (PriceFormatter
														.roundValue(key_ratios_balance_sheet
																.getCapitalStock() / 1000000f) / 10f)
												* 100) / 100));
						}
					} else {
						if (b_master == null
								|| key_ratios_balance_sheet == null
								|| b_next == null)
							value = "----";
						else {
							float result;
							if (b_master == b_next)
								result = PriceFormatter.roundValue(b_master
										.getRevenue() / 1000000f)
										/ (PriceFormatter
												.roundValue(key_ratios_balance_sheet
														.getCapitalStock() / 1000000f) / 10f);
							else
								result = (PriceFormatter.roundValue(b_master.getRevenue()
										/ 1000000f) - PriceFormatter.roundValue(b_next
										.getRevenue() / 1000000f))
										/ (PriceFormatter
												.roundValue(key_ratios_balance_sheet
														.getCapitalStock() / 1000000f) / 10f);
							// Applies the same two-decimal cut toward zero as the type1 branch,
							// here to the per-share value of the amount difference.
							if (result >= 0) {
								if (Float.isNaN((float) Math
										.floor(result * 100) / 100f)
										|| Float.isInfinite((float) Math
												.floor(result * 100) / 100f))
									value = "----";
								else
									value = String.format(
											"%.2f",
											(Math
													.floor(result * 100) / 100));
							} else {
								if (Float.isNaN((float) Math
										.ceil(result * 100) / 100f)
										|| Float.isInfinite((float) Math
												.ceil(result * 100) / 100f))
									value = "----";
								else
									value = String.format(
											"%.2f",
											(Math.ceil(result * 100) / 100));
							}

						}

					}
					break;
				case 7:
					if (type1) {
						if (b_master == null || key_ratios_balance_sheet == null) {
							value = "----";
						} else {
							if ((b_master.getOperatingIncome() / (key_ratios_balance_sheet
									.getCapitalStock() / 10f)) >= 0)
								if (Float.isNaN((float) (Math
										.floor(PriceFormatter.roundValue(b_master.getOperatingIncome()
												/ 1000000f)
												/ (PriceFormatter.roundValue(key_ratios_balance_sheet
														.getCapitalStock() / 1000000f) / 10f)
												* 100) / 100))
										|| Float.isInfinite((float) (Math
												.floor(PriceFormatter.roundValue(b_master
														.getOperatingIncome() / 1000000f)
														/ (PriceFormatter.roundValue(key_ratios_balance_sheet
																.getCapitalStock() / 1000000f) / 10f)
														* 100) / 100)))
									value = "----";
								else
									value = String
											.format(
													"%.2f",
													(Math
															.floor(PriceFormatter.roundValue(b_master
																	.getOperatingIncome() / 1000000f)
																	/ (PriceFormatter.roundValue(key_ratios_balance_sheet
																			.getCapitalStock() / 1000000f) / 10f)
																	* 100) / 100));
							else if (Float.isNaN((float) Math
									.ceil(PriceFormatter.roundValue(b_master.getOperatingIncome()
											/ 1000000f)
											/ (PriceFormatter.roundValue(key_ratios_balance_sheet
													.getCapitalStock() / 1000000f) / 10f)
											* 100) / 100f)
									|| Float.isInfinite((float) Math
											.ceil(PriceFormatter.roundValue(b_master
													.getOperatingIncome() / 1000000f)
													/ (PriceFormatter.roundValue(key_ratios_balance_sheet
															.getCapitalStock() / 1000000f) / 10f)
													* 100) / 100f))
								value = "----";
							else
								value = String.format("%.2f",
										(Math.ceil(PriceFormatter
												.roundValue(b_master.getOperatingIncome() / 1000000f)
												/ (PriceFormatter
														.roundValue(key_ratios_balance_sheet
																.getCapitalStock() / 1000000f) / 10f)
												* 100) / 100));
						}
					} else {

						if (b_master == null
								|| key_ratios_balance_sheet == null
								|| b_next == null)
							value = "----";
						else {
							float result;
							if (b_master == b_next)
								result = PriceFormatter.roundValue(b_master
										.getOperatingIncome() / 1000000f)
										/ (PriceFormatter
												.roundValue(key_ratios_balance_sheet
														.getCapitalStock() / 1000000f) / 10f);
							else
								result = (PriceFormatter.roundValue(b_master.getOperatingIncome()
										/ 1000000f) - PriceFormatter.roundValue(b_next
										.getOperatingIncome() / 1000000f))
										/ (PriceFormatter
												.roundValue(key_ratios_balance_sheet
														.getCapitalStock() / 1000000f) / 10f);
							if (result >= 0) {
								if (Float.isNaN((float) Math
										.floor(result * 100) / 100f)
										|| Float.isInfinite((float) Math
												.floor(result * 100) / 100f))
									value = "----";
								else
									value = String.format(
											"%.2f",
											(Math
													.floor(result * 100) / 100));
							} else {
								if (Float.isNaN((float) Math
										.ceil(result * 100) / 100f)
										|| Float.isInfinite((float) Math
												.ceil(result * 100) / 100f))
									value = "----";
								else
									value = String.format(
											"%.2f",
											(Math.ceil(result * 100) / 100));
							}
						}
					}
					break;
				case 8:
					if (type1) {
						if (b_master == null || key_ratios_balance_sheet == null) {
							value = "----";
						} else {
							if ((b_master.getPretaxIncome() / (key_ratios_balance_sheet
									.getCapitalStock() / 10f)) >= 0)
								if (Float.isNaN((float) Math
										.floor(PriceFormatter.roundValue(b_master.getPretaxIncome()
												/ 1000000f)
												/ (PriceFormatter.roundValue(key_ratios_balance_sheet
														.getCapitalStock() / 1000000f) / 10f)
												* 100) / 100f))
									value = "----";
								else
									value = String
											.format(
													"%.2f",
													(Math
															.floor(PriceFormatter.roundValue(b_master
																	.getPretaxIncome() / 1000000f)
																	/ (PriceFormatter.roundValue(key_ratios_balance_sheet
																			.getCapitalStock() / 1000000f) / 10f)
																	* 100) / 100));
							else if (Float.isNaN((float) Math
									.ceil(PriceFormatter.roundValue(b_master.getPretaxIncome()
											/ 1000000f)
											/ (PriceFormatter.roundValue(key_ratios_balance_sheet
													.getCapitalStock() / 1000000f) / 10f)
											* 100) / 100f))
								value = "----";
							else
								value = String.format("%.2f",
										(Math.ceil(PriceFormatter
												.roundValue(b_master.getPretaxIncome() / 1000000f)
												/ (PriceFormatter
														.roundValue(key_ratios_balance_sheet
																.getCapitalStock() / 1000000f) / 10f)
												* 100) / 100));
						}
					} else {
					

						if (b_master == null
								|| key_ratios_balance_sheet == null
								|| b_next == null)
							value = "----";
						else {
							float result;
							if (b_master == b_next)
								result = PriceFormatter.roundValue(b_master
										.getPretaxIncome() / 1000000f)
										/ (PriceFormatter
												.roundValue(key_ratios_balance_sheet
														.getCapitalStock() / 1000000f) / 10f);
							else
								result = (PriceFormatter.roundValue(b_master.getPretaxIncome()
										/ 1000000f) - PriceFormatter.roundValue(b_next
										.getPretaxIncome() / 1000000f))
										/ (PriceFormatter
												.roundValue(key_ratios_balance_sheet
														.getCapitalStock() / 1000000f) / 10f);
							if (result >= 0) {
								if (Float.isNaN((float) Math
										.floor(result * 100) / 100f)
										|| Float.isInfinite((float) Math
												.floor(result * 100) / 100f))
									value = "----";
								else
									value = String.format(
											"%.2f",
											(Math
													.floor(result * 100) / 100));
							} else {
								if (Float.isNaN((float) Math
										.ceil(result * 100) / 100f)
										|| Float.isInfinite((float) Math
												.ceil(result * 100) / 100f))
									value = "----";
								else
									value = String.format(
											"%.2f",
											(Math.ceil(result * 100) / 100));
							}

						}
					}
					break;
				case 9:

					if (type1) {
						if (b_master == null) {
							value = "----";
						} else {
							// EPS is taken from b_master when formatNumber can show it. Only when
							// that yields "----" is it derived as net income per share, the same
							// way as code 6.
							if (!PriceFormatter
									.formatNumber(b_master.getEps())
									.equals("----"))
								value = PriceFormatter.formatNumber(b_master
										.getEps());
							else {

								if (key_ratios_balance_sheet == null)
									value = "----";
								else if ((b_master.getNetIncome() / (key_ratios_balance_sheet
										.getCapitalStock() / 10f)) >= 0)
									if (Float.isNaN((float) Math
											.floor(PriceFormatter.roundValue(b_master.getNetIncome()
													/ 1000000f)
													/ (PriceFormatter.roundValue(key_ratios_balance_sheet
															.getCapitalStock() / 1000000f) / 10f)
													* 100) / 100f)
											|| Float.isInfinite((float) Math
													.floor(PriceFormatter
															.roundValue(b_master.getNetIncome() / 1000000f)
															/ (PriceFormatter.roundValue(key_ratios_balance_sheet
																	.getCapitalStock() / 1000000f) / 10f)
															* 100) / 100f))
										value = "----";
									else
										value = String
												.format(
														"%.2f",
														(Math
																.floor(PriceFormatter
																		.roundValue(b_master
																				.getNetIncome() / 1000000f)
																		/ (PriceFormatter
																				.roundValue(key_ratios_balance_sheet
																						.getCapitalStock() / 1000000f) / 10f)
																		* 100) / 100));
								else if (Float.isNaN((float) Math
										.ceil(PriceFormatter.roundValue(b_master.getNetIncome()
												/ 1000000f)
												/ (PriceFormatter.roundValue(key_ratios_balance_sheet
														.getCapitalStock() / 1000000f) / 10f)
												* 100) / 100f)
										|| Float.isInfinite((float) Math
												.ceil(PriceFormatter
														.roundValue(b_master.getNetIncome() / 1000000f)
														/ (PriceFormatter.roundValue(key_ratios_balance_sheet
																.getCapitalStock() / 1000000f) / 10f)
														* 100) / 100f))
									value = "----";
								else
									value = String
											.format(
													"%.2f",
													(Math
															.ceil(PriceFormatter
																	.roundValue(b_master.getNetIncome() / 1000000f)
																	/ (PriceFormatter
																			.roundValue(key_ratios_balance_sheet
																					.getCapitalStock() / 1000000f) / 10f)
																	* 100) / 100));
							}

						}
					} else {
					

						if (b_master == null || b_next == null)
							value = "----";
						else {
							// Non-type1 EPS is b_master's EPS minus b_next's. The net-income
							// fallback also needs key_ratios_balance_sheet.
							if (!PriceFormatter.formatNumber(
									(b_master.getEps() - b_next.getEps()))
									.equals("----"))
								value = PriceFormatter.formatNumber(
										(b_master.getEps() - b_next.getEps()));
							else 
								{
								if (key_ratios_balance_sheet == null)
									value = "----";
								else {
									float result;
									if (b_master == b_next)
										result = PriceFormatter.roundValue(b_master
												.getNetIncome() / 1000000f)
												/ (PriceFormatter
														.roundValue(key_ratios_balance_sheet
																.getCapitalStock() / 1000000f) / 10f);
									else
										result = (PriceFormatter.roundValue(b_master
												.getNetIncome()
												/ 1000000f) - PriceFormatter
												.roundValue(b_next.getNetIncome() / 1000000f))
												/ (PriceFormatter
														.roundValue(key_ratios_balance_sheet
																.getCapitalStock() / 1000000f) / 10f);

									if (result >= 0) {
										if (Float.isNaN((float) Math
												.floor(result * 100) / 100f)
												|| Float.isInfinite((float) Math
														.floor(result * 100) / 100f))
											value = "----";
										else
											value = String
													.format(
															"%.2f",
															(Math
																	.floor(result * 100) / 100));
									} else {
										if (Float.isNaN((float) Math
												.ceil(result * 100) / 100f)
												|| Float.isInfinite((float) Math
														.ceil(result * 100) / 100f))
											value = "----";
										else
											value = String
													.format(
															"%.2f",
															(Math
																	.ceil(result * 100) / 100));
									}

								}
							}
						}
					}
					break;

				case 10:
					if (type1) {
						// Net income over average equity, averaged between this period and the
						// same quarter one year earlier.
						if (b_master == null || key_ratios_balance_sheet == null || ASC_balance_sheet_item== null)
							value = "----";
						else
							value = PriceFormatter
							.formatRatio(PriceFormatter.roundValue(b_master.getNetIncome() / 1000000f),
									(PriceFormatter.roundValue(key_ratios_balance_sheet.getEquity() / 1000000f) + PriceFormatter
											.roundValue(ASC_balance_sheet_item.getEquity() / 1000000f)) / 2f,
									true, true);
					} else {

						if (b_master == null
								|| key_ratios_balance_sheet == null
								|| b_next == null
								|| ASC_balance_sheet_item == null)
							value = "----";
						else {
							float result;

							if (b_master == b_next)
								result = PriceFormatter.roundValue(b_master.getNetIncome() / 1000000f);
							else
								result = PriceFormatter.roundValue(b_master.getNetIncome()
										/ 1000000f)
										- PriceFormatter.roundValue(b_next.getNetIncome() / 1000000f);

							value = PriceFormatter
									.formatRatio(
											result,
											(PriceFormatter.roundValue(key_ratios_balance_sheet.getEquity() / 1000000f) + PriceFormatter
													.roundValue(ASC_balance_sheet_item
															.getEquity() / 1000000f)) / 2f,
											true, true);
						}
					}
					break;
				case 11:
					if (type1) {
						// (net income + interest expense × (1 − income tax / pretax income)) over
						// average total assets. Example: 100 + 20 × (1 − 25 / 125) = 116, over
						// (1,000 + 900) / 2 = 950.
						if (b_master == null || key_ratios_balance_sheet == null || ASC_balance_sheet_item== null)
							value = "----";
						else
							value = PriceFormatter
							.formatRatio(
									PriceFormatter.roundValue(b_master.getNetIncome() / 1000000f)
											+ PriceFormatter.roundValue(b_master.getInterestExpense() / 1000000f)
											* (1f - PriceFormatter.roundValue(b_master.getIncomeTax() / 1000000f) / PriceFormatter.roundValue(b_master.getPretaxIncome() / 1000000f)),
									(PriceFormatter.roundValue(key_ratios_balance_sheet.getTotalAssets() / 1000000f) + PriceFormatter
											.roundValue(ASC_balance_sheet_item.getTotalAssets() / 1000000f)) / 2f,
									true, true);
					} else {

						if (b_master == null
								|| key_ratios_balance_sheet == null
								|| b_next == null
								|| ASC_balance_sheet_item == null)
							value = "----";
						else {
							float result1, result2, result3;

							if (b_master == b_next) {
								result1 = PriceFormatter.roundValue(b_master.getNetIncome() / 1000000f);
								result2 = PriceFormatter.roundValue(b_master.getInterestExpense()
										/ 1000000f);
								// The tax rate comes from this period's own figures. In the else
								// branch it is the tax difference divided by the pretax
								// difference.
								result3 = PriceFormatter.roundValue(b_master.getIncomeTax() / 1000000f) / PriceFormatter.roundValue(b_master.getPretaxIncome() / 1000000f);
							} else {
								result1 = PriceFormatter.roundValue(b_master.getNetIncome() / 1000000f)
										- PriceFormatter.roundValue(b_next.getNetIncome() / 1000000f);
								result2 = PriceFormatter.roundValue(b_master.getInterestExpense()
										/ 1000000f)
										- PriceFormatter.roundValue(b_next.getInterestExpense() / 1000000f);
								result3 = (PriceFormatter.roundValue(b_master.getIncomeTax() / 1000000f) - PriceFormatter
										.roundValue(b_next.getIncomeTax() / 1000000f))
										/ (PriceFormatter
												.roundValue(b_master.getPretaxIncome() / 1000000f) - PriceFormatter
												.roundValue(b_next.getPretaxIncome() / 1000000f));
							}

							value = PriceFormatter
									.formatRatio(
											result1 + result2
													* (1f - result3),
											(PriceFormatter.roundValue(key_ratios_balance_sheet.getTotalAssets() / 1000000f) + PriceFormatter
													.roundValue(ASC_balance_sheet_item
															.getTotalAssets() / 1000000f)) / 2f,
											true, true);
						}
					}

					break;

				case 12:
					if (type1) {
						if (b_master == null
								|| key_ratios_balance_sheet == null
								|| ASC_balance_sheet_item == null)
							value = "----";
						else {
							// result1 and result2 are the code 10 and code 11 ratios times 100,
							// and the value shown is their quotient. A zero or negative part shows
							// "----".
							float result1 = PriceFormatter
									.roundValue(b_master.getNetIncome() / 1000000f)
									/ ((PriceFormatter
											.roundValue(key_ratios_balance_sheet.getEquity() / 1000000f) + PriceFormatter
											.roundValue(ASC_balance_sheet_item.getEquity() / 1000000f)) / 2f)
									* 100f,
									result2 = (PriceFormatter.roundValue(b_master
											.getNetIncome()
											/ 1000000f) + PriceFormatter.roundValue(b_master
											.getInterestExpense()
											/ 1000000f)
											* (1f - PriceFormatter.roundValue(b_master
													.getIncomeTax()
													/ 1000000f)
													/ PriceFormatter.roundValue(b_master
															.getPretaxIncome()
															/ 1000000f)))
											/ ((PriceFormatter.roundValue(key_ratios_balance_sheet
													.getTotalAssets() / 1000000f) + PriceFormatter
													.roundValue(ASC_balance_sheet_item
															.getTotalAssets() / 1000000f)) / 2f)
											* 100f;

							if (result2 == 0f)
								value = "----";
							else if (PriceFormatter.formatRatio(result1, result2, false,
									false).equals("----") || result1 < 0
									|| result2 < 0)
								value = "----";
							else
								value = PriceFormatter.formatRatio(result1, result2,
										false, false);
						}
					} else {
						if (b_master == null || b_next == null
								|| key_ratios_balance_sheet == null
								|| ASC_balance_sheet_item == null)
							value = "----";
						else {
							float result1, result2, result3;
							
							if (b_master == b_next) {
								result1 = PriceFormatter.roundValue(b_master.getNetIncome() / 1000000f);
								result2 = PriceFormatter.roundValue(b_master.getInterestExpense()
										/ 1000000f);
								result3 = PriceFormatter.roundValue(b_master.getIncomeTax() / 1000000f) / PriceFormatter.roundValue(b_master.getPretaxIncome() / 1000000f);
							} else {
								result1 = PriceFormatter.roundValue(b_master.getNetIncome() / 1000000f)
										- PriceFormatter.roundValue(b_next.getNetIncome() / 1000000f);
								result2 = PriceFormatter.roundValue(b_master.getInterestExpense()
										/ 1000000f)
										- PriceFormatter.roundValue(b_next.getInterestExpense() / 1000000f);
								result3 = (PriceFormatter.roundValue(b_master.getIncomeTax() / 1000000f) - PriceFormatter
										.roundValue(b_next.getIncomeTax() / 1000000f))
										/ (PriceFormatter
												.roundValue(b_master.getPretaxIncome() / 1000000f) - PriceFormatter
												.roundValue(b_next.getPretaxIncome() / 1000000f));
							}
							float result4 = (PriceFormatter
											.roundValue(key_ratios_balance_sheet
													.getEquity() / 1000000f) + PriceFormatter
											.roundValue(ASC_balance_sheet_item
													.getEquity() / 1000000f)) / 2f;
							float result5 = (PriceFormatter
											.roundValue(key_ratios_balance_sheet
													.getTotalAssets() / 1000000f) + PriceFormatter
											.roundValue(ASC_balance_sheet_item
													.getTotalAssets() / 1000000f)) / 2f;
							// A part that formatRatio cannot show is set to 0. A result7 of 0 then
							// shows "----" before it would be used as a divisor.
							float result6;
							if (!PriceFormatter.formatRatio(result1, result4, true, true).equals("----"))
								result6 = result1 / result4;
							else result6 = 0f;
							float result7;
							if (!PriceFormatter.formatRatio(result1 + result2
					* (1f - result3), result5, true, true).equals("----"))
								result7 = (result1 + result2
										* (1f - result3))/ result5;
							else result7 = 0f;
							if (result7 == 0f)
								value = "----";
							else if (PriceFormatter.formatRatio(result6, result7, false,
									false).equals("----") || result6 < 0
									|| result7 < 0)
								value = "----";
							else
								value = PriceFormatter.formatRatio(result6, result7,
										false, false);
						}
					}

					break;
				case 13:
					value = "----";
					break;
				case 14:
					// Codes 14 to 17 are growth over the same quarter one year earlier: (current −
					// year-ago) / year-ago. Example: 120 against 100 passes 20 and 100 to
					// formatRatio.
					if (type1) {
						if (b_master != null && b_ASC_master != null)
							value = PriceFormatter
									.formatRatio(PriceFormatter.roundValue(b_master.getRevenue() / 1000000f)
											- PriceFormatter
													.roundValue(b_ASC_master.getRevenue() / 1000000f),
											PriceFormatter
													.roundValue(b_ASC_master.getRevenue() / 1000000f),
											true, true);
						else
							value = "----";
					} else {

						// Both periods are reduced by their own preceding entry before they are
						// compared, so all four entries must exist.
						if (b_master == null || b_ASC_master == null || b_next == null
								|| b_ASC_next == null)
							value = "----";
						else {
							float result1, result2;
							if (b_master == b_next)
								result1 = PriceFormatter.roundValue(b_master.getRevenue() / 1000000f);
							else
								result1 = PriceFormatter.roundValue(b_master.getRevenue()
										/ 1000000f)
										- PriceFormatter.roundValue(b_next.getRevenue()
												/ 1000000f);

							if (b_ASC_master == b_ASC_next)
								result2 = PriceFormatter.roundValue(b_ASC_master.getRevenue() / 1000000f);
							else 
							result2 = PriceFormatter.roundValue(b_ASC_master.getRevenue() / 1000000f)
									- PriceFormatter.roundValue(b_ASC_next.getRevenue()
											/ 1000000f);
							value = PriceFormatter.formatRatio(result1
									- result2,
									result2, true, true);
						}
					}
					break;
				case 15:
					if (type1) {
						if (b_master != null && b_ASC_master != null)
							value = PriceFormatter
									.formatRatio(PriceFormatter.roundValue(b_master.getOperatingIncome() / 1000000f)
											- PriceFormatter
													.roundValue(b_ASC_master.getOperatingIncome() / 1000000f),
											PriceFormatter
													.roundValue(b_ASC_master.getOperatingIncome() / 1000000f),
											true, true);
						else
							value = "----";
					} else {
					

						if (b_master == null || b_ASC_master == null || b_next == null
								|| b_ASC_next == null)
							value = "----";
						else {
							float result1, result2;
							if (b_master == b_next)
								result1 = PriceFormatter.roundValue(b_master.getOperatingIncome()/ 1000000f);
							else
								result1 = PriceFormatter.roundValue(b_master.getOperatingIncome()/ 1000000f)
										- PriceFormatter.roundValue(b_next.getOperatingIncome() / 1000000f);
							if (b_ASC_master == b_ASC_next)	
									result2 = PriceFormatter.roundValue(b_ASC_master.getOperatingIncome()/ 1000000f);
							else 
							result2 = PriceFormatter.roundValue(b_ASC_master.getOperatingIncome() / 1000000f)
									- PriceFormatter.roundValue(b_ASC_next.getOperatingIncome() / 1000000f);
							value = PriceFormatter.formatRatio(result1
									- result2,
									result2, true, true);
						}
					}
					break;
				case 16:
					if (type1) {
						if (b_master != null && b_ASC_master != null)
							value = PriceFormatter
									.formatRatio(PriceFormatter.roundValue(b_master.getPretaxIncome() / 1000000f)
											- PriceFormatter
													.roundValue(b_ASC_master.getPretaxIncome() / 1000000f),
											PriceFormatter
													.roundValue(b_ASC_master.getPretaxIncome() / 1000000f),
											true, true);
						else
							value = "----";
					} else {
					

						if (b_master == null || b_ASC_master == null || b_next == null
								|| b_ASC_next == null)
							value = "----";
						else {
							float result1, result2;
							if (b_master == b_next)
								result1 = PriceFormatter.roundValue(b_master.getPretaxIncome()/ 1000000f);
							else
								result1 = PriceFormatter.roundValue(b_master.getPretaxIncome()/ 1000000f)
										- PriceFormatter.roundValue(b_next.getPretaxIncome() / 1000000f);
							if (b_ASC_master == b_ASC_next)
								result2 = PriceFormatter.roundValue(b_ASC_master.getPretaxIncome()/ 1000000f);
							else  
								result2 = PriceFormatter.roundValue(b_ASC_master.getPretaxIncome() / 1000000f)
									- PriceFormatter.roundValue(b_ASC_next.getPretaxIncome() / 1000000f);
							value = PriceFormatter.formatRatio(result1
									- result2,
									result2, true, true);
						}
					}
					break;
				case 17:
					if (type1) {
						if (b_master != null && b_ASC_master != null)
							value = PriceFormatter
									.formatRatio(PriceFormatter.roundValue(b_master.getNetIncome() / 1000000f)
											- PriceFormatter
													.roundValue(b_ASC_master.getNetIncome() / 1000000f),
											PriceFormatter
													.roundValue(b_ASC_master.getNetIncome() / 1000000f),
											true, true);
						else
							value = "----";
					} else {
					

						if (b_master == null || b_ASC_master == null || b_next == null
								|| b_ASC_next == null)
							value = "----";
						else {
							float result1, result2;
							if (b_master == b_next)
								result1 = PriceFormatter.roundValue(b_master.getNetIncome()/ 1000000f);
							else
								result1 = PriceFormatter.roundValue(b_master.getNetIncome()/ 1000000f)
										- PriceFormatter.roundValue(b_next.getNetIncome() / 1000000f);
							if (b_ASC_master == b_ASC_next)
								result2 = PriceFormatter.roundValue(b_ASC_master.getNetIncome()/ 1000000f);
								
							else 
								result2 = PriceFormatter.roundValue(b_ASC_master.getNetIncome() / 1000000f)
									- PriceFormatter.roundValue(b_ASC_next.getNetIncome() / 1000000f);
							value = PriceFormatter.formatRatio(result1
									- result2,
									result2, true, true);
						}
					}
					break;
				case 18:
					// Codes 18 to 20 give year-over-year growth of total assets, equity and fixed
					// assets, laid out like codes 14 to 17.
					if (key_ratios_balance_sheet == null || ASC_balance_sheet_item == null)
						value = "----";
					else 
					value = PriceFormatter
					.formatRatio(PriceFormatter.roundValue(key_ratios_balance_sheet.getTotalAssets() / 1000000f)
							- PriceFormatter
									.roundValue(ASC_balance_sheet_item.getTotalAssets() / 1000000f),
							PriceFormatter
									.roundValue(ASC_balance_sheet_item.getTotalAssets() / 1000000f),
							true, true);
					break;
				case 19:
					if (key_ratios_balance_sheet == null || ASC_balance_sheet_item == null)
						value = "----";
					else 
					value = PriceFormatter
					.formatRatio(PriceFormatter.roundValue(key_ratios_balance_sheet.getEquity() / 1000000f)
							- PriceFormatter
									.roundValue(ASC_balance_sheet_item.getEquity() / 1000000f),
							PriceFormatter
									.roundValue(ASC_balance_sheet_item.getEquity() / 1000000f),
							true, true);
					break;
				case 20:
					if (key_ratios_balance_sheet == null || ASC_balance_sheet_item == null)
						value = "----";
					else 
					value = PriceFormatter
					.formatRatio(PriceFormatter.roundValue(key_ratios_balance_sheet.getFixedAssets() / 1000000f)
							- PriceFormatter
									.roundValue(ASC_balance_sheet_item.getFixedAssets() / 1000000f),
							PriceFormatter
									.roundValue(ASC_balance_sheet_item.getFixedAssets() / 1000000f),
							true, true);
					break;
				case 21:
					value = "----";
					
					break;
				case 22:
					// The key-ratio fractions are multiplied by 100 for formatPercent. Example:
					// 0.253 becomes 25.3.
					value = PriceFormatter.formatPercent(
							key_ratios_item.getGrossMargin() * 100f, true,
							true);
					break;

				case 23:
					value = PriceFormatter.formatPercent(
							key_ratios_item.getOperatingExpenseRatio() * 100f, true,
							true);
					break;
				case 24:
					value = PriceFormatter.formatPercent(
							key_ratios_item.getPretaxMargin() * 100f, true,
							true);
					break;
				case 25:
					if (key_ratios_balance_sheet == null)
						value = "----";
					else 
					value = PriceFormatter
					.formatRatio(PriceFormatter.roundValue(key_ratios_balance_sheet.getCurrentAssets() / 1000000f),
							PriceFormatter
									.roundValue(key_ratios_balance_sheet.getCurrentLiabilities() / 1000000f),
							true, true);
					break;
				case 26:
						
					// Operating cash flow over current liabilities. Non-type1 values subtract the
					// preceding entry's operating cash flow, and a NaN or infinite preceding value
					// shows "----".
					if (key_ratios_balance_sheet == null)
						value = "----";
					else
					if (type1) {
						if (b_master == null) {
							if (combine_cash_flow_item != null) {
									value = PriceFormatter
									.formatRatio(PriceFormatter.roundValue(combine_cash_flow_item.getOperatingCashFlow() / 1000000f),
											PriceFormatter
													.roundValue(key_ratios_balance_sheet.getCurrentLiabilities() / 1000000f),
											true, true);
								
							} else {
								value = 
										PriceFormatter
												.formatRatio(PriceFormatter.roundValue(b_master.getOperatingCashFlow() / 1000000f),
														PriceFormatter.roundValue(key_ratios_balance_sheet
																.getCurrentLiabilities() / 1000000f),
														true, true);
							}
						} else
							value = 
									PriceFormatter.formatRatio(
											PriceFormatter.roundValue(b_master.getOperatingCashFlow() / 1000000f),
											PriceFormatter.roundValue(key_ratios_balance_sheet.getCurrentLiabilities() / 1000000f),
											true, true);
					} else {
						// With no balance sheet match, the combined cash flow pair found earlier
						// supplies the cash flow figures.
						if (b_master == null ) {
							if (combine_cash_flow_item != null){
								if (combine_cash_flow_item_next == null) {
									value = "----";
								}
									else if (Float.isNaN(combine_cash_flow_item_next.getOperatingCashFlow())
									|| Float.isInfinite(combine_cash_flow_item_next.getOperatingCashFlow())) {
								value = "----";
							} else {
								if (combine_cash_flow_item == combine_cash_flow_item_next) 
									value = PriceFormatter
									.formatRatio(PriceFormatter.roundValue(combine_cash_flow_item.getOperatingCashFlow() / 1000000f),
											PriceFormatter
													.roundValue(key_ratios_balance_sheet.getCurrentLiabilities() / 1000000f),
											true, true);
								else value = PriceFormatter
								.formatRatio(PriceFormatter.roundValue(combine_cash_flow_item.getOperatingCashFlow() / 1000000f)
										- PriceFormatter.roundValue(combine_cash_flow_item_next.getOperatingCashFlow() / 1000000f),
										PriceFormatter
												.roundValue(key_ratios_balance_sheet.getCurrentLiabilities() / 1000000f),
										true, true);
							}
							} else 
								value = "----";
						} else {
							if (b_next == null) {
								value = "----";
							}
								else if (Float.isNaN(b_next.getOperatingCashFlow())
									|| Float.isInfinite(b_next.getOperatingCashFlow())) {
								value = "----";
							} else {
								if (b_master == b_next) 
									value = PriceFormatter
									.formatRatio(PriceFormatter.roundValue(b_master.getOperatingCashFlow() / 1000000f),
											PriceFormatter
													.roundValue(key_ratios_balance_sheet.getCurrentLiabilities() / 1000000f),
											true, true);
								else value = PriceFormatter
								.formatRatio(PriceFormatter.roundValue(b_master.getOperatingCashFlow() / 1000000f)
										- PriceFormatter.roundValue(b_next.getOperatingCashFlow() / 1000000f),
										PriceFormatter
												.roundValue(key_ratios_balance_sheet.getCurrentLiabilities() / 1000000f),
										true, true);
							}

						}
					}
					break;
				case 27:
					value = "----";
					
					break;
				case 28:
					// The preceding period's receivables must be non-zero. The test is an exact
					// float comparison.
					if (b_master == null || key_ratios_balance_sheet == null || key_ratios_balance_sheet_next == null) {
						value = "----";
					} else if (key_ratios_balance_sheet_next.getReceivables() == 0) {
						value = "----";
					} else {
						// Multiplying by 12 / 3 annualizes a three-month figure, which is the same
						// as times 4. Example: revenue 50 becomes 200, and receivables of 30 and
						// 50 average 40, giving 200 / 40.
						if (type1) 

							value = PriceFormatter.formatRatio(
									(PriceFormatter.roundValue(b_master.getRevenue() / 1000000f)
											* 12f / 3f),
									(PriceFormatter.roundValue(key_ratios_balance_sheet
											.getReceivables() / 1000000f) + PriceFormatter
											.roundValue(key_ratios_balance_sheet_next
													.getReceivables() / 1000000f)) / 2f,
									true, true);
						else {
							if (b_next == null)
								value = "----";
							else {
								float result1;
								if (b_master == b_next)

									result1 = (PriceFormatter.roundValue(b_master
											.getRevenue()
											/ 1000000f) * 12f / 3f);
								else
									result1 = ((PriceFormatter.roundValue(b_master
											.getRevenue()
											/ 1000000f) - PriceFormatter
											.roundValue(b_next.getRevenue() / 1000000f))
											* 12f / 3f);

								value = PriceFormatter
										.formatRatio(
												(result1),
												(PriceFormatter
														.roundValue(key_ratios_balance_sheet
																.getReceivables() / 1000000f) + PriceFormatter
														.roundValue(key_ratios_balance_sheet_next
																.getReceivables() / 1000000f)) / 2f,
												true, true);
							}
						}
					}
					break;
				case 29:
					if (b_master == null || key_ratios_balance_sheet == null || key_ratios_balance_sheet_next == null) {
						value = "----";
					} else if (key_ratios_balance_sheet_next.getReceivables() == 0)
						value = "----";
					else {
						if (type1) {

							// Days of receivables: 365 / annualized revenue × average receivables.
							// The result is multiplied by 100, floored, then divided by 100 to
							// truncate to two decimals. Example: revenue 50 gives 200, and with
							// average receivables 40, 365 / 200 × 40 = 73, shown as 73.00. The
							// arithmetic runs in float and is widened to double only at the
							// assignment.
							double result1 = 365f / (PriceFormatter.roundValue(b_master
									.getRevenue() / 1000000f)
									* 12f / 3f)
									* ((PriceFormatter
											.roundValue(key_ratios_balance_sheet.getReceivables() / 1000000f)
											+ PriceFormatter
													.roundValue(key_ratios_balance_sheet_next
															.getReceivables() / 1000000f)) / 2f) * 100f;

							// Zero revenue makes the division infinite or NaN, which shows as
							// "----".
							if (Float.isNaN((float) (Math.floor(result1) / 100))
									|| Float.isInfinite((float) (Math
											.floor(result1) / 100)))
								value = "----";
							else
								value = String.format("%.2f",
										(Math.floor(result1) / 100));
						} else {
							if (b_next == null)
								value = "----";
							else {
								double result;

								if (b_master == b_next) {
									result = (365f / (PriceFormatter
											.roundValue(b_master.getRevenue() / 1000000f) * 12f / 3f))
											* (PriceFormatter
													.roundValue(key_ratios_balance_sheet
															.getReceivables() / 1000000f) + PriceFormatter
													.roundValue(key_ratios_balance_sheet_next
															.getReceivables() / 1000000f))
											/ 2 * 100f;
								} else {
									result = (365f / ((PriceFormatter
											.roundValue(b_master.getRevenue() / 1000000f) - PriceFormatter
											.roundValue(b_next.getRevenue() / 1000000f)) * 12f / 3f))
											* (PriceFormatter
													.roundValue(key_ratios_balance_sheet
															.getReceivables() / 1000000f) + PriceFormatter
													.roundValue(key_ratios_balance_sheet_next
															.getReceivables() / 1000000f))
											/ 2 * 100f;
								}
								if (Float.isNaN((float) (Math
										.floor(result) / 100))
										|| Float.isInfinite((float) (Math
												.floor(result) / 100)))
									value = "----";
								else
									value = String.format("%.2f",
											(Math.floor(result) / 100));
							}

						}
					}
					break;
				case 30:
					if (b_master == null || key_ratios_balance_sheet == null || key_ratios_balance_sheet_next == null) {
						value = "----";
					} else if (key_ratios_balance_sheet_next.getInventory() == 0.0f) {
						value = "----";
					} else {
						// Math.abs keeps the annualized cost of revenue positive whatever sign it
						// is stored with. It is divided by average inventory.
						if (type1)
							value = PriceFormatter
									.formatRatio(Math.abs((PriceFormatter.roundValue(b_master
											.getCostOfRevenue() / 1000000f)) * 12f / 3f),
											(PriceFormatter
													.roundValue(key_ratios_balance_sheet.getInventory() / 1000000f) + PriceFormatter
													.roundValue(key_ratios_balance_sheet_next
															.getInventory() / 1000000f)) / 2f,
															true, true);
						else {
							if (b_next == null)
								value = "----";
							else {
								float result;
								if (b_master == b_next)
									result = Math
											.abs((PriceFormatter.roundValue(b_master
													.getCostOfRevenue() / 1000000f)) * 12f / 3f);
								else
									result = Math
											.abs((PriceFormatter
													.roundValue(b_master.getCostOfRevenue() / 1000000f) - PriceFormatter
													.roundValue(b_next
															.getCostOfRevenue() / 1000000f)) * 12f / 3f);
								value = PriceFormatter
										.formatRatio(
												result,
												(PriceFormatter
														.roundValue(key_ratios_balance_sheet
																.getInventory() / 1000000f) + PriceFormatter
														.roundValue(key_ratios_balance_sheet_next
																.getInventory() / 1000000f)) / 2f,
												true, true);
							}
						}
					}
					break;
				case 31:
					if (b_master == null || key_ratios_balance_sheet == null || key_ratios_balance_sheet_next == null) {
						value = "----";
					} else if (key_ratios_balance_sheet_next.getInventory() == 0f)
						value = "----";
					else {
						if (type1) {
							// Days of inventory: 365 / (annualized cost of revenue / average
							// inventory), truncated to two decimals as in code 29.
							if (Float.isNaN((float) (Math
									.floor(Math.abs(365f
											/ (PriceFormatter.roundValue(b_master
													.getCostOfRevenue() / 1000000f) * 12f / 3f / ((PriceFormatter
													.roundValue(key_ratios_balance_sheet
															.getInventory() / 1000000f) + PriceFormatter
													.roundValue(key_ratios_balance_sheet_next
															.getInventory() / 1000000f)) / 2f))
													* 100f)) / 100))
													|| Float.isInfinite((float) (Math
															.floor(Math.abs(365f
																	/ (PriceFormatter.roundValue(b_master
																			.getCostOfRevenue() / 1000000f) * 12f / 3f / ((PriceFormatter
																					.roundValue(key_ratios_balance_sheet
																							.getInventory() / 1000000f) + PriceFormatter
																							.roundValue(key_ratios_balance_sheet_next
																									.getInventory() / 1000000f)) / 2f))
																									* 100f)) / 100)))
								value = "----";
							else
								value = String
								.format(
										"%.2f",
										(Math.floor(Math.abs(365f
												/ (PriceFormatter
														.roundValue(b_master.getCostOfRevenue() / 1000000f) * 12f / 3f / ((PriceFormatter
														.roundValue(key_ratios_balance_sheet
																.getInventory() / 1000000f) + PriceFormatter
																.roundValue(key_ratios_balance_sheet_next
																		.getInventory() / 1000000f)) / 2f))
																		* 100f)) / 100));
						} else {
							if (b_next == null)
								value = "----";
							else {
								float result;
								if (b_master == b_next)
									result = Math
											.abs(PriceFormatter.roundValue(b_master.getCostOfRevenue()
													/ 1000000f) * 12f / 3f);
								else
									result = Math
											.abs((PriceFormatter.roundValue(b_master
													.getCostOfRevenue() / 1000000f) - PriceFormatter
													.roundValue(b_next.getCostOfRevenue() / 1000000f))
													* 12f / 3f);

								// Gives the same days figure as the type1 branch, written as
								// average inventory × 365 / annualized cost.
								double result2 = (PriceFormatter
										.roundValue(key_ratios_balance_sheet.getInventory() / 1000000f) + PriceFormatter
										.roundValue(key_ratios_balance_sheet_next.getInventory() / 1000000f))
										/ 2f * 365f / result * 100f;

								if (Float.isNaN((float) (Math.floor(result2) / 100))
										|| Float.isInfinite((float) (Math
												.floor(result2) / 100)))
									value = "----";
								else
									value = String.format("%.2f",
											(Math.floor(result2) / 100));
							}
						}

					}
					break;
				case 32:
					if (b_master == null || key_ratios_balance_sheet == null) {
						value = "----";
					} else {
						// Codes 32 to 34 divide annualized revenue (times 12 / 3) by fixed assets,
						// total assets or equity of the current period only, not an average.
						if (type1) 

							value = PriceFormatter.formatRatio((PriceFormatter
									.roundValue(b_master.getRevenue() / 1000000f) * 12f / 3f),
									PriceFormatter
													.roundValue(key_ratios_balance_sheet.getFixedAssets() / 1000000f),
													true, true);
						else {
							if (b_next == null) {
								value = "----";
							} else {
								float result;
								if (b_master == b_next)

									result = (PriceFormatter.roundValue(b_master
											.getRevenue()
											/ 1000000f) * 12f / 3f);
								else
									result = ((PriceFormatter.roundValue(b_master
											.getRevenue()
											/ 1000000f) - PriceFormatter
											.roundValue(b_next.getRevenue() / 1000000f)) * 12f / 3f);

								value = 
										PriceFormatter.formatRatio(result, PriceFormatter.roundValue(key_ratios_balance_sheet.getFixedAssets() / 1000000f), true,
												true);
							}
						}
					}
					break;
				case 33:
					if (b_master == null || key_ratios_balance_sheet == null) {
						value = "----";
					} else {
						if (type1) 

							value = PriceFormatter.formatRatio((PriceFormatter
									.roundValue(b_master.getRevenue() / 1000000f) * 12f / 3f),
									PriceFormatter
													.roundValue(key_ratios_balance_sheet.getTotalAssets() / 1000000f),
													true, true);
						else {
							if (b_next == null) {
								value = "----";
							} else {
								float result;
								if (b_master == b_next)

									result = (PriceFormatter.roundValue(b_master
											.getRevenue()
											/ 1000000f) * 12f / 3f);
								else
									result = ((PriceFormatter.roundValue(b_master
											.getRevenue()
											/ 1000000f) - PriceFormatter
											.roundValue(b_next.getRevenue() / 1000000f)) * 12f / 3f);

								value = 
										PriceFormatter.formatRatio(result, PriceFormatter.roundValue(key_ratios_balance_sheet.getTotalAssets() / 1000000f), true,
												true);
							}
						}
					}
					break;
				case 34:
					if (b_master == null || key_ratios_balance_sheet == null) {
						value = "----";
					} else {
						if (type1) 

							value = PriceFormatter.formatRatio((PriceFormatter
									.roundValue(b_master.getRevenue() / 1000000f) * 12f / 3f),
									PriceFormatter
													.roundValue(key_ratios_balance_sheet.getEquity() / 1000000f),
													true, true);
						else {
							if (b_next == null) {
								value = "----";
							} else {
								float result;
								if (b_master == b_next)

									result = (PriceFormatter.roundValue(b_master
											.getRevenue()
											/ 1000000f) * 12f / 3f);
								else
									result = ((PriceFormatter.roundValue(b_master
											.getRevenue()
											/ 1000000f) - PriceFormatter
											.roundValue(b_next.getRevenue() / 1000000f)) * 12f / 3f);

								value = 
										PriceFormatter.formatRatio(result, Math.abs(PriceFormatter.roundValue(key_ratios_balance_sheet.getEquity() / 1000000f)), true,
												true);
							}

						}
					}
					break;

				case 35:
				value = "----";
				break;

				case 36:
					value = PriceFormatter.formatPercent(
							key_ratios_item.getHoldingRatio() * 100f, false,
							true);
					break;
				case 37:
					if (key_ratios_balance_sheet == null)
						value = "----";
					else if (Float.isNaN(key_ratios_balance_sheet.getLongTermLiabilities())) {
						// Raw amounts are used here, since scaling the numerator and the
						// denominator alike would cancel. A NaN component is left out of the sum
						// instead of turning the whole sum into NaN.
						value = PriceFormatter.formatRatio(
								key_ratios_balance_sheet.getEquity(), key_ratios_balance_sheet
										.getFixedAssets(), true, true);
					} else if (Float.isNaN(key_ratios_balance_sheet.getEquity())) {
						value = PriceFormatter.formatRatio(
								key_ratios_balance_sheet.getLongTermLiabilities(), key_ratios_balance_sheet
										.getFixedAssets(), true, true);
					} else {
						value = PriceFormatter.formatRatio(
								key_ratios_balance_sheet.getEquity()
										+ key_ratios_balance_sheet.getLongTermLiabilities(),
								key_ratios_balance_sheet.getFixedAssets(), true, true);
					}
					break;
				default:
					value = "----";
					break;
				} 

		
		} 

		return value;
	}
}
