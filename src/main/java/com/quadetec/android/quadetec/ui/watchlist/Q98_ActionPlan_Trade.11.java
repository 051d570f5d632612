package com.quadetec.android.quadetec.ui.watchlist;

import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import com.quadetec.android.q98.R;

/**
 * Activity whose views are looked up once in initViews and kept in fields, so later code reads
 * these fields instead of calling findViewById again.
 */
public class Q98_ActionPlan_Trade extends ParentActivity {

    FontFitTextView fitLabel;
    ImageView cornerIcon;
    private FontFitTextView block2Item41;
    private FontFitTextView block2Item42;
    private FontFitTextView block2Item43;
    private FontFitTextView block2Item44;
    private FontFitTextView itemInventory;
    Q98_ActionPlanActivity.ActionPlanFlags actionPlanData;
    FontFitTextView lastPriceView;
    private ListViewHeadScroll bodyListScroll;
    private LinearLayout firstPanelLeft;
    private LinearLayout firstPanelMiddleLeft;
    private LinearLayout firstPanelMiddleRight;
    private LinearLayout firstPanelRight;
    private LinearLayout block1_1;
    private LinearLayout block2_3;
    private LinearLayout block1_2;
    private LinearLayout blockQuoted;
    private LinearLayout block3_2;
    private LinearLayout block2_2;
    private LinearLayout block3_1;
    private LinearLayout block2_1;
    private LinearLayout autoTradeLayout;
    private LinearLayout block3Auto;
    private LinearLayout block3_3;
    private LinearLayout block3_4;
    private LinearLayout linearLayout2_1;
    private LinearLayout linearLayout2_2;
    private LinearLayout linearLayout2_3;
    private LinearLayout linearLayout2_4;
    private LinearLayout linearLayout2_1Alt;
    private LinearLayout linearLayout2_2Alt;
    private LinearLayout linearLayout3_1Alt;
    private LinearLayout linearLayout3_2Alt;
    private LinearLayout block2;
    private FontFitTextView detailsText;
    private FontFitTextView lossLimitView;
    private FontFitTextView gainValueView;
    private FontFitTextView priceCellThree;
    private FontFitTextView midPanelText;
    private FontFitTextView lowerPanelText;
    private FontFitTextView block3_3_0;
    private FontFitTextView block3_4_1;
    private FontFitTextView block3_4_2;
    private FontFitTextView block3_4_3;
    private FontFitTextView block3_4_4;
    private FontFitTextView block3_4_5;
    private FontFitTextView block3_4_0;
    private Button actionButtonOne;
    private Button actionButtonTwo;
    private Button actionButtonThree;
    private Button actionButtonFour;
    private Button block3Manual1;
    private FontFitTextView block3M0;
    private FontFitTextView block3M1;
    private FontFitTextView block3M2;
    private FontFitTextView block3M3;
    private FontFitTextView block3M4;
    private FontFitTextView block3M5;
    private ListViewHeadScroll listViewHeadScroll1;
    private ListViewHeadScroll headerListScroll;
    FontFitTextView changeView;
    private LinearLayout linearLayout3_0;
    private LinearLayout linearLayout3_1;
    private LinearLayout linearLayout3_2;
    private LinearLayout linearLayout3_3;
    private LinearLayout linearLayout3_4;
    private LinearLayout linearLayout3_5;
    private LinearLayout linearBlock3_4_1;
    private LinearLayout linearBlock3_4_2;
    private LinearLayout linearBlock3_4_3;
    private LinearLayout linearBlock3_4_4;
    private LinearLayout linearBlock3_4_5;
    private LinearLayout linearBlock3_4_0;
    private LinearLayout linearBlock3_3_0;
    private LinearLayout linearBlock3_3_1;
    private LinearLayout linearBlock3_3_2;
    private LinearLayout linearBlock3_3_3;
    private LinearLayout linearBlock3_3_4;
    private LinearLayout linearBlock3_3_5;
    private FontFitTextView block2_4_1Alt;
    private FontFitTextView block2_3_2Alt;
    private FontFitTextView block2_4_2Alt;
    private FontFitTextView block2_3_1Alt;
    private FontFitTextView block2_5_1Alt;
    private FontFitTextView block2_6_1Alt;
    private LinearLayout block3;
    private LinearLayout block2Alt;
    private LinearLayout block3Alt;
    private LinearLayout block2_2Alt;
    private LinearLayout block2_1Alt;
    private LinearLayout block3_2Alt;
    private LinearLayout block3_1Alt;
    private LinearLayout compactColumnOne;
    private LinearLayout compactColumnTwo;
    private LinearLayout compactColumnThree;
    private LinearLayout compactColumnFour;
    private LinearLayout compactColumnFive;
    private LinearLayout compactColumnSix;
    private LinearLayout block2_3V1;
    private LinearLayout block2_3V2;
    private LinearLayout block2_3V3;
    private LinearLayout block2_3V4;
    private LinearLayout block2_3V1In;
    private LinearLayout block2_3V1Alt;
    private LinearLayout block2_3V2Alt;
    private LinearLayout block2_3V3Alt;
    private LinearLayout block2Order;
    private LinearLayout block3_3V1Alt;
    private LinearLayout block3_3V2Alt;
    private LinearLayout block3_3V3Alt;
    private LinearLayout block3Order;
    FontFitTextView changePercentView;
    /**
     * Declared as plain View although a Button is assigned. Only View methods are reachable
     * without a cast, and the field type does not limit which widget the layout may hold.
     */
    private View block2_5_3Alt;
    private View block3_5_3Alt;
    private Button btnBlock2Order;
    private Button btnBlock3Order;
    private FontFitTextView block2_7_1Alt;
    private FontFitTextView block3_4_1Alt;
    private FontFitTextView block3_3_2Alt;
    private FontFitTextView block3_4_2Alt;
    private FontFitTextView block3_3_1Alt;
    private FontFitTextView block3_5_1Alt;
    private FontFitTextView block3_6_1Alt;
    private FontFitTextView block3_7_1Alt;
    private View block2_4_3Alt;
    private View block3_4_3Alt;
    private View block2_3_3Alt;
    private View block3_3_3Alt;
    private FontFitTextView block2_5_2Alt;
    private FontFitTextView block2_6_2Alt;
    private FontFitTextView block2_7_2Alt;
    private FontFitTextView block2_8_2Alt;
    private FontFitTextView block3_5_2Alt;
    private FontFitTextView block3_6_2Alt;
    private FontFitTextView block3_7_2Alt;
    private FontFitTextView block3_8_2Alt;
    FontFitTextView block2_3_1;
    FontFitTextView block2_3_2;
    FontFitTextView bearishNameLabel;
    FontFitTextView bearishPriceLabel;
    FontFitTextView title2_1;
    FontFitTextView footerLabelOne;
    FontFitTextView footerLabelTwo;
    FontFitTextView lowMoreLabel;
    TextView subject;
    TextView block2Title;
    TextView block3Title;
    TextView block3TitleAlt;
    TextView block2TitleAlt;
    TextView sizedTextOne;
    TextView lossLabel;
    TextView highLabel;
    TextView lowMoreLabel2;
    TextView highMoreLabel2;
    RelativeLayout block3_2Simulation;
    HorizontalScrollView headerScroll;
    /**
     * Read by every mode branch in initViews. It must hold its final value before initViews runs,
     * because the fields looked up only in the other branch stay null and nothing fills them
     * later.
     */
    private  boolean isAutoTrade=true;

