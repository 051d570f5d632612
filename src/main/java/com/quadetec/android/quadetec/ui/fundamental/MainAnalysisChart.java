/*
 * Draws an Android view that plots a list of broker daily items as two filled areas. Brokers with
 * a positive net amount fill a curve above a horizontal midline, and all other brokers fill a
 * curve below it. Each curve tracks how much of its side's total is left, or already used up,
 * broker by broker. onDraw sizes the plot from the view, draws the frame and axis text, then
 * drawBranches sums both sides, fills the two paths and places broker-count labels. drawBranches
 * also stores counts, totals and reference areas that the synchronized area getters combine with
 * computeSkew, so those getters reflect the most recent draw.
 */
package com.quadetec.android.quadetec.ui.fundamental;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.quadetec.android.quadetec.data.broker.BrokerData;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.List;

/**
 * X positions come from each item's index in the list, and computeSkew treats the first buyCount
 * items as buyers and the last sellCount items as sellers. The chart therefore lines up when all
 * positive amounts come first and the rest follow them.
 */
public class MainAnalysisChart extends View {
	/**
	 * Static, so every instance shares these plot dimensions; setChartSize overwrites them on each
	 * onDraw, and these starting values hold only until the first draw.
	 */
	private static float chartWidth = 318;
	private static float chartHeight = 187;
	/**
	 * Sum of positive net amounts, and sum of the absolute values of zero or negative ones; both
	 * are recomputed on every drawBranches call.
	 */
	private double buyTotal = 0;
	private double sellTotal = 0;
	/**
	 * Number of items on each side; buyCount plus sellCount always equals items.size() after
	 * drawBranches, since every item lands on exactly one side.
	 */
	private int buyCount = 0;
	private int sellCount = 0;
	private int chartType = 0;
	private List<BrokerData.BrokerDailySummary.BrokerDailyItem> items = new ArrayList<BrokerData.BrokerDailySummary.BrokerDailyItem>();
	/**
	 * Plot frame; its left edge is the width of "100%", which leaves a column for the axis text.
	 */
	RectF bounds = new RectF();
	private Paint gridPaint = new Paint();
	private Paint shadowPaint = new Paint();
	private Paint labelPaint = new Paint();
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Paint[] textPaints = new Paint[] { new Paint(Paint.ANTI_ALIAS_FLAG),
			new Paint(Paint.ANTI_ALIAS_FLAG), new Paint(Paint.ANTI_ALIAS_FLAG),
			new Paint(Paint.ANTI_ALIAS_FLAG), new Paint(Paint.ANTI_ALIAS_FLAG) };
	private Paint[] fillPaints = new Paint[] { new Paint(Paint.ANTI_ALIAS_FLAG),
			new Paint(Paint.ANTI_ALIAS_FLAG), new Paint(Paint.ANTI_ALIAS_FLAG),
			new Paint(Paint.ANTI_ALIAS_FLAG), new Paint(Paint.ANTI_ALIAS_FLAG) };
	LinearGradient[] gradients = new LinearGradient[5];
	/**
	 * Null between draws: drawBranches creates each path at its side's first item, and sets it
	 * back to null after filling it, so the next draw does not append to an old outline.
	 */
	Path buyPath;
	Path sellPath;
	Path scratchPath = new Path();
	private float buyWeightA;
	private float buyWeightB;
	private float sellWeightA;
	private float sellWeightB;
	private float sellArea;
	/**
	 * Half of each side's slot rectangle above or below the midline; set only by drawBranches, so
	 * it stays zero until the first draw.
	 */
	private float buyArea;

	public MainAnalysisChart(Context context) {
		super(context);
		initPaints();
	}

	public MainAnalysisChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public MainAnalysisChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	/**
	 * Subtracting the text size leaves a row under the plot for the captions drawn at chartHeight
	 * + textSize. For example, height 200 with text size 20 gives a plot 180 high, with captions
	 * on baseline 200.
	 */
	public void setChartSize(float width, float height) {
		chartWidth = width;
		chartHeight = height - textPaint.getTextSize();
		bounds.set(textPaint.measureText("100%"), 0.1f, chartWidth, chartHeight);
	}

