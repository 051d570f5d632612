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
   public static int barSpacing;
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
   private final List<trendlinechart.TrendLine> cachedTrendlines;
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
   private double bandMax;
   private double bandMin;
   private int rightPadding;
   private int leftPadding;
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
   private static final int STYLE_COUNT = Chart.indicators.length;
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
      this.chart = panel;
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
   private static int compareBars(QuoteCache.PriceBar i1, QuoteCache.PriceBar i2, QuoteCache.Period h1) {
      short a1 = i1.getDateKey();
      short a2 = i2.getDateKey();
      if(a1 != a2) {
         switch(h1) {
            case WEEKLY:
               if(a1 == a2) {
                  return 0;
               }
               break;
            case MONTHLY:
               if(a1 >> 5 == a2 >> 5) {
                  return 0;
               }
               break;
            default:
               break;
         }

         return a1 > a2?1:-1;
      } else {
         // Non-intraday bars with the same key are equal whatever their sequence.
         return h1.isIntraday()?i1.getSeq() - i2.getSeq():0;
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
         if(this.dataList.get(z).getValue() == 0.0F & z <= bufferStart) {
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
         int z1 = x - barCount;
         double crossValue = overlayValues[z1];
         // Only when the start was pushed: overlay points left of bufferStart - barOffset are also
         // blanked in cache[lineIndex], so the blank outlasts this draw. cache[lineIndex] must
         // then exist and cover every index used here.
         if(bufferStart - this.barOffset > z1 && bufferStart != this.getMaPeriod(lineIndex)) {
            this.cache[lineIndex][z1] = Double.MIN_VALUE;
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
      float localHeight = (float)(this.getHeight() - 16);
      int x = barIndex - 1;
      int lineEnd = this.getLinesEnd();
      this.paintSignal.setColor(lineColor);
      int barCount = x + startIndex;
      float pointX = halfBar;
      int barPos = x;
      float prevX = -2.14748365E9F;
      float prevY = 0.0F;

      while(barCount < lineEnd) {
         int z1 = barCount - x;
         // Stops at the end of the series even if lineEnd lies further on.
         if(z1 >= overlayValues.length) {
            return;
         }

         double othervalue = overlayValues[z1];
         if(othervalue == Double.MIN_VALUE) {
            ++barPos;
            prevX = prevX == -2.14748365E9F?-2.14748365E9F:pointX;
         } else {
            pointX = (float)this.leftPadding + (float)(barPos - this.barOffset) * barWidth + halfBar;
            // Same scaling as the price line, but over the full height less 16 pixels.
            float y = (float)((double)localHeight - (othervalue - this.minValue) * (double)localHeight / yRange);
            if(y == localHeight) {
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
      float localHeight = (float)(this.getHeight() - 16);
      int x = barIndex - 1;
      int lineEnd = this.getLinesEnd();
      this.fillPaint2.setColor(lineColor);
      int barCount = x + startIndex;
      float pointX = halfBar;
      int barPos = x;
      float prevX = -2.14748365E9F;
      float prevY = 0.0F;

      while(barCount < lineEnd) {
         int z = barCount - x;
         // Also stops on a negative index.
         if(z < 0 || z >= overlayValues.length) {
            return;
         }

         double othervalue = overlayValues[z];
         if(othervalue == Double.MIN_VALUE) {
            ++barPos;
            prevX = prevX == -2.14748365E9F?-2.14748365E9F:pointX;
         } else {
            pointX = (float)this.leftPadding + (float)(barPos - this.barOffset) * barWidth + halfBar;
            float y = (float)((double)localHeight - (othervalue - this.minValue) * (double)localHeight / yRange);
            if(y == localHeight) {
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
                  values[quoteData - from] = (double)quoteB.getValue();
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
         // Raw Comparator: any object other than trendlinechart.TrendLine fails the cast.
         return this.compareByValue((trendlinechart.TrendLine)tl1, (trendlinechart.TrendLine)tl2);
      }

      public int compareByValue(trendlinechart.TrendLine tl1, trendlinechart.TrendLine tl2) {
         // Ascending by extra value compared as Float, so NaN sorts last.
         return (new Float(tl1.getExtraValue())).compareTo(new Float(tl2.getExtraValue()));
      }
   }

   public static enum ChartStyle {
      CANDLESTICK,
      ReKLine,
      OHLC
   }

   public static enum IndicatorType {
      DEFAULT,
      MOVING_AVERAGE,
      SAR,
      BOLLINGER,
      EMA,
      EMA_PASS,
      TODAY_INDEX
   }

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

      public void setLineType(trendlinechart.ActionStyle lineType) {
         this.lineType = lineType;
      }

      public trendlinechart.ActionStyle getLineType() {
         return this.lineType;
      }

      public void setSelected(boolean selected) {
         this.selected = selected;
      }

      public boolean isSelected() {
         return this.selected;
      }

      public void setAll(double[] values, trendlinechart.ActionStyle lineType, boolean selected, boolean visible) {
         this.values = values;
         this.lineType = lineType;
         this.selected = selected;
         this.visible = visible;
      }

      double[] values;
      boolean selected = false;
      trendlinechart.ActionStyle lineType = trendlinechart.ActionStyle.Action_Default_Line;
      boolean visible = true;
   }
}
