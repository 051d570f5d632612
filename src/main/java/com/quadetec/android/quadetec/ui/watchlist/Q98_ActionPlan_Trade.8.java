package com.quadetec.android.quadetec.ui.watchlist;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.stockmanage.StockManage_add_or_reduce_itemV2;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.q98.AppResources;
import java.util.Calendar;

public class Q98_ActionPlan_Trade extends ParentActivity {

    int portfolioIndex;
    Activity activity;

    TextView nameView;
    private FontFitTextView actionLabel;
    private FontFitTextView detailsText;

    TextView highLabel;
    TextView lowMoreLabel2;
    TextView highMoreLabel2;
    private FontFitTextView block2_3_2Alt;
    private FontFitTextView block2Item44;
    private FontFitTextView block2_4_2Alt;

    FontFitTextView fitLabel;
    FontFitTextView block2_3_1;
    FontFitTextView block2_3_2;
    private FontFitTextView lossLimitText;
    private FontFitTextView gainValueText;
    FontFitTextView bearishNameLabel;
    FontFitTextView bearishPriceLabel;
    private FontFitTextView priceCellThree;
    private FontFitTextView block2Item43;
    private FontFitTextView block2Item42;
    private FontFitTextView midPanelText;
    private FontFitTextView lowerPanelText;

    TextView block3Title;
    TextView block3TitleAlt;
    TextView lossLabel;
    TextView block2TitleAlt;

    FontFitTextView footerLabelOne;
    FontFitTextView footerLabelTwo;
    FontFitTextView lowMoreLabel;

    RelativeLayout block3_2Simulation;
    HorizontalScrollView scrollView;
    private FontFitTextView block3_3_0;
    private FontFitTextView block3_3_2Alt;
    private FontFitTextView block3_4_2Alt;
    private FontFitTextView block3_4_1;
    private FontFitTextView block3_4_2;
    private FontFitTextView block3_4_3;
    private FontFitTextView block3_4_4;
    private FontFitTextView block3_4_5;

    
    // 狀態變數
    private boolean isLong = true;
    private boolean isAutoTrade = true;
    private boolean bullishPriceValid = true;
    private boolean bearishPriceValid = true;
    
    
    private String stockCode = "";
    float profit = 0;
    float loss = 0;
    String gainText = "";
	String gainText2 = "";
    String bullishText = "";
    String bearishText = "";

    
    /**
     * Volumes edited through the volume dialog; 0 means none was entered.
     */
    int profitVolume = 0;
    int lossVolume = 0;
    int painGainValue = 0;
    int painStopValue = 0;
    int painBullishVolume = 0;
    int painBearishVolume = 0;
    int painBullishOutVolume = 0;
    int painBearishOutVolume = 0;
    int prePriceVolume = 0;
    int painBearishOutStored = 0;
    int lossStored = 0;
    
    boolean dialogOpen = false;
    /**
     * Raised when the user edits the matching volume in the dialog.
     */
    protected boolean prePriceChanged = false;
    protected boolean painGainChanged = false;
    protected boolean painStopChanged = false;
    protected boolean painBullishChanged = false;
    protected boolean painBearishChanged = false;
    protected boolean painBullishOutChanged = false;
    protected boolean painBearishOutChanged = false;

    private double maxAmount = 0;

