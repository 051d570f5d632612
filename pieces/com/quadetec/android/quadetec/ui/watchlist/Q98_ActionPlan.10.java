/*
 * Colours a watch-list row and fills in its two target cells from a stock's notify settings,
 * inside an activity that keeps shared colours, sort state and a settings DAO. The list adapter's
 * helpers read the outer activity's isLongMode() to choose between the long and short getters of
 * NotifySetting. updateHighlights compares the realtime last price, and the close of the
 * second-to-last daily bar, against those thresholds. It then tints the row's layouts and hands a
 * 1/2/3 mode to applyHighlight for the title view. showTargets writes percentages or derived
 * prices into the target views and saves missing percentages back through the DAO.
 */
package com.quadetec.android.quadetec.ui.watchlist;

import android.app.Activity;
import android.content.ContentValues;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import com.quadetec.android.quadetec.data.chart.kline.KlineBar;
import com.quadetec.android.quadetec.data.chart.kline.KlinePeriod;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuote;
import com.quadetec.android.quadetec.data.stock.StockItem;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.AppColors;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MainButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Q98_ActionPlan extends ParentActivity {
    /**
     * Fallback percentages, kept as strings so they can go straight into NotifySetting and
     * ContentValues. showTargets displays them when a plan's value is empty or "----", copies them
     * into the setting and writes them to the database. They are static and not final, so a change
     * here affects every later fallback.
     */
    public static String defaultProfitPercent = "15";
    public static String defaultLossPercent = "8";
    int currentPosition;
    int sortColumn;
    int sortOrder;
    LinearLayout headerLayout;
    /**
     * Row tint colours: updateHighlights applies the upper one to the upper price and upper limit
     * cells, and the lower one to the two lower cells.
     */
    int upperHighlightColor;
    int lowerHighlightColor;
    List<Map<String, String>> groupData;
    String[][] childItems;
    String selectedSymbol;
    MainButton mainButton;
    LinearLayout bodyLayout;
    LinearLayout footerLayout;
    FontFitTextView titleText;
    FontFitTextView symbolText;
    FontFitTextView priceText;
    FontFitTextView changeText;
    FontFitTextView profitText;
    FontFitTextView lossText;
    Activity activity;
    /**
     * Used only to persist default percentages; when it is null, showTargets still updates the
     * in-memory setting and display but skips the database write.
     */
    NotifyConditionDao notifyConditionDao;
    String[] symbols;
    EditText inputEdit;
    int pageIndex;
    int itemCount;
    final String[] groupKeys;
    final int[] childViewIds;

    /**
     * Adapter for the plan list; both helpers below write into the shared holder field, so holder
     * must point at the row's views before either is called.
     */
    private class ActionPlanListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
        int scrollState;
        private ViewHolder holder;

        // Highlights the price cells the current quote has crossed; the highlight mode is
        // 1 for the upper side, 2 for the lower side and 3 for both.
        private void updateHighlights(StockItem stock, RealtimeQuote quote, NotifySetting setting) {
            LinearLayout layout = holder.lowerPriceLayout;
            int lowerLimitMatched = 0;
            // All four cells are reset to 0 first, so a colour from an earlier call on the same
            // views does not survive when the new quote no longer matches or the threshold is
            // unset.
            layout.setBackgroundColor(0);
            holder.upperPriceLayout.setBackgroundColor(0);
            holder.upperLimitLayout.setBackgroundColor(0);
            holder.lowerLimitLayout.setBackgroundColor(0);
            // Daily bars are copied into a new list before indexing. The size > 2 guards below
            // protect the read of index size - 2, the second-to-last bar, and also mean at least
            // three bars must exist before any base comparison is made.
            List bars = new ArrayList<>(stock.history.getBars(KlinePeriod.DAILY));
            if (Q98_ActionPlan.this.isLongMode()) {
                int upperMatched;
                // A threshold counts as set only when the price is non-null, not empty, not "0"
                // and not "----", and the base is non-null, not empty and not "----". Any other
                // non-numeric text reaches Float.valueOf and throws NumberFormatException.
                if (setting.getLongUpperPrice() != null && !setting.getLongUpperPrice().equals("")
                        && !setting.getLongUpperPrice().equals("0") && setting.getLongUpperBase() != null
                        && !setting.getLongUpperBase().equals("") && bars.size() > 2
                        && !setting.getLongUpperPrice().equals("----") && !setting.getLongUpperBase().equals("----")) {
                    // Both parts must hold. Example: upper price "12.5", last price 12.0, base
                    // "11", second-to-last close 11.4. Then 12.5 > 12.0 and 11 < 11.4, so the cell
                    // is tinted and upperMatched becomes 1.
                    if (Float.valueOf(setting.getLongUpperPrice()) > quote.getLastPrice()
                            && Float.valueOf(setting.getLongUpperBase())
                            < ((KlineBar) bars.get(bars.size() - 2)).getClosePrice()) {
                        holder.upperPriceLayout.setBackgroundColor(Q98_ActionPlan.this.upperHighlightColor);
                        upperMatched = 1;
                    } else {
                        holder.upperPriceLayout.setBackgroundColor(0);
                        upperMatched = 0;
                    }
                } else {
                    upperMatched = 0;
                }
                int lowerMatched;
                if (setting.getLongLowerPrice() != null && !setting.getLongLowerPrice().equals("")
                        && !setting.getLongLowerPrice().equals("0") && setting.getLongLowerBase() != null
                        && !setting.getLongLowerBase().equals("") && bars.size() > 2
                        && !setting.getLongLowerPrice().equals("----") && !setting.getLongLowerBase().equals("----")) {
                    // Mirror of the upper test with both comparisons reversed. Example: lower
                    // price "9", last 9.6, base "10", second-to-last close 9.8. Then 9 < 9.6 and
                    // 10 > 9.8, so lowerMatched becomes 1.
                    if (Float.valueOf(setting.getLongLowerPrice()) < quote.getLastPrice()
                            && Float.valueOf(setting.getLongLowerBase())
                            > ((KlineBar) bars.get(bars.size() - 2)).getClosePrice()) {
                        holder.lowerPriceLayout.setBackgroundColor(Q98_ActionPlan.this.lowerHighlightColor);
                        lowerMatched = 1;
                    } else {
                        holder.lowerPriceLayout.setBackgroundColor(0);
                        lowerMatched = 0;
                    }
                } else {
                    lowerMatched = 0;
                }
                // Mode 3 means both sides matched, 2 the lower side only and 1 the upper side
                // only. When neither matched, applyHighlight is not called at all for this block.
                if (lowerMatched != 0 && upperMatched != 0) {
                    Q98_ActionPlan.this.applyHighlight(holder.titleView, null, null, true, 3);
                } else if (lowerMatched != 0 && upperMatched == 0) {
                    Q98_ActionPlan.this.applyHighlight(holder.titleView, null, null, true, 2);
                } else if (upperMatched != 0) {
                    Q98_ActionPlan.this.applyHighlight(holder.titleView, null, null, true, 1);
                }
            } else {
                // Same checks and colours as the long branch, but reading the short-side price and
                // base getters.
                int upperMatched;
                if (setting.getShortUpperPrice() != null && !setting.getShortUpperPrice().equals("")
                        && !setting.getShortUpperPrice().equals("0") && setting.getShortUpperBase() != null
                        && !setting.getShortUpperBase().equals("") && bars.size() > 2
                        && !setting.getShortUpperPrice().equals("----") && !setting.getShortUpperBase().equals("----")) {
                    if (Float.valueOf(setting.getShortUpperPrice()) > quote.getLastPrice()
                            && Float.valueOf(setting.getShortUpperBase())
                            < ((KlineBar) bars.get(bars.size() - 2)).getClosePrice()) {
                        holder.upperPriceLayout.setBackgroundColor(Q98_ActionPlan.this.upperHighlightColor);
                        upperMatched = 1;
                    } else {
                        holder.upperPriceLayout.setBackgroundColor(0);
                        upperMatched = 0;
                    }
                } else {
                    upperMatched = 0;
                }
                int lowerMatched;
                if (setting.getShortLowerPrice() != null && !setting.getShortLowerPrice().equals("")
                        && !setting.getShortLowerPrice().equals("0") && setting.getShortLowerBase() != null
                        && !setting.getShortLowerBase().equals("") && bars.size() > 2
                        && !setting.getShortLowerPrice().equals("----") && !setting.getShortLowerBase().equals("----")) {
                    if (Float.valueOf(setting.getShortLowerPrice()) < quote.getLastPrice()
                            && Float.valueOf(setting.getShortLowerBase())
                            > ((KlineBar) bars.get(bars.size() - 2)).getClosePrice()) {
                        holder.lowerPriceLayout.setBackgroundColor(Q98_ActionPlan.this.lowerHighlightColor);
                        lowerMatched = 1;
                    } else {
                        holder.lowerPriceLayout.setBackgroundColor(0);
                        lowerMatched = 0;
                    }
                } else {
                    lowerMatched = 0;
                }
                if (lowerMatched != 0 && upperMatched != 0) {
                    Q98_ActionPlan.this.applyHighlight(holder.titleView, null, null, true, 3);
                } else if (lowerMatched != 0 && upperMatched == 0) {
                    Q98_ActionPlan.this.applyHighlight(holder.titleView, null, null, true, 2);
                } else if (upperMatched != 0) {
                    Q98_ActionPlan.this.applyHighlight(holder.titleView, null, null, true, 1);
                }
            }
            // Limit thresholds need no base and no bar history; only the last price is compared.
            // This block computes its own matches and may call applyHighlight a second time,
            // independent of the price result above.
            if (Q98_ActionPlan.this.isLongMode()) {
                int upperLimitMatched;
                if (setting.getLongUpperLimit() != null && !setting.getLongUpperLimit().equals("")
                        && !setting.getLongUpperLimit().equals("0") && !setting.getLongUpperLimit().equals("----")) {
                    // Example: upper limit "15" with last price 14.2 gives 15 > 14.2, so the upper
                    // limit cell is tinted and upperLimitMatched becomes 1.
                    if (Float.valueOf(setting.getLongUpperLimit()) > quote.getLastPrice()) {
                        holder.upperLimitLayout.setBackgroundColor(Q98_ActionPlan.this.upperHighlightColor);
                        upperLimitMatched = 1;
                    } else {
                        holder.upperLimitLayout.setBackgroundColor(0);
                        upperLimitMatched = 0;
                    }
                } else {
                    upperLimitMatched = 0;
                }
                // lowerLimitMatched was initialised to 0 at the top of the method, so the branches
                // below only ever raise it to 1.
                if (setting.getLongLowerLimit() != null && !setting.getLongLowerLimit().equals("")
                        && !setting.getLongLowerLimit().equals("0") && !setting.getLongLowerLimit().equals("----")) {
                    if (Float.valueOf(setting.getLongLowerLimit()) < quote.getLastPrice()) {
                        holder.lowerLimitLayout.setBackgroundColor(Q98_ActionPlan.this.lowerHighlightColor);
                        lowerLimitMatched = 1;
                    } else {
                        holder.lowerLimitLayout.setBackgroundColor(0);
                    }
                }
                // Same 3/2/1 mapping as the price block, with the tests written in upper-first
                // order.
                if (upperLimitMatched != 0 && lowerLimitMatched != 0) {
                    Q98_ActionPlan.this.applyHighlight(holder.titleView, null, null, true, 3);
                } else if (upperLimitMatched != 0 && lowerLimitMatched == 0) {
                    Q98_ActionPlan.this.applyHighlight(holder.titleView, null, null, true, 1);
                } else if (lowerLimitMatched != 0) {
                    Q98_ActionPlan.this.applyHighlight(holder.titleView, null, null, true, 2);
                }
            } else {
                // Short-side limits use the same comparisons and colours as the long side.
                int upperLimitMatched;
                if (setting.getShortUpperLimit() != null && !setting.getShortUpperLimit().equals("")
                        && !setting.getShortUpperLimit().equals("0") && !setting.getShortUpperLimit().equals("----")) {
                    if (Float.valueOf(setting.getShortUpperLimit()) > quote.getLastPrice()) {
                        holder.upperLimitLayout.setBackgroundColor(Q98_ActionPlan.this.upperHighlightColor);
                        upperLimitMatched = 1;
                    } else {
                        holder.upperLimitLayout.setBackgroundColor(0);
                        upperLimitMatched = 0;
                    }
                } else {
                    upperLimitMatched = 0;
                }
                if (setting.getShortLowerLimit() != null && !setting.getShortLowerLimit().equals("")
                        && !setting.getShortLowerLimit().equals("0") && !setting.getShortLowerLimit().equals("----")) {
                    if (Float.valueOf(setting.getShortLowerLimit()) < quote.getLastPrice()) {
                        holder.lowerLimitLayout.setBackgroundColor(Q98_ActionPlan.this.lowerHighlightColor);
                        lowerLimitMatched = 1;
                    } else {
                        holder.lowerLimitLayout.setBackgroundColor(0);
                    }
                }
                if (upperLimitMatched != 0 && lowerLimitMatched != 0) {
                    Q98_ActionPlan.this.applyHighlight(holder.titleView, null, null, true, 3);
                } else if (upperLimitMatched != 0 && lowerLimitMatched == 0) {
                    Q98_ActionPlan.this.applyHighlight(holder.titleView, null, null, true, 1);
                } else if (lowerLimitMatched != 0) {
                    Q98_ActionPlan.this.applyHighlight(holder.titleView, null, null, true, 2);
                }
            }
        }

        // A display mode of 0 shows the target percentages (storing the defaults where none are set);
        // a positive mode shows the target prices computed from the entry price.
        private void showTargets(NotifySetting setting, double price, float change, float displayMode,
                String stockCode) {
            // Zero fallback for the lower computed price when no loss or profit percentage is set.
            float defaultPrice = 0.0F;
            // Mode 0 colours the upper cell with the rise colour and the lower cell with the fall
            // colour. The percentage getters are dereferenced with equals, so they must return
            // non-null.
            if (displayMode == 0.0F) {
                holder.upperTargetView.setTextColor(AppColors.riseColor);
                holder.lowerTargetView.setTextColor(AppColors.fallColor);
                if (Q98_ActionPlan.this.isLongMode()) {
                    if (!setting.getLongProfitPercent().equals("") && !setting.getLongProfitPercent().equals("----")) {
                        // Values below 0.001 other than zero take the four-decimal format, because
                        // String.valueOf(float) switches to scientific notation under 10^-3. For
                        // example, 0.0005 shows "+0.0005%" instead of "+5.0E-4%", while "15" shows
                        // "+15.0%".
                        if (Float.parseFloat(setting.getLongProfitPercent()) < 0.001
                                && Float.parseFloat(setting.getLongProfitPercent()) != 0.0F) {
                            holder.upperTargetView.setText("+" + String.format("%1.4f",
                                    Float.valueOf(Float.parseFloat(setting.getLongProfitPercent()))) + "%");
                        } else {
                            holder.upperTargetView.setText("+"
                                    + String.valueOf(Float.parseFloat(setting.getLongProfitPercent())) + "%");
                        }
                    } else {
                        if (Float.parseFloat(Q98_ActionPlan.defaultProfitPercent) < 0.001
                                && Float.parseFloat(Q98_ActionPlan.defaultProfitPercent) != 0.0F) {
                            holder.upperTargetView.setText("+" + String.format("%1.4f",
                                    Float.valueOf(Float.parseFloat(Q98_ActionPlan.defaultProfitPercent))) + "%");
                        } else {
                            holder.upperTargetView.setText("+"
                                    + String.valueOf(Float.parseFloat(Q98_ActionPlan.defaultProfitPercent)) + "%");
                        }
                        // An unset profit percentage is replaced by the default both in the
                        // setting object and, in the table chosen by the current mode, under the
                        // column "_at_profit_in" for stockCode. Later calls then find a stored
                        // value.
                        setting.setLongProfitPercent(Q98_ActionPlan.defaultProfitPercent);
                        String tableName = Q98_ActionPlan.this.isLongMode() ? "WatchListNotifyCondition_long"
                                : "WatchListNotifyCondition_short";
                        ContentValues values = new ContentValues();
                        values.put("_at_profit_in", Q98_ActionPlan.defaultProfitPercent);
                        if (Q98_ActionPlan.this.notifyConditionDao != null) {
                            Q98_ActionPlan.this.notifyConditionDao.update(tableName, values, stockCode);
                        }
                    }
                    if (!setting.getLongLossPercent().equals("") && !setting.getLongLossPercent().equals("----")) {
                        if (Float.parseFloat(setting.getLongLossPercent()) < 0.001
                                && Float.parseFloat(setting.getLongLossPercent()) != 0.0F) {
                            holder.lowerTargetView.setText("-" + String.format("%1.4f",
                                    Float.valueOf(Float.parseFloat(setting.getLongLossPercent()))) + "%");
                        } else {
                            holder.lowerTargetView.setText("-"
                                    + String.valueOf(Float.parseFloat(setting.getLongLossPercent())) + "%");
                        }
                    } else {
                        if (Float.parseFloat(Q98_ActionPlan.defaultLossPercent) < 0.001
                                && Float.parseFloat(Q98_ActionPlan.defaultLossPercent) != 0.0F) {
                            holder.lowerTargetView.setText("-" + String.format("%1.4f",
                                    Float.valueOf(Float.parseFloat(Q98_ActionPlan.defaultLossPercent))) + "%");
                        } else {
                            holder.lowerTargetView.setText("-"
                                    + String.valueOf(Float.parseFloat(Q98_ActionPlan.defaultLossPercent)) + "%");
                        }
                        // This second setText leaves the String.valueOf form as the final text, so
                        // with the default "8" the lower cell reads "-8.0%".
                        holder.lowerTargetView.setText("-"
                                + String.valueOf(Float.parseFloat(Q98_ActionPlan.defaultLossPercent)) + "%");
                        String tableName = Q98_ActionPlan.this.isLongMode() ? "WatchListNotifyCondition_long"
                                : "WatchListNotifyCondition_short";
                        setting.setLongLossPercent(Q98_ActionPlan.defaultLossPercent);
                        ContentValues values = new ContentValues();
                        values.put("_at_loss_in", Q98_ActionPlan.defaultLossPercent);
                        if (Q98_ActionPlan.this.notifyConditionDao != null) {
                            Q98_ActionPlan.this.notifyConditionDao.update(tableName, values, stockCode);
                        }
                    }
                } else {
                    // In short mode the roles swap: the upper "+" cell shows the short loss
                    // percentage and the lower "-" cell shows the short profit percentage. Each
                    // falls back to and persists its own default in the same way as in long mode.
                    if (!setting.getShortLossPercent().equals("") && !setting.getShortLossPercent().equals("----")) {
                        if (Float.parseFloat(setting.getShortLossPercent()) < 0.001
                                && Float.parseFloat(setting.getShortLossPercent()) != 0.0F) {
                            holder.upperTargetView.setText("+" + String.format("%1.4f",
                                    Float.valueOf(Float.parseFloat(setting.getShortLossPercent()))) + "%");
                        } else {
                            holder.upperTargetView.setText("+"
                                    + String.valueOf(Float.parseFloat(setting.getShortLossPercent())) + "%");
                        }
                    } else {
                        if (Float.parseFloat(Q98_ActionPlan.defaultLossPercent) < 0.001
                                && Float.parseFloat(Q98_ActionPlan.defaultLossPercent) != 0.0F) {
                            holder.upperTargetView.setText("+" + String.format("%1.4f",
                                    Float.valueOf(Float.parseFloat(Q98_ActionPlan.defaultLossPercent))) + "%");
                        } else {
                            holder.upperTargetView.setText("+"
                                    + String.valueOf(Float.parseFloat(Q98_ActionPlan.defaultLossPercent)) + "%");
                        }
                        setting.setShortLossPercent(Q98_ActionPlan.defaultLossPercent);
                        String tableName = Q98_ActionPlan.this.isLongMode() ? "WatchListNotifyCondition_long"
                                : "WatchListNotifyCondition_short";
                        ContentValues values = new ContentValues();
                        values.put("_at_loss_in", Q98_ActionPlan.defaultLossPercent);
                        if (Q98_ActionPlan.this.notifyConditionDao != null) {
                            Q98_ActionPlan.this.notifyConditionDao.update(tableName, values, stockCode);
                        }
                    }
                    if (!setting.getShortProfitPercent().equals("")
                            && !setting.getShortProfitPercent().equals("----")) {
                        if (Float.parseFloat(setting.getShortProfitPercent()) < 0.001
                                && Float.parseFloat(setting.getShortProfitPercent()) != 0.0F) {
                            holder.lowerTargetView.setText("-" + String.format("%1.4f",
                                    Float.valueOf(Float.parseFloat(setting.getShortProfitPercent()))) + "%");
                        } else {
                            holder.lowerTargetView.setText("-"
                                    + String.valueOf(Float.parseFloat(setting.getShortProfitPercent())) + "%");
                        }
                    } else {
                        if (Float.parseFloat(Q98_ActionPlan.defaultProfitPercent) < 0.001
                                && Float.parseFloat(Q98_ActionPlan.defaultProfitPercent) != 0.0F) {
                            holder.lowerTargetView.setText("-" + String.format("%1.4f",
                                    Float.valueOf(Float.parseFloat(Q98_ActionPlan.defaultProfitPercent))) + "%");
                        } else {
                            holder.lowerTargetView.setText("-"
                                    + String.valueOf(Float.parseFloat(Q98_ActionPlan.defaultProfitPercent)) + "%");
                        }
                        String tableName = Q98_ActionPlan.this.isLongMode() ? "WatchListNotifyCondition_long"
                                : "WatchListNotifyCondition_short";
                        setting.setShortProfitPercent(Q98_ActionPlan.defaultProfitPercent);
                        ContentValues values = new ContentValues();
                        values.put("_at_profit_in", Q98_ActionPlan.defaultProfitPercent);
                        if (Q98_ActionPlan.this.notifyConditionDao != null) {
                            Q98_ActionPlan.this.notifyConditionDao.update(tableName, values, stockCode);
                        }
                    }
                }
            } else if (displayMode > 0.0F) {
                // Only a positive mode reaches here; a negative display mode leaves both cells'
                // text and colour untouched.
                holder.upperTargetView.setTextColor(-16776961);
                holder.lowerTargetView.setTextColor(-16776961);
                boolean isLong = Q98_ActionPlan.this.isLongMode();
                // The entry price is the plan's own when set, else the price handed in (the cost of
                // a held name); -1 is the "not set" marker for both percentages.
                float entryPrice = (float) price;
                float profitPercent;
                if (isLong) {
                    // Unlike mode 0, "----" is not filtered here, so Float.parseFloat would throw
                    // NumberFormatException; only numeric text or an empty string (mapped to -1)
                    // is accepted.
                    if (!setting.getLongProfitPercent().equals("")) {
                        profitPercent = Float.parseFloat(setting.getLongProfitPercent());
                    } else {
                        profitPercent = -1.0F;
                    }
                } else if (!setting.getShortProfitPercent().equals("")) {
                    profitPercent = Float.parseFloat(setting.getShortProfitPercent());
                } else {
                    profitPercent = -1.0F;
                }
                float lossPercent;
                if (Q98_ActionPlan.this.isLongMode()) {
                    if (!setting.getLongLossPercent().equals("")) {
                        lossPercent = Float.parseFloat(setting.getLongLossPercent());
                    } else {
                        lossPercent = -1.0F;
                    }
                } else if (!setting.getShortLossPercent().equals("")) {
                    lossPercent = Float.parseFloat(setting.getShortLossPercent());
                } else {
                    lossPercent = -1.0F;
                }
                // A non-empty entry price stored in the plan overrides the price argument. The
                // override must be numeric, since Float.parseFloat throws on any other text.
                if (Q98_ActionPlan.this.isLongMode()) {
                    if (!setting.getLongEntryPrice().equals("")) {
                        entryPrice = Float.parseFloat(setting.getLongEntryPrice());
                    }
                } else if (!setting.getShortEntryPrice().equals("")) {
                    entryPrice = Float.parseFloat(setting.getShortEntryPrice());
                }
                // With an entry price of 0, neither cell is rewritten, so any earlier text stays
                // in place.
                if (entryPrice != 0.0F) {
                    if (Q98_ActionPlan.this.isLongMode()) {
                        // Long example: entry 20, profit 15, loss 8 gives upper 20 × 1.15 = 23.00
                        // and lower 20 × 0.92 = 18.40. A -1 (unset) percentage yields 0.00 on that
                        // side.
                        float upperPrice = profitPercent >= 0.0F ? entryPrice * (profitPercent / 100.0F + 1.0F) : 0.0F;
                        float lowerPrice = lossPercent >= 0.0F ? entryPrice * (1.0F - lossPercent / 100.0F)
                                : defaultPrice;
                        // String.format without a Locale uses the device default, so the decimal
                        // separator may be a comma.
                        holder.upperTargetView.setText(String.format("%.2f", Float.valueOf(upperPrice)));
                        holder.lowerTargetView.setText(String.format("%.2f", Float.valueOf(lowerPrice)));
                    } else {
                        // Short example: entry 20, loss 8, profit 15 gives upper 20 × 1.08 = 21.60
                        // from the loss side and lower 20 × 0.85 = 17.00 from the profit side.
                        float upperPrice = lossPercent >= 0.0F ? entryPrice * (lossPercent / 100.0F + 1.0F) : 0.0F;
                        float lowerPrice = profitPercent >= 0.0F ? entryPrice * (1.0F - profitPercent / 100.0F)
                                : defaultPrice;
                        holder.lowerTargetView.setText(String.format("%.2f", Float.valueOf(lowerPrice)));
                        holder.upperTargetView.setText(String.format("%.2f", Float.valueOf(upperPrice)));
                    }
                }
            }
        }
    }
}