    /**
     * Must run after the content view is set. findViewById searches the current content view and
     * returns null when nothing is set, and the unconditional setOnClickListener calls below would
     * then throw NullPointerException. Each cast must match the widget type declared in the
     * layout, or it throws ClassCastException at runtime. Fields looked up in only one isAutoTrade
     * branch stay null in the other mode, so code that uses them has to check the same flag.
     */
    private void initViews() {
        subject = (TextView) findViewById(R.id.subject);
        fitLabel = (FontFitTextView) findViewById(R.id.stock_name);
        lastPriceView = (FontFitTextView) findViewById(R.id.stock_price);
        changeView = (FontFitTextView) findViewById(R.id.stock_price_diff);
        changePercentView = (FontFitTextView) findViewById(R.id.stock_price_diff_per);
        lastPriceView = (FontFitTextView) findViewById(R.id.stock_price);
        blockQuoted = (LinearLayout) findViewById(R.id.block_quoted);
        block1_1 = (LinearLayout) findViewById(R.id.block_1_1);
        block1_2 = (LinearLayout) findViewById(R.id.block_1_2);
        block2_3_1 = (FontFitTextView) findViewById(R.id.block_2_3_1);
        block2_3_2 = (FontFitTextView) findViewById(R.id.block_2_3_2);
        bearishNameLabel = (FontFitTextView) findViewById(R.id.block_2_3_3);
        bearishPriceLabel = (FontFitTextView) findViewById(R.id.block_2_3_4);
        block3_4_1 = (FontFitTextView) findViewById(R.id.block_3_4_1);
        block3_4_2 = (FontFitTextView) findViewById(R.id.block_3_4_2);
        block3_4_3 = (FontFitTextView) findViewById(R.id.block_3_4_3);
        block3_4_4 = (FontFitTextView) findViewById(R.id.block_3_4_4);
        block3_4_5 = (FontFitTextView) findViewById(R.id.block_3_4_5);

        firstPanelLeft = (LinearLayout) findViewById(R.id.LinearLayout1_1);
        firstPanelMiddleLeft = (LinearLayout) findViewById(R.id.LinearLayout1_2);
        firstPanelMiddleRight = (LinearLayout) findViewById(R.id.linearInventory);
        firstPanelRight = (LinearLayout) findViewById(R.id.linearOverage);
        listViewHeadScroll1 = (ListViewHeadScroll) findViewById(R.id.listViewHeadScroll1);
        headerListScroll = (ListViewHeadScroll) findViewById(R.id.listViewHeadScroll2);
        bodyListScroll = (ListViewHeadScroll) findViewById(R.id.listViewHeadScroll3);


        linearLayout2_1 = (LinearLayout) findViewById(R.id.LinearLayout2_1);
        linearLayout2_2 = (LinearLayout) findViewById(R.id.LinearLayout2_2);
        linearLayout2_3 = (LinearLayout) findViewById(R.id.LinearLayout2_3);
        linearLayout2_4 = (LinearLayout) findViewById(R.id.LinearLayout2_4);


        block3_1 = (LinearLayout) findViewById(R.id.block_3_1);
        block2_1 = (LinearLayout) findViewById(R.id.block_2_1);
        block2_3 = (LinearLayout) findViewById(R.id.block_2_3);

        block2_2 = (LinearLayout) findViewById(R.id.block_2_2);
        block3_2 = (LinearLayout) findViewById(R.id.block_3_2);
        block3_3 = (LinearLayout) findViewById(R.id.block_3_3);
        block3_4 = (LinearLayout) findViewById(R.id.block_3_4);
        autoTradeLayout = (LinearLayout) findViewById(R.id.block_3_maunal);
        block3Auto = (LinearLayout) findViewById(R.id.block_3_Auto);
        block2_3V1 = (LinearLayout) findViewById(R.id.block_2_3_V1);
        block2_3V2 = (LinearLayout) findViewById(R.id.block_2_3_V2);
        block2_3V3 = (LinearLayout) findViewById(R.id.block_2_3_V3);
        block2_3V4 = (LinearLayout) findViewById(R.id.block_2_3_V4);
        block2_3V1In = (LinearLayout) findViewById(R.id.block_2_3_V1IN);
        block3_4_0 = (FontFitTextView) findViewById(R.id.block_3_4_0);
        headerScroll = (HorizontalScrollView) findViewById(R.id.block_3_ScrollView);


        // the order views exist only in the non-auto-trade layout
        if (!isAutoTrade) {
            block2_3V1Alt = (LinearLayout) findViewById(R.id.block_2_3_V1_);
            block2_3V2Alt = (LinearLayout) findViewById(R.id.block_2_3_V2_);
            block2_3V3Alt = (LinearLayout) findViewById(R.id.block_2_3_V3_);
            block2_4_2Alt = (FontFitTextView) findViewById(R.id.block_2_4_2_);
            // The target field is a View, so this cast only checks the layout's widget type at
            // runtime. The field does not keep the FontFitTextView type.
            block2_4_3Alt = (FontFitTextView) findViewById(R.id.block_2_4_3_);
            block2_3_2Alt = (FontFitTextView) findViewById(R.id.block_2_3_2_);
            block2_3_3Alt = (FontFitTextView) findViewById(R.id.block_2_3_3_);
            block2_5_2Alt = (FontFitTextView) findViewById(R.id.block_2_5_2_);
            block2_6_2Alt = (FontFitTextView) findViewById(R.id.block_2_6_2_);
            block2_7_2Alt = (FontFitTextView) findViewById(R.id.block_2_7_2_);
            block2_8_2Alt = (FontFitTextView) findViewById(R.id.block_2_8_2_);
            // The field is a View, but the cast still requires the layout to hold a Button here.
            block2_5_3Alt = (Button) findViewById(R.id.block_2_5_3_);
            block2Order = (LinearLayout) findViewById(R.id.block_2_order);


            block2_3_1Alt = (FontFitTextView) findViewById(R.id.block_2_3_1_);
            block2_4_1Alt = (FontFitTextView) findViewById(R.id.block_2_4_1_);
            block2_5_1Alt = (FontFitTextView) findViewById(R.id.block_2_5_1_);
            block2_6_1Alt = (FontFitTextView) findViewById(R.id.block_2_6_1_);
            block2_7_1Alt = (FontFitTextView) findViewById(R.id.block_2_7_1_);


            block3_3_1Alt = (FontFitTextView) findViewById(R.id.block_3_3_1_);
            block3_4_1Alt = (FontFitTextView) findViewById(R.id.block_3_4_1_);
            block3_5_1Alt = (FontFitTextView) findViewById(R.id.block_3_5_1_);
            block3_6_1Alt = (FontFitTextView) findViewById(R.id.block_3_6_1_);
            block3_7_1Alt = (FontFitTextView) findViewById(R.id.block_3_7_1_);
            block3M0 = (FontFitTextView) findViewById(R.id.block_3_m_0);
            linearLayout2_1Alt = (LinearLayout) findViewById(R.id.LinearLayout2_1_);
            linearLayout2_2Alt = (LinearLayout) findViewById(R.id.LinearLayout2_2_);
            linearLayout3_1Alt = (LinearLayout) findViewById(R.id.LinearLayout3_1_);
            linearLayout3_2Alt = (LinearLayout) findViewById(R.id.LinearLayout3_2_);

            block3_3V1Alt = (LinearLayout) findViewById(R.id.block_3_3_V1_);
            block3_3V2Alt = (LinearLayout) findViewById(R.id.block_3_3_V2_);
            block3_3V3Alt = (LinearLayout) findViewById(R.id.block_3_3_V3_);
            block3Order = (LinearLayout) findViewById(R.id.block_3_order);
            block3_4_2Alt = (FontFitTextView) findViewById(R.id.block_3_4_2_);
            block3_4_3Alt = (FontFitTextView) findViewById(R.id.block_3_4_3_);
            block3_3_2Alt = (FontFitTextView) findViewById(R.id.block_3_3_2_);
            block3_3_3Alt = (FontFitTextView) findViewById(R.id.block_3_3_3_);
            block3_5_2Alt = (FontFitTextView) findViewById(R.id.block_3_5_2_);
            block3_6_2Alt = (FontFitTextView) findViewById(R.id.block_3_6_2_);
            block3_7_2Alt = (FontFitTextView) findViewById(R.id.block_3_7_2_);
            block3_8_2Alt = (FontFitTextView) findViewById(R.id.block_3_8_2_);
            block3_5_3Alt = (Button) findViewById(R.id.block_3_5_3_);
            block3Order = (LinearLayout) findViewById(R.id.block_3_order);
        }
        block3_2Simulation = (RelativeLayout) findViewById(R.id.block_3_2_simulation);
        headerScroll = (HorizontalScrollView) findViewById(R.id.block_3_ScrollView);
        cornerIcon = (ImageView) findViewById(R.id.image_scroll);
        block2 = (LinearLayout) findViewById(R.id.block_2);
        block3 = (LinearLayout) findViewById(R.id.block_3);
        linearLayout3_0 = (LinearLayout) findViewById(R.id.LinearLayout3_0);
        linearLayout3_1 = (LinearLayout) findViewById(R.id.LinearLayout3_1);
        linearLayout3_2 = (LinearLayout) findViewById(R.id.LinearLayout3_2);
        linearLayout3_3 = (LinearLayout) findViewById(R.id.LinearLayout3_3);

        linearLayout3_4 = (LinearLayout) findViewById(R.id.LinearLayout3_4);
        linearLayout3_5 = (LinearLayout) findViewById(R.id.LinearLayout3_5);
        linearBlock3_4_1 = (LinearLayout) findViewById(R.id.linear_block_3_4_1);
        linearBlock3_4_2 = (LinearLayout) findViewById(R.id.linear_block_3_4_2);
        linearBlock3_4_3 = (LinearLayout) findViewById(R.id.linear_block_3_4_3);
        linearBlock3_4_4 = (LinearLayout) findViewById(R.id.linear_block_3_4_4);
        linearBlock3_4_5 = (LinearLayout) findViewById(R.id.linear_block_3_4_5);
        linearBlock3_4_0 = (LinearLayout) findViewById(R.id.linear_block_3_4_0);
        // This split differs from the one above. Non-auto mode gets the alternate blocks, the
        // compact columns and the two order buttons. Auto mode gets the linear_block_3_3 rows. In
        // each mode, the fields from the other side of the split remain null.
        if (!isAutoTrade) {
            block2_1Alt = (LinearLayout) findViewById(R.id.block_2_1_);
            block2_2Alt = (LinearLayout) findViewById(R.id.block_2_2_);
            block2Alt = (LinearLayout) findViewById(R.id.block_2_);
            block3Alt = (LinearLayout) findViewById(R.id.block_3_);
            block3_1Alt = (LinearLayout) findViewById(R.id.block_3_1_);
            block3_2Alt = (LinearLayout) findViewById(R.id.block_3_2_);


            compactColumnOne   = (LinearLayout) findViewById(R.id.linear_block_3_Auto_0);
            compactColumnTwo = (LinearLayout) findViewById(R.id.linear_block_3_Auto_1);
            compactColumnThree = (LinearLayout) findViewById(R.id.linear_block_3_Auto_2);
            compactColumnFour  = (LinearLayout) findViewById(R.id.linear_block_3_Auto_3);
            compactColumnFive    = (LinearLayout) findViewById(R.id.linear_block_3_Auto_4);
            compactColumnSix     = (LinearLayout) findViewById(R.id.linear_block_3_Auto_5);

            block3TitleAlt=(TextView)findViewById(R.id.block3_title_);
            block2TitleAlt=(TextView)findViewById(R.id.block2_title_);
            btnBlock2Order = (Button) findViewById(R.id.btn_block_2_order);
            btnBlock3Order = (Button) findViewById(R.id.btn_block_3_order);
        } else {
            linearBlock3_3_0 = (LinearLayout) findViewById(R.id.linear_block_3_3_0);
            linearBlock3_3_1 = (LinearLayout) findViewById(R.id.linear_block_3_3_1);
            linearBlock3_3_2 = (LinearLayout) findViewById(R.id.linear_block_3_3_2);
            linearBlock3_3_3 = (LinearLayout) findViewById(R.id.linear_block_3_3_3);
            linearBlock3_3_4 = (LinearLayout) findViewById(R.id.linear_block_3_3_4);
            linearBlock3_3_5 = (LinearLayout) findViewById(R.id.linear_block_3_3_5);
        }

        // These and the rest down to the titles are looked up in both modes, so the layout for
        // either mode must contain every one of these ids.
        block2Item41 = (FontFitTextView) findViewById(R.id.block_2_4_1);
        block2Item42 = (FontFitTextView) findViewById(R.id.block_2_4_2);
        block2Item43 = (FontFitTextView) findViewById(R.id.block_2_4_3);
        block2Item44 = (FontFitTextView) findViewById(R.id.block_2_4_4);

        actionButtonOne = (Button) findViewById(R.id.block_2_5_1);

        actionButtonTwo = (Button) findViewById(R.id.block_2_5_2);

        actionButtonThree = (Button) findViewById(R.id.block_2_5_3);
        actionButtonFour = (Button) findViewById(R.id.block_2_5_4);
        block3Manual1 = (Button) findViewById(R.id.block_3_maunal_1);
        block3M1 = (FontFitTextView) findViewById(R.id.block_3_m_1);
        block3M2 = (FontFitTextView) findViewById(R.id.block_3_m_2);
        block3M3 = (FontFitTextView) findViewById(R.id.block_3_m_3);
        block3M4 = (FontFitTextView) findViewById(R.id.block_3_m_4);
        block3M5 = (FontFitTextView) findViewById(R.id.block_3_m_5);
        itemInventory = (FontFitTextView) findViewById(R.id.item_inventory);
        detailsText = (FontFitTextView) findViewById(R.id.overage);
        block3_3_0 = (FontFitTextView) findViewById(R.id.block_3_3_0);
        lossLimitView = (FontFitTextView) findViewById(R.id.block_3_3_1);

        gainValueView = (FontFitTextView) findViewById(R.id.block_3_3_2);
        priceCellThree = (FontFitTextView) findViewById(R.id.block_3_3_3);
        midPanelText = (FontFitTextView) findViewById(R.id.block_3_3_4);
        lowerPanelText = (FontFitTextView) findViewById(R.id.block_3_3_5);
        block2Title = (TextView)findViewById(R.id.block2_title);
        block3Title=(TextView) findViewById(R.id.block3_title);

        title2_1 = (FontFitTextView) findViewById(R.id.title_2_1);
        footerLabelOne = (FontFitTextView) findViewById(R.id.title_2_2);
        footerLabelTwo = (FontFitTextView) findViewById(R.id.title_2_3);
        lowMoreLabel = (FontFitTextView) findViewById(R.id.title_2_4);

        sizedTextOne = (TextView) findViewById(R.id.title_3_1);
        lossLabel = (TextView) findViewById(R.id.title_3_2);
        highLabel = (TextView) findViewById(R.id.title_3_3);
        lowMoreLabel2 = (TextView) findViewById(R.id.title_3_4);
        highMoreLabel2 = (TextView) findViewById(R.id.title_3_5);


        // These targets are wired in both modes. A missing id in either layout makes this block
        // throw NullPointerException instead of silently losing a click. setOnClickListener also
        // makes a non-button view, such as a LinearLayout or a text view, clickable.
        blockQuoted.setOnClickListener(buttonClickListener);
        // Every target shares one listener. Android passes the clicked View to onClick, so the
        // listener can only tell these targets apart through that view, for example by its id.
        block2Item41.setOnClickListener(buttonClickListener);
        block3_4_0.setOnClickListener(buttonClickListener);
        block2Item42.setOnClickListener(buttonClickListener);
        block2Item43.setOnClickListener(buttonClickListener);
        block2Item44.setOnClickListener(buttonClickListener);
        actionButtonFour.setOnClickListener(buttonClickListener);
        block3_4_1.setOnClickListener(buttonClickListener);
        block3_4_2.setOnClickListener(buttonClickListener);
        block3_4_3.setOnClickListener(buttonClickListener);
        block3_4_4.setOnClickListener(buttonClickListener);
        block3_4_5.setOnClickListener(buttonClickListener);
        block3Manual1.setOnClickListener(buttonClickListener);

        actionButtonOne.setOnClickListener(buttonClickListener);
        actionButtonTwo.setOnClickListener(buttonClickListener);
        actionButtonThree.setOnClickListener(buttonClickListener);
        block3M1.setOnClickListener(buttonClickListener);
        block3M2.setOnClickListener(buttonClickListener);
        block3M3.setOnClickListener(buttonClickListener);
        block3M4.setOnClickListener(buttonClickListener);
        // Every view used in this branch except block3M5 was looked up only under the same
        // !isAutoTrade condition. Moving these calls out of the branch would dereference null
        // fields in auto-trade mode. block3M5 is looked up in both modes but becomes clickable
        // only here.
        if (!isAutoTrade) {
            // A second setOnClickListener on the same view replaces the first listener rather than
            // adding another. With the same listener object, this call leaves the behaviour
            // unchanged.
            block3_4_0.setOnClickListener(buttonClickListener);

            block2_5_1Alt.setOnClickListener(buttonClickListener);
            compactColumnOne.setOnClickListener(buttonClickListener);
            block3_5_1Alt.setOnClickListener(buttonClickListener);
            btnBlock2Order.setOnClickListener(buttonClickListener);
            btnBlock3Order.setOnClickListener(buttonClickListener);

            block3M5.setOnClickListener(buttonClickListener);


        }else{
            // block2_3_1 and block3_3_0 are looked up in both modes, but they respond to clicks
            // only in auto-trade mode. In non-auto mode they stay without a listener.
            block2_3_1.setOnClickListener(buttonClickListener);
            block3_3_0.setOnClickListener(buttonClickListener);

        }


        // A fresh flags object is created every time initViews runs. Any values held by the
        // previous instance are dropped, so this must not run after the flags have been filled in.
        actionPlanData = new Q98_ActionPlanActivity.ActionPlanFlags();
    }
}
