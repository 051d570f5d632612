/*
 * Holds the app's colors as public static ints, most of them chosen once at class load from
 * Quadetec.isUsMarket() or Quadetec.isTrendProduct(), and maps price movements onto those colors.
 * pickChangeColor is the core comparison: getPriceColor, changeColor, pickChangeColorByValue and
 * pickColorExcludingBounds all return its result, while pickColorWithFlat and pickFlatColor choose
 * a fill for a body that may be hollow. setTextColorByChange colors a view by the sign of a
 * number. Static fields initialize top to bottom, so each alias or array further down copies
 * values already computed above it. None of the fields are final, so reassigning one later does
 * not update anything that copied it.
 */
package com.quadetec.android.quadetec.ui.util;

import android.graphics.Color;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;

/**
 * Every value is fixed once, at class load, from the Quadetec market and product flags; later
 * flag changes are not seen. Up and down hues swap between US and other markets, so refer to
 * colors by role, not by hue.
 */
public class ColorPalette {
    /**
     * The non-US branch picks one value and the US branch the other; downColor below uses the same
     * two values the other way round, so in either market up and down never share a color.
     */
    public static int upColor = !Quadetec.isUsMarket()?Color.rgb(236, 122, 161):Color.rgb(169, 208, 107);
    public static int downColor = !Quadetec.isUsMarket()?Color.rgb(169, 208, 107):Color.rgb(236, 122, 161);
    /**
     * These two text colors are what pickChangeColor and setTextColorByChange return for a rise or
     * a fall.
     */
    public static int upTextColor = !Quadetec.isUsMarket()?Color.RED:Color.rgb(8, 146, 43);
    public static int downTextColor = !Quadetec.isUsMarket()?Color.rgb(8, 146, 43):Color.RED;
    /**
     * Unlike the market-dependent fields, the neutral colors depend only on the trend-product
     * flag.
     */
    public static int neutralColor = Quadetec.isTrendProduct()?Color.rgb(9, 150, 255): Color.BLUE;
    public static int neutralColorAlt = Quadetec.isTrendProduct()?Color.rgb(9, 150, 255):Color.BLUE;
    public static int gridLineColor = Color.rgb(220, 220, 220);
    public static int purpleColor = Color.rgb(131, 18, 138);
    public static int navyColor = Color.rgb(0, 57, 151);
    public static int azureColor = Color.rgb(0, 138, 184);
    public static int skyColor =  Color.rgb(0, 169, 225);
    /**
     * backgroundColor and lightGreenColor trade the same two values between markets.
     * alertRedColor/greenColor and alertRedColorAlt/greenColorAlt trade values in the same way.
     */
    public static int backgroundColor = !Quadetec.isUsMarket()?Color.rgb(255, 255, 255):Color.rgb(205, 255, 206);
    public static int alertRedColor = !Quadetec.isUsMarket()?Color.rgb(230, 0, 18):Color.rgb(0, 160, 2);
    public static int alertRedColorAlt = !Quadetec.isUsMarket()?Color.rgb(198, 51, 0):Color.rgb(0, 221, 0);
    public static int deepRedColor = !Quadetec.isUsMarket()?Color.rgb(180, 0, 5):Color.rgb(8, 146, 43);
    public static int lightGreenColor = !Quadetec.isUsMarket()?Color.rgb(205, 255, 206):Color.rgb(255, 255, 255);
    public static int greenColor = !Quadetec.isUsMarket()?Color.rgb(0, 160, 2):Color.rgb(230, 0, 18);
    public static int greenColorAlt = !Quadetec.isUsMarket()?Color.rgb(0, 221, 0):Color.rgb(198, 51, 0);
    public static int paleBlueColor = Color.rgb(204,204,255);
    public static int deepBlueColor = Color.rgb(0,0,204);
    public static int brownColor = Color.rgb(187,106,1);
    public static int orangeColor = Color.rgb(253,143,0);
    public static int yellowColor = Color.rgb(255,222,0);

