/*
 * Draws the lower panel under the asset chart held in assestChart, as a custom View. Each onDraw
 * paints a background and then picks one of two modes. The default mode draws dashed quarter lines
 * and, for each asset point, a bar of cost minus rounded value that grows up or down from
 * mid-height. The trend product with the static useAlternateChart flag set draws base lines, bars
 * of each point's value aligned by date to the benchmark's daily bars, and month separators. Both
 * modes re-read the benchmark bars from PortfolioManager and the points from assestChart, trim
 * each to the current period, and push axis labels back to assestChart.
 */
package com.quadetec.android.quadetec.ui.stockmanage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.portfolio.NumberFormats;
import com.quadetec.android.quadetec.data.loader.QuoteCache.Period;
import com.quadetec.android.quadetec.data.loader.QuoteCache.PriceBar;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.chart.ChartView;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.stockmanage.StockManageAssestChart.AssetPoint;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.List;

/**
 * setParentActivity must run before the first draw, because both drawing modes call back into
 * assestChart to show their labels and do not check it for null.
 */
public class StockManageSubChart extends View {
  // ============================ 資料 ==========================

  private StockManageAssestChart assestChart;

  /**
   * Both lists are replaced on every draw. visibleItems is a copy of the benchmark bars inside the
   * current period, and its size sets the horizontal bar spacing.
   */
  private List<PriceBar> dailyItems = new ArrayList<PriceBar>();
  private List<PriceBar> visibleItems = new ArrayList<PriceBar>();

  /**
   * The flag is static, so it is shared by every instance. onDraw reads it on each frame, but
   * initPaints reads it only at construction, so textPaint is styled only in views built while the
   * flag is true.
   */
  public static boolean useAlternateChart = false;

  private Paint gridPaint;
  private Paint linePaint;
  private Paint barPaint;
  private Paint textPaint;

  // --- 建構子與初始化 ---

  public StockManageSubChart(Context context) {
    super(context);
    initPaints();

  }

  public StockManageSubChart(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaints();

  }

  public StockManageSubChart(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initPaints();
  }

  private void initPaints() {

    gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    gridPaint.setColor(Color.BLACK);
    gridPaint.setStyle(Style.STROKE);
    // Each dash is 10 units drawn and then 20 skipped, starting at phase 0.
    gridPaint.setPathEffect(new DashPathEffect(new float[] { 10, 20 }, 0));

    linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    linePaint.setColor(Color.BLUE);
    linePaint.setStyle(Style.STROKE);
    linePaint.setStrokeWidth(2);

    barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    barPaint.setStyle(Style.FILL);
    // No colour is set here, because every bar gets its own LinearGradient shader just before it
    // is drawn.
    barPaint.setStrokeWidth(2);

    if (Quadetec.isTrendProduct() && TabFragment.darkTheme) {
      gridPaint.setColor(getResources().getColor(AppResources.ColorRes.trendChartGridColor));
    }

    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Outside this branch textPaint keeps the default Paint settings. That only matters for
    // drawPriceBars, which runs under the same condition.
    if (Quadetec.isTrendProduct() && useAlternateChart) {
      textPaint.setColor(Color.BLACK);
      textPaint.setStyle(Style.STROKE);
      textPaint.setTextSize(getResources().getDimension(AppResources.DimenRes.tachart_text_size));

      Context context = getContext();
      if (context != null) {
        TypedValue outValue = new TypedValue();
        int[] attrsArr = new int[] { android.R.attr.textStyle };
        // Reads the textStyle attribute, with -1 when it is absent. The TypedArray is recycled at
        // once because only this int is needed from it.
        TypedArray sa = context.obtainStyledAttributes(outValue.data, attrsArr);

        int textStyle = sa.getInt(0, -1);
        sa.recycle();
        // A throwaway TextView with the base theme's text appearance supplies the typeface, which
        // is then combined with the style read above.
        TextView tempTv = new TextView(context);
        tempTv.setTextAppearance(context, AppResources.StyleRes.AppBaseTheme);
        textPaint.setTypeface(Typeface.create(tempTv.getTypeface(), textStyle));

      }

      // The theme colour replaces the black set at the start of this branch.
      if (TabFragment.darkTheme) {
        textPaint.setColor(Color.WHITE);
      } else {
        textPaint.setColor(Color.BLACK);
      }

    }
  }

