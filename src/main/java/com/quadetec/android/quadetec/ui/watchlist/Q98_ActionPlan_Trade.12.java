package com.quadetec.android.quadetec.ui.watchlist;

import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import com.quadetec.android.q98.AppResources;
import java.util.HashMap;

public class Q98_ActionPlan_Trade extends ParentActivity {

    /**
     * Static, so one map is shared by every instance of this screen and survives the activity
     * being recreated within the same process.
     */
    public static HashMap<String, HashMap<String, HashMap<String, Object>>> tradeDataMap = new HashMap<>();

    ImageView cornerIcon;
    private LinearLayout firstPanelLeft, firstPanelMiddleLeft, firstPanelMiddleRight, firstPanelRight;
    private LinearLayout block1_1, block1_2, blockQuoted, block3_2, block2_2, block3_1, block2_1,
            autoTradeLayout;

    private LinearLayout block3Auto, block3_3, block3_4;
    private FontFitTextView block2Item41,block2Item42,block2Item43,block2Item44;

    private LinearLayout linearLayout2_1, linearLayout2_2, linearLayout2_3, linearLayout2_4,
            linearLayout2_1Alt,
            linearLayout3_1Alt, block2;
    private FontFitTextView lossLimitText, gainValueText,priceCellThree, midPanelText, lowerPanelText;
    private FontFitTextView block3_3_0;
    private FontFitTextView block3_4_1, block3_4_2,block3_4_3,block3_4_4,block3_4_5,block3_4_0;
    private Button actionButtonOne,
            actionButtonTwo, actionButtonThree, actionButtonFour;
    private FontFitTextView actionLabel;

    private FontFitTextView block3M1,block3M2,block3M3,block3M4,block3M5;
    private ListViewHeadScroll headerListScroll, bodyListScroll;

    private LinearLayout  linearLayout3_0, linearLayout3_1, linearLayout3_2, linearLayout3_3, linearLayout3_4, linearLayout3_5;
    private LinearLayout  linearBlock3_4_1, linearBlock3_4_2, linearBlock3_4_3,linearBlock3_4_4,linearBlock3_4_5,linearBlock3_4_0;
    private LinearLayout  linearBlock3_3_0, linearBlock3_3_1, linearBlock3_3_2,linearBlock3_3_3,linearBlock3_3_4,linearBlock3_3_5;
    FontFitTextView block2_3_1, block2_3_2;
     private boolean isLong = true,isAutoTrade = true;



    private FontFitTextView block2_4_1Alt, block2_3_2Alt, block2_4_2Alt ;
    private FontFitTextView block2_3_1Alt, block2_5_1Alt, block2_6_1Alt ;
    private LinearLayout actionLayout, block2Alt, block3Alt, block2_1Alt, block3_2Alt, block3_1Alt,
            compactColumnOne,compactColumnTwo,compactColumnThree,compactColumnFour,compactColumnFive,compactColumnSix,
            block2_3V1,block2_3V2, block2_3V3,block2_3V4,block2_3V1In,block2_3V1Alt,block2_3V2Alt,
            block3_3V1Alt,block3_3V2Alt,
            block2Order,block3Order;
    private FontFitTextView block2_7_1Alt, block3_4_1Alt, block3_3_2Alt,block3_4_2Alt,
              block3_3_1Alt ,block3_5_1Alt, block3_6_1Alt, block3_7_1Alt;
    private FontFitTextView bidPriceView, block2_6_2Alt,amountText,block2_8_2Alt;
    private FontFitTextView askPriceView, block3_6_2Alt,block3_7_2Alt,block3_8_2Alt;

    float profit= 0;


    TextView sizedTextOne, lossLabel, highLabel, lowMoreLabel2,highMoreLabel2;
    FontFitTextView bearishNameLabel, bearishPriceLabel, footerLabelOne, footerLabelTwo;
    RelativeLayout block3_2Simulation;

    HorizontalScrollView headerScroll;

    int lossStored = 0;

    /**
     * Gate for the layout listeners in applyLayoutSizes. Once it is true, the block height
     * listeners return early and stop resizing.
     */
    boolean dialogOpen  = false;

