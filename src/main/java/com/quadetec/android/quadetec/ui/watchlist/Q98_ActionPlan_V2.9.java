package com.quadetec.android.quadetec.ui.watchlist;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.equationscreener.AlertScreener;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.q98.AppResources;
import java.util.List;

public class Q98_ActionPlan_V2 extends ParentActivity {

    private boolean isLongMode = true ; //default long

    private String commodityId = "";

    // signal ids shown by PlanAdapter
    public static int[] columnWidths;

    Double dblTodayPrice = 0.0;


    Activity activity;

    public static boolean autoRefresh = true;


    Double lastPrice = 0.0 ;

    AlertDialog alertDialog;

    private MainButton mainButton;

    TextView textView;


    /**
     * Expects a NotifySetting stored under commodityCode; each percent string that is empty keeps
     * its default, and a non-empty one must parse as a float. The two prices are handed to
     * applyPrices as stop loss first, then stop profit.
     */
    private void calcPrices(int priceFlag, String commodityCode) {
        NotifySetting notifysettingA = WiselyNotifySetting.itemsByCode.get(commodityCode);
        // priceFlag 0 uses lastPrice; any other value uses dblTodayPrice.
        double refPrice = priceFlag == 0 ? lastPrice : dblTodayPrice;
        // empty settings fall back to -1 and 0 percent
        float stopProfitPercent = -1.0F;
        if (isLongMode) {
            if (!notifysettingA.getLongStopProfitPercent().equals(""))
                stopProfitPercent = Float.parseFloat(notifysettingA.getLongStopProfitPercent());
        } else {
            if (!notifysettingA.getShortStopProfitPercent().equals(""))
                stopProfitPercent = Float.parseFloat(notifysettingA.getShortStopProfitPercent());
        }
        float stopLossPercent = 0.0F;
        if (isLongMode) {
            if (!notifysettingA.getLongStopLossPercent().equals(""))
                stopLossPercent = Float.parseFloat(notifysettingA.getLongStopLossPercent());
        } else {
            if (!notifysettingA.getShortStopLossPercent().equals(""))
                stopLossPercent = Float.parseFloat(notifysettingA.getShortStopLossPercent());
        }
        Log.d("errr", stopProfitPercent + "  " + stopLossPercent);
        float stopProfit;
        if (isLongMode) {
            // Example: refPrice 100 with the empty-setting default of -1 gives 100 * 1.01 = 101 in
            // long mode and 100 * 0.99 = 99 in short mode.
            stopProfit = (float) refPrice * (1.0F - stopProfitPercent / 100.0F);
        } else {
            stopProfit = (float) refPrice * (stopProfitPercent / 100.0F + 1.0F);
        }
        float stopLoss;
        if (isLongMode) {
            // With the 0 default, stop loss equals refPrice in both modes.
            stopLoss = (float) refPrice * (stopLossPercent / 100.0F + 1.0F);
        } else {
            stopLoss = (float) refPrice * (1.0F - stopLossPercent / 100.0F);
        }
        applyPrices(stopLoss, stopProfit, commodityCode);
    }

    /**
     * 計算出價位: refPrice 乘上 stopLossRate 的比例, 在門檻內時改用 stopProfitRate 或 maxStopProfit 計算
     */
    public static float calcAdjustedPrice(double refPrice, float stopProfitRate, float stopLossRate,
                                          float minStopProfit, float maxStopProfit, boolean isLongMode) {
        if (isLongMode) {
            // 長線模式
            float basePrice = (float) refPrice;
            // Example: refPrice 100 and stopLossRate 10 give a factor of 0.9 and a stopLossPrice
            // of 90.
            float rateFactor = 1.0F - stopLossRate / 100.0F;
            float stopLossPrice = basePrice * rateFactor;
            float underThreshold = rateFactor * stopProfitRate;
            // The threshold is refPrice raised by minStopProfit percent. For example, 100 with 5
            // gives 105, and a stopProfitRate of 120 passes it.
            if (stopProfitRate >= (minStopProfit / 100.0F + 1.0F) * basePrice) {
                // Continuing the example, 0.9 * 120 = 108. A cap of 100 returns 108, and a cap of
                // 110 returns 110.
                if (underThreshold > maxStopProfit) {
                    return underThreshold;
                }
                if (maxStopProfit != 0.0F && underThreshold <= maxStopProfit) {
                    return maxStopProfit;
                }
                return stopLossPrice;
            }
            return stopLossPrice;
        }
        // 非長線模式
        float basePrice = (float) refPrice;
        float sumOne = stopLossRate / 100.0F + 1.0F;
        float stopLossPrice = basePrice * sumOne;
        float stopProftCalc = sumOne * stopProfitRate;
        // In short mode the threshold is refPrice lowered by minStopProfit percent. For example,
        // 100 with 5 gives 95, so stopProfitRate must be at or below it.
        if (stopProfitRate <= (1.0F - minStopProfit / 100.0F) * basePrice) {
            // Example: stopLossRate 10 gives a factor of 1.1, and a stopProfitRate of 90 gives 99.
            // A cap of 120 returns 99, and a cap of 80 returns 80.
            if (stopProftCalc < maxStopProfit) {
                return stopProftCalc;
            }
            if (maxStopProfit == 0.0F) {
                return stopProftCalc;
            }
            if (maxStopProfit != 0.0F && stopProftCalc >= maxStopProfit) {
                return maxStopProfit;
            }
            return stopLossPrice;
        }
        return stopLossPrice;
    }

