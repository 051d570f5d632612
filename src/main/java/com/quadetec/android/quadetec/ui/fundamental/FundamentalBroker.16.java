package com.quadetec.android.quadetec.ui.fundamental;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import com.quadetec.android.quadetec.data.model.fundamental.Amount;
import com.quadetec.android.quadetec.data.model.fundamental.DayStat;
import com.quadetec.android.quadetec.data.model.fundamental.FundamentalData.FundamentalSummary;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.Market.SecurityType;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.PriceFormatter.DateFormat;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import com.quadetec.android.q98.R.DimenRes;
import com.quadetec.android.q98.R.StringRes;
import java.util.Calendar;
import java.util.List;

public class FundamentalBroker extends LinearLayout {
	private List<BrokerRecord> futureRows;
	private List<FundamentalSummary> accountRows;

	int firstDate;

	public static String selectedCode;
	/**
	 * These flags are static, so every FundamentalBroker shares the same period mode, day count
	 * and date-filter setting.
	 */
	static boolean isCurrentPeriod = true;

	public enum BrokerTab {
		Corp_and_Board_Ration, Board_Holding, Board_Pledge, Today_Store, Three_Corps, Loan_Trading, Broker_Buy_Sell, Broker_INOUT, BrokerBranch_INOUT, Main_Analysis, Main_Price
	}

	BrokerTab currentTab;
	static int dayCount = 10;
	static boolean hasDateFilter = true;

	ListViewHeadScroll headScroll;

	CommodityRepository stockInfo;

	TextView branchNameText;
	ListView listNinth;
	
	private int itemHeight;
	
	private class RowHolder {
		TextView titleView, valueView;
		RadioButton radioButton;
		int position;
	}

	/**
	 * Holds one day's values preformatted for display; rate and change are scaled by 100 so they
	 * show as percentages.
	 */
	private class DailyEntry {
		public DailyEntry(DayStat dayStat) {
			yearMonth = PriceFormatter.format(dayStat.getDate(), DateFormat.YYYY_MM);
			date = PriceFormatter.format(dayStat.getDate(), DateFormat.M_D);
			
			
			// For example, a rate of 0.0345 is formatted from 3.45.
			rateText = PriceFormatter.format(dayStat.getRate()*100.0F,true,false);
			changeText = PriceFormatter.format(dayStat.getChange()*100.0F,true,false);
			
		}
		String yearMonth;
		String date;
		String rateText, changeText;
	}

	private static class BrokerRecord {
		int count;
		Amount first, second, third;
	}
	private class BrokerListAdapter2 extends BaseAdapter {
		private LayoutInflater inflater;
		private Activity activity = null;
		class CellHolder {
			TextView cellView;
		}

		public BrokerListAdapter2(Context context) {
			inflater = LayoutInflater.from(context);
			activity = (Activity) context;
		}

		private BrokerTab tab;

		private boolean cachedLandscape = true;
		
		private int columnWidth;
		
		@Override
		public int getCount() {
			// Outside the current period the list has exactly six fixed period rows, matching
			// cases 0 to 5 in getView.
			int result = 6;

			// In the current period there is one row per record of whichever list matches the
			// market type. Otherwise the six rows collapse to none when that list is empty.
			if (isCurrentPeriod) {
				result = stockInfo.getMarket() == SecurityType.Future
						? futureRows.size() : accountRows.size();
			} else if (stockInfo.getMarket() == SecurityType.Future
					? futureRows.size() == 0 : accountRows.size() == 0) {
				result = 0;
			}
			return result;
		}

