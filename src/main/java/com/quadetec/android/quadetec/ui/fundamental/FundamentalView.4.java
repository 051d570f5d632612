package com.quadetec.android.quadetec.ui.fundamental;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.q98.R;
import com.quadetec.android.q98.lang.title.TitleTranslator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class FundamentalView extends LinearLayout {
	View						layout;
	/**
	 * One quarterly EPS value with its packed date; a date of 0 is never stored.
	 */
	public static class EpsEntry{
		int date = 0;
		float eps = 0;
	}
	/**
	 * Static, so every instance shares and rebuilds the same list.
	 */
	public static		ArrayList<EpsEntry>		epsData						= new ArrayList<EpsEntry>();
	private FinancialStatements fundamentalData;
	private String[]		profileLabels;
	
	private List<FinancialStatements.DatedValue>	dividendGroupedList			= Collections.emptyList();
	public static List<FinancialStatements.PerformanceHistory.Entry>	overallPerformanceList		= Collections.emptyList();
	public static List<FinancialStatements.DividendSum>					dividendUsList				= new ArrayList<FinancialStatements.DividendSum>();
	private com.quadetec.android.quadetec.data.cache.PortfolioEntry	m_stockInfo;
	private com.quadetec.android.quadetec.data.commodity.CommodityRepository	m_marketInfo;
	private TableRow				m_tableRow1;
	private TableRow				m_Row2;
	SparseArray<Float>	m_eps;
	FundamentalAdapter				listAdapter;
	FundamentalAdapter				dividendAdapter;
	Context context;
	/**
	 * Toggles the dividend table between per-year totals in one full-width column and per-record
	 * rows in three columns. Example: display width 1080 and text size 20 give (1080 - 120) / 3 =
	 * 320 per column.
	 */
	private class DividendsToggleListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			dividendsExpanded = !dividendsExpanded;
			
			int m_ViewWidth = getDisplayWidth();
			float TEXT_LEFT_MARGIN = getResources().getDimension(R.dimen.q98_text_size);
			int colWidth = (m_ViewWidth - (int) (TEXT_LEFT_MARGIN * 6)) / 3;

			
			if (dividendsExpanded == false) {
				buildGroupedValues();
				dividendColumn1.getLayoutParams().width = colWidth * 3;
			
				dividendColumn2.setVisibility(View.GONE);
				dividendColumn3.setVisibility(View.GONE);
			} else {
				loadRecords();
				dividendColumn1.getLayoutParams().width = colWidth;
				dividendColumn2.getLayoutParams().width = colWidth;
				dividendColumn3.getLayoutParams().width = colWidth;
				dividendColumn2.setVisibility(View.VISIBLE);
				dividendColumn3.setVisibility(View.VISIBLE);
			}
			
			// Headers, adapter and chart are refreshed only after the data has been rebuilt for
			// the new state.
			setDividendsColumnName(dividendsExpanded);
			dividendTableAdapter.notifyDataSetChanged();
			dividendsChart.invalidate();
		}
	}

	/**
	 * Sums dividend records per year into the static dividendUsList, newest year first. Records
	 * are read from the end of the list backward, the newest record seeds the first group, and
	 * records dated 0 are skipped. With no records the list stays empty.
	 */
	private void buildGroupedValues() {
		dividendUsList.clear();
		int groupId = 0;
		int listLength = fundamentalData.getDividendHistory().getRecords().size();
		if (listLength > 0) {
		
			int date, lastDate = 
					fundamentalData.getDividendHistory().getRecords().get(listLength-1).getDate(); 
			float amount, lastAmount = 
					fundamentalData.getDividendHistory().getRecords().get(listLength-1).getAmount(); 
			FinancialStatements.DividendSum tempData =  new FinancialStatements.DividendSum();
			tempData.setDate(lastDate);
			tempData.setAmount(lastAmount);
			dividendUsList.add(tempData);
			for (int i = 1; i < listLength; i++) {
				date = fundamentalData.getDividendHistory().getRecords().get(listLength - i - 1).getDate();
				amount = fundamentalData.getDividendHistory().getRecords().get(listLength - i - 1).getAmount();
				if (date != 0) {
					if (dividendUsList.size() > 0) {
						// Compares against the date that opened the current group, not the
						// previous record's date.
						lastDate = dividendUsList.get(groupId).getDate();
					}
					// a new year starts a new group
					if ((lastDate / 512) != (date / 512)) {
						FinancialStatements.DividendSum newData = new FinancialStatements.DividendSum();
						newData.setDate(date);
						newData.setAmount(amount);
						dividendUsList.add(newData);
						groupId++;
					} else {
						amount = dividendUsList.get(groupId).getAmount() + amount;
						dividendUsList.get(groupId).setAmount(amount);
					}
				}
			}
			// The oldest year group is dropped whenever more than one group exists; a single group
			// is kept.
			if(dividendUsList.size()>1){
				dividendUsList.remove(dividendUsList.size()-1);
			}
		}
	}
	/**
	 * Fills epsData with quarterly EPS, newest first, skipping records dated 0. m_eps maps each
	 * epsData position to the EPS of the same quarter one year earlier, when one is found. m_eps
	 * must already exist.
	 */
	protected void buildDatedValues() {
		epsData.clear();
		m_eps.clear();
		int i = 0;
		float eps = 0;
		List<FinancialStatements.DatedValue> info = fundamentalData.getEarnings().getQuarterlyValues();
		if (info.size() != 0) {
			int m_last_date = info.get(info.size() - 1).getDate();
			for (int m = 0; m < info.size(); m++) {
				int date = info.get(info.size() - 1 - m).getDate();
				eps = info.get(info.size() - 1 - m).getValue();
				if (date == 0) {
					continue;
				}
				EpsEntry e = new EpsEntry();
				e.date = date;
				e.eps = eps;
				epsData.add(e);
				Calendar cal = SystemUtils.unpackDate(date);
				cal.add(Calendar.YEAR, -1);
				cal.set(Calendar.MONTH, Calendar.JANUARY);
				cal.set(Calendar.DAY_OF_MONTH, 1);
				// Search bound is January 1 of the previous year, e.g. a 2021 quarter scans older
				// records dated after the start of 2020.
				int index = SystemUtils.packDate(cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				// look for the same quarter of the previous year
				for (int j = m + 1; j < info.size(); ++j) {
					// Records are read oldest-first by index, so moving j forward goes back in
					// time and the first record at or below the bound ends the search.
					if (info.get(info.size() - j - 1).getDate() <= index)
						break;
					// The formatted quarter has its first character stripped and the rest parsed;
					// a non-numeric remainder throws NumberFormatException.
					int m_cur_quarter = Integer.parseInt(PriceFormatter.formatPeriod(date,
							m_last_date, PriceFormatter.PeriodFormat.Q).substring(1));
					int m_last_quarter = Integer.parseInt(PriceFormatter.formatPeriod(info.get(
							info.size() - j - 1).getDate(), m_last_date,
							PriceFormatter.PeriodFormat.Q).substring(1));
					if (m_cur_quarter == m_last_quarter) {
						m_eps.put(i, info.get(info.size() - j - 1).getValue());
						break;
					}
				}
				// Advanced only for added entries, so m_eps keys stay aligned with epsData
				// positions.
				i++;
			}
		}
	}
	/**
	 * Regroups overallPerformanceList into yearly windows that end at the quarter of the newest
	 * record, summing values per window. Example: if the newest record is 2023 Q2, records down to
	 * 2022 Q3 add to the first group, 2022 Q2 opens a group dated 2022*512, and 2021 Q2 opens the
	 * next one.
	 */
	protected void aggregateChartData() {
		List<FinancialStatements.PerformanceHistory.Entry> performanceList = new ArrayList<FinancialStatements.PerformanceHistory.Entry>();
		if (overallPerformanceList != null && overallPerformanceList.size() > 0) {
			int listLength = overallPerformanceList.size();
			int m_last_date = overallPerformanceList.get(listLength - 1).getDate();
			int m_cur_year = m_last_date / 512;
			int m_last_quarter = Integer.parseInt(PriceFormatter.formatPeriod(m_last_date, m_last_date,
					PriceFormatter.PeriodFormat.Q).substring(1));
			int groupYear = m_cur_year - 1;
			float amount, lastAmount = overallPerformanceList.get(listLength - 1).getValue();
			FinancialStatements.PerformanceHistory.Entry tempData = new FinancialStatements.PerformanceHistory.Entry();
			tempData.setDate((short) (m_last_date));
			
			tempData.setValue(lastAmount);
			performanceList.add(tempData);
			int i = 1;
			int groupId = 0;
			while (i < listLength) {
				int date = overallPerformanceList.get(listLength - i - 1).getDate();
				amount = overallPerformanceList.get(listLength - i - 1).getValue();
				if (date != 0) {
					int m_cur_quarter = Integer.parseInt(PriceFormatter.formatPeriod(date, m_last_date,
							PriceFormatter.PeriodFormat.Q).substring(1));
					// at or before the group boundary: step back one year
					if (date / 512 <= groupYear && (date / 512 != groupYear || m_cur_quarter <= m_last_quarter)) {
						int groupDate = groupYear * 512;
						groupYear--;
						// i is not advanced here, so a gap of several years moves the boundary
						// back one year per pass and adds no empty groups.
						if (date / 512 <= groupYear && (date / 512 != groupYear || m_cur_quarter <= m_last_quarter)) {
							// still older than the next boundary: check the same record again
							continue;
						}
						FinancialStatements.PerformanceHistory.Entry newData = new FinancialStatements.PerformanceHistory.Entry();
						// The new group is dated by the boundary year just passed, not by the
						// record's own date, and starts with this record's value.
						newData.setDate((short) groupDate);
						newData.setValue(amount);
						performanceList.add(newData);
						i++;
						groupId++;
						continue;
					}
					amount = performanceList.get(groupId).getValue() + amount;
					performanceList.get(groupId).setValue(amount);
					i++;
					continue;
				}
				i++;
			}
			// The old list is cleared before the static field is replaced, so any other holder of
			// that list also sees it empty.
			overallPerformanceList.clear();
			overallPerformanceList = new ArrayList<FinancialStatements.PerformanceHistory.Entry>(performanceList);
		}
	}
	/**
	 * Returns the text for one overview row; "----" stands for a missing value and for any
	 * unlisted row.
	 */
	private String getOverviewText(int row, TextView textView) {
		if (row == 0) {
			if (fundamentalData.getCompanyProfile().getCompanyName() != null && !fundamentalData.getCompanyProfile().getCompanyName().equals("")) {
				return fundamentalData.getCompanyProfile().getCompanyName();
			} else {
				return "----";
			}
		}
		else if (row == 1) {
			if (fundamentalData.getDirectors().getMembers().isEmpty()) {
				return "----";
			}
			// A null member falls through to the final "----".
			if (fundamentalData.getDirectors().getMembers().get(0) != null) {
				return ((FinancialStatements.Officer) fundamentalData.getDirectors().getMembers().get(0)).getName();
					
			}
		}
		// row 2: Directors(1)
		else if (row == 2) {
			if (fundamentalData.getDirectors().getMembers().isEmpty()) {
				return "----";
			}
			if (fundamentalData.getDirectors().getMembers().get(1) != null) {
				return ((FinancialStatements.Officer) fundamentalData.getDirectors().getMembers().get(1)).getName();
			}
		}
		// row 3: (日期)
		else if (row == 3) {
			
			return PriceFormatter.formatDate(fundamentalData.getCompanyProfile().getListingDate(),
					PriceFormatter.DateFormat.Y_M_D3);
		}
		// row 4: (年度、月份)
		else if (row == 4) {
			Integer fiscalYearEnd = new Integer(0);
			return PriceFormatter.formatDate(Integer.valueOf(fundamentalData.getCompanyProfile().getFiscalYearEnd()).intValue(),
					PriceFormatter.DateFormat.Y_M_D3);
		}
		else if (row == 5) {
			if (fundamentalData.getCompanyProfile().getIndustry() != null && !fundamentalData.getCompanyProfile().getIndustry().equals("")) {
				return fundamentalData.getCompanyProfile().getIndustry();
			} else {
				return "----";
			}
		}
		else if (row == 6) {
			if (fundamentalData.getCompanyProfile().getSector() != null && !fundamentalData.getCompanyProfile().getSector().equals("")) {
				return fundamentalData.getCompanyProfile().getSector();
			} else {
				return "----";
			}
		}
		else if (row == 7) {
			if (fundamentalData.getCompanyProfile().getAddress() != null && !fundamentalData.getCompanyProfile().getAddress().equals("")) {
				if(SystemUtils.isUsMarket(m_marketInfo.getMarketId()))
					return fundamentalData.getCompanyProfile().getAddress();
				else if(!Quadetec.isTrendProduct())	{
					// Context must be an Activity for this cast. Text is fitted to two thirds of
					// the display width, e.g. 1080 gives 720.
					int width = (((Activity) context).getWindowManager().getDefaultDisplay().getWidth()/3)*2;
					return PriceFormatter.fitText(fundamentalData.getCompanyProfile().getAddress(), width, textView.getTextSize());
				}
				else {
					float mScale = getResources().getDisplayMetrics().density;
					// The padding dimension is multiplied by density and rounded by adding 0.5,
					// e.g. 10 at density 3 gives 30, so the fitted width becomes 690.
					int lineLeftGap = (int) ((int) getResources().getDimension(R.dimen.fundamental_left_padding) * mScale + 0.5f);
					
					int width = (((Activity) context).getWindowManager().getDefaultDisplay().getWidth()/3)*2 - lineLeftGap;
					return PriceFormatter.fitText(fundamentalData.getCompanyProfile().getAddress(), width, textView.getTextSize());
				}
			} else {
				return "----";
			}
		
		}
		else if (row == 8) {
			if (fundamentalData.getCompanyProfile().getDescription() != null && !fundamentalData.getCompanyProfile().getDescription().equals("")) {
				if(!Quadetec.isTrendProduct()){
					int width = (((Activity) context).getWindowManager().getDefaultDisplay().getWidth()/3)*2;
					return PriceFormatter.fitText(fundamentalData.getCompanyProfile().getDescription(), width, textView.getTextSize());
				}
				else{
					float mScale = getResources().getDisplayMetrics().density;
					int lineLeftGap = (int) ((int) getResources().getDimension(R.dimen.fundamental_left_padding) * mScale + 0.5f);
					int width = (((Activity) context).getWindowManager().getDefaultDisplay().getWidth()/3)*2 - lineLeftGap;
					return wrapLongText(fundamentalData.getCompanyProfile().getDescription(), width, textView.getTextSize());
				}
	
			} else {
				return "----";
			}
		}
		else if (row == 9) {
			Float number = Float.valueOf(0.0F);
			// Shares issued are truncated to an int; 0 shows "----".
			int tmp = Float.valueOf(fundamentalData.getCompanyProfile().getSharesIssued()).intValue();
			String str_number = String.valueOf(tmp);
			if(tmp==number.intValue())
				str_number = "----";
			return str_number;
		}
		else if (row == 10) {
			// Values above 100,000,000 are shown in units of 10^8 with the billion label, e.g.
			// 250,000,000 gives "2.50".
			if (fundamentalData.getCompanyProfile().getShares() > 100000000) {
				String shares = "" + String.format("%.2f",  fundamentalData.getCompanyProfile().getShares() / 100000000);
				shares += Quadetec.getAppContext().getString(R.string.billion);
				return shares;
			} else {
				return "" + String.format("%.2f", fundamentalData.getCompanyProfile().getShares()); 
			}
		}
		
		//row 11: 市值
		else if (row == 11) {
			float shares = fundamentalData.getCompanyProfile().getShares();
			float revs = fundamentalData.getCompanyProfile().getRevenue();
			float price = m_stockInfo.quote.getLastPrice();
			float marketValue = shares * price;
			// US markets use revenue times price; others use shares times price divided by 10,
			// e.g. 5e8 shares at 30 give 1.5e9, shown as "15.00".
			if(SystemUtils.isUsMarket(m_stockInfo.getMarketId())) marketValue = revs * price;
			else marketValue = shares * price / 10;
			
			
			if (marketValue > 100000000) {
				String mv = "" + String.format("%.2f",  marketValue / 100000000);
				mv += Quadetec.getAppContext().getString(R.string.billion);
				return mv;
			} else {
				return "" + String.format("%.2f", marketValue);
			}
		}
		else if (row == 12) {
			float PE = fundamentalData.getRatios().getPe();
			// A report date of 0 hides the ratio even when the value itself is finite.
			if (Float.isNaN(PE) || Float.isInfinite(PE) || fundamentalData.getRatios().getReportDate() == 0) {
				return "----";
			}
			return PriceFormatter.formatRatio(PE);
		}
		else if (row == 13) {
			// Falls back to the previous close when there is no positive last price.
			float price = m_stockInfo.quote.getLastPrice();
			if (price <= 0) {
				price = m_stockInfo.quote.getPreviousClose();
			}
			float peg = price / fundamentalData.getRatios().getPe();
			if ((Float.isNaN(peg) || Float.isInfinite(peg) || fundamentalData.getRatios().getReportDate() == 0) || price == 0) {
				return "----";
			}
			// Floors to two decimals, so 12.345 gives "12.34" and -1.234 gives "-1.24".
			return peg >= 0 ? String.format("%.2f", Math.floor(peg * 100) / 100.0) : String.format("%.2f", Math.floor(peg * 100) / 100.0);
		}
		else if (row == 14) {
			if (fundamentalData.getCompanyProfile().getSummary() != null && !fundamentalData.getCompanyProfile().getSummary().equals("")) {
				if(SystemUtils.isUsMarket(m_marketInfo.getMarketId())){
					return fundamentalData.getCompanyProfile().getSummary();
				}
				else if(!Quadetec.isTrendProduct())	{
					int width = (((Activity) context).getWindowManager().getDefaultDisplay().getWidth()/3)*2;
					return PriceFormatter.fitText(fundamentalData.getCompanyProfile().getSummary(), width, textView.getTextSize());
				}
				else {
					float mScale = getResources().getDisplayMetrics().density;
					int lineLeftGap = (int) ((int) getResources().getDimension(R.dimen.fundamental_left_padding) * mScale + 0.5f);
					int width = (((Activity) context).getWindowManager().getDefaultDisplay().getWidth()/3)*2 - lineLeftGap;
					return wrapLongText(fundamentalData.getCompanyProfile().getSummary(),  width, textView.getTextSize());
				}
	

			} else {
				return "----";
			}
		}
		return "----";
	}
	/**
	 * Returns the text for one revenue-page row; unlisted rows give "----".
	 */
	private String getRevenueText(int row, TextView textView) {
		if (row == 0) {
			if (fundamentalData.getCompanyProfile().getDescription() != null && !fundamentalData.getCompanyProfile().getDescription().equals("")) {
				if(!Quadetec.isTrendProduct()){
					int width = (((Activity) context).getWindowManager().getDefaultDisplay().getWidth()/3)*2;
					return PriceFormatter.fitText(fundamentalData.getCompanyProfile().getDescription(), width, textView.getTextSize());
				}
				else{
					int lineLeftGap = (int) ((int) getResources().getDimension(R.dimen.fundamental_left_padding) * getResources().getDisplayMetrics().density + 0.5f);
					int width = (((Activity) context).getWindowManager().getDefaultDisplay().getWidth()/3)*2 - lineLeftGap;
					return wrapLongText(fundamentalData.getCompanyProfile().getDescription(), width, textView.getTextSize());
				}
	
			} else {
				return "----";
			}
		} 
		else if (row == 1) {
			Float number = Float.valueOf(0.0F);
			int tmp = Float.valueOf(fundamentalData.getCompanyProfile().getSharesIssued()).intValue();
			String str_number = String.valueOf(tmp);
			if(tmp==number.intValue())
				str_number = "----";
			return str_number;
		}
		else if (row == 2) {
			// Revenue above 1e9 is scaled by 1e9, above 1e6 by 1e6, e.g. 2.5e9 gives "2.50" plus
			// the rev_ten_billion label.
			if (fundamentalData.getCompanyProfile().getRevenue() > 1000000000) {
				String rev = "" + String.format("%.2f", fundamentalData.getCompanyProfile().getRevenue()/1000000000);
				rev += " " + Quadetec.getAppContext().getString(R.string.rev_ten_billion);
				return rev;
			}else if(fundamentalData.getCompanyProfile().getRevenue() > 1000000){
				String rev = "" + String.format("%.2f", fundamentalData.getCompanyProfile().getRevenue()/1000000);
				rev += " " + Quadetec.getAppContext().getString(R.string.rev_million);
				return rev;
			} else {
				float m_revs = fundamentalData.getCompanyProfile().getRevenue();
				if (Float.isNaN(m_revs)) {
					return "----";
				} else {
					return "" + String.format("%.2f", m_revs);
				}
			}
		} 
		else if (row == 3) {
			return "----";
		} 
		else if (row == 4) {
			float shares = fundamentalData.getCompanyProfile().getShares();
			float revs = fundamentalData.getCompanyProfile().getRevenue();
			float price = m_stockInfo.quote.getLastPrice();
			// Revenue times price, shown in thousand, million, 10^9 or 10^12 units. Values at most
			// 1, exactly on a tier edge, or at least 10^15 print unscaled.
			float r_price = revs * price;
			if (Float.isNaN(r_price) || (price == 0)) {
				return "----";
			}
			
			if (r_price > 1 && r_price < 1000){
				return "" + String.format("%.2f", r_price);
			}
			else if(r_price > 1000 && r_price < 1000000)
			{
				String rev = "" + String.format("%.2f", r_price/1000);
				rev += " " + Quadetec.getAppContext().getString(R.string.rev_thousand);
				return rev;
			}
			else if(r_price > 1000000 && r_price < 1000000000)
			{
				String rev = "" + String.format("%.2f", r_price/1000000);
				rev += " " + Quadetec.getAppContext().getString(R.string.rev_million);
				return rev;
			}
			else if(r_price > 1000000000 && r_price < 1000000000000L)
			{
				String rev = "" + String.format("%.2f", r_price/1000000000);
				rev += " " + Quadetec.getAppContext().getString(R.string.rev_ten_billion);
				return rev;
			}
			
			else if(r_price > 1000000000000L && r_price < 1000000000000000L)
			{
				String rev = "" + String.format("%.2f", r_price/1000000000000L);
				rev += " " + Quadetec.getAppContext().getString(R.string.rev_trillion);
				return rev;
			}
			
			else{
				String rev = "" + String.format("%.2f", r_price);
				return rev;
			}
		} 
		else if (row == 5) {
			float PE = fundamentalData.getRatios().getPe();
			if (Float.isNaN(PE) || Float.isInfinite(PE) || fundamentalData.getRatios().getReportDate() == 0) {
				return "----";
			}
			return PriceFormatter.formatRatio(PE);
		} 
		else if (row == 6) {
			return "----";
		} 
		else if (row == 7) {
			float price = m_stockInfo.quote.getLastPrice();
			if (price <= 0) {
				price = m_stockInfo.quote.getPreviousClose();
			}
			float peg = price / fundamentalData.getRatios().getPe();
			if ((Float.isNaN(peg) || Float.isInfinite(peg) || fundamentalData.getRatios().getReportDate() == 0) || price == 0) {
				return "----";
			}
			// Negative values are not floored here, so -1.234 gives "-1.23" by normal rounding.
			return peg >= 0 ? String.format("%.2f", Math.floor(peg * 100) / 100.0) : String.format("%.2f", 100*peg/100);
		} 
		else if (row == 8) {
			if (fundamentalData.getCompanyProfile().getSummary() != null && !fundamentalData.getCompanyProfile().getSummary().equals("")) {
				if(SystemUtils.isUsMarket(m_marketInfo.getMarketId())){
					
					Log.e("Robin","return faData.getCompanyProfile().getSummary();");
					return fundamentalData.getCompanyProfile().getSummary().replaceAll("\u0092", "'");
				}
				
			} else {
				return "----";
			}
		}
		return "----";
	}
	/**
	 * Returns the text for one management row; missing values and unlisted rows give "----".
	 */
	private String getManagementText(int row, TextView textView) {
		if (row == 0) {
			if (fundamentalData.getCorporateInfo().getAuditor() != null && !fundamentalData.getCorporateInfo().getAuditor().equals("")) {
				return fundamentalData.getCorporateInfo().getAuditor();
			} else
				return "----";
		} else if (row == 1) {
			if (fundamentalData.getCorporateInfo().getTransferAgent() != null && !fundamentalData.getCorporateInfo().getTransferAgent().equals("")) {
				return fundamentalData.getCorporateInfo().getTransferAgent();
			} else
				return "----";
		} else if (row == 2) {
			if (fundamentalData.getCorporateInfo().getLawyer() != null && !fundamentalData.getCorporateInfo().getLawyer().equals("")) {
				return fundamentalData.getCorporateInfo().getLawyer();
			} else
				return "----";
		}
		// Chairman
		else if (row == 3) {
			if (!fundamentalData.getManagement().getMembers().isEmpty()) {
				List<?> faCMList = fundamentalData.getManagement().getMembers();
				for (int i = 0; i < faCMList.size(); i++) {
					// Returns the first member whose translated title equals the localized
					// chairman string.
					if (getResources().getString(R.string.chairman).equals(TitleTranslator.getInstance().translate(((FinancialStatements.Officer) faCMList.get(i)).getTitle()))) {
						return ((FinancialStatements.Officer) faCMList.get(i)).getName();
					}
				}
				return "----";
			} else {
				return "----";
			}
		} else if (row == 4){
			 // The general manager is looked up only when there are at least two members.
			 if(!fundamentalData.getManagement().getMembers().isEmpty() && fundamentalData.getManagement().getMembers().size()>=2){
				 List<?> faCMList = fundamentalData.getManagement().getMembers();
		        for(int i=0;i<faCMList.size() ;i++){
		          if(getResources().getString(R.string.gm).equals(TitleTranslator.getInstance().translate(((FinancialStatements.Officer) faCMList.get(i)).getTitle()))){
		            return ((FinancialStatements.Officer) faCMList.get(i)).getName();
		          }
		        }  
		        return "----";
		      }   
		      return "----";
		}
		else if (row == 5){
		      // The secretary is looked up only when there are at least three members.
		      if(!fundamentalData.getManagement().getMembers().isEmpty() && fundamentalData.getManagement().getMembers().size()>=3){
		    	  List<?> faCMList = fundamentalData.getManagement().getMembers();
		        for(int i=0;i<faCMList.size() ;i++){
		          if(getResources().getString(R.string.secretary).equals(TitleTranslator.getInstance().translate(((FinancialStatements.Officer) faCMList.get(i)).getTitle()))){
		            return ((FinancialStatements.Officer) faCMList.get(i)).getName();
		          }
		        }  
		        return "----";
		      }   
		      return "----";
		}
		else if (row == 6){
			// An empty formatted date is shown as "----".
			if(PriceFormatter.formatDate(fundamentalData.getCorporateInfo().getFoundedDate(),
						PriceFormatter.DateFormat.Y_M_D3).equals("")) 
				return "----";
			return PriceFormatter.formatDate(fundamentalData.getCorporateInfo().getFoundedDate(),
					PriceFormatter.DateFormat.Y_M_D3);
		}
		else if (row == 7){
			if(PriceFormatter.formatDate(fundamentalData.getCorporateInfo().getListedDate(),
						PriceFormatter.DateFormat.Y_M_D3).equals("")) 
				return "----";
			return PriceFormatter.formatDate(fundamentalData.getCorporateInfo().getListedDate(),
					PriceFormatter.DateFormat.Y_M_D3);
		}
		else if (row == 8){
			// Zero or NaN employee counts show "----"; other counts print with no decimals.
			if(fundamentalData.getCorporateInfo().getEmployees() == 0 || Double.isNaN(fundamentalData.getCorporateInfo().getEmployees())){
				return "----";
			}
			else
				return String.format("%.0f", fundamentalData.getCorporateInfo().getEmployees());
		}
		return "----";
	}
}
