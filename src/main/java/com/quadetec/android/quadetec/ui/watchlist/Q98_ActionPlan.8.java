package com.quadetec.android.quadetec.ui.watchlist;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.equationscreener.CandlestickData;
import com.quadetec.android.quadetec.data.equationscreener.EquationScreener;
import com.quadetec.android.quadetec.data.portfolio.PositionManager;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.q98.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Q98_ActionPlan
        extends com.quadetec.android.quadetec.ui.base.util.ParentActivity {
    public static String defaultAlertValue = "8";

    FontFitTextView changeLabel;
    FontFitTextView crossLabel;
    FontFitTextView biasLabel;

    Activity activity;

    int lastState;

    int columnCount;

    int lastIndex;

    int currentIndex;
    CandlestickData candlestickData;
    PositionManager condition;

    LinearLayout topLayout;
    LinearLayout bottomLayout;

    private List<String> watchCodes = new ArrayList<String>();
    List<List<Map<String, String>>> actionGroups = new ArrayList<List<Map<String, String>>>();
    final String planTitle;

    MainButton actionButton;

    EquationScreener equationHelper;

    AlertConditionDb notifyDb2;

    private class ActionPlanAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
        /**
         * The synchronized wrapper makes each single call thread-safe.
         */
        public Map<String, Double> lastValues = Collections
                .synchronizedMap(new HashMap<String, Double>());

        /**
         * Despite its name, amount is a row position into watchCodes. A position at or past the
         * end returns early and leaves the current holder untouched.
         */
        private void bindItem2(int amount) {
            // the position may lie past the end of the list
            if (amount >= watchCodes.size()) {
                return;
            }

            double _amount = 0;
            String code = watchCodes.get(amount);

            // A code missing from itemsByCode counts as amount 0, so it takes the no-holding
            // branch below.
            if (WiselyNotifySetting.itemsByCode.containsKey(code)) {
                _amount = WiselyNotifySetting.itemsByCode.get(code).getAmount();
            }

            // Zero or negative amounts are laid out as a single-line row: the amount row and done
            // button are hidden and the one-item height is used.
            if (_amount <= 0) {
                holder.amountRow.setVisibility(View.GONE);
                holder.doneButton.setVisibility(View.GONE);
                LinearLayout.LayoutParams layoutParams = null;
                // On trend products, buyRow gets the same height as leftFrame so the two columns
                // stay aligned.
                if (Quadetec.isTrendProduct()) {
                    int baseW = (int) getResources()
                            .getDimension(R.dimen.actionPlan_width4);
                    int baseH = (int) getResources().getDimension(
                            R.dimen.actionPlan_list_one_item_height);
                    layoutParams = new LinearLayout.LayoutParams(baseW, baseH);
                    holder.buyRow.setLayoutParams(layoutParams);
                }
                layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        (int) getResources().getDimension(R.dimen.actionPlan_list_one_item_height));
                holder.leftFrame.setLayoutParams(layoutParams);
                if (holder.lastPrice != _amount) {
                    Log.d("errr", "setting_twoOrOne_item1: " + amount);
                    Log.d("errr", "setting_twoOrOne_item1: " + holder.lastPrice + ":" + _amount);
                    // A reset happens only when this code was seen before with a different amount.
                    // In this branch that means it dropped to zero or below, for example from 1000
                    // to 0. The first bind of a code never resets.
                    if (lastValues.containsKey(code)
                            && lastValues.get(code) != _amount) {
                        // reset alert condition to default
                        resetAlertCondition(code);
                    }
                    holder.deleteButton.setVisibility(View.VISIBLE);
                }

            } else {
                holder.amountRow.setVisibility(View.VISIBLE);
                holder.doneButton.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        (int) getResources().getDimension(R.dimen.Container_hight));
                holder.leftFrame.setLayoutParams(layoutParams);
                if (Quadetec.isTrendProduct()) {
                    int baseW = (int) getResources()
                            .getDimension(R.dimen.actionPlan_width4);
                    int baseH = (int) getResources().getDimension(
                            R.dimen.Container_hight);
                    layoutParams = new LinearLayout.LayoutParams(baseW, baseH);
                    holder.buyRow.setLayoutParams(layoutParams);
                }

                if (holder.lastPrice != _amount) {
                    Log.d("errr", "setting_twoOrOne_item2: " + amount);
                    Log.d("errr", "setting_twoOrOne_item2: " + holder.lastPrice + ":" + _amount);
                    // INVISIBLE rather than GONE keeps the delete button's space, so the row width
                    // matches rows that show it.
                    holder.deleteButton.setVisibility(View.INVISIBLE);
                }
            }
            // This must stay after the comparison above. Recording the new amount means the next
            // bind sees no change and does not reset again.
            lastValues.put(code, _amount);

        }

        /**
         * This writes the default exit settings to the short or long table, chosen by
         * isMoreDown(). It then copies the same values into the in-memory item for that side,
         * saves, and triggers a rebind. The database helper is opened lazily on first use.
         */
        private void resetAlertCondition(String code) {
            if (notifyDb2 == null)
                notifyDb2 = new AlertConditionDb(activity,
                        "db_NotifyAndAlertCondition");
            ContentValues cv = new ContentValues();
            cv.put("_strategy_out", Integer.valueOf(-1));
            cv.put("_target_out", "0");
            cv.put("_stopValue", "0");
            cv.put("_gainValue", "0");
            cv.put("_at_loss", "8");
            cv.put("_at_profit", "15");
            String tablename = "WatchListNotifyCondition_short";
            if (isMoreDown())
                tablename = "WatchListNotifyCondition_long";
            notifyDb2.updateRows(tablename, cv, "_commodityID=?",
                    new String[] { code });

            if (WiselyNotifySetting.itemsByCode.containsKey(code)) {
                if (isMoreDown()) {
                    WiselyNotifySetting.itemsByCode.get(code).setLongTargetOut("0");
                    WiselyNotifySetting.itemsByCode.get(code).setLongStopValue("0");
                    WiselyNotifySetting.itemsByCode.get(code).setLongGainValue("0");
                    WiselyNotifySetting.itemsByCode.get(code).setLongAtLoss("8");
                    WiselyNotifySetting.itemsByCode.get(code).setLongAtProfit("15");
                } else {
                    WiselyNotifySetting.itemsByCode.get(code).setShortTargetOut("0");
                    WiselyNotifySetting.itemsByCode.get(code).setShortStopValue("0");
                    WiselyNotifySetting.itemsByCode.get(code).setShortGainValue("0");
                    WiselyNotifySetting.itemsByCode.get(code).setShortAtLoss("8");
                    WiselyNotifySetting.itemsByCode.get(code).setShortAtProfit("15");
                }

            }

            saveAlertCondition(code, notifyDb2, watchCodes);

            notifyDataSetChanged();
        }

        /**
         * The holder is reused across rows, so every highlight and icon is cleared before binding.
         * INVISIBLE keeps each view's space, so the cells do not shift.
         */
        private void clearHighlights() {
            holder.firstCell.setBackgroundColor(Color.TRANSPARENT);
            holder.secondCell.setBackgroundColor(Color.TRANSPARENT);
            holder.thirdCell.setBackgroundColor(Color.TRANSPARENT);
            holder.fourthCell.setBackgroundColor(Color.TRANSPARENT);
            holder.fifthCell.setBackgroundColor(Color.TRANSPARENT);
            holder.sixthCell.setBackgroundColor(Color.TRANSPARENT);
            holder.seventhCell.setBackgroundColor(Color.TRANSPARENT);

            holder.arrowUp.setVisibility(View.INVISIBLE);
            holder.arrowDown.setVisibility(View.INVISIBLE);
            holder.starIcon.setVisibility(View.INVISIBLE);
            holder.flagIcon.setVisibility(View.INVISIBLE);
            holder.iconView.setVisibility(View.INVISIBLE);

            holder.noticeIcon.setVisibility(View.INVISIBLE);
        }

        /**
         * Adapter-wide holder that bindItem2 and clearHighlights act on. It must point at the row
         * being bound before either is called.
         */
        private ActionPlanRowHolder holder;
        int rowIndex;

    }

}
