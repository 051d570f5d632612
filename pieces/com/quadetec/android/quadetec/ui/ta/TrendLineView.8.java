/*
 * Keeps a price chart's visible bar window in step with the scroll position, works out the Y-axis
 * price range for that window, and maps bar values to pixel heights. setVisibleRange turns the
 * scroll offset and width into barOffset and currentIndex. updatePriceRange then splits the
 * chart's main data into visible real bars (dataList2) and forecast bars (emptyList), computes the
 * min and max, runs the selected indicator calculation and pushes labels to valueView; priceToY
 * relies on the ranges it leaves behind. Many fields are static, so startIndex, endIndex,
 * dataSize, chartStyle and indicatorType are shared by every instance. syncTrendlines saves the
 * chart's trend lines while the window ends at the last real bar and puts them back when the
 * window reaches into the forecast area.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.loader.FiveMinBar;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.ta.trendlinechart.TrendLine;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 分時、K線圖、空心蠟燭圖、美國線圖.
 */
public class TrendLineView extends View {

  /**
   * Copy of currentIndex, written by setVisibleRange.
   */
  static int endIndex;

  /**
   * The barOffset most recently published by setVisibleRange.
   */
  public static int lastStartIndex;

  /**
   * Size of the main data at the last updatePriceRange; tryRefreshPaint compares it with
   * currentIndex to tell whether the window ends at the last bar.
   */
  public static int dataSize;

  public static int barSpacing = 6;

  protected static final int COLOR_GREEN = Color.rgb(0x8c, 0xB4, 0x63);

  public static ChartStyle chartStyle = ChartStyle.CANDLESTICK;

  public static IndicatorType indicatorType = IndicatorType.MOVING_AVERAGE;

  /**
   * Set by tryRefreshPaint; it is 0 unless the window was moved back from the last bar.
   */
  public static int startIndex = 0;

  static int lastPaintCount = 0;

  double[] extraValues;

  double[] secondaryValues;

  /**
   * First visible bar index, inclusive.
   */
  public int barOffset;

  /**
   * Visible end index, exclusive; it can exceed the main data size while forecast bars are shown.
   */
  public int currentIndex;

  private double bandMax;

  private double bandMin;

  private int rightPadding;

  private int leftPadding;

  /**
   * Last value returned by slopeAt, so that refreshIfDefault refreshes only when it changes.
   */
  private float lastEndValue;

  /**
   * The commodity key and period (next field) that cachedTrendlines were taken from; restoring
   * requires both to match.
   */
  private String cachedNameKey;

  private QuoteCache.Period cachedPeriod;

  /**
   * Real bars inside the visible window.
   */
  private List<QuoteCache.PriceBar> dataList2;

  private List<QuoteCache.PriceBar> allBars;

  TaChartFragment chart;

  MainValueView valueView;

  View anchorView;

  SubChart subChart;

  public double maxValue;

  public double minValue;

  /**
   * altMaxPrice and lastValue hold the vertical range used only when valueMode is 2.
   */
  public double altMaxPrice;

  public double lastValue;

  double[] auxValues;

  private List<QuoteCache.PriceBar> bufferList;

  /**
   * Forecast bars inside the visible window; empty when the window stays within real data.
   */
  private List<QuoteCache.PriceBar> emptyList;

  private List<QuoteCache.PriceBar> dataList;

  double[][] cache;

  double[][] indicatorValues;

  public float[][] iconPositions;

  public List<HighLowMarker> markers;

  /*
   * Fields for highlights lines.
   */
  public List<HighlightLine> trendLines;

  private final List<TrendLine> cachedTrendlines;

  /**
   * lastMax and lastMin are set through setLinePrices and only widen the range in full-screen
   * mode.
   */
  private double lastMax;

  private double lastMin;

  final LineCalculator calculator;

  /**
   * Orders TrendLines ascending by getExtraValue. The raw Comparator casts both arguments, so any
   * other element type throws ClassCastException; Float.compareTo places NaN after every other
   * value.
   */
  public class ValueComparator implements Comparator {
    @Override
    public int compare(Object o, Object o1) {
      return compareByValue((TrendLine) o, (TrendLine) o1);
    }

    public int compareByValue(TrendLine e1, TrendLine e2) {
      return new Float(e1.getExtraValue()).compareTo(new Float(e2.getExtraValue()));
    }
  }

  /**
   * Immutable pair of a float value and the bar index it belongs to.
   */
  class ValueIndex {
    final float value;
    final int index;