    /**
     * columnWidths is static and shared, so it must be assigned before the adapter is attached;
     * PlanAdapter reads it for both the count and each row. The dialog title needs findByCode to
     * find the commodity.
     */
    public void showPlanDialog(String commodityCode, List<Integer> divergenceList) {

        View view = LayoutInflater.from(Quadetec.appContext()).inflate(AppResources.LayoutRes.q98_action_plan_cost_lisview, null);

        ListView listView = (ListView) view.findViewById(AppResources.IdRes.listview);

        columnWidths = AlertScreener.getDivergenceIdsForSymbol(commodityCode, divergenceList);
        listView.setAdapter(new PlanAdapter());


        AlertDialogHelper alertDialogHelper = new AlertDialogHelper(this);
        alertDialogHelper.createViewDialogOk(CommodityRepository.instance.findByCode(commodityCode).getName() +
                "(" + commodityCode + ")", view, true);
    }


    public class PlanAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Throws if this runs before showPlanDialog has assigned columnWidths.
            return columnWidths.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = new ViewHolder();
            // A new row is inflated on every call and convertView is never reused. The activity
            // field must already be set, or the inflater has no context.
            View view = LayoutInflater.from(Q98_ActionPlan_V2.this.activity).inflate(AppResources.LayoutRes.alert_dialog_item,
                    null);

            viewHolder.mainLayout = (RelativeLayout) view.findViewById(AppResources.IdRes.main_layout);
            viewHolder.sortText = (TextView) view.findViewById(AppResources.IdRes.textViewSort);
            viewHolder.radioButton = (RadioButton) view.findViewById(AppResources.IdRes.radioButtonSort);
            viewHolder.radioButton.setVisibility(View.GONE);
            viewHolder.sortText.setTextColor(Color.BLACK);

