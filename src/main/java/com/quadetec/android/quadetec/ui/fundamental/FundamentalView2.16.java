package com.quadetec.android.quadetec.ui.fundamental;
import android.content.Context;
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
 * LinearLayout subclass whose formatCell5 turns FinancialStatements data into cell text.
 */
public class FundamentalView2 extends LinearLayout {
	private androidx.appcompat.app.d dialog;
	private Context context;
	private final FinanceFragment dataSource;

	FakeSpinnerButton periodSpinner;
	FakeSpinnerButton compareSpinner;

	FinancialStatements statement;
	/**
	 * Static, so one flag is shared by every FundamentalView2 instance and outlives any single
	 * view.
	 */
	private static boolean compareSelectPending = false;
	ListView listView;
	MainButton secondButton;
	View contentView;
	Q98ImageButton imageButton;
	TextView footerText;

	interface SelectionListener {
		void onSelected(int index);
	}
	/**
	 * Inner, non-static class, so each holder keeps a reference to its FundamentalView2.
	 */
	class RowHolder {
		ViewGroup container;
		MarqueeTextView titleView;
		LinearLayout leftLayout;
		LinearLayout rightLayout;
		Button actionButton;
		FontFitTextView valueText;
		FontFitTextView changeView;
		TextView labelText;
		FakeSpinnerButton spinner;

		int position;
	}

