/*
 * Records one long or short stock trade into the local trade store. The form collects the symbol,
 * date, count and price, and shows the cash balance and the total payable. onCreate reads the
 * extras, picks the layout and wires the listeners. onResume, or a pick in selectItem, loads the
 * symbol, its daily bars and a suggested share count. Edits run updateAmount, and
 * formatPortfolioValue replays stored trades up to the chosen date to give the balance. Save
 * checks the input, replays trades through findInvalidTrade and the volume checks, inserts the
 * trade, rebuilds the symbol's summary, and on confirmation writes the summary, updates the alert
 * targets and finishes with the symbol as result.
 */
package com.quadetec.android.quadetec.ui.stockmanage;

import com.quadetec.android.quadetec.ui.watchlist.AlertTypes;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.portfolio.TransactionData;

import com.quadetec.android.quadetec.data.portfolio.Transaction;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.CalendarView;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;
import com.quadetec.android.q98.R;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import com.quadetec.android.quadetec.data.equationscreener.AlertScreener;
import com.quadetec.android.quadetec.data.portfolio.NumberFormats;
import com.quadetec.android.quadetec.data.portfolio.Position;
import com.quadetec.android.quadetec.data.portfolio.PositionManager;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import java.util.Collections;
import java.util.Comparator;
import android.content.Context;
import com.quadetec.android.quadetec.data.loader.QuoteCache.Period;
import com.quadetec.android.quadetec.data.loader.QuoteCache.PriceBar;
import com.quadetec.android.q98.AppResources;
import java.math.BigDecimal;
import com.quadetec.android.quadetec.data.portfolio.PositionData;
import java.text.DecimalFormat;
import android.graphics.Color;
import android.widget.ListView;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.content.ContentValues;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import com.quadetec.android.quadetec.data.commodity.Sector;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.ui.watchlist.NotifySetting;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifySetting;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;

/**
 * The activity keeps all form state in instance fields rather than passing it between calls.
 * Listeners, dialogs and the save handler all read and write the same year, month, day, dateCode,
 * commodityKey, typeChoice, count and price values, so a change to one path has to keep the others
 * in step.
 */
public class StockManage_addPortfolioV2 extends ParentActivity {

    /**
     * List dialog built by showAdapterDialog. selectItem and the select listeners dismiss it after
     * a row is chosen, so it has to be assigned before any row click can arrive.
     */
    androidx.appcompat.app.AlertDialog dialog;
    /**
     * Cache entry of the current symbol. hasDailyBar, updatePriceHint and selectItem reassign it
     * as a side effect each time they look up commodityKey in PortfolioManager.cacheBySymbol.
     */
    PortfolioEntry quote;
    RealtimeQuoteCache realtimeClient;
    private String selectedName;
    private TextView nameText;
    /**
     * The chosen trade date as separate parts. month is one-based (January is 1), so every place
     * that feeds a java.util.Calendar or Date subtracts one, and every read of Calendar.MONTH adds
     * one.
     */
    private int year;
    private int month;
    private int day;
    private TextView dateTextView;
    private FontFitTextView priceTextView;
    private EditText dateEdit;
    private EditText countEdit;
    private EditText priceEdit;
    private FontFitTextView costResultText;
    private String commodityName;
    private String priceText;
    private int quantity;
    private MainButton saveButton;
    private double price;
    /**
     * Packed form of year, month and day from SystemUtils.packDate. Stored trades carry packed
     * dates too, so the save checks, formatPortfolioValue and findInvalidTrade compare it
     * numerically. It is rebuilt whenever the date dialog closes and again just before saving.
     */
    private int dateCode;
    private FontFitTextView totalAmountView;
    private WatchListNotifyStore watchlistStore;
    List<Transaction> detailEntries;
    private float offsetX;
    private float offsetY;
    private String argumentSymbol;
    private String argumentName;
    private List<String> symbolList;
    private int sortOrder;
    private ArrayList<String> optionNames;
    private String[] optionLabels;
    /**
     * Deal-type labels for the current positionMode, loaded once in onCreate. On save the chosen
     * entry is passed to Transaction.TransactionType.valueOf, so each entry has to spell an enum
     * constant. Entry 0 goes through the cash and replay checks, entry 1 through the volume
     * checks.
     */
    private String[] dealTypes;
    /**
     * Symbol key of the stock being recorded. It starts from the CommodityKeyId extra or the saved
     * state, and a pick in selectItem or the select listener replaces it. Repository queries,
     * quote lookups, alert updates and the result intent all use it.
     */
    private String commodityKey;
    private String selectedName2;
    /**
     * Index of commodityKey within optionNames. onResume recomputes it and onSaveInstanceState
     * saves it.
     */
    private int choice;
    private MainButton cancelButton;
    /**
     * True only after a restore from saved state. onResume then writes the saved priceText back
     * into the price field instead of the quote price, so a typed price survives recreation.
     */
    private boolean hasCustomPrice;
    private TextView dealTypeText;
    private String[] dealTypesTw;
    private FontFitTextView quantityView;
    private FontFitTextView amountView;
    private FontFitTextView feeView;
    private StockManage_addPortfolioV2 activity;
    private TextView hintText;
    private String countText;
    private int holdingType;
    /**
     * Caret start captured by the count field's beforeTextChanged. afterTextChanged uses it to put
     * the caret back after the field is rewritten.
     */
    private int sellCount;
    /**
     * Value of the costType extra, passed as the type argument of calcSuggestedShares. There 0 and
     * 1 pick different sizing formulas, and any other value yields "----".
     */
    private int accountId;
    /**
     * Caret start captured by the price field's beforeTextChanged, used the same way as sellCount
     * is for the count field.
     */
    private int selectionEnd;
    private int typeSide;
    Transaction tradeRecord;
    TextView dateLabel;
    protected CalendarView calendarView;
    List<TransactionData> tradeDetails;
    protected String dateText;
    /**
     * Set by the calendar's date listener and cleared by both dialog buttons. The OK handler uses
     * it to tell a real pick from an OK pressed without touching the calendar.
     */
    protected boolean dateChanged;
    WatchListNotifyStore watchlist;
    PortfolioListAdapter listAdapter;
    /**
     * Index of the chosen deal type within dealTypes or dealTypesTw: 0 is the first entry and 1
     * the second. The value -1 shows the please_select label, and in long mode it stops the save
     * with a choose-action alert.
     */
    private int typeChoice = 0;
    /**
     * 0 for a long position, 1 for a short one. It is passed as the mode to TradeRepository and
     * PositionManager, and it picks the deal-type arrays, the labels and the replay branch the
     * save handler runs.
     */
    int positionMode = 0;
    long recordTime = 0L;
    long updateTime = 0L;
    double buyAmount = 0.0;
    double sellAmount = 0.0;
    double buyFee = 0.0;
    double sellFee = 0.0;
    double buyTax = 0.0;
    double sellTax = 0.0;
    double buyPrice = 0.0;
    double sellPrice = 0.0;
    double buyQuantity = 0.0;
    double sellQuantity = 0.0;
    double profit = 0.0;
    double profitRate = 0.0;
    private double balance = 0.0;
    private String amountText = "0";
    Map<String, Object> dataMap = new HashMap<>();
    Map<String, Object> extraMap = new HashMap<>();
    /**
     * ownedShares, soldShares, averageCost, sellPriceValue and averageCost2 receive the results of
     * the trade replay in the save handler. The confirmation dialogs read them later and hand them
     * to saveSummary, so nothing may change them between the replay and the button press.
     */
    private int ownedShares = 0;
    private int selectedRow = 0;
    private boolean hasHolding = false;
    /**
     * Condition type passed to notifyStore.loadConditions in onResume: 1 for long and 2 for short.
     * loadWatchlistCodes and calcSuggestedShares use the same mapping.
     */
    private int amountSide = 0;
    private int tradeSide = 0;
    private double averageCost = 0.0;
    private double sellPriceValue = 0.0;
    private double averageCost2 = 0.0;

    // 選擇股票後更新名稱、參考價格與金額。
    private DialogInterface.OnClickListener stockSelectListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            choice = which;
            // commodityKey must change before formatPortfolioValue runs, because that method
            // counts the shares of commodityKey for the quantity view.
            commodityKey = optionNames.get(which);
            amountText = formatPortfolioValue(getBaseContext(), dateCode, "stockmanage_details", positionMode);
            amountView.setText("$" + amountText);

            CommodityRepository myCommodity = CommodityRepository.cache.getCommodity(commodityKey);
            if (myCommodity != null) {
                // Taiwan and China show the commodity name. The US shows the full code, with the
                // part after the trailing colon removed by SystemUtils.stripTrailingColonPart. In
                // any other market selectedName keeps its previous value.
                if (Quadetec.isTaiwanMarket() || Quadetec.isChinaMarket() ) {
                    selectedName = myCommodity.getName();
                } else if (Quadetec.isUsMarket()) {
                    selectedName = myCommodity.getFullCode();
                    selectedName = SystemUtils.stripTrailingColonPart(selectedName);
                }
            } else {
                selectedName = "";
            }
            nameText.setText(selectedName);

