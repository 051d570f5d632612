/*
 * Shows the value scale beside one technical-analysis sub chart and lets the user choose what that
 * sub chart plots. bind first wires the view to its hosting TaChartFragment and to one of three
 * layout variants. A tap then builds grouped indicator lists and opens an ExpandableChoiceList or
 * a flat choice dialog. The chosen list position is mapped to an IndicatorType category and passed
 * to selectIndicator, which switches the SubChart and refreshes the host. layoutMarks and
 * updateValueLabels place three tick marks and fill three labels from the chart's range. State is
 * shared through static flags on TabFragment and TaChartFragment and through static branch lists
 * on SubChart.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.broker.BrokerData;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.broker2.BrokerCache;
import com.quadetec.android.quadetec.data.brokerbranch.BrokerBranchCache;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.equationscreener.SubchartStore;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.fundamental.FundamentalBroker;
import com.quadetec.android.quadetec.ui.fundamental.stockerActivity;
import com.quadetec.android.quadetec.ui.ta.SubChart.IndicatorType;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.util.ExpandableChoiceList;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.SmallButton;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * A RelativeLayout whose three labels and marks form the axis of one SubChart. Index 0 sits lowest
 * on screen and index 2 highest. Every method that touches views depends on bind having run first.
 */
public class SubValueView extends RelativeLayout
{
    private SubChart chart = null;
    private ImageView valueImage1;
    private ImageView valueImage2;
    private ImageView valueImage0;
    private View blackTarget;
    /**
     * Four slots, but bind fills only indexes 0 to 2. Slot 3 stays null, which is why the
     * whole-array loops in updateValueLabels check for null.
     */
    private final TextView[] valueTexts = new TextView[4];
    /**
     * Parallel to valueTexts: markViews[i] is the tick line drawn at the same height as
     * valueTexts[i].
     */
    private final View[] markViews = new View[4];
    /**
     * Set in bind to the image that matches this view's id, then hidden straight away.
     */
    private ImageView selectedImage;
    TextView msgText;
    private String titleText;
    private String itemTitle;
    private TaChartFragment host;
    private int brokerId;
    /**
     * Static, so the row last picked in the flat indicator dialog is shared by every instance
     * rather than kept per sub chart.
     */
    private static int lastSelectedIndex = 0;
    androidx.appcompat.app.AlertDialog indicatorDialog;
    private View headerView;
    /**
     * Created on the first loadIndicatorGroups call and kept. Its listener and data are replaced
     * on every later call.
     */
    ExpandableChoiceList expandableList;
    /**
     * Looked up through the host using this view's own id, so it refers to the instance found in
     * the host's layout.
     */
    private SubValueView selfView = null;
    private SmallButton nameButton;
    /**
     * Holds a copy made by setMultiBranchId. The getter hands out this live list.
     */
    private List<String> multiBranchIds = new ArrayList<>();
    /**
     * Static and shared by all three views. For indicators that are neither Branch1 nor GAIN,
     * updateNameText shows the branch-parameter caption while this is true.
     */
    public static boolean branchSelected = false;
    /**
     * Filled by loadIndicatorGroups together with groupItems: groupNames[g] heads the list whose
     * rows are groupItems[g]. onChildSelected and setExpandableChecked look names up by list
     * position, so both arrays must stay index-aligned.
     */
    String[] groupNames;
    String[][] groupItems;

    public static int maxSubCount = 5;

    public SubValueView(Context context)
    {
        super(context);
    }