    ValueIndex(float v, int i) {
      this.value = v;
      this.index = i;
    }
  }

  public enum IndicatorType {
    DEFAULT, MOVING_AVERAGE, SAR, BOLLINGER, EMA, EMA_PASS, TODAY_INDEX
  }

  public enum ChartStyle {
    CANDLESTICK, ReKLine, OHLC
  }

  /**
   * Synchronize trendlines from TaChartFragment. While the visible range ends at the last bar,
   * the chart's trendlines are cached; beyond it, the cached trendlines are restored to the chart.
   */
  void syncTrendlines() {
    final List<QuoteCache.PriceBar> shown = this.chart.getMainData();
    List<TrendLine> toSync = this.chart.trendChart.lines;

    // Equal means the window ends exactly at the last real bar.
    if (currentIndex == shown.size()) {
      // Only a non-empty list that differs is cached, so clearing the chart's lines does not wipe
      // the saved copy.
      if (!this.cachedTrendlines.equals(toSync) && toSync.size() > 0) {

        this.cachedTrendlines.clear();
        this.cachedTrendlines.addAll(toSync);

        this.cachedNameKey = this.chart.getCommodity().getNameKey();
        this.cachedPeriod = this.chart.getPeriod();
      }
    } else if (currentIndex > shown.size()) {
      // Restores only for the same commodity and period the cache came from, and only while
      // forecast info is shown or the chart is ready.
      if (!toSync.equals(cachedTrendlines)
          && (this.chart.isForecastInfoShown() || this.chart.chartReady)
          && this.chart.getCommodity().getNameKey().equals(this.cachedNameKey)
          && this.chart.getPeriod() == this.cachedPeriod) {
        // Replaces the contents in place, so the chart keeps its own list object.
        toSync.clear();
        toSync.addAll(this.cachedTrendlines);
      }
    }
  }