            // The reference price is the cached close price. formatPrice turns zero, NaN or
            // infinity into "----", which is shown as "0" instead.
            double cName =PortfolioManager.cacheBySymbol.get(commodityKey).realtime.getClosePrice();
            CommodityRepository cName2 =CommodityRepository.cache.getCommodity(commodityKey);
            String formattedPrice = formatPrice(cName2, cName);
            if(formattedPrice.equals("----")) {
                formattedPrice = "0";
            }
            // The price goes to whichever of the two price widgets is visible in the current input
            // style, and updateAmount then recomputes the payable from it.
            if (PortfolioPerformanceView.removeEnabled || Quadetec.isPatternTraderTwGame()) {
                priceTextView.setText(formattedPrice);
            } else {
                priceEdit.setText(formattedPrice);
            }
            updateAmount();
            dialog.dismiss();
        }
    };

    // 切換交易方向後更新顯示文字並重新計算金額。
    private DialogInterface.OnClickListener typeSelectListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            typeChoice = which;

            // 依目前 UI 模式與使用者選項，動態切換畫面顯示內容。
            if (Quadetec.isTaiwanMarket() || Quadetec.isChinaMarket() || Quadetec.isPatternTraderUsCn()
                    || Quadetec.isUsSimplifiedCnVariant()) {
                dealTypeText.setText(dealTypesTw[typeChoice]);
            } else if (Quadetec.isUsMarket()) {
                dealTypeText.setText(dealTypes[typeChoice]);
            }
            // In long mode type 0 shows the Long total wording and type 1 the Short wording; short
            // mode swaps them. updateAmount runs in both cases to redraw the payable.
            switch (positionMode) {
                case 0:
                    if (typeChoice == 0) {
                        totalAmountView
                                .setText(getResources().getString(R.string.stockmanage_portfolio_management_totalAmount_Long));
                    } else {
                        totalAmountView.setText(getResources()
                                .getString(R.string.stockmanage_portfolio_management_totalAmount_Short));
                    }
                    updateAmount();
                    break;
                case 1:
                    if (typeChoice == 0) {
                        totalAmountView.setText(getResources()
                                .getString(R.string.stockmanage_portfolio_management_totalAmount_Short));
                    } else {
                        totalAmountView
                                .setText(getResources().getString(R.string.stockmanage_portfolio_management_totalAmount_Long));
                    }
                    updateAmount();
                    break;
            }

            dialog.dismiss();
        }
    };

    // 日期選擇後更新年月日；選到未來日期時提示並改回今天。
    private CalendarView.DateChangeListener dateSelectListener = new CalendarView.DateChangeListener() {

        @Override
        public void onDateChanged(CalendarView view, int y, int m, int d) {
            // Marks that the user touched the calendar; the OK handler reads and clears this flag.
            dateChanged = true;
            year = y;
            // The calendar hands over a zero-based month (it is passed straight to Calendar.set
            // below), so one is added for the one-based month field.
            month = m + 1;
            day = d;
            // c keeps the current time of day and is created just before bd. Picking today
            // therefore gives a value a few milliseconds below now and passes, while any later day
            // is greater and is refused.
            Calendar c = Calendar.getInstance();
            c.set(y, m, d);
            Long d1 = c.getTimeInMillis();
            Date today = new Date();
            Calendar bd = Calendar.getInstance();
            bd.setTime(today);
            Long today1 = bd.getTimeInMillis();

            if (d1 > today1) {
                // A future day is replaced by today and a toast is shown. The text fields are not
                // touched here; the OK button writes them.
                ToastHelper.showToast(StockManage_addPortfolioV2.this, getString(R.string.stockmanage_portfolio_management_Toast_Message));
                Calendar today2 = Calendar.getInstance();
                year = today2.get(Calendar.YEAR);
                month = today2.get(Calendar.MONTH) + 1;
                day = today2.get(Calendar.DAY_OF_MONTH);
                // dateText is built as year/month/day and passed through formatDate, so it has the
                // same layout that the daily-bar lookup compares against.
                dateText = "" + year + "/" + month + "/" + day;
                dateText = formatDate(dateText);
            } else {
                year = y;
                month = m + 1;
                day = d;
                dateText = "" + y + "/" + month + "/" + day;
                dateText = formatDate(dateText);
            }
        }
    };

    int pendingPosition = 0;

    int lastClickedPosition = -1;

    int scrollOffset = 0;

    // 點選清單項目時交給 selectItem 處理。
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
            selectItem(pos);
        }
    };

    /**
     * Registered through QuoteCache.loadWithListener in onResume and selectItem. Each delivered
     * quote re-derives the date field, the allowed price range and the cash balance from the bars
     * it brings.
     */
    private final RealtimeQuoteCache.QuoteListener quoteListener =
            new RealtimeQuoteCache.QuoteListener() {
                @Override
                public void onQuote(final PortfolioEntry quote) {
                    // 實時行情會從其他執行緒進來，所以所有 UI 更新都要丟回主執行緒。
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The bars have arrived: a date with no daily bar falls back to the newest bar's.
                            List<PriceBar> bars = quote.dataStore.getBars(Period.DAILY);
                            if (!hasDailyBar(dateText) && !bars.isEmpty()) {
                                parseDate(PriceFormatter.formatDate(bars.get(bars.size() - 1).getDate()));
                            }
                            // If the date still has no bar, for example because the bar list is
                            // empty, the field shows the notransaction message. The save handler
                            // then refuses the date through hasDailyBar(dateText).
                            dateEdit.setText(hasDailyBar(dateText) ? dateText : getResources()
                                    .getString(R.string.stockmanage_portfolio_management3_notransaction));
                            Calendar calendar = Calendar.getInstance();
                            // A fresh Calendar makes the trading-hours test in updatePriceHint use
                            // the moment the quote arrived.
                            updatePriceHint(dateText, calendar);
                            // Refreshes the cash balance shown for the current dateCode.
                            amountText = formatPortfolioValue(getBaseContext(), dateCode, "stockmanage_details", positionMode);
                            amountView.setText("$" + amountText);
                        }
                    });
                }
            };











    /**
     * Shows the payable total that updateAmount writes; it is cleared when count or price is
     * empty.
     */
    private FontFitTextView totalPaybleContent;


    /**
     * Share count parsed from the count field by updateAmount and again by the save handler. It
     * keeps its last value when the field is emptied.
     */
    private int count;




    List<Transaction> transactionList;
    /**
     * Upper and lower bounds for the price the user may type, set by updatePriceHint from the
     * chosen day's bar. When the bar loop meets no bar of that day both are reset to 0, and any
     * positive price then fails the range test in the key, focus and save handlers.
     */
    private float maxAllowedPrice;
    private float minAllowedPrice;



    private String enteredName;









    private TextView suggestionText;




    /**
     * Field lengths captured before each change: maxLength for the count field, minLength for the
     * price field. afterTextChanged compares them with the new length to tell an insertion from a
     * deletion.
     */
    private int maxLength;
    private int minLength;
    /**
     * Position summaries for the current mode from the stockmanage_sum store. It is created once
     * in onCreate, and saveSummary later updates or writes the chosen symbol through it.
     */
    PositionManager portfolioInfo;
    TextView headerText;

    /**
     * Positions loaded once in onCreate. The save handler reads each symbol's unrealized volume
     * from this list to check that a sell or cover does not exceed what is held.
     */
    List<Position> holdings;




    double totalAmount = 0.0;
    double marketValue = 0.0;
    double unrealizedGain = 0.0;
    double commission = 0.0;

    Map<String, Object> valueMap = new HashMap<>();
    /**
     * From the recordmode extra. 0 uses the addportfoliov2 layout and fills the symbol list in
     * onResume. Any other value uses addportfoliov3 and loads the watch-list codes, and the value
     * 1 also enables the name and deal-type pickers.
     */
    private int pageIndex = 0;


    private int soldShares = 0;



    int selectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        // The extras are read without a null test, so the starting intent must carry a bundle.
        // Missing keys fall back to the default each getter names.
        Bundle extras = getIntent().getExtras();
        this.pageIndex = extras.getInt("recordmode", 0);
        if (this.pageIndex == 0) {
            setContentView(R.layout.stockmanage_addportfoliov2);
        } else {
            setContentView(R.layout.stockmanage_addportfoliov3);
        }
        this.headerText = (TextView) findViewById(R.id.TextView01);
        if (Quadetec.isUsMarket() && !Quadetec.isUsSimplifiedCnVariant()) {
            this.headerText.setText(getResources().getString(R.string.positions_inside));
        }
        this.countEdit = (EditText) findViewById(R.id.edit_count);
        if (Quadetec.isTradingSystemMode()) {
            ((TextView) findViewById(R.id.button_textView2)).setText(getResources().getString(R.string.stockmanage_portfolio_management_Name));
            if (Quadetec.isTaiwanMarket()) {
                this.countEdit.setHint(getResources().getString(R.string.stockmanage_portfolio_management_Volume));
            }
        }
        this.commodityKey = extras.getString("CommodityKeyId", "");
        if (Quadetec.isPatternTraderProduct()) {
            this.typeChoice = extras.getInt("buyOrsell", 0);
        } else {
            this.typeChoice = 0;
        }
        this.accountId = extras.getInt("costType", 0);
        // A missing shortOrlong key reads as false, which selects short mode below; true selects
        // long mode.
        boolean shortOrlong = extras.getBoolean("shortOrlong");
        // Condition type 1 is used for long and 2 for short, matching amountSide.
        if (this.pageIndex != 0) {
            loadWatchlistCodes(shortOrlong ? 1 : 2);
        }
        if (this.typeChoice == 1) {
            LinearLayout layoutCost = (LinearLayout) findViewById(R.id.LinearLayout55);
            LinearLayout temp = (LinearLayout) findViewById(R.id.LinearLayout57);
        }
        if (!shortOrlong) {
            this.positionMode = 1;
        } else {
            this.positionMode = 0;
        }
        // Positions are loaded once here for the save-time volume checks.
        this.portfolioInfo = new PositionManager(getBaseContext(), "stockmanage_sum", this.positionMode);
        this.holdings = this.portfolioInfo.loadPositions();
        // db2 is opened with the mode code of the position type. It is only used to seed the game
        // account and is closed right after.
        TradeRepository db2 = new TradeRepository(getBaseContext(), "stockmanage_details", (this.positionMode == 0 ? Transaction.PositionType.Long : Transaction.PositionType.Short).toCode());
        if (Quadetec.isPatternTraderTwGame()) {
            TradeRepository inout = new TradeRepository(getBaseContext(), "stockmanage_details", this.positionMode);
            // Reads every row of the mode in date, then timestamp order, and keeps the cash rows
            // with a nonzero amount. Any such row means the account is already funded.
            List<Transaction> record = inout.queryTradesOrdered("date ,timestamp asc");
            inout.close();
            List<Transaction> record3 = new ArrayList<>();
            for (int i = 0; i < record.size(); i++) {
                if (record.get(i).getType() == Transaction.TransactionType.Cash && record.get(i).getPrice() != 0.0d) {
                    record3.add(record.get(i));
                }
            }
            // seed the game account with its starting cash
            if (record3.size() == 0) {
                // dateCode gets a fixed packed date for the seed row only; it is overwritten below
                // with the restored or current date.
                this.dateCode = SystemUtils.packDate(2015, 8, 1);
                db2.addTrade(this.dateCode, null, Transaction.TransactionType.Cash, 0, 5000000.0d);
            }
        }
        db2.close();
        // Long mode loads the long deal-type arrays and short mode the short ones. The save checks
        // treat entry 1 of each as the closing side, counted against Sell or Cover rows.
        switch (this.positionMode) {
            case 0:
                this.dealTypes = getResources().getStringArray(R.array.deal_type_long);
                this.dealTypesTw = getResources().getStringArray(R.array.deal_type_long_tw);
                break;
            case 1:
                this.dealTypes = getResources().getStringArray(R.array.deal_type_short);
                this.dealTypesTw = getResources().getStringArray(R.array.deal_type_short_tw);
                break;
        }
        this.nameText = (TextView) findViewById(R.id.btn_spinner_name);
        // formatPortfolioValue writes the net share count of the current symbol here.
        this.quantityView = (FontFitTextView) findViewById(R.id.edit_Shares_Owned);
        // Shows the balance from formatPortfolioValue with a dollar sign.
        this.amountView = (FontFitTextView) findViewById(R.id.edit_remainder_Cash);
        // There are two input styles. In one, date and price are read-only text views; in the
        // other they are edit fields.
        if (PortfolioPerformanceView.removeEnabled || Quadetec.isPatternTraderTwGame()) {
            // Both branches bind all four views and only flip their visibility, so later code may
            // touch dateEdit and priceEdit in either style without a null check.
            this.dateTextView = (TextView) findViewById(R.id.edit_enterdate1);
            this.priceTextView = (FontFitTextView) findViewById(R.id.edit_price1);
            this.dateEdit = (EditText) findViewById(R.id.edit_enterdate);
            this.priceEdit = (EditText) findViewById(R.id.edit_price);
            this.dateTextView.setVisibility(View.VISIBLE);
            this.priceTextView.setVisibility(View.VISIBLE);
            this.dateEdit.setVisibility(View.GONE);
            this.priceEdit.setVisibility(View.GONE);
        } else {
            this.dateTextView = (TextView) findViewById(R.id.edit_enterdate1);
            this.priceTextView = (FontFitTextView) findViewById(R.id.edit_price1);
            this.dateEdit = (EditText) findViewById(R.id.edit_enterdate);
            this.priceEdit = (EditText) findViewById(R.id.edit_price);
            this.dateTextView.setVisibility(View.GONE);
            this.priceTextView.setVisibility(View.GONE);
            this.dateEdit.setVisibility(View.VISIBLE);
            this.priceEdit.setVisibility(View.VISIBLE);
        }
        // Trading-system mode shows a long or short guide text in the fee view.
        if (Quadetec.isTradingSystemMode()) {
            this.feeView = (FontFitTextView) findViewById(R.id.ftxv99);
            if (this.positionMode == 0) {
                this.feeView.setText(getResources().getString(R.string.stockmanage_portfolio_management_addPortfolioV2_userGuid));
            } else if (this.positionMode == 1) {
                this.feeView.setText(getResources().getString(R.string.stockmanage_portfolio_management_addPortfolioV2_userGuid_short));
            }
        }
        this.dealTypeText = (TextView) findViewById(R.id.btn_spinner_delaType);
        if (savedInstanceState != null) {
            // A restored state means the price came from the user, so onResume puts the saved
            // price back.
            this.hasCustomPrice = true;
            this.year = savedInstanceState.getInt("YEAR");
            this.month = savedInstanceState.getInt("MONTH");
            this.day = savedInstanceState.getInt("DAY");
            this.choice = savedInstanceState.getInt("CHOICE");
            this.typeChoice = savedInstanceState.getInt("TYPE_CHOICE");
            this.countText = savedInstanceState.getString("COUNT");
            this.priceText = savedInstanceState.getString("PRICE");
            this.commodityKey = savedInstanceState.getString("CommodityKeyId");
            this.selectedName = savedInstanceState.getString("symbol");
            // typeChoice -1 has no label entry, so it shows please_select instead of indexing the
            // arrays.
            if (this.typeChoice == -1) {
                this.dealTypeText.setText(getResources().getString(R.string.please_select));
            } else if (Quadetec.isTaiwanMarket() || Quadetec.isChinaMarket() || Quadetec.isPatternTraderUsCn() || Quadetec.isUsSimplifiedCnVariant()) {
                this.dealTypeText.setText(this.dealTypesTw[this.typeChoice]);
            } else if (Quadetec.isUsMarket()) {
                this.dealTypeText.setText(this.dealTypes[this.typeChoice]);
            }
            // The restored parts are packed again because dateCode itself is not saved.
            this.dateCode = SystemUtils.packDate(this.year, this.month, this.day);
        } else {
            // The US market takes today from SystemUtils.getLocalTimeShifted(); other markets use
            // the device calendar.
            Calendar today = Quadetec.isUsMarket() ? SystemUtils.getLocalTimeShifted() : Calendar.getInstance();
            // MONTH is zero-based, hence the increment below.
            this.year = today.get(Calendar.YEAR);
            this.month = today.get(Calendar.MONTH);
            this.month++;
            this.day = today.get(Calendar.DAY_OF_MONTH);
            this.dateCode = SystemUtils.packDate(this.year, this.month, this.day);
            // countText and priceText start from the current field text, which is empty on a fresh
            // form.
            this.countText = this.countEdit.getText().toString().trim();
            if (PortfolioPerformanceView.removeEnabled || Quadetec.isPatternTraderTwGame()) {
                this.priceText = this.priceTextView.getText().toString().trim();
            } else {
                this.priceText = this.priceEdit.getText().toString().trim();
            }
            // No symbol name is known yet; onResume or selectItem fills it.
            this.selectedName = "";
            this.choice = 0;
            if (this.typeChoice == -1) {
                this.dealTypeText.setText(getResources().getString(R.string.please_select));
            } else if (Quadetec.isTaiwanMarket() || Quadetec.isChinaMarket() || Quadetec.isPatternTraderUsCn() || Quadetec.isUsSimplifiedCnVariant()) {
                this.dealTypeText.setText(this.dealTypesTw[this.typeChoice]);
            } else if (Quadetec.isUsMarket()) {
                this.dealTypeText.setText(this.dealTypes[this.typeChoice]);
            }
        }
        this.suggestionText = (TextView) findViewById(R.id.textView55);
        if (this.positionMode == 0) {
            this.suggestionText.setText(getResources().getString(R.string.stockmanage_portfolio_management_Volume_item_suggestion));
        } else if (this.positionMode == 1) {
            this.suggestionText.setText(getResources().getString(R.string.stockmanage_portfolio_management_Volume_item_suggestion_short));
        }
        this.costResultText = (FontFitTextView) findViewById(R.id.textView56);
        this.totalAmountView = (FontFitTextView) findViewById(R.id.totalPayble);
        this.totalPaybleContent = (FontFitTextView) findViewById(R.id.totalPayble_content);
        // The total label and amountSide follow positionMode. In short mode typeChoice 0 shows the
        // Short wording and 1 the Long wording.
        switch (this.positionMode) {
            case 0:
                if (this.typeChoice == 0) {
                    this.totalAmountView.setText(getResources().getString(R.string.stockmanage_portfolio_management_totalAmount_Long));
                } else {
                    this.totalAmountView.setText(getResources().getString(R.string.stockmanage_portfolio_management_totalAmount_Short));
                }
                this.amountSide = 1;
                break;
            case 1:
                if (this.typeChoice == 0) {
                    this.totalAmountView.setText(getResources().getString(R.string.stockmanage_portfolio_management_totalAmount_Short));
                } else {
                    this.totalAmountView.setText(getResources().getString(R.string.stockmanage_portfolio_management_totalAmount_Long));
                }
                this.amountSide = 2;
                break;
        }
        if (PortfolioPerformanceView.removeEnabled || Quadetec.isPatternTraderTwGame()) {
            this.dateTextView = (TextView) findViewById(R.id.edit_enterdate1);
            this.priceTextView = (FontFitTextView) findViewById(R.id.edit_price1);
        } else {
            this.dateEdit = (EditText) findViewById(R.id.edit_enterdate);
            this.priceEdit = (EditText) findViewById(R.id.edit_price);
        }
        // TYPE_NULL keeps the soft keyboard away, so the editable date can only be set through
        // the calendar dialog.
        if (!PortfolioPerformanceView.removeEnabled) {
            this.dateEdit.setInputType(InputType.TYPE_NULL);
        }
        // formatDate pads the month and day (month 3 and day 7 become 03 and 07) and orders the
        // parts for the market.
        String formattedDate = formatDate(this.year + "/" + this.month + "/" + this.day);
        if (PortfolioPerformanceView.removeEnabled || Quadetec.isPatternTraderTwGame()) {
            this.dateTextView.setText(formattedDate);
        } else {
            // dateText is only set here in the edit-field style; the daily-bar checks compare
            // against it.
            this.dateText = formattedDate;
            this.dateEdit.setText(formattedDate);
        }
        if (!PortfolioPerformanceView.removeEnabled) {
            // Tapping the date field opens the calendar in a dialog, preset to the current year,
            // month and day.
            this.dateEdit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    View calendarView = LayoutInflater.from(StockManage_addPortfolioV2.this).inflate(R.layout.stockmanage_dialog_calendarview, null);
                    StockManage_addPortfolioV2.this.calendarView = (CalendarView) calendarView.findViewById(R.id.calendar);
                    StockManage_addPortfolioV2.this.calendarView.setOnDateChangeListener(StockManage_addPortfolioV2.this.dateSelectListener);
                    Date date = new Date();
                    // java.util.Date counts years from 1900 and months from zero, hence the two
                    // offsets.
                    date.setYear(StockManage_addPortfolioV2.this.year - 1900);
                    date.setMonth(StockManage_addPortfolioV2.this.month - 1);
                    date.setDate(StockManage_addPortfolioV2.this.day);
                    StockManage_addPortfolioV2.this.calendarView.setDate(date.getTime());
                    new StyledAlertDialogBuilder(StockManage_addPortfolioV2.this).withTitleRes(R.string.stockmanage_portfolio_management_calendarViewDialog_titleMessage).withView(calendarView).withPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // OK pressed without a pick resets the date to today rather than
                            // keeping the day the calendar showed.
                            if (!StockManage_addPortfolioV2.this.dateChanged) {
                                Calendar todayCal = Calendar.getInstance();
                                StockManage_addPortfolioV2.this.year = todayCal.get(Calendar.YEAR);
                                StockManage_addPortfolioV2.this.month = todayCal.get(Calendar.MONTH);
                                StockManage_addPortfolioV2.this.month++;
                                StockManage_addPortfolioV2.this.day = todayCal.get(Calendar.DAY_OF_MONTH);
                                StockManage_addPortfolioV2.this.dateText = StockManage_addPortfolioV2.this.year + "/" + StockManage_addPortfolioV2.this.month + "/" + StockManage_addPortfolioV2.this.day;
                                StockManage_addPortfolioV2.this.dateText = StockManage_addPortfolioV2.this.formatDate(StockManage_addPortfolioV2.this.dateText);
                                StockManage_addPortfolioV2.this.dateEdit.setText(StockManage_addPortfolioV2.this.hasDailyBar(StockManage_addPortfolioV2.this.dateText) ? StockManage_addPortfolioV2.this.dateText : StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management3_notransaction));
                            } else {
                                // The field shows the date only if the symbol has a daily bar for
                                // it; otherwise it shows the notransaction message.
                                StockManage_addPortfolioV2.this.dateEdit.setText(StockManage_addPortfolioV2.this.hasDailyBar(StockManage_addPortfolioV2.this.dateText) ? StockManage_addPortfolioV2.this.dateText : StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management3_notransaction));
                                StockManage_addPortfolioV2.this.dateChanged = false;
                            }
                            // dateCode is rebuilt from the chosen parts so that the layout check
                            // and the balance use the new day.
                            StockManage_addPortfolioV2.this.dateCode = SystemUtils.packDate(StockManage_addPortfolioV2.this.year, StockManage_addPortfolioV2.this.month, StockManage_addPortfolioV2.this.day);
                            Calendar todayCal2 = Calendar.getInstance();
                            int todayCode = SystemUtils.packDate(todayCal2.get(Calendar.YEAR), todayCal2.get(Calendar.MONTH) + 1, todayCal2.get(Calendar.DAY_OF_MONTH));
                            // In either mode, a day before today hides layouts 55 and 57; today
                            // leaves their visibility unchanged.
                            if (StockManage_addPortfolioV2.this.positionMode == 0) {
                                if (StockManage_addPortfolioV2.this.dateCode < todayCode) {
                                    LinearLayout layoutCost = (LinearLayout) StockManage_addPortfolioV2.this.findViewById(R.id.LinearLayout55);
                                    LinearLayout temp = (LinearLayout) StockManage_addPortfolioV2.this.findViewById(R.id.LinearLayout57);
                                    layoutCost.setVisibility(View.GONE);
                                    temp.setVisibility(View.GONE);
                                } else {
                                    LinearLayout layoutCost2 = (LinearLayout) StockManage_addPortfolioV2.this.findViewById(R.id.LinearLayout55);
                                    LinearLayout temp2 = (LinearLayout) StockManage_addPortfolioV2.this.findViewById(R.id.LinearLayout57);
                                }
                            } else if (StockManage_addPortfolioV2.this.positionMode == 1) {
                                if (StockManage_addPortfolioV2.this.dateCode < todayCode) {
                                    LinearLayout layoutCost3 = (LinearLayout) StockManage_addPortfolioV2.this.findViewById(R.id.LinearLayout55);
                                    LinearLayout temp3 = (LinearLayout) StockManage_addPortfolioV2.this.findViewById(R.id.LinearLayout57);
                                    layoutCost3.setVisibility(View.GONE);
                                    temp3.setVisibility(View.GONE);
                                } else {
                                    LinearLayout layoutCost4 = (LinearLayout) StockManage_addPortfolioV2.this.findViewById(R.id.LinearLayout55);
                                    LinearLayout temp4 = (LinearLayout) StockManage_addPortfolioV2.this.findViewById(R.id.LinearLayout57);
                                }
                            }
                            // The trading-hours test in updatePriceHint runs against the current
                            // time, while the bar lookup uses the chosen dateText.
                            StockManage_addPortfolioV2.this.updatePriceHint(StockManage_addPortfolioV2.this.dateText, todayCal2);
                            // The balance is recomputed up to the new dateCode.
                            StockManage_addPortfolioV2.this.amountText = StockManage_addPortfolioV2.this.formatPortfolioValue(StockManage_addPortfolioV2.this.getBaseContext(), StockManage_addPortfolioV2.this.dateCode, "stockmanage_details", StockManage_addPortfolioV2.this.positionMode);
                            StockManage_addPortfolioV2.this.amountView.setText("$" + StockManage_addPortfolioV2.this.amountText);
                        }
                    }).withNegativeButton(R.string.cancal_btn, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel only clears the flag; the parts the date listener already
                            // stored stay in place.
                            StockManage_addPortfolioV2.this.dateChanged = false;
                        }
                    }).showDialog();
                }
            });
        }
        // Watches the count field: it keeps the alignment, re-normalises the number through
        // updateAmount and restores the caret.
        this.countEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Right-aligned while the field holds text; centred for
                // the empty hint.
                if (s.length() > 0) {
                    StockManage_addPortfolioV2.this.countEdit.setGravity(Gravity.RIGHT);
                } else {
                    StockManage_addPortfolioV2.this.countEdit.setGravity(Gravity.CENTER);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // start is where the edit begins and s.length() is the length before it;
                // afterTextChanged uses both to place the caret.
                StockManage_addPortfolioV2.this.sellCount = start;
                StockManage_addPortfolioV2.this.maxLength = s.length();
            }

            public void afterTextChanged(Editable s) {
                int keyDel;
                // The listener is removed first because updateAmount rewrites countEdit with
                // setText, which would call this method again; it is added back at the end. When
                // updateAmount also rewrites the price field, the price watcher removes itself the
                // same way, so the chain stops after one extra pass.
                StockManage_addPortfolioV2.this.countEdit.removeTextChangedListener(this);
                StockManage_addPortfolioV2.this.updateAmount();
                if (StockManage_addPortfolioV2.this.countEdit.getText().length() > 0) {
                    // Caret placement: a longer text puts the caret one past the edit start,
                    // capped at the start if the text is shorter than that. A text cut below the
                    // start puts it at 0, and otherwise it stays at the start. Example: typing 5
                    // after 0 gives 05, updateAmount rewrites it to 5, the length stays 1, so the
                    // caret goes to the start, 1, after the digit.
                    if (StockManage_addPortfolioV2.this.countEdit.getText().length() > StockManage_addPortfolioV2.this.maxLength) {
                        if (StockManage_addPortfolioV2.this.countEdit.getText().length() < StockManage_addPortfolioV2.this.sellCount + 1) {
                            keyDel = StockManage_addPortfolioV2.this.sellCount;
                        } else {
                            keyDel = StockManage_addPortfolioV2.this.sellCount + 1;
                        }
                    } else if (StockManage_addPortfolioV2.this.countEdit.getText().length() < StockManage_addPortfolioV2.this.sellCount) {
                        keyDel = 0;
                    } else {
                        keyDel = StockManage_addPortfolioV2.this.sellCount;
                    }
                    StockManage_addPortfolioV2.this.countEdit.setSelection(keyDel);
                }
                StockManage_addPortfolioV2.this.countEdit.addTextChangedListener(this);
            }
        });
        if (!PortfolioPerformanceView.removeEnabled) {
            // The price field gets the same treatment, plus range checks when Enter is pressed or
            // focus leaves.
            this.priceEdit.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    StockManage_addPortfolioV2.this.selectionEnd = start;
                    StockManage_addPortfolioV2.this.minLength = s.length();
                }

                public void afterTextChanged(Editable s) {
                    StockManage_addPortfolioV2.this.priceEdit.removeTextChangedListener(this);
                    // When the field holds the notransaction price text, no amount is computed
                    // from it.
                    if (!StockManage_addPortfolioV2.this.priceEdit.getText().toString().trim().equals(StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management3_notransaction_price))) {
                        StockManage_addPortfolioV2.this.updateAmount();
                    }
                    int keyDel = 0;
                    // Same caret rule as the count field, using selectionEnd and minLength.
                    if (StockManage_addPortfolioV2.this.priceEdit.getText().length() > StockManage_addPortfolioV2.this.minLength) {
                        if (StockManage_addPortfolioV2.this.priceEdit.getText().length() < StockManage_addPortfolioV2.this.selectionEnd + 1) {
                            keyDel = StockManage_addPortfolioV2.this.selectionEnd;
                        } else {
                            keyDel = StockManage_addPortfolioV2.this.selectionEnd + 1;
                        }
                    } else if (StockManage_addPortfolioV2.this.priceEdit.getText().length() < StockManage_addPortfolioV2.this.selectionEnd) {
                        keyDel = 0;
                    } else {
                        keyDel = StockManage_addPortfolioV2.this.selectionEnd;
                    }
                    StockManage_addPortfolioV2.this.priceEdit.setSelection(keyDel);
                    StockManage_addPortfolioV2.this.priceEdit.addTextChangedListener(this);
                }
            });
            this.priceEdit.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // The handler always returns false, so the key
                    // still gets its normal handling.
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        String priceText = StockManage_addPortfolioV2.this.priceEdit.getText().toString().trim();
                        // The pattern matches text that starts with 0 and has no nonzero digit
                        // after an optional dot. So "0", "0.00" and also "05" count as no usable
                        // price. These, an empty field and the notransaction text all clear the
                        // suggested share count.
                        if (priceText.matches("^[0]{1}[0-9]*\\.?[0]*$") || priceText.length() < 1 || priceText.equals(StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management3_notransaction_price))) {
                            StockManage_addPortfolioV2.this.costResultText.setText("");
                            return false;
                        }
                        float price = Float.valueOf(priceText).floatValue();
                        // A price inside the chosen day's low–high range gets a suggested share
                        // count from calcSuggestedShares; outside it the field is emptied.
                        if (price <= StockManage_addPortfolioV2.this.maxAllowedPrice && price >= StockManage_addPortfolioV2.this.minAllowedPrice) {
                            StockManage_addPortfolioV2.this.costResultText.setText(StockManage_addPortfolioV2.this.calcSuggestedShares(StockManage_addPortfolioV2.this.activity, StockManage_addPortfolioV2.this.accountId, StockManage_addPortfolioV2.this.positionMode, StockManage_addPortfolioV2.this.commodityKey, price));
                        } else {
                            StockManage_addPortfolioV2.this.priceEdit.setText("");
                            if (Quadetec.isTrendProduct()) {
                                StockManage_addPortfolioV2.this.priceEdit.setHint(StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management3_notransaction_price));
                            }
                        }
                    }
                    return false;
                }
            });
            this.priceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    // Losing focus runs the same zero and range test as the Enter key, and it
                    // writes the notransaction text as the hint in every product.
                    if (!hasFocus) {
                        String priceText = StockManage_addPortfolioV2.this.priceEdit.getText().toString().trim();
                        if (!priceText.matches("^[0]{1}[0-9]*\\.?[0]*$") && priceText.length() >= 1) {
                            float price = Float.valueOf(priceText).floatValue();
                            if (price <= StockManage_addPortfolioV2.this.maxAllowedPrice && price >= StockManage_addPortfolioV2.this.minAllowedPrice) {
                                StockManage_addPortfolioV2.this.costResultText.setText(StockManage_addPortfolioV2.this.calcSuggestedShares(StockManage_addPortfolioV2.this.activity, StockManage_addPortfolioV2.this.accountId, StockManage_addPortfolioV2.this.positionMode, StockManage_addPortfolioV2.this.commodityKey, price));
                            } else {
                                StockManage_addPortfolioV2.this.priceEdit.setText("");
                                StockManage_addPortfolioV2.this.priceEdit.setHint(StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management3_notransaction_price));
                            }
                        } else {
                            StockManage_addPortfolioV2.this.costResultText.setText("");
                        }
                    }
                }
            });
        }
        // Cancel closes the screen without setting a result.
        this.cancelButton = (MainButton) findViewById(R.id.button4);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StockManage_addPortfolioV2.this.finish();
            }
        });
        this.saveButton = (MainButton) findViewById(R.id.button3);
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            // Save runs in stages, each returning early with an alert on failure: name, the price
            // range outside trading hours, count and price present, nonzero count, a daily bar for
            // the date, and nonzero price after formatting. Then come the mode-specific checks,
            // the insert, the replay and a confirmation dialog.
            public void onClick(View v) {
                int pricelength;
                StockManage_addPortfolioV2.this.enteredName = StockManage_addPortfolioV2.this.nameText.getText().toString().trim();
                // An empty name means no symbol was chosen.
                if (StockManage_addPortfolioV2.this.enteredName.length() < 1) {
                    NumberFormats.showAlertDialog(StockManage_addPortfolioV2.this, StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_add_to_portfolio), StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_AlertDialog_Message14));
                    return;
                }
                if (PortfolioPerformanceView.removeEnabled || Quadetec.isPatternTraderTwGame()) {
                    StockManage_addPortfolioV2.this.priceText = StockManage_addPortfolioV2.this.priceTextView.getText().toString().trim();
                } else {
                    StockManage_addPortfolioV2.this.priceText = StockManage_addPortfolioV2.this.priceEdit.getText().toString().trim();
                }
                // Outside trading hours the typed price must be nonzero and inside the day's
                // range. Inside trading hours updatePriceHint has already fixed the field to the
                // live price, so the test is skipped.
                if (!AlertScreener.isInTradingHours(Calendar.getInstance())) {
                    if (StockManage_addPortfolioV2.this.priceText.matches("^[0]{1}[0-9]*\\.?[0]*$") || StockManage_addPortfolioV2.this.priceText.length() < 1) {
                        StockManage_addPortfolioV2.this.costResultText.setText("");
                        return;
                    }
                    float price = Float.valueOf(StockManage_addPortfolioV2.this.priceText).floatValue();
                    if (!(price <= StockManage_addPortfolioV2.this.maxAllowedPrice) || !(price >= StockManage_addPortfolioV2.this.minAllowedPrice)) {
                        StockManage_addPortfolioV2.this.priceEdit.setText("");
                        StockManage_addPortfolioV2.this.priceEdit.setHint(StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management3_notransaction_price));
                        return;
                    }
                    // The suggestion is refreshed so that the later over-suggestion check compares
                    // against this price.
                    StockManage_addPortfolioV2.this.costResultText.setText(StockManage_addPortfolioV2.this.calcSuggestedShares(StockManage_addPortfolioV2.this.activity, StockManage_addPortfolioV2.this.accountId, StockManage_addPortfolioV2.this.positionMode, StockManage_addPortfolioV2.this.commodityKey, price));
                }
                if (PortfolioPerformanceView.removeEnabled || Quadetec.isPatternTraderTwGame()) {
                    pricelength = StockManage_addPortfolioV2.this.priceTextView.length();
                } else {
                    pricelength = StockManage_addPortfolioV2.this.priceEdit.length();
                }
                // Both fields must hold text; otherwise the market-specific messages at the end of
                // this handler are shown.
                if (StockManage_addPortfolioV2.this.countEdit.length() >= 1 && pricelength >= 1) {
                    StockManage_addPortfolioV2.this.countText = StockManage_addPortfolioV2.this.countEdit.getText().toString();
                    StockManage_addPortfolioV2.this.count = Integer.valueOf(StockManage_addPortfolioV2.this.countText).intValue();
                    // A zero count is refused.
                    if (StockManage_addPortfolioV2.this.count == 0) {
                        NumberFormats.showAlertDialog(StockManage_addPortfolioV2.this, StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_add_to_portfolio), StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_AlertDialog_Message4));
                        return;
                    }
                    // dateCode is rebuilt here because the date parts can change after the last
                    // packing, for example through parseDate.
                    StockManage_addPortfolioV2.this.dateCode = SystemUtils.packDate(StockManage_addPortfolioV2.this.year, StockManage_addPortfolioV2.this.month, StockManage_addPortfolioV2.this.day);
                    // A date without a daily bar for the symbol cannot be recorded.
                    if (!StockManage_addPortfolioV2.this.hasDailyBar(StockManage_addPortfolioV2.this.dateText)) {
                        NumberFormats.showAlertDialog(StockManage_addPortfolioV2.this, StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_add_to_portfolio), StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management3_notransaction));
                        return;
                    }
                    if (PortfolioPerformanceView.removeEnabled || Quadetec.isPatternTraderTwGame()) {
                        StockManage_addPortfolioV2.this.priceText = StockManage_addPortfolioV2.this.priceTextView.getText().toString().trim();
                    } else {
                        StockManage_addPortfolioV2.this.priceText = StockManage_addPortfolioV2.this.priceEdit.getText().toString().trim();
                    }
                    if (StockManage_addPortfolioV2.this.priceText.matches("^[0]{1}[0-9]*\\.?[0]*$")) {
                        NumberFormats.showAlertDialog(StockManage_addPortfolioV2.this, StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_add_to_portfolio), StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_AlertDialog_Message7));
                        return;
                    }
                    if (StockManage_addPortfolioV2.this.priceText.length() > 0) {
                        // The price is parsed, reformatted by NumberFormats.formatDecimal and
                        // parsed again, so the stored price is the formatted value. A price that
                        // formats to a zero pattern is refused.
                        StockManage_addPortfolioV2.this.price = Double.valueOf(StockManage_addPortfolioV2.this.priceText).doubleValue();
                        StockManage_addPortfolioV2.this.priceText = NumberFormats.formatDecimal((Object) Double.valueOf(StockManage_addPortfolioV2.this.price));
                        if (StockManage_addPortfolioV2.this.priceText.matches("^[0]{1}[0-9]*\\.?[0]*$")) {
                            NumberFormats.showAlertDialog(StockManage_addPortfolioV2.this, StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_add_to_portfolio), StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_AlertDialog_Message7));
                            return;
                        }
                        StockManage_addPortfolioV2.this.price = Double.valueOf(StockManage_addPortfolioV2.this.priceText).doubleValue();
                    }
                    StockManage_addPortfolioV2.this.countText = StockManage_addPortfolioV2.this.countEdit.getText().toString().trim();
                    if (StockManage_addPortfolioV2.this.countText.length() > 0) {
                        StockManage_addPortfolioV2.this.count = Integer.valueOf(StockManage_addPortfolioV2.this.countText).intValue();
                    }
                    // Long mode: compute the payable, check the deal type, volume, cash and dated
                    // replay, then insert the trade and replay the symbol.
                    if (StockManage_addPortfolioV2.this.positionMode == 0) {
                        double addPayCommission;
                        if (Quadetec.isTaiwanMarket()) {
                            // In the Taiwan market the payable is count × price × 1000, elsewhere
                            // count × price. Example: 2 × 50.5 × 1000 = 101000.
                            addPayCommission = ((double) StockManage_addPortfolioV2.this.count) * StockManage_addPortfolioV2.this.price * 1000.0d;
                        } else {
                            addPayCommission = ((double) StockManage_addPortfolioV2.this.count) * StockManage_addPortfolioV2.this.price;
                        }
                        String[] dealItems = StockManage_addPortfolioV2.this.getResources().getStringArray(R.array.deal_type_long);
                        // available ends as the unrealized volume of the last position with this
                        // symbol, or 0 if none matches.
                        int holdingSize = StockManage_addPortfolioV2.this.holdings.size();
                        StockManage_addPortfolioV2.this.hasHolding = false;
                        int available = 0;
                        if (holdingSize > 0) {
                            for (int i = 0; i < holdingSize; i++) {
                                Position clientPosition = StockManage_addPortfolioV2.this.holdings.get(i);
                                if (clientPosition.getSymbol().equals(StockManage_addPortfolioV2.this.commodityKey)) {
                                    StockManage_addPortfolioV2.this.hasHolding = true;
                                    available = clientPosition.getUnrealizedVolume();
                                }
                            }
                        }
                        if (StockManage_addPortfolioV2.this.typeChoice == -1) {
                            NumberFormats.showAlertDialog(StockManage_addPortfolioV2.this, StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_add_to_portfolio), StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_AlertDialog_choose_action));
                            return;
                        }
                        // Entry 1 of the deal types may not exceed the held volume.
                        if (StockManage_addPortfolioV2.this.dealTypes[StockManage_addPortfolioV2.this.typeChoice].equals(dealItems[1]) && available < StockManage_addPortfolioV2.this.count) {
                            NumberFormats.showAlertDialog(StockManage_addPortfolioV2.this, StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_add_to_portfolio), StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_AlertDialog_Message2));
                            return;
                        }
                        // amountText is the formatted balance shown on screen. Removing the group
                        // commas lets Double parse it; for example, 1,234.50 becomes 1234.50.
                        String userSetshares = StockManage_addPortfolioV2.this.amountText.replace(",", "");
                        // An entry-0 trade that costs more than the balance is refused, with the
                        // date in the message. Outside the game the neutral button opens
                        // StockManage_add_or_reduce_itemV2 with add 0 and the chosen date; in the
                        // game it only closes the dialog.
                        if (StockManage_addPortfolioV2.this.dealTypes[StockManage_addPortfolioV2.this.typeChoice].equals(dealItems[0]) && addPayCommission > Double.valueOf(userSetshares).doubleValue()) {
                            StyledAlertDialogBuilder alertDialogBuilder = new StyledAlertDialogBuilder(StockManage_addPortfolioV2.this, R.style.BaseDialogTheme);
                            alertDialogBuilder.withMessage(StockManage_addPortfolioV2.this.formatDate(StockManage_addPortfolioV2.this.year + "/" + StockManage_addPortfolioV2.this.month + "/" + StockManage_addPortfolioV2.this.day) + "\n" + StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_AlertDialog_Message15_));
                            if (Quadetec.isPatternTraderTwGame()) {
                                alertDialogBuilder.withNeutralButton(StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_AlertDialog_NeutralButton), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                            } else {
                                alertDialogBuilder.withNeutralButton(StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_AlertDialog_NeutralButton), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("add", 0);
                                        bundle.putInt("year", StockManage_addPortfolioV2.this.year);
                                        bundle.putInt("month", StockManage_addPortfolioV2.this.month);
                                        bundle.putInt("day", StockManage_addPortfolioV2.this.day);
                                        intent.putExtras(bundle);
                                        intent.setClass(StockManage_addPortfolioV2.this, StockManage_add_or_reduce_itemV2.class);
                                        StockManage_addPortfolioV2.this.startActivity(intent);
                                    }
                                });
                            }
                            alertDialogBuilder.showDialog();
                            return;
                        }
                        // Entry-0 trades are also replayed with all stored trades.
                        // findInvalidTrade returns the first trade after which some dated balance
                        // goes negative.
                        if (StockManage_addPortfolioV2.this.dealTypes[StockManage_addPortfolioV2.this.typeChoice].equals(dealItems[0])) {
                            TransactionData data = (TransactionData) StockManage_addPortfolioV2.this.findInvalidTrade(StockManage_addPortfolioV2.this.activity, StockManage_addPortfolioV2.this.dateCode, "stockmanage_details", StockManage_addPortfolioV2.this.positionMode, StockManage_addPortfolioV2.this.count, StockManage_addPortfolioV2.this.price, StockManage_addPortfolioV2.this.commodityKey);
                            if (data != null) {
                                int buyTime = data.getDate();
                                // packed date: years since 1960, then 4 bits month, 5 bits day
                                final int buyYear = (buyTime >> 9) + 1960;
                                final int buyMonth = (buyTime >> 5) & 15;
                                final int buyDate = buyTime & 31;
                                PriceFormatter.formatPackedDate(buyTime);
                                String buyCode = data.getSymbol();
                                CommodityRepository buyInfo = CommodityRepository.cache.getCommodity(buyCode);
                                if (buyInfo != null) {
                                    if (Quadetec.isTaiwanMarket() || Quadetec.isChinaMarket()) {
                                        buyInfo.getName();
                                    } else if (Quadetec.isUsMarket()) {
                                        SystemUtils.stripTrailingColonPart(buyInfo.getFullCode());
                                    }
                                }
                                StyledAlertDialogBuilder alertDialogBuilder = new StyledAlertDialogBuilder(StockManage_addPortfolioV2.this, R.style.BaseDialogTheme);
                                alertDialogBuilder.withMessage(StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_AlertDialog_Message15));
                                if (Quadetec.isPatternTraderTwGame()) {
                                    alertDialogBuilder.withNeutralButton(StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_AlertDialog_NeutralButton), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                } else {
                                    // The neutral button opens StockManage_add_or_reduce_itemV2 at
                                    // the date of the trade that broke the balance, with add 0 for
                                    // long.
                                    alertDialogBuilder.withNeutralButton(StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_AlertDialog_NeutralButton), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("add", 0);
                                            bundle.putInt("year", buyYear);
                                            bundle.putInt("month", buyMonth);
                                            bundle.putInt("day", buyDate);
                                            intent.putExtras(bundle);
                                            intent.setClass(StockManage_addPortfolioV2.this, StockManage_add_or_reduce_itemV2.class);
                                            StockManage_addPortfolioV2.this.startActivity(intent);
                                        }
                                    });
                                }
                                alertDialogBuilder.showDialog();
                                return;
                            }
                        }
                        // The repository is opened with the mode code of the position type, the
                        // same store the later queries and the insert use.
                        TradeRepository transdb = StockManage_addPortfolioV2.this.openTradeRepository();
                        // All trades of the symbol, in date then timestamp order.
                        List<Transaction> record = transdb.queryTradesWhereOrdered("symbol=? ", new String[]{StockManage_addPortfolioV2.this.commodityKey}, "date asc,timestamp asc");
                        int recordSize = record.size();
                        int result = 0;
                        // For entry 1 the loop keeps a running volume: Buy adds and Sell
                        // subtracts. At the first stored trade dated after the new one, the new
                        // count is subtracted once and the loop stops, so trades on the same date
                        // count as earlier. Example: Buy 5, Sell 2, then a Buy 3 dated after a new
                        // sell of 4 gives 5 − 2 − 4 = −1, so the sell is refused. With no later
                        // trade the new count is never subtracted here, and only the holdings
                        // check above applies.
                        if (StockManage_addPortfolioV2.this.dealTypes[StockManage_addPortfolioV2.this.typeChoice].equals(dealItems[1])) {
                            boolean isFuture = false;
                            for (int i = 0; i < recordSize; i++) {
                                String recType = record.get(i).getType().toString();
                                int recVolume = record.get(i).getVolume();
                                int recDate = record.get(i).getDate();
                                record.get(i).getTimestamp();
                                if (!isFuture && recDate > StockManage_addPortfolioV2.this.dateCode) {
                                    result -= StockManage_addPortfolioV2.this.count;
                                    if (result < 0) {
                                        NumberFormats.showAlertDialog(StockManage_addPortfolioV2.this, StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_add_to_portfolio), StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_AlertDialog_Message2));
                                        transdb.close();
                                        return;
                                    }
                                    isFuture = true;
                                }
                                if (isFuture) {
                                    break;
                                }
                                if (recType.equals("Buy")) {
                                    result += recVolume;
                                    if (result < 0) {
                                        NumberFormats.showAlertDialog(StockManage_addPortfolioV2.this, StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_add_to_portfolio), StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_AlertDialog_Message2));
                                        transdb.close();
                                        return;
                                    }
                                } else if (recType.equals("Sell")) {
                                    result -= recVolume;
                                    if (result < 0) {
                                        NumberFormats.showAlertDialog(StockManage_addPortfolioV2.this, StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_add_to_portfolio), StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_AlertDialog_Message2));
                                        transdb.close();
                                        return;
                                    }
                                }
                            }
                        }
                        if (StockManage_addPortfolioV2.this.dealTypes[StockManage_addPortfolioV2.this.typeChoice].equals(dealItems[1]) && result < 0) {
                            NumberFormats.showAlertDialog(StockManage_addPortfolioV2.this, StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_add_to_portfolio), StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_AlertDialog_Message2));
                            transdb.close();
                            return;
                        }
                        // The trade is inserted before the confirmation dialog; the dialog's save
                        // button decides whether the summary and the alert targets are updated.
                        transdb.addTrade(StockManage_addPortfolioV2.this.dateCode, StockManage_addPortfolioV2.this.commodityKey, Transaction.TransactionType.valueOf(StockManage_addPortfolioV2.this.dealTypes[StockManage_addPortfolioV2.this.typeChoice]), StockManage_addPortfolioV2.this.count, StockManage_addPortfolioV2.this.price);
                        List<Transaction> record2 = transdb.queryTradesWhere("symbol=?", new String[]{StockManage_addPortfolioV2.this.commodityKey});
                        // After the insert, a symbol with 30 or more rows loses one row: the first
                        // row returned by the unordered query.
                        if (record2.size() >= 30) {
                            transdb.removeTrade(record2.get(0).getTimestamp());
                        }
                        // Rows are read again in date, then timestamp order, now with the new
                        // trade and without the removed row.
                        List<Transaction> tmpRecord = transdb.queryTradesWhereOrdered("symbol=?", new String[]{StockManage_addPortfolioV2.this.commodityKey}, "date asc,timestamp asc");
                        transdb.close();
                        // Replays the symbol's trades to rebuild its summary. Buys are averaged
                        // into averageCost. Each sell is matched against the open buy lots, its
                        // matched cost is folded into sellPriceValue, and averageCost is reset to
                        // the value-weighted price of the lots left open.
                        List<Transaction> matchBuyRecord = new ArrayList<>();
                        StockManage_addPortfolioV2.this.averageCost = 0.0d;
                        StockManage_addPortfolioV2.this.sellPriceValue = 0.0d;
                        StockManage_addPortfolioV2.this.averageCost2 = 0.0d;
                        StockManage_addPortfolioV2.this.ownedShares = 0;
                        StockManage_addPortfolioV2.this.soldShares = 0;
                        new ArrayList<>();
                        int num = tmpRecord.size();
                        Boolean.valueOf(false);
                        if (num > 0) {
                            boolean firstBuy = true;
                            double sellPirceSum = 0.0d;
                            for (int i = 0; i < num; i++) {
                                Transaction data2 = tmpRecord.get(i);
                                int count2 = data2.getVolume();
                                double price1 = data2.getPrice();
                                data2.getDate();
                                Transaction.TransactionType type = data2.getType();
                                data2.getTimestamp();
                                switch (type) {
                                    case Buy: {
                                        matchBuyRecord.add(data2);
                                        // The first buy sets the holding, and later buys average
                                        // by volume. Example: 10 at 20, then 30 at 24, gives (10 ×
                                        // 20 + 30 × 24) / 40 = 23.
                                        if (firstBuy) {
                                            StockManage_addPortfolioV2.this.ownedShares = count2;
                                            StockManage_addPortfolioV2.this.averageCost = price1;
                                            firstBuy = false;
                                            break;
                                        }
                                        int oldShares = StockManage_addPortfolioV2.this.ownedShares;
                                        StockManage_addPortfolioV2.this.ownedShares = StockManage_addPortfolioV2.this.ownedShares + count2;
                                        StockManage_addPortfolioV2.this.averageCost = ((((double) oldShares) * StockManage_addPortfolioV2.this.averageCost) + (((double) count2) * price1)) / ((double) StockManage_addPortfolioV2.this.ownedShares);
                                        break;
                                    }
                                    case Sell: {
                                        // Selling more than is held clamps the holding to zero
                                        // instead of letting it go negative.
                                        if (StockManage_addPortfolioV2.this.ownedShares >= count2) {
                                            StockManage_addPortfolioV2.this.ownedShares = StockManage_addPortfolioV2.this.ownedShares - count2;
                                        } else {
                                            StockManage_addPortfolioV2.this.ownedShares = 0;
                                        }
                                        // sells are matched against the highest-priced open buys first
                                        if (matchBuyRecord.size() > 1) {
                                            Collections.sort(matchBuyRecord, new Comparator<Transaction>() {
                                                @Override
                                                public int compare(Transaction data, Transaction data2) {
                                                    return compareByPrice(data, data2);
                                                }

                                                public int compareByPrice(Transaction data, Transaction data2) {
                                                    return Double.valueOf(data2.getPrice()).compareTo(Double.valueOf(data.getPrice()));
                                                }
                                            });
                                        }
                                        // perSellVolume is the volume sold before this sell;
                                        // sellPriceValue is averaged over the old and new volume.
                                        int perSellVolume = StockManage_addPortfolioV2.this.soldShares;
                                        StockManage_addPortfolioV2.this.soldShares = StockManage_addPortfolioV2.this.soldShares + count2;
                                        if (matchBuyRecord.size() > 0 && matchBuyRecord.size() > 0) {
                                            TransactionData matchBuyData = (TransactionData) matchBuyRecord.get(0);
                                            int matchBuyVolume = matchBuyData.getVolume();
                                            double matchBuyPrice = matchBuyData.getPrice();
                                            // The top lot covers the whole sell: its volume is
                                            // cut, or the lot is dropped when it reaches zero.
                                            // setVolume changes the Transaction object in place,
                                            // which is the same object held in tmpRecord.
                                            if (matchBuyVolume >= count2) {
                                                int matBuyRb = matchBuyVolume - count2;
                                                if (matBuyRb == 0) {
                                                    matchBuyRecord.remove(0);
                                                } else {
                                                    matchBuyData.setVolume(matBuyRb);
                                                    matchBuyRecord.remove(0);
                                                    matchBuyRecord.add(0, matchBuyData);
                                                }
                                                // Running average of the matched buy prices over all
                                                // sold volume. Example: a first sell of 10 matched
                                                // at 24 gives 24; a second sell of 10 matched at 20
                                                // gives (10 × 20 + 24 × 10) / 20 = 22.
                                                StockManage_addPortfolioV2.this.sellPriceValue = ((((double) count2) * matchBuyPrice) + (StockManage_addPortfolioV2.this.sellPriceValue * ((double) perSellVolume))) / ((double) (count2 + perSellVolume));
                                                // averageCost becomes the value-weighted price of
                                                // the open lots; with no lots left it keeps its
                                                // previous value. Example: lots of 5 at 20 and 10 at
                                                // 30 give 400 / 15 ≈ 26.67.
                                                double openCost = 0.0d;
                                                int openShares = 0;
                                                for (int j = 0; j < matchBuyRecord.size(); j++) {
                                                    Transaction restBuyData = matchBuyRecord.get(j);
                                                    int restVolume = restBuyData.getVolume();
                                                    double restPrice = restBuyData.getPrice();
                                                    openCost += ((double) restVolume) * restPrice;
                                                    openShares += restVolume;
                                                }
                                                if (openShares != 0) {
                                                    StockManage_addPortfolioV2.this.averageCost = openCost / ((double) openShares);
                                                }
                                            } else {
                                                // The top lot is used up; count1 is the part of the
                                                // sell still unmatched, which is taken from the
                                                // following lots.
                                                int count1 = count2 - matchBuyVolume;
                                                matchBuyRecord.remove(0);
                                                double sellPriceSum = 0.0d;
                                                if (matchBuyRecord.size() > 0) {
                                                    int matchedVolume = 0;
                                                    while (matchBuyRecord.size() > 0) {
                                                        TransactionData matchBuyData2 = (TransactionData) matchBuyRecord.get(0);
                                                        int matchBuyVolume2 = matchBuyData2.getVolume();
                                                        double matchBuyPrice2 = matchBuyData2.getPrice();
                                                        matchedVolume += matchBuyVolume2;
                                                        // matchedVolume is cumulative across iterations, so matchedVolume -
                                                        // count1 is what stays open on the buy that
                                                        // completes the match. The part used from that buy
                                                        // is its volume minus that leftover. Example:
                                                        // remaining 70 against 30@12 then 80@10 uses all 30,
                                                        // then 40 of the 80, leaving 40@10.
                                                        if (matchedVolume >= count1) {
                                                            int matBuyRb2 = matchedVolume - count1;
                                                            if (matBuyRb2 == 0) {
                                                                matchBuyRecord.remove(0);
                                                            } else {
                                                                matchBuyData2.setVolume(matBuyRb2);
                                                                matchBuyRecord.remove(0);
                                                                matchBuyRecord.add(0, matchBuyData2);
                                                            }
                                                            sellPriceSum += ((double) (matchBuyVolume2 - matBuyRb2)) * matchBuyPrice2;
                                                            break;
                                                        }
                                                        sellPriceSum += ((double) matchBuyVolume2) * matchBuyPrice2;
                                                        matchBuyRecord.remove(0);
                                                    }
                                                }
                                                // The matched cost adds the whole first lot, the
                                                // cost collected from the following lots, and the
                                                // earlier average weighted by the earlier sold
                                                // volume.
                                                StockManage_addPortfolioV2.this.sellPriceValue = ((((double) matchBuyVolume) * matchBuyPrice) + sellPriceSum + (StockManage_addPortfolioV2.this.sellPriceValue * ((double) perSellVolume))) / ((double) (count2 + perSellVolume));
                                                double openCost = 0.0d;
                                                int openShares = 0;
                                                for (int j = 0; j < matchBuyRecord.size(); j++) {
                                                    Transaction restBuyData = matchBuyRecord.get(j);
                                                    int restVolume = restBuyData.getVolume();
                                                    double restPrice = restBuyData.getPrice();
                                                    openCost += ((double) restVolume) * restPrice;
                                                    openShares += restVolume;
                                                }
                                                if (openShares != 0) {
                                                    StockManage_addPortfolioV2.this.averageCost = openCost / ((double) openShares);
                                                }
                                            }
                                        }
                                        // sellPirceSum collects volume × sale price, so
                                        // averageCost2 becomes the volume-weighted sale price.
                                        // Example: 10 at 30 and 10 at 26 give 560 / 20 = 28.
                                        sellPirceSum += ((double) count2) * price1;
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                            // With no sells averageCost2 stays 0, avoiding a division by zero.
                            if (StockManage_addPortfolioV2.this.soldShares == 0) {
                                StockManage_addPortfolioV2.this.averageCost2 = 0.0d;
                            } else {
                                StockManage_addPortfolioV2.this.averageCost2 = sellPirceSum / ((double) StockManage_addPortfolioV2.this.soldShares);
                            }
                        }
                        // The payable is shown as a grouped integer in the confirmation message.
                        String result2 = NumberFormats.formatGroupedInteger(addPayCommission);
                        CommodityRepository comoInfo = CommodityRepository.cache.getCommodity(StockManage_addPortfolioV2.this.commodityKey);
                        switch (StockManage_addPortfolioV2.this.typeChoice) {
                            case 0: {
                                // Message22 is used when the count is above 1, Message20
                                // otherwise.
                                int message_Buy = StockManage_addPortfolioV2.this.count > 1 ? R.string.stockmanage_portfolio_management_AlertDialog_Message22 : R.string.stockmanage_portfolio_management_AlertDialog_Message20;
                                // costResultText holds the suggested share count, or an empty
                                // string, "0" or "----". addToActionList accepts only digit
                                // strings, so only a number enables the over-suggestion warning.
                                String avaibleValue = StockManage_addPortfolioV2.this.costResultText.getText().toString();
                                int suggested = StockManage_addPortfolioV2.this.addToActionList(avaibleValue) ? Integer.valueOf(avaibleValue).intValue() : 0;
                                // Buying more than suggested shows a tip dialog whose buttons open
                                // the calculator or save anyway.
                                if (StockManage_addPortfolioV2.this.count > suggested && StockManage_addPortfolioV2.this.addToActionList(avaibleValue)) {
                                    new StyledAlertDialogBuilder(StockManage_addPortfolioV2.this, R.style.BaseDialogTheme).withTitle((CharSequence) StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_add_to_portfolio)).withMessage(StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_tip_buy)).withNegativeButton(R.string.stockmanage_portfolio_management_button_cal, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            StockManage_addPortfolioV2.this.showCalculator();
                                        }
                                    }).withPositiveButton(R.string.stockmanage_portfolio_management_button_save, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Arguments go by position: the shares parameter gets
                                            // ownedShares, price gets averageCost, realizedProfit
                                            // gets soldShares, commission gets sellPriceValue and
                                            // tax gets averageCost2.
                                            StockManage_addPortfolioV2.this.saveSummary(StockManage_addPortfolioV2.this.portfolioInfo, StockManage_addPortfolioV2.this.commodityKey, StockManage_addPortfolioV2.this.ownedShares, StockManage_addPortfolioV2.this.averageCost, StockManage_addPortfolioV2.this.soldShares, StockManage_addPortfolioV2.this.sellPriceValue, StockManage_addPortfolioV2.this.averageCost2);
                                            // Alert targets are recomputed after the summary
                                            // write, because updateNotifyTargets reads the cost
                                            // from the position store.
                                            StockManage_addPortfolioV2.this.updateNotifyTargets(StockManage_addPortfolioV2.this.getCostType(StockManage_addPortfolioV2.this.commodityKey), StockManage_addPortfolioV2.this.commodityKey);
                                            Bundle data = new Bundle();
                                            data.putString("CommodityKeyId", StockManage_addPortfolioV2.this.commodityKey);
                                            Intent mIntent = new Intent();
                                            mIntent.putExtras(data);
                                            // Result code 0 with the symbol key tells the caller
                                            // which stock changed.
                                            StockManage_addPortfolioV2.this.activity.setResult(0, mIntent);
                                            StockManage_addPortfolioV2.this.finish();
                                        }
                                    }).showDialog();
                                    break;
                                }
                                CommodityRepository comoInfos = CommodityRepository.cache.getCommodity(StockManage_addPortfolioV2.this.commodityKey);
                                // The confirmation cannot be dismissed by back or outside taps.
                                // Its message is filled with the count, the exchange (US) or name,
                                // the formatted price and the payable.
                                new StyledAlertDialogBuilder(StockManage_addPortfolioV2.this, R.style.BaseDialogTheme).withCancelable(false).withTitle(StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_add_to_portfolio)).withMessage(String.format(StockManage_addPortfolioV2.this.getText(message_Buy).toString(), Integer.valueOf(StockManage_addPortfolioV2.this.count), Quadetec.isUsMarket() ? comoInfos.getExchange() : comoInfos.getName(), PriceFormatter.formatPrice(comoInfo, StockManage_addPortfolioV2.this.price), result2)).withPositiveButton(R.string.stockmanage_portfolio_management_button_save, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        StockManage_addPortfolioV2.this.saveSummary(StockManage_addPortfolioV2.this.portfolioInfo, StockManage_addPortfolioV2.this.commodityKey, StockManage_addPortfolioV2.this.ownedShares, StockManage_addPortfolioV2.this.averageCost, StockManage_addPortfolioV2.this.soldShares, StockManage_addPortfolioV2.this.sellPriceValue, StockManage_addPortfolioV2.this.averageCost2);
                                        StockManage_addPortfolioV2.this.updateNotifyTargets(StockManage_addPortfolioV2.this.getCostType(StockManage_addPortfolioV2.this.commodityKey), StockManage_addPortfolioV2.this.commodityKey);
                                        Bundle data = new Bundle();
                                        data.putString("CommodityKeyId", StockManage_addPortfolioV2.this.commodityKey);
                                        Intent mIntent = new Intent();
                                        mIntent.putExtras(data);
                                        StockManage_addPortfolioV2.this.activity.setResult(0, mIntent);
                                        StockManage_addPortfolioV2.this.finish();
                                    }
                                }).withNegativeButton(R.string.cancal_btn, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        StockManage_addPortfolioV2.this.showCalculator();
                                        dialog.dismiss();
                                    }
                                }).showDialog();
                                break;
                            }
                            case 1: {
                                // Entry 1 in long mode uses Message23 or Message21, depending on
                                // whether the count is above 1.
                                int message_Sell = StockManage_addPortfolioV2.this.count > 1 ? R.string.stockmanage_portfolio_management_AlertDialog_Message23 : R.string.stockmanage_portfolio_management_AlertDialog_Message21;
                                CommodityRepository comoInfos2 = CommodityRepository.cache.getCommodity(StockManage_addPortfolioV2.this.commodityKey);
                                new StyledAlertDialogBuilder(StockManage_addPortfolioV2.this, R.style.BaseDialogTheme).withCancelable(false).withMessage(String.format(StockManage_addPortfolioV2.this.getText(message_Sell).toString(), Integer.valueOf(StockManage_addPortfolioV2.this.count), Quadetec.isUsMarket() ? comoInfos2.getExchange() : comoInfos2.getName(), PriceFormatter.formatPrice(comoInfo, StockManage_addPortfolioV2.this.price), result2)).withPositiveButton(R.string.stockmanage_portfolio_management_button_save, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        StockManage_addPortfolioV2.this.saveSummary(StockManage_addPortfolioV2.this.portfolioInfo, StockManage_addPortfolioV2.this.commodityKey, StockManage_addPortfolioV2.this.ownedShares, StockManage_addPortfolioV2.this.averageCost, StockManage_addPortfolioV2.this.soldShares, StockManage_addPortfolioV2.this.sellPriceValue, StockManage_addPortfolioV2.this.averageCost2);
                                        StockManage_addPortfolioV2.this.updateNotifyTargets(StockManage_addPortfolioV2.this.getCostType(StockManage_addPortfolioV2.this.commodityKey), StockManage_addPortfolioV2.this.commodityKey);
                                        Bundle data = new Bundle();
                                        data.putString("CommodityKeyId", StockManage_addPortfolioV2.this.commodityKey);
                                        Intent mIntent = new Intent();
                                        mIntent.putExtras(data);
                                        StockManage_addPortfolioV2.this.activity.setResult(0, mIntent);
                                        StockManage_addPortfolioV2.this.finish();
                                    }
                                }).withNegativeButton(R.string.cancal_btn, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        StockManage_addPortfolioV2.this.showCalculator();
                                    }
                                }).showDialog();
                                break;
                            }
                            default:
                                break;
                        }
                    } else if (StockManage_addPortfolioV2.this.positionMode == 1) {
                        double addPayCommission2;
                        if (Quadetec.isTaiwanMarket()) {
                            // The payable is count × price × 1000 in Taiwan and × 100 in China.
                            // Example: 3 × 20 × 100 = 6000.
                            addPayCommission2 = ((double) StockManage_addPortfolioV2.this.count) * StockManage_addPortfolioV2.this.price * 1000.0d;
                        } else if (Quadetec.isChinaMarket()) {
                            addPayCommission2 = ((double) StockManage_addPortfolioV2.this.count) * StockManage_addPortfolioV2.this.price * 100.0d;
                        } else {
                            addPayCommission2 = ((double) StockManage_addPortfolioV2.this.count) * StockManage_addPortfolioV2.this.price;
                        }
                        String[] dealItems3 = StockManage_addPortfolioV2.this.getResources().getStringArray(R.array.deal_type_short);
                        String userSetshares = StockManage_addPortfolioV2.this.amountText.replace(",", "");
                        // An entry-0 short worth more than the balance is refused.
                        if (StockManage_addPortfolioV2.this.dealTypes[StockManage_addPortfolioV2.this.typeChoice].equals(dealItems3[0]) && addPayCommission2 > Double.valueOf(userSetshares).doubleValue()) {
                            StyledAlertDialogBuilder alertDialogBuilder4 = new StyledAlertDialogBuilder(StockManage_addPortfolioV2.this, R.style.BaseDialogTheme);
                            alertDialogBuilder4.withMessage(StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_AlertDialog_Message15));
                            if (Quadetec.isPatternTraderTwGame()) {
                                alertDialogBuilder4.withNeutralButton(StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_AlertDialog_NeutralButton), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                            } else {
                                alertDialogBuilder4.withNeutralButton(StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_AlertDialog_NeutralButton), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("add", 1);
                                        bundle.putInt("year", StockManage_addPortfolioV2.this.year);
                                        bundle.putInt("month", StockManage_addPortfolioV2.this.month);
                                        bundle.putInt("day", StockManage_addPortfolioV2.this.day);
                                        intent.putExtras(bundle);
                                        intent.setClass(StockManage_addPortfolioV2.this, StockManage_add_or_reduce_itemV2.class);
                                        StockManage_addPortfolioV2.this.startActivity(intent);
                                    }
                                });
                            }
                            alertDialogBuilder4.showDialog();
                            return;
                        }
                        // Entry-0 shorts are replayed with the stored trades, the same way as
                        // buys.
                        if (StockManage_addPortfolioV2.this.dealTypes[StockManage_addPortfolioV2.this.typeChoice].equals(dealItems3[0])) {
                            TransactionData findInvalidTrade2 = (TransactionData) StockManage_addPortfolioV2.this.findInvalidTrade(StockManage_addPortfolioV2.this.activity, StockManage_addPortfolioV2.this.dateCode, "stockmanage_details", StockManage_addPortfolioV2.this.positionMode, StockManage_addPortfolioV2.this.count, StockManage_addPortfolioV2.this.price, StockManage_addPortfolioV2.this.commodityKey);
                            if (findInvalidTrade2 != null) {
                                int buyTime3 = findInvalidTrade2.getDate();
                                final int buyYear6 = (buyTime3 >> 9) + 1960;
                                final int buyMonth6 = (buyTime3 >> 5) & 15;
                                final int buyDate5 = buyTime3 & 31;
                                PriceFormatter.formatPackedDate(buyTime3);
                                String buyCode3 = findInvalidTrade2.getSymbol();
                                CommodityRepository buyInfo3 = CommodityRepository.cache.getCommodity(buyCode3);
                                if (buyInfo3 != null) {
                                    if (Quadetec.isTaiwanMarket() || Quadetec.isChinaMarket()) {
                                        buyInfo3.getName();
                                    } else if (Quadetec.isUsMarket()) {
                                        SystemUtils.stripTrailingColonPart(buyInfo3.getFullCode());
                                    }
                                }
                                StyledAlertDialogBuilder alertDialogBuilder5 = new StyledAlertDialogBuilder(StockManage_addPortfolioV2.this, R.style.BaseDialogTheme);
                                alertDialogBuilder5.withMessage(StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_AlertDialog_Message15));
                                if (Quadetec.isPatternTraderTwGame()) {
                                    alertDialogBuilder5.withNeutralButton(StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_AlertDialog_NeutralButton), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                } else {
                                    alertDialogBuilder5.withNeutralButton(StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_AlertDialog_NeutralButton), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("add", 1);
                                            bundle.putInt("year", buyYear6);
                                            bundle.putInt("month", buyMonth6);
                                            bundle.putInt("day", buyDate5);
                                            intent.putExtras(bundle);
                                            intent.setClass(StockManage_addPortfolioV2.this, StockManage_add_or_reduce_itemV2.class);
                                            StockManage_addPortfolioV2.this.startActivity(intent);
                                        }
                                    });
                                }
                                alertDialogBuilder5.showDialog();
                                return;
                            }
                        }
                        // available3 ends as the unrealized volume of the last matching short
                        // position, or 0.
                        int size = StockManage_addPortfolioV2.this.holdings.size();
                        int available3 = 0;
                        if (size > 0) {
                            StockManage_addPortfolioV2.this.hasHolding = false;
                            for (int i = 0; i < size; i++) {
                                Position clientPosition3 = StockManage_addPortfolioV2.this.holdings.get(i);
                                if (clientPosition3.getSymbol().equals(StockManage_addPortfolioV2.this.commodityKey)) {
                                    StockManage_addPortfolioV2.this.hasHolding = true;
                                    available3 = clientPosition3.getUnrealizedVolume();
                                }
                            }
                        }
                        // A cover may not exceed the shorted volume.
                        if (StockManage_addPortfolioV2.this.dealTypes[StockManage_addPortfolioV2.this.typeChoice].equals(dealItems3[1]) && available3 < StockManage_addPortfolioV2.this.count) {
                            NumberFormats.showAlertDialog(StockManage_addPortfolioV2.this, StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_add_to_portfolio), StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_AlertDialog_Message2));
                            return;
                        }
                        TradeRepository transdb3 = StockManage_addPortfolioV2.this.openTradeRepository();
                        List<Transaction> record6 = transdb3.queryTradesWhereOrdered("symbol=? ", new String[]{StockManage_addPortfolioV2.this.commodityKey}, "date asc,timestamp asc");
                        int recordSize3 = record6.size();
                        int result5 = 0;
                        // Same running volume as the long check, with Short adding and Cover
                        // subtracting.
                        if (StockManage_addPortfolioV2.this.dealTypes[StockManage_addPortfolioV2.this.typeChoice].equals(dealItems3[1])) {
                            boolean isFuture3 = false;
                            for (int i = 0; i < recordSize3; i++) {
                                String recType4 = record6.get(i).getType().toString();
                                int recVolume4 = record6.get(i).getVolume();
                                int recDate5 = record6.get(i).getDate();
                                if (!isFuture3 && recDate5 > StockManage_addPortfolioV2.this.dateCode) {
                                    result5 -= StockManage_addPortfolioV2.this.count;
                                    if (result5 < 0) {
                                        NumberFormats.showAlertDialog(StockManage_addPortfolioV2.this, StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_add_to_portfolio), StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_AlertDialog_Message2));
                                        transdb3.close();
                                        return;
                                    }
                                    isFuture3 = true;
                                }
                                if (isFuture3) {
                                    break;
                                }
                                if (recType4.equals("Short")) {
                                    result5 += recVolume4;
                                    if (result5 < 0) {
                                        NumberFormats.showAlertDialog(StockManage_addPortfolioV2.this, StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_add_to_portfolio), StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_AlertDialog_Message2));
                                        transdb3.close();
                                        return;
                                    }
                                } else if (recType4.equals("Cover")) {
                                    result5 -= recVolume4;
                                    if (result5 < 0) {
                                        NumberFormats.showAlertDialog(StockManage_addPortfolioV2.this, StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_add_to_portfolio), StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_AlertDialog_Message2));
                                        transdb3.close();
                                        return;
                                    }
                                }
                            }
                        }
                        if (StockManage_addPortfolioV2.this.dealTypes[StockManage_addPortfolioV2.this.typeChoice].equals(dealItems3[1]) && result5 < 0) {
                            NumberFormats.showAlertDialog(StockManage_addPortfolioV2.this, StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_add_to_portfolio), StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_AlertDialog_Message2));
                            transdb3.close();
                            return;
                        }
                        // Insert and trim the same way as the long path.
                        transdb3.addTrade(StockManage_addPortfolioV2.this.dateCode, StockManage_addPortfolioV2.this.commodityKey, Transaction.TransactionType.valueOf(StockManage_addPortfolioV2.this.dealTypes[StockManage_addPortfolioV2.this.typeChoice]), StockManage_addPortfolioV2.this.count, StockManage_addPortfolioV2.this.price);
                        List<Transaction> record7 = transdb3.queryTradesWhere("symbol=?", new String[]{StockManage_addPortfolioV2.this.commodityKey});
                        if (record7.size() >= 30) {
                            transdb3.removeTrade(record7.get(0).getTimestamp());
                        }
                        List<Transaction> tmpRecord3 = transdb3.queryTradesWhereOrdered("symbol=?", new String[]{StockManage_addPortfolioV2.this.commodityKey}, "date asc,timestamp asc");
                        transdb3.close();
                        // Replays shorts and covers like the long replay, except that covers match
                        // the cheapest open short first.
                        List<Transaction> matchShortRecord = new ArrayList<>();
                        new ArrayList<>();
                        int num3 = tmpRecord3.size();
                        StockManage_addPortfolioV2.this.averageCost = 0.0d;
                        StockManage_addPortfolioV2.this.sellPriceValue = 0.0d;
                        StockManage_addPortfolioV2.this.averageCost2 = 0.0d;
                        StockManage_addPortfolioV2.this.ownedShares = 0;
                        StockManage_addPortfolioV2.this.soldShares = 0;
                        if (num3 > 0) {
                            boolean firstShort = true;
                            double coverPriceSum = 0.0d;
                            for (int runValve = 0; runValve < num3; runValve++) {
                                Transaction data4 = tmpRecord3.get(runValve);
                                int recVolume5 = data4.getVolume();
                                double recPrice3 = data4.getPrice();
                                data4.getDate();
                                data4.getTimestamp();
                                Transaction.TransactionType recTransactionType2 = data4.getType();
                                switch (recTransactionType2) {
                                    // Shorts are averaged by volume, like buys.
                                    case Short: {
                                        matchShortRecord.add(data4);
                                        if (firstShort) {
                                            StockManage_addPortfolioV2.this.ownedShares = recVolume5;
                                            StockManage_addPortfolioV2.this.averageCost = recPrice3;
                                            firstShort = false;
                                            break;
                                        }
                                        int oldShares3 = StockManage_addPortfolioV2.this.ownedShares;
                                        StockManage_addPortfolioV2.this.ownedShares = StockManage_addPortfolioV2.this.ownedShares + recVolume5;
                                        StockManage_addPortfolioV2.this.averageCost = ((((double) oldShares3) * StockManage_addPortfolioV2.this.averageCost) + (((double) recVolume5) * recPrice3)) / ((double) StockManage_addPortfolioV2.this.ownedShares);
                                        break;
                                    }
                                    case Cover: {
                                        if (StockManage_addPortfolioV2.this.ownedShares >= recVolume5) {
                                            StockManage_addPortfolioV2.this.ownedShares = StockManage_addPortfolioV2.this.ownedShares - recVolume5;
                                        } else {
                                            StockManage_addPortfolioV2.this.ownedShares = 0;
                                        }
                                        // covers are matched against the lowest-priced open shorts first
                                        if (matchShortRecord.size() > 1) {
                                            Collections.sort(matchShortRecord, new Comparator<Transaction>() {
                                                @Override
                                                public int compare(Transaction data, Transaction data2) {
                                                    return compareByPrice(data, data2);
                                                }

                                                public int compareByPrice(Transaction data, Transaction data2) {
                                                    return Double.valueOf(data.getPrice()).compareTo(Double.valueOf(data2.getPrice()));
                                                }
                                            });
                                        }
                                        int perSellVolume4 = StockManage_addPortfolioV2.this.soldShares;
                                        StockManage_addPortfolioV2.this.soldShares = StockManage_addPortfolioV2.this.soldShares + recVolume5;
                                        if (matchShortRecord.size() > 0 && matchShortRecord.size() > 0) {
                                            TransactionData matchBuyData6 = (TransactionData) matchShortRecord.get(0);
                                            int matchBuyVolume5 = matchBuyData6.getVolume();
                                            double matchBuyPrice5 = matchBuyData6.getPrice();
                                            if (matchBuyVolume5 >= recVolume5) {
                                                int matBuyRb5 = matchBuyVolume5 - recVolume5;
                                                if (matBuyRb5 == 0) {
                                                    matchShortRecord.remove(0);
                                                } else {
                                                    matchBuyData6.setVolume(matBuyRb5);
                                                    matchShortRecord.remove(0);
                                                    matchShortRecord.add(0, matchBuyData6);
                                                }
                                                // sellPriceValue is the volume-weighted average
                                                // short price matched by covers.
                                                StockManage_addPortfolioV2.this.sellPriceValue = ((((double) recVolume5) * matchBuyPrice5) + (StockManage_addPortfolioV2.this.sellPriceValue * ((double) perSellVolume4))) / ((double) (perSellVolume4 + recVolume5));
                                                int openShares = 0;
                                                double openCost = 0.0d;
                                                for (int j = 0; j < matchShortRecord.size(); j++) {
                                                    Transaction restBuyData4 = matchShortRecord.get(j);
                                                    int restVolume = restBuyData4.getVolume();
                                                    double restPrice = restBuyData4.getPrice();
                                                    openCost += ((double) restVolume) * restPrice;
                                                    openShares += restVolume;
                                                }
                                                if (openShares != 0) {
                                                    StockManage_addPortfolioV2.this.averageCost = openCost / ((double) openShares);
                                                }
                                            } else {
                                                // remaining is the part of the cover not met by the
                                                // cheapest lot.
                                                int remaining = recVolume5 - matchBuyVolume5;
                                                matchShortRecord.remove(0);
                                                double coveredAmount = 0.0d;
                                                if (matchShortRecord.size() > 0) {
                                                    int matchedVolume = 0;
                                                    while (matchShortRecord.size() > 0) {
                                                        TransactionData matchBuyData7 = (TransactionData) matchShortRecord.get(0);
                                                        int matchBuyVolume6 = matchBuyData7.getVolume();
                                                        double matchBuyPrice6 = matchBuyData7.getPrice();
                                                        matchedVolume += matchBuyVolume6;
                                                        if (matchedVolume >= remaining) {
                                                            int matBuyRb6 = matchedVolume - remaining;
                                                            if (matBuyRb6 == 0) {
                                                                matchShortRecord.remove(0);
                                                            } else {
                                                                matchBuyData7.setVolume(matBuyRb6);
                                                                matchShortRecord.remove(0);
                                                                matchShortRecord.add(0, matchBuyData7);
                                                            }
                                                            coveredAmount = ((double) (matchBuyVolume6 - matBuyRb6)) * matchBuyPrice6 + coveredAmount;
                                                            break;
                                                        }
                                                        coveredAmount += ((double) matchBuyVolume6) * matchBuyPrice6;
                                                        matchShortRecord.remove(0);
                                                    }
                                                }
                                                StockManage_addPortfolioV2.this.sellPriceValue = ((((double) matchBuyVolume5) * matchBuyPrice5) + coveredAmount + (StockManage_addPortfolioV2.this.sellPriceValue * ((double) perSellVolume4))) / ((double) (perSellVolume4 + recVolume5));
                                                int openShares = 0;
                                                double openCost = 0.0d;
                                                for (int j = 0; j < matchShortRecord.size(); j++) {
                                                    Transaction restBuyData5 = matchShortRecord.get(j);
                                                    int restVolume = restBuyData5.getVolume();
                                                    double restPrice = restBuyData5.getPrice();
                                                    openCost += ((double) restVolume) * restPrice;
                                                    openShares += restVolume;
                                                }
                                                if (openShares != 0) {
                                                    StockManage_addPortfolioV2.this.averageCost = openCost / ((double) openShares);
                                                }
                                            }
                                        }
                                        // coverPriceSum makes averageCost2 the volume-weighted
                                        // cover price.
                                        coverPriceSum += ((double) recVolume5) * recPrice3;
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                            if (StockManage_addPortfolioV2.this.soldShares == 0) {
                                StockManage_addPortfolioV2.this.averageCost2 = 0.0d;
                            } else {
                                StockManage_addPortfolioV2.this.averageCost2 = coverPriceSum / ((double) StockManage_addPortfolioV2.this.soldShares);
                            }
                        }
                        String result6 = NumberFormats.formatGroupedInteger(addPayCommission2);
                        CommodityRepository comoInfo3 = CommodityRepository.cache.getCommodity(StockManage_addPortfolioV2.this.commodityKey);
                        // In short mode typeChoice 0 uses Message23 or Message21, and shows the
                        // short tip when the count exceeds the suggestion.
                        switch (StockManage_addPortfolioV2.this.typeChoice) {
                            case 0: {
                                int message_Buy3 = StockManage_addPortfolioV2.this.count > 1 ? R.string.stockmanage_portfolio_management_AlertDialog_Message23 : R.string.stockmanage_portfolio_management_AlertDialog_Message21;
                                String avaibleValue3 = StockManage_addPortfolioV2.this.costResultText.getText().toString();
                                int suggested3 = StockManage_addPortfolioV2.this.addToActionList(avaibleValue3) ? Integer.valueOf(avaibleValue3).intValue() : 0;
                                if (StockManage_addPortfolioV2.this.count > suggested3 && StockManage_addPortfolioV2.this.addToActionList(avaibleValue3)) {
                                    new StyledAlertDialogBuilder(StockManage_addPortfolioV2.this, R.style.BaseDialogTheme).withTitle((CharSequence) StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_add_to_portfolio)).withMessage(StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_tip_short)).withNegativeButton(R.string.stockmanage_portfolio_management_button_cal, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            StockManage_addPortfolioV2.this.showCalculator();
                                        }
                                    }).withPositiveButton(R.string.stockmanage_portfolio_management_button_save, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            StockManage_addPortfolioV2.this.saveSummary(StockManage_addPortfolioV2.this.portfolioInfo, StockManage_addPortfolioV2.this.commodityKey, StockManage_addPortfolioV2.this.ownedShares, StockManage_addPortfolioV2.this.averageCost, StockManage_addPortfolioV2.this.soldShares, StockManage_addPortfolioV2.this.sellPriceValue, StockManage_addPortfolioV2.this.averageCost2);
                                            StockManage_addPortfolioV2.this.updateNotifyTargets(StockManage_addPortfolioV2.this.getCostType(StockManage_addPortfolioV2.this.commodityKey), StockManage_addPortfolioV2.this.commodityKey);
                                            Bundle data = new Bundle();
                                            data.putString("CommodityKeyId", StockManage_addPortfolioV2.this.commodityKey);
                                            Intent mIntent = new Intent();
                                            mIntent.putExtras(data);
                                            StockManage_addPortfolioV2.this.activity.setResult(0, mIntent);
                                            StockManage_addPortfolioV2.this.finish();
                                        }
                                    }).showDialog();
                                    break;
                                }
                                CommodityRepository comoInfos5 = CommodityRepository.cache.getCommodity(StockManage_addPortfolioV2.this.commodityKey);
                                new StyledAlertDialogBuilder(StockManage_addPortfolioV2.this, R.style.BaseDialogTheme).withCancelable(false).withTitle(StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_add_to_portfolio)).withMessage(String.format(StockManage_addPortfolioV2.this.getText(message_Buy3).toString(), Integer.valueOf(StockManage_addPortfolioV2.this.count), Quadetec.isUsMarket() ? comoInfos5.getExchange() : comoInfos5.getName(), PriceFormatter.formatPrice(comoInfo3, StockManage_addPortfolioV2.this.price), result6)).withPositiveButton(R.string.stockmanage_portfolio_management_button_save, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        StockManage_addPortfolioV2.this.saveSummary(StockManage_addPortfolioV2.this.portfolioInfo, StockManage_addPortfolioV2.this.commodityKey, StockManage_addPortfolioV2.this.ownedShares, StockManage_addPortfolioV2.this.averageCost, StockManage_addPortfolioV2.this.soldShares, StockManage_addPortfolioV2.this.sellPriceValue, StockManage_addPortfolioV2.this.averageCost2);
                                        StockManage_addPortfolioV2.this.updateNotifyTargets(StockManage_addPortfolioV2.this.getCostType(StockManage_addPortfolioV2.this.commodityKey), StockManage_addPortfolioV2.this.commodityKey);
                                        Bundle data = new Bundle();
                                        data.putString("CommodityKeyId", StockManage_addPortfolioV2.this.commodityKey);
                                        Intent mIntent = new Intent();
                                        mIntent.putExtras(data);
                                        StockManage_addPortfolioV2.this.activity.setResult(0, mIntent);
                                        StockManage_addPortfolioV2.this.finish();
                                    }
                                }).withNegativeButton(R.string.cancal_btn, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        StockManage_addPortfolioV2.this.showCalculator();
                                        dialog.dismiss();
                                    }
                                }).showDialog();
                                break;
                            }
                            case 1: {
                                // Entry 1 in short mode uses Message22 or Message20 and names the
                                // stock by selectedName rather than by a repository lookup.
                                int message_Sell3 = StockManage_addPortfolioV2.this.count > 1 ? R.string.stockmanage_portfolio_management_AlertDialog_Message22 : R.string.stockmanage_portfolio_management_AlertDialog_Message20;
                                new StyledAlertDialogBuilder(StockManage_addPortfolioV2.this, R.style.BaseDialogTheme).withCancelable(false).withTitle(StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_add_to_portfolio)).withMessage(String.format(StockManage_addPortfolioV2.this.getText(message_Sell3).toString(), Integer.valueOf(StockManage_addPortfolioV2.this.count), StockManage_addPortfolioV2.this.selectedName, PriceFormatter.formatPrice(comoInfo3, StockManage_addPortfolioV2.this.price), result6)).withPositiveButton(R.string.stockmanage_portfolio_management_button_save, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        StockManage_addPortfolioV2.this.saveSummary(StockManage_addPortfolioV2.this.portfolioInfo, StockManage_addPortfolioV2.this.commodityKey, StockManage_addPortfolioV2.this.ownedShares, StockManage_addPortfolioV2.this.averageCost, StockManage_addPortfolioV2.this.soldShares, StockManage_addPortfolioV2.this.sellPriceValue, StockManage_addPortfolioV2.this.averageCost2);
                                        StockManage_addPortfolioV2.this.updateNotifyTargets(StockManage_addPortfolioV2.this.getCostType(StockManage_addPortfolioV2.this.commodityKey), StockManage_addPortfolioV2.this.commodityKey);
                                        Bundle data = new Bundle();
                                        data.putString("CommodityKeyId", StockManage_addPortfolioV2.this.commodityKey);
                                        Intent mIntent = new Intent();
                                        mIntent.putExtras(data);
                                        StockManage_addPortfolioV2.this.activity.setResult(0, mIntent);
                                        StockManage_addPortfolioV2.this.finish();
                                    }
                                }).withNegativeButton(R.string.cancal_btn, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        StockManage_addPortfolioV2.this.showCalculator();
                                        dialog.dismiss();
                                    }
                                }).showDialog();
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    return;
                }
                // Reached when count or price is empty. Taiwan and China name the empty field; of
                // the other markets, only the US gets the general message.
                if (!Quadetec.isTaiwanMarket() && !Quadetec.isChinaMarket()) {
                    if (Quadetec.isUsMarket() || Quadetec.isChinaMarket()) {
                        NumberFormats.showAlertDialog(StockManage_addPortfolioV2.this, StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_add_to_portfolio), StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_AlertDialog_Message));
                    }
                } else if (StockManage_addPortfolioV2.this.countEdit.length() < 1) {
                    NumberFormats.showAlertDialog(StockManage_addPortfolioV2.this, StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_add_to_portfolio), StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_AlertDialog_Message4));
                } else if (pricelength < 1) {
                    NumberFormats.showAlertDialog(StockManage_addPortfolioV2.this, StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_add_to_portfolio), StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_AlertDialog_Message7));
                }
            }
        });
        // Page 1 lets the user pick the symbol and the deal type from list dialogs.
        if (this.pageIndex == 1) {
            this.nameText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    StockManage_addPortfolioV2.this.showAdapterDialog(0);
                }
            });
            this.dealTypeText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    StockManage_addPortfolioV2.this.showAdapterDialog(1);
                }
            });
        }
    }



	private FontFitTextView costTextView;




















	double baseValue = 0.00;
	// Amount




	private float maxTextSize;






	/**
	 * Formatted payable text from updateAmount, one field for each pair of mode and deal type.
	 */
	private String selectedDateText;
	/**
	 * Display names parallel to optionNames, built in onResume.
	 */
	private String[] commodityNames;
	private String selectedPriceText;
	protected String dateString;



	/**
	 * Condition store used by onResume and saveNotifyValues; saveNotifyValues creates it when
	 * onResume has not.
	 */
	private WatchListNotifyStore notifyStore;

