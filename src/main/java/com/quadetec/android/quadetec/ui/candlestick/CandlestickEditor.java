/*
 * Lets the user view and drag a single candlestick (high, low, open, close) inside an inflated
 * RelativeLayout that holds four price labels, a CandlestickView and a dash line. The setItem
 * variants store the item and call layoutCandle, which scales prices through scaleValue into the
 * bounds given by setBounds and turns them into pixel margins for the candle, the labels and the
 * dash-line handles. In edit mode, handleTouch picks a target from the touch's x position,
 * converts its y to a price with toPrice, clamps it against the other prices and lays out again
 * through setItem. Layout does nothing until the layer has a non-zero size, so a later set call is
 * needed after the first measure.
 */
package com.quadetec.android.quadetec.ui.candlestick;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.data.equationscreener.CandlestickData;
import com.quadetec.android.q98.AppResources;

public class CandlestickEditor extends View {
	public float getMax() {
		return max;
	}

	public float getMin() {
		return min;
	}

	public float getMiddle() {
		return middle;
	}

	float max;
	float min;
	float middle;
	int range;
	
	/**
	 * The int casts drop the fraction before the values are stored as floats, so 9.7 becomes 9.0
	 * and -9.7 becomes -9.0.
	 */
	public void setBounds(float mMiddle, float mMax, float mMin){
		middle = (int) mMiddle;
		max    = (int) mMax;
		min    = (int) mMin;
	}
	
	public void setRange(int range ){
		this.range = range;
	}

	CandlestickEditor(Context context) {
		super(context);
		rootView = CandlestickEditor.inflate(context,
				AppResources.LayoutRes.candlestickviewediter, null);
		// The field must be set before createLabel runs, because createLabel builds its TextView
		// from this field.
		this.context=context;
		layer = ((RelativeLayout) rootView
				.findViewById(AppResources.IdRes.mAbsoluteLayout));
		dashLine = (ChartDashLine) rootView
				.findViewById(AppResources.IdRes.view2);
        dashLine.init(this.context);
		
        // The label ids 0 to 3 are what findChildIdAt returns, so they must match the high, open,
        // close and low cases in handleTouch.
        highLabel = createLabel(this.context.getResources().getString(AppResources.StringRes.kline_high), 0);
        closeLabel = createLabel(this.context.getResources().getString(AppResources.StringRes.kline_close), 2);
        openLabel = createLabel(this.context.getResources().getString(AppResources.StringRes.kline_open), 1);
        lowLabel = createLabel(this.context.getResources().getString(AppResources.StringRes.kline_low), 3);
		
		layer.addView(highLabel);
		layer.addView(closeLabel);
		layer.addView(openLabel);
		layer.addView(lowLabel);
		candle = new CandlestickView(this.context);
		candle.setId(AppResources.IdRes.candlestick_view_4);
		layer.addView(candle);

		// Applies the default editMode of false, so the labels start hidden until
		// setEditeMode(true).
		setEditeMode(editMode);
	}

	public CandlestickData.CandlestickItem getResult() {
		return item;
	}

