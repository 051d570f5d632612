package com.quadetec.android.quadetec.ui.fundamental;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.broker.BrokerData;
import com.quadetec.android.quadetec.data.broker.BrokerData.BrokerBranchTrade;
import com.quadetec.android.quadetec.data.brokerbranch.BrokerBranchCache;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.GridViewButton;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import com.quadetec.android.quadetec.ui.util.ListViewItemScroll;
import com.quadetec.android.q98.R;
import java.util.ArrayList;
import java.util.List;

/**
 * A layout of fundamental tabs. Only the broker-branch list is drawn by the adapter here.
 */
public class FundamentalBroker extends LinearLayout {
	Context context;
	com.quadetec.android.quadetec.data.commodity.CommodityRepository stockInfo;
	com.quadetec.android.quadetec.data.cache.PortfolioEntry brokerInfo;

	/**
	 * Static, so the period choice is shared by every instance.
	 */
	static boolean isCurrentPeriod = true;
	BrokerTab currentTab;

	TextView titleText;

	BranchAdapter contentView;

	private boolean scrolling;
	static public String selectedCode;
	// buy volume, sell volume, share, amount and total of the selected branch row
	public static double[] amounts = new double[5];
	public static boolean brokerDetailPending = true;

	com.quadetec.android.quadetec.data.broker.FinancialStatements.TradeSide tradeSide = com.quadetec.android.quadetec.data.broker.FinancialStatements.TradeSide.BUY;
	String currentBrokerKey;

	// branch
	ListView branchStockListView;
	ListViewHeadScroll branchListHead;
	BrokerBranchTrade.BrokerBranchTradeEntry dataSourceA;
	ArrayList<BrokerBranchCache.BranchEntry> items = new ArrayList<>();
	public boolean ignoreClick;

	public static enum BrokerTab {
		Corp_and_Board_Ration, Board_Holding, Board_Pledge, Today_Store, Three_Corps, Loan_Trading, Broker_Buy_Sell, Broker_INOUT, BrokerBranch_INOUT, Main_Analysis, Main_Price,
	}

	private class HeadListAdapter extends BaseAdapter {

		private BrokerTab tab;

		private LayoutInflater inflater;
		private int labelWidth;
		private int columnWidth;
		private int unusedWidth;

		HeaderHolder cornHolder, cornAccHolder, headerOne, headerTwo;

		private boolean enabled = true;
		private int tabIndex;

		public HeadListAdapter(Context context, int tabIndex) {
			inflater = LayoutInflater.from(context);

			this.tabIndex = tabIndex;
		}

