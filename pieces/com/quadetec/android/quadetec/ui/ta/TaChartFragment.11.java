/*
 * Backs a technical-analysis chart screen. It keeps two parallel sets of period buttons in step
 * with the static TabFragment.period, and it stores a favourite flag plus the last close and date
 * per symbol in PreferenceStore. It also rebuilds a strip of indicator icons from selected ids,
 * shows loading dialogs that close themselves after a timeout, and uses timer tasks that post
 * refresh and redraw work to the UI thread. setChartPeriod writes the period and then reloads the
 * chart. refreshChartButtons only reads the shared static state, so it can be called again at any
 * time to resync the views.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.app.Activity;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ScreenFragment;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.equationscreener.CandlestickData;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.trend.TrendCriteria;
import com.quadetec.android.quadetec.data.trend.TrendDatabase;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.chart.Chart;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.trend.DIYTrendView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.Q98ImageButton;
import com.quadetec.android.quadetec.ui.util.ResponsiveProgressDialog;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.quadetec.ui.watchlist.WatchlistView;
import com.quadetec.android.q98.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class TaChartFragment extends ScreenFragment {

    /**
     * Width and height pairs for text sizing. The constructor and setSize apply the same rule.
     * Outside the trend product, width is raised to at least 6 and height to at least 4; for
     * example, SMALLEST(4, 2) ends up as 6 by 4 while LARGE(24, 18) is unchanged. In the trend
     * product the raw values are kept, so SMALLEST stays 4 by 2.
     */
    public enum TextSize {
        LARGEST(40, 30),
        LARGE(24, 18),
        MEDIUM(14, 10),
        SMALL(8, 6),
        SMALLEST(4, 2),
        Size1(6, 4);

        private float width;
        private float height;

        TextSize(float width, float height) {
            // The clamp runs first and is then overwritten in the trend product. A value exactly
            // at the floor, such as width 6, gives 6 on either path.
            this.width = width > 6f ? width : 6f;
            this.height = height > 4f ? height : 4f;
            if (Quadetec.isTrendProduct()) {
                this.width = width;
                this.height = height;
            }
        }

        /**
         * Enum constants are single shared instances, so this changes the size for every user of
         * the constant. If either argument is zero or negative, the call is ignored: setSize(0,
         * 10) leaves both fields unchanged. setSize(3, 10) gives 6 by 10 outside the trend product
         * and 3 by 10 inside it.
         */
        public void setSize(float width, float height) {
            if (width <= 0 || height <= 0) {
                return;
            }
            this.width = width > 6f ? width : 6f;
            this.height = height > 4f ? height : 4f;
            if (Quadetec.isTrendProduct()) {
                this.width = width;
                this.height = height;
            }
        }
    }

    /**
     * A static field, so the chosen line type is shared by all instances and persists across
     * fragment re-creation within the process.
     */
    public static trendlinechart.TrendLineType lineType  = trendlinechart.TrendLineType.Trend_Line;

    /**
     * Each dialog has its own field and its own showing check, so one loading dialog being open
     * does not stop the other two from appearing.
     */
    private ResponsiveProgressDialog dialog;
    private ResponsiveProgressDialog dialog2;
    private ResponsiveProgressDialog dialog3;

    public SubChart subChart1;
    public SubChart subChart2;
    public ChartScrollView chartScroll;

    public LinearLayout addPortfolioLayoutLand;
    public TextView infoText;
    TextView titleText2;
    public MainValueView mainValueView;
    Q98ImageButton buttonA;
    Q98ImageButton buttonB;
    Q98ImageButton buttonF;

    /**
     * The plain and the "2" button sets are always updated together, with the same selection and
     * label. A change to one set's handling needs the same change in the other.
     */
    MainButton dailyButton;
    MainButton weeklyButton;
    MainButton monthlyButton;
    MainButton sixtyminuteButton;
    MainButton dailyButton2;
    MainButton weeklyButton2;
    MainButton monthlyButton2;
    public MainButton sixtyminuteButton2;

    TabFragment tabFragment;
    /**
     * Supplies the security type that decides what a one-minute request maps to, and the name or
     * exchange used as the screen title.
     */
    CommodityRepository marketInfo;
    final String title;
    String[] labels;

    Activity hostActivity;
    TextView headerLabel;
    TextView legendText;

    private LinearLayout indicatorContainer;
    /**
     * Indicator ids held as decimal strings. Each one is parsed with Integer.parseInt, so a
     * non-numeric entry throws. In the trend product, rebuildIndicatorViews may also remove
     * entries from this list.
     */
    private List<String> selectedIds;
    /**
     * Must be set before refreshFavoriteState runs, because that method reads its symbol directly.
     */
    private PortfolioEntry currentStock;

    ImageButton deleteButton;
    ImageButton backButton2;
    ImageButton favoriteButton;
    ImageButton clearButton;

    /**
     * TimerTask runs on the timer's background thread, so the work is handed to runOnUi instead of
     * touching views here. The identity check makes earlier scheduled tasks harmless once a newer
     * one is stored in pendingTask.
     */
    private class RefreshTask extends TimerTask {
        @Override
        public void run() {
            // Only the most recently scheduled task may post its work
            if (TaChartFragment.this.pendingTask == this) {
                TaChartFragment.this.runOnUi(TaChartFragment.this.refreshRunnable);
            }
        }
    }

    /**
     * Unlike RefreshTask, this task is gated by the pendingRedraw flag and not by identity. Every
     * redraw task that fires while the flag is true posts redrawRunnable.
     */
    private class RedrawTask extends TimerTask {
        @Override
        public void run() {
            if (TaChartFragment.this.pendingRedraw) {
                TaChartFragment.this.runOnUi(TaChartFragment.this.redrawRunnable);
            }
        }
    }

    /**
     * Rebuilds the indicator icons from the selected ids and returns the ids joined by commas.
     */
    private String rebuildIndicatorViews() {
        String result = "";
        // The container is cleared in each branch before views are added, so calling this again
        // does not duplicate icons.
        if (Quadetec.isTrendProduct()) {
            indicatorContainer.removeAllViews();
            for (int k = 0; k < selectedIds.size(); k++) {
                int value = Integer.parseInt(selectedIds.get(k));
                // Ids below 190 are built-in trend icons chosen by value % 100. An id below 100 is
                // labelled with the short period and an id of 100 or more with the long period.
                // For example, "7" gives icon 7 labelled shortPeriod, and "105" gives icon 5
                // labelled longPeriod.
                if (value < 190) {
                    ImageView imageView = new ImageView(hostActivity);
                    imageView.setImageDrawable(TrendDatabase.getTrendIcon(Quadetec.appContext(),
                            value % 100,
                            0));

                    TextView size = new TextView(hostActivity);
                    // The label is half the header text size. Math.round is applied before
                    // halving, so a dimension of 31.4 px gives 31, then 15.5 px.
                    size.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            Math.round(getResources()
                                    .getDimension(R.dimen.quadetec_left_header_text_size))
                                    * 0.5f);

                    if (value < 100) {
                        size.setText(Integer.toString(TrendCriteria.shortPeriod));
                    } else {
                        size.setText(Integer.toString(TrendCriteria.longPeriod));
                    }

                    View view = wrapWithLabel(imageView,
                            Math.round(getResources().getDimension(
                                    R.dimen.tachart_note_linear_height)),
                            size, true);
                    indicatorContainer.addView(view);
                } else {
                    // Ids of 190 and above read DIY settings at slot value % 100; for example,
                    // "192" reads slot 92.
                    TrendDatabase.TrendSettings s = TrendDatabase.getDiySettings(
                            value % 100, 0);
                    if (s.isEmpty()) {
                        // An empty DIY slot is dropped from selectedIds itself. k is then stepped
                        // back because the next id has shifted into index k and would otherwise be
                        // skipped. The dropped id is also missing from the returned string.
                        selectedIds.remove(k);
                        k--;
                    } else {
                        DIYTrendView diyView = new DIYTrendView(hostActivity);
                        diyView.setPattern(s.getPattern(), 100);
                        diyView.setIsIcon(true);
                        diyView.setReasonPattern(true);
                        diyView.setBackgroundResource(R.drawable.trend_bg);

                        TextView size = new TextView(hostActivity);
                        size.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                Math.round(getResources()
                                        .getDimension(R.dimen.quadetec_left_header_text_size))
                                        * 0.5f);
                        size.setText(s.getLabel() + "");

                        View view = wrapWithLabel(diyView,
                                Math.round(getResources().getDimension(
                                        R.dimen.tachart_note_linear_height)),
                                size, true);
                        indicatorContainer.addView(view);
                    }
                }
            }

            // The ids are joined with commas and no trailing comma, so ["3", "105"] gives "3,105".
            // An empty list leaves the result as "".
            for (int i = 0; i < selectedIds.size(); i++) {
                if (i != selectedIds.size() - 1) {
                    result += selectedIds.get(i) + ",";
                } else {
                    result += selectedIds.get(i);
                }
            }
        } else if (Quadetec.isTimingProduct()) {
            indicatorContainer.removeAllViews();
            for (int k = 0; k < selectedIds.size(); k++) {
                // In this branch ids are 1-based, so 1 is subtracted. Values below 24 are type-0
                // candlesticks with group value / 12 and index value % 12. Values 24 to 47 are
                // type 1 with group value / 36. For example, id "30" gives value 29, then type 1,
                // group 0, index 5. Id "40" gives value 39, then group 1, index 3.
                int value = Integer.parseInt(selectedIds.get(k)) - 1;
                View view;
                if (value < 48) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            (int) getResources().getDimension(R.dimen.tachart_note_linear_height),
                            (int) getResources().getDimension(R.dimen.tachart_note_linear_height));
                    if (value < 24) {
                        view = CandlestickData.createView(hostActivity,
                                0, value / 12, value % 12, 7);
                    } else {
                        view = CandlestickData.createView(hostActivity,
                                1, value / 36, value % 12, 7);
                    }
                    view.setLayoutParams(params);
                } else if (value < 60) {
                    // Values 48 to 59 use trend icon (value - 48) % 6. For example, id "56" gives
                    // value 55, which is icon 1 with the "44" label.
                    ImageView imageView = new ImageView(hostActivity);
                    imageView.setImageDrawable(TrendDatabase.getTrendIcon(Quadetec.appContext(),
                            (value - 48) % 6,
                            0));

                    TextView size = new TextView(hostActivity);
                    size.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            Math.round(getResources()
                                    .getDimension(R.dimen.quadetec_left_header_text_size))
                                    * 0.5f);

                    // Values 48 to 53 are labelled "20" and values 54 to 59 are labelled "44".
                    if (value < 54) {
                        size.setText("20");
                    } else {
                        size.setText("44");
                    }

                    view = wrapWithLabel(imageView,
                            Math.round(getResources().getDimension(
                                    R.dimen.tachart_note_linear_height)),
                            size, true);
                } else {
                    // Values 60 and above read DIY slot value - 60. Unlike the trend branch, an
                    // empty slot stays in the list and is shown as a placeholder. Even values use
                    // trend_empty_1 and odd values use trend_empty_2, and no label is passed.
                    TrendDatabase.TrendSettings s = TrendDatabase.getDiySettings(
                            value - 60,
                            0);
                    if (s.isEmpty()) {
                        ImageView imageView = new ImageView(hostActivity);
                        imageView.setImageResource(value % 2 == 0 ?
                                R.drawable.trend_empty_1 : R.drawable.trend_empty_2);
                        view = wrapWithLabel(imageView,
                                Math.round(getResources().getDimension(
                                        R.dimen.tachart_note_linear_height)),
                                null, true);
                    } else {
                        DIYTrendView diyView = new DIYTrendView(hostActivity);
                        diyView.setPattern(s.getPattern(), 100);
                        diyView.setIsIcon(true);
                        diyView.setReasonPattern(true);
                        diyView.setBackgroundResource(R.drawable.trend_bg);

                        TextView size = new TextView(hostActivity);
                        size.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                Math.round(getResources()
                                        .getDimension(R.dimen.quadetec_left_header_text_size))
                                        * 0.5f);
                        size.setText(s.getLabel() + "");

                        view = wrapWithLabel(diyView,
                                Math.round(getResources().getDimension(
                                        R.dimen.tachart_note_linear_height)),
                                size, true);
                    }
                }
                // Each id in this branch adds exactly one view, so the icon count always equals
                // the list size here.
                indicatorContainer.addView(view);
            }
            for (int i = 0; i < selectedIds.size(); i++) {
                if (i != selectedIds.size() - 1) {
                    result += selectedIds.get(i) + ",";
                } else {
                    result += selectedIds.get(i);
                }
            }
        } else {
            // Other products draw only candlestick ids, meaning values below 48. Higher ids add no
            // view but still appear in the returned string.
            indicatorContainer.removeAllViews();

            for (int k = 0; k < selectedIds.size(); k++) {
                int value = Integer.parseInt(selectedIds.get(k)) - 1;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        (int) getResources().getDimension(R.dimen.tachart_note_linear_height),
                        (int) getResources().getDimension(R.dimen.tachart_note_linear_height));
                View view;
                if (value < 24) {
                    view = CandlestickData.createView(hostActivity,
                            0, value / 12, value % 12, 7);
                } else if (value < 48) {
                    view = CandlestickData.createView(hostActivity,
                            1, value / 36, value % 12, 7);
                } else {
                    view = null;
                }
                if (view != null) {
                    view.setLayoutParams(params);
                    indicatorContainer.addView(view);
                }
            }
            for (int i = 0; i < selectedIds.size(); i++) {
                if (i != selectedIds.size() - 1) {
                    result += selectedIds.get(i) + ",";
                } else {
                    result += selectedIds.get(i);
                }
            }
        }
        return result;
    }

    /**
     * The favourite controls are shown only for symbols present in the portfolio list. Symbols
     * that are not listed have both the back button and the favourite button hidden.
     */
    public void refreshFavoriteState() {
        List<String> watchList = new ArrayList<>();

        PortfolioManager manager = PortfolioManager.getInstance();
        List<String> symbolList;

        // The list is copied while holding the same lock that guards manager.symbols, so the loop
        // below works on a stable snapshot without holding the lock.
        synchronized (manager.symbols) {
            symbolList = new ArrayList<>(manager.symbols);
        }

        for (int i = 0; i < symbolList.size(); i++) {
            // Only the part before the first ':' is compared. An entry "ABC:1" becomes "ABC" and
            // matches a current symbol of "ABC".
            watchList.add(symbolList.get(i).split(":")[0]);
        }

        if (watchList.contains(currentStock.getSymbol())) {
            checkFavorite(currentStock.getSymbol());
        } else {
            backButton2.setVisibility(View.GONE);
            favoriteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the "<symbol>isFav" key, and only the exact value "1" counts as a favourite.
     * removeFavorite writes "", which reads as not a favourite. When the symbol is not a
     * favourite, backButton2 is left as it was.
     */
    public boolean checkFavorite(String symbol) {
        if (PreferenceStore.getInstance(hostActivity).getString(
                symbol + "isFav")
                .equals("1")) {
            favoriteButton.setVisibility(View.VISIBLE);
            backButton2.setVisibility(View.GONE);
            return true;
        } else {
            favoriteButton.setVisibility(View.GONE);
        }
        return false;
    }

    /**
     * Needs at least one bar in getMainData(), because the last bar (index size - 1) provides the
     * stored close and date. The close is stored as the float's string form, and the date is
     * formatted through PriceFormatter.
     */
    public void addFavorite(String symbol) {
        favoriteButton.setVisibility(View.VISIBLE);
        backButton2.setVisibility(View.GONE);
        List<QuoteCache.PriceBar> prices = new ArrayList<>(getMainData());
        int size = prices.size()-1;
        float close = prices.get(size).getClose();
        String date = PriceFormatter.formatDate(prices.get(size).getDate());

        PreferenceStore.getInstance(hostActivity).putString(
                symbol+"isFav",
                "1");
        PreferenceStore.getInstance(hostActivity).putString(
                symbol+"close",
                close+"");
        PreferenceStore.getInstance(hostActivity).putString(
                symbol+"date",
                date+"");
        // Raises the static WatchlistView.firstLoad flag. removeFavorite does the same, so adding
        // and removing are signalled the same way.
        WatchlistView.firstLoad = true;
    }

    /**
     * The three keys are overwritten with "" instead of removed, which is enough for checkFavorite
     * to return false. backButton2 is not changed here.
     */
    public void removeFavorite(String symbol) {
        favoriteButton.setVisibility(View.GONE);
        PreferenceStore.getInstance(hostActivity).putString(
                symbol + "isFav", "");
        PreferenceStore.getInstance(hostActivity).putString(
                symbol+"close",
                "");
        PreferenceStore.getInstance(hostActivity).putString(
                symbol+"date",
                "");
        WatchlistView.firstLoad = true;
    }

    /**
     * Maps a minute count of 1, 5, 15, 30 or 60 to a period. The choice is saved as the preferred
     * period only when the chart is not full screen, so full-screen picks do not overwrite the
     * stored preference. Any other count matches no case and leaves TabFragment.period as it was.
     */
    public void setChartPeriod(int chartPeriod) {
        switch (chartPeriod) {
        case 1:
            // Only futures get a one-minute period. For any other security type, a request for 1
            // falls back to MINUTE_5 with the five-minute label.
            if (marketInfo.getSecurityType() == SystemUtils.SecurityType.Future) {
                sixtyminuteButton.setText(getResources().getString(R.string.oneminutely_chart));
                sixtyminuteButton2.setText(getResources().getString(R.string.oneminutely_chart));
                TabFragment.period = QuoteCache.Period.MINUTE_1;
                if (!TabFragment.chartFullScreen) {
                    PreferenceStore.getInstance(hostActivity).saveChartPeriod(TabFragment.period.name());
                }
            } else {
                sixtyminuteButton.setText(getResources().getString(R.string.fiveminutely_chart));
                sixtyminuteButton2.setText(getResources().getString(R.string.fiveminutely_chart));
                TabFragment.period = QuoteCache.Period.MINUTE_5;
                if (!TabFragment.chartFullScreen) {
                    PreferenceStore.getInstance(hostActivity).saveChartPeriod(TabFragment.period.name());
                }
            }
            break;
        case 5:
            sixtyminuteButton.setText(getResources().getString(R.string.fiveminutely_chart));
            sixtyminuteButton2.setText(getResources().getString(R.string.fiveminutely_chart));
            TabFragment.period = QuoteCache.Period.MINUTE_5;
            if (!TabFragment.chartFullScreen) {
                PreferenceStore.getInstance(hostActivity).saveChartPeriod(TabFragment.period.name());
            }
            break;
        case 15:
            sixtyminuteButton.setText(getResources().getString(R.string.fitteenminutely_chart));
            sixtyminuteButton2.setText(getResources().getString(R.string.fitteenminutely_chart));
            TabFragment.period = QuoteCache.Period.MINUTE_15;
            if (!TabFragment.chartFullScreen) {
                PreferenceStore.getInstance(hostActivity).saveChartPeriod(TabFragment.period.name());
            }
            break;
        case 30:
            sixtyminuteButton.setText(getResources().getString(R.string.thirstyminutely_chart));
            sixtyminuteButton2.setText(getResources().getString(R.string.thirstyminutely_chart));
            TabFragment.period = QuoteCache.Period.MINUTE_30;
            if (!TabFragment.chartFullScreen) {
                PreferenceStore.getInstance(hostActivity).saveChartPeriod(TabFragment.period.name());
            }
            break;
        case 60:
            sixtyminuteButton.setText(getResources().getString(R.string.sixtyminutely_chart));
            sixtyminuteButton2.setText(R.string.sixtyminutely_chart);
            TabFragment.period = QuoteCache.Period.MINUTE_60;
            if (!TabFragment.chartFullScreen) {
                PreferenceStore.getInstance(hostActivity).saveChartPeriod(TabFragment.period.name());
            }
            break;
        }
        // Runs for every argument, including counts that matched no case, so the chart reloads
        // even when the period did not change.
        reloadChart();
    }

    public void refreshChartButtons() {
        // The exchange is used as the title only for the trend product on the US market when the
        // chart is full screen or fragments are enabled. Every other case uses the market name.
        if (Quadetec.isTrendProduct() && Quadetec.isUsMarket() &&
                (TabFragment.chartFullScreen || FragmentTabActivity.fragmentsEnabled)) {
            updateTitle(marketInfo.getExchange(), currentStock);
        } else {
            updateTitle(marketInfo.getName(), currentStock);
        }

        if (TabFragment.buttonsHighlighted) {
            buttonF.setSelected(true);
            legendText.setVisibility(View.VISIBLE);
            infoText.setVisibility(View.VISIBLE);

            // The legend text comes from the first chart condition's symbol. If that symbol is not
            // cached, setMainIndex is called first.
            String symbol = Chart.conditions[0].symbol;
            if (!PortfolioManager.cacheBySymbol.containsKey(symbol)) {
                PortfolioManager.setMainIndex(symbol);
            }
            // The tab fragment's title takes priority. Otherwise the cached entry's name is used,
            // and if no entry exists the texts keep their previous contents.
            if (tabFragment != null) {
                String text = tabFragment.getTitleText();
                legendText.setText(text);
                infoText.setText(text);
            } else {
                PortfolioEntry stock = PortfolioManager.cacheBySymbol.get(symbol);
                if (stock != null) {
                    legendText.setText(stock.getName());
                    infoText.setText(stock.getName());
                }
            }
            // The selected state is what allows a TextView set up with marquee ellipsizing to
            // scroll its text.
            legendText.setSelected(true);
            infoText.setSelected(true);
        } else {
            buttonF.setSelected(false);
            legendText.setVisibility(View.GONE);
            infoText.setVisibility(View.GONE);
        }

        // autoSupport takes precedence over altDrawMode. clearButton and buttonB mark autoSupport,
        // deleteButton and buttonA mark altDrawMode, and when neither flag is set all four buttons
        // are deselected.
        if (trendlinechart.autoSupport) {
            clearButton.setSelected(true);
            deleteButton.setSelected(false);
            buttonB.setSelected(true);
            buttonA.setSelected(false);
        } else if (trendlinechart.altDrawMode) {
            clearButton.setSelected(false);
            deleteButton.setSelected(true);
            buttonB.setSelected(false);
            buttonA.setSelected(true);
        } else {
            clearButton.setSelected(false);
            deleteButton.setSelected(false);
            buttonB.setSelected(false);
            buttonA.setSelected(false);
        }

        // Exactly one of the four period buttons in each set is selected. For daily, weekly and
        // monthly, the minute button shows the generic minutely label. For minute periods, it
        // shows the specific interval. Any other period leaves all buttons as they are.
        switch (TabFragment.period) {
        case DAILY:
            dailyButton.setSelected(true);
            weeklyButton.setSelected(false);
            monthlyButton.setSelected(false);
            sixtyminuteButton.setSelected(false);
            sixtyminuteButton.setText(R.string.minutely_chart);
            dailyButton2.setSelected(true);
            weeklyButton2.setSelected(false);
            monthlyButton2.setSelected(false);
            sixtyminuteButton2.setSelected(false);
            sixtyminuteButton2.setText(R.string.minutely_chart);
            break;
        case WEEKLY:
            dailyButton.setSelected(false);
            weeklyButton.setSelected(true);
            monthlyButton.setSelected(false);
            sixtyminuteButton.setSelected(false);
            sixtyminuteButton.setText(R.string.minutely_chart);
            dailyButton2.setSelected(false);
            weeklyButton2.setSelected(true);
            monthlyButton2.setSelected(false);
            sixtyminuteButton2.setSelected(false);
            sixtyminuteButton2.setText(R.string.minutely_chart);
            break;
        case MONTHLY:
            dailyButton.setSelected(false);
            weeklyButton.setSelected(false);
            monthlyButton.setSelected(true);
            sixtyminuteButton.setSelected(false);
            sixtyminuteButton.setText(R.string.minutely_chart);
            dailyButton2.setSelected(false);
            weeklyButton2.setSelected(false);
            monthlyButton2.setSelected(true);
            sixtyminuteButton2.setSelected(false);
            sixtyminuteButton2.setText(R.string.minutely_chart);
            break;
        case MINUTE_5:
            dailyButton.setSelected(false);
            weeklyButton.setSelected(false);
            monthlyButton.setSelected(false);
            sixtyminuteButton.setSelected(true);
            sixtyminuteButton.setText(getResources().getString(R.string.fiveminutely_chart));
            dailyButton2.setSelected(false);
            weeklyButton2.setSelected(false);
            monthlyButton2.setSelected(false);
            sixtyminuteButton2.setSelected(true);
            sixtyminuteButton2.setText(R.string.fiveminutely_chart);
            break;
        case MINUTE_15:
            dailyButton.setSelected(false);
            weeklyButton.setSelected(false);
            monthlyButton.setSelected(false);
            sixtyminuteButton.setSelected(true);
            sixtyminuteButton.setText(getResources().getString(R.string.fitteenminutely_chart));
            dailyButton2.setSelected(false);
            weeklyButton2.setSelected(false);
            monthlyButton2.setSelected(false);
            sixtyminuteButton2.setSelected(true);
            sixtyminuteButton2.setText(R.string.fitteenminutely_chart);
            break;
        case MINUTE_30:
            dailyButton.setSelected(false);
            weeklyButton.setSelected(false);
            monthlyButton.setSelected(false);
            sixtyminuteButton.setSelected(true);
            sixtyminuteButton.setText(R.string.thirstyminutely_chart);
            dailyButton2.setSelected(false);
            weeklyButton2.setSelected(false);
            monthlyButton2.setSelected(false);
            sixtyminuteButton2.setSelected(true);
            sixtyminuteButton2.setText(R.string.thirstyminutely_chart);
            break;
        case MINUTE_60:
            dailyButton.setSelected(false);
            weeklyButton.setSelected(false);
            monthlyButton.setSelected(false);
            sixtyminuteButton.setSelected(true);
            sixtyminuteButton.setText(R.string.sixtyminutely_chart);
            dailyButton2.setSelected(false);
            weeklyButton2.setSelected(false);
            monthlyButton2.setSelected(false);
            sixtyminuteButton2.setSelected(true);
            sixtyminuteButton2.setText(R.string.sixtyminutely_chart);
            break;
        case MINUTE_1:
            dailyButton.setSelected(false);
            weeklyButton.setSelected(false);
            monthlyButton.setSelected(false);
            sixtyminuteButton.setSelected(true);
            sixtyminuteButton.setText(getResources().getString(R.string.oneminutely_chart));
            dailyButton2.setSelected(false);
            weeklyButton2.setSelected(false);
            monthlyButton2.setSelected(false);
            sixtyminuteButton2.setSelected(true);
            sixtyminuteButton2.setText(R.string.oneminutely_chart);
            break;
        default:
            break;
        }
    }

    /**
     * Only headerLabel is checked. titleText2 is used without its own null check, so it is
     * expected to be bound whenever headerLabel is.
     */
    public void updateTitle(String text, PortfolioEntry stock) {
        if (headerLabel == null) {
            return;
        }
        titleText2.setText(text);
        titleText2.setSelected(true);
        headerLabel.setText(text);
        headerLabel.setSelected(true);
    }

    /**
     * Does nothing while its dialog is still showing. Otherwise a new dialog is created each time,
     * which the back key can cancel, and it is closed by dismissAfterTimeout if it is still open
     * after the delay.
     */
    public void showLoadingDialog() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new ResponsiveProgressDialog(hostActivity);
        dialog.setTitle(R.string.loading);
        dialog.setMessage(hostActivity.getResources().getString(R.string.waitting));
        dialog.setProgressStyle(0);
        dialog.setCancelable(true);// 设置是否可以通过点击Back键取消
        dialog.setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条
        dialog.show();
        // 60 * 1000 ms is one minute.
        dismissAfterTimeout(60 * 1000, dialog);
    }

    /**
     * Same behaviour as showLoadingDialog, but tracked through dialog2 so it runs independently of
     * the first dialog.
     */
    public void showSecondLoadingDialog() {
        if (dialog2 != null && dialog2.isShowing()) {
            return;
        }
        dialog2 = new ResponsiveProgressDialog(hostActivity);
        dialog2.setTitle(R.string.loading);
        dialog2.setMessage(hostActivity.getResources().getString(R.string.waitting));
        dialog2.setProgressStyle(0);
        dialog2.setCancelable(true);// 设置是否可以通过点击Back键取消
        dialog2.setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条
        dialog2.show();
        dismissAfterTimeout(60 * 1000, dialog2);
    }

    /**
     * Same behaviour again, tracked through dialog3.
     */
    public void showThirdLoadingDialog() {
        if (dialog3 != null && dialog3.isShowing()) {
            return;
        }
        dialog3 = new ResponsiveProgressDialog(hostActivity);
        dialog3.setTitle(R.string.loading);
        dialog3.setMessage(hostActivity.getResources().getString(R.string.waitting));
        dialog3.setProgressStyle(0);
        dialog3.setCancelable(true);// 设置是否可以通过点击Back键取消
        dialog3.setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条
        dialog3.show();
        dismissAfterTimeout(60 * 1000, dialog3);
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must be called from a
     * thread that has one, as the show methods on the UI thread do. The parameter shadows the
     * field, so the runnable closes exactly the dialog that was passed in.
     */
    public void dismissAfterTimeout(long timeout, final ResponsiveProgressDialog dialog) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the activity is finishing, nothing is done, so no dialog is dismissed and no
                // toast is shown on a closing screen.
                if (hostActivity.isFinishing()) {
                    return;
                }
                //关闭
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    ToastHelper.showToast(hostActivity,
                            getResources().getString(R.string.branch_timeout));
                }
            }
        }, timeout);
    }

    /**
     * Returns the first sub-chart field as it currently is, which may be null if it has not been
     * assigned.
     */
    public SubChart getPrimarySubChart() {
        return subChart1;
    }

    /**
     * Returns the second sub-chart field, which may likewise be null until assigned.
     */
    public SubChart getSecondarySubChart() {
        return subChart2;
    }
}
