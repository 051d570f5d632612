package com.quadetec.android.quadetec.ui.fundamental;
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
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.quote.BrokerData;
import com.quadetec.android.quadetec.data.quote.BrokerData.BranchDaily.Entry;
import com.quadetec.android.quadetec.data.quote.model.Amount;
import com.quadetec.android.quadetec.data.quote.model.DayRecord;
import com.quadetec.android.quadetec.data.quote.model.DayStat;
import com.quadetec.android.quadetec.data.quote.model.TradeSide;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import com.quadetec.android.quadetec.ui.util.ListViewItemScroll;
import com.quadetec.android.q98.AppResources;

public class FundamentalBroker extends LinearLayout {

	CommodityRepository stockInfo;
	PortfolioEntry brokerInfo;

	// Branch
	ListView branchDaysListView;
	ListViewHeadScroll branchDaysHeadScroll;
	private boolean scrolling;

	// Header
	TextView headerLabel;
	Context context;
	/**
	 * Rows show buy-side figures until another trade side is chosen.
	 */
	TradeSide tradeSide = TradeSide.BUY;
	private boolean empty = true;
	/**
	 * This array is static, so every instance reads and writes the same totals.
	 */
	public static double[] amounts = new double[5];
	public static boolean brokerDetailPending = true;
	public static String selectedCode;

	public enum BrokerTab {
		Corp_and_Board_Ration, Board_Holding, Board_Pledge, Today_Store, Three_Corps, Loan_Trading, Broker_Buy_Sell, Broker_INOUT, BrokerBranch_INOUT, Main_Analysis, Main_Price
	}

	BrokerTab currentTab;

	private static class BrokerRecord {
		int count;
		Amount first, second, third;
	}

	private class RowHolder {
		int position;
		TextView titleView;
		RadioButton radioButton;
		TextView valueView;
	}

	private class DailyEntry {
		String yearMonth, date, rateText, changeText;

		public DailyEntry(DayStat info) {
			yearMonth = PriceFormatter.formatDate(info.getDate(),
					PriceFormatter.DatePattern.YYYY_MM);
			date = PriceFormatter.formatDate(info.getDate(),
					PriceFormatter.DatePattern.M_D);
			// The rate and change are fractions, so they are scaled to percent. For example,
			// 0.0125 shows as 1.25%.
			rateText = PriceFormatter.formatPercent(info.getRate() * 100.0F,
					true, false);
			changeText = PriceFormatter.formatPercent(
					info.getChange() * 100.0F, true, false);
		}
	}

	private class DateRatioItem {
		String date, percentText, label;

		/**
		 * This constructor takes its date and percent from a DayRecord. The other constructor
		 * takes already formatted strings.
		 */
		public DateRatioItem(DayRecord recrod, String label) {
			date = PriceFormatter.formatDate(recrod.getDate(),
					PriceFormatter.DatePattern.M_D);
			percentText = PriceFormatter.formatPercent(
					recrod.getRatio() * 100.0F, true, false);
			this.label = label;
		}

		public DateRatioItem(String date, String label, String percent) {
			this.date = date;
			this.label = label;
			this.percentText = percent;
		}

	}

