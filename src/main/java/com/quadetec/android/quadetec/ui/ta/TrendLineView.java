package com.quadetec.android.quadetec.ui.ta;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.loader.IndicatorDatabase;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.ui.chart.Chart;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.q98.AppResources;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import android.graphics.Shader;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.loader.QuoteCache.Period;
import com.quadetec.android.quadetec.data.loader.QuoteCache.PriceBar;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.q98.R;
import android.util.Log;
import com.quadetec.android.quadetec.ui.util.TechnicalIndicators;
import com.quadetec.android.quadetec.data.util.BitmapLoader;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import android.graphics.BitmapFactory;
import com.quadetec.android.quadetec.data.loader.FiveMinBar;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import android.graphics.Path;
import com.quadetec.android.quadetec.data.loader.TrendLoader;
import com.quadetec.android.quadetec.data.trend.Trend;
import com.quadetec.android.quadetec.ui.trend.TrendSettings;

import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.equationscreener.AlertScreener;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.q98.AppResources.StringRes;
import java.util.Calendar;
import java.util.Date;
import android.util.TypedValue;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import java.util.Iterator;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.quadetec.ui.watchlist.NotifySetting;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifySetting;
import android.widget.TextView;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import android.content.ContentValues;
import android.database.Cursor;
import com.quadetec.android.quadetec.ui.ta.trendlinechart.ChartLine;
import com.quadetec.android.quadetec.ui.ta.trendlinechart.ActionType;
import com.quadetec.android.quadetec.ui.ta.trendlinechart.LineType;
import com.quadetec.android.quadetec.ui.ta.trendlinechart.HighLowMode;

public class TrendLineView extends View {
   private static double pivotValue = 0.0D;
   TaChartFragment chart;
   MainValueView valueView;
   View anchorView;
   SubChart topSubChart;
   SubChart middleChart;
   SubChart subChart;
   private final Paint fillPaint2;
   private final Paint paintGrid;
   private final Paint barPaint;
   private final Paint paintSignal;
   private final Paint downPaint;
   private final Paint strokePaint;
   private final String markerSymbol;
   private final int[] colorPalette;
   protected final int changesOffset;
   private List<QuoteCache.PriceBar> bufferList;
   private List<QuoteCache.PriceBar> emptyList;
   private List<QuoteCache.PriceBar> dataList;
   private List<QuoteCache.PriceBar> dataList2;
   private List<QuoteCache.PriceBar> allBars;
   double[][] cache;
   double[][] indicatorValues;
   /**
    * Static fields are shared by all instances of the view.
    */
   public static int barSpacing = 6;
   static int endIndex;
   public static int lastStartIndex;
   static int dragStart = 0;
   public static int dataSize = 6;
   public float[][] iconPositions;
   public List<HighLowMarker> markers;
   Paint fillPaint;
   IndicatorDatabase fakeLineTable;
   private int lineCount;
   public int barOffset;
   public int currentIndex;
   public List<TrendLine> trendLines;
   private final List<trendlinechart.ChartLine> cachedTrendlines;
   private double lastMax;
   private double lastMin;
   private int cursorIndex;
   private float beginY;
   private float endY;
   private float beginX;
   private float endX;
   private boolean isReady;
   private boolean beginFound;
   private boolean endFound;
   private QuoteCache.PriceBar maxItem;
   private QuoteCache.PriceBar endItem2;
   private QuoteCache.PriceBar extraItemA;
   private QuoteCache.PriceBar extraItemB;
   private List<QuoteCache.PriceBar> pendingBars;
   private List<Boolean> flags;
   final TrendLineView.LineCalculator calculator;
   private QuoteCache.PriceBar beginItem;
   private QuoteCache.PriceBar endItem;
   private QuoteCache.PriceBar lastItem;
   Bitmap bufferBitmap;
   Bitmap overlayBitmap;
   LinearGradient gradient;
   int[] shadeColors;
   private String cachedNameKey;
   private QuoteCache.Period cachedPeriod;
   private boolean isLoaded;
   public double maxValue;
   public double minValue;
   double bandMax;
   double bandMin;
   private int rightPadding;
   private int leftPadding=0;
   private float lastEndValue;
   public double altMaxPrice;
   public double lastValue;
   double[] auxValues;
   double[] cachedValues;
   double[] bandUpper;
   double[] bandLower;
   double[] altBandUpper;
   double[] altBandLower;
   double[] extraValues;
   private static final int STYLE_COUNT = Chart.conditions.length;
   protected static final int colorPurple = Color.rgb(192, 16, 192);
   protected static final int colorOrange = Color.rgb(197, 128, 32);
   protected static final int colorBlue = Color.rgb(102, 128, 200);
   protected static final int colorGreen = Color.rgb(140, 180, 99);
   protected static final int colorPink = Color.rgb(255, 20, 147);
   protected static final int colorCyan = Color.rgb(130, 190, 210);
   protected static final int COLOR_AMBER = Color.parseColor("#FF9500");
   public static final int colorGray = Color.rgb(77, 77, 77);
   public static final int COLOR_LIGHT_GRAY = Color.rgb(179, 179, 179);
   public static boolean enableFill = false;
   public static int[] PALETTE = {ColorPalette.primaryLineColor, Color.argb(255, 90, 240, 240),
         Color.argb(255, 200, 150, 80), Color.argb(255, 140, 180, 99), Color.argb(255, 120, 130, 200),
         Color.argb(255, 170, 210, 210), Color.argb(255, 130, 190, 210)};
   public static TrendLineView.ChartStyle chartStyle = ChartStyle.CANDLESTICK;
   public static TrendLineView.IndicatorType indicatorType = IndicatorType.MOVING_AVERAGE;
   public static int defaultPeriod = 3;
   public static int startIndex = 0;
   static int lastPaintCount = 0;
   public static int cursorPosition = 0;
   public static boolean showCrosshair = false;
   /** The crosshair box stays where it is while the chart scrolls. */
   public static boolean crossLocked = false;
   /** Layout of the chart values: 3 fits the whole chart to the screen. */
   public static int displayMode = 0;
   public static boolean draggingHigh = false;
   public static boolean draggingLow = false;
   private static int highlightIndex;
   private static int colorBandUpper = Color.parseColor("#FFAA33");
   private static int colorBandLower = Color.parseColor("#FFAA33");
   public static boolean drawEnabled = true;
   public static boolean closeBased = false;
   private static boolean enableSupportFilter = true;
   private static boolean enableDedupe = true;
   private static boolean enableSupportLines = true;
   public static boolean autoScale = true;
   public static boolean autoRange = true;
   public static boolean adjustLastBar = true;
   private static boolean dirty = true;
   private static int bollingerIndexA;
   private static int anchorIndex;
   private static double dragOffset;
   private static double savedHighOffset;
   private static double savedLowOffset;
   private static int selectedBar;

   /**
    * All three constructors set the same fields; keep them in step.
    */
   public TrendLineView(Context context) {
      super(context);
      this.fillPaint2 = new Paint();
      this.paintGrid = new Paint();
      this.barPaint = new Paint();
      this.paintSignal = new Paint();
      this.downPaint = new Paint();
      this.strokePaint = new Paint();
      this.markerSymbol = "^";
      this.colorPalette = new int[]{colorPurple, colorOrange, colorBlue, colorGreen, colorPink, colorCyan};
      this.changesOffset = ColorPalette.navyColorAlt;
      this.bufferList = new ArrayList<QuoteCache.PriceBar>();
      // Immutable list, so adding to it throws.
      this.emptyList = Collections.<QuoteCache.PriceBar>emptyList();
      this.dataList = new ArrayList<QuoteCache.PriceBar>();
      // One slot per entry of Chart.indicators; rows stay null until filled.
      this.cache = new double[STYLE_COUNT][];
      this.indicatorValues = new double[STYLE_COUNT][];
      this.iconPositions = (float[][])Array.newInstance(Float.TYPE, 0, 0);
      this.markers = new ArrayList<>();
      this.fillPaint = new Paint();
      // Opened with the application context, not the view's.
      this.fakeLineTable = new IndicatorDatabase(Quadetec.appContext(), "db_IndicatorFakeLineDataTable");
      this.lineCount = 3;
      this.trendLines = new ArrayList<>();
      this.cachedTrendlines = new ArrayList<>();
      this.lastMax = 0.0D;
      this.lastMin = 0.0D;
      this.cursorIndex = 0;
      this.beginY = 0.0F;
      this.endY = 0.0F;
      this.beginX = 0.0F;
      this.endX = 0.0F;
      this.isReady = true;
      this.beginFound = true;
      this.endFound = true;
      this.maxItem = null;
      this.endItem2 = null;
      this.extraItemA = null;
      this.extraItemB = null;
      this.pendingBars = new ArrayList<QuoteCache.PriceBar>();
      this.flags = Collections.<Boolean>emptyList();
      this.calculator = new TrendLineView.LineCalculator();
   }

   public TrendLineView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.fillPaint2 = new Paint();
      this.paintGrid = new Paint();
      this.barPaint = new Paint();
      this.paintSignal = new Paint();
      this.downPaint = new Paint();
      this.strokePaint = new Paint();
      this.markerSymbol = "^";
      this.colorPalette = new int[]{colorPurple, colorOrange, colorBlue, colorGreen, colorPink, colorCyan};
      this.changesOffset = ColorPalette.navyColorAlt;
      this.bufferList = new ArrayList<QuoteCache.PriceBar>();
      this.emptyList = Collections.<QuoteCache.PriceBar>emptyList();
      this.dataList = new ArrayList<QuoteCache.PriceBar>();
      this.cache = new double[STYLE_COUNT][];
      this.indicatorValues = new double[STYLE_COUNT][];
      this.iconPositions = (float[][])Array.newInstance(Float.TYPE, 0, 0);
      this.markers = new ArrayList<>();
      this.fillPaint = new Paint();
      this.fakeLineTable = new IndicatorDatabase(Quadetec.appContext(), "db_IndicatorFakeLineDataTable");
      this.lineCount = 3;
      this.trendLines = new ArrayList<>();
      this.cachedTrendlines = new ArrayList<>();
      this.lastMax = 0.0D;
      this.lastMin = 0.0D;
      this.cursorIndex = 0;
      this.beginY = 0.0F;
      this.endY = 0.0F;
      this.beginX = 0.0F;
      this.endX = 0.0F;
      this.isReady = true;
      this.beginFound = true;
      this.endFound = true;
      this.maxItem = null;
      this.endItem2 = null;
      this.extraItemA = null;
      this.extraItemB = null;
      this.pendingBars = new ArrayList<QuoteCache.PriceBar>();
      this.flags = Collections.<Boolean>emptyList();
      this.calculator = new TrendLineView.LineCalculator();
   }

   public TrendLineView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.fillPaint2 = new Paint();
      this.paintGrid = new Paint();
      this.barPaint = new Paint();
      this.paintSignal = new Paint();
      this.downPaint = new Paint();
      this.strokePaint = new Paint();
      this.markerSymbol = "^";
      this.colorPalette = new int[]{colorPurple, colorOrange, colorBlue, colorGreen, colorPink, colorCyan};
      this.changesOffset = ColorPalette.navyColorAlt;
      this.bufferList = new ArrayList<QuoteCache.PriceBar>();
      this.emptyList = Collections.<QuoteCache.PriceBar>emptyList();
      this.dataList = new ArrayList<QuoteCache.PriceBar>();
      this.cache = new double[STYLE_COUNT][];
      this.indicatorValues = new double[STYLE_COUNT][];
      this.iconPositions = (float[][])Array.newInstance(Float.TYPE, 0, 0);
      this.markers = new ArrayList<>();
      this.fillPaint = new Paint();
      this.fakeLineTable = new IndicatorDatabase(Quadetec.appContext(), "db_IndicatorFakeLineDataTable");
      this.lineCount = 3;
      this.trendLines = new ArrayList<>();
      this.cachedTrendlines = new ArrayList<>();
      this.lastMax = 0.0D;
      this.lastMin = 0.0D;
      this.cursorIndex = 0;
      this.beginY = 0.0F;
      this.endY = 0.0F;
      this.beginX = 0.0F;
      this.endX = 0.0F;
      this.isReady = true;
      this.beginFound = true;
      this.endFound = true;
      this.maxItem = null;
      this.endItem2 = null;
      this.extraItemA = null;
      this.extraItemB = null;
      this.pendingBars = new ArrayList<QuoteCache.PriceBar>();
      this.flags = Collections.<Boolean>emptyList();
      this.calculator = new TrendLineView.LineCalculator();
   }

   public int getEndIndex() {
      return endIndex;
   }

   public int getStartIndex() {
      // Returns lastStartIndex, not startIndex.
      return lastStartIndex;
   }

   public void resetRange() {
      // These fields are static, so the range resets for every TrendLineView at once.
      endIndex = 0;
      lastStartIndex = 0;
   }

   public void setPanel(TaChartFragment panel) {
      this.chart = mainChart = panel;
      // panel must contain these child views; a view of another type fails the cast.
      this.valueView = (MainValueView)panel.findChildView(AppResources.IdRes.mainValueView);
      this.valueView.setTag("MainValueView");
      this.topSubChart = (SubChart)panel.findChildView(AppResources.IdRes.subChart1);
      this.middleChart = (SubChart)panel.findChildView(AppResources.IdRes.subChart2);
      this.subChart = (SubChart)panel.findChildView(AppResources.IdRes.subChart0);
      this.anchorView = panel.findChildView(AppResources.IdRes.chartFrame);
      this.fillPaint2.setStrokeWidth(3.0F);
      this.fillPaint2.setAntiAlias(true);
      this.barPaint.setStrokeWidth(2.0F);
      this.barPaint.setAntiAlias(true);
      this.downPaint.setStrokeWidth(3.0F);
      this.downPaint.setAntiAlias(true);
      this.paintSignal.setStrokeWidth(3.0F);
      this.paintSignal.setAntiAlias(true);
      // Clears the shared visible range each time a panel is attached.
      this.resetRange();
   }

   public List<QuoteCache.PriceBar> getMlist() {
      return this.dataList2;
   }

   /**
    * Orders two bars by date key, and equal keys break the tie only for intraday periods, where
    * the sequence number decides. For MONTHLY, keys that differ only in their low five bits count
    * as the same bar.
    */
   private static int compareBars(QuoteCache.PriceBar left, QuoteCache.PriceBar right, QuoteCache.Period period) {
      short leftDate = left.getDate();
      short rightDate = right.getDate();
      if(leftDate != rightDate) {
         switch(period) {
            case WEEKLY:
               if(leftDate == rightDate) {
                  return 0;
               }
               break;
            case MONTHLY:
               if(leftDate >> 5 == rightDate >> 5) {
                  return 0;
               }
               break;
            default:
               break;
         }

         return leftDate > rightDate?1:-1;
      } else {
         // Non-intraday bars with the same key are equal whatever their sequence.
         return period.isIntraday()?left.getSlot() - right.getSlot():0;
      }
   }

   protected int getLinesEnd() {
      int size = this.allBars.size();
      // Lines end right after currentIndex when one is set and lies before the last bar, else at
      // the list end. Example: with 100 bars, currentIndex 40 gives 41, and currentIndex 0 or 99
      // gives 100.
      int result = this.currentIndex != 0 && size > this.currentIndex + 1?this.currentIndex + 1:size;
      return result;
   }

   protected int getLinesSize() {
      return this.allBars.size();
   }

   // Double.MIN_VALUE marks a missing value; -2.14748365E9F marks that no previous point exists yet.
   private void drawDualLines(Canvas graphics, int lineColor, int barIndex, double[] priceValues, double[] overlayValues, int lineIndex) {
      float scaledBottom = (float)(this.getHeight() - 16) / 2.0F;
      double yRange = this.maxValue - this.minValue;
      float aux = (float)(this.getHeight() - 16) / 2.0F - this.chart.getResources().getDimension(AppResources.DimenRes.tachart_value_height);
      double range2 = this.bandMax - this.bandMin;
      float barWidth = TaChartFragment.getSizeWidth();
      float halfBar = barWidth / 2.0F;
      int barCount = barIndex - 1;
      int lineEnd = this.getLinesEnd();
      int bufferStart = this.getMaPeriod(lineIndex);

      // every zero-valued bar up to the start pushes the start one bar further
      for(int z = 0; z < this.dataList.size(); ++z) {
         if(this.dataList.get(z).getClose() == 0.0F & z <= bufferStart) {
            ++bufferStart;
         }
      }

      this.fillPaint2.setColor(lineColor);
      // A null price series also skips the overlay; the paint colour is still set.
      if(priceValues == null) {
         return;
      }

      int x = startIndex + barCount;
      float pointX = halfBar;
      int barPos = barCount;
      float prevX = -2.14748365E9F;
      float prevY = 0.0F;

      for(; x < lineEnd; ++x) {
         // The index runs from startIndex up to lineEnd - barCount - 1, so priceValues must be at
         // least that long.
         double anotherValue = priceValues[x - barCount];
         if(anotherValue == Double.MIN_VALUE) {
            ++barPos;
            // A missing value keeps the last drawn point as the segment start, so the line bridges
            // gaps instead of breaking. Before the first point the sentinel stays.
            prevX = prevX == -2.14748365E9F?-2.14748365E9F:pointX;
         } else {
            // Points sit in the centre of each bar slot, counted from barOffset.
            pointX = (float)this.leftPadding + (float)(barPos - this.barOffset) * barWidth + halfBar;
            // Example: a height of 216 gives scaledBottom 100, and with minValue 10 and maxValue
            // 20 a value of 15 lands at y 50. maxValue equal to minValue divides by zero.
            float y = (float)((double)scaledBottom - (anotherValue - this.minValue) * (double)scaledBottom / yRange);
            // A value exactly at minValue is pushed half a pixel down.
            if(y == scaledBottom) {
               y = (float)((double)y + 0.5D);
            }

            if(prevX != -2.14748365E9F) {
               graphics.drawLine(prevX, prevY, pointX, y, this.fillPaint2);
            }

            ++barPos;
            prevX = pointX;
            prevY = y;
         }
      }

      if(overlayValues == null) {
         return;
      }

      x = barCount + startIndex;
      barPos = barCount;
      prevY = 0.0F;
      prevX = -2.14748365E9F;

      for(; x < lineEnd; ++x) {
         int overlayIndex = x - barCount;
         double crossValue = overlayValues[overlayIndex];
         // Only when the start was pushed: overlay points left of bufferStart - barOffset are also
         // blanked in cache[lineIndex], so the blank outlasts this draw. cache[lineIndex] must
         // then exist and cover every index used here.
         if(bufferStart - this.barOffset > overlayIndex && bufferStart != this.getMaPeriod(lineIndex)) {
            this.cache[lineIndex][overlayIndex] = Double.MIN_VALUE;
            crossValue = Double.MIN_VALUE;
         }

         if(crossValue == Double.MIN_VALUE) {
            ++barPos;
            prevX = prevX == -2.14748365E9F?-2.14748365E9F:pointX;
         } else {
            // Unlike the price line, overlay points sit on the left edge of the bar slot.
            pointX = (float)this.leftPadding + (float)(barPos - this.barOffset) * barWidth;
            // Lower band: values map between bandMin and bandMax over height aux, then are shifted
            // down by aux plus twice the value-row height.
            float y = (float)((double)aux - (crossValue - this.bandMin) * (double)aux / range2);
            if(y == aux) {
               y = (float)((double)y + 0.5D);
            }

            // A segment is drawn only when both ends are less than one pixel below the band's
            // bottom edge, so values under bandMin do not spill out.
            if(prevX != -2.14748365E9F && prevY < aux + 1.0F && y < aux + 1.0F) {
               graphics.drawLine(prevX, this.chart.getResources().getDimension(AppResources.DimenRes.tachart_value_height) * 2.0F + aux + prevY, pointX, this.chart.getResources().getDimension(AppResources.DimenRes.tachart_value_height) * 2.0F + aux + y, this.fillPaint2);
            }

            ++barPos;
            prevY = y;
            prevX = pointX;
         }
      }

   }

   private void drawSecondary(Canvas graphics, int lineColor, int barIndex, double[] overlayValues) {
      if(overlayValues == null) {
         return;
      }

      float barWidth = TaChartFragment.getSizeWidth();
      this.chart.getSizeHeight();
      float halfBar = barWidth / 2.0F;
      double yRange = this.maxValue - this.minValue;
      float chartHeight = (float)(this.getHeight() - 16);
      int x = barIndex - 1;
      int lineEnd = this.getLinesEnd();
      this.paintSignal.setColor(lineColor);
      int barCount = x + startIndex;
      float pointX = halfBar;
      int barPos = x;
      float prevX = -2.14748365E9F;
      float prevY = 0.0F;

      while(barCount < lineEnd) {
         int overlayIndex = barCount - x;
         // Stops at the end of the series even if lineEnd lies further on.
         if(overlayIndex >= overlayValues.length) {
            return;
         }

         double othervalue = overlayValues[overlayIndex];
         if(othervalue == Double.MIN_VALUE) {
            ++barPos;
            prevX = prevX == -2.14748365E9F?-2.14748365E9F:pointX;
         } else {
            pointX = (float)this.leftPadding + (float)(barPos - this.barOffset) * barWidth + halfBar;
            // Same scaling as the price line, but over the full height less 16 pixels.
            float y = (float)((double)chartHeight - (othervalue - this.minValue) * (double)chartHeight / yRange);
            if(y == chartHeight) {
               y = (float)((double)y + 0.5D);
            }

            if(prevX != -2.14748365E9F) {
               graphics.drawLine(prevX, prevY, pointX, y, this.paintSignal);
            }

            ++barPos;
            prevY = y;
            prevX = pointX;
         }

         ++barCount;
      }

   }

   private void drawPrimary(Canvas graphics, int lineColor, int barIndex, double[] overlayValues) {
      if(overlayValues == null) {
         return;
      }

      float barWidth = TaChartFragment.getSizeWidth();
      this.chart.getSizeHeight();
      float halfBar = barWidth / 2.0F;
      double yRange = this.maxValue - this.minValue;
      float chartHeight = (float)(this.getHeight() - 16);
      int x = barIndex - 1;
      int lineEnd = this.getLinesEnd();
      this.fillPaint2.setColor(lineColor);
      int barCount = x + startIndex;
      float pointX = halfBar;
      int barPos = x;
      float prevX = -2.14748365E9F;
      float prevY = 0.0F;

      while(barCount < lineEnd) {
         int overlayIndex = barCount - x;
         // Also stops on a negative index.
         if(overlayIndex < 0 || overlayIndex >= overlayValues.length) {
            return;
         }

         double othervalue = overlayValues[overlayIndex];
         if(othervalue == Double.MIN_VALUE) {
            ++barPos;
            prevX = prevX == -2.14748365E9F?-2.14748365E9F:pointX;
         } else {
            pointX = (float)this.leftPadding + (float)(barPos - this.barOffset) * barWidth + halfBar;
            float y = (float)((double)chartHeight - (othervalue - this.minValue) * (double)chartHeight / yRange);
            if(y == chartHeight) {
               y = (float)((double)y + 0.5D);
            }

            if(prevX != -2.14748365E9F) {
               graphics.drawLine(prevX, prevY, pointX, y, this.fillPaint2);
            }

            ++barPos;
            prevY = y;
            prevX = pointX;
         }

         ++barCount;
      }

   }

   // Aligns the values of the chosen series to the bars from..to of the shown data.
   private double[] computeSeries(String key, int from, int to, boolean useCompare) {
      List<QuoteCache.PriceBar> source;
      if(!useCompare) {
         source = this.allBars;
      } else {
         source = this.chart.getCompareData();
      }

      int size = source.size();
      // Fewer than two source bars gives null, not an all-missing array.
      if(size <= 1) {
         return null;
      } else {
         QuoteCache.Period period = this.chart.getPeriod();

         double[] values = new double[to - from];
         Arrays.fill(values, Double.MIN_VALUE);
         int cursor = 0;

         // Merge walk: the cursor only moves forward, so both lists must be sorted ascending by
         // compareBars. A shown bar with no match keeps Double.MIN_VALUE.
         for(int quoteData = from; quoteData < to; ++quoteData) {
            // Shown bars always come from allBars, so from and to must lie within it even when
            // comparing.
            QuoteCache.PriceBar quote = this.allBars.get(quoteData);

            for(; cursor < size; ++cursor) {
               QuoteCache.PriceBar quoteB = source.get(cursor);
               int result = compareBars(quoteB, quote, period);
               // On a match the cursor steps past the used source bar, so each source bar fills at
               // most one slot.
               if(result == 0) {
                  values[quoteData - from] = (double)quoteB.getClose();
                  ++cursor;
               }

               // A source bar later than the shown bar is kept for the next shown bar.
               if(result >= 0) {
                  break;
               }
            }
         }

         return values;
      }
   }

   private int findFreeSlot(int offset, int maxOffset) {
      int range = maxOffset - offset;

      // A position is skipped when any non-null indicator series lacks a value there. The first
      // position where all of them have one is returned.
      for(int start = this.barOffset - offset; start < range; ++start) {
         boolean occupied = false;

         for(double[] series : this.indicatorValues) {
            if(series != null && series[start] == Double.MIN_VALUE) {
               occupied = true;
               break;
            }
         }

         if(!occupied) {
            return start;
         }
      }

      // 0 also means none was found, the same as a hit at position 0.
      return 0;
   }

   private void normalizeSeries(double[] series, int index) {
      if(series != null) {
         double base = series[index];
         // If the base is missing, the series is left unchanged.
         if(base != Double.MIN_VALUE) {
            for(int i = 0; i < series.length; ++i) {
               if(series[i] != Double.MIN_VALUE) {
                  // Converts to change relative to series[index]: a base of 50 and a value of 55
                  // give 0.1. The result passes through float. With a base of 0 the division gives
                  // infinity or NaN.
                  float normalized = (float)((series[i] - base) / base);
                  series[i] = normalized;
                  // maxValue and minValue only widen here; they are not reset.
                  if(this.maxValue < (double)normalized) {
                     this.maxValue = (double)normalized;
                  }

                  if(this.minValue > (double)normalized) {
                     this.minValue = (double)normalized;
                  }
               }
            }

         }
      }
   }

   public class ValueComparator implements Comparator {
      @Override
      public int compare(Object tl1, Object tl2) {
         // Raw Comparator: any object other than trendlinechart.ChartLine fails the cast.
         return this.compareByValue((trendlinechart.ChartLine)tl1, (trendlinechart.ChartLine)tl2);
      }

      public int compareByValue(trendlinechart.ChartLine tl1, trendlinechart.ChartLine tl2) {
         // Ascending by extra value compared as Float, so NaN sorts last.
         return (new Float(tl1.getExtraValue())).compareTo(new Float(tl2.getExtraValue()));
      }

        public int compareLines(trendlinechart.ChartLine first, trendlinechart.ChartLine second) {
            return new Float(first.getExtraValue()).compareTo(new Float(second.getExtraValue()));
        }
   }

   public enum ChartStyle {
        CANDLESTICK, ReKLine, OHLC,
    }

   public enum IndicatorType {DEFAULT, MOVING_AVERAGE, SAR, BOLLINGER, EMA, EMA_PASS, TODAY_INDEX, }

   /**
    * Plain holder for one drawn line. New lines are visible, not selected and use the default line
    * type.
    */
   public class TrendLine {
      public void setValues(double[] values) {
         // Stores the array itself, so later changes to it show through.
         this.values = values;
      }

      public double[] getValues() {
         return this.values;
      }

      public void setVisible(boolean visible) {
         this.visible = visible;
      }

      public boolean isVisible() {
         return this.visible;
      }

      public void setLineType(trendlinechart.ActionType lineType) {
         this.lineType = lineType;
      }

      public trendlinechart.ActionType getLineType() {
         return this.lineType;
      }

      public void setSelected(boolean selected) {
         this.selected = selected;
      }

      public boolean isSelected() {
         return this.selected;
      }

      public void setAll(double[] values, trendlinechart.ActionType lineType, boolean selected, boolean visible) {
         this.values = values;
         this.lineType = lineType;
         this.selected = selected;
         this.visible = visible;
      }

      double[] values;
      boolean selected = false;
      trendlinechart.ActionType lineType = trendlinechart.ActionType.Action_Default_Line;
      boolean visible = true;
   }
	int[] gradientColors;
	private String title;

	/**
	 * Pairs a value with the index it came from, so the index survives sorting.
	 */
	class ValueIndex {
		final float value;
		final int index;

		ValueIndex(float value, int index) {
			this.value = value;
			this.index = index;
		}
	}

	// Relative change of each close against the close at p1 + q, widening the value range.
	private void computeChanges(int p1, int p2, int q) {
		// The close at p1 + q is the base and is used as a divisor, so it must be nonzero and q +
		// p1 must be a valid index into allBars. For example, with a base of 50, a close of 55
		// stores 0.1.
		float base = allBars.get(q + p1).getClose();
		// One slot per bar in [p1, p2). Equal bounds give an empty array, and p2 < p1 throws.
		this.auxValues = new double[p2 - p1];
		for (int i = p1; i < p2; i++) {
			float change = (allBars.get(i).getClose() - base) / base;
			double value = change;
			auxValues[i - p1] = value;
			// This only widens maxValue and minValue and never resets them, so the caller sets the
			// starting range.
			if (maxValue < value) {
				maxValue = value;
			}
			if (minValue > value) {
				minValue = value;
			}
		}
	}

	private void updateData() {
		// Everything is cleared before the empty check so an empty list leaves no series from the
		// previous data.
		auxValues = null;
		cachedValues = null;
		Arrays.fill(indicatorValues, null);
		Arrays.fill(cache, null);
		if (dataList2.isEmpty())
			return;
		// For example, a barOffset of 5 starts the series at index 4. Zero or negative offsets
		// start at 0.
		int offset = (barOffset > 0) ? barOffset - 1 : 0;

		int end = getLinesEnd();
		int slot;
		double[] values;

		// Otherwise slot 0 of both arrays stays null from the fills above, and that null reaches
		// normalizeSeries.
		if (Chart.conditions[0].checked && TabFragment.buttonsHighlighted) {
			indicatorValues[0] = computeSeries(Chart.conditions[0].name, offset,
					end, true);
			cache[0] = computeSeries(Chart.conditions[0].name, offset, end, true);
		}

		auxValues = computeSeries(
				PortfolioManager.getDefaultItem(),
				offset, end, false);
		// cachedValues keeps this result, because computeChanges below puts a new array in
		// auxValues.
		cachedValues = auxValues;

		slot = findFreeSlot(offset, end);
		values = indicatorValues[0];
		normalizeSeries(values, slot);
		computeChanges(offset, end, slot);
		// A flat range is widened by 0.01 on each side so the divisions by maxValue - minValue in
		// drawBars never divide by zero. For example, 0.05..0.05 becomes 0.04..0.06.
		if (minValue == maxValue) {
			minValue -= 0.01;
			maxValue += 0.01;
		}

	}

	private void drawBars(Canvas canvas) {
		// The main series fills from y = 0 at maxValue down to middleY at minValue. For example, a
		// height of 216 gives middleY = 100.
		final float middleY = (getHeight() - 16) / 2.0F;
		final double delta1 = maxValue - this.minValue;
		final float balanceSize = this.chart.getResources().getDimension(
				R.dimen.tachart_value_height);
		// The compared symbol is drawn in its own band below the main one.
		final float compareMiddleY = (getHeight() - 16) / 2.0F - balanceSize;
		final double delta = bandMax - this.bandMin;
		float left, right, size;

		left = leftPadding;
		size = this.chart.getSizeHeight();
		final float halfSize = size / 2.0F;
		final float barWidth = TaChartFragment.getSizeWidth();

		// Indicator layers are drawn before the bars so the bars paint over them. They are drawn
		// even when there are no bars.
		switch (indicatorType) {
		case MOVING_AVERAGE:
			drawLines2(canvas);
			break;
		case SAR:
			drawIndicatorLayer(canvas);
			break;
		case BOLLINGER:
			drawIndicators(canvas);
			break;
		case EMA:
			drawIndicatorLines(canvas);
			break;
		case EMA_PASS:
			drawIndicators2(canvas);
			break;
		case TODAY_INDEX:
			drawBars2(canvas);
			break;
		default:
			break;
		}

		if (dataList2.size() <= 0) {
			return;
		}
		// startIndex is static, so it is shared by every instance. Bar startIndex is drawn at
		// leftPadding.
		for (int i = startIndex; i < dataList2.size(); i++) {
			PriceBar bar = dataList2.get(i);

			fillPaint2.setColor(Color.BLUE);
			// The body is size wide, while the step to the next bar is barWidth.
			right = left + size;

			float open = bar.getOpen();
			float close = bar.getClose();
			float x0 = left + halfSize;
			float y0 = (float) (middleY - (bar.getHigh() - minValue) * middleY / delta1);
			float y1 = (float) (middleY - (bar.getLow() - minValue) * middleY / delta1);

			barPaint.setColor(getMoveColor(open, close));
			if (Quadetec.isTrendProduct())
				canvas.drawLine(x0, y0 - 0.5f, x0, y1 + 0.5f, barPaint);
			else
				canvas.drawLine(x0, y0 - 0.5f, x0, y1 + 0.5f, fillPaint2);

			y0 = (float) (middleY - (open - minValue) * middleY / delta1);
			y1 = (float) (middleY - (close - minValue) * middleY / delta1);

			fillPaint.setStyle(Paint.Style.FILL);

			// A higher price gives a smaller y. Swapping on a rise keeps y0 <= y1, so drawRect
			// always gets top before bottom.
			if (open > close) {
				gradientColors = ColorPalette.fallGradient;
			} else if (open < close) {
				gradientColors = ColorPalette.riseGradient;
				float temp;
				temp = y0;
				y0 = y1;
				y1 = temp;
			} else {
				gradientColors = ColorPalette.flatGradient;
			}
			float bottom = y1 + 0.5f;
			float gradientY = (int) bottom;

			// Both y values are equal, so the gradient runs across the bar's width, not its
			// height.
			gradient = new LinearGradient(left, gradientY, right, gradientY, gradientColors,
					null, Shader.TileMode.CLAMP);
			fillPaint.setShader(gradient);
			canvas.drawRect(left, y0 - 0.5f, right, bottom, fillPaint);
			// The compare list is scanned again from startIndex for every main bar. Only matching
			// bars are drawn, lined up at the main bar's x0.
			if (this.chart.getCompareData().size() > 0) {
				for (int r = startIndex; r < this.chart.getCompareData().size(); r++) {
					PriceBar bar2 = this.chart.getCompareData()
							.get(r);
					// Daily bars must match on date and time. Weekly and monthly bars match on
					// date only. Other periods draw no compare bars.
					if (TaChartFragment.period == Period.DAILY) {
						if (bar.getDate() == bar2.getDate()
								&& bar.getDate() == bar2.getDate()) {

							float open2 = bar2.getOpen();
							float close2 = bar2.getClose();
							float high2 = (float) (compareMiddleY
									- (bar2.getHigh() - bandMin) * compareMiddleY / delta);
							float low2 = (float) (compareMiddleY
									- (bar2.getLow() - bandMin) * compareMiddleY / delta);

							barPaint.setColor(getMoveColor(open2, close2));
							if (Quadetec.isTrendProduct())
								canvas.drawLine(x0, balanceSize * 2.0F + compareMiddleY + high2 - 0.5f,
										x0, balanceSize * 2.0F + compareMiddleY + low2 + 0.5f, barPaint);
							else
								canvas.drawLine(x0, balanceSize * 2.0F + compareMiddleY + high2 - 0.5f,
										x0, balanceSize * 2.0F + compareMiddleY + low2 + 0.5f, fillPaint2);

							float bottom2 = (float) (compareMiddleY
									- (open2 - bandMin) * compareMiddleY / delta);
							float top2 = (float) (compareMiddleY
									- (close2 - bandMin) * compareMiddleY / delta);

							fillPaint.setStyle(Paint.Style.FILL);

							float temp;
							// Here bottom2 comes from the open. Swapping on a fall keeps top2 <=
							// bottom2 for drawRect.
							if (open2 > close2) {
								gradientColors = ColorPalette.fallGradient;
								temp = top2;
								top2 = bottom2;
								bottom2 = temp;
							} else if (open2 < close2) {
								gradientColors = ColorPalette.riseGradient;
							} else {
								gradientColors = ColorPalette.flatGradient;
								temp = top2;
								top2 = bottom2;
								bottom2 = temp;
							}
							float gradientY2 = (int) (bottom2 + 0.5f);

							gradient = new LinearGradient(left, gradientY2, right, gradientY2, gradientColors,
									null, Shader.TileMode.CLAMP);
							fillPaint.setShader(gradient);
							canvas.drawRect(left, balanceSize * 2.0F + compareMiddleY + top2 - 0.5f, right,
									balanceSize * 2.0F + compareMiddleY + bottom2 + 0.5f, fillPaint);
						}
					} else if (TaChartFragment.period == Period.WEEKLY) {
						if (bar.getDate() == bar2.getDate()) {

							float open2 = bar2.getOpen();
							float close2 = bar2.getClose();
							float high2 = (float) (compareMiddleY
									- (bar2.getHigh() - bandMin) * compareMiddleY / delta);
							float low2 = (float) (compareMiddleY
									- (bar2.getLow() - bandMin) * compareMiddleY / delta);

							barPaint.setColor(getMoveColor(open2, close2));
							if (Quadetec.isTrendProduct())
								canvas.drawLine(x0, balanceSize * 2.0F + compareMiddleY + high2 - 0.5f,
										x0, balanceSize * 2.0F + compareMiddleY + low2 + 0.5f, barPaint);
							else
								canvas.drawLine(x0, balanceSize * 2.0F + compareMiddleY + high2 - 0.5f,
										x0, balanceSize * 2.0F + compareMiddleY + low2 + 0.5f, fillPaint2);

							float bottom2 = (float) (compareMiddleY
									- (open2 - bandMin) * compareMiddleY / delta);
							float top2 = (float) (compareMiddleY
									- (close2 - bandMin) * compareMiddleY / delta);

							fillPaint.setStyle(Paint.Style.FILL);

							float temp;
							if (open2 > close2) {
								gradientColors = ColorPalette.fallGradient;
								temp = top2;
								top2 = bottom2;
								bottom2 = temp;
							} else if (open2 < close2) {
								gradientColors = ColorPalette.riseGradient;
							} else {
								gradientColors = ColorPalette.flatGradient;
								temp = top2;
								top2 = bottom2;
								bottom2 = temp;
							}
							float gradientY2 = (int) (bottom2 + 0.5f);

							gradient = new LinearGradient(left, gradientY2, right, gradientY2, gradientColors,
									null, Shader.TileMode.CLAMP);
							fillPaint.setShader(gradient);
							canvas.drawRect(left, balanceSize * 2.0F + compareMiddleY + top2 - 0.5f, right,
									balanceSize * 2.0F + compareMiddleY + bottom2 + 0.5f, fillPaint);
						}
					} else if (TaChartFragment.period == Period.MONTHLY) {
						bar.getDate();
						bar2.getDate();
						if (bar.getDate() == bar2.getDate()) {

							float open2 = bar2.getOpen();
							float close2 = bar2.getClose();
							float high2 = (float) (compareMiddleY
									- (bar2.getHigh() - bandMin) * compareMiddleY / delta);
							float low2 = (float) (compareMiddleY
									- (bar2.getLow() - bandMin) * compareMiddleY / delta);

							barPaint.setColor(getMoveColor(open2, close2));
							if (Quadetec.isTrendProduct())
								canvas.drawLine(x0, balanceSize * 2.0F + compareMiddleY + high2 - 0.5f,
										x0, balanceSize * 2.0F + compareMiddleY + low2 + 0.5f, barPaint);
							else
								canvas.drawLine(x0, balanceSize * 2.0F + compareMiddleY + high2 - 0.5f,
										x0, balanceSize * 2.0F + compareMiddleY + low2 + 0.5f, fillPaint2);

							float bottom2 = (float) (compareMiddleY
									- (open2 - bandMin) * compareMiddleY / delta);
							float top2 = (float) (compareMiddleY
									- (close2 - bandMin) * compareMiddleY / delta);

							fillPaint.setStyle(Paint.Style.FILL);

							float temp;
							if (open2 > close2) {
								gradientColors = ColorPalette.fallGradient;
								temp = top2;
								top2 = bottom2;
								bottom2 = temp;
							} else if (open2 < close2) {
								gradientColors = ColorPalette.riseGradient;
							} else {
								gradientColors = ColorPalette.flatGradient;
								temp = top2;
								top2 = bottom2;
								bottom2 = temp;
							}
							float gradientY2 = (int) (bottom2 + 0.5f);

							gradient = new LinearGradient(left, gradientY2, right, gradientY2, gradientColors,
									null, Shader.TileMode.CLAMP);
							fillPaint.setShader(gradient);
							canvas.drawRect(left, balanceSize * 2.0F + compareMiddleY + top2 - 0.5f, right,
									balanceSize * 2.0F + compareMiddleY + bottom2 + 0.5f, fillPaint);
						}
					}
				}
			}
			left += barWidth;

		}
		// Moving averages are drawn last so they sit on top of the bars.
		drawMovingAverages(canvas);
	}

	private void drawLines(Canvas canvas) {
		TaChartFragment.getSizeWidth();
		int d;
		// The offset passed on is never below 1.
		d = (barOffset > 1) ? barOffset : 1;
		if (!Quadetec.isTrendProduct()) {
			drawSecondary(canvas, changesOffset, d, auxValues);
			drawSecondary(canvas, PALETTE[0], d, indicatorValues[0]);
		} else {
			drawSecondary(canvas, ColorPalette.trendLineColor, d, auxValues);
			drawSecondary(canvas, ColorPalette.trendCompareLineColor, d, indicatorValues[0]);
		}

	};

	private void drawBars2(Canvas canvas) {		
		int h =getHeight()-16;
		double priceRange = altMaxPrice - lastValue;
		float left=leftPadding,
				right = 
						chart.getSizeHeight(),
						sep = right/2;
		float start = TaChartFragment.getSizeWidth();
		int startIndex=currentIndex;
		
		// The starting index passed to drawSecondary is clamped to at least 1.
		final int p;
		if(startIndex >1) {
			p = startIndex;
		}
		else
			p=1;

		if(Quadetec.isTrendProduct())
			drawSecondary(canvas, ColorPalette.orangeRedColor, p, indicatorValues[0]);
		else
			drawSecondary(canvas, TrendLineView.PALETTE[0], p, indicatorValues[0]);
		
		
		// The loop starts from the static startIndex shared by all views, not from currentIndex.
		for (int i = TrendLineView.startIndex; i< dataList2.size(); i++) {
			QuoteCache.PriceBar bar = dataList2.get(i);
			double fullHigh = h;
			// Maps a price to a y pixel: lastValue sits at the bottom (y = h), altMaxPrice at the
			// top (y = 0). With h 200, lastValue 90 and altMaxPrice 110, a price of 100 lands at y
			// 100. priceRange must be non-zero or the coordinates become infinite or NaN.
			float high = (float)(fullHigh-(bar.getHigh()-lastValue)*fullHigh/priceRange);
			float low = (float)(fullHigh-(bar.getLow()-lastValue)*fullHigh/priceRange) + 0.5f;
			float open = bar.getOpen();
			float close = bar.getClose(); 

			fillPaint2.setColor(Color.BLUE);
			barPaint.setColor(getMoveColor(open, close));

			// draw high - low line
			if(Quadetec.isTrendProduct()){
				canvas.drawLine(left+sep,high-0.5f, left+sep, low, barPaint);}
			else
				canvas.drawLine(left+sep,high-0.5f, left+sep, low, fillPaint2);				

			// draw rectangle

			float openY = (float)(fullHigh-fullHigh*((double)open-lastValue)/priceRange);
			float closeY = (float)(fullHigh-fullHigh*((double)close-lastValue)/priceRange);	 	
			fillPaint.setStyle(Paint.Style.FILL);

			// After the swap, closeY is always the upper edge, so the drawRect below always gets
			// top before bottom. Equal open and close give equal values, and the swap changes
			// nothing.
			if(open > close){
				gradientColors = ColorPalette.gradientColorPairB;
				float temp = closeY;
				closeY = openY;
				openY = temp;
			}
			else if(open < close){
				gradientColors = ColorPalette.gradientColorPairA;
			}
			else{
				gradientColors = ColorPalette.colorBand1;
				float temp = closeY;
				closeY = openY;
				openY = temp;
			}


			gradient = new LinearGradient(left, (int)(openY+0.5f), left+right, (int)(openY+0.5f), gradientColors, null, Shader.TileMode.CLAMP);								
			fillPaint.setShader(gradient);
			canvas.drawRect(left, closeY-0.5f,left + right,openY+0.5f, fillPaint);
			// Each bar advances by the chart's size width, so bar i is drawn at leftPadding + i
			// times that width.
			left+=start;

		}

	}
	
	private int paramValueFor(final TrendParametersActivity.IndicatorParam k) {
		return k.getValue(chart.getPeriod());
	}
	
	/**
	 * Returns the period of line i for the current chart period. Under BOLLINGER every line uses
	 * the BB period; other indicator types give 0.
	 */
	private int getMaPeriod(final int i) {
		switch (indicatorType) {
		case MOVING_AVERAGE:
			switch(i) {
			case 0: 
				return TrendParametersActivity.IndicatorParam.MA1 != null ? paramValueFor(TrendParametersActivity.IndicatorParam.MA1) : 0;
			case 1: 
				return TrendParametersActivity.IndicatorParam.MA1 != null ? paramValueFor(TrendParametersActivity.IndicatorParam.MA2) : 0;
			case 2: 
				return TrendParametersActivity.IndicatorParam.MA1 != null ? paramValueFor(TrendParametersActivity.IndicatorParam.MA3) : 0;
			case 3: 
				return TrendParametersActivity.IndicatorParam.MA1 != null ? paramValueFor(TrendParametersActivity.IndicatorParam.MA4) : 0;
			case 4: 
				return TrendParametersActivity.IndicatorParam.MA1 != null ? paramValueFor(TrendParametersActivity.IndicatorParam.MA5) : 0;
			case 5: 
				return TrendParametersActivity.IndicatorParam.MA1 != null ? paramValueFor(TrendParametersActivity.IndicatorParam.MA6) : 0;
			default:
				return 0;
			}
		case BOLLINGER:
			return paramValueFor(TrendParametersActivity.IndicatorParam.BB);
		}
		return 0;
	}
	
	/**
	 * maxValue and minValue seed the range search and are then replaced by the range that the
	 * moving averages reach.
	 */
	private void calculateMa(final List<QuoteCache.PriceBar> data) {
		
		final TechnicalIndicators.MovingAverages c = new TechnicalIndicators.MovingAverages(
				data, chart.getPeriod(), 
				maxValue, minValue, defaultPeriod);
		c.computeMovingAverages(currentIndex, getLinesEnd());
		indicatorValues[0] = c.getLine1();
		indicatorValues[1] = c.getLine2();
		indicatorValues[2] = c.getLine3();
		indicatorValues[3] = c.getLine4();
		indicatorValues[4] = c.getLine5();
		indicatorValues[5] = c.getLine6();
		maxValue = c.getMax();
		minValue = c.getMin();
	}
	
	private void calculateSecondary(final List<QuoteCache.PriceBar> data) {
		
		final TechnicalIndicators.MovingAverages c = new TechnicalIndicators.MovingAverages(
				data, chart.getPeriod(), 
				bandMax, bandMin, defaultPeriod);
		// Falls back to a minimal computation over bars 0 to 1 when the index or offset lies
		// outside the loaded data.
		if(currentIndex < data.size() && barOffset <= dataList.size())
		{
			c.computeMovingAverageFromList(currentIndex, getLinesEnd(), dataList);
		}
		else {
			c.computeMovingAverages(0, 1);
		}
		
		cache[0] = c.getLine1();
		cache[1] = c.getLine2();
		cache[2] = c.getLine3();
		cache[3] = c.getLine4();
		cache[4] = c.getLine5();
		cache[5] = c.getLine6();
		bandMax = c.getMax();
		bandMin = c.getMin();
	}

	private double getMaValue(final int i, final int x) {
		final double[] d = indicatorValues[i];
		if (d == null) return Double.MIN_VALUE;

		int period = getMaPeriod(i);
		int offset;
		
		int size = chart.getMainData().size();
		// While currentIndex is inside the data, the first array value belongs to bar
		// max(currentIndex, period) - 1. With currentIndex 0 and period 5, bar 4 reads offset 0.
		// Otherwise the array is aligned to the end: with 100 bars and 30 values, bar 99 reads
		// offset 29.
		if(currentIndex < size){		
			int index = Math.max(currentIndex, period)-1;
			offset =  x - index;
		}
		else{
			offset = (d.length) - 1 - (size - 1 - x);
		}
		
		// Double.MIN_VALUE is the smallest positive double, not a negative number. Callers must
		// compare against it exactly to spot a missing value.
		if (offset < 0 || offset >= d.length) return Double.MIN_VALUE;
		return d[offset];
	}
	
	private double getSecondaryMaValue(final int i, final int x){
		final double[] d = cache[i];
		if (d == null) return Double.MIN_VALUE;

		final int period = getMaPeriod(i);
		final int index = Math.max(currentIndex, period) - 1;
		final int offset = x - index;
		if (offset < 0 || offset >= d.length) return Double.MIN_VALUE;
		return d[offset];
	}
	private void drawLines2(Canvas canvas) {
		final int[] colors = new int[6];
		colors[0] = colorPurple;
		colors[1] = colorOrange;
		colors[2] = colorBlue;
		colors[3] = colorGreen;
		colors[4] = colorPink;
		colors[5] = colorCyan;

		// In the highlighted value mode, only the first three lines are drawn paired with their
		// cached counterparts. Otherwise defaultPeriod lines are drawn, so defaultPeriod must not
		// exceed the six colors.
		if(TabFragment.buttonsHighlighted && MainValueView.valueMode == 1){
			for (int i = 0; i < 3; i++) {
				drawDualLines(canvas, colors[i], Math.max(currentIndex, getMaPeriod(i)), 
						indicatorValues[i], cache[i], i);
			}
		}
		else{ 
			for (int i = 0; i < defaultPeriod; i++) {
				drawSecondary(canvas, colors[i], Math.max(currentIndex, getMaPeriod(i)), indicatorValues[i]);
			}
		}

		// The band periods are taken from the static anchorIndex and bollingerIndexA, which are
		// shared by all instances.
		drawPrimary(canvas, colorBandUpper, Math.max(currentIndex, getMaPeriod(bollingerIndexA)), bandUpper);
		drawPrimary(canvas, colorBandLower, Math.max(currentIndex, getMaPeriod(anchorIndex)), bandLower);
	}


	private void calculateBollinger(List<QuoteCache.PriceBar> data) {
		int bandPeriod = paramValueFor(TrendParametersActivity.IndicatorParam.BB);
		int sdMultiplier = paramValueFor(TrendParametersActivity.IndicatorParam.SD);
		int linesEnd = getLinesEnd();
		
		// With too few bars nothing is recomputed, and the arrays from the previous call stay in
		// place.
		if(linesEnd<bandPeriod)
			return;

		// Sliding window over closes: firstRead is the first bar read, firstFull the first bar
		// with a full window, and output slot i - firstFull belongs to bar i. With currentIndex
		// 0, bandPeriod 20 and linesEnd 100: period 20, firstFull 19, firstRead 0, lineLength 81.
		final int period = Math.max(currentIndex, bandPeriod);
		final int firstFull = period - 1;
		final int firstRead = period - bandPeriod;
		final int lineLength = linesEnd - firstFull;
		// Only this path allocates a fresh array with seven slots. Otherwise slots 0 to 2 are
		// written into the existing indicatorValues, which must already hold at least three slots.
		if(shouldDrawIndicators()){
			indicatorValues = new double[7][];
			indicatorValues[3] = new double[lineLength];
			indicatorValues[4] = new double[lineLength];
			indicatorValues[5] = new double[lineLength];
			indicatorValues[6] = new double[lineLength];				
		}
		indicatorValues[0] = new double[lineLength];
		indicatorValues[1] = new double[lineLength];
		indicatorValues[2] = new double[lineLength];

		float sumPrice = 0, sumPrice2 = 0, upperBand = 0, lowerBand = 0;

		for (int i = firstRead; i < linesEnd; i++) {
			final float price = data.get(i).getClose();
			sumPrice += price;
			sumPrice2 += price * price;

			// From bar period on, the close that fell out of the window is subtracted, so the sums
			// always cover exactly bandPeriod closes.
			if (i >= period) {
				final float priceX = data.get(i - bandPeriod).getClose();
				sumPrice -= priceX;
				sumPrice2 -= priceX * priceX;
			}

			if (i >= firstFull) {
				final float std = bandPeriod;
				final float mean = sumPrice / std;
				// Population variance as mean of squares minus square of mean; float rounding can
				// push it slightly below zero, so a negative delta is treated as zero spread. The
				// square root of delta times the multiplier squared equals the multiplier times
				// the standard deviation.
				final float delta = sumPrice2 / std - sumPrice * sumPrice / (bandPeriod * bandPeriod);
				final float sd = delta >=0 ? (float)Math.sqrt(delta * sdMultiplier * sdMultiplier) : 0;
				upperBand = mean + sd;
				// The lower band is floored at zero when the spread reaches the mean.
				lowerBand = mean > sd ? mean - sd : 0;
				indicatorValues[0][i - firstFull] = mean;
				indicatorValues[1][i - firstFull] = upperBand;
				indicatorValues[2][i - firstFull] = lowerBand;
				// When the extra lines are drawn, the chart range comes from the outermost extra
				// lines below, not from the bands.
				if(! shouldDrawIndicators()){
					if (maxValue < upperBand)
						maxValue = upperBand;
					if (minValue > lowerBand)
						minValue = lowerBand;
				}
			}
		}
		
		// four extra lines offset from the upper and lower bands by a share of the band width
		
		if(shouldDrawIndicators()){
			// D is the band width of the last bar, because upperBand and lowerBand keep the values
			// of the final loop pass. Each bar's offset uses its own width, capped at D. With
			// bands 110 and 90 and D 20, the four lines are 117, 106, 83 and 94.
			float D = Math.abs(upperBand - lowerBand);
			float medianPrice5 = 0;

			for (int i = firstRead; i < linesEnd; i++) {
				if (i >= firstFull) { 
					float medianPrice6 = (float) indicatorValues[1][i - firstFull];
					float medianPrice4 = (float) indicatorValues[2][i - firstFull];
					medianPrice5 = Math.min(D, Math.abs(medianPrice6 - medianPrice4));
					indicatorValues[3][i - firstFull] = medianPrice6 + 0.35 * medianPrice5;
					indicatorValues[4][i - firstFull] = medianPrice6 - 0.2 * medianPrice5;
					indicatorValues[5][i - firstFull] = medianPrice4 - 0.35 * medianPrice5;
					indicatorValues[6][i - firstFull] = medianPrice4 + 0.2 * medianPrice5;
					if (maxValue < indicatorValues[3][i - firstFull])
						maxValue = indicatorValues[3][i - firstFull];
					if (minValue > indicatorValues[5][i - firstFull])
						minValue = indicatorValues[5][i - firstFull];
				}
			}

			// Trend lines are rebuilt only while none is selected, so a selected line keeps its
			// object and state.
			boolean needtocalculated = true;
			for(TrendLine lineData : this.trendLines){
				if(lineData.isSelected() == true)
					needtocalculated = false;
			}
			
			if(needtocalculated == true ){
				TrendLine mIndicatorData0 = new TrendLine();
				TrendLine mIndicatorData1 = new TrendLine();
				TrendLine mIndicatorData2 = new TrendLine();
				TrendLine mIndicatorData3 = new TrendLine();					
				// Visibility is carried over by line type. A type not present in the list leaves
				// its slot with the defaults of a new TrendLine. An empty list gives all four
				// lines hidden.
				if(this.trendLines.size() != 0 ){
					
					for (TrendLine mindicatordata : this.trendLines) {
						Log.e("chartdev","mindicatordata.getActionStyle()" + mindicatordata.getLineType());
						switch (mindicatordata.getLineType()) {
						case Action_More_High:
							if(mindicatordata.isVisible() == true)
								mIndicatorData0.setAll(indicatorValues[3], trendlinechart.ActionType.Action_More_High, false, true);
							else
								mIndicatorData0.setAll(indicatorValues[3], trendlinechart.ActionType.Action_More_High, false, false);
							break;
						case Action_High:
							if(mindicatordata.isVisible() == true)
								mIndicatorData1.setAll(indicatorValues[4], trendlinechart.ActionType.Action_High, false, true);
							else
								mIndicatorData1.setAll(indicatorValues[4], trendlinechart.ActionType.Action_High, false, false);
							break;
						case Action_More_Low:
							if(mindicatordata.isVisible() == true)
								mIndicatorData2.setAll(indicatorValues[5], trendlinechart.ActionType.Action_More_Low, false, true);
							else
								mIndicatorData2.setAll(indicatorValues[5], trendlinechart.ActionType.Action_More_Low, false, false);
							break;
						case Action_Low:
							if(mindicatordata.isVisible() == true)
								mIndicatorData3.setAll(indicatorValues[6], trendlinechart.ActionType.Action_Low, false, true);
							else
								mIndicatorData3.setAll(indicatorValues[6], trendlinechart.ActionType.Action_Low, false, false);
							break;
						}
					}
				} else {
					mIndicatorData0.setAll(indicatorValues[3], trendlinechart.ActionType.Action_More_High, false, false);
					mIndicatorData1.setAll(indicatorValues[4], trendlinechart.ActionType.Action_High, false, false);
					mIndicatorData2.setAll(indicatorValues[5], trendlinechart.ActionType.Action_More_Low, false, false);
					mIndicatorData3.setAll(indicatorValues[6], trendlinechart.ActionType.Action_Low, false, false);
				}
				// Slot order More_High, High, More_Low, Low is what drawIndicators relies on when
				// it picks colors by index.
				trendLines.clear();
				trendLines.add(mIndicatorData0);
				trendLines.add(mIndicatorData1);
				trendLines.add(mIndicatorData2);
				trendLines.add(mIndicatorData3);
				
				loadFakeLines();
				
				
			}
			
		}
	}

	private void calculateSecondaryBollinger(final List<QuoteCache.PriceBar> data){
		final int bandPeriod = paramValueFor(TrendParametersActivity.IndicatorParam.BB);
		final int sdMultiplier = paramValueFor(TrendParametersActivity.IndicatorParam.SD);
		int linesEnd = getLinesEnd();
		
		if(linesEnd<bandPeriod)
			return;

		final int period = Math.max(currentIndex, bandPeriod);
		final int firstFull = period - 1;
		final int firstRead = period - bandPeriod;
		final int lineLength = linesEnd - firstFull;
		cache[0] = new double[lineLength];
		cache[1] = new double[lineLength];
		cache[2] = new double[lineLength];

		float sumPrice = 0, sumPrice2 = 0, upperBand = 0, lowerBand = 0;

		for (int i = firstRead; i < linesEnd; i++) {
			final float price = data.get(i).getClose();
			sumPrice += price;
			sumPrice2 += price * price;

			if (i >= period) {
				final float priceX = data.get(i - bandPeriod).getClose();
				sumPrice -= priceX;
				sumPrice2 -= priceX * priceX;
			}

			if (i >= firstFull) {
				final float std = bandPeriod;
				final float mean = sumPrice / std;
				final float delta = sumPrice2 / std - sumPrice * sumPrice / (bandPeriod * bandPeriod);
				final float sd = delta >=0 ? (float)Math.sqrt(delta * sdMultiplier * sdMultiplier) : 0;
				upperBand = mean + sd;
				lowerBand = mean > sd ? mean - sd : 0;
				cache[0][i - firstFull] = mean;
				cache[1][i - firstFull] = upperBand;
				cache[2][i - firstFull] = lowerBand;

				if (bandMax < upperBand)
					bandMax = upperBand;
				if (bandMin > lowerBand)
					bandMin = lowerBand;
			}
		}			
	}

	private double getIndicatorValue(final int i, final int x) {
		final double[] d = indicatorValues[i];
		if (d == null) return Double.MIN_VALUE;

		final int period = paramValueFor(TrendParametersActivity.IndicatorParam.BB);
		final int index = Math.max(currentIndex, period) - 1;
		final int offset = x - index;
		if (offset < 0 || offset >= d.length) return Double.MIN_VALUE;
		return d[offset];
	}


	private double getSecondaryIndicatorValue(final int i, final int x){
		final double[] d = cache[i];
		if (d == null) return Double.MIN_VALUE;

		final int period = paramValueFor(TrendParametersActivity.IndicatorParam.BB);
		final int index = Math.max(currentIndex, period) - 1;
		final int offset = x - index;
		if (offset < 0 || offset >= d.length) return Double.MIN_VALUE;

		return d[offset];
	}

	private void drawIndicators(Canvas canvas) {
		final int i = Math.max(currentIndex, paramValueFor(TrendParametersActivity.IndicatorParam.BB));
		// Index 0 is the middle band, and indexes 1 and 2 are the upper and lower bands.
		int[] colors = {colorOrange, colorPurple, colorPurple, colorOrange, colorPurple, colorPurple};

		if(TabFragment.buttonsHighlighted
				&& MainValueView.valueMode == 1){
			for (int idx = 0; idx < 3; idx++)
				drawDualLines(canvas, colors[idx], i, indicatorValues[idx], cache[idx], idx);
		}
		else{ 
			drawSecondary(canvas, colorOrange, i, indicatorValues[0]);
			drawSecondary(canvas, (TabFragment.chartFullScreen) ? trendlinechart.goldColor : colorPurple,  i, indicatorValues[1]);
			drawSecondary(canvas, (TabFragment.chartFullScreen) ? trendlinechart.goldColor : colorPurple, i, indicatorValues[2]);
		}

		if (shouldDrawIndicators()){
			if(this.trendLines.size() >= 3){
				if(this.trendLines.get(0).isVisible() == true){					
					drawSecondary(canvas, trendlinechart.moreHighColor, currentIndex, this.trendLines.get(0).getValues());
				}
				if(this.trendLines.get(1).isVisible() == true){
					drawSecondary(canvas, trendlinechart.highColor, currentIndex, this.trendLines.get(1).getValues());
				}
				if(this.trendLines.get(2).isVisible() == true){
					drawSecondary(canvas, trendlinechart.moreLowColor, currentIndex, this.trendLines.get(2).getValues());
				}
				if(this.trendLines.get(3).isVisible() == true){
					drawSecondary(canvas, trendlinechart.lowColor, currentIndex, this.trendLines.get(3).getValues());
				}
			}
			drawPrimary(canvas, colorBandUpper, i, bandUpper);
			drawPrimary(canvas, colorBandLower, i, bandLower);
		}

	}
    
    /** compute Parabolic SAR into the secondary cache, skipping leading bars without a close */
    private void computeParabolicSarA(List<PriceBar> dataList) {
        // The period is also the look-back window: each bar is compared with up to period-1
        // earlier bars.
        final int period = paramValueFor(TrendParametersActivity.IndicatorParam.SAR);
        int n = dataList.size();
        
        int skipped = 0;
        final int lastIndex = getLinesEnd();
        // count skipped bars
        int drawableSize;
        for (int i = 0; i < this.dataList.size(); i++){
        	// Counts zero-close bars while the index stays within period plus the count so far, so
        	// a leading run of empty bars is skipped. The non-short-circuit & evaluates both sides
        	// every time.
        	if ((this.dataList.get(i).getClose() == 0F) & (i <= period + skipped)) skipped++;  		
        }       
        // Returns before allocating, leaving whatever arrays cache already held.
        if (lastIndex<period) return;
        
        int offset = 0; 
        // Stored slots start at bar barOffset-1. Example: barOffset 5 and lastIndex 100 give
        // offset 4 and 96 slots, with bar 4 in slot 0.
        if (barOffset>1){
      	  offset = barOffset - 1;
        } 
        
        // Must not be negative, or the array allocation throws NegativeArraySizeException.
        drawableSize = lastIndex - offset;
        // initialize arrays
        cache[0] = new double[drawableSize];
        cache[1] = new double[drawableSize];
        
        // initialize missing indicators cache
        for (int i = 0; i < skipped; i++) {
            if (i < drawableSize) {
                // Double.MIN_VALUE is the missing-value marker the drawing loops skip. It is the
                // smallest positive double, not a negative one.
                cache[0][i] = Double.MIN_VALUE;
            }
        }
        
        
        // compute Parabolic SAR
        boolean upTrend = true;
        int length = 0;
        int step = 0;
        float sar = 0F;   
        boolean reversed;
        
        // Runs below offset too, because trend, step and sar carry over from bar to bar. Only
        // results at or past offset are stored.
        for (int i = skipped; i < lastIndex; i++) {
            // find min high and max low
            float highestHigh = Float.MIN_VALUE;
            float lowestLow = Float.MAX_VALUE;
            // The window excludes the current bar. On the first bar it is empty, so lowestLow
            // stays Float.MAX_VALUE and the min below picks the bar's own low.
            for (int j = 1; (j < period) && (i >= j); j++) {
                final PriceBar p = dataList.get(i - j);
                // Highs of Float.MAX_VALUE and lows of zero are treated as placeholders and left
                // out of the window.
                if ((highestHigh < p.getHigh()) && !(p.getHigh() == Float.MAX_VALUE)){
                    highestHigh = p.getHigh();
                }
                if ((lowestLow > p.getLow()) && !(p.getLow() == 0.0f)){
                    lowestLow = p.getLow();
                }               
            }     
            //indicator
            if (upTrend) {
	            if (length == 0) {
	                sar = Math.min(lowestLow, dataList.get(i).getLow());
	
	            } else {
	                // accelerator increase
	                if (length == 1) {
	                    // Step is the acceleration in hundredths. It starts at 2 (0.02) on the
	                    // second bar of a trend and grows by 2 per new extreme, up to 20 (0.20).
	                    // Example: sar 10, previous high 12 and step 2 give 10 + 2*2/100 = 10.04.
	                    step = 2;
	
	                } else if ((dataList.get(i).getHigh() > highestHigh)
	                        && (step < 20)) {
	                    // accumulative accelerator
	                    step += 2;
	                }
	                // update indicator SAR
	                sar = sar + (step * (dataList.get(i - 1).getHigh() - sar) / 100);
	                
	            }
	            // check reverse
	            if ((i + 1 < n)
	                    && (sar > dataList.get(i + 1).getLow())) {
	               
	                    // A reversal is decided from the next bar's low, so the last bar never
	                    // reverses. Setting length to 0 makes the next bar restart the SAR from
	                    // the window extreme.
	                    reversed = true;
	                    upTrend = !upTrend; // reverse
	                    length = 0;
	                     
	            } else {
	                reversed = false;
	                length++;
	            }
            }
            else {
            	if (length == 0) {
                    // After a switch to downtrend, the SAR restarts at the larger of the window's
                    // highest high and the current high.
                    sar = Math.max(highestHigh, dataList.get(i).getHigh());
                    
             
                } else {
                    // accelerator increase
                    if (length == 1) {
                        // Mirror of the uptrend. Example: sar 20, previous low 18 and step 4 give
                        // 20 - 4*2/100 = 19.92.
                        step = 2;
              
                    } else if ((dataList.get(i).getLow() < lowestLow)
                            && (step < 20)) {
                        // accumulative accelerator
                        step += 2;
              
                    }
                    
                    // update indicator SAR
                    sar = sar - (step * (sar-dataList.get(i - 1).getLow()) / 100);
                    
                }

                // check reverse
                if ((i + 1 < n)
                        && (sar < dataList.get(i + 1).getHigh())) {
                 
                        reversed = true;
                        upTrend = !upTrend; // reverse
                        length = 0;
     
                } else {
                    reversed = false;
                    length++;
                }           	
            }

            // put result
            
            if (i >= offset){
        	cache[0][i - offset] = sar;
        	cache[1][i - offset] = reversed ? 1.0 : 0.0;
        
            // Placeholder or infinite values are still stored but kept out of the range, so they
            // don't stretch the scale; continue only skips the range update.
            if ((sar == Float.MAX_VALUE) || (sar == 0f) || (Float.isInfinite(sar))) continue;
            if (bandMax < sar) {
                bandMax = sar;
            } 
            if (bandMin > sar) {
                bandMin = sar;
            }                                   
            
            
        }
        }
    } 
    
    
    /** compute Parabolic SAR into the main indicator values */
    private void computeParabolicSarB(List<PriceBar> dataList) {
    
    	final int period = this.paramValueFor(TrendParametersActivity.IndicatorParam.SAR);
        
        final int n = dataList.size();
        
       
        final int lastIndex = getLinesEnd();
        
        // Same algorithm as computeParabolicSarA, but it starts at bar 0 with no skipped bars and
        // no placeholder filtering. It writes to indicatorValues and widens maxValue/minValue.
        if (lastIndex<period) return;        
                
        int offset = 0; 
        if (barOffset>1){
      	  offset = barOffset - 1;
        }

        int drawableSize = lastIndex -offset;
        // initialize arrays
        indicatorValues[0] = new double[drawableSize];
        indicatorValues[1] = new double[drawableSize];
        
    
        // compute Parabolic SAR
        boolean upTrend = true;
        int length = 0;
        int step = 0;
        float sar = 0F; 
        boolean reversed;
        
        
        for (int i = 0; i < lastIndex; i++) {
            // find min high and max low
        	float highestHigh = Float.MIN_VALUE;
        	float lowestLow = Float.MAX_VALUE;
            for (int j = 1; (j < period) && (i >= j); j++) {
                final PriceBar p = dataList.get(i - j);
      
                if (highestHigh < p.getHigh()){
                    highestHigh = p.getHigh();
                }
                if (lowestLow > p.getLow()){
                    lowestLow = p.getLow();
                }               
            }           

            //indicator
            if (upTrend) {
	            if (length == 0) {
	                sar = Math.min(lowestLow, dataList.get(i).getLow());
	
	            } else {
	                // accelerator increase
	                if (length == 1) {
	                    step = 2;
	
	                } else if ((dataList.get(i).getHigh() > highestHigh)
	                        && (step < 20)) {
	                    // accumulative accelerator
	                    step += 2;
	                }
	                // update indicator SAR
	                sar = sar + (step * (dataList.get(i - 1).getHigh() - sar) / 100);
	                
	            }
	            // check reverse
	            if ((i + 1 < n)
	                    && (sar > dataList.get(i + 1).getLow())) {
	               
	                    reversed = true;
	                    upTrend = !upTrend; // reverse
	                    length = 0;
	                     
	            } else {
	                reversed = false;
	                length++;
	            }
            }
            else {
            	if (length == 0) {
                    sar = Math.max(highestHigh, dataList.get(i).getHigh());
                    
             
                } else {
                    // accelerator increase
                    if (length == 1) {
                        step = 2;
              
                    } else if ((dataList.get(i).getLow() < lowestLow)
                            && (step < 20)) {
                        // accumulative accelerator
                        step += 2;
              
                    }
                    
                    // update indicator SAR
                    sar = sar - (step * (sar-dataList.get(i - 1).getLow()) / 100);
                    
                }

                // check reverse
                if ((i + 1 < n)
                        && (sar < dataList.get(i + 1).getHigh())) {
                 
                        reversed = true;
                        upTrend = !upTrend; // reverse
                        length = 0;
     
                } else {
                    reversed = false;
                    length++;
                }           	
            }
            
            
            // put result
            
            if (i >= offset){
            	indicatorValues[0][i - offset] = sar;
            	indicatorValues[1][i - offset] = reversed ? 1.0 : 0.0;
            
	            if ((sar == Float.MAX_VALUE) || (sar == 0f) || (Float.isInfinite(sar))) continue;
	            if (maxValue < sar) {
	                maxValue = sar;
	            } 
	            if (minValue > sar) {
	                minValue = sar;
	            }                                   
            
            
        }
        }
    }
    
    
    private double getIndicatorValue(final int index) {
        final double[] data = indicatorValues[0];
        if (data == null) return Double.MIN_VALUE;
        // Uses the same mapping the compute methods store with. Bars outside the stored range
        // return the Double.MIN_VALUE marker.
        final int i = (index - ((barOffset > 1) ? barOffset - 1 : 0));
        return ((i >= 0) && (i < data.length)) ? data[i] : Double.MIN_VALUE;
    }
    
    private double getSignalValue(final int index) {
        final double[] data = cache[0];
        if (data == null) return Double.MIN_VALUE;
        final int i = (index - ((barOffset > 1) ? barOffset - 1 : 0));
        return ((i >= 0) && (i < data.length)) ? data[i] : Double.MIN_VALUE;
    }
    
    private void drawIndicatorLayer(final Canvas canvas) {    	
        // draw indicator line(s)
        if (TabFragment.buttonsHighlighted && MainValueView.valueMode == 1) {
        	drawDualSeries(canvas);
        } else {
            drawSingleLine(canvas);
        }
        
        
        // Bands are drawn only in crosshair or future mode.
        if (shouldDrawIndicators()) {
        drawLineSeries(canvas, altBandUpper,  colorBandUpper);
        drawLineSeries(canvas, altBandLower, colorBandLower);
    	}
    	
        
    }

    private void drawSingleLine(final Canvas canvas) {
        final float size = TaChartFragment.getSizeWidth();
        final float heightHalf = chart.getSizeHeight() / 2F;
        final double start = this.minValue;
        final double sep = this.maxValue - start;
        final float limit = getHeight() - 1;
        // x2 holds the previous point; -2.1474836E09F marks "no previous point"
        float y2 = 0, x2 = -2.1474836E09F, x3;        
        int offset = 0;
    	if (barOffset>1){
    		offset = barOffset - 1;
    	}
    	int lastIndex = getLinesEnd();
    			
        double[] line = this.indicatorValues[0];
        double[] displace = this.indicatorValues[1];

        
        if ((line == null) || (displace == null)) return;        
        this.fillPaint2.setColor(colorOrange);       
        for (int i = offset; i < lastIndex; i++) {
            
            final double v = line[i - offset];
            final boolean reversal = (displace[i - offset] == 1F);
            x3 = x2;
            // Reversal bars are placed size past the bar start instead of heightHalf.
            x2 = leftPadding + (i - barOffset) * size + (reversal ? size : heightHalf);
            final float y3 = y2;
            
            // Maps minValue..maxValue onto limit..0. Example: height 101 (limit 100), range 10..20
            // and v 15 give y 50. Equal max and min make sep zero, and the double division then
            // yields NaN or infinity rather than throwing.
            y2 = (float) (limit - (((v - start) * limit) / sep));
            // A value at the minimum is nudged half a pixel down.
            if (y2 == limit) { 
            	y2 += 0.5;
            }
            if (x3 != -2.1474836E09F) {
                canvas.drawLine(x3, y3, x2, y2, fillPaint2);
            }
            // a reversal breaks the line
            if (reversal) x2 = -2.1474836E09F;
        }         
        
    }
    
    private void drawLineSeries(final Canvas canvas, double[] line, final int marquee) {
    	final float size = TaChartFragment.getSizeWidth();
        final float heightHalf = chart.getSizeHeight() / 2F;
        final double start = this.minValue;
        final double sep = this.maxValue - start;
        final float limit = getHeight() - 1;
        float y2 = 0, x2 = -2.1474836E09F, x3;        
        int offset = 0;
    	if (barOffset > 1) offset = barOffset - 1;
    	int lastIndex = getLinesEnd();
    			
        // The bands borrow the SAR reversal flags, so they must be at least lastIndex - offset
        // long, and they break wherever the SAR reverses.
        double[] displace = this.indicatorValues[1];
            
        if ((line == null) || (displace == null)) return;        
        
        this.fillPaint2.setColor(marquee);       
        
        // gap is incremented once per bar on both paths, so it always equals i.
        for (int i = offset, gap = i; i < lastIndex; i++) {
            final double v = line[i - offset];
            final boolean reversal = (displace[i - offset] == 1F);

            
            // missing value: advance position without drawing
            if (v == Double.MIN_VALUE) {
            	gap++;
            	// If there is a previous point, x2 moves to this bar's start while y2 keeps the
            	// last value, so the next segment starts there.
            	if (x2 == -2.1474836E09F) x2 = -2.1474836E09F;
            	else x2 = leftPadding + (gap - barOffset) * size;
                
                continue;
            } else {
                x3 = x2;
                x2 = leftPadding + (gap - barOffset) * size + (reversal ? size : heightHalf);
                final float y3 = y2;
                y2 = (float) (limit - (((v - start) * limit) / sep));
                if (y2 == limit) {
                	y2 += 0.5;
                }
                if (x3 != -2.1474836E09F) {
                    canvas.drawLine(x3, y3, x2, y2, fillPaint2);
                }
                if (displace[i - offset] == 1F) x2 = -2.1474836E09F; 
            }
            
       
            gap++;
            
        }         
    }
    
    
    private void drawDualSeries(final Canvas canvas) {
        final float size = TaChartFragment.getSizeWidth();      
        final float heightHalf = chart.getSizeHeight() / 2F;
        // Example: height 216 and a value height of 20 give base 100 and sep 80. The main series
        // fills 0..100 and the secondary is drawn at 120..200.
        final float sep = (getHeight()-16)/2F - chart.getResources().getDimension(R.dimen.tachart_value_height);
        // bandMax/bandMin come from computeParabolicSarA, so it must run before this draw.
        final double altRange = this.bandMax - this.bandMin;
        final double start = this.minValue;
        final double sep2 = this.maxValue - start;
        final float base = (getHeight()-16)/2F;
  
        float y2 = 0;
        float x2 = 0;
        float x3 = -2.1474836E09F;    
        int offset = 0;
    	if (barOffset>1){
    		offset = barOffset - 1;
    	}
    	int lastIndex = getLinesEnd();
    			
        double[] line = this.indicatorValues[0];    
        double[] displace = this.indicatorValues[1];       
        
        double [] altLine =this.cache[0]; 
        double[] altDisplace = this.cache[1];
        
        // Without the main series, neither half is drawn.
        if ((line == null) || (displace == null)) return;    
        
        // upper half: main series
        this.fillPaint2.setColor(colorOrange);       
        for (int i = offset; i < lastIndex; i++) {
            final double v = line[i - offset];
            final boolean reversal = (displace[i - offset] == 1F);
            x2 = leftPadding + (i - barOffset) * size + (reversal ? size : heightHalf);
            final float y3 = y2;
            y2 = (float) (base - (((v - start) * base) / sep2));
            
            if (y2 == base) { 
            	y2 += 0.5;
            }
            if (x3 != -2.1474836E09F) {
                canvas.drawLine(x3, y3, x2, y2, fillPaint2);
            }
            
            // x3 carries the previous point; a reversal clears it so no segment crosses the
            // reversal.
            if (reversal) x3 = -2.1474836E09F;
            else x3 = x2;          
        } 
        
      // The lower half is skipped when the cache rows are absent.
      if ((altLine == null) || (altDisplace == null)) return;
        
        // lower half: secondary series
          x3 = -2.1474836E09F;
          y2 = 0;
        for (int i = offset, gap = i; i < lastIndex; i++) {
            final double v = altLine[i - offset];
            final boolean reversal = (altDisplace[i - offset] == 1F);
            if (v == Double.MIN_VALUE) {
                gap++;
                if (x3 == -2.1474836E09F) x3 = -2.1474836E09F;
                else x3 = x2;
                continue;
            }
            x2 = leftPadding + (gap - barOffset) * size + (reversal ? size : heightHalf);
            final float y3 = y2;
           
            y2 = (float) (sep - (((v - bandMin) * sep) / altRange));
            
            if (y2 == base) { 
            	y2 += 0.5;
            }
            if (x3 != -2.1474836E09F) {
            	// A segment with an end outside the lower band is dropped, not clipped.
            	if (y3 < (sep+1) && y2 < (sep+1)) {
            		canvas.drawLine(x3, chart.getResources().getDimension(R.dimen.tachart_value_height) * 2F + sep + y3, x2, chart.getResources().getDimension(R.dimen.tachart_value_height) * 2F + sep + y2, fillPaint2);
            	}
            }
            
            gap++;
            if (reversal) x3 = -2.1474836E09F;
            else x3 = x2;          
        
        
        }
      
       
    }

    /**
     * Returns 0 for any lineType or indicatorType without a configured EMA period.
     */
    private int getEmaPeriod(final int lineType) {
        switch (indicatorType) {
        case EMA:
            return (lineType == 0)
                ? TrendParametersActivity.IndicatorParam.EMA_1.getValue(chart.getPeriod())
                : (lineType == 1)
                    ? TrendParametersActivity.IndicatorParam.EMA_2.getValue(chart.getPeriod())
                    : (lineType == 2)
                        ? TrendParametersActivity.IndicatorParam.EMA_3.getValue(chart.getPeriod())
                        : 0;
        case EMA_PASS:
            return (lineType == 0)
                ? TrendParametersActivity.IndicatorParam.EMA_1.getValue(chart.getPeriod())
                : 0;
        default:
            return 0;
        }
    }
   
    
      
      
    private double getIndicatorValueAt(final int lineType, final int index) {
        final double[] data = indicatorValues[lineType];
        if (data == null) return Double.MIN_VALUE;
        // ((barOffset > 0) ? barOffset : 1) - 1 equals barOffset-1 when barOffset > 1 and 0
        // otherwise, the same offset used when storing.
        final int i = (index - (((barOffset > 0) ? barOffset : 1) - 1));
        return ((i >= 0) && (i < data.length)) ? data[i] : Double.MIN_VALUE;
    }

    private double getSignalValueAt(final int signalType, final int index) {
        final double[] data = cache[signalType];
        if (data == null) return Double.MIN_VALUE;
        final int i = (index - (((barOffset > 0) ? barOffset : 1) - 1));
        return ((i >= 0) && (i < data.length)) ? data[i] : Double.MIN_VALUE;
    }
    
    private void drawIndicatorLines(final Canvas canvas) {
    	final int[] colors = new int[] {
    			colorPurple,
    			colorOrange,
    			colorBlue,
    			colorGreen,
    			colorPink,
    			colorCyan,    			
    		};
        // draw main indicator line series
        if (TabFragment.buttonsHighlighted && MainValueView.valueMode == 1) {
            // Dual mode draws three series and needs at least three rows in both indicatorValues
            // and cache.
            for (int c = 0; c < 3; c++) {
            	drawDualLines(canvas, colors[c],
                        barOffset, indicatorValues[c], cache[c], c);
            }
        } else {
        	drawSecondary(canvas, colorPurple, barOffset, indicatorValues[0]);
        	drawSecondary(canvas, colorOrange, barOffset, indicatorValues[1]);
        	// The third main series is hidden in crosshair and future mode.
        	if (!showCrosshair && !TabFragment.futureMode) 
        		drawSecondary(canvas, colorBlue, barOffset, indicatorValues[2]);
        	
        }
            
    	if (shouldDrawIndicators()) {
        drawPrimary(canvas, colorBandUpper, barOffset, bandUpper);
        drawPrimary(canvas, colorBandLower, barOffset, bandLower);

        if (shouldDrawIndicators()) {
        	Log.e("TaChart", "IndicatordataList"+trendLines.size());
        // Overlay lines need at least three entries; the fourth is drawn only when present.
        if(trendLines.size()>=3){
        	if (trendLines.get(0).isVisible()) {
        			drawSecondary(canvas, trendlinechart.orchidColor, barOffset, trendLines.get(0).getValues());
            }
            
        	if (trendLines.get(1).isVisible()) {
            		drawSecondary(canvas, trendlinechart.upColor, barOffset, trendLines.get(1).getValues());
            }
            
            	if (trendLines.get(2).isVisible()) {
            		drawSecondary(canvas, trendlinechart.blueColor, barOffset, trendLines.get(2).getValues());
            	}
            	
            	if (trendLines.size() > 3 && trendLines.get(3).isVisible()) {
            		drawSecondary(canvas, trendlinechart.downColor, barOffset, trendLines.get(3).getValues());
            	}
        	}
        }
    	}
    }

  

    private boolean shouldDrawIndicators() {    
    	return showCrosshair || TabFragment.futureMode;
    }
    public static int defaultCount = 6;

    // Draws one series in the upper area and, if given, a second series in the lower area.
    // Double.MIN_VALUE marks a point without a value.
    private void drawIndicatorLines(Canvas canvas, int lineColor,
                                    int startIndex, double[] upper1,
            double[] upper2, int iIndicatorType) {
        // Upper series: y runs from middle (value == minValue) up to 0 (value == maxValue). With
        // middle=100, min=10, max=30 and prem=20, y=50.
        final float middle = (getHeight() - 16) / 2f;
        final double vdiff1 = maxValue - minValue;
        final float middle2 = (getHeight() - 16) / 2f - this.chart.getResources().getDimension(AppResources.DimenRes.tachart_value_height);
        final double vdiff2 = bandMax - bandMin;

        float width = TaChartFragment.getSizeWidth();

        // Arrays are indexed from offset, so element i - offset belongs to bar i.
        int offset = (startIndex > 0) ? startIndex - 1 : 0;
        int linesEnd = getLinesEnd();

        // bars without a close price move the end of the period further
        int day75 = getEmaPeriod(iIndicatorType);
        float y2 = 0f;
        for (int i = 0; i < dataList.size(); i++) {
            if ((dataList.get(i).getClose() == 0 & i <= day75)) {
                day75++;
            }
        }
        fillPaint2.setColor(lineColor);

        if (upper1 == null)
            return;

        int x = offset;
        float lastX = 0f;
        // -Integer.MAX_VALUE means no previous point yet, so the first valid point starts a
        // segment without drawing.
        float prevX = -Integer.MAX_VALUE;
        float y = 0f;

        for (int i = TrendLineView.startIndex + offset; i < linesEnd; i++) {
            if (i - offset < upper1.length) {
                double prem = upper1[i - offset];

                if (prem != Double.MIN_VALUE) {

                    float _this_x = leftPadding + (x - this.barOffset) * width;
                    float _this_y = (float) (middle - middle * (prem - minValue) / vdiff1);

                    // A value equal to minValue would sit exactly on the baseline; the half-pixel
                    // shift keeps it from merging with it.
                    if (_this_y == middle) {
                        _this_y = (float) (_this_y + 0.5);
                    }

                    if (prevX != -Integer.MAX_VALUE)
                        canvas.drawLine(prevX, y, _this_x, _this_y, fillPaint2);
                    // lastX is carried into the lower-series loop, so a gap there can resume from
                    // the last x drawn above.
                    lastX = _this_x;
                    prevX = _this_x;
                    y = _this_y;
                }
                x += 1;
            }
        }
        if (upper2 == null)
            return;
        x = offset;
        prevX = -Integer.MAX_VALUE;
        for (int i = TrendLineView.startIndex + offset; i < linesEnd; i++) {
            if (i - offset < upper2.length) {
                double prem = upper2[i - offset];

                // Points before the lengthened period end are blanked both in this pass and
                // permanently in cache. Blanking happens only when zero closes actually moved
                // day75. For IndicatorType.EMA only row iIndicatorType is touched; otherwise rows
                // 0-2 are.
                if (day75 - this.barOffset > i - offset
                        && day75 != getEmaPeriod(iIndicatorType)) {
                    if (indicatorType == IndicatorType.EMA) {
                        cache[iIndicatorType][i - offset] = Double.MIN_VALUE;
                    } else {
                        cache[0][i - offset] = Double.MIN_VALUE;
                        cache[1][i - offset] = Double.MIN_VALUE;
                        cache[2][i - offset] = Double.MIN_VALUE;
                    }
                    prem = Double.MIN_VALUE;
                }

                // A missing point still advances x. Once drawing has started, the next segment
                // begins at lastX instead of leaving a gap.
                if (prem == Double.MIN_VALUE) {
                    x += 1;
                    if (prevX != -Integer.MAX_VALUE) {
                        prevX = lastX;
                    }
                } else {
                    float _this_x = leftPadding + (x - this.barOffset) * width;
                    // Lower series uses its own range bandMin..bandMax and a baseline reduced by
                    // one value-label height.
                    float _this_y = (float) (middle2 - middle2 * (prem - bandMin)
                            / vdiff2);

                    if (_this_y == middle2) {
                        _this_y = (float) (_this_y + 0.5);
                    }

                    if (prevX != -Integer.MAX_VALUE) {
                        float bottom = 1f + middle2;
                        // Both ends must lie above bottom; a segment with either end below the
                        // lower area is skipped.
                        if (y2 < bottom && _this_y < bottom)
                            canvas.drawLine(prevX,
                                    this.chart.getResources().getDimension(AppResources.DimenRes.tachart_value_height) * 2f + middle2 + y2,
                                    _this_x,
                                    this.chart.getResources().getDimension(AppResources.DimenRes.tachart_value_height) * 2f + middle2 + _this_y,
                                    fillPaint2);
                    }

                    x += 1;
                    y2 = _this_y;
                    prevX = _this_x;
                    lastX = prevX;
                }
            }
        }
    }

    /**
     * Draws one series over the full height (getHeight() - 16), not the half used by
     * drawIndicatorLines. Points with the marker value are skipped and the line joins across them.
     */
    private void drawLineSeries(Canvas canvas, int color, int startIndex,
                                double[] upper1) {
        if (upper1 == null) {
            return;
        }
        final float small_width = TaChartFragment.getSizeWidth();
        this.chart.getSizeHeight();

        final float width = small_width / 2;
        final double vdiff = maxValue - minValue;
        final float middle = getHeight() - 16;
        int offset = (startIndex > 0) ? startIndex - 1 : 0;

        int linesEnd = getLinesEnd();

        this.paintSignal.setColor(color);
        int x = offset;
        float prevX = -Integer.MAX_VALUE;
        float y = 0f;
        for (int i = TrendLineView.startIndex + offset; i < linesEnd; i++) {
            if (i - offset < upper1.length) {
                double prem = upper1[i - offset];
                if (prem != Double.MIN_VALUE) {

                    // Points are centred on each bar. With width 10, leftPadding 5 and x -
                    // barOffset = 2, x = 5 + 20 + 5 = 30.
                    float _this_x = leftPadding + (x - this.barOffset) * small_width
                            + width;

                    float _this_y = (float) (middle - middle * (prem - minValue)
                            / vdiff);

                    if (_this_y == middle) {
                        _this_y = (float) (_this_y + 0.5);
                    }

                    if (prevX != -Integer.MAX_VALUE)
                        canvas.drawLine(prevX, y, _this_x, _this_y, paintSignal);
                    prevX = _this_x;
                    y = _this_y;
                }
                // x advances even for missing points, so later points stay aligned with their
                // bars.
                x += 1;
            }
        }
    }

    private void drawIndicators2(Canvas canvas) {
        final int[] colors = {colorPurple, colorBlue, colorBlue, colorPurple, colorBlue,
                colorBlue};

        // The split view (upper EMA plus lower cache series) is used only when buttons are
        // highlighted and valueMode is 1. Otherwise the three EMAs are drawn as plain lines.
        if (TabFragment.buttonsHighlighted && MainValueView.valueMode == 1) {
            for (int i = 0; i < 3; i++) {
                drawIndicatorLines(canvas, colors[i], this.barOffset,
                        indicatorValues[i], cache[i], 0);
            }
        } else {
            drawLineSeries(canvas, colorPurple, this.barOffset,
                    indicatorValues[0]);
            drawLineSeries(canvas, colorBlue, this.barOffset,
                    indicatorValues[1]);
            drawLineSeries(canvas, colorBlue, this.barOffset,
                    indicatorValues[2]);
        }

        // 画趋势线
        if (shouldDrawIndicators()) {
            if (shouldDrawIndicators()) {
                Log.e("kai", "IndicatordataList" + trendLines.size());
                // Colours are fixed by list position, matching the order built in
                // computeIndicators.
                if (trendLines.size() >= 3) {
                    if (trendLines.get(0).isVisible()) {
                        drawLineSeries(canvas, trendlinechart.orchidColor,
                                this.barOffset, trendLines.get(0).getValues());
                    }
                    if (trendLines.get(1).isVisible()) {
                        drawLineSeries(canvas, trendlinechart.upColor,
                                this.barOffset, trendLines.get(1).getValues());
                    }
                    if (trendLines.get(2).isVisible()) {
                        drawLineSeries(canvas, trendlinechart.blueColor,
                                this.barOffset, trendLines.get(2).getValues());
                    }
                    if (trendLines.get(3).isVisible()) {
                        drawLineSeries(canvas, trendlinechart.downColor,
                                this.barOffset, trendLines.get(3).getValues());
                    }
                }
            }
            drawLineSeries(canvas, TrendLineView.colorBandUpper,
                    this.barOffset, this.bandUpper);
            drawLineSeries(canvas, TrendLineView.colorBandLower,
                    this.barOffset, this.bandLower);
        }
    }

    /**
     * Fills indicatorValues rows 0-2 with three EMAs (rows 3-6 with the band lines when
     * shouldDrawIndicators()) and widens maxValue/minValue to cover them. The range is only ever
     * widened here, so it must be reset before this call. Requires linesEnd <= dataList.size().
     * Outside indicator mode the existing indicatorValues array is reused, so it must already hold
     * at least three rows.
     */
    private void computeIndicators(List<QuoteCache.PriceBar> dataList) {
        if (dataList.size() <= 0)
            return;
        final int length1;
        final int length2;

        if (shouldDrawIndicators()) {
            length1 = 5;
        } else {
            length1 = this.paramValueFor(TrendParametersActivity.IndicatorParam.EMA_1);
        }
        if (shouldDrawIndicators()) {
            length2 = 20;
        } else {
            length2 = this.paramValueFor(TrendParametersActivity.IndicatorParam.EMA_2);
        }

        final int length3 = this.paramValueFor(TrendParametersActivity.IndicatorParam.EMA_3);

        // Standard EMA weight 2/(n+1), computed in float. For n=5, m1≈0.333, so each step is
        // close/3 + previous*2/3.
        final double m1 = 2f / Float.valueOf(length1 + 1);
        final double m2 = 2f / Float.valueOf(length2 + 1);
        final double m3 = 2f / Float.valueOf(length3 + 1);

        int linesEnd = getLinesEnd();

        int offset = (this.barOffset > 0) ? this.barOffset - 1 : 0;
        int count = linesEnd - offset;

        // A count of zero is allowed and yields empty rows; only a negative count aborts.
        if (count < 0)
            return;

        if (shouldDrawIndicators()) {
            indicatorValues = new double[7][];
            indicatorValues[3] = new double[count];
            indicatorValues[4] = new double[count];
            indicatorValues[5] = new double[count];
            indicatorValues[6] = new double[count];
        }

        indicatorValues[0] = new double[count];
        indicatorValues[1] = new double[count];
        indicatorValues[2] = new double[count];

        final double emaM1[] = new double[linesEnd];
        final double emaM2[] = new double[linesEnd];
        final double emaM3[] = new double[linesEnd];

        final double emaBoul1[];
        final double emaBoul2[];
        final double emaBoul3[];
        final double emaBoul4[];

        if (shouldDrawIndicators()) {
            emaBoul1 = new double[linesEnd];
            emaBoul2 = new double[linesEnd];
            emaBoul3 = new double[linesEnd];
            emaBoul4 = new double[linesEnd];
        } else {
            emaBoul1 = null;
            emaBoul2 = null;
            emaBoul3 = null;
            emaBoul4 = null;
        }

        double emaM1WMA = 0;
        double emaM2WMA = 0;
        double emaM3WMA = 0;

        for (int i = 0; i < linesEnd; i++) {
            final double close = dataList.get(i).getClose();

            // Until n closes have been seen, the point is marked missing and the close is summed.
            // At index n-1 the EMA is seeded with the simple average of those n closes. For n=3
            // and closes 10, 11, 12, emaM1[2]=11.
            if (i < length1 - 1) {
                emaM1WMA += close;
                emaM1[i] = Double.MIN_VALUE;

                if (shouldDrawIndicators()) {
                    emaBoul1[i] = Double.MIN_VALUE;
                    emaBoul3[i] = Double.MIN_VALUE;
                }
            } else {
                if (i == length1 - 1) {
                    emaM1WMA += close;
                    emaM1[i] = emaM1WMA / Float.valueOf(length1);
                } else {
                    emaM1[i] = close * m1 + emaM1[i - 1] * (1 - m1);
                }
                if (shouldDrawIndicators()) {
                    // Band lines follow the short EMA: +10% above and -3% below. An EMA of 100
                    // gives 110 and 97.
                    emaBoul1[i] = emaM1[i] + emaM1[i] * 0.1;
                    emaBoul3[i] = emaM1[i] - emaM1[i] * 0.03;
                }
            }

            if (i < length2 - 1) {
                emaM2WMA += close;
                emaM2[i] = Double.MIN_VALUE;

                if (shouldDrawIndicators()) {
                    emaBoul2[i] = Double.MIN_VALUE;
                    emaBoul4[i] = Double.MIN_VALUE;
                }
            } else {
                if (i == length2 - 1) {
                    emaM2WMA += close;
                    emaM2[i] = emaM2WMA / Float.valueOf(length2);
                } else {
                    emaM2[i] = close * m2 + emaM2[i - 1] * (1 - m2);
                }
                if (shouldDrawIndicators()) {
                    // For the long EMA the bands are mirrored: -10% below and +3% above. An EMA of
                    // 200 gives 180 and 206.
                    emaBoul2[i] = emaM2[i] - emaM2[i] * 0.1;
                    emaBoul4[i] = emaM2[i] + emaM2[i] * 0.03;
                }
            }

            if (i < length3 - 1) {
                emaM3[i] = Double.MIN_VALUE;
                emaM3WMA += close;
            } else if (i == length3 - 1) {
                emaM3WMA += close;
                emaM3[i] = emaM3WMA / Float.valueOf(length3);
            } else {
                emaM3[i] = close * m3 + emaM3[i - 1] * (1 - m3);
            }

            // Rows start at offset, so row index j = i - offset. Earlier bars still feed the EMA
            // recursion.
            if (i >= offset) {
                final int j = i - offset;

                indicatorValues[0][j] = emaM1[i];
                indicatorValues[1][j] = emaM2[i];
                indicatorValues[2][j] = emaM3[i];

                if (shouldDrawIndicators()) {
                    indicatorValues[3][j] = emaBoul1[i];
                    indicatorValues[4][j] = emaBoul3[i];
                    indicatorValues[5][j] = emaBoul2[i];
                    indicatorValues[6][j] = emaBoul4[i];
                }

                int jLen = shouldDrawIndicators() ? 7 : 3;
                for (int k = 0; k < jLen; k++) {

                    // Missing points carry the marker value and must not pull the range toward
                    // zero.
                    if (maxValue < indicatorValues[k][j]
                            && indicatorValues[k][j] != Double.MIN_VALUE) {
                        maxValue = indicatorValues[k][j];
                    }

                    if (minValue > indicatorValues[k][j]
                            && indicatorValues[k][j] != Double.MIN_VALUE) {
                        minValue = indicatorValues[k][j];
                    }
                }
            }
        }
        // rebuild the four trend lines unless one of them is selected
        if (shouldDrawIndicators()) {
            // When any line is selected, the whole list is left as is, so a line being worked on
            // keeps its values.
            boolean isCompute = true;
            for (TrendLine line : trendLines) {
                if (line.isSelected()) {
                    isCompute = false;
                    break;
                }
            }
            if (isCompute) {
                TrendLine lineHigh = new TrendLine();
                TrendLine lineMM = new TrendLine();
                TrendLine lineMB = new TrendLine();
                TrendLine lineBB = new TrendLine();
                // Each rebuilt line keeps the visibility of the old line with the same type and is
                // always deselected. A type absent from the old list stays a bare TrendLine with
                // null values, which drawLineSeries skips. With no old lines, all four start
                // hidden.
                if (trendLines.size() != 0) {
                    for (TrendLine tl : trendLines) {
                        switch (tl.getLineType()) {
                            case Action_More_High:
                                if (tl.isVisible()) {
                                    lineHigh.setAll(indicatorValues[3], trendlinechart.ActionType.Action_More_High, false, true);
                                } else {
                                    lineHigh.setAll(indicatorValues[3], trendlinechart.ActionType.Action_More_High, false, false);
                                }
                                break;
                            case Action_High:
                                if (tl.isVisible()) {
                                    lineMM.setAll(indicatorValues[4], trendlinechart.ActionType.Action_High, false, true);
                                } else {
                                    lineMM.setAll(indicatorValues[4], trendlinechart.ActionType.Action_High, false, false);
                                }
                                break;
                            case Action_More_Low:
                                if (tl.isVisible()) {
                                    lineMB.setAll(indicatorValues[5], trendlinechart.ActionType.Action_More_Low, false, true);
                                } else {
                                    lineMB.setAll(indicatorValues[5], trendlinechart.ActionType.Action_More_Low, false, false);
                                }
                                break;
                            case Action_Low:
                                if (tl.isVisible()) {
                                    lineBB.setAll(indicatorValues[6], trendlinechart.ActionType.Action_Low, false, true);
                                } else {
                                    lineBB.setAll(indicatorValues[6], trendlinechart.ActionType.Action_Low, false, false);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    lineHigh.setAll(indicatorValues[3], trendlinechart.ActionType.Action_More_High, false, false);
                    lineMM.setAll(indicatorValues[4], trendlinechart.ActionType.Action_High, false, false);
                    lineMB.setAll(indicatorValues[5], trendlinechart.ActionType.Action_More_Low, false, false);
                    lineBB.setAll(indicatorValues[6], trendlinechart.ActionType.Action_Low, false, false);
                }
                // The list order High, MM, MB, BB is what drawIndicators2 relies on when it picks
                // colours by index 0-3.
                trendLines.clear();
                trendLines.add(lineHigh);
                trendLines.add(lineMM);
                trendLines.add(lineMB);
                trendLines.add(lineBB);
                loadFakeLines();
            }
        }
    }

	/**
	 * Fills cache rows 0..2 with three EMAs of the close, using the EMA_1, EMA_2 and EMA_3
	 * periods. Each EMA runs from bar 0, so the visible part starts already warmed up; only bars
	 * from start to getLinesEnd() are stored. datas must hold at least getLinesEnd() bars.
	 */
	private void computeEmaLines(List<PriceBar> datas) {
		if( datas.size() <= 0 ){
			return;
		}
		int emaParam1 = this.paramValueFor(TrendParametersActivity.IndicatorParam.EMA_1);
		int emaParam2 = this.paramValueFor(TrendParametersActivity.IndicatorParam.EMA_2);
		int emaParam3 = this.paramValueFor(TrendParametersActivity.IndicatorParam.EMA_3);
		// Smoothing factor 2/(n+1); a period of 9 gives 0.2.
		double emaK1 = 2.0f / Float.valueOf(emaParam1+1);
		double emaK2 = 2.0f / Float.valueOf(emaParam2+1);
		double emaK3 = 2.0f / Float.valueOf(emaParam3+1);
		int limit = this.getLinesEnd();
		int start = 0;
		// A positive barOffset keeps one bar before the offset, so bar barOffset - 1 becomes cache
		// index 0.
		if(this.barOffset > 0)
			start = this.barOffset - 1;
		int size = limit - start;
		// A size of zero still allocates empty rows; only a negative size leaves cache untouched.
		if(size < 0)
			return;
		cache[0] = new double[size];
		cache[1] = new double[size];
		cache[2] = new double[size];
		
		double[] emas_1 = new double[limit];
		double[] emas_2 = new double[limit];
		double[] emas_3 = new double[limit];
		
		double sum_1 = 0.0;
		double sum_2 = 0.0;
		double sum_3 = 0.0;
	
		int count_1 = emaParam1;
		int count_2 = emaParam2;
		int count_3 = emaParam3;
		
		// Each zero close found at an index up to the current count moves the seed one bar later.
		// This scan reads the dataList field, not the datas argument. Period 5 with zero closes at
		// bars 0 and 1 seeds at bar 6: the sum of bars 0..6 divided by 5 averages the five
		// non-zero closes.
		for (int i = 0; i < dataList.size(); i++) {
			PriceBar data = dataList.get(i);
			if( (data.getClose() == 0) & (i <= count_1) ){
				count_1++;
			}
			if( (data.getClose() == 0) & (i <= count_2) ){
				count_2++;
			}
			if( (data.getClose() == 0) & (i <= count_3) ){
				count_3++;
			}
		}
	
		for (int i = 0; i < limit; i++) {
			PriceBar data = datas.get(i);
			double closePrice = data.getClose();
	
			if (i < (count_1 - 1)) {
				sum_1+= closePrice;
				// Double.MIN_VALUE marks "no EMA yet". The band loop below skips it, so a real
				// value equal to it would also be skipped.
				emas_1[i] = Double.MIN_VALUE;
			} else if (i == (count_1 - 1)) {
				sum_1 += closePrice;
				// The seed is a simple average. Later bars use the recursive EMA from it.
				emas_1[i] = sum_1 / Float.valueOf(emaParam1);
			} else { // i > (count_1 - 1)
				emas_1[i] = ((closePrice * emaK1) + (emas_1[i - 1] * (1 - emaK1)));
			}
			
			if (i < (count_2 - 1)) {
				sum_2 += closePrice;
				emas_2[i] = Double.MIN_VALUE;
			} else if (i == (count_2 - 1)) {
				sum_2 += closePrice;
				emas_2[i] = sum_2 / Float.valueOf(emaParam2);
			} else { // i > (count_2 - 1)
				emas_2[i] = ((closePrice * emaK2) + (emas_2[i - 1] * (1 - emaK2)));
			}
			
			if (i < (count_3 - 1)) {
				sum_3 += closePrice;
				emas_3[i] = Double.MIN_VALUE;
			} else if (i == (count_3 - 1)) {
				sum_3 += closePrice;
				emas_3[i] = sum_3 / Float.valueOf(emaParam3);
			} else { // i > (count_3 - 1)
				emas_3[i] = ((closePrice * emaK3) + (emas_3[i - 1] * (1 - emaK3)));
			}
			
			if (i >= start) {
				cache[0][i - start] = emas_1[i];
				cache[1][i - start] = emas_2[i];
				cache[2][i - start] = emas_3[i];
				
				for(int j = 0; j < 3; j++){
					// bandMax and bandMin only widen here and are never reset, so the caller must
					// reset them before a fresh range is wanted.
					if(bandMax < cache[j][i - start] && cache[j][i - start] != Double.MIN_VALUE)
						bandMax = cache[j][i - start];
					if(bandMin > cache[j][i - start] && cache[j][i - start] != Double.MIN_VALUE)
						bandMin = cache[j][i - start];
				}
			}
		}
	}
	
	/**
	 * Fills cache with the EMA_1 line and two lines COEF percent above and below it. COEF 5 on an
	 * EMA of 100 gives 105 and 95. All three stay at the sentinel until the seed bar.
	 */
	private void computeCoefLines(List<PriceBar> datas) {
		if( datas.size() <= 0 ){
			return;
		}
		int emaParam = this.paramValueFor(TrendParametersActivity.IndicatorParam.EMA_1);
		int coef = this.paramValueFor(TrendParametersActivity.IndicatorParam.COEF);
		double emaK = 2.0f / Float.valueOf(emaParam+1);
		int limit = this.getLinesEnd();
		int start = 0;
		if(this.barOffset > 0)
			start = this.barOffset - 1;
		int size = limit - start;
		if(size < 0)
			return;
		cache[0] = new double[size];
		cache[1] = new double[size];
		cache[2] = new double[size];
		
		double[] emas = new double[limit];
		double[] emas_2 = new double[limit];
		double[] emas_3 = new double[limit];
		
		// The seed sum is accumulated in float, not double.
		float sum = 0;
	
		int count = emaParam;
		
		
		for (int i = 0; i < dataList.size(); i++) {
			PriceBar data = dataList.get(i);
			if( (data.getClose() == 0) & (i <= count) ){
				count++;
			}
		}
	
		for (int i = 0; i < limit; i++) {
			PriceBar data = datas.get(i);
			double closePrice = data.getClose();
	
			if (i < (count - 1)) {
				sum += closePrice;
				emas[i] = Double.MIN_VALUE;
				emas_2[i] = Double.MIN_VALUE;
				emas_3[i] = Double.MIN_VALUE;
			} else if (i == (count - 1)) {
				sum += closePrice;
				emas[i] = sum / Float.valueOf(emaParam);
				emas_2[i] = emas[i] + (emas[i] * (coef/100f));
				emas_3[i] = emas[i] - (emas[i] * (coef/100f));
			} else { // i > (count - 1)
				emas[i] = ((closePrice * emaK) + (emas[i - 1] * (1 - emaK)));
				emas_2[i] = emas[i] + (emas[i] * (coef/100f));
				emas_3[i] = emas[i] - (emas[i] * (coef/100f));
			}
			
			if (i >= start) {
				cache[0][i - start] = emas[i];
				cache[1][i - start] = emas_2[i];
				cache[2][i - start] = emas_3[i];
				
				for(int j = 0; j < 3; j++){
					if(bandMax < cache[j][i - start] && cache[j][i - start] != Double.MIN_VALUE)
						bandMax = cache[j][i - start];
					if(bandMin > cache[j][i - start] && cache[j][i - start] != Double.MIN_VALUE)
						bandMin = cache[j][i - start];
				}
			}
		}
	}
	
    /**
     * Same EMA and percent bands, written to indicatorValues. No zero-close adjustment is made
     * here. With indicators on, the band is fixed at 10 percent, and rows 3..6 hold +20%, +7%,
     * -20% and -7% of the EMA.
     */
    private void computeBandLines(List<PriceBar> datas) {
    	if(datas == null || datas.size() <= 0){
    		return;
    	}
    	
    	int p1 = this.paramValueFor(TrendParametersActivity.IndicatorParam.EMA_1);
    	int p2 = shouldDrawIndicators() ? 10 : this.paramValueFor(TrendParametersActivity.IndicatorParam.COEF);
    	
    	double emaK = 2.0f / Float.valueOf(p1 + 1);
    	int limit = this.getLinesEnd();
        int start = 0;
        if(this.barOffset > 0) {
            start = this.barOffset - 1;
        }

    	int size = limit - start;
    	if(size < 0) {
            return;
        }
    	
    	// A new 7-row array is made only with indicators on. Otherwise the existing
    	// indicatorValues is reused and must already have at least 3 rows.
    	if(shouldDrawIndicators()) {
    		indicatorValues = new double[7][];
    		indicatorValues[3] = new double[size];
    		indicatorValues[4] = new double[size];
    		indicatorValues[5] = new double[size];
    		indicatorValues[6] = new double[size];
    	}
    	
    	indicatorValues[0] = new double[size];
    	indicatorValues[1] = new double[size];
    	indicatorValues[2] = new double[size];
    	
    	double[] emas = new double[limit];
    	double[] emas_2 = new double[limit];
    	double[] emas_3 = new double[limit];
    	double[] emas_4 = new double[limit];
        double[] emas_5 = new double[limit];
        double[] emas_6 = new double[limit];
        double[] emas_7 = new double[limit];
        float sum = 0;
    	int count = p1;
    	
    	for(int i = 0; i < limit; i++) {
            PriceBar data = datas.get(i);
            double closePrice = data.getClose();
            
            if(i < (count - 1)) {
                sum += closePrice;
                emas[i] = Double.MIN_VALUE;
                emas_2[i] = Double.MIN_VALUE;
                emas_3[i] = Double.MIN_VALUE;
                emas_4[i] = Double.MIN_VALUE;
                emas_5[i] = Double.MIN_VALUE;
                emas_6[i] = Double.MIN_VALUE;
                emas_7[i] = Double.MIN_VALUE;
            } else if (i == (count - 1)) {
                sum += closePrice;
                emas[i] = sum / Float.valueOf(p1);
                emas_2[i] = emas[i] + (emas[i] * (p2/100f));
                emas_3[i] = emas[i] - (emas[i] * (p2/100f));
                if(shouldDrawIndicators()) {
                	emas_4[i] = emas[i] + (emas[i] * (20/100f));
                	emas_5[i] = emas[i] + (emas[i] * (7/100f));
                	emas_6[i] = emas[i] - (emas[i] * (20/100f));
                	emas_7[i] = emas[i] - (emas[i] * (7/100f));
                }
            } else { // i > (count - 1)
                emas[i] = ((closePrice * emaK) + (emas[i - 1] * (1 - emaK)));
                emas_2[i] = emas[i] + (emas[i] * (p2/100f));
                emas_3[i] = emas[i] - (emas[i] * (p2/100f));
                if(shouldDrawIndicators()) {
                	emas_4[i] = emas[i] + (emas[i] * (20/100f));
                	emas_5[i] = emas[i] + (emas[i] * (7/100f));
                	emas_6[i] = emas[i] - (emas[i] * (20/100f));
                	emas_7[i] = emas[i] - (emas[i] * (7/100f));
                }
            }
            
            if (i >= start) {
                indicatorValues[0][i - start] = emas[i];	// AVG
                indicatorValues[1][i - start] = emas_2[i];
                indicatorValues[2][i - start] = emas_3[i];
                if(shouldDrawIndicators()) {
                	indicatorValues[3][i - start] = emas_4[i];
                	indicatorValues[4][i - start] = emas_5[i];
                	indicatorValues[5][i - start] = emas_6[i];
                	indicatorValues[6][i - start] = emas_7[i];
                }
                
                // Rows 3..6 widen maxValue and minValue only in full screen with indicators on.
                // Otherwise only rows 0..2 set the range.
                final int boundary = TabFragment.chartFullScreen && shouldDrawIndicators() ? 7 : 3;
                for(int j = 0; j < boundary; j++){
                    if(maxValue < indicatorValues[j][i - start] && indicatorValues[j][i - start] != Double.MIN_VALUE) {
                        maxValue = indicatorValues[j][i - start];
                    }
                    if(minValue > indicatorValues[j][i - start] && indicatorValues[j][i - start] != Double.MIN_VALUE) {
                        minValue = indicatorValues[j][i - start];
                    }
                }
            }
    	}
    	
    	/* Set up trendlines */
    	if(shouldDrawIndicators()) {
    		// The first run creates the four lines hidden and unselected, in the order of rows
    		// 3..6.
    		if(trendLines.size() == 0){
	    		TrendLine trend_more_high = new TrendLine();
	    		TrendLine trend_high = new TrendLine();
	    		TrendLine trend_more_low = new TrendLine();
	    		TrendLine trend_low = new TrendLine();

	    		trend_more_high.setAll(indicatorValues[3], trendlinechart.ActionType.Action_More_High, false, false);
	    		trend_high.setAll(indicatorValues[4], trendlinechart.ActionType.Action_High, false, false);
	    		trend_more_low.setAll(indicatorValues[5], trendlinechart.ActionType.Action_More_Low, false, false);
	    		trend_low.setAll(indicatorValues[6], trendlinechart.ActionType.Action_Low, false, false);
	    		
	    		this.trendLines.add(trend_more_high);
	    		this.trendLines.add(trend_high);
	    		this.trendLines.add(trend_more_low);
	    		this.trendLines.add(trend_low);

	    		this.loadFakeLines();
    		}else{
    			// While any line is selected, the list is left as is, and its lines keep the
    			// arrays from an earlier run.
    			boolean noneSelected = true;
    			for(TrendLine trend : this.trendLines)
    			{
    				if(trend.isSelected()){
    					noneSelected = false;
    					break;
    				}
    			}
    			
    			// With none selected, the four lines are rebuilt on the new arrays. Each keeps the
    			// visibility of the old line of the same type, and selection is cleared. A type
    			// missing from the old list leaves its new line with null values, the default line
    			// type and visible set to true.
    			if(noneSelected){
    				TrendLine trend_more_high = new TrendLine();
    				TrendLine trend_high = new TrendLine();
    				TrendLine trend_more_low = new TrendLine();
    				TrendLine trend_low = new TrendLine();
    				
    				if(trendLines.size() != 0){
    					for(TrendLine trend : this.trendLines)
    					{
    						switch(trend.getLineType())
    						{
    						case Action_More_High:
    							if(trend.isVisible())
    								trend_more_high.setAll(indicatorValues[3], trendlinechart.ActionType.Action_More_High, false, true);
    							else
    								trend_more_high.setAll(indicatorValues[3], trendlinechart.ActionType.Action_More_High, false, false);
    							break;
    						case Action_High:
    							if(trend.isVisible())
    								trend_high.setAll(indicatorValues[4], trendlinechart.ActionType.Action_High, false, true);
    							else
    								trend_high.setAll(indicatorValues[4], trendlinechart.ActionType.Action_High, false, false);
    							break;
    						case Action_More_Low:
    							if(trend.isVisible())
    								trend_more_low.setAll(indicatorValues[5], trendlinechart.ActionType.Action_More_Low, false, true);
    							else
    								trend_more_low.setAll(indicatorValues[5], trendlinechart.ActionType.Action_More_Low, false, false);
    							break;
    						case Action_Low:
    							if(trend.isVisible())
    								trend_low.setAll(indicatorValues[6], trendlinechart.ActionType.Action_Low, false, true);
    							else
    								trend_low.setAll(indicatorValues[6], trendlinechart.ActionType.Action_Low, false, false);
    							break;
    						default:
    							break;
    						}
    					}
    				}else{
    					trend_more_high.setAll(indicatorValues[3], trendlinechart.ActionType.Action_More_High, false, false);
    					trend_high.setAll(indicatorValues[4], trendlinechart.ActionType.Action_High, false, false);
    					trend_more_low.setAll(indicatorValues[5], trendlinechart.ActionType.Action_More_Low, false, false);
    					trend_low.setAll(indicatorValues[6], trendlinechart.ActionType.Action_Low, false, false);
    				}
    				
    				// The list is fully replaced, so references to the old TrendLine objects no
    				// longer reach this view.
    				this.trendLines.clear();
    				this.trendLines.add(trend_more_high);
    				this.trendLines.add(trend_high);
    				this.trendLines.add(trend_more_low);
    				this.trendLines.add(trend_low);

    				this.loadFakeLines();
    			}
			}
    	}
    }

    /**
     * These static fields are shared by every TrendLineView, so a change made through one instance
     * affects all of them.
     */
    public static int sharedValue;
    double[] extraRow;
    int[] colorPair;
    Bitmap buyBitmap;
    Bitmap sellBitmap;
    MainValueView mainValueView;
    private String labelText;

    @Override
    public void onDraw(Canvas canvasTrend) {
        super.onDraw(canvasTrend);
        if (chart == null)
            return;
        // No bars at all still re-allows date scaling before returning. The other early returns
        // above the candle drawing leave dateScaleAllowed untouched.
        if (allBars == null || allBars.size() == 0) {
            TaChartFragment.dateScaleAllowed = true;
            return;
        }
        if (dataList2 == null)
            return;

        // Draw axis
        float chartBottom = getHeight() - 16;
        Paint axisPaint = new Paint();
        axisPaint.setStrokeWidth(1.0f);
        axisPaint.setColor(Color.GRAY);
        axisPaint.setAntiAlias(true);
        if (Quadetec.isTrendProduct() && TabFragment.dayNightFlag) {
            axisPaint.setColor(
                    getResources().getColor(AppResources.ColorRes.trendChartGridColor));
        }
        chart.drawGrid(canvasTrend, leftPadding, chartBottom, axisPaint);
        // With no data bars and nothing in emptyList, only the grid is drawn.
        if (dataList2.isEmpty() && emptyList.isEmpty())
            return;
        if (drawEnabled == false)
            return;

        // Redraw once the anchor view has a new width
        if (cursorIndex != anchorView.getWidth()
                && !TabFragment.forceLandscape
                && FragmentTabActivity.fragmentsEnabled) {
            cursorIndex = anchorView.getWidth();
            invalidate();
            return;
        }

        // True as soon as any line in the trend chart has a type other than TrendPower_Line.
        boolean hasNoMouseLines = false;
        for (trendlinechart.ChartLine line : chart.trendChart.lines) {
            if (!line.getLineType().equals(
                    trendlinechart.LineType.TrendPower_Line)) {
                hasNoMouseLines = true;
                break;
            }
        }
        // The main chart is marked modified when trendlinechart drawing is disabled while some
        // line is not a TrendPower_Line, or when trendlinechart reports a change. Otherwise full
        // screen forces drawing to start from the first bar.
        if ((trendlinechart.drawEnabled == false && hasNoMouseLines)
                || trendlinechart.changed) {
            chart.mainChart.setModified(true);
        } else if (TabFragment.chartFullScreen) {
            startIndex = 0;
            trendlinechart.indexOffset = 0;
        }
        drawLines(canvasTrend);
        if (trendlinechart.showLabels) {
            drawBars2(canvasTrend);
        }
        getWidth();

        chart.drawPriceAxis(canvasTrend, leftPadding, chartBottom, axisPaint, dataList2);

        // The divergence section list is drawn only when both TabFragment block flags are clear.
        if ((TabFragment.chartFullScreen || TabFragment.showNews)
                && DivergenceTachartActivity.showDivergence
                && chart.chartReady && TabFragment.blockFlagA == false
                && TabFragment.blockFlagB == false) {

            if (Quadetec.isToggleEnabled()) {
                setListSectionIteam_server(canvasTrend);
            } else {
                setListSectionIteam(canvasTrend);
            }
        }

        // In highlighted-button mode only the one layer chosen by valueMode is drawn, and no
        // candles are painted. Any other valueMode leaves just the grid, base layer and axis.
        if (TabFragment.buttonsHighlighted) {
            if (MainValueView.valueMode == 0) {
                drawTrendlines(canvasTrend);
            } else if (MainValueView.valueMode == 1) {
                // the symbol's bars above, the compared symbol's below, each on its own range
                drawBars(canvasTrend);
                drawDivergence(canvasTrend);
            } else if (MainValueView.valueMode == 2) {
                drawReKLineIcons(canvasTrend);
            }
            TaChartFragment.dateScaleAllowed = true;
            return;
        }

        // Draw the candles themselves
        double priceRange = maxValue - minValue;
        float currentX = leftPadding; // global left margin
        float barWidth = chart.getSizeHeight();
        // The wick sits at half the body width, so it runs through the body's centre. For example,
        // barWidth 8 puts it at x + 4.
        float candleWidth = barWidth / 2.0f;
        float wickGap = TaChartFragment.getSizeWidth();
        int barIndex = currentIndex;

        // Indicator layers are drawn before the candles, so the candles paint over them. DEFAULT
        // draws none.
        switch (indicatorType) {
            case MOVING_AVERAGE:
                drawMovingAverages(canvasTrend);
                break;
            case SAR:
                drawIndicatorLines(canvasTrend);
                break;
            case BOLLINGER:
                drawIndicators(canvasTrend);
                break;
            case EMA:
                drawIndicatorLayer(canvasTrend);
                break;
            case EMA_PASS:
                drawIndicators2(canvasTrend);
                break;
            case TODAY_INDEX:
                drawBars2(canvasTrend);
                break;
            default:
                break;
        }

        if (TradeMarks.isEnabled()) {
            buyBitmap = BitmapLoader.loadBitmap(chart.hostActivity, AppResources.DrawableRes.buy);
            sellBitmap = BitmapLoader.loadBitmap(chart.hostActivity, AppResources.DrawableRes.sell);

            // The cast binds before the multiplication, so wickGap is truncated first: a spacing
            // of 6.5 gives 12. The size is capped at half the plot height minus 10; for example,
            // chartBottom 100 caps it at 40. If the size is not positive, the loaded bitmaps are
            // not scaled and are not handed to TradeMarks.
            int bitmapSize = (int) wickGap * 2;
            float chartHalfHeight = (chartBottom / 2.0f) - 10;
            if (bitmapSize > chartHalfHeight)
                bitmapSize = (int) chartHalfHeight;

            if (bitmapSize > 0) {
                buyBitmap = Bitmap.createScaledBitmap(buyBitmap,
                        bitmapSize, bitmapSize,
                        true);
                sellBitmap = Bitmap.createScaledBitmap(sellBitmap,
                        bitmapSize, bitmapSize,
                        true);
                TradeMarks.setBitmaps(buyBitmap, sellBitmap);
            }
        }
        for (int dataIndex = startIndex; dataIndex < dataList2.size(); dataIndex++) {
            PriceBar currentBar = dataList2.get(dataIndex);
            double bottom = chartBottom;
            // Maps a price to a y coordinate: maxValue lands at 0 and minValue at chartBottom, so
            // a higher price gives a smaller y. For example, with bottom 200, min 10 and max 20, a
            // high of 15 gives 200 - 5 * 200 / 10 = 100.
            float highY = (float) (bottom - (currentBar.getHigh() - minValue) * bottom / priceRange);
            // The wick is extended half a pixel past the low here and half a pixel past the high
            // in the drawLine calls.
            float lowY = (float) (bottom - (currentBar.getLow() - minValue) * bottom / priceRange) + 0.5f;

            float openPrice = currentBar.getOpen();
            float closePrice = currentBar.getClose();

            fillPaint2.setColor(Color.BLUE);
            barPaint.setColor(getMoveColor(openPrice, closePrice));

            // The trend product colours the wick by price direction; other builds use the blue
            // fillPaint2.
            if (Quadetec.isTrendProduct()) {
                canvasTrend.drawLine(currentX + candleWidth, highY - 0.5f,
                        currentX + candleWidth, lowY, barPaint);
            } else {
                canvasTrend.drawLine(currentX + candleWidth, highY - 0.5f,
                        currentX + candleWidth, lowY, fillPaint2);
            }

            boolean reKLineDown = currentBar.isPlaceholder();

            // Marks are drawn only for the commodity TradeMarks is set to. They are shifted left
            // by a full spacing when visible, and by half a spacing plus 1 px otherwise.
            if (TradeMarks.isEnabled() && chart.getDataSource().getCode().equals(
                    TradeMarks.getCommodityId())) {
                if (TradeMarks.isVisible()) {
                    TradeMarks.drawMarks(canvasTrend, fillPaint2, currentX
                            - wickGap, chartBottom, dataList2.get(
                            dataIndex).getDate(), chart.getPeriod());
                } else {
                    TradeMarks.drawMarks(canvasTrend, fillPaint2, currentX
                            - wickGap / 2.0f - 1, chartBottom,
                            dataList2.get(dataIndex).getDate(), chart
                                    .getPeriod());
                }
            }

            // The wick of a highlighted bar is redrawn over the normal one, orange when falling
            // and cyan otherwise.
            if (reKLineDown) {
                if (openPrice > closePrice) {
                    downPaint.setColor(Color.parseColor("#FF7F00"));
                } else {
                    downPaint.setColor(Color.parseColor("#00FFFF"));
                }
                canvasTrend.drawLine(currentX + candleWidth, highY - 0.5f,
                        currentX + candleWidth, lowY, downPaint);
            }
            float openY = (float) (bottom - (openPrice - minValue) * bottom / priceRange);
            float closeY = (float) (bottom - (closePrice - minValue) * bottom / priceRange);
            // ReKLine falls through and is drawn exactly like CANDLESTICK.
            switch (chartStyle) {
                case ReKLine:
                case CANDLESTICK: {
                    fillPaint.setStyle(Paint.Style.FILL);
                    // barBottom takes the lower edge on screen, barTop the upper one
                    float barBottom = openY;
                    float barTop = closeY;
                    if (openPrice > closePrice) {
                        colorPair = ColorPalette.gradientColorPairB;
                        barBottom = closeY;
                        barTop = openY;
                    } else if (openPrice < closePrice) {
                        colorPair = ColorPalette.gradientColorPairA;
                    } else {
                        colorPair = ColorPalette.colorBand1;
                        barBottom = closeY;
                        barTop = openY;
                    }

                    float barLeft = currentX;
                    float barRight = currentX + barWidth;
                    float barBottomAdj = barBottom + 0.5f;
                    int gradientY = (int) barBottomAdj;

                    // A flat body would have zero height, so it is stretched 2 px upward to stay
                    // visible.
                    if (barTop == barBottom)
                        barTop -= 2.0f;

                    // fillPaint is shared by every bar, so the shader must be cleared here.
                    // Otherwise a flat bar would keep the gradient of the previous bar instead of
                    // the solid gray.
                    if (openPrice == closePrice) {
                        fillPaint.setShader(null);
                        fillPaint
                                .setColor(TabFragment.dayNightFlag ? COLOR_LIGHT_GRAY : colorGray);
                    } else {
                        // The gradient runs horizontally across the body width, so its y is
                        // constant and only its left-to-right colour changes.
                        gradient = new LinearGradient(barLeft, gradientY,
                                barRight, gradientY, colorPair, null,
                                Shader.TileMode.CLAMP);
                        fillPaint.setShader(gradient);
                    }

                    float barTopAdj = barTop - 0.5f;
                    canvasTrend.drawRect(barLeft, barTopAdj, barRight,
                            barBottomAdj, fillPaint);

                    // Highlighted bodies get 13 stacked rectangles that all start at the top edge
                    // and shrink by 1/13 of the body height each time. Each one repaints the top
                    // of the last, leaving 13 equal bands, and the last colour drawn fills the
                    // topmost band. For example, a 26 px body gives 2 px bands.
                    if (currentBar.isPlaceholder()) {
                        if (openPrice > closePrice) {
                            downPaint.setColor(Color.parseColor("#FFFF00"));
                            canvasTrend.drawRect(barLeft, barTopAdj,
                                    barRight, barBottomAdj, downPaint);
                            downPaint.setColor(Color.parseColor("#FFE700"));
                            float bodyHeight = barBottomAdj - barTopAdj;
                            canvasTrend.drawRect(barLeft, barTopAdj,
                                    barRight, barTopAdj + bodyHeight * 12 / 13,
                                    downPaint);
                            downPaint.setColor(Color.parseColor("#FFD200"));
                            canvasTrend.drawRect(barLeft, barTopAdj,
                                    barRight, barTopAdj + bodyHeight * 11 / 13,
                                    downPaint);
                            downPaint.setColor(Color.parseColor("#FFBD00"));
                            canvasTrend.drawRect(barLeft, barTopAdj,
                                    barRight, barTopAdj + bodyHeight * 10 / 13,
                                    downPaint);
                            downPaint.setColor(Color.parseColor("#FFA800"));
                            canvasTrend.drawRect(barLeft, barTopAdj,
                                    barRight, barTopAdj + bodyHeight * 9 / 13,
                                    downPaint);
                            downPaint.setColor(Color.parseColor("#FF9300"));
                            canvasTrend.drawRect(barLeft, barTopAdj,
                                    barRight, barTopAdj + bodyHeight * 8 / 13,
                                    downPaint);
                            downPaint.setColor(Color.parseColor("#FF7E00"));
                            canvasTrend.drawRect(barLeft, barTopAdj,
                                    barRight, barTopAdj + bodyHeight * 7 / 13,
                                    downPaint);
                            downPaint.setColor(Color.parseColor("#FF6900"));
                            canvasTrend.drawRect(barLeft, barTopAdj,
                                    barRight, barTopAdj + bodyHeight * 6 / 13,
                                    downPaint);
                            downPaint.setColor(Color.parseColor("#FF5400"));
                            canvasTrend.drawRect(barLeft, barTopAdj,
                                    barRight, barTopAdj + bodyHeight * 5 / 13,
                                    downPaint);
                            downPaint.setColor(Color.parseColor("#FF3F00"));
                            canvasTrend.drawRect(barLeft, barTopAdj,
                                    barRight, barTopAdj + bodyHeight * 4 / 13,
                                    downPaint);
                            downPaint.setColor(Color.parseColor("#FF2A00"));
                            canvasTrend.drawRect(barLeft, barTopAdj,
                                    barRight, barTopAdj + bodyHeight * 3 / 13,
                                    downPaint);
                            downPaint.setColor(Color.parseColor("#FF1500"));
                            canvasTrend.drawRect(barLeft, barTopAdj,
                                    barRight, barTopAdj + bodyHeight * 2 / 13,
                                    downPaint);
                            downPaint.setColor(Color.parseColor("#FF0000"));
                            canvasTrend.drawRect(barLeft, barTopAdj,
                                    barRight, barTopAdj + bodyHeight * 1 / 13,
                                    downPaint);
                            // Leaves the style switch so that the rising-bar bands below are not
                            // drawn over the falling-bar bands.
                            break;
                        }
                        downPaint.setColor(Color.parseColor("#0000FF"));
                        Log.e("ChartDebug", "topY" + barTopAdj + "bottomY"
                                + barBottomAdj);
                        canvasTrend.drawRect(barLeft, barTopAdj,
                                barRight, barBottomAdj, downPaint);
                        downPaint.setColor(Color.parseColor("#0015FF"));

                        float bodyHeight = barBottomAdj - barTopAdj;
                        float segment12 = barTopAdj + bodyHeight * 12 / 13;
                        Log.e("ChartDebug", "topY" + barTopAdj + "consultY"
                                + segment12);
                        canvasTrend.drawRect(barLeft, barTopAdj,
                                barRight, segment12, downPaint);
                        downPaint.setColor(Color.parseColor("#002AFF"));
                        float segment11 = barTopAdj + bodyHeight * 11 / 13;
                        Log.e("ChartDebug", "consultY" + segment11);
                        canvasTrend.drawRect(barLeft, barTopAdj,
                                barRight, segment11, downPaint);
                        downPaint.setColor(Color.parseColor("#003FFF"));
                        float segment10 = barTopAdj + bodyHeight * 10 / 13;
                        Log.e("ChartDebug", "consultY" + segment10);
                        canvasTrend.drawRect(barLeft, barTopAdj,
                                barRight, segment10, downPaint);
                        downPaint.setColor(Color.parseColor("#0054FF"));
                        float segment9 = barTopAdj + bodyHeight * 9 / 13;
                        Log.e("ChartDebug", "consultY" + segment9);
                        canvasTrend.drawRect(barLeft, barTopAdj,
                                barRight, segment9, downPaint);
                        downPaint.setColor(Color.parseColor("#0069E1"));
                        float segment8 = barTopAdj + bodyHeight * 8 / 13;
                        Log.e("ChartDebug", "consultY" + segment8);
                        canvasTrend.drawRect(barLeft, barTopAdj,
                                barRight, segment8, downPaint);
                        downPaint.setColor(Color.parseColor("#007EE1"));
                        float segment7 = barTopAdj + bodyHeight * 7 / 13;
                        Log.e("ChartDebug", "consultY" + segment7);
                        canvasTrend.drawRect(barLeft, barTopAdj,
                                barRight, segment7, downPaint);
                        downPaint.setColor(Color.parseColor("#0093E1"));
                        float segment6 = barTopAdj + bodyHeight * 6 / 13;
                        Log.e("ChartDebug", "consultY" + segment6);
                        canvasTrend.drawRect(barLeft, barTopAdj,
                                barRight, segment6, downPaint);
                        downPaint.setColor(Color.parseColor("#00A8E1"));
                        canvasTrend.drawRect(barLeft, barTopAdj,
                                barRight, barTopAdj + bodyHeight * 5 / 13,
                                downPaint);
                        downPaint.setColor(Color.parseColor("#00BDFF"));
                        canvasTrend.drawRect(barLeft, barTopAdj,
                                barRight, barTopAdj + bodyHeight * 4 / 13,
                                downPaint);
                        downPaint.setColor(Color.parseColor("#00D2FF"));
                        canvasTrend.drawRect(barLeft, barTopAdj,
                                barRight, barTopAdj + bodyHeight * 3 / 13,
                                downPaint);
                        downPaint.setColor(Color.parseColor("#00E7FF"));
                        canvasTrend.drawRect(barLeft, barTopAdj,
                                barRight, barTopAdj + bodyHeight * 2 / 13,
                                downPaint);
                        downPaint.setColor(Color.parseColor("#00FFFF"));
                        canvasTrend.drawRect(barLeft, barTopAdj,
                                barRight, barTopAdj + bodyHeight * 1 / 13,
                                downPaint);
                    }
                    break;
                }
                // OHLC draws the open tick left of centre and the close tick from 1 px right of
                // centre. Its vertical line comes from the wick drawn earlier in this loop.
                case OHLC: {
                    float barMid = currentX + candleWidth;
                    canvasTrend.drawLine(currentX, openY, barMid, openY, fillPaint2);
                    canvasTrend.drawLine(barMid + 1, closeY,
                            currentX + barWidth, closeY, fillPaint2);
                    break;
                }
                default:
                    break;
            }
            // The step is the bar spacing, not the body width, so the gap between bodies is
            // wickGap - barWidth.
            currentX += wickGap;
        }

        // The gray level follows dayNightFlag: 100 when it is set, 176 otherwise.
        int emptyGray = TabFragment.dayNightFlag ? 100 : 176;
        fillPaint2.setColor(Color.rgb(emptyGray, emptyGray, emptyGray));
        barPaint.setColor(TabFragment.dayNightFlag ? COLOR_LIGHT_GRAY
                : colorGray);
        fillPaint.setStyle(Paint.Style.FILL);

        // Bars in emptyList continue from the x where the data bars ended. They are all drawn in
        // gray, with the fixed colorBand5 gradient on bodies.
        for (PriceBar bar : emptyList) {
            switch (chartStyle) {
                case ReKLine:
                case CANDLESTICK: {
                    double bottom = chartBottom;

                    // Draw high-low vertical line
                    float lineX = currentX + candleWidth;
                    canvasTrend.drawLine(lineX,
                            (float) (bottom - (bar.getHigh() - minValue) * bottom / priceRange) - 0.5f,
                            lineX,
                            (float) (bottom - (bar.getLow() - minValue) * bottom / priceRange) + 0.5f,
                            barPaint);

                    // Draw open-close bar
                    float barTop = (float) (bottom - (bar.getOpen() - minValue) * bottom / priceRange);
                    float barBottom = (float) (bottom - (bar.getClose() - minValue) * bottom / priceRange);

                    // The smaller y must be the top edge. A flat body is raised 1 px, and with the
                    // ±0.5 padding it ends up 2 px tall.
                    if (barTop > barBottom) {
                        float swap = barTop;
                        barTop = barBottom;
                        barBottom = swap;
                    } else if (barTop == barBottom) {
                        barTop -= 1.0f;
                    }

                    float barRight = currentX + barWidth;
                    double doubleBarBottom = barBottom;
                    float gradientY = (int) (doubleBarBottom + 0.5);
                    gradient = new LinearGradient(currentX, gradientY,
                            barRight, gradientY,
                            ColorPalette.colorBand5, null,
                            Shader.TileMode.CLAMP);
                    fillPaint.setShader(gradient);
                    canvasTrend.drawRect(currentX, barTop - 0.5f,
                            barRight, barBottom + 0.5f,
                            fillPaint);
                    break;
                }
                case OHLC: {
                    double bottom = chartBottom;
                    float openY = (float) (bottom - (bar.getOpen() - minValue) * bottom / priceRange);
                    float closeY = (float) (bottom - (bar.getClose() - minValue) * bottom / priceRange);
                    float barMid = currentX + candleWidth;
                    canvasTrend.drawLine(currentX, openY, barMid, openY,
                            fillPaint2);
                    canvasTrend.drawLine(barMid + 1, closeY,
                            currentX + barWidth, closeY,
                            fillPaint2);

                    canvasTrend.drawLine(barMid,
                            (float) (bottom - (bar.getHigh() - minValue) * bottom / priceRange) - 0.5f,
                            barMid,
                            (float) (bottom - (bar.getLow() - minValue) * bottom / priceRange) + 0.5f,
                            barPaint);
                    break;
                }
                default:
                    break;
            }
            currentX += wickGap;
        }
        fillPaint2.setColor(Color.BLUE);
        // The x position restarts at the left margin so that these marks line up with the data
        // bars. They are drawn after the bars in emptyList, so they sit on top of them.
        currentX = leftPadding;
        for (int dataIndex = startIndex; dataIndex < dataList2
                .size(); dataIndex++) {
            if (TradeMarks.isEnabled()
                    && chart.getDataSource().getCode().equals(
                    TradeMarks.getCommodityId())) {
                if (TradeMarks.isVisible()) {
                    TradeMarks.drawMarks(canvasTrend, fillPaint2, currentX
                            - wickGap, chartBottom, dataList2.get(
                            dataIndex).getDate(), chart.getPeriod());
                } else {
                    TradeMarks.drawMarks(canvasTrend, fillPaint2, currentX
                            - wickGap / 2.0f - 1, chartBottom,
                            dataList2.get(dataIndex).getDate(), chart
                                    .getPeriod());
                }
            }
            currentX += wickGap;
        }

        // The section overlays need divergence shown, the chart ready and currentIndex no larger
        // than the main data size, on top of one of the mode combinations.
        if ((trendlinechart.completed && trendlinechart.altDrawMode
                || TabFragment.chartFullScreen && trendlinechart.altDrawMode && !showCrosshair
                || autoScale && !TabFragment.chartFullScreen
                || TabFragment.showNews)
                && DivergenceTachartActivity.showDivergence
                && chart.chartReady
                && currentIndex <= chart.getMainData().size()) {
            // Outside full screen and news, the section is drawn every pass. Inside them, the list
            // section is drawn only while the bar count has not changed.
            if (!TabFragment.showNews && !TabFragment.chartFullScreen) {
                if (Quadetec.isToggleEnabled()) {
                    setListSectionIteam_server(canvasTrend);
                } else {
                    setListSectionIteam(canvasTrend);
                }
            } else if (chart.barCountChanged == false) {
                if (Quadetec.isToggleEnabled()) {
                    setListSection_server(canvasTrend);
                } else {
                    setListSection(canvasTrend);
                }
            }
        }

        if (Quadetec.hasChannelNav()) {
            updateChannelNav();
        }
        if (Quadetec.hasChannelFooter()) {
            updateChannelFooter();
        }
        // The overlay is drawn last so it lies above bars, marks and sections.
        drawMarkers(canvasTrend);

        TaChartFragment.dateScaleAllowed = true;
    }

  protected static final int COLOR_GREEN = Color.rgb(0x8c, 0xB4, 0x63);

  double[] secondaryValues;

  /**
   * Synchronize trendlines from TaChartFragment. While the visible range ends at the last bar,
   * the chart's trendlines are cached; beyond it, the cached trendlines are restored to the chart.
   */
  void syncTrendlines() {
    final List<QuoteCache.PriceBar> shown = this.chart.getMainData();
    List<ChartLine> toSync = this.chart.trendChart.lines;

    // Equal to the data size means the view ends exactly at the last bar; larger means it reaches
    // into the forecast area past the data.
    if (currentIndex == shown.size()) {
      // An empty chart list never replaces the cache, so the last non-empty set stays available
      // for restoring.
      if (!this.cachedTrendlines.equals(toSync) && toSync.size() > 0) {

        this.cachedTrendlines.clear();
        this.cachedTrendlines.addAll(toSync);

        // The commodity name key and period are stored with the cache to record what the cached
        // lines belong to.
        this.cachedNameKey = this.chart.getCommodity().getSymbol();
        this.cachedPeriod = this.chart.getPeriod();
      }
    } else if (currentIndex > shown.size()) {
      if (!toSync.equals(cachedTrendlines)
          && (this.chart.isForecastInfoShown() || this.chart.chartReady)) {
        // The chart's list is refilled in place, so anything else holding that list also sees the
        // restored lines.
        toSync.clear();
        toSync.addAll(this.cachedTrendlines);
      }
    }
  }

  /**
   * Refresh table while no line is chosen.
   */
  void refreshIfDefault() {
    if (indicatorType == IndicatorType.DEFAULT) {
      if (!chart.getPeriod().isIntraday()) {
        final List<ChartLine> lines = calculator.findTrendLinesIn(chart.trendChart.lines);
        final ChartLine line = calculator.pickFirstLine(lines);
        final float foundValue = line != null ? calculator.slopeAt(line, getEndIndex()) : 0.0F;
        if (lastEndValue != foundValue) {
          if (this.chart.isCrossInfoShown()) {
            this.chart.crossInfo.refreshCrossPosition();
          } else {
            this.chart.mainChart.updateValuesAt(getEndIndex() - 1);
          }
        }
      }
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // redraw the anchor view when the height grows
    if (oldh < h && oldh > 0) {
      anchorView.invalidate();
    }
  }

  /**
   * Updates the start index of the painted bars.
   *
   * @param inBack
   *          whether the start index is moved back from the last bar
   * @return true if the start index changed and a redraw was requested
   */
  public boolean tryRefreshPaint(boolean inBack) {
    // The static start index is captured before any branch can change it, so a redraw is requested
    // only on a real change.
    final int tmpStartIndex = startIndex;

    if (trendlinechart.changed) {
      startIndex = 0;
      trendlinechart.indexOffset = 0;
      return false;
    }
    if (trendlinechart.completed) {
      startIndex = 0;
      trendlinechart.indexOffset = 0;
      return false;
    }

    if (Quadetec.isTrendProduct() || TabFragment.hideDrawTools) {
      startIndex = 0;
      trendlinechart.indexOffset = 0;
      return false;
    }

    // Any exception is printed and the method reports no redraw, keeping whatever start index was
    // assigned before the throw.
    try {
      if (dataList2 != null && dataList2.size() != 0) {
        float spacing = TaChartFragment.getSizeWidth();
        float allbarSize = dataList2.size() * spacing;
        final int painWidth = MainContentChart.getScrollViewWidth();
        final float painSize = painWidth;

        // Moving back only applies while the visible range ends at the last bar.
        if (inBack)
          if (dataSize != currentIndex) {
            startIndex = 0;
            trendlinechart.indexOffset = 0;
            return false;
          }

        if (inBack) {
          if (allbarSize < painSize) {
            final float spaceWidth = painSize - allbarSize;
            if (spaceWidth > painWidth / 6) {
              startIndex = 0;
              lastPaintCount = 0;
              trendlinechart.indexOffset = 0;
            } else {
              // Only reached when the empty width is at most a sixth of the view. For example, a
              // 600 px view with 100 bars at spacing 5 leaves 100 px empty, so this gives
              // (int)((100 - 6) / 5) = 18.
              startIndex = (int) ((int) (painWidth / 6 - painSize / spaceWidth) / spacing);
              lastPaintCount = startIndex;
              trendlinechart.indexOffset = startIndex;
            }
          } else {
            // When the bars overflow the view, a sixth of them is skipped; for example, 120 bars
            // give a start of 20.
            startIndex = dataList2.size() / 6;
            lastPaintCount = startIndex;
            trendlinechart.indexOffset = lastPaintCount;

            chart.trendChart.applyIndexOffset();
          }

        } else {
          if (dataSize != currentIndex) {
            startIndex = 0;
            trendlinechart.indexOffset = 0;
            return false;
          }
          trendlinechart.indexOffset = 0;
          startIndex = 0;
        }

        Log.e("robin", "check" + tmpStartIndex + "paint_count" + startIndex);
        if (trendlinechart.drawEnabled && tmpStartIndex != startIndex) {
          Log.e("robin", "dontRefeshForDuce");
          this.invalidate();
          return true;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  public void setLinePrices(float value1, float value2) {
    Log.e("robin4", "value1:" + value1 + "mMaxPrice" + maxValue);
    Log.e("robin4", "value2:" + value2 + "mMinPrice" + minValue);
    // These widen the Y range in full screen; both 0 means unset.
    lastMax = value1;
    lastMin = value2;
  }

  public void updatePriceRange() {
    allBars = this.chart.getMainData();

    if (allBars != null && allBars.size() != 0) {
      // Pick the visible bars and the forecast bars beyond the data
      if (currentIndex == 0) {
        dataList2 = allBars;
        emptyList = Collections.emptyList();
      } else {
        if (!this.chart.isForecastInfoShown()
            && !this.chart.isForecastEnabled() && currentIndex > allBars.size()) {
          currentIndex = allBars.size();
        }
        if (barOffset > currentIndex) {
          barOffset = currentIndex;
        }

        dataSize = allBars.size();
        // Both ends are clamped to the data size so subList never runs past the real bars.
        int se = Math.min(currentIndex, allBars.size());
        int re = Math.min(barOffset, se);
        dataList2 = allBars.subList(re, se);
        // Forecast bars sit past the real data, so their range is shifted by dataSize. For
        // example, with 100 bars, barOffset 90 and currentIndex 110, the real part is 90..99 and
        // the forecast part is 0..10 of the mirrored series, capped at its size.
        se = currentIndex - dataSize;
        re = barOffset - dataSize;
        if (re < 0) {
          re = 0;
        }
        if (se > 0) {
          final List<QuoteCache.PriceBar> fullForecast = calculator.buildMirroredSeries();
          se = Math.min(se, fullForecast.size());
          re = Math.min(re, se);
          emptyList = fullForecast.subList(re, se);
        } else {
          emptyList = Collections.emptyList();
        }
        rightPadding = barOffset;
      }

      List<QuoteCache.PriceBar> tmpBars = new ArrayList<QuoteCache.PriceBar>(dataList2);
      maxValue = 0;
      // The minimum starts at Float.MAX_VALUE so the first bar lowers it; with no bars it is 0.
      minValue = tmpBars.isEmpty() ? 0 : Float.MAX_VALUE;
      altMaxPrice = 0;
      lastValue = tmpBars.isEmpty() ? 0 : Float.MAX_VALUE;
      /*
       * Modify min-max on Y axis to trace forecast line.
       */
      if (currentIndex >= this.allBars.size()) {
        double xMax = -Float.MAX_VALUE;
        double xMin = Float.MAX_VALUE;
        if (chart.isForecastInfoShown()) {
          for (ChartLine line : calculator.findTrendLines()) {
            int fromIndex = barOffset;
            // A line with a positive column or row index is evaluated no earlier than the smaller
            // of the two.
            if (line.getColumnIndex() > 0 || line.getRowIndex() > 0) {
              final int farestIndex = Math.min(line.getColumnIndex(), line.getRowIndex());

              if (fromIndex < farestIndex) {
                fromIndex = farestIndex;
              }
            }
            double value = line.priceAt(fromIndex);
            if (xMax < value) {
              xMax = value;
            }
            if (xMin > value) {
              xMin = value;
            }
            value = line.priceAt(currentIndex - 1);
            if (xMax < value) {
              xMax = value;
            }
            if (xMin > value) {
              xMin = value;
            }
          }
        }

        if (chart.isForecastEnabled()) {
          for (QuoteCache.PriceBar bar : emptyList) {
            // Zero highs and lows in forecast bars are ignored.
            if (bar.getHigh() > 0 && xMax < bar.getHigh()) {
              xMax = bar.getHigh();
            }
            if (bar.getLow() > 0 && xMin > bar.getLow()) {
              xMin = bar.getLow();
            }
          }
        }

        if (xMax != -Float.MAX_VALUE) {
          this.maxValue = xMax;
        }
        if (xMin != Float.MAX_VALUE) {
          this.minValue = xMin;
        }
      }

      if (TabFragment.buttonsHighlighted) {
        if (MainValueView.valueMode == 0) {
          updateData();
          valueView.setValueLabels((float) this.minValue, (float) this.maxValue, true);
        } else if (MainValueView.valueMode == 2) {
          updateData();
          valueView.setValueLabels((float) this.minValue, (float) this.maxValue, true);
          for (QuoteCache.PriceBar bar : tmpBars) {
            if (bar.getHigh() != 0 && bar.getLow() != 0) {
              if (altMaxPrice < bar.getHigh()) {
                altMaxPrice = bar.getHigh();
              }
              if (lastValue > bar.getLow()) {
                lastValue = bar.getLow();
              }
            }
          }
          // A flat series is widened by 1 on each side without going below 0. For example, all
          // bars at 50 give 49..51, and all at 0.5 give 0..1.5.
          if (altMaxPrice != 0 && lastValue == altMaxPrice) {
            lastValue = lastValue > 1 ? lastValue - 1 : 0;
            altMaxPrice += 1;
          }
        } else if (MainValueView.valueMode == 1) {
          for (QuoteCache.PriceBar bar : tmpBars) {
            if (bar.getHigh() != 0 && bar.getLow() != 0) {
              if (maxValue < bar.getHigh()) {
                maxValue = bar.getHigh();
              }
              if (minValue > bar.getLow()) {
                minValue = bar.getLow();
              }
            }
          }
          if (maxValue != 0 && minValue == maxValue) {
            minValue = minValue > 1 ? minValue - 1 : 0;
            maxValue += 1;
          }
          switch (indicatorType) {
            case MOVING_AVERAGE:
              calculateMa(this.allBars);
              break;
            case SAR:
              computeParabolicSarB(this.allBars);
              break;
            case BOLLINGER:
              calculateBollinger(this.allBars);
              break;
            case EMA:
              computeIndicators(this.allBars);
              break;
            case EMA_PASS:
              computeBandLines(this.allBars);
              break;
            default:
              break;
          }
          valueView.setValueLabels((float) this.minValue, (float) this.maxValue, false);
          dataList = chart.getCompareData();
          // The compare data is shorter than the visible range, so subList would throw; labels are
          // zeroed instead.
          if ((barOffset > dataList.size() || currentIndex > dataList.size())) {
            valueView.setCompareLabels(0f, 0f);
            calculateSecondary(dataList);
            return;
          }
          bufferList = dataList.subList(barOffset, currentIndex);
          bandMax = 0;
          bandMin = bufferList.isEmpty() ? 0 : Float.MAX_VALUE;
          for (QuoteCache.PriceBar bar : bufferList) {
            if (bar.getHigh() != 0 && bar.getLow() != 0) {
              if (bandMax < bar.getHigh()) {
                bandMax = bar.getHigh();
              }
              if (bandMin > bar.getLow()) {
                bandMin = bar.getLow();
              }
            }
          }
          if (bandMax != 0 && bandMin == bandMax) {
            bandMin = bandMin > 1 ? bandMin - 1 : 0;
            bandMax += 1;
          }

          switch (indicatorType) {
            case MOVING_AVERAGE:
              calculateSecondary(dataList);
              break;
            case SAR:
              computeParabolicSarA(dataList);
              break;
            case BOLLINGER:
              calculateSecondaryBollinger(dataList);
              break;
            case EMA:
              computeEmaLines(dataList);
              break;
            case EMA_PASS:
              computeCoefLines(dataList);
              break;
            default:
              break;
          }
          // A compare range under 0.06 is raised to 0.06 by lifting the top. For example,
          // 10.00..10.02 becomes 10.00..10.06.
          double diffPrice = bandMax - bandMin;
          if (diffPrice < 0.06F)
            bandMax += (0.06 - diffPrice);
          valueView.setCompareLabels((float) bandMin, (float) bandMax);
        }
        return;
      }

      for (QuoteCache.PriceBar bar : tmpBars) {
        if (bar.getHigh() != 0 && bar.getLow() != 0) {
          if (maxValue < bar.getHigh()) {
            maxValue = bar.getHigh();
          }
          if (minValue > bar.getLow()) {
            minValue = bar.getLow();
          }
        }
      }
      if (maxValue != 0 && minValue == maxValue) {
        minValue = minValue > 1 ? minValue - 1 : 0;
        maxValue += 1;
      }

      // Indicators are computed over all bars, and only when some bar is visible.
      if (tmpBars.size() != 0) {
        tmpBars = new ArrayList<QuoteCache.PriceBar>();
        tmpBars = this.allBars;
        switch (indicatorType) {
          case MOVING_AVERAGE:
            calculateMa(tmpBars);
            break;
          case SAR:
            computeParabolicSarB(tmpBars);
            break;
          case BOLLINGER:
            calculateBollinger(tmpBars);
            break;
          case EMA:
            computeIndicators(tmpBars);
            break;
          case EMA_PASS:
            computeBandLines(tmpBars);
            break;
          default:
            break;
        }
      }
      double diffPrice = this.maxValue - this.minValue;
      // handle for single y-value point
      if (diffPrice < 0.06F) {
        this.maxValue = this.maxValue + (0.06 - diffPrice);
      }
      // In full screen, the range only widens to include the prices from setLinePrices, and only
      // when at least one is nonzero.
      if (TabFragment.chartFullScreen) {
        Log.e("robin4", "lineMaxPrice:" + lastMax + "mMaxPrice" + maxValue);
        Log.e("robin4", "lineMinPrice:" + lastMin + "mMinPrice" + minValue);
        if (lastMax != 0 || lastMin != 0) {
          if (lastMax > maxValue) {
            maxValue = lastMax;
          }
          if (lastMin < minValue) {
            minValue = lastMin;
          }
        }
      }
      valueView.setValueLabels((float) this.minValue, (float) this.maxValue, false);
      return;
    }
    valueView.setValueLabels(0f, 0f, false);
  }

  /**
   * Converts the value at the given bar index to a y position in the view.
   *
   * @param index
   *          the bar index
   * @return the y position
   */
  protected float priceToY(int index) {
    // 16 px are kept at the bottom, the same margin the ReK-line icons sit on.
    float height = getHeight() - 16;
    double itemValue;
    if (TabFragment.buttonsHighlighted && MainValueView.valueMode != 2) {
      // auxValues starts one bar before barOffset; an index outside it maps to value 0.
      int offset = barOffset > 0 ? barOffset - 1 : 0;
      if (auxValues != null && (index - offset) >= 0 && (index - offset) < auxValues.length) {
        itemValue = auxValues[index - offset];
      } else {
        itemValue = 0;
      }
    } else
      itemValue = allBars.get(index).getClose();

    if (TabFragment.buttonsHighlighted && MainValueView.valueMode == 2) {
      // Mode 2 maps values onto its own range, lastValue..altMaxPrice, from updatePriceRange.
      return (float) (height - ((itemValue - lastValue) * height / (altMaxPrice - lastValue)));
    }
    // This is a linear map with the minimum at the bottom and the maximum at the top. For example,
    // min 10, max 20 and height 200 put 15 at y 100. The non-highlighted path of updatePriceRange
    // keeps max - min at 0.06 or more.
    return (float) (height - ((itemValue - minValue) * height / (maxValue - minValue)));
  }

  /**
   * Computes the visible bar range from the scroll position and width.
   *
   * @param leftSide
   *          the left scroll position
   * @param limitSpread
   *          the visible width
   */
  protected void setVisibleRange(int leftSide, int limitSpread) {
    int limit = limitSpread + leftSide - 1;
    float spacing = TaChartFragment.getSizeWidth();
    // start and end index of this partition
    barOffset = (int) (leftSide > 0 ? (leftSide + 1) / spacing : 0);
    // With zero spacing, currentIndex and the paddings keep their previous values.
    if (spacing == 0)
      return;
    // This is the exclusive end bar. For example, leftSide 100, width 300 and spacing 10 give
    // barOffset 10 and currentIndex 40, so bars 10..39 are visible.
    currentIndex = (int) (limit / spacing + 1);
    if (!this.chart.isForecastInfoShown() && !this.chart.isForecastEnabled()
        && currentIndex > this.chart.getMainData().size()) {
      currentIndex = this.chart.getMainData().size();
    }
    if (barOffset > currentIndex) {
      // If the offset passes the end, it backs off so the last barCount bars end at currentIndex,
      // never below 0.
      barOffset = currentIndex - TabFragment.barCount + 1;
      if (barOffset < 0) {
        barOffset = 0;
      }
    }
    endIndex = currentIndex;
    leftPadding = (int) (barOffset * spacing);
    TrendLineView.lastStartIndex = barOffset;
  }

  /**
   * Draws the ReK-line icons, on daily chart only.
   */
  public void drawReKLineIcons(Canvas canvas) {
    List<FiveMinBar.InfoRecord> kIcons = FiveMinBar.getRecords();
    // The array is rebuilt on every call with one row per record; rows for records with no
    // matching bar stay all zeros.
    iconPositions = new float[kIcons.size()][3];
    if (this.chart.getPeriod() == QuoteCache.Period.DAILY && chartStyle == ChartStyle.ReKLine
        && !TabFragment.buttonsHighlighted) {
      for (int i = 0; i < dataList2.size(); i++) {
        String dateString = PriceFormatter.formatDate(dataList2.get(i).getDate());
        for (int k = 0; k < kIcons.size(); k++) {
          // Bars and records are matched by their formatted date strings.
          if (dateString.compareTo(kIcons.get(k).getDate()) == 0) {
            final Bitmap b = BitmapFactory.decodeResource(this.chart.getResources(), AppResources.DrawableRes.rek_icon);
            // The icon is centered on the bar by moving half a bar width left, with its bottom on
            // the 16 px margin.
            final float left = leftPadding + i * TaChartFragment.getSizeWidth() - TaChartFragment.getSizeWidth() / 2;
            canvas.drawBitmap(b, left, getHeight() - 16 - b.getHeight(), null);
            // Each row holds the record index, the bar's x position and the view height.
            iconPositions[k] = new float[] {k, leftPadding + i * TaChartFragment.getSizeWidth(), getHeight()};
          }
        }
      }
    }
  }

	double[] seriesValues;
	public int selectedIndex;

 
	private void drawMovingAverages(Canvas canvas) {
		
		switch(indicatorType) {
        case EMA:
        case EMA_PASS:

			List<Integer> emaIndexList = new ArrayList<Integer>(); 
			
			for (int i=0; i<3; i++) {
				// The marker sits on the bar where a window of this period begins. With 100 bars
				// and a period of 20 it sits at index 100 - 20 - 1 = 79.
				int z_realStart = chart.getMainData().size();
				int z_getParm = TrendParametersActivity.IndicatorParam.ofEmaIndex(i).getValue(chart.getPeriod());
				
				int emaIndex = z_realStart - z_getParm -1;
				emaIndexList.add(emaIndex);
			}

			for (int i=0; i<dataList2.size(); i++) { 

				int index =0;	
				
				// In ReKLine style index stays 0, so only a period that maps to index 0 gets a
				// marker.
				if (chartStyle != ChartStyle.ReKLine ) {
					index = chart.getMainData().indexOf(dataList2.get(i));
				}

				// If two periods map to the same bar, indexOf picks the first, so that bar takes
				// the first period's color.
				if (emaIndexList.indexOf(index) >= 0) {	

					int emaNum = emaIndexList.indexOf(index);

					fillPaint2.setColor(colorPalette[emaNum]);
					
					float x1 = leftPadding + (i + 1 - startIndex) * chart.getSizeWidth();
					Path path = new Path();
					// Small triangle, 15 px tall, standing on the bottom edge under the bar.
					path.moveTo(x1 , this.getHeight());
					path.lineTo(x1 + chart.getSizeWidth() / 2.0f, this.getHeight() -1*15);
					path.lineTo(x1 + chart.getSizeWidth(), this.getHeight() );
		            canvas.drawPath(path, fillPaint2);	
				}
			}

            break;
        default:
        	
        	List<Integer> maIndexList = new ArrayList<Integer>(); 
        	
        	int barCount=0;
        	
        	// Up to 6 periods can be marked here, so colorPalette needs at least 6 entries.
        	if (chart.getChartCount() == 0) {
        		if (TabFragment.buttonsHighlighted == true || Quadetec.isTrendProduct()) {
        			barCount = 3;
        		} else {
        			barCount = 6;
        		}
        	} else {
        		barCount = 3;
        	}
        	for (int i=0; i<barCount; i++) {
				int z_realStart = chart.getMainData().size();
				int z_getParm = TrendParametersActivity.IndicatorParam.ofMaIndex(i).getValue(chart.getPeriod());
				
				int maIndex = z_realStart - z_getParm -1;
				maIndexList.add(maIndex);
			}
			
			for (int i=0; i<dataList2.size(); i++) { 

					int index =0;	
					
					if (chartStyle != ChartStyle.ReKLine ) {
						index = chart.getMainData().indexOf(dataList2.get(i));
					}

					if (maIndexList.indexOf(index) >= 0) {
						int maNum = maIndexList.indexOf(index);
						
						fillPaint2.setColor(colorPalette[maNum]);
						
						float x1 = leftPadding + (i + 1 - startIndex) * chart.getSizeWidth();
						Path path = new Path();
						path.moveTo(x1 , this.getHeight());
						path.lineTo(x1 + chart.getSizeWidth() / 2.0f, this.getHeight() -1*15);
						path.lineTo(x1 + chart.getSizeWidth(), this.getHeight() );
			            canvas.drawPath(path, fillPaint2);
					}
				}			
			break;
		}

	} 

		public boolean getBeginIndexStatus() {
			return beginFound;
		}
		
		public boolean getEndIndexStatus() {
			return endFound;
		}

		private void drawDivergence(Canvas canvas) { 
			
			if (Quadetec.isTrendProduct()) {
				// In the trend product, only the symbol clicked in the divergence list gets
				// divergence markers.
				if (!PortfolioManager.getDefaultItem().equals(TrendSettings.getClickSymbolId())) { 
					
					Log.e("quinn" , "Portfolio.getCurrCommodityId()" + PortfolioManager.getDefaultItem() +  "TrendSettings.getClickSymbolId()" + TrendSettings.getClickSymbolId());
					return;
				}
			}

			// Price range of the visible chart, used to map a price to y.
			double newValue = maxValue - minValue;
			// The bottom 16 px are excluded, the same band the section lines stop short of.
			float bottomHeight = this.getHeight() - 16;

			float dotOnH = chart.getSizeHeight() / 2.0f;
			// Markers are rebuilt on every draw.
			markers.clear();


			strokePaint.setStrokeWidth(3);
			strokePaint.setAntiAlias(true);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setColor(Color.BLACK);

			int beginDataIndex = 0;
			int endDataIndex = 0;

			if (Quadetec.isTrendProduct())  {

					// beginItem and endItem are reset here, so when no date matches, no marker
					// is drawn.
					beginItem = null;
					endItem = null;
					for (int i=0; i < allBars.size(); i++) {
						PriceBar t_pb = allBars.get(i);
						if (PriceFormatter.formatDate(t_pb.getDate()).equals(TrendSettings
								.getBeginDate())) { 
								beginDataIndex = allBars.indexOf(t_pb);
								beginItem = t_pb;
						} 

						if (PriceFormatter.formatDate(t_pb.getDate()).equals(TrendSettings
								.getEndDate())) { 
							
								endDataIndex = allBars.indexOf(t_pb);
								endItem = t_pb;
						}


						// A match at index 0 looks the same as no match, so the loop stops early
						// only when both dates fall after the first bar.
						if (beginDataIndex !=0 && endDataIndex!=0) {
							break;
						}
					}

					//begin point
				if (beginItem != null) {
					
					
					float beginValue = 0;

					if (TrendSettings.enabled) {
						beginValue = beginItem.getLow();
					} else {
						beginValue = beginItem.getHigh();
					} 
					
					int beginIndex2 = 0;

					for (int i = 0; i < dataList2.size(); i++) {
						// beginFound ends true only if some visible bar has the same date. With an
						// empty list it keeps its previous value.
						if (PriceFormatter.formatDate(dataList2.get(i).getDate()).equals(
								PriceFormatter.formatDate(beginItem.getDate()))) {
								beginFound = true;
								beginIndex2 = i;
								break;
						} else {
								beginFound = false;
						}
					}
					
					// x is relative to the visible list. leftPadding and the half-bar offset are
					// added when drawing.
					beginX = beginIndex2 * chart.getSizeWidth();
					
					// Linear map from price to y. With bottomHeight 200, min 10, max 20 and price
					// 15: 200 - 5 * 200 / 10 = 100.
					beginY = (float) (bottomHeight - (beginValue - minValue) * bottomHeight / newValue);
					
					HighLowMarker marker = new HighLowMarker();
					
					marker.update(beginX, beginY,chart.getSizeWidth(),  
							Color.BLUE,  beginIndex2, true, 0);   
					if (beginFound) {
						markers.add(marker);
					} 

				}
					
					//end point
				if (endItem != null) {
					
					Log.i("divergenceMode","mList.size() = "+dataList2.size());
					
					int endIndex2 = 0;
					
					for (int i = 0; i < dataList2.size(); i++) {

						if (PriceFormatter.formatDate( dataList2.get(i).getDate()).equals(
								PriceFormatter.formatDate(endItem.getDate()))) {
				
							endFound = true;
							endIndex2 = i;

							break;
						} else {
							endFound = false;
						}
					}


							endX = endIndex2 * chart.getSizeWidth();
					
						float endValue = 0.00f;

						if (TrendSettings.enabled) {
							endValue = endItem.getLow();
						} else {
							endValue = endItem.getHigh();
						} 

							endY = (float) (bottomHeight - (endValue - minValue)
									* bottomHeight / newValue);

							HighLowMarker marker = new HighLowMarker();
							marker.update(endX, endY, chart.getSizeWidth(),  
									Color.BLUE, endIndex2, true, 0);
							
										if (endFound) {
											markers.add(marker);
										}

										
								}
						}

	// An off-screen point is placed from the other point by its bar distance. Begin index 50, end
	// index 80, endX 300 and width 6 give beginX = 300 + (50 - 80) * 6 = 120.
	if (beginDataIndex != 0 && !beginFound) {	
		beginX = endX + (beginDataIndex - endDataIndex) * chart.getSizeWidth();
	}
	
	if (endDataIndex != 0 && !endFound) {
		endX = beginX - (beginDataIndex - endDataIndex) * chart.getSizeWidth();		
	}
		
		for (HighLowMarker marker : markers) {
			// Fill first, then the black stroke, so the outline stays on top.
			fillPaint2.setColor(Color.YELLOW);
			canvas.drawCircle(marker.getXPos() + leftPadding + dotOnH, marker.getYPos(), marker.getRadius(), fillPaint2);

			canvas.drawCircle(marker.getXPos() + leftPadding + dotOnH, marker.getYPos(), marker.getRadius(), strokePaint);

		}		
		
		//draw line				
					if (endFound  && beginFound  && markers.size()==2) {	 
 
						chart.trendChart.lines.clear();
						
						Log.e("quinn", "beginX" + beginX + "endX" + endX);

						Log.e("divergenceMode","beginX = "+beginX+" endX = "+endX +" beginY = "+beginY+" endY = "+endY);
						 
						chart.trendChart.addTrendLine(beginX, endX, beginY, endY); 
					} 

					
					
		}
		 
		private void setListSectionIteam(Canvas canvas) {

			float xx = 0.0f;  

			// When barCountChanged is set, pendingBars from the previous draw is reused unchanged.
			if (chart.barCountChanged == false) {
				pendingBars = new ArrayList<PriceBar>();
				
				if (!TabFragment.buttonsHighlighted) {
					if (!(trendlinechart.completed == false && TaChartFragment.actionMode.equals(trendlinechart.HighLowMode.SetHighLowPoint))) {
						
						PriceBar High_item = null, Low_item = null; 

						maxItem = null;
						endItem2 = null;
						extraItemA = null;
						extraItemB = null;

						double max = 0, min = 0;
						for (PriceBar t_pb : dataList2) {
							// The first visible bar is skipped, and so is any later bar equal to
							// it, since indexOf returns the first match.
							if (dataList2.indexOf(t_pb) != 0) {

								// Bars with no prices are skipped. Unless closeBased is set, the
								// extremes use the candle body (open or close), not high and low.
								if ((closeBased == true && t_pb.getClose() != 0)
										|| (closeBased != true && (t_pb.getClose() != 0 || t_pb
												.getOpen() != 0))) {
									// A zero max or min means nothing has been seeded yet, so the
									// first priced bar seeds both.
									if (max == 0 || min == 0) {
										if (closeBased == true) {
											max = t_pb.getClose();
											min = t_pb.getClose();
										} else {
											if (t_pb.getClose() > t_pb.getOpen()) {
												max = t_pb.getClose();
												min = t_pb.getOpen();
											} else {
												min = t_pb.getClose();
												max = t_pb.getOpen();
											}
										}
										High_item = t_pb;
										Low_item = t_pb;
									}
		
									if (closeBased == true) {
										if (max < t_pb.getClose()) {
											max = t_pb.getClose();
											High_item = t_pb;
										}
		
										if (min > t_pb.getClose()) {
											min = t_pb.getClose();
											Low_item = t_pb;
										}
		
									} else {
		
										if (t_pb.getClose() > t_pb.getOpen()) {
		
											if (max < t_pb.getClose()) {
												max = t_pb.getClose();
												High_item = t_pb; 
											}
		
											if (min > t_pb.getOpen()) {
												min = t_pb.getOpen();
												Low_item = t_pb; 
											}
		
										} else {
		
											if (max < t_pb.getOpen()) {
												max = t_pb.getOpen();
												High_item = t_pb;
											}
		
											if (min > t_pb.getClose()) {
												min = t_pb.getClose();
												Low_item = t_pb;
		
											}
		
										}
									}
								}
							}
		
						}
						
						maxItem = High_item;
						endItem2 = Low_item;

						// An extreme is marked only if it has at least 2 bars on each side. With
						// 10 bars that means indices 2 to 8.
						if (dataList2.indexOf(maxItem) >= 2 && dataList2.size()-dataList2.indexOf(maxItem) >= 2) {
							pendingBars.add(maxItem);
						}
						
						if (dataList2.indexOf(endItem2) >= 2 && dataList2.size()-dataList2.indexOf(endItem2) >= 2) {
							// If one bar holds both extremes, it is added twice.
							pendingBars.add(endItem2);
						}
						
						if (dataList2.size() > 90) {
							if (TabFragment.chartFullScreen == true) {	
							}
						}
						
						// Sorted by position so the lines are drawn left to right.
						Collections.sort(pendingBars, new Comparator<PriceBar>() {  
				            public int compare(PriceBar arg0, PriceBar arg1) {   
				                return dataList2.indexOf(arg0)>dataList2.indexOf(arg1) ? 1 : (dataList2.indexOf(arg0)<dataList2.indexOf(arg1) ? -1 : 0);
				            }   
				        });  
						
					}
				}
			}
		 
			
			Paint fillPaint = new Paint();
			fillPaint.setStrokeWidth(4);
			fillPaint.setColor(Color.parseColor("#d0d0d0"));
			fillPaint.setAntiAlias(true);
			
			if (Quadetec.isTrendProduct() && TabFragment.dayNightFlag) {				
				fillPaint.setColor(Color.parseColor("#333333"));
			}		
			
		 
			for (PriceBar item : pendingBars) {

				// Positions come from allBars, not the visible list, so marks keep their place
				// while scrolling.
				xx = (allBars.indexOf(item) - startIndex) * chart.getSizeWidth() + chart.getSizeHeight() / 2.0f;
				
				canvas.drawLine(xx , 0, xx , this.getHeight() - 1*16, fillPaint);
			
			}
			
		}

		private void setListSectionIteam_server(Canvas canvas) {

			float xx = 0.0f;  

			if (chart.barCountChanged == false) {
				pendingBars = new ArrayList<PriceBar>();
				
				if (!TabFragment.buttonsHighlighted) {
					if (!(trendlinechart.completed == false && TaChartFragment.actionMode.equals(trendlinechart.HighLowMode.SetHighLowPoint))) {
						
						// pendingBars and flags are built as parallel lists. Entry i of flags
						// belongs to entry i of pendingBars.
						List<Trend> serverData = TrendLoader.trends;
						int serverDataSize = serverData.size();
						int lastDataTime = TrendLoader.getStartPoint();
																		
																		
						int p = 0;
						flags = new ArrayList<Boolean>();
						lastItem = null;
					    
						for (PriceBar t_pb : allBars) {
							
							// p carries over, so each server point is matched to one bar only
						    for (; p<serverDataSize; p++) {
						    
						    	Trend power_point = serverData.get(p);
						    	
								// Server points are assumed to be in ascending time order. Every
								// point at or before this bar is assigned to it, so one bar can
								// appear several times.
								if (power_point.getDate() <= t_pb.getDate()) {
								    
								    boolean trendFlag = false;
								    
								    // A point counts as a trend start only when both power and
								    // weight are positive.
								    if (power_point.getUpperStart()>0 && power_point.getUpperEnd()>0) {
								    	trendFlag = true;
								    } else {
								    	trendFlag = false;
								    }
								    
								    pendingBars.add(t_pb);
								    flags.add(trendFlag);
								} else {
									break;
								}
						    }
						
						    if (lastDataTime == t_pb.getDate()) {// When contain last data,it needn't judge the remaining data
						    	lastItem = t_pb;
						    	break;
						    }
						}
						
						Paint fillPaint = new Paint();
						fillPaint.setStrokeWidth(4);
						fillPaint.setColor(Color.parseColor("#d0d0d0"));
						fillPaint.setAntiAlias(true);
						
						
						if (Quadetec.isTrendProduct() && TabFragment.dayNightFlag) {				
							fillPaint.setColor(Color.parseColor("#333333"));
						}
					 
						for (PriceBar item : pendingBars) {

							xx = (allBars.indexOf(item) - startIndex) * chart.getSizeWidth() + chart.getSizeHeight() / 2.0f;

							canvas.drawLine(xx , 0, xx , this.getHeight() - 1*16, fillPaint);
						
						}
						
						
						
					}
				}
			}
		}

		private void setListSection_server(Canvas canvas) {
     	    // Needs at least one visible bar, because get(0) throws on an empty list.
     	    List<PriceBar> newList = new ArrayList<PriceBar>(dataList2);	    
     	    int indexFirst = allBars.indexOf(newList.get(0)); 
     	    int indexLast = allBars.indexOf(newList.get(newList.size()-1));
     	     
     	    int indexCenterMain = allBars.indexOf(lastItem);
     	    
     	    int indexCenterSub = newList.indexOf(lastItem); 
     	    
     	    List<List<PriceBar>> segmentList = new ArrayList<List<PriceBar>>();
        	List<PriceBar> segList2 = null;
        	
        	// walk the marked bars backwards; each segment ends at the previously visited mark
        	for (int i = pendingBars.size() - 1; i >= 0; i--) {
     	    
        	  PriceBar pb = pendingBars.get(i);
        	  int index = allBars.indexOf(pb);
     	      int index2 = newList.indexOf(pb);
     	      
    	      // Keep the segment only if it overlaps the visible range: its mark is before the
    	      // last visible bar and the later mark is after the first visible bar.
    	      if (index < indexLast && indexCenterMain > indexFirst) {
    	    	  
    	    	  int segStart, segEnd;
    	    	  
				  // A mark left of the window starts the segment at the first visible bar.
				  if (index2 < 0) {
					  segStart = 0;   
				  } else {
					  segStart = index2;
						  
				  }
				  
				  // A later mark right of the window ends the segment at the last visible bar.
				  // Otherwise the later mark itself is included.
				  if (indexCenterSub < 0) {
					  segEnd = newList.size();
				  } else {
					  segEnd = indexCenterSub + 1;
				  }

        	      List<PriceBar> segList = new ArrayList<PriceBar>(newList.subList(segStart, segEnd));
        	      segmentList.add(segList);
        	      
        	      // segList2 ends up as the newest segment whose starting mark is flagged.
        	      if (segList2 == null) {
        	          if (flags.get(i) == true) {
        		         segList2 = segList;
        	          }
        	      }
    	      }
    	      
    	      indexCenterSub = index2;
    	      indexCenterMain = index;
        	}
        	
        	if (TaChartFragment.actionMode.equals(trendlinechart.HighLowMode.SetHighLowPoint) == false) {
        		
				if (TabFragment.chartFullScreen == true && TabFragment.showNews == false) {
					if (TabFragment.chartFullScreen == true) {
						
						List<trendlinechart.ChartLine> lines = chart.trendChart.lines;
						for (trendlinechart.ChartLine tLine : lines) {
							
							// In full screen, any user-drawn or trend/parallel line makes this
							// return before anything is cleared or drawn.
							if (tLine.isActive() == true && !tLine.getAction().equals(trendlinechart.ActionType.Action_Default_Line)
								|| tLine.getLineType().equals(trendlinechart.LineType.Trend_Line)
								|| tLine.getLineType().equals(trendlinechart.LineType.Parallel_Line)) {
								return;
							}
						}
					}
					
					chart.trendChart.lines.clear();
				} else {		
					chart.trendChart.clearUnfinishedPower();
				}
        	}

        	
    		if (TabFragment.chartFullScreen == true) {
    			if (TabFragment.showNews == false) {		
    				// In System_Support mode only the newest flagged segment is drawn, and further
    				// drawing on trendChart is turned off.
    				if (TaChartFragment.actionMode.equals(trendlinechart.HighLowMode.System_Support)) {
    					
					    if (segList2 != null) {
					    	drawTrendLines(canvas, segList2, false, true);						    	
					    }    				
					    
					    chart.trendChart.setDrawEnabled(false);
    				} else {
    				
						for (List<PriceBar> segList : segmentList) {
							drawTrendLines(canvas, segList, false, true);
						}
						
    				}
    			} else {
    				for (List<PriceBar> segList : segmentList) {
						drawTrendLines(canvas, segList, false, true);
					}
    			}
			} else {
				for (List<PriceBar> segList : segmentList) {
					drawTrendLines(canvas, segList, false, true);
				}
			}

		}

/**
 * Cuts dataList2 into up to five sections bounded by the pending bars, newest section last.
 * Neighbouring sections share their boundary bar because each subList end is the next pending
 * bar's index + 1. For example, with 100 bars and pending bars at 30 and 60, dataList3 is 1..30,
 * dataList4 is 30..60 and dataList5 is 60..99. Every pending bar must be in dataList2 and in
 * ascending order, or subList throws.
 */
private void setListSection(Canvas canvas){

    List dataList1 = new ArrayList();
    dataList1.addAll(dataList2);
    List dataList3 = new ArrayList();
    List dataList4 = new ArrayList();
    List dataList5 = new ArrayList();
    List dataList6 = new ArrayList();
    List dataList7 = new ArrayList();

    // Reset so the isLoaded checks below only see channels found in this call.
    isLoaded = false;
    if(maxItem != null && endItem2 != null) {
        if(pendingBars.size() > 0) {
            // dataList3 stays empty when the first pending bar is at index 0 or 1.
            if (dataList2.indexOf(pendingBars.get(0)) > 1) {
                dataList3 = new ArrayList(dataList1.subList(1, dataList2.indexOf(pendingBars.get(0)) + 1));
            }
        } else if(pendingBars.size() == 0){
            dataList3 = new ArrayList(dataList1.subList(1, dataList2.size()));
        }
        if (pendingBars.size() > 1) {
            dataList4 = new ArrayList(dataList1.subList(dataList2.indexOf(pendingBars.get(0)), dataList2.indexOf(pendingBars.get(1)) + 1));
        } else if(pendingBars.size() == 1){
            dataList4 = new ArrayList(dataList1.subList(dataList2.indexOf(pendingBars.get(0)), dataList2.size()));
        }
        if (pendingBars.size() > 2) {
            dataList5 = new ArrayList(dataList1.subList(dataList2.indexOf(pendingBars.get(1)), dataList2.indexOf(pendingBars.get(2)) + 1));
        } else if(pendingBars.size() == 2){
            dataList5 = new ArrayList(dataList1.subList(dataList2.indexOf(pendingBars.get(1)), dataList2.size()));
        }
        if (pendingBars.size() > 3) {
            dataList6 = new ArrayList(dataList1.subList(dataList2.indexOf(pendingBars.get(2)), dataList2.indexOf(pendingBars.get(3)) + 1));
        } else if(pendingBars.size() == 3){
            dataList6 = new ArrayList(dataList1.subList(dataList2.indexOf(pendingBars.get(2)), dataList2.size()));
        }
        // A fifth or later pending bar is ignored; dataList7 runs from the fourth to the end.
        if (pendingBars.size() > 3) {
            dataList7 = new ArrayList(dataList1.subList(dataList2.indexOf(pendingBars.get(3)), dataList2.size()));
        }
        // This unbraced if covers the whole full-screen if/else below.
        if(!TaChartFragment.actionMode.equals(trendlinechart.HighLowMode.SetHighLowPoint))
            if(TabFragment.chartFullScreen && !TabFragment.showNews) {
                if (TabFragment.chartFullScreen) {

                    for (trendlinechart.ChartLine line : chart.trendChart.lines) {
                        if((line.isActive() && !line.getAction().equals(trendlinechart.ActionType.Action_Default_Line)) ||
                            line.getLineType().equals(trendlinechart.LineType.Trend_Line) || line.getLineType().equals(trendlinechart.LineType.Parallel_Line) ) {
                            Log.e("peter", "datareturn false");
                            // Existing lines are kept, and no channel is computed, while any line
                            // is being edited or is a drawn trend or parallel line.
                            return;
                        }
                    }

                }
                chart.trendChart.lines.clear();
            }else {
                chart.trendChart.clearUnfinishedPower();
            }
        if(TabFragment.chartFullScreen && !TabFragment.showNews && TaChartFragment.actionMode.equals(trendlinechart.HighLowMode.System_Support)) {
            List dataList8 = new ArrayList(dataList1.subList(1, dataList1.size()));
            // Newest section first. selectTrendSeries checks the last entry, dataList3, against
            // the full list's size. The two are equal when there are no pending bars, because
            // dataList8 also starts at index 1.
            List<List<QuoteCache.PriceBar>> srList = Arrays.asList(dataList5, dataList4, dataList3);
            List<List<QuoteCache.PriceBar>> selectList = selectTrendSeries( canvas, dataList8, srList, false);
            if (selectList.size() > 0) {
                drawTrendLines2(canvas, selectList.get(0), false, true);
            } else {
                // Retried with the down flag only when the first pass gave nothing.
                selectList = selectTrendSeries( canvas, dataList8, srList, true);
                if (selectList.size() > 0) {
                    drawTrendLines2(canvas, selectList.get(0), true, true);
                }
            }
            chart.trendChart.setDrawEnabled(false);
        }else if(TaChartFragment.actionMode == trendlinechart.HighLowMode.System_Support){
            List dataList8 = new ArrayList(dataList1.subList(1, dataList1.size()));
            List<List<QuoteCache.PriceBar>> srList = Arrays.asList(dataList5, dataList4, dataList3);
            List<List<QuoteCache.PriceBar>> selectList = selectTrendSeries( canvas, dataList8, srList, false);
            for (List<QuoteCache.PriceBar> each : selectList) {
                // Only sections of at least 20 bars are tried, and the loop stops at the first one
                // that loads a channel.
                if(each.size() >= 20) {
                    drawTrendLines2(canvas, each, false, true);
                    if(isLoaded)
                        break;
                }
            }
        }
        else{
            // Newest sections are tried first. dataList7 and dataList6 are only tried with more
            // than 90 bars, and each later fallback needs more than 4 bars.
            if (dataList2.size() > 90) {
                if (dataList7.size() > 0) {
                    drawTrendLines2(canvas, dataList7, false, true);
                    if (isLoaded)
                        return;
                }
                if (dataList6.size() > 0) {
                    drawTrendLines2(canvas, dataList6, false, true);
                    if (isLoaded)
                        return;
                }
            }
            if (dataList5.size() > 4) {
                drawTrendLines2(canvas, dataList5, false, true);
                if (isLoaded)
                    return;
            }
            if (dataList4.size() > 4) {
                drawTrendLines2(canvas, dataList4, false, true);
                if (isLoaded)
                    return;
            }
            if (dataList3.size() > 4) {
                drawTrendLines2(canvas, dataList3, false, true);
            }
        }
    }
    else{
        Log.e("peter","maxItemNull");
    }
}

    /**
     * Returns the full list alone, the sublists that gave a channel, or an empty list. Each
     * candidate needs at least 20 bars and a fit with a positive count.
     */
    private  List<List<QuoteCache.PriceBar>> selectTrendSeries( Canvas canvas, List<QuoteCache.PriceBar> data,List<List<QuoteCache.PriceBar>> srList, boolean down)
    {
        final List<List<QuoteCache.PriceBar>> result;
        // Full list
        final float averageFull;
        final List<QuoteCache.PriceBar> filterFull;int filterCount, countFull;float sumFull, averagePartial;
        if(data.size() >= 20) {
            ValueIndex valueIndex = drawTrendLines2(canvas,data, down, false);
            if (valueIndex!= null && (valueIndex.index>0))
            {
                averageFull = valueIndex.value/valueIndex.index;
                countFull = valueIndex.index;
                filterFull = data;

            }
            else
            {
                // Float.MAX_VALUE marks "no fit" and is compared by equality below.
                averageFull = Float.MAX_VALUE;
                countFull = 0;
                filterFull = null;
            }
        }
        else
        {
            averageFull = Float.MAX_VALUE;
            countFull = 0;
            filterFull = null;
        }
        if (srList.size()>0 && srList.get(srList.size() - 1).size() == data.size())
        {
            // The last sublist is as long as the full list, so only the full list is used
            if (countFull > 0)
            {
                result = Collections.singletonList(filterFull);
            }
            else
            {
                result = Collections.emptyList();
            }
        }
        else
        {
            result = new ArrayList<>();
            // Sum the errors of the sublists that give a channel
            filterCount = 0;
            sumFull = 0;
            for (final List<QuoteCache.PriceBar> filter: srList)
            {
                if (filter.size() >= 20)
                {
                    ValueIndex valueIndex = drawTrendLines2(canvas,filter, down, false);
                    if (valueIndex != null && valueIndex.index>0) {
                        sumFull += valueIndex.value;
                        filterCount += valueIndex.index;
                        result.add(filter);
                    }
                }
            }
            // Apply a 25% penalty to the sublists' average,
            // and a larger one for the part they cover less than the full list
            if (filterCount > 0) {
                // Example: sublist errors summing to 40 over 20 points give a mean of 2, which
                // becomes 2.5 after the 25% penalty.
                averagePartial = 1.25f*(sumFull/filterCount);
                if ((countFull > 0) && (filterCount < countFull))
                {
                    // Points the sublists miss are weighted at three times the penalised mean.
                    // Example: with countFull 30, (2.5 * 20 + 7.5 * 10) / 30 ≈ 4.17.
                    averagePartial = (averagePartial*filterCount + averagePartial*3*(countFull- filterCount))/countFull;
                }
            }
            else
            {
                averagePartial = Float.MAX_VALUE;
            }
            // No fit at all gives an empty result. If only the sublists fit, they are kept.
            if (averageFull == Float.MAX_VALUE && averagePartial == Float.MAX_VALUE)
            {
                result.clear();
            }
            else
            {
                // Ties go to the full list.
                if (averageFull<= averagePartial)
                {
                    result.clear();
                    result.add(filterFull);
                }
            }
        }
        return result;
    }
    /**
     * Returns the item's position in dataList2. An item missing from dataList2 is accepted only as
     * the last element of data; otherwise the result is -1.
     */
    private int indexOfItem(QuoteCache.PriceBar item, List<QuoteCache.PriceBar> data)
    {
        int index = dataList2.indexOf(item);
        if(index==-1)
        {
            index = data.indexOf(item);
            if (index != data.size() - 1) {
                index = -1;
            }
        }
        return index;
    }

    public void drawMarkers(Canvas canvas)
    {
        // Nothing is drawn while either block flag is set.
        if (!TabFragment.blockFlagA && !TabFragment.blockFlagB) {

        if(Quadetec.isTrendProduct()) {
            if (autoRange) {
                // In full screen, drawing stops when loadLines2 returns false.
                if (!chart.trendChart.loadLines2() && TabFragment.chartFullScreen)
                    return;
                if(TabFragment.chartFullScreen && TaChartFragment.actionMode == trendlinechart.HighLowMode.SetHighLowPoint)
                    chart.showTip(this.getResources().getString(AppResources.StringRes.Q98K_LBCS_channel_highlow_tips));
            }
            List<QuoteCache.PriceBar> dataList0 = new ArrayList<>();
            List<Float> dataList1 = new ArrayList<>();
            List<Float> dataList2 = new ArrayList<>();
            List<Integer> dataList3 = new ArrayList<>();
            List<Float> dataList4 = new ArrayList<>();
            List<Float> dataList5 = new ArrayList<>();
            List<Integer> dataList6 = new ArrayList<>();
            dataList0.addAll(allBars);
            double priceRange = maxValue - minValue;
            float scaling = getHeight() - 16;
            float bottomHeight = chart.getSizeHeight() / 2;
            int lowMarkerColor = Color.parseColor("#87CEFA");
            strokePaint.setStrokeWidth(3);
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(Color.BLACK);
            boolean noLock = true;
            boolean AllLocked = true;
            List dataList8 = new ArrayList();
            dataList8.addAll(this.dataList2);
            // editing2 is cleared so the markers are reset only once per edit.
            if (chart.trendChart.editing2 || (TaChartFragment.actionMode == trendlinechart.HighLowMode.System_Support && !TabFragment.chartFullScreen)) {
                markers.clear();
                chart.trendChart.clearUnfinishedPower();
                chart.trendChart.editing2 = false;
            }
            if (TaChartFragment.actionMode == trendlinechart.HighLowMode.SetHighLowPoint && trendlinechart.altDrawMode) {

                if (chart.trendChart.completed) {

                    // Collect the high and low markers that are not shown yet
                    List<HighLowMarker> newMarkers = new ArrayList<>();
                    newMarkers.addAll(markers);
                    HighLowMarker marker = null;
                    for (QuoteCache.PriceBar eachBar : this.dataList2) {

                        if (TrendLoader.highPoints.contains((int) eachBar.getDate())) {


                            int HBarIndex = this.dataList2.indexOf(eachBar);

                            float highPointY = 0;
                            // A high marker sits on the top of the candle body, the larger of open
                            // and close.
                            if (eachBar.getOpen() > eachBar.getClose()) {


                                highPointY = (float) (scaling - ((eachBar.getOpen() - minValue) * scaling / priceRange));

                            } else {

                                highPointY = (float) (scaling - ((eachBar.getClose() - minValue) * scaling / priceRange));

                            }

                            // x is the bar's position in the visible list times the bar width.
                            // leftPadding and bottomHeight are only added when drawing.
                            float xHPoint = TaChartFragment.getSizeWidth() * HBarIndex;
                            marker = new HighLowMarker();
                            marker.update(xHPoint, highPointY, TaChartFragment.getSizeWidth(), Color.YELLOW, HBarIndex, true, dataList0.indexOf(eachBar));
                            boolean addHigh = true;
                            // New markers are checked only against markers from before this pass,
                            // by exact float position.
                            for (HighLowMarker checkDuplicate : markers) {
                                if (checkDuplicate.getXPos() == marker.getXPos() && checkDuplicate.getYPos() == marker.getYPos())
                                    addHigh = false;
                            }
                            if (addHigh)
                                newMarkers.add(marker);

                        }
                        if (TrendLoader.lowPoints.contains((int) eachBar.getDate())) {


                            int LBarIndex = this.dataList2.indexOf(eachBar);

                            float lowPointY = 0;
                            if (eachBar.getOpen() < eachBar.getClose()) {


                                lowPointY = (float) (scaling - ((eachBar.getOpen() - minValue) * scaling / priceRange));
                            } else {


                                lowPointY = (float) (scaling - ((eachBar.getClose() - minValue) * scaling / priceRange));

                            }
                            float xLPoint = TaChartFragment.getSizeWidth() * LBarIndex;
                            marker = new HighLowMarker();
                            marker.update(xLPoint, lowPointY, TaChartFragment.getSizeWidth(), lowMarkerColor, LBarIndex, false, dataList0.indexOf(eachBar));
                            boolean addLow = true;
                            for (HighLowMarker checkDuplicate : markers) {
                                if (checkDuplicate.getXPos() == marker.getXPos() && checkDuplicate.getYPos() == marker.getYPos())
                                    addLow = false;
                            }
                            if (addLow)
                                newMarkers.add(marker);

                        }


                    }
                    markers = newMarkers;
                    // filter out markers by the lock state of the lines
                    for (int j = 0; j < chart.trendChart.lines.size(); j++) {
                        if (chart.trendChart.lines.get(j).isLocked())
                            noLock = false;
                        else if (!chart.trendChart.lines.get(j).isLocked())
                            AllLocked = false;
                    }
                    List<HighLowMarker> newMarkers2 = new ArrayList<>();
                    newMarkers2.addAll(markers);
                    // The loop reads markers and removes from the copy, so the list being looped
                    // over is never changed.
                    for (int k = 0; k < markers.size(); k++) {
                        HighLowMarker checkLine = markers.get(k);
                        // Any locked line drops visible markers and any unlocked line drops hidden
                        // ones, so a mix of both removes every marker.
                        if ((noLock == false && checkLine.isVisible()) ||
                                (AllLocked == false && !checkLine.isVisible())) {
                            newMarkers2.remove(checkLine);
                        }
                    }
                    markers = newMarkers2;


                    for (HighLowMarker marker2 : markers) {

                        // A selected marker is filled white or black by dayNightFlag, then the
                        // black outline is drawn over the fill.
                        if (marker2.isSelected()) {
                            if (TabFragment.dayNightFlag == true) {
                                fillPaint2.setColor(Color.WHITE);
                            } else {
                                fillPaint2.setColor(Color.BLACK);
                            }
                        } else {
                            fillPaint2.setColor(marker2.getColor2());
                        }
                        canvas.drawCircle(marker2.getXPos() + leftPadding + bottomHeight, marker2.getYPos(), marker2.getRadius(), fillPaint2);
                        canvas.drawCircle(marker2.getXPos() + leftPadding + bottomHeight, marker2.getYPos(), marker2.getRadius(), strokePaint);
                    }
                }

            }
            // Markers are already drawn; only the channel points are skipped for this period.
            if (chart.getPeriod().isIntraday()) {
                return;
            }

            // A moved marker drops the markers and gains, and in System_Support also the lines,
            // then asks for a redraw.
            if (isMarkerMoved()) {
                markers.clear();
                if (TaChartFragment.actionMode == trendlinechart.HighLowMode.System_Support) {
                    chart.trendChart.lines.clear();
                }
                chart.trendChart.gainList.clear();
                invalidate();
            }
            // These locals hide the field dataList2, so this.dataList2 is the visible bar list.
            // Lists 1 to 3 hold the upper line's x, y and bar index, and lists 4 to 6 hold the
            // lower line's.
            if (TaChartFragment.actionMode == trendlinechart.HighLowMode.System_Support) {
                dataList1.clear();
                dataList2.clear();
                dataList3.clear();
                dataList4.clear();
                dataList5.clear();
                dataList6.clear();
                List<Trend> trendList = TrendLoader.trends;
                if (trendList.size() > 0) {
                    for (QuoteCache.PriceBar eachBar : dataList0) {

                        // The start point comes from the last segment, and only the first bar with
                        // that date is used.
                        if (eachBar.getDate() == trendList.get(trendList.size() - 1).getDate()) {

                            dataList3.add(dataList0.indexOf(eachBar));
                            dataList6.add(dataList0.indexOf(eachBar));

                            float xPoint = this.dataList2.indexOf(eachBar) * TaChartFragment.getSizeWidth();

                            float highPointY = (float) (scaling - ((trendList.get(trendList.size() - 1).getUpperStart() - minValue) * scaling / priceRange));


                            dataList1.add(xPoint);
                            dataList2.add(highPointY);

                            float lowPointY = (float) (scaling - ((trendList.get(trendList.size() - 1).getLowerStart() - minValue) * scaling / priceRange));


                            dataList4.add(xPoint);
                            dataList5.add(lowPointY);
                            break;
                        }
                    }


                    int cutDay = TrendLoader.getEndPoint();
                    int startIndex = TrendLoader.getStartPoint();


                    int finalBar = dataList0.size() - 1;
                    // Searches backwards for the bar dated getStartPoint(), falling back to the
                    // last bar.
                    for (int i = finalBar; i >= 0; i--) {

                        if (dataList0.get(i).getDate() == startIndex) {
                            finalBar = i;
                            break;
                        }
                    }
                    lastItem = dataList0.get(finalBar);

                    // Runs only when the start date is not among the bars and there is a single
                    // segment.
                    if (dataList3.size() == 0 && trendList.size() == 1) {
                        float highTPoint;
                        float lowTPoint;
                        if (cutDay > 0 && trendList.size() == 1) {
                            // Extend the single segment back to the first visible bar
                            Trend hiLoPoint = trendList.get(0);
                            // Linear interpolation along the segment. Example: upper start 10,
                            // upper end 110, finalBar 80 and cutDay 20 give 100 / 100 * 20 + 10 =
                            // 30.
                            highTPoint = (hiLoPoint.getUpperEnd() - hiLoPoint.getUpperStart()) / (finalBar + cutDay) * cutDay + hiLoPoint.getUpperStart();
                            lowTPoint = (hiLoPoint.getLowerEnd() - hiLoPoint.getLowerStart()) / (finalBar + cutDay) * cutDay + hiLoPoint.getLowerStart();


                            dataList3.add(0);
                            dataList6.add(0);
                            // Negative, so the point lies left of the first visible bar by that
                            // bar's index in allBars.
                            int firstBar = -dataList0.indexOf(this.dataList2.get(0));

                            float xTFirst = firstBar * TaChartFragment.getSizeWidth();

                            float startHighPointY = (float) (scaling - ((highTPoint - minValue) * scaling / priceRange));


                            dataList1.add(xTFirst);
                            dataList2.add(startHighPointY);

                            float startLowPointY = (float) (scaling - ((lowTPoint - minValue) * scaling / priceRange));


                            dataList4.add(xTFirst);
                            dataList5.add(startLowPointY);
                        }
                    }


                    // If lastItem is not visible, indexOf gives -1 and x is one bar width left of
                    // zero.
                    float xPoint = this.dataList2.indexOf(lastItem) * TaChartFragment.getSizeWidth();
                    float highPointY = 0;


                    highPointY = (float) (scaling - ((trendList.get(trendList.size() - 1).getUpperEnd() - minValue) * scaling / priceRange));

                    dataList1.add(xPoint);
                    dataList2.add(highPointY);

                    highPointY = (float) (scaling - ((trendList.get(trendList.size() - 1).getLowerEnd() - minValue) * scaling / priceRange));


                    dataList4.add(xPoint);
                    dataList5.add(highPointY);
                    dataList3.add(finalBar);
                    dataList6.add(finalBar);
                }
                // A line needs at least two points. Index 0 is the upper line and 3 the lower one.
                if (dataList3.size() > 1) {
                    chart.trendChart.computeTrendLines(0, dataList1, dataList2, dataList3, dataList8);
                }
                if (dataList6.size() > 1) {
                    chart.trendChart.computeTrendLines(3, dataList4, dataList5, dataList6, dataList8);
                }
            }
        }
    }

}

    /**
     * Finds swing highs and lows in the visible bars, optionally after adjusting the newest bar,
     * adds fallback pivots, removes near duplicates, draws the markers and, in System_Support
     * mode, fits resistance and support lines. Returns at once while TabFragment.blockFlagA or
     * blockFlagB is set or Quadetec.isTrendProduct() is false.
     */
    public void drawTrendlines(Canvas canvas) {
        if (TabFragment.blockFlagA || TabFragment.blockFlagB || !Quadetec.isTrendProduct()) {
            return;
        }

        if (autoRange) {
            // loadLines2 runs on every pass while autoRange is set; only in full screen does a
            // false result stop drawing.
            if (!chart.trendChart.loadLines2() && TabFragment.chartFullScreen) return;
            if (TabFragment.chartFullScreen && TaChartFragment.actionMode == trendlinechart.HighLowMode.SetHighLowPoint) {
                chart.showMessage(getResources().getString(StringRes.Q98K_LBCS_channel_highlow_tips));
            }
        }
        List<Float> resistanceX = new ArrayList<>();
        List<Float> resistanceY = new ArrayList<>();
        List<Float> supportX = new ArrayList<>();
        List<Float> supportY = new ArrayList<>();
        List<Integer> resistanceIdx = new ArrayList<>();
        List<Integer> supportIdx = new ArrayList<>();
        List<Float> resistanceExtX = new ArrayList<>();
        List<Float> resistanceExtY = new ArrayList<>();
        List<Float> supportExtX = new ArrayList<>();
        List<Float> supportExtY = new ArrayList<>();
        List<Integer> resistanceExtIdx = new ArrayList<>();
        List<Integer> supportExtIdx = new ArrayList<>();
        List<Float> emptyResistanceX = new ArrayList<>();
        List<Float> emptyResistanceY = new ArrayList<>();
        List<Integer> emptyResistanceIdx = new ArrayList<>();
        List<Float> emptySupportX = new ArrayList<>();
        List<Float> emptySupportY = new ArrayList<>();
        List<Integer> emptySupportIdx = new ArrayList<>();
        // allBarsCopy and barsCopy are copies, so trimming and the placeholder swap below leave
        // allBars and dataList2 untouched.
        List<QuoteCache.PriceBar> allBarsCopy = new ArrayList<>(allBars);
        // range must not be zero, since every y below divides by it.
        double range = maxValue - minValue;
        // y = chartHeight - (price - minValue) * chartHeight / range puts minValue at the bottom
        // and maxValue at the top; height 216, min 10, max 20 and price 15 give chartHeight 200
        // and y 100.
        float chartHeight = getHeight() - 16;
        float xScale = chart.getSizeHeight() / 2f;

        Color.parseColor("#87CEFA");

        strokePaint.setStrokeWidth(3f);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.BLACK);

        List<QuoteCache.PriceBar> barsCopy = new ArrayList<>(dataList2);
        if (adjustLastBar) {
            // Calendar months are zero-based, hence the + 1 when packing today's date.
            Calendar today = AlertScreener.convertTimeZone(Calendar.getInstance());
            int date = SystemUtils.packDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
            Date now = new Date();
            if (TaChartFragment.period == QuoteCache.Period.DAILY) {
                // dataList2 must hold at least one bar, since its last element is read before the
                // size checks. When that bar is dated today it is dropped and, unless the
                // remaining count equals TabFragment.refreshSeconds, the bar just before the
                // window in allBarsCopy is prepended so the window moves back one bar.
                if (dataList2.get(dataList2.size() - 1).getDate() == date && allBarsCopy.size() > 0 && barsCopy.size() > 0) {
                    barsCopy.remove(dataList2.get(dataList2.size() - 1));
                    if (barsCopy.size() != TabFragment.refreshSeconds) {
                        int index = 0;
                        if (barsCopy.size() > 0) {
                            // indexOf gives -1 for a bar missing from allBarsCopy, so index
                            // becomes -2 and nothing is prepended; the same holds when the window
                            // already starts at the first bar.
                            index = allBarsCopy.indexOf(barsCopy.get(0)) - 1;
                        }
                        if (index >= 0) {
                            barsCopy.add(0, allBarsCopy.get(index));
                        }
                    }
                }
            } else if (TaChartFragment.period == QuoteCache.Period.WEEKLY) {
                // Date.getDay() returns 1 for Monday and uses the default time zone, not the
                // converted calendar above. On Mondays the last weekly bar is dropped and the
                // window moved back one bar; on other days it is replaced by a placeholder.
                if (now.getDay() == 1) {
                    if (allBarsCopy.size() > 0 && barsCopy.size() > 0) {
                        barsCopy.remove(dataList2.get(dataList2.size() - 1));
                        int index = 0;
                        if (barsCopy.size() > 0) {
                            index = allBarsCopy.indexOf(barsCopy.get(0)) - 1;
                        }
                        if (index >= 0) {
                            barsCopy.add(0, allBarsCopy.get(index));
                        }
                    }
                } else {
                    // The default item must have the form symbol:exchange; without a colon the [1]
                    // index throws.
                    String itemData = PortfolioManager.getDefaultItem();
                    String exchange = itemData.split(":")[1];
                    String symbol = itemData.split(":")[0];
                    List<QuoteCache.PriceBar> dailyList = new PortfolioEntry(symbol, 0, 0, exchange).dataStore
                            .getBars(QuoteCache.Period.DAILY);
                    // If the newest daily bar has the same date as the last weekly bar, the close
                    // of the daily bar before it is used, otherwise the newest daily close. The
                    // placeholder keeps the weekly bar's date, open, high, low and volume.
                    if (dailyList.size() > 2) {
                        float prevClose;
                        if (dailyList.get(dailyList.size() - 1).getDate() == barsCopy.get(barsCopy.size() - 1).getDate()) {
                            prevClose = dailyList.get(dailyList.size() - 2).getClose();
                        } else {
                            prevClose = dailyList.get(dailyList.size() - 1).getClose();
                        }
                        QuoteCache.PlaceholderPriceBar placeholder = new QuoteCache.PlaceholderPriceBar(
                                barsCopy.get(barsCopy.size() - 1).getDate(),
                                barsCopy.get(barsCopy.size() - 1).getOpen(),
                                barsCopy.get(barsCopy.size() - 1).getHigh(),
                                barsCopy.get(barsCopy.size() - 1).getLow(),
                                prevClose,
                                barsCopy.get(barsCopy.size() - 1).getVolume());
                        Log.e("Lena", "週線:dataList.date()=" + (int) dailyList.get(dailyList.size() - 1).getDate() + ",newList.date()" + (int) barsCopy.get(barsCopy.size() - 1).getDate());
                        Log.e("Lena", "週線:dataList.get(dataList.size()-1).close()=" + dailyList.get(dailyList.size() - 1).getClose());
                        Log.e("Lena", "週線:dataList.get(dataList.size()-2).close()=" + dailyList.get(dailyList.size() - 2).getClose());
                        // The placeholder replaces the last bar in both lists so that
                        // allBarsCopy.indexOf on it finds a position later; replacing it in
                        // barsCopy alone would make those lookups return -1.
                        barsCopy.remove(barsCopy.get(barsCopy.size() - 1));
                        barsCopy.add(placeholder);
                        allBarsCopy.remove(allBarsCopy.get(allBarsCopy.size() - 1));
                        allBarsCopy.add(placeholder);
                    }
                }
            } else {
                String itemData = PortfolioManager.getDefaultItem();
                String exchange = itemData.split(":")[1];
                String symbol = itemData.split(":")[0];
                List<QuoteCache.PriceBar> dailyList = new PortfolioEntry(symbol, 0, 0, exchange).dataStore
                        .getBars(QuoteCache.Period.DAILY);
                // Date.getYear() counts from 1900 and getMonth() from zero, so this packs day 1 of
                // the current month.
                int monthStart = SystemUtils.packDate(now.getYear() + 1900, now.getMonth() + 1, 1);
                // With the two newest daily bars both in this month the last monthly bar becomes a
                // placeholder; with only the newest in it the last bar is dropped and the window
                // moved back one bar; otherwise nothing changes.
                if (dailyList.size() > 2 && dailyList.get(dailyList.size() - 1).getDate() >= monthStart) {
                    if (dailyList.get(dailyList.size() - 2).getDate() >= monthStart) {
                        float prevClose;
                        if (dailyList.get(dailyList.size() - 1).getDate() == barsCopy.get(barsCopy.size() - 1).getDate()) {
                            prevClose = dailyList.get(dailyList.size() - 2).getClose();
                        } else {
                            prevClose = dailyList.get(dailyList.size() - 1).getClose();
                        }
                        QuoteCache.PlaceholderPriceBar placeholder = new QuoteCache.PlaceholderPriceBar(
                                barsCopy.get(barsCopy.size() - 1).getDate(),
                                barsCopy.get(barsCopy.size() - 1).getOpen(),
                                barsCopy.get(barsCopy.size() - 1).getHigh(),
                                barsCopy.get(barsCopy.size() - 1).getLow(),
                                prevClose,
                                barsCopy.get(barsCopy.size() - 1).getVolume());
                        Log.e("Lena", "月線:填入dataList.get(dataList.size()-2).close()=" + dailyList.get(dailyList.size() - 2).getClose());
                        barsCopy.remove(barsCopy.get(barsCopy.size() - 1));
                        barsCopy.add(placeholder);
                        allBarsCopy.remove(allBarsCopy.get(allBarsCopy.size() - 1));
                        allBarsCopy.add(placeholder);
                    } else if (allBarsCopy.size() > 0 && barsCopy.size() > 0) {
                        barsCopy.remove(dataList2.get(dataList2.size() - 1));
                        int index = 0;
                        if (barsCopy.size() > 0) {
                            index = allBarsCopy.indexOf(barsCopy.get(0)) - 1;
                        }
                        if (index >= 0) {
                            barsCopy.add(0, allBarsCopy.get(index));
                        }
                    }
                }
            }
        }
        // Editing, or System_Support outside full screen, forces a fresh pivot search: emptying
        // markers makes the block below run, and editing2 is reset so this happens once per edit.
        if (trendlinechart.editing2 || (TaChartFragment.actionMode == trendlinechart.HighLowMode.System_Support && !TabFragment.chartFullScreen)) {
            markers.clear();
            chart.trendChart.clearUnfinishedPower();
            trendlinechart.editing2 = false;
        }
        // Pivots are searched only while markers is empty; otherwise the empty lists below are
        // swapped in and nothing is deduplicated or fitted.
        if (markers.size() == 0) {
            int start;
            // Outside full screen only the last TabFragment.refreshSeconds bars are scanned, e.g.
            // 120 bars and a value of 60 give start 60; otherwise scanning starts at 1, so bar 0
            // is never a pivot candidate.
            if (!TabFragment.chartFullScreen && barsCopy.size() > TabFragment.refreshSeconds) {
                start = barsCopy.size() - TabFragment.refreshSeconds;
            } else {
                start = 1;
            }
            // lastLevel is shared by all four passes and reset on each pass's first bar.
            float lastLevel = 0.0F;
            // Forward pass over body tops: swing highs
            for (int i = start; i < barsCopy.size(); i++) {
                QuoteCache.PriceBar bar = barsCopy.get(i);
                float level;
                // The level is the body top rounded to three decimals, or the close for every bar
                // when closeBased is set; a falling bar with open 12.34567 gives
                // Math.round(12345.67) / 1000 = 12.346.
                if (!(bar.getClose() > bar.getOpen()) && !closeBased) {
                    level = Math.round(bar.getOpen() * 1000.0F) / 1000.0F;
                } else {
                    level = Math.round(bar.getClose() * 1000.0F) / 1000.0F;
                }
                if (i == start) {
                    lastLevel = level;
                }
                // The last bar is a swing high if it beats the last accepted level; it has no
                // following bars to check.
                if (i == barsCopy.size() - 1 && level > lastLevel) {
                    float position = indexOfItem(bar, barsCopy);
                    float xMax = position * TaChartFragment.getSizeWidth();
                    float yMax;
                    if (!(bar.getClose() > bar.getOpen()) && !closeBased) {
                        yMax = (float) (chartHeight - (bar.getOpen() - minValue) * chartHeight / range);
                    } else {
                        yMax = (float) (chartHeight - (bar.getClose() - minValue) * chartHeight / range);
                    }
                    boolean addToList;
                    // Five-bar filter: when the previous accepted high lies within five bars in
                    // allBarsCopy, only the higher of the two is kept. A smaller y is higher on
                    // screen, so a previous high at index 40, y 80, is dropped for this bar at
                    // index 44, y 70; equal y also replaces.
                    if (enableSupportFilter && resistanceIdx.size() != 0
                            && resistanceIdx.get(resistanceIdx.size() - 1) + 5 >= allBarsCopy.indexOf(bar)) {
                        if (!(resistanceY.get(resistanceY.size() - 1) >= yMax)) {
                            addToList = false;
                        } else {
                            resistanceIdx.remove(resistanceIdx.size() - 1);
                            resistanceX.remove(resistanceX.size() - 1);
                            resistanceY.remove(resistanceY.size() - 1);
                            addToList = true;
                        }
                    } else {
                        addToList = true;
                    }
                    if (addToList) {
                        resistanceIdx.add(allBarsCopy.indexOf(bar));
                        resistanceX.add(xMax);
                        resistanceY.add(yMax);
                        // This break ends the whole pass, not just an inner loop; it runs only on
                        // the last bar, so no bars are skipped.
                        break;
                    }
                } else if (level > lastLevel || i == start) {
                    int branch = i + 4;
                    // Without this clamp, j would reach the end of the list before branch - 1 and
                    // a high near the end could never be accepted.
                    if (barsCopy.size() - 1 - i < 4) {
                        branch = barsCopy.size();
                    }
                    // A bar is a swing high only if the next three bars are all strictly lower: j
                    // runs from i + 1 to i + 3 with branch at i + 4. Near the end every remaining
                    // bar must be lower.
                    for (int j = i + 1; j < branch && j < barsCopy.size(); j++) {
                        QuoteCache.PriceBar nextBar = barsCopy.get(j);
                        float nextLevel;
                        if (!(nextBar.getClose() > nextBar.getOpen()) && !closeBased) {
                            nextLevel = Math.round(nextBar.getOpen() * 1000.0F) / 1000.0F;
                        } else {
                            nextLevel = Math.round(nextBar.getClose() * 1000.0F) / 1000.0F;
                        }
                        // Any following bar at or above the level cancels the candidate.
                        if (nextLevel >= level) {
                            break;
                        }
                        // Reached only when every checked bar was strictly lower.
                        if (level > nextLevel && j == branch - 1) {
                            float position = indexOfItem(bar, barsCopy);
                            float xMax = position * TaChartFragment.getSizeWidth();
                            float yMax;
                            if (!(bar.getClose() > bar.getOpen()) && !closeBased) {
                                yMax = (float) (chartHeight - (bar.getOpen() - minValue) * chartHeight / range);
                            } else {
                                yMax = (float) (chartHeight - (bar.getClose() - minValue) * chartHeight / range);
                            }
                            boolean addToList;
                            if (enableSupportFilter && resistanceIdx.size() != 0
                                    && resistanceIdx.get(resistanceIdx.size() - 1) + 5 >= allBarsCopy.indexOf(bar)) {
                                if (!(resistanceY.get(resistanceY.size() - 1) >= yMax)) {
                                    addToList = false;
                                } else {
                                    resistanceIdx.remove(resistanceIdx.size() - 1);
                                    resistanceX.remove(resistanceX.size() - 1);
                                    resistanceY.remove(resistanceY.size() - 1);
                                    addToList = true;
                                }
                            } else {
                                addToList = true;
                            }
                            if (addToList) {
                                resistanceIdx.add(allBarsCopy.indexOf(bar));
                                resistanceX.add(xMax);
                                resistanceY.add(yMax);
                                lastLevel = level;
                                break;
                            }
                            // Reached only when the filter rejected the candidate; lastLevel still
                            // moves to its level, so a later high must clear it.
                            lastLevel = level;
                        }
                    }
                }
            }
            // Forward pass over body bottoms: swing lows
            for (int i = start; i < barsCopy.size(); i++) {
                QuoteCache.PriceBar bar = barsCopy.get(i);
                float level;
                // Lows mirror the highs: the level is the body bottom, a pivot needs the next
                // three bars strictly higher, and the filter keeps the lower of two nearby lows,
                // which has the larger y.
                if (!(bar.getClose() < bar.getOpen()) && !closeBased) {
                    level = Math.round(bar.getOpen() * 1000.0F) / 1000.0F;
                } else {
                    level = Math.round(bar.getClose() * 1000.0F) / 1000.0F;
                }
                if (i == start) {
                    lastLevel = level;
                }
                if (i == barsCopy.size() - 1 && level < lastLevel) {
                    fillPaint2.setColor(Color.GREEN);
                    float position = indexOfItem(bar, barsCopy);
                    float xMin = position * TaChartFragment.getSizeWidth();
                    float yMin;
                    if (!(bar.getClose() < bar.getOpen()) && !closeBased) {
                        yMin = (float) (chartHeight - (bar.getOpen() - minValue) * chartHeight / range);
                    } else {
                        yMin = (float) (chartHeight - (bar.getClose() - minValue) * chartHeight / range);
                    }
                    boolean addToList;
                    if (enableSupportFilter && supportIdx.size() != 0
                            && supportIdx.get(supportIdx.size() - 1) + 5 >= allBarsCopy.indexOf(bar)) {
                        // A new low within five bars replaces the previous one only when its y is
                        // at least as large, meaning at or below it on screen.
                        if (!(supportY.get(supportY.size() - 1) <= yMin)) {
                            addToList = false;
                        } else {
                            supportIdx.remove(supportIdx.size() - 1);
                            supportX.remove(supportX.size() - 1);
                            supportY.remove(supportY.size() - 1);
                            addToList = true;
                        }
                    } else {
                        addToList = true;
                    }
                    if (addToList) {
                        supportX.add(xMin);
                        supportY.add(yMin);
                        supportIdx.add(allBarsCopy.indexOf(bar));
                        break;
                    }
                } else if (level < lastLevel || i == start) {
                    int branch = i + 4;
                    if (barsCopy.size() - 1 - i < 4) {
                        branch = barsCopy.size();
                    }
                    for (int j = i + 1; j < branch && j < barsCopy.size(); j++) {
                        QuoteCache.PriceBar nextBar = barsCopy.get(j);
                        float nextLevel;
                        if (!(nextBar.getClose() < nextBar.getOpen()) && !closeBased) {
                            nextLevel = Math.round(nextBar.getOpen() * 1000.0F) / 1000.0F;
                        } else {
                            nextLevel = Math.round(nextBar.getClose() * 1000.0F) / 1000.0F;
                        }
                        if (nextLevel <= level) {
                            break;
                        }
                        if (level < nextLevel && j == branch - 1) {
                            fillPaint2.setColor(Color.GREEN);
                            float position = indexOfItem(bar, barsCopy);
                            float xMin = position * TaChartFragment.getSizeWidth();
                            float yMin;
                            if (!(bar.getClose() < bar.getOpen()) && !closeBased) {
                                yMin = (float) (chartHeight - (bar.getOpen() - minValue) * chartHeight / range);
                            } else {
                                yMin = (float) (chartHeight - (bar.getClose() - minValue) * chartHeight / range);
                            }
                            boolean addToList;
                            if (enableSupportFilter && supportIdx.size() != 0
                                    && supportIdx.get(supportIdx.size() - 1) + 5 >= allBarsCopy.indexOf(bar)) {
                                if (!(supportY.get(supportY.size() - 1) <= yMin)) {
                                    addToList = false;
                                } else {
                                    supportIdx.remove(supportIdx.size() - 1);
                                    supportX.remove(supportX.size() - 1);
                                    supportY.remove(supportY.size() - 1);
                                    addToList = true;
                                }
                            } else {
                                addToList = true;
                            }
                            if (addToList) {
                                supportX.add(xMin);
                                supportY.add(yMin);
                                supportIdx.add(allBarsCopy.indexOf(bar));
                                lastLevel = level;
                                break;
                            }
                            lastLevel = level;
                        }
                    }
                }
            }
            // Backward pass over body tops: swing highs
            for (int i = barsCopy.size() - 1; i >= start; i--) {
                QuoteCache.PriceBar bar = barsCopy.get(i);
                float level;
                if (!(bar.getClose() > bar.getOpen()) && !closeBased) {
                    level = Math.round(bar.getOpen() * 1000.0F) / 1000.0F;
                } else {
                    level = Math.round(bar.getClose() * 1000.0F) / 1000.0F;
                }
                if (i == barsCopy.size() - 1) {
                    lastLevel = level;
                }
                if (level > lastLevel || i == barsCopy.size() - 1) {
                    int branch = i - 4;
                    if (branch < start - 1) {
                        branch = start - 1;
                    }
                    // The backward pass checks the three bars before i. branch is clamped to start
                    // - 1 so the acceptance check at j == branch + 1 can still fire when fewer
                    // than three bars lie before i; j > 0 keeps index 0 out.
                    for (int j = i - 1; j > branch && j > 0; j--) {
                        QuoteCache.PriceBar nextBar = barsCopy.get(j);
                        float nextLevel;
                        if (!(nextBar.getClose() > nextBar.getOpen()) && !closeBased) {
                            nextLevel = Math.round(nextBar.getOpen() * 1000.0F) / 1000.0F;
                        } else {
                            nextLevel = Math.round(nextBar.getClose() * 1000.0F) / 1000.0F;
                        }
                        if (nextLevel >= level) {
                            break;
                        }
                        if (level > nextLevel && j == branch + 1) {
                            fillPaint2.setColor(Color.YELLOW);
                            float position = indexOfItem(bar, barsCopy);
                            float xMax = position * TaChartFragment.getSizeWidth();
                            float yMax;
                            if (!(bar.getClose() > bar.getOpen()) && !closeBased) {
                                yMax = (float) (chartHeight - (bar.getOpen() - minValue) * chartHeight / range);
                            } else {
                                yMax = (float) (chartHeight - (bar.getClose() - minValue) * chartHeight / range);
                            }
                            boolean addToList;
                            // Mirror of the forward filter: the previous accepted pivot is later
                            // in time, so a bar up to five indices before it competes with it and
                            // only the higher survives.
                            if (enableSupportFilter && resistanceExtIdx.size() != 0
                                    && resistanceExtIdx.get(resistanceExtIdx.size() - 1) - 5 <= allBarsCopy.indexOf(bar)) {
                                if (!(resistanceExtY.get(resistanceExtY.size() - 1) >= yMax)) {
                                    addToList = false;
                                } else {
                                    resistanceExtIdx.remove(resistanceExtIdx.size() - 1);
                                    resistanceExtX.remove(resistanceExtX.size() - 1);
                                    resistanceExtY.remove(resistanceExtY.size() - 1);
                                    addToList = true;
                                }
                            } else {
                                addToList = true;
                            }
                            if (addToList) {
                                resistanceExtIdx.add(allBarsCopy.indexOf(bar));
                                resistanceExtX.add(xMax);
                                resistanceExtY.add(yMax);
                                lastLevel = level;
                                break;
                            }
                            lastLevel = level;
                        }
                    }
                }
            }
            // Backward pass over body bottoms: swing lows
            for (int i = barsCopy.size() - 1; i >= start; i--) {
                QuoteCache.PriceBar bar = barsCopy.get(i);
                float level;
                if (!(bar.getClose() < bar.getOpen()) && !closeBased) {
                    level = Math.round(bar.getOpen() * 1000.0F) / 1000.0F;
                } else {
                    level = Math.round(bar.getClose() * 1000.0F) / 1000.0F;
                }
                if (i == barsCopy.size() - 1) {
                    lastLevel = level;
                }
                if (level < lastLevel || i == barsCopy.size() - 1) {
                    int branch = i - 4;
                    if (branch < start - 1) {
                        branch = start - 1;
                    }
                    for (int j = i - 1; j > branch && j > 0; j--) {
                        QuoteCache.PriceBar nextBar = barsCopy.get(j);
                        float nextLevel;
                        if (!(nextBar.getClose() < nextBar.getOpen()) && !closeBased) {
                            nextLevel = Math.round(nextBar.getOpen() * 1000.0F) / 1000.0F;
                        } else {
                            nextLevel = Math.round(nextBar.getClose() * 1000.0F) / 1000.0F;
                        }
                        if (nextLevel <= level) {
                            break;
                        }
                        if (level < nextLevel && j == branch + 1) {
                            fillPaint2.setColor(Color.GREEN);
                            float position = indexOfItem(bar, barsCopy);
                            float xMin = position * TaChartFragment.getSizeWidth();
                            float yMin;
                            if (!(bar.getClose() < bar.getOpen()) && !closeBased) {
                                yMin = (float) (chartHeight - (bar.getOpen() - minValue) * chartHeight / range);
                            } else {
                                yMin = (float) (chartHeight - (bar.getClose() - minValue) * chartHeight / range);
                            }
                            boolean addToList;
                            if (enableSupportFilter && supportExtIdx.size() != 0
                                    && supportExtIdx.get(supportExtIdx.size() - 1) - 5 <= allBarsCopy.indexOf(bar)) {
                                if (!(supportExtY.get(supportExtY.size() - 1) <= yMin)) {
                                    addToList = false;
                                } else {
                                    supportExtIdx.remove(supportExtIdx.size() - 1);
                                    supportExtX.remove(supportExtX.size() - 1);
                                    supportExtY.remove(supportExtY.size() - 1);
                                    addToList = true;
                                }
                            } else {
                                addToList = true;
                            }
                            if (addToList) {
                                supportExtX.add(xMin);
                                supportExtY.add(yMin);
                                supportExtIdx.add(allBarsCopy.indexOf(bar));
                                lastLevel = level;
                                break;
                            }
                            lastLevel = level;
                        }
                    }
                }
            }
            // Backward-pass pivots are appended after the forward ones. A bar found by both passes
            // sits here twice, and the dedupe step drops one copy because equal indices count as
            // within five bars.
            resistanceX.addAll(resistanceExtX);
            resistanceY.addAll(resistanceExtY);
            resistanceIdx.addAll(resistanceExtIdx);
            supportX.addAll(supportExtX);
            supportY.addAll(supportExtY);
            supportIdx.addAll(supportExtIdx);
            // Fallback pivots are added only when more than ten bars are shown.
            fallbacks:
            if (barsCopy.size() > 10) {
                // This break skips only the fallback pivots, while markers and lines are still
                // drawn, when the midpoint refreshSeconds / 2 + start falls past the last bar; with
                // start 60 and a value of 60 the midpoint is index 90.
                if (TabFragment.refreshSeconds / 2 + start >= barsCopy.size()) break fallbacks;
                int middleIndex = allBarsCopy.indexOf(barsCopy.get(TabFragment.refreshSeconds / 2 + start));
                // Make sure both halves of the visible range hold at least one pivot
                boolean hasLater = false;
                boolean hasEarlier = false;
                // A pivot exactly at the midpoint counts for neither half.
                for (Integer entry : resistanceIdx) {
                    int value = entry;
                    if (value > middleIndex) {
                        hasLater = true;
                        continue;
                    }
                    if (value < middleIndex) {
                        hasEarlier = true;
                    }
                }
                // Without a later high the last bar's body top is added, and without an earlier
                // one the bar at start. These fallbacks always use the body top whatever
                // closeBased says, skip the five-bar filter and take x from barsCopy.indexOf
                // rather than indexOfItem.
                if (!hasLater) {
                    QuoteCache.PriceBar bar = barsCopy.get(barsCopy.size() - 1);
                    float position = barsCopy.indexOf(bar);
                    float xMax = position * TaChartFragment.getSizeWidth();
                    float yMax;
                    if (bar.getClose() > bar.getOpen()) {
                        yMax = (float) (chartHeight - (bar.getClose() - minValue) * chartHeight / range);
                    } else {
                        yMax = (float) (chartHeight - (bar.getOpen() - minValue) * chartHeight / range);
                    }
                    resistanceX.add(xMax);
                    resistanceY.add(yMax);
                    resistanceIdx.add(allBarsCopy.indexOf(bar));
                }
                if (!hasEarlier) {
                    QuoteCache.PriceBar bar = barsCopy.get(start);
                    float position = barsCopy.indexOf(bar);
                    float xMax = position * TaChartFragment.getSizeWidth();
                    float yMax;
                    if (bar.getClose() > bar.getOpen()) {
                        yMax = (float) (chartHeight - (bar.getClose() - minValue) * chartHeight / range);
                    } else {
                        yMax = (float) (chartHeight - (bar.getOpen() - minValue) * chartHeight / range);
                    }
                    resistanceX.add(xMax);
                    resistanceY.add(yMax);
                    resistanceIdx.add(allBarsCopy.indexOf(bar));
                }
                hasLater = false;
                hasEarlier = false;
                for (Integer entry : supportIdx) {
                    int value = entry;
                    if (value > middleIndex) {
                        hasLater = true;
                        continue;
                    }
                    if (value < middleIndex) {
                        hasEarlier = true;
                    }
                }
                if (!hasLater) {
                    QuoteCache.PriceBar bar = barsCopy.get(barsCopy.size() - 1);
                    float position = barsCopy.indexOf(bar);
                    float xMin = position * TaChartFragment.getSizeWidth();
                    float yMin;
                    if (bar.getClose() < bar.getOpen()) {
                        yMin = (float) (chartHeight - (bar.getClose() - minValue) * chartHeight / range);
                    } else {
                        yMin = (float) (chartHeight - (bar.getOpen() - minValue) * chartHeight / range);
                    }
                    supportX.add(xMin);
                    supportY.add(yMin);
                    supportIdx.add(allBarsCopy.indexOf(bar));
                }
                if (!hasEarlier) {
                    QuoteCache.PriceBar bar = barsCopy.get(start);
                    float position = barsCopy.indexOf(bar);
                    float xMin = position * TaChartFragment.getSizeWidth();
                    float yMin;
                    if (bar.getClose() < bar.getOpen()) {
                        yMin = (float) (chartHeight - (bar.getClose() - minValue) * chartHeight / range);
                    } else {
                        yMin = (float) (chartHeight - (bar.getOpen() - minValue) * chartHeight / range);
                    }
                    supportX.add(xMin);
                    supportY.add(yMin);
                    supportIdx.add(allBarsCopy.indexOf(bar));
                }
            }
        } else {
            resistanceIdx = emptyResistanceIdx;
            supportX = emptySupportX;
            supportY = emptySupportY;
            supportIdx = emptySupportIdx;
            resistanceX = emptyResistanceX;
            resistanceY = emptyResistanceY;
        }
        if (enableDedupe) {
            // Drop the later of two pivots at the same price within five bars
            List<Integer> dataList = new ArrayList<>(resistanceIdx);
            List<Float> copy2 = new ArrayList<>(resistanceY);
            for (int m = 0; m < dataList.size() - 1; m++) {
                for (int n = m + 1; n < dataList.size(); n++) {
                    // Prices match by whole screen row, not exact value: Math.round(y * 100) / 100
                    // is integer division, so y 123.456 and 123.994 both give 123. The comparisons
                    // read the snapshots dataList and copy2 while removals hit the live lists, so
                    // an entry already removed can still match later; the idx >= 0 check then
                    // skips it.
                    if ((float) (Math.round(copy2.get(m) * 100.0F) / 100) == Math.round(copy2.get(n) * 100.0F) / 100) {
                        int indexM = dataList.get(m);
                        int indexN = dataList.get(n);
                        if (Math.abs(indexM - indexN) <= 5) {
                            if (indexM > indexN) {
                                int idx = resistanceIdx.indexOf(indexM);
                                if (idx >= 0) {
                                    resistanceIdx.remove(idx);
                                    resistanceX.remove(idx);
                                    resistanceY.remove(idx);
                                }
                            } else {
                                int idx = resistanceIdx.indexOf(indexN);
                                if (idx >= 0) {
                                    resistanceIdx.remove(idx);
                                    resistanceX.remove(idx);
                                    resistanceY.remove(idx);
                                }
                            }
                        }
                    }
                }
            }
            dataList = new ArrayList<>(supportIdx);
            copy2 = new ArrayList<>(supportY);
            for (int m = 0; m < dataList.size() - 1; m++) {
                for (int n = m + 1; n < dataList.size(); n++) {
                    if ((float) (Math.round(copy2.get(m) * 100.0F) / 100) == Math.round(copy2.get(n) * 100.0F) / 100) {
                        int indexM = dataList.get(m);
                        int indexN = dataList.get(n);
                        if (Math.abs(indexM - indexN) <= 5) {
                            if (indexM > indexN) {
                                int idx = supportIdx.indexOf(indexM);
                                if (idx >= 0) {
                                    supportIdx.remove(idx);
                                    supportX.remove(idx);
                                    supportY.remove(idx);
                                }
                            } else {
                                int idx = supportIdx.indexOf(indexN);
                                if (idx >= 0) {
                                    supportIdx.remove(idx);
                                    supportX.remove(idx);
                                    supportY.remove(idx);
                                }
                            }
                        }
                    }
                }
            }
        }
        calculator.markPivots(barsCopy, allBarsCopy);
        // noneLocked turns false if any line is locked and noneUnlocked if any is unlocked.
        // Visible markers are dropped when a locked line exists and hidden ones when an unlocked
        // line exists; with no lines both stay true and every marker is kept.
        if (TaChartFragment.actionMode == trendlinechart.HighLowMode.SetHighLowPoint && trendlinechart.completed) {
            if (trendlinechart.markersVisible) {
                boolean noneLocked = true;
                boolean noneUnlocked = true;
                for (int i = 0; i < chart.trendChart.lines.size(); i++) {
                    if (chart.trendChart.lines.get(i).isLocked()) {
                        noneLocked = false;
                    } else if (!chart.trendChart.lines.get(i).isLocked()) {
                        noneUnlocked = false;
                    }
                }
                List<HighLowMarker> copy3 = new ArrayList<>(markers);
                for (int i = 0; i < markers.size(); i++) {
                    HighLowMarker s = markers.get(i);
                    if ((!noneLocked && s.isVisible()) || (!noneUnlocked && !s.isVisible())) {
                        copy3.remove(s);
                    }
                }
                // markers is reassigned to a new list, so any reference to the old list held
                // elsewhere still holds the removed markers.
                markers = new ArrayList<>(copy3);
                for (HighLowMarker s : markers) {
                    if (s.isSelected()) {
                        fillPaint2.setColor(Color.BLACK);
                    } else {
                        fillPaint2.setColor(s.getColor2());
                    }
                    // Each marker is painted twice at the same spot, fill and then the 3 px black
                    // outline from strokePaint, shifted right by leftPadding plus half of
                    // getSizeHeight().
                    canvas.drawCircle(s.getXPos() + leftPadding + xScale, s.getYPos(), s.getRadius(), fillPaint2);
                    canvas.drawCircle(s.getXPos() + leftPadding + xScale, s.getYPos(), s.getRadius(), strokePaint);
                }
            }
        }
        if (this.chart.getPeriod().isIntraday()) {
            return;
        }
        // After a clear, markers is empty, so the redraw requested by invalidate runs a fresh
        // pivot search.
        if (isTrendlineCleared()) {
            markers.clear();
            if (TaChartFragment.actionMode == trendlinechart.HighLowMode.System_Support) {
                chart.trendChart.lines.clear();
            }
            chart.trendChart.gainList.clear();
            invalidate();
            Log.e("Omar", "clearcircle");
            return;
        }
        if (TaChartFragment.actionMode == trendlinechart.HighLowMode.System_Support) {
            // Candidate lines need at least two pivots on each side. buildTrendLines reads
            // dataList2, the unadjusted bars, while computeTrendLines below gets barsCopy.
            if (resistanceIdx.size() > 1 && supportIdx.size() > 1 && enableSupportLines) {
                ArrayList<trendlinechart.ChartLine> resistance = buildTrendLines(resistanceX, resistanceY, resistanceIdx, dataList2, true, true);
                ArrayList<trendlinechart.ChartLine> support = buildTrendLines(supportX, supportY, supportIdx, dataList2, false, true);
                // Sorted ascending by getExtraValue, so index 0 holds the smallest value.
                Collections.sort(resistance, new ValueComparator());
                Collections.sort(support, new ValueComparator());
                ArrayList<trendlinechart.ChartLine> validLines = null;
                if (resistance.size() != 0 && support.size() != 0) {
                    validLines = findParallelPair(resistance, support, false);
                }
                // The pivot lists are reused to carry two endpoints per chosen line: X gets
                // getTopPrice and getUpperPrice, Y gets getBottomPrice and getLowerPrice, Idx gets
                // the start and end bar. They are cleared even when no line is chosen, which
                // leaves nothing for computeTrendLines.
                resistanceX.clear();
                resistanceY.clear();
                resistanceIdx.clear();
                supportX.clear();
                supportY.clear();
                supportIdx.clear();
                if (validLines != null) {
                    trendlinechart.ChartLine line1 = validLines.get(0);
                    trendlinechart.ChartLine line2 = validLines.get(1);
                    resistanceX.add(line1.getTopPrice());
                    resistanceY.add(line1.getBottomPrice());
                    resistanceIdx.add(line1.getStartBar());
                    resistanceX.add(line1.getUpperPrice());
                    resistanceY.add(line1.getLowerPrice());
                    resistanceIdx.add(line1.getEndBar());
                    supportX.add(line2.getTopPrice());
                    supportY.add(line2.getBottomPrice());
                    supportIdx.add(line2.getStartBar());
                    supportX.add(line2.getUpperPrice());
                    supportY.add(line2.getLowerPrice());
                    supportIdx.add(line2.getEndBar());
                } else if (resistance.size() > 0 && support.size() > 0) {
                    trendlinechart.ChartLine line1 = resistance.get(0);
                    trendlinechart.ChartLine line2 = support.get(0);
                    // Without a parallel pair only the side whose best line has the smaller extra
                    // value is kept; a tie goes to resistance.
                    if (line1.getExtraValue() <= line2.getExtraValue()) {
                        resistanceX.add(line1.getTopPrice());
                        resistanceY.add(line1.getBottomPrice());
                        resistanceIdx.add(line1.getStartBar());
                        resistanceX.add(line1.getUpperPrice());
                        resistanceY.add(line1.getLowerPrice());
                        resistanceIdx.add(line1.getEndBar());
                    } else {
                        supportX.add(line2.getTopPrice());
                        supportY.add(line2.getBottomPrice());
                        supportIdx.add(line2.getStartBar());
                        supportX.add(line2.getUpperPrice());
                        supportY.add(line2.getLowerPrice());
                        supportIdx.add(line2.getEndBar());
                    }
                } else if (resistance.size() > 0) {
                    trendlinechart.ChartLine line1 = resistance.get(0);
                    resistanceX.add(line1.getTopPrice());
                    resistanceY.add(line1.getBottomPrice());
                    resistanceIdx.add(line1.getStartBar());
                    resistanceX.add(line1.getUpperPrice());
                    resistanceY.add(line1.getLowerPrice());
                    resistanceIdx.add(line1.getEndBar());
                } else if (support.size() > 0) {
                    trendlinechart.ChartLine line1 = support.get(0);
                    supportX.add(line1.getTopPrice());
                    supportY.add(line1.getBottomPrice());
                    supportIdx.add(line1.getStartBar());
                    supportX.add(line1.getUpperPrice());
                    supportY.add(line1.getLowerPrice());
                    supportIdx.add(line1.getEndBar());
                }
            }
            // computeTrendLines runs only with at least two points; when the pairing block is
            // skipped it receives the raw pivots.
            if (resistanceIdx.size() > 1) {
                chart.trendChart.computeTrendLines(0, resistanceX, resistanceY, resistanceIdx, barsCopy);
            }
            if (supportIdx.size() > 1) {
                chart.trendChart.computeTrendLines(3, supportX, supportY, supportIdx, barsCopy);
            }
        }
    }
	public double minPrice;
	public double maxPrice;
	
	public boolean drawTrendLines(Canvas canvas, List<PriceBar> barList,
			boolean isfirstLoading, boolean addPoint) {
		// Any blocking flag, a non-trend product or an empty bar list ends drawing with false; the
		// empty check guards the later barList.get(0) calls.
		if (TabFragment.blockFlagA == true)
			return false;
		if (TabFragment.blockFlagB == true)
			return false;
		if (!Quadetec.isTrendProduct()) return false;
		if (barList.size() == 0) return false;

		if ((autoRange && TabFragment.chartFullScreen) || (TabFragment.futureMode && chart.period.equals(QuoteCache.Period.valueOf(PreferenceStore
				.getInstance(Quadetec.appContext()).getPeriodName(PortfolioManager.getDefaultItem()))))) {
		
			chart.titleText.setVisibility(View.VISIBLE);
			if (!chart.trendChart.loadLines2())
				return false;
			
			if(TabFragment.chartFullScreen && chart.actionMode == trendlinechart.HighLowMode.SetHighLowPoint){
					chart.chartLayout2.setVisibility(View.INVISIBLE);
					chart.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tachart_Q98_action_textsize_us_small));
			        chart.titleText.setText(R.string.Q98K_LBCS_channel_highlow_tips);	
			        chart.setActionButtonsEnabled(false);    
			}
		}
			
		
		double range = maxPrice - minPrice;
		// The bottom 16 px are left out of the drawing height. Prices map to y as sizeHeight -
		// sizeHeight * (price - minPrice) / range, e.g. height 200, min 10, max 20, price 15 gives
		// y = 100. When minPrice equals maxPrice the double division gives an infinite or NaN y.
		float sizeHeight = getHeight() - 16; // Height of the trend line chart
		float sizeWidth;
		sizeWidth = chart.getSizeHeight() / 2.0F;
		int markercolor3 = Color.parseColor("#87CEFA");
		float markersize;
		strokePaint.setStrokeWidth(3);
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(Color.BLACK);
		// Copies barList, so the marker loop works on its own list.
		final List<PriceBar> dataList = new ArrayList<PriceBar>(barList);

		boolean d = false;
		// editing2 is reset to false after clearing, so an edit clears markers and lines only
		// once.
		if (trendlinechart.editing2) {
			markers.clear();
			if(TabFragment.chartFullScreen && !TabFragment.showNews){
				chart.trendChart.lines.clear();
			}
			else{
				chart.trendChart.clearUnfinishedPower();
			}
			trendlinechart.editing2 = d;
		}

		List<Float> xaarray = new ArrayList<Float>();
		List<Float> yaarray = new ArrayList<Float>();
		List<Integer> baridx = new ArrayList<Integer>();
		List<Float> xbarray = new ArrayList<Float>();
		List<Float> ybarray = new ArrayList<Float>();
		List<Integer> ybaridx = new ArrayList<Integer>();
		List<HighLowMarker> tmpmarkers;

		// Draw High Low Points
		if (chart.actionMode == trendlinechart.HighLowMode.SetHighLowPoint) {
			if (trendlinechart.altDrawMode == true && trendlinechart.completed) {
				// New markers are added to a copy of markers. An existing marker at exactly the
				// same x and y blocks a duplicate; the check uses exact float equality.
				tmpmarkers = new ArrayList<HighLowMarker>(markers);

				for (PriceBar bar2 : dataList) { // loop all the data container
				
					boolean candraw = true;

					if (TrendLoader.highPoints.contains((int) bar2.getDate())) {
						// The x position is the bar's index in dataList2 times the bar width; a
						// bar missing from dataList2 gets index -1 and a negative x.
						markersize = dataList2.indexOf(bar2) * TaChartFragment.getSizeWidth();
						float beginy = 0;

						// A high marker sits on the top of the candle body, which is the close on
						// an up day and the open otherwise.
						if (bar2.getClose() > bar2.getOpen()) { // this is up day
							beginy = (float) (sizeHeight - (sizeHeight
									* (bar2.getClose() - minPrice) / range));
						} else { // this is down day
							beginy = (float) (sizeHeight - (sizeHeight
									* (bar2.getOpen() - minPrice) / range));
						}
						Iterator<HighLowMarker> markercanchart = markers
								.iterator();

						while (markercanchart.hasNext()) {

							HighLowMarker tmpmarkerx = markercanchart.next();

							if (tmpmarkerx.getXPos() == markersize
									&& tmpmarkerx.getYPos() == beginy) {
								candraw = false;
								break;
							}
						}

						if (candraw) {
							HighLowMarker marker = new HighLowMarker();

							marker.update(markersize, beginy,
									TaChartFragment.getSizeWidth(), Color.YELLOW,
									dataList2.indexOf(bar2), true, allBars.indexOf(bar2));

							tmpmarkers.add(marker);
						}
					}

					if (TrendLoader.lowPoints.contains((int) bar2.getDate())) { // add low point
						candraw = true;
						markersize = dataList2.indexOf(bar2) * TaChartFragment.getSizeWidth();

						float beginy = 0;

						// A low marker sits on the bottom of the candle body.
						if (bar2.getClose() < bar2.getOpen()) { // this is down day
							beginy = (float) (sizeHeight - (sizeHeight
									* (bar2.getClose() - minPrice) / range));
						} else { // this is up day
							beginy = (float) (sizeHeight - (sizeHeight
									* (bar2.getOpen() - minPrice) / range));
						}

						Iterator<HighLowMarker> markercanchart = markers
								.iterator();

						while (markercanchart.hasNext()) {

							HighLowMarker tmpmarkerx = markercanchart.next();

							if (tmpmarkerx.getXPos() == markersize
									&& tmpmarkerx.getYPos() == beginy) {
								candraw = false;
								break;
							}
						}

						if (candraw) {
							HighLowMarker marker = new HighLowMarker();

							marker.update(markersize, beginy,
									TaChartFragment.getSizeWidth(), markercolor3,
									dataList2.indexOf(bar2), false, allBars.indexOf(bar2));

							tmpmarkers.add(marker);
						}
					}
				}

				markers = tmpmarkers;

				boolean isvalidheight = true;

				boolean no_line_within_range = true;

				// isvalidheight turns false if any high-point line exists, and
				// no_line_within_range turns false if any other line exists.
				for (int pos = 0; pos < chart.trendChart.lines.size(); pos++) {

					if (chart.trendChart.lines.get(pos).isHighPointLine()) {
						isvalidheight = false;
					} else if (!chart.trendChart.lines.get(pos).isHighPointLine()) {
						no_line_within_range = false;
					}
				}

				// Removes from a copy while indexing the original, so removals do not shift pos1.
				List<HighLowMarker> rmarkers = new ArrayList<HighLowMarker>(
						markers);

				// Drop high markers when a high point line exists, low markers when a low point line exists
				for (int pos1 = 0; pos1 < markers.size(); pos1++) {

					HighLowMarker temp = markers.get(pos1);

					if ((!isvalidheight && temp.isHigh())
							|| (!no_line_within_range && !temp.isHigh())) {

						rmarkers.remove(temp);
					}
				}

				markers = rmarkers;

				for (HighLowMarker temp : markers) {

					if (temp.isSelected()) {

						if (TabFragment.dayNightFlag == true) {
							fillPaint2.setColor(Color.WHITE);
						} else {
							fillPaint2.setColor(Color.parseColor("#4d4d4d"));
						}
					} else {
						fillPaint2.setColor(temp.getColor2());
					}

					// Fill first, then the black outline. x adds leftPadding and sizeWidth and
					// subtracts the scrolled width, e.g. x 60, padding 10, sizeWidth 3, startIndex
					// 5, bar width 6 gives 43.
					canvas.drawCircle(
							temp.getXPos() + leftPadding + sizeWidth
									- startIndex * TaChartFragment.getSizeWidth(),
							temp.getYPos(), temp.getRadius(), fillPaint2);
					canvas.drawCircle(
							temp.getXPos() + leftPadding + sizeWidth
									- startIndex * TaChartFragment.getSizeWidth(),
							temp.getYPos(), temp.getRadius(), strokePaint);
				}

				chart.trendChart.refresh();
			}
		}

		// Periods with trends disabled still get the markers above but no trend lines.
		if (chart.getPeriod().isIntraday()) {
			return false;
		}

		// Clear all markers when it is moved
		if ((isMarkerMoved())) {
			markers.clear();

			if (chart.actionMode == trendlinechart.HighLowMode.System_Support) {
				if(TabFragment.chartFullScreen && !TabFragment.showNews){
					chart.trendChart.lines.clear();
				}
				else{
					chart.trendChart.clearUnfinishedPower();
				}
			}
			
			chart.trendChart.gainList.clear();
			this.invalidate();
		}

		// System trend lines calculation
		if (chart.actionMode == trendlinechart.HighLowMode.System_Support) {
			List<Trend> tlist = TrendLoader.trends;

			if (tlist.size() > 0) {

				xaarray.clear();
				yaarray.clear();
				baridx.clear();
				xbarray.clear();
				ybarray.clear();
				ybaridx.clear();
				float tmptotalx1 = 0;
				float tmptotaly1 = 0;
				float tmptotalx2 = 0;
				float tmptotaly2 = 0;
				float tmptotalx3 = 0;
				float tmptotaly3 = 0;
				float tmptotalx4 = 0;
				float tmptotaly4 = 0;

				short first_index = 0;
				boolean found = false;

				if (lastItem != null) {
					first_index = lastItem.getDate();
				}

				// A trend segment starting exactly at the first visible bar
				for (Trend tmp : tlist) {

					int pos = tlist.indexOf(tmp) + 1;
					int next;

					if (pos < tlist.size()) {
						next = tlist.get(pos).getDate();
					} else {
						// The last trend point runs up to lastItem's date, or to 0 when lastItem
						// is null.
						next = first_index;
					}

					PriceBar begbar1 = barList.get(0);
					PriceBar endbar1 = barList.get(barList.size() - 1);

					// Matches when the segment starts on the first visible bar and the last
					// visible bar is at or before the next point's date.
					if (begbar1.getDate() == tmp.getDate()
							&& (tmp.getDate() < endbar1.getDate())
							&& (endbar1.getDate() <= next)) {
						int last_index = 0;
						int sub = 0;
						int end = 0;

						int beg = allBars.indexOf(begbar1);
						baridx.add(beg);
						ybaridx.add(beg);

						tmptotalx1 = dataList2.indexOf(begbar1) * TaChartFragment.getSizeWidth();
						tmptotaly1 = (float) (sizeHeight - (sizeHeight
																	* (tmp.getUpperStart() - minPrice) / range));

						xaarray.add(tmptotalx1);
						yaarray.add(tmptotaly1);

						tmptotaly2 = (float) (sizeHeight - (sizeHeight
																	* (tmp.getLowerStart() - minPrice) / range));

						xbarray.add(tmptotalx1);
						ybarray.add(tmptotaly2);

						// Finds indexes in allBars by date. The last match wins, and a date that
						// is not found leaves the index at 0.
						for (int k = 0; k < allBars.size(); k++) {
							short date = allBars.get(k).getDate();

							if (date == tmp.getDate()) {
								sub = k;
							}

							if (date == endbar1.getDate()) {
								end = k;
							}

							if (date == next) {
								last_index = k;
							}
						}

						// Linear interpolation along the segment, e.g. start 10, end 16, span 6
						// bars, position 3 gives 13. A zero span gives an infinite or NaN float.
						float xspan = last_index - sub;
						float xpos = end - sub;
						float b3 = (tmp.getUpperEnd() - tmp.getUpperStart())
								/ xspan * xpos + tmp.getUpperStart();

						float c3 = (tmp.getLowerEnd() - tmp.getLowerStart())
								/ xspan * xpos + tmp.getLowerStart();

						tmptotalx3 = dataList2.indexOf(endbar1) * TaChartFragment.getSizeWidth();
						tmptotaly3 = (float) (sizeHeight - (sizeHeight * (b3 - minPrice) / range));
						tmptotaly4 = (float) (sizeHeight - (sizeHeight * (c3 - minPrice) / range));

						xaarray.add(tmptotalx3);
						yaarray.add(tmptotaly3);

						xbarray.add(tmptotalx3);
						ybarray.add(tmptotaly4);

						baridx.add(end);
						ybaridx.add(end);

						found = true;
						break;
					}
				} // end tlist for loop

				// Otherwise, the visible bars lie inside a trend segment
				if (!found) {

					int point_sub = 0;
					int point_end = 0;
					int endbar_end = 0;
					int tmpend = 0;

					for (int i = 0; i < tlist.size(); i++) {
						Trend tmp2 = tlist.get(i);
						int next2;

						if (i + 1 < tlist.size()) {
							next2 = tlist.get(i + 1).getDate();
						} else {
							next2 = first_index;
						}

						PriceBar begbar2 = barList.get(0);
						PriceBar endbar2 = barList.get(barList.size() - 1);

						// Matches when the segment starts before the first visible bar and the
						// whole visible range ends by the next point's date.
						if ((tmp2.getDate() < begbar2.getDate())
								&& (begbar2.getDate() < next2)
								&& (tmp2.getDate() < endbar2.getDate())
								&& (endbar2.getDate() <= next2)) {

							for (int k = 0; k < allBars.size(); k++) {
								short date = allBars.get(k).getDate();

								if (date == tmp2.getDate()) {
									point_sub = k;
								}

								if (date == begbar2.getDate()) {
									point_end = k;
								}

								if (date == endbar2.getDate()) {
									endbar_end = k;
								}

								if (date == next2) {
									tmpend = k;
								}
							}

							int most_left = TrendLoader.getEndPoint();
							// If the first trend point's date was not found, the segment is taken
							// to start most_left bars before the first loaded bar.
							if (point_sub == 0 && i == 0 && most_left > 0) {
								point_sub = -most_left;
							}

							float xspan = tmpend - point_sub;
							float xpos = point_end - point_sub;
							float b2 = (tmp2.getUpperEnd() - tmp2.getUpperStart())
									/ xspan * xpos + tmp2.getUpperStart();

							float c2 = (tmp2.getLowerEnd() - tmp2.getLowerStart())
									/ xspan * xpos + tmp2.getLowerStart();

							baridx.add(point_end);
							ybaridx.add(point_end);

							int k2 = dataList2.indexOf(begbar2);
							tmptotalx2 = k2 * TaChartFragment.getSizeWidth();
							tmptotaly1 = (float) (sizeHeight - (sizeHeight * (b2 - minPrice) / range));

							xaarray.add(tmptotalx2);
							yaarray.add(tmptotaly1);

							tmptotaly2 = (float) (sizeHeight - (sizeHeight
																		* (c2 - minPrice) / range));

							xbarray.add(tmptotalx2);
							ybarray.add(tmptotaly2);

							float xend = endbar_end - point_sub;
							float b3 = (tmp2.getUpperEnd() - tmp2.getUpperStart())
									/ xspan * xend + tmp2.getUpperStart();

							float c3 = (tmp2.getLowerEnd() - tmp2.getLowerStart())
									/ xspan * xend + tmp2.getLowerStart();

							// The right end x assumes the visible bars are consecutive in
							// dataList2, starting at k2.
							tmptotalx4 = (k2 + barList.size() - 1)
									* TaChartFragment.getSizeWidth();
							
							tmptotaly3 = (float) (sizeHeight - (sizeHeight * (b3 - minPrice) / range));
							
							tmptotaly4 = (float) (sizeHeight - (sizeHeight * (c3 - minPrice) / range));

							xaarray.add(tmptotalx4);
							yaarray.add(tmptotaly3);

							xbarray.add(tmptotalx4);
							ybarray.add(tmptotaly4);

							baridx.add(endbar_end);
							ybaridx.add(endbar_end);
						}
					} // end tlist for loop

				}

			} // end tlist

			if (addPoint) {
				// The first bound goes as id 0 and the second as id 3; each pair of lists must
				// stay the same length.
				chart.trendChart.calculateTrendLines(0, xaarray, yaarray,
						baridx, barList, dataList2);
				chart.trendChart.calculateTrendLines(3, xbarray, ybarray,
						ybaridx, barList, dataList2);
			}

			// On a normal call both lines need two points to return true. On first loading, either
			// one is enough.
			if (xaarray.size() > 1 && ybaridx.size() > 1 && !isfirstLoading) {
				return true;
			} else if ((xaarray.size() > 1 || ybaridx.size() > 1) && isfirstLoading) {
				return true;
			}
		}
		return false;
	}
    double[] redPrices;
    double[] bluePrices;
    double[] greenPrices;
    double[] yellowPrices;
    double[] purplePrices;
    double[] priceValues;
    double[][] priceTable;
    double[][] indicatorTable;

    /**
     * Finds the pivot highs and lows of the given bars, draws the high/low markers and, in
     * support mode, fits the resistance and support lines through them.
     */
    private ValueIndex drawTrendLines2(Canvas canvas, List<PriceBar> barList, boolean pairMode,
                                       boolean allowDraw) {
        // Every early exit returns null: a block flag is set, isTrendProduct is false, or there
        // are no bars. Callers must handle null.
        if (TabFragment.blockFlagA || TabFragment.blockFlagB) {
            return null;
        }
        if (!Quadetec.isTrendProduct()) {
            return null;
        }
        if (barList.size() == 0) {
            return null;
        }
        // Full-screen auto-range, or future mode on the period stored for the default portfolio
        // item, requires loadLines2 to succeed; otherwise null is returned before anything is
        // drawn.
        if ((autoRange && TabFragment.chartFullScreen)
                || (TabFragment.futureMode && TaChartFragment.period.equals(Period.valueOf(PreferenceStore
                .getInstance(Quadetec.appContext()).getPeriodName(PortfolioManager.getDefaultItem()))))) {
            this.chart.titleText.setVisibility(View.VISIBLE);
            if (!this.chart.trendChart.loadLines2()) {
                return null;
            }
            if (TabFragment.chartFullScreen && TaChartFragment.actionMode == trendlinechart.HighLowMode.SetHighLowPoint) {
                this.chart.chartLayout2.setVisibility(View.INVISIBLE);
                this.chart.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tachart_Q98_action_textsize_us_small));
                this.chart.titleText.setText(R.string.Q98K_LBCS_channel_highlow_tips);
                this.chart.setActionButtonsEnabled(false);
            }
        }
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        // Price span for mapping prices to y pixels, which grow downward: y = chartHeight - (price
        // - minValue) * chartHeight / span. With chartHeight 200, minValue 10, maxValue 20 and
        // price 15, y = 100; maxValue maps to 0 and minValue to 200. If maxValue equals minValue,
        // the double division yields an infinite or NaN y.
        double lowLevelHigh = maxValue - minValue;
        float chartHeight = getHeight() - 16;
        // Half a candle width, added so markers sit on the candle centre.
        float halfCandleWidth = TaChartFragment.getSizeWidth() / 2.0f;
        Color.parseColor("#87CEFA");
        strokePaint.setStrokeWidth(3.0f);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.BLACK);
        // The scans work on a copy, so the caller's list is not changed.
        List<PriceBar> priceBarList = new ArrayList<>(barList);
        // Pending edit: markers and lines are cleared, and the flag is reset so this runs only on
        // the first draw after it is set.
        if (trendlinechart.editing2) {
            markers.clear();
            if (!TabFragment.chartFullScreen || TabFragment.showNews) {
                this.chart.trendChart.clearUnfinishedPower();
            } else {
                this.chart.trendChart.lines.clear();
            }
            trendlinechart.editing2 = false;
        }
        // Pivot window size, reset on each call because the retry pass lowers it to 2.
        this.lineCount = 4;
        List<Float> highXs = new ArrayList<>();
        List<Float> highYs = new ArrayList<>();
        List<Integer> highIndices = new ArrayList<>();
        List<Float> lowXs = new ArrayList<>();
        List<Float> lowYs = new ArrayList<>();
        List<Integer> lowIndices = new ArrayList<>();
        float referencePrice = 0.0f;
        int minGap = 5;
        int usedGap;

        // At most two passes run. The first uses a four-bar window and a five-bar gap. If it ends
        // with fewer than two highs or two lows, the lists are rebuilt from scratch with a two-bar
        // window and a two-bar gap. minGap is set to 2 before the loop tests again, so usedGap is
        // 2 on every exit path. lineCount also stays 2 until the next call resets it.
        while (true) {
            if (highIndices.size() >= 2 && lowIndices.size() >= 2) {
                usedGap = minGap;
                break;
            }
            List<Float> highX = new ArrayList<>();
            List<Float> highY = new ArrayList<>();
            List<Float> lowX = new ArrayList<>();
            List<Float> lowY = new ArrayList<>();
            List<Integer> highIdx = new ArrayList<>();
            List<Integer> lowIdx = new ArrayList<>();
            List<Float> highXR = new ArrayList<>();
            List<Float> highYR = new ArrayList<>();
            List<Float> lowXR = new ArrayList<>();
            List<Float> lowYR = new ArrayList<>();
            List<Integer> highIdxR = new ArrayList<>();
            List<Integer> lowIdxR = new ArrayList<>();

            // Pivot highs, scanning forward
            for (int i = 0; i < priceBarList.size(); i++) {
                PriceBar bar = priceBarList.get(i);
                float price;
                // Highs use the body top (close on up bars, open otherwise), or always the close
                // when closeBased is set. Rounding to three decimals makes prices that differ only
                // beyond that compare equal: 12.3456 becomes 12.346. The y position below is
                // computed from the unrounded price.
                if (!(bar.getClose() > bar.getOpen()) && !closeBased) {
                    price = Math.round(bar.getOpen() * 1000.0f) / 1000.0f;
                } else {
                    price = Math.round(bar.getClose() * 1000.0f) / 1000.0f;
                }
                if (i == 0) {
                    // referencePrice restarts at the first bar's price. After that it moves only
                    // when a pivot is confirmed, whether or not the gap filter keeps it. Later
                    // candidates must top it, so this scan collects highs that rise from left to
                    // right. A single bar yields no pivot, since it cannot beat itself and has no
                    // neighbours.
                    referencePrice = price;
                }
                // The last bar has no bars after it to test, so it counts as a high whenever it
                // tops the reference. The scan ends once it is added.
                if (i == priceBarList.size() - 1 && price > referencePrice) {
                    // x comes from the bar's position in dataList2 times the bar width, while the
                    // stored index is its position in allBars. If the bar is absent from
                    // dataList2, indexOf returns -1 and x lands one bar width left of zero.
                    float xPos = (float) dataList2.indexOf(bar) * TaChartFragment.getSizeWidth();
                    float yPos;
                    if (!(bar.getClose() > bar.getOpen()) && !closeBased) {
                        yPos = (float) (chartHeight - (bar.getOpen() - minValue) * chartHeight / lowLevelHigh);
                    } else {
                        yPos = (float) (chartHeight - (bar.getClose() - minValue) * chartHeight / lowLevelHigh);
                    }
                    boolean add;
                    // Stored indices are positions in allBars. When the previous kept high lies
                    // within minGap bars before this one (previous + minGap >= index), only the
                    // higher of the two stays. A smaller y is higher on screen, so the new bar
                    // replaces the old one when its y is not larger, and is dropped otherwise.
                    // With minGap 5, a high at 40 competes with one at 44 but not with one at 46.
                    if (enableSupportFilter && highIdx.size() != 0
                            && highIdx.get(highIdx.size() - 1) + minGap >= allBars.indexOf(bar)) {
                        if (!(highY.get(highY.size() - 1) >= yPos)) {
                            add = false;
                        } else {
                            highIdx.remove(highIdx.size() - 1);
                            highX.remove(highX.size() - 1);
                            highY.remove(highY.size() - 1);
                            add = true;
                        }
                    } else {
                        add = true;
                    }
                    if (add) {
                        highIdx.add(allBars.indexOf(bar));
                        highX.add(xPos);
                        highY.add(yPos);
                        break;
                    }
                } else if (price > referencePrice || i == 0) {
                    // A candidate becomes a pivot high only if it is strictly above each of the
                    // next lineCount - 1 bars, and it is confirmed when j reaches reachable - 1.
                    // With lineCount 4 and i = 10 it must beat bars 11, 12 and 13. When fewer than
                    // lineCount bars follow, it must beat all that remain: with 20 bars and i =
                    // 17, that is bars 18 and 19.
                    int reachable = this.lineCount + i;
                    if (priceBarList.size() - 1 - i < this.lineCount) {
                        reachable = priceBarList.size();
                    }
                    for (int j = i + 1; j < reachable && j < priceBarList.size(); j++) {
                        PriceBar neighbor = priceBarList.get(j);
                        float neighborPrice;
                        if (!(neighbor.getClose() > neighbor.getOpen()) && !closeBased) {
                            neighborPrice = Math.round(neighbor.getOpen() * 1000.0f) / 1000.0f;
                        } else {
                            neighborPrice = Math.round(neighbor.getClose() * 1000.0f) / 1000.0f;
                        }
                        if (neighborPrice >= price) {
                            break;
                        }
                        if (price > neighborPrice && j == reachable - 1) {
                            float xPos = (float) dataList2.indexOf(bar) * TaChartFragment.getSizeWidth();
                            float yPos;
                            if (!(bar.getClose() > bar.getOpen()) && !closeBased) {
                                yPos = (float) (chartHeight - (bar.getOpen() - minValue) * chartHeight / lowLevelHigh);
                            } else {
                                yPos = (float) (chartHeight - (bar.getClose() - minValue) * chartHeight / lowLevelHigh);
                            }
                            boolean add;
                            if (enableSupportFilter && highIdx.size() != 0
                                    && highIdx.get(highIdx.size() - 1) + minGap >= allBars.indexOf(bar)) {
                                if (!(highY.get(highY.size() - 1) >= yPos)) {
                                    add = false;
                                } else {
                                    highIdx.remove(highIdx.size() - 1);
                                    highX.remove(highX.size() - 1);
                                    highY.remove(highY.size() - 1);
                                    add = true;
                                }
                            } else {
                                add = true;
                            }
                            if (add) {
                                highIdx.add(allBars.indexOf(bar));
                                highX.add(xPos);
                                highY.add(yPos);
                                referencePrice = price;
                                break;
                            }
                            // Reached only when the gap filter drops the candidate; the reference
                            // still moves to its price.
                            referencePrice = price;
                        }
                    }
                }
            }
            allBars.indexOf(priceBarList.get(priceBarList.size() / 2));
            // Pivot lows, scanning forward
            for (int i = 0; i < priceBarList.size(); i++) {
                PriceBar bar = priceBarList.get(i);
                float price;
                // Lows use the body bottom (close on down bars, open otherwise), or the close when
                // closeBased is set. The scan mirrors the highs, so lows fall from left to right,
                // and the gap filter keeps the lower point, the larger y.
                if (!(bar.getClose() < bar.getOpen()) && !closeBased) {
                    price = Math.round(bar.getOpen() * 1000.0f) / 1000.0f;
                } else {
                    price = Math.round(bar.getClose() * 1000.0f) / 1000.0f;
                }
                if (i == 0) {
                    referencePrice = price;
                }
                if (i == priceBarList.size() - 1 && price < referencePrice) {
                    fillPaint2.setColor(Color.GREEN);
                    float xPos = (float) dataList2.indexOf(bar) * TaChartFragment.getSizeWidth();
                    float yPos;
                    if (!(bar.getClose() < bar.getOpen()) && !closeBased) {
                        yPos = (float) (chartHeight - (bar.getOpen() - minValue) * chartHeight / lowLevelHigh);
                    } else {
                        yPos = (float) (chartHeight - (bar.getClose() - minValue) * chartHeight / lowLevelHigh);
                    }
                    boolean add;
                    if (enableSupportFilter && lowIdx.size() != 0
                            && lowIdx.get(lowIdx.size() - 1) + minGap >= allBars.indexOf(bar)) {
                        if (!(lowY.get(lowY.size() - 1) <= yPos)) {
                            add = false;
                        } else {
                            lowIdx.remove(lowIdx.size() - 1);
                            lowX.remove(lowX.size() - 1);
                            lowY.remove(lowY.size() - 1);
                            add = true;
                        }
                    } else {
                        add = true;
                    }
                    if (add) {
                        lowX.add(xPos);
                        lowY.add(yPos);
                        lowIdx.add(allBars.indexOf(bar));
                        break;
                    }
                } else if (price < referencePrice || i == 0) {
                    int reachable = this.lineCount + i;
                    if (priceBarList.size() - 1 - i < this.lineCount) {
                        reachable = priceBarList.size();
                    }
                    for (int j = i + 1; j < reachable && j < priceBarList.size(); j++) {
                        PriceBar neighbor = priceBarList.get(j);
                        float neighborPrice;
                        if (!(neighbor.getClose() < neighbor.getOpen()) && !closeBased) {
                            neighborPrice = Math.round(neighbor.getOpen() * 1000.0f) / 1000.0f;
                        } else {
                            neighborPrice = Math.round(neighbor.getClose() * 1000.0f) / 1000.0f;
                        }
                        if (neighborPrice <= price) {
                            break;
                        }
                        if (price < neighborPrice && j == reachable - 1) {
                            fillPaint2.setColor(Color.GREEN);
                            float xPos = (float) dataList2.indexOf(bar) * TaChartFragment.getSizeWidth();
                            float yPos;
                            if (!(bar.getClose() < bar.getOpen()) && !closeBased) {
                                yPos = (float) (chartHeight - (bar.getOpen() - minValue) * chartHeight / lowLevelHigh);
                            } else {
                                yPos = (float) (chartHeight - (bar.getClose() - minValue) * chartHeight / lowLevelHigh);
                            }
                            boolean add;
                            if (enableSupportFilter && lowIdx.size() != 0
                                    && lowIdx.get(lowIdx.size() - 1) + minGap >= allBars.indexOf(bar)) {
                                if (!(lowY.get(lowY.size() - 1) <= yPos)) {
                                    add = false;
                                } else {
                                    lowIdx.remove(lowIdx.size() - 1);
                                    lowX.remove(lowX.size() - 1);
                                    lowY.remove(lowY.size() - 1);
                                    add = true;
                                }
                            } else {
                                add = true;
                            }
                            if (add) {
                                lowX.add(xPos);
                                lowY.add(yPos);
                                lowIdx.add(allBars.indexOf(bar));
                                referencePrice = price;
                                break;
                            }
                            referencePrice = price;
                        }
                    }
                }
            }
            // Pivot highs, scanning backward
            for (int i = priceBarList.size() - 1; i >= 0; i--) {
                PriceBar bar = priceBarList.get(i);
                float price;
                if (!(bar.getClose() > bar.getOpen()) && !closeBased) {
                    price = Math.round(bar.getOpen() * 1000.0f) / 1000.0f;
                } else {
                    price = Math.round(bar.getClose() * 1000.0f) / 1000.0f;
                }
                if (i == priceBarList.size() - 1) {
                    referencePrice = price;
                }
                // Bar 0 has no earlier bars to test, so it counts whenever it tops the reference.
                if (i == 0 && price > referencePrice) {
                    float xPos = (float) dataList2.indexOf(bar) * TaChartFragment.getSizeWidth();
                    float yPos;
                    if (!(bar.getClose() > bar.getOpen()) && !closeBased) {
                        yPos = (float) (chartHeight - (bar.getOpen() - minValue) * chartHeight / lowLevelHigh);
                    } else {
                        yPos = (float) (chartHeight - (bar.getClose() - minValue) * chartHeight / lowLevelHigh);
                    }
                    boolean add;
                    if (enableSupportFilter && highIdxR.size() != 0
                            && highIdxR.get(highIdxR.size() - 1) - minGap <= allBars.indexOf(bar)) {
                        if (!(highYR.get(highYR.size() - 1) >= yPos)) {
                            add = false;
                        } else {
                            highIdxR.remove(highIdxR.size() - 1);
                            highXR.remove(highXR.size() - 1);
                            highYR.remove(highYR.size() - 1);
                            add = true;
                        }
                    } else {
                        add = true;
                    }
                    if (add) {
                        highIdxR.add(allBars.indexOf(bar));
                        highXR.add(xPos);
                        highYR.add(yPos);
                        break;
                    }
                } else if (price > referencePrice || i == priceBarList.size() - 1) {
                    // With lineCount 4 and i = 10, the candidate must beat bars 9, 8 and 7 and is
                    // confirmed at j == reachable. Near the start the window is clipped to bar 0.
                    int reachable = i - this.lineCount + 1;
                    if (i - this.lineCount + 1 < 0) {
                        reachable = 0;
                    }
                    for (int j = i - 1; j >= reachable && j >= 0; j--) {
                        PriceBar neighbor = priceBarList.get(j);
                        float neighborPrice;
                        if (!(neighbor.getClose() > neighbor.getOpen()) && !closeBased) {
                            neighborPrice = Math.round(neighbor.getOpen() * 1000.0f) / 1000.0f;
                        } else {
                            neighborPrice = Math.round(neighbor.getClose() * 1000.0f) / 1000.0f;
                        }
                        if (neighborPrice >= price) {
                            break;
                        }
                        if (price > neighborPrice && j == reachable) {
                            fillPaint2.setColor(Color.YELLOW);
                            float xPos = (float) dataList2.indexOf(bar) * TaChartFragment.getSizeWidth();
                            float yPos;
                            if (!(bar.getClose() > bar.getOpen()) && !closeBased) {
                                yPos = (float) (chartHeight - (bar.getOpen() - minValue) * chartHeight / lowLevelHigh);
                            } else {
                                yPos = (float) (chartHeight - (bar.getClose() - minValue) * chartHeight / lowLevelHigh);
                            }
                            boolean add;
                            if (enableSupportFilter && highIdxR.size() != 0
                                    && highIdxR.get(highIdxR.size() - 1) - minGap <= allBars.indexOf(bar)) {
                                if (!(highYR.get(highYR.size() - 1) >= yPos)) {
                                    add = false;
                                } else {
                                    highIdxR.remove(highIdxR.size() - 1);
                                    highXR.remove(highXR.size() - 1);
                                    highYR.remove(highYR.size() - 1);
                                    add = true;
                                }
                            } else {
                                add = true;
                            }
                            if (add) {
                                highIdxR.add(allBars.indexOf(bar));
                                highXR.add(xPos);
                                highYR.add(yPos);
                                referencePrice = price;
                                break;
                            }
                            referencePrice = price;
                        }
                    }
                }
            }
            // Pivot lows, scanning backward
            for (int i = priceBarList.size() - 1; i >= 0; i--) {
                PriceBar bar = priceBarList.get(i);
                float price;
                if (!(bar.getClose() < bar.getOpen()) && !closeBased) {
                    price = Math.round(bar.getOpen() * 1000.0f) / 1000.0f;
                } else {
                    price = Math.round(bar.getClose() * 1000.0f) / 1000.0f;
                }
                if (i == priceBarList.size() - 1) {
                    referencePrice = price;
                }
                if (i == 0 && price < referencePrice) {
                    float xPos = (float) dataList2.indexOf(bar) * TaChartFragment.getSizeWidth();
                    float yPos;
                    if (!(bar.getClose() < bar.getOpen()) && !closeBased) {
                        yPos = (float) (chartHeight - (bar.getOpen() - minValue) * chartHeight / lowLevelHigh);
                    } else {
                        yPos = (float) (chartHeight - (bar.getClose() - minValue) * chartHeight / lowLevelHigh);
                    }
                    boolean add;
                    if (enableSupportFilter && lowIdxR.size() != 0
                            && lowIdxR.get(lowIdxR.size() - 1) - minGap <= allBars.indexOf(bar)) {
                        if (!(lowYR.get(lowYR.size() - 1) <= yPos)) {
                            add = false;
                        } else {
                            lowIdxR.remove(lowIdxR.size() - 1);
                            lowXR.remove(lowXR.size() - 1);
                            lowYR.remove(lowYR.size() - 1);
                            add = true;
                        }
                    } else {
                        add = true;
                    }
                    if (add) {
                        lowXR.add(xPos);
                        lowYR.add(yPos);
                        lowIdxR.add(allBars.indexOf(bar));
                        break;
                    }
                } else if (price < referencePrice || i == priceBarList.size() - 1) {
                    int reachable = i - this.lineCount + 1;
                    if (i - this.lineCount + 1 < 0) {
                        reachable = 0;
                    }
                    for (int j = i - 1; j >= reachable; j--) {
                        PriceBar neighbor = priceBarList.get(j);
                        float neighborPrice;
                        if (!(neighbor.getClose() < neighbor.getOpen()) && !closeBased) {
                            neighborPrice = Math.round(neighbor.getOpen() * 1000.0f) / 1000.0f;
                        } else {
                            neighborPrice = Math.round(neighbor.getClose() * 1000.0f) / 1000.0f;
                        }
                        if (neighborPrice <= price) {
                            break;
                        }
                        if (price < neighborPrice && j == reachable) {
                            fillPaint2.setColor(Color.GREEN);
                            float xPos = (float) dataList2.indexOf(bar) * TaChartFragment.getSizeWidth();
                            float yPos;
                            if (!(bar.getClose() < bar.getOpen()) && !closeBased) {
                                yPos = (float) (chartHeight - (bar.getOpen() - minValue) * chartHeight / lowLevelHigh);
                            } else {
                                yPos = (float) (chartHeight - (bar.getClose() - minValue) * chartHeight / lowLevelHigh);
                            }
                            boolean add;
                            if (enableSupportFilter && lowIdxR.size() != 0
                                    && lowIdxR.get(lowIdxR.size() - 1) - minGap <= allBars.indexOf(bar)) {
                                if (!(lowYR.get(lowYR.size() - 1) <= yPos)) {
                                    add = false;
                                } else {
                                    lowIdxR.remove(lowIdxR.size() - 1);
                                    lowXR.remove(lowXR.size() - 1);
                                    lowYR.remove(lowYR.size() - 1);
                                    add = true;
                                }
                            } else {
                                add = true;
                            }
                            if (add) {
                                lowXR.add(xPos);
                                lowYR.add(yPos);
                                lowIdxR.add(allBars.indexOf(bar));
                                referencePrice = price;
                                break;
                            }
                            referencePrice = price;
                        }
                    }
                }
            }
            // Forward pivots come first, then each backward pivot whose allBars index is not
            // already present. The index, x and y lists stay parallel entry for entry, and every
            // later step relies on that.
            highXs = new ArrayList<>(highX);
            highYs = new ArrayList<>(highY);
            highIndices = new ArrayList<>(highIdx);
            lowXs = new ArrayList<>(lowX);
            lowYs = new ArrayList<>(lowY);
            lowIndices = new ArrayList<>(lowIdx);
            usedGap = minGap;
            for (int i = 0; i < highIdxR.size(); i++) {
                int index = highIdxR.get(i);
                if (!highIndices.contains(index)) {
                    highIndices.add(index);
                    highXs.add(highXR.get(i));
                    highYs.add(highYR.get(i));
                }
            }
            for (int i = 0; i < lowIdxR.size(); i++) {
                int index = lowIdxR.get(i);
                if (!lowIndices.contains(index)) {
                    lowIndices.add(index);
                    lowXs.add(lowXR.get(i));
                    lowYs.add(lowYR.get(i));
                }
            }
            // Retry once with a narrower window when too few pivots were found
            int scanWindow = this.lineCount;
            minGap = 2;
            if (scanWindow <= 2) {
                break;
            }
            this.lineCount = 2;
        }
        // Above 10 bars, each side needs a pivot both before and after the middle bar. A missing
        // side gets the last or the first bar appended. That bar is priced at its body top for
        // highs and its body bottom for lows, even when closeBased is set. With 21 bars the middle
        // is position 10, and a pivot exactly there counts for neither side.
        if (priceBarList.size() > 10) {
            int middleIndex = allBars.indexOf(priceBarList.get(priceBarList.size() / 2));
            boolean hasHighAfter = false;
            boolean hasHighBefore = false;
            for (int index : highIndices) {
                if (index > middleIndex) {
                    hasHighAfter = true;
                } else if (index < middleIndex) {
                    hasHighBefore = true;
                }
            }
            if (!hasHighAfter) {
                PriceBar lastBar = priceBarList.get(priceBarList.size() - 1);
                float xPos = (float) dataList2.indexOf(lastBar) * TaChartFragment.getSizeWidth();
                float yPos;
                if (lastBar.getClose() > lastBar.getOpen()) {
                    yPos = (float) (chartHeight - (lastBar.getClose() - minValue) * chartHeight / lowLevelHigh);
                } else {
                    yPos = (float) (chartHeight - (lastBar.getOpen() - minValue) * chartHeight / lowLevelHigh);
                }
                highXs.add(xPos);
                highYs.add(yPos);
                highIndices.add(allBars.indexOf(lastBar));
            }
            if (!hasHighBefore) {
                PriceBar firstBar = priceBarList.get(0);
                float xPos = (float) dataList2.indexOf(firstBar) * TaChartFragment.getSizeWidth();
                float yPos;
                if (firstBar.getClose() > firstBar.getOpen()) {
                    yPos = (float) (chartHeight - (firstBar.getClose() - minValue) * chartHeight / lowLevelHigh);
                } else {
                    yPos = (float) (chartHeight - (firstBar.getOpen() - minValue) * chartHeight / lowLevelHigh);
                }
                highXs.add(xPos);
                highYs.add(yPos);
                highIndices.add(allBars.indexOf(firstBar));
            }
            boolean hasLowAfter = false;
            boolean hasLowBefore = false;
            for (int index : lowIndices) {
                if (index > middleIndex) {
                    hasLowAfter = true;
                } else if (index < middleIndex) {
                    hasLowBefore = true;
                }
            }
            if (!hasLowAfter) {
                PriceBar lastBar = priceBarList.get(priceBarList.size() - 1);
                float xPos = (float) dataList2.indexOf(lastBar) * TaChartFragment.getSizeWidth();
                float yPos;
                if (lastBar.getClose() < lastBar.getOpen()) {
                    yPos = (float) (chartHeight - (lastBar.getClose() - minValue) * chartHeight / lowLevelHigh);
                } else {
                    yPos = (float) (chartHeight - (lastBar.getOpen() - minValue) * chartHeight / lowLevelHigh);
                }
                lowXs.add(xPos);
                lowYs.add(yPos);
                lowIndices.add(allBars.indexOf(lastBar));
            }
            if (!hasLowBefore) {
                PriceBar firstBar = priceBarList.get(0);
                float xPos = (float) dataList2.indexOf(firstBar) * TaChartFragment.getSizeWidth();
                float yPos;
                if (firstBar.getClose() < firstBar.getOpen()) {
                    yPos = (float) (chartHeight - (firstBar.getClose() - minValue) * chartHeight / lowLevelHigh);
                } else {
                    yPos = (float) (chartHeight - (firstBar.getOpen() - minValue) * chartHeight / lowLevelHigh);
                }
                lowXs.add(xPos);
                lowYs.add(yPos);
                lowIndices.add(allBars.indexOf(firstBar));
            }
        }
        // In full-screen System_Support mode without news, markers are skipped even when allowDraw
        // is true. Line drawing below still follows allowDraw.
        boolean drawMarkers;
        if (TabFragment.chartFullScreen && !TabFragment.showNews
                && TaChartFragment.actionMode.equals(trendlinechart.HighLowMode.System_Support)) {
            drawMarkers = false;
        } else {
            drawMarkers = allowDraw;
        }
        if (drawMarkers) {
            calculator.markLocalExtremes(priceBarList);
        }
        if (TaChartFragment.actionMode == trendlinechart.HighLowMode.SetHighLowPoint && trendlinechart.altDrawMode
                && trendlinechart.completed && drawMarkers) {
            // With no lines, both flags stay true and no marker is removed. When any line is
            // locked, visible markers are removed; when any line is unlocked, hidden ones are
            // removed. With a mix of locked and unlocked lines, every marker goes.
            boolean allLocked = true;
            boolean noneLocked = true;
            for (int i = 0; i < this.chart.trendChart.lines.size(); i++) {
                if (this.chart.trendChart.lines.get(i).isLocked()) {
                    noneLocked = false;
                } else if (!this.chart.trendChart.lines.get(i).isLocked()) {
                    allLocked = false;
                }
            }
            List<HighLowMarker> shownMarkers = new ArrayList<>(markers);
            for (int i = 0; i < markers.size(); i++) {
                HighLowMarker marker = markers.get(i);
                if ((!noneLocked && marker.isVisible()) || (!allLocked && !marker.isVisible())) {
                    shownMarkers.remove(marker);
                }
            }
            // Two markers whose y values agree to two decimals and whose getShape values differ by
            // at most 5 are cut down to the one with the smaller getShape. For shapes 12 and 15 at
            // y 100.004 and 100.001, the one with 15 goes; on equal shapes the later one goes. The
            // loops walk a snapshot, so removals do not shift indices, and removing a marker twice
            // has no effect.
            if (enableDedupe) {
                // Drop markers at the same price that lie close together
                List<HighLowMarker> candidates = new ArrayList<>(shownMarkers);
                for (int i = 0; i < candidates.size() - 1; i++) {
                    for (int j = i + 1; j < candidates.size(); j++) {
                        double firstY = Math.round(candidates.get(i).getYPos() * 100.0);
                        double secondY = Math.round(candidates.get(j).getYPos() * 100.0);
                        if ((float) (firstY / 100.0) == (float) (secondY / 100.0)) {
                            int firstShape = candidates.get(i).getShape();
                            int secondShape = candidates.get(j).getShape();
                            if (Math.abs(firstShape - secondShape) <= 5) {
                                if (firstShape > secondShape) {
                                    shownMarkers.remove(candidates.get(i));
                                } else {
                                    shownMarkers.remove(candidates.get(j));
                                }
                            }
                        }
                    }
                }
            }
            // The field takes the filtered list, so filtered markers are gone for later calls too.
            markers = new ArrayList<>(shownMarkers);
            // Each marker is filled, then outlined in black with the stroke paint. x is shifted
            // into the visible window as xPos + leftPadding + halfCandleWidth - startIndex * bar
            // width, e.g. 300 + 10 + 4 - 20 * 6 = 194.
            for (HighLowMarker dotPoint : markers) {
                if (dotPoint.isSelected()) {
                    if (TabFragment.dayNightFlag) {
                        fillPaint2.setColor(Color.WHITE);
                    } else {
                        fillPaint2.setColor(Color.parseColor("#4d4d4d"));
                    }
                } else {
                    fillPaint2.setColor(dotPoint.getColor2());
                }
                canvas.drawCircle(dotPoint.getXPos() + leftPadding + halfCandleWidth - startIndex * TaChartFragment.getSizeWidth(),
                        dotPoint.getYPos(), dotPoint.getRadius(), fillPaint2);
                canvas.drawCircle(dotPoint.getXPos() + leftPadding + halfCandleWidth - startIndex * TaChartFragment.getSizeWidth(),
                        dotPoint.getYPos(), dotPoint.getRadius(), strokePaint);
            }
            this.chart.trendChart.refresh();
        }
        // Intraday periods stop after the markers and never get trend lines.
        if (this.chart.getPeriod().isIntraday()) {
            return null;
        }
        // A moved marker discards the markers, the gain list and, in System_Support mode, the
        // lines. isLoaded is set, a redraw is requested, and no anchor is returned this time.
        if (drawMarkers && isMarkerMoved()) {
            markers.clear();
            if (TaChartFragment.actionMode == trendlinechart.HighLowMode.System_Support) {
                if (!TabFragment.chartFullScreen || TabFragment.showNews) {
                    this.chart.trendChart.clearUnfinishedPower();
                } else {
                    this.chart.trendChart.lines.clear();
                }
            }
            this.chart.trendChart.gainList.clear();
            this.isLoaded = true;
            invalidate();
            return null;
        }
        // Trend lines need more than one pivot high and more than one pivot low; otherwise both
        // lines stay null.
        if (TaChartFragment.actionMode == trendlinechart.HighLowMode.System_Support) {
            trendlinechart.ChartLine lowLine;
            trendlinechart.ChartLine highLine;
            if (highIndices.size() > 1 && lowIndices.size() > 1) {
                if (enableSupportFilter) {
                    // Points are packed as index, x, y tuples so the three stay together through
                    // sorting.
                    List<Object[]> highPoints = new ArrayList<>();
                    List<Object[]> lowPoints = new ArrayList<>();
                    for (int i = 0; i < highIndices.size(); i++) {
                        highPoints.add(new Object[]{highIndices.get(i), highXs.get(i), highYs.get(i)});
                    }
                    for (int i = 0; i < lowIndices.size(); i++) {
                        lowPoints.add(new Object[]{lowIndices.get(i), lowXs.get(i), lowYs.get(i)});
                    }
                    Collections.sort(highPoints, (first, second) -> compareFirstInt(first, second));
                    Collections.sort(lowPoints, (first, second) -> compareFirstIndex(first, second));
                    highIndices = new ArrayList<>();
                    highXs = new ArrayList<>();
                    highYs = new ArrayList<>();
                    lowIndices = new ArrayList<>();
                    lowXs = new ArrayList<>();
                    lowYs = new ArrayList<>();
                    // A point competes with the previous kept one when previous + usedGap > index,
                    // strictly, unlike the >= used in the scans. With usedGap 2, a kept 30
                    // competes with 31 but not with 32. The higher high (smaller y) wins, the new
                    // one on a tie.
                    for (Object[] point : highPoints) {
                        boolean add;
                        if (highIndices.size() > 0
                                && highIndices.get(highIndices.size() - 1) + usedGap > (Integer) point[0]) {
                            if (!(highYs.get(highYs.size() - 1) >= (Float) point[2])) {
                                add = false;
                            } else {
                                highIndices.remove(highIndices.size() - 1);
                                highXs.remove(highXs.size() - 1);
                                highYs.remove(highYs.size() - 1);
                                add = true;
                            }
                        } else {
                            add = true;
                        }
                        if (add) {
                            highIndices.add((Integer) point[0]);
                            highXs.add((Float) point[1]);
                            highYs.add((Float) point[2]);
                        }
                    }
                    // For lows the larger y wins, the new one on a tie.
                    for (Object[] point : lowPoints) {
                        boolean add;
                        if (lowIndices.size() > 0
                                && lowIndices.get(lowIndices.size() - 1) + usedGap > (Integer) point[0]) {
                            if (!(lowYs.get(lowYs.size() - 1) <= (Float) point[2])) {
                                add = false;
                            } else {
                                lowIndices.remove(lowIndices.size() - 1);
                                lowXs.remove(lowXs.size() - 1);
                                lowYs.remove(lowYs.size() - 1);
                                add = true;
                            }
                        } else {
                            add = true;
                        }
                        if (add) {
                            lowIndices.add((Integer) point[0]);
                            lowXs.add((Float) point[1]);
                            lowYs.add((Float) point[2]);
                        }
                    }
                }
                if (enableSupportLines) {
                    ArrayList highTrendLines;
                    ArrayList lowTrendLines;
                    List bestPair;
                    // Without pairMode, a pair is sought only when both sides produced lines. In
                    // pairMode both lists are first sorted ascending by getExtraValue, so index 0
                    // holds the smallest value.
                    if (!pairMode) {
                        highTrendLines = buildTrendLines(highXs, highYs, highIndices, barList, true, false);
                        lowTrendLines = buildTrendLines(lowXs, lowYs, lowIndices, barList, false, false);
                        if (highTrendLines.size() != 0 && lowTrendLines.size() != 0) {
                            bestPair = findBestTrendPair(highTrendLines, lowTrendLines, barList, true);
                        } else {
                            bestPair = null;
                        }
                    } else {
                        highTrendLines = buildTrendLines(highXs, highYs, highIndices, barList, true, true);
                        lowTrendLines = buildTrendLines(lowXs, lowYs, lowIndices, barList, false, true);
                        Collections.sort(highTrendLines, new ValueComparator());
                        Collections.sort(lowTrendLines, new ValueComparator());
                        if (highTrendLines.size() != 0 && lowTrendLines.size() != 0) {
                            bestPair = findParallelPair(highTrendLines, lowTrendLines, true);
                        } else {
                            bestPair = null;
                        }
                    }
                    // The pivot lists are cleared and reused to hold only the chosen lines' two
                    // ends. The index list gets start and end bar, the x list getTopPrice and
                    // getUpperPrice, and the y list getBottomPrice and getLowerPrice.
                    highXs.clear();
                    highYs.clear();
                    highIndices.clear();
                    lowXs.clear();
                    lowYs.clear();
                    lowIndices.clear();
                    if (bestPair != null) {
                        highLine = (trendlinechart.ChartLine) bestPair.get(0);
                        lowLine = (trendlinechart.ChartLine) bestPair.get(1);
                        highXs.add(highLine.getTopPrice());
                        highYs.add(highLine.getBottomPrice());
                        highIndices.add(highLine.getStartBar());
                        highXs.add(highLine.getUpperPrice());
                        highYs.add(highLine.getLowerPrice());
                        highIndices.add(highLine.getEndBar());
                        lowXs.add(lowLine.getTopPrice());
                        lowYs.add(lowLine.getBottomPrice());
                        lowIndices.add(lowLine.getStartBar());
                        lowXs.add(lowLine.getUpperPrice());
                        lowYs.add(lowLine.getLowerPrice());
                        lowIndices.add(lowLine.getEndBar());
                    } else if (!pairMode) {
                        highLine = null;
                        lowLine = null;
                    } else if (highTrendLines.size() > 0 && lowTrendLines.size() > 0) {
                        highLine = (trendlinechart.ChartLine) highTrendLines.get(0);
                        lowLine = (trendlinechart.ChartLine) lowTrendLines.get(0);
                        if (highLine.getExtraValue() <= lowLine.getExtraValue()) {
                            highXs.add(highLine.getTopPrice());
                            highYs.add(highLine.getBottomPrice());
                            highIndices.add(highLine.getStartBar());
                            highXs.add(highLine.getUpperPrice());
                            highYs.add(highLine.getLowerPrice());
                            highIndices.add(highLine.getEndBar());
                            lowLine = null;
                        } else {
                            lowXs.add(lowLine.getTopPrice());
                            lowYs.add(lowLine.getBottomPrice());
                            lowIndices.add(lowLine.getStartBar());
                            lowXs.add(lowLine.getUpperPrice());
                            lowYs.add(lowLine.getLowerPrice());
                            lowIndices.add(lowLine.getEndBar());
                            highLine = null;
                        }
                    } else if (highTrendLines.size() <= 0) {
                        if (lowTrendLines.size() > 0) {
                            lowLine = (trendlinechart.ChartLine) lowTrendLines.get(0);
                            lowXs.add(lowLine.getTopPrice());
                            lowYs.add(lowLine.getBottomPrice());
                            lowIndices.add(lowLine.getStartBar());
                            lowXs.add(lowLine.getUpperPrice());
                            lowYs.add(lowLine.getLowerPrice());
                            lowIndices.add(lowLine.getEndBar());
                            highLine = null;
                        } else {
                            highLine = null;
                            lowLine = null;
                        }
                    } else {
                        highLine = (trendlinechart.ChartLine) highTrendLines.get(0);
                        highXs.add(highLine.getTopPrice());
                        highYs.add(highLine.getBottomPrice());
                        highIndices.add(highLine.getStartBar());
                        highXs.add(highLine.getUpperPrice());
                        highYs.add(highLine.getLowerPrice());
                        highIndices.add(highLine.getEndBar());
                        lowLine = null;
                    }
                } else {
                    highLine = null;
                    lowLine = null;
                }
            } else {
                lowLine = null;
                highLine = null;
            }
            // Both sides need at least two points. In the pairMode fallback only one side is
            // filled, so that line is not drawn here.
            if (highIndices.size() > 1 && lowIndices.size() > 1 && allowDraw) {
                this.chart.trendChart.calculateTrendLines(0, highXs, highYs, highIndices, barList, dataList2);
                this.chart.trendChart.calculateTrendLines(3, lowXs, lowYs, lowIndices, barList, dataList2);
            }
            // Without pairMode, an anchor needs points on both sides; with pairMode one side
            // suffices, and the other line passed may be null. The x and index lists are parallel,
            // so their sizes match.
            if (highXs.size() > 1 && lowIndices.size() > 1 && !pairMode) {
                return anchorBetween(highLine, lowLine, pairMode);
            }
            if ((highXs.size() > 1 || lowIndices.size() > 1) && pairMode) {
                return anchorBetween(highLine, lowLine, pairMode);
            }
        }
        return null;
    }
    /**
     * Each skipped breakout bar must break by less than 1.375 times the first one.
     */
    private static final float MOVING_SHIFT = 1.375f;
    /**
     * This is the weight per unit for a body inside the channel's inner band.
     */
    private static final float MOVING_WIDTH = 2.0f;
    /**
     * This is the weight per unit for a body outside the channel.
     */
    private static final float MOVING_LENGTH = 12.0f;
    /**
     * This is the largest angle gap, in degrees, that findBestTrendPair still pairs.
     */
    private static final float ANGLE_IGNORED = 22.5f;
    /**
     * This is the largest angle gap, in degrees, that findParallelPair accepts.
     */
    private static final int ANGLE_SUB = 20; // 比較高低角時

    /**
     * This is the most extra weight added to a channel narrower than smoothThresh.
     */
    private static final float CHART_FIX = 0.25f;

    /**
     * This is the cost of a skipped bar relative to the mean cost of the kept bars.
     */
    private static final float newline = 1.188f;

    class ChartPt {
        final float value;
        final int index;
        ChartPt(float value, int ndx) {
            super();
            this.value = value;
            this.index = ndx;
        }
    }

    /**
     * The array's first element must be an Integer, and a null there throws.
     */
    private static int compareFirstInt(Object[] lhs, Object[] rhs) {
        return ((Integer) lhs[0]).compareTo(((Integer) rhs[0]));
    }

    private static int compareFirstIndex(Object[] lhs, Object[] rhs) {
        return ((Integer) lhs[0]).compareTo(((Integer) rhs[0]));
    }

    /**
     * In circle mode, a single line's extra value is doubled to match the scale of a pair's sum.
     * Outside circle mode, both lines are required. Otherwise the result is null.
     */
    private ValueIndex anchorBetween(ChartLine ascend, ChartLine descend, boolean isCircle) {
        if (!isCircle) {
            if (ascend != null && descend != null) {
                // Base price and index hold the error and window length written by
                // findBestTrendPair.
                return new ValueIndex(ascend.getBasePrice(), ascend.getBaseIndex());
            }
        } else {
            if (ascend != null && descend != null) {
                return new ValueIndex(ascend.getExtraValue() + descend.getExtraValue(), ascend.getBaseIndex());
            } else if (ascend != null) {
                return new ValueIndex(ascend.getExtraValue() * 2, ascend.getBaseIndex());
            } else if (descend != null) {
                return new ValueIndex(descend.getExtraValue() * 2, descend.getBaseIndex());
            }
        }
        return null;
    }

    private ArrayList<ChartLine> findParallelPair(ArrayList<ChartLine> trendsHigh, ArrayList<ChartLine> trendsLow, boolean isCircle) {
        int high = trendsHigh.size();
        int low = trendsLow.size();
        // Either list being empty gives null.
        if (high == 0 || low == 0) return null;
        // The list with the smaller first extra value drives the search first.
        boolean highFirst = trendsHigh.get(0).getExtraValue() <= trendsLow.get(0).getExtraValue();
        float width = anchorView.getWidth();
        // The 16 pixels are excluded from the usable height.
        float height = getHeight() - 16;
        float value_aHigh, value_bHigh, value_cHigh, value_dHigh;
        float value_aLow, value_bLow, value_cLow, value_dLow;
        int highNdx = 0, lowNdx = 0;
        ChartLine result1 = null, result2 = null;
        outsideLoop:
        while (true) {
            value_aLow = 0F;
            value_bLow = 0F;
            value_cLow = 0F;
            value_dLow = 0F;
            value_aHigh = 0F;
            value_bHigh = 0F;
            value_cHigh = 0F;
            value_dHigh = 0F;
            if (isCircle) {
                value_aHigh = trendsHigh.get(highNdx).getStartIndex();
                value_bHigh = trendsHigh.get(highNdx).getEndIndex();
                value_cHigh = trendsHigh.get(highNdx).getStepCount();
                value_dHigh = trendsHigh.get(highNdx).getLevel();
                value_aLow = trendsLow.get(lowNdx).getStartIndex();
                value_bLow = trendsLow.get(lowNdx).getEndIndex();
                value_cLow = trendsLow.get(lowNdx).getStepCount();
                value_dLow = trendsLow.get(lowNdx).getLevel();
            } else {
                value_aHigh = trendsHigh.get(highNdx).getRatioA();
                value_bHigh = trendsHigh.get(highNdx).getRatioB();
                value_cHigh = trendsHigh.get(highNdx).getRatioC();
                value_dHigh = trendsHigh.get(highNdx).getRatioD();

                value_aLow = trendsLow.get(lowNdx).getRatioA();
                value_bLow = trendsLow.get(lowNdx).getRatioB();
                value_cLow = trendsLow.get(lowNdx).getRatioC();
                value_dLow = trendsLow.get(lowNdx).getRatioD();
            }
            if (highFirst) {
                if (isCircle) {
                    value_aHigh = trendsHigh.get(highNdx).getStartIndex();
                    value_bHigh = trendsHigh.get(highNdx).getEndIndex();
                    value_cHigh = trendsHigh.get(highNdx).getStepCount();
                    value_dHigh = trendsHigh.get(highNdx).getLevel();
                } else {
                    value_aHigh = trendsHigh.get(highNdx).getRatioA();
                    value_bHigh = trendsHigh.get(highNdx).getRatioB();
                    value_cHigh = trendsHigh.get(highNdx).getRatioC();
                    value_dHigh = trendsHigh.get(highNdx).getRatioD();
                }
                for (int ndx = 0; ndx < low; ndx++) {
                    float value_aFind, value_bFind, value_cFind, value_dFind;
                    if (isCircle) {
                        value_aFind = trendsLow.get(ndx).getStartIndex();
                        value_bFind = trendsLow.get(ndx).getEndIndex();
                        value_cFind = trendsLow.get(ndx).getStepCount();
                        value_dFind = trendsLow.get(ndx).getLevel();
                    } else {
                        value_aFind = trendsLow.get(ndx).getRatioA();
                        value_bFind = trendsLow.get(ndx).getRatioB();
                        value_cFind = trendsLow.get(ndx).getRatioC();
                        value_dFind = trendsLow.get(ndx).getRatioD();
                    }
                    Log.e("Robin", "highStartY = " + value_bHigh + ", lowStartY = " + value_bFind
                            + ", highEndY = " + value_dHigh + ", lowEndY = " + value_dFind);

                    // Each difference is divided by the view size so the angles compare shapes on
                    // screen. The y difference is negated because screen y grows downward.
                    float highRadian = (float) Math.atan2(-(value_dHigh - value_bHigh) / (height), (value_cHigh - value_aHigh) / (width));
                    float angleHigh = (float) (highRadian * 180.0F / Math.PI);
                    float lowRadian = (float) Math.atan2(-(value_dFind - value_bFind) / (height), (value_cFind - value_aFind) / (width));
                    float angleLow = (float) (lowRadian * 180.0F / Math.PI);
                    // Parallel means within 20 degrees.
                    boolean isSame = Math.abs(angleHigh - angleLow) > ANGLE_SUB ? false : true;

                    // The pair must not cross: the high line is on the same side of the low line
                    // at both compared coordinates.
                    if ((value_bHigh <= value_bFind && value_dHigh <= value_dFind && isSame) ||
                            (value_bHigh >= value_bFind && value_dHigh >= value_dFind && isSame)) {
                        result1 = trendsHigh.get(highNdx);
                        result2 = trendsLow.get(ndx);
                        break outsideLoop;
                    }
                }
                // With one high line fixed, every low line is tried. When the highs run out, the
                // search turns to low-first with the next low line.
                if (highNdx + 1 < high) {
                    highNdx++;
                    continue;
                }
                lowNdx++;
                if (lowNdx < low) {
                    highFirst = false;
                    continue;
                }
                return null;
            } else {
                if (isCircle) {
                    value_aLow = trendsLow.get(lowNdx).getStartIndex();
                    value_bLow = trendsLow.get(lowNdx).getEndIndex();
                    value_cLow = trendsLow.get(lowNdx).getStepCount();
                    value_dLow = trendsLow.get(lowNdx).getLevel();
                } else {
                    value_aLow = trendsLow.get(lowNdx).getRatioA();
                    value_bLow = trendsLow.get(lowNdx).getRatioB();
                    value_cLow = trendsLow.get(lowNdx).getRatioC();
                    value_dLow = trendsLow.get(lowNdx).getRatioD();
                }
                for (int ndx = 0; ndx < high; ndx++) {
                    float value_aFind, value_bFind, value_cFind, value_dFind;
                    if (isCircle) {
                        value_aFind = trendsHigh.get(ndx).getStartIndex();
                        value_bFind = trendsHigh.get(ndx).getEndIndex();
                        value_cFind = trendsHigh.get(ndx).getStepCount();
                        value_dFind = trendsHigh.get(ndx).getLevel();
                    } else {
                        value_aFind = trendsHigh.get(ndx).getRatioA();
                        value_bFind = trendsHigh.get(ndx).getRatioB();
                        value_cFind = trendsHigh.get(ndx).getRatioC();
                        value_dFind = trendsHigh.get(ndx).getRatioD();
                    }
                    Log.e("Robin", "highStartY = " + value_bFind + ", lowStartY = " + value_bLow
                            + ", highEndY = " + value_dFind + ", lowEndY = " + value_dLow);

                    float highRadian = (float) Math.atan2(-(value_dFind - value_bFind) / (height), (value_cFind - value_aFind) / (width));
                    float angleHigh = (float) (highRadian * 180.0F / Math.PI);
                    float lowRadian = (float) Math.atan2(-(value_dLow - value_bLow) / (height), (value_cLow - value_aLow) / (width));
                    float angleLow = (float) (lowRadian * 180.0F / Math.PI);
                    boolean isSame = Math.abs(angleHigh - angleLow) > ANGLE_SUB ? false : true;

                    if ((value_bFind <= value_bLow && value_dFind <= value_dLow && isSame) ||
                            (value_bFind >= value_bLow && value_dFind >= value_dLow && isSame)) {
                        result1 = trendsHigh.get(ndx);
                        result2 = trendsLow.get(lowNdx);
                        break outsideLoop;
                    }
                }
                // With one low line fixed, every high line is tried. When the lows run out, lowNdx
                // is kept at the last low so the reads at the loop top stay in range.
                lowNdx++;
                if (lowNdx < low) continue;
                highNdx++;
                if (highNdx < high) {
                    // 換下一條高點線時，低點線停在最後一條
                    lowNdx--;
                    continue;
                }
                // Every combination has been tried without a parallel, non-crossing pair.
                return null;
            }
        }
        // The high line comes first.
        return (new ArrayList<ChartLine>(Arrays.asList(result1, result2)));
    }

    private List<ChartLine> findBestTrendPair(
            ArrayList<ChartLine> trendsHigh,
            ArrayList<ChartLine> trendsLow,
            List<QuoteCache.PriceBar> dataList,
            boolean isCircle) {
        int high = trendsHigh.size();
        int low = trendsLow.size();
        int count = dataList.size();
        if (high == 0 || low == 0 || count == 0 || allBars.isEmpty()) {
            return null;
        }

        // With max 110 and min 90, the thresholds are 0.625, 1.25 and 2.5.
        final double vDelta = maxValue - minValue;
        final double startThresh = vDelta / 32.0;
        final double endThresh = vDelta / 8.0;
        // Only the last refreshSeconds bars are scored, or all bars when there are fewer. With
        // count 100 and refreshSeconds 60: myStart 40, myEnd 60, tail 46, and front 85 when the
        // last bar is also last in allBars.
        final int myStart = Math.max(0, count - TabFragment.refreshSeconds);
        final int myEnd = count - myStart;
        final int lastIndex = count - 1;
        final double smoothThresh = vDelta / 16.0;
        int lastInAll = allBars.lastIndexOf(dataList.get(lastIndex));
        // Bars in allBars after dataList's last bar reduce the back skip. When that bar is not in
        // allBars, only myEnd / 8 applies.
        int frontSkip = lastInAll >= 0 ? myEnd / 4 - (allBars.size() - lastInAll - 1) : 0;
        final int tail = myEnd / 10 + myStart;
        final int front = count - Math.max(frontSkip, myEnd / 8);
        // This converts positions in dataList to x indexes for priceAt. It is -1 when the first
        // bar is not in dataList2.
        final int firstIndex = dataList2.indexOf(dataList.get(0));
        ChartLine ascendResult = null;
        ChartLine descendResult = null;
        float minError = Float.MAX_VALUE;
        for (int x = 0; x < high; x++) {
            ChartLine highLine = trendsHigh.get(x);
            double angleError = calculator.angleDegrees(highLine);
            float value_bHigh, value_dHigh;
            if (isCircle) {
                value_bHigh = highLine.getEndIndex();
                value_dHigh = highLine.getLevel();
            } else {
                value_bHigh = highLine.getRatioB();
                value_dHigh = highLine.getRatioD();
            }
            for (int y = 0; y < low; y++) {
                ChartLine lowLine = trendsLow.get(y);
                float value_bLow, value_dLow;
                if (isCircle) {
                    value_bLow = lowLine.getEndIndex();
                    value_dLow = lowLine.getLevel();
                } else {
                    value_bLow = lowLine.getRatioB();
                    value_dLow = lowLine.getRatioD();
                }
                // 排除交叉的線
                if (!(value_bHigh < value_bLow && value_dHigh < value_dLow ||
                        (value_bHigh > value_bLow && value_dHigh > value_dLow))) {
                    continue;
                }
                double angleDiff = Math.abs(angleError - calculator.angleDegrees(lowLine));
                // The negated test also rejects a NaN angle gap.
                if (!(angleDiff <= ANGLE_IGNORED)) {
                    continue;
                }
                // 兩線在頭尾的間距不可太窄
                int myBegin = firstIndex + myStart;
                float beginHigh = highLine.priceAt(myBegin);
                float beginLow = lowLine.priceAt(myBegin);
                int myRight = firstIndex + count - 1;
                float rightHigh = highLine.priceAt(myRight);
                float rightLow = lowLine.priceAt(myRight);
                double gap = Math.min(Math.abs(beginHigh - beginLow), Math.abs(rightHigh - rightLow));
                // The narrower of the two end gaps must reach 1/32 of the value range. With a
                // range of 20, that is 0.625.
                if (gap < startThresh) {
                    continue;
                }
                float weightHigh, weightLow, priceHigh, priceLow;
                // 從前面略過突破的 K 棒
                int right = myStart;
                boolean thrustUp = false;
                boolean thrustDown = false;
                float okError = 0F;
                // Skips leading bars that break out in one direction only. A bar stops the run
                // when it is inside the channel, breaks the other way, or breaks by at least 1.375
                // times the first bar. right ends at the first bar that was not skipped.
                for (int ndx = myStart; ndx < tail; ndx++) {
                    QuoteCache.PriceBar rawBar = dataList.get(ndx);
                    priceHigh = Math.max(rawBar.getOpen(), rawBar.getClose());
                    priceLow = Math.min(rawBar.getOpen(), rawBar.getClose());
                    int xIndex = ndx + firstIndex;
                    weightHigh = highLine.priceAt(xIndex);
                    weightLow = lowLine.priceAt(xIndex);
                    // 往上，判斷壓力線推升
                    if (!thrustDown && priceHigh > weightHigh && priceLow >= weightLow) {
                        float error = Math.abs(priceHigh - weightHigh);
                        // The break is strictly positive here, so the first breaking bar always
                        // sets okError and always passes.
                        if (okError == 0F) {
                            okError = error; // 取第一個
                        }
                        if (!(error < okError * MOVING_SHIFT)) {
                            break;
                        }
                        right++;
                        thrustUp = true;
                    }
                    // 往下，判斷支撐線被壓低
                    else {
                        if (thrustUp || !(priceLow < weightLow) || !(priceHigh <= weightHigh)) {
                            break;
                        }
                        float error = Math.abs(priceLow - weightLow);
                        if (okError == 0F) {
                            okError = error; // 取第一個
                        }
                        if (!(error < okError * MOVING_SHIFT)) {
                            break;
                        }
                        right++;
                        thrustDown = true;
                    }
                }
                // 從後面略過突破的 K 棒
                int left = count;
                thrustUp = false;
                thrustDown = false;
                okError = 0F;
                // This mirrors the front scan from the last bar backwards. left ends one past the
                // last bar kept.
                for (int ndx = lastIndex; ndx >= front; ndx--) {
                    QuoteCache.PriceBar targetBar = dataList.get(ndx);
                    priceHigh = Math.max(targetBar.getOpen(), targetBar.getClose());
                    priceLow = Math.min(targetBar.getOpen(), targetBar.getClose());
                    int xIndex = ndx + firstIndex;
                    weightHigh = highLine.priceAt(xIndex);
                    weightLow = lowLine.priceAt(xIndex);
                    // 往上，判斷壓力線推升
                    if (!thrustDown && priceHigh > weightHigh && priceLow >= weightLow) {
                        float error = Math.abs(priceHigh - weightHigh);
                        if (okError == 0F) {
                            okError = error; // 取第一個
                        }
                        if (!(error < okError * MOVING_SHIFT)) {
                            break;
                        }
                        left--;
                        thrustUp = true;
                    }
                    // 往下，判斷支撐線被壓低
                    else {
                        if (thrustUp || !(priceLow < weightLow) || !(priceHigh <= weightHigh)) {
                            break;
                        }
                        float error = Math.abs(priceLow - weightLow);
                        if (okError == 0F) {
                            okError = error; // 取第一個
                        }
                        if (!(error < okError * MOVING_SHIFT)) {
                            break;
                        }
                        left--;
                        thrustDown = true;
                    }
                }
                // 看中間 --------------------------------------------------------------------------
                float errBoundary = 0F;
                for (int ndx = right; ndx < left; ndx++) {
                    QuoteCache.PriceBar rawBar = dataList.get(ndx);
                    priceHigh = Math.max(rawBar.getOpen(), rawBar.getClose());
                    priceLow = Math.min(rawBar.getOpen(), rawBar.getClose());
                    int xIndex = ndx + firstIndex;
                    weightHigh = highLine.priceAt(xIndex);
                    weightLow = lowLine.priceAt(xIndex);
                    float width = Math.abs(weightHigh - weightLow);

                    // Bands assume the high line lies above the low line at this bar. With width
                    // 4: spread 0.5, and center sits 2 below the high line. A body top 1 above the
                    // line, with nudge 2.5, costs 12. A body top at or below center costs 1.5 × 2
                    // = 3.
                    float spread = 0.125F * width;
                    float nudge = (float) Math.max(width * 0.375F, endThresh);
                    float center = (weightHigh + weightLow) / 2.0f;
                    float upperLimit = weightHigh - spread;
                    float lowerLimit = weightLow + spread;
                    float highDiff = Math.abs(priceHigh - weightHigh);
                    float lowDiff = Math.abs(priceLow - weightLow);
                    float highError, lowError;
                    // 超出通道的部分加重計算
                    if (priceHigh > weightHigh) {
                        // The overshoot is capped at nudge, so a single wild bar cannot dominate
                        // the sum.
                        if (highDiff > nudge) {
                            highDiff = nudge;
                        }
                        highError = highDiff * MOVING_LENGTH;
                    } else if (priceHigh > upperLimit) {
                        highError = 0F;
                    } else {
                        // Clamping to center limits an inside body's cost to 3/8 of the width
                        // times MOVING_WIDTH.
                        if (priceHigh < center) {
                            priceHigh = center;
                        }
                        highError = Math.abs(priceHigh - upperLimit) * MOVING_WIDTH;
                    }
                    if (priceLow < weightLow) {
                        if (lowDiff > nudge) {
                            lowDiff = nudge;
                        }
                        lowError = lowDiff * MOVING_LENGTH;
                    } else if (priceLow < lowerLimit) {
                        lowError = 0F;
                    } else {
                        if (priceLow > center) {
                            priceLow = center;
                        }
                        lowError = Math.abs(priceLow - lowerLimit) * MOVING_WIDTH;
                    }
                    errBoundary = errBoundary + highError + lowError;
                }
                // 通道太窄時加重誤差
                if (gap < smoothThresh) {
                    // Gap is never below startThresh, which is half of smoothThresh, so this
                    // factor stays between 1 and 1.125.
                    errBoundary = (float) (errBoundary * ((smoothThresh - gap) / smoothThresh * CHART_FIX + 1.0));
                }
                // 角度差越大誤差越大，略過的 K 棒也計入
                double angleFactor = angleDiff / ANGLE_IGNORED * 0.67F + 1.0;
                int inside = left - right;
                float insideCount = inside;
                // When no bar is kept, errBoundary stays 0 and 0/0 gives NaN, which the check
                // below rejects.
                float unitError = (float) (errBoundary * angleFactor) / insideCount;
                // Skipped bars are charged at 1.188 times the mean error of the kept bars. With
                // myEnd 60, inside 50 and unitError 2, the total is 2 × 1.188 × 10 + 50 × 2 =
                // 123.76.
                float totalError = unitError * newline * (myEnd - inside) + insideCount * unitError;
                // 若目前的誤差值小於最小誤差值，更新趨勢線
                if (!Float.isNaN(totalError) && totalError < minError) {
                    // Both input lines are overwritten with the winning error and window length,
                    // and anchorBetween reads these back. Lines that led earlier keep the values
                    // written then.
                    highLine.setBasePrice(totalError);
                    highLine.setBaseIndex(myEnd);
                    lowLine.setBasePrice(totalError);
                    lowLine.setBaseIndex(myEnd);
                    minError = totalError;
                    ascendResult = highLine;
                    descendResult = lowLine;
                }
            }
        }
        // Order is high line, then low line. Null means no pair passed the filters.
        return ascendResult != null ? Arrays.asList(ascendResult, descendResult) : null;
    }

    private ArrayList<ChartLine> buildTrendLines(List<Float> highValue, List<Float> lowValue,
                                                 List<Integer> indices, List<QuoteCache.PriceBar> dataList, boolean isLock, boolean isCircle) {
        ArrayList<ChartLine> chartLines = new ArrayList<ChartLine>();
        int y = 0;
        // Every point is paired with each later point, so n points give n(n-1)/2 candidate lines.
        while (y < indices.size() - 1) { // 計算每一個點連續趨勢線
            float value_aFind = highValue.get(y).floatValue();
            float value_bFind = chart.trendChart.pixelsToValueDelta(lowValue.get(y).floatValue());

            int x = y + 1;

            while (x < indices.size()) {
                float value_cFind = highValue.get(x).floatValue();
                float value_dFind = chart.trendChart.pixelsToValueDelta(lowValue.get(x).floatValue());
                // Coincident points give a NaN slope and are skipped. Equal first values with
                // different second values give an infinite slope, which is kept.
                float slope = (value_dFind - value_bFind) / (value_cFind - value_aFind);
                // These are the intercepts from either end. They agree except for rounding: diff
                // feeds the ratio coordinates and tlAdiff the circle scoring.
                float diff = value_bFind - slope * value_aFind;
                float tlAdiff = value_dFind - value_cFind * slope;
                if (!Float.isNaN(slope)) {
                    float price;
                    int barCount;
                    // In circle mode the line is scored against the last refreshSeconds bars. It
                    // is measured against each bar's high when locked and against its low
                    // otherwise. Crossing the line costs four times the distance: a high of 10.5
                    // over a line at 10 adds 2.
                    if (isCircle) {
                        int start;
                        if (dataList.size() >= TabFragment.refreshSeconds) {
                            start = dataList.size() - TabFragment.refreshSeconds;
                        } else {
                            start = 0;
                        }
                        barCount = Math.max(dataList.size() - start, 0);
                        price = 0F;
                        for (int count = start; count < dataList.size(); count++) { // 預估趨勢線與每條 K 線的距離
                            float alpha = allBars.indexOf(dataList.get(count)) * TaChartFragment.getSizeWidth() * slope + tlAdiff;
                            float highPrice = dataList.get(count).getHigh();
                            float lowPrice = dataList.get(count).getLow();
                            if (isLock) {
                                float curdiff = Math.abs(highPrice - alpha);
                                if (highPrice <= alpha) {
                                    price += curdiff;
                                } else { // 高價穿過趨勢線
                                    price += curdiff * 4F;
                                }
                            } else {
                                float curdiff = Math.abs(lowPrice - alpha);
                                if (lowPrice >= alpha) {
                                    price += curdiff;
                                } else { // 低價穿過趨勢線
                                    price += curdiff * 4F;
                                }
                            }
                        }
                    } else {
                        price = 0F;
                        barCount = 0;
                    }

                    int b = indices.get(x).intValue();
                    float aDiff = chart.trendChart.pixelsToValueDelta(lowValue.get(x).floatValue());
                    int a = indices.get(y).intValue();
                    float cDiff = chart.trendChart.pixelsToValueDelta(lowValue.get(y).floatValue());
                    ChartLine data = chart.trendChart.new ChartLine();
                    data.setExtraValue(price);
                    data.setBaseIndex(barCount);
                    data.setUpperPrice(highValue.get(y).floatValue());
                    data.setLowerPrice(lowValue.get(y).floatValue());
                    data.setTopPrice(highValue.get(x).floatValue());
                    data.setBottomPrice(lowValue.get(x).floatValue());
                    // The start fields come from the later point x and the end fields from point
                    // y. They are swapped below if that leaves the start on the right.
                    data.setStartBar(b);
                    data.setClosePrice(chart.mainChart.getItemValue(b));
                    data.setStartPrice(aDiff);
                    data.setEndBar(a);
                    data.setEndPrice(cDiff);

                    // These are the line's heights at the x positions of lastTouchIndex and
                    // refreshSeconds bars before it. findParallelPair compares them outside circle
                    // mode.
                    float aValue = chart.trendChart.xForIndex(TaChartFragment.lastTouchIndex - TabFragment.refreshSeconds);
                    float bValue = chart.trendChart.xForIndex(TaChartFragment.lastTouchIndex);
                    data.setRatioA(aValue);
                    data.setRatioB(slope * aValue + diff);
                    data.setRatioC(bValue);
                    data.setRatioD(slope * bValue + diff);

                    // These pixel coordinates are replaced below.
                    data.setStartIndex((int) chart.trendChart.xForIndex(data.getStartBar())); //單位是pixel
                    data.setEndIndex((int) chart.trendChart.computeOffset(data.getStartBar(), data.getStartPrice())); //單位是pixel
                    data.setStepCount((int) chart.trendChart.xForIndex(data.getEndBar())); //單位是pixel
                    data.setLevel((int) chart.trendChart.computeOffset(data.getEndBar(), data.getEndPrice())); //單位是pixel

                    if (defaultPeriod == 6) {
                        chart.getResources().getDimension(AppResources.DimenRes.tachart_value_height);
                    }

                    new ArrayList<>();
                    // This is a copy of the main data, used only for index lookups. indexOf
                    // returns -1 for a bar that is not present.
                    List<QuoteCache.PriceBar> myDataList = new ArrayList<>(chart.getMainData());

                    float left, right, ascend, descend;
                    if (b < a) {
                        left = chart.trendChart.xForIndex(myDataList.indexOf(dataList.get(0)));
                        right = chart.trendChart.xForIndex(myDataList.indexOf(dataList.get(dataList.size() - 1)));

                        ascend = chart.trendChart.lineCoordinate(data, left, false);
                        descend = chart.trendChart.lineCoordinate(data, right, false);

                    } else {
                        left = chart.trendChart.xForIndex(myDataList.indexOf(dataList.get(dataList.size() - 1)));
                        right = chart.trendChart.xForIndex(myDataList.indexOf(dataList.get(0)));

                        ascend = chart.trendChart.lineCoordinate(data, left, false);
                        descend = chart.trendChart.lineCoordinate(data, right, false);
                    }
                    // The row index is the main-data position of the last bar, and the column
                    // index that of the first bar.
                    data.setRowIndex(myDataList.indexOf(dataList.get(dataList.size() - 1)));
                    data.setColumnIndex(myDataList.indexOf(dataList.get(0)));
                    data.setLocked(isLock);

                    // A line with both ends at the same height spans from x 0 to 9999. Otherwise
                    // it is clipped to the x of dataList's first and last bars.
                    if (data.getEndIndex() == data.getLevel()) {
                        data.setStartIndex(0);
                        data.setEndIndex(data.getEndIndex());
                        data.setStepCount(9999);
                        data.setLevel(data.getEndIndex());
                    } else {
                        data.setStartIndex((int) left);
                        data.setEndIndex((int) ascend);
                        data.setStepCount((int) right);
                        data.setLevel((int) descend);
                    }

                    // 起點在右邊時，兩端互換
                    if (left > right) {
                        float upperPrice = data.getUpperPrice();
                        float lowerPrice = data.getLowerPrice();
                        float topPrice = data.getTopPrice();
                        float bottomPrice = data.getBottomPrice();
                        int stepCount = data.getStepCount();
                        int level = data.getLevel();
                        int startIndex = data.getStartIndex();
                        int endIndex = data.getEndIndex();
                        int endBar = data.getEndBar();
                        int startBar = data.getStartBar();
                        float endPrice = data.getEndPrice();
                        float startPrice = data.getStartPrice();

                        data.setTopPrice(upperPrice);
                        data.setBottomPrice(lowerPrice);
                        data.setUpperPrice(topPrice);
                        data.setLowerPrice(bottomPrice);
                        data.setStartIndex(stepCount);
                        data.setEndIndex(level);
                        data.setStepCount(startIndex);
                        data.setLevel(endIndex);
                        data.setStartBar(endBar);
                        data.setEndBar(startBar);
                        data.setStartPrice(endPrice);
                        data.setEndPrice(startPrice);
                    }
                    chartLines.add(data);
                }
                x++;
            }
            y++;
        }
        return chartLines;
    }

	private static final String ACTION_PLAN_PREF = "q98_action_plan";

	/**
	 * autoRange is static, so this turns auto range back on for every instance.
	 */
	public static void enableAutoScale() {
		autoRange = true;
		trendlinechart.isLoadingTips = true;
	}


	private boolean isMarkerMoved() {
		double shift = maxValue - minValue;
		// The bottom 16 pixels are left out of the price scale, as in the drawing and touch code
		// of this view.
		float h = getHeight() - 16;
		// Only the first marker is compared
		for (HighLowMarker marker : markers) {
			marker.getXPos();

			float newY = 0;
			int idx = marker.getShape();
			// A marker pointing past the current data counts as moved
			if (idx >= dataList2.size()) {
				return true;
			}
			QuoteCache.PriceBar b = (idx >= 0 && idx < dataList2.size()) ? dataList2
					.get(idx) : null;
			if (b == null) {
				return true;
			}
			if (marker.isVisible()) {
				// A visible marker sits on the top of the candle body and a hidden one on its
				// bottom; closeBased always uses the close. With h = 200, minValue 10, maxValue 20
				// and a price of 15, newY is 200 - 200 * 5 / 10 = 100.
				if (b.getClose() > b.getOpen() || closeBased) {
					newY = (float) (h - h * (b.getClose() - minValue) / shift);
				} else {
					newY = (float) (h - h * (b.getOpen() - minValue) / shift);
				}
			} else {
				if (b.getClose() < b.getOpen() || closeBased) {
					newY = (float) (h - h * (b.getClose() - minValue) / shift);
				} else {
					newY = (float) (h - h * (b.getOpen() - minValue) / shift);
				}
			}

			// Exact float comparison, so any rounding difference from where the marker was placed
			// counts as moved.
			return marker.getYPos() != newY;
		}
		return false;

	}

	public NotifySetting applyActionPlan(TrendLine trendLine,
			boolean isUpperLimit, double golden_cutYPos, int index) {

		boolean fakeLineExist = false;
		NotifySetting item = WiselyNotifySetting.itemsByCode
				.get(PortfolioManager.getDefaultItem());
		// The current stock is not in the watchlist
		if (item == null) {
			ToastHelper.showToast(chart.hostActivity,
					"該股不是自選股無法使用此功能");
			// Returns null here without changing any prices, so callers must check for it.
			return item;
		}

		SharedPreferences tools = chart.hostActivity
				.getSharedPreferences(ACTION_PLAN_PREF, Context.MODE_PRIVATE);
		// The last value of the line is taken as the current price. A hidden line gives 0, and
		// each setter below then receives null, which clears that price.
		double triValue = trendLine.getValues()[trendLine.getValues().length - 1];
		if (!trendLine.isVisible()) {
			triValue = 0;
		}

		String keyString = "";

		// The "BtnMoreDown" preference, true when unset, selects the long set of prices; otherwise
		// the short set is written.
		if (tools.getBoolean("BtnMoreDown", true)) {
			if (trendLine.getLineType() == trendlinechart.ActionType.Action_More_High) {
				item.setLongMoreHighPrice((triValue != 0) ? PriceFormatter.format(
						triValue, false) : null);
			} else if (trendLine.getLineType() == trendlinechart.ActionType.Action_High) {
				item.setLongHighPrice((triValue != 0) ? PriceFormatter.format(
						triValue, false) : null);
				// High and low lines also store the second-to-last value, so a visible line of
				// these types needs at least two values.
				item.setLongHighPrevPrice((triValue != 0) ? PriceFormatter.format(
						trendLine.getValues()[trendLine.getValues().length - 2],
						false) : null);
			} else if (trendLine.getLineType() == trendlinechart.ActionType.Action_More_Low) {
				item.setLongMoreLowPrice((triValue != 0) ? PriceFormatter.format(
						triValue, false) : null);
			} else if (trendLine.getLineType() == trendlinechart.ActionType.Action_Low) {
				item.setLongLowPrice((triValue != 0) ? PriceFormatter.format(
						triValue, false) : null);
				item.setLongLowPrevPrice((triValue != 0) ? PriceFormatter.format(
						trendLine.getValues()[trendLine.getValues().length - 2],
						false) : null);
			}
			keyString = "long";
		} else {
			if (trendLine.getLineType() == trendlinechart.ActionType.Action_More_High) {
				item.setShortMoreHighPrice((triValue != 0) ? PriceFormatter.format(
						triValue, false) : null);
			} else if (trendLine.getLineType() == trendlinechart.ActionType.Action_High) {
				item.setShortHighPrice((triValue != 0) ? PriceFormatter.format(
						triValue, false) : null);
				item.setShortHighPrevPrice((triValue != 0) ? PriceFormatter.format(
						trendLine.getValues()[trendLine.getValues().length - 2],
						false) : null);
			} else if (trendLine.getLineType() == trendlinechart.ActionType.Action_More_Low) {
				item.setShortMoreLowPrice((triValue != 0) ? PriceFormatter.format(
						triValue, false) : null);
			} else if (trendLine.getLineType() == trendlinechart.ActionType.Action_Low) {
				item.setShortLowPrice((triValue != 0) ? PriceFormatter.format(
						triValue, false) : null);
				item.setShortLowPrevPrice((triValue != 0) ? PriceFormatter.format(
						trendLine.getValues()[trendLine.getValues().length - 2],
						false) : null);
			}

			keyString = "short";
		}

		// Any visible line other than the default one causes the whole set to be saved under the
		// default item code plus "long" or "short".
		for (TrendLine trendLine2 : trendLines) {
			if (!(trendLine2.getLineType().equals(trendlinechart.ActionType.Action_Default_Line))
					&& trendLine2.isVisible())
				fakeLineExist = true;
		}

		if (fakeLineExist) {
			saveFakeLines(PortfolioManager.getDefaultItem()
					+ keyString, indicatorType.toString());
		}

		return item;
	}

	private void showToolDialog(final double[] values, final boolean isUpperLimit, final double golden_cutYPos, final int index, final boolean execuCase) {

		AlertDialogHelper alertDialogHelper;
		alertDialogHelper = new AlertDialogHelper(chart.hostActivity);
		alertDialogHelper
				.showChoiceDialogWithCancel(getResources()
						.getStringArray(AppResources.ArrayRes.alert_tool),
						dragStart, getResources()
								.getString(
										AppResources.StringRes.set_status_tool),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialogInterface, int selectNo) {
								// dragStart is static, so the chosen entry is shared by all
								// instances and is preselected the next time the dialog opens.
								dragStart = selectNo;
								invalidate();
								dialogInterface.dismiss();
							}

						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialogInterface, int selectNo) {
								// Cancel removes one band per call: the lower one while both
								// exist, then the upper one. SAR charts use the alt bands instead.
								if (indicatorType != IndicatorType.SAR) {
									if (bandUpper != null && bandLower == null) {
										bandUpper = null;
									} else if (bandUpper != null
											&& bandLower != null) {
										bandLower = null;
									}
								} else {
									if (altBandUpper != null
											&& altBandLower == null) {
										altBandUpper = null;
									} else if (altBandUpper != null
											&& altBandLower != null) {
										altBandLower = null;
									}
								}
								invalidate();
								dialogInterface.dismiss();
							}
						});
	}

	private void showAnalyzeDialog(final double[] values,
			final boolean isUpperLimit, final double golden_cutYPos,
			final int index) {
		StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(
				chart.hostActivity);
		builder.withTitleRes(AppResources.StringRes.indcator_analyze)
				.withMessageRes(
						AppResources.StringRes.indcator_analyze_save)
				.withPositiveButton(AppResources.StringRes.ok_btn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								showToolDialog(values, isUpperLimit,golden_cutYPos, index,true);
							}
						})
				.withNegativeButton(AppResources.StringRes.cancal_btn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								// Same one-band-per-cancel rule as the tool dialog.
								if (indicatorType != IndicatorType.SAR) {
									if (bandUpper != null
											&& bandLower == null) {
										bandUpper = null;
									} else if (bandUpper != null
											&& bandLower != null) {
										bandLower = null;
									}
								} else {
									if (altBandUpper != null
											&& altBandLower == null) {
										altBandUpper = null;
									} else if (altBandUpper != null
											&& altBandLower != null) {
										altBandLower = null;
									}
								}
								invalidate();
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Clears the bands and extraValues but leaves trendLines and markers untouched.
	 */
	public void clearLines() {
		bandUpper = null;
		bandLower = null;
		altBandUpper = null;
		altBandLower = null;
		extraValues = null;
	}

	/**
	 * Finds the first up bar after index 0, then compares the last level before it with the first
	 * non-up level after it. The result is 1 if that level is lower, else 2. With trends 0,0,1,0
	 * and values 5,6,7,4, lastHigh is 6, and 6 > 4 gives 1. Returns 1 when no such pair exists.
	 * Also replaces extraValues with zeros of the same length.
	 */
	private int detectTrend() {
		double[] trends = indicatorValues[1];
		double[] values = indicatorValues[0];
		extraValues = new double[trends.length];
		boolean foundDowntrend = false;
		double lastHigh = 0;
		for (int i = 0; i < trends.length; i++) {
			boolean up = trends[i] == 1;
			if (up && i != 0)
				foundDowntrend = true;
			else if (foundDowntrend) {
				if (lastHigh > values[i])
					return 1;
				else
					return 2;
			} else
				lastHigh = values[i];
		}
		return 1;
	}

	public void handleTouch(MotionEvent event, double midY,
			double golden_cutYPos) {

		float h = getHeight() - 16;
		double scale = maxValue - minValue;
		// This is read before the switch, so highlightIndex must be a valid index into trendLines
		// for every touch event, even ACTION_DOWN.
		double[] values = trendLines.get(highlightIndex).getValues();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			invalidate();
			break;
		case MotionEvent.ACTION_UP:

			dirty = true;
			// Action dialogs are offered only for daily, weekly, monthly and 60-minute periods.
			// Other periods just end the drag.
			if (draggingHigh
					&& (chart.getPeriod() == QuoteCache.Period.DAILY
					|| chart.getPeriod() == QuoteCache.Period.WEEKLY
					|| chart.getPeriod() == QuoteCache.Period.MONTHLY || chart
					.getPeriod() == QuoteCache.Period.MINUTE_60)) {

				if (indicatorType != IndicatorType.SAR) {
					// A non-SAR high drag goes straight to the action dialog. Every other case
					// asks first when fake lines exist.
					showActionDialog(bandUpper, true,
							savedHighOffset, 1, false);
				} else {
					if (hasFakeLines()) {
						showAnalyzeDialog(altBandUpper, true ,savedHighOffset, 1);

					} else {
						showToolDialog(altBandUpper,true, savedHighOffset, 1, false);
					}
				}
			} else if (draggingLow
					&& (chart.getPeriod() == QuoteCache.Period.DAILY
					|| chart.getPeriod() == QuoteCache.Period.WEEKLY
					|| chart.getPeriod() == QuoteCache.Period.MONTHLY || chart
					.getPeriod() == QuoteCache.Period.MINUTE_60)) {
				if (indicatorType != IndicatorType.SAR) {
					if (hasFakeLines()) {
						showAnalyzeDialog(bandLower, false , savedLowOffset, 2);
					} else {
						showToolDialog(bandLower,false, savedLowOffset, 2, false);
					}
				} else {
					if (hasFakeLines()) {
						showAnalyzeDialog(altBandLower, false ,savedLowOffset, 2);
					} else {
						showToolDialog(altBandLower,false, savedLowOffset, 2, false);
					}
				}
			}

			// The dialogs above do not block, so the drag flags are cleared while they are still
			// open.
			draggingHigh = false;
			draggingLow = false;
			break;
		case MotionEvent.ACTION_MOVE:
			event.getX();
			double y = (int) event.getY();
			// Converts the touch row back to a price and subtracts midY. With h = 200, minValue
			// 10, maxValue 20 and y = 50, the price is 20 - 10 * 50 / 200 = 17.5, so dragOffset is
			// 17.5 - midY.
			dragOffset = -(scale * y / h - maxValue) - midY;

			if (indicatorType != IndicatorType.SAR) {
				for (int i = 0; i < values.length; i++) {
					double value = values[i];
					if (draggingHigh && bandUpper != null) {
						// Every point gets the same offset, so the band moves as a parallel copy
						// of the highlighted line.
						bandUpper[i] = value + dragOffset;
						savedHighOffset = dragOffset;
						bollingerIndexA = highlightIndex;
					} else if (draggingLow && bandLower != null) {
						bandLower[i] = value + dragOffset;
						savedLowOffset = dragOffset;
						anchorIndex = highlightIndex;
					}
				}
			} else {
				for (int i = 0; i < indicatorValues[highlightIndex].length; i++) {
					double value = indicatorValues[highlightIndex][i];
					if (draggingHigh) {
						// Only points whose extraValues entry equals golden_cutYPos exactly follow
						// the drag. extraValues is zero-filled when detectTrend allocates it.
						if (extraValues[i] == golden_cutYPos) {
							altBandUpper[i] = value + dragOffset;
							savedHighOffset = dragOffset;
							bollingerIndexA = highlightIndex;
						} else {
							// Double.MIN_VALUE is the smallest positive double, not a negative
							// number. Points off the selected segment therefore hold a value just
							// above zero; they are not removed.
							altBandUpper[i] = Double.MIN_VALUE;
						}
					} else if (draggingLow) {
						if (extraValues[i] == golden_cutYPos) {
							altBandLower[i] = value + dragOffset;
							savedLowOffset = dragOffset;
							anchorIndex = highlightIndex;
						} else {
							altBandLower[i] = Double.MIN_VALUE;
						}
					}
				}
			}

			float moreTrading;
			// The band being dragged (the alt bands on SAR charts); none is left once cancel cleared it.
			double[] band = indicatorType != IndicatorType.SAR ? (draggingLow ? bandLower : bandUpper) : (draggingLow ? altBandLower : altBandUpper);
			if (band == null)
				break;

			if (trendLines.get(highlightIndex).getLineType() == trendlinechart.ActionType.Action_High
					|| trendLines.get(highlightIndex).getLineType() == trendlinechart.ActionType.Action_More_High) {
				// Percentage gap between the last band value and the last value of
				// indicatorValues[1]; 105 against 100 gives 5.0.
				moreTrading = (float) ((band[band.length - 1] - indicatorValues[1][indicatorValues[1].length - 1])
						/ indicatorValues[1][indicatorValues[1].length - 1]
						* 100.0);
			} else {
				// Same percentage, measured against the last value of indicatorValues[2].
				moreTrading = (float) ((band[band.length - 1] - indicatorValues[2][indicatorValues[2].length - 1])
						/ indicatorValues[2][indicatorValues[2].length - 1]
						* 100.0);
			}

			chart.applyActionValues((float)band[band.length - 1],moreTrading,trendLines.get(highlightIndex).getLineType());

			invalidate();
			break;
		default:
			break;
		}
	}
	private static int secondLineIndex;

	/**
	 * Routes a touch on the chart: while no line is held, a touch within 3 px of a plotted line
	 * grabs it; once a line is held, later touches go to the overload with the held value.
	 */
	public void handleTouch(MotionEvent event) {
		int xTouch = (int) event.getX();
		int yTouch = (int) event.getY();

		float candleStep = TaChartFragment.getSizeWidth();
		int drawEnd = getLinesEnd();
		// The plot spans 0 to getHeight() - 16. maxValue maps to y = 0 and minValue maps to maxY.
		float maxY = getHeight() - 16;
		double priceRange = maxValue - minValue;

		// While the tab buttons are highlighted, every touch is ignored.
		if (TabFragment.buttonsHighlighted) {
			return;
		}

		switch (indicatorType) {
		case SAR: {
			double[] indicator1 = indicatorValues[0];
			double[] indicator2 = indicatorValues[1];

			// The float division then the int cast truncates. For example, with leftPadding 10,
			// candleStep 6, xTouch 70 and barOffset 4, the bar is (60 / 6) + 4 = 14.
			int barHighlight = (int) (((xTouch - leftPadding) / candleStep)
					+ barOffset);

			// A touch past the drawn range or past the series ends the whole call, not just this
			// branch.
			if (barHighlight >= drawEnd || barHighlight >= indicator1.length) {
				return;
			}

			double priceValue = indicator1[barHighlight];
			// This is the vertical pixel distance from the touch to the line at that bar. Its
			// absolute value must stay under 3 for a hit.
			float screenY = (float) yTouch
					- (float) (maxY - (priceValue - minValue) * maxY / priceRange);

			// dirty is static, so a grab in one view blocks grabs in every instance until it is
			// set back.
			if (Math.abs(screenY) < 3.0F && dirty) {
				selectedBar = barHighlight;
				extraValues = new double[indicator2.length];
				highlightIndex = 0;
				int trendSide = initialTrendSide();

				// The trend side switches between 1 and 2 at each reversal marker.
				for (int i = 0; i < indicator2.length; i++) {
					if (indicator2[i] == 1.0) {
						extraValues[i] = trendSide;
						if (trendSide == 1) {
							trendSide = 2;
						} else {
							trendSide = 1;
						}
					} else {
						extraValues[i] = trendSide;
					}
				}

				// The trend side at the touched bar is passed along with the held value on later
				// touches.
				pivotValue = extraValues[barHighlight];
				dirty = false;

				// The first grab fills altBandUpper and the second fills altBandLower. Each gets
				// its own copy of indicator1 rather than a reference. Once both are set, a further
				// grab copies nothing.
				if (altBandUpper == null) {
					altBandUpper = new double[indicator1.length];
					for (int i = 0; i < indicator1.length; i++) {
						double val = indicator1[i];
						altBandUpper[i] = val;
					}
					colorBandUpper = Color.parseColor("#FFAA33");
					draggingHigh = true;
				} else if (altBandUpper != null && altBandLower == null) {
					altBandLower = new double[indicator1.length];
					for (int i = 0; i < indicator1.length; i++) {
						double val = indicator1[i];
						altBandLower[i] = val;
					}
					colorBandLower = Color.parseColor("#FFAA33");
					draggingLow = true;
				}

				invalidate();
			} else if (!dirty) {
				double previousValue = indicator1[selectedBar];
				handleTouch(event, previousValue, pivotValue);
			}
			break;
		}

		case MOVING_AVERAGE: {
			float tolerance = 3.0F;

			// This needs at least three series in indicatorValues. The closest series within 3 px
			// wins, and the grab is committed only after series 2 has been compared.
			for (int seriesIdx = 0; seriesIdx < 3; seriesIdx++) {
				int barHighlight = (int) (((xTouch - leftPadding) / candleStep)
						+ barOffset);

				// If any of the three series is shorter than the touched bar, the touch is
				// dropped, even when an earlier series matched.
				if (barHighlight >= drawEnd
						|| barHighlight >= indicatorValues[seriesIdx].length) {
					return;
				}

				double priceValue = indicatorValues[seriesIdx][barHighlight];
				float screenY = (float) yTouch
						- (float) (maxY - (priceValue - minValue) * maxY / priceRange);

				if (tolerance > Math.abs(screenY) && dirty) {
					tolerance = Math.abs(screenY);
					highlightIndex = seriesIdx;
				}

				if (tolerance < 3.0F && dirty && seriesIdx == 2) {
					dirty = false;
					selectedBar = barHighlight;

					if (bandUpper == null) {
						bandUpper = new double[indicatorValues[highlightIndex].length];
						for (int i = 0; i < indicatorValues[highlightIndex].length; i++) {
							double val = indicatorValues[highlightIndex][i];
							bollingerIndexA = seriesIdx;
							bandUpper[i] = val;
							colorBandUpper = Color.parseColor("#FFAA33");
						}
						draggingHigh = true;
					} else if (bandUpper != null && bandLower == null) {
						bandLower = new double[indicatorValues[highlightIndex].length];
						for (int i = 0; i < indicatorValues[highlightIndex].length; i++) {
							double val = indicatorValues[highlightIndex][i];
							secondLineIndex = seriesIdx;
							bandLower[i] = val;
							colorBandLower = Color.parseColor("#FFAA33");
						}
						draggingLow = true;
					}
					invalidate();
				} else if (!dirty && indicatorValues.length > highlightIndex
						&& indicatorValues[highlightIndex].length > selectedBar) {
					handleTouch(event,
							indicatorValues[highlightIndex][selectedBar], 0.0);
				}
			}
			break;
		}

		case EMA:
		case EMA_PASS:
		case BOLLINGER: {
			float tolerance = 3.0F;

			// Hidden lines are never picked. The grab commits at the first visible line within 3
			// px, so a later, closer line is not considered.
			for (TrendLine line : trendLines) {
				double[] indicatorData = line.getValues();

				int barHighlight = (int) (((xTouch - leftPadding) / candleStep) + barOffset);

				if (barHighlight >= drawEnd
						|| barHighlight >= indicatorData.length) {
					return;
				}

				double priceValue = indicatorData[barHighlight];
				float screenY = (float) yTouch
						- (float) (maxY - (priceValue - minValue) * maxY / priceRange);

				if (tolerance > Math.abs(screenY) && dirty && line.isVisible()) {
					tolerance = Math.abs(screenY);
					// TrendLine does not override equals, so indexOf finds this exact instance.
					highlightIndex = trendLines.indexOf(line);
				}

				if (tolerance < 3.0F && dirty && line.isVisible()) {
					dirty = false;
					selectedBar = barHighlight;

					if (bandUpper == null) {
						bandUpper = new double[indicatorData.length];
						for (int i = 0; i < indicatorData.length; i++) {
							double val = indicatorData[i];
							bollingerIndexA = trendLines.indexOf(line);
							bandUpper[i] = val;
							colorBandUpper = Color.parseColor("#FFAA33");
						}
						draggingHigh = true;
					}
					invalidate();
				} else if (!dirty && indicatorData.length > selectedBar) {
					handleTouch(event, trendLines.get(highlightIndex)
							.getValues()[selectedBar], 0.0);
				}
			}
			break;
		}
		}
	}

	/**
	 * The message depends on the held line's type. The "BtnMoreDown" preference defaults to true,
	 * which picks the long wording. Both buttons clear bandUpper so the next grab fills it again.
	 * Because the dialog cannot be cancelled, one of the two buttons always runs.
	 */
	public void showActionDialog(double[] data, boolean isUpper, double price,
			int index, boolean dayAction) {
		int actionMessage = 0;
		SharedPreferences table = Quadetec.appContext()
				.getSharedPreferences("q98_action_plan", Context.MODE_PRIVATE);

		if (trendLines.get(highlightIndex).getLineType()
				.equals(trendlinechart.ActionType.Action_High)) {
			actionMessage = table.getBoolean("BtnMoreDown", true) ? R.string.set_long_actionPainValue_high
					: R.string.set_short_actionPainValue_high;
		} else if (trendLines.get(highlightIndex).getLineType()
				.equals(trendlinechart.ActionType.Action_Low)) {
			actionMessage = table.getBoolean("BtnMoreDown", true) ? R.string.set_long_actionPainValue_low
					: R.string.set_short_actionPainValue_low;
		} else if (trendLines.get(highlightIndex).getLineType()
				.equals(trendlinechart.ActionType.Action_More_High)) {
			actionMessage = R.string.set_ctionPainValue_more_high;
		} else if (trendLines.get(highlightIndex).getLineType()
				.equals(trendlinechart.ActionType.Action_More_Low)) {
			actionMessage = R.string.set_actionPainValue_more_low;
		}

		new StyledAlertDialogBuilder(chart.hostActivity, R.style.BaseDialogTheme)
				.setTitle(R.string.channel_alert_title).setMessage(actionMessage)
				.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The line takes the bandUpper array itself. Nulling the field right after
						// leaves the line as its only holder here.
						trendLines.get(highlightIndex).setValues(bandUpper);
						trendLines.get(highlightIndex).setSelected(true);
						applyActionPlan(trendLines.get(highlightIndex), true,
								price, 1);
						bandUpper = null;
						invalidate();
					}
				}).setNegativeButton(R.string.cancal_btn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						bandUpper = null;
						invalidate();
					}
				}).setCancelable(false).show();
	}

	/**
	 * Double.MIN_VALUE is the no-value marker used across this class and is shown as an empty
	 * string.
	 */
	private String formatPrice(double value) {
		return value == Double.MIN_VALUE ? "" : PriceFormatter.formatPrice(
				chart.getDataSource(), value);
	}

	private static String formatPriceUnit(double value) {
		CommodityRepository info = CommodityRepository.cache
				.getCommodity(PortfolioManager.getCurrentItem());
		return value == Double.MIN_VALUE ? "" : PriceFormatter.formatPrice(info,
				value);
	}

	/**
	 * For example, prefix "T" and time 9 give "T09:".
	 */
	private static String formatTimeLabel(String prefix, int time) {
		return String.format("%s%02d:", prefix, time);
	}

	/**
	 * Slot 0 reads the main values and any other slot reads series 0. The diff only chooses the
	 * color and arrow; the label shows the current value itself.
	 */
	protected void setDiffLabel(TextView diffLabel, int slot, int offset) {
		double prevValue, currentValue;
		if (slot == 0) {
			prevValue = getMainValue(offset - 1);
			currentValue = getMainValue(offset);
		} else {
			prevValue = getSeriesValue(0, offset - 1);
			currentValue = getSeriesValue(0, offset);
		}
		double diff = 0;
		if (currentValue == Double.MIN_VALUE) {
			diffLabel.setText("");
		} else {
			diff = (currentValue - prevValue);
			ColorPalette.setTextColorByChange(diff, diffLabel);
			String arrow = PriceFormat.arrowOf(diff);
			diffLabel.setText(currentValue + arrow);
		}
	}

	public double getSeriesValue(int series, int offset) {
		double[] seriesValues = cache[series];
		CommodityRepository item = CommodityRepository.cache
				.getCommodity(Chart.conditions[0].name);
		double result = Double.MIN_VALUE;
		if (seriesValues == null)
			return result;
		// For barOffset above 1, the offset shifts back by barOffset - 1. For example, offset 10
		// with barOffset 5 reads index 6. A barOffset of 0 or 1 leaves the offset unchanged.
		offset = offset - (barOffset > 1 ? barOffset - 1 : 0);
		if (offset >= 0 && offset < seriesValues.length) {
			// Formatting then parsing rounds the value to the commodity's display precision. The
			// formatted text must be numeric, or Double.valueOf throws NumberFormatException.
			result = Double.valueOf(PriceFormatter.formatPrice(item,
					seriesValues[offset]));
		}
		return Double.valueOf(result);
	}

	public double getMainValue(int offset) {
		double[] values = cachedValues;
		if (values == null)
			return Double.MIN_VALUE;
		offset = offset - (barOffset > 1 ? barOffset - 1 : 0);
		return offset >= 0 && offset < values.length ? Double
				.valueOf(PriceFormatter.formatPrice(
						chart.getDataSource(), values[offset]))
				: Double.MIN_VALUE;
	}

	/**
	 * Unparsable text gives 0. A null argument makes Float.parseFloat throw NullPointerException,
	 * which is not caught here.
	 */
	private float parseFloatSafe(String value) {
		try {
			return Float.parseFloat(value);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return 0;
	}

	protected void setValueLabel(TextView valueLabel, int series, int offset) {
		String centerText = null, rightText = null;
		float centerValue, rightValue;

		CommodityRepository cota = CommodityRepository.cache
				.getCommodity(PortfolioManager.getCurrentItem());
		double currentValue, prevValue, diff = 0, calValue;

		switch (indicatorType) {
		default:
			// A series with period 0 has no line, so its label is blanked.
			if (getMaPeriod(series) == 0) {
				valueLabel.setText("");
				return;
			}

			currentValue = getSecondaryMaValue(series, offset);
			prevValue = getSecondaryMaValue(series, offset - 1);

			centerText = PriceFormatter.formatPrice(cota, currentValue);
			rightText = PriceFormatter.formatPrice(cota, prevValue);

			// The formatter can return "----". Replacing it with "0" keeps the parse from failing.
			if (centerText.contains("----"))
				centerText = "0";
			if (rightText.contains("----"))
				rightText = "0";

			centerValue = parseFloatSafe(centerText);
			rightValue = parseFloatSafe(rightText);

			// With no previous value, the diff is 0, which gives neutral coloring. With a previous
			// value but no current one, the previous value is displayed.
			if (prevValue == Double.MIN_VALUE) {
				diff = 0;
			} else {
				// The diff uses the rounded display values, not the raw ones.
				diff = (centerValue - rightValue);
				if (currentValue == Double.MIN_VALUE) {
					currentValue = prevValue;
				}
			}

			calValue = currentValue;

			ColorPalette.setTextColorByChange(diff, valueLabel);
			valueLabel.setText(formatPriceUnit(calValue) + PriceFormat.arrowOf(diff));
			break;
		case BOLLINGER:
			// Series 0 shows indicator 0, series 1 shows indicator 2, and any other series shows
			// indicator 1.
			if (series == 0) {
				currentValue = getSecondaryIndicatorValue(0, offset);
				prevValue = getSecondaryIndicatorValue(0, offset - 1);
				if (prevValue == Double.MIN_VALUE) {
					diff = 0;
				} else {
					diff = (currentValue - prevValue);
					if (currentValue == Double.MIN_VALUE) {
						currentValue = prevValue;
					}
				}

				calValue = currentValue;

				ColorPalette.setTextColorByChange(diff, valueLabel);
				valueLabel.setText(formatPriceUnit(calValue) + PriceFormat.arrowOf(diff));
			} else if (series == 1) {
				currentValue = getSecondaryIndicatorValue(2, offset);
				prevValue = getSecondaryIndicatorValue(2, offset - 1);
				if (prevValue == Double.MIN_VALUE) {
					diff = 0;
				} else {
					diff = (currentValue - prevValue);
					if (currentValue == Double.MIN_VALUE) {
						currentValue = prevValue;
					}
				}

				calValue = currentValue;

				ColorPalette.setTextColorByChange(diff, valueLabel);
				valueLabel.setText(formatPriceUnit(calValue) + PriceFormat.arrowOf(diff));
			} else {
				currentValue = getSecondaryIndicatorValue(1, offset);
				prevValue = getSecondaryIndicatorValue(1, offset - 1);
				if (prevValue == Double.MIN_VALUE) {
					diff = 0;
				} else {
					diff = (currentValue - prevValue);
					if (currentValue == Double.MIN_VALUE) {
						currentValue = prevValue;
					}
				}

				calValue = currentValue;

				ColorPalette.setTextColorByChange(diff, valueLabel);
				valueLabel.setText(formatPriceUnit(calValue) + PriceFormat.arrowOf(diff));
			}
			break;
		case SAR:
			currentValue = getSignalValue(offset);
			prevValue = getSignalValue(offset - 1);
			if (prevValue == Double.MIN_VALUE) {
				diff = 0;
			} else {
				diff = (currentValue - prevValue);
				if (currentValue == Double.MIN_VALUE) {
					currentValue = prevValue;
				}
			}

			calValue = currentValue;

			ColorPalette.setTextColorByChange(diff, valueLabel);
			// The color is still set from an infinite diff, but the text becomes "----" instead of
			// a price.
			if (Double.isInfinite(diff)) {
				centerText = "----";
				valueLabel.setText(centerText);
			} else {
				valueLabel.setText(formatPriceUnit(calValue) + PriceFormat.arrowOf(diff));
			}
			break;
		case EMA:
			currentValue = getSignalValueAt(series, offset);
			prevValue = getSignalValueAt(series, offset - 1);
			if (prevValue == Double.MIN_VALUE) {
				diff = 0;
			} else {
				diff = (currentValue - prevValue);
				if (currentValue == Double.MIN_VALUE) {
					currentValue = prevValue;
				}
			}

			calValue = currentValue;

			ColorPalette.setTextColorByChange(diff, valueLabel);
			valueLabel.setText(formatPriceUnit(calValue) + PriceFormat.arrowOf(diff));
			break;
		case EMA_PASS:
			currentValue = getSignalValueAt(series, offset);
			prevValue = getSignalValueAt(series, offset - 1);
			if (prevValue == Double.MIN_VALUE) {
				diff = 0;
			} else {
				diff = (currentValue - prevValue);
				if (currentValue == Double.MIN_VALUE) {
					currentValue = prevValue;
				}
			}

			calValue = currentValue;

			ColorPalette.setTextColorByChange(diff, valueLabel);
			valueLabel.setText(formatPriceUnit(calValue) + PriceFormat.arrowOf(diff));
			break;
		}
	}

	TaChartFragment mainChart;

	protected void updateValueText(TextView textView, int i, int pos) {

		switch (indicatorType) {
		case SAR: {
			double val = getIndicatorValue(pos);
			double pval = getIndicatorValue(pos - 1);
			double gain = 0;
			// Double.MIN_VALUE marks a missing value. With no previous value the change stays 0.
			// With no current value the previous one is shown instead.
			if (pval != Double.MIN_VALUE) {
				gain = val - pval;
				if (val == Double.MIN_VALUE) {
					val = pval;
				}
			}

			ColorPalette.setTextColorByChange(gain,textView);
			textView.setText(formatPrice(val) + PriceFormat.arrowOf(gain));
		}
			break;

		case EMA_PASS: {
			double val = getIndicatorValueAt(i, pos);
			double pval = getIndicatorValueAt(i, pos - 1);
			double gain = 0;
			if (pval != Double.MIN_VALUE) {
				gain = val - pval;
				if (val == Double.MIN_VALUE) {
					val = pval;
				}
			}

			ColorPalette.setTextColorByChange(gain,textView);
			textView.setText(formatPrice(val) + PriceFormat.arrowOf(gain));
		}
			break;

		case BOLLINGER:
			// The second row shows indicator row 2 and any later row shows row 1.
			if (i == 0) {
				double val = getIndicatorValue(0, pos);
				double pval = getIndicatorValue(0, pos - 1);
				double gain = 0;
				if (pval != Double.MIN_VALUE) {
					gain = val - pval;
					if (val == Double.MIN_VALUE) {
						val = pval;
					}
				}

				ColorPalette.setTextColorByChange(gain,textView);
				textView.setText(formatPrice(val) + PriceFormat.arrowOf(gain));
			} else if (i == 1) {
				double val = getIndicatorValue(2, pos);
				double pval = getIndicatorValue(2, pos - 1);
				double gain = 0;
				if (pval != Double.MIN_VALUE) {
					gain = val - pval;
					if (val == Double.MIN_VALUE) {
						val = pval;
					}
				}

				ColorPalette.setTextColorByChange(gain,textView);
				textView.setText(formatPrice(val) + PriceFormat.arrowOf(gain));
			} else {
				double val = getIndicatorValue(1, pos);
				double pval = getIndicatorValue(1, pos - 1);
				double gain = 0;
				if (pval != Double.MIN_VALUE) {
					gain = val - pval;
					if (val == Double.MIN_VALUE) {
						val = pval;
					}
				}

				ColorPalette.setTextColorByChange(gain,textView);
				textView.setText(formatPrice(val) + PriceFormat.arrowOf(gain));
			}
			break;

		case EMA:
			double val = getIndicatorValueAt(i, pos);
			double pval = getIndicatorValueAt(i, pos - 1);
			double gain = 0;
			if (pval != Double.MIN_VALUE) {
				gain = val - pval;
				if (val == Double.MIN_VALUE) {
					val = pval;
				}
			}

			ColorPalette.setTextColorByChange(gain,textView);
			textView.setText(formatPrice(val) + PriceFormat.arrowOf(gain));
			break;

		case MOVING_AVERAGE:
			if (getMaPeriod(i) == 0) {
				textView.setText("");
				return;
			}
			val = getMaValue(i, pos);
			pval = getMaValue(i, pos - 1);

			String sVal = PriceFormatter.formatValue(mainChart.getDataSource(), val);
			String spVal = PriceFormatter.formatValue(mainChart.getDataSource(), pval);
			if (sVal.contains("----")) {
				sVal = "0";
			}
			if (spVal.contains("----"))
				spVal = "0";

			// The change is taken from the formatted strings, so it matches the displayed
			// precision, and a "----" placeholder counts as 0.
			float fVal = parseFloatSafe(sVal);
			float fpVal = parseFloatSafe(spVal);

			gain = 0;
			if (pval != Double.MIN_VALUE) {
				gain = fVal - fpVal;
				if (val == Double.MIN_VALUE) {
					val = pval;
				}
			}

			ColorPalette.setTextColorByChange(gain,textView);
			textView.setText(formatPrice(val) + PriceFormat.arrowOf(gain));
			break;

		case DEFAULT:
			if (!mainChart.getPeriod().isIntraday()) {
				List<ChartLine> actives = calculator.pickTrendLines(
						mainChart.trendChart.lines, pos);
				ChartLine pickedChartLine = calculator.pickFirstLine(actives);
				int plusOne = 0;
				// Lookback distance in bars for each non-intraday period: 246 daily, 52 weekly, 12
				// monthly.
				switch (mainChart.getPeriod()) {
				case DAILY:
					plusOne = 246;
					break;
				case WEEKLY:
					plusOne = 52;
					break;
				case MONTHLY:
					plusOne = 12;
					break;

				}
				if (pickedChartLine != null){
					
					int targetPos = pos;
					// Only the first row uses the slope at the cursor. The others read it plusOne
					// bars earlier, never before the start index.
					if(i!=0){
						targetPos = Math.max(pos - plusOne, getStartIndex());
					}
					double trendLineY;
					trendLineY = calculator.slopeAt(pickedChartLine, targetPos);
					// The second row scales the per-bar slope by plusOne. For example, a daily
					// slope of 0.001 becomes 0.246 and is shown as 24.6%.
					if(i==1)
						trendLineY *= plusOne;
					textView.setText(PriceFormatter.formatPercent(
							trendLineY * 100, true, true));
				} else
					textView.setText("");

				// The end-of-data slope is recorded only while filling the first row, and is 0
				// when no line is picked.
				if (i == 0) {
					lastEndValue = (pickedChartLine != null) ? calculator
							.slopeAt(pickedChartLine, getEndIndex()) : 0;
				}
			}

			break;
		case TODAY_INDEX:

			// Converts the bar position into an index into indicatorValues, the reverse of
			// bar_index = idx + barOffset.
			pos = pos-barOffset;
			if (pos >= 0 && pos <indicatorValues[0].length) {
				double priceSR = indicatorValues[0][pos];
				int priceGR = (int)indicatorValues[1][pos];

				String sign="";
				double marketPrice=0;
				//R
				if (i == 0) {
					if(priceGR == 1){
						marketPrice = priceSR*1.005;
					}
					else{
						marketPrice = priceSR*1.003;
					}
					textView.setTextColor(0xffff0000);
					// An arrow appears only from index 2 onward, and none when both values are
					// equal.
					if((pos-1)>0)
					{
						
						if(indicatorValues[0][pos]>indicatorValues[0][pos-1]){
							sign = "↑";
							Log.e("devuser", "up");
						}
						else if(indicatorValues[0][pos]<indicatorValues[0][pos-1]){
							sign = "↓";
							Log.e("devuser", "down");
						}
						
					}
				} else{//GR
					// For a base of 100, G shows 99.7 when the flag is 1 and 99.5 otherwise.
					if(priceGR == 1){
						marketPrice = priceSR*0.997;
					}
					else{
						marketPrice = priceSR*0.995;
					}
					textView.setTextColor(0xff00ff00);
					if((pos-1)>0)
					{
						
						if(indicatorValues[0][pos]>indicatorValues[0][pos-1]){
							sign = "↑";
							Log.e("devuser", "up");
						}
						else if(indicatorValues[0][pos]<indicatorValues[0][pos-1]){
							sign = "↓";
							Log.e("devuser", "down");
						}
						
					}
				}
				textView.setText(formatPrice(marketPrice)+sign);				
			}

			break;
		}

	}

	public void setStockView(int movePercent){
		
	}
	
	protected String getIndicatorLabel(int i) {
		switch (indicatorType) {
		case SAR:
			return formatTimeLabel("SAR",paramValueFor(TrendParametersActivity.IndicatorParam.SAR));
		case MOVING_AVERAGE:
			if(getMaPeriod(i)==0)
				return "";
			
			return formatTimeLabel("M", getMaPeriod(i));
		case BOLLINGER:
			if (i == 0)
				return formatTimeLabel("M",paramValueFor(TrendParametersActivity.IndicatorParam.BB));
			else if (i == 1)
				return formatTimeLabel("BB",paramValueFor(TrendParametersActivity.IndicatorParam.BB));
			else
				return formatTimeLabel("BB",paramValueFor(TrendParametersActivity.IndicatorParam.BB));
		case EMA:
			if (i == 0)
				return formatTimeLabel("E",paramValueFor(TrendParametersActivity.IndicatorParam.EMA_1));
			else if (i == 1)
				return formatTimeLabel("E",paramValueFor(TrendParametersActivity.IndicatorParam.EMA_2));
			else
				return formatTimeLabel("E",paramValueFor(TrendParametersActivity.IndicatorParam.EMA_3));
		case EMA_PASS:

			if (i == 0)
				return formatTimeLabel("E",paramValueFor(TrendParametersActivity.IndicatorParam.EMA_1));
			else if (i == 1)
				return "UB:";
			else
				return "DB:";
		case TODAY_INDEX:
			if (i == 0)
				return "R1:";
			else
				return "G1:";
			
		case DEFAULT:
			break;
		}
		// DEFAULT has no label and returns null.
		return null;

	}
	
	public float getMovePercent(ActionType type){
		float percentage = 0;
		TrendLine lineData = null;
		// Only the first line of the given type counts. Returns 0 when there is none.
		for(TrendLine data : trendLines){
			if(data.getLineType().equals(type))
			{
				lineData = data;
				break;
			}
		}
		if(lineData == null)
			return 0;
	
		float movePrice = (float)lineData.getValues()[lineData.getValues().length-1];
		float defaultPrice = 0;
		
		// High and More_High are measured against the last value of row 1, all other types against
		// row 2. For example, 105 over 100 gives 5.
		if(lineData.getLineType() == ActionType.Action_High || lineData.getLineType() == ActionType.Action_More_High){
			defaultPrice = (float)indicatorValues[1][indicatorValues[1].length-1];
		}
		else{
			defaultPrice = (float)indicatorValues[2][indicatorValues[2].length-1];
		}
		
		percentage = ((movePrice - defaultPrice) /defaultPrice)*100;
		Log.e("devuser", "movePrice" + movePrice + "defaultPrice"+defaultPrice);
		
		return percentage;
	}
	
	public float getPointSize(ActionType type){
		float pointSize = 0;
		TrendLine lineData = null;
		for(TrendLine data : trendLines){
			if(data.getLineType().equals(type))
			{
				lineData = data;
				break;
			}
		}
		if(lineData == null)
			return 0;
		
		double movePrice = lineData.getValues()[lineData.getValues().length-1];
		double defaultPrice = 0;
		
		if(lineData.getLineType() == ActionType.Action_High || lineData.getLineType() == ActionType.Action_More_High){
			defaultPrice = (float)indicatorValues[1][indicatorValues[1].length-1];
		}
		else{
			defaultPrice = (float)indicatorValues[2][indicatorValues[2].length-1];
		}
		
		// One ten-thousandth of the reference value. For example, 100 gives 0.01.
		pointSize = (float)(defaultPrice*0.0001);
		
		return pointSize;
	}
	
	public void shiftLine(TrendLine data, float shiftValue) {
		double [] dataPoints = data.getValues();
		for (int j = 0; j < dataPoints.length; j++) { 

			// Shifts the array in place, so any other holder of this array sees the new values
			// too.
			dataPoints[j] += shiftValue;
		}
		data.setSelected(true);
		data.setValues(dataPoints);
		Log.e("devuser", "data.getValue()"+data.getValues()[data.getValues().length - 1]);

		for(TrendLine mdata : trendLines){
			if(mdata.getLineType().equals(data.getLineType())) {
				Log.e("devuser", "mdata.getValue()"+mdata.getValues()[mdata.getValues().length - 1]);
				break;
			}
		}		
		// Redraws so the shifted line appears at once.
		this.invalidate();
	}
	
	public int getItemValue(int position) {
		// Negative positions give 0, and positions past the end use the last bar.
		if(position<0)
			return 0;
		if(position >= allBars.size())
		position = allBars.size() - 1;
		PriceBar bar = allBars.get(position);
		return bar.getDate();
	}
	
	public int getIndexOffset(int refTime,int newTime)
	{
		if(allBars.size()==0 || refTime==-1)
			return 0;
		int refKey;
		// A reference past the end uses the last bar's key.
		if(refTime>=allBars.size())
			refKey = allBars.get((allBars.size()-1)<0?0:(allBars.size()-1)).getDate();
		else
			refKey = allBars.get(refTime).getDate();
		if(refKey==newTime)
			return 0;
		// Returns the reference index minus the index of the first bar with the new key. For
		// example, 10 and 7 give 3. Returns 0 when the key is absent.
		for(PriceBar data:allBars)
		{
			if(data.getDate()==newTime)
			{
				return refTime-allBars.indexOf(data);
			}
		}
		return 0;
	}
	
	public boolean hasFakeLines() {
		
		// Queried with the default item id alone, without the "long" or "short" suffix that
		// loadFakeLines adds. True only for exactly two rows.
		Cursor cursor = fakeLineTable.queryByCommodity(
				"IndicatorFakeLineDataTable",
				PortfolioManager.getDefaultItem());
		if (cursor != null) {
			if (cursor.getCount() == 2) {
				cursor.close();
				return true;
			}

			cursor.close();
		}
		return false;
	}

	public void saveFakeLines(String id, String type) {
		// Deletes every earlier row for this id first, so each save replaces the set rather than
		// appending to it.
		fakeLineTable.deleteByCommodity(
				"IndicatorFakeLineDataTable", id);

		for (TrendLine lineData : trendLines) {
			ContentValues fakeLineValues = new ContentValues();
			fakeLineValues.put("_commodityID", id);
			fakeLineValues.put("_indicatorStyle", type);
			// Stores the line's offset from the last value of a reference row, not absolute
			// prices. The row depends on the indicator type and on whether the line is High or
			// More_High. For example, a line ending at 105 over a reference of 100 saves 5.
			switch (indicatorType) {
			case BOLLINGER:
				if ((lineData.getLineType() != ActionType.Action_High)&&(lineData.getLineType() != ActionType.Action_More_High))
					fakeLineValues.put(
							"_movePrice",
							lineData.getValues()[lineData.getValues().length - 1]
									- indicatorValues[2][indicatorValues[2].length - 1]);
				else
					fakeLineValues.put(
							"_movePrice",
							lineData.getValues()[lineData.getValues().length - 1]
									- indicatorValues[1][indicatorValues[1].length - 1]);
				break;
			case EMA:
				if ((lineData.getLineType() != ActionType.Action_High)&&(lineData.getLineType() != ActionType.Action_More_High))
					fakeLineValues.put(
							"_movePrice",
							lineData.getValues()[lineData.getValues().length - 1]
									- indicatorValues[1][indicatorValues[1].length - 1]);
				else 
					fakeLineValues.put(
							"_movePrice",
							lineData.getValues()[lineData.getValues().length - 1]
									- indicatorValues[0][indicatorValues[0].length - 1]);
				break;
			case EMA_PASS:
				if ((lineData.getLineType() != ActionType.Action_High)&&(lineData.getLineType() != ActionType.Action_More_High))
					fakeLineValues.put(
							"_movePrice",
							lineData.getValues()[lineData.getValues().length - 1]
									- indicatorValues[2][indicatorValues[2].length - 1]);
				else
					fakeLineValues.put(
							"_movePrice",
							lineData.getValues()[lineData.getValues().length - 1]
									- indicatorValues[1][indicatorValues[1].length - 1]);
				break;
			case DEFAULT:
			case MOVING_AVERAGE:
			case SAR:
				
				break;
			case TODAY_INDEX:
				
				break;
			}
			fakeLineValues.put("_isShowLine",
					lineData.isVisible() ? 1 : 0);
			// Stores the enum ordinal, which loadFakeLines turns back with ActionType.fromIndex,
			// so reordering ActionType changes which lines saved rows restore to.
			fakeLineValues.put("_valueIndex",
					lineData.getLineType().ordinal());
			fakeLineTable.insert2(
					"IndicatorFakeLineDataTable",
					fakeLineValues);
		}
	}
	@SuppressWarnings("static-access")
	public boolean loadFakeLines() {
		// Stored rows are keyed by the default item id plus "long" or "short", chosen by the
		// BtnMoreDown preference, which defaults to "long" when unset.
		String type =  mainChart.hostActivity.getSharedPreferences("q98_action_plan", Context.MODE_PRIVATE).getBoolean("BtnMoreDown", true)?"long":"short";
		int count = 0;
		if (fakeLineTable != null) {
			Cursor cursor = fakeLineTable.queryByCommodity(
					"IndicatorFakeLineDataTable",
					PortfolioManager.getDefaultItem()+ type);
			count = cursor.getCount();
			
			Log.e("devuser", "count"+count);
			// Existing lines are dropped only when saved rows exist. Otherwise the setup tip is
			// shown once, since the static autoRange flag stays false afterwards.
			if(count > 0){
				trendLines.clear();
			}
			else{
				Log.e("devuser", "EMA_PASS"+ autoRange);
				if(autoRange){
					mainChart.trendChart.showSystemSetupTips();
					autoRange = false;
				}
			}
			
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// Columns are read by position, so the table's column order must stay
					// commodity, style, offset, index, visibility.
					String commodityID = cursor.getString(0);
					String indicatorStyle = cursor.getString(1);
					double movePrice = cursor.getDouble(2);
					int valueIndex = cursor.getInt(3);
					int boolVal = cursor.getInt(4);

					// Only rows whose saved style equals the current indicator type's enum name
					// become lines; other rows are read and skipped.
					if (indicatorType.toString().equals(indicatorStyle)) {
						TrendLine data = new TrendLine();
						data.setLineType(ActionType.fromIndex(valueIndex));
						data.setSelected(false);
						// The line matching the chart's current action type is always shown,
						// whatever visibility was saved.
						if(TaChartFragment.actionType.equals(ActionType.fromIndex(valueIndex)))
						{
							boolVal = 1;
						}
						data.setVisible( boolVal == 1);
						double[] movePoints = null;

						// Rebuilds each line by adding the stored offset to every point of the
						// reference row, the reverse of saveFakeLines. For DEFAULT,
						// MOVING_AVERAGE, SAR and TODAY_INDEX the values stay null.
						switch (indicatorType) {
						case BOLLINGER:
							if (ActionType.fromIndex(valueIndex) != ActionType.Action_High && ActionType.fromIndex(valueIndex) != ActionType.Action_More_High) {
								movePoints = new double[indicatorValues[2].length];
								for (int j = 0; j < indicatorValues[2].length; j++) {
									movePoints[j] = indicatorValues[2][j]
											+ movePrice;
								}
							} else {
								movePoints = new double[indicatorValues[1].length];
								for (int j = 0; j < indicatorValues[1].length; j++) {
									movePoints[j] = indicatorValues[1][j]
											+ movePrice;
								}
							}
							break;
						case EMA:
							if (ActionType.fromIndex(valueIndex) != ActionType.Action_High && ActionType.fromIndex(valueIndex) != ActionType.Action_More_High) {
								movePoints = new double[indicatorValues[1].length];
								for (int j = 0; j < indicatorValues[1].length; j++) {
									movePoints[j] = indicatorValues[1][j]
											+ movePrice;
								}
							} else {
								movePoints = new double[indicatorValues[0].length];
								for (int j = 0; j < indicatorValues[0].length; j++) {
									movePoints[j] = indicatorValues[0][j]
											+ movePrice;
								}
							}
							break;
						case EMA_PASS:
							if (ActionType.fromIndex(valueIndex) != ActionType.Action_High && ActionType.fromIndex(valueIndex) != ActionType.Action_More_High) {
								movePoints = new double[indicatorValues[2].length];
								for (int j = 0; j < indicatorValues[2].length; j++) {
									movePoints[j] = indicatorValues[2][j]
											+ movePrice;
								}
							} else {
								movePoints = new double[indicatorValues[1].length];
								for (int j = 0; j < indicatorValues[1].length; j++) {
									movePoints[j] = indicatorValues[1][j]
											+ movePrice;
								}
							}
							break;
						case DEFAULT:
						case MOVING_AVERAGE:
						case SAR:
							break;
						case TODAY_INDEX:
							break;
						}

						data.setValues(movePoints);
						trendLines.add(data);
					}

					cursor.moveToNext();
				}
				cursor.close();
				invalidate();
			}
			
		}
		// Returns false when saved lines were applied and true when there were none.
		if(count > 0){
			// The action plan is opened and the buttons disabled only while news is not shown.
			if(TabFragment.showNews == false)
			{
				mainChart.showActionPlan();
				mainChart.setButtonsEnabled(false);
			}
			for (TrendLine data : trendLines){

				// Only visible lines push their last value and percent move to the chart.
				if(data.isVisible()){
					float movePercent = getMovePercent(data.getLineType());
					mainChart.applyActionValues((float)data.getValues()[data.getValues().length-1], movePercent, data.getLineType());
					
				}
			}
			mainChart.updatePeriodButtons();
			invalidate();
			return false;
		}
		else
			return true;
	}
	public int getMoveColor(float movePrice, float defaultPrice) {
		
		int color =  0;
		// Outside the US market a rise is green and a fall red; in the US market it is the
		// reverse. Equal prices are blue, and the day/night flag picks the green shade.
		if(Quadetec.isUsMarket() == false)
		{
			if(movePrice > defaultPrice){
				if(TabFragment.dayNightFlag){
					color = ColorPalette.greenColorB;
				}
				else{
					color = ColorPalette.darkGreenColor;
				}	
			}
			else if(movePrice < defaultPrice){
				color = ColorPalette.redColor;
			}
			else{
				color = 0xff0000ff;
			}
		}
		else
		{
			if(movePrice > defaultPrice){
				color = ColorPalette.redColor;	
			}
			else if(movePrice < defaultPrice){

				if(TabFragment.dayNightFlag){
					color = ColorPalette.greenColorB;
				}
				else{
					color = ColorPalette.darkGreenColor;
				}
			}
			else{
				color = 0xff0000ff;
			}
		}
		
		return color; 
	}

    /**
     * This class reads the outer view's maxValue, minValue, currentIndex, barOffset, markers,
     * allBars and dataList2. Those must be set before its methods run.
     */
    /** Prev and next channel buttons follow the visible range. */
    public void updateChannelNav() {
        trendlinechart.prevEnabled = getStartIndex() > 0;
        trendlinechart.nextEnabled = getEndIndex() < getMlist().size();
    }

    /** The forecast buttons under the chart follow the panel state. */
    public void updateChannelFooter() {
        chart.updateButtons();
    }

    /** The drawn lines were all removed while pivot markers are still shown. */
    boolean isTrendlineCleared() {
        return chart.trendChart.lines.isEmpty() && !markers.isEmpty();
    }

    /** SAR side at the first bar: 2 when the SAR starts above the close (falling), else 1. */
    private int initialTrendSide() {
        List<QuoteCache.PriceBar> bars = getMlist();
        double[] sar = indicatorValues[0];
        if (bars == null || bars.isEmpty() || sar == null || sar.length == 0) {
            return 1;
        }
        return sar[0] > bars.get(0).getClose() ? 2 : 1;
    }

    class LineCalculator {
        private final double slopeTolerance;

        LineCalculator() {
            // The tolerance is the largest angle difference, in degrees, for two lines to count as
            // a pair.
            slopeTolerance = 8.5D;
        }

        List<ChartLine> findTrendLines() {
            // The empty list returned here is immutable, so callers must not add to it.
            if (!chart.isForecastInfoShown()) {
                return Collections.emptyList();
            }
            return findTrendLinesIn(cachedTrendlines);
        }

        /** The channel lines picked from the drawn lines that the chart keeps in sync. */
        List<ChartLine> getLines() {
            return findTrendLinesIn(cachedTrendlines);
        }

        /** Forgets the synced lines, so the next draw picks the channel again. */
        void reset() {
            cachedTrendlines.clear();
        }

        /** The channel lines among the given (saved) lines. */
        List<ChartLine> calculateMa(List<ChartLine> lines) {
            return findTrendLinesIn(lines);
        }

        /** Price text of the first channel line at the newest bar, empty without one. */
        String calculateSecondary(List<ChartLine> lines) {
            return lines.size() > 0 ? lineCondition(lines.get(0)) : "";
        }

        /** Price text of the second channel line at the newest bar, empty without one. */
        String calculateBollinger(List<ChartLine> lines) {
            return lines.size() > 1 ? lineCondition(lines.get(1)) : "";
        }

        /** The alert price of a high action line: its price at the newest bar. */
        String highCondition(ChartLine line) {
            return lineCondition(line);
        }

        /** The alert price of a low action line: its price at the newest bar. */
        String lowCondition(ChartLine line) {
            return lineCondition(line);
        }

        private String lineCondition(ChartLine line) {
            return PriceFormatter.formatPrice(chart.trendChart.getLineValue(line));
        }

        List<ChartLine> findTrendLinesIn(List<ChartLine> lines) {
            // With Integer.MIN_VALUE as the row, the range check in pickTrendLines holds only for
            // a line whose column index is also Integer.MIN_VALUE. Power-line selection therefore
            // falls back to the latest end bar.
            return pickTrendLines(lines, -2147483648);
        }

        /**
         * Precedence is parallel lines first, then trend lines, then at most one locked and one
         * unlocked power line. Only lines with the default action are ever returned.
         */
        List<ChartLine> pickTrendLines(List<ChartLine> lines, int desiredRow) {
            List<ChartLine> auxLines = new ArrayList<ChartLine>();

            for (ChartLine line : lines) {
                if ((line.getLineType() == trendlinechart.LineType.Parallel_Line) && (line.getAction() == trendlinechart.ActionType.Action_Default_Line)) {
                    auxLines.add(line);
                    // A sub-line counts toward the two-line threshold below, so one unhighlighted
                    // parallel line with a sub-line is enough to win.
                    if ((line.subLine != null) && !line.highlighted) {
                        auxLines.add(line.subLine);
                    }
                }
            }
            // Parallel lines win only when at least two entries, counting sub-lines, were
            // collected.
            if (auxLines.size() >= 2) {
                return auxLines;
            }
            auxLines.clear();

            boolean highlighted = false;
            for (ChartLine line : lines) {
                if ((line.getLineType() == trendlinechart.LineType.Trend_Line) && (line.getAction() == trendlinechart.ActionType.Action_Default_Line)) {
                    auxLines.add(line);
                    if (line.isLocked()) {
                        highlighted = true;
                    }
                }
            }

            if (auxLines.size() >= 1) {
                // When no trend line is locked, this locks whichever of the first two has the
                // higher end price. The change is made on the lines themselves, so it persists in
                // trendLines after the call.
                if (!highlighted && (auxLines.size() >= 2)) {
                    if (auxLines.get(0).getEndPrice() > auxLines.get(1).getEndPrice()) {
                        auxLines.get(0).setLocked(true);
                    } else {
                        auxLines.get(1).setLocked(true);
                    }
                }
                return auxLines;
            }
            auxLines.clear();

            ChartLine bestLockedPowerInRange = null;
            ChartLine bestLockedPower = null;
            ChartLine bestPowerInRange = null;
            ChartLine bestPower = null;
            for (ChartLine line : lines) {
                if ((line.getLineType() == trendlinechart.LineType.TrendPower_Line) && (line.getAction() == trendlinechart.ActionType.Action_Default_Line)) {
                    if (line.isLocked()) {
                        // The latest end bar wins; on a tie the line met first is kept.
                        if ((bestLockedPower == null) || (bestLockedPower.getEndBar() < line.getEndBar())) {
                            bestLockedPower = line;
                        }
                        // Unlike the end-bar pick, the last matching line in list order wins here.
                        if ((desiredRow >= line.getColumnIndex()) && (desiredRow <= line.getRowIndex())) {
                            bestLockedPowerInRange = line;
                        }
                    } else {
                        if ((bestPower == null) || (bestPower.getEndBar() < line.getEndBar())) {
                            bestPower = line;
                        }
                        if ((desiredRow >= line.getColumnIndex()) && (desiredRow <= line.getRowIndex())) {
                            bestPowerInRange = line;
                        }
                    }
                }
            }
            // With no line in range, the latest line of the same lock state is used.
            if (bestLockedPowerInRange == null) {
                bestLockedPowerInRange = bestLockedPower;
            }
            if (bestPowerInRange == null) {
                bestPowerInRange = bestPower;
            }
            // The result holds 0 to 2 lines, with the locked line first.
            if (bestLockedPowerInRange != null) {
                auxLines.add(bestLockedPowerInRange);
            }
            if (bestPowerInRange != null) {
                auxLines.add(bestPowerInRange);
            }
            return auxLines;
        }

        /**
         * Clears the trendline cache when symbol or period changes.
         */
        void clearIfChanged() {
            String newKey = chart.getCommodity().getSymbol();
            QuoteCache.Period newPeriod = chart.getPeriod();
            // A null cached key never clears on a symbol change by itself, while any period
            // mismatch does. This method reads the cached fields but does not update them.
            if (((cachedNameKey != null) && !cachedNameKey.equals(newKey))
                    || (cachedPeriod != newPeriod)) {
                trendLines.clear();
            }
        }

        /** True when the two supplied trendlines both rise steeper than 10 degrees
         * and their angles differ by less than the slope tolerance. */
        boolean isRisingPair(List<ChartLine> pair) {
            // Anything other than exactly two lines is never a pair.
            if (pair.size() != 2) {
                return false;
            }
            double uA = angleDegrees(pair.get(0));
            double lA = angleDegrees(pair.get(1));
            // For example, angles of 15 and 20 differ by 5 (< 8.5) and pass, while 15 and 25
            // differ by 10 and fail.
            return (uA > 10.0) && (lA > 10.0)
                    && (Math.abs(lA - uA) < slopeTolerance);
        }

        /** True when the two supplied trendlines both fall steeper than -10 degrees
         *  and their angles differ by less than the slope tolerance. */
        boolean isFallingPair(List<ChartLine> pair) {
            if (pair.size() != 2) {
                return false;
            }
            double uA = angleDegrees(pair.get(0));
            double lA = angleDegrees(pair.get(1));
            // For example, -15 and -22 differ by 7 and pass, while -12 and -25 fail.
            return (uA < -10.0) && (lA < -10.0)
                    && (Math.abs(lA - uA) < slopeTolerance);
        }

        /** Returns the first non-locked trendline, or the first in the list. */
        ChartLine pickFirstLine(List<ChartLine> pair) {
            if (pair.size() == 0) {
                return null;
            }
            for (ChartLine t : pair) {
                if (!t.isLocked()) {
                    return t;
                }
            }
            // When every line is locked, the first one is returned.
            return pair.get(0);
        }

        private float slopeAt(ChartLine t, int idx) {
            int sr = t.getStartBar();
            int er = t.getEndBar();
            float sp = t.getStartPrice();
            float ep = t.getEndPrice();
            // Start and end are swapped so the line always runs left to right. The slope sign then
            // follows the price direction.
            if (sr > er) {
                sr = t.getEndBar();
                er = t.getStartBar();
                sp = t.getEndPrice();
                ep = t.getStartPrice();
            }
            // The price is taken one bar before idx.
            float priceAt = t.priceAt(idx - 1);
            // This is the price change per bar, relative to the line's price one bar before idx,
            // with that price floored at minValue. For example, 100 to 110 over 10 bars is 1 per
            // bar; at a price of 100 that gives 0.01.
            return (ep - sp) / (er - sr) / Math.abs(Math.max(priceAt, (float) minValue));
        }

        private double angleDegrees(ChartLine t) {
            int sr = t.getStartBar();
            int er = t.getEndBar();
            double sp = t.getStartPrice();
            double ep = t.getEndPrice();
            if (sr > er) {
                sr = t.getEndBar();
                er = t.getStartBar();
                sp = t.getEndPrice();
                ep = t.getStartPrice();
            }
            // Both axes are scaled to the visible window, price by maxValue - minValue and bars by
            // currentIndex - barOffset. For example, a rise of 5 on a range of 50 over 10 of 100
            // bars gives atan2(0.1, 0.1), which is 45 degrees. Equal start and end bars give ±90.
            return Math.toDegrees(Math.atan2((ep - sp) / (maxValue - minValue),
                    (er - sr) / (double) (currentIndex - barOffset)));
        }

        private HighLowMarker findUpperMarker() {
            HighLowMarker highest = null;
            for (HighLowMarker marker : markers) {
                if (!marker.isVisible()) {
                    continue;
                }
                // "Highest" means the visible marker with the largest bar index, not the highest
                // price.
                if ((highest == null) || (highest.getIndex() < marker.getIndex())) {
                    highest = marker;
                }
            }
            return highest;
        }

        private HighLowMarker findLowerMarker() {
            HighLowMarker lowest = null;
            for (HighLowMarker marker : markers) {
                if (marker.isVisible()) {
                    continue;
                }
                if ((lowest == null) || (lowest.getIndex() < marker.getIndex())) {
                    lowest = marker;
                }
            }
            return lowest;
        }

        private double upperPrice(HighLowMarker marker) {
            QuoteCache.PriceBar pb = allBars.get(marker.getIndex());
            // This takes the top of the candle body, ignoring the wicks.
            return (pb.getClose() > pb.getOpen())
                    ? pb.getClose() : pb.getOpen();
        }

        private double lowerPrice(HighLowMarker marker) {
            QuoteCache.PriceBar pb = allBars.get(marker.getIndex());
            // This takes the bottom of the candle body, ignoring the wicks.
            return (pb.getClose() < pb.getOpen())
                    ? pb.getClose() : pb.getOpen();
        }

        /**
         * True when the body top at the marker's bar lies above the trend line's price at that
         * bar.
         */
        boolean isAboveUpperMarker(ChartLine trendline) {
            HighLowMarker marker = findUpperMarker();
            if (marker != null) {
                double tlPrice = trendline.priceAt(marker.getIndex());
                double upperPrice = upperPrice(marker);
                if (upperPrice > tlPrice) {
                    return true;
                }
            }
            return false;
        }

        boolean isBelowLowerMarker(ChartLine trendline) {
            HighLowMarker marker = findLowerMarker();
            if (marker != null) {
                double tlPrice = trendline.priceAt(marker.getIndex());
                double lowerPrice = lowerPrice(marker);
                if (lowerPrice < tlPrice) {
                    return true;
                }
            }
            return false;
        }

        /** Marks local highs and lows of the bars, shrinking the search radius
         * from 4 down to 2 until at least two of each are found. */
        private void markLocalExtremes(List<QuoteCache.PriceBar> points) {
            List<Integer> highBars = new ArrayList<Integer>();
            List<Integer> lowBars = new ArrayList<Integer>();
            double range = (maxValue - minValue);
            // A 16-pixel margin is kept out of the drawable height.
            float height = (float) (getHeight() - 16);
            int lowColor = Color.parseColor("#87CEFA");
            // The radius runs 4, 3, 2, so there are at most three passes. Each pass resets the
            // per-pass lists, but markers added in an earlier pass remain in markers.
            for (int radius = 4; (highBars.size() < 2) || (lowBars.size() < 2); radius--) {
                highBars = new ArrayList<Integer>();
                lowBars = new ArrayList<Integer>();
                List<HighLowMarker> highList = new ArrayList<HighLowMarker>();
                List<HighLowMarker> lowList = new ArrayList<HighLowMarker>();
                for (int i = 0; i < points.size(); i++) {
                    QuoteCache.PriceBar point = points.get(i);
                    float val;
                    if (point.getClose() > point.getOpen()) {
                        // Rounding to three decimals keeps tiny float noise from breaking ties.
                        // For example, 12.34567 becomes 12.346.
                        val = Math.round(point.getClose() * 1000.0F) / 1000.0F;
                    } else {
                        val = Math.round(point.getOpen() * 1000.0F) / 1000.0F;
                    }
                    // The window spans radius - 1 bars on each side, since endBar is exclusive.
                    // For example, i = 10 with radius 4 checks bars 7 through 13, clamped to the
                    // list.
                    int startBar = i - radius + 1;
                    if (startBar < 0) {
                        startBar = 0;
                    }
                    int endBar = i + radius;
                    if (endBar > points.size()) {
                        endBar = points.size();
                    }
                    boolean isPeak = true;
                    for (int n = startBar; n < endBar; n++) {
                        if (n != i) {
                            QuoteCache.PriceBar neighbour = points.get(n);
                            float nVal;
                            if (neighbour.getClose() > neighbour.getOpen()) {
                                nVal = Math.round(neighbour.getClose() * 1000.0F) / 1000.0F;
                            } else {
                                nVal = Math.round(neighbour.getOpen() * 1000.0F) / 1000.0F;
                            }
                            // A bar equal to an earlier neighbour is not a peak, so a flat top
                            // yields one peak at its first bar.
                            if ((nVal > val) || ((nVal == val) && (n < i))) {
                                isPeak = false;
                                break;
                            }
                        }
                    }
                    if (!isPeak) {
                        continue;
                    }
                    // realIdx gives the x position within dataList2, and the allBars index drives
                    // spacing. indexOf returns -1 for a bar that is not present.
                    int realIdx = dataList2.indexOf(point);
                    float x = TaChartFragment.getSizeWidth() * (float) realIdx;
                    float y;
                    if (point.getClose() > point.getOpen()) {
                        double maxVal = point.getClose();
                        // The price maps to pixels with maxValue at y = 0 and minValue at y =
                        // height. For example, with min 90, max 110, height 200 and a price of
                        // 105, y is 200 - 200*15/20 = 50.
                        y = (float) (height - (height * (maxVal - minValue)) / range);
                    } else {
                        double minVal = point.getOpen();
                        y = (float) (height - (height * (minVal - minValue)) / range);
                    }
                    boolean tooClose = false;

                    // A high is accepted when it is the first, or when it lies more than 5 bars
                    // after the previous accepted high. Within 5 bars it replaces the previous one
                    // only if it sits higher on screen (smaller y); otherwise it is dropped. For
                    // example, previous at 20 and new at 24 leads to the comparison.
                    if ((highBars.size() == 0) || (highBars.get(highBars.size() - 1) + 5 < allBars.indexOf(point))) {
                        tooClose = true;
                    } else {
                        HighLowMarker last = highList.get(highList.size() - 1);
                        if (last.getYPos() > y) {
                            tooClose = true;
                            // The replaced marker is also removed from the shared markers list, so
                            // it is not drawn.
                            highBars.remove(highBars.size() - 1);
                            highList.remove(last);
                            markers.remove(last);
                        } else {
                            tooClose = false;
                        }
                    }
                    if (!tooClose) {
                        continue;
                    }
                    HighLowMarker mark = new HighLowMarker();
                    mark.update(x, y, TaChartFragment.getSizeWidth(), -256, realIdx, true, allBars.indexOf(point));
                    highList.add(mark);
                    highBars.add(allBars.indexOf(point));
                    if (!markers.contains(mark)) {
                        markers.add(mark);
                    }
                }
                for (int i = 0; i < points.size(); i++) {
                    QuoteCache.PriceBar point = points.get(i);
                    float val;
                    if (point.getClose() < point.getOpen()) {
                        val = Math.round(point.getClose() * 1000.0F) / 1000.0F;
                    } else {
                        val = Math.round(point.getOpen() * 1000.0F) / 1000.0F;
                    }
                    int startBar = i - radius + 1;
                    if (startBar < 0) {
                        startBar = 0;
                    }
                    int endBar = i + radius;
                    if (endBar > points.size()) {
                        endBar = points.size();
                    }
                    boolean isValley = true;
                    for (int n = startBar; n < endBar; n++) {
                        if (n != i) {
                            QuoteCache.PriceBar neighbour = points.get(n);
                            float nVal;
                            if (neighbour.getClose() < neighbour.getOpen()) {
                                nVal = Math.round(neighbour.getClose() * 1000.0F) / 1000.0F;
                            } else {
                                nVal = Math.round(neighbour.getOpen() * 1000.0F) / 1000.0F;
                            }
                            if ((nVal < val) || ((nVal == val) && (n < i))) {
                                isValley = false;
                                break;
                            }
                        }
                    }
                    if (!isValley) {
                        continue;
                    }
                    int realIdx = dataList2.indexOf(point);
                    float x = (TaChartFragment.getSizeWidth() * realIdx);
                    float y;
                    if (point.getClose() < point.getOpen()) {
                        double minVal = point.getClose();
                        y = (float) (height - (height * (minVal - minValue)) / range);
                    } else {
                        double maxVal = point.getOpen();
                        y = (float) (height - (height * (maxVal - minValue)) / range);
                    }
                    boolean tooClose = false;

                    // Lows mirror the highs: a close low replaces the previous one only when it
                    // sits lower on screen (larger y).
                    if ((lowBars.size() == 0) || (lowBars.get(lowBars.size() - 1) + 5 < allBars.indexOf(point))) {
                        tooClose = true;
                    } else {
                        HighLowMarker last = lowList.get(lowList.size() - 1);
                        if (last.getYPos() < y) {
                            tooClose = true;
                            lowBars.remove(lowBars.size() - 1);
                            lowList.remove(last);
                            markers.remove(last);
                        } else {
                            tooClose = false;
                        }
                    }
                    if (!tooClose) {
                        continue;
                    }
                    HighLowMarker mark = new HighLowMarker();
                    mark.update(x, y, TaChartFragment.getSizeWidth(), lowColor, realIdx, false, allBars.indexOf(point));
                    lowList.add(mark);
                    lowBars.add(allBars.indexOf(point));
                    if (!markers.contains(mark)) {
                        markers.add(mark);
                    }
                }
                // Radius 2 is the last pass even when fewer than two highs or lows were found. An
                // empty list also ends here after three passes.
                if (radius <= 2) {
                    return;
                }
            }
        }

        /** Marks highs and lows within the visible bars, only when no markers exist yet. */
        private void markPivots(List<QuoteCache.PriceBar> visibleBars, List<QuoteCache.PriceBar> allPoints) {
            List<Integer> highBars = new ArrayList<Integer>();
            List<Integer> lowBars = new ArrayList<Integer>();
            List<HighLowMarker> highList = new ArrayList<HighLowMarker>();
            List<HighLowMarker> lowList = new ArrayList<HighLowMarker>();
            double range = (maxValue - minValue);
            float height = (float) (getHeight() - 16);
            int lowColor = Color.parseColor("#87CEFA");
            // This does nothing once any marker exists.
            if (markers.size() == 0) {
                int startPos = 1;
                // Only the last TabFragment.refreshSeconds bars are examined, and index 0 is never
                // examined. For example, 100 bars with a value of 30 start at 70.
                if (visibleBars.size() > TabFragment.refreshSeconds) {
                    startPos = visibleBars.size() - TabFragment.refreshSeconds;
                }
                for (int i = startPos; i < visibleBars.size(); i++) {
                    QuoteCache.PriceBar point = visibleBars.get(i);
                    float val;
                    if (point.getClose() > point.getOpen()) {
                        val = Math.round(point.getClose() * 1000.0F) / 1000.0F;
                    } else {
                        val = Math.round(point.getOpen() * 1000.0F) / 1000.0F;
                    }
                    int startBar = i - 4 + 1;
                    // The window is clamped to startPos, so bars before the examined span never
                    // act as neighbours.
                    if (startBar < startPos) {
                        startBar = startPos;
                    }
                    int endBar = i + 4;
                    if (endBar > visibleBars.size()) {
                        endBar = visibleBars.size();
                    }
                    boolean isPeak = true;
                    for (int n = startBar; n < endBar; n++) {
                        if (n != i) {
                            QuoteCache.PriceBar neighbour = visibleBars.get(n);
                            float nVal;
                            if (neighbour.getClose() > neighbour.getOpen()) {
                                nVal = Math.round(neighbour.getClose() * 1000.0F) / 1000.0F;
                            } else {
                                nVal = Math.round(neighbour.getOpen() * 1000.0F) / 1000.0F;
                            }
                            if ((nVal > val) || ((nVal == val) && (n < i))) {
                                isPeak = false;
                                break;
                            }
                        }
                    }
                    if (!isPeak) {
                        continue;
                    }
                    // x comes from the position within visibleBars, while the spacing check and
                    // the stored index use allPoints.
                    int realIdx = indexOfItem(point, visibleBars);
                    float x = TaChartFragment.getSizeWidth() * (float) realIdx;
                    float y;
                    if (point.getClose() > point.getOpen()) {
                        double maxVal = point.getClose();
                        y = (float) (height - (height * (maxVal - minValue)) / range);
                    } else {
                        double minVal = point.getOpen();
                        y = (float) (height - (height * (minVal - minValue)) / range);
                    }
                    boolean tooClose = false;

                    // A high is accepted when it is the first, or when it lies more than 5
                    // allPoints bars after the previous one. Otherwise it replaces the previous
                    // high only when higher on screen.
                    if ((highBars.size() == 0) || (highBars.get(highBars.size() - 1) + 5 < allPoints.indexOf(point))) {
                        tooClose = true;
                    } else {
                        HighLowMarker last = highList.get(highList.size() - 1);
                        if (last.getYPos() > y) {
                            tooClose = true;
                            highBars.remove(highBars.size() - 1);
                            highList.remove(last);
                            markers.remove(last);
                        } else {
                            tooClose = false;
                        }
                    }
                    if (!tooClose) {
                        continue;
                    }
                    HighLowMarker mark = new HighLowMarker();
                    mark.update(x, y, TaChartFragment.getSizeWidth(), -256, realIdx, true, allPoints.indexOf(point));
                    highList.add(mark);
                    highBars.add(allPoints.indexOf(point));
                    if (!markers.contains(mark)) {
                        markers.add(mark);
                    }
                }
                for (int i = startPos; i < visibleBars.size(); i++) {
                    QuoteCache.PriceBar point = visibleBars.get(i);
                    float val;
                    if (point.getClose() < point.getOpen()) {
                        val = Math.round(point.getClose() * 1000.0F) / 1000.0F;
                    } else {
                        val = Math.round(point.getOpen() * 1000.0F) / 1000.0F;
                    }
                    int startBar = i - 4 + 1;
                    if (startBar < startPos) {
                        startBar = startPos;
                    }
                    int endBar = i + 4;
                    if (endBar > visibleBars.size()) {
                        endBar = visibleBars.size();
                    }
                    boolean isValley = true;
                    for (int n = startBar; n < endBar; n++) {
                        if (n != i) {
                            QuoteCache.PriceBar neighbour = visibleBars.get(n);
                            float nVal;
                            if (neighbour.getClose() < neighbour.getOpen()) {
                                nVal = Math.round(neighbour.getClose() * 1000.0F) / 1000.0F;
                            } else {
                                nVal = Math.round(neighbour.getOpen() * 1000.0F) / 1000.0F;
                            }
                            if ((nVal < val) || ((nVal < val) && (n < i))) {
                                isValley = false;
                                break;
                            }
                        }
                    }
                    if (!isValley) {
                        continue;
                    }
                    int realIdx = indexOfItem(point, visibleBars);
                    float x = TaChartFragment.getSizeWidth() * realIdx;
                    float y;
                    if (point.getClose() < point.getOpen()) {
                        double minVal = point.getClose();
                        y = (float) (height - (height * (minVal - minValue)) / range);
                    } else {
                        double maxVal = point.getOpen();
                        y = (float) (height - (height * (maxVal - minValue)) / range);
                    }
                    boolean tooClose = false;

                    if ((lowBars.size() == 0) || (lowBars.get(lowBars.size() - 1) + 5 < allPoints.indexOf(point))) {
                        tooClose = true;
                    } else {
                        HighLowMarker last = lowList.get(lowList.size() - 1);
                        if (last.getYPos() < y) {
                            tooClose = true;
                            lowBars.remove(lowBars.size() - 1);
                            lowList.remove(last);
                            markers.remove(last);
                        } else {
                            tooClose = false;
                        }
                    }
                    if (!tooClose) {
                        continue;
                    }
                    HighLowMarker mark = new HighLowMarker();
                    mark.update(x, y, TaChartFragment.getSizeWidth(), lowColor, realIdx, false, allPoints.indexOf(point));
                    lowList.add(mark);
                    lowBars.add(allPoints.indexOf(point));
                    if (!markers.contains(mark)) {
                        markers.add(mark);
                    }
                }
                return;
            }
        }

        /** Builds the bars before the last one, newest first, mirrored around the
         * midpoint of the last bar. */
        private List<QuoteCache.PriceBar> buildMirroredSeries() {
            // A disabled forecast or no bars gives an immutable empty list. A single bar gives an
            // empty ArrayList.
            if (!chart.isForecastEnabled()) {
                return Collections.emptyList();
            }
            if ((allBars == null) || (allBars.size() == 0)) {
                return Collections.emptyList();
            }
            int size = allBars.size();
            QuoteCache.PriceBar last = allBars.get(size - 1);
            float mid;
            // OHLC charts mirror around the midpoint of the high-low range; other styles mirror
            // around the midpoint of the body.
            if (TrendLineView.chartStyle == ChartStyle.OHLC) {
                float h = last.getHigh();
                float l = last.getLow();
                mid = (h + l) / 2.0F;
            } else {
                float o = last.getOpen();
                float c = last.getClose();
                mid = (o + c) / 2.0F;
            }
            List<QuoteCache.PriceBar> mirrored = new ArrayList<QuoteCache.PriceBar>();
            // The last bar is excluded, and the rest are added newest first.
            for (int i = size - 2; i >= 0; i--) {
                QuoteCache.PriceBar bar = allBars.get(i);
                float mm = mid * 2.0F;
                // Each price p becomes 2*mid - p. For example, with mid 50 a close of 55 becomes
                // 45. The reflection turns the old low into the highest value and the old high
                // into the lowest.
                QuoteCache.PlaceholderPriceBar mc = new QuoteCache.PlaceholderPriceBar(0, mm - bar.getClose(), mm - bar.getLow(), mm - bar.getHigh(), mm - bar.getOpen(), 0.0F);
                mirrored.add(mc);
            }
            return mirrored;
        }
    }

    public class HighLowMarker {

        /**
         * Markers start black until update sets a color.
         */
        int color = Color.parseColor("#000000");
        float xPos, yPos, radius;
        boolean selected = false;
        int shape, index;
        public boolean isVisible() {
            return visible;
        }

        /** update() stores true for a high point and false for a low point in this flag. */
        public boolean isHigh() {
            return visible;
        }

        float scale;
        boolean visible = true;

        public void setYPos(float y) {
            this.yPos = y;
        }

        public void setSelected(boolean select){
            this.selected = select;
        }

        public boolean isSelected() {
            return selected;
        }

        public int getColor2() {
            return color;
        }

        public float getXPos() {
            return xPos;
        }

        public float getYPos() {
            return yPos;
        }

        public float getRadius() {
            return radius;
        }

        public int getIndex() {
            return index;
        }

        public int getShape() {
            return shape;
        }

        public float getScale() {
            return scale;
        }

        public void setScale(float scale){
            this.scale = scale;
        }
        public void update(float x, float y, float r, int c, int s, boolean v, int in) {
            xPos = x;
            yPos = y;
            radius = r;
            color = c;
            shape = s;
            visible = v;
            index = in;
        }

        /**
         * Same as update plus the scale; update leaves the existing scale unchanged.
         */
        public void updateWithScale(float x, float y, float r, int c, int s, boolean v, int in, float ss) {
            xPos = x;
            yPos = y;
            radius = r;
            color = c;
            shape = s;
            visible = v;
            index = in;
            scale = ss;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            if (!(obj instanceof HighLowMarker)) return false;
            HighLowMarker other = (HighLowMarker)obj;
            // Markers are equal only by x and y position; color, radius, shape, index, scale and
            // visibility are ignored. A NaN position never equals anything but the same object.
            if ((this.getXPos() != other.getXPos()) || this.getYPos() != other.getYPos()) return false;
            return true;
        }
    }
}
