package com.quadetec.android.quadetec.ui.watchlist;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.portfolio.NumberFormats;
import com.quadetec.android.quadetec.data.portfolio.PositionManager;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.q98.AppResources;

/**
 * Action plan screen for one stock on the long or short side. It turns cost and configured
 * percentages into gain and stop-loss notify prices, and it takes volume entries.
 */
public class Q98_ActionPlan_Trade extends ParentActivity {

    int costType;
    FontFitTextView fitLabel;
    PortfolioEntry stock;
    RealtimeQuoteCache quote;
    Activity activity;
    WatchListNotifyStore notifyDb4;
    private LinearLayout block2;
    private FontFitTextView lossLimitText;
    private FontFitTextView gainValueText;
    private FontFitTextView block3_4_1;
    private FontFitTextView block3_4_2;
    private LinearLayout actionLayout;
    private LinearLayout block2Alt;
    private double totalAmount;
    private double detailAmount;
    private FontFitTextView block2_6_2Alt;
    private FontFitTextView amountText;
    TextView nameView;
    TextView block3Title;
    TextView block3TitleAlt;
    HorizontalScrollView headerScroll;
    /**
     * Also selects the notify table, the cost-type preference key and the repository side (0 long,
     * 1 short).
     */
    private boolean isLong = true;// true:買方
    private boolean isAutoTrade = true;// true:自動交易
    private String stockCode = "";
    String gainText2 = "";
    String bullishText = "";
    int profitVolume = 0;
    int lossVolume = 0;
    int painGainValue = 0;
    int painStopValue = 0;
    int painBullishVolume = 0;
    int painBearishVolume = 0;
    int lastPainBullishOut = 0;
    int prePriceVolume = 0;
    int lastPrePriceOut = 0;
    int painBearishOutStored = 0;
    int lossStored = 0;
    boolean dialogOpen = false;
    boolean inVolumeMode = false;
    float buyAmount = 0.0F;
    int columnIndex = -1;
    private double maxAmount = 0.0;

    /**
     * Leave the volume panel and show the main panels again.
     */
    protected void showMainPanel() {
        inVolumeMode = false;
        block2Alt.setVisibility(View.GONE);
        block2.setVisibility(View.VISIBLE);
        actionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Switch to the volume panel and show the volume and total amount for the given key.
     *
     * @param contentView Key of the volume to show.
     */
    protected void showVolumeSummary(String contentView) {
        // A key that matches none of the branches leaves volume at 0 and columnIndex unchanged, so
        // the first check below always rejects it.
        int volume = 0;
        if (contentView.equals("volume_prePrice")) {
            volume = prePriceVolume;
            columnIndex = 0;
        } else if (contentView.equals("volume_painStopValue")) {
            volume = painStopValue;
            columnIndex = 4;
        } else if (contentView.equals("volume_painGainValue")) {
            volume = painGainValue;
            columnIndex = 3;
        } else if (contentView.equals("volume_painBullish")) {
            volume = painBullishVolume;
            columnIndex = 5;
        } else if (contentView.equals("volume_painBearish")) {
            volume = painBearishVolume;
            columnIndex = 6;
        }

        // --- Validation: a volume must be set ---
        if (volume <= 0) {
            NumberFormats.showAlertDialog(activity,
                    getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_add_to_portfolio),
                    getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message4));
            return;
        }

