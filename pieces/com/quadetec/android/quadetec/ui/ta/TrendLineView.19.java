/*
 * A View subclass that keeps a static bar spacing, a reference to a MainValueView and an auxiliary
 * double array, and nests several plain helper types. These are a comparator that orders
 * trendlinechart.TrendLine objects by getValue, an immutable value/index pair, a marker that
 * records position, radius, color, shape, visibility, index and scale, and a line record that
 * holds a values array with a style and selection and visibility flags. Two enums list indicator
 * kinds and chart styles.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.graphics.Color;
import android.view.View;
import java.util.Comparator;

public class TrendLineView extends View {

    /**
     * Static, so one value is shared by every TrendLineView, and a change here affects all of
     * them.
     */
    public static int barSpacing = 6;

    MainValueView valueView;

    double[] auxValues;

    /**
     * Implements the raw Comparator, so compare casts both arguments, and passing anything other
     * than a trendlinechart.TrendLine throws ClassCastException.
     */
    public class ValueComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByValue((trendlinechart.TrendLine) lhs, (trendlinechart.TrendLine) rhs);
        }

        public int compareByValue(trendlinechart.TrendLine e1, trendlinechart.TrendLine e2) {
            // Float.compareTo gives a total order: NaN sorts above positive infinity and -0.0
            // sorts below 0.0. For values 2.5 and 1.0 the result is positive, so an ascending sort
            // puts 1.0 first.
            return new Float(e1.getValue()).compareTo(new Float(e2.getValue()));
        }
    }

    /**
     * Both fields are final, so a pair cannot change after it is built.
     */
    class ValueIndex {

        final float value;
        final int index;

        ValueIndex(float value, int index) {
            this.value = value;
            this.index = index;
        }
    }

    public class HighLowMarker {

        /**
         * The marker starts out black until update or updateWithScale sets a color.
         */
        int color = Color.parseColor("#000000");
        float xPos, yPos, radius;
        boolean selected = false;
        int shape, index;
        public boolean isVisible() {
            return visible;
        }

        float scale;
        boolean visible = true;

        public void setYPos(float y) {
            this.yPos = y;
        }

        public void setSelected(boolean select){
            this.selected = select;
        }

        public boolean isSelected() {
            return selected;
        }

        public int getColor2() {
            return color;
        }

        public float getXPos() {
            return xPos;
        }

        public float getYPos() {
            return yPos;
        }

        public float getRadius() {
            return radius;
        }

        public int getIndex() {
            return index;
        }

        public int getShape() {
            return shape;
        }

        public float getScale() {
            return scale;
        }

        public void setScale(float scale){
            this.scale = scale;
        }
        /**
         * Leaves scale as it was. Use updateWithScale to set it as well.
         */
        public void update(float x, float y, float r, int c, int s, boolean v, int in) {
            xPos = x;
            yPos = y;
            radius = r;
            color = c;
            shape = s;
            visible = v;
            index = in;
        }

        public void updateWithScale(float x, float y, float r, int c, int s, boolean v, int in, float ss) {
            xPos = x;
            yPos = y;
            radius = r;
            color = c;
            shape = s;
            visible = v;
            index = in;
            scale = ss;
        }

        /**
         * Only xPos and yPos count, so two markers at the same point are equal even if their
         * color, shape or index differ.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            if (!(obj instanceof HighLowMarker)) return false;
            HighLowMarker other = (HighLowMarker)obj;
            if ((this.getXPos() != other.getXPos()) || this.getYPos() != other.getYPos()) return false;
            return true;
        }
    }


    public class TrendLine {

        boolean selected = false;

        public void setValues(double[] values) {
            this.values = values;
        }

        public double[] getValues() {
            return values;
        }

        double[] values;
        /**
         * A new line starts with the default line style, visible and not selected.
         */
        trendlinechart.ActionStyle lineType = trendlinechart.ActionStyle.Action_Default_Line;

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public boolean isVisible() {
            return visible;
        }

        boolean visible = true;

        public void setLineType(trendlinechart.ActionStyle lineType) {
            this.lineType = lineType;
        }

        public trendlinechart.ActionStyle getLineType() {
            return lineType;
        }

        public void setSelected(boolean select){
            this.selected = select;
        }

        public boolean isSelected() {
            return selected;
        }

        /**
         * The given array is stored by reference, so later changes made by the caller show up
         * through getValues.
         */
        public void setAll(double[] values, trendlinechart.ActionStyle lineType, boolean select, boolean visible) {
            this.values = values;
            this.lineType = lineType;
            this.selected = select;
            this.visible = visible;
        }
    }


    public enum IndicatorType {
        DEFAULT,
        MOVING_AVERAGE,
        SAR,
        BOLLINGER,
        EMA,
        EMA_PASS,
        TODAY_INDEX
    }

    public enum ChartStyle {
        CANDLESTICK,
        ReKLine,
        OHLC
    }
}
