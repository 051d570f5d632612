package com.quadetec.android.quadetec.ui.fundamental;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.broker.FundamentalSnapshot;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.ViewUtils;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;

/**
 * Layout showing two three-row history tables and a four-value ratio summary, all read from
 * boardView. Each fill method styles the cells differently depending on
 * Quadetec.isTrendProduct().
 */
public class FundamentalBroker extends LinearLayout {
   
   /**
    * Static, so a single value is shared by every instance of this view.
    */
   public static String selectedBrokerCode;
   
   public enum BrokerTab {
      Corp_and_Board_Ration, Board_Holding, Board_Pledge, Today_Store, Three_Corps, Loan_Trading, Broker_Buy_Sell, Broker_INOUT, BrokerBranch_INOUT, Main_Analysis, Main_Price
   }
   
   BrokerTab currentTab;
   FundamentalSnapshot brokerData;
   View boardView;
   ArrayList<DateRatioItem> dateRatioItems;
   
   private class BrokerRow {
      String monthText, brokerName, percent;
      
      public BrokerRow(FundamentalSnapshot.DayRecord record) {
         monthText = PriceFormatter.formatDate(record.getDate(), PriceFormatter.DateFormat.YYYY_MM);
         brokerName = PriceFormatter.formatName(stockInfo, record.getCode());
         // The ratio is scaled by 100 before formatting, so 0.1234 is passed as 12.34.
         percent = PriceFormatter.formatPercent(record.getRatio() * 100.0F, true, false);
      }
   }
   
   private class DailyEntry {
      String date, label, rateText, changeText;
      
      /**
       * label (YYYY_MM) is shown in the first table, while date (M_D) feeds summary slot 3.
       */
      public DailyEntry(FundamentalSnapshot.DayStat dayStat) {
         label = PriceFormatter.formatDate(dayStat.getDate(), PriceFormatter.DateFormat.YYYY_MM);
         date = PriceFormatter.formatDate(dayStat.getDate(), PriceFormatter.DateFormat.M_D);
         rateText = PriceFormatter.formatPercent(dayStat.getRate() * 100.0F, true, false);
         changeText = PriceFormatter.formatPercent(dayStat.getChange() * 100.0F, true, false);
      }
   }
   
   private class DateRatioItem {
      String date, label, percentText;
      
      public DateRatioItem(FundamentalSnapshot.DayRecord rec, String labelStr) {
         date = PriceFormatter.formatDate(rec.getDate(), PriceFormatter.DateFormat.M_D);
         percentText = PriceFormatter.formatPercent(rec.getRatio() * 100.0F, true, false);
         label = labelStr;
      }
      
      /**
       * Used to copy or assemble a summary slot from already formatted strings.
       */
      public DateRatioItem(String dateStr, String labelStr, String percentStr) {
         date = dateStr;
         label = labelStr;
         percentText = percentStr;
      }
   }
   