    public SubValueView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SubValueView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Binds this view to its host and picks its chart, labels, marks, captions and name button by
     * matching getId() against the three sub-value ids. It then applies the per-product colours
     * and visibility and installs the tap handler. It must run before any other method, because
     * the fields it sets are otherwise null.
     */
    public void bind(TaChartFragment host)
    {
        this.host = host;
        valueImage1 = (ImageView)host.findChildView(R.id.subValue1_Image);
        valueImage2 = (ImageView)host.findChildView(R.id.subValue2_Image);
        valueImage0 = (ImageView)host.findChildView(R.id.subValue0_Image);
        int id = getId();
        // The three branches differ only in resource ids and captions. The view's id must be one
        // of these three, or the fields used just below are never set.
        if (id == R.id.subValueView1)
        {
            chart = (SubChart)host.findChildView(R.id.subChart1);
            selfView = (SubValueView)host.findChildView(R.id.subValueView1);
            selectedImage = valueImage1;
            valueTexts[0] = (TextView)host.findChildView(R.id.subValue1_Text1);
            valueTexts[1] = (TextView)host.findChildView(R.id.subValue1_Text2);
            valueTexts[2] = (TextView)host.findChildView(R.id.subValue1_Text3);
            markViews[0] = host.findChildView(R.id.subValue1_Mark1);
            markViews[1] = host.findChildView(R.id.subValue1_Mark2);
            markViews[2] = host.findChildView(R.id.subValue1_Mark3);
            msgText = (TextView)host.findChildView(R.id.subValue1_msg);
            blackTarget = host.findChildView(R.id.subBlackTarget1);
            // Only the first variant has an alternative title for the pattern-tips product.
            if(Quadetec.isPatternTipsProduct())
            {
                titleText = host.getString(R.string.select_sub_pattertips_chart_1);
            }
            else
            {
                titleText = host.getString(R.string.select_sub_chart_1);
            }
            itemTitle = host.getString(R.string.select_sub_chart_one_item1);
            nameButton = (SmallButton)host.findChildView(R.id.subValue1_name);
        }
        else if (id == R.id.subValueView2)
        {
            chart = (SubChart)host.findChildView(R.id.subChart2);
            selfView = (SubValueView)host.findChildView(R.id.subValueView2);
            selectedImage = valueImage2;
            valueTexts[0] = (TextView)host.findChildView(R.id.subValue2_Text1);
            valueTexts[1] = (TextView)host.findChildView(R.id.subValue2_Text2);
            valueTexts[2] = (TextView)host.findChildView(R.id.subValue2_Text3);
            markViews[0] = host.findChildView(R.id.subValue2_Mark1);
            markViews[1] = host.findChildView(R.id.subValue2_Mark2);
            markViews[2] = host.findChildView(R.id.subValue2_Mark3);
            titleText = host.getString(R.string.select_sub_chart_2);
            itemTitle = host.getString(R.string.select_sub_chart_one_item2);
            msgText = (TextView)host.findChildView(R.id.subValue2_msg);
            blackTarget = host.findChildView(R.id.subBlackTarget2);
            nameButton = (SmallButton)host.findChildView(R.id.subValue2_name);
        }
        else if (id == R.id.subValueView0)
        {
            chart = (SubChart)host.findChildView(R.id.subChart0);
            selfView = (SubValueView)host.findChildView(R.id.subValueView0);
            selectedImage = valueImage0;
            valueTexts[0] = (TextView)host.findChildView(R.id.subValue0_Text1);
            valueTexts[1] = (TextView)host.findChildView(R.id.subValue0_Text2);
            valueTexts[2] = (TextView)host.findChildView(R.id.subValue0_Text3);
            markViews[0] = host.findChildView(R.id.subValue0_Mark1);
            markViews[1] = host.findChildView(R.id.subValue0_Mark2);
            markViews[2] = host.findChildView(R.id.subValue0_Mark3);
            titleText = host.getString(R.string.select_sub_chart_3);
            itemTitle = host.getString(R.string.select_sub_chart_one_item3);
            msgText = (TextView)host.findChildView(R.id.subValue0_msg);
            blackTarget = host.findChildView(R.id.subBlackTarget0);
            nameButton = (SmallButton)host.findChildView(R.id.subValue0_name);
        }
        // Recolours the name button for two of the product flags. The colour is read through
        // getResources().getColor.
        if(Quadetec.isEarlyLearnerProduct()||Quadetec.isTrendProduct())
        {
            nameButton.setBackgroundColor(getResources().getColor(R.color.earlyLearner_smallButton));
        }
        // For the trend product the panel drops its own background colour, so the background
        // painted in onDraw shows through, and the label colours are reset for the current
        // day/night flag.
        if(Quadetec.isTrendProduct())
        {
            selfView.setBackgroundColor(Color.TRANSPARENT);
            resetMarks();
            // In night mode the target drawable is switched to its white version so it stays
            // visible on the dark fill.
            if (TabFragment.dayNightFlag)
            {
                blackTarget.setBackgroundResource(R.drawable.white_target);
            }
        }
        selectedImage.setVisibility(View.GONE);
        // Three separate flags each hide the target on their own: the divergence-tips product, a
        // preference for portrait layout, and a pending payment.
        if(Quadetec.isDivergenceTipsProduct()||TabFragment.portraitPreferred||Quadetec.pendingPayment)
        {
            blackTarget.setVisibility(View.GONE);
        }
        if(TabFragment.portraitPreferred)
        {
            nameButton.setVisibility(View.GONE);
        }
        // Runs last so that it replaces any title chosen in the id branches above.
        if (Quadetec.isQ98FProduct())
        {
            titleText = host.getString(R.string.select_sub_chart);
        }
        // The tap handler ignores taps while TabFragment.showMark is set or while this view is not
        // VISIBLE.
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (TabFragment.showMark) return;
                if (v.getVisibility() == View.VISIBLE)
                {
                    // Exactly one of option B, C or D ends up true, naming which sub chart was
                    // tapped: view 1 gives B, view 2 gives C, view 0 gives D. The branch-picking
                    // code in onChildSelected reads these flags to decide which chart to update.
                    if (v.getId() == R.id.subValueView1)
                    {
                        TaChartFragment.setOptionB(true);
                        TaChartFragment.setOptionC(false);
                        TaChartFragment.setOptionD(false);
                    }
                    else if (v.getId() == R.id.subValueView2)
                    {
                        TaChartFragment.setOptionB(false);
                        TaChartFragment.setOptionC(true);
                        TaChartFragment.setOptionD(false);
                    }
                    else if (v.getId() == R.id.subValueView0)
                    {
                        TaChartFragment.setOptionB(false);
                        TaChartFragment.setOptionC(false);
                        TaChartFragment.setOptionD(true);
                    }
                    // The indicator lists open only when both block flags and the trend-line label
                    // flag are all false.
                    if (!TabFragment.blockFlagA && !TabFragment.blockFlagB && !trendlinechart.showLabels)
                        loadIndicatorGroups();
                }
            }
        });
    }
    /**
     * Hides the three marks and colours the labels for the current theme: white text when the
     * night flag is set, black otherwise. The marks become GONE, and the restore step at the end
     * of updateValueLabels only brings back marks that are INVISIBLE.
     */
    public void resetMarks()
    {
        for (int i = 0; i <= 2; i++)
        {
            markViews[i].setVisibility(View.GONE);
            if (TabFragment.dayNightFlag)
            {
                valueTexts[i].setTextColor(Color.WHITE);
            }
            else
            {
                valueTexts[i].setTextColor(Color.BLACK);
            }
        }
    }
    /** After a day/night switch the value texts take the colour of the new theme. */
    public void updateColors()
    {
        resetMarks();
        // Queues a redraw so that onDraw repaints the background using the current flags.
        invalidate();
    }

    /**
     * Same effect as updateColors. It just forwards the call.
     */
    public void applyColors()
    {
        updateColors();
    }

    /**
     * Copies the entries into one of the static lists on SubChart, chosen by this view's id. View
     * 1 writes branchList1, view 2 writes branchList2, and any other id writes brokerListOne. The
     * target list is cleared and filled element by element, so later changes to the caller's list
     * do not reach it.
     */
    public void setBranchList(List<BrokerData.BrokerBranchDaily.Entry> brokerList)
    {
        if (getId() == R.id.subValueView1)
        {
            SubChart.branchList1.clear();
            for (int i = 0; i < brokerList.size(); i++)
            {
                SubChart.branchList1.add(brokerList.get(i));
            }
        }
        else if (getId() == R.id.subValueView2)
        {
            SubChart.branchList2.clear();
            for (int i = 0; i < brokerList.size(); i++)
            {
                SubChart.branchList2.add(brokerList.get(i));
            }
        }
        else
        {
            SubChart.brokerListOne.clear();
            for (int i = 0; i < brokerList.size(); i++)
            {
                SubChart.brokerListOne.add(brokerList.get(i));
            }
        }
    }

    /**
     * Returns the same static SubChart list that setBranchList fills for this id. It is the shared
     * list itself, so changes made through it are seen by every user of that list.
     */
    public List<BrokerData.BrokerBranchDaily.Entry> getBranchList()
    {
        if (getId() == R.id.subValueView1)
            return SubChart.branchList1;
        else if (getId() == R.id.subValueView2)
            return SubChart.branchList2;
        else
            return SubChart.brokerListOne;
    }

    /**
     * Replaces the contents of the existing list rather than swapping in a new one, so earlier
     * references from getMultiBranchId see the new ids.
     */
    public void setMultiBranchId(List<String> brokerList)
    {
        multiBranchIds.clear();
        for (int i = 0; i < brokerList.size(); i++)
            multiBranchIds.add(brokerList.get(i));
    }

    public List<String> getMultiBranchId()
    {
        return multiBranchIds;
    }

    public void setBrokerId(int brokerId)
    {
        this.brokerId = brokerId;
    }

    /**
     * Sets the name button's caption from the chart's current IndicatorType. Category 0 is the
     * technical group and uses a string array indexed by position within the category. Branch1
     * builds a broker or branch name from the caches. GAIN uses a fixed string. Every other type
     * uses the enum's toString, unless branchSelected is set. Nothing happens before bind has set
     * host.
     */
    public void updateNameText()
    {
        if (host == null) return;
        if (chart.getBranch().getCategory() == 0)
        {
            // Without index data the lookup is bounds-checked and the caption is left unchanged
            // when the index is past the array. With index data the futures array is indexed
            // directly, with no check.
            if (!host.hasIndexData())
            {
                String[] promptNames = host.getResources().getStringArray(R.array.technical_indicators);
                if (promptNames.length > chart.getBranch().getIndexInCategory())
                {
                    nameButton.setText(promptNames[chart.getBranch().getIndexInCategory()]);
                }
            }
            else
                nameButton.setText(host.getResources().getStringArray(R.array.technical_indicators_futures)[chart.getBranch().getIndexInCategory()]);
        }
        else
        {
            // For Branch1 the caption changes only when the chart has a multi-broker id list. With
            // a null list the previous caption stays.
            if (chart.getBranch().equals(IndicatorType.Branch1))
            {
                if (chart.getMultiBrokerBranchId() != null)
                {
                    // A readable name is built only when exactly one branch id is selected and the
                    // chart's broker id is found in BrokerCache. Several ids, or an unknown
                    // broker, fall back to the enum name.
                    if (chart.getMultiBrokerBranchId().size() == 1 && BrokerCache.getBroker(chart.getBrokerId()) != null)
                    {
                        // A branch whose rank differs from the chart's broker id also falls back
                        // to the enum name.
                        if (BrokerBranchCache.getBranch(chart.getMultiBrokerBranchId().get(0)).getRank() != (chart.getBrokerId()))
                        {
                            nameButton.setText(chart.getBranch().toString());
                        }
                        else
                        {
                            // The broker name alone is shown when the branch id is the broker id
                            // written as a string, or when the branch is named the same as the
                            // broker. Otherwise the broker and branch names are joined with no
                            // separator, for example broker "A" and branch "B" give "AB".
                            if (chart.getMultiBrokerBranchId().get(0).equals(String.valueOf(chart.getBrokerId())) || BrokerBranchCache.getBranch(chart.getMultiBrokerBranchId().get(0)).getBranchName().equals(BrokerCache.getBroker(chart.getBrokerId()).getName()))
                                nameButton.setText(BrokerCache.getBroker(chart.getBrokerId()).getName());
                            else
                                nameButton.setText(BrokerCache.getBroker(chart.getBrokerId()).getName() + BrokerBranchCache.getBranch(chart.getMultiBrokerBranchId().get(0)).getBranchName());
                        }

                    }
                    else
                    {
                        nameButton.setText(chart.getBranch().toString());
                    }
                }
            }
            else if(chart.getBranch().equals(IndicatorType.GAIN))
            {
                nameButton.setText(host.getResources().getString(R.string.g_chart_gain));
            }
            else
            {
                // branchSelected is set by the trend-product path in onChildSelected when the
                // first row of group 4 is picked.
                if (branchSelected == false)
                    nameButton.setText(chart.getBranch().toString());
                else
                    nameButton.setText(getResources().getString(R.string.branch_para_type3));
            }
        }
    }

    /**
     * Returns whatever caption the name button currently shows, so it reflects the last
     * updateNameText call.
     */
    public String getNameText()
    {
        return nameButton.getText().toString();
    }

    /**
     * Shows a flat single-choice dialog listing the technical indicators, with the chart's current
     * index pre-checked. Setting headerView to null first makes ensureHeaderView inflate a new
     * header for each dialog.
     */
    public void showIndicatorDialog()
    {
        headerView = null;
        ensureHeaderView();

        String[] promptNames = getResources().getStringArray(R.array.technical_indicators);
        AlertDialogHelper dialogHelper = new AlertDialogHelper(getContext());
        indicatorDialog = dialogHelper.createCustomTitleChoiceDialog(
                headerView, promptNames, chart.getBranch().getIndexInCategory(), new DialogInterface.OnClickListener()
                {
                    // The dialog rows are technical indicators, so a pick is always sent to
                    // category 0 with the row as the index. setChangeByClick(true) is called
                    // before selectIndicator so the chart is told the change came from a tap.
                    public void onClick(DialogInterface dialog, int which)
                    {
                        lastSelectedIndex = which;
                        chart.setChangeByClick(true);
                        selectIndicator(0, which);
                        indicatorDialog.dismiss();
                    }
                }
        );
        indicatorDialog.show();
    }

    /**
     * Inflates the custom dialog header only when none exists, and styles its title and settings
     * button for the trend product. The same header is passed to both the flat dialog and the
     * ExpandableChoiceList.
     */
    private void ensureHeaderView()
    {
        if (headerView == null)
        {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            headerView = inflater.inflate(R.layout.customlistheaderwithbutton, null);

            RelativeLayout header_layout = (RelativeLayout)headerView.findViewById(R.id.rl_customListViewHeader);
            TextView tv_header = (TextView)headerView.findViewById(R.id.tv_title);
            // The title text is forced to white, whatever the product, and then sized using one of
            // two dimension resources.
            tv_header.setTextColor(Color.WHITE);
            if (Quadetec.isTrendProduct())
                tv_header.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.q98_text_size));
            else
                tv_header.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.q98_dialog_title_text_size));
            MainButton main_config_imgBtn = (MainButton)headerView.findViewById(R.id.bt_paramSettings);
            if (Quadetec.isTrendProduct())
            {
                main_config_imgBtn.setBackgroundResource(R.drawable.earlylearner_function_btn_lightblue);
                main_config_imgBtn.setTextColor(Color.BLACK);
                main_config_imgBtn.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.q98_text_size));
            }
            // The settings button opens TrendParametersActivity through the host with extra
            // "fromMain" set to 1 and request code 207. The result is therefore delivered to the
            // host fragment.
            main_config_imgBtn.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Bundle bundle = new Bundle();
                    bundle.putInt("fromMain", 1);
                    Intent intent = new Intent(host.getActivity(), TrendParametersActivity.class);
                    intent.putExtras(bundle);
                    host.startActivityForResult(intent, 207);
                }
            });
        }
    }

    /**
     * Builds groupNames and groupItems from the product flags, the market and whether the host has
     * index data, then shows them in the ExpandableChoiceList. The first block picks the group
     * headers and the second picks the rows, so each product path has to produce lists of the same
     * length. One free path shows the flat dialog and returns instead.
     */
    public void loadIndicatorGroups()
    {
        if (host == null) return;
        Resources rs = host.getResources();
        // The default portfolio item's entry decides whether the stock is treated as a "TW"
        // symbol. A null entry counts as not TW.
        PortfolioEntry portfolioEntry = PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem());
        // The first flag group gets the full header sets. TabFragment.blockFlagA switches to the
        // variants that include a gain group.
        if (Quadetec.isQ98AProduct() || Quadetec.isQ98SProduct() || Quadetec.isQuadetecProduct())
        {
            if (!host.hasIndexData() && portfolioEntry != null && portfolioEntry.getSymbol().equals("TW"))
            {
                if (TabFragment.blockFlagA)
                    groupNames = rs.getStringArray(R.array.indicator_groups_gain);
                else
                    groupNames = rs.getStringArray(R.array.indicator_groups);
            }
            else if (host.hasIndexData())
            {
                if (TabFragment.blockFlagA)
                    groupNames = rs.getStringArray(R.array.indicator_groups_g_Future);
                else
                    groupNames = rs.getStringArray(R.array.indicator_groups_Future);
            }
            else
            {
                groupNames = rs.getStringArray(R.array.indicator_groups_us_cn_hk);
            }
        }
        else if (Quadetec.isTipsProduct())
        {
            // The tips product gets a single header, taken from the first element of the free
            // US/CN/HK array.
            groupNames = new String[]{rs.getStringArray(R.array.indicator_groups_us_cn_hk_free)[0]};
        }
        else
        {
            if (!host.hasIndexData() && portfolioEntry != null && portfolioEntry.getSymbol().equals("TW"))
            {
                if (TabFragment.blockFlagA)
                    groupNames = rs.getStringArray(R.array.indicator_groups_g_free);
                else
                    groupNames = rs.getStringArray(R.array.indicator_groups_free);
            }
            else if (host.hasIndexData())
            {
                if (TabFragment.blockFlagA)
                    groupNames = rs.getStringArray(R.array.indicator_groups_g_Future_free);
                else
                    groupNames = rs.getStringArray(R.array.indicator_groups_Future_free);
            }
            else
            {
                // Free non-TW stock data with blockFlagA clear does not use the expandable list at
                // all. It opens the flat technical-indicator dialog and leaves without building
                // groupItems.
                if (TabFragment.blockFlagA)
                {
                    groupNames = rs.getStringArray(R.array.indicator_groups_g_us_cn_hk_free);

                }
                else
                {
                    groupNames = rs.getStringArray(R.array.indicator_groups_us_cn_hk_free);
                    showIndicatorDialog();
                    return;
                }
            }
            // For the strategy product in forced-candlestick mode, a Performance header is
            // appended, growing the array by one. The matching rows are appended at the end of the
            // method.
            if (Quadetec.isStrategyProduct() && TaChartFragment.forceCandlestick)
            {
                groupNames = Arrays.copyOf(groupNames, groupNames.length + 1);
                groupNames[groupNames.length - 1] = rs.getString(R.string.Performance_indicator);
            }
        }
        if (Quadetec.isQ98AProduct() || Quadetec.isQ98SProduct() || Quadetec.isQuadetecProduct())
        {
            // Screener group names are copied from SubchartStore by index, so this group has
            // exactly getGroupCount rows.
            String[] screenerNames = new String[SubchartStore.getGroupCount()];
            for (int i = 0; i < SubchartStore.getGroupCount(); i++)
            {
                screenerNames[i] = SubchartStore.getGroupName(i);
            }
            // Branch indicator names are kept as a set of "index:name" strings. When the set is
            // empty, it is filled from the default array in the same form, for example "0:" plus
            // the first default name.
            Set<String> branchIndicators = PreferenceStore.getInstance(getContext()).getBranchIndicators();
            String[] branchNames;
            if (branchIndicators.size() == 0)
            {
                String[] defaultNames = rs.getStringArray(R.array.branch_indicators);
                branchNames = new String[defaultNames.length];
                for (int i = 0; i < defaultNames.length; i++)
                {
                    branchIndicators.add(i + ":" + defaultNames[i]);
                    branchNames[i] = defaultNames[i];
                }
            }
            else
            {
                // entries are stored as "index:name"; restore them in index order
                Object[] entries = branchIndicators.toArray();
                branchNames = new String[branchIndicators.size()];
                // Rebuilds the names in index order by scanning for the entry that starts with
                // "i:" and keeping the text after that prefix, so "2:Foo" gives "Foo" in slot 2.
                // The indexes are expected to run from 0 to size-1. Any index with no matching
                // entry leaves its slot null.
                for (int i = 0; i < entries.length; i++)
                {
                    for (int j = 0; j < entries.length; j++)
                    {
                        if (entries[j].toString().startsWith(i + ":"))
                        {
                            branchNames[i] = entries[j].toString().split(i + ":")[1];
                            break;
                        }
                    }
                }
            }
            // TW stocks get six row groups: technical, institutes, margin, branch, screener and
            // gain. Other stock markets get only technical and screener. Index data gets
            // technical-futures, futures institutes, screener and gain.
            if (!host.hasIndexData())
            {
                if (host.getMarketCode().equals("TW"))
                {
                    groupItems = new String[][]{
                            rs.getStringArray(R.array.technical_indicators),
                            rs.getStringArray(R.array.institute_indicators),
                            rs.getStringArray(R.array.margin_indicators),
                            branchNames,
                            screenerNames,
                            rs.getStringArray(R.array.technical_gain)
                    };
                }
                else
                {
                    groupItems = new String[][]{
                            rs.getStringArray(R.array.technical_indicators),
                            screenerNames
                    };
                }
            }
            else
            {
                groupItems = new String[][]{
                        rs.getStringArray(R.array.technical_indicators_futures),
                        rs.getStringArray(R.array.Future_three_indicators),
                        screenerNames,
                        rs.getStringArray(R.array.technical_gain)
                };
            }
        }
        else if (Quadetec.isEarlyLearnerProduct())
        {
            //如果是小學生產品
            groupItems = new String[][]{
                    rs.getStringArray(R.array.technical_indicators_early_learner)
            };
        }
        else if (Quadetec.isTipsProduct())
        {
            groupItems = new String[][]{
                    rs.getStringArray(R.array.technical_indicators)
            };
        }
        else//not Q98A product
        {
            if (!host.hasIndexData())
            {
                if (host.getMarketCode().equals("TW"))
                {
                    if (!Quadetec.isTrendProduct())
                        groupItems = new String[][]{
                                rs.getStringArray(R.array.technical_indicators),
                                rs.getStringArray(R.array.institute_indicators),
                                rs.getStringArray(R.array.margin_indicators),
                                rs.getStringArray(R.array.technical_gain)
                        };
                    else
                    {
                        // The trend product's fourth TW group is a placeholder of seven empty
                        // strings rather than a resource array.
                        String[] arrString = {"","","","","","",""};
                        groupItems = new String[][]{
                                rs.getStringArray(R.array.technical_indicators),
                                rs.getStringArray(R.array.institute_indicators),
                                rs.getStringArray(R.array.margin_indicators),
                                arrString
                        };
                    }
                }
                else
                    groupItems = new String[][]{
                            rs.getStringArray(R.array.technical_indicators),
                            rs.getStringArray(R.array.technical_gain)
                    };
            }
            else
                groupItems = new String[][]{
                        rs.getStringArray(R.array.technical_indicators_futures),
                        rs.getStringArray(R.array.Future_three_indicators),
                        rs.getStringArray(R.array.technical_gain)
                };

            // Adds the backtesting rows that go with the Performance header appended earlier,
            // keeping both arrays the same length.
            if (Quadetec.isStrategyProduct() && TaChartFragment.forceCandlestick)
            {
                groupItems = Arrays.copyOf(groupItems, groupItems.length + 1);
                groupItems[groupItems.length - 1] = rs.getStringArray(R.array.backtesting_indicators);
            }
        }

        // The header must exist before the list is created, because the ExpandableChoiceList
        // constructor takes it.
        ensureHeaderView();
        if(expandableList == null)
            expandableList = new ExpandableChoiceList(getContext(), headerView,host,chart);
        // A new listener object is installed on each call. Its callbacks read groupNames and
        // groupItems as they were built by this call.
        expandableList.setOnActionListener(new ExpandableChoiceList.ChoiceListener()
        {
            @Override
            public void onGroupExpanded(ExpandableListView lv, int groupNumber)
            {
                // Each time a group opens, the row matching the chart's current indicator is
                // checked again.
                setExpandableChecked(groupNumber);
            }

            @SuppressWarnings("ConstantConditions")
            @Override
            public void onChildSelected(ExpandableListView lv, int groupNumber, int childNumber)
            {
                // Any child pick first turns off single sub-chart mode in TaChartFragment.
                TaChartFragment.setSingleSubChart(false);
                // The Performance group is found by matching its header text, not its position.
                // Its rows go straight to the REWARDS category.
                if (Quadetec.isStrategyProduct() && TaChartFragment.forceCandlestick && groupNames[groupNumber].equals(host.getResources().getString(R.string.Performance_indicator)))
                {
                    int checkedItemIndex = IndicatorType.REWARDS.getCategory();
                    selectIndicator(checkedItemIndex, childNumber);
                    return;
                }
                //如果是小學生產品
                if (Quadetec.isEarlyLearnerProduct())
                {
                    // The early-learner product has a single row group, so every pick is sent to
                    // the VOL category.
                    groupNumber = IndicatorType.VOL.getCategory();
                }
                else if (Quadetec.isQ98FProduct() || Quadetec.isPatternTraderFamily() || Quadetec.isStrategyProduct() || Quadetec.isTrendProduct())
                {
                    // For the trend product on a Taiwan stock, list positions after the
                    // AMOUNT_VALUE category are moved up by one category to skip a gap. With
                    // blockFlagA, position 5 is instead the gain group and maps to GAIN.
                    if (Quadetec.isTrendProduct() && Quadetec.isTaiwanMarket()&&!host.hasIndexData())
                    {
                        if(groupNumber > IndicatorType.AMOUNT_VALUE.getCategory()){
                            if(TabFragment.blockFlagA && groupNumber == 5)
                                groupNumber = IndicatorType.GAIN.getCategory();
                            else{
                                groupNumber += 1;
                            }
                        }
                    }else{
                        // Otherwise, for these products, only the gain group is remapped. It is
                        // found by header text and only when blockFlagA is set, and other
                        // positions are used as categories directly.
                        if (TabFragment.blockFlagA && groupNames[groupNumber].equals(host.getResources().getString(R.string.g_chart_gain)))
                        {
                            groupNumber = IndicatorType.GAIN.getCategory();
                        }
                    }
                }
                else if (!host.hasIndexData())
                {
                    if (host.getMarketCode().equals("TW"))
                    {
                        // Same position-to-category shift as the trend path above. For example,
                        // with blockFlagA clear, a position just past AMOUNT_VALUE's category
                        // becomes the following category.
                        if(groupNumber > IndicatorType.AMOUNT_VALUE.getCategory()){
                            if(TabFragment.blockFlagA && groupNumber == 5)
                                groupNumber = IndicatorType.GAIN.getCategory();
                            else
                                groupNumber += 1;
                        }
                    }
                    else
                    {
                        // Outside TW the list is technical then screener, so any position past
                        // VOL's category is taken as the screener group and becomes Format1.
                        if (groupNumber > IndicatorType.VOL.getCategory())
                            groupNumber = IndicatorType.Format1.getCategory();
                    }

                }
                else
                {
                    // The futures lists put institutes at position 1 and screener at position 2.
                    // These become the Future_FOREIGN and Format1 categories.
                    if (groupNumber == 1)
                        groupNumber = IndicatorType.Future_FOREIGN.getCategory();
                    else if (groupNumber == 2)
                        groupNumber = IndicatorType.Format1.getCategory();
                }
                // The trend product on the Taiwan market has its own child handling: the branch
                // row, a shifted group 4, and a plain default.
                if ((Quadetec.isTrendProduct() && Quadetec.isTaiwanMarket()))
                {
                    // Picking row 1 of the branch group uses the branch id and broker id saved in
                    // preferences by a separate branch picker, instead of opening one here.
                    if (groupNumber == IndicatorType.Branch1.getCategory() && childNumber == 1)//分點
                    {
                        branchSelected = false;
                        String branchId = PreferenceStore.getInstance(host.getActivity()).getString("branchListId");
                        int brokerId = PreferenceStore.getInstance(host.getActivity()).getInt("branchListBrokerId");
                        // An empty saved branch id or a saved broker id of -1 means nothing was
                        // picked yet, so only a toast is shown.
                        if (branchId.equals("") || brokerId == -1)
                        {
                            ToastHelper.showToastWithDuration(host.getActivity(), getResources().getString(R.string.please_select_multi_branch), Toast.LENGTH_SHORT);
                        }
                        else
                        {
                            // Nothing is applied unless FundamentalBroker.multiSelectMode is set.
                            // The saved branch is then applied to the sub chart marked by option
                            // B, C or D, which the tap handler set.
                            if (FundamentalBroker.multiSelectMode)
                            {
                                List<BrokerBranchCache.BranchEntry> branchList = new ArrayList<>();
                                // Each of the three branches resets the chart's branch data unless
                                // the chart already holds exactly this one branch code. It then
                                // stores the branch and broker, turns drawing on and hides the
                                // list.
                                if (TaChartFragment.isOptionB())
                                {
                                    branchList.add(BrokerBranchCache.getBranch(branchId));
                                    host.getPrimarySubChart().setBranchReset(true);
                                    if (host.getPrimarySubChart().getMultiBrokerBranchId() != null)
                                    {
                                        if (host.getPrimarySubChart().getMultiBrokerBranchId().size() == 1 && host.getPrimarySubChart().getMultiBrokerBranchId().get(0).equals(branchList.get(0).getBranchCode()))
                                            host.getPrimarySubChart().setBranchReset(false);
                                    }
                                    host.getPrimarySubChart().setMultiBrokerBranchId(branchList);
                                    host.getPrimarySubChart().setBrokerId(brokerId);
                                    TaChartFragment.drawEnabled = true;
                                    expandableList.hide();
                                }
                                else if (TaChartFragment.isOptionC())
                                {
                                    branchList.add(BrokerBranchCache.getBranch(branchId));
                                    host.getSecondarySubChart().setBranchReset(true);
                                    if (host.getSecondarySubChart().getMultiBrokerBranchId() != null)
                                    {
                                        if (host.getSecondarySubChart().getMultiBrokerBranchId().size() == 1 && host.getSecondarySubChart().getMultiBrokerBranchId().get(0).equals(branchList.get(0).getBranchCode()))
                                            host.getSecondarySubChart().setBranchReset(false);
                                    }
                                    host.getSecondarySubChart().setMultiBrokerBranchId(branchList);
                                    host.getSecondarySubChart().setBrokerId(brokerId);
                                    TaChartFragment.drawEnabled = true;
                                    expandableList.hide();
                                }
                                else if (TaChartFragment.isOptionD())
                                {
                                    branchList.add(BrokerBranchCache.getBranch(branchId));
                                    host.getSecondaryChart().setBranchReset(true);
                                    if (host.getSecondaryChart().getMultiBrokerBranchId() != null)
                                    {
                                        if (host.getSecondaryChart().getMultiBrokerBranchId().size() == 1 && host.getSecondaryChart().getMultiBrokerBranchId().get(0).equals(branchList.get(0).getBranchCode()))
                                            host.getSecondaryChart().setBranchReset(false);
                                    }
                                    host.getSecondaryChart().setMultiBrokerBranchId(branchList);
                                    host.getSecondaryChart().setBrokerId(brokerId);
                                    TaChartFragment.drawEnabled = true;
                                    expandableList.hide();
                                }
                            }
                        }
                    }
                    else if (groupNumber == 4 && childNumber == 0)
                    {
                        // Row 0 of group 4 turns on branchSelected and selects child 6. The other
                        // rows of this group are shifted down by one, because row 0 is an extra
                        // entry.
                        branchSelected = true;
                        chart.setChangeByClick(true);
                        selectIndicator(groupNumber, 6);
                    }
                    else if (groupNumber == 4)
                    {
                        branchSelected = false;
                        chart.setChangeByClick(true);
                        selectIndicator(groupNumber, childNumber - 1);
                    }
                    else
                    {
                        branchSelected = false;
                        chart.setChangeByClick(true);
                        selectIndicator(groupNumber, childNumber);
                    }
                }
                else
                {
                    // Outside the trend/Taiwan case, row 0 of the branch category opens the
                    // stocker picker in mode 8 with multi-select turned on. The chart's branch is
                    // set directly, without the refresh done by selectIndicator.
                    if (groupNumber == IndicatorType.Branch1.getCategory() && childNumber == 0)
                    {
                        FundamentalBroker.multiSelectMode = true;
                        host.startActivityForResult(new Intent(Quadetec.appContext(), stockerActivity.class).putExtra("mode", 8), 0);
                        chart.setBranch2(IndicatorType.ofCategory(groupNumber, childNumber));
                    }
                    else
                    {
                        chart.setChangeByClick(true);
                        selectIndicator(groupNumber, childNumber);
                    }
                }
            }

            @Override
            public void onGroupCollapsed(ExpandableListView lv, int groupNumber)
            {
            }
        });
        // The data is set only after the listener is in place, and the list is then shown.
        expandableList.setData(groupNames, groupItems);
        expandableList.show();
    }



    /**
     * Switches the chart to the indicator at (groupNumber, childNumber). Everything else runs only
     * when setBranch2 returns true. K-type charts keep their branch ids but are flagged for reset,
     * and other charts have their multi-broker ids cleared. The host is then redrawn, the value
     * views refreshed, the caption updated, data loaded, and the main chart's zoom mode turned on.
     */
    public void selectIndicator(int groupNumber, int childNumber)
    {
        if (chart.setBranch2(IndicatorType.ofCategory(groupNumber, childNumber)))
        {
            if (chart.isKType())
            {
                chart.setBranchReset(true);
            }
            else
            {
                chart.setMultiBrokerBranchId(null);
            }
            host.hideCrossInfo();
            host.chartFrame.invalidate();
            chart.updateValueVisibility(true);
            chart.refreshValueView();
            // Called after setBranch2 so that the caption reads the new branch.
            updateNameText();
            chart.loadData();
            host.mainChart.setZoomMode(true);
            host.refreshCharts();
        }
    }


    /**
     * Checks the row of the chart's current indicator when its group is expanded, and clears the
     * checks when the group is collapsed. This is the reverse of the position-to-category mapping
     * in onChildSelected: the chart's category is turned back into a list position before it is
     * compared with groupNumber.
     */
    private void setExpandableChecked(int groupNumber)
    {
        int category = chart.getBranch().getCategory();
        // In forced-candlestick strategy mode, the expanded group is treated as the REWARDS
        // category when the chart is showing rewards.
        if (Quadetec.isStrategyProduct() && TaChartFragment.forceCandlestick)
        {
            if (category == IndicatorType.REWARDS.getCategory())
                groupNumber = IndicatorType.REWARDS.getCategory();
        }
        // With blockFlagA, a chart showing GAIN counts as group 1 when group 1 is the one
        // expanded.
        if (TabFragment.blockFlagA)
        {
            if(groupNumber==1){
                if(category == IndicatorType.GAIN.getCategory()){
                    groupNumber = 1;
                    category = 1;
                }
            }
        }
        // For the first flag group the category is mapped back to list positions. On TW stocks,
        // branch becomes 3 and screener becomes 4. On other stocks, screener becomes 1. With index
        // data, Future_FOREIGN becomes 1 and screener becomes 2.
        if (Quadetec.isQ98AProduct() || Quadetec.isQ98SProduct() || Quadetec.isQuadetecProduct())
        {
            if (!host.hasIndexData())
            {
                if (host.getMarketCode().equals("TW"))
                {
                    if (category == IndicatorType.Branch1.getCategory())
                        category = 3;
                    else if (category == IndicatorType.Format1.getCategory())
                        category = 4;
                }
                else
                {
                    if (category == IndicatorType.Format1.getCategory())
                        category = 1;
                }
            }
            else
            {
                //期指
                if (category == IndicatorType.Future_FOREIGN.getCategory())
                {
                    category = 1;
                }
                else if (category == IndicatorType.Format1.getCategory())
                    category = 2;
            }
        }
        else//not Q98A product
        {
            if (host.hasIndexData())
            {
                if (TabFragment.blockFlagA)
                {
                    // The gain group's position is found by header text. If more than one header
                    // matches, the last one is used.
                    for (int i = 0; i < groupNames.length; i++)
                    {
                        if (groupNames[i].equals(host.getResources().getString(R.string.g_chart_gain)))
                        {
                            category = i;
                        }
                    }
                }
                if (category == IndicatorType.Future_FOREIGN.getCategory())//期指
                {
                    category = 1;
                }
            }
        }
        // A collapsed group clears all checks. An expanded group checks a row only when it is the
        // group holding the current indicator.
        if (!expandableList.isGroupExpanded(groupNumber))//收起來
        {
            expandableList.clearChoices();
        }
        else if (groupNumber == category)
        {
            int indexInCategory = chart.getBranch().getIndexInCategory();
            // The packed child position is turned into a flat list index, because setItemChecked
            // works on flat positions. The index within the category is used as the child row
            // unchanged.
            int flatPosition = expandableList.getFlatListPosition(
                    ExpandableListView.getPackedPositionForChild(
                            category, indexInCategory));
            expandableList.setItemChecked(flatPosition, true);
        }
        // For the trend product on the Taiwan market, the list's isCustomHeader is also called
        // after the checks are applied.
        if((Quadetec.isTrendProduct() && Quadetec.isTaiwanMarket())){
            expandableList.isCustomHeader();
        }
    }

    /**
     * Places the three labels and marks by setting their top margins. The panel height minus 2 is
     * the baseline, and the chart height minus 1 is split into quarters. Label i sits at baseline
     * minus i quarters, so index 0 is lowest. For example, heights of 200 and 201 give y values of
     * 148, 98 and 48. The method returns before moving anything if the chart has no indicator.
     */
    public void layoutMarks()
    {
        int valueHeight = getLayoutParams().height - 2;
        int chartHeight = chart.getLayoutParams().height - 1;
        float spacing = ((float)chartHeight) / 4f;
        int markerIndex = 0;

        if (chart.getBranch() == null)
            return;

        // Futures institute charts, except price difference, use fifths instead. They label the
        // marks "2", "3" and "4" and place them at 2/5, 3/5 and 4/5 of the height. With the
        // heights above, "2" lands at 198 - 80 = 118.
        if (chart.getBranch().getCategory() == IndicatorType.Future_FOREIGN.getCategory() && !chart.getBranch().equals(IndicatorType.Future_Price_Diff))
        {
            //期貨 只使用三個刻度
            for (int i = 2; i < 5; i++)
            {
                TextView vt = valueTexts[markerIndex];
                vt.setVisibility(View.VISIBLE);
                View mark = markViews[markerIndex];
                vt.setText(i+"");
                markerIndex++;
                // Subtracting half the text size and 2 more centres the label on the line. The
                // mark itself is placed 1 pixel above y.
                float y = valueHeight - i * (float)chartHeight / 5f;
                ((RelativeLayout.LayoutParams)vt.getLayoutParams()).topMargin = (int)(y - vt.getTextSize() / 2 - 2);
                ((RelativeLayout.LayoutParams)mark.getLayoutParams()).topMargin = (int)(y - 1);
            }
        }
        else
        {
            for (int i = 1; i < 4; i++)
            {
                TextView vt = valueTexts[markerIndex];
                View mark = markViews[markerIndex];
                markerIndex++;
                float y = valueHeight - i * spacing;
                IndicatorType branch = chart.getBranch();
                // For the 0-100 oscillators the outer marks are pushed outward to match the 20 and
                // 80 labels in updateValueLabels. The shift is 5/maxValue of the panel height, so
                // a max of 100 and height 198 move the lowest mark down by 9.9, from 148 to 157.9.
                // recalcRange runs first so that getMaxValue is current.
                if ((i == 1 || i == 3) && (branch == IndicatorType.RSI || branch == IndicatorType.KDJ || branch == IndicatorType.PSY || branch == IndicatorType.WR))
                {
                    chart.recalcRange();
                    float range = (float)((5f / chart.getMaxValue()) * valueHeight);
                    if (i == 1) y = y + range;
                    if (i == 3) y = y - range;
                }
                ((RelativeLayout.LayoutParams)vt.getLayoutParams()).topMargin = (int)(y - vt.getTextSize() / 2 - 2);
                ((RelativeLayout.LayoutParams)mark.getLayoutParams()).topMargin = (int)(y - 1);
            }
        }
    }

    /**
     * Formats a value into tv and also returns the text, so callers can reuse it for a mirrored
     * label. With sign set, positive values use formatInUnits with 7, while zero and negatives use
     * formatValue. Without sign, every value uses formatInUnits.
     */
    private String setValueText(TextView tv, double value, boolean sign)
    {
        String text;
        if (sign)
        {
            if (value / 1000000 > 0)
            {
                text = (value >= 0) ? "" : "-";
                text += PriceFormatter.formatInUnits(value, 7);
            }
            else
            {
                text = PriceFormatter.formatValue(value, false, sign);
            }
        }
        else
        {
            text = PriceFormatter.formatInUnits(value, 7);
        }
        tv.setText(text);
        return text;
    }

    /**
     * Fills the three labels for the chart's current indicator from its min and max. Most types
     * split the range into quarters, while others are centred on zero or use fixed levels. Index 0
     * is the bottom label. It also hides the message text first and shows any hidden marks again
     * at the end.
     */
    public void updateValueLabels()
    {
        // The commodity is used only by the Three_Line_Break case, for price formatting.
        CommodityRepository commodity = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());
        msgText.setVisibility(View.GONE);
        double max = chart.getMaxValue();
        double min = chart.getMinValue();
        // Min and max both zero mean there is nothing to scale. The labels are emptied and the
        // marks made INVISIBLE, and the final step of a later call can bring them back.
        if (max == 0 && min == 0)
        {
            for (TextView valueText : valueTexts)
            {
                if (valueText != null)
                {
                    valueText.setText("");
                }
            }
            for (View markView : markViews)
            {
                if (markView != null)
                {
                    markView.setVisibility(View.INVISIBLE);
                }
            }
            return;
        }
        IndicatorType it = chart.getBranch();
        switch (it)
        {
            // On a market index the labels are symmetric about zero: the middle shows "0" and the
            // outer ones show max/2 with and without a minus. For example, max 4000 gives -2000, 0
            // and 2000 before formatting. For other securities, control falls through the cases
            // below to the MACD group.
            case AMOUNT_OFFSET:
                // market index: scale symmetric around zero
                if (host.getMarketScheme() == SystemUtils.SecurityType.MarketIndex)
                {
                    for (int i = 1; i < 4; i++)
                    {
                        valueTexts[1].setText("0");
                        for (int j = 1; j < 2; j++)
                        {
                            double value = j * max / 2;
                            String text = "" + PriceFormat.formatScaledPrice(value);
                            valueTexts[2].setText(text);
                            valueTexts[0].setText("-" + text);
                        }
                    }
                    break;
                }
            // Same symmetric layout, but with the raw double printed. If not a market index,
            // control falls through to the MACD group.
            case SHARE_OFFSET:
                if (host.getMarketScheme() == SystemUtils.SecurityType.MarketIndex)
                {
                    for (int i = 1; i < 4; i++)
                    {
                        valueTexts[1].setText("0");
                        for (int j = 1; j < 2; j++)
                        {
                            double value = j * max / 2;
                            valueTexts[2].setText("" + value);
                            valueTexts[0].setText("-" + value);
                        }
                    }
                    break;
                }
            case MACD:
            case BIAS:
            case MTM:
            case OBV:
            case FOREIGN_INSTITUTE:
            case BROKER_INSTITUTE:
            case FUND_INSTITUTE:
            case THREE_INSTITUTES:
            {
                // Volume-like and institute series use the unit formatter and "0" in the middle.
                // MACD, BIAS and MTM print plain decimals with "0.0" in the middle and signs on
                // both sides: max 3 gives "-1.50" and "+1.50", while max 300 gives "-150.0" and
                // "+150.0".
                boolean sign = !(it == IndicatorType.MACD || it == IndicatorType.BIAS || it == IndicatorType.MTM);
                String text = sign ? "0" : "0.0";
                valueTexts[1].setText(text);
                for (int i = 1; i < 2; i++)
                {
                    double value = i * max / 2;
                    if (sign)
                    {
                        text = setValueText(valueTexts[2], value, true);
                        valueTexts[0].setText("-" + text);
                    }
                    else
                    {
                        text = String.format(value < 100 ? "%.2f" : "%.1f", value);
                        valueTexts[0].setText("-" + text);
                        valueTexts[2].setText("+" + text);
                    }
                }
                break;
            }
            case OSC:
            case DMI:
            case VR:
            case ARBR:
            case MFI:
            case ATR:
            case CCI:
            case FOREIGN_RATIO:
            case AMOUNT_RATIO:
            case SHARE_RATIO:
            case SHARE_AMOUNT_RATIO:
            case AMOUNT_VOL_RATIO:
            case SHARE_VOL_RATIO:
                // The inner switch has only a default branch. Every case here gets quartiles of
                // the range: min 0 and max 200 give 50, 100 and 150.
                switch (it)
                {
                    default:
                        for (int i = 1; i < 4; i++)
                        {
                            valueTexts[i - 1].setText(PriceFormatter.formatValue((max - min) * i / 4.0 + min, false, false));
                        }
                }
                break;
            case VOL:
            case LOAN_OFFSET:
            case VOL_LOAN_OFFSET:
                // The scale starts at zero rather than at min: max 8000 gives 2000, 4000 and 6000.
                for (int i = 1; i < 4; i++)
                {
                    TextView vt = valueTexts[i - 1];
                    double y = max * i / 4.0;
                    setValueText(vt, y, false);
                }
                break;
            case RSI:
            case KDJ:
            case PSY:
            case WR:
                for (int i = 1; i < 4; i++)
                {
                    // Fixed levels on a 0-100 scale, with the outer two moved 5 outward: 20, 50
                    // and 80 from bottom to top. WR counts the levels from the top, so it reads
                    // 80, 50 and 20.
                    double level = (it == IndicatorType.WR) ? 4 - i : i;
                    double y = level * 100 / 4.0;
                    if (level == 1) y = y - 5;
                    if (level == 3) y = y + 5;
                    String value = PriceFormatter.formatInUnits(y, 7);
                    valueTexts[i - 1].setText(value);
                }
                break;
            case ROC:
                for (int i = 1; i < 4; i++)
                {
                    // Quartiles of the range, as in the ratio group. The only difference is the
                    // true first flag passed to formatValue.
                    valueTexts[i - 1].setText(PriceFormatter.formatValue((max - min) * i / 4.0 + min, true, false));
                }
                break;
            // On a market index the quartiles are printed with the scaled-price formatter. Other
            // securities fall through to the unit formatting below.
            case AMOUNT_VALUE:
                if (host.getMarketScheme() == SystemUtils.SecurityType.MarketIndex)
                {
                    for (int i = 1; i < 4; i++)
                    {
                        TextView vt = valueTexts[i - 1];
                        double y = (max - min) * i / 4.0 + min;
                        vt.setText(PriceFormat.formatScaledPrice(y));
                    }
                    break;
                }
            case FOREIGN_VALUE:
            case SHARE_VALUE:
            case AMOUNT_SHARE_OFFSET:
            case AMOUNT_SHARE_SUM:
            case Future_AMOUNT_SHARE_SUM:
                for (int i = 1; i < 4; i++)
                {
                    TextView vt = valueTexts[i - 1];
                    double y = (max - min) * i / 4.0 + min;
                    setValueText(vt, y, false);
                }
                break;
            case LOAN_VOL_RATIO:
                for (int i = 1; i < 4; i++)
                {
                    TextView vt = valueTexts[i - 1];
                    // Quartiles counted from zero, as for VOL, printed with two decimals.
                    double y = max * i / 4.0;
                    vt.setText(String.format("%.2f", y));
                }
                break;
            case Future_Price_Diff:
                for (int i = 1; i < 4; i++)
                {
                    double y;
                    // When min or max is still an infinity there is no usable range, so each label
                    // is handed NaN to format.
                    if (min != Double.POSITIVE_INFINITY && max != Double.NEGATIVE_INFINITY)
                        y = min + (max - min) * i / 4.0;
                    else
                        y = Double.NaN;
                    valueTexts[i - 1].setText(PriceFormat.formatPrice(y));
                }
                break;
            case Branch1:
            case Branch2:
            case Branch3:
            case Branch4:
            case Branch5:
            case Branch6:
            case Branch7:
                for (int i = 1; i < 4; i++)
                {
                    double y;
                    if (min != Double.POSITIVE_INFINITY && max != Double.NEGATIVE_INFINITY)
                    {
                        // A flat series, where max equals min, still gets three distinct labels
                        // with its value in the middle. 10 gives 0, 10 and 20, and -10 gives -20,
                        // -10 and 0. Values are printed as integers.
                        if (max == min)
                        {
                            if (max >= 0)
                                y = (i - 1) * max;
                            else
                                y = i == 1 ? 2.0 * max : i == 2 ? max * 1.0 : max * 0.0;
                        }
                        else
                            y = (max - min) * i / 4.0 + min;
                    }
                    else
                        y = Double.NaN;
                    valueTexts[i - 1].setText(PriceFormat.formatInteger(y));
                }
                break;
            case Format1:
            case Format2:
            case Format3:
            case Format4:
            case Format5:
                // The labels change only when the renderer, cast to SubChart.SeriesLoader, says it
                // needs an update. Otherwise the previous texts stay.
                if(((SubChart.SeriesLoader)it.getRenderer(chart)).needsUpdate())
                {
                    // Non-negative data uses quartiles. When the series is flat they are counted
                    // from zero, so 40 gives 10, 20 and 30.
                    if (min >= 0)
                    {
                        if (max == min)
                        {
                            for (int i = 1; i < 4; i++)
                            {
                                TextView vt = valueTexts[i - 1];
                                double y = max * i / 4.0;
                                vt.setText(PriceFormat.formatPrice(y));
                            }
                        }
                        else
                        {
                            for (int i = 1; i < 4; i++)
                            {
                                TextView vt = valueTexts[i - 1];
                                double y = (max - min) * i / 4.0 + min;
                                vt.setText(PriceFormat.formatPrice(y));
                            }
                        }
                    }
                    else
                    {
                        if (max > 0)
                        {
                            TextView vt = valueTexts[1];
                            vt.setText("0");
                            double range = (max - min) / 4;
                            double y = max - range;
                            if (y >= 100000.0)
                                valueTexts[2].setText(PriceFormatter.formatShort((float)y));
                            else
                                valueTexts[2].setText(PriceFormat.formatPrice(y));
                            y = min + range;
                            if (y >= 100000.0)
                                valueTexts[0].setText(PriceFormatter.formatShort((float)y));
                            else if(y < 0.0 && Math.abs(y) >= 100000.0)
                                valueTexts[0].setText("-"+PriceFormatter.formatShort((float)Math.abs(y)));
                            else
                                valueTexts[0].setText(PriceFormat.formatPrice(y));
                        }
                        else
                        {
                            for (int i = 1; i < 4; i++)
                            {
                                TextView vt = valueTexts[i - 1];
                                double y = (max - min) * i / 4.0 + min;
                                vt.setText(PriceFormat.formatPrice(y));
                            }
                        }
                    }
                }
                break;
            case Future_FOREIGN:
            case Future_FUND:
            case Future_BROKER:
            case Future_THREE:
            case Future_THREE_AMOUNT_SHARE_SUM:
                // Symmetric about zero, using the full max for the outer labels.
                valueTexts[0].setText("-" + PriceFormatter.formatInUnits(max, 7));
                valueTexts[1].setText("0");
                valueTexts[2].setText(PriceFormatter.formatInUnits(max, 7));
                break;
            case Three_Line_Break:
            {
                // Infinite quartile values are skipped, and the labels that remain are packed from
                // the bottom up. Each is formatted for the current commodity.
                int index = 0;
                for (int i = 1; i < 4; i++)
                {
                    double y = (max - min) * i / 4.0 + min;
                    if (!Double.isInfinite(y))
                    {
                        valueTexts[index].setText(PriceFormatter.formatPrice(commodity, y));
                        index++;
                    }
                }
                break;
            }
            case REWARDS:
            case REWARDSRATE:
                // Infinite extremes, or the smallest positive double used as a marker value, mean
                // there is no range, and the labels are blanked.
                if (max == Double.NEGATIVE_INFINITY || min == Double.POSITIVE_INFINITY || max == Double.MIN_VALUE || min == Double.MIN_VALUE)
                {
                    for (int i = 1; i < 4; i++)
                    {
                        TextView vt = valueTexts[i - 1];
                        vt.setText("");
                    }
                }
                else
                {
                    for (int i = 1; i < 4; i++)
                    {
                        TextView vt = valueTexts[i - 1];
                        double y = (max - min) * i / 4.0 + min;
                        vt.setText(PriceFormat.formatPrice(y));
                    }
                }
                break;
            case GAIN:
                if (max == Double.NEGATIVE_INFINITY || min == Double.POSITIVE_INFINITY || max == Double.MIN_VALUE || min == Double.MIN_VALUE)
                {
                    for (int i = 1; i < 4; i++)
                    {
                        TextView vt = valueTexts[i - 1];
                        vt.setText("");
                    }
                }
                else
                {
                    // Quartiles as percentages with two decimals, rounded toward zero: 3.456 shows
                    // "3.45%" and -3.456 shows "-3.45%". Both branches move to the next label, so
                    // each i uses slot i-1.
                    int index_ = 0;
                    for (int i = 1; i < 4; i++)
                    {
                        double y = (max - min) * i / 4.0 + min;
                        if(y >= 0)
                        {
                            valueTexts[index_].setText(String.format("%.2f", Math.floor(y*100)/100)+"%");
                            index_++;
                        }else{
                            valueTexts[index_].setText(String.format("%.2f", Math.ceil(y*100)/100)+"%");
                            index_++;
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Shows the marks again only if the first one is INVISIBLE, which is the state left by the
        // empty-range case above.
        View firstMark = markViews[0];
        if (firstMark.getVisibility() == View.INVISIBLE)
        {
            for (View markView : markViews)
            {
                if (markView != null)
                {
                    markView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Shows msg in the given colour. A null msg only empties the text and leaves visibility as it
     * is. updateValueLabels hides the message each time it runs.
     */
    public void showMessage(String msg, int color)
    {
        if (msg != null)
        {
            msgText.setVisibility(View.VISIBLE);
            msgText.setTextColor(color);
            msgText.setText(msg);
        }
        else
        {
            msgText.setText("");
        }
    }

    /**
     * Fills the whole panel with black in trend-product night mode and with white otherwise. The
     * fill runs after super.onDraw, and the child labels and marks are drawn afterwards by
     * dispatchDraw, so they appear on top of it.
     */
    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if(Quadetec.isTrendProduct() && TabFragment.dayNightFlag)
            canvas.drawColor(Color.BLACK);
        else
            canvas.drawColor(Color.WHITE);
    }

}