	public enum StatementType {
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
	 * Builds the text for one cell: sessionIndex picks the period counting back from the newest
	 * record, and col picks the figure. Returns dash when the income, ratio or cash-flow list is
	 * too short, when a needed record is not found, and in the per-share columns when the result
	 * is NaN or infinite.
	 */
	private String formatCell5(final int sessionIndex, final int col,
							   final FinancialStatements statements) {
		// Case 9 compares formatValue output with this exact text, so the two must stay identical.
		final String dash = "----";

		// 只要任一資料不足就直接回 dash
		if (statements.getIncomeItems().getItems().size() <= sessionIndex
				|| statements.getRatioItems().getItems().size() <= sessionIndex
				|| statements.getCashFlowItems().getItems().size() <= sessionIndex) {
			return dash;
		}

		// ---- 本期 ----
		final int incomeLen = statements.getIncomeItems().getItems().size();
		// sessionIndex counts back from the newest end: with 8 income records, 0 selects index 7
		// and 2 selects index 5. The guard above keeps this at zero or more for a non-negative
		// sessionIndex; a negative one gives an index past the end and get throws.
		final int _1Index = incomeLen - sessionIndex - 1;

		final FinancialStatements.IncomeItems.IncomeItem _1IncomeStatement =
				statements.getIncomeItems().getItems().get(_1Index);

		// 本期日期
		final int isYear = Integer.parseInt(
				PriceFormatter.formatDate(_1IncomeStatement.getDate(),
						PriceFormatter.DateFormat.ROC_Y));
		// Only the character at position 1 of the Q-formatted date is read. substring throws if
		// that text is shorter than two characters, and parseInt throws if the character is not a
		// digit; every scan below parses dates the same way.
		final int isQuarter = Integer.parseInt(
				PriceFormatter.formatDate(_1IncomeStatement.getDate(),
						PriceFormatter.DateFormat.Q).substring(1, 2));
		// 由日期欄位取得期別；若本期是該年度第一筆資料，下面會改成 1
		int q = toQuarter((_1IncomeStatement.getDate() >> 5) & 0x0F);
		// ---- 現金流（找本期對應期別）----
		final FinancialStatements.CashFlowItems.BalanceItem _1CashFlow;
		final int cfYear;
		final int cfQuarter;
		{
			FinancialStatements.CashFlowItems.BalanceItem f = null;
			int fy = 0;
			int fq = 0;

			// Each list starts at its own size − sessionIndex − 1, so lists are aligned by
			// distance from the end, and only records at or below that start are searched. The
			// match is by ROC year and quarter, not by position; with no match f stays null and
			// cfYear and cfQuarter stay 0.
			for (int i = statements.getCashFlowItems().getItems().size() - sessionIndex - 1; i >= 0; i--) {
				final String dateY = PriceFormatter.formatDate(
						statements.getCashFlowItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.ROC_Y);
				final String dateQ = PriceFormatter.formatDate(
						statements.getCashFlowItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.Q).substring(1, 2);

				if (Integer.parseInt(dateY) == isYear && Integer.parseInt(dateQ) == isQuarter) {
					f = statements.getCashFlowItems().getItems().get(i);
					fy = Integer.parseInt(PriceFormatter.formatDate(
							f.getDate(), PriceFormatter.DateFormat.ROC_Y));
					fq = Integer.parseInt(PriceFormatter.formatDate(
							f.getDate(), PriceFormatter.DateFormat.Q).substring(1, 2));
					break;
				}
			}

			_1CashFlow = f;
			cfYear = fy;
			cfQuarter = fq;
		}

		// ---- 本期資產負債（找本期對應期別）----
		final FinancialStatements.BalanceItems.BalanceRecord _1Balance;
		final int bYear;
		final int bQuarter;
		{
			FinancialStatements.BalanceItems.BalanceRecord f = null;
			int fy = 0;
			int fq = 0;

			// The balance list is not part of the size guard at the top. When it holds fewer than
			// sessionIndex + 1 records the start is negative, the loop does not run and _1Balance
			// stays null, so case 23 returns dash.
			for (int i = statements.getBalanceItems().getItems().size() - sessionIndex - 1; i >= 0; i--) {
				final String dateY = PriceFormatter.formatDate(
						statements.getBalanceItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.ROC_Y);
				final String dateQ = PriceFormatter.formatDate(
						statements.getBalanceItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.Q).substring(1, 2);

				if (Integer.parseInt(dateY) == isYear && Integer.parseInt(dateQ) == isQuarter) {
					f = statements.getBalanceItems().getItems().get(i);
					fy = Integer.parseInt(PriceFormatter.formatDate(
							f.getDate(), PriceFormatter.DateFormat.ROC_Y));
					fq = Integer.parseInt(PriceFormatter.formatDate(
							f.getDate(), PriceFormatter.DateFormat.Q).substring(1, 2));
					break;
				}
			}

			_1Balance = f;
			bYear = fy;
			bQuarter = fq;
		}

		// ---- 本期財務比率 ----
		final FinancialStatements.RatioItems.CashFlowItem _1Ratio;
		final int ratioYear;
		final int ratioQuarter;
		{
			FinancialStatements.RatioItems.CashFlowItem f = null;
			int fy = 0;
			int fq = 0;

			for (int i = statements.getRatioItems().getItems().size() - sessionIndex - 1; i >= 0; i--) {
				final String dateY = PriceFormatter.formatDate(
						statements.getRatioItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.ROC_Y);
				final String dateQ = PriceFormatter.formatDate(
						statements.getRatioItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.Q).substring(1, 2);

				if (Integer.parseInt(dateY) == isYear && Integer.parseInt(dateQ) == isQuarter) {
					f = statements.getRatioItems().getItems().get(i);
					fy = Integer.parseInt(PriceFormatter.formatDate(
							f.getDate(), PriceFormatter.DateFormat.ROC_Y));
					fq = Integer.parseInt(PriceFormatter.formatDate(
							f.getDate(), PriceFormatter.DateFormat.Q).substring(1, 2));
					break;
				}
			}

			_1Ratio = f;
			ratioYear = fy;
			ratioQuarter = fq;
		}


		// ---- 本期是否為該年度第一筆 ----
		{
			// Decides q. Scanning down from the current income record, an earlier-year record met
			// first sets q to 1, and an earlier quarter of the same year met first leaves q as
			// taken from the date bits. Records with the same year and quarter are skipped. If
			// index 0 is passed with neither, q is left as it was, so the oldest record is not
			// forced to 1.
			for (int i = statements.getIncomeItems().getItems().size() - sessionIndex - 1; i >= 0; i--) {
				final String dateY = PriceFormatter.formatDate(
						statements.getIncomeItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.ROC_Y);
				final String dateQ = PriceFormatter.formatDate(
						statements.getIncomeItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.Q).substring(1, 2);

				if (Integer.parseInt(dateY) < isYear) {
					q = 1;
					break;
				}
				if (dateY.equals(String.valueOf(isYear)) && Integer.parseInt(dateQ) < isQuarter) {
					break;
				}
			}

			// 去年同期
			FinancialStatements.IncomeItems.IncomeItem lastYearSameTerm = null;

			for (int i = statements.getIncomeItems().getItems().size() - sessionIndex - 1; i >= 0; i--) {
				final String dateY = PriceFormatter.formatDate(
						statements.getIncomeItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.ROC_Y);
				final String dateQ = PriceFormatter.formatDate(
						statements.getIncomeItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.Q).substring(1, 2);

				if (dateY.equals(String.valueOf(isYear - 1)) && dateQ.equals(String.valueOf(isQuarter))) {
					lastYearSameTerm = statements.getIncomeItems().getItems().get(i);
				}
			}

		}

		// ---- 去年同期財務比率（ratioLast）----
		final FinancialStatements.RatioItems.CashFlowItem ratioLast;
		{
			FinancialStatements.RatioItems.CashFlowItem f = null;

			for (int i = statements.getRatioItems().getItems().size() - sessionIndex - 1; i >= 0; i--) {
				final String dateY = PriceFormatter.formatDate(
						statements.getRatioItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.ROC_Y);
				final String dateQ = PriceFormatter.formatDate(
						statements.getRatioItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.Q).substring(1, 2);

				// There is no break, so each match overwrites f and the lowest-index match is
				// kept.
				if (dateY.equals(String.valueOf(ratioYear - 1))
						&& dateQ.equals(String.valueOf(ratioQuarter))) {
					f = statements.getRatioItems().getItems().get(i);
				}
			}
			ratioLast = f;
		}

		// ---- 前一期財務比率 ----
		final FinancialStatements.RatioItems.CashFlowItem ratioYfin;
		{
			FinancialStatements.RatioItems.CashFlowItem f = null;

			for (int i = statements.getRatioItems().getItems().size() - sessionIndex - 1; i >= 0; i--) {
				final String dateY = PriceFormatter.formatDate(
						statements.getRatioItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.ROC_Y);
				final String dateQ = PriceFormatter.formatDate(
						statements.getRatioItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.Q).substring(1, 2);

				if (Integer.parseInt(dateY) < ratioYear) {
					f = statements.getRatioItems().getItems().get(i);
					break;
				}
				if (dateY.equals(String.valueOf(ratioYear)) && Integer.parseInt(dateQ) < ratioQuarter) {
					f = statements.getRatioItems().getItems().get(i);
					break;
				}
			}
			ratioYfin = f;
		}

		// ---- 本年度前一期（用來把累計值換成單期值）----
		final FinancialStatements.CashFlowItems.BalanceItem y_freetocash;
		{
			FinancialStatements.CashFlowItems.BalanceItem f = null;

			for (int i = statements.getCashFlowItems().getItems().size() - sessionIndex - 1; i >= 0; i--) {
				final String dateY = PriceFormatter.formatDate(
						statements.getCashFlowItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.ROC_Y);
				final String dateQ = PriceFormatter.formatDate(
						statements.getCashFlowItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.Q).substring(1, 2);

				if (Integer.parseInt(dateY) < cfYear) {
					// Reaching an earlier year means no earlier quarter of cfYear lies below, so i
					// + 1, the last record visited, is taken; it can be _1CashFlow itself, which
					// the switch detects by reference. If the scan passes index 0 without
					// breaking, f stays null and the later-period paths return dash.
					f = statements.getCashFlowItems().getItems().get(i + 1);
					break;
				}
				// The nearest earlier record of the same year is taken, whatever its quarter, so
				// the difference spans every quarter after that record.
				if (dateY.equals(String.valueOf(cfYear)) && Integer.parseInt(dateQ) < cfQuarter) {
					f = statements.getCashFlowItems().getItems().get(i);
					break;
				}
			}
			y_freetocash = f;
		}

		// ---- 本年度前一期（BalanceRecord）----
		final FinancialStatements.BalanceItems.BalanceRecord y_yfreetocash;
		{
			FinancialStatements.BalanceItems.BalanceRecord f = null;

			for (int i = statements.getBalanceItems().getItems().size() - sessionIndex - 1; i >= 0; i--) {
				final String dateY = PriceFormatter.formatDate(
						statements.getBalanceItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.ROC_Y);
				final String dateQ = PriceFormatter.formatDate(
						statements.getBalanceItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.Q).substring(1, 2);

				if (Integer.parseInt(dateY) < bYear) {
					// Same rule as y_freetocash, applied to balance records and keyed on bYear and
					// bQuarter.
					f = statements.getBalanceItems().getItems().get(i + 1);
					break;
				}
				if (dateY.equals(String.valueOf(bYear)) && Integer.parseInt(dateQ) < bQuarter) {
					f = statements.getBalanceItems().getItems().get(i);
					break;
				}
			}
			y_yfreetocash = f;
		}

		// ---- 去年同期 ----
		final FinancialStatements.CashFlowItems.BalanceItem last_freetocash;
		{
			FinancialStatements.CashFlowItems.BalanceItem f = null;

			for (int i = statements.getCashFlowItems().getItems().size() - sessionIndex - 1; i >= 0; i--) {
				final String dateY = PriceFormatter.formatDate(
						statements.getCashFlowItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.ROC_Y);
				final String dateQ = PriceFormatter.formatDate(
						statements.getCashFlowItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.Q).substring(1, 2);

				// As with ratioLast, there is no break, so the lowest-index record with the
				// previous year and the same quarter is kept.
				if (dateY.equals(String.valueOf(cfYear - 1))
						&& dateQ.equals(String.valueOf(cfQuarter))) {
					f = statements.getCashFlowItems().getItems().get(i);
				}
			}
			last_freetocash = f;
		}

		// ---- 去年度前一期 ----
		final FinancialStatements.CashFlowItems.BalanceItem ly_freetocash;
		{
			FinancialStatements.CashFlowItems.BalanceItem f = null;

			for (int i = statements.getCashFlowItems().getItems().size() - sessionIndex - 1; i >= 0; i--) {
				final String dateY = PriceFormatter.formatDate(
						statements.getCashFlowItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.ROC_Y);
				final String dateQ = PriceFormatter.formatDate(
						statements.getCashFlowItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.Q).substring(1, 2);

				if (Integer.parseInt(dateY) < cfYear - 1) {
					// Previous-year counterpart of y_freetocash. It takes the nearest record of
					// cfYear − 1 with an earlier quarter, or else the last record visited before
					// the first one older than cfYear − 1. last_freetocash == ly_freetocash then
					// marks a previous-year record with nothing earlier in its year.
					f = statements.getCashFlowItems().getItems().get(i + 1);
					break;
				}
				if (dateY.equals(String.valueOf(cfYear - 1)) && Integer.parseInt(dateQ) < cfQuarter) {
					f = statements.getCashFlowItems().getItems().get(i);
					break;
				}
			}
			ly_freetocash = f;
		}


		// Every lookup above runs before this switch whatever col is, including the columns that
		// always return dash. Each call therefore scans the lists several times, and a date that
		// fails to parse throws for any col.
		switch (col) {

			case 1: {
				// q == 1 means the cumulative figures are used directly, with no earlier record
				// subtracted; every other value of q takes the subtraction path below.
				if (q == 1) {
					if (_1CashFlow == null) return dash;
					return PriceFormatter.formatRatio(
							PriceFormatter.round((float) (_1CashFlow.getGrossProfit() / 1E06)),
							PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06)),
							true, true);
				}
				if (_1CashFlow == null || y_freetocash == null) return dash;

				// == compares references, so this holds only when the earlier-record lookup landed
				// on the current record itself, meaning nothing earlier in the same year was
				// found; the cumulative figure is then used as is. Otherwise the earlier
				// cumulative figure is subtracted: 5,000,000,000 now and 2,000,000,000 earlier
				// give 5000 − 2000 = 3000 after scaling to millions.
				final float s =
						(_1CashFlow == y_freetocash)
								? PriceFormatter.round((float) (_1CashFlow.getGrossProfit() / 1E06))
								: (PriceFormatter.round((float) (_1CashFlow.getGrossProfit() / 1E06))
								- PriceFormatter.round((float) (y_freetocash.getGrossProfit() / 1E06)));

				final float sYoY =
						(_1CashFlow == y_freetocash)
								? PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06))
								: (PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06))
								- PriceFormatter.round((float) (y_freetocash.getRevenue() / 1E06)));

				return PriceFormatter.formatRatio(s, sYoY, true, true);
			}

			case 2: {
				if (q == 1) {
					if (_1CashFlow == null) return dash;
					return PriceFormatter.formatRatio(
							PriceFormatter.round((float) (_1CashFlow.getOperatingIncome() / 1E06)),
							PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06)),
							true, true);
				}
				if (_1CashFlow == null || y_freetocash == null) return dash;

				final float s =
						(_1CashFlow == y_freetocash)
								? PriceFormatter.round((float) (_1CashFlow.getOperatingIncome() / 1E06))
								: (PriceFormatter.round((float) (_1CashFlow.getOperatingIncome() / 1E06))
								- PriceFormatter.round((float) (y_freetocash.getOperatingIncome() / 1E06)));

				final float sYoY =
						(_1CashFlow == y_freetocash)
								? PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06))
								: (PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06))
								- PriceFormatter.round((float) (y_freetocash.getRevenue() / 1E06)));

				return PriceFormatter.formatRatio(s, sYoY, true, true);
			}

			case 3: {
				if (q == 1) {
					if (_1CashFlow == null) return dash;
					return PriceFormatter.formatRatio(
							PriceFormatter.round((float) (_1CashFlow.getPretaxIncome() / 1E06)),
							PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06)),
							true, true);
				}
				if (_1CashFlow == null || y_freetocash == null) return dash;

				final float s =
						(_1CashFlow == y_freetocash)
								? PriceFormatter.round((float) (_1CashFlow.getPretaxIncome() / 1E06))
								: (PriceFormatter.round((float) (_1CashFlow.getPretaxIncome() / 1E06))
								- PriceFormatter.round((float) (y_freetocash.getPretaxIncome() / 1E06)));

				final float sYoY =
						(_1CashFlow == y_freetocash)
								? PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06))
								: (PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06))
								- PriceFormatter.round((float) (y_freetocash.getRevenue() / 1E06)));

				return PriceFormatter.formatRatio(s, sYoY, true, true);
			}

			case 4: {
				if (q == 1) {
					if (_1CashFlow == null) return dash;
					return PriceFormatter.formatRatio(
							PriceFormatter.round((float) (_1CashFlow.getNetIncome() / 1E06)),
							PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06)),
							true, true);
				}
				if (_1CashFlow == null || y_freetocash == null) return dash;

				final float s =
						(_1CashFlow == y_freetocash)
								? PriceFormatter.round((float) (_1CashFlow.getNetIncome() / 1E06))
								: (PriceFormatter.round((float) (_1CashFlow.getNetIncome() / 1E06))
								- PriceFormatter.round((float) (y_freetocash.getNetIncome() / 1E06)));

				final float sYoY =
						(_1CashFlow == y_freetocash)
								? PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06))
								: (PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06))
								- PriceFormatter.round((float) (y_freetocash.getRevenue() / 1E06)));

				return PriceFormatter.formatRatio(s, sYoY, true, true);
			}

			case 5: {
				if (Double.isNaN(_1IncomeStatement.getRatio())) return dash;
				return String.format("%.2f", Double.valueOf(_1IncomeStatement.getRatio()));
			}

			case 6: {
				if (q == 1) {
					if (_1CashFlow == null) return dash;
					if (_1Ratio == null) return dash;

					final double r = _1CashFlow.getRevenue() / _1Ratio.getShares();

					// Truncates toward zero at two decimals after both values are scaled to
					// millions and rounded: revenue 1234.567 over 100 shares gives 12.34, and
					// −1234.567 gives −12.34. The choice of floor or ceil follows the sign of the
					// unrounded r, not the sign of the rounded quotient.
					final double k =
							r >= 0.0
									? (Math.floor(PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06))
									/ PriceFormatter.round((float) _1Ratio.getShares() / 1E06F) * 100.0F) / 100.0)
									: (Math.ceil(PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06))
									/ PriceFormatter.round((float) _1Ratio.getShares() / 1E06F) * 100.0F) / 100.0);
					// A zero share count makes the quotient infinite or NaN. That case returns
					// dash instead of reaching String.format, which would print the text Infinity
					// or NaN.
					if (Float.isNaN((float) k) || Float.isInfinite((float) k)) return dash;
					return String.format("%.2f", Double.valueOf(k));
				}
				if (_1CashFlow == null || _1Ratio == null || y_freetocash == null) return dash;

				final float k = (_1CashFlow == y_freetocash)
						? (PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06))
						/ PriceFormatter.round((float) _1Ratio.getShares() / 1E06F))
						: ((PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06))
						- PriceFormatter.round((float) (y_freetocash.getRevenue() / 1E06)))
						/ PriceFormatter.round((float) _1Ratio.getShares() / 1E06F));

				// Same truncation toward zero, chosen by the sign of the float k. A NaN k fails k
				// >= 0f and goes to ceil, which keeps it NaN, so the check there returns dash.
				if (k >= 0f) {
					final float number = (float) (Math.floor(k * 100) / 100);
					if (Float.isNaN(number) || Float.isInfinite(number)) return dash;
					// "%.2f" uses the default Locale, so the decimal separator follows the device
					// settings.
					return String.format("%.2f", Math.floor(k * 100) / 100);
				} else {
					final float number = (float) (Math.ceil(k * 100) / 100);
					if (Float.isNaN(number) || Float.isInfinite(number)) return dash;
					return String.format("%.2f", Math.ceil(k * 100) / 100);

				}
			}

			case 7: {
				if (q == 1) {
					if (_1CashFlow == null) return dash;
					if (_1Ratio == null) return dash;

					final double r = _1CashFlow.getOperatingIncome() / _1Ratio.getShares();

					final double k =
							r >= 0.0
									? (Math.floor(PriceFormatter.round((float) (_1CashFlow.getOperatingIncome() / 1E06))
									/ PriceFormatter.round((float) _1Ratio.getShares() / 1E06F) * 100.0F) / 100.0)
									: (Math.ceil(PriceFormatter.round((float) (_1CashFlow.getOperatingIncome() / 1E06))
									/ PriceFormatter.round((float) _1Ratio.getShares() / 1E06F) * 100.0F) / 100.0);
					if (Float.isNaN((float) k) || Float.isInfinite((float) k)) return dash;
					return String.format("%.2f", Double.valueOf(k));
				}
				if (_1CashFlow == null || _1Ratio == null || y_freetocash == null) return dash;

				final float k = (_1CashFlow == y_freetocash)
						? (PriceFormatter.round((float) (_1CashFlow.getOperatingIncome() / 1E06))
						/ PriceFormatter.round((float) (_1Ratio.getShares() / 1E06)))
						: ((PriceFormatter.round((float) (_1CashFlow.getOperatingIncome() / 1E06))
						- PriceFormatter.round((float) (y_freetocash.getOperatingIncome() / 1E06)))
						/ PriceFormatter.round((float) (_1Ratio.getShares() / 1E06)));

				if (k >= 0f) {
					final double number = (Math.floor(k * 100) / 100);
					if (Double.isNaN(number) || Double.isInfinite(number)) return dash;
					return String.format("%.2f", Math.floor(k * 100) / 100);
				} else {
					final double number = (Math.ceil(k * 100) / 100);
					if (Double.isNaN(number) || Double.isInfinite(number)) return dash;
					return String.format("%.2f", Math.ceil(k * 100) / 100);
				}

			}

			case 8: {
				if (q == 1) {
					if (_1CashFlow == null) return dash;
					if (_1Ratio == null) return dash;

					final double r = _1CashFlow.getPretaxIncome() / _1Ratio.getShares();

					final double k =
							r >= 0.0
									? (Math.floor(PriceFormatter.round((float) (_1CashFlow.getPretaxIncome() / 1E06))
									/ PriceFormatter.round((float) _1Ratio.getShares() / 1E06F) * 100.0F) / 100.0)
									: (Math.ceil(PriceFormatter.round((float) (_1CashFlow.getPretaxIncome() / 1E06))
									/ PriceFormatter.round((float) _1Ratio.getShares() / 1E06F) * 100.0F) / 100.0);
					if (Float.isNaN((float) k) || Float.isInfinite((float) k)) return dash;
					return String.format("%.2f", Double.valueOf(k));
				}
				if (_1CashFlow == null || _1Ratio == null || y_freetocash == null) return dash;

				final float k = (_1CashFlow == y_freetocash)
						? (PriceFormatter.round((float) (_1CashFlow.getPretaxIncome() / 1E06))
						/ PriceFormatter.round((float) (_1Ratio.getShares() / 1E06)))
						: ((PriceFormatter.round((float) (_1CashFlow.getPretaxIncome() / 1E06))
						- PriceFormatter.round((float) (y_freetocash.getPretaxIncome() / 1E06)))
						/ (PriceFormatter.round((float) (_1Ratio.getShares() / 1E06))));

				if (k >= 0f) {
					final float number = (float) (Math.floor(k * 100) / 100);
					if (Float.isNaN(number) || Float.isInfinite(number)) return dash;
					return String.format("%.2f", Math.floor(k * 100) / 100);
				} else {
					final float number = (float) (Math.ceil(k * 100) / 100);
					if (Float.isNaN(number) || Float.isInfinite(number)) return dash;
					return String.format("%.2f", Math.ceil(k * 100) / 100);
				}
			}

			case 9: {
				if (q == 1) {
					if (_1CashFlow == null) return dash;
					// A reported EPS is preferred. The per-share figure from net income is
					// computed only when formatValue renders the reported value as dash.
					if (!PriceFormatter.formatValue((float) _1CashFlow.getEps()).equals(dash)) {
						return PriceFormatter.formatValue((float) _1CashFlow.getEps());
					}
					if (_1Ratio == null) return dash;

					final double r = _1CashFlow.getNetIncome() / _1Ratio.getShares();

					final double k =
							r >= 0.0
									? (Math.floor(PriceFormatter.round((float) (_1CashFlow.getNetIncome() / 1E06))
									/ PriceFormatter.round((float) _1Ratio.getShares() / 1E06F) * 100.0F) / 100.0)
									: (Math.ceil(PriceFormatter.round((float) (_1CashFlow.getNetIncome() / 1E06))
									/ PriceFormatter.round((float) _1Ratio.getShares() / 1E06F) * 100.0F) / 100.0);
					if (Float.isNaN((float) k) || Float.isInfinite((float) k)) return dash;
					return String.format("%.2f", Double.valueOf(k));

				}
				if (_1CashFlow == null || y_freetocash == null) return dash;

				// For a later period of the year, EPS is the current reported value minus the
				// earlier one from the same year. Net income over shares is only the fallback.
				if (!PriceFormatter.formatValue((float) (_1CashFlow.getEps() - y_freetocash.getEps())).equals(dash)) {
					return PriceFormatter.formatValue((float) (_1CashFlow.getEps() - y_freetocash.getEps()));
				}
				if (_1Ratio == null) return dash;

				final float k = (_1CashFlow == y_freetocash)
						? (PriceFormatter.round((float) (_1CashFlow.getNetIncome() / 1E06))
						/ PriceFormatter.round((float) (_1Ratio.getShares() / 1E06)))
						: ((PriceFormatter.round((float) (_1CashFlow.getNetIncome() / 1E06))
						- PriceFormatter.round((float) (y_freetocash.getNetIncome() / 1E06)))
						/ PriceFormatter.round((float) (_1Ratio.getShares() / 1E06)));

				if (k >= 0f) {
					final float number = (float) (Math.floor(k * 100) / 100);
					if (Float.isNaN(number) || Float.isInfinite(number)) return dash;
					return String.format("%.2f", Math.floor(k * 100) / 100);
				} else {
					final float number = (float) (Math.ceil(k * 100) / 100);
					if (Float.isNaN(number) || Float.isInfinite(number)) return dash;
					return String.format("%.2f", Math.ceil(k * 100) / 100);
				}
			}

			case 10: {
				// All three records are required even on the q == 1 path, because ratioLast
				// supplies the year-earlier equity for the average.
				if (_1CashFlow == null || _1Ratio == null || ratioLast == null) return dash;

				if (q == 1) {
					final float op = PriceFormatter.round((float) (_1CashFlow.getNetIncome() / 1E06));
					// Average of current equity and the equity from the same quarter a year
					// earlier, in millions: 1000 and 800 give 900. Only the net income side is
					// reduced to one period.
					final float e80 = (PriceFormatter.round((float) (_1Ratio.getEquity() / 1E06))
							+ PriceFormatter.round((float) (ratioLast.getEquity() / 1E06))) / 2.0F;
					return PriceFormatter.formatRatio(op, e80, true, true);
				} else {
					if (y_freetocash == null) return dash;

					final float op = (_1CashFlow == y_freetocash)
							? PriceFormatter.round((float) (_1CashFlow.getNetIncome() / 1E06))
							: (PriceFormatter.round((float) (_1CashFlow.getNetIncome() / 1E06))
							- PriceFormatter.round((float) (y_freetocash.getNetIncome() / 1E06)));

					final float e80 = (PriceFormatter.round((float) (_1Ratio.getEquity() / 1E06))
							+ PriceFormatter.round((float) (ratioLast.getEquity() / 1E06))) / 2.0F;
					return PriceFormatter.formatRatio(op, e80, true, true);
				}
			}

			case 11: {
				// Columns 11, 19, 24 and 28 always return dash, as does any col outside 1 to 29.
				return dash;
			}

			case 12: {
				if (q == 1) {
					if (_1CashFlow == null || last_freetocash == null) return dash;

					// In the first period of the year the cumulative figures are compared
					// directly: 1200 against 1000 last year gives 200 over a base of 1000.
					final float s = PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06))
							- PriceFormatter.round((float) (last_freetocash.getRevenue() / 1E06));
					final float sLast = PriceFormatter.round((float) (last_freetocash.getRevenue() / 1E06));
					return PriceFormatter.formatRatio(s, sLast, true, true);
				}
				if (_1CashFlow == null || last_freetocash == null || y_freetocash == null || ly_freetocash == null) return dash;

				final float numerator =
						(_1CashFlow == y_freetocash)
								? PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06))
								: (PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06))
								- PriceFormatter.round((float) (y_freetocash.getRevenue() / 1E06)));

				// Last year's single-period figure, built the same way as the numerator but from
				// last_freetocash and ly_freetocash. It is both the base and the amount
				// subtracted: 300 now and 250 a year earlier give 50 over 250.
				final float denominator =
						(last_freetocash == ly_freetocash)
								? PriceFormatter.round((float) (last_freetocash.getRevenue() / 1E06))
								: (PriceFormatter.round((float) (last_freetocash.getRevenue() / 1E06))
								- PriceFormatter.round((float) (ly_freetocash.getRevenue() / 1E06)));

				return PriceFormatter.formatRatio(numerator - denominator, denominator, true, true);
			}

			case 13: {
				if (q == 1) {
					if (_1CashFlow == null || last_freetocash == null) return dash;

					final float s = PriceFormatter.round((float) (_1CashFlow.getOperatingIncome() / 1E06))
							- PriceFormatter.round((float) (last_freetocash.getOperatingIncome() / 1E06));
					final float sLast = PriceFormatter.round((float) (last_freetocash.getOperatingIncome() / 1E06));
					return PriceFormatter.formatRatio(s, sLast, true, true);
				}
				if (_1CashFlow == null || last_freetocash == null || y_freetocash == null || ly_freetocash == null) return dash;

				final float numerator =
						(_1CashFlow == y_freetocash)
								? PriceFormatter.round((float) (_1CashFlow.getOperatingIncome() / 1E06))
								: (PriceFormatter.round((float) (_1CashFlow.getOperatingIncome() / 1E06))
								- PriceFormatter.round((float) (y_freetocash.getOperatingIncome() / 1E06)));

				final float denominator =
						(last_freetocash == ly_freetocash)
								? PriceFormatter.round((float) (last_freetocash.getOperatingIncome() / 1E06))
								: (PriceFormatter.round((float) (last_freetocash.getOperatingIncome() / 1E06))
								- PriceFormatter.round((float) (ly_freetocash.getOperatingIncome() / 1E06)));

				return PriceFormatter.formatRatio(numerator - denominator, denominator, true, true);
			}

			case 14: {
				if (q == 1) {
					if (_1CashFlow == null || last_freetocash == null) return dash;

					final float s = PriceFormatter.round((float) (_1CashFlow.getPretaxIncome() / 1E06))
							- PriceFormatter.round((float) (last_freetocash.getPretaxIncome() / 1E06));
					final float sLast = PriceFormatter.round((float) (last_freetocash.getPretaxIncome() / 1E06));
					return PriceFormatter.formatRatio(s, sLast, true, true);
				}
				if (_1CashFlow == null || last_freetocash == null || y_freetocash == null || ly_freetocash == null) return dash;

				final float numerator =
						(_1CashFlow == y_freetocash)
								? PriceFormatter.round((float) (_1CashFlow.getPretaxIncome() / 1E06))
								: (PriceFormatter.round((float) (_1CashFlow.getPretaxIncome() / 1E06))
								- PriceFormatter.round((float) (y_freetocash.getPretaxIncome() / 1E06)));

				final float denominator =
						(last_freetocash == ly_freetocash)
								? PriceFormatter.round((float) (last_freetocash.getPretaxIncome() / 1E06))
								: (PriceFormatter.round((float) (last_freetocash.getPretaxIncome() / 1E06))
								- PriceFormatter.round((float) (ly_freetocash.getPretaxIncome() / 1E06)));

				return PriceFormatter.formatRatio(numerator - denominator, denominator, true, true);
			}

			case 15: {
				if (q == 1) {
					if (_1CashFlow == null || last_freetocash == null) return dash;

					final float s = PriceFormatter.round((float) (_1CashFlow.getNetIncome() / 1E06))
							- PriceFormatter.round((float) (last_freetocash.getNetIncome() / 1E06));
					final float sLast = PriceFormatter.round((float) (last_freetocash.getNetIncome() / 1E06));
					return PriceFormatter.formatRatio(s, sLast, true, true);
				}
				if (_1CashFlow == null || last_freetocash == null || y_freetocash == null || ly_freetocash == null) return dash;

				final float numerator =
						(_1CashFlow == y_freetocash)
								? PriceFormatter.round((float) (_1CashFlow.getNetIncome() / 1E06))
								: (PriceFormatter.round((float) (_1CashFlow.getNetIncome() / 1E06))
								- PriceFormatter.round((float) (y_freetocash.getNetIncome() / 1E06)));

				final float denominator =
						(last_freetocash == ly_freetocash)
								? PriceFormatter.round((float) (last_freetocash.getNetIncome() / 1E06))
								: (PriceFormatter.round((float) (last_freetocash.getNetIncome() / 1E06))
								- PriceFormatter.round((float) (ly_freetocash.getNetIncome() / 1E06)));

				return PriceFormatter.formatRatio(numerator - denominator, denominator, true, true);
			}

			case 16: {
				if (_1Ratio == null || ratioLast == null) return dash;

				// Compared with the same quarter a year earlier, with no single-period adjustment
				// and no q check: 1200 now and 1000 then give 200 over 1000.
				final float s =
						PriceFormatter.round((float) (_1Ratio.getFixedAssets() / 1E06))
								- PriceFormatter.round((float) (ratioLast.getFixedAssets() / 1E06));
				final float sYoY = PriceFormatter.round((float) (ratioLast.getFixedAssets() / 1E06));
				return PriceFormatter.formatRatio(s, sYoY, true, true);
			}

			case 17: {
				if (_1Ratio == null || ratioLast == null) return dash;

				final float s =
						PriceFormatter.round((float) (_1Ratio.getEquity() / 1E06))
								- PriceFormatter.round((float) (ratioLast.getEquity() / 1E06));
				final float sYoY = PriceFormatter.round((float) (ratioLast.getEquity() / 1E06));
				return PriceFormatter.formatRatio(s, sYoY, true, true);
			}

			case 18: {
				if (_1Ratio == null || ratioLast == null) return dash;

				final float s =
						PriceFormatter.round((float) (_1Ratio.getTotalAssets() / 1E06))
								- PriceFormatter.round((float) (ratioLast.getTotalAssets() / 1E06));
				final float sYoY = PriceFormatter.round((float) (ratioLast.getTotalAssets() / 1E06));
				return PriceFormatter.formatRatio(s, sYoY, true, true);
			}

			case 19: {
				return dash;
			}

			case 20:
				// The rate is multiplied by 100 before formatting, so 0.153 becomes 15.3.
				return PriceFormatter.formatPercent(_1IncomeStatement.getReturnRate() * 100.0, true, true);

			case 21:
				return PriceFormatter.formatPercent(_1IncomeStatement.getProfitRate() * 100.0, true, true);

			case 22:
				return PriceFormatter.formatPercent(_1IncomeStatement.getYieldRate() * 100.0, true, true);

			case 23: {
				if (_1Ratio == null) return dash;

				if (q == 1) {
					if (_1Balance == null) return dash;
					return PriceFormatter.formatRatio(
							PriceFormatter.round((float) (_1Balance.getOperatingCashFlow() / 1E06)),
							PriceFormatter.round((float) (_1Ratio.getCurrentLiabilities() / 1E06)),
							true, true);
				}

				if (_1Balance == null || y_yfreetocash == null) return dash;
				// A NaN earlier operating cash flow would carry through the subtraction, so it
				// returns dash here.
				if (Double.isNaN(y_yfreetocash.getOperatingCashFlow())) return dash;

				// Operating cash flow comes from the balance records and current liabilities from
				// the ratio record, so both lists need a record for the same year and quarter.
				return PriceFormatter.formatRatio(
						(_1Balance == y_yfreetocash)
								? PriceFormatter.round((float) (_1Balance.getOperatingCashFlow() / 1E06))
								: (PriceFormatter.round((float) (_1Balance.getOperatingCashFlow() / 1E06))
								- PriceFormatter.round((float) (y_yfreetocash.getOperatingCashFlow() / 1E06))),
						PriceFormatter.round((float) (_1Ratio.getCurrentLiabilities() / 1E06)),
						true, true);
			}

			case 24:
				return dash;

			// 單季營收 ×12/3 換算成年度
			case 25: {
				if (_1CashFlow == null || _1Ratio == null) return dash;

				if (q == 1) {
					return PriceFormatter.formatRatio(
							PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06)) * 12.0F / 3.0F,
							PriceFormatter.round((float) (_1Ratio.getTotalAssets() / 1E06)),
							true, true);
				} else {
					if (y_freetocash == null) return dash;

					// Single-period revenue times 12/3, that is four: 250 becomes 1000 before it
					// is set against total assets. In the first period of the year the cumulative
					// revenue is multiplied the same way.
					final float tmp = (_1CashFlow == y_freetocash)
							? (PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06)) * 12.0F / 3.0F)
							: (PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06))
							- PriceFormatter.round((float) (y_freetocash.getRevenue() / 1E06))) * 12.0F / 3.0F;

					return PriceFormatter.formatRatio(tmp,
							PriceFormatter.round((float) (_1Ratio.getTotalAssets() / 1E06)), true, true);
				}
			}

			case 26: {
				if (_1CashFlow == null || _1Ratio == null) return dash;

				if (q == 1) {
					return PriceFormatter.formatRatio(
							PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06)) * 12.0F / 3.0F,
							PriceFormatter.round((float) (_1Ratio.getFixedAssets() / 1E06)),
							true, true);
				} else {
					if (y_freetocash == null) return dash;

					final float tmp = (_1CashFlow == y_freetocash)
							? (PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06)) * 12.0F / 3.0F)
							: (PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06))
							- PriceFormatter.round((float) (y_freetocash.getRevenue() / 1E06))) * 12.0F / 3.0F;

					return PriceFormatter.formatRatio(tmp,
							PriceFormatter.round((float) (_1Ratio.getFixedAssets() / 1E06)), true, true);
				}
			}

			// 非單季時分母取絕對值
			case 27: {
				if (_1CashFlow == null || _1Ratio == null) return dash;

				// Only the later-period branch takes the absolute value of equity; here the signed
				// value is passed.
				if (q == 1) {
					return PriceFormatter.formatRatio(
							PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06)) * 12.0F / 3.0F,
							PriceFormatter.round((float) (_1Ratio.getEquity() / 1E06)),
							true, true);
				} else {
					if (y_freetocash == null) return dash;

					final float tmp = (_1CashFlow == y_freetocash)
							? (PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06)) * 12.0F / 3.0F)
							: (PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06))
							- PriceFormatter.round((float) (y_freetocash.getRevenue() / 1E06))) * 12.0F / 3.0F;

					return PriceFormatter.formatRatio(
							tmp,
							Math.abs(PriceFormatter.round((float) (_1Ratio.getEquity() / 1E06))),
							true, true);
				}
			}

			case 28:
				return dash;

			case 29:
				return PriceFormatter.formatPercent(_1IncomeStatement.getChangeRate() * 100.0, false, true);

			default:
				return dash;
		}
	}




}
