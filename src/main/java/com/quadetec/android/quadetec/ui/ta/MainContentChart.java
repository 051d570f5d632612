/*
 * Drives the main price chart of the technical-analysis screen. It is a TrendLineView that, once
 * setPanel has bound it to a TaChartFragment, fills the header rows of titles and values for the
 * chosen indicator, shows a realtime price line and keeps the fragment's three sub charts on its
 * bar range. Scrolling goes through the shared static ChartScrollView: onLayout and scrollBy turn
 * the scroll position into a visible range with syncScrollAnchor, refresh the labels, then pass
 * getStartIndex and getEndIndex to subChart1, subChart2 and lowerSubChart. Redraws and label
 * lookups are routed through activeChart. Indicator and chart-style changes are saved to the
 * fragment's SharedPreferences. setPanel must run before any layout, scroll or label method,
 * because the widget fields stay null until then.
 */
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
 * Every widget field below is null until setPanel has run, so the layout, scroll and label methods
 * all depend on that call coming first.
 */
public class MainContentChart
  extends TrendLineView
{
  /**
   * Static, so every instance shares the scroll view bound by the most recent setPanel call.
   * onMeasure and onLayout check it for null, but getStartX, scrollBy, setScrollOffset and
   * getScrollViewWidth dereference it directly.
   */
  private static ChartScrollView scrollView;
  /**
   * Static chart height remembered by adjustTopRows when fragments are off, so the comparison row
   * keeps its first offset. Zero means nothing is remembered yet, and setCmpMsgVisibility(false)
   * sets it back to zero.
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
  /**
   * Set by requestScrollReset or moveToEnd and consumed by the next onLayout, which clears it
   * before scrolling so that the reset runs only once.
   */
  private boolean pendingScrollReset;
  InfMine infMine;
  /**
   * The view that draws and supplies index and label data. invalidate, refreshLabels,
   * updateValuesAt and the layout code all read through it, and isZoomMode compares it with this.
   */
  private TrendLineView activeChart;
  
  /**
   * Returning false leaves the touch unconsumed while the trend-line overlay is in its alternate
   * draw mode or auto-support mode. In every other case the fragment gets the event and the touch
   * counts as consumed.
   */
  private class ChartTouchListener
    implements OnTouchListener
  {
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
      if ((trendlinechart.altDrawMode) || (trendlinechart.autoSupport)) {
        return false;
      }
      MainContentChart.this.fragment.handleTouch(motionEvent);
      return true;
    }
  }
  
  public MainContentChart(Context context)
  {
    super(context);
  }
  
  public MainContentChart(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public MainContentChart(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }
  
  /**
   * Passing the fragment already bound is a no-op, so the view lookups and the new touch listener
   * in setPanel are not repeated.
   */
  public void updateFragment(TaChartFragment newFragment)
  {
    if (newFragment != fragment) {
      setPanel(newFragment);
    }
  }
  
  @Override
  public void setPanel(TaChartFragment newFragment)
  {
    // The superclass binds first. Each lookup below is then cast to its widget type, so an id that
    // resolves to a different view class throws ClassCastException here.
    super.setPanel(newFragment);
    fragment = newFragment;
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
    // valueView is inherited; binding it here gives adjustTopMargin and the bottom-alignment calls
    // a target.
    valueView.bind(fragment);
    // Gestures on the scroll content go to ChartTouchListener, which decides whether the fragment
    // receives them.
    fragment.findChildView(AppResources.IdRes.scrollContent).setOnTouchListener(new ChartTouchListener());
    chartSpacer = fragment.findChildView(AppResources.IdRes.chartSpacer);
    // The chart keeps its layout space but stays hidden until setZoomMode shows it.
    setVisibility(View.INVISIBLE);
    // In full-screen mode the realtime price row is filled at bind time rather than waiting for
    // another caller.
    if (TabFragment.chartFullScreen) {
      showRealTimePrice();
    }
    // Makes this chart the one that invalidate redraws and that the label methods read from.
    activeChart = this;
  }
  
  public void setLinePercent(float percent, int visibility)
  {
    // Infinite or NaN percentages, such as a zero-by-zero ratio, change nothing, so the row keeps
    // its earlier visibility and text. A finite value applies both; for example, 3.14159 is shown
    // as "3.14%" (two decimals, in the default locale).
    if ((!Float.isInfinite(percent)) && (!Float.isNaN(percent)))
    {
      linePercentLayout.setVisibility(visibility);
      linePercentText.setText(String.format("%.2f", new Object[] { Float.valueOf(percent) }) + "%");
    }
  }
  
  /**
   * Adds the declared heights of the visible rows 3 and 4 and uses the sum as the chart's top
   * margin. For example, row3 visible at 40 px with row4 gone gives a margin of 40. Both rows and
   * the chart need RelativeLayout.LayoutParams, or the casts throw.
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
    // The value view is laid out again after the margin changes.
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
  
  public void requestScrollReset()
  {
    pendingScrollReset = true;
  }
  
  void cancelScrollReset()
  {
    pendingScrollReset = false;
  }
  
  /**
   * Picks the label of the title button. The highlighted comparison state is checked first, then
   * the themed edition with either block flag, then the chart style. In comparison mode, valueMode
   * 0 and 2 take entries 0 and 2 of the trade_compare array, and any other mode shows the default
   * commodity's name.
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
        this.mainValueName.setText(CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem()).getName());
      }else{
        this.mainValueName.setText(CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem()).getName());
      }
    } else if (chartStyle == TrendLineView.ChartStyle.CANDLESTICK){
      // The plain K-line label is used outside full screen, and also in a green-up market without
      // a daily K-line. Only full screen in any other market shows the day K-line label.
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
    // The background color is overridden for two editions, whatever text was chosen above.
    if (Quadetec.isEarlyLearnerEdition() || Quadetec.isThemedEdition()) {
      this.mainValueName.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlyLearner_smallButton));
    }
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // Pads the scroll view on the left by the amount the chart's declared width falls short of the
    // spacer, with a minimum of 1 px. For example, width 300 against a 480 px spacer gives padding
    // 180, and width 600 gives 1. The spacer width comes from its last measure pass.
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
      scrollView.setPadding(padding, 0, 0, 0);
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
  
  @Override
  protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    // The superclass lays out first, so getWidth and the start and end indices below reflect the
    // new size.
    super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
    if (scrollView == null) {
      return;
    }
    // The pending reset scrolls to 0 and then asks the scroll view to bring a 1-pixel rect at the
    // chart's right edge on screen at once, which lands the view on the newest bars. Every
    // programmatic scroll in this class is wrapped in setLayoutScroll(true) and
    // setLayoutScroll(false).
    if (pendingScrollReset)
    {
      pendingScrollReset = false;
      // paramInt1 (the left edge) is not needed after super.onLayout, so it is reused to hold the
      // chart width.
      paramInt1 = getWidth();
      scrollView.setLayoutScroll(true);
      scrollView.scrollTo(0, 0);
      scrollView.requestChildRectangleOnScreen(this, new Rect(paramInt1, 0, paramInt1 + 1, 1), true);
      scrollView.setLayoutScroll(false);
    }
    // The order matters: the visible range is synced first, then the labels are read for its last
    // bar, then the sub charts take the same start and end. The sub-chart calls here pass false as
    // a third argument, unlike scrollBy.
    syncScrollAnchor();
    refreshLabels();
    this.fragment.subChart1.setRange(getStartIndex(), getEndIndex(), false);
    this.fragment.subChart2.setRange(getStartIndex(), getEndIndex(), false);
    this.fragment.lowerSubChart.setRange(getStartIndex(), getEndIndex(), false);
  }
  
  /**
   * Scrolls horizontally by dx pixels and runs the same sync, label and sub-chart chain as
   * onLayout, using the two-argument setRange. It needs a bound scroll view.
   */
  public void scrollBy(int dx)
  {
    scrollView.setLayoutScroll(true);
    scrollView.scrollBy(dx, 0);
    scrollView.setLayoutScroll(false);
    syncScrollAnchor();
    refreshLabels();
    invalidate();
    this.fragment.subChart1.setRange(getStartIndex(), getEndIndex());
    this.fragment.subChart2.setRange(getStartIndex(), getEndIndex());
    this.fragment.lowerSubChart.setRange(getStartIndex(), getEndIndex());
  }
  
  @Override
  protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
  {
    super.onSizeChanged(width, height, oldWidth, oldHeight);
    // the chart takes its height after a turn: the drawing overlay follows it
    if (height != oldHeight) updateLayoutForMode(true);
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
    // While this static flag is set, ChartTouchListener returns false, so the fragment stops
    // receiving chart touches.
    trendlinechart.altDrawMode = editing;
    invalidate();
  }

  public void refreshActiveChart()
  {
    // Redraws whichever view is active, which may differ from this one.
    activeChart.invalidate();
  }
  
  public void showRealTimePrice()
  {
    // The action row is shown before the lookup, so a symbol with no portfolio entry leaves the
    // row visible with its earlier text.
    actionLayout.setVisibility(View.VISIBLE);
    Log.e("devuser", "setRealTimePrice");
    String symbol = PortfolioManager.getDefaultItem();
    PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(symbol);
    if (entry == null) {
      return;
    }
    RealtimeQuoteCache quote = entry.realtime;
    float closePrice = quote.getClosePrice();
    float lastPrice = quote.getLastPrice();
    // The change is the close price minus the last price. Its sign selects the rise or fall color
    // in setColoredPriceText.
    float change = closePrice - lastPrice;
    // This is the resource-id overload of setText, which resolves the string resource.
    stockNameText.setText(AppResources.StringRes.actionprice);
    int textColor;
    // The day/night flag picks between white and black.
    if (TabFragment.dayNightFlag) {
      textColor = Color.WHITE;
    } else {
      textColor = Color.BLACK;
    }
    stockNameText.setTextColor(textColor);
    String priceText;
    String detailText;
    // If the change or either price formats as the placeholder "----", only the placeholder is
    // shown. The null texts passed on then keep setColoredPriceText from replacing it.
    if ((PriceFormatter.formatChange(change, symbol).equals("----")) || (PriceFormatter.formatPrice(symbol, quote.getLastPrice()).equals("----")) || (PriceFormatter.formatPrice(symbol, quote.getClosePrice()).equals("----")))
    {
      stockValueText.setText("----");
      priceText = null;
      detailText = null;
    }
    else
    {
        priceText = PriceFormatter.formatPrice(symbol, quote.getClosePrice());
        // The detail is built from the change and last price parsed back from their formatted
        // strings, so it works on the rounded values. The plain change set just below stays on
        // screen whenever the colored path does not reach setText.
        detailText = PriceFormatter.formatChangeDetail(Float.parseFloat(PriceFormatter.formatChange(change, symbol)), Float.parseFloat(PriceFormatter.formatPrice(symbol, quote.getLastPrice())), true, true);
        stockValueText.setText(PriceFormatter.formatChange(change, symbol));
    }
    setColoredPriceText(quote, stockValueText, 0, priceText, detailText);
  }
  /**
   * Colors the price text by direction. A close of 0 gets blue on a transparent background, and
   * the text is left as it is. A close equal to the aux price or the ask price only turns the text
   * white and returns, leaving the background untouched. In every other case the base text follows
   * day or night, and the detail is tinted by comparing close with last.
   */
  private void setColoredPriceText(RealtimeQuoteCache quote, TextView textView, int paramInt, String priceText, String detailText){
    float closePrice = quote.getClosePrice();
    String baseColor;
    String riseColor;
    String fallColor ;
    if (closePrice == 0.0F) {
      textView.setTextColor(Color.BLUE);
      textView.setBackgroundColor(ColorPalette.transparentColor);
    } else {
      float lastPrice = quote.getLastPrice();
      float auxPriceA = quote.getAuxPriceA();
      float askPrice = quote.getAskPrice();
      if (closePrice == auxPriceA)
      {
        textView.setTextColor(Color.WHITE);
        return;
      }
      if (closePrice == askPrice)
      {
        textView.setTextColor(Color.WHITE);
        return;
      }
      textView.setBackgroundColor(Color.TRANSPARENT);
      if (TabFragment.dayNightFlag) {
        baseColor = "#FFFFFF";
      } else {
        baseColor = "#000000";
      }
      // Rise and fall colors swap with the market convention. A green-up market rises in #08922B
      // and falls in red; otherwise rises are red and falls are #08922B.
      if (Quadetec.isGreenUpMarket())
      {
        riseColor = "#08922B";
      }
      else
      {
        riseColor = "#FF0000";
      }
      if (Quadetec.isGreenUpMarket())
      {
        fallColor = "#FF0000";
      }
      else
      {
        fallColor = "#08922B";
      }
      if ((closePrice == 0.0F) || (Float.isNaN(closePrice))) {
        String html = "<font color=" + baseColor + ">" + priceText + "</font><font color=#0000FF> " + detailText + "</font>";
      }
      // Differences below 5e-6 count as equal, which absorbs float noise. For example, close
      // 10.2000001 against last 10.2 gets the neutral blue detail, while close 10.50 against last
      // 10.20 gets the rise color.
      float comparedPrice = closePrice;
      if (Math.abs(comparedPrice - lastPrice) < 5.0E-006D) {
        comparedPrice = lastPrice;
      }
      if (comparedPrice > lastPrice) {
        priceText = "<font color=" + baseColor + ">" + priceText + "</font><font color=" + riseColor + "> " + detailText + "</font>";
      } else if (comparedPrice < lastPrice) {
        priceText = "<font color=" + baseColor + ">" + priceText + "</font><font color=" + fallColor + "> " + detailText + "</font>";
      } else {
        priceText = "<font color=" + baseColor + ">" + priceText + "</font><font color=#0000FF> " + detailText + "</font>";
      }
      // The HTML is applied only when there is detail text, so the "----" path in
      // showRealTimePrice keeps its placeholder.
      if (detailText != null) {
        textView.setText(Html.fromHtml(priceText));
      }
    }
  }
  @Override
  public void invalidate()
  {
    // Only the active chart really invalidates. On any other view the call is forwarded, so every
    // redraw request in this class, including setDirty, lands on the active view.
    if (this == this.activeChart) {
      super.invalidate();
    } else {
      this.activeChart.invalidate();
    }
  }
  
  /**
   * Returns the scroll view's window x minus this chart's window x, which is the chart pixel at
   * the visible left edge. For example, a scroll view at x 0 and a chart shifted to x -250 give
   * 250. The result is negative when the chart starts to the right of the scroll view's edge.
   */
  public int getStartX()
  {
    int[] arrayOfInt = new int[2];
    scrollView.getLocationInWindow(arrayOfInt);
    int i = arrayOfInt[0];
    getLocationInWindow(arrayOfInt);
    return i - arrayOfInt[0];
  }
  
  public void syncScrollAnchor()
  {
    int i = getStartX();
    // At the end of the data with a negative start, drawing is switched off through the static
    // drawEnabled, which every TrendLineView shares, and the visible range is left as it was.
    // Otherwise drawing is switched on and the range runs from the start pixel over the anchor
    // view's width.
    if ((TaChartFragment.atEnd) && (getStartX() < 0)) {
      TrendLineView.drawEnabled = false;
    } else {
      TrendLineView.drawEnabled = true;
      int j = anchorView.getWidth();
      setVisibleRange(i, j);
    }
  }
  
  public static int getScrollViewWidth()
  {
    // Static. It throws NullPointerException if no setPanel has bound a scroll view yet.
    return scrollView.getWidth();
  }
  
  public void setZoomMode(boolean paramBoolean)
  {
    // Claims the active role, syncs the range and labels, redraws, and then shows the chart that
    // setPanel left invisible.
    activeChart = this;
    syncScrollAnchor();
    refreshLabels();
    invalidate();
    setVisibility(View.VISIBLE);
    // Sub charts follow the range only when the end index is above 1. At 0 or 1 they are reset
    // instead.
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
   * Refreshes the title and the active chart's price range. Unless the crosshair info box is
   * showing, it then shows values for the last visible bar, clamped to the data. For example, end
   * 120 with 100 bars gives index 99, and end 50 gives 49. With no data the index passed is -1.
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
  
  public float priceToPixel(int price)
  {
    // The int price is widened to float inside the active chart's priceToY.
    return activeChart.priceToY(price);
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
   * Sets the main indicator and returns true only when it differs from the current one. The save
   * is skipped while hideChartButtonFlag is set. commit writes synchronously on the calling
   * thread, and its result is ignored.
   */
  public boolean setIndicator(IndicatorType type)
  {
    if (indicatorType != type)
    {
      indicatorType = type;
      if (!TabFragment.hideChartButtonFlag)
      {
        SharedPreferences.Editor editor = fragment.getPrefs().edit();
        fragment.saveMainIndicator(editor);
        editor.commit();
      }
      return true;
    }
    return false;
  }
  
  /**
   * Same as setIndicator, but the change is saved through the action-indicator preference writer.
   */
  public boolean setIndicatorAction(IndicatorType type)
  {
    if (indicatorType != type)
    {
      indicatorType = type;
      if (!TabFragment.hideChartButtonFlag)
      {
        SharedPreferences.Editor editor = fragment.getPrefs().edit();
        fragment.saveActionIndicator(editor);
        editor.commit();
      }
      return true;
    }
    return false;
  }
  
  /**
   * Same as setIndicator, but the change is saved through the action-load preference writer.
   */
  public boolean setIndicatorActionLoad(IndicatorType type)
  {
    if (indicatorType != type)
    {
      indicatorType = type;
      if (!TabFragment.hideChartButtonFlag)
      {
        SharedPreferences.Editor editor = fragment.getPrefs().edit();
        fragment.saveActionLoadIndicator(editor);
        editor.commit();
      }
      return true;
    }
    return false;
  }
  
  public boolean setChartStyle(TrendLineView.ChartStyle style)
  {
    // ReKLine is stored as CANDLESTICK. Choosing ReKLine while candlestick is already shown
    // therefore returns false and saves nothing.
    TrendLineView.ChartStyle effectiveStyle = style;
    if (style == TrendLineView.ChartStyle.ReKLine) {
      effectiveStyle = TrendLineView.ChartStyle.CANDLESTICK;
    }
    // Unlike the indicator setters, a style change is always saved. The title button is refreshed
    // first so that it matches the new style.
    if (chartStyle != effectiveStyle)
    {
      chartStyle = effectiveStyle;
      MainContentChart.this.updateTitleButton();
      SharedPreferences.Editor editor = fragment.getPrefs().edit();
      fragment.saveChartType(editor);
      editor.commit();
      return true;
    }
    return false;
  }
  
  public void adjustTopRows(){
    // Without fragments the branch runs when the chart is taller than half the display. With
    // fragments it runs when the chart is shorter than the full display. Any other case hides
    // row4.
    if (((!FragmentTabActivity.fragmentsEnabled) && 
            (activeChart.getHeight() > ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight() / 2)) || (
            (FragmentTabActivity.fragmentsEnabled) && 
                    (activeChart.getHeight() < ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight()))){
      // Only comparison mode 1 positions the comparison row.
      if ((TabFragment.buttonsHighlighted) && (MainValueView.valueMode == 1)) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)cmpRow.getLayoutParams();
        // The comparison row sits at half the chart height less 16, plus the value-row height. For
        // example, height 416 and a 20 px dimension give 200 + 20 = 220. The halving is integer
        // division, done before the float is added.
        int topMargin = (int)((activeChart.getHeight() - 16) / 2 + fragment.getResources().getDimension(AppResources.DimenRes.tachart_value_height));
        params.topMargin = topMargin;
        // Without fragments, a remembered height smaller than the current one is used instead.
        // Otherwise the current height is stored. For example, 400 is stored first and a later
        // height of 600 still places the row from 400; a shrink to 300 stores 300.
        if (!FragmentTabActivity.fragmentsEnabled) {
          // keep the comparison row at the height first measured
          if ((savedHeight < activeChart.getHeight()) && (savedHeight != 0)) {
            topMargin = (int)((savedHeight - 16) / 2 + fragment.getResources().getDimension(AppResources.DimenRes.tachart_value_height));
            params.topMargin= topMargin;
          } else {
            savedHeight = activeChart.getHeight();
          }
        }
        cmpRow.setLayoutParams(params);
        cmpRow.setVisibility(View.VISIBLE);
      }
    } else {
      row4.setVisibility(View.GONE);
    }
  }
  public void setCmpMsgVisibility(boolean b){
    // Hiding the row also clears savedHeight, so the next adjustTopRows measures again.
    if (b) {
      cmpRow.setVisibility(View.VISIBLE);
    } else {
      cmpRow.setVisibility(View.GONE);
      savedHeight = 0;
    }
  }
  
  public void resetTrendlinestate()
  {
    // Resets the shared trend-line state to a finished, unconfirmed and unchanged line, with
    // auto-scale on and no crosshair.
    TrendLineView.autoScale = true;
    trendlinechart.confirmed = false;
    trendlinechart.completed = true;
    trendlinechart.changed = false;
    MainContentChart mainContentChart = this.fragment.mainChart;
    showCrosshair=false;
    // Fragment auto-scale is always true once this block runs. If it was already on, the overlay's
    // editing2 flag is set.
    if (TaChartFragment.autoScale)
    {
      trendlinechart trendChart = this.fragment.trendChart;
      trendlinechart.editing2 = true;
    }
    else if (!TaChartFragment.autoScale)
    {
      TaChartFragment.autoScale = true;
    }
    // The action mode becomes the high/low mode at index 1.
    TaChartFragment.actionMode = trendlinechart.HighLowMode.fromIndex(1);
  }
  
  public void updateLayoutForMode(boolean paramBoolean){

    // Hides the comparison row; adjustTopRows and setCmpMsgVisibility are the calls that show it
    // again.
    cmpRow.setVisibility(View.GONE);
    // new Handler() binds to the calling thread's Looper, so this must run on a Looper thread such
    // as the UI thread. The height is read when the task runs, 500 ms later, not at call time.
    new Handler().postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        // the overlay lies on the chart, whose pixels place its lines (the header band stands above the chart frame)
        ((android.widget.FrameLayout.LayoutParams) fragment.trendChart.getLayoutParams()).topMargin = 0;
        // With no sub charts the overlay is 20 px taller than the chart. With any sub chart shown
        // it is 16 px shorter.
        if (fragment.getChartCount() <= 0) {
          fragment.trendChart.setheight(activeChart.getHeight()+20);
        } else {
          fragment.trendChart.setheight(activeChart.getHeight()-16);
        }
      }
    }, 500L);

    // Row 4 is hidden for period values of 3 or less and in the themed edition.
    if (((defaultPeriod <= 3) || (Quadetec.isThemedEdition()))) {
      row4.setVisibility(View.GONE);
    } else {
      row4.setVisibility(View.VISIBLE);
    }

    // Comparison value modes 0 and 2 show two titles, named after the default and current
    // commodities, and blank every value text. updateValuesAt fills the values later.
    if (((TabFragment.buttonsHighlighted) && (MainValueView.valueMode == 0)) || ((TabFragment.buttonsHighlighted) && (MainValueView.valueMode == 2)))
    {
      linear3.setVisibility(View.GONE);
      // changesOffset and PALETTE are inherited colors; the themed edition overrides both just
      // below.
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
          // i is 0, the value of View.VISIBLE, so this matches the other growth-rate visibility
          // calls.
          title2.setVisibility(!Quadetec.showsGrowthRate() ? View.GONE : i);
          title3.setVisibility(View.GONE);
          if (Quadetec.showsGrowthRate())
          {
            String periodTitle = "";
            String yearTitle = "";
            // The growth-rate titles depend on the period. Periods other than daily, weekly and
            // monthly leave both titles empty.
            switch (fragment.getPeriod())
            {
              case DAILY:
                periodTitle = "GR/D:";
                yearTitle = "GR/Y:";
                break;
              case WEEKLY:
                periodTitle = "GR/W:";
                yearTitle = "GR/Y:";
                break;
              case MONTHLY:
                periodTitle = "GR/M:";
                yearTitle = "GR/Y:";
                break;
              default:
                break;
            }
            int titleColor;
            // Themed night mode gets white. Every other case gets black.
            if((Quadetec.isThemedEdition())&&(TabFragment.dayNightFlag))
              titleColor=Color.WHITE;
            else
              titleColor=Color.BLACK;
            title1.setText(periodTitle);
            title2.setText(yearTitle);
            title1.setTextColor(titleColor);
            title2.setTextColor(titleColor);
            // In growth-rate mode the third row is hidden again after being shown above.
            linear3.setVisibility(View.GONE);
          }
          
          return;
        // Six labels are written and title4 to title6 are colored here, but only the first three
        // title and value slots have their visibility set.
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
        // SAR uses only the first slot, in orange.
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
        // Bollinger shows two titles but three values, and the comparison row does the same.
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
        // Same layout as EMA, but the second and third lines are both blue.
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
        // The today index has no comparison-row branch; it shows two slots, in red and green.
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
  public void updateValuesAt(int i){
    // i is the bar index, which may be -1 when there is no data. In comparison modes 0 and 2,
    // slots 0 and 1 take difference labels. Any other comparison mode fills three values and the
    // three comparison values.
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
      // The highlighted path returns here, so the recoloring block at the end runs only for the
      // indicator path.
      return;
    } else {
      // The six values are blanked first, so slots an indicator does not use stay empty. DEFAULT
      // without growth rate leaves all six blank.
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

    // All nine value views are recolored, including the comparison values, which this path leaves
    // holding their earlier text.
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
    // Empty text is skipped, which also keeps the substrings below from failing on a zero length.
    if (textView.length() > 0) {
      String text = textView.getText().toString();
      String body = text.substring(0, text.length() - 1);
      String lastChar = text.substring(text.length() - 1, text.length());
      // This is the view's own text color, not the color of any span set by an earlier call.
      int color = textView.getCurrentTextColor();
      // a trailing up or down arrow keeps its own red or green color
      boolean hasArrow = lastChar.equals("\u2191") || lastChar.equals("\u2193");
      // The themed edition at night uses white for the body, and black is used everywhere else.
      if ((Quadetec.isThemedEdition()) && (TabFragment.dayNightFlag)) {
        if (!hasArrow) {
          text = "<font color=#FFFFFF>" + text + "</font>";
        } else if (color == Color.RED) {
          text = "<font color=#FFFFFF>" + body + "</font><font color=#FF0000>" + lastChar + "</font>";
        } else if (color == Color.rgb(8, 146, 43)) {
          text = "<font color=#FFFFFF>" + body + "</font><font color=#08A42B>" + lastChar + "</font>";
        } else {
          text = "<font color=#FFFFFF>" + text + "</font>";
        }
      } else if (!hasArrow) {
        text = "<font color=#000000>" + text + "</font>";
      } else if (color == Color.RED) {
        text = "<font color=#000000>" + body + "</font><font color=#FF0000>" + lastChar + "</font>";
      } else if (color == Color.rgb(8, 146, 43)) {
        text = "<font color=#000000>" + body + "</font><font color=#08A42B>" + lastChar + "</font>";
      } else {
        text = "<font color=#000000>" + text + "</font>";
      }
      textView.setText(Html.fromHtml(text));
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
    // The list holds no elements of its own; get and size read the inherited markers on every
    // call.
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

    // remove and clear write through to markers. add and set are not overridden, so AbstractList
    // throws UnsupportedOperationException for them.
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
  /**
   * Lines of the Bollinger channel; resetCompare empties the list and marks the chart dirty.
   */
  public final List<trendlinechart.ChartLine> channelLines = new ArrayList<trendlinechart.ChartLine>();
  /**
   * valueMode here is a per-instance flag, separate from the static MainValueView.valueMode that
   * the label code reads.
   */
  private boolean needsRedraw, reloadNeeded, valueMode, indicatorVisible = true, futureMode;

  public void setDirty(boolean dirty)
  {
    // Records the flag; only true triggers a redraw. setNeedsRedraw, setRedraw, setModified and
    // setIndicatorChanged all delegate here.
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
    // The title rows are rebuilt before the dirty flag is applied, so the redraw sees the new
    // layout.
    updateLayoutForMode(dirty);
    setDirty(dirty);
    invalidate();
  }

  public void setReloadNeeded(boolean reload)
  {
    // Only records the flag; nothing else in this class reads it.
    reloadNeeded = reload;
  }

  public void setRescale(boolean rescale)
  {
    // autoScale is static, so this affects every TrendLineView.
    TrendLineView.autoScale = rescale;
  }

  /** Fits the value axis to the visible bars again (autoRange) or keeps a range set by hand. */
  public void setFitMode(boolean fit)
  {
    TrendLineView.autoRange = fit;
  }

  public void setValueRange(float high, float low)
  {
    // Pins the value axis to the given bounds, for example high 120 and low 80, and turns fitting
    // off so they are kept. setFitMode(true) turns fitting back on.
    maxValue = high;
    minValue = low;
    TrendLineView.autoRange = false;
  }

  public void rescale()
  {
    // The price range is recomputed before the redraw so that the redraw uses it.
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
    // The sub charts take the main chart's current start and end indices.
    fragment.subChart1.setRange(getStartIndex(), getEndIndex());
    fragment.subChart2.setRange(getStartIndex(), getEndIndex());
    fragment.lowerSubChart.setRange(getStartIndex(), getEndIndex());
    invalidate();
  }

  public void clearSubCharts()
  {
    // Each sub chart drops its range, the same reset that setZoomMode applies when there is at
    // most one bar.
    fragment.subChart1.resetRange();
    fragment.subChart2.resetRange();
    fragment.lowerSubChart.resetRange();
  }

  public void prepareRedraw()
  {
    // The same order as onLayout, without the sub-chart update.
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
    // The current indicator is passed back in, so setIndicatorActionLoad finds no change, returns
    // false and saves nothing; the effect is the redraw.
    setIndicatorActionLoad(getIndicator());
    invalidate();
  }

  public boolean addIndicator(IndicatorType type)
  {
    // The static flag is set even when the type is unchanged and setIndicator returns false.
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
    // A null type turns forecast mode off, and the null is still passed on to setIndicator.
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
    // y is ignored, and x is truncated toward zero: 12.7 gives 12, and -3.9 gives -3.
    barOffset = (int) x;
    invalidate();
  }

  public void setScrollOffset(float x, float y)
  {
    // Unlike scrollBy, this scrolls both axes to absolute positions and refreshes neither the
    // labels nor the sub charts.
    scrollView.setLayoutScroll(true);
    scrollView.scrollTo((int) x, (int) y);
    scrollView.setLayoutScroll(false);
    syncScrollAnchor();
  }

  /** True while the zoom view, not this chart, draws. */
  public boolean isZoomMode()
  {
    // setPanel, setZoomMode, setActive and initChart all set activeChart to this.
    return activeChart != this;
  }

  public void setBarWidth(int width)
  {
    // barSpacing is static, so every TrendLineView redraws with the new width.
    TrendLineView.barSpacing = width;
    invalidate();
  }

  /** Scrolls to the newest bar on the next layout. */
  public void moveToEnd()
  {
    // The scroll itself runs in onLayout, which the layout request triggers.
    requestScrollReset();
    requestLayout();
  }

  public void fitFullScreen()
  {
    moveToEnd();
    // Auto-scale is switched on after the layout request, and before that layout runs.
    TrendLineView.autoScale = true;
  }

  public void setValueMode(boolean values)
  {
    // Records the flag and refreshes the labels.
    valueMode = values;
    refreshLabels();
  }

  public void showLatestValue()
  {
    refreshLabels();
  }

  public void showValueView()
  {
    // The view is made visible only if the superclass has created it.
    if (valueView != null) {
      valueView.setVisibility(View.VISIBLE);
    }
  }

  public void setActive(boolean active)
  {
    // false is a no-op: the active role is never given up here.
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
    // Clears the static list, so the chart keeps its loaded bars, and the range is reset.
    chartData = null;
    resetRange();
  }

  public void resetSelection()
  {
    // Clears the shared crosshair flag and redraws.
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
    // Static, so the setting survives a symbol change and applies to every instance.
    showPowerIcon = visible;
    invalidate();
  }

  public void setRange(int bars)
  {
    // The bar count is stored in a static field on TabFragment before the range is reset.
    TabFragment.barCount = bars;
    resetRange();
  }

  public void setChartData(List<QuoteCache.PriceBar> data)
  {
    // The list is stored in a static field shared by every instance, and the range is reset to it.
    chartData = data;
    resetRange();
    invalidate();
  }

  /** Shows the line again, moved by offset times step, and redraws. */
  public void updateTrendLine(TrendLine line, boolean visible, double offset, int step)
  {
    line.setVisible(visible);
    // A zero offset shows or hides the line without moving it. Otherwise it shifts by offset times
    // step; for example, offset 1.5 with step 4 shifts it by 6.0.
    if (offset != 0) {
      shiftLine(line, (float) (offset * step));
    }
    invalidate();
  }
}
