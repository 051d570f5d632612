/*
 * Shows quote information for one commodity in a LinearLayout and lets the user switch between
 * page types. The market type and a channel index pick a PageType from per-market arrays. The
 * selection dialog sets the same displayMode field directly, calls updateTypeIndex, hides the
 * dialog and clears the child views. Text colors come from comparing a value with the cached
 * quote's high, open and previous close, and a zero value is drawn blue on pale yellow. An x
 * position right of the view's middle lists the ask depth levels in a dialog, any other position
 * the bid levels, each with broker, price and detail.
 */
package com.quadetec.android.quadetec.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.market.MarketType;
import com.quadetec.android.q98.R;

/**
 * Extends LinearLayout so that the selection handlers can drop every child view with
 * removeAllViews when the display mode changes.
 */
public class InfoMsg extends LinearLayout {

    /**
     * Callback with a single action.
     */
    public interface Callback {
        public void onAction();
    }

    /**
     * Listener receiving a field identifier and a text.
     */
    public interface OnInfoUpdateListener {
        /**
         * @param id
         *            Field identifier.
         * @param text
         *            Text value.
         */
        public void onInfoUpdate(int id, String text);
    }

    /**
     * The page currently shown. It starts at BSD_STOCK and is replaced either by
     * updateSelectedItem or by a choice in the selection dialog.
     */
    private PageType displayMode = PageType.BSD_STOCK;
    /**
     * Picks the branch in both updateSelectedItem and showSelectionDialog. While it is null,
     * showSelectionDialog returns at once, and the switch in updateSelectedItem throws a
     * NullPointerException.
     */
    private MarketType marketType;
    /**
     * Holds the most recently created dialog. showBrokerDialog and showSelectionDialog both
     * overwrite it, and the choice handlers reach it as InfoMsg.this.dialog to hide it.
     */
    AlertDialog dialog;
    Activity activity;
    /**
     * Supplies the high, open, previous close and depth used by the color helpers and the broker
     * dialog. They read it without a null check, so it must be set before any of them runs.
     */
    RealtimeQuoteCache quote;
    /**
     * Static, so every InfoMsg shares one value. The broker dialog formats each level price with
     * this many decimals.
     */
    static int decimalPlaces = 6;

    /**
     * Per-market page lists, indexed by channelNumber in updateSelectedItem. Their leading entries
     * line up with the rows that showSelectionDialog offers for the matching list.
     */
    PageType[] stockItems = { PageType.BSD_STOCK, PageType.OHL_STOCK,
            PageType.W52_STOCK, PageType.Best5, PageType.Sector };
    PageType[] usStockItems = { PageType.BSD_STOCK, PageType.OHL_STOCK,
            PageType.W52_STOCK };
    PageType[] etfItems = { PageType.BSD_STOCK, PageType.OHL_STOCK,
            PageType.W52_STOCK, PageType.Best5, PageType.Sector };
    PageType[] futureItems = { PageType.BSD_STOCK, PageType.OHL_STOCK,
            PageType.INFO_FUTURE, PageType.Best5 };
    PageType[] indexDataItems = { PageType.BSD_INDEX, PageType.OHL_INDEX,
            PageType.W52_INDEX };
    /**
     * Entry 0 is PageType.NULL. updateSelectedItem maps channel 0 to entry 1 and channel 1 to
     * entry 2, so that branch never picks the NULL entry.
     */
    PageType[] indexItems = { PageType.NULL, PageType.OHL_INDEX,
            PageType.W52_INDEX };
    PageType[] warrantItems = { PageType.BSD_STOCK, PageType.OHL_STOCK,
            PageType.INFO_WARRANT, PageType.Best5, PageType.Sector };
    PageType[] forexItems = { PageType.BSD_STOCK, PageType.OHL_STOCK,
            PageType.W52_INDEX };

    /**
     * The row that is pre-selected each time a selection dialog opens.
     */
    private int checkedItem = 0;
    /**
     * Index into the market's page array. After the adjustments in updateSelectedItem it must
     * still fall inside the chosen array, or the access throws ArrayIndexOutOfBoundsException.
     */
    private int channelNumber = 0;
    View headerView;
    View contentView;

