/*
 * Turns a requested information page into one of several prepared layout views, choosing first by
 * the commodity's market type and then by page. Most branches create a fresh InfoViews holder,
 * bind that layout's label cells and other views into it, tag the layout with it, fill it through
 * showStock for the shared stockCode, usually call notifyRunData, and on the trend product restyle
 * cells and containers. A page that a market type does not handle falls through the nested
 * switches, from ETF and Future into Stock and then into Index, before an ordinal switch picks a
 * last layout or returns null. The eight click listeners are wired only onto cells of the mini
 * Best5 layout, and each shows one slot of the two message arrays. The layout fields, marketType
 * and marketCode must be set before buildView runs, and each call leaves displayMode and
 * viewHolder describing the last page built.
 */
package com.quadetec.android.quadetec.ui.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.util.SecurityType;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.q98.AppResources;

/**
 * A LinearLayout whose buildView picks one of several prepared layout views by market type and
 * page. It binds that layout's cells into a new InfoViews holder, tags the layout with it, fills
 * it through showStock and returns it. The returned view is one of the fields below, so repeated
 * builds reuse and restyle the same view object.
 */
public class InfoMsg extends LinearLayout {
    /**
     * This field is static, so one code is shared by every InfoMsg instance. Every branch passes
     * it to showStock.
     */
    static String stockCode;
    /**
     * The adapter is created lazily by the Sector page and then reused across builds.
     */
    SectorAdapter adapter;
    Activity activity;
    /**
     * Reassigned to a new InfoViews on every buildView call. After setupInfo builds a run of
     * pages, this field points at the holder of the last page built, while each earlier holder
     * survives only as the tag of its own layout.
     */
    InfoViews viewHolder;
    /**
     * Selects the outer case in buildView. Warrant, ETF, Future, Stock, Index and MarketIndex have
     * cases, and any other value goes straight to the ordinal switch. For example, an Index build
     * asking for BSD_STOCK finds no match in the Index page switch and is resolved by ordinal as
     * well.
     */
    private SecurityType marketType;
    /**
     * These layouts are not inflated in buildView. Each must be assigned before a page that uses
     * it is built, because findViewById on a null reference throws NullPointerException.
     */
    View miniView;
    /**
     * Returned for INFO_FUTURE by both the ETF and Future switch and the Stock switch, each time
     * with nine cells bound in label order.
     */
    View futureView;
    /**
     * Returned for INFO_WARRANT by both the ETF and Future switch and the Stock switch, with nine
     * cells bound; a Warrant market type never gets this view.
     */
    View lowRow;
    /**
     * Returned by every Warrant build, whatever page was requested, and by no other market type.
     */
    View dealRow;
    /**
     * Returned only by the ETF and Future switch. A Stock, Index or MarketIndex build asking for
     * SpreadChart finds no case in any page switch and ends in the ordinal switch instead.
     */
    View spreadChartView;
    /**
     * This is the default page until buildView runs; every call overwrites it.
     */
    private PageType displayMode = PageType.BSD_STOCK;
    /**
     * The default of 0 means the Best5 page uses the full best5 layout unless a code of 28 is set.
     */
    private Integer marketCode = 0;
    /**
     * Each listener shows one slot of firstGroupMessages or secondGroupMessages. It skips null and
     * the exact sentinel "No Information  " with its two trailing spaces; a text that differs only
     * in spacing is still shown. Slots 0 to 3 are read, so each array needs at least four entries.
     */
    public View.OnClickListener bsdClickListener = new View.OnClickListener() {
        // Fires for clicks on the view this listener was set on. buildView sets it on cellB of the
        // mini Best5 layout, on the Stock path when marketCode is 28.
        @Override
        public void onClick(View view) {
            // The array slot is read when the click happens, not when the listener is attached, so
            // text stored in firstGroupMessages[0] after the page was built is what gets shown.
            if (firstGroupMessages[0] != null && !"No Information  ".equals(firstGroupMessages[0])) {
                // Only a non-null text other than the sentinel reaches showInfoMessage; for either
                // of those cases the click does nothing.
                showInfoMessage(firstGroupMessages[0]);
            }
        }
    };
    /**
     * Slot 1 of firstGroupMessages, with the same null and sentinel checks.
     */
    public View.OnClickListener ohlClickListener = new View.OnClickListener() {
        // Set on mini cellC, so cellB and cellC map to slots 0 and 1 of the first group.
        @Override
        public void onClick(View view) {
            if (firstGroupMessages[1] != null && !"No Information  ".equals(firstGroupMessages[1])) {
                showInfoMessage(firstGroupMessages[1]);
            }
        }
    };
    /**
     * Slot 2 of firstGroupMessages.
     */
    public View.OnClickListener thirdItemClick = new View.OnClickListener() {
        // Set on mini cellM. Only the Stock mini branch binds cellM, so this listener is reached
        // only from that path.
        @Override
        public void onClick(View view) {
            if (firstGroupMessages[2] != null && !"No Information  ".equals(firstGroupMessages[2])) {
                showInfoMessage(firstGroupMessages[2]);
            }
        }
    };
    /**
     * Slot 3 of firstGroupMessages.
     */
    public View.OnClickListener best5ClickListener = new View.OnClickListener() {
        // Set on mini cellN, which follows cellM, so the first group's slots 2 and 3 sit on cellM
        // and cellN.
        @Override
        public void onClick(View view) {
            if (firstGroupMessages[3] != null && !"No Information  ".equals(firstGroupMessages[3])) {
                showInfoMessage(firstGroupMessages[3]);
            }
        }
    };
    /**
     * The second group maps the same way: this is slot 0 of secondGroupMessages.
     */
    public View.OnClickListener bsdIndexClickListener = new View.OnClickListener() {
        // Set on mini cellH. The second group uses cellH and cellI for slots 0 and 1, then cellQ
        // and cellR for slots 2 and 3, the same shape as the first group's cellB, cellC, cellM and
        // cellN.
        @Override
        public void onClick(View view) {
            if (secondGroupMessages[0] != null && !"No Information  ".equals(secondGroupMessages[0])) {
                showInfoMessage(secondGroupMessages[0]);
            }
        }
    };
    /**
     * Slot 1 of secondGroupMessages.
     */
    public View.OnClickListener ohlIndexClickListener = new View.OnClickListener() {
        // Set on mini cellI, next to cellH.
        @Override
        public void onClick(View view) {
            if (secondGroupMessages[1] != null && !"No Information  ".equals(secondGroupMessages[1])) {
                showInfoMessage(secondGroupMessages[1]);
            }
        }
    };
    /**
     * Slot 2 of secondGroupMessages.
     */
    public View.OnClickListener seventhLabelListener = new View.OnClickListener() {
        // Set on mini cellQ.
        @Override
        public void onClick(View view) {
            if (secondGroupMessages[2] != null && !"No Information  ".equals(secondGroupMessages[2])) {
                showInfoMessage(secondGroupMessages[2]);
            }
        }
    };
    /**
     * Slot 3 of secondGroupMessages.
     */
    public View.OnClickListener eighthLabelListener = new View.OnClickListener() {
        // Set on mini cellR, the last of the eight cells wired by the mini Best5 branch.
        @Override
        public void onClick(View view) {
            if (secondGroupMessages[3] != null && !"No Information  ".equals(secondGroupMessages[3])) {
                showInfoMessage(secondGroupMessages[3]);
            }
        }
    };
    /**
     * Shared by the live twenty-cell Best5 build of both switches and by the Stock placeholder
     * build. The placeholder writes blue "----" into cells A to T, and the live path then runs
     * clearBest5Cells and showStock over those same reused cells.
     */
    View best5View;
    /**
     * Returned for BSD_STOCK by the ETF and Future switch, the Stock switch and ordinal case 0, so
     * all three write their holder into this one view's tag.
     */
    View bsdStockView;
    /**
     * Returned for OHL_STOCK by both the ETF and Future and the Stock switch, and by ordinal case
     * 1.
     */
    View ohlStockView;
    /**
     * Returned for W52_STOCK by both switches. ETF, Future and Taiwan Stock builds bind six cells
     * from it; a non-Taiwan Stock build binds four.
     */
    View bestAskRow;
    /**
     * Returned only for BSD_INDEX, which Index and MarketIndex reach directly and ETF, Future and
     * Stock reach by falling through.
     */
    View bsdIndexView;
    /**
     * Returned only for OHL_INDEX, by the Index and MarketIndex page switch.
     */
    View ohlIndexView;
    /**
     * Returned for W52_INDEX and for ordinal case 7; the Taiwan W52_INDEX branch and case 7 bind
     * the same three cells from it.
     */
    View w52IndexView;
    /**
     * Returned for Sector by both switches; it holds the mlistview ListView that the lazily
     * created adapter is attached to.
     */
    View sectorView;