/**
 * Tells whether the current symbol has a daily bar whose date, formatted by
 * PriceFormatter.formatDate, equals dateStr. It returns true when there is no symbol key or no
 * cache entry, so the check passes when it cannot be made, and false for an empty bar list. It
 * also refreshes the quote field.
 */
private boolean hasDailyBar(String dateStr) {
		if (commodityKey == null) return true;
		quote = PortfolioManager.cacheBySymbol.get(commodityKey);
		if (quote == null) return true;
		for (PriceBar bar : quote.dataStore.getBars(Period.DAILY)) {
			// Plain text equality, so dateStr must use the same layout as
			// PriceFormatter.formatDate.
			if (PriceFormatter.formatDate(bar.getDate()).equals(dateStr)) {
				return true;
			}
		}
		return false;
	}

/**
 * True when the chosen parts equal today's date. As a side effect it rebuilds dateCode from year,
 * month and day.
 */
private boolean isToday() {
		dateCode = SystemUtils.packDate(year, month, day);
		Calendar cal = Calendar.getInstance();
		int todayCode = SystemUtils.packDate(
				cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.DAY_OF_MONTH));
		if (dateCode == todayCode) {
			return true;
		}
		return false;
	}

	/**
	 * Finds the daily bar of dateStr. During trading hours on today it fixes the price to the live
	 * quote; otherwise it sets the allowed range and a low~high hint. It needs a symbol, its cache
	 * entry, its realtime quote and its commodity info, and leaves the fields as they are when any
	 * is missing.
	 */
	private void updatePriceHint(String dateStr, Calendar calendar) {
		if (commodityKey == null) return;
		quote = PortfolioManager.cacheBySymbol.get(commodityKey);
		if (quote == null) return;
		RealtimeQuoteCache rt = quote.realtime;
		CommodityRepository info = CommodityRepository.cache.getCommodity(commodityKey);
		if (info == null || rt == null) return;
		// The field is enabled first; only the trading-hours branch disables it again.
		priceEdit.setEnabled(true);
		// Each non-matching bar before the match resets the hint and the range; the matching bar
		// overwrites them and stops the loop. With no match the range therefore ends at 0 and 0,
		// and an empty bar list changes nothing.
		for (PriceBar bar : quote.dataStore.getBars(Period.DAILY)) {
			if (PriceFormatter.formatDate(bar.getDate()).equals(dateStr)) {
				// During trading hours on today's date, the price is fixed to the last price and
				// editing is disabled. Otherwise the hint shows that day's low~high.
				// maxAllowedPrice holds the high and minAllowedPrice holds the low.
				if (AlertScreener.isInTradingHours(calendar)  &&isToday()){
					// The live price is the close price, or the last price when the close is zero;
					// "----" becomes "0".
					String current = formatPrice(info,(rt.getClosePrice() != 0 ? rt.getClosePrice() : rt.getLastPrice()));
					if (current.equals("----")){
						current="0";
					}
					if (AlertTypes.enabled || Quadetec.isPatternTraderTwGame()) {
						priceTextView.setText(current);
						priceEdit.setEnabled(false);
					}else {
						// Disabled first: a focused field loses its focus, and the focus listener's
						// range check (no range is set here) would clear the fixed price.
						priceEdit.setEnabled(false);
						priceEdit.setText(current);
					}

				}else {
					float high = bar.getHigh();
					float low = bar.getLow();
					// High and low are rounded to two decimals; for example, 12.3456 becomes
					// 12.35.
					high = Math.round(high * 100.0f) / 100.0f;
					low = Math.round(low * 100.0f) / 100.0f;
					if (AlertTypes.enabled || Quadetec.isPatternTraderTwGame()) {
						priceTextView.setText("");
						// Taking the larger and the smaller value keeps max at or above min even
						// if a bar's high is below its low.
						maxAllowedPrice = high > low ? high : low;
						minAllowedPrice = high < low ? high : low;
						String hhHH = formatPrice(info, maxAllowedPrice);
						String lloo = formatPrice(info, minAllowedPrice);
						// The hint is shown only when both ends format to numbers.
						if (!hhHH.equals("----") && !lloo.equals("----"))

							priceTextView.setHint(lloo + "~" + hhHH);
						else
							priceEdit.setHint("");

					} else {
						priceEdit.setText("");
						maxAllowedPrice = high > low ? high : low;
						minAllowedPrice = high < low ? high : low;
						String hhHH = formatPrice(info, maxAllowedPrice);
						String lloo = formatPrice(info, minAllowedPrice);
						if (!hhHH.equals("----") && !lloo.equals("----"))

							priceEdit.setHint(lloo + "~" + hhHH);
						else
							priceEdit.setHint("");

					}
				}
				break;
			} else {
				priceEdit.setHint("");
				maxAllowedPrice = 0.0f;
				minAllowedPrice = 0.0f;
			}
		}
	}

