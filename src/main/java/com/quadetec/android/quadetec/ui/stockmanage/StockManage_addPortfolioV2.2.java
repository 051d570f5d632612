package com.quadetec.android.quadetec.ui.stockmanage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.equationscreener.AlertScreener;
import com.quadetec.android.quadetec.data.portfolio.NumberFormats;
import com.quadetec.android.quadetec.data.portfolio.Position;
import com.quadetec.android.quadetec.data.portfolio.PositionManager;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import com.quadetec.android.quadetec.data.portfolio.Transaction;
import com.quadetec.android.quadetec.data.portfolio.TransactionData;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.CalendarView;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.q98.R;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This form records one trade: buy or sell in long mode, or the two short-mode deal types in short
 * mode. It validates the trade against holdings, cash amount and trade history, stores it, replays
 * the symbol's trades to rebuild its summary, and asks for confirmation before the summary is
 * saved.
 */
public class StockManage_addPortfolioV2 extends ParentActivity {
    private String selectedName;
    private TextView nameText;
    private int year;
    private int month;
    private int day;
    private TextView dateTextView;
    private FontFitTextView priceTextView;
    private EditText dateEdit;
    private EditText countEdit;
    private EditText priceEdit;
    private FontFitTextView totalPaybleContent;
    private String countText;
    private String priceText;
    private int count;
    private MainButton saveButton;
    private double price;
    private int dateCode;
    private FontFitTextView totalAmountView;
    List<Transaction> transactionList;
    /**
     * Prices outside the range from minAllowedPrice to maxAllowedPrice are cleared from the price
     * field.
     */
    private float maxAllowedPrice;
    private float minAllowedPrice;
    private int amountSide;
    private String[] dealTypes;
    private String commodityKey;
    private String enteredName;
    private int choice;
    private MainButton cancelButton;
    private boolean hasCustomPrice;
    private TextView dealTypeText;
    private String[] dealTypesTw;
    private FontFitTextView quantityView;
    private FontFitTextView amountView;
    private FontFitTextView costResultText;
    private StockManage_addPortfolioV2 activity;
    private TextView suggestionText;
    private FontFitTextView feeView;
    private int accountId;
    private int sellCount;
    private int selectionEnd;
    private int maxLength;
    private int minLength;
    PositionManager portfolioInfo;
    TextView headerText;
    protected CalendarView calendarView;
    List<Position> holdings;
    protected String dateText;
    protected boolean dateChanged;
    /**
     * This indexes dealTypes and dealTypesTw; -1 means no action is chosen yet and shows the
     * "please select" text.
     */
    private int typeChoice = 0;
    /**
     * 0 means long and 1 means short. It selects the table type, the deal-type arrays, the labels
     * and which save branch runs.
     */
    int positionMode = 0;
    double totalAmount = 0.0;
    double marketValue = 0.0;
    double unrealizedGain = 0.0;
    double commission = 0.0;
    /**
     * This is the formatted amount for the chosen date, with thousands separators. A buy or short
     * whose cost exceeds it is refused on save.
     */
    private String amountText = "0";
    Map<String, Object> valueMap = new HashMap<>();
    private int pageIndex = 0;
    private boolean hasHolding = false;
    private int ownedShares = 0;
    private int soldShares = 0;
    private double averageCost = 0.0;
    private double sellPriceValue = 0.0;
    private double averageCost2 = 0.0;
    int selectedIndex = -1;

