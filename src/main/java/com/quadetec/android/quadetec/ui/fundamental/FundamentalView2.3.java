package com.quadetec.android.quadetec.ui.fundamental;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.Commodity;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.MarqueeTextView;
import com.quadetec.android.quadetec.ui.util.Q98ImageButton;
import com.quadetec.android.quadetec.ui.util.ViewUtils;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.List;

/**
 * A panel that shows one financial statement section. A parent instance keeps four child panels in
 * subPanels and refreshes them by index, and the combine choice is spread across all four.
 */
public class FundamentalView2 extends LinearLayout {
  
  FinancialStatements statement;
  private FinancialStatements compareData;
  /**
   * Static, so every panel shares the compare quote. Refreshing any panel changes it for the
   * others.
   */
  private static PortfolioEntry cachedQuote;
  /**
   * Static and shared by all panels. Every refresh sets it to the default item.
   */
  public static PortfolioEntry currentQuote;
  private SharedPreferences preferences;
  
  private static boolean initialized = true;
  /**
   * Shared by all panels; passed to setType on every refresh.
   */
  private static int displayMode;
  private static int tabIndex;
  public static boolean compactMode;
  /**
   * While true, a "US" quote's second button shows the exchange instead of the search background.
   */
  private static boolean compareSelectPending;

  // Callback taking a panel index.
  interface IndexCallback {
    void onIndex(int index);
  }

  // Holds the views of one report row.
  class ViewHolder {
    MarqueeTextView titleView;
    FontFitTextView firstValueView;
    FontFitTextView secondValueView;
    LinearLayout firstLayout;
    LinearLayout secondLayout;
    Button button;
    TextView textView;
    ViewGroup container;
    FakeSpinnerButton spinnerButton;
    int position;
  }
  
  /**
   * Combine_ types read the combined lists, and ACC_ types are picked when a panel's accPosition
   * is 0.
   */
  public enum StatementType {
    Balance_Sheet, Combine_Balance_Sheet, Income_Statement, Combine_Income_Statement, ACC_Combine_Income_Statement, 
    ACC_Income_Statement, CashFlows, Combine_CashFlows, ACC_Combine_CashFlows, ACC_CashFlows, Key_Ratios, Combine_Key_Ratios, ACC_Combine_Key_Ratios, ACC_Key_Ratios
  };

  StatementType statementType;
  ReportAdapter adapter;
  /**
   * Set on each refresh from the primary and compare quotes.
   */
  private String primaryKey = "";
  private String secondaryKey = "";
  ListView listView;
  MarqueeTextView dateTitle;
  MainButton firstButton;
  MainButton secondButton;
  MainButton combineButton;
  Q98ImageButton imageButton;
  View contentView;
  /**
   * Index 0 is the balance sheet, 1 the income statement, 2 cash flows and 3 key ratios, matching
   * the index passed to refresh.
   */
  FundamentalView2 subPanels[]=new FundamentalView2[4];
  private List<String> codeList = new ArrayList<String>();
  private List<String> nameList = new ArrayList<String>();
  CheckBox checkBox;
 
  /**
   * Loaded once per instance and reused as the second button's background on every refresh.
   */
  Drawable searchDrawable = getResources().getDrawable(AppResources.DrawableRes.earlylearner_finance_search_blue);
  Drawable buttonBackground = getResources().getDrawable(AppResources.DrawableRes.earlylearner_commodity_button_lightblue);

