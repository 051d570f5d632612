/*
 * Hosts the technical-analysis chart screen: a main chart, three sub-charts, a date view, value
 * views and a trend-line overlay, plus the toolbars and portfolio icon around them. On orientation
 * changes and on resume it moves views by editing their layout params, shows or hides the toolbars
 * and tab fragment, and refreshes the charts. It sets bar widths by dividing the scroll view's
 * width by the bar count kept in TabFragment. When both action lines exist, it widens the main
 * chart's value range to fit them. Static flags such as lineType, actionMode, atEnd and autoScale
 * are shared with the chart classes, and timer tasks hand their work back to the UI thread through
 * runOnUi.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ScreenFragment;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.util.ExpandableChoiceList;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.Q98ImageButton;
import com.quadetec.android.q98.AppResources;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class TaChartFragment extends ScreenFragment {

    private View backgroundViewTop;
    private View backgroundViewBottom;
    private TextView dataText;
    private FakeSpinnerButton spinnerButton;
    private RelativeLayout bottomBar;

    /**
     * Pairs of text sizes, each a width and a height. Outside the trend product, both values have
     * a floor: a width below 6 becomes 6 and a height below 4 becomes 4. For example, SMALLEST(4,
     * 2) is stored as (6, 4), while SMALL(8, 6) is kept as it is.
     */
    public enum TextSize {

        LARGEST(40f, 30f), LARGE(24f, 18f), MEDIUM(14f, 10f), SMALL(8f, 6f), SMALLEST(
                4f, 2f), Size1(6f, 4f);
        private float width;
        private float height;

        /**
         * Enum constructors run once, when the enum class is first loaded, so isTrendProduct() is
         * read at that point and the floor chosen then is fixed into every constant.
         */
        private TextSize(float width, float height) {
            this.width = Quadetec.isTrendProduct() ? width
                    : (width > 6f ? width : 6f);
            this.height = Quadetec.isTrendProduct() ? height
                    : (height > 4f ? height : 4f);
        }

        /**
         * Each enum constant is a single shared instance, so a change made here is seen everywhere
         * that constant is used. A zero or negative width or height leaves both values unchanged.
         * Otherwise the same floor as in the constructor applies, so setSize(3, 1) gives (6, 4)
         * outside the trend product.
         */
        public void setSize(float width, float height) {
            if (width <= 0 || height <= 0) {
                return;
            }
            this.width = Quadetec.isTrendProduct() ? width
                    : (width > 6f ? width : 6f);
            this.height = Quadetec.isTrendProduct() ? height
                    : (height > 4f ? height : 4f);

        }
    }

    private ForecastInfoView forecastInfoView;

    /**
     * Static, so the chosen line type is shared across fragment instances and survives recreation.
     * onResume reads it to pick which drawing prompt to show.
     */
    public static trendlinechart.TrendLineType lineType = trendlinechart.TrendLineType.Trend_Line;

    /**
     * Channel mode shared with the touch listener and with onConfigurationChanged. In
     * System_Support mode, lines drawn in alt draw mode are cleared on rotation and the first
     * touch after completion ends draw mode.
     */
    public static trendlinechart.ChannelType actionMode = trendlinechart.ChannelType.System_Support;

    public static boolean suppressRedraw = false;

    /**
     * When onResume finds this set, it clears it and delays resumeTask by 700 ms instead of the
     * shorter delays, so the longer delay happens only once per setting.
     */
    public static boolean isVisible = false;

    private PortfolioEntry currentStock;

    /**
     * The portrait branch of onConfigurationChanged always sets this to false.
     */
    public static boolean autoScale = true;

    /**
     * While true, onResume schedules resumeTask, and applyZoomLevel scrolls the main chart to its
     * last bar and rescales it.
     */
    public static boolean atEnd = true;

    private final String analyzeTitle;
    private ExpandableChoiceList chooseDialog;
    private String[] analyzeItemNames;
    Activity hostActivity;

    /**
     * Posted 900 ms after every configuration change, after both orientation branches have
     * finished.
     */
    Runnable delayedTask;
    /**
     * Posted from onResume with a delay of 0, 200 or 700 ms, chosen by isVisible and by whether
     * the scroll view has been measured yet.
     */
    private final Runnable resumeTask;
    LinearLayout toolbarLayout;
    LinearLayout compactToolbar;
    public ChartScrollView chartScroll;

    final String title;
    FrameLayout chartContainer;
    public MainButton mainButtonD;
    MainButton leftButton;
    Q98ImageButton buttonF;
    public LinearLayout chartLayout2;
    public LinearLayout actionPlainLlBtns;
    RelativeLayout chartLayout;
    public ChartFrame chartFrame;
    public MainContentChart mainChart;
    public SubChart subChart1;
    public SubChart subChart2;
    public SubChart lowerSubChart;
    public DateView dateView;
    public MainValueView mainValueView;
    SubValueView subValueView0;
    SubValueView subValueView1;
    SubValueView subValueView2;
    public ImageView portfolioIcon;
    public TextView titleText;
    TextView titleText2;
    public trendlinechart trendChart;
    ImageButton communityDownButtonTa;
    TabFragment tabFragment;
    String[] labels;
    private List<List<Map<String, String>>> groupChildData;
    private boolean detailMode;
    boolean needsRedraw;
    /**
     * Records whether chartLayout and bottomBar currently carry the extra note height. onResume
     * checks it so it adds the height only once; the portrait branch sets it and the landscape
     * branch clears it.
     */
    private boolean noteHeightAdded;
    /**
     * Set when applyBarCount stores a new bar count. Nothing in this class clears it.
     */
    public boolean barCountChanged;
    private TaZoomView zoomView;
    private View.OnClickListener buttonClickListener;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Value 8 is View.GONE. The info view is hidden when the buttons are highlighted and value
        // mode 1 is active.
        if (TabFragment.buttonsHighlighted && MainValueView.valueMode == 1) {
            this.mainChart.infoView.setVisibility(8);
        }
        updateFirstIndex();
        updateChartWidths();
        // In System_Support mode, lines drawn in alt draw mode are dropped on rotation unless the
        // chart is in full screen.
        if (TaChartFragment.actionMode == trendlinechart.ChannelType.System_Support
                && !TabFragment.chartFullScreen && trendlinechart.altDrawMode) {
            trendChart.lines.clear();
            trendChart.refresh();
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            FragmentTabActivity.fragmentsEnabled = true;
            TrendLineView.drawEnabled = false;
            hideCrossInfo();
            trendChart.setmagbottom(dateView.getHeight());
            TrendLineView.defaultPeriod = 3;

            // Shrinks chartLayout and bottomBar by the note height, which is the inverse of what
            // the portrait branch adds. In landscape the spinner and scroll image sit to the right
            // of the text views instead of below them.
            if (Quadetec.isTrendProduct() && TabFragment.blockFlagB) {
                chartLayout.getLayoutParams().height -= (int) getResources()
                        .getDimension(
                                AppResources.DimenRes.tachart_note_linear_height);
                bottomBar.getLayoutParams().height -= (int) getResources()
                        .getDimension(
                                AppResources.DimenRes.tachart_note_linear_height);
                // Cleared so that onResume or the next portrait change adds the note height again.
                noteHeightAdded = false;
                ((FrameLayout.LayoutParams) zoomView.getLayoutParams()).bottomMargin = 0;
                ((RelativeLayout.LayoutParams) spinnerButton.getLayoutParams()).leftMargin = (int) getResources()
                        .getDimension(
                                AppResources.DimenRes.tachart_note_margin_left);
                ((RelativeLayout.LayoutParams) spinnerButton.getLayoutParams()).addRule(RelativeLayout.BELOW, 0);
                ((RelativeLayout.LayoutParams) hostActivity.findViewById(
                        AppResources.IdRes.scrollImage).getLayoutParams())
                        .addRule(RelativeLayout.BELOW, 0);
                ((RelativeLayout.LayoutParams) spinnerButton.getLayoutParams())
                        .addRule(RelativeLayout.RIGHT_OF,
                                AppResources.IdRes.dataText);
                ((RelativeLayout.LayoutParams) hostActivity.findViewById(
                        AppResources.IdRes.scrollImage).getLayoutParams())
                        .addRule(RelativeLayout.RIGHT_OF,
                                AppResources.IdRes.reasonTv);

            }

            // In landscape the zoom view is pushed down by one watchlist row. The trend chart is
            // pushed down by that row plus the value strip, so it starts below both.
            if (Quadetec.isTrendProduct() && !TabFragment.blockFlagB
                    && !TabFragment.blockFlagA) {
                ((FrameLayout.LayoutParams) zoomView.getLayoutParams()).topMargin = (int) getResources()
                        .getDimension(
                                AppResources.DimenRes.watchlist_row_height);

                ((FrameLayout.LayoutParams) trendChart.getLayoutParams()).topMargin = (int) getResources()
                        .getDimension(
                                AppResources.DimenRes.watchlist_row_height)
                        + (int) getResources()
                        .getDimension(
                                AppResources.DimenRes.tachart_value_height);
                portfolioIcon.setPadding(10, 10, 10, 10);

            }
            mainChart.setRescale(true);
            // setLandscape comes before refresh and layoutValues so the sub-chart lays out with
            // its landscape settings. setValueMarginBottom runs after subChart2 has been
            // refreshed.
            subChart1.setLandscape(true);
            subChart1.refresh();
            subChart1.layoutValues();
            subChart2.refresh();
            lowerSubChart.refresh();
            subChart1.setValueMarginBottom(subChart2);
            mainChart.layoutChart();
            mainChart.layoutValues();
            chartFrame.invalidate();
            refreshChart();

            if (tabFragment != null) {
                tabFragment.getView().setVisibility(View.GONE);

            }

            // Landscape shows the full toolbar, but the trend product swaps it for the compact
            // toolbar.
            toolbarLayout.setVisibility(View.VISIBLE);
            if (Quadetec.isTrendProduct()) {
                compactToolbar.setVisibility(View.VISIBLE);
                toolbarLayout.setVisibility(View.GONE);
            }
            refreshChartButtons();

            updateChartWidths();

            mainChart.setZoomMode(true);

            ((FragmentTabActivity) hostActivity).clearViewTags();
            toolbarLayout.setTag("toolbar");
            chartContainer.requestLayout();
            setChartMargins(true);
            if (trendChart != null) {
                trendChart.refresh(true);
            }
            if (TabFragment.buttonsHighlighted && MainValueView.valueMode == 1) {
                subChart1.refresh();
                subChart2.refresh();
                lowerSubChart.refresh();
                mainChart.updateValueMode();
            }

            // Keeps buttonF and leftButton mutually exclusive outside the Q98F product. A selected
            // buttonF disables leftButton and mainButtonD, and a selected leftButton disables
            // buttonF.
            if (buttonF.isSelected() && !Quadetec.isQ98FProduct()) {
                leftButton.setEnabled(false);
                mainButtonD.setEnabled(false);
            } else {
                leftButton.setEnabled(true);
                mainButtonD.setEnabled(true);
            }

            if (leftButton.isSelected() && !Quadetec.isQ98FProduct()) {
                buttonF.setEnabled(false);
            } else {
                buttonF.setEnabled(true);
            }

            // With either block flag set, the tab fragment stays visible even in landscape, both
            // toolbars are hidden, the backgrounds are cleared and the note text uses the small
            // text size.
            if (TabFragment.blockFlagA || TabFragment.blockFlagB) {
                tabFragment.applyTitleMode(newConfig.orientation);
                tabFragment.getView().setVisibility(View.VISIBLE);
                toolbarLayout.setVisibility(View.GONE);
                compactToolbar.setVisibility(View.GONE);

                backgroundViewTop.setBackgroundResource(0);
                if (!Quadetec.isTrendProduct()) {
                    backgroundViewBottom.setBackgroundResource(0);
                }

                dataText.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        getResources()
                                .getDimension(
                                        AppResources.DimenRes.q98_text_size_small));
                if (!Quadetec.isTrendProduct()) {
                    spinnerButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_text_size_small));
                }
            }

            if (TabFragment.showMark) {
                backgroundViewTop.setBackgroundResource(0);
                backgroundViewBottom.setBackgroundResource(0);
            }

            // If the default item is not in any portfolio and this is not the warrant product, the
            // icon offers to add it. Otherwise the icon offers to delete it. The trend product
            // uses its own pair of images.
            if (!PortfolioManager.containsItemAnywhere(PortfolioManager
                    .getDefaultItem()) && !Quadetec.isWarrantProduct()) {

                if (portfolioIcon != null) {
                    if (!Quadetec.isTrendProduct()) {
                        portfolioIcon
                                .setImageResource(AppResources.DrawableRes.add_portfolio);
                    } else {
                        portfolioIcon
                                .setImageResource(AppResources.DrawableRes.earlylearner_plus_gray);
                        portfolioIcon.setPadding(10, 10, 10, 10);
                    }
                }

            } else {

                if (portfolioIcon != null) {
                    if (!Quadetec.isTrendProduct()) {
                        portfolioIcon
                                .setImageResource(AppResources.DrawableRes.q98_portfolioitem_delete);
                    } else {
                        portfolioIcon
                                .setImageResource(AppResources.DrawableRes.earlylearner_trashcan_unpress);
                    }
                }
            }
        } else {

            FragmentTabActivity.fragmentsEnabled = false;

            // Grows chartLayout and bottomBar by the note height and stacks the spinner and scroll
            // image below dataText. This is the mirror of the landscape branch.
            if (Quadetec.isTrendProduct() && TabFragment.blockFlagB) {
                chartLayout.getLayoutParams().height += (int) getResources()
                        .getDimension(
                                AppResources.DimenRes.tachart_note_linear_height);
                bottomBar.getLayoutParams().height += (int) getResources()
                        .getDimension(
                                AppResources.DimenRes.tachart_note_linear_height);
                noteHeightAdded = true;
                ((FrameLayout.LayoutParams) zoomView.getLayoutParams()).bottomMargin = (int) getResources()
                        .getDimension(
                                AppResources.DimenRes.tachart_note_linear_height);
                ((RelativeLayout.LayoutParams) spinnerButton.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, 0);
                ((RelativeLayout.LayoutParams) spinnerButton.getLayoutParams()).addRule(RelativeLayout.BELOW, AppResources.IdRes.dataText);
                ((RelativeLayout.LayoutParams) hostActivity.findViewById(AppResources.IdRes.scrollImage).getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, AppResources.IdRes.reasonTv);
                ((RelativeLayout.LayoutParams) hostActivity.findViewById(AppResources.IdRes.scrollImage).getLayoutParams()).addRule(RelativeLayout.BELOW, AppResources.IdRes.dataText);
            }
            // Portrait removes the watchlist-row offset, so the trend chart sits only below the
            // value strip.
            if (Quadetec.isTrendProduct() && !TabFragment.blockFlagB
                    && !TabFragment.blockFlagA) {
                ((FrameLayout.LayoutParams) zoomView.getLayoutParams()).topMargin = 0;
                ((FrameLayout.LayoutParams) trendChart.getLayoutParams()).topMargin = (int) getResources()
                        .getDimension(
                                AppResources.DimenRes.tachart_value_height);
                portfolioIcon.setPadding(0, 0, 0, 0);
            }
            hideCrossInfo();
            refreshChart();
            if (tabFragment != null) {
                tabFragment.getView().setVisibility(View.VISIBLE);
            }
            toolbarLayout.setVisibility(View.GONE);
            compactToolbar.setVisibility(View.GONE);

            if (trendChart != null) {
                trendChart.refresh(false);
            }

            if (tabFragment != null) {
                tabFragment.refreshToolbar();
            }
            // An empty tag replaces the "toolbar" tag set in landscape, which marks the toolbar as
            // inactive.
            toolbarLayout.setTag("");
            chartContainer.requestLayout();
            setChartMargins(false);
            ((FragmentTabActivity) hostActivity).clearViewTags();

            autoScale = false;

            if (TabFragment.blockFlagA || TabFragment.blockFlagB) {
                tabFragment.applyTitleMode(newConfig.orientation);
                dataText.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(
                                AppResources.DimenRes.tachart_note_text_size));
                spinnerButton.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(
                                AppResources.DimenRes.tachart_note_text_size));
            }

        }

        if (forecastInfoView != null) {
            forecastInfoView.updateLayout();
        }
        // A new Handler is bound to the current thread's looper; this callback runs on the main
        // thread.
        new Handler().postDelayed(delayedTask, 900);

    }

    /**
     * Resets the zoom unless the buttons are highlighted. A fresh zoom picks the bar count and
     * derives the bar width from the scroll view's width, while a restore keeps the current
     * widths. In both cases it can switch the sub-charts to trend-line mode and jump to the last
     * bar.
     */
    private void applyZoomLevel(boolean isRestore) {

        if (TabFragment.buttonsHighlighted) {
            return;
        }

        if (!isRestore) {
            // The bar count is 100 when the refresh interval is over 60 seconds and portfolio
            // selection is locked; otherwise it is 60. The width is scroll width divided by the
            // count, and the second value is 2 less. For example, 1200 px with 60 bars gives 20
            // and 18, and with 100 bars gives 12 and 10.
            if (TabFragment.refreshSeconds > 60
                    && TabFragment.portfolioSelectionLocked) {
                tabFragment.barCount = 100;
                applyActionValues(
                        TextSize.Size1,
                        ((float) chartScroll.getWidth() / (float) tabFragment.barCount),
                        ((float) chartScroll.getWidth() / (float) tabFragment.barCount) - 2f);
            } else {
                tabFragment.barCount = 60;
                applyActionValues(
                        TextSize.Size1,
                        ((float) chartScroll.getWidth() / (float) tabFragment.barCount),
                        ((float) chartScroll.getWidth() / (float) tabFragment.barCount) - 2f);
            }
            setActionPlanEnabled(TextSize.Size1, true);
        }
        // Trend-line mode is used only with two charts, in portrait, and with neither block flag
        // set.
        if (getChartCount() == 2 && !FragmentTabActivity.fragmentsEnabled
                && !TabFragment.blockFlagB && !TabFragment.blockFlagA) {
            subChart1.setTrendLineMode(chartFrame);
            subChart2.setTrendLineMode(chartFrame);
            subChart1.refreshTrendLine();
            subChart1.layoutTrendLine();
            subChart2.refreshTrendLine();
            lowerSubChart.refresh();

        }
        if (atEnd) {
            mainChart.moveToEnd();
            mainChart.setRescale(true);
            trendlinechart.editing2 = true;

            TrendLineView.autoScale = true;
            mainChart.invalidate();
        }
    }

    /**
     * Applies a bar count picked from outside, then fits the value range to the two action lines.
     * It does nothing unless the count is positive, a stock is loaded, needsRedraw is set and the
     * main chart's start x is positive.
     */
    public void applyBarCount(int barCount) {
        if (barCount > 0 && currentStock != null && needsRedraw && mainChart.getStartX() > 0) {
            // Counts up to 44 are raised to 44, so 30 becomes 44. A width of 880 px then gives a
            // bar width of 20 and an inner width of 18.
            if (barCount <= 44) {
                barCount = 44;
            }
            if (barCount < 15) {
                return;
            }
            Log.e("tester4", "count" + barCount);
            int currentCount = TabFragment.barCount;
            int rescaleFlag = 1;
            // Widths are recomputed only when the count really changes. If the count is the same,
            // needsRedraw stays set and the widths stay as they are.
            if (currentCount != barCount) {
                TabFragment.barCount = barCount;
                barCountChanged = true;
                TextSize size = TextSize.Size1;
                float width = chartScroll.getWidth();
                float count = barCount;
                applyActionValues(size, width / count, chartScroll.getWidth() / count - 2f);
                setActionPlanEnabled(TextSize.Size1, true);
                needsRedraw = false;
            }
            trendlinechart.ActionLine highLine = null;
            trendlinechart.ActionLine lowLine = null;
            // Each pass keeps the most recent match, so if several lines share an action, the last
            // one in the list is used.
            for (trendlinechart.ActionLine line : this.trendChart.lines) {
                if (line.getAction().equals(trendlinechart.ActionStyle.Action_More_High)) {
                    Log.e("tester4", "Action_More_High");
                    highLine = line;
                    continue;
                }
                if (line.getAction().equals(trendlinechart.ActionStyle.Action_More_Low)) {
                    Log.e("tester4", "Action_More_Low");
                    lowLine = line;
                }
            }
            float high = this.trendChart.getLineValue(highLine);
            float highAtCount = this.trendChart.getLineValueAt(highLine, barCount);
            float low = this.trendChart.getLineValue(lowLine);
            float lowAtCount = this.trendChart.getLineValueAt(lowLine, barCount);
            // Widen the main chart's value range so both action lines stay visible
            if (highLine != null && lowLine != null) {
                // high becomes the larger of the line's value and its value at barCount, and
                // lowAtCount becomes the smaller of the two lows. For example, high 10 and 12 give
                // 12, and low 5 and 6 give 5.
                if (high < highAtCount) {
                    high = highAtCount;
                }
                if (!(low > lowAtCount)) {
                    lowAtCount = low;
                }
                // A rescale is needed only when the current range fails to cover the new bounds,
                // meaning maxValue is below high or minValue is above lowAtCount. The range itself
                // is always set and autoFit is always turned off.
                int rescale = !(mainChart.maxValue < high) && !(mainChart.minValue > lowAtCount) ? 0 : rescaleFlag;
                mainChart.setValueRange(high, lowAtCount);
                trendlinechart.autoFit = false;
                if (rescale != 0) {
                    mainChart.rescale();
                    mainChart.invalidate();
                }
                return;
            }
            return;
        }
    }

    /**
     * Sets the bar width from getSizeWidth(), with an inner width 2 less, and redraws the chart
     * frame.
     */
    private void resetChartSize() {
        applyActionValues(TextSize.Size1, getSizeWidth(),
                getSizeWidth() - 2f);
        setActionPlanEnabled(TextSize.Size1, true);
        chartFrame.invalidate();
    }

    /**
     * Both branches set the same margins on the trend chart: a right margin equal to the
     * relative-height dimension and a bottom margin of 0.
     */
    public void setChartMargins(boolean hasToolbar) {
        if (hasToolbar) {
            float bottom = getResources().getDimension(
                    AppResources.DimenRes.tachart_toolbar_width);
            float right = getResources().getDimension(
                    AppResources.DimenRes.tachart_relative_height);
            ((FrameLayout.LayoutParams) trendChart.getLayoutParams()).rightMargin = (int) right;
            ((FrameLayout.LayoutParams) trendChart.getLayoutParams()).bottomMargin = (int) 0;

        } else {

            float right = getResources().getDimension(
                    AppResources.DimenRes.tachart_relative_height);
            ((FrameLayout.LayoutParams) trendChart.getLayoutParams()).rightMargin = (int) right;
            ((FrameLayout.LayoutParams) trendChart.getLayoutParams()).bottomMargin = 0;
        }
    }

    /**
     * Searches only this fragment's view tree, unlike the hostActivity.findViewById calls used for
     * the scroll image.
     */
    public View findViewInChart(int id) {
        return getView().findViewById(id);
    }

    /**
     * Sends touches to the trend-line chart while drawing. When portfolio selection is locked and
     * a System_Support drawing is complete, the next touch ends draw mode and returns false, so
     * the touch is not consumed.
     */
    public class ChartTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (TabFragment.portfolioSelectionLocked
                    && trendlinechart.altDrawMode
                    && trendlinechart.completed
                    && actionMode == trendlinechart.ChannelType.System_Support) {
                trendlinechart.altDrawMode = false;
                trendlinechart.completed = false;
                return false;
            } else if (trendlinechart.altDrawMode || trendlinechart.autoSupport) {
                trendChart.handleTouch(event);
                return true;
            }
            return false;
        }
    }

    /**
     * TimerTask runs on a timer thread, so the work is posted to the UI thread. The identity check
     * means a task that was replaced by a newer pendingTask does nothing.
     */
    private class RefreshTask extends TimerTask {
        @Override
        public void run() {
            if (pendingTask == this) {
                runOnUi(clearRunnable);
            }
        }
    }

    /**
     * Posts redrawRunnable to the UI thread only while a redraw is still pending when the timer
     * fires.
     */
    private class RedrawTask extends TimerTask {
        @Override
        public void run() {
            if (pendingRedraw) {
                runOnUi(redrawRunnable);
            }
        }
    }

    public SharedPreferences getPrefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return hostActivity.getSharedPreferences("tachart", 0);
    }

    /**
     * Silently drops the task if it is null or if no host activity is set.
     */
    public void runOnUi(Runnable task) {
        if (task == null || hostActivity == null) {
            return;
        }
        hostActivity.runOnUiThread(task);
    }

    @Override
    public void onResume() {
        super.onResume();
        // All resume work is skipped unless atEnd is set.
        if (atEnd) {
            if (isVisible) {
                isVisible = false;
                new Handler().postDelayed(resumeTask, 700);

            } else if (chartScroll.getWidth() == 0) {
                new Handler().postDelayed(resumeTask, 200);
            } else {
                new Handler().postDelayed(resumeTask, 0);
            }
            // In full screen, while a line is being drawn with no crosshair and not yet completed,
            // the title shows the drawing instruction for the current line type and the chart
            // buttons are hidden and disabled.
            if (TabFragment.chartFullScreen) {
                if (TaChartFragment.lineType == trendlinechart.TrendLineType.Parallel_Line
                        && trendlinechart.altDrawMode
                        && !TrendLineView.showCrosshair
                        && !trendlinechart.completed) {
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(AppResources.DimenRes.tachart_Q98_action_textsize_us_small));
                    titleText
                            .setText(getString(AppResources.StringRes.Q98_action_parellel_line_message));
                    chartLayout2.setVisibility(View.INVISIBLE);
                    setActionButtonsEnabled(false);
                } else if (TaChartFragment.lineType == trendlinechart.TrendLineType.Trend_Line
                        && trendlinechart.altDrawMode
                        && !TrendLineView.showCrosshair
                        && !trendlinechart.completed) {
                    titleText.setText(getString(AppResources.StringRes.Q98_action_two_line_message));
                    chartLayout2.setVisibility(View.INVISIBLE);
                    setActionButtonsEnabled(false);
                }
            }
            if (Quadetec.isTrendProduct() && TabFragment.blockFlagB) {
                ((RelativeLayout.LayoutParams) spinnerButton.getLayoutParams()).width = (int) getResources()
                        .getDimension(
                                AppResources.DimenRes.reasonTv_button_width);

                // In portrait, noteHeightAdded stops the note height from being added again when
                // the fragment resumes more than once.
                if (!FragmentTabActivity.fragmentsEnabled) {
                    if (!noteHeightAdded) {
                        chartLayout.getLayoutParams().height += (int) getResources()
                                .getDimension(
                                        AppResources.DimenRes.tachart_note_linear_height);
                        bottomBar.getLayoutParams().height += (int) getResources()
                                .getDimension(
                                        AppResources.DimenRes.tachart_note_linear_height);
                        noteHeightAdded = true;
                    }
                    ((FrameLayout.LayoutParams) zoomView.getLayoutParams()).bottomMargin = (int) getResources()
                            .getDimension(
                                    AppResources.DimenRes.tachart_note_linear_height);
                    ((RelativeLayout.LayoutParams) spinnerButton.getLayoutParams()).leftMargin = 0;
                    ((RelativeLayout.LayoutParams) spinnerButton
                            .getLayoutParams()).addRule(
                            RelativeLayout.RIGHT_OF, 0);
                    ((RelativeLayout.LayoutParams) spinnerButton
                            .getLayoutParams()).addRule(RelativeLayout.BELOW,
                            AppResources.IdRes.dataText);
                    ((RelativeLayout.LayoutParams) hostActivity.findViewById(
                            AppResources.IdRes.scrollImage).getLayoutParams())
                            .addRule(RelativeLayout.RIGHT_OF,
                                    AppResources.IdRes.reasonTv);
                    ((RelativeLayout.LayoutParams) hostActivity.findViewById(
                            AppResources.IdRes.scrollImage).getLayoutParams())
                            .addRule(RelativeLayout.BELOW,
                                    AppResources.IdRes.dataText);
                }

            }

            // Reapplies the same trend-product offsets as onConfigurationChanged, chosen by the
            // current fragmentsEnabled flag, which tracks the orientation.
            if (Quadetec.isTrendProduct() && !TabFragment.blockFlagB
                    && !TabFragment.blockFlagA) {
                if (FragmentTabActivity.fragmentsEnabled) {
                    ((FrameLayout.LayoutParams) zoomView.getLayoutParams()).topMargin = (int) getResources()
                            .getDimension(
                                    AppResources.DimenRes.watchlist_row_height);
                    ((FrameLayout.LayoutParams) trendChart.getLayoutParams()).topMargin = (int) getResources()
                            .getDimension(
                                    AppResources.DimenRes.watchlist_row_height)
                            + (int) getResources()
                            .getDimension(
                                    AppResources.DimenRes.tachart_value_height);
                    portfolioIcon.setPadding(10, 10, 10, 10);
                    refreshChart();
                } else {
                    ((FrameLayout.LayoutParams) zoomView.getLayoutParams()).topMargin = 0;
                    ((FrameLayout.LayoutParams) trendChart.getLayoutParams()).topMargin = (int) getResources()
                            .getDimension(
                                    AppResources.DimenRes.tachart_value_height);
                    portfolioIcon.setPadding(0, 0, 0, 0);
                    refreshChart();
                }
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 206 closes the main value view's list. Request 207 closes the lists and
        // dismisses the indicator dialogs of all three sub value views. Both then reload the
        // content, and every request reaches the superclass afterwards.
        if (requestCode == 206) {
            if (mainValueView != null && mainValueView.expandableList != null) {
                mainValueView.expandableList.hide();
            }
            refreshContent();
        } else if (requestCode == 207) {
            if (subValueView2 != null) {
                if (subValueView2.expandableList != null) {
                    subValueView2.expandableList.hide();
                }
                if (subValueView2.indicatorDialog != null) {
                    subValueView2.indicatorDialog.dismiss();
                }
            }
            if (subValueView0 != null) {
                if (subValueView0.expandableList != null) {
                    subValueView0.expandableList.hide();
                }
                if (subValueView0.indicatorDialog != null) {
                    subValueView0.indicatorDialog.dismiss();
                }
            }
            if (subValueView1 != null) {
                if (subValueView1.expandableList != null) {
                    subValueView1.expandableList.hide();
                }
                if (subValueView1.indicatorDialog != null) {
                    subValueView1.indicatorDialog.dismiss();
                }
            }
            refreshContent();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Static state outlives the fragment, so single-sub-chart mode is switched off when it is
        // destroyed.
        TaChartFragment.setSingleSubChart(false);
    }
}
