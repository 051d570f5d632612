/*
 * Draws the value-axis labels beside a chart: one column of value labels with tick marks for the
 * main instrument and, in compare mode, a second column for a compared instrument. bind must run
 * first, because it looks up every sibling view through the host fragment, and until then chart is
 * null so measuring and layoutValues do nothing. On each measure pass, layoutValues sets the
 * labels' vertical top margins from the spacer, date and sub-view heights, and fitRow then sizes
 * the label text to the available width. setValueLabels and setCompareLabels fill the label texts
 * from a min–max range. A click opens an expandable menu whose choices change the chart style or
 * indicator, with behavior gated by static flags on TabFragment.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.commodity.Sector;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.chart.Chart;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.util.ExpandableChoiceList;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.SmallButton;
import com.quadetec.android.q98.AppResources.ArrayRes;
import com.quadetec.android.q98.AppResources.ColorRes;
import com.quadetec.android.q98.AppResources.DimenRes;
import com.quadetec.android.q98.AppResources.DrawableRes;
import com.quadetec.android.q98.AppResources.IdRes;
import com.quadetec.android.q98.AppResources.LayoutRes;

public class MainValueView extends RelativeLayout {
    /**
     * Highest label index: each label array holds valueMaxIndex + 1 entries, where index 0 is the
     * bottom (minimum) label and valueMaxIndex is the top (maximum) label.
     */
    public static final int valueMaxIndex = TrendLineView.barSpacing;
    /**
     * Static and shared by every instance; the compare layout and compare name are used only when
     * this is 1 and TabFragment.buttonsHighlighted is set.
     */
    public static int valueMode = 0;
    ExpandableChoiceList expandableList;
    String[] groupNames;
    String[][] indicatorGroups;
    private TaChartFragment host;
    private MainContentChart chart;
    private View spacerView;
    private View valueLayoutView;
    private View subView1;
    private View subView2;
    private View subView0;
    private View dateView;
    /**
     * bind fills slots 0 to 6 from the layout, and resetColors walks the same seven slots.
     */
    public TextView[] valueTexts = new TextView[valueMaxIndex + 1];
    public TextView[] cmpValueTexts = new TextView[valueMaxIndex + 1];
    SmallButton nameButton;
    SmallButton cmpNameButton;
    /**
     * Tick marks beside each main label. resetColors sets them GONE, and setValueLabels switches
     * them between INVISIBLE and VISIBLE.
     */
    private final View[] markViews = new View[valueMaxIndex + 1];
    /** The labels' own text size, which fitRow shrinks from. */
    private float labelTextSize;
    private MainValueView valueView;
    /**
     * Inflated on the first showMenu call and reused by every later menu.
     */
    private View headerView;

    public MainValueView(Context context) {
        super(context);
    }

    public MainValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainValueView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Wires this view to the host's layout by looking up views by id, so it must run before any
     * layout, label or menu call. It then applies product-specific colors, initializes the chart
     * and installs the click listener that opens the menu.
     */
    public void bind(TaChartFragment host) {
        this.host = host;
        chart = (MainContentChart) host.findChildView(IdRes.mainChart);
        valueView = (MainValueView) host.findChildView(IdRes.mainValueView);
        spacerView = host.findChildView(IdRes.mainValueSpacer);
        valueLayoutView = host.findChildView(IdRes.valueLayout);
        subView1 = host.findChildView(IdRes.subValueView1);
        subView2 = host.findChildView(IdRes.subValueView2);
        subView0 = host.findChildView(IdRes.subValueView0);
        dateView = host.findChildView(IdRes.dateView);
        nameButton = (SmallButton) host.findChildView(IdRes.mainValue_name);

        valueTexts[0] = (TextView) host.findChildView(IdRes.mainValueText1);
        valueTexts[1] = (TextView) host.findChildView(IdRes.mainValueText2);
        valueTexts[2] = (TextView) host.findChildView(IdRes.mainValueText3);
        valueTexts[3] = (TextView) host.findChildView(IdRes.mainValueText4);
        valueTexts[4] = (TextView) host.findChildView(IdRes.mainValueText5);
        valueTexts[5] = (TextView) host.findChildView(IdRes.mainValueText6);
        valueTexts[6] = (TextView) host.findChildView(IdRes.mainValueText7);

        cmpNameButton = (SmallButton) host.findChildView(IdRes.mainValue_cmpname);
        cmpValueTexts[0] = (TextView) host.findChildView(IdRes.mainValueCmpText1);
        cmpValueTexts[1] = (TextView) host.findChildView(IdRes.mainValueCmpText2);
        cmpValueTexts[2] = (TextView) host.findChildView(IdRes.mainValueCmpText3);
        cmpValueTexts[3] = (TextView) host.findChildView(IdRes.mainValueCmpText4);
        cmpValueTexts[4] = (TextView) host.findChildView(IdRes.mainValueCmpText5);
        cmpValueTexts[5] = (TextView) host.findChildView(IdRes.mainValueCmpText6);
        cmpValueTexts[6] = (TextView) host.findChildView(IdRes.mainValueCmpText7);
        if (Quadetec.isEarlyLearnerProduct() || Quadetec.isTrendProduct()) {
            nameButton.setBackgroundColor(getResources().getColor(ColorRes.earlyLearner_smallButton));
            cmpNameButton.setBackgroundColor(getResources().getColor(ColorRes.earlyLearner_smallButton));
        }

        markViews[0] = host.findChildView(IdRes.mainValueMark1);
        markViews[1] = host.findChildView(IdRes.mainValueMark2);
        markViews[2] = host.findChildView(IdRes.mainValueMark3);
        markViews[3] = host.findChildView(IdRes.mainValueMark4);
        markViews[4] = host.findChildView(IdRes.mainValueMark5);
        markViews[5] = host.findChildView(IdRes.mainValueMark6);
        markViews[6] = host.findChildView(IdRes.mainValueMark7);

        // The trend product drops this view's own background and resets the label colors for the
        // current day/night flag.
        if (Quadetec.isTrendProduct()) {
            valueView.setBackgroundColor(Color.TRANSPARENT);
            resetColors();
        }
        chart.initChart();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the host is a FragmentTabActivity and isQ98FProduct is false, the menu is
                // suppressed while a block flag is set (except in the trend product) or while mark
                // mode is on. In every case, it opens only when the buttons are not highlighted.
                if (!Quadetec.isQ98FProduct() && host.hostActivity instanceof FragmentTabActivity) {
                    if ((TabFragment.blockFlagB || TabFragment.blockFlagA) && !Quadetec.isTrendProduct()) {
                        return;
                    }

                    if (TabFragment.showMark) {
                        return;
                    }

                    if (!TabFragment.buttonsHighlighted) {
                        showMenu();
                    }
                } else {
                    if (!TabFragment.buttonsHighlighted) {
                        showMenu();
                    }
                }
            }
        });
    }

    /**
     * Hides all seven marks. Text is white when TabFragment.dayNightFlag is set (onDraw then
     * paints a black fill for the trend product) and black otherwise.
     */
    public void resetColors() {
        for (int i = 0; i <= 6; i++) {
            markViews[i].setVisibility(View.GONE);
            if (TabFragment.dayNightFlag) {
                valueTexts[i].setTextColor(Color.WHITE);
                cmpValueTexts[i].setTextColor(Color.WHITE);
            } else {
                valueTexts[i].setTextColor(Color.BLACK);
                cmpValueTexts[i].setTextColor(Color.BLACK);
            }
        }
    }

    public void settypename(String s) {
        nameButton.setText(s);
    }

    /**
     * This view, the spacer and the date view are anchored together so they stay bottom-aligned as
     * a unit. The params are edited in place, hence requestLayout.
     */
    public void alignToBottom() {
        ((RelativeLayout.LayoutParams) getLayoutParams()).addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        ((RelativeLayout.LayoutParams) spacerView.getLayoutParams()).addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        ((RelativeLayout.LayoutParams) dateView.getLayoutParams()).addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        requestLayout();
    }

    /**
     * Only this view's rule is checked. The spacer and date view are cleared along with it because
     * alignToBottom always sets all three together. If the rule is not set, nothing changes and no
     * relayout is requested.
     */
    public void removeBottomAlignment() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        if (layoutParams.getRules()[ALIGN_PARENT_BOTTOM] != 0) {
            layoutParams.addRule(ALIGN_PARENT_BOTTOM, 0);
            ((RelativeLayout.LayoutParams) spacerView.getLayoutParams()).addRule(ALIGN_PARENT_BOTTOM, 0);
            ((RelativeLayout.LayoutParams) dateView.getLayoutParams()).addRule(ALIGN_PARENT_BOTTOM, 0);
            requestLayout();
        }
    }

    /**
     * Does nothing before bind. The group names and indicator lists are reloaded from resources on
     * every call, and the growth indicator list is used when hasChannelFooter is true.
     */
    public void showMenu() {
        if (host == null) {
            return;
        }
        final Resources res = host.getResources();
        groupNames = res.getStringArray(ArrayRes.kline_group);

        // Read once per showMenu call and captured by the selection listener below. The listener
        // only uses it for its classifications.
        CommodityRepository mStock = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());

        PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem());
        String[] indicatorText =
                res.getStringArray(Quadetec.hasChannelFooter() ? ArrayRes.tech_indicator_growth : ArrayRes.tech_indicator);
        indicatorGroups = new String[][]{res.getStringArray(ArrayRes.kline_indicator), indicatorText};

        if (headerView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            headerView = inflater.inflate(LayoutRes.customlistheaderwithbutton, null);
            RelativeLayout headLayout = (RelativeLayout) headerView.findViewById(IdRes.rl_customListViewHeader);
            TextView headerTextView = (TextView) headerView.findViewById(IdRes.tv_title);
            headerTextView.setTextColor(Color.WHITE);
            if (Quadetec.isTrendProduct()) {
                headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(DimenRes.q98_text_size));
            } else {
                headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(DimenRes.q98_dialog_title_text_size));
            }
            MainButton paraSet = (MainButton) headerView.findViewById(IdRes.bt_paramSettings);
            if (Quadetec.isTrendProduct()) {
                paraSet.setBackgroundResource(DrawableRes.earlylearner_function_btn_lightblue);
                paraSet.setTextColor(Color.BLACK);
                paraSet.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(DimenRes.q98_text_size));
            }
            // Opens TrendParametersActivity with request code 206. Because the call goes through
            // the host fragment, the result comes back to that fragment.
            paraSet.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle paraMainBundle = new Bundle();
                    paraMainBundle.putInt("fromMain", 0);
                    Intent mIntent = new Intent(host.getActivity(), TrendParametersActivity.class);
                    mIntent.putExtras(paraMainBundle);
                    host.startActivityForResult(mIntent, 206);
                }
            });
        }

        // The list is created once, but its data and listener are reset on every show, so the
        // listener always uses the commodity read in this call.
        if (expandableList == null) {
            expandableList = new ExpandableChoiceList(getContext(), headerView);
        }

        expandableList.setData(groupNames, indicatorGroups);
        expandableList.setOnActionListener(new ExpandableChoiceList.ChoiceListener() {
            @Override
            public void onChildSelected(ExpandableListView listView, int groupPosition, int childPosition) {
                boolean refresh = false;
                host.hideCrossInfo();
                if (groupPosition == 0) { // style
                    boolean flag = false;
                    Log.e("tracer", "commodity.getSectorListBelongTo()" + mStock.getClassifications());
                    for (int sectorID : mStock.getClassifications()) {
                        Log.e("tracer", "mSector.sectorID()" + sectorID);
                        Sector mSector = Sector.sectors.get(sectorID);
                        if (mSector == null) continue;
                        Log.e("tracer", "mSector.getMSuperID()" + mSector.getParentId());
                        if (mSector.getParentId() == 21 || mSector.getParentId() == 2) {
                            flag = true;
                            break;
                        }
                    }
                    Log.e("tracer", "flag" + flag);
                    // the second entry selects the third style
                    TrendLineView.ChartStyle newStyle = childPosition == 1
                            ? TrendLineView.ChartStyle.values()[2]
                            : TrendLineView.ChartStyle.values()[childPosition];
                    // setChartStyle returns whether the style changed, and the forecast refresh
                    // and redraw happen only in that case.
                    if (chart.setChartStyle(newStyle)) {
                        if (host.isForecastEnabled()) {
                            chart.updateForecast();
                        }
                        chart.invalidate();
                    }
                } else {
                    // TabFragment.futureMode decides which indicator slot the choice goes to. On a
                    // change, the price range is recomputed before redrawing.
                    if (TabFragment.futureMode) {
                        refresh = chart.setFutureIndicator(TrendLineView.IndicatorType.values()[childPosition]);
                    } else {
                        refresh = chart.setIndicator(TrendLineView.IndicatorType.values()[childPosition]);
                    }
                    if (refresh) {
                        chart.setIndicatorChanged(true);
                        chart.updatePriceRange();
                        chart.invalidate();
                    }
                }
            }

            @Override
            public void onGroupCollapsed(ExpandableListView listView, int groupPosition) {
            }

            @Override
            public void onGroupExpanded(ExpandableListView listView, int groupPosition) {
                // Marks the current selection whenever a group opens.
                setExpandableChecked(groupPosition);
            }
        });
        expandableList.show();
    }

    /**
     * Maps the chart's current static state to a child index, collapses the other group so only
     * one stays open, and then checks that child. If the group is not expanded, it clears all
     * choices instead.
     */
    private void setExpandableChecked(int groupPosition) {
        int index;
        if (groupPosition == 0) { //main
            index = MainContentChart.chartStyle.ordinal();
            // This reverses the mapping in onChildSelected. With a two-entry style list and a
            // style ordinal of 2, entry 1 is checked, which is the entry that selects values()[2].
            if (indicatorGroups[groupPosition].length == 2 && index == 2) {
                index = 1;
            }
            expandableList.collapseGroup(1);
        } else { //sub
            index = MainContentChart.indicatorType.ordinal();
            expandableList.collapseGroup(0);
        }
        if (!expandableList.isGroupExpanded(groupPosition)) {
            expandableList.clearChoices();
        } else {
            if(groupPosition<groupNames.length) {
                // Converts the packed group/child position into the row index that setItemChecked
                // expects.
                int flate = expandableList.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, index));
                expandableList.setItemChecked(flate, true);
            }
        }
    }

    /**
     * layoutValues runs first and works from the children's heights measured in the previous pass.
     * fitRow then adjusts text sizes and label widths, so super.onMeasure measures with the
     * updated params in this same pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        layoutValues();
        if (chart != null) {
            fitRow(nameButton, valueTexts, markViews, widthMeasureSpec, heightMeasureSpec);
            fitRow(cmpNameButton, cmpValueTexts, null, widthMeasureSpec, heightMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The labels of a row share the width beside its name: they shrink together to fit it, to 9sp
     * at least; where that is not enough, every second (then third...) label counted from the top
     * one gives up its room (width 0). A label that is not VISIBLE takes no room.
     */
    private void fitRow(View name, TextView[] row, View[] marks, int widthMeasureSpec, int heightMeasureSpec) {
        // Works on a copy so that trying sizes never changes the label's own paint.
        Paint paint = new Paint(row[0].getPaint());
        // Captured on the first measure only. Every later pass restarts from this size, so labels
        // can grow back once there is room again.
        if (labelTextSize == 0) labelTextSize = paint.getTextSize();
        measureChild(name, widthMeasureSpec, heightMeasureSpec);
        // Room is the width left of the name, minus each label's left margin and each visible
        // mark's width. For example, 400 − 80 − 7×4 − 2×6 = 280 px.
        float room = MeasureSpec.getSize(widthMeasureSpec) - name.getMeasuredWidth();
        for (int i = 0; i < row.length; i++)
            room -= ((LayoutParams) row[i].getLayoutParams()).leftMargin
                    + (marks == null || marks[i].getVisibility() == GONE ? 0 : marks[i].getLayoutParams().width);
        // Every size down to 9sp is tried at step 1 before any label is dropped. With seven
        // labels, step 2 keeps indices 6, 4, 2 and 0, and step 3 keeps 6, 3 and 0. If even the top
        // label alone does not fit at 9sp, the method returns with the previous sizes and widths
        // unchanged.
        for (int step = 1; step <= row.length; step++)
            for (float size = labelTextSize; size >= 9 * getResources().getDisplayMetrics().scaledDensity; size -= 0.5f) {
                paint.setTextSize(size);
                float text = 0;
                for (int i = row.length - 1; i >= 0; i -= step)
                    if (row[i].getVisibility() == VISIBLE) text += (float) Math.ceil(paint.measureText(row[i].getText().toString()));
                if (text <= room) {
                    for (int i = 0; i < row.length; i++) {
                        row[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                        // A dropped label gets width 0 rather than a visibility change, so the
                        // VISIBLE test still holds on the next pass.
                        row[i].getLayoutParams().width = row[i].getVisibility() == VISIBLE && (row.length - 1 - i) % step == 0
                                ? LayoutParams.WRAP_CONTENT : 0;
                    }
                    return;
                }
            }
    }

    /**
     * Positions each label by setting its top margin; nothing here changes widths.
     */
    void layoutValues() {

        if (chart == null) return;
        float spacerH = spacerView.getMeasuredHeight();
        int valueLayoutH = valueLayoutView.getMeasuredHeight();
        // Sub views that are GONE count as zero height.
        int subView1H = subView1.getVisibility() == View.GONE ? 0 : subView1.getMeasuredHeight();
        int subView2H = subView2.getVisibility() == View.GONE ? 0 : subView2.getMeasuredHeight();
        int subView0H = subView0.getVisibility() == View.GONE ? 0 : subView0.getMeasuredHeight();

        // When the spacer spans the whole value layout, the visible sub-view heights are
        // subtracted. For example, 900 − 200 − 150 − 0 = 550.
        if (spacerH == valueLayoutH) {
            spacerH = valueLayoutH - subView1H - subView2H - subView0H;
        }
        // The bottom label line sits above the date row plus a 16 px gap. For example, 550 − 40 −
        // 16 = 494.
        float valueBottom = spacerH - dateView.getLayoutParams().height - 16;

        RelativeLayout.LayoutParams chartParm = (RelativeLayout.LayoutParams) chart.getLayoutParams();

        // In compare layout, the compare column fills the lower part, the main column is stacked
        // above it, and the main bottom label is hidden.
        if (TabFragment.buttonsHighlighted && valueMode == 1) {
            CommodityRepository mStock = CommodityRepository.cache.getCommodity(Chart.conditions[0].name);
            cmpNameButton.setText(mStock.getName());
            // This uses the date view's laid-out height, unlike valueBottom, which uses its layout
            // param.
            float padding = (spacerH - dateView.getHeight() + 1) - 16;

            cmpValueTexts[0].setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams) cmpValueTexts[0].getLayoutParams()).topMargin = (int) (padding);
            float realH = padding - host.getResources().getDimension(DimenRes.tachart_value_height);
            float avgH = realH / 2;
            // The compare labels are spaced over half of the height left after one label height.
            // For example, with a padding of 494 and a label height of 30: realH is 464, avgH is
            // 232 and spacingH is 202. If valueMaxIndex were 6, label 3 would sit at 494 − 101 =
            // 393.
            float spacingH = avgH - host.getResources().getDimension(DimenRes.tachart_value_height);
            float lastCmpValueT = 0;
            for (int i = 1; i <= valueMaxIndex; i++) {
                float spacedH = ((float) i) * spacingH / valueMaxIndex; //spacings
                float top = padding - spacedH;
                lastCmpValueT = top;
                cmpValueTexts[i].setVisibility(View.VISIBLE);
                ((RelativeLayout.LayoutParams) cmpValueTexts[i].getLayoutParams()).topMargin = (int) top;
            }

            // INVISIBLE keeps the bottom main label's slot, placed one label height above the
            // topmost compare label.
            valueTexts[0].setVisibility(View.INVISIBLE);
            ((RelativeLayout.LayoutParams) valueTexts[0].getLayoutParams()).topMargin =
                    (int) (lastCmpValueT - host.getResources().getDimension(DimenRes.tachart_value_height) - valueTexts[0].getHeight());
            float lastValueT = lastCmpValueT - host.getResources().getDimension(DimenRes.tachart_value_height);
            for (int i = 1; i <= valueMaxIndex; i++) {
                // Spreads the main labels from lastValueT upward. At i = valueMaxIndex the top
                // equals one label height, which leaves the top label one label height below the
                // view's top.
                float spacedH = ((float) i) * (lastValueT - host.getResources().getDimension(DimenRes.tachart_value_height)) / valueMaxIndex; //spacings
                float top = lastValueT - spacedH;

                ((RelativeLayout.LayoutParams) valueTexts[i].getLayoutParams()).topMargin = (int) top;
            }
        } else {
            valueTexts[0].setVisibility(View.VISIBLE);
            // Labels are evenly spaced from valueBottom (i = 0) up to the chart's top margin (i =
            // valueMaxIndex). For example, 494 − 20 = 474 spread over valueMaxIndex steps.
            float spacedH = valueBottom - chartParm.topMargin;
            for (int i = 0; i <= valueMaxIndex; i++) {
                cmpValueTexts[i].setVisibility(View.GONE);
                float top = valueBottom - ((float) i) * spacedH / valueMaxIndex;
                TextView tv = valueTexts[i];
                ((RelativeLayout.LayoutParams) tv.getLayoutParams()).topMargin = (int) (top - tv.getTextSize() / 3);
                ((RelativeLayout.LayoutParams) markViews[i].getLayoutParams()).topMargin = (int) (top - 1);
            }
        }
    }

    /**
     * If both values are Float.MAX_VALUE, there is no data and every label shows "----". If only
     * min is Float.MAX_VALUE, it is treated as 0. A zero range clears the texts. Otherwise label i
     * shows min + range × i / valueMaxIndex; for example, min 10 and max 16 with six steps give
     * 10, 11, … 16.
     */
    public void setCompareLabels(float min, float max) {
        if(TabFragment.buttonsHighlighted&&valueMode==1){
            CommodityRepository mStock = CommodityRepository.cache.getCommodity(Chart.conditions[0].name);
            cmpNameButton.setText(mStock.getName());
            cmpNameButton.setVisibility(View.VISIBLE);
        }
        if (min == Float.MAX_VALUE && max == Float.MAX_VALUE) {
            for (TextView cmpValueText : cmpValueTexts) {
                cmpValueText.setText("----");
            }
        } else {
            if (min == Float.MAX_VALUE) {
                min = 0;
            }
            float rangeH = max - min;
            if (rangeH != 0) {
                for (int i = 0; i <= valueMaxIndex; i++) {
                    float plotY = rangeH * i / valueMaxIndex + min;
                    String text;
                    // The HK market code uses the HK formatter with the host's divergence flag;
                    // other markets format by the compared symbol.
                    if (host.getMarketCode().equals("HK")) {
                        text = PriceFormatter.formatHkPrice(plotY, host.isDivergenceShown());
                    } else {
                        text = PriceFormatter.formatPrice(Chart.conditions[0].name, plotY);
                    }
                    cmpValueTexts[i].setText(text);
                }

            } else {
                for (TextView cmpValueText : cmpValueTexts) {
                    cmpValueText.setText(null);
                }
            }
        }
    }

    /**
     * Hides the compare name. A zero range blanks every label and sets the marks INVISIBLE;
     * otherwise labels run from min at index 0 to max at the top.
     */
    public void setValueLabels(float min, float max, boolean percent) {
        cmpNameButton.setVisibility(View.GONE);
        float rangeH = max - min;
        if (rangeH == 0) {
            for (TextView valueText : valueTexts) {
                valueText.setText(null);
            }
            for (View markView : markViews) {
                markView.setVisibility(View.INVISIBLE);
            }
        } else {
            CommodityRepository mStock = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());
            for (int i = 0; i <= valueMaxIndex; i++) {
                float plotY = rangeH * i / valueMaxIndex + min;
                String text;
                if (host.getMarketCode().equals("HK")) {
                    text = percent ? formatPercent(plotY) : PriceFormatter.formatPrice(mStock, plotY);
                } else {
                    text = percent ? formatPercent(plotY) : PriceFormatter.formatPrice(mStock, plotY);
                }
                valueTexts[i].setText(text);
            }
            // Marks come back only when they were set INVISIBLE here, so marks set GONE by
            // resetColors stay hidden.
            if (markViews[0].getVisibility() == View.INVISIBLE) {
                for (View markView : markViews) {
                    markView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Scales a fraction to percent with an explicit sign, using one decimal below 100 in
     * magnitude. For example, 0.0534 gives "+5.3%", 1.5 gives "+150%" and −0.2 gives "-20.0%".
     */
    private String formatPercent(float v) {
        v *= 100.0f;
        return Math.abs(v) < 100 ?
                String.format("%+.1f%%", v) :
                String.format("%+.0f%%", v);
    }

    /**
     * The fill is drawn after the background and before the children, so it covers any background
     * color and the children stay on top.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (Quadetec.isTrendProduct() && TabFragment.dayNightFlag) {
            canvas.drawColor(Color.BLACK);
        } else {
            canvas.drawColor(Color.WHITE);
        }

        // The trend product draws a 2 px line along the bottom edge while TabFragment.blockFlagB
        // is set.
        if (Quadetec.isTrendProduct() && TabFragment.blockFlagB) {
            Paint p = new Paint();
            if (TabFragment.dayNightFlag) {
                p.setColor(Color.GRAY);
            } else {
                p.setColor(Color.BLACK);
            }
            p.setStrokeWidth(2);
            p.setAntiAlias(true);
            canvas.drawLine(0, this.getHeight() - 1, this.getWidth(), this.getHeight() - 1, p);
        }
    }
}