	public TextView createLabel(String txt,int id) {
		TextView temp = new TextView(context);
		temp.setText(txt);
		temp.setId(id);
		temp.setBackgroundColor(Color.BLUE);
		temp.setTextColor(Color.WHITE);
		temp.setGravity(Gravity.CENTER);
		temp.setSingleLine(true);
		temp.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.q98_candlestick_editview_textsize));
		
		return temp;
	}

	// ////////////////////////////////////////////////////
	// Methods
	// ////////////////////////////////////////////////////
	public View getView() {
		return rootView;
	}

	/**
	 * Only changes label visibility; candle width and label positions are recomputed on the next
	 * layoutCandle.
	 */
	public void setEditeMode(boolean isEditable) {
		editMode = isEditable;
		if (isEditable) {
			highLabel.setVisibility(View.VISIBLE);
			lowLabel.setVisibility(View.VISIBLE);
			openLabel.setVisibility(View.VISIBLE);
			closeLabel.setVisibility(View.VISIBLE);
		} else {
			highLabel.setVisibility(View.GONE);
			lowLabel.setVisibility(View.GONE);
			openLabel.setVisibility(View.GONE);
			closeLabel.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns false, so the touch is not consumed, when not editable, with no item, or with an
	 * empty item. Otherwise it returns true even if x hits no child, because -1 matches no case.
	 * idx is the pointer index passed to getX and getY.
	 */
	public boolean handleTouch(MotionEvent e, int idx) {
		if (editMode == false)
			return false;
		if (item == null)
			return false;
		if (item.isEmpty())
			return false;

		selectedHandle = findChildIdAt((int) e.getX(idx));
		float value = toPrice(e.getY(idx));
		// isBlack is true when open <= close, so close is the top of the body; the high and low
		// cases use it to choose which body edge to snap to.
		boolean isBlack = (item.getOpen() <= item.getClose());

		switch (selectedHandle) {
		case 0: // high
			// A new high must lie above both open and close. Otherwise it snaps to the body top.
			// For example, with open 2, close 5 and a drag to 4, high becomes 5. If the value is
			// below low, nothing changes.
			if (value >= item.getLow() && value > item.getOpen()
					&& value > item.getClose()) {
				item.setHigh(value);
				setItem(item);
			} else if (value >= item.getLow() && isBlack) {
				item.setHigh(item.getClose());
				setItem(item);
			} else if (value >= item.getLow() && !isBlack) {
				item.setHigh(item.getOpen());
				setItem(item);
			}
			break;

		case 1: // open
			// Open must stay strictly below high and not below low. Within 0.05 of close it snaps
			// to close, giving a flat body. Outside the range it is pinned to high or low.
			if (value < item.getHigh() && value >= item.getLow()) {
				if (Math.abs(value - item.getClose()) < 0.05) {
					item.setOpen(item.getClose());
					setItem(item);
				} else {
					item.setOpen(value);
					setItem(item);
				}
			} else if (value >= item.getHigh()) {
				item.setOpen(item.getHigh());
				setItem(item);
			} else if (value <= item.getLow()) {
				item.setOpen(item.getLow());
				setItem(item);
			}
			break;

		case 2: // close
			// Unlike open, close may equal high.
			if (value <= item.getHigh() && value >= item.getLow()) {
				if (Math.abs(value - item.getOpen()) < 0.05) {
					item.setClose(item.getOpen());
					setItem(item);
				} else {
					item.setClose(value);
					setItem(item);
				}
			} else if (value >= item.getHigh()) {
				item.setClose(item.getHigh());
				setItem(item);
			} else if (value <= item.getLow()) {
				item.setClose(item.getLow());
				setItem(item);
			}
			break;

		case 3: // low
			// Mirrors the high case: a new low must lie below both open and close, or it snaps to
			// the body bottom.
			if (value <= item.getHigh() && value < item.getOpen()
					&& value < item.getClose()) {
				item.setLow(value);
				setItem(item);
			} else if (value <= item.getHigh() && isBlack) {
				item.setLow(item.getOpen());
				setItem(item);
			} else if (value <= item.getHigh() && !isBlack) {
				item.setLow(item.getClose());
				setItem(item);
			}
			break;

		case 4: // block
			// Shifts all four prices so the candle's midpoint follows the finger. For example,
			// with high 6, low 2 (mid 4) and a touch at 5, the offset is 1, giving high 7 and low
			// 3. If the shift would reach a limit, the offset is recomputed so that edge sits
			// exactly on the limit.
			float mid = (item.getHigh() + item.getLow()) / 2;
			float offset = value - mid;
			float gotHigh = item.getHigh() + offset;
			float gotLow = item.getLow() + offset;
			if (gotHigh < upperLimit && gotLow > lowerLimit) {
				float gotOpen = item.getOpen() + offset;
				float gotClose = item.getClose() + offset;
				item.setHigh(gotHigh);
				item.setLow(gotLow);
				item.setOpen(gotOpen);
				item.setClose(gotClose);
				setItem(item);
			} else if (gotHigh >= upperLimit) {
				offset = upperLimit - item.getHigh();
				item.setHigh(item.getHigh() + offset);
				item.setLow(item.getLow() + offset);
				item.setOpen(item.getOpen() + offset);
				item.setClose(item.getClose() + offset);
				setItem(item);
			} else if (gotLow <= lowerLimit) {
				offset = lowerLimit - item.getLow();
				item.setHigh(item.getHigh() + offset);
				item.setLow(item.getLow() + offset);
				item.setOpen(item.getOpen() + offset);
				item.setClose(item.getClose() + offset);
				setItem(item);
			}
			break;
		}
		return true;
	}

	
	public float toPrice(float pixel) {
		
		
		// The layer height is split into 22 slices of height s. Pixel s maps to 10, 11s to 0 and
		// 21s to -10. The result is then clamped to the limits and rounded to six decimals.
		float res = 10 - ((pixel - layer.getHeight() / 22f) / (layer
				.getHeight() / 22f));
		
		if (res >= upperLimit) {
			res = upperLimit;
		} else if (res <= lowerLimit) {
			res = lowerLimit;
		}
		return (float) Math.round(res * 1000000) / 1000000;
	}

	/**
	 * Only x is tested. The first child, in layer order, whose horizontal span strictly contains x
	 * supplies the id; -1 means no child matched.
	 */
	public int findChildIdAt(int x) {
		for (int i = 0; i < layer.getChildCount(); i++) {
			View child = layer.getChildAt(i);
			int location[] = new int[2];
			child.getLocationInWindow(location);
			int w = child.getWidth();

			if (x > location[0] && x < (location[0] + w)) {
				return child.getId();
			}
		}
		return -1;
	}

	public void setSetting(int[] settings) {
		this.settings = settings;
	}

	/**
	 * range is added to each price before scaling, and outRange is the divisor in scaleValue;
	 * setItem uses 0 and 10.
	 */
	public void setItemWithRange(CandlestickData.CandlestickItem item,
			float range, float outRange) {
		this.item = item;
		empty = item.isEmpty();
		hasExtras = false;
		layoutCandle(item.getHigh(), item.getLow(), item.getOpen(),
				item.getClose(), range, outRange);
	}
	
	public void setItem(CandlestickData.CandlestickItem item) {
		this.item = item;
		empty = item.isEmpty();
		hasExtras = false;
		layoutCandle(item.getHigh(), item.getLow(), item.getOpen(),
				item.getClose(), 0, 10);
	}

	/**
	 * Because layoutCandle writes points[0], [2], [4], [6] and colors[0..3], the arrays need at
	 * least 7 and 4 slots.
	 */
	public void setItemWithPoints(CandlestickData.CandlestickItem item,
			Point[] point, int[] color) {
		this.item = item;
		empty = item.isEmpty();
		hasExtras = true;
		points = point;
		colors = color;
		layoutCandle(item.getHigh(), item.getLow(), item.getOpen(),
				item.getClose(), 0, 10);
	}

	public void layoutCandle(float high, float low, float open, float close,
			float range, float outRange) {

		int h = layer.getHeight();
		int w = layer.getWidth();
		// Before the first measure the item is stored but nothing moves; a later set call does the
		// layout.
		if (h == 0 || w == 0)
			return;

		// An empty item shows a placeholder candle in the middle band, with top at 3/11 and height
		// 5/11 of the layer.
		if (empty) {
			RelativeLayout.LayoutParams candleParams = (RelativeLayout.LayoutParams) candle
					.getLayoutParams();
			candleParams.topMargin = h * 3 / 11;
			candleParams.leftMargin = w * 1 / 5;
			candleParams.height = h * 5 / 11;

			if (editMode) {
				candleParams.leftMargin = w * 2 / 5;
				candleParams.width = w * 1 / 5;
			} else {
				candleParams.leftMargin = w * 1 / 5;
				candleParams.width = w * 3 / 5;
			}

			layer.requestLayout();
			candle.setEmpty(true);
			candle.refresh();
			return;
		}

		candle.setEmpty(false);

		// Same slice size as toPrice, so a touched pixel and the drawn price line agree.
		int minMargin = (int) (h / 22f);
		// scale high/low/open/close to the best value
		high = scaleValue(high + range, outRange);
		low = scaleValue(low + range, outRange);
		open = scaleValue(open + range, outRange);
		close = scaleValue(close + range, outRange);

		int max = (int) getMax();
		int min = (int) getMin();

		// Linear map from max at minMargin to min at h - minMargin. For example, h 220 gives
		// margin 10; with max 10, min -10 and high 5, the result is 5*200/20+10 = 60.
		int highY = (int) ((max - high) * (h - minMargin * 2)
				/ (max - min)) + minMargin;
		int lowY = (int) ((max - low) * (h - minMargin * 2)
				/ (max - min)) + minMargin;
		int openY = (int) ((max - open) * (h - minMargin * 2)
				/ (max - min)) + minMargin;
		int closeY = (int) ((max - close) * (h - minMargin * 2)
				/ (max - min)) + minMargin;

		RelativeLayout.LayoutParams candleParams = (RelativeLayout.LayoutParams) candle
				.getLayoutParams();
		candleParams.topMargin = highY;
		candleParams.leftMargin = w * 1 / 5;
		candleParams.height = lowY - highY;

		// A candle with no range gets 5 px of height so it stays visible.
		candleParams.height = high == low ? (int) 5f : candleParams.height;

		if (editMode) {
			candleParams.leftMargin = w * 2 / 5;
			candleParams.width = w * 1 / 5;
		} else {
			candleParams.leftMargin = w * 1 / 5;
			candleParams.width = w * 3 / 5;
		}

		// The body ends are passed as pixel distances up from the low edge.
		candle.setValues(lowY - openY, lowY - closeY, settings);

		if (editMode) {
			// The columns are open at 0, low at w/5, high at 3w/5 and close at 4w/5. Each label is
			// inset by a fifth of its width and raised 15 px around its price line.
			int labelWidth = w * 4 / 25;
			RelativeLayout.LayoutParams lpHigh = (RelativeLayout.LayoutParams) highLabel
					.getLayoutParams();
			lpHigh.topMargin = highY - 15;
			lpHigh.leftMargin = w * 3 / 5 + labelWidth / 5;
			lpHigh.width = labelWidth;

			RelativeLayout.LayoutParams lpOpen = (RelativeLayout.LayoutParams) openLabel
					.getLayoutParams();
			lpOpen.topMargin = openY - 15;
			lpOpen.leftMargin = 0 + labelWidth / 5;
			lpOpen.width = labelWidth;

			RelativeLayout.LayoutParams lpClose = (RelativeLayout.LayoutParams) closeLabel
					.getLayoutParams();
			lpClose.topMargin = closeY - 15;
			lpClose.leftMargin = w * 4 / 5 + labelWidth / 5;
			lpClose.width = labelWidth;

			RelativeLayout.LayoutParams lpLow = (RelativeLayout.LayoutParams) lowLabel
					.getLayoutParams();
			lpLow.topMargin = lowY - 15;
			lpLow.leftMargin = w * 1 / 5 + labelWidth / 5;
			lpLow.width = labelWidth;

			// Four pairs of points, each pair running at one price's height, are handed to the
			// dash line.
			handles[0] = new Point(w / 2, highY);
			handles[1] = new Point(w * 3 / 5 + labelWidth / 5, highY);
			handles[2] = new Point(lpOpen.width, openY);
			handles[3] = new Point(w * 2 / 5, openY);
			handles[4] = new Point(w * 3 / 5, closeY);
			handles[5] = new Point(w * 4 / 5 + labelWidth / 5, closeY);
			handles[6] = new Point(lpLow.width + w * 1 / 5, lowY);
			handles[7] = new Point(w / 2, lowY);

			dashLine.setPoint(handles);
		}

		layer.requestLayout();

		if (hasExtras) {
			int extraX = (int) this.getResources().getDimension(
					AppResources.DimenRes.q98_candlestick_chart_magin);
			points[0] = new Point();
			// The upper-shadow marker sits halfway between high and the body top. It moves to the
			// right-hand column when the body top equals high.
			points[0].x = ((open >= close) ? (openY != highY) ? w / 2 : w * 4 / 5
					: (closeY != highY) ? w / 2 : w * 4 / 5)
					+ extraX;
			points[0].y = (highY + ((open >= close) ? openY : closeY)) / 2;
			colors[0] = Color.BLUE;

			points[2] = new Point();
			points[2].x = w * 4 / 5 + extraX;
			points[2].y = (openY + closeY) / 2;
			// A settings[2] of 0 picks the up colour; any other value picks the down colour.
			colors[1] = (settings[2] == 0) ? CandlestickView.upColor
					: CandlestickView.downColor;

			points[4] = new Point();
			points[4].x = w * 4 / 5 + extraX;
			points[4].y = closeY;
			colors[2] = Color.BLUE;

			points[6] = new Point();
			// The lower-shadow marker mirrors the upper one between the body bottom and low.
			points[6].x = ((open >= close) ? (closeY != lowY)
					: (openY != lowY)) ? w * 1 / 2 + extraX : w * 4 / 5 + extraX;
			points[6].y = (lowY + ((open >= close) ? closeY : openY)) / 2;
			colors[3] = Color.BLUE;
		}
	}

	public float scaleValue(float value, float outRange) {

		// Edit mode keeps the full value; otherwise it is rounded to six decimals.
		float res = value * ((getMax() - getMin()) / 2) / outRange;

		return editMode ? res : (float) Math.round(res * 1000000) / 1000000;
	}

	public TextView getBt_High() {
		return highLabel;
	}

	public CandlestickView getCandle() {
		return candle;
	}

	/**
	 * Rebuilt on each edit-mode layout and passed to the dash line.
	 */
	Point[] handles = new Point[8];
	int selectedHandle = -1;

	/**
	 * Price clamp used by toPrice and by block dragging.
	 */
	float upperLimit = 10f;
	float lowerLimit = -10f;

	private Context context;
	View rootView;
	RelativeLayout layer;
	ChartDashLine dashLine;
	TextView highLabel;
	TextView closeLabel;
	TextView openLabel;
	TextView lowLabel;
	CandlestickView candle;

	CandlestickData.CandlestickItem item;
	boolean editMode = false;
	boolean empty;
	boolean hasExtras = false;

	int[] settings;
	int[] colors;
	Point[] points;
}