		@Override
		public Object getItem(int pos) {
			return pos;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		CellHolder holder;

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Calendar calendar;
			int sidx, eidx;
			String startDate, endDate;
			
			// Cell size depends on the tab and the period mode, so a recycled view built for
			// another combination is not reused.
			if (convertView == null||tab != currentTab||cachedLandscape != isCurrentPeriod
					) {
				
				convertView = new LinearLayout((Activity) activity);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						 LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

				TextView textview = new TextView((Activity) activity);
				textview.setGravity(Gravity.CENTER_VERTICAL);
				
				// Current-period Loan_Trading cells are three text sizes wide and one item high.
				// Other-period cells take a third of the display width, are twice as high and use
				// text one dip smaller.
				if(currentTab == BrokerTab.Loan_Trading&&isCurrentPeriod){
					
					textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(DimenRes.q98_text_size));
					columnWidth = (int) (getResources().getDimension(DimenRes.q98_text_size)*3);
					itemHeight = (int)getResources().getDimension(DimenRes.q98_listview_item_height);
				}else if(currentTab == BrokerTab.Loan_Trading&&!isCurrentPeriod){
					textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(DimenRes.q98_text_size)
							-activity.getResources().getDimension(DimenRes.dip));
					columnWidth = activity.getWindowManager().getDefaultDisplay().getWidth()/3;
					itemHeight = (int)(getResources().getDimension(DimenRes.q98_listview_item_height)*2);
				}
				
				// For any other tab, columnWidth and itemHeight keep whatever values they last
				// had; before any Loan_Trading cell is built both are 0.
				ViewGroup.LayoutParams pp = new LinearLayout.LayoutParams(columnWidth,itemHeight);
				textview.setLayoutParams(pp);
				((ViewGroup)convertView).addView(textview);
				
				// Keeps listNinth the same width as these cells so its column lines up with them.
				if(listNinth!=null)
					listNinth.getLayoutParams().width=columnWidth;

				holder = new CellHolder();
				holder.cellView = textview;
				convertView.setTag(holder);
			} else {
				holder = (CellHolder) convertView.getTag();
			}
			
