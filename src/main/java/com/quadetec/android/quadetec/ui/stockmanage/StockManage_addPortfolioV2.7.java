package com.quadetec.android.quadetec.ui.stockmanage;

import android.content.ContentValues;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.commodity.Sector;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.portfolio.PositionManager;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import com.quadetec.android.quadetec.data.portfolio.Transaction;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuote;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.watchlist.NotifySetting;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifySetting;
import com.quadetec.android.q98.AppResources;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StockManage_addPortfolioV2 extends ParentActivity {
    androidx.appcompat.app.d dialog;
    PortfolioEntry quote;
    RealtimeQuote mAtr;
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
    private String commodityKey;
    private boolean vecMutableList;
    private TextView typeTWShow;
    private FontFitTextView tv_stockAmount;
    private FontFitTextView tv_quantity;
    private StockManage_addPortfolioV2 currentActivity;
    private int portfolioId;
    protected String dateText;
    WatchListNotifyStore notifyStore;
    PortfolioListAdapter adapter;
    private int dealType = 0;
    int positionType = 0;
    double priceValue = 0.0;
    double amountValue = 0.0;
    double ratioValue = 0.0;
    private String amountText = "0";
    private int totalShares = 0;
    private int totalRealized = 0;
    private double totalCost = 0.0;
    private double totalCommission = 0.0;
    private double totalTax = 0.0;
    int listType = 0;
    int selected = -1;
    int selected2 = 0;

    private void selectItem(int selected) {
        if (this.listType == 0) {
            // The list may hold a placeholder row when there are no codes; an index past the end
            // just closes the dialog.
            if (getCodesInWatchlist().size() <= selected) {
                this.dialog.dismiss();
                return;
            }
            String code = (String) getCodesInWatchlist().get(selected);
            CommodityRepository stockInfo = CommodityRepository.StockInfoFactory.fromSymbol(code);
            this.stockName = code;
            this.tv_StockName.setText(Quadetec.isUsMarket() ? stockInfo.getSymbolName() : stockInfo.getFullName());
            this.commodityKey = code;
            this.selected = selected;
            this.amountText = formatPortfolioValue(getBaseContext(), this.id, "stockmanage_details", this.positionType);
            this.tv_stockAmount.setText("$" + this.amountText);
            this.quote = PortfolioManager.quoteBySymbol.get(this.commodityKey);
            // Without a cached quote the method returns before the adapter refresh and dialog
            // dismissal at the end.
            if (this.quote == null) {
                return;
            }
            this.mAtr = this.quote.realtime;
            float price = this.mAtr.getLastPrice();
            // A zero last price means no trade yet, so the reference price stands in and no share
            // count is suggested.
            if (price == 0.0f) {
                price = this.mAtr.getReferencePrice();
                this.tv_quantity.setText("----");
            } else {
                String valueOf = formatPrice(CommodityRepository.StockInfoFactory.fromSymbol(this.commodityKey), (double) price);
                // The price goes through its display format before parsing, so suggested shares
                // use the same rounding the user sees.
                String string = calcSuggestedShares(this.currentActivity, this.portfolioId, this.positionType, this.commodityKey, Double.valueOf(valueOf).doubleValue());
                this.tv_quantity.setText(string);
            }
            formatPrice(CommodityRepository.StockInfoFactory.fromSymbol(this.commodityKey), (double) price).equals("----");
            if (this.vecMutableList) {
                if (PortfolioPerformanceView.removeEnabled || Quadetec.isPatternTraderTwGame()) {
                    this.tv_data.setText(String.valueOf(this.date));
                } else {
                    this.et_data.setText(String.valueOf(this.date));
                }
            } else {
                Calendar calendar = Calendar.getInstance();
                updatePriceHint(this.dateText, calendar);
            }
            List<String> codes = new ArrayList<>();
            codes.clear();
            codes.add(this.commodityKey);
            PortfolioManager.subscribeSymbols();
            Sector.showPageFrom(0, 1, codes);
            List array = new ArrayList<>();
            array.add(PortfolioManager.quoteBySymbol.get(this.commodityKey));
            // The loader takes an array, so the single selected entry is wrapped in a one-element
            // list first.
            QuoteCache.loadWithListener(QuoteCache.Period.DAILY, this.quoteListener, 2,
                    (PortfolioEntry[]) array.toArray(new PortfolioEntry[1]));
            // With no daily bar for dateText, the date of the newest cached daily bar is parsed
            // instead; that bar list must not be empty here.
            if (!hasDailyBar(this.dateText)) {
                parseDate(PriceFormatter.formatDate(((QuoteCache.Candle) this.quote.dataStore.getBars(QuoteCache.Period.DAILY)
                        .get(this.quote.dataStore.getBars(QuoteCache.Period.DAILY).size() - 1)).getDate()));
            }
            this.et_lastTradeDate.setText(hasDailyBar(this.dateText) ? this.dateText : getResources().getString(AppResources.StringRes.stockmanage_portfolio_management3_notransaction));
        } else {
            this.selected2 = selected;
            String[] stringArray;
            if (!Quadetec.isTaiwanMarket() && !Quadetec.isChinaMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                stringArray = this.positionType == 0 ? getResources().getStringArray(AppResources.ArrayRes.deal_type_long_tw) : getResources().getStringArray(AppResources.ArrayRes.deal_type_short_tw);
            } else {
                stringArray = this.positionType == 0 ? getResources().getStringArray(AppResources.ArrayRes.deal_type_long_tw) : getResources().getStringArray(AppResources.ArrayRes.deal_type_short_tw);
            }
            // selected indexes the deal-type array, which the adapter shows as exactly two rows.
            this.typeTWShow.setText(stringArray[selected]);
            this.dealType = selected;
            // Deal type 1 hides both layouts (8 is View.GONE); other types change nothing here.
            if (this.dealType == 1) {
                ((LinearLayout) findViewById(AppResources.IdRes.LinearLayout55)).setVisibility(8);
                ((LinearLayout) findViewById(AppResources.IdRes.LinearLayout57)).setVisibility(8);
            } else {
                LinearLayout linearLayout = (LinearLayout) findViewById(AppResources.IdRes.LinearLayout55);
                LinearLayout linearLayout2 = (LinearLayout) findViewById(AppResources.IdRes.LinearLayout57);
            }
        }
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
        // Removes the last trade returned for this symbol, keyed by its timestamp; the query must
        // return at least one trade or the index is -1.
        repository.removeTrade(trades.get(trades.size() - 1).getTimestamp());
        repository.close();
    }

    private void saveSummary(PositionManager manager, String translateCodeToCountrycode, int shares, double price, int realizedProfit, double commission, double tax) {
        // Updates the existing summary row for this code, or writes a new one if none exists.
        if (manager.containsSymbol(translateCodeToCountrycode)) {
            manager.updateSummary(translateCodeToCountrycode, shares, price, realizedProfit, commission, tax);
        } else {
            manager.writeSummary(translateCodeToCountrycode, shares, price, realizedProfit, commission, tax);
        }
    }

    // Recomputes the gain and stop alert prices from the position's cost and the configured percentages.
    private void updateNotifyTargets(int n, String stockCode) {
        boolean isLong = this.positionType == 0;
        // A setting must exist for stockCode, and non-empty percent strings must parse as floats
        // or parseFloat throws.
        NotifySetting wiselyNotifySetting = WiselyNotifySetting.itemsByCode.get(stockCode);
        PositionManager positions = new PositionManager(this.currentActivity, "stockmanage_sum", isLong ? 0 : 1);
        TradeRepository trades = new TradeRepository(this.currentActivity, "stockmanage_details", isLong ? 0 : 1);
        double dCost = positions.getCost(stockCode);
        double dLastRemainingPrice = trades.getRemainingPrice(stockCode);
        positions.close();
        trades.close();
        // When n is 0, the trade table's remaining price replaces the summary cost as the base for
        // both alert prices.
        if (n == 0) {
            dCost = dLastRemainingPrice;
        }
        // An empty stop percent leaves -1, so a long cost of 100 gives a stop of 101; an empty
        // gain percent leaves 0, so the gain price equals the cost.
        float value = -1.0f;
        if (isLong) {
            if (!wiselyNotifySetting.getLongStopPercent().equals("")) {
                value = Float.parseFloat(wiselyNotifySetting.getLongStopPercent());
            }
        } else if (!wiselyNotifySetting.getShortStopPercent().equals("")) {
            value = Float.parseFloat(wiselyNotifySetting.getShortStopPercent());
        }
        float value2 = 0.0f;
        if (isLong) {
            if (!wiselyNotifySetting.getLongGainPercent().equals("")) {
                value2 = Float.parseFloat(wiselyNotifySetting.getLongGainPercent());
            }
        } else if (!wiselyNotifySetting.getShortGainPercent().equals("")) {
            value2 = Float.parseFloat(wiselyNotifySetting.getShortGainPercent());
        }
        // Long gain is above cost and long stop below it; short is mirrored. Cost 100 with gain 10
        // and stop 5 gives long 110/95 and short 90/105.
        saveNotifyValues(isLong ? (float) dCost * (value2 / 100.0f + 1.0f) : (float) dCost * (1.0f - value2 / 100.0f),
                isLong ? (float) dCost * (1.0f - value / 100.0f) : (float) dCost * (value / 100.0f + 1.0f), stockCode);
    }

    private void saveNotifyValues(float gain, float lose, String stockCode) {
        boolean booleanValue = this.positionType == 0;
        ContentValues contentValues = new ContentValues();
        contentValues.put("_gainValue", Float.valueOf(gain));
        contentValues.put("_stopValue", Float.valueOf(lose));
        // The store is opened on first use and kept in the field for later calls.
        if (this.notifyStore == null) {
            this.notifyStore = new WatchListNotifyStore(this.currentActivity, "db_NotifyAndAlertCondition");
        }
        if (this.notifyStore != null) {
            // The table is chosen by position type, so long and short alerts for the same code are
            // kept apart.
            this.notifyStore.updateByCommodity(booleanValue ? "WatchListNotifyCondition_long" : "WatchListNotifyCondition_short", contentValues, stockCode);
            if (booleanValue) {
                // The cached setting keeps two-decimal strings, so a gain of 110.0 is stored as
                // "110.00".
                WiselyNotifySetting.itemsByCode.get(stockCode).setLongGainValue(String.format("%.2f", Float.valueOf(gain)));
                WiselyNotifySetting.itemsByCode.get(stockCode).setLongStopValue(String.format("%.2f", Float.valueOf(lose)));
                return;
            }
            WiselyNotifySetting.itemsByCode.get(stockCode).setShortGainValue(String.format("%.2f", Float.valueOf(gain)));
            WiselyNotifySetting.itemsByCode.get(stockCode).setShortStopValue(String.format("%.2f", Float.valueOf(lose)));
        }
    }

    protected int getCostType(String stockCode) {
        // Key is "CostType" plus 0 for long or 1 for short, then the code; a code with no saved
        // value gets 1.
        return getSharedPreferences("q98_action_plan", 0).getInt("CostType" + (this.positionType == 0 ? "0" : "1") + stockCode, 1);
    }

    private TradeRepository openTradeRepository() {
        // Long and short trades are stored apart, selected by the position type's code.
        return new TradeRepository(getBaseContext(), "stockmanage_details", (this.positionType == 0 ? Transaction.PositionType.Long : Transaction.PositionType.Short).toCode());
    }

    /**
     * Lists either stock codes (type 0) or deal types (any other type) for the picker dialog.
     */
    public class PortfolioListAdapter extends BaseAdapter {
        int type;

        public PortfolioListAdapter(int type1) {
            this.type = type1;
            // selectItem reads listType to interpret a clicked position, so the most recently
            // built adapter decides its meaning.
            StockManage_addPortfolioV2.this.listType = type1;
        }

        @Override
        public int getCount() {
            if (this.type == 0) {
                // An empty code list still yields one row, used for the "no stock" placeholder.
                return StockManage_addPortfolioV2.this.portfolioCodes.size() == 0 ? 1 : StockManage_addPortfolioV2.this.portfolioCodes.size();
            }
            // Deal-type lists always show two rows.
            return 2;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            String[] items;
            if (this.type == 0) {
                // position must be a valid index into this list for non-placeholder rows.
                String[] codes = new String[StockManage_addPortfolioV2.this.getCodesInWatchlist().size()];
                items = StockManage_addPortfolioV2.this.getCodesInWatchlist().toArray(codes);
            } else {
                if (Quadetec.isUsMarket()) {
                    items = StockManage_addPortfolioV2.this.positionType == 0 ? StockManage_addPortfolioV2.this.getResources().getStringArray(AppResources.ArrayRes.deal_type_long_tw) : StockManage_addPortfolioV2.this.getResources().getStringArray(AppResources.ArrayRes.deal_type_short_tw);
                } else {
                    items = StockManage_addPortfolioV2.this.positionType == 0 ? StockManage_addPortfolioV2.this.getResources().getStringArray(AppResources.ArrayRes.deal_type_long_tw) : StockManage_addPortfolioV2.this.getResources().getStringArray(AppResources.ArrayRes.deal_type_short_tw);
                }
            }
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(StockManage_addPortfolioV2.this.getBaseContext()).inflate(AppResources.LayoutRes.q98_action_paln_cost_lisview_item, (ViewGroup) null);
                holder.rowLayout = (RelativeLayout) convertView.findViewById(AppResources.IdRes.main_layout);
                holder.label = (TextView) convertView.findViewById(AppResources.IdRes.textViewSort);
                holder.radio = (RadioButton) convertView.findViewById(AppResources.IdRes.radioButtonSort);
                // Unit 0 is pixels, matching getDimension, which already returns pixels.
                holder.label.setTextSize(0, StockManage_addPortfolioV2.this.getResources().getDimension(AppResources.DimenRes.q98_text_size));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (this.type == 0) {
                holder.radio.setVisibility(0);
                if (StockManage_addPortfolioV2.this.portfolioCodes.size() == 0) {
                    // 4 is View.INVISIBLE, which keeps the radio's space so the placeholder text
                    // lines up with real rows.
                    holder.radio.setVisibility(4);
                    String type;
                    if (StockManage_addPortfolioV2.this.positionType == 0) {
                        type = StockManage_addPortfolioV2.this.getResources().getString(AppResources.StringRes.stockmanage_portfolio_long);
                    } else {
                        type = StockManage_addPortfolioV2.this.getResources().getString(AppResources.StringRes.stockmanage_portfolio_short);
                    }
                    holder.label.setText("(" + type + ")" + StockManage_addPortfolioV2.this.getResources().getString(AppResources.StringRes.stockmanage_portfolio_no_stock));
                } else {
                    CommodityRepository stockInfo = CommodityRepository.StockInfoFactory.fromSymbol(items[position]);
                    holder.label.setText(Quadetec.isUsMarket() ? stockInfo.getSymbolName() : stockInfo.getFullName());
                    // selected starts at -1, so no stock row is checked until one is picked.
                    if (position == StockManage_addPortfolioV2.this.selected) {
                        holder.radio.setChecked(true);
                    } else {
                        holder.radio.setChecked(false);
                    }
                }
            } else {
                holder.radio.setVisibility(0);
                holder.label.setText(items[position]);
                // selected2 starts at 0, so the first deal type is checked by default.
                if (position == StockManage_addPortfolioV2.this.selected2) {
                    holder.radio.setChecked(true);
                } else {
                    holder.radio.setChecked(false);
                }
            }
            // Opaque black text.
            holder.label.setTextColor(-16777216);
            // -2 is WRAP_CONTENT width; height comes from the dialog item dimension.
            holder.rowLayout.setLayoutParams(new LinearLayout.LayoutParams(-2, (int) StockManage_addPortfolioV2.this.getResources().getDimension(AppResources.DimenRes.actionPlan_dialog_item_height)));
            // The listener is reset on every bind so a recycled row reports its current position.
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

        public class ViewHolder {
            RelativeLayout rowLayout;
            TextView label;
            public RadioButton radio;
        }
    }
}
