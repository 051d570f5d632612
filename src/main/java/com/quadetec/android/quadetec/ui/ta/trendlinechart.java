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
import com.quadetec.android.quadetec.ui.ta.HighLowMarker;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;
import com.quadetec.android.q98.R;

import java.util.ArrayList;
import java.util.List;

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
    private static float lastStartValue;
    private static float lastEndValue;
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
    public static int upColor = Color.parseColor((Quadetec.appContext().getSharedPreferences("q98_action_plan",0)).getBoolean("BtnMoreDown", true) ? "#FF0000" : "#228B22");
    public static int downColor = Color.parseColor((Quadetec.appContext().getSharedPreferences("q98_action_plan",0)).getBoolean("BtnMoreDown", true) ? "#228B22" : "#FF0000");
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
    public static boolean showLabels = false, editing2 = false, extendRays = false;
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
    private int lastSelectedPos, lastAngleIndex;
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

    int startIndex = 0, maxPoints = 800;
    int minPrice = 9999999, maxPrice = 9999999;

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
        upColor = Color.parseColor((Quadetec.appContext().getSharedPreferences("q98_action_plan",0)).getBoolean("BtnMoreDown", true) ? "#FF0000" : "#228B22");
        downColor = Color.parseColor((Quadetec.appContext().getSharedPreferences("q98_action_plan",0)).getBoolean("BtnMoreDown", true) ? "#228B22" : "#FF0000");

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

}
