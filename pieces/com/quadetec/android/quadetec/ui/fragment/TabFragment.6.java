/*
 * Drives a tabbed quote screen. It swaps which chart fragment is shown (realtime line, list, count
 * or technical-analysis), maps a chart period to a selected chart tab and minute-button label, and
 * shows one info panel at a time. It also keeps a group of toggle buttons in step with static
 * flags. Most state lives in public static fields shared across instances and with other classes,
 * and several flags are also committed to the "tabfragment" SharedPreferences file. View fields,
 * prefs and hostActivity must be set before the methods that use them are called.
 */
package com.quadetec.android.quadetec.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.chart.Chart;
import com.quadetec.android.quadetec.ui.chart.RealtimeCountFragment;
import com.quadetec.android.quadetec.ui.chart.RealtimeChartFragment;
import com.quadetec.android.quadetec.ui.chart.RealtimeListFragment;
import com.quadetec.android.quadetec.ui.ta.MainValueView;
import com.quadetec.android.quadetec.ui.ta.TaChartFragment;
import com.quadetec.android.quadetec.ui.ta.trendlinechart;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.Q98HalfImageButton;
import com.quadetec.android.quadetec.ui.util.Q98ImageButton;
import com.quadetec.android.quadetec.ui.util.Q98ImageMainButton;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.List;

public class TabFragment extends Fragment {

	/**
	 * Static toggles shared by every instance and read elsewhere; updateCompareButtons,
	 * toggleCompareMode and updateZoomButtons flip them and persist most of them under the
	 * "tabfragment" preferences.
	 */
	public static boolean cdpEnabled;
	public static boolean avlFlag;
	public static boolean showHighLow;
	public static boolean mcdpFlag;
	public static boolean mzoomFlag;
	public static boolean chartSwitchFlag;
	public static boolean buttonsHighlighted;
	public static boolean isAutoScroll, isAutoScrollReverse;
	/**
	 * Current chart period, DAILY at start; setMinutePeriod overwrites it and saves its name, and
	 * refreshToolbar feeds it back through applyPeriod.
	 */
	public static QuoteCache.Period period = QuoteCache.Period.DAILY;
	/**
	 * showTaChartFragment sets mainTab to 1, with subTab 1 for a warrant default item and 0
	 * otherwise.
	 */
	public static int mainTab = 0;
	public static int subTab = 0;
	/**
	 * Set by selectViewButton: true only for view positions 1 and 2.
	 */
	public static boolean isRefreshing = false;
	/**
	 * chartFullScreen, forceLandscape, blockFlagA, blockFlagB and portraitPreferred together
	 * decide the orientation requested in showTaChartFragment.
	 */
	public static boolean chartFullScreen = false;
	public static boolean forceLandscape = false;
	public static boolean futureMode = false;
	public static boolean blockFlagA = false;
	public static boolean blockFlagB = false;
	public static boolean portraitPreferred = false;
	/**
	 * When true, applyPeriod returns before touching tab selection or button labels.
	 */
	public static boolean chartTabSelectedFlag = false;

