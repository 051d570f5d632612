/*
 * Renders one revenue chart per onDraw through a fixed pipeline. A sizing step lays out bar width
 * and gap, and a frame step draws the axes. A range pass resets and fills the value and ratio
 * extremes plus the ratio labels. drawValueAxis then rescales those extremes in place and records
 * unitScale, zeroLineOffset and ratioLineY, and a bar drawer turns each entry into a filled path
 * and a growth-line segment. The steps talk only through instance fields and the static size pair,
 * so each must run after the one before it; market checks on identCode choose how many bars fit
 * and how prior-year entries are found.
 */
package com.quadetec.android.quadetec.ui.fundamental;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.chart.ChartView;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.q98.AppResources;

import java.util.Calendar;

/**
 * Bar chart of revenue with a growth-ratio line, drawn from the shared FundamentalView.periodData
 * on every onDraw. The type field picks the layout. Type 1 draws period bars with a year-over-year
 * line. Type 0 draws monthly-revenue bars for the later half of the list, each compared with the
 * entry half a list earlier. Type 2 draws up to maxItems bars counted from index 0. Fill the list
 * and call setIdentCode before the view draws, because the market checks change both sizes and
 * sums.
 */
public class Revenues extends View {
    /**
     * Static, so every instance of this view reads and writes the same width; setSize and
     * setSizeForItems overwrite it at each draw from the view's own measured size.
     */
    private static float viewWidth = 318;
    /**
     * Follows the same static rule as viewWidth; the bottom axis sits at viewHeight minus
     * bottomSpace.
     */
    private static float viewHeight = 187;
    /**
     * Margins are read from dimension resources when the field initializers run, so they stay
     * fixed for the life of the instance; rightSpace holds the ratio labels and leftSpace the
     * value labels.
     */
    private float rightSpace = getResources().getDimension(AppResources.DimenRes.rev_right_space);
    private float bottomSpace = getResources().getDimension(AppResources.DimenRes.rev_bottom_space);
    private float topSpace = getResources().getDimension(AppResources.DimenRes.rev_top_space);
    private float leftSpace = getResources().getDimension(AppResources.DimenRes.rev_left_space);
    /**
     * A quarter of the plot width, so unitWidth * 4 is always the right axis at viewWidth -
     * rightSpace; every bar position is counted leftward from there.
     */
    private float unitWidth;
    /**
     * Gap kept above the bottom axis when no value is negative. Positive-only bars start at
     * viewHeight - bottomSpace - baseLine, so a bar at the minimum value (height 0) is still drawn
     * baseLine - 1 pixels tall. The growth line is measured from the same base.
     */
    private float baseLine = bottomSpace + getResources().getDimension(AppResources.DimenRes.rev_min_line);
    /**
     * Extremes of the plotted values. The range passes reset them to infinities, then
     * drawValueAxis divides them in place by the chosen unit, so the bar drawers compare them with
     * values scaled the same way.
     */
    private float maxValue = 0;
    private float minValue = 0;
    /**
     * Extremes of the growth ratio, e.g. 0.25 for 25 percent; they map ratios to pixels in the
     * line loops and select one of four ratio-axis layouts.
     */
    private float maxRatio = 0;
    private float minRatio = 0;
    /**
     * Pixel offset of the zero-ratio line, written by drawValueAxis and read back by
     * drawQuarterBars for negative bars drawn without a negative minimum.
     */
    private float ratioLineY = 0;
    /**
     * 0 means billions (divisor 1e9), 1 millions (1e6) and 2 thousands (1e3). drawValueAxis sets
     * it, and every bar drawer uses it to scale raw revenue exactly as maxValue and minValue were
     * scaled.
     */
    private int unitScale;
    /**
     * Height in pixels of value zero above the bottom axis. It is recomputed only when minValue is
     * negative and otherwise keeps its previous value.
     */
    private float zeroLineOffset = 0;
    /**
     * Integer pixel sizes set by the sizing step; every bar's edge is unitWidth * 4 minus a
     * multiple of barWidth + columnGap.
     */
    private int barWidth = 0;
    private int columnGap;
    /**
     * 0, 1 or 2 picks the onDraw pipeline; any other value draws nothing.
     */
    private int type = 0;
    private boolean flagUnused = true;
    /**
     * Market code tested through SystemUtils. It changes bar counts, value sources and labels, so
     * it must be set before the sizing step runs.
     */
    private String identCode;
    /**
     * Ratio label built whenever maxRatio is raised; drawValueAxis prints highText at the top of
     * the right-hand axis.
     */
    private String highText;
    private String lowText;
    /**
     * Upper bound on the entries drawn in the type 2 layout, counted from index 0.
     */
    int maxItems = 5;
    /**
     * Frame rectangle starting at (1, 1) so the stroked border stays inside the view; each sizing
     * step resets it.
     */
    RectF bounds = new RectF();
    /**
     * Configured in initPaints; the one-argument and three-argument constructors leave them at
     * Paint defaults.
     */
    private Paint gridPaint = new Paint();
    private Paint fillPaint = new Paint();
    private Paint whitePaint = new Paint();
    private Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint yearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint unitPaint = new Paint();
    private Paint barPaint = new Paint();
    private Paint ratioPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Rebuilt for every bar. Each spans only that bar's horizontal extent with one palette band,
     * and one of them is set as barPaint's shader before the bar is filled.
     */
    LinearGradient gradientA;
    LinearGradient gradientB;
    LinearGradient gradientC;
    LinearGradient gradientD;
    LinearGradient gradientE;
    LinearGradient gradientF;
    LinearGradient gradientG;
    LinearGradient gradientH;
    /**
     * Replaced with a new Path for each bar, so it only ever holds the bar drawn last.
     */
    Path barPath = new Path();

    /**
     * Sets neither bounds nor the paints. Sizing fills bounds at draw time, but the text and bar
     * paints keep their defaults unless initPaints is called.
     */
    public Revenues(Context context) {
        super(context);
    }

    /**
     * Layout-inflation constructor: it seeds bounds from the static size pair and configures all
     * paints once.
     */
    public Revenues(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        bounds.set(1, 1, viewWidth, viewHeight);
        initPaints();
    }