@Override
	protected void onResume() {
		super.onResume();
		if (pageIndex == 0) {
			this.optionNames = new ArrayList<String>();
			if (this.optionNames.size() != 0) {
				this.optionNames.clear();
			}

			// Creates the condition store and loads the condition type given by amountSide.
			notifyStore = new WatchListNotifyStore(this, "db_NotifyAndAlertCondition");
			// 讀取通知與警戒
			notifyStore.loadConditions(amountSide);
			List<String> watchCodeID = null;
			List<String> watchCommodityIds = new ArrayList<String>();
			watchCodeID = notifyStore.getCommodityIds();
			List<String> portfolioSymbolList = PortfolioManager
					.getCurrentPortfolio().symbols;
			if (watchCommodityIds.size() > 0) {
				watchCommodityIds.clear();
			}
			// optionNames keeps portfolio order and holds only symbols that also have a condition
			// row.
			for (String id : portfolioSymbolList) {
				if (watchCodeID.contains(id))
					watchCommodityIds.add(id);
			}
			for (int j = 0; j < watchCommodityIds.size(); j++) {
				String commodityId = watchCommodityIds.get(j);
				this.optionNames.add(commodityId);
			}
			// 更新現金結存
			amountText = formatPortfolioValue(getBaseContext(), dateCode,
					"stockmanage_details", positionMode);
			amountView.setText("$" + amountText);

			// 下拉選單
			commodityNames = new String[optionNames.size()];
			if (optionNames.size() > 0) {

				for (int i = 0; i < optionNames.size(); ++i) {
					String fullSymbol = optionNames.get(i);
					CommodityRepository info = CommodityRepository.cache.getCommodity(fullSymbol);
					String extractedCode = null;
					if (info != null) {

						if(Quadetec.isTaiwanMarket()||Quadetec.isChinaMarket()){
							extractedCode=info.getName();}
						else if(Quadetec.isUsMarket()){
							extractedCode=info.getFullCode();
							extractedCode = SystemUtils.stripTrailingColonPart(extractedCode);

						}
					} else {
						extractedCode = "";
					}
					commodityNames[i] = extractedCode;
				}

				// commodityKey is expected to be one of optionNames; indexOf returns -1 otherwise
				// and the array access throws.
				choice = optionNames.indexOf(commodityKey);
				selectedName = commodityNames[choice];
				nameText.setText(selectedName);
				commodityKey = optionNames.get(choice);
				float basePriceV = 0.00f;
				if (PortfolioManager.cacheBySymbol.containsKey(commodityKey)) {
					PortfolioEntry sinfo = PortfolioManager.cacheBySymbol
							.get(commodityKey);
					RealtimeQuoteCache rtDataV = sinfo.realtime;
					// The daily bars that the date and the save check look up, asked for as a pick of the name does;
					// then the name's quote, whose arrival calls quoteListener with the bars in (date, price range).
					QuoteCache.loadWithListener(QuoteCache.Period.DAILY, this.quoteListener, 2, sinfo);
					Sector.showPageFrom(0, 1, Collections.singletonList(commodityKey));
					// A zero close price falls back to the last price and hides the suggestion
					// with "----"; otherwise the suggestion is computed at the formatted close
					// price.
					basePriceV = rtDataV.getClosePrice();
					if (basePriceV == 0.00) {
						basePriceV = rtDataV.getLastPrice();
						costResultText.setText("----");
					} else {
						CommodityRepository stockInfo = CommodityRepository.cache.getCommodity(commodityKey);
						String lastPriceText = formatPrice(stockInfo, basePriceV);
						String TextShare = calcSuggestedShares(activity, accountId, positionMode, commodityKey, Double.valueOf(lastPriceText));
						costResultText.setText(TextShare);
					}
				}
				CommodityRepository info = CommodityRepository.cache.getCommodity(commodityKey);
				// basePriceText is the formatted close or last price, with "----" turned into an
				// empty string. When there is no cache entry it formats 0, which also gives an
				// empty string.
				String basePriceText = formatPrice(info,basePriceV);
				if (basePriceText.equals("----")){
					basePriceText="";
				}
				// A restored price wins over the quote price.
				if (hasCustomPrice) {
					if (AlertTypes.enabled || Quadetec.isPatternTraderTwGame()) {
						priceTextView.setText(String.valueOf(priceText));
					} else {
						priceEdit.setText(String.valueOf(priceText));
					}
				} else {
					if (AlertTypes.enabled || Quadetec.isPatternTraderTwGame()) {
						priceTextView.setText(String.valueOf(basePriceText));
					} else {
						priceEdit.setText(String.valueOf(basePriceText));
					}
				}

				// The payable is recomputed with the new price.
				updateAmount();
			}
		} else {
			// Other pages only refresh the balance.
			amountText = formatPortfolioValue(getBaseContext(), dateCode,
					"stockmanage_details", positionMode);
			amountView.setText("$" + amountText);
		}
	}