            // getDimension returns pixels, so the size is applied in COMPLEX_UNIT_PX to avoid
            // scaling it a second time.
            viewHolder.sortText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.q98_dialog_list_text_size));

            // 0-4 正背離, 5-9 負背離, 10-13 均線交叉, 14-15 乖離
            switch (columnWidths[position]) {
                case 0:
                    viewHolder.sortText.setText(getResources().getText(AppResources.StringRes.divergence_title_vol) + "-" + getResources().getText(AppResources.StringRes.divergence_positive));
                    break;
                case 1:
                    viewHolder.sortText.setText(getResources().getText(AppResources.StringRes.divergence_title_kd) + "-" + getResources().getText(AppResources.StringRes.divergence_positive));
                    break;
                case 2:
                    viewHolder.sortText.setText(getResources().getText(AppResources.StringRes.divergence_title_rsi) + "-" + getResources().getText(AppResources.StringRes.divergence_positive));
                    break;
                case 3:
                    viewHolder.sortText.setText(getResources().getText(AppResources.StringRes.divergence_title_macd) + "-" + getResources().getText(AppResources.StringRes.divergence_positive));
                    break;
                case 4:
                    viewHolder.sortText.setText(getResources().getText(AppResources.StringRes.divergence_title_obv) + "-" + getResources().getText(AppResources.StringRes.divergence_positive));
                    break;
                case 5:
                    viewHolder.sortText.setText(getResources().getText(AppResources.StringRes.divergence_title_vol) + "-" + getResources().getText(AppResources.StringRes.divergence_negative));
                    break;
                case 6:
                    viewHolder.sortText.setText(getResources().getText(AppResources.StringRes.divergence_title_kd) + "-" + getResources().getText(AppResources.StringRes.divergence_negative));
                    break;
                case 7:
                    viewHolder.sortText.setText(getResources().getText(AppResources.StringRes.divergence_title_rsi) + "-" + getResources().getText(AppResources.StringRes.divergence_negative));
                    break;
                case 8:
                    viewHolder.sortText.setText(getResources().getText(AppResources.StringRes.divergence_title_macd) + "-" + getResources().getText(AppResources.StringRes.divergence_negative));
                    break;
                case 9:
                    viewHolder.sortText.setText(getResources().getText(AppResources.StringRes.divergence_title_obv) + "-" + getResources().getText(AppResources.StringRes.divergence_negative));
                    break;
                case 10:
                    viewHolder.sortText.setText(getResources().getText(AppResources.StringRes.gold_cross_5_20));
                    break;
                case 11:
                    viewHolder.sortText.setText(getResources().getText(AppResources.StringRes.death_cross_5_20));
                    break;
                case 12:
                    viewHolder.sortText.setText(getResources().getText(AppResources.StringRes.gold_cross_20_60));
                    break;
                case 13:
                    viewHolder.sortText.setText(getResources().getText(AppResources.StringRes.death_cross_20_60));
                    break;
                case 14:
                    viewHolder.sortText.setText(getResources().getText(AppResources.StringRes.bias_pos));
                    break;
                case 15:
                    viewHolder.sortText.setText(getResources().getText(AppResources.StringRes.bias_neg));
                    break;
                // Any id outside 0 to 15 is shown as the literal text "error" instead of throwing.
                default:
                    viewHolder.sortText.setText("error");
                    break;
            }


            view.setTag(viewHolder);
            return view;
        }


        public class ViewHolder {
            RelativeLayout mainLayout;
            TextView sortText;
            public RadioButton radioButton;
        }
    }

    public class CostAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // The count is fixed at three rows: two selectable rows taken from the mode's string
            // array, then one suggestion row. Both arrays must therefore hold at least two items.
            return 3;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            String[] items = isLongMode ? getResources().getStringArray(AppResources.ArrayRes.action_plan_cost_item) :
                    getResources().getStringArray(AppResources.ArrayRes.action_plan_cost_item1);
            CostViewHolder viewHolder = new CostViewHolder();
            View view = LayoutInflater.from(Q98_ActionPlan_V2.this.activity).inflate(AppResources.LayoutRes.q98_action_paln_cost_lisview_item,
                    null);

            //找控制項
            viewHolder.mainLayout = (RelativeLayout) view.findViewById(AppResources.IdRes.main_layout);
            viewHolder.sortText = (TextView) view.findViewById(AppResources.IdRes.textViewSort);
            viewHolder.radioButton = (RadioButton) view.findViewById(AppResources.IdRes.radioButtonSort);

            viewHolder.sortText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.q98_text_size));
            // Only the first two rows show a radio button. The third row hides its button and uses
            // a different height and a mode-dependent text.
            if (position < 2) {
                viewHolder.radioButton.setVisibility(View.VISIBLE);
                viewHolder.sortText.setText(items[position]);
                viewHolder.sortText.setTextColor(Color.BLACK);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(AppResources.DimenRes.actionPlan_dialog_item_height));
                viewHolder.mainLayout.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(AppResources.DimenRes.actionPlan_dialog_item_height1));
                viewHolder.mainLayout.setLayoutParams(params2);
                viewHolder.mainLayout.setClickable(true);
                viewHolder.radioButton.setVisibility(View.GONE);
                viewHolder.sortText.setText(isLongMode ? getResources().getString(AppResources.StringRes.Q98K_Cost_suggestion) :
                        getResources().getString(AppResources.StringRes.Q98K_Cost_suggestion1));
                viewHolder.sortText.setTextColor(Color.BLACK);

            }
            // The row whose position equals this result is shown as checked. A result outside 0 to
            // 2 leaves every row unchecked, and position 2 would check the hidden button.
            int addToList = addToActionList(commodityId);

            if (position == addToList) {
                viewHolder.radioButton.setChecked(true);

            } else {
                viewHolder.radioButton.setChecked(false);
            }
            view.setTag(viewHolder);
            viewHolder.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The choice is recorded before notifyDataSetChanged, so the rebuilt rows read
                    // the new selection. alertDialog must be non-null when the button is clicked,
                    // because it is dismissed right after.
                    onCostSelected(position, commodityId);
                    notifyDataSetChanged();
                    alertDialog.dismiss();
                }
            });

            return view;

        }


        public class CostViewHolder {
            RelativeLayout mainLayout;
            TextView sortText;
            public RadioButton radioButton;
        }
    }

}