    /**
     * Like the one-argument constructor, it leaves the paints unconfigured.
     */
    public Revenues(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    /**
     * Fits N bars and N + 1 gaps between leftSpace and the right axis; N is 8 for China and US
     * markets and 12 otherwise. The cast applies to the float width before the integer division,
     * so the result is truncated twice. Example: a width after gaps of 261.5 becomes 261, and 261
     * / 8 gives 32.
     */
    public void setSize(float width, float height) {
        viewWidth = width;
        viewHeight = height;
        bounds.set(1, 1, viewWidth, viewHeight);
        // compute bar layout
        unitWidth = (viewWidth - rightSpace) / 4;
        // All three branches read the same gap resource; only the bar count and the gap count
        // differ.
        if (SystemUtils.isChinaMarket(identCode)){
            columnGap = (int) getResources().getDimension(AppResources.DimenRes.rev_between_column2);
            barWidth = (int) (unitWidth * 4 - leftSpace - columnGap * 9) / 8;
        } else if(SystemUtils.isUsMarket(identCode)){
            columnGap = (int) getResources().getDimension(AppResources.DimenRes.rev_between_column2);
            barWidth = (int) (unitWidth * 4 - leftSpace - columnGap * 9) / 8;
        } else {
            columnGap = (int) getResources().getDimension(AppResources.DimenRes.rev_between_column2);
            barWidth = (int) (unitWidth * 4 - leftSpace - columnGap * 13) / 12;
        }
    }

    /**
     * Sizing for type 2. It counts entries from index 0 until the first zero date or maxItems,
     * sizes a bar as if eight fit, then widens the gap so the counted bars fill the plot. Example:
     * plot width 260, barWidth 28 and a count of 5 give a gap of (260 - 140) / 5 = 24.
     */
    public void setSizeForItems(float width, float height) {
        viewWidth = width;
        viewHeight = height;
        bounds.set(1, 1, viewWidth, viewHeight);
        // compute bar layout
        unitWidth = (viewWidth - rightSpace) / 4;

        int cnt = 0, idx = 0;
        // The loop stops at the first entry whose date is 0, so dated entries after it are not
        // counted.
        while (idx < FundamentalView.periodData.size() && idx < maxItems && FundamentalView.periodData.get(idx++).getDate() != 0) {
            cnt++;
        }
        columnGap = (int) getResources().getDimension(AppResources.DimenRes.rev_between_column2);
        // The resource gap only feeds this bar width; the next line replaces it.
        barWidth = (int) (unitWidth * 4 - leftSpace - columnGap * 9) / 8;
        // This is a float division, so a count of 0 with a positive width yields infinity, which
        // the int cast turns into Integer.MAX_VALUE.
        columnGap = (int) ((unitWidth * 4 - leftSpace - barWidth * cnt) / cnt);
    }

    /**
     * Sets color, size and alignment for each paint, choosing colors and text sizes by
     * Quadetec.isTrendProduct. The trend product also gets a shared typeface at the end. It is
     * called once, from the inflation constructor.
     */
    public void initPaints() {
        if (Quadetec.isTrendProduct() == false) {
            // Non-trend labels are black at text size 3; the trend product uses a resource color
            // at size 2.
            labelPaint.setColor(0xff000000);
            labelPaint.setTextSize(getResources().getDimension(AppResources.DimenRes.rev_paint_text_size3));
        } else {
            labelPaint.setColor(getResources().getColor(AppResources.ColorRes.earlylearner_portfolio_textcolor_click));
            labelPaint.setTextSize(getResources().getDimension(AppResources.DimenRes.rev_paint_text_size2));
        }
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setStyle(Paint.Style.FILL);
        if (Quadetec.isTrendProduct() == false) {
            unitPaint.setColor(0xff000000);
        } else {
            unitPaint.setColor(getResources().getColor(AppResources.ColorRes.earlylearner_portfolio_textcolor_click));
        }
        unitPaint.setTextSize(getResources().getDimension(AppResources.DimenRes.rev_paint_text_size4));
        if (Quadetec.isTrendProduct() == false) {
            yearPaint.setColor(0xff0000ff);
        } else {
            yearPaint.setColor(getResources().getColor(AppResources.ColorRes.earlylearner_portfolio_textcolor_click));
        }
        yearPaint.setTextSize(getResources().getDimension(AppResources.DimenRes.rev_paint_text_size4));
        yearPaint.setTextAlign(Paint.Align.LEFT);
        whitePaint.setColor(0xffffffff);
        whitePaint.setTextSize(getResources().getDimension(AppResources.DimenRes.rev_paint_text_size1));
        whitePaint.setTextAlign(Paint.Align.LEFT);
        whitePaint.setStyle(Paint.Style.FILL);
        // Light grey stroke, twice the dip dimension, used for the frame, the axes and the zero
        // lines.
        gridPaint.setARGB(0xff, 200, 200, 200);
        gridPaint.setStrokeWidth(getResources().getDimension(AppResources.DimenRes.dip) * 2);
        gridPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setColor(Color.GRAY);
        fillPaint.setAlpha(0xaa);
        fillPaint.setStyle(Paint.Style.FILL);
        // Each bar sets a gradient shader on this paint before drawing, and the shader supplies
        // the bar's colors.
        barPaint.setARGB(0xff, 60, 150, 240);
        if (Quadetec.isTrendProduct() == false) {
            // Ratio-axis paint; its text size also positions the zero labels next to the lines.
            ratioPaint.setARGB(0xff, 231, 101, 16);
        } else {
            ratioPaint.setColor(getResources().getColor(AppResources.ColorRes.earlylearner_portfolio_textcolor_click));
        }
        ratioPaint.setTextSize(getResources().getDimension(AppResources.DimenRes.rev_paint_text_size2));
        // Growth-line stroke, 2.5 times the dip dimension.
        linePaint.setARGB(0xff, 255, 140, 0);
        linePaint.setStrokeWidth((float) ((getResources().getDimension(AppResources.DimenRes.dip)) * 2.5));
        // For the trend product, reads textStyle (default -1) from styled attributes. It then
        // applies that style to the typeface of a TextView styled with AppBaseTheme, so four text
        // paints share one face.
        if (Quadetec.isTrendProduct()) {
            Context context = getContext();
            if (context != null) {
                final TypedValue baseValue = new TypedValue();
                int[] attrs = new int[]{
                        android.R.attr.textStyle,
                };
                TypedArray styledAttrs = context.obtainStyledAttributes(baseValue.data, attrs);
                int style = styledAttrs.getInt(0, -1);

                // The TypedArray is recycled right after its single read, as Android requires for
                // arrays from obtainStyledAttributes.
                styledAttrs.recycle();

                // The TextView only carries the theme's text appearance and is never added to a
                // layout.
                TextView t = new TextView(context);
                t.setTextAppearance(context, AppResources.StyleRes.AppBaseTheme);
                unitPaint.setTypeface(Typeface.create(t.getTypeface(), style));
                labelPaint.setTypeface(Typeface.create(t.getTypeface(), style));
                ratioPaint.setTypeface(Typeface.create(t.getTypeface(), style));
                yearPaint.setTypeface(Typeface.create(t.getTypeface(), style));

            }
        }
    }

    /**
     * Draws the border, the right, bottom and left axes, and a dashed top guide. For the non-trend
     * product the right axis starts at the very top (y = 1); the trend product starts it at
     * topSpace.
     */
    private void drawFrame(Canvas canvas) {
        canvas.drawRect(bounds, gridPaint);
        if (Quadetec.isTrendProduct() == false) {
            canvas.drawLine(unitWidth * 4, 1, unitWidth * 4, viewHeight - bottomSpace, gridPaint);
        } else {
            canvas.drawLine(unitWidth * 4, topSpace, unitWidth * 4, viewHeight - bottomSpace, gridPaint);
        }
        canvas.drawLine(leftSpace, viewHeight - bottomSpace, unitWidth * 4, viewHeight - bottomSpace, gridPaint);
        canvas.drawLine(leftSpace, topSpace, leftSpace, viewHeight - bottomSpace, gridPaint);

        ChartView.drawDashedLine(leftSpace, topSpace, viewWidth - rightSpace, topSpace, 2, canvas, gridPaint);
    }

    /**
     * Frame for type 2. For every product it matches the trend-product form of drawFrame.
     */
    private void drawFrameCompact(Canvas canvas) {
        canvas.drawRect(bounds, gridPaint);
        canvas.drawLine(unitWidth * 4, topSpace, unitWidth * 4, viewHeight - bottomSpace, gridPaint);
        canvas.drawLine(leftSpace, viewHeight - bottomSpace, unitWidth * 4, viewHeight - bottomSpace, gridPaint);
        canvas.drawLine(leftSpace, topSpace, leftSpace, viewHeight - bottomSpace, gridPaint);

        ChartView.drawDashedLine(leftSpace, topSpace, viewWidth - rightSpace, topSpace, 2, canvas, gridPaint);
    }

    /**
     * Range pass for types 0 and 1. Starting from infinities lets the first finite value replace
     * each extreme, and a NaN never does, because every comparison with NaN is false. If nothing
     * is visited the extremes stay infinite, which drawValueAxis and the bar drawers treat as no
     * data. Besides the extremes, it sets highText and lowText from the pair that produced each
     * ratio extreme.
     */
    private void setHighLow(int type) { // 0: monthly rev, 1: quarterly rev
        maxValue = Float.NEGATIVE_INFINITY;
        minValue = Float.POSITIVE_INFINITY;
        maxRatio = Float.NEGATIVE_INFINITY;
        minRatio = Float.POSITIVE_INFINITY;
        int len;
        if (type == 1) {
            if (SystemUtils.isChinaMarket(identCode)) {
                // China: only the newest eight entries (size - 8 to size - 1) are ranged, matching
                // the eight bar slots from setSize.
                len = (FundamentalView.periodData.size() >= 8) ? (FundamentalView.periodData.size() - 8) : 0;
                for (int i = FundamentalView.periodData.size() - 1; i >= len; i--) {
                    // j becomes the lowest index above 0 whose year is one less than entry i's and
                    // whose quarter label matches. It stays Integer.MIN_VALUE when there is none,
                    // and the checks below then give NaN.
                    int j = Integer.MIN_VALUE;
                    for (int k = i; k > 0; k--) {
                        if ((Integer.parseInt(PriceFormatter.formatDate(FundamentalView.periodData.get(i).getDate(), PriceFormatter.DateFormat.Year)) - 1) == Integer.parseInt(PriceFormatter.formatDate(FundamentalView.periodData.get(k).getDate(), PriceFormatter.DateFormat.Year)) && PriceFormatter.formatDate(FundamentalView.periodData.get(i).getDate(), PriceFormatter.DateFormat.Q).equals(PriceFormatter.formatDate(FundamentalView.periodData.get(k).getDate(), PriceFormatter.DateFormat.Q))) {
                            j = k;
                        }
                    }
                    float current;
                    float last;
                    if (i >= 1) {
                        // cumulative values: a quarter following its predecessor is the difference to it
                        if (PriceFormatter.formatDate(FundamentalView.periodData.get(i).getDate(), PriceFormatter.DateFormat.ROC_Y_Q).contains("Q1")
                                || (PriceFormatter.formatDate(FundamentalView.periodData.get(i).getDate(), PriceFormatter.DateFormat.ROC_Y_Q).contains("Q2") && !PriceFormatter.formatDate(FundamentalView.periodData.get(i - 1).getDate(), PriceFormatter.DateFormat.ROC_Y_Q).contains("Q1"))
                                || (PriceFormatter.formatDate(FundamentalView.periodData.get(i).getDate(), PriceFormatter.DateFormat.ROC_Y_Q).contains("Q3") && !PriceFormatter.formatDate(FundamentalView.periodData.get(i - 1).getDate(), PriceFormatter.DateFormat.ROC_Y_Q).contains("Q2") && !PriceFormatter.formatDate(FundamentalView.periodData.get(i - 1).getDate(), PriceFormatter.DateFormat.ROC_Y_Q).contains("Q1"))
                                || (PriceFormatter.formatDate(FundamentalView.periodData.get(i).getDate(), PriceFormatter.DateFormat.ROC_Y_Q).contains("Q4") && !PriceFormatter.formatDate(FundamentalView.periodData.get(i - 1).getDate(), PriceFormatter.DateFormat.ROC_Y_Q).contains("Q3") && !PriceFormatter.formatDate(FundamentalView.periodData.get(i - 1).getDate(), PriceFormatter.DateFormat.ROC_Y_Q).contains("Q2") && !PriceFormatter.formatDate(FundamentalView.periodData.get(i - 1).getDate(), PriceFormatter.DateFormat.ROC_Y_Q).contains("Q1"))) {
                            // Standalone case: the quarter's cumulative figure is used directly.
                            // Example: a Q2 entry right after a Q4 entry takes its own cumulative
                            // value, because no earlier quarter of its year precedes it.
                            current = FundamentalView.periodData.get(i).getCumulativeRevenue();
                            last = j >= 0 ? FundamentalView.periodData.get(j).getCumulativeRevenue() : Float.NaN;
                        } else {
                            // Difference case. Example: Q1 cumulative 100 and Q2 cumulative 250
                            // give a Q2 value of 150, and a Q3 right after a Q1 gives Q3 minus Q1.
                            // The prior-year value is entry j minus entry j - 1, whatever quarter
                            // j - 1 holds.
                            current = FundamentalView.periodData.get(i).getCumulativeRevenue() - FundamentalView.periodData.get(i - 1).getCumulativeRevenue();
                            last = j > 0 ? FundamentalView.periodData.get(j).getCumulativeRevenue() - FundamentalView.periodData.get(j - 1).getCumulativeRevenue() : Float.NaN;
                        }
                    } else if (i == 0) {
                        current = FundamentalView.periodData.get(i).getCumulativeRevenue();
                        last = j >= 0 ? FundamentalView.periodData.get(j).getCumulativeRevenue() : Float.NaN;
                    } else {
                        current = Float.NaN;
                        last = Float.NaN;
                    }
                    if (maxValue < current) maxValue = current;
                    if (minValue > current) minValue = current;
                    // The ratio is taken against the absolute prior value, so a move from -100 to
                    // -150 gives (-150 + 100) / 100 = -0.5. A NaN last makes this test false.
                    if (maxRatio < ((current - last) / Math.abs(last))) {
                        maxRatio = ((current - last) / Math.abs(last));
                        // The label works on the figures after dividing by one million, formatting
                        // with formatValue and parsing back. A NumberFormatException is printed
                        // and leaves both operands NaN.
                        String cuurentTmp = PriceFormatter.formatValue(current / (float) 1000000);
                        String oldTmp = PriceFormatter.formatValue(last / (float) 1000000);
                        float current_d = Float.NaN, last_d=Float.NaN;
                        try {
                            current_d = Float.parseFloat(cuurentTmp);
                            last_d = Float.parseFloat(oldTmp);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        highText = PriceFormatter.formatChange(current_d - last_d, Math.abs(last_d), true, false);
                    }
                    if (minRatio > ((current - last) / Math.abs(last))) {
                        minRatio = ((current - last) / Math.abs(last));
                        String cuurentTmp = PriceFormatter.formatValue(current / (float) 1000000);
                        String oldTmp = PriceFormatter.formatValue(last / (float) 1000000);
                        float current_d = Float.NaN, last_d=Float.NaN;
                        try {
                            current_d = Float.parseFloat(cuurentTmp);
                            last_d = Float.parseFloat(oldTmp);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        lowText = PriceFormatter.formatChange(current_d - last_d, Math.abs(last_d), true, false);
                    }
                }
            } else if (SystemUtils.isUsMarket(identCode)) {
                // US: the newest eight entries, as in the China branch.
                len = (FundamentalView.periodData.size() >= 8) ? (FundamentalView.periodData.size() - 8) : 0;
                int k = FundamentalView.periodData.size();
                // The newest entry's date is the reference date passed to formatPeriod for every
                // quarter lookup.
                int dateFormat = (k > 0) ? FundamentalView.periodData.get(k - 1).getDate() : 0;
                for (int i = FundamentalView.periodData.size() - 1; i >= len; i--) {
                    if (maxValue < FundamentalView.periodData.get(i).getRevenue()) maxValue = FundamentalView.periodData.get(i).getRevenue();
                    if (minValue > FundamentalView.periodData.get(i).getRevenue()) minValue = FundamentalView.periodData.get(i).getRevenue();
                    int dateForOneYearBefore = FundamentalView.periodData.get(i).getDate();
                    Calendar calendar = SystemUtils.unpackDate(dateForOneYearBefore);
                    calendar.add(Calendar.YEAR, -1);
                    calendar.set(Calendar.MONTH, 0);
                    calendar.set(Calendar.DATE, 1);
                    // lastYear is January 1 of the year before entry i, packed. The search below
                    // stops at any entry dated on or before it, which relies on packed dates
                    // growing with calendar dates.
                    int lastYear = SystemUtils.packDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                    int j = -1;
                    // look back within the previous year for the same quarter
                    for (int s = i - 1; s > 0; s--) {
                        if (FundamentalView.periodData.get(s).getDate() <= lastYear) {
                            break;
                        }
                        // The first character of formatPeriod's quarter text is dropped and the
                        // rest is parsed as the quarter number. The nearest earlier entry with the
                        // same number wins, and index 0 is never examined because the loop stops
                        // at s > 0.
                        if (Integer.parseInt(PriceFormatter.formatPeriod(dateForOneYearBefore, dateFormat, PriceFormatter.PeriodFormat.Q).substring(1)) == Integer.parseInt(PriceFormatter.formatPeriod(FundamentalView.periodData.get(s).getDate(), dateFormat, PriceFormatter.PeriodFormat.Q).substring(1))) {
                            j = s;
                            break;
                        }
                    }

                    // j > 0 keeps entries without a prior-year match out of the ratio extremes.
                    if (j > 0 && maxRatio < ((FundamentalView.periodData.get(i).getRevenue()) / Math.abs(FundamentalView.periodData.get(j).getRevenue()) - 1)) {
                        maxRatio = (FundamentalView.periodData.get(i).getRevenue() - FundamentalView.periodData.get(j).getRevenue()) / FundamentalView.periodData.get(j).getRevenue();
                        highText = PriceFormatter.formatChange(FundamentalView.periodData.get(i).getRevenue() - FundamentalView.periodData.get(j).getRevenue(), FundamentalView.periodData.get(j).getRevenue(), true, false);
                        // A ratio of 100 or more (10000 percent) replaces the formatChange text
                        // with the percentage itself. For example, a ratio of 150 passes 15000 to
                        // formatDecimal with 3, and a percent sign is appended.
                        if (maxRatio >= 100) {
                            highText = PriceFormatter.formatDecimal(maxRatio * 100, 3) + "%";
                        }
                    }
                    if (j > 0 && minRatio > ((FundamentalView.periodData.get(i).getRevenue()) / Math.abs(FundamentalView.periodData.get(j).getRevenue()) - 1)) {
                        minRatio = (FundamentalView.periodData.get(i).getRevenue() - FundamentalView.periodData.get(j).getRevenue()) / FundamentalView.periodData.get(j).getRevenue();
                        lowText = PriceFormatter.formatChange(FundamentalView.periodData.get(i).getRevenue() - FundamentalView.periodData.get(j).getRevenue(), FundamentalView.periodData.get(j).getRevenue(), true, false);
                    }
                }
            } else {
                // Other markets pair entry i with entry i - size / 2. Example: size 24 visits i =
                // 23 down to 12 and pairs each with i - 12. A zero prior value is excluded by the
                // second half of the condition.
                for (int i = FundamentalView.periodData.size() - 1; i > (FundamentalView.periodData.size() + 1) / 2 - 1; i--) {
                    if (maxValue < FundamentalView.periodData.get(i).getRevenue()) maxValue = FundamentalView.periodData.get(i).getRevenue();
                    if (minValue > FundamentalView.periodData.get(i).getRevenue()) minValue = FundamentalView.periodData.get(i).getRevenue();
                    if (maxRatio < ((FundamentalView.periodData.get(i).getRevenue()) / Math.abs(FundamentalView.periodData.get(i - FundamentalView.periodData.size() / 2).getRevenue()) - 1) && FundamentalView.periodData.get(i - FundamentalView.periodData.size() / 2).getRevenue() != 0) {
                        // The stored ratio divides by the absolute prior value. Example: prior 40
                        // and current 50 give (50 - 40) / 40 = 0.25.
                        maxRatio = (FundamentalView.periodData.get(i).getRevenue() - FundamentalView.periodData.get(i - FundamentalView.periodData.size() / 2).getRevenue()) / Math.abs(FundamentalView.periodData.get(i - FundamentalView.periodData.size() / 2).getRevenue());
                        highText = PriceFormatter.formatChange(FundamentalView.periodData.get(i).getRevenue() - FundamentalView.periodData.get(i - FundamentalView.periodData.size() / 2).getRevenue(), FundamentalView.periodData.get(i - FundamentalView.periodData.size() / 2).getRevenue(), true, false);
                        if (maxRatio >= 100) {
                            highText = PriceFormatter.formatDecimal(maxRatio * 100, 3) + "%";
                        }
                    }
                    if (minRatio > ((FundamentalView.periodData.get(i).getRevenue()) / Math.abs(FundamentalView.periodData.get(i - FundamentalView.periodData.size() / 2).getRevenue()) - 1) && FundamentalView.periodData.get(i - FundamentalView.periodData.size() / 2).getRevenue() != 0) {
                        minRatio = (FundamentalView.periodData.get(i).getRevenue() - FundamentalView.periodData.get(i - FundamentalView.periodData.size() / 2).getRevenue()) / Math.abs(FundamentalView.periodData.get(i - FundamentalView.periodData.size() / 2).getRevenue());
                        lowText = PriceFormatter.formatChange(FundamentalView.periodData.get(i).getRevenue() - FundamentalView.periodData.get(i - FundamentalView.periodData.size() / 2).getRevenue(), FundamentalView.periodData.get(i - FundamentalView.periodData.size() / 2).getRevenue(), true, false);
                    }
                }
            }
        } else if (type == 0) {
            // Type 0 uses monthly revenue with the same half-list pairing; with 24 entries, entry
            // 23 is compared with entry 11.
            for (int i = FundamentalView.periodData.size() - 1; i > (FundamentalView.periodData.size() + 1) / 2 - 1; i--) {
                if (maxValue < FundamentalView.periodData.get(i).getMonthlyRevenue()) maxValue = FundamentalView.periodData.get(i).getMonthlyRevenue();
                if (minValue > FundamentalView.periodData.get(i).getMonthlyRevenue()) minValue = FundamentalView.periodData.get(i).getMonthlyRevenue();
                if (maxRatio < ((FundamentalView.periodData.get(i).getMonthlyRevenue()) / Math.abs(FundamentalView.periodData.get(i - FundamentalView.periodData.size() / 2).getMonthlyRevenue()) - 1) && FundamentalView.periodData.get(i - FundamentalView.periodData.size() / 2).getMonthlyRevenue() != 0) {
                    // Example: prior 80 and current 100 give (100 - 80) / 80 = 0.25, and highText
                    // is formatChange of 20 against 80.
                    maxRatio = (FundamentalView.periodData.get(i).getMonthlyRevenue() - FundamentalView.periodData.get(i - FundamentalView.periodData.size() / 2).getMonthlyRevenue()) / FundamentalView.periodData.get(i - FundamentalView.periodData.size() / 2).getMonthlyRevenue();
                    highText = PriceFormatter.formatChange(FundamentalView.periodData.get(i).getMonthlyRevenue() - FundamentalView.periodData.get(i - FundamentalView.periodData.size() / 2).getMonthlyRevenue(), FundamentalView.periodData.get(i - FundamentalView.periodData.size() / 2).getMonthlyRevenue(), true, false);
                    if (maxRatio >= 100) {
                        highText = PriceFormatter.formatDecimal(maxRatio * 100, 3) + "%";
                    }
                }
                if (minRatio > ((FundamentalView.periodData.get(i).getMonthlyRevenue()) / Math.abs(FundamentalView.periodData.get(i - FundamentalView.periodData.size() / 2).getMonthlyRevenue()) - 1) && FundamentalView.periodData.get(i - FundamentalView.periodData.size() / 2).getMonthlyRevenue() != 0) {
                    minRatio = (FundamentalView.periodData.get(i).getMonthlyRevenue() - FundamentalView.periodData.get(i - FundamentalView.periodData.size() / 2).getMonthlyRevenue()) / FundamentalView.periodData.get(i - FundamentalView.periodData.size() / 2).getMonthlyRevenue();
                    lowText = PriceFormatter.formatChange(FundamentalView.periodData.get(i).getMonthlyRevenue() - FundamentalView.periodData.get(i - FundamentalView.periodData.size() / 2).getMonthlyRevenue(), FundamentalView.periodData.get(i - FundamentalView.periodData.size() / 2).getMonthlyRevenue(), true, false);
                }
            }
        }
    }

    /**
     * Range pass for type 2. Only the US market fills the extremes; for any other market they stay
     * infinite, so drawValueAxis and drawRatioBars return at once and only the frame is drawn.
     * Entry i is paired with entry i + 1 as its previous value, and index 0 is the rightmost bar.
     */
    private void computeRatioRange() {
        maxValue = Float.NEGATIVE_INFINITY;
        minValue = Float.POSITIVE_INFINITY;
        maxRatio = Float.NEGATIVE_INFINITY;
        minRatio = Float.POSITIVE_INFINITY;

        if (SystemUtils.isUsMarket(identCode)) {
            for (int i = 0; i < FundamentalView.periodData.size() && i < maxItems; ++i) {
                if (maxValue < FundamentalView.periodData.get(i).getRevenue())
                    maxValue = FundamentalView.periodData.get(i).getRevenue();
                if (minValue > FundamentalView.periodData.get(i).getRevenue())
                    minValue = FundamentalView.periodData.get(i).getRevenue();
                // j may equal maxItems, so the last bar's ratio uses one entry beyond the drawn
                // range when the list has it. Example: maxItems 5 and 8 entries draw bars 0 to 4
                // and compare them with entries 1 to 5.
                int j = i + 1;
                if (j < FundamentalView.periodData.size() && maxRatio < ((FundamentalView.periodData.get(i).getRevenue()) / Math.abs(FundamentalView.periodData.get(j).getRevenue()) - 1)) {
                    float current = FundamentalView.periodData.get(i).getRevenue();
                    float last = FundamentalView.periodData.get(j).getRevenue();
                    maxRatio = (current - last) / last;
                    highText = PriceFormatter.formatChange(current - last, last, true, false);
                    // Same 10000 percent switch as in setHighLow.
                    if (maxRatio >= 100) {
                        highText = PriceFormatter.formatDecimal(maxRatio * 100, 3) + "%";
                    }
                }
                if (j < FundamentalView.periodData.size() && minRatio > ((FundamentalView.periodData.get(i).getRevenue()) / Math.abs(FundamentalView.periodData.get(j).getRevenue()) - 1)) {
                    float current = FundamentalView.periodData.get(i).getRevenue();
                    float last = FundamentalView.periodData.get(j).getRevenue();
                    minRatio = (current - last) / last;
                    lowText = PriceFormatter.formatChange(current - last, last, true, false);
                }
            }
        }
    }

    /**
     * Picks the unit from maxValue alone, draws the unit caption and the top value label, and
     * divides both value extremes by that unit. It then draws the zero value line and the ratio
     * axis. Because the extremes are divided in place, it must run exactly once after each range
     * pass and before any bar drawer.
     */
    private void drawValueAxis(Canvas canvas) {
        if (maxValue == Float.NEGATIVE_INFINITY && minValue == Float.POSITIVE_INFINITY) {
            return;
        }

        // Example: maxValue 1234567890 exceeds 1e9 and becomes 1.23456789, and the label prints
        // floor(123.456789) / 100 = 1.23, right-aligned 3 pixels left of the left axis.
        if (maxValue > 1000000000) {
            unitScale = 0;
            maxValue /= 1000000000;
            minValue /= 1000000000;
            canvas.drawText(this.getResources().getString(AppResources.StringRes.rev_ten_billion), 1, unitPaint.getTextSize(), unitPaint);
            canvas.drawText(String.valueOf(Math.floor(maxValue * 100) / 100.0), leftSpace - labelPaint.measureText(String.valueOf(Math.floor(maxValue * 100) / 100.0)) - 3, topSpace + labelPaint.getTextSize() / 2, labelPaint);
        } else if (maxValue > 1000000) {
            unitScale = 1;
            maxValue /= 1000000;
            minValue /= 1000000;
            canvas.drawText(this.getResources().getString(AppResources.StringRes.rev_million), 1, unitPaint.getTextSize(), unitPaint);
            canvas.drawText(String.valueOf(Math.floor(maxValue * 100) / 100.0), leftSpace - labelPaint.measureText(String.valueOf(Math.floor(maxValue * 100) / 100.0)) - 3, topSpace + labelPaint.getTextSize() / 2, labelPaint);
        } else {
            // Any maximum up to one million, including a negative one, is shown in thousands; this
            // caption sits one text size further right.
            unitScale = 2;
            maxValue /= 1000;
            minValue /= 1000;
            canvas.drawText(this.getResources().getString(AppResources.StringRes.rev_thousand), unitPaint.getTextSize() + 1, unitPaint.getTextSize(), unitPaint);
            canvas.drawText(String.valueOf(Math.floor(maxValue * 100) / 100.0), leftSpace - labelPaint.measureText(String.valueOf(Math.floor(maxValue * 100) / 100.0)) - 3, topSpace + labelPaint.getTextSize() / 2, labelPaint);
        }
        // The zero line splits the plot height in proportion to the range. Example: plot height
        // 150, min -2 and max 8 put it 150 * 2 / 10 = 30 pixels above the bottom axis.
        if (minValue < 0) {
            zeroLineOffset = (viewHeight - bottomSpace - topSpace) * (0 - minValue) / (maxValue - minValue);
            canvas.drawText("0", leftSpace - labelPaint.measureText("0") - 2, viewHeight - bottomSpace - zeroLineOffset + ratioPaint.getTextSize() / 2 - 3, labelPaint);
            canvas.drawLine(leftSpace, viewHeight - bottomSpace - zeroLineOffset, viewWidth - rightSpace, viewHeight - bottomSpace - zeroLineOffset, gridPaint);
        }
        // Ratios map to y = viewHeight - bottomSpace - baseLine - h * (r - minRatio) / (maxRatio -
        // minRatio), where h is the plot height less baseLine. With all ratios positive, ratio
        // zero therefore lies ratioLineY below that base. Example: h 100, minRatio 0.1 and
        // maxRatio 0.6 put zero 20 pixels below it.
        if (minRatio >= 0 && maxRatio > 0) { // all positive
            canvas.drawText(highText, viewWidth - rightSpace + 3, topSpace + labelPaint.getTextSize() / 2, ratioPaint);
            ratioLineY = (viewHeight - bottomSpace - baseLine - topSpace) * (minRatio) / (maxRatio - minRatio);
            // If the zero line would fall at or below viewHeight - baseLine, the method returns
            // and skips the line, the 0.00% label and the trend-product caption at the end.
            if (viewHeight - bottomSpace - baseLine + ratioLineY >= viewHeight - baseLine) {
                return;
            }
            canvas.drawLine(leftSpace, viewHeight - bottomSpace - baseLine + ratioLineY, viewWidth - rightSpace, viewHeight - bottomSpace - baseLine + ratioLineY, gridPaint);
            float textY = viewHeight - bottomSpace - baseLine + ratioLineY + ratioPaint.getTextSize() / 2;
            // Keeps the zero label clear of the top label: a textY whose top edge reaches topSpace
            // plus half a text size moves to topSpace plus one and a half text sizes.
            textY = textY - ratioPaint.getTextSize() <= topSpace + ratioPaint.getTextSize() / 2 ? topSpace + ratioPaint.getTextSize() / 2 + ratioPaint.getTextSize() : textY;
            canvas.drawText("0.00%", viewWidth - rightSpace + 3, textY, ratioPaint);
        } else if (minRatio < 0 && maxRatio <= 0) { // all negative
            canvas.drawText(highText, viewWidth - rightSpace + 3, topSpace + labelPaint.getTextSize() / 2, ratioPaint);
            ratioLineY = topSpace;
        } else if (minRatio < 0 && maxRatio > 0) { // minus to positive
            canvas.drawText(highText, viewWidth - rightSpace + 3, topSpace + ratioPaint.getTextSize() / 2, ratioPaint);
            ratioLineY = (viewHeight - bottomSpace - baseLine - topSpace) * (0 - minRatio) / (maxRatio - minRatio);
            canvas.drawLine(leftSpace, viewHeight - bottomSpace - baseLine - ratioLineY, viewWidth - rightSpace, viewHeight - bottomSpace - baseLine - ratioLineY, gridPaint);
            float textY = viewHeight - bottomSpace - baseLine - (ratioLineY) + ratioPaint.getTextSize() / 2 - 5;
            textY = textY - ratioPaint.getTextSize() <= topSpace + ratioPaint.getTextSize() / 2 ? topSpace + ratioPaint.getTextSize() / 2 + ratioPaint.getTextSize() : textY;
            canvas.drawText("0.0%", viewWidth - rightSpace + 3, textY, ratioPaint);
        } else {
            canvas.drawText("%", viewWidth - rightSpace + 1, topSpace + ratioPaint.getTextSize() / 2, ratioPaint);
            ratioLineY = viewHeight - bottomSpace - baseLine;
            canvas.drawLine(leftSpace, viewHeight - bottomSpace - baseLine, viewWidth - rightSpace, viewHeight - bottomSpace - baseLine, gridPaint);
            float textY = viewHeight - bottomSpace - baseLine + ratioPaint.getTextSize() / 2;
            textY = textY - ratioPaint.getTextSize() <= topSpace + ratioPaint.getTextSize() / 2 ? topSpace + ratioPaint.getTextSize() / 2 + ratioPaint.getTextSize() : textY;
            canvas.drawText("0.0%", viewWidth - rightSpace + 3, textY, ratioPaint);
        }
        // The trend product adds a resource caption, right-aligned at the top edge.
        if (Quadetec.isTrendProduct()) {
            canvas.drawText(getResources().getString(AppResources.StringRes.fa_1_6_14), viewWidth - unitPaint.measureText(getResources().getString(AppResources.StringRes.fa_1_6_14)) - 1, unitPaint.getTextSize(), unitPaint);
        }
    }

    /**
     * Type 1 bars. For China and US it draws the newest eight entries (i > size - 9), and
     * otherwise the later half of the list. Each value is scaled by unitScale to match the
     * extremes, turned into a pixel height, filled with a per-quarter or alternating gradient and
     * labelled. A second loop then joins each bar's growth ratio to the previous bar's.
     */
    private void drawBarsWithLabels(Canvas canvas) {
        if (maxValue == Float.NEGATIVE_INFINITY && minValue == Float.POSITIVE_INFINITY) {
            return;
        }
        float height = 0;
        int len;
        if (SystemUtils.isUsMarket(identCode) || SystemUtils.isChinaMarket(identCode)) {
            // With fewer than eight entries len is -1, so every entry gets a bar, counted leftward
            // from the right axis.
            len = (FundamentalView.periodData.size() >= 8) ? (FundamentalView.periodData.size() - 9) : -1;
        } else {
            len = (FundamentalView.periodData.size() + 1) / 2 - 1;
        }

        int j = FundamentalView.periodData.size() - 1;
        for (int i = j; i > len; --i) {
            float value;
            if (SystemUtils.isChinaMarket(identCode)) {
                if (i >= 1) {
                    // cumulative values: a quarter following its predecessor is the difference to it
                    if (PriceFormatter.formatDate(FundamentalView.periodData.get(i).getDate(), PriceFormatter.DateFormat.ROC_Y_Q).contains("Q1")
                            || (PriceFormatter.formatDate(FundamentalView.periodData.get(i).getDate(), PriceFormatter.DateFormat.ROC_Y_Q).contains("Q2") && !PriceFormatter.formatDate(FundamentalView.periodData.get(i - 1).getDate(), PriceFormatter.DateFormat.ROC_Y_Q).contains("Q1"))
                            || (PriceFormatter.formatDate(FundamentalView.periodData.get(i).getDate(), PriceFormatter.DateFormat.ROC_Y_Q).contains("Q3") && !PriceFormatter.formatDate(FundamentalView.periodData.get(i - 1).getDate(), PriceFormatter.DateFormat.ROC_Y_Q).contains("Q2") && !PriceFormatter.formatDate(FundamentalView.periodData.get(i - 1).getDate(), PriceFormatter.DateFormat.ROC_Y_Q).contains("Q1"))
                            || (PriceFormatter.formatDate(FundamentalView.periodData.get(i).getDate(), PriceFormatter.DateFormat.ROC_Y_Q).contains("Q4") && !PriceFormatter.formatDate(FundamentalView.periodData.get(i - 1).getDate(), PriceFormatter.DateFormat.ROC_Y_Q).contains("Q3") && !PriceFormatter.formatDate(FundamentalView.periodData.get(i - 1).getDate(), PriceFormatter.DateFormat.ROC_Y_Q).contains("Q2") && !PriceFormatter.formatDate(FundamentalView.periodData.get(i - 1).getDate(), PriceFormatter.DateFormat.ROC_Y_Q).contains("Q1"))) {
                        // Same standalone-versus-difference rule as setHighLow, so each bar shows
                        // the value that was ranged there.
                        value = FundamentalView.periodData.get(i).getCumulativeRevenue();
                    } else {
                        value = (FundamentalView.periodData.get(i).getCumulativeRevenue() - FundamentalView.periodData.get(i - 1).getCumulativeRevenue());
                    }
                    if (unitScale == 0)
                        value /= 1000000000;
                    else if (unitScale == 1)
                        value /= 1000000;
                    else
                        value /= 1000;
                } else if (i == 0) {
                    value = FundamentalView.periodData.get(i).getCumulativeRevenue();
                    if (unitScale == 0)
                        value /= 1000000000;
                    else if (unitScale == 1)
                        value /= 1000000;
                    else
                        value /= 1000;
                } else {
                    value = Float.NaN;
                }
            } else {
                // Non-China markets use revenue as is, divided by the unit drawValueAxis applied
                // to the extremes.
                value = (unitScale == 0) ? FundamentalView.periodData.get(i).getRevenue() / 1000000000 : (unitScale == 1) ? FundamentalView.periodData.get(i).getRevenue() / 1000000 : FundamentalView.periodData.get(i).getRevenue() / 1000;
            }
            // Equal extremes give a height of value - minValue, so bars at that value are 0 high
            // and drawn at the baseLine minimum.
            if (maxValue == minValue) {
                height = value - minValue;
            } else if (minValue < 0) {
                if (value >= 0) {
                    height = (viewHeight - bottomSpace - zeroLineOffset - topSpace) * value / maxValue;
                } else {
                    height = (zeroLineOffset) * value / (0 - minValue);
                }
            } else {
                // A non-negative range maps minValue to 0 and maxValue to the full plot height
                // less baseLine.
                height = (viewHeight - bottomSpace - baseLine - topSpace) * (value - minValue) / (maxValue - minValue);
            }
            // Dates are packed, with the month in bits 5 to 8 and the year, offset from 1960, from
            // bit 9 up. Example: (63 << 9) | (4 << 5) | 15 = 32399 decodes to month 4 of 2023.
            int month = (FundamentalView.periodData.get(i).getDate() >> 5) & 0xF;
            int year = (FundamentalView.periodData.get(i).getDate() >> 9) + 1960;

            // gradient colors
            gradientA = new LinearGradient(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i), 0, unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth, 0, ColorPalette.colorBand3, null, Shader.TileMode.CLAMP);
            gradientB = new LinearGradient(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i), 0, unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth, 0, ColorPalette.colorBand4, null, Shader.TileMode.CLAMP);
            gradientC = new LinearGradient(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i), 0, unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth, 0, ColorPalette.colorBand5, null, Shader.TileMode.CLAMP);
            gradientD = new LinearGradient(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i), 0, unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth, 0, ColorPalette.colorBand6, null, Shader.TileMode.CLAMP);
            gradientE = new LinearGradient(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i), 0, unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth, 0, ColorPalette.colorBand8, null, Shader.TileMode.CLAMP);
            gradientF = new LinearGradient(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i), 0, unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth, 0, ColorPalette.colorBand9, null, Shader.TileMode.CLAMP);
            gradientG = new LinearGradient(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i), 0, unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth, 0, ColorPalette.colorBand10, null, Shader.TileMode.CLAMP);
            gradientH = new LinearGradient(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i), 0, unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth, 0, ColorPalette.colorBand11, null, Shader.TileMode.CLAMP);

            // Both branches build the same rectangle. With a negative minimum it spans from the
            // zero line to the zero line minus height, so a negative height hangs below zero;
            // otherwise it rises from the bottom axis by baseLine + height - 1.
            if (height >= 0) {
                barPath = new Path();
                if (maxValue < 0 || minValue < 0) {
                    barPath.moveTo(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i), viewHeight - bottomSpace - zeroLineOffset - height + 1);
                    barPath.lineTo(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth, viewHeight - bottomSpace - zeroLineOffset - height + 1);
                    barPath.lineTo(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth, viewHeight - bottomSpace - zeroLineOffset);
                    barPath.lineTo(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i), viewHeight - bottomSpace - zeroLineOffset);
                } else {
                    barPath.moveTo(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i), viewHeight - bottomSpace - baseLine - height + 1);
                    barPath.lineTo(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth, viewHeight - bottomSpace - baseLine - height + 1);
                    barPath.lineTo(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth, viewHeight - bottomSpace);
                    barPath.lineTo(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i), viewHeight - bottomSpace);
                }
                barPath.close();
            } else {
                barPath = new Path();
                if (maxValue < 0 || minValue < 0) {
                    barPath.moveTo(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i), viewHeight - bottomSpace - zeroLineOffset - height + 1);
                    barPath.lineTo(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth, viewHeight - bottomSpace - zeroLineOffset - height + 1);
                    barPath.lineTo(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth, viewHeight - bottomSpace - zeroLineOffset);
                    barPath.lineTo(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i), viewHeight - bottomSpace - zeroLineOffset);
                } else {
                    barPath.moveTo(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i), viewHeight - bottomSpace - baseLine - height + 1);
                    barPath.lineTo(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth, viewHeight - bottomSpace - baseLine - height + 1);
                    barPath.lineTo(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth, viewHeight - bottomSpace);
                    barPath.lineTo(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i), viewHeight - bottomSpace);
                }
                barPath.close();
            }

            // China and US bars are labelled by quarter from the month: 2 to 4 is Q1, 5 to 7 is
            // Q2, 8 to 10 is Q3, and anything else is Q4. Each quarter has its own gradient, and
            // only Q1 bars also show the year.
            if (SystemUtils.isUsMarket(identCode) || SystemUtils.isChinaMarket(identCode)) { // US, China
                if (month == 2 || month == 3 || month == 4) {
                    canvas.drawText(String.valueOf("Q1"), unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth / 2 - labelPaint.measureText(String.valueOf("Q1")) / 2, viewHeight - bottomSpace + labelPaint.getTextSize(), labelPaint);
                    canvas.drawText(String.valueOf(year), unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i), viewHeight - bottomSpace + labelPaint.getTextSize() + yearPaint.getTextSize(), yearPaint);
                    barPaint.setShader(gradientE);
                } else if (month == 5 || month == 6 || month == 7) {
                    canvas.drawText(String.valueOf("Q2"), unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth / 2 - labelPaint.measureText(String.valueOf("Q2")) / 2, viewHeight - bottomSpace + labelPaint.getTextSize(), labelPaint);
                    barPaint.setShader(gradientF);
                } else if (month == 8 || month == 9 || month == 10) {
                    canvas.drawText(String.valueOf("Q3"), unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth / 2 - labelPaint.measureText(String.valueOf("Q3")) / 2, viewHeight - bottomSpace + labelPaint.getTextSize(), labelPaint);
                    barPaint.setShader(gradientG);
                } else {
                    canvas.drawText(String.valueOf("Q4"), unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth / 2 - labelPaint.measureText(String.valueOf("Q4")) / 2, viewHeight - bottomSpace + labelPaint.getTextSize(), labelPaint);
                    barPaint.setShader(gradientH);
                }
                canvas.drawPath(barPath, barPaint);
            } else {
                // Other markets alternate two gradients by index parity and label each bar with a
                // two-digit month, adding the year under January.
                if (i % 2 == 0) {
                    barPaint.setShader(gradientG);
                    canvas.drawPath(barPath, barPaint);
                } else {
                    barPaint.setShader(gradientH);
                    canvas.drawPath(barPath, barPaint);
                }

                if (month < 10) {
                    canvas.drawText(String.valueOf("0" + month), unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth / 2 - labelPaint.measureText(String.valueOf("0" + month)) / 2, viewHeight - bottomSpace + labelPaint.getTextSize(), labelPaint);
                } else {
                    canvas.drawText(String.valueOf(month), unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth / 2 - labelPaint.measureText(String.valueOf(month)) / 2, viewHeight - bottomSpace + labelPaint.getTextSize(), labelPaint);
                }

                if (month == 1) {
                    canvas.drawText(String.valueOf(year), unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i), viewHeight - bottomSpace + labelPaint.getTextSize() + yearPaint.getTextSize(), yearPaint);
                }
            }
        }
        // The newest entry's date is the reference date for formatPeriod in the US branch below.
        int i = FundamentalView.periodData.size() - 1;
        int dateFormat = (FundamentalView.periodData.size() > 0) ? FundamentalView.periodData.get(i).getDate() : 0;
        // growth line: each point joined to the one of the previous period
        for (int latQuarter = i; latQuarter > len + 1; --latQuarter) {
            float current, last, prevCurrent, prevLast;
            if (SystemUtils.isChinaMarket(identCode)) {
                // China: s and highQuarterToLast are the lowest prior-year same-quarter indices
                // above 0 for this entry and for the one before it, or Integer.MIN_VALUE when
                // absent.
                int highQuarter = latQuarter - 1;
                int highQuarterToLast = Integer.MIN_VALUE;
                int s = Integer.MIN_VALUE;
                for (int k = latQuarter; k > 0; k--) {
                    if ((Integer.parseInt(PriceFormatter.formatDate(FundamentalView.periodData.get(latQuarter).getDate(), PriceFormatter.DateFormat.Year)) - 1) == Integer.parseInt(PriceFormatter.formatDate(FundamentalView.periodData.get(k).getDate(), PriceFormatter.DateFormat.Year)) && PriceFormatter.formatDate(FundamentalView.periodData.get(latQuarter).getDate(), PriceFormatter.DateFormat.Q).equals(PriceFormatter.formatDate(FundamentalView.periodData.get(k).getDate(), PriceFormatter.DateFormat.Q))) {
                        s = k;
                    }
                }
                for (int k = latQuarter; k > 0; k--) {
                    if ((Integer.parseInt(PriceFormatter.formatDate(FundamentalView.periodData.get(highQuarter).getDate(), PriceFormatter.DateFormat.Year)) - 1) == Integer.parseInt(PriceFormatter.formatDate(FundamentalView.periodData.get(k).getDate(), PriceFormatter.DateFormat.Year)) && PriceFormatter.formatDate(FundamentalView.periodData.get(highQuarter).getDate(), PriceFormatter.DateFormat.Q).equals(PriceFormatter.formatDate(FundamentalView.periodData.get(k).getDate(), PriceFormatter.DateFormat.Q))) {
                        highQuarterToLast = k;
                    }
                }
                // This returns from the whole method, not just the loop, once latQuarter is below
                // 5, so no segment further left is drawn.
                if ((latQuarter - 1 - 4) < 0) return;

                // This is the logical negation of the standalone test used for the bars, written
                // with the YYYY_Q format; values here are in millions.
                if (!PriceFormatter.formatDate(FundamentalView.periodData.get(latQuarter).getDate(), PriceFormatter.DateFormat.YYYY_Q).contains("Q1")
                        && (!PriceFormatter.formatDate(FundamentalView.periodData.get(latQuarter).getDate(), PriceFormatter.DateFormat.YYYY_Q).contains("Q2") || PriceFormatter.formatDate(FundamentalView.periodData.get(highQuarter).getDate(), PriceFormatter.DateFormat.YYYY_Q).contains("Q1"))
                        && (!PriceFormatter.formatDate(FundamentalView.periodData.get(latQuarter).getDate(), PriceFormatter.DateFormat.YYYY_Q).contains("Q3") || PriceFormatter.formatDate(FundamentalView.periodData.get(highQuarter).getDate(), PriceFormatter.DateFormat.YYYY_Q).contains("Q2") || PriceFormatter.formatDate(FundamentalView.periodData.get(highQuarter).getDate(), PriceFormatter.DateFormat.YYYY_Q).contains("Q1"))
                        && (!PriceFormatter.formatDate(FundamentalView.periodData.get(latQuarter).getDate(), PriceFormatter.DateFormat.YYYY_Q).contains("Q4") || PriceFormatter.formatDate(FundamentalView.periodData.get(highQuarter).getDate(), PriceFormatter.DateFormat.YYYY_Q).contains("Q3") || PriceFormatter.formatDate(FundamentalView.periodData.get(highQuarter).getDate(), PriceFormatter.DateFormat.YYYY_Q).contains("Q2") || PriceFormatter.formatDate(FundamentalView.periodData.get(highQuarter).getDate(), PriceFormatter.DateFormat.YYYY_Q).contains("Q1"))) {
                    current = (FundamentalView.periodData.get(latQuarter).getCumulativeRevenue() - FundamentalView.periodData.get(highQuarter).getCumulativeRevenue()) / (float) 1000000;
                    last = s >= 0 ? (FundamentalView.periodData.get(s).getCumulativeRevenue() - FundamentalView.periodData.get(s - 1).getCumulativeRevenue()) / (float) 1000000 : Float.NaN;
                } else {
                    current = FundamentalView.periodData.get(latQuarter).getCumulativeRevenue() / (float) 1000000;
                    last = s >= 0 ? FundamentalView.periodData.get(s).getCumulativeRevenue() / (float) 1000000 : Float.NaN;
                }
                // The same test for the previous entry, measured against the entry before it.
                if (!PriceFormatter.formatDate(FundamentalView.periodData.get(highQuarter).getDate(), PriceFormatter.DateFormat.YYYY_Q).contains("Q1")
                        && (!PriceFormatter.formatDate(FundamentalView.periodData.get(highQuarter).getDate(), PriceFormatter.DateFormat.YYYY_Q).contains("Q2") || PriceFormatter.formatDate(FundamentalView.periodData.get(highQuarter - 1).getDate(), PriceFormatter.DateFormat.YYYY_Q).contains("Q1"))
                        && (!PriceFormatter.formatDate(FundamentalView.periodData.get(highQuarter).getDate(), PriceFormatter.DateFormat.YYYY_Q).contains("Q3") || PriceFormatter.formatDate(FundamentalView.periodData.get(highQuarter - 1).getDate(), PriceFormatter.DateFormat.YYYY_Q).contains("Q2") || PriceFormatter.formatDate(FundamentalView.periodData.get(highQuarter - 1).getDate(), PriceFormatter.DateFormat.YYYY_Q).contains("Q1"))
                        && (!PriceFormatter.formatDate(FundamentalView.periodData.get(highQuarter).getDate(), PriceFormatter.DateFormat.YYYY_Q).contains("Q4") || PriceFormatter.formatDate(FundamentalView.periodData.get(highQuarter - 1).getDate(), PriceFormatter.DateFormat.YYYY_Q).contains("Q3") || PriceFormatter.formatDate(FundamentalView.periodData.get(highQuarter - 1).getDate(), PriceFormatter.DateFormat.YYYY_Q).contains("Q2") || PriceFormatter.formatDate(FundamentalView.periodData.get(highQuarter - 1).getDate(), PriceFormatter.DateFormat.YYYY_Q).contains("Q1"))) {
                    prevCurrent = (FundamentalView.periodData.get(highQuarter).getCumulativeRevenue() - FundamentalView.periodData.get(highQuarter - 1).getCumulativeRevenue()) / (float) 1000000;
                    prevLast = highQuarterToLast < 0 ? Float.NaN : (FundamentalView.periodData.get(highQuarterToLast).getCumulativeRevenue() - FundamentalView.periodData.get(highQuarterToLast - 1).getCumulativeRevenue()) / (float) 1000000;
                } else {
                    prevCurrent = FundamentalView.periodData.get(highQuarter).getCumulativeRevenue() / (float) 1000000;
                    prevLast = highQuarterToLast >= 0 ? FundamentalView.periodData.get(highQuarterToLast).getCumulativeRevenue() / (float) 1000000 : Float.NaN;
                }
            } else if (SystemUtils.isUsMarket(identCode)) {
                // US: as in setHighLow, the prior-year match is the nearest earlier entry with the
                // same quarter number dated after January 1 of the previous year.
                int quarterDate = FundamentalView.periodData.get(latQuarter).getDate();
                Calendar calendar = SystemUtils.unpackDate(quarterDate);
                calendar.add(Calendar.YEAR, -1);
                calendar.set(Calendar.MONTH, 0);
                calendar.set(Calendar.DATE, 1);
                int lastYear = SystemUtils.packDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                int highQuarter = latQuarter - 1;
                int s = -1;
                for (int k = highQuarter; k > 0; k--) {
                    if (FundamentalView.periodData.get(k).getDate() <= lastYear) {
                        break;
                    }
                    if (Integer.parseInt(PriceFormatter.formatPeriod(quarterDate, dateFormat, PriceFormatter.PeriodFormat.Q).substring(1)) == Integer.parseInt(PriceFormatter.formatPeriod(FundamentalView.periodData.get(k).getDate(), dateFormat, PriceFormatter.PeriodFormat.Q).substring(1))) {
                        s = k;
                        break;
                    }
                }
                current = FundamentalView.periodData.get(latQuarter).getRevenue() / (float) 1000000;
                last = s < 0 ? Float.NaN : FundamentalView.periodData.get(s).getRevenue() / (float) 1000000;
                // The previous bar's values stay in raw units while current and last are in
                // millions. Each ratio uses a single scale for both of its terms, so the ratios
                // are unaffected.
                prevCurrent = highQuarter < 0 ? 0 : FundamentalView.periodData.get(highQuarter).getRevenue();
                int highQuarterToLast = -1;
                // The previous entry's prior-year match is searched from latQuarter - 2 downward,
                // bounded by January 1 of the year before that entry.
                if (latQuarter - 2 >= 0) {
                    int prevDate = FundamentalView.periodData.get(highQuarter).getDate();
                    Calendar prevCalendar = SystemUtils.unpackDate(prevDate);
                    prevCalendar.add(Calendar.YEAR, -1);
                    prevCalendar.set(Calendar.MONTH, 0);
                    prevCalendar.set(Calendar.DATE, 1);
                    int prevLastYear = SystemUtils.packDate(prevCalendar.get(Calendar.YEAR), prevCalendar.get(Calendar.MONTH), prevCalendar.get(Calendar.DATE));
                    for (int k = latQuarter - 2; k > 0 && FundamentalView.periodData.get(k).getDate() > prevLastYear; k--) {
                        if (Integer.parseInt(PriceFormatter.formatPeriod(prevDate, dateFormat, PriceFormatter.PeriodFormat.Q).substring(1)) == Integer.parseInt(PriceFormatter.formatPeriod(FundamentalView.periodData.get(k).getDate(), dateFormat, PriceFormatter.PeriodFormat.Q).substring(1))) {
                            highQuarterToLast = k;
                            break;
                        }
                    }
                }
                prevLast = highQuarterToLast < 0 ? Float.NaN : FundamentalView.periodData.get(highQuarterToLast).getRevenue();
            } else {
                // Other markets pair each entry with the one half a list earlier, and the previous
                // bar with the entry one further back. That index stays at 0 or above because
                // latQuarter is at least len + 2.
                current = FundamentalView.periodData.get(latQuarter).getRevenue() / (float) 1000000;
                last = FundamentalView.periodData.get(latQuarter - FundamentalView.periodData.size() / 2).getRevenue() / (float) 1000000;
                prevCurrent = FundamentalView.periodData.get(latQuarter - 1).getRevenue();
                prevLast = FundamentalView.periodData.get(latQuarter - FundamentalView.periodData.size() / 2 - 1).getRevenue();
            }
            // A segment needs both prior values, and only NaN from a missing match is tested here.
            if (!Float.isNaN(prevLast) && !Float.isNaN(last)) {
                float currentRatio = (current - last) / Math.abs(last), preRatio = (prevCurrent - prevLast) / Math.abs(prevLast);
                // Same ratio-to-pixel mapping as the ratio axis. Example: h 100, minRatio -0.2,
                // maxRatio 0.3 and a ratio of 0.1 give 100 * 0.3 / 0.5 = 60 pixels above the base.
                float high = (viewHeight - bottomSpace - baseLine - topSpace) * (currentRatio - minRatio) / (maxRatio - minRatio),
                        low = (viewHeight - bottomSpace - baseLine - topSpace) * (preRatio - minRatio) / (maxRatio - minRatio);
                canvas.drawLine(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - latQuarter) + barWidth / 2, viewHeight - bottomSpace - baseLine - high, barWidth / 2 + (unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - latQuarter + 1)), viewHeight - bottomSpace - baseLine - low, linePaint);
            }
        }
    }

    /**
     * Type 2 bars run right to left from index 0. Each is filled with a gradient chosen by its
     * year distance from entry 0 and labelled with its year, then a growth line joins neighbouring
     * bars. It reads entry 0 unconditionally, so it relies on onDraw's empty-list check.
     */
    private void drawRatioBars(Canvas canvas) {
        if (maxValue == Float.NEGATIVE_INFINITY && minValue == Float.POSITIVE_INFINITY) {
            return;
        }
        float height = 0;
        // Year of the rightmost entry in PriceFormatter's ROC_Y form; only differences from it are
        // used.
        int y = Integer.parseInt(PriceFormatter.formatDate(FundamentalView.periodData.get(0).getDate(), PriceFormatter.DateFormat.ROC_Y));
        for (int i = 0; i < FundamentalView.periodData.size() && i < maxItems; ++i) {
            float value;
            // All three branches evaluate the same expression, so the result depends only on the
            // unitScale test inside it.
            if (unitScale == 0)
                value = (unitScale == 0) ? FundamentalView.periodData.get(i).getRevenue() / 1000000000 : (unitScale == 1) ? FundamentalView.periodData.get(i).getRevenue() / 1000000 : FundamentalView.periodData.get(i).getRevenue() / 1000;
            else if (unitScale == 1)
                value = (unitScale == 0) ? FundamentalView.periodData.get(i).getRevenue() / 1000000000 : (unitScale == 1) ? FundamentalView.periodData.get(i).getRevenue() / 1000000 : FundamentalView.periodData.get(i).getRevenue() / 1000;
            else
                value = (unitScale == 0) ? FundamentalView.periodData.get(i).getRevenue() / 1000000000 : (unitScale == 1) ? FundamentalView.periodData.get(i).getRevenue() / 1000000 : FundamentalView.periodData.get(i).getRevenue() / 1000;

            if (maxValue == minValue) {
                height = value - minValue;
            } else if (minValue < 0) {
                if (value >= 0) {
                    height = (viewHeight - bottomSpace - zeroLineOffset - topSpace) * value / maxValue;
                } else {
                    height = (zeroLineOffset) * value / (0 - minValue);
                }
            } else {
                height = (viewHeight - bottomSpace - baseLine - topSpace) * (value - minValue) / (maxValue - minValue);
            }
            // Same packed-date decoding as in drawBarsWithLabels; this year is the printed label.
            int year = (FundamentalView.periodData.get(i).getDate() >> 9) + 1960;

            // gradient colors
            gradientA = new LinearGradient(unitWidth * 4 - (barWidth + columnGap) * i - columnGap / 2, 0, unitWidth * 4 - (barWidth + columnGap) * i - columnGap / 2 - barWidth, 0, ColorPalette.colorBand3, null, Shader.TileMode.CLAMP);
            gradientB = new LinearGradient(unitWidth * 4 - (barWidth + columnGap) * i - columnGap / 2, 0, unitWidth * 4 - (barWidth + columnGap) * i - columnGap / 2 - barWidth, 0, ColorPalette.colorBand4, null, Shader.TileMode.CLAMP);
            gradientC = new LinearGradient(unitWidth * 4 - (barWidth + columnGap) * i - columnGap / 2, 0, unitWidth * 4 - (barWidth + columnGap) * i - columnGap / 2 - barWidth, 0, ColorPalette.colorBand5, null, Shader.TileMode.CLAMP);
            gradientD = new LinearGradient(unitWidth * 4 - (barWidth + columnGap) * i - columnGap / 2, 0, unitWidth * 4 - (barWidth + columnGap) * i - columnGap / 2 - barWidth, 0, ColorPalette.colorBand6, null, Shader.TileMode.CLAMP);
            gradientE = new LinearGradient(unitWidth * 4 - (barWidth + columnGap) * i - columnGap / 2, 0, unitWidth * 4 - (barWidth + columnGap) * i - columnGap / 2 - barWidth, 0, ColorPalette.colorBand8, null, Shader.TileMode.CLAMP);
            gradientF = new LinearGradient(unitWidth * 4 - (barWidth + columnGap) * i - columnGap / 2, 0, unitWidth * 4 - (barWidth + columnGap) * i - columnGap / 2 - barWidth, 0, ColorPalette.colorBand9, null, Shader.TileMode.CLAMP);
            gradientG = new LinearGradient(unitWidth * 4 - (barWidth + columnGap) * i - columnGap / 2, 0, unitWidth * 4 - (barWidth + columnGap) * i - columnGap / 2 - barWidth, 0, ColorPalette.colorBand10, null, Shader.TileMode.CLAMP);
            gradientH = new LinearGradient(unitWidth * 4 - (barWidth + columnGap) * i - columnGap / 2, 0, unitWidth * 4 - (barWidth + columnGap) * i - columnGap / 2 - barWidth, 0, ColorPalette.colorBand11, null, Shader.TileMode.CLAMP);

            if (height >= 0) {
                barPath = new Path();
                if (maxValue < 0 || minValue < 0) {
                    barPath.moveTo(unitWidth * 4 - (barWidth + columnGap) * i - columnGap / 2 - barWidth, viewHeight - bottomSpace - zeroLineOffset - height + 1);
                    barPath.lineTo(unitWidth * 4 - (barWidth + columnGap) * i - columnGap / 2, viewHeight - bottomSpace - zeroLineOffset - height + 1);
                    barPath.lineTo(unitWidth * 4 - (barWidth + columnGap) * i - columnGap / 2, viewHeight - bottomSpace - zeroLineOffset);
                    barPath.lineTo(unitWidth * 4 - (barWidth + columnGap) * i - columnGap / 2 - barWidth, viewHeight - bottomSpace - zeroLineOffset);
                } else {
                    barPath.moveTo(unitWidth * 4 - (barWidth + columnGap) * i - columnGap / 2 - barWidth, viewHeight - bottomSpace - baseLine - height + 1);
                    barPath.lineTo(unitWidth * 4 - (barWidth + columnGap) * i - columnGap / 2, viewHeight - bottomSpace - baseLine - height + 1);
                    barPath.lineTo(unitWidth * 4 - (barWidth + columnGap) * i - columnGap / 2, viewHeight - bottomSpace);
                    barPath.lineTo(unitWidth * 4 - (barWidth + columnGap) * i - columnGap / 2 - barWidth, viewHeight - bottomSpace);
                }
                barPath.close();
            } else {
                barPath = new Path();
                if (maxValue < 0 || minValue < 0) {
                    barPath.moveTo(unitWidth * 4 - (barWidth + columnGap) * i - columnGap / 2 - barWidth, viewHeight - bottomSpace - zeroLineOffset - height + 1);
                    barPath.lineTo(unitWidth * 4 - (barWidth + columnGap) * i - columnGap / 2, viewHeight - bottomSpace - zeroLineOffset - height + 1);
                    barPath.lineTo(unitWidth * 4 - (barWidth + columnGap) * i - columnGap / 2, viewHeight - bottomSpace - zeroLineOffset);
                    barPath.lineTo(unitWidth * 4 - (barWidth + columnGap) * i - columnGap / 2 - barWidth, viewHeight - bottomSpace - zeroLineOffset);
                } else {
                    barPath.moveTo(unitWidth * 4 - (barWidth + columnGap) * i - columnGap / 2 - barWidth, viewHeight - bottomSpace - baseLine - height + 1);
                    barPath.lineTo(unitWidth * 4 - (barWidth + columnGap) * i - columnGap / 2, viewHeight - bottomSpace - baseLine - height + 1);
                    barPath.lineTo(unitWidth * 4 - (barWidth + columnGap) * i - columnGap / 2, viewHeight - bottomSpace);
                    barPath.lineTo(unitWidth * 4 - (barWidth + columnGap) * i - columnGap / 2 - barWidth, viewHeight - bottomSpace);
                }
                barPath.close();
            }

            // diff counts years back from entry 0 in the ROC_Y form, and diff % 5 cycles through
            // five gradients. Example: years 112 and 109 give diff 3 and gradient H. An entry
            // later than entry 0 gives a negative diff, and unless that diff is a multiple of
            // five, its negative Java remainder falls through to gradient A.
            int diff = y - Integer.parseInt(PriceFormatter.formatDate(FundamentalView.periodData.get(i).getDate(), PriceFormatter.DateFormat.ROC_Y));
            if ((diff % 5) == 0) {
                canvas.drawText(String.valueOf(year), unitWidth * 4 - (barWidth + columnGap) * i - barWidth / 2 - labelPaint.measureText(String.valueOf(year)) / 2 - columnGap / 2, viewHeight - bottomSpace + labelPaint.getTextSize(), labelPaint);
                barPaint.setShader(gradientE);
            } else if (diff % 5 == 1) {
                canvas.drawText(String.valueOf(year), unitWidth * 4 - (barWidth + columnGap) * i - barWidth / 2 - labelPaint.measureText(String.valueOf(year)) / 2 - columnGap / 2, viewHeight - bottomSpace + labelPaint.getTextSize(), labelPaint);
                barPaint.setShader(gradientF);
            } else if (diff % 5 == 2) {
                canvas.drawText(String.valueOf(year), unitWidth * 4 - (barWidth + columnGap) * i - barWidth / 2 - labelPaint.measureText(String.valueOf(year)) / 2 - columnGap / 2, viewHeight - bottomSpace + labelPaint.getTextSize(), labelPaint);
                barPaint.setShader(gradientG);
            } else if (diff % 5 == 3) {
                canvas.drawText(String.valueOf(year), unitWidth * 4 - (barWidth + columnGap) * i - barWidth / 2 - labelPaint.measureText(String.valueOf(year)) / 2 - columnGap / 2, viewHeight - bottomSpace + labelPaint.getTextSize(), labelPaint);
                barPaint.setShader(gradientH);
            } else {
                canvas.drawText(String.valueOf(year), unitWidth * 4 - (barWidth + columnGap) * i - barWidth / 2 - labelPaint.measureText(String.valueOf(year)) / 2 - columnGap / 2, viewHeight - bottomSpace + labelPaint.getTextSize(), labelPaint);
                barPaint.setShader(gradientA);
            }
            canvas.drawPath(barPath, barPaint);
        }
        // Draws one segment per bar whose two ratios are finite, from bar i to the slot of i + 1,
        // using the ratio of i to i + 1 and of i + 1 to i + 2.
        for (int i = 0; i < FundamentalView.periodData.size() && i < maxItems; ++i) {
            float currentRatio, preRatio;
            float value = FundamentalView.periodData.get(i).getRevenue() / 1000000;
            float last = (i + 1) < FundamentalView.periodData.size() && (i + 1) <= maxItems ? FundamentalView.periodData.get(i + 1).getRevenue() / 1000000 : 0;
            float last_float = (i + 1) < FundamentalView.periodData.size() && (i + 1) <= maxItems ? FundamentalView.periodData.get(i + 1).getRevenue() : 0;
            float first = (i + 2) < FundamentalView.periodData.size() && (i + 2) <= maxItems ? FundamentalView.periodData.get(i + 2).getRevenue() : 0;
            currentRatio = (value - last) / Math.abs(last);
            preRatio = (last_float - first) / Math.abs(first);
            if (Float.isInfinite(currentRatio) || Float.isNaN(currentRatio) || Float.isInfinite(preRatio) || Float.isNaN(preRatio)) {
                continue;
            }
            // Same ratio-to-pixel mapping as drawValueAxis, measured up from viewHeight -
            // bottomSpace - baseLine.
            float high = (viewHeight - bottomSpace - baseLine - topSpace) * (currentRatio - minRatio) / (maxRatio - minRatio),
                    low = (viewHeight - bottomSpace - baseLine - topSpace) * (preRatio - minRatio) / (maxRatio - minRatio);
            canvas.drawLine(unitWidth * 4 - (barWidth + columnGap) * i - barWidth / 2 - columnGap / 2, viewHeight - bottomSpace - baseLine - high, unitWidth * 4 - (barWidth + columnGap) * (i + 1) - barWidth / 2 - columnGap / 2, viewHeight - bottomSpace - baseLine - low, linePaint);
        }
    }

    /**
     * Type 0 bars for the later half of the list, with the pixel height computed inline for each
     * unit. The growth line then compares each entry with the one half a list earlier.
     */
    private void drawQuarterBars(Canvas canvas) {
        if (maxValue == Float.NEGATIVE_INFINITY && minValue == Float.POSITIVE_INFINITY) {
            return;
        }
        // Example: 24 entries give len 12, so bars are drawn for indices 23 down to 12.
        int len = (FundamentalView.periodData.size() + 1) / 2;
        for (int i = FundamentalView.periodData.size() - 1; i > len - 1; --i) {
            float height, value = 0;
            // Each unit branch repeats one formula with its own divisor: the monthly revenue is
            // scaled like the extremes and mapped to pixels as in drawBarsWithLabels.
            if (unitScale == 0) {
                if (maxValue == minValue) {
                    value = (FundamentalView.periodData.get(i).getMonthlyRevenue() / 1000000000) - minValue;
                } else if (minValue < 0) {
                    if (FundamentalView.periodData.get(i).getMonthlyRevenue() >= 0) {
                        value = (viewHeight - bottomSpace - zeroLineOffset - topSpace) * (FundamentalView.periodData.get(i).getMonthlyRevenue() / 1000000000) / maxValue;
                    } else {
                        value = (zeroLineOffset) * (FundamentalView.periodData.get(i).getMonthlyRevenue() / 1000000000) / (0 - minValue);
                    }
                } else {
                    value = (viewHeight - bottomSpace - baseLine - topSpace) * ((FundamentalView.periodData.get(i).getMonthlyRevenue() / 1000000000) - minValue) / (maxValue - minValue);
                }
            } else if (unitScale == 1) {
                if (maxValue == minValue) {
                    value = (FundamentalView.periodData.get(i).getMonthlyRevenue() / 1000000) - minValue;
                } else if (minValue < 0) {
                    if (FundamentalView.periodData.get(i).getMonthlyRevenue() >= 0) {
                        value = (viewHeight - bottomSpace - zeroLineOffset - topSpace) * (FundamentalView.periodData.get(i).getMonthlyRevenue() / 1000000) / maxValue;
                    } else {
                        value = (zeroLineOffset) * (FundamentalView.periodData.get(i).getMonthlyRevenue() / 1000000) / (0 - minValue);
                    }
                } else {
                    value = (viewHeight - bottomSpace - baseLine - topSpace) * ((FundamentalView.periodData.get(i).getMonthlyRevenue() / 1000000) - minValue) / (maxValue - minValue);
                }
            } else {
                if (maxValue == minValue) {
                    value = (FundamentalView.periodData.get(i).getMonthlyRevenue() / 1000) - minValue;
                } else if (minValue < 0) {
                    if (FundamentalView.periodData.get(i).getMonthlyRevenue() >= 0) {
                        value = (viewHeight - bottomSpace - zeroLineOffset - topSpace) * (FundamentalView.periodData.get(i).getMonthlyRevenue() / 1000) / maxValue;
                    } else {
                        value = (zeroLineOffset) * (FundamentalView.periodData.get(i).getMonthlyRevenue() / 1000) / (0 - minValue);
                    }
                } else {
                    value = (viewHeight - bottomSpace - baseLine - topSpace) * ((FundamentalView.periodData.get(i).getMonthlyRevenue() / 1000) - minValue) / (maxValue - minValue);
                }
            }
            height = value;

            int month = (FundamentalView.periodData.get(i).getDate() >> 5) & 0xF;
            int year = (FundamentalView.periodData.get(i).getDate() >> 9) + 1960;

            // gradient colors
            gradientA = new LinearGradient(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i), 0, unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth, 0, ColorPalette.colorBand3, null, Shader.TileMode.CLAMP);
            gradientB = new LinearGradient(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i), 0, unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth, 0, ColorPalette.colorBand4, null, Shader.TileMode.CLAMP);
            gradientE = new LinearGradient(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i), 0, unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth, 0, ColorPalette.colorBand8, null, Shader.TileMode.CLAMP);
            gradientF = new LinearGradient(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i), 0, unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth, 0, ColorPalette.colorBand9, null, Shader.TileMode.CLAMP);
            gradientG = new LinearGradient(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i), 0, unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth, 0, ColorPalette.colorBand10, null, Shader.TileMode.CLAMP);
            gradientH = new LinearGradient(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i), 0, unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth, 0, ColorPalette.colorBand11, null, Shader.TileMode.CLAMP);


            // Non-negative heights build the same rectangles as drawBarsWithLabels.
            if (height >= 0) {
                barPath = new Path();
                if (maxValue < 0 || minValue < 0) {
                    barPath.moveTo(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i), viewHeight - bottomSpace - zeroLineOffset - height + 1);
                    barPath.lineTo(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth, viewHeight - bottomSpace - zeroLineOffset - height + 1);
                    barPath.lineTo(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth, viewHeight - bottomSpace - zeroLineOffset);
                    barPath.lineTo(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i), viewHeight - bottomSpace - zeroLineOffset);
                } else {
                    barPath.moveTo(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i), viewHeight - bottomSpace - baseLine - height + 1);
                    barPath.lineTo(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth, viewHeight - bottomSpace - baseLine - height + 1);
                    barPath.lineTo(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth, viewHeight - bottomSpace);
                    barPath.lineTo(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i), viewHeight - bottomSpace);
                }
                barPath.close();
            } else {
                barPath = new Path();
                // With a negative minimum, a negative height hangs from the zero line down to the
                // zero line minus height. Without one, the bar hangs from ratioLineY, the value
                // drawValueAxis left.
                if (maxValue < 0 || minValue < 0) {
                    barPath.moveTo(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i), viewHeight - bottomSpace - zeroLineOffset + 1);
                    barPath.lineTo(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth, viewHeight - bottomSpace - zeroLineOffset + 1);
                    barPath.lineTo(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth, viewHeight - bottomSpace - zeroLineOffset - height);
                    barPath.lineTo(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i), viewHeight - bottomSpace - zeroLineOffset - height);
                } else {
                    barPath.moveTo(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i), ratioLineY + 1);
                    barPath.lineTo(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth, ratioLineY + 1);
                    barPath.lineTo(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth, ratioLineY - height);
                    barPath.lineTo(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i), ratioLineY - height);
                }
                barPath.close();
            }

            // Even indices take gradient G and odd ones H, so neighbouring bars alternate.
            if (i % 2 == 0) {
                barPaint.setShader(gradientG);
                canvas.drawPath(barPath, barPaint);
            } else {
                barPaint.setShader(gradientH);
                canvas.drawPath(barPath, barPaint);
            }

            // Here months map to quarters as 1 to 3 for Q1, 4 to 6 for Q2 and 7 to 9 for Q3, with
            // the rest as Q4 and the year under Q1.
            if (SystemUtils.isUsMarket(identCode) || SystemUtils.isChinaMarket(identCode)) { // US, China
                if (month == 1 || month == 2 || month == 3) {
                    canvas.drawText(String.valueOf("Q1"), unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth / 2 - labelPaint.measureText(String.valueOf("Q1")) / 2, viewHeight - bottomSpace + labelPaint.getTextSize(), labelPaint);
                    canvas.drawText(String.valueOf(year), unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i), viewHeight - bottomSpace + labelPaint.getTextSize() + yearPaint.getTextSize(), yearPaint);
                } else if (month == 4 || month == 5 || month == 6) {
                    canvas.drawText(String.valueOf("Q2"), unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth / 2 - labelPaint.measureText(String.valueOf("Q2")) / 2, viewHeight - bottomSpace + labelPaint.getTextSize(), labelPaint);
                } else if (month == 7 || month == 8 || month == 9) {
                    canvas.drawText(String.valueOf("Q3"), unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth / 2 - labelPaint.measureText(String.valueOf("Q3")) / 2, viewHeight - bottomSpace + labelPaint.getTextSize(), labelPaint);
                } else {
                    canvas.drawText(String.valueOf("Q4"), unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth / 2 - labelPaint.measureText(String.valueOf("Q4")) / 2, viewHeight - bottomSpace + labelPaint.getTextSize(), labelPaint);
                }
            } else {
                if (month < 10) {
                    canvas.drawText(String.valueOf("0" + month), unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth / 2 - labelPaint.measureText(String.valueOf("0" + month)) / 2, viewHeight - bottomSpace + labelPaint.getTextSize(), labelPaint);
                } else {
                    canvas.drawText(String.valueOf(month), unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth / 2 - labelPaint.measureText(String.valueOf(month)) / 2, viewHeight - bottomSpace + labelPaint.getTextSize(), labelPaint);
                }

                if (month == 1) {
                    canvas.drawText(String.valueOf(year), unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i), viewHeight - bottomSpace + labelPaint.getTextSize() + yearPaint.getTextSize(), yearPaint);
                }
            }
        }
        // Segment i joins bar i to bar i - 1 and is drawn only for i > len; with 24 entries that
        // is i = 23 down to 13. A zero earlier value makes the ratio infinite or NaN, and drawLine
        // receives that coordinate as is.
        for (int i = FundamentalView.periodData.size() - 1; i > len - 1; --i) {
            float value1, value2;
            if (i > len) {
                value1 = FundamentalView.periodData.get(i).getMonthlyRevenue() - FundamentalView.periodData.get(i - FundamentalView.periodData.size() / 2).getMonthlyRevenue();
                value1 = value1 / Math.abs(FundamentalView.periodData.get(i - FundamentalView.periodData.size() / 2).getMonthlyRevenue());
                value2 = (FundamentalView.periodData.get(i - 1).getMonthlyRevenue() - FundamentalView.periodData.get(i - 1 - FundamentalView.periodData.size() / 2).getMonthlyRevenue());
                value2 = value2 / Math.abs(FundamentalView.periodData.get(i - 1 - FundamentalView.periodData.size() / 2).getMonthlyRevenue());
                float value = (viewHeight - bottomSpace - baseLine - topSpace) * (value1 - minRatio) / (maxRatio - minRatio),
                        value_last = (viewHeight - bottomSpace - baseLine - topSpace) * (value2 - minRatio) / (maxRatio - minRatio);
                canvas.drawLine(unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i) + barWidth / 2, viewHeight - bottomSpace - baseLine - value, unitWidth * 4 - (barWidth + columnGap) * (FundamentalView.periodData.size() - i + 1) + barWidth / 2, viewHeight - bottomSpace - baseLine - value_last, linePaint);
            }
        }
    }

    /**
     * Returns before any drawing when the list is empty, which also covers drawRatioBars' read of
     * entry 0. The usable size trims 2 pixels of width and 5 of height. Each branch runs sizing,
     * frame, range pass, value axis and bars in that order, because each step reads fields the
     * step before it writes.
     */
    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        // Logs every frame at info level.
        Log.i("Revenues", "onDraw");
        super.onDraw(canvas);
        if (FundamentalView.periodData.size() == 0)
            return;
        float width = this.getWidth() - 2;
        float height = this.getHeight() - 5;
        if (type == 1) {
            setSize(width, height);
            drawFrame(canvas);
            setHighLow(type);
            drawValueAxis(canvas);
            drawBarsWithLabels(canvas);
        } else if (type == 0) {
            setSize(width, height);
            drawFrame(canvas);
            setHighLow(type);
            drawValueAxis(canvas);
            drawQuarterBars(canvas);
        } else if (type == 2) {
            setSizeForItems(width, height);
            drawFrameCompact(canvas);
            computeRatioRange();
            drawValueAxis(canvas);
            drawRatioBars(canvas);
        }
    }

    /**
     * Stores the layout without requesting a redraw, so the new type applies at the next onDraw.
     */
    public void setType(int tp) {
        this.type = tp;
    }

    public int getType() {
        return type;
    }

    /**
     * Read by the sizing steps and range passes at the next draw; no redraw is requested here.
     */
    public void setIdentCode(String id) {
        identCode = id;
    }

}
