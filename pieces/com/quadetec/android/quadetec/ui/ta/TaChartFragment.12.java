/*
 * Drives the drawing, eraser and analysis-tool menus of a technical chart screen and routes chart
 * touches to the drawing layer. The active tool lives in static flags shared with trendlinechart,
 * TrendLineView and MainContentChart. Each new choice first calls resetToolState, then sets
 * lineType or actionMode and switches the main chart into edit mode. The dialogs keep the user's
 * last pick in static indices (channelIndex, scrollY, eraserChoice), which are passed back in when
 * the next dialog is built. The menu groups depend on the product checks in Quadetec and on the
 * chart period, so the group order built for the list must match the position mapping in
 * onChildSelected.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ScreenFragment;
import com.quadetec.android.quadetec.data.market.MarketInfo;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.util.CommodityUpDownView;
import com.quadetec.android.quadetec.ui.util.ExpandableChoiceList;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.Q98ImageButton;
import com.quadetec.android.quadetec.ui.util.Q98ImageMainButton;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.q98.AppRes.ArrayRes;
import com.quadetec.android.q98.AppRes.DimenRes;
import com.quadetec.android.q98.AppRes.DrawableRes;
import com.quadetec.android.q98.AppRes.StringRes;
import com.quadetec.android.q98.AppRes.StyleRes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

/**
 * Most tool state is static, so every instance of this fragment and the chart classes read and
 * write the same values; changing one screen's tool changes it for all of them.
 */
public class TaChartFragment extends ScreenFragment {
    /**
     * Current channel mode, System_Support by default; toggleEraser and ChartTouchListener branch
     * on it, and system-group picks overwrite it through ChannelType.fromIndex.
     */
    public static trendlinechart.ChannelType actionMode = trendlinechart.ChannelType.System_Support;
    /**
     * Set to the child row index when the statistics group is picked, so row 0 means no extra
     * bars.
     */
    public static int extraBars = 0;
    public static int barSpacing = 2;
    /**
     * Must be set before showTrendPowerDialog takes its non-trend path, which calls
     * excludesIntervalStats and isDayBased on it.
     */
    public static com.quadetec.android.quadetec.data.loader.QuoteCache.Period period;
    public static trendlinechart.TrendLineType lineType = trendlinechart.TrendLineType.Trend_Line;
    public static boolean drawEnabled = false;
    public static boolean suppressRedraw = true;
    private static List<com.quadetec.android.quadetec.data.loader.QuoteCache.PriceBar> cachedItems;
    private static SubChart.SubChartSettings firstSubChartBrokerInfo;
    private static SubChart.SubChartSettings secondSubChartBrokerInfo;
    private static SubChart.SubChartSettings subChartLayoutC;
    /**
     * Last row picked in the paint-tool dialog, kept across dialogs and instances; 0 until the
     * first pick.
     */
    private static int channelIndex = 0;
    /**
     * Holds the row picked in the trend-power dialog, stored before the +1 shift applied when the
     * first row is hidden.
     */
    private static int scrollY = 0;
    private final String analyzeTitle;
    final String title;
    TextView dateText;
    TextView footerText;
    TextView amountText;
    private ExpandableChoiceList actionBar;
    public TextView infoText;
    public TextView titleText;
    public MainButton mainButton;
    public Q98ImageMainButton mainImageButton;
    public ImageView portfolioIcon;
    public ImageView actionIcon;
    public MainButton mainButtonD;
    public MainButton mainButtonC;
    public MainContentChart mainChart;
    CommodityUpDownView upDownView;
    public LinearLayout actionPlainLlBtns;
    public ChartScrollView chartScroll;
    public CrossInfoView crossInfo;
    public boolean chartReady;
    private com.quadetec.android.quadetec.data.cache.PortfolioEntry currentStock;
    public boolean pendingRedraw;
    public boolean barCountChanged;
    TabFragment tabFragment;
    public SubChart lowerSubChart;
    public SubChart subChart2;
    public trendlinechart trendChart;
    Activity hostActivity;
    ImageButton deleteButton;
    ImageButton clearButton;
    boolean needsRedraw;
    private View.OnClickListener clickListener;
    private String[] analyzeItemNames;
    /**
     * Holds the dialog most recently built by showPaintToolDialog or showTrendPowerDialog, so
     * their click listeners can dismiss it.
     */
    androidx.appcompat.app.d alertDialog;
    MainButton buttonTwo;
    MainButton buttonThree;
    TextView titleText2;
    com.quadetec.android.quadetec.data.commodity.CommodityRepository commodity;
    Q98ImageButton buttonA;
    Q98ImageButton buttonB;
    Q98ImageButton buttonF;
    Q98ImageButton buttonG;
    Q98ImageButton buttonH;
    /**
     * Group names, labels and per-group item arrays are rebuilt on every non-trend call to
     * showTrendPowerDialog.
     */
    List<Map<String, String>> groupNameMaps;
    String[] labels;
    String[][] analyzeGroupItems;
    /**
     * Last row picked in the eraser chooser; it is also the index the switch in toggleEraser acts
     * on.
     */
    static int eraserChoice;
    TextView addPortfolioTextLand;
    LinearLayout toolbarLayout;
    LinearLayout compactToolbar;