  // Reloads the quotes, picks the statement type for the panel at the given index and rebuilds its list.
  public void refresh(final int index) {
    // The primary side always shows the default item. Only the compare side (cachedQuote and
    // compareData) follows the current item. Precondition: cacheBySymbol holds the default item,
    // since its fields are read below without null checks.
    FundamentalView2.currentQuote = PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem());
    Commodity commodity = Commodity.cache.get(PortfolioManager.getCurrentItem());
    if(commodity == null) {
      FundamentalView2.cachedQuote = PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem());
      this.compareData = FundamentalView2.cachedQuote.detail;
    } else {
      // cachedQuote is static and starts as null, so on the first refresh this branch is skipped
      // and the compare side falls back to the default item even when the current item is a stock.
      if((FundamentalView2.cachedQuote != null) && (commodity.getMarket() == SystemUtils.SecurityType.Stock)) {
        // A stock that is no longer in cacheBySymbol resets slot 0 and the current item to the
        // default item. The compare side then shows the default quote, and the selection stored in
        // PortfolioManager changes with it.
        if(PortfolioManager.cacheBySymbol.containsKey(PortfolioManager.getCurrentItem())) {
          FundamentalView2.cachedQuote = PortfolioManager.cacheBySymbol.get(PortfolioManager.getCurrentItem());
          this.compareData = FundamentalView2.cachedQuote.detail;
        } else {
          PortfolioManager.setSlotSymbol(0, PortfolioManager.getDefaultItem());
          PortfolioManager.setCurrentItemSimple(PortfolioManager.getDefaultItem());
          FundamentalView2.cachedQuote = PortfolioManager.cacheBySymbol.get(PortfolioManager.getCurrentItem());
          this.compareData = FundamentalView2.cachedQuote.detail;
        }
      }
      else {
        FundamentalView2.cachedQuote = PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem());
        this.compareData = FundamentalView2.cachedQuote.detail;
      }
    }
    Log.d("ss", "pi = "+FundamentalView2.currentQuote);
    Log.d("ss", "pi.getIdentCode() = "+FundamentalView2.currentQuote.getSymbol());Log.d("ss", "pi_2 = "+FundamentalView2.cachedQuote);
    Log.d("ss", "pi_2.getIdentCode() = "+FundamentalView2.cachedQuote.getSymbol());Log.d("ss", "Commodity.DataCollection = "+Commodity.cache);
    Log.d("ss", "Commodity.DataCollection.get(pi_2.getID()) = "+Commodity.cache.get(FundamentalView2.cachedQuote.getKey()));
    // Second pass over the choice above. Even a compare quote picked from the cache falls back to
    // the default item when its category differs from the current quote or its market is not
    // Stock. Precondition: Commodity.cache holds an entry for the compare quote's key, because the
    // market is read from that entry without a null check.
    if((isSameCategory(FundamentalView2.currentQuote.getSymbol(), FundamentalView2.cachedQuote.getSymbol()) == false) || (Commodity.cache.get(FundamentalView2.cachedQuote.getKey()).getMarket() != SystemUtils.SecurityType.Stock)) {
      PortfolioManager.setSlotSymbol(0, PortfolioManager.getDefaultItem());
      PortfolioManager.setCurrentItemSimple(PortfolioManager.getDefaultItem());
      FundamentalView2.cachedQuote = PortfolioManager.cacheBySymbol.get(PortfolioManager.getCurrentItem());
      this.compareData = FundamentalView2.cachedQuote.detail;
    }
    primaryKey = FundamentalView2.currentQuote.getKey();
    secondaryKey = FundamentalView2.cachedQuote.getKey();
    this.statement = FundamentalView2.currentQuote.detail;
    // A symbol equal to "US" shows the exchange name instead of the display name.
    if (FundamentalView2.currentQuote.getSymbol().compareTo("US") != 0) {
      this.firstButton.setText(FundamentalView2.currentQuote.getDisplayName());
      this.secondButton.setText(FundamentalView2.currentQuote.getDisplayName());
    } else {
      this.firstButton.setText(FundamentalView2.currentQuote.getExchange());
      // For a "US" symbol the second button is left blank with the search background, unless a
      // compare selection is pending or the app is not in the US market.
      if ((true == compareSelectPending) || (false == Quadetec.isUsMarket())) {
        this.secondButton.setText(FundamentalView2.currentQuote.getExchange());
        ViewUtils.setBackground(this.secondButton, this.buttonBackground);
      } else {
        this.secondButton.setText("");
        ViewUtils.setBackground(this.secondButton, this.searchDrawable);
      }
    }
    // In compare mode the second button shows the compare quote; otherwise both buttons are
    // hidden. The values 0 and 4 are View.VISIBLE and View.INVISIBLE. INVISIBLE keeps the buttons'
    // space in the layout.
    if (true == TabFragment.buttonsHighlighted) {
      if (FundamentalView2.cachedQuote.getSymbol().compareTo("US") != 0) {
        this.secondButton.setText(FundamentalView2.cachedQuote.getDisplayName());
      } else {
        if ((true == compareSelectPending) || (false == Quadetec.isUsMarket())) {
          this.secondButton.setText(FundamentalView2.currentQuote.getExchange());
          ViewUtils.setBackground(this.secondButton, this.buttonBackground);
        } else {
          this.secondButton.setText("");
          ViewUtils.setBackground(this.secondButton, this.searchDrawable);
        }
      }
      this.firstButton.setVisibility(0);
      this.secondButton.setVisibility(0);
    } else {
      this.firstButton.setVisibility(4);
      this.secondButton.setVisibility(4);
    }
    
    // In the China market no panel offers the combine controls. Only the key-ratios panel (index
    // 3) shows the ACC button.
    if (Quadetec.isChinaMarket()) {
      if (index == 0) {

        this.subPanels[0].getCheckBox().setVisibility(View.INVISIBLE);
        this.subPanels[0].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
        this.subPanels[0].getTitle().setText(AppResources.StringRes.income_type1);
      }
      if (index == 1) {
        this.subPanels[1].getCheckBox().setVisibility(View.INVISIBLE);
        
        this.subPanels[1].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
        this.subPanels[1].getTitle().setText(AppResources.StringRes.income_type2);
      }
      if (index == 2) {
        this.subPanels[2].getCheckBox().setVisibility(View.INVISIBLE);
        
        this.subPanels[2].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
        this.subPanels[2].getTitle().setText(AppResources.StringRes.income_type3);
      }
      if (index == 3) {
      
        this.subPanels[3].getCheckBox().setVisibility(View.INVISIBLE);
        
        this.subPanels[3].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
        this.subPanels[3].getButtonAcc().setVisibility(View.VISIBLE);
        this.subPanels[3].getTitle().setText(AppResources.StringRes.income_type4);
      }
    }
    else {
      // Each panel picks its title and whether the combine controls show from which of the
      // separate and combined lists are empty. The check box is visible only when both lists have
      // items, because only then is there a choice to make.
      if ((index == 0) && (this.statement.getBalanceSheet().getItems().size() == 0) && (this.statement.getCombinedBalanceSheet().getItems().size() == 0)) {

        // When both lists are empty, markets other than US, China and Hong Kong get the combined
        // title and the rest get the plain one. The Taiwan and non-Taiwan branches set the same
        // values.
        if ((false == Quadetec.isUsMarket()) && (false == Quadetec.isChinaMarket()) && (false == SystemUtils.isHongKongMarket(FundamentalView2.currentQuote.getSymbol()))) {
          if (Quadetec.isTaiwanMarket()) {
            this.subPanels[0].getCheckBox().setVisibility(View.INVISIBLE);
            this.subPanels[0].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
            this.subPanels[0].getTitle().setText(AppResources.StringRes.income_type1_combine);
          }
          else {
            this.subPanels[0].getCheckBox().setVisibility(View.INVISIBLE);
            this.subPanels[0].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
            this.subPanels[0].getTitle().setText(AppResources.StringRes.income_type1_combine);
          }
        }
        else {
          this.subPanels[0].getCheckBox().setVisibility(View.INVISIBLE);
          this.subPanels[0].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
          this.subPanels[0].getTitle().setText(AppResources.StringRes.income_type1);
        }
      }
      else if ((index == 0) && (this.statement.getBalanceSheet().getItems().size() != 0) && (this.statement.getCombinedBalanceSheet().getItems().size() == 0)) {

        this.subPanels[0].getCheckBox().setVisibility(View.INVISIBLE);
        this.subPanels[0].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
        this.subPanels[0].getTitle().setText(AppResources.StringRes.income_type1);
      }
      else if ((index == 0) && (this.statement.getBalanceSheet().getItems().size() == 0) && (this.statement.getCombinedBalanceSheet().getItems().size() != 0)) {

        this.subPanels[0].getCheckBox().setVisibility(View.INVISIBLE);
        this.subPanels[0].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
        this.subPanels[0].getTitle().setText(AppResources.StringRes.income_type1_combine);
      }
      else if ((index == 0) && (this.statement.getBalanceSheet().getItems().size() != 0) && (this.statement.getCombinedBalanceSheet().getItems().size() != 0)) {

        this.subPanels[0].getCheckBox().setVisibility(View.VISIBLE);
        this.subPanels[0].getMainButtonCheckBox().setVisibility(View.VISIBLE);
        this.subPanels[0].getTitle().setText(AppResources.StringRes.income_type1);
      }

      if ((index == 1) && (this.statement.getIncomeStatement().getItems().size() == 0) && (this.statement.getCombinedIncomeStatement().getItems().size() == 0)) {

        if ((false == Quadetec.isUsMarket()) && (false == Quadetec.isChinaMarket()) && (false == SystemUtils.isHongKongMarket(FundamentalView2.currentQuote.getSymbol()))) {
          if (Quadetec.isTaiwanMarket()) {
            this.subPanels[1].getCheckBox().setVisibility(View.INVISIBLE);
            this.subPanels[1].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
            this.subPanels[1].getTitle().setText(AppResources.StringRes.income_type2_combine);
          }
          else {
            this.subPanels[1].getCheckBox().setVisibility(View.INVISIBLE);
            this.subPanels[1].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
            this.subPanels[1].getTitle().setText(AppResources.StringRes.income_type2_combine);
          }
        }
        else {
          this.subPanels[1].getCheckBox().setVisibility(View.INVISIBLE);
          this.subPanels[1].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
          this.subPanels[1].getTitle().setText(AppResources.StringRes.income_type2);
        }
      }
      else if ((index == 1) && (this.statement.getIncomeStatement().getItems().size() != 0) && (this.statement.getCombinedIncomeStatement().getItems().size() == 0)) {

        this.subPanels[1].getCheckBox().setVisibility(View.INVISIBLE);
        this.subPanels[1].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
        this.subPanels[1].getTitle().setText(AppResources.StringRes.income_type2);
      }
      else if ((index == 1) && (this.statement.getIncomeStatement().getItems().size() == 0) && (this.statement.getCombinedIncomeStatement().getItems().size() != 0)) {

        this.subPanels[1].getCheckBox().setVisibility(View.INVISIBLE);
        this.subPanels[1].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
        this.subPanels[1].getTitle().setText(AppResources.StringRes.income_type2_combine);
      }
      else if ((index == 1) && (this.statement.getIncomeStatement().getItems().size() != 0) && (this.statement.getCombinedIncomeStatement().getItems().size() != 0)) {

        this.subPanels[1].getCheckBox().setVisibility(View.VISIBLE);
        this.subPanels[1].getMainButtonCheckBox().setVisibility(View.VISIBLE);
        this.subPanels[1].getTitle().setText(AppResources.StringRes.income_type2);
      }

      if ((index == 2) && (this.statement.getCashFlows().getItems().size() == 0) && (this.statement.getCombinedCashFlows().getItems().size() == 0)) {
        if ((false == Quadetec.isUsMarket()) && (false == Quadetec.isChinaMarket()) && (false == SystemUtils.isHongKongMarket(FundamentalView2.currentQuote.getSymbol()))) {
          if (Quadetec.isTaiwanMarket()) {
            this.subPanels[2].getCheckBox().setVisibility(View.INVISIBLE);
            this.subPanels[2].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
            this.subPanels[2].getTitle().setText(AppResources.StringRes.income_type3_combine);
          }
          else {
            this.subPanels[2].getCheckBox().setVisibility(View.INVISIBLE);
            this.subPanels[2].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
            this.subPanels[2].getTitle().setText(AppResources.StringRes.income_type3_combine);
          }
        }
        else {
          this.subPanels[2].getCheckBox().setVisibility(View.INVISIBLE);
          this.subPanels[2].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
          this.subPanels[2].getTitle().setText(AppResources.StringRes.income_type3);
        }
      }
      else if ((index == 2) && (this.statement.getCashFlows().getItems().size() != 0) && (this.statement.getCombinedCashFlows().getItems().size() == 0)) {

        this.subPanels[2].getCheckBox().setVisibility(View.INVISIBLE);
        this.subPanels[2].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
        this.subPanels[2].getTitle().setText(AppResources.StringRes.income_type3);
      }
      else if ((index == 2) && (this.statement.getCashFlows().getItems().size() == 0) && (this.statement.getCombinedCashFlows().getItems().size() != 0)) {

        this.subPanels[2].getCheckBox().setVisibility(View.INVISIBLE);
        this.subPanels[2].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
        this.subPanels[2].getTitle().setText(AppResources.StringRes.income_type3_combine);
      }
      else if ((index == 2) && (this.statement.getCashFlows().getItems().size() != 0) && (this.statement.getCombinedCashFlows().getItems().size() != 0)) {

        this.subPanels[2].getCheckBox().setVisibility(View.VISIBLE);
        this.subPanels[2].getMainButtonCheckBox().setVisibility(View.VISIBLE);
        this.subPanels[2].getTitle().setText(AppResources.StringRes.income_type3);
      }

      // The US market always hides the ACC button and uses the US title for key ratios, whatever
      // the lists contain.
      if ((index == 3) && (this.statement.getKeyRatios().getItems().size() == 0) && (this.statement.getCombinedKeyRatios().getItems().size() == 0)) {
        if (Quadetec.isUsMarket()) {
          this.subPanels[3].getCheckBox().setVisibility(View.INVISIBLE);
          this.subPanels[3].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
          this.subPanels[3].getButtonAcc().setVisibility(View.INVISIBLE);
          this.subPanels[3].getTitle().setText(AppResources.StringRes.income_type4US);
        }
        else if ((false == Quadetec.isChinaMarket()) && (false == SystemUtils.isHongKongMarket(FundamentalView2.currentQuote.getSymbol()))) {
          if (Quadetec.isTaiwanMarket()) {
            this.subPanels[3].getCheckBox().setVisibility(View.INVISIBLE);
            this.subPanels[3].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
            this.subPanels[3].getButtonAcc().setVisibility(View.VISIBLE);
            this.subPanels[3].getTitle().setText(AppResources.StringRes.income_type4_combine);
          }
          else {
            this.subPanels[3].getCheckBox().setVisibility(View.INVISIBLE);
            this.subPanels[3].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
            this.subPanels[3].getButtonAcc().setVisibility(View.VISIBLE);
            this.subPanels[3].getTitle().setText(AppResources.StringRes.income_type4_combine);
          }
        }
        else {
          this.subPanels[3].getCheckBox().setVisibility(View.INVISIBLE);
          this.subPanels[3].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
          this.subPanels[3].getButtonAcc().setVisibility(View.VISIBLE);
          this.subPanels[3].getTitle().setText(AppResources.StringRes.income_type4);
        }
      }
      else if ((index == 3) && (this.statement.getKeyRatios().getItems().size() != 0) && (this.statement.getCombinedKeyRatios().getItems().size() == 0)) {
        if (Quadetec.isUsMarket()) {
          this.subPanels[3].getCheckBox().setVisibility(View.INVISIBLE);
          this.subPanels[3].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
          this.subPanels[3].getButtonAcc().setVisibility(View.INVISIBLE);
          this.subPanels[3].getTitle().setText(AppResources.StringRes.income_type4US);
        }
        else {
          this.subPanels[3].getCheckBox().setVisibility(View.INVISIBLE);
          this.subPanels[3].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
          this.subPanels[3].getButtonAcc().setVisibility(View.VISIBLE);
          this.subPanels[3].getTitle().setText(AppResources.StringRes.income_type4);
        }
      }
      else if ((index == 3) && (this.statement.getKeyRatios().getItems().size() == 0) && (this.statement.getCombinedKeyRatios().getItems().size() != 0)) {
        if (Quadetec.isUsMarket()) {
          this.subPanels[3].getCheckBox().setVisibility(View.INVISIBLE);
          this.subPanels[3].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
          this.subPanels[3].getButtonAcc().setVisibility(View.INVISIBLE);
          this.subPanels[3].getTitle().setText(AppResources.StringRes.income_type4US);
        }
        else {
          this.subPanels[3].getCheckBox().setVisibility(View.INVISIBLE);
          this.subPanels[3].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
          this.subPanels[3].getButtonAcc().setVisibility(View.VISIBLE);
          this.subPanels[3].getTitle().setText(AppResources.StringRes.income_type4_combine);
        }
      }
      else if ((index == 3) && (this.statement.getKeyRatios().getItems().size() != 0) && (this.statement.getCombinedKeyRatios().getItems().size() != 0)) {
        if (Quadetec.isUsMarket()) {
          this.subPanels[3].getCheckBox().setVisibility(View.INVISIBLE);
          this.subPanels[3].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
          this.subPanels[3].getButtonAcc().setVisibility(View.INVISIBLE);
          this.subPanels[3].getTitle().setText(AppResources.StringRes.income_type4US);
        }
        else if (Quadetec.isTaiwanMarket()) {
          this.subPanels[3].getCheckBox().setVisibility(View.VISIBLE);
          this.subPanels[3].getMainButtonCheckBox().setVisibility(View.VISIBLE);
          this.subPanels[3].getButtonAcc().setVisibility(View.VISIBLE);
          this.subPanels[3].getTitle().setText(AppResources.StringRes.income_type4);
        }
        else {
          this.subPanels[3].getCheckBox().setVisibility(View.VISIBLE);
          this.subPanels[3].getMainButtonCheckBox().setVisibility(View.VISIBLE);
          this.subPanels[3].getButtonAcc().setVisibility(View.VISIBLE);
          this.subPanels[3].getTitle().setText(AppResources.StringRes.income_type4);
        }
      }
    }

    // Clear the old children before rebuilding, so repeated refreshes do not stack views.
    FundamentalView2.this.removeAllViews();
    // This is the default type. An index outside 0..3 keeps it and still runs the rest of the
    // rebuild.
    this.statementType = StatementType.Balance_Sheet;

    switch (index) {
      case 0:
        if ((Quadetec.isUsMarket()) || (Quadetec.isChinaMarket())) {
          this.statementType = StatementType.Balance_Sheet;
        }
        else if ((this.statement.getBalanceSheet().getItems().size() != 0) && (this.statement.getCombinedBalanceSheet().getItems().size() != 0)) {
          // This only ever raises financeCombine to 1 and never clears it. Going back to 0 happens
          // only through the check box and combine button listeners below. Trend products read the
          // main button's selected state; other products read the check box.
          if (Quadetec.isTrendProduct()) {
            if (this.subPanels[0].getMainButtonCheckBox().isSelected()) {
              this.subPanels[0].setFinanceCombine(1);
            }
          }
          else {
            if (this.subPanels[0].getCheckBox().isChecked()) {
              this.subPanels[0].setFinanceCombine(1);
            }
          }

          // Bring the check box and the main button into line with financeCombine, so both
          // controls show the combine state that is actually used to pick the statement type.
          if (this.subPanels[0].getFinanceCombine() == 0) {
            this.subPanels[0].getCheckBox().setChecked(false);
            this.subPanels[0].getMainButtonCheckBox().setSelected(false);
            this.statementType = StatementType.Balance_Sheet;
          }
          else if (this.subPanels[0].getFinanceCombine() == 1) {
            this.subPanels[0].getCheckBox().setChecked(true);
            this.subPanels[0].getMainButtonCheckBox().setSelected(true);
            this.statementType = StatementType.Combine_Balance_Sheet;
          }
        }
        else if (this.statement.getBalanceSheet().getItems().size() == 0) {
          this.statementType = StatementType.Combine_Balance_Sheet;
        }
        else if ((this.statement.getBalanceSheet().getItems().size() != 0) && (this.statement.getCombinedBalanceSheet().getItems().size() == 0)) {
          this.statementType = StatementType.Balance_Sheet;
        }
        break;
      case 1:
        // accPosition indexes the finance string array, so it must stay within that array's
        // bounds. In the branches below, 0 selects the ACC_ variant and 1 the plain one. Any other
        // value leaves the type at Balance_Sheet, except in the China branch, where every nonzero
        // value maps to the plain type.
        this.subPanels[1].getButtonAcc().setText(this.getResources().getStringArray(AppResources.ArrayRes.finance)[this.subPanels[1].getAccPosition()]);

        // The China market ignores the separate and combined list contents and chooses only
        // between the ACC_ and plain types.
        if (Quadetec.isChinaMarket() ) {
          if(this.subPanels[1].getAccPosition()==0){
            this.statementType = StatementType.ACC_Income_Statement;
          }else{  
              this.statementType = StatementType.Income_Statement;
          } 
        }else if ((this.statement.getIncomeStatement().getItems().size() != 0) && (this.statement.getCombinedIncomeStatement().getItems().size() != 0)) {
          if (Quadetec.isTrendProduct()) {
            if(this.subPanels[1].getMainButtonCheckBox().isSelected()) {
              this.subPanels[1].setFinanceCombine(1);
            }
          }
          else {
            if (this.subPanels[1].getCheckBox().isChecked()) {
              this.subPanels[1].setFinanceCombine(1);
            }
          }
          if ((this.subPanels[1].getAccPosition() == 0) && (this.subPanels[1].getFinanceCombine() == 0)) {
            this.subPanels[1].getCheckBox().setChecked(false);
            this.subPanels[1].getMainButtonCheckBox().setSelected(false);
            this.statementType = StatementType.ACC_Income_Statement;
          }
          else if ((this.subPanels[1].getAccPosition() == 0) && (this.subPanels[1].getFinanceCombine() == 1)) {
            this.subPanels[1].getCheckBox().setChecked(true);
            this.subPanels[1].getMainButtonCheckBox().setSelected(true);
            this.statementType = StatementType.ACC_Combine_Income_Statement;
          }
          else if ((this.subPanels[1].getAccPosition() == 1) && (this.subPanels[1].getFinanceCombine() == 0)) {
            this.subPanels[1].getCheckBox().setChecked(false);
            this.subPanels[1].getMainButtonCheckBox().setSelected(false);
            this.statementType = StatementType.Income_Statement;
          }
          else if ((this.subPanels[1].getAccPosition() == 1) && (this.subPanels[1].getFinanceCombine() == 1)) {
            this.subPanels[1].getCheckBox().setChecked(true);
            this.subPanels[1].getMainButtonCheckBox().setSelected(true);
            this.statementType = StatementType.Combine_Income_Statement;
          }
        }
        else if (true == Quadetec.isUsMarket()) {
          if(this.subPanels[1].getAccPosition()==0){
            this.statementType = StatementType.ACC_Income_Statement;
          }else{  
              this.statementType = StatementType.Income_Statement;
          }
        }
        else if (this.statement.getIncomeStatement().getItems().size() == 0) {
          if (this.subPanels[1].getAccPosition() == 0) {
            this.statementType = StatementType.ACC_Combine_Income_Statement;
          }
          else if (this.subPanels[1].getAccPosition() == 1) {
            this.statementType = StatementType.Combine_Income_Statement;
          }
        }
        else if ((this.statement.getIncomeStatement().getItems().size() != 0) && (this.statement.getCombinedIncomeStatement().getItems().size() == 0)) {
          if (this.subPanels[1].getAccPosition() == 0) {
            this.statementType = StatementType.ACC_Income_Statement;
          }
          else if (this.subPanels[1].getAccPosition() == 1) {
            this.statementType = StatementType.Income_Statement;
          }
        }
        break;
      case 2:
        this.subPanels[2].getButtonAcc().setText(this.getResources().getStringArray(AppResources.ArrayRes.finance)[this.subPanels[2].getAccPosition()]);

        if (Quadetec.isChinaMarket() ) {
          if(this.subPanels[2].getAccPosition()==0){
            this.statementType = StatementType.ACC_CashFlows;
          }else{  
              this.statementType = StatementType.CashFlows;
          }
        }else if ((this.statement.getCashFlows().getItems().size() != 0) && (this.statement.getCombinedCashFlows().getItems().size() != 0)) {
          // Unlike panels 0 and 1, this uses the stored financeCombine as it is and does not read
          // the check box or main button first.
          if ((this.subPanels[2].getAccPosition() == 0) && (this.subPanels[2].getFinanceCombine() == 0)) {
            this.subPanels[2].getCheckBox().setChecked(false);
            this.subPanels[2].getMainButtonCheckBox().setSelected(false);
            this.statementType = StatementType.ACC_CashFlows;
          }
          else if ((this.subPanels[2].getAccPosition() == 0) && (this.subPanels[2].getFinanceCombine() == 1)) {
            this.subPanels[2].getCheckBox().setChecked(true);
            this.subPanels[2].getMainButtonCheckBox().setSelected(true);
            this.statementType = StatementType.ACC_Combine_CashFlows;
          }
          else if ((this.subPanels[2].getAccPosition() == 1) && (this.subPanels[2].getFinanceCombine() == 0)) {
            this.subPanels[2].getCheckBox().setChecked(false);
            this.subPanels[2].getMainButtonCheckBox().setSelected(false);
            this.statementType = StatementType.CashFlows;
          }
          else if ((this.subPanels[2].getAccPosition() == 1) && (this.subPanels[2].getFinanceCombine() == 1)) {
            this.subPanels[2].getCheckBox().setChecked(true);
            this.subPanels[2].getMainButtonCheckBox().setSelected(true);
            this.statementType = StatementType.Combine_CashFlows;
          }
        }
        else if (true == Quadetec.isUsMarket()) {
          if(this.subPanels[2].getAccPosition()==0){
            this.statementType = StatementType.ACC_CashFlows;
          }else{  
              this.statementType = StatementType.CashFlows;
          }
        }
        else if (this.statement.getCashFlows().getItems().size() == 0) {
          if (this.subPanels[2].getAccPosition() == 0) {
            this.statementType = StatementType.ACC_Combine_CashFlows;
          }
          else if (this.subPanels[2].getAccPosition() == 1) {
            this.statementType = StatementType.Combine_CashFlows;
          }
        }
        else if ((this.statement.getCashFlows().getItems().size() != 0) && (this.statement.getCombinedCashFlows().getItems().size() == 0)) {
          if (this.subPanels[2].getAccPosition() == 0) {
            this.statementType = StatementType.ACC_CashFlows;
          }
          else if (this.subPanels[2].getAccPosition() == 1) {
            this.statementType = StatementType.CashFlows;
          }
        }
        break;
      case 3:
        this.subPanels[3].getButtonAcc().setText(this.getResources().getStringArray(AppResources.ArrayRes.finance)[this.subPanels[3].getAccPosition()]);

        // In the China market only accPosition 0 and 1 are mapped. Any other value keeps the
        // Balance_Sheet default set above.
        if (Quadetec.isChinaMarket() ) {
          if(this.subPanels[3].getAccPosition()==0){
            this.statementType = StatementType.ACC_Key_Ratios;
          }else if(this.subPanels[3].getAccPosition()==1){  
              this.statementType = StatementType.Key_Ratios;
          }
        }
        else if ((this.statement.getKeyRatios().getItems().size() != 0) && (this.statement.getCombinedKeyRatios().getItems().size() != 0)) {
          // Like panel 2, this uses the stored financeCombine directly. Both a nonzero accPosition
          // and a financeCombine other than 0 or 1 leave the type at Balance_Sheet.
          if ((this.subPanels[3].getAccPosition() == 0) && (this.subPanels[3].getFinanceCombine() == 0)) {
            this.subPanels[3].getCheckBox().setChecked(false);
            this.subPanels[3].getMainButtonCheckBox().setSelected(false);
            this.statementType = StatementType.ACC_Key_Ratios;
          }
          else if ((this.subPanels[3].getAccPosition() == 0) && (this.subPanels[3].getFinanceCombine() == 1)) {
            this.subPanels[3].getCheckBox().setChecked(true);
            this.subPanels[3].getMainButtonCheckBox().setSelected(true);
            this.statementType = StatementType.ACC_Combine_Key_Ratios;
          }
          else if ((this.subPanels[3].getAccPosition() == 1) && (this.subPanels[3].getFinanceCombine() == 0)) {
            this.subPanels[3].getCheckBox().setChecked(false);
            this.subPanels[3].getMainButtonCheckBox().setSelected(false);
            this.statementType = StatementType.Key_Ratios;
          }
          else if ((this.subPanels[3].getAccPosition() == 1) && (this.subPanels[3].getFinanceCombine() == 1)) {
            this.subPanels[3].getCheckBox().setChecked(true);
            this.subPanels[3].getMainButtonCheckBox().setSelected(true);
            this.statementType = StatementType.Combine_Key_Ratios;
          }
        }
        else if (true == Quadetec.isUsMarket()) {
          if(this.subPanels[3].getAccPosition()==0){
            this.statementType = StatementType.ACC_Key_Ratios;
          }else if(this.subPanels[3].getAccPosition()==1){ 
              this.statementType =  StatementType.Key_Ratios;
          }
        }
        else if (this.statement.getKeyRatios().getItems().size() == 0) {
          if (this.subPanels[3].getAccPosition() == 0) {
            this.statementType = StatementType.ACC_Combine_Key_Ratios;
          }
          else if (this.subPanels[3].getAccPosition() == 1) {
            this.statementType = StatementType.Combine_Key_Ratios;
          }
        }
        else if ((this.statement.getKeyRatios().getItems().size() != 0) && (this.statement.getCombinedKeyRatios().getItems().size() == 0)) {
          if (this.subPanels[3].getAccPosition() == 0) {
            this.statementType = StatementType.ACC_Key_Ratios;
          }
          else if (this.subPanels[3].getAccPosition() == 1) {
            this.statementType = StatementType.Key_Ratios;
          }
        }
        break;
      default:
        break;
    }

    // Periods are always loaded from the primary statement. Rows come from compareData in compare
    // mode and from the primary statement otherwise, so the compare column lines up with the
    // primary side's periods.
    loadPeriods(this.statementType, this.statement);

    if (true == TabFragment.buttonsHighlighted) {
      populatePeriods(this.statementType, this.compareData);
    } else {
      populatePeriods(this.statementType, this.statement);
    }

    setbutton(this.statementType);
    bindListeners();
    setType(FundamentalView2.displayMode);
    this.updateDateTitles();
    // The listener is set again on each refresh and replaces the previous one, so only one
    // listener is ever attached to the check box.
    checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Apply the combine state to all four panels and refresh them
        if ((isChecked) && (FundamentalView2.this.getFinanceCombine() == 0)) {
          for(int i=0; i<FundamentalView2.this.subPanels.length; i++) {
              FundamentalView2.this.subPanels[i].checkBox.setChecked(true);
              FundamentalView2.this.subPanels[i].setFinanceCombine(1);
          }
          FundamentalView2.this.subPanels[3].refresh(3);
          FundamentalView2.this.subPanels[1].refresh(1);
          FundamentalView2.this.subPanels[2].refresh(2);
          FundamentalView2.this.subPanels[0].refresh(0);
        }else if(!isChecked && FundamentalView2.this.getFinanceCombine() == 1){
          for(int i=0; i<FundamentalView2.this.subPanels.length; i++) {
            FundamentalView2.this.subPanels[i].checkBox.setChecked(false);
            FundamentalView2.this.subPanels[i].setFinanceCombine(0);
          }
          FundamentalView2.this.subPanels[3].refresh(3);
          FundamentalView2.this.subPanels[1].refresh(1);
          FundamentalView2.this.subPanels[2].refresh(2);
          FundamentalView2.this.subPanels[0].refresh(0);
        }
      }
    });
    
    combineButton.setOnClickListener(new Button.OnClickListener() {

      @Override
      public void onClick(View view) {
        // This is the button version of the check box toggle. Selected state and financeCombine
        // must agree: selected with 1 or unselected with 0. If they disagree, a click does
        // nothing.
        if ((FundamentalView2.this.combineButton.isSelected() == false) && (FundamentalView2.this.getFinanceCombine() == 0)) {
          FundamentalView2.this.combineButton.setText(FundamentalView2.this.getResources().getString(AppResources.StringRes.not_combine));
          
          for(int i=0; i<FundamentalView2.this.subPanels.length; i++){
            FundamentalView2.this.subPanels[i].combineButton.setSelected(true);
            FundamentalView2.this.subPanels[i].setFinanceCombine(1);
          }
          
          FundamentalView2.this.subPanels[3].refresh(3);
          FundamentalView2.this.subPanels[1].refresh(1);
          FundamentalView2.this.subPanels[2].refresh(2);
          FundamentalView2.this.subPanels[0].refresh(0);

        }
        else if ((FundamentalView2.this.combineButton.isSelected() == true) && (FundamentalView2.this.getFinanceCombine() == 1)) {
          FundamentalView2.this.combineButton.setText(FundamentalView2.this.getResources().getString(AppResources.StringRes.combine));
  
          for(int i=0; i<FundamentalView2.this.subPanels.length; i++){
            FundamentalView2.this.subPanels[i].combineButton.setSelected(false);
            FundamentalView2.this.subPanels[i].setFinanceCombine(0);
          }
          
          FundamentalView2.this.subPanels[3].refresh(3);
          FundamentalView2.this.subPanels[1].refresh(1);
          FundamentalView2.this.subPanels[2].refresh(2);
          FundamentalView2.this.subPanels[0].refresh(0);

        }
      }
    });
    // k stays 0 when initView returns null; in that case nothing is registered.
    int k = 0;
    View view_1 = initView(this.statementType);

    // Register the page view once
    if (null != view_1) {
      // Flag k is 1 if an equal view is already in pageViews. This keeps repeated refreshes from
      // adding the same page to the shared list more than once.
      k = 0;
      for (int i=0; i<FinanceFragment.pageViews.size(); ++i) {
        if (true == FinanceFragment.pageViews.get(i).equals(view_1)) {
          k=1;
        }
      }
      if (0 == k) {
        FinanceFragment.pageViews.add(view_1);
      }
    }

    listView.setAdapter(adapter);
    
    // Trend products label the combine button from its selected state at the end of every refresh.
    if(Quadetec.isTrendProduct()){
      if(combineButton.isSelected()== false){
        combineButton.setText(getResources().getString(AppResources.StringRes.not_combine));
      }else{
        combineButton.setText(getResources().getString(AppResources.StringRes.combine));
      }
    }
  }

}
