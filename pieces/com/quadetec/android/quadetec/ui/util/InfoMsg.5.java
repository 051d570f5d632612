/*
 * Draws one quote detail page for a symbol from cached market data. showStock checks the symbol
 * against the portfolio and commodity caches, rebuilds the layout only when the security type
 * changes, and draws only when the stored market code, type and rank match the commodity. Drawing
 * switches first on the security type, then on displayMode, and writes formatted prices, volumes
 * and colours from the cached quote into the viewHolder cells. Static fields share the symbol,
 * type, decimal setting and enabled flag across instances. The broker-depth page stores the detail
 * texts that the click listeners show later.
 */
package com.quadetec.android.quadetec.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.commodity.Sector;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache.BidAskSnapshot;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache.BookState;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache.Contract;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache.Depth;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache.Depth.DepthLevel;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache.FutureInfo;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache.IndexData;
import com.quadetec.android.quadetec.data.realtime.RtSample;
import com.quadetec.android.quadetec.data.ta.DataCache;
import com.quadetec.android.quadetec.data.ta.TaDataLoader;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType;
import com.quadetec.android.quadetec.ui.chart.CrosshairView;
import com.quadetec.android.quadetec.ui.chart.IndexChartView;
import com.quadetec.android.quadetec.ui.chart.LimitSide;
import com.quadetec.android.quadetec.ui.chart.SpreadChartView;
import com.quadetec.android.q98.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A LinearLayout that shows quote detail pages for one symbol at a time. The security type picks
 * the page set, and displayMode picks the page whose cells showStock fills from the cached quote.
 */