			if(isCurrentPeriod)
			{
				if (stockInfo.getMarket() == SecurityType.Future) {

						Amount row2 = futureRows.get(position).second;
						Amount row1 = futureRows.get(position).first;
						Amount row3 = futureRows.get(position).third;
						// For futures, count holds a packed date rather than a quantity.
						holder.cellView.setText(PriceFormatter.format(futureRows.get(position).count, DateFormat.M_D));

				} else {
					
					// Rows are shown in reverse list order. With 5 rows, position 0 shows index 4
					// and position 4 shows index 0.
					FundamentalSummary fd = accountRows.get(getCount()-1-position);
					holder.cellView.setText(PriceFormatter.format(fd.getDate(), DateFormat.M_D));
					holder.cellView.setTextColor(Color.WHITE);
					
				}
			}else{
				if (stockInfo.getMarket() == SecurityType.Future) {
					
					// Dates are packed as (years since 1960 << 9) | (month << 5) | day
					Calendar fCalendar = Calendar.getInstance();
					switch (position) {
					// Rows 0 to 2 snap the start to its week start and rows 3 to 4 snap it to its
					// month start. Rows 0 and 3 show the raw end date, while the others snap the
					// end to its week or month end.
					case 0:
						sidx = findRowIndex('S',0);
						eidx = findRowIndex('E',0);
						// The month field is computed as ((x >> 5) - 1) & 0xF because - binds
						// tighter than &. This gives a 0-based Calendar month. For example, 32879
						// decodes to year 1960 + 64 = 2024, month (1027 - 1) & 0xF = 2 (March) and
						// day 15.
						fCalendar.set(	1960 + (futureRows.get(sidx).count >> 9), 
										(futureRows.get(sidx).count >> 5) - 1 & 0xF, 
										futureRows.get(sidx).count & 0x1F);
						startDate = PriceFormatter.format(toWeekStartKey(fCalendar.getTime()),DateFormat.M_D);
						endDate = PriceFormatter.format(futureRows.get(eidx).count, DateFormat.M_D);
						holder.cellView.setText(getResources().getString(StringRes.fa_2_5_10)+startDate + "~" + endDate);
						break;
					case 1:
						sidx = findRowIndex('S',1);
						eidx = findRowIndex('E',1);
						fCalendar.set(	1960 + (futureRows.get(sidx).count >> 9), 
										(futureRows.get(sidx).count >> 5) - 1 & 0xF, 
										futureRows.get(sidx).count & 0x1F);
						startDate = PriceFormatter.format(toWeekStartKey(fCalendar.getTime()),DateFormat.M_D);
						fCalendar.set(	1960 + (futureRows.get(eidx).count >> 9), 
										(futureRows.get(eidx).count >> 5) - 1 & 0xF, 
										futureRows.get(eidx).count & 0x1F);
						endDate = PriceFormatter.format(weekEndKey(fCalendar.getTime(),0),DateFormat.M_D);
						holder.cellView.setText(getResources().getString(StringRes.fa_2_5_11)+startDate + "~" + endDate);
						break;
					case 2:
						sidx = findRowIndex('S',2);
						eidx = findRowIndex('E',2);
						fCalendar.set(	1960 + (futureRows.get(sidx).count >> 9), 
								(futureRows.get(sidx).count >> 5) - 1 & 0xF, 
								futureRows.get(sidx).count & 0x1F);
						startDate = PriceFormatter.format(toWeekStartKey(fCalendar.getTime()),DateFormat.M_D);

						fCalendar.set(	1960 + (futureRows.get(eidx).count >> 9), 
								(futureRows.get(eidx).count >> 5) - 1 & 0xF, 
								futureRows.get(eidx).count & 0x1F);
						endDate = PriceFormatter.format(weekEndKey(fCalendar.getTime(),0),DateFormat.M_D);
						holder.cellView.setText(getResources().getString(StringRes.fa_2_5_12)+startDate + "~" + endDate);
						break;
					case 3:
						sidx = findRowIndex('S',3);
						eidx = findRowIndex('E',3);
						fCalendar.set(	1960 + (futureRows.get(sidx).count >> 9), 
								(futureRows.get(sidx).count >> 5) - 1 & 0xF, 
								futureRows.get(sidx).count & 0x1F);
						startDate = PriceFormatter.format(monthStartKey(fCalendar.getTime(),0),DateFormat.M_D);
						endDate = PriceFormatter.format(futureRows.get(eidx).count, DateFormat.M_D);
						holder.cellView.setText(getResources().getString(StringRes.fa_2_5_13)+startDate + "~" + endDate);
						break;
					case 4:
						sidx = findRowIndex('S',4);
						eidx = findRowIndex('E',4);
						fCalendar.set(	1960 + (futureRows.get(sidx).count >> 9), 
								(futureRows.get(sidx).count >> 5) - 1 & 0xF, 
								futureRows.get(sidx).count & 0x1F);
						startDate = PriceFormatter.format(monthStartKey(fCalendar.getTime(),0),DateFormat.M_D);

						fCalendar.set(	1960 + (futureRows.get(eidx).count >> 9), 
								(futureRows.get(eidx).count >> 5) - 1 & 0xF, 
								futureRows.get(eidx).count & 0x1F);
						endDate = PriceFormatter.format(monthEndKey(fCalendar.getTime(),0),DateFormat.M_D);
						holder.cellView.setText(getResources().getString(StringRes.fa_2_5_14)+startDate + "~" + endDate);
						break;
					case 5:
						sidx = findRowIndex('S',5);
						eidx = findRowIndex('E',5);
						// Row 5 shows both raw dates with no week or month snapping.
						startDate = PriceFormatter.format(futureRows.get(sidx).count,DateFormat.M_D);;
						endDate = PriceFormatter.format(futureRows.get(eidx).count, DateFormat.M_D);
						holder.cellView.setText(getResources().getString(StringRes.fa_2_5_15)+startDate + "~" + endDate);
						break;
					default:
						break;
					}
				}else{//broker
					
					calendar = Calendar.getInstance();
					switch (position) {
					case 0:
						sidx = findDateIndex('S',0);
						eidx = findDateIndex('E',0);
						// findDateIndex yields the packed date itself, so it is decoded directly
						// instead of through a list element.
						calendar.set((sidx >> 9) + 1960, (sidx >> 5) - 1 & 0xF, sidx & 0x1F);
						startDate = PriceFormatter.format(toWeekStartKey(calendar.getTime()), DateFormat.M_D);
						endDate = PriceFormatter.format(eidx, DateFormat.M_D);
						holder.cellView.setText(getResources().getString(StringRes.fa_2_6_12) + startDate + "~" + endDate);
						break;
					case 1:

						sidx = findDateIndex('S',1);
						eidx = findDateIndex('E',1);
						calendar.set((sidx >> 9) + 1960, (sidx >> 5) - 1 & 0xF, sidx & 0x1F);
						startDate = PriceFormatter.format(toWeekStartKey(calendar.getTime()), DateFormat.M_D);

						calendar.set((eidx >> 9) + 1960, (eidx >> 5) - 1 & 0xF, eidx & 0x1F);
						endDate = PriceFormatter.format(weekEndKey(calendar.getTime(),0), DateFormat.M_D);
						holder.cellView.setText(getResources().getString(StringRes.fa_2_6_13) + startDate + "~" + endDate);
						break;
					case 2:

						sidx = findDateIndex('S',2);
						eidx = findDateIndex('E',2);
						calendar.set((sidx >> 9) + 1960, (sidx >> 5) - 1 & 0xF, sidx & 0x1F);
						startDate = PriceFormatter.format(toWeekStartKey(calendar.getTime()),DateFormat.M_D);
						calendar.set((eidx >> 9) + 1960, (eidx >> 5) - 1 & 0xF, eidx & 0x1F);
						endDate = PriceFormatter.format(weekEndKey(calendar.getTime(),0),DateFormat.M_D);
						holder.cellView.setText(getResources().getString(StringRes.fa_2_6_14) + startDate + "~" + endDate);
						break;
					case 3:

						sidx = findDateIndex('S',3);
						eidx = findDateIndex('E',3);
						calendar.set((sidx >> 9) + 1960, (sidx >> 5) - 1 & 0xF, sidx & 0x1F);
						startDate = PriceFormatter.format(monthStartKey(calendar.getTime(),0), DateFormat.M_D);
						endDate = PriceFormatter.format(eidx, DateFormat.M_D);
						holder.cellView.setText(getResources().getString(StringRes.fa_2_6_15) + startDate + "~" + endDate);
						break;
					case 4:

						sidx = findDateIndex('S',4);
						eidx = findDateIndex('E',4);
						calendar.set((sidx >> 9) + 1960, (sidx >> 5) - 1 & 0xF, sidx & 0x1F);
						startDate = PriceFormatter.format(monthStartKey(calendar.getTime(),0), DateFormat.M_D);
						calendar.set((eidx >> 9) + 1960, (eidx >> 5) - 1 & 0xF, eidx & 0x1F);
						endDate = PriceFormatter.format(monthEndKey(calendar.getTime(),0), DateFormat.M_D);
						holder.cellView.setText(getResources().getString(StringRes.fa_2_6_16) + startDate + "~" + endDate);
						break;
					case 5:
						if (hasDateFilter) {
							sidx = findDateIndex('S',5);
							eidx = findDateIndex('E',5);
							startDate = PriceFormatter.format(sidx, DateFormat.M_D);
							endDate = PriceFormatter.format(eidx, DateFormat.M_D);
							holder.cellView.setText(getResources().getString(StringRes.fa_2_6_17) + startDate + "~" + endDate);
						} else {
							// Without a date filter the start is the date dayCount rows from the
							// end. With 30 rows and dayCount 10 that is index 20, covering indexes
							// 20 to 29. accountRows must hold at least dayCount entries, or the
							// index is negative and get throws.
							sidx = accountRows.get(accountRows.size() - 1 - dayCount + 1).getDate();
							// The end date is the same one row 0 uses.
							eidx = findDateIndex('E',0);
							startDate = PriceFormatter.format(sidx, DateFormat.M_D);
							endDate = PriceFormatter.format(eidx, DateFormat.M_D);
							holder.cellView.setText(getResources().getString(StringRes.fa_2_6_17) + startDate + "~" + endDate);
						}
						break;
					default:
						break;
					}
					holder.cellView.setTextColor(Color.WHITE);
				}
			
			}

			return convertView;
		}
	}

}