    /**
     * Expected extras: recordmode picks the layout and enables the pickers, CommodityKeyId,
     * buyOrsell (read only in the Pattern Trader product), costType and shortOrlong.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        // getExtras() returns null when the intent carries no extras, so this screen must be
        // started with a bundle.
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
        // When shortOrlong is true the screen uses long mode (positionMode 0); when it is false or
        // absent it uses short mode (1).
        boolean shortOrlong = extras.getBoolean("shortOrlong");
        // Only non-zero pages load watchlist codes: 1 for long, 2 for short.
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
        this.portfolioInfo = new PositionManager(getBaseContext(), "stockmanage_sum", this.positionMode);
        this.holdings = this.portfolioInfo.loadPositions();
        // The details table is opened with the type code for the current mode. It stays open only
        // until the optional seeding below and is closed right after.
        TradeRepository db2 = new TradeRepository(getBaseContext(), "stockmanage_details", (this.positionMode == 0 ? Transaction.PositionType.Long : Transaction.PositionType.Short).toCode());
        if (Quadetec.isPatternTraderTwGame()) {
            TradeRepository inout = new TradeRepository(getBaseContext(), "stockmanage_details", this.positionMode);
            List<Transaction> record = inout.queryTradesOrdered("date ,timestamp asc");
            inout.close();
            List<Transaction> record3 = new ArrayList<>();
            // Only Cash records with a non-zero price count as an existing balance; seeding
            // happens only when there are none.
            for (int i = 0; i < record.size(); i++) {
                if (((Transaction) record.get(i)).getType() == Transaction.TransactionType.Cash && ((Transaction) record.get(i)).getPrice() != 0.0d) {
                    record3.add(record.get(i));
                }
            }
            // seed the game account with its starting cash
            if (record3.size() == 0) {
                this.dateCode = SystemUtils.packDate(2015, 8, 1);
                db2.addTrade(this.dateCode, null, Transaction.TransactionType.Cash, 0, 5000000.0d);
            }
        }
        db2.close();
        // positionMode is only 0 or 1 here, and both deal-type arrays are set from it.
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
        this.quantityView = (FontFitTextView) findViewById(R.id.edit_Shares_Owned);
        this.amountView = (FontFitTextView) findViewById(R.id.edit_remainder_Cash);
        // There are two input styles. In one, date and price are read-only text views; in the
        // other they are edit fields. Visibility 0 is View.VISIBLE and 8 is View.GONE.
        if (PortfolioPerformanceView.removeEnabled || Quadetec.isPatternTraderTwGame()) {
            this.dateTextView = (TextView) findViewById(R.id.edit_enterdate1);
            this.priceTextView = (FontFitTextView) findViewById(R.id.edit_price1);
            this.dateEdit = (EditText) findViewById(R.id.edit_enterdate);
            this.priceEdit = (EditText) findViewById(R.id.edit_price);
            this.dateTextView.setVisibility(0);
            this.priceTextView.setVisibility(0);
            this.dateEdit.setVisibility(8);
            this.priceEdit.setVisibility(8);
        } else {
            this.dateTextView = (TextView) findViewById(R.id.edit_enterdate1);
            this.priceTextView = (FontFitTextView) findViewById(R.id.edit_price1);
            this.dateEdit = (EditText) findViewById(R.id.edit_enterdate);
            this.priceEdit = (EditText) findViewById(R.id.edit_price);
            this.dateTextView.setVisibility(8);
            this.priceTextView.setVisibility(8);
            this.dateEdit.setVisibility(0);
            this.priceEdit.setVisibility(0);
        }
        if (Quadetec.isTradingSystemMode()) {
            this.feeView = (FontFitTextView) findViewById(R.id.ftxv99);
            if (this.positionMode == 0) {
                this.feeView.setText(getResources().getString(R.string.stockmanage_portfolio_management_addPortfolioV2_userGuid));
            } else if (this.positionMode == 1) {
                this.feeView.setText(getResources().getString(R.string.stockmanage_portfolio_management_addPortfolioV2_userGuid_short));
            }
        }
        this.dealTypeText = (TextView) findViewById(R.id.btn_spinner_delaType);
        // On restore, hasCustomPrice becomes true and the saved typeChoice replaces the one from
        // the extras. The label comes from dealTypesTw for Taiwan, China and the
        // simplified-Chinese variants, and from dealTypes for the US.
        if (savedInstanceState != null) {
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
            if (this.typeChoice == -1) {
                this.dealTypeText.setText(getResources().getString(R.string.please_select));
            } else if (Quadetec.isTaiwanMarket() || Quadetec.isChinaMarket() || Quadetec.isPatternTraderUsCn() || Quadetec.isUsSimplifiedCnVariant()) {
                this.dealTypeText.setText(this.dealTypesTw[this.typeChoice]);
            } else if (Quadetec.isUsMarket()) {
                this.dealTypeText.setText(this.dealTypes[this.typeChoice]);
            }
            // The restored date fields must be 1-based months to match packDate.
            this.dateCode = SystemUtils.packDate(this.year, this.month, this.day);
        } else {
            // The US market starts from the shifted local time rather than the device calendar.
            Calendar today = Quadetec.isUsMarket() ? SystemUtils.getLocalTimeShifted() : Calendar.getInstance();
            // Calendar fields: 1 is YEAR, 2 is the zero-based MONTH, hence the increment below,
            // and 5 is DAY_OF_MONTH.
            this.year = today.get(1);
            this.month = today.get(2);
            this.month++;
            this.day = today.get(5);
            this.dateCode = SystemUtils.packDate(this.year, this.month, this.day);
            this.countText = this.countEdit.getText().toString().trim();
            if (PortfolioPerformanceView.removeEnabled || Quadetec.isPatternTraderTwGame()) {
                this.priceText = this.priceTextView.getText().toString().trim();
            } else {
                this.priceText = this.priceEdit.getText().toString().trim();
            }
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
        // Long mode labels the total with the long text for deal type 0; short mode swaps the two
        // labels. amountSide is 1 for long and 2 for short.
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
        // inputType 0 keeps the soft keyboard away, so the editable date can only be set through
        // the calendar dialog.
        if (!PortfolioPerformanceView.removeEnabled) {
            this.dateEdit.setInputType(0);
        }
        // formatDate receives the date as unpadded "y/m/d".
        String formattedDate = formatDate(this.year + "/" + this.month + "/" + this.day);
        if (PortfolioPerformanceView.removeEnabled || Quadetec.isPatternTraderTwGame()) {
            this.dateTextView.setText(formattedDate);
        } else {
            this.dateText = formattedDate;
            this.dateEdit.setText(formattedDate);
        }
        if (!PortfolioPerformanceView.removeEnabled) {
            this.dateEdit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    View calendarView = LayoutInflater.from(StockManage_addPortfolioV2.this).inflate(R.layout.stockmanage_dialog_calendarview, null);
                    StockManage_addPortfolioV2.this.calendarView = (CalendarView) calendarView.findViewById(R.id.calendar);
                    StockManage_addPortfolioV2.this.calendarView.setOnDateChangeListener(StockManage_addPortfolioV2.this.dateSelectListener);
                    // The deprecated Date setters count years from 1900 and months from 0, so the
                    // 1-based month is shifted back.
                    Date date = new Date();
                    date.setYear(StockManage_addPortfolioV2.this.year - 1900);
                    date.setMonth(StockManage_addPortfolioV2.this.month - 1);
                    date.setDate(StockManage_addPortfolioV2.this.day);
                    StockManage_addPortfolioV2.this.calendarView.setDate(date.getTime());
                    new StyledAlertDialogBuilder(StockManage_addPortfolioV2.this).withTitleRes(R.string.stockmanage_portfolio_management_calendarViewDialog_titleMessage).withView(calendarView).withPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // If no date was picked, OK resets the date to today from
                            // Calendar.getInstance(), not the shifted US time used at start-up.
                            if (!StockManage_addPortfolioV2.this.dateChanged) {
                                Calendar todayCal = Calendar.getInstance();
                                StockManage_addPortfolioV2.this.year = todayCal.get(1);
                                StockManage_addPortfolioV2.this.month = todayCal.get(2);
                                StockManage_addPortfolioV2.this.month++;
                                StockManage_addPortfolioV2.this.day = todayCal.get(5);
                                StockManage_addPortfolioV2.this.dateText = StockManage_addPortfolioV2.this.year + "/" + StockManage_addPortfolioV2.this.month + "/" + StockManage_addPortfolioV2.this.day;
                                StockManage_addPortfolioV2.this.dateText = StockManage_addPortfolioV2.this.formatDate(StockManage_addPortfolioV2.this.dateText);
                                // A date with no daily bar shows the no-transaction text in the
                                // field instead of the date.
                                StockManage_addPortfolioV2.this.dateEdit.setText(StockManage_addPortfolioV2.this.hasDailyBar(StockManage_addPortfolioV2.this.dateText) ? StockManage_addPortfolioV2.this.dateText : StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management3_notransaction));
                            } else {
                                StockManage_addPortfolioV2.this.dateEdit.setText(StockManage_addPortfolioV2.this.hasDailyBar(StockManage_addPortfolioV2.this.dateText) ? StockManage_addPortfolioV2.this.dateText : StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management3_notransaction));
                                StockManage_addPortfolioV2.this.dateChanged = false;
                            }
                            StockManage_addPortfolioV2.this.dateCode = SystemUtils.packDate(StockManage_addPortfolioV2.this.year, StockManage_addPortfolioV2.this.month, StockManage_addPortfolioV2.this.day);
                            Calendar todayCal2 = Calendar.getInstance();
                            // todayCode uses the same packing as dateCode, so the two can be
                            // compared as integers.
                            int todayCode = SystemUtils.packDate(todayCal2.get(1), todayCal2.get(2) + 1, todayCal2.get(5));
                            if (StockManage_addPortfolioV2.this.positionMode == 0) {
                                // For past dates the rows LinearLayout55 and LinearLayout57 are
                                // hidden. For today or later their visibility is left as it was.
                                if (StockManage_addPortfolioV2.this.dateCode < todayCode) {
                                    LinearLayout layoutCost = (LinearLayout) StockManage_addPortfolioV2.this.findViewById(R.id.LinearLayout55);
                                    LinearLayout temp = (LinearLayout) StockManage_addPortfolioV2.this.findViewById(R.id.LinearLayout57);
                                    layoutCost.setVisibility(8);
                                    temp.setVisibility(8);
                                } else {
                                    LinearLayout layoutCost2 = (LinearLayout) StockManage_addPortfolioV2.this.findViewById(R.id.LinearLayout55);
                                    LinearLayout temp2 = (LinearLayout) StockManage_addPortfolioV2.this.findViewById(R.id.LinearLayout57);
                                }
                            } else if (StockManage_addPortfolioV2.this.positionMode == 1) {
                                if (StockManage_addPortfolioV2.this.dateCode < todayCode) {
                                    LinearLayout layoutCost3 = (LinearLayout) StockManage_addPortfolioV2.this.findViewById(R.id.LinearLayout55);
                                    LinearLayout temp3 = (LinearLayout) StockManage_addPortfolioV2.this.findViewById(R.id.LinearLayout57);
                                    layoutCost3.setVisibility(8);
                                    temp3.setVisibility(8);
                                } else {
                                    LinearLayout layoutCost4 = (LinearLayout) StockManage_addPortfolioV2.this.findViewById(R.id.LinearLayout55);
                                    LinearLayout temp4 = (LinearLayout) StockManage_addPortfolioV2.this.findViewById(R.id.LinearLayout57);
                                }
                            }
                            StockManage_addPortfolioV2.this.updatePriceHint(StockManage_addPortfolioV2.this.dateText, todayCal2);
                            // The amount for the new date is fetched again and shown with a "$"
                            // prefix; the save step compares costs with this text.
                            StockManage_addPortfolioV2.this.amountText = StockManage_addPortfolioV2.this.formatPortfolioValue(StockManage_addPortfolioV2.this.getBaseContext(), StockManage_addPortfolioV2.this.dateCode, "stockmanage_details", StockManage_addPortfolioV2.this.positionMode);
                            StockManage_addPortfolioV2.this.amountView.setText("$" + StockManage_addPortfolioV2.this.amountText);
                        }
                    }).withNegativeButton(R.string.cancal_btn, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel clears dateChanged, so the next OK without a pick resets the
                            // date to today.
                            StockManage_addPortfolioV2.this.dateChanged = false;
                        }
                    }).showDialog();
                }
            });
        }
        this.countEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Gravity 5 is Gravity.RIGHT while the field holds text; 17 is Gravity.CENTER for
                // the empty hint.
                if (s.length() > 0) {
                    StockManage_addPortfolioV2.this.countEdit.setGravity(5);
                } else {
                    StockManage_addPortfolioV2.this.countEdit.setGravity(17);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                StockManage_addPortfolioV2.this.sellCount = start;
                StockManage_addPortfolioV2.this.maxLength = s.length();
            }

            public void afterTextChanged(Editable s) {
                int keyDel;
                // The listener is detached while it updates the amount and moves the cursor, so
                // that its own edits cannot re-enter it. It is attached again at the end.
                StockManage_addPortfolioV2.this.countEdit.removeTextChangedListener(this);
                StockManage_addPortfolioV2.this.updateAmount();
                // Cursor rule: after the text grows, the cursor goes just past the insertion point
                // (start + 1, or start if that would pass the end). If the text shrank below start
                // it goes to 0; otherwise it stays at start. Example: typing 5 at index 1 of "123"
                // gives "1523" with the cursor at 2. An empty field is left alone.
                if (StockManage_addPortfolioV2.this.countEdit.getText().length() > 0) {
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
            this.priceEdit.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    StockManage_addPortfolioV2.this.selectionEnd = start;
                    StockManage_addPortfolioV2.this.minLength = s.length();
                }

                public void afterTextChanged(Editable s) {
                    StockManage_addPortfolioV2.this.priceEdit.removeTextChangedListener(this);
                    // The amount is not recomputed while the field holds the no-transaction
                    // placeholder text.
                    if (!StockManage_addPortfolioV2.this.priceEdit.getText().toString().trim().equals(StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management3_notransaction_price))) {
                        StockManage_addPortfolioV2.this.updateAmount();
                    }
                    int keyDel = 0;
                    // This is the same cursor rule as the count field, using the start and old
                    // length captured in beforeTextChanged.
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
                    // 66 is KeyEvent.KEYCODE_ENTER. The handler always returns false, so the key
                    // still gets its normal handling.
                    if (keyCode == 66) {
                        String priceText = StockManage_addPortfolioV2.this.priceEdit.getText().toString().trim();
                        // The pattern matches text that starts with 0 and holds only digits,
                        // optionally followed by a dot and zeros. "0", "0.00" and "012" match;
                        // "0.5" and "5" do not. Matching, empty or placeholder text clears the
                        // suggestion instead of being parsed.
                        if (priceText.matches("^[0]{1}[0-9]*\\.?[0]*$") || priceText.length() < 1 || priceText.equals(StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management3_notransaction_price))) {
                            StockManage_addPortfolioV2.this.costResultText.setText("");
                            return false;
                        }
                        float price = Float.valueOf(priceText).floatValue();
                        // A price inside [minAllowedPrice, maxAllowedPrice] refreshes the
                        // suggested share count. A price outside it is cleared, and the
                        // placeholder hint is shown only in the trend product.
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
                    // When the field loses focus, the same range check runs as for Enter; here the
                    // hint is set in every product.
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
        this.cancelButton = (MainButton) findViewById(R.id.button4);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StockManage_addPortfolioV2.this.finish();
            }
        });
        this.saveButton = (MainButton) findViewById(R.id.button3);
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int pricelength;
                StockManage_addPortfolioV2.this.enteredName = StockManage_addPortfolioV2.this.nameText.getText().toString().trim();
                if (StockManage_addPortfolioV2.this.enteredName.length() < 1) {
                    NumberFormats.showAlertDialog(StockManage_addPortfolioV2.this, StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_add_to_portfolio), StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_AlertDialog_Message14));
                    return;
                }
                if (PortfolioPerformanceView.removeEnabled || Quadetec.isPatternTraderTwGame()) {
                    StockManage_addPortfolioV2.this.priceText = StockManage_addPortfolioV2.this.priceTextView.getText().toString().trim();
                } else {
                    StockManage_addPortfolioV2.this.priceText = StockManage_addPortfolioV2.this.priceEdit.getText().toString().trim();
                }
                // Outside trading hours the entered price must lie in range, and the share
                // suggestion is refreshed before saving. An empty or zero-like price ends the save
                // there without an alert. During trading hours this block is skipped.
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
                    StockManage_addPortfolioV2.this.costResultText.setText(StockManage_addPortfolioV2.this.calcSuggestedShares(StockManage_addPortfolioV2.this.activity, StockManage_addPortfolioV2.this.accountId, StockManage_addPortfolioV2.this.positionMode, StockManage_addPortfolioV2.this.commodityKey, price));
                }
                if (PortfolioPerformanceView.removeEnabled || Quadetec.isPatternTraderTwGame()) {
                    pricelength = StockManage_addPortfolioV2.this.priceTextView.length();
                } else {
                    pricelength = StockManage_addPortfolioV2.this.priceEdit.length();
                }
                // Count and price must both be non-empty; otherwise the alerts after this block
                // report what is missing.
                if (StockManage_addPortfolioV2.this.countEdit.length() >= 1 && pricelength >= 1) {
                    StockManage_addPortfolioV2.this.countText = StockManage_addPortfolioV2.this.countEdit.getText().toString();
                    StockManage_addPortfolioV2.this.count = Integer.valueOf(StockManage_addPortfolioV2.this.countText).intValue();
                    // A count of zero is refused before any date or price checks.
                    if (StockManage_addPortfolioV2.this.count == 0) {
                        NumberFormats.showAlertDialog(StockManage_addPortfolioV2.this, StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_add_to_portfolio), StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_AlertDialog_Message4));
                        return;
                    }
                    // The date code is rebuilt from the current year, month and day so the save
                    // uses the date the dialog last set.
                    StockManage_addPortfolioV2.this.dateCode = SystemUtils.packDate(StockManage_addPortfolioV2.this.year, StockManage_addPortfolioV2.this.month, StockManage_addPortfolioV2.this.day);
                    // Saving requires a daily bar on the chosen date, the same test that shows the
                    // no-transaction text in the date field.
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
                    // The price is rounded through NumberFormats.formatDecimal and parsed again,
                    // so the stored price matches its formatted form. A value that formats to zero
                    // is refused like a zero entry.
                    if (StockManage_addPortfolioV2.this.priceText.length() > 0) {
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
                    if (StockManage_addPortfolioV2.this.positionMode == 0) {
                        double addPayCommission;
                        if (Quadetec.isTaiwanMarket()) {
                            // Cost is count × price, scaled by 1000 on the Taiwan market. Example:
                            // 2 at 50.0 gives 100000 there and 100 elsewhere.
                            addPayCommission = ((double) StockManage_addPortfolioV2.this.count) * StockManage_addPortfolioV2.this.price * 1000.0d;
                        } else {
                            addPayCommission = ((double) StockManage_addPortfolioV2.this.count) * StockManage_addPortfolioV2.this.price;
                        }
                        String[] dealItems = StockManage_addPortfolioV2.this.getResources().getStringArray(R.array.deal_type_long);
                        int holdingSize = StockManage_addPortfolioV2.this.holdings.size();
                        StockManage_addPortfolioV2.this.hasHolding = false;
                        int available = 0;
                        // The last holding whose symbol equals commodityKey wins; with no such
                        // holding the available volume stays 0.
                        if (holdingSize > 0) {
                            for (int i = 0; i < holdingSize; i++) {
                                Position clientPosition = StockManage_addPortfolioV2.this.holdings.get(i);
                                if (clientPosition.getSymbol().equals(StockManage_addPortfolioV2.this.commodityKey)) {
                                    StockManage_addPortfolioV2.this.hasHolding = true;
                                    available = clientPosition.getUnrealizedVolume();
                                }
                            }
                        }
                        // typeChoice -1 means no action was chosen. It must be caught before
                        // dealTypes is indexed, because -1 would throw
                        // ArrayIndexOutOfBoundsException.
                        if (StockManage_addPortfolioV2.this.typeChoice == -1) {
                            NumberFormats.showAlertDialog(StockManage_addPortfolioV2.this, StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_add_to_portfolio), StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_AlertDialog_choose_action));
                            return;
                        }
                        // A sale larger than the holding's unrealized volume is refused.
                        if (StockManage_addPortfolioV2.this.dealTypes[StockManage_addPortfolioV2.this.typeChoice].equals(dealItems[1]) && available < StockManage_addPortfolioV2.this.count) {
                            NumberFormats.showAlertDialog(StockManage_addPortfolioV2.this, StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_add_to_portfolio), StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_AlertDialog_Message2));
                            return;
                        }
                        // amountText carries thousands separators, which are stripped before it is
                        // parsed.
                        String userSetshares = StockManage_addPortfolioV2.this.amountText.replace(",", "");
                        // A buy whose cost exceeds the amount for the chosen date shows the date
                        // and a warning. In the Taiwan game the neutral button only closes the
                        // dialog; otherwise it opens StockManage_add_or_reduce_itemV2 with add=0
                        // and the chosen date.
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
                        if (StockManage_addPortfolioV2.this.dealTypes[StockManage_addPortfolioV2.this.typeChoice].equals(dealItems[0])) {
                            // When findInvalidTrade returns a trade, the save stops with a
                            // warning. Outside the Taiwan game, the neutral button opens the
                            // add/reduce screen on that trade's date.
                            TransactionData data = (TransactionData) StockManage_addPortfolioV2.this.findInvalidTrade(StockManage_addPortfolioV2.this.activity, StockManage_addPortfolioV2.this.dateCode, "stockmanage_details", StockManage_addPortfolioV2.this.positionMode, StockManage_addPortfolioV2.this.count, StockManage_addPortfolioV2.this.price, StockManage_addPortfolioV2.this.commodityKey);
                            if (data != null) {
                                int buyTime = data.getDate();
                                // packed date: years since 1960, then 4 bits month, 5 bits day
                                final int buyYear = (buyTime >> 9) + 1960;
                                final int buyMonth = (buyTime >> 5) & 15;
                                final int buyDate = buyTime & 31;
                                PriceFormatter.formatPackedDate(buyTime);
                                String buyCode = data.getSymbol();
                                CommodityRepository buyInfo = CommodityRepository.StockInfoFactory.forCode(buyCode);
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
                        TradeRepository transdb = StockManage_addPortfolioV2.this.getTradeRepository();
                        // Trades for this symbol are read in date, then insertion-time order. They
                        // are replayed to check that a back-dated sale never takes the running
                        // holding below zero.
                        List<Transaction> record = transdb.queryTradesWhereOrdered("symbol=? ", new String[]{StockManage_addPortfolioV2.this.commodityKey}, "date asc,timestamp asc");
                        int recordSize = record.size();
                        int result = 0;
                        if (StockManage_addPortfolioV2.this.dealTypes[StockManage_addPortfolioV2.this.typeChoice].equals(dealItems[1])) {
                            boolean isFuture = false;
                            for (int i5 = 0; i5 < recordSize; i5++) {
                                String recType = record.get(i5).getType().toString();
                                int recVolume = record.get(i5).getVolume();
                                int recDate = record.get(i5).getDate();
                                record.get(i5).getTimestamp();
                                // At the first trade dated after the new sale, the sale's count is
                                // applied and the walk stops, so trades after that point are not
                                // replayed. Example: Buy 100, then a trade dated after a new Sell
                                // of 150, gives 100 - 150 = -50, which is rejected.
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
                                // Types are compared through toString() against these literals, so
                                // the enum's string form must match them.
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
                        // If no stored trade is dated after the new sale, the loop never subtracts
                        // it. This check then sees only the replayed history; the sale count
                        // itself was compared with the holding's unrealized volume earlier.
                        if (StockManage_addPortfolioV2.this.dealTypes[StockManage_addPortfolioV2.this.typeChoice].equals(dealItems[1]) && result < 0) {
                            NumberFormats.showAlertDialog(StockManage_addPortfolioV2.this, StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_add_to_portfolio), StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_AlertDialog_Message2));
                            transdb.close();
                            return;
                        }
                        // dealTypes entries must equal TransactionType constant names exactly,
                        // because Enum.valueOf throws IllegalArgumentException otherwise. The
                        // localized dealTypesTw array is only used for display here.
                        transdb.addTrade(StockManage_addPortfolioV2.this.dateCode, StockManage_addPortfolioV2.this.commodityKey, Transaction.TransactionType.valueOf(StockManage_addPortfolioV2.this.dealTypes[StockManage_addPortfolioV2.this.typeChoice]), StockManage_addPortfolioV2.this.count, StockManage_addPortfolioV2.this.price);
                        List<Transaction> record2 = transdb.queryTradesWhere("symbol=?", new String[]{StockManage_addPortfolioV2.this.commodityKey});
                        // Each save that leaves 30 or more records for the symbol removes one: the
                        // first record returned by this unordered query. A symbol that had 29
                        // records therefore stays at 29.
                        if (record2.size() >= 30) {
                            transdb.removeTrade(record2.get(0).getTimestamp());
                        }
                        // The list is re-read after the insert and trim so that the summary replay
                        // below includes the new trade.
                        List<Transaction> tmpRecord = transdb.queryTradesWhereOrdered("symbol=?", new String[]{StockManage_addPortfolioV2.this.commodityKey}, "date asc,timestamp asc");
                        transdb.close();
                        List<Transaction> matchBuyRecord = new ArrayList<>();
                        new ArrayList<>();
                        int num = tmpRecord.size();
                        Boolean.valueOf(false);
                        if (num > 0) {
                            boolean firstBuy = true;
                            double sellPirceSum = 0.0d;
                            for (int ii = 0; ii < num; ii++) {
                                // This walks every stored trade for the symbol in date, then
                                // timestamp order, including the trade just added.
                                Transaction data2 = tmpRecord.get(ii);
                                int count2 = data2.getVolume();
                                double price1 = data2.getPrice();
                                data2.getDate();
                                Transaction.TransactionType type = data2.getType();
                                data2.getTimestamp();
                                switch (type) {
                                    case Buy: {
                                        matchBuyRecord.add(data2);
                                        // The first buy sets shares and cost directly, replacing
                                        // whatever the fields held before the replay.
                                        if (firstBuy) {
                                            StockManage_addPortfolioV2.this.ownedShares = count2;
                                            StockManage_addPortfolioV2.this.averageCost = price1;
                                            firstBuy = false;
                                            break;
                                        }
                                        int oldShares = StockManage_addPortfolioV2.this.ownedShares;
                                        StockManage_addPortfolioV2.this.ownedShares = StockManage_addPortfolioV2.this.ownedShares + count2;
                                        // Volume-weighted average across buys. Example: 100 at 10
                                        // then 50 at 16 gives (1000 + 800) / 150 = 12.
                                        StockManage_addPortfolioV2.this.averageCost = ((((double) oldShares) * StockManage_addPortfolioV2.this.averageCost) + (((double) count2) * price1)) / ((double) StockManage_addPortfolioV2.this.ownedShares);
                                        break;
                                    }
                                    case Sell: {
                                        // Held shares are clamped at zero rather than going
                                        // negative.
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
                                        int perSellVolume = StockManage_addPortfolioV2.this.soldShares;
                                        StockManage_addPortfolioV2.this.soldShares = StockManage_addPortfolioV2.this.soldShares + count2;
                                        if (matchBuyRecord.size() > 0 && matchBuyRecord.size() > 0) {
                                            // Entries are cast to TransactionData, so the list
                                            // must hold that type. The remaining open volume of a
                                            // matched buy is tracked with setVolume on the list
                                            // entry.
                                            TransactionData matchBuyData = (TransactionData) matchBuyRecord.get(0);
                                            int matchBuyVolume = matchBuyData.getVolume();
                                            double matchBuyPrice = matchBuyData.getPrice();
                                            if (matchBuyVolume >= count2) {
                                                int matBuyRb = matchBuyVolume - count2;
                                                if (matBuyRb == 0) {
                                                    matchBuyRecord.remove(0);
                                                } else {
                                                    matchBuyData.setVolume(matBuyRb);
                                                    matchBuyRecord.remove(0);
                                                    matchBuyRecord.add(0, matchBuyData);
                                                }
                                                // Running average of the buy prices matched to sells
                                                // so far, weighted by volume. Example: a first sell
                                                // of 40 matched at 16 gives 16; a later sell of 60
                                                // matched at 10 gives (60×10 + 16×40) / 100 = 12.4.
                                                StockManage_addPortfolioV2.this.sellPriceValue = ((((double) count2) * matchBuyPrice) + (StockManage_addPortfolioV2.this.sellPriceValue * ((double) perSellVolume))) / ((double) (count2 + perSellVolume));
                                                double q7 = 0.0d;
                                                int q6 = 0;
                                                // Average cost is rebuilt from the buys still open,
                                                // so it reflects only unmatched shares. When nothing
                                                // is left open it keeps its previous value.
                                                for (int u9 = 0; u9 < matchBuyRecord.size(); u9++) {
                                                    Transaction restBuyData = matchBuyRecord.get(u9);
                                                    int restVolume = restBuyData.getVolume();
                                                    double restPrice = restBuyData.getPrice();
                                                    q7 += ((double) restVolume) * restPrice;
                                                    q6 += restVolume;
                                                }
                                                if (q6 != 0) {
                                                    StockManage_addPortfolioV2.this.averageCost = q7 / ((double) q6);
                                                }
                                            } else {
                                                // The top buy cannot fill this sell, so it is used
                                                // up whole and the remaining count1 shares come from
                                                // the next open buys in sorted order. Example: open
                                                // buys 50@16 and 100@10, sell 120: 50 come from the
                                                // first, 70 from the second, and 30@10 stays open.
                                                int count1 = count2 - matchBuyVolume;
                                                matchBuyRecord.remove(0);
                                                double sellPriceSum = 0.0d;
                                                if (matchBuyRecord.size() > 0) {
                                                    int q62 = 0;
                                                    while (matchBuyRecord.size() > 0) {
                                                        TransactionData matchBuyData2 = (TransactionData) matchBuyRecord.get(0);
                                                        int matchBuyVolume2 = matchBuyData2.getVolume();
                                                        double matchBuyPrice2 = matchBuyData2.getPrice();
                                                        q62 += matchBuyVolume2;
                                                        // q62 is cumulative across iterations, so q62 -
                                                        // count1 is what stays open on the buy that
                                                        // completes the match. The part used from that buy
                                                        // is its volume minus that leftover. Example:
                                                        // remaining 70 against 30@12 then 80@10 uses all 30,
                                                        // then 40 of the 80, leaving 40@10.
                                                        if (q62 >= count1) {
                                                            int matBuyRb2 = q62 - count1;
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
                                                // With the 50@16, 100@10, sell 120 example and no
                                                // earlier sells this gives (50×16 + 70×10) / 120 =
                                                // 12.5.
                                                StockManage_addPortfolioV2.this.sellPriceValue = ((((double) matchBuyVolume) * matchBuyPrice) + sellPriceSum + (StockManage_addPortfolioV2.this.sellPriceValue * ((double) perSellVolume))) / ((double) (count2 + perSellVolume));
                                                double q72 = 0.0d;
                                                int q63 = 0;
                                                for (int u10 = 0; u10 < matchBuyRecord.size(); u10++) {
                                                    Transaction restBuyData = matchBuyRecord.get(u10);
                                                    int restVolume = restBuyData.getVolume();
                                                    double restPrice = restBuyData.getPrice();
                                                    q72 += ((double) restVolume) * restPrice;
                                                    q63 += restVolume;
                                                }
                                                if (q63 != 0) {
                                                    StockManage_addPortfolioV2.this.averageCost = q72 / ((double) q63);
                                                }
                                            }
                                        }
                                        // This sums the sell prices themselves, unlike
                                        // sellPriceValue, which holds the matched buy prices.
                                        // averageCost2 below is their volume-weighted average.
                                        sellPirceSum += ((double) count2) * price1;
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                            // With no sells, averageCost2 is set to 0 so nothing is divided by
                            // zero.
                            if (StockManage_addPortfolioV2.this.soldShares == 0) {
                                StockManage_addPortfolioV2.this.averageCost2 = 0.0d;
                            } else {
                                StockManage_addPortfolioV2.this.averageCost2 = sellPirceSum / ((double) StockManage_addPortfolioV2.this.soldShares);
                            }
                        }
                        String result2 = NumberFormats.formatGroupedInteger(addPayCommission);
                        CommodityRepository comoInfo = CommodityRepository.StockInfoFactory.forCode(StockManage_addPortfolioV2.this.commodityKey);
                        // Case 0 is the first deal type, the one compared with dealItems[0] above;
                        // case 1 is the second.
                        switch (StockManage_addPortfolioV2.this.typeChoice) {
                            case 0: {
                                // The plural message text is used when count is above 1.
                                int message_Buy = StockManage_addPortfolioV2.this.count > 1 ? R.string.stockmanage_portfolio_management_AlertDialog_Message22 : R.string.stockmanage_portfolio_management_AlertDialog_Message20;
                                String avaibleValue = StockManage_addPortfolioV2.this.costResultText.getText().toString();
                                // costResultText holds the suggested share count when it is
                                // numeric. Only a numeric suggestion below count triggers the tip;
                                // empty or text values fall through to the normal confirmation.
                                int suggested = StockManage_addPortfolioV2.this.isNumeric(avaibleValue) ? Integer.valueOf(avaibleValue).intValue() : 0;
                                if (StockManage_addPortfolioV2.this.count > suggested && StockManage_addPortfolioV2.this.isNumeric(avaibleValue)) {
                                    // In the tip dialog the negative button opens the calculator,
                                    // and the positive button saves anyway.
                                    new StyledAlertDialogBuilder(StockManage_addPortfolioV2.this, R.style.BaseDialogTheme).withTitle((CharSequence) StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_add_to_portfolio)).withMessage(StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_tip_buy)).withNegativeButton(R.string.stockmanage_portfolio_management_button_cal, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            StockManage_addPortfolioV2.this.showCalculator();
                                        }
                                    }).withPositiveButton(R.string.stockmanage_portfolio_management_button_save, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Every save path runs the same steps: summary, action
                                            // list, result bundle with CommodityKeyId, result code
                                            // 0, then finish.
                                            StockManage_addPortfolioV2.this.saveSummary(StockManage_addPortfolioV2.this.portfolioInfo, StockManage_addPortfolioV2.this.commodityKey, StockManage_addPortfolioV2.this.ownedShares, StockManage_addPortfolioV2.this.averageCost, StockManage_addPortfolioV2.this.soldShares, StockManage_addPortfolioV2.this.sellPriceValue, StockManage_addPortfolioV2.this.averageCost2);
                                            StockManage_addPortfolioV2.this.addToActionList(StockManage_addPortfolioV2.this.getSharesFor(StockManage_addPortfolioV2.this.commodityKey), StockManage_addPortfolioV2.this.commodityKey);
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
                                CommodityRepository comoInfos = CommodityRepository.StockInfoFactory.forCode(StockManage_addPortfolioV2.this.commodityKey);
                                // This dialog is not cancelable, and comoInfos must be non-null
                                // because its name or exchange is read directly. The trade is
                                // already stored by this point. Save writes the recomputed
                                // summary, updates the action list and finishes with the commodity
                                // key in the result; the negative button only opens the
                                // calculator.
                                new StyledAlertDialogBuilder(StockManage_addPortfolioV2.this, R.style.BaseDialogTheme).withCancelable(false).withTitle(StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_add_to_portfolio)).withMessage(String.format(StockManage_addPortfolioV2.this.getText(message_Buy).toString(), Integer.valueOf(StockManage_addPortfolioV2.this.count), Quadetec.isUsMarket() ? comoInfos.getExchange() : comoInfos.getName(), PriceFormatter.formatPrice(comoInfo, StockManage_addPortfolioV2.this.price), result2)).withPositiveButton(R.string.stockmanage_portfolio_management_button_save, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        StockManage_addPortfolioV2.this.saveSummary(StockManage_addPortfolioV2.this.portfolioInfo, StockManage_addPortfolioV2.this.commodityKey, StockManage_addPortfolioV2.this.ownedShares, StockManage_addPortfolioV2.this.averageCost, StockManage_addPortfolioV2.this.soldShares, StockManage_addPortfolioV2.this.sellPriceValue, StockManage_addPortfolioV2.this.averageCost2);
                                        StockManage_addPortfolioV2.this.addToActionList(StockManage_addPortfolioV2.this.getSharesFor(StockManage_addPortfolioV2.this.commodityKey), StockManage_addPortfolioV2.this.commodityKey);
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
                                int message_Sell = StockManage_addPortfolioV2.this.count > 1 ? R.string.stockmanage_portfolio_management_AlertDialog_Message23 : R.string.stockmanage_portfolio_management_AlertDialog_Message21;
                                CommodityRepository comoInfos2 = CommodityRepository.StockInfoFactory.forCode(StockManage_addPortfolioV2.this.commodityKey);
                                new StyledAlertDialogBuilder(StockManage_addPortfolioV2.this, R.style.BaseDialogTheme).withCancelable(false).withMessage(String.format(StockManage_addPortfolioV2.this.getText(message_Sell).toString(), Integer.valueOf(StockManage_addPortfolioV2.this.count), Quadetec.isUsMarket() ? comoInfos2.getExchange() : comoInfos2.getName(), PriceFormatter.formatPrice(comoInfo, StockManage_addPortfolioV2.this.price), result2)).withPositiveButton(R.string.stockmanage_portfolio_management_button_save, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        StockManage_addPortfolioV2.this.saveSummary(StockManage_addPortfolioV2.this.portfolioInfo, StockManage_addPortfolioV2.this.commodityKey, StockManage_addPortfolioV2.this.ownedShares, StockManage_addPortfolioV2.this.averageCost, StockManage_addPortfolioV2.this.soldShares, StockManage_addPortfolioV2.this.sellPriceValue, StockManage_addPortfolioV2.this.averageCost2);
                                        StockManage_addPortfolioV2.this.addToActionList(StockManage_addPortfolioV2.this.getSharesFor(StockManage_addPortfolioV2.this.commodityKey), StockManage_addPortfolioV2.this.commodityKey);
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
                            // Short-mode cost is count × price, scaled by 1000 on Taiwan and by
                            // 100 on China. Example: 3 at 20.0 gives 60000 on Taiwan, 6000 on
                            // China and 60 elsewhere.
                            addPayCommission2 = ((double) StockManage_addPortfolioV2.this.count) * StockManage_addPortfolioV2.this.price * 1000.0d;
                        } else if (Quadetec.isChinaMarket()) {
                            addPayCommission2 = ((double) StockManage_addPortfolioV2.this.count) * StockManage_addPortfolioV2.this.price * 100.0d;
                        } else {
                            addPayCommission2 = ((double) StockManage_addPortfolioV2.this.count) * StockManage_addPortfolioV2.this.price;
                        }
                        String[] dealItems3 = StockManage_addPortfolioV2.this.getResources().getStringArray(R.array.deal_type_short);
                        String userSetshares = StockManage_addPortfolioV2.this.amountText.replace(",", "");
                        // Opening a short whose cost exceeds the amount for the date shows the
                        // warning. Outside the Taiwan game the neutral button opens the add/reduce
                        // screen with add=1 and the chosen date.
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
                        // In short mode the findInvalidTrade check runs before the holdings check,
                        // the reverse of the long-mode order.
                        if (StockManage_addPortfolioV2.this.dealTypes[StockManage_addPortfolioV2.this.typeChoice].equals(dealItems3[0])) {
                            TransactionData findInvalidTrade2 = (TransactionData) StockManage_addPortfolioV2.this.findInvalidTrade(StockManage_addPortfolioV2.this.activity, StockManage_addPortfolioV2.this.dateCode, "stockmanage_details", StockManage_addPortfolioV2.this.positionMode, StockManage_addPortfolioV2.this.count, StockManage_addPortfolioV2.this.price, StockManage_addPortfolioV2.this.commodityKey);
                            if (findInvalidTrade2 != null) {
                                int buyTime3 = findInvalidTrade2.getDate();
                                // This uses the same packing as above: the year offset from 1960
                                // sits above bit 9, bits 5 to 8 hold the month, and bits 0 to 4
                                // hold the day.
                                final int buyYear6 = (buyTime3 >> 9) + 1960;
                                final int buyMonth6 = (buyTime3 >> 5) & 15;
                                final int buyDate5 = buyTime3 & 31;
                                PriceFormatter.formatPackedDate(buyTime3);
                                String buyCode3 = findInvalidTrade2.getSymbol();
                                CommodityRepository buyInfo3 = CommodityRepository.StockInfoFactory.forCode(buyCode3);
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
                                            bundle.putInt("add", 0);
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
                        int size = StockManage_addPortfolioV2.this.holdings.size();
                        int available3 = 0;
                        if (size > 0) {
                            StockManage_addPortfolioV2.this.hasHolding = false;
                            for (int i24 = 0; i24 < size; i24++) {
                                Position clientPosition3 = StockManage_addPortfolioV2.this.holdings.get(i24);
                                if (clientPosition3.getSymbol().equals(StockManage_addPortfolioV2.this.commodityKey)) {
                                    StockManage_addPortfolioV2.this.hasHolding = true;
                                    available3 = clientPosition3.getUnrealizedVolume();
                                }
                            }
                        }
                        // A cover larger than the open short volume is refused.
                        if (StockManage_addPortfolioV2.this.dealTypes[StockManage_addPortfolioV2.this.typeChoice].equals(dealItems3[1]) && available3 < StockManage_addPortfolioV2.this.count) {
                            NumberFormats.showAlertDialog(StockManage_addPortfolioV2.this, StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_add_to_portfolio), StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_AlertDialog_Message2));
                            return;
                        }
                        TradeRepository transdb3 = StockManage_addPortfolioV2.this.getTradeRepository();
                        List<Transaction> record6 = transdb3.queryTradesWhereOrdered("symbol=? ", new String[]{StockManage_addPortfolioV2.this.commodityKey}, "date asc,timestamp asc");
                        int recordSize3 = record6.size();
                        int result5 = 0;
                        if (StockManage_addPortfolioV2.this.dealTypes[StockManage_addPortfolioV2.this.typeChoice].equals(dealItems3[1])) {
                            boolean isFuture3 = false;
                            for (int i25 = 0; i25 < recordSize3; i25++) {
                                String recType4 = record6.get(i25).getType().toString();
                                int recVolume4 = record6.get(i25).getVolume();
                                int recDate5 = record6.get(i25).getDate();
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
                                // Short adds to and Cover subtracts from the running open-short
                                // count; a negative value at any step rejects the cover.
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
                        // As in long mode, the dealTypes text must be a TransactionType constant
                        // name.
                        transdb3.addTrade(StockManage_addPortfolioV2.this.dateCode, StockManage_addPortfolioV2.this.commodityKey, Transaction.TransactionType.valueOf(StockManage_addPortfolioV2.this.dealTypes[StockManage_addPortfolioV2.this.typeChoice]), StockManage_addPortfolioV2.this.count, StockManage_addPortfolioV2.this.price);
                        List<Transaction> record7 = transdb3.queryTradesWhere("symbol=?", new String[]{StockManage_addPortfolioV2.this.commodityKey});
                        // This is the same one-record trim as in long mode.
                        if (record7.size() >= 30) {
                            transdb3.removeTrade(record7.get(0).getTimestamp());
                        }
                        List<Transaction> tmpRecord3 = transdb3.queryTradesWhereOrdered("symbol=?", new String[]{StockManage_addPortfolioV2.this.commodityKey}, "date asc,timestamp asc");
                        transdb3.close();
                        List<Transaction> matchShortRecord = new ArrayList<>();
                        new ArrayList<>();
                        int num3 = tmpRecord3.size();
                        // The summary fields are zeroed so the short replay starts from nothing
                        // for this symbol.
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
                                        // This is the same volume-weighted average as in long
                                        // mode, applied to short entries.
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
                                                // This is the running volume-weighted average of the
                                                // short prices matched to covers.
                                                StockManage_addPortfolioV2.this.sellPriceValue = ((((double) recVolume5) * matchBuyPrice5) + (StockManage_addPortfolioV2.this.sellPriceValue * ((double) perSellVolume4))) / ((double) (perSellVolume4 + recVolume5));
                                                int q13 = 0;
                                                double q5 = 0.0d;
                                                for (int u7 = 0; u7 < matchShortRecord.size(); u7++) {
                                                    Transaction restBuyData4 = matchShortRecord.get(u7);
                                                    int restVolume = restBuyData4.getVolume();
                                                    double restPrice = restBuyData4.getPrice();
                                                    q5 += ((double) restVolume) * restPrice;
                                                    q13 += restVolume;
                                                }
                                                if (q13 != 0) {
                                                    StockManage_addPortfolioV2.this.averageCost = q5 / ((double) q13);
                                                }
                                            } else {
                                                // The lowest-priced short cannot fill this cover, so
                                                // it is consumed whole and the rest comes from the
                                                // next shorts in ascending price order. This is the
                                                // same cumulative scheme as the long-mode sell
                                                // matching.
                                                int ooB2 = recVolume5 - matchBuyVolume5;
                                                matchShortRecord.remove(0);
                                                double coveredAmount = 0.0d;
                                                if (matchShortRecord.size() > 0) {
                                                    int q14 = 0;
                                                    while (matchShortRecord.size() > 0) {
                                                        TransactionData matchBuyData7 = (TransactionData) matchShortRecord.get(0);
                                                        int matchBuyVolume6 = matchBuyData7.getVolume();
                                                        double matchBuyPrice6 = matchBuyData7.getPrice();
                                                        q14 += matchBuyVolume6;
                                                        if (q14 >= ooB2) {
                                                            int matBuyRb6 = q14 - ooB2;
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
                                                int q13 = 0;
                                                double q5 = 0.0d;
                                                for (int u8 = 0; u8 < matchShortRecord.size(); u8++) {
                                                    Transaction restBuyData5 = matchShortRecord.get(u8);
                                                    int restVolume = restBuyData5.getVolume();
                                                    double restPrice = restBuyData5.getPrice();
                                                    q5 += ((double) restVolume) * restPrice;
                                                    q13 += restVolume;
                                                }
                                                if (q13 != 0) {
                                                    StockManage_addPortfolioV2.this.averageCost = q5 / ((double) q13);
                                                }
                                            }
                                        }
                                        // The raw cover prices are summed here; averageCost2 below
                                        // is their volume-weighted average.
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
                        CommodityRepository comoInfo3 = CommodityRepository.StockInfoFactory.forCode(StockManage_addPortfolioV2.this.commodityKey);
                        switch (StockManage_addPortfolioV2.this.typeChoice) {
                            case 0: {
                                // In short mode the message pairs are swapped relative to long
                                // mode: case 0 uses Message23/21 and case 1 uses Message22/20.
                                int message_Buy3 = StockManage_addPortfolioV2.this.count > 1 ? R.string.stockmanage_portfolio_management_AlertDialog_Message23 : R.string.stockmanage_portfolio_management_AlertDialog_Message21;
                                String avaibleValue3 = StockManage_addPortfolioV2.this.costResultText.getText().toString();
                                int suggested3 = StockManage_addPortfolioV2.this.isNumeric(avaibleValue3) ? Integer.valueOf(avaibleValue3).intValue() : 0;
                                if (StockManage_addPortfolioV2.this.count > suggested3 && StockManage_addPortfolioV2.this.isNumeric(avaibleValue3)) {
                                    new StyledAlertDialogBuilder(StockManage_addPortfolioV2.this, R.style.BaseDialogTheme).withTitle((CharSequence) StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_add_to_portfolio)).withMessage(StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_tip_short)).withNegativeButton(R.string.stockmanage_portfolio_management_button_cal, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            StockManage_addPortfolioV2.this.showCalculator();
                                        }
                                    }).withPositiveButton(R.string.stockmanage_portfolio_management_button_save, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            StockManage_addPortfolioV2.this.saveSummary(StockManage_addPortfolioV2.this.portfolioInfo, StockManage_addPortfolioV2.this.commodityKey, StockManage_addPortfolioV2.this.ownedShares, StockManage_addPortfolioV2.this.averageCost, StockManage_addPortfolioV2.this.soldShares, StockManage_addPortfolioV2.this.sellPriceValue, StockManage_addPortfolioV2.this.averageCost2);
                                            StockManage_addPortfolioV2.this.addToActionList(StockManage_addPortfolioV2.this.getSharesFor(StockManage_addPortfolioV2.this.commodityKey), StockManage_addPortfolioV2.this.commodityKey);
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
                                CommodityRepository comoInfos5 = CommodityRepository.StockInfoFactory.forCode(StockManage_addPortfolioV2.this.commodityKey);
                                new StyledAlertDialogBuilder(StockManage_addPortfolioV2.this, R.style.BaseDialogTheme).withCancelable(false).withTitle(StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_add_to_portfolio)).withMessage(String.format(StockManage_addPortfolioV2.this.getText(message_Buy3).toString(), Integer.valueOf(StockManage_addPortfolioV2.this.count), Quadetec.isUsMarket() ? comoInfos5.getExchange() : comoInfos5.getName(), PriceFormatter.formatPrice(comoInfo3, StockManage_addPortfolioV2.this.price), result6)).withPositiveButton(R.string.stockmanage_portfolio_management_button_save, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        StockManage_addPortfolioV2.this.saveSummary(StockManage_addPortfolioV2.this.portfolioInfo, StockManage_addPortfolioV2.this.commodityKey, StockManage_addPortfolioV2.this.ownedShares, StockManage_addPortfolioV2.this.averageCost, StockManage_addPortfolioV2.this.soldShares, StockManage_addPortfolioV2.this.sellPriceValue, StockManage_addPortfolioV2.this.averageCost2);
                                        StockManage_addPortfolioV2.this.addToActionList(StockManage_addPortfolioV2.this.getSharesFor(StockManage_addPortfolioV2.this.commodityKey), StockManage_addPortfolioV2.this.commodityKey);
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
                                int message_Sell3 = StockManage_addPortfolioV2.this.count > 1 ? R.string.stockmanage_portfolio_management_AlertDialog_Message22 : R.string.stockmanage_portfolio_management_AlertDialog_Message20;
                                new StyledAlertDialogBuilder(StockManage_addPortfolioV2.this, R.style.BaseDialogTheme).withCancelable(false).withTitle(StockManage_addPortfolioV2.this.getResources().getString(R.string.stockmanage_portfolio_management_add_to_portfolio)).withMessage(String.format(StockManage_addPortfolioV2.this.getText(message_Sell3).toString(), Integer.valueOf(StockManage_addPortfolioV2.this.count), StockManage_addPortfolioV2.this.selectedName, PriceFormatter.formatPrice(comoInfo3, StockManage_addPortfolioV2.this.price), result6)).withPositiveButton(R.string.stockmanage_portfolio_management_button_save, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        StockManage_addPortfolioV2.this.saveSummary(StockManage_addPortfolioV2.this.portfolioInfo, StockManage_addPortfolioV2.this.commodityKey, StockManage_addPortfolioV2.this.ownedShares, StockManage_addPortfolioV2.this.averageCost, StockManage_addPortfolioV2.this.soldShares, StockManage_addPortfolioV2.this.sellPriceValue, StockManage_addPortfolioV2.this.averageCost2);
                                        StockManage_addPortfolioV2.this.addToActionList(StockManage_addPortfolioV2.this.getSharesFor(StockManage_addPortfolioV2.this.commodityKey), StockManage_addPortfolioV2.this.commodityKey);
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
                // Taiwan and China get an alert naming the missing count or price; among other
                // markets, only the US gets a general alert.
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
        // On the page with recordmode 1, tapping the name or deal-type label opens a picker: 0 for
        // the name and 1 for the deal type.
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
}
