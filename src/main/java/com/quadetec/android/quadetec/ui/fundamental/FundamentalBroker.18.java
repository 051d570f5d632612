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

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.branch.BranchData.BranchEntry;
import com.quadetec.android.quadetec.data.broker.BrokerData;
import com.quadetec.android.quadetec.data.broker.model.Amount;
import com.quadetec.android.quadetec.data.broker.model.DayRecord;
import com.quadetec.android.quadetec.data.broker.model.DayStat;
import com.quadetec.android.quadetec.data.broker.model.TradeSide;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.PriceFormatter.DateFormat;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import com.quadetec.android.quadetec.ui.util.ListViewItemScroll;
import com.quadetec.android.q98.R;
import java.util.ArrayList;

/**
 * Shows the branch deal list for one commodity. It keeps the scrolling columns of every row
 * aligned with the header.
 */
public class FundamentalBroker extends LinearLayout {

    ArrayList<BranchEntry> items = new ArrayList<BranchEntry>();
    Context context;

    /**
     * Static, so the value is shared by every instance.
     */
    public static String selectedCode;

    BrokerTab currentTab;

    ListViewHeadScroll branchDealHeadScroll;
    ListView branchDealListView;

    CommodityRepository stockInfo;
    TradeSide tradeSide = TradeSide.BUY;
    boolean branchInitialized;
    private boolean scrolling;

    private int itemHeight;

    private boolean empty = true;

    private class RadioItemHolder {
        TextView titleView;
        TextView valueView;
        RadioButton radioButton;
        int index;
    }

    private class DailyEntry {
        String yearMonth;
        String date;
        String rateText;
        String changeText;
        
        public DailyEntry(DayStat day) {
        	yearMonth = PriceFormatter.format(day.getDate(), DateFormat.YYYY_MM);
        	date = PriceFormatter.format(day.getDate(), DateFormat.M_D);
        	// Rate and change are fractions shown as percents, so 0.0123 is formatted from 1.23.
        	rateText = PriceFormatter.format(day.getRate() * 100.0F, true, false);
        	changeText = PriceFormatter.format(day.getChange() * 100.0F, true, false);
        }
    }

    private static class BrokerRecord {
    	Amount first;
    	Amount second;
    	Amount third;
    	int count;
    }

    public enum BrokerTab {Corp_and_Board_Ration, Board_Holding, Board_Pledge, Today_Store, Three_Corps, Loan_Trading, Broker_Buy_Sell, Broker_INOUT, BrokerBranch_INOUT, Main_Analysis, Main_Price}

    private class DateRatioItem {
        String date;
        String label;
        String percentText;

        public DateRatioItem(DayRecord record, String label) {
            date = PriceFormatter.format(record.getDate(), DateFormat.M_D);
            percentText = PriceFormatter.format(record.getRatio() * 100.0F, true, false);
            this.label = label;
        }

        public DateRatioItem(String date, String label, String percentText) {
            this.date = date;
            this.label = label;
            this.percentText = percentText;
        }
    }

