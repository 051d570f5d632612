package com.quadetec.android.quadetec.ui.fundamental;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.broker.BrokerData;
import com.quadetec.android.quadetec.data.broker2.BrokerCache;
import com.quadetec.android.quadetec.data.brokerbranch.BrokerBranchCache;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Draws a horizontal bar split at its center: the positive value of the
 * current analysis type grows to the right, the negative value to the left.
 * Also draws a border box and the axis tick labels, with an infinity symbol
 * for the ratio types.
 */
public class MainAnalysisBar extends View {

    /**
     * Defines the screen width in pixels.
     */
    static float screenWidth;
    /**
     * Defines the screen height in pixels.
     */
    static float screenHeight;
    /**
     * Defines the screen density in dpi.
     */
    static int screenDensity;

    /**
     * Defines the displayable chart width inside of the borders to be drawn.
     */
    private static float chartWidth = 318;
    /**
     * Defines the displayable chart height inside of the borders to be drawn.
     */
    private static float chartHeight = 187;

    /**
     * Type of bar.
     */
    private int type = 0;
    /**
     * Defines the rectangle to be drawn using the current {@code chartWidth}
     * and {@code chartHeight}  borders.
     */
    RectF rect = new RectF();
    /**
     * Defines the border to be drawn around the chart.
     */
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Defines the paint for the shade.
     */
    private Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Defines the paint for labels.
     */
    private Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Defines the paint for axis tick labels.
     */
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Defines the paint for the infinity symbol on low density screens.
     */
    private Paint infinityPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Defines the fill paints, one per bar color.
     */
    private Paint[] barPaints = {new Paint(Paint.ANTI_ALIAS_FLAG), new Paint(Paint.ANTI_ALIAS_FLAG), new Paint(Paint.ANTI_ALIAS_FLAG), new Paint(
            Paint.ANTI_ALIAS_FLAG), new Paint(Paint.ANTI_ALIAS_FLAG)};
    /**
     * Defines the paints that fill the bars with the gradients.
     */
    private Paint[] gradientPaints = {new Paint(Paint.ANTI_ALIAS_FLAG), new Paint(Paint.ANTI_ALIAS_FLAG), new Paint(Paint.ANTI_ALIAS_FLAG),
            new Paint(Paint.ANTI_ALIAS_FLAG), new Paint(Paint.ANTI_ALIAS_FLAG)};

    /*
     * Defines the horizontal linear gradients used for the bars.
     */
    LinearGradient[] gradients = new LinearGradient[5];

    /**
     * Defines the path of the bar.
     */
    Path path = new Path();

    /**
     * Defines the text size.
     */
    float textSize = getResources().getDimensionPixelSize(AppResources.DimenRes.eps_paint_text_size2);

    /**
     * Constructs the bar by calling the parent constructor.
     *
     * @param context Context.
     */
    public MainAnalysisBar(Context context) {
        super(context);
        initPaints();
    }

    /**
     * Constructs the bar by calling the parent constructor, saving the screen
     * width, height and density and initializing the paints.
     *
     * @param context Context.
     * @param attrs   Attributes.
     */
    public MainAnalysisBar(Context context, AttributeSet attrs) {
        // Only this constructor records the screen metrics. All three constructors style the
        // paints.
        super(context, attrs);
        DisplayMetrics metrics = new DisplayMetrics();
        metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        screenDensity = metrics.densityDpi;

        initPaints();
    }

    /**
     * Constructs the bar by calling the parent constructor.
     *
     * @param context  Context.
     * @param attrs    Attributes.
     * @param defStyle Style.
     */
    public MainAnalysisBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    /**
     * Sets the chart width and height and updates the border rectangle.
     *
     * @param width  - Chart width in pixels.
     * @param height - Chart height in pixels.
     */
    public void setChartSize(float width, float height) {
        // Both sizes are static, so every bar in the process shares the size last set by any
        // instance.
        MainAnalysisBar.chartWidth = width;
        MainAnalysisBar.chartHeight = height;
        // The left edge at 1 keeps the 1-pixel stroke inside the view. The bottom leaves one text
        // line for the labels drawn at baseline chartHeight. Example: 318 by 187 with 20-pixel
        // text gives a frame from (1, dip) to (318, 167). textPaint must already have its size, so
        // initPaints has to run first.
        rect.set(1, getResources().getDimension(AppResources.DimenRes.dip), chartWidth, chartHeight - textPaint.getTextSize());
    }