  /**
   * Refresh table while no line is chosen.
   */
  void refreshIfDefault() {
    // Runs only with no indicator selected and on non-intraday periods.
    if (indicatorType == IndicatorType.DEFAULT) {
      if (!chart.getPeriod().isIntraday()) {
        final List<TrendLine> lines = calculator.findTrendLinesIn(chart.trendChart.lines);
        final TrendLine line = calculator.pickFirstLine(lines);
        // Takes the first line's slope at the exclusive end index, or 0 when no line is found.
        final float foundValue = line != null ? calculator.slopeAt(line, getEndIndex()) : 0.0F;
        // An exact float comparison, so a refresh happens only when the value actually changes.
        if (lastEndValue != foundValue) {
          lastEndValue = foundValue;
          if (this.chart.isCrossInfoShown()) {
            this.chart.crossInfo.refresh();
          } else {
            // End index minus one is the last visible bar, because the end index is exclusive.
            this.chart.mainChart.showInfoAt(getEndIndex() - 1);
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
    // Kept so that a redraw is requested only if the start index actually moves.
    final int tmpStartIndex = startIndex;

    // Each of the three early exits resets the offset to 0 and returns false without invalidating.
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

    try {
      if (dataList2 != null && dataList2.size() != 0) {
        float spacing = TaChartFragment.getSizeWidth();
        // Total pixel width of the visible real bars.
        float allbarSize = dataList2.size() * spacing;
        final int painWidth = MainContentChart.getScrollViewWidth();
        final float painSize = painWidth;

        // Moving back is allowed only while the window ends at the last bar.
        if (inBack)
          if (dataSize != currentIndex) {
            startIndex = 0;
            trendlinechart.indexOffset = 0;
            return false;
          }

        if (inBack) {
          if (allbarSize < painSize) {
            final float spaceWidth = painSize - allbarSize;
            // If more than a sixth of the width is empty, drawing starts at bar 0.
            if (spaceWidth > painWidth / 6) {
              startIndex = 0;
              lastPaintCount = 0;
              trendlinechart.indexOffset = 0;
            } else {
              // Example: painWidth 600, allbarSize 540, spaceWidth 60 (not over 100). 600 / 6 is
              // integer division, giving 100. 100 - 600/60 = 90, and 90 / spacing 6 = 15, so
              // startIndex becomes 15.
              startIndex = (int) ((int) (painWidth / 6 - painSize / spaceWidth) / spacing);
              lastPaintCount = startIndex;
              trendlinechart.indexOffset = startIndex;
            }
          } else {
            // When the bars overflow the view, drawing starts one sixth into the data; for
            // example, 300 bars give 50.
            startIndex = dataList2.size() / 6;
            lastPaintCount = startIndex;
            trendlinechart.indexOffset = lastPaintCount;

            chart.trendChart.applyIndexOffset();
          }

        } else {
          // Moving forward resets the offset to 0. The check below can still redraw if the
          // previous start index was not 0.
          if (dataSize != currentIndex) {
            startIndex = 0;
            trendlinechart.indexOffset = 0;
            return false;
          }
          trendlinechart.indexOffset = 0;
          startIndex = 0;
        }

        Log.e("robin", "check" + tmpStartIndex + "paint_count" + startIndex);
        // Redraws only when drawing is enabled and the start index changed.
        if (trendlinechart.drawEnabled && tmpStartIndex != startIndex) {
          Log.e("robin", "dontRefeshForDuce");
          this.invalidate();
          return true;
        }
      }
    } catch (Exception e) {
      // Any exception is swallowed, and the method reports no change.
      e.printStackTrace();
    }
    return false;
  }

  public void setLinePrices(float value1, float value2) {
    Log.e("robin4", "value1:" + value1 + "mMaxPrice" + maxValue);
    Log.e("robin4", "value2:" + value2 + "mMinPrice" + minValue);
    lastMax = value1;
    lastMin = value2;
  }

  public void updatePriceRange() {
    // Reads the chart's current main data; with no data, the labels are zeroed at the end.
    allBars = this.chart.getMainData();

    if (allBars != null && allBars.size() != 0) {
      // Pick the visible bars and the forecast bars beyond the data
      if (currentIndex == 0) {
        dataList2 = allBars;
        emptyList = Collections.emptyList();
      } else {
        // Without forecast, the window cannot extend past the real data.
        if (!this.chart.isForecastInfoShown()
            && !this.chart.isForecastEnabled() && currentIndex > allBars.size()) {
          currentIndex = allBars.size();
        }
        if (barOffset > currentIndex) {
          barOffset = currentIndex;
        }

        dataSize = allBars.size();
        // The real part of the window is [min(barOffset, se), min(currentIndex, size)). Example:
        // size 100, barOffset 90, currentIndex 110 gives bars 90 to 99. Below, se becomes 10 and
        // re becomes 0, so forecast bars 0 to 9 are taken.
        int se = Math.min(currentIndex, allBars.size());
        int re = Math.min(barOffset, se);
        dataList2 = allBars.subList(re, se);
        se = currentIndex - dataSize;
        re = barOffset - dataSize;
        if (re < 0) {
          re = 0;
        }
        if (se > 0) {
          final List<QuoteCache.PriceBar> fullForecast = calculator.buildMirroredSeries();
          // Both bounds are clamped to the forecast series, so subList cannot overrun it.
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
      // Starting min at Float.MAX_VALUE lets the first real low replace it; with no bars, both
      // ends start at 0.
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
          for (TrendLine line : calculator.findTrendLines()) {
            // Each line is evaluated from the later of barOffset and its smaller anchor index,
            // when either anchor is positive, and again at the last visible index.
            int fromIndex = barOffset;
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
            // Bars with zero high or low are ignored as empty.
            if (bar.getHigh() > 0 && xMax < bar.getHigh()) {
              xMax = bar.getHigh();
            }
            if (bar.getLow() > 0 && xMin > bar.getLow()) {
              xMin = bar.getLow();
            }
          }
        }

        // The sentinels still in place mean nothing was found, so the earlier range is kept.
        if (xMax != -Float.MAX_VALUE) {
          this.maxValue = xMax;
        }
        if (xMin != Float.MAX_VALUE) {
          this.minValue = xMin;
        }
      }

      // This path returns on its own and skips the 0.06 padding and the full-screen widening
      // below.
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
          // A flat range is widened by 1 on each side, for example 5/5 becomes 4/6; lows at or
          // below 1 drop to 0.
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
          // If the window runs past the comparison data, the compare labels are zeroed and only
          // the secondary moving average is computed.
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
          // Enforces a minimum span of 0.06; for example, 10.00 to 10.02 becomes 10.00 to 10.06.
          double diffPrice = bandMax - bandMin;
          if (diffPrice < 0.06F)
            bandMax += (0.06 - diffPrice);
          valueView.setCompareLabels((float) bandMin, (float) bandMax);
        }
        return;
      }

      // Default path: scan the visible bars, skipping zero highs and lows.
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

      // The indicator runs over all bars, not only the visible slice, and only when something is
      // visible.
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
        // Example: min 20.00 and max 20.02 give a span of 0.02, so the max rises to 20.06. An
        // exactly flat nonzero range was already widened by 1 above.
        this.maxValue = this.maxValue + (0.06 - diffPrice);
      }
      if (TabFragment.chartFullScreen) {
        Log.e("robin4", "lineMaxPrice:" + lastMax + "mMaxPrice" + maxValue);
        Log.e("robin4", "lineMinPrice:" + lastMin + "mMinPrice" + minValue);
        // Both values at 0 mean no line prices were set, so nothing is widened.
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
    // 16 pixels are reserved at the bottom.
    float height = getHeight() - 16;
    double itemValue;
    if (TabFragment.buttonsHighlighted && MainValueView.valueMode != 2) {
      // auxValues is indexed from barOffset - 1; for example, barOffset 10 and index 12 read
      // auxValues[3]. Out-of-range indexes plot as 0.
      int offset = barOffset > 0 ? barOffset - 1 : 0;
      if (auxValues != null && (index - offset) >= 0 && (index - offset) < auxValues.length) {
        itemValue = auxValues[index - offset];
      } else {
        itemValue = 0;
      }
    } else
      itemValue = allBars.get(index).getClose();

    if (TabFragment.buttonsHighlighted && MainValueView.valueMode == 2) {
      // The range bottom maps to height and the top maps to 0. For example, range 10 to 20, height
      // 200 and value 15 give y 100. Mode 2 uses lastValue to altMaxPrice instead.
      return (float) (height - ((itemValue - lastValue) * height / (altMaxPrice - lastValue)));
    }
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
    // Pixel x of the last visible column.
    int limit = limitSpread + leftSide - 1;
    float spacing = TaChartFragment.getSizeWidth();
    // start and end index of this partition
    barOffset = (int) (leftSide > 0 ? (leftSide + 1) / spacing : 0);
    // With zero spacing, the method returns before currentIndex and the published values are
    // updated.
    if (spacing == 0)
      return;
    currentIndex = (int) (limit / spacing + 1);
    if (!this.chart.isForecastInfoShown() && !this.chart.isForecastEnabled()
        && currentIndex > this.chart.getMainData().size()) {
      currentIndex = this.chart.getMainData().size();
    }
    if (barOffset > currentIndex) {
      // If the offset lies past the end, the window steps back to show barCount bars ending at
      // currentIndex; for example, end 100 and barCount 50 give 51.
      barOffset = currentIndex - TabFragment.barCount + 1;
      if (barOffset < 0) {
        barOffset = 0;
      }
    }
    endIndex = currentIndex;
    // Pixel x of the first visible bar, used when placing icons.
    leftPadding = (int) (barOffset * spacing);
    TrendLineView.lastStartIndex = barOffset;
  }

  /**
   * Draws the ReK-line icons, on daily chart only.
   */
  public void drawReKLineIcons(Canvas canvas) {
    List<FiveMinBar.InfoRecord> kIcons = FiveMinBar.getRecords();
    // Reallocated on every call, so records that are not drawn keep {0, 0, 0}.
    iconPositions = new float[kIcons.size()][3];
    // Icons appear only on the daily period in ReKLine style without highlighted buttons.
    if (this.chart.getPeriod() == QuoteCache.Period.DAILY && chartStyle == ChartStyle.ReKLine
        && !TabFragment.buttonsHighlighted) {
      for (int i = 0; i < dataList2.size(); i++) {
        String dateString = PriceFormatter.formatDate(dataList2.get(i).getDate());
        for (int k = 0; k < kIcons.size(); k++) {
          // A record matches a bar when its date string equals the bar's formatted date.
          if (dateString.compareTo(kIcons.get(k).getDate()) == 0) {
            final Bitmap b = BitmapFactory.decodeResource(this.chart.getResources(), AppResources.DrawableRes.rek_icon);
            // Centres the icon on the bar by starting half a bar width to its left.
            final float left = leftPadding + i * TaChartFragment.getSizeWidth() - TaChartFragment.getSizeWidth() / 2;
            canvas.drawBitmap(b, left, getHeight() - 16 - b.getHeight(), null);
            // Stores the record index, the bar's x and the view height for later hit lookup.
            iconPositions[k] = new float[] {k, leftPadding + i * TaChartFragment.getSizeWidth(), getHeight()};
          }
        }
      }
    }
  }
}