public class InfoMsg extends LinearLayout {
    /**
     * Static and shared by every instance. The broker page reads it once and then sets it back to
     * true.
     */
    public static boolean enabled = true;
    /**
     * Static, so the current symbol, type and decimal setting are shared by every instance.
     * PriceFormatter is keyed by stockCode throughout.
     */
    static String stockCode;
    /**
     * Because it starts at Stock, the first showStock call for a Stock symbol skips the layout
     * rebuild. With market still null, that call then takes the mismatch path: it stores the
     * identity and draws nothing until the next call with a matching commodity.
     */
    static SecurityType currentType = SecurityType.Stock;
    /**
     * Every formatVolume call in showStock passes this value as the decimal setting. Nothing in
     * showStock assigns it, so volumes are formatted with 6 unless other code changes the static.
     */
    static int decimalPlaces = 6;
    AlertDialog dialog;
    SectorAdapter sectorAdapter;
    float touchStartX;
    float touchStartY;
    float touchEndX;
    float touchEndY;
    /**
     * Supplies resources and the isFinishing check on the Best5 page. It is dereferenced with no
     * null test whenever a futures price is extended, or a non-Hong Kong bid or ask equals the
     * last price, or a broker-depth best price matches. It must therefore be set before that page
     * draws.
     */
    Activity hostActivity;
    Activity activity;
    public CrosshairView crosshairView;
    public IndexChartView indexChartView;
    public SpreadChartView spreadChartView;
    /**
     * showStock writes this holder's cell, label, row and icon fields with no null checks, so the
     * holder must hold the views of the page being drawn. The warrant cells are written on every
     * warrant refresh, whatever the page.
     */
    InfoViews viewHolder;
    private SecurityType marketType;
    /**
     * Market code of the current commodity. On the drawing path it is never null, because the
     * identity check requires a non-null value, so the later market.equals("HK") calls cannot meet
     * null there.
     */
    private String market;
    /**
     * Replaced from PortfolioManager.cacheBySymbol on every drawing call. Every page reads prices,
     * volumes, ticks and side data from this object and from nothing older.
     */
    RealtimeQuoteCache quote;
    public String w52IndexCode;
    View infoFutureView;
    View infoWarrantView;
    View sectorView;
    View nullPageView;
    /**
     * Holds the size last returned by PriceFormatter.textSizeFor. Each assignment is consumed only
     * by the setTextSize calls that follow it before the next assignment, and the last value stays
     * in the field between refreshes.
     */
    int textSize = 17;
    /**
     * These slots hold the detail texts the click listeners show, and the broker page overwrites
     * them. w52IndexCode has no initializer at this point, so indexCodes[2] starts null. A later
     * assignment to that field does not change the array slot.
     */
    String[] stockCodes = {bsdCode, ohlCode, w52Code, best5Code};
    String[] indexCodes = {bsdIndexCode, ohlIndexCode, w52IndexCode, sectorCode};
    /**
     * displayMode starts at BSD_STOCK and selects which page showStock fills.
     */
    private PageType displayMode = PageType.BSD_STOCK;
    /**
     * Each array lists the pages for one kind of security. marketIndexPages begins with NULL in
     * place of a bid/ask page.
     */
    PageType[] stockPages = {PageType.BSD_STOCK, PageType.OHL_STOCK, PageType.W52_STOCK, PageType.Best5, PageType.Sector};
    /**
     * The first three stock pages, without Best5 and Sector.
     */
    PageType[] basicStockPages = {PageType.BSD_STOCK, PageType.OHL_STOCK, PageType.W52_STOCK};
    /**
     * Futures keep the stock bid/ask and OHL pages, put INFO_FUTURE third and end with Best5.
     * There is no Sector page, so the sector lists are never rebuilt for a future.
     */
    PageType[] futurePages = {PageType.BSD_STOCK, PageType.OHL_STOCK, PageType.INFO_FUTURE, PageType.Best5};
    /**
     * Index securities use the index variant of all three pages, which showStock handles in its
     * Index and MarketIndex branch as BSD_INDEX, OHL_INDEX and W52_INDEX.
     */
    PageType[] indexPages = {PageType.BSD_INDEX, PageType.OHL_INDEX, PageType.W52_INDEX};
    PageType[] marketIndexPages = {PageType.NULL, PageType.OHL_INDEX, PageType.W52_INDEX};
    /**
     * Identical to stockPages except that INFO_WARRANT takes the third slot, where the warrant
     * premium and underlying data are drawn.
     */
    PageType[] warrantPages = {PageType.BSD_STOCK, PageType.OHL_STOCK, PageType.INFO_WARRANT, PageType.Best5, PageType.Sector};
    /**
     * Uses the stock bid/ask and OHL pages for the first two slots and the index 52-week page for
     * the third.
     */
    PageType[] stockIndexPages = {PageType.BSD_STOCK, PageType.OHL_STOCK, PageType.W52_INDEX};
    /**
     * Same page order as stockPages.
     */
    PageType[] etfPages = {PageType.BSD_STOCK, PageType.OHL_STOCK, PageType.W52_STOCK, PageType.Best5, PageType.Sector};
    /**
     * Recomputed only inside the type-change block of showStock, where it is true for Index and
     * MarketIndex. It is passed to textSizeFor, formatHkPrice, formatChange and formatDecimal
     * wherever they take an index flag.
     */
    private boolean isIndex = false;
    /**
     * True only when the commodity code is exactly "HK", a case-sensitive match. Like isIndex, it
     * is set only inside the type-change block of showStock.
     */
    private boolean isHongKong = false;
    /**
     * Rank of the current commodity. The value 28 switches the warrant cells and the Best5 page
     * from the five-level grid to broker depth. showStock sets it to null when it receives an
     * unusable symbol.
     */
    private Integer marketCode = 0;
    /**
     * Parent sector names rebuilt by the Sector page on each refresh. After the merge step each
     * name appears once, and the list always has the same length as historyNames.
     */
    private List<String> sectorNames = new ArrayList<>();
    /**
     * Comma-joined sector names. Index i belongs to index i in sectorNames.
     */
    private List<String> historyNames = new ArrayList<>();
    DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Its crossSignal is called for every Best5 level once the indicator cache holds an entry for
     * the current symbol.
     */
    public TaDataLoader dataSource = null;
    DataCache dataCache = new DataCache();
    int selectedIndex = 1;
    int previousIndex = 1;
    /**
     * Each listener shows the detail text in its own slot, ignoring null and the "No Information
     * " placeholder with two trailing spaces. Four stock listeners cover stockCodes[0..3], but
     * only three index listeners exist, for indexCodes[0..2].
     */
    public View.OnClickListener stockCodeClickListener1 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The slot is read at click time, so the toast shows the detail stored by the most
            // recent broker-depth refresh for the first buy level.
            if (InfoMsg.this.stockCodes[0] != null && !"No Information  ".equals(InfoMsg.this.stockCodes[0])) {
                InfoMsg.this.showToast(InfoMsg.this.stockCodes[0]);
            }
        }
    };
    public View.OnClickListener stockCodeClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Slot 1 holds the detail of the second buy level, written by the same broker-depth
            // loop.
            if (InfoMsg.this.stockCodes[1] != null && !"No Information  ".equals(InfoMsg.this.stockCodes[1])) {
                InfoMsg.this.showToast(InfoMsg.this.stockCodes[1]);
            }
        }
    };
    public View.OnClickListener stockCodeClickListener3 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Slot 2 holds the detail of the third buy level. Until a refresh writes it, it keeps
            // the element the array was built with.
            if (InfoMsg.this.stockCodes[2] != null && !"No Information  ".equals(InfoMsg.this.stockCodes[2])) {
                InfoMsg.this.showToast(InfoMsg.this.stockCodes[2]);
            }
        }
    };
    public View.OnClickListener stockCodeClickListener4 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Slot 3 belongs to the fourth buy level, the last one the broker-depth loop fills,
            // since that loop stops at four levels.
            if (InfoMsg.this.stockCodes[3] != null && !"No Information  ".equals(InfoMsg.this.stockCodes[3])) {
                InfoMsg.this.showToast(InfoMsg.this.stockCodes[3]);
            }
        }
    };
    public View.OnClickListener indexCodeClickListener1 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The indexCodes slots hold sell-side details. Slot 0 is written by the first sell
            // level of the broker-depth page.
            if (InfoMsg.this.indexCodes[0] != null && !"No Information  ".equals(InfoMsg.this.indexCodes[0])) {
                InfoMsg.this.showToast(InfoMsg.this.indexCodes[0]);
            }
        }
    };
    public View.OnClickListener indexCodeClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Slot 1 is written by the second sell level.
            if (InfoMsg.this.indexCodes[1] != null && !"No Information  ".equals(InfoMsg.this.indexCodes[1])) {
                InfoMsg.this.showToast(InfoMsg.this.indexCodes[1]);
            }
        }
    };
    public View.OnClickListener indexCodeClickListener3 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Slot 2 is written by the third sell level. The null test keeps the click silent
            // until that level has been stored.
            if (InfoMsg.this.indexCodes[2] != null && !"No Information  ".equals(InfoMsg.this.indexCodes[2])) {
                InfoMsg.this.showToast(InfoMsg.this.indexCodes[2]);
            }
        }
    };
    /**
     * The non-Taiwan stock bid/ask page looks up its info_ask_name header in this view to rename
     * it when the accumulated-volume branch is taken.
     */
    View bsdStockView;
    View ohlStockView;
    View w52StockView;
    /**
     * The non-Taiwan index bid/ask page renames the info_ask_name header found in this view when
     * the US volume-feed branch is taken.
     */
    View bsdIndexView;
    View ohlIndexView;
    View w52IndexView;
    View best5View;

    /**
     * Callback with no arguments and no result.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Callback carrying an integer code and a message string.
     */
    public interface OnInfoUpdateListener {
        void onInfoUpdate(int code, String message);
    }

    /**
     * Preconditions: symbol is non-null, is present in both PortfolioManager.cacheBySymbol and
     * CommodityRepository.cache, and the default item is non-empty. Otherwise the view is emptied.
     * A valid symbol either draws the current page or, when the stored identity differs, records
     * the new identity without drawing. The method touches views, so it must run on the thread
     * that owns them.
     */
    public void showStock(String symbol) {
        // The tests short-circuit left to right: a null symbol stops before any cache lookup, and
        // compareTo("") being nonzero means the default item is non-empty. A null default item
        // would throw NullPointerException from compareTo before the commodity check is reached.
        if (symbol != null && PortfolioManager.cacheBySymbol.containsKey(symbol)
                && PortfolioManager.getDefaultItem().compareTo("") != 0
                && CommodityRepository.cache.contains(symbol)) {
            // stockCode is static, so setting it changes the symbol every instance formats prices
            // with.
            InfoMsg.stockCode = symbol;
            // This entry supplies the market type, code and rank that form the stored identity,
            // and its type selects the branch of the page switch below.
            CommodityRepository commodity = CommodityRepository.cache.get(InfoMsg.stockCode);
            // Only a change of security type since the previous call, tracked in the static
            // currentType, rebuilds the page layout. A new symbol of the same type reuses the
            // current views.
            if (currentType.compareTo(commodity.getMarket()) != 0) {
                // marketType and the static currentType receive the same value, so the next call
                // compares against this type and skips the rebuild unless the type changes again.
                this.marketType = commodity.getMarket();
                currentType = this.marketType;
                // Reset before the test, so a change away from an index type clears the flag
                // rather than leaving it true.
                this.isIndex = false;
                if (commodity.getMarket() == SecurityType.Index || commodity.getMarket() == SecurityType.MarketIndex) {
                    this.isIndex = true;
                }
                // market is stored here as well, so all three identity fields are set from this
                // commodity before the match test below runs.
                this.market = commodity.getCode();
                this.isHongKong = false;
                if (this.market.equals("HK")) {
                    this.isHongKong = true;
                }
                // With the rank stored, market, marketType and marketCode all come from this
                // commodity, which lets the page be drawn on the same call that rebuilt it.
                this.marketCode = commodity.getRank();
                // The selection is updated before the old views are removed and the page for
                // displayMode is built and added.
                updateSelectedItem();
                // Clearing first leaves the newly built page as the only child of this layout.
                removeAllViews();
                addView(buildView(this.displayMode));
            }
            // Drawing happens only when the stored market code, security type and rank all match
            // the commodity. Otherwise the identity is stored at the end and nothing is drawn on
            // this call.
            if (this.market != null && this.market.compareTo(commodity.getCode()) == 0
                    && this.marketType == commodity.getMarket() && this.marketCode != null
                    && this.marketCode == commodity.getRank()) {
                // The quote is fetched again on every call, so the page reflects the quote object
                // currently cached for the symbol.
                this.quote = PortfolioManager.cacheBySymbol.get(InfoMsg.stockCode).quote;
                // This block runs on every warrant refresh, before and apart from the page switch
                // below, so the warrant cells are rewritten whichever page displayMode selects.
                if (this.marketType == SecurityType.Warrant) {
                    // When marketCode is 28, the warrant cells show broker depth: two brokers per
                    // side plus totals. Any other code shows the five-level best bid/ask grid.
                    if (this.marketCode.intValue() != 28) {
                        // The list is locked and sized directly, so getBestQuotes must return a
                        // non-null list.
                        List<BidAskSnapshot> snapshots = this.quote.getBestQuotes();
                        // The four arrays index the same five rows: bid volume, bid price, ask
                        // price and ask volume. Row i writes index i of each array, so snapshots
                        // must hold at most five entries.
                        TextView[] column1_1 = {viewHolder.warrantCell1, viewHolder.warrantCell2, viewHolder.warrantCell3, viewHolder.warrantCell4, viewHolder.warrantCell5};
                        TextView[] column1_2 = {viewHolder.warrantCell6, viewHolder.warrantCell7, viewHolder.warrantCell8, viewHolder.warrantCell9, viewHolder.warrantCell10};
                        TextView[] column2_1 = {viewHolder.warrantCell11, viewHolder.warrantCell12, viewHolder.warrantCell13, viewHolder.warrantCell14, viewHolder.warrantCell15};
                        TextView[] column2_2 = {viewHolder.warrantCell16, viewHolder.warrantCell17, viewHolder.warrantCell18, viewHolder.warrantCell19, viewHolder.warrantCell20};
                        // The list is read under its own monitor. This keeps out concurrent
                        // changes only if the code that updates the list locks the same object.
                        synchronized (snapshots) {
                            // Row i takes snapshot i in list order, so the first snapshot fills
                            // the top row of all four columns.
                            for (int i = 0; i < snapshots.size(); i++) {
                                if (isHongKong) {
                                    // Bid price goes to the second bid column and is coloured by
                                    // applyColorAndBackground from the price itself.
                                    column1_2[i].setText(PriceFormatter.formatPrice(InfoMsg.stockCode, snapshots.get(i).getBidPrice()));
                                } else {
                                    column1_2[i].setText(PriceFormatter.formatPrice(InfoMsg.stockCode, snapshots.get(i).getBidPrice()));
                                }
                                applyColorAndBackground(snapshots.get(i).getBidPrice(), column1_2[i]);
                                // Bid volume goes to the first bid column, formatted with the
                                // shared decimal setting.
                                column1_1[i].setText(PriceFormatter.formatVolume(snapshots.get(i).getBidVolume(), decimalPlaces));
                                if (isHongKong) {
                                    // Ask price goes to the first ask column and ask volume to the
                                    // second, so the grid reads volume, bid, ask, volume across
                                    // each row.
                                    column2_1[i].setText(PriceFormatter.formatPrice(InfoMsg.stockCode, snapshots.get(i).getAskPrice()));
                                } else {
                                    column2_1[i].setText(PriceFormatter.formatPrice(InfoMsg.stockCode, snapshots.get(i).getAskPrice()));
                                }
                                applyColorAndBackground(snapshots.get(i).getAskPrice(), column2_1[i]);
                                column2_2[i].setText(PriceFormatter.formatVolume(snapshots.get(i).getAskVolume(), decimalPlaces));
                            }
                            // Rows from the snapshot count up to index 4 are blanked. Three
                            // snapshots blank rows 4 and 3, five blank nothing, and an empty list
                            // blanks all five.
                            for (int i = 4; i >= snapshots.size(); i--) {
                                // Price cells are also passed 0 so their colouring matches an
                                // empty cell, while the volume cells only lose their text.
                                column1_2[i].setText("");
                                applyColorAndBackground(0.0F, column1_2[i]);
                                column1_1[i].setText("");
                                column2_1[i].setText("");
                                applyColorAndBackground(0.0F, column2_1[i]);
                                column2_2[i].setText("");
                            }
                        }
                    } else {
                        // Cells are cleared first. If no broker depth is present, they stay empty
                        // and the two totals show "----".
                        viewHolder.warrantCell1.setText("");
                        viewHolder.warrantCell2.setText("");
                        viewHolder.warrantCell3.setText("");
                        viewHolder.warrantCell5.setText("");
                        viewHolder.warrantCell6.setText("");
                        viewHolder.warrantCell8.setText("");
                        viewHolder.warrantCell7.setText("");
                        viewHolder.warrantCell9.setText("");
                        viewHolder.warrantCell11.setText("");
                        viewHolder.warrantCell12.setText("");
                        // cell4 and cell10 hold the buy and sell totals. Cells 13 to 20 are not
                        // written in this layout and keep whatever they showed before.
                        viewHolder.warrantCell4.setText("----");
                        viewHolder.warrantCell10.setText("----");
                        // getBrokerDepth is read again into depth, and every cell below comes from
                        // that one object.
                        if (this.quote.getBrokerDepth() != null) {
                            Depth depth = this.quote.getBrokerDepth();
                            // The best buy price heads the buy side in cell1 and the best sell
                            // price heads the sell side in cell7, each coloured from its own
                            // value.
                            viewHolder.warrantCell1.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, depth.getBuyPrice()));
                            applyColorAndBackground(depth.getBuyPrice(), viewHolder.warrantCell1);
                            viewHolder.warrantCell7.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, depth.getSellPrice()));
                            applyColorAndBackground(depth.getSellPrice(), viewHolder.warrantCell7);
                            // Totals start at 0, so an empty level list still writes a total
                            // formatted from 0 in place of "----".
                            float sumBuy = 0.0F;
                            float buyMax = 0.0F;
                            // These indexes track the largest volume. The second index holds
                            // whichever index was the maximum just before the latest new maximum.
                            // Volumes 5, 3, 8 give top index 2 and second index 0.
                            int topBuyIndex = 0;
                            int secondBuyIndex = 0;
                            // One pass over the buy levels both sums the volumes and tracks the
                            // largest volume with its index.
                            for (int i = 0; i < depth.getBuyLevels().size(); i++) {
                                sumBuy += ((DepthLevel) depth.getBuyLevels().get(i)).getVolume();
                                // Ties use <=, so among equal volumes the later level becomes the
                                // top.
                                if (buyMax <= ((DepthLevel) depth.getBuyLevels().get(i)).getVolume()) {
                                    buyMax = ((DepthLevel) depth.getBuyLevels().get(i)).getVolume();
                                    secondBuyIndex = topBuyIndex;
                                    topBuyIndex = i;
                                }
                            }
                            // The top broker is shown only when there is at least one level, the
                            // second only with two or more. Both indexes default to 0.
                            if (depth.getBuyLevels().size() > 0) {
                                // The top broker's volume goes to cell5 and its name to cell2; the
                                // second broker's volume goes to cell6 and its name to cell3.
                                viewHolder.warrantCell5.setText(PriceFormatter.formatVolume(((DepthLevel) depth.getBuyLevels().get(topBuyIndex)).getVolume(), decimalPlaces));
                                // getBroker().getName() is read with no null check, so any buy
                                // level chosen here must carry a broker.
                                viewHolder.warrantCell2.setText(((DepthLevel) depth.getBuyLevels().get(topBuyIndex)).getBroker().getName());
                                if (depth.getBuyLevels().size() > 1) {
                                    viewHolder.warrantCell6.setText(PriceFormatter.formatVolume(((DepthLevel) depth.getBuyLevels().get(secondBuyIndex)).getVolume(), decimalPlaces));
                                    viewHolder.warrantCell3.setText(((DepthLevel) depth.getBuyLevels().get(secondBuyIndex)).getBroker().getName());
                                }
                            }
                            // The sell side repeats the buy-side scan with the same <= tie rule,
                            // producing a sum, a running maximum and two indexes.
                            float sumSell = 0.0F;
                            float sellMax = 0.0F;
                            int topSellIndex = 0;
                            int secondSellIndex = 0;
                            for (int i = 0; i < depth.getSellLevels().size(); i++) {
                                sumSell += ((DepthLevel) depth.getSellLevels().get(i)).getVolume();
                                if (sellMax <= ((DepthLevel) depth.getSellLevels().get(i)).getVolume()) {
                                    sellMax = ((DepthLevel) depth.getSellLevels().get(i)).getVolume();
                                    secondSellIndex = topSellIndex;
                                    topSellIndex = i;
                                }
                            }
                            if (depth.getSellLevels().size() > 0) {
                                // The top seller's volume goes to cell11 and its name to cell8;
                                // the second seller's goes to cell12 and cell9.
                                viewHolder.warrantCell11.setText(PriceFormatter.formatVolume(((DepthLevel) depth.getSellLevels().get(topSellIndex)).getVolume(), decimalPlaces));
                                viewHolder.warrantCell8.setText(((DepthLevel) depth.getSellLevels().get(topSellIndex)).getBroker().getName());
                                if (depth.getSellLevels().size() > 1) {
                                    viewHolder.warrantCell12.setText(PriceFormatter.formatVolume(((DepthLevel) depth.getSellLevels().get(secondSellIndex)).getVolume(), decimalPlaces));
                                    viewHolder.warrantCell9.setText(((DepthLevel) depth.getSellLevels().get(secondSellIndex)).getBroker().getName());
                                }
                            }
                            // Totals include every level, not only the two brokers shown.
                            viewHolder.warrantCell4.setText(PriceFormatter.formatVolume(sumBuy, decimalPlaces));
                            // Both totals are written last, replacing the two "----" placeholders
                            // set when the cells were cleared.
                            viewHolder.warrantCell10.setText(PriceFormatter.formatVolume(sumSell, decimalPlaces));
                        }
                    }
                }
                // Warrant, ETF, Future and Stock share page drawing. For warrants, the block above
                // has already filled the warrant cells.
                switch (this.marketType) {
                    // Each type branch ends in break, so exactly one branch draws per call, and
                    // the warrant block above has already run for warrants.
                    case Warrant:
                    case ETF:
                    case Future:
                    case Stock: {
                        // Spread is last minus previous close, so 52.3 - 50.0 = 2.3; it is
                        // negative on a down day.
                        float spread = this.quote.getLastPrice() - this.quote.getPreviousClose();
                        // A page not listed under this branch reaches default and draws nothing,
                        // leaving the cells as they were.
                        switch (this.displayMode) {
                            case BSD_STOCK: {
                                // Non-Taiwan markets fill a six-cell page, Taiwan a nine-cell one.
                                // Each branch writes only the cells its arrays list.
                                if (!Quadetec.isTaiwanMarket()) {
                                    this.quote.getFundamentals();
                                    // A previous close of 0 means no data: the cells are blanked
                                    // and drawing stops. The change and percent cells, which are
                                    // based on the previous close, are thus never computed from 0.
                                    if (this.quote.getPreviousClose() == 0.0F) {
                                        // These are the six cells of the non-Taiwan layout: last
                                        // price, volume, change, percent, high and low.
                                        TextView[] column = {viewHolder.cell1, viewHolder.cell2, viewHolder.cell3, viewHolder.cell4, viewHolder.cell5, viewHolder.cell6};
                                        for (int i = 0; i < column.length; i++) {
                                            column[i].setText("");
                                            applyColorAndBackground(0.0F, column[i]);
                                        }
                                        // This break leaves the page switch. The outer case's
                                        // break then ends drawing and the method returns.
                                        break;
                                    }
                                    TextView[] column = {viewHolder.cell1, viewHolder.cell2, viewHolder.cell3, viewHolder.cell4, viewHolder.cell5, viewHolder.cell6};
                                    for (int i = 0; i < column.length; i++) {
                                        // Cells are preset to "----" so that any value not written
                                        // below shows a placeholder instead of stale text.
                                        column[i].setText("----");
                                        applyColorAndBackground(0.0F, column[i]);
                                    }
                                    // The size from textSizeFor is applied only in Hong Kong
                                    // branches; other markets keep the view's own text size.
                                    textSize = PriceFormatter.textSizeFor(this.quote.getLastPrice(), isIndex);
                                    // symbolToPrice is used here only to compute hasPrice. The
                                    // price shown in cell1 is formatted again below.
                                    String symbolToPrice;
                                    if (isHongKong) {
                                        // Hong Kong uses formatHkPrice with the index flag and
                                        // resizes cell1 with the size just derived from the last
                                        // price.
                                        symbolToPrice = PriceFormatter.formatHkPrice(this.quote.getLastPrice(), isIndex);
                                        viewHolder.cell1.setTextSize(textSize);
                                    } else {
                                        symbolToPrice = PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLastPrice());
                                    }
                                    // hasPrice is false when the formatter turns the last price
                                    // into the "----" placeholder. It gates the change and percent
                                    // cells.
                                    boolean hasPrice = symbolToPrice.compareTo("----") != 0;
                                    textSize = PriceFormatter.textSizeFor(this.quote.getBidPrice(), isIndex);
                                    if (isHongKong) {
                                        // cell1 shows the last price, coloured from the same value
                                        // on the next line.
                                        viewHolder.cell1.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLastPrice()));
                                        viewHolder.cell1.setTextSize(textSize);
                                    } else {
                                        viewHolder.cell1.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLastPrice()));
                                    }
                                    applyColorAndBackground(this.quote.getLastPrice(), viewHolder.cell1);
                                    // cell2 holds a volume figure, and which one depends on the
                                    // market and the volume feed setting.
                                    textSize = PriceFormatter.textSizeFor(this.quote.getTickVolume(), isIndex);
                                    if (isHongKong) {
                                        // Hong Kong formats the tick volume with formatPrice
                                        // instead of formatVolume and resizes the cell.
                                        viewHolder.cell2.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getTickVolume()));
                                        viewHolder.cell2.setTextSize(textSize);
                                    } else if (Quadetec.isVolumeFeedEnabled() && (Quadetec.isUsMarket() || Quadetec.isChinaMarket())) {
                                        // US and China quotes with the volume feed enabled show
                                        // accumulated volume instead of tick volume, and the
                                        // column header is renamed to match.
                                        viewHolder.cell2.setText(PriceFormatter.formatAmount(PortfolioManager.getDefaultItem(), this.quote.getTotalVolume()));
                                        ((TextView) bsdStockView.findViewById(R.id.info_ask_name)).setText(getResources().getString(R.string.InfoMsg_AccumulatedVolume));
                                    } else {
                                        // Default case: tick volume formatted with the shared
                                        // decimal setting, and the header keeps its layout text.
                                        viewHolder.cell2.setText(PriceFormatter.formatVolume(this.quote.getTickVolume(), decimalPlaces));
                                    }
                                    // High and low fill cells 5 and 6, each coloured from its own
                                    // price, with Hong Kong resizing both.
                                    textSize = PriceFormatter.textSizeFor(this.quote.getHighPrice(), isIndex);
                                    if (isHongKong) {
                                        viewHolder.cell5.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getHighPrice()));
                                        viewHolder.cell5.setTextSize(textSize);
                                    } else {
                                        viewHolder.cell5.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getHighPrice()));
                                    }
                                    applyColorAndBackground(this.quote.getHighPrice(), viewHolder.cell5);
                                    textSize = PriceFormatter.textSizeFor(this.quote.getLowPrice(), isIndex);
                                    if (isHongKong) {
                                        viewHolder.cell6.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLowPrice()));
                                        viewHolder.cell6.setTextSize(textSize);
                                    } else {
                                        viewHolder.cell6.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLowPrice()));
                                    }
                                    applyColorAndBackground(this.quote.getLowPrice(), viewHolder.cell6);
                                    // Change and percent are written only when the last price
                                    // formats to something other than "----". Otherwise both show
                                    // the blue placeholder.
                                    if (hasPrice) {
                                        textSize = PriceFormatter.textSizeFor(spread, isIndex);
                                        // market is known to be non-null here because the identity
                                        // check passed. The Hong Kong formatter takes the index
                                        // flag instead of the symbol.
                                        if (market.equals("HK")) {
                                            viewHolder.cell3.setText(PriceFormatter.formatChange(spread, isIndex));
                                            viewHolder.cell3.setTextSize(textSize);
                                        } else {
                                            // Other markets format the change keyed by the symbol,
                                            // for example a spread of 2.3.
                                            viewHolder.cell3.setText(PriceFormatter.formatChange(spread, InfoMsg.stockCode));
                                        }
                                        // The colour comes from changeColor, given the previous
                                        // close first and the last price second.
                                        viewHolder.cell3.setTextColor(ColorPalette.changeColor(this.quote.getPreviousClose(), this.quote.getLastPrice()));
                                    } else {
                                        viewHolder.cell3.setText("----");
                                        // -16776961 is the signed int form of 0xFF0000FF, the same
                                        // value as Color.BLUE, used for every "----" change
                                        // placeholder.
                                        viewHolder.cell3.setTextColor(-16776961);
                                    }
                                    if (hasPrice) {
                                        // The percent comes from the rounded display strings, not
                                        // the raw floats. With change 2.3 and previous close 50.0,
                                        // both are formatted first and then parsed back. Both
                                        // strings must parse as plain floats, or Float.parseFloat
                                        // throws NumberFormatException out of showStock. hasPrice
                                        // checks only the last price, not the previous close.
                                        viewHolder.cell4.setText(PriceFormatter.formatChangePercent(Float.parseFloat(PriceFormatter.formatChange(spread, InfoMsg.stockCode)), Float.parseFloat(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getPreviousClose())), true, true));
                                        // applyTextColor colours the percent text from the last
                                        // price only, leaving the background alone.
                                        applyTextColor(this.quote.getLastPrice(), viewHolder.cell4);
                                        // This break and the one after the placeholder both leave
                                        // the page switch, so the Taiwan layout below is never
                                        // reached from a non-Taiwan market.
                                        break;
                                    }
                                    viewHolder.cell4.setText("----");
                                    viewHolder.cell4.setTextColor(-16776961);
                                    break;
                                }
                                // Taiwan layout: the same zero rule applies, over nine cells.
                                if (this.quote.getPreviousClose() == 0.0F) {
                                    // The nine Taiwan cells are bid, tick volume, yesterday
                                    // volume, ask, change, total volume, last, percent and volume
                                    // ratio.
                                    TextView[] column = {viewHolder.cell1, viewHolder.cell2, viewHolder.cell3, viewHolder.cell4, viewHolder.cell5, viewHolder.cell6, viewHolder.cell7, viewHolder.cell8, viewHolder.cell9};
                                    for (int i = 0; i < column.length; i++) {
                                        column[i].setText("");
                                        applyColorAndBackground(0.0F, column[i]);
                                    }
                                    break;
                                }
                                // Nothing is preset to "----" here, and each of the nine cells is
                                // written on every pass below.
                                textSize = PriceFormatter.textSizeFor(this.quote.getLastPrice(), isIndex);
                                String symbolToPrice;
                                if (isHongKong) {
                                    symbolToPrice = PriceFormatter.formatHkPrice(this.quote.getLastPrice(), isIndex);
                                    viewHolder.cell1.setTextSize(textSize);
                                } else {
                                    symbolToPrice = PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLastPrice());
                                }
                                boolean hasPrice = symbolToPrice.compareTo("----") != 0;
                                textSize = PriceFormatter.textSizeFor(this.quote.getBidPrice(), isIndex);
                                if (isHongKong) {
                                    // In this layout cell1 holds the bid and cell7 the last price.
                                    // The string computed for hasPrice is reused as cell7's text.
                                    viewHolder.cell1.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getBidPrice()));
                                    viewHolder.cell1.setTextSize(textSize);
                                } else {
                                    viewHolder.cell1.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getBidPrice()));
                                }
                                applyColorAndBackground(this.quote.getBidPrice(), viewHolder.cell1);
                                // Volume cells take the plain cell background rather than price
                                // colouring.
                                viewHolder.cell2.setText(PriceFormatter.formatVolume(this.quote.getTickVolume(), decimalPlaces));
                                viewHolder.cell2.setBackgroundColor(ColorPalette.cellBackground);
                                // Yesterday's volume is shown here and also serves as the divisor
                                // of the cell9 ratio.
                                viewHolder.cell3.setText(PriceFormatter.formatVolume(this.quote.getYesterdayVolume(), decimalPlaces));
                                viewHolder.cell3.setBackgroundColor(ColorPalette.cellBackground);
                                // The ask price goes to cell4 and is coloured from its value, like
                                // the bid in cell1.
                                textSize = PriceFormatter.textSizeFor(this.quote.getAskPrice(), isIndex);
                                if (isHongKong) {
                                    viewHolder.cell4.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getAskPrice()));
                                    viewHolder.cell4.setTextSize(textSize);
                                } else {
                                    viewHolder.cell4.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getAskPrice()));
                                }
                                applyColorAndBackground(this.quote.getAskPrice(), viewHolder.cell4);
                                if (hasPrice) {
                                    textSize = PriceFormatter.textSizeFor(spread, isIndex);
                                    if (market.equals("HK")) {
                                        viewHolder.cell5.setText(PriceFormatter.formatChange(spread, isIndex));
                                        viewHolder.cell5.setTextSize(textSize);
                                    } else {
                                        // Outside Hong Kong this layout passes the commodity to
                                        // formatChange, while the non-Taiwan layout passes the
                                        // symbol.
                                        viewHolder.cell5.setText(PriceFormatter.formatChange(commodity, spread));
                                    }
                                    viewHolder.cell5.setTextColor(ColorPalette.changeColor(this.quote.getPreviousClose(), this.quote.getLastPrice()));
                                } else {
                                    viewHolder.cell5.setText("----");
                                    viewHolder.cell5.setTextColor(-16776961);
                                }
                                // Total volume is shown in cell6 and is the numerator of the cell9
                                // ratio.
                                viewHolder.cell6.setText(PriceFormatter.formatVolume(this.quote.getTotalVolume(), decimalPlaces));
                                viewHolder.cell6.setBackgroundColor(ColorPalette.cellBackground);
                                // cell7 reuses the string already formatted for hasPrice and is
                                // coloured from the last price.
                                viewHolder.cell7.setText(symbolToPrice);
                                applyColorAndBackground(this.quote.getLastPrice(), viewHolder.cell7);
                                if (hasPrice) {
                                    // The same percent rule as the non-Taiwan layout applies: the
                                    // formatted change over the formatted previous close, both
                                    // parsed back to floats.
                                    viewHolder.cell8.setText(PriceFormatter.formatChangePercent(Float.parseFloat(PriceFormatter.formatChange(spread, InfoMsg.stockCode)), Float.parseFloat(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getPreviousClose())), true, true));
                                    applyTextColor(this.quote.getLastPrice(), viewHolder.cell8);
                                } else {
                                    viewHolder.cell8.setText("----");
                                    viewHolder.cell8.setTextColor(-16776961);
                                }
                                if (this.quote.getYesterdayVolume() == 0.0F) {
                                    viewHolder.cell9.setText("----");
                                    // cell9 keeps its previous background in this case, since only
                                    // the ratio path sets it.
                                    break;
                                }
                                // Volume ratio of today over yesterday: 1500 / 1000 = 1.5. The
                                // zero check above keeps a yesterday volume of 0 out of the
                                // divisor.
                                viewHolder.cell9.setText(PriceFormatter.formatDecimal(this.quote.getTotalVolume() / this.quote.getYesterdayVolume(), isIndex));
                                viewHolder.cell9.setBackgroundColor(ColorPalette.cellBackground);
                                break;
                            }
                            case OHL_STOCK: {
                                // The non-Taiwan OHL page uses six cells: open, last, high, low,
                                // change and percent.
                                if (!Quadetec.isTaiwanMarket()) {
                                    // The label updates before the zero check, so it changes even
                                    // when the cells are blanked.
                                    setDealOrCloseTextView(viewHolder.dealOrCloseLabel);
                                    this.quote.getFundamentals();
                                    if (this.quote.getPreviousClose() == 0.0F) {
                                        TextView[] column = {viewHolder.cell1, viewHolder.cell2, viewHolder.cell3, viewHolder.cell4, viewHolder.cell5, viewHolder.cell6};
                                        for (int i = 0; i < column.length; i++) {
                                            column[i].setText("");
                                            applyColorAndBackground(0.0F, column[i]);
                                        }
                                        break;
                                    }
                                    // Open price in cell1, coloured from its value, with Hong Kong
                                    // resizing the cell.
                                    textSize = PriceFormatter.textSizeFor(this.quote.getOpenPrice(), isIndex);
                                    if (isHongKong) {
                                        viewHolder.cell1.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getOpenPrice()));
                                        viewHolder.cell1.setTextSize(textSize);
                                    } else {
                                        viewHolder.cell1.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getOpenPrice()));
                                    }
                                    applyColorAndBackground(this.quote.getOpenPrice(), viewHolder.cell1);
                                    // Last price in cell2.
                                    textSize = PriceFormatter.textSizeFor(this.quote.getLastPrice(), isIndex);
                                    if (isHongKong) {
                                        viewHolder.cell2.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLastPrice()));
                                        viewHolder.cell2.setTextSize(textSize);
                                    } else {
                                        viewHolder.cell2.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLastPrice()));
                                    }
                                    applyColorAndBackground(this.quote.getLastPrice(), viewHolder.cell2);
                                    // High goes to cell3 and low to cell4.
                                    textSize = PriceFormatter.textSizeFor(this.quote.getHighPrice(), isIndex);
                                    if (isHongKong) {
                                        viewHolder.cell3.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getHighPrice()));
                                        viewHolder.cell3.setTextSize(textSize);
                                    } else {
                                        viewHolder.cell3.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getHighPrice()));
                                    }
                                    applyColorAndBackground(this.quote.getHighPrice(), viewHolder.cell3);
                                    textSize = PriceFormatter.textSizeFor(this.quote.getLowPrice(), isIndex);
                                    if (isHongKong) {
                                        viewHolder.cell4.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLowPrice()));
                                        viewHolder.cell4.setTextSize(textSize);
                                    } else {
                                        viewHolder.cell4.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLowPrice()));
                                    }
                                    applyColorAndBackground(this.quote.getLowPrice(), viewHolder.cell4);
                                    // hasPrice uses the same Hong Kong or non-Hong Kong formatter
                                    // choice as the bid/ask page.
                                    boolean hasPrice = (isHongKong ? PriceFormatter.formatHkPrice(this.quote.getLastPrice(), isIndex)
                                            : PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLastPrice())).compareTo("----") != 0;
                                    // The change and percent logic of the bid/ask page applies
                                    // here too, but writes cells 5 and 6.
                                    if (hasPrice) {
                                        textSize = PriceFormatter.textSizeFor(spread, isIndex);
                                        if (market.equals("HK")) {
                                            viewHolder.cell5.setText(PriceFormatter.formatChange(spread, isIndex));
                                            viewHolder.cell5.setTextSize(textSize);
                                        } else {
                                            viewHolder.cell5.setText(PriceFormatter.formatChange(spread, InfoMsg.stockCode));
                                        }
                                        viewHolder.cell5.setTextColor(ColorPalette.changeColor(this.quote.getPreviousClose(), this.quote.getLastPrice()));
                                    } else {
                                        viewHolder.cell5.setText("----");
                                        viewHolder.cell5.setTextColor(-16776961);
                                    }
                                    if (hasPrice) {
                                        viewHolder.cell6.setText(PriceFormatter.formatChangePercent(Float.parseFloat(PriceFormatter.formatChange(spread, InfoMsg.stockCode)), Float.parseFloat(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getPreviousClose())), true, true));
                                        applyTextColor(this.quote.getLastPrice(), viewHolder.cell6);
                                        // Breaking after the percent skips the placeholder lines
                                        // below.
                                        break;
                                    }
                                    viewHolder.cell6.setText("----");
                                    viewHolder.cell6.setTextColor(-16776961);
                                    break;
                                }
                                // The Taiwan OHL page spreads open, last, inner volume, high,
                                // change, outer volume, low, percent and ratio over nine cells.
                                setDealOrCloseTextView(viewHolder.dealOrCloseLabel);
                                if (this.quote.getPreviousClose() == 0.0F) {
                                    TextView[] column = {viewHolder.cell1, viewHolder.cell2, viewHolder.cell3, viewHolder.cell4, viewHolder.cell5, viewHolder.cell6, viewHolder.cell7, viewHolder.cell8, viewHolder.cell9};
                                    for (int i = 0; i < column.length; i++) {
                                        column[i].setText("");
                                        applyColorAndBackground(0.0F, column[i]);
                                    }
                                    // Blanking resets colours through applyColorAndBackground, so
                                    // the inner and outer volume cells get their fixed text
                                    // colours back.
                                    viewHolder.cell3.setTextColor(Color.parseColor("#636363"));
                                    viewHolder.cell6.setTextColor(Color.parseColor("#DF7138"));
                                    break;
                                }
                                // Ticks are fetched after the zero check and are read only when
                                // the volume feed is off.
                                List<RtSample> ticks = this.quote.getTicks();
                                textSize = PriceFormatter.textSizeFor(this.quote.getOpenPrice(), isIndex);
                                if (isHongKong) {
                                    viewHolder.cell1.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getOpenPrice()));
                                    viewHolder.cell1.setTextSize(textSize);
                                } else {
                                    viewHolder.cell1.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getOpenPrice()));
                                }
                                applyColorAndBackground(this.quote.getOpenPrice(), viewHolder.cell1);
                                textSize = PriceFormatter.textSizeFor(this.quote.getLastPrice(), isIndex);
                                if (isHongKong) {
                                    viewHolder.cell2.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLastPrice()));
                                    viewHolder.cell2.setTextSize(textSize);
                                } else {
                                    viewHolder.cell2.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLastPrice()));
                                }
                                applyColorAndBackground(this.quote.getLastPrice(), viewHolder.cell2);
                                // High goes to cell4 here, because cell3 is kept for inner volume.
                                textSize = PriceFormatter.textSizeFor(this.quote.getHighPrice(), isIndex);
                                if (isHongKong) {
                                    viewHolder.cell4.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getHighPrice()));
                                    viewHolder.cell4.setTextSize(textSize);
                                } else {
                                    viewHolder.cell4.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getHighPrice()));
                                }
                                applyColorAndBackground(this.quote.getHighPrice(), viewHolder.cell4);
                                // Outside Hong Kong the change text uses the commodity-aware
                                // formatter. The gate is the plain formatPrice result for every
                                // market.
                                if (PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLastPrice()).compareTo("----") != 0) {
                                    // Hong Kong takes formatChange with the index flag and other
                                    // markets the commodity overload. Neither path resizes the
                                    // cell.
                                    if (isHongKong) {
                                        viewHolder.cell5.setText(PriceFormatter.formatChange(spread, isIndex));
                                    } else {
                                        viewHolder.cell5.setText(PriceFormatter.formatChange(commodity, spread));
                                    }
                                    viewHolder.cell5.setTextColor(ColorPalette.changeColor(this.quote.getPreviousClose(), this.quote.getLastPrice()));
                                } else {
                                    viewHolder.cell5.setText("----");
                                    viewHolder.cell5.setTextColor(-16776961);
                                }
                                // Low goes to cell7.
                                textSize = PriceFormatter.textSizeFor(this.quote.getLowPrice(), isIndex);
                                if (isHongKong) {
                                    viewHolder.cell7.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLowPrice()));
                                    viewHolder.cell7.setTextSize(textSize);
                                } else {
                                    viewHolder.cell7.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLowPrice()));
                                }
                                applyColorAndBackground(this.quote.getLowPrice(), viewHolder.cell7);
                                // && binds tighter than ||, so this reads as Hong Kong with
                                // formatHkPrice not "----", or non-Hong Kong with formatPrice not
                                // "----".
                                if (isHongKong && PriceFormatter.formatHkPrice(this.quote.getLastPrice(), isIndex).compareTo("----") != 0
                                        || !isHongKong && PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLastPrice()).compareTo("----") != 0) {
                                    // The percent comes from the parsed display strings and is
                                    // coloured by applyTextColor from the last price.
                                    viewHolder.cell8.setText(PriceFormatter.formatChangePercent(Float.parseFloat(PriceFormatter.formatChange(spread, InfoMsg.stockCode)), Float.parseFloat(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getPreviousClose())), true, true));
                                    applyTextColor(this.quote.getLastPrice(), viewHolder.cell8);
                                } else {
                                    viewHolder.cell8.setText("----");
                                    viewHolder.cell8.setTextColor(-16776961);
                                }
                                // With the volume feed on, inner and outer volume come from the
                                // quote. Otherwise they are summed from the tick list, each tick
                                // classified by LimitSide.resolveSide against that tick's own bid
                                // and ask. Ticks resolved as neither IN nor OUT add to neither
                                // total.
                                double innerVolume;
                                double outerVolume;
                                // isVolumeFeedEnabled is read on every refresh, so toggling it
                                // switches the volume source on the next draw.
                                if (Quadetec.isVolumeFeedEnabled()) {
                                    innerVolume = this.quote.getInnerVolume();
                                    outerVolume = this.quote.getOuterVolume();
                                } else {
                                    // size is read before the lock is taken. The loop relies on
                                    // the list not shrinking between that read and the end of the
                                    // loop.
                                    int size = ticks.size();
                                    innerVolume = 0.0;
                                    outerVolume = 0.0;
                                    if (size != 0) {
                                        // Locking the tick list keeps out writers that lock the
                                        // same object for the whole summing loop.
                                        synchronized (ticks) {
                                            for (int i = 0; i < size; i++) {
                                                RtSample tick = ticks.get(i);
                                                // Example: a tick resolved IN with volume 200 and
                                                // one resolved OUT with volume 300 give inner 200
                                                // and outer 300.
                                                if (LimitSide.resolveSide(tick.getPrice(), tick.getBid(), tick.getAsk()) == LimitSide.IN) {
                                                    innerVolume += tick.getVolume();
                                                } else if (LimitSide.resolveSide(tick.getPrice(), tick.getBid(), tick.getAsk()) == LimitSide.OUT) {
                                                    outerVolume += tick.getVolume();
                                                }
                                            }
                                        }
                                    }
                                }
                                // A zero total shows a bare "0" instead of a formatted volume.
                                viewHolder.cell3.setText(innerVolume == 0.0 ? "0" : PriceFormatter.formatVolume(innerVolume, decimalPlaces));
                                viewHolder.cell3.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cell3.setTextColor(Color.parseColor("#636363"));
                                // Outer volume goes to cell6 with its own fixed colour, mirroring
                                // inner volume in cell3.
                                viewHolder.cell6.setText(outerVolume == 0.0 ? "0" : PriceFormatter.formatVolume(outerVolume, decimalPlaces));
                                viewHolder.cell6.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cell6.setTextColor(Color.parseColor("#DF7138"));
                                // Outer-to-inner ratio: inner 400 and outer 600 give 1.5. Outer 0
                                // with a nonzero inner shows "0.00". An inner of 0 passes 0 to
                                // formatDecimal instead of dividing.
                                String ratio = outerVolume == 0.0 && innerVolume != 0.0 ? "0.00"
                                        : PriceFormatter.formatDecimal(innerVolume != 0.0 ? (float) (outerVolume / innerVolume) : 0.0F, isIndex);
                                // With the example above, inner 200 and outer 300 give 300 / 200 =
                                // 1.5.
                                viewHolder.cell9.setText(ratio);
                                viewHolder.cell9.setBackgroundColor(ColorPalette.cellBackground);
                                break;
                            }
                            case W52_STOCK: {
                                // The non-Taiwan 52-week page presets four cells to "----", so any
                                // cell left unwritten shows a placeholder.
                                if (!Quadetec.isTaiwanMarket()) {
                                    this.quote.getFundamentals();
                                    if (this.quote.getPreviousClose() == 0.0F) {
                                        TextView[] column = {viewHolder.cell1, viewHolder.cell2, viewHolder.cell3, viewHolder.cell4};
                                        for (int i = 0; i < column.length; i++) {
                                            column[i].setText("");
                                            applyColorAndBackground(0.0F, column[i]);
                                        }
                                        break;
                                    }
                                    TextView[] column = {viewHolder.cell1, viewHolder.cell2, viewHolder.cell3, viewHolder.cell4};
                                    for (int i = 0; i < column.length; i++) {
                                        column[i].setText("----");
                                        applyColorAndBackground(0.0F, column[i]);
                                    }
                                    // The non-Taiwan 52-week page shows volumes: today, yesterday,
                                    // their ratio and the average.
                                    viewHolder.cell1.setText(PriceFormatter.formatVolume(this.quote.getTotalVolume(), decimalPlaces));
                                    viewHolder.cell1.setBackgroundColor(ColorPalette.cellBackground);
                                    applyColorAndBackground(0.0F, viewHolder.cell1);
                                    viewHolder.cell2.setText(PriceFormatter.formatVolume(this.quote.getYesterdayVolume(), decimalPlaces));
                                    viewHolder.cell2.setBackgroundColor(ColorPalette.cellBackground);
                                    applyColorAndBackground(0.0F, viewHolder.cell2);
                                    // Example: total 3000 over yesterday 2000 gives 1.5. A
                                    // yesterday volume of 0 keeps "----" and skips the division.
                                    if (this.quote.getYesterdayVolume() == 0.0F) {
                                        viewHolder.cell3.setText("----");
                                    } else {
                                        viewHolder.cell3.setText(PriceFormatter.formatDecimal(this.quote.getTotalVolume() / this.quote.getYesterdayVolume(), isIndex));
                                        viewHolder.cell3.setBackgroundColor(ColorPalette.cellBackground);
                                    }
                                    // Average volume goes to cell4.
                                    viewHolder.cell4.setText(PriceFormatter.formatVolume(this.quote.getAverageVolume(), decimalPlaces));
                                    viewHolder.cell4.setBackgroundColor(ColorPalette.cellBackground);
                                    break;
                                }
                                // bookState may be null, in which case the EPS, P/E and yield
                                // cells keep the "----" placeholders set below.
                                BookState bookState = this.quote.getFundamentals();
                                // The Taiwan 52-week page also blanks its six cells when the
                                // previous close is 0, even though it shows yearly data.
                                if (this.quote.getPreviousClose() == 0.0F) {
                                    TextView[] column = {viewHolder.cell1, viewHolder.cell2, viewHolder.cell3, viewHolder.cell4, viewHolder.cell5, viewHolder.cell6};
                                    for (int i = 0; i < column.length; i++) {
                                        column[i].setText("");
                                        applyColorAndBackground(0.0F, column[i]);
                                    }
                                    break;
                                }
                                // These placeholders are what EPS, P/E and yield show when
                                // bookState is null or a value is skipped below.
                                TextView[] column = {viewHolder.cell1, viewHolder.cell2, viewHolder.cell3, viewHolder.cell4, viewHolder.cell5, viewHolder.cell6};
                                for (int i = 0; i < column.length; i++) {
                                    column[i].setText("----");
                                    applyColorAndBackground(0.0F, column[i]);
                                }
                                // Debug log of the formatted year high.
                                Log.d("W52_STOCK", "52\u9031\u6700\u9ad8 = " + PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getYearHigh()));
                                if (isHongKong) {
                                    // Year high in cell1, with its text coloured by applyTextColor
                                    // from that value.
                                    viewHolder.cell1.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getYearHigh()));
                                } else {
                                    viewHolder.cell1.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getYearHigh()));
                                }
                                viewHolder.cell1.setBackgroundColor(ColorPalette.cellBackground);
                                applyTextColor(this.quote.getYearHigh(), viewHolder.cell1);
                                if (isHongKong) {
                                    // Year low in cell2, coloured the same way.
                                    viewHolder.cell2.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getYearLow()));
                                } else {
                                    viewHolder.cell2.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getYearLow()));
                                }
                                Log.d("W52_STOCK", "52\u9031\u6700\u4f4e ) = " + PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getYearLow()));
                                viewHolder.cell2.setBackgroundColor(ColorPalette.cellBackground);
                                applyTextColor(this.quote.getYearLow(), viewHolder.cell2);
                                Log.d("W52_STOCK", "3\u6708\u8ecd\u4eae = " + PriceFormatter.formatVolume(this.quote.getAverageVolume(), decimalPlaces));
                                // Average volume in cell3, formatted as a volume with no
                                // colouring.
                                viewHolder.cell3.setText(PriceFormatter.formatVolume(this.quote.getAverageVolume(), decimalPlaces));
                                viewHolder.cell3.setBackgroundColor(ColorPalette.cellBackground);
                                Log.d("W52_STOCK", "W52_STOCK come =   stockdata = " + bookState);
                                if (bookState == null) {
                                    // Leaving here keeps the "----" placeholders in cells 4 to 6.
                                    break;
                                }
                                Log.d("W52_STOCK", "\uff25\uff30\uff33 come =   stockdata = " + PriceFormatter.formatPrice(InfoMsg.stockCode, bookState.getEps()));
                                // EPS is formatted as a price keyed by the symbol.
                                viewHolder.cell4.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, bookState.getEps()));
                                viewHolder.cell4.setBackgroundColor(ColorPalette.cellBackground);
                                // P/E is last price over EPS: 60 / 4 = 15. It is computed only for
                                // a nonzero EPS, and a non-positive result shows "----". With an
                                // EPS of 0 the cell keeps its "----" placeholder.
                                if (bookState.getEps() != 0.0F) {
                                    float PE = this.quote.getLastPrice() / bookState.getEps();
                                    // A negative EPS gives a negative P/E, which shows "----": 60
                                    // / -4 = -15.
                                    viewHolder.cell5.setText(PE > 0.0F ? PriceFormatter.formatPrice(InfoMsg.stockCode, PE) : "----");
                                }
                                // The background is set whether or not a P/E was written.
                                viewHolder.cell5.setBackgroundColor(ColorPalette.cellBackground);
                                // For index securities the yield is formatted as is; otherwise a
                                // non-positive yield shows "----".
                                if (isIndex) {
                                    viewHolder.cell6.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, bookState.getYield()));
                                } else {
                                    float yeild = bookState.getYield();
                                    // Example: a yield of 0 or below shows "----", while a
                                    // positive yield goes through formatYield.
                                    viewHolder.cell6.setText(yeild > 0.0F ? PriceFormatter.formatYield(yeild) : "----");
                                }
                                viewHolder.cell6.setBackgroundColor(ColorPalette.cellBackground);
                                break;
                            }
                            case Best5: {
                                // The same rule as the warrant cells: code 28 uses the
                                // broker-depth layout, any other code the five-level grid.
                                if (this.marketCode.intValue() != 28) {
                                    // The five-level grid is used for every marketCode other than
                                    // 28.
                                    List<BidAskSnapshot> snapshots = this.quote.getBestQuotes();
                                    // The column arrays share five rows: bid price, bid volume,
                                    // ask price and ask volume, with matching icons and row
                                    // layouts for highlights.
                                    TextView[] bidPrices = {viewHolder.cell1, viewHolder.cell2, viewHolder.cell3, viewHolder.cell4, viewHolder.cell5};
                                    TextView[] bidVolumes = {viewHolder.cell6, viewHolder.cell7, viewHolder.cell8, viewHolder.cell9, viewHolder.cell10};
                                    TextView[] askPrices = {viewHolder.cell11, viewHolder.cell12, viewHolder.cell13, viewHolder.cell14, viewHolder.cell15};
                                    TextView[] askVolumes = {viewHolder.cell16, viewHolder.cell17, viewHolder.cell18, viewHolder.cell19, viewHolder.cell20};
                                    ImageView[] deadCrossIcons = {viewHolder.deadCrossIcon1, viewHolder.deadCrossIcon2, viewHolder.deadCrossIcon3, viewHolder.deadCrossIcon4, viewHolder.deadCrossIcon5};
                                    ImageView[] goldCrossIcons = {viewHolder.goldCrossIcon1, viewHolder.goldCrossIcon2, viewHolder.goldCrossIcon3, viewHolder.goldCrossIcon4, viewHolder.goldCrossIcon5};
                                    LinearLayout[] bidRows = {viewHolder.bidRow1, viewHolder.bidRow2, viewHolder.bidRow3, viewHolder.bidRow4, viewHolder.bidRow5};
                                    LinearLayout[] askRows = {viewHolder.askRow1, viewHolder.askRow2, viewHolder.askRow3, viewHolder.askRow4, viewHolder.askRow5};
                                    // The highlights and cross icons of all five rows are reset
                                    // before drawing, so markers from the previous refresh never
                                    // linger. 8 is View.GONE, and the 0 used further down is
                                    // View.VISIBLE.
                                    for (int i = 0; i < 5; i++) {
                                        bidRows[i].setBackgroundColor(0);
                                        askRows[i].setBackgroundColor(0);
                                        deadCrossIcons[i].setVisibility(8);
                                        goldCrossIcons[i].setVisibility(8);
                                    }
                                    // The snapshot list is read under its monitor for drawing,
                                    // both marker passes and the trailing blanks.
                                    synchronized (snapshots) {
                                        // Snapshot i fills row i, so the list must hold no more
                                        // than five entries, the length of every column array.
                                        for (int i = 0; i < snapshots.size(); i++) {
                                            // For futures the bid is rounded to the nearest
                                            // integer with floor(x + 0.5), so 12345.6 becomes
                                            // 12346. isExtended then decides whether the row shows
                                            // the market-price label instead of a number.
                                            // Resources are read only while the host activity is
                                            // not finishing, and hostActivity must be set.
                                            if (commodity.getMarket() == SecurityType.Future
                                                    && RealtimeQuoteCache.isExtended((int) Math.floor((double) snapshots.get(i).getBidPrice() + 0.5))) {
                                                // When the activity is finishing, the cell keeps its
                                                // previous text, but its colour and the volume are
                                                // still updated.
                                                if (!hostActivity.isFinishing()) {
                                                    bidPrices[i].setText(hostActivity.getResources().getString(R.string.marketprice));
                                                }
                                            } else if (isHongKong) {
                                                bidPrices[i].setText(PriceFormatter.formatPrice(InfoMsg.stockCode, snapshots.get(i).getBidPrice()));
                                            } else {
                                                bidPrices[i].setText(PriceFormatter.formatPrice(InfoMsg.stockCode, snapshots.get(i).getBidPrice()));
                                                // A bid equal to the last trade price gets an orange
                                                // row. This applies only outside Hong Kong, only for
                                                // a positive last price, and only for a finite
                                                // nonzero bid. The comparison is exact float
                                                // equality.
                                                if (snapshots.get(i).getBidPrice() == this.quote.getLastPrice()
                                                        && this.quote.getLastPrice() > 0.0F
                                                        && snapshots.get(i).getBidPrice() != 0.0F
                                                        && !Double.isNaN(snapshots.get(i).getBidPrice())
                                                        && !Double.isInfinite(snapshots.get(i).getBidPrice())
                                                        && !hostActivity.isFinishing()) {
                                                    bidRows[i].setBackgroundColor(hostActivity.getResources().getColor(R.color.orange));
                                                }
                                            }
                                            // The colour is applied from the raw bid, even when
                                            // the cell shows the market-price label.
                                            applyColorAndBackground(snapshots.get(i).getBidPrice(), bidPrices[i]);
                                            bidVolumes[i].setText(PriceFormatter.formatVolume(snapshots.get(i).getBidVolume(), decimalPlaces));
                                            // The ask side mirrors the bid side. Extended futures
                                            // prices show the label; other prices are formatted,
                                            // and outside Hong Kong a match with the last price
                                            // gets the orange highlight.
                                            if (commodity.getMarket() == SecurityType.Future
                                                    && RealtimeQuoteCache.isExtended((int) Math.floor((double) snapshots.get(i).getAskPrice() + 0.5))) {
                                                if (!hostActivity.isFinishing()) {
                                                    askPrices[i].setText(hostActivity.getResources().getString(R.string.marketprice));
                                                }
                                            } else if (isHongKong) {
                                                askPrices[i].setText(PriceFormatter.formatPrice(InfoMsg.stockCode, snapshots.get(i).getAskPrice()));
                                            } else {
                                                askPrices[i].setText(PriceFormatter.formatPrice(InfoMsg.stockCode, snapshots.get(i).getAskPrice()));
                                                if (snapshots.get(i).getAskPrice() == this.quote.getLastPrice()
                                                        && this.quote.getLastPrice() > 0.0F
                                                        && snapshots.get(i).getAskPrice() != 0.0F
                                                        && !Double.isNaN(snapshots.get(i).getAskPrice())
                                                        && !Double.isInfinite(snapshots.get(i).getAskPrice())
                                                        && !hostActivity.isFinishing()) {
                                                    askRows[i].setBackgroundColor(hostActivity.getResources().getColor(R.color.orange));
                                                }
                                            }
                                            applyColorAndBackground(snapshots.get(i).getAskPrice(), askPrices[i]);
                                            // Ask volume goes to the last column.
                                            askVolumes[i].setText(PriceFormatter.formatVolume(snapshots.get(i).getAskVolume(), decimalPlaces));
                                            if (TaDataLoader.indicatorCache != null && !TaDataLoader.indicatorCache.isEmpty()) {
                                                TaDataLoader.indicatorCache.get(InfoMsg.stockCode);
                                            }
                                        }
                                        // Dead-cross marker on the bid side.
                                        for (int i = 0; i < snapshots.size(); i++) {
                                            // The indicator entry must hold Float values under all
                                            // four keys. A missing key unboxes null and throws
                                            // NullPointerException, and any other value type
                                            // throws ClassCastException. dataSource must be
                                            // non-null whenever an entry exists, since it starts
                                            // out null.
                                            if (TaDataLoader.indicatorCache != null && !TaDataLoader.indicatorCache.isEmpty()
                                                    && TaDataLoader.indicatorCache.get(InfoMsg.stockCode) != null) {
                                                // The four indicator values are the same for every
                                                // level. Only the price passed to crossSignal
                                                // changes from level to level.
                                                HashMap<String, Object> highData = TaDataLoader.indicatorCache.get(InfoMsg.stockCode);
                                                float High5 = (Float) highData.get("MAX8(D1HIGH)");
                                                HashMap<String, Object> lowData = TaDataLoader.indicatorCache.get(InfoMsg.stockCode);
                                                float Low5 = (Float) lowData.get("MIN8(D1LOW)");
                                                HashMap<String, Object> kData = TaDataLoader.indicatorCache.get(InfoMsg.stockCode);
                                                float K = (Float) kData.get("D1KD_K9");
                                                HashMap<String, Object> dData = TaDataLoader.indicatorCache.get(InfoMsg.stockCode);
                                                float D = (Float) dData.get("D1KD_D9");
                                                // Only results 0 and 1 are acted on below. A signal
                                                // of 1 with a nonzero bid is the dead-cross
                                                // candidate.
                                                int signal = dataSource.crossSignal(snapshots.get(i).getBidPrice(), High5, Low5, K, D);
                                                // Levels whose signal is 0 and whose bid is nonzero
                                                // are passed over; their icons stay hidden from the
                                                // reset at the start of the refresh.
                                                if (signal != 0 || snapshots.get(i).getBidPrice() == 0.0F) {
                                                    // Inside this branch, signal 1 with a nonzero bid is
                                                    // the candidate case. A zero bid, or any signal
                                                    // other than 0 and 1, goes straight to hiding this
                                                    // level's icon.
                                                    if (signal == 1 && snapshots.get(i).getBidPrice() != 0.0F) {
                                                        boolean drop = false;
                                                        // The scan covers every ask level, not only row i.
                                                        for (int j = 0; j < snapshots.size(); j++) {
                                                            if (dataSource.crossSignal(snapshots.get(j).getAskPrice(), High5, Low5, K, D) == 1) {
                                                                drop = true;
                                                                break;
                                                            }
                                                        }
                                                        // && binds tighter than ||, so the day-low term
                                                        // needs both a signal of 1 and a low that differs
                                                        // from this bid.
                                                        if (drop || dataSource.crossSignal(this.quote.getLowPrice(), High5, Low5, K, D) == 1
                                                                && this.quote.getLowPrice() != snapshots.get(i).getBidPrice()) {
                                                            // This break leaves the outer level loop, so at most
                                                            // one dead-cross marker shows per refresh. No marker
                                                            // shows when any ask level yields signal 1. The same
                                                            // holds when the day low yields signal 1, but the
                                                            // low only counts when it differs from this level's
                                                            // bid.
                                                            break;
                                                        }
                                                        // 0 is View.VISIBLE. The icon is shown before its
                                                        // drawable is set, so a finishing activity leaves
                                                        // whatever drawable the view already had.
                                                        deadCrossIcons[i].setVisibility(0);
                                                        if (!hostActivity.isFinishing()) {
                                                            deadCrossIcons[i].setImageDrawable(hostActivity.getResources().getDrawable(R.drawable.q98_deadcross_icon));
                                                        }
                                                        break;
                                                    }
                                                    // Reached for a zero bid or for a signal other than
                                                    // 0 and 1. The icon was already hidden by the reset.
                                                    deadCrossIcons[i].setVisibility(8);
                                                }
                                            }
                                        }
                                        // Gold-cross marker on the ask side.
                                        for (int i = 0; i < snapshots.size(); i++) {
                                            if (TaDataLoader.indicatorCache != null && !TaDataLoader.indicatorCache.isEmpty()
                                                    && TaDataLoader.indicatorCache.get(InfoMsg.stockCode) != null) {
                                                HashMap<String, Object> highData = TaDataLoader.indicatorCache.get(InfoMsg.stockCode);
                                                float High5 = (Float) highData.get("MAX8(D1HIGH)");
                                                HashMap<String, Object> lowData = TaDataLoader.indicatorCache.get(InfoMsg.stockCode);
                                                float Low5 = (Float) lowData.get("MIN8(D1LOW)");
                                                HashMap<String, Object> kData = TaDataLoader.indicatorCache.get(InfoMsg.stockCode);
                                                float K = (Float) kData.get("D1KD_K9");
                                                HashMap<String, Object> dData = TaDataLoader.indicatorCache.get(InfoMsg.stockCode);
                                                float D = (Float) dData.get("D1KD_D9");
                                                // The ask side uses the opposite trigger: signal 0
                                                // with a nonzero ask is the gold-cross candidate.
                                                int signal = dataSource.crossSignal(snapshots.get(i).getAskPrice(), High5, Low5, K, D);
                                                if (signal == 0 && snapshots.get(i).getAskPrice() != 0.0F) {
                                                    boolean drop = false;
                                                    for (int j = 0; j < snapshots.size(); j++) {
                                                        // Any bid level that yields signal 0 suppresses the
                                                        // marker.
                                                        if (dataSource.crossSignal(snapshots.get(j).getBidPrice(), High5, Low5, K, D) == 0) {
                                                            drop = true;
                                                            break;
                                                        }
                                                    }
                                                    if (drop || dataSource.crossSignal(this.quote.getHighPrice(), High5, Low5, K, D) == 0
                                                            && this.quote.getHighPrice() != snapshots.get(i).getBidPrice()) {
                                                        // As on the bid side, this break ends the whole
                                                        // level loop. The gold-cross marker goes on the
                                                        // first ask level with signal 0 and a nonzero price.
                                                        // It is suppressed when any bid level yields 0, or
                                                        // when the day high yields 0 and differs from this
                                                        // level's bid price.
                                                        break;
                                                    }
                                                    // The icon is made visible before its drawable is
                                                    // set, in the same order as the dead-cross icon.
                                                    goldCrossIcons[i].setVisibility(0);
                                                    if (!hostActivity.isFinishing()) {
                                                        goldCrossIcons[i].setImageDrawable(hostActivity.getResources().getDrawable(R.drawable.q98_goldcross_icon));
                                                    }
                                                    break;
                                                }
                                                // A non-candidate level always ends with its icon
                                                // hidden, since the reset at the start of the
                                                // refresh already hid it.
                                                if (signal != 1 || snapshots.get(i).getAskPrice() == 0.0F) {
                                                    goldCrossIcons[i].setVisibility(8);
                                                }
                                            }
                                        }
                                        // Levels past the snapshot count show "----" and lose any
                                        // highlight.
                                        for (int i = 4; i >= snapshots.size(); i--) {
                                            // Unlike the warrant grid, empty rows here show "----"
                                            // rather than blanks.
                                            bidPrices[i].setText("----");
                                            applyColorAndBackground(0.0F, bidPrices[i]);
                                            bidVolumes[i].setText("----");
                                            askPrices[i].setText("----");
                                            applyColorAndBackground(0.0F, askPrices[i]);
                                            askVolumes[i].setText("----");
                                            // Row highlights are cleared again for rows without
                                            // data.
                                            bidRows[i].setBackgroundColor(0);
                                            askRows[i].setBackgroundColor(0);
                                        }
                                    }
                                    break;
                                }
                                // Broker-depth layout: everything is cleared first, and the buy
                                // and sell totals show "----" until depth data fills them.
                                viewHolder.cell1.setText("");
                                viewHolder.cell2.setText("");
                                viewHolder.cell3.setText("");
                                viewHolder.cell4.setText("----");
                                viewHolder.cell5.setText("");
                                viewHolder.cell6.setText("");
                                viewHolder.cell7.setText("");
                                viewHolder.cell8.setText("");
                                viewHolder.cell9.setText("");
                                viewHolder.cell10.setText("----");
                                viewHolder.cell11.setText("");
                                viewHolder.cell12.setText("");
                                viewHolder.cell13.setText("");
                                viewHolder.cell14.setText("");
                                viewHolder.cell15.setText("");
                                viewHolder.cell16.setText("");
                                viewHolder.cell17.setText("");
                                viewHolder.cell18.setText("");
                                viewHolder.cell19.setText("");
                                viewHolder.cell20.setText("");
                                // In this layout only the first row of each side can be
                                // highlighted.
                                viewHolder.bidRow1.setBackgroundColor(0);
                                viewHolder.askRow1.setBackgroundColor(0);
                                // Row i of these arrays is the i-th broker level. The first two
                                // levels use cells 2, 3 and 5, 6 on the buy side and cells 8, 9
                                // and 11, 12 on the sell side. The next two levels use cells 13 to
                                // 20.
                                TextView[] buyerNames = {viewHolder.cell2, viewHolder.cell3, viewHolder.cell13, viewHolder.cell14};
                                TextView[] buyerVolumes = {viewHolder.cell5, viewHolder.cell6, viewHolder.cell15, viewHolder.cell16};
                                TextView[] sellerNames = {viewHolder.cell8, viewHolder.cell9, viewHolder.cell17, viewHolder.cell18};
                                TextView[] sellerVolumes = {viewHolder.cell11, viewHolder.cell12, viewHolder.cell19, viewHolder.cell20};
                                // Without depth data, the cells stay as cleared above and both
                                // totals keep "----".
                                if (this.quote.getBrokerDepth() != null) {
                                    Depth depth = this.quote.getBrokerDepth();
                                    // The best buy price goes to cell1 and the best sell price to
                                    // cell7, each coloured from its value.
                                    viewHolder.cell1.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, depth.getBuyPrice()));
                                    applyColorAndBackground(depth.getBuyPrice(), viewHolder.cell1);
                                    // The best buy price is highlighted on exact equality with a
                                    // nonzero last price.
                                    if (depth.getBuyPrice() == this.quote.getLastPrice() && this.quote.getLastPrice() != 0.0F && !hostActivity.isFinishing()) {
                                        viewHolder.bidRow1.setBackgroundColor(hostActivity.getResources().getColor(R.color.orange));
                                    }
                                    viewHolder.cell7.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, depth.getSellPrice()));
                                    applyColorAndBackground(depth.getSellPrice(), viewHolder.cell7);
                                    if (depth.getSellPrice() == this.quote.getLastPrice() && this.quote.getLastPrice() != 0.0F && !hostActivity.isFinishing()) {
                                        viewHolder.askRow1.setBackgroundColor(hostActivity.getResources().getColor(R.color.orange));
                                    }
                                    // sumBuy totals every buy level, including those beyond the
                                    // four that are shown.
                                    float sumBuy = 0.0F;
                                    float buyMax = 0.0F;
                                    for (int i = 0; i < depth.getBuyLevels().size(); i++) {
                                        sumBuy += ((DepthLevel) depth.getBuyLevels().get(i)).getVolume();
                                        if (buyMax <= ((DepthLevel) depth.getBuyLevels().get(i)).getVolume()) {
                                            buyMax = ((DepthLevel) depth.getBuyLevels().get(i)).getVolume();
                                        }
                                    }
                                    // When enabled is false, the names and volumes of the top two
                                    // buy rows are blanked. Levels three and four stay as cleared
                                    // at the top of this layout.
                                    if (enabled) {
                                        // At most four levels are drawn, matching the four-entry
                                        // name, volume and stockCodes arrays.
                                        for (int i = 0; i < (depth.getBuyLevels().size() > 4 ? 4 : depth.getBuyLevels().size()); i++) {
                                            // A level without a broker leaves its cells blank. Its
                                            // stockCodes slot keeps whatever an earlier refresh
                                            // stored.
                                            if (((DepthLevel) depth.getBuyLevels().get(i)).getBroker() != null) {
                                                // The volume and name of level i go to slot i of
                                                // buyerVolumes and buyerNames.
                                                buyerVolumes[i].setText(PriceFormatter.formatVolume(((DepthLevel) depth.getBuyLevels().get(i)).getVolume(), decimalPlaces));
                                                buyerNames[i].setText(((DepthLevel) depth.getBuyLevels().get(i)).getBroker().getName());
                                                // detail defaults to a single space, so the stored
                                                // text always has something after the title's
                                                // separating space.
                                                String detail = " ";
                                                String title;
                                                // With info titled "A" and detail "B", the stored
                                                // text is "A B". A null detail keeps " ", which
                                                // gives "A" followed by two spaces.
                                                if (((DepthLevel) depth.getBuyLevels().get(i)).getInfo() != null) {
                                                    title = ((DepthLevel) depth.getBuyLevels().get(i)).getInfo().getTitle() != null
                                                            ? ((DepthLevel) depth.getBuyLevels().get(i)).getInfo().getTitle() : "No Information";
                                                    if (((DepthLevel) depth.getBuyLevels().get(i)).getInfo().getDetail() != null) {
                                                        detail = ((DepthLevel) depth.getBuyLevels().get(i)).getInfo().getDetail();
                                                    }
                                                } else {
                                                    // A level without info gets the fixed title "No
                                                    // Information".
                                                    title = "No Information";
                                                }
                                                // When a level has no info, detail stays " ". The
                                                // stored text is then "No Information" + " " + " ",
                                                // which is "No Information  " with two trailing
                                                // spaces. That is exactly the string the click
                                                // listeners ignore. A level whose info has a null
                                                // title but a non-null detail yields "No Information
                                                // <detail>", and that text is shown on click.
                                                stockCodes[i] = title + " " + detail;
                                            }
                                        }
                                    } else {
                                        // Only the first two buy levels' cells are blanked here.
                                        // Their stored details in stockCodes stay as they were.
                                        viewHolder.cell2.setText("");
                                        viewHolder.cell3.setText("");
                                        viewHolder.cell5.setText("");
                                        viewHolder.cell6.setText("");
                                    }
                                    // The sell side follows the same steps, writing cells 8, 9,
                                    // 11, 12 and 17 to 20.
                                    float sumSell = 0.0F;
                                    float sellMax = 0.0F;
                                    for (int i = 0; i < depth.getSellLevels().size(); i++) {
                                        sumSell += ((DepthLevel) depth.getSellLevels().get(i)).getVolume();
                                        if (sellMax <= ((DepthLevel) depth.getSellLevels().get(i)).getVolume()) {
                                            sellMax = ((DepthLevel) depth.getSellLevels().get(i)).getVolume();
                                        }
                                    }
                                    if (enabled) {
                                        // At most four sell levels are drawn, matching the
                                        // four-entry arrays.
                                        for (int i = 0; i < (depth.getSellLevels().size() > 4 ? 4 : depth.getSellLevels().size()); i++) {
                                            if (((DepthLevel) depth.getSellLevels().get(i)).getBroker() != null) {
                                                sellerVolumes[i].setText(PriceFormatter.formatVolume(((DepthLevel) depth.getSellLevels().get(i)).getVolume(), decimalPlaces));
                                                sellerNames[i].setText(((DepthLevel) depth.getSellLevels().get(i)).getBroker().getName());
                                                String detail = " ";
                                                String title;
                                                if (((DepthLevel) depth.getSellLevels().get(i)).getInfo() != null) {
                                                    title = ((DepthLevel) depth.getSellLevels().get(i)).getInfo().getTitle() != null
                                                            ? ((DepthLevel) depth.getSellLevels().get(i)).getInfo().getTitle() : "No Information";
                                                    if (((DepthLevel) depth.getSellLevels().get(i)).getInfo().getDetail() != null) {
                                                        detail = ((DepthLevel) depth.getSellLevels().get(i)).getInfo().getDetail();
                                                    }
                                                } else {
                                                    title = "No Information";
                                                }
                                                // Sell-side details go to indexCodes. Only slots 0
                                                // to 2 have click listeners, so a fourth seller's
                                                // detail is stored but never shown.
                                                indexCodes[i] = title + " " + detail;
                                            }
                                        }
                                    } else {
                                        // When disabled, the first two sell rows are blanked in
                                        // the same way as the buy rows.
                                        viewHolder.cell8.setText("");
                                        viewHolder.cell9.setText("");
                                        viewHolder.cell11.setText("");
                                        viewHolder.cell12.setText("");
                                    }
                                    // The totals replace the "----" placeholders only when depth
                                    // data exists.
                                    viewHolder.cell4.setText(PriceFormatter.formatVolume(sumBuy, decimalPlaces));
                                    viewHolder.cell10.setText(PriceFormatter.formatVolume(sumSell, decimalPlaces));
                                }
                                // The static enabled flag goes back to true after every pass
                                // through this page, even when no broker depth exists. Clearing it
                                // therefore hides broker names for one refresh only.
                                enabled = true;
                                break;
                            }
                            case Sector: {
                                // Both lists are rebuilt from scratch each refresh and must stay
                                // the same length. Index i in historyNames belongs to index i in
                                // sectorNames.
                                this.sectorNames.clear();
                                this.historyNames.clear();
                                // Each classification id of the commodity is looked up in the
                                // static Sector.sectors map.
                                for (int i = 0; i < commodity.getClassifications().size(); i++) {
                                    // Classifications without a Sector entry, or marked favorite,
                                    // are skipped. A sector is listed only when its parent exists
                                    // and the parent's own parent id is not 2610. The parent's
                                    // name is recorded, and the sector's own name goes to
                                    // historyNames at the same index.
                                    Sector sector = Sector.sectors.get(commodity.getClassifications().get(i));
                                    if (sector != null && !sector.getFavorite()) {
                                        String sectorName = sector.getName();
                                        Sector parentSector = Sector.sectors.get(sector.getParentId());
                                        // Example: sector "x" whose parent "A" has parent id 2610
                                        // is skipped. With any other grandparent id, A is added to
                                        // sectorNames and x to historyNames.
                                        if (parentSector != null && parentSector.getParentId() != 2610) {
                                            String parentName = parentSector.getName();
                                            this.sectorNames.add(parentName);
                                            this.historyNames.add(sectorName);
                                        }
                                    }
                                }
                                // Merge entries that share a parent sector.
                                for (int i = 0; i < this.sectorNames.size() - 1; i++) {
                                    // Parents with the same name collapse into one entry whose
                                    // history names are comma-joined. sectorNames [A, B, A] with
                                    // historyNames [x, y, z] become [A, B] with ["x,z", y].
                                    // Removing index k from both lists keeps them aligned.
                                    for (int k = 1; k < this.sectorNames.size(); k++) {
                                        // Once i is 1 or more, k passes through i, and the i != k
                                        // test keeps an entry from merging with itself.
                                        if (this.sectorNames.get(i).equals(this.sectorNames.get(k)) && i != k) {
                                            // Removing index k from sectorNames and historyNames
                                            // together keeps the lists aligned. The k-- then
                                            // rechecks the entry that moved into slot k.
                                            this.sectorNames.remove(k);
                                            // The joined text is stored at index i before index k
                                            // is removed.
                                            this.historyNames.set(i, this.historyNames.get(i) + "," + this.historyNames.get(k));
                                            this.historyNames.remove(k);
                                            k--;
                                        }
                                    }
                                }
                                // This case only rebuilds the two lists and writes no cell.
                                break;
                            }
                            case INFO_FUTURE: {
                                // With no future info, the nine cells are blanked and the inner
                                // and outer cells keep their fixed text colours.
                                FutureInfo futureInfo = this.quote.getFutureInfo();
                                // Ticks are fetched up front but are read only when the volume
                                // feed is off.
                                List<RtSample> ticks = this.quote.getTicks();
                                if (this.quote.getFutureInfo() == null) {
                                    TextView[] column = {viewHolder.cell1, viewHolder.cell2, viewHolder.cell3, viewHolder.cell4, viewHolder.cell5, viewHolder.cell6, viewHolder.cell7, viewHolder.cell8, viewHolder.cell9};
                                    for (int i = 0; i < column.length; i++) {
                                        column[i].setText("");
                                        applyColorAndBackground(0.0F, column[i]);
                                    }
                                    viewHolder.cell3.setTextColor(Color.parseColor("#636363"));
                                    viewHolder.cell6.setTextColor(Color.parseColor("#DF7138"));
                                    break;
                                }
                                // Open and last prices fill cells 1 and 2, each coloured from its
                                // value.
                                viewHolder.cell1.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getOpenPrice()));
                                applyColorAndBackground(this.quote.getOpenPrice(), viewHolder.cell1);
                                viewHolder.cell2.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLastPrice()));
                                applyColorAndBackground(this.quote.getLastPrice(), viewHolder.cell2);
                                // The settlement price goes to cell4, the upper limit to cell5 and
                                // the lower limit to cell7.
                                viewHolder.cell4.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, futureInfo.getSettlementPrice()));
                                applyColorAndBackground(futureInfo.getSettlementPrice(), viewHolder.cell4);
                                viewHolder.cell5.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, futureInfo.getUpperLimit()));
                                applyColorAndBackground(futureInfo.getUpperLimit(), viewHolder.cell5);
                                viewHolder.cell7.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, futureInfo.getLowerLimit()));
                                applyColorAndBackground(futureInfo.getLowerLimit(), viewHolder.cell7);
                                // An open interest of 0 shows "----".
                                if (futureInfo.getOpenInterest() != 0.0F) {
                                    viewHolder.cell8.setText(PriceFormatter.formatVolume(futureInfo.getOpenInterest(), decimalPlaces));
                                    viewHolder.cell8.setBackgroundColor(ColorPalette.cellBackground);
                                } else {
                                    viewHolder.cell8.setText("----");
                                }
                                // The inner and outer rule here is the same as on the Taiwan OHL
                                // page; the ratio is formatted with the index flag off.
                                int size = ticks.size();
                                // size is read before any lock, as on the OHL page.
                                double innerVolume;
                                double outerVolume;
                                if (Quadetec.isVolumeFeedEnabled()) {
                                    innerVolume = this.quote.getInnerVolume();
                                    outerVolume = this.quote.getOuterVolume();
                                } else {
                                    innerVolume = 0.0;
                                    outerVolume = 0.0;
                                    if (size != 0) {
                                        synchronized (ticks) {
                                            for (int i = 0; i < size; i++) {
                                                RtSample tick = ticks.get(i);
                                                if (LimitSide.resolveSide(tick.getPrice(), tick.getBid(), tick.getAsk()) == LimitSide.IN) {
                                                    innerVolume += tick.getVolume();
                                                } else if (LimitSide.resolveSide(tick.getPrice(), tick.getBid(), tick.getAsk()) == LimitSide.OUT) {
                                                    outerVolume += tick.getVolume();
                                                }
                                            }
                                        }
                                    }
                                }
                                // Inner and outer volume show "0" for a zero total and use their
                                // fixed colours.
                                viewHolder.cell3.setText(innerVolume == 0.0 ? "0" : PriceFormatter.formatVolume(innerVolume, decimalPlaces));
                                viewHolder.cell3.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cell3.setTextColor(Color.parseColor("#636363"));
                                viewHolder.cell6.setText(outerVolume == 0.0 ? "0" : PriceFormatter.formatVolume(outerVolume, decimalPlaces));
                                viewHolder.cell6.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cell6.setTextColor(Color.parseColor("#DF7138"));
                                // Example: inner 0 and outer 300 pass 0 to formatDecimal, while
                                // inner 300 and outer 0 show "0.00".
                                String ratio = outerVolume == 0.0 && innerVolume != 0.0 ? "0.00"
                                        : PriceFormatter.formatDecimal(innerVolume != 0.0 ? (float) (outerVolume / innerVolume) : 0.0F, false);
                                viewHolder.cell9.setText(ratio);
                                break;
                            }
                            case INFO_WARRANT: {
                                // The page needs the whole chain down to the first underlying's
                                // commodity. Any missing link falls through to the placeholders
                                // below.
                                if (this.quote.getWarrantInfo() != null && this.quote.getWarrantInfo().getUnderlyings() != null
                                        && this.quote.getWarrantInfo().getUnderlyings().size() != 0
                                        && this.quote.getWarrantInfo().getUnderlyings().get(0) != null
                                        && ((Contract) this.quote.getWarrantInfo().getUnderlyings().get(0)).getCommodity() != null) {
                                    // All nine cells get the plain background before any text is
                                    // written.
                                    viewHolder.cell1.setBackgroundColor(ColorPalette.cellBackground);
                                    viewHolder.cell2.setBackgroundColor(ColorPalette.cellBackground);
                                    viewHolder.cell3.setBackgroundColor(ColorPalette.cellBackground);
                                    viewHolder.cell4.setBackgroundColor(ColorPalette.cellBackground);
                                    viewHolder.cell5.setBackgroundColor(ColorPalette.cellBackground);
                                    viewHolder.cell6.setBackgroundColor(ColorPalette.cellBackground);
                                    viewHolder.cell7.setBackgroundColor(ColorPalette.cellBackground);
                                    viewHolder.cell8.setBackgroundColor(ColorPalette.cellBackground);
                                    viewHolder.cell9.setBackgroundColor(ColorPalette.cellBackground);
                                    // Only the first underlying is used, even when several are
                                    // listed.
                                    Contract contract = (Contract) this.quote.getWarrantInfo().getUnderlyings().get(0);
                                    // The underlying symbol is registered through
                                    // PortfolioManager.setFourthIndex before its quote is read. It
                                    // must already have an entry in cacheBySymbol, because the
                                    // lookup result is dereferenced straight away.
                                    PortfolioManager.setFourthIndex(contract.getCommodity().getSymbol());
                                    RealtimeQuoteCache underlyingQuote = PortfolioManager.cacheBySymbol.get(contract.getCommodity().getSymbol()).quote;
                                    // The underlying's last price is formatted with the warrant's
                                    // stockCode, so it follows the warrant's price rules.
                                    viewHolder.cell1.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, underlyingQuote.getLastPrice()));
                                    // The strike price goes to cell4.
                                    viewHolder.cell4.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getWarrantInfo().getStrikePrice()));
                                    // Underlying last times ratio over warrant last: 100 * 0.1 / 2
                                    // = 5. A warrant price of 0 makes the float division give
                                    // Infinity or NaN rather than an exception.
                                    viewHolder.cell7.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, underlyingQuote.getLastPrice() * contract.getRatio() / this.quote.getLastPrice()));
                                    // The warrant's last price goes to cell2, coloured from its
                                    // value.
                                    viewHolder.cell2.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLastPrice()));
                                    applyColorAndBackground(this.quote.getLastPrice(), viewHolder.cell2);
                                    // String.format uses the default locale, so the decimal
                                    // separator follows the device setting.
                                    viewHolder.cell5.setText(String.format("%.4f", Float.valueOf(contract.getRatio())));
                                    // Premium example for a call: warrant 0.8, ratio 0.1,
                                    // underlying 100, strike 95 give (8 - 5) / 100 * 100 = 3. A
                                    // zero underlying price shows "----" instead of dividing. A
                                    // "P" anywhere in the symbol selects the put formula.
                                    if (underlyingQuote.getLastPrice() != 0.0F) {
                                        // Premium in percent; a symbol without "P" is a call warrant.
                                        viewHolder.cell8.setText(PriceFormatter.formatDecimal(InfoMsg.stockCode.lastIndexOf("P") == -1
                                                ? (this.quote.getLastPrice() / contract.getRatio() - (underlyingQuote.getLastPrice() - this.quote.getWarrantInfo().getStrikePrice()))
                                                / underlyingQuote.getLastPrice() * 100.0F
                                                : (this.quote.getLastPrice() / contract.getRatio() - (this.quote.getWarrantInfo().getStrikePrice() - underlyingQuote.getLastPrice()))
                                                / underlyingQuote.getLastPrice() * 100.0F, isIndex));
                                    } else {
                                        // A zero underlying price lands here. For a put the
                                        // formula mirrors the call: warrant 0.5, ratio 0.1,
                                        // underlying 100 and strike 110 give (5 - 10) / 100 * 100
                                        // = -5.
                                        viewHolder.cell8.setText("----");
                                    }
                                    // The underlying commodity's name goes to cell3.
                                    viewHolder.cell3.setText(contract.getCommodity().getName());
                                    // The expiry date goes to cell6, formatted as YY_MM_DD.
                                    viewHolder.cell6.setText(PriceFormatter.formatDate(this.quote.getWarrantInfo().getExpiryDate(), PriceFormatter.DateFormat.YY_MM_DD));
                                    // The label uses the same "P" test as the premium, so the two
                                    // cells always agree.
                                    viewHolder.cell9.setText(InfoMsg.stockCode.lastIndexOf("P") == -1 ? "\u8a8d\u8cfc" : "\u8a8d\u552e");
                                    break;
                                }
                                // Without warrant data, eight cells show "---" (three dashes).
                                // cell9 is not in this list and keeps its previous text.
                                TextView[] column = {viewHolder.cell1, viewHolder.cell2, viewHolder.cell3, viewHolder.cell4, viewHolder.cell5, viewHolder.cell6, viewHolder.cell7, viewHolder.cell8};
                                for (int i = 0; i < column.length; i++) {
                                    column[i].setText("---");
                                    // Each placeholder cell is reset with
                                    // applyColorAndBackground(0).
                                    applyColorAndBackground(0.0F, column[i]);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    // Index and MarketIndex share pages, with spread defined as on the stock
                    // pages.
                    case Index:
                    case MarketIndex: {
                        // Example: last 17250 and previous close 17300 give -50.
                        float spread = this.quote.getLastPrice() - this.quote.getPreviousClose();
                        switch (this.displayMode) {
                            case BSD_INDEX: {
                                // The non-Taiwan index page uses the same six cells as the stock
                                // bid/ask page.
                                if (!Quadetec.isTaiwanMarket()) {
                                    // The non-Taiwan index page relabels the high and low headers
                                    // on every refresh.
                                    viewHolder.highLabel.setText(R.string.InfoMsg_high);
                                    viewHolder.lowLabel.setText(R.string.InfoMsg_low);
                                    this.quote.getFundamentals();
                                    if (this.quote.getPreviousClose() == 0.0F) {
                                        TextView[] column = {viewHolder.cell1, viewHolder.cell2, viewHolder.cell3, viewHolder.cell4, viewHolder.cell5, viewHolder.cell6};
                                        for (int i = 0; i < column.length; i++) {
                                            column[i].setText("");
                                            applyColorAndBackground(0.0F, column[i]);
                                        }
                                        break;
                                    }
                                    TextView[] column = {viewHolder.cell1, viewHolder.cell2, viewHolder.cell3, viewHolder.cell4, viewHolder.cell5, viewHolder.cell6};
                                    for (int i = 0; i < column.length; i++) {
                                        column[i].setText("----");
                                        applyColorAndBackground(0.0F, column[i]);
                                    }
                                    textSize = PriceFormatter.textSizeFor(this.quote.getLastPrice(), isIndex);
                                    String symbolToPrice;
                                    if (isHongKong) {
                                        symbolToPrice = PriceFormatter.formatHkPrice(this.quote.getLastPrice(), isIndex);
                                        viewHolder.cell1.setTextSize(textSize);
                                    } else {
                                        symbolToPrice = PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLastPrice());
                                    }
                                    boolean hasPrice = symbolToPrice.compareTo("----") != 0;
                                    textSize = PriceFormatter.textSizeFor(this.quote.getBidPrice(), isIndex);
                                    if (isHongKong) {
                                        // cell1 shows the last price, coloured from that value
                                        // below.
                                        viewHolder.cell1.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLastPrice()));
                                        viewHolder.cell1.setTextSize(textSize);
                                    } else {
                                        viewHolder.cell1.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLastPrice()));
                                    }
                                    applyColorAndBackground(this.quote.getLastPrice(), viewHolder.cell1);
                                    textSize = PriceFormatter.textSizeFor(this.quote.getTickVolume(), isIndex);
                                    if (isHongKong) {
                                        viewHolder.cell2.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getTickVolume()));
                                        viewHolder.cell2.setTextSize(textSize);
                                    } else if (Quadetec.isVolumeFeedEnabled() && Quadetec.isUsMarket()) {
                                        viewHolder.cell2.setText(PriceFormatter.formatVolume(this.quote.getTotalVolume(), decimalPlaces));
                                        ((TextView) bsdIndexView.findViewById(R.id.info_ask_name)).setText(getResources().getString(R.string.InfoMsg_AccumulatedVolume));
                                    } else {
                                        // The fallback shows total volume, where the stock page
                                        // shows tick volume.
                                        viewHolder.cell2.setText(PriceFormatter.formatVolume(this.quote.getTotalVolume(), decimalPlaces));
                                    }
                                    textSize = PriceFormatter.textSizeFor(this.quote.getHighPrice(), isIndex);
                                    if (isHongKong) {
                                        viewHolder.cell5.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getHighPrice()));
                                        viewHolder.cell5.setTextSize(textSize);
                                    } else {
                                        viewHolder.cell5.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getHighPrice()));
                                    }
                                    applyColorAndBackground(this.quote.getHighPrice(), viewHolder.cell5);
                                    textSize = PriceFormatter.textSizeFor(this.quote.getLowPrice(), isIndex);
                                    if (isHongKong) {
                                        viewHolder.cell6.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLowPrice()));
                                        viewHolder.cell6.setTextSize(textSize);
                                    } else {
                                        viewHolder.cell6.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLowPrice()));
                                    }
                                    applyColorAndBackground(this.quote.getLowPrice(), viewHolder.cell6);
                                    if (hasPrice) {
                                        textSize = PriceFormatter.textSizeFor(spread, isIndex);
                                        if (market.equals("HK")) {
                                            viewHolder.cell3.setText(PriceFormatter.formatChange(spread, isIndex));
                                            viewHolder.cell3.setTextSize(textSize);
                                        } else {
                                            viewHolder.cell3.setText(PriceFormatter.formatChange(spread, InfoMsg.stockCode));
                                        }
                                        viewHolder.cell3.setTextColor(ColorPalette.changeColor(this.quote.getPreviousClose(), this.quote.getLastPrice()));
                                    } else {
                                        viewHolder.cell3.setText("----");
                                        viewHolder.cell3.setTextColor(-16776961);
                                    }
                                    if (hasPrice) {
                                        viewHolder.cell4.setText(PriceFormatter.formatChangePercent(Float.parseFloat(PriceFormatter.formatChange(spread, InfoMsg.stockCode)), Float.parseFloat(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getPreviousClose())), true, true));
                                        applyTextColor(this.quote.getLastPrice(), viewHolder.cell4);
                                        break;
                                    }
                                    viewHolder.cell4.setText("----");
                                    viewHolder.cell4.setTextColor(-16776961);
                                    break;
                                }
                                // The Taiwan index page shows advance, decline and unchanged
                                // groups. Each group has a value, an average price of value over
                                // volume, and a count. Value 5,000,000 over volume 100,000 gives
                                // 50. A zero volume yields Infinity or NaN from float division,
                                // not an exception.
                                IndexData indexData = this.quote.getIndexData();
                                // getIndexData is read once into indexData, and the nine Taiwan
                                // cells are blanked when it is null.
                                if (indexData == null) {
                                    Log.d("Rtest", "InfoMsg.java_MarketIndex==null");
                                    TextView[] column = {viewHolder.cell1, viewHolder.cell2, viewHolder.cell3, viewHolder.cell4, viewHolder.cell5, viewHolder.cell6, viewHolder.cell7, viewHolder.cell8, viewHolder.cell9};
                                    for (int i = 0; i < column.length; i++) {
                                        column[i].setText("");
                                        applyColorAndBackground(0.0F, column[i]);
                                    }
                                    break;
                                }
                                viewHolder.cell1.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cell2.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cell3.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cell4.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cell5.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cell6.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cell7.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cell8.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cell9.setBackgroundColor(ColorPalette.cellBackground);
                                // The advance value goes to cell1 through formatAmount with the
                                // commodity, its average price to cell2 and its count to cell3.
                                viewHolder.cell1.setText(PriceFormatter.formatAmount(commodity, indexData.getAdvanceValue()));
                                viewHolder.cell2.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, indexData.getAdvanceValue() / indexData.getAdvanceVolume()));
                                viewHolder.cell3.setText(PriceFormatter.formatVolume((float) indexData.getAdvanceCount(), decimalPlaces));
                                // The decline group fills cells 4 to 6 in the same way.
                                viewHolder.cell4.setText(PriceFormatter.formatAmount(commodity, indexData.getDeclineValue()));
                                viewHolder.cell5.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, indexData.getDeclineValue() / indexData.getDeclineVolume()));
                                viewHolder.cell6.setText(PriceFormatter.formatVolume((float) indexData.getDeclineCount(), decimalPlaces));
                                // The unchanged group formats its value with formatVolume instead
                                // of formatAmount and fills cells 7 to 9.
                                viewHolder.cell7.setText(PriceFormatter.formatVolume((float) indexData.getUnchangedValue(), decimalPlaces));
                                viewHolder.cell8.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, indexData.getUnchangedValue() / indexData.getUnchangedVolume()));
                                viewHolder.cell9.setText(PriceFormatter.formatVolume((float) indexData.getUnchangedCount(), decimalPlaces));
                                break;
                            }
                            case OHL_INDEX: {
                                if (!Quadetec.isTaiwanMarket()) {
                                    // The deal-or-close label is updated before anything else on
                                    // this page.
                                    setDealOrCloseTextView(viewHolder.dealOrCloseLabel);
                                    textSize = PriceFormatter.textSizeFor(this.quote.getLastPrice(), isIndex);
                                    String symbolToPrice;
                                    if (isHongKong) {
                                        symbolToPrice = PriceFormatter.formatHkPrice(this.quote.getLastPrice(), isIndex);
                                        viewHolder.cell1.setTextSize(textSize);
                                    } else {
                                        symbolToPrice = PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLastPrice());
                                    }
                                    // Here hasPrice is computed before the previous-close test, so
                                    // the last price is formatted even when the cells are then
                                    // blanked.
                                    boolean hasPrice = symbolToPrice.compareTo("----") != 0;
                                    this.quote.getFundamentals();
                                    if (this.quote.getPreviousClose() == 0.0F) {
                                        TextView[] column = {viewHolder.cell1, viewHolder.cell2, viewHolder.cell3, viewHolder.cell4, viewHolder.cell5, viewHolder.cell6};
                                        for (int i = 0; i < column.length; i++) {
                                            column[i].setText("");
                                            applyColorAndBackground(0.0F, column[i]);
                                        }
                                        break;
                                    }
                                    // Open, last, high and low fill cells 1 to 4, each coloured
                                    // from its own value.
                                    textSize = PriceFormatter.textSizeFor(this.quote.getOpenPrice(), isIndex);
                                    if (isHongKong) {
                                        viewHolder.cell1.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getOpenPrice()));
                                        viewHolder.cell1.setTextSize(textSize);
                                    } else {
                                        viewHolder.cell1.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getOpenPrice()));
                                    }
                                    applyColorAndBackground(this.quote.getOpenPrice(), viewHolder.cell1);
                                    textSize = PriceFormatter.textSizeFor(this.quote.getLastPrice(), isIndex);
                                    if (isHongKong) {
                                        viewHolder.cell2.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLastPrice()));
                                        viewHolder.cell2.setTextSize(textSize);
                                    } else {
                                        viewHolder.cell2.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLastPrice()));
                                    }
                                    applyColorAndBackground(this.quote.getLastPrice(), viewHolder.cell2);
                                    textSize = PriceFormatter.textSizeFor(this.quote.getHighPrice(), isIndex);
                                    if (isHongKong) {
                                        viewHolder.cell3.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getHighPrice()));
                                        viewHolder.cell3.setTextSize(textSize);
                                    } else {
                                        viewHolder.cell3.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getHighPrice()));
                                    }
                                    applyColorAndBackground(this.quote.getHighPrice(), viewHolder.cell3);
                                    textSize = PriceFormatter.textSizeFor(this.quote.getLowPrice(), isIndex);
                                    if (isHongKong) {
                                        viewHolder.cell4.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLowPrice()));
                                        viewHolder.cell4.setTextSize(textSize);
                                    } else {
                                        viewHolder.cell4.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLowPrice()));
                                    }
                                    applyColorAndBackground(this.quote.getLowPrice(), viewHolder.cell4);
                                    if (hasPrice) {
                                        textSize = PriceFormatter.textSizeFor(spread, isIndex);
                                        if (market.equals("HK")) {
                                            viewHolder.cell5.setText(PriceFormatter.formatChange(spread, isIndex));
                                            viewHolder.cell5.setTextSize(textSize);
                                        } else {
                                            viewHolder.cell5.setText(PriceFormatter.formatChange(spread, InfoMsg.stockCode));
                                        }
                                        viewHolder.cell5.setTextColor(ColorPalette.changeColor(this.quote.getPreviousClose(), this.quote.getLastPrice()));
                                    } else {
                                        viewHolder.cell5.setText("----");
                                        viewHolder.cell5.setTextColor(-16776961);
                                    }
                                    if (hasPrice) {
                                        viewHolder.cell6.setText(PriceFormatter.formatChangePercent(Float.parseFloat(PriceFormatter.formatChange(spread, InfoMsg.stockCode)), Float.parseFloat(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getPreviousClose())), true, true));
                                        applyTextColor(this.quote.getLastPrice(), viewHolder.cell6);
                                        break;
                                    }
                                    viewHolder.cell6.setText("----");
                                    viewHolder.cell6.setTextColor(-16776961);
                                    break;
                                }
                                // The Taiwan index OHL page has nine cells, and its volumes go
                                // through formatAmount.
                                setDealOrCloseTextView(viewHolder.dealOrCloseLabel);
                                // The previous-close rule applies to the Taiwan index OHL page as
                                // well.
                                if (this.quote.getPreviousClose() == 0.0F) {
                                    TextView[] column = {viewHolder.cell1, viewHolder.cell2, viewHolder.cell3, viewHolder.cell4, viewHolder.cell5, viewHolder.cell6, viewHolder.cell7, viewHolder.cell8, viewHolder.cell9};
                                    for (int i = 0; i < column.length; i++) {
                                        column[i].setText("");
                                        applyColorAndBackground(0.0F, column[i]);
                                    }
                                    break;
                                }
                                // All nine backgrounds are set before any text is written.
                                viewHolder.cell1.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cell2.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cell3.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cell4.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cell5.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cell6.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cell7.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cell8.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cell9.setBackgroundColor(ColorPalette.cellBackground);
                                textSize = PriceFormatter.textSizeFor(this.quote.getOpenPrice(), isIndex);
                                if (isHongKong) {
                                    // Hong Kong cells on this page use formatHkPrice with the
                                    // index flag for the text itself.
                                    viewHolder.cell1.setText(PriceFormatter.formatHkPrice(this.quote.getOpenPrice(), isIndex));
                                    viewHolder.cell1.setTextSize(textSize);
                                } else {
                                    viewHolder.cell1.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getOpenPrice()));
                                }
                                applyColorAndBackground(this.quote.getOpenPrice(), viewHolder.cell1);
                                textSize = PriceFormatter.textSizeFor(this.quote.getLastPrice(), isIndex);
                                if (isHongKong) {
                                    viewHolder.cell2.setText(PriceFormatter.formatHkPrice(this.quote.getLastPrice(), isIndex));
                                    viewHolder.cell2.setTextSize(textSize);
                                } else {
                                    viewHolder.cell2.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLastPrice()));
                                }
                                applyColorAndBackground(this.quote.getLastPrice(), viewHolder.cell2);
                                // Total volume goes to cell3 through formatAmount, keyed by the
                                // symbol.
                                viewHolder.cell3.setText(PriceFormatter.formatAmount(InfoMsg.stockCode, this.quote.getTotalVolume()));
                                textSize = PriceFormatter.textSizeFor(this.quote.getHighPrice(), isIndex);
                                if (isHongKong) {
                                    viewHolder.cell4.setText(PriceFormatter.formatHkPrice(this.quote.getHighPrice(), isIndex));
                                    viewHolder.cell4.setTextSize(textSize);
                                } else {
                                    viewHolder.cell4.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getHighPrice()));
                                }
                                applyColorAndBackground(this.quote.getHighPrice(), viewHolder.cell4);
                                // The size comes from the spread. Inside the gate it is applied to
                                // cell5 for every market, not only Hong Kong.
                                textSize = PriceFormatter.textSizeFor(spread, isIndex);
                                if (PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLastPrice()).compareTo("----") != 0) {
                                    if (isHongKong) {
                                        viewHolder.cell5.setText(PriceFormatter.formatChange(spread, isIndex));
                                    } else {
                                        viewHolder.cell5.setText(PriceFormatter.formatChange(spread, InfoMsg.stockCode));
                                    }
                                    viewHolder.cell5.setTextSize(textSize);
                                    viewHolder.cell5.setTextColor(ColorPalette.changeColor(this.quote.getPreviousClose(), this.quote.getLastPrice()));
                                } else {
                                    viewHolder.cell5.setText("----");
                                    viewHolder.cell5.setTextColor(-16776961);
                                }
                                // Yesterday's volume goes to cell6, also through formatAmount.
                                viewHolder.cell6.setText(PriceFormatter.formatAmount(InfoMsg.stockCode, this.quote.getYesterdayVolume()));
                                textSize = PriceFormatter.textSizeFor(this.quote.getLowPrice(), isIndex);
                                if (isHongKong) {
                                    viewHolder.cell7.setText(PriceFormatter.formatHkPrice(this.quote.getLowPrice(), isIndex));
                                    viewHolder.cell7.setTextSize(textSize);
                                } else {
                                    viewHolder.cell7.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLowPrice()));
                                }
                                applyColorAndBackground(this.quote.getLowPrice(), viewHolder.cell7);
                                if (PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLastPrice()).compareTo("----") != 0) {
                                    viewHolder.cell8.setText(PriceFormatter.formatChangePercent(Float.parseFloat(PriceFormatter.formatChange(spread, InfoMsg.stockCode)), Float.parseFloat(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getPreviousClose())), true, true));
                                    // On this page the percent takes its colour from changeColor
                                    // rather than applyTextColor.
                                    viewHolder.cell8.setTextColor(ColorPalette.changeColor(this.quote.getPreviousClose(), this.quote.getLastPrice()));
                                } else {
                                    viewHolder.cell8.setText("----");
                                    viewHolder.cell8.setTextColor(-16776961);
                                }
                                if (this.quote.getYesterdayVolume() == 0.0F) {
                                    viewHolder.cell9.setText("----");
                                    break;
                                }
                                // Today over yesterday volume, formatted with the index flag off;
                                // yesterday's 0 is handled just above.
                                viewHolder.cell9.setText(PriceFormatter.formatDecimal(this.quote.getTotalVolume() / this.quote.getYesterdayVolume(), false));
                                break;
                            }
                            case W52_INDEX: {
                                // The non-Taiwan index 52-week page shows four volume cells, as on
                                // the stock 52-week page.
                                if (!Quadetec.isTaiwanMarket()) {
                                    this.quote.getFundamentals();
                                    if (this.quote.getPreviousClose() == 0.0F) {
                                        TextView[] column = {viewHolder.cell1, viewHolder.cell2, viewHolder.cell3, viewHolder.cell4};
                                        for (int i = 0; i < column.length; i++) {
                                            column[i].setText("");
                                            applyColorAndBackground(0.0F, column[i]);
                                        }
                                        break;
                                    }
                                    TextView[] column = {viewHolder.cell1, viewHolder.cell2, viewHolder.cell3, viewHolder.cell4};
                                    for (int i = 0; i < column.length; i++) {
                                        column[i].setText("----");
                                        applyColorAndBackground(0.0F, column[i]);
                                    }
                                    viewHolder.cell1.setText(PriceFormatter.formatVolume(this.quote.getTotalVolume(), decimalPlaces));
                                    viewHolder.cell1.setBackgroundColor(ColorPalette.cellBackground);
                                    applyColorAndBackground(0.0F, viewHolder.cell1);
                                    viewHolder.cell2.setText(PriceFormatter.formatVolume(this.quote.getYesterdayVolume(), decimalPlaces));
                                    viewHolder.cell2.setBackgroundColor(ColorPalette.cellBackground);
                                    applyColorAndBackground(0.0F, viewHolder.cell2);
                                    if (this.quote.getYesterdayVolume() == 0.0F) {
                                        viewHolder.cell3.setText("----");
                                    } else {
                                        viewHolder.cell3.setText(PriceFormatter.formatDecimal(this.quote.getTotalVolume() / this.quote.getYesterdayVolume(), isIndex));
                                        viewHolder.cell3.setBackgroundColor(ColorPalette.cellBackground);
                                    }
                                    viewHolder.cell4.setText(PriceFormatter.formatVolume(this.quote.getAverageVolume(), decimalPlaces));
                                    viewHolder.cell4.setBackgroundColor(ColorPalette.cellBackground);
                                    break;
                                }
                                // A year high of 0 means no 52-week data, so the three cells are
                                // blanked.
                                if (this.quote.getYearHigh() == 0.0F) {
                                    TextView[] column = {viewHolder.cell1, viewHolder.cell2, viewHolder.cell3};
                                    for (int i = 0; i < column.length; i++) {
                                        column[i].setText("");
                                        applyColorAndBackground(0.0F, column[i]);
                                    }
                                    break;
                                }
                                // The Taiwan index 52-week page shows the year high, year low and
                                // average volume in three cells.
                                viewHolder.cell1.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cell2.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cell3.setBackgroundColor(ColorPalette.cellBackground);
                                if (isHongKong) {
                                    // Hong Kong uses formatHkPrice and other markets use
                                    // formatPrice keyed by the symbol.
                                    viewHolder.cell1.setText(PriceFormatter.formatHkPrice(this.quote.getYearHigh(), isIndex));
                                } else {
                                    viewHolder.cell1.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getYearHigh()));
                                }
                                if (isHongKong) {
                                    viewHolder.cell2.setText(PriceFormatter.formatHkPrice(this.quote.getYearLow(), isIndex));
                                } else {
                                    viewHolder.cell2.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getYearLow()));
                                }
                                viewHolder.cell3.setText(PriceFormatter.formatVolume(this.quote.getAverageVolume(), decimalPlaces));
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    default: {
                        // The spread is computed as in the typed branches, but only the ordinal 0
                        // and 1 pages use it.
                        float spread = this.quote.getLastPrice() - this.quote.getPreviousClose();
                        // Other security types pick their page by its ordinal.
                        int pageOrdinal = this.displayMode.ordinal();
                        // These cases match PageType ordinals. Reordering or inserting constants
                        // in PageType changes which page each case draws, with no compile error.
                        switch (pageOrdinal) {
                            // Page with ordinal 7: yearly high, yearly low and average volume, all
                            // blanked when the year high is 0.
                            case 7: {
                                if (this.quote.getYearHigh() == 0.0F) {
                                    TextView[] column = {viewHolder.cell1, viewHolder.cell2, viewHolder.cell3};
                                    for (int i = 0; i < column.length; i++) {
                                        column[i].setText("");
                                        applyColorAndBackground(0.0F, column[i]);
                                    }
                                    break;
                                }
                                viewHolder.cell1.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cell2.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cell3.setBackgroundColor(ColorPalette.cellBackground);
                                // Year high, year low and average volume are written with no
                                // colouring.
                                viewHolder.cell1.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getYearHigh()));
                                viewHolder.cell2.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getYearLow()));
                                viewHolder.cell3.setText(PriceFormatter.formatVolume(this.quote.getAverageVolume(), decimalPlaces));
                                break;
                            }
                            // Ordinal 0: a nine-cell bid/ask page like the Taiwan stock page,
                            // using plain formatPrice with no Hong Kong handling.
                            case 0: {
                                if (this.quote.getPreviousClose() == 0.0F) {
                                    TextView[] column = {viewHolder.cell1, viewHolder.cell2, viewHolder.cell3, viewHolder.cell4, viewHolder.cell5, viewHolder.cell6, viewHolder.cell7, viewHolder.cell8, viewHolder.cell9};
                                    for (int i = 0; i < column.length; i++) {
                                        column[i].setText("");
                                        applyColorAndBackground(0.0F, column[i]);
                                    }
                                    break;
                                }
                                viewHolder.cell1.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cell2.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cell3.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cell4.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cell5.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cell6.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cell7.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cell8.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cell9.setBackgroundColor(ColorPalette.cellBackground);
                                // hasPrice here always comes from plain formatPrice, with no Hong
                                // Kong formatter.
                                String symbolToPrice = PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLastPrice());
                                boolean hasPrice = symbolToPrice.compareTo("----") != 0;
                                // The bid goes to cell1 and the ask to cell4, each coloured from
                                // its value. The volumes go to cells 2, 3 and 6.
                                viewHolder.cell1.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getBidPrice()));
                                applyColorAndBackground(this.quote.getBidPrice(), viewHolder.cell1);
                                viewHolder.cell2.setText(PriceFormatter.formatVolume(this.quote.getTickVolume(), decimalPlaces));
                                viewHolder.cell3.setText(PriceFormatter.formatVolume(this.quote.getYesterdayVolume(), decimalPlaces));
                                viewHolder.cell4.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getAskPrice()));
                                applyColorAndBackground(this.quote.getAskPrice(), viewHolder.cell4);
                                if (hasPrice) {
                                    // Here the change is formatted against the default item rather
                                    // than the symbol.
                                    viewHolder.cell5.setText(PriceFormatter.formatChangeForMarket(PortfolioManager.getDefaultItem(), spread));
                                    viewHolder.cell5.setTextColor(ColorPalette.changeColor(this.quote.getPreviousClose(), this.quote.getLastPrice()));
                                } else {
                                    viewHolder.cell5.setText("----");
                                    viewHolder.cell5.setTextColor(-16776961);
                                }
                                viewHolder.cell6.setText(PriceFormatter.formatVolume(this.quote.getTotalVolume(), decimalPlaces));
                                // The last price text is coloured with applyTextColor instead of
                                // applyColorAndBackground.
                                viewHolder.cell7.setText(symbolToPrice);
                                applyTextColor(this.quote.getLastPrice(), viewHolder.cell7);
                                if (hasPrice) {
                                    viewHolder.cell8.setText(PriceFormatter.formatChangePercent(Float.parseFloat(PriceFormatter.formatChange(spread, InfoMsg.stockCode)), Float.parseFloat(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getPreviousClose())), true, true));
                                    applyTextColor(this.quote.getLastPrice(), viewHolder.cell8);
                                } else {
                                    viewHolder.cell8.setText("----");
                                    viewHolder.cell8.setTextColor(-16776961);
                                }
                                if (this.quote.getYesterdayVolume() == 0.0F) {
                                    viewHolder.cell9.setText("----");
                                    break;
                                }
                                // The ratio is formatted with the index flag off, for example 1500
                                // / 1000 = 1.5.
                                viewHolder.cell9.setText(PriceFormatter.formatDecimal(this.quote.getTotalVolume() / this.quote.getYesterdayVolume(), false));
                                break;
                            }
                            // Ordinal 1: inner and outer volume are always summed from ticks here,
                            // whatever the volume feed setting.
                            case 1: {
                                // The label is set before the previous-close test, so it updates
                                // even when the cells are blanked.
                                setDealOrCloseTextView(viewHolder.dealOrCloseLabel);
                                if (this.quote.getPreviousClose() == 0.0F) {
                                    TextView[] column = {viewHolder.cell1, viewHolder.cell2, viewHolder.cell3, viewHolder.cell4, viewHolder.cell5, viewHolder.cell6, viewHolder.cell7, viewHolder.cell8, viewHolder.cell9};
                                    for (int i = 0; i < column.length; i++) {
                                        column[i].setText("");
                                        applyColorAndBackground(0.0F, column[i]);
                                    }
                                    break;
                                }
                                // Ticks are fetched after the zero test and are always summed on
                                // this page.
                                List<RtSample> ticks = this.quote.getTicks();
                                viewHolder.cell1.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cell2.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cell3.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cell4.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cell5.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cell6.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cell7.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cell8.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cell9.setBackgroundColor(ColorPalette.cellBackground);
                                // Open, last and high go to cells 1, 2 and 4, and the low goes to
                                // cell7 below.
                                viewHolder.cell1.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getOpenPrice()));
                                applyColorAndBackground(this.quote.getOpenPrice(), viewHolder.cell1);
                                viewHolder.cell2.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLastPrice()));
                                applyColorAndBackground(this.quote.getLastPrice(), viewHolder.cell2);
                                viewHolder.cell4.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getHighPrice()));
                                applyColorAndBackground(this.quote.getHighPrice(), viewHolder.cell4);
                                // On this page the price gate uses formatDecimal of the last
                                // price.
                                if (PriceFormatter.formatDecimal(this.quote.getLastPrice(), isIndex).compareTo("----") != 0) {
                                    // This formatChange overload takes only the spread.
                                    viewHolder.cell5.setText(PriceFormatter.formatChange(spread));
                                    viewHolder.cell5.setTextColor(ColorPalette.changeColor(this.quote.getPreviousClose(), this.quote.getLastPrice()));
                                } else {
                                    viewHolder.cell5.setText("----");
                                    viewHolder.cell5.setTextColor(-16776961);
                                }
                                viewHolder.cell7.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLowPrice()));
                                applyColorAndBackground(this.quote.getLowPrice(), viewHolder.cell7);
                                // Total volume goes to cell8, the cell that shows the percent on
                                // the typed Taiwan OHL page.
                                viewHolder.cell8.setText(PriceFormatter.formatVolume(this.quote.getTotalVolume(), decimalPlaces));
                                // size is read before the lock, as on the typed pages.
                                int size = ticks.size();
                                double innerVolume = 0.0;
                                double outerVolume = 0.0;
                                if (size != 0) {
                                    synchronized (ticks) {
                                        for (int i = 0; i < size; i++) {
                                            RtSample tick = ticks.get(i);
                                            if (LimitSide.resolveSide(tick.getPrice(), tick.getBid(), tick.getAsk()) == LimitSide.IN) {
                                                innerVolume += tick.getVolume();
                                            } else if (LimitSide.resolveSide(tick.getPrice(), tick.getBid(), tick.getAsk()) == LimitSide.OUT) {
                                                outerVolume += tick.getVolume();
                                            }
                                        }
                                    }
                                }
                                viewHolder.cell3.setText(innerVolume == 0.0 ? "0" : PriceFormatter.formatVolume(innerVolume, decimalPlaces));
                                viewHolder.cell6.setText(outerVolume == 0.0 ? "0" : PriceFormatter.formatVolume(outerVolume, decimalPlaces));
                                // The same ratio rule as the OHL page applies, with the index flag
                                // off.
                                String ratio = outerVolume == 0.0 && innerVolume != 0.0 ? "0.00"
                                        : PriceFormatter.formatDecimal(innerVolume != 0.0 ? (float) (outerVolume / innerVolume) : 0.0F, false);
                                viewHolder.cell9.setText(ratio);
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                }
                // Once a page is drawn, the method returns without touching the stored identity.
                return;
            }
            // The identity does not match. The new market type, code and rank are stored and the
            // selection is updated, but no cells are drawn. The next call with the same symbol
            // passes the match and draws.
            this.marketType = commodity.getMarket();
            // The static currentType follows, so the next call sees no type change and does not
            // rebuild the views.
            currentType = this.marketType;
            this.market = commodity.getCode();
            this.marketCode = commodity.getRank();
            // updateSelectedItem runs here as it does after a rebuild.
            updateSelectedItem();
            // Only the type-change block adds views, so this path never adds a child view.
            return;
        }
        // The symbol is unknown or unusable. All child views are removed, the identity is cleared,
        // and displayMode becomes NULL. The static currentType is left unchanged.
        removeAllViews();
        // With marketType and market cleared, the next valid call fails the identity match and
        // only stores the identity, unless its type also differs from currentType and triggers a
        // rebuild.
        this.marketType = null;
        this.market = null;
        this.marketCode = null;
        // While displayMode is NULL, the typed branches send it to default, which draws nothing,
        // and a later rebuild passes NULL to buildView unless other code changes displayMode
        // first.
        this.displayMode = PageType.NULL;
    }
}