    /**
     * Initializes, styles, and presets default attributes for the paints of
     * the labels, the border, the shade and the bars.
     */
    public void initPaints() {

        infinityPaint.setColor(Color.WHITE);
        infinityPaint.setTextSize(getResources().getDimensionPixelSize(AppResources.DimenRes.eps_paint_text_size3));
        infinityPaint.setTextAlign(Paint.Align.LEFT);
        infinityPaint.setStyle(Paint.Style.FILL);

        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setStyle(Paint.Style.FILL);

        labelPaint.setColor(Color.rgb(49, 52, 181));
        labelPaint.setTextSize(getResources().getDimension(AppResources.DimenRes.eps_paint_text_size2));
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setStyle(Paint.Style.FILL);

        borderPaint.setARGB(255, 200, 200, 200);
        borderPaint.setStrokeWidth(1);
        borderPaint.setStyle(Paint.Style.STROKE);

        shadePaint.setColor(Color.GRAY);
        shadePaint.setAlpha(170);
        shadePaint.setStyle(Paint.Style.FILL);

        barPaints[0].setColor(ColorPalette.deepPurpleColor);
        barPaints[0].setStrokeWidth(.99f);
        barPaints[0].setTextSize(getResources().getDimension(AppResources.DimenRes.eps_paint_text_size1));
        barPaints[0].setTextAlign(Paint.Align.LEFT);
        barPaints[0].setStyle(Paint.Style.FILL);

        barPaints[1].setColor(ColorPalette.brownColorAlt);
        barPaints[1].setStrokeWidth(.99f);
        barPaints[1].setTextSize(getResources().getDimension(AppResources.DimenRes.eps_paint_text_size1));
        barPaints[1].setTextAlign(Paint.Align.LEFT);
        barPaints[1].setStyle(Paint.Style.FILL);

        barPaints[2].setColor(ColorPalette.slateGrayColor);
        barPaints[2].setStrokeWidth(.99f);
        barPaints[2].setTextSize(getResources().getDimension(AppResources.DimenRes.eps_paint_text_size1));
        barPaints[2].setTextAlign(Paint.Align.LEFT);
        barPaints[2].setStyle(Paint.Style.FILL);

        barPaints[3].setColor(ColorPalette.maroonColor);
        barPaints[3].setStrokeWidth(.99f);
        barPaints[3].setTextSize(getResources().getDimension(AppResources.DimenRes.eps_paint_text_size1));
        barPaints[3].setTextAlign(Paint.Align.LEFT);
        barPaints[3].setStyle(Paint.Style.FILL);

        barPaints[4].setColor(ColorPalette.forestGreenColor);
        barPaints[4].setStrokeWidth(.99f);
        barPaints[4].setTextSize(getResources().getDimension(AppResources.DimenRes.eps_paint_text_size1));
        barPaints[4].setTextAlign(Paint.Align.LEFT);
        barPaints[4].setStyle(Paint.Style.FILL);
    }

    /**
     * Draws the border and the left, middle and right tick labels for the
     * given type, with an infinity symbol on the right for the ratio types.
     *
     * @param canvas Canvas with all the data to draw on.
     * @param type   - Chart type.
     */
    private void drawAxisLabels(Canvas canvas, int type) {
        canvas.drawRect(rect, borderPaint);
        // Types not listed here get only the frame.
        if (type == 0) {
            canvas.drawText("1", 0, chartHeight, textPaint);
            canvas.drawText("0", chartWidth / 2 - textPaint.measureText("0") / 2, chartHeight, textPaint);
            canvas.drawText("1", chartWidth - textPaint.measureText("1"), chartHeight, textPaint);
        } else if (type == 1 || type == 2) {
            // For the ratio types the labels sit at the top inside the frame. The other types draw
            // them in the strip below the frame at baseline chartHeight.
            canvas.drawText("0", 0, textPaint.getTextSize() - getResources().getDimension(AppResources.DimenRes.dip), textPaint);
            canvas.drawText("1", chartWidth / 2 - textPaint.measureText("1") / 2, textPaint.getTextSize()
                    - getResources().getDimension(AppResources.DimenRes.dip), textPaint);
            // Densities up to 240 dpi use infinityPaint, with its own text size and a baseline two
            // dips lower. screenDensity stays 0 until a view is built through the two-argument
            // constructor, which also selects this branch.
            if (MainAnalysisBar.screenDensity <= 240) {
                canvas.drawText("\u221E", chartWidth - textPaint.getTextSize(), textPaint.getTextSize()
                        + getResources().getDimension(AppResources.DimenRes.dip), infinityPaint);
            } else {
                canvas.drawText("\u221E", chartWidth - textPaint.getTextSize(), textPaint.getTextSize()
                        - getResources().getDimension(AppResources.DimenRes.dip), textPaint);
            }
        } else if (type == 3 || type == 4 || type == 5 || type == 6 || type == 7 || type == 8 || type == 9) {
            canvas.drawText("100", 0, chartHeight, textPaint);
            canvas.drawText("0", chartWidth / 2 - textPaint.measureText("0") / 2, chartHeight, textPaint);
            canvas.drawText("100", chartWidth - textPaint.measureText("100"), chartHeight, textPaint);
        }

    }