   /**
    * Fills the three-row table from getBrokerHistory. At most three records are shown, and the
    * last one always sits in row 2.
    */
   private void fillSecondTable() {
      TextView[][] tvVGs = new TextView[3][3];
      tvVGs[2][0] = (TextView) boardView.findViewById(AppResources.IdRes.textview2_1);
      tvVGs[2][1] = (TextView) boardView.findViewById(AppResources.IdRes.textview2_2);
      tvVGs[2][2] = (TextView) boardView.findViewById(AppResources.IdRes.textview2_3);
      tvVGs[1][0] = (TextView) boardView.findViewById(AppResources.IdRes.textview2_4);
      tvVGs[1][1] = (TextView) boardView.findViewById(AppResources.IdRes.textview2_5);
      tvVGs[1][2] = (TextView) boardView.findViewById(AppResources.IdRes.textview2_6);
      tvVGs[0][0] = (TextView) boardView.findViewById(AppResources.IdRes.textview2_7);
      tvVGs[0][1] = (TextView) boardView.findViewById(AppResources.IdRes.textview2_8);
      tvVGs[0][2] = (TextView) boardView.findViewById(AppResources.IdRes.textview2_9);
      // Array row 0 holds the views textview2_7 to _9 and row 2 holds textview2_1 to _3.
      // emptyRowNumber is 3 with no records, 0 with exactly three, and negative with more than
      // three.
      int needFilledSize = brokerData.getBrokerHistory().getRecords().size(), needFilledIdx = needFilledSize - 1, emptyRowNumber = 3 - needFilledSize;
      // Every cell is reset to "----" first so rows that receive no record keep none of the text
      // or colour from an earlier call. On trend products the reset also applies the
      // black-background, white-text style.
      for (int nullIdx = 0; nullIdx < 3; nullIdx++) {
         if (!Quadetec.isTrendProduct()) {
            tvVGs[nullIdx][0].setTextColor(Color.BLACK);
            tvVGs[nullIdx][0].setText("----");
            tvVGs[nullIdx][1].setTextColor(Color.BLACK);
            tvVGs[nullIdx][1].setText("----");
            tvVGs[nullIdx][2].setTextColor(Color.BLACK);
            tvVGs[nullIdx][2].setText("----");
         } else {
            tvVGs[nullIdx][0].setText("----");
            tvVGs[nullIdx][1].setText("----");
            tvVGs[nullIdx][2].setText("----");
            styleTextView(tvVGs[nullIdx][0], false);
            styleTextView(tvVGs[nullIdx][1], false);
            styleTextView(tvVGs[nullIdx][2], false);
         }
      }
      if (emptyRowNumber < 0) {
         // the newest three records fill the rows from the bottom up
         for (int tvRowIdx = 2; tvRowIdx >= 0; tvRowIdx--) {
            BrokerRow r = new BrokerRow((FundamentalSnapshot.DayRecord) brokerData.getBrokerHistory().getRecords().get(needFilledIdx));
            if (!Quadetec.isTrendProduct()) {
               // Trend products skip every colour call here, so filled cells keep the
               // white-on-black style set by the reset loop.
               tvVGs[tvRowIdx][0].setTextColor(getResources().getColor(AppResources.ColorRes.q98_stockname_color));
            }
            tvVGs[tvRowIdx][0].setText(r.monthText);
            tvVGs[tvRowIdx][1].setText(r.brokerName);
            tvVGs[tvRowIdx][2].setText(r.percent);
            if (!Quadetec.isTrendProduct()) {
               tvVGs[tvRowIdx][1].setTextColor(ColorPalette.neutralColorAlt);
               tvVGs[tvRowIdx][2].setTextColor(ColorPalette.neutralColorAlt);
            }
            needFilledIdx--;
         }
      } else {
         // With three or fewer records, rows from emptyRowNumber to 2 take records in list order
         // from index 0. The last record therefore always lands in row 2, just as in the branch
         // above. For example, two records give emptyRowNumber 1: record 0 goes to row 1, record 1
         // to row 2, and row 0 keeps "----". With no records the loop never runs.
         for (int i = emptyRowNumber, tvRowIdx = 0; i < 3; i++, tvRowIdx++) {
            BrokerRow r = new BrokerRow((FundamentalSnapshot.DayRecord) brokerData.getBrokerHistory().getRecords().get(tvRowIdx));
            if (!Quadetec.isTrendProduct()) {
               tvVGs[i][0].setTextColor(getResources().getColor(AppResources.ColorRes.q98_stockname_color));
            }
            tvVGs[i][0].setText(r.monthText);
            tvVGs[i][1].setText(r.brokerName);
            tvVGs[i][2].setText(r.percent);
            if (!Quadetec.isTrendProduct()) {
               tvVGs[i][1].setTextColor(ColorPalette.neutralColorAlt);
               tvVGs[i][2].setTextColor(ColorPalette.neutralColorAlt);
            }
         }
      }
   }
   
