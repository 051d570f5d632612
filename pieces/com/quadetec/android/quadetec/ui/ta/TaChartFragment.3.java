/*
 * Builds the technical-analysis chart screen once the host activity exists. It looks up every
 * toolbar button, chart panel and note or action widget in the layout and wires them to listener
 * objects. It then sets their visibility and colours from the static mode flags on TabFragment and
 * from the product and market checks. After the views are ready it activates and initialises the
 * main and sub charts, loads chart data, registers listeners with the quote, statement, broker,
 * news and trend loaders, and requests data. Screen orientation, read from the display metrics,
 * decides which toolbar shows and whether the tab fragment stays visible.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ScreenFragment;
import com.quadetec.android.quadetec.data.broker.BrokerData;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.equationscreener.CandlestickData;
import com.quadetec.android.quadetec.data.favorite.FavoriteList;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.loader.TrendLoader;
import com.quadetec.android.quadetec.data.news.NewsManager;
import com.quadetec.android.quadetec.data.portfolio.Transaction;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.util.CommodityUpDownView;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.Q98ImageButton;
import com.quadetec.android.quadetec.ui.util.Q98ImageMainButton;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.quadetec.ui.util.ViewUtils;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class TaChartFragment extends ScreenFragment {

	private static List<QuoteCache.PriceBar> cachedItems;
	/**
	 * Shared by every instance. onActivityCreated reads the time of its first bar as the earliest
	 * loaded time when it checks trade signals; while the list is empty, no signal is flagged as
	 * out of range.
	 */
	private static List<QuoteCache.PriceBar> allItems = new ArrayList<>();
	public static int	  barSpacing = 2;
	/**
	 * Static and shared across instances; onActivityCreated sets it back to true before
	 * restoreSettings and refresh run.
	 */
	public static boolean	  atEnd = true;

	public LinearLayout  actionPlainLine;
	public MainButton completeButton;
	public MainButton actionFinishButton;
	public ImageView showTrendLineIcon;
	public TextView actionPlainText;
	public LinearLayout portfolioLayout;
	TextView portfolioText;
	TextView moreHighText;
	TextView highText;
	TextView lowText;
	TextView moreLowText;
	public ImageView portfolioIcon;
	FrameLayout  chartContainer;
	RelativeLayout buttonBar;
	Q98ImageButton buttonA;
	Q98ImageButton buttonB;
	Q98ImageButton buttonC;
	Q98ImageButton buttonD;
	Q98ImageButton buttonE;
	Q98ImageMainButton mainActionButton;
	ImageButton communityUpButton;
	ImageButton communityDownButton;
	ImageButton greyHeartButton;
	ImageButton redHeartButton;
	MainButton communityUpButtonLand;
	MainButton communityDownButtonLand;
	LinearLayout communityButtonLayout;
	TextView multiChartMessage;
	public TextView multiChartMessageLand;
	ImageButton paintButton;
	ImageButton eraserButton;
	public MainValueView mainValueView;
	Activity hostActivity;
	Fragment fragment;
	CommodityUpDownView upDownView;
	SubValueView subValueView1;
	SubValueView subValueView2;
	SubValueView subValueView0;
	Bitmap backgroundBitmap;
	TabFragment tabFragment;
	public trendlinechart trendLineChart;
	FrameLayout chartFrameHolder;
	LinearLayout toolbarLayout;
	LinearLayout compactToolbar;
	LinearLayout rightPanel;
	TextView headerLabel;
	TextView titleText2;
	MainButton dailyButton;
	MainButton mainButtonB2;
	MainButton mainButtonB3;
	MainButton buttonOne;
	MainButton leftButton;
	MainButton buttonThree;
	MainButton buttonTwo;
	public MainButton mainButtonC;
	public MainButton mainButtonD;
	public Q98ImageMainButton mainImageButton;
	Q98ImageButton multiChartButton;
	Q98ImageButton buttonG;
	Q98ImageButton buttonH;
	private TaZoomView zoomView;
	private View subTargetView;
	private View mainTargetView;
	private EditText editText;
	private TextView noteTip;
	private TextView dataText;
	private FakeSpinnerButton reasonSpinner;
	private RelativeLayout noteHeaderLayout;
	private LinearLayout scrollLinear;
	private String analyzeItemNames[];
	private MainButton forecastButton;
	private MainButton adamButtonLand;
	View[] candleViews;
	private MainButton moreHighButton;
	private MainButton highButton;
	private MainButton lowButton;
	private MainButton moreLowButton;
	private MainButton maButton;
	private TextView lowLeftText;
	private TextView lowRightText;
	private TextView highLeftText;
	private TextView highRightText;
	private TextView moreHighLeftText;
	private TextView moreHighRightText;
	private TextView moreLowLeftText;
	private TextView moreLowRightText;
	String[] labels;
	List<Map<String, String>> groupNameMaps;
	public ChartFrame chartFrame;
	public ValueFrame valueFrame;
	public DateView dateView;
	public MainContentChart mainChart;
	public SubChart subChart1;
	public SubChart subChart2;
	public SubChart lowerSubChart;
	public CrossLineView crossLineView;
	public ChartScrollView chartScroll;
	public CrossInfoView crossInfo;
	public LinearLayout  actionPlainLinear;
	public LinearLayout  actionPlainLayout;
	public LinearLayout  actionPlainLlBtns;

	private final String analyzeTitle;
	final String title;

	private ArrayList<FinancialStatements.Statement> ItemDatas;
	List<String> tabSelIds;// 记录勾上了的复选框
	private List<Transaction> ItemChildDatas;
	private List<List<Map<String, String>>> childData;
	private boolean detailMode;
	RelativeLayout noteArea;

	private NewsManager.NewsListener dataFetcher;
	/**
	 * A single listener object is registered with both the quote cache and the realtime quote
	 * cache, each time with the same second argument, 2.
	 */
	private final RealtimeQuoteCache.ItemUpdateListener listenerB;
	private final FinancialStatements.BrokerListener connector;
	private BrokerData.Listener brokerListener;
	private final TrendLoader.TrendListener chartDataSource;
	private View.OnClickListener reasonClickListener;
	private TextWatcher noteTextWatcher;
	private View.OnTouchListener noteTouchListener;

	/**
     * 阻止长按事件的触感反馈
     */
    public class NoHapticLongClickListener implements View.OnLongClickListener {

        /**
         * Returning true consumes the long press, so the view performs no click when the finger
         * lifts. Turning feedback off before returning matters: the view plays its long-press
         * haptic only after a listener reports the event handled, and only if feedback is still
         * enabled. The setting stays off on that view afterwards.
         */
        @Override
        public boolean onLongClick(View v) {
            v.setHapticFeedbackEnabled(false);
            v.getId();
            return true;
		}
    }

	/**
	 * Width and height pairs. Enum constants are built once, when the enum is first used, so the
	 * constructor's product check uses the value at that moment. For example, outside the trend
	 * product SMALLEST(4, 2) becomes 6 by 4, while SMALL(8, 6) keeps 8 by 6.
	 */
	public enum TextSize {
        LARGEST(40.0f, 30.0f),
        LARGE(24.0f, 18.0f),
        MEDIUM(14.0f, 10.0f),
        SMALL(8.0f, 6.0f),
        SMALLEST(4.0f, 2.0f),
		Size1(6.0f, 4.0f);

		/**
		 * These fields sit on enum singletons, so a setSize call changes the size for every user
		 * of that constant, app-wide.
		 */
		private float width, height;

		// Outside the trend product each side is kept at a minimum (6 wide, 4 high).
		TextSize(float width, float height) {
			this.width 	= Quadetec.isTrendProduct() || width > 6 ? width : 6;
			this.height = Quadetec.isTrendProduct() || height > 4 ? height : 4;
		}

		public void setSize(float width, float height) {
			// A zero or negative value in either argument leaves both sides unchanged, not just
			// the bad one.
			if(width<=0 || height<=0)
				return;

			// Applies the same floor as the constructor. Outside the trend product, setSize(5, 10)
			// stores 6 by 10 and setSize(6, 4) stores 6 by 4; inside it, 5 by 10 is kept as given.
			this.width = !Quadetec.isTrendProduct() && !(width > 6) ? 6 : width;
			this.height = !Quadetec.isTrendProduct() && !(height > 4) ? 4 : height;
		}
	}

	// Runs the pending update only if it is still the latest scheduled task.
	private class DelayedTask extends TimerTask {
		@Override
		public void run() {
			// Scheduling a newer task replaces delayedTask, so any older task that fires later
			// does nothing. delayedValue is read when the task runs, so the newest value is the
			// one applied.
			if (TaChartFragment.this.delayedTask == this) {
				TaChartFragment.this.applyDelayed(TaChartFragment.this.delayedValue);
			}
		}
	}

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Cleared at the start and set back to true only in the landscape branch below, so in
		// portrait it stays false.
		FragmentTabActivity.fragmentsEnabled= false;
		fragment = this;

		hostActivity = this.getActivity();
		backgroundBitmap = BitmapFactory.decodeResource(getResources(),AppResources.DrawableRes.background);

		tabFragment = (TabFragment) getFragmentManager().findFragmentById(AppResources.IdRes.fragment_tab);
		// The tab fragment is shown by default. The landscape branch hides it again, unless trade
		// or note mode is on.
		if(tabFragment!=null)
			tabFragment.getView().setVisibility(View.VISIBLE);

		// Each cast assumes the layout holds that custom view type under the id; any other type
		// throws ClassCastException here.
		chartFrame =  (ChartFrame) findChildView(AppResources.IdRes.chartFrame);

		valueFrame = (ValueFrame) findChildView(AppResources.IdRes.valueFrame);

		dateView = (DateView) findChildView(AppResources.IdRes.dateView);
		mainChart = (MainContentChart) findChildView(AppResources. IdRes.mainChart);
		subChart1 = (SubChart) findChildView(AppResources. IdRes.subChart1);
		subChart2 = (SubChart) findChildView(AppResources. IdRes.subChart2);
		lowerSubChart = (SubChart) findChildView(AppResources. IdRes.subChart0);
		crossLineView = (CrossLineView) findChildView(AppResources. IdRes.crossLine);
		chartScroll = (ChartScrollView) findChildView(AppResources. IdRes.scrollView);

		chartContainer = (FrameLayout) findChildView(AppResources. IdRes. valueLayout);
		chartFrameHolder = (FrameLayout) findChildView(AppResources. IdRes. tachartframe);

		buttonBar = (RelativeLayout) findChildView(AppResources. IdRes.valuelayout2);

		toolbarLayout = (LinearLayout) findChildView(AppResources. IdRes.tacharttoolbar);
		compactToolbar = (LinearLayout) findChildView(AppResources. IdRes.tacharttoolbar_normal);
		rightPanel = (LinearLayout) findChildView(AppResources. IdRes.tacharttoolbar_normal_container);

		headerLabel=(TextView)findChildView(AppResources. IdRes.stock);
		titleText2 = (TextView)findChildView(AppResources. IdRes.stock_land);

		// Buttons under the landscape (_land) ids. The matching set without the suffix follows
		// below.
		leftButton = (MainButton)findChildView(AppResources. IdRes.trend_daychart_land);
		buttonThree = (MainButton)findChildView(AppResources. IdRes.trend_weekchart_land);
		buttonTwo = (MainButton)findChildView(AppResources. IdRes.trend_monthchart_land);
		mainButtonD = (MainButton)findChildView(AppResources. IdRes.trend_cutchart_land);


		// Every control gets its own new ToolbarClickListener, and nothing is passed to the
		// constructor. The listener therefore has to tell controls apart from the view it
		// receives.
		leftButton.setOnClickListener(new ToolbarClickListener());
		buttonThree.setOnClickListener(new ToolbarClickListener());
		buttonTwo.setOnClickListener(new ToolbarClickListener());
		mainButtonD.setOnClickListener(new ToolbarClickListener());

		dailyButton = (MainButton)findChildView(AppResources. IdRes.ta_daychart);
		mainButtonB2 = (MainButton)findChildView(AppResources. IdRes.ta_weekchart);
		mainButtonB3 = (MainButton)findChildView(AppResources. IdRes.ta_monthchart);
		buttonOne = (MainButton)findChildView(AppResources. IdRes.ta_cutchart);

		dailyButton.setOnClickListener(new ToolbarClickListener());
		mainButtonB2.setOnClickListener(new ToolbarClickListener());
		mainButtonB3.setOnClickListener(new ToolbarClickListener());
		buttonOne.setOnClickListener(new ToolbarClickListener());



		zoomView = (TaZoomView) findChildView(AppResources. IdRes.touchView);
		buttonG = (Q98ImageButton)findChildView(AppResources. IdRes.ib_deduse);
		buttonH = (Q98ImageButton)findChildView(AppResources. IdRes.ib_reduce);

		mainActionButton = (Q98ImageMainButton)findChildView(AppResources. IdRes.ta_field);

		buttonA = (Q98ImageButton)findChildView(AppResources. IdRes.trend_ib_paint_land);
		buttonB = (Q98ImageButton)findChildView(AppResources. IdRes.trend_ib_easer_land);
		buttonC = (Q98ImageButton)findChildView(AppResources. IdRes.trend_ib_deduse_land);
		buttonD = (Q98ImageButton)findChildView(AppResources. IdRes.trend_ib_reduce_land);
		buttonE = (Q98ImageButton)findChildView(AppResources. IdRes.trend_ib_setting_land);


		mainImageButton = (Q98ImageMainButton)findChildView(AppResources. IdRes.trend_field_pattern_land);
		mainButtonC = (MainButton)findChildView(AppResources. IdRes.trend_field_land);

		buttonC.applyTouchAlpha();
		buttonD.applyTouchAlpha();

		// In the trend product the image field button replaces the text one and starts dimmed at
		// alpha 150 out of 255.
		if(Quadetec.isTrendProduct()){
			mainImageButton.setVisibility(View.VISIBLE);
			mainButtonC.setVisibility(View.GONE);
			mainImageButton.setImageDrawable(hostActivity.getResources().getDrawable(
					AppResources.DrawableRes.row_button_two));
			ViewUtils.setImageAlpha(mainImageButton, 150);

			// Full alpha while pressed or dragged, dimmed otherwise
			mainImageButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// DOWN and MOVE give full alpha. UP, CANCEL and every other action restore the
					// dimmed 150.
					if(event.getAction()==MotionEvent.ACTION_DOWN||event.getAction()==MotionEvent.ACTION_MOVE){
						ViewUtils.setImageAlpha((Q98ImageMainButton)v, 255);
					}
					else{
						ViewUtils.setImageAlpha((Q98ImageMainButton)v, 150);
					}
					// Returning false leaves the event unconsumed, so the click listener attached
					// further down still fires.
					return false;
				}
			});

		} else {
			// Outside the trend product, the US market uses the image button and every other
			// market uses the text button.
			if(Quadetec.isUsMarket()){
				mainImageButton.setVisibility(View.VISIBLE);
				mainButtonC.setVisibility(View.GONE);
			}else{
				mainButtonC.setVisibility(View.VISIBLE);
				mainImageButton.setVisibility(View.GONE);
			}
		}


		// Both field buttons get listeners whichever is visible, so switching visibility later
		// needs no rewiring.
		mainButtonC.setOnClickListener(new ToolbarClickListener());
		mainImageButton.setOnClickListener(new ToolbarClickListener());

		buttonG.setOnClickListener(new ToolbarClickListener());
		buttonH.setOnClickListener(new ToolbarClickListener());

		mainActionButton.setOnClickListener(new ToolbarClickListener());

		buttonA.applyTouchAlpha();

		buttonA.setOnClickListener(new ToolbarClickListener());
		buttonB.setOnClickListener(new ToolbarClickListener());
		buttonC.setOnClickListener(new ToolbarClickListener());
		buttonD.setOnClickListener(new ToolbarClickListener());
		buttonE.setOnClickListener(new ToolbarClickListener());

		// These buttons are looked up only when their channel flag holds; otherwise the fields
		// keep their prior value. When both flags hold, updateButtons runs twice.
		if (Quadetec.hasChannelNav()) {
			forecastButton = (MainButton)findChildView(AppResources. IdRes.trend_forecast_landscape);
			forecastButton.setOnClickListener(new ToolbarClickListener());
			updateButtons();
		}

		if (Quadetec.hasChannelTabs()) {
			adamButtonLand = (MainButton)findChildView(AppResources. IdRes.trend_adam_landscape);
			adamButtonLand.setOnClickListener(new ToolbarClickListener());
			updateButtons();
		}

		communityButtonLayout = (LinearLayout)findChildView(AppResources. IdRes.communuty_button_layout);

		paintButton = (Q98ImageButton)findChildView(AppResources.IdRes.ta_ib_paint);
		paintButton.setOnClickListener(new ToolbarClickListener());
		eraserButton = (Q98ImageButton)findChildView(AppResources.IdRes.ta_ib_easer);
		eraserButton.setOnClickListener(new ToolbarClickListener());

		moreHighText = (TextView)findChildView(AppResources.IdRes.Q98_action_MoreHigh_tv);
		highText = (TextView)findChildView(AppResources.IdRes.Q98_action_High_tv);
		lowText = (TextView)findChildView(AppResources.IdRes.Q98_action_Low_tv);
		moreLowText = (TextView)findChildView(AppResources.IdRes.Q98_action_MoreLow_tv);
		multiChartMessage = (TextView)findChildView(AppResources.IdRes.ta_tv_mutledchartmsg);
		multiChartMessageLand = (TextView)findChildView(AppResources.IdRes.ta_tv_mutledchartmsg_land);

		communityUpButton = (ImageButton)findChildView(AppResources.IdRes.communuty_up_button_tachart);
		communityDownButton = (ImageButton)findChildView(AppResources.IdRes.communuty_down_button_tachart);
		communityUpButtonLand = (MainButton)findChildView(AppResources.IdRes.trend_communuty_up_button_land);
		communityDownButtonLand = (MainButton)findChildView(AppResources.IdRes.trend_communuty_down_button_land);
		// These two action buttons are kept only as locals; after this method the listener is
		// their only link.
		MainButton communityUpActionButton = (MainButton)findChildView(AppResources.IdRes.communuty_up_button_tachart_action);
		MainButton communityDownActionButton = (MainButton)findChildView(AppResources.IdRes.communuty_down_button_tachart_action);
		maButton = (MainButton)findChildView(AppResources.IdRes.ta_ma_btn);
		maButton.setOnClickListener(new ToolbarClickListener());
		communityUpButton.setOnClickListener(new ToolbarClickListener());
		communityDownButton.setOnClickListener(new ToolbarClickListener());
		communityUpActionButton.setOnClickListener(new ToolbarClickListener());
		communityDownActionButton.setOnClickListener(new ToolbarClickListener());
		communityUpButtonLand.setOnClickListener(new ToolbarClickListener());
		communityDownButtonLand.setOnClickListener(new ToolbarClickListener());

		portfolioIcon = (ImageView)findChildView(AppResources.IdRes.tech_add_portfolio_land);
		portfolioLayout = (LinearLayout)findChildView(AppResources.IdRes.tech_add_portfolio_layout_land);
		portfolioText = (TextView)findChildView(AppResources.IdRes.tech_add_portfolio_text_land);
		// Clicks on the portfolio row go to the tab fragment's listener. Without a tab fragment
		// the row gets no click listener.
		if(tabFragment!=null)
			portfolioLayout.setOnClickListener(tabFragment.addPortfolioListener);

		showTrendLineIcon = (ImageView)findChildView(AppResources.IdRes.trend_showtrendline_land);
		// The trend-line toggle starts selected.
		showTrendLineIcon.setSelected(true);
		showTrendLineIcon.setOnClickListener(new ToolbarClickListener());
		actionFinishButton = (MainButton)findChildView(AppResources.IdRes.trend_action_finish_btn);
		actionFinishButton.setOnClickListener(new ToolbarClickListener());

		greyHeartButton = (ImageButton)findChildView(AppResources.IdRes.ib_greyHeart);
		redHeartButton = (ImageButton)findChildView(AppResources.IdRes.ib_redHeart);
		greyHeartButton.setOnClickListener(new ToolbarClickListener());
		redHeartButton.setOnClickListener(new ToolbarClickListener());
		// A long press on either heart is swallowed without haptic feedback, and it does not also
		// trigger the heart's click.
		greyHeartButton.setOnLongClickListener(new NoHapticLongClickListener());
		redHeartButton.setOnLongClickListener(new NoHapticLongClickListener());

		multiChartButton = (Q98ImageButton)findChildView(AppResources.IdRes.ta_ib_multchart);
		multiChartButton.setOnClickListener(new ToolbarClickListener());

		// Both toolbars start hidden; the landscape branch near the end shows one of them.
		toolbarLayout.setVisibility(View.GONE);
		compactToolbar.setVisibility(View.GONE);

		subValueView1 = (SubValueView)findChildView(AppResources.IdRes.subValueView1);
		subValueView2 = (SubValueView)findChildView(AppResources.IdRes.subValueView2);
		subValueView0 = (SubValueView)findChildView(AppResources.IdRes.subValueView0);
		mainValueView = (MainValueView)findChildView(AppResources.IdRes.mainValueView);

		editText = (EditText)findChildView(AppResources.IdRes.et_note);
		editText.addTextChangedListener(noteWatcher);
		editText.setOnTouchListener(hideHintTouchListener);
		// The note editor starts disabled and unable to take focus, so it ignores input until
		// something re-enables it.
		editText.setEnabled(false);
		editText.setFocusable(false);
		editText.setFocusableInTouchMode(false);
		noteTip = (TextView)findChildView(AppResources.IdRes.et_tip);
		dataText = (TextView)findChildView(AppResources.IdRes.dataText);
		reasonSpinner = (FakeSpinnerButton)findChildView(AppResources.IdRes.reasonTv);
		reasonSpinner.setOnClickListener(reasonClickListener);
		noteHeaderLayout = (RelativeLayout)findChildView(AppResources.IdRes.linearlayout);
		scrollLinear = (LinearLayout)findChildView(AppResources.IdRes.scrollLinear);
		subTargetView = findChildView(AppResources.IdRes.subBlackTarget1);
		mainTargetView = findChildView(AppResources.IdRes.mainBlackTarget);

		actionPlainLinear = (LinearLayout)findChildView(AppResources.IdRes.action_plain_linear);
		moreHighButton = (MainButton)findChildView(AppResources.IdRes.Q98_action_MoreHigh_btn);
		highButton = (MainButton)findChildView(AppResources.IdRes.Q98_action_High_btn);
		lowButton = (MainButton)findChildView(AppResources.IdRes.Q98_action_Low_btn);
		moreLowButton = (MainButton)findChildView(AppResources.IdRes.Q98_action_MoreLow_btn);
		completeButton = (MainButton)findChildView(AppResources.IdRes.complete);
		actionPlainLayout = (LinearLayout)findChildView(AppResources.IdRes.action_plain_ll);
		actionPlainLlBtns = (LinearLayout)findChildView(AppResources.IdRes.action_plain_ll_btns);
		actionPlainLine = (LinearLayout)findChildView(AppResources.IdRes.action_plain_line);
		actionPlainText = (TextView)findChildView(AppResources.IdRes.action_plain_tv);
		// The four level buttons each get a separate ActionLevelClickListener. Completing is
		// handled separately.
		highButton.setOnClickListener(new ActionLevelClickListener());
		moreHighButton.setOnClickListener(new ActionLevelClickListener());
		lowButton.setOnClickListener(new ActionLevelClickListener());
		moreLowButton.setOnClickListener(new ActionLevelClickListener());
		completeButton.setOnClickListener(new CompleteClickListener());

		lowLeftText = (TextView)findChildView(AppResources.IdRes.Q98_action_Low_tv_left);
		lowRightText = (TextView)findChildView(AppResources.IdRes.Q98_action_Low_tv_right);
		highLeftText = (TextView)findChildView(AppResources.IdRes.Q98_action_High_tv_left);
		highRightText = (TextView)findChildView(AppResources.IdRes.Q98_action_High_tv_right);
		moreHighLeftText = (TextView)findChildView(AppResources.IdRes.Q98_action_MoreHigh_tv_left);
		moreHighRightText = (TextView)findChildView(AppResources.IdRes.Q98_action_MoreHigh_tv_right);
		moreLowLeftText = (TextView)findChildView(AppResources.IdRes.Q98_action_MoreLow_tv_left);
		moreLowRightText = (TextView)findChildView(AppResources.IdRes.Q98_action_MoreLow_tv_right);
		// Each side label passes its level and a side flag to its listener: true for the _right
		// label, false for the _left one.
		lowLeftText.setOnClickListener(new ActionSideClickListener(com.quadetec.android.quadetec.ui.ta.ActionType.Action_Low, false));
		lowRightText.setOnClickListener(new ActionSideClickListener(com.quadetec.android.quadetec.ui.ta.ActionType.Action_Low, true));
		highLeftText.setOnClickListener(new ActionSideClickListener(com.quadetec.android.quadetec.ui.ta.ActionType.Action_High, false));
		highRightText.setOnClickListener(new ActionSideClickListener(com.quadetec.android.quadetec.ui.ta.ActionType.Action_High, true));
		moreHighLeftText.setOnClickListener(new ActionSideClickListener(com.quadetec.android.quadetec.ui.ta.ActionType.Action_More_High, false));
		moreHighRightText.setOnClickListener(new ActionSideClickListener(com.quadetec.android.quadetec.ui.ta.ActionType.Action_More_High, true));
		moreLowLeftText.setOnClickListener(new ActionSideClickListener(com.quadetec.android.quadetec.ui.ta.ActionType.Action_More_Low, false));
		moreLowRightText.setOnClickListener(new ActionSideClickListener(com.quadetec.android.quadetec.ui.ta.ActionType.Action_More_Low, true));

		noteArea = (RelativeLayout)findChildView(AppResources.IdRes.note_area);

		// Dark theme colours
		if(Quadetec.isTrendProduct() && TabFragment.darkTheme){
			actionPlainLinear.setBackgroundColor(Color.BLACK);
			actionPlainText.setTextColor(Color.WHITE);
			actionPlainLayout.setBackgroundColor(Color.BLACK);
			actionPlainLlBtns.setBackgroundColor(Color.BLACK);
			actionPlainLine.setBackgroundColor(Color.GRAY);
			noteHeaderLayout.setBackgroundColor(Color.BLACK);
			dataText.setTextColor(Color.WHITE);
			editText.setBackgroundColor(Color.BLACK);
			editText.setTextColor(Color.WHITE);
			noteTip.setHintTextColor(Color.GRAY);
			((RelativeLayout)findChildView(AppResources.IdRes.rl_chart)).setBackgroundColor(Color.BLACK);
			mainTargetView.setBackgroundResource(AppResources.DrawableRes.white_target);
			if(TabFragment.noteMode){
				editText.setBackgroundColor(Color.BLACK);
				noteArea.setBackgroundColor(Color.GRAY);
			}
			// One params object is given to both the tip and the editor. Both fill the parent
			// below the header row with a 1-pixel margin, so the editor overlaps the tip.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(1, 1, 1, 1);
			params.addRule(RelativeLayout.BELOW, AppResources.IdRes.linearlayout);
			noteTip.setLayoutParams(params);
			editText.setLayoutParams(params);
		}

		// Runs after the dark-theme colours and layout params are set, so it sees the final
		// styling.
		initNoteArea();

		if(TabFragment.noteMode){
			if(!Quadetec.isTrendProduct()){
				// In note mode outside the trend product, the main target marker background is
				// removed. The trend product keeps it and restyles the reason spinner instead.
				mainTargetView.setBackgroundResource(0);
			}else{
				reasonSpinner.setBackgroundResource(AppResources.DrawableRes.spinner_blue);
				reasonSpinner.setTextColor(Color.BLACK);
			}
			if(!Quadetec.isTrendProduct()){
				// The 48 candle views are built on a separate thread, so slots stay null until
				// that thread reaches them. The first 24 use (0, i / 12, i % 12): i = 13 gives (0,
				// 1, 1). The rest use (1, i / 36, i % 12): i = 30 gives (1, 0, 6) and i = 40 gives
				// (1, 1, 4).
				candleViews = new View[48];
				// Build the candle pattern views in the background
				new Thread(new Runnable() {
					@Override
					public void run() {
						for(int i = 0; i < candleViews.length; i++){
							if(i < 24){
								candleViews[i] = CandlestickData.createCandleView(hostActivity, 0, i / 12, i % 12, 20);
							}else if(i < 48){
								candleViews[i] = CandlestickData.createCandleView(hostActivity, 1, i / 36, i % 12, 20);
							}
						}
					}
				}).start();
			}
		}

		upDownView = (CommodityUpDownView)findChildView(AppResources.IdRes.upDownView);
		upDownView.setOnCommodityChangedListener(new CommodityUpDownView.OnCommodityChangedListener() {
			@Override
			public void onCommodityChanged() {
				// A commodity change reloads nothing in note or trade mode. Otherwise the range is
				// reset to the default first, then the chart and then the data are reloaded.
				if(!TabFragment.noteMode && !TabFragment.tradeMode){
					mainChart.setRange(MainContentChart.defaultRange);
					reloadChart();
					reloadData();
				}
			}
		});

		setupChartViews();

		// Looked up after setupChartViews has run.
		trendLineChart = (trendlinechart)findChildView(AppResources.IdRes.trendlinechart);
		trendLineChart.setOnTouchListener(new ChartTouchListener());

		setupTouch();

		// Trade and plain modes drop the sub target marker. The main marker goes too, except in
		// the trend product when it is not a US chart.
		if(TabFragment.tradeMode || TabFragment.plainMode){
			subTargetView.setBackgroundResource(0);
			if(!Quadetec.isTrendProduct() || TabFragment.usChart){
				mainTargetView.setBackgroundResource(0);
			}
		}

		// Parameters are loaded before restoreSettings and refresh, which run next.
		TrendParametersActivity.Params.load(hostActivity);
		atEnd = true;
		// Cleared so that no crosshair info carries over from an earlier screen.
		crossInfo = null;
		restoreSettings();
		refresh();

		// Compact mode with display mode 1 hides the tab title and field bars and both field
		// buttons. It also refreshes the main chart values 500 ms later on a Handler tied to the
		// calling thread's looper, skipping the refresh if mainChart is null by then.
		if(TabFragment.compactMode && MainValueView.displayMode == 1){
			if(tabFragment!=null){
				tabFragment.titleBar.setVisibility(View.GONE);
				tabFragment.fieldBar.setVisibility(View.GONE);
			}
			mainButtonC.setVisibility(View.GONE);
			mainImageButton.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(mainChart != null){
						mainChart.refreshValues();
					}
				}
			}, 500L);
		}

		updateToolbar();

		if(Quadetec.isTrendProduct()){
			buttonB.setVisibility(View.GONE);
			eraserButton.setVisibility(View.GONE);
			actionFinishButton.setVisibility(View.GONE);
		}

		// Layout for a US chart that is not full screen. It resizes the text, shows the MA button
		// unless it is hidden by config, hides the portfolio, field and landscape community
		// controls, and shows the drawing tools. buttonA is hidden while trendlinechart.drawing is
		// on.
		if(TabFragment.usChart && !TabFragment.usChartFull){
			actionPlainText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(AppResources.DimenRes.tachart_Q98_action_textsize_us));
			titleText2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(AppResources.DimenRes.tachart_Q98_action_textsize));
			mainButtonD.setVisibility(View.GONE);
			if(!TaConfig.hideMaButton){
				maButton.setVisibility(View.VISIBLE);
			}
			portfolioLayout.setVisibility(View.GONE);
			mainImageButton.setVisibility(View.GONE);
			mainButtonC.setVisibility(View.GONE);
			communityDownButtonLand.setVisibility(View.GONE);
			communityUpButtonLand.setVisibility(View.GONE);
			buttonC.setVisibility(View.VISIBLE);
			buttonD.setVisibility(View.VISIBLE);
			buttonE.setVisibility(View.VISIBLE);
			buttonB.setVisibility(View.VISIBLE);
			buttonB.applyTouchAlpha();
			showTrendLineIcon.setVisibility(View.GONE);
			if(TabFragment.usChart && trendlinechart.drawing && !TabFragment.usChartFull){
				buttonA.setVisibility(View.GONE);
			}
			updateUsToolbar();
		}

		// Checked after the US branch, so it hides the draw buttons even where that branch made
		// them visible.
		if(TabFragment.hideDrawTools){
			mainButtonD.setVisibility(View.GONE);
			buttonA.setVisibility(View.GONE);
			buttonB.setVisibility(View.GONE);
		}

		// All four charts are activated before any initChart. The main chart initialises, then
		// data loads and the value views update. Only then are the sub charts' caches cleared and
		// the sub charts initialised.
		mainChart.setActive(true);
		subChart1.setActive(true);
		subChart2.setActive(true);
		lowerSubChart.setActive(true);
		mainChart.initChart();
		loadChartData();
		updateValueViews();
		subChart1.clearCache();
		subChart2.clearCache();
		lowerSubChart.clearCache();
		subChart1.initChart();
		subChart2.initChart();
		lowerSubChart.initChart();

		// Listeners are registered only after the charts are initialised, and requestData follows,
		// so replies reach listeners that are already in place.
		QuoteCache.register(listenerB, 2);
		RealtimeQuoteCache.register(listenerB, 2);
		FinancialStatements.register(connector);
		BrokerData.register(dataRequest);
		NewsManager.register(dataFetcher);
		TrendLoader.register(chartDataSource);

		requestData();

		DisplayMetrics dm = new DisplayMetrics();
		hostActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width greater than height counts as landscape. Only this branch re-enables fragments and
		// hides the tab fragment.
		if(dm.widthPixels > dm.heightPixels){
			FragmentTabActivity.fragmentsEnabled = true;
			if(tabFragment!=null)
				tabFragment.getView().setVisibility(View.GONE);
			toolbarLayout.setVisibility(View.VISIBLE);
			// The trend product shows the compact toolbar instead of the full one.
			if(Quadetec.isTrendProduct()){
				compactToolbar.setVisibility(View.VISIBLE);
				toolbarLayout.setVisibility(View.GONE);
			}
			// In landscape, trade or note mode puts the tab fragment in mode 2 and shows it again.
			// It also hides both toolbars and uses the small text size for the note data.
			if(TabFragment.tradeMode || TabFragment.noteMode){
				if(tabFragment!=null){
					tabFragment.setTabMode(2);
					tabFragment.getView().setVisibility(View.VISIBLE);
				}
				toolbarLayout.setVisibility(View.GONE);
				compactToolbar.setVisibility(View.GONE);
				subTargetView.setBackgroundResource(0);
				if(!Quadetec.isTrendProduct()){
					mainTargetView.setBackgroundResource(0);
				}
				dataText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimension(AppResources.DimenRes.q98_text_size_small));
				if(!Quadetec.isTrendProduct()){
					reasonSpinner.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							getResources().getDimension(AppResources.DimenRes.q98_text_size_small));
				}
			}
			if(TabFragment.plainMode){
				subTargetView.setBackgroundResource(0);
				mainTargetView.setBackgroundResource(0);
			}
			// Add icon when the stock is not in the list yet, delete icon otherwise
			if(!FavoriteList.contains(FavoriteList.currentId()) && !Quadetec.isPortfolioMode()){
				if(portfolioIcon != null){
					if(!Quadetec.isTrendProduct()){
						portfolioIcon.setImageResource(AppResources.DrawableRes.add_portfolio);
					}else{
						portfolioIcon.setImageResource(AppResources.DrawableRes.earlylearner_plus_gray);
						portfolioIcon.setPadding(10, 10, 10, 10);
					}
				}
			}else if(portfolioIcon != null){
				if(!Quadetec.isTrendProduct()){
					portfolioIcon.setImageResource(AppResources.DrawableRes.q98_portfolioitem_delete);
				}else{
					portfolioIcon.setImageResource(AppResources.DrawableRes.earlylearner_trashcan_unpress);
				}
			}
		}else if(TabFragment.noteMode){
			dataText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(AppResources.DimenRes.tachart_note_text_size));
			reasonSpinner.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(AppResources.DimenRes.tachart_note_text_size));
		}

		// Warn about buy/sell signals that lie before the first loaded bar
		if(TradeSignals.getSignals() != null && (TabFragment.noteMode || TabFragment.tradeMode)){
			// The signals are copied first, and the loop runs over the copy. Each signal earlier
			// than the first loaded bar sets a buy or sell flag. Example: with the first bar at
			// time T, a buy at T-1 and a sell at T+5, only the buy flag is set and the buy-only
			// message shows. With both flags set, one combined message shows; with neither, no
			// message shows.
			List list = new ArrayList<>(TradeSignals.getSignals());
			int buyOutOfRange = 0;
			int sellOutOfRange = 0;
			for(int i = 0; i < list.size(); i++){
				if(allItems.size() > 0 && ((TradeSignals.Signal)list.get(i)).time < allItems.get(0).getTime()){
					if(((TradeSignals.Signal)list.get(i)).type == TradeSignals.Type.buy){
						buyOutOfRange = 1;
					}else if(((TradeSignals.Signal)list.get(i)).type == TradeSignals.Type.sell){
						sellOutOfRange = 1;
					}
				}
			}
			if(buyOutOfRange != 0 && sellOutOfRange != 0){
				ToastHelper.show(hostActivity,
						getResources().getString(AppResources.StringRes.bothOutofRange));
			}else if(buyOutOfRange != 0 && sellOutOfRange == 0){
				ToastHelper.show(hostActivity,
						getResources().getString(AppResources.StringRes.buyOutofRange));
			}else if(buyOutOfRange == 0 && sellOutOfRange != 0){
				ToastHelper.show(hostActivity,
						getResources().getString(AppResources.StringRes.sellOutofRange));
			}
		}

		// The heart buttons appear only in the trend product outside note and trade modes;
		// everywhere else both are hidden.
		if(Quadetec.isTrendProduct() && !TabFragment.noteMode && !TabFragment.tradeMode){
			updateHeartButtons();
		}else{
			greyHeartButton.setVisibility(View.GONE);
			redHeartButton.setVisibility(View.GONE);
		}

		// Unless this is a US chart or keepTrendState is set, the static trend-line and drawing
		// flags are reset to false. The tab fragment's line and draw buttons are then set to
		// match, each only if it exists.
		if(!TabFragment.usChart && !TabFragment.keepTrendState){
			trendlinechart.showLines = false;
			trendlinechart.drawing = false;
			if(tabFragment != null){
				if(tabFragment.lineButton != null){
					tabFragment.lineButton.setSelected(trendlinechart.showLines);
				}
				if(tabFragment.drawButton != null){
					tabFragment.drawButton.setSelected(trendlinechart.drawing);
				}
			}
		}

		// The dark theme also blackens the up-down and zoom views and removes the zoom view's
		// padding.
		if(Quadetec.isTrendProduct() && TabFragment.darkTheme){
			upDownView.setBackgroundColor(Color.BLACK);
			zoomView.setBackgroundColor(Color.BLACK);
			zoomView.setPadding(0, 0, 0, 0);
		}
	}
}
