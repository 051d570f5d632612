/*
 * Draws a bar chart of up to five dividend entries from the static list
 * FundamentalView.dividendUsList, with entry 0 on the right, inside a framed grid, and puts value
 * labels in a right-hand margin. Each onDraw pass sizes the chart to the view and then runs
 * drawGrid, computeRange, drawValueLabels and drawBars in that order. drawGrid sets barGap and
 * barWidth, and computeRange finds the nonzero extremes. drawValueLabels pins one extreme to zero
 * and sets zeroY, and drawBars scales every bar against that range. chartWidth and chartHeight are
 * static, so all instances share the last size set.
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

public class DividendsChartUS extends View {
	/**
	 * Static, so one value serves every instance. The static block widens it to 606 if
	 * Quadetec.dialogShown is set when the class loads, and onDraw overwrites it through
	 * setChartSize on every pass.
	 */
	private static float chartWidth = 318f;
	private static float chartHeight = 187f;
	/**
	 * Field initialisers run after the View super constructor, so getResources is usable here. The
	 * right margin holds the value labels and is left out of the bar area, whose width is
	 * chartWidth - rightSpace.
	 */
	private float rightSpace = getResources().getDimension(
			AppResources.DimenRes.eps_right_space);
	private float bottomSpace = getResources().getDimension(
			AppResources.DimenRes.eps_bottom_space);
	/**
	 * topSpace is used at both ends of the bar band: the upper guide sits at topSpace and the
	 * lower guide at chartHeight - bottomSpace - topSpace. Bars are therefore scaled to a band of
	 * chartHeight - bottomSpace - 2 * topSpace.
	 */
	private float topSpace = getResources().getDimension(
			AppResources.DimenRes.eps_top_space);
	private float maxValue = 0f;
	private float minValue = 0f;
	/**
	 * Y coordinate of value zero; drawValueLabels sets it and drawBars uses it as the base of
	 * every bar.
	 */
	private float zeroY = 0f;

	/**
	 * A quarter of the bar area width; barGap is a quarter of that, cut to an int. With chartWidth
	 * 318 and a rightSpace of 38, sectionWidth is 70 and barGap is 17.
	 */
	private float sectionWidth;
	private int barGap = 0;
	private int barWidth = 0;
	private int mode = 0;
	/**
	 * X positions of year boundaries collected by drawGrid and cleared at the start of each pass.
	 */
	private List<Float> tickPositions = new ArrayList<Float>();

	/**
	 * Caps how many entries are counted, scanned and drawn; it matches the five slots of
	 * yearPaints, barPaints and gradients.
	 */
	int maxItems = 5;
	RectF bounds = new RectF();

	private Paint gridPaint = new Paint();
	private Paint fillPaint = new Paint();
	private Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Indexed by the colour index from drawBars, so each bar's year label uses the paint of its
	 * colour slot.
	 */
	private Paint[] yearPaints = { new Paint(Paint.ANTI_ALIAS_FLAG),
			new Paint(Paint.ANTI_ALIAS_FLAG), new Paint(Paint.ANTI_ALIAS_FLAG),
			new Paint(Paint.ANTI_ALIAS_FLAG), new Paint(Paint.ANTI_ALIAS_FLAG), };
	private Paint[] barPaints = { new Paint(Paint.ANTI_ALIAS_FLAG),
			new Paint(Paint.ANTI_ALIAS_FLAG), new Paint(Paint.ANTI_ALIAS_FLAG),
			new Paint(Paint.ANTI_ALIAS_FLAG), new Paint(Paint.ANTI_ALIAS_FLAG), };
	LinearGradient[] gradients = new LinearGradient[5]; // 颜色渐变
	/**
	 * drawBars replaces this with a new Path for each bar.
	 */
	Path barPath = new Path();

	static {
		// Evaluated once, when the class is initialised.
		if (Quadetec.dialogShown) {
			chartWidth = 606;
		}
	}

	public DividendsChartUS(Context context) {
		super(context);
		initPaints();
	}

	/**
	 * Only this constructor sets the layout up front; all three constructors call initPaints.
	 */
	public DividendsChartUS(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Same layout arithmetic as setChartSize, using the current static size.
		sectionWidth = (chartWidth - rightSpace) / 4.0f;
		bounds.set(1f, 1f, chartWidth, chartHeight);
		barGap = (int) (sectionWidth / 4);
		initPaints();
	}

	public DividendsChartUS(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	/**
	 * Writes the static size, which affects all instances, then recomputes the frame rectangle and
	 * the horizontal spacing. onDraw calls it before every draw.
	 */
	public void setChartSize(float width, float height) {
		chartWidth = width;
		chartHeight = height;
		bounds.set(1f, 1f, chartWidth, chartHeight);
		sectionWidth = (chartWidth - rightSpace) / 4.0f;
		barGap = (int) (sectionWidth / 4);
	}

	/**
	 * Sets colour, size, alignment and style on the text and grid paints. Under the trend product
	 * every text paint is white; otherwise each year paint gets its own palette colour and the
	 * label paint a fixed blue.
	 */
	public void initPaints() {
		valuePaint.setColor(Color.WHITE);
		valuePaint.setTextSize(getResources().getDimension(
				AppResources.DimenRes.eps_paint_text_size2));
		valuePaint.setTextAlign(Paint.Align.LEFT);
		valuePaint.setStyle(Paint.Style.FILL);

		if (Quadetec.isTrendProduct())
			labelPaint.setColor(Color.WHITE);
		else
			labelPaint.setColor(Color.rgb(49, 52, 181));

		labelPaint.setTextSize(getResources().getDimension(
				AppResources.DimenRes.eps_paint_text_size2));
		labelPaint.setTextAlign(Paint.Align.LEFT);
		labelPaint.setStyle(Paint.Style.FILL);

		gridPaint.setARGB(255, 200, 200, 200);
		gridPaint.setStrokeWidth(1);
		gridPaint.setStyle(Paint.Style.STROKE);

		fillPaint.setColor(Color.GRAY);
		fillPaint.setAlpha(170);
		fillPaint.setStyle(Paint.Style.FILL);

		if (!Quadetec.isTrendProduct())
			yearPaints[0].setColor(ColorPalette.deepPurpleColor);
		else
			yearPaints[0].setColor(Color.WHITE);
		yearPaints[0].setStrokeWidth(0.99f);
		yearPaints[0].setTextSize(getResources().getDimension(
				AppResources.DimenRes.eps_paint_text_size1));
		yearPaints[0].setTextAlign(Paint.Align.LEFT);
		yearPaints[0].setStyle(Paint.Style.FILL);

		if (!Quadetec.isTrendProduct())
			yearPaints[1].setColor(ColorPalette.brownColorAlt);
		else
			yearPaints[1].setColor(Color.WHITE);
		yearPaints[1].setStrokeWidth(0.99f);
		yearPaints[1].setTextSize(getResources().getDimension(
				AppResources.DimenRes.eps_paint_text_size1));
		yearPaints[1].setTextAlign(Paint.Align.LEFT);
		yearPaints[1].setStyle(Paint.Style.FILL);

		if (!Quadetec.isTrendProduct())
			yearPaints[2].setColor(ColorPalette.slateGrayColor);
		else
			yearPaints[2].setColor(Color.WHITE);
		yearPaints[2].setStrokeWidth(0.99f);
		yearPaints[2].setTextSize(getResources().getDimension(
				AppResources.DimenRes.eps_paint_text_size1));
		yearPaints[2].setTextAlign(Paint.Align.LEFT);
		yearPaints[2].setStyle(Paint.Style.FILL);

		if (!Quadetec.isTrendProduct())
			yearPaints[3].setColor(ColorPalette.maroonColor);
		else
			yearPaints[3].setColor(Color.WHITE);
		yearPaints[3].setStrokeWidth(0.99f);
		yearPaints[3].setTextSize(getResources().getDimension(
				AppResources.DimenRes.eps_paint_text_size1));
		yearPaints[3].setTextAlign(Paint.Align.LEFT);
		yearPaints[3].setStyle(Paint.Style.FILL);

		if (!Quadetec.isTrendProduct())
			yearPaints[4].setColor(ColorPalette.forestGreenColor);
		else
			yearPaints[4].setColor(Color.WHITE);
		yearPaints[4].setStrokeWidth(0.99f);
		yearPaints[4].setTextSize(getResources().getDimension(
				AppResources.DimenRes.eps_paint_text_size1));
		yearPaints[4].setTextAlign(Paint.Align.LEFT);
		yearPaints[4].setStyle(Paint.Style.FILL);

		// Trend product only: reads the textStyle attribute with a default of -1 and takes the
		// typeface of a TextView styled with AppBaseTheme. That typeface, with the read style, is
		// applied to the value, year and label paints.
		if (Quadetec.isTrendProduct()) {
			final Context context = getContext();
			if (context != null) {
				TypedValue textAppearance = new TypedValue();
				int[] textSizeAttr = new int[] { android.R.attr.textStyle };
				int indexOfAttrTextSize = 0;
				TypedArray a = context.obtainStyledAttributes(
						textAppearance.data, textSizeAttr);
				int textStyle = a.getInt(indexOfAttrTextSize, -1);
				a.recycle();
				TextView tv = new TextView(context);
				tv.setTextAppearance(context,
						AppResources.StyleRes.AppBaseTheme);
				valuePaint.setTypeface(Typeface.create(tv.getTypeface(),
						textStyle));
				yearPaints[0].setTypeface(Typeface.create(tv.getTypeface(),
						textStyle));
				yearPaints[1].setTypeface(Typeface.create(tv.getTypeface(),
						textStyle));
				yearPaints[2].setTypeface(Typeface.create(tv.getTypeface(),
						textStyle));
				yearPaints[3].setTypeface(Typeface.create(tv.getTypeface(),
						textStyle));
				yearPaints[4].setTypeface(Typeface.create(tv.getTypeface(),
						textStyle));
				labelPaint.setTypeface(Typeface.create(tv.getTypeface(),
						textStyle));
			}
		}
	}

	/**
	 * Draws the frame, the axes and the guides; in mode 0 it also walks the entries to mark year
	 * changes and a dashed left edge. It sets barWidth, which drawBars needs, so it must run
	 * first.
	 */
	private void drawGrid(Canvas canvas, int mode) {
		canvas.drawRect(bounds, gridPaint);
		sectionWidth = (chartWidth - rightSpace) / 4.0f;
		barGap = (int) (sectionWidth / 4);

		tickPositions.clear();
		// The first tick is the right edge of the bar area, where barPosition also starts.
		tickPositions.add(chartWidth - rightSpace);
		float barPosition = sectionWidth * 4.0f;
		int counter = 0;
		int lastYear = 0;

		// counter is the number of leading entries, up to maxItems, that have a nonzero date; the
		// first zero date ends the run.
		for (int i = 0; i < FundamentalView.dividendUsList.size()
				&& i < maxItems
				&& (FundamentalView.dividendUsList.get(i).getDate()) != 0; i++) {
			counter++;
		}
		// The width left after the gaps is split evenly: a bar area of 280 with barGap 17 and five
		// entries gives (280 - 85) / 5 = 39. With counter 0 the float quotient is infinite and the
		// int cast yields Integer.MAX_VALUE; no bar is drawn in that case, because the loop in
		// drawBars stops at the same zero date.
		barWidth = (int) ((chartWidth - rightSpace - barGap * counter) / counter);

		if (mode == 0) {
			// Each entry moves barPosition left by one slot of barGap + barWidth. When an entry's
			// year differs from the previous one, a tick is recorded before the move, so it falls
			// between the two years. With a slot of 56 from 280 and years Y, Y, Y-1, barPosition
			// goes to 224, then 168, then a tick is recorded at 168 and it moves to 112.
			for (int i = 0; i < FundamentalView.dividendUsList.size()
					&& i < maxItems
					&& (FundamentalView.dividendUsList.get(i).getDate()) != 0; i++) {
				if (i != 0
						&& Integer.parseInt(PriceFormatter.formatDate(FundamentalView.dividendUsList
								.get(i).getDate(),
								PriceFormatter.DateFormat.Year)) != lastYear) {
					// A new year starts: mark a tick
					if (lastYear != 0
							&& Integer.parseInt(PriceFormatter
									.formatDate(FundamentalView.dividendUsList
											.get(i).getDate(), PriceFormatter.DateFormat.Year)) != lastYear) {
						tickPositions.add(barPosition);
						barPosition -= (barGap + barWidth);
					}
				} else {
					// Taken for the first entry and for any entry in the same year as the one
					// before it.
					barPosition -= (barGap + barWidth);
				}

				if ((FundamentalView.dividendUsList.get(i).getDate()) != 0)
					lastYear = Integer
							.parseInt(PriceFormatter
									.formatDate(FundamentalView.dividendUsList
											.get(i).getDate(), PriceFormatter.DateFormat.Year));
			}
			// 畫直線
			ChartView.drawDashedLine(barPosition, 2, barPosition, chartHeight
					- bottomSpace, 1f, canvas, gridPaint);
			// The left end of the last slot closes the tick list.
			tickPositions.add(barPosition);
		}
		// 畫XY軸
		canvas.drawLine(sectionWidth * 4, 1, sectionWidth * 4, chartHeight
				- bottomSpace, gridPaint);
		// Baseline across the full width, with only bottomSpace below it; the two dashed guides
		// that follow bound the band the bars are scaled to.
		canvas.drawLine(1, chartHeight - bottomSpace, chartWidth, chartHeight
				- bottomSpace, gridPaint);
		// 畫下面的線
		ChartView.drawDashedLine(1, chartHeight - bottomSpace - topSpace,
				chartWidth - rightSpace,
				chartHeight - bottomSpace - topSpace, 1f
						* getResources().getDimension(
								AppResources.DimenRes.dip), canvas, gridPaint);
		ChartView
				.drawDashedLine(1, topSpace, chartWidth - rightSpace, topSpace,
						2, canvas, gridPaint);
	}

	/**
	 * Scans the first maxItems values, whatever their dates, and skips values equal to zero. If
	 * none remain, the two infinities stay in place as a sentinel that drawValueLabels and
	 * drawBars check before drawing.
	 */
	private void computeRange() {
		// 找出最大與最小值
		maxValue = Float.NEGATIVE_INFINITY;
		minValue = Float.POSITIVE_INFINITY;

		for (int i = 0; i < FundamentalView.dividendUsList.size()
				&& i < maxItems; i++) {
			if (maxValue < FundamentalView.dividendUsList.get(i).getValue()&& FundamentalView.dividendUsList.get(i).getValue() != 0)
				maxValue = FundamentalView.dividendUsList.get(i).getValue();
			if (minValue > FundamentalView.dividendUsList.get(i).getValue()&& FundamentalView.dividendUsList.get(i).getValue() != 0)
				minValue = FundamentalView.dividendUsList.get(i).getValue();
		}
	}

	/**
	 * Draws the labels in the right margin and fixes the vertical scale for drawBars. It picks a
	 * case by the signs of the extremes, pins the zero-side extreme to 0 when all values share a
	 * sign, and sets zeroY. Zero values are skipped, so any nonzero data matches exactly one case.
	 */
	private void drawValueLabels(Canvas canvas) {

		if (maxValue == Float.NEGATIVE_INFINITY
				&& minValue == Float.POSITIVE_INFINITY) {
			return;
		}

		// All values positive: zero sits on the lower guide and the largest bar reaches the upper
		// guide.
		if (minValue >= 0f && maxValue > 0f) {
			// 畫最大與最小值
			// Set first tick to zero
			if (!Quadetec.isTrendProduct())
				valuePaint.setColor(ColorPalette.neutralColorAlt);
			else
				valuePaint.setColor(Color.WHITE);
			// Adding half the text size to the guide's y lowers the baseline, so the text sits
			// roughly centred on the guide.
			canvas.drawText("0.00", chartWidth - rightSpace + 1,
					(chartHeight - bottomSpace - topSpace + valuePaint
							.getTextSize() / 2), valuePaint);
			// maxValue
			valuePaint.setColor(ColorPalette.upTextColor);
			canvas.drawText(PriceFormatter.formatValue(maxValue),
					chartWidth - rightSpace + 1, topSpace
							+ valuePaint.getTextSize() / 2, valuePaint);
			
			// drawBars divides by maxValue - minValue, so this reset makes the divisor maxValue.
			// Values 0.5 and 1.0 in a band of 120 give bars of 60 and 120.
			minValue = 0f;
			// The lower guide, chartHeight - bottomSpace - topSpace.
			zeroY = chartHeight - topSpace - bottomSpace;
		} else if (minValue < 0f && maxValue <= 0f) {
			// 畫最大與最小值
			// Set first tick to zero
			if (!Quadetec.isTrendProduct())
				valuePaint.setColor(ColorPalette.neutralColorAlt);
			else
				valuePaint.setColor(Color.WHITE);
			canvas.drawText("0.00",
					chartWidth - rightSpace + 1,
					(topSpace + valuePaint.getTextSize() / 2), valuePaint);
			// Set second tick to its value
			valuePaint.setColor(ColorPalette.downTextColor);
			canvas.drawText(PriceFormatter.formatValue(minValue),
					chartWidth - rightSpace + 1,
					(chartHeight - bottomSpace - topSpace + valuePaint.getTextSize() / 2),
					valuePaint);
			// All values negative: zero moves to the upper guide and the divisor becomes
			// -minValue. Bars hang down from topSpace, and the most negative one reaches the lower
			// guide.
			maxValue = 0f;
			zeroY = topSpace;
		} else if (minValue < 0f && maxValue > 0f) {
			// 畫最大與最小值
			// minValue
			valuePaint.setColor(ColorPalette.downTextColor);
			// In the mixed case the min label sits 4 pixels below the lower guide; the overlap
			// test for the zero label allows for this.
			canvas.drawText(PriceFormatter.formatValue(minValue),
					chartWidth - rightSpace + 1,
					(chartHeight - bottomSpace - topSpace + 4 + valuePaint.getTextSize() / 2),
					valuePaint);
			// maxValue
			valuePaint.setColor(ColorPalette.upTextColor);
			canvas.drawText(PriceFormatter.formatValue(maxValue),
					chartWidth - rightSpace + 1, topSpace
							+ valuePaint.getTextSize() / 2, valuePaint);
			
			// Zero is placed by the share of the range above it. With maxValue 3, minValue -1, a
			// band of 120 and topSpace 20, zeroY is 120 * 3 / 4 + 20 = 110.
			zeroY = (chartHeight - topSpace - bottomSpace - topSpace)
					* maxValue / (maxValue - minValue) + topSpace;
			canvas.drawLine(1, zeroY, chartWidth - rightSpace, zeroY, gridPaint);
			if (!Quadetec.isTrendProduct())
				valuePaint.setColor(ColorPalette.neutralColorAlt);
			else
				valuePaint.setColor(Color.WHITE);
			// Draw the zero label only if it does not overlap the min label
			if (((chartHeight - bottomSpace - topSpace + 4) - ( zeroY + valuePaint.getTextSize() / 2 -5)) > 1.2)
				canvas.drawText("0.00", chartWidth - rightSpace + 1,
						(zeroY + valuePaint.getTextSize() / 2)-5, valuePaint);
		}
	}

	/**
	 * Draws one bar and one year label for each leading dated entry, up to maxItems. Each bar's
	 * height is the band times value / (maxValue - minValue), measured from zeroY. It relies on
	 * drawGrid for barGap and barWidth and on drawValueLabels for zeroY and the pinned range.
	 */
	private void drawBars(Canvas canvas) {

		if (maxValue == Float.NEGATIVE_INFINITY
				&& minValue == Float.POSITIVE_INFINITY) {
			return;
		}
		// Year of entry 0 in the ROC_Y format, used as the reference for colour indices; it stays
		// 0 when that format gives "----".
		int dateDiff = 0;
		if (!PriceFormatter.formatDate(
				FundamentalView.dividendUsList.get(0).getDate(),
				PriceFormatter.DateFormat.ROC_Y).equals("----"))
			dateDiff = Integer.parseInt(PriceFormatter.formatDate(
					FundamentalView.dividendUsList.get(0).getDate(),
					PriceFormatter.DateFormat.ROC_Y));
		for (int i = 0; i < FundamentalView.dividendUsList.size()
				&& i < maxItems
				&& (FundamentalView.dividendUsList.get(i).getDate()) != 0; i++) {
			float aHeight = (chartHeight - topSpace - bottomSpace - topSpace)
					* FundamentalView.dividendUsList.get(i).getValue()
					/ (maxValue - minValue);
			// The year distance from entry 0, modulo 5, so entries of the same year share a colour
			// band and the bands repeat every five years. An entry two years older than entry 0
			// gets index 2 and colorBand9.
			int colorIndex = (dateDiff - Integer
					.parseInt(PriceFormatter
							.formatDate(FundamentalView.dividendUsList.get(i)
									.getDate(),
									PriceFormatter.DateFormat.ROC_Y)))
					% 5;
			// A positive height rises above zeroY and a negative one hangs below it; both branches
			// build the same rectangle between zeroY and zeroY - aHeight.
			if (aHeight >= 0) {
				barPath = new Path();
				// Slot i's right edge is the bar area edge minus (barGap + barWidth) * i minus
				// barWidth / 2, and its left edge lies barGap further left, so the drawn bar is
				// barGap wide. With 280, 17 and 39, bar 0 spans 244 to 261 and bar 1 spans 188 to
				// 205.
				barPath.moveTo(chartWidth - rightSpace - barGap * (i + 1)
						- barWidth * i - barWidth / 2, zeroY - aHeight);
				barPath.lineTo(chartWidth - rightSpace - (barGap + barWidth)* i - barWidth / 2,zeroY- aHeight);
				barPath.lineTo(chartWidth - rightSpace - (barGap + barWidth)* i - barWidth / 2, zeroY);
				barPath.lineTo(chartWidth - rightSpace - barGap * (i + 1)- barWidth * i - barWidth / 2, zeroY);
				barPath.close();
				switch(colorIndex)
				{
				case 0 :
					// The gradient runs across exactly the bar's width, spreading the band's
					// colours evenly because positions are null and clamping beyond the ends. It
					// is set on this slot's paint and replaced by the next bar in the same slot.
					gradients[colorIndex] = new LinearGradient(chartWidth- rightSpace - barGap * (i + 1) - barWidth * i- barWidth / 2, 0, 
							chartWidth - rightSpace - (barGap + barWidth) * i - barWidth / 2,0,ColorPalette.colorBand11,null, Shader.TileMode.CLAMP);
					barPaints[colorIndex].setShader(gradients[colorIndex]);
					canvas.drawPath(barPath, barPaints[colorIndex]);
				break;
				case 1 :
					gradients[colorIndex] = new LinearGradient(chartWidth- rightSpace - barGap * (i + 1) - barWidth * i- barWidth / 2, 0, 
							chartWidth - rightSpace - (barGap + barWidth) * i - barWidth / 2,0,ColorPalette.colorBand10,null, Shader.TileMode.CLAMP);
					barPaints[colorIndex].setShader(gradients[colorIndex]);
					canvas.drawPath(barPath, barPaints[colorIndex]);
				break;
				case 2 :
					gradients[colorIndex] = new LinearGradient(chartWidth- rightSpace - barGap * (i + 1) - barWidth * i- barWidth / 2, 0, 
							chartWidth - rightSpace - (barGap + barWidth) * i - barWidth / 2,0,ColorPalette.colorBand9,null, Shader.TileMode.CLAMP);
					barPaints[colorIndex].setShader(gradients[colorIndex]);
					canvas.drawPath(barPath, barPaints[colorIndex]);
				break;
				case 3 :
					gradients[colorIndex] = new LinearGradient(chartWidth- rightSpace - barGap * (i + 1) - barWidth * i- barWidth / 2, 0, 
							chartWidth - rightSpace - (barGap + barWidth) * i - barWidth / 2,0,ColorPalette.colorBand8,null, Shader.TileMode.CLAMP);
					barPaints[colorIndex].setShader(gradients[colorIndex]);
					canvas.drawPath(barPath, barPaints[colorIndex]);
				break;
				case 4 :
					gradients[colorIndex] = new LinearGradient(chartWidth- rightSpace - barGap * (i + 1) - barWidth * i- barWidth / 2, 0, 
							chartWidth - rightSpace - (barGap + barWidth) * i - barWidth / 2,0,ColorPalette.colorBand7,null, Shader.TileMode.CLAMP);
					barPaints[colorIndex].setShader(gradients[colorIndex]);
					canvas.drawPath(barPath, barPaints[colorIndex]);
				break;
				}
				
			} else {
				barPath = new Path();
				barPath.moveTo(chartWidth - rightSpace - barGap * (i + 1)
						- barWidth * i - barWidth / 2, zeroY);
				barPath.lineTo(chartWidth - rightSpace - (barGap + barWidth)* i - barWidth / 2,zeroY);
				barPath.lineTo(chartWidth - rightSpace - (barGap + barWidth)* i - barWidth / 2, zeroY - aHeight);
				barPath.lineTo(chartWidth - rightSpace - barGap * (i + 1)- barWidth * i - barWidth / 2, zeroY - aHeight);
				barPath.close();
				switch(colorIndex)
				{
				case 0 :
					gradients[colorIndex] = new LinearGradient(chartWidth- rightSpace - barGap * (i + 1) - barWidth * i- barWidth / 2, 0, 
							chartWidth - rightSpace - (barGap + barWidth) * i - barWidth / 2,0,ColorPalette.colorBand11,null, Shader.TileMode.CLAMP);
					barPaints[colorIndex].setShader(gradients[colorIndex]);
					canvas.drawPath(barPath, barPaints[colorIndex]);
				break;
				case 1 :
					gradients[colorIndex] = new LinearGradient(chartWidth- rightSpace - barGap * (i + 1) - barWidth * i- barWidth / 2, 0, 
							chartWidth - rightSpace - (barGap + barWidth) * i - barWidth / 2,0,ColorPalette.colorBand10,null, Shader.TileMode.CLAMP);
					barPaints[colorIndex].setShader(gradients[colorIndex]);
					canvas.drawPath(barPath, barPaints[colorIndex]);
				break;
				case 2 :
					gradients[colorIndex] = new LinearGradient(chartWidth- rightSpace - barGap * (i + 1) - barWidth * i- barWidth / 2, 0, 
							chartWidth - rightSpace - (barGap + barWidth) * i - barWidth / 2,0,ColorPalette.colorBand9,null, Shader.TileMode.CLAMP);
					barPaints[colorIndex].setShader(gradients[colorIndex]);
					canvas.drawPath(barPath, barPaints[colorIndex]);
				break;
				case 3 :
					gradients[colorIndex] = new LinearGradient(chartWidth- rightSpace - barGap * (i + 1) - barWidth * i- barWidth / 2, 0, 
							chartWidth - rightSpace - (barGap + barWidth) * i - barWidth / 2,0,ColorPalette.colorBand8,null, Shader.TileMode.CLAMP);
					barPaints[colorIndex].setShader(gradients[colorIndex]);
					canvas.drawPath(barPath, barPaints[colorIndex]);
				break;
				case 4 :
					gradients[colorIndex] = new LinearGradient(chartWidth- rightSpace - barGap * (i + 1) - barWidth * i- barWidth / 2, 0, 
							chartWidth - rightSpace - (barGap + barWidth) * i - barWidth / 2,0,ColorPalette.colorBand7,null, Shader.TileMode.CLAMP);
					barPaints[colorIndex].setShader(gradients[colorIndex]);
					canvas.drawPath(barPath, barPaints[colorIndex]);
				break;
				}
			}

			String year = PriceFormatter
					.formatDate(FundamentalView.dividendUsList.get(i).getDate(),
									PriceFormatter.DateFormat.YYYY);
			// The label starts at the bar's left edge plus half of barGap minus half the text
			// width, which centres it on the bar. Its baseline sits 2.5 dip above the chart
			// baseline.
			canvas.drawText(
					year,
					chartWidth - rightSpace - barGap * (i + 1) - barWidth* i - barWidth / 2
							+ (barGap / 2 - yearPaints[colorIndex]
									.measureText(PriceFormatter
											.formatDate(FundamentalView.dividendUsList
													.get(i).getDate(),
													PriceFormatter.DateFormat.YYYY)) / 2),
					(float) (chartHeight - bottomSpace
							- 1f
							* getResources()
									.getDimension(AppResources.DimenRes.dip)
							* 2.5), yearPaints[colorIndex]);

			if ((FundamentalView.dividendUsList.get(i).getDate()) != 0)
				FundamentalView.dividendUsList.get(i).getDate();
		}
	}

	/**
	 * Size comes from the view on each pass, minus 2 in width and 5 in height. The call order
	 * matters because each step reads fields set by the step before it.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		setChartSize((getWidth() - 2), (getHeight() - 5));
		drawGrid(canvas, mode);
		computeRange();
		drawValueLabels(canvas);
		drawBars(canvas);
	}
}