    /**
     * Update the selected display item based on the current market type and
     * channel index.
     */
    private void updateSelectedItem() {
        // A null marketType throws here. Market types without a case leave displayMode unchanged.
        switch (marketType) {
        case Warrant:
            displayMode = warrantItems[channelNumber];
            break;
        case ETF:
            displayMode = etfItems[channelNumber];
            break;
        case Future:
            displayMode = futureItems[channelNumber];
            break;
        case Stock:
        	// The default portfolio item's code chooses between the full stock list and the
        	// three-entry US list. compareTo gives 0 only for exactly "US", and lookup must return
        	// a non-null commodity.
        	String getcode = CommodityRepository.cache .
        			lookup(PortfolioManager.getDefaultItem()).getCode();
            if ( getcode.compareTo("US") != 0 ) {
                displayMode = stockItems[channelNumber];
            } else {
            	// usStockItems has no fourth page, so channel 3 falls back to entry 2, W52_STOCK.
            	// Channels 0 to 2 index the array directly.
            	if(channelNumber == 3){
            		displayMode = usStockItems[channelNumber - 1];
            	} else {
                displayMode = usStockItems[channelNumber];
                }
            }
          
            break;
        case Index:
            // Skips the NULL entry. Channel 0 gives OHL_INDEX and channel 1 gives W52_INDEX;
            // channel 2 indexes W52_INDEX directly.
            if (channelNumber == 0) {
                displayMode = indexItems[channelNumber + 1];
            } else if (channelNumber == 1) {
                displayMode = indexItems[channelNumber + 1];
            } else {
                displayMode = indexItems[channelNumber];
            }
            break;
        case MarketIndex:
            // Channel 3 is clamped to entry 2, W52_INDEX, because indexDataItems holds only three
            // pages.
            if (channelNumber == 3) {
                displayMode = indexDataItems[channelNumber - 1];
            } else {
                displayMode = indexDataItems[channelNumber];
            }
            break;
        case Forex:
            displayMode = forexItems[channelNumber];
            break;
        default:
            break;
        }
    }

    /**
     * Zero is drawn as blue text on pale yellow. Any other value gets a text color and a
     * background, both chosen by ColorPalette from the quote's high, open and previous close; the
     * background uses the variant called with a false flag.
     */
    private void applyColorAndBackground(float val, TextView textView) {
        if (val == 0) {
            textView.setTextColor(Color.BLUE);
            textView.setBackgroundColor(ColorPalette.paleYellowColor);
        } else {
            final int color = ColorPalette.pickColorExcludingBounds(quote
                    .getHigh(), quote.getOpen(), quote.getPrevClose(), val);
            textView.setTextColor(color);
            textView.setBackgroundColor(ColorPalette.pickColorWithFlat(quote
                    .getHigh(), quote.getOpen(), quote.getPrevClose(), val,
                    false));
        }
    }
    
    /**
     * Handles zero the same way as applyColorAndBackground. For a non-zero value only the text
     * color changes, so a pale yellow background left by an earlier zero value stays on the view.
     */
    private void applyTextColor(float val, TextView textView) {
        if (val == 0) {
            textView.setTextColor(Color.BLUE);
            textView.setBackgroundColor(ColorPalette.paleYellowColor);
        } else {
            textView.setTextColor(ColorPalette.pickChangeColorByValue( quote
                    .getHigh(), quote.getOpen(), quote.getPrevClose(), val));
        }
    }