    /**
     * Returns the view for page under the current marketType, or null when neither switch handles
     * the pair. Most branches follow the same order: bind cells, setTag, showStock, usually
     * notifyRunData, then trend-product styling.
     */
    public View buildView(PageType page) {
        // A fresh holder is created on every call. Any cell not bound in the chosen branch stays
        // null, so styling and padding must only touch cells that the same branch bound.
        viewHolder = new InfoViews();
        // Because displayMode is a field, the page set here stays current after return, and
        // onTouchEvent pages from it with previous() and next(). setupInfo assigns the same value
        // before each call, except for a Future, where it records BSD_INDEX or OHL_INDEX while
        // requesting BSD_STOCK or OHL_STOCK; this line then wins.
        displayMode = page;
        // i is used only as the counter of the placeholder loop in the Stock Best5 path.
        int i = 0;
        // marketType must be set before buildView, because a switch on a null enum reference
        // throws NullPointerException. Warrant always returns. ETF and Future fall into Stock when
        // their page has no case there, and Stock falls into Index and MarketIndex the same way.
        // Index pages with no case then break out to the ordinal switch at the end.
        switch (marketType) {
            // A warrant ignores the requested page. dealRow is always returned, and displayMode is
            // reset to BSD_STOCK, overriding the assignment above.
            case Warrant:
                // A swipe in onTouchEvent after a warrant build therefore pages from BSD_STOCK.
                displayMode = PageType.BSD_STOCK;
                // Nine cells, label01 to label09, are bound in order; cells J to T, the titles and
                // the arrows stay null in this holder.
                viewHolder.cellA = (FontFitTextView)dealRow.findViewById(AppResources.IdRes.info_label01);
                viewHolder.cellB = (FontFitTextView)dealRow.findViewById(AppResources.IdRes.info_label02);
                viewHolder.cellC = (FontFitTextView)dealRow.findViewById(AppResources.IdRes.info_label03);
                viewHolder.cellD = (FontFitTextView)dealRow.findViewById(AppResources.IdRes.info_label04);
                viewHolder.cellE = (FontFitTextView)dealRow.findViewById(AppResources.IdRes.info_label05);
                viewHolder.cellF = (FontFitTextView)dealRow.findViewById(AppResources.IdRes.info_label06);
                viewHolder.cellG = (FontFitTextView)dealRow.findViewById(AppResources.IdRes.info_label07);
                viewHolder.cellH = (FontFitTextView)dealRow.findViewById(AppResources.IdRes.info_label08);
                viewHolder.cellI = (FontFitTextView)dealRow.findViewById(AppResources.IdRes.info_label09);
                // dealRow is reused across builds, so this replaces the holder any earlier Warrant
                // build left on it.
                dealRow.setTag(viewHolder);
                // No notifyRunData call and no trend styling follow on this path.
                showStock(stockCode);
                return dealRow;
            case ETF:
            case Future:
                // ETF and Future share the stock layouts here but always bind nine cells and call
                // notifyRunData, with no Taiwan split at binding time.
                switch (displayMode) {
                    // Binds nine cells whatever the market, so even outside Taiwan cellG to cellI
                    // are set; the non-Taiwan trend styling below then leaves those three without
                    // padding or style.
                    case BSD_STOCK:
                        viewHolder.cellA = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label01);
                        viewHolder.cellB = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label02);
                        viewHolder.cellC = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label03);
                        viewHolder.cellD = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label04);
                        viewHolder.cellE = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label05);
                        viewHolder.cellF = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label06);
                        viewHolder.cellG = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label07);
                        viewHolder.cellH = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label08);
                        viewHolder.cellI = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label09);
                        // Every branch that calls showStock tags its layout first, so the new
                        // holder is attached by the time showStock(stockCode) runs.
                        bsdStockView.setTag(viewHolder);
                        showStock(stockCode);
                        // Where both are called, notifyRunData comes after showStock in every
                        // branch; a new page should keep that order.
                        notifyRunData();
                        // Styling comes after the data calls, so the padding and styles set below
                        // are the last ones applied in this build.
                        if (Quadetec.isTrendProduct()) {
                            // This runs for the trend product only. getDimension returns pixels as
                            // a float and the int cast truncates, so 7.8 becomes 7. Padding is set
                            // left and right only; top and bottom are 0.
                            viewHolder.cellA.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellB.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellC.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellD.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellE.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellF.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);

                            // These four locals are reassigned below to other views, so each
                            // styleView call acts on whatever the name holds at that point.
                            TextView text1, text2, text3, text4;
                            text1 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_bid_name);
                            text2 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_ask_name);
                            text3 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_change);
                            text4 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_increase);
                            // The four header views take true for both flags; which cells get
                            // false below depends on market and cell.
                            styleView(text1, true, true);
                            styleView(text2, true, true);
                            styleView(text3, true, true);
                            styleView(text4, true, true);

                            // This second isTaiwanMarket call only chooses the styling. In this
                            // ETF and Future branch the binding did not depend on the market, so
                            // cellG to cellI are bound either way.
                            if (Quadetec.isTaiwanMarket()) {
                                styleView(viewHolder.cellA, true, true);
                                styleView(viewHolder.cellB, true, true);
                                styleView(viewHolder.cellC, true, true);
                                styleView(viewHolder.cellD, true, true);
                                // cellE and cellH are the only Taiwan cells given false as the
                                // last flag; the Taiwan BSD and OHL stock branches repeat this
                                // pattern.
                                styleView(viewHolder.cellE, true, false);
                                styleView(viewHolder.cellF, true, true);
                                styleView(viewHolder.cellG, true, true);
                                styleView(viewHolder.cellH, true, false);
                                styleView(viewHolder.cellI, true, true);

                                // Only the Taiwan styling pads cellG to cellI, with the same left
                                // and right padding used for cellA to cellF.
                                viewHolder.cellG.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                        (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                                viewHolder.cellH.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                        (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                                viewHolder.cellI.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                        (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);

                                TableLayout table1;
                                // In the Taiwan layout this id is cast to TableLayout; outside
                                // Taiwan the same id is cast to LinearLayout. TableLayout extends
                                // LinearLayout, so the TableLayout cast throws ClassCastException
                                // if the inflated view is only a LinearLayout.
                                table1 = (TableLayout) bsdStockView.findViewById(AppResources.IdRes.layout_info_best5_TableLayout01);
                                // getColor resolves the resource colour on each call, so each
                                // background line looks it up separately.
                                table1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));

                                // text1 to text4 are reassigned to the sell, amount, total and
                                // last-amount views, and text5 takes info_compare; all five get
                                // true for both flags.
                                text1 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_sell);
                                text2 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_amount);
                                text3 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_total);
                                text4 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_last_amount);
                                TextView text5 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_compare);
                                styleView(text1, true, true);
                                styleView(text2, true, true);
                                styleView(text3, true, true);
                                styleView(text4, true, true);
                                styleView(text5, true, true);
                            } else {
                                // Outside Taiwan only six cells exist. cellC and cellD take false
                                // as the last styleView argument.
                                styleView(viewHolder.cellA, true, true);
                                styleView(viewHolder.cellB, true, true);
                                styleView(viewHolder.cellC, true, false);
                                styleView(viewHolder.cellD, true, false);
                                styleView(viewHolder.cellE, true, true);
                                styleView(viewHolder.cellF, true, true);

                                LinearLayout linearLayout1;
                                linearLayout1 = (LinearLayout) bsdStockView.findViewById(AppResources.IdRes.layout_info_best5_TableLayout01);
                                // The non-Taiwan background uses the same earlylearner_gray as the
                                // Taiwan table, reached through the LinearLayout type.
                                linearLayout1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));

                                // text1 and text2 now hold the text5 and text6 views, which are
                                // hidden and then styled just below.
                                text1 = (TextView) bsdStockView.findViewById(AppResources.IdRes.text5);
                                text2 = (TextView) bsdStockView.findViewById(AppResources.IdRes.text6);
                                // INVISIBLE keeps the space these views occupy, unlike GONE.
                                // cellE, cellF, text5 and text6 stay in the layout but show
                                // nothing.
                                viewHolder.cellE.setVisibility(View.INVISIBLE);
                                // Nothing in buildView sets these views back to VISIBLE, so on
                                // this reused layout they stay hidden for any later build.
                                viewHolder.cellF.setVisibility(View.INVISIBLE);
                                text1.setVisibility(View.INVISIBLE);
                                text2.setVisibility(View.INVISIBLE);
                                styleView(text1, true, true);
                                styleView(text2, true, true);
                            }
                        }
                        // When isTrendProduct is false, bsdStockView is returned with only the
                        // binding, tag and data calls applied.
                        return bsdStockView;
                    // As with BSD_STOCK in this switch, nine cells and titleY are bound whatever
                    // the market.
                    case OHL_STOCK:
                        viewHolder.cellA = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label01);
                        viewHolder.cellB = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label02);
                        viewHolder.cellC = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label03);
                        viewHolder.cellD = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label04);
                        viewHolder.cellE = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label05);
                        viewHolder.cellF = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label06);
                        viewHolder.cellG = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label07);
                        viewHolder.cellH = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label08);
                        viewHolder.cellI = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label09);
                        viewHolder.titleY = (TextView)ohlStockView.findViewById(AppResources.IdRes.infoMsg_deal_close);
                        ohlStockView.setTag(viewHolder);
                        showStock(stockCode);
                        notifyRunData();
                        // titleY is the infoMsg_deal_close view in this layout. It is handed to
                        // setDealOrCloseTextView after showStock and notifyRunData.
                        setDealOrCloseTextView(viewHolder.titleY);
                        // Runs only for the trend product; otherwise the reused layout keeps
                        // whatever padding and styling earlier builds left on it.
                        if (Quadetec.isTrendProduct()) {
                            viewHolder.cellA.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellB.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellC.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellD.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellE.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellF.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);

                            // The OHL header set is high, low, change and total, unlike the bid
                            // name, ask name, change and increase set of the BSD page.
                            TextView text1, text2, text3, text4;
                            text1 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_high);
                            text2 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_low);
                            text3 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_change);
                            text4 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_total);
                            styleView(text1, true, true);
                            styleView(text2, true, true);
                            styleView(text3, true, true);
                            styleView(text4, true, true);

                            if (Quadetec.isTaiwanMarket()) {
                                styleView(viewHolder.cellA, true, true);
                                styleView(viewHolder.cellB, true, true);
                                styleView(viewHolder.cellC, true, true);
                                styleView(viewHolder.cellD, true, true);
                                styleView(viewHolder.cellE, true, false);
                                styleView(viewHolder.cellF, true, true);
                                styleView(viewHolder.cellG, true, true);
                                styleView(viewHolder.cellH, true, false);
                                styleView(viewHolder.cellI, true, true);

                                viewHolder.cellG.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                        (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                                viewHolder.cellH.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                        (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                                viewHolder.cellI.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                        (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);

                                TableLayout table1;
                                // Cast to TableLayout as in the Taiwan BSD branch, so the Taiwan
                                // OHL layout must also declare this id as a table.
                                table1 = (TableLayout) ohlStockView.findViewById(AppResources.IdRes.layout_info_best5_TableLayout01);
                                table1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));

                                // text2 is looked up from infoMsg_deal_close, the same view bound
                                // to titleY above, so setDealOrCloseTextView and styleView both
                                // act on one view.
                                text1 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_open);
                                text2 = (TextView) ohlStockView.findViewById(AppResources.IdRes.infoMsg_deal_close);
                                text3 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_outer);
                                text4 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_inner);
                                TextView text5 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_compare);
                                styleView(text1, true, true);
                                styleView(text2, true, true);
                                // info_outer and info_inner take false as the last flag, then
                                // receive their fixed buy and sell colours two lines below.
                                styleView(text3, true, false);
                                styleView(text4, true, false);
                                styleView(text5, true, true);
                                // These explicit colours come after styleView, so they override
                                // any text colour it set on info_outer and info_inner.
                                text3.setTextColor(getResources().getColor(AppResources.ColorRes.outer_buy_color));
                                text4.setTextColor(getResources().getColor(AppResources.ColorRes.inner_sell_color));
                            } else {
                                // Outside Taiwan cellA to cellD take true for both flags on this
                                // page, whereas the non-Taiwan BSD page gives false to cellC and
                                // cellD.
                                styleView(viewHolder.cellA, true, true);
                                styleView(viewHolder.cellB, true, true);
                                styleView(viewHolder.cellC, true, true);
                                styleView(viewHolder.cellD, true, true);
                                // Outside Taiwan, cellE and cellF take false as the last styleView
                                // argument and are then hidden below along with info_change and
                                // info_total.
                                styleView(viewHolder.cellE, true, false);
                                styleView(viewHolder.cellF, true, false);

                                LinearLayout linearLayout1;
                                linearLayout1 = (LinearLayout) ohlStockView.findViewById(AppResources.IdRes.layout_info_best5_TableLayout01);
                                linearLayout1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));

                                // Outside Taiwan the header pair is bid name and ask name instead
                                // of open and deal/close.
                                text1 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_bid_name);
                                text2 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_ask_name);
                                styleView(text1, true, true);
                                styleView(text2, true, true);
                                viewHolder.cellE.setVisibility(View.INVISIBLE);
                                viewHolder.cellF.setVisibility(View.INVISIBLE);
                                text3 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_change);
                                text4 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_total);
                                // These two views, and cellE and cellF above, are hidden here only
                                // for the trend product; the Stock OHL branch hides the same four
                                // at binding time whatever the product.
                                text3.setVisibility(View.INVISIBLE);
                                text4.setVisibility(View.INVISIBLE);
                            }
                        }
                        return ohlStockView;
                    case W52_STOCK:
                        // The ETF and Future 52-week row binds six cells in label order with no
                        // Taiwan split, unlike the Stock path.
                        viewHolder.cellA = (FontFitTextView)bestAskRow.findViewById(AppResources.IdRes.info_label01);
                        viewHolder.cellB = (FontFitTextView)bestAskRow.findViewById(AppResources.IdRes.info_label02);
                        viewHolder.cellC = (FontFitTextView)bestAskRow.findViewById(AppResources.IdRes.info_label03);
                        viewHolder.cellD = (FontFitTextView)bestAskRow.findViewById(AppResources.IdRes.info_label04);
                        viewHolder.cellE = (FontFitTextView)bestAskRow.findViewById(AppResources.IdRes.info_label05);
                        viewHolder.cellF = (FontFitTextView)bestAskRow.findViewById(AppResources.IdRes.info_label06);
                        // The 52-week row gets no trend styling in either switch; only the
                        // binding, tag and data calls run.
                        bestAskRow.setTag(viewHolder);
                        showStock(stockCode);
                        notifyRunData();
                        return bestAskRow;
                    case Best5:
                        // Unlike the Stock path, no null check comes first, so marketCode must not
                        // be null here; intValue() on a null Integer throws NullPointerException.
                        // Code 28 gets the twelve-cell mini layout, and every other code gets the
                        // twenty-cell best5 layout.
                        if (marketCode.intValue() != 28) {
                            // Cells J to T exist only in the twenty-cell layouts; this branch, the
                            // Stock live branch and the Stock placeholder all bind them from
                            // best5View.
                            viewHolder.cellA = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label01);
                            viewHolder.cellB = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label02);
                            viewHolder.cellC = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label03);
                            viewHolder.cellD = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label04);
                            viewHolder.cellE = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label05);
                            viewHolder.cellF = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label06);
                            viewHolder.cellG = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label07);
                            viewHolder.cellH = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label08);
                            viewHolder.cellI = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label09);
                            viewHolder.cellJ = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label10);
                            viewHolder.cellK = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label11);
                            viewHolder.cellL = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label12);
                            viewHolder.cellM = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label13);
                            viewHolder.cellN = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label14);
                            viewHolder.cellO = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label15);
                            viewHolder.cellP = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label16);
                            viewHolder.cellQ = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label17);
                            viewHolder.cellR = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label18);
                            viewHolder.cellS = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label19);
                            viewHolder.cellT = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label20);
                            // titleU and titleV are the info_bid3 and info_ask3 views, which the
                            // trend styling below also recolours black.
                            viewHolder.titleU = (TextView)best5View.findViewById(AppResources.IdRes.info_bid3);
                            viewHolder.titleV = (TextView)best5View.findViewById(AppResources.IdRes.info_ask3);
                            // Ten ImageViews are bound from ids 01 to 05 and 11 to 15, each into
                            // its own holder field, before the cells are cleared.
                            viewHolder.bidArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol01);
                            viewHolder.askArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol02);
                            viewHolder.volumeArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol03);
                            viewHolder.priceArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol04);
                            viewHolder.changeArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol05);
                            viewHolder.rateArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol11);
                            viewHolder.highArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol12);
                            viewHolder.lowArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol13);
                            viewHolder.openArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol14);
                            viewHolder.closeArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol15);

                            // There are ten section rows, bid and ask alternating: the unnumbered
                            // pair first, then pairs 1 to 4.
                            viewHolder.sectionRow1 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_bid);
                            viewHolder.sectionRow2 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_ask);
                            viewHolder.sectionRow3 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_bid1);
                            viewHolder.sectionRow4 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_ask1);
                            viewHolder.sectionRow5 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_bid2);
                            viewHolder.sectionRow6 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_ask2);
                            viewHolder.sectionRow7 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_bid3);
                            viewHolder.sectionRow8 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_ask3);
                            viewHolder.sectionRow9 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_bid4);
                            viewHolder.sectionRow10 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_ask4);

                            // Here the cells are cleared before the holder is tagged, whereas the
                            // Stock path tags first. Both orders run before showStock.
                            clearBest5Cells();

                            best5View.setTag(viewHolder);
                            showStock(stockCode);
                            // After this call the page has data, and the trend block below only
                            // changes padding, style and colours.
                            notifyRunData();
                            if (Quadetec.isTrendProduct()) {
                                // All twenty cells take true for both flags, unlike the BSD and
                                // OHL pages where some cells get false.
                                styleView(viewHolder.cellA, true, true);
                                styleView(viewHolder.cellB, true, true);
                                styleView(viewHolder.cellC, true, true);
                                styleView(viewHolder.cellD, true, true);
                                styleView(viewHolder.cellE, true, true);
                                styleView(viewHolder.cellF, true, true);
                                styleView(viewHolder.cellG, true, true);
                                styleView(viewHolder.cellH, true, true);
                                styleView(viewHolder.cellI, true, true);
                                styleView(viewHolder.cellJ, true, true);
                                styleView(viewHolder.cellK, true, true);
                                styleView(viewHolder.cellL, true, true);
                                styleView(viewHolder.cellM, true, true);
                                styleView(viewHolder.cellN, true, true);
                                styleView(viewHolder.cellO, true, true);
                                styleView(viewHolder.cellP, true, true);
                                styleView(viewHolder.cellQ, true, true);
                                styleView(viewHolder.cellR, true, true);
                                styleView(viewHolder.cellS, true, true);
                                styleView(viewHolder.cellT, true, true);

                                // Trend styling for best5: the left and right columns get
                                // light_blue, the main, middle, row and arrow containers get
                                // earlylearner_gray, and the bid3 and ask3 titles get black text.
                                LinearLayout linearLayout_best5_main = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_main);
                                // These lookups run again on each trend build; best5View is
                                // reused, so they return the same container views every time.
                                LinearLayout linearLayout_best5_left = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_left);
                                LinearLayout linearLayout_best5_mid = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_mid);
                                LinearLayout linearLayout_best5_right = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_right);
                                LinearLayout layout0 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_0);
                                LinearLayout layout1 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_1);
                                LinearLayout layout2 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_2);
                                LinearLayout layout3 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_3);
                                LinearLayout layout4 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_4);
                                LinearLayout layout5 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_5);
                                LinearLayout layout6 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_6);

                                // The ll_info_Symbol containers use the same 01 to 05 and 11 to 15
                                // numbering as the arrow ImageViews bound above.
                                LinearLayout layoutSymbol01 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol01);
                                LinearLayout layoutSymbol02 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol02);
                                LinearLayout layoutSymbol03 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol03);
                                LinearLayout layoutSymbol04 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol04);
                                LinearLayout layoutSymbol05 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol05);
                                LinearLayout layoutSymbol11 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol11);
                                LinearLayout layoutSymbol12 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol12);
                                LinearLayout layoutSymbol13 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol13);
                                LinearLayout layoutSymbol14 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol14);
                                LinearLayout layoutSymbol15 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol15);

                                // info_bid3 and info_ask3 are the views already held as titleU and
                                // titleV, looked up again here; info_bid3_1 and info_ask3_1 are
                                // looked up only for this styling.
                                TextView best5_bid3_1_TextView = (TextView)best5View.findViewById(AppResources.IdRes.info_bid3_1);
                                TextView best5_bid3_TextView = (TextView)best5View.findViewById(AppResources.IdRes.info_bid3);
                                TextView best5_ask3_1_TextView = (TextView)best5View.findViewById(AppResources.IdRes.info_ask3_1);
                                TextView best5_ask3_TextView = (TextView)best5View.findViewById(AppResources.IdRes.info_ask3);

                                // Each background call targets a different container, so their
                                // order does not change the result.
                                linearLayout_best5_left.setBackgroundColor(getResources().getColor(AppResources.ColorRes.light_blue));
                                linearLayout_best5_right.setBackgroundColor(getResources().getColor(AppResources.ColorRes.light_blue));

                                linearLayout_best5_main.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                linearLayout_best5_mid.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                // layout0 to layout6 are seven row containers, numbered from zero,
                                // all given the same gray.
                                layout0.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                layout1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                layout2.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                layout3.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                layout4.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                layout5.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                layout6.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                // The ten symbol containers share the rows' gray, so among these
                                // containers only the left and right columns stand out in
                                // light_blue.
                                layoutSymbol01.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                layoutSymbol02.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                layoutSymbol03.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                layoutSymbol04.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                layoutSymbol05.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                layoutSymbol11.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                layoutSymbol12.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                layoutSymbol13.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                layoutSymbol14.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                layoutSymbol15.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));

                                //字的顏色
                                best5_bid3_1_TextView.setTextColor(Color.BLACK);
                                best5_bid3_TextView.setTextColor(Color.BLACK);
                                best5_ask3_1_TextView.setTextColor(Color.BLACK);
                                best5_ask3_TextView.setTextColor(Color.BLACK);
                            }
                            // Returns before the mini binding, so a code other than 28 never
                            // touches miniView in this build.
                            return best5View;
                        }
                        // The mini layout has twelve cells and only the first bid/ask section-row
                        // pair, so cells M to T, the arrows and rows 3 to 10 stay null in this
                        // holder.
                        viewHolder.cellA = (FontFitTextView)miniView.findViewById(AppResources.IdRes.info_label01);
                        // Only labels 01 to 12 are bound here; the Stock mini branch also binds 13
                        // to 20 from the same miniView.
                        viewHolder.cellB = (FontFitTextView)miniView.findViewById(AppResources.IdRes.info_label02);
                        viewHolder.cellC = (FontFitTextView)miniView.findViewById(AppResources.IdRes.info_label03);
                        viewHolder.cellD = (FontFitTextView)miniView.findViewById(AppResources.IdRes.info_label04);
                        viewHolder.cellE = (FontFitTextView)miniView.findViewById(AppResources.IdRes.info_label05);
                        viewHolder.cellF = (FontFitTextView)miniView.findViewById(AppResources.IdRes.info_label06);
                        viewHolder.cellG = (FontFitTextView)miniView.findViewById(AppResources.IdRes.info_label07);
                        viewHolder.cellH = (FontFitTextView)miniView.findViewById(AppResources.IdRes.info_label08);
                        viewHolder.cellI = (FontFitTextView)miniView.findViewById(AppResources.IdRes.info_label09);
                        viewHolder.cellJ = (FontFitTextView)miniView.findViewById(AppResources.IdRes.info_label10);
                        viewHolder.cellK = (FontFitTextView)miniView.findViewById(AppResources.IdRes.info_label11);
                        viewHolder.cellL = (FontFitTextView)miniView.findViewById(AppResources.IdRes.info_label12);
                        // Only deal_tip_bid and deal_tip_ask exist in the mini layout.
                        viewHolder.sectionRow1 = (LinearLayout)miniView.findViewById(AppResources.IdRes.deal_tip_bid);
                        viewHolder.sectionRow2 = (LinearLayout)miniView.findViewById(AppResources.IdRes.deal_tip_ask);
                        // Unlike the Stock mini branch, no clear call precedes showStock here.
                        miniView.setTag(viewHolder);
                        showStock(stockCode);
                        notifyRunData();
                        // No click listeners are set on this path; any listeners an earlier Stock
                        // mini build attached to these reused cells stay in place.
                        return miniView;
                    case Sector:
                        // The ListView is bound into each new holder, while the adapter below is a
                        // field shared across builds.
                        viewHolder.stockList = (ListView)sectorView.findViewById(AppResources.IdRes.mlistview);
                        sectorView.setTag(viewHolder);
                        // showStock runs before the adapter is created or refreshed.
                        showStock(stockCode);
                        // The adapter is created and attached to the list only on the first Sector
                        // build. Later builds only refresh it, relying on the ListView inside
                        // sectorView still holding it.
                        if (adapter == null) {
                            // Creating the adapter only while the field is null means one
                            // SectorAdapter serves every Sector build of this InfoMsg, whichever
                            // switch ran it.
                            adapter = new SectorAdapter();
                            viewHolder.stockList.setAdapter(adapter);
                        } else {
                            // The refresh comes after showStock(stockCode), so the list is told to
                            // redraw once the page has been filled for the current code.
                            adapter.notifyDataSetChanged();
                        }
                        notifyRunData();
                        if (Quadetec.isTrendProduct()) {
                            LinearLayout linearLayout1;
                            // Cast to LinearLayout here, unlike the Taiwan BSD and OHL layouts
                            // where the same id is cast to TableLayout.
                            linearLayout1 = (LinearLayout) sectorView.findViewById(AppResources.IdRes.layout_info_best5_TableLayout01);
                            linearLayout1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                        }
                        return sectorView;
                    case INFO_FUTURE:
                        // Nine cells in label order; the futures page gets no trend styling.
                        viewHolder.cellA = (FontFitTextView)futureView.findViewById(AppResources.IdRes.info_label01);
                        viewHolder.cellB = (FontFitTextView)futureView.findViewById(AppResources.IdRes.info_label02);
                        viewHolder.cellC = (FontFitTextView)futureView.findViewById(AppResources.IdRes.info_label03);
                        viewHolder.cellD = (FontFitTextView)futureView.findViewById(AppResources.IdRes.info_label04);
                        viewHolder.cellE = (FontFitTextView)futureView.findViewById(AppResources.IdRes.info_label05);
                        viewHolder.cellF = (FontFitTextView)futureView.findViewById(AppResources.IdRes.info_label06);
                        viewHolder.cellG = (FontFitTextView)futureView.findViewById(AppResources.IdRes.info_label07);
                        viewHolder.cellH = (FontFitTextView)futureView.findViewById(AppResources.IdRes.info_label08);
                        viewHolder.cellI = (FontFitTextView)futureView.findViewById(AppResources.IdRes.info_label09);
                        futureView.setTag(viewHolder);
                        showStock(stockCode);
                        notifyRunData();
                        return futureView;
                    // The spread chart view is returned as it is: no holder is tagged and
                    // showStock is not called.
                    case SpreadChart:
                        return spreadChartView;
                    case INFO_WARRANT:
                        // Nine cells in label order from lowRow, with no trend styling.
                        viewHolder.cellA = (FontFitTextView)lowRow.findViewById(AppResources.IdRes.info_label01);
                        viewHolder.cellB = (FontFitTextView)lowRow.findViewById(AppResources.IdRes.info_label02);
                        viewHolder.cellC = (FontFitTextView)lowRow.findViewById(AppResources.IdRes.info_label03);
                        viewHolder.cellD = (FontFitTextView)lowRow.findViewById(AppResources.IdRes.info_label04);
                        viewHolder.cellE = (FontFitTextView)lowRow.findViewById(AppResources.IdRes.info_label05);
                        viewHolder.cellF = (FontFitTextView)lowRow.findViewById(AppResources.IdRes.info_label06);
                        viewHolder.cellG = (FontFitTextView)lowRow.findViewById(AppResources.IdRes.info_label07);
                        viewHolder.cellH = (FontFitTextView)lowRow.findViewById(AppResources.IdRes.info_label08);
                        viewHolder.cellI = (FontFitTextView)lowRow.findViewById(AppResources.IdRes.info_label09);
                        lowRow.setTag(viewHolder);
                        showStock(stockCode);
                        notifyRunData();
                        return lowRow;
                    // This break ends only the inner switch. Execution then continues at case
                    // Stock below, so an ETF or Future page that matches nothing here is served by
                    // the stock, and then the index, layouts.
                    default:
                        break;
                }
                // other pages fall through to the stock layouts
            case Stock:
                // Every page the Stock switch handles is also handled by the ETF and Future
                // switch, so ETF and Future builds only pass through here on their way to the
                // Index switch.
                switch (displayMode) {
                    case BSD_STOCK:
                        // Outside Taiwan only six cells are bound and notifyRunData is not called.
                        // The Taiwan branch binds nine cells and calls it.
                        if (!Quadetec.isTaiwanMarket()) {
                            viewHolder.cellA = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label01);
                            viewHolder.cellB = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label02);
                            viewHolder.cellC = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label03);
                            viewHolder.cellD = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label04);
                            viewHolder.cellE = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label05);
                            viewHolder.cellF = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label06);
                            // Outside Taiwan cellG to cellI stay null in this holder.
                            bsdStockView.setTag(viewHolder);
                            showStock(stockCode);
                        } else {
                            viewHolder.cellA = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label01);
                            // The Taiwan branch binds the same first six labels as above plus
                            // label07 to label09.
                            viewHolder.cellB = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label02);
                            viewHolder.cellC = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label03);
                            viewHolder.cellD = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label04);
                            viewHolder.cellE = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label05);
                            viewHolder.cellF = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label06);
                            viewHolder.cellG = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label07);
                            viewHolder.cellH = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label08);
                            viewHolder.cellI = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label09);
                            bsdStockView.setTag(viewHolder);
                            showStock(stockCode);
                            // Only the Taiwan branch calls notifyRunData on this page.
                            notifyRunData();
                        }
                        // The inner isTaiwanMarket call must give the same answer as the one
                        // above: the Taiwan styling pads and styles cellG to cellI, which the
                        // non-Taiwan binding leaves null.
                        if (Quadetec.isTrendProduct()) {
                            // cellA to cellF are padded before the market split because both
                            // bindings set those six cells.
                            viewHolder.cellA.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellB.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellC.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellD.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellE.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellF.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);

                            TextView text1, text2, text3, text4;
                            text1 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_bid_name);
                            text2 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_ask_name);
                            text3 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_change);
                            text4 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_increase);
                            styleView(text1, true, true);
                            styleView(text2, true, true);
                            styleView(text3, true, true);
                            styleView(text4, true, true);

                            if (Quadetec.isTaiwanMarket()) {
                                styleView(viewHolder.cellA, true, true);
                                styleView(viewHolder.cellB, true, true);
                                styleView(viewHolder.cellC, true, true);
                                styleView(viewHolder.cellD, true, true);
                                styleView(viewHolder.cellE, true, false);
                                styleView(viewHolder.cellF, true, true);
                                styleView(viewHolder.cellG, true, true);
                                styleView(viewHolder.cellH, true, false);
                                styleView(viewHolder.cellI, true, true);

                                viewHolder.cellG.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                        (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                                viewHolder.cellH.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                        (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                                viewHolder.cellI.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                        (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);

                                TableLayout table1;
                                // This TableLayout cast runs only on the Taiwan path, where the
                                // layout is expected to declare the id as a table.
                                table1 = (TableLayout) bsdStockView.findViewById(AppResources.IdRes.layout_info_best5_TableLayout01);
                                table1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));

                                text1 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_sell);
                                text2 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_amount);
                                text3 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_total);
                                text4 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_last_amount);
                                // text5 is info_compare, styled with the other four lower views.
                                TextView text5 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_compare);
                                styleView(text1, true, true);
                                styleView(text2, true, true);
                                styleView(text3, true, true);
                                styleView(text4, true, true);
                                styleView(text5, true, true);
                            } else {
                                // Outside Taiwan, cellC and cellD take false as the last styleView
                                // argument. cellE, cellF, text5 and text6 are then hidden below.
                                styleView(viewHolder.cellA, true, true);
                                styleView(viewHolder.cellB, true, true);
                                styleView(viewHolder.cellC, true, false);
                                styleView(viewHolder.cellD, true, false);
                                styleView(viewHolder.cellE, true, true);
                                styleView(viewHolder.cellF, true, true);

                                LinearLayout linearLayout1;
                                // The non-Taiwan path reaches the same container id as a
                                // LinearLayout.
                                linearLayout1 = (LinearLayout) bsdStockView.findViewById(AppResources.IdRes.layout_info_best5_TableLayout01);
                                linearLayout1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));

                                text1 = (TextView) bsdStockView.findViewById(AppResources.IdRes.text5);
                                text2 = (TextView) bsdStockView.findViewById(AppResources.IdRes.text6);
                                viewHolder.cellE.setVisibility(View.INVISIBLE);
                                viewHolder.cellF.setVisibility(View.INVISIBLE);
                                text1.setVisibility(View.INVISIBLE);
                                text2.setVisibility(View.INVISIBLE);
                                styleView(text1, true, true);
                                styleView(text2, true, true);
                            }
                        }
                        return bsdStockView;
                    case OHL_STOCK:
                        // Outside Taiwan six cells are bound and notifyRunData is not called. The
                        // Taiwan branch binds nine cells and calls it.
                        if (!Quadetec.isTaiwanMarket()) {
                            viewHolder.cellA = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label01);
                            viewHolder.cellB = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label02);
                            viewHolder.cellC = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label03);
                            viewHolder.cellD = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label04);
                            viewHolder.cellE = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label05);
                            viewHolder.cellF = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label06);
                            // Outside Taiwan the deal/close title is the info_ask_name view rather
                            // than infoMsg_deal_close. cellE and cellF are hidden together with
                            // the info_change and info_total views.
                            viewHolder.titleY = (TextView)ohlStockView.findViewById(AppResources.IdRes.info_ask_name);
                            viewHolder.cellE.setVisibility(View.INVISIBLE);
                            viewHolder.cellF.setVisibility(View.INVISIBLE);
                            // These two are hidden at binding time, before the trend check, so
                            // non-trend builds outside Taiwan hide them as well.
                            TextView tmp = (TextView)ohlStockView.findViewById(AppResources.IdRes.info_change);
                            TextView tmp1 = (TextView)ohlStockView.findViewById(AppResources.IdRes.info_total);
                            tmp.setVisibility(View.INVISIBLE);
                            tmp1.setVisibility(View.INVISIBLE);
                            ohlStockView.setTag(viewHolder);
                            showStock(stockCode);
                            // setDealOrCloseTextView receives the info_ask_name view on this path
                            // and infoMsg_deal_close in the Taiwan branch below.
                            setDealOrCloseTextView(viewHolder.titleY);
                        } else {
                            viewHolder.cellA = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label01);
                            viewHolder.cellB = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label02);
                            viewHolder.cellC = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label03);
                            viewHolder.cellD = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label04);
                            viewHolder.cellE = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label05);
                            viewHolder.cellF = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label06);
                            viewHolder.cellG = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label07);
                            viewHolder.cellH = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label08);
                            viewHolder.cellI = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label09);
                            // In Taiwan titleY is infoMsg_deal_close, the same view the trend
                            // block later styles again as text2.
                            viewHolder.titleY = (TextView)ohlStockView.findViewById(AppResources.IdRes.infoMsg_deal_close);
                            ohlStockView.setTag(viewHolder);
                            showStock(stockCode);
                            // Only the Taiwan branch calls notifyRunData on this page.
                            notifyRunData();
                            setDealOrCloseTextView(viewHolder.titleY);
                        }
                        // Trend styling mirrors the ETF and Future OHL branch, except that outside
                        // Taiwan nothing is hidden here, since the binding branch above already
                        // hid those views.
                        if (Quadetec.isTrendProduct()) {
                            // cellA to cellF are padded first because both market bindings set
                            // them.
                            viewHolder.cellA.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellB.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellC.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellD.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellE.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellF.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);

                            TextView text1, text2, text3, text4;
                            text1 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_high);
                            text2 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_low);
                            text3 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_change);
                            text4 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_total);
                            styleView(text1, true, true);
                            styleView(text2, true, true);
                            styleView(text3, true, true);
                            styleView(text4, true, true);

                            // As on the BSD page, this check must agree with the binding check,
                            // since cellG to cellI are padded and styled here.
                            if (Quadetec.isTaiwanMarket()) {
                                styleView(viewHolder.cellA, true, true);
                                styleView(viewHolder.cellB, true, true);
                                styleView(viewHolder.cellC, true, true);
                                styleView(viewHolder.cellD, true, true);
                                styleView(viewHolder.cellE, true, false);
                                styleView(viewHolder.cellF, true, true);
                                styleView(viewHolder.cellG, true, true);
                                styleView(viewHolder.cellH, true, false);
                                styleView(viewHolder.cellI, true, true);

                                viewHolder.cellG.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                        (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                                viewHolder.cellH.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                        (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                                viewHolder.cellI.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                        (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);

                                TableLayout table1;
                                // Taiwan-only cast to TableLayout, matching the ETF and Future OHL
                                // branch.
                                table1 = (TableLayout) ohlStockView.findViewById(AppResources.IdRes.layout_info_best5_TableLayout01);
                                table1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));

                                // text2 again points at infoMsg_deal_close, the same view held as
                                // titleY.
                                text1 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_open);
                                text2 = (TextView) ohlStockView.findViewById(AppResources.IdRes.infoMsg_deal_close);
                                text3 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_outer);
                                text4 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_inner);
                                TextView text5 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_compare);
                                styleView(text1, true, true);
                                styleView(text2, true, true);
                                // Again, the explicit outer and inner colours follow styleView so
                                // they take precedence.
                                styleView(text3, true, false);
                                styleView(text4, true, false);
                                styleView(text5, true, true);
                                text3.setTextColor(getResources().getColor(AppResources.ColorRes.outer_buy_color));
                                text4.setTextColor(getResources().getColor(AppResources.ColorRes.inner_sell_color));
                            } else {
                                // Outside Taiwan cellE and cellF take false as the last flag;
                                // binding already made them INVISIBLE.
                                styleView(viewHolder.cellA, true, true);
                                styleView(viewHolder.cellB, true, true);
                                styleView(viewHolder.cellC, true, true);
                                styleView(viewHolder.cellD, true, true);
                                styleView(viewHolder.cellE, true, false);
                                styleView(viewHolder.cellF, true, false);

                                LinearLayout linearLayout1;
                                // Reached as a LinearLayout outside Taiwan, as on the other
                                // non-Taiwan stock pages.
                                linearLayout1 = (LinearLayout) ohlStockView.findViewById(AppResources.IdRes.layout_info_best5_TableLayout01);
                                linearLayout1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));

                                // The non-Taiwan headers are bid name and ask name, both given
                                // true for both flags.
                                text1 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_bid_name);
                                text2 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_ask_name);
                                styleView(text1, true, true);
                                styleView(text2, true, true);
                            }
                        }
                        return ohlStockView;
                    case W52_STOCK:
                        // Outside Taiwan the cells map to labels out of order: A is label01, B is
                        // label04, C is label02 and D is label05. label03 and label06 stay
                        // unbound.
                        if (!Quadetec.isTaiwanMarket()) {
                            viewHolder.cellA = (FontFitTextView)bestAskRow.findViewById(AppResources.IdRes.info_label01);
                            viewHolder.cellB = (FontFitTextView)bestAskRow.findViewById(AppResources.IdRes.info_label04);
                            viewHolder.cellC = (FontFitTextView)bestAskRow.findViewById(AppResources.IdRes.info_label02);
                            viewHolder.cellD = (FontFitTextView)bestAskRow.findViewById(AppResources.IdRes.info_label05);
                            // Outside Taiwan this page still calls notifyRunData, unlike the
                            // non-Taiwan BSD and OHL stock pages.
                            bestAskRow.setTag(viewHolder);
                            showStock(stockCode);
                            notifyRunData();
                            return bestAskRow;
                        }
                        // The Taiwan 52-week row binds six cells in label order, the same binding
                        // as the ETF and Future switch.
                        viewHolder.cellA = (FontFitTextView)bestAskRow.findViewById(AppResources.IdRes.info_label01);
                        viewHolder.cellB = (FontFitTextView)bestAskRow.findViewById(AppResources.IdRes.info_label02);
                        viewHolder.cellC = (FontFitTextView)bestAskRow.findViewById(AppResources.IdRes.info_label03);
                        viewHolder.cellD = (FontFitTextView)bestAskRow.findViewById(AppResources.IdRes.info_label04);
                        viewHolder.cellE = (FontFitTextView)bestAskRow.findViewById(AppResources.IdRes.info_label05);
                        viewHolder.cellF = (FontFitTextView)bestAskRow.findViewById(AppResources.IdRes.info_label06);
                        bestAskRow.setTag(viewHolder);
                        showStock(stockCode);
                        notifyRunData();
                        return bestAskRow;
                    case Best5:
                        // The live best5 or mini layout is built only when marketCode is non-null
                        // and the default portfolio item is not equal to "". Otherwise the
                        // placeholder best5 block after this if is returned. The null check must
                        // stay first so the intValue() call below never unboxes null.
                        if (this.marketCode != null && !PortfolioManager.getDefaultItem().equals("")) {
                            // Past the guard, a code other than 28 takes the live twenty-cell
                            // build and returns early; code 28 continues to the mini binding
                            // below.
                            if (marketCode.intValue() != 28) {
                                viewHolder.cellA = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label01);
                                viewHolder.cellB = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label02);
                                viewHolder.cellC = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label03);
                                viewHolder.cellD = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label04);
                                viewHolder.cellE = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label05);
                                viewHolder.cellF = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label06);
                                viewHolder.cellG = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label07);
                                viewHolder.cellH = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label08);
                                viewHolder.cellI = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label09);
                                viewHolder.cellJ = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label10);
                                viewHolder.cellK = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label11);
                                viewHolder.cellL = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label12);
                                viewHolder.cellM = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label13);
                                viewHolder.cellN = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label14);
                                viewHolder.cellO = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label15);
                                viewHolder.cellP = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label16);
                                viewHolder.cellQ = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label17);
                                viewHolder.cellR = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label18);
                                viewHolder.cellS = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label19);
                                viewHolder.cellT = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label20);
                                viewHolder.titleU = (TextView)best5View.findViewById(AppResources.IdRes.info_bid3);
                                viewHolder.titleV = (TextView)best5View.findViewById(AppResources.IdRes.info_ask3);
                                viewHolder.bidArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol01);
                                viewHolder.askArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol02);
                                viewHolder.volumeArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol03);
                                viewHolder.priceArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol04);
                                viewHolder.changeArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol05);
                                viewHolder.rateArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol11);
                                viewHolder.highArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol12);
                                viewHolder.lowArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol13);
                                viewHolder.openArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol14);
                                // The ten arrows are bound from ids 01 to 05 and 11 to 15, as in
                                // the ETF and Future live branch.
                                viewHolder.closeArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol15);

                                viewHolder.sectionRow1 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_bid);
                                viewHolder.sectionRow2 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_ask);
                                viewHolder.sectionRow3 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_bid1);
                                viewHolder.sectionRow4 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_ask1);
                                viewHolder.sectionRow5 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_bid2);
                                viewHolder.sectionRow6 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_ask2);
                                viewHolder.sectionRow7 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_bid3);
                                viewHolder.sectionRow8 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_ask3);
                                viewHolder.sectionRow9 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_bid4);
                                // Unlike the mini layout, all ten bid and ask section rows exist
                                // here and are bound.
                                viewHolder.sectionRow10 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_ask4);

                                best5View.setTag(viewHolder);
                                // Cells are cleared after tagging and before showStock fills them
                                // from stockCode.
                                clearBest5Cells();
                                showStock(stockCode);
                                // After the data calls only trend styling remains.
                                notifyRunData();
                                if (Quadetec.isTrendProduct()) {
                                    // The trend styling here matches the ETF and Future Best5
                                    // block line for line.
                                    styleView(viewHolder.cellA, true, true);
                                    styleView(viewHolder.cellB, true, true);
                                    styleView(viewHolder.cellC, true, true);
                                    styleView(viewHolder.cellD, true, true);
                                    styleView(viewHolder.cellE, true, true);
                                    styleView(viewHolder.cellF, true, true);
                                    styleView(viewHolder.cellG, true, true);
                                    styleView(viewHolder.cellH, true, true);
                                    styleView(viewHolder.cellI, true, true);
                                    styleView(viewHolder.cellJ, true, true);
                                    styleView(viewHolder.cellK, true, true);
                                    styleView(viewHolder.cellL, true, true);
                                    styleView(viewHolder.cellM, true, true);
                                    styleView(viewHolder.cellN, true, true);
                                    styleView(viewHolder.cellO, true, true);
                                    styleView(viewHolder.cellP, true, true);
                                    styleView(viewHolder.cellQ, true, true);
                                    styleView(viewHolder.cellR, true, true);
                                    styleView(viewHolder.cellS, true, true);
                                    styleView(viewHolder.cellT, true, true);

                                    LinearLayout linearLayout_best5_main = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_main);
                                    LinearLayout linearLayout_best5_left = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_left);
                                    LinearLayout linearLayout_best5_mid = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_mid);
                                    LinearLayout linearLayout_best5_right = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_right);
                                    LinearLayout layout0 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_0);
                                    LinearLayout layout1 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_1);
                                    LinearLayout layout2 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_2);
                                    LinearLayout layout3 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_3);
                                    LinearLayout layout4 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_4);
                                    LinearLayout layout5 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_5);
                                    LinearLayout layout6 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_6);

                                    LinearLayout layoutSymbol01 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol01);
                                    LinearLayout layoutSymbol02 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol02);
                                    LinearLayout layoutSymbol03 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol03);
                                    LinearLayout layoutSymbol04 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol04);
                                    LinearLayout layoutSymbol05 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol05);
                                    LinearLayout layoutSymbol11 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol11);
                                    LinearLayout layoutSymbol12 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol12);
                                    LinearLayout layoutSymbol13 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol13);
                                    LinearLayout layoutSymbol14 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol14);
                                    LinearLayout layoutSymbol15 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol15);

                                    TextView best5_bid3_1_TextView = (TextView)best5View.findViewById(AppResources.IdRes.info_bid3_1);
                                    TextView best5_bid3_TextView = (TextView)best5View.findViewById(AppResources.IdRes.info_bid3);
                                    TextView best5_ask3_1_TextView = (TextView)best5View.findViewById(AppResources.IdRes.info_ask3_1);
                                    TextView best5_ask3_TextView = (TextView)best5View.findViewById(AppResources.IdRes.info_ask3);

                                    // The left and right columns take light_blue; every other
                                    // container below takes earlylearner_gray.
                                    linearLayout_best5_left.setBackgroundColor(getResources().getColor(AppResources.ColorRes.light_blue));
                                    linearLayout_best5_right.setBackgroundColor(getResources().getColor(AppResources.ColorRes.light_blue));

                                    linearLayout_best5_main.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                    linearLayout_best5_mid.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                    layout0.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                    layout1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                    layout2.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                    layout3.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                    layout4.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                    layout5.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                    layout6.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                    layoutSymbol01.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                    layoutSymbol02.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                    layoutSymbol03.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                    layoutSymbol04.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                    layoutSymbol05.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                    layoutSymbol11.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                    layoutSymbol12.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                    layoutSymbol13.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                    layoutSymbol14.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                    layoutSymbol15.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));

                                    //字的顏色
                                    best5_bid3_1_TextView.setTextColor(Color.BLACK);
                                    // The four bid3 and ask3 views turn black, the only text
                                    // colour change in this block.
                                    best5_bid3_TextView.setTextColor(Color.BLACK);
                                    best5_ask3_1_TextView.setTextColor(Color.BLACK);
                                    best5_ask3_TextView.setTextColor(Color.BLACK);
                                }
                                // Returns before the mini binding, so miniView is not touched for
                                // codes other than 28.
                                return best5View;
                            }
                            // Same mini binding as the ETF and Future path, plus cells M to T,
                            // clearMiniCells before showStock and click listeners on the cells.
                            viewHolder.cellA = (FontFitTextView)miniView.findViewById(AppResources.IdRes.info_label01);
                            viewHolder.cellB = (FontFitTextView)miniView.findViewById(AppResources.IdRes.info_label02);
                            viewHolder.cellC = (FontFitTextView)miniView.findViewById(AppResources.IdRes.info_label03);
                            viewHolder.cellD = (FontFitTextView)miniView.findViewById(AppResources.IdRes.info_label04);
                            viewHolder.cellE = (FontFitTextView)miniView.findViewById(AppResources.IdRes.info_label05);
                            viewHolder.cellF = (FontFitTextView)miniView.findViewById(AppResources.IdRes.info_label06);
                            viewHolder.cellG = (FontFitTextView)miniView.findViewById(AppResources.IdRes.info_label07);
                            viewHolder.cellH = (FontFitTextView)miniView.findViewById(AppResources.IdRes.info_label08);
                            viewHolder.cellI = (FontFitTextView)miniView.findViewById(AppResources.IdRes.info_label09);
                            viewHolder.cellJ = (FontFitTextView)miniView.findViewById(AppResources.IdRes.info_label10);
                            viewHolder.cellK = (FontFitTextView)miniView.findViewById(AppResources.IdRes.info_label11);
                            viewHolder.cellL = (FontFitTextView)miniView.findViewById(AppResources.IdRes.info_label12);
                            // Binding cellM to cellT here is what lets the listeners below be set
                            // on cellM, cellN, cellQ and cellR.
                            viewHolder.cellM = (FontFitTextView)miniView.findViewById(AppResources.IdRes.info_label13);
                            viewHolder.cellN = (FontFitTextView)miniView.findViewById(AppResources.IdRes.info_label14);
                            viewHolder.cellO = (FontFitTextView)miniView.findViewById(AppResources.IdRes.info_label15);
                            viewHolder.cellP = (FontFitTextView)miniView.findViewById(AppResources.IdRes.info_label16);
                            viewHolder.cellQ = (FontFitTextView)miniView.findViewById(AppResources.IdRes.info_label17);
                            viewHolder.cellR = (FontFitTextView)miniView.findViewById(AppResources.IdRes.info_label18);
                            viewHolder.cellS = (FontFitTextView)miniView.findViewById(AppResources.IdRes.info_label19);
                            viewHolder.cellT = (FontFitTextView)miniView.findViewById(AppResources.IdRes.info_label20);
                            // As in the ETF and Future mini path, only the first bid and ask
                            // section rows are bound.
                            viewHolder.sectionRow1 = (LinearLayout)miniView.findViewById(AppResources.IdRes.deal_tip_bid);
                            viewHolder.sectionRow2 = (LinearLayout)miniView.findViewById(AppResources.IdRes.deal_tip_ask);

                            miniView.setTag(viewHolder);
                            // clearMiniCells runs after tagging and before showStock, the same
                            // order the live best5 path uses with clearBest5Cells.
                            clearMiniCells();
                            showStock(stockCode);
                            notifyRunData();

                            // setOnClickListener replaces any listener the view already had, so
                            // rebuilding the mini page does not stack listeners on the reused
                            // cells.
                            viewHolder.cellB.setOnClickListener(bsdClickListener);
                            viewHolder.cellC.setOnClickListener(ohlClickListener);
                            viewHolder.cellM.setOnClickListener(thirdItemClick);
                            viewHolder.cellN.setOnClickListener(best5ClickListener);
                            // The second group maps cellH, cellI, cellQ and cellR to slots 0 to 3
                            // of secondGroupMessages.
                            viewHolder.cellH.setOnClickListener(bsdIndexClickListener);
                            viewHolder.cellI.setOnClickListener(ohlIndexClickListener);
                            viewHolder.cellQ.setOnClickListener(seventhLabelListener);
                            viewHolder.cellR.setOnClickListener(eighthLabelListener);

                            // No trend styling is applied to the mini layout on this path.
                            return miniView;
                        }
                        // This is the placeholder path. The same twenty best5 cells and ten arrows
                        // are bound, but neither showStock nor notifyRunData is called here, and
                        // the section rows are not bound.
                        viewHolder.cellA = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label01);
                        viewHolder.cellB = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label02);
                        viewHolder.cellC = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label03);
                        viewHolder.cellD = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label04);
                        viewHolder.cellE = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label05);
                        viewHolder.cellF = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label06);
                        viewHolder.cellG = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label07);
                        viewHolder.cellH = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label08);
                        viewHolder.cellI = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label09);
                        viewHolder.cellJ = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label10);
                        viewHolder.cellK = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label11);
                        viewHolder.cellL = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label12);
                        viewHolder.cellM = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label13);
                        viewHolder.cellN = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label14);
                        viewHolder.cellO = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label15);
                        viewHolder.cellP = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label16);
                        viewHolder.cellQ = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label17);
                        viewHolder.cellR = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label18);
                        viewHolder.cellS = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label19);
                        viewHolder.cellT = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label20);

                        // without quote data every cell shows a blue placeholder
                        TextView[] cell = new TextView[]{viewHolder.cellA, viewHolder.cellB, viewHolder.cellC, viewHolder.cellD, viewHolder.cellE, viewHolder.cellF, viewHolder.cellG, viewHolder.cellH, viewHolder.cellI, viewHolder.cellJ, viewHolder.cellK,
                                viewHolder.cellL, viewHolder.cellM, viewHolder.cellN, viewHolder.cellO, viewHolder.cellP, viewHolder.cellQ, viewHolder.cellR, viewHolder.cellS, viewHolder.cellT};
                        // The loop covers the twenty cells A to T in order. setText and
                        // setTextColor come after applyColorAndBackground, so within this loop the
                        // blue "----" overrides any text and colour that call set for the value 0.
                        for (i = 0; i < cell.length; i++) {
                            applyColorAndBackground(0f, cell[i]);
                            cell[i].setText("----");
                            cell[i].setTextColor(Color.BLUE);
                        }

                        // titleU, titleV and the ten arrows are bound after the placeholder loop,
                        // which only wrote cells A to T.
                        viewHolder.titleU = (TextView)best5View.findViewById(AppResources.IdRes.info_bid3);
                        viewHolder.titleV = (TextView)best5View.findViewById(AppResources.IdRes.info_ask3);
                        viewHolder.bidArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol01);
                        viewHolder.askArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol02);
                        viewHolder.volumeArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol03);
                        viewHolder.priceArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol04);
                        viewHolder.changeArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol05);
                        viewHolder.rateArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol11);
                        viewHolder.highArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol12);
                        viewHolder.lowArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol13);
                        viewHolder.openArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol14);
                        viewHolder.closeArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol15);

                        // Here the holder is tagged only after clearBest5Cells has run.
                        clearBest5Cells();
                        best5View.setTag(viewHolder);
                        // The placeholder gets the same trend styling block as the live best5
                        // path, although no data call ran for it.
                        if (Quadetec.isTrendProduct()) {
                            styleView(viewHolder.cellA, true, true);
                            styleView(viewHolder.cellB, true, true);
                            styleView(viewHolder.cellC, true, true);
                            styleView(viewHolder.cellD, true, true);
                            styleView(viewHolder.cellE, true, true);
                            styleView(viewHolder.cellF, true, true);
                            styleView(viewHolder.cellG, true, true);
                            styleView(viewHolder.cellH, true, true);
                            styleView(viewHolder.cellI, true, true);
                            styleView(viewHolder.cellJ, true, true);
                            styleView(viewHolder.cellK, true, true);
                            styleView(viewHolder.cellL, true, true);
                            styleView(viewHolder.cellM, true, true);
                            styleView(viewHolder.cellN, true, true);
                            styleView(viewHolder.cellO, true, true);
                            styleView(viewHolder.cellP, true, true);
                            styleView(viewHolder.cellQ, true, true);
                            styleView(viewHolder.cellR, true, true);
                            styleView(viewHolder.cellS, true, true);
                            styleView(viewHolder.cellT, true, true);

                            // Container lookups repeat the live path's; best5View is the same
                            // reused view.
                            LinearLayout linearLayout_best5_main = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_main);
                            LinearLayout linearLayout_best5_left = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_left);
                            LinearLayout linearLayout_best5_mid = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_mid);
                            LinearLayout linearLayout_best5_right = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_right);
                            LinearLayout layout0 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_0);
                            LinearLayout layout1 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_1);
                            LinearLayout layout2 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_2);
                            LinearLayout layout3 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_3);
                            LinearLayout layout4 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_4);
                            LinearLayout layout5 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_5);
                            LinearLayout layout6 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_6);

                            LinearLayout layoutSymbol01 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol01);
                            LinearLayout layoutSymbol02 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol02);
                            LinearLayout layoutSymbol03 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol03);
                            LinearLayout layoutSymbol04 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol04);
                            LinearLayout layoutSymbol05 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol05);
                            LinearLayout layoutSymbol11 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol11);
                            LinearLayout layoutSymbol12 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol12);
                            LinearLayout layoutSymbol13 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol13);
                            LinearLayout layoutSymbol14 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol14);
                            LinearLayout layoutSymbol15 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol15);

                            TextView best5_bid3_1_TextView = (TextView)best5View.findViewById(AppResources.IdRes.info_bid3_1);
                            TextView best5_bid3_TextView = (TextView)best5View.findViewById(AppResources.IdRes.info_bid3);
                            TextView best5_ask3_1_TextView = (TextView)best5View.findViewById(AppResources.IdRes.info_ask3_1);
                            TextView best5_ask3_TextView = (TextView)best5View.findViewById(AppResources.IdRes.info_ask3);

                            // Same light_blue columns and gray containers as the live path.
                            linearLayout_best5_left.setBackgroundColor(getResources().getColor(AppResources.ColorRes.light_blue));
                            linearLayout_best5_right.setBackgroundColor(getResources().getColor(AppResources.ColorRes.light_blue));

                            linearLayout_best5_main.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            linearLayout_best5_mid.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            layout0.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            layout1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            layout2.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            layout3.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            layout4.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            layout5.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            layout6.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            layoutSymbol01.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            layoutSymbol02.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            layoutSymbol03.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            layoutSymbol04.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            layoutSymbol05.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            layoutSymbol11.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            layoutSymbol12.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            layoutSymbol13.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            layoutSymbol14.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            layoutSymbol15.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));

                            //字的顏色
                            best5_bid3_1_TextView.setTextColor(Color.BLACK);
                            // The bid3 and ask3 views are turned black here too.
                            best5_bid3_TextView.setTextColor(Color.BLACK);
                            best5_ask3_1_TextView.setTextColor(Color.BLACK);
                            best5_ask3_TextView.setTextColor(Color.BLACK);
                        }
                        // This return is reached only when the guard above fails, and no showStock
                        // or notifyRunData call has run for stockCode in this build.
                        return best5View;
                    case Sector:
                        // Identical to the ETF and Future Sector branch; both share the single
                        // adapter field.
                        viewHolder.stockList = (ListView)sectorView.findViewById(AppResources.IdRes.mlistview);
                        sectorView.setTag(viewHolder);
                        showStock(stockCode);
                        if (adapter == null) {
                            adapter = new SectorAdapter();
                            viewHolder.stockList.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        notifyRunData();
                        if (Quadetec.isTrendProduct()) {
                            LinearLayout linearLayout1;
                            linearLayout1 = (LinearLayout) sectorView.findViewById(AppResources.IdRes.layout_info_best5_TableLayout01);
                            // Trend styling only recolours the table container; the list rows are
                            // left to the adapter.
                            linearLayout1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                        }
                        return sectorView;
                    case INFO_FUTURE:
                        // Same nine-cell futures binding as the ETF and Future switch, reached
                        // here by a Stock build asking for INFO_FUTURE.
                        viewHolder.cellA = (FontFitTextView)futureView.findViewById(AppResources.IdRes.info_label01);
                        viewHolder.cellB = (FontFitTextView)futureView.findViewById(AppResources.IdRes.info_label02);
                        viewHolder.cellC = (FontFitTextView)futureView.findViewById(AppResources.IdRes.info_label03);
                        viewHolder.cellD = (FontFitTextView)futureView.findViewById(AppResources.IdRes.info_label04);
                        viewHolder.cellE = (FontFitTextView)futureView.findViewById(AppResources.IdRes.info_label05);
                        viewHolder.cellF = (FontFitTextView)futureView.findViewById(AppResources.IdRes.info_label06);
                        viewHolder.cellG = (FontFitTextView)futureView.findViewById(AppResources.IdRes.info_label07);
                        viewHolder.cellH = (FontFitTextView)futureView.findViewById(AppResources.IdRes.info_label08);
                        viewHolder.cellI = (FontFitTextView)futureView.findViewById(AppResources.IdRes.info_label09);
                        futureView.setTag(viewHolder);
                        showStock(stockCode);
                        notifyRunData();
                        return futureView;
                    case INFO_WARRANT:
                        // A Stock build asking for INFO_WARRANT gets lowRow with nine cells, not
                        // dealRow, which only the Warrant market type returns.
                        viewHolder.cellA = (FontFitTextView)lowRow.findViewById(AppResources.IdRes.info_label01);
                        viewHolder.cellB = (FontFitTextView)lowRow.findViewById(AppResources.IdRes.info_label02);
                        viewHolder.cellC = (FontFitTextView)lowRow.findViewById(AppResources.IdRes.info_label03);
                        viewHolder.cellD = (FontFitTextView)lowRow.findViewById(AppResources.IdRes.info_label04);
                        viewHolder.cellE = (FontFitTextView)lowRow.findViewById(AppResources.IdRes.info_label05);
                        viewHolder.cellF = (FontFitTextView)lowRow.findViewById(AppResources.IdRes.info_label06);
                        viewHolder.cellG = (FontFitTextView)lowRow.findViewById(AppResources.IdRes.info_label07);
                        viewHolder.cellH = (FontFitTextView)lowRow.findViewById(AppResources.IdRes.info_label08);
                        viewHolder.cellI = (FontFitTextView)lowRow.findViewById(AppResources.IdRes.info_label09);
                        lowRow.setTag(viewHolder);
                        showStock(stockCode);
                        notifyRunData();
                        return lowRow;
                    // This break ends only the inner switch, so execution continues into the Index
                    // and MarketIndex case.
                    default:
                        break;
                }
                // other pages fall through to the index layouts
            case Index:
            // Reached directly for Index and MarketIndex, and by fall-through for ETF, Future and
            // Stock pages no earlier case handled; a Stock build asking for W52_INDEX, for
            // example, is served here.
            case MarketIndex:
                switch (displayMode) {
                    case BSD_INDEX:
                        // Outside Taiwan, six cells plus text5View and text6View are bound and
                        // notifyRunData is not called. The Taiwan branch binds nine cells and no
                        // text views.
                        if (!Quadetec.isTaiwanMarket()) {
                            viewHolder.cellA = (FontFitTextView)bsdIndexView.findViewById(AppResources.IdRes.info_label01);
                            viewHolder.cellB = (FontFitTextView)bsdIndexView.findViewById(AppResources.IdRes.info_label02);
                            viewHolder.cellC = (FontFitTextView)bsdIndexView.findViewById(AppResources.IdRes.info_label03);
                            viewHolder.cellD = (FontFitTextView)bsdIndexView.findViewById(AppResources.IdRes.info_label04);
                            viewHolder.cellE = (FontFitTextView)bsdIndexView.findViewById(AppResources.IdRes.info_label05);
                            viewHolder.cellF = (FontFitTextView)bsdIndexView.findViewById(AppResources.IdRes.info_label06);
                            // text5View and text6View are bound only on this path and read only by
                            // the non-Taiwan trend styling below.
                            viewHolder.text5View = (TextView)bsdIndexView.findViewById(AppResources.IdRes.text5);
                            viewHolder.text6View = (TextView)bsdIndexView.findViewById(AppResources.IdRes.text6);
                            bsdIndexView.setTag(viewHolder);
                            showStock(stockCode);
                        } else {
                            viewHolder.cellA = (FontFitTextView)bsdIndexView.findViewById(AppResources.IdRes.info_label01);
                            viewHolder.cellB = (FontFitTextView)bsdIndexView.findViewById(AppResources.IdRes.info_label02);
                            viewHolder.cellC = (FontFitTextView)bsdIndexView.findViewById(AppResources.IdRes.info_label03);
                            viewHolder.cellD = (FontFitTextView)bsdIndexView.findViewById(AppResources.IdRes.info_label04);
                            viewHolder.cellE = (FontFitTextView)bsdIndexView.findViewById(AppResources.IdRes.info_label05);
                            viewHolder.cellF = (FontFitTextView)bsdIndexView.findViewById(AppResources.IdRes.info_label06);
                            viewHolder.cellG = (FontFitTextView)bsdIndexView.findViewById(AppResources.IdRes.info_label07);
                            viewHolder.cellH = (FontFitTextView)bsdIndexView.findViewById(AppResources.IdRes.info_label08);
                            viewHolder.cellI = (FontFitTextView)bsdIndexView.findViewById(AppResources.IdRes.info_label09);
                            bsdIndexView.setTag(viewHolder);
                            showStock(stockCode);
                            // Only the Taiwan path calls notifyRunData; the non-Taiwan path above
                            // does not.
                            notifyRunData();
                        }
                        // A, B, E and F share one style for both markets. C and D are styled per
                        // market below.
                        if (Quadetec.isTrendProduct()) {
                            styleView(viewHolder.cellA, true, true);
                            styleView(viewHolder.cellB, true, true);
                            styleView(viewHolder.cellE, true, true);
                            styleView(viewHolder.cellF, true, true);
                            // All six base cells are padded before the market split, since every
                            // BSD index build binds at least cellA to cellF.
                            viewHolder.cellA.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellB.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellC.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellD.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellE.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellF.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            // This check must agree with the binding check: cellG to cellI are
                            // styled and padded here, and the non-Taiwan binding leaves them null.
                            if (Quadetec.isTaiwanMarket()) {
                                styleView(viewHolder.cellC, true, true);
                                styleView(viewHolder.cellD, true, true);
                                styleView(viewHolder.cellG, true, true);
                                styleView(viewHolder.cellH, true, true);
                                styleView(viewHolder.cellI, true, true);
                                viewHolder.cellG.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                        (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                                viewHolder.cellH.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                        (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                                viewHolder.cellI.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                        (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                                // The Taiwan index BSD layout styles its nine quantity, average
                                // and breadth views and recolours the table background.
                                TextView buyQty = (TextView) bsdIndexView.findViewById(AppResources.IdRes.info_buy_qty);
                                TextView sellQty = (TextView) bsdIndexView.findViewById(AppResources.IdRes.info_sell_qty);
                                TextView dealQty = (TextView) bsdIndexView.findViewById(AppResources.IdRes.info_deal_qty);
                                TextView buyAvg = (TextView) bsdIndexView.findViewById(AppResources.IdRes.info_buy_avg);
                                TextView sellAvg = (TextView) bsdIndexView.findViewById(AppResources.IdRes.info_sell_avg);
                                TextView dealAvg = (TextView) bsdIndexView.findViewById(AppResources.IdRes.info_deal_avg);
                                TextView increase = (TextView) bsdIndexView.findViewById(AppResources.IdRes.info_increase);
                                TextView decrease = (TextView) bsdIndexView.findViewById(AppResources.IdRes.info_decrease);
                                TextView even = (TextView) bsdIndexView.findViewById(AppResources.IdRes.info_even);
                                // All nine quantity, average and breadth views take true for both
                                // flags.
                                styleView(buyQty, true, true);
                                styleView(sellQty, true, true);
                                styleView(dealQty, true, true);
                                styleView(buyAvg, true, true);
                                styleView(sellAvg, true, true);
                                styleView(dealAvg, true, true);
                                styleView(increase, true, true);
                                styleView(decrease, true, true);
                                styleView(even, true, true);
                                TableLayout table1;
                                // The Taiwan index BSD table is cast to TableLayout, like the
                                // Taiwan stock tables.
                                table1 = (TableLayout) bsdIndexView.findViewById(AppResources.IdRes.layout_info_best5_TableLayout01);
                                table1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            } else {
                                // Outside Taiwan, C and D take false as the last styleView
                                // argument. cellE, cellF and the two text views are hidden below.
                                styleView(viewHolder.cellC, true, false);
                                styleView(viewHolder.cellD, true, false);
                                // bidName, askName, change and increase are the header views of
                                // the non-Taiwan index BSD layout.
                                TextView bidName = (TextView) bsdIndexView.findViewById(AppResources.IdRes.info_bid_name);
                                TextView askName = (TextView) bsdIndexView.findViewById(AppResources.IdRes.info_ask_name);
                                TextView change = (TextView) bsdIndexView.findViewById(AppResources.IdRes.info_change);
                                TextView increase = (TextView) bsdIndexView.findViewById(AppResources.IdRes.info_increase);
                                // The text5 and text6 ids are looked up into locals and styled
                                // here, then the same views are hidden below through text5View and
                                // text6View.
                                TextView text5 = (TextView) bsdIndexView.findViewById(AppResources.IdRes.text5);
                                TextView text6 = (TextView) bsdIndexView.findViewById(AppResources.IdRes.text6);
                                styleView(bidName, true, true);
                                styleView(askName, true, true);
                                styleView(change, true, true);
                                styleView(increase, true, true);
                                styleView(text5, true, true);
                                styleView(text6, true, true);
                                viewHolder.cellE.setVisibility(View.INVISIBLE);
                                viewHolder.cellF.setVisibility(View.INVISIBLE);
                                // text5View and text6View are bound only by the non-Taiwan branch
                                // above. That branch is the only one that reaches this point, so
                                // both isTaiwanMarket checks must agree within one call.
                                viewHolder.text5View.setVisibility(View.INVISIBLE);
                                viewHolder.text6View.setVisibility(View.INVISIBLE);
                                // The non-Taiwan index table is reached as a LinearLayout.
                                LinearLayout linearLayout1;
                                linearLayout1 = (LinearLayout) bsdIndexView.findViewById(AppResources.IdRes.layout_info_best5_TableLayout01);
                                linearLayout1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            }
                        }
                        // When isTrendProduct is false nothing is hidden or styled, and
                        // bsdIndexView is returned after the binding and data calls.
                        return bsdIndexView;
                    case OHL_INDEX:
                        // Outside Taiwan the title is info_ask_name, and cellE, cellF, info_change
                        // and info_total are hidden. notifyRunData is not called.
                        if (!Quadetec.isTaiwanMarket()) {
                            viewHolder.cellA = (FontFitTextView)ohlIndexView.findViewById(AppResources.IdRes.info_label01);
                            viewHolder.cellB = (FontFitTextView)ohlIndexView.findViewById(AppResources.IdRes.info_label02);
                            viewHolder.cellC = (FontFitTextView)ohlIndexView.findViewById(AppResources.IdRes.info_label03);
                            viewHolder.cellD = (FontFitTextView)ohlIndexView.findViewById(AppResources.IdRes.info_label04);
                            viewHolder.cellE = (FontFitTextView)ohlIndexView.findViewById(AppResources.IdRes.info_label05);
                            viewHolder.cellF = (FontFitTextView)ohlIndexView.findViewById(AppResources.IdRes.info_label06);
                            // As on the stock OHL page, the non-Taiwan title is info_ask_name.
                            viewHolder.titleY = (TextView)ohlIndexView.findViewById(AppResources.IdRes.info_ask_name);
                            viewHolder.cellE.setVisibility(View.INVISIBLE);
                            viewHolder.cellF.setVisibility(View.INVISIBLE);
                            TextView tmp = (TextView)ohlIndexView.findViewById(AppResources.IdRes.info_change);
                            TextView tmp1 = (TextView)ohlIndexView.findViewById(AppResources.IdRes.info_total);
                            tmp.setVisibility(View.INVISIBLE);
                            tmp1.setVisibility(View.INVISIBLE);
                            // The hiding above happens before the tag and showStock, and whether
                            // or not the trend product is on.
                            ohlIndexView.setTag(viewHolder);
                            showStock(stockCode);
                            setDealOrCloseTextView(viewHolder.titleY);
                        } else {
                            viewHolder.cellA = (FontFitTextView)ohlIndexView.findViewById(AppResources.IdRes.info_label01);
                            viewHolder.cellB = (FontFitTextView)ohlIndexView.findViewById(AppResources.IdRes.info_label02);
                            viewHolder.cellC = (FontFitTextView)ohlIndexView.findViewById(AppResources.IdRes.info_label03);
                            viewHolder.cellD = (FontFitTextView)ohlIndexView.findViewById(AppResources.IdRes.info_label04);
                            viewHolder.cellE = (FontFitTextView)ohlIndexView.findViewById(AppResources.IdRes.info_label05);
                            viewHolder.cellF = (FontFitTextView)ohlIndexView.findViewById(AppResources.IdRes.info_label06);
                            viewHolder.cellG = (FontFitTextView)ohlIndexView.findViewById(AppResources.IdRes.info_label07);
                            viewHolder.cellH = (FontFitTextView)ohlIndexView.findViewById(AppResources.IdRes.info_label08);
                            viewHolder.cellI = (FontFitTextView)ohlIndexView.findViewById(AppResources.IdRes.info_label09);
                            // In Taiwan the title is infoMsg_deal_close, as on the stock OHL page.
                            viewHolder.titleY = (TextView)ohlIndexView.findViewById(AppResources.IdRes.infoMsg_deal_close);
                            ohlIndexView.setTag(viewHolder);
                            showStock(stockCode);
                            notifyRunData();
                            setDealOrCloseTextView(viewHolder.titleY);
                        }
                        if (Quadetec.isTrendProduct()) {
                            viewHolder.cellA.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellB.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellC.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellD.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellE.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellF.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);

                            // Same header views as the stock OHL page: high, low, change and
                            // total.
                            TextView text1, text2, text3, text4;
                            text1 = (TextView) ohlIndexView.findViewById(AppResources.IdRes.info_high);
                            text2 = (TextView) ohlIndexView.findViewById(AppResources.IdRes.info_low);
                            text3 = (TextView) ohlIndexView.findViewById(AppResources.IdRes.info_change);
                            text4 = (TextView) ohlIndexView.findViewById(AppResources.IdRes.info_total);
                            styleView(text1, true, true);
                            styleView(text2, true, true);
                            styleView(text3, true, true);
                            styleView(text4, true, true);
                            // Again this must agree with the binding check, since cellG to cellI
                            // are padded below.
                            if (Quadetec.isTaiwanMarket()) {
                                styleView(viewHolder.cellA, true, true);
                                styleView(viewHolder.cellB, true, true);
                                styleView(viewHolder.cellC, true, true);
                                styleView(viewHolder.cellD, true, true);
                                styleView(viewHolder.cellE, true, false);
                                styleView(viewHolder.cellF, true, true);
                                styleView(viewHolder.cellG, true, true);
                                styleView(viewHolder.cellH, true, false);
                                styleView(viewHolder.cellI, true, true);
                                viewHolder.cellG.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                        (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                                viewHolder.cellH.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                        (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                                viewHolder.cellI.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                        (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                                // The Taiwan OHL index layout reuses text1 to text5 for the open,
                                // deal/close, increase, last and compare views.
                                text1 = (TextView) ohlIndexView.findViewById(AppResources.IdRes.info_open);
                                text2 = (TextView) ohlIndexView.findViewById(AppResources.IdRes.infoMsg_deal_close);
                                text3 = (TextView) ohlIndexView.findViewById(AppResources.IdRes.info_increase);
                                text4 = (TextView) ohlIndexView.findViewById(AppResources.IdRes.info_last);
                                TextView text5 = (TextView) ohlIndexView.findViewById(AppResources.IdRes.info_compare);
                                // All five take true for both flags, so no view here gets the
                                // false flag that info_outer and info_inner get on the stock OHL
                                // page.
                                styleView(text1, true, true);
                                styleView(text2, true, true);
                                styleView(text3, true, true);
                                styleView(text4, true, true);
                                styleView(text5, true, true);
                                // Cast to TableLayout like the other Taiwan tables.
                                TableLayout table1;
                                table1 = (TableLayout) ohlIndexView.findViewById(AppResources.IdRes.layout_info_best5_TableLayout01);
                                table1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            } else {
                                // Outside Taiwan cellE and cellF take false as the last flag;
                                // binding already made them INVISIBLE.
                                styleView(viewHolder.cellA, true, true);
                                styleView(viewHolder.cellB, true, true);
                                styleView(viewHolder.cellC, true, true);
                                styleView(viewHolder.cellD, true, true);
                                styleView(viewHolder.cellE, true, false);
                                styleView(viewHolder.cellF, true, false);
                                text1 = (TextView) ohlIndexView.findViewById(AppResources.IdRes.info_bid_name);
                                text2 = (TextView) ohlIndexView.findViewById(AppResources.IdRes.info_ask_name);
                                styleView(text1, true, true);
                                styleView(text2, true, true);
                                LinearLayout linearLayout1;
                                linearLayout1 = (LinearLayout) ohlIndexView.findViewById(AppResources.IdRes.layout_info_best5_TableLayout01);
                                // The non-Taiwan index OHL table is reached as a LinearLayout.
                                linearLayout1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            }
                        }
                        return ohlIndexView;
                    case W52_INDEX:
                        // As with the stock 52-week row, outside Taiwan the labels are taken out
                        // of order (01, 04, 02, 05), leaving label03 unbound.
                        if (!Quadetec.isTaiwanMarket()) {
                            viewHolder.cellA = (FontFitTextView)w52IndexView.findViewById(AppResources.IdRes.info_label01);
                            viewHolder.cellB = (FontFitTextView)w52IndexView.findViewById(AppResources.IdRes.info_label04);
                            viewHolder.cellC = (FontFitTextView)w52IndexView.findViewById(AppResources.IdRes.info_label02);
                            viewHolder.cellD = (FontFitTextView)w52IndexView.findViewById(AppResources.IdRes.info_label05);
                            // Like the Taiwan branch below, this path calls notifyRunData, and
                            // neither applies trend styling.
                            w52IndexView.setTag(viewHolder);
                            showStock(stockCode);
                            notifyRunData();
                            return w52IndexView;
                        }
                        // The Taiwan index 52-week layout binds only three cells, label01 to
                        // label03.
                        viewHolder.cellA = (FontFitTextView)w52IndexView.findViewById(AppResources.IdRes.info_label01);
                        viewHolder.cellB = (FontFitTextView)w52IndexView.findViewById(AppResources.IdRes.info_label02);
                        viewHolder.cellC = (FontFitTextView)w52IndexView.findViewById(AppResources.IdRes.info_label03);
                        // cellD to cellF stay null on the Taiwan index 52-week page.
                        w52IndexView.setTag(viewHolder);
                        showStock(stockCode);
                        notifyRunData();
                        return w52IndexView;
                    default:
                        break;
                }
                // Index pages that match no inner case leave the outer switch here and are picked
                // by ordinal below.
                break;
            // Warrant returns earlier, so only market types without a case here reach the ordinal
            // switch directly.
            default:
                break;
        }
        // pages not matched above are picked by their position in PageType
        switch (displayMode.ordinal()) {
            // The ordinals follow the declaration order of PageType. Reordering or inserting
            // constants there changes which layout cases 0, 1 and 7 return.
            case 7:
                // Binds the same three cells of w52IndexView as the Taiwan W52_INDEX branch, but
                // does not call notifyRunData.
                viewHolder.cellA = (FontFitTextView)w52IndexView.findViewById(AppResources.IdRes.info_label01);
                viewHolder.cellB = (FontFitTextView)w52IndexView.findViewById(AppResources.IdRes.info_label02);
                viewHolder.cellC = (FontFitTextView)w52IndexView.findViewById(AppResources.IdRes.info_label03);
                // No trend styling and no notifyRunData here, only the binding, tag and showStock.
                w52IndexView.setTag(viewHolder);
                showStock(stockCode);
                return w52IndexView;
            // Uses the same binding and trend styling as the Taiwan BSD_STOCK branch, but does not
            // call notifyRunData.
            case 0:
                // Nine cells are bound regardless of market, so cellG to cellI are set whichever
                // branch the trend block takes.
                viewHolder.cellA = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label01);
                viewHolder.cellB = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label02);
                viewHolder.cellC = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label03);
                viewHolder.cellD = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label04);
                viewHolder.cellE = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label05);
                viewHolder.cellF = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label06);
                viewHolder.cellG = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label07);
                viewHolder.cellH = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label08);
                viewHolder.cellI = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label09);
                bsdStockView.setTag(viewHolder);
                showStock(stockCode);
                if (Quadetec.isTrendProduct()) {
                    viewHolder.cellA.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                            (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                    viewHolder.cellB.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                            (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                    viewHolder.cellC.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                            (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                    viewHolder.cellD.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                            (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                    viewHolder.cellE.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                            (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                    viewHolder.cellF.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                            (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);

                    TextView text1, text2, text3, text4;
                    text1 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_bid_name);
                    text2 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_ask_name);
                    text3 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_change);
                    text4 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_increase);
                    styleView(text1, true, true);
                    styleView(text2, true, true);
                    styleView(text3, true, true);
                    styleView(text4, true, true);

                    // Both market branches of this styling find nine bound cells, unlike the Stock
                    // BSD page whose non-Taiwan binding has only six.
                    if (Quadetec.isTaiwanMarket()) {
                        styleView(viewHolder.cellA, true, true);
                        styleView(viewHolder.cellB, true, true);
                        styleView(viewHolder.cellC, true, true);
                        styleView(viewHolder.cellD, true, true);
                        styleView(viewHolder.cellE, true, false);
                        styleView(viewHolder.cellF, true, true);
                        styleView(viewHolder.cellG, true, true);
                        styleView(viewHolder.cellH, true, false);
                        styleView(viewHolder.cellI, true, true);

                        viewHolder.cellG.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                        viewHolder.cellH.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                        viewHolder.cellI.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);

                        TableLayout table1;
                        table1 = (TableLayout) bsdStockView.findViewById(AppResources.IdRes.layout_info_best5_TableLayout01);
                        table1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));

                        text1 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_sell);
                        text2 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_amount);
                        text3 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_total);
                        text4 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_last_amount);
                        TextView text5 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_compare);
                        styleView(text1, true, true);
                        styleView(text2, true, true);
                        styleView(text3, true, true);
                        styleView(text4, true, true);
                        styleView(text5, true, true);
                    } else {
                        styleView(viewHolder.cellA, true, true);
                        styleView(viewHolder.cellB, true, true);
                        styleView(viewHolder.cellC, true, false);
                        styleView(viewHolder.cellD, true, false);
                        styleView(viewHolder.cellE, true, true);
                        styleView(viewHolder.cellF, true, true);

                        LinearLayout linearLayout1;
                        linearLayout1 = (LinearLayout) bsdStockView.findViewById(AppResources.IdRes.layout_info_best5_TableLayout01);
                        linearLayout1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));

                        text1 = (TextView) bsdStockView.findViewById(AppResources.IdRes.text5);
                        text2 = (TextView) bsdStockView.findViewById(AppResources.IdRes.text6);
                        viewHolder.cellE.setVisibility(View.INVISIBLE);
                        viewHolder.cellF.setVisibility(View.INVISIBLE);
                        text1.setVisibility(View.INVISIBLE);
                        text2.setVisibility(View.INVISIBLE);
                        styleView(text1, true, true);
                        styleView(text2, true, true);
                    }
                }
                // When isTrendProduct is false, only the binding, tag and showStock have run.
                return bsdStockView;
            // Uses the same binding and trend styling as the Taiwan OHL_STOCK branch, but does not
            // call notifyRunData.
            case 1:
                // Nine cells and titleY from infoMsg_deal_close are bound whatever the market.
                viewHolder.cellA = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label01);
                viewHolder.cellB = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label02);
                viewHolder.cellC = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label03);
                viewHolder.cellD = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label04);
                viewHolder.cellE = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label05);
                viewHolder.cellF = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label06);
                viewHolder.cellG = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label07);
                viewHolder.cellH = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label08);
                viewHolder.cellI = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label09);
                viewHolder.titleY = (TextView)ohlStockView.findViewById(AppResources.IdRes.infoMsg_deal_close);
                ohlStockView.setTag(viewHolder);
                showStock(stockCode);
                // setDealOrCloseTextView runs right after showStock, with no notifyRunData call
                // between them.
                setDealOrCloseTextView(viewHolder.titleY);
                if (Quadetec.isTrendProduct()) {
                    viewHolder.cellA.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                            (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                    viewHolder.cellB.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                            (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                    viewHolder.cellC.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                            (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                    viewHolder.cellD.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                            (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                    viewHolder.cellE.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                            (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                    viewHolder.cellF.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                            (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);

                    TextView text1, text2, text3, text4;
                    text1 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_high);
                    text2 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_low);
                    text3 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_change);
                    text4 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_total);
                    styleView(text1, true, true);
                    styleView(text2, true, true);
                    styleView(text3, true, true);
                    styleView(text4, true, true);

                    if (Quadetec.isTaiwanMarket()) {
                        styleView(viewHolder.cellA, true, true);
                        styleView(viewHolder.cellB, true, true);
                        styleView(viewHolder.cellC, true, true);
                        styleView(viewHolder.cellD, true, true);
                        styleView(viewHolder.cellE, true, false);
                        styleView(viewHolder.cellF, true, true);
                        styleView(viewHolder.cellG, true, true);
                        styleView(viewHolder.cellH, true, false);
                        styleView(viewHolder.cellI, true, true);

                        viewHolder.cellG.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                        viewHolder.cellH.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                        viewHolder.cellI.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);

                        TableLayout table1;
                        table1 = (TableLayout) ohlStockView.findViewById(AppResources.IdRes.layout_info_best5_TableLayout01);
                        table1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));

                        text1 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_open);
                        text2 = (TextView) ohlStockView.findViewById(AppResources.IdRes.infoMsg_deal_close);
                        text3 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_outer);
                        text4 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_inner);
                        TextView text5 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_compare);
                        styleView(text1, true, true);
                        styleView(text2, true, true);
                        styleView(text3, true, false);
                        styleView(text4, true, false);
                        styleView(text5, true, true);
                        text3.setTextColor(getResources().getColor(AppResources.ColorRes.outer_buy_color));
                        text4.setTextColor(getResources().getColor(AppResources.ColorRes.inner_sell_color));
                    } else {
                        // Outside Taiwan cellE and cellF take false as the last flag but, unlike
                        // the ETF and Future OHL branch, are not hidden here.
                        styleView(viewHolder.cellA, true, true);
                        styleView(viewHolder.cellB, true, true);
                        styleView(viewHolder.cellC, true, true);
                        styleView(viewHolder.cellD, true, true);
                        styleView(viewHolder.cellE, true, false);
                        styleView(viewHolder.cellF, true, false);

                        LinearLayout linearLayout1;
                        linearLayout1 = (LinearLayout) ohlStockView.findViewById(AppResources.IdRes.layout_info_best5_TableLayout01);
                        linearLayout1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));

                        text1 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_bid_name);
                        text2 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_ask_name);
                        styleView(text1, true, true);
                        styleView(text2, true, true);
                    }
                }
                // The OHL page returned by ordinal is the same reused ohlStockView as the named
                // OHL_STOCK cases.
                return ohlStockView;
            // Any other ordinal yields null, so callers must handle a null view.
            default:
                return null;
        }
    }
}