	/**
	 * Runs from every constructor and must precede setChartSize, because textPaint's size sets
	 * both the label column width and the caption row height.
	 */
	public void initPaints() {
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(this.getResources().getDimension(
				AppResources.DimenRes.eps_paint_text_size2));
		textPaint.setTextAlign(Align.LEFT);
		textPaint.setStyle(Paint.Style.FILL);

		labelPaint.setColor(Color.rgb(49, 52, 181));
		labelPaint.setTextSize(this.getResources().getDimension(
				AppResources.DimenRes.eps_paint_text_size2));
		labelPaint.setTextAlign(Align.LEFT);
		labelPaint.setStyle(Paint.Style.FILL);

		gridPaint.setARGB(255, 200, 200, 200);
		gridPaint.setStrokeWidth(1f);
		gridPaint.setStyle(Paint.Style.STROKE);

		shadowPaint.setColor(Color.GRAY);
		shadowPaint.setAlpha(170);
		shadowPaint.setStyle(Paint.Style.FILL);

		// The five text paints share the same size, stroke and alignment and differ only in color.
		textPaints[0].setColor(ColorPalette.deepPurpleColor);
		textPaints[0].setStrokeWidth(0.99f);
		textPaints[0].setTextSize(this.getResources().getDimension(
				AppResources.DimenRes.eps_paint_text_size1));
		textPaints[0].setTextAlign(Align.LEFT);
		textPaints[0].setStyle(Paint.Style.FILL);

		textPaints[1].setColor(ColorPalette.brownColorAlt);
		textPaints[1].setStrokeWidth(0.99f);
		textPaints[1].setTextSize(this.getResources().getDimension(
				AppResources.DimenRes.eps_paint_text_size1));
		textPaints[1].setTextAlign(Align.LEFT);
		textPaints[1].setStyle(Paint.Style.FILL);

		textPaints[2].setColor(ColorPalette.slateGrayColor);
		textPaints[2].setStrokeWidth(0.99f);
		textPaints[2].setTextSize(this.getResources().getDimension(
				AppResources.DimenRes.eps_paint_text_size1));
		textPaints[2].setTextAlign(Align.LEFT);
		textPaints[2].setStyle(Paint.Style.FILL);

		textPaints[3].setColor(ColorPalette.maroonColor);
		textPaints[3].setStrokeWidth(0.99f);
		textPaints[3].setTextSize(this.getResources().getDimension(
				AppResources.DimenRes.eps_paint_text_size1));
		textPaints[3].setTextAlign(Align.LEFT);
		textPaints[3].setStyle(Paint.Style.FILL);

		textPaints[4].setColor(ColorPalette.forestGreenColor);
		textPaints[4].setStrokeWidth(0.99f);
		textPaints[4].setTextSize(this.getResources().getDimension(
				AppResources.DimenRes.eps_paint_text_size1));
		textPaints[4].setTextAlign(Align.LEFT);
		textPaints[4].setStyle(Paint.Style.FILL);
	}