    /**
     * Packed ARGB with alpha 0xFF; as a Java int literal this is negative.
     */
    public static int blackColor = 0xFF000000;


    public static int darkBrownColor = Color.parseColor("#793504");
    public static int tealColor = Color.parseColor("#008ab8");

    /**
     * An eight-digit string is read by parseColor as AARRGGBB, so the leading FF is full alpha.
     */
    public static int paleYellowColor = Color.parseColor("#FFffe9a9");


        public static int brightGreenColor = Color.rgb(0x7C, 0xF5, 0x43);
        public static int greenColorB      = Color.rgb(0x24, 0xD0, 0x22);
        public static int darkGreenColor   = Color.rgb(0x01, 0x95, 0x33);
        public static int darkGreenColorAlt= Color.rgb(0x00, 0x58, 0x28);

        public static int brightRedColor   = Color.rgb(0xFB, 0x26, 0x26);
        public static int redColor         = Color.rgb(0xD4, 0x0C, 0x08);
        public static int darkRedColor     = Color.rgb(0x9B, 0x04, 0x02);
        public static int darkRedColorAlt  = Color.rgb(0x75, 0x04, 0x01);
        /**
         * Each is a three-stop dark/bright/dark array. Outside the US pair A uses the ...Red...
         * stops and pair B the ...Green... stops; in the US they are swapped. riseGradient and
         * fallGradient alias them.
         */
        public static int[] gradientColorPairA = !Quadetec.isUsMarket()?new int[] {darkRedColorAlt, brightRedColor, darkRedColorAlt}:new int[] {darkGreenColorAlt, brightGreenColor, darkGreenColorAlt};
        public static int[] gradientColorPairB = !Quadetec.isUsMarket()?new int[] {darkGreenColorAlt, brightGreenColor, darkGreenColorAlt}:new int[] {darkRedColorAlt, brightRedColor, darkRedColorAlt};

        public static int cyanColor        = Color.rgb(0x01, 0xD7, 0xFE);
        public static int skyBlueColor     = Color.rgb(0x01, 0xA5, 0xFF);
        public static int midBlueColor     = Color.rgb(0x04, 0x61, 0xF7);
        public static int navyDeepColor    = Color.rgb(0x14, 0x03, 0xB6);

        /**
         * Every colorBand array is symmetric: the first and last entries match, and the middle
         * entry is the peak.
         */
        public static int[] colorBand1 = {
                navyDeepColor, cyanColor, navyDeepColor
        };

        public static int deepPurpleColor  = Color.rgb(0x50, 0x01, 0x53);
        public static int midPurpleColor   = Color.rgb(0x89, 0x02, 0x8E);
        public static int pinkPurpleColor  = Color.rgb(0xD7, 0x29, 0xFC);

        public static int[] colorBand3 = {
                deepPurpleColor, midPurpleColor, pinkPurpleColor, midPurpleColor, deepPurpleColor
        };

