package com.quadetec.android.quadetec.ui.watchlist;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.equationscreener.AlertScreener;
import com.quadetec.android.quadetec.data.equationscreener.CandlestickData;
import com.quadetec.android.quadetec.data.equationscreener.PatternScreener;
import com.quadetec.android.quadetec.data.portfolio.PositionManager;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity showing the watch list codes with their stop, alert and take-profit prices and alert
 * icons; the static fields below are shared by every instance.
 */
public class Q98_ActionPlan extends ParentActivity {
    static String         selectedSymbol;
    public static int[]   actionTypes;
    public static String  defaultPeriod = "15";
    public static String  defaultAlertValue = "8";
    /**
     * Read once when the class is initialised, so it keeps that value for the life of the process.
     */
    public static int     defaultFunType = AlertScreener.getTodayDate();

    /**
     * Keyed by code; each value holds at least six ':'-separated fields, where "1" shows the
     * matching alert icon, e.g. "1:0:0:1:0:0" shows icons 0 and 3.
     */
    public static HashMap<String, String> alertStatusByCode = new HashMap<String, String>();

    /**
     * Keyed by code; an entry holds either a "patternItems" list or the chart_* integers, plus the
     * two strategy-alert Booleans read in bindItem.
     */
    static HashMap<String, HashMap<String, Object>> alertMap = new HashMap<String, HashMap<String, Object>>();

    int                   columnCount;
    int                   side;
    CandlestickData       candlestickData;
    PositionManager       condition;
    TradeRepository       detailStore;
    LinearLayout          exOrder;
    int                   upColor;
    int                   downColor;
    List<Map<String,String>> rows;
    String[][]            commodityStrings;
    String[]              columnTitles;
    String                selectedCode;
    MainButton            actionButton;
    LinearLayout          tag0;
    LinearLayout          tag01;
    LinearLayout          tag1;
    LinearLayout          tag2;
    LinearLayout          alertTag;
    private int           backgroundColor;
    FontFitTextView       gainLossTitle;
    FontFitTextView       gainLossValue;
    Activity              activity;
    WatchListNotifyStore  notifyDb2;
    String[]              conditionNames;
    EditText              searchEditView;
    int                   lastState;
    private List<String>  watchCodes = new ArrayList<>();
    final int[]           heightDP;
    public boolean        active;
    public boolean        isPaused;

    /**
     * Binds through the single holder field, so each call writes into whatever holder is current
     * at that moment.
     */
    private class ActionPlanAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
        int scrollState;
        private ViewHolder holder;
        /**
         * Holds the code most recently bound, not necessarily the code of the row on screen.
         */
        String currentCodeStr = "";

