package com.quadetec.android.quadetec.ui.ta;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import androidx.appcompat.app.AlertDialog;
import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;
import com.quadetec.android.q98.R;
import java.util.ArrayList;
import java.util.List;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.RectF;
import android.util.Log;
import com.quadetec.android.quadetec.ui.ta.TrendLineView.HighLowMarker;
import com.quadetec.android.q98.AppResources;
import android.graphics.Path;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import java.util.Map;
import java.util.TreeMap;
import android.os.Message;
import android.content.SharedPreferences;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.loader.QuoteCache.PriceBar;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.quadetec.ui.watchlist.NotifySetting;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifySetting;
import android.graphics.Point;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import android.graphics.Rect;
import android.util.TypedValue;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.PathEffect;
import com.quadetec.android.q98.AppResources.StringRes;

public class trendlinechart  extends View {

    public enum LineType {
        Last_Record,
        Trend_Line,
        Parallel_Line,
        Gold_Segment,
        GannAngle_Line,
        Gold_Fan,
        Speed_Line,
        Gold_Arc,
        Fibonacci_Turn,
        Square,
        TrendPower_Line;

        /**
         * Maps 0 to 10 in declaration order. Any other value, including a negative one, falls back
         * to Trend_Line rather than failing.
         */
        public static LineType fromIndex(int which) {
            switch (which) {
                case 0: return Last_Record;
                case 1: return Trend_Line;
                case 2: return Parallel_Line;
                case 3: return Gold_Segment;
                case 4: return GannAngle_Line;
                case 5: return Gold_Fan;
                case 6: return Speed_Line;
                case 7: return Gold_Arc;
                case 8: return Fibonacci_Turn;
                case 9: return Square;
                case 10: return TrendPower_Line;
            }
            return Trend_Line;
        }
    }
    /**
     * These are static, so every chart instance shares the last touch, the selection state and the
     * tracked date.
     */
    public static MotionEvent lastMotionEvent;
    public static int lastSelected;
    public static int lastTarget;
    private static String trackDate;
    private static float lastStartValue = 0f;
    private static float lastEndValue = 0;
    private static double lastTouchY;
    static float xScale;
    /**
     * These stores and the colour fields below are built when the class loads, so
     * Quadetec.appContext() must already return a context by then.
     */
    static PaintAnalysisDb paintAnalysisDb = new PaintAnalysisDb(Quadetec.appContext(),
            "db_PaintAnlysisTable");
    static PaintAnalysisDb trendPaintAnalysisTable = new PaintAnalysisDb(Quadetec.appContext(),
            "trend_PaintAnlysisTable");
    static WatchListNotifyStore notifyAlertDb = new WatchListNotifyStore(Quadetec.appContext(),
            "db_NotifyAndAlertCondition");
    public static final int orchidColor = Color.parseColor("#BA55D3");
    /**
     * BtnMoreDown defaults to true, which gives red for up and green for down; false swaps them.
     * This is read once at class load, so applyPage re-reads it.
     */
    public static int upColor = Color.parseColor((Quadetec.appContext().getSharedPreferences("q98_action_plan",Context.MODE_PRIVATE)).getBoolean("BtnMoreDown", true) ? "#FF0000" : "#228B22");
    public static int downColor = Color.parseColor((Quadetec.appContext().getSharedPreferences("q98_action_plan",Context.MODE_PRIVATE)).getBoolean("BtnMoreDown", true) ? "#228B22" : "#FF0000");
    public static final int blueColor = Color.parseColor("#0072E3");
    public static final int goldColor = Color.parseColor("#FFD700");
    /**
     * This is read once at class load. updateColorTheme recomputes it when the day/night flag
     * changes.
     */
    private static int defaultColor = TabFragment.dayNightFlag ? Color.WHITE : Color.BLACK;
    static int pendingMode = 0;
    public static int indexOffset = 0;
    private static boolean dragged = false;

    public static int calcMode = 1;
    public static boolean drawEnabled = true;
    public static boolean autoUpdate = false;
    public static boolean showLabels = false;
	public static boolean editing2 = false;
	public static boolean extendRays = false;
    public static boolean isLoadingTips = false;
    public static boolean showFan = false;
    public static boolean altDrawMode = false;
    public static boolean inRange = true;
    public static boolean completed = false;
    public static boolean autoSupport = false;
    public static boolean confirmed = false;
    public static boolean changed = false;
    public static boolean forceRedraw = false;
    private static float highValue = 0;
    ChartLine selectedLine;
    TaChartFragment host;
    AlertDialog dialog;
    private AlertDialog confirmDialog;
    private int lastSelectedPos;
	private int lastAngleIndex;
    private boolean isTouchDown;
    private boolean isLongPress;
    private int countdown;
    WiselyNotifyDb notifySettingTable = new WiselyNotifyDb(Quadetec.appContext(), "db_UpdateWiselyNotifySettingValueTable");

    public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint();
    private final Paint paint = new Paint();

    public int defaultColor2 = Color.parseColor("#000000");
    private float density = 1;

    int startIndex = 0;
	int maxPoints = 800;
    int minPrice = 9999999;
	int maxPrice = 9999999;

    public List<HighLowMarker> gainList = new ArrayList<HighLowMarker>();
    public List<HighLowMarker> anchorList = new ArrayList<HighLowMarker>();

    public List<ChartLine> lines = new ArrayList<ChartLine>();
    public List<ChartLine> hitLines = new ArrayList<ChartLine>();
    public List<ChartLine> goldLines = new ArrayList<ChartLine>();
    public boolean dirty = false;

    private boolean isDragging = false;
    private boolean enabled = true;
    private boolean editing = false;
    private boolean isRotating = false;
    private ChartLine selectedLine2 = null;
    public HighLowMarker activePoint = null;

    // Fires the pending selection once the countdown runs out and no touch or long press is active
    private final Runnable autoHideTask = new Runnable() {
        @Override
        public void run() {
            // Each run lowers the countdown. Only a run that brings it to zero or below goes on to
            // select.
            countdown--;
            if (countdown > 0) {
                return;
            }
            if (!isLongPress && !isTouchDown) {
                selectPowerLine(lastMotionEvent);
            } else {
                return;
            }
        }
    };

    public trendlinechart(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Screens at least 360dp wide get 1.5 up to 1280px tall and 2.2 above that. Narrower
        // screens keep 1.0.
        int swd = getResources().getConfiguration().smallestScreenWidthDp;
        if (swd >= 360) {
            int h = getResources().getDisplayMetrics().heightPixels;
            if (h <= 1280) {
                density = 1.5f;
            } else {
                density = 2.2f;
            }
        } else {
            density = 1.0f;
        }
    }

    public void setPage(TaChartFragment v) {
        // Passing the same fragment again is a no-op, so the drawn lines survive. A different
        // fragment clears them all.
        if (v != this.host) {
            applyPage(v);
        }
    }

    public void applyPage(TaChartFragment v) {
        this.host = v;
        lines.clear();
        hitLines.clear();
        goldLines.clear();

        linePaint.setColor(defaultColor);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(defaultColor);
        dashPaint.setColor(defaultColor);
        dashPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(5);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setColor(Color.BLACK);
        paint.setStrokeWidth(3);
        paint.setAntiAlias(true);
        // These are refreshed here so that a change to the BtnMoreDown preference made after class
        // load takes effect for this page.
        upColor = Color.parseColor((Quadetec.appContext().getSharedPreferences("q98_action_plan",Context.MODE_PRIVATE)).getBoolean("BtnMoreDown", true) ? "#FF0000" : "#228B22");
        downColor = Color.parseColor((Quadetec.appContext().getSharedPreferences("q98_action_plan",Context.MODE_PRIVATE)).getBoolean("BtnMoreDown", true) ? "#228B22" : "#FF0000");

        if(Quadetec.isLargeScreen()){
            linePaint.setStrokeWidth(4f);
        }else{
            linePaint.setStrokeWidth(2f);
        }
        dirty = false;
        // host was just assigned from v, so v must not be null. The dialog is only built here and
        // is not shown.
        dialog = (new StyledAlertDialogBuilder(host.hostActivity))
                .setMessage(this.getResources().getString(R.string.Max_drawline))
                .setPositiveButton(host.getResources().getString(R.string.ok_btn) , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();
    }

    public void setheight(final int h) {


        // This cast requires the parent to be a FrameLayout. The params are edited in place, so
        // requestLayout is needed for the new height to apply.
        FrameLayout.LayoutParams param =
                (FrameLayout.LayoutParams) getLayoutParams();
        param.height = h;

        requestLayout();

        refresh();
    }

    public void setmagbottom(final int h) {

        // Unlike setheight, this does not call refresh after changing the margin.
        FrameLayout.LayoutParams param =
                (FrameLayout.LayoutParams) getLayoutParams();
        param.bottomMargin =
                h;

        requestLayout();
    }

    public void updateColorTheme() {
        // Only linePaint picks up the new colour here. dashPaint keeps its old colour until
        // applyPage runs again.
        defaultColor = TabFragment.dayNightFlag ? Color.parseColor("#FFFFFF") : Color.parseColor("#000000");

        linePaint.setColor(defaultColor);

        invalidate();


    }

    /**
     * This is static, so the date is shared by all charts and kept across setPage calls.
     */
    public static void setTrackDate(String dateStr) {
        trackDate = dateStr;
    }

    public static String getTrackDate() {
        return trackDate;
    }

	/**
	 * Parameters of one golden-ratio arc, handed to Canvas.drawArc.
	 */
	public class ArcLevel {
		float bottom;
		float startAngle;
		RectF bounds;
		int color = defaultColor;
		boolean visible;

		public void setBounds(RectF r) {
			bounds = r;
		}

		public void setStartAngle(float angle) {
			startAngle = angle;
		}

		public void setBottom(float angle) {
			bottom = angle;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		public RectF getBounds() {
			return bounds;
		}

		public float getStartAngle() {
			return startAngle;
		}

		public float getBottom() {
			return bottom;
		}

		public boolean isVisible() {
			return visible;
		}

		public int getColor() {
			return color;
		}
		float leftEdge;
        RectF arcBox;
        float sweepAngle;
        RectF rect;
        boolean useCenter;

        public void setRect(RectF rect) {
            this.rect = rect;
        }

        public void setSweepAngle(float sweepAngle) {
            this.sweepAngle = sweepAngle;
        }

        public void setUseCenter(boolean useCenter) {
            this.useCenter = useCenter;
        }

        public RectF getRect() {
            return rect;
        }

        public float getSweepAngle() {
            return sweepAngle;
        }

        public boolean isUseCenter() {
            return useCenter;
        }
	}

	public enum HighLowMode {
		SetHighLowPoint, System_Support, NONE;
		/**
		 * Any index other than 0 or 1 maps to System_Support, so fromIndex never returns NONE.
		 */
		public static HighLowMode fromIndex(int index) {
			switch (index) {
			case 0:
				return SetHighLowPoint;
			case 1:
				return System_Support;
			}
			return System_Support;
		}
	}

	public enum ActionType {
		Action_High, Action_Low, Action_More_High, Action_More_Low, Action_Default_Line;
		/**
		 * Indexes outside 0 to 4 map to Action_Default_Line.
		 */
		public static ActionType fromIndex(int index) {
			switch (index) {
			case 0:
				return Action_High;
			case 1:
				return Action_Low;
			case 2:
				return Action_More_High;
			case 3:
				return Action_More_Low;
			case 4:
				return Action_Default_Line;
			}
			return Action_Default_Line;
		}
	}

	/**
	 * Rebuilds each line's pixel coordinates from its bars and prices, then draws it according to
	 * its type. The ChartLine fields are rewritten in place. In full screen it also builds and
	 * draws the drag handles.
	 */
	private void drawTrendLines(Canvas canvas) {
		float y_total = 0;
		float offsetY = 0;
		// In chart mode 6, every height is shifted down by the value-row height.
		if (TrendLineView.defaultPeriod == 6) {
			offsetY = host.getResources().getDimension(
					AppResources.DimenRes.tachart_value_height);
		}
		List<HighLowMarker> marker_list = new ArrayList<HighLowMarker>();

		// A snapshot of the main data. size() gives the last bar a line is extended to, and
		// indexOf finds the first visible bar.
		List mlist_temp = new ArrayList<>(host.getMainData());
		HighLowMarker m1 = null;
		HighLowMarker m2 = null;

		int index_offset = 0;
		for (ChartLine line : lines) {

			// Every line except the last asks the main chart to refresh its paint first. The trend
			// product never asks.
			if (lines.indexOf(line) == (lines.size() - 1)
					|| Quadetec.isTrendProduct()) {
			} else {
				host.mainChart.tryRefreshPaint(true);
			}
			// Reset for every line because the Parallel_Line, Gold_Fan and TrendPower_Line
			// branches overwrite it.
			y_total = 0 + offsetY;
			// Bottom of the drawable area. It is recomputed per line because Speed_Line replaces
			// it with the top.
			float y_bottom = host.mainChart.getHeight() - 16 + offsetY;

			linePaint.setStrokeWidth(2);

			switch (line.lineType) {
			case Trend_Line:
				// Pixel coordinates are rebuilt only on a forced redraw or when out of range.
				// Otherwise the coordinates stored by the last rebuild are drawn as they are.
				if (forceRedraw || !inRange) {

					// Bar numbers are rewritten in place, so every pass through this branch
					// subtracts the offset again.
					index_offset = host.mainChart.getIndexOffset(
							line.getStartBar(), line.getZIndex());
					line.setStartBar(line.getStartBar() - index_offset);
					line.setEndBar(line.getEndBar() - index_offset);

					// startIndex, endIndex, stepCount and level hold x1, y1, x2, y2 in pixels.
					// They are first placed at the two anchor bars and prices so that
					// lineCoordinate can extend the line.
					line.setStartIndex((int) barXForIndex(line.getStartBar()
							- indexOffset));

					line.setEndIndex((int) yForValue(line.getStartBar() - indexOffset,
							line.getStartPrice()));
					line.setStepCount((int) barXForIndex(line.getEndBar()
							- indexOffset));

					line.setLevel((int) yForValue(line.getEndBar() - indexOffset,
							line.getEndPrice()));

					// Gives the x where the line crosses the top (y_total) and the bottom
					// (y_bottom).
					float sx = lineCoordinate(line, y_total, true);
					float sy = lineCoordinate(line, y_bottom, true);
					// A horizontal line has no x for a given height, so it is drawn at its own y
					// from x 0 to 9999.
					if (line.getEndIndex() == line.getLevel()) {
						line.setStartIndex(0);
						line.setEndIndex(line.getEndIndex());
						line.setStepCount(9999);
						line.setLevel(line.getEndIndex());

					} else {
						line.setStartIndex((int) (sx));
						line.setEndIndex((int) (y_total));
						line.setStepCount((int) (sy));
						line.setLevel((int) (y_bottom));
					}

				}

				// In the trend product outside full screen, the line uses the theme default color
				// and ignores its stored one.
				if (Quadetec.isTrendProduct() && !TabFragment.chartFullScreen) {
					Log.e("jdoe", "mPaint.setColor(painColor);");
					linePaint.setColor(defaultColor);
				} else {
					linePaint.setColor(line.getColor());
				}
				// A trend-product line with a nonzero column or row is stretched from the first
				// visible bar (columnIndex) to the last data bar (rowIndex).
				if (Quadetec.isTrendProduct()
						&& !(line.getColumnIndex() == 0 && line.getRowIndex() == 0)) {
					line.setRowIndex(mlist_temp.size());
					line.setColumnIndex(mlist_temp.indexOf(host.mainChart
							.getMlist().get(0)));
					index_offset = host.mainChart.getIndexOffset(
							line.getStartBar(), line.getZIndex());
					line.setStartBar(line.getStartBar() - index_offset);
					line.setEndBar(line.getEndBar() - index_offset);
					line.setStartIndex((int) barXForIndex(line.getStartBar()
							- indexOffset));
					line.setEndIndex((int) yForValue(line.getStartBar() - indexOffset,
							line.getStartPrice()));
					line.setStepCount((int) (barXForIndex(line.getEndBar()
							- indexOffset)));
					line.setLevel((int) yForValue(line.getEndBar() - indexOffset,
							line.getEndPrice()));
					float sx;
					float ex;
					float sy;
					float ey;
					// If the line was drawn right to left, the ends are swapped, so sx stays on
					// the side of the start bar.
					if (line.getStartBar() < line.getEndBar()) {
						sx = barXForIndex(line.getColumnIndex() - indexOffset);
						ex = barXForIndex(line.getRowIndex() - indexOffset);
						sy = lineCoordinate(line,
								barXForIndex(line.getColumnIndex() - indexOffset),
								false);
						ey = lineCoordinate(line,
								barXForIndex(line.getRowIndex() - indexOffset),
								false);
					} else {
						sx = barXForIndex(line.getRowIndex() - indexOffset);
						ex = barXForIndex(line.getColumnIndex() - indexOffset);
						sy = lineCoordinate(line,
								barXForIndex(line.getRowIndex() - indexOffset),
								false);
						ey = lineCoordinate(line,
								barXForIndex(line.getColumnIndex() - indexOffset),
								false);
					}

					// Clip the segment to the chart's vertical range
					if (sy > ey) {

						// Screen y grows downward. If the start sits lower than the end, the start
						// is clamped to the bottom and the end to the top, and each x is
						// recomputed on the line.
						if (sy > (host.mainChart.getHeight() - 16 + offsetY)) {
							sy = host.mainChart.getHeight() - 16 + offsetY;
							sx = lineCoordinate(line, sy, true);
						}
						if (ey < 0) {
							ex = lineCoordinate(line, 0, true);
							ey = 0;
						}
					} else {
						if (ey > (host.mainChart.getHeight() - 16 + offsetY)) {
							ey = host.mainChart.getHeight() - 16 + offsetY;
							ex = lineCoordinate(line, ey, true);
						}
						if (sy < 0) {
							sx = lineCoordinate(line, 0, true);
							sy = 0;
						}
					}

					// Drag handles are created only in full screen, while nothing is being dragged
					// and the mode is not System_Support.
					if (activePoint == null && selectedLine2 == null
							&& TabFragment.chartFullScreen
							&& !TaChartFragment.actionMode
									.equals(HighLowMode.System_Support)) {
						Log.e("jdoe", "resetcirlce");
						m1 = host.mainChart.new HighLowMarker();
						// Each handle sits two marker widths inside its end. Example: marker width
						// 20 with sx 100 and ex 700 puts the handles at x 140 and 660.
						float x = TaChartFragment.getSizeWidth() * 2 + sx;
						m1.updateWithScale(x,
								lineCoordinate(line, x, false),
								TaChartFragment.getSizeWidth(), -1,
								lines.indexOf(line), line.isLocked(), line.getStartBar(),
								pixelsToValueDelta(sy));

						x = -TaChartFragment.getSizeWidth() * 2 + ex;
						float y = lineCoordinate(line, x, false);
						m2 = host.mainChart.new HighLowMarker();
						m2.updateWithScale(x, y, TaChartFragment.getSizeWidth(),
								-1, lines.indexOf(line), line.isLocked(),
								line.getEndBar(), pixelsToValueDelta(ey));

						marker_list.add(m1);
						marker_list.add(m2);
					}
					// The clipped ends are stored and reused by later passes that skip the
					// rebuild.
					line.setStartIndex((int) sx);
					line.setEndIndex((int) sy);
					line.setStepCount((int) ex);
					line.setLevel((int) ey);
				}

				// Full screen replaces the color chosen above with gold at width 5.
				if (TabFragment.chartFullScreen) {
					linePaint.setStrokeWidth(5);
					linePaint.setColor(goldColor);
				}

				// A filled line is drawn dashed, 8 pixels on and 6 off, with phase 1.
				if (line.isFilled()) {

					dashPaint.setStrokeWidth(5);
					dashPaint.setColor(goldColor);
					DashPathEffect dashNew = new DashPathEffect(new float[] {
							8, 6, 8, 6 }, 1);

					drawStyledLine(line.getStartIndex(), line.getEndIndex(),
							line.getStepCount(), line.getLevel(), canvas, dashNew);
				} else {
					canvas.drawLine(line.getStartIndex(), line.getEndIndex(),
							line.getStepCount(), line.getLevel(), linePaint);
				}
				break;
			case Parallel_Line:
				if (forceRedraw || !inRange) {
					index_offset = host.mainChart.getIndexOffset(
							line.getStartBar(), line.getZIndex());
					line.setStartBar(line.getStartBar() - index_offset);
					line.setEndBar(line.getEndBar() - index_offset);

					line.setStartIndex((int) barXForIndex(line.getStartBar()
							- indexOffset));
					line.setEndIndex((int) yForValue(line.getStartBar() - indexOffset,
							line.getStartPrice()));
					line.setStepCount((int) barXForIndex(line.getEndBar()
							- indexOffset));
					line.setLevel((int) yForValue(line.getEndBar() - indexOffset,
							line.getEndPrice()));

					float sx = lineCoordinate(line, y_total, true);
					float sy = lineCoordinate(line, y_bottom, true);
					line.setStartIndex((int) (sx));
					line.setEndIndex((int) (y_total));
					line.setStepCount((int) (sy));
					line.setLevel((int) (y_bottom));

				}
				if (Quadetec.isTrendProduct()
						&& !(line.getColumnIndex() == 0 && line.getRowIndex() == 0)) {
					line.setRowIndex(mlist_temp.size());
					line.setColumnIndex(mlist_temp.indexOf(host.mainChart
							.getMlist().get(0)));
					index_offset = host.mainChart.getIndexOffset(
							line.getStartBar(), line.getZIndex());
					line.setStartBar(line.getStartBar() - index_offset);
					line.setEndBar(line.getEndBar() - index_offset);
					line.setStartIndex((int) barXForIndex(line.getStartBar()
							- indexOffset));
					line.setEndIndex((int) yForValue(line.getStartBar() - indexOffset,
							line.getStartPrice()));
					line.setStepCount((int) (barXForIndex(line.getEndBar()
							- indexOffset)));
					line.setLevel((int) yForValue(line.getEndBar() - indexOffset,
							line.getEndPrice()));
					float sx;
					float ex;

					if (line.getStartBar() < line.getEndBar()) {
						sx = barXForIndex(line.getColumnIndex() - indexOffset);
						ex = barXForIndex(line.getRowIndex() - indexOffset);
						// y_total and y_bottom are overwritten with this line's clipped end
						// heights. The parallel below reuses them as its vertical extent.
						y_total = lineCoordinate(line,
								barXForIndex(line.getColumnIndex() - indexOffset),
								false);
						y_bottom = lineCoordinate(line,
								barXForIndex(line.getRowIndex() - indexOffset),
								false);
					} else {
						sx = barXForIndex(line.getRowIndex() - indexOffset);
						ex = barXForIndex(line.getColumnIndex() - indexOffset);
						y_total = lineCoordinate(line,
								barXForIndex(line.getRowIndex() - indexOffset),
								false);
						y_bottom = lineCoordinate(line,
								barXForIndex(line.getColumnIndex() - indexOffset),
								false);
					}

					if (y_total > y_bottom) {
						if (y_total > (host.mainChart.getHeight() - 16 + offsetY)) {
							y_total = host.mainChart.getHeight() - 16 + offsetY;
							sx = lineCoordinate(line, y_total, true);
						}
						if (y_bottom < 0) {
							ex = lineCoordinate(line, 0, true);
							y_bottom = 0;
						}
					} else {
						if (y_bottom > (host.mainChart.getHeight() - 16 + offsetY)) {
							y_bottom = host.mainChart.getHeight() - 16 + offsetY;
							ex = lineCoordinate(line, y_bottom, true);
						}
						if (y_total < 0) {
							sx = lineCoordinate(line, 0, true);
							y_total = 0;
						}
					}

					if (activePoint == null && selectedLine2 == null
							&& TabFragment.chartFullScreen
							&& !TaChartFragment.actionMode
									.equals(HighLowMode.System_Support)) {

						float x = TaChartFragment.getSizeWidth() * 2 + sx;
						float y = lineCoordinate(line, x, false);
						m1 = host.mainChart.new HighLowMarker();
						m1.updateWithScale(x, y,
								TaChartFragment.getSizeWidth(), -1,
								lines.indexOf(line), line.isLocked(), line.getStartBar(),
								pixelsToValueDelta(y_total));

						x = ex - TaChartFragment.getSizeWidth() * 2;
						y = lineCoordinate(line, x, false);
						m2 = host.mainChart.new HighLowMarker();
						m2.updateWithScale(x, y, TaChartFragment.getSizeWidth(),
								-1, lines.indexOf(line), line.isLocked(),
								line.getEndBar(), pixelsToValueDelta(y_bottom));

						marker_list.add(m1);
						marker_list.add(m2);
					}

					line.setStartIndex((int) sx);
					line.setEndIndex((int) y_total);
					line.setStepCount((int) ex);
					line.setLevel((int) y_bottom);
				}
				if (Quadetec.isTrendProduct() && !TabFragment.chartFullScreen) {
					linePaint.setColor(defaultColor);
				} else {
					linePaint.setColor(line.getColor());
				}
				if (TabFragment.chartFullScreen) {
					linePaint.setColor(goldColor);
					linePaint.setStrokeWidth(5);
				}
				if (line.isFilled()) {

					dashPaint.setStrokeWidth(5);
					dashPaint.setColor(goldColor);
					DashPathEffect dashNew = new DashPathEffect(new float[] {
							8, 6, 8, 6 }, 1);

					drawStyledLine(line.getStartIndex(), line.getEndIndex(),
							line.getStepCount(), line.getLevel(), canvas, dashNew);
				} else {
					canvas.drawLine(line.getStartIndex(), line.getEndIndex(),
							line.getStepCount(), line.getLevel(), linePaint);
				}
				if (line.subLine != null) {
					// A parallel whose main line is within 6 pixels of horizontal is drawn from
					// its stored coordinates without being recomputed.
					if (Math.abs(line.getEndIndex() - line.getLevel()) < 6) {
						if (line.subLine == null) {
							line.subLine = new ChartLine();
						}
						if (line.subLine != null) {
							if (Quadetec.isTrendProduct()
									&& !TabFragment.chartFullScreen) {
								linePaint.setColor(defaultColor);
							} else {
								linePaint.setColor(line.subLine.getColor());
							}
							if (TabFragment.chartFullScreen) {
								linePaint.setColor(goldColor);
								linePaint.setStrokeWidth(5);
							}
							if (line.isFilled()) {
								linePaint.setStrokeWidth(5);
								linePaint.setColor(goldColor);
								canvas.drawLine(line.subLine.getStartIndex(),
										line.subLine.getEndIndex(),
										line.subLine.getStepCount(),
										line.subLine.getLevel(), linePaint);
							} else {
								canvas.drawLine(line.subLine.getStartIndex(),
										line.subLine.getEndIndex(),
										line.subLine.getStepCount(),
										line.subLine.getLevel(), linePaint);
							}
						}
					} else {

						if (forceRedraw || !inRange) {
							// Shifted by the offset last computed for the main line, so the anchor
							// bar follows the same scroll.
							line.setPointIndex(line.getPointIndex() - index_offset);
						}

						float sx;
						float ex;
						// When both indexes are zero, the parallel is anchored at pointIndex and
						// the getSlope price. It spans y_total to y_bottom as left by the main
						// line above. Otherwise it is rebuilt from its own bars like the main
						// line.
						if (line.subLine.getColumnIndex() == 0
								&& line.subLine.getRowIndex() == 0) {

							line.subLine.setStartIndex((int) barXForIndex(line.getPointIndex()
									- indexOffset));
							line.subLine.setEndIndex((int) yForValue(
									line.getPointIndex() - indexOffset, line.getSlope()));

							sx = lineCoordinate(line, y_total,
									line.subLine.getStartIndex(),
									line.subLine.getEndIndex());
							ex = lineCoordinate(line, y_bottom,
									line.subLine.getStartIndex(),
									line.subLine.getEndIndex());
						} else {
							line.subLine.setRowIndex(mlist_temp.size());
							line.subLine.setColumnIndex(mlist_temp
									.indexOf(host.mainChart.getMlist().get(0)));
							index_offset = host.mainChart.getIndexOffset(
									line.subLine.getStartBar(), line.subLine.getZIndex());
							line.subLine.setStartBar(line.subLine.getStartBar()
									- index_offset);
							line.subLine.setEndBar(line.subLine.getEndBar()
									- index_offset);
							line.subLine.setStartIndex((int) barXForIndex(line.subLine.getStartBar()
									- indexOffset));
							line.subLine.setEndIndex((int) yForValue(
									line.subLine.getStartBar() - indexOffset,
									line.subLine.getStartPrice()));
							line.subLine.setStepCount((int) (barXForIndex(line.subLine.getEndBar()
									- indexOffset)));
							line.subLine.setLevel((int) yForValue(
									line.subLine.getEndBar() - indexOffset,
									line.subLine.getEndPrice()));
							if (line.subLine.getStartBar() < line.subLine.getEndBar()) {

								sx = barXForIndex(line.subLine.getColumnIndex()
										- indexOffset);
								ex = barXForIndex(line.subLine.getRowIndex()
										- indexOffset);
								y_total = lineCoordinate(line.subLine,
										barXForIndex(line.subLine.getColumnIndex()
												- indexOffset), false);
								y_bottom = lineCoordinate(line.subLine,
										barXForIndex(line.subLine.getRowIndex()
												- indexOffset), false);
							} else {

								sx = barXForIndex(line.subLine.getRowIndex()
										- indexOffset);
								ex = barXForIndex(line.subLine.getColumnIndex()
										- indexOffset);
								y_total = lineCoordinate(line.subLine,
										barXForIndex(line.subLine.getRowIndex()
												- indexOffset), false);
								y_bottom = lineCoordinate(line.subLine,
										barXForIndex(line.subLine.getColumnIndex()
												- indexOffset), false);
							}

							if (y_total > y_bottom) {
								if (y_total > (host.mainChart.getHeight() - 16 + offsetY)) {
									y_total = host.mainChart.getHeight() - 16
											+ offsetY;
									sx = lineCoordinate(line.subLine, y_total, true);
								}
								if (y_bottom < 0) {
									ex = lineCoordinate(line.subLine, 0, true);
									y_bottom = 0;
								}
							} else {
								if (y_bottom > (host.mainChart.getHeight() - 16 + offsetY)) {
									y_bottom = host.mainChart.getHeight() - 16
											+ offsetY;
									ex = lineCoordinate(line.subLine, y_bottom, true);
								}
								if (y_total < 0) {
									sx = lineCoordinate(line.subLine, 0, true);
									y_total = 0;
								}
							}

							if (activePoint == null && selectedLine2 == null
									&& TabFragment.chartFullScreen
									&& !TaChartFragment.actionMode
											.equals(HighLowMode.System_Support)) {
								Log.e("jdoe", "RestCircle");

								float x = TaChartFragment.getSizeWidth() * 2
										+ sx;
								float y = lineCoordinate(line.subLine, x, false);
								m1 = host.mainChart.new HighLowMarker();
								m1.updateWithScale(x, y,
										TaChartFragment.getSizeWidth(), -1,
										lines.indexOf(line),
										line.subLine.isLocked(),
										line.subLine.getStartBar(),
										pixelsToValueDelta(y_total));

								x = ex - TaChartFragment.getSizeWidth() * 2;
								y = lineCoordinate(line.subLine, x, false);
								m2 = host.mainChart.new HighLowMarker();
								m2.updateWithScale(x, y,
										TaChartFragment.getSizeWidth(), -1,
										lines.indexOf(line),
										line.subLine.isLocked(),
										line.subLine.getEndBar(),
										pixelsToValueDelta(y_bottom));

								marker_list.add(m1);
								marker_list.add(m2);
							}

							line.subLine.setStartIndex((int) sx);
							line.subLine.setEndIndex((int) y_total);
							line.subLine.setStepCount((int) ex);
							line.subLine.setLevel((int) y_bottom);

						}

						// A vertical main line keeps its parallel vertical as well
						if (line.getStartIndex() == line.getStepCount()
								&& line.getEndIndex() != line.getLevel()) {
							line.subLine.setStartIndex((int) barXForIndex(line.getPointIndex()
									- indexOffset));
							line.subLine.setEndIndex((int) y_total);
							line.subLine.setStepCount((int) barXForIndex(line.getPointIndex()
									- indexOffset));
							line.subLine.setLevel((int) y_bottom);
						} else {
							line.subLine.setStartIndex((int) sx);
							line.subLine.setEndIndex((int) y_total);
							line.subLine.setStepCount((int) ex);
							line.subLine.setLevel((int) y_bottom);
						}

						if (line.subLine != null) {

							if (Quadetec.isTrendProduct()
									&& !TabFragment.chartFullScreen) {
								linePaint.setColor(defaultColor);
							} else {
								linePaint.setColor(line.subLine.getColor());
							}
							if (TabFragment.chartFullScreen) {
								linePaint.setStrokeWidth(5);
								linePaint.setColor(goldColor);
							}

							if (line.isFilled()) {
								dashPaint.setStrokeWidth(5);
								dashPaint.setColor(goldColor);
								DashPathEffect dashNew = new DashPathEffect(
										new float[] { 8, 6, 8, 6 }, 1);

								drawStyledLine(line.subLine.getStartIndex(),
										line.subLine.getEndIndex(),
										line.subLine.getStepCount(),
										line.subLine.getLevel(), canvas, dashNew);

							} else {
								canvas.drawLine(line.subLine.getStartIndex(),
										line.subLine.getEndIndex(),
										line.subLine.getStepCount(),
										line.subLine.getLevel(), linePaint);
							}

						}
					}
				}
				break;
			case Gold_Segment:
				// Both horizontals span the full width, and bar 0 is used for the price-to-y
				// conversion.
				line.setStartIndex(0);
				line.setEndIndex((int) yForValue(0, line.getStartPrice()));
				line.setStepCount(getWidth());
				line.setLevel((int) yForValue(0, line.getStartPrice()));

				linePaint.setColor(line.getColor());
				canvas.drawLine(line.getStartIndex(), line.getEndIndex(), line.getStepCount(),
						line.getLevel(), linePaint);

				if (line.subLine == null) {
					line.subLine = new ChartLine();
				}

				line.subLine.setStartIndex(0);
				line.subLine.setEndIndex((int) yForValue(0, line.getSlope()));
				line.subLine.setStepCount(getWidth());
				line.subLine.setLevel((int) yForValue(0, line.getSlope()));

				if (line.subLine != null) {
					linePaint.setColor(line.subLine.getColor());
					canvas.drawLine(line.subLine.getStartIndex(),
							line.subLine.getEndIndex(), line.subLine.getStepCount(),
							line.subLine.getLevel(), linePaint);

					if (line.isEnabled()) {
						int diff = line.subLine.getEndIndex() - line.getEndIndex();
						// Levels at 38.2%, 50% and 61.8% of the pixel gap between the two
						// horizontals, truncated to int. Example: lines at y 100 and 300 give
						// levels at 176, 200 and 223.
						setLineBounds(line.subLines[0], 0, (int) (line.getEndIndex() + (0.382f * diff)), getWidth(),
								(int) (line.getEndIndex() + (0.382f * diff)));
						setLineBounds(line.subLines[1], 0, (int) (line.getEndIndex() + (0.5f * diff)), getWidth(),
								(int) (line.getEndIndex() + (0.5f * diff)));
						setLineBounds(line.subLines[2], 0, (int) (line.getEndIndex() + (diff * 0.618f)), getWidth(),
								(int) (line.getEndIndex() + (diff * 0.618f)));
						linePaint.setColor(line.subLines[0].getColor());
						canvas.drawLine(line.subLines[0].getStartIndex(), line.subLines[0].getEndIndex(), line.subLines[0].getStepCount(),
								line.subLines[0].getLevel(), linePaint);
						linePaint.setColor(line.subLines[1].getColor());
						canvas.drawLine(line.subLines[1].getStartIndex(), line.subLines[1].getEndIndex(), line.subLines[1].getStepCount(),
								line.subLines[1].getLevel(), linePaint);
						linePaint.setColor(line.subLines[2].getColor());
						canvas.drawLine(line.subLines[2].getStartIndex(), line.subLines[2].getEndIndex(), line.subLines[2].getStepCount(),
								line.subLines[2].getLevel(), linePaint);
					}
				}
				break;
			case GannAngle_Line:
				if (forceRedraw || !inRange) {

					index_offset = host.mainChart.getIndexOffset(
							line.getStartBar(), line.getZIndex());
					line.setStartBar(line.getStartBar() - index_offset);
					line.setEndBar(line.getEndBar() - index_offset);
					line.setStartIndex((int) barXForIndex(line.getStartBar()
							- indexOffset));
					line.setEndIndex((int) yForValue(line.getStartBar() - indexOffset,
							line.getStartPrice()));
					line.setStepCount((int) barXForIndex(line.getEndBar()
							- indexOffset));
					line.setLevel((int) yForValue(line.getEndBar() - indexOffset,
							line.getEndPrice()));

					float y = timeAtY(line, y_total);
					setLineBounds(line, line.getStartIndex(), line.getEndIndex(), (int) y,
							(int) y_total);
					// stepCount was just rewritten by the call above, so x is the span from the
					// start to where the line meets y_total, not to the original end bar.
					float x = line.getStepCount() - line.getStartIndex();

					y = line.getEndIndex() - lineCoordinate(line, getWidth(), false);
					float z = lineCoordinate(line, getWidth(), false);

					if (line.subLines[0] == null) {
						initSubLines(line);
					}

					// The first three angles run from the start point to the top edge and reach it
					// a quarter, a third and a half of the way along x.
					setLineBounds(line.subLines[0], line.getStartIndex(),
							line.getEndIndex(), (int) (line.getStartIndex() + (x / 4)), 0);

					setLineBounds(line.subLines[1], line.getStartIndex(),
							line.getEndIndex(), (int) (line.getStartIndex() + (x / 3)), 0);

					setLineBounds(line.subLines[2], line.getStartIndex(),
							line.getEndIndex(), (int) (line.getStartIndex() + (x / 2)), 0);

					// zz always equals the start y, because y was defined as endIndex minus z. The
					// three right-edge angles end y/4, y/3 and y/2 short of it. Example: start y
					// 400 and line height 100 at the right edge give y 300 and ends at 325, 300
					// and 250.
					float zz = z + y;

					setLineBounds(line.subLines[3], line.getStartIndex(),
							line.getEndIndex(), getWidth(), (int) (zz - (y / 4)));

					setLineBounds(line.subLines[4], line.getStartIndex(),
							line.getEndIndex(), getWidth(), (int) (zz - (y / 3)));

					setLineBounds(line.subLines[5], line.getStartIndex(),
							line.getEndIndex(), getWidth(), (int) (zz - (y / 2)));
				}

				// The base and all six angles are drawn on every pass, including passes that skip
				// the rebuild.
				linePaint.setColor(line.getColor());
				canvas.drawLine(line.getStartIndex(), line.getEndIndex(), line.getStepCount(),
						line.getLevel(), linePaint);
				linePaint.setColor(line.subLines[0].getColor());
				canvas.drawLine(line.subLines[0].getStartIndex(),
						line.subLines[0].getEndIndex(), line.subLines[0].getStepCount(),
						line.subLines[0].getLevel(), linePaint);
				linePaint.setColor(line.subLines[1].getColor());
				canvas.drawLine(line.subLines[1].getStartIndex(),
						line.subLines[1].getEndIndex(), line.subLines[1].getStepCount(),
						line.subLines[1].getLevel(), linePaint);
				linePaint.setColor(line.subLines[2].getColor());
				canvas.drawLine(line.subLines[2].getStartIndex(),
						line.subLines[2].getEndIndex(), line.subLines[2].getStepCount(),
						line.subLines[2].getLevel(), linePaint);
				linePaint.setColor(line.subLines[3].getColor());
				canvas.drawLine(line.subLines[3].getStartIndex(),
						line.subLines[3].getEndIndex(), line.subLines[3].getStepCount(),
						line.subLines[3].getLevel(), linePaint);
				linePaint.setColor(line.subLines[4].getColor());
				canvas.drawLine(line.subLines[4].getStartIndex(),
						line.subLines[4].getEndIndex(), line.subLines[4].getStepCount(),
						line.subLines[4].getLevel(), linePaint);
				linePaint.setColor(line.subLines[5].getColor());
				canvas.drawLine(line.subLines[5].getStartIndex(),
						line.subLines[5].getEndIndex(), line.subLines[5].getStepCount(),
						line.subLines[5].getLevel(), linePaint);
				break;
			case Gold_Fan: {
				index_offset = host.mainChart.getIndexOffset(
						line.getStartBar(), line.getZIndex());
				line.setStartBar(line.getStartBar() - index_offset);
				line.setEndBar(line.getEndBar() - index_offset);
				line.setStartIndex((int) barXForIndex(line.getStartBar()
						- indexOffset));
				line.setEndIndex((int) yForValue(line.getStartBar() - indexOffset,
						line.getStartPrice()));
				line.setStepCount((int) barXForIndex(line.getEndBar() - indexOffset));
				line.setLevel((int) yForValue(line.getEndBar() - indexOffset,
						line.getEndPrice()));

				// Vertical pixel span of the base line. Example: start y 400 and end y 100 give
				// 300, and the fan ends at 214, 250 and 285 before extension.
				float y = line.getEndIndex() - line.getLevel();

				if (line.subLines[0] == null) {
					initSubLines(line);
				}

				setLineBounds(line.subLines[0], line.getStartIndex(),
						line.getEndIndex(), line.getStepCount(),
						(int) (line.getLevel() + 0.382 * y));
				setLineBounds(line.subLines[1], line.getStartIndex(),
						line.getEndIndex(), line.getStepCount(),
						(int) (line.getLevel() + 0.5 * y));
				setLineBounds(line.subLines[2], line.getStartIndex(),
						line.getEndIndex(), line.getStepCount(),
						(int) (line.getLevel() + 0.618 * y));

				// If the start is not below the end on screen, the fan is extended to the bottom
				// edge instead of the top.
				if (line.endIndex <= line.level) {
					y_total = y_bottom;
				}
				float sy = lineCoordinate(line.subLines[0], y_total, true);
				setLineBounds(line.subLines[0], line.getStartIndex(),
						line.getEndIndex(), (int) sy, (int) y_total);
				sy = lineCoordinate(line.subLines[1], y_total, true);
				setLineBounds(line.subLines[1], line.getStartIndex(),
						line.getEndIndex(), (int) sy, (int) y_total);
				sy = lineCoordinate(line.subLines[2], y_total, true);
				setLineBounds(line.subLines[2], line.getStartIndex(),
						line.getEndIndex(), (int) sy, (int) y_total);

				linePaint.setColor(line.getColor());
				drawDashedLine(line.getStartIndex(), line.getEndIndex(), line.getStepCount(),
						line.getLevel(), canvas);

				if (line.isEnabled()) {

					linePaint.setColor(line.subLines[0].getColor());
					canvas.drawLine(line.subLines[0].getStartIndex(),
							line.subLines[0].getEndIndex(),
							line.subLines[0].getStepCount(), line.subLines[0].getLevel(),
							linePaint);
					linePaint.setColor(line.subLines[1].getColor());
					canvas.drawLine(line.subLines[1].getStartIndex(),
							line.subLines[1].getEndIndex(),
							line.subLines[1].getStepCount(), line.subLines[1].getLevel(),
							linePaint);
					linePaint.setColor(line.subLines[2].getColor());
					canvas.drawLine(line.subLines[2].getStartIndex(),
							line.subLines[2].getEndIndex(),
							line.subLines[2].getStepCount(), line.subLines[2].getLevel(),
							linePaint);
				}
				break;
			}

			case Speed_Line:

				if (forceRedraw || !inRange) {
					index_offset = host.mainChart.getIndexOffset(line.getStartBar(), line.getZIndex());
					line.setStartBar(line.getStartBar() - index_offset);
					line.setEndBar(line.getEndBar() - index_offset);
					line.setStartIndex((int) barXForIndex(line.getStartBar() - indexOffset));
					line.setEndIndex((int) yForValue(line.getStartBar() - indexOffset, line.getStartPrice()));
					line.setStepCount((int) barXForIndex(line.getEndBar() - indexOffset));
					line.setLevel((int) yForValue(line.getEndBar() - indexOffset, line.getEndPrice()));

					// Both indexes are int, so the third is truncated before it becomes a float.
					// Example: start y 400 and end y 100 give w 100 and speed lines ending at 200
					// and 300.
					float w = (line.getEndIndex() - line.getLevel()) / 3;

					if (line.subLines[0] == null) {
						initSubLines(line);
					}

					setLineBounds(line.subLines[0], line.getStartIndex(), line.getEndIndex(), line.getStepCount(), (int) (line.getLevel() + w));
					setLineBounds(line.subLines[1], line.getStartIndex(), line.getEndIndex(), line.getStepCount(), (int) (line.getLevel() + (w * 2)));

					// If the end is higher on screen than the start, all three lines are extended
					// to the top edge instead of the bottom.
					if (line.endIndex > line.level) {
						y_bottom = y_total;
					}

					float sy = lineCoordinate(line, y_bottom, true);
					setLineBounds(line, line.getStartIndex(), line.getEndIndex(), (int) sy, (int) y_bottom);
					sy = lineCoordinate(line.subLines[0], y_bottom, true);
					setLineBounds(line.subLines[0], line.getStartIndex(), line.getEndIndex(), (int) sy, (int) y_bottom);
					sy = lineCoordinate(line.subLines[1], y_bottom, true);
					setLineBounds(line.subLines[1], line.getStartIndex(), line.getEndIndex(), (int) sy, (int) y_bottom);
				}

				linePaint.setColor(line.getColor());
				canvas.drawLine(line.getStartIndex(), line.getEndIndex(), line.getStepCount(), line.getLevel(), linePaint);
				if (line.isEnabled()) {
					linePaint.setColor(line.subLines[0].getColor());
					canvas.drawLine(line.subLines[0].getStartIndex(), line.subLines[0].getEndIndex(), line.subLines[0].getStepCount(),
							line.subLines[0].getLevel(), linePaint);
					linePaint.setColor(line.subLines[1].getColor());
					canvas.drawLine(line.subLines[1].getStartIndex(), line.subLines[1].getEndIndex(), line.subLines[1].getStepCount(),
							line.subLines[1].getLevel(), linePaint);
				}
				break;
			case Gold_Arc: {
				index_offset = host.mainChart.getIndexOffset(
						line.getStartBar(), line.getZIndex());
				line.setStartBar(line.getStartBar() - index_offset);
				line.setEndBar(line.getEndBar() - index_offset);
				line.setStartIndex((int) barXForIndex(line.getStartBar()
						- indexOffset));
				line.setEndIndex((int) yForValue(line.getStartBar() - indexOffset,
						line.getStartPrice()));
				line.setStepCount((int) barXForIndex(line.getEndBar() - indexOffset));
				line.setLevel((int) yForValue(line.getEndBar() - indexOffset,
						line.getEndPrice()));

				// The three arcs are rebuilt on every draw.
				line.handles[0] = new ArcLevel();
				line.handles[1] = new ArcLevel();
				line.handles[2] = new ArcLevel();

				// Android angles run clockwise from 3 o'clock. Start 0 with a 180 sweep draws the
				// lower half and start 180 the upper half, so the arcs open toward the start
				// point.
				float start_angle = line.getEndIndex() > line.getLevel() ? 0 : 180;
				// The radius base is the pixel distance between the two ends. Example: dx 300 and
				// dy 400 give 500, so the radii are 191, 250 and 309.
				float x = (float) Math.sqrt(Math.pow((line.getStepCount()
						- line.getStartIndex()), 2.0)
						+ Math.pow((line.getLevel() - line.getEndIndex()), 2.0));

				RectF rect1 = new RectF();
				RectF rect2 = new RectF();
				RectF rect3 = new RectF();

				// Arcs are centred on the end point, with radii at the golden ratios
				rect1.set((float) (line.getStepCount() - (x * 0.382)), (float) (line.getLevel() - (x * 0.382)),
						(float) (line.getStepCount() + (x * 0.382)), (float) (line.getLevel() + (x * 0.382)));
				setDrawParams(line.handles[0], rect1, start_angle, 180, false);

				rect2.set((float) (line.getStepCount() - (x * 0.5)), (float) (line.getLevel() - (x * 0.5)),
						(float) (line.getStepCount() + (x * 0.5)), (float) (line.getLevel() + (x * 0.5)));
				setDrawParams(line.handles[1], rect2, start_angle, 180, false);

				rect3.set((float) (line.getStepCount() - (x * 0.618)), (float) (line.getLevel() - (x * 0.618)),
						(float) (line.getStepCount() + (x * 0.618)), (float) (line.getLevel() + (x * 0.618)));
				setDrawParams(line.handles[2], rect3, start_angle, 180, false);

				linePaint.setColor(line.getColor());
				drawDashedLine(line.getStartIndex(), line.getEndIndex(), line.getStepCount(), line.getLevel(), canvas);

				if (line.isEnabled()) {
					linePaint.setColor(line.handles[0].getColor());
					// isVisible is passed as drawArc's useCenter, and getBottom as the sweep
					// angle.
					canvas.drawArc(line.handles[0].getBounds(), line.handles[0].getStartAngle(),
							line.handles[0].getBottom(), line.handles[0].isVisible(), linePaint);
					linePaint.setColor(line.handles[1].getColor());
					canvas.drawArc(line.handles[1].getBounds(), line.handles[1].getStartAngle(),
							line.handles[1].getBottom(), line.handles[1].isVisible(), linePaint);
					linePaint.setColor(line.handles[2].getColor());
					canvas.drawArc(line.handles[2].getBounds(), line.handles[2].getStartAngle(),
							line.handles[2].getBottom(), line.handles[2].isVisible(), linePaint);
				}
				break;
			}
			case Fibonacci_Turn:
				index_offset = host.mainChart.getIndexOffset(
						line.getStartBar(), line.getZIndex());
				line.setStartBar(line.getStartBar() - index_offset);
				line.setEndBar(line.getEndBar() - index_offset);
				line.setStartIndex((int) barXForIndex(line.getStartBar()
						- indexOffset));
				// The base is a vertical at the start bar that spans the full drawable height.
				line.setStepCount((int) barXForIndex(line.getStartBar()
						- indexOffset));
				line.setEndIndex((int) y_total);
				line.setLevel((int) y_bottom);

				if (line.isEnabled()) {

					// One vertical line at each Fibonacci bar count from the start bar
					for (int i = 1; (line.getStartBar() - indexOffset + fibonacci(i) - 1) <= TaChartFragment.firstVisibleIndex; i++) {
						// The number of lines depends only on how far firstVisibleIndex lies past
						// the start bar, so subLines needs a slot for every step. Each slot gets a
						// new ChartLine on every draw.
						line.subLines[i - 1] = new ChartLine();
						int barIndex = line.getStartBar() - indexOffset
								+ fibonacci(i) - 1;
						setLineBounds(line.subLines[i - 1],
								(int) barXForIndex(barIndex),
								line.getEndIndex(),
								(int) barXForIndex(barIndex),
								line.getLevel());
						linePaint.setColor(line.subLines[i - 1].getColor());
						canvas.drawLine(line.subLines[i - 1].getStartIndex(),
								line.subLines[i - 1].getEndIndex(),
								line.subLines[i - 1].getStepCount(),
								line.subLines[i - 1].getLevel(), linePaint);
					}

				} else {
					linePaint.setColor(line.getColor());
					canvas.drawLine(line.getStartIndex(), line.getEndIndex(),
							line.getStepCount(), line.getLevel(), linePaint);
				}
				break;
			case Square:
				linePaint.setColor(line.getColor());
				// The corners are sorted so that left is less than right and top less than bottom.
				if (line.getStartIndex() > line.getStepCount()) {
					if (line.getEndIndex() > line.getLevel()) {
						canvas.drawRect(line.getStepCount(), line.getLevel(),
								line.getStartIndex(), line.getEndIndex(), linePaint);
					} else {
						canvas.drawRect(line.getStepCount(), line.getEndIndex(),
								line.getStartIndex(), line.getLevel(), linePaint);

					}
				} else {
					if (line.getEndIndex() > line.getLevel()) {
						canvas.drawRect(line.getStartIndex(), line.getLevel(),
								line.getStepCount(), line.getEndIndex(), linePaint);
					} else {
						canvas.drawRect(line.getStartIndex(), line.getEndIndex(),
								line.getStepCount(), line.getLevel(), linePaint);
					}
				}
				break;
			case TrendPower_Line:
				if (line.isActive()) {
					index_offset = host.mainChart.getIndexOffset(
							line.getStartBar(), line.getZIndex());
					line.setStartBar(line.getStartBar() - index_offset);
					line.setEndBar(line.getEndBar() - index_offset);

					line.setStartIndex((int) barXForIndex(line.getStartBar()
							- indexOffset));
					line.setEndIndex((int) yForValue(line.getStartBar() - indexOffset,
							line.getStartPrice()));
					line.setStepCount((int) barXForIndex(line.getEndBar()
							- indexOffset));
					line.setLevel((int) yForValue(line.getEndBar() - indexOffset,
							line.getEndPrice()));

					float sx;
					float ex;
					// When both indexes are zero, the line is extended across the whole drawable
					// height.
					if (line.getColumnIndex() == 0 && line.getRowIndex() == 0) {
						sx = lineCoordinate(line, y_total, true);
						ex = lineCoordinate(line, y_bottom, true);
					} else {
						// Column and row are bar numbers here and shift with the scroll.
						line.setRowIndex(line.getRowIndex() - index_offset);
						line.setColumnIndex(line.getColumnIndex() - index_offset);
						if (line.getEndIndex() == line.getLevel() && line.isFilled()
								&& TabFragment.chartFullScreen) {
							// This break leaves the switch, not the for loop. A horizontal dashed
							// line in full screen is not drawn in this pass, and the loop moves on
							// to the next line.
							break;
						}

						if (line.getColumnIndex() < line.getRowIndex()) {
							sx = barXForIndex(line.getColumnIndex()
									- indexOffset);
							int r = 0;

							// A solid line whose end bar lies past the chart's start index stops
							// there. Dashed lines and all others run to the last data bar.
							if (!line.isFilled()
									&& line.getRowIndex() > host.mainChart
											.getStartIndex()) {

								r = line.getRowIndex();
							} else {
								r = mlist_temp.size();
							}
							ex = barXForIndex(r - indexOffset);

							y_total = lineCoordinate(
									line,
									barXForIndex(line.getColumnIndex()
											- indexOffset), false);
							y_bottom = lineCoordinate(line,
									barXForIndex(r - indexOffset), false);
						} else {
							sx = barXForIndex(line.getRowIndex() - indexOffset);

							int r = 0;
							if (!line.isFilled()
									&& line.getColumnIndex() > host.mainChart
											.getStartIndex()) {

								r = line.getColumnIndex();
							} else {
								r = mlist_temp.size();
							}

							ex = barXForIndex(r - indexOffset);

							y_total = lineCoordinate(line,
									barXForIndex(line.getRowIndex()
											- indexOffset), false);
							y_bottom = lineCoordinate(line,
									barXForIndex(r - indexOffset), false);
						}
					}

					// An overly long dashed line is redrawn across the visible data only
					if (line.isFilled() && Math.abs(sx - ex) > 2500) {
						sx = barXForIndex(mlist_temp.indexOf(host.mainChart
								.getMlist().get(0)) - indexOffset);
						ex = barXForIndex(mlist_temp.size() - indexOffset);
						y_total = lineCoordinate(line, sx, false);
						y_bottom = lineCoordinate(line, ex, false);
					}
					line.setStartIndex((int) sx);
					line.setEndIndex((int) y_total);
					line.setStepCount((int) ex);
					line.setLevel((int) y_bottom);

					linePaint.setStrokeWidth(5);

					// A line stored in Color.WHITE or Color.BLACK is drawn in the color for the
					// current TabFragment.dayNightFlag, which is read here at draw time rather
					// than taken from the class-load defaultColor.
					if (line.getColor() != Color.WHITE && line.getColor() != Color.BLACK) {
						linePaint.setColor(line.getColor());
					} else {
						if (TabFragment.dayNightFlag) {
							linePaint.setColor(Color.WHITE);
						} else {
							linePaint.setColor(Color.BLACK);
						}
					}

					// dashPaint takes the stored color unchanged, so a dashed line keeps pure
					// white or black where a solid line would be recolored.
					dashPaint.setColor(line.getColor());

					if (line.isFilled()) {
						dashPaint.setStrokeWidth(5);
						DashPathEffect dashNew = new DashPathEffect(
								new float[] { 8, 6, 8, 6 }, 1);
						drawStyledLine(line.getStartIndex(), line.getEndIndex(),
								line.getStepCount(), line.getLevel(), canvas, dashNew);

					} else {
						canvas.drawLine(line.getStartIndex(), line.getEndIndex(),
								line.getStepCount(), line.getLevel(), linePaint);
					}
				}
				break;

			}

		}

		if (TabFragment.chartFullScreen) {
			if (marker_list.size() > 0) {
				// anchorList is replaced only when this pass built new handles. Otherwise the
				// previous handles are drawn again.
				anchorList = new ArrayList<HighLowMarker>(marker_list);
			}
			for (HighLowMarker highLowMarker : anchorList) {
				paint.setColor(highLowMarker.getColor2());
				float x = barXForIndex(highLowMarker.getIndex() - indexOffset);
				float mYpos = yForValue(
						highLowMarker.getIndex() - indexOffset,
						highLowMarker.getScale());

				if (mYpos <= 0) {
					mYpos = TaChartFragment.getSizeWidth();
				} else if (mYpos >= (host.mainChart.getHeight() - 16 + offsetY)) {
					mYpos = host.mainChart.getHeight() - 16 + offsetY
							- TaChartFragment.getSizeWidth();
				}

				if (x <= 0) {
					x = TaChartFragment.getSizeWidth();
				} else if ((x + highLowMarker.getRadius()) >= getWidth()) {
					x = (float) getWidth() - TaChartFragment.getSizeWidth();
				}
				// The circles are drawn at each marker's own stored position.
				canvas.drawCircle(highLowMarker.getXPos(),
						highLowMarker.getYPos(), highLowMarker.getRadius(),
						paint);
				canvas.drawCircle(highLowMarker.getXPos(),
						highLowMarker.getYPos(), highLowMarker.getRadius(),
						fillPaint);
			}
		}
	}

	public static MotionEvent touchEvent = null;

	/**
	 * Touch points are converted to bar indices and values, then the line is stretched over the
	 * full chart height. These coordinates use xForIndex without indexOffset and are replaced on
	 * the next draw pass.
	 */
	public void addTrendLine(float startX, float endX, float startY, float endY) {
		// Extra height of the value bar shown in period 6
		float androidtoolbar = 0;
		if(TrendLineView.defaultPeriod == 6)
			androidtoolbar = host.getResources().getDimension(AppResources.DimenRes.tachart_value_height);
		float top,bottom,s,e;
		top = 0 + androidtoolbar;
		bottom = host.mainChart.getHeight() - 16 + androidtoolbar;
		ChartLine line = new ChartLine();
		host.updateLastTouchIndex();
		// A zero height only requests a relayout; the line is still built.
		if (getHeight() == 0) {
			host.mainChart.requestLayout();
		}

		int xIndex1 = nearestIndexAtX(startX);
		float yFiboVal1 = pixelsToValueDelta(startY);
		int xIndex2 = nearestIndexAtX(endX);
		float yFiboVal2 = pixelsToValueDelta(endY);

		line.setStartBar(xIndex1);
		line.setZIndex(xIndex1);
		line.setStartPrice(yFiboVal1);

		line.setEndBar(xIndex2);
		line.setEndPrice(yFiboVal2);

		line.setLineType(LineType.Trend_Line);

		line.setStartIndex ((int) xForIndex(line.getStartBar()));
		line.setEndIndex ((int) yForValue(line.getStartBar(), line.getStartPrice()));
		line.setStepCount((int) xForIndex(line.getEndBar()));
		line.setLevel((int) yForValue(line.getEndBar(), line.getEndPrice()));

		s = lineCoordinate(line, top, true);
		e = lineCoordinate(line, bottom, true);

		line.setStartIndex((int) s);
		line.setEndIndex((int) top);
		line.setStepCount((int) e);
		line.setLevel((int) bottom);
		line.setColor(defaultColor);

		// At most 10 lines are kept. Further lines are dropped silently, but the view still
		// refreshes.
		if (lines.size() < 10) {
			lines.add(line);
		}

		refresh();
	}

    /**
     * Computes the trend line for recommendAction 0 to 3 from the vertex lists. In full-screen
     * mode it also computes two parallel side lines. host must be set before this is called.
     * barlist is not null-checked and must hold at least one bar. lastRecordList needs an entry
     * for every vertex index used.
     */
    public void computeTrendLines(int recommendAction, List<Float> valueList, List<Float> valueDeltaList,
                                  List<Integer> lastRecordList,
                                  List<QuoteCache.PriceBar> barlist) {
        float dayHeightCoe;
        if (TrendLineView.defaultPeriod == 6) {
            dayHeightCoe = host.getResources().getDimension(com.quadetec.android.q98.R.dimen.tachart_value_height);
        } else {
            dayHeightCoe = 0f;
        }
        float rightOffsetPx = dayHeightCoe + 0f;
        // The band runs from the offset down to 16 px above the chart's bottom edge. A 400 px
        // chart with chartMode other than 6 gives 0 to 384; with chartMode 6 and a 40 px dimension
        // it gives 40 to 424.
        float rightLimitPx = host.mainChart.getHeight() - 16 + dayHeightCoe;
        float barHeight = host.mainChart.getHeight() - 16;
        ChartLine trendLine = new ChartLine();
        ChartLine highPointLine = new ChartLine();
        ChartLine lowPointLine = new ChartLine();

        // Both maps are keyed by slope, so two vertex pairs with equal slope share one entry and
        // the pair visited last wins. TreeMap iteration then runs from the lowest slope to the
        // highest, which settles ties in the score below.
        Map<Float, Integer> slopeIndex = new TreeMap<Float, Integer>();
        Map<Float, Integer> slopeIndex2 = new TreeMap<Float, Integer>();

        float moreLowNum = 3f;
        float lowNum = -3f;
        float highNum;
        float moreHighNum;
        int highColor;
        int color;
        // Actions 0 and 2 shift the side lines by positive percentages and actions 1 and 3 by
        // negative ones. Any other action zeroes every offset and uses color 0.
        switch (recommendAction) {
        case 0:
        case 2:
            color = upColor;
            highNum = 10f;
            highColor = orchidColor;
            moreHighNum = 20f;
            moreLowNum = -3f;
            lowNum = 3f;
            break;
        case 1:
        case 3:
            color = downColor;
            highNum = -10f;
            highColor = blueColor;
            moreHighNum = -20f;
            break;
        default:
            color = 0;
            moreLowNum = 0f;
            lowNum = 0f;
            highNum = 0f;
            moreHighNum = 0f;
            highColor = 0;
            break;
        }
        // These statics are reset before the null and empty checks, so an early return still
        // clears values left over from a previous call.
        highValue = 0;
        lastStartValue = 0;
        lastEndValue = 0;
        if (valueList == null)
            return;
        if (valueDeltaList == null)
            return;
        if (lastRecordList == null)
            return;
        if (valueList.size() == 0)
            return;
        if (valueDeltaList.size() == 0)
            return;

        // updateLastIndex runs only after the inputs have passed the checks above.
        host.updateLastTouchIndex();

        int startIndex;
        int endIndex;
        switch (recommendAction) {
        case 0: {
            float startValue;
            float endValue;
            float highest;
            //in There is Only One Vertex
            if (valueList.size() == 1) {
                endIndex = 0;
                // With a single vertex, the line runs to bar 0 when the vertex sits past the
                // middle of barlist, otherwise to the last bar. The comparison uses integer
                // division: 9 bars gives 4, so a vertex at 5 goes to bar 0.
                if (lastRecordList.get(0) > barlist.size() / 2) {
                    startIndex = lastRecordList.get(0);
                    startValue = pixelsToValueDelta(valueDeltaList.get(0));
                    // The open is used only when the bar did not close above its open and
                    // closeBased is off; in every other case the close is used.
                    endValue = !(barlist.get(0).getClose() > barlist.get(0).getOpen())
                            && !TrendLineView.closeBased ? barlist.get(0).getOpen()
                            : barlist.get(0).getClose();
                } else {
                    startIndex = lastRecordList.get(0);
                    startValue = pixelsToValueDelta(valueDeltaList.get(0));
                    endIndex = barlist.size() - 1;
                    endValue = !(barlist.get(endIndex).getClose() > barlist.get(endIndex).getOpen())
                            && !TrendLineView.closeBased ? barlist.get(endIndex).getOpen()
                            : barlist.get(endIndex).getClose();
                }
                highest = Float.MIN_VALUE;
            } else {
                valueList.get(valueList.size() - 1);
                valueDeltaList.get(valueDeltaList.size() - 1);
                switch (calcMode) {
                case 0: {
                    float recentDelta = valueList.get(valueList.size() - 1);
                    float recentValue = valueDeltaList.get(valueDeltaList.size() - 1);
                    float sideDelta = valueList.get(1);
                    // calcMode 0 seeds the search with the slope magnitude from the last vertex to
                    // vertex 1. Equal x positions give Infinity, or NaN when the heights are also
                    // equal; the NaN checks below skip those.
                    highest = Math.abs(recentValue - valueDeltaList.get(1))
                            / Math.abs(recentDelta - sideDelta);
                    int sideIndex = 0;
                    boolean changed = false;

                    // The last vertex is left out because pairing it with itself is 0/0. The
                    // smallest ratio wins, which is the flattest line through the last vertex.
                    for (int i = 0; i < valueList.size() - 1; i++) {
                        float newRecentDelta = valueList.get(i);
                        float store = Math.abs(recentValue - valueDeltaList.get(i))
                                / Math.abs(recentDelta - newRecentDelta);

                        if (Float.isNaN(highest) && !Float.isNaN(store)) {
                            highest = store;
                            sideIndex = i;
                            changed = true;
                        }

                        if (store < highest && !Float.isNaN(store)) {
                            highest = store;
                            sideIndex = i;
                            changed = true;
                        }
                        // Once any vertex has replaced the seed, sideIndex keeps that choice;
                        // otherwise it ends on vertex 1, the seed.
                        if (!changed)
                            sideIndex = 1;
                    }

                    startIndex = lastRecordList.get(lastRecordList.size() - 1);
                    startValue = pixelsToValueDelta(recentValue);
                    trendLine.setStartDate(startIndex);
                    endIndex = lastRecordList.get(sideIndex);
                    endValue = pixelsToValueDelta(valueDeltaList.get(sideIndex));
                }
                    break;
                case 1: {
                    for (int i = 0; i < valueList.size() - 1; i++) {
                        float sideDelta = valueList.get(i);
                        float sideValue = pixelsToValueDelta(valueDeltaList.get(i));

                        for (int k = i + 1; k < valueList.size(); k++) {
                            float rightDelta = valueList.get(k);
                            float result = (pixelsToValueDelta(valueDeltaList.get(k)) - sideValue)
                                    / (rightDelta - sideDelta);
                            if (!Float.isNaN(result)) {
                                slopeIndex.put(result, i);
                                slopeIndex2.put(result, k);
                            }
                        }
                    }
                    // keep the slope whose line lies closest to the candle bodies
                    int rightIndex = 0;
                    int leftIndex = 0;
                    highest = Float.MIN_VALUE;
                    float record = 0;
                    // Each distinct slope is scored by summing, over every bar, the gap between
                    // the line and the top of that bar's body: the close on rising or flat bars,
                    // the open on falling ones. The lowest total wins. The line passes through the
                    // earlier vertex of the pair, with intercept draw1.
                    for (Map.Entry<Float, Integer> stack : slopeIndex.entrySet()) {
                        float stackSlope = stack.getKey();
                        int stackRShift = stack.getValue();
                        int stackLShift = slopeIndex2.get(stackSlope);

                        float start = valueList.get(stackRShift);
                        float startHeight = pixelsToValueDelta(valueDeltaList
                                .get(stackRShift));
                        float end = valueList.get(stackLShift);
                        float endHeight = pixelsToValueDelta(valueDeltaList
                                .get(stackLShift));

                        float draw1 = startHeight - start * stackSlope;

                        float draw = 0;
                        for (int i = 0; i < barlist.size(); i++) {
                            // This is i unless an equal bar occurs earlier in barlist. The x
                            // position is the index times the bar width.
                            float bufferY = barlist.indexOf(barlist.get(i))
                                    * TaChartFragment.getSizeWidth() * stackSlope + draw1;
                            float close = barlist.get(i).getClose();
                            float open = barlist.get(i).getOpen();
                            if (close >= open) {
                                draw += Math.abs(bufferY - close);
                            } else {
                                draw += Math.abs(bufferY - open);
                            }
                        }
                        // A record of 0 means no candidate has been scored yet. So even a
                        // candidate that scored exactly 0 is replaced by the next slope.
                        if (record == 0 || draw < record) {
                            highest = stackSlope; // rate
                            record = draw;
                            // The later vertex of the pair (k) becomes the start and the earlier
                            // one (i) becomes the end.
                            rightIndex = stackLShift;
                            leftIndex = stackRShift;
                        }
                    }
                    // If every pair slope was NaN, the map is empty and both ends fall on vertex
                    // 0.
                    startIndex = lastRecordList.get(rightIndex);
                    startValue = pixelsToValueDelta(valueDeltaList.get(rightIndex));
                    trendLine.setStartDate(startIndex);
                    endIndex = lastRecordList.get(leftIndex);
                    endValue = pixelsToValueDelta(valueDeltaList.get(leftIndex));
                }
                    break;
                default:
                    endIndex = 0;
                    endValue = 0;
                    startValue = 0;
                    startIndex = 0;
                    highest = Float.MIN_VALUE;
                    break;
                }
            }
            // Only calcMode 0 can leave highest as NaN, when every ratio was 0/0. In that case
            // nothing is added to lines and the full-screen side lines are not built.
            // Float.MIN_VALUE, used as the sentinel elsewhere, is positive and never NaN, so it
            // passes this check.
            if (Float.isNaN(highest))
                return;
            trendLine.setStartBar(startIndex);
            trendLine.setStartDate(host.mainChart.getItemValue(startIndex));
            trendLine.setStartPrice(startValue);
            trendLine.setEndBar(endIndex);
            trendLine.setEndPrice(endValue);

            trendLine.setLineType(LineType.TrendPower_Line);

            // lineCoordinate works from the pixel endpoints, so these four setters must run before
            // it is called.
            trendLine.setStartIndex((int) xForIndex(trendLine.getStartBar()));
            trendLine.setEndIndex((int) yForValue(trendLine.getStartBar(), trendLine.getStartPrice()));
            trendLine.setStepCount((int) xForIndex(trendLine.getEndBar()));
            trendLine.setLevel((int) yForValue(trendLine.getEndBar(), trendLine.getEndPrice()));

            float leftX = lineCoordinate(trendLine, rightOffsetPx, true);

            float rightX = lineCoordinate(trendLine, rightLimitPx, true);

            trendLine.setUpward(true);
            trendLine.setActive(true);
            // A horizontal line has no single x for a given y, so it is stretched from x 0 to 9999
            // at its own y. Any other line has its ends moved to where it crosses the top
            // (rightOffsetPx) and the bottom (rightLimitPx) of the band.
            if (trendLine.getEndIndex() == trendLine.getLevel()) {
                trendLine.setStartIndex(0);
                trendLine.setEndIndex(trendLine.getEndIndex());
                trendLine.setStepCount(9999);
                trendLine.setLevel(trendLine.getEndIndex());
            } else {
            	 trendLine.setStartIndex((int) leftX);
                trendLine.setEndIndex((int) rightOffsetPx);
                trendLine.setStepCount((int) rightX);
                trendLine.setLevel((int) rightLimitPx);
            }

            if (TabFragment.chartFullScreen)
                trendLine.setColor(defaultColor);
            else
            	trendLine.setColor(goldColor);

            lines.size();

        }
            break;

        case 1: {
            float startValue;
            float endValue;
            float highest;
            //in There is Only One Vertex
            if (valueList.size() == 1) {
                endIndex = 0;
                if (lastRecordList.get(0) > barlist.size() / 2) {
                    startIndex = lastRecordList.get(0);
                    startValue = pixelsToValueDelta(valueDeltaList.get(0));
                    // The test is mirrored for the downward action: the open is used when the bar
                    // did not close below its open and closeBased is off.
                    endValue = !(barlist.get(0).getClose() < barlist.get(0).getOpen())
                            && !TrendLineView.closeBased ? barlist.get(0).getOpen()
                            : barlist.get(0).getClose();
                } else {
                    startIndex = lastRecordList.get(0);
                    startValue = pixelsToValueDelta(valueDeltaList.get(0));
                    endIndex = barlist.size() - 1;
                    endValue = !(barlist.get(endIndex).getClose() < barlist.get(endIndex).getOpen())
                            && !TrendLineView.closeBased ? barlist.get(endIndex).getOpen()
                            : barlist.get(endIndex).getClose();
                }
                highest = Float.MIN_VALUE;
            } else {
                valueList.get(valueList.size() - 1);
                valueDeltaList.get(valueDeltaList.size() - 1);
                switch (calcMode) {
                case 0: {
                    float recentDelta = valueList.get(valueList.size() - 1);
                    float recentValue = valueDeltaList.get(valueDeltaList.size() - 1);
                    float sideDelta = valueList.get(1);
                    // Unlike actions 0 and 3, the ratio here is signed. The smallest value is
                    // therefore the most negative slope, not the flattest one.
                    highest = (recentValue - valueDeltaList.get(1))
                            / (recentDelta - sideDelta);
                    int sideIndex = 0;
                    boolean changed = false;

                    for (int i = 0; i < valueList.size() - 1; i++) {
                        float newRecentDelta = valueList.get(i);
                        float store = (recentValue - valueDeltaList.get(i))
                                / (recentDelta - newRecentDelta);

                        if (Float.isNaN(highest) && !Float.isNaN(store)) {
                            highest = store;
                            sideIndex = i;
                            changed = true;
                        }

                        if (store < highest && !Float.isNaN(store)) {
                            highest = store;
                            sideIndex = i;
                            changed = true;
                        }
                        if (!changed)
                            sideIndex = 1;
                    }

                    startIndex = lastRecordList.get(lastRecordList.size() - 1);
                    startValue = pixelsToValueDelta(recentValue);
                    trendLine.setStartDate(startIndex);
                    endIndex = lastRecordList.get(sideIndex);
                    endValue = pixelsToValueDelta(valueDeltaList.get(sideIndex));
                }
                    break;
                case 1: {
                    for (int i = 0; i < valueList.size() - 1; i++) {
                        float sideDelta = valueList.get(i);
                        float sideValue = pixelsToValueDelta(valueDeltaList.get(i));

                        for (int k = i + 1; k < valueList.size(); k++) {
                            //calculate Point Height with Width
                            float rightDelta = valueList.get(k);
                            float result = (pixelsToValueDelta(valueDeltaList.get(k)) - sideValue)
                                    / (rightDelta - sideDelta);
                            if (!Float.isNaN(result)) {
                                slopeIndex.put(result, i);
                                slopeIndex2.put(result, k);
                            }
                        }
                    }
                    // keep the slope whose line lies closest to the candle bodies
                    int rightIndex = 0;
                    int leftIndex = 0;
                    highest = Float.MIN_VALUE;
                    float record = 0;
                    for (Map.Entry<Float, Integer> stack : slopeIndex.entrySet()) {
                        float stackSlope = stack.getKey();
                        int stackRShift = stack.getValue();
                        int stackLShift = slopeIndex2.get(stackSlope);

                        float start = valueList.get(stackRShift);
                        float startHeight = pixelsToValueDelta(valueDeltaList
                                .get(stackRShift));
                        float end = valueList.get(stackLShift);
                        float endHeight = pixelsToValueDelta(valueDeltaList
                                .get(stackLShift));

                        float draw1 = startHeight - start * stackSlope;

                        float draw = 0;
                        for (int i = 0; i < barlist.size(); i++) {
                            float bufferY = barlist.indexOf(barlist.get(i))
                                    * TaChartFragment.getSizeWidth() * stackSlope + draw1;
                            float close = barlist.get(i).getClose();
                            float open = barlist.get(i).getOpen();
                            // For the downward actions (1 and 3) the score uses the bottom of each
                            // body instead: the close on falling or flat bars, the open on rising
                            // ones.
                            if (close <= open) {
                                draw += Math.abs(bufferY - close);
                            } else {
                                draw += Math.abs(bufferY - open);
                            }
                        }
                        if (record == 0 || draw < record) {
                            highest = stackSlope; // rate
                            record = draw;
                            rightIndex = stackLShift;
                            leftIndex = stackRShift;
                        }
                    }
                    startIndex = lastRecordList.get(rightIndex);
                    startValue = pixelsToValueDelta(valueDeltaList.get(rightIndex));
                    trendLine.setStartDate(startIndex);
                    endIndex = lastRecordList.get(leftIndex);
                    endValue = pixelsToValueDelta(valueDeltaList.get(leftIndex));
                }
                    break;
                default:
                    endIndex = 0;
                    endValue = 0;
                    startValue = 0;
                    startIndex = 0;
                    highest = Float.MIN_VALUE;
                    break;
                }
            }
            if (Float.isNaN(highest))
                return;

            trendLine.setStartBar(startIndex);
            trendLine.setStartDate(host.mainChart.getItemValue(startIndex));
            trendLine.setStartPrice(startValue);
            trendLine.setEndBar(endIndex);
            trendLine.setEndPrice(endValue);
            trendLine.setLineType(LineType.TrendPower_Line);

            trendLine.setStartIndex((int) xForIndex(trendLine.getStartBar()));
            trendLine.setEndIndex((int) yForValue(trendLine.getStartBar(), trendLine.getStartPrice()));
            trendLine.setStepCount((int) xForIndex(trendLine.getEndBar()));
            trendLine.setLevel((int) yForValue(trendLine.getEndBar(), trendLine.getEndPrice()));

            trendLine.setUpward(false);
            trendLine.setActive(true);

            float leftX = lineCoordinate(trendLine, rightOffsetPx, true);
            float rightX = lineCoordinate(trendLine, rightLimitPx, true);

            if (trendLine.getEndIndex() == trendLine.getLevel()) {
                trendLine.setStartIndex(0);
                trendLine.setEndIndex(trendLine.getEndIndex());
                trendLine.setStepCount(9999);
                trendLine.setLevel(trendLine.getEndIndex());
            } else {
                trendLine.setStartIndex((int)leftX);
                trendLine.setEndIndex((int) rightOffsetPx);
                trendLine.setStepCount((int)rightX);
                trendLine.setLevel((int) rightLimitPx);
            }

            if (TabFragment.chartFullScreen)
                trendLine.setColor(defaultColor);
            else
                trendLine.setColor(goldColor);

            lines.size();

        }
            break;
        case 2: {
            float startValue;
            float endValue;
            float highest;
            //in There is Only One Vertex
            if (valueList.size() == 1) {
                endIndex = 0;
                if (lastRecordList.get(0) > barlist.size() / 2) {
                    startIndex = lastRecordList.get(0);
                    startValue = pixelsToValueDelta(valueDeltaList.get(0));
                    endValue = !(barlist.get(0).getClose() < barlist.get(0).getOpen())
                            && !TrendLineView.closeBased ? barlist.get(0).getOpen()
                            : barlist.get(0).getClose();
                } else {
                    startIndex = lastRecordList.get(0);
                    startValue = pixelsToValueDelta(valueDeltaList.get(0));
                    endIndex = barlist.size() - 1;
                    endValue = !(barlist.get(endIndex).getClose() < barlist.get(endIndex).getOpen())
                            && !TrendLineView.closeBased ? barlist.get(endIndex).getOpen()
                            : barlist.get(endIndex).getClose();
                }
                highest = Float.MIN_VALUE;
            } else {
                valueList.get(valueList.size() - 1);
                valueDeltaList.get(valueDeltaList.size() - 1);
                switch (calcMode) {
                case 0: {
                    float recentDelta = valueList.get(valueList.size() - 1);
                    float recentValue = valueDeltaList.get(valueDeltaList.size() - 1);
                    float sideDelta = valueList.get(1);
                    highest = (recentValue - valueDeltaList.get(1))
                            / (recentDelta - sideDelta);
                    int sideIndex = 0;
                    boolean changed = false;

                    for (int i = 0; i < valueList.size() - 1; i++) {
                        float newRecentDelta = valueList.get(i);
                        float store = (recentValue - valueDeltaList.get(i))
                                / (recentDelta - newRecentDelta);

                        if (Float.isNaN(highest) && !Float.isNaN(store)) {
                            highest = store;
                            sideIndex = i;
                            changed = true;
                        }

                        if (store < highest && !Float.isNaN(store)) {
                            highest = store;
                            sideIndex = i;
                            changed = true;
                        }
                        if (!changed)
                            sideIndex = 1;
                    }

                    startIndex = lastRecordList.get(lastRecordList.size() - 1);
                    startValue = pixelsToValueDelta(recentValue);
                    trendLine.setStartDate(startIndex);
                    endIndex = lastRecordList.get(sideIndex);
                    endValue = pixelsToValueDelta(valueDeltaList.get(sideIndex));
                }
                    break;
                case 1: {
                    for (int i = 0; i < valueList.size() - 1; i++) {
                        float sideDelta = valueList.get(i);
                        float sideValue = pixelsToValueDelta(valueDeltaList.get(i));

                        for (int k = i + 1; k < valueList.size(); k++) {
                            float rightDelta = valueList.get(k);
                            float result = (pixelsToValueDelta(valueDeltaList.get(k)) - sideValue)
                                    / (rightDelta - sideDelta);
                            if (!Float.isNaN(result)) {
                                slopeIndex.put(result, i);
                                slopeIndex2.put(result, k);
                            }
                        }
                    }
                    // keep the slope whose line lies closest to the candle bodies
                    int rightIndex = 0;
                    int leftIndex = 0;
                    highest = Float.MIN_VALUE;
                    float record = 0;
                    for (Map.Entry<Float, Integer> stack : slopeIndex.entrySet()) {
                        float stackSlope = stack.getKey();
                        int stackRShift = stack.getValue();
                        int stackLShift = slopeIndex2.get(stackSlope);

                        float start = valueList.get(stackRShift);
                        float startHeight = pixelsToValueDelta(valueDeltaList
                                .get(stackRShift));
                        float end = valueList.get(stackLShift);
                        float endHeight = pixelsToValueDelta(valueDeltaList
                                .get(stackLShift));

                        float draw1 = startHeight - start * stackSlope;

                        float draw = 0;
                        for (int i = 0; i < barlist.size(); i++) {
                            float bufferY = barlist.indexOf(barlist.get(i))
                                    * TaChartFragment.getSizeWidth() * stackSlope + draw1;
                            float close = barlist.get(i).getClose();
                            float open = barlist.get(i).getOpen();
                            if (close >= open) {
                                draw += Math.abs(bufferY - close);
                            } else {
                                draw += Math.abs(bufferY - open);
                            }
                        }
                        if (record == 0 || draw < record) {
                            highest = stackSlope; // rate
                            record = draw;
                            rightIndex = stackLShift;
                            leftIndex = stackRShift;
                        }
                    }
                    startIndex = lastRecordList.get(rightIndex);
                    startValue = pixelsToValueDelta(valueDeltaList.get(rightIndex));
                    trendLine.setStartDate(startIndex);
                    endIndex = lastRecordList.get(leftIndex);
                    endValue = pixelsToValueDelta(valueDeltaList.get(leftIndex));
                }
                    break;
                default:
                    endIndex = 0;
                    endValue = 0;
                    startValue = 0;
                    startIndex = 0;
                    highest = Float.MIN_VALUE;
                    break;
                }
            }

            if (Float.isNaN(highest))
                return;

            trendLine.setStartBar(startIndex);
            trendLine.setStartDate(host.mainChart.getItemValue(startIndex));
            trendLine.setStartPrice(startValue);
            trendLine.setEndBar(endIndex);
            trendLine.setEndPrice(endValue);

            trendLine.setLineType(LineType.TrendPower_Line);

            trendLine.setStartIndex((int) xForIndex(trendLine.getStartBar()));
            trendLine.setEndIndex((int) yForValue(trendLine.getStartBar(), trendLine.getStartPrice()));
            trendLine.setStepCount((int) xForIndex(trendLine.getEndBar()));
            trendLine.setLevel((int) yForValue(trendLine.getEndBar(), trendLine.getEndPrice()));

            float leftX = lineCoordinate(trendLine, rightOffsetPx, true);

            float rightX = lineCoordinate(
                    trendLine, rightLimitPx, true);

            trendLine.setUpward(true);
            trendLine.setActive(true);
            if (trendLine.getEndIndex() == trendLine.getLevel()) {
                trendLine.setStartIndex(0);
                trendLine.setEndIndex(trendLine.getEndIndex());
                trendLine.setStepCount(9999);
                trendLine.setLevel(trendLine.getEndIndex());
            } else {
            	 trendLine.setStartIndex((int) leftX);
                trendLine.setEndIndex((int) rightOffsetPx);
                trendLine.setStepCount((int) rightX);
                trendLine.setLevel((int) rightLimitPx);
            }

            if (TabFragment.chartFullScreen)
                trendLine.setColor(defaultColor);
            else
            	trendLine.setColor(goldColor);

            lines.size();
        }
            break;

        case 3: {
            float endValue;
            float startValue;
            float highest;
            //in There is Only One Vertex
            if (valueList.size() == 1) {
                if (lastRecordList.get(0) > barlist.size() / 2) {
                    startIndex = lastRecordList.get(0);
                    startValue = pixelsToValueDelta(valueDeltaList.get(0));
                    endValue = !(barlist.get(0).getClose() > barlist.get(0).getOpen())
                            && !TrendLineView.closeBased ? barlist.get(0).getOpen()
                            : barlist.get(0).getClose();
                    endIndex = 0;
                } else {
                    startIndex = lastRecordList.get(0);
                    startValue = pixelsToValueDelta(valueDeltaList.get(0));
                    endIndex = barlist.size() - 1;
                    endValue = !(barlist.get(endIndex).getClose() > barlist.get(endIndex).getOpen())
                            && !TrendLineView.closeBased ? barlist.get(endIndex).getOpen()
                            : barlist.get(endIndex).getClose();
                }
                highest = Float.MIN_VALUE;
            } else {
                valueList.get(valueList.size() - 1);
                valueDeltaList.get(valueDeltaList.size() - 1);
                switch (calcMode) {

                case 0: {
                    float recentDelta = valueList.get(valueList.size() - 1);
                    float recentValue = valueDeltaList.get(valueDeltaList.size() - 1);
                    float sideDelta = valueList.get(1);
                    highest = Math.abs(recentValue - valueDeltaList.get(1))
                            / Math.abs(recentDelta - sideDelta);
                    int sideIndex = 0;
                    boolean changed = false;

                    for (int i = 0; i < valueList.size() - 1; i++) {
                        float newRecentDelta = valueList.get(i);
                        float store = Math.abs(recentValue - valueDeltaList.get(i))
                                / Math.abs(recentDelta - newRecentDelta);

                        if (Float.isNaN(highest) && !Float.isNaN(store)) {
                            highest = store;
                            sideIndex = i;
                            changed = true;
                        }

                        if (store < highest && !Float.isNaN(store)) {
                            highest = store;
                            sideIndex = i;
                            changed = true;
                        }
                        if (!changed)
                            sideIndex = 1;
                    }

                    startIndex = lastRecordList.get(lastRecordList.size() - 1);
                    startValue = pixelsToValueDelta(recentValue);
                    endIndex = lastRecordList.get(sideIndex);
                    trendLine.setStartDate(startIndex);
                    endValue = pixelsToValueDelta(valueDeltaList.get(sideIndex));
                }
                    break;
                case 1: {
                    for (int i = 0; i < valueList.size() - 1; i++) {
                        float sideDelta = valueList.get(i);
                        float sideValue = pixelsToValueDelta(valueDeltaList.get(i));

                        for (int k = i + 1; k < valueList.size(); k++) {
                            float rightDelta = valueList.get(k);
                            float result = (pixelsToValueDelta(valueDeltaList.get(k)) - sideValue)
                                    / (rightDelta - sideDelta);
                            if (!Float.isNaN(result)) {
                                slopeIndex.put(result, i);
                                slopeIndex2.put(result, k);
                            }
                        }
                    }
                    // keep the slope whose line lies closest to the candle bodies
                    int rightIndex = 0;
                    int leftIndex = 0;
                    highest = Float.MIN_VALUE;
                    float record = 0;
                    for (Map.Entry<Float, Integer> stack : slopeIndex.entrySet()) {
                        float stackSlope = stack.getKey();
                        int stackRShift = stack.getValue();
                        int stackLShift = slopeIndex2.get(stackSlope);

                        float start = valueList.get(stackRShift);
                        float startHeight = pixelsToValueDelta(valueDeltaList
                                .get(stackRShift));
                        float end = valueList.get(stackLShift);
                        float endHeight = pixelsToValueDelta(valueDeltaList
                                .get(stackLShift));

                        float draw1 = startHeight - start * stackSlope;

                        float draw = 0;
                        for (int i = 0; i < barlist.size(); i++) {
                            float bufferY = barlist.indexOf(barlist.get(i))
                                    * TaChartFragment.getSizeWidth() * stackSlope + draw1;
                            float close = barlist.get(i).getClose();
                            float open = barlist.get(i).getOpen();
                            if (close <= open) {
                                draw += Math.abs(bufferY - close);
                            } else {
                                draw += Math.abs(bufferY - open);
                            }
                        }
                        if (record == 0 || draw < record) {
                            highest = stackSlope; // rate
                            record = draw;
                            rightIndex = stackLShift;
                            leftIndex = stackRShift;
                        }
                    }
                    startIndex = lastRecordList.get(rightIndex);
                    startValue = pixelsToValueDelta(valueDeltaList.get(rightIndex));
                    trendLine.setStartDate(startIndex);
                    endIndex = lastRecordList.get(leftIndex);
                    endValue = pixelsToValueDelta(valueDeltaList.get(leftIndex));
                }
                    break;
                default:
                    startValue = 0;
                    endIndex = 0;
                    endValue = 0;
                    startIndex = 0;
                    highest = Float.MIN_VALUE;
                    break;
                }
            }

            if (Float.isNaN(highest))
                return;
            trendLine.setStartBar(startIndex);
            trendLine.setStartDate(host.mainChart.getItemValue(startIndex));
            trendLine.setStartPrice(startValue);
            trendLine.setEndBar(endIndex);
            trendLine.setEndPrice(endValue);

            trendLine.setLineType(LineType.TrendPower_Line);

            trendLine.setStartIndex((int) xForIndex(trendLine.getStartBar()));
            trendLine.setEndIndex((int) yForValue(trendLine.getStartBar(), trendLine.getStartPrice()));
            trendLine.setStepCount((int) xForIndex(trendLine.getEndBar()));
            trendLine.setLevel((int) yForValue(trendLine.getEndBar(), trendLine.getEndPrice()));
            trendLine.setUpward(false);
            float leftX = lineCoordinate(trendLine, rightOffsetPx, true);
            float rightX = lineCoordinate(trendLine, rightLimitPx, true);

            trendLine.setActive(true);
            if (trendLine.getEndIndex() == trendLine.getLevel()) {
                trendLine.setStartIndex(0);
                trendLine.setEndIndex(trendLine.getEndIndex());
                trendLine.setStepCount(9999);
                trendLine.setLevel(trendLine.getEndIndex());
            } else {
            	trendLine.setStartIndex((int)leftX);
                trendLine.setEndIndex((int) rightOffsetPx);
                trendLine.setStepCount((int)rightX);
                trendLine.setLevel((int) rightLimitPx);
            }

            if (TabFragment.chartFullScreen)
                trendLine.setColor(defaultColor);
            else
            	trendLine.setColor(goldColor);
            lines.size();
        }
            break;
        // Unknown actions leave trendLine with its initial fields, and the steps below still run
        // with it.
        default:
            endIndex = 0;
            startIndex = 0;
            break;
        }

        // in full screen two lines parallel to the trend line are added
        if (TabFragment.chartFullScreen) {
            float originY = yForValue(
                    trendLine.getStartBar(),
                    trendLine.getStartPrice());
            float moreLowY = moreLowNum / 100.0F * barHeight;
            float topHighLine = originY - moreLowY;
            float secondY = yForValue(
                    trendLine.getEndBar(),
                    trendLine.getEndPrice()) - moreLowY;

            highPointLine.setEndIndex((int) topHighLine);

            highPointLine.setLevel((int) secondY);

            highPointLine.setStartIndex((int) xForIndex(trendLine.getStartBar()));
            highPointLine.setStepCount((int) xForIndex(trendLine.getEndBar()));
            highPointLine.setStartBar(startIndex);
            highPointLine.setStartDate(host.mainChart.getItemValue(startIndex));
            highPointLine.setStartPrice(pixelsToValueDelta(topHighLine));
            highPointLine.setEndBar(endIndex);
            highPointLine.setEndPrice(pixelsToValueDelta(secondY));
            highPointLine.setLineType(LineType.TrendPower_Line);

            float leftX = lineCoordinate(highPointLine, rightOffsetPx, true);

            float rightX = lineCoordinate(
                    highPointLine, rightLimitPx, true);

            highPointLine.setStartIndex((int) leftX);
            // The same top and bottom pixel rows are reused for the second side line.
            int topPx = (int) rightOffsetPx;
            highPointLine.setEndIndex(topPx);
            highPointLine.setStepCount((int) rightX);
            int bottomPx = (int) rightLimitPx;
            highPointLine.setLevel(bottomPx);
            highPointLine.setColor(color);

            float lowOriginY = yForValue(
                    trendLine.getStartBar(), trendLine.getStartPrice());
            float highY = highNum / 100.0F * barHeight;
            float lowTopLine = lowOriginY - highY;
            float lowSecondY = yForValue(
                    trendLine.getEndBar(), trendLine.getEndPrice()) - highY;

            // The near and far values are the prices lowNum percent and moreHighNum percent of
            // barHeight above the start point. For action 0 with barHeight 384, that is 11.52 px
            // and 76.8 px above.
            lowPointLine.setNearValue(
                    pixelsToValueDelta(lowOriginY - lowNum / 100.0F * barHeight));
            lowPointLine.setFarValue(pixelsToValueDelta(
                    lowOriginY - moreHighNum / 100.0F * barHeight));

            lowPointLine.setEndIndex((int) lowTopLine);
            lowPointLine.setLevel((int) lowSecondY);
            lowPointLine.setStartIndex((int) xForIndex(trendLine.getStartBar()));
            lowPointLine.setStepCount((int) xForIndex(trendLine.getEndBar()));
            lowPointLine.setStartBar(startIndex);
            lowPointLine.setStartDate(host.mainChart.getItemValue(startIndex));
            lowPointLine.setStartPrice(pixelsToValueDelta(lowTopLine));
            lowPointLine.setEndBar(endIndex);
            lowPointLine.setEndPrice(pixelsToValueDelta(lowSecondY));
            lowPointLine.setLineType(LineType.TrendPower_Line);
            float lowLeftX = lineCoordinate(lowPointLine, rightOffsetPx, true);

            float lowRightX = lineCoordinate(lowPointLine, rightLimitPx, true);
            lowPointLine.setStartIndex((int) lowLeftX);
            lowPointLine.setEndIndex(topPx);
            lowPointLine.setStepCount((int) lowRightX);
            lowPointLine.setLevel(bottomPx);
            lowPointLine.setColor(highColor);
            // Actions other than 0 to 3 leave the side lines without an action type or direction.
            switch (recommendAction) {
            case 3:
            case 1:

                highPointLine.setAction(ActionType.Action_Low);
                lowPointLine.setAction(ActionType.Action_More_Low);
                highPointLine.setUpward(false);
                lowPointLine.setUpward(false);
                break;


            case 0:
            case 2:

                highPointLine.setAction(ActionType.Action_High);
                lowPointLine.setAction(ActionType.Action_More_High);
                highPointLine.setUpward(true);
                lowPointLine.setUpward(true);
                break;
        }

            // The side lines are appended at the end of lines, while the trend line is inserted at
            // the head by prependLine.
            lines.add(highPointLine);
            lines.add(lowPointLine);


            // The setup tips are shown only when no confirm dialog is on screen and isLoadingTips
            // is set.
            if (confirmDialog == null || !confirmDialog.isShowing()) {
                if (isLoadingTips) {
                    showSystemSetupTips();
                }
            }
        }

        // With extendRays set, lines are reloaded by date and the trend line computed here is not
        // inserted.
        if (extendRays) {
            loadLinesByDate();
        } else {
            prependLine(trendLine, barlist); // insert line to head.
        }
        setDrawEnabled(false);
    }

    /**
     * Inserts a copy of line at the head of lines, anchored to a bar a fixed number of bars back.
     * Nothing is added when barlist is empty or shorter than refreshSeconds.
     */
    private void prependLine(ChartLine line, List<QuoteCache.PriceBar> barlist) {
        if (barlist.size() <= 0)
            return;

        if (barlist.size() - TabFragment.refreshSeconds < 0)
            return;
        float dayHeightCoe;
        if (TrendLineView.defaultPeriod == 6) {
            dayHeightCoe = host.getResources().getDimension(com.quadetec.android.q98.R.dimen.tachart_value_height);
        } else {
            dayHeightCoe = 0f;
        }
        float rightOffsetPx = dayHeightCoe + 0f;
        float rightLimitPx = host.mainChart.getHeight() - 16 + dayHeightCoe;
        ArrayList<ChartLine> newLine = new ArrayList<ChartLine>();
        List<Object> data = new ArrayList<Object>(host.getMainData());
        ChartLine newStartLine = new ChartLine();
        newStartLine.setStartBar(line.getStartBar());
        newStartLine.setStartDate(line.getStartDate());
        newStartLine.setStartPrice(line.getStartPrice());
        newStartLine.setEndBar(line.getEndBar());
        newStartLine.setEndPrice(line.getEndPrice());
        newStartLine.setLineType(LineType.TrendPower_Line);
        newStartLine.setStartIndex((int) xForIndex(newStartLine.getStartBar()));
        newStartLine.setEndIndex((int) yForValue(newStartLine.getStartBar(), newStartLine.getStartPrice()));
        newStartLine.setStepCount((int) xForIndex(newStartLine.getEndBar()));
        newStartLine.setLevel((int) yForValue(newStartLine.getEndBar(), newStartLine.getEndPrice()));
        newStartLine.setDataSize(data.size());
        // The anchor is the bar refreshSeconds from the end, looked up in the host's main data.
        // With 120 bars and refreshSeconds 20 this is bar 100. indexOf gives -1 if that bar is not
        // in the data.
        newStartLine.setAnchorIndex(data.indexOf(barlist.get(barlist.size()
                - TabFragment.refreshSeconds)));
        newStartLine.setUpward(line.isUpward());
        if (newStartLine.getEndIndex() == newStartLine.getLevel()) {
            newStartLine.setStartIndex(0);
            newStartLine.setEndIndex(newStartLine.getEndIndex());
            newStartLine.setStepCount(9999);
            newStartLine.setLevel(newStartLine.getEndIndex());
        } else {
        	// As in computeTrendLines, the line is extended to span the band.
            float leftX = lineCoordinate(newStartLine, rightOffsetPx, true);
            float rightX = lineCoordinate(newStartLine, rightLimitPx, true);
        	newStartLine.setStartIndex((int)leftX);
            newStartLine.setEndIndex((int) rightOffsetPx);
            newStartLine.setStepCount((int)rightX);
            newStartLine.setLevel((int) rightLimitPx);
        }
        newStartLine.setColor(line.getColor());
        // Inserting at index 0 keeps the trend line ahead of the side lines appended earlier.
        lines.add(0, newStartLine);
    }

    /**
     * Builds one trend line from the picked points and puts it at the front of lines.
     * chartViewIndex 0 to 3 selects the variant. Other values add no line but still reach the
     * full-screen step.
     */
    public void calculateTrendLines(int chartViewIndex, List<Float> x, List<Float> y, List<Integer> index, List<QuoteCache.PriceBar> filteredLka, List<QuoteCache.PriceBar> mainData) {

        if (TrendLineView.defaultPeriod == 6) {
            host.getResources().getDimension(AppResources.DimenRes.tachart_value_height);
        }

        host.mainChart.getHeight();
        host.mainChart.getHeight();
        float val;
        float px;
        float py;
        ChartLine temp = new ChartLine();
        new ChartLine();
        new ChartLine();
        new ArrayList<float[]>();
        List<QuoteCache.PriceBar> dataList = new ArrayList<QuoteCache.PriceBar>(host.getMainData());

        TreeMap<Float, Integer> tree1 = new TreeMap<Float, Integer>();
        TreeMap<Float, Integer> tree2 = new TreeMap<Float, Integer>();
        int lineColor;
        if (chartViewIndex == 0 || chartViewIndex == 2) {
            lineColor = upColor;
            lineColor = orchidColor;
        } else if (chartViewIndex == 1 || chartViewIndex == 3) {
            lineColor = downColor;
            lineColor = blueColor;
        }

        // These are static, so they are shared by every instance; each call resets them.
        highValue = 0;
        lastStartValue = 0;
        lastEndValue = 0;
        // x, y and index are read at the same positions, so they must be parallel. filteredLka
        // must be non-empty because its first and last bars are always read. A null list, or an
        // empty x or y, does nothing.
        if (x != null && y != null && index != null) {

            if ((x.size() != 0) && (y.size() != 0)) {

                host.updateLastTouchIndex();
                // These locals shadow the startIndex field, which this method leaves unchanged.
                int startIndex = 0, endIndex = 0;
                // Float.MIN_VALUE is the smallest positive float, not NaN. Paths that leave it set
                // pass the NaN guard and still add a line.
                float slope = Float.MIN_VALUE;

                switch (chartViewIndex) {
                    case 0: {
                        // With a single pick, the line runs from that bar to the far end of
                        // filteredLka. If index.get(0) is past half the size, the end is 0;
                        // otherwise it is the last bar. Example: with 20 bars, 15 ends at 0 and 7
                        // ends at 19. The end value is the larger of getClose() and getOpen(), or getClose() whenever
                        // closeBased is set.
                        if (x.size() == 1) {
                            if (index.get(0) > filteredLka.size() / 2) {
                                startIndex = index.get(0);
                                py = pixelsToValueDelta(y.get(0));
                                endIndex = 0;
                                if ((filteredLka.get(0).getClose() > filteredLka.get(0).getOpen()) || (TrendLineView.closeBased)) {
                                    val = filteredLka.get(0).getClose();
                                } else {
                                    val = filteredLka.get(0).getOpen();
                                }
                            } else {
                                startIndex = index.get(0);
                                py = pixelsToValueDelta(y.get(0));
                                endIndex = filteredLka.size() - 1;
                                if ((filteredLka.get(endIndex).getClose() > filteredLka.get(endIndex).getOpen()) || TrendLineView.closeBased) {
                                    val = filteredLka.get(endIndex).getClose();
                                } else {
                                    val = filteredLka.get(endIndex).getOpen();
                                }
                            }
                            slope = Float.MIN_VALUE;
                        } else {
                            px = x.get(x.size() - 1);
                            py = y.get(y.size() - 1);

                            // calcMode 0 pivots on the last picked point and pairs it with the
                            // earlier point of smallest slope. This case compares absolute slopes
                            // in raw y units, so the flattest connection wins. Example: with x
                            // [10,20,30] and y [50,40,10], point 1 gives 3 and point 0 gives 2, so
                            // point 0 is chosen.
                            switch (calcMode) {
                                case 0: {
                                    px = x.get(x.size() - 1);
                                    py = y.get(y.size() - 1);
                                    float dx;
                                    dx = x.get(1);
                                    int endPick = 0;
                                    boolean foundEnd = false;
                                    float y1 = y.get(1);
                                    // The seed comes from point 1. With exactly two points, point
                                    // 1 is the pivot itself, so this is 0/0 = NaN and the loop's
                                    // NaN branch replaces it with point 0. If point 0 also
                                    // coincides with the pivot, slope stays NaN and the method
                                    // returns without adding a line.
                                    slope = Math.abs(py - y1) / Math.abs(px - dx);
                                    for (int i = 0; i < x.size() - 1; i++) {

                                        dx = x.get(i);
                                        y1 = y.get(i);
                                        float checkSlope = Math.abs(py - y1) / Math.abs(px - dx);
                                        if (Float.isNaN(slope) && !Float.isNaN(checkSlope)) {
                                            slope = checkSlope;
                                            endPick = i;
                                            foundEnd = true;

                                        }
                                        if (checkSlope < slope && !Float.isNaN(checkSlope)) {
                                            slope = checkSlope;
                                            endPick = i;
                                            foundEnd = true;

                                        }

                                        // Until some point beats the seed, endPick stays 1, the point
                                        // the seed came from.
                                        if (!foundEnd) {

                                            endPick = 1;
                                        }
                                    }

                                    startIndex = index.get(index.size() - 1);
                                    // py is converted only after the search, so the slope
                                    // comparison ran in raw y units.
                                    py = pixelsToValueDelta(py);

                                    temp.setZIndex(startIndex);
                                    endIndex = index.get(endPick);
                                    val = pixelsToValueDelta(y.get(endPick));
                                    break;
                                }
                                // calcMode 1 tries every pair of picked points (i < j) as a
                                // candidate line. It keeps the pair with the least total distance
                                // to the filtered bars. Slopes use raw x against converted y.
                                case 1: {
                                    for (int i = 0; i < x.size() - 1; i++) {
                                        float dx1 = x.get(i);
                                        float y1 = pixelsToValueDelta(y.get(i));
                                        for (int j = i + 1; j < x.size(); j++) {

                                            float dx;
                                            dx = x.get(j);
                                            float y2 = pixelsToValueDelta(y.get(j));
                                            float checkSlope = (y2 - y1) / (dx - dx1);

                                            if (Float.isNaN(checkSlope)) {
                                                continue;
                                            }

                                            // Slopes are the keys of two parallel maps: tree1
                                            // holds i and tree2 holds j. Pairs with equal slope
                                            // overwrite each other, and the last pair put wins.
                                            // Only NaN, from coincident points, is skipped; a
                                            // vertical pair gives an infinite slope and stays.
                                            tree1.put(checkSlope, i);
                                            tree2.put(checkSlope, j);
                                        }
                                    }
                                    int endPick = 0, startPick = 0;
                                    float costVal = 0;
                                    // TreeMap iterates slopes in ascending order. On equal loss
                                    // the smaller slope is kept because the test is strict. If
                                    // every pair was NaN, the map is empty, endPick = startPick = 0 and slope
                                    // keeps Float.MIN_VALUE, so a line from point 0 to itself is
                                    // still added.
                                    for (Map.Entry<Float, Integer> entry : tree1.entrySet()) {
                                        float tempSlope = entry.getKey();
                                        int t1 = entry.getValue();
                                        int t2 = tree2.get(tempSlope);

                                        float dx1 = x.get(t1);
                                        float py1 = pixelsToValueDelta(y.get(t1));
                                        float dx2 = x.get(t2);
                                        float py2 = pixelsToValueDelta(y.get(t2));

                                        // y=mx+b
                                        float b = py1 - (tempSlope * dx1);

                                        // L = |mx+b-y|
                                        float totalLoss = 0;
                                        // The loss x is the mainData position times
                                        // getSizeWidth(). Example: bar 4 with width 12 gives 48;
                                        // with slope 0.5 and b 100 the line gives 124, and a
                                        // target of 120 adds 4. indexOf gives -1 for a bar not in
                                        // mainData. Here the target is the larger of getClose() and getOpen().
                                        for (int k = 0; k < filteredLka.size(); k++) {

                                            float calAbs = (mainData.indexOf(filteredLka.get(k)) * TaChartFragment.getSizeWidth() * tempSlope) + b;

                                            float priceVal = filteredLka.get(k).getClose();
                                            if (priceVal >= filteredLka.get(k).getOpen()) {
                                                totalLoss += Math.abs(calAbs - priceVal);
                                            } else {
                                                totalLoss += Math.abs(calAbs - filteredLka.get(k).getOpen());
                                            }
                                        }
                                        // A costVal of 0 stands for nothing chosen yet, so the
                                        // first pair visited always sets it.
                                        if (costVal == 0 || totalLoss < costVal) {
                                            costVal = totalLoss;
                                            endPick = t1;
                                            startPick = t2;
                                            slope = tempSlope;
                                        }
                                    }

                                    // The start is the later point of the pair (j) and the end is
                                    // the earlier (i).
                                    startIndex = index.get(startPick);
                                    py = pixelsToValueDelta(y.get(startPick));

                                    temp.setZIndex(startIndex);
                                    endIndex = index.get(endPick);
                                    val = pixelsToValueDelta(y.get(endPick));
                                    break;
                                }
                                default: {
                                    startIndex = 0;
                                    val = 0;
                                    endIndex = 0;
                                    py = 0;
                                    slope = Float.MIN_VALUE;
                                    break;
                                }
                            }
                        }
                        // A NaN slope returns before anything is added and before the full-screen
                        // step, so setDrawEnabled and the delayed message are skipped too.
                        if (Float.isNaN(slope)) {
                            return;
                        }

                        ChartLine l = temp;
                        l.setStartBar(startIndex);
                        // The close price is read at startIndex, the pivot or later bar.
                        l.setClosePrice(host.mainChart.getItemValue(startIndex));
                        l.setStartPrice(py);
                        l.setEndBar(endIndex);
                        l.setEndPrice(val);

                        l.setLineType(LineType.TrendPower_Line);


                        // Provisional values from pixelsToValueDelta for the start bar and the
                        // start bar with its price, then the same for the end. The check below
                        // compares the two price-based ones.
                        l.setStartIndex((int) pixelsToValueDelta(l.getStartBar()));
                        l.setEndIndex((int) yForValue(l.getStartBar(), l.getStartPrice()));

                        l.setStepCount((int) pixelsToValueDelta(l.getEndBar()));
                        l.setLevel((int) yForValue(l.getEndBar(), l.getEndPrice()));

                        float startIX = 0;
                        float stopIX = 0;

                        float startIY = 0;
                        float stopIY = 0;
                        // lineCoordinate is called while l still holds the provisional values set
                        // above. They are overwritten only below, so this order must stay. When
                        // startIndex < endIndex, the first filtered bar gives the start x;
                        // otherwise the last filtered bar does.
                        if (startIndex < endIndex) {
                            startIX = xForIndex(dataList.indexOf(filteredLka.get(0)));
                            stopIX = xForIndex(dataList.indexOf(filteredLka.get(filteredLka.size() - 1)));

                            startIY = lineCoordinate(l, startIX, false);
                            stopIY = lineCoordinate(l, stopIX, false);

                        } else {
                            startIX = xForIndex(dataList.indexOf(filteredLka.get(filteredLka.size() - 1)));
                            stopIX = xForIndex(dataList.indexOf(filteredLka.get(0)));

                            startIY = lineCoordinate(l, startIX, false);
                            stopIY = lineCoordinate(l, stopIX, false);
                        }
                        // The row is the last filtered bar's position in dataList and the column
                        // the first's. Either is -1 if the bar is absent.
                        l.setRowIndex(dataList.indexOf(filteredLka.get(filteredLka.size() - 1)));
                        l.setColumnIndex(dataList.indexOf(filteredLka.get(0)));

                        // Lines from cases 0 and 2 are locked; cases 1 and 3 leave them unlocked.
                        l.setLocked(true);
                        // Equal provisional start and end values mean a flat line. It is stretched
                        // from x 0 to 9999 at that level instead of being clipped to the filtered
                        // bars.
                        if (l.getEndIndex() == l.getLevel()) {
                            l.setStartIndex(0);
                            l.setEndIndex(l.getEndIndex());
                            l.setStepCount(9999);
                            l.setLevel(l.getEndIndex());
                        } else {
                            // Clip to the first and last filtered bars. These four values are what
                            // drawTrendLines2 passes to drawLine.
                            l.setStartIndex((int) startIX);
                            l.setEndIndex((int) startIY);
                            l.setStepCount((int) stopIX);
                            l.setLevel((int) stopIY);
                        }

                        // Every computed line ends up goldColor, whatever the case.
                        l.setColor(trendlinechart.goldColor);
                        // New lines go to the front. Once lines holds 10 entries, further lines
                        // are dropped, not rotated.
                        if (lines.size() < 10) {
                            lines.add(0, l);
                        }

                        break;
                    }
                    // This case works like case 0 with three differences. A single pick takes the
                    // smaller of getClose() and getOpen(). calcMode 0 compares signed slopes. calcMode 1
                    // targets the smaller of getClose() and getOpen(). The line is left unlocked.
                    case 1: {
                        if (x.size() == 1) {
                            if (index.get(0) > filteredLka.size() / 2) {
                                startIndex = index.get(0);
                                py = pixelsToValueDelta(y.get(0));
                                endIndex = 0;
                                if ((filteredLka.get(0).getClose() < filteredLka.get(0).getOpen()) || (TrendLineView.closeBased)) {
                                    val = filteredLka.get(0).getClose();
                                } else {
                                    val = filteredLka.get(0).getOpen();
                                }
                            } else {
                                startIndex = index.get(0);
                                py = pixelsToValueDelta(y.get(0));
                                endIndex = filteredLka.size() - 1;
                                if ((filteredLka.get(endIndex).getClose() < filteredLka.get(endIndex).getOpen()) || TrendLineView.closeBased) {
                                    val = filteredLka.get(endIndex).getClose();
                                } else {
                                    val = filteredLka.get(endIndex).getOpen();
                                }
                            }
                            slope = Float.MIN_VALUE;
                        } else {
                            px = x.get(x.size() - 1);
                            py = y.get(y.size() - 1);

                            switch (calcMode) {
                                case 0: {
                                    px = x.get(x.size() - 1);
                                    py = y.get(y.size() - 1);

                                    int endPick = 0;
                                    boolean foundEnd = false;
                                    float dx, dy;
                                    dx = x.get(1);
                                    dy = y.get(1);
                                    // This compares signed slopes, so the most negative wins, not
                                    // the flattest. With x [10,20,30] and y [50,40,10], the seed
                                    // -3 from point 1 beats -2 from point 0, so point 1 is kept.
                                    slope = (py - dy) / (px - dx);
                                    for (int i = 0; i < x.size() - 1; i++) {

                                        dx = x.get(i);
                                        dy = y.get(i);
                                        float checkSlope = (py - dy) / (px - dx);
                                        if (Float.isNaN(slope) && !Float.isNaN(checkSlope)) {
                                            slope = checkSlope;
                                            endPick = i;
                                            foundEnd = true;

                                        }
                                        if (checkSlope < slope && !Float.isNaN(checkSlope)) {
                                            slope = checkSlope;
                                            endPick = i;
                                            foundEnd = true;

                                        }

                                        if (!foundEnd) {

                                            endPick = 1;
                                        }
                                    }

                                    startIndex = index.get(index.size() - 1);
                                    py = pixelsToValueDelta(py);

                                    temp.setZIndex(startIndex);
                                    endIndex = index.get(endPick);
                                    val = pixelsToValueDelta(y.get(endPick));
                                    break;
                                }
                                case 1: {
                                    for (int i = 0; i < x.size() - 1; i++) {
                                        float dx1 = x.get(i);
                                        float y1 = pixelsToValueDelta(y.get(i));
                                        for (int j = i + 1; j < x.size(); j++) {

                                            float dx, dy;
                                            dx = x.get(j);
                                            dy = pixelsToValueDelta(y.get(j));
                                            float checkSlope = (dy - y1) / (dx - dx1);

                                            if (Float.isNaN(checkSlope)) {
                                                continue;
                                            }

                                            tree1.put(checkSlope, i);
                                            tree2.put(checkSlope, j);
                                        }
                                    }
                                    int endPick = 0, startPick = 0;
                                    float costVal = 0;
                                    for (Map.Entry<Float, Integer> entry : tree1.entrySet()) {
                                        float tempSlope = entry.getKey();
                                        int t1 = entry.getValue();
                                        int t2 = tree2.get(tempSlope);

                                        float dx1 = x.get(t1);
                                        float py1 = pixelsToValueDelta(y.get(t1));
                                        float dx2 = x.get(t2);
                                        float py2 = pixelsToValueDelta(y.get(t2));

                                        // y=mx+b
                                        float b = py1 - (tempSlope * dx1);

                                        // L = |mx+b-y|
                                        float totalLoss = 0;
                                        for (int k = 0; k < filteredLka.size(); k++) {
                                            float calAbs = (mainData.indexOf(filteredLka.get(k)) * TaChartFragment.getSizeWidth() * tempSlope) + b;

                                            float priceVal = filteredLka.get(k).getClose();
                                            // The target here is the smaller of getClose() and getOpen().
                                            if (priceVal <= filteredLka.get(k).getOpen()) {
                                                totalLoss += Math.abs(calAbs - priceVal);
                                            } else {
                                                totalLoss += Math.abs(calAbs - filteredLka.get(k).getOpen());
                                            }

                                        }
                                        if (costVal == 0 || totalLoss < costVal) {
                                            costVal = totalLoss;
                                            endPick = t1;
                                            startPick = t2;
                                            slope = tempSlope;
                                        }
                                    }

                                    startIndex = index.get(startPick);
                                    py = pixelsToValueDelta(y.get(startPick));

                                    temp.setZIndex(startIndex);
                                    endIndex = index.get(endPick);
                                    val = pixelsToValueDelta(y.get(endPick));
                                    break;
                                }
                                default: {
                                    startIndex = 0;
                                    val = 0;
                                    endIndex = 0;
                                    py = 0;
                                    slope = Float.MIN_VALUE;
                                    break;
                                }
                            }
                        }
                        if (Float.isNaN(slope)) {
                            return;
                        }


                        ChartLine l = temp;
                        l.setStartBar(startIndex);
                        l.setClosePrice(host.mainChart.getItemValue(startIndex));
                        l.setStartPrice(py);

                        l.setEndBar(endIndex);
                        l.setEndPrice(val);

                        l.setLineType(LineType.TrendPower_Line);

                        l.setStartIndex((int) pixelsToValueDelta(l.getStartBar()));
                        l.setEndIndex((int) yForValue(l.getStartBar(), l.getStartPrice()));

                        l.setStepCount((int) pixelsToValueDelta(l.getEndBar()));
                        l.setLevel((int) yForValue(l.getEndBar(), l.getEndPrice()));

                        // Unlocked, unlike cases 0 and 2.
                        l.setLocked(false);

                        float startIX;
                        float stopIX;

                        float startIY;
                        float stopIY;
                        if (startIndex < endIndex) {
                            startIX = xForIndex(dataList.indexOf(filteredLka.get(0)));
                            stopIX = xForIndex(dataList.indexOf(filteredLka.get(filteredLka.size() - 1)));

                            startIY = lineCoordinate(l, startIX, false);
                            stopIY = lineCoordinate(l, stopIX, false);

                        } else {
                            startIX = xForIndex(dataList.indexOf(filteredLka.get(filteredLka.size() - 1)));
                            stopIX = xForIndex(dataList.indexOf(filteredLka.get(0)));

                            startIY = lineCoordinate(l, startIX, false);
                            stopIY = lineCoordinate(l, stopIX, false);
                        }
                        l.setRowIndex(dataList.indexOf(filteredLka.get(filteredLka.size() - 1)));
                        l.setColumnIndex(dataList.indexOf(filteredLka.get(0)));

                        if (l.getEndIndex() == l.getLevel()) {
                            l.setStartIndex(0);
                            l.setEndIndex(l.getEndIndex());
                            l.setStepCount(9999);
                            l.setLevel(l.getEndIndex());

                        } else {
                            l.setStartIndex((int) startIX);
                            l.setEndIndex((int) startIY);
                            l.setStepCount((int) stopIX);
                            l.setLevel((int) stopIY);
                        }
                        l.setColor(trendlinechart.goldColor);
                        if (lines.size() < 10) {
                            lines.add(0, l);
                        }
                        break;
                    }
                    // A single pick and calcMode 0 work as in case 1: smaller value, signed slope.
                    // calcMode 1 targets the larger of getClose() and getOpen(), as in case 0. The line is
                    // locked.
                    case 2: {
                        if (x.size() == 1) {
                            if (index.get(0) > filteredLka.size() / 2) {
                                startIndex = index.get(0);
                                py = pixelsToValueDelta(y.get(0));
                                endIndex = 0;
                                if ((filteredLka.get(0).getClose() < filteredLka.get(0).getOpen()) || (TrendLineView.closeBased)) {
                                    val = filteredLka.get(0).getClose();
                                } else {
                                    val = filteredLka.get(0).getOpen();
                                }
                            } else {
                                startIndex = index.get(0);
                                py = pixelsToValueDelta(y.get(0));
                                endIndex = filteredLka.size() - 1;
                                if ((filteredLka.get(endIndex).getClose() < filteredLka.get(endIndex).getOpen()) || TrendLineView.closeBased) {
                                    val = filteredLka.get(endIndex).getClose();
                                } else {
                                    val = filteredLka.get(endIndex).getOpen();
                                }
                            }
                            slope = Float.MIN_VALUE;
                        } else {
                            px = x.get(x.size() - 1);
                            py = y.get(y.size() - 1);

                            switch (calcMode) {
                                case 0: {
                                    px = x.get(x.size() - 1);
                                    py = y.get(y.size() - 1);

                                    int endPick = 0;
                                    boolean foundEnd = false;
                                    float dx, dy;
                                    dx = x.get(1);
                                    dy = y.get(1);
                                    // This compares signed slopes, as in case 1.
                                    slope = (py - dy) / (px - dx);
                                    for (int i = 0; i < x.size() - 1; i++) {

                                        dx = x.get(i);
                                        dy = y.get(i);
                                        float checkSlope = (py - dy) / (px - dx);
                                        if (Float.isNaN(slope) && !Float.isNaN(checkSlope)) {
                                            slope = checkSlope;
                                            endPick = i;
                                            foundEnd = true;

                                        }
                                        if (checkSlope < slope && !Float.isNaN(checkSlope)) {
                                            slope = checkSlope;
                                            endPick = i;
                                            foundEnd = true;

                                        }

                                        if (!foundEnd) {

                                            endPick = 1;
                                        }
                                    }

                                    startIndex = index.get(index.size() - 1);
                                    py = pixelsToValueDelta(py);

                                    temp.setZIndex(startIndex);
                                    endIndex = index.get(endPick);
                                    val = pixelsToValueDelta(y.get(endPick));
                                    break;
                                }
                                case 1: {
                                    for (int i = 0; i < x.size() - 1; i++) {
                                        float dx1 = x.get(i);
                                        float y1 = pixelsToValueDelta(y.get(i));
                                        for (int j = i + 1; j < x.size(); j++) {

                                            float dx, dy;
                                            dx = x.get(j);
                                            dy = pixelsToValueDelta(y.get(j));
                                            float checkSlope = (dy - y1) / (dx - dx1);

                                            if (Float.isNaN(checkSlope)) {
                                                continue;
                                            }

                                            tree1.put(checkSlope, i);
                                            tree2.put(checkSlope, j);
                                        }
                                    }
                                    int endPick = 0, startPick = 0;
                                    float costVal = 0;
                                    for (Map.Entry<Float, Integer> entry : tree1.entrySet()) {
                                        float tempSlope = entry.getKey();
                                        int t1 = entry.getValue();
                                        int t2 = tree2.get(tempSlope);

                                        float dx1 = x.get(t1);
                                        float py1 = pixelsToValueDelta(y.get(t1));
                                        float dx2 = x.get(t2);
                                        float py2 = pixelsToValueDelta(y.get(t2));

                                        // y=mx+b
                                        float b = py1 - (tempSlope * dx1);

                                        // L = |mx+b-y|
                                        float totalLoss = 0;
                                        for (int k = 0; k < filteredLka.size(); k++) {
                                            float calAbs = (mainData.indexOf(filteredLka.get(k)) * TaChartFragment.getSizeWidth() * tempSlope) + b;

                                            float priceVal = filteredLka.get(k).getClose();
                                            if (priceVal >= filteredLka.get(k).getOpen()) {
                                                totalLoss += Math.abs(calAbs - priceVal);
                                            } else {
                                                totalLoss += Math.abs(calAbs - filteredLka.get(k).getOpen());
                                            }

                                        }
                                        if (costVal == 0 || totalLoss < costVal) {
                                            costVal = totalLoss;
                                            endPick = t1;
                                            startPick = t2;
                                            slope = tempSlope;
                                        }
                                    }

                                    startIndex = index.get(startPick);
                                    py = pixelsToValueDelta(y.get(startPick));

                                    temp.setZIndex(startIndex);
                                    endIndex = index.get(endPick);
                                    val = pixelsToValueDelta(y.get(endPick));
                                    break;
                                }
                                default: {
                                    startIndex = 0;
                                    val = 0;
                                    endIndex = 0;
                                    py = 0;
                                    slope = Float.MIN_VALUE;
                                    break;
                                }
                            }
                        }
                        if (Float.isNaN(slope)) {
                            return;
                        }


                        ChartLine l = temp;
                        l.setStartBar(startIndex);
                        l.setClosePrice(host.mainChart.getItemValue(startIndex));
                        l.setStartPrice(py);

                        l.setEndBar(endIndex);
                        l.setEndPrice(val);

                        l.setLineType(LineType.TrendPower_Line);

                        l.setStartIndex((int) pixelsToValueDelta(l.getStartBar()));
                        l.setEndIndex((int) yForValue(l.getStartBar(), l.getStartPrice()));

                        l.setStepCount((int) pixelsToValueDelta(l.getEndBar()));
                        l.setLevel((int) yForValue(l.getEndBar(), l.getEndPrice()));

                        float startIX;
                        float stopIX;

                        float startIY;
                        float stopIY;
                        if (startIndex < endIndex) {
                            startIX = xForIndex(dataList.indexOf(filteredLka.get(0)));
                            stopIX = xForIndex(dataList.indexOf(filteredLka.get(filteredLka.size() - 1)));

                            startIY = lineCoordinate(l, startIX, false);
                            stopIY = lineCoordinate(l, stopIX, false);

                        } else {
                            startIX = xForIndex(dataList.indexOf(filteredLka.get(filteredLka.size() - 1)));
                            stopIX = xForIndex(dataList.indexOf(filteredLka.get(0)));

                            startIY = lineCoordinate(l, startIX, false);
                            stopIY = lineCoordinate(l, stopIX, false);
                        }
                        l.setRowIndex(dataList.indexOf(filteredLka.get(filteredLka.size() - 1)));
                        l.setColumnIndex(dataList.indexOf(filteredLka.get(0)));

                        l.setLocked(true);
                        if (l.getEndIndex() == l.getLevel()) {
                            l.setStartIndex(0);
                            l.setEndIndex(l.getEndIndex());
                            l.setStepCount(9999);
                            l.setLevel(l.getEndIndex());
                        } else {
                            l.setStartIndex((int) startIX);
                            l.setEndIndex((int) startIY);
                            l.setStepCount((int) stopIX);
                            l.setLevel((int) stopIY);
                        }

                        l.setColor(defaultColor);
                        l.setColor(trendlinechart.goldColor);
                        if (lines.size() < 10) {
                            lines.add(0, l);
                        }
                        break;
                    }
                    // A single pick and calcMode 0 work as in case 0: larger value, absolute
                    // slope. calcMode 1 targets the smaller of getClose() and getOpen(). The line is left
                    // unlocked.
                    case 3: {

                        if (x.size() == 1) {
                            if (index.get(0) > filteredLka.size() / 2) {
                                startIndex = index.get(0);
                                py = pixelsToValueDelta(y.get(0));
                                endIndex = 0;
                                if ((filteredLka.get(0).getClose() > filteredLka.get(0).getOpen()) || (TrendLineView.closeBased)) {
                                    val = filteredLka.get(0).getClose();
                                } else {
                                    val = filteredLka.get(0).getOpen();
                                }
                            } else {
                                startIndex = index.get(0);
                                py = pixelsToValueDelta(y.get(0));
                                endIndex = filteredLka.size() - 1;
                                if ((filteredLka.get(endIndex).getClose() > filteredLka.get(endIndex).getOpen()) || TrendLineView.closeBased) {
                                    val = filteredLka.get(endIndex).getClose();
                                } else {
                                    val = filteredLka.get(endIndex).getOpen();
                                }
                            }
                            slope = Float.MIN_VALUE;
                        } else {
                            px = x.get(x.size() - 1);
                            py = y.get(y.size() - 1);

                            switch (calcMode) {
                                case 0: {
                                    px = x.get(x.size() - 1);
                                    py = y.get(y.size() - 1);
                                    float dx;
                                    dx = x.get(1);
                                    int endPick = 0;
                                    boolean foundEnd = false;
                                    float y1 = y.get(1);
                                    slope = Math.abs(py - y1) / Math.abs(px - dx);
                                    for (int i = 0; i < x.size() - 1; i++) {

                                        dx = x.get(i);
                                        y1 = y.get(i);
                                        float checkSlope = Math.abs(py - y1) / Math.abs(px - dx);
                                        if (Float.isNaN(slope) && !Float.isNaN(checkSlope)) {
                                            slope = checkSlope;
                                            endPick = i;
                                            foundEnd = true;

                                        }
                                        if (checkSlope < slope && !Float.isNaN(checkSlope)) {
                                            slope = checkSlope;
                                            endPick = i;
                                            foundEnd = true;

                                        }

                                        if (!foundEnd) {

                                            endPick = 1;
                                        }
                                    }

                                    startIndex = index.get(index.size() - 1);
                                    py = pixelsToValueDelta(py);

                                    endIndex = index.get(endPick);
                                    temp.setZIndex(startIndex);
                                    val = pixelsToValueDelta(y.get(endPick));
                                    break;
                                }
                                case 1: {
                                    for (int i = 0; i < x.size() - 1; i++) {
                                        float dx1 = x.get(i);
                                        float y1 = pixelsToValueDelta(y.get(i));
                                        for (int j = i + 1; j < x.size(); j++) {

                                            float dx, dy;
                                            dx = x.get(j);
                                            dy = pixelsToValueDelta(y.get(j));
                                            float checkSlope = (dy - y1) / (dx - dx1);

                                            if (Float.isNaN(checkSlope)) {
                                                continue;
                                            }

                                            tree1.put(checkSlope, i);
                                            tree2.put(checkSlope, j);
                                        }
                                    }
                                    int endPick = 0, startPick = 0;
                                    float costVal = 0;
                                    for (Map.Entry<Float, Integer> entry : tree1.entrySet()) {
                                        float tempSlope = entry.getKey();
                                        int t1 = entry.getValue();
                                        int t2 = tree2.get(tempSlope);

                                        float dx1 = x.get(t1);
                                        float py1 = pixelsToValueDelta(y.get(t1));
                                        float dx2 = x.get(t2);
                                        float py2 = pixelsToValueDelta(y.get(t2));

                                        // y=mx+b
                                        float b = py1 - (tempSlope * dx1);

                                        // L = |mx+b-y|
                                        float totalLoss = 0;
                                        for (int k = 0; k < filteredLka.size(); k++) {

                                            float calAbs = (mainData.indexOf(filteredLka.get(k)) * TaChartFragment.getSizeWidth() * tempSlope) + b;


                                            float priceVal = filteredLka.get(k).getClose();
                                            // The target here is the smaller of getClose() and getOpen().
                                            if (priceVal <= filteredLka.get(k).getOpen()) {
                                                totalLoss += Math.abs(calAbs - priceVal);
                                            } else {
                                                totalLoss += Math.abs(calAbs - filteredLka.get(k).getOpen());
                                            }
                                        }
                                        if (costVal == 0 || totalLoss < costVal) {
                                            costVal = totalLoss;
                                            endPick = t1;
                                            startPick = t2;
                                            slope = tempSlope;
                                        }
                                    }

                                    startIndex = index.get(startPick);
                                    py = pixelsToValueDelta(y.get(startPick));

                                    temp.setZIndex(startIndex);
                                    endIndex = index.get(endPick);
                                    val = pixelsToValueDelta(y.get(endPick));
                                    break;
                                }
                                default: {
                                    startIndex = 0;
                                    val = 0;
                                    endIndex = 0;
                                    py = 0;
                                    slope = Float.MIN_VALUE;
                                    break;
                                }
                            }
                        }
                        if (Float.isNaN(slope)) {
                            return;
                        }

                        ChartLine l = temp;
                        l.setStartBar(startIndex);
                        l.setClosePrice(host.mainChart.getItemValue(startIndex));
                        l.setStartPrice(py);
                        l.setEndBar(endIndex);
                        l.setEndPrice(val);


                        l.setLineType(LineType.TrendPower_Line);


                        l.setStartIndex((int) pixelsToValueDelta(l.getStartBar()));
                        l.setEndIndex((int) yForValue(l.getStartBar(), l.getStartPrice()));

                        l.setStepCount((int) pixelsToValueDelta(l.getEndBar()));
                        l.setLevel((int) yForValue(l.getEndBar(), l.getEndPrice()));
                        l.setLocked(false);

                        float startIX = 0;
                        float stopIX = 0;

                        float startIY = 0;
                        float stopIY = 0;
                        if (startIndex < endIndex) {
                            startIX = xForIndex(dataList.indexOf(filteredLka.get(0)));
                            stopIX = xForIndex(dataList.indexOf(filteredLka.get(filteredLka.size() - 1)));

                            startIY = lineCoordinate(l, startIX, false);
                            stopIY = lineCoordinate(l, stopIX, false);

                        } else {
                            startIX = xForIndex(dataList.indexOf(filteredLka.get(filteredLka.size() - 1)));
                            stopIX = xForIndex(dataList.indexOf(filteredLka.get(0)));

                            startIY = lineCoordinate(l, startIX, false);
                            stopIY = lineCoordinate(l, stopIX, false);
                        }

                        l.setRowIndex(dataList.indexOf(filteredLka.get(filteredLka.size() - 1)));
                        l.setColumnIndex(dataList.indexOf(filteredLka.get(0)));

                        if (l.getEndIndex() == l.getLevel()) {
                            l.setStartIndex(0);
                            l.setEndIndex(l.getEndIndex());
                            l.setStepCount(9999);
                            l.setLevel(l.getEndIndex());

                        } else {
                            l.setStartIndex((int) startIX);

                            l.setEndIndex((int) startIY);

                            l.setStepCount((int) stopIX);
                            l.setLevel((int) stopIY);
                        }
                        l.setColor(defaultColor);
                        l.setColor(trendlinechart.goldColor);
                        if (lines.size() < 10) {
                            lines.add(0, l);
                        }
                        break;
                    }

                }

                // When not full screen, or when news is shown, drawing is switched off and no
                // action lines or message follow.
                if (!TabFragment.chartFullScreen || TabFragment.showNews) {
                    setDrawEnabled(false);
                } else {

                    // The loop runs over a snapshot, so it is unaffected if lines changes during
                    // addActionLines.
                    final List<trendlinechart.ChartLine> newlist = new ArrayList<>(lines);

                    // With fewer than two lines the method stops here, with no action lines and no
                    // message.
                    if (newlist.size() < 2) {
                        return;
                    }
                    for (final ChartLine lineTemp : newlist) {
                        // Only Action_Default_Line entries that are not yet filled get action
                        // lines.
                        if (lineTemp.getAction().equals(ActionType.Action_Default_Line)) {
                            if (!lineTemp.isFilled()) {
                                addActionLines(lineTemp, lineTemp.isLocked(), false, true, filteredLka);
                            }
                        }
                    }

                    Message m = new Message();
                    // obj counts the bars from the first filtered bar to the end of dataList.
                    // Example: 120 bars with the first filtered bar at 90 gives 30.
                    m.obj = dataList.size() - dataList.indexOf(filteredLka.get(0));
                    m.what = 1;
                    // Any pending message 1 is removed first. Repeated calls within 500 ms then
                    // leave one message carrying the latest count.
                    host.handler.removeMessages(1);
                    host.handler.sendMessageDelayed(m, 500);

                }


            }
        }
    }

    /**
     * Replaces subLines[0] to subLines[5] with fresh lines; subLines must have at least six slots.
     */
    private void initSubLines(ChartLine l) {

        l.subLines[0] = new ChartLine();
        l.subLines[1] = new ChartLine();
        l.subLines[2] = new ChartLine();
        l.subLines[3] = new ChartLine();
        l.subLines[4] = new ChartLine();
        l.subLines[5] = new ChartLine();
    }


    /**
     * The four values are the ones drawTrendLines2 passes to drawLine: start x, start y, end x,
     * end y.
     */
    public ChartLine createLine(int m, int sty, int sx, int sy) {
        ChartLine l = new ChartLine();
        l.setStartIndex(m);
        l.setEndIndex(sty);
        l.setStepCount(sx);
        l.setLevel(sy);
        return l;
    }

    /**
     * Same order as createLine: start x, start y, end x, end y.
     */
    public void setLineBounds(ChartLine l, int m, int sty, int sx, int sy) {
        l.setStartIndex(m);
        l.setEndIndex(sty);
        l.setStepCount(sx);
        l.setLevel(sy);
    }

    /**
     * s is stored as the start angle.
     */
    public void setDrawParams(ArcLevel a, RectF rect, float s, float b, boolean v) {
        a.setBounds(rect);
        a.setStartAngle(s);
        a.setBottom(b);
        a.setVisible(v);
    }

    /**
     * The flag is ignored.
     */
    public void refresh(boolean i) {
        refresh();
    }

    private void drawTrendLines2(Canvas c) {
        for (ChartLine l : lines) {
            // The four fields StartIndex, EndIndex, StepCount and Level are used as start x, start
            // y, end x and end y. Every line is drawn with the shared linePaint, so a ChartLine's
            // own color is not applied here.
            c.drawLine(l.getStartIndex(), l.getEndIndex(), l.getStepCount(), l.getLevel(), linePaint);

        }
    }

    /**
     * Every line, subLine and subLines entry that has the given color, except currentLine, is set
     * back to defaultColor. currentLine is matched by reference, and lines in other colors keep
     * theirs. Only top-level lines turn back into Trend_Line, and only when completed is set, in
     * System_Support mode, with autoSupport off.
     */
    private void resetLineColor(int color, ChartLine currentLine) {
        for (ChartLine l : lines) {
            if (l.getColor() == color || l.getColor() == defaultColor) {
                if (currentLine != l && l.getColor() == color) {
                    l.setColor(defaultColor);
                    if (completed) {
                        if (TaChartFragment.actionMode == HighLowMode.System_Support) {
                            if (!autoSupport) {
                                l.setLineType(LineType.Trend_Line);
                            }
                        }
                    }
                }
            } else {
                l.setColor(l.getColor());
            }
            if (l.subLine != null) {
                if (l.subLine.getColor() == color || l.subLine.getColor() == defaultColor) {
                    if (currentLine != l.subLine && l.subLine.getColor() == color)
                        l.subLine.setColor(defaultColor);
                } else {
                    l.subLine.setColor(l.subLine.getColor());
                }
            }
            for (int i = 0; i < l.subLines.length; i++) {
                if (l.subLines[i] != null) {
                    if (l.subLines[i].getColor() == color || l.subLines[i].getColor() == defaultColor) {
                        if (currentLine != l.subLines[i] && l.subLines[i].getColor() == color)
                            l.subLines[i].setColor(defaultColor);
                    } else {
                        l.subLines[i].setColor(l.subLines[i].getColor());
                    }
                }
            }
        }
        // One refresh runs after all recoloring.
        refresh();
    }

    /** A rectangle with two values, a flag and a color (default line color). */
    public class ChartRegion {
    	RectF rect;
    	float startValue;
    	float endValue;
    	boolean enabled;
    	int color = trendlinechart.defaultColor;

    	public void setRect(RectF rect) {
    		this.rect = rect;
    	}

    	public void setStartValue(float value) {
    		startValue = value;
    	}

    	public void setEndValue(float value) {
    		endValue = value;
    	}

    	public void setEnabled(boolean enabled) {
    		this.enabled = enabled;
    	}

    	public RectF getRect() {
    		return rect;
    	}

    	public float getStartValue() {
    		return startValue;
    	}

    	public float getEndValue() {
    		return endValue;
    	}

    	public boolean isEnabled() {
    		return enabled;
    	}

    	public int getColor() {
    		return color;
    	}
    }
    
    /**
     * Turns a drawn line into a gain price (pNotify_Passive true, kind 1) or a stop price (false,
     * kind 2) for the current default symbol. Returns null, without saving anything, when the
     * symbol has no watch-list alert entry.
     */
    public NotifySetting applyLineToAlert( ChartLine item, boolean pNotify_Passive) {
        String sSymbol = PortfolioManager.getDefaultItem();
		List<PriceBar> mlist=host.loadBars(PortfolioManager.cacheBySymbol.get(sSymbol));
    	List<PriceBar> tempCompareMqlist=new ArrayList<PriceBar>();
    	List<PriceBar> tempSourceMqlist=new ArrayList<PriceBar>();
    	// The bars are copied into a new list, so the loop below walks its own list rather than
    	// the chart's list object.
    	tempSourceMqlist=host.mainChart.getMlist();
    	tempCompareMqlist.addAll(tempSourceMqlist);
    	
		double dblPriceHigh=0;
		double dblPriceLow=0;	
    	double leftbound=0;
    	NotifySetting alertcondition=null;
    	float tempL;
    	// Usable plot height is the view height less 16 px. A view 16 px tall or less gives a zero
    	// or negative divisor for every sizeYperGrid below.
    	float SizeHeight = host.mainChart.getHeight() - 16;
    	

    	// Only watch-list symbols have an entry. Without one, the line's color is reset and the
    	// view redrawn so the line no longer looks applied.
    	alertcondition = WiselyNotifySetting.itemsByCode.get(PortfolioManager.getDefaultItem());
    	if(alertcondition==null){
        	ToastHelper.showToast(host.hostActivity, "該股不是自選股無法使用此功能");
        	item.setColor(defaultColor);
            refresh();
    	    return null;
    	}

		for (PriceBar pData : tempCompareMqlist) {			
			// Zero means "not yet seeded": while either extreme is 0, the current bar overwrites
			// both. Bars with a zero high or low never widen the range afterwards. An empty list
			// leaves both at 0, so leftbound and sizeYperGrid are 0.
			if(dblPriceHigh==0 || dblPriceLow==0) {
				dblPriceHigh=pData.getHigh();
				dblPriceLow=pData.getLow();
			}
			if(!(pData.getHigh()==0 || pData.getLow()==0)){
				if (dblPriceHigh < pData.getHigh())
					dblPriceHigh = pData.getHigh();
				if (dblPriceLow > pData.getLow())
					dblPriceLow = pData.getLow();					
			}
		}	
		// A flat range is widened so the price-per-pixel is not zero. Example: high = low = 10
		// gives 9..11 (range 2). High = low = 0.5 gives 0..1.5, because the low is clamped at 0.
		if(dblPriceHigh!=0 && dblPriceLow==dblPriceHigh){
			if(dblPriceLow > 1)
				dblPriceLow = dblPriceLow - 1;
			else
				dblPriceLow = 0;
			dblPriceHigh = dblPriceHigh + 1;			
		}			
		leftbound=dblPriceHigh-dblPriceLow;
		
		// Direction code passed to saveGainStopNotify. It stays 0 for level-based lines and is set
		// to 1 or 2 by the line direction.
		int intTypePar = 0;
    	LineType lineType = item.getLineType();
    	switch ( lineType ) {
		case Trend_Line: {
			float TL_StartXIndex = indexAtX((float)item.getStartIndex());
			float TL_startX = (int) (TL_StartXIndex * host.getSizeWidth());
			float TL_EndXIndex = indexAtX((float)item.getStepCount());
			float TL_endX = (int) (TL_EndXIndex * host.getSizeWidth());				
			
			float TL_startY = item.getLevel();
			float TL_endY = item.getEndIndex();
			
			float TL_AngleabsXIndex = Math.abs(item.getStepCount() - item.getStartIndex());
			float TL_AngleabsYIndex = Math.abs(TL_startY - TL_endY);
			
			float TL_absXIndex = 0;	
			float TL_absX = 0;
			// The anchor is whichever end lies further left. Its distance in bars to the last bar,
			// times the bar width, is the horizontal run to project over.
			if(TL_endX > TL_startX){
				TL_absXIndex = mlist.size() - indexOffset - indexAtX((float)item.getStartIndex());
				TL_absX = (int)Math.abs(TL_absXIndex * host.getSizeWidth());
			}else{
				TL_absXIndex = mlist.size() - indexOffset - indexAtX((float)item.getStepCount());
				TL_absX = (int)Math.abs(TL_absXIndex * host.getSizeWidth());
			}
			
			// Angle of the drawn segment from its index run and pixel rise. When both deltas are 0
			// the ratio is 0/0, so the angle and everything derived from it is NaN.
			double TL_Angle = Math.acos(TL_AngleabsXIndex / (float)Math.sqrt( Math.pow(TL_AngleabsXIndex, 2.0) + Math.pow(TL_AngleabsYIndex, 2.0) ));
			// Equals absX·tan(angle), the rise over the projected run. Example: run 4, rise 3
			// gives cos 0.8. With absX 100 the hypotenuse is 125 and absY is 75.
			float TL_absY = (float) Math.sqrt( Math.pow((float)(TL_absX / Math.cos(TL_Angle)), 2) - Math.pow(TL_absX, 2.0) );

			// Price per pixel. Example: range 20 over a 200 px plot gives 0.1.
			double sizeYperGrid = leftbound/((double)SizeHeight);
			float TL_Str = 0;
			if(TL_endX > TL_startX){
				TL_Str = pixelsToValueDelta( TL_absY );			
				intTypePar=1;
			} else{
				TL_Str = valueForPixelY( TL_absY );				
				intTypePar=2;
			}
			
    	    // Trend products write the Trend* fields. Others write the plain gain and stop fields.
    	    if (pNotify_Passive) {
    	    	if(Quadetec.isTrendProduct())
    	    		alertcondition.setTrendGainPrice( PriceFormatter.formatPrice( TL_Str , false) );
    	    	else
    	    		alertcondition.setGainPrice( PriceFormatter.formatPrice( TL_Str , false) );
                saveGainStopNotify (PortfolioManager.getDefaultItem(), TL_Str, sizeYperGrid, intTypePar, 1);
    	    }
            else {
            	if(Quadetec.isTrendProduct())
            		alertcondition.setTrendStopPrice( PriceFormatter.formatPrice( TL_Str , false) );
            	else
            		alertcondition.setStopPrice( PriceFormatter.formatPrice( TL_Str , false) );
                saveGainStopNotify (PortfolioManager.getDefaultItem(), TL_Str, sizeYperGrid, intTypePar, 2);
            }
			
			break;
		}
		case Parallel_Line: {
			// The two ends lie within 6 px of each other, so the line counts as horizontal. Its
			// level is used directly, and direction code 0 is sent.
			if (Math.abs(item.getLevel() - item.getEndIndex()) < 6) {		// 水平型的平行線
				tempL = item.getLevel();
				double sizeYperGrid = leftbound/((double)SizeHeight);
				float TL_Str = pixelsToValueDelta( tempL );										
				if (pNotify_Passive) {
	    	    	if(Quadetec.isTrendProduct())
	    	    		alertcondition.setTrendGainPrice( PriceFormatter.formatPrice( TL_Str , false) );
	    	    	else
	    	    		alertcondition.setGainPrice( PriceFormatter.formatPrice( TL_Str , false) );
	                saveGainStopNotify (PortfolioManager.getDefaultItem(), TL_Str, sizeYperGrid, 0, 1);
	    	    }
	            else {
	            	if(Quadetec.isTrendProduct())
	            		alertcondition.setTrendStopPrice( PriceFormatter.formatPrice( TL_Str , false) );
	            	else
	            		alertcondition.setStopPrice( PriceFormatter.formatPrice( TL_Str , false) );
	                saveGainStopNotify (PortfolioManager.getDefaultItem(), TL_Str, sizeYperGrid, 0, 2);
	            }
			} else {
				float PL_StartXIndex = indexAtX((float)item.getStartIndex());
				float PL_startX = (int) (PL_StartXIndex * host.getSizeWidth());
				float PL_EndXIndex = indexAtX((float)item.getStepCount());
				float PL_endX = (int) (PL_EndXIndex * host.getSizeWidth());				

				float PL_startY = item.getLevel();
				float PL_endY = item.getEndIndex();
				
				float PL_AngleabsXIndex = Math.abs(item.getStepCount() - item.getStartIndex());
				float PL_AngleabsYIndex = Math.abs(PL_startY - PL_endY);
				
				float PL_absXIndex = 0;	
				float PL_absX = 0;
				if(PL_endX > PL_startX){
					PL_absXIndex = mlist.size() - indexOffset - indexAtX((float)item.getStartIndex());
					PL_absX = (int)Math.abs(PL_absXIndex * host.getSizeWidth());
				}else{
					PL_absXIndex = mlist.size() - indexOffset - indexAtX((float)item.getStepCount());
					PL_absX = (int)Math.abs(PL_absXIndex * host.getSizeWidth());
				}
				
				double PL_Angle = Math.acos(PL_AngleabsXIndex / (float)Math.sqrt( Math.pow(PL_AngleabsXIndex, 2.0) + Math.pow(PL_AngleabsYIndex, 2.0) ));
				float PL_absY = (float) Math.sqrt( Math.pow((float)(PL_absX / Math.cos(PL_Angle)), 2) - Math.pow(PL_absX, 2.0) );
				
				double sizeYperGrid = leftbound/((double)SizeHeight);
				float PL_Str = 0;
				if(PL_endX > PL_startX){
					PL_Str = pixelsToValueDelta( PL_absY );
					intTypePar=1;
				} else{
					PL_Str = valueForPixelY( PL_absY );
					intTypePar=2;
				}
				if (pNotify_Passive) {
	    	    	if(Quadetec.isTrendProduct())
	    	    		alertcondition.setTrendGainPrice( PriceFormatter.formatPrice( PL_Str , false) );
	    	    	else
	    	    		alertcondition.setGainPrice( PriceFormatter.formatPrice( PL_Str , false) );
	                saveGainStopNotify (PortfolioManager.getDefaultItem(), PL_Str, sizeYperGrid, intTypePar, 1);
	    	    }
	            else {
	            	if(Quadetec.isTrendProduct())
	            		alertcondition.setTrendStopPrice( PriceFormatter.formatPrice( PL_Str , false) );
	            	else
	            		alertcondition.setStopPrice( PriceFormatter.formatPrice( PL_Str , false) );
	                saveGainStopNotify (PortfolioManager.getDefaultItem(), PL_Str, sizeYperGrid, intTypePar, 2);
	            }
				
			}
			break;
		}
		
		case Gold_Segment: {
			tempL = item.getLevel();
			double sizeYperGrid = leftbound/((double)SizeHeight);
			float TL_Str = pixelsToValueDelta( tempL );										
			if (pNotify_Passive) {
    	    	if(Quadetec.isTrendProduct())
    	    		alertcondition.setTrendGainPrice( PriceFormatter.formatPrice( TL_Str , false) );
    	    	else
    	    		alertcondition.setGainPrice( PriceFormatter.formatPrice( TL_Str , false) );
                saveGainStopNotify (PortfolioManager.getDefaultItem(), TL_Str, sizeYperGrid, 0, 1);
    	    }
            else {
            	if(Quadetec.isTrendProduct())
            		alertcondition.setTrendStopPrice( PriceFormatter.formatPrice( TL_Str , false) );
            	else
            		alertcondition.setStopPrice( PriceFormatter.formatPrice( TL_Str , false) );
                saveGainStopNotify (PortfolioManager.getDefaultItem(), TL_Str, sizeYperGrid, 0, 2);
            }
			break;
		}
		
		case GannAngle_Line: {
			float GL_StartXIndex = indexAtX((float)item.getStartIndex());
			float GL_startX = (int) (GL_StartXIndex * host.getSizeWidth());
			float GL_EndXIndex = indexAtX((float)item.getStepCount());
			float GL_endX = (int) (GL_EndXIndex * host.getSizeWidth());				

			float GL_startY = item.getLevel();
			float GL_endY = item.getEndIndex();
			
			float GL_AngleabsXIndex = Math.abs(item.getStepCount() - item.getStartIndex());
			float GL_AngleabsYIndex = Math.abs(GL_startY - GL_endY);
			
			float GL_absXIndex = 0;	
			float GL_absX = 0;
			if(GL_endX > GL_startX){
				GL_absXIndex = mlist.size() - indexOffset - indexAtX((float)item.getStartIndex());
				GL_absX = (int)Math.abs(GL_absXIndex * host.getSizeWidth());
			}else{
				GL_absXIndex = mlist.size() - indexOffset - indexAtX((float)item.getStepCount());
				GL_absX = (int)Math.abs(GL_absXIndex * host.getSizeWidth());
			}
			
			double GL_Angle = Math.acos(GL_AngleabsXIndex / (float)Math.sqrt( Math.pow(GL_AngleabsXIndex, 2.0) + Math.pow(GL_AngleabsYIndex, 2.0) ));
			float GL_absY = (float) Math.sqrt( Math.pow((float)(GL_absX / Math.cos(GL_Angle)), 2) - Math.pow(GL_absX, 2.0) );
			
			double sizeYperGrid = leftbound/((double)SizeHeight);
			float GL_Str = 0;
			if(GL_startY == 0){
				GL_Str = valueForPixelY( GL_absY + SizeHeight - GL_endY );				
			} else {
				GL_Str = valueForPixelY( GL_absY + SizeHeight - GL_endY );				
			}
			
    	    if (pNotify_Passive) {
    	    	if(Quadetec.isTrendProduct())
    	    		alertcondition.setTrendGainPrice( PriceFormatter.formatPrice( GL_Str , false) );
    	    	else
    	    		alertcondition.setGainPrice( PriceFormatter.formatPrice( GL_Str , false) );
                saveGainStopNotify (PortfolioManager.getDefaultItem(), GL_Str, sizeYperGrid, 0, 1);
    	    }
            else {
            	if(Quadetec.isTrendProduct())
            		alertcondition.setTrendStopPrice( PriceFormatter.formatPrice( GL_Str , false) );
            	else
            		alertcondition.setStopPrice( PriceFormatter.formatPrice( GL_Str , false) );
                saveGainStopNotify (PortfolioManager.getDefaultItem(), GL_Str, sizeYperGrid, 0, 2);
            }
			break;
		}
			
		case Gold_Fan: {
				float GF_StartXIndex = indexAtX((float)item.getStartIndex());
				float GF_startX = (int) (GF_StartXIndex * host.getSizeWidth());
				float GF_EndXIndex = indexAtX((float)item.getStepCount());
				float GF_endX = (int) (GF_EndXIndex * host.getSizeWidth());	
			// A line drawn right to left is rejected here. Nothing is written to the alert, but
			// saveLines and saveWatchListCondition below still run.
			if (GF_startX > GF_endX) {//與未來K線沒有交集
				ToastHelper.showToast(host.hostActivity, "與未來K線沒有交集,無法使用此功能");
				item.setColor(defaultColor);
		        refresh();
			} else{		
				float GF_AbsXIndex = Math.abs((float)item.getStartIndex() - item.getStepCount());
				
				float GF_startY = item.getLevel();
				float GF_endY = item.getEndIndex();	

				float GF_absYIndex = Math.abs(GF_startY - GF_endY);  
				float GF_absXIndex = mlist.size() - indexOffset - indexAtX((float)item.getStartIndex());
	            float GF_absX = (int)Math.abs(GF_absXIndex * host.getSizeWidth());
				
				double Fan_Angle = Math.acos(GF_AbsXIndex / (float)Math.sqrt( Math.pow(GF_AbsXIndex, 2.0) + Math.pow(GF_absYIndex, 2.0) ));
				float Fan_absY = (float) Math.sqrt( Math.pow((float)(GF_absX / Math.cos(Fan_Angle)), 2) - Math.pow(GF_absX, 2.0) );
				
				double sizeYperGrid = leftbound/((double)SizeHeight);
				float Fan_Str = 0;
				// A start level of 0 measures up from the bottom (low + pixels·price per pixel).
				// Otherwise it measures down from the top. Example: high 110, low 90, 200 px, absY
				// 30, endY 50 gives 110 − 80·0.1 = 102.
				if(GF_startY == 0){
						intTypePar=2;
						Fan_Str = (float)((Fan_absY + SizeHeight - GF_endY)*sizeYperGrid + dblPriceLow);											
				} else {
						Fan_Str = (float)(dblPriceHigh - (Fan_absY + GF_endY)*sizeYperGrid);									
				    	intTypePar=1;
				}
        	    if (pNotify_Passive) {
        	    	if(Quadetec.isTrendProduct())
        	    		alertcondition.setTrendGainPrice( PriceFormatter.formatPrice( Fan_Str , false) );
        	    	else
        	    		alertcondition.setGainPrice( PriceFormatter.formatPrice( Fan_Str , false) );
	                saveGainStopNotify (PortfolioManager.getDefaultItem(), Fan_Str, sizeYperGrid, intTypePar, 1);
        	    }
	            else {
	            	if(Quadetec.isTrendProduct())
	            		alertcondition.setTrendStopPrice( PriceFormatter.formatPrice( Fan_Str , false) );
	            	else
	            		alertcondition.setStopPrice( PriceFormatter.formatPrice( Fan_Str , false) );
	                saveGainStopNotify (PortfolioManager.getDefaultItem(), Fan_Str, sizeYperGrid, intTypePar, 2);
	            }
			}
			break;
		}

		case Speed_Line: {
			float SL_StartXIndex = indexAtX((float)item.getStartIndex());
			float SL_startX = (int) (SL_StartXIndex * host.getSizeWidth());
			float SL_EndXIndex = indexAtX((float)item.getStepCount());
			float SL_endX = (int) (SL_EndXIndex * host.getSizeWidth());	
			// Same rejection rule as Gold_Fan: a start right of the end saves nothing.
			if (SL_startX > SL_endX) {//與未來K線沒有交集
				ToastHelper.showToast(host.hostActivity, "與未來K線沒有交集,無法使用此功能");
				item.setColor(defaultColor);
		        refresh();
			} else{		
				float SL_StartXX = (float)item.getStartIndex();
				float SL_AbsXIndex = Math.abs((float)item.getStepCount() - SL_StartXX);
				
				float SL_startY = item.getLevel();
				float SL_endY = item.getEndIndex();	

				float SL_absYIndex = Math.abs(SL_startY - SL_endY);  
				float SL_absXIndex = mlist.size() - indexOffset - indexAtX((float)item.getStartIndex());
	            float SL_absX = (int)Math.abs(SL_absXIndex * host.getSizeWidth());
				
				double SL_Angle = Math.acos(SL_AbsXIndex / (float)Math.sqrt( Math.pow(SL_AbsXIndex, 2.0) + Math.pow(SL_absYIndex, 2.0) ));
				float SL_absY = (float) Math.sqrt( Math.pow((float)(SL_absX / Math.cos(SL_Angle)), 2) - Math.pow(SL_absX, 2.0) );
				
				double sizeYperGrid = leftbound/((double)SizeHeight);
				float SL_Str = 0;
				if(SL_startY == 0){
						intTypePar=2;
						SL_Str = valueForPixelY( SL_absY + SizeHeight - SL_endY);								
				} else {
						intTypePar=1;
						SL_Str = pixelYForValue( SL_absY + SL_endY );								
				}
				
        	    if (pNotify_Passive) {
        	    	if(Quadetec.isTrendProduct())
        	    		alertcondition.setTrendGainPrice( PriceFormatter.formatPrice( SL_Str , false) );
        	    	else
        	    		alertcondition.setGainPrice( PriceFormatter.formatPrice( SL_Str , false) );
	                saveGainStopNotify (PortfolioManager.getDefaultItem(), SL_Str, sizeYperGrid, intTypePar, 1);
        	    }
	            else {
	            	if(Quadetec.isTrendProduct())
	            		alertcondition.setTrendStopPrice( PriceFormatter.formatPrice( SL_Str , false) );
	            	else
	            		alertcondition.setStopPrice( PriceFormatter.formatPrice( SL_Str , false) );
	                saveGainStopNotify (PortfolioManager.getDefaultItem(), SL_Str, sizeYperGrid, intTypePar, 2);
	            }
			}
			break;
		}

		// Gold_Arc and Fibonacci_Turn only show a toast. Square and Last_Record reach default with
		// no message. All of them still reach saveLines below.
		case Gold_Arc:
			ToastHelper.showToast(host.hostActivity, "該功能不支援此線圖");
			break;
			
		case Fibonacci_Turn:
			ToastHelper.showToast(host.hostActivity, "該功能不支援此線圖");
			break;
		case TrendPower_Line: {//趨勢動力線
			
			// TPL_startY and TPL_endY hold the x pixels of the two bars, TPL_X1 and TPL_X2 the y pixels
			// of their prices, as projectLine takes them: the alert is the level the plan bar shows.
			float TPL_startY = barXForIndex(item.getStartBar());
			float TPL_endY = barXForIndex(item.getEndBar());
			
			float TPL_X1 = yForValue(item.getEndBar() - indexOffset,item.getEndPrice());
			float TPL_X2 = yForValue(item.getStartBar() - indexOffset,item.getStartPrice());
			float TPL_AngleabsXIndex = Math.abs(TPL_X1 - TPL_X2);
			float TPL_AngleabsYIndex = Math.abs(TPL_startY - TPL_endY);
			float TPL_absXIndex;	
			float TPL_absX;
			// The end with the lower indexAtX result is the anchor for the run to the last bar.
			if(TPL_endY>TPL_startY){
				TPL_absXIndex = (float)mlist.size() - indexOffset - (float)item.getStartBar();
				TPL_absX = Math.abs(TPL_absXIndex * host.getSizeWidth());
			}else{
				TPL_absXIndex = (float)mlist.size() - indexOffset - (float)item.getEndBar();
				TPL_absX = Math.abs(TPL_absXIndex * host.getSizeWidth());
			}
			float TPL_absY;
			float TPL_Str = 0;
			if(TPL_endY>TPL_startY){
				if(TPL_X1<TPL_X2){
					// Scales the run by the pixel ratio between the two computeOffset results and
					// the bar span. When both bars give the same indexAtX result, the float
					// division yields infinity or NaN.
					TPL_absY = ((TPL_absX / TPL_AngleabsYIndex) * TPL_AngleabsXIndex);				
					TPL_Str = pixelsToValueDelta( TPL_X2 - TPL_absY );						
			    	intTypePar=2;
				} else{
					TPL_absY = ((TPL_absX / TPL_AngleabsYIndex) * TPL_AngleabsXIndex);				
					TPL_Str = pixelsToValueDelta( TPL_X2 + TPL_absY );						
			    	intTypePar=1;
				}
			} else{
				if(TPL_X1>TPL_X2){
					TPL_absY = ((TPL_absX / TPL_AngleabsYIndex) * TPL_AngleabsXIndex);
					TPL_Str = pixelsToValueDelta( TPL_X1 - TPL_absY );							
			    	intTypePar=2;
				} else{
					TPL_absY = ((TPL_absX / TPL_AngleabsYIndex) * TPL_AngleabsXIndex);
					TPL_Str = pixelsToValueDelta( TPL_X1 + TPL_absY );							
			    	intTypePar=1;
				}
			}
			// An inactive line yields price 0. The trend-product branches below turn that 0 into
			// null fields rather than a "0" price.
			if(!item.isActive())
				TPL_Str = 0;
			// This offset is 0, so every target below equals TPL_Str, formatted with formatValue
			// instead of formatPrice.
			double sizeYperGridTPL_Str = 0;
    	    if (pNotify_Passive) {
    	    	if(Quadetec.isTrendProduct()){
    	    		// A missing BtnMoreDown key counts as true and selects the *MoreDown fields.
    	    		// Only an explicit false writes the plain fields.
    	    		SharedPreferences pref = Quadetec.appContext().getSharedPreferences("q98_action_plan", Context.MODE_PRIVATE);
    	    		// Only Action_Low and Action_More_Low change the alert on the gain side. Any
    	    		// other action leaves it untouched, though saveGainStopNotify still runs.
    	    		switch (item.getAction()) {
						case Action_Low:
							if(pref.getBoolean("BtnMoreDown", true)){
								alertcondition.setLowPriceMoreDown( TPL_Str==0?null:PriceFormatter.formatPrice( TPL_Str , false) );
								alertcondition.setLowTargetMoreDown( TPL_Str==0?null:intTypePar==1?PriceFormatter.formatValue( TPL_Str + sizeYperGridTPL_Str, false) : PriceFormatter.formatValue( TPL_Str - sizeYperGridTPL_Str, false));
							} else {
								alertcondition.setLowPrice( TPL_Str==0?null:PriceFormatter.formatPrice( TPL_Str , false) );			           		
				           		alertcondition.setLowTarget(TPL_Str==0?null:intTypePar==1?PriceFormatter.formatValue( TPL_Str + sizeYperGridTPL_Str, false) : PriceFormatter.formatValue( TPL_Str - sizeYperGridTPL_Str, false));
							}
							break;
						case Action_More_Low:
							if(pref.getBoolean("BtnMoreDown", true)){
								alertcondition.setMoreLowPriceMoreDown( TPL_Str==0?null:PriceFormatter.formatPrice( TPL_Str , false) );
								alertcondition.setMoreLowConditionMoreDown( host.mainChart.calculator.lowCondition(item));
							} else {
								alertcondition.setMoreLowPrice( TPL_Str==0?null:PriceFormatter.formatPrice( TPL_Str , false) );
								alertcondition.setMoreLowCondition( host.mainChart.calculator.lowCondition(item));
							}
							break;
						default:
							break;					
					}
    	    	} else
    	    		alertcondition.setGainPrice( PriceFormatter.formatPrice( TPL_Str , false) );
                // Passes 0 as the per-pixel size, unlike the other line types.
                saveGainStopNotify (PortfolioManager.getDefaultItem(), TPL_Str, 0, intTypePar, 1);
            }
            else {
            	if(Quadetec.isTrendProduct()) {
            		SharedPreferences pref = Quadetec.appContext().getSharedPreferences("q98_action_plan", Context.MODE_PRIVATE);
            		// Only Action_High and Action_More_High change the alert on the stop side.
            		switch (item.getAction()) {
						case Action_High:
							if(pref.getBoolean("BtnMoreDown", true)){
								alertcondition.setHighPriceMoreDown( TPL_Str==0?null:PriceFormatter.formatPrice( TPL_Str , false) );
								alertcondition.setHighTargetMoreDown(TPL_Str==0?null:intTypePar==1?PriceFormatter.formatValue( TPL_Str + sizeYperGridTPL_Str, false) : PriceFormatter.formatValue( TPL_Str - sizeYperGridTPL_Str, false));
							} else {
								alertcondition.setHighPrice( TPL_Str==0?null:PriceFormatter.formatPrice( TPL_Str , false) );
								alertcondition.setHighTarget(TPL_Str==0?null:intTypePar==1?PriceFormatter.formatValue( TPL_Str + sizeYperGridTPL_Str, false) : PriceFormatter.formatValue( TPL_Str - sizeYperGridTPL_Str, false));
							}
							break;
						case Action_More_High:
							if(pref.getBoolean("BtnMoreDown", true)){
								alertcondition.setMoreHighPriceMoreDown( TPL_Str==0?null:PriceFormatter.formatPrice( TPL_Str , false) );
								alertcondition.setMoreHighConditionMoreDown( host.mainChart.calculator.highCondition(item));
							} else {
								alertcondition.setMoreHighPrice( TPL_Str==0?null:PriceFormatter.formatPrice( TPL_Str , false) );
								alertcondition.shortSide.moreHighCondition = host.mainChart.calculator.highCondition(item);
							}
							break;
						default:
							break;
					}
            	} else
            		alertcondition.setStopPrice( PriceFormatter.formatPrice( TPL_Str , false) );
                saveGainStopNotify (PortfolioManager.getDefaultItem(), TPL_Str, 0, intTypePar, 2);
            }    		
			break;
		}
		default:
			break;
		
		}
       
        // Drawn lines are persisted only outside full-screen chart mode.
        if(!TabFragment.chartFullScreen)
        	saveLines();
        
        // Only non-trend products save the condition here. For trend products the only changes are
        // the setters on the object taken from WiselyNotifySetting.itemsByCode.
        if((!Quadetec.isTrendProduct()) && alertcondition!=null) {
        	saveWatchListCondition(alertcondition);
        }

        return alertcondition;
    }
    /**
     * Static, so the last choice is shared by all instances and preselected in the next style
     * dialog.
     */
    static int colorMode = 0;


    private void showResistDialog()
    {
        new StyledAlertDialogBuilder(host.activity)
                .setTitle((CharSequence)host.activity.getResources().getString(AppResources.StringRes.sup_Resist_line_title))
                .setMessage(host.activity.getResources().getString(AppResources.StringRes.sup_Resist_line_message))
                .setNegativeButton(AppResources.StringRes.cancal_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setPositiveButton(AppResources.StringRes.ok_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Set before refresh so the redraw sees the confirmed state and the
                        // cleared prompt.
                        confirmed = true;
                        host.mainChart.promptActive=false;
                        refresh();
                    }
                })
                .create();
    }


    private void showStyleDialog(final ChartLine line) {
        AlertDialogHelper helper = new AlertDialogHelper(host.activity);

        helper.showChoiceDialogWithCancel(
                getResources().getStringArray(AppResources.ArrayRes.alert_tool),
                colorMode,
                getResources().getString(AppResources.StringRes.set_status_tool),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        //先存選擇的顏色
                        colorMode = id;   //0:up, 1:down
                        // Choice 0 is up (red) and choice 1 is down (downColor), matching the
                        // order of the alert_tool array.
                        switch (colorMode) {
                            case 0: {  // 選紅色
                                line.setColor(Color.RED);
                                resetLineColor(Color.RED,line);
                                applyLineToAlert(line, false);

                            }
                            break;
                            case 1: {  //綠色
                                line.setColor(downColor);
                                resetLineColor(downColor,line);
                                applyLineToAlert(line, true);
                            }
                            break;
                            default:
                                break;
                        }

                        // Once both an up and a down power line exist in full screen, the host
                        // selection is reset. When downColor is red, a single red power line sets
                        // both flags.
                        if (TabFragment.chartFullScreen) {
                            boolean red = false, green = false;

                            for (ChartLine l : lines) {
                                if (l.getColor() == Color.RED && l.getLineType().equals(LineType.TrendPower_Line)) {
                                    red = true;
                                }
                                if (l.getColor() == downColor && l.getLineType().equals(LineType.TrendPower_Line)) {
                                    green = true;
                                }

                                if (red && green) {
                                    host.resetSelection();
                                    break;
                                }
                            }
                        }
                        dialog.dismiss();
                    }
                },
                new DialogInterface.OnClickListener() {    //取消按鈕
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling an unfinished line reverts its colour, while cancelling on a
                        // completed line removes it.
                        if (!completed) {
                            line.setColor(defaultColor);
                        } else {
                            lines.remove(line);
                        }

                        refresh();
                        dialog.dismiss();
                    }
                }
        );

    }

    @Override
    public void onDraw(Canvas canvas) {
        // In divergence tips builds nothing is drawn until a begin or end index has been set.
        super.onDraw(canvas);
        if (Quadetec.isDivergenceTipsProduct()) {
            if (!host.mainChart.getBeginIndexStatus() && !host.mainChart.getEndIndexStatus()) {
                return;
            }
        }
        if(Quadetec.isQ98FProduct()){
            drawTrendLines2(canvas);
        }else if (altDrawMode) {
            drawTrendLines(canvas);
        } else {
            // Re-enabling after every frame means setDrawEnabled(false) lasts only one draw in
            // this mode.
            drawTrendLines(canvas);
            drawEnabled = true;
        }

        if (Quadetec.hasChannelNav()) {
            host.mainChart.updateChannelNav();
        }

        if (Quadetec.hasChannelFooter()) {
            host.mainChart.updateChannelFooter();
        }
    }

	public void resetAll() {
		lines.clear();
		hitLines.clear();
		goldLines.clear();
		gainList.clear();
		dirty = false;
        selectedLine2 = null;
		refresh();
	}
     /**
      * Does not invalidate; the caller must refresh to show the change.
      */
     public void clearNonPowerLines() {
		 List<ChartLine> lines2=new ArrayList<ChartLine>(lines);
		 for(ChartLine line:lines) {
			 if(!line.lineType.equals(LineType.TrendPower_Line)) {
				 lines2.remove(line);
			 }
		 }
		 lines=lines2;
         
	 }
     /**
      * Keeps every non-power line and each marked power line. Does not invalidate.
      */
     public void clearUnfinishedPower(){
    	 List<ChartLine> lines2=new ArrayList<ChartLine>(lines);
		 for(ChartLine line:lines) {
			 if(line.lineType.equals(LineType.TrendPower_Line)&&line.isMarked()==false) {
				 lines2.remove(line);
			 }
		 }
		 lines=lines2;
     }

    /**
     * Unlike the two methods above, this one redraws immediately.
     */
    public void clearFinishedPower(){
        List<ChartLine> lines2=new ArrayList<ChartLine>(lines);
        for(ChartLine line:lines) {
            if(line.lineType.equals(LineType.TrendPower_Line)&&line.isMarked()==true) {
                lines2.remove(line);
            }
        }
        lines=lines2;
        refresh();
    }

    // Keeps only trend power lines whose row index is not 0
    public void clearInactivePower(){
        List<ChartLine> lines2=new ArrayList<ChartLine>(lines);
        for(ChartLine line:lines) {
            if(!(line.lineType.equals(LineType.TrendPower_Line)&&(!line.lineType.equals(LineType.TrendPower_Line)|| line.getRowIndex() != 0))) {
                lines2.remove(line);
            }
        }
        lines=lines2;
        refresh();
    }

    public void refresh() {
		invalidate();
	}

    /** Drawing-tool states shared by the TA screen, its tab host and the chart views. */
    public static boolean drawMode, selectMode, editMode, pointMode, lockMode, periodLocked,
            needsRescale, markersVisible, prevEnabled, nextEnabled, trackDateLoaded,
            enteredFromTrendLine, drawingActive, editingActive, initialDraw;
    public static boolean showLines = true;
    /** Off after an explicit value range is set, so the chart does not fit itself over it. */
    public static boolean autoFit = true;
    /** Colours of the four action-plan lines. */
    public static int moreHighColor = orchidColor, highColor = upColor, lowColor = downColor,
            moreLowColor = blueColor;
    /** Lines drawn by the user or set up by the system as support and resistance. */
    public enum LineGroup { User_Line, System_Support }
    /** While false, saveLines writes nothing. */
    private boolean savingEnabled = true;

    /** Price of the line at the newest bar, NaN without a line. */
    public float getLineValue(ChartLine line) {
        return line == null ? Float.NaN : line.priceAt(line.dataSize - 1);
    }

    /** Price of the line at the left edge of a view of count bars that ends at the newest bar. */
    public float getLineValueAt(ChartLine line, int count) {
        return line == null ? Float.NaN : line.priceAt(line.dataSize - count);
    }

    public void setLineVisible(ChartLine line, boolean visible) {
        line.visible = visible;
        refresh();
    }

    /** A rescale of the main chart moves every bar, so the lines are drawn again. */
    public void onScaleChanged(boolean layoutScroll) {
        refresh();
    }

    /** The main chart changed indexOffset; the line positions are computed from it when drawn. */
    public void applyIndexOffset() {
        refresh();
    }

    public void applyColors() {
        updateColorTheme();
    }

    /** Removes the system trend channels (trend power lines) and keeps the drawn lines. */
    public void clearChannels() {
        List<ChartLine> kept = new ArrayList<ChartLine>();
        for (ChartLine line : lines) {
            if (line.lineType != LineType.TrendPower_Line) {
                kept.add(line);
            }
        }
        lines = kept;
    }

    /** Deletes the saved lines of the current item and period. */
    public void clearSaved() {
        if (TabFragment.period == null)
            return;
        paintAnalysisDb.deleteByCommodity("PaintAnlysisTable",
                PortfolioManager.getDefaultItem() + TabFragment.period.toString());
    }

    public void disableSaving() {
        savingEnabled = false;
    }

    public void enableSaving() {
        savingEnabled = true;
    }

    /** Loads the stored lines of the current item into the main chart and redraws. */
    public void loadFakeLines() {
        if (host != null && host.mainChart != null && host.mainChart.loadFakeLines()) {
            refresh();
        }
    }

	public void setDrawEnabled(boolean value) {
		drawEnabled = value;
		invalidate();
	}

	/**
	 * Returns without removing anything when more than 10 lines exist. Removals go to the copy
	 * lines2 so the loop over lines is never modified while iterating; lines is swapped for the
	 * copy at the end.
	 */
	public void removeLinesHit(int mX, int mY) {
		List<ChartLine> lines2 = new ArrayList<ChartLine>(lines);
        if(lines.size()>10){
            return;
        }

		for (ChartLine line : lines) {
			switch (line.lineType) {
			case Trend_Line:
				// Here getStartIndex and getEndIndex serve as the first point's x and y, and
				// getStepCount and getLevel as the second point's x and y.
				int x1 = line.getStartIndex();
				int y1 = line.getEndIndex();
				int x2 = line.getStepCount();
				int y2 = line.getLevel();
				// Twice the area of the triangle formed by the two endpoints and the touch.
				// Divided by the segment length r, it gives the touch's distance from the line, in
				// whole pixels. Example: endpoints (0,0) and (30,40) give r 50; a touch at (40,0)
				// gives -1600, so distance 32, which is not a hit.
				int crossProduct = ((x2 - x1) * (mY - y1) - (mX - x1) * (y2 - y1));
				int r = (int) Math.sqrt(Math.abs(Math.pow(x1 - x2, 2)+Math.pow(y1 - y2, 2)));
				if (r != 0) {
					int distance = Math.abs(crossProduct / r);
					Point p1 = new Point();
					p1.set(mX - x1, mY - y1);
					Point p2 = new Point();
					p2.set(mX - x2, mY - y2);
					double angle2 = angleBetween(p1, p2);
					// An obtuse angle at the touch between the two endpoints puts the touch inside
					// the circle whose diameter is the segment. This limits hits to the drawn
					// segment rather than its extension.
					if ((angle2 > 90 && angle2 <= 180) && distance < 20) {
						lines2.remove(line);
						if (TabFragment.chartFullScreen) { //若為全螢幕時，需一併刪除 Line 旁邊的高低點指標。
							// The hit line also matches its own isLocked value, so this removes it
							// along with every line sharing that value.
							for (ChartLine l : lines) {
								if (l.isLocked() == line.isLocked()) {
									lines2.remove(l);
								}
							}
							List<HighLowMarker> aList = new ArrayList<HighLowMarker>(anchorList);
							for (HighLowMarker l : anchorList) {
								if (l.isVisible() == line.isLocked()) {
									aList.remove(l);
								}
							}
							// Resetting completed here means the editing2 check below can only
							// succeed outside full screen.
							completed = false;
							anchorList = new ArrayList<HighLowMarker>(aList);
						}

                        if(completed==true&&TaChartFragment.actionMode==HighLowMode.SetHighLowPoint){
                            editing2=true;
                        }
					}

				}

				break;
			case Parallel_Line:
				int	xx1 = line.getStartIndex();
				int	yy1 = line.getEndIndex();
				int	xx2 = line.getStepCount();
				int	yy2 = line.getLevel();
				int crossProduct1 = (xx2 - xx1) * (mY - yy1) - (mX - xx1) * (yy2 - yy1);
				int r1 = (int) Math.sqrt(Math.abs(Math.pow(xx1 - xx2, 2)+Math.pow(yy1 - yy2, 2)));
				if (r1 != 0) {
					int distance1 = Math.abs(crossProduct1 / r1);
					Point p1 = new Point();
					p1.set(mX - xx1, mY - yy1);
					Point p2 = new Point();
					p2.set(mX - xx2, mY - yy2);
					double angle3 = angleBetween(p1, p2);
					double angle4 = 0.0;
					int distance2 = 0;
					ChartLine l = line.subLine;
					if (l != null) {
						xx1 = line.subLine.getStartIndex();
						yy1 = line.subLine.getEndIndex();
						xx2 = line.subLine.getStepCount();
						yy2 = line.subLine.getLevel();
						int crossProduct2 = (xx2 - xx1) * (mY - yy1) - (mX - xx1) * (yy2 - yy1);
						int r2 = (int) Math.sqrt(Math.abs(Math.pow(xx1 - xx2, 2)+Math.pow(yy1 - yy2, 2)));
						if (r2 != 0) {
							distance2 = Math.abs(crossProduct2 / r2);
							Point p3 = new Point();
							p3.set(mX - xx1, mY - yy1);
							Point p4 = new Point();
							p4.set(mX - xx2, mY - yy2);
							angle4 = angleBetween(p3, p4);
						}
					}
					if (((angle3 > 90 && angle3 <= 180) && distance1 < 20) || ((angle4 > 90 && angle4 <= 180) && distance2 < 20)) {
						lines2.remove(line);
						if (TabFragment.chartFullScreen) { //若為全螢幕時，需一併刪除 Line 旁邊的高低點指標。
							// In full screen a hit on either rail of the channel removes every
							// line and anchor, not just this one.
							lines2.clear();
							anchorList.clear();
							completed = false;
						}
					}
				}
				break;
			case Speed_Line:
				// Ray 0 is the line itself and rays 1 and 2 come from subLines[0] and subLines[1].
				// The break only ends this ray loop.
				for (int i = 0; i < 3; i++) {
					if (i == 0) {
						int	x21 = line.getStartIndex();
						int	y21 = line.getEndIndex();
						int	x22 = line.getStepCount();
						int	y22 = line.getLevel();

						int crossProduct2 = ((x22 - x21) * (mY - y21) - (mX - x21) * (y22 - y21));
						int r2 = (int) Math.sqrt(Math.abs(Math.pow(x21 - x22, 2)+Math.pow(y21 - y22, 2)));
						if (r2 != 0) {
							int distance = Math.abs(crossProduct2 / r2);
							Point p1 = new Point();
							p1.set(mX - x21, mY - y21);
							Point p2 = new Point();
							p2.set(mX - x22, mY - y22);
							double angle2 = angleBetween(p1, p2);
							if ((angle2 > 90 && angle2 <= 180) && distance < 20) {
								lines2.remove(line);
								break;
							}
						}
					} else {
						x1 = line.subLines[i - 1].getStartIndex();
						y1 = line.subLines[i - 1].getEndIndex();
						x2 = line.subLines[i - 1].getStepCount();
						y2 = line.subLines[i - 1].getLevel();

						int crossProduct2 = ((x2 - x1) * (mY - y1) - (mX - x1) * (y2 - y1));
						int r2 = (int) Math.sqrt(Math.abs(Math.pow(x1 - x2, 2)+Math.pow(y1 - y2, 2)));
						if (r2 != 0) {
							int distance = Math.abs(crossProduct2 / r2);
							Point p1 = new Point();
							p1.set(mX - x1, mY - y1);
							Point p2 = new Point();
							p2.set(mX - x2, mY - y2);
							double angle2 = angleBetween(p1, p2);
							if ((angle2 > 90 && angle2 <= 180) && distance < 20) {
								lines2.remove(line);
								break;
							}
						}
					}

				}
				break;
			case Gold_Segment:
                        // Hit by height only, against five levels at 0, 38.2%, 50%, 61.8% and 100%
                        // of the span to the subLine. Example: end 100 and sub end 200 give levels
                        // 100, 138.2, 150, 161.8 and 200.
                        int diff = line.subLine.getEndIndex() - line.getEndIndex();

                        if (Math.abs(line.getEndIndex() - mY) < 20
                                || Math.abs(line.getEndIndex() + diff * 0.382F - mY) < 20
                                || Math.abs(line.getEndIndex() + diff * 0.5F - mY) < 20
                                || Math.abs(line.getEndIndex() + diff * 0.618F - mY) < 20
                                || Math.abs(line.getEndIndex() + diff - mY) < 20) {
                            lines2.remove(line);
                            // This break leaves the switch case, not a loop.
                            break;
                        }

                break;
			case GannAngle_Line:
				x1 = line.getStartIndex();
				y1 = line.getEndIndex();
				x2 = line.getStepCount();
				y2 = line.getLevel();
				crossProduct = ((x2 - x1) * (mY - y1) - (mX - x1) * (y2 - y1));
				r = (int) Math.sqrt(Math.abs(Math.pow(x1 - x2, 2)+Math.pow(y1 - y2, 2)));
				if (r != 0) {
					int distance = Math.abs(crossProduct / r);
					Point p1 = new Point();
					p1.set(mX - x1, mY - y1);
					Point p2 = new Point();
					p2.set(mX - x2, mY - y2);
					double angle5 = angleBetween(p1, p2);
					if ((angle5 > 90 && angle5 <= 180) && distance < 20) {
						lines2.remove(line);
						// A hit on the main ray breaks out of the switch and skips the ray loop
						// below.
						break;
					}
				}

				// Ray 0 repeats the main line, then subLines[0] to subLines[5] are tested.
				for (int i = 0; i < 7; i++) {
					if (i == 0) {
						x1 = line.getStartIndex();
						y1 = line.getEndIndex();
						x2 = line.getStepCount();
						y2 = line.getLevel();
						crossProduct = ((x2 - x1) * (mY - y1) - (mX - x1) * (y2 - y1));
						r = (int) Math.sqrt(Math.abs(Math.pow(x1 - x2, 2)+Math.pow(y1 - y2, 2)));
						if (r != 0) {
							int distance = Math.abs(crossProduct / r);
							Point p1 = new Point();
							p1.set(mX - x1, mY - y1);
							Point p2 = new Point();
							p2.set(mX - x2, mY - y2);
							double angle5 = angleBetween(p1, p2);
							if ((angle5 > 90 && angle5 <= 180) && distance < 20) {
								lines2.remove(line);
								break;
							}
						}
					} else {
						x1 = line.subLines[i - 1].getStartIndex();
						y1 = line.subLines[i - 1].getEndIndex();
						x2 = line.subLines[i - 1].getStepCount();
						y2 = line.subLines[i - 1].getLevel();
						crossProduct = ((x2 - x1) * (mY - y1) - (mX - x1) * (y2 - y1));
						r = (int) Math.sqrt(Math.abs(Math.pow(x1 - x2, 2)+Math.pow(y1 - y2, 2)));
						if (r != 0) {
							int distance = Math.abs(crossProduct / r);
							Point p1 = new Point();
							p1.set(mX - x1, mY - y1);
							Point p2 = new Point();
							p2.set(mX - x2, mY - y2);
							double angle5 = angleBetween(p1, p2);
							if ((angle5 > 90 && angle5 <= 180) && distance < 20) {
								lines2.remove(line);
								break;
							}
						}
					}
				}

				break;
			case Gold_Fan:
				// Ray 0 is the line itself, followed by subLines[0] to subLines[2].
				for (int i = 0; i < 4; i++) {
					if (i == 0) {
						x1 = line.getStartIndex();
						y1 = line.getEndIndex();
						x2 = line.getStepCount();
						y2 = line.getLevel();
						crossProduct = ((x2 - x1) * (mY - y1) - (mX - x1) * (y2 - y1));
						r = (int) Math.sqrt(Math.abs(Math.pow(x1 - x2, 2)+Math.pow(y1 - y2, 2)));
						if (r != 0) {
							int distance = Math.abs(crossProduct / r);
							Point p1 = new Point();
							p1.set(mX - x1, mY - y1);
							Point p2 = new Point();
							p2.set(mX - x2, mY - y2);
							double angle6 = angleBetween(p1, p2);
							if ((angle6 > 90 && angle6 <= 180) && distance < 20) {
								lines2.remove(line);
								break;
							}
						}
					} else {
						x1 = line.subLines[i - 1].getStartIndex();
						y1 = line.subLines[i - 1].getEndIndex();
						x2 = line.subLines[i - 1].getStepCount();
						y2 = line.subLines[i - 1].getLevel();
						crossProduct = ((x2 - x1) * (mY - y1) - (mX - x1) * (y2 - y1));
						r = (int) Math.sqrt(Math.abs(Math.pow(x1 - x2, 2)+Math.pow(y1 - y2, 2)));
						if (r != 0) {
							int distance = Math.abs(crossProduct / r);
							Point p1 = new Point();
							p1.set(mX - x1, mY - y1);
							Point p2 = new Point();
							p2.set(mX - x2, mY - y2);
							double angle6 = angleBetween(p1, p2);
							if ((angle6 > 90 && angle6 <= 180) && distance < 20) {
								lines2.remove(line);
								break;
							}
						}
					}
				}
				break;
			case Gold_Arc:
				x1 = line.getStartIndex();
				y1 = line.getEndIndex();
				x2 = line.getStepCount();
				y2 = line.getLevel();
				crossProduct = ((x2 - x1) * (mY - y1) - (mX - x1) * (y2 - y1));
				r = (int) Math.sqrt(Math.abs(Math.pow(x1 - x2, 2)+Math.pow(y1 - y2, 2)));
				if (r != 0) {
					int distance = Math.abs(crossProduct / r);
					Point p1 = new Point();
					p1.set(mX - x1, mY - y1);
					Point p2 = new Point();
					p2.set(mX - x2, mY - y2);
					double angle = angleBetween(p1, p2);
					if ((angle > 90 && angle <= 180) && distance < 20) {
						lines2.remove(line);
						break;
					}
				}

                // Radius is the distance between the two points. A touch inside the square of half
                // side 0.618 times the radius around the second point also removes the arc.
                // Example: radius 100 gives a box from 61.8 below to 61.8 above that point on each
                // axis.
                float  ra = (float) (Math.sqrt( Math.pow( line.getStepCount() - line.getStartIndex(), 2 ) + Math.pow( line.getLevel() - line.getEndIndex(), 2 ) ));
                if( (mX > line.getStepCount() - ra*0.618) && (mX < line.getStepCount() + ra*0.618) &&
                        (mY > line.getLevel() - ra*0.618)    && (mY < line.getLevel() + ra*0.618) )
                {  lines2.remove(line);  }
                break;
			case Fibonacci_Turn:
				// Vertical marks fall at startBar plus fibonacci(i) minus 1 while within the
				// period's bar count. Only the touch's x is compared.
				for (int i = 1;(line.getStartBar()+fibonacci(i)-1) <= host.getPeriod().getMaxCount(); i++) {
                    int x = ((int) (barXForIndex(line.getStartBar()+fibonacci(i)-1)));
					if (Math.abs(x - mX) < 20) {
						lines2.remove(line);
						break;
					}
				}
				break;
			case TrendPower_Line:
				x1 = line.getStartIndex();
				y1 = line.getEndIndex();
				x2 = line.getStepCount();
				y2 = line.getLevel();
				crossProduct = ((x2 - x1) * (mY - y1) - (mX - x1) * (y2 - y1));
				r = (int) Math.sqrt(Math.abs(Math.pow(x1 - x2, 2)+Math.pow(y1 - y2, 2)));
				if (r != 0) {
					int distance = Math.abs(crossProduct / r);
					Point p1 = new Point();
					p1.set(mX - x1, mY - y1);
					Point p2 = new Point();
					p2.set(mX - x2, mY - y2);
					double angle = angleBetween(p1, p2);
					if ((angle > 90 && angle <= 180) && distance < 20) {
                        // While portfolio selection is locked, a direct hit removes only the power
                        // line with row index 0.
                        if (!TabFragment.portfolioSelectionLocked||line.getRowIndex()==0){
                        	lines2.remove(line);
                        }
                        // In full screen the hit line matches itself here, so it is removed even
                        // when the lock kept it above.
                        if (TabFragment.chartFullScreen) { //若為全螢幕時，需一併刪除 Line 旁邊的高低點指標。
                            for (ChartLine l : lines) {
                                if (l.isLocked() == line.isLocked()) {
                                    lines2.remove(l);
                                }
                            }
                        }
					}
				}
				break;
			default:
				break;
			}
		}
		lines = lines2;
        // The main chart is invalidated, not this view.
        host.mainChart.invalidate();
	
	}

    // Highlights the line (or sub-line) lying within 20 px of the touch point and opens its style dialog
    public void highlightLine(int x, int y) {
        // The scan does not stop at the first hit. Every line within reach is recolored and gets
        // its own showStyleDialog call.
        for (ChartLine line : lines) {
            int x1,y1;
            int x2,y2;

            switch (line.lineType){
                case Trend_Line: {
                    // The four getters are used as the pixel end points (x1, y1) and (x2, y2) of
                    // the drawn segment.
                    x1 = line.getStartIndex();
                    y1 = line.getEndIndex();
                    x2 = line.getStepCount();
                    y2 = line.getLevel();
                    int x0 = x-x1;
                    int y0 = y-y1;
                    // d is the absolute cross product of the segment vector and the touch vector,
                    // which equals the perpendicular distance times the segment length. Example:
                    // segment (0,0)-(30,40) and touch (40,10) give d = |30*10 - 40*40| = 1300 and
                    // length = 50, so distance = 26 and there is no hit.
                    int d = Math.abs((x2-x1)*(y0) - (y2-y1)*(x0));
                    int length = (int) Math.sqrt(Math.abs(Math.pow(x1-x2,2)+Math.pow(y1 - y2,2)));
                    if(length != 0) {
                        // Integer division truncates, so a true distance of 19.9 counts as 19 and
                        // passes the 20 px test.
                        int distance = Math.abs(d / length);
                        Point A = new Point();
                        A.set(x0, y0);
                        Point R = new Point();
                        R.set(x-x2, y-y2);
                        double AtR = angleBetween(A, R);
                        // The angle between (touch - start) and (touch - end) is the angle at the
                        // touch point. It is obtuse only when the touch lies inside the circle
                        // whose diameter is the segment. This rejects touches beyond either end,
                        // even ones that sit on the line's extension.
                        if (AtR > 90 && AtR <= 180) {
                            if (distance < 20) {
                                // Color.rgb(255,215,0) is the same value as goldColor.
                                line.setColor(Color.rgb(255,215,0));
                                showStyleDialog(line);
                            }
                        }
                    }
                    break;
                }
                case Parallel_Line: {
                    x1 = line.getStartIndex();
                    y1 = line.getEndIndex();
                    x2 = line.getStepCount();
                    y2 = line.getLevel();
                    int X1 = line.subLine.getStartIndex();
                    int Y1 = line.subLine.getEndIndex();
                    int X2 = line.subLine.getStepCount();
                    int Y2 = line.subLine.getLevel();

                    int x0 = x-x1;
                    int y0 = y-y1;
                    int d = Math.abs((x2-x1)*(y0) - (y2-y1)*(x0));
                    int D = Math.abs((X2-X1)*(y-Y1) - (Y2-Y1)*(x-X1));
                    int length = (int) Math.sqrt(Math.abs(Math.pow(x1-x2,2)+Math.pow(y1 - y2,2)));
                    int L = (int) Math.sqrt(Math.abs(Math.pow(X1-X2,2)+Math.pow(Y1 - Y2,2)));
                    if(length != 0) {
                        int distance = Math.abs(d / length);
                        Point A = new Point();
                        A.set(x0, y0);
                        Point R = new Point();
                        R.set(x-x2, y-y2);
                        double AtR = angleBetween(A, R);
                        if (AtR > 90 && AtR <= 180) {
                            if (distance < 20) {
                                line.setColor(Color.rgb(255,215,0));
                                line.setLineType(LineType.Parallel_Line);
                                showStyleDialog(line);
                                // This break leaves the switch, so when the main line matches, the
                                // sub-line is not checked or highlighted as well.
                                break;
                            }
                        }
                        if(line.subLine != null) {
                            int Distance = Math.abs(D / L);

                            Point B = new Point();
                            B.set(x-X1, y-Y1);
                            Point S = new Point();
                            S.set(x-X2, y-Y2);
                            double BtS = angleBetween(B, S);
                            if (BtS > 90 && BtS <= 180) {
                                if (Distance < 20) {
                                    line.subLine.setColor(Color.rgb(255,215,0));
                                    line.subLine.setLineType(LineType.Parallel_Line);

                                    showStyleDialog(line.subLine);
                                }
                            }
                        }
                    }
                    break;
                }
                case Gold_Segment: {
                    x1 = line.getStartIndex();
                    y1 = line.getEndIndex();
                    x2 = line.getStepCount();
                    y2 = line.getLevel();
                    int X1 = line.subLine.getStartIndex();
                    int Y1 = line.subLine.getEndIndex();
                    int X2 = line.subLine.getStepCount();
                    int Y2 = line.subLine.getLevel();
                    int x0 = x-x1;
                    int y0 = y-y1;
                    int d = Math.abs((x2-x1)*(y0) - (y2-y1)*(x0));
                    int D = Math.abs((X2-X1)*(y-Y1) - (Y2-Y1)*(x-X1));
                    int length = (int) Math.sqrt(Math.abs(Math.pow(x1-x2,2)+Math.pow(y1 - y2,2)));
                    int L = (int) Math.sqrt(Math.abs(Math.pow(X1-X2,2)+Math.pow(Y1 - Y2,2)));
                    if(length != 0) {
                        int distance = Math.abs(d / length);
                        Point A = new Point();
                        A.set(x0, y0);
                        Point R = new Point();
                        R.set(x-x2, y-y2);
                        double AtR = angleBetween(A, R);
                        int Distance = Math.abs(D / L);

                        Point B = new Point();
                        B.set(x-X1, y-Y1);
                        Point S = new Point();
                        S.set(x-X2, y-Y2);
                        double BtS = angleBetween(B, S);

                        // Checked in order: main line, then subLine, then subLines[0..2], and the
                        // first match wins. The breaks at this level leave the switch, while the
                        // break inside the loop below only ends that loop.
                        if (AtR > 90 && AtR <= 180 && distance < 20) {
                            line.setColor(Color.rgb(255,215,0));
                            line.setLineType(LineType.Gold_Segment);
                            showStyleDialog(line);
                            break;
                        }
                        if (BtS > 90 && BtS <= 180 && Distance < 20) {
                            line.subLine.setColor(Color.rgb(255,215,0));
                            line.subLine.setLineType(LineType.Gold_Segment);
                            showStyleDialog(line.subLine);
                            break;
                        }
                        // Reads subLines[0] to subLines[2], so this type needs at least three
                        // entries.
                        for(int j = 1;j <= 3;j++){
                            int x31 = line.subLines[j-1].getStartIndex();
                            int y31 = line.subLines[j-1].getEndIndex();
                            int x32 = line.subLines[j-1].getStepCount();
                            int y32 = line.subLines[j-1].getLevel();

                            int x03 = x-x31;
                            int y03 = y-y31;
                            int d3 = Math.abs((x32-x31)*(y03) - (y32-y31)*(x03));
                            int length3 = (int) Math.sqrt(Math.abs(Math.pow(x31-x32,2)+Math.pow(y31 - y32,2)));
                            if(length3 != 0) {
                                int distance3 = Math.abs(d3 / length3);
                                Point A3 = new Point();
                                A3.set(x03, y03);
                                Point R3 = new Point();
                                R3.set(x-x32, y-y32);
                                double AtR3 = angleBetween(A3, R3);
                                if (AtR3 > 90 && AtR3 <= 180) {
                                    if (distance3 < 20) {
                                        line.subLines[j-1].setColor(Color.rgb(255,215,0));
                                        line.subLines[j-1].setLineType(LineType.Gold_Segment);
                                        showStyleDialog(line.subLines[j-1]);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                case GannAngle_Line: {
                    x1 = line.getStartIndex();
                    y1 = line.getEndIndex();
                    x2 = line.getStepCount();
                    y2 = line.getLevel();
                    int x0 = x-x1;
                    int y0 = y-y1;
                    int d = Math.abs((x2-x1)*(y0) - (y2-y1)*(x0));
                    int length = (int) Math.sqrt(Math.abs(Math.pow(x1-x2,2)+Math.pow(y1 - y2,2)));
                    if(length != 0) {
                        int distance = Math.abs(d / length);
                        Point A = new Point();
                        A.set(x0, y0);
                        Point R = new Point();
                        R.set(x-x2, y-y2);
                        double AtR = angleBetween(A, R);
                        if (AtR > 90 && AtR <= 180) {
                            if (distance < 20) {
                                line.setColor(Color.rgb(255,215,0));
                                line.setLineType(LineType.GannAngle_Line);
                                showStyleDialog(line);
                                // A match here leaves the switch and skips the loop below.
                                break;
                            }
                        }
                    }
                    // j == 0 tests the main line and j = 1..6 test subLines[0] to subLines[5], so
                    // this type needs six entries. The first match ends the loop.
                    for(int j = 0;j < 7;j++){
                        int x30,y30;
                        int x31,y31;
                        if(j == 0){
                            x30 = line.getStartIndex();
                            y30 = line.getEndIndex();
                            x31 = line.getStepCount();
                            y31 = line.getLevel();
                            x0 = x-x30;
                            y0 = y-y30;
                            d = Math.abs((x31-x30)*(y0 ) - (y31-y30)*(x0));
                            length = (int) Math.sqrt(Math.abs(Math.pow(x30-x31,2)+Math.pow(y30 - y31,2)));
                            if(length != 0){
                                int distance = Math.abs(d/length);
                                Point A = new Point();
                                A.set(x0,y0);
                                Point R = new Point();
                                R.set(x-x31,y-y31);
                                double AtR = angleBetween(A,R);
                                if(AtR > 90 && AtR <= 180 && distance < 20)
                                {
                                    line.setColor(Color.rgb(255,215,0));
                                    line.setLineType(LineType.GannAngle_Line);
                                    showStyleDialog(line);
                                    break;
                                }
                            }
                        }else {
                            x30 = line.subLines[j-1].getStartIndex();
                            y30 = line.subLines[j-1].getEndIndex();
                            x31 = line.subLines[j-1].getStepCount();
                            y31 = line.subLines[j-1].getLevel();
                            x0 = x-x30;
                            y0 = y-y30;
                            d = Math.abs((x31-x30)*(y0 ) - (y31-y30)*(x0));
                            length = (int) Math.sqrt(Math.abs(Math.pow(x30-x31,2)+Math.pow(y30 - y31,2)));
                            if(length != 0){
                                int distance = Math.abs(d/length);
                                Point A = new Point();
                                A.set(x0,y0);
                                Point R = new Point();
                                R.set(x-x31,y-y31);
                                double AtR = angleBetween(A,R);
                                if(AtR > 90 && AtR <= 180 && distance < 20)
                                {
                                    line.subLines[j-1].setColor(Color.rgb(255,215,0));
                                    line.subLines[j-1].setLineType(LineType.GannAngle_Line);
                                    showStyleDialog(line.subLines[j-1]);
                                    break;
                                }
                            }
                        }
                    }
                    break;
                }
                case Gold_Fan:
                    // j == 0 is the main line and j = 1..3 read subLines[0] to subLines[2]. A
                    // match breaks only this loop, and the break after the loop leaves the switch.
                    for(int j = 0;j < 4;j++){
                        if(j == 0){
                            x1 = line.getStartIndex();
                            y1 = line.getEndIndex();
                            x2 = line.getStepCount();
                            y2 = line.getLevel();
                            int x0 = x-x1;
                            int y0 = y-y1;
                            int d = Math.abs((x2-x1)*(y0 ) - (y2-y1)*(x0));
                            int length = (int) Math.sqrt(Math.abs(Math.pow(x1-x2,2)+Math.pow(y1 - y2,2)));
                            if(length != 0) {
                                int distance = Math.abs(d / length);
                                Point A = new Point();
                                A.set(x0, y0);
                                Point R = new Point();
                                R.set(x-x2, y-y2);
                                double AtR = angleBetween(A, R);
                                if (AtR > 90 && AtR <= 180) {
                                    if (distance < 20) {
                                        line.setColor(Color.rgb(255,215,0));
                                        line.setLineType(LineType.Gold_Fan);
                                        showStyleDialog(line);
                                        break;
                                    }
                                }
                            }
                        }
                        else{
                            x1 = line.subLines[j-1].getStartIndex();
                            y1 = line.subLines[j-1].getEndIndex();
                            x2 = line.subLines[j-1].getStepCount();
                            y2 = line.subLines[j-1].getLevel();
                            int x0 = x-x1;
                            int y0 = y-y1;
                            int d = Math.abs((x2-x1)*(y0 ) - (y2-y1)*(x0));
                            int length = (int) Math.sqrt(Math.abs(Math.pow(x1-x2,2)+Math.pow(y1 - y2,2)));
                            if (length != 0) {
                                int distance = Math.abs(d / length);
                                Point A = new Point();
                                A.set(x0, y0);
                                Point R = new Point();
                                R.set(x - x2, y - y2);
                                double AtR = angleBetween(A, R);
                                if (AtR > 90 && AtR <= 180) {
                                    if (distance < 20) {
                                        line.subLines[j-1].setColor(Color.rgb(255,215,0));
                                        line.subLines[j-1].setLineType(LineType.Gold_Fan);
                                        showStyleDialog(line.subLines[j-1]);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
                case Speed_Line:
                    // j == 0 is the main line and j = 1..2 read subLines[0] and subLines[1]. The
                    // first match ends the loop.
                    for(int j = 0;j < 3;j++){
                        if(j == 0){
                            x1 = line.getStartIndex();
                            y1 = line.getEndIndex();
                            x2 = line.getStepCount();
                            y2 = line.getLevel();
                            int x0 = x-x1;
                            int y0 = y-y1;
                            int d = Math.abs((x2-x1)*(y0 ) - (y2-y1)*(x0));
                            int length = (int) Math.sqrt(Math.abs(Math.pow(x1-x2,2)+Math.pow(y1 - y2,2)));
                            if(length != 0) {
                                int distance = Math.abs(d / length);
                                Point A = new Point();
                                A.set(x0, y0);
                                Point R = new Point();
                                R.set(x-x2, y-y2);
                                double AtR = angleBetween(A, R);
                                if (AtR > 90 && AtR <= 180) {
                                    if (distance < 20) {
                                        showStyleDialog(line);
                                        line.setLineType(LineType.Speed_Line);
                                        line.setColor(Color.rgb(255,215,0));
                                        break;
                                    }
                                }
                            }
                        }
                        else{
                            x1 = line.subLines[j-1].getStartIndex();
                            y1 = line.subLines[j-1].getEndIndex();
                            x2 = line.subLines[j-1].getStepCount();
                            y2 = line.subLines[j-1].getLevel();
                            int x0 = x-x1;
                            int y0 = y-y1;
                            int d = Math.abs((x2-x1)*(y0 ) - (y2-y1)*(x0));
                            int length = (int) Math.sqrt(Math.abs(Math.pow(x1-x2,2)+Math.pow(y1 - y2,2)));
                            if (length != 0) {
                                int distance = Math.abs(d / length);
                                Point A = new Point();
                                A.set(x0, y0);
                                Point R = new Point();
                                R.set(x - x2, y - y2);
                                double AtR = angleBetween(A, R);
                                if (AtR > 90 && AtR <= 180) {
                                    if (distance < 20) {
                                        line.subLines[j-1].setColor(Color.rgb(255,215,0));
                                        line.subLines[j - 1].setLineType(LineType.Speed_Line);
                                        showStyleDialog(line.subLines[j - 1]);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
                case Gold_Arc: {
                    x1 = line.getStartIndex();
                    y1 = line.getEndIndex();
                    x2 = line.getStepCount();
                    y2 = line.getLevel();
                    int x0 = x-x1;
                    int y0 = y-y1;
                    int d = Math.abs((x2-x1)*(y0) - (y2-y1)*(x0));
                    int length = (int) Math.sqrt(Math.abs(Math.pow(x1-x2,2)+Math.pow(y1 - y2,2)));
                    if(length != 0) {
                        int distance = Math.abs(d / length);
                        Point A = new Point();
                        A.set(x0, y0);
                        Point R = new Point();
                        R.set(x-x2, y-y2);
                        double AtR = angleBetween(A, R);
                        if (AtR > 90 && AtR <= 180) {
                            if (distance < 20) {
                                // A hit on this type only shows a toast instead of the style
                                // dialog. The break leaves the switch, so the arc test below is
                                // skipped.
                                ToastHelper.showToast(host.activity, "該功能不支援此線圖");
                                break;
                            }
                        }
                    }
                    // Touch near one of the three arcs drawn around the end point
                    for(int i = 0; i <=2 ; i++){
                        Point PointA = new Point();
                        PointA.set(x,y);
                        Point PointS = new Point();
                        PointS.set(line.getStepCount(),line.getLevel());
                        // Half the width of handle i's bounds is taken as that arc's radius around
                        // the end point. A touch counts when its distance from the end point is
                        // within 20 px of that radius. This reads handles[0] to handles[2].
                        float halfWidth = (line.handles[i].getBounds().right - line.handles[i].getBounds().left) / 2f;
                        float CircleR = (float) Math.sqrt((float)(Math.pow(PointA.x - PointS.x,2)+Math.pow(PointA.y - PointS.y,2)));
                        Rect DRect = new Rect();
                        // The rect spans only from halfWidth above the end point down to its y,
                        // and screen y grows downward. So only touches on the upper half of each
                        // arc match.
                        DRect.set((int) (PointS.x-halfWidth), (int) (PointS.y-halfWidth), (int) (PointS.x+halfWidth), PointS.y);
                        if(Math.abs(CircleR- halfWidth) <= 20 && DRect.contains(PointA.x, PointA.y)){
                            ToastHelper.showToast(host.activity, "該功能不支援此線圖");
                        }
                    }
                    break;
                }
                case Fibonacci_Turn:
                    // Walks the bars at startBar + fibonacci(j) - 1 for j = 1, 2, ... while they
                    // stay within the last index of the bar range. A touch within 20 px
                    // horizontally of any of them shows the toast once and ends the loop. The
                    // touch's vertical position is ignored.
                    for(int j = 1;line.getStartBar() + fibonacci(j) - 1 <= (host.getMainData().size() - 1);j++)
                    {
                        if(Math.abs((int) barXForIndex(line.getStartBar() + fibonacci(j) - 1) - x) <20)
                        {
                            ToastHelper.showToast(host.activity, "該功能不支援此線圖");
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the angle in degrees, 0 to 180, between two vectors. If either vector is zero, as
     * when the touch lands exactly on an end point, 0/0.0 yields NaN. Every comparison with NaN is
     * false, so such a touch never matches.
     */
    private double angleBetween(Point pA, Point pB) {
        int dot = pA.x * pB.x + pA.y * pB.y;
        double lengthA = Math.sqrt(pA.x * pA.x + pA.y * pA.y);
        double lengthB = Math.sqrt(pB.x * pB.x + pB.y * pB.y);

        double cosTheta = dot / (lengthA * lengthB);

        // Rounding can push the cosine a hair outside [-1, 1], where Math.acos returns NaN. Values
        // in the open ranges (-2, -1) and (1, 2) are pulled back to the boundary.
        if (cosTheta < -1 && cosTheta > -2) {
            cosTheta = -1;
        } else if (cosTheta > 1 && cosTheta < 2) {
            cosTheta = 1;
        }

        double theta = Math.acos(cosTheta);
        theta = theta * 180 / Math.PI;
        return theta;
    }

    /**
     * Removes the first line whose main segment passes within 20 px of (x, y) and between its two
     * ends, then redraws the chart. Sub-lines are never tested here, whatever the line type.
     */
    public void removeLineAt(int x, int y){
        int x1,y1;
        int x2,y2;
        for (ChartLine line : lines) {
            x1 = line.getStartIndex();
            y1 = line.getEndIndex();
            x2 = line.getStepCount();
            y2 = line.getLevel();
            int x0 = x-x1;
            int y0 = y-y1;
            int d = Math.abs((x2-x1)*(y0) - (y2-y1)*(x0));
            int length = (int) Math.sqrt(Math.abs(Math.pow(x1-x2,2)+Math.pow(y1 - y2,2)));
            if(length != 0) {
                int distance = Math.abs(d / length);
                Point A = new Point();
                A.set(x0, y0);
                Point R = new Point();
                R.set(x-x2, y-y2);
                double AtR = angleBetween(A, R);
                if (AtR > 90 && AtR <= 180) {
                    if (distance < 20) {
                        // Breaking right after the removal is what keeps this for-each legal.
                        // Iterating an ArrayList further after removing from it throws
                        // ConcurrentModificationException. So at most one line is removed per
                        // call: the first one in list order that is within reach.
                        lines.remove(line);
                        host.mainChart.invalidate();
                        Log.e("jordan", "removeLine");
                        break;
                    }
                }
            }
        }
    }

    /**
     * Extends the line to the right edge of the sampled bars and returns pixelsToValueDelta of the
     * y reached there. A null line returns 0.
     */
    public float projectLine(ChartLine line) {
        String symbol = PortfolioManager.getDefaultItem();
        List<PriceBar> originBars = host.loadBars(PortfolioManager.cacheBySymbol.get(symbol));
        List<PriceBar> sampledBars = originBars;
        float H = host.mainChart.getHeight();
        double mainHigh = host.mainChart.maxValue;
        double mainLow = host.mainChart.minValue;
        if(line == null) return 0;
        float X1 = barXForIndex(line.getStartBar());
        float X2 = barXForIndex(line.getEndBar());
        float Y2 = yForValue(line.getEndBar() - indexOffset, line.getEndPrice());
        float Y1 = yForValue(line.getStartBar() - indexOffset, line.getStartPrice());
        float px = Math.abs(X1 - X2);
        float py = Math.abs(Y2 - Y1);
        float height = 0f;
        if(X2 > X1) {
            // The run is counted in bars from the left-hand point to the last sampled bar, then
            // scaled by bar width. The left-hand point is the start bar when the end lies to the
            // right, and the end bar otherwise.
            height = sampledBars.size() - indexOffset - line.getStartBar();
            height = Math.abs(height * TaChartFragment.getSizeWidth());
        }else{
            height = sampledBars.size() - indexOffset - line.getEndBar();
            height = Math.abs(height * TaChartFragment.getSizeWidth());
        }
        // The extra height is the slope py/px times the run. Example: px = 100, py = 50, 200 bars,
        // indexOffset 0, left bar 150 and bar width 4 give run = 50 * 4 = 200 px and deltaPy = 200
        // / 100 * 50 = 100. When both ends share an x, px is 0 and the float division gives
        // Infinity or NaN rather than an exception.
        float deltaPy = (height / px) * py;
        if (X2 > X1) {
            // Screen y grows downward, so Y2 < Y1 means the line rises to the right and the
            // projected y lies above Y1.
            if (Y2 < Y1) {
                return pixelsToValueDelta(Y1 - deltaPy);
            } else {
                return pixelsToValueDelta(Y1 + deltaPy);
            }
        } else {
            if (Y2 > Y1) {
                return pixelsToValueDelta(Y2 - deltaPy);
            } else {
                return pixelsToValueDelta(Y2 + deltaPy);
            }
        }
    }

    /**
     * Works like projectLine, but the run is |curX - (bar count - bar)| bars from the point chosen
     * below, with no indexOffset applied to the count. curX is combined with bar counts, so it is
     * taken in bars, not pixels.
     */
    public float projectLineAt(ChartLine line,int curX) {
        String symbol = PortfolioManager.getDefaultItem();
        List<PriceBar> originBars = host.loadBars(PortfolioManager.cacheBySymbol.get(symbol));
        List<PriceBar> sampledBars = originBars;
        float H = host.mainChart.getHeight();
        double mainHigh = host.mainChart.maxValue;
        double mainLow = host.mainChart.minValue;
        if(line == null) return 0;
        float X1 = barXForIndex(line.getStartBar());
        float X2 = barXForIndex(line.getEndBar());
        float Y2 = yForValue(line.getEndBar() - indexOffset, line.getEndPrice());
        float Y1 = yForValue(line.getStartBar() - indexOffset, line.getStartPrice());
        float px = Math.abs(X1 - X2);
        float py = Math.abs(Y2 - Y1);
        float height = 0f;
        if(X2 < X1) {
            height = Math.abs(curX - (sampledBars.size() - line.getStartBar()));
        }else{
            height = Math.abs(curX - (sampledBars.size() - line.getEndBar()));
        }
        height = height * TaChartFragment.getSizeWidth();
        float deltaPy = (height / px) * py;
        // The branch is the reverse of projectLine's: when the end lies left of the start, the
        // height is added to or taken from Y1, otherwise from Y2.
        if (X2 < X1) {
            if (Y2 < Y1) {
                return pixelsToValueDelta(Y1 - deltaPy);
            } else {
                return pixelsToValueDelta(Y1 + deltaPy);
            }
        } else {
            if (Y2 > Y1) {
                return pixelsToValueDelta(Y2 - deltaPy);
            } else {
                return pixelsToValueDelta(Y2 + deltaPy);
            }
        }
    }
    /**
     * 1 maps to Trend_Line under LineType.fromIndex.
     */
    public static int currentLineType = 1;
    static float lastTouchPrice;

    // Keeps an action line's shift within the range allowed by the default lines.
    private float limitLineShift(ChartLine target, float shift) {
        // Among Action_Default_Line lines, the last locked one in list order becomes the upper
        // bound and the last unlocked one the lower bound. Both bounds are evaluated only at the
        // target's start bar, so the end price is never checked.
        ChartLine upperBound = null;
        ChartLine lowerBound = null;

        // High and Low are clamped on both sides. More_Low is only capped from above and More_High
        // only floored from below. Any other action returns the shift unchanged.
        switch (target.getAction()) {
            case Action_Low:

                for (ChartLine line : lines) {
                    if (line.getAction().equals(ActionType.Action_Default_Line) && line.isLocked()) {
                        upperBound = line;
                    } else if (line.getAction().equals(ActionType.Action_Default_Line) && !line.isLocked()) {
                        lowerBound = line;
                    }
                }

                // Upper is tested first, so it wins if the bounds cross. Example: start price 100,
                // shift 15, upper 110 returns 10, giving a new start price of 110.
                if (upperBound != null) {
                    float upperY = priceAtIndex(upperBound, target.getStartBar());
                    if (target.getStartPrice() + shift > upperY) {
                        return upperY - target.getStartPrice();
                    }
                }
                if (lowerBound != null) {
                    float lowerY = priceAtIndex(lowerBound, target.getStartBar());
                    if (target.getStartPrice() + shift < lowerY) {
                        return lowerY - target.getStartPrice();
                    }
                }
                break;
            case Action_More_Low:

                for (ChartLine line : lines) {
                    if (line.getAction().equals(ActionType.Action_Default_Line) && line.isLocked()) {
                        upperBound = line;
                    } else if (line.getAction().equals(ActionType.Action_Default_Line) && !line.isLocked()) {
                        lowerBound = line;
                    }
                }

                // For More_Low the cap comes from the unlocked default line, despite the upperY
                // name.
                if (lowerBound != null) {
                    float upperY = priceAtIndex(lowerBound, target.getStartBar());
                    if (target.getStartPrice() + shift > upperY) {
                        return upperY - target.getStartPrice();
                    }
                }
                break;

            case Action_High:

                for (ChartLine line : lines) {
                    if (line.getAction().equals(ActionType.Action_Default_Line) && line.isLocked()) {
                        upperBound = line;
                    } else if (line.getAction().equals(ActionType.Action_Default_Line) && !line.isLocked()) {
                        lowerBound = line;
                    }
                }

                if (upperBound != null) {
                    float upperY = priceAtIndex(upperBound, target.getStartBar());
                    if (target.getStartPrice() + shift > upperY) {
                        return upperY - target.getStartPrice();
                    }
                }
                if (lowerBound != null) {
                    float lowerY = priceAtIndex(lowerBound, target.getStartBar());
                    if (target.getStartPrice() + shift < lowerY) {
                        return lowerY - target.getStartPrice();
                    }
                }
                break;
            case Action_More_High:

                for (ChartLine line : lines) {
                    if (line.getAction().equals(ActionType.Action_Default_Line) && line.isLocked()) {
                        upperBound = line;
                    } else if (line.getAction().equals(ActionType.Action_Default_Line) && !line.isLocked()) {
                        lowerBound = line;
                    }
                }

                // For More_High the floor comes from the locked default line.
                if (upperBound != null) {
                    float lowerY = priceAtIndex(upperBound, target.getStartBar());
                    if (target.getStartPrice() + shift < lowerY) {
                        return lowerY - target.getStartPrice();
                    }
                }
                break;
            default:
                break;
        }

        return shift;
    }

    /**
     * Linear inter- or extrapolation through the line's two points. Example: start (10, 50), end
     * (20, 70), index 15 gives 50 + 20 / 10 * 5 = 60.
     */
    private float priceAtIndex(ChartLine line, int index) {
        int x1 = line.getStartBar();
        float y1 = line.getStartPrice();
        // When start and end bars are equal and index differs, the float division yields Infinity
        // or NaN rather than an exception.
        if (index == x1) {
            return y1;
        } else {
            int x2 = line.getEndBar();
            float y2 = line.getEndPrice();
            return y1 + (y2 - y1) / (float) (x2 - x1) * (float) (index - x1);
        }
    }

    /**
     * MOVE and UP expect selectPowerLine to have set selectedLine2 (the original) and appended
     * selectedLine (the preview copy) to lines. If indexOf returns -1, get throws.
     */
    private void handleLineTouch(ChartLine checkline, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lines.size() != 0) {
                    int chartHeight = host.mainChart.getHeight() - 16;
                    float touchPriceY = event.getY();
                    // A touch within 10 px of the top jumps to 26. A touch within 10 px of the
                    // bottom is held at height minus 10.
                    if (touchPriceY < (float) 10) {
                        touchPriceY = (float) 26;
                    } else if (touchPriceY > (float) chartHeight - (float) 10) {
                        touchPriceY = (int) ((float) chartHeight - (float) 10);
                    }
                    double lastY = lastTouchY;

                    int clickIndex = lines.indexOf(selectedLine);
                    float priceStart = host.mainChart.getHeight() - 16;
                    float startPixel = pixelsToValueDelta(touchPriceY);
                    // The offset is measured from the price recorded at selection and applied to
                    // selectedLine2, which is not changed while moving. Each move therefore sets
                    // the total shift rather than adding to the previous one.
                    float priceEnd = startPixel - lastTouchPrice;
                    priceEnd = limitLineShift(selectedLine2, priceEnd);
                    selectedLine2.getStartPrice();

                    // The saved values update only when both mid and close are non-zero.
                    if (selectedLine2.getMidPrice() != 0 && selectedLine2.getClosePrice() != 0) {
                        lastStartValue = selectedLine2.getMidPrice();
                        lastEndValue = selectedLine2.getClosePrice();
                    }
                    lines.get(clickIndex).getAction();

                    // These four values are set before lineCoordinate is called on the same line.
                    // They are then overwritten with a span from y 0 to priceStart, so keep this
                    // order.
                    lines.get(clickIndex).setStartIndex((int) barXForIndex(lines.get(clickIndex).getStartBar()));
                    lines.get(clickIndex).setEndIndex((int) yForValue(lines.get(clickIndex).getStartBar(), selectedLine2.getStartPrice() + priceEnd));
                    lines.get(clickIndex).setStepCount((int) barXForIndex(lines.get(clickIndex).getEndBar()));
                    lines.get(clickIndex).setLevel((int) yForValue(lines.get(clickIndex).getEndBar(), selectedLine2.getEndPrice() + priceEnd));

                    float startPx = lineCoordinate(lines.get(clickIndex), 0.0f, true);
                    float endPx = lineCoordinate(lines.get(clickIndex), priceStart, true);
                    lines.get(clickIndex).setStartIndex((int) startPx);
                    lines.get(clickIndex).setEndIndex((int) 0.0f);
                    lines.get(clickIndex).setStepCount((int) endPx);
                    lines.get(clickIndex).setLevel((int) priceStart);

                    lines.get(clickIndex).setEndPrice(selectedLine2.getEndPrice() + priceEnd);

                    lines.get(clickIndex).setClosePrice(host.mainChart.getItemValue(lines.get(clickIndex).getStartBar()));
                    lines.get(clickIndex).setStartPrice(selectedLine2.getStartPrice() + priceEnd);
                    lines.get(clickIndex).setLowPrice(selectedLine2.getLowPrice());
                    lines.get(clickIndex).setMidPrice(selectedLine2.getMidPrice());
                    lines.get(clickIndex).setClosePrice(selectedLine2.getClosePrice());
                    lines.get(clickIndex).setHighPrice(selectedLine2.getHighPrice());
                    lines.get(clickIndex).setRowIndex(selectedLine2.getRowIndex());
                    lines.get(clickIndex).setColumnIndex(selectedLine2.getColumnIndex());
                    float baseValue = 0f;
                    // The last matching default line, or default subLine of a Parallel_Line, in
                    // list order with the same lock state supplies the base.
                    for (ChartLine l : lines) {
                        if (l.getAction().equals(ActionType.Action_Default_Line) && l.isLocked() == lines.get(clickIndex).isLocked()) {
                            baseValue = projectLine(l);
                        }
                        if (l.getLineType().equals(LineType.Parallel_Line) && l.subLine != null &&
                                l.subLine.getAction().equals(ActionType.Action_Default_Line) &&
                                l.subLine.isLocked() == lines.get(clickIndex).isLocked()) {
                            baseValue = projectLine(l.subLine);
                        }
                    }
                    float proj = projectLine(lines.get(clickIndex));
                    float gain;
                    // Example: projection 110 on base 100 gives 10%. A base of zero or less gives
                    // NaN.
                    if (baseValue > 0) {
                        gain = ((proj - baseValue) / baseValue) * 100.0f;
                    } else {
                        gain = Float.NaN;
                    }
                    host.mainChart.setLinePercent(gain, 0);

                    host.applyActionValues(proj, gain, lines.get(clickIndex).getAction());
                    isDragging = true;

                    refresh();
                }
                break;
            case MotionEvent.ACTION_UP:
                // UP keeps the moved copy after a MOVE; a tap without one drops the preview.
                if (isDragging) {
                    int index = lines.indexOf(selectedLine);
                    lines.get(index).setEnabled(true);
                    refresh();
                    host.mainChart.setLinePercent(0f, 8);
                    // High uses upColor, Low downColor, More_High orchid and More_Low blue. Any
                    // other action gets 0, which is Color.TRANSPARENT.
                    int color = lines.get(index).getAction().equals(ActionType.Action_High) ? upColor :
                            lines.get(index).getAction().equals(ActionType.Action_Low) ? downColor :
                                    lines.get(index).getAction().equals(ActionType.Action_More_High) ? orchidColor :
                                            lines.get(index).getAction().equals(ActionType.Action_More_Low) ? blueColor : 0;
                    lines.get(index).setColor(color);

                    List<ChartLine> lns = new ArrayList<>(lines);

                    // High lines go to alerts with false and Low lines with true.
                    if (lines.get(index).getAction().equals(ActionType.Action_High) || lines.get(index).getAction().equals(ActionType.Action_More_High)) {
                        applyLineToAlert(lines.get(index), false);
                    } else if (lines.get(index).getAction().equals(ActionType.Action_Low) || lines.get(index).getAction().equals(ActionType.Action_More_Low)) {
                        applyLineToAlert(lines.get(index), true);
                    }
                    // Dropping the original leaves the dragged copy in its place.
                    lines.remove(selectedLine2);
                    selectedLine2 = null;
                    editing = false;
                    isDragging = false;
                    dirty = false;
                } else {
                    lines.remove(selectedLine);
                    selectedLine2 = null;
                    editing = false;
                    dirty = false;
                    refresh();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Expects a line with this action to be present: target.isLocked() is called whenever a
     * default line or default subLine exists. The base uses the same last-match rule and
     * NaN-on-nonpositive rule as the drag code.
     */
    public float getChangePercent(ActionType action) {
        ChartLine target = null;
        for (ChartLine line : lines) {
            if (line.getAction().equals(action)) {
                target = line;
                break;
            }
        }
        float baseValue = 0f;
        for (ChartLine line : lines) {
            if (line.getAction().equals(ActionType.Action_Default_Line) &&
                    line.isLocked() == target.isLocked()) {
                baseValue = projectLine(line);
            }
            if (line.getLineType().equals(LineType.Parallel_Line) && line.subLine != null &&
                    line.subLine.getAction().equals(ActionType.Action_Default_Line) &&
                    line.subLine.isLocked() == target.isLocked()) {
                baseValue = projectLine(line.subLine);
            }
        }
        float projectedValue = projectLine(target);
        if (baseValue <= 0f) {
            return Float.NaN;
        }
        return ((projectedValue - baseValue) / baseValue) * 100f;
    }

    /**
     * Returns 0.01% of the base projection, for example a base of 2500 gives 0.25. The target only
     * chooses the lock state.
     */
    public float getChangeRatio(ActionType action) {
        ChartLine target = null;
        for (ChartLine line : lines) {
            if (line.getAction().equals(action)) {
                target = line;
                break;
            }
        }
        float baseValue = 0f;
        for (ChartLine line : lines) {
            if (line.getAction().equals(ActionType.Action_Default_Line) &&
                    line.isLocked() == target.isLocked()) {
                baseValue = projectLine(line);
            }
            if (line.getLineType().equals(LineType.Parallel_Line) && line.subLine != null &&
                    line.subLine.getAction().equals(ActionType.Action_Default_Line) &&
                    line.subLine.isLocked() == target.isLocked()) {
                baseValue = projectLine(line.subLine);
            }
        }
        return (float) (baseValue * 0.0001d);
    }

    /**
     * For an unlocked Parallel_Line the edited line is the subLine of lines.get(0), so that line
     * must sit at index 0.
     */
    private void handleEndpointTouch(ChartLine mline, MotionEvent event) {
        float chartHeight = host.mainChart.getHeight() - 16;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                event.getY();
                break;
            case MotionEvent.ACTION_MOVE:

                if (lines.size() != 0) {
                    float touchX = event.getX();
                    float touchY = event.getY();
                    int clickIndex = lines.indexOf(selectedLine2);
                    ChartLine checkline = !selectedLine2.isLocked() && selectedLine2.getLineType().equals(LineType.Parallel_Line) ? lines.get(0).subLine : lines.get(clickIndex);
                    int height = host.mainChart.getHeight() - 16;
                    // Touch y is held within 0 to the chart height.
                    if (touchY < 0) {
                        touchY = (float) (0);
                    } else if (touchY > (float) height) {
                        touchY = (int) ((float) height);
                    }
                    // The shift is the value at the touch minus the value at the line's own y for
                    // touchX, so the line moves to pass through the finger.
                    float priceEnd = pixelsToValueDelta(touchY) - pixelsToValueDelta(lineCoordinate(checkline, touchX, false));
                    // Same set-then-overwrite order as in handleLineTouch: the first four values
                    // feed lineCoordinate.
                    checkline.setStartIndex((int) barXForIndex(checkline.getStartBar()));
                    checkline.setEndIndex((int) yForValue(checkline.getStartBar(), selectedLine2.getStartPrice() + priceEnd));
                    checkline.setStepCount((int) barXForIndex(checkline.getEndBar()));
                    checkline.setLevel((int) yForValue(checkline.getEndBar(), selectedLine2.getEndPrice() + priceEnd));
                    float startPx = lineCoordinate(checkline, 0.0f, true);
                    float endPx = lineCoordinate(checkline, chartHeight, true);
                    checkline.setStartIndex((int) startPx);
                    checkline.setEndIndex((int) 0.0f);
                    checkline.setStepCount((int) endPx);
                    checkline.setLevel((int) chartHeight);
                    checkline.setEndPrice(selectedLine2.getEndPrice() + priceEnd);
                    checkline.setRowIndex(selectedLine2.getRowIndex());
                    checkline.setColumnIndex(selectedLine2.getColumnIndex());
                    Log.e("dev", "checkline.getStartIndex()" + selectedLine2.getStartBar());
                    checkline.setClosePrice(host.mainChart.getItemValue(selectedLine2.getStartBar()));
                    checkline.setStartPrice(selectedLine2.getStartPrice() + priceEnd);
                    // Removal goes through a copy because removing from anchorList while iterating
                    // it would throw ConcurrentModificationException. Markers whose isVisible
                    // equals the line's lock state are dropped.
                    List<TrendLineView.HighLowMarker> newList = new ArrayList<>(anchorList);
                    for (TrendLineView.HighLowMarker highLowMarker : anchorList) {
                        if (highLowMarker.isVisible() == checkline.isLocked()) {
                            newList.remove(highLowMarker);
                        }
                    }
                    anchorList = new ArrayList<>(newList);
                    refresh();
                }
                break;
            case MotionEvent.ACTION_UP:
                ChartLine checkline1;
                float startX1;
                float startX2;
                float startY1;
                float sartY2;
                // UP runs whether or not a MOVE happened, and recomputes the end points from the
                // stored column and row indexes shifted by indexOffset.
                int clickIndex1 = lines.indexOf(selectedLine2);
                checkline1 = !selectedLine2.isLocked() && selectedLine2.getLineType().equals(LineType.Parallel_Line) ? lines.get(0).subLine : lines.get(clickIndex1);
                checkline1.setEnabled(true);

                checkline1.setRowIndex(selectedLine2.getRowIndex());
                checkline1.setColumnIndex(selectedLine2.getColumnIndex());
                // The order of column and row index follows whichever of start bar and end bar is
                // smaller.
                if (checkline1.getStartBar() < checkline1.getEndBar()) {
                    startX1 = barXForIndex(checkline1.getColumnIndex() - indexOffset);
                    startX2 = barXForIndex(checkline1.getRowIndex() - indexOffset);
                    startY1 = lineCoordinate(checkline1, barXForIndex(checkline1.getColumnIndex() - indexOffset), false);
                    sartY2 = lineCoordinate(checkline1, barXForIndex(checkline1.getRowIndex() - indexOffset), false);
                } else {
                    startX1 = barXForIndex(checkline1.getRowIndex() - indexOffset);
                    startX2 = barXForIndex(checkline1.getColumnIndex() - indexOffset);
                    startY1 = lineCoordinate(checkline1, barXForIndex(checkline1.getRowIndex() - indexOffset), false);
                    sartY2 = lineCoordinate(checkline1, barXForIndex(checkline1.getColumnIndex() - indexOffset), false);
                }
                // Clip the line's end points to the chart area.
                if (startY1 > sartY2) {
                    // The end point with the larger y is held at chartHeight and the other at 0.
                    // Each clipped x is recomputed from its new y.
                    if (startY1 > chartHeight) {
                        startY1 = chartHeight;
                        startX1 = lineCoordinate(checkline1, startY1, true);
                    }
                    if (sartY2 < 0f) {
                        sartY2 = 0f;
                        startX2 = lineCoordinate(checkline1, sartY2, true);
                    }
                } else {
                    if (sartY2 > chartHeight) {
                        sartY2 = chartHeight;
                        startX2 = lineCoordinate(checkline1, sartY2, true);
                    }
                    if (startY1 < 0f) {
                        startY1 = 0f;
                        startX1 = lineCoordinate(checkline1, startY1, true);
                    }
                }
                checkline1.setStartIndex((int) startX1);
                checkline1.setEndIndex((int) startY1);
                checkline1.setStepCount((int) startX2);
                checkline1.setLevel((int) sartY2);
                // Bars and prices are rebuilt from the clipped pixels, so the stored line always
                // lies within the chart area.
                checkline1.setStartBar(indexAtX(startX1));
                checkline1.setStartPrice(pixelsToValueDelta(startY1));
                checkline1.setClosePrice(host.mainChart.getItemValue(checkline1.getStartBar()));
                checkline1.setEndBar(indexAtX(startX2));
                checkline1.setEndPrice(pixelsToValueDelta(sartY2));
                List<TrendLineView.HighLowMarker> bubbles = new ArrayList<>(anchorList);

                for (TrendLineView.HighLowMarker highLowMarker : anchorList) {
                    if (highLowMarker.isVisible() == checkline1.isLocked()) {
                        bubbles.remove(highLowMarker);
                    }
                }
                int lineIndex = !selectedLine2.isLocked() && selectedLine2.getLineType().equals(LineType.Parallel_Line) ? 0 : clickIndex1;

                // The two new handles replace the removed markers for this lock state.
                TrendLineView.HighLowMarker startHandle = host.mainChart.new HighLowMarker();
                startHandle.updateWithScale(startX1, startY1, TaChartFragment.getSizeWidth(), -1, lineIndex, checkline1.isLocked(), checkline1.getStartBar(), pixelsToValueDelta(startY1));
                TrendLineView.HighLowMarker endHandle = host.mainChart.new HighLowMarker();
                endHandle.updateWithScale(startX2, sartY2, TaChartFragment.getSizeWidth(), -1, lineIndex, checkline1.isLocked(), checkline1.getEndBar(), pixelsToValueDelta(sartY2));
                bubbles.add(startHandle);
                bubbles.add(endHandle);
                anchorList = new ArrayList<>(bubbles);
                refresh();
                selectedLine2 = null;
                editing = false;
                break;
            default:
                break;
        }
    }

    /**
     * The shift is first limited by limitLineShift. Pixel geometry is computed from old price plus
     * limited shift before the prices themselves are updated.
     */
    public void applyRangeChange(ChartLine mline, float priceRange) {
        Log.e("dev3", "range" + priceRange);
        float priceEnd = priceRange;
        float limited = limitLineShift(mline, priceEnd);
        host.mainChart.getHeight();
        mline.setStartIndex((int) barXForIndex(mline.getStartBar()));
        mline.setEndIndex((int) yForValue(mline.getStartBar(), mline.getStartPrice() + limited));
        mline.setStepCount((int) barXForIndex(mline.getEndBar()));
        mline.setLevel((int) yForValue(mline.getEndBar(), mline.getEndPrice() + limited));
        Log.e("dev3", "mline.getEndPrice()" + mline.getEndPrice());
        Log.e("dev3", "mline.getstarty()" + mline.getEndIndex());
        Log.e("dev3", "mline.getendy()" + mline.getLevel());

        mline.setEndPrice(mline.getEndPrice() + limited);
        mline.setClosePrice(host.mainChart.getItemValue(mline.getStartBar()));
        mline.setStartPrice(mline.getStartPrice() + limited);
        mline.setLowPrice(mline.getLowPrice());
        mline.setMidPrice(mline.getMidPrice());
        mline.setClosePrice(mline.getClosePrice());
        mline.setHighPrice(mline.getHighPrice());
        mline.setRowIndex(mline.getRowIndex());
        mline.setColumnIndex(mline.getColumnIndex());
        refresh();
    }

    /**
     * Posted to the UI thread. completed is set only outside MainContentChart.editMode.
     */
    public void showSystemSetupTips() {
        host.hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String currentColor = "BtnMoreDown";
                if (host.hostActivity.getSharedPreferences("q98_action_plan",
                        Context.MODE_PRIVATE).getBoolean(currentColor, true)) {
                    String tip = String.format(host.hostActivity.getString(com.quadetec.android.q98.R.string.Q98_action_Long_setsystem_tips), "%");
                } else {
                    String tip = String.format(host.hostActivity.getString(com.quadetec.android.q98.R.string.Q98_action_Short_setsystem_tips), "%");
                }
                TaChartFragment.actionType = ActionType.Action_Default_Line;
                isLoadingTips = false;
                if (!altDrawMode) {
                    completed = true;
                }
                host.showActionPlan();
            }
        });
    }

    /**
     * Hit-tests active, non-default TrendPower_Line lines using their stored pixel ends:
     * (startIndex, endIndex) and (stepCount, level).
     */
    public void selectPowerLine(MotionEvent event) {
        for (ChartLine line : lines) {
            switch (line.lineType) {
                case TrendPower_Line: {
                    int x1 = line.getStartIndex();
                    int y1 = line.getEndIndex();
                    int x2 = line.getStepCount();
                    int y2 = line.getLevel();
                    int x0 = (int) event.getX();
                    int y0 = (int) event.getY();
                    // C is the cross product of the segment vector and the vector from the start
                    // point to the touch. |C| / length is the touch's distance from the line.
                    // Example: line (0,0) to (100,0), touch (50,10): C = 1000, length 100,
                    // distance 10, which is under 20, so it hits.
                    int B = y0 - y1;
                    int A = x0 - x1;
                    int C = (x2 - x1) * B - (y2 - y1) * A;
                    int lineLength = (int) Math.sqrt(Math.abs(Math.pow((double) (x1 - x2), 2.0D) + Math.pow((double) (y1 - y2), 2.0D)));
                    // Zero-length lines are skipped; integer division by zero would throw
                    // ArithmeticException.
                    if (lineLength != 0) {
                        int distance = Math.abs(C / lineLength);
                        Point startPoint = new Point();
                        startPoint.set(A, B);
                        Point endPoint = new Point();
                        // The vectors from the start point and the end point to the touch. When
                        // the touch lies between the ends they point in opposite directions.
                        endPoint.set(x0 - x2, y0 - y2);
                        double angle = angleBetween(startPoint, endPoint);
                        if (angle > 90.0D && angle < 180.0D && distance < 20 && line.getLineType().equals(LineType.TrendPower_Line) && line.isActive() && !line.getAction().equals(ActionType.Action_Default_Line)) {
                            selectedLine2 = line;
                            enabled = false;
                            // When several lines hit, each hit replaces the preview, so the last
                            // one in list order wins. enabled doubles as the hit flag.
                            selectedLine = createLine(line.getStartIndex(), line.getEndIndex(), line.getStepCount(), line.getLevel());
                            selectedLine.setStartBar(line.getStartBar());
                            selectedLine.setEndBar(line.getEndBar());
                            selectedLine.setColor(Color.parseColor("#FFAA33"));
                            selectedLine.setLineType(LineType.TrendPower_Line);
                            selectedLine.setEnabled(false);
                            selectedLine.setLocked(line.isLocked());
                            selectedLine.setFilled(true);
                            selectedLine.setRowIndex(line.getRowIndex());
                            selectedLine.setColumnIndex(line.getColumnIndex());
                            selectedLine.setAction(line.getAction());
                            selectedLine.highlighted = false;
                            editing = true;
                            // The reference price and y are recorded for the offset computed on
                            // MOVE.
                            float price = pixelsToValueDelta((float) y0);
                            lastTouchPrice = price;
                            lastTouchY = (double) event.getY();
                            refresh();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // The preview is added after the loop, since adding to lines during the for-each would
        // throw ConcurrentModificationException.
        if (!enabled) {
            lines.add(selectedLine);
            enabled = true;
        }
    }

	// -----------------------------------------------------------------
	// Inner Classes and Interfaces
	// -----------------------------------------------------------------

	public class RectMark {
		RectF rect;
		float startValue;
		float endValue;
		boolean selected;
		int color = trendlinechart.defaultColor;

		public void setRect(RectF rect) {
			this.rect = rect;
		}

		public void setStartValue(float startValue) {
			this.startValue = startValue;
		}

		public void setEndValue(float endValue) {
			this.endValue = endValue;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public RectF getRect() {
			return rect;
		}

		public float getStartValue() {
			return startValue;
		}

		public float getEndValue() {
			return endValue;
		}

		public boolean isSelected() {
			return selected;
		}

		public int getColor() {
			return color;
		}
	}
	static WatchListNotifyStore notifyConditionStore = new WatchListNotifyStore(
			Quadetec.appContext(), "db_NotifyAndAlertCondition");

	// -----------------------------------------------------------------
	// Methods
	// -----------------------------------------------------------------

	/**
	 * Selects the ChartLine at the specified location.
	 * 
	 * @param event
	 */
	public void selectLineAt(MotionEvent event) {
		for (ChartLine mLine : this.lines) {
			// 起始點
			int x1 = mLine.getStartIndex();
			int y1 = mLine.getEndIndex();
			// 結束點
			int x2 = mLine.getStepCount();
			int y2 = mLine.getLevel();
			// 觸控位置
			int px = (int) event.getX();
			int py = (int) event.getY();
			// 計算lineResult,用以判斷點與直線的關係(點是否在線的哪一側，亦或恰巧在線上)
			int lineResult = (py - y1) * (x2 - x1) - (y2 - y1) * (px - x1);
			// 計算直線長度
			int distance = (int) Math.sqrt(Math.abs(Math.pow((x1 - x2), 2)
					+ Math.pow(((y1 - y2)), 2)));
			// 防止除以0的例外
			if (distance == 0) {
				// A zero-length segment has no direction, so it can never be selected.
				continue;
			}
			// 計算點到直線的距離長度
			distance = Math.abs(lineResult / distance);
			// 計算線與觸控位置的角度
			Point a = new Point();
			a.set(px - x1, py - y1);
			Point b = new Point();
			b.set(px - x2, py - y2);
			double angleResult = angleBetween(a, b);
			// The angle at the touch between the vectors to both ends is obtuse only inside the
			// circle whose diameter is the segment. Touches past either end are therefore
			// rejected, even when they lie close to the line's extension.
			if (((angleResult > 90) && (angleResult < 180)) && (distance < 20)) {
				selectedLine2 = mLine;
				editing = true;
				// Price at the touch y, kept as the starting point for dragging the selected line.
				lastTouchPrice = this.pixelsToValueDelta((float) py);// 起始Y位置
				refresh();
				// The first main line within 20 pixels wins, and later lines are not checked.
				break;

			} else {
				/* check for parallel lines */
				switch (mLine.lineType) {
				// A parallel line's partner is tested only after its main line missed. A hit there
				// falls through to the default continue, so the scan goes on and a later hit
				// replaces the selection.
				case Parallel_Line:

					ChartLine mLine2 = mLine.subLine;// the line pointed to

					// 起始點
					x1 = mLine2.getStartIndex();
					y1 = mLine2.getEndIndex();
					// 結束點
					x2 = mLine2.getStepCount();
					y2 = mLine2.getLevel();
					// 觸控位置
					px = (int) event.getX();
					py = (int) event.getY();
					// 計算lineResult,用以判斷點與直線的關係,點是否在線的哪一側，亦或恰巧在線上
					lineResult = (py - y1) * (x2 - x1) - (y2 - y1) * (px - x1);
					// 計算直線長度
					distance = (int) Math.sqrt(Math.abs(Math.pow((x1 - x2), 2)
							+ Math.pow(((y1 - y2)), 2)));
					// 防止除以0的例外
					if (distance == 0) {
						// This continue moves on to the next line in the list, not just out of the
						// switch.
						continue;
					}
					// 計算點到直線的距離長度
					distance = Math.abs(lineResult / distance);
					// 計算線與觸控位置的角度
					a = new Point();
					a.set(px - x1, py - y1);
					b = new Point();
					b.set(px - x2, py - y2);
					angleResult = angleBetween(a, b);
					if (((angleResult > 90) && (angleResult < 180))
							&& (distance < 20)) {
						selectedLine2 = mLine2;
						editing = true;
						lastTouchPrice = this.pixelsToValueDelta((float) py);// 起始Y位置
						refresh();

					} else {
						break;
					}

					/* No break to default is intentional. */

				default:
					continue;
				}
			}
		}
	}

	/**
	 * On move, the matching end of the marker's line follows the finger. On release, the line is
	 * stretched over the visible data and its anchors are rebuilt.
	 */
	public void handlePointTouch(MotionEvent event, HighLowMarker activePoint) {
		host.mainChart.getHeight();
		// getShape() is the marker's index into lines, so it must refer to an existing line.
		ChartLine tmpLine = lines.get(activePoint.getShape());
		float startY = activePoint.getYPos();
		List<PriceBar> mBarList = new ArrayList<PriceBar>();
		mBarList = new ArrayList<PriceBar>(host.getMainData());
		this.selectedLine2 = tmpLine;

		switch (tmpLine.lineType) {
		case Trend_Line:
			tmpLine = lines.get(activePoint.getShape());
			break;
		case Parallel_Line:
			// For a parallel pair, hidden markers belong to the partner line and visible ones to
			// the main line.
			if (!activePoint.isVisible()) {
				tmpLine = lines.get(activePoint.getShape()).subLine;
				this.selectedLine2 = lines.get(activePoint.getShape()).subLine;
			} else {
				tmpLine = lines.get(activePoint.getShape());
			}
			break;
		default:
			break;
		}
		// Only a marker whose visibility matches the line's locked flag may move it. Otherwise the
		// event is ignored and nothing is redrawn.
		if (tmpLine.isLocked() == activePoint.isVisible()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE: {
				// keep the point above the bottom area of the chart
				int newY = (int) event.getY();
				// Keeps the point between the top and 16 pixels above the bottom of the chart
				// view.
				if (newY < 0)
					newY = 0;
				else if (newY > host.mainChart.getHeight() - 16 + 0.0F)
					newY = (int) (host.mainChart.getHeight() - 16 + 0.0F);
				// startY was read before setYPos below, so scale is only the price change since
				// the previous move event. It is added onto the stored price.
				float scale = this.pixelsToValueDelta((float) newY)
						- this.pixelsToValueDelta(startY);
				activePoint.setScale(this.pixelsToValueDelta((float) newY));

				activePoint.setYPos((float) newY);
				// The marker moves whichever end sits on its bar. If both ends share that bar,
				// both follow.
				if (activePoint.getIndex() == tmpLine.getEndBar()) {
					tmpLine.setStepCount((int) this.barXForIndex(tmpLine
							.getEndBar()));
					tmpLine.setLevel(newY);
					tmpLine.setEndPrice(this.selectedLine2.getEndPrice()
							+ scale);
				}
				if (activePoint.getIndex() == tmpLine.getStartBar()) {
					tmpLine.setStartIndex((int) this.barXForIndex(tmpLine
							.getStartBar()));
					tmpLine.setEndIndex(newY);
					tmpLine.setStartPrice(this.selectedLine2.getStartPrice()
							+ scale);
				}
				float x1;float y1;float x2;float y2;
				// Ends are recomputed from columnIndex to rowIndex. They are swapped when the line
				// runs backwards in bars, so x1 stays on the start side.
				if (tmpLine.getStartBar() < tmpLine.getEndBar()) {
				    x1 = this.barXForIndex(tmpLine
							.getColumnIndex() - indexOffset);
				    x2 = this.barXForIndex(tmpLine.getRowIndex() - indexOffset);
				    y1 = this.lineCoordinate(tmpLine, this
							.barXForIndex(tmpLine.getColumnIndex()
									- indexOffset), false);
				    y2 = this.lineCoordinate(tmpLine, this
								.barXForIndex(tmpLine.getRowIndex() - indexOffset), false);
				} else {
				    x1 = this.barXForIndex(tmpLine
							.getRowIndex() - indexOffset);
				    x2 = this.barXForIndex(tmpLine.getColumnIndex() - indexOffset);
				    y1 = this.lineCoordinate(tmpLine, this
							.barXForIndex(tmpLine.getRowIndex() - indexOffset), false);
				    y2 =this.lineCoordinate(tmpLine, this
							.barXForIndex(tmpLine.getColumnIndex() - indexOffset), false);
				}
				// While dragging, only the lower start and the upper end are clipped. On release,
				// both orientations are handled.
				if (y1 > host.mainChart.getHeight() - 16 + 0.0F) {
				      y1 = host.mainChart.getHeight() - 16 + 0.0F;
				      x1 = this.lineCoordinate(tmpLine, y1, true);
				    }
				if (y2 < 0) {
				      y2 = 0 ;	
				      x2 = this.lineCoordinate(tmpLine, 0.0F, true);
				    }
				tmpLine.setStartIndex((int) x1);
				tmpLine.setEndIndex((int) y1);
				tmpLine.setStepCount((int) x2);
				tmpLine.setLevel((int) y2);
				tmpLine.setClosePrice(host.mainChart
						.getItemValue(tmpLine.getStartBar()));
				// Other anchors of the same kind slide vertically onto the moved line so they stay
				// on it.
				for (HighLowMarker m : anchorList) {
					if (!m.equals(activePoint))
						if (m.isVisible() == activePoint.isVisible()) {
							m.setYPos(this.lineCoordinate(tmpLine,
									m.getXPos(), false));
						}
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				tmpLine.setAction(ActionType.Action_Default_Line);
				tmpLine.setColor(goldColor);
				// On release the line spans from the first visible bar, taken as its position in
				// the full data, to the bar count.
				tmpLine.setRowIndex(mBarList.size());
				tmpLine.setColumnIndex(mBarList.indexOf(host.mainChart.getMlist()
						.get(0)));
				float x1;float y1;float x2;float y2;
				if (tmpLine.getStartBar() < tmpLine.getEndBar()) {
				    x1 = this.barXForIndex(tmpLine
							.getColumnIndex() - indexOffset);
				    x2 = this.barXForIndex(tmpLine.getRowIndex() - indexOffset);
				    y1 = this.lineCoordinate(tmpLine, this
							.barXForIndex(tmpLine.getColumnIndex()
									- indexOffset), false);
				    y2 = this.lineCoordinate(tmpLine, this
								.barXForIndex(tmpLine.getRowIndex() - indexOffset), false);
				} else {
				    x1 = this.barXForIndex(tmpLine
							.getRowIndex() - indexOffset);
				    x2 = this.barXForIndex(tmpLine.getColumnIndex() - indexOffset);
				    y1 = this.lineCoordinate(tmpLine, this
							.barXForIndex(tmpLine.getRowIndex() - indexOffset), false);
				    y2 =this.lineCoordinate(tmpLine, this
							.barXForIndex(tmpLine.getColumnIndex() - indexOffset), false);
				}
				// clip the line to the visible chart area
				if (y1 > y2) {
					if (y1 > host.mainChart.getHeight() - 16 + 0.0F) {
						y1 = host.mainChart.getHeight() - 16 + 0.0F;
						x1 = this.lineCoordinate(tmpLine, y1, true);
					}
					if (y2 < 0) {
						x2 = this.lineCoordinate(tmpLine, 0.0F, true);
						y2 = 0;
					}
				} else {
					if (y2 > host.mainChart.getHeight() - 16 + 0.0F) {
						y2 = host.mainChart.getHeight() - 16 + 0.0F;
						x2 = this.lineCoordinate(tmpLine, y2, true);
					}
					if (y1 < 0) {
						x1 = this.lineCoordinate(tmpLine, 0.0F, true);
						y1 = 0;
					}
				}
				// Pixel ends are turned back into absolute bar indices and prices.
				tmpLine.setStartBar(this.indexAtX(x1) + TrendLineView.lastStartIndex);
				tmpLine.setStartPrice(this.pixelsToValueDelta(y1));
				tmpLine.setClosePrice(host.mainChart.getItemValue(tmpLine.getStartBar()));
				tmpLine.setEndBar(this.indexAtX(x2) + TrendLineView.lastStartIndex);
				tmpLine.setEndPrice(this.pixelsToValueDelta(y2));
				// Anchors of this line's kind are removed from a copy, so the list being iterated
				// is not changed. They are then replaced by two anchors at the clipped ends.
				List<HighLowMarker> tmpList = new ArrayList<HighLowMarker>(anchorList);
				for (HighLowMarker m : anchorList) {
					if (m.isVisible() == tmpLine.isLocked())
						tmpList.remove(m);
				}
				if (this.selectedLine2.isLocked()
						|| !this.selectedLine2.getLineType()
								.equals(LineType.Parallel_Line)) {
					lines.indexOf(tmpLine);
				}

				HighLowMarker anchorMarkera = host.mainChart.new HighLowMarker();
				anchorMarkera.updateWithScale(x1,
						y1, TaChartFragment.getSizeWidth(), -1,
						0, tmpLine.isLocked() , tmpLine
								.getStartBar(),
						this.pixelsToValueDelta(y1));
				HighLowMarker anchorMarkerb = host.mainChart.new HighLowMarker();
				anchorMarkerb.updateWithScale(x2, y2,
						TaChartFragment.getSizeWidth(), -1, 0,
						tmpLine.isLocked(), tmpLine.getEndBar(),
						this.pixelsToValueDelta(y2));

				tmpList.add(anchorMarkera);
				tmpList.add(anchorMarkerb);
				anchorList = new ArrayList<HighLowMarker>(tmpList);
				// Ends the drag, so the next touch must pick a point again.
				this.selectedLine2 = null;
				this.activePoint = null;
				break;
			}
			default:
				break;
			}
			refresh();
		}
	}

	/**
	 * Only the first marker pairing starts when there are at least two markers.
	 */
	private void buildLinesFromPoints(List<HighLowMarker> mCircle_link_List) {
		float yOffset = 0;
		// When defaultPeriod is 6, the band is shifted down by the value-height dimension.
		if (TrendLineView.defaultPeriod == 6) {
			yOffset = host.getResources().getDimension(
					AppResources.DimenRes.tachart_value_height);
		}

		float topY = yOffset + 0;
		float bottomY = host.mainChart
				.getHeight()
				- 16 + yOffset;// do not overlap price and bar chart
		new ChartLine();
		new ChartLine();
		new ChartLine();
		host.mainChart.getHeight();

		host.updateLastTouchIndex();
		List<HighLowMarker> mCircle_Show_Low_List = new ArrayList<HighLowMarker>();
		List<HighLowMarker> mCircle_Show_High_List = new ArrayList<HighLowMarker>();

		Log.e("jordan", "mCircle_link_List.size()" + mCircle_link_List.size());
		if (mCircle_link_List.size() < 2)
			return;
		HighLowMarker marker1 = null;
		boolean Breakhigh = false, BreakLow = false;
		// Each marker pairs with the next one of the same kind. Markers of the other kind in
		// between are skipped and never paired. After a pair, the next marker starts a new one.
		for (HighLowMarker tmpMarker : mCircle_link_List) {
			if (marker1 != null) {
				if (marker1.isVisible() == tmpMarker.isVisible()) {// match
																	// only if
																	// both
																	// markers
																	// are of
																	// the same
																	// kind
					int x1 = marker1.getIndex();
					int x2 = tmpMarker.getIndex();
					float price1 = this.pixelsToValueDelta(marker1
							.getYPos());
					float price2 = this.pixelsToValueDelta(tmpMarker
							.getYPos());

					// connect the two
					ChartLine tmpLine = new ChartLine();

					tmpLine.setLocked(tmpMarker.isVisible());

					tmpLine.setStartBar(x1);
					tmpLine.setStartPrice(price1);

					tmpLine.setEndBar(x2);
					tmpLine.setEndPrice(price2);

					tmpLine.setLineType(LineType.TrendPower_Line);
					tmpLine.setColor(goldColor);

					tmpLine.setStartIndex((int) this.xForIndex(tmpLine
							.getStartBar()));
					tmpLine.setEndIndex((int) this.yForValue(tmpLine
							.getStartBar(), tmpLine.getStartPrice()));

					tmpLine.setStepCount((int) this.xForIndex(tmpLine
							.getEndBar()));
					tmpLine.setLevel((int) this.yForValue(tmpLine
							.getEndBar(), tmpLine.getEndPrice()));

					// extend the line to the top and bottom of the chart
					float x1_ = this.lineCoordinate(tmpLine, topY, true);
					float x2_ = this.lineCoordinate(tmpLine, bottomY, true);

					tmpLine.setStartIndex((int) x1_);
					tmpLine.setEndIndex((int) topY);
					tmpLine.setStepCount((int) x2_);
					tmpLine.setLevel((int) bottomY);

					tmpLine.setLocked(marker1.isVisible());

					/*
					 * check if duplicates exist.
					 */
					boolean add = true;
					// A line counts as a duplicate only when all four pixel ends match. A new line
					// is also dropped once ten lines exist.
					for (ChartLine line : this.lines) {
						if (line.getStartIndex() == tmpLine
								.getStartIndex()
								&& line.getStepCount() == tmpLine
										.getStepCount()
								&& line.getEndIndex() == tmpLine
										.getEndIndex()
								&& line.getLevel() == tmpLine
										.getLevel()) {
							add = false;
						}
					}
					if ((this.lines.size() < 10) && add)
						this.lines.add(tmpLine);

					// addActionLines appends to lines, so this loop runs over a copy.
					List<ChartLine> tmpLineList = new ArrayList<ChartLine>(
							this.lines);
					if (tmpLineList.size() >= 2) {
						for (ChartLine line : tmpLineList) {
							if (line.getAction().equals(
									ActionType.Action_Default_Line)) {
								if (!line.isFilled() && !hasActionLines(line)) {
									addActionLines(line, line.isLocked(),
											false, false, null);
								}
							}
						}
					}
					this.dirty = true;

					marker1.setSelected(false);
					tmpMarker.setSelected(false);

					this.selectedLine2 = null;
					this.gainList.clear();
					mCircle_Show_Low_List.clear();
					mCircle_Show_High_List.clear();

					for (HighLowMarker mLine : host.mainChart.markers) {
						if (mLine.isVisible())
							mCircle_Show_Low_List.add(mLine);
						else
							mCircle_Show_High_List.add(mLine);
					}

					// Breakhigh and BreakLow persist across pairs. Setup finishes in full screen
					// once a locked and an unlocked line both exist, or when exactly one marker of
					// either kind is shown.
					for (ChartLine line : lines) {
						if (line.isLocked())
							BreakLow = true;
						if (!line.isLocked())
							Breakhigh = true;
						if (((Breakhigh && BreakLow) || (mCircle_Show_Low_List
								.size() == 1) || (mCircle_Show_High_List
								.size() == 1))
								&& TabFragment.chartFullScreen) {
							showSystemSetupTips();
							host.titleText
									.setText(AppResources.StringRes.Q98K_LBCS_channel_highlow_finish);
							host.titleText
									.setTextSize(
											TypedValue.COMPLEX_UNIT_PX,
											this.getResources()
													.getDimension(
															AppResources.DimenRes.tachart_Q98_action_textsize_us_small));
							host.chartLayout2.setVisibility(View.INVISIBLE);

							List<PriceBar> mList = new ArrayList<PriceBar>();
							mList = new ArrayList<PriceBar>(
									host.mainChart.getMlist());

							Message _msg = new Message();
							_msg.obj = mList.size();

							_msg.what = 1;

							// Clearing pending what-1 messages first leaves a single one, delayed
							// 500 ms and carrying the number of visible bars.
							host.handler
									.removeMessages(1);
							host.handler.sendMessageDelayed(_msg,
									500L);
							host.setActionButtonsEnabled(true);
							// This break only leaves the scan over lines; the marker loop
							// continues.
							break;
						}
					}
					host.mainChart.invalidate();

					this.refresh();

					if (!TabFragment.chartFullScreen && altDrawMode
							&& Breakhigh && BreakLow)
						this.clearSelection();

					marker1 = null;
				}// if
			} else {
				marker1 = tmpMarker;
			}
		}// for
	}

	private boolean hasActionLines(ChartLine line) {
		for (ChartLine other : this.lines) {
			if (other.isFilled() && other.getStartBar() == line.getStartBar()
					&& other.getEndBar() == line.getEndBar()
					&& other.isLocked() == line.isLocked())
				return true;
		}
		return false;
	}

	/**
	 * Adds lines to display as the action plan for a given line.
	 * 
	 * @param line
	 */
	@SuppressWarnings("unused")
	private void addActionLines(ChartLine line, boolean Is_RiseBuyingChasing,
			boolean SetLBCS_GainEnable, boolean mAlertNotify,
			List<PriceBar> mList) {
		// Outside full screen nothing is computed or added.
		if (this.lines.size() < 2) { // at least two lines must exist in order to
									// compute projections
			return;
		}

		float yOffset = 0;
		if (TrendLineView.defaultPeriod == 6) {
			yOffset = host.getResources().getDimension(
					AppResources.DimenRes.tachart_value_height);
		}
		float y1 = 0 + yOffset;// do not overlap price and bar chart
		float y2 = host.mainChart
				.getHeight()
				- 16 + yOffset;
		host.mainChart.getHeight();

		List<PriceBar> mBarList = new ArrayList<PriceBar>();
		mBarList = new ArrayList<PriceBar>(host.getMainData());

		ChartLine actionPlan1 = new ChartLine();
		ChartLine actionPlan2 = new ChartLine();
		if (TabFragment.chartFullScreen == true) {
			final int Main_Color, Fan_Color;

			final double LBCS_offset_Min, LBCS_offset_Max;
			final double mid_offset_Min;

			// Rising (locked) plans use positive offsets and up colors; falling ones use negative
			// offsets and down colors. LBCS_offset_Min > 0 later stands for this choice.
			if (Is_RiseBuyingChasing == true) {
				Main_Color = upColor;
				LBCS_offset_Min = 0.1;
				Fan_Color = orchidColor;
				mid_offset_Min = 0.03;
				LBCS_offset_Max = 0.2;
			} else {
				Main_Color = downColor;
				LBCS_offset_Min = -0.1;
				Fan_Color = blueColor;
				LBCS_offset_Max = -0.2;
				mid_offset_Min = -0.03;
			}
			List<PriceBar> mainLists;
			// mainLists must not be empty. When mAlertNotify is set, mList must be non-null, since
			// its first bar is read below.
			if (mList == null) {
				mainLists = host.mainChart.getMlist();
			} else
				mainLists = mList;
			int x11 = 0;
			int y11 = 0;
			int x12 = 0;
			int y12 = 0;
			List<ChartLine> lineslists = new ArrayList<ChartLine>(this.lines);
			// Despite their names, x11/x12 and y11/y12 are all pixel y values. They are the locked
			// and the unlocked boundary, each taken at the first visible bar and at the end of the
			// data. The last matching line of each kind wins, and with none the values stay 0.
			if (lineslists.size() > 0)
				for (ChartLine line1 : lineslists) {
					if (line1.getAction().equals(ActionType.Action_Default_Line)
							&& line1.isLocked() && !line1.isFilled()) {// Lock無填色者
						if (line1.getStartBar() < line1.getEndBar()) {
							x11 = (int) this.lineCoordinate(line1, this
									.barXForIndex(mBarList.indexOf(mainLists
											.get(0))
											- indexOffset), false);
							x12 = (int) this.lineCoordinate(line1, this
									.barXForIndex(mBarList.size()
											- indexOffset), false);
						} else {
							x11 = (int) this.lineCoordinate(line1, this
									.barXForIndex(mBarList.size()
											- indexOffset), false);
							x12 = (int) this.lineCoordinate(line1, this
									.barXForIndex(mBarList.indexOf(mainLists
											.get(0))
											- indexOffset), false);
						}
					} else if (line1.getAction().equals(
							ActionType.Action_Default_Line)
							&& !line1.isLocked() && !line1.isFilled()) {// Unlock無填色者
						if (line1.getStartBar() < line1.getEndBar()) {
							y11 = (int) this.lineCoordinate(line1, this
									.barXForIndex(mBarList.indexOf(mainLists
											.get(0))
											- indexOffset), false);
							y12 = (int) this.lineCoordinate(line1, this
									.barXForIndex(mBarList.size()
											- indexOffset), false);
						} else {
							y11 = (int) this.lineCoordinate(line1, this
									.barXForIndex(mBarList.size()
											- indexOffset), false);
							y12 = (int) this.lineCoordinate(line1, this
									.barXForIndex(mBarList.indexOf(mainLists
											.get(0))
											- indexOffset), false);
						}
					}
				}
			// 20% of the narrower gap between the two boundaries, measured at either end. Example:
			// gaps of 100 and 60 pixels give 12.
			int LBCS_offset = Math.abs(x11 - y11) < Math.abs(x12 - y12) ? (int) (Math
					.abs(x11 - y11) * 0.2)
					: (int) (Math.abs(x12 - y12) * 0.2);
			float LBCS_offset_upper;
			float LBCS_offset_lower;
			// Screen y grows downward, so a locked line's first plan shifts down by the offset and
			// an unlocked one's shifts up.
			if (line.isLocked()) {
				LBCS_offset_upper = this.yForValue(line.getStartBar(),
						line.getStartPrice());
				LBCS_offset_upper = LBCS_offset_upper + LBCS_offset;
				LBCS_offset_lower = this.yForValue(line.getEndBar(), line
						.getEndPrice());
				LBCS_offset_lower = LBCS_offset_lower + LBCS_offset;
			} else {
				LBCS_offset_upper = this.yForValue(line.getStartBar(),
						line.getStartPrice());
				LBCS_offset_upper = LBCS_offset_upper - LBCS_offset;
				LBCS_offset_lower = this.yForValue(line.getEndBar(), line
						.getEndPrice());
				LBCS_offset_lower = LBCS_offset_lower - LBCS_offset;
			}

			this.projectLine(line);
			actionPlan1.setStartIndex((int) this.xForIndex(line.getStartBar()));
			actionPlan1.setStepCount((int) this.xForIndex(line.getEndBar()));
			actionPlan1.setStartBar(line.getStartBar());
			actionPlan1.setClosePrice(host.mainChart.getItemValue(line
					.getStartBar()));
			actionPlan1.setStartPrice(pixelsToValueDelta(LBCS_offset_upper));
			actionPlan1.setEndBar(line.getEndBar());
			actionPlan1.setEndPrice(pixelsToValueDelta(LBCS_offset_lower));

			actionPlan1.setEndIndex((int) this.yForValue(actionPlan1
					.getStartBar(), actionPlan1.getStartPrice()));
			actionPlan1.setLevel((int) this.yForValue(actionPlan1.getEndBar(),
					actionPlan1.getEndPrice()));
			actionPlan1.setLocked(Is_RiseBuyingChasing);
			actionPlan1.setFilled(true);
			actionPlan1.setLineType(LineType.TrendPower_Line);
			if (mAlertNotify) {
				actionPlan1.setRowIndex(mBarList.size());
				actionPlan1.setColumnIndex(mBarList.indexOf(mList.get(0)));
			}

			if (Is_RiseBuyingChasing) {
				actionPlan1.setAction(ActionType.Action_High);
			} else {
				actionPlan1.setAction(ActionType.Action_Low);
			}

			float x1_ = this.lineCoordinate(actionPlan1, y1, true);
			float x2_ = this.lineCoordinate(actionPlan1, y2, true);
			actionPlan1.setStartIndex((int) x1_);
			actionPlan1.setEndIndex((int) y1);
			actionPlan1.setStepCount((int) x2_);
			actionPlan1.setLevel((int) y2);
			actionPlan1.setColor(Main_Color);

			// 35% of the same narrower gap, applied the opposite way from LBCS_offset. Example:
			// gaps of 100 and 60 give 21.
			int midY1 = Math.abs(x11 - y11) < Math.abs(x12 - y12) ? (int) (Math
					.abs(x11 - y11) * 0.35)
					: (int) (Math.abs(x12 - y12) * 0.35);
			float midPoint_upper_y = this.yForValue(line.getStartBar(),
					line.getStartPrice());
			float mid_offset_upper;
			if (line.isLocked()) {
				mid_offset_upper = midPoint_upper_y - midY1;
			} else {
				mid_offset_upper = midY1 + midPoint_upper_y;
			}
			float midPoint_lower_y = this.yForValue(line.getEndBar(), line
					.getEndPrice());
			float mid_offset_lower;
			if (line.isLocked()) {
				mid_offset_lower = midPoint_lower_y - midY1;
			} else {
				mid_offset_lower = midPoint_lower_y + midY1;
			}
			float projectedPrice = this.projectLine(line);
			double basePrice = projectedPrice;

			// The y of a price LBCS_offset_Max beyond the projection, moved so it is measured from
			// the line's start y. Example: a projection of 50 with 0.2 gives y(60) + start y -
			// y(50).
			float LBCS_select_down = this.yForValue(line.getStartBar(),
					(float) (basePrice + LBCS_offset_Max * basePrice))
					+ midPoint_upper_y
					- this.yForValue(line.getStartBar(), projectedPrice);
			actionPlan2.setClosePrice(this.pixelsToValueDelta(midPoint_upper_y
					+ this.yForValue(line.getStartBar(),
							(float) (basePrice + mid_offset_Min * basePrice))
					- this.yForValue(line.getStartBar(), projectedPrice)));
			actionPlan2.setMidPrice(this.pixelsToValueDelta(LBCS_select_down));
			actionPlan2.setEndIndex((int) mid_offset_upper);
			actionPlan2.setLevel((int) mid_offset_lower);
			actionPlan2.setStartIndex((int) this.xForIndex(line.getStartBar()));
			actionPlan2.setStepCount((int) this.xForIndex(line.getEndBar()));
			actionPlan2.setStartBar(line.getStartBar());
			actionPlan2.setClosePrice(host.mainChart.getItemValue(line.getStartBar()));
			actionPlan2.setStartPrice(this.pixelsToValueDelta(mid_offset_upper));
			actionPlan2.setEndBar(line.getEndBar());
			actionPlan2.setEndPrice(this.pixelsToValueDelta(mid_offset_lower));
			actionPlan2.setLocked(Is_RiseBuyingChasing);

			actionPlan2.setFilled(true);

			actionPlan2.setLineType(LineType.TrendPower_Line);

			if (mAlertNotify) {
				actionPlan2.setRowIndex(mBarList.size());
				actionPlan2.setColumnIndex(mBarList.indexOf(mList.get(0)));
			}

			float res = this.projectLine(actionPlan2);
			float y3PriceOld_Sup = this.pixelsToValueDelta(mid_offset_upper);
			float y4PriceOld_Sup = this.pixelsToValueDelta(mid_offset_lower);

			// take the most extreme price of the projection and both ends
			if (LBCS_offset_Min > 0.0) {
				if ((y3PriceOld_Sup > y4PriceOld_Sup) && (y3PriceOld_Sup > res)) {
					res = y3PriceOld_Sup;
				} else if ((y4PriceOld_Sup > y3PriceOld_Sup)
						&& (y4PriceOld_Sup > res)) {
					res = y4PriceOld_Sup;
				}
			} else if ((y3PriceOld_Sup < y4PriceOld_Sup) && (y3PriceOld_Sup < res)) {
				res = y3PriceOld_Sup;
			} else if ((y4PriceOld_Sup < y3PriceOld_Sup)
					&& (y4PriceOld_Sup < res)) {
				res = y4PriceOld_Sup;
			}

			// The plan is out of range when that extreme lies beyond the chart's max or min. This
			// method only ever sets inRange to false.
			if ((LBCS_offset_Min > 0.0 && host.mainChart.maxValue < res)
					|| (LBCS_offset_Min < 0.0 && host.mainChart.minValue > res)) {
				inRange = false;
			}

			if (Is_RiseBuyingChasing) {
				actionPlan2.setAction(ActionType.Action_More_High);
			} else {
				actionPlan2.setAction(ActionType.Action_More_Low);
			}
			// The second plan is stretched over the same band from y1 to y2 as the first.
			float y1_ = this.lineCoordinate(actionPlan2, y1, true);
			float y2_ = this.lineCoordinate(actionPlan2, y2, true);

			actionPlan2.setStartIndex((int) y1_);
			actionPlan2.setEndIndex((int) y1);
			actionPlan2.setStepCount((int) y2_);
			actionPlan2.setLevel((int) y2);
			actionPlan2.setColor(Fan_Color);

			actionPlan1.setActive(false);
			actionPlan2.setActive(false);
		}
		if (TabFragment.chartFullScreen) {
			lines.add(actionPlan1);
			lines.add(actionPlan2);
		}
	}
    public static boolean extraMode = false;
    static float sharedX;

    // --- State Variables ---
    public static MotionEvent lastEvent;
    private int downX;
    private int downY;

    public static int touchX;
	public static int touchY;

    /**
     * Counts the lines that take part in the drawing limit.
     */
    private int countVisibleLines() {
        int visibleCount = 0;
        for (ChartLine line : lines) {
            if (!line.getLineType().equals(LineType.TrendPower_Line) && !line.getLineType().equals(LineType.TrendPower_Line)) {
                if (!line.highlighted)
                    visibleCount++;
            }
        }
        return visibleCount;
    }

    public boolean handleTouch(MotionEvent event) {
        // Refuse a new drawing on ACTION_DOWN once the line limit is reached
        int maxLines = Quadetec.isTrendProduct() ? (TaChartFragment.lineType == LineType.Parallel_Line ? 1 : 2) : 10;
        // Highlighted and TrendPower_Line lines are not counted. A trend product allows 1
        // Parallel_Line or 2 other lines, other products allow 10. Square drawings are never
        // refused.
        if (countVisibleLines() >= maxLines && !autoSupport && event.getAction() == MotionEvent.ACTION_DOWN && !confirmed && !completed && !showLabels && TaChartFragment.lineType != LineType.Square) {
            if (!dialog.isShowing())
                dialog.show();
            return true;
        }
        if (showLabels) {
            return true; // Ignore touches
        }
        // The crosshair takes every touch that passes the limit and label checks, whatever drawing
        // mode is active.
        if (MainContentChart.showCrosshair) {
            host.mainChart.handleTouch(event); // Delegate to the chart logic
            return true;
        }

        if (completed && TaChartFragment.actionMode == HighLowMode.System_Support && !autoSupport) { // Draw
            // System_Support drawing reacts only while the chart is full screen.
            if (!TabFragment.chartFullScreen) {
                return true;
            }
            // A copy is kept because the framework may recycle the event after dispatch.
            lastEvent = MotionEvent.obtain(event);


            touchX = (int) event.getX();
            touchY = (int) event.getY();


            if (selectedLine2 == null && !editing) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // dirty limits a selection to one per gesture, and UP clears it for the
                        // next one.
                        if (altDrawMode && !dirty && TabFragment.chartFullScreen) {
                            dirty = true;
                            selectPowerLine(lastEvent);
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        dirty = true;
                        break;


                    case MotionEvent.ACTION_UP:
                        if (dirty) {
                            dirty = false;
                        }
                        break;
                }
            }



            if (selectedLine2 != null && editing && TabFragment.chartFullScreen)
                handleLineTouch(selectedLine2, event);


        } else if (completed && TaChartFragment.actionMode == HighLowMode.SetHighLowPoint && !autoSupport) { // Marker
            float xPos, yPos;
            xPos = event.getX();
            yPos = event.getY();
            lastEvent = MotionEvent.obtain(event);




            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) xPos;
                    downY = (int) yPos;
                    countdown++;
                    isLongPress = false;
                    isTouchDown = false;

                    // Squared distances avoid a square root. The hit area is four marker radii, so
                    // radius 5 hits within 20 px (distanceSq ≤ 400).
                    for (HighLowMarker marker : host.mainChart.markers) {
                        double distanceSq = Math.pow(xPos - marker.getXPos(), 2) + Math.pow(yPos - marker.getYPos(), 2);
                        if (distanceSq <= Math.pow(marker.getRadius() * 4.0F, 2)) {


                            if (marker.isSelected()) {
                                marker.setSelected(false);
                                gainList.remove(marker);
                                host.mainChart.invalidate();
                                // A deselected marker does not end the search
                                continue;
                            } else {
                                // Markers are collected in pairs. A marker is accepted when it
                                // starts a new pair, or when its visibility matches the unpaired
                                // marker before it.
                                if (gainList.size() % 2 == 0 ||
                                        (gainList.size() % 2 == 1 && gainList.get(gainList.size() - 1).isVisible() == marker.isVisible())) {
                                    marker.setSelected(true);
                                    host.mainChart.invalidate();
                                    gainList.add(marker);
                                }

                                // Each completed pair rebuilds the lines from the whole list, not
                                // just the newest pair.
                                if (gainList.size() % 2 == 0) {
                                    buildLinesFromPoints(gainList);
                                }
                            }
                            break;
                        }
                    }



                    if (selectedLine2 == null && !editing && TabFragment.chartFullScreen) {
                        if (altDrawMode && !dirty ){


                            dirty = true;
                            selectPowerLine(lastEvent);
                        }
                    }


                    break;

                case MotionEvent.ACTION_UP:
                    if (dirty) {
                        dirty = false;
                    }
                    isLongPress = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isTouchDown) break;
                    // Movement past 20 px on either axis counts as a drag. After that, later MOVEs
                    // return early and skip the check.
                    if (Math.abs(downX - xPos) > 20 || Math.abs(downY - yPos) > 20)
                        isTouchDown = true;
                    dirty = true;
                    break;
            }


            if (selectedLine2 != null && editing) {
                handleLineTouch(selectedLine2, event);
            }
        } else if (completed && (TaChartFragment.lineType.equals(LineType.Parallel_Line) || TaChartFragment.lineType.equals(LineType.Trend_Line)) && !autoSupport) { // Trend/Slider
            float xPos, yPos;
            xPos = event.getX();
            yPos = event.getY();
            lastEvent = MotionEvent.obtain(event);


            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) xPos;
                    downY = (int) yPos;
                    countdown++;
                    isLongPress = false;
                    isTouchDown = false;

                    for (HighLowMarker marker : anchorList) {
                        double distanceSq = Math.pow(xPos - marker.getXPos(), 2) + Math.pow(yPos - marker.getYPos(), 2);
                        // Anchors use seven radii, a larger target than the four used for markers.
                        // Only the first anchor in range is taken.
                        if (distanceSq <= Math.pow(marker.getRadius() * 7.0F, 2)) {
                            activePoint = marker;
                            break;
                        }
                    }

                    // A line selection starts only when the touch did not grab an anchor.
                    if (altDrawMode && !dirty && TabFragment.chartFullScreen && activePoint == null) {
                        dirty = true;
                        selectLineAt(lastEvent);
                    }


                    break;

                case MotionEvent.ACTION_UP:
                    if (dirty) {
                        dirty = false;
                    }
                    isLongPress = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isTouchDown) break;
                    if (Math.abs(downX - xPos) > 20 || Math.abs(downY - yPos) > 20)
                        isTouchDown = true;
                    dirty = true;
                    break;
            }

            // Runs after the switch, so the grabbed anchor sees every action, including the DOWN
            // that grabbed it.
            if (activePoint != null) {
                handlePointTouch(event, activePoint);
            }

            if (selectedLine2 != null && editing) {
                handleEndpointTouch(selectedLine2, event);
            }
        } else { // Draw line
            // Only the Q98F product draws lines inline here. Every other product goes through
            // handleTouch2.
            if (!Quadetec.isQ98FProduct()) {
                handleTouch2(event);
            } else {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (altDrawMode && !dirty) {
                            dirty = true;
                            // A new line starts with both end points at the touch. From here on
                            // getStartIndex/getEndIndex act as the first point's x/y and
                            // getStepCount/getLevel as the second point's x/y; MOVE drags only the
                            // second point of the last added line.
                            selectedLine = createLine((int) event.getX(), (int) event.getY(), (int) event.getX(), (int) event.getY());
                            lines.add(selectedLine);
                            refresh();
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (altDrawMode && dirty) {
                            if (lines.size() != 0) {
                                int index = lines.size() - 1;
                                lines.get(index).setStepCount((int) event.getX());
                                lines.get(index).setLevel((int) event.getY());
                            }
                            refresh();
                        }
                        // In autoSupport a move erases the line under the finger instead of
                        // extending one.
                        if (autoSupport) {
                            dirty = false;
                            removeLineAt((int) event.getX(), (int) event.getY());
                            refresh();
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        if (dirty) {
                            dirty = false;
                        }
                        break;
                }
            }
        }
        return true;
    }


    private float timeAtY(ChartLine line, float y) {
        // Slope is dy/dx between the two points. Example: (0,0) and (10,20) give slope 2, so y =
        // 10 maps back to x = 5.
        float slope = (float) (line.getLevel() - line.getEndIndex()) / (line.getStepCount() - line.getStartIndex());
        return (y - line.getEndIndex()) / slope + line.getStartIndex();
    }


    /**
     * Evaluates the line through the two end points: returns x for the given y when isInverse is set,
     * otherwise y for the given x. A horizontal line is tilted by one pixel.
     */
    /**
     * The x where the parallel to line through (pointX, pointY) reaches height y; a horizontal
     * line gives pointX.
     */
    protected float lineCoordinate(ChartLine line, float y, int pointX, int pointY) {
        float dx = line.getStepCount() - line.getStartIndex();
        float dy = line.getLevel() - line.getEndIndex();
        if (dy == 0) {
            return pointX;
        }
        return pointX + (y - pointY) * dx / dy;
    }

    protected float lineCoordinate(ChartLine line, float inputCoord, boolean isInverse) {
        float lineQ;
        float lineR;
        if (line.getLevel() == line.getEndIndex()) {
            lineQ = (float) (line.getStartIndex() * (line.getLevel() - 1) - line.getStepCount() * (line.getEndIndex() + 1)) / (line.getStartIndex() - line.getStepCount());
            lineR = (float) (line.getEndIndex() - (line.getLevel() - 1)) / (line.getStartIndex() - line.getStepCount());
        } else {
            // Intercept and slope of the line through the two points. Example: (0,100) and (10,50)
            // give lineQ = 100 and lineR = -5, so x = 4 maps to y = 80.
            lineQ = (float) (line.getStartIndex() * line.getLevel() - line.getStepCount() * line.getEndIndex()) / (line.getStartIndex() - line.getStepCount());
            lineR = (float) (line.getEndIndex() - line.getLevel()) / (line.getStartIndex() - line.getStepCount());
        }
        // When both points share an x, the inverse lookup returns that x.
        if (line.getStartIndex() - line.getStepCount() == 0) {
            if (isInverse) {
                return line.getStartIndex();
            }
            return lineR * inputCoord + lineQ;
        }
        if (isInverse) {
            return (inputCoord - lineQ) / lineR;
        }
        return lineR * inputCoord + lineQ;
    }

    private float solveLineX(ChartLine line, float targetX, float targetY, float leftEnd) {
        float ratio = (float) (line.getEndIndex() - line.getLevel()) / (line.getStartIndex() - line.getStepCount());
        float x = (targetX - (leftEnd - targetY * ratio)) / ratio;
        if (line.getStartIndex() - line.getStepCount() == 0) {
            x = line.getStartIndex();
        }
        return x;
    }

    private int indexAtX(float x) {
        int currentIndex = TaChartFragment.lastTouchIndex;
        float xOffset = host.chartFrame.getWidth() - x;
        // Counts whole bars back from lastTouchIndex (the bars up to the right edge, as
        // nearestIndexAtX and xForIndex do), and never returns more than it. Example: width 1000,
        // x 900, bar width 10 and index 200 give 200 - 10 - 1 = 189.
        int shiftIndex = Math.abs(currentIndex - (int) (xOffset / TaChartFragment.getSizeWidth()) - 1);
        return (shiftIndex > currentIndex) ? currentIndex : shiftIndex;
    }

    private int nearestIndexAtX(float x) {
        int currentIndex = TaChartFragment.lastTouchIndex;
        float xOffset = host.chartFrame.getWidth() - x;
        // Rounds instead of truncating and counts from lastTouchIndex. An offset of 105 at width
        // 10 rounds 9.5 to 10 bars.
        int shiftIndex = Math.abs(currentIndex - Math.round(xOffset / TaChartFragment.getSizeWidth() - 1.0F));
        return (shiftIndex > currentIndex) ? currentIndex : shiftIndex;
    }

    // 将data index 转换成Canvas X 坐标
    protected float xForIndex(int index) {
        int scrollOffset = (int) (host.chartScroll.getScrollX() + host.chartFrame.getWidth() - (float) TaChartFragment.lastTouchIndex * TaChartFragment.getSizeWidth());
        // The 0.5 puts x at the centre of the bar rather than at its left edge.
        return (float) (host.chartFrame.getWidth() - (TaChartFragment.lastTouchIndex - index - 0.5) * TaChartFragment.getSizeWidth() - scrollOffset);
    }

    private float barXForIndex(int index) {
        int scrollOffset = (int) (host.chartScroll.getScrollX() + host.chartFrame.getWidth() - (float) TaChartFragment.firstVisibleIndex * TaChartFragment.getSizeWidth());
        return (float) (host.chartFrame.getWidth() - (TaChartFragment.firstVisibleIndex - index - 0.5) * TaChartFragment.getSizeWidth() - scrollOffset);
    }

    //*Touch 动作夹值换算转值*//
    protected float yForValue(int index, float value) {
        // A header band is reserved only when defaultPeriod is 6.
        float head = TrendLineView.defaultPeriod == 6
                ? host.getResources().getDimension(AppResources.DimenRes.tachart_value_height) : 0.0F;
        // 16 px at the bottom are left out of the value scale. The other pixel/value conversions
        // use the same height.
        float chartHeight = host.mainChart.getHeight() - 16;
        double range = host.mainChart.maxValue - host.mainChart.minValue;

        // minValue maps to the bottom and maxValue to the top, then the header offset is added.
        // Example: 200 px, range 10..20, value 15 gives 100 + head.
        return (float) (chartHeight - ((double) value - host.mainChart.minValue) * chartHeight / range) + head;
    }

    protected float pixelsToValueDelta(float pixels) {
        double range = host.mainChart.maxValue - host.mainChart.minValue;
        // Value at a pixel offset measured down from the top. Example: 200 px, range 10, max 20,
        // 50 px gives 17.5.
        return (float) -(range * pixels / (double) (host.mainChart.getHeight() - 16) - host.mainChart.maxValue);
    }

    private float valueForPixelY(float pixelY) {
        double range = host.mainChart.maxValue - host.mainChart.minValue;
        // Unlike pixelsToValueDelta, the offset here is measured up from minValue.
        return (float) (range * pixelY / (double) (host.mainChart.getHeight() - 16) + host.mainChart.minValue);
    }

    private float pixelYForValue(float value) {
        double range = host.mainChart.maxValue - host.mainChart.minValue;
        return (float) (host.mainChart.maxValue - range * value / (double) (host.mainChart.getHeight() - 16));
    }
    public static int drawCount;

    /**
     * Routes one touch event to the drawing rules of TaChartFragment.lineType. Down starts or
     * selects a line, move stretches the line being drawn or erases lines, and up finishes it. A
     * line in progress is always the last element of lines while dirty is true.
     */
    private void handleTouch2(MotionEvent event) {
        // the bars under the finger follow the chart's scroll position
        host.updateLastTouchIndex();
        float top = 0.0f;
        // Only when TrendLineView.defaultPeriod is 6 is the plot shifted down by the value strip
        // height. Otherwise top is 0 and every edge below starts at y 0.
        if (TrendLineView.defaultPeriod == 6) {
            top = host.getResources().getDimension(com.quadetec.android.q98.R.dimen.tachart_value_height);
        }

        float fixEndY = event.getY();

        // The y is clamped. Past the bottom limit it becomes height - 16. Above the view it
        // becomes top. Any other y is used unchanged. Example: view height 416 and y 500 gives
        // 400.
        if (event.getY() > host.mainChart.getHeight() - 16) {
            fixEndY = host.mainChart.getHeight() - 16;
        } else if (event.getY() < 0) {
            fixEndY = 0 + top;
        }

        // These two static flags are reset on every event, whatever the line type.
        inRange = true;
        forceRedraw = false;
        List<TrendLineView.HighLowMarker> _anchor = new ArrayList<TrendLineView.HighLowMarker>();
        List mlist = new ArrayList<>(host.getMainData());

        switch (TaChartFragment.lineType) {
            case Trend_Line: {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // A new line starts only while drawing is on, no line is in progress, the
                        // session is not confirmed, completed or erasing, and the touch is above
                        // the bottom 16 px strip.
                        if (altDrawMode && !dirty && !confirmed && !completed && !autoSupport && event.getY() <= host.mainChart.getHeight() - 16) {
                            dirty = true;
                            // The line begins with zero length at the touched bar's x and the
                            // touch y. Moves stretch its end, and it stays disabled until release.
                            selectedLine = createLine((int) barXForIndex(indexAtX(event.getX())), (int) fixEndY, (int) barXForIndex(indexAtX(event.getX())), (int) fixEndY);
                            // Bars are kept as absolute indexes: the visible index plus
                            // TrendLineView.startIndex.
                            selectedLine.setStartBar(indexAtX(event.getX()) + TrendLineView.startIndex);
                            selectedLine.setZIndex(host.mainChart.getItemValue(selectedLine.getStartBar()));
                            selectedLine.setStartPrice(pixelsToValueDelta(fixEndY));
                            selectedLine.setLineType(LineType.Trend_Line);
                            selectedLine.setEnabled(false);
                            selectedLine.highlighted = false;
                            dragged = false;
                            lines.add(selectedLine);
                            // The raw down point goes into these scratch fields, and each move
                            // writes maxPoints and maxPrice. Release compares them to tell a tap
                            // from a drag. They are not bar or price values.
                            this.startIndex = (int) event.getX();
                            this.minPrice = (int) event.getY();
                            refresh();
                        } else if (altDrawMode && confirmed) {
                            dirty = false;
                            highlightLine((int) event.getX(), (int) event.getY());
                            refresh();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (altDrawMode && dirty) {
                            if (lines.size() != 0) {
                                int lastLine = lines.size() - 1;
                                lines.get(lastLine).setStepCount((int) barXForIndex(indexAtX(event.getX())));
                                lines.get(lastLine).setLevel((int) fixEndY);
                                lines.get(lastLine).setEndBar(indexAtX(event.getX()) + TrendLineView.startIndex);
                                lines.get(lastLine).setEndPrice(pixelsToValueDelta(fixEndY));

                                // In full screen, the only line being dragged is locked and any
                                // later line is unlocked. The completion check on release relies
                                // on this.
                                if (lines.size() == 1 && TabFragment.chartFullScreen) {
                                    lines.get(lastLine).setLocked(true);
                                } else if (TabFragment.chartFullScreen) {
                                    lines.get(lastLine).setLocked(false);
                                }

                                dragged = true;
                                this.maxPoints = (int) event.getX();
                                this.maxPrice = (int) event.getY();

                            }

                            refresh();
                        }
                        // In erase mode, any move removes the lines under the finger and cancels a
                        // drawing in progress.
                        if (autoSupport) {
                            dirty = false;
                            removeLinesHit((int) event.getX(), (int) event.getY());
                            refresh();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (dirty) {
                            if (lines.size() > 0) {
                                int finish = lines.size() - 1;

                                float leftPrice = 0, rightPrice = host.mainChart.getHeight() - 16;
                                float startXX = lineCoordinate(lines.get(finish), leftPrice + top, true);
                                float endXX = lineCoordinate(lines.get(finish), rightPrice + top, true);
                                float startYY = leftPrice + top, endYY = rightPrice + top;

                                if (TabFragment.chartFullScreen) {
                                    lines.get(finish).setAction(ActionType.Action_Default_Line);
                                    lines.get(finish).setColor(goldColor);
                                    // mlist is a copy of the main data, so size() and indexOf()
                                    // see a fixed list for the whole event.
                                    lines.get(finish).setRowIndex(mlist.size());
                                    lines.get(finish).setColumnIndex(mlist.indexOf(host.mainChart.getMlist().get(0)));

                                    // Row index holds the bar count and column index holds the
                                    // position of the chart's first bar in the main data. The line
                                    // is stretched across that range, minus indexOffset. A line
                                    // drawn left to right gets its start at the first bar. One
                                    // drawn right to left gets its start at the data end, so the
                                    // start bar stays the end the user began from.
                                    if (lines.get(finish).getStartBar() < lines.get(finish).getEndBar()) {
                                        startXX = barXForIndex(lines.get(finish).getColumnIndex() - indexOffset);
                                        endXX = barXForIndex(lines.get(finish).getRowIndex() - indexOffset);


                                        startYY = lineCoordinate(lines.get(finish), barXForIndex(lines.get(finish).getColumnIndex() - indexOffset), false);
                                        endYY = lineCoordinate(lines.get(finish), barXForIndex(lines.get(finish).getRowIndex() - indexOffset), false);
                                    } else {
                                        startXX = barXForIndex(lines.get(finish).getRowIndex() - indexOffset);
                                        endXX = barXForIndex(lines.get(finish).getColumnIndex() - indexOffset);


                                        startYY = lineCoordinate(lines.get(finish), barXForIndex(lines.get(finish).getRowIndex() - indexOffset), false);
                                        endYY = lineCoordinate(lines.get(finish), barXForIndex(lines.get(finish).getColumnIndex() - indexOffset), false);
                                    }

                                    // clip both ends of the line to the chart area
                                    if (startYY > endYY) {
                                        // The end lower on screen is pinned to the bottom y
                                        // (height - 16 + top) and the other end to y 0. Each
                                        // pinned end gets its x recomputed on the same line, so
                                        // the slope is kept.
                                        if (startYY > host.mainChart.getHeight() - 16 + top) {
                                            startYY = host.mainChart.getHeight() - 16 + top;
                                            startXX = lineCoordinate(lines.get(finish), startYY, true);
                                        }
                                        if (endYY < 0) {
                                            endYY = 0;
                                            endXX = lineCoordinate(lines.get(finish), endYY, true);
                                        }
                                    } else {
                                        if (endYY > host.mainChart.getHeight() - 16 + top) {
                                            endYY = host.mainChart.getHeight() - 16 + top;
                                            endXX = lineCoordinate(lines.get(finish), endYY, true);
                                        }
                                        if (startYY < 0) {
                                            startYY = 0;
                                            startXX = lineCoordinate(lines.get(finish), startYY, true);
                                        }
                                    }

                                    // Bars and prices are taken again from the clipped pixels, so
                                    // the stored line matches the one on screen.
                                    lines.get(finish).setStartBar(indexAtX(startXX) + TrendLineView.startIndex);
                                    lines.get(finish).setStartPrice(pixelsToValueDelta(startYY));
                                    lines.get(finish).setZIndex(host.mainChart.getItemValue(lines.get(finish).getStartBar()));
                                    lines.get(finish).setEndBar(indexAtX(endXX) + TrendLineView.startIndex);
                                    lines.get(finish).setEndPrice(pixelsToValueDelta(endYY));
                                }

                                // A gesture that moved less than 5 px sideways gives a vertical
                                // line at the start x, running from startYY to endYY. Example:
                                // down at x 100 and last move at x 103 is 3 px, so the line is
                                // vertical. Outside full screen those y values are the top and
                                // bottom of the chart.
                                if (Math.abs(this.maxPoints - this.startIndex) < 5) {
                                    lines.get(finish).setStartIndex(lines.get(finish).getStartIndex());
                                    lines.get(finish).setEndIndex((int) startYY);
                                    lines.get(finish).setStepCount(lines.get(finish).getStartIndex());
                                    lines.get(finish).setLevel((int) endYY);
                                } else {
                                    lines.get(finish).setStartIndex((int) startXX);
                                    lines.get(finish).setEndIndex((int) startYY);
                                    lines.get(finish).setStepCount((int) endXX);
                                    lines.get(finish).setLevel((int) endYY);
                                }

                                dirty = false;
                                lines.get(finish).setEnabled(true);

                                // A tap with no move, or a drag that ends exactly on its down
                                // point, leaves nothing behind. The line is removed and the
                                // scratch touch fields go back to their idle values.
                                if (dragged == false || (this.startIndex == this.maxPoints && this.minPrice == this.maxPrice)) {
                                    lines.remove(finish); // remove the last line
                                    this.startIndex = 0;
                                    this.maxPoints = 800;
                                    this.minPrice = 999999;
                                    this.maxPrice = 999999;
                                }

                                // The line at finish may have been removed just above after a tap.
                                // In that case no anchors are added.
                                if (TabFragment.chartFullScreen) {
                                    if (finish < lines.size()) {
                                        // Each finished full-screen line adds two anchors to
                                        // anchorList, one for its start and one for its end, both
                                        // tagged with the line's position in lines.
                                        TrendLineView.HighLowMarker mark = host.mainChart.new HighLowMarker();
                                        mark.updateWithScale(startXX, startYY, TaChartFragment.getSizeWidth(), -1,
                                                finish, lines.get(finish).isLocked(), lines.get(finish).getStartBar(), pixelsToValueDelta(startYY));

                                        TrendLineView.HighLowMarker mark4 = host.mainChart.new HighLowMarker();
                                        mark4.updateWithScale(endXX, endYY, TaChartFragment.getSizeWidth(), -1,
                                                finish, lines.get(finish).isLocked(), lines.get(finish).getEndBar(), pixelsToValueDelta(endYY));


                                        anchorList.add(mark);
                                        anchorList.add(mark4);
                                    }
                                }

                                // Drawing is complete once lines holds both a locked and an
                                // unlocked line, in full screen and with news hidden. By the lock
                                // rule on move, the first line is locked and the next one
                                // unlocked, so this happens after the second line.
                                boolean isEnableLock = false;
                                boolean isEnableUnLock = false;
                                for (ChartLine l1 : lines) {
                                    if (l1.isLocked()) isEnableLock = true;
                                    if (!l1.isLocked()) isEnableUnLock = true;

                                    if (isEnableUnLock && isEnableLock && TabFragment.chartFullScreen && !TabFragment.showNews ) {
                                        completed = true;
                                        TaChartFragment.actionMode = HighLowMode.NONE;
                                        showMoveLineTips();
                                        host.setActionButtonsEnabled(true);
                                        break;
                                    }
                                }
                                refresh();
                                if (Quadetec.isTrendProduct() && autoUpdate)
                                    showResistDialog();

                                // In the trend product, a free-drawing session clears the
                                // selection once two lines are visible.
                                if (Quadetec.isTrendProduct() && !autoSupport && !confirmed && !completed && countVisibleLines() >= 2)
                                    clearSelection();
                            }
                        }
                        break;
                    }
                }

                break;
            }
            case Parallel_Line: {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (altDrawMode && !dirty && !confirmed && !completed && event.getY() <= host.mainChart.getHeight() - 16) {
                            dirty = true;

                            // A parallel pair is drawn in two gestures. The first draws a locked
                            // base line and marks it highlighted. The next touch-down on that
                            // highlighted line starts its companion.
                            if (lines.size() != 0) {
                                // a finished base line starts its parallel companion line
                                if (lines.get(lines.size() - 1).highlighted) {
                                    if (lines.get(lines.size() - 1).highlighted) {
                                        Log.e("linedraw", "Parallel_Line");

                                        int lastLine = lines.size() - 1;

                                        // The touch point is recorded on the base line, and a
                                        // zero-length unlocked companion starts there.
                                        lines.get(lastLine).setSlope(pixelsToValueDelta(fixEndY));
                                        lines.get(lastLine).setPointIndex(indexAtX(event.getX()) + TrendLineView.startIndex);

                                        lines.get(lastLine).subLine = new ChartLine();
                                        if (lines.get(lastLine).subLine != null) {
                                            lines.get(lastLine).subLine.setLocked(false);
                                            lines.get(lastLine).subLine.setStartIndex((int) barXForIndex(indexAtX(event.getX())));
                                            lines.get(lastLine).subLine.setEndIndex((int) fixEndY);
                                            lines.get(lastLine).subLine.setStepCount((int) barXForIndex(indexAtX(event.getX())));
                                            lines.get(lastLine).subLine.setLevel((int) fixEndY);
                                            lines.get(lastLine).subLine.setLineType(LineType.Parallel_Line);
                                        }
                                    }
                                } else {
                                    selectedLine = createLine((int) barXForIndex(indexAtX(event.getX())), (int) fixEndY, (int) barXForIndex(indexAtX(event.getX())), (int) fixEndY);
                                    selectedLine.setStartBar(indexAtX(event.getX()) + TrendLineView.startIndex);
                                    selectedLine.setZIndex(host.mainChart.getItemValue(selectedLine.getStartBar()));
                                    selectedLine.setStartPrice(pixelsToValueDelta(fixEndY));
                                    selectedLine.setLineType(LineType.Parallel_Line);
                                    selectedLine.setEnabled(false);
                                    // Base lines are locked and companions unlocked. The
                                    // completion check on release looks for exactly that pair.
                                    selectedLine.setLocked(true);

                                    lines.add(selectedLine);
                                }
                            } else {
                                selectedLine = createLine((int) barXForIndex(indexAtX(event.getX())), (int) fixEndY, (int) barXForIndex(indexAtX(event.getX())), (int) fixEndY);
                                selectedLine.setStartBar(indexAtX(event.getX()) + TrendLineView.startIndex);
                                selectedLine.setZIndex(host.mainChart.getItemValue(selectedLine.getStartBar()));
                                selectedLine.setStartPrice(pixelsToValueDelta(fixEndY));
                                selectedLine.setLineType(LineType.Parallel_Line);
                                selectedLine.setEnabled(false);
                                selectedLine.setLocked(true);

                                lines.add(selectedLine);
                            }

                            refresh();
                        } else if (altDrawMode && confirmed) {
                            dirty = false;
                            highlightLine((int) event.getX(), (int) event.getY());
                            refresh();
                        }

                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        if (dirty) {
                            int finish = lines.size() - 1;
                            float leftPrice = 0, rightPrice = host.mainChart.getHeight() - 16;
                            // An unhighlighted last line means the base line is being finished.
                            // Otherwise its companion is being finished.
                            if (!lines.get(lines.size() - 1).highlighted){
                                float startXX = lineCoordinate(lines.get(finish), leftPrice + top, true);
                                float endXX = lineCoordinate(lines.get(finish), rightPrice + top, true);
                                float lineEndPriceLeft = leftPrice + top;
                                float lineEndPriceRight = rightPrice + top;

                                if (TabFragment.chartFullScreen || Quadetec.hasChannelNav()) {
                                    lines.get(finish).setAction(ActionType.Action_Default_Line);
                                    lines.get(finish).setColor(goldColor);
                                    lines.get(finish).setRowIndex(mlist.size());
                                    lines.get(finish).setColumnIndex(mlist.indexOf(host.mainChart.getMlist().get(0)));

                                    float startYY;
                                    float endYY;
                                    if (lines.get(finish).getStartBar() < lines.get(finish).getEndBar()) {
                                        startXX = barXForIndex(lines.get(finish).getColumnIndex() - indexOffset);
                                        endXX = barXForIndex(lines.get(finish).getRowIndex() - indexOffset);
                                        startYY = lineCoordinate(lines.get(finish), barXForIndex(lines.get(finish).getColumnIndex() - indexOffset), false);
                                        endYY = lineCoordinate(lines.get(finish), barXForIndex(lines.get(finish).getRowIndex() - indexOffset), false);
                                    } else {
                                        startXX = barXForIndex(lines.get(finish).getRowIndex() - indexOffset);
                                        endXX = barXForIndex(lines.get(finish).getColumnIndex() - indexOffset);
                                        startYY = lineCoordinate(lines.get(finish), barXForIndex(lines.get(finish).getRowIndex() - indexOffset), false);
                                        endYY = lineCoordinate(lines.get(finish), barXForIndex(lines.get(finish).getColumnIndex() - indexOffset), false);
                                    }

                                    // Same clipping as for trend lines. Example with height 416
                                    // and top 0: an end at y 450 becomes y 400, and its x moves
                                    // along the line to match.
                                    if (startYY > endYY) {
                                        if (startYY > host.mainChart.getHeight() - 16 + top) {
                                            startYY = host.mainChart.getHeight() - 16 + top;
                                            startXX = lineCoordinate(lines.get(finish), startYY, true);
                                        }
                                        if (endYY < 0) {
                                            endYY = 0;
                                            endXX = lineCoordinate(lines.get(finish), endYY, true);
                                        }
                                    } else {
                                        if (endYY > host.mainChart.getHeight() - 16 + top) {
                                            endYY = host.mainChart.getHeight() - 16 + top;
                                            endXX = lineCoordinate(lines.get(finish), endYY, true);
                                        }
                                        if (startYY < 0) {
                                            startYY = 0;
                                            startXX = lineCoordinate(lines.get(finish), startYY, true);
                                        }
                                    }
                                    lines.get(finish).setStartBar(indexAtX(startXX) + TrendLineView.startIndex);
                                    lines.get(finish).setStartPrice(pixelsToValueDelta(startYY));
                                    lines.get(finish).setZIndex(host.mainChart.getItemValue(lines.get(finish).getStartBar()));
                                    lines.get(finish).setEndBar(indexAtX(endXX) + TrendLineView.startIndex);
                                    lines.get(finish).setEndPrice(pixelsToValueDelta(endYY));

                                    lineEndPriceLeft = startYY;
                                    lineEndPriceRight = endYY;
                                }

                                // A base line whose two y values lie within 6 px is stored as a
                                // horizontal line across the whole width at the release y.
                                // Example: y values 200 and 204 give a difference of 4, so the
                                // line goes flat at the finger's last y.
                                if (Math.abs(lines.get(finish).getEndIndex() - lines.get(finish).getLevel()) < 6) {
                                    lines.get(finish).setStartIndex(0);
                                    lines.get(finish).setEndIndex((int) fixEndY);
                                    lines.get(finish).setStepCount(getWidth());
                                    lines.get(finish).setLevel((int) fixEndY);
                                } else {
                                    startXX = lineCoordinate(lines.get(finish), lineEndPriceLeft, true);
                                    endXX = lineCoordinate(lines.get(finish), lineEndPriceRight, true);

                                    lines.get(finish).setStartIndex((int) startXX);
                                    lines.get(finish).setEndIndex((int) lineEndPriceLeft);
                                    lines.get(finish).setStepCount((int) endXX);
                                    lines.get(finish).setLevel((int) lineEndPriceRight);
                                }

                                // Marks the base line as done, so the next touch-down starts its
                                // companion instead of a new base line.
                                lines.get(finish).highlighted = true;

                                if (TabFragment.chartFullScreen) {
                                    TrendLineView.HighLowMarker mark1 = host.mainChart.new HighLowMarker();
                                    barXForIndex(lines.get(finish).getStartBar());
                                    yForValue(lines.get(finish).getStartBar(), lines.get(finish).getStartPrice());
                                    mark1.updateWithScale(startXX, lineEndPriceLeft, TaChartFragment.getSizeWidth(), -1,
                                            finish, lines.get(finish).isLocked(), lines.get(finish).getStartBar(), pixelsToValueDelta(lineEndPriceLeft));

                                    TrendLineView.HighLowMarker mark2 = host.mainChart.new HighLowMarker();
                                    barXForIndex(lines.get(finish).getEndBar());
                                    yForValue(lines.get(finish).getEndBar(), lines.get(finish).getEndPrice());
                                    mark2.updateWithScale(endXX, lineEndPriceRight, TaChartFragment.getSizeWidth(), -1,
                                            finish, lines.get(finish).isLocked(), lines.get(finish).getEndBar(), pixelsToValueDelta(lineEndPriceRight));

                                    anchorList.add(mark1);
                                    anchorList.add(mark2);
                                }

                                if (Quadetec.isTrendProduct() && autoUpdate)
                                    showResistDialog();

                            }else{

                                // Clearing the mark means the next touch-down starts a new base
                                // line.
                                lines.get(lines.size() - 1).highlighted = false;

                                lines.get(finish).subLine.setLocked(false);
                                if (TabFragment.chartFullScreen || Quadetec.hasChannelNav()) {
                                    lines.get(finish).subLine.setAction(ActionType.Action_Default_Line);
                                    lines.get(finish).subLine.setColor(goldColor);
                                    lines.get(finish).subLine.setRowIndex(mlist.size());
                                    lines.get(finish).subLine.setColumnIndex(mlist.indexOf(host.mainChart.getMlist().get(0)));

                                    float startXX;
                                    float endXX;
                                    float startYY;
                                    float endYY;
                                    if (lines.get(finish).subLine.getStartBar() < lines.get(finish).subLine.getEndBar()) {
                                        startXX = barXForIndex(lines.get(finish).subLine.getColumnIndex() - indexOffset);
                                        endXX = barXForIndex(lines.get(finish).subLine.getRowIndex() - indexOffset);
                                        startYY = lineCoordinate(lines.get(finish).subLine, barXForIndex(lines.get(finish).subLine.getColumnIndex() - indexOffset), false);
                                        endYY = lineCoordinate(lines.get(finish).subLine, barXForIndex(lines.get(finish).subLine.getRowIndex() - indexOffset), false);
                                    } else {
                                        startXX = barXForIndex(lines.get(finish).subLine.getRowIndex() - indexOffset);
                                        endXX = barXForIndex(lines.get(finish).subLine.getColumnIndex() - indexOffset);
                                        startYY = lineCoordinate(lines.get(finish).subLine, barXForIndex(lines.get(finish).subLine.getRowIndex() - indexOffset), false);
                                        endYY = lineCoordinate(lines.get(finish).subLine, barXForIndex(lines.get(finish).subLine.getColumnIndex() - indexOffset), false);
                                    }

                                    // The companion line is clipped by the same rule as its base
                                    // line.
                                    if (startYY > endYY) {
                                        if (startYY > host.mainChart.getHeight() - 16 + top) {
                                            startYY = host.mainChart.getHeight() - 16 + top;
                                            startXX = lineCoordinate(lines.get(finish).subLine, startYY, true);
                                        }
                                        if (endYY < 0) {
                                            endYY = 0;
                                            endXX = lineCoordinate(lines.get(finish).subLine, endYY, true);
                                        }
                                    } else {
                                        if (endYY > host.mainChart.getHeight() - 16 + top) {
                                            endYY = host.mainChart.getHeight() - 16 + top;
                                            endXX = lineCoordinate(lines.get(finish).subLine, endYY, true);
                                        }
                                        if (startYY < 0) {
                                            startYY = 0;
                                            startXX = lineCoordinate(lines.get(finish).subLine, startYY, true);
                                        }
                                    }

                                    lines.get(finish).subLine.setStartBar(indexAtX(startXX) + TrendLineView.startIndex);
                                    lines.get(finish).subLine.setStartPrice(pixelsToValueDelta(startYY));
                                    lines.get(finish).subLine.setZIndex(host.mainChart.getItemValue(lines.get(finish).subLine.getStartBar()));
                                    lines.get(finish).subLine.setEndBar(indexAtX(endXX) + TrendLineView.startIndex);
                                    lines.get(finish).subLine.setEndPrice(pixelsToValueDelta(endYY));

                                    if (TabFragment.chartFullScreen) {
                                        TrendLineView.HighLowMarker mark2 = host.mainChart.new HighLowMarker();
                                        mark2.updateWithScale(startXX, startYY, TaChartFragment.getSizeWidth(), -1,
                                                finish, lines.get(finish).subLine.isLocked(), lines.get(finish).subLine.getStartBar(), pixelsToValueDelta(startYY));

                                        TrendLineView.HighLowMarker mark3 = host.mainChart.new HighLowMarker();
                                        mark3.updateWithScale(endXX, endYY, TaChartFragment.getSizeWidth(), -1,
                                                finish, lines.get(finish).subLine.isLocked(), lines.get(finish).subLine.getEndBar(), pixelsToValueDelta(endYY));

                                        anchorList.add(mark2);
                                        anchorList.add(mark3);
                                    }


                                }

                                if (Quadetec.isTrendProduct() && autoUpdate)
                                    showResistDialog();
                            }

                            dirty = false;
                            lines.get(finish).setEnabled(true);
                            boolean isEnableLock = false;
                            boolean isEnableUnLock = false;
                            for (ChartLine l1 : lines) {
                                if (l1.isLocked()) isEnableLock = true;
                                // Here the unlocked side is counted only from companions, so
                                // completion needs a locked base line that has an unlocked
                                // companion.
                                if (l1.subLine != null && !l1.subLine.isLocked()) isEnableUnLock = true;

                                if (isEnableUnLock && isEnableLock && TabFragment.chartFullScreen && !TabFragment.showNews) {
                                    completed = true;
                                    TaChartFragment.actionMode = HighLowMode.NONE;
                                    showMoveLineTips();
                                    break;
                                }
                            }
                            refresh();

                            // For parallel lines one visible line is enough to clear the
                            // selection.
                            if (Quadetec.isTrendProduct() && !autoSupport && !confirmed && !completed && countVisibleLines() >= 1)
                                clearSelection();
                        }

                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        if (altDrawMode && dirty) {
                            if (lines.size() != 0) {
                                if (!lines.get(lines.size() - 1).highlighted) {
                                    int lastLine = lines.size() - 1;
                                    lines.get(lastLine).setStepCount((int) barXForIndex(indexAtX(event.getX())));
                                    lines.get(lastLine).setLevel((int) fixEndY);
                                    lines.get(lastLine).setEndBar(indexAtX(event.getX()) + TrendLineView.startIndex);
                                    lines.get(lastLine).setEndPrice(pixelsToValueDelta(fixEndY));

                                } else {

                                    Log.e("linedraw", "Parallel_Line");

                                    int lastLine = lines.size() - 1;

                                    // When the base line's two y values are within 6 px it counts
                                    // as horizontal, and the companion becomes a horizontal line
                                    // across the full width at the finger's y.
                                    if (Math.abs(lines.get(lastLine).getEndIndex() - lines.get(lastLine).getLevel()) < 6) {
                                        lines.get(lastLine).setSlope(pixelsToValueDelta(fixEndY));
                                        lines.get(lastLine).setPointIndex(indexAtX(event.getX()) + TrendLineView.startIndex);

                                        lines.get(lastLine).subLine.setStartIndex(0);
                                        lines.get(lastLine).subLine.setEndIndex((int) fixEndY);
                                        lines.get(lastLine).subLine.setStepCount(getWidth());
                                        lines.get(lastLine).subLine.setLevel((int) fixEndY);
                                    } else {
                                        lines.get(lastLine).setSlope(pixelsToValueDelta(fixEndY));
                                        lines.get(lastLine).setPointIndex(indexAtX(event.getX()) + TrendLineView.startIndex);

                                        float leftPrice = top;
                                        float rightPrice = host.mainChart.getHeight() - 16 + top;
                                        // Outside full screen and channel navigation, the
                                        // companion's ends are the x values solveLineX gives at
                                        // the top and bottom y for the finger's bar x and y.
                                        float startXX = solveLineX(lines.get(lastLine), leftPrice, barXForIndex(indexAtX(event.getX())), fixEndY);
                                        float endXX = solveLineX(lines.get(lastLine), rightPrice, barXForIndex(indexAtX(event.getX())), fixEndY);
                                        if (lines.get(lastLine).subLine != null) {
                                            if (TabFragment.chartFullScreen || Quadetec.hasChannelNav()) {

                                                // Price gap between the finger and the base line at
                                                // the finger's x. The companion copies the base
                                                // line's bars and shifts both of its prices by this
                                                // gap, so it stays parallel in price terms. Example:
                                                // the base line is at 50.0 under the finger and the
                                                // finger is at 52.5, so movePrice is 2.5 and both
                                                // companion prices are the base prices plus 2.5.
                                                float movePrice = pixelsToValueDelta(fixEndY) - pixelsToValueDelta(lineCoordinate(lines.get(lastLine), event.getX(), false));
                                                lines.get(lastLine).subLine.setRowIndex(mlist.size());
                                                lines.get(lastLine).subLine.setColumnIndex(mlist.indexOf(host.mainChart.getMlist().get(0)));

                                                lines.get(lastLine).subLine.setStartBar(lines.get(lastLine).getStartBar());
                                                lines.get(lastLine).subLine.setZIndex(host.mainChart.getItemValue(lines.get(lastLine).subLine.getStartBar()));

                                                lines.get(lastLine).subLine.setEndBar(lines.get(lastLine).getEndBar());

                                                lines.get(lastLine).subLine.setStartPrice(lines.get(lastLine).getStartPrice() + movePrice);
                                                lines.get(lastLine).subLine.setEndPrice(lines.get(lastLine).getEndPrice() + movePrice);

                                                lines.get(lastLine).subLine.setStartIndex((int) barXForIndex(lines.get(lastLine).subLine.getStartBar()));
                                                lines.get(lastLine).subLine.setEndIndex((int) yForValue(lines.get(lastLine).subLine.getStartBar(), lines.get(lastLine).getStartPrice() + movePrice));
                                                lines.get(lastLine).subLine.setStepCount((int) barXForIndex(lines.get(lastLine).subLine.getEndBar()));
                                                lines.get(lastLine).subLine.setLevel((int) yForValue(lines.get(lastLine).subLine.getEndBar(), lines.get(lastLine).getEndPrice() + movePrice));

                                                startXX = lineCoordinate(lines.get(lastLine).subLine, leftPrice, true);
                                                endXX = lineCoordinate(lines.get(lastLine).subLine, rightPrice, true);

                                            }
                                            // These four values are the ones kept for drawing. The
                                            // end indexes set inside the block above only feed the
                                            // lineCoordinate calls there. The final ends are where
                                            // the companion crosses the top and bottom y.
                                            lines.get(lastLine).subLine.setStartIndex((int) startXX);
                                            lines.get(lastLine).subLine.setEndIndex((int) leftPrice);
                                            lines.get(lastLine).subLine.setStepCount((int) endXX);
                                            lines.get(lastLine).subLine.setLevel((int) rightPrice);

                                        }
                                    }
                                }
                            }
                            refresh();
                        }
                        if (autoSupport) {
                            dirty = false;
                            removeLinesHit((int) event.getX(), (int) event.getY());
                            refresh();
                        }
                        break;
                    }

                }

                break;
            }
            //======================== 黃金分割 =====================================
            case Gold_Segment: {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (altDrawMode && !dirty && !confirmed && !completed && event.getY() <= host.mainChart.getHeight() - 16) {
                            dirty = true;
                            // Golden section levels are horizontal lines across the whole width,
                            // starting at the touch y.
                            selectedLine = createLine(0, (int) fixEndY, getWidth(), (int) fixEndY);
                            selectedLine.setStartPrice(pixelsToValueDelta(fixEndY));
                            selectedLine.setLineType(LineType.Gold_Segment);
                            selectedLine.setEnabled(false);
                            // The second level is kept in subLine and follows the finger while
                            // moving.
                            selectedLine.subLine = new ChartLine();
                            lines.add(selectedLine);
                            refresh();
                        } else if (altDrawMode && confirmed) {
                            dirty = false;
                            highlightLine((int) event.getX(), (int) event.getY());
                            refresh();
                        }

                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        if (dirty) {
                            dirty = false;
                            int finish = lines.size() - 1;

                            // Pixel distance from the base line down to the second level. The
                            // three levels lie at 38.2%, 50% and 61.8% of that distance, cut to
                            // whole pixels. Example: base y 100 and second y 300 give lines at y
                            // 176, 200 and 223.
                            int lineHeight = lines.get(finish).subLine.getEndIndex() - lines.get(finish).getEndIndex();

                            lines.get(finish).subLines[0] = createLine(0, (int) (lines.get(finish).getEndIndex() + (lineHeight * 0.382f)),
                                    getWidth(), (int) (lines.get(finish).getEndIndex() + lineHeight * 0.382f));

                            lines.get(finish).subLines[1] = createLine(0, (int) (lines.get(finish).getEndIndex() + (lineHeight * 0.5f)),
                                    getWidth(), (int) (lines.get(finish).getEndIndex() + lineHeight * 0.5f));

                            lines.get(finish).subLines[2] = createLine(0, (int) (lines.get(finish).getEndIndex() + (lineHeight * 0.618f)),
                                    getWidth(), (int) (lines.get(finish).getEndIndex() + lineHeight * 0.618f));
                            lines.get(finish).setEnabled(true);
                            refresh();
                            if (Quadetec.isTrendProduct() && autoUpdate)
                                showResistDialog();

                        }

                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        if (altDrawMode && dirty) {

                            int lastLine = lines.size() - 1;
                            // dirty is only set right after a line is appended, so the last line
                            // is the one being drawn.
                            lines.get(lastLine).setSlope(pixelsToValueDelta(fixEndY));

                            lines.get(lastLine).subLine.setStartIndex(0);
                            lines.get(lastLine).subLine.setEndIndex((int) fixEndY);
                            lines.get(lastLine).subLine.setStepCount(getWidth());
                            lines.get(lastLine).subLine.setLevel((int) fixEndY);
                            refresh();
                        }

                        if (autoSupport) {
                            dirty = false;
                            removeLinesHit((int) event.getX(), (int) event.getY());
                            refresh();
                        }
                        break;
                    }
                }

                break;
            }
            //======================== 角度線 =====================================
            case GannAngle_Line: {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (altDrawMode && !dirty && !confirmed && !completed && event.getY() <= host.mainChart.getHeight() - 16) {
                            dirty = true;
                            int lineTop = (int) top;
                            // The main ray starts at the touch, snapped to its bar's x, and ends
                            // on the top edge at the bar that holds computeOffset's x.
                            selectedLine = createLine((int) barXForIndex(indexAtX(event.getX())), (int) fixEndY,
                                    (int) barXForIndex(indexAtX(computeOffset(event.getX(), fixEndY))),
                                    lineTop);
                            selectedLine.setStartBar(indexAtX(event.getX()) + TrendLineView.startIndex);
                            selectedLine.setStartPrice(pixelsToValueDelta(fixEndY));
                            selectedLine.setLineType(LineType.GannAngle_Line);
                            selectedLine.setEnabled(false);

                            // vAxis is the main ray's horizontal span in pixels. hAxis is the
                            // start y minus the y the main ray has at the right edge. Both are
                            // taken before any sub-ray is built, and every sub-ray starts at the
                            // main ray's start point.
                            float vAxis = selectedLine.getStepCount() - selectedLine.getStartIndex();
                            float hAxis = selectedLine.getEndIndex() - lineCoordinate(selectedLine, getWidth(), false);
                            float endX = lineCoordinate(selectedLine, getWidth(), false);

                            // Rays 0 to 2 run from the start point to the top edge and cover 1/4,
                            // 1/3 and 1/2 of the main ray's horizontal span. Example: start x 100,
                            // main ray reaching the top at x 500, vAxis 400, ends at x 200, 233
                            // and 300.
                            selectedLine.subLines[0] = createLine(selectedLine.getStartIndex(), selectedLine.getEndIndex(),
                                    (int) (selectedLine.getStartIndex() + vAxis / 4.0F), lineTop);
                            selectedLine.subLines[1] = createLine(selectedLine.getStartIndex(), selectedLine.getEndIndex(),
                                    (int) (selectedLine.getStartIndex() + vAxis / 3.0F), lineTop);
                            selectedLine.subLines[2] = createLine(selectedLine.getStartIndex(), selectedLine.getEndIndex(),
                                    (int) (selectedLine.getStartIndex() + vAxis / 2.0F), lineTop);
                            // Rays 3 to 5 end on the right edge. endX is the y the main ray has at
                            // x = getWidth(), and endX + hAxis equals the start y, so each end
                            // sits at the start y minus hAxis/4, /3 and /2. Example: start y 400,
                            // main ray at y -200 on the right edge, hAxis 600, ends at y 250, 200
                            // and 100.
                            selectedLine.subLines[3] = createLine(selectedLine.getStartIndex(), selectedLine.getEndIndex(),
                                    getWidth(), (int) (endX + hAxis - hAxis / 4.0F));
                            selectedLine.subLines[4] = createLine(selectedLine.getStartIndex(), selectedLine.getEndIndex(),
                                    getWidth(), (int) (endX + hAxis - hAxis / 3.0F));
                            selectedLine.subLines[5] = createLine(selectedLine.getStartIndex(), selectedLine.getEndIndex(),
                                    getWidth(), (int) (endX + hAxis - hAxis / 2.0F));
                            lines.add(selectedLine);
                            refresh();
                        } else if (altDrawMode && confirmed) {
                            dirty = false;
                            highlightLine((int) event.getX(), (int) event.getY());
                            refresh();
                        }

                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (altDrawMode && dirty) {
                            if (lines.size() != 0) {
                                int lastLine = lines.size() - 1;
                                // The whole fan is rebuilt on every move. The start follows the
                                // finger, and the six rays made on touch-down are reset in place
                                // with the same ratios, so that set of sub-lines must already
                                // exist.
                                lines.get(lastLine).setStartIndex((int) barXForIndex(indexAtX(event.getX())));
                                lines.get(lastLine).setEndIndex((int) fixEndY);
                                lines.get(lastLine).setStepCount((int) barXForIndex(indexAtX(computeOffset(event.getX(), fixEndY))));
                                lines.get(lastLine).setLevel((int) (top + 0.0F));

                                lines.get(lastLine).setStartBar(indexAtX(event.getX()) + TrendLineView.startIndex);
                                lines.get(lastLine).setZIndex(host.mainChart.getItemValue(lines.get(lastLine).getStartBar()));
                                lines.get(lastLine).setStartPrice(pixelsToValueDelta(fixEndY));
                                lines.get(lastLine).setEndBar(indexAtX(computeOffset(event.getX(), fixEndY)) + TrendLineView.startIndex);
                                lines.get(lastLine).setEndPrice(pixelsToValueDelta((float) lines.get(lastLine).getLevel()));


                                float vAxis = lines.get(lastLine).getStepCount() - lines.get(lastLine).getStartIndex();
                                float hAxis = lines.get(lastLine).getEndIndex() - lineCoordinate(lines.get(lastLine), getWidth(), false);
                                float endX = lineCoordinate(lines.get(lastLine), getWidth(), false);

                                setLineBounds(lines.get(lastLine).subLines[0],
                                        lines.get(lastLine).getStartIndex(),
                                        lines.get(lastLine).getEndIndex(),
                                        (int) (lines.get(lastLine).getStartIndex() + (vAxis / 4.0F)), (int) top);

                                setLineBounds(lines.get(lastLine).subLines[1],
                                        lines.get(lastLine).getStartIndex(),
                                        lines.get(lastLine).getEndIndex(),
                                        (int) (lines.get(lastLine).getStartIndex() + (vAxis / 3.0F)), (int) top);

                                setLineBounds(lines.get(lastLine).subLines[2],
                                        lines.get(lastLine).getStartIndex(),
                                        lines.get(lastLine).getEndIndex(),
                                        (int) (lines.get(lastLine).getStartIndex() + (vAxis / 2.0F)), (int) top);

                                setLineBounds(lines.get(lastLine).subLines[3],
                                        lines.get(lastLine).getStartIndex(),
                                        lines.get(lastLine).getEndIndex(),
                                        getWidth(), (int) (endX + hAxis - (hAxis / 4.0F)));

                                setLineBounds(lines.get(lastLine).subLines[4],
                                        lines.get(lastLine).getStartIndex(),
                                        lines.get(lastLine).getEndIndex(),
                                        getWidth(), (int) (endX + hAxis - (hAxis / 3.0F)));

                                setLineBounds(lines.get(lastLine).subLines[5],
                                        lines.get(lastLine).getStartIndex(),
                                        lines.get(lastLine).getEndIndex(),
                                        getWidth(), (int) (endX + hAxis - (hAxis / 2.0F)));
                            }
                            refresh();
                        }

                        if (autoSupport) {
                            dirty = false;
                            removeLinesHit((int) event.getX(), (int) event.getY());
                            refresh();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (dirty) {
                            dirty = false;
                            int finish = lines.size() - 1;
                            lines.get(finish).setEnabled(true);

                            if (Quadetec.isTrendProduct() && autoUpdate)
                                showResistDialog();

                            refresh();
                        }

                        break;
                    }
                }

                break;
            }
            //======================== 黃金扇形 =====================================
            case Gold_Fan: {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (altDrawMode && !dirty && !confirmed && !completed && event.getY() <= host.mainChart.getHeight() - 16) {
                            dirty = true;
                            selectedLine = createLine((int) barXForIndex(indexAtX(event.getX())), (int) fixEndY, (int) barXForIndex(indexAtX(event.getX())), (int) fixEndY);
                            selectedLine.setStartBar(indexAtX(event.getX()) + TrendLineView.startIndex);
                            selectedLine.setZIndex(host.mainChart.getItemValue(selectedLine.getStartBar()));
                            selectedLine.setStartPrice(pixelsToValueDelta(fixEndY));
                            selectedLine.setLineType(LineType.Gold_Fan);
                            selectedLine.setEnabled(false);
                            selectedLine.highlighted = false;
                            lines.add(selectedLine);
                            refresh();
                        } else if (altDrawMode && confirmed) {
                            dirty = false;
                            highlightLine((int) event.getX(), (int) event.getY());
                            refresh();
                        }

                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (altDrawMode && dirty) {
                            if (lines.size() != 0) {
                                int lastLine = lines.size() - 1;
                                lines.get(lastLine).setStepCount((int) barXForIndex(indexAtX(event.getX())));
                                lines.get(lastLine).setLevel((int) fixEndY);
                                lines.get(lastLine).setEndBar(indexAtX(event.getX()) + TrendLineView.startIndex);
                                lines.get(lastLine).setEndPrice(pixelsToValueDelta(fixEndY));
                            }
                            refresh();
                        }
                        if (autoSupport) {
                            dirty = false;
                            removeLinesHit((int) event.getX(), (int) event.getY());
                            refresh();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (dirty) {
                            int finish = lines.size() - 1;
                            ChartLine l = lines.get(finish);
                            l.subLines[0] = new ChartLine();
                            l.subLines[1] = new ChartLine();
                            l.subLines[2] = new ChartLine();

                            // vAxis is the start y minus the end y. Each fan line first ends at
                            // the end x, at level plus 38.2%, 50% or 61.8% of vAxis. Example:
                            // start y 400 and end y 200 give y 276, 300 and 323.
                            float vAxis = l.getEndIndex() - l.getLevel();
                            setLineBounds(l.subLines[0], l.getStartIndex(), l.getEndIndex(), l.getStepCount(), (int) (l.getLevel() + 0.382 * vAxis));
                            setLineBounds(l.subLines[1], l.getStartIndex(), l.getEndIndex(), l.getStepCount(), (int) (l.getLevel() + vAxis * 0.5));
                            setLineBounds(l.subLines[2], l.getStartIndex(), l.getEndIndex(), l.getStepCount(), (int) (l.getLevel() + vAxis * 0.618));

                            // Each fan line is then stretched to the chart edge it points at. The
                            // top y is used when the end is above the start on screen, and the
                            // bottom y otherwise. Each line keeps its own slope.
                            float endXX = host.mainChart.getHeight() - 16 + top;
                            if (l.endIndex > l.level)
                                endXX = 0 + top;

                            float startX = lineCoordinate(l.subLines[0], endXX, true);
                            setLineBounds(l.subLines[0], l.getStartIndex(), l.getEndIndex(), (int) startX, (int) endXX);

                            startX = lineCoordinate(l.subLines[1], endXX, true);
                            setLineBounds(l.subLines[1], l.getStartIndex(), l.getEndIndex(), (int) startX, (int) endXX);

                            startX = lineCoordinate(l.subLines[2], endXX, true);
                            setLineBounds(l.subLines[2], l.getStartIndex(), l.getEndIndex(), (int) startX, (int) endXX);
                            dirty = false;

                            l.setEnabled(true);

                            if (Quadetec.isTrendProduct() && autoUpdate)
                                showStyleDialog(lines.get(finish));

                            refresh();
                        }

                        break;
                    }
                }

                break;
            }
            //======================== 速度線=====================================
            case Speed_Line: {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (altDrawMode && !dirty && !confirmed && !completed && event.getY() <= host.mainChart.getHeight() - 16) {
                            dirty = true;
                            selectedLine = createLine((int) barXForIndex(indexAtX(event.getX())), (int) fixEndY, (int) barXForIndex(indexAtX(event.getX())), (int) fixEndY);
                            selectedLine.setStartBar(indexAtX(event.getX()) + TrendLineView.startIndex);
                            selectedLine.setZIndex(host.mainChart.getItemValue(selectedLine.getStartBar()));
                            selectedLine.setStartPrice(pixelsToValueDelta(fixEndY));
                            selectedLine.setLineType(LineType.Speed_Line);
                            selectedLine.setEnabled(false);
                            selectedLine.highlighted = false;
                            lines.add(selectedLine);
                            refresh();
                        } else if (altDrawMode && confirmed) {
                            dirty = false;
                            highlightLine((int) event.getX(), (int) event.getY());
                            refresh();
                        }

                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (altDrawMode && dirty) {
                            if (lines.size() != 0) {
                                int lastLine = lines.size() - 1;
                                lines.get(lastLine).setStepCount((int) barXForIndex(indexAtX(event.getX())));
                                lines.get(lastLine).setLevel((int) fixEndY);
                                lines.get(lastLine).setEndBar(indexAtX(event.getX()) + TrendLineView.startIndex);
                                lines.get(lastLine).setEndPrice(pixelsToValueDelta(fixEndY));
                            }
                            refresh();
                        }

                        if (autoSupport) {
                            dirty = false;
                            removeLinesHit((int) event.getX(), (int) event.getY());
                            refresh();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (dirty) {
                            int finish = lines.size() - 1;
                            ChartLine l = lines.get(finish);
                            l.subLines[0] = new ChartLine();
                            l.subLines[1] = new ChartLine();

                            // one third of the vertical span, in whole pixels
                            float unit = (l.getEndIndex() - l.getLevel()) / 3;
                            // The two speed lines end at the end x, one third and two thirds of
                            // the way from the end y back toward the start y. Example: start y 400
                            // and end y 100 give unit 100, so the ends are at y 200 and 300.
                            setLineBounds(l.subLines[0], l.getStartIndex(), l.getEndIndex(), l.getStepCount(), (int) (l.getLevel() + unit));
                            setLineBounds(l.subLines[1], l.getStartIndex(), l.getEndIndex(), l.getStepCount(), (int) (l.getLevel() + unit * 2.0F));

                            float endXX = host.mainChart.getHeight() - 16 + top;
                            if (l.endIndex > l.level)
                                endXX = top + 0.0F;

                            // Order matters. Both speed lines take their slope from the main
                            // line's end before the main line itself is stretched to the edge.
                            float startX = lineCoordinate(l, endXX, true);
                            setLineBounds(l, l.getStartIndex(), l.getEndIndex(), (int) startX, (int) endXX);

                            startX = lineCoordinate(l.subLines[0], endXX, true);
                            setLineBounds(l.subLines[0], l.getStartIndex(), l.getEndIndex(), (int) startX, (int) endXX);

                            startX = lineCoordinate(l.subLines[1], endXX, true);
                            setLineBounds(l.subLines[1], l.getStartIndex(), l.getEndIndex(), (int) startX, (int) endXX);

                            dirty = false;
                            l.setEnabled(true);

                            if (Quadetec.isTrendProduct() && autoUpdate)
                                showResistDialog();
                            refresh();
                        }
                        break;
                    }
                }

                break;
            }
            //======================== 黃金弧線=====================================
            case Gold_Arc: {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (altDrawMode && !dirty && !confirmed && !completed && event.getY() <= host.mainChart.getHeight() - 16) {
                            dirty = true;
                            selectedLine = createLine((int) barXForIndex(indexAtX(event.getX())), (int) fixEndY, (int) barXForIndex(indexAtX(event.getX())), (int) fixEndY);
                            selectedLine.setStartBar(indexAtX(event.getX()) + TrendLineView.startIndex);
                            selectedLine.setZIndex(host.mainChart.getItemValue(selectedLine.getStartBar()));
                            selectedLine.setStartPrice(pixelsToValueDelta(fixEndY));
                            selectedLine.setLineType(LineType.Gold_Arc);
                            selectedLine.setEnabled(false);
                            selectedLine.highlighted = false;
                            lines.add(selectedLine);
                            refresh();
                        } else if (altDrawMode && confirmed) {
                            dirty = false;
                            highlightLine((int) event.getX(), (int) event.getY());
                            refresh();
                        }

                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        if (dirty) {
                            int finish = lines.size() - 1;
                            ChartLine l = lines.get(finish);

                            l.setEnabled(true);
                            l.handles[0] = new ArcLevel();
                            l.handles[1] = new ArcLevel();
                            l.handles[2] = new ArcLevel();

                            // Picks which half circle is drawn: 0 when the end is above the start
                            // on screen, 180 otherwise. Each level sweeps 180 degrees.
                            int beginAngles = 180;
                            if (l.getEndIndex() > l.getLevel())
                                beginAngles = 0;

                            // The radius is the pixel distance from the start point to the end
                            // point. Example: (100, 400) to (400, 0) gives 500.
                            float radius = (float) Math.sqrt(Math.pow(l.getStepCount() - l.getStartIndex(), 2) + Math.pow(l.getLevel() - l.getEndIndex(), 2));
                            RectF rectF1 = new RectF(0, 0, 0, 0);
                            RectF rectF2 = new RectF(0, 0, 0, 0);
                            RectF rectF3 = new RectF(0, 0, 0, 0);

                            // The three arcs are centred on the end point with radii of 38.2%, 50%
                            // and 61.8% of the radius. Example: radius 500 gives 191, 250 and 309.
                            rectF1.set((float) (l.getStepCount() - radius * 0.382), (float) (l.getLevel() - radius * 0.382), (float) (l.getStepCount() + radius * 0.382), (float) (l.getLevel() + radius * 0.382));
                            setDrawParams(l.handles[0], rectF1, beginAngles, 180, false);

                            rectF2.set((float) (l.getStepCount() - radius * 0.5), (float) (l.getLevel() - radius * 0.5), (float) (l.getStepCount() + radius * 0.5), (float) (l.getLevel() + radius * 0.5));
                            setDrawParams(l.handles[1], rectF2, beginAngles, 180, false);

                            rectF3.set((float) (l.getStepCount() - radius * 0.618), (float) (l.getLevel() - radius * 0.618), (float) (l.getStepCount() + radius * 0.618), (float) (l.getLevel() + radius * 0.618));
                            setDrawParams(l.handles[2], rectF3, beginAngles, 180, false);

                            dirty = false;
                            refresh();
                        }

                        break;

                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (altDrawMode && dirty) {
                            if (lines.size() != 0) {
                                int lastLine = lines.size() - 1;
                                lines.get(lastLine).setStepCount((int) barXForIndex(indexAtX(event.getX())));
                                lines.get(lastLine).setLevel((int) fixEndY);
                                lines.get(lastLine).setEndBar(indexAtX(event.getX()) + TrendLineView.startIndex);
                                lines.get(lastLine).setEndPrice(pixelsToValueDelta(fixEndY));
                            }
                            refresh();
                        }

                        if (autoSupport) {
                            dirty = false;
                            removeLinesHit((int) event.getX(), (int) event.getY());
                            refresh();
                        }
                        break;
                    }
                }

                break;
            }
            //======================== 費波南奇轉折=====================================
            case Fibonacci_Turn: {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (altDrawMode && !dirty && !confirmed && !completed && event.getY() <= host.mainChart.getHeight() - 16) {
                            dirty = true;
                            // The turn marker is a vertical line at the touched bar's x, spanning
                            // from the top of the plot to its bottom.
                            selectedLine = createLine((int) barXForIndex(indexAtX(event.getX())), (int) (0 + top), (int) barXForIndex(indexAtX(event.getX())), (int) (host.mainChart.getHeight() - 16 + top));
                            selectedLine.setStartBar(indexAtX(event.getX()) + TrendLineView.startIndex);
                            selectedLine.setLineType(LineType.Fibonacci_Turn);
                            selectedLine.setEnabled(false);
                            selectedLine.highlighted = false;
                            lines.add(selectedLine);
                            refresh();
                        } else if (altDrawMode && confirmed) {
                            dirty = false;
                            highlightLine((int) event.getX(), (int) event.getY());
                            refresh();
                        }

                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        if (dirty) {
                            dirty = false;
                            int finish = lines.size() - 1;
                            ChartLine l = lines.get(finish);
                            l.setEnabled(true);

                            // one vertical line at each Fibonacci bar offset inside the data range
                            for (int i = 1; ; i++) {
                                // Each offset writes subLines[i - 1], so the count of lines placed
                                // before the loop stops has to fit that array. The loop ends at
                                // the first offset that reaches TaChartFragment.firstVisibleIndex.
                                int fib = fibonacci(i);
                                if (l.getStartBar() + fib - 1 < TaChartFragment.firstVisibleIndex) {
                                    l.subLines[i - 1] = new ChartLine();
                                    setLineBounds(l.subLines[i - 1], (int) barXForIndex(l.getStartBar() + fib - 1), l.getEndIndex(), (int) barXForIndex(l.getStartBar() + fib - 1), l.getLevel());
                                } else {
                                    break;
                                }
                            }

                            refresh();
                        }

                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (altDrawMode && dirty) {
                            if (lines.size() != 0) {
                                int lastLine = lines.size() - 1;
                                // Moving slides the vertical line sideways, keeping it on a bar.
                                lines.get(lastLine).setStartIndex((int) barXForIndex(indexAtX(event.getX())));
                                lines.get(lastLine).setStepCount((int) barXForIndex(indexAtX(event.getX())));
                                lines.get(lastLine).setStartBar(indexAtX(event.getX()) + TrendLineView.startIndex);
                                lines.get(lastLine).setZIndex(host.mainChart.getItemValue(lines.get(lastLine).getStartBar()));
                            }
                            refresh();
                        }

                        if (autoSupport) {
                            dirty = false;
                            removeLinesHit((int) event.getX(), (int) event.getY());
                            refresh();
                        }
                        break;
                    }
                }

                break;
            }
            //======================== 黃金矩形=====================================
            case Square: {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Rectangles cannot be started while the host's period is restricted.
                        if (!host.getPeriod().isIntraday() && altDrawMode && !dirty && !confirmed && !completed && event.getY() <= host.mainChart.getHeight() - 16) {
                            dirty = true;

                            selectedLine = createLine((int) barXForIndex(indexAtX(event.getX())), (int) fixEndY, (int) barXForIndex(indexAtX(event.getX())), (int) fixEndY);
                            selectedLine.setStartBar(indexAtX(event.getX()) + TrendLineView.startIndex);
                            selectedLine.setStartPrice(pixelsToValueDelta(fixEndY));
                            selectedLine.setLineType(LineType.Square);
                            selectedLine.setEnabled(false);
                            selectedLine.highlighted = false;
                            dragged = false;
                            lines.add(selectedLine);
                            this.startIndex = (int) event.getX();
                            this.minPrice = (int) event.getY();
                            refresh();
                        } else if (altDrawMode && confirmed) {
                            dirty = false;
                            highlightLine((int) event.getX(), (int) event.getY());
                            refresh();
                        }
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        // When a line is being drawn and the finger has moved, release removes the
                        // last line and stops drawing. After a plain tap the line stays in place.
                        if (lines.size() != 0) {
                            if (dirty && dragged) {
                                dirty = false;
                                lines.remove(lines.size() - 1); // remove the last line
                                refresh();
                            }
                        }

                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (altDrawMode && dirty) {
                            Log.d("ss", "action_move");
                            if (lines.size() != 0) {
                                int lastLine = lines.size() - 1;
                                lines.get(lastLine).setStepCount((int) barXForIndex(indexAtX(event.getX())));
                                lines.get(lastLine).setLevel((int) fixEndY);
                                lines.get(lastLine).setEndBar(indexAtX(event.getX()) + TrendLineView.startIndex);
                                lines.get(lastLine).setEndPrice(pixelsToValueDelta(fixEndY));

                                dragged = true;
                                this.maxPoints = (int) event.getX();
                                this.maxPrice = (int) event.getY();
                            }

                            refresh();
                        }
                        if (autoSupport) {
                            dirty = false;
                            removeLinesHit((int) event.getX(), (int) event.getY());
                            refresh();
                        }
                        break;
                    }
                }

                break;
            }
            case Last_Record: {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (altDrawMode && confirmed) {
                            dirty = false;
                            highlightLine((int) event.getX(), (int) event.getY());
                            refresh();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (autoSupport) {
                            dirty = false;
                            removeLinesHit((int) event.getX(), (int) event.getY());
                            refresh();
                        }
                        break;
                    }
                }

                break;
            }
            default:
                break;
        }
    }

	private static float lastPoint;

	/**
	 * Both 0 and 1 return 1, giving 1, 1, 2, 3, 5, 8, so fibonacci(5) is 8. Input must be
	 * non-negative, and the cost grows exponentially with input.
	 */
	private int fibonacci(int input) {
		if (input == 0 || input == 1)
			return 1;
		return fibonacci(input - 1) + fibonacci(input - 2);
	}

	void clearSelection() {
		// The shared draw mode flag resets for every chart instance. Each button is deselected
		// only when present.
		altDrawMode = false;
		if (host.tabFragment.chartPrevButton != null) {
			host.tabFragment.chartPrevButton.setSelected(false);
		}
		if (host.buttonA != null) {
			host.buttonA.setSelected(false);
		}
		host.updateButtonAlpha(false);
	}

	private void drawDashedLine(float xStart, float yStart, float xEnd,
			float yEnd, Canvas canvas) {
		Path path = new Path();
		// The dash is 1 on and 3 off, and only the phase scales with density.
		DashPathEffect dashPathEffect = new DashPathEffect(new float[] { 1, 3,
				1, 3 }, 1 * density);
		linePaint.setPathEffect(dashPathEffect);
		path.moveTo(xStart, yStart);
		// With the control point at the start, the quadratic curve draws a straight segment.
		path.quadTo(xStart, yStart, xEnd, yEnd);
		canvas.drawPath(path, linePaint);
		// The effect is cleared so later draws with linePaint come out solid.
		linePaint.setPathEffect(null);
	}

	private void drawStyledLine(float xStart, float yStart, float xEnd,
			float yEnd, Canvas canvas, PathEffect effect) {
		Path path = new Path();
		dashPaint.setStrokeWidth(4);
		dashPaint.setPathEffect(effect);
		path.moveTo(xStart, yStart);
		path.quadTo(xStart, yStart, xEnd, yEnd);
		canvas.drawPath(path, dashPaint);
		linePaint.setPathEffect(null);

	}

	private void showMoveLineTips() {
		host.mainButton.setTextColor(Color.WHITE);
		host.titleText.setText(host.hostActivity
				.getString(StringRes.Q98_action_setMoveLineTips));
	}

	public void updateDefaultLines() {
		// The copy is taken before the locked flags change, but it holds the same line objects, so
		// the loop below sees the swapped flags.
		List<ChartLine> lineList = new ArrayList<ChartLine>(lines);
		ChartLine firstLine = null;
		ChartLine secondLine = null;
		for (ChartLine line : lines) {
			if (line.getAction().equals(ActionType.Action_Default_Line)
					&& line.isLocked()) {
				firstLine = line;
			} else if (line.getAction().equals(ActionType.Action_Default_Line)
					&& !line.isLocked()) {
				secondLine = line;
			}
		}
		// swap the locked flag between the two default lines
		if (projectLine(firstLine) < projectLine(secondLine)) {
			lines.get(lines.indexOf(firstLine)).setLocked(false);
			lines.get(lines.indexOf(secondLine)).setLocked(true);
		}

		for (ChartLine line : lineList) {
			// When the chart is not full screen or news is showing, every line is skipped and no
			// action lines are added.
			if (!TabFragment.chartFullScreen || TabFragment.showNews) {
				continue;
			}
			addActionLines(line, line.isLocked(), false, false, null);
			line.setRowIndex(0);
			line.setColumnIndex(0);

			if (line.getLineType().equals(LineType.Parallel_Line)
					&& line.subLine != null) {
				addActionLines(line.subLine, line.subLine.isLocked(), false,
						false, null);
			}

		}
	}

	public void loadLines() {
		// Trend products keep the lines already in the list and append the loaded ones to them.
		if (!Quadetec.isTrendProduct()) {
			lines.clear();
		}
		// Rows are keyed by the default item plus the period string; saveLines writes with the
		// same key. Column order is fixed: 1 style, 2 to 4 bar indexes, 5 to 7 prices, 8 color, 9
		// selected, 10 sub line color, 11 to 16 sub line array colors, 17 z index.
		Cursor c = paintAnalysisDb.queryByCommodity("PaintAnlysisTable",
				PortfolioManager.getDefaultItem() + TabFragment.period.toString());

		if (c != null) {
			// On an empty cursor, isAfterLast is already true after moveToFirst, so no line is
			// added.
			c.moveToFirst();
			while (!c.isAfterLast()) {
				ChartLine line = new ChartLine();

				LineType lineType = LineType.fromIndex(c.getInt(1));
				// Trend power lines belong to the watch list table, so they are skipped here. The
				// cursor must still be advanced before continue, or the loop never ends.
				if (lineType.equals(LineType.TrendPower_Line)) {
					c.moveToNext();
					continue;
				}

				int begIndex = c.getInt(2);
				int endIndex = c.getInt(3);
				int thrdIndex = c.getInt(4);
				float begPrice = c.getFloat(5);
				float endPrice = c.getFloat(6);
				float thrdPrice = c.getFloat(7);
				int color = c.getInt(8);
				int check = c.getInt(9);
				int lineDate = c.getInt(17);

				line.initialize(lineType, begIndex, endIndex, thrdIndex,
						begPrice, endPrice, thrdPrice);
				line.setColor(color);
				line.setZIndex(lineDate);

				line.subLine = new ChartLine();
				int sublineColor = c.getInt(10);
				line.subLine.setColor(sublineColor);
				// Sub line array colors are read only when initialize created the array.
				if (line.subLines != null) {
					initSubLines(line);
					sublineColor = c.getInt(11);
					line.subLines[0].setColor(sublineColor);
					sublineColor = c.getInt(12);
					line.subLines[1].setColor(sublineColor);
					sublineColor = c.getInt(13);
					line.subLines[2].setColor(sublineColor);
					sublineColor = c.getInt(14);
					line.subLines[3].setColor(sublineColor);
					sublineColor = c.getInt(15);
					line.subLines[4].setColor(sublineColor);
					sublineColor = c.getInt(16);
					line.subLines[5].setColor(sublineColor);
				}

				if (check == 1)
					line.setSelected(true);
				else
					line.setSelected(false);

				// a saved line already on the chart (the trend product keeps them) is not added twice
				if (!isShown(line))
					lines.add(line);
				c.moveToNext();
			}
			c.close();
		}
		// loaded lines have no pixel positions yet: the next draw places them on their bars
		forceRedraw = true;
		refresh();
	}

	private boolean isShown(ChartLine line) {
		for (ChartLine shown : lines)
			if (shown.lineType == line.lineType && shown.getStartBar() == line.getStartBar() && shown.getEndBar() == line.getEndBar()
					&& shown.getStartPrice() == line.getStartPrice() && shown.getEndPrice() == line.getEndPrice())
				return true;
		return false;
	}

	public void loadLinesByDate() {
		// The key adds the track date to the item and period. Unlike loadLines, this neither
		// clears the list nor skips trend power lines.
		Cursor c = paintAnalysisDb.queryByCommodity("PaintAnlysisTable",
				PortfolioManager.getDefaultItem() + TabFragment.period.toString()
						+ getTrackDate());

		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				ChartLine line = new ChartLine();

				LineType lineType = LineType.fromIndex(c.getInt(1));
				int begIndex = c.getInt(2);
				int endIndex = c.getInt(3);
				int thrdIndex = c.getInt(4);
				float begPrice = c.getFloat(5);
				float endPrice = c.getFloat(6);
				float thrdPrice = c.getFloat(7);
				int color = c.getInt(8);
				int check = c.getInt(9);
				int lineDate = c.getInt(17);

				line.initialize(lineType, begIndex, endIndex, thrdIndex,
						begPrice, endPrice, thrdPrice);
				line.setColor(color);
				line.setZIndex(lineDate);

				line.subLine = new ChartLine();
				int sublineColor = c.getInt(10);
				line.subLine.setColor(sublineColor);
				if (line.subLines != null) {
					initSubLines(line);
					sublineColor = c.getInt(11);
					line.subLines[0].setColor(sublineColor);
					sublineColor = c.getInt(12);
					line.subLines[1].setColor(sublineColor);
					sublineColor = c.getInt(13);
					line.subLines[2].setColor(sublineColor);
					sublineColor = c.getInt(14);
					line.subLines[3].setColor(sublineColor);
					sublineColor = c.getInt(15);
					line.subLines[4].setColor(sublineColor);
					sublineColor = c.getInt(16);
					line.subLines[5].setColor(sublineColor);
				}

				if (check == 1)
					line.setSelected(true);
				else
					line.setSelected(false);

				lines.add(line);
				c.moveToNext();
			}
			c.close();
		}
		refresh();
	}

	public void saveLines() {
		// Without a period, nothing is deleted or written.
		if (TabFragment.period == null || !savingEnabled)
			return;
		// The delete followed by insert replaces the whole saved set for this item and period.
		paintAnalysisDb.deleteByCommodity("PaintAnlysisTable",
				PortfolioManager.getDefaultItem() + TabFragment.period.toString());

		for (ChartLine line : lines) {
			if (line.getLineType() == LineType.TrendPower_Line) {
				continue;
			}

			ContentValues row = new ContentValues();
			row.put("_commodityID",
					PortfolioManager.getDefaultItem() + TabFragment.period.toString());
			row.put("_paintStyle", line.getLineType().ordinal());

			row.put("_startIndex", line.getStartBar());
			row.put("_endIndex", line.getEndBar());
			row.put("_thirdIndex", line.getPointIndex());

			row.put("_startPrice", line.getStartPrice());
			row.put("_endPrice", line.getEndPrice());
			// The slope goes in the third price column, which loaders pass back to initialize as
			// the third price.
			row.put("_thirdPrice", line.getSlope());

			row.put("_color", line.getColor());
			row.put("_lineDate", line.getZIndex());

			boolean checkValue = line.isSelected();
			if (checkValue) {
				row.put("_checkPainCount", 1);
			} else {
				row.put("_checkPainCount", 0);
			}
			if (line.subLine != null) {
				row.put("_subLineColor", line.subLine.getColor());
			}

			if (line.subLines != null) {

				for (int i = 0; i < 6; i++) {
					if (line.subLines[i] != null) {
						row.put("_subArrayColor" + (i + 1),
								line.subLines[i].getColor());
					}
				}
			}

			paintAnalysisDb.insertRow("PaintAnlysisTable", row);
		}

	}

	public void saveLinesForPlan() {
		String period1;
		// This only clears the saved plan for the current long or short side; nothing is written
		// back.
		if (host.hostActivity.getSharedPreferences("q98_action_plan",
				Context.MODE_PRIVATE).getBoolean("BtnMoreDown", true)) {
			period1 = "long";
		} else {
			period1 = "short";
		}

		trendPaintAnalysisTable.deleteByCommodity("PaintAnlysisTable",
				PortfolioManager.getDefaultItem() + period1);

	}

	public void clearWatchList() {
		trendPaintAnalysisTable.deleteByCommodity("PaintAnlysisTable",
				PortfolioManager.getDefaultItem() + "watchList"
						+ TaChartFragment.period.name());
	}

	public void saveWatchList() {
		trendPaintAnalysisTable.deleteByCommodity("PaintAnlysisTable",
				PortfolioManager.getDefaultItem() + "watchList"
						+ TaChartFragment.period.name());
		for (ChartLine line : lines) {
			// Only trend power lines go to the watch list, the reverse of saveLines.
			if (!line.getLineType().equals(LineType.TrendPower_Line)) {
				continue;
			}
			ContentValues row = new ContentValues();
			row.put("_commodityID",
					PortfolioManager.getDefaultItem() + "watchList"
							+ TaChartFragment.period.name());
			row.put("_paintStyle", line.getLineType().ordinal());

			row.put("_startIndex", line.getStartBar());
			row.put("_endIndex", line.getEndBar());
			row.put("_thirdIndex", line.getPointIndex());

			row.put("_startPrice", line.getStartPrice());
			row.put("_endPrice", line.getEndPrice());
			row.put("_thirdPrice", line.getSlope());

			row.put("_color", Color.WHITE);

			row.put("_lineDate", line.getZIndex());
			// Low, mid, close and high prices go to the four range columns in this order, and
			// loadWatchList reads them back in the same order from columns 18 to 21.
			row.put("_lineTenPercientRange", line.getLowPrice());
			row.put("_lineUpRange", line.getMidPrice());
			row.put("_lineDownRange", line.getClosePrice());
			row.put("_lineDefaultY", line.getHighPrice());
			row.put("_actionStyle", line.getAction().ordinal());
			row.put("_listSize", line.getRowIndex());
			row.put("_listSize0", line.getColumnIndex());
			row.put("_isDashLine", line.isFilled() ? 1 : 0);
			row.put("_isShowLine", line.isActive() ? 1 : 0);
			boolean checkValue = line.isSelected();
			if (checkValue) {
				row.put("_checkPainCount", 1);
			} else {
				row.put("_checkPainCount", 0);
			}

			if (line.subLine != null) {
				ContentValues row2 = new ContentValues();
				row2.put("_commodityID",
						PortfolioManager.getDefaultItem() + "watchList");
				row2.put("_paintStyle",
						LineType.TrendPower_Line.ordinal());

				row2.put("_startIndex",
						line.subLine.getStartBar());
				row2.put("_endIndex", line.subLine.getEndBar());
				row2.put("_thirdIndex",
						line.subLine.getPointIndex());

				row2.put("_startPrice",
						line.subLine.getStartPrice());
				row2.put("_endPrice", line.subLine.getEndPrice());
				row2.put("_thirdPrice", line.subLine.getSlope());

				row2.put("_color", line.subLine.getColor());

				row2.put("_lineDate", line.subLine.getZIndex());
				row2.put("_lineTenPercientRange",
						line.subLine.getLowPrice());
				row2.put("_lineUpRange",
						line.subLine.getMidPrice());
				row2.put("_lineDownRange",
						line.subLine.getClosePrice());
				row2.put("_lineDefaultY",
						line.subLine.getHighPrice());
				row2.put("_actionStyle", line.subLine.getAction()
						.ordinal());
				row2.put("_listSize", line.subLine.getRowIndex());
				row2.put("_listSize0",
						line.subLine.getColumnIndex());
				row2.put("_isDashLine",
						line.subLine.isFilled() ? 1 : 0);
				row2.put("_isShowLine",
						line.subLine.isActive() ? 1 : 0);
				// The sub line row is inserted before its parent's row.
				trendPaintAnalysisTable.insertRow("PaintAnlysisTable", row2);
			}
			trendPaintAnalysisTable.insertRow("PaintAnlysisTable", row);
		}
	}

	public void loadWatchList() {
		Cursor c = trendPaintAnalysisTable.queryByCommodity(
				"PaintAnlysisTable", PortfolioManager.getDefaultItem()
						+ "watchList" + TaChartFragment.period.name());

		if (c != null) {
			// These shared statics reset only when a cursor was returned, and the list is not
			// cleared before loading.
			lastPoint = 0;
			highValue = 0;
			lastStartValue = 0;
			c.moveToFirst();
			while (!c.isAfterLast()) {
				ChartLine line = new ChartLine();

				LineType lineType = LineType.fromIndex(c.getInt(1));
				int begIndex = c.getInt(2);
				int endIndex = c.getInt(3);
				int thrdIndex = c.getInt(4);
				float begPrice = c.getFloat(5);
				float endPrice = c.getFloat(6);
				float thrdPrice = c.getFloat(7);
				int color = c.getInt(8);
				int check = c.getInt(9);
				int lineDate = c.getInt(17);
				float powerStartPrice = c.getFloat(18);
				float powerHighPrice = c.getFloat(19);
				float powerEndPrice = c.getFloat(20);
				float powerDefaultPrice = c.getFloat(21);
				ActionType actionStyle = ActionType.fromIndex(c.getInt(22));
				int line_DrawIndex = c.getInt(23);
				int line_DrawPrice = c.getInt(24);
				int line_DashLine = c.getInt(25);
				int line_IsShow = c.getInt(26);

				// parallel lines are loaded as trend power lines
				if (lineType.equals(LineType.Parallel_Line)) {
					lineType = LineType.TrendPower_Line;
					line_DrawIndex = 0;
					line_DrawPrice = 0;
				}
				line.initialize(lineType, begIndex, endIndex, thrdIndex,
						begPrice, endPrice, thrdPrice);
				line.setColor(color);
				line.setZIndex(lineDate);
				line.setAction(actionStyle);
				line.setLowPrice(powerStartPrice);
				line.setMidPrice(powerHighPrice);
				line.setClosePrice(powerEndPrice);
				line.setHighPrice(powerDefaultPrice);
				line.setRowIndex(line_DrawIndex);
				line.setColumnIndex(line_DrawPrice);
				line.setFilled(line_DashLine != 0);
				// Every line loaded from the watch list is marked.
				line.setMarked(true);
				line.subLine = new ChartLine();
				int sublineColor = c.getInt(10);
				line.subLine.setColor(sublineColor);
				// A line whose action matches the chart's current action type always loads as
				// active; any other line uses its stored show flag, where only 1 counts as shown.
				line.setActive((TaChartFragment.actionType
						.equals(actionStyle)) ? true : line_IsShow == 1);
				if (check == 1)
					line.setSelected(true);
				else
					line.setSelected(false);

				lines.add(line);
				c.moveToNext();
			}
			c.close();
		}
		refresh();
	}

	/**
	 * This is static and reads the preference through the application context, so it runs without
	 * a chart view.
	 */
	public static void saveLineList(List<ChartLine> lineList) {
		String period1;
		if (Quadetec
				.appContext()
				.getSharedPreferences("q98_action_plan", Context.MODE_PRIVATE)
				.getBoolean("BtnMoreDown", true)) {
			period1 = "long";
		} else {
			period1 = "short";
		}

		trendPaintAnalysisTable.deleteByCommodity("PaintAnlysisTable",
				PortfolioManager.getDefaultItem() + period1);
		for (ChartLine line : lineList) {
			// Lines with both start and end bar at 0 are not saved.
			if (line.getStartBar() == 0 && line.getEndBar() == 0) {
				continue;
			}
			ContentValues row = new ContentValues();
			row.put("_commodityID",
					PortfolioManager.getDefaultItem() + period1);
			row.put("_paintStyle", line.getLineType().ordinal());

			row.put("_startIndex", line.getStartBar());
			row.put("_endIndex", line.getEndBar());
			row.put("_thirdIndex", line.getPointIndex());

			row.put("_startPrice", line.getStartPrice());
			row.put("_endPrice", line.getEndPrice());
			row.put("_thirdPrice", line.getSlope());

			row.put("_color", line.getColor());

			row.put("_lineDate", line.getZIndex());
			row.put("_lineTenPercientRange", line.getLowPrice());
			row.put("_lineUpRange", line.getMidPrice());
			row.put("_lineDownRange", line.getClosePrice());
			row.put("_lineDefaultY", line.getHighPrice());
			row.put("_actionStyle", line.getAction().ordinal());
			row.put("_listSize", line.getRowIndex());
			row.put("_listSize0", line.getColumnIndex());
			row.put("_isDashLine", line.isFilled() ? 1 : 0);
			row.put("_isShowLine", line.isActive() ? 1 : 0);
			// The locked flag is stored as 1 or 0, alongside the other plan fields.
			row.put("_isHighLine", line.isLocked() ? 1 : 0);

			boolean checkValue = line.isSelected();
			if (checkValue) {
				row.put("_checkPainCount", 1);
			} else {
				row.put("_checkPainCount", 0);
			}

			if (line.subLine != null) {
				ContentValues row2 = new ContentValues();
				row2.put("_commodityID",
						PortfolioManager.getDefaultItem() + period1);
				row2.put("_paintStyle",
						LineType.TrendPower_Line.ordinal());

				row2.put("_startIndex",
						line.subLine.getStartBar());
				row2.put("_endIndex", line.subLine.getEndBar());
				row2.put("_thirdIndex",
						line.subLine.getPointIndex());

				row2.put("_startPrice",
						line.subLine.getStartPrice());
				row2.put("_endPrice", line.subLine.getEndPrice());
				row2.put("_thirdPrice", line.subLine.getSlope());

				row2.put("_color", line.subLine.getColor());

				row2.put("_lineDate", line.subLine.getZIndex());
				row2.put("_lineTenPercientRange",
						line.subLine.getLowPrice());
				row2.put("_lineUpRange",
						line.subLine.getMidPrice());
				row2.put("_lineDownRange",
						line.subLine.getClosePrice());
				row2.put("_lineDefaultY",
						line.subLine.getHighPrice());
				row2.put("_actionStyle", line.subLine.getAction()
						.ordinal());
				row2.put("_listSize", line.subLine.getRowIndex());
				row2.put("_listSize0",
						line.subLine.getColumnIndex());
				row2.put("_isDashLine",
						line.subLine.isFilled() ? 1 : 0);
				row2.put("_isShowLine",
						line.subLine.isActive() ? 1 : 0);
				row.put("_isHighLine", line.isLocked() ? 1 : 0);
				trendPaintAnalysisTable.insertRow("PaintAnlysisTable", row2);
			}
			trendPaintAnalysisTable.insertRow("PaintAnlysisTable", row);
		}
	}

	public boolean hasSavedLines() {
		String period1;
		if (host.hostActivity.getSharedPreferences("q98_action_plan",
				Context.MODE_PRIVATE).getBoolean("BtnMoreDown", true)) {
			period1 = "long";
		} else {
			period1 = "short";
		}
		Cursor c = trendPaintAnalysisTable.queryByCommodity(
				"PaintAnlysisTable", PortfolioManager.getDefaultItem()
						+ period1);
		// True as soon as any row exists under the item plus long or short key.
		if (c != null) {
			int count = c.getCount();
			c.close();
			Log.e("jordan", "count" + count);
			if (count > 0) {
				return true;
			}
		}
		return false;
	}


    private static float paddingRight;

    int startIndex2 = 0;
    /**
     * The price fields start at the same large value, so neither acts as a real bound until it is
     * assigned.
     */
    int maxPoints2 = 800;
    int minPrice2 = 9999999;
    int maxPrice2 = 9999999;

    /**
     * Returns false after loading at least one stored line and refreshing, and true when nothing
     * was stored. A null cursor counts as nothing stored.
     */
    public boolean loadLines2()
    {
        int count = 0;
        int rowIndex = 0;
        int columnIndex = 0;
        // The same commodity keeps separate line sets for the long and short sides. The preference
        // defaults to true, which selects "long".
        String suffix = host.hostActivity.getSharedPreferences(
                "q98_action_plan", Context.MODE_PRIVATE).getBoolean("BtnMoreDown", true) ? "long"
                : "short";
        Cursor cursor = trendPaintAnalysisTable.queryByCommodity("PaintAnlysisTable",
                PortfolioManager.getDefaultItem()+suffix);
        if (cursor != null)
        {
            count = cursor.getCount();
            Log.e("morgan","count"+count);
            if (count > 0)
            {
                // The list is cleared only when rows exist. With an empty result the previously
                // loaded lines stay in memory, and only the host's ready flags are reset.
                lines.clear();
            }
            else
            {
                Log.e("morgan","init=false");
                host.isReady=false;
                host.mainChart.initialized=false;
            }

            // These statics are shared by every chart instance and are reset on each load that
            // gets a cursor.
            paddingRight = 0;
            highValue = 0;

            lastStartValue = 0;

            cursor.moveToFirst();
            while (cursor.isAfterLast() == false)
            {
                ChartLine line = new ChartLine();

                // Column positions are fixed by the table layout. Columns 11 to 16 are not read
                // here, column 10 holds the sub-line color and column 22 the action.
                LineType lineType = LineType.fromIndex(cursor.getInt(1));
                int startBar = cursor.getInt(2);
                int endBar = cursor.getInt(3);
                int pointIndex = cursor.getInt(4);
                float startPrice = cursor.getFloat(5);
                float endPrice = cursor.getFloat(6);
                float slope = cursor.getFloat(7);
                int color = cursor.getInt(8);
                int selected = cursor.getInt(9);
                int zIndex = cursor.getInt(17);
                float lowPrice = cursor.getFloat(18);
                float midPrice = cursor.getFloat(19);
                float closePrice = cursor.getFloat(20);
                float highPrice = cursor.getFloat(21);
                rowIndex = cursor.getInt(23);
                columnIndex = cursor.getInt(24);
                int filledFlag = cursor.getInt(25);
                int activeFlag = cursor.getInt(26);
                int lockedFlag = cursor.getInt(27);

                // parallel lines are loaded as trend power lines
                if (lineType.equals(LineType.Parallel_Line))
                {
                    lineType = LineType.TrendPower_Line;
                    rowIndex = 0;
                    columnIndex = 0;
                }

                ActionType action = ActionType.fromIndex(cursor.getInt(22));
                line.initialize(lineType, startBar, endBar, pointIndex,
                        startPrice, endPrice, slope);

                line.setColor(color);
                line.setZIndex(zIndex);
                line.setAction(action);
                line.setLowPrice(lowPrice);
                line.setMidPrice(midPrice);
                line.setClosePrice(closePrice);
                line.setHighPrice(highPrice);
                line.setRowIndex(rowIndex);
                line.setColumnIndex(columnIndex);
                // Any nonzero value counts as filled or locked, whereas selected below is true
                // only for exactly 1.
                line.setFilled(filledFlag == 0 ? false : true);
                line.setLocked(lockedFlag == 0 ? false : true);

                line.subLine = new ChartLine();
                int Color = cursor.getInt(10);
                line.subLine.setColor(Color);

                // A line whose action matches the fragment's current action type is always active,
                // whatever its stored flag says.
                int active = TaChartFragment.actionType.equals(action) ? 1
                        : activeFlag;

                line.setActive(active == 1);

                if (selected == 1)
                    line.setSelected(true);
                else
                    line.setSelected(false);

                lines.add(line);

                cursor.moveToNext();
            }
            cursor.close();
        }

        if( count > 0 )
        {
            // The action plan is shown, and the host buttons disabled, only when news is not being
            // shown.
            if (TabFragment.showNews==false)
            {
                host.showActionPlan();
                host.setButtonsEnabled(false);
            }

            // Removal goes through a copy because removing from lines while iterating it would
            // throw ConcurrentModificationException. ChartLine does not override equals, so
            // tmp.remove drops that exact instance.
            List<ChartLine> tmp = new ArrayList<ChartLine>(lines);

            // drop lines that have neither a start nor an end bar
            for (ChartLine i : lines)
            {
                // Only rows with both bars at 0 are dropped; a line with just one of them at 0 is
                // kept.
                if (i.getStartBar() == 0 && i.getEndBar() == 0)
                {
                    tmp.remove(i);
                }
            }

            lines = new ArrayList<ChartLine>(tmp);

            for (ChartLine line : lines)
            {
                // Default lines never push action values to the host; each active non-default line
                // does, in list order.
                if (line.isActive()
                        && !line.getAction()
                                .equals(ActionType.Action_Default_Line))
                {
                    host.applyActionValues(projectLine(line),
                            getChangePercent(line.getAction()), line.getAction());
                }

                if (!line.getAction().equals(ActionType.Action_Default_Line))
                {
                    // rowIndex and columnIndex end up holding the last line whose action is not
                    // Action_Default_Line. If there is no such line, they keep the values read
                    // from the last cursor row (0 for a converted parallel line).
                    columnIndex = line.getColumnIndex();
                    rowIndex = line.getRowIndex();
                }

            }

            // For example, row 12 and column 4 send 8 as the message object, boxed as an Integer.
            int Count = rowIndex - columnIndex;
            // The delayed message is posted only in full-screen mode and only when the column
            // index is nonzero.
            if (columnIndex != 0 && TabFragment.chartFullScreen)
            {
                Message message = new Message();
                message.obj = Count;
                message.what = 1;
                // Any pending message 1 is cleared first, so repeated loads within 500 ms leave
                // only the latest one queued.
                host.handler.removeMessages(1);
                host.handler.sendMessageDelayed(message, 500L);
            }
            // Set before refresh() so the redraw triggered there is not skipped.
            forceRedraw = true;
            if (TabFragment.chartFullScreen)
                host.updatePeriodButtons();
            refresh();
            return false;
        }
        else
        {
            return true;
        }

    }

    public void saveGainStopNotify(String productId, double closePrice,
            double upPrice, int flag, int mode)
    {
        // Mode 1 writes a stop row and every other mode a gain row. The commodity key carries the
        // kind after a comma, as "ABC,stop".
        String suffix = (mode == 1) ? "stop" : "gain";
        String PaintAnlysisTable= "UpdateWiselyNotifySettingValueTable";

        ContentValues initialValues = new ContentValues();

        initialValues.put("_commodityID", productId + "," + suffix);
        initialValues.put("_price", closePrice);
        initialValues.put("_oneOfPriceRange", upPrice);
        initialValues.put("_downOrUp", flag);
        initialValues.put("_gainOrStop", mode);
        notifySettingTable.insertRow(PaintAnlysisTable, initialValues);
    }

    /**
     * A null setting is ignored. Only the gain, stop and unusual values of the matching commodity
     * row are updated.
     */
    public void saveWatchListCondition(NotifySetting settings)
    {
        if (settings == null)
            return;

        ContentValues initialValues = new ContentValues();
        initialValues.put("_gainValue", settings.getGainValue());
        initialValues.put("_stopValue", settings.getStopValue());
        initialValues.put("_unusualValue", settings.getUnusualValue());

        if (notifyAlertDb != null)
        {
            notifyAlertDb.updateByCommodity("WatchListNotifyCondition",
                    initialValues, settings.getCommodityId());
        }
    }

    /**
     * Writes the long-side values and then the short-side values to two tables that use the same
     * column names, both keyed by the same commodity id. The clicked flags are stored as 1 or 0.
     */
    public static void saveWatchListConditions(NotifySetting settings)
    {
        if (settings == null)
            return;

        ContentValues initialValues = new ContentValues();

        initialValues.put("_pain_gain", settings.getLongPainGain());
        initialValues.put("_pain_stop", settings.getLongPainStop());
        initialValues.put("_pain_yesterday_gain", settings.getLongPainYesterdayGain());
        initialValues.put("_pain_yesterday_stop", settings.getLongPainYesterdayStop());
        initialValues.put("_pain_bearish", settings.getLongPainBearish());
        initialValues.put("_pain_bullish", settings.getLongPainBullish());
        initialValues.put("_peak_over_bullish_1", settings.isLongPeakOverBullish());
        initialValues.put("_dip_under_bearish_1", settings.isLongDipUnderBearish());
        initialValues.put("_up_trend", settings.isLongUpTrend());
        initialValues.put("_down_trend", settings.isLongDownTrend());
        initialValues.put("_pain_action_position", settings.getLongPainActionPosition());
        initialValues.put("_stop_value_hasbeencilck", settings.isLongStopValueClicked() ? 1 : 0);
        initialValues.put("_gain_value_hasbeencilck", settings.isLongGainValueClicked() ? 1 : 0);
        initialValues.put("_bearish_value_hasbeencilck", settings.isLongBearishValueClicked() ? 1 : 0);
        initialValues.put("_bullish_value_hasbeencilck", settings.isLongBullishValueClicked() ? 1 : 0);

        if (notifyAlertDb != null)
        {
            notifyAlertDb.updateByCommodity("WatchListNotifyCondition_long",
                    initialValues, settings.getCommodityId());
        }

        // A fresh set of values is used for the short table.
        initialValues = new ContentValues();

        initialValues.put("_pain_gain", settings.getShortPainGain());
        initialValues.put("_pain_stop", settings.getShortPainStop());
        initialValues.put("_pain_yesterday_gain", settings.getShortPainYesterdayGain());
        initialValues.put("_pain_yesterday_stop", settings.getShortPainYesterdayStop());
        initialValues.put("_pain_bearish", settings.getShortPainBearish());
        initialValues.put("_pain_bullish", settings.getShortPainBullish());
        initialValues.put("_peak_over_bullish_1", settings.isShortPeakOverBullish());
        initialValues.put("_dip_under_bearish_1", settings.isShortDipUnderBearish());
        initialValues.put("_up_trend", settings.isShortUpTrend());
        initialValues.put("_down_trend", settings.isShortDownTrend());
        initialValues.put("_pain_action_position", settings.getShortPainActionPosition());
        initialValues.put("_stop_value_hasbeencilck", settings.isShortStopValueClicked() ? 1 : 0);
        initialValues.put("_gain_value_hasbeencilck", settings.isShortGainValueClicked() ? 1 : 0);
        initialValues.put("_bearish_value_hasbeencilck", settings.isShortBearishValueClicked() ? 1 : 0);
        initialValues.put("_bullish_value_hasbeencilck", settings.isShortBullishValueClicked() ? 1 : 0);

        if (notifyAlertDb != null)
        {
            notifyAlertDb.updateByCommodity("WatchListNotifyCondition_short",
                    initialValues, settings.getCommodityId());
        }
    }

    float computeOffset(float value2, float value3)
    {
        // Returns value2 + value3; the two negations cancel, so 2 and 3 give 5.
        return (0 - (value3 - value2 * -1)) / -1;
    }

    /**
     * Inner (non-static) class, so every line belongs to a trendlinechart instance. Its default
     * color is the class-wide defaultColor at the time of construction.
     */
    public class ChartLine
    {
        LineType lineType;
        int startIndex;
        int endIndex;
        int stepCount;
        int level;
        int startBar = 0;
        int endBar = 0;
        int pointIndex = 0;
        float startPrice = 0;
        float endPrice = 0;
        float slope = 0;
        float highPrice = 0;
        float lowPrice = 0;
        float midPrice = 0;
        float closePrice = 0;
        float extraValue = 0;
        private float basePrice = 0;
        private int baseIndex = 0;
        float upperPrice = 0;
        float lowerPrice = 0;
        float topPrice = 0;
        float bottomPrice = 0;
        float ratioA = 0;
        float ratioB = 0;
        float ratioC = 0;
        float ratioD = 0;
        boolean visible = false;
        boolean highlighted = false;

        boolean enabled = true;

        boolean selected = false;
        boolean locked = false;

        boolean active = true;
        boolean filled = false;

        boolean marked = false;

        int zIndex = 0;
        int color = defaultColor;
        int rowIndex = 0;
        int columnIndex = 0;

        ActionType action = ActionType.Action_Default_Line;

        /**
         * Every line allocates 100 sub-line slots and 5 handle slots up front; the slots start out
         * null.
         */
        ChartLine[] subLines = new ChartLine[100];
        /**
         * Set for every loaded line, carrying only the color from column 10.
         */
        ChartLine subLine;
        ArcLevel[] handles = new ArcLevel[5];


        public void setLineType(LineType lineType)
        {
            this.lineType = lineType;
        }

        public LineType getLineType()
        {
            return this.lineType;
        }

        public void setAction(ActionType action)
        {
            this.action = action;
        }

        public boolean isVisible()
        {
            return visible;
        }

        /** A line of the upper action levels (high, more high). */
        public boolean isHighPointLine()
        {
            return getAction() == ActionType.Action_High || getAction() == ActionType.Action_More_High;
        }

        public ActionType getAction()
        {
            return this.action;
        }

        // Set by the trend power lines: the first bar's date, the direction, the two edge prices,
        // and the bar count and anchor bar they were fitted on.
        int startDate;
        boolean upward;
        float nearValue;
        float farValue;
        int dataSize;
        int anchorIndex;

        public void setStartDate(int startDate)
        {
            this.startDate = startDate;
        }

        public int getStartDate()
        {
            return startDate;
        }

        public void setUpward(boolean upward)
        {
            this.upward = upward;
        }

        public boolean isUpward()
        {
            return upward;
        }

        public void setNearValue(float nearValue)
        {
            this.nearValue = nearValue;
        }

        public void setFarValue(float farValue)
        {
            this.farValue = farValue;
        }

        public void setDataSize(int dataSize)
        {
            this.dataSize = dataSize;
        }

        public void setAnchorIndex(int anchorIndex)
        {
            this.anchorIndex = anchorIndex;
        }

        public void setSelected(boolean selected)
        {
            this.selected = selected;
        }

        public boolean isSelected()
        {
            return this.selected;
        }

        public void setEnabled(boolean enabled)
        {
            this.enabled = enabled;
        }

        public boolean isEnabled()
        {
            return this.enabled;
        }

        public void setStartIndex(int startIndex)
        {
            this.startIndex = startIndex;
        }

        public void setEndIndex(int endIndex)
        {
            this.endIndex = endIndex;
        }

        public void setStepCount(int stepCount)
        {
            this.stepCount = stepCount;
        }

        public void setLevel(int level)
        {
            this.level = level;
        }

        public void setColor(int color)
        {
            this.color = color;
        }

        public int getColor()
        {
            return this.color;
        }

        public void setStartPrice(float startPrice)
        {
            this.startPrice = startPrice;
        }

        public void setZIndex(int zIndex)
        {
            this.zIndex = zIndex;
        }

        public int getZIndex()
        {
            return this.zIndex;
        }

        public float getStartPrice()
        {
            return this.startPrice;
        }

        public void setEndPrice(float endPrice)
        {
            this.endPrice = endPrice;
        }

        public float getEndPrice()
        {
            return this.endPrice;
        }

        public void setSlope(float slope)
        {
            this.slope = slope;
        }

        public float getSlope()
        {
            return this.slope;
        }

        public int getStartIndex()
        {
            return this.startIndex;
        }

        public int getEndIndex()
        {
            return this.endIndex;
        }

        public int getStepCount()
        {
            return this.stepCount;
        }

        public int getLevel()
        {
            return this.level;
        }

        public void setStartBar(int startBar)
        {
            this.startBar = startBar;
        }

        public int getStartBar()
        {
            return this.startBar;
        }

        public void setEndBar(int endBar)
        {
            this.endBar = endBar;
        }

        public int getEndBar()
        {
            return this.endBar;
        }

        public void setPointIndex(int pointIndex)
        {
            this.pointIndex = pointIndex;
        }

        public int getPointIndex()
        {
            return this.pointIndex;
        }

        public void setLocked(boolean locked)
        {
            this.locked = locked;
        }

        public boolean isLocked()
        {
            return this.locked;
        }

        public void setLowPrice(float lowPrice)
        {
            this.lowPrice = lowPrice;
        }

        public float getLowPrice()
        {
            return this.lowPrice;
        }

        public void setMidPrice(float midPrice)
        {
            this.midPrice = midPrice;
        }

        public float getMidPrice()
        {
            return this.midPrice;
        }

        public void setClosePrice(float closePrice)
        {
            this.closePrice = closePrice;
        }

        public float getClosePrice()
        {
            return this.closePrice;
        }

        public void setHighPrice(float highPrice)
        {
            this.highPrice = highPrice;
        }

        public float getHighPrice()
        {
            return this.highPrice;
        }

        public void setActive(boolean active)
        {
            this.active = active;
        }

        public boolean isActive()
        {
            return this.active;
        }

        public void setFilled(boolean filled)
        {
            this.filled = filled;
        }

        public boolean isFilled()
        {
            return this.filled;
        }

        public void setMarked(boolean marked)
        {
            this.marked = marked;
        }

        public boolean isMarked()
        {
            return this.marked;
        }

        public void setRowIndex(int rowIndex)
        {
            this.rowIndex = rowIndex;
        }

        public int getRowIndex()
        {
            return this.rowIndex;
        }

        public void setColumnIndex(int columnIndex)
        {
            this.columnIndex = columnIndex;
        }

        public int getColumnIndex()
        {
            return this.columnIndex;
        }

        public float getExtraValue()
        {
            return this.extraValue;
        }

        public void setExtraValue(float extraValue)
        {
            this.extraValue = extraValue;
        }

        public float getBasePrice()
        {
            return this.basePrice;
        }

        public void setBasePrice(float basePrice)
        {
            this.basePrice = basePrice;
        }

        int getBaseIndex()
        {
            return this.baseIndex;
        }

        void setBaseIndex(int baseIndex)
        {
            this.baseIndex = baseIndex;
        }

        public float getUpperPrice()
        {
            return this.upperPrice;
        }

        public void setUpperPrice(float upperPrice)
        {
            this.upperPrice = upperPrice;
        }

        public float getLowerPrice()
        {
            return this.lowerPrice;
        }

        public void setLowerPrice(float lowerPrice)
        {
            this.lowerPrice = lowerPrice;
        }

        public float getTopPrice()
        {
            return this.topPrice;
        }

        public void setTopPrice(float topPrice)
        {
            this.topPrice = topPrice;
        }

        public float getBottomPrice()
        {
            return this.bottomPrice;
        }

        public void setBottomPrice(float bottomPrice)
        {
            this.bottomPrice = bottomPrice;
        }

        public float getRatioA()
        {
            return this.ratioA;
        }

        public void setRatioA(float ratioA)
        {
            this.ratioA = ratioA;
        }

        public float getRatioB()
        {
            return this.ratioB;
        }

        public void setRatioB(float ratioB)
        {
            this.ratioB = ratioB;
        }

        public float getRatioC()
        {
            return this.ratioC;
        }

        public void setRatioC(float ratioC)
        {
            this.ratioC = ratioC;
        }

        public float getRatioD()
        {
            return this.ratioD;
        }

        public void setRatioD(float ratioD)
        {
            this.ratioD = ratioD;
        }

        public void initialize(LineType lineType, int startBar, int endBar,
                int pointIndex, float startPrice, float endPrice, float slope)
        {
            this.lineType = lineType;
            this.startBar = startBar;
            this.endBar = endBar;
            this.pointIndex = pointIndex;
            this.startPrice = startPrice;
            this.endPrice = endPrice;
            this.slope = slope;
        }

        // linear interpolation of the line's price at the given bar; NaN for a vertical line
        float priceAt(int bar)
        {
            int startBar = getStartBar();
            int endBar = getEndBar();

            int barRange = endBar - startBar;

            // A line whose start and end bar coincide has no slope in bar terms, so NaN is
            // returned instead of dividing by zero.
            if (barRange == 0)
                return Float.NaN;

            // Linear interpolation between the two stored end points. Bars outside the range
            // extrapolate along the same line. For start bar 10 at 100 and end bar 20 at 120, bar
            // 15 gives 5 * 20 / 10 + 100 = 110.
            return (bar - startBar) * (getEndPrice() - getStartPrice())
                    / barRange + getStartPrice();
        }

    }
}