        // --- Validation: a price must be available ---
        if (!(quote.getPrice() > 0)) {
            NumberFormats.showAlertDialog(activity,
                    getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_add_to_portfolio),
                    getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message7_));
            return;
        }

        // --- All checks passed: switch UI from the main panels to the volume panel ---
        inVolumeMode = true;

        block2.setVisibility(View.GONE);
        block2Alt.setVisibility(View.VISIBLE);
        actionLayout.setVisibility(View.GONE);

        // Display the volume
        block2_6_2Alt.setText("" + volume);

        // Calculate and show the total amount
        if (Quadetec.usesThousandShareLots()) {
            // Example: volume 3 at price 25.5 gives 76500 with thousand-share lots and 76.5
            // without. The result is a float, so very large totals lose precision.
            buyAmount = volume * quote.getPrice() * 1000;
        } else {
            buyAmount = volume * quote.getPrice();
        }
        amountText.setText(NumberFormats.formatGroupedInteger(buyAmount));
    }

    /**
     * Apply the configured percentage thresholds to compute absolute notify prices
     * and persist them for the given stock.
     */
    private void applyNotifyThresholds(int volume, String code) {
        // A NotifySetting must exist for code. Non-empty percentage strings must parse as floats,
        // or parseFloat throws.
        NotifySetting stockItem = WiselyNotifySetting.itemsByCode.get(code);

        // Cost base: detail cost when volume is 0, else total cost
        double val = volume == 0 ? detailAmount : totalAmount;

        // Stop-loss percentage
        float preValue;
        if (isLong) {
            preValue = !stockItem.getLongStopPercent().equals("") ? Float.parseFloat(stockItem.getLongStopPercent()) : -1;
        } else {
            preValue = !stockItem.getShortStopPercent().equals("") ? Float.parseFloat(stockItem.getShortStopPercent()) : -1;
        }

        // Gain percentage
        float fireValue;
        if (isLong) {
            fireValue = !stockItem.getLongGainPercent().equals("") ? Float.parseFloat(stockItem.getLongGainPercent()) : 0;
        } else {
            fireValue = !stockItem.getShortGainPercent().equals("") ? Float.parseFloat(stockItem.getShortGainPercent()) : 0;
        }

        Log.d("errr", preValue + "  " + fireValue);

        // Stop-loss price: lower bound for long positions, upper bound for short positions
        float preFirePrice = isLong
                ? (float) val * (1.0F - preValue / 100.0F)
                : (float) val * (preValue / 100.0F + 1.0F);
        // Gain price: upper target for long positions, lower target for short positions
        float fireValueBuff = isLong
                ? (float) val * (fireValue / 100.0F + 1.0F)
                : (float) val * (1.0F - fireValue / 100.0F);

        saveNotifyValues(fireValueBuff, preFirePrice, code);
    }

    /**
     * Persist gain and stop-loss price values to SQLite and update in-memory settings.
     */
    private void saveNotifyValues(float gainValue, float stopValue, String code) {
        ContentValues newValues = new ContentValues();
        newValues.put("_gainValue", gainValue);
        newValues.put("_stopValue", stopValue);

        // The store is opened lazily on first save and reused afterwards.
        if (notifyDb4 == null) {
            notifyDb4 = new WatchListNotifyStore(activity, "db_NotifyAndAlertCondition");
        }

        if (notifyDb4 != null) {
            // The side selects the table. The same side flag must also pick the in-memory fields
            // below, or memory and database diverge.
            String tableName = isLong
                    ? "WatchListNotifyCondition_long"
                    : "WatchListNotifyCondition_short";
            notifyDb4.update(tableName, newValues, code);

            // In memory the prices are kept as two-decimal strings, while the database gets the
            // full float. updateThresholds parses these strings back.
            if (isLong) {
                WiselyNotifySetting.itemsByCode.get(code)
                        .setLongGainValue(String.format("%.2f", gainValue));
                WiselyNotifySetting.itemsByCode.get(code)
                        .setLongStopValue(String.format("%.2f", stopValue));
            } else {
                WiselyNotifySetting.itemsByCode.get(code)
                        .setShortGainValue(String.format("%.2f", gainValue));
                WiselyNotifySetting.itemsByCode.get(code)
                        .setShortStopValue(String.format("%.2f", stopValue));
            }
        }
    }

    /**
     * Refresh displayed gain / stop-loss prices.
     */
    private void refreshPrices() {
        if (stock == null)
            stock = PortfolioManager.cacheBySymbol.get(stockCode);
        if (stock == null)
            return;
        if (quote == null)
            quote = stock.quote;

        NotifySetting notifySetting = WiselyNotifySetting.itemsByCode.get(stockCode);

        // Without a held position, fall back to the selected price in auto trade mode
        double preVal = totalAmount > 0
                    ? getCostType(stockCode) == 0 ? detailAmount : totalAmount
            : isAutoTrade ? getSelectedPrice() : 0;

        // No usable base: both prices are blanked and their views hidden. The views are made
        // visible again only in auto trade mode.
        if (preVal <= 0) {
            gainValueText.setText("");
            lossLimitText.setText("");
            block3_4_1.setVisibility(View.INVISIBLE);
            block3_4_2.setVisibility(View.INVISIBLE);
        } else {
            // The last argument is true when no position is held, which makes updateThresholds
            // recompute saved prices instead of keeping them.
            updateThresholds(notifySetting, preVal, stockCode, quote, totalAmount <= 0);
            if (isAutoTrade) {
                block3_4_1.setVisibility(View.VISIBLE);
                block3_4_2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Compute, save and display the gain and stop-loss prices.
     */
    private void updateThresholds(NotifySetting notifySetting,
                                  double costBase, String code,
                                  RealtimeQuoteCache quote, boolean isNew) {

        if (costBase > 0) {

            // Configured percentages (-1 when not set)
            float gainPct = (isLong
                    ? (notifySetting.getLongGainPercent() != null && !notifySetting.getLongGainPercent().equals("")
                    ? Float.parseFloat(notifySetting.getLongGainPercent()) : -1)
                    : (notifySetting.getShortGainPercent() != null && !notifySetting.getShortGainPercent().equals("")
                    ? Float.parseFloat(notifySetting.getShortGainPercent()) : -1));

            float stopPct = (isLong
                    ? (notifySetting.getLongStopPercent() != null && !notifySetting.getLongStopPercent().equals("")
                    ? Float.parseFloat(notifySetting.getLongStopPercent()) : -1)
                    : (notifySetting.getShortStopPercent() != null && !notifySetting.getShortStopPercent().equals("")
                    ? Float.parseFloat(notifySetting.getShortStopPercent()) : -1));

            // Saved prices (-1 when not set, -2 to recompute the bounded stop price)
            float stopValue = (isLong
                    ? (notifySetting.getLongStopValue() != null && !notifySetting.getLongStopValue().equals("")
                    ? Float.parseFloat(notifySetting.getLongStopValue()) : -1)
                    : (notifySetting.getShortStopValue() != null && !notifySetting.getShortStopValue().equals("")
                    ? Float.parseFloat(notifySetting.getShortStopValue()) : -1));

            float savedGain = (isLong
                    ? (notifySetting.getLongGainValue() != null && !notifySetting.getLongGainValue().equals("")
                    ? Float.parseFloat(notifySetting.getLongGainValue()) : -1)
                    : (notifySetting.getShortGainValue() != null && !notifySetting.getShortGainValue().equals("")
                    ? Float.parseFloat(notifySetting.getShortGainValue()) : -1));

            // Compared before either value is recomputed, so it records whether the stored stop
            // and gain prices were equal. Only the short branch uses it, as an extra condition
            // before lowering the gain price to the stop price.
            boolean samePrice = (stopValue == savedGain);

            // Long side keeps gain >= stop. Whenever a stop price at or above the gain price is
            // produced and both percentages are set, the gain price is raised to the stop price.
            if (isLong) {
                // ── Long position ──
                float gainValue;
                // Both prices have been stored before. Otherwise this is the first pass: each
                // price that is unset is computed from its percentage, the other is shown as 0,
                // and both are saved. Example: cost 100, gain 10%, stop 5% gives gain 110.00 and
                // stop 95.00.
                if (savedGain != -1 && stopValue != -1) {
                    if (gainPct >= 0) {
                        // A positive saved gain price is kept only while a position is held. With
                        // no position (isNew), it is recomputed from the cost base every time.
                        if (savedGain > 0 && !isNew) {
                            gainValue = savedGain;
                        } else {
                            gainValue = (float) costBase * (gainPct / 100f + 1);
                        }
                    } else {
                        // A negative gain percentage means no gain target, so the price shows as
                        // 0.00.
                        gainValue = 0;
                    }
                    if (stopPct >= 0) {
                        if (stopValue == -2) {
                            stopValue = calculateBoundedPrice(costBase, quote.getReferencePrice(),
                                    stopPct, gainPct, stopValue, isLong);
                            if (stopPct >= 0 && gainPct >= 0 && stopValue >= gainValue) {
                                gainValue = stopValue;
                            }
                            saveNotifyValues(gainValue, stopValue, code);
                        } else if (stopValue != 0 && !isNew) {
                            if (stopPct >= 0 && gainPct >= 0 && stopValue >= gainValue) {
                                saveNotifyValues(stopValue, stopValue, code);
                                gainValue = stopValue;
                            }
                        } else {
                            float newStop = (float) costBase * (1 - stopPct / 100f);
                            boolean gainRaised;
                            if (stopPct >= 0 && gainPct >= 0 && newStop >= gainValue) {
                                gainValue = newStop;
                                gainRaised = true;
                            } else {
                                gainRaised = false;
                            }
                            // Writes only when something changed, so repeated refreshes do not
                            // touch the database. A stop percentage of 100 or more gives a stop
                            // price of 0 or less. That price is shown but not saved.
                            if ((newStop > 0 && newStop != stopValue) || (gainRaised && gainValue != savedGain)) {
                                saveNotifyValues(gainValue, newStop, code);
                            }
                            stopValue = newStop;
                        }
                    } else {
                        stopValue = 0;
                    }
                } else {
                    if (savedGain == -1) {
                        gainValue = (float) costBase * (gainPct / 100f + 1);
                    } else {
                        gainValue = 0;
                    }
                    if (stopValue == -1) {
                        stopValue = (float) costBase * (1 - stopPct / 100f);
                    } else {
                        stopValue = 0;
                    }
                    saveNotifyValues(gainValue, stopValue, code);
                }

                gainValueText.setText(String.format("%.2f", gainValue));
                lossLimitText.setText(String.format("%.2f", stopValue));

            } else {
                // ── Short position ──
                float gainValue;
                // Short side mirrors the long side with the directions swapped: the gain price
                // lies below cost and the stop price above it. Example: cost 100, gain 10%, stop
                // 5% gives gain 90.00 and stop 105.00.
                if (savedGain != -1 && stopValue != -1) {
                    if (gainPct >= 0) {
                        if (savedGain > 0 && !isNew) {
                            gainValue = savedGain;
                        } else {
                            gainValue = (float) costBase * (1 - gainPct / 100f);
                        }
                    } else {
                        gainValue = 0;
                    }
                    if (stopPct >= 0) {
                        if (stopValue == -2) {
                            stopValue = calculateBoundedPrice(costBase, quote.getReferencePrice(),
                                    stopPct, gainPct, stopValue, isLong);
                            // Unlike the long side, the gain price is pulled down to the stop
                            // price only when the stored stop and gain prices were equal.
                            if (stopPct >= 0 && gainPct >= 0 && stopValue <= gainValue && samePrice) {
                                gainValue = stopValue;
                            }
                            saveNotifyValues(gainValue, stopValue, code);
                        } else if (stopValue != 0 && !isNew) {
                            if (stopPct >= 0 && gainPct >= 0 && stopValue <= gainValue && samePrice) {
                                saveNotifyValues(stopValue, stopValue, code);
                                gainValue = stopValue;
                            }
                        } else {
                            float newStop = (float) costBase * (stopPct / 100f + 1);
                            boolean gainLowered;
                            if (stopPct >= 0 && gainPct >= 0 && newStop <= gainValue && samePrice) {
                                gainValue = newStop;
                                gainLowered = true;
                            } else {
                                gainLowered = false;
                            }
                            if ((newStop > 0 && newStop != stopValue) || (gainLowered && gainValue != savedGain)) {
                                saveNotifyValues(gainValue, newStop, code);
                            }
                            stopValue = newStop;
                        }
                    } else {
                        stopValue = 0;
                    }
                } else {
                    if (savedGain == -1) {
                        gainValue = (float) costBase * (1 - gainPct / 100f);
                    } else {
                        gainValue = 0;
                    }
                    if (stopValue == -1) {
                        stopValue = (float) costBase * (stopPct / 100f + 1);
                    } else {
                        stopValue = 0;
                    }
                    saveNotifyValues(gainValue, stopValue, code);
                }

                gainValueText.setText(String.format("%.2f", gainValue));
                lossLimitText.setText(String.format("%.2f", stopValue));
            }
        }
    }

    protected int getCostType(String code) {
        SharedPreferences sp = getSharedPreferences("q98_action_plan", Context.MODE_PRIVATE);
        // Preference key is "CostType" + "0" (long) or "1" (short) + code. The default 1 means the
        // total cost is used until a choice is stored.
        return sp.getInt("CostType" + (isLong ? "0" : "1") + code, 1);
    }

    /**
     * Load the total and detail costs of the held position.
     */
    private void loadPortfolioData() {
        // Side index 0 is long and 1 is short, matching isLong. Both repositories are closed right
        // after the two reads.
        PositionManager summaryRepo = new PositionManager(activity, "stockmanage_sum", isLong ? 0 : 1);
        TradeRepository detailRepo = new TradeRepository(activity, "stockmanage_details", isLong ? 0 : 1);
        totalAmount = summaryRepo.getTotalCost(stockCode);
        detailAmount = detailRepo.getAverageCost(stockCode);
        summaryRepo.close();
        detailRepo.close();
    }

    /**
     * Display an input dialog to manually enter a volume.
     *
     * @param message     The dialog box title.
     * @param securityNum The view showing the entered volume.
     * @param contentView Key of the volume being edited.
     */
    protected void showVolumeDialog(String message,
                                    final TextView securityNum, final String contentView) {
        final StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(this);
        final View view = LayoutInflater.from(builder.getContext()).inflate(AppResources.LayoutRes.edit_text_volume_dialog, null);
        TextView textView = view
                .findViewById(AppResources.IdRes.text_view_1);
        final EditText editText = view
                .findViewById(AppResources.IdRes.edit_text_1);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);

        editText.setFocusable(true);

        // quote must already be set here. The OK handler re-resolves it only after the dialog
        // closes.
        float bcValue = quote.getPrice();
        String actionPrice = computeActionPrice(activity, costType, isLong ? 0 : 1, stockCode, bcValue);

        if (isLong) {
            // The new style without legacy mode uses a one-line tip. Otherwise the unit and a
            // parenthesised tip on a second line are added.
            if (Quadetec.isNewStyle() && !Quadetec.isLegacyMode()) {
                textView.setText(getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_Volume_item_suggestion_new)
                        + " " + actionPrice + " " + getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_Volume_item_suggestion_tip_new));
            } else {
                textView.setText(getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_Volume_item_suggestion)
                        + " " + actionPrice + " " + getResources().getString(AppResources.StringRes.piece_of) + "\n(" + getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_Volume_item_suggestion_tip) + ")");
            }
        } else {
            if (Quadetec.isNewStyle() && !Quadetec.isLegacyMode()) {
                textView.setText(getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_Volume_item_suggestion_short_new)
                        + " " + actionPrice + " " + getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_Volume_item_suggestion_tip_new));
            } else {
                textView.setText(getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_Volume_item_suggestion_short)
                        + " " + actionPrice + " " + getResources().getString(AppResources.StringRes.piece_of) + "\n(" + getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_Volume_item_suggestion_tip) + ")");
            }
        }

        // The number input type allows only digits, and 7 digits caps the entry at 9,999,999,
        // which fits the int parsed below.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});

        if (Quadetec.needsTextAppearance()) {
            editText.setTextAppearance(activity, AppResources.StyleRes.AppBaseTheme);
        }

        dialogOpen = true;
        // Build the dialog.
        builder.withMessage(message).withCustomView(view)
                .withNegativeButton(getResources().getString(AppResources.StringRes.cancal_btn),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        })
                .withPositiveButton(getResources().getString(AppResources.StringRes.ok_btn),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                                String numberString = editText.getText()
                                        .toString();

                                if (numberString.length() > 0
                                        && numberString.charAt(0) == '.') {
                                    numberString = "0" + numberString;
                                    editText.setText(numberString);
                                }

                                if (numberString.length() > 0
                                        && numberString
                                        .charAt(numberString.length() - 1) == '.') {
                                    editText.setText(String.format("%.2f",
                                            numberString));
                                }

                                if (!editText.getText().toString().equals("")) {
                                    if (editText.getText().toString()
                                            .contains(".")) {
                                        editText.setText(Float.valueOf(editText
                                                .getText().toString())
                                                + "");
                                    } else {
                                        // Round-tripping through Integer drops leading zeros, so
                                        // "007" becomes "7".
                                        editText.setText(Integer.valueOf(editText
                                                .getText().toString())
                                                + "");
                                    }
                                }

                                // Zero is cleared so it is treated the same as no entry:
                                // placeholder text and a stored volume of 0.
                                if (editText.getText().length() > 0
                                        && Float.valueOf(editText.getText()
                                        .toString()) == 0) {
                                    editText.setText("");
                                }

                                String str = editText.getText().toString();
                                // If the stock is not in the portfolio cache, the dialog closes
                                // without storing anything.
                                if (stock == null)
                                    stock = PortfolioManager.cacheBySymbol.get(stockCode);
                                if (stock == null)
                                    return;
                                if (quote == null)
                                    quote = stock.quote;
                                final float bcValue = quote.getPrice();

                                // The amount cap applies only to these three keys. An amount above
                                // maxAmount clears the input, so the volume is stored as 0.
                                // maxAmount must be set beforehand, since any positive amount
                                // exceeds its initial 0.
                                if (isNumeric(str)) {
                                    final int volume = Integer.parseInt(str);
                                    if (contentView.equals("volume_prePrice") ||
                                            contentView.equals("volume_painStopValue") ||
                                            contentView.equals("volume_painBullish")) {
                                        // Example with thousand-share lots: 3 lots at 25.5 gives 3
                                        // * 25.5 * 1000 = 76500.
                                        double val = Quadetec.usesThousandShareLots() ? volume * bcValue * 1000 : volume * bcValue;

                                        if (val > maxAmount) {
                                            showAlertDialog();
                                            str = "";
                                        }
                                    }
                                }

                                // An empty or zero value shows the placeholder in gray. Any other
                                // value shows the number in black.
                                try {
                                    securityNum
                                            .setText(""
                                                    + (str.equals("0") || str
                                                    .equals("") ? getResources().getString(AppResources.StringRes.pieces_of)
                                                    : str));
                                    securityNum
                                            .setTextColor(str.equals("0")
                                                    || str.equals("") ? getResources()
                                                    .getColor(AppResources.ColorRes.gray)
                                                    : Color.BLACK);
                                } catch (Exception e) {
                                    securityNum
                                            .setText(getResources().getString(AppResources.StringRes.pieces_of));
                                    securityNum
                                            .setTextColor(getResources().getColor(
                                                            AppResources.ColorRes.gray));
                                }

                                // Checked on its own, outside the chain below, because this key
                                // has no volume field of its own in that chain.
                                if (contentView.equals("volume_prePrice_out")) {
                                    lastPrePriceOut = (str == null || str
                                            .equals("")) ? 0 : Integer
                                            .parseInt(str);
                                }

                                // An empty entry always stores 0 for the edited key.
                                if (contentView.equals("volume_prePrice")) {
                                    prePriceVolume = (str == null || str
                                            .equals("")) ? 0 : Integer
                                            .parseInt(str);
                                } else if (contentView.equals("volume_Profit")) {
                                    profitVolume = (str == null || str
                                            .equals("")) ? 0 : Integer
                                            .parseInt(str);
                                } else if (contentView.equals("volume_Loss")) {
                                    lossVolume = (str == null || str.equals("")) ? 0
                                            : Integer.parseInt(str);
                                } else if (contentView.equals("volume_painGainValue")) {
                                    painGainValue = (str == null || str
                                            .equals("")) ? 0 : Integer
                                            .parseInt(str);
                                } else if (contentView.equals("volume_painStopValue")) {
                                    painStopValue = (str == null || str
                                            .equals("")) ? 0 : Integer
                                            .parseInt(str);
                                } else if (contentView.equals("volume_painBullish")) {
                                    painBullishVolume = (str == null || str
                                            .equals("")) ? 0 : Integer
                                            .parseInt(str);
                                } else if (contentView.equals("volume_painBearish")) {
                                    painBearishVolume = (str == null || str
                                            .equals("")) ? 0 : Integer
                                            .parseInt(str);
                                }

                                // Runs on every confirmation, including when the entry was
                                // cleared.
                                saveManualSettings();
                            }
                        });

        // Display the dialog.
        AlertDialog d = builder.create();
        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Posting defers the request until the dialog's view is attached and the edit text
                // can take focus, so the keyboard opens reliably.
                view.post(() -> showKeyboard(editText));
            }

            private void showKeyboard(EditText editText) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        d.show();
    }

}
