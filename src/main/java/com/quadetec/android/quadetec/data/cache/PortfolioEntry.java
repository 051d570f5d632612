/*
 * Represents one symbol on one exchange as it is held in a portfolio. The exchange and symbol are
 * fixed; the portfolio index, item order, status, active flag, version and timestamp can be
 * changed. The constructor also creates the entry's realtime, stored-quote and financial-statement
 * caches, each tied to this entry or to its key. The display name and market are looked up in the
 * shared commodity cache on every call.
 */
package com.quadetec.android.quadetec.data.cache;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;

/**
 * A portfolio item identified by exchange and symbol.
 */
public class PortfolioEntry {
    private final String exchange;
    private final String symbol;

    private Integer      portfolioIndex;
    private Integer      itemOrder;

    private int          status;
    private boolean      active = false;

    private long         version;

    long timestamp;

    public final RealtimeQuoteCache realtime;
    public final QuoteCache dataStore;
    public final FinancialStatements detail;
    
    public PortfolioEntry(String exchange, Integer portfolioIndex, Integer itemOrder, String symbol) {
        this.exchange = exchange;
        setPortfolioIndex(portfolioIndex);
        setItemOrder(itemOrder);
        this.symbol = symbol;
        // Exchange and symbol must already be assigned here, since getKey reads both and the
        // caches receive either the key or this entry.
        realtime = new RealtimeQuoteCache(this.getKey());
        dataStore = new QuoteCache(Quadetec.getAppContext(), this);
        detail = new FinancialStatements(Quadetec.getAppContext(), this);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean b) {
        this.active = b;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPortfolioIndex(Integer portfolioIndex) {
        this.portfolioIndex = portfolioIndex;
    }

    public Integer getPortfolioIndex() {
        return portfolioIndex;
    }

    public void setItemOrder(Integer order) {
        this.itemOrder = order;
    }

    /**
     * Unboxes itemOrder, so calling this while the order is null throws NullPointerException.
     */
    public int getItemOrder() {
        return itemOrder;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getExchange() {
        return exchange;
    }

    /** The market's wire code (the ordinal of the commodity's market), 0 when the commodity is not cached. */
    public int getMarketId() {
        CommodityRepository commodity = CommodityRepository.cache.getCommodity(getKey());
        return commodity == null || commodity.getMarket() == null ? 0 : commodity.getMarket().ordinal();
    }

    public String getDisplayName() {
        // Returns an empty string until the commodity for this key is in the cache.
        return CommodityRepository.cache.getCommodity(getKey()) == null ? "" : CommodityRepository.cache.getCommodity(getKey()).getName();
    }

    public String getKey() {
        // Joins exchange and symbol with a colon, so exchange A and symbol B give A:B; this key
        // drives the cache and manager lookups.
        return exchange + ":" + symbol;
    }

    public boolean isRegistered() {
        // Asks PortfolioManager by key rather than reading this entry's own active flag.
        return PortfolioManager.isItemActive(getKey());
    }

}
