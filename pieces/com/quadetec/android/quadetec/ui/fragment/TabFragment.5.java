/*
 * A Fragment that drives the stock detail screen: it decides which chart or data page is shown for
 * the current stock, and it keeps the header labels and status icon up to date. Its tab position,
 * chart period, bar count and display flags are public static fields, so every instance and other
 * classes share one copy. switchStock reads mainTab and subTab, requests a screen orientation and
 * resets the button rows. It then shows a chart, or a page fragment that it creates on first use
 * and reuses after that. Saved-trendline flags are kept in the "tachart" preferences under a key
 * made from the stock id and the current period.
 */
package com.quadetec.android.quadetec.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.equationscreener.TrackManager;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.chart.ChartState;
import com.quadetec.android.quadetec.ui.fundamental.CompanyFragment;
import com.quadetec.android.quadetec.ui.fundamental.DividendFragment;
import com.quadetec.android.quadetec.ui.fundamental.DividendUsFragment;
import com.quadetec.android.quadetec.ui.fundamental.EpsFragment;
import com.quadetec.android.quadetec.ui.fundamental.FinanceFragment;
import com.quadetec.android.quadetec.ui.fundamental.FundamentalBroker;
import com.quadetec.android.quadetec.ui.fundamental.FundamentalFragment;
import com.quadetec.android.quadetec.ui.fundamental.FundamentalMainPlusFragment;
import com.quadetec.android.quadetec.ui.fundamental.FundamentalMainPriceFragment;
import com.quadetec.android.quadetec.ui.fundamental.FundamentalRevenueFragment;
import com.quadetec.android.quadetec.ui.fundamental.InventoryFragment;
import com.quadetec.android.quadetec.ui.fundamental.LoanFragment;
import com.quadetec.android.quadetec.ui.fundamental.MainAnalysisFragment;
import com.quadetec.android.quadetec.ui.fundamental.ThreeMainFragment;
import com.quadetec.android.quadetec.ui.ta.TaChartFragment;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.Q98HalfImageButton;
import com.quadetec.android.q98.AppResources;
import java.util.Calendar;

public class TabFragment extends Fragment {

    public static int currentIndex;
    public static int currentIndexType;
    public static boolean buttonsHighlighted;
    public static int scrollStep;
    /**
     * Shared chart period. The trendline flag key uses its name, and switchStock replaces it from
     * stored preferences or sets it to DAILY.
     */
    public static QuoteCache.Period period = QuoteCache.Period.DAILY;
	public static int mainTab = 0;
	public static int subTab = 0;
    public static boolean chartMode = true;
    public static boolean futureMode = false;
    /**
     * Set to 3 when the broker page is shown and to 9 on the ninth bargain sub-tab.
     */
    private static int barginSubIndex = 0;
    public static boolean chartFullScreen = false;
    public static boolean forceLandscape = false;
    public static boolean useSecondaryPeriod = false;
    public static boolean blockFlagA = false;
    public static boolean blockFlagB = false;
    /**
     * Used only when neither chartFullScreen nor forceLandscape is set: true asks for portrait,
     * false leaves the orientation unspecified.
     */
    public static boolean portraitPreferred = false;
    /**
     * Holds the last currentAccount.getExchange() value seen on the broker page. When that value
     * changes, the FundamentalBroker totals are cleared.
     */
    private static String lastStockId = "";
	/**
	 * Number of bars the chart fits into the plot width. fitBarCount changes it in steps of about
	 * a tenth and clamps it so bars stay at least 6 units wide.
	 */
	public static int barCount = 60;