  // --------------------------------------------------------------------------
  // 繪圖方法
  // --------------------------------------------------------------------------

  /**
   * 畫網格線（水平）。
   * 
   * @param canvas
   *          畫布
   */
  private void drawGridLines(Canvas canvas) {
    int horizontalLines = 4; // 水平線

    // Integer division: with a height of 203 the step is 50, so the lines fall at 0, 50, 100 and
    // 150. No line is drawn at the bottom edge.
    int stepY = getHeight() / horizontalLines;

    // 畫水平線（虛線）
    for (int i = 0; i < horizontalLines; i++) {
      float y = i * stepY;
      ChartView.drawDashedLine(0, y, getWidth(), y, 2, canvas, gridPaint);
    }

  }

  /**
   * Lays out the same vertical frame that drawPriceBars uses: a top margin of one chart text size,
   * and a bottom strip of one small text size for the month labels.
   */
  private void drawBaseLines(Canvas canvas) {

    // 將繪製區分為 5 部分
    int segments = 5;

    float percent = getResources().getDimension(AppResources.DimenRes.tachart_text_size);
    // The plot height is truncated to whole pixels, so the five steps below divide it without
    // rounding drift from the height itself.
    float showHeight = (int) (getHeight() - getResources().getDimension(AppResources.DimenRes.q98_text_size_small) - percent);
    float stepY = showHeight / segments;

    for (int i = 0; i < segments; i++) {
      float y = i * stepY + percent; // 上方保留文字高度

      // Each dashed line is raised by the top-line height, so the line for i = 0 sits above the
      // top margin rather than on it.
      ChartView.drawDashedLine(0,
          y - getResources().getDimension(AppResources.DimenRes.assest_topline_height),
          getWidth(),
          y - getResources().getDimension(AppResources.DimenRes.assest_topline_height),
          2,
          canvas,
          gridPaint);
    }

    // --- 圖表區底線與視圖底部邊框線 ---
    canvas.drawLine(0, percent + showHeight, getWidth(), percent + showHeight, gridPaint); // 圖表區底線
    // The border is drawn at height minus 1 so it stays inside the view's bounds.
    canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, gridPaint); // 底部邊框線
  }

  // --------------------------------------------------------------------------
  // 差額長條
  // --------------------------------------------------------------------------

  private void drawDiffBars(Canvas canvas) {
    // This requires a cache entry for the benchmark symbol. An empty bar list ends the draw before
    // any bar or label is drawn, so the sub labels keep their previous text.
    PortfolioManager.setMainIndex(StockManageAssestChart.benchmarkSymbol);
    dailyItems = PortfolioManager.cacheBySymbol.get(StockManageAssestChart.benchmarkSymbol).dataStore.getBars(Period.DAILY);
    if (dailyItems.size() == 0)
      return;
    // The trimmed result is copied so that visibleItems does not stay a view over the cached list.
    visibleItems = new ArrayList<PriceBar>(trimToPeriod(dailyItems));
    List<AssetPoint> assest = new ArrayList<AssetPoint>(getAssestItem());

    // Example: with width 600, 11 points and 21 visible bars, segmentWidth is 60 and barWidth is
    // 540 / 20 = 27. Bars are placed by asset index i with this spacing and are not matched by
    // date.
    float segmentWidth = assest.size() > 1 ? getWidth() / ((assest.size() - 1) * 1.0f) : 0;
    float barWidth = (getWidth() - segmentWidth) / (Math.max(visibleItems.size() - 1, 1) * 1.0f);

    // 最大差額(包含正負)
    double maxdd = Double.NEGATIVE_INFINITY;
    double mindd = Double.POSITIVE_INFINITY;

    // After these loops maxdd becomes the largest absolute difference. For example, differences of
    // 400 and -1000 give maxdd 1000.
    double dd = 0;
    // 找出差額的最大與最小值
    for (int i = 0; i < assest.size(); i++) {
      if (maxdd < assest.get(i).getCost() - assest.get(i).getRoundedValue()) {
        maxdd = assest.get(i).getCost() - assest.get(i).getRoundedValue();
      }

      if (mindd > assest.get(i).getCost() - assest.get(i).getRoundedValue()) {
        mindd = assest.get(i).getCost() - assest.get(i).getRoundedValue();
      }

    }

    // 差額絕對值的最大值
    if (maxdd >= Math.abs(mindd)) {
      dd = maxdd;
    } else {
      maxdd = Math.abs(mindd);
      dd = Math.abs(mindd);
    }

    // 繪製
    float top = 0;
    for (int i = 0; i < assest.size(); i++) {
      // Bar length is proportional to the absolute difference, and maxdd fills half the height.
      // With height 200 and maxdd 1000, a difference of 400 gives top = 100 × 600 / 1000 = 60, so
      // the bar spans 60 to 100.
      top = maxdd == 0 ? getHeight() / 2 : (float) ((getHeight() / 2) * (maxdd - Math.abs((assest.get(i).getCost() - assest.get(i).getRoundedValue()))) / maxdd);
      // A difference of zero or near zero would give an empty bar, so every bar is kept at least 1
      // pixel tall.
      if (getHeight() / 2 - top < 1) {
        top = (getHeight() / 2) - 1;
      }
      Path path = new Path();

      if (assest.get(i).getCost() - assest.get(i).getRoundedValue() >= 0) {
        // 正差額
        float left = i * barWidth - barWidth / 4;
        float right = i * barWidth + barWidth / 2;

        path.moveTo(left, top);
        path.lineTo(right, top);
        path.lineTo(right, getHeight() / 2);
        path.lineTo(left, getHeight() / 2);
        path.close();
        // Colour positions are null, so the palette's colours are spread evenly across the bar's
        // width.
        barPaint.setShader(new LinearGradient(left,
            top + getHeight() / 2,
            right,
            top + getHeight() / 2,
            ColorPalette.colorBand4,
            null,
            Shader.TileMode.REPEAT));
        canvas.drawPath(path, barPaint);
      } else if (assest.get(i).getCost() - assest.get(i).getRoundedValue() < 0) {
        // 負差額
        float left = i * barWidth - barWidth / 4;
        float right = i * barWidth + barWidth / 2;

        // Negative differences mirror the bar below mid-height: top 0 reaches the bottom edge.
        path.moveTo(left, getHeight() - top);
        path.lineTo(right, getHeight() - top);
        path.lineTo(right, getHeight() / 2);
        path.lineTo(left, getHeight() / 2);
        path.close();
        barPaint.setShader(new LinearGradient(left,
            getHeight() - top,
            right,
            getHeight() - top,
            ColorPalette.colorBand5,
            null,
            Shader.TileMode.REPEAT));

        canvas.drawPath(path, barPaint);
      }

    }

    // The labels show half of maxdd above and below "0", with unit formatting from one billion
    // upward. The empty case falls through to blank labels because dd is infinite.
    if (maxdd != Double.NEGATIVE_INFINITY && dd != Double.POSITIVE_INFINITY) {
      assestChart.showSubValues(maxdd != 0 ? (maxdd / 2) < 1000000000 ? NumberFormats.formatGroupedInteger(maxdd / 2)
          : PriceFormatter.formatInUnits((maxdd / 2), 6) : "",
          "0",
          maxdd != 0 ? Math.abs(-maxdd / 2) < 1000000000 ? NumberFormats.formatGroupedInteger(-maxdd / 2) : PriceFormatter.formatInUnits((-maxdd / 2), 7) : "");
    } else {
      assestChart.showSubValues("", "", "");
    }

  }

  /**
   * Uses the same data sources and preconditions as drawDiffBars, but scales each point's value on
   * a price-like axis and draws it only on the benchmark bar with the same date.
   */
  private void drawPriceBars(Canvas canvas) {
    PortfolioManager.setMainIndex(StockManageAssestChart.benchmarkSymbol);
    dailyItems = PortfolioManager.cacheBySymbol.get(StockManageAssestChart.benchmarkSymbol).dataStore.getBars(Period.DAILY);
    if (dailyItems.size() == 0)
      return;
    visibleItems = new ArrayList<PriceBar>(trimToPeriod(dailyItems));
    List<AssetPoint> point = new ArrayList<AssetPoint>(getAssestItem());

    // 每個日期線的寬度
    float segmentWidth = point.size() > 1 ? getWidth() / ((point.size() - 1) * 1.0f) : 0;
    float barWidth = (getWidth() - segmentWidth) / (Math.max(visibleItems.size() - 1, 1) * 1.0f);
    // 計算價格的範圍，給最高與最低值，以決定轉換至圖表 Y 軸位置的依據
    double highestPrice = Double.NEGATIVE_INFINITY;
    double lowestPrice = Double.POSITIVE_INFINITY;
    // Non-finite bounds here mean the point list is empty, which skips the rounding and leads to
    // blank labels at the end.
    for (int i = 0; i < point.size(); i++) {

      if (highestPrice < point.get(i).getValue())
        highestPrice = point.get(i).getValue();

      if (lowestPrice > point.get(i).getValue())
        lowestPrice = point.get(i).getValue();

    }
    // 不合法的 high low 不應該的值
    if (!(Double.isInfinite(highestPrice) || Double.isInfinite(lowestPrice))) {

      // 反推回的適合單位再求出 high low
      int divisor = assestChart.mainChart.computeTickStep(highestPrice, lowestPrice);

      // High is rounded up to a multiple of the tick step. Example: high 1234 with divisor 200
      // gives 1200, which differs from 1234, so high becomes 7 × 200 = 1400. A value that is
      // already a multiple stays as it is.
      if (highestPrice > 0) {
        int temp = ((int) highestPrice) / divisor * divisor;
        if (temp == ((int) highestPrice)) {
          // 數字就夾在整區間
          highestPrice = temp;
        } else
          // 數字就夾在整區間的下一階
          highestPrice = (((int) (highestPrice / divisor)) + 1) * divisor;
      } else {
        // 數字為零或負數
        highestPrice = (((int) (highestPrice / divisor))) * divisor;

      }
      // Low is rounded down. A positive 350 truncates to 200. A negative -350 truncates toward
      // zero to -200, which differs from -350, so it steps down to -400.
      if (lowestPrice > 0)
        // 數字一定找到前一階就好
        lowestPrice = (((int) (lowestPrice / divisor))) * divisor;
      else {
        // 數字可能夾在整區間
        int temp = ((int) (lowestPrice / divisor)) * divisor;
        // 另一種狀況不在上一階整區間就是前一階了
        if (temp != ((int) lowestPrice))
          temp = ((int) (lowestPrice / divisor) - 1) * divisor;
        lowestPrice = temp;

      }
      // Equal bounds would make the scale below divide by zero, so high is lifted by 50.
      if (highestPrice == lowestPrice) {
        highestPrice += 50;
      }

    }

    float percent = getResources().getDimension(AppResources.DimenRes.tachart_text_size);
    float showHeight = (int) (getHeight() - getResources().getDimension(AppResources.DimenRes.q98_text_size_small) - percent);
    float mainChartBottomY = percent + showHeight;
    // Bars grow down to this baseline, which is the plot bottom raised by the top-line height, the
    // same offset that drawBaseLines applies to its dashed lines.
    float mainVolPadding =
        mainChartBottomY - getResources().getDimension(AppResources.DimenRes.assest_topline_height);

    // j walks every visible bar and i advances only on a date match. Points must therefore be in
    // date order and each must fall on a visible bar date; a point with no matching date holds i,
    // so no later point is drawn.
    for (int i = 0, j = 0; i < point.size() && j < visibleItems.size(); j++) {

      // 上方 4/5 與下方 1/5 區段的分界值
      double lowerBound = highestPrice - (highestPrice - lowestPrice) / 5.0 * 4.0;
      // Values at or below lowerBound are scaled against bottomSpan. When lowerBound is at or
      // below zero, bottomSpan is the distance down to lowestPrice.
      double bottomSpan = lowerBound > 0 ? lowerBound : lowerBound - lowestPrice;
      float top = 0.0f;

      // The upper 4/5 of the plot maps lowerBound..highest linearly. Values at or below lowerBound
      // fall into the bottom fifth, scaled against zero (against lowestPrice when lowerBound is not
      // above zero). For example, with high 1000 and low 0, lowerBound is 200. Then 600 maps to
      // 0.4h and 100 maps to 0.9h, both offset by the top margin.
      if (point.get(i).getValue() > lowerBound) {
        top =
            (float) ((showHeight * 4 / 5) * (highestPrice - (point.get(i).getValue())) / (highestPrice - lowerBound) +
                percent);

      } else {
        top =
            (float) ((showHeight / 5) * (lowerBound - point.get(i).getValue()) / bottomSpan +
                (showHeight * 4 / 5)) +
                percent;

      }

      // top is computed for every j, but only a bar whose date equals the current point's date
      // draws and consumes that point.
      if (visibleItems.get(j).getDate() == point.get(i).getDate()) {
        Path path = new Path();
        if (point.get(i).getValue() >= 0) {
          // 正值
          float left = j * barWidth - barWidth / 4;
          float right = j * barWidth + barWidth / 2;
          path.moveTo(left, top);
          path.lineTo(right, top);
          path.lineTo(right, mainVolPadding);
          path.lineTo(left, mainVolPadding);
          path.close();
          // The gradient runs horizontally across the bar, as in drawDiffBars.
          barPaint.setShader(new LinearGradient(left, mainVolPadding - top, right, mainVolPadding
              - top, ColorPalette.colorBand4, null, Shader.TileMode.REPEAT));
          canvas.drawPath(path, barPaint);
        } else if (point.get(i).getValue() < 0) {
          // 負值不繪製
        }
        i++;
      }

      // The month is bits 5 to 8 of the packed date. The test passes when the month is one more
      // than the previous bar's month, with 12 to 1 counted through mod 12. Periods 3 and 4 also
      // limit the lines to months 1, 4, 7 and 10, or to months 1 and 7.
      if (j != 0 && (((visibleItems.get(j).getDate() >> 5) & 0xF) - 1) % 12 == ((visibleItems.get(j
          - 1).getDate() >> 5) & 0xF) % 12 &&
          (assestChart.getPeriod().ordinal() != 3 ||
              (((visibleItems.get(j).getDate() >> 5) & 0xF) - 1) % 3 == 0) &&
          (assestChart.getPeriod().ordinal() != 4 ||
              (((visibleItems.get(j).getDate() >> 5) & 0xF) - 1) % 6 == 0)) {
        // 月份改變時繪製虛線

        float x = j * barWidth;
        // Example: a bar on Feb 3 after one on Jan 31 draws a dashed line at x = j × barWidth,
        // labelled "2" and centred on that line near the bottom edge.
        ChartView.drawDashedLine(x, percent, x, mainChartBottomY, 2, canvas, gridPaint);
        // 顯示月份
        canvas.drawText(String.valueOf((visibleItems.get(j).getDate() >> 5) & 0xF),
            x -
                textPaint.measureText(String.valueOf((visibleItems.get(j).getDate() >> 5) & 0xF)) / 2,

            getHeight() -
                getResources().getDimension(AppResources.DimenRes.tachart_text_size) / 3f,
            textPaint);

      }

    }

    // Six labels step down from high in fifths of the range, formatted in units from one billion
    // upward. The last label is always "0", whatever lowestPrice is.
    if (highestPrice != Double.NEGATIVE_INFINITY && highestPrice >= lowestPrice) {
      double step = (highestPrice - lowestPrice) / 5.0;
      assestChart.showMainValues(highestPrice == 0 ? "0"
          : highestPrice < 1000000000 ? NumberFormats.formatGroupedInteger(highestPrice) : PriceFormatter.formatInUnits((highestPrice), 6),
          (highestPrice - step) == 0 ? "0"
              : (highestPrice - step) < 1000000000 ? NumberFormats.formatGroupedInteger(highestPrice
                  - step) : PriceFormatter.formatInUnits((highestPrice - step), 6),
          (highestPrice - 2.0 * step) == 0 ? "0"
              : (highestPrice - 2.0 * step) < 1000000000 ? NumberFormats.formatGroupedInteger(highestPrice
                  - 2.0 * step) : PriceFormatter.formatInUnits((highestPrice - 2.0 * step), 6),
          (highestPrice - 3.0 * step) == 0 ? "0"
              : (highestPrice - 3.0 * step) < 1000000000 ? NumberFormats.formatGroupedInteger(highestPrice
                  - 3.0 * step) : PriceFormatter.formatInUnits((highestPrice - 3.0 * step), 6),
          (highestPrice - step * 4.0) == 0 ? "0"
              : (highestPrice - step * 4.0) < 1000000000 ? NumberFormats.formatGroupedInteger(highestPrice
                  - step * 4.0) : PriceFormatter.formatInUnits((highestPrice - step * 4.0), 6),
          "0");
    } else {
      assestChart.showMainValues("", "", "", "", "", "");
    }

  }

  // --------------------------------------------------------------------------
  // 繪圖主方法
  // --------------------------------------------------------------------------

  @Override
  protected void onDraw(Canvas canvas) {
    // The background is repainted on every draw because neither mode clears the canvas itself.
    super.onDraw(canvas);
    if (Quadetec.isTrendProduct() && TabFragment.darkTheme) {
      canvas.drawColor(Color.BLACK);
    } else {
      canvas.drawColor(Color.WHITE);
    }

    // useAlternateChart is re-read on each frame, so toggling it and invalidating the view
    // switches modes. textPaint still keeps the styling it got at construction.
    if (Quadetec.isTrendProduct() && useAlternateChart) {
      drawBaseLines(canvas);
      drawPriceBars(canvas);
    } else {
      drawGridLines(canvas);
      // 差額長條
      drawDiffBars(canvas);
    }

  }

  /**
   * Stores the chart that supplies the period and points and receives the axis labels. It must be
   * set before the first draw.
   */
  public void setParentActivity(StockManageAssestChart assestChart) {
    this.assestChart = assestChart;
  }

  // 依目前期間截取最後一段資料
  private List<PriceBar> trimToPeriod(List<PriceBar> bars) {
    // Dates are packed into a short: bits 9 and up hold years since 1960, bits 5 to 8 the month,
    // and bits 0 to 4 the day. The list must not be empty, and callers check that before calling.
    short stamp = bars.get(bars.size() - 1).getDate();
    int year = ((stamp & 0xFFFF) >> 9) + 1960;
    int month = (stamp >> 5) & 0xF;
    int day = stamp & 0x1F;
    // The scan stops before index 0, so when no bar matches the period the whole list is returned,
    // and a one-bar list returns without touching assestChart.
    for (int i = bars.size() - 1; i > 0; i--) {

      int stampTemp = bars.get(i).getDate();
      int yearTemp = ((stampTemp & 0xFFFF) >> 9) + 1960;
      int monthTemp = (stampTemp >> 5) & 0xF;
      int dayTemp = stampTemp & 0x1F;

      // The scan runs backward and returns at the first bar that meets the period's start rule.
      // The result is a subList view over the input.
      switch (assestChart.getPeriod().ordinal()) {
      case 0:
        // 往前三個月
        if (month > 3) {
          // Example: with the last date May 15, this matches the first bar found on or before Feb
          // 15 of the same year. A bar on Feb 20 fails both tests, and Jan 31 passes the second.
          if ((year == yearTemp && (month - 3) >= monthTemp && day >= dayTemp)) {
            return bars.subList(i, bars.size());
          } else if (year == yearTemp && (month - 3) > monthTemp) {
            return bars.subList(i, bars.size());
          }
        } else {
          // For months 1 to 3 the cutoff falls in the previous year, so month + 9 is compared
          // against that year's bars.
          if (((year - 1) == yearTemp && (month + 12 - 3) >= monthTemp && day >= dayTemp)) {
            return bars.subList(i, bars.size());
          } else if ((year - 1) == yearTemp && (month + 12 - 3) > monthTemp) {
            return bars.subList(i, bars.size());
          }
        }
        break;
      case 1:
        // 往前六個月
        if (month > 6) {
          if ((year == yearTemp && (month - 6) >= monthTemp && day >= dayTemp)) {
            return bars.subList(i, bars.size());
          } else if (year == yearTemp && (month - 6) > monthTemp) {
            return bars.subList(i, bars.size());
          }
        } else {
          if (((year - 1) == yearTemp && (month + 12 - 6) >= monthTemp && day >= dayTemp)) {
            return bars.subList(i, bars.size());
          } else if ((year - 1) == yearTemp && (month + 12 - 6) > monthTemp) {
            return bars.subList(i, bars.size());
          }
        }
        break;
      case 2:
        // The month and day tests always hold for valid packed dates. The first bar found in the
        // previous year matches, and i + 1 starts the list at the first bar of the last bar's
        // year.
        if ((year - 1) == yearTemp && monthTemp <= 12 && dayTemp <= 31) {
          return bars.subList(i + 1, bars.size());
        }
        break;
      case 3:
        // Example: with the last date Mar 10, this matches the first bar found in the previous
        // year on or before Mar 10.
        if ((year - 1) == yearTemp && (month > monthTemp || (month == monthTemp && day >= dayTemp))) {
          return bars.subList(i, bars.size());
        }
        break;
      case 4:
        // Only bars exactly three calendar years back can match, starting at the first one on or
        // before the anniversary of the last date.
        if ((year - 3) == yearTemp && (month > monthTemp || (month == monthTemp && day >= dayTemp))) {
          return bars.subList(i, bars.size());
        }
        break;
      default:
        break;
      }
    }
    return bars;
  }

  /**
   * Applies the same period trimming to the asset points, measured from the last point's own date.
   * The bar and point windows can therefore start on different days.
   */
  private List<AssetPoint> getAssestItem() {
    List<AssetPoint> assest;
    if (assestChart != null) {
      assest = assestChart.getAssetPoints();

    } else {
      assest = new ArrayList<AssetPoint>();
    }

    // An empty list also covers a null assestChart, because getPeriod is only reached inside the
    // scan.
    if (assest.size() == 0)
      return assest;
    int stamp = assest.get(assest.size() - 1).getDate();
    int year = ((stamp & 0xFFFF) >> 9) + 1960;
    int month = (stamp >> 5) & 0xF;
    int day = stamp & 0x1F;
    // As in trimToPeriod, index 0 is never tested, and a list with no match is returned whole.
    for (int i = assest.size() - 1; i > 0; i--) {

      int stampTemp = assest.get(i).getDate();
      int yearTemp = ((stampTemp & 0xFFFF) >> 9) + 1960;
      int monthTemp = (stampTemp >> 5) & 0xF;
      int dayTemp = stampTemp & 0x1F;

      switch (assestChart.getPeriod().ordinal()) {
      case 0:
        // 往前三個月
        if (month > 3) {
          if ((year == yearTemp && (month - 3) >= monthTemp && day >= dayTemp)) {
            return assest.subList(i, assest.size());
          } else if (year == yearTemp && (month - 3) > monthTemp) {
            return assest.subList(i, assest.size());
          }
        } else {
          if (((year - 1) == yearTemp && (month + 12 - 3) >= monthTemp && day >= dayTemp)) {
            return assest.subList(i, assest.size());
          } else if ((year - 1) == yearTemp && (month + 12 - 3) > monthTemp) {
            return assest.subList(i, assest.size());
          }
        }
        break;
      case 1:
        // 往前六個月
        if (month > 6) {
          if ((year == yearTemp && (month - 6) >= monthTemp && day >= dayTemp)) {
            return assest.subList(i, assest.size());
          } else if (year == yearTemp && (month - 6) > monthTemp) {
            return assest.subList(i, assest.size());
          }
        } else {
          if (((year - 1) == yearTemp && (month + 12 - 6) >= monthTemp && day >= dayTemp)) {
            return assest.subList(i, assest.size());
          } else if ((year - 1) == yearTemp && (month + 12 - 6) > monthTemp) {
            return assest.subList(i, assest.size());
          }
        }
        break;
      case 2:
        // Matches the year-to-date rule in trimToPeriod: the list starts just after the last point
        // found in the previous year.
        if ((year - 1) == yearTemp && monthTemp <= 12 && dayTemp <= 31) {
          return assest.subList(i + 1, assest.size());
        }
        break;
      case 3:
        if ((year - 1) == yearTemp && (month > monthTemp || (month == monthTemp && day >= dayTemp))) {
          return assest.subList(i, assest.size());
        }
        break;
      case 4:
        if ((year - 3) == yearTemp && (month > monthTemp || (month == monthTemp && day >= dayTemp))) {
          return assest.subList(i, assest.size());
        }
        break;
      default:
        break;
      }
    }
    // This may be the list from assestChart itself or a subList view over it. Both callers copy it
    // before use.
    return assest;
  }
}