   /**
    * Same row placement as fillSecondTable, using the monthly history, with up, down or neutral
    * colouring on non-trend products.
    */
   private void fillFirstTable() {
      TextView[][] tvVGs = new TextView[3][3];
      tvVGs[2][0] = (TextView) boardView.findViewById(AppResources.IdRes.textview1_1);
      tvVGs[2][1] = (TextView) boardView.findViewById(AppResources.IdRes.textview1_2);
      tvVGs[2][2] = (TextView) boardView.findViewById(AppResources.IdRes.textview1_3);
      tvVGs[1][0] = (TextView) boardView.findViewById(AppResources.IdRes.textview1_4);
      tvVGs[1][1] = (TextView) boardView.findViewById(AppResources.IdRes.textview1_5);
      tvVGs[1][2] = (TextView) boardView.findViewById(AppResources.IdRes.textview1_6);
      tvVGs[0][0] = (TextView) boardView.findViewById(AppResources.IdRes.textview1_7);
      tvVGs[0][1] = (TextView) boardView.findViewById(AppResources.IdRes.textview1_8);
      tvVGs[0][2] = (TextView) boardView.findViewById(AppResources.IdRes.textview1_9);
      int needFilledSize = brokerData.getMonthlyHistory().getEntries().size(), needFilledIdx = needFilledSize - 1, emptyRowNumber = 3 - needFilledSize;
      for (int nullIdx = 0; nullIdx < 3; nullIdx++) {
         if (!Quadetec.isTrendProduct()) {
            tvVGs[nullIdx][0].setTextColor(Color.BLACK);
            tvVGs[nullIdx][0].setText("----");
            tvVGs[nullIdx][1].setTextColor(Color.BLACK);
            tvVGs[nullIdx][1].setText("----");
            tvVGs[nullIdx][2].setTextColor(Color.BLACK);
            tvVGs[nullIdx][2].setText("----");
         } else {
            tvVGs[nullIdx][0].setText("----");
            tvVGs[nullIdx][1].setText("----");
            tvVGs[nullIdx][2].setText("----");
            styleTextView(tvVGs[nullIdx][0], false);
            styleTextView(tvVGs[nullIdx][1], false);
            styleTextView(tvVGs[nullIdx][2], false);
         }
      }
      if (emptyRowNumber < 0) {
         // the newest three entries fill the rows from the bottom up
         for (int tvRowIdx = 2; tvRowIdx >= 0; tvRowIdx--) {
            DailyEntry r = new DailyEntry((FundamentalSnapshot.DayStat) brokerData.getMonthlyHistory().getEntries().get(needFilledIdx));
            if (!Quadetec.isTrendProduct()) {
               // The first column takes the stock-name colour. The other two are coloured below
               // from the change text.
               tvVGs[tvRowIdx][0].setTextColor(getResources().getColor(AppResources.ColorRes.q98_stockname_color));
            }
            tvVGs[tvRowIdx][0].setText(r.label);
            tvVGs[tvRowIdx][1].setText(r.rateText);
            tvVGs[tvRowIdx][2].setText(r.changeText);
            if (!Quadetec.isTrendProduct()) {
               // Colour follows only the text of the change, and both the rate and change cells
               // take it. Any minus sign means down, exactly "0.00%" means neutral, and anything
               // else means up, so this depends on the form of formatPercent's output.
               if (r.changeText.contains("-")) {
                  tvVGs[tvRowIdx][1].setTextColor(ColorPalette.downTextColor);
                  tvVGs[tvRowIdx][2].setTextColor(ColorPalette.downTextColor);
               } else if (r.changeText.equals("0.00%")) {
                  tvVGs[tvRowIdx][1].setTextColor(ColorPalette.neutralColorAlt);
                  tvVGs[tvRowIdx][2].setTextColor(ColorPalette.neutralColorAlt);
               } else {
                  tvVGs[tvRowIdx][1].setTextColor(ColorPalette.upTextColor);
                  tvVGs[tvRowIdx][2].setTextColor(ColorPalette.upTextColor);
               }
            }
            needFilledIdx--;
         }
      } else {
         // Same placement rule as the loop above: with two entries, row 1 shows entry 0, row 2
         // shows entry 1, and row 0 stays "----".
         for (int i = emptyRowNumber, tvRowIdx = 0; i < 3; i++, tvRowIdx++) {
            DailyEntry r = new DailyEntry((FundamentalSnapshot.DayStat) brokerData.getMonthlyHistory().getEntries().get(tvRowIdx));
            if (!Quadetec.isTrendProduct()) {
               tvVGs[i][0].setTextColor(getResources().getColor(AppResources.ColorRes.q98_stockname_color));
            }
            tvVGs[i][0].setText(r.label);
            tvVGs[i][1].setText(r.rateText);
            tvVGs[i][2].setText(r.changeText);
            if (!Quadetec.isTrendProduct()) {
               if (r.changeText.contains("-")) {
                  tvVGs[i][1].setTextColor(ColorPalette.downTextColor);
                  tvVGs[i][2].setTextColor(ColorPalette.downTextColor);
               } else if (r.changeText.equals("0.00%")) {
                  tvVGs[i][1].setTextColor(ColorPalette.neutralColorAlt);
                  tvVGs[i][2].setTextColor(ColorPalette.neutralColorAlt);
               } else {
                  tvVGs[i][1].setTextColor(ColorPalette.upTextColor);
                  tvVGs[i][2].setTextColor(ColorPalette.upTextColor);
               }
            }
         }
      }
   }
   
