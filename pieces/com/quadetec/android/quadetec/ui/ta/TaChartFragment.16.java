/*
 * Controller for a trend-line chart screen: it wires touch, long-click and click listeners that
 * drive a trendlinechart (trendChart) and a MainContentChart (mainChart), and keeps the drawing
 * mode in static fields shared by every instance. TrendLineView.showCrosshair decides which of the
 * two charts each click handler acts on. An action button picks an ActionStyle and records it in
 * the default item's NotifySetting and in Q98_ActionPlan. A RangeClickListener then shifts the
 * matching line up or down and passes its new values to applyActionValues. Two TimerTask
 * subclasses post redraw and clear runnables to the UI thread, gated by pendingRedraw and
 * pendingTask.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ScreenFragment;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.Q98ImageButton;
import com.quadetec.android.quadetec.ui.util.Q98ImageMainButton;
import com.quadetec.android.quadetec.ui.watchlist.NotifySetting;
import com.quadetec.android.quadetec.ui.watchlist.Q98_ActionPlan;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifySetting;
import com.quadetec.android.q98.AppResources;
import java.util.List;
import java.util.TimerTask;

public class TaChartFragment extends ScreenFragment {

    public static boolean drawEnabled = true;

    public static int barSpacing = 2;
    public trendlinechart trendChart;

    /**
     * Static, so the chosen line type outlives this fragment instance and is seen by every
     * instance; ActionButtonClickListener only enters the channel setup when this is Trend_Line or
     * Parallel_Line.
     */
    public static trendlinechart.TrendLineType lineType = trendlinechart.TrendLineType.Trend_Line;

    /**
     * Shared selected action style, overwritten by ActionButtonClickListener on each action button
     * press; RangeClickListener keeps its own per-instance style instead of reading this.
     */
    public static trendlinechart.ActionStyle actionType = trendlinechart.ActionStyle.Action_Default_Line;

    /**
     * Shared channel mode: ChartTouchListener tests it for System_Support, and
     * ActionButtonClickListener switches it from NONE to System_Support when it starts the channel
     * setup.
     */
    public static trendlinechart.ChannelType actionMode = trendlinechart.ChannelType.System_Support;

    Q98ImageButton actionImageButton;
    Q98ImageMainButton mainActionButton;
    LinearLayout compactToolbar;
    public ImageView actionIcon;
    public MainButton mainButton;
    Activity hostActivity;
    String[] itemLabels;

    /**
     * Identity of the most recently scheduled refresh task; RefreshTask compares itself against
     * this field, so assigning a new task here makes any older queued task do nothing.
     */
    private TimerTask pendingTask;

    final String title;
    public TextView titleText;
    TextView footerText;
    TextView amountText;
    TextView addPortfolioTextLand;

    private MainButton moreHighButton;
    private MainButton highButton;
    private MainButton lowButton;
    private MainButton moreLowButton;
    private String[] analyzeItemNames;

    TabFragment tabFragment;
    /**
     * Static, so the list is shared across all instances of the fragment rather than held per
     * screen.
     */
    private static List<QuoteCache.PriceBar> cachedItems;
    private final Runnable redrawRunnable;

    public MainContentChart mainChart;
    public SubChart subChart2;
    public SubChart lowerSubChart;
    public LinearLayout chartLayout2;

    private final Runnable clearRunnable;

    /**
     * Timer callback that redraws only while pendingRedraw is true; it runs off the UI thread, so
     * the work is handed to runOnUi instead of touching views directly.
     */
    private class RedrawTask  extends TimerTask {

        @Override
        public void run() {
            if (pendingRedraw) {
                runOnUi(redrawRunnable);
            }
        }
    }


    /**
     * Gate read by RedrawTask; while false, a timer firing posts nothing.
     */
    public boolean pendingRedraw;

    /**
     * Posts clearRunnable only if this task is still the one stored in pendingTask, so a task
     * replaced by a newer one finishes silently.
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
     * Routes chart touches to trendChart while a drawing mode is active; returning false lets the
     * view handle the event normally.
     */
    public class ChartTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // When portfolio selection is locked and an alternate-mode drawing in System_Support
            // has completed, both flags are reset and the touch is declined, so the next touch
            // starts outside drawing mode.
            if ((TabFragment.portfolioSelectionLocked) &&
                    (trendlinechart.altDrawMode) && trendlinechart.completed &&
                    (actionMode == trendlinechart.ChannelType.System_Support)) {

                trendlinechart.altDrawMode = false;
                trendlinechart.completed = false;
                return false;
            }

            // Either drawing flag makes trendChart consume the whole gesture; returning true keeps
            // the following MOVE and UP events coming to this listener.
            if (trendlinechart.altDrawMode || trendlinechart.autoSupport) {
                trendChart.handleTouch(event);
                return true;
            }

            return false;

        }
    }


    /**
     * Turns off haptic feedback on the view and consumes the long press, so no further long-click
     * handling runs.
     */
    public class NoHapticLongClickListener implements View.OnLongClickListener {


        @Override
        public boolean onLongClick(View v) {

            v.setHapticFeedbackEnabled(false);

            v.getId();

            return true;


        }
    }


    /**
     * Commits the current lines before closing the screen; the commit has to come before finish()
     * so it happens while the charts still exist.
     */
    public class ExitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // Crosshair mode: every mainChart trend line is passed to applyActionPlan with the
            // fixed arguments true, 0.0 and 1.
            if (TrendLineView.showCrosshair) {


                for (TrendLineView.TrendLine trendLineOld : mainChart.trendLines) {
                    mainChart.applyActionPlan(trendLineOld, true, 0.0, 1);


                }
            } else {
                // Otherwise only TrendPower_Line lines are sent to applyLineToAlert, with the
                // negation of their locked state as the flag; lines of other types are left alone.
                for (trendlinechart.TrendLine trendLineOld : trendChart.lines)
                    if (trendLineOld.getLineType().equals(trendlinechart.TrendLineType.TrendPower_Line))
                        trendChart.applyLineToAlert(trendLineOld, !trendLineOld.isLocked());


            }

            hostActivity.finish();


        }
    }


    /**
     * Handles the four action buttons (High, MoreHigh, Low, MoreLow): it shows the secondary chart
     * layout, may start the channel setup, then selects one action style and records it.
     */
    public class ActionButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            chartLayout2.setVisibility(View.VISIBLE);

            actionImageButton.setVisibility(View.GONE);

            updatePeriodButtons();

            // Auto ranging is turned off on every press, whether or not the setup branch below
            // runs.
            mainChart.autoRange = false;


            // The setup runs only in full screen, with a Trend_Line or Parallel_Line type, no
            // channel mode yet and crosshair off. It clears the anchors and switches to
            // System_Support, so a second press skips it because actionMode is no longer NONE.
            if ((TabFragment.chartFullScreen) && ((lineType.equals(trendlinechart.TrendLineType.Trend_Line) || (lineType.equals(trendlinechart.TrendLineType.Parallel_Line)))) && (actionMode.equals(trendlinechart.ChannelType.NONE)) && (TrendLineView.showCrosshair != true)) {

                trendChart.anchorList.clear();
                actionMode = trendlinechart.ChannelType.System_Support;
                trendChart.updateDefaultLines();
                mainButton.setVisibility(View.GONE);

                setActionButtonsEnabled(true);
                distributeToolbarWidths();

                chartLayout2.setVisibility(View.VISIBLE);

                titleText.setText(hostActivity.getString(AppResources.StringRes.Q98K_LBCS_channel_trendline_finish));

                trendChart.showSystemSetupTips();


                trendChart.refresh();
            }


            // The stored "BtnMoreDown" flag (default true when absent) decides the direction
            // mapping: when it is false, High and Low trade places.
            SharedPreferences sp = hostActivity.getSharedPreferences("q98_action_plan", Activity.MODE_PRIVATE);

            NotifySetting setting = null;

            // Settings are looked up by the default portfolio item; when it has no entry, setting
            // stays null and only the chart state and Q98_ActionPlan are updated.
            if (WiselyNotifySetting.itemsByCode.containsKey(PortfolioManager.getDefaultItem())) {

                setting = WiselyNotifySetting.itemsByCode.get(PortfolioManager.getDefaultItem());
            }


            // All buttons are cleared first, so the branch below can leave exactly one of them
            // selected.
            setButtonsEnabled(false);

            // With BtnMoreDown true, High selects Action_High and calls setHighSelected; with
            // false it selects Action_Low and calls setHighSelectedReversed, yet the High button
            // is still the one marked selected.
            if (v.getId() == AppResources.IdRes.Q98_action_High_btn) {

                if (sp.getBoolean("BtnMoreDown", true)) {
                    actionType = trendlinechart.ActionStyle.Action_High;
                    if (setting != null) {
                        setting.setHighSelected(true);
                    }


                } else {
                    actionType = trendlinechart.ActionStyle.Action_Low;
                    if (setting != null) {
                        setting.setHighSelectedReversed(true);
                    }

                }
                highButton.setSelected(true);
                // The four strategy flags are positional: High sets the first, Low the second,
                // MoreHigh the third and MoreLow the fourth.
                Q98_ActionPlan.setStrategyFlags(true, false, false, false);
                setActionPlanEnabled(actionType, highButton.isSelected());

            } else if (v.getId() == AppResources.IdRes.Q98_action_MoreHigh_btn) {


                // Unlike High and Low, the MoreHigh style does not depend on BtnMoreDown; the flag
                // only chooses which setting method records the choice.
                if (sp.getBoolean("BtnMoreDown", true)) {

                    if (setting != null) {
                        setting.setMoreHighSelected(true);
                    }

                } else {

                    if (setting != null) {
                        setting.setMoreHighSelectedReversed(true);
                    }
                }

                actionType = trendlinechart.ActionStyle.Action_More_High;
                moreHighButton.setSelected(true);
                Q98_ActionPlan.setStrategyFlags(false, false, true, false);
                setActionPlanEnabled(actionType, moreHighButton.isSelected());

            } else if (v.getId() == AppResources.IdRes.Q98_action_Low_btn) {

                // Mirror of the High case: BtnMoreDown true gives Action_Low, false gives
                // Action_High.
                if (sp.getBoolean("BtnMoreDown", true)) {
                    if (setting != null) {
                        setting.setLowSelected(true);
                    }
                    actionType = trendlinechart.ActionStyle.Action_Low;


                } else {

                    if (setting != null) {
                        setting.setLowSelectedReversed(true);
                    }


                    actionType = trendlinechart.ActionStyle.Action_High;
                }

                lowButton.setSelected(true);
                Q98_ActionPlan.setStrategyFlags(false, true, false, false);
                setActionPlanEnabled(actionType, lowButton.isSelected());


            } else if (v.getId() == AppResources.IdRes.Q98_action_MoreLow_btn) {

                // As with MoreHigh, only the setting call depends on BtnMoreDown; the style is
                // always Action_More_Low.
                if (sp.getBoolean("BtnMoreDown", true)) {
                    if (setting != null) {
                        setting.setMoreLowSelected(true);
                    }

                } else {
                    if (setting != null) {
                        setting.setMoreLowSelectedReversed(true);
                    }

                }
                actionType = trendlinechart.ActionStyle.Action_More_Low;
                moreLowButton.setSelected(true);
                Q98_ActionPlan.setStrategyFlags(false, false, false, true);
                setActionPlanEnabled(actionType, moreLowButton.isSelected());


            }

            // Runs after any click, including one whose id matched none of the four buttons.
            refreshActionLabels(false);

        }
    }

    /**
     * Moves the line of one action style up or down by one step. Each button gets its own
     * instance, built with a fixed style and direction.
     */
    public class RangeClickListener implements View.OnClickListener {

        /**
         * Shadows the static TaChartFragment.actionType; this listener always works on the style
         * it was built with.
         */
        trendlinechart.ActionStyle actionType;
        boolean increase;
        trendlinechart.TrendLine selectedLine;
        TrendLineView.TrendLine selectedItem;


        public RangeClickListener(trendlinechart.ActionStyle actionType, boolean increase) {
            this.actionType = actionType;
            this.increase = increase;
        }

        @Override
        public void onClick(View v) {


            float range;
            selectedLine = null;
            selectedItem = null;

            // The step size comes from mainChart.getPointSize in crosshair mode and from
            // trendChart.getChangeRatio otherwise, so the two modes can move lines by different
            // amounts.
            if (TrendLineView.showCrosshair) {
                range = mainChart.getPointSize(actionType);
            } else {

                range = trendChart.getChangeRatio(actionType);
            }
            Log.e("dev4", "range" + range);
            // Each case finds the first line whose style matches and shifts it by +range or
            // -range; for example, with range 0.5 and increase false the line moves by -0.5. If no
            // line matches, or the match is hidden or inactive, the method returns before anything
            // is recalculated.
            switch (actionType) {

                case Action_High:

                    // Crosshair lines are matched through getLineType, while trendChart lines
                    // below are matched through getAction.
                    if (TrendLineView.showCrosshair) {
                        for (TrendLineView.TrendLine trendLineOld : mainChart.trendLines)
                            if (trendLineOld.getLineType().equals(trendlinechart.ActionStyle.Action_High)) {
                                selectedItem = trendLineOld;
                                break;
                            }

                        if (selectedItem != null && selectedItem.isVisible()) {
                            if (increase) {
                                mainChart.shiftLine(selectedItem, range);
                            } else {
                                mainChart.shiftLine(selectedItem, -range);
                            }
                        } else {
                            return;
                        }
                    } else {

                        for (trendlinechart.TrendLine trendLineOld : trendChart.lines)
                            if (trendLineOld.getAction().equals(trendlinechart.ActionStyle.Action_High)) {
                                selectedLine = trendLineOld;
                                break;
                            }

                        // For trendChart lines the shift goes through applyRangeChange, and only
                        // when the line reports isActive.
                        if (selectedLine != null && selectedLine.isActive()) {
                            if (increase) {
                                trendChart.applyRangeChange(selectedLine, range);
                            } else {
                                trendChart.applyRangeChange(selectedLine, -range);
                            }
                        } else {
                            return;
                        }
                    }

                    break;

                case Action_More_High:

                    if (TrendLineView.showCrosshair) {

                        for (TrendLineView.TrendLine trendLineOld : mainChart.trendLines)
                            if (trendLineOld.getLineType().equals(trendlinechart.ActionStyle.Action_More_High)) {
                                selectedItem = trendLineOld;
                                break;
                            }
                        if (selectedItem != null && selectedItem.isVisible()) {

                            if (increase) {
                                mainChart.shiftLine(selectedItem, range);
                            } else {
                                mainChart.shiftLine(selectedItem, -range);
                            }
                        } else {
                            return;
                        }
                    } else {
                        for (trendlinechart.TrendLine trendLineOld : trendChart.lines)
                            if (trendLineOld.getAction().equals(trendlinechart.ActionStyle.Action_More_High)) {
                                selectedLine = trendLineOld;
                                break;
                            }
                        if (selectedLine != null && selectedLine.isActive()) {

                            if (increase) {
                                trendChart.applyRangeChange(selectedLine, range);
                            } else {
                                trendChart.applyRangeChange(selectedLine, -range);
                            }
                        } else {
                            return;
                        }
                    }
                    break;

                case Action_Low:
                    if (TrendLineView.showCrosshair) {
                        for (TrendLineView.TrendLine trendLineOld : mainChart.trendLines)
                            if (trendLineOld.getLineType().equals(trendlinechart.ActionStyle.Action_Low)) {
                                selectedItem = trendLineOld;
                                break;
                            }
                        if (selectedItem != null && selectedItem.isVisible()) {
                            if (increase) {
                                mainChart.shiftLine(selectedItem, range);
                            } else {
                                mainChart.shiftLine(selectedItem, -range);
                            }
                        } else {
                            return;
                        }
                    } else {
                        for (trendlinechart.TrendLine trendLineOld : trendChart.lines)
                            if (trendLineOld.getAction().equals(trendlinechart.ActionStyle.Action_Low)) {
                                selectedLine = trendLineOld;
                                break;
                            }
                        if (selectedLine != null && selectedLine.isActive()) {
                            if (increase) {
                                trendChart.applyRangeChange(selectedLine, range);
                            } else {
                                trendChart.applyRangeChange(selectedLine, -range);
                            }
                        } else {
                            return;
                        }
                    }
                    break;

                case Action_More_Low:
                    if (TrendLineView.showCrosshair) {
                        for (TrendLineView.TrendLine trendLineOld : mainChart.trendLines)
                            if (trendLineOld.getLineType().equals(trendlinechart.ActionStyle.Action_More_Low)) {
                                selectedItem = trendLineOld;
                                break;
                            }
                        if (selectedItem != null && selectedItem.isVisible()) {
                            if (increase) {
                                mainChart.shiftLine(selectedItem, range);
                            } else {
                                mainChart.shiftLine(selectedItem, -range);
                            }
                        } else {
                            return;
                        }
                    } else {
                        for (trendlinechart.TrendLine trendLineOld : trendChart.lines)
                            if (trendLineOld.getAction().equals(trendlinechart.ActionStyle.Action_More_Low)) {
                                selectedLine = trendLineOld;
                                break;
                            }
                        if (selectedLine != null && selectedLine.isActive()) {
                            if (increase) {
                                trendChart.applyRangeChange(selectedLine, range);
                            } else {
                                trendChart.applyRangeChange(selectedLine, -range);
                            }
                        } else {
                            return;
                        }
                    }
                    break;
            }

            // Reached only after a successful shift, so the line chosen above is set here.
            if (TrendLineView.showCrosshair) {

                // The last element of the line's values, narrowed to float, is taken as its
                // current price, and priceToY supplies the second argument from the line type.
                applyActionValues((float) selectedItem.getValues()[selectedItem.getValues().length - 1], mainChart.priceToY(selectedItem.getLineType()), selectedItem.getLineType());

            } else {
                // Outside crosshair mode the price comes from projecting the trendChart line and
                // the second value from getChangePercent for its action.
                applyActionValues(trendChart.projectLine(selectedLine), trendChart.getChangePercent(selectedLine.getAction()), selectedLine.getAction());

            }
        }
    }


    /**
     * Preset width and height pairs. Unless Quadetec.isTrendProduct() is true, each pair is raised
     * to at least 6 by 4: SMALLEST(4, 2) becomes 6 by 4, while LARGE(24, 18) stays as given.
     */
    public enum TextSize {

        LARGEST(40, 30), LARGE(24, 18), MEDIUM(14, 10), SMALL(8, 6), SMALLEST(4, 2), Size1(6, 4);

        /**
         * A width or height of zero or below makes the whole call do nothing, so both values stay
         * unchanged.
         */
        public void setSize(float width, float height) {
            // The minimums of 6 and 4 are applied exactly as in the constructor, so a changed size
            // never drops below what construction would allow.
            if (!(width <= 0) && !(height <= 0)) {
                this.width = (Quadetec.isTrendProduct()) ? width : (width > 6) ? width : 6;
                this.height = (Quadetec.isTrendProduct()) ? height : (height > 4) ? height : 4;
            }
        }

        private float width;
        private float height;

        /**
         * Constants are built once, so isTrendProduct() is read when the enum first loads, and the
         * clamping decided then holds for the constructed sizes.
         */
        TextSize(float width, float height) {
            this.width = (Quadetec.isTrendProduct()) ? width : (width > 6) ? width : 6;
            this.height = (Quadetec.isTrendProduct()) ? height : (height > 4) ? height : 4;
        }

    }


}