        public static int brownColorAlt    = Color.rgb(0xBB, 0x6A, 0x01);
        public static int orangeColorAlt   = Color.rgb(0xFD, 0x8F, 0x00);
        public static int yellowColorAlt   = Color.rgb(0xFF, 0xDE, 0x00);
        public static int amberColor = Color.rgb(0xfe, 0xb4, 0x00);
        public static int slateGrayColor   = Color.rgb(0x44, 0x53, 0x6E);
        public static int steelBlueColor   = Color.rgb(0x63, 0x78, 0x9E);
        public static int lightSteelColor  = Color.rgb(0x91, 0xA5, 0xDE);
        public static int slateBlueColor   = Color.rgb(0x7A, 0x8E, 0xBE);
        public static int maroonColor      = Color.rgb(0x50, 0x02, 0x02);
        public static int darkRoseColor    = Color.rgb(0x7C, 0x15, 0x15);
        public static int clayRoseColor    = Color.rgb(0xB1, 0x64, 0x3E);
        public static int forestGreenColor = Color.rgb(0x01, 0x44, 0x35);
        public static int tealColorAlt     = Color.rgb(0x01, 0x6A, 0x52);
        public static int seaGreenColor    = Color.rgb(0x48, 0xA3, 0x8F);
        public static int darkOrangeColor  = Color.rgb(0x99, 0x54, 0x00);
        public static int orangeColorB     = Color.rgb(0xFF, 0x8C, 0x00);
        public static int peachColor       = Color.rgb(0xFF, 0xC5, 0x7F);
        public static int darkTealColor    = Color.rgb(0x16, 0x7C, 0x76);
        public static int lightSeaGreenColor = Color.rgb(0x20, 0xB2, 0xAA);
        public static int paleTealColor    = Color.rgb(0xA5, 0xE0, 0xDD);
        public static int brickRedColor    = Color.rgb(0x8F, 0x40, 0x40);
        public static int indianRedColor   = Color.rgb(0xCD, 0x5C, 0x5C);
        public static int pinkRoseColor    = Color.rgb(0xE6, 0xAD, 0xAD);
        public static int slateBlueColorAlt= Color.rgb(0x46, 0x6A, 0xA5);
        public static int cornflowerColor  = Color.rgb(0x64, 0x98, 0xED);
        public static int paleBlueColorAlt = Color.rgb(0xB1, 0xCA, 0xF6);
        public static int mediumBlueColor  = Color.rgb(0x3C, 0x96, 0xF0);
        public static int orangeRedColor   = Color.rgb(0xE0, 0x64, 0x10);

        /**
         * brownColor/orangeColor/yellowColor hold the same rgb values as
         * brownColorAlt/orangeColorAlt/yellowColorAlt, so colorBand2 and colorBand4 hold equal
         * colors.
         */
        public static int[] colorBand2 = {
                brownColor, orangeColor, yellowColor, orangeColor, brownColor
        };
        public static int[] colorBand4 = {
                brownColorAlt, orangeColorAlt, yellowColorAlt, orangeColorAlt, brownColorAlt
        };
        public static int[] colorBand5 = {
                slateGrayColor, steelBlueColor, lightSteelColor, steelBlueColor, slateGrayColor
        };
        public static int[] colorBand6 = {
                maroonColor, darkRoseColor, clayRoseColor, darkRoseColor, maroonColor
        };
        public static int[] colorBand7 = {
                forestGreenColor, tealColorAlt, seaGreenColor, tealColorAlt, forestGreenColor
        };
        public static int[] colorBand8 = {
                darkOrangeColor, orangeColorB, peachColor, orangeColorB, darkOrangeColor
        };
        public static int[] colorBand9 = {
                darkTealColor, lightSeaGreenColor, paleTealColor, lightSeaGreenColor, darkTealColor
        };
        public static int[] colorBand10 = {
                brickRedColor, indianRedColor, pinkRoseColor, indianRedColor, brickRedColor
        };
        public static int[] colorBand11 = {
                slateBlueColorAlt, cornflowerColor, paleBlueColorAlt, cornflowerColor, slateBlueColorAlt
        };

