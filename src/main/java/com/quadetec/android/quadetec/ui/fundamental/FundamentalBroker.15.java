package com.quadetec.android.quadetec.ui.fundamental;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import com.quadetec.android.quadetec.data.brokerbranch.BrokerBranchCache;
import com.quadetec.android.quadetec.data.broker.BrokerData;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.broker.ReportSync;
import com.quadetec.android.quadetec.data.broker2.BrokerCache;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.ta.TASlotData;
import com.quadetec.android.quadetec.ui.util.CrashLogHandler;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.GridViewButton;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import com.quadetec.android.quadetec.ui.util.ListViewItemScroll;
import com.quadetec.android.q98.R;
import java.util.Calendar;
import java.util.Date;

public class FundamentalBroker extends LinearLayout {
 
  int brokerIndex;
  String currentBrokerKey = null;

  public enum BrokerTab {
    Corp_and_Board_Ration,
    Board_Holding,
    Board_Pledge,
    Today_Store,
    Three_Corps,
    Loan_Trading,
    Broker_Buy_Sell,
    Broker_INOUT,
    BrokerBranch_INOUT,
    Main_Analysis,
    Main_Price
  }

  BrokerTab currentTab;


    ListView brokerNameList;
    ListView branchNameList;
  public static String currentDate;
  public static int currentMonth;
  public static String selectedCode;
  public static int selectedIndex;
  // Widget
  TextView titleView;



    PortfolioEntry brokerInfo;
    FinancialStatements brokerData;
    private FinancialStatements.BrokerTradeReport buySellData;

  // Adapters
  BrokerListAdapter detailListAdapter;
  SummaryAdapter summaryAdapter;

  Context context;

  private class RowHolder {
    TextView titleView;
    TextView valueView;
    RadioButton radioButton;
    int position;
  }

  /**
   * Ratios arrive as fractions and are scaled by 100 for display. The second constructor takes
   * strings that are already formatted.
   */
  private class DateRatioItem {
    String date;
    String label;

    public DateRatioItem(FinancialStatements.DayRecord data,
                         String label) {
      this.date = PriceFormatter.format(data.getDate(),
          PriceFormatter.DateFormat.M_D);
      this.percentText = PriceFormatter.format(data.getRatio() * 100,
          true, false);
      this.label = label;
    }

    public DateRatioItem(String date, String label, String percent) {
      this.date = date;
      this.label = label;
      this.percentText = percent;
    }

    String percentText;
  }

  /**
   * Holds two ratios for one month, both scaled to percent, with the date shown as year-month and
   * as month-day.
   */
  private class MonthRatioItem {
    String month;
    String date;
    String firstPercent;
    String secondPercent;

    public MonthRatioItem(FinancialStatements.MonthRecord record) {
      this.month = PriceFormatter.format(record.getDate(),
          PriceFormatter.DateFormat.YYYY_MM);
      this.date = PriceFormatter.format(record.getDate(), PriceFormatter.DateFormat.M_D);
      this.firstPercent = PriceFormatter.format(record.getFirstRatio() * 100.0F, true, false);
      this.secondPercent = PriceFormatter.format(record.getSecondRatio() * 100.0F, true, false);
    }
  }

  private static class StatGroup {
    int index;
    FinancialStatements.StatRecord first;
    FinancialStatements.StatRecord second;
    FinancialStatements.StatRecord third;
  }



  // Date keys are packed as ((year - 1960) << 9) + (month << 5) + day.
  private int weekOffsetDate(Date baseDate, int offset) {
    Calendar c = Calendar.getInstance();
    c.setFirstDayOfWeek(Calendar.MONDAY);
    c.setTime(baseDate);
    // Monday is set as the first day first, so this snaps back to Monday rather than to the
    // locale's start of week.
    c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
    c.add(Calendar.WEEK_OF_YEAR, -offset);

    int year = c.get(Calendar.YEAR), month = c.get(Calendar.MONTH) + 1, day = c
        .get(Calendar.DAY_OF_MONTH);
    Log.d("ss", "daate = " + baseDate);

    // Worked example: 15 March 2020 packs to (60 << 9) + (3 << 5) + 15 = 30720 + 96 + 15 = 30831.
    // Day needs 5 bits and month 4, so keys compare in date order.
    int result = ((year - 1960) << 9) + (month << 5) + day;
    Log.d("ss", "return date =" + result);
    return result;
  }