	// Broker branch Daily
	private class BrokerListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public BrokerListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Row count is entries.size() plus one extra totals row, but only when there are at least
		 * two entries. For example, 3 entries give 4 rows with the totals last, 1 entry gives 1
		 * row, and 0 entries give 0 rows.
		 */
		@Override
		public int getCount() {
			// While brokerDetailPending is set, rows appear only if the daily data's code matches
			// brokerInfo's exchange. Otherwise the loaded branch id must match the requested
			// branch id. A mismatch means the data is for another request, so the list stays
			// empty.
			if (brokerDetailPending) {
				if (empty
						|| !BrokerData.getBrokerBranchDaily().getCode()
								.equals(brokerInfo.getExchange()))
					return 0;
				else {
					return BrokerData.getBrokerBranchDaily().getEntries()
							.size() <= 1 ? BrokerData.getBrokerBranchDaily()
							.getEntries().size() : BrokerData
							.getBrokerBranchDaily().getEntries().size() + 1;
				}

			} else {
				if (empty
						|| !BrokerData.getBrokerBranchDaily().getBranch().getId()
								.equals(BrokerData.getBrokerBranchDaily()
										.getBranchId()))
					return 0;
				else {
					return BrokerData.getBrokerBranchDaily().getEntries()
							.size() <= 1 ? BrokerData.getBrokerBranchDaily()
							.getEntries().size() : BrokerData
							.getBrokerBranchDaily().getEntries().size() + 1;
				}

			}

		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ItemHolder itemHolder;
			final View view;
			if (convertView == null) {
				view = inflater.inflate(
						AppResources.LayoutRes.fa_listitem_branch, null);
				itemHolder = new ItemHolder();
				itemHolder.nameView = (FontFitTextView) view
						.findViewById(AppResources.IdRes.fa_textview01);
				itemHolder.netView = (FontFitTextView) view
						.findViewById(AppResources.IdRes.fa_textview02);
				itemHolder.buyView = (FontFitTextView) view
						.findViewById(AppResources.IdRes.fa_textview03);
				itemHolder.sellView = (FontFitTextView) view
						.findViewById(AppResources.IdRes.fa_textview04);
				itemHolder.percentView = (FontFitTextView) view
						.findViewById(AppResources.IdRes.fa_textview05);
				itemHolder.amountView = (FontFitTextView) view
						.findViewById(AppResources.IdRes.fa_textview06);
				itemHolder.ratioView = (FontFitTextView) view
						.findViewById(AppResources.IdRes.fa_textview07);

				// The name column is five text sizes wide, and the rest of the screen is split
				// into thirds. For example, a 1080 px screen with a 40 px text size gives a 200 px
				// name and 293 px cells. The remaining cells lie beyond the screen and are reached
				// by horizontal scrolling.
				int screenWidth = ((Activity) context).getWindowManager()
						.getDefaultDisplay().getWidth();
				int nameWidth = (int) (getResources().getDimension(
						AppResources.DimenRes.q98_text_size) * 5.0F);

				int cellWidth = (screenWidth - nameWidth) / 3;

				itemHolder.itemScroll = (ListViewItemScroll) view
						.findViewById(AppResources.IdRes.linear_item_scroll);
				// The row scroller is tied to the list and the header scroller so that a
				// horizontal drag on one row can be shared with the header and the other rows.
				itemHolder.itemScroll
						.setBackgroundResource(android.R.drawable.list_selector_background);
				itemHolder.itemScroll.setListView(branchDaysListView);
				itemHolder.itemScroll.setListViewHeadScroll(branchDaysHeadScroll);
				itemHolder.itemScroll
						.setOnScrollListener(new ListViewItemScroll.ItemScrollListener() {
							@Override
							public void onScrollStateChanged(
									ListViewItemScroll listViewItemScroll,
									int state) {
								if (state == 0) {

									scrolling = true;
								} else if (state == 2)
									scrolling = false;
							}

							@Override
							public void onScrollEnd() {
							}

							@Override
							public void onScrolled(int first, int second,
									int third, int fourth) {
							}
						});

				// This listener is built once per inflated view. It uses the position passed in
				// when the view was created.
				OnClickListener listenr = new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clicks on the totals row are ignored because it has no entry.
						if (BrokerData.getBrokerBranchDaily().getEntries()
								.size() != position) {
							Entry entry = (Entry) BrokerData
									.getBrokerBranchDaily().getEntries()
									.get(position);
							PortfolioEntry code = BrokerData
									.getBrokerBranchDaily().getCurrentCode2();
							BrokerData.refreshBrokerBranchOverview(
									BrokerData.getCurrentBranch(), code,
									entry.getSequence());
							showContent(8, 2);
						}

					}
				};
				itemHolder.nameView.setOnClickListener(listenr);
				itemHolder.itemScroll.getChildAt(0).setOnClickListener(listenr);
				itemHolder.itemScroll.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

