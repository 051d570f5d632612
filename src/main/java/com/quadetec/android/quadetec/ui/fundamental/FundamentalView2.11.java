package com.quadetec.android.quadetec.ui.fundamental;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.BalanceSheetData.BalanceSheetRecord;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.BalanceSheet2.BalanceRecord;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.IncomeStatement.IncomeStatementItem;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.KeyRatios.CashRecord;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.MarqueeTextView;
import com.quadetec.android.quadetec.ui.util.Q98ImageButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout for fundamental statement rows. formatRatio turns the records of a FinancialStatements
 * object into display strings.
 */
public class FundamentalView2 extends LinearLayout {

	/**
	 * Static, so one flag is shared by every instance of this view.
	 */
	private static boolean enabled = true;
	FinancialStatements statement;
	View contentView;
	MainButton firstButton;
	FakeSpinnerButton compareSpinner;
	FakeSpinnerButton periodSpinner;
	Q98ImageButton imageButton;
	ListView listView;
	private Context context;
	private List<String> codeList = new ArrayList<String>();
	private List<String> nameList = new ArrayList<String>();

	interface SelectionListener {
		public void onSelected(int position);
	}

	/**
	 * Inner class, so each holder keeps a reference to the enclosing view.
	 */
	class RowHolder {

		LinearLayout leftLayout, rightLayout;
		MarqueeTextView titleView;
		TextView labelText;
		FontFitTextView valueText, changeView;
		FakeSpinnerButton spinner;
		Button actionButton;
		ViewGroup container;
		int position;
	}

	public static enum StatementType {

		Balance_Sheet,
		Combine_Balance_Sheet,
		Income_Statement,
		Combine_Income_Statement,
		ACC_Combine_Income_Statement,
		ACC_Income_Statement,
		CashFlows,
		Combine_CashFlows,
		ACC_Combine_CashFlows,
		ACC_CashFlows,
		Key_Ratios,
		Combine_Key_Ratios,
		ACC_Combine_Key_Ratios,
		ACC_Key_Ratios
	}