    /**
     * Computes the positive and negative bar lengths for the current type and
     * draws them to the right and to the left of the center.
     *
     * @param canvas Canvas with all the data to draw on.
     */
    private void drawBars(Canvas canvas) {

        float retLength = 0;
        float tseLength = 0;

        // An empty summary draws no bars, leaving only the frame and labels.
        if (BrokerData.getDailySummary().getList().size() == 0) return;

        if (type == 0) {
            // Each side is a share of half the width: B over F to the right and D over E to the
            // left. Example: width 318 and B/F of 0.5 give 79.5. An F or E of zero gives no finite
            // length.
            retLength = chartWidth / 2 * BrokerData.getDailySummary().getAreaB() / BrokerData.getDailySummary().getAreaF();
            tseLength = chartWidth / 2 * BrokerData.getDailySummary().getAreaD() / BrokerData.getDailySummary().getAreaE();
        } else if (type == 1) {
            double money = BrokerData.getDailySummary().getAreaF() / BrokerData.getDailySummary().getAreaE();
            // This is a log scale with the branch count as base, so money equal to the number of
            // branches spans half the width. Example: width 318, 100 branches and money 10 give
            // 159 * 0.5 = 79.5. Money of exactly 1 draws nothing.
            retLength = (float) (chartWidth / 2 * (Math.log10(money) / Math.log10((double) BrokerBranchCache.getBranches().size())));
            // Money at or below 1 gives a non-positive log, so its absolute value moves to the
            // left bar.
            if (money > 1) {
                tseLength = 0;
            } else {
                tseLength = Math.abs(retLength);
                retLength = 0;
            }
        } else if (type == 2) {
            double ratio = BrokerData.getDailySummary().getAreaB() / BrokerData.getDailySummary().getAreaF()
                    / (BrokerData.getDailySummary().getAreaD() / BrokerData.getDailySummary().getAreaE());
            // ratios beyond 5, below 0.2 (or NaN) fill the whole half
            if (Math.abs(ratio) <= 5 && Math.abs(ratio) >= 0.2) {
                if (ratio > 1) {
                    // The scale is log base 5: a ratio of 5 fills the right half, 0.2 fills the
                    // left half, and 1 draws nothing. Example: a ratio of 2.5 gives 159 * 0.569,
                    // about 90.5.
                    retLength = (float) (chartWidth / 2 * (Math.log10(ratio) / Math.log10(5)));
                    tseLength = 0;
                } else {
                    tseLength = Math.abs((float) (chartWidth / 2 * (Math.log10(ratio) / Math.log10(5))));
                    retLength = 0;
                }
            } else if (ratio > 1) {
                retLength = chartWidth / 2;
                tseLength = 0;
            } else {
                tseLength = chartWidth / 2;
                retLength = 0;
            }
        } else {
            int buyCount = 0;
            double buyTotal = 0;
            double sellTotal = buyTotal;

            // The list must hold every non-negative net value before the first negative one.
            // Counting stops at the first negative entry, so buyTotal sums only that leading run.
            // Example: 60, 30, 10, -20, -80 give buyCount 3 and buyTotal 100.
            for (int i = 0;
                 i < BrokerData.getDailySummary().getList().size() && BrokerData.getDailySummary().getList().get(i).getNetValue() >= 0;
                 i++) {
                buyCount++;
                buyTotal = (buyTotal + BrokerData.getDailySummary().getList().get(i).getNetValue());
            }

            // After this loop buyCount equals the list size, not the number of buyers. The type 3
            // to 8 branches below rely on that, using buyCount as their loop bound and buyCount -
            // 1 as the last index.
            for (int i = buyCount; i < BrokerData.getDailySummary().getList().size(); i++) {
                // get(buyCount) reads the same entry as get(i), since both advance together. With
                // net values 60, 30, 10, -20, -80, sellTotal becomes 100.
                sellTotal = (sellTotal + Math.abs(BrokerData.getDailySummary().getList().get(buyCount).getNetValue()));
                buyCount++;
            }

            // Any type other than 3 to 8 matches none of the branches below, so both lengths stay
            // zero.
            if (type == 3 || type == 4) {

                if (BrokerData.getDailySummary().getList().size() == 0)
                    return;

                if (type == 3) {
                    // These are the shares of the first entry in the buy total and of the last
                    // entry in the sell total. Example: 60, 30, 10, -20, -80 give 60 / 100 of the
                    // half on the right and 80 / 100 on the left.
                    double buyDouble = BrokerData.getDailySummary().getList().get(0).getNetValue();
                    double sellDouble = Math.abs(BrokerData.getDailySummary().getList().get(buyCount - 1).getNetValue());
                    retLength = (float) (chartWidth / 2 * (buyDouble / buyTotal));
                    tseLength = (float) (chartWidth / 2 * (sellDouble / sellTotal));
                } else {
                    double buyDouble = 0;
                    double sellDouble = 0;

                    // This sums the non-negative entries among the first five. buyCount - i > 0
                    // keeps i inside a list shorter than five.
                    for (int i = 0; i < 5; i++) {

                        if (buyCount - i > 0) {
                            if (BrokerData.getDailySummary().getList().get(i).getNetValue() >= 0) {
                                buyDouble = (buyDouble + BrokerData.getDailySummary().getList().get(i).getNetValue());
                            }
                        }
                    }

                    // This walks back from the last entry over at most five entries, adding only
                    // negative ones, and stops at index 0 on a short list.
                    for (int i = buyCount - 1; i > (buyCount - 1) - 5 && i >= 0; i--) {

                        if (BrokerData.getDailySummary().getList().get(i).getNetValue() < 0) {
                            sellDouble = (sellDouble + Math.abs(BrokerData.getDailySummary().getList().get(i).getNetValue()));
                        }
                    }

                    retLength = (float) (chartWidth / 2 * (buyDouble / buyTotal));
                    tseLength = (float) (chartWidth / 2 * (sellDouble / sellTotal));
                }

            } else if (type == 5) {

                double buyDouble = 0;
                double sellDouble = 0;

                // Adding squared shares makes one dominant entry give a long bar and many equal
                // entries a short one. Example: buys of 60 and 40 give 0.36 + 0.16 = 0.52 of the
                // half. The loop covers the whole list, since buyCount now equals its size.
                for (int i = 0; i < buyCount; i++) {

                    if (BrokerData.getDailySummary().getList().get(i).getNetValue() >= 0) {
                        buyDouble = (buyDouble + Math.pow(BrokerData.getDailySummary().getList().get(i).getNetValue() / buyTotal, 2));
                    }

                    if (BrokerData.getDailySummary().getList().get(i).getNetValue() < 0) {
                        sellDouble = (sellDouble + Math.pow(Math.abs(BrokerData.getDailySummary().getList().get(i).getNetValue()) / sellTotal, 2));
                    }
                }

                retLength = (float) (chartWidth / 2 * buyDouble);
                tseLength = (float) (chartWidth / 2 * sellDouble);

            } else if (type == 6) {

                double buyDouble = 0;
                double sellDouble = 0;

                int tseData = 0;

                for (int i = 0; i < buyCount; i++) {
                    // Entries whose name has no branch in BrokerBranchCache are skipped. Only
                    // brokers of category 1 add their share.
                    if (BrokerBranchCache.getBranch(BrokerData.getDailySummary().getList().get(i).getName()) != null) {
                        tseData = BrokerCache.getBroker(BrokerBranchCache.getBranch(BrokerData.getDailySummary().getList().get(i).getName()).getRank()).getLevel();

                        if (BrokerData.getDailySummary().getList().get(i).getNetValue() >= 0 && tseData == 1) {
                            buyDouble = (buyDouble + BrokerData.getDailySummary().getList().get(i).getNetValue() * 1.0 / buyTotal);
                        }

                        if (BrokerData.getDailySummary().getList().get(i).getNetValue() < 0 && tseData == 1) {
                            sellDouble = (sellDouble + Math.abs(BrokerData.getDailySummary().getList().get(i).getNetValue()) * 1.0 / sellTotal);
                        }
                    }
                }

                retLength = (float) (chartWidth / 2 * buyDouble);
                tseLength = (float) (chartWidth / 2 * sellDouble);

            } else if (type == 7) {

                double buyDouble = 0;
                double sellDouble = 0;

                boolean isActive;
                for (int i = 0; i < buyCount; i++) {

                    Log.d("ss", i + "");

                    // Only entries flagged active add their share of the buy or sell total.
                    isActive = BrokerData.getDailySummary().getList().get(i).isActive();

                    if (BrokerData.getDailySummary().getList().get(i).getNetValue() >= 0 && isActive) {
                        buyDouble = (buyDouble + BrokerData.getDailySummary().getList().get(i).getNetValue() * 1.0 / buyTotal);
                    }

                    if (BrokerData.getDailySummary().getList().get(i).getNetValue() < 0 && isActive) {
                        sellDouble = (sellDouble + Math.abs(BrokerData.getDailySummary().getList().get(i).getNetValue()) * 1.0 / sellTotal);
                    }
                }

                retLength = (float) (chartWidth / 2 * buyDouble);
                tseLength = (float) (chartWidth / 2 * sellDouble);
            } else if (type == 8) {
                Set<String> branchSet = PreferenceStore.getInstance(Quadetec.getAppContext()).getStringSet(FundamentalBroker.currentYear + 1);

                List<String> branchNames = new ArrayList<>();

                // entries are stored as "prefix:name"
                Object[] entries = branchSet.toArray();
                for (int i = 0; i < entries.length; i++) {
                    // This keeps the text between the first and second colon, and an entry without
                    // a colon throws ArrayIndexOutOfBoundsException. Names are then matched
                    // exactly.
                    branchNames.add(entries[i].toString().split(":")[1]);
                }

                double buyDouble = 0;
                double sellDouble = 0;

                boolean isActive;
                for (int i = 0; i < buyCount; i++) {
                    isActive = branchNames.contains(BrokerData.getDailySummary().getList().get(i).getName());

                    if (BrokerData.getDailySummary().getList().get(i).getNetValue() >= 0 && isActive) {
                        buyDouble = (buyDouble + BrokerData.getDailySummary().getList().get(i).getNetValue() * 1.0 / buyTotal);
                    }

                    if (BrokerData.getDailySummary().getList().get(i).getNetValue() < 0 && isActive) {
                        sellDouble = (sellDouble + Math.abs(BrokerData.getDailySummary().getList().get(i).getNetValue()) * 1.0 / sellTotal);
                    }
                }

                retLength = (float) (chartWidth / 2 * buyDouble);
                tseLength = (float) (chartWidth / 2 * sellDouble);
            }
        }

        /*draw the bars*/

        path = new Path();
        // Both bars start at the center and share the frame's vertical extent, from one dip down
        // to chartHeight minus the text size.
        path.moveTo(chartWidth / 2, getResources().getDimension(AppResources.DimenRes.dip));
        path.lineTo(chartWidth / 2 + retLength, getResources().getDimension(AppResources.DimenRes.dip));
        path.lineTo(chartWidth / 2 + retLength, chartHeight - textPaint.getTextSize());
        path.lineTo(chartWidth / 2, chartHeight - textPaint.getTextSize());
        path.close();
        // The gradient runs from the center to the right edge whatever retLength is. A short bar
        // therefore shows only the colors nearest the center, so color marks position rather than
        // length. CLAMP repeats the end color past the edge.
        gradients[0] = new LinearGradient(chartWidth / 2, 0, chartWidth, 0, ColorPalette.heatColors, null, Shader.TileMode.CLAMP);
        gradientPaints[0].setShader(gradients[0]);
        canvas.drawPath(path, gradientPaints[0]);

        path = new Path();
        path.moveTo(chartWidth / 2 - tseLength, getResources().getDimension(AppResources.DimenRes.dip));
        path.lineTo(chartWidth / 2, getResources().getDimension(AppResources.DimenRes.dip));
        path.lineTo(chartWidth / 2, chartHeight - textPaint.getTextSize());
        path.lineTo(chartWidth / 2 - tseLength, chartHeight - textPaint.getTextSize());
        path.close();
        // This mirrors the right bar, with the gradient running from the center to x = 0 with the
        // reversed palette. Equal lengths on both sides show the same colors.
        gradients[1] = new LinearGradient(chartWidth / 2, 0, 0, 0, ColorPalette.heatColorsReversed, null, Shader.TileMode.CLAMP);
        gradientPaints[1].setShader(gradients[1]);
        canvas.drawPath(path, gradientPaints[1]);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The size is recomputed on every draw so the chart follows the view size. The offsets of
        // 2 and 5 pixels turn a 320 by 192 view into the default 318 by 187 chart.
        setChartSize(getWidth() - 2, getHeight() - 5);
        drawAxisLabels(canvas, type);
        drawBars(canvas);
    }

    /**
     * This does not request a redraw, so the new type shows on the next onDraw.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