   private void updateSummaryViews() {
      LinearLayout linear1 = (LinearLayout) boardView.findViewById(AppResources.IdRes.linear1);
      TextView textview1_1 = (TextView) boardView.findViewById(AppResources.IdRes.textview1);
      TextView textview2_1 = (TextView) boardView.findViewById(AppResources.IdRes.textview2);
      TextView textview3_1 = (TextView) boardView.findViewById(AppResources.IdRes.textview3);
      TextView textview4_1 = (TextView) boardView.findViewById(AppResources.IdRes.textview4);
      TextView textview1_2 = (TextView) boardView.findViewById(AppResources.IdRes.textview1_left);
      TextView textview2_2 = (TextView) boardView.findViewById(AppResources.IdRes.textview2_left);
      TextView textview3_2 = (TextView) boardView.findViewById(AppResources.IdRes.textview3_left);
      TextView textview4_2 = (TextView) boardView.findViewById(AppResources.IdRes.textview4_left);
      TableRow tr_titles_1 = (TableRow) boardView.findViewById(AppResources.IdRes.tr_titles_1);
      TableRow tr_titles_2 = (TableRow) boardView.findViewById(AppResources.IdRes.tr_titles_2);
      TableRow tr_legal = (TableRow) boardView.findViewById(AppResources.IdRes.tr_legal);
      TableRow row3_1 = (TableRow) boardView.findViewById(AppResources.IdRes.TableRow01);
      TableRow row3_2 = (TableRow) boardView.findViewById(AppResources.IdRes.TableRow01_1);
      TableRow row3_3 = (TableRow) boardView.findViewById(AppResources.IdRes.TableRow01_2);
      TableRow row3_4 = (TableRow) boardView.findViewById(AppResources.IdRes.TableRow01_3);
      TextView realtimecount_HearderView01 = (TextView) boardView.findViewById(AppResources.IdRes.realtimecount_HearderView01);
      TextView realtimecount_HearderView02 = (TextView) boardView.findViewById(AppResources.IdRes.realtimecount_HearderView02);
      TextView realtimecount_HearderView03 = (TextView) boardView.findViewById(AppResources.IdRes.realtimecount_HearderView03);
      TextView realtimecount_HearderView04 = (TextView) boardView.findViewById(AppResources.IdRes.realtimecount_HearderView04);
      TextView realtimecount_HearderView05 = (TextView) boardView.findViewById(AppResources.IdRes.realtimecount_HearderView05);
      TextView realtimecount_HearderView06 = (TextView) boardView.findViewById(AppResources.IdRes.realtimecount_HearderView06);
      LinearLayout partition1 = (LinearLayout) boardView.findViewById(AppResources.IdRes.partition1);
      LinearLayout partition2 = (LinearLayout) boardView.findViewById(AppResources.IdRes.partition2);
      LinearLayout ll_divider1 = (LinearLayout) boardView.findViewById(AppResources.IdRes.ll_divider1);
      // set() replaces in place, so dateRatioItems must already hold at least four items or these
      // calls throw IndexOutOfBoundsException. A slot is replaced only when its history has items.
      // An empty history leaves whatever the slot held before.
      if (brokerData.getFirstRatioHistory().getItems().size() > 0) {
         // Only the last item of each history is shown.
         DateRatioItem item = new DateRatioItem((FundamentalSnapshot.DayRecord) brokerData.getFirstRatioHistory().getItems().get(brokerData.getFirstRatioHistory().getItems().size() - 1), Quadetec.appContext().getString(AppResources.StringRes.fa_2_1_04));
         dateRatioItems.set(0, new DateRatioItem(item.date, item.label, item.percentText));
      }
      if (brokerData.getSecondRatioHistory().getItems().size() > 0) {
         DateRatioItem item = new DateRatioItem((FundamentalSnapshot.DayRecord) brokerData.getSecondRatioHistory().getItems().get(brokerData.getSecondRatioHistory().getItems().size() - 1), Quadetec.appContext().getString(AppResources.StringRes.fa_2_1_05));
         dateRatioItems.set(1, new DateRatioItem(item.date, item.label, item.percentText));
      }
      if (brokerData.getThirdRatioHistory().getItems().size() > 0) {
         DateRatioItem item = new DateRatioItem((FundamentalSnapshot.DayRecord) brokerData.getThirdRatioHistory().getItems().get(brokerData.getThirdRatioHistory().getItems().size() - 1), Quadetec.appContext().getString(AppResources.StringRes.fa_2_1_06));
         dateRatioItems.set(2, new DateRatioItem(item.date, item.label, item.percentText));
      }
      // Slot 3 takes the monthly history's last entry, using its M_D date and its rate rather than
      // its change.
      if (brokerData.getMonthlyHistory().getEntries().size() > 0) {
         DailyEntry entry = new DailyEntry((FundamentalSnapshot.DayStat) brokerData.getMonthlyHistory().getEntries().get(brokerData.getMonthlyHistory().getEntries().size() - 1));
         dateRatioItems.set(3, new DateRatioItem(entry.date, Quadetec.appContext().getString(AppResources.StringRes.fa_2_1_07), entry.rateText));
      }
      if (!Quadetec.isTrendProduct()) {
         textview1_1.setText(dateRatioItems.get(0).percentText);
         textview1_1.setTextColor(Color.BLUE);
         textview2_1.setText(dateRatioItems.get(1).percentText);
         textview2_1.setTextColor(Color.BLUE);
         textview3_1.setText(dateRatioItems.get(2).percentText);
         textview3_1.setTextColor(Color.BLUE);
         textview4_1.setText(dateRatioItems.get(3).percentText);
         textview4_1.setTextColor(Color.BLUE);
         tr_legal.setVisibility(View.VISIBLE);
         partition1.setVisibility(View.GONE);
         partition2.setVisibility(View.GONE);
         ll_divider1.setVisibility(View.VISIBLE);
      } else {
         linear1.setBackgroundColor(Color.BLACK);
         textview1_2.setText(getResources().getString(AppResources.StringRes.fa_2_1_04));
         styleTextView(textview1_2, true);
         textview1_1.setText(getResources().getString(AppResources.StringRes.fa_2_1_05));
         styleTextView(textview1_1, true);
         textview2_2.setText(getResources().getString(AppResources.StringRes.fa_2_1_06));
         styleTextView(textview2_2, true);
         textview2_1.setText(getResources().getString(AppResources.StringRes.fa_2_1_07));
         styleTextView(textview2_1, true);
         textview3_2.setText(dateRatioItems.get(0).percentText);
         styleTextView(textview3_2, false);
         textview3_1.setText(dateRatioItems.get(1).percentText);
         styleTextView(textview3_1, false);
         textview4_2.setText(dateRatioItems.get(2).percentText);
         styleTextView(textview4_2, false);
         textview4_1.setText(dateRatioItems.get(3).percentText);
         styleTextView(textview4_1, false);
         ViewUtils.setBackground(tr_titles_1, getResources().getDrawable(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite));
         tr_titles_2.setBackgroundColor(Color.BLACK);
         tr_legal.setVisibility(View.GONE);
         ViewUtils.setBackground(row3_1, getResources().getDrawable(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite));
         row3_2.setBackgroundColor(Color.BLACK);
         row3_3.setBackgroundColor(Color.BLACK);
         row3_4.setBackgroundColor(Color.BLACK);
         styleTextView(realtimecount_HearderView01, true);
         styleTextView(realtimecount_HearderView02, true);
         styleTextView(realtimecount_HearderView03, true);
         styleTextView(realtimecount_HearderView04, true);
         styleTextView(realtimecount_HearderView05, true);
         styleTextView(realtimecount_HearderView06, true);
         partition1.setVisibility(View.VISIBLE);
         partition2.setVisibility(View.VISIBLE);
         ll_divider1.setVisibility(View.GONE);
      }
      // This pass must come after the mode block because it overrides text and colour. The view
      // for each slot depends on the mode: slot 0 is textview1 or textview3_left, slot 1 textview2
      // or textview3, slot 2 textview3 or textview4_left, and slot 3 textview4 in both. "----" or
      // exactly "0.00%" shows as "----", black on the plain layout and white on the trend layout.
      if (dateRatioItems.get(0).percentText.equals("----") || dateRatioItems.get(0).percentText.equals("0.00%")) {
         if (!Quadetec.isTrendProduct()) {
            textview1_1.setText("----");
            textview1_1.setTextColor(Color.BLACK);
         } else {
            textview3_2.setText("----");
            textview3_2.setTextColor(Color.WHITE);
         }
      }
      if (dateRatioItems.get(1).percentText.equals("----") || dateRatioItems.get(1).percentText.equals("0.00%")) {
         if (!Quadetec.isTrendProduct()) {
            textview2_1.setText("----");
            textview2_1.setTextColor(Color.BLACK);
         } else {
            textview3_1.setText("----");
            textview3_1.setTextColor(Color.WHITE);
         }
      }
      if (dateRatioItems.get(2).percentText.equals("----") || dateRatioItems.get(2).percentText.equals("0.00%")) {
         if (!Quadetec.isTrendProduct()) {
            textview3_1.setText("----");
            textview3_1.setTextColor(Color.BLACK);
         } else {
            textview4_2.setText("----");
            textview4_2.setTextColor(Color.WHITE);
         }
      }
      if (dateRatioItems.get(3).percentText.equals("----") || dateRatioItems.get(3).percentText.equals("0.00%")) {
         if (!Quadetec.isTrendProduct()) {
            textview4_1.setText("----");
            textview4_1.setTextColor(Color.BLACK);
         } else {
            textview4_1.setText("----");
            textview4_1.setTextColor(Color.WHITE);
         }
      }
   }
   
   /**
    * Trend-mode cell look: a gradient background when isEarlyLeaner is true (used for headers),
    * black otherwise, always with white centered text. Returns the same view it was given.
    */
   private TextView styleTextView(TextView tv, final boolean isEarlyLeaner) {
      if (isEarlyLeaner) {
         ViewUtils.setBackground(tv, getResources().getDrawable(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite));
      } else {
         tv.setBackgroundColor(Color.BLACK);
      }
      tv.setTextColor(Color.WHITE);
      tv.setGravity(Gravity.CENTER);
      return tv;
   }
}