        // Fills the holder's row with the quote, alert icons and highlights of the code at the given position.
        public void bindItem(int position) {

            // Positions past the list return without touching the holder, which keeps whatever it
            // showed before.
            if (position >= watchCodes.size()) {
                return;
            }

            currentCodeStr = watchCodes.get(position);

            PortfolioEntry portfolioCacheEntry = PortfolioManager.cacheBySymbol.get(currentCodeStr);
            // A code with no portfolio cache entry leaves the row as it was.
            if (portfolioCacheEntry == null) {
                return;
            }

            // Icons are refreshed only while not active; otherwise all six are hidden. A code
            // missing from the map leaves its icons unchanged.
            if (alertStatusByCode != null && !active) {
                if (alertStatusByCode.containsKey(currentCodeStr)) {
                    // Fewer than six fields throws ArrayIndexOutOfBoundsException below.
                    String[] alertStatusList = alertStatusByCode.get(currentCodeStr).split(":");

                    // The two branches place the same six fields into different icon views, e.g.
                    // field 0 goes to flagIcon here and to arrowDown in the other branch; keep
                    // both branches in step when adding a field.
                    if (isMoreDown()) {
                        if (alertStatusList[0].equals("1")) {
                            holder.flagIcon.setVisibility(View.VISIBLE);
                            holder.flagIcon.setImageResource(AppResources.DrawableRes.divergenct_long);
                        } else {
                            holder.flagIcon.setVisibility(View.INVISIBLE);
                        }
                        if (alertStatusList[1].equals("1")) {
                            holder.arrowDown.setVisibility(View.VISIBLE);
                            holder.arrowDown.setImageResource(AppResources.DrawableRes.divergence_short);
                        } else {
                            holder.arrowDown.setVisibility(View.INVISIBLE);
                        }
                        if (alertStatusList[2].equals("1")) {
                            holder.starIcon.setVisibility(View.VISIBLE);
                            holder.starIcon.setImageResource(AppResources.DrawableRes.gold_cross);
                        } else {
                            holder.starIcon.setVisibility(View.INVISIBLE);
                        }
                        if (alertStatusList[3].equals("1")) {
                            holder.arrowUp.setVisibility(View.VISIBLE);
                            holder.arrowUp.setImageResource(AppResources.DrawableRes.death_cross);
                        } else {
                            holder.arrowUp.setVisibility(View.INVISIBLE);
                        }
                        if (alertStatusList[4].equals("1")) {
                            holder.iconView.setVisibility(View.VISIBLE);
                            holder.iconView.setImageResource(AppResources.DrawableRes.bias_short);
                        } else {
                            holder.iconView.setVisibility(View.INVISIBLE);
                        }
                        if (alertStatusList[5].equals("1")) {
                            holder.biasIcon.setVisibility(View.VISIBLE);
                            holder.biasIcon.setImageResource(AppResources.DrawableRes.bias_long);
                        } else {
                            holder.biasIcon.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        if (alertStatusList[0].equals("1")) {
                            holder.arrowDown.setVisibility(View.VISIBLE);
                            holder.arrowDown.setImageResource(AppResources.DrawableRes.divergenct_long);
                        } else {
                            holder.arrowDown.setVisibility(View.INVISIBLE);
                        }
                        if (alertStatusList[1].equals("1")) {
                            holder.flagIcon.setVisibility(View.VISIBLE);
                            holder.flagIcon.setImageResource(AppResources.DrawableRes.divergence_short);
                        } else {
                            holder.flagIcon.setVisibility(View.INVISIBLE);
                        }

                        if (alertStatusList[2].equals("1")) {
                            holder.arrowUp.setVisibility(View.VISIBLE);
                            holder.arrowUp.setImageResource(AppResources.DrawableRes.gold_cross);
                        } else {
                            holder.arrowUp.setVisibility(View.INVISIBLE);
                        }
                        if (alertStatusList[3].equals("1")) {
                            holder.starIcon.setVisibility(View.VISIBLE);
                            holder.starIcon.setImageResource(AppResources.DrawableRes.death_cross);
                        } else {
                            holder.starIcon.setVisibility(View.INVISIBLE);
                        }

                        if (alertStatusList[4].equals("1")) {
                            holder.biasIcon.setVisibility(View.VISIBLE);
                            holder.biasIcon.setImageResource(AppResources.DrawableRes.bias_short);
                        } else {
                            holder.biasIcon.setVisibility(View.INVISIBLE);
                        }

                        if (alertStatusList[5].equals("1")) {
                            holder.iconView.setVisibility(View.VISIBLE);
                            holder.iconView.setImageResource(AppResources.DrawableRes.bias_long);
                        } else {
                            holder.iconView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            } else {
                holder.flagIcon.setVisibility(View.INVISIBLE);
                holder.arrowDown.setVisibility(View.INVISIBLE);
                holder.starIcon.setVisibility(View.INVISIBLE);
                holder.arrowUp.setVisibility(View.INVISIBLE);
                holder.biasIcon.setVisibility(View.INVISIBLE);
                holder.iconView.setVisibility(View.INVISIBLE);
            }

            boolean isEmpty = addToActionList(currentCodeStr) == 0;
            double lastPriceDouble = isEmpty ? detailStore.getRemainingPrice(currentCodeStr) : condition.getCost(currentCodeStr);
            CommodityRepository commodity = CommodityRepository.cache.getCommodity(currentCodeStr);
            RealtimeQuoteCache quoteCache = portfolioCacheEntry.realtime;

            NotifySetting notifySetting = WiselyNotifySetting.itemsByCode.get(currentCodeStr);
            // A missing setting reloads every setting from the database and retries once;
            // everything below needs a non-null setting.
            if (notifySetting == null) {
                WiselyNotifySetting.reloadAll();
                WiselyNotifySetting.loadFromDatabase(activity);
                notifySetting = WiselyNotifySetting.itemsByCode.get(currentCodeStr);
            }

            // All three are assigned on every path below; the initial zero is only a default.
            float notification, takeProfit, stopPrice = 0;

            // An empty price counts as 0; other text must parse as a float or
            // NumberFormatException is thrown.
            if (isMoreDown()) {
                if (!notifySetting.getLongUpperPrice().equals("")) {
                    notification = Float.parseFloat(notifySetting.getLongUpperPrice().equals("") ? "0" : notifySetting.getLongUpperPrice());
                } else {
                    notification = 0;
                }
            } else {
                if (!notifySetting.getShortUpperPrice().equals("")) {
                    notification = Float.parseFloat(notifySetting.getShortUpperPrice().equals("") ? "0" : notifySetting.getShortUpperPrice());
                } else {
                    notification = 0;
                }
            }

            if (isMoreDown()) {
                if (!notifySetting.getLongLowerPrice().equals("")) {
                    takeProfit = Float.parseFloat(notifySetting.getLongLowerPrice());
                } else {
                    takeProfit = 0;
                }
            } else {
                if (!notifySetting.getShortLowerPrice().equals("")) {
                    takeProfit = Float.parseFloat(notifySetting.getShortLowerPrice());
                } else {
                    takeProfit = 0;
                }
            }

            if (isMoreDown()) {
                // A stop price of "0" is treated the same as an empty one.
                if (notifySetting.getLongStopPrice().equals("") || notifySetting.getLongStopPrice().equals("0")) {
                    stopPrice = 0;
                } else {
                    stopPrice = Float.parseFloat(notifySetting.getLongStopPrice());
                }
            } else {
                if (notifySetting.getShortStopPrice().equals("") || notifySetting.getShortStopPrice().equals("0")) {
                    stopPrice = 0;
                } else {
                    stopPrice = Float.parseFloat(notifySetting.getShortStopPrice());
                }
            }

            if (Quadetec.showsFullName() || Quadetec.showsLocalName()) {
                holder.nameField.setText(commodity.getName());
            } else {
                holder.nameField.setText(commodity.getExchange());
            }

            if (Quadetec.isDualChartMode()) {
                applyHighlight(portfolioCacheEntry, quoteCache, notifySetting);
            }

            // "", "0" and "0.0" all leave the stop field blank, so only a stop that is actually
            // set is shown.
            if (!isMoreDown()) {
                if (notifySetting.getShortStopPrice().equals("") || notifySetting.getShortStopPrice().equals("0") || notifySetting.getShortStopPrice().equals("0.0")) {
                    holder.codeField.setText("");
                } else {
                    holder.codeField.setText(PriceFormatter.formatPrice(currentCodeStr, Float.parseFloat(notifySetting.getShortStopPrice())));
                }
            } else {
                if (!notifySetting.getLongStopPrice().equals("") && !notifySetting.getLongStopPrice().equals("0") && !notifySetting.getLongStopPrice().equals("0.0")) {
                    holder.codeField.setText(PriceFormatter.formatPrice(currentCodeStr, Float.parseFloat(notifySetting.getLongStopPrice())));
                } else {
                    holder.codeField.setText("");
                }
            }

            Quadetec.isDualChartMode();

            // Exactly zero shows the placeholder; otherwise two decimals in the default locale,
            // e.g. 12.5 becomes "12.50".
            if (lastPriceDouble == 0) {
                holder.stopText.setText("----");
            } else {
                holder.stopText.setText(String.format("%.2f", lastPriceDouble));
            }

            // Change against the previous close, e.g. last 105 and previous close 100 give 5.
            float priceChange = quoteCache.getLastPrice() - quoteCache.getPrevClose();

            // If any of the three formatted values is the "----" placeholder, both fields show
            // placeholders, so no parse is tried on them.
            if (PriceFormatter.formatChange(priceChange, currentCodeStr).equals("----")
                || PriceFormatter.formatPrice(currentCodeStr, quoteCache.getPrevClose()).equals("----")
                || PriceFormatter.formatPrice(currentCodeStr, quoteCache.getLastPrice()).equals("----")) {

                holder.profitText.setText("----");
                holder.lossText.setText("(----)");
            } else {
                holder.profitText.setText(PriceFormatter.formatPrice(currentCodeStr, quoteCache.getLastPrice()));
                // The ratio is computed from the formatted strings re-parsed, so it uses the same
                // rounded change and close the user sees.
                holder.lossText.setText("(" + PriceFormatter.formatChangeRatio(Float.parseFloat(PriceFormatter.formatChange(priceChange, currentCodeStr)),
                        Float.parseFloat(PriceFormatter.formatPrice(currentCodeStr, quoteCache.getPrevClose())), true, true) + ")");
            }

            applyTextColor(quoteCache, quoteCache.getLastPrice(), holder.profitText);
            applyTextColor(quoteCache, quoteCache.getLastPrice(), holder.lossText);

            bindValues(notifySetting, lastPriceDouble, notification, stopPrice, currentCodeStr);
            bindPrices(notifySetting, lastPriceDouble, takeProfit, stopPrice, currentCodeStr, quoteCache);

            if (isMoreDown()) {
                // The note is hidden when the lower price is empty or not above zero.
                if (notifySetting.getLongLowerPrice().equals("") || Float.parseFloat(notifySetting.getLongLowerPrice().equals("") ? "0" : notifySetting.getLongLowerPrice()) <= 0) {
                    holder.noteText.setVisibility(View.GONE);
                } else {
                    holder.noteText.setVisibility(View.VISIBLE);
                    holder.noteText.setText(PriceFormatter.formatPrice(currentCodeStr, Float.parseFloat(notifySetting.getLongLowerPrice())));
                }
            } else {
                if (notifySetting.getShortLowerPrice().equals("") || Float.parseFloat(notifySetting.getShortLowerPrice().equals("") ? "0" : notifySetting.getShortLowerPrice()) <= 0) {
                    holder.noteText.setVisibility(View.GONE);
                } else {
                    holder.noteText.setVisibility(View.VISIBLE);
                    holder.noteText.setText(PriceFormatter.formatPrice(currentCodeStr, Float.parseFloat(notifySetting.getShortLowerPrice())));
                }
            }

            // An index of -1 means no hit; the UI code below tests for >= 0.
            int tagValue = 0, tagType = 0, tagIndex = -1;
            int ratioIndex2 = 0, stateFlag = 0, stateIndex = -1;
            int patternCount = 0;
            boolean isSellTag = false;
            boolean isBuyTag = false;

            // Missing chart_* keys or strategy-alert keys throw on unboxing null, and a value of
            // the wrong type throws ClassCastException.
            if (!alertMap.isEmpty() && alertMap.get(currentCodeStr) != null) {
                if (Quadetec.usesPatternItems()) {
                    ArrayList<PatternScreener.CandlestickPoint> selectedPoints = (ArrayList<PatternScreener.CandlestickPoint>) alertMap.get(currentCodeStr).get("patternItems");

                    patternCount = selectedPoints.size();
                    // An empty pattern list keeps the -1 index, so no tag is drawn.
                    if (patternCount > 0) {
                        tagValue = selectedPoints.get(0).kind;
                        tagType  = selectedPoints.get(0).side;
                        tagIndex = selectedPoints.get(0).index;
                    }
                } else {
                    tagValue = (Integer) alertMap.get(currentCodeStr).get("chart_funType");
                    tagType = (Integer) alertMap.get(currentCodeStr).get("chart_type");
                    tagIndex = (Integer) alertMap.get(currentCodeStr).get("chart_id");
                    ratioIndex2 = (Integer) alertMap.get(currentCodeStr).get("chart_funType1");
                    stateFlag = (Integer) alertMap.get(currentCodeStr).get("chart_type1");
                    stateIndex = (Integer) alertMap.get(currentCodeStr).get("chart_id1");
                }

                // Final copies so the Runnable sees this call's values.
                final int finalTag3 = patternCount;

                final int finalHitIndex = tagIndex;
                final int finalTagIndex = tagType;
                final int finalTagValue = tagValue;
                final int fStateFlag = stateFlag;
                final int finalRatioIndex2 = ratioIndex2;
                final int finalStateIndex = stateIndex;

                // runOnUiThread runs at once when called on the UI thread and posts otherwise. The
                // comparisons inside read the holder fields overwritten at 404; they see the
                // previous values only when the Runnable runs at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The tag view is rebuilt only when a value changed; a changed second
                        // index counts only in dual chart mode.
                        if (holder.tag3 != finalTag3 || holder.tag2 != finalTagValue || holder.tag1 != finalTagIndex || holder.tagIndex != finalHitIndex
                            || (holder.secondIndex != finalStateIndex && Quadetec.isDualChartMode())) {

                            holder.exceptionTag.setGravity(Gravity.CENTER);
                            holder.exceptionTag.removeAllViews();

                            try {
                                if (Quadetec.isDualChartMode()) {
                                    // The last argument is 2 when both indexes hit, 0 for the
                                    // first only and 1 for the second only.
                                    if (finalHitIndex >= 0 && finalStateIndex >= 0) {
                                        holder.exceptionTag.addView(CandlestickData.createStyledView(activity, finalTagValue, finalTagIndex, finalHitIndex, 20, 2));
                                    } else if (finalHitIndex >= 0) {
                                        holder.exceptionTag.addView(CandlestickData.createStyledView(activity, finalTagValue, finalTagIndex, finalHitIndex, 20, 0));
                                    } else if (finalStateIndex >= 0) {
                                        holder.exceptionTag.addView(CandlestickData.createStyledView(activity, finalTagValue, finalTagIndex, finalStateIndex, 20, 1));
                                    }
                                    if (finalHitIndex < 0 && finalStateIndex < 0) {
                                        holder.exceptionTag.setVisibility(View.INVISIBLE);
                                    } else {
                                        holder.exceptionTag.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if (finalHitIndex >= 0) {
                                        holder.exceptionTag.setVisibility(View.VISIBLE);

                                        // More than one pattern shows the count as text instead of
                                        // a single pattern view.
                                        if (finalTag3 > 1) {
                                            TextView textView = new TextView(activity);
                                            textView.setText("" + finalTag3);
                                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.item_symbol_textSize));
                                            textView.setGravity(Gravity.CENTER);
                                            textView.setTextColor(Color.parseColor("#2d5ea6"));
                                            holder.exceptionTag.addView(textView);
                                        } else {
                                            holder.exceptionTag.addView(CandlestickData.createView(activity, finalTagValue, finalTagIndex, finalHitIndex, 15));
                                        }
                                    } else {
                                        holder.exceptionTag.setVisibility(View.INVISIBLE);
                                    }
                                }
                            } catch (IllegalStateException e) {
                                Log.d("test", "!!!!!!!!!!!!!");
                            }
                            // Only tag3 is stored here; the other compared fields are stored after
                            // posting.
                            holder.tag3 = finalTag3;
                        }
                        // The tail is cleared whenever any of the second function type, type or
                        // index changes.
                        if (holder.secondFunType != finalRatioIndex2 || holder.secondType != fStateFlag || holder.secondIndex != finalStateIndex) {
                            holder.tail.setGravity(Gravity.CENTER);
                            holder.tail.removeAllViews();
                            Quadetec.isDualChartMode();
                        }
                    }
                });

                holder.tag2 = tagValue;
                holder.tag1 = tagType;
                holder.tagIndex = tagIndex;

                holder.secondFunType = ratioIndex2;
                holder.secondType = stateFlag;
                holder.secondIndex = stateIndex;
                isSellTag = (Boolean) alertMap.get(currentCodeStr).get("isSellStrategyAlert");
                isBuyTag = (Boolean) alertMap.get(currentCodeStr).get("isBuyStrategyAlert");
            }

            // Created on first bind and reused for later rows.
            if (notifyDb2 == null) {
                notifyDb2 = new WatchListNotifyStore(activity, "db_NotifyAndAlertCondition");
            }

            // Highlights need a running screen, a positive last price and a ready account;
            // otherwise the name background is cleared, but buy and sell cells are still coloured.
            if (!isPaused && !(portfolioCacheEntry.realtime.getLastPrice() <= 0)
                && Client.getAuthManager().getSession().getAccount().isReady()) {
                if (!isSellTag && !isBuyTag) {
                    applyHighlight(holder.nameField, notifySetting, portfolioCacheEntry);
                } else {
                    // Mode 3 marks both alerts, 1 buy only and 2 sell only.
                    if (isBuyTag && isSellTag) {
                        applyHighlight(holder.nameField, null, null, true, 3);
                    } else if (isBuyTag && !isSellTag) {
                        applyHighlight(holder.nameField, null, null, true, 1);
                    } else if (isSellTag) {
                        applyHighlight(holder.nameField, null, null, true, 2);
                    }

                    if (isBuyTag) {
                        holder.firstCell.setBackgroundColor(upColor);
                        if (Quadetec.isDualChartMode()) {
                            holder.signalView.setVisibility(View.GONE);
                        }
                        // Binding writes the current last price into the shared setting for this
                        // code, or "0" when there is no price, so displaying a row changes stored
                        // alert prices.
                        if (isMoreDown()) {
                            if (portfolioCacheEntry.realtime.getLastPrice() != 0) {
                                WiselyNotifySetting.itemsByCode.get(currentCodeStr).setLongBuyAlertPrice(PriceFormatter.formatPrice(currentCodeStr, portfolioCacheEntry.realtime.getLastPrice()));
                            } else {
                                WiselyNotifySetting.itemsByCode.get(currentCodeStr).setLongBuyAlertPrice("0");
                            }
                        } else if (portfolioCacheEntry.realtime.getLastPrice() != 0) {
                            WiselyNotifySetting.itemsByCode.get(currentCodeStr).setShortBuyAlertPrice(PriceFormatter.formatPrice(currentCodeStr, portfolioCacheEntry.realtime.getLastPrice()));
                        } else {
                            WiselyNotifySetting.itemsByCode.get(currentCodeStr).setShortBuyAlertPrice("0");
                        }
                    }

                    if (isSellTag && lastPriceDouble > 0 && Quadetec.showsSellSignal() && !Quadetec.isDualChartMode()) {
                        holder.fifthCell.setBackgroundColor(downColor);
                        holder.noteText.setText(PriceFormatter.formatPrice(currentCodeStr, portfolioCacheEntry.realtime.getLastPrice()));
                        if (isMoreDown()) {
                            if (portfolioCacheEntry.realtime.getLastPrice() != 0) {
                                WiselyNotifySetting.itemsByCode.get(currentCodeStr).setLongSellAlertPrice(PriceFormatter.formatPrice(currentCodeStr, portfolioCacheEntry.realtime.getLastPrice()));
                            } else {
                                WiselyNotifySetting.itemsByCode.get(currentCodeStr).setLongSellAlertPrice("0");
                            }
                        } else if (portfolioCacheEntry.realtime.getLastPrice() != 0) {
                            WiselyNotifySetting.itemsByCode.get(currentCodeStr).setShortSellAlertPrice(PriceFormatter.formatPrice(currentCodeStr, portfolioCacheEntry.realtime.getLastPrice()));
                        } else {
                            WiselyNotifySetting.itemsByCode.get(currentCodeStr).setShortSellAlertPrice("0");
                        }
                    }
                }
            } else {
                holder.nameField.setBackgroundDrawable(null);
                if (isBuyTag) {
                    holder.firstCell.setBackgroundColor(upColor);
                }
                if (isSellTag && lastPriceDouble > 0 && Quadetec.showsSellSignal() && !Quadetec.isDualChartMode()) {
                    holder.fifthCell.setBackgroundColor(downColor);
                }
            }

            // A long stop is hit when it is at or above the last price, a short one when at or
            // below, e.g. long stop 95 with last 94 colours the second cell.
            if (Client.getAuthManager().getSession().getAccount().isReady()) {
                if (isMoreDown()) {
                    if (notifySetting.getLongStopPrice() != null && !notifySetting.getLongStopPrice().equals("")
                        && Float.valueOf(notifySetting.getLongStopPrice()) >= portfolioCacheEntry.realtime.getLastPrice()
                        && portfolioCacheEntry.realtime.getLastPrice() > 0 && Float.valueOf(notifySetting.getLongStopPrice()) > 0) {
                        holder.secondCell.setBackgroundColor(backgroundColor);
                    }
                } else {
                    if (notifySetting.getShortStopPrice() != null && !notifySetting.getShortStopPrice().equals("")
                        && Float.valueOf(notifySetting.getShortStopPrice()) <= portfolioCacheEntry.realtime.getLastPrice()
                        && portfolioCacheEntry.realtime.getLastPrice() > 0 && Float.valueOf(notifySetting.getShortStopPrice()) > 0) {
                        holder.secondCell.setBackgroundColor(backgroundColor);
                    }
                }

                if (isMoreDown()) {
                    if (lastPriceDouble > 0) {
                        if (notifySetting.getLongAlertHigh() != null && !notifySetting.getLongAlertHigh().equals("") && Float.valueOf(notifySetting.getLongAlertHigh()) != 0
                            && Float.valueOf(notifySetting.getLongAlertHigh()) <= portfolioCacheEntry.realtime.getLastPrice() && portfolioCacheEntry.realtime.getLastPrice() != 0) {

                            holder.thirdCell.setBackgroundColor(ColorPalette.upColor);
                        } else if (notifySetting.getLongAlertLow() != null && !notifySetting.getLongAlertLow().equals("") && Float.valueOf(notifySetting.getLongAlertLow()) != 0
                                   && Float.valueOf(notifySetting.getLongAlertLow()) >= portfolioCacheEntry.realtime.getLastPrice() && portfolioCacheEntry.realtime.getLastPrice() != 0) {

                            holder.fourthCell.setBackgroundColor(ColorPalette.downColor);
                        }
                    }

                } else {
                    if (lastPriceDouble > 0) {
                        // Short mirrors the long case with the cells swapped: high >= last colours
                        // the fourth cell, low <= last the third.
                        if (notifySetting.getShortAlertHigh() != null && !notifySetting.getShortAlertHigh().equals("") && Float.valueOf(notifySetting.getShortAlertHigh()) != 0
                            && Float.valueOf(notifySetting.getShortAlertHigh()) >= portfolioCacheEntry.realtime.getLastPrice() && portfolioCacheEntry.realtime.getLastPrice() != 0) {

                            holder.fourthCell.setBackgroundColor(ColorPalette.upColor);
                        } else if (notifySetting.getShortAlertLow() != null && !notifySetting.getShortAlertLow().equals("") && Float.valueOf(notifySetting.getShortAlertLow()) != 0
                                   && Float.valueOf(notifySetting.getShortAlertLow()) <= portfolioCacheEntry.realtime.getLastPrice() && portfolioCacheEntry.realtime.getLastPrice() != 0) {

                            holder.thirdCell.setBackgroundColor(ColorPalette.downColor);
                        }
                    }
                }
            }

            // Stored so later code can read the price this row was bound with.
            holder.lastPrice = addToActionList(currentCodeStr) == 0 ? detailStore.getRemainingPrice(currentCodeStr) : condition.getCost(currentCodeStr);
        }
    }

}