		@Override
		public int getCount() {
			// The row count depends on the outer currentTab and isCurrentPeriod. Future markets
			// use futureRows for both tabs that have rows.
			switch (currentTab) {
			case Board_Holding:
			case Board_Pledge:
			case Corp_and_Board_Ration:
			case Today_Store:
			case Broker_Buy_Sell:
			case BrokerBranch_INOUT:
			case Broker_INOUT:
			case Main_Analysis:
				return 0;

			case Three_Corps:
				if (isCurrentPeriod) {
					if (stockInfo.getMarket() == com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType.Future)
						return futureRows.size();
					else
						return summaryRows.size();
				} else {
					if (stockInfo.getMarket() == com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType.Future)
						return futureRows.size() != 0 ? 6 : 0;
					else
						return summaryRows.size() != 0 ? 6 : 0;
				}
			case Loan_Trading:
				if (isCurrentPeriod) {
					if (stockInfo.getMarket() == com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType.Future)
						return futureRows.size();
					else
						return accountRows.size();

				} else {
					if (stockInfo.getMarket() == com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType.Future)
						return futureRows.size() != 0 ? 6 : 0;
					else
						return accountRows.size() != 0 ? 6 : 0;
				}

			case Main_Price:
				return 0;

			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

	}

	private List<FutureRecord> futureRows;

	private List<BrokerSummary> summaryRows;

	private List<com.quadetec.android.quadetec.data.broker.FinancialStatements.LoanTrading.FundamentalSummary> accountRows;

	private class DateRatioItem {

		String date;
		String label;
		String percentText;

		public DateRatioItem(com.quadetec.android.quadetec.data.broker.FinancialStatements.DayRecord r, String label) {
			date = PriceFormatter.formatDate(r.getDate(), PriceFormatter.DateFormat.M_D);
			// The fraction is scaled to a percent before formatting, so 0.125 is shown as 12.5.
			percentText = PriceFormatter.formatPercent(r.getPercent() * 100f, true, false);
			this.label = label;
		}

		public DateRatioItem(String date, String label, String percentText) {
			this.date = date;
			this.label = label;
			this.percentText = percentText;
		}
	}

	class HeaderHolder {
		TextView titleView, firstView, changeView;
		FontFitTextView cell1, cell2, cell3, cell4, cell5, cell6, cell7, cell8, cell9, cell10, cell11, cell12, cell13;
		ListViewHeadScroll headScroll;
		GridViewButton gridButton;
		ListViewItemScroll itemScroll;

		int position;
	}

	private class RowHolder {
		int position;
		TextView titleView, valueView;
		RadioButton radioButton;
	}

	private class DailyEntry {
		String yearMonth, date, rateText, changeText;

		public DailyEntry(com.quadetec.android.quadetec.data.broker.FinancialStatements.DayStat s) {
			yearMonth = PriceFormatter.formatDate(s.getDate(), PriceFormatter.DateFormat.YYYY_MM);
			date = PriceFormatter.formatDate(s.getDate(), PriceFormatter.DateFormat.M_D);
			rateText = PriceFormatter.formatPercent(s.getRate() * 100.0f, true, false);
			changeText = PriceFormatter.formatPercent(s.getChange() * 100.0f, true, false);
		}
	}

	private static class FutureRecord {
		com.quadetec.android.quadetec.data.broker.FinancialStatements.Amount first, second, third;
		int count;
	}

	// ---------------- [BranchListAdapter] Start ---------------
	private class BranchListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private int screenWidth;

		class BranchItemHolder {
			FontFitTextView priceText, buyText, sellText, netText, ratioText, amountText;
			ListViewItemScroll itemScroll;
			int position;

		}

		@Override
		public int getCount() {
			// Rows appear only while the static branch-trade data belongs to this view's exchange
			// and symbol. Otherwise the count is 0, so another stock's branch trades are never
			// listed here.
			if (BrokerBranchTrade.getCode() != null && BrokerBranchTrade.getCode().equals(brokerInfo.getExchange()) && BrokerBranchTrade.getSymbol().equals(brokerInfo.getSymbol()))
				return BrokerData.getInstance().getBranchTrades().size();
			else
				return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public BranchListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		@SuppressLint("ResourceAsColor")
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			final BranchItemHolder holder;

			if (convertView == null) {
				holder = new BranchItemHolder();
				view = inflater.inflate(R.layout.fa_listitem_branch, null);

				holder.priceText = (FontFitTextView) view.findViewById(R.id.fa_textview02);
				holder.buyText = (FontFitTextView) view.findViewById(R.id.fa_textview03);
				holder.sellText = (FontFitTextView) view.findViewById(R.id.fa_textview04);
				holder.netText = (FontFitTextView) view.findViewById(R.id.fa_textview05);
				holder.ratioText = (FontFitTextView) view.findViewById(R.id.fa_textview06);
				holder.amountText = (FontFitTextView) view.findViewById(R.id.fa_textview07);
				holder.itemScroll = (ListViewItemScroll) view.findViewById(R.id.linear_item_scroll);

				holder.itemScroll.setBackgroundResource(android.R.drawable.list_selector_background);
				// The row is linked to the list and to its header so horizontal scrolling can be
				// coordinated between them.
				holder.itemScroll.setListView(branchStockListView);
				holder.itemScroll.setListViewHeadScroll(branchListHead);

				holder.itemScroll.setOnScrollListener(new ListViewItemScroll.ItemScrollListener() {
					@Override
					public void onScrollStateChanged(ListViewItemScroll listViewItemScroll, int scrollState) {
						if (scrollState == 0) {
							scrolling = true;
						} else if (scrollState == 2) {
							scrolling = false;
						}
					}

					@Override
					public void onScrollEnd() {

					}

					@Override
					public void onScrolled(int l, int t, int oldl, int oldt) {

					}
				});

				// The outer context must be an Activity, or this cast throws. The width is read
				// only when a row is inflated.
				screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();

				int sixTextWidth = getResources().getDimensionPixelSize(R.dimen.q98_text_size) * 6;
				int fourTextWidth = getResources().getDimensionPixelSize(R.dimen.q98_text_size) * 4;

				// Five value columns share half of what is left after ten text widths. For a
				// screen of 1080 and a text size of 40, the column is (1080-240-160)/2 = 340 and
				// the row is 160+5*340 = 1860 wide. The row is then wider than the screen and
				// scrolls sideways.
				int columnWidth = (screenWidth - sixTextWidth - fourTextWidth) / 2;
				int rowHeight = (int) getResources().getDimension(R.dimen.q98_listview_item_height);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, rowHeight);
				holder.itemScroll.setLayoutParams(params);

				holder.priceText.setLayoutParams(new LinearLayout.LayoutParams(fourTextWidth, rowHeight));
				holder.buyText.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, rowHeight));
				holder.sellText.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, rowHeight));
				holder.netText.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, rowHeight));
				holder.ratioText.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, rowHeight));
				holder.amountText.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, rowHeight));

				view.setTag(holder);

			} else {
				view = convertView;
				holder = (BranchItemHolder) view.getTag();
			}

			// A new listener is made on every bind so it captures the current position. A recycled
			// row keeping an older listener would open the wrong branch.
			OnClickListener ocl = new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!ignoreClick) {
						// A click on a branch missing from BrokerBranchCache does nothing, which
						// matches the blank row drawn below.
						if (BrokerBranchCache.getBranch(((BrokerBranchTrade.BrokerBranchTradeEntry) BrokerData.getInstance().getBranchTrades().get(position)).getSymbol()) == null) {
							return;

						}

						dataSourceA = (BrokerBranchTrade.BrokerBranchTradeEntry) BrokerData.getInstance().getBranchTrades().get(position);
						if (dataSourceA != null) {
							amounts[0] = dataSourceA.getBuyVolume();
							amounts[1] = dataSourceA.getSellVolume();
							amounts[2] = dataSourceA.getShareRatio();
							amounts[3] = dataSourceA.getAmount();
							amounts[4] = BrokerBranchTrade.getRatio();

						}
						// The static amounts and the flag are set first, so they hold this row's
						// values by the time showContent runs.
						brokerDetailPending = false;
						showContent(8, 1);

					}
					// The flag is reset on every click, so setting ignoreClick swallows just the
					// next click.
					ignoreClick = false;
				}
			};
			holder.itemScroll.getChildAt(0).setOnClickListener(ocl);

			BrokerBranchTrade.BrokerBranchTradeEntry data = (BrokerBranchTrade.BrokerBranchTradeEntry) BrokerData.getInstance().getBranchTrades().get(position);

			// This field is overwritten by every row that is bound, so it holds the last row
			// drawn, not the clicked one.
			currentBrokerKey = data.getSymbol();

			holder.position = position;

			// Every cell is cleared, because a recycled view would otherwise keep the previous
			// row's text.
			if (BrokerBranchCache.getBranch(currentBrokerKey) == null) {

				holder.priceText.setText("");
				holder.buyText.setText("");
				holder.sellText.setText("");
				holder.netText.setText("");
				holder.ratioText.setText("");
				holder.amountText.setText("");
				return view;
			}

			// Volumes are turned into thousands and truncated toward zero, so 2,499 becomes 2 and
			// anything under 1,000 becomes 0 and shows as "0".
			int b = (int) (data.getBuyVolume() / 1000.0);
			int s = (int) (data.getSellVolume() / 1000.0);
			switch (tradeSide) {
			case BUY:
				holder.priceText.setText(b - s == 0 ? "0" : PriceFormatter.formatSignedVolume(stockInfo, b - s, true));
				holder.buyText.setText(b == 0 ? "0" : PriceFormatter.formatVolume(stockInfo, b));
				holder.sellText.setText(s == 0 ? "0" : PriceFormatter.formatVolume(stockInfo, s));

				double percent = 0d;

				// getRatio() is divided by 1000 to match the unit of b and s. For example, b=5,
				// s=2 and ratio=30,000 give 3 / 30 * 100 = 10 percent.
				percent = (Math.abs(b - s) / (double) ((BrokerBranchTrade.getRatio()) / 1000.0)) * 100d;

				holder.netText.setText(PriceFormatter.formatPercent((float) percent, true, false));
				// 佔比
				holder.ratioText.setText(PriceFormatter.formatValue(stockInfo, (float) data.getShareRatio()));
				// 金額
				holder.amountText.setText(PriceFormatter.formatValue(stockInfo, (float) data.getAmount()));
				break;
			case SELL:
				holder.priceText.setText(b - s == 0 ? "0" : PriceFormatter.formatSignedVolume(stockInfo, b - s, true));
				holder.buyText.setText(b == 0 ? "0" : PriceFormatter.formatVolume(stockInfo, b));
				holder.sellText.setText(s == 0 ? "0" : PriceFormatter.formatVolume(stockInfo, s));

				double percents = 0d;

				percents = Math.abs(s - b) / (double) ((BrokerBranchTrade.getRatio()) / 1000.0) * 100;

				holder.netText.setText(PriceFormatter.formatPercent((float) percents, true, false));

				// 佔比
				holder.ratioText.setText(PriceFormatter.formatValue(stockInfo, (float) data.getShareRatio()));
				// 金額
				holder.amountText.setText(PriceFormatter.formatValue(stockInfo, (float) data.getAmount()));
				break;
			// The total case shows buy plus sell and computes its percent from that sum, not from
			// the difference.
			case TOTALBUYSELL:
				holder.priceText.setText(b + s == 0 ? "0" : PriceFormatter.formatVolume(stockInfo, b + s));
				holder.buyText.setText(b == 0 ? "0" : PriceFormatter.formatVolume(stockInfo, b));
				holder.sellText.setText(s == 0 ? "0" : PriceFormatter.formatVolume(stockInfo, s));

				double percentss = 0d;

				percentss = (b + s) / (double) ((BrokerBranchTrade.getRatio()) / 1000.0) * 100;

				holder.netText.setText(PriceFormatter.formatPercent((float) percentss, true, false));

				// 佔比

				holder.ratioText.setText(PriceFormatter.formatValue(stockInfo, (float) data.getShareRatio()));
				// 金額
				holder.amountText.setText(PriceFormatter.formatValue(stockInfo, (float) data.getAmount()));
				break;
			case DIFFBUYSELL:
				// Unlike BUY and SELL, this case shows the net as an unsigned absolute difference.
				holder.priceText.setText(b - s == 0 ? "0" : PriceFormatter.formatVolume(stockInfo, Math.abs(b - s)));
				holder.buyText.setText(b == 0 ? "0" : PriceFormatter.formatVolume(stockInfo, b));
				holder.sellText.setText(s == 0 ? "0" : PriceFormatter.formatVolume(stockInfo, s));
				double percentsss = 0d;

				percentsss = (Math.abs(b - s)) / (double) ((BrokerBranchTrade.getRatio()) / 1000d) * 100;

				holder.netText.setText(PriceFormatter.formatPercent((float) percentsss, true, false));
				// 佔比

				holder.ratioText.setText(PriceFormatter.formatValue(stockInfo, (float) data.getShareRatio()));
				// 金額
				holder.amountText.setText(PriceFormatter.formatValue(stockInfo, (float) data.getAmount()));
				break;
			default:
				break;
			}

			// keep the row's horizontal scroll in step with the header
			if (!Quadetec.isTrendProduct()) {
				ViewGroup linearLayout = (ViewGroup) view;
				// This relies on the row layout having its scrolling view as the first child of
				// the second child.
				View linearLayout2 = ((ViewGroup) linearLayout.getChildAt(1)).getChildAt(0);
				// A recycled row keeps its old scroll offset, so it is moved to the header's
				// offset. It is moved only when the two differ.
				int scrollX = branchListHead.getScrollX();
				if (linearLayout2.getScrollX() != scrollX) {
					linearLayout2.scrollTo(scrollX, 0);
				}
			}
			return view;
		}
	}

	// ---------------- [BranchListAdapter] end ----------------
}
