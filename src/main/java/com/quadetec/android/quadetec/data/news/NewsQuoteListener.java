/*
 * Sends a new news request, built on the manager field, each time a quote arrives for the key of
 * NewsManager.currentQuote.
 */
package com.quadetec.android.quadetec.data.news;

import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;

class NewsQuoteListener implements RealtimeQuoteCache.QuoteListener
{

    NewsManager manager;

    NewsQuoteListener()
    {}

    @Override
    public void onQuote(PortfolioEntry quote)
    {
        // manager and NewsManager.currentQuote must both be set before quotes arrive; quotes for
        // other keys are ignored.
        if (quote.getKey().equals(NewsManager.currentQuote.getKey()))
            PacketSender.sendPacketDefault(manager.new NewsResponseRelay(), null);
    }

}