    /**
     * Opens a number dialog for one volume, shows a suggested figure, and on OK saves the value
     * under volumeKey and writes it to targetView.
     */
    private void showVolumeDialog2(final String actionLabel, final TextView targetView, final String volumeKey) {
        dialogOpen = true;
        StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(this);
        View dialogView = LayoutInflater.from(builder.getContext()).inflate(AppResources.LayoutRes.edit_text_volume_dialog, null);
        TextView suggestionText = (TextView) dialogView.findViewById(AppResources.IdRes.text_view_1);
        final EditText inputField = (EditText) dialogView.findViewById(AppResources.IdRes.edit_text_1);
        inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputField.setFocusable(true);

        // quote must already be set when the dialog opens; only the OK handler below falls back to
        // the portfolio cache.
        float currentPrice = quote.getLastPrice();
        // The side code is 1 for short and 0 for long, the same mapping the warning dialog puts in
        // its "add" extra.
        String suggestion = computeActionPrice(activity, portfolioIndex, !isLong ? 1 : 0, stockCode, currentPrice);

        if (isLong) {
            if (Quadetec.isUsMarket() && !Quadetec.isUsSimplifiedCnVariant()) {
                suggestionText.setText(getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_Volume_item_suggestion_new) + " " + suggestion + " " + getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_Volume_item_suggestion_tip_new));
            } else {
                suggestionText.setText(getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_Volume_item_suggestion) + " " + suggestion + " " + getResources().getString(AppResources.StringRes.piece_of) + "\n(" + getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_Volume_item_suggestion_tip) + ")");
            }
        } else {
            if (Quadetec.isUsMarket() && !Quadetec.isUsSimplifiedCnVariant()) {
                suggestionText.setText(getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_Volume_item_suggestion_short_new) + " " + suggestion + " " + getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_Volume_item_suggestion_tip_new));
            } else {
                suggestionText.setText(getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_Volume_item_suggestion_short) + " " + suggestion + " " + getResources().getString(AppResources.StringRes.piece_of) + "\n(" + getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_Volume_item_suggestion_tip) + ")");
            }
        }

        // Seven characters keep a whole number at 9,999,999 or less, so the int parse below cannot
        // overflow.
        int maxLength = 7;
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(maxLength);
        inputField.setFilters(filters);
        if (Quadetec.isTrendProduct()) {
            inputField.setTextAppearance(activity, AppResources.StyleRes.AppBaseTheme);
        }

        builder.setTitle((CharSequence) actionLabel)
                .setView(dialogView)
                .setNegativeButton(getResources().getString(AppResources.StringRes.cancal_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(getResources().getString(AppResources.StringRes.ok_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String code = stockCode;
                        String inputFieldValue = inputField.getText().toString();
                        int inputFieldLength = inputFieldValue.length();
                        // A leading dot gets a zero in front, so ".5" becomes "0.5" before it is
                        // parsed.
                        if (inputFieldLength > 0 && inputFieldValue.charAt(0) == '.') {
                            inputFieldValue = "0" + inputFieldValue;
                            inputField.setText(inputFieldValue);
                        }
                        if (inputFieldValue.length() > 0 && inputFieldValue.charAt(inputFieldValue.length() - 1) == '.') {
                            inputField.setText(String.format("%.2f", inputFieldValue));
                        }
                        if (!inputField.getText().toString().equals("")) {
                            // Reparsing normalises the text: "0.50" becomes "0.5" and "0012"
                            // becomes "12".
                            if (inputField.getText().toString().contains(".")) {
                                inputField.setText("" + Float.valueOf(inputField.getText().toString()));
                            } else {
                                inputField.setText("" + Integer.valueOf(inputField.getText().toString()));
                            }
                        }
                        // Any input equal to zero, such as "0" or "0.0", is cleared, so it is
                        // shown as the placeholder and stored as volume 0.
                        if (inputField.getText().length() > 0 && Float.valueOf(inputField.getText().toString()) == 0) {
                            inputField.setText("");
                        }
                        // The stored volumes below read this normalised text, not the raw input.
                        String inputText = inputField.getText().toString();

                        // The stock may not be loaded yet; it is looked up by symbol, and with no
                        // entry the handler returns without changing anything.
                        if (stock == null) {
                            stock = PortfolioManager.cacheBySymbol.get(stockCode);
                        }
                        if (stock == null) {
                            return;
                        }
                        // The quote falls back to the one held by the portfolio entry.
                        if (quote == null) {
                            quote = stock.realtime;
                        }

                        float quotePrice = quote.getLastPrice();


                        if (isNumeric(inputText)) {
                            int inputValue = Integer.parseInt(inputText);
                            if (volumeKey.equals("volume_prePrice") || volumeKey.equals("volume_painStopValue") || volumeKey.equals("volume_painBullish")) {
                                double stockAmountTW = 0;
                                if (Quadetec.isTaiwanMarket()) {
                                    // On the Taiwan market the entered volume counts units of
                                    // 1000, so 3 at a last price of 50.0 gives 3 * 50.0 * 1000 =
                                    // 150000; elsewhere the same input gives 150.
                                    stockAmountTW = inputValue * quotePrice * 1000;
                                } else {
                                    stockAmountTW = inputValue * quotePrice;
                                }
                                // Only the pre-price, stop and bullish entries are checked against
                                // maxAmount. Going over it opens the warning and returns before
                                // the label, the stored volume, the changed flag or refreshPrices
                                // are touched, so the old value stays.
                                if (stockAmountTW > maxAmount) {
                                	showAlertDialog();
                                    return;
                                }
                            }
                        } else {
                            // Input that is not numeric shows the gray placeholder.
                            targetView.setText(getResources().getString(AppResources.StringRes.pieces_of));
                            targetView.setTextColor(getResources().getColor(AppResources.ColorRes.gray));
                        }
                        try {
                            String imm = "";
                            // Empty input or "0" shows the gray placeholder; any other value is
                            // shown in black.
                            if (inputField.getText().toString().equals("0") || inputField.getText().toString().equals("")) {
                                imm = getResources().getString(AppResources.StringRes.pieces_of);
                            } else {
                                imm = inputField.getText().toString();
                            }
                            targetView.setText(new StringBuilder().append(imm).toString());
                            targetView.setTextColor((inputField.getText().toString().equals("0") || inputField.getText().toString().equals("")) ? getResources().getColor(AppResources.ColorRes.gray) : Color.BLACK);
                        } catch (Exception e) {
                            targetView.setText(getResources().getString(AppResources.StringRes.pieces_of));
                            targetView.setTextColor(getResources().getColor(AppResources.ColorRes.gray));
                        }

                        // Only the pre-price and pain entries raise a changed flag; profit and
                        // loss volumes are stored without one. Empty input is stored as 0.
                        if (volumeKey.equals("volume_prePrice")) {
                            prePriceChanged = true;
                            prePriceVolume = (inputText == null || inputText.equals("")) ? 0 : Integer.parseInt(inputText);
                        } else if (volumeKey.equals("volume_Profit")) {
                            profitVolume = (inputText == null || inputText.equals("")) ? 0 : Integer.parseInt(inputText);
                        } else if (volumeKey.equals("volume_Loss")) {
                            lossVolume = (inputText == null || inputText.equals("")) ? 0 : Integer.parseInt(inputText);
                        } else if (volumeKey.equals("volume_painGainValue")) {
                            painGainChanged = true;
                            painGainValue = (inputText == null || inputText.equals("")) ? 0 : Integer.parseInt(inputText);
                        } else if (volumeKey.equals("volume_painStopValue")) {
                            painStopChanged = true;
                            painStopValue = (inputText == null || inputText.equals("")) ? 0 : Integer.parseInt(inputText);
                        } else if (volumeKey.equals("volume_painBullish")) {
                            painBullishChanged = true;
                            painBullishVolume = (inputText == null || inputText.equals("")) ? 0 : Integer.parseInt(inputText);
                        } else if (volumeKey.equals("volume_painBearish")) {
                            painBearishChanged = true;
                            painBearishVolume = (inputText == null || inputText.equals("")) ? 0 : Integer.parseInt(inputText);
                        } else if (volumeKey.equals("volume_painBullish_out")) {
                            painBullishOutChanged = true;
                            painBullishOutVolume = (inputText == null || inputText.equals("")) ? 0 : Integer.parseInt(inputText);
                        } else if (volumeKey.equals("volume_painBearish_out")) {
                            painBearishOutChanged = true;
                            painBearishOutVolume = (inputText == null || inputText.equals("")) ? 0 : Integer.parseInt(inputText);
                        }
                        // Prices are refreshed only after the view and the stored volume are both
                        // updated.
                        refreshPrices();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The keyboard request is posted so it runs once the dialog window is shown and
                // the field can take focus; an earlier request is ignored by the input method.
                dialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        showKeyboard(inputField);
                    }
                });
            }

            private void showKeyboard(EditText editText) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        dialog.show();
    }

	/**
	 * Warns that the amount is over the limit and, outside the Taiwan game variant, offers to open
	 * the add-or-reduce screen for today.
	 */
	private void showAlertDialog() {
        dialogOpen = true;
        StyledAlertDialogBuilder alertDialogBuilder = new StyledAlertDialogBuilder(this, AppResources.StyleRes.BaseDialogTheme);
        alertDialogBuilder.setMessage(getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message15));
        // In the Taiwan game variant the button only closes the dialog; otherwise it opens the
        // add-or-reduce screen for today.
        if (Quadetec.isPatternTraderTwGame()) {
            alertDialogBuilder.setNeutralButton(getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_NeutralButton), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
        } else {
            alertDialogBuilder.setNeutralButton(getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_NeutralButton), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    Calendar c = Calendar.getInstance();
                    int nowYears = c.get(Calendar.YEAR);
                    // Calendar.MONTH counts from 0, so 1 is added to get months 1 to 12.
                    int nowMonth = c.get(Calendar.MONTH) + 1;
                    int nowDay = c.get(Calendar.DAY_OF_MONTH);

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // 0 for a long position, 1 for a short one.
                    bundle.putInt("add", isLong ? 0 : 1);
                    bundle.putInt("year", nowYears);
                    bundle.putInt("month", nowMonth);
                    bundle.putInt("day", nowDay);
                    intent.putExtras(bundle);
                    intent.setClass(Q98_ActionPlan_Trade.this, StockManage_add_or_reduce_itemV2.class);
                    Q98_ActionPlan_Trade.this.startActivityForResult(intent, 0);
                }
            });
        }
        alertDialogBuilder.show();
    }
	

    int dateKey;

    /**
     * Packs today's date into dateKey; the month gets 1 added because Calendar.MONTH starts at 0.
     */
    private void updateDateKey() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        dateKey = SystemUtils.packDate(year, month, day);
    }
    /**
     * Reads dateKey, so updateDateKey has to run first; until then dateKey is 0.
     */
    private void updateDetailsText() {
        Context context = getBaseContext();
        String date = calculateActionPlanProfit(context, dateKey, "stockmanage_details", !isLong ? 1 : 0);
        detailsText.setText(date);
    }

    PortfolioEntry stock;
    RealtimeQuoteCache quote;

    /**
     * Fills every label for the current side and mode, then hides cells with nothing to show.
     */
    private void refreshView() {
        NotifySetting notifyItem = WiselyNotifySetting.itemsByCode.get(stockCode);
        CommodityRepository commodityManager = CommodityRepository.cache.find(stockCode);

        // US symbols show the exchange in place of the name.
        if (Quadetec.isUsMarket()) {
            fitLabel.setText(commodityManager.getExchange());
        } else {
            fitLabel.setText(commodityManager.getName());
        }

        if (!isAutoTrade) {
            if (Quadetec.isUsMarket()) {
            	block2_4_2Alt.setText(commodityManager.getExchange());
            	block3_3_2Alt.setText(commodityManager.getExchange());
            } else {
            	block2_4_2Alt.setText(commodityManager.getName());
            	block3_3_2Alt.setText(commodityManager.getName());
            }

            // In manual mode the exit action reads sell for a long position and cover for a short
            // one.
            FontFitTextView tempTextView = actionLabel;
            Resources resources = getResources();
            int stringResourceId = isLong ? AppResources.StringRes.Q98K_Sell : AppResources.StringRes.Q98K_cover;
            String string = resources.getString(stringResourceId);
            tempTextView.setText(string);
        }

        refreshPrices2();
        updateDetailsText();

        // A short position swaps the high and low labels and swaps where the bullish and bearish
        // texts appear.
        if (isLong) {
            nameView.setText(getResources().getString(AppResources.StringRes.Q98K_in_inventory));
            block3Title.setText(getResources().getString(AppResources.StringRes.Q98K_out_inventory));
            footerLabelOne.setText(getResources().getString(AppResources.StringRes.PainActionTitle_low));
            footerLabelTwo.setText(getResources().getString(AppResources.StringRes.PainActionTitle_more_high));
            lowMoreLabel.setText(getResources().getString(AppResources.StringRes.PainActionTitle_more_low));
            highLabel.setText(getResources().getString(AppResources.StringRes.PainActionTitle_high));
            lowMoreLabel2.setText(getResources().getString(AppResources.StringRes.PainActionTitle_more_low));
            highMoreLabel2.setText(getResources().getString(AppResources.StringRes.PainActionTitle_more_high));
            bearishNameLabel.setText(bullishText);
            bearishPriceLabel.setText(bearishText);
            midPanelText.setText(bearishText);
            lowerPanelText.setText(bullishText);
            if (!isAutoTrade) {
                block2TitleAlt.setText(getResources().getString(AppResources.StringRes.Q98K_in_inventory));
                block2Item44.setText(getResources().getString(AppResources.StringRes.Q98K_Buy));
                block3TitleAlt.setText(getResources().getString(AppResources.StringRes.Q98K_out_inventory));
                block3_4_2Alt.setText(getResources().getString(AppResources.StringRes.Q98K_Sell));
            }
        } else {
            nameView.setText(getResources().getString(AppResources.StringRes.Q98K_in_inventory_s));
            block3Title.setText(getResources().getString(AppResources.StringRes.Q98K_out_inventory_s));
            footerLabelOne.setText(getResources().getString(AppResources.StringRes.Q98K_LBL_S));
            footerLabelTwo.setText(getResources().getString(AppResources.StringRes.PainActionTitle_more_low));
            lowMoreLabel.setText(getResources().getString(AppResources.StringRes.PainActionTitle_more_high));
            highLabel.setText(getResources().getString(AppResources.StringRes.Q98K_LBP_S));
            lowMoreLabel2.setText(getResources().getString(AppResources.StringRes.PainActionTitle_more_high));
            highMoreLabel2.setText(getResources().getString(AppResources.StringRes.PainActionTitle_more_low));
            bearishNameLabel.setText(bearishText);
            bearishPriceLabel.setText(bullishText);
            midPanelText.setText(bullishText);
            lowerPanelText.setText(bearishText);

            if (!isAutoTrade) {
                block2TitleAlt.setText(getResources().getString(AppResources.StringRes.Q98K_in_inventory_s));
                block2Item44.setText(getResources().getString(AppResources.StringRes.Q98K_short));
                block3TitleAlt.setText(getResources().getString(AppResources.StringRes.Q98K_out_inventory_s));
                block3_4_2Alt.setText(getResources().getString(AppResources.StringRes.Q98K_cover));
            }
        }

        // Alert prices come from the notify setting for the current side.
        if (isAutoTrade) {
            try {
                // A missing notify setting or a price that cannot be parsed throws here and is
                // handled like a zero price: the flag goes false and the cell is left blank.
                float bullishValue = Float.parseFloat(isLong ? notifyItem.getLongBullishPrice() : notifyItem.getShortBullishPrice());
                if (bullishValue != 0) {
                    String bullishPrice = PriceFormatter.format(stockCode, bullishValue);
                    block2_3_1.setText(bullishPrice);
                } else {
                    // These validity flags are only ever set to false in this method.
                    bullishPriceValid = false;
                    block2_3_1.setText("");
                }
            } catch (Exception e) {
                bullishPriceValid = false;
                block2_3_1.setText("");
            }
            try {
                float bearishValue = Float.parseFloat(isLong ? notifyItem.getLongBearishPrice() : notifyItem.getShortBearishPrice());
                if (bearishValue != 0) {
                    String bearishPrice = PriceFormatter.format(stockCode, bearishValue);
                    block3_3_0.setText(bearishPrice);
                } else {
                    bearishPriceValid = false;
                    block3_3_0.setText("");
                }
            } catch (Exception e) {
                bearishPriceValid = false;
                block3_3_0.setText("");
            }
        }

        if (isLong) {
            // Profit and loss are shown with two decimals only when above zero; both sides format
            // them the same way.
            if (profit > 0) {            	
            	gainValueText.setText(String.format("%.2f", profit));
            } else {
                gainValueText.setText("");
            }
            if (loss > 0) {
                lossLimitText.setText(String.format("%.2f", loss));
            } else {
                lossLimitText.setText("");
            }            
        } else {
            if (profit > 0) {
            	gainValueText.setText(String.format("%.2f", profit));
            } else {
                gainValueText.setText("");
            }
            if (loss > 0) {
                lossLimitText.setText(String.format("%.2f", loss));
            } else {
                lossLimitText.setText("");
            }

        }
        
        // The two gain texts trade cells depending on the side.
        block2_3_2.setText(isLong ? gainText2 : gainText);
        priceCellThree.setText(isLong ? gainText : gainText2);

        // The bullish price cell is black in auto mode and white in manual mode.
        block2_3_1.setTextColor(isAutoTrade ? Color.BLACK : Color.WHITE);
        block2_3_2.setTextColor(Color.WHITE);
        bearishNameLabel.setTextColor(Color.WHITE);
        bearishPriceLabel.setTextColor(Color.WHITE);
        lossLimitText.setTextColor(ColorPalette.lossColor);
        gainValueText.setTextColor(ColorPalette.profitColor);
        priceCellThree.setTextColor(Color.WHITE);
        midPanelText.setTextColor(Color.WHITE);
        lowerPanelText.setTextColor(Color.WHITE);
        
        // These run after every label and price above is set.
        refreshAutoTradeValues();
        refreshManualTradeValues();
        addToActionList(stockCode);
        updateSignalFlags();
        updateButtonStates();
        updateActionPlan();

        // Cells whose text is empty are hidden. They are only ever set invisible here, so a cell
        // hidden by one call stays hidden after later calls.
        if (!isLong ? bearishText.equals("") : bullishText.equals("")) {
            block3_4_5.setVisibility(View.INVISIBLE);
        }

        if (isLong ? bearishText.equals("") : bullishText.equals("")) {
            block3_4_4.setVisibility(View.INVISIBLE);
        }

        if (isLong ? gainText.equals("") : gainText2.equals("")) {
            block3_4_3.setVisibility(View.INVISIBLE);
        }

        if (profit <= 0) {
            block3_4_2.setVisibility(View.INVISIBLE);
        }

        if (loss <= 0) {
            block3_4_1.setVisibility(View.INVISIBLE);
        }

        if (isLong ? bearishText.equals("") : bullishText.equals("")) {
        	block2_3_2Alt.setVisibility(View.INVISIBLE);
        }
        
        if (isLong ? bullishText.equals("") : bearishText.equals("")) {
            block2Item43.setVisibility(View.INVISIBLE);
        }
        
        if (isLong ? gainText2.equals("") : gainText.equals("")) {
            block2Item42.setVisibility(View.INVISIBLE);
        }
        

        loadPortfolioData();
        refreshPrices();
    }
}
