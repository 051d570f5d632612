package com.quadetec.android.quadetec.ui.ta;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.SmallButton;
import com.quadetec.android.q98.AppResources;

/**
 * Main price chart of the TA screen. It binds the title and value labels found through the
 * fragment, and it pushes its visible start and end indexes to the fragment's three sub charts
 * whenever layout, scroll or zoom changes them.
 */
public class MainContentChart
  extends TrendLineView
{
  /**
   * Static, so it is shared by all instances. The last setPanel call decides which scroll view
   * onMeasure, onLayout and getScrollViewWidth use.
   */
  private static ChartScrollView scrollView;
  /**
   * Static first-measured chart height used by adjustTopRows. Zero means not yet recorded, and
   * setCmpMsgVisibility(false) sets it back to zero.
   */
  private static int savedHeight;
  private LinearLayout linear3, linePercentLayout, actionLayout;
  private TextView linePercentText, cmpTitle1, cmpTitle2, cmpTitle3,
      title1, title2, title3, title4, title5, title6, value1, value2,
      value3, value4, value5, value6, cmpValue1, cmpValue2, cmpValue3,
      stockNameText, stockValueText;
  private View chartSpacer;
  TaChartFragment fragment;
  SmallButton mainValueName;
  TableRow row3,row4,cmpRow;
  private boolean pendingScrollReset;
  InfMine infMine;
  private TrendLineView activeChart;
  
  /**
   * While the trend line chart is in alt draw or auto support mode, the touch is not consumed and
   * passes on. Otherwise the fragment handles it and it is consumed.
   */
  private class ChartTouchListener
    implements OnTouchListener
  {
    @Override
    public boolean onTouch(View paramView, MotionEvent motionEvent)
    {
      if ((trendlinechart.altDrawMode) || (trendlinechart.autoSupport)) {
        return false;
      }
      MainContentChart.this.fragment.handleTouch(motionEvent);
      return true;
    }
  }
  
  public MainContentChart(Context paramContext)
  {
    super(paramContext);
  }
  
  public MainContentChart(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }
  
  public MainContentChart(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
  }
  
  /**
   * setPanel repeats every view lookup and attaches a new touch listener, so it runs only for a
   * different fragment.
   */
  public void updateFragment(TaChartFragment paramTaChartFragment)
  {
    if (paramTaChartFragment != fragment) {
      setPanel(paramTaChartFragment);
    }
  }
  
  @Override
  public void setPanel(TaChartFragment paramTaChartFragment)
  {
    super.setPanel(paramTaChartFragment);
    fragment = paramTaChartFragment;
    scrollView = ((ChartScrollView)fragment.findChildView(AppResources.IdRes.scrollView));
    infMine = ((InfMine)fragment.findChildView(AppResources.IdRes.InformationMine));
    title1 = ((TextView)fragment.findChildView(AppResources.IdRes.mainChart_Title1));
    value1 = ((TextView)fragment.findChildView(AppResources.IdRes.mainChart_Value1));
    title2 = ((TextView)fragment.findChildView(AppResources.IdRes.mainChart_Title2));
    value2 = ((TextView)fragment.findChildView(AppResources.IdRes.mainChart_Value2));
    title3 = ((TextView)fragment.findChildView(AppResources.IdRes.mainChart_Title3));
    value3 = ((TextView)fragment.findChildView(AppResources.IdRes.mainChart_Value3));
    title4 = ((TextView)fragment.findChildView(AppResources.IdRes.mainChart_Title4));
    value4 = ((TextView)fragment.findChildView(AppResources.IdRes.mainChart_Value4));
    title5 = ((TextView)fragment.findChildView(AppResources.IdRes.mainChart_Title5));
    value5 = ((TextView)fragment.findChildView(AppResources.IdRes.mainChart_Value5));
    title6 = ((TextView)fragment.findChildView(AppResources.IdRes.mainChart_Title6));
    value6 = ((TextView)fragment.findChildView(AppResources.IdRes.mainChart_Value6));
    cmpTitle1 = ((TextView)fragment.findChildView(AppResources.IdRes.mainChart_cmpTitle1));
    cmpValue1 = ((TextView)fragment.findChildView(AppResources.IdRes.mainChart_cmpValue1));
    cmpTitle2 = ((TextView)fragment.findChildView(AppResources.IdRes.mainChart_cmpTitle2));
    cmpValue2 = ((TextView)fragment.findChildView(AppResources.IdRes.mainChart_cmpValue2));
    cmpTitle3 = ((TextView)fragment.findChildView(AppResources.IdRes.mainChart_cmpTitle3));
    cmpValue3 = ((TextView)fragment.findChildView(AppResources.IdRes.mainChart_cmpValue3));
    linePercentText = ((TextView)fragment.findChildView(AppResources.IdRes.mainChart_line_percient_tv));
    linear3 = ((LinearLayout)fragment.findChildView(AppResources.IdRes.mainChart_linear3));
    linePercentLayout = ((LinearLayout)fragment.findChildView(AppResources.IdRes.mainChart_linear_line_percient));
    stockNameText = ((TextView)fragment.findChildView(AppResources.IdRes.mainChart_stock_name));
    stockValueText = ((TextView)fragment.findChildView(AppResources.IdRes.mainChart_stock_value));
    actionLayout = ((LinearLayout)fragment.findChildView(AppResources.IdRes.mainChart_action_linear));
    row4 = ((TableRow)fragment.findChildView(AppResources.IdRes.tableRow4));
    row3 = ((TableRow)fragment.findChildView(AppResources.IdRes.tableRow3));
    cmpRow = ((TableRow)fragment.findChildView(AppResources.IdRes.cmpRow));
    mainValueName = ((SmallButton)fragment.findChildView(AppResources.IdRes.mainValue_name));
    valueView.bind(fragment);
    fragment.findChildView(AppResources.IdRes.scrollContent).setOnTouchListener(new ChartTouchListener());
    chartSpacer = fragment.findChildView(AppResources.IdRes.chartSpacer);
    // The chart keeps its layout space but stays hidden until setZoomMode shows it.
    setVisibility(View.INVISIBLE);
    if (TabFragment.chartFullScreen) {
      showRealTimePrice();
    }
    // Set last, so the active chart is this view once binding is done.
    activeChart = this;
  }
  
  public void setLinePercent(float paramFloat, int paramInt)
  {
    // Infinite and NaN values are ignored, leaving the previous text and visibility. 12.345 shows
    // as "12.35%", with the decimal separator of the default locale.
    if ((!Float.isInfinite(paramFloat)) && (!Float.isNaN(paramFloat)))
    {
      linePercentLayout.setVisibility(paramInt);
      linePercentText.setText(String.format("%.2f", new Object[] { Float.valueOf(paramFloat) }) + "%");
    }
  }
  
  /**
   * The top margin is the sum of the heights of row3 and row4, counting only rows that are
   * VISIBLE. The cast requires RelativeLayout params.
   */
  public void adjustTopMargin()
  {
    int i = 0;
    int j = i;
    if (row3.getVisibility() == View.VISIBLE) {
      j = ((RelativeLayout.LayoutParams)row3.getLayoutParams()).height;
    }
    int k = i;
    if (row4.getVisibility() == View.VISIBLE) {
      k = ((RelativeLayout.LayoutParams)row4.getLayoutParams()).height;
    }
    ((RelativeLayout.LayoutParams)getLayoutParams()).topMargin = (k + j);
    valueView.layoutValues();
  }
  
  public void alignValuesToBottom()
  {
    valueView.alignToBottom();
  }
  
  public void removeValuesBottomAlignment()
  {
    valueView.removeBottomAlignment();
  }
  
  /**
   * Consumed by the next onLayout, which scrolls to the chart's right edge.
   */
  public void requestScrollReset()
  {
    pendingScrollReset = true;
  }
  
  void cancelScrollReset()
  {
    pendingScrollReset = false;
  }
  
  /**
   * Precedence: highlighted compare buttons, then themed edition with a block flag, then chart
   * style.
   */
  public void updateTitleButton(){
    if (TabFragment.buttonsHighlighted) {
      if (Quadetec.isDoubleStockMode())
      {
        this.mainValueName.setText(getResources().getString(AppResources.StringRes.doublestock));
      }
      else
      {
        String[] arrayOfString = getResources().getStringArray(AppResources.ArrayRes.trade_compare);
        // Modes 0 and 2 use entries 0 and 2 of trade_compare, so that array needs at least three
        // entries. Any other mode shows the default item's name.
        if (MainValueView.valueMode == 0) {
          this.mainValueName.setText(arrayOfString[0]);
        } else if (MainValueView.valueMode == 2) {
          this.mainValueName.setText(arrayOfString[2]);
        } else {
          this.mainValueName.setText(CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem()).getName());
        }
      }
    } else if ((Quadetec.isThemedEdition()) && ((TabFragment.blockFlagA) || (TabFragment.blockFlagB)))
    {
      if (Quadetec.isGreenUpMarket()){
        String str = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem()).getName();
        this.mainValueName.setText(str);
      }else{
        String str = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem()).getName();
        this.mainValueName.setText(str);
      }
    } else if (chartStyle == TrendLineView.ChartStyle.CANDLESTICK){
      // Plain "kline" appears outside full screen, or in a green-up market without daily K-lines.
      if (((Quadetec.isGreenUpMarket()) && (!Quadetec.hasDailyKLine())) || (!TabFragment.chartFullScreen)) {
        this.mainValueName.setText(getResources().getString(AppResources.StringRes.kline));
      }
      else {
        this.mainValueName.setText(getResources().getString(AppResources.StringRes.daykline));
      }
    } else if (chartStyle == TrendLineView.ChartStyle.OHLC) {
      this.mainValueName.setText(getResources().getString(AppResources.StringRes.usline));
    } else {
      this.mainValueName.setText(getResources().getString(AppResources.StringRes.reline));
    }
    if (Quadetec.isEarlyLearnerEdition() || Quadetec.isThemedEdition()) {
      this.mainValueName.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlyLearner_smallButton));
    }
  }
  
  /**
   * Pads the scroll view on the left by the gap when the chart is narrower than the spacer, so the
   * content sits against the right side. For example, width 300 and spacer 480 give padding 180.
   * When the chart is at least as wide, the padding is 1. The width comes from the layout params,
   * not from a measurement.
   */
  @Override
  protected void onMeasure(int paramInt1, int paramInt2)
  {
    if (scrollView != null)
    {
      int width = getLayoutParams().width;
      int spacerWidth = chartSpacer.getMeasuredWidth();
      int padding;
      if (width >= spacerWidth) {
        padding = 1;
      } else {
        padding = spacerWidth - width;
      }
      // Padding is set before super.onMeasure so it is already in place for this measure pass.
      scrollView.setPadding(padding, 0, 0, 0);
    }
    super.onMeasure(paramInt1, paramInt2);
  }
  
  /**
   * Layout is also where the scroll position and sub chart ranges are resynced, so any size change
   * keeps all charts aligned.
   */
  @Override
  protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
    if (scrollView == null) {
      return;
    }
    if (pendingScrollReset)
    {
      // Cleared before scrolling so a layout pass triggered by the scroll itself does not repeat
      // the reset.
      pendingScrollReset = false;
      paramInt1 = getWidth();
      scrollView.setLayoutScroll(true);
      // First jump to the left, then ask for a one-pixel rectangle at the chart's right edge. The
      // scroll view then brings the newest end of the chart into view at once instead of
      // animating.
      scrollView.scrollTo(0, 0);
      scrollView.requestChildRectangleOnScreen(this, new Rect(paramInt1, 0, paramInt1 + 1, 1), true);
      scrollView.setLayoutScroll(false);
    }
    // syncScrollAnchor runs first so refreshLabels and the sub chart ranges read the range it has
    // just set from the new scroll position.
    syncScrollAnchor();
    refreshLabels();
    // This uses the three-argument setRange with false, unlike the two-argument form used after
    // scrollBy and zoom.
    this.fragment.subChart1.setRange(getStartIndex(), getEndIndex(), false);
    this.fragment.subChart2.setRange(getStartIndex(), getEndIndex(), false);
    this.fragment.lowerSubChart.setRange(getStartIndex(), getEndIndex(), false);
  }
  
  /**
   * Scrolls horizontally only, then resyncs the range, labels, redraw and sub charts in the same
   * order as onLayout.
   */
  public void scrollBy(int paramInt)
  {
    scrollView.setLayoutScroll(true);
    scrollView.scrollBy(paramInt, 0);
    scrollView.setLayoutScroll(false);
    syncScrollAnchor();
    refreshLabels();
    invalidate();
    this.fragment.subChart1.setRange(getStartIndex(), getEndIndex());
    this.fragment.subChart2.setRange(getStartIndex(), getEndIndex());
    this.fragment.lowerSubChart.setRange(getStartIndex(), getEndIndex());
  }
  
  @Override
  protected void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    super.onSizeChanged(paramInt1, paramInt2, paramInt3, paramInt4);
    // the chart takes its height after a turn: the drawing overlay follows it
    if (paramInt2 != paramInt4) updateLayoutForMode(true);
  }
  
  /** Cleared when the support/resistance prompt is confirmed. */
  boolean promptActive;
  /** Cleared when the fragment is not ready to draw. */
  boolean initialized;

  /**
   * Turns the drawing overlay's line drawing on (a paint tool was picked) or off, and redraws.
   */
  public void setEditMode(boolean editing)
  {
    trendlinechart.altDrawMode = editing;
    invalidate();
  }

  public void refreshActiveChart()
  {
    activeChart.invalidate();
  }
  
  /**
   * Shows the default item's last-price change with colors. If that item has no portfolio cache
   * entry, it returns after making the action layout visible, with the name and value untouched.
   */
  public void showRealTimePrice()
  {
    actionLayout.setVisibility(View.VISIBLE);
    Log.e("devuser", "setRealTimePrice");
    String str1 = PortfolioManager.getDefaultItem();
    PortfolioEntry localPortfolioEntry = PortfolioManager.cacheBySymbol.get(str1);
    if (localPortfolioEntry == null) {
      return;
    }
    RealtimeQuoteCache localRealtimeQuoteCache = localPortfolioEntry.realtime;
    float f1 = localRealtimeQuoteCache.getClosePrice();
    float f2 = localRealtimeQuoteCache.getLastPrice();
    float f3 = f1 - f2;
    stockNameText.setText(AppResources.StringRes.actionprice);
    TextView localTextView = stockNameText;
    int i;
    // The day/night flag picks between white and black.
    if (TabFragment.dayNightFlag) {
      i = Color.WHITE;
    } else {
      i = Color.BLACK;
    }
    localTextView.setTextColor(i);
    String str2;
    String str3;
    // If any formatted part is the "----" placeholder, only the placeholder is shown, and null
    // price and detail strings are passed on.
    if ((PriceFormatter.formatChange(f3, str1).equals("----")) || (PriceFormatter.formatPrice(str1, localRealtimeQuoteCache.getLastPrice()).equals("----")) || (PriceFormatter.formatPrice(str1, localRealtimeQuoteCache.getClosePrice()).equals("----")))
    {
      stockValueText.setText("----");
      str2 = null;
      str3 = null;
    }
    else
    {
        str2 = PriceFormatter.formatPrice(str1, localRealtimeQuoteCache.getClosePrice());
        // The detail is built from the formatted change and reference price parsed back to float,
        // so it matches the rounded figures on screen.
        str3 = PriceFormatter.formatChangeDetail(Float.parseFloat(PriceFormatter.formatChange(f3, str1)), Float.parseFloat(PriceFormatter.formatPrice(str1, localRealtimeQuoteCache.getLastPrice())), true, true);
        stockValueText.setText(PriceFormatter.formatChange(f3, str1));
    }
    setColoredPriceText(localRealtimeQuoteCache, stockValueText, 0, str2, str3);
  }
  /**
   * Zero last price gives blue text on a transparent background. A price at the upper or lower
   * limit only turns the text white and returns, so the caller's text stays as it was. Otherwise
   * the price part takes the day or night base color and the change part takes the rise, fall or
   * unchanged color.
   */
  private void setColoredPriceText(RealtimeQuoteCache paramRealtimeQuoteCache, TextView paramTextView, int paramInt, String paramString1, String paramString2){
    float f1 = paramRealtimeQuoteCache.getClosePrice();
    String str1;
    String str2;
    String str3 ;
    if (f1 == 0.0F) {
      paramTextView.setTextColor(Color.BLUE);
      paramTextView.setBackgroundColor(ColorPalette.transparentColor);
    } else {
      float f2 = paramRealtimeQuoteCache.getLastPrice();
      float f3 = paramRealtimeQuoteCache.getAuxPriceA();
      float f4 = paramRealtimeQuoteCache.getAskPrice();
      if (f1 == f3)
      {
        paramTextView.setTextColor(Color.WHITE);
        return;
      }
      if (f1 == f4)
      {
        paramTextView.setTextColor(Color.WHITE);
        return;
      }
      paramTextView.setBackgroundColor(0);
      if (TabFragment.dayNightFlag) {
        str1 = "#FFFFFF";
      } else {
        str1 = "#000000";
      }
      // Rise and fall colors swap with the market. With isGreenUpMarket, a rise is green and a
      // fall is red. Otherwise a rise is red and a fall is green.
      if (Quadetec.isGreenUpMarket())
      {
        str2 = "#08922B";
      }
      else
      {
        str2 = "#FF0000";
      }
      if (Quadetec.isGreenUpMarket())
      {
        str3 = "#FF0000";
      }
      else
      {
        str3 = "#08922B";
      }
      if ((f1 == 0.0F) || (Float.isNaN(f1))) {
        String str4 = "<font color=" + str1 + ">" + paramString1 + "</font><font color=#0000FF> " + paramString2 + "</font>";
      }
      float f5 = f1;
      // Differences under 5e-6 count as unchanged, so float noise shows blue instead of a rise or
      // fall. For example, last 10.000004 against reference 10 shows blue.
      if (Math.abs(f5 - f2) < 5.0E-006D) {
        f5 = f2;
      }
      if (f5 > f2) {
        paramString1 = "<font color=" + str1 + ">" + paramString1 + "</font><font color=" + str2 + "> " + paramString2 + "</font>";
      } else if (f5 < f2) {
        paramString1 = "<font color=" + str1 + ">" + paramString1 + "</font><font color=" + str3 + "> " + paramString2 + "</font>";
      } else {
        paramString1 = "<font color=" + str1 + ">" + paramString1 + "</font><font color=#0000FF> " + paramString2 + "</font>";
      }
      if (paramString2 != null) {
        paramTextView.setText(Html.fromHtml(paramString1));
      }
    }
  }
  /**
   * Every redraw goes to activeChart. activeChart is null until setPanel or setZoomMode runs, so
   * this must not be reached before then.
   */
  @Override
  public void invalidate()
  {
    if (this == this.activeChart) {
      super.invalidate();
    } else {
      this.activeChart.invalidate();
    }
  }
  
  /**
   * Horizontal offset of the scroll view's left edge from this chart's left edge, in window
   * coordinates. For example, scroll view at x=0 and chart at x=-250 gives 250. The value is
   * negative while the chart starts right of the scroll view.
   */
  public int getStartX()
  {
    int[] arrayOfInt = new int[2];
    scrollView.getLocationInWindow(arrayOfInt);
    int i = arrayOfInt[0];
    getLocationInWindow(arrayOfInt);
    return i - arrayOfInt[0];
  }
  
  /**
   * When TaChartFragment.atEnd is set and the chart's left edge lies right of the scroll view's
   * left edge, drawing is switched off for every TrendLineView through the static flag and the
   * visible range is left alone. Otherwise drawing is switched back on and the range follows the
   * scroll offset.
   */
  public void syncScrollAnchor()
  {
    int i = getStartX();
    if ((TaChartFragment.atEnd) && (getStartX() < 0)) {
      TrendLineView.drawEnabled = false;
    } else {
      TrendLineView.drawEnabled = true;
      int j = anchorView.getWidth();
      setVisibleRange(i, j);
    }
  }
  
  /**
   * Requires setPanel to have run on some instance.
   */
  public static int getScrollViewWidth()
  {
    return scrollView.getWidth();
  }
  
  /**
   * This pairs with the INVISIBLE set in setPanel. With an end index of 0 or 1, the sub charts are
   * reset instead of given a range.
   */
  public void setZoomMode(boolean paramBoolean)
  {
    activeChart = this;
    syncScrollAnchor();
    refreshLabels();
    invalidate();
    setVisibility(View.VISIBLE);
    if (getEndIndex() > 1)
    {
      fragment.subChart1.setRange(getStartIndex(), getEndIndex());
      fragment.subChart2.setRange(getStartIndex(), getEndIndex());
      fragment.lowerSubChart.setRange(getStartIndex(), getEndIndex());
    }
    else
    {
      fragment.subChart1.resetRange();
      fragment.subChart2.resetRange();
      fragment.lowerSubChart.resetRange();
    }
  }
  
  /**
   * Fills the value row for the last visible bar. The end index is capped at the data size and
   * then reduced by 1. For example, end 120 with 100 bars gives index 99. Empty data gives -1.
   * This is skipped while crosshair info is shown, so those values are not overwritten.
   */
  public void refreshLabels()
  {
    int i=0;
    MainContentChart.this.updateTitleButton();
    activeChart.updatePriceRange();
    i = activeChart.getEndIndex();
    if (!fragment.isCrossInfoShown())
    {
      int j=fragment.getMainData().size();
      if (i>j) {
        i=j;
      }
      i--;
      updateValuesAt(i);
    }
  }
  
  public float priceToPixel(int paramInt)
  {
    return activeChart.priceToY(paramInt);
  }
  
  public boolean shouldSkipLayout() {
    return false;
  }
  
  public IndicatorType getIndicator()
  {
    return indicatorType;
  }
  
  public ChartStyle getChartType()
  {
    return chartStyle;
  }
  
  /**
   * Returns true only on a real change. The change is saved synchronously through commit, and not
   * at all while hideChartButtonFlag is set.
   */
  public boolean setIndicator(IndicatorType paramIndicatorType)
  {
    if (indicatorType != paramIndicatorType)
    {
      indicatorType = paramIndicatorType;
      if (!TabFragment.hideChartButtonFlag)
      {
        SharedPreferences.Editor localEditor = fragment.getPrefs().edit();
        fragment.saveMainIndicator(localEditor);
        localEditor.commit();
      }
      return true;
    }
    return false;
  }
  
  /**
   * Same rules as setIndicator, but saved through saveMainIndicatorAction.
   */
  public boolean setIndicatorAction(IndicatorType paramIndicatorType)
  {
    if (indicatorType != paramIndicatorType)
    {
      indicatorType = paramIndicatorType;
      if (!TabFragment.hideChartButtonFlag)
      {
        SharedPreferences.Editor localEditor = fragment.getPrefs().edit();
        fragment.saveActionIndicator(localEditor);
        localEditor.commit();
      }
      return true;
    }
    return false;
  }
  
  /**
   * Same rules as setIndicator, but saved through saveMainIndicatorActionLoad.
   */
  public boolean setIndicatorActionLoad(IndicatorType paramIndicatorType)
  {
    if (indicatorType != paramIndicatorType)
    {
      indicatorType = paramIndicatorType;
      if (!TabFragment.hideChartButtonFlag)
      {
        SharedPreferences.Editor localEditor = fragment.getPrefs().edit();
        fragment.saveActionLoadIndicator(localEditor);
        localEditor.commit();
      }
      return true;
    }
    return false;
  }
  
  /**
   * ReKLine is stored as CANDLESTICK, so chartStyle never holds ReKLine. Unlike the indicator
   * setters, this one always saves, even when hideChartButtonFlag is set.
   */
  public boolean setChartStyle(TrendLineView.ChartStyle paramChartStyle)
  {
    TrendLineView.ChartStyle localChartStyle = paramChartStyle;
    if (paramChartStyle == TrendLineView.ChartStyle.ReKLine) {
      localChartStyle = TrendLineView.ChartStyle.CANDLESTICK;
    }
    if (chartStyle != localChartStyle)
    {
      chartStyle = localChartStyle;
      MainContentChart.this.updateTitleButton();
      SharedPreferences.Editor localEditor = fragment.getPrefs().edit();
      fragment.saveChartType(localEditor);
      localEditor.commit();
      return true;
    }
    return false;
  }
  
  /**
   * This branch applies without fragments when the chart is taller than half the display height,
   * and with fragments when it is shorter than the full display height. Otherwise row4 is hidden.
   */
  public void adjustTopRows(){
    if (((!FragmentTabActivity.fragmentsEnabled) && 
            (activeChart.getHeight() > ((WindowManager)getContext().getSystemService("window")).getDefaultDisplay().getHeight() / 2)) || (
            (FragmentTabActivity.fragmentsEnabled) && 
                    (activeChart.getHeight() < ((WindowManager)getContext().getSystemService("window")).getDefaultDisplay().getHeight()))){
      if ((TabFragment.buttonsHighlighted) && (MainValueView.valueMode == 1)) {
        RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams)cmpRow.getLayoutParams();
        // Integer half of the height minus 16, plus the value-row dimension. For example, height
        // 400 and dimension 30 give 192 + 30 = 222.
        int j = (int)((activeChart.getHeight() - 16) / 2 + fragment.getResources().getDimension(AppResources.DimenRes.tachart_value_height));
        localLayoutParams.topMargin = j;
        if (!FragmentTabActivity.fragmentsEnabled) {
          // keep the comparison row at the height first measured
          if ((savedHeight < activeChart.getHeight()) && (savedHeight != 0)) {
            j = (int)((savedHeight - 16) / 2 + fragment.getResources().getDimension(AppResources.DimenRes.tachart_value_height));
            localLayoutParams.topMargin= j;
          } else {
            savedHeight = activeChart.getHeight();
          }
        }
        cmpRow.setLayoutParams(localLayoutParams);
        cmpRow.setVisibility(View.VISIBLE);
      }
    } else {
      row4.setVisibility(View.GONE);
    }
  }
  public void setCmpMsgVisibility(boolean b){
    if (b) {
      cmpRow.setVisibility(View.VISIBLE);
    } else {
      cmpRow.setVisibility(View.GONE);
      savedHeight = 0;
    }
  }
  
  /**
   * TaChartFragment.autoScale always ends true. editing2 is set only when it was already true.
   */
  public void resetTrendlinestate()
  {
    TrendLineView.autoScale = true;
    trendlinechart.confirmed = false;
    trendlinechart.completed = true;
    trendlinechart.changed = false;
    MainContentChart mainContentChart = this.fragment.mainChart;
    showCrosshair=false;
    if (TaChartFragment.autoScale)
    {
      trendlinechart trendChart = this.fragment.trendChart;
      trendlinechart.editing2 = true;
    }
    else if (!TaChartFragment.autoScale)
    {
      TaChartFragment.autoScale = true;
    }
    TaChartFragment.actionMode = trendlinechart.HighLowMode.fromIndex(1);
  }
  
  /**
   * Hides the compare row, resizes the trend chart after 500 ms (height +20 with no sub charts,
   * otherwise height -16), and then rebuilds titles and colors for the current indicator. new
   * Handler() binds to the calling thread's looper, so this must be called on a looper thread.
   */
  public void updateLayoutForMode(boolean paramBoolean){

    cmpRow.setVisibility(View.GONE);
    new Handler().postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        // the overlay lies on the chart, whose pixels place its lines (the header band stands above the chart frame)
        ((android.widget.FrameLayout.LayoutParams) fragment.trendChart.getLayoutParams()).topMargin = 0;
        if (fragment.getChartCount() <= 0) {
          fragment.trendChart.setheight(activeChart.getHeight()+20);
        } else {
          fragment.trendChart.setheight(activeChart.getHeight()-16);
        }
      }
    }, 500L);

    // row4 is shown only when defaultPeriod is above 3 and this is not the themed edition.
    if (((defaultPeriod <= 3) || (Quadetec.isThemedEdition()))) {
      row4.setVisibility(View.GONE);
    } else {
      row4.setVisibility(View.VISIBLE);
    }

    // Compare modes 0 and 2 show the default and current item names, with all values cleared.
    if (((TabFragment.buttonsHighlighted) && (MainValueView.valueMode == 0)) || ((TabFragment.buttonsHighlighted) && (MainValueView.valueMode == 2)))
    {
      linear3.setVisibility(View.GONE);
      title1.setTextColor(changesOffset);
      title2.setTextColor(PALETTE[0]);
      title1.setVisibility(View.VISIBLE);
      title2.setVisibility(View.VISIBLE);
      title3.setVisibility(View.GONE);
      value3.setVisibility(View.GONE);
      value1.setVisibility(View.VISIBLE);
      value2.setVisibility(View.VISIBLE);
      if (Quadetec.isThemedEdition())
      {
        title1.setTextColor(ColorPalette.mediumBlueColor);
        title2.setTextColor(ColorPalette.orangeRedColor);
      }
      if (Quadetec.isGreenUpMarket() == false)
      {
        title1.setText(CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem()).getName() + ":");
        title2.setText(CommodityRepository.cache.getCommodity(PortfolioManager.getCurrentItem()).getName() + ":");
      }
      else{
        title1.setText(CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem()).getName() + ":");
        title2.setText(CommodityRepository.cache.getCommodity(PortfolioManager.getCurrentItem()).getName() + ":");
      }
      title4.setText("");
      title5.setText("");
      title6.setText("");
      value1.setText("");
      value2.setText("");
      value3.setText("");
      value4.setText("");
      value5.setText("");
      value6.setText("");
    }else{
      title1.setText("");
      title2.setText("");
      title3.setText("");
      title4.setText("");
      title5.setText("");
      title6.setText("");
      
      value1.setText("");
      value2.setText("");
      value3.setText("");
      value4.setText("");
      value5.setText("");
      value6.setText("");
      linear3.setVisibility(View.VISIBLE);
      // Values are filled before the switch below sets which fields are visible.
      updateValuesAt(-1 + activeChart.getEndIndex());
      int i=0;
      switch (indicatorType){
        case DEFAULT:
          if ((TabFragment.buttonsHighlighted) && (MainValueView.valueMode == 1))
          {
            row4.setVisibility(View.GONE);
            cmpTitle1.setVisibility(View.GONE);
            cmpTitle2.setVisibility(View.GONE);
            cmpTitle3.setVisibility(View.GONE);
            cmpValue3.setVisibility(View.GONE);
            cmpValue2.setVisibility(View.GONE);
            cmpValue1.setVisibility(View.GONE);
          }
          value1.setVisibility(Quadetec.showsGrowthRate() ? View.VISIBLE : View.GONE);
          value2.setVisibility(Quadetec.showsGrowthRate() ? View.VISIBLE : View.GONE);
          value3.setVisibility(View.GONE);
          title1.setVisibility(Quadetec.showsGrowthRate() ? View.VISIBLE : View.GONE);
          // i is 0, which is View.VISIBLE, so this matches the line above.
          title2.setVisibility(!Quadetec.showsGrowthRate() ? View.GONE : i);
          title3.setVisibility(View.GONE);
          if (Quadetec.showsGrowthRate())
          {
            String str = "";
            String str2 = "";
            switch (fragment.getPeriod())
            {
              case DAILY:
                str = "GR/D:";
                str2 = "GR/Y:";
                break;
              case WEEKLY:
                str = "GR/W:";
                str2 = "GR/Y:";
                break;
              case MONTHLY:
                str = "GR/M:";
                str2 = "GR/Y:";
                break;
              default:
                break;
            }
            int j;
            // Themed night mode gets white. Every other case gets black.
            if((Quadetec.isThemedEdition())&&(TabFragment.dayNightFlag))
              j=Color.WHITE;
            else
              j=Color.BLACK;
            title1.setText(str);
            title2.setText(str2);
            title1.setTextColor(j);
            title2.setTextColor(j);
            linear3.setVisibility(View.GONE);
          }
          
          return;
        case MOVING_AVERAGE:
          if ((TabFragment.buttonsHighlighted) && (MainValueView.valueMode == 1))
          {
            row4.setVisibility(View.GONE);
            cmpTitle1.setTextColor(colorPurple);
            cmpTitle2.setTextColor(colorOrange);
            cmpTitle3.setTextColor(colorBlue);
            cmpTitle1.setVisibility(View.VISIBLE);
            cmpTitle2.setVisibility(View.VISIBLE);
            cmpTitle3.setVisibility(View.VISIBLE);
            cmpValue3.setVisibility(View.VISIBLE);
            cmpValue2.setVisibility(View.VISIBLE);
            cmpValue1.setVisibility(View.VISIBLE);
            cmpTitle1.setText(activeChart.getIndicatorLabel(0));
            cmpTitle2.setText(activeChart.getIndicatorLabel(1));
            cmpTitle3.setText(activeChart.getIndicatorLabel(2));
          }
          
          title1.setTextColor(colorPurple);
          title2.setTextColor(colorOrange);
          title3.setTextColor(colorBlue);
          value1.setVisibility(View.VISIBLE);
          value2.setVisibility(View.VISIBLE);
          value3.setVisibility(View.VISIBLE);
          title1.setVisibility(View.VISIBLE);
          title2.setVisibility(View.VISIBLE);
          title3.setVisibility(View.VISIBLE);
          title4.setTextColor(colorGreen);
          title5.setTextColor(colorPink);
          title6.setTextColor(colorCyan);
          title1.setText(activeChart.getIndicatorLabel(0));
          title2.setText(activeChart.getIndicatorLabel(1));
          title3.setText(activeChart.getIndicatorLabel(2));
          title4.setText(activeChart.getIndicatorLabel(3));
          title5.setText(activeChart.getIndicatorLabel(4));
          title6.setText(activeChart.getIndicatorLabel(5));
          return;
        case SAR:
          if ((TabFragment.buttonsHighlighted) && (MainValueView.valueMode == 1))
          {
            row4.setVisibility(View.GONE);
            cmpTitle1.setTextColor(colorOrange);
            cmpTitle1.setVisibility(View.VISIBLE);
            cmpTitle2.setVisibility(View.GONE);
            cmpTitle3.setVisibility(View.GONE);
            cmpValue3.setVisibility(View.GONE);
            cmpValue2.setVisibility(View.GONE);
            cmpValue1.setVisibility(View.VISIBLE);
            cmpTitle1.setText( activeChart.getIndicatorLabel(0));
          }
          title1.setTextColor(colorOrange);
          title1.setVisibility(View.VISIBLE);
          title2.setVisibility(View.GONE);
          title3.setVisibility(View.GONE);
          value1.setVisibility(View.VISIBLE);
          value2.setVisibility(View.GONE);
          value3.setVisibility(View.GONE);
          
          title1.setText( activeChart.getIndicatorLabel(0));
          return;
        case BOLLINGER:
          if ((TabFragment.buttonsHighlighted) && (MainValueView.valueMode == 1))
          {
            row4.setVisibility(View.GONE);
            cmpTitle1.setTextColor(colorOrange);
            cmpTitle2.setTextColor(colorPurple);
            cmpTitle1.setVisibility(View.VISIBLE);
            cmpTitle2.setVisibility(View.VISIBLE);
            cmpTitle3.setVisibility(View.GONE);
            cmpValue3.setVisibility(View.VISIBLE);
            cmpValue2.setVisibility(View.VISIBLE);
            cmpValue1.setVisibility(View.VISIBLE);
            cmpTitle1.setText(activeChart.getIndicatorLabel(0));
            cmpTitle2.setText(activeChart.getIndicatorLabel(1));
          }
          title1.setTextColor(colorOrange);
          title2.setTextColor(colorPurple);
          title1.setVisibility(View.VISIBLE);
          title2.setVisibility(View.VISIBLE);
          title3.setVisibility(View.GONE);
          value3.setVisibility(View.VISIBLE);
          value1.setVisibility(View.VISIBLE);
          value2.setVisibility(View.VISIBLE);
          title1.setText(activeChart.getIndicatorLabel(0));
          title2.setText(activeChart.getIndicatorLabel(1));
          return;
        case EMA:
          if ((TabFragment.buttonsHighlighted) && (MainValueView.valueMode == 1))
          {
            row4.setVisibility(View.GONE);
            cmpTitle1.setTextColor(colorPurple);
            cmpTitle2.setTextColor(colorOrange);
            cmpTitle3.setTextColor(colorBlue);
            cmpTitle1.setVisibility(View.VISIBLE);
            cmpTitle2.setVisibility(View.VISIBLE);
            cmpTitle3.setVisibility(View.VISIBLE);
            cmpValue3.setVisibility(View.VISIBLE);
            cmpValue2.setVisibility(View.VISIBLE);
            cmpValue1.setVisibility(View.VISIBLE);
            cmpTitle1.setText( activeChart.getIndicatorLabel(0));
            cmpTitle2.setText(activeChart.getIndicatorLabel(1));
            cmpTitle3.setText(activeChart.getIndicatorLabel(2));
          }
          title1.setTextColor(colorPurple);
          title2.setTextColor(colorOrange);
          title3.setTextColor(colorBlue);
          title1.setVisibility(View.VISIBLE);
          title2.setVisibility(View.VISIBLE);
          title3.setVisibility(View.VISIBLE);
          value3.setVisibility(View.VISIBLE);
          value1.setVisibility(View.VISIBLE);
          value2.setVisibility(View.VISIBLE);
          
          title1.setText( activeChart.getIndicatorLabel(0));
          title2.setText( activeChart.getIndicatorLabel(1));
          title3.setText( activeChart.getIndicatorLabel(2));
          break;
        case EMA_PASS:
          if ((TabFragment.buttonsHighlighted) && (MainValueView.valueMode == 1))
          {
            row4.setVisibility(View.GONE);
            cmpTitle1.setTextColor(colorPurple);
            cmpTitle2.setTextColor(colorBlue);
            cmpTitle3.setTextColor(colorBlue);
            cmpTitle1.setVisibility(View.VISIBLE);
            cmpTitle2.setVisibility(View.VISIBLE);
            cmpTitle3.setVisibility(View.VISIBLE);
            cmpValue3.setVisibility(View.VISIBLE);
            cmpValue2.setVisibility(View.VISIBLE);
            cmpValue1.setVisibility(View.VISIBLE);
            cmpTitle1.setText( activeChart.getIndicatorLabel(0));
            cmpTitle2.setText( activeChart.getIndicatorLabel(1));
            cmpTitle3.setText( activeChart.getIndicatorLabel(2));
          }
          title1.setTextColor(colorPurple);
          title2.setTextColor(colorBlue);
          title3.setTextColor(colorBlue);
          title1.setVisibility(View.VISIBLE);
          title2.setVisibility(View.VISIBLE);
          title3.setVisibility(View.VISIBLE);
          value3.setVisibility(View.VISIBLE);
          value1.setVisibility(View.VISIBLE);
          value2.setVisibility(View.VISIBLE);
          title1.setText(activeChart.getIndicatorLabel(0));
          title2.setText(activeChart.getIndicatorLabel(1));
          title3.setText(activeChart.getIndicatorLabel(2));
          return;
        case TODAY_INDEX:
          title1.setTextColor(Color.RED);
          title2.setTextColor(Color.GREEN);
          title1.setVisibility(View.VISIBLE);
          title2.setVisibility(View.VISIBLE);
          value1.setVisibility(View.VISIBLE);
          value2.setVisibility(View.VISIBLE);
          title1.setText( activeChart.getIndicatorLabel(0));
          title2.setText( activeChart.getIndicatorLabel(1));
          break;
        default:
          break;
      }
    }
  }
  /**
   * i is a bar index. In highlighted compare mode the method returns early, after coloring only
   * the fields it filled. Otherwise all six values are cleared first, so fields the indicator does
   * not use stay empty.
   */
  public void updateValuesAt(int i){
    if (TabFragment.buttonsHighlighted) {
      if (MainValueView.valueMode == 0) {
        activeChart.setDiffLabel(value1, 0, i);
        activeChart.setDiffLabel(value2, 1, i);
        if ((Quadetec.isThemedEdition()) || (Quadetec.usesArrowColors()))
        {
          setTextAndArrowColor(value1);
          setTextAndArrowColor(value2);
        }
      } else if (MainValueView.valueMode == 2) {
        activeChart.setDiffLabel(value1, 0, i);
        activeChart.setDiffLabel(value2, 1, i);
        if ((Quadetec.isThemedEdition()) || (Quadetec.usesArrowColors()))
        {
          setTextAndArrowColor(value1);
          setTextAndArrowColor(value2);
        }
      }else {
        activeChart.updateValueText(value1, 0, i);
        activeChart.updateValueText(value2, 1, i);
        activeChart.updateValueText(value3, 2, i);
        activeChart.setValueLabel(cmpValue1, 0, i);
        activeChart.setValueLabel(cmpValue2, 1, i);
        activeChart.setValueLabel(cmpValue3, 2, i);
        if ((Quadetec.isThemedEdition()) || (Quadetec.usesArrowColors()))
        {
          setTextAndArrowColor(value1);
          setTextAndArrowColor(value2);
          setTextAndArrowColor(value3);
          setTextAndArrowColor(cmpValue1);
          setTextAndArrowColor(cmpValue2);
          setTextAndArrowColor(cmpValue3);
        }
      }
      return;
    } else {
      value1.setText("");
      value2.setText("");
      value3.setText("");
      value4.setText("");
      value6.setText("");
      value5.setText("");
      switch (indicatorType)
      {
        case DEFAULT:
          if (Quadetec.showsGrowthRate())
          {
            activeChart.updateValueText(value1, 0, i);
            activeChart.updateValueText(value2, 1, i);
          }
          break;
        case MOVING_AVERAGE:
            activeChart.updateValueText(value1, 0, i);
            activeChart.updateValueText(value2, 1, i);
            activeChart.updateValueText(value3, 2, i);
            activeChart.updateValueText(value4, 3, i);
            activeChart.updateValueText(value5, 4, i);
            activeChart.updateValueText(value6, 5, i);
          
          break;
        case SAR:
            activeChart.updateValueText(value1, 0, i);
          
          break;
        case BOLLINGER:
            activeChart.updateValueText(value1, 0, i);
            activeChart.updateValueText(value2, 1, i);
            activeChart.updateValueText(value3, 2, i);
          
          break;
        case EMA:
            activeChart.updateValueText(value1, 0, i);
            activeChart.updateValueText(value2, 1, i);
            activeChart.updateValueText(value3, 2, i);
          
          break;
        case EMA_PASS:
            activeChart.updateValueText(value1, 0, i);
            activeChart.updateValueText(value2, 1, i);
            activeChart.updateValueText(value3, 2, i);
          
          break;
        case TODAY_INDEX:
          activeChart.updateValueText(value1, 0, i);
          activeChart.updateValueText(value2, 1, i);
      }
    }

    // All nine fields are recolored, including the compare values this branch does not fill. Empty
    // ones are skipped inside setTextAndArrowColor.
    if ((Quadetec.isThemedEdition()) || (Quadetec.usesArrowColors()))
    {
      setTextAndArrowColor(value1);
      setTextAndArrowColor(value2);
      setTextAndArrowColor(value3);
      setTextAndArrowColor(value4);
      setTextAndArrowColor(value5);
      setTextAndArrowColor(value6);
      setTextAndArrowColor(cmpValue1);
      setTextAndArrowColor(cmpValue2);
      setTextAndArrowColor(cmpValue3);
    }
  }

  /**
   * Rebuilds the text as HTML. Empty text is left unchanged. When the last character is an arrow
   * and the current color is red or rgb(8,146,43), the body takes white or black and the
   * arrow keeps red or #08A42B. For example, red "12.5↑" becomes black "12.5" and a red "↑". Any
   * other text becomes entirely white or black.
   */
  public static void setTextAndArrowColor(TextView textView){
    if (textView.length() > 0) {
      String str1 = textView.getText().toString();
      String str2 = str1.substring(0, str1.length() - 1);
      String str3 = str1.substring(str1.length() - 1, str1.length());
      int j = textView.getCurrentTextColor();
      // a trailing up or down arrow keeps its own red or green color
      boolean hasArrow = str3.equals("\u2191") || str3.equals("\u2193");
      if ((Quadetec.isThemedEdition()) && (TabFragment.dayNightFlag)) {
        if (!hasArrow) {
          str1 = "<font color=#FFFFFF>" + str1 + "</font>";
        } else if (j == Color.RED) {
          str1 = "<font color=#FFFFFF>" + str2 + "</font><font color=#FF0000>" + str3 + "</font>";
        } else if (j == Color.rgb(8, 146, 43)) {
          str1 = "<font color=#FFFFFF>" + str2 + "</font><font color=#08A42B>" + str3 + "</font>";
        } else {
          str1 = "<font color=#FFFFFF>" + str1 + "</font>";
        }
      } else if (!hasArrow) {
        str1 = "<font color=#000000>" + str1 + "</font>";
      } else if (j == Color.RED) {
        str1 = "<font color=#000000>" + str2 + "</font><font color=#FF0000>" + str3 + "</font>";
      } else if (j == Color.rgb(8, 146, 43)) {
        str1 = "<font color=#000000>" + str2 + "</font><font color=#08A42B>" + str3 + "</font>";
      } else {
        str1 = "<font color=#000000>" + str1 + "</font>";
      }
      textView.setText(Html.fromHtml(str1));
    }
    
  }


  /** Shown state of the trend power icon, kept while the symbol changes. */
  public static boolean showPowerIcon = true;
  /** Bollinger bands drawn as a channel (the channel lines below) instead of three lines. */
  public static boolean bollingerChannelMode;
  /** An action plan is being set on this chart. */
  public static boolean planActive;
  /** The indicator picker has put an indicator on the chart. */
  public static boolean indicatorMode;
  /** Bars shown after a commodity change. */
  public static int defaultRange = 60;
  /** Bars handed over by the commodity switcher; null keeps the loaded bars. */
  public static List<QuoteCache.PriceBar> chartData;
  /** Colour of the warrant values in the crosshair box. */
  public int highlightColor = COLOR_AMBER;
  /**
   * The points touched on the chart in point mode: the high/low markers of the chart. A view of
   * markers, which the chart replaces when it redraws, so it always reads the current list.
   */
  public final List<HighLowMarker> touchPoints = new java.util.AbstractList<HighLowMarker>()
  {
    @Override
    public HighLowMarker get(int index)
    {
      return markers.get(index);
    }

    @Override
    public int size()
    {
      return markers.size();
    }

    @Override
    public HighLowMarker remove(int index)
    {
      return markers.remove(index);
    }

    @Override
    public void clear()
    {
      markers.clear();
    }
  };
  public final List<trendlinechart.ChartLine> channelLines = new ArrayList<trendlinechart.ChartLine>();
  private boolean needsRedraw, reloadNeeded, valueMode, indicatorVisible = true, futureMode;

  public void setDirty(boolean dirty)
  {
    needsRedraw = dirty;
    if (dirty) {
      invalidate();
    }
  }

  public void setNeedsRedraw(boolean redraw)
  {
    setDirty(redraw);
  }

  public void setRedraw(boolean redraw)
  {
    setDirty(redraw);
  }

  public void setModified(boolean modified)
  {
    setDirty(modified);
  }

  /** Lays the title rows out for the indicator shown (updateLayoutForMode) and redraws. */
  public void invalidateChart(boolean dirty)
  {
    updateLayoutForMode(dirty);
    setDirty(dirty);
    invalidate();
  }

  public void setReloadNeeded(boolean reload)
  {
    reloadNeeded = reload;
  }

  public void setRescale(boolean rescale)
  {
    TrendLineView.autoScale = rescale;
  }

  /** Fits the value axis to the visible bars again (autoRange) or keeps a range set by hand. */
  public void setFitMode(boolean fit)
  {
    TrendLineView.autoRange = fit;
  }

  public void setValueRange(float high, float low)
  {
    maxValue = high;
    minValue = low;
    TrendLineView.autoRange = false;
  }

  public void rescale()
  {
    updatePriceRange();
    invalidate();
  }

  /** The main chart alone fills the frame: the sub charts get no range. */
  public void layoutAlone()
  {
    requestLayout();
    invalidate();
  }

  /** The main chart shares the frame with the shown sub charts, which follow its range. */
  public void layoutWithSubCharts()
  {
    requestLayout();
    fragment.subChart1.setRange(getStartIndex(), getEndIndex());
    fragment.subChart2.setRange(getStartIndex(), getEndIndex());
    fragment.lowerSubChart.setRange(getStartIndex(), getEndIndex());
    invalidate();
  }

  public void clearSubCharts()
  {
    fragment.subChart1.resetRange();
    fragment.subChart2.resetRange();
    fragment.lowerSubChart.resetRange();
  }

  public void prepareRedraw()
  {
    syncScrollAnchor();
    refreshLabels();
  }

  public void applyLayout()
  {
    requestLayout();
  }

  public void layoutChart()
  {
    requestLayout();
  }

  public void layoutValues()
  {
    refreshLabels();
  }

  public void updateValueMode()
  {
    refreshLabels();
  }

  public void refreshValues()
  {
    refreshLabels();
  }

  public void update()
  {
    refreshLabels();
    invalidate();
  }

  public void updateLayout()
  {
    requestLayout();
    invalidate();
  }

  public void refreshIndicators()
  {
    invalidate();
  }

  public void rebuildIndicator()
  {
    setIndicatorActionLoad(getIndicator());
    invalidate();
  }

  public boolean addIndicator(IndicatorType type)
  {
    indicatorMode = true;
    return setIndicator(type);
  }

  public void setIndicatorVisible(boolean visible)
  {
    indicatorVisible = visible;
    invalidate();
  }

  public void setIndicatorChanged(boolean changed)
  {
    setDirty(changed);
  }

  /** Forecast bars are drawn with the given indicator; true when it changed. */
  public boolean setFutureIndicator(IndicatorType type)
  {
    futureMode = type != null;
    return setIndicator(type);
  }

  public void updateForecast()
  {
    refreshLabels();
    invalidate();
  }

  /** The offset of the drawn bars from the scroll position, in pixels. */
  public void setOffset(float x, float y)
  {
    barOffset = (int) x;
    invalidate();
  }

  public void setScrollOffset(float x, float y)
  {
    scrollView.setLayoutScroll(true);
    scrollView.scrollTo((int) x, (int) y);
    scrollView.setLayoutScroll(false);
    syncScrollAnchor();
  }

  /** True while the zoom view, not this chart, draws. */
  public boolean isZoomMode()
  {
    return activeChart != this;
  }

  public void setBarWidth(int width)
  {
    TrendLineView.barSpacing = width;
    invalidate();
  }

  /** Scrolls to the newest bar on the next layout. */
  public void moveToEnd()
  {
    requestScrollReset();
    requestLayout();
  }

  public void fitFullScreen()
  {
    moveToEnd();
    TrendLineView.autoScale = true;
  }

  public void setValueMode(boolean values)
  {
    valueMode = values;
    refreshLabels();
  }

  public void showLatestValue()
  {
    refreshLabels();
  }

  public void showValueView()
  {
    if (valueView != null) {
      valueView.setVisibility(View.VISIBLE);
    }
  }

  public void setActive(boolean active)
  {
    if (active) {
      activeChart = this;
    }
  }

  public void initChart()
  {
    activeChart = this;
    resetRange();
  }

  public void clearData()
  {
    chartData = null;
    resetRange();
  }

  public void resetSelection()
  {
    TrendLineView.showCrosshair = false;
    invalidate();
  }

  public void resetDrawing()
  {
    resetTrendlinestate();
  }

  public void resetCompare()
  {
    channelLines.clear();
    setDirty(true);
  }

  public void reloadDrawing()
  {
    // the action plan's system lines are drawn anew; drawn lines would keep them from being made
    fragment.trendChart.refresh();
    invalidate();
  }

  public void setPowerIconVisible(boolean visible)
  {
    showPowerIcon = visible;
    invalidate();
  }

  public void setRange(int bars)
  {
    TabFragment.barCount = bars;
    resetRange();
  }

  public void setChartData(List<QuoteCache.PriceBar> data)
  {
    chartData = data;
    resetRange();
    invalidate();
  }

  /** Shows the line again, moved by offset times step, and redraws. */
  public void updateTrendLine(TrendLine line, boolean visible, double offset, int step)
  {
    line.setVisible(visible);
    if (offset != 0) {
      shiftLine(line, (float) (offset * step));
    }
    invalidate();
  }
}