	private void drawAxisLabels(Canvas canvas, int type) {
		// The frame and midline are drawn before drawBranches fills the areas, so the fills paint
		// over the grid where they overlap.
		canvas.drawRect(bounds, gridPaint);
		// Axis text reads 100% at the top, 0% at the midline and 100% at the bottom, since each
		// side is scaled to its own total. Each label is right-aligned to the label column by
		// subtracting its own width from the width of "100%".
		canvas.drawText("100%", 0, textPaint.getTextSize(), textPaint);
		canvas.drawText("\u5f35\u6578", textPaint.measureText("100%")
				- textPaint.measureText("\u5f35\u6578"), chartHeight / 4
				+ textPaint.getTextSize() / 2, textPaint);
		canvas.drawText("0%", textPaint.measureText("100%")
				- textPaint.measureText("0%"), chartHeight / 2 + textPaint.getTextSize() / 2, textPaint);
		canvas.drawText("50%", textPaint.measureText("100%")
				- textPaint.measureText("50%"), chartHeight / 4 * 3 + textPaint.getTextSize() / 2,
				textPaint);
		canvas.drawText("100%", 0, chartHeight, textPaint);

		// The buy caption is right-aligned at the right edge, where the buy area sits. The sell
		// caption starts at the plot's left edge, and the broker-count caption is centered between
		// them.
		canvas.drawText(getResources().getString(AppResources.StringRes.analysis_buy_broker), chartWidth
				- textPaint.measureText(getResources().getString(AppResources.StringRes.analysis_buy_broker)),
				chartHeight + textPaint.getTextSize(), textPaint);
		canvas.drawText(getResources().getString(AppResources.StringRes.analysis_broker_num), (textPaint
				.measureText("100%") + chartWidth - textPaint.measureText(getResources().getString(AppResources.StringRes.analysis_broker_num)))/2, chartHeight + textPaint.getTextSize(),
				textPaint);
		canvas.drawText(getResources().getString(AppResources.StringRes.analysis_sell_broker), textPaint
				.measureText("100%"), chartHeight + textPaint.getTextSize(), textPaint);
		canvas.drawLine(textPaint.measureText("100%"), chartHeight / 2, chartWidth, chartHeight / 2,
				gridPaint);
	}

	private void drawBranches(Canvas canvas) {
		synchronized (this) {
			double netAmount;
			float heightRatio;
			// Every item gets an equal slot across the plot width; four items in a 200-wide plot
			// give slots 50 wide.
			float width = (chartWidth - textPaint.measureText("100%")) / items.size();
			buyWeightA = buyWeightB = sellWeightA = sellWeightB = sellArea = buyArea = 0;
			buyTotal = sellTotal = 0;
			buyCount = sellCount = 0;
			Log.e("MainAnalysisChart", "itemList.size() = " + items.size());
			// First pass: classify every item and total both sides, because the curve heights
			// below are fractions of these totals.
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getNetAmount() > 0) {
					buyTotal += items.get(i).getNetAmount();
					buyCount++;
				} else {
					sellTotal += Math.abs(items.get(i).getNetAmount());
					sellCount++;
				}
			}
			double buyCountCounter = buyTotal;
			double sellCountCounter = sellTotal;