	Q98HalfImageButton compareButton;
	Q98HalfImageButton compareOptionButton;
	Q98HalfImageButton zoomButton;
	Button cdpButton;
	public Button avlButton;
	MainButton minuteChartButton;
	MainButton minuteTrendButton;
	public MainButton chartExtraButton;
	MainButton optionButton;
	Fragment basicFragment;
	Button compareInfoButton;
	LinearLayout dailyRow;
	TableRow dailyTableRow;
	TableRow chartRow;
	public LinearLayout detailLayout;
	LinearLayout basicLayout;
	LinearLayout bargainingLayout;
	LinearLayout warrantLayout;
	LinearLayout extraLayout;
	MainButton menuButton;
	Q98HalfImageButton backButton;
	public Q98ImageButton chartNextButton;
	public Q98ImageButton chartPrevButton;
	public Q98ImageMainButton mainImageButton;
	TextView titleText;
	TextView subtitleText;
	LinearLayout.LayoutParams dailyLayoutParams;
	CommodityRepository stockInfo;
	TaChartFragment taChartFragment;
	LinearLayout compareLayout;
	LinearLayout compareBar;
	/**
	 * Reassigned to the "tabfragment" preferences before most writes; toggleCompareMode reads it
	 * before assigning, so it must already hold a SharedPreferences by then.
	 */
	private SharedPreferences prefs;
	Fragment epsFragment;
	Fragment chromeFragment;
	MainButton dailyTabButton;
	MainButton detailTabButton;
	FontFitTextView basicTabText;
	MainButton extraTabButton;
	MainButton bargainingTabButton;
	Button firstViewButton;
	Button secondViewButton;
	public Button button;
	Button thirdViewButton;
	List<Fragment> fragmentList = new ArrayList<Fragment>();
	boolean fromBasicPage = false;
	/**
	 * Supplies resources, orientation requests and the PreferenceStore context; applyPeriod stops
	 * after the chart row step while it is null.
	 */
	public Activity hostActivity = null;
	/**
	 * These chart fragments are created on first show and reused; the first show passes
	 * refresh=false, later shows pass true.
	 */
	Fragment chartFragment = null;
	Fragment listChartFragment = null;
	Fragment countChartFragment = null;