/**
 * Normalises the count and price text, writes it back into the fields, stores count and price, and
 * shows the payable for the current mode and deal type. The text watchers call it after each edit,
 * and the select listeners call it after setting a new price.
 */
public void updateAmount() {
		// Views are looked up again on every call through the AppResources IDs.
		countEdit = (EditText) findViewById(AppResources.IdRes.edit_count);
		if (AlertTypes.enabled || Quadetec.isPatternTraderTwGame()) {
			priceTextView = (FontFitTextView) findViewById(AppResources.IdRes.edit_price1);
		} else {
			priceEdit = (EditText) findViewById(AppResources.IdRes.edit_price);
		}

		countText = countEdit.getText().toString().trim();
		if (countText.length() > 0) {
			// Leading zeros are stripped: 007 becomes 7, and an all-zero text such as 000 becomes
			// 0.
			if (countText.length() > 1) {
				if (countText.equals("00")) {
					countText = "0";

				} else if (countText.matches("^0+$")) {
					countText = "0";
				} else {
					countText = countText.replaceFirst("^0*", "");
				}
			}
			// An empty result empties the field; otherwise the field is rewritten and count is
			// parsed. An empty field leaves count unchanged.
			if (countText.equals("") || countText.length() < 1) {
				countEdit.setText("");
			} else {
				countEdit.setText(countText);
				count = Integer.valueOf(countText);
			}
		}

		if (AlertTypes.enabled || Quadetec.isPatternTraderTwGame()) {
			priceText = priceTextView.getText().toString().trim();
		} else {
			priceText = priceEdit.getText().toString().trim();
		}
		if (priceText.length() > 0) {
			// Inputs made only of dots and zeros, such as ".", "..", "..0", ".0" and "0..", are
			// turned into "0.", which parses as zero.
			if(priceText.equals("0..")||priceText.equals(".0")||priceText.equals("..0")||priceText.equals("..")||priceText.equals(".")){
				priceText="0.";
			}
			// Text without a dot loses its leading zeros like the count; text with a dot is kept,
			// so 05.5 stays as typed.
			if (priceText.length() > 1) {
				if (priceText.indexOf(".") != -1) {
					if(priceText.equals("0..")||priceText.equals(".0")||priceText.equals("..0")||priceText.equals("..")||priceText.equals(".")){
						priceText="0.";
					}
				} else {
					if (priceText.equals("00")) {
						priceText = "0";

					} else if (priceText.matches("^0+$")) {
						priceText = "0";
					} else {
						priceText = priceText.replaceFirst("^0*", "");
					}
				}
			}
			// 小數最多保留兩位
			int dot = priceText.indexOf(".");
			// Anything beyond two decimals is cut, not rounded: 12.345 becomes 12.34. A dot at
			// position 0 is not cut.
			if (dot > 0 && (priceText.length() - dot - 1) > 2) {
				priceText = priceText.substring(0, dot + 3);

			}

			if (priceText.equals("")
					|| priceText.length() < 1) {
				if (AlertTypes.enabled || Quadetec.isPatternTraderTwGame()) {
					priceTextView.setText("");
				} else {
					priceEdit.setText("");
				}

			} else {
				// The price field is rewritten and price is parsed from it; "0." parses to 0.
				if (AlertTypes.enabled || Quadetec.isPatternTraderTwGame()) {
					priceTextView.setText(priceText);
					price = Double.valueOf(priceText);

				} else {
					priceEdit.setText(priceText);
					price = Double.valueOf(priceText);

				}

			}
		}

		final String countTextv = countEdit.getText().toString()
				.trim();
		final String priceTextv;
		if (AlertTypes.enabled || Quadetec.isPatternTraderTwGame()) {
			priceTextv = priceTextView.getText().toString().trim();
		} else {
			priceTextv = priceEdit.getText().toString().trim();
		}
		// 排除只輸入小數點的情況
		if (!priceTextv.equals("") && !countTextv.equals("")
				&& !priceTextv.matches("^\\.+$") && !countTextv.matches("^\\.+$"))  {
			int priceLegth;
			if (AlertTypes.enabled ||Quadetec.isPatternTraderTwGame()) {
				priceLegth = priceTextView.length();
			} else {
				priceLegth = priceEdit.length();
			}
			if (countEdit.length() >= 1 && priceLegth >= 1 ) {
				// Mode 0 with type 0 and mode 1 with type 1 fill selectedDateText; the other two
				// pairs fill selectedPriceText. Both compute count × price, times 1000 in Taiwan.
				// Example: 3 × 10.25 × 1000 = 30750.
				if ((positionMode == 0 && typeChoice == 0 
						|| (positionMode == 1 && typeChoice == 1))) {
					Double totalCost = Double.valueOf(0.0D);

					if (Quadetec.isTaiwanMarket()) {
						totalCost = Double.valueOf(count * price
								* 1000.0D);
					} else {
						totalCost = Double.valueOf(count * price);
					}
					// Outside the US the total is rounded half up to an integer before grouping;
					// the US keeps decimals through formatGroupedNumber.
					if (!Quadetec.isUsMarket()){
					BigDecimal totalCostStr1 = new BigDecimal(
							totalCost + "").setScale(0,
							BigDecimal.ROUND_HALF_UP);
					selectedDateText = NumberFormats
							.formatGroupedInteger(Double
									.valueOf(totalCostStr1
											.toString()));}else {
						selectedDateText = NumberFormats.formatGroupedNumber(Double.valueOf(totalCost
								.doubleValue()),true);
					}
					totalPaybleContent.setText("$" + selectedDateText);

				}else if (positionMode == 1 && typeChoice == 0 || (positionMode == 0 && typeChoice == 1)) {
					Double totalPrice = Double.valueOf(0.0D);
					if (Quadetec.isTaiwanMarket()) {
						totalPrice = Double.valueOf(count * price
								* 1000.0D);
					} else {
						totalPrice = Double.valueOf(count * price);
					}
					if (!Quadetec.isUsMarket()){
					BigDecimal totalPriceStr = new BigDecimal(
							totalPrice + "").setScale(0,
							BigDecimal.ROUND_HALF_UP);
					selectedPriceText = NumberFormats
							.formatGroupedInteger(Double
									.valueOf(totalPriceStr
											.toString()));}else{
						selectedPriceText = NumberFormats.formatGroupedNumber(Double.valueOf(totalPrice
								.doubleValue()),true);
					}

					totalPaybleContent.setText("$" + selectedPriceText);

				}
				return;
			}
			if (Quadetec.isTaiwanMarket()||Quadetec.isChinaMarket()) {
				if (countEdit.length() < 1) {
					NumberFormats
							.showAlertDialog(
									StockManage_addPortfolioV2.this,
									getResources()
											.getString(
													AppResources.StringRes.stockmanage_portfolio_management_add_to_portfolio),
									getResources()
											.getString(
													AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message4));
				} else if(priceLegth < 1) {
					NumberFormats
							.showAlertDialog(
									StockManage_addPortfolioV2.this,
									getResources()
											.getString(
													AppResources.StringRes.stockmanage_portfolio_management_add_to_portfolio),
									getResources()
											.getString(
													AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message7));
				}
			} else if (Quadetec.isUsMarket()) {
				NumberFormats
						.showAlertDialog(
								StockManage_addPortfolioV2.this,
								getResources()
										.getString(
												AppResources.StringRes.stockmanage_portfolio_management_add_to_portfolio),
								getResources()
										.getString(
												AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message));
			}
			return;
		}
		// With count or price empty, or only dots, the payable is cleared.
		totalPaybleContent.setText("");
	}

/**
 * Turns year/month/day text into the display layout. Month and day are padded to two digits, and
 * the US market puts month and day first unless isPatternTraderUsCn() or isUsSimplifiedCnVariant()
 * is true. Example: year/3/7 becomes year/03/07, or 03/07/year in the US. The input must hold
 * three slash-separated parts.
 */
private String formatDate(String str) {
		String[] dates;
		StringBuilder formatted = new StringBuilder();
		if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
			dates = str.split("/");
			if (dates[1].length() < 2) {
				dates[1] = "0" + dates[1];
			}
			if (dates[2].length() < 2) {
				dates[2] = "0" + dates[2];
			}
			formatted.append(dates[1]).append("/").append(dates[2]).append("/")
					.append(dates[0]);
		} else {
			dates = str.split("/");
			if (dates[1].length() < 2) {
				dates[1] = "0" + dates[1];
			}
			if (dates[2].length() < 2) {
				dates[2] = "0" + dates[2];
			}
			formatted.append(dates[0]).append("/").append(dates[1]).append("/")
					.append(dates[2]);
		}
		return formatted.toString();
	}

/**
 * Reads a date in formatDate's layout back into year, month and day, and keeps the text as
 * dateText. dateCode is not touched, so callers that need it must pack it again.
 */
private void parseDate(String str) {
		String[] dates;
		String yearStr;
		String monthStr;
		String dayStr;
		if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
			dates = str.split("/");
			yearStr = dates[2];
			monthStr = dates[0];
			dayStr = dates[1];
		} else {
			dates = str.split("/");
			yearStr = dates[0];
			monthStr = dates[1];
			dayStr = dates[2];
		}
		this.dateText = str;
		year = Integer.parseInt(yearStr);
		month = Integer.parseInt(monthStr);
		day = Integer.parseInt(dayStr);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("YEAR", year);
		outState.putInt("MONTH", month);
		outState.putInt("DAY", day);
		outState.putInt("CHOICE", choice);
		outState.putString("COUNT", countText);
		outState.putString("PRICE", priceText);
		outState.putString("CommodityKeyId", commodityKey);
		outState.putInt("TYPE_CHOICE", typeChoice);
		outState.putString("symbol", selectedName);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Adds up the amounts of Cash rows dated on or before endDate for the given mode. Each amount
	 * is truncated to a whole number before it is added, so 100.7 and 50.6 give 150.
	 */
	long sumCashUpTo(int endDate, int accountId) {
		TradeRepository dh = new TradeRepository(getBaseContext(),
				"stockmanage_details", accountId);
		List<TransactionData> cashList = (ArrayList<TransactionData>) (List<?>) dh.queryTradesWhere("type = ? and date <= ?", new String[] { "Cash", String.valueOf(endDate)});
		dh.close();
		long out = 0;
		if (cashList.size() >0) {
			for (int j = 0; j < cashList.size(); ++j) {
				Transaction cashDetailEntries = (Transaction) cashList.get(j);
				double cashPrice = cashDetailEntries.getPrice();
				out += (long) cashPrice;
			}
		}
		return out;
	}

/**
 * Formats a price with a precision that shrinks as the price grows, per market of the commodity.
 * Zero, NaN and infinite prices give "----". Extra digits are floored, not rounded; the small
 * added amount keeps a value stored just below a step, such as 12.2999 for 12.30, from dropping a
 * step. TW examples: 12.349 gives 12.34, 1234.56 gives 1234.5 and 12345.6 gives 12345. info must
 * not be null.
 */
