/*
 * Draws an editable trend figure from four handle heights: two on the left edge and two on the
 * right, joined into an upper and a lower orange line, with a zigzag of quadratic curves running
 * between them. Heights arrive as fractions of the view height, either through setPosition
 * (applied in onMeasure) or through setPositionDelayed. Dragging in onTouch changes them, and
 * getPosition reads them back as fractions. Each onDraw recomputes the two line angles and a
 * volume percentage from the current pixel heights. Icon mode shrinks the insets and turns off
 * touch handling.
 */
package com.quadetec.android.quadetec.ui.trend;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.quadetec.android.q98.AppResources.DimenRes;

public class DIYTrendView extends View implements View.OnTouchListener {

	/**
	 * Radius of the handle circles. Together with margin it is also the inset that keeps handles
	 * away from the view's edges; icon mode sets it to 0.
	 */
	private float VALID_TOUCH = 20;

	/**
	 * The two angles and the volume are outputs of onDraw, not inputs, so they describe the last
	 * frame drawn.
	 */
	private float pressDegrees;
	private float supDegrees;
	private float volume;
	private Paint paint;
	/**
	 * Height fractions stored by setPosition, waiting for onMeasure to turn them into pixel
	 * heights.
	 */
	private float[] ratios;

	private float margin = 5;
	/**
	 * Pixel y of the handles: 1 and 2 are the upper line's left and right ends, 3 and 4 are the
	 * lower line's.
	 */
	private float yPos1;
	private float yPos2;
	private float yPos3;
	private float yPos4;
	private boolean iconMode;
	private boolean reasonPattern;
	private float density;
	private boolean smallerIcon;

	public void setSmallerIcon(boolean smallerIcon) {
		this.smallerIcon = smallerIcon;
	}