        public static int heatOrangeColor1 = Color.rgb(0xF0, 0x83, 0x00);
        public static int heatOrangeColor2 = Color.rgb(0xED, 0x5F, 0x05);
        public static int heatOrangeColor3 = Color.rgb(0xEB, 0x40, 0x09);
        public static int heatOrangeColor4 = Color.rgb(0xE9, 0x21, 0x0D);
        public static int heatOrangeColor5 = Color.rgb(0xE6, 0x00, 0x12);
        public static int heatGreenColor1  = Color.rgb(0x8F, 0xC3, 0x1F);
        public static int heatGreenColor2  = Color.rgb(0x67, 0xB7, 0x29);
        public static int heatGreenColor3  = Color.rgb(0x45, 0xAD, 0x32);
        public static int heatGreenColor4  = Color.rgb(0x21, 0xA2, 0x3B);
        public static int heatGreenColor5  = Color.rgb(0x00, 0x99, 0x44);
        /**
         * Two five-step ramps. Outside the US heatColors is the heatOrange set; in the US it is
         * the heatGreen set.
         */
        public static int[] heatColors = !Quadetec.isUsMarket()?new int[] {
                heatOrangeColor1, heatOrangeColor2, heatOrangeColor3,
                heatOrangeColor4, heatOrangeColor5
        }:new int[]{
                heatGreenColor1, heatGreenColor2, heatGreenColor3,
                heatGreenColor4, heatGreenColor5
        };
        /**
         * "Reversed" swaps which ramp is used; the order within each array still runs from step 1
         * to step 5.
         */
        public static int[] heatColorsReversed = !Quadetec.isUsMarket()?new int[] {
                heatGreenColor1, heatGreenColor2, heatGreenColor3,
                heatGreenColor4, heatGreenColor5
        }:new int[]{
                heatOrangeColor1, heatOrangeColor2, heatOrangeColor3,
                heatOrangeColor4, heatOrangeColor5
        };

        public static int navyColorAlt = Color.rgb(20, 3, 182);
        public static int brownRedColor = Color.rgb(128, 42, 42);

        /**
         * ARGB 0 has alpha 0, the same value as Color.TRANSPARENT.
         */
        public static int transparentColor = 0;
        /**
         * This must stay declared after neutralColorAlt. A qualified forward reference compiles
         * but would read the field's default 0.
         */
        public static int defaultNeutralColor = ColorPalette.neutralColorAlt;

    public static int violetColor = Color.parseColor("#7f0f83");
    public static int pinkColor = Color.parseColor("#FF99CC");
    public static int mintColor = Color.parseColor("#CCFFCC");
    public static int lightBlueColor = Color.parseColor("#99CCFF");
    public static int grayColor = Color.parseColor("#969696");

    // Role names that callers use for the colors above
    public static int NEUTRAL_COLOR = neutralColor;
    /**
     * The rise, profit, buy and ub_up aliases all equal upTextColor. The fall, loss, sell and
     * ub_down aliases all equal downTextColor. They hold copies taken at init.
     */
    public static int riseColor = upTextColor;
    public static int fallColor = downTextColor;
    public static int flatColor = neutralColor;
    public static int flatTextColor = neutralColor;
    public static int profitColor = upTextColor;
    public static int lossColor = downTextColor;
    public static int ub_upTextColor = upTextColor;
    public static int ub_downTextColor = downTextColor;
    public static int buyButtonTextColor = upTextColor;
    public static int sellButtonTextColor = downTextColor;
    /**
     * These use the fill colors upColor/downColor, not the text colors.
     */
    public static int positiveColor = upColor;
    public static int negativeColor = downColor;
    public static int cellBackground = paleYellowColor;
    public static int primaryLineColor = yellowColor;
    public static int compareLineColor = skyColor;
    public static int trendLineColor = orangeColor;
    public static int trendCompareLineColor = skyColor;
    public static int[] riseGradient = gradientColorPairA;
    public static int[] fallGradient = gradientColorPairB;
    /**
     * This is a fixed gray triple that is the same in every market.
     */
    public static int[] flatGradient = {Color.DKGRAY, Color.LTGRAY, Color.DKGRAY};
    public static int[] barColors = colorBand11;
    public static int[] trendBarColors = colorBand1;

    /**
     * Color of price against the reference price ref (limit prices are coloured by the caller).
     */
    public static int getPriceColor(float ref, float limitUp, float limitDown, float price) {
        // ref is the baseline: a price above ref gives upTextColor, e.g. ref 20, price 21.
        return pickChangeColor(ref, price);
    }

    public static int changeColor(float previousClose, float price) {
        // For example, previousClose 10 and price 10.5 give upTextColor; price 9.5 gives
        // downTextColor.
        return pickChangeColor(previousClose, price);
    }




