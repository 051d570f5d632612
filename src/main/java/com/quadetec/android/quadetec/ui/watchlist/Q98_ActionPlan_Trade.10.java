package com.quadetec.android.quadetec.ui.watchlist;

import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.portfolio.NumberFormats;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;

public class Q98_ActionPlan_Trade extends ParentActivity{
    
    FontFitTextView lastPriceView,fitLabel,changeView,changePercentView;
   
    private FontFitTextView block3_3_0 , amountText,askPriceView,block3_7_2Alt,bidPriceView;
    private boolean isAutoTrade = true;
    private String stockCode = "";
    FontFitTextView block2_3_1;
    
    protected float lastPrice;
   
    RealtimeQuoteCache quote;
    PortfolioEntry stock;
    int painGainValue = 0;
    int lastPainBullishOut = 0;
    int prePriceVolume =0 ;
    int lastPrePriceOut = 0;
    int painBearishOutStored = 0;
    float buyAmount = 0 ,orderAmount = 0;
    RelativeLayout block3_2Simulation;
    TextView nameView;
    
    private void refreshPrices2() {
        // All view updates are posted to the UI thread.
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                // The entry and quote are looked up once and kept. Later refreshes reuse them
                // without reading PortfolioManager again.
                if (stock == null) {
                    stock = PortfolioManager.entries.get(stockCode);
                }
                // If the code has no portfolio entry, no view is touched.
                if (stock == null){
                    return;
                }
                if (quote == null) {
                    quote = stock.quote;
                }
                float change = quote.getLastPrice() - quote.getReferencePrice();
                // A price counts as shown only if the change, the reference price and the last
                // price all format to something other than "----". Otherwise every field falls
                // back to "----".
                if (!PriceFormatter.formatChange(change , stockCode).equals("----")
                        && !PriceFormatter.formatPriceValue(stockCode, quote.getReferencePrice()).equals("----")
                        && !PriceFormatter.formatPriceValue(stockCode, quote.getLastPrice()).equals("----")) {
                    lastPriceView.setText(PriceFormatter.formatPriceValue(stockCode, quote.getLastPrice()));
                    if(!isAutoTrade){
                        block2_3_1.setText(PriceFormatter.formatPriceValue(stockCode, quote.getLastPrice()));
                        block3_3_0.setText(PriceFormatter.formatPriceValue(stockCode, quote.getLastPrice()));
                        bidPriceView.setText(PriceFormatter.formatPriceValue(stockCode, quote.getLastPrice()));
                        askPriceView.setText(PriceFormatter.formatPriceValue(stockCode, quote.getLastPrice()));
                        lastPrice = quote.getLastPrice();
                        if (Quadetec.isTaiwanMarket()) {
                            // The Taiwan market scales by 1000. For example, volume 2 at price
                            // 50.5 gives 101000 there and 101 elsewhere.
                            buyAmount = prePriceVolume * quote.getLastPrice() * 1000.0F;    
                        } else {
                            buyAmount = prePriceVolume * quote.getLastPrice();
                        }
                        if (Quadetec.isTaiwanMarket()) {
                            orderAmount = lastPrePriceOut * quote.getLastPrice() * 1000.0F;
                        } else {
                            orderAmount = lastPrePriceOut * quote.getLastPrice();
                        }
                        amountText.setText(NumberFormats.formatGroupedInteger(Float.valueOf(buyAmount)));
                        block3_7_2Alt.setText(NumberFormats.formatGroupedInteger(Float.valueOf(orderAmount)));
                    }
                    changeView.setText(PriceFormatter.formatChange(change , stockCode));
                    // The percent is computed by parsing the already formatted change and
                    // reference strings, so it uses the rounded displayed values. It relies on the
                    // guard above, because Float.parseFloat would throw on "----".
                    changePercentView.setText(PriceFormatter.formatPercentChange(Float.parseFloat(PriceFormatter.formatChange(change , stockCode)), Float.parseFloat(PriceFormatter.formatPriceValue(stockCode, quote.getReferencePrice())), true, true));
                } else {
                    lastPriceView.setText("----");
                    changeView.setText("----");
                    changePercentView.setText("----");
                    // The manual-trade fields, including lastPrice, are only updated when auto
                    // trade is off.
                    if(!isAutoTrade){
                        block2_3_1.setText("----");
                        block3_3_0.setText("----");
                        bidPriceView.setText("----");
                        amountText.setText("----");
                        askPriceView.setText("----");
                        block3_7_2Alt.setText("----");
                        lastPrice = 0.0f;
                    }
                }
                lastPriceView.setTextColor(Color.WHITE);
                
                block2_3_1.setTextColor(isAutoTrade ? Color.BLACK : Color.WHITE);
                block3_3_0.setTextColor(isAutoTrade ? Color.BLACK : Color.WHITE);
               
                applyPriceColor(quote, changeView , 0);
                applyPriceColor(quote, changePercentView , 0);
               
            }
        });
    }
    
    private void applyPriceColor(RealtimeQuoteCache q, final TextView v, int defaultColor) {
        float lastValue = q.getLastPrice();
        // A last price of 0 is drawn blue on a transparent background instead of being coloured
        // against the limits.
        if(lastValue!=0){
            float preValue = q.getReferencePrice();
            float upLimit = q.getUpLimit();
            float downLimit = q.getDownLimit();
            // Exact float equality means only a price that matches the limit exactly gets the
            // limit highlight.
            if(lastValue == upLimit){
                v.setTextColor(Color.WHITE);
                v.setBackgroundColor(ColorPalette.upTextColor);
            } else if(lastValue == downLimit){
                v.setTextColor(Color.WHITE);
                v.setBackgroundColor(ColorPalette.downTextColor);
            } else {
                v.setBackgroundColor(Color.TRANSPARENT);
                // Color.TRANSPARENT is 0, so callers passing 0 always get the colour picked from
                // the reference price and the limits.
                v.setTextColor(defaultColor==Color.TRANSPARENT ? ColorPalette.pickChangeColorByValue(preValue, upLimit, downLimit, lastValue) : defaultColor);
            }
        }else{
          v.setTextColor(Color.BLUE);    
          v.setBackgroundColor(ColorPalette.transparentColor);
        }
       
    }
    
}