    /**
     * Builds the broker text for both depth sides, then offers only the side chosen by x. Nothing
     * happens when the quote has no depth.
     */
    private void showBrokerDialog(float x) {
        // getWidth() / 2 is integer division. For a width of 301 the split is 150, so x = 150.5
        // picks the ask (sell) side and x = 150 picks the bid side.
        boolean isSell = (x > getWidth() / 2);
        AlertDialog.Builder builder;
        if (quote.getDepth() != null) {
            String message = "";
            String messageAsk = "";
            String messageBid = "";
            final RealtimeQuoteCache.Depth depth = quote.getDepth();
            messageAsk = "";
            // Each ask level adds the broker name, a tab, the price with decimalPlaces decimals
            // followed by 張 and a newline. Then comes the detail's price and volume text, or No
            // Information, ending with a blank line.
            for (int j = 0; j < depth.getAskLevels().size(); ++j) {
                RealtimeQuoteCache.Depth.Level level = (RealtimeQuoteCache.Depth.Level) depth
                        .getAskLevels().get(j);
                messageAsk += level.getBroker()
                        .getName()
                        + "\t";
                messageAsk += PriceFormatter.format( level.getPrice(), decimalPlaces)
                        + "張\n";
                if (level.getDetail() != null) {
                    messageAsk += level.getDetail()
                            .getPriceText()
                            + " ";
                    messageAsk += level.getDetail()
                            .getVolumeText() + "\n\n";
                } else {
                    messageAsk += "No Information" + " " + "\n\n";
                }
            }
            messageBid = "";
            // Bid levels use exactly the same layout as ask levels, so the two texts read alike
            // whichever side is shown.
            for (int j = 0; j < depth.getBidLevels().size(); ++j) {
                RealtimeQuoteCache.Depth.Level level = (RealtimeQuoteCache.Depth.Level) depth
                        .getBidLevels().get(j);
                messageBid += level.getBroker().getName()
                        + "\t";
                messageBid += PriceFormatter.format( level.getPrice(), decimalPlaces)
                        + "張\n";
                if (level.getDetail() != null) {
                    messageBid += level.getDetail()
                            .getPriceText()
                            + " ";
                    messageBid += level.getDetail()
                            .getVolumeText() + "\n\n";
                } else {
                    messageBid += "No Information" + " " + "\n\n";
                }
            }
            // The shown text and the emptiness check below use the same side.
            if (isSell) {
                message = messageAsk;
            } else {
                message = messageBid;
            }
            // The dialog is built and stored in the field even when the chosen side turns out to
            // have no levels.
            builder = new AlertDialog.Builder(getContext());
            dialog = builder
                    .setTitle(
                            isSell ? getResources().getString(
                                    R.string.InfoMsg_BrokerSell) : getResources()
                                    .getString(R.string.InfoMsg_BrokerBuy))
                    .setMessage(message)
                    .setNegativeButton(R.string.alert_dialog_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                    dialog.cancel();
                                }
                            }).create();
            // The dialog shows only when its side has at least one level, so tapping an empty side
            // shows nothing.
            if (isSell) {
                if (depth.getAskLevels().size() > 0) {
                    dialog.show();
                }
            } else {
                if (depth.getBidLevels().size() > 0) {
                    dialog.show();
                }
            }

        }

    }

    /**
     * Show the selection dialog for choosing the display mode.
     */
    public void showSelectionDialog() {
        // Without a market type there is no list to offer, so no dialog is built and the dialog
        // field keeps its old value.
        if (marketType == null) {
            return;
        }
        // The cases are MarketType ordinals, so they depend on the declaration order of that enum.
        // Reordering its constants changes which list each market gets.
        switch (marketType.ordinal()) {
        // Ordinal 2 offers the warrant list. Its rows 0 to 3 follow the first four entries of
        // warrantItems.
        case 2:
            dialog = new AlertDialog.Builder(getContext())
                    .setSingleChoiceItems(
                            R.array.select_dialog_warrant,
                            checkedItem,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // Each choice sets displayMode, calls updateTypeIndex, hides
                                    // the stored dialog and clears the child views.
                                    // InfoMsg.this.dialog names the field, since the parameter
                                    // named dialog shadows it.
                                    switch (which) {
                                    case 0:
                                        displayMode = PageType.BSD_STOCK;
                                        updateTypeIndex();
                                        InfoMsg.this.dialog.hide();
                                        InfoMsg.this.removeAllViews();
                                        break;
                                    case 1:
                                        displayMode = PageType.OHL_STOCK;
                                        updateTypeIndex();
                                        InfoMsg.this.dialog.hide();
                                        InfoMsg.this.removeAllViews();
                                        break;
                                    case 2:
                                        displayMode = PageType.INFO_WARRANT;
                                        updateTypeIndex();
                                        InfoMsg.this.dialog.hide();
                                        InfoMsg.this.removeAllViews();
                                        break;
                                    case 3:
                                        displayMode = PageType.Best5;
                                        updateTypeIndex();
                                        InfoMsg.this.dialog.hide();
                                        InfoMsg.this.removeAllViews();
                                        break;
                                    default:
                                        break;
                                    }
                                }
                            })
                    .setNegativeButton(R.string.alert_dialog_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                    dialog.cancel();
                                }
                            }).create();
            // The choice handlers later hide this dialog rather than dismiss it, and the field
            // keeps pointing at it until another dialog replaces it.
            dialog.show();
            break;
        case 1:
        	
            // The list resource is picked once, when the dialog is built, from the default
            // portfolio item's code. A "US" code gets the stock_us list and any other code gets
            // the stock list.
            final int selectedItems = CommodityRepository.cache .
        			lookup(PortfolioManager.getDefaultItem()).getCode().compareTo("US") != 0 ? R.array.select_dialog_stock
                    : R.array.select_dialog_stock_us;

            dialog = new AlertDialog.Builder(getContext())
                    .setSingleChoiceItems(
                            selectedItems,
                            checkedItem,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                        int which) {

                                	// The code is looked up again on click. Non-US items accept
                                	// rows 0 to 3 and US items only rows 0 to 2, which matches the
                                	// two lists and the entries of stockItems and usStockItems.
                                	if(CommodityRepository.cache .
                                			lookup(PortfolioManager.getDefaultItem()).getCode().compareTo("US") != 0){
                                		
                                		switch (which) {
                                        case 0:
                                            displayMode = PageType.BSD_STOCK;
                                            updateTypeIndex();
                                            InfoMsg.this.dialog.hide();
                                            InfoMsg.this.removeAllViews();
                                            break;
                                        case 1:
                                            displayMode = PageType.OHL_STOCK;
                                            updateTypeIndex();
                                            InfoMsg.this.dialog.hide();
                                            InfoMsg.this.removeAllViews();
                                            break;
                                        case 2:
                                            displayMode = PageType.W52_STOCK;
                                            updateTypeIndex();
                                            InfoMsg.this.dialog.hide();
                                            InfoMsg.this.removeAllViews();
                                            break;
                                        case 3:
                                            displayMode = PageType.Best5;
                                            updateTypeIndex();
                                            InfoMsg.this.dialog.hide();
                                            InfoMsg.this.removeAllViews();
                                            break;
                                        default:
                                            break;
                                        }
                                		
                                	} else {
                                		
                                		 switch (which) {
                                         case 0:
                                             displayMode = PageType.BSD_STOCK;
                                             updateTypeIndex();
                                             InfoMsg.this.dialog.hide();
                                             InfoMsg.this.removeAllViews();
                                             break;
                                         case 1:
                                             displayMode = PageType.OHL_STOCK;
                                             updateTypeIndex();
                                             InfoMsg.this.dialog.hide();
                                             InfoMsg.this.removeAllViews();
                                             break;
                                         case 2:
                                             displayMode = PageType.W52_STOCK;
                                             updateTypeIndex();
                                             InfoMsg.this.dialog.hide();
                                             InfoMsg.this.removeAllViews();
                                             break;
                                         default:
                                             break;
                                         }	
                                		
                                	}
                                }

                            })
                    .setNegativeButton(R.string.cancal_btn,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                    dialog.cancel();
                                }
                            }).create();
            dialog.show();
            break;
        // Ordinal 4 offers the future list. Its rows follow futureItems: BSD_STOCK, OHL_STOCK,
        // INFO_FUTURE, Best5.
        case 4:
            dialog = new AlertDialog.Builder(getContext())
                    .setSingleChoiceItems(
                            R.array.select_dialog_future,
                            checkedItem,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    switch (which) {
                                    case 0:
                                        displayMode = PageType.BSD_STOCK;
                                        updateTypeIndex();
                                        InfoMsg.this.dialog.hide();
                                        InfoMsg.this.removeAllViews();
                                        break;
                                    case 1:
                                        displayMode = PageType.OHL_STOCK;
                                        updateTypeIndex();
                                        InfoMsg.this.dialog.hide();
                                        InfoMsg.this.removeAllViews();
                                        break;
                                    case 2:
                                        displayMode = PageType.INFO_FUTURE;
                                        updateTypeIndex();
                                        InfoMsg.this.dialog.hide();
                                        InfoMsg.this.removeAllViews();
                                        break;
                                    case 3:
                                        displayMode = PageType.Best5;
                                        updateTypeIndex();
                                        InfoMsg.this.dialog.hide();
                                        InfoMsg.this.removeAllViews();
                                        break;
                                    default:
                                        break;
                                    }
                                }
                            })
                    .setNegativeButton(R.string.alert_dialog_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                    dialog.cancel();
                                }
                            }).create();
            dialog.show();
            break;
        // Ordinal 3 lists only two rows, OHL_INDEX and W52_INDEX. These are the same pages
        // updateSelectedItem gives channels 0 and 1 for Index.
        case 3:
            dialog = new AlertDialog.Builder(getContext())
                    .setSingleChoiceItems(
                            R.array.select_dialog_index,
                            checkedItem,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    switch (which) {
                                    case 0:
                                        displayMode = PageType.OHL_INDEX;
                                        updateTypeIndex();
                                        InfoMsg.this.dialog.hide();
                                        InfoMsg.this.removeAllViews();
                                        break;
                                    case 1:
                                        displayMode = PageType.W52_INDEX;
                                        updateTypeIndex();
                                        InfoMsg.this.dialog.hide();
                                        InfoMsg.this.removeAllViews();
                                        break;
                                    default:
                                        break;
                                    }
                                }
                            })
                    .setNegativeButton(R.string.alert_dialog_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                    dialog.cancel();
                                }
                            }).create();
            dialog.show();
            break;
        // Ordinal 6 rows follow indexDataItems in order: BSD_INDEX, OHL_INDEX, W52_INDEX.
        case 6:
            dialog = new AlertDialog.Builder(getContext())
                    .setSingleChoiceItems(
                            R.array.select_dialog_marketindex,
                            checkedItem,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    switch (which) {
                                    case 0:
                                        displayMode = PageType.BSD_INDEX;
                                        updateTypeIndex();
                                        InfoMsg.this.dialog.hide();
                                        InfoMsg.this.removeAllViews();
                                        break;
                                    case 1:
                                        displayMode = PageType.OHL_INDEX;
                                        updateTypeIndex();
                                        InfoMsg.this.dialog.hide();
                                        InfoMsg.this.removeAllViews();
                                        break;
                                    case 2:
                                        displayMode = PageType.W52_INDEX;
                                        updateTypeIndex();
                                        InfoMsg.this.dialog.hide();
                                        InfoMsg.this.removeAllViews();
                                        break;
                                    default:
                                        break;
                                    }
                                }
                            })
                    .setNegativeButton(R.string.alert_dialog_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                    dialog.cancel();
                                }
                            }).create();
            dialog.show();
            break;
        // Any ordinal without its own case gets the default list. Its three rows are BSD_STOCK,
        // OHL_STOCK and W52_INDEX, the same order as forexItems.
        default:
            dialog = new AlertDialog.Builder(getContext())
                    .setSingleChoiceItems(
                            R.array.select_dialog_defalut,
                            checkedItem,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    switch (which) {
                                    case 0:
                                        displayMode = PageType.BSD_STOCK;
                                        updateTypeIndex();
                                        InfoMsg.this.dialog.hide();
                                        InfoMsg.this.removeAllViews();
                                        break;
                                    case 1:
                                        displayMode = PageType.OHL_STOCK;
                                        updateTypeIndex();
                                        InfoMsg.this.dialog.hide();
                                        InfoMsg.this.removeAllViews();
                                        break;
                                    case 2:
                                        displayMode = PageType.W52_INDEX;
                                        updateTypeIndex();
                                        InfoMsg.this.dialog.hide();
                                        InfoMsg.this.removeAllViews();
                                        break;
                                    default:
                                        break;
                                    }
                                }
                            })
                    .setNegativeButton(R.string.alert_dialog_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                    dialog.cancel();
                                }
                            }).create();
            dialog.show();
        }

    }

}