  /**
   * Same packing as weekOffsetDate, but the week here starts on Sunday, so a Sunday date keys to
   * itself.
   */
  private int toWeekStartKey(Date date) {
    Calendar cal = Calendar.getInstance();
    cal.setFirstDayOfWeek(Calendar.SUNDAY);
    cal.setTime(date);
    cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
    int year = cal.get(Calendar.YEAR), month = cal.get(Calendar.MONTH) + 1, day = cal
        .get(Calendar.DAY_OF_MONTH);

    int result = ((year - 1960) << 9) + (month << 5) + day;
    return result;
  }

  /**
   * Key of day 1 of the month that lies offset months before date.
   */
  private int monthStartKey(Date date, int offset) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    // The month is shifted before the day is set. For example, 31 March minus one month is clamped
    // to February, and day 1 is then taken from February.
    cal.add(Calendar.MONTH, -offset);
    cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
    int year = cal.get(Calendar.YEAR), month = cal.get(Calendar.MONTH) + 1, day = cal
        .get(Calendar.DAY_OF_MONTH);

    int result = ((year - 1960) << 9) + (month << 5) + day;
    return result;
  }

  /**
   * The first day of the week is left at the calendar's locale default here. The "last day" is
   * therefore the day with the highest DAY_OF_WEEK value within that locale's week, not a fixed
   * weekday.
   */
  private int weekEndKey(Date date, int offset) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    cal.add(Calendar.WEEK_OF_YEAR, -offset);
    cal.set(Calendar.DAY_OF_WEEK, cal.getActualMaximum(Calendar.DAY_OF_WEEK));
    int year = cal.get(Calendar.YEAR), month = cal.get(Calendar.MONTH) + 1, day = cal
        .get(Calendar.DAY_OF_MONTH);

    int result = ((year - 1960) << 9) + (month << 5) + day;
    return result;
  }

  /**
   * Key of the last day of the month offset months before date. Shifting first makes
   * getActualMaximum use the target month, for example 29 for February 2024.
   */
  private int monthEndKey(Date date, int offset) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    cal.add(Calendar.MONTH, -offset);
    cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
    int year = cal.get(Calendar.YEAR), month = cal.get(Calendar.MONTH) + 1, day = cal
        .get(Calendar.DAY_OF_MONTH);

    int result = ((year - 1960) << 9) + (month << 5) + day;
    return result;
  }

  /**
   * Maps a Calendar.DAY_OF_WEEK constant to a one-character label. Any other value gives "".
   */
  private String weekdayName(int weekday) {
    switch (weekday) {
    case Calendar.MONDAY:
      return "一";
    case Calendar.TUESDAY:
      return "二";
    case Calendar.WEDNESDAY:
      return "三";
    case Calendar.THURSDAY:
      return "四";
    case Calendar.FRIDAY:
      return "五";
    case Calendar.SATURDAY:
      return "六";
    case Calendar.SUNDAY:
      return "日";
    default:
      return "";
    }
  }



  class HeaderHolder {
    TextView titleView;
    TextView firstView;
    TextView changeView;
    ListViewHeadScroll headScroll;
    ListViewItemScroll itemScroll;
    FontFitTextView cell1, cell2, cell3, cell4, cell5, cell6, cell7, cell8, cell9, cell10, cell11, cell12, cell13;
    GridViewButton gridButton;
    int position;
  }

    private class BranchNameAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Activity mActivity = null;
        private boolean   mHasData = true;

        public BranchNameAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            mActivity = (Activity) context;
        }

        @Override
        public int getCount() {
            // Rows are counted only while the cached branch trade belongs to the stock shown in
            // brokerInfo. Cached data for another exchange or symbol yields an empty list.
            if(BrokerData.BrokerBranchTrade.getCode() != null)
                if(BrokerData.BrokerBranchTrade.getCode().equals(brokerInfo.getExchange())
                        && BrokerData.BrokerBranchTrade.getSymbol().equals(brokerInfo.getSymbol()))
                    return BrokerData.getBranchTrade().getEntries().size();
                else
                    return 0;
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BranchHolder holder;

            // Rows are built in code. Each new row also resizes branchNameList to the row width,
            // which is six times the text size.
            if (convertView == null) {
                convertView = new LinearLayout(mActivity);
                convertView
                        .setLayoutParams(new AbsListView.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT,
                                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
                TextView textView = new TextView(mActivity);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                int height = (int) getResources().getDimension(
                        R.dimen.q98_listview_item_height);
                int width = (int) (getResources().getDimensionPixelSize(
                        R.dimen.q98_text_size)) * 6;
                textView.setLayoutParams(new LinearLayout.LayoutParams(
                        width, height));

                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.q98_text_size));
                textView.setTextColor(0xFFFFFFFF);
                ((ViewGroup) convertView).addView(textView);

                if (branchNameList != null)
                    branchNameList.getLayoutParams().width = width;

                holder = new BranchHolder();
                holder.label = textView;

                convertView.setTag(holder);
            } else {
                holder = (BranchHolder) convertView.getTag();
            }

            // Any failure while binding is logged, and the row is still returned, either blank or
            // with the text it held before.
            try {
                BrokerData.BrokerBranchTrade.BrokerBranchTradeEntry data =
                        (BrokerData.BrokerBranchTrade.BrokerBranchTradeEntry)
                                BrokerData.getBranchTrade().getEntries().get(position);
                currentBrokerKey = data.getSymbol();

                brokerIndex = BrokerBranchCache.getBranch(currentBrokerKey).getRank();

                // The branch name is appended only when the key differs from the broker's rank
                // number and the branch name differs from the broker name. Otherwise the broker
                // name is shown alone.
                if(!currentBrokerKey.equals(String.valueOf(brokerIndex)) && !BrokerCache.getBroker(brokerIndex).getName()
                        .equals(BrokerBranchCache.getBranch(currentBrokerKey).getBranchName())) {
                    holder.label.setText(BrokerCache.getBroker(brokerIndex).getName()
                            + BrokerBranchCache.getBranch(currentBrokerKey).getBranchName());
                } else {
                    holder.label.setText(BrokerCache.getBroker(brokerIndex).getName());
                }


                // Returning false leaves the event unconsumed, so the click and long-click
                // listeners still fire.
                holder.label.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_DOWN) {
                            v.setBackgroundResource(android.R.drawable.list_selector_background);
                        }

                        return false;
                    }
                });

                holder.label.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BranchHolder h = (BranchHolder) v.getTag();

                        TASlotData.setSubChartOnly(true);

                        // The entry is looked up again by position when tapped. It reflects the
                        // branch list at that moment, not at bind time.
                        BrokerData.BrokerBranchTrade.BrokerBranchTradeEntry data =
                                (BrokerData.BrokerBranchTrade.BrokerBranchTradeEntry)
                                        BrokerData.getBranchTrade().getEntries().get(position);
                        currentBrokerKey = data.getSymbol();
                        // The static fields receive the tapped branch key and its rank before the
                        // activity starts, because the activity is launched with no branch data in
                        // the intent.
                        currentDate = currentBrokerKey;
                        currentMonth = BrokerBranchCache.getBranch(currentBrokerKey).getRank();

                        Bundle bundle = new Bundle();
                        bundle.putString("Location", "1" + ":" + "2");
                        Intent intent = new Intent();
                        intent.setClass(context, FragmentTabActivity.class);
                        intent.putExtras(bundle);
                        // NEW_TASK allows starting from a context that is not an Activity.
                        // CLEAR_TOP reuses an existing FragmentTabActivity in the task and drops
                        // the activities above it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                });

                holder.label.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        BranchHolder h = (BranchHolder) v.getTag();

                        TASlotData.setSubChartOnly(true);

                        BrokerData.BrokerBranchTrade.BrokerBranchTradeEntry data =
                                (BrokerData.BrokerBranchTrade.BrokerBranchTradeEntry)
                                        BrokerData.getBranchTrade().getEntries().get(position);
                        currentBrokerKey = data.getSymbol();
                        currentDate = currentBrokerKey;
                        currentMonth = BrokerBranchCache.getBranch(currentBrokerKey).getRank();

                        Bundle bundle = new Bundle();
                        bundle.putString("Location", "1" + ":" + "2");
                        Intent intent = new Intent();
                        intent.setClass(context, FragmentTabActivity.class);
                        intent.putExtras(bundle);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);

                        return false;
                    }
                });
            } catch (Exception e) {
                CrashLogHandler crashHandler = new CrashLogHandler();
                crashHandler.writeLogFile(new Exception("***** [Bug#17032]ListBranchNameAdapter.getView()", e));
            }

            return convertView;
        }

        class BranchHolder {
            TextView label;
        }
    }

  private class BrokerNameAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Activity mActivity = null;

    class ItemHolder {
      TextView label;
    }

    ItemHolder holder;

    private boolean mHasData = true;

    public BrokerNameAdapter(Context context) {
      mInflater = LayoutInflater.from(context);
      mActivity = (Activity) context;
    }

    @Override
    public int getCount() {
      // When a refresh is pending and no trades are loaded, the list shows no rows.
      if (FundamentalFragment.needsRefresh && buySellData.getTrades().size() == 0) {
        return 0;
      }

      return buySellData.getTrades().size();
    }

    @Override
    public Object getItem(int position) {
      return position;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      // Rows are built in code. Each new row also sets brokerNameList to the row width, which is
      // four times the text size.
      if (convertView == null) {
        convertView = new LinearLayout(mActivity);
        convertView
            .setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView textView = new TextView(mActivity);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        int width = (int) (getResources().getDimension(
            R.dimen.q98_text_size) * 4);
        int height = (int) getResources().getDimension(
            R.dimen.q98_listview_item_height);
        textView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
            .getDimension(R.dimen.q98_text_size));
        ((ViewGroup) convertView).addView(textView);

        if (brokerNameList != null)
          brokerNameList.getLayoutParams().width = width;

        holder = new ItemHolder();
        holder.label = textView;
        convertView.setTag(holder);
      } else {
        holder = (ItemHolder) convertView.getTag();
      }

      holder.label.setText(((FinancialStatements.BrokerTradeReport.BrokerTrade) buySellData.getTrades().get(position))
          .getBroker().getName());
      holder.label.setTextColor(0xFFFFFFFF);

      OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
          // The click reads the report for the current buy/sell and quantity selection, not
          // buySellData. The position is valid only while that report lists trades in the same
          // order as this adapter.
          if(brokerData.getTradeReport(FundamentalFragment.buySell, FundamentalFragment.quantity).getTrades().size() > 0) {

            // The ratio sync for the chosen broker runs before BrokerList starts.
            ReportSync.syncRatio(((FinancialStatements.BrokerTradeReport.BrokerTrade) brokerData
                .getTradeReport(FundamentalFragment.buySell, FundamentalFragment.quantity)
                .getTrades().get(position)).getBroker(), brokerInfo);

            // The broker name is published statically for use after the new screen opens.
            selectedCode = ((FinancialStatements.BrokerTradeReport.BrokerTrade) brokerData
                .getTradeReport(FundamentalFragment.buySell, FundamentalFragment.quantity)
                .getTrades().get(position)).getBroker().getName();

            Bundle bundle = new Bundle();
            // The stock is passed to BrokerList by display name and key only.
            bundle.putString("stock_name", brokerInfo.getDisplayName());
            bundle.putString("stock_id", brokerInfo.getKey());

            context.startActivity(new Intent(context, BrokerList.class).putExtras(bundle));
          }
        }
      };

      holder.label.setOnClickListener(clickListener);

      return convertView;
    }
  }

}