				itemHolder.nameView.setLayoutParams(new LayoutParams(
						nameWidth, LayoutParams.MATCH_PARENT));
				itemHolder.netView.setLayoutParams(new LayoutParams(cellWidth,
						LayoutParams.MATCH_PARENT));
				itemHolder.buyView.setLayoutParams(new LayoutParams(cellWidth,
						LayoutParams.MATCH_PARENT));
				itemHolder.sellView.setLayoutParams(new LayoutParams(cellWidth,
						LayoutParams.MATCH_PARENT));
				itemHolder.percentView.setLayoutParams(new LayoutParams(
						cellWidth, LayoutParams.MATCH_PARENT));
				itemHolder.amountView.setLayoutParams(new LayoutParams(
						cellWidth, LayoutParams.MATCH_PARENT));
				itemHolder.ratioView.setLayoutParams(new LayoutParams(cellWidth,
						LayoutParams.MATCH_PARENT));
				// The holder is cached on the view, so recycled rows skip the inflate and lookups
				// and only rebind their values.
				view.setTag(itemHolder);
			} else {
				view = convertView;
				itemHolder = (ItemHolder) view.getTag();
			}
			itemHolder.nameView.setVisibility(View.VISIBLE);
			int buyValue = 0;
			int sellValue = 0;
			double total = 0;
			double buyAmount = 0;
			double sellAmount = 0;

			// A position equal to entries.size() is the totals row that getCount adds. Every other
			// position maps directly to an entry.
			if (position != BrokerData.getBrokerBranchDaily().getEntries()
					.size()) {
				Entry item = (Entry) BrokerData.getBrokerBranchDaily()
						.getEntries().get(position);
				int sequence = item.getSequence();
				itemHolder.nameView.setText(PriceFormatter
						.formatBranchName(sequence));
				// Volumes are shown in thousands and truncated. For example, 15800 becomes 15.
				buyValue = (int) (item.getBuyVolume() / 1000.0);
				sellValue = (int) (item.getSellVolume() / 1000.0);
				total = item.getTotalVolume() / 1000.0;
				buyAmount = item.getBuyAmount();
				sellAmount = item.getSellAmount();
			} else {
				itemHolder.nameView.setText("總合");
				// The totals row reads the shared static amounts array: 0 buy volume, 1 sell
				// volume, 2 buy amount, 3 sell amount, 4 total volume. The cast happens before the
				// integer division, so 12345.6 becomes 12345 and then 12.
				buyValue = (int) amounts[0] / 1000;
				sellValue = (int) amounts[1] / 1000;
				total = amounts[4] / 1000.0;
				buyAmount = amounts[2];
				sellAmount = amounts[3];
			}
			switch (tradeSide) {
			case BUY:
				itemHolder.netView
						.setText((buyValue - sellValue) == 0 ? "0"
								: PriceFormatter.formatSignedVolume(stockInfo,
										buyValue - sellValue, true));
				itemHolder.buyView
						.setText(buyValue == 0 ? "0" : PriceFormatter
								.formatVolume(stockInfo, buyValue));
				itemHolder.sellView
						.setText(sellValue == 0 ? "0" : PriceFormatter
								.formatVolume(stockInfo, sellValue));
				// The percentage is the net volume over the total volume. With buy 30, sell 10 and
				// total 80, it shows 25%.
				itemHolder.percentView.setText(PriceFormatter.formatPercent(
						(float) (Math.abs(buyValue - sellValue) / total) * 100.0F,
						true, false));
				itemHolder.amountView.setText(PriceFormatter.formatPrice(
						stockInfo, (float) buyAmount));
				itemHolder.ratioView.setText(PriceFormatter.formatPrice(
						stockInfo, (float) sellAmount));
				break;
			case SELL:
				itemHolder.netView
						.setText((buyValue - sellValue) == 0 ? "0"
								: PriceFormatter.formatSignedVolume(stockInfo,
										buyValue - sellValue, true));
				itemHolder.buyView
						.setText(buyValue == 0 ? "0" : PriceFormatter
								.formatVolume(stockInfo, buyValue));
				itemHolder.sellView
						.setText(sellValue == 0 ? "0" : PriceFormatter
								.formatVolume(stockInfo, sellValue));
				itemHolder.percentView.setText(PriceFormatter.formatPercent(
						(float) (Math.abs(sellValue - buyValue) / total) * 100.0F,
						true, false));
				itemHolder.amountView.setText(PriceFormatter.formatPrice(
						stockInfo, (float) buyAmount));
				itemHolder.ratioView.setText(PriceFormatter.formatPrice(
						stockInfo, (float) sellAmount));
				break;
			// This mode shows buy plus sell in the net column instead of a signed difference.
			case TOTALBUYSELL:
				itemHolder.netView
						.setText((buyValue + sellValue) == 0 ? "0"
								: PriceFormatter.formatVolume(stockInfo,
										(buyValue + sellValue)));
				itemHolder.buyView
						.setText(buyValue == 0 ? "0" : PriceFormatter
								.formatVolume(stockInfo, buyValue));
				itemHolder.sellView
						.setText(sellValue == 0 ? "0" : PriceFormatter
								.formatVolume(stockInfo, sellValue));
				itemHolder.percentView.setText(PriceFormatter.formatPercent(
						(float) (Math.abs(buyValue + sellValue) / total) * 100.0F,
						true, false));

				itemHolder.amountView.setText(PriceFormatter.formatPrice(
						stockInfo, (float) buyAmount));
				itemHolder.ratioView.setText(PriceFormatter.formatPrice(
						stockInfo, (float) sellAmount));
				break;
			// This mode shows the unsigned gap between buy and sell, so the sign of the net is
			// dropped.
			case DIFFBUYSELL:
				itemHolder.netView
						.setText((Math.abs(sellValue - buyValue)) == 0 ? "0"
								: PriceFormatter.formatVolume(stockInfo,
										Math.abs(sellValue - buyValue)));
				itemHolder.buyView
						.setText(buyValue == 0 ? "0" : PriceFormatter
								.formatVolume(stockInfo, buyValue));
				itemHolder.sellView
						.setText(sellValue == 0 ? "0" : PriceFormatter
								.formatVolume(stockInfo, sellValue));
				itemHolder.percentView.setText(PriceFormatter.formatPercent(
						(float) (Math.abs(buyValue - sellValue) / total) * 100.0F,
						true, false));
				itemHolder.amountView.setText(PriceFormatter.formatPrice(
						stockInfo, (float) buyAmount));
				itemHolder.ratioView.setText(PriceFormatter.formatPrice(
						stockInfo, (float) sellAmount));
				break;
			default:
				break;
			}

			// Keep the row's horizontal scroll in line with the header
			final View scrollView = ((ViewGroup) view).getChildAt(1);
			// Recycled rows may keep an old horizontal offset, so they are moved to the header's
			// offset. The scroll is posted so that it runs after the row has been laid out.
			final int x = branchDaysHeadScroll.getScrollX();
			if (scrollView.getScrollX() != x) {
				scrollView.post(new Runnable() {
					@Override
					public void run() {
						scrollView.scrollTo(x, 0);
					}
				});
			}
			return view;
		}

		/**
		 * These are the cached views for one branch row. nameView stays fixed, and the other cells
		 * sit inside itemScroll.
		 */
		class ItemHolder {
			FontFitTextView nameView, netView, buyView, sellView, percentView,
					amountView, ratioView;
			ListViewItemScroll itemScroll;
		}

	}
}
