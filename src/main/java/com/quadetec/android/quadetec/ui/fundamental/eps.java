/*
 * Draws a bar chart of the entries in FundamentalView.epsData, either one bar per quarter (type 0,
 * at most 8) or one bar per year (type 1, at most 5), laid out right to left from the right edge
 * of the plot area. Each onDraw first fits the geometry to the view size. drawGrid then works out
 * bar widths and the year-boundary positions, and computeRange finds the value span.
 * drawValueLabels writes the scale and fixes the zero baseline, and a bar routine draws against
 * that baseline. These steps share fields instead of passing values, so their order matters, and
 * no bars appear until setType has run.
 */
package com.quadetec.android.quadetec.ui.fundamental;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.chart.ChartView;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.List;

public class eps extends View {


    /**
     * Margins are read from dimension resources during field initialisation. rightSpace is the
     * strip on the right that holds the value labels, bottomSpace sits below the bottom axis, and
     * topSpace pads both the top and the lower edge of the bar area.
     */
    private float rightSpace=getResources().getDimension(AppResources.DimenRes.eps_right_space);
    private float bottomSpace=getResources().getDimension(AppResources.DimenRes.eps_bottom_space);
    private float topSpace=getResources().getDimension(AppResources.DimenRes.eps_top_space);
    /**
     * These static defaults are shared by every instance and setSize overwrites them. onDraw calls
     * setSize each time, so each draw uses its own view's size.
     */
    private static float chartWidth = 318.0F;
    private static float chartHeight = 187.0F;
    /**
     * Filled by computeRange with the extremes of the shown entries. drawValueLabels then pins one
     * of them to zero when all values share a sign, so bar heights always measure from zero.
     */
    private float maxValue = 0.0F;
    private float minValue = 0.0F;
    /**
     * Canvas y of the zero line, set by drawValueLabels and read by both bar routines; positive
     * bars grow up from it and negative bars hang below it.
     */
    private float zeroY= 0.0F;
    /**
     * A quarter of the plot width, so sectionWidth*4 is the plot's right edge. barGap is a quarter
     * of this, a sixteenth of the plot width: a 300 px plot gives 75, and 18.75 truncates to 18.
     */
    private float sectionWidth;
    private int barGap=0;
    /**
     * drawGrid sets this so that the counted bars, each in a slot of barGap+barWidth, fill the
     * plot width; each drawn bar is only barGap wide and the rest of the slot is space.
     */
    private int barWidth=0;

    private int type = 0;//0:quarter 1:year

    /**
     * In quarter mode this holds the x positions of the year-group boundaries from right to left:
     * the plot's right edge, each year change, then the left edge of the last bar.
     * drawBarsByQuarter centres year names between consecutive entries.
     */
    private List<Float> xPositions = new ArrayList<Float>();
    /**
     * Stays 0 until setType runs; with 0, computeRange leaves both extremes at infinity, so the
     * scale and bars are skipped.
     */
    int itemLimit = 0; //row limit

    static {
        // This runs once, when the class loads; later changes to Quadetec.dialogShown have no
        // effect here.
        if (Quadetec.dialogShown) chartWidth = 606.0F;
    }


    RectF bounds = new RectF();//outer frame of the chart
    //painters
    private Paint gridPaint = new Paint();
    private Paint shadowPaint=new Paint();
    /**
     * Used only for the year names under the quarter groups.
     */
    private Paint yearTextPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint valuePaint=new Paint(Paint.ANTI_ALIAS_FLAG);


    /**
     * One paint per colour slot 0 to 4; each bar's text uses the paint of its own fill slot, so
     * text colour follows bar colour.
     */
    private Paint[] labelPaints={new Paint(Paint.ANTI_ALIAS_FLAG),new Paint(Paint.ANTI_ALIAS_FLAG),new Paint(Paint.ANTI_ALIAS_FLAG),new Paint(Paint.ANTI_ALIAS_FLAG),new Paint(Paint.ANTI_ALIAS_FLAG)};
    /**
     * Per-slot fill paints whose shader the bar routines replace before every bar.
     */
    private Paint[] barPaints={new Paint(Paint.ANTI_ALIAS_FLAG),new Paint(Paint.ANTI_ALIAS_FLAG),new Paint(Paint.ANTI_ALIAS_FLAG),new Paint(Paint.ANTI_ALIAS_FLAG),new Paint(Paint.ANTI_ALIAS_FLAG)};



    /**
     * Holds the last gradient built for each slot. Each bar builds a fresh one spanning its own
     * x-range, because shader coordinates are in canvas space.
     */
    LinearGradient[] gradients=new LinearGradient[5];


    /**
     * Replaced by a new Path for every bar.
     */
    Path barPath=new Path();

    /**
     * Only this two-argument constructor derives the geometry and configures the paints. The other
     * two leave the paints at their defaults and the slot sizes at zero until onDraw calls
     * setSize.
     */
    public eps(Context context,AttributeSet attrs) {
        super(context,attrs);
        sectionWidth = (chartWidth-rightSpace)/4;
        bounds.set(1f,1f,chartWidth,chartHeight);
        barGap=(int)(sectionWidth/4);
        initPaints();
    }