    private class BranchAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public BranchAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Rows appear only when data is loaded and the overview's day count matches the
            // requested period, so a response for another period shows an empty list instead of
            // stale rows.
            if (empty || BrokerData.BrokerBranchOverview.getDays() != BrokerData.BrokerBranchOverview.getPeriod()) return 0;
            return BrokerData.getBrokerBranchOverview().getEntries().size();
        }

        @Override
        public Object getItem(int pos) {
            return null;
        }

        @Override
        public long getItemId(int pos) {
            return 0;
        }



        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fa_listitem_branch, null);

                //變數設定
                holder = new ViewHolder();

                holder.nameView = (FontFitTextView) convertView.findViewById(R.id.fa_textview01);
                holder.buyView = (FontFitTextView) convertView.findViewById(R.id.fa_textview02);
                holder.sellView = (FontFitTextView) convertView.findViewById(R.id.fa_textview03);
                holder.netView = (FontFitTextView) convertView.findViewById(R.id.fa_textview04);
                holder.percentView = (FontFitTextView) convertView.findViewById(R.id.fa_textview05);
                holder.extraView1 = (FontFitTextView) convertView.findViewById(R.id.fa_textview06);
                holder.extraView2 = (FontFitTextView) convertView.findViewById(R.id.fa_textview07);

                //右邊資料 itemScroll
                holder.scrollView = (ListViewItemScroll) convertView.findViewById(R.id.linear_item_scroll);
                holder.scrollView.setListView(branchDealListView);
                holder.scrollView.setListViewHeadScroll(branchDealHeadScroll);
                holder.scrollView.setOnScrollListener(new ListViewItemScroll.ItemScrollListener() {

                    @Override
                    public void onScrolled(int deltaXReference, int deltaXPending, int firstVisiblePosition, int visibleItemCount) {
                    }

                    @Override
                    public void onScrollStateChanged(ListViewItemScroll view, int scrollState) {

                        if (scrollState == 0) {
                            scrolling = true;
                        } else if (scrollState == 2) {
                            scrolling = false;
                        }
                    }

                    @Override
                    public void onScrollEnd() {}
                });

                //先取得螢幕寬
                int screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();

                //第一欄的寬度
                int dateWidth = (int)(5 * getResources().getDimension(R.dimen.q98_text_size));

                //其他部分的寬再平分
                int otherWidth = (screenWidth - dateWidth) / 3;

                //設定高度
                itemHeight = LayoutParams.MATCH_PARENT;

                //設定Layout的長度
                holder.scrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
                // Widths are set only when a row is inflated, so recycled rows keep the widths
                // from their first layout.
                holder.nameView.setLayoutParams(new LinearLayout.LayoutParams(dateWidth, LayoutParams.MATCH_PARENT));
                holder.buyView.setLayoutParams(new LinearLayout.LayoutParams(otherWidth, LayoutParams.MATCH_PARENT));
                holder.sellView.setLayoutParams(new LinearLayout.LayoutParams(otherWidth, LayoutParams.MATCH_PARENT));
                holder.netView.setLayoutParams(new LinearLayout.LayoutParams(otherWidth, LayoutParams.MATCH_PARENT));
                holder.percentView.setLayoutParams(new LinearLayout.LayoutParams(otherWidth, LayoutParams.MATCH_PARENT));

                // Only five columns are used, so the two extra views stay hidden.
                holder.extraView1.setVisibility(android.view.View.GONE);
                holder.extraView2.setVisibility(android.view.View.GONE);

                //set tag
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            //設定顯示
            holder.nameView.setVisibility(android.view.View.VISIBLE);

            // The entry list must hold this subclass, and the position must stay below the size
            // getCount returned.
            BrokerData.BrokerBranchOverview.BrokerBranchOverviewEntry data = (BrokerData.BrokerBranchOverview.BrokerBranchOverviewEntry) BrokerData.getBrokerBranchOverview().getEntries().get(position);

            holder.nameView.setText(PriceFormatter.formatPrice(stockInfo, (float) data.getPrice()));            

            // Until the branch view is initialized, every row bind re-reads the side from the
            // stored sort order, so it follows that order rather than any earlier value.
            if (!branchInitialized) {
            	tradeSide = BrokerData.BrokerBranchSort.getSortOrder();
            }

            // 張數 (以千為單位)
            int buyVolume = (int) (data.getBuyVolume() / 1000.0);
            int sellVolume = (int) (data.getSellVolume() / 1000.0);

            // The first column changes with the side: the total for TOTALBUYSELL, |sell − buy| for
            // DIFFBUYSELL, and the signed buy − sell for BUY and SELL. The second and third
            // columns always show buy and sell lots.
            switch (tradeSide) {
                case TOTALBUYSELL: {
                    int total = buyVolume + sellVolume;
                    // Zero is written as a literal "0" instead of going through the formatter.
                    holder.buyView.setText(total == 0 ? "0" : PriceFormatter.formatVolume(stockInfo, total));
                    holder.sellView.setText(buyVolume == 0 ? "0" : PriceFormatter.formatVolume(stockInfo, buyVolume));
                    holder.netView.setText(sellVolume == 0 ? "0" : PriceFormatter.formatVolume(stockInfo, sellVolume));
                    // Percent is the lot count over the ratio scaled down by 1000. For example, a
                    // total of 50 lots against a ratio of 100,000 gives 50 / 100 × 100 = 50.
                    holder.percentView.setText(PriceFormatter.format((float) ((double) total / (BrokerData.BrokerBranchOverview.getRatio() / 1000.0) * 100.0), true, false));
                    break;
                }
                case DIFFBUYSELL: {
                    int diff = sellVolume - buyVolume;
                    holder.buyView.setText(Math.abs(diff) == 0 ? "0" : PriceFormatter.formatVolume(stockInfo, Math.abs(diff)));
                    holder.sellView.setText(buyVolume == 0 ? "0" : PriceFormatter.formatVolume(stockInfo, buyVolume));
                    holder.netView.setText(sellVolume == 0 ? "0" : PriceFormatter.formatVolume(stockInfo, sellVolume));
                    holder.percentView.setText(PriceFormatter.format((float) ((double) Math.abs(buyVolume - sellVolume) / (BrokerData.BrokerBranchOverview.getRatio() / 1000.0) * 100.0), true, false));
                    break;
                }
                case BUY: {
                    int net = buyVolume - sellVolume;
                    holder.buyView.setText(net == 0 ? "0" : PriceFormatter.formatSignedVolume(stockInfo, net, true));
                    holder.sellView.setText(buyVolume == 0 ? "0" : PriceFormatter.formatVolume(stockInfo, buyVolume));
                    holder.netView.setText(sellVolume == 0 ? "0" : PriceFormatter.formatVolume(stockInfo, sellVolume));
                    // BUY and SELL both use the absolute net, so the percent is never negative
                    // even when the signed net is.
                    holder.percentView.setText(PriceFormatter.format((float) ((double) Math.abs(net) / (BrokerData.BrokerBranchOverview.getRatio() / 1000.0) * 100.0), true, false));
                    break;
                }
                case SELL: {
                    int net = buyVolume - sellVolume;
                    holder.buyView.setText(net == 0 ? "0" : PriceFormatter.formatSignedVolume(stockInfo, net, true));
                    holder.sellView.setText(buyVolume == 0 ? "0" : PriceFormatter.formatVolume(stockInfo, buyVolume));
                    holder.netView.setText(sellVolume == 0 ? "0" : PriceFormatter.formatVolume(stockInfo, sellVolume));
                    holder.percentView.setText(PriceFormatter.format((float) ((double) Math.abs(sellVolume - buyVolume) / (BrokerData.BrokerBranchOverview.getRatio() / 1000.0) * 100.0), true, false));
                    break;
                }
                default:
                    break;
            }

            // Recycled rows may hold an old offset, so each bound row is moved to the header's
            // scroll position. In trend products the row's second child scrolls in a posted
            // runnable. Otherwise the first child of that second child scrolls at once.
            if (Quadetec.isTrendProduct()) {
            	View child = ((ViewGroup) convertView).getChildAt(1);
            	
                final int x = branchDealHeadScroll.getScrollX();
                final View target = child;

                if (target.getScrollX() != x) {
                	target.post(new Runnable() {
                		@Override
                		public void run() {
                			target.scrollTo(x, 0);
                		}
                	});
                }
            } else {
            //捲到同步的位置
                View child = ((ViewGroup)((ViewGroup) convertView).getChildAt(1)).getChildAt(0);
                final int scrollX = branchDealHeadScroll.getScrollX();

                if (child.getScrollX() != scrollX) {
                    child.scrollTo(scrollX, 0);
                }
            }

            return convertView;
        }

        class ViewHolder {
            FontFitTextView nameView;
            FontFitTextView buyView;
            FontFitTextView sellView;
            FontFitTextView netView;
            FontFitTextView percentView;
            FontFitTextView extraView1;
            FontFitTextView extraView2;

            ListViewItemScroll scrollView;
        }
    }
}