    /**
     * The first argument is the baseline and the second is the value judged against it. For a NaN
     * baseline with a non-NaN compared value, the difference is NaN, and NaN compares false both
     * to the threshold and in both later tests, so neutralColor is returned.
     */
    public static int pickChangeColor(float vaule, float comparingValue) {

        // This test runs before the noise step, so a compared value of 0 returns Color.BLUE (not
        // neutralColor) even when the baseline is also 0.
        if (comparingValue == 0 || Float.isNaN(comparingValue))
            return Color.BLUE;

        // Differences below 0.000005 count as unchanged
        float afterNoise = Math.abs(comparingValue - vaule);
        // For example, baseline 10.0 and compared 10.000003 differ by under 0.000005, so they
        // count as equal and give neutralColor. At magnitudes such as 100000 the float step is
        // about 0.0078, so in practice only exact equality counts there.
        if(afterNoise<0.000005){
            // Making both values equal makes both comparisons below false, so control reaches the
            // neutral branch.
            comparingValue = vaule;
        }

        if (comparingValue > vaule) {
            return ColorPalette.upTextColor;
        } else if (comparingValue < vaule) {
            return ColorPalette.downTextColor;
        } else {
            return ColorPalette.neutralColor;
        }
    }

    /**
     * This returns -1 when refClose equals min or max. As ARGB, -1 is opaque white (0xFFFFFFFF),
     * so callers must test for -1 before using the result as a color.
     */
    public static int pickColorExcludingBounds(float price, float min, float max, float refClose) {
        if (refClose == min || refClose == max)
            return -1;

        // price is passed as the baseline, so the result is upTextColor when refClose is greater
        // than price.
        return pickChangeColor(price, refClose);
    }

    public static int pickChangeColorByValue(float value, float upperBound, float lowerBound, float comparingValue) {

        // value is the baseline and comparingValue is the value judged against it.
        return pickChangeColor(value, comparingValue);
    }

    public static int pickFlatColor(float vaule, float comparingValue, boolean hollowBodyNeeded) {
        // The result depends only on hollowBodyNeeded: transparent for a hollow body, otherwise
        // paleYellowColor.
        return hollowBodyNeeded? Color.TRANSPARENT: paleYellowColor;
    }

    /**
     * Checks run in order. A 0/0 range gives the flat fill first. Then refClose equal to min gives
     * upTextColor, and equal to max gives downTextColor; if min equals max, the min test wins.
     * Anything else gets the flat fill. For example, min 9, max 11 and refClose 9 give
     * upTextColor.
     */
    public static int pickColorWithFlat(float price, float min, float max, float refClose, boolean hollowBodyNeeded) {
        if (min == 0 && max == 0) {
            return hollowBodyNeeded? Color.TRANSPARENT: paleYellowColor;
        }

        if (refClose == min) {
            return ColorPalette.upTextColor;
        }
        else if (refClose == max) {
            return ColorPalette.downTextColor;
        }

        return pickFlatColor(price, refClose, hollowBodyNeeded);
    }



    public static void setTextColorByChange(double value, TextView textView){
        // -0.0 == 0 is true, so negative zero is shown as neutral.
        if (value == 0){
            textView.setTextColor(ColorPalette.neutralColor);
        }
        else if (value > 0){

            textView.setTextColor(ColorPalette.upTextColor);
        }
        else{
            // Negative values land here, and so does NaN, because it fails both tests above.
            textView.setTextColor(ColorPalette.downTextColor);
        }
    }

    /**
     * This overload uses the same sign-to-color mapping as the TextView overload.
     */
    public static void setTextColorByChange(double value, FontFitTextView textView){
        if (value == 0){
            textView.setTextColor(ColorPalette.neutralColor);
        }
        else if (value > 0){

            textView.setTextColor(ColorPalette.upTextColor);
        }
        else{
            textView.setTextColor(ColorPalette.downTextColor);
        }
    }

}