    public eps(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public eps(Context context) {
        super(context);
    }


    /**
     * Writes the shared static size and recomputes the frame and slot sizes. rightSpace is
     * subtracted before dividing, so bars never enter the value-label margin.
     */
    public void setSize(float maxWidth, float maxHeight) {
        chartWidth = maxWidth;
        chartHeight = maxHeight;
        bounds.set(1f,1f,chartWidth,chartHeight);
        sectionWidth = (chartWidth-rightSpace)/4;
        barGap=(int)(sectionWidth/4);
    }

    /**
     * Configures all text, grid and fill paints. When isTrendProduct() is true every text paint is
     * white and gets a typeface from the base theme; otherwise each label slot gets its own
     * palette colour.
     */
    public void initPaints() {


        valuePaint.setColor(Color.WHITE);
        valuePaint.setTextSize(getResources().getDimension(AppResources.DimenRes.eps_paint_text_size2));
        valuePaint.setTextAlign(Paint.Align.LEFT);
        valuePaint.setStyle(Paint.Style.FILL);

        if (Quadetec.isTrendProduct())
        	yearTextPaint.setColor(Color.WHITE);
        else
        	yearTextPaint.setColor(Color.rgb (49,52,181));
        yearTextPaint.setTextSize(getResources().getDimension(AppResources.DimenRes.eps_paint_text_size2));
        yearTextPaint.setTextAlign(Paint.Align.LEFT);
        yearTextPaint.setStyle(Paint.Style.FILL);


        // Light grey 1 px stroke shared by the frame, the axes, the zero line and every dashed
        // line.
        gridPaint.setARGB(255, 200, 200, 200);
        gridPaint.setStrokeWidth(1);
        gridPaint.setStyle(Paint.Style.STROKE);

        shadowPaint.setColor(Color.GRAY);
        shadowPaint.setAlpha(170);
        shadowPaint.setStyle(Paint.Style.FILL);


        // Slot colours 0 to 4 set here pair with the bar slots that the bar routines choose
        // through position.
        if (!Quadetec.isTrendProduct())
        	labelPaints[0].setColor(ColorPalette.deepPurpleColor);
        else
        	labelPaints[0].setColor (Color.WHITE);
        labelPaints[0].setStrokeWidth((float) 0.99);
        labelPaints[0].setTextSize(getResources().getDimension(AppResources.DimenRes.eps_paint_text_size1));
        labelPaints[0].setTextAlign(Paint.Align.LEFT);
        labelPaints[0].setStyle(Paint.Style.FILL);


        if (!Quadetec.isTrendProduct())
        	labelPaints[1].setColor(ColorPalette.brownColorAlt);
        else
        	labelPaints[1].setColor (Color.WHITE);
        labelPaints[1].setStrokeWidth((float) 0.99);
        labelPaints[1].setTextSize(getResources().getDimension(AppResources.DimenRes.eps_paint_text_size1));
        labelPaints[1].setTextAlign(Paint.Align.LEFT);
        labelPaints[1].setStyle(Paint.Style.FILL);


        if (!Quadetec.isTrendProduct())
        	labelPaints[2].setColor(ColorPalette.slateGrayColor);
        else
        	labelPaints[2].setColor (Color.WHITE);
        labelPaints[2].setStrokeWidth((float) 0.99);
        labelPaints[2].setTextSize(getResources().getDimension(AppResources.DimenRes.eps_paint_text_size1));
        labelPaints[2].setTextAlign(Paint.Align.LEFT);
        labelPaints[2].setStyle(Paint.Style.FILL);


        if (!Quadetec.isTrendProduct())
        	labelPaints[3].setColor(ColorPalette.maroonColor);
        else
        	labelPaints[3].setColor (Color.WHITE);
        labelPaints[3].setStrokeWidth((float) 0.99);
        labelPaints[3].setTextSize(getResources().getDimension(AppResources.DimenRes.eps_paint_text_size1));
        labelPaints[3].setTextAlign(Paint.Align.LEFT);
        labelPaints[3].setStyle(Paint.Style.FILL);


        if (!Quadetec.isTrendProduct())
        	labelPaints[4].setColor(ColorPalette.forestGreenColor);
        else
        	labelPaints[4].setColor (Color.WHITE);
        labelPaints[4].setStrokeWidth((float) 0.99);
        labelPaints[4].setTextSize(getResources().getDimension(AppResources.DimenRes.eps_paint_text_size1));
        labelPaints[4].setTextAlign(Paint.Align.LEFT);
        labelPaints[4].setStyle(Paint.Style.FILL);

        // A throwaway TextView styled with AppBaseTheme supplies the typeface. textStyle comes
        // from obtainStyledAttributes with -1 as the fallback, and the TypedArray is recycled
        // right after the read.
        if (Quadetec.isTrendProduct ()) {
            Context context = getContext();

            if (context != null) {
                TypedValue outValue = new TypedValue();
                int[] attrList = new int[] {
                        android.R.attr.textStyle
                };

                int textStyle;

                TypedArray a = context.obtainStyledAttributes(outValue.data, attrList);

                textStyle = a.getInt (0, -1);
                a.recycle();



                TextView textview = new TextView (context);
                textview.setTextAppearance (context, AppResources.StyleRes.AppBaseTheme);

                // The same typeface and style go to the value paint, all five slot paints and the
                // year paint, so all chart text matches.
                valuePaint.setTypeface (Typeface.create (textview.getTypeface(), textStyle));

                labelPaints[0].setTypeface (Typeface.create (textview.getTypeface(), textStyle));
                labelPaints[1].setTypeface (Typeface.create (textview.getTypeface(), textStyle));
                labelPaints[2].setTypeface (Typeface.create (textview.getTypeface(), textStyle));
                labelPaints[3].setTypeface (Typeface.create (textview.getTypeface(), textStyle));
                labelPaints[4].setTypeface (Typeface.create (textview.getTypeface(), textStyle));

                yearTextPaint.setTypeface (Typeface.create (textview.getTypeface(), textStyle));
            }

        }
    }


    /**
     * Draws the frame, the plot's right and bottom axes, two horizontal dashed guides, and in
     * quarter mode dashed separators between years. It also sets barWidth and fills xPositions,
     * which the bar routines read later in the same draw.
     */
    private void drawGrid(Canvas canvas, int type) {
        canvas.drawRect(bounds, gridPaint );
        sectionWidth = (chartWidth-rightSpace)/4;
        barGap=(int)(sectionWidth/4);
        xPositions.clear();
        xPositions.add(chartWidth-rightSpace);
        float tempxPosition=sectionWidth*4;
        // Counts the leading entries with a nonzero date, up to itemLimit. A zero date ends the
        // data, and the bar routines stop at the same point, so the slot count matches the bars
        // drawn.
        int barNums=0;
        for (int i=0;i<FundamentalView.epsData.size()&&i<itemLimit;i++){
            if (FundamentalView.epsData.get(i).date==0)break;
            barNums++;
        }
        // With a 300 px plot, barGap 18 and 8 bars: (300-144)/8 = 19.5, truncated to 19, which
        // gives a 37 px slot pitch.
        barWidth=(int)((chartWidth-rightSpace-barGap*barNums)/barNums);
        if (type==0){

            // The first entry's date is the reference passed to every period formatting in this
            // pass.
            int minDate=FundamentalView.epsData.size()>0?FundamentalView.epsData.get(0).date:0;
            int lastYear = 0;
            for (int i=0;i<FundamentalView.epsData.size()&&i<itemLimit;i++){
                if (FundamentalView.epsData.get(i).date==0)break;
                int currentDate=Integer.parseInt(getYearLabel(FundamentalView.epsData.get(i).date, minDate));
                // tempxPosition tracks the left edge of the current bar's slot and steps one pitch
                // per bar. On a year change the separator goes at the previous year's last left
                // edge before stepping. Years A, A, A, B, B, B, B, C with pitch p give xPositions
                // W, W-3p, W-7p, W-8p.
                if (i==0||currentDate==lastYear) {
                    tempxPosition=tempxPosition-(barGap+barWidth);
                } else {
                    // a dashed separator marks each change of year
                    if (lastYear!=0){
                        xPositions.add(tempxPosition);
                        ChartView.drawDashedLine(tempxPosition, 2, tempxPosition, chartHeight-bottomSpace,1, canvas, gridPaint);
                        tempxPosition=tempxPosition-(barGap+barWidth);

                    }
                }
                if (FundamentalView.epsData.get(i).date != 0){
                    lastYear = currentDate;
                }
            }

            // Closes the last year group with a separator at the left edge of the final bar.
            ChartView.drawDashedLine(tempxPosition, 2, tempxPosition, chartHeight-bottomSpace,1, canvas, gridPaint);
            xPositions.add(tempxPosition);
        }
        // The solid right edge of the plot (sectionWidth*4 equals chartWidth-rightSpace) and the
        // bottom axis above the bottomSpace strip.
        canvas.drawLine(sectionWidth*4, 1,sectionWidth*4, chartHeight-bottomSpace, gridPaint);
        canvas.drawLine(1, chartHeight-bottomSpace, chartWidth, chartHeight-bottomSpace, gridPaint);
        // The two dashed guides bound the bar area, one topSpace above the bottom axis and one at
        // topSpace; bars for the extreme values reach them.
        ChartView.drawDashedLine(1f, chartHeight-bottomSpace-topSpace, chartWidth-rightSpace, chartHeight-bottomSpace-topSpace, 1f * getResources().getDimension(AppResources.DimenRes.dip), canvas, gridPaint);
        ChartView.drawDashedLine(1f, topSpace, chartWidth-rightSpace, topSpace, 2, canvas, gridPaint);
    }

    /**
     * Scans the same leading entries as drawGrid, but skips zero-date entries instead of stopping.
     * If none qualify, both extremes stay at infinity, and later steps treat that as no data.
     */
    private void computeRange() {
        maxValue = Float.NEGATIVE_INFINITY;
        minValue = Float.POSITIVE_INFINITY;
        for (int i = 0; i < FundamentalView.epsData.size()&&i<itemLimit; i++) {
            if (maxValue < FundamentalView.epsData.get(i).eps&&FundamentalView.epsData.get(i).date!=0) {
                maxValue = FundamentalView.epsData.get(i).eps;
            }
            if (minValue > FundamentalView.epsData.get(i).eps&&FundamentalView.epsData.get(i).date!=0) {
                minValue = FundamentalView.epsData.get(i).eps;
            }
        }
    }


    /**
     * Writes the scale in the right margin and sets zeroY according to the signs of the extremes.
     * It pins minValue or maxValue to zero when all values share a sign, so the bar area spans
     * from zero to the extreme. It must run after computeRange and before the bar routines.
     */
    private void drawValueLabels(Canvas canvas) {
        if (maxValue == Float.NEGATIVE_INFINITY && minValue == Float.POSITIVE_INFINITY) return;


        // All values nonnegative: zero sits on the lower guide and the maximum on the top guide.
        if (minValue >= 0.0F && maxValue >= 0.0F){
            if (!Quadetec.isTrendProduct())
            	valuePaint.setColor(ColorPalette.neutralColorAlt);
            else
            	valuePaint.setColor (Color.WHITE);

            // Adding half the text size lowers the baseline so the text sits roughly centred on
            // its guide line.
            canvas.drawText("0.00", chartWidth - rightSpace + 1, chartHeight - bottomSpace-topSpace + valuePaint.getTextSize() / 2,valuePaint);

            valuePaint.setColor(ColorPalette.upTextColor);

            canvas.drawText(PriceFormatter.formatValue(maxValue), chartWidth - rightSpace + 1, topSpace + valuePaint.getTextSize() / 2, valuePaint);
            minValue=0;
            zeroY=chartHeight - topSpace-bottomSpace;
        } else if (minValue < 0 && maxValue <= 0) {
            if (!Quadetec.isTrendProduct())
                valuePaint.setColor(ColorPalette.neutralColorAlt);
            else
                valuePaint.setColor (Color.WHITE);

            canvas.drawText("0.00", chartWidth - rightSpace + 1, topSpace + valuePaint.getTextSize() / 2,valuePaint);

            valuePaint.setColor(ColorPalette.downTextColor);

            canvas.drawText(PriceFormatter.formatValue(minValue), chartWidth - rightSpace + 1, chartHeight - bottomSpace-topSpace + valuePaint.getTextSize() / 2, valuePaint);
            maxValue=0;
            zeroY=topSpace;

        } else if (minValue < 0 && maxValue > 0) {
            valuePaint.setColor(ColorPalette.downTextColor);
            canvas.drawText(PriceFormatter.formatValue(minValue), chartWidth - rightSpace + 1, chartHeight - bottomSpace-topSpace + 4 + valuePaint.getTextSize() / 2,valuePaint);

            valuePaint.setColor(ColorPalette.upTextColor);
            canvas.drawText(PriceFormatter.formatValue(maxValue), chartWidth - rightSpace + 1, topSpace + valuePaint.getTextSize() / 2, valuePaint);
            zeroY=(chartHeight - topSpace-bottomSpace-topSpace)*maxValue/(maxValue-minValue)+topSpace;
            canvas.drawLine(1, zeroY, chartWidth - rightSpace, zeroY, gridPaint);


            if (!Quadetec.isTrendProduct())
            	valuePaint.setColor(ColorPalette.neutralColorAlt);
            else
            	valuePaint.setColor (Color.WHITE);
            // The zero label is drawn only when its baseline is more than 1.2 px above the minimum
            // label's baseline, so it is dropped once zero falls too close to the bottom.
            if((chartHeight - bottomSpace-topSpace + 4)-(zeroY+ valuePaint.getTextSize() / 2-5)>1.2)
                canvas.drawText("0.00", chartWidth - rightSpace + 1, zeroY + valuePaint.getTextSize() / 2-5, valuePaint);

        }


        
    }

    /**
     * Takes the first four characters of the YYYY_Q period text as the year. A date of zero or
     * less gives an empty string, which Integer.parseInt rejects, so callers pass only dates that
     * came before the zero-date break.
     */
    private String getYearLabel(int dateCode, int startDate) {
    	String yearLabel = "";
    	if(dateCode > 0)
        	yearLabel = PriceFormatter.formatPeriod(dateCode, startDate,PriceFormatter.PeriodFormat.YYYY_Q).substring(0, 4);
    	
    	return yearLabel;
    }
    
    /**
     * Draws one bar per year entry, right to left from the plot edge, coloured by its year offset
     * from the first entry, with the year text centred under each bar. It reads barWidth from
     * drawGrid and zeroY and the pinned range from drawValueLabels, so it must follow both.
     */
    private void drawBarsByYear(Canvas canvas){
        if (maxValue == Float.NEGATIVE_INFINITY && minValue == Float.POSITIVE_INFINITY) return;


            // The reference year is the first entry's ROC_Y text, or 0 when that text is "----".
            int minDate=!PriceFormatter.formatDate(FundamentalView.epsData.get(0).date, PriceFormatter.DateFormat.ROC_Y).equals("----")?Integer.parseInt(PriceFormatter.formatDate(FundamentalView.epsData.get(0).date, PriceFormatter.DateFormat.ROC_Y)):0;

        for (int i=0;i<FundamentalView.epsData.size()&& i<itemLimit;i++) {
            if (FundamentalView.epsData.get(i).date == 0) break;
            // Height is the value over the span times the bar area's pixel height; a flat range
            // gives zero-height bars rather than a division by zero.
            float height=maxValue==minValue?0:(chartHeight-topSpace-bottomSpace-topSpace)*FundamentalView.epsData.get(i).eps/(maxValue-minValue);
            // colour slot cycles every five years
            int position=(minDate-Integer.parseInt(PriceFormatter.formatDate(FundamentalView.epsData.get(i).date, PriceFormatter.DateFormat.ROC_Y)))%5;

            // Offsets 0 to 4 from the reference year select slots 0 to 4, and offset 5 wraps back
            // to slot 0. Bar i's right edge is its slot's right edge less barWidth/2, and its left
            // edge is barGap further left. With plot width 300, barGap 18 and barWidth 19, bar 0
            // spans 273 to 291 and bar 1 spans 236 to 254.
            if (height>=0){
                barPath=new Path();
                barPath.moveTo(chartWidth-rightSpace-barGap*(i+1)-barWidth*i-barWidth/2, zeroY-height);
                barPath.lineTo(chartWidth-rightSpace-(barGap+barWidth)*i-barWidth/2,zeroY-height);
                barPath.lineTo(chartWidth-rightSpace-(barGap+barWidth)*i-barWidth/2,zeroY);
                barPath.lineTo(chartWidth-rightSpace-barGap*(i+1)-barWidth*i-barWidth/2,zeroY);
                barPath.close();
                // The cases differ only in the colour array: the year chart maps slots 0 to 4 to
                // colorBand11 down to colorBand7.
                switch (position) {
                    case 0:
                        // The gradient runs horizontally across exactly this bar's width, spreads
                        // the colour array evenly (positions are null) and clamps its end colours
                        // outside it.
                        gradients[position] = new LinearGradient(chartWidth - rightSpace - barGap * (i + 1) - barWidth * i - barWidth / 2, 0,
                                chartWidth - rightSpace - (barGap + barWidth) * i - barWidth / 2, 0,
                                ColorPalette.colorBand11, null, Shader.TileMode.CLAMP);
                        barPaints[position].setShader(gradients[position]);
                        canvas.drawPath(barPath, barPaints[position]);
                        break;
                    case 1:
                        gradients[position] = new LinearGradient(chartWidth - rightSpace - barGap * (i + 1) - barWidth * i - barWidth / 2, 0,
                                chartWidth - rightSpace - (barGap + barWidth) * i - barWidth / 2, 0,
                                ColorPalette.colorBand10, null, Shader.TileMode.CLAMP);
                        barPaints[position].setShader(gradients[position]);
                        canvas.drawPath(barPath, barPaints[position]);
                        break;
                    case 2:
                        gradients[position] = new LinearGradient(chartWidth - rightSpace - barGap * (i + 1) - barWidth * i - barWidth / 2, 0,
                                chartWidth - rightSpace - (barGap + barWidth) * i - barWidth / 2, 0,
                                ColorPalette.colorBand9, null, Shader.TileMode.CLAMP);
                        barPaints[position].setShader(gradients[position]);
                        canvas.drawPath(barPath, barPaints[position]);
                        break;
                    case 3:
                        gradients[position] = new LinearGradient(chartWidth - rightSpace - barGap * (i + 1) - barWidth * i - barWidth / 2, 0,
                                chartWidth - rightSpace - (barGap + barWidth) * i - barWidth / 2, 0,
                                ColorPalette.colorBand8, null, Shader.TileMode.CLAMP);
                        barPaints[position].setShader(gradients[position]);
                        canvas.drawPath(barPath, barPaints[position]);
                        break;
                    case 4:
                        gradients[position] = new LinearGradient(chartWidth - rightSpace - barGap * (i + 1) - barWidth * i - barWidth / 2, 0,
                                chartWidth - rightSpace - (barGap + barWidth) * i - barWidth / 2, 0,
                                ColorPalette.colorBand7, null,  Shader.TileMode.CLAMP);
                        barPaints[position].setShader(gradients[position]);
                        canvas.drawPath(barPath, barPaints[position]);
                        break;
                }
            }else {
                // Negative height: the path starts at zeroY, and zeroY-height lies below it, so
                // the bar hangs downward; colours are chosen the same way as above.
                barPath=new Path();
                barPath.moveTo(chartWidth-rightSpace-barGap*(i+1)-barWidth*i-barWidth/2, zeroY);
                barPath.lineTo(chartWidth-rightSpace-(barGap+barWidth)*i-barWidth/2,zeroY);
                barPath.lineTo(chartWidth-rightSpace-(barGap+barWidth)*i-barWidth/2,zeroY-height);
                barPath.lineTo(chartWidth-rightSpace-barGap*(i+1)-barWidth*i-barWidth/2,zeroY-height);
                barPath.close();
                switch (position) {
                    case 0:
                        gradients[position] = new LinearGradient(chartWidth - rightSpace - barGap * (i + 1) - barWidth * i - barWidth / 2, 0,
                                chartWidth - rightSpace - (barGap + barWidth) * i - barWidth / 2, 0,
                                ColorPalette.colorBand11, null,  Shader.TileMode.CLAMP);
                        barPaints[position].setShader(gradients[position]);
                        canvas.drawPath(barPath, barPaints[position]);
                        break;
                    case 1:
                        gradients[position] = new LinearGradient(chartWidth - rightSpace - barGap * (i + 1) - barWidth * i - barWidth / 2, 0,
                                chartWidth - rightSpace - (barGap + barWidth) * i - barWidth / 2, 0,
                                ColorPalette.colorBand10, null,  Shader.TileMode.CLAMP);
                        barPaints[position].setShader(gradients[position]);
                        canvas.drawPath(barPath, barPaints[position]);
                        break;
                    case 2:
                        gradients[position] = new LinearGradient(chartWidth - rightSpace - barGap * (i + 1) - barWidth * i - barWidth / 2, 0,
                                chartWidth - rightSpace - (barGap + barWidth) * i - barWidth / 2, 0,
                                ColorPalette.colorBand9, null,  Shader.TileMode.CLAMP);
                        barPaints[position].setShader(gradients[position]);
                        canvas.drawPath(barPath, barPaints[position]);
                        break;
                    case 3:
                        gradients[position] = new LinearGradient(chartWidth - rightSpace - barGap * (i + 1) - barWidth * i - barWidth / 2, 0,
                                chartWidth - rightSpace - (barGap + barWidth) * i - barWidth / 2, 0,
                                ColorPalette.colorBand8, null,  Shader.TileMode.CLAMP);
                        barPaints[position].setShader(gradients[position]);
                        canvas.drawPath(barPath, barPaints[position]);
                        break;
                    case 4:
                        gradients[position] = new LinearGradient(chartWidth - rightSpace - barGap * (i + 1) - barWidth * i - barWidth / 2, 0,
                                chartWidth - rightSpace - (barGap + barWidth) * i - barWidth / 2, 0,
                                ColorPalette.colorBand7, null,  Shader.TileMode.CLAMP);
                        barPaints[position].setShader(gradients[position]);
                        canvas.drawPath(barPath, barPaints[position]);
                        break;
                }
            }

            String yearLabel = PriceFormatter.formatDate(FundamentalView.epsData.get(i).date,PriceFormatter.DateFormat.YYYY);

            // Text is centred under the bar (the bar's left edge plus half of barGap minus half
            // the text width), on a baseline 2.5 dip above the bottom axis.
            canvas.drawText(yearLabel, chartWidth - rightSpace - barGap * (i + 1) - barWidth * i - barWidth / 2+(barGap/2-labelPaints[position].measureText(PriceFormatter.formatDate(FundamentalView.epsData.get(i).date, PriceFormatter.DateFormat.YYYY))/2), (float) (chartHeight-bottomSpace-2.5*getResources().getDimension(AppResources.DimenRes.dip)), labelPaints[position]);
            
            int millis = 0;
            if (FundamentalView.epsData.get (i).date != 0)
                millis = FundamentalView.epsData.get(i).date;
     
        }
    }

    /**
     * Draws one bar per quarter in the same way as drawBarsByYear and labels each bar with its
     * quarter text. It writes each year's name centred beneath its group, using the boundaries
     * drawGrid stored in xPositions. A year's span is known only once the next year begins, so its
     * name is drawn at the first bar of the following year, and the final year's name after the
     * loop.
     */
    private void drawBarsByQuarter(Canvas canvas){
        if (maxValue == Float.NEGATIVE_INFINITY && minValue == Float.POSITIVE_INFINITY) return;
        // lastYear holds the previous bar's full date, lastYearValue its parsed year, and
        // lastYearLabelX its slot's left edge less half its year text width.
        int lastYear = 0;
        int startValue = FundamentalView.epsData.size()>0?FundamentalView.epsData.get(0).date:0;
        int lastYearValue = 0;
        float lastYearLabelX = 0;
        // Counts the year changes so far. When group k starts, xPositions[k-1] and xPositions[k]
        // bound the group that just finished, because drawGrid added one boundary per change in
        // the same order.
        int currentYearIndex = 0;
        for (int i=0;i<FundamentalView.epsData.size()&& i<itemLimit;i++) {
            if (FundamentalView.epsData.get (i).date == 0) break;
        	
        	String year = getYearLabel(FundamentalView.epsData.get (i).date, startValue);
        	
        	int currentLoopYear = Integer.parseInt(year);
        	// lastYearValue is 0 only before any year has been recorded, so that case does not
        	// count as a change.
        	if(i != 0 && currentLoopYear != lastYearValue) {
			if(lastYearValue != 0)
				currentYearIndex++;
        	}
        	
        	
            // colour slot follows the quarter number
            int position=(Integer.parseInt(PriceFormatter.formatPeriod(FundamentalView.epsData.get (i).date, startValue, PriceFormatter.PeriodFormat.Q).substring(1, 2))-1)%5;
            // Quarter digits 1 to 4 give slots 0 to 3, so a quarter keeps its colour across years.
            // Height uses the same formula as the yearly chart.
            float height=maxValue==minValue?0:(chartHeight-topSpace-bottomSpace-topSpace)*FundamentalView.epsData.get(i).eps/(maxValue-minValue);
            if (height>=0){
                barPath=new Path();
                barPath.moveTo(chartWidth-rightSpace-barGap*(i+1)-barWidth*i-barWidth/2, zeroY-height);
                barPath.lineTo(chartWidth-rightSpace-(barGap+barWidth)*i-barWidth/2,zeroY-height);
                barPath.lineTo(chartWidth-rightSpace-(barGap+barWidth)*i-barWidth/2,zeroY);
                barPath.lineTo(chartWidth-rightSpace-barGap*(i+1)-barWidth*i-barWidth/2,zeroY);
                barPath.close();
                // Quarter slots 0 to 3 map to colorBand8 through colorBand11 and slot 4 to
                // colorBand7; the bar path is built as in drawBarsByYear.
                switch (position) {
                    case 0:
                        gradients[position] = new LinearGradient(chartWidth - rightSpace - barGap * (i + 1) - barWidth * i - barWidth / 2, 0,
                                chartWidth - rightSpace - (barGap + barWidth) * i - barWidth / 2, 0,
                                ColorPalette.colorBand8, null,  Shader.TileMode.CLAMP);
                        barPaints[position].setShader(gradients[position]);
                        canvas.drawPath(barPath, barPaints[position]);
                        break;
                    case 1:
                        gradients[position] = new LinearGradient(chartWidth - rightSpace - barGap * (i + 1) - barWidth * i - barWidth / 2, 0,
                                chartWidth - rightSpace - (barGap + barWidth) * i - barWidth / 2, 0,
                                ColorPalette.colorBand9, null,  Shader.TileMode.CLAMP);
                        barPaints[position].setShader(gradients[position]);
                        canvas.drawPath(barPath, barPaints[position]);
                        break;
                    case 2:
                        gradients[position] = new LinearGradient(chartWidth - rightSpace - barGap * (i + 1) - barWidth * i - barWidth / 2, 0,
                                chartWidth - rightSpace - (barGap + barWidth) * i - barWidth / 2, 0,
                                ColorPalette.colorBand10, null,  Shader.TileMode.CLAMP);
                        barPaints[position].setShader(gradients[position]);
                        canvas.drawPath(barPath, barPaints[position]);
                        break;
                    case 3:
                        gradients[position] = new LinearGradient(chartWidth - rightSpace - barGap * (i + 1) - barWidth * i - barWidth / 2, 0,
                                chartWidth - rightSpace - (barGap + barWidth) * i - barWidth / 2, 0,
                                ColorPalette.colorBand11, null,  Shader.TileMode.CLAMP);
                        barPaints[position].setShader(gradients[position]);
                        canvas.drawPath(barPath, barPaints[position]);
                        break;
                    case 4:
                        gradients[position] = new LinearGradient(chartWidth - rightSpace - barGap * (i + 1) - barWidth * i - barWidth / 2, 0,
                                chartWidth - rightSpace - (barGap + barWidth) * i - barWidth / 2, 0,
                                ColorPalette.colorBand7, null,  Shader.TileMode.CLAMP);
                        barPaints[position].setShader(gradients[position]);
                        canvas.drawPath(barPath, barPaints[position]);
                        break;
                }
            }else {
                barPath=new Path();
                barPath.moveTo(chartWidth-rightSpace-barGap*(i+1)-barWidth*i-barWidth/2, zeroY);
                barPath.lineTo(chartWidth-rightSpace-(barGap+barWidth)*i-barWidth/2,zeroY);
                barPath.lineTo(chartWidth-rightSpace-(barGap+barWidth)*i-barWidth/2,zeroY-height);
                barPath.lineTo(chartWidth-rightSpace-barGap*(i+1)-barWidth*i-barWidth/2,zeroY-height);
                barPath.close();
                switch (position) {
                    case 0:
                        gradients[position] = new LinearGradient(chartWidth - rightSpace - barGap * (i + 1) - barWidth * i - barWidth / 2, 0,
                                chartWidth - rightSpace - (barGap + barWidth) * i - barWidth / 2, 0,
                                ColorPalette.colorBand8, null,  Shader.TileMode.CLAMP);
                        barPaints[position].setShader(gradients[position]);
                        canvas.drawPath(barPath, barPaints[position]);
                        break;
                    case 1:
                        gradients[position] = new LinearGradient(chartWidth - rightSpace - barGap * (i + 1) - barWidth * i - barWidth / 2, 0,
                                chartWidth - rightSpace - (barGap + barWidth) * i - barWidth / 2, 0,
                                ColorPalette.colorBand9, null,  Shader.TileMode.CLAMP);
                        barPaints[position].setShader(gradients[position]);
                        canvas.drawPath(barPath, barPaints[position]);
                        break;
                    case 2:
                        gradients[position] = new LinearGradient(chartWidth - rightSpace - barGap * (i + 1) - barWidth * i - barWidth / 2, 0,
                                chartWidth - rightSpace - (barGap + barWidth) * i - barWidth / 2, 0,
                                ColorPalette.colorBand10, null,  Shader.TileMode.CLAMP);
                        barPaints[position].setShader(gradients[position]);
                        canvas.drawPath(barPath, barPaints[position]);
                        break;
                    case 3:
                        gradients[position] = new LinearGradient(chartWidth - rightSpace - barGap * (i + 1) - barWidth * i - barWidth / 2, 0,
                                chartWidth - rightSpace - (barGap + barWidth) * i - barWidth / 2, 0,
                                ColorPalette.colorBand11, null,  Shader.TileMode.CLAMP);
                        barPaints[position].setShader(gradients[position]);
                        canvas.drawPath(barPath, barPaints[position]);
                        break;
                    case 4:
                        gradients[position] = new LinearGradient(chartWidth - rightSpace - barGap * (i + 1) - barWidth * i - barWidth / 2, 0,
                                chartWidth - rightSpace - (barGap + barWidth) * i - barWidth / 2, 0,
                                ColorPalette.colorBand7, null,  Shader.TileMode.CLAMP);
                        barPaints[position].setShader(gradients[position]);
                        canvas.drawPath(barPath, barPaints[position]);
                        break;
                }
            }

            String quarterLabel = PriceFormatter.formatPeriod(FundamentalView.epsData.get(i).date, startValue, PriceFormatter.PeriodFormat.Q);
            
     	   
            // Quarter text is centred under its bar in the same way as the year text in
            // drawBarsByYear.
            canvas.drawText(quarterLabel, chartWidth - rightSpace - barGap * (i + 1) - barWidth * i - barWidth / 2+(barGap/2-labelPaints[position].measureText(quarterLabel)/2), (float) (chartHeight-bottomSpace-2.5*getResources().getDimension(AppResources.DimenRes.dip)), labelPaints[position]);


            // the previous year's label is drawn once the year changes
            if (lastYear != 0 && FundamentalView.epsData.get (i).date != 0 && !getYearLabel(lastYear, startValue).equals(year))
            	canvas.drawText(getYearLabel(lastYear, startValue), ((xPositions.get(currentYearIndex - 1) - xPositions.get(currentYearIndex))/2) + lastYearLabelX, chartHeight - 7, yearTextPaint);
            
            // Records this bar as the latest of its year. For a group of bars 0 to 2 with pitch p,
            // lastYearLabelX from bar 2 is W-3p minus half the text, and adding half the group
            // width, 1.5p, centres the text at W-1.5p.
            if (FundamentalView.epsData.get (i).date != 0) {
                lastYear = FundamentalView.epsData.get(i).date;
                lastYearValue = currentLoopYear;
                lastYearLabelX = chartWidth - rightSpace - barGap * (i + 1) - barWidth * i - barWidth - yearTextPaint.measureText(getYearLabel(lastYear, startValue))/2;
            }
            
        }
        
        // The last year group has no later year to trigger its name, so it is drawn here between
        // the last two boundaries. drawGrid's quarter pass always leaves at least two entries in
        // xPositions.
        if (lastYear != 0)
        	canvas.drawText(getYearLabel(lastYear, startValue), lastYearLabelX + ((xPositions.get(xPositions.size() - 2) - xPositions.get(xPositions.size() - 1))/2), chartHeight - 7, yearTextPaint);
    }




    /**
     * setSize first fits the geometry to the view, 2 px narrower and 5 px shorter. Then drawGrid
     * sets barWidth and xPositions, computeRange sets the extremes, and drawValueLabels pins them
     * and sets zeroY before any bar is placed. Types other than 0 and 1 draw the grid and scale
     * but no bars.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Forcibly reset all the size stuff here
        setSize (getWidth() - 2, getHeight() - 5);

        drawGrid(canvas,type);
        computeRange();
        drawValueLabels(canvas);
        if (type==0)
           drawBarsByQuarter(canvas);
        else if (type==1)
            drawBarsByYear(canvas);
    }

    /**
     * Selects the mode and its bar cap, 8 quarters or 5 years; other values change type but keep
     * the previous itemLimit. It does not redraw by itself, so the change shows on the next
     * onDraw.
     */
    public void setType(int type) {

        this.type=type;
        if (type==0)
            itemLimit=8;
        else if (type==1)
            itemLimit=5;
    }

    public int getType() {
        return type;
    }
}