    public int orderCount = 0;
    int highlightColor = Color.YELLOW ;
    int colorSell = Color.rgb(169, 208, 107) ;
    int cellWidth = -1;
    /**
     * Last heights seen by the layout listeners, so they only react when a height changes. They
     * start at 0, so a first layout that is 0 px tall counts as no change.
     */
    int blockHeightOne = 0 ,blockHeightTwo = 0,blockHeightThree = 0;
    /**
     * Last size seen on block3_4_1. Its listener compares against these before it does anything
     * else.
     */
    int lastWidth = 0, lastHeight = 0;

    /**
     * Sizes the panels from the display's pixel metrics and registers the layout listeners that
     * keep block heights and label fonts in step. Each call registers new listener objects, so
     * calling it again adds another set.
     */
    private void applyLayoutSizes() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int displayWidth = metrics.widthPixels;
        int displayHeight = metrics.heightPixels;
        // Example on a 1080 px wide display: blockWidth 540, blockWidthMain 360, blockWidthAlt
        // 270.
        final int blockWidth = displayWidth / 2;
        final int blockWidthMain = displayWidth / 3;
        final int blockWidthAlt = displayWidth / 4;

        // These views are only sized when auto trade is off. In auto trade they are left with
        // their existing params.
        if(!isAutoTrade){
            block2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    (int) (displayHeight * 0.36)));

            block2Alt.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    (int) (displayHeight * 0.7)));
            actionLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            block3Alt.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    (int) (displayHeight * 0.7)));
            block2Order.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    Q98_ActionPlan_V2.panelDHeight));
            block3Order.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    Q98_ActionPlan_V2.panelDHeight));

            // Row height is 18% of the part of 70% of the screen left after two panelDHeight bars.
            // Example: a 2000 px display with panelDHeight 100 gives (1400 - 200) * 0.18 = 216 px.
            LinearLayout.LayoutParams lpPanel2_3 = new LinearLayout.LayoutParams(
                    Q98_ActionPlan_V2.pageSize, (int) ((displayHeight * 0.7 -
            Q98_ActionPlan_V2.panelDHeight*2) * 0.18));
            lpPanel2_3.gravity = Gravity.CENTER;

            // Same row height as lpPanel2_3, but twice as wide, for cells that span two columns.
            LinearLayout.LayoutParams lpPanel2_7 = new LinearLayout.LayoutParams(
                    Q98_ActionPlan_V2.pageSize*2, (int) ((displayHeight * 0.7 -
            Q98_ActionPlan_V2.panelDHeight*2) * 0.18));
            lpPanel2_7.gravity = Gravity.CENTER;
            block2_3_1Alt.setLayoutParams(lpPanel2_3);
            block2_4_1Alt.setLayoutParams(lpPanel2_3);
            block2_5_1Alt.setLayoutParams(lpPanel2_3);
            block2_6_1Alt.setLayoutParams(lpPanel2_3);
            block2_7_1Alt.setLayoutParams(lpPanel2_7);

            block2_3_2Alt.setLayoutParams(lpPanel2_3);
            block2_4_2Alt.setLayoutParams(lpPanel2_3);
            block3_3_1Alt.setLayoutParams(lpPanel2_3);
            block3_3_2Alt.setLayoutParams(lpPanel2_3);
            block3_4_1Alt.setLayoutParams(lpPanel2_7);
            block3_4_2Alt.setLayoutParams(lpPanel2_3);

            block2_8_2Alt.setLayoutParams(lpPanel2_3);
            block3_5_1Alt.setLayoutParams(lpPanel2_3);

            block3_6_1Alt.setLayoutParams(lpPanel2_3);
            block3_7_1Alt.setLayoutParams(lpPanel2_3);
            block3_8_2Alt.setLayoutParams(lpPanel2_7);

            block2_6_2Alt.setLayoutParams(lpPanel2_3);
            block3_6_2Alt.setLayoutParams(lpPanel2_3);
            block3_7_2Alt.setLayoutParams(lpPanel2_3);
            bidPriceView.setLayoutParams(lpPanel2_3);
            amountText.setLayoutParams(lpPanel2_7);
            askPriceView.setLayoutParams(lpPanel2_3);

            }
        block2_1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Q98_ActionPlan_V2.panelDHeight));
        block3_1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Q98_ActionPlan_V2.panelDHeight));

        // One shared params object. It is also set on block3_2Alt further down, so changing its
        // fields resizes all three views.
        LinearLayout.LayoutParams blockLayoutWrap = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Q98_ActionPlan_V2.panelBeHeight);
        blockLayoutWrap.gravity = Gravity.CENTER;
        block2_2.setLayoutParams(blockLayoutWrap);
        block3_2.setLayoutParams(blockLayoutWrap);

        // The parent here is a RelativeLayout, so the params must be RelativeLayout params for the
        // top alignment rule to apply.
        RelativeLayout.LayoutParams simulationLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Q98_ActionPlan_V2.panelBeHeight);
        simulationLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        block3_2Simulation.setLayoutParams(simulationLayout);


        // The corner icon is a third of a list item's height, pinned to the bottom right corner.
        int height = (int) getResources().getDimension(AppResources.DimenRes.q98_listview_item_height) / 3;
        RelativeLayout.LayoutParams logoLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,  height);
        logoLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        logoLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cornerIcon.setLayoutParams(logoLayout);

        //initial parameter layout
        LinearLayout.LayoutParams lpText1 = new LinearLayout.LayoutParams(
                Q98_ActionPlan_V2.pageSize, Q98_ActionPlan_V2.pageIndex);
        lpText1.gravity = Gravity.CENTER;

        if(isAutoTrade){
             block2_3_1.setLayoutParams(lpText1);
            block2_3_2.setLayoutParams(lpText1);
            bearishNameLabel.setLayoutParams(lpText1);
            bearishPriceLabel.setLayoutParams(lpText1);

            block3_3_0.setLayoutParams(lpText1);
            lossLimitText.setLayoutParams(lpText1);
            gainValueText.setLayoutParams(lpText1);
            priceCellThree.setLayoutParams(lpText1);
            midPanelText.setLayoutParams(lpText1);
            lowerPanelText.setLayoutParams(lpText1);

            linearBlock3_3_3.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearBlock3_3_5.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));

            linearBlock3_3_1.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearBlock3_3_2.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearBlock3_3_4.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearBlock3_3_0.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));

        }

        block2Item41.setLayoutParams(lpText1);
        block2Item42.setLayoutParams(lpText1);
        block2Item43.setLayoutParams(lpText1);
        block2Item44.setLayoutParams(lpText1);
        block3_4_5.setLayoutParams(lpText1);

        if(isAutoTrade){
            block3_3_0.setLayoutParams(lpText1);
            lossLimitText.setLayoutParams(lpText1);
            gainValueText.setLayoutParams(lpText1);
            priceCellThree.setLayoutParams(lpText1);
            midPanelText.setLayoutParams(lpText1);
            lowerPanelText.setLayoutParams(lpText1);

            block3_4_0.setLayoutParams(lpText1);
            block3_4_1.setLayoutParams(lpText1);
            block3_4_2.setLayoutParams(lpText1);
            block3_4_3.setLayoutParams(lpText1);
            block3_4_4.setLayoutParams(lpText1);
        }else{

            block3_4_0.setLayoutParams(lpText1);
            block3_4_1.setLayoutParams(lpText1);
            block3_4_2.setLayoutParams(lpText1);
            block3_4_3.setLayoutParams(lpText1);
            block3_4_4.setLayoutParams(lpText1);
        }
        actionButtonOne.setLayoutParams(lpText1);
        actionButtonTwo.setLayoutParams(lpText1);
        actionButtonThree.setLayoutParams(lpText1);
        actionButtonFour.setLayoutParams(lpText1);

        block3M1.setLayoutParams(lpText1);
        block3M2.setLayoutParams(lpText1);
        block3M3.setLayoutParams(lpText1);
        block3M4.setLayoutParams(lpText1);
        block3M5.setLayoutParams(lpText1);

        if(!isAutoTrade){
            actionLabel.setLayoutParams(lpText1);
           }

                // Records the height of block1_2 only. It does no resizing itself.
                block1_2.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if(dialogOpen)
                            return;
                        // Returning on an unchanged height matters because setting layout params
                        // requests a new layout. Without this check, resizing could re-enter the
                        // listener on every pass.
                        if(blockHeightOne == bottom - top)
                            return;
                        blockHeightOne = bottom - top;

                    }
                });

                blockQuoted.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if(dialogOpen)
                            return;
                        if(blockHeightTwo == bottom - top)
                            return;
                        blockHeightTwo = bottom - top;
                    }
                });

                // block1_1's height drives the heights of block3_3 and block3_4.
                block1_1.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (dialogOpen)
                            return;
                        if (blockHeightThree == bottom - top)
                            return;
                        blockHeightThree = bottom - top;

                        if(isAutoTrade){
                            new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, blockHeightThree)
                                    .gravity = Gravity.CENTER;
                            // In auto trade the blocks are 1.5 times the reference height.
                            // Example: 121 px gives 121 + 60 = 181 px, because the half uses
                            // integer division.
                            block3_3.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                    blockHeightThree+ (int)(blockHeightThree/2)));
                            block3_4.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                    blockHeightThree + (int) (blockHeightThree / 2)));
                        }else{
                            block3_3.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                    blockHeightThree));
                            block3_4.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                    blockHeightThree));
                        }

                        // The auto trade bar gets panelDHeight in both modes, whichever branch ran
                        // above.
                        autoTradeLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                Q98_ActionPlan_V2.panelDHeight));
                        block3Auto.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT));
                    }
                });



        // Matches block3_3 and block3_4 to the current size of block3_4_1.
        block3_4_1.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The size is recorded before the dialogOpen check, so a change seen while the
                // gate is closed is not replayed later.
                if (lastWidth == right - left && lastHeight == bottom - top)
                    return;
                lastWidth = right - left;
                lastHeight = bottom - top;

                if(dialogOpen)
                    return;

                block3_4.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        lastHeight));
                block3_3.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        lastHeight));
                // After the first resize, this gate makes the three height listeners above return
                // early. This listener keeps recording sizes but stops resizing.
                dialogOpen = true;
            }
        });

        // Header and body scrolls are given the same full display width.
        headerListScroll
                .setLayoutParams(new LinearLayout.LayoutParams(displayWidth, LayoutParams.MATCH_PARENT));

        // Four half-width panels add up to twice the display width, e.g. 4 × 540 = 2160 px on a
        // 1080 px display.
        firstPanelLeft.setLayoutParams(new LinearLayout.LayoutParams(blockWidth, LayoutParams.MATCH_PARENT));
        firstPanelMiddleLeft.setLayoutParams(new LinearLayout.LayoutParams(blockWidth, LayoutParams.MATCH_PARENT));
        firstPanelMiddleRight.setLayoutParams(new LinearLayout.LayoutParams(blockWidth, LayoutParams.MATCH_PARENT));
        firstPanelRight.setLayoutParams(new LinearLayout.LayoutParams(blockWidth, LayoutParams.MATCH_PARENT));

        bodyListScroll
                .setLayoutParams(new LinearLayout.LayoutParams(displayWidth, LayoutParams.MATCH_PARENT));

        // Four quarter-width columns span the display. Integer division can leave a remainder,
        // e.g. 1082 / 4 = 270 leaves 2 px unused.
        block2_3V1.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
        block2_3V2.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
        block2_3V3.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
        block2_3V4.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));

        linearLayout2_1.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
        linearLayout2_2.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
        linearLayout2_3.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
        linearLayout2_4.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));

        if(!isAutoTrade){
            block2_3V1Alt.setLayoutParams(new LinearLayout.LayoutParams(blockWidth, LayoutParams.MATCH_PARENT));
            block2_3V2Alt.setLayoutParams(new LinearLayout.LayoutParams(blockWidth, LayoutParams.MATCH_PARENT));
            block3_3V1Alt.setLayoutParams(new LinearLayout.LayoutParams(blockWidth, LayoutParams.MATCH_PARENT));
            block3_3V2Alt.setLayoutParams(new LinearLayout.LayoutParams(blockWidth, LayoutParams.MATCH_PARENT));
        }

        LinearLayout.LayoutParams center = new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT);
        center.gravity = Gravity.CENTER;
        block2_3V1In.setLayoutParams(center);

        if(isAutoTrade){
            // Six quarter-width columns (3_0 to 3_5) total 1.5 times the display width, e.g. 6 ×
            // 270 = 1620 px.
            linearLayout3_0.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearLayout3_1.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearLayout3_2.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearLayout3_3.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearLayout3_4.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));

            linearBlock3_4_0.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearBlock3_4_1.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearBlock3_4_2.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearBlock3_4_3.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearBlock3_4_4.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));

            linearLayout3_5.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearBlock3_4_5.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));

        }else{

            // Without auto trade, the text cells and compact columns are also given explicit
            // quarter widths. This replaces the lpText1 size set on the same text cells earlier in
            // this method.
            linearLayout3_0.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearLayout3_1.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearLayout3_2.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt,LayoutParams.MATCH_PARENT));
            linearLayout3_3.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearLayout3_4.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));

            block3_3_0.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            lossLimitText.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            gainValueText.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            priceCellThree.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            midPanelText.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));

            linearBlock3_4_0.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearBlock3_4_1.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearBlock3_4_2.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearBlock3_4_3.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearBlock3_4_4.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));

            compactColumnOne.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            compactColumnTwo.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            compactColumnThree.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            compactColumnFour.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            compactColumnFive.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));

            linearLayout3_5.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));

            lowerPanelText.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearBlock3_4_5.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            compactColumnSix.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));

        }
        if(!isAutoTrade){
            block2_1Alt.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    Q98_ActionPlan_V2.panelDHeight));
            linearLayout3_1Alt.setLayoutParams(new LinearLayout.LayoutParams(displayWidth, LayoutParams.MATCH_PARENT));
            linearLayout2_1Alt.setLayoutParams(new LinearLayout.LayoutParams(displayWidth, LayoutParams.MATCH_PARENT));
            block3_1Alt.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    Q98_ActionPlan_V2.panelDHeight));
            // This reuses the shared blockLayoutWrap, so it keeps panelBeHeight and centre
            // gravity.
            block3_2Alt.setLayoutParams(blockLayoutWrap);
        }
        /** Auto resize LossLabel */
        if(Quadetec.isUsMarket() && !Quadetec.isUsSimplifiedCnVariant()) {

            lossLabel.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                           int oldTop, int oldRight, int oldBottom) {
                    // orderCount is reused here to hold the label's current width in pixels. The
                    // public field is overwritten on every layout.
                    orderCount = right-left;
                    Paint paint = new Paint();
                    paint.set(lossLabel.getPaint());
                    float fontSize = lossLabel.getTextSize();
                    paint.setTextSize(fontSize);

                    // The font shrinks in 3 px steps until the text is strictly narrower than the
                    // label. Example: in a 300 px label, text measuring 320 at 42 px drops to 39
                    // px, measures about 297 and stops. The cast expects the label text to be a
                    // plain String.
                    while(paint.measureText((String) lossLabel.getText()) >= orderCount) {
                        fontSize -= 3f;
                        paint.setTextSize(fontSize);
                    }

                    // Applying the size in raw pixels keeps the result equal to what was measured,
                    // with no density scaling.
                    sizedTextOne.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                    lossLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                    // In this branch highLabel only follows the size when the position is not
                    // long.
                    if(!isLong)
                        highLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

                }
            });
        }else {

            /** Auto resize HighLabel */
            highLabel.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                           int oldTop, int oldRight, int oldBottom) {

                    orderCount = right-left;
                    Paint paint = new Paint();
                    paint.set(highLabel.getPaint());
                    float fontSize = highLabel.getTextSize();
                    paint.setTextSize(fontSize);

                    // Same 3 px shrink loop as for lossLabel, measured against highLabel's own
                    // width and text.
                    while(paint.measureText((String) highLabel.getText()) >= orderCount) {
                        fontSize -= 3f;
                        paint.setTextSize(fontSize);
                    }

                    // Every related label gets the same size, so the row keeps one consistent
                    // font.
                    sizedTextOne.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                    lossLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                    highLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                    lowMoreLabel2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                    highMoreLabel2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                    // The footer labels only follow the size when the position is not long.
                    if(!isLong) {

                        footerLabelOne.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                        footerLabelTwo.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                    }

                }
            });

        }
    }

}