    Q98HalfImageButton btnHalfA;
    Q98HalfImageButton btnHalfB;
	Button cdpButton;
	public Button avlButton;
	MainButton chartToolButton;
	Fragment basicFragment;
	ImageView delayClose;
    public RelativeLayout codeLayout;
    public RelativeLayout codeLayoutTrend;
	TextView stockName;
	TextView stockId;
	TextView stockNameTrendLine;
	TextView stockIdTrendLine;
	TextView stockTitle;
	Fragment revenueFragment;
	CommodityRepository stockInfo;
	TaChartFragment taChartFragment;
	Fragment exFragment;
	Fragment dividendFragment;
	private MainButton leftToolButton;
	private MainButton mainButton;
	Fragment epsFragment;
	Fragment dividendFragment2;
	Fragment bargainFragment;
	Fragment financingFragment;
	Fragment threeMainFragment;
	Fragment brokerFragment;
	Fragment specialFragment5;
	Fragment bullBearFragment;
	Fragment specialFragment4;
	Fragment extraFragment;
	Fragment auxFragment;
	MainButton quoteButton;
	MainButton trendButton;
	FontFitTextView titleText;
	FontFitTextView subtitleText;
	/**
	 * Filled by loadCurrentStock from PortfolioManager.cacheBySymbol. It is null when the default
	 * item has no cache entry.
	 */
	PortfolioEntry currentAccount = null;
	/**
	 * Set just before onWarrantCheck: true when the warrant check comes from the fundamental tab,
	 * false when it comes from the bargain tab.
	 */
	boolean fromBasicPage = false;
	/**
	 * Cached so that orientation requests and view lookups can run later. Every use checks it for
	 * null, and showStockInfo fetches it again when it is null.
	 */
	public Activity hostActivity = null;
	/**
	 * While false on a trend product, switchStock highlights the trend button instead of the quote
	 * button. switchStock sets it back to false on every call.
	 */
	private boolean commoditySelectorRequested = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The activity is only reliably available from this point on, so it is stored here for
		// switchStock and showStockInfo.
		hostActivity = getActivity();
	}

    /**
     * Writes nothing when the app context or period is null. The flag belongs to one stock and one
     * period, so the same stock under DAILY and under another period keeps separate values.
     */
    public void setTrendlineSaved(String stockId, boolean hasTrendline) {
        if (Quadetec.appContext() == null || period == null) {
            return;
        }

        // Mode 0 is the private mode. The file name must match the one hasSavedTrendline reads.
        SharedPreferences sp = Quadetec.appContext().getSharedPreferences("tachart", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("HAS_SAVE_TRENDLINE" + stockId + period.name(), hasTrendline);
        // commit writes to storage synchronously before returning. Its success result is ignored.
        editor.commit();
    }

    /**
     * Reads the flag for the current static period, so after period changes the same stock id
     * reads a different key. Returns false when the context or period is null, or when no flag was
     * ever written.
     */
    public boolean hasSavedTrendline(String stockId) {
        if (Quadetec.appContext() == null || period == null) {
            return false;
        }

        SharedPreferences sp = Quadetec.appContext().getSharedPreferences("tachart", 0);
        boolean hasTrendline = sp.getBoolean("HAS_SAVE_TRENDLINE" + stockId + period.name(), false);
        return hasTrendline;
    }

    /**
     * The chart fragment's tool button is touched only if it exists. chartToolButton has no null
     * check and must be set before this is called. Disabling also hides the button with GONE,
     * which gives up its layout space.
     */
    public void setChartButtonsEnabled(boolean enabled) {
        if (taChartFragment != null && taChartFragment.toolButton != null) {
            taChartFragment.toolButton.setEnabled(enabled);
        }
        chartToolButton.setEnabled(enabled);
        if (enabled) {
            chartToolButton.setVisibility(View.VISIBLE);
        } else {
            chartToolButton.setVisibility(View.GONE);
        }
    }

    /**
     * Changes barCount for a zoom step over a plot of the given area and sends the resulting bar
     * width to the chart fragment. Every path returns Size1. While the chart is being dragged it
     * returns at once and leaves barCount unchanged.
     */
    public TaChartFragment.TextSize fitBarCount(boolean enlarge, float area) {
        if (TaChartFragment.dragging) {
            return TaChartFragment.TextSize.Size1;
        }

        float sizeWidth = TaChartFragment.getSizeWidth();
        // The minimum bar width is 4 on trend products and 6 otherwise. The maximum count below is
        // 19 and 22 respectively.
        int minSize = Quadetec.isTrendProduct() ? 6 - 2 : 6;
        // The count is only stepped while the chart is not scrolled to its end. The minimum-width
        // clamp further down runs in both cases.
        if (TaChartFragment.atEnd == false) {
            int maxSize = (Quadetec.isTrendProduct() ? 22 - 3 : 22);
            // change the bar count in steps of a tenth while the bar width stays the same
            if (enlarge) {
                Log.e("jordan", "barCount" + barCount);
                // Each pass removes a tenth by integer division, for example 60 becomes 54 and 54
                // becomes 49. sizeWidth is not re-read, so another pass happens only while area /
                // barCount still equals it and the count is above the maximum. Above 19 a tenth is
                // always at least 1, so each pass lowers the count.
                if (barCount != 6) {
                    while ((sizeWidth == area / barCount)
                            && (barCount > maxSize)) {
                        barCount -= (barCount / 10);
                    }
                }
            } else {
                // Math.max(1, ...) keeps small counts growing: 5 becomes 6, while 60 becomes 66.
                // The loop stops once a bar would be no wider than minSize, or once the equality
                // with sizeWidth fails.
                if (!enlarge && sizeWidth > minSize) {
                    while ((sizeWidth == area / barCount)
                            && !(area / barCount <= minSize)) {
                        barCount += Math.max(1, barCount / 10);
                    }
                }
            }
        }

        // With float division, an area of 300 and 60 bars gives a width of 5. That is below 6, so
        // barCount becomes 300 / 6 = 50. The count is never allowed below 1. Trend products skip
        // this clamp.
        if ((area / barCount) < 6 && !Quadetec.isTrendProduct()) {
            float countipp = area / 6;
            barCount = (int) ((countipp > 1) ? countipp : 1);
        }

        TaChartFragment.TextSize report = TaChartFragment.TextSize.Size1;

        if (taChartFragment != null) {
            // The second value is the bar width and the third is that width minus 2. For area 300
            // and 50 bars these are 6 and 4.
            taChartFragment.applyTextSize(TaChartFragment.TextSize.Size1,
                    (area / barCount),
                    (area / barCount) - 2);
        }

        return report;
    }

    /**
     * Makes the portfolio default item the main index and loads its cache entry. Both
     * updateStatusIcon and showStockInfo depend on currentAccount being refreshed here.
     */
    private void loadCurrentStock() {
        String id = PortfolioManager.getDefaultItem();
        PortfolioManager.setMainIndex(id);

        currentAccount = PortfolioManager.cacheBySymbol.get(id);
    }

    /**
     * Static setters for the tab position. switchStock reads these values, and some of its
     * branches write subTab back, for example to 0.
     */
    public static void setMainTab(int mainTab) {
        TabFragment.mainTab = mainTab;
    }

    public static void setSubTab(int subTab) {
        TabFragment.subTab = subTab;
    }

    /**
     * Sets the status icon next to the stock name from the current account's realtime state. If no
     * account is cached, the icon keeps whatever state it had.
     */
    private void updateStatusIcon() {
        loadCurrentStock();

        if (currentAccount == null) {
            return ;
        }

        // Keys starting with "^" are excluded here and in the Taiwan check. A trial state on any
        // other key takes priority over every other icon.
        if (currentAccount.realtime.isTrial() && !currentAccount.getKey().startsWith("^")) {
            delayClose.setVisibility(View.VISIBLE);
            delayClose.setBackgroundResource(AppResources.DrawableRes.q98_trial_icon);
            return;
        }

        if (Quadetec.isTaiwanMarket()
                && !currentAccount.getKey().startsWith("^")) {
            ChartState state = new ChartState();
            state.selectSymbol(currentAccount.getKey());

            // The session bounds are multiplied by 60 and compared with the current time in
            // seconds since midnight. 09:15:30 gives (9 * 60 + 15) * 60 + 30 = 33330.
            int start = state.getFirstIndex() * 60;
            int end = state.getLastIndex() * 60;
            Calendar calendar = Calendar.getInstance();
            int realTime = calendar.get(Calendar.HOUR_OF_DAY) * 60;
            realTime += calendar.get(Calendar.MINUTE);
            realTime *= 60;
            realTime += calendar.get(Calendar.SECOND);
            // leave the icon as it is shortly before the session start and end
            if ((realTime >= start - 1800 && realTime <= start) || (realTime >= end - 60 * 5 && realTime <= end)) {
                return;
            }
        }

        // If either block flag is set, the icon is hidden whatever the realtime state is.
        if (!blockFlagA && !blockFlagB) {
            // The checks run in a fixed priority order and the first match wins: delayed or
            // closed, then forbidden, suspended, suspension direction 1, suspension direction 2,
            // then day trade.
            if (currentAccount.realtime.isDelayed()
                    || currentAccount.realtime.isClosed()) {
                delayClose.setVisibility(View.VISIBLE);
                delayClose
                        .setBackgroundResource(AppResources.DrawableRes.q98_delay_close_icon);
            } else if (currentAccount.realtime.isForbidden()) {
                delayClose.setVisibility(View.VISIBLE);
                delayClose
                        .setBackgroundResource(AppResources.DrawableRes.q98_forbidden_icon);
            } else if (currentAccount.realtime.isSuspended()) {
                delayClose.setVisibility(View.VISIBLE);
                delayClose
                        .setBackgroundResource(AppResources.DrawableRes.q98_suspend_icon);
            } else if (currentAccount.realtime.getSuspendDirection() == 1) {
                delayClose.setVisibility(View.VISIBLE);
                delayClose
                        .setBackgroundResource(AppResources.DrawableRes.q98_suspend_rise_icon);
            } else if (currentAccount.realtime.getSuspendDirection() == 2) {
                delayClose.setVisibility(View.VISIBLE);
                delayClose
                        .setBackgroundResource(AppResources.DrawableRes.q98_suspend_fall_icon);
            } else if (currentAccount.realtime.isDayTrade()) {
                delayClose.setVisibility(View.VISIBLE);
                delayClose
                        .setBackgroundResource(AppResources.DrawableRes.q98_day_trade_icon);
            } else {
                delayClose.setVisibility(View.GONE);
            }
        } else {
            delayClose.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the activity's header labels, in both the normal and trend-line variants, with the
     * stock name and code, then refreshes the status icon. It returns without doing anything if no
     * activity can be found. stockTitle, codeLayout and codeLayoutTrend are used without null
     * checks, so they must already be assigned.
     */
    public void showStockInfo(String stockName, String stockSymbol) {
        if (hostActivity == null) {
            hostActivity = getActivity();
            if (hostActivity == null) {
                return;
            }
        }

        // The views are looked up in the activity, not in this fragment's own view, on every call.
        this.stockName = (TextView) hostActivity.findViewById(AppResources.IdRes.stock_name);
        this.stockId = (TextView) hostActivity.findViewById(AppResources.IdRes.stock_id);
        stockNameTrendLine = (TextView) hostActivity.findViewById(AppResources.IdRes.stock_name_trend_line);
        stockIdTrendLine = (TextView) hostActivity.findViewById(AppResources.IdRes.stock_id_trend_line);


        // The lookup result is dereferenced below without a check, so the symbol must exist in the
        // repository cache.
        stockInfo = CommodityRepository.cache.lookup(stockSymbol);

        loadCurrentStock();

        updateStatusIcon();

        this.stockName.setText(stockName);
        this.stockNameTrendLine.setText(stockName);
        stockTitle.setText(stockName);

        // getResources needs the fragment to be attached. While it is detached the names are set
        // but keep their previous text size.
        if(isAdded()){
            if (stockInfo.getCode().equals("US")) {
                this.stockName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(
                                AppResources.DimenRes.stock_usname_textsize));
                this.stockNameTrendLine.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(
                                AppResources.DimenRes.stock_usname_textsize));
                stockTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(
                                AppResources.DimenRes.stock_usname_textsize));
            } else {
                this.stockName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(
                                AppResources.DimenRes.stock_name_textsize));
                this.stockNameTrendLine.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(
                                AppResources.DimenRes.stock_name_textsize));
                stockTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.stock_name_textsize));
            }
        }

        // Index, market index and future symbols hide the code row. Every other type shows the
        // code: the part of the symbol before its last colon. That code is also added to the title
        // in parentheses.
        if (stockInfo.getMarket() == SystemUtils.SecurityType.Index
                || stockInfo.getMarket() == SystemUtils.SecurityType.MarketIndex
                || stockInfo.getMarket() == SystemUtils.SecurityType.Future) {

            this.stockId.setVisibility(View.GONE);
            codeLayout.setVisibility(View.GONE);
            stockIdTrendLine.setVisibility(View.GONE);
            codeLayoutTrend.setVisibility(View.GONE);

        } else {
            String title = SystemUtils.beforeLastColon(stockSymbol);
            this.stockId.setText(title);

            stockTitle.setText(stockName + " (" + title + ")");

            this.stockId.setVisibility(View.VISIBLE);
            codeLayout.setVisibility(View.VISIBLE);
            stockIdTrendLine.setText(title);
            stockIdTrendLine.setVisibility(View.VISIBLE);
            codeLayoutTrend.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * Switches the screen to the stock given and then rebuilds the view for the current mainTab
	 * and subTab. Button rows are reset to index 0 before the tab-specific code selects its own
	 * entries.
	 */
	public void switchStock(String stockName, String stockSymbol) {

		stockInfo = CommodityRepository.cache.lookup(stockSymbol);
		showStockInfo(stockName, stockSymbol);
		// The trend button is chosen only on trend products when no commodity selector was
		// requested. In every other case the quote button is selected.
		if (Quadetec.isTrendProduct() && !commoditySelectorRequested) {
			trendButton.setSelected(true);
		} else {
			quoteButton.setSelected(true);
		}
		// Becomes true when a page fragment already exists, and is passed to showFragment so the
		// existing instance is reused.
		boolean exist = false;
		commoditySelectorRequested = false;

		selectPeriodButton(0);
		showPeriodRow(0);
		selectViewButton(0);

		// futureMode is only ever set to true here. A non-future stock leaves its previous value
		// untouched.
		if (stockInfo.getMarket() == SystemUtils.SecurityType.Future) {
			futureMode = true;
		}

		switch (mainTab) {
			// Quote tab. It is always shown in portrait, and chartMode is turned on.
			case 0:
				switch (subTab) {
					case 0:
						if (hostActivity != null) {
							hostActivity
									.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						}
						chartMode = true;
						quoteButton.setSelected(true);
						if (Quadetec.isTrendProduct()) {
							leftToolButton.setVisibility(View.VISIBLE);
							mainButton.setVisibility(View.VISIBLE);
							btnHalfA.setVisibility(View.VISIBLE);
							// Highlighted buttons show the first half-button fully opaque and show
							// the second half-button. Otherwise the first is dimmed to alpha 150
							// and the second is hidden.
							if (buttonsHighlighted) {
								btnHalfA.setAlpha(255);
								btnHalfB.setVisibility(View.VISIBLE);
							} else {
								btnHalfA.setAlpha(150);
								btnHalfB.setVisibility(View.GONE);
							}

							cdpButton.setVisibility(View.VISIBLE);
							avlButton.setVisibility(View.VISIBLE);

						}
						selectViewButton(0);
						updateCompareButtons(0);
						toggleCompareMode(5);
						updateCompareButtons(21);
						updateCompareButtons(31);
						updateZoomButtons(4);
						showTrendlineFragment();
						break;

					default:
						break;
				}
				break;

			case 1:
				switch (subTab) {
					case 0:
						if (hostActivity != null) {
							// Full-screen or forced-landscape charts request landscape. Otherwise
							// the choice falls to portraitPreferred: portrait, or unspecified so
							// the system picks.
							if (chartFullScreen || forceLandscape) {
								hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							} else {
								if (portraitPreferred) {
									hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
								} else {
									hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
								}
							}
						}
						selectPeriodButton(1);
						showPeriodRow(1);
						setChartTabSelected(0);
						// Outside full screen the period is the stored primary or secondary period
						// name. In full screen it is the stored period for the portfolio default
						// item. valueOf throws IllegalArgumentException if the stored name is not
						// a Period constant.
						if (!chartFullScreen) {
							if (useSecondaryPeriod) {
								period = QuoteCache.Period.valueOf(
										PreferenceStore.getInstance(hostActivity)
												.getSecondaryPeriodName());
							} else {
								period = QuoteCache.Period.valueOf(
										PreferenceStore.getInstance(hostActivity)
												.getPeriodName());
							}
							applyPeriod(period);
						} else {
							period = QuoteCache.Period.valueOf(
									PreferenceStore.getInstance(hostActivity)
											.getStockPeriodName(PortfolioManager
													.getDefaultItem()));
							applyPeriod(period);
						}
						showTaChartFragment();
						break;

					case 1:
						if (hostActivity != null) {
							hostActivity
									.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
						}
						selectPeriodButton(1);
						showPeriodRow(1);
						setChartTabSelected(0);
						// Chart sub-tab 1 always opens on the daily period, whatever the stored
						// preferences say.
						period = QuoteCache.Period.DAILY;
						applyPeriod(period);
						showTaChartFragment();
						break;

					case 2:
						if (hostActivity != null) {
							hostActivity
									.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
						}
						selectPeriodButton(1);
						showPeriodRow(1);
						setChartTabSelected(0);
						TaChartFragment.isVisible = true;
						period = QuoteCache.Period.DAILY;
						applyPeriod(period);
						showTaChartFragment();
						// Sub-tab 2 is a one-shot entry. subTab goes back to 0, so the next
						// switchStock takes the stored-preference path.
						subTab = 0;
						break;

					case 3:
						if (hostActivity != null) {
							hostActivity
									.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
						}
						selectPeriodButton(1);
						showPeriodRow(1);
						setChartTabSelected(0);
						TaChartFragment.isVisible = true;
						// Like sub-tab 2, except that the period comes from TrackManager. subTab
						// is reset to 0 in the same way.
						period = TrackManager.getSharedHandler();
						applyPeriod(period);
						showTaChartFragment();
						subTab = 0;
						break;

					case 4:
						if (hostActivity != null) {
							hostActivity
									.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						}
						// Sub-tab 4 locks portrait and selects chart tab 4. It neither changes the
						// period nor shows the chart fragment.
						selectPeriodButton(1);
						showPeriodRow(1);
						setChartTabSelected(4);
						break;

					case 5:

						if (hostActivity != null) {
							hostActivity
									.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
						}
						selectPeriodButton(1);
						showPeriodRow(1);
						setChartTabSelected(0);
						// Always uses the primary stored period, without checking
						// useSecondaryPeriod or chartFullScreen.
						period = QuoteCache.Period.valueOf(
								PreferenceStore.getInstance(hostActivity)
										.getPeriodName());
						applyPeriod(period);
						showTaChartFragment();
						break;

					default:
						break;
				}
				break;
			case 2: // Fundamental
				if (hostActivity != null) {
					hostActivity
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				selectPeriodButton(2);
				showPeriodRow(2);
				setSummaryTabSelected(0);

				// Warrants only have the basic page on this tab, so any sub-tab is forced to 0.
				if (stockInfo.getMarket() == SystemUtils.SecurityType.Warrant) {
					subTab = 0;
				}
				switch (subTab) {
					case 0:
						if (stockInfo.getMarket() == SystemUtils.SecurityType.Warrant) {
							fromBasicPage = true;
							onWarrantCheck();
						} else {
							setDetailTabSelected(0);
							// currentIndex 0 marks the fundamental tab, and currentIndexType
							// records which page of it is shown.
							currentIndex = 0;
							currentIndexType = 0;
							// Each page fragment is created the first time it is needed and kept
							// in its field. Later switches reuse it with exist set to true. All
							// pages on this tab share the "basicFragment" tag.
							if (basicFragment == null) {
								basicFragment = new CompanyFragment();
							} else {
								exist = true;
							}
							showFragment(basicFragment, "basicFragment", exist);
						}

						break;

					case 1:
						setDetailTabSelected(1);
						currentIndex = 0;
						currentIndexType = 1;
						if (revenueFragment == null) {
							revenueFragment = new FundamentalRevenueFragment();
						} else {
							exist = true;
						}
						showFragment(revenueFragment, "basicFragment", exist);
						break;

					case 2:
						setDetailTabSelected(2);
						currentIndex = 0;
						currentIndexType = 2;
						if (exFragment == null) {
							exFragment = new DividendFragment();
						} else {
							exist = true;
						}
						showFragment(exFragment, "basicFragment", exist);
						break;

					case 3:
						setDetailTabSelected(3);
						currentIndex = 0;
						currentIndexType = 3;
						if (dividendFragment == null) {
							dividendFragment = new EpsFragment();
						} else {
							exist = true;
						}
						showFragment(dividendFragment, "basicFragment", exist);
						break;

					case 4:
						setDetailTabSelected(4);
						currentIndex = 0;
						currentIndexType = 4;
						if (epsFragment == null) {
							epsFragment = new FinanceFragment();
						} else {
							exist = true;
						}
						showFragment(epsFragment, "basicFragment", exist);
						break;

					case 5:
						setDetailTabSelected(5);
						currentIndex = 0;
						currentIndexType = 5;
						if (dividendFragment2 == null) {
							dividendFragment2 = new DividendUsFragment();
						} else {
							exist = true;
						}
						showFragment(dividendFragment2, "basicFragment", exist);
						break;

					default:
						break;

				}
				break;

			case 3:// Bargin

				if (hostActivity != null) {
					hostActivity
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				selectPeriodButton(3);
				showPeriodRow(3);

				// For non-warrants the account data is refreshed, and sub-tab 6 falls back to 0
				// except on trend products. For warrants, sub-tabs other than 3 and 6 fall back to
				// 0 unless the product is a trend product, which keeps any sub-tab.
				if (stockInfo.getMarket() != SystemUtils.SecurityType.Warrant) {
					setDetailTabSelected(0);
					updateForSymbol(currentAccount);
					if (!Quadetec.isTrendProduct() && subTab == 6) {
						subTab = 0;
					}
				} else {
					if (stockInfo.getMarket() == SystemUtils.SecurityType.Warrant && (subTab != 3 && subTab != 6 && !Quadetec.isTrendProduct())) {
						subTab = 0;
					}
				}

				switch (subTab) {

					case 0:
						if (stockInfo.getMarket() == SystemUtils.SecurityType.Warrant) {
							fromBasicPage = false;
							setDetailTabSelected(0);
							onWarrantCheck();
						} else {
							setSummaryTabSelected(0);
							// On this tab currentIndex is 1, and pages share the "barginFragment"
							// tag.
							currentIndex = 1;
							currentIndexType = 0;
							if (bargainFragment == null) {
								bargainFragment = new InventoryFragment();
							} else {
								exist = true;
							}
							showFragment(bargainFragment, "barginFragment",
									exist);
						}
						break;

					case 1:
						setSummaryTabSelected(1);
						currentIndex = 1;
						currentIndexType = 1;
						if (financingFragment == null) {
							financingFragment = new LoanFragment();
						} else {
							exist = true;
						}
						showFragment(financingFragment, "barginFragment",
								exist);
						break;

					case 2:
						setSummaryTabSelected(2);
						currentIndex = 1;
						currentIndexType = 2;
						if (threeMainFragment == null) {
							threeMainFragment = new ThreeMainFragment();
						} else {
							exist = true;
						}
						showFragment(threeMainFragment, "barginFragment", exist);
						break;

					case 3:
						if (stockInfo.getMarket() == SystemUtils.SecurityType.Warrant) {
							setDetailTabSelected(2);
						} else {
							setSummaryTabSelected(3);
						}
						if (Quadetec.isTrendProduct()) {
							// Clears the broker totals when the exchange value differs from the
							// one recorded last time, so figures from another stock are not
							// carried over.
							if (currentAccount != null && !lastStockId.equals(currentAccount.getExchange())) {
								FundamentalBroker.lastMainPrice = 0;
								FundamentalBroker.buyAmount = 0;
								FundamentalBroker.sellAmount = 0;
								lastStockId = currentAccount.getExchange();
							}
							// On trend products scrollStep picks the page: 5 and 8 each select
							// their own fragment, and any other value selects the broker page. The
							// fragment is first looked up by tag in the fragment manager, and a
							// new one is made only when none is found.
							if (scrollStep == 5) {
								currentIndex = 1;
								scrollStep = 5;
								mainTab = 3;
								subTab = 3;
								barginSubIndex = 3;

								specialFragment5 = getFragmentManager().findFragmentByTag(
										"specialFragment5");
								if (specialFragment5 == null) {
									specialFragment5 = new FundamentalMainPlusFragment();
								} else {
									exist = true;
								}
								((FundamentalMainPlusFragment) specialFragment5).reloadBrokerBranch();
								showFragment(specialFragment5, "barginFragment", exist );
							} else if (scrollStep == 8) {
								currentIndex = 1;
								scrollStep = 8;
								mainTab = 3;
								subTab = 3;
								barginSubIndex = 3;

								specialFragment4 = getFragmentManager().findFragmentByTag(
										"specialFragment4");
								if (specialFragment4 == null) {
									specialFragment4 = new FundamentalMainPriceFragment();
								} else {
									exist = true;
								}
								((FundamentalMainPriceFragment) specialFragment4).refreshPrice();
								showFragment(specialFragment4, "barginFragment", exist );

							} else {
								currentIndex = 1;
								currentIndexType = 3;
								mainTab = 3;
								subTab = 3;
								barginSubIndex = 3;

								brokerFragment = getFragmentManager().findFragmentByTag(
										"specialFragment3");
								if (brokerFragment == null) {
									brokerFragment = new FundamentalFragment();
								} else {
									exist = true;
								}
								((FundamentalFragment) brokerFragment).refreshBroker();
								showFragment(brokerFragment, "barginFragment", exist );
							}
						} else {
							currentIndex = 1;
							currentIndexType = 3;
							barginSubIndex = 3;
							subTab = 3;

							if (brokerFragment == null) {
								brokerFragment = new FundamentalFragment();
							} else {
								exist = true;
							}
							((FundamentalFragment) brokerFragment).refreshBroker();
							showFragment(brokerFragment, "barginFragment", exist );
						}
						break;

					// Sub-tabs 4, 5, 7, 8 and 9 only select a summary tab and set the index
					// values. No page fragment is shown for them here.
					case 4:
						setSummaryTabSelected(4);
						currentIndex = 1;
						currentIndexType = 5;
						break;

					case 5:
						setSummaryTabSelected(4);
						currentIndex = 1;
						currentIndexType = 4;
						break;

					case 6:
						// Only warrants on non-trend products reach the else branch, because for
						// non-warrants the code above resets sub-tab 6 to 0.
						if (Quadetec.isTrendProduct()) {
							setSummaryTabSelected(7);
							currentIndex = 1;
							currentIndexType = 5;
							if (bullBearFragment == null) {
								bullBearFragment = new MainAnalysisFragment();
							} else {
								exist = true;
							}
							((MainAnalysisFragment) bullBearFragment).refreshPages();
							showFragment(bullBearFragment, "barginFragment", exist);
						} else {
							setDetailTabSelected(1);
							showBarginDetail();
						}

						break;

					case 7:
						setSummaryTabSelected(4);
						currentIndex = 1;
						currentIndexType = 6;
						break;

					case 8:
						setSummaryTabSelected(5);
						currentIndex = 1;
						currentIndexType = 7;
						break;

					case 9:
						setSummaryTabSelected(6);
						currentIndex = 1;
						currentIndexType = 8;
						barginSubIndex = 9;
						break;

					default:
						break;

				}
				break;
			case 4:
				// Tab 4 is always portrait. Sub-tabs 0 and 1 run the same steps, and any other
				// sub-tab only changes the orientation.
				if (hostActivity != null) {
					hostActivity
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				switch (subTab) {
					case 0:
						selectPeriodButton(4);
						showPeriodRow(4);
						setSingleTabSelected(0);
						updateTabIndexes();

						break;

					case 1:
						selectPeriodButton(4);
						showPeriodRow(4);
						setSingleTabSelected(0);
						updateTabIndexes();
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}
}