    public SubChart getSecondaryChart() {
        return lowerSubChart;
    }


    /**
     * Each static getter returns a class-wide settings field: C gives firstSubChartBrokerInfo, D
     * gives secondSubChartBrokerInfo and E gives subChartLayoutC.
     */
    public static SubChart.SubChartSettings getSubChartStyleC() {
        return firstSubChartBrokerInfo;
    }

    public static SubChart.SubChartSettings getSubChartStyleD() {
        return secondSubChartBrokerInfo;
    }

    public static SubChart.SubChartSettings getSubChartStyleE() {
        return subChartLayoutC;
    }

    public com.quadetec.android.quadetec.data.cache.PortfolioEntry getCommodity() {
        return currentStock;
    }

    /**
     * Clears the alternate drawing mode and unselects the delete and A buttons inside a block
     * handed to runOnUi, so the flag and the button states change together.
     */
    public void resetSelection() {
        runOnUi(new Runnable() {
            public void run() {
                trendlinechart.altDrawMode = false;
                deleteButton.setSelected(false);
                buttonA.setSelected(false);
            }
        });
    }

    /**
     * On the trend product the eraser clears the drawing at once; on other products it opens a
     * chooser whose second option runs nearly the same clearing steps.
     */
    public void toggleEraser() {
        if (Quadetec.isTrendProduct()) {
            hideForecastInfo();
            disableForecastMode();

            // While portfolio selection is locked, only inactive power lines are cleared and edit
            // mode is turned off; otherwise every line is reset.
            if (TabFragment.portfolioSelectionLocked) {
                trendChart.clearInactivePower();
                mainChart.setEditMode(false);
            } else {
                trendChart.resetAll();
            }

            // Anchors, the drawing state and auto-support are cleared in both branches, so the
            // next tap starts a fresh line.
            trendChart.anchorList.clear();
            mainChart.resetDrawing();
            trendlinechart.autoSupport = false;

            // Outside full screen, only the completed flag is dropped; in full screen, lines are
            // saved for the plan, the plan is ended and alternate drawing mode is turned on.
            if (!TabFragment.chartFullScreen) {
                trendlinechart.completed = false;
            } else {
                trendChart.saveLinesForPlan();

                MainContentChart.planActive = false;

                // For the two support-style modes, the view is forced to 100 bars and bar sizing
                // is recomputed from the scroll view width.
                if (actionMode == trendlinechart.ChannelType.System_Support || actionMode == trendlinechart.ChannelType.SetHighLowPoint) {
                    trendlinechart.editing2 = true;
                    TabFragment.barCount = 100;
                    // Both sizes come from the chart width split over 100 bars; an 800 px wide
                    // scroll view gives 8 and 6.
                    applyTextSize(TextSize.Size1, chartScroll.getWidth() / 100f, chartScroll.getWidth() / 100f - 2f);
                    setActionPlanEnabled(TextSize.Size1, true);
                    barCountChanged = false;
                    needsRedraw = true;
                    mainChart.setOffset(0.0F, 0.0F);
                }

                // With no channel mode and a trend or parallel line tool, the line is reopened so
                // it can be drawn again.
                if (actionMode == trendlinechart.ChannelType.NONE && (lineType.equals(trendlinechart.TrendLineType.Trend_Line) || lineType.equals(trendlinechart.TrendLineType.Parallel_Line))) {
                    trendlinechart.completed = false;
                }

                // With altDrawMode on, ChartTouchListener passes touches to trendChart.handleTouch
                // instead of letting them through.
                trendlinechart.altDrawMode = true;
                setActionButtonsEnabled(false);
            }

            // Each button's selected state is copied from the flags just set, so the toolbar
            // matches the drawing mode; the B button is dimmed to alpha 150.
            buttonB.setAlpha(150);
            deleteButton.setSelected(trendlinechart.altDrawMode);
            clearButton.setSelected(trendlinechart.autoSupport);
            buttonB.setSelected(trendlinechart.autoSupport);
            buttonA.setSelected(trendlinechart.altDrawMode);
            tabFragment.chartNextButton.setSelected(trendlinechart.autoSupport);
            mainChart.invalidate();
        } else {
            int arrayId = (Quadetec.isTrendProduct()) ? ArrayRes.easer_tool_action : ArrayRes.easer_tool;

            // Opens a chooser whose starting row is the last eraser choice; the extra listener
            // runs on cancel, refreshing the chart and turning auto-support off.
            new AlertDialogHelper(hostActivity).showChoiceDialogWithCancel(getResources().getStringArray(arrayId), eraserChoice, getResources().getString(StringRes.eraser), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    eraserChoice = which;

                    // Case 0 turns on auto-support and brightens the B button, case 1 clears the
                    // drawing and case 2 asks before saving lines; any other index changes no
                    // state here.
                    switch (eraserChoice) {
                        case 0:
                            trendlinechart.autoSupport = true;
                            buttonB.setAlpha(250);
                            break;

                        // Same clearing steps as the trend-product path, but in full screen this
                        // case neither forces the 100-bar view nor disables the action buttons.
                        case 1:
                            if (TabFragment.portfolioSelectionLocked) {
                                trendChart.clearInactivePower();
                                mainChart.setEditMode(false);
                            } else {
                                trendChart.resetAll();
                            }

                            trendChart.anchorList.clear();
                            mainChart.resetDrawing();
                            trendlinechart.autoSupport = false;

                            if (!TabFragment.chartFullScreen) {
                                trendlinechart.completed = false;
                            } else {
                                trendChart.saveLinesForPlan();

                                MainContentChart.planActive = false;

                                if (actionMode == trendlinechart.ChannelType.System_Support || actionMode == trendlinechart.ChannelType.SetHighLowPoint) {
                                    trendlinechart.editing2 = true;
                                }

                                if (actionMode == trendlinechart.ChannelType.NONE && (lineType
                                        .equals(trendlinechart.TrendLineType.Trend_Line) || lineType.equals(trendlinechart.TrendLineType.Parallel_Line))) {
                                    trendlinechart.completed = false;
                                }

                                trendlinechart.altDrawMode = true;
                            }

                            buttonB.setAlpha(150);
                            deleteButton.setSelected(trendlinechart.altDrawMode);
                            clearButton.setSelected(trendlinechart.autoSupport);
                            buttonB.setSelected(trendlinechart.autoSupport);
                            buttonA.setSelected(trendlinechart.altDrawMode);
                            tabFragment.chartNextButton.setSelected(trendlinechart.autoSupport);
                            mainChart.invalidate();
                            break;

                        // Lines are saved only if the user confirms in this second dialog; the
                        // negative button just closes it.
                        case 2:
                            (new StyledAlertDialogBuilder(hostActivity)).setTitle(StringRes.paint_analyze).setMessage(StringRes.paint_analyze_save)
                                    .setNegativeButton(StringRes.cancal_btn, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).setPositiveButton(StringRes.ok_btn, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    trendChart.saveLines();
                                }
                            }).show();
                            break;
                    }

                    // Runs after every choice, so the chooser closes while the save confirmation
                    // from case 2 is still open.
                    TrendLineView.autoScale = false;
                    dialog.dismiss();
                }
            }, new DialogInterface.OnClickListener() {
                // On cancel, the chart is refreshed and auto-support is turned off, whatever was
                // picked earlier.
                public void onClick(DialogInterface dialogInterface, int i) {
                    trendChart.refresh();
                    trendlinechart.autoSupport = false;
                }
            });
        }
    }

    /**
     * Lists the paint tools flatly, with the row index mapped straight to a TrendLineType through
     * fromIndex.
     */
    public void showPaintToolDialog() {
        String[] strArray = this.getResources().getStringArray(ArrayRes.paint_tool);

        this.alertDialog = (new AlertDialogHelper(this.hostActivity)).createSingleChoiceDialog(strArray, channelIndex, this.getResources().getString(StringRes.select_pain_tool), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int index) {
                channelIndex = index;
                // The shared flags are cleared before the new line type is set, so state left by
                // the previous tool does not carry over.
                TaChartFragment.this.resetToolState();
                lineType = trendlinechart.TrendLineType.fromIndex(index);
                mainChart.setEditMode(true);
                updateChartWidths();
                alertDialog.dismiss();
            }
        });
        this.alertDialog.show();
    }

    /**
     * On the trend product this builds a single-choice dialog with an eraser button in its title;
     * on other products it builds a grouped analysis menu, or falls back to the flat paint-tool
     * dialog.
     */
    public void showTrendPowerDialog() {
        if (Quadetec.isTrendProduct()) {
            String[] items = this.getResources().getStringArray(ArrayRes.trendpower_paint_tool);
            // When buttons are highlighted, the first row is dropped from the list, and the click
            // handler adds 1 back so indices still match the full list.
            if (TabFragment.buttonsHighlighted) {
                items = Arrays.copyOfRange(items, 1, items.length);
            }

            ViewGroup titleLayout = createTitleLayout();
            this.alertDialog = (new StyledAlertDialogBuilder(this.hostActivity, StyleRes.BaseDialogTheme)).setCustomTitle(titleLayout).setSingleChoiceItems(items, scrollY, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    scrollY = which;
                    if (TabFragment.buttonsHighlighted) {
                        which++;
                    }
                    TrendLineView.autoScale = false;
                    TaChartFragment.this.resetToolState();
                    TaChartFragment.this.hideForecastInfo();
                    TaChartFragment.this.disableForecastMode();
                    // Row 0 clears all lines and gains, marks the tool completed, unselects the
                    // tool icons and sets actionMode to ChannelType.fromIndex(0) with edit mode
                    // off.
                    if (which == 0) {
                        trendlinechart.completed = true;
                        trendChart.resetAll();
                        trendChart.gainList.clear();
                        chartReady = true;
                        if (tabFragment.trendToolIcon != null) {
                            tabFragment.trendToolIcon.setSelected(false);
                        }

                        if (actionIcon != null) {
                            actionIcon.setSelected(false);
                        }

                        actionMode = trendlinechart.ChannelType.fromIndex(which);
                        mainChart.setEditMode(false);
                        mainChart.invalidate();
                        trendChart.refresh();
                    } else {
                        trendlinechart.TrendLineType selectedType;
                        // Rows map to line types: 1 gives Parallel_Line, 2 gives Trend_Line and
                        // anything higher gives Last_Record. With the first row hidden, tapping
                        // the top shown row gives which 1, so Parallel_Line.
                        if (which == 1) {
                            selectedType = trendlinechart.TrendLineType.Parallel_Line;
                        } else if (which == 2) {
                            selectedType = trendlinechart.TrendLineType.Trend_Line;
                        } else {
                            selectedType = trendlinechart.TrendLineType.Last_Record;
                        }

                        // The type goes back through fromIndex using its own ordinal before other
                        // non-power lines are cleared from the chart.
                        lineType = trendlinechart.TrendLineType.fromIndex(selectedType.ordinal());
                        mainChart.setEditMode(true);
                        trendChart.clearNonPowerLines();
                        trendChart.invalidate();
                        // Last_Record reloads saved lines, forces a redraw and clears any
                        // selection.
                        if (lineType == trendlinechart.TrendLineType.Last_Record) {
                            trendlinechart.forceRedraw = true;
                            trendChart.loadLines();
                            trendChart.clearSelection();
                        }
                    }

                    updateChartWidths();
                    alertDialog.dismiss();
                }
            }).setPositiveButton(StringRes.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                // The positive button is labelled as cancel and turns off alternate drawing mode,
                // dimming the buttons that track it.
                public void onClick(DialogInterface dialog, int which) {
                    trendlinechart.altDrawMode = false;
                    buttonA.setSelected(trendlinechart.altDrawMode);
                    TaChartFragment.this.updateButtonAlpha(trendlinechart.altDrawMode);
                    alertDialog.dismiss();
                }
            }).show();
            // An eraser button is built here and placed in the dialog's custom title layout.
            MainButton eraserButton = new MainButton(this.hostActivity);
            eraserButton.setText(StringRes.eraser);
            eraserButton.setBackgroundResource(DrawableRes.earlylearner_function_btn_lightblue);
            eraserButton.setTextSize(0, this.getResources().getDimension(DimenRes.q98_text_size));
            eraserButton.setTextColor(-16777216);
            android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(-2, -2);
            params.addRule(11, -1);
            params.addRule(15, -1);
            eraserButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The button cycles state: from alternate drawing it switches to auto-support
                    // erasing; from auto-support it turns that off; from neither it turns
                    // auto-support on.
                    if (trendlinechart.altDrawMode) {
                        trendlinechart.autoSupport = true;
                        trendlinechart.completed = false;
                        trendlinechart.altDrawMode = false;
                        boolean hasOtherLine = false;

                        trendlinechart.TrendLine line;
                        // The scan stops at the first line that is not a TrendPower line, and edit
                        // mode stays on only if such a line exists.
                        for (Iterator<trendlinechart.TrendLine> iterator = trendChart.lines.iterator(); iterator.hasNext(); ) {
                            line = iterator.next();
                            Log.e("dev", "line" + line.getLineType());
                            if (!line.getLineType().equals(trendlinechart.TrendLineType.TrendPower_Line)) {
                                hasOtherLine = true;
                                break;
                            }
                        }

                        if (!hasOtherLine) {
                            mainChart.setEditMode(false);
                        } else {
                            mainChart.setEditMode(true);
                        }

                        TaChartFragment.this.updateChartWidths();
                        trendChart.refresh();
                        // Except on the Q98F product, the eraser action in toggleEraser runs after
                        // the mode change.
                        if (!Quadetec.isQ98FProduct()) {
                            TaChartFragment.this.toggleEraser();
                        }
                    } else if (trendlinechart.autoSupport) {
                        trendlinechart.autoSupport = false;
                    } else {
                        trendlinechart.autoSupport = true;
                        if (!Quadetec.isQ98FProduct()) {
                            TaChartFragment.this.toggleEraser();
                        }
                    }

                    // Button states are copied from the flags, the crosshair info is hidden and
                    // the dialog is dismissed on every path.
                    clearButton.setSelected(trendlinechart.autoSupport);
                    deleteButton.setSelected(trendlinechart.altDrawMode);
                    TaChartFragment.this.updateButtonAlpha(trendlinechart.altDrawMode);
                    TaChartFragment.this.hideCrossInfo();
                    alertDialog.dismiss();
                }
            });
            titleLayout.addView(eraserButton, params);
        } else {
            // Non-trend path: picks the group labels from product and period, then the item arrays
            // that fill those groups.
            this.groupNameMaps = new ArrayList();
            List childGroups = new ArrayList();
            // Weekly and monthly charts on the S, A and standard products use the newer weekly
            // labels; other non-daily charts and the listed product families use the older weekly
            // set.
            if ((Quadetec.isQ98SProduct() || Quadetec.isQ98AProduct() || Quadetec.isStandardProduct()) && (period == com.quadetec.android.quadetec.data.loader.QuoteCache.Period.WEEKLY || period == com.quadetec.android.quadetec.data.loader.QuoteCache.Period.MONTHLY)) {
                this.labels = this.getResources().getStringArray(ArrayRes.analyze_tool_group_week_new);
            } else if (period != com.quadetec.android.quadetec.data.loader.QuoteCache.Period.DAILY && !Quadetec.isTrendProduct() || Quadetec.isWarrantProduct() || Quadetec.isPatternTraderFamily() || Quadetec.isQ98FProduct() || Quadetec.isStrategyProduct()) {
                this.labels = this.getResources().getStringArray(ArrayRes.analyze_tool_group_week);
            } else if ((Quadetec.isQ98SProduct() || Quadetec.isQ98AProduct() || Quadetec.isStandardProduct()) && !period.excludesIntervalStats()) {
                this.labels = this.getResources().getStringArray(ArrayRes.analyze_tool_group);
            } else if (TabFragment.buttonsHighlighted) {
                this.showPaintToolDialog();
                return;
            } else {
                this.labels = this.getResources().getStringArray(ArrayRes.analyze_tool_group_trendpower_ta);
            }

            if (Quadetec.isTrendProduct()) {
                this.analyzeGroupItems = new String[][]{this.getResources().getStringArray(ArrayRes.system_set), this.getResources().getStringArray(ArrayRes.paint_tool)};
            } else if ((!Quadetec.isQ98SProduct() && !Quadetec.isQ98AProduct() && !Quadetec.isStandardProduct()) || period.excludesIntervalStats()) {
                this.analyzeGroupItems = new String[][]{this.getResources().getStringArray(ArrayRes.paint_tool), this.getResources().getStringArray(ArrayRes.alert_group), this.getResources().getStringArray(ArrayRes.system_set), this.getResources().getStringArray(ArrayRes.tech_indicator)};
            } else if (commodity.getMarket() == MarketInfo.SecurityType.Future) {
                // Futures use the day or week statistics set depending on whether the period is
                // day based.
                if (period.isDayBased()) {
                    this.analyzeGroupItems = new String[][]{this.getResources().getStringArray(ArrayRes.interval_statistics_future_day), this.getResources().getStringArray(ArrayRes.paint_tool), this.getResources().getStringArray(ArrayRes.alert_group), this.getResources().getStringArray(ArrayRes.system_set), this.getResources().getStringArray(ArrayRes.tech_indicator)};
                } else {
                    this.analyzeGroupItems = new String[][]{this.getResources().getStringArray(ArrayRes.interval_statistics_future_week), this.getResources().getStringArray(ArrayRes.paint_tool), this.getResources().getStringArray(ArrayRes.alert_group), this.getResources().getStringArray(ArrayRes.system_set), this.getResources().getStringArray(ArrayRes.tech_indicator)};
                }
            } else {
                this.analyzeGroupItems = new String[][]{this.getResources().getStringArray(ArrayRes.interval_statistics), this.getResources().getStringArray(ArrayRes.paint_tool), this.getResources().getStringArray(ArrayRes.alert_group), this.getResources().getStringArray(ArrayRes.system_set), this.getResources().getStringArray(ArrayRes.tech_indicator)};
            }

            // Each label becomes a name map, but a child list is added only when a matching item
            // array exists, so extra labels get no child entry.
            for(int groupIndex = 0; groupIndex < this.labels.length; ++groupIndex) {
                this.groupNameMaps.add(Collections.singletonMap("NAME", this.labels[groupIndex]));
                ArrayList children = new ArrayList();
                if (groupIndex < this.analyzeGroupItems.length) {
                    String[] groupItems = this.analyzeGroupItems[groupIndex];
                    int itemCount = groupItems.length;

                    for(int itemIndex = 0; itemIndex < itemCount; ++itemIndex) {
                        String item = groupItems[itemIndex];
                        children.add(Collections.singletonMap("NAME", item));
                    }

                    childGroups.add(children);
                }
            }

            this.actionBar = new ExpandableChoiceList(this.hostActivity, this.getResources().getString(StringRes.select_analyze_tool));
            // The list is filled from the label and item arrays directly.
            this.actionBar.setData(this.labels, this.analyzeGroupItems);
            this.actionBar.setOnActionListener(new ExpandableChoiceList.ChoiceListener() {
                // Expanding a group calls selectGroupItem with its position; collapsing does
                // nothing.
                public void onGroupExpanded(ExpandableListView v, int groupPosition) {
                    TaChartFragment.this.selectGroupItem(groupPosition);
                }

                public void onGroupCollapsed(ExpandableListView v, int groupPosition) {
                }

                public void onChildSelected(ExpandableListView v, int groupPosition, int childPosition) {
                    // The child's packed position is turned into a flat list index so that row
                    // shows as checked.
                    v.setItemChecked(v.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition)), true);
                    // Group positions depend on which groups the product shows.
                    int statisticsGroup = 5;
                    int alertGroup = 3;
                    int systemGroup = 2;
                    int paintGroup = 0;
                    int indicatorGroup;
                    if (Quadetec.isTrendProduct()) {
                        indicatorGroup = 2;
                        systemGroup = 0;
                        paintGroup = 1;
                    } else if ((!Quadetec.isQ98SProduct() && !Quadetec.isQ98AProduct() && !Quadetec.isStandardProduct()) || TaChartFragment.period.excludesIntervalStats()) {
                        indicatorGroup = 3;
                        alertGroup = 1;
                    } else {
                        indicatorGroup = 4;
                        statisticsGroup = 0;
                        alertGroup = 2;
                        systemGroup = 3;
                        paintGroup = 1;
                    }

                    // The statistics pick stores the row as extraBars and switches the line type
                    // to Square after the widths are updated.
                    if (groupPosition == statisticsGroup) {
                        extraBars = childPosition;
                        TaChartFragment.this.resetToolState();
                        TaChartFragment.this.updateChartWidths();
                        lineType = trendlinechart.TrendLineType.fromIndex(trendlinechart.TrendLineType.Square.ordinal());
                    }

                    // This chain is separate from the statistics check, and since the group
                    // positions differ, each pick enters one branch at most.
                    if (groupPosition == paintGroup) {
                        TaChartFragment.this.resetToolState();
                        lineType = trendlinechart.TrendLineType.fromIndex(childPosition);
                        mainChart.setEditMode(true);
                        TaChartFragment.this.updateChartWidths();
                        if (lineType == trendlinechart.TrendLineType.Last_Record) {
                            trendChart.loadLines();
                            trendlinechart.forceRedraw = true;
                        }
                    } else if (groupPosition == alertGroup) {
                        TaChartFragment.this.resetToolState();
                        trendlinechart.confirmed = true;
                        trendChart.refresh();
                    } else if (groupPosition == systemGroup) {
                        TaChartFragment.this.resetToolState();
                        trendlinechart.completed = true;
                        trendChart.resetAll();
                        trendChart.gainList.clear();
                        actionMode = trendlinechart.ChannelType.fromIndex(childPosition);
                        mainChart.setEditMode(true);
                        TaChartFragment.this.updateChartWidths();
                        mainChart.invalidate();
                        trendChart.refresh();
                    } else if (groupPosition == indicatorGroup) {
                        TaChartFragment.this.resetToolState();
                        trendlinechart.changed = true;
                        MainContentChart.indicatorMode = true;
                        mainChart.setEditMode(true);
                        TaChartFragment.this.updateChartWidths();
                        trendChart.resetAll();
                        // The child row indexes IndicatorType values directly; the indicator is
                        // shown and the layout refreshed only when addIndicator returns true.
                        if (mainChart.addIndicator(TrendLineView.IndicatorType.values()[childPosition])) {
                            mainChart.setIndicatorVisible(true);
                            mainChart.refreshIndicators();
                            mainChart.updateLayout();
                        }
                    }

                }
            });
            this.actionBar.show();
        }

    }

    /**
     * Full alpha 255 when enabled and 150 when not, applied to the previous-chart button and
     * button A; either one may be null and is then skipped.
     */
    public void updateButtonAlpha(boolean enabled) {
        if (enabled) {
            if (tabFragment.chartPrevButton != null) {
                tabFragment.chartPrevButton.setAlpha(255);
            }

            if (buttonA != null) {
                buttonA.setAlpha(255);
            }
        } else {
            if (tabFragment.chartPrevButton != null) {
                tabFragment.chartPrevButton.setAlpha(150);
            }

            if (buttonA != null) {
                buttonA.setAlpha(150);
            }
        }

    }

    /**
     * Clears the shared tool flags before every new tool choice and leaves inRange true.
     */
    public static void resetToolState() {
        TrendLineView.autoScale = false;
        trendlinechart.confirmed = false;
        trendlinechart.completed = false;
        TrendLineView.showCrosshair = false;
        trendlinechart.changed = false;
        trendlinechart.autoUpdate = false;
        trendlinechart.forceRedraw = false;
        trendlinechart.inRange = true;
    }

    /**
     * Before closing the host activity, lines are pushed out: when the crosshair is shown, each
     * drawn line is updated; otherwise each TrendPower line is applied to alerts with the negation
     * of its locked state.
     */
    public class ExitClickListener implements View.OnClickListener {
        public void onClick(View view) {
            if (TrendLineView.showCrosshair) {
                Iterator<TrendLineView.DrawnLine> drawnIterator = mainChart.drawnLines.iterator();

                while(drawnIterator.hasNext()) {
                    TrendLineView.DrawnLine drawnLine = drawnIterator.next();
                    mainChart.updateLine(drawnLine, true, 0.0D, 1);
                }
            } else {
                Iterator<trendlinechart.TrendLine> lineIterator = trendChart.lines.iterator();

                while(lineIterator.hasNext()) {
                    trendlinechart.TrendLine line = lineIterator.next();
                    if (line.getLineType().equals(trendlinechart.TrendLineType.TrendPower_Line)) {
                        trendChart.applyLineToAlert(line, !line.isLocked());
                    }
                }
            }

            hostActivity.finish();
        }
    }

    /**
     * Turns off haptic feedback on the view and returns true, so the long press counts as handled.
     */
    public class NoHapticLongClickListener implements View.OnLongClickListener {
        public boolean onLongClick(View view) {
            view.setHapticFeedbackEnabled(false);
            view.getId();
            return true;
        }
    }

    /**
     * Returning false lets the touch pass on; returning true means trendChart.handleTouch consumed
     * it.
     */
    public class ChartTouchListener implements View.OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
            // In a locked, completed System_Support session in alternate mode, the first touch
            // only clears both flags and passes through, so later touches reach handleTouch only
            // if auto-support is on.
            if (TabFragment.portfolioSelectionLocked && trendlinechart.altDrawMode && trendlinechart.completed && actionMode == trendlinechart.ChannelType.System_Support) {
                trendlinechart.altDrawMode = false;
                trendlinechart.completed = false;
                return false;
            } else {
                if (!trendlinechart.altDrawMode && !trendlinechart.autoSupport) {
                    return false;
                }

                trendChart.handleTouch(event);
            }

            return true;
        }
    }

    /**
     * Each size is a width and height pair. Outside the trend product, values below 6 by 4 are
     * raised to that floor, so SMALLEST (4, 2) becomes (6, 4) while LARGE stays (24, 18).
     */
    public static enum TextSize {
        LARGEST(40.0F, 30.0F),
        LARGE(24.0F, 18.0F),
        MEDIUM(14.0F, 10.0F),
        SMALL(8.0F, 6.0F),
        SMALLEST(4.0F, 2.0F),
        Size1(6.0F, 4.0F),
        ;

        private float width;
        private float height;

        private TextSize(float width, float height) {
            this.width = Quadetec.isTrendProduct() || width > 6.0F ? width : 6.0F;
            this.height = Quadetec.isTrendProduct() || height > 4.0F ? height : 4.0F;
        }

        /**
         * Non-positive inputs leave the size unchanged. Since this changes the enum constant
         * itself, the new size applies wherever that constant is used.
         */
        public void setSize(float width, float height) {
            if (!(width <= 0.0F) && !(height <= 0.0F)) {
                this.width = !Quadetec.isTrendProduct() && !(width > 6.0F) ? 6.0F : width;
                this.height = !Quadetec.isTrendProduct() && !(height > 4.0F) ? 4.0F : height;
            }

        }
    }

    /**
     * Runs clearRunnable only while this task is still pendingTask, so a task that has been
     * replaced has no effect when it fires.
     */
    private class RefreshTask extends TimerTask {
        public void run() {
            if (pendingTask == this) {
                runOnUi(clearRunnable);
            }

        }
    }

    /**
     * Posts the redraw only while pendingRedraw is set when the timer fires.
     */
    private class RedrawTask extends TimerTask {
        public void run() {
            if (pendingRedraw) {
                runOnUi(redrawRunnable);
            }

        }
    }
}
