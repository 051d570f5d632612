/*
 * Shows the saved entries of one track as a scrollable list under a summary block, and lets the
 * user sort by a column, switch the period, delete entries, add symbols to portfolios and open a
 * chart for a row. onCreate reads the track id, data type and date type from the intent and loads
 * rows from TrackManager into trackRows. TrackAdapter renders those rows and updateSummary
 * aggregates them. The track's rows are also handed to TrackUploader; ListCallback writes the
 * returned prices back through TrackManager, reloads trackRows on the UI thread and recomputes the
 * summary. The database is opened in onResume and closed in onPause, and the uploader listener is
 * attached and cleared in step with it.
 */
package com.quadetec.android.quadetec.ui.candlestick;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.equationscreener.TrackManager;
import com.quadetec.android.quadetec.data.equationscreener.TrackUploader;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.ProductConfig;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.ta.TradeMarks;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import com.quadetec.android.quadetec.ui.util.SortBlock;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifySetting;
import com.quadetec.android.q98.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class TrackListActivity extends ParentActivity {

    /**
     * This activity itself, kept so anonymous listeners and dialogs can reach it without
     * qualifying the outer class.
     */
    Context context;
    TextView titleView;
    TextView countView;
    TextView positiveCountView;
    TextView avgWinProfitView;
    TextView sumWinProfitView;
    TextView maxWinProfitView;
    TextView minWinProfitView;
    /**
     * Header blocks for the five sortable columns; the tags 0 to 4 set in onCreate select the row
     * key that sortTrackList compares.
     */
    SortBlock startCloseSort;
    SortBlock currentSort;
    SortBlock winProfitSort;
    SortBlock highSort;
    SortBlock lowSort;
    /**
     * Horizontally scrolling header that owns the list view; getView scrolls each row's content to
     * this view's offset so columns line up.
     */
    ListViewHeadScroll headScroll;
    FakeSpinnerButton dateTypeSpinner;

    TrackAdapter adapter;
    TrackUploader trackLoader;
    TrackManager trackManager;
    /**
     * Rows from listTracks that are handed to the uploader; replaced each time the date type
     * changes.
     */
    List<HashMap<String, String>> updatedRows = new ArrayList<>();
    /**
     * Rows the list shows, each a map keyed by strings such as "symbol", "ident_code",
     * "track_date", "session", "start_close", "current", "winprofit", "high" and "low"; the
     * adapter reads this field on every call, so each change is followed by notifyDataSetChanged.
     */
    List<HashMap<String, String>> trackRows = new ArrayList<>();
    String trackName = "";
    int trackId;
    /**
     * A value of 2 means the track has no date type: the date type is forced to 0, the spinner is
     * hidden and row titles show the date alone.
     */
    int dataType;
    /**
     * Index into track_datetype_array; when a row opens the chart, 0 maps to daily, 1 to weekly
     * and any other value to monthly.
     */
    int dateType;
    /**
     * Flipped before every sort, and shared by all columns, so the first tap sorts ascending and a
     * tap on a different column right after sorts descending.
     */
    boolean sortAscending = false;
    /**
     * Only read from the extras for the trend product; passed on as TrendLineCount when a row is
     * opened.
     */
    int trendCount;
    /**
     * Two-decimal pattern used for the percentage texts in formatValue and formatPercent.
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.tracklistactivity);

        // With no extras, trackId, dataType and dateType stay 0, trackName stays empty and
        // trackRows stays the empty list created with the field.
        Bundle extras = getIntent().getExtras();
        trackManager = new TrackManager(this);
        adapter = new TrackAdapter(this);
        trackLoader = new TrackUploader();

        if (extras != null) {
            trackId = extras.getInt("Id");
            dataType = extras.getInt("Datatype");

            // For data type 2 any Dtype extra is ignored and rows are queried with date type 0.
            if (dataType != 2) {
                dateType = extras.getInt("Dtype");
                trackName = extras.getString("name");
                trackRows = trackManager.listTrackDetails(trackId, dataType, dateType);
            } else {
                dateType = 0;
                trackName = extras.getString("name");
                trackRows = trackManager.listTrackDetails(trackId, dataType, 0);
            }

            if (Quadetec.isTrendProduct()) {
                trendCount = extras.getInt("trend_count");
            }
        }

        titleView = (TextView) findViewById(R.id.textView2);
        countView = (TextView) findViewById(R.id.textView4);
        positiveCountView = (TextView) findViewById(R.id.textView5);
        avgWinProfitView = (TextView) findViewById(R.id.TextView02);
        sumWinProfitView = (TextView) findViewById(R.id.TextView04);
        maxWinProfitView = (TextView) findViewById(R.id.textView12);
        minWinProfitView = (TextView) findViewById(R.id.textView14);

        startCloseSort = (SortBlock) findViewById(R.id.textView17);
        currentSort = (SortBlock) findViewById(R.id.textView18);
        winProfitSort = (SortBlock) findViewById(R.id.textView19);
        highSort = (SortBlock) findViewById(R.id.textView20);
        lowSort = (SortBlock) findViewById(R.id.textView21);

        // Each tag is the column index SortClickListener reads back and passes to applySortColumn.
        startCloseSort.setTag(0);
        currentSort.setTag(1);
        winProfitSort.setTag(2);
        highSort.setTag(3);
        lowSort.setTag(4);

        startCloseSort.setOnClickListener(new SortClickListener());
        currentSort.setOnClickListener(new SortClickListener());
        winProfitSort.setOnClickListener(new SortClickListener());
        highSort.setOnClickListener(new SortClickListener());
        lowSort.setOnClickListener(new SortClickListener());

        dateTypeSpinner = (FakeSpinnerButton) findViewById(R.id.button1);
        headScroll = (ListViewHeadScroll) findViewById(R.id.horizontalScrollView1);
        // The list is attached to the header scroll view so rows can follow its horizontal offset;
        // the adapter is then set through that same reference.
        headScroll.setListView((ListView) findViewById(R.id.mlistview));
        headScroll.getListView().setAdapter(adapter);

        titleView.setText(trackName);

        if (dataType != 2) {
            // The label is the array element at dateType, so Dtype must be a valid index into
            // track_datetype_array.
            dateTypeSpinner.setText(getResources().getStringArray(R.array.track_datetype_array)[dateType]);
            dateTypeSpinner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialogHelper(context).showCharSequenceChoiceDialog(
                            getResources().getStringArray(R.array.track_datetype_array),
                            dateType,
                            getResources().getString(R.string.track_datetype),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Choosing the date type already in use only closes the
                                    // dialog.
                                    if (dateType != which) {
                                        dateType = which;
                                        trackRows.clear();
                                        trackRows.addAll(trackManager.listTrackDetails(
                                                trackId,
                                                dataType,
                                                dateType));
                                        // Index 5 clears every column highlight and returns before
                                        // toggling or sorting, so the reloaded rows keep the order
                                        // listTrackDetails gives and no header shows as sorted.
                                        applySortColumn(5);
                                        adapter.notifyDataSetChanged();
                                        updateSummary(trackRows);

                                        // The new date type gets its own upload; its results reach
                                        // ListCallback, which reloads rows for whatever dateType
                                        // is current then.
                                        updatedRows = trackManager.listTracks(trackId, dataType, dateType);

                                        trackLoader.startUpload(
                                                context,
                                                updatedRows,
                                                trackId,
                                                dataType,
                                                dateType);

                                        dateTypeSpinner.setText(getResources()
                                                .getStringArray(R.array.track_datetype_array)[dateType]);
                                    }
                                    dialog.cancel();
                                }
                            });
                }
            });
        } else {
            dateTypeSpinner.setVisibility(View.GONE);
        }

        // The summary of the locally stored rows is shown before any server results arrive.
        updateSummary(trackRows);
        // The listener is set before the first upload is started so this request's results have
        // somewhere to go; onResume sets a fresh one again.
        trackLoader.setListener(new ListCallback());
        updatedRows = trackManager.listTracks(trackId, dataType, dateType);
        trackLoader.startUpload(this, updatedRows, trackId, dataType, dateType);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with closeDatabase in onPause; ListCallback, the dialogs and the row handlers all
        // use trackManager between these two calls.
        trackManager.openDatabase(this);
        trackLoader.setListener(new ListCallback());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is cleared before the database is closed; onResume attaches a new
        // ListCallback and reopens the database.
        trackLoader.setListener(null);
        trackManager.closeDatabase();
    }

    /**
     * Clears all five highlights, then for indexes 0 to 4 flips the direction, highlights that
     * block, sorts trackRows in place and refreshes the list. Example: the first tap on
     * winProfitSort passes 2, turns sortAscending from false to true, highlights it and orders
     * rows by rising winprofit.
     */
    private void applySortColumn(int index) {
        startCloseSort.setSelected(false);
        currentSort.setSelected(false);
        winProfitSort.setSelected(false);
        highSort.setSelected(false);
        lowSort.setSelected(false);

        // Indexes above 4 act as a clear-only request used after the date type changes.
        if (index > 4) return;

        if (sortAscending) {
            sortAscending = false;
        } else {
            sortAscending = true;
        }

        switch (index) {
            case 0:
                startCloseSort.setSelected(true);
                break;
            case 1:
                currentSort.setSelected(true);
                break;
            case 2:
                winProfitSort.setSelected(true);
                break;
            case 3:
                highSort.setSelected(true);
                break;
            case 4:
                lowSort.setSelected(true);
                break;
        }

        sortTrackList(index);
        // Called from click handlers on the UI thread, so runOnUiThread runs the refresh at once.
        runOnUiThread(new Runnable() {
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sorts trackRows in place by the numeric value of the chosen column; missing or unparsable
     * values compare as 0 because parseFloat returns 0 for them.
     */
    private void sortTrackList(final int column) {
        if (trackRows.size() > 0) {
            Collections.sort(trackRows, new Comparator() {
                public int compare(Object obj1, Object obj2) {
                    HashMap<String, String> row1 = (HashMap<String, String>) obj1;
                    HashMap<String, String> row2 = (HashMap<String, String>) obj2;
                    float diff = 0.0F;

                    switch (column) {
                        case 0:
                            diff = subtract(parseFloat(row1.get("start_close")),
                                    parseFloat(row2.get("start_close")));
                            break;
                        case 1:
                            diff = subtract(parseFloat(row1.get("current")),
                                    parseFloat(row2.get("current")));
                            break;
                        case 2:
                            diff = subtract(parseFloat(row1.get("winprofit")),
                                    parseFloat(row2.get("winprofit")));
                            break;
                        case 3:
                            diff = subtract(parseFloat(row1.get("high")),
                                    parseFloat(row2.get("high")));
                            break;
                        case 4:
                            diff = subtract(parseFloat(row1.get("low")),
                                    parseFloat(row2.get("low")));
                            break;
                    }

                    // The difference is reduced to -1, 0 or 1 before the int cast so small gaps
                    // keep their sign. Example: 1.25 against 1.20 gives 0.05, which becomes 1;
                    // casting 0.05 directly would give 0 and treat the rows as equal.
                    float result = 0.0F;
                    if (diff > 0.0F) {
                        result = 1.0F;
                    } else if (diff < 0.0F) {
                        result = -1.0F;
                    }

                    // Ascending returns the sign as is and descending negates it; equal values and
                    // NaN differences give 0, and because Collections.sort is stable those rows
                    // keep their current relative order.
                    return (int) (sortAscending ? result : -result);
                }
            });
        }
    }

    /**
     * Asks for confirmation; only the positive button removes the entry from TrackManager and from
     * trackRows, and the negative button just closes the dialog.
     */
    private void confirmDeleteTrack(final int position,
                                    final String symbol,
                                    final int trackId,
                                    final int dataType,
                                    final int dateType,
                                    final String trackDate) {
        StyledAlertDialogBuilder dialog = new StyledAlertDialogBuilder(this.context);
        dialog.withTitle((CharSequence) getResources().getString(R.string.track_title));
        dialog.withMessage(getResources().getString(R.string.track_tip_delete));
        dialog.withNegativeButton(getResources().getString(R.string.eq_alertcancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.withPositiveButton(getResources().getString(R.string.eq_alertok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                trackManager.removeTrack(symbol, trackId, dataType, dateType, trackDate);
                // position was captured when the row was bound; every notifyDataSetChanged rebinds
                // rows, so it indexes the same entry as long as trackRows has not changed since
                // that bind.
                trackRows.remove(position);
                updateSummary(trackRows);
                dialog.cancel();
                runOnUiThread(new Runnable() {
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
        dialog.create().show();
    }

    /**
     * Fills one row's texts and colours from its map; portfolio icons and click handlers are set
     * separately in getView.
     */
    private void bindRow(RowHolder holder, HashMap<String, String> row) {
        // Outside data type 2 and the trend product the title has a second line with a session
        // label; the session value must be an integer string, 1 selects the in-session text and
        // any other value the previous-session text.
        if (dataType != 2 && !Quadetec.isTrendProduct()) {
            String dateText = row.get("track_date") + "\n"
                    + (Integer.valueOf(row.get("session")) == 1
                    ? getString(R.string.Kline_In_session)
                    : getString(R.string.Kline_presious_session));
            holder.titleText.setText(dateText);
        } else {
            holder.titleText.setText(row.get("track_date"));
            // getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX to avoid
            // scaling it a second time.
            holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.q98_tracklistactivity_list_title_date_textsize_channelTrader));
        }

        // The "symbol:ident_code" key is the same form used for the commodity cache, portfolio
        // membership, adding to a portfolio and deleting a track entry.
        String symbolKey = row.get("symbol") + ":" + row.get("ident_code");
        CommodityRepository info = CommodityRepository.cache.getCommodity(symbolKey);
        // With no cached commodity the name is empty and every value cell shows "-----", since
        // formatValue returns that for a null info.
        holder.symbolText.setText(describeCommodity(row.get("ident_code"), info));
        holder.symbolText.setTextColor(Color.parseColor("#0000ff"));

        Float current = parseFloat(row.get("current"));
        Float startClose = parseFloat(row.get("start_close"));
        Float winProfit = parseFloat(row.get("winprofit"));
        Float high = parseFloat(row.get("high"));
        Float low = parseFloat(row.get("low"));

        holder.startCloseText.setText(formatValue(row.get("start_close"), info, false));

        holder.currentText.setText(formatValue(row.get("current"), info, false));
        tintByComparison(holder.currentText, current, startClose);

        // A current price at or below 0, which includes a missing value parsed as 0, shows dashes
        // for winprofit, and tintByComparison then paints that cell black.
        if (parseFloat(row.get("current")) <= 0.0F) {
            holder.winProfitText.setText("-----");
        } else {
            holder.winProfitText.setText(formatValue(row.get("winprofit"), info, true));
        }
        // Win profit is coloured against zero while the price cells are coloured against
        // start_close; for example high 10.5 with start_close 10.0 gets the up colour.
        tintByComparison(holder.winProfitText, winProfit, 0.0F);

        holder.highText.setText(formatValue(row.get("high"), info, false));
        tintByComparison(holder.highText, high, startClose);

        holder.lowText.setText(formatValue(row.get("low"), info, false));
        tintByComparison(holder.lowText, low, startClose);
    }

    /**
     * Returns 0 for null or unparsable text and never returns null; Float.valueOf also accepts
     * "NaN" and "Infinity", which is why the formatters test for those values.
     */
    private Float parseFloat(String value) {
        float result = 0.0F;

        if (value != null) {
            try {
                result = Float.valueOf(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Linear search over every portfolio's symbol collection; returns on the first portfolio that
     * holds the key.
     */
    private boolean isInPortfolio(String symbolKey) {
        for (int i = 0; i < PortfolioManager.portfolios.size(); i++) {
            if (PortfolioManager.portfolios.get(i).symbols.contains(symbolKey)) {
                return true;
            }
        }

        return false;
    }

    /**
     * A cell already showing "-----" is always black, whatever the numbers; otherwise the up, down
     * or neutral palette colour follows how value compares with reference.
     */
    public void tintByComparison(TextView textView, float value, float reference) {
        if (textView.getText().toString().equals("-----")) {
            textView.setTextColor(Color.BLACK);
        } else {
            if (value > reference) {
                textView.setTextColor(ColorPalette.upTextColor);
            } else if (value < reference) {
                textView.setTextColor(ColorPalette.downTextColor);
            } else {
                textView.setTextColor(ColorPalette.neutralColorAlt);
            }
        }
    }

    /**
     * US ident codes show the exchange and all others the commodity name; no cached commodity
     * gives an empty string.
     */
    private String describeCommodity(String identCode, CommodityRepository info) {
        if (info != null) {
            return identCode.equals("US") ? info.getExchange() : info.getName();
        }

        return "";
    }

    /**
     * Prices go through PriceFormatter for the commodity; percentages are multiplied by 100, get a
     * plus sign only when positive and carry no percent sign. Example: "0.0523" gives "+5.23",
     * "-0.01" gives "-1.00" and "0" gives "0.00".
     */
    private String formatValue(String value, CommodityRepository info, boolean isPercentage) {
        if (info == null) {
            return "-----";
        }

        if (!isPercentage) {
            Float price = parseFloat(value);
            // Non-finite and non-positive prices show "-----", so a missing price, parsed as 0,
            // also shows dashes.
            if (price.isInfinite() | price.isNaN()) {
                return "-----";
            } else if (price <= 0.0F) {
                return "-----";
            } else {
                return PriceFormatter.formatPrice(info, price);
            }
        } else {
            Float percentage = parseFloat(value);
            if (percentage.isInfinite() | percentage.isNaN()) {
                return "-----";
            }

            percentage *= 100.0F;
            return percentage > 0.0F
                    ? "+" + priceFormat.format(percentage)
                    : priceFormat.format(percentage);
        }
    }

    /**
     * Computes the row count, the count of positive winprofit values, and their sum, mean, maximum
     * and minimum, showing all but the counts as percentages. Example: winprofit 0.10 and -0.04
     * give count 2, positive 1, sum "6.00%", mean "3.00%", max "10.00%" and min "-4.00%".
     */
    private void updateSummary(List<HashMap<String, String>> rows) {
        countView.setText(String.valueOf(rows.size()));

        int positiveCount = 0;
        float sumWinProfit = 0;
        float maxWinProfit = 0.0F;
        // Max and min are seeded from the first row rather than left at 0, so a list of only
        // losses reports a negative maximum.
        float minWinProfit = 0.0F;

        for (int i = 0; i < rows.size(); i++) {
            float winProfit = parseFloat(rows.get(i).get("winprofit"));
            if (winProfit > 0.0F) {
                positiveCount++;
            }

            sumWinProfit += winProfit;
            if (i == 0) {
                maxWinProfit = winProfit;
                minWinProfit = winProfit;
            } else {
                if (winProfit > maxWinProfit) {
                    maxWinProfit = winProfit;
                }
                if (winProfit < minWinProfit) {
                    minWinProfit = winProfit;
                }
            }
        }

        // For an empty list 0 divided by 0 is NaN in float arithmetic, which formatPercent shows
        // as "0.00%"; max and min stay 0 and also show "0.00%".
        Float averageWinProfit = sumWinProfit / rows.size();
        avgWinProfitView.setText(formatPercent(averageWinProfit));
        maxWinProfitView.setText(formatPercent(maxWinProfit));
        minWinProfitView.setText(formatPercent(minWinProfit));
        sumWinProfitView.setText(formatPercent(sumWinProfit));
        positiveCountView.setText(String.valueOf(positiveCount));
    }

    /**
     * A value of exactly -1 shows "-----", non-finite values show "0.00%", and anything else is
     * multiplied by 100 with two decimals and a percent sign, so 0.0523 becomes "5.23%".
     */
    private String formatPercent(Float value) {
        if (value.floatValue() == -1.0F) {
            return "-----";
        }

        if (!value.isInfinite() && !value.isNaN()) {
            Float percentage = value * 100.0F;
            return priceFormat.format(percentage) + "%";
        } else {
            return "0.00%";
        }
    }

    private float subtract(float left, float right) {
        return left - right;
    }

    /**
     * Receives uploader results and errors; it may be called off the UI thread, so all view work
     * is posted through runOnUiThread.
     */
    private class ListCallback implements TrackUploader.TrackListener {

        ListCallback() {
        }

        /**
         * Saves the returned prices, reads the full row list back on the calling thread, then
         * swaps it into trackRows on the UI thread; both steps use the dataType and dateType
         * current when the results arrive.
         */
        public void onResults(List<HashMap<String, String>> results) {
            trackManager.updateTrackPrices(
                    trackId,
                    dataType,
                    dateType,
                    results);
            // Rows are read again from the store rather than patched in memory, so the list shows
            // exactly what updateTrackPrices saved.
            final List<HashMap<String, String>> rows = trackManager.listTrackDetails(
                    trackId,
                    dataType,
                    dateType);

            // The rows the list shows, view updates and the summary are posted to the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    trackRows.clear();
                    trackRows.addAll(rows);
                    adapter.notifyDataSetChanged();
                    updateSummary(trackRows);
                    ToastHelper.showToast(context, getResources()
                            .getString(R.string.server_respond_update));
                }
            });
        }

        /**
         * 204 shows the no-data message and 304 the already-latest message; -1, 500 and every
         * other code show the general error message.
         */
        public void onError(final int errorCode) {
            runOnUiThread(new Runnable() {
                public void run() {
                    switch (errorCode) {
                        case -1:
                            ToastHelper.showToast(context, getResources()
                                    .getString(R.string.server_respond_error));
                            break;
                        case 204:
                            ToastHelper.showToast(context, getResources()
                                    .getString(R.string.server_respond_no_data));
                            break;
                        case 304:
                            ToastHelper.showToast(context, getResources()
                                    .getString(R.string.server_respond_latest));
                            break;
                        case 500:
                            ToastHelper.showToast(context, getResources()
                                    .getString(R.string.server_respond_error));
                            break;
                        default:
                            ToastHelper.showToast(context, getResources()
                                    .getString(R.string.server_respond_error));
                            break;
                    }
                }
            });
        }
    }

    /**
     * Reads the view's tag back as text and parses it, so only views whose tag holds an integer
     * may use this listener.
     */
    private class SortClickListener implements View.OnClickListener {

        SortClickListener() {
        }

        @Override
        public void onClick(View v) {
            // The tag was set as an Integer in onCreate; toString and valueOf turn it back into
            // the column index.
            int index = Integer.valueOf(v.getTag().toString());
            applySortColumn(index);
        }
    }

    /**
     * Renders trackRows using a view holder; getView sets every click handler again on each bind
     * so they use the current position.
     */
    private class TrackAdapter extends BaseAdapter {

        LayoutInflater inflater;
        String[] marketNames;

        public TrackAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            // The names are captured once; the index chosen in the add dialog is used both into
            // this array and into PortfolioManager.portfolios, so the two must keep the same
            // order.
            marketNames = new String[PortfolioManager.portfolios.size()];
            for (int i = 0; i < PortfolioManager.portfolios.size(); i++) {
                marketNames[i] = PortfolioManager.portfolios.get(i).getPortfolioName();
            }
        }

        @Override
        public int getCount() {
            return trackRows.size();
        }

        @Override
        public Object getItem(int index) {
            return getTrackRow(index);
        }

        @Override
        public long getItemId(int index) {
            return 0L;
        }

        public HashMap<String, String> getTrackRow(int index) {
            // An index past the end gives null, and getView then leaves a recycled row's old
            // content in place.
            return trackRows != null && index < trackRows.size() ? trackRows.get(index) : null;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            RowHolder holder;
            View rowView;

            // New rows are inflated and their child views cached in a RowHolder stored as the
            // view's tag; recycled rows reuse that holder.
            if (convertView == null) {
                holder = new RowHolder();
                rowView = inflater.inflate(R.layout.tracklistitem, null);
                holder.titleText = (TextView) rowView.findViewById(R.id.textView1);
                holder.symbolText = (FontFitTextView) rowView.findViewById(R.id.textView2);
                holder.startCloseText = (FontFitTextView) rowView.findViewById(R.id.textView3);
                holder.currentText = (FontFitTextView) rowView.findViewById(R.id.textView4);
                holder.winProfitText = (FontFitTextView) rowView.findViewById(R.id.textView5);
                holder.highText = (FontFitTextView) rowView.findViewById(R.id.textView6);
                holder.lowText = (FontFitTextView) rowView.findViewById(R.id.textView7);
                holder.addPortfolioIcon = (ImageView) rowView.findViewById(R.id.imageView8);
                holder.portfolioStatusIcon = (ImageView) rowView.findViewById(R.id.imageView9);
                rowView.setTag(holder);
            } else {
                holder = (RowHolder) convertView.getTag();
                rowView = convertView;
            }

            HashMap<String, String> row = getTrackRow(position);
            if (row != null) {
                String symbolKey = row.get("symbol") + ":" + row.get("ident_code");
                // Membership decides both the icon shown and whether tapping it offers to add the
                // symbol.
                boolean inPortfolio = isInPortfolio(symbolKey);
                bindRow(holder, row);

                if (inPortfolio) {
                    holder.portfolioStatusIcon.setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.be_added_portfolio));
                    // For a symbol already in a portfolio the icon's listener is cleared, which
                    // also removes any handler left on a recycled view.
                    holder.portfolioStatusIcon.setOnClickListener(null);
                } else {
                    holder.portfolioStatusIcon.setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.add_portfolio));
                    holder.portfolioStatusIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The chooser lists the portfolio names captured by the adapter, with
                            // the first entry selected by default.
                            new AlertDialogHelper(context).showCharSequenceChoiceDialog(
                                    marketNames,
                                    0,
                                    context.getString(R.string.track_add_wl_title),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, final int whichButton) {
                                            String key = trackRows.get(position).get("symbol") + ":"
                                                    + trackRows.get(position).get("ident_code");
                                            // The limit is checked against
                                            // PortfolioManager.getCurrentItemCount; at or above
                                            // the configured maximum only the full toast is shown
                                            // and nothing is added.
                                            int itemCount = PortfolioManager.getCurrentItemCount();
                                            if (itemCount >= ProductConfig.getInstance().getMaxPortfolioItems()) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastHelper.showToast(context,
                                                                context.getResources().getString(R.string.portfolioitem_full));
                                                    }
                                                });
                                            } else {
                                                // After adding, the list refresh re-runs
                                                // isInPortfolio for each row, so this row switches
                                                // to the added icon.
                                                PortfolioManager.portfolios.get(whichButton).addItem(key);
                                                WiselyNotifySetting.getActionType(key);
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastHelper.showToast(context,
                                                                context.getResources().getString(R.string.add_portfolio)
                                                                        + ":" + marketNames[whichButton]);
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                });
                                            }
                                            // The dialog is dismissed on both the full and the
                                            // added path.
                                            dialog.dismiss();
                                        }
                                    });
                        }
                    });
                }

                // Tapping this icon opens the delete confirmation for the row's entry, identified
                // by key, track, data type, date type and track date.
                holder.addPortfolioIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDeleteTrack(position,
                                trackRows.get(position).get("symbol") + ":"
                                        + trackRows.get(position).get("ident_code"),
                                trackId,
                                dataType,
                                dateType,
                                trackRows.get(position).get("track_date"));
                    }
                });

                // Tapping a row prepares shared state for the chart screen and then starts
                // FragmentTabActivity.
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (trackRows != null && position < trackRows.size()) {
                            String key = trackRows.get(position).get("symbol") + ":"
                                    + trackRows.get(position).get("ident_code");
                            SharedPreferences.Editor editor = context
                                    .getSharedPreferences("tabfragment",
                                            Context.MODE_PRIVATE).edit();
                            // Stores false under "tred_compard_flag" in the private "tabfragment"
                            // preferences before navigating.
                            editor.putBoolean("tred_compard_flag", false);
                            editor.commit();

                            Bundle bundle = new Bundle();
                            // The non-trend product opens location "1:3"; the trend product
                            // enables the TabFragment cache and passes the DIY function, the trend
                            // line count, location "1:5" and the row's date. Both store the period
                            // name for dateType.
                            if (!Quadetec.isTrendProduct()) {
                                bundle.putString("Location", "1:3");
                                PreferenceStore.getInstance(context).setTrackDateType(dateType == 0
                                        ? QuoteCache.Period.DAILY.name()
                                        : dateType == 1
                                        ? QuoteCache.Period.WEEKLY.name()
                                        : QuoteCache.Period.MONTHLY.name());
                            } else {
                                TabFragment.enableCache = true;
                                bundle.putString("curfun", "DIY");
                                bundle.putInt("TrendLineCount", trendCount);
                                bundle.putString(FragmentTabActivity.LOCATION_KEY, "1:5");
                                bundle.putString("LoadDate", trackRows.get(position).get("track_date"));
                                PreferenceStore.getInstance(context).setTrackDateType(dateType == 0
                                        ? QuoteCache.Period.DAILY.name()
                                        : dateType == 1
                                        ? QuoteCache.Period.WEEKLY.name()
                                        : QuoteCache.Period.MONTHLY.name());
                            }

                            // These static setters run before startActivity; the period given to
                            // setSharedHandler uses the same mapping as the stored preference.
                            PortfolioManager.setDefaultItem(key);
                            TrackManager.setSharedHandler(dateType == 0
                                    ? QuoteCache.Period.DAILY
                                    : dateType == 1
                                    ? QuoteCache.Period.WEEKLY
                                    : QuoteCache.Period.MONTHLY);

                            List<TradeMarks.MarkEntry> marks = new ArrayList<>();
                            TradeMarks.MarkEntry mark = new TradeMarks.MarkEntry();
                            // The date needs three non-empty parts split on "/"; otherwise no mark
                            // is added, but TradeMarks is still enabled with the empty list. US
                            // dates are read as month/day/year and others as year/month/day, and
                            // both reach packDate as year, month, day.
                            String[] dateParts = trackRows.get(position).get("track_date").split("/");
                            if (dateParts.length > 2
                                    && dateParts[0].length() > 0
                                    && dateParts[1].length() > 0
                                    && dateParts[2].length() > 0) {
                                if (Quadetec.isUsMarket()) {
                                    int year = Integer.valueOf(dateParts[2]);
                                    int month = Integer.valueOf(dateParts[0]);
                                    int day = Integer.valueOf(dateParts[1]);
                                    mark.setDate(SystemUtils.packDate(year, month, day));
                                } else {
                                    int year = Integer.valueOf(dateParts[0]);
                                    int month = Integer.valueOf(dateParts[1]);
                                    int day = Integer.valueOf(dateParts[2]);
                                    mark.setDate(SystemUtils.packDate(year, month, day));
                                }

                                // Data type 2 or a trackId below 100 gives a buy mark and anything
                                // else a sell mark; for example trackId 42 gives buy and trackId
                                // 150 with data type 0 gives sell.
                                mark.setType(dataType == 2 || trackId < 100
                                        ? TradeMarks.MarkType.buy
                                        : TradeMarks.MarkType.sell);
                                marks.add(mark);
                            }

                            TradeMarks.setMarks(marks);
                            TradeMarks.setFilterType(TrackManager.getSharedHandler());
                            TradeMarks.setEnabled(true);
                            TradeMarks.setCommodityId(key);

                            context.startActivity(new Intent(
                                    context,
                                    FragmentTabActivity.class).putExtras(bundle));
                        }
                    }
                });
            }

            // The second child of the row root holds the horizontally scrolling content; aligning
            // it with the header offset keeps recycled rows in line with the columns. This runs
            // even when the row map is null.
            View contentView = ((ViewGroup) ((ViewGroup) rowView).getChildAt(1)).getChildAt(0);
            int scrollX = headScroll.getScrollX();
            if (contentView.getScrollX() != scrollX) {
                contentView.scrollTo(headScroll.getScrollX(), 0);
            }

            return rowView;
        }
    }

    /**
     * Child views of one inflated row, cached in the row's tag so recycled rows skip findViewById.
     */
    public class RowHolder {
        TextView titleText;
        FontFitTextView symbolText;
        FontFitTextView startCloseText;
        FontFitTextView currentText;
        FontFitTextView winProfitText;
        FontFitTextView highText;
        FontFitTextView lowText;
        ImageView addPortfolioIcon;
        ImageView portfolioStatusIcon;
    }
}