			// Second pass: a buy point sits above the midline by half the plot height times the
			// share of buyTotal not yet used before this item. A sell point sits below the midline
			// by half the height times the share of sellTotal used up through this item. Example:
			// amounts 30, 10, -20, -20 with half height 100 give buy heights 100 and 25, and sell
			// depths 50 and 100.
			for (int i = 0; i < items.size(); i++) {
				netAmount = items.get(i).getNetAmount();
				if (netAmount > 0)
					heightRatio = (float) (chartHeight / 2 * (buyCountCounter / buyTotal));
				else {
					sellCountCounter -= Math.abs(netAmount);
					// The zero check covers a sell side made only of zero amounts, where the share
					// would otherwise be 0/0.
					heightRatio = sellTotal == 0 ? 0 : (float) (chartHeight / 2 - chartHeight / 2 * (sellCountCounter / sellTotal));
				}

				if (netAmount > 0) {
					// For the first buyer, the remaining share is 1, so its point is the top-right
					// corner of the plot.
					if (buyPath == null) {
						buyPath = new Path();
						buyPath.moveTo(chartWidth, 0);
					} else {
						buyPath.lineTo(chartWidth - i * width, (chartHeight / 2) - heightRatio);
					}
				} else {
					if (sellPath == null) {
						sellPath = new Path();
						// The sell curve starts on the midline at the first seller's slot; later
						// sellers add points one slot further left.
						sellPath.moveTo(chartWidth - i * width, chartHeight / 2);
					} else {
						sellPath.lineTo(chartWidth - (i + 1) * width, (chartHeight / 2)
								+ heightRatio);
					}

				}

				// Decrementing after the point is placed makes each buy point use the share left
				// before that broker.
				if (netAmount > 0)
					buyCountCounter -= netAmount;
			}
			// add bottom vertex to buyPath
			if (buyPath != null) {
				// chartWidth - buyCount * width is the boundary between the buy slots and the sell
				// slots. Closing along the midline back to the right edge fills the region between
				// the curve and the midline.
				buyPath.lineTo(chartWidth - buyCount * width, chartHeight / 2);
				// close the bottom of the fill area
				buyPath.lineTo(chartWidth, chartHeight / 2);
				buyPath.close();
				// Example: 2 buyers, slot width 50 and chartHeight 200 give 2 * 50 * 100 / 2 =
				// 5000.
				buyArea = (float) buyCount * width * ((chartHeight / 2)) / 2;
				// draw the area
				gradients[0] = new LinearGradient(0, 0, 0, chartHeight,
						ColorPalette.gradientColorPairA, null, Shader.TileMode.CLAMP);
				fillPaints[0].setShader(gradients[0]);
				canvas.drawPath(buyPath, fillPaints[0]);
				buyPath = null;
			}
			// add bottom vertex to sellPath
			if (sellPath != null) {
				// The outline runs from the last sell point to the midline at the plot's left
				// edge.
				sellPath.lineTo(textPaint.measureText("100%"), chartHeight / 2);
				// if only one broker(sell) ,make the Triangle
				if (sellCount == 1) {
					// A single seller adds no lineTo in the loop, so this bottom-left vertex is
					// what gives the fill its depth.
					sellPath.lineTo(textPaint.measureText("100%"), chartHeight);
				} else {
					sellPath.lineTo(chartWidth + sellCount * width, chartHeight / 2);
				}
				sellPath.close();
				// Half the rectangle spanned by the sell slots below the midline, the same rule as
				// buyArea.
				sellArea = (float) sellCount * width * (chartHeight / 2) / 2;
				gradients[1] = new LinearGradient(0, 0, 0, chartHeight,
						ColorPalette.gradientColorPairB, null, Shader.TileMode.CLAMP);
				fillPaints[1].setShader(gradients[1]);
				canvas.drawPath(sellPath, fillPaints[1]);
				sellPath = null;
			}
			float most = 0;
			// most is the larger broker count; ties take the buy branch below, and an empty list
			// leaves most at 0, which draws no count labels.
			most = buyCount > sellCount ? buyCount : sellCount;
			Log.e("MainAnalysisChart", "most=" + most + ", totalBuyBranch=" + buyCount);
			float weight;
			// "0" marks the boundary slot. labelWidth + sellCount * width equals chartWidth -
			// buyCount * width, because the slots fill the plot. Buy labels sit just below the
			// midline and sell labels just above it.
			if (most == buyCount && most != 0) {
				// Sell section ,for Y = 0
				canvas.drawText("0", textPaint.measureText("100%") + sellCount * width, chartHeight
						/ 2 - this.getResources().getDimension(AppResources.DimenRes.dip) * 2
						+ textPaint.getTextSize(), textPaint);
				// for Y = 100%
				if (most == 1f) {
					// With a single buyer, the only tick is "1", at the right edge.
					canvas.drawText(String.valueOf((int) most),
							(chartWidth - textPaint.measureText("1")), (chartHeight / 2 - this
									.getResources().getDimension(AppResources.DimenRes.dip) * 2 + textPaint
									.getTextSize()), textPaint);
				} else {
					// for Y = 25%
					weight = most / 4;
					/*
					 * only for buy
					 */
					if ((int) weight > 0) {
						// Buy ticks are placed k slots right of the boundary, shifted left by half
						// the label width. For example, most = 8 gives ticks 2, 4 and 6; quarters
						// that truncate to 0 are skipped.
						canvas.drawText(String.valueOf((int) weight),
								textPaint.measureText("100%") / 2 + sellCount * width + ((int) weight) * width,
								chartHeight / 2 - this
										.getResources().getDimension(AppResources.DimenRes.dip) * 2
										+ textPaint.getTextSize(), textPaint);
					}

					// for Y = 50%
					weight = (int) (most / 2);
					/*
					 * only for buy
					 */
					if ((int) weight > 0) {
						canvas.drawText(String.valueOf((int) weight),
								textPaint.measureText("100%") / 2 + sellCount * width + ((int) weight) * width,
								chartHeight / 2 - this
										.getResources().getDimension(AppResources.DimenRes.dip) * 2
										+ textPaint.getTextSize(), textPaint);
					}
					// for Y = 75%
					weight = (most / 4) * 3;
					/*
					 * only for buy
					 */
					if ((int) weight > 0) {
						canvas.drawText(String.valueOf((int) weight),
								textPaint.measureText("100%") / 2 + sellCount * width + ((int) weight) * width,
								chartHeight / 2 - this
										.getResources().getDimension(AppResources.DimenRes.dip) * 2
										+ textPaint.getTextSize(), textPaint);
					}
				}
				// Sell section ,Y = 25%
				weight = most / 4;
				// If the quarter mark exceeds sellCount or truncates to 0, the sell side shows its
				// own count at the left edge instead.
				if ((int) weight > sellCount || (int) weight <= 0f) {
					canvas.drawText(String.valueOf(sellCount), textPaint.measureText("100%"),
							chartHeight / 2 - this.getResources().getDimension(AppResources.DimenRes.dip) * 2,
							textPaint);
				} else {
					// The tick is placed k slots left of the boundary only when that leaves more
					// than 1.2 text sizes past the label column; otherwise a fixed position near
					// the left edge is used.
					if (textPaint.measureText("100%") + textPaint.getTextSize() * 1.2f < textPaint.measureText("100%") + sellCount * width
							- width * Math.floor(weight)) {
						canvas.drawText(String.valueOf((int) weight), (float) (textPaint
									.measureText("100%")
									+ sellCount * width - width * Math.floor(weight)),
							chartHeight / 2 - this.getResources().getDimension(AppResources.DimenRes.dip) * 2,
							textPaint);
					} else {
						canvas.drawText(String.valueOf((int) weight),
								textPaint.measureText("100%") / 2 + textPaint.getTextSize() * 1.2f,
								chartHeight / 2 - this.getResources().getDimension(AppResources.DimenRes.dip) * 2,
								textPaint);
					}
				}
				// Sell section ,Y = 50%
				weight = most / 2f;
				// The half and three-quarter marks are drawn only when they fall within the sell
				// slots; unlike the quarter mark, they have no left-edge fallback.
				if ((int) weight <= sellCount && (int) weight > 0f) {
					if (textPaint.measureText("100%") + textPaint.getTextSize() * 1.2f < textPaint.measureText("100%") + sellCount * width
							- width * Math.floor(weight)) {
						canvas.drawText(String.valueOf((int) weight), (float) (textPaint
									.measureText("100%")
									+ sellCount * width - width * Math.floor(weight)),
							chartHeight / 2 - this.getResources().getDimension(AppResources.DimenRes.dip) * 2,
							textPaint);
					} else {
						canvas.drawText(String.valueOf((int) weight),
								textPaint.measureText("100%") / 2 + textPaint.getTextSize() * 1.2f,
								chartHeight / 2 - this.getResources().getDimension(AppResources.DimenRes.dip) * 2,
								textPaint);
					}

				}
				// Sell section ,Y = 75%
				weight = (most / 4) * 3;
				if ((int) weight  <= sellCount && (int) weight > 0) {
					if (textPaint.measureText("100%") + textPaint.getTextSize() * 1.2f < textPaint.measureText("100%") + sellCount * width
							- width * Math.floor(weight)) {
						canvas.drawText(String.valueOf((int) weight), (float) (textPaint
									.measureText("100%")
									+ sellCount * width - width * Math.floor(weight)),
								chartHeight / 2 - this.getResources().getDimension(AppResources.DimenRes.dip) * 2,
							textPaint);
					} else {
						canvas.drawText(String.valueOf((int) weight),
								textPaint.measureText("100%") / 2 + textPaint.getTextSize() * 1.2f + sellCount * width
										- width * (int) weight,
								chartHeight / 2 - this.getResources().getDimension(AppResources.DimenRes.dip) * 2,
								textPaint);
					}

				}


			} else if (most == sellCount && most != 0) {
				// Sell section ,for Y = 0
				canvas.drawText("0", textPaint.measureText("100%") + sellCount * width, chartHeight
						/ 2 - this.getResources().getDimension(AppResources.DimenRes.dip) * 2
						+ textPaint.getTextSize(), textPaint);
				// for Y = 25%
				weight = most / 4;
				// When sellers are the majority, ticks are placed k slots left of the boundary,
				// shifted left by half the label width. For example, sellCount 8 gives ticks 2, 4
				// and 6.
				if ((int) weight  > 0) {
					canvas.drawText(String.valueOf((int) weight), textPaint.measureText("100%") / 2
							+ sellCount * width - width * (int) (weight), chartHeight / 2 - this
							.getResources().getDimension(AppResources.DimenRes.dip) * 2, textPaint);
				}

				// for Y = 50%
				weight = most / 2;
				if ((int) weight > 0) {
					canvas.drawText(String.valueOf((int) weight), textPaint.measureText("100%") / 2
							+ sellCount * width - width * (int) (weight), chartHeight / 2 - this
							.getResources().getDimension(AppResources.DimenRes.dip) * 2, textPaint);
				}

				// for Y = 75%
				weight = (most / 4) * 3;
				if ((int) weight > 0) {
					canvas.drawText(String.valueOf((int) weight), textPaint.measureText("100%") / 2
							+ sellCount * width - width * (int) (weight), chartHeight / 2 - this
							.getResources().getDimension(AppResources.DimenRes.dip) * 2, textPaint);
				}

				// Buy-side marks are drawn only when they are positive and smaller than buyCount.
				// They are pinned at two text sizes from the right edge when their slot position
				// would run past it.
				if (((int) (most / 4)) < buyCount
						&& ((int) (most / 4)) > 0) {

					if (textPaint.measureText("100%") / 2
							+ sellCount * width + width * (int) (most / 4) < chartWidth
							- textPaint.getTextSize() * 2) {
						canvas.drawText(String.valueOf((int) (most / 4)), textPaint
								.measureText("100%")
								/ 2
								+ sellCount * width + width * (int) (most / 4), chartHeight / 2 - this
								.getResources().getDimension(AppResources.DimenRes.dip) * 2
								+ textPaint.getTextSize(), textPaint);
					} else {
						canvas.drawText(String.valueOf((int) (most / 4)), chartWidth
								- textPaint.getTextSize() * 2,
								chartHeight / 2 - this.getResources().getDimension(AppResources.DimenRes.dip) * 2
										+ textPaint.getTextSize(), textPaint);
					}
				}
				if (((int) (most / 2)) < buyCount
						&& ((int) (most / 2)) > 0) {

					if (textPaint.measureText("100%") / 2
							+ sellCount * width + width * (int) (most / 2) < chartWidth
							- textPaint.getTextSize() * 2) {
						canvas.drawText(String.valueOf((int) (most / 2)), textPaint
								.measureText("100%")
								/ 2
								+ sellCount * width + width * (int) (most / 2), chartHeight / 2 - this
								.getResources().getDimension(AppResources.DimenRes.dip) * 2
								+ textPaint.getTextSize(), textPaint);
					} else {
						canvas.drawText(String.valueOf((int) (most / 2)), chartWidth
								- textPaint.getTextSize() * 2,
								chartHeight / 2 - this.getResources().getDimension(AppResources.DimenRes.dip) * 2
										+ textPaint.getTextSize(), textPaint);
					}
				}

				if (((int) ((most / 4) * 3)) < buyCount
						&& ((int) ((most / 4) * 3)) > 0) {
					if ((textPaint.measureText("100%") / 2
							+ sellCount * width + width * Math.floor((most / 4) * 3)) < (chartWidth
							- textPaint.getTextSize() * 2)) {
						canvas.drawText(String.valueOf((int) ((most / 4) * 3)), (float) (textPaint
										.measureText("100%") / 2 + sellCount * width
										+ width * Math.floor(((most / 4) * 3))),
								chartHeight / 2 - this.getResources().getDimension(AppResources.DimenRes.dip) * 2
										+ textPaint.getTextSize(), textPaint);
					} else {
						canvas.drawText(String.valueOf((int) ((most / 4) * 3)), chartWidth
										- textPaint.getTextSize() * 2,
								chartHeight / 2 - this.getResources().getDimension(AppResources.DimenRes.dip) * 2
										+ textPaint.getTextSize(), textPaint);
					}
				}

			}

		}// Synchronized
	}

	/**
	 * Sizing runs on every draw so a view resize takes effect. The 2 and 5 subtracted from the
	 * width and height keep the frame and captions inside the view, and the order matters because
	 * both drawing steps read chartWidth, chartHeight and bounds.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		setChartSize(this.getWidth() - 2, this.getHeight() - 5);
		drawAxisLabels(canvas, chartType);
		drawBranches(canvas);
	}

	public void setType(int type) {
		this.chartType = type;
	}

	public int getType() {
		return this.chartType;
	}

	/**
	 * Copies the caller's list, so later changes to it do not alter the chart. It does not request
	 * a redraw, and the area getters keep the previous values until the next draw.
	 */
	public void setList(List<BrokerData.BrokerDailySummary.BrokerDailyItem> itemList) {
		this.items = new ArrayList<BrokerData.BrokerDailySummary.BrokerDailyItem>(itemList);
	}

	/**
	 * Returns the internal copy itself, so changes made through it affect the next draw.
	 */
	public List<BrokerData.BrokerDailySummary.BrokerDailyItem> getList() {
		return this.items;
	}

	/**
	 * Splits buyArea by the buy-side skew, so getAreaA plus getAreaB always equals buyArea;
	 * getAreaC and getAreaD split sellArea the same way.
	 */
	public synchronized float getAreaA() {
		return buyArea * (1 - computeSkew(0));
	}

	public synchronized float getAreaB() {
		return buyArea * computeSkew(0);
	}

	public synchronized float getAreaC() {
		return sellArea * (1 - computeSkew(1));
	}

	public synchronized float getAreaD() {
		return sellArea * computeSkew(1);
	}

	public synchronized float getAreaE() {
		return sellArea;
	}

	public synchronized float getAreaF() {
		return buyArea;
	}

	// side 0 = buy brokers from the start of the list, otherwise sell brokers from the end
	private float computeSkew(int side) {
		// Reads counts and totals left by the latest drawBranches, so it must follow a draw of the
		// current list. It returns 0 for a side with no brokers.
		synchronized (this) {
			float skew = 0;
			double mu = 0;
			double w = 0;
			double total = 0;
			if (side == 0) {
				if(buyCount == 0)
					return 0;
				for (int i = 0; i < buyCount; i++) {
					// This simplifies to i + 1, so the first buyer has weight 1, the second weight
					// 2, and so on.
					w = buyCount - (buyCount - i) + 1;
					total = items.get(i).getNetAmount();
					mu += (w) * total;
				}
				// Algebraically this is ((n + 1) * T - 2 * mu) / ((n - 1) * T), where n is
				// buyCount and T is buyTotal. Example: buys 30 and 10 give mu = 30 + 20 = 50 and
				// (120 - 100) / 40 = 0.5; equal buys give 0.
				mu = 2 / (double) ((buyCount * (buyCount - 1))) * (((buyCount + 1) * buyTotal) - 2 * mu)
						/ (2 * buyTotal / buyCount);
				skew = (float) mu;

			} else {
				if(sellCount == 0)
					return 0;
				int counter = sellCount;
				// Walks back from the last item for sellCount items, so the last item gets weight
				// 1 and each earlier seller one more.
				for (int i = items.size() - 1; counter > 0; i--, counter--) {
					w = sellCount - counter + 1;
					total = Math.abs(items.get(i).getNetAmount());
					mu += (w) * total;
				}
				// Same formula on absolute amounts. Example: two sells of 20 give mu = 20 + 40 =
				// 60 and (3 * 40 - 120) / 40 = 0.
				mu = 2 / (double) (sellCount * (sellCount - 1)) * (((sellCount + 1) * sellTotal) - 2 * mu)
						/ (2 * sellTotal / sellCount);
				skew = (float) (mu);
			}
			return skew;
		}// Synchronized
	}

}
