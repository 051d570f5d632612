package com.quadetec.android.quadetec.ui.stockmanage;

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
import com.quadetec.android.quadetec.data.trade.TradeDetail;
import com.quadetec.android.quadetec.data.trade.TradeRecord;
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

/**
 * Screen for entering a portfolio trade: the user picks a commodity, a trade direction and a date,
 * and the price and amount fields follow each choice.
 */
public class StockManage_addPortfolioV2 extends ParentActivity {

    androidx.appcompat.app.d dialog;
    PortfolioEntry quote;
    RealtimeQuoteCache realtimeClient;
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
    private FontFitTextView costResultText;
    private String commodityName;
    private String priceText;
    private int quantity;
    private MainButton saveButton;
    private double price;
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
    private String[] dealTypes;
    private String commodityKey;
    private String selectedName2;
    private int choice;
    private MainButton cancelButton;
    private boolean hasCustomPrice;
    private TextView dealTypeText;
    private String[] dealTypesTw;
    private FontFitTextView quantityView;
    private FontFitTextView amountView;
    private FontFitTextView feeView;
    private StockManage_addPortfolioV2 activity;
    private TextView hintText;
    private FontFitTextView countText;
    private int holdingType;
    private int sellCount;
    private int accountId;
    private int selectionEnd;
    private int typeSide;
    TradeRecord tradeRecord;
    TextView dateLabel;
    protected CalendarView calendarView;
    List<TradeDetail> tradeDetails;
    protected String dateText;
    protected boolean dateChanged;
    WatchListNotifyStore watchlist;
    PortfolioListAdapter listAdapter;
    private int typeChoice = 0;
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
    private int ownedShares = 0;
    private int selectedRow = 0;
    private boolean hasHolding = false;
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
            commodityKey = optionNames.get(which);
            amountText = formatPortfolioValue(getBaseContext(), dateCode, "stockmanage_details", positionMode);
            amountView.setText("$" + amountText);

            // The displayed name depends on the market. If the market is none of Taiwan, China or
            // US, selectedName keeps its previous value. Only a missing commodity clears it to "".
            CommodityRepository myCommodity = CommodityRepository.StockInfoFactory.get(commodityKey);
            if (myCommodity != null) {
                if (Quadetec.isTaiwanMarket() || Quadetec.isChinaMarket() ) {
                    selectedName = myCommodity.getName();
                } else if (Quadetec.isUsMarket()) {
                    selectedName = myCommodity.getFullCode();
                    // For the US market, the full code is shown with its trailing colon part
                    // removed.
                    selectedName = SystemUtils.stripTrailingColonPart(selectedName);
                }
            } else {
                selectedName = "";
            }
            nameText.setText(selectedName);

            double cName =PortfolioManager.cacheBySymbol.get(commodityKey).realtime.getLastPrice();
            CommodityRepository cName2 =CommodityRepository.StockInfoFactory.get(commodityKey);
            String formattedPrice = formatPrice(cName2, cName);
            // The "----" placeholder becomes "0" so the price field always holds a number when
            // updateAmount reads it.
            if(formattedPrice.equals("----")) {
                formattedPrice = "0";
            }
            // In remove mode or the Taiwan game, the price goes to a read-only text view.
            // Otherwise it goes to the editable field.
            if (PortfolioPerformanceView.removeEnabled || Quadetec.isPatternTraderTwGame()) {
                priceTextView.setText(formattedPrice);
            } else {
                priceEdit.setText(formattedPrice);
            }
            updateAmount();
            // Dismissal comes after every field update, so the dialog closes with the screen
            // already showing the new commodity.
            dialog.dismiss();
        }
    };

    // 切換交易方向後更新顯示文字並重新計算金額。
    private DialogInterface.OnClickListener typeSelectListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // typeChoice indexes dealTypesTw or dealTypes directly, so both arrays need an entry
            // for every option offered in the dialog.
            typeChoice = which;

            // 依目前 UI 模式與使用者選項，動態切換畫面顯示內容。
            if (Quadetec.isTaiwanMarket() || Quadetec.isChinaMarket() || Quadetec.isPatternTraderUsCn()
                    || Quadetec.isUsSimplifiedCnVariant()) {
                dealTypeText.setText(dealTypesTw[typeChoice]);
            } else if (Quadetec.isUsMarket()) {
                dealTypeText.setText(dealTypes[typeChoice]);
            }
            // positionMode 1 flips the label mapping: choice 0 shows the Short total and choice 1
            // the Long total, the reverse of mode 0. Any other mode changes neither the label nor
            // the amount.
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
            // This stays true even when a future date is replaced by today, so any pick counts as
            // a date change.
            dateChanged = true;
            year = y;
            // CalendarView delivers a zero-based month, and it is stored one-based. For example, m
            // = 2 is stored as month 3.
            month = m + 1;
            day = d;
            Calendar c = Calendar.getInstance();
            // set() changes only the date and keeps the current time of day from getInstance().
            // Picking today therefore compares as not later than "now", and only later days are
            // rejected.
            c.set(y, m, d);
            Long d1 = c.getTimeInMillis();
            Date today = new Date();
            Calendar bd = Calendar.getInstance();
            bd.setTime(today);
            Long today1 = bd.getTimeInMillis();

            if (d1 > today1) {
                ToastHelper.showToast(StockManage_addPortfolioV2.this, getString(R.string.stockmanage_portfolio_management_Toast_Message));
                Calendar today2 = Calendar.getInstance();
                year = today2.get(Calendar.YEAR);
                month = today2.get(Calendar.MONTH) + 1;
                day = today2.get(Calendar.DAY_OF_MONTH);
                // The string is built unpadded, so March 5 arrives at formatDate as "2024/3/5",
                // not "2024/03/05".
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

    private final RealtimeQuoteCache.QuoteListener quoteListener =
            new RealtimeQuoteCache.QuoteListener() {
                @Override
                public void onQuote(final PortfolioEntry quote) {
                    // 實時行情會從其他執行緒進來，所以所有 UI 更新都要丟回主執行緒。
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The date is shown only when a daily bar exists for it. Otherwise the
                            // field shows the no-transaction message.
                            dateEdit.setText(hasDailyBar(dateText) ? dateText : getResources()
                                    .getString(R.string.stockmanage_portfolio_management3_notransaction));
                            Calendar calendar = Calendar.getInstance();
                            // The price hint is computed against the current time, not against the
                            // chosen date.
                            updatePriceHint(dateText, calendar);
                            amountText = formatPortfolioValue(getBaseContext(), dateCode, "stockmanage_details", positionMode);
                            amountView.setText("$" + amountText);
                        }
                    });
                }
            };
}