	/**
	 * Builds the display string for one ratio row of one season. position counts back from the
	 * newest record (0 is the last element of each list), and year selects the row, not a calendar
	 * year. Every value that can't be computed, and every unknown row, comes back as "----".
	 */
	private String formatRatio(int position, int year, FinancialStatements data) {

		// All three record lists must hold more than position entries, or the method returns
		// "----" without looking at any record.
		if (data.getKeyRatios().getRecords().size() > position
				&& data.getBalanceSheet().getRecords().size() > position
				&& data.getIncomeStatement().getRecords().size() > position) {
			int count = data.getKeyRatios().getRecords().size();
			// Index count - position - 1 addresses the lists from their end. The other lists are
			// searched from their own size - position - 1 down to 0, so a matching record at a
			// higher index than that start point is never found.
			CashRecord item = (CashRecord) data.getKeyRatios().getRecords().get((count - position) - 1);
			int find1 = Integer.parseInt(PriceFormatter.formatDate(item.getDate(),
					PriceFormatter.DateFormat.ROC_Y));
			// The season is the single character at index 1 of the Q-formatted date, parsed as an
			// int. A non-digit there would throw NumberFormatException.
			int find2 = Integer.parseInt(PriceFormatter.formatDate(item.getDate(),
					PriceFormatter.DateFormat.Q).substring(1, 2));
			// Starts from toQuarter of bits 5 through 8 of the packed date (a value 0 to 15). The
			// loop below can still force it to 1.
			int x = toQuarter((item.getDate() >> 5) & 0x0F);
			int i;

			// income statement record of the same season
			IncomeStatementItem it = null;
			// These stay 0 when no income statement record matches. The ot, lastIt and lastOt
			// searches then compare against year 0 or -1 and normally find nothing.
			int in = 0, ca = 0;
			// Scans toward index 0 from the same end offset as the key ratio record and stops at
			// the first record with the same year and season.
			for (i = data.getIncomeStatement().getRecords().size() - position - 1; i >= 0; i--) {
				String str = PriceFormatter.formatDate(((IncomeStatementItem) data.getIncomeStatement()
						.getRecords().get(i)).getDate(), PriceFormatter.DateFormat.ROC_Y);
				String str1 = PriceFormatter.formatDate(((IncomeStatementItem) data.getIncomeStatement()
						.getRecords().get(i)).getDate(), PriceFormatter.DateFormat.Q).substring(1, 2);
				if (Integer.parseInt(str) == find1
						&& Integer.parseInt(str1) == find2) {
					it = (IncomeStatementItem) data.getIncomeStatement().getRecords().get(i);
					in = Integer.parseInt(PriceFormatter.formatDate(it.getDate(),
							PriceFormatter.DateFormat.ROC_Y));
					ca = Integer.parseInt(PriceFormatter.formatDate(it.getDate(),
							PriceFormatter.DateFormat.Q).substring(1, 2));
					break;
				}
			}

			// without an income statement record, fall back to the record of the same season here
			BalanceSheetRecord bSItem = null;
			// Set only in the fallback, from the record that supplies bSItem. It stays 0
			// otherwise.
			int in_eps = 0;
			if (it == null) {
				for (i = data.getBalanceSheetData().getRecords().size() - position - 1; i >= 0; i--) {
					String str = PriceFormatter.formatDate(((BalanceSheetRecord) data.getBalanceSheetData()
							.getRecords().get(i)).getDate(), PriceFormatter.DateFormat.ROC_Y);
					String str1 = PriceFormatter.formatDate(((BalanceSheetRecord) data.getBalanceSheetData()
							.getRecords().get(i)).getDate(), PriceFormatter.DateFormat.Q)
							.substring(1, 2);
					if (Integer.parseInt(str) == find1
							&& Integer.parseInt(str1) == find2) {
						in_eps = Integer.parseInt(PriceFormatter.formatDate(
								((BalanceSheetRecord) data.getBalanceSheetData().getRecords().get(i)).getDate(),
								PriceFormatter.DateFormat.ROC_Y));
						bSItem = (BalanceSheetRecord) data.getBalanceSheetData().getRecords().get(i);
						break;
					}
				}
			}

			// balance sheet record of the same season
			BalanceRecord bs = null;
			// Year and season of bs. They stay 0 when no balance record matches, and that leaves
			// lt and bt without a match.
			int cc = 0, cd = 0;
			for (i = data.getBalanceSheet().getRecords().size() - position - 1; i >= 0; i--) {
				String str2 = PriceFormatter.formatDate(((BalanceRecord) data.getBalanceSheet().getRecords().get(i))
						.getDate(), PriceFormatter.DateFormat.ROC_Y);
				String str3 = PriceFormatter.formatDate(
						((BalanceRecord) data.getBalanceSheet().getRecords().get(i)).getDate(),
						PriceFormatter.DateFormat.Q).substring(1, 2);
				if (Integer.parseInt(str2) == find1
						&& Integer.parseInt(str3) == find2) {
					bs = (BalanceRecord) data.getBalanceSheet().getRecords().get(i);
					cc = Integer.parseInt(PriceFormatter.formatDate(bs.getDate(),
							PriceFormatter.DateFormat.ROC_Y));
					cd = Integer.parseInt(PriceFormatter.formatDate(bs.getDate(),
							PriceFormatter.DateFormat.Q).substring(1, 2));
					break;
				}
			}

			// the first season of a year has no earlier season to subtract
			for (i = data.getKeyRatios().getRecords().size() - position - 1; i >= 0; i--) {
				String str2 = PriceFormatter.formatDate(((CashRecord) data.getKeyRatios().getRecords().get(i))
						.getDate(), PriceFormatter.DateFormat.ROC_Y);
				String str3 = PriceFormatter.formatDate(((CashRecord) data.getKeyRatios().getRecords().get(i))
						.getDate(), PriceFormatter.DateFormat.Q).substring(1, 2);
				// Reaching an earlier year before any earlier season of the same year means this
				// is the first season held for the year. x = 1 then makes every case below use the
				// record's values as they are, without subtracting an earlier season.
				if (Integer.parseInt(str2) < find1) {
					x = 1;
					break;
				}
				// An earlier season of the same year exists, so x keeps the toQuarter value.
				if (str2.equals(String.valueOf(find1))
						&& Integer.parseInt(str3) < find2) {
					break;
				}
			}
			/**
			 * Get the key ratio record of the same season in the previous year
			 * (the result is not used)
			 */
			for (i = data.getKeyRatios().getRecords().size() - position - 1; i >= 0; i--) {
				String str2 = PriceFormatter.formatDate(((CashRecord) data.getKeyRatios().getRecords().get(i))
						.getDate(), PriceFormatter.DateFormat.ROC_Y);
				String str3 = PriceFormatter.formatDate(((CashRecord) data.getKeyRatios().getRecords().get(i))
						.getDate(), PriceFormatter.DateFormat.Q).substring(1, 2);
				if (str2.equals(String.valueOf(find1 - 1))
						&& str3.equals(String.valueOf(find2))) {
					CashRecord lastCashItem = (CashRecord) data.getKeyRatios().getRecords().get(i);
				}
			}
			/**
			 * Get balance sheet record of the same season in the previous year
			 */
			BalanceRecord lt = null;
			// The loop has no break, so lt ends as the matching record with the lowest index. cc
			// and cd come from bs, so lt is null whenever bs is.
			for (i = data.getBalanceSheet().getRecords().size() - position - 1; i >= 0; i--) {
				String str2 = PriceFormatter.formatDate(((BalanceRecord) data.getBalanceSheet().getRecords()
						.get(i)).getDate(), PriceFormatter.DateFormat.ROC_Y);
				String str3 = PriceFormatter.formatDate(
						((BalanceRecord) data.getBalanceSheet().getRecords().get(i)).getDate(),
						PriceFormatter.DateFormat.Q).substring(1, 2);
				if (str2.equals(String.valueOf(cc - 1))
						&& str3.equals(String.valueOf(cd))) {
					lt = (BalanceRecord) data.getBalanceSheet().getRecords().get(i);
				}
			}
			/**
			 * Get balance sheet record of the previous season
			 */
			BalanceRecord bt = null;
			// bt is the first record below the start whose year is earlier than cc, or whose
			// season in year cc is earlier than cd. Turnover and days cases average it with bs.
			for (i = data.getBalanceSheet().getRecords().size() - position - 1; i >= 0; i--) {
				String str2 = PriceFormatter.formatDate(((BalanceRecord) data.getBalanceSheet().getRecords()
						.get(i)).getDate(), PriceFormatter.DateFormat.ROC_Y);
				String str3 = PriceFormatter.formatDate(
						((BalanceRecord) data.getBalanceSheet().getRecords().get(i)).getDate(),
						PriceFormatter.DateFormat.Q).substring(1, 2);
				if (Integer.parseInt(str2) < cc) {
					bt = (BalanceRecord) data.getBalanceSheet().getRecords().get(i);
					break;
				}
				if (str2.equals(String.valueOf(cc))
						&& Integer.parseInt(str3) < cd) {
					bt = (BalanceRecord) data.getBalanceSheet().getRecords().get(i);
					break;
				}
			}

			// accumulated income statement record to subtract for a single season
			IncomeStatementItem ot = null;
			for (i = data.getIncomeStatement().getRecords().size() - position - 1; i >= 0; i--) {
				String str2 = PriceFormatter.formatDate(((IncomeStatementItem) data.getIncomeStatement()
						.getRecords().get(i)).getDate(), PriceFormatter.DateFormat.ROC_Y);
				String str3 = PriceFormatter.formatDate(((IncomeStatementItem) data.getIncomeStatement()
						.getRecords().get(i)).getDate(), PriceFormatter.DateFormat.Q).substring(1,
						2);
				// Scanning downward, the first record from an earlier year sits just below the
				// oldest record of year in. ot becomes that oldest same-year record, which can be
				// it itself. That is why the cases test it == ot before subtracting.
				if (Integer.parseInt(str2) < in) {
					// ot stays null if the scan reaches index 0 without meeting either condition.
					ot = (IncomeStatementItem) data.getIncomeStatement().getRecords().get(i + 1);
					break;
				}
				// An earlier season of the same year was found. Subtracting its figures from it
				// gives the figures of the single season.
				if (str2.equals(String.valueOf(in))
						&& Integer.parseInt(str3) < ca) {
					ot = (IncomeStatementItem) data.getIncomeStatement().getRecords().get(i);
					break;
				}
			}

			// same for the fallback records
			BalanceSheetRecord bsr = null;
			// Runs only when ot is null. in_eps is nonzero only when it was null and a
			// BalanceSheetRecord of the season was found.
			if (ot == null) {
				for (i = data.getBalanceSheetData().getRecords().size() - position - 1; i >= 0; i--) {
					String str2 = PriceFormatter.formatDate(((BalanceSheetRecord) data.getBalanceSheetData()
							.getRecords().get(i)).getDate(), PriceFormatter.DateFormat.ROC_Y);
					String str3 = PriceFormatter.formatDate(((BalanceSheetRecord) data.getBalanceSheetData()
							.getRecords().get(i)).getDate(), PriceFormatter.DateFormat.Q).substring(1,
							2);
					// As with ot, the first earlier-year record makes bsr the oldest record of
					// year in_eps.
					if (Integer.parseInt(str2) < in_eps) {
						bsr = (BalanceSheetRecord) data.getBalanceSheetData().getRecords().get(i + 1);
						break;
					}
					if (str2.equals(String.valueOf(in_eps))
							&& Integer.parseInt(str3) < 0) {
						bsr = (BalanceSheetRecord) data.getBalanceSheetData().getRecords().get(i);
						break;
					}
				}
			}

			// income statement record of the same season in the previous year
			IncomeStatementItem lastIt = null;
			// No break: lastIt ends as the lowest-index record matching year in - 1 and season ca.
			for (i = data.getIncomeStatement().getRecords().size() - position - 1; i >= 0; i--) {
				String str2 = PriceFormatter.formatDate(((IncomeStatementItem) data.getIncomeStatement()
						.getRecords().get(i)).getDate(), PriceFormatter.DateFormat.ROC_Y);
				String str3 = PriceFormatter.formatDate(((IncomeStatementItem) data.getIncomeStatement()
						.getRecords().get(i)).getDate(), PriceFormatter.DateFormat.Q).substring(1,
						2);
				if (str2.equals(String.valueOf(in - 1))
						&& str3.equals(String.valueOf(ca))) {
					lastIt = (IncomeStatementItem) data.getIncomeStatement().getRecords().get(i);
				}
			}
			// record to subtract from it for a single season
			IncomeStatementItem lastOt = null;
			// Same search as for ot, one year back. lastIt minus lastOt gives last year's
			// single-season value, unless both are the same record.
			for (i = data.getIncomeStatement().getRecords().size() - position - 1; i >= 0; i--) {
				String str2 = PriceFormatter.formatDate(((IncomeStatementItem) data.getIncomeStatement()
						.getRecords().get(i)).getDate(), PriceFormatter.DateFormat.ROC_Y);
				String str3 = PriceFormatter.formatDate(((IncomeStatementItem) data.getIncomeStatement()
						.getRecords().get(i)).getDate(), PriceFormatter.DateFormat.Q).substring(1,
						2);
				if (Integer.parseInt(str2) < in - 1) {
					lastOt = (IncomeStatementItem) data.getIncomeStatement().getRecords().get(i + 1);
					break;
				}
				if (str2.equals(String.valueOf(in - 1))
						&& Integer.parseInt(str3) < ca) {
					lastOt = (IncomeStatementItem) data.getIncomeStatement().getRecords().get(i);
					break;
				}
			}

			// Rows 0, 13, 21, 27 and 35, and any value outside 0 to 37, always show "----".
			switch (year) {

			case 0:
				return "----";
			// Rows 1 to 4 are margins: a profit figure over revenue for the same season, both in
			// millions.
			case 1:
				if (x == 1) {
					if (it == null) {
						return "----";
					}
					return PriceFormatter.formatQuotient(PriceFormatter.roundValue(it.getGrossProfit() / 1000000F),
							PriceFormatter.roundValue(it.getRevenue() / 1000000F), true, true);
				}
				// Without ot no single-season figure can be derived, so the row shows "----".
				if (it != null && ot != null) {
					float halfCashItem;
					float itemF;
					// The same record for both means there is nothing earlier in the year to
					// subtract, so the values are used directly.
					if (it == ot) {
						halfCashItem = PriceFormatter.roundValue(it.getGrossProfit() / 1000000F);
						itemF = PriceFormatter.roundValue(it.getRevenue() / 1000000F);
					} else {
						halfCashItem = PriceFormatter.roundValue(it.getGrossProfit() / 1000000F)
								- PriceFormatter.roundValue(ot.getGrossProfit() / 1000000F);
						itemF = PriceFormatter.roundValue(it.getRevenue() / 1000000F)
								- PriceFormatter.roundValue(ot.getRevenue() / 1000000F);
					}
					return PriceFormatter.formatQuotient(halfCashItem, itemF, true, true);
				}
				return "----";

			case 2:
				if (x == 1) {
					if (it == null) {
						return "----";
					}
					return PriceFormatter.formatQuotient(PriceFormatter.roundValue(it.getOperatingIncome() / 1000000F),
							PriceFormatter.roundValue(it.getRevenue() / 1000000F), true, true);
				}
				if (it != null && ot != null) {
					float halfCashItem;
					float itemF;
					if (it == ot) {
						halfCashItem = PriceFormatter.roundValue(it.getOperatingIncome() / 1000000F);
						itemF = PriceFormatter.roundValue(it.getRevenue() / 1000000F);
					} else {
						halfCashItem = PriceFormatter.roundValue(it.getOperatingIncome() / 1000000F)
								- PriceFormatter.roundValue(ot.getOperatingIncome() / 1000000F);
						itemF = PriceFormatter.roundValue(it.getRevenue() / 1000000F)
								- PriceFormatter.roundValue(ot.getRevenue() / 1000000F);
					}
					return PriceFormatter.formatQuotient(halfCashItem, itemF, true, true);
				}
				return "----";

			case 3:
				if (x == 1) {
					if (it == null) {
						return "----";
					}
					return PriceFormatter.formatQuotient(PriceFormatter.roundValue(it.getPreTaxIncome() / 1000000F),
							PriceFormatter.roundValue(it.getRevenue() / 1000000F), true, true);
				}
				if (it != null && ot != null) {
					float halfCashItem;
					float itemF;
					if (it == ot) {
						halfCashItem = PriceFormatter.roundValue(it.getPreTaxIncome() / 1000000F);
						itemF = PriceFormatter.roundValue(it.getRevenue() / 1000000F);
					} else {
						halfCashItem = PriceFormatter.roundValue(it.getPreTaxIncome() / 1000000F)
								- PriceFormatter.roundValue(ot.getPreTaxIncome() / 1000000F);
						itemF = PriceFormatter.roundValue(it.getRevenue() / 1000000F)
								- PriceFormatter.roundValue(ot.getRevenue() / 1000000F);
					}
					return PriceFormatter.formatQuotient(halfCashItem, itemF, true, true);
				}
				return "----";

			case 4:
				if (x == 1) {
					if (it == null) {
						return "----";
					}
					return PriceFormatter.formatQuotient(PriceFormatter.roundValue(it.getNetIncome() / 1000000F),
							PriceFormatter.roundValue(it.getRevenue() / 1000000F), true, true);
				}
				if (it != null && ot != null) {
					float halfCashItem;
					float itemF;
					if (it == ot) {
						halfCashItem = PriceFormatter.roundValue(it.getNetIncome() / 1000000F);
						itemF = PriceFormatter.roundValue(it.getRevenue() / 1000000F);
					} else {
						halfCashItem = PriceFormatter.roundValue(it.getNetIncome() / 1000000F)
								- PriceFormatter.roundValue(ot.getNetIncome() / 1000000F);
						itemF = PriceFormatter.roundValue(it.getRevenue() / 1000000F)
								- PriceFormatter.roundValue(ot.getRevenue() / 1000000F);
					}
					return PriceFormatter.formatQuotient(halfCashItem, itemF, true, true);
				}
				return "----";

			// Read straight from the key ratio record, so it needs none of the matched statements.
			case 5:
				if (Float.isNaN(item.getNetValuePerShare())) {
					return "----";
				}
				return String.format("%.2f", item.getNetValuePerShare());

			case 6:
				if (x == 1) {
					if (it != null && bs != null) {
						// Per-share figure: the value divided by a tenth of share capital.
						// Example: revenue 5,000 and share capital 10,000 (both in millions) give
						// 5000 / 1000 = 5.00. The sign test uses unrounded inputs, while the
						// printed value uses the values rounded in millions.
						if (it.getRevenue() / (bs.getShareCapital() / 10.0F) >= 0.0F) {
							if (Float.isNaN((float) (Math.floor(PriceFormatter.roundValue(it.getRevenue() / 1000000F)
									/ (PriceFormatter.roundValue(bs.getShareCapital() / 1000000F) / 10.0F)
									* 100.0F) / 100.0))) {
								return "----";
							}
							return String.format("%.2f", Math.floor(PriceFormatter.roundValue(it.getRevenue() / 1000000F)
									/ (PriceFormatter.roundValue(bs.getShareCapital() / 1000000F) / 10.0F)
									* 100.0F) / 100.0);
						}
						if (Float.isNaN((float) Math.ceil(PriceFormatter.roundValue(it.getRevenue() / 1000000F)
								/ (PriceFormatter.roundValue(bs.getShareCapital() / 1000000F) / 10.0F)
								* 100.0F) / 100.0F)) {
							return "----";
						}
						return String.format("%.2f", Math.ceil(PriceFormatter.roundValue(it.getRevenue() / 1000000F)
								/ (PriceFormatter.roundValue(bs.getShareCapital() / 1000000F) / 10.0F)
								* 100.0F) / 100.0);
					}
					return "----";
				}
				if (it != null && bs != null && ot != null) {
					float halfCashItem = (it == ot ? PriceFormatter.roundValue(it.getRevenue() / 1000000F)
							: PriceFormatter.roundValue(it.getRevenue() / 1000000F)
									- PriceFormatter.roundValue(ot.getRevenue() / 1000000F))
							/ (PriceFormatter.roundValue(bs.getShareCapital() / 1000000F) / 10.0F);
					// Truncates toward zero at two decimals: floor for non-negative, ceil for
					// negative. Example: 1.237 shows 1.23 and -1.237 shows -1.23. A NaN result
					// shows "----".
					if (halfCashItem >= 0.0F) {
						double d1 = halfCashItem * 100.0F;
						if (Float.isNaN((float) Math.floor(d1) / 100.0F)) {
							return "----";
						}
						return String.format("%.2f", Math.floor(d1) / 100.0);
					}
					double d1 = halfCashItem * 100.0F;
					if (Float.isNaN((float) Math.ceil(d1) / 100.0F)) {
						return "----";
					}
					return String.format("%.2f", Math.ceil(d1) / 100.0);
				}
				return "----";

			case 7:
				if (x == 1) {
					if (it != null && bs != null) {
						if (it.getOperatingIncome() / (bs.getShareCapital() / 10.0F) >= 0.0F) {
							if (Float.isNaN((float) (Math.floor(PriceFormatter.roundValue(it.getOperatingIncome() / 1000000F)
									/ (PriceFormatter.roundValue(bs.getShareCapital() / 1000000F) / 10.0F)
									* 100.0F) / 100.0))) {
								return "----";
							}
							return String.format("%.2f", Math.floor(PriceFormatter.roundValue(it.getOperatingIncome() / 1000000F)
									/ (PriceFormatter.roundValue(bs.getShareCapital() / 1000000F) / 10.0F)
									* 100.0F) / 100.0);
						}
						if (Float.isNaN((float) Math.ceil(PriceFormatter.roundValue(it.getOperatingIncome() / 1000000F)
								/ (PriceFormatter.roundValue(bs.getShareCapital() / 1000000F) / 10.0F)
								* 100.0F) / 100.0F)) {
							return "----";
						}
						return String.format("%.2f", Math.ceil(PriceFormatter.roundValue(it.getOperatingIncome() / 1000000F)
								/ (PriceFormatter.roundValue(bs.getShareCapital() / 1000000F) / 10.0F)
								* 100.0F) / 100.0);
					}
					return "----";
				}
				if (it != null && bs != null && ot != null) {
					float halfCashItem = (it == ot ? PriceFormatter.roundValue(it.getOperatingIncome() / 1000000F)
							: PriceFormatter.roundValue(it.getOperatingIncome() / 1000000F)
									- PriceFormatter.roundValue(ot.getOperatingIncome() / 1000000F))
							/ (PriceFormatter.roundValue(bs.getShareCapital() / 1000000F) / 10.0F);
					if (halfCashItem >= 0.0F) {
						double d1 = halfCashItem * 100.0F;
						if (Float.isNaN((float) Math.floor(d1) / 100.0F)) {
							return "----";
						}
						return String.format("%.2f", Math.floor(d1) / 100.0);
					}
					double d1 = halfCashItem * 100.0F;
					if (Float.isNaN((float) Math.ceil(d1) / 100.0F)) {
						return "----";
					}
					return String.format("%.2f", Math.ceil(d1) / 100.0);
				}
				return "----";

			case 8:
				if (x == 1) {
					if (it != null && bs != null) {
						if (it.getPreTaxIncome() / (bs.getShareCapital() / 10.0F) >= 0.0F) {
							if (Float.isNaN((float) Math.floor(PriceFormatter.roundValue(it.getPreTaxIncome() / 1000000F)
									/ (PriceFormatter.roundValue(bs.getShareCapital() / 1000000F) / 10.0F)
									* 100.0F) / 100.0F)) {
								return "----";
							}
							return String.format("%.2f", Math.floor(PriceFormatter.roundValue(it.getPreTaxIncome() / 1000000F)
									/ (PriceFormatter.roundValue(bs.getShareCapital() / 1000000F) / 10.0F)
									* 100.0F) / 100.0);
						}
						if (Float.isNaN((float) Math.ceil(PriceFormatter.roundValue(it.getPreTaxIncome() / 1000000F)
								/ (PriceFormatter.roundValue(bs.getShareCapital() / 1000000F) / 10.0F)
								* 100.0F) / 100.0F)) {
							return "----";
						}
						return String.format("%.2f", Math.ceil(PriceFormatter.roundValue(it.getPreTaxIncome() / 1000000F)
								/ (PriceFormatter.roundValue(bs.getShareCapital() / 1000000F) / 10.0F)
								* 100.0F) / 100.0);
					}
					return "----";
				}
				if (it != null && bs != null && ot != null) {
					float halfCashItem = (it == ot ? PriceFormatter.roundValue(it.getPreTaxIncome() / 1000000F)
							: PriceFormatter.roundValue(it.getPreTaxIncome() / 1000000F)
									- PriceFormatter.roundValue(ot.getPreTaxIncome() / 1000000F))
							/ (PriceFormatter.roundValue(bs.getShareCapital() / 1000000F) / 10.0F);
					if (halfCashItem >= 0.0F) {
						double d1 = halfCashItem * 100.0F;
						if (Float.isNaN((float) Math.floor(d1) / 100.0F)) {
							return "----";
						}
						return String.format("%.2f", Math.floor(d1) / 100.0);
					}
					double d1 = halfCashItem * 100.0F;
					if (Float.isNaN((float) Math.ceil(d1) / 100.0F)) {
						return "----";
					}
					return String.format("%.2f", Math.ceil(d1) / 100.0);
				}
				return "----";

			case 9:
				if (x == 1) {
					if (it == null) {
						return "----";
					}
					// The reported EPS is preferred. The computed net income per tenth of share
					// capital is used only when formatValue turns the reported value into "----".
					if (!PriceFormatter.formatValue(it.getEps()).equals("----")) {
						return PriceFormatter.formatValue(it.getEps());
					}
					if (bs == null) {
						return "----";
					}
					if (it.getNetIncome() / (bs.getShareCapital() / 10.0F) >= 0.0F) {
						if (Float.isNaN((float) Math.floor(PriceFormatter.roundValue(it.getNetIncome() / 1000000F)
								/ (PriceFormatter.roundValue(bs.getShareCapital() / 1000000F) / 10.0F)
								* 100.0F) / 100.0F)) {
							return "----";
						}
						return String.format("%.2f", Math.floor(PriceFormatter.roundValue(it.getNetIncome() / 1000000F)
								/ (PriceFormatter.roundValue(bs.getShareCapital() / 1000000F) / 10.0F)
								* 100.0F) / 100.0);
					}
					if (Float.isNaN((float) Math.ceil(PriceFormatter.roundValue(it.getNetIncome() / 1000000F)
							/ (PriceFormatter.roundValue(bs.getShareCapital() / 1000000F) / 10.0F)
							* 100.0F) / 100.0F)) {
						return "----";
					}
					return String.format("%.2f", Math.ceil(PriceFormatter.roundValue(it.getNetIncome() / 1000000F)
							/ (PriceFormatter.roundValue(bs.getShareCapital() / 1000000F) / 10.0F)
							* 100.0F) / 100.0);
				}
				if (it != null && ot != null) {
					// For a single season the reported EPS of ot is subtracted from that of it. bs
					// is needed only for the computed fallback.
					if (!PriceFormatter.formatValue(it.getEps() - ot.getEps()).equals("----")) {
						return PriceFormatter.formatValue(it.getEps() - ot.getEps());
					}
					if (bs == null) {
						return "----";
					}
					float halfCashItem = (it == ot ? PriceFormatter.roundValue(it.getNetIncome() / 1000000F)
							: PriceFormatter.roundValue(it.getNetIncome() / 1000000F)
									- PriceFormatter.roundValue(ot.getNetIncome() / 1000000F))
							/ (PriceFormatter.roundValue(bs.getShareCapital() / 1000000F) / 10.0F);
					if (halfCashItem >= 0.0F) {
						double d1 = halfCashItem * 100.0F;
						if (Float.isNaN((float) Math.floor(d1) / 100.0F)) {
							return "----";
						}
						return String.format("%.2f", Math.floor(d1) / 100.0);
					}
					double d1 = halfCashItem * 100.0F;
					if (Float.isNaN((float) Math.ceil(d1) / 100.0F)) {
						return "----";
					}
					return String.format("%.2f", Math.ceil(d1) / 100.0);
				}
				return "----";

			// Net income over the average equity of bs and lt (the same season one year earlier).
			// All three records are required, even when x == 1.
			case 10:
				if (it != null && bs != null && lt != null) {
					if (x == 1) {
						return PriceFormatter.formatQuotient(PriceFormatter.roundValue(it.getNetIncome() / 1000000F),
								(PriceFormatter.roundValue(bs.getEquity() / 1000000F)
										+ PriceFormatter.roundValue(lt.getEquity() / 1000000F)) / 2.0F, true,
								true);
					}
					if (ot == null) {
						return "----";
					}
					return PriceFormatter.formatQuotient(it == ot
							? PriceFormatter.roundValue(it.getNetIncome() / 1000000F)
							: PriceFormatter.roundValue(it.getNetIncome() / 1000000F)
									- PriceFormatter.roundValue(ot.getNetIncome() / 1000000F),
							(PriceFormatter.roundValue(bs.getEquity() / 1000000F)
									+ PriceFormatter.roundValue(lt.getEquity() / 1000000F)) / 2.0F, true, true);
				}
				return "----";

			// Interest expense is added back after tax, using the tax rate IncomeTax /
			// PreTaxIncome. Example: net 80, interest 10, tax 20, pre-tax 100 give 80 + 10 × 0.8 =
			// 88 over the average total assets.
			case 11:
				if (it != null && bs != null && lt != null) {
					if (x == 1) {
						return PriceFormatter.formatQuotient(PriceFormatter.roundValue(it.getNetIncome() / 1000000F)
								+ PriceFormatter.roundValue(it.getInterestExpense() / 1000000F)
								* (1.0F - PriceFormatter.roundValue(it.getIncomeTax() / 1000000F)
										/ PriceFormatter.roundValue(it.getPreTaxIncome() / 1000000F)),
								(PriceFormatter.roundValue(bs.getTotalAssets() / 1000000F)
										+ PriceFormatter.roundValue(lt.getTotalAssets() / 1000000F)) / 2.0F, true,
								true);
					}
					if (ot == null) {
						return "----";
					}
					float itemF;
					float halfCashItem;
					float cashItem;
					if (it == ot) {
						itemF = PriceFormatter.roundValue(it.getNetIncome() / 1000000F);
						halfCashItem = PriceFormatter.roundValue(it.getInterestExpense() / 1000000F);
						cashItem = PriceFormatter.roundValue(it.getIncomeTax() / 1000000F)
								/ PriceFormatter.roundValue(it.getPreTaxIncome() / 1000000F);
					} else {
						itemF = PriceFormatter.roundValue(it.getNetIncome() / 1000000F)
								- PriceFormatter.roundValue(ot.getNetIncome() / 1000000F);
						halfCashItem = PriceFormatter.roundValue(it.getInterestExpense() / 1000000F)
								- PriceFormatter.roundValue(ot.getInterestExpense() / 1000000F);
						cashItem = (PriceFormatter.roundValue(it.getIncomeTax() / 1000000F)
								- PriceFormatter.roundValue(ot.getIncomeTax() / 1000000F))
								/ (PriceFormatter.roundValue(it.getPreTaxIncome() / 1000000F)
										- PriceFormatter.roundValue(ot.getPreTaxIncome() / 1000000F));
					}
					return PriceFormatter.formatQuotient(itemF + halfCashItem * (1.0F - cashItem),
							(PriceFormatter.roundValue(bs.getTotalAssets() / 1000000F)
									+ PriceFormatter.roundValue(lt.getTotalAssets() / 1000000F)) / 2.0F, true, true);
				}
				return "----";

			// Ratio of the case 10 value to the case 11 value. It is shown only when neither is
			// negative and the denominator is not zero.
			case 12:
				if (x == 1) {
					if (it != null && bs != null && lt != null) {
						float f1 = PriceFormatter.roundValue(it.getNetIncome() / 1000000F)
								/ ((PriceFormatter.roundValue(bs.getEquity() / 1000000F)
										+ PriceFormatter.roundValue(lt.getEquity() / 1000000F)) / 2.0F) * 100.0F;
						float f2 = (PriceFormatter.roundValue(it.getNetIncome() / 1000000F)
								+ PriceFormatter.roundValue(it.getInterestExpense() / 1000000F)
								* (1.0F - PriceFormatter.roundValue(it.getIncomeTax() / 1000000F)
										/ PriceFormatter.roundValue(it.getPreTaxIncome() / 1000000F)))
								/ ((PriceFormatter.roundValue(bs.getTotalAssets() / 1000000F)
										+ PriceFormatter.roundValue(lt.getTotalAssets() / 1000000F)) / 2.0F) * 100.0F;
						if (f2 == 0.0F) {
							return "----";
						}
						if (!PriceFormatter.formatQuotient(f1, f2, false, false).equals("----")
								&& !(f1 < 0.0F) && !(f2 < 0.0F)) {
							return PriceFormatter.formatQuotient(f1, f2, false, false);
						}
						return "----";
					}
					return "----";
				}
				if (it != null && ot != null && bs != null && lt != null) {
					float itemF;
					float halfCashItem;
					float cashItem;
					if (it == ot) {
						itemF = PriceFormatter.roundValue(it.getNetIncome() / 1000000F);
						halfCashItem = PriceFormatter.roundValue(it.getInterestExpense() / 1000000F);
						cashItem = PriceFormatter.roundValue(it.getIncomeTax() / 1000000F)
								/ PriceFormatter.roundValue(it.getPreTaxIncome() / 1000000F);
					} else {
						itemF = PriceFormatter.roundValue(it.getNetIncome() / 1000000F)
								- PriceFormatter.roundValue(ot.getNetIncome() / 1000000F);
						halfCashItem = PriceFormatter.roundValue(it.getInterestExpense() / 1000000F)
								- PriceFormatter.roundValue(ot.getInterestExpense() / 1000000F);
						cashItem = (PriceFormatter.roundValue(it.getIncomeTax() / 1000000F)
								- PriceFormatter.roundValue(ot.getIncomeTax() / 1000000F))
								/ (PriceFormatter.roundValue(it.getPreTaxIncome() / 1000000F)
										- PriceFormatter.roundValue(ot.getPreTaxIncome() / 1000000F));
					}
					float f4 = (PriceFormatter.roundValue(bs.getEquity() / 1000000F)
							+ PriceFormatter.roundValue(lt.getEquity() / 1000000F)) / 2.0F;
					float f3 = (PriceFormatter.roundValue(bs.getTotalAssets() / 1000000F)
							+ PriceFormatter.roundValue(lt.getTotalAssets() / 1000000F)) / 2.0F;
					float ratio1;
					// A quotient that formatQuotient rejects is treated as 0. A zero ratio2 then
					// yields "----" below.
					if (!PriceFormatter.formatQuotient(itemF, f4, true, true).equals("----")) {
						ratio1 = itemF / f4;
					} else {
						ratio1 = 0.0F;
					}
					float f5 = itemF + halfCashItem * (1.0F - cashItem);
					float ratio2;
					if (!PriceFormatter.formatQuotient(f5, f3, true, true).equals("----")) {
						ratio2 = f5 / f3;
					} else {
						ratio2 = 0.0F;
					}
					if (ratio2 == 0.0F) {
						return "----";
					}
					if (!PriceFormatter.formatQuotient(ratio1, ratio2, false, false).equals("----")
							&& !(ratio1 < 0.0F) && !(ratio2 < 0.0F)) {
						return PriceFormatter.formatQuotient(ratio1, ratio2, false, false);
					}
					return "----";
				}
				return "----";

			case 13:
				return "----";

			// Growth against the same season a year earlier: (current - last) / last. Example: 120
			// against 100 gives a quotient of 0.2 before formatting.
			case 14:
				if (x == 1) {
					if (it != null && lastIt != null) {
						return PriceFormatter.formatQuotient(PriceFormatter.roundValue(it.getRevenue() / 1000000F)
								- PriceFormatter.roundValue(lastIt.getRevenue() / 1000000F),
								PriceFormatter.roundValue(lastIt.getRevenue() / 1000000F), true, true);
					}
					return "----";
				}
				if (it != null && lastIt != null && ot != null && lastOt != null) {
					float itemF = it == ot ? PriceFormatter.roundValue(it.getRevenue() / 1000000F)
							: PriceFormatter.roundValue(it.getRevenue() / 1000000F)
									- PriceFormatter.roundValue(ot.getRevenue() / 1000000F);
					float halfCashItem;
					// Last year's single-season value needs its own subtraction, because lastIt
					// and lastOt are chosen independently of it and ot.
					if (lastIt == lastOt) {
						halfCashItem = PriceFormatter.roundValue(lastIt.getRevenue() / 1000000F);
					} else {
						halfCashItem = PriceFormatter.roundValue(lastIt.getRevenue() / 1000000F)
								- PriceFormatter.roundValue(lastOt.getRevenue() / 1000000F);
					}
					return PriceFormatter.formatQuotient(itemF - halfCashItem, halfCashItem, true, true);
				}
				return "----";

			case 15:
				if (x == 1) {
					if (it != null && lastIt != null) {
						return PriceFormatter.formatQuotient(PriceFormatter.roundValue(it.getOperatingIncome() / 1000000F)
								- PriceFormatter.roundValue(lastIt.getOperatingIncome() / 1000000F),
								PriceFormatter.roundValue(lastIt.getOperatingIncome() / 1000000F), true, true);
					}
					return "----";
				}
				if (it != null && lastIt != null && ot != null && lastOt != null) {
					float itemF = it == ot ? PriceFormatter.roundValue(it.getOperatingIncome() / 1000000F)
							: PriceFormatter.roundValue(it.getOperatingIncome() / 1000000F)
									- PriceFormatter.roundValue(ot.getOperatingIncome() / 1000000F);
					float halfCashItem;
					if (lastIt == lastOt) {
						halfCashItem = PriceFormatter.roundValue(lastIt.getOperatingIncome() / 1000000F);
					} else {
						halfCashItem = PriceFormatter.roundValue(lastIt.getOperatingIncome() / 1000000F)
								- PriceFormatter.roundValue(lastOt.getOperatingIncome() / 1000000F);
					}
					return PriceFormatter.formatQuotient(itemF - halfCashItem, halfCashItem, true, true);
				}
				return "----";

			case 16:
				if (x == 1) {
					if (it != null && lastIt != null) {
						return PriceFormatter.formatQuotient(PriceFormatter.roundValue(it.getPreTaxIncome() / 1000000F)
								- PriceFormatter.roundValue(lastIt.getPreTaxIncome() / 1000000F),
								PriceFormatter.roundValue(lastIt.getPreTaxIncome() / 1000000F), true, true);
					}
					return "----";
				}
				if (it != null && lastIt != null && ot != null && lastOt != null) {
					float itemF = it == ot ? PriceFormatter.roundValue(it.getPreTaxIncome() / 1000000F)
							: PriceFormatter.roundValue(it.getPreTaxIncome() / 1000000F)
									- PriceFormatter.roundValue(ot.getPreTaxIncome() / 1000000F);
					float halfCashItem;
					if (lastIt == lastOt) {
						halfCashItem = PriceFormatter.roundValue(lastIt.getPreTaxIncome() / 1000000F);
					} else {
						halfCashItem = PriceFormatter.roundValue(lastIt.getPreTaxIncome() / 1000000F)
								- PriceFormatter.roundValue(lastOt.getPreTaxIncome() / 1000000F);
					}
					return PriceFormatter.formatQuotient(itemF - halfCashItem, halfCashItem, true, true);
				}
				return "----";

			case 17:
				if (x == 1) {
					if (it != null && lastIt != null) {
						return PriceFormatter.formatQuotient(PriceFormatter.roundValue(it.getNetIncome() / 1000000F)
								- PriceFormatter.roundValue(lastIt.getNetIncome() / 1000000F),
								PriceFormatter.roundValue(lastIt.getNetIncome() / 1000000F), true, true);
					}
					return "----";
				}
				if (it != null && lastIt != null && ot != null && lastOt != null) {
					float itemF = it == ot ? PriceFormatter.roundValue(it.getNetIncome() / 1000000F)
							: PriceFormatter.roundValue(it.getNetIncome() / 1000000F)
									- PriceFormatter.roundValue(ot.getNetIncome() / 1000000F);
					float halfCashItem;
					if (lastIt == lastOt) {
						halfCashItem = PriceFormatter.roundValue(lastIt.getNetIncome() / 1000000F);
					} else {
						halfCashItem = PriceFormatter.roundValue(lastIt.getNetIncome() / 1000000F)
								- PriceFormatter.roundValue(lastOt.getNetIncome() / 1000000F);
					}
					return PriceFormatter.formatQuotient(itemF - halfCashItem, halfCashItem, true, true);
				}
				return "----";

			// Balance sheet growth uses bs and lt directly. Balance figures are not subtracted per
			// season.
			case 18:
				if (bs != null && lt != null) {
					return PriceFormatter.formatQuotient(PriceFormatter.roundValue(bs.getTotalAssets() / 1000000F)
							- PriceFormatter.roundValue(lt.getTotalAssets() / 1000000F),
							PriceFormatter.roundValue(lt.getTotalAssets() / 1000000F), true, true);
				}
				return "----";

			case 19:
				if (bs != null && lt != null) {
					return PriceFormatter.formatQuotient(PriceFormatter.roundValue(bs.getEquity() / 1000000F)
							- PriceFormatter.roundValue(lt.getEquity() / 1000000F),
							PriceFormatter.roundValue(lt.getEquity() / 1000000F), true, true);
				}
				return "----";

			case 20:
				if (bs != null && lt != null) {
					return PriceFormatter.formatQuotient(PriceFormatter.roundValue(bs.getFixedAssets() / 1000000F)
							- PriceFormatter.roundValue(lt.getFixedAssets() / 1000000F),
							PriceFormatter.roundValue(lt.getFixedAssets() / 1000000F), true, true);
				}
				return "----";

			case 21:
				return "----";

			// These rows use stored key ratio fractions scaled by 100. No record search is needed,
			// so they don't depend on it, bs or x.
			case 22:
				return PriceFormatter.formatPercent(item.getCashFlowRatio() * 100.0F, true, true);

			case 23:
				return PriceFormatter.formatPercent(item.getCashFlowAdequacyRatio() * 100.0F, true, true);

			case 24:
				return PriceFormatter.formatPercent(item.getCashReinvestmentRatio() * 100.0F, true, true);

			// Current assets over current liabilities of the matching season only.
			case 25:
				if (bs == null) {
					return "----";
				}
				return PriceFormatter.formatQuotient(PriceFormatter.roundValue(bs.getCurrentAssets() / 1000000F),
						PriceFormatter.roundValue(bs.getCurrentLiabilities() / 1000000F), true, true);

			// Operating cash flow over current liabilities. When no income statement record
			// matched, bSItem and bsr supply the cash flow instead.
			case 26:
				if (bs == null) {
					return "----";
				}
				if (x == 1) {
					if (it == null && bSItem != null) {
						return PriceFormatter.formatQuotient(PriceFormatter.roundValue(bSItem.getOperatingCashFlow() / 1000000F),
								PriceFormatter.roundValue(bs.getCurrentLiabilities() / 1000000F), true, true);
					}
					if (it == null) {
						return "----";
					}
					return PriceFormatter.formatQuotient(PriceFormatter.roundValue(it.getOperatingCashFlow() / 1000000F),
							PriceFormatter.roundValue(bs.getCurrentLiabilities() / 1000000F), true, true);
				}
				// The fallback needs bsr with a non-NaN cash flow. Otherwise a single-season value
				// can't be formed and the row shows "----".
				if (it == null && bSItem != null) {
					if (bsr != null && !Float.isNaN(bsr.getOperatingCashFlow())) {
						return PriceFormatter.formatQuotient(bSItem == bsr
								? PriceFormatter.roundValue(bSItem.getOperatingCashFlow() / 1000000F)
								: PriceFormatter.roundValue(bSItem.getOperatingCashFlow() / 1000000F)
										- PriceFormatter.roundValue(bsr.getOperatingCashFlow() / 1000000F),
								PriceFormatter.roundValue(bs.getCurrentLiabilities() / 1000000F), true, true);
					}
					return "----";
				}
				// In the income statement branch, ot's cash flow must be non-NaN before it is
				// subtracted from it's cash flow.
				if (ot != null && !Float.isNaN(ot.getOperatingCashFlow())) {
					return PriceFormatter.formatQuotient(it == ot
							? PriceFormatter.roundValue(it.getOperatingCashFlow() / 1000000F)
							: PriceFormatter.roundValue(it.getOperatingCashFlow() / 1000000F)
									- PriceFormatter.roundValue(ot.getOperatingCashFlow() / 1000000F),
							PriceFormatter.roundValue(bs.getCurrentLiabilities() / 1000000F), true, true);
				}
				return "----";

			case 27:
				return "----";

			// One season's revenue times 12 / 3 annualises it, over the average receivables of bs
			// and the previous season bt. Example: season revenue 300 gives 1200, and receivables
			// of 400 and 200 average 300, so the turnover is 4.
			case 28:
				if (it != null && bs != null && bt != null) {
					// A zero receivable in the previous season shows "----" instead of a ratio.
					if (bt.getAccountsReceivable() != 0.0) {
						if (x == 1) {
							return PriceFormatter.formatQuotient(PriceFormatter.roundValue(it.getRevenue() / 1000000F)
									* 12.0F / 3.0F,
									(PriceFormatter.roundValue(bs.getAccountsReceivable() / 1000000F)
											+ PriceFormatter.roundValue(bt.getAccountsReceivable() / 1000000F)) / 2.0F,
									true, true);
						}
						if (ot == null) {
							return "----";
						}
						return PriceFormatter.formatQuotient(it == ot
								? PriceFormatter.roundValue(it.getRevenue() / 1000000F) * 12.0F / 3.0F
								: (PriceFormatter.roundValue(it.getRevenue() / 1000000F)
										- PriceFormatter.roundValue(ot.getRevenue() / 1000000F)) * 12.0F / 3.0F,
								(PriceFormatter.roundValue(bs.getAccountsReceivable() / 1000000F)
										+ PriceFormatter.roundValue(bt.getAccountsReceivable() / 1000000F)) / 2.0F,
								true, true);
					}
					return "----";
				}
				return "----";

			// Days outstanding: 365 over the annualised revenue, times the average receivables,
			// truncated down to two decimals. Example: 365 / 1200 × 300 = 91.25. NaN and infinite
			// results show "----".
			case 29:
				if (it != null && bs != null && bt != null) {
					if (bt.getAccountsReceivable() != 0.0) {
						if (x == 1) {
							double d1 = 365.0F / (PriceFormatter.roundValue(it.getRevenue() / 1000000F)
									* 12.0F / 3.0F) * ((PriceFormatter.roundValue(bs.getAccountsReceivable() / 1000000F)
									+ PriceFormatter.roundValue(bt.getAccountsReceivable() / 1000000F)) / 2.0F)
									* 100.0F;
							if (!Float.isNaN((float) (Math.floor(d1) / 100.0))
									&& !Float.isInfinite((float) (Math.floor(d1) / 100.0))) {
								return String.format("%.2f", Math.floor(d1) / 100.0);
							}
							return "----";
						}
						if (ot == null) {
							return "----";
						}
						double d1 = 365.0F / (it == ot
								? PriceFormatter.roundValue(it.getRevenue() / 1000000F) * 12.0F / 3.0F
								: (PriceFormatter.roundValue(it.getRevenue() / 1000000F)
										- PriceFormatter.roundValue(ot.getRevenue() / 1000000F)) * 12.0F / 3.0F)
								* ((PriceFormatter.roundValue(bs.getAccountsReceivable() / 1000000F)
										+ PriceFormatter.roundValue(bt.getAccountsReceivable() / 1000000F)) / 2.0F)
								* 100.0F;
						if (!Float.isNaN((float) (Math.floor(d1) / 100.0))
								&& !Float.isInfinite((float) (Math.floor(d1) / 100.0))) {
							return String.format("%.2f", Math.floor(d1) / 100.0);
						}
						return "----";
					}
					return "----";
				}
				return "----";

			// The annualised cost of goods sold is taken as an absolute value, so the turnover is
			// positive whatever the sign of the stored cost.
			case 30:
				if (it != null && bs != null && bt != null) {
					if (bt.getInventory() != 0.0) {
						if (x == 1) {
							return PriceFormatter.formatQuotient(Math.abs(PriceFormatter.roundValue(it.getCostOfGoodsSold()
									/ 1000000F) * 12.0F / 3.0F),
									(PriceFormatter.roundValue(bs.getInventory() / 1000000F)
											+ PriceFormatter.roundValue(bt.getInventory() / 1000000F)) / 2.0F, true,
									true);
						}
						if (ot == null) {
							return "----";
						}
						return PriceFormatter.formatQuotient(it == ot
								? Math.abs(PriceFormatter.roundValue(it.getCostOfGoodsSold() / 1000000F) * 12.0F
										/ 3.0F)
								: Math.abs((PriceFormatter.roundValue(it.getCostOfGoodsSold() / 1000000F)
										- PriceFormatter.roundValue(ot.getCostOfGoodsSold() / 1000000F)) * 12.0F
										/ 3.0F),
								(PriceFormatter.roundValue(bs.getInventory() / 1000000F)
										+ PriceFormatter.roundValue(bt.getInventory() / 1000000F)) / 2.0F, true,
								true);
					}
					return "----";
				}
				return "----";

			// Days of inventory: 365 divided by the inventory turnover of case 30, truncated down
			// to two decimals.
			case 31:
				if (it != null && bs != null && bt != null) {
					if (bt.getInventory() != 0.0) {
						if (x == 1) {
							double d1 = Math.floor(Math.abs(365.0F
									/ (PriceFormatter.roundValue(it.getCostOfGoodsSold() / 1000000F) * 12.0F
											/ 3.0F / ((PriceFormatter.roundValue(bs.getInventory() / 1000000F)
											+ PriceFormatter.roundValue(bt.getInventory() / 1000000F)) / 2.0F))
									* 100.0F)) / 100.0;
							if (!Float.isNaN((float) d1) && !Float.isInfinite((float) d1)) {
								return String.format("%.2f", d1);
							}
							return "----";
						}
						if (ot == null) {
							return "----";
						}
						float halfCashItem = it == ot
								? Math.abs(PriceFormatter.roundValue(it.getCostOfGoodsSold() / 1000000F) * 12.0F
										/ 3.0F)
								: Math.abs((PriceFormatter.roundValue(it.getCostOfGoodsSold() / 1000000F)
										- PriceFormatter.roundValue(ot.getCostOfGoodsSold() / 1000000F)) * 12.0F
										/ 3.0F);
						double d1 = (PriceFormatter.roundValue(bs.getInventory() / 1000000F)
								+ PriceFormatter.roundValue(bt.getInventory() / 1000000F)) / 2.0F * 365.0F
								/ halfCashItem * 100.0F;
						if (!Float.isNaN((float) (Math.floor(d1) / 100.0))
								&& !Float.isInfinite((float) (Math.floor(d1) / 100.0))) {
							return String.format("%.2f", Math.floor(d1) / 100.0);
						}
						return "----";
					}
					return "----";
				}
				return "----";

			// Annualised single-season revenue over the fixed assets of bs alone, not an average.
			case 32:
				if (it != null && bs != null) {
					if (x == 1) {
						return PriceFormatter.formatQuotient(PriceFormatter.roundValue(it.getRevenue() / 1000000F)
								* 12.0F / 3.0F,
								PriceFormatter.roundValue(bs.getFixedAssets() / 1000000F), true, true);
					}
					if (ot == null) {
						return "----";
					}
					return PriceFormatter.formatQuotient(it == ot
							? PriceFormatter.roundValue(it.getRevenue() / 1000000F) * 12.0F / 3.0F
							: (PriceFormatter.roundValue(it.getRevenue() / 1000000F)
									- PriceFormatter.roundValue(ot.getRevenue() / 1000000F)) * 12.0F / 3.0F,
							PriceFormatter.roundValue(bs.getFixedAssets() / 1000000F), true, true);
				}
				return "----";

			case 33:
				if (it != null && bs != null) {
					if (x == 1) {
						return PriceFormatter.formatQuotient(PriceFormatter.roundValue(it.getRevenue() / 1000000F)
								* 12.0F / 3.0F,
								PriceFormatter.roundValue(bs.getTotalAssets() / 1000000F), true, true);
					}
					if (ot == null) {
						return "----";
					}
					return PriceFormatter.formatQuotient(it == ot
							? PriceFormatter.roundValue(it.getRevenue() / 1000000F) * 12.0F / 3.0F
							: (PriceFormatter.roundValue(it.getRevenue() / 1000000F)
									- PriceFormatter.roundValue(ot.getRevenue() / 1000000F)) * 12.0F / 3.0F,
							PriceFormatter.roundValue(bs.getTotalAssets() / 1000000F), true, true);
				}
				return "----";

			case 34:
				if (it != null && bs != null) {
					if (x == 1) {
						return PriceFormatter.formatQuotient(PriceFormatter.roundValue(it.getRevenue() / 1000000F)
								* 12.0F / 3.0F,
								PriceFormatter.roundValue(bs.getEquity() / 1000000F), true, true);
					}
					if (ot == null) {
						return "----";
					}
					// Only this branch divides by the absolute equity. The x == 1 branch above
					// divides by equity as stored.
					return PriceFormatter.formatQuotient(it == ot
							? PriceFormatter.roundValue(it.getRevenue() / 1000000F) * 12.0F / 3.0F
							: (PriceFormatter.roundValue(it.getRevenue() / 1000000F)
									- PriceFormatter.roundValue(ot.getRevenue() / 1000000F)) * 12.0F / 3.0F,
							Math.abs(PriceFormatter.roundValue(bs.getEquity() / 1000000F)), true, true);
				}
				return "----";

			case 35:
				return "----";

			// False as the first flag, unlike the rows 22 to 24 above.
			case 36:
				return PriceFormatter.formatPercent(item.getTangibleNetWorthRatio() * 100.0F, false, true);

			// Inputs are not scaled to millions here. The quotient is the same, because both terms
			// share a unit.
			case 37:
				if (bs == null) {
					return "----";
				}
				// A NaN part is left out, so either equity or long-term liabilities alone can
				// still give a ratio.
				if (Float.isNaN(bs.getLongTermLiabilities())) {
					return PriceFormatter.formatQuotient(bs.getEquity(), bs.getFixedAssets(), true, true);
				}
				if (Float.isNaN(bs.getEquity())) {
					return PriceFormatter.formatQuotient(bs.getLongTermLiabilities(), bs.getFixedAssets(), true, true);
				}
				return PriceFormatter.formatQuotient(bs.getEquity() + bs.getLongTermLiabilities(),
						bs.getFixedAssets(), true, true);

			default:
				return "----";
			}
		}
		// Reached only when a record list is too short for position.
		return "----";
	}
}