	/**
	 * The callback body is empty, so checked changes routed to this listener have no effect.
	 */
	public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		}
	}

	/**
	 * Only the title is refreshed; neither argument is read here.
	 */
	public void onSymbolChanged(String newSymbol, String market) {
		refreshTitleText();
	}

	/**
	 * Creates the realtime chart fragment on first use; isAutoScrollReverse is cleared before the
	 * switch and isAutoScroll after it.
	 */
	public void showTrendlineFragment() {
		isAutoScrollReverse = false;
		boolean refresh = true;
		if (chartFragment == null) {
			chartFragment = new RealtimeChartFragment();
			refresh = false;
		}
		// All three realtime fragments are shown under the same tag "tredFragment".
		this.showFragment(chartFragment, "tredFragment", refresh);

		isAutoScroll = false;
	}

	/**
	 * refreshContent runs before showFragment, on a freshly created instance as well as a reused
	 * one.
	 */
	public void showChartFragment() {
		boolean refresh = true;
		if (listChartFragment == null) {
			listChartFragment = new RealtimeListFragment();
			refresh = false;
		}
		((RealtimeListFragment)listChartFragment).refreshContent();
		this.showFragment(listChartFragment, "tredFragment", refresh);
	}

	/**
	 * Turns on reverse auto-scroll, then shows the count fragment; the instance is created only
	 * when Quadetec.isCountChartSupported() is true.
	 */
	public void showMinuteFragment() {
		isAutoScrollReverse = true;
		boolean refresh = true;
		if (countChartFragment == null) {
			if (Quadetec.isCountChartSupported()) {
				countChartFragment = new RealtimeCountFragment();
			}
			refresh = false;
		}
		// The refresh is posted with a 1 ms delay on this thread's looper, so it runs after
		// showFragment below has been called. The support check is repeated in run() so the cast
		// is reached only when the instance exists.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (Quadetec.isCountChartSupported())
					((RealtimeCountFragment)countChartFragment).refresh();
			}

		}, 1);
		this.showFragment(countChartFragment, "tredFragment", refresh);
	}


	/**
	 * Maps a period to a chart tab: DAILY 0, WEEKLY 1, MONTHLY 2, each minute period 3. For
	 * example MINUTE_15 selects tab 3 and calls setMinutePeriod(15), which labels the minute
	 * buttons and saves MINUTE_15 as the stored period. The daily, weekly and monthly cases reset
	 * the minute button to the generic minutely label.
	 */
	public void applyPeriod(QuoteCache.Period enumperiod) {
		// On non-tablet editions the chart row becomes visible even when one of the early returns
		// below is taken.
		if (!Quadetec.isTabletEdition()) {
			chartRow.setVisibility(View.VISIBLE);
		}
		if (hostActivity == null)
			return;

		if (chartTabSelectedFlag)
			return;

		switch (enumperiod) {
		case DAILY:
			setChartTabSelected(0);
			minuteChartButton.setText(hostActivity.getResources().getString(AppResources.StringRes.minutely_chart));
			break;
		case WEEKLY:
			setChartTabSelected(1);
			minuteChartButton.setText(hostActivity.getResources().getString(AppResources.StringRes.minutely_chart));
			break;
		case MONTHLY:
			setChartTabSelected(2);
			minuteChartButton.setText(hostActivity.getResources().getString(AppResources.StringRes.minutely_chart));
			break;
		case MINUTE_1:
			setChartTabSelected(3);
			setMinutePeriod(1);
			break;
		case MINUTE_5:
			setChartTabSelected(3);
			setMinutePeriod(5);
			break;
		case MINUTE_15:
			setChartTabSelected(3);
			setMinutePeriod(15);
			break;
		case MINUTE_30:
			setChartTabSelected(3);
			setMinutePeriod(30);
			break;
		case MINUTE_60:
			setChartTabSelected(3);
			setMinutePeriod(60);
			break;
		default:
			break;
		}
	}

	/**
	 * Syncs the toolbar with static state: prev/next selection from trendlinechart, compare-mode
	 * widgets from buttonsHighlighted and back-button enabling from the saved default period. It
	 * then reapplies the current period.
	 */
	public void refreshToolbar() {
		chartPrevButton.setSelected(trendlinechart.prevEnabled);
		chartNextButton.setSelected(trendlinechart.nextEnabled);

		if (buttonsHighlighted) {
			backButton.setSelected(true);
			compareInfoButton.setVisibility(View.VISIBLE);
			refreshTitleText();

			if (Quadetec.isTabletEdition()) {
				compareBar.setVisibility(View.VISIBLE);
			}
		} else {
			backButton.setSelected(false);
			compareInfoButton.setVisibility(View.GONE);
			if (Quadetec.isTabletEdition()) {
				compareBar.setVisibility(View.GONE);
			}
		}

		// valueOf throws IllegalArgumentException when the stored name matches no Period constant,
		// so the preference must hold an exact enum name like those setMinutePeriod writes.
		QuoteCache.Period defaultPeriod = QuoteCache.Period.valueOf(PreferenceStore.getInstance(hostActivity).getPeriodName());

		// Outside limited editions the main button is enabled only when compare mode is off, and
		// the back button is disabled while the saved period is a minute period.
		if (!Quadetec.isLimitedEdition()) {
			setMainButtonEnabled(!buttonsHighlighted);
			if (defaultPeriod.isMinute() && !Quadetec.isLimitedEdition()) {
				backButton.setEnabled(false);
			} else {
				backButton.setEnabled(true);
			}
		}
		// Uses the static period rather than defaultPeriod, so the tab shows the live selection.
		this.applyPeriod(period);
	}

	/**
	 * For a warrant default item only the tab indices change and no fragment is shown. Otherwise
	 * it requests an orientation, adjusts the compare-mode widgets, then shows or reloads the TA
	 * chart.
	 */
	public void showTaChartFragment() {
		if(CommodityRepository.StockInfoFactory.lookup(PortfolioManager.getDefaultItem()).getMarket() == SystemUtils.SecurityType.Warrant){
			mainTab = 1;
			subTab = 1;
		}else{
			boolean refresh = true;
			// Single sub-chart mode is reset only when coming from another main tab, so
			// re-entering tab 1 keeps the current sub-chart setting.
			if (mainTab != 1)
				TaChartFragment.setSingleSubChart(false);
			mainTab = 1;
			subTab = 0;
			
			if (hostActivity != null) {
				// Full screen or forced landscape asks for landscape unless blockFlagA or
				// blockFlagB is set, which leaves orientation unspecified. Otherwise
				// portraitPreferred picks portrait, else unspecified.
				if (TabFragment.chartFullScreen || TabFragment.forceLandscape) {
					if (TabFragment.blockFlagA || TabFragment.blockFlagB) {
						hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					} else {
						hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				} else {
					if (TabFragment.portraitPreferred) {
						hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					} else {
						hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					}
				}
			}

			if (buttonsHighlighted) {
				// In compare mode with valueMode 1 the main image and extra buttons are hidden
				// here and in the TA fragment; the null checks cover fragment views not yet
				// created.
				if (MainValueView.valueMode == 1) {
					mainImageButton.setVisibility(View.GONE);
					chartExtraButton.setVisibility(View.GONE);
					if (taChartFragment != null) {
						if (taChartFragment.infoButton != null) taChartFragment.infoButton.setVisibility(View.GONE);
						if (taChartFragment.mainImageButton != null) taChartFragment.mainImageButton.setVisibility(View.GONE);
					}
				}
				backButton.setSelected(true);
				compareInfoButton.setVisibility(View.VISIBLE);
				refreshTitleText();

				if (Quadetec.isTabletEdition()) {
					compareBar.setVisibility(View.VISIBLE);
				}
				// Chart condition 0 follows the current item, and its changed mark is set only
				// when setSlotSymbol reports true.
				if (PortfolioManager.setSlotSymbol(0, PortfolioManager.getCurrentItem())) {
					Chart.conditions[0].symbol = PortfolioManager.getCurrentItem();
					Chart.conditions[0].changed = true;
				}
			} else {
				// Outside compare mode the edition decides which main control returns: tablet and
				// image-menu editions show mainImageButton, others chartExtraButton, and limited
				// editions show neither.
				if (Quadetec.isTabletEdition()) {
					if (!Quadetec.isLimitedEdition()) {
						mainImageButton.setVisibility(View.VISIBLE);
					}
				} else if (Quadetec.isImageMenuEdition()) {
					if (!Quadetec.isLimitedEdition()) {
						mainImageButton.setVisibility(View.VISIBLE);
					}
				} else {
					if (!Quadetec.isLimitedEdition()) {
						chartExtraButton.setVisibility(View.VISIBLE);
					}

				}
				backButton.setSelected(false);
				compareInfoButton.setVisibility(View.GONE);
				if (Quadetec.isTabletEdition()) {
					compareBar.setVisibility(View.GONE);
				}
			}

			// A new fragment is shown with refresh=false; an existing one is reloaded first and
			// shown with refresh=true.
			if (null == taChartFragment) {
				taChartFragment = new TaChartFragment();
				refresh = false;
			} else {
				taChartFragment.reload();
			}
			Log.d("ss","TaChartFragment");
			this.showFragment(taChartFragment, "TaChartFragment", refresh);
		}
	}

	public void onWarrantCheck() {
		if (stockInfo.getMarket() == SystemUtils.SecurityType.Warrant && !fromBasicPage) {
			boolean basicPage = fromBasicPage;
		}
		onStopStub();
	}

	/**
	 * Turns a minute count into a Period, labels both minute buttons and saves the period name,
	 * under the future key when futureMode is set. Counts other than 1, 5, 15, 30 and 60 leave
	 * period unchanged but still save it.
	 */
	public void setMinutePeriod(int periodNumber) {
		switch (periodNumber) {
		// A 1-minute request gives MINUTE_1 only for futures; every other market falls back to
		// MINUTE_5 with the five-minute label.
		case 1:
			if (stockInfo.getMarket() == SystemUtils.SecurityType.Future) {
				period = QuoteCache.Period.MINUTE_1;
				minuteChartButton.setText(this.getResources().getString(AppResources.StringRes.oneminutely_chart));
				minuteTrendButton.setText(this.getResources().getString(AppResources.StringRes.oneminutely_chart));
			} else {
				period = QuoteCache.Period.MINUTE_5;
				minuteChartButton.setText(this.getResources().getString(AppResources.StringRes.fiveminutely_chart));
				minuteTrendButton.setText(this.getResources().getString(AppResources.StringRes.fiveminutely_chart));
			}
			break;
		case 5:
			period = QuoteCache.Period.MINUTE_5;
			minuteChartButton.setText(this.getResources().getString(AppResources.StringRes.fiveminutely_chart));
			minuteTrendButton.setText(this.getResources().getString(AppResources.StringRes.fiveminutely_chart));
			break;
		case 15:
			period = QuoteCache.Period.MINUTE_15;
			minuteChartButton.setText(this.getResources().getString(AppResources.StringRes.fitteenminutely_chart));
			minuteTrendButton.setText(this.getResources().getString(AppResources.StringRes.fitteenminutely_chart));
			break;
		case 30:
			period = QuoteCache.Period.MINUTE_30;
			minuteChartButton.setText(this.getResources().getString(AppResources.StringRes.thirstyminutely_chart));
			minuteTrendButton.setText(this.getResources().getString(AppResources.StringRes.thirstyminutely_chart));
			break;
		// At 60 the trend button gets its own string, unlike the other counts.
		case 60:
			period = QuoteCache.Period.MINUTE_60;
			minuteChartButton.setText(this.getResources().getString(AppResources.StringRes.sixtyminutely_chart));
			minuteTrendButton.setText(this.getResources().getString(AppResources.StringRes.sixtyminutely_chart_trend));
			break;
		}
		if (futureMode) {
			PreferenceStore.getInstance(this.hostActivity).saveFuturePeriod(period.name());
		} else {
			PreferenceStore.getInstance(this.hostActivity).savePeriod(period.name());
		}
	}

	/**
	 * Clears all five tab buttons, then selects one: 0 daily, 1 detail, 2 basic, 3 bargaining, 4
	 * extra. Any other position leaves none selected.
	 */
	public void selectPeriodButton(int position) {
		dailyTabButton.setSelected(false);
		detailTabButton.setSelected(false);
		basicTabText.setSelected(false);
		extraTabButton.setSelected(false);
		bargainingTabButton.setSelected(false);
		if (position == 0) {
			dailyTabButton.setSelected(true);
		} else if (position == 1) {
			detailTabButton.setSelected(true);
		} else if (position == 2) {
			basicTabText.setSelected(true);
		} else if (position == 3) {
			bargainingTabButton.setSelected(true);
		} else if (position == 4) {
			extraTabButton.setSelected(true);
		}
	}

	/**
	 * Hides every panel, then shows the one for position, using selectPeriodButton's index order.
	 * For warrant items the only panel shown is warrantLayout at position 3. The local stockInfo,
	 * looked up from the default item, shadows the field.
	 */
	public void showPeriodRow(int position) {
		CommodityRepository stockInfo = CommodityRepository.StockInfoFactory.lookup(PortfolioManager.getDefaultItem());

		dailyRow.setVisibility(View.GONE);
		detailLayout.setVisibility(View.GONE);
		basicLayout.setVisibility(View.GONE);
		bargainingLayout.setVisibility(View.GONE);
		extraLayout.setVisibility(View.GONE);
		warrantLayout.setVisibility(View.GONE);

		if (position == 0) {
			if (stockInfo.getMarket() != SystemUtils.SecurityType.Warrant) {
				dailyRow.setVisibility(View.VISIBLE);
				// Layout params are reapplied each time the daily row is shown, and on tablets the
				// daily table row stays hidden.
				dailyRow.setLayoutParams(dailyLayoutParams);
				if (Quadetec.isTabletEdition()) {
					dailyTableRow.setVisibility(View.GONE);
				}
			}
		} else if (position == 1) {
			if (stockInfo.getMarket() != SystemUtils.SecurityType.Warrant) {
				detailLayout.setVisibility(View.VISIBLE);
			}
		} else if (position == 2) {
			if (stockInfo.getMarket() != SystemUtils.SecurityType.Warrant) {
				basicLayout.setVisibility(View.VISIBLE);
			}
		} else if (position == 3) {
			if (stockInfo.getMarket() != SystemUtils.SecurityType.Warrant) {
				bargainingLayout.setVisibility(View.VISIBLE);
			} else {
				warrantLayout.setVisibility(View.VISIBLE);
			}
		} else if (position == 4) {
			if (stockInfo.getMarket() != SystemUtils.SecurityType.Warrant) {
				extraLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	public void updateDailyRow(int tab) {
		dailyRow.setLayoutParams(dailyLayoutParams);
		if (tab == 0) {
			if (Quadetec.isTabletEdition()) {
				dailyTableRow.setVisibility(View.GONE);
			}
			dailyRow.setLayoutParams(dailyLayoutParams);
		}
	}

	/**
	 * The tab code picks the action: 0 restyles the compare widgets from buttonsHighlighted; 2 and
	 * 3 flip chartSwitchFlag and persist the cdp or high/low state; 21 and 31 reapply that state
	 * from mzoomFlag or mcdpFlag without writing preferences.
	 */
	public void updateCompareButtons(int tab) {
		if (tab == 0) {
			if (Quadetec.isTabletEdition()) {
				if (buttonsHighlighted) {
					// Full alpha marks compare mode on and 150 dims the button when off; the
					// option button and, on tablets, compareLayout appear only in compare mode.
					compareButton.setAlpha(255);
					compareOptionButton.setVisibility(View.VISIBLE);
					compareLayout.setVisibility(View.VISIBLE);
				} else {
					compareButton.setAlpha(150);
					compareOptionButton.setVisibility(View.GONE);
					compareLayout.setVisibility(View.GONE);
				}
			} else {
				if (buttonsHighlighted) {
					compareButton.setAlpha(255);
					compareOptionButton.setVisibility(View.VISIBLE);
				} else {
					compareButton.setAlpha(150);
					compareOptionButton.setVisibility(View.GONE);
				}
			}
		} else if (tab == 2) {
			// Each call flips chartSwitchFlag; cdpEnabled takes its new value and mzoomFlag the
			// opposite. Starting from true gives cdp disabled, chartSwitchFlag false and mzoomFlag
			// true, all three committed.
			if (chartSwitchFlag) {
				cdpEnabled = false;
				cdpButton.setEnabled(cdpEnabled);
				if (!Quadetec.isTabletEdition()) cdpButton.setTextColor(Color.argb(100, 255, 255, 255));
				chartSwitchFlag = false;
				mzoomFlag = true;
				// getActivity() must be non-null here, so the fragment has to be attached; each
				// putBoolean gets its own editor and a synchronous commit.
				prefs = getActivity().getSharedPreferences("tabfragment", 0);
				prefs.edit().putBoolean("cdp_flag", cdpEnabled).commit();
				prefs.edit().putBoolean("mshow_mcdp_highL_flag", chartSwitchFlag).commit();
				prefs.edit().putBoolean("mzoom_flag", mzoomFlag).commit();
			} else {
				cdpEnabled = true;
				cdpButton.setEnabled(cdpEnabled);
				if (!Quadetec.isTabletEdition()) cdpButton.setTextColor(Color.WHITE);
				chartSwitchFlag = true;
				mzoomFlag = false;
				prefs = getActivity().getSharedPreferences("tabfragment", 0);
				prefs.edit().putBoolean("cdp_flag", cdpEnabled).commit();
				prefs.edit().putBoolean("mshow_mcdp_highL_flag", chartSwitchFlag).commit();
				prefs.edit().putBoolean("mzoom_flag", mzoomFlag).commit();
			}
		} else if (tab == 3) {
			// Same flip for the zoom side: from true, high/low is turned off and mcdpFlag set;
			// from false, mcdpFlag is cleared and, outside compare mode, high/low is re-enabled
			// with the zoom image.
			if (chartSwitchFlag) {
				showHighLow = false;
				prefs = getActivity().getSharedPreferences("tabfragment", 0);
				prefs.edit().putBoolean("show_high_low_flag", showHighLow).commit();
				zoomButton.setEnabled(showHighLow);
				zoomButton.setAlpha(100);
				chartSwitchFlag = false;
				prefs.edit().putBoolean("mshow_mcdp_highL_flag", chartSwitchFlag).commit();
				mcdpFlag = true;
				prefs.edit().putBoolean("mcdp_flag", mcdpFlag).commit();
			} else {
				if (!buttonsHighlighted) {
					showHighLow = true;
					// prefs is reassigned only inside this branch, so in compare mode the writes
					// below depend on prefs already holding the preferences.
					prefs = getActivity().getSharedPreferences("tabfragment", 0);
					prefs.edit().putBoolean("show_high_low_flag", showHighLow).commit();
					zoomButton.setEnabled(showHighLow);
					zoomButton.setImageResource(AppResources.DrawableRes.btn_zoom);
					zoomButton.setAlpha(255);
				}
				chartSwitchFlag = true;
				prefs.edit().putBoolean("mshow_mcdp_highL_flag", chartSwitchFlag).commit();
				mcdpFlag = false;
				prefs.edit().putBoolean("mcdp_flag", mcdpFlag).commit();
			}
		} else if (tab == 21) {
			// Reapplies cdp enabling from mzoomFlag, dimming the text on non-tablet editions when
			// disabled.
			if (mzoomFlag) {
				cdpEnabled = false;
				cdpButton.setEnabled(cdpEnabled);
				if (!Quadetec.isTabletEdition()) cdpButton.setTextColor(Color.argb(100, 255, 255, 255));
			} else {
				cdpEnabled = true;
				cdpButton.setEnabled(cdpEnabled);
				if (!Quadetec.isTabletEdition()) cdpButton.setTextColor(Color.WHITE);
			}
		} else if (tab == 31) {
			if (mcdpFlag) {
				showHighLow = false;
				zoomButton.setEnabled(showHighLow);
				zoomButton.setAlpha(100);
			} else {
				// Compare mode keeps the zoom button disabled and dimmed but leaves showHighLow
				// unchanged.
				if(buttonsHighlighted){
					zoomButton.setEnabled(false);
					zoomButton.setAlpha(100);
				}else{
					showHighLow = true;
					zoomButton.setEnabled(showHighLow);
					zoomButton.setImageResource(AppResources.DrawableRes.btn_zoom);
					zoomButton.setAlpha(255);
				}
			}
		}
	}

	/**
	 * Clears all four view buttons and isRefreshing, then selects one: 0 first, 1 second, 2 third,
	 * 3 the public button field. Positions 1 and 2 also set isRefreshing.
	 */
	public void selectViewButton(int position) {
		firstViewButton.setSelected(false);
		secondViewButton.setSelected(false);
		button.setSelected(false);
		thirdViewButton.setSelected(false);
		isRefreshing = false;
		if (position == 0) {
			firstViewButton.setSelected(true);
		} else if (position == 1) {
			secondViewButton.setSelected(true);
			isRefreshing = true;
		} else if (position == 2) {
			thirdViewButton.setSelected(true);
			isRefreshing = true;
		} else if (position == 3) {
			button.setSelected(true);
		}
	}

	/**
	 * The avl and compare buttons are first restored from saved preferences. Position 0 then
	 * toggles compare mode (buttonsHighlighted), 5 redraws the compare button from it and 6
	 * toggles avlFlag. Other positions change nothing further.
	 */
	public void toggleCompareMode(int position) {
		avlButton.setSelected(prefs.getBoolean("AVL_flag", false));
		compareButton.setSelected(prefs.getBoolean("tred_compard_flag", false));
		// Entering compare mode turns off and dims zoom/high-low; if mzoomFlag was on it is
		// cleared, chartSwitchFlag is set and the cdp button is re-enabled.
		if (position == 0 && !buttonsHighlighted) {
			compareButton.setSelected(true);
			buttonsHighlighted = true;
			prefs = getActivity().getSharedPreferences("tabfragment", 0);
			prefs.edit().putBoolean("tred_compard_flag", buttonsHighlighted).commit();
			zoomButton.setSelected(false);
			showHighLow = false;
			prefs = getActivity().getSharedPreferences("tabfragment", 0);
			prefs.edit().putBoolean("show_high_low_flag", showHighLow).commit();
			zoomButton.setEnabled(showHighLow);
			zoomButton.setAlpha(100);
			if (mzoomFlag) {
				mzoomFlag = false;
				chartSwitchFlag = true;
				prefs.edit().putBoolean("mzoom_flag", mzoomFlag).commit();
				prefs.edit().putBoolean("mshow_mcdp_highL_flag", chartSwitchFlag).commit();
				cdpButton.setEnabled(true);
				if (!Quadetec.isTabletEdition()) cdpButton.setTextColor(Color.WHITE);
			}

		} else if (position == 0 && buttonsHighlighted) {
			compareButton.setSelected(false);
			buttonsHighlighted = false;
			prefs = getActivity().getSharedPreferences("tabfragment", 0);
			prefs.edit().putBoolean("tred_compard_flag", buttonsHighlighted).commit();
			showHighLow = true;
			prefs = getActivity().getSharedPreferences("tabfragment", 0);
			prefs.edit().putBoolean("show_high_low_flag", showHighLow).commit();
			zoomButton.setEnabled(showHighLow);
			zoomButton.setImageResource(AppResources.DrawableRes.btn_zoom);
			zoomButton.setAlpha(255);
			if (mcdpFlag) {
				showHighLow = false;
				prefs = getActivity().getSharedPreferences("tabfragment", 0);
				prefs.edit().putBoolean("show_high_low_flag", showHighLow).commit();
				zoomButton.setEnabled(showHighLow);
				zoomButton.setAlpha(100);
			}
		} else if (position != 1 && position != 2 && position != 4) {
			if (position == 5) {
				if (buttonsHighlighted) {
					compareButton.setSelected(true);
				} else if(!buttonsHighlighted){
					compareButton.setSelected(false);
				} 
			} else if (position == 6) {
				if (!avlFlag) {
					avlButton.setSelected(true);
					avlFlag = true;
					prefs = getActivity().getSharedPreferences("tabfragment", 0);
					prefs.edit().putBoolean("AVL_flag", avlFlag).commit();
				} else if (avlFlag) {
					avlButton.setSelected(false);
					avlFlag = false;
					prefs = getActivity().getSharedPreferences("tabfragment", 0);
					prefs.edit().putBoolean("AVL_flag", avlFlag).commit();
				}
			}
		}
	}

	/**
	 * Clears both selections, then selects by position: 2 picks zoom and 3 picks cdp when
	 * chartSwitchFlag is set; 4 picks zoom when mzoomFlag is set, otherwise cdp when mcdpFlag is
	 * set, which also dims the zoom button.
	 */
	public void updateZoomButtons(int position) {
		zoomButton.setSelected(false);
		cdpButton.setSelected(false);
		if (position == 2) {
			if (chartSwitchFlag) {
				zoomButton.setSelected(true);
			} 
		} else if (position == 3) {
			if (chartSwitchFlag) {
				cdpButton.setSelected(true);
			} 
		} else if (position == 4) {
			if (mzoomFlag) {
				zoomButton.setSelected(true);
				cdpButton.setSelected(false);
			} else if (mcdpFlag) {
				cdpButton.setSelected(true);
				zoomButton.setAlpha(100);
			}
		}
	}

}