public String formatPrice(CommodityRepository info, double price) {
		if (price == 0.0 || Double.isNaN(price) || Double.isInfinite(price))
			return "----";

		// TW codes use two decimals below 1000, one below 10000, then whole numbers; US codes keep
		// two decimals up to 10000.
		if (info.getCode().toString().compareTo("TW") == 0) {
			if (price < 1000) {
				return String.format("%.2f", Math.floor((price + 0.0001f) * 100) / 100);
			} else if (price < 10000) {
				return String.format("%.1f", Math.floor((price + 0.0001f) * 10) / 10);
			} else {
				return "" + ((int) Math.floor(price));
			}
		}else if (info.getCode().toString().compareTo("US") == 0) {
			if (price < 10000) {
				return String.format("%.2f", Math.floor((price + 0.0001f) * 100) / 100);
			} else if (price < 100000) {
				return String.format("%.1f", Math.floor((price + 0.001f) * 10) / 10);
			} else {
				return "" + ((int) Math.floor(price));
			}
		}else if (info.getMarket() == SystemUtils.SecurityType.Forex) {
			if (price < 10) {
				return String.format("%.4f", Math.floor((price + 0.000001f) * 10000) / 10000);
			} else if (price < 100) {
				return String.format("%.3f", Math.floor((price + 0.00001f) * 1000) / 1000);
			} else if (price < 1000) {
				return String.format("%.2f", Math.floor((price + 0.0001f) * 100) / 100);
			} else if (price < 10000) {
				return String.format("%.1f", Math.floor((price + 0.001f) * 10) / 10);
			} else {
				return "" + ((int) Math.floor(price));
			}
		}

			// Any other commodity uses three decimals below 100, two below 1000 and one below
			// 10000.
			if (price < 100) {
				return String.format("%.3f", Math.floor((price + 0.00001f) * 1000) / 1000);
			} else if (price < 1000) {
				return String.format("%.2f", Math.floor((price + 0.00001f) * 100) / 100);
			} else if (price < 10000) {
				return String.format("%.1f", Math.floor((price + 0.00001f) * 10) / 10);
			} else {
				return "" + ((int) Math.floor(price));
			}
		}


	/**
	 * Same sum as sumCashUpTo but over all Cash rows, without a date limit. It keeps the rows in
	 * detailEntries and truncates the running sum after each addition.
	 */
	long sumCashBalance(Context context, int accountId) {
		TradeRepository dh = new TradeRepository(context,"stockmanage_details",accountId);
		detailEntries = dh.queryTradesWhere(" type = ?  ", new String[] {"Cash"});
		dh.close();
		long balancej = 0;
		if (detailEntries.size() >0) {
			for (int j = 0; j < detailEntries.size(); ++j) {
				Transaction cashDetailEntries = detailEntries.get(j);
				double cashPrice = cashDetailEntries.getPrice();
				balancej = (long) (balancej + cashPrice);
			}

		}

		return balancej;
	}







	double costBasis = 0;



	/**
	 * Computes the account balance up to the given packed date and returns it formatted. It sets
	 * the quantity view to the net shares of commodityKey up to that date, sums the cash, then
	 * replays the trades of every stored position to get the realized gain and the cost of what is
	 * still open. Callers store the result in amountText, which the save handler parses.
	 */
	public String formatPortfolioValue(Context ctx, int date, String userName, int mode) {
		double realziedGain = 0 ;
		double costBasis = 0 ;
		long cash =0 ;
		List<Transaction> transactionList1;
		String where;
		if (mode ==0){
			TradeRepository trade = new TradeRepository(getBaseContext(), userName, mode);
			where="symbol=? and date<=?";
			//取得現股庫存股數
			List<Transaction> transactionScur = trade.queryTradesWhereOrdered(where,
					new String[] { commodityKey, date+""},
					 "date asc,timestamp asc");
			// Net long shares of commodityKey: Buy adds, Sell subtracts, and other types are
			// ignored.
			int totalStock = 0;
			int shares=0;
			for (int k = 0; k< transactionScur.size();k++){
				String simpleType=  transactionScur.get(k).getType().toString();
				shares=transactionScur.get(k).getVolume();
				if (simpleType.equals("Buy"))
					totalStock += shares;
				else if(simpleType.equals("Sell"))
					totalStock -= shares;
			}
			quantityView.setText(totalStock+"");
			// Cash is summed with the same date limit.
			cash =sumCashUpTo(date, mode);
			where="date<=? and type != ?";

			// All non-cash trades up to the date, for every symbol, in date then timestamp order.
			transactionList1 = trade.queryTradesWhereOrdered(where, new
					String[] {date+"","Cash"}, "date asc,timestamp asc" );
			trade.close();
			int transactionListSize = transactionList1.size();
			PositionManager positionManager = new PositionManager(ctx, "stockmanage_sum", mode);
			List<PositionData> positionList = (List<PositionData>) (List<?>) positionManager.loadPositions();
			positionManager.close();
			int positionListSize = positionList.size();
			// With no trades or no positions, the realized gain and open cost stay 0 and the
			// balance is cash only.
			if (transactionListSize > 0 && positionListSize > 0) {

				for (int i = 0; i < positionListSize; i++) {
					PositionData posData = positionList.get(i);
					String symbol = ((Position) posData).getSymbol();
					List<Transaction> realizedList = new ArrayList<Transaction>();
					if (realizedList.size() > 0) {
						realizedList.clear();
					}

					int realizeSize = 0;
					int inventoryShares = 0;
					boolean isFirstBuy = true;
					double avgSellingPrice_cost = 0;
					// average buying price of the shares sold so far
					double soldCostPrice = 0;
					double averageBuyingPrice = 0;
					double totalSellingValue_cost = 0;
					Transaction entry;
					// For each position symbol the trades are replayed in order. Buys join the lot
					// list and the running average, and a sell is matched against the
					// highest-priced lots. Example: 10 at 20 and 10 at 30, then a sell of 15 at
					// 35, match all 10 at 30 and 5 at 20. The matched cost is 400 / 15 ≈ 26.67,
					// the realized gain (35 − 26.67) × 15 = 125, and 5 at 20 stay open.
					for (int j = 0; j < transactionListSize; ++j) {
						entry = transactionList1.get(j);
						if(symbol.equals(entry.getSymbol())){
							int quantity = entry.getVolume();
							double salePrice = entry.getPrice();
							entry.getDate();
							Transaction.TransactionType type_t = entry.getType();
							entry.getTimestamp();
							switch (type_t) {
								case Buy: {
									realizedList.add(entry);
									if (isFirstBuy) {
										inventoryShares = quantity;
										averageBuyingPrice = salePrice;
										isFirstBuy = false;
									} else {
										int sum = inventoryShares + quantity;
										averageBuyingPrice = (inventoryShares * averageBuyingPrice + quantity
												* salePrice)
												/ sum;
										inventoryShares = sum;
									}
									break;
								}
								case Sell: {
									if (inventoryShares >= quantity)
										inventoryShares -= quantity;
									else
										inventoryShares = 0;

									if (realizedList.size() > 1) {
										// highest price first
										Collections.sort(realizedList, new Comparator<Transaction>() {
											@Override
											public int compare(Transaction lhs,
													Transaction rhs) {
												return Double.valueOf(rhs.getPrice()).compareTo(Double.valueOf(lhs.getPrice()));
											}
										});
									}
									// newRealizeSize is the sold volume including this sell;
									// soldCostPrice is averaged over it.
									int newRealizeSize = realizeSize + quantity;

									if(realizedList.size() > 0){
										TransactionData IL = (TransactionData) realizedList.get(0);
										int quantity_cost = IL.getVolume();

										double costBasis_ = IL.getPrice();

										// The top lot covers the sell: it is cut, or dropped when
										// it reaches zero.
										if (quantity_cost >= quantity) {
											int vol = (quantity_cost - quantity);

											if (vol == 0) {
												realizedList.remove(0);
											} else {
												IL.setVolume(vol);

												realizedList.remove(0);
												realizedList.add(0, IL);
											}
											soldCostPrice = (quantity * costBasis_ + soldCostPrice * realizeSize)
													/ newRealizeSize;

											// average price of the lots still held
											int remainShares = 0;
											double remainValue = 0;
											for (int n = 0; n < realizedList.size(); n++) {
												Transaction remain = realizedList.get(n);
												int remainVolume = remain.getVolume();
												double remainPrice = remain.getPrice();
												remainValue += remainVolume * remainPrice;
												remainShares += remainVolume;
											}
											if (remainShares != 0)
												averageBuyingPrice = remainValue / remainShares;

										} else {
											// realCover is the volume left after the top lot; the
											// following lots fill it, the last one possibly only
											// in part.
											int realCover = (quantity - quantity_cost);
											realizedList.remove(0);

											double costBasis_tmp = 0;
											if (realizedList.size() > 0) {
												int tmpReal = 0;
												while(realizedList.size() > 0){
													TransactionData next = (TransactionData) realizedList.get(0);

													int nextVolume = next.getVolume();
													double nextPrice = next.getPrice();
													tmpReal += nextVolume;
													if (tmpReal >= realCover) {
														int ll = tmpReal
																- realCover;

														if (ll == 0) {
															realizedList
																	.remove(0);
														} else {
															next.setVolume(ll);
															realizedList
																	.remove(0);
															realizedList.add(0,
																	next);
														}

														costBasis_tmp += (nextVolume - ll)
																* nextPrice;
														break;

													} else {
														costBasis_tmp += nextVolume
																* nextPrice;
														realizedList.remove(0);
													}

												}
											}

											soldCostPrice = (quantity_cost * costBasis_ + costBasis_tmp
													+ soldCostPrice * realizeSize) / newRealizeSize;

											// average price of the lots still held
											int remainShares = 0;
											double remainValue = 0;
											for (int n = 0; n < realizedList.size(); n++) {
												Transaction remain = realizedList.get(n);
												int remainVolume = remain.getVolume();
												double remainPrice = remain.getPrice();
												remainValue += remainVolume * remainPrice;
												remainShares += remainVolume;
											}
											if (remainShares != 0)
												averageBuyingPrice = remainValue / remainShares;
										}
									}
									totalSellingValue_cost += quantity
											* salePrice;
									realizeSize = newRealizeSize;
									break;
								}
								default:
									break;
							}
						}
						// avgSellingPrice_cost is refreshed after every trade in the list, and the
						// value after the last one is used.
						if (realizeSize == 0)
							avgSellingPrice_cost = 0;
						else
							avgSellingPrice_cost = totalSellingValue_cost / realizeSize;
					}

					// Realized gain is (average sale − average matched cost) × sold volume. The
					// open cost is the remaining average price times the remaining shares.
					realziedGain += (avgSellingPrice_cost - soldCostPrice) * realizeSize;
					costBasis += averageBuyingPrice * inventoryShares;
				}
			}
		}else if (mode ==1){
			where="symbol=? and date<=?";
			//取得融券庫存股數
			TradeRepository trade = new TradeRepository(getBaseContext(), userName, mode);
            // Net short shares of commodityKey: Short adds and Cover subtracts.
            List<Transaction> transactionSell = trade.queryTradesWhereOrdered(where, new String[] { commodityKey, date+"" },
                    "date asc,timestamp asc");
            int keyStr=0;
            for (int k = 0; k< transactionSell.size();k++){
                String simpleType=  transactionSell.get(k).getType().toString();
                int shares=transactionSell.get(k).getVolume();
                if (simpleType.equals("Short"))
                    keyStr += shares;
                else if(simpleType.equals("Cover"))
                    keyStr -= shares;
            }
            quantityView.setText(keyStr+"");
            cash =sumCashUpTo(date, mode);
            where="date<=? and type !=?";
            transactionList1 = trade.queryTradesWhereOrdered(where, new
                    String[] {date+"","Cash"}, "date asc,timestamp asc" );
            trade.close();
			int transactionListSize1 = transactionList1.size();
			PositionManager positionManager = new PositionManager(ctx, "stockmanage_sum", mode);
			List<PositionData> positionList1 = (List<PositionData>) (List<?>) positionManager.loadPositions();
			positionManager.close();
			if (transactionListSize1 > 0 && positionList1.size() > 0) {

				for (int i = 0; i < positionList1.size(); i++) {
					PositionData posData = positionList1.get(i);
					String symbol = ((Position) posData).getSymbol();

					List<Transaction> realizedList1 = new ArrayList<Transaction>();

					if (realizedList1.size() > 0) {
						realizedList1.clear();
					}

					int realizeSize = 0;
					int inventoryShares = 0;
					double avgSellingPrice = 0;
					boolean isFirstCover = true;
					// average short price of the shares covered so far
					double soldCostPrice = 0;
					double averageBuyingPrice = 0;
					double totalSellingValue = 0;
					Transaction entry=null;
					// The short replay mirrors the long one, but covers match the cheapest open
					// short first.
					for (int j = 0; j < transactionListSize1; ++j) {
						entry = transactionList1.get(j);
						if(symbol.equals(entry.getSymbol())){
							int quantity = entry.getVolume();
							double coverPrice = entry.getPrice();
							entry.getDate();
							Long.valueOf(entry.getTimestamp());
							Transaction.TransactionType type_t = entry.getType();

							switch (type_t) {
								case Short: {
									realizedList1.add(entry);
									if (isFirstCover) {
										inventoryShares = quantity;
										averageBuyingPrice = coverPrice;
										isFirstCover = false;
									} else {
										int sum = inventoryShares + quantity;
										averageBuyingPrice = (inventoryShares * averageBuyingPrice + quantity
												* coverPrice)
												/ sum;
										inventoryShares = sum;
									}
									break;
								}
								case Cover: {
									if (inventoryShares >= quantity)
										inventoryShares -= quantity;
									else
										inventoryShares = 0;
									if (realizedList1.size() > 1) {
										// lowest price first
										Collections.sort(realizedList1, new Comparator<Transaction>() {
											@Override
											public int compare(Transaction lhs,
													Transaction rhs) {
												return Double.valueOf(lhs.getPrice()).compareTo(Double.valueOf(rhs.getPrice()));
											}
										});
									}

									int newRealizeSize = realizeSize + quantity;

									if(realizedList1.size() > 0){
										TransactionData IL = (TransactionData) realizedList1.get(0);

										int quantity_cost = IL.getVolume();
										double costBasis_ = IL.getPrice();

										// quantity => 回補成交量, quantity_cost => 庫存成交量
										if (quantity_cost >= quantity) {
											int vol = (quantity_cost - quantity);
											if (vol == 0) {

												realizedList1.remove(0);

											} else {
												IL.setVolume(vol);

												realizedList1.remove(0);
												realizedList1.add(0, IL);
											}
											soldCostPrice = (quantity * costBasis_ + soldCostPrice * realizeSize)
													/ newRealizeSize;

											// average price of the lots still held
											int remainShares = 0;
											double remainValue = 0;
											for (int n = 0; n < realizedList1.size(); n++) {
												Transaction remain = realizedList1.get(n);
												int remainVolume = remain.getVolume();
												double remainPrice = remain.getPrice();
												remainValue += remainVolume * remainPrice;
												remainShares += remainVolume;
											}
											if (remainShares != 0)
												averageBuyingPrice = remainValue / remainShares;

										} else {
											int realCover = (quantity - quantity_cost);
											realizedList1.remove(0);

											double costBasis_tmp = 0;
											if (realizedList1.size() > 0) {
												int tmp = 0;
												while(realizedList1.size() > 0){
													TransactionData next = (TransactionData) realizedList1.get(0);

													int nextVolume = next.getVolume();
													double nextPrice = next.getPrice();
													tmp += nextVolume;
													if (tmp >= realCover) {
														int ll = tmp
																- realCover;

														if (ll == 0) {
															realizedList1
																	.remove(0);
														} else {
															next.setVolume(ll);
															realizedList1
																	.remove(0);
															realizedList1.add(0,
																	next);
														}

														costBasis_tmp += (nextVolume - ll)
																* nextPrice;

														break;
													} else {
														costBasis_tmp += nextVolume
																* nextPrice;
														realizedList1.remove(0);
													}
												}
											}

											soldCostPrice = (quantity_cost * costBasis_ + costBasis_tmp
													+ soldCostPrice * realizeSize) / newRealizeSize;

											// average price of the lots still held
											int remainShares = 0;
											double remainValue = 0;
											for (int n = 0; n < realizedList1.size(); n++) {
												Transaction remain = realizedList1.get(n);
												int remainVolume = remain.getVolume();
												double remainPrice = remain.getPrice();
												remainValue += remainVolume * remainPrice;
												remainShares += remainVolume;
											}
											if (remainShares != 0)
												averageBuyingPrice = remainValue / remainShares;
										}
									}
									totalSellingValue += quantity
											* coverPrice;
									realizeSize = newRealizeSize;
									break;
								}
								default:
									break;
							}

							if (realizeSize == 0)
								avgSellingPrice = 0;
							else
								avgSellingPrice = totalSellingValue / realizeSize;
						}
					}

					// For shorts the gain is negated, so a cover priced above the matched short
					// price gives a loss.
					realziedGain += -(realizeSize * (avgSellingPrice - soldCostPrice));
					costBasis += averageBuyingPrice * inventoryShares;
				}
			}
		}

		// Cash enters unscaled. The formatted strings go through BigDecimal, so the sum below uses
		// decimal arithmetic on the formatted values.
		String inventoryCharge_string = NumberFormats.formatPrice(cash, false);
		String realziedGain_string;
		// Realized gain and cost basis are scaled by 1000 when Quadetec.isLotUnit() is true. Cash
		// is not scaled.
		if (Quadetec.isLotUnit()) {
			realziedGain_string = NumberFormats.formatPrice(realziedGain * 1000.0, false);
		} else {
			realziedGain_string = NumberFormats.formatPrice(realziedGain, false);
		}
		String costBasis_string = Quadetec.isLotUnit()
				? NumberFormats.formatPrice(costBasis * 1000.0, false)
				: NumberFormats.formatPrice(costBasis, false);
		BigDecimal inventoryCharge_bd = new BigDecimal(inventoryCharge_string);
		BigDecimal realziedGain_bd = new BigDecimal(realziedGain_string);
		BigDecimal costBasis_bd = new BigDecimal(costBasis_string);
		BigDecimal sum = null;
		// Long balance: cash + realized − open cost.
		if (mode ==0) {
			sum = inventoryCharge_bd.add(realziedGain_bd).subtract(costBasis_bd);
		} else if (mode ==1) {
			// With Flags.useAverageCost set, the short balance subtracts the sum of
			// Flags.calcRealizedGain over all short positions instead of using the replayed open
			// cost; otherwise the open cost is added.
			if(Flags.useAverageCost){
				PositionManager positionManager = new PositionManager(ctx, "stockmanage_sum", mode);
				List<PositionData> positionList = (List<PositionData>) (List<?>) positionManager.loadPositions();
				positionManager.close();
				int positionListSize = positionList.size();
				double tmp_costBasis_realizedGain = 0;
				if (positionListSize > 0) {
					for (int i = 0; i < positionListSize; i++) {
						PositionData posData = positionList.get(i);
						String symbol = ((Position) posData).getSymbol();
						double Cost = Flags.calcRealizedGain(ctx, mode, symbol, Boolean.valueOf(true),
								date);
						String costBasis_realizedGain_string = NumberFormats.formatPrice(Cost, false);
						BigDecimal costBasis_realizedGain_bd = new BigDecimal(
								costBasis_realizedGain_string);

						BigDecimal tmp_costBasis_realizedGain_bd = new BigDecimal(tmp_costBasis_realizedGain+"");
						tmp_costBasis_realizedGain = Double.valueOf(costBasis_realizedGain_bd.add(
								tmp_costBasis_realizedGain_bd).toString());
					}
				}

				String costBasis_string1 = NumberFormats.formatPrice(tmp_costBasis_realizedGain,false);
				BigDecimal inventoryCharge_bd1 = new BigDecimal(inventoryCharge_string);
				BigDecimal realziedGain_bd1 = new BigDecimal(realziedGain_string);
				BigDecimal costBasis_bd1 = new BigDecimal(costBasis_string1);
				sum = inventoryCharge_bd1
						.add(realziedGain_bd1)
						.subtract(costBasis_bd1);
			}
			else{
				sum = inventoryCharge_bd
						.add(realziedGain_bd)
						.add(costBasis_bd);
			}
		}

		// A "----" result is returned unchanged. Other results are regrouped: whole numbers in lot
		// mode, two decimals below 10000 in absolute value, and whole numbers above that.
		String result = NumberFormats.formatPrice(sum.doubleValue(), false);
		if (!result.equals("----")) {
			double doubleValue = Double.valueOf(result);
			DecimalFormat format;
			if (Quadetec.isLotUnit())
				format = new DecimalFormat("#,##0;#,##0");
			else if (Math.abs(doubleValue) < 10000.0)
				format = new DecimalFormat("#,##0.00;#,##0.00");
			else
				format = new DecimalFormat("#,##0;#,##0");
			result = format.format(Double.valueOf(result));
		}
		return result;
	}


    double totalValue = 0.0;
    double totalCost = 0.0;

    // Replays all stored trades together with the new one, date by date, and returns the first
    // trade after which the available balance would drop below zero; null if none does.
    public Transaction findInvalidTrade(Context context, int date, String name, int side, int volume, double price,
            String symbol) {
        // The candidate trade is Buy for side 0 or Short for side 1, with the current time as its
        // timestamp, so it sorts after same-day stored trades that have earlier timestamps.
        TransactionData newtran = new TransactionData();
        if (side == 0) {
            newtran.setType(Transaction.TransactionType.Buy);
        } else if (side == 1) {
            newtran.setType(Transaction.TransactionType.Short);
        }
        newtran.setTimestamp(Long.valueOf(System.currentTimeMillis()).longValue());
        newtran.setDate(date);
        newtran.setSymbol(symbol);
        newtran.setPrice(price);
        newtran.setVolume(volume);
        newtran.setTextDetails("");
        newtran.setPattern("");
        // Only symbols that already have a position row are replayed; the balance checks cover
        // those symbols.
        PositionManager mPM = new PositionManager(context, "stockmanage_sum", side);
        TradeRepository tradesRepo = new TradeRepository(getBaseContext(), "stockmanage_details", side);
        List<Position> positionList = mPM.loadPositions();
        mPM.close();
        int positionListSize = positionList.size();
        ArrayList<String> symbolList = new ArrayList<>();
        int tranIndex = 0;
        if (positionListSize > 0) {
            for (int i = 0; i < positionListSize; i++) {
                symbolList.add(((PositionData) positionList.get(i)).getSymbol());
            }
        }
        ArrayList<Integer> dateList = new ArrayList<>();
        List<Transaction> dbTranList = tradesRepo.queryTradesWhereOrdered("type !=?", new String[]{"Cash"}, "date asc,timestamp asc");
        tradesRepo.close();
        int dbTranListSize = dbTranList.size();
        // The candidate is added only when stored non-cash trades exist; with none, the method
        // returns null.
        if (dbTranListSize > 0) {
            dbTranList.add(newtran);
            dbTranListSize++;
        }
        if (dbTranListSize > 0) {
            // Ordered by symbol (ignoring case), then date, then timestamp.
            Collections.sort(dbTranList, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareTrades((Transaction) lhs, (Transaction) rhs);
                }

                public int compareTrades(Transaction lhs, Transaction rhs) {
                    int completeSymbolCompare = String.CASE_INSENSITIVE_ORDER.compare(lhs.getSymbol(), rhs.getSymbol());
                    int dateCompare = lhs.getDate() - rhs.getDate();
                    int timestampCompare = lhs.getTimestamp() < rhs.getTimestamp() ? -1 : lhs.getTimestamp() == rhs.getTimestamp() ? 0 : 1;
                    return completeSymbolCompare == 0 ? dateCompare == 0 ? timestampCompare : dateCompare : completeSymbolCompare;
                }
            });
        }
        if (dbTranListSize > 0) {
            // dateList records each date at which consecutive entries change date. Because the
            // sort groups by symbol first, a date can appear once per symbol, and the list is not
            // in date order overall.
            int tempFirstDate = 0;
            for (int i = 0; i < dbTranListSize; i++) {
                int currentDate = ((TransactionData) dbTranList.get(i)).getDate();
                if (currentDate != tempFirstDate) {
                    dateList.add(Integer.valueOf(currentDate));
                    tempFirstDate = currentDate;
                }
            }
        }
        int dateListSize = dateList.size();
        List<Transaction> tempTranList = new ArrayList<>();
        if (dateListSize > 0) {
            int dateIndex = 0;
            while (dateIndex < dateListSize) {
                if (tempTranList.size() > 0) {
                    tempTranList.clear();
                }
                // For each date, the trades dated on or before it are collected, and the cash up
                // to that date is the starting balance.
                int finalDate = dateList.get(dateIndex);
                for (int j = 0; j < dbTranListSize; j++) {
                    TransactionData trans = (TransactionData) dbTranList.get(j);
                    if (trans.getDate() <= finalDate) {
                        tempTranList.add(trans);
                    }
                }
                double sumTransValueByDate = sumCashUpTo(finalDate, side);
                if (side == 0) {
                    int tempTranListSize = tempTranList.size();
                    if (tempTranListSize > 0) {
                        Collections.sort(tempTranList, new Comparator() {
                            @Override
                            public int compare(Object lhs, Object rhs) {
                                return compareTrades((Transaction) lhs, (Transaction) rhs);
                            }

                            public int compareTrades(Transaction lhs, Transaction rhs) {
                                int completeSymbolCompare = String.CASE_INSENSITIVE_ORDER.compare(lhs.getSymbol(), rhs.getSymbol());
                                int dateCompare = lhs.getDate() - rhs.getDate();
                                int timestampCompare = lhs.getTimestamp() < rhs.getTimestamp() ? -1 : lhs.getTimestamp() == rhs.getTimestamp() ? 0 : 1;
                                return completeSymbolCompare == 0 ? dateCompare == 0 ? timestampCompare : dateCompare : completeSymbolCompare;
                            }
                        });
                    }
                    // Symbols are replayed one after another against one running balance;
                    // tranIndex restarts at 0 for every symbol and every date.
                    int symbolListSize = symbolList.size();
                    if (symbolListSize > 0) {
                        int symbolIndex = 0;
                        while (symbolIndex < symbolListSize) {
                            String symbolString = symbolList.get(symbolIndex);
                            if (tempTranListSize > 0) {
                                List<Transaction> tempLiqList = new ArrayList<>();
                                if (tempLiqList.size() > 0) {
                                    tempLiqList.clear();
                                }
                                int totalLiqQtt = 0;
                                int totalHoldQtt = 0;
                                boolean firstBuy = true;
                                double liqProfit = 0.0;
                                double holdValue = 0.0;
                                double averageHoldCost = 0.0;
                                double averageLiqCost = 0.0;
                                double tempIncome = 0.0;
                                // Same lot logic as the long replay in formatPortfolioValue, with
                                // the balance tested after each trade of the symbol.
                                for (; tranIndex < tempTranListSize; tranIndex++) {
                                    Transaction tempTran = tempTranList.get(tranIndex);
                                    if (tempTran.getSymbol().equals(symbolString)) {
                                        int tempQty = tempTran.getVolume();
                                        double tempTranPrice = tempTran.getPrice();
                                        tempTran.getDate();
                                        Transaction.TransactionType tempType = tempTran.getType();
                                        tempTran.getTimestamp();
                                        switch (tempType) {
                                            case Buy: {
                                                tempLiqList.add(tempTran);
                                                if (firstBuy) {
                                                    totalHoldQtt = tempQty;
                                                    averageHoldCost = tempTranPrice;
                                                    firstBuy = false;
                                                    break;
                                                }
                                                int tempTotalQty = totalHoldQtt + tempQty;
                                                averageHoldCost = (((double) totalHoldQtt) * averageHoldCost + ((double) tempQty) * tempTranPrice) / ((double) tempTotalQty);
                                                totalHoldQtt = tempTotalQty;
                                                break;
                                            }
                                            case Sell: {
                                                totalHoldQtt = totalHoldQtt >= tempQty ? totalHoldQtt - tempQty : 0;
                                                // sell against the highest-priced lots first
                                                if (tempLiqList.size() > 1) {
                                                    Collections.sort(tempLiqList, new Comparator() {
                                                        @Override
                                                        public int compare(Object lhs, Object rhs) {
                                                            return compareTrades((Transaction) lhs, (Transaction) rhs);
                                                        }

                                                        public int compareTrades(Transaction lhs, Transaction rhs) {
                                                            return Double.valueOf(rhs.getPrice()).compareTo(Double.valueOf(lhs.getPrice()));
                                                        }
                                                    });
                                                }
                                                int tempTotalLiqQtt = totalLiqQtt + tempQty;
                                                if (tempLiqList.size() > 0) {
                                                    if (tempLiqList.size() > 0) {
                                                        TransactionData tempBuyTran = (TransactionData) tempLiqList.get(0);
                                                        int tempBuyQty = tempBuyTran.getVolume();
                                                        double tempBuyPrice = tempBuyTran.getPrice();
                                                        if (tempBuyQty >= tempQty) {
                                                            int tempRestQty = tempBuyQty - tempQty;
                                                            if (tempRestQty == 0) {
                                                                tempLiqList.remove(0);
                                                            } else {
                                                                tempBuyTran.setVolume(tempRestQty);
                                                                tempLiqList.remove(0);
                                                                tempLiqList.add(0, tempBuyTran);
                                                            }
                                                            averageLiqCost = (((double) tempQty) * tempBuyPrice + averageLiqCost * ((double) totalLiqQtt)) / ((double) tempTotalLiqQtt);
                                                            int tempRestHoldQty;
                                                            double tempRestHoldCost;
                                                            if (tempLiqList.size() > 0) {
                                                                tempRestHoldQty = 0;
                                                                tempRestHoldCost = 0.0;
                                                                for (int k = 0; k < tempLiqList.size(); k++) {
                                                                    Transaction tempHoldTran = tempLiqList.get(k);
                                                                    int tempHoldQty = tempHoldTran.getVolume();
                                                                    double tempHoldPrice = tempHoldTran.getPrice();
                                                                    tempRestHoldCost += ((double) tempHoldQty) * tempHoldPrice;
                                                                    tempRestHoldQty += tempHoldQty;
                                                                }
                                                            } else {
                                                                tempRestHoldQty = 0;
                                                                tempRestHoldCost = 0.0;
                                                            }
                                                            if (tempRestHoldQty != 0) {
                                                                averageHoldCost = tempRestHoldCost / ((double) tempRestHoldQty);
                                                            }
                                                        } else {
                                                            int tempRestQty = tempQty - tempBuyQty;
                                                            tempLiqList.remove(0);
                                                            double tempBuyCost;
                                                            if (tempLiqList.size() > 0) {
                                                                int tempBuyQty2 = 0;
                                                                tempBuyCost = 0.0;
                                                                while (tempLiqList.size() > 0) {
                                                                    TransactionData tempBuyTran2 = (TransactionData) tempLiqList.get(0);
                                                                    int tempBuyQtt2 = tempBuyTran2.getVolume();
                                                                    double tempBuyPrice2 = tempBuyTran2.getPrice();
                                                                    tempBuyQty2 += tempBuyQtt2;
                                                                    if (tempBuyQty2 >= tempRestQty) {
                                                                        int tempRestQty2 = tempBuyQty2 - tempRestQty;
                                                                        if (tempRestQty2 == 0) {
                                                                            tempLiqList.remove(0);
                                                                        } else {
                                                                            tempBuyTran2.setVolume(tempRestQty2);
                                                                            tempLiqList.remove(0);
                                                                            tempLiqList.add(0, tempBuyTran2);
                                                                        }
                                                                        tempBuyCost += ((double) (tempBuyQtt2 - tempRestQty2)) * tempBuyPrice2;
                                                                        break;
                                                                    }
                                                                    tempBuyCost += ((double) tempBuyQtt2) * tempBuyPrice2;
                                                                    tempLiqList.remove(0);
                                                                }
                                                            } else {
                                                                tempBuyCost = 0.0;
                                                            }
                                                            averageLiqCost = (((double) tempBuyQty) * tempBuyPrice + tempBuyCost + averageLiqCost * ((double) totalLiqQtt)) / ((double) tempTotalLiqQtt);
                                                            int tempRestHoldQty;
                                                            double tempRestHoldCost;
                                                            if (tempLiqList.size() > 0) {
                                                                tempRestHoldQty = 0;
                                                                tempRestHoldCost = 0.0;
                                                                for (int k = 0; k < tempLiqList.size(); k++) {
                                                                    Transaction tempHoldTran = tempLiqList.get(k);
                                                                    int tempHoldQty = tempHoldTran.getVolume();
                                                                    double tempHoldPrice = tempHoldTran.getPrice();
                                                                    tempRestHoldCost += ((double) tempHoldQty) * tempHoldPrice;
                                                                    tempRestHoldQty += tempHoldQty;
                                                                }
                                                            } else {
                                                                tempRestHoldQty = 0;
                                                                tempRestHoldCost = 0.0;
                                                            }
                                                            if (tempRestHoldQty != 0) {
                                                                averageHoldCost = tempRestHoldCost / ((double) tempRestHoldQty);
                                                            }
                                                        }
                                                    }
                                                }
                                                tempIncome += ((double) tempQty) * tempTranPrice;
                                                totalLiqQtt = tempTotalLiqQtt;
                                                break;
                                            }
                                            default:
                                                break;
                                        }
                                        double averageSellPrice;
                                        if (totalLiqQtt == 0) {
                                            averageSellPrice = 0.0;
                                        } else {
                                            averageSellPrice = tempIncome / ((double) totalLiqQtt);
                                        }
                                        // In Taiwan the volumes are multiplied by 1000 for the
                                        // money figures and divided back afterwards.
                                        if (Quadetec.isTaiwanMarket()) {
                                            totalLiqQtt *= 1000;
                                            totalHoldQtt *= 1000;
                                        }
                                        // Balance = cash + realized profit − value held at average
                                        // cost. Example: cash 100000 and 3000 held at 40 give
                                        // 100000 − 120000 < 0, so this trade is returned.
                                        liqProfit = (averageSellPrice - averageLiqCost) * ((double) totalLiqQtt);
                                        holdValue = ((double) totalHoldQtt) * averageHoldCost;
                                        BigDecimal bigDecimal = new BigDecimal(String.valueOf(sumTransValueByDate));
                                        BigDecimal bigDecimal2 = new BigDecimal(String.valueOf(liqProfit));
                                        BigDecimal bigDecimal3 = new BigDecimal(String.valueOf(holdValue));
                                        if (bigDecimal.add(bigDecimal2).subtract(bigDecimal3).doubleValue() < 0.0) {
                                            return tempTran;
                                        }
                                        if (Quadetec.isTaiwanMarket()) {
                                            totalLiqQtt /= 1000;
                                            totalHoldQtt /= 1000;
                                        }
                                    }
                                }
                                // After each symbol, its realized profit is added and its held
                                // value subtracted, so the next symbol starts from what is left.
                                String cashString = NumberFormats.formatPrice(Double.valueOf(sumTransValueByDate).doubleValue(), false);
                                String profitString = String.valueOf(liqProfit);
                                String holdString = String.valueOf(holdValue);
                                String zeroString = String.valueOf(0.0);
                                String zeroString2 = String.valueOf(0.0);
                                BigDecimal decimal = new BigDecimal(zeroString);
                                BigDecimal decimal1 = new BigDecimal(profitString);
                                BigDecimal decimal2 = new BigDecimal(zeroString2);
                                BigDecimal decimal3 = new BigDecimal(holdString);
                                double profitValue = Double.valueOf(decimal.add(decimal1).toString());
                                double holdCostValue = Double.valueOf(decimal2.add(decimal3).toString());
                                BigDecimal decimal4 = new BigDecimal(cashString);
                                BigDecimal decimal5 = new BigDecimal(profitValue);
                                BigDecimal decimal6 = new BigDecimal(holdCostValue);
                                sumTransValueByDate = decimal4.add(decimal5).subtract(decimal6).doubleValue();
                            }
                            symbolIndex++;
                            tranIndex = 0;
                        }
                    }
                } else if (side == 1) {
                    int tempTranListSize = tempTranList.size();
                    if (tempTranListSize > 0) {
                        Collections.sort(tempTranList, new Comparator() {
                            @Override
                            public int compare(Object lhs, Object rhs) {
                                return compareTrades((Transaction) lhs, (Transaction) rhs);
                            }

                            public int compareTrades(Transaction lhs, Transaction rhs) {
                                int completeSymbolCompare = String.CASE_INSENSITIVE_ORDER.compare(lhs.getSymbol(), rhs.getSymbol());
                                int dateCompare = lhs.getDate() - rhs.getDate();
                                int timestampCompare = lhs.getTimestamp() < rhs.getTimestamp() ? -1 : lhs.getTimestamp() == rhs.getTimestamp() ? 0 : 1;
                                return completeSymbolCompare == 0 ? dateCompare == 0 ? timestampCompare : dateCompare : completeSymbolCompare;
                            }
                        });
                    }
                    int symbolListSize = symbolList.size();
                    if (symbolListSize > 0) {
                        for (int symbolIndex = 0; symbolIndex < symbolListSize; symbolIndex++) {
                            String symbolString = symbolList.get(symbolIndex);
                            if (tempTranListSize > 0) {
                                List<Transaction> tempCoverList = new ArrayList<>();
                                if (tempCoverList.size() > 0) {
                                    tempCoverList.clear();
                                }
                                int totalCoverQtt = 0;
                                boolean firstShort = true;
                                double coverProfit = 0.0;
                                int totalShortQtt = 0;
                                double shortHoldValue = 0.0;
                                double openShortAmount = 0.0;
                                double averageShortCost = 0.0;
                                double tempCoverCost = 0.0;
                                double averageCoveredShortPrice = 0.0;
                                for (int k = 0; k < tempTranListSize; k++) {
                                    Transaction tempTran = tempTranList.get(k);
                                    if (tempTran.getSymbol().equals(symbolString)) {
                                        int tempQty = tempTran.getVolume();
                                        double tempTranPrice = tempTran.getPrice();
                                        tempTran.getDate();
                                        Transaction.TransactionType tempType = tempTran.getType();
                                        tempTran.getTimestamp();
                                        switch (tempType) {
                                            // openShortAmount tracks price × volume of the shorts
                                            // still open; each cover cuts it by the matched value.
                                            case Short: {
                                                tempCoverList.add(tempTran);
                                                double tempShortValue = ((double) tempQty) * tempTranPrice;
                                                openShortAmount += tempShortValue;
                                                if (firstShort) {
                                                    totalShortQtt = tempQty;
                                                    averageShortCost = tempTranPrice;
                                                    firstShort = false;
                                                    break;
                                                }
                                                int tempTotalQty = totalShortQtt + tempQty;
                                                averageShortCost = (((double) totalShortQtt) * averageShortCost + tempShortValue) / ((double) tempTotalQty);
                                                totalShortQtt = tempTotalQty;
                                                break;
                                            }
                                            case Cover: {
                                                if (totalShortQtt >= tempQty) {
                                                    totalShortQtt -= tempQty;
                                                } else {
                                                    totalShortQtt = 0;
                                                }
                                                // cover the lowest-priced shorts first
                                                if (tempCoverList.size() > 1) {
                                                    Collections.sort(tempCoverList, new Comparator() {
                                                        @Override
                                                        public int compare(Object lhs, Object rhs) {
                                                            return compareTrades((Transaction) lhs, (Transaction) rhs);
                                                        }

                                                        public int compareTrades(Transaction lhs, Transaction rhs) {
                                                            return Double.valueOf(lhs.getPrice()).compareTo(Double.valueOf(rhs.getPrice()));
                                                        }
                                                    });
                                                }
                                                int tempTotalCoverQtt = totalCoverQtt + tempQty;
                                                if (tempCoverList.size() > 0) {
                                                    if (tempCoverList.size() > 0) {
                                                        TransactionData tempCoverTran = (TransactionData) tempCoverList.get(0);
                                                        int tempCoverQtt = tempCoverTran.getVolume();
                                                        double tempCoverPrice = tempCoverTran.getPrice();
                                                        if (tempCoverQtt >= tempQty) {
                                                            int tempRestQty = tempCoverQtt - tempQty;
                                                            if (tempRestQty == 0) {
                                                                openShortAmount -= ((double) tempCoverQtt) * tempCoverPrice;
                                                                tempCoverList.remove(0);
                                                            } else {
                                                                tempCoverTran.setVolume(tempRestQty);
                                                                tempCoverList.remove(0);
                                                                tempCoverList.add(0, tempCoverTran);
                                                                openShortAmount -= ((double) tempQty) * tempCoverPrice;
                                                            }
                                                            averageCoveredShortPrice = (((double) tempQty) * tempCoverPrice + averageCoveredShortPrice * ((double) totalCoverQtt)) / ((double) tempTotalCoverQtt);
                                                            int tempRestShortQty;
                                                            double tempRestShortCost;
                                                            if (tempCoverList.size() > 0) {
                                                                tempRestShortQty = 0;
                                                                tempRestShortCost = 0.0;
                                                                for (int m = 0; m < tempCoverList.size(); m++) {
                                                                    Transaction tempShortTran = tempCoverList.get(m);
                                                                    int tempShortQty = tempShortTran.getVolume();
                                                                    double tempShortPrice = tempShortTran.getPrice();
                                                                    tempRestShortCost += ((double) tempShortQty) * tempShortPrice;
                                                                    tempRestShortQty += tempShortQty;
                                                                }
                                                            } else {
                                                                tempRestShortQty = 0;
                                                                tempRestShortCost = 0.0;
                                                            }
                                                            if (tempRestShortQty != 0) {
                                                                averageShortCost = tempRestShortCost / ((double) tempRestShortQty);
                                                            }
                                                        } else {
                                                            int tempRestQty = tempQty - tempCoverQtt;
                                                            double tempFirstCoverValue = ((double) tempCoverQtt) * tempCoverPrice;
                                                            openShortAmount -= tempFirstCoverValue;
                                                            tempCoverList.remove(0);
                                                            double tempRestCoverValue;
                                                            if (tempCoverList.size() > 0) {
                                                                int tempRestCoverQty = 0;
                                                                tempRestCoverValue = 0.0;
                                                                while (tempCoverList.size() > 0) {
                                                                    TransactionData tempCoverTran2 = (TransactionData) tempCoverList.get(0);
                                                                    int tempCoverQtt2 = tempCoverTran2.getVolume();
                                                                    double tempCoverPrice2 = tempCoverTran2.getPrice();
                                                                    tempRestCoverQty += tempCoverQtt2;
                                                                    if (tempRestCoverQty >= tempRestQty) {
                                                                        int tempRestCoverQty2 = tempRestCoverQty - tempRestQty;
                                                                        if (tempRestCoverQty2 == 0) {
                                                                            openShortAmount -= ((double) tempCoverQtt2) * tempCoverPrice2;
                                                                            tempCoverList.remove(0);
                                                                        } else {
                                                                            openShortAmount -= ((double) (tempCoverQtt2 - tempRestCoverQty2)) * tempCoverPrice2;
                                                                            tempCoverTran2.setVolume(tempRestCoverQty2);
                                                                            tempCoverList.remove(0);
                                                                            tempCoverList.add(0, tempCoverTran2);
                                                                        }
                                                                        tempRestCoverValue += ((double) (tempCoverQtt2 - tempRestCoverQty2)) * tempCoverPrice2;
                                                                        break;
                                                                    }
                                                                    double tempCoverValue = ((double) tempCoverQtt2) * tempCoverPrice2;
                                                                    tempRestCoverValue += tempCoverValue;
                                                                    tempCoverList.remove(0);
                                                                    openShortAmount -= tempCoverValue;
                                                                }
                                                            } else {
                                                                tempRestCoverValue = 0.0;
                                                            }
                                                            double tempMatchedValue = tempFirstCoverValue + tempRestCoverValue;
                                                            averageCoveredShortPrice = (tempMatchedValue + averageCoveredShortPrice * ((double) totalCoverQtt)) / ((double) tempTotalCoverQtt);
                                                            int tempRestShortQty;
                                                            double tempRestShortCost;
                                                            if (tempCoverList.size() > 0) {
                                                                tempRestShortQty = 0;
                                                                tempRestShortCost = 0.0;
                                                                for (int m = 0; m < tempCoverList.size(); m++) {
                                                                    Transaction tempShortTran = tempCoverList.get(m);
                                                                    int tempShortQty = tempShortTran.getVolume();
                                                                    double tempShortPrice = tempShortTran.getPrice();
                                                                    tempRestShortCost += ((double) tempShortQty) * tempShortPrice;
                                                                    tempRestShortQty += tempShortQty;
                                                                }
                                                            } else {
                                                                tempRestShortQty = 0;
                                                                tempRestShortCost = 0.0;
                                                            }
                                                            if (tempRestShortQty != 0) {
                                                                averageShortCost = tempRestShortCost / ((double) tempRestShortQty);
                                                            }
                                                        }
                                                    }
                                                }
                                                tempCoverCost += ((double) tempQty) * tempTranPrice;
                                                totalCoverQtt = tempTotalCoverQtt;
                                                break;
                                            }
                                            default:
                                                break;
                                        }
                                        double averageCoverPrice;
                                        if (totalCoverQtt == 0) {
                                            averageCoverPrice = 0.0;
                                        } else {
                                            averageCoverPrice = tempCoverCost / ((double) totalCoverQtt);
                                        }
                                        if (Quadetec.isTaiwanMarket()) {
                                            totalCoverQtt *= 1000;
                                            totalShortQtt *= 1000;
                                        }
                                        // Cover profit is the negated gap between the average
                                        // cover price and the average matched short price, times
                                        // the covered volume; the held short value is negative.
                                        coverProfit = -((averageCoverPrice - averageCoveredShortPrice) * ((double) totalCoverQtt));
                                        shortHoldValue = -(((double) totalShortQtt) * averageShortCost);
                                        if (Quadetec.isTaiwanMarket()) {
                                            openShortAmount *= 1000.0;
                                        }
                                        String openShortString = String.valueOf(openShortAmount);
                                        if (Quadetec.isTaiwanMarket()) {
                                            openShortAmount /= 1000.0;
                                        }
                                        String cashString = String.valueOf(sumTransValueByDate);
                                        String profitString = String.valueOf(coverProfit);
                                        String holdString = String.valueOf(shortHoldValue);
                                        BigDecimal decimal = new BigDecimal(cashString);
                                        BigDecimal decimal1 = new BigDecimal(profitString);
                                        BigDecimal decimal2 = new BigDecimal(holdString);
                                        BigDecimal balance;
                                        // With StockManageFlags.deductOpenShortAmount set, the
                                        // balance is cash + cover profit − open short amount;
                                        // otherwise it is cash + cover profit + the negative held
                                        // short value.
                                        if (StockManageFlags.deductOpenShortAmount) {
                                            BigDecimal decimal4 = new BigDecimal(cashString);
                                            BigDecimal decimal5 = new BigDecimal(profitString);
                                            BigDecimal decimal6 = new BigDecimal(openShortString);
                                            balance = decimal4.add(decimal5).subtract(decimal6);
                                        } else {
                                            balance = decimal.add(decimal1).add(decimal2);
                                        }
                                        if (balance.doubleValue() < 0.0) {
                                            return tempTran;
                                        }
                                        if (Quadetec.isTaiwanMarket()) {
                                            totalCoverQtt /= 1000;
                                            totalShortQtt /= 1000;
                                        }
                                    }
                                }
                                // After each symbol, the running balance is updated with the same
                                // rule.
                                String cashString = String.valueOf(sumTransValueByDate);
                                String profitString = String.valueOf(coverProfit);
                                String holdString = String.valueOf(shortHoldValue);
                                String zeroString = String.valueOf(0.0);
                                String zeroString2 = String.valueOf(0.0);
                                BigDecimal decimal = new BigDecimal(zeroString);
                                BigDecimal decimal1 = new BigDecimal(profitString);
                                BigDecimal decimal2 = new BigDecimal(zeroString2);
                                BigDecimal decimal3 = new BigDecimal(holdString);
                                double profitValue = Double.valueOf(decimal.add(decimal1).toString());
                                double holdCostValue = Double.valueOf(decimal2.add(decimal3).toString());
                                BigDecimal decimal4 = new BigDecimal(cashString);
                                BigDecimal decimal5 = new BigDecimal(profitValue);
                                BigDecimal decimal6 = new BigDecimal(holdCostValue);
                                BigDecimal newBalance;
                                if (StockManageFlags.deductOpenShortAmount) {
                                    if (Quadetec.isTaiwanMarket()) {
                                        openShortAmount *= 1000.0;
                                    }
                                    String openShortString = String.valueOf(openShortAmount);
                                    Quadetec.isTaiwanMarket();
                                    BigDecimal decimal8 = new BigDecimal(cashString);
                                    BigDecimal decimal9 = new BigDecimal(profitValue);
                                    BigDecimal decimal10 = new BigDecimal(openShortString);
                                    newBalance = decimal8.add(decimal9).subtract(decimal10);
                                } else {
                                    newBalance = decimal4.add(decimal5).add(decimal6);
                                }
                                sumTransValueByDate = newBalance.doubleValue();
                            }
                        }
                    }
                }
                dateIndex++;
                tranIndex = 0;
            }
        }
        // No replayed trade made any dated balance negative.
        return null;
    }




	PortfolioListAdapter adapter;
	WatchListNotifyStore alertCondition;

	double highPrice = 0;
	private List<String> codesInWatchlist;

	AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			StockManage_addPortfolioV2.this.selectItem(position);
		}
	};

	
	/**
	 * Returns a suggested share count at price from the stop point, the current holding and a
	 * budget of 0.02 × the account total. type picks the single (0) or combined (1) formula, and
	 * role is the position mode. It returns "" without a live price or when price differs from it
	 * after formatting, and "0" for a negative result. It returns "----" when price and the live
	 * price lie on opposite sides of the stop, or when type is neither 0 nor 1.
	 */
	public String calcSuggestedShares(Context context, int type, int role,
			String code, double price ) {
		String returnShares = "";
		HashMap<String, Transaction> entrySnapshot = new HashMap<String, Transaction>();
		// Condition type 1 for long and 2 for short.
		int CONDITION_TYPE = 0;
		switch (role) {
		case 0:
			CONDITION_TYPE = 1;
			break;
		case 1:
			CONDITION_TYPE = 2;
			break;
		default:
			break;
		}
		double avgPrice = 0;

		TradeRepository txn = new TradeRepository(activity,
				"stockmanage_details", role);
		// avgPrice is the repository's remaining price for the symbol; type 0 compares price with
		// it before moving the stop.
		avgPrice = txn.getRemainingPrice(code);
		txn.close();

		double stopLossPoint = 0;
		double range = 0;
		
		WatchListNotifyStore notifyCondition = new WatchListNotifyStore(activity, "db_NotifyAndAlertCondition");
		notifyCondition.loadConditions(CONDITION_TYPE);

		SortedMap<String, WatchListNotifyStore.ConditionInfo> conditionMap = new TreeMap<String, WatchListNotifyStore.ConditionInfo>();
		WatchListNotifyStore.ConditionInfo info = notifyCondition.new ConditionInfo();
		conditionMap = notifyCondition.getConditionMap();

		// range is the condition's atLoss percentage and stopLossPoint its stop value; without a
		// condition both stay 0.
		if (conditionMap.containsKey(code)) {
			info = conditionMap.get(code);
			range = info.atLoss;
			stopLossPoint = new BigDecimal(String.valueOf(info.stopValue))
					.doubleValue();
		}
		// For type 0, a long priced above avgPrice moves the stop to price × (1 − range / 100),
		// and a short priced below it moves the stop to price × (1 + range / 100). Example: range
		// 10 and price 50 give a long stop of 45.
		if (type == 0) {
			if (role == 0) {
				if (price > avgPrice) {
					stopLossPoint = price * (1 - (range / 100));
				}
			} else if (role == 1) {
				if (price < avgPrice)
					stopLossPoint = price * (1 + (range / 100));
			}
		}

		// 取得當前報價
		double nowPrice = 0;
		// The live price is the close price, or the last price when the close is zero; no cache
		// entry or a zero price returns an empty string.
		if (PortfolioManager.cacheBySymbol.containsKey(code)) {
			PortfolioEntry cache = PortfolioManager.cacheBySymbol.get(code);
			RealtimeQuoteCache realtime = cache.realtime;
			nowPrice = realtime.getClosePrice();
			if (nowPrice == 0)
				nowPrice = realtime.getLastPrice();
		}

		if (nowPrice == 0)
			return "";

		// 確認輸入價格與當前報價格式化後一致
		CommodityRepository c = CommodityRepository.cache.getCommodity(code);
		// Only a price equal to the live quote after formatting is sized.
		if (!formatPrice(c, nowPrice).equals(formatPrice(c, price))) {
			return "";
		}

		// 實現＆未實現
		double unrealizedProfit_buy = 0;// 買進未實現損益
		double realizedProfit_buy = 0;// 買進實現損益

		double buyCost = 0;// 投資成本
		int numberOfShares_buy = 0;// 可供交割(張,股數)，內部使用
		int Tradable = 0;// 可交割
		double Tradable_latest = 0;
		
		double unrealizedProfit_sell = 0;// 賣出未實現損益
		double realizedProfit_sell = 0;// 賣出實現損益

		double realizedTotal_buy = 0;// 買進實現損益合計
		double unrealizedTotal_buy = 0;// 買進未實現損益合計
		double realizedTotal_sell = 0;// 賣出實現損益合計
		double unrealizedTotal_sell = 0;// 賣出未實現損益合計

		double ROI_buy = 0;
		double ROI_sell = 0;

		PositionManager positionManager = new PositionManager(context,
				"stockmanage_sum", role);

		List<Position> positionList = positionManager.loadPositions();
		positionManager.close();
		// Loops over all positions of the mode. Tradable and Tradable_latest take this symbol's
		// volume (× 1000 in Taiwan) and its cost. Every position adds its realized and unrealized
		// profit to the totals through formatPrice and BigDecimal.
		if (positionList.size() > 0) {
			for (int i = 0; i < positionList.size(); i++) {
				PositionData newPosition = (PositionData)positionList.get(i);
				String symbole = newPosition.getSymbol();
				buyCost = newPosition.getUnrealizedCost();// 投資成本

				numberOfShares_buy = newPosition.getUnrealizedVolume();
				if(Quadetec.isTaiwanMarket()) numberOfShares_buy *= 1000;
				if(symbole.equals(code)){
					Tradable = numberOfShares_buy;	
					Tradable_latest = buyCost;
				}

				int numberOfShares_sell = newPosition.getRealizedVolume();
				if(Quadetec.isTaiwanMarket()) numberOfShares_sell *= 1000;
				
				double Realizedcost = newPosition.getRealizedCost();// 投資成本

				double price_sell = newPosition.getRealizedSellPrice();
				double price_real = 0;
				if (PortfolioManager.cacheBySymbol.containsKey(symbole)) {
					PortfolioEntry cache = PortfolioManager.cacheBySymbol
							.get(symbole);
					RealtimeQuoteCache realtime = cache.realtime;
					price_real = realtime.getClosePrice();
				}
				String SUnrealizedProfit = "";
				String SRealizedProfit = "";
				switch (role) {
				case 0:
					unrealizedProfit_buy = numberOfShares_buy
							* (price_real - buyCost);
					realizedProfit_buy = numberOfShares_sell
							* (price_sell - Realizedcost);
					SUnrealizedProfit = NumberFormats.formatPrice(
							unrealizedProfit_buy, false);
					SRealizedProfit = NumberFormats.formatPrice(
							realizedProfit_buy, false);
					break;
				case 1:
					unrealizedProfit_sell = numberOfShares_buy
							* (price_real - buyCost) * -1;
					realizedProfit_sell = -(numberOfShares_sell * (price_sell - Realizedcost));
					SUnrealizedProfit = NumberFormats.formatPrice(
							unrealizedProfit_sell, false);
					SRealizedProfit = NumberFormats.formatPrice(
							realizedProfit_sell, false);
					break;

				default:
					break;
				}

				switch (role) {
				case 0:
					if (SUnrealizedProfit.equals("----")
							|| SRealizedProfit.equals("----")) {
						SUnrealizedProfit = "0";
						SRealizedProfit = "0";
					}
					BigDecimal bd1 = new BigDecimal(
							String.valueOf(realizedTotal_buy));
					BigDecimal bd2 = new BigDecimal(SRealizedProfit);
					BigDecimal result = bd1.add(bd2);
					realizedTotal_buy = Double.valueOf(result.toString());

					BigDecimal bd3 = new BigDecimal(String.valueOf(unrealizedTotal_buy));
					BigDecimal bd4 = new BigDecimal(SUnrealizedProfit);
					BigDecimal result2 = bd3.add(bd4);
					unrealizedTotal_buy = Double.valueOf(result2.toString());
					break;
				case 1:
					if (SUnrealizedProfit.equals("----")
							|| SRealizedProfit.equals("----")) {
						SUnrealizedProfit = "0";
						SRealizedProfit = "0";
					}
					BigDecimal bd1_sell = new BigDecimal(
							String.valueOf(realizedTotal_sell));
					BigDecimal bd2_sell = new BigDecimal(SRealizedProfit);
					BigDecimal result_sell = bd1_sell.add(bd2_sell);
					realizedTotal_sell = Double.valueOf(result_sell.toString());

					BigDecimal bd3_sell = new BigDecimal(
							String.valueOf(unrealizedTotal_sell));
					BigDecimal bd4_sell = new BigDecimal(SUnrealizedProfit);
					BigDecimal result2_sell = bd3_sell.add(bd4_sell);
					unrealizedTotal_sell = Double.valueOf(result2_sell.toString());
					break;

				default:
					break;
				}
			}

			// The budget is 0.02 × (cash + realized + unrealized); with no positions it is 0.02 ×
			// cash.
			switch (role) {
			case 0:
				double buyTotal = sumCashBalance(context, role)
						+ realizedTotal_buy + unrealizedTotal_buy;
				ROI_buy = 0.02 * buyTotal;
				break;
			case 1:
				double sellTotal = sumCashBalance(context, role)
						+ realizedTotal_sell + unrealizedTotal_sell;
				ROI_sell = 0.02 * sellTotal;
				break;

			default:
				break;
			}

		} else {
			switch (role) {
			case 0:
				double buyTotal =sumCashBalance(context, role);
				ROI_buy = 0.02 * buyTotal;
				break;
			case 1:
				double buySell =sumCashBalance(context, role);
				ROI_sell = 0.02 * buySell;
				break;
			default:
				break;
			}
		}

		int PerShareLo = 0;// 可買, 可放空
		// Type 0 solves for the added volume from the budget, the existing holding and the gap to
		// the stop. Example with no holding, cash 1000000, price = live = 50 and stop 45 (range
		// 10): the budget is 20000 and the divisor 50 × 1.02 − 45 − 50 × 0.02 = 5, giving 4000.
		// Neither fallback applies, so "4000" is returned outside Taiwan.
		if (type == 0) {// 單獨加碼
			switch (role) {
			case 0:
				// 買進
				PerShareLo = (int) ((ROI_buy - (Tradable_latest - stopLossPoint)
						* Tradable)
						/ (price * 1.02 - stopLossPoint - nowPrice * 0.02));

				// A result under 1000 shares (or negative) uses the alternative range-based
				// formula. When the live price is below the stop of the new average, the live
				// price becomes the stop instead.
				if ((int) (PerShareLo / 1000.0) <= 0) {
					PerShareLo = (int) ((ROI_buy - Tradable_latest * (range / 100) * Tradable)
							/ ((range / 100 + 0.02) * price - nowPrice * 0.02));
				} else if (nowPrice < (Tradable_latest * Tradable + PerShareLo * price)
							/ (Tradable + PerShareLo)
							* (1 - range / 100)) {
					// 以現價作為停損點重新計算可買
					PerShareLo = (int) ((ROI_buy - (Tradable_latest - nowPrice)
							* Tradable)
							/ (price * 1.02 - nowPrice * 1.02));
				}
				break;
			case 1:
				PerShareLo = (int) ((ROI_sell - (stopLossPoint - Tradable_latest)
						* Tradable)
						/ (stopLossPoint - price * 1.02 + nowPrice * 0.02));// 可放空

				// The short formulas mirror the long ones, with the live price above the new
				// average's stop triggering the recomputation.
				if ((int) (PerShareLo / 1000.0) <= 0) {
					PerShareLo = (int) ((ROI_sell - Tradable_latest * (range / 100) * Tradable)
							/ ((range / 100 - 0.02) * price + nowPrice * 0.02));
				} else if (nowPrice > (Tradable_latest * Tradable + PerShareLo * price)
							/ (Tradable + PerShareLo)
							* (range / 100 + 1)) {
					PerShareLo = (int) ((ROI_sell - (nowPrice - Tradable_latest)
							* Tradable)
							/ (nowPrice * 1.02 - price * 1.02));// 可放空
				}
				break;
			default:
				break;
			}

			// In Taiwan the count is divided by 1000 and truncated.
			if (Quadetec.isTaiwanMarket()) {
				PerShareLo = (int) (PerShareLo / 1000.0);
			}
			if (PerShareLo < 0) {
				return "0";
			}
			returnShares = String.valueOf(PerShareLo);
			// "----" when the live price and the entered price lie on opposite sides of the stop
			// point.
			if (nowPrice >= stopLossPoint && price < stopLossPoint) {
				return "----";
			} else if (nowPrice < stopLossPoint && price >= stopLossPoint) {
				return "----";
			}

		} else if (type == 1) {// 綜合加碼, 重新設定集中點(成本)

			// Type 1 sizes from range on the combined average, then falls back to the live price
			// as stop, as type 0 does.
			switch (role) {
			case 0:
				PerShareLo = (int) ((ROI_buy - (range / 100)
						* Tradable_latest * Tradable)
						/ (((range / 100) + 0.02) * price - (0.02 * nowPrice)));

				if (nowPrice < (Tradable_latest * Tradable + PerShareLo * price)
						/ (PerShareLo + Tradable)
						* (1 - range / 100)) {
					PerShareLo = (int) ((ROI_buy - (Tradable_latest - nowPrice)
							* Tradable)
							/ (price * 1.02 - nowPrice * 1.02));
				}
				break;
			case 1:
				PerShareLo = (int) ((ROI_sell - (range / 100)
						* Tradable_latest * Tradable)
						/ (((range / 100) - 0.02) * price + (0.02 * nowPrice)));

				if (nowPrice > (Tradable_latest * Tradable + PerShareLo * price)
						/ (PerShareLo + Tradable)
						* (range / 100 + 1)) {
					PerShareLo = (int) ((ROI_sell - (nowPrice - Tradable_latest)
							* Tradable)
							/ (nowPrice * 1.02 - price * 1.02));// 可放空
				}
				break;
			default:
				break;
			}

			// 以加碼後的均價重新設定停損點
			switch (role) {
			case 0:
				stopLossPoint = (Tradable_latest * Tradable + PerShareLo * price)
						/ (Tradable + PerShareLo) * (1 - range / 100);
				break;
			case 1:
				stopLossPoint = (Tradable_latest * Tradable + PerShareLo * price)
						/ (Tradable + PerShareLo) * (range / 100 + 1);
				break;
			default:
				break;
			}

			if (Quadetec.isTaiwanMarket()) {
				PerShareLo = (int) (PerShareLo / 1000.0);
			}
			if (PerShareLo < 0) {
				return "0";
			}
			returnShares = String.valueOf(PerShareLo);
			if (nowPrice >= stopLossPoint && price < stopLossPoint) {
				return "----";
			} else if (nowPrice < stopLossPoint && price >= stopLossPoint) {
				return "----";
			}

		} else {
			returnShares = "----";
		}

		return returnShares;
	}
	
	// 判斷字串是否全為數字
	public boolean addToActionList(String input) {

		// null and empty give false. matches() needs the whole string to be digits, so "----" and
		// "12a" are false and "007" is true.
		if (input == null || input.equals("")) {
			return false;
		}

		String CONFIRM_INPUT_NUM = "[0-9]*";
		Pattern pattern = Pattern.compile(CONFIRM_INPUT_NUM);
		Matcher matcher = pattern.matcher(input);

		if (!matcher.matches()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Creates the condition store on first use and reuses it afterwards.
	 */
	private void ensureAlertCondition() {
		if (alertCondition == null) {
			alertCondition = new WatchListNotifyStore(this, "db_NotifyAndAlertCondition");
		}
	}

	/**
	 * Fills codesInWatchlist with the current portfolio's symbols that have a condition of the
	 * given type (1 long, 2 short), in portfolio order. The list object is kept and cleared, so
	 * references to it stay valid.
	 */
	private void loadWatchlistCodes(int type) {
		ensureAlertCondition();
		if (codesInWatchlist == null) codesInWatchlist = new ArrayList<String>();
		List<Integer> indexList = new ArrayList<Integer>();
		List<String> codesInSelectedPortfolio = new ArrayList<String>();
		codesInWatchlist.clear();
		alertCondition.loadConditions(type);
		List<String> result = alertCondition.getCommodityIds();
		PortfolioManager portfolioManager = PortfolioManager.getCurrentPortfolio();
		List<String> portfolioListString = portfolioManager.symbols;
		for (String id : portfolioListString) {
			if (result.contains(id)) {
				codesInWatchlist.add(id);
			}
		}
	}

	/**
	 * Returns the live list. It stays null until loadWatchlistCodes runs, which onCreate does only
	 * when pageIndex is not 0.
	 */
	private List<String> getCodesInWatchlist() {
		return codesInWatchlist;
	}

	/**
	 * Builds the list dialog for symbols (role 0) or deal types (role 1). The adapter constructor
	 * stores role in listType, which selectItem reads to interpret the tapped row, and the dialog
	 * is kept so selectItem can dismiss it.
	 */
	private void showAdapterDialog(int role) {
		View myview = LayoutInflater.from(getBaseContext()).inflate(
				AppResources.LayoutRes.q98_action_plan_cost_lisview, null);
		ListView listView = (ListView) myview.findViewById(AppResources.IdRes.listview);
		adapter = new PortfolioListAdapter(role);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(Color.parseColor("#FFFFFF"));
		listView.setFocusable(true);
		listView.setOnItemClickListener(itemClickListener);
		AlertDialogHelper helper = new AlertDialogHelper(this);
		dialog = helper
				.createViewDialog(
						getResources()
								.getString(
										AppResources.StringRes.stockmanage_portfolio_management_FakeSpinnerButtonTitle1),
						myview);
	}




    /**
     * Realtime quote of the symbol chosen in selectItem.
     */
    RealtimeQuoteCache mAtr;
    private String stockName;
    private TextView tv_StockName;
    private FontFitTextView tv_data;
    private EditText et_lastTradeDate;
    private EditText et_data;
    private String date;
    private int recordCount;
    private int id;
    List<Transaction> transactions;
    private List<String> portfolioCodes;

    private boolean vecMutableList;
    private TextView typeTWShow;
    private FontFitTextView tv_stockAmount;
    private FontFitTextView tv_quantity;
    private StockManage_addPortfolioV2 currentActivity;
    private int portfolioId;



    private int dealType = 0;
    int positionType = 0;
    double priceValue = 0.0;
    double amountValue = 0.0;
    double ratioValue = 0.0;

    private int totalShares = 0;
    private int totalRealized = 0;

    private double totalCommission = 0.0;
    private double totalTax = 0.0;
    int listType = 0;
    /**
     * Rows drawn with a checked radio: selected for symbols (-1 means none) and selected2 for deal
     * types (row 0 at first).
     */
    int selected = -1;
    int selected2 = 0;

    /**
     * Applies a row from the list dialog. For symbols it sets the name, key, balance, suggestion,
     * price hint and date, and requests the daily bars. For deal types it sets the label and
     * typeChoice. It ends by refreshing the radio buttons and dismissing the dialog.
     */
    private void selectItem(int selected) {
        if (this.listType == 0) {
            // An empty list still shows one placeholder row; tapping it lands here and only closes
            // the dialog.
            if (getCodesInWatchlist().size() <= selected) {
                this.dialog.dismiss();
                return;
            }
            String code = getCodesInWatchlist().get(selected);
            CommodityRepository stockInfo = CommodityRepository.cache.getCommodity(code);
            this.stockName = code;
            // The label shows the exchange in the US and the name elsewhere.
            this.nameText.setText(Quadetec.isUsMarket() ? stockInfo.getExchange() : stockInfo.getName());
            this.commodityKey = code;
            this.selected = selected;
            // The balance follows the new commodityKey.
            this.amountText = formatPortfolioValue(getBaseContext(), this.dateCode, "stockmanage_details", this.positionMode);
            this.amountView.setText("$" + this.amountText);
            this.quote = PortfolioManager.cacheBySymbol.get(this.commodityKey);
            // Without a cache entry nothing more is loaded.
            if (this.quote == null) {
                return;
            }
            this.mAtr = this.quote.realtime;
            // A zero close price falls back to the last price and shows "----"; otherwise the
            // suggestion is sized at the formatted close price.
            float price = this.mAtr.getClosePrice();
            if (price == 0.0f) {
                price = this.mAtr.getLastPrice();
                this.costResultText.setText("----");
            } else {
                String shownPrice = formatPrice(CommodityRepository.cache.getCommodity(this.commodityKey), (double) price);
                String suggestedShares = calcSuggestedShares(this.activity, this.accountId, this.positionMode, this.commodityKey, Double.valueOf(shownPrice).doubleValue());
                this.costResultText.setText(suggestedShares);
            }
            formatPrice(CommodityRepository.cache.getCommodity(this.commodityKey), (double) price).equals("----");
            if (this.vecMutableList) {
                if (PortfolioPerformanceView.removeEnabled || Quadetec.isPatternTraderTwGame()) {
                    this.tv_data.setText(String.valueOf(this.date));
                } else {
                    this.et_data.setText(String.valueOf(this.date));
                }
            } else {
                // The hint uses the current dateText and the present time.
                Calendar calendar = Calendar.getInstance();
                updatePriceHint(this.dateText, calendar);
            }
            List<String> codes = new ArrayList<>();
            codes.clear();
            codes.add(this.commodityKey);
            // Subscriptions are refreshed and the daily bars requested; quoteListener handles them
            // when they arrive.
            PortfolioManager.resubscribeAll();
            Sector.showPageFrom(0, 1, codes);
            List array = new ArrayList<>();
            array.add(PortfolioManager.cacheBySymbol.get(this.commodityKey));
            QuoteCache.loadWithListener(QuoteCache.Period.DAILY, this.quoteListener, 2,
                    (PortfolioEntry[]) array.toArray(new PortfolioEntry[1]));
            // With no daily bar for dateText, the date of the newest cached daily bar is parsed
            // instead; on a first pick the bars are still loading, and the quote listener does it.
            if (!hasDailyBar(this.dateText) && !this.quote.dataStore.getBars(QuoteCache.Period.DAILY).isEmpty()) {
                parseDate(PriceFormatter.formatDate(this.quote.dataStore.getBars(QuoteCache.Period.DAILY)
                        .get(this.quote.dataStore.getBars(QuoteCache.Period.DAILY).size() - 1).getDate()));
            }
            // The date field shows the date if it has a bar, else the notransaction message.
            this.dateEdit.setText(hasDailyBar(this.dateText) ? this.dateText : getResources().getString(AppResources.StringRes.stockmanage_portfolio_management3_notransaction));
        } else {
            this.selected2 = selected;
            String[] stringArray;
            if (!Quadetec.isTaiwanMarket() && !Quadetec.isChinaMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                stringArray = this.positionMode == 0 ? getResources().getStringArray(AppResources.ArrayRes.deal_type_long_tw) : getResources().getStringArray(AppResources.ArrayRes.deal_type_short_tw);
            } else {
                stringArray = this.positionMode == 0 ? getResources().getStringArray(AppResources.ArrayRes.deal_type_long_tw) : getResources().getStringArray(AppResources.ArrayRes.deal_type_short_tw);
            }
            // The label comes from the _tw arrays in every market here; typeChoice stores the row.
            this.dealTypeText.setText(stringArray[selected]);
            this.typeChoice = selected;
            // Deal type 1 hides both layouts; other types change nothing here.
            if (this.typeChoice == 1) {
                ((LinearLayout) findViewById(AppResources.IdRes.LinearLayout55)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(AppResources.IdRes.LinearLayout57)).setVisibility(View.GONE);
            } else {
                LinearLayout linearLayout = (LinearLayout) findViewById(AppResources.IdRes.LinearLayout55);
                LinearLayout linearLayout2 = (LinearLayout) findViewById(AppResources.IdRes.LinearLayout57);
            }
        }
        // Redraws the radio states before closing.
        this.adapter.notifyDataSetChanged();
        this.dialog.dismiss();
    }

    // Resets the running totals and deletes the most recent trade of the selected stock.
    private void insertNewData() {
        this.totalShares = 0;
        this.totalCost = 0.0;
        this.totalRealized = 0;
        this.totalCommission = 0.0;
        this.totalTax = 0.0;
        this.recordCount = 0;
        TradeRepository repository = openTradeRepository();
        List<Transaction> trades = repository.queryTradesWhere("symbol=?", new String[]{this.commodityKey});
        repository.removeTrade(trades.get(trades.size() - 1).getTimestamp());
        repository.close();
    }

    /**
     * Updates the symbol's summary row when it exists and writes a new one otherwise. The replay
     * passes ownedShares, averageCost, soldShares, sellPriceValue and averageCost2 in parameter
     * order.
     */
    private void saveSummary(PositionManager manager, String translateCodeToCountrycode, int shares, double price, int realizedProfit, double commission, double tax) {
        if (manager.containsSymbol(translateCodeToCountrycode)) {
            manager.updateSummary(translateCodeToCountrycode, shares, price, realizedProfit, commission, tax);
        } else {
            manager.writeSummary(translateCodeToCountrycode, shares, price, realizedProfit, commission, tax);
        }
    }

    // Recomputes the gain and stop alert prices from the position's cost and the configured percentages.
    private void updateNotifyTargets(int n, String stockCode) {
        boolean isLong = this.positionMode == 0;
        NotifySetting wiselyNotifySetting = WiselyNotifySetting.itemsByCode.get(stockCode);
        PositionManager positions = new PositionManager(this.activity, "stockmanage_sum", isLong ? 0 : 1);
        TradeRepository trades = new TradeRepository(this.activity, "stockmanage_details", isLong ? 0 : 1);
        // Cost type 0 uses the repository's remaining price as the cost; any other value uses the
        // position's cost.
        double dCost = positions.getCost(stockCode);
        double dLastRemainingPrice = trades.getRemainingPrice(stockCode);
        positions.close();
        trades.close();
        if (n == 0) {
            dCost = dLastRemainingPrice;
        }
        // An empty stop percentage leaves -1 and an empty gain percentage leaves 0; the setting
        // for stockCode must exist.
        float stopPercent = -1.0f;
        if (isLong) {
            if (!wiselyNotifySetting.getLongStopPercent().equals("")) {
                stopPercent = Float.parseFloat(wiselyNotifySetting.getLongStopPercent());
            }
        } else if (!wiselyNotifySetting.getShortStopPercent().equals("")) {
            stopPercent = Float.parseFloat(wiselyNotifySetting.getShortStopPercent());
        }
        float gainPercent = 0.0f;
        if (isLong) {
            if (!wiselyNotifySetting.getLongGainPercent().equals("")) {
                gainPercent = Float.parseFloat(wiselyNotifySetting.getLongGainPercent());
            }
        } else if (!wiselyNotifySetting.getShortGainPercent().equals("")) {
            gainPercent = Float.parseFloat(wiselyNotifySetting.getShortGainPercent());
        }
        // Long: gain = cost × (1 + gain%) and stop = cost × (1 − stop%); short reverses the signs.
        // Example: cost 100, gain 10 and stop 5 give 110 and 95 long, or 90 and 105 short.
        saveNotifyValues(isLong ? (float) dCost * (gainPercent / 100.0f + 1.0f) : (float) dCost * (1.0f - gainPercent / 100.0f),
                isLong ? (float) dCost * (1.0f - stopPercent / 100.0f) : (float) dCost * (stopPercent / 100.0f + 1.0f), stockCode);
    }

    /**
     * Writes the gain and stop values into the long or short condition table row of stockCode, and
     * mirrors them, formatted with two decimals, into the in-memory WiselyNotifySetting entry.
     */
    private void saveNotifyValues(float gain, float lose, String stockCode) {
        boolean isLong = this.positionMode == 0;
        ContentValues contentValues = new ContentValues();
        contentValues.put("_gainValue", Float.valueOf(gain));
        contentValues.put("_stopValue", Float.valueOf(lose));
        if (this.notifyStore == null) {
            this.notifyStore = new WatchListNotifyStore(this.activity, "db_NotifyAndAlertCondition");
        }
        if (this.notifyStore != null) {
            this.notifyStore.updateByCommodity(isLong ? "WatchListNotifyCondition_long" : "WatchListNotifyCondition_short", contentValues, stockCode);
            if (isLong) {
                WiselyNotifySetting.itemsByCode.get(stockCode).setLongGainValue(String.format("%.2f", Float.valueOf(gain)));
                WiselyNotifySetting.itemsByCode.get(stockCode).setLongStopValue(String.format("%.2f", Float.valueOf(lose)));
                return;
            }
            WiselyNotifySetting.itemsByCode.get(stockCode).setShortGainValue(String.format("%.2f", Float.valueOf(gain)));
            WiselyNotifySetting.itemsByCode.get(stockCode).setShortStopValue(String.format("%.2f", Float.valueOf(lose)));
        }
    }

    /**
     * Reads the cost type for the symbol and side from the q98_action_plan preferences, under the
     * key CostType followed by 0 or 1 and the code, defaulting to 1.
     */
    protected int getCostType(String stockCode) {
        return getSharedPreferences("q98_action_plan", Context.MODE_PRIVATE).getInt("CostType" + (this.positionMode == 0 ? "0" : "1") + stockCode, 1);
    }

    /** Opens the device's calculator app, from the buy/short tip dialog. */
    private void showCalculator() {
        Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALCULATOR);
        try {
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            // Without a calculator app the failure is only logged.
            e.printStackTrace();
        }
    }

    /**
     * Opens the trade store with the code of the Long or Short position type for positionMode;
     * callers close it.
     */
    private TradeRepository openTradeRepository() {
        return new TradeRepository(getBaseContext(), "stockmanage_details", (this.positionMode == 0 ? Transaction.PositionType.Long : Transaction.PositionType.Short).toCode());
    }

    /**
     * Rows for the list dialog: type 0 lists the watch-list symbols and type 1 the two deal types.
     */
    public class PortfolioListAdapter extends BaseAdapter {
        int type;

        public PortfolioListAdapter(int type1) {
            this.type = type1;
            StockManage_addPortfolioV2.this.listType = type1;
        }

        @Override
        public int getCount() {
            if (this.type == 0) {
                // An empty symbol list reports one row so that a placeholder can be drawn; deal
                // types always report two rows.
                return StockManage_addPortfolioV2.this.getCodesInWatchlist().size() == 0 ? 1 : StockManage_addPortfolioV2.this.getCodesInWatchlist().size();
            }
            return 2;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            String[] items;
            if (this.type == 0) {
                String[] codes = new String[StockManage_addPortfolioV2.this.getCodesInWatchlist().size()];
                items = StockManage_addPortfolioV2.this.getCodesInWatchlist().toArray(codes);
            } else {
                if (Quadetec.isUsMarket()) {
                    items = StockManage_addPortfolioV2.this.positionMode == 0 ? StockManage_addPortfolioV2.this.getResources().getStringArray(AppResources.ArrayRes.deal_type_long_tw) : StockManage_addPortfolioV2.this.getResources().getStringArray(AppResources.ArrayRes.deal_type_short_tw);
                } else {
                    items = StockManage_addPortfolioV2.this.positionMode == 0 ? StockManage_addPortfolioV2.this.getResources().getStringArray(AppResources.ArrayRes.deal_type_long_tw) : StockManage_addPortfolioV2.this.getResources().getStringArray(AppResources.ArrayRes.deal_type_short_tw);
                }
            }
            // The new holder is only kept when a fresh row is inflated; a reused row brings its
            // own holder through the tag.
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(StockManage_addPortfolioV2.this.getBaseContext()).inflate(AppResources.LayoutRes.q98_action_paln_cost_lisview_item, (ViewGroup) null);
                holder.rowLayout = (RelativeLayout) convertView.findViewById(AppResources.IdRes.main_layout);
                holder.label = (TextView) convertView.findViewById(AppResources.IdRes.textViewSort);
                holder.radio = (RadioButton) convertView.findViewById(AppResources.IdRes.radioButtonSort);
                holder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, StockManage_addPortfolioV2.this.getResources().getDimension(AppResources.DimenRes.q98_text_size));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (this.type == 0) {
                holder.radio.setVisibility(View.VISIBLE);
                if (StockManage_addPortfolioV2.this.getCodesInWatchlist().size() == 0) {
                    // INVISIBLE keeps the radio's space so the placeholder text
                    // lines up with real rows.
                    holder.radio.setVisibility(View.INVISIBLE);
                    String type;
                    if (StockManage_addPortfolioV2.this.positionMode == 0) {
                        type = StockManage_addPortfolioV2.this.getResources().getString(AppResources.StringRes.stockmanage_portfolio_long);
                    } else {
                        type = StockManage_addPortfolioV2.this.getResources().getString(AppResources.StringRes.stockmanage_portfolio_short);
                    }
                    holder.label.setText("(" + type + ")" + StockManage_addPortfolioV2.this.getResources().getString(AppResources.StringRes.stockmanage_portfolio_no_stock));
                } else {
                    CommodityRepository stockInfo = CommodityRepository.cache.getCommodity(items[position]);
                    holder.label.setText(Quadetec.isUsMarket() ? stockInfo.getExchange() : stockInfo.getName());
                    if (position == StockManage_addPortfolioV2.this.selected) {
                        holder.radio.setChecked(true);
                    } else {
                        holder.radio.setChecked(false);
                    }
                }
            } else {
                holder.radio.setVisibility(View.VISIBLE);
                holder.label.setText(items[position]);
                if (position == StockManage_addPortfolioV2.this.selected2) {
                    holder.radio.setChecked(true);
                } else {
                    holder.radio.setChecked(false);
                }
            }
            holder.label.setTextColor(-16777216);
            // The row height comes from the actionPlan_dialog_item_height dimension.
            holder.rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) StockManage_addPortfolioV2.this.getResources().getDimension(AppResources.DimenRes.actionPlan_dialog_item_height)));
            holder.radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StockManage_addPortfolioV2.this.selectItem(position);
                }
            });
            return convertView;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * Caches the row's layout, label and radio in the view tag.
         */
        public class ViewHolder {
            RelativeLayout rowLayout;
            TextView label;
            public RadioButton radio;
        }
    }
}