	public DIYTrendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DIYTrendView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public DIYTrendView(Context context) {
		super(context);
		init(context);
	}

	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		invalidate();
	}

	public void init(Context ctx) {
		setOnTouchListener(this);
		// Pixel size of one dip, used to scale the stroke widths in onDraw.
		density = ctx.getResources().getDimension(DimenRes.dip);
		paint = new Paint();
		paint.setAntiAlias(true);
		ratios = new float[4];
	}

	public float getMagin() {
		return margin;
	}

	public void setMagin(float magin) {
		this.margin = magin;
	}

	/**
	 * Turning icon mode off only reattaches the touch listener; VALID_TOUCH and margin keep the
	 * values that icon mode set.
	 */
	public void setIsIcon(boolean flag) {
		iconMode = flag;
		if (iconMode) {
			VALID_TOUCH = 0;
			setOnTouchListener(null);
			margin = 1;
		} else {
			setOnTouchListener(this);
		}

	}

	public void setReasonPattern(boolean flag) {
		reasonPattern = flag;
	}

	// keeps a y position inside the touchable area of the view
	public float clampY(float y) {
		// Example: with VALID_TOUCH 20, margin 5 and height 400, y is kept within 25 to 375.
		if (y < (VALID_TOUCH + margin)) {
			return (VALID_TOUCH + margin);
		} else if (y > getHeight() - (VALID_TOUCH + margin)) {
			return (getHeight() - (VALID_TOUCH + margin));
		} else {
			return y;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// All-zero ratios mean none has been set, so the pixel heights are left alone. The height
		// comes from the measure spec because getHeight can still be 0 during the first measure.
		if (ratios[0] > 0 || ratios[1] > 0 || ratios[2] > 0 || ratios[3] > 0) {
			yPos1 = ratios[0] * getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
			yPos2 = ratios[1] * getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
			yPos3 = ratios[2] * getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
			yPos4 = ratios[3] * getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
			invalidate();
			setVisibility(VISIBLE);
		}
	}

	public void setVALID_TOUCH(float touchRadius) {
		VALID_TOUCH = touchRadius;
	}

	/**
	 * Only stores the fractions, which take effect on the next measure pass. The array must hold
	 * at least four values.
	 */
	public void setPosition(final float[] positions) {

		ratios[0] = positions[0];
		ratios[1] = positions[1];
		ratios[2] = positions[2];
		ratios[3] = positions[3];

	}

	// applies the ratios once the view has a height, retrying after the delay until it has one
	public void setPositionDelayed(final float[] real, final int delayed) {
		if (real != null) {
			// A view that has not been laid out reports height 0. It is then hidden, and the same
			// call is reposted every delayed ms until a height exists.
			if (getHeight() == 0) {
				setVisibility(INVISIBLE);
				Runnable r = new Runnable() {

					@Override
					public void run() {
						if (getHeight() == 0) {
							setPositionDelayed(real, delayed);
						} else {
							yPos1 = real[0] * getHeight();
							yPos2 = real[1] * getHeight();
							yPos3 = real[2] * getHeight();
							yPos4 = real[3] * getHeight();
							invalidate();
							setVisibility(VISIBLE);
						}
					}
				};
				Handler handler = new Handler();
				handler.postDelayed(r, delayed);
			} else {
				yPos1 = real[0] * getHeight();
				yPos2 = real[1] * getHeight();
				yPos3 = real[2] * getHeight();
				yPos4 = real[3] * getHeight();
				invalidate();
				setVisibility(VISIBLE);
			}
		}

	}

	public float getPress_degress() {
		return pressDegrees;
	}

	public float getSup_degress() {
		return supDegrees;
	}

	public float getVol() {
		return volume;
	}

	/**
	 * Turns the pixel heights back into fractions of the current height, the same form that
	 * setPosition and setPositionDelayed take.
	 */
	public float[] getPosition() {
		int h = this.getHeight();
		
		float[] real = new float[4];
		real[0] = yPos1 / h;
		real[1] = yPos2 / h;
		real[2] = yPos3 / h;
		real[3] = yPos4 / h;
		return real;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Nothing is drawn before layout, so the angles and the volume keep their previous values.
		if (getHeight() == 0) {
			return;
		}

		// top node
		float O_x1 = (VALID_TOUCH + margin);
		// Upper handles sit margin below their stored y, and lower handles sit margin above
		// theirs.
		float O_y1 = yPos1 + margin;

		float O_x2 = getWidth() - VALID_TOUCH - margin;
		float O_y2 = yPos2 + margin;

		// bottom node
		float O_x3 = (VALID_TOUCH + margin);
		float O_y3 = yPos3 - margin;

		float O_x4 = getWidth() - VALID_TOUCH - margin;
		float O_y4 = yPos4 - margin;

		Log.e("Ian", "getHeight():" + getHeight() + ",O_y1:" + O_y1 + ",O_y2:" + O_y2 + ",O_y3:" + O_y3 + ",O_y4:" + O_y4 + ",magin:" + margin);

		// Icon mode pulls the line ends 5% in from the sides.
		if (this.iconMode) {
			O_x1 += O_x2 * 0.05f;
			O_x2 *= (1 - 0.05f);
			O_x3 = (VALID_TOUCH + margin) + O_x4 * 0.05f;
			O_x4 *= (1 - 0.05f);
		}

		// Slope angle of each line in radians. Because y grows downward, a line rising to the
		// right gives a negative angle.
		double AtanKup = Math.atan((O_y2 - O_y1) / (O_x2 - O_x1));
		double AtanKdown = Math.atan((O_y4 - O_y3) / (O_x4 - O_x3));

		float Ax1, Ay1, Bx1, By1;
		// Both ends of each line are moved VALID_TOUCH along the line, so the orange segment
		// starts and stops at the circle edges.
		Ax1 = (float) (O_x1 + VALID_TOUCH * Math.cos(AtanKup));
		Ay1 = (float) (O_y1 + VALID_TOUCH * Math.sin(AtanKup));
		Bx1 = (float) (O_x2 - VALID_TOUCH * Math.cos(AtanKup));
		By1 = (float) (O_y2 - VALID_TOUCH * Math.sin(AtanKup));

		float Ax2, Ay2, Bx2, By2;
		Ax2 = (float) (O_x3 + VALID_TOUCH * Math.cos(AtanKdown));
		Ay2 = (float) (O_y3 + VALID_TOUCH * Math.sin(AtanKdown));
		Bx2 = (float) (O_x4 - VALID_TOUCH * Math.cos(AtanKdown));
		By2 = (float) (O_y4 - VALID_TOUCH * Math.sin(AtanKdown));

		// Slope and intercept of the shortened lines, used to place the curve's turning points.
		float K1 = (Ay1 - By1) / (Ax1 - Bx1);
		float B1 = Ay1 - K1 * Ax1;

		float K2 = (Ay2 - By2) / (Ax2 - Bx2);
		float B2 = Ay2 - K2 * Ax2;

		// Turning points alternate between the lines at 1/5, 2/5, 3/5 and 4/5 of the shortened
		// span: the odd ones lie on the upper line and the even ones on the lower.
		float hotX_1 = Ax1 + (Bx1 - Ax1) / 5f;
		float hotY_1 = K1 * hotX_1 + B1;

		float hotX_2 = Ax2 + (Bx2 - Ax2) / 5f * 2f;
		float hotY_2 = K2 * hotX_2 + B2;

		float hotX_3 = Ax1 + (Bx1 - Ax1) / 5f * 3f;
		float hotY_3 = K1 * hotX_3 + B1;

		float hotX_4 = Ax2 + (Bx2 - Ax2) / 5f * 4f;
		float hotY_4 = K2 * hotX_4 + B2;

		// P and Q are midpoints between successive turning points, and each curve runs from one
		// midpoint through a turning point to the next, so neighbouring curves meet. The first
		// curve starts halfway from the lower line's start, and the last ends halfway to the upper
		// line's end.
		float P1x = (Ax2 + hotX_1) / 2f;
		float P1y = (Ay2 + hotY_1) / 2f;

		float Q1x = (hotX_1 + hotX_2) / 2f;
		float Q1y = (hotY_1 + hotY_2) / 2f;

		float P2x = (hotX_2 + hotX_3) / 2f;
		float P2y = (hotY_2 + hotY_3) / 2f;

		float Q2x = (hotX_3 + hotX_4) / 2f;
		float Q2y = (hotY_3 + hotY_4) / 2f;

		float P3x = (hotX_4 + Bx1) / 2f;
		float P3y = (hotY_4 + By1) / 2f;

		// The angle is negated and converted to degrees, so a line rising to the right is
		// positive. Example: left y 100 and right y 50 over 100 px gives atan(-0.5), about -26.57
		// degrees, stored as 26.57.
		pressDegrees = (float) -(AtanKup / (Math.PI / 180));
		supDegrees = (float) -(AtanKdown / (Math.PI / 180));

		// Only the lower angle snaps: values strictly between -1 and 1 degree become 0.
		if (-1f < supDegrees && supDegrees < 0 || 1f > supDegrees && supDegrees > 0) {
			supDegrees = 0;
		}

		// The gap between O_y2 and O_y4, less two insets, is taken as a percentage of a span
		// derived from height and width; (getWidth() - 100) / 20 uses integer division. Example:
		// height 800, width 400, VALID_TOUCH 20 and margin 5 give a span of 700 - 335 = 365, so a
		// gap of 200 yields (200 - 50) / 365 * 100, about 41.1.
		volume = (O_y4 - O_y2 - (VALID_TOUCH + margin) * 2) / (this.getHeight() - (VALID_TOUCH + margin) * 4 - (getHeight() - getWidth() - ((getWidth() - 100) / 20) - 50)) * 100;

		Log.e("Ian", "press_degress:" + pressDegrees + ",sup_degress:" + supDegrees + ",vol:" + volume);

		// With reasonPattern set, the stroke width stays at whatever the paint last held.
		if (!reasonPattern)
			paint.setStrokeWidth(iconMode ? smallerIcon ? density : 1.5f * density : 3 * density);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.BLACK);

		// longStroke is both the width of the orange lines and the distance the curve's points are
		// shifted.
		float longStroke = density;
		if (!reasonPattern) {
			longStroke = iconMode ? smallerIcon ? 2 * density : 3 * density : 8 * density;
		}

		if (iconMode) {
			paint.setColor(Color.parseColor("#000000"));
		} else {
			paint.setColor(Color.parseColor("#FFFFFF"));
		}

		// Curve points taken from the upper line move down by longStroke and those from the lower
		// line move up, so each bend shifts toward the other line.
		drawSpline(canvas, paint, P1x, P1y + longStroke, hotX_1, hotY_1 + longStroke, Q1x, Q1y + longStroke);
		drawSpline(canvas, paint, Q1x, Q1y + longStroke, hotX_2, hotY_2 - longStroke, P2x, P2y - longStroke);
		drawSpline(canvas, paint, P2x, P2y - longStroke, hotX_3, hotY_3 + longStroke, Q2x, Q2y + longStroke);
		drawSpline(canvas, paint, Q2x, Q2y + longStroke, hotX_4, hotY_4 - longStroke, P3x, P3y - longStroke);

		paint.setStrokeWidth(longStroke);
		paint.setColor(Color.parseColor("#FF9500"));
		canvas.drawLine(Ax1, Ay1, Bx1, By1, paint);
		paint.setColor(Color.parseColor("#FF9500"));
		canvas.drawLine(Ax2, Ay2, Bx2, By2, paint);

		paint.setStrokeWidth(3 * density);
		paint.setStyle(Paint.Style.STROKE);

		// Handle circles are drawn only outside icon mode, where they can be dragged.
		if (!iconMode) {
			paint.setColor(Color.WHITE);
			canvas.drawCircle(O_x1, O_y1, VALID_TOUCH, paint);
			canvas.drawCircle(O_x2, O_y2, VALID_TOUCH, paint);
			canvas.drawCircle(O_x3, O_y3, VALID_TOUCH, paint);
			canvas.drawCircle(O_x4, O_y4, VALID_TOUCH, paint);
		}

		paint.setTextSize(15 * density);
		paint.setStrokeWidth(1);
		paint.setColor(Color.RED);
	}

	// draws the curve through the three points, one pixel step at a time
	public void drawSpline(Canvas canvas, Paint paint, float s1x, float s1y, float s2x, float s2y, float e1x, float e1y) {

		Path path = new Path();

		path.moveTo(s1x, s1y);
		// The loop steps one pixel at a time over the integer x range. If e1x is not right of s1x,
		// only the closing straight line is drawn. Example: s1x 10.6 to e1x 13.2 adds points at x
		// 10, 11 and 12.
		for (int i = (int) s1x; i < (int) e1x; i++) {
			float inter = interpolate(s1x, s1y, s2x, s2y, e1x, e1y, i);
			path.lineTo(i, inter);
		}
		path.lineTo(e1x, e1y);

		canvas.drawPath(path, paint);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float point_x = event.getX();
		float point_y = event.getY();

		// Only ACTION_MOVE changes the heights; returning true for every event keeps the gesture's
		// later events coming to this view.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			// The finger's column picks which handles move: the left third moves the left pair,
			// the right third the right pair, and the middle third moves both upper or both lower
			// handles.
			if (point_x <= getWidth() / 3) {

				// 左側上點
				if (point_y <= (yPos1 + yPos3) / 2 && point_y <= yPos3 - (VALID_TOUCH + margin) * 2) {
					yPos1 = point_y;
					// Keeps the pair at least a minimum gap apart: (height - 4 * (VALID_TOUCH +
					// margin)) / 20 plus two insets. Example: height 400, VALID_TOUCH 20 and
					// margin 5 give 300 / 20 + 50 = 65 px.
					if (yPos3 - yPos1 < (getHeight() - (VALID_TOUCH + margin) * 4) / 20f + (VALID_TOUCH + margin) * 2)
						yPos1 = yPos3 - (getHeight() - (VALID_TOUCH + margin) * 4) / 20f - (VALID_TOUCH + margin) * 2;
				}
				// 左側下點
				else if (yPos1 + (VALID_TOUCH + margin) * 2 <= point_y) {

					// Moves past a lower limit derived from height and width are ignored. Example:
					// height 800, width 400, VALID_TOUCH 20 and margin 5 give 800 - (25 + 320) =
					// 455.
					if (point_y > getHeight() - (VALID_TOUCH + margin + (getHeight() - getWidth() - (getWidth() - 100) / 20 - 65))) {
						// 超過範圍時不移動
					} else {
						yPos3 = point_y;
						if (yPos3 - yPos1 < (getHeight() - (VALID_TOUCH + margin) * 4) / 20f + (VALID_TOUCH + margin) * 2)
							yPos3 = yPos1 + (getHeight() - (VALID_TOUCH + margin) * 4) / 20f + (VALID_TOUCH + margin) * 2;
					}
				}
			}

			else if (point_x >= getWidth() * 2 / 3) {

				// 右側上點
				if (point_y <= (yPos2 + yPos4) / 2 && point_y <= yPos4 - (VALID_TOUCH + margin) * 2) {
					// The same minimum-gap and lower-limit rules as on the left side, applied to
					// yPos2 and yPos4.
					yPos2 = point_y;
					if (yPos4 - yPos2 < (getHeight() - (VALID_TOUCH + margin) * 4) / 20f + (VALID_TOUCH + margin) * 2)
						yPos2 = yPos4 - (getHeight() - (VALID_TOUCH + margin) * 4) / 20f - (VALID_TOUCH + margin) * 2;
				}

				// 右側下點
				else if (yPos2 + (VALID_TOUCH + margin) * 2 <= point_y) {

					if (point_y > getHeight() - (VALID_TOUCH + margin + (getHeight() - getWidth() - (getWidth() - 100) / 20 - 65))) {
						// 超過範圍時不移動
					} else {
						yPos4 = point_y;
						if (yPos4 - yPos2 < (getHeight() - (VALID_TOUCH + margin) * 4) / 20f + (VALID_TOUCH + margin) * 2)
							yPos4 = yPos2 + (getHeight() - (VALID_TOUCH + margin) * 4) / 20f + (VALID_TOUCH + margin) * 2;
					}
				}
			}

			else {
				float midUP = (yPos1 + yPos2) / 2f;
				float midDown = (yPos3 + yPos4) / 2f;
				float mid = (midUP + midDown) / 2f;
				// 中間: 上方兩點一起移動
				if (point_y < mid && point_y < (VALID_TOUCH + margin) * 2 + midDown && point_y < yPos3 - (VALID_TOUCH + margin) * 2 && point_y < yPos4 - (VALID_TOUCH + margin) * 2) {
					// The pair shifts by the distance from its midpoint to the finger, so the
					// midpoint follows the finger. The move is dropped if either handle would come
					// within two insets of the handle below it.
					float delta = point_y - midUP;
					if (yPos1 + delta <= yPos3 - (VALID_TOUCH + margin) * 2 && yPos2 + delta <= yPos4 - (VALID_TOUCH + margin) * 2) {
						yPos1 += delta;
						yPos2 += delta;
					}
				} else if (midUP + (VALID_TOUCH + margin) * 2 < point_y && point_y > yPos1 + (VALID_TOUCH + margin) * 2 && point_y > yPos2 + (VALID_TOUCH + margin) * 2) {
					// 中間: 下方兩點一起移動
					float delta = point_y - midDown;
					// The lower pair follows the finger the same way and must stay two insets
					// below both upper handles.
					if (yPos3 + delta >= yPos1 + (VALID_TOUCH + margin) * 2 && yPos4 + delta >= yPos2 + (VALID_TOUCH + margin) * 2) {
						yPos3 += delta;
						yPos4 += delta;
					}

				}
			}

			// The final clamp is applied to all four handles, whichever branch ran.
			yPos1 = clampY(yPos1);
			yPos2 = clampY(yPos2);
			yPos3 = clampY(yPos3);
			yPos4 = clampY(yPos4);

			invalidate();
			break;
		}
		return true;
	}

	// quadratic Lagrange interpolation through (x0, y0), (x1, y1), (x2, y2)
	public float interpolate(float x0, float y0, float x1, float y1, float x2, float y2, float x) {
		// The three x values must differ, or a denominator becomes zero. Example: points (0,0),
		// (1,1) and (2,0) evaluated at x = 0.5 give 0.75.
		return (y0 * (((x - x1) * (x - x2)) / ((x0 - x1) * (x0 - x2)))) + (y1 * (((x - x2) * (x - x0)) / ((x1 - x0) * (x1 - x2)))) + (y2 * (((x - x0) * (x - x1)) / ((x2 - x0) * (x2 - x1))));
	}

}
