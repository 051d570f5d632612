/*
 * Binds a list of stock symbols to square cells, each showing the stock's name and two count
 * badges whose numbers and colours come from stockFlags, a map from symbol to a map keyed by the
 * current long/short mode flag. The owning Q98_ActionPlanActivity supplies that map, the mode and
 * the screen metrics. setItems, setStockFlags, setRemoveMode and setSelected change the adapter's
 * state and then call notifyDataSetChanged, so getView rebinds the visible rows through bindRow.
 * The shared holder field carries one row's views from getView into bindRow, and cellSize carries
 * the measured badge size from a layout listener into every later getView. An empty list still
 * yields six blank placeholder cells.
 */
package com.quadetec.android.quadetec.ui.watchlist;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.portfolio.PositionManager;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ActionPlanAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    /**
     * Views of the row currently being bound; getView reassigns it on every call and bindRow
     * writes only through it, so getView must set it before calling bindRow.
     */
    RowViews holder;
    public List<String> items;
    /**
     * Picks which entry of a symbol's inner flag map is shown (key true or false) and whether
     * hasStockHolding passes 0 or 1 to PositionManager; copied from the activity in the
     * constructor and again in setItems.
     */
    boolean longMode = true;
    /**
     * bindRow tests learnerStyle before pressStyle, so when both are true the learner colours win;
     * with both false the btn_ drawables are used.
     */
    boolean pressStyle = true;
    boolean learnerStyle = false;
    boolean removeMode = false;
    /**
     * Symbol to (mode flag to counts); a symbol with no entry, or with no entry for the current
     * mode, is drawn with zero counts.
     */
    HashMap<String, HashMap<Boolean, Q98_ActionPlanActivity.ActionPlanFlags>> stockFlags;
    /**
     * Number of blank cells getCount reports while items is empty but not null.
     */
    private int defaultCount = 6;
    Context context;
    Q98_ActionPlanActivity activity;
    /**
     * Remove marks indexed like items; null until setSelected is first called, and set back to
     * null whenever a row is bound outside remove mode.
     */
    public boolean [] selected;

    /**
     * Last measured width in pixels of a row's count layout, shared by all rows; while it is 0
     * getView leaves the badges at their inflated size.
     */
    int cellSize = 0;
    private LayoutInflater inflater;

    /**
     * Copies the activity's current flag map and mode; items stays null, so getCount returns 0
     * until setItems is called.
     */
    public ActionPlanAdapter(final Context context, Q98_ActionPlanActivity activity) {

        inflater = LayoutInflater.from(context);
        this.context = context;
        this.activity = activity;
        stockFlags = activity.getStockFlags();
        longMode = activity.isLongMode();
    }


    @Override
    public int getCount() {
        // A null list gives no rows; an empty list gives defaultCount placeholders, e.g. six cells
        // that bindRow draws blank because each position is past the end of the list.
        if (items != null) {
            synchronized (items) {
                if (items.size() == 0) {
                    return defaultCount;
                } else {
                    return items.size();
                }
            }
        }
        return 0;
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
    public View getView(final int position, final View convertView, ViewGroup parent) {
        // Holds the list's monitor, the same one getCount takes, for the whole bind; setItems
        // swaps in a new list object rather than editing this one.
        synchronized (items) {
            View returnView;
            if (convertView == null) {
                // A new row looks up its views once and stores them as the tag, so a recycled row
                // only has to read the tag back.
                holder = new RowViews();
                returnView = inflater.inflate(AppResources.LayoutRes.new_actionplan_item, null);

                holder.nameText = (FontFitTextView) returnView.findViewById(AppResources.IdRes.stock_name);
                holder.longCount = (FontFitTextView) returnView.findViewById(AppResources.IdRes.long_alert_count);
                holder.shortCount = (FontFitTextView) returnView.findViewById(AppResources.IdRes.short_alert_count);
                holder.mainLayout = (LinearLayout) returnView.findViewById(AppResources.IdRes.main_layout);
                holder.countLayout = (LinearLayout) returnView.findViewById(AppResources.IdRes.linearCount);
                holder.removeIcon = (ImageView) returnView.findViewById(AppResources.IdRes.remove);

                // Reads the holder field filled just above, so it must come after the lookups.
                setupLayoutListener();
                returnView.setTag(holder);
            } else {

                returnView = convertView;
                holder = (RowViews) returnView.getTag();
            }

            // Once any row's count layout has been measured, every later row, new or recycled,
            // gets square badges half that width: a 200-pixel layout gives 100 x 100 badges.
            if (!(cellSize == 0)) {

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellSize / 2, cellSize / 2);
                holder.longCount.setLayoutParams(params);
                holder.shortCount.setLayoutParams(params);
            }

            bindRow(items, position);

            return returnView;
        }
    }

    /**
     * Sizes the new row's main layout to a square of 90% of a third of the screen width, then
     * registers a listener on the count layout that stores its width in cellSize and resizes this
     * row's two badges. The division is done in int first: a 1080-pixel screen gives 360, times
     * 0.9 = 324; a 1000-pixel screen gives 333, times 0.9 = 299.7, cast down to 299.
     */
    private void setupLayoutListener() {

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        int size = (int) (width / 3 * 0.9);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(size, size);
        holder.mainLayout.setLayoutParams(params);
        // Captures this row's views in a final local, because the holder field points at some
        // other row by the time the listener runs.
        final RowViews rowViews = holder;
        holder.countLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {

                // When the width equals the shared cellSize nothing is resized, which also skips
                // the relayout that setLayoutParams requests; a row whose width is already stored
                // gets its badge size from getView instead.
                if (cellSize == right-left) return;
                cellSize = right-left;

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellSize / 2, cellSize / 2);
                rowViews.longCount.setLayoutParams(params);
                rowViews.shortCount.setLayoutParams(params);
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Symbol of the most recently bound real row; bindRow overwrites it for each one and uses it
     * for both cache lookups.
     */
    String currentSymbol = "";

    /**
     * Writes one position into the holder views. Positions past the end of the list become blank
     * placeholders with no remove icon. A real row gets its remove icon state and name, then both
     * badges are reset to the unpressed look and "0" before the flags are looked up, so a recycled
     * view never keeps another stock's counts or colours.
     */
    private void bindRow(List<String> items, int position) {

        if (position >= items.size()) {
            holder.nameText.setText("");
            holder.longCount.setText("");
            holder.shortCount.setText("");

            holder.longCount.setBackgroundDrawable(context.getResources().getDrawable(AppResources.DrawableRes.earlylearner_smallbutton_unpress));
            holder.shortCount.setBackgroundDrawable(context.getResources().getDrawable(AppResources.DrawableRes.earlylearner_smallbutton_unpress));
            holder.longCount.setTextColor(context.getResources().getColor(AppResources.ColorRes.zeroColor));
            holder.shortCount.setTextColor(context.getResources().getColor(AppResources.ColorRes.zeroColor));
            holder.removeIcon.setVisibility(View.GONE);
            return;
        } else {
            if (removeMode) {
                holder.removeIcon.setVisibility(View.VISIBLE);

                // A stock with a positive cost cannot be marked for removal, so its icon is hidden
                // again right after being shown.
                if (hasStockHolding(items.get(position),longMode)){
                    holder.removeIcon.setVisibility(View.GONE);
                }

                // A null array or a position beyond its length throws into the catch, which shows
                // the icon unselected.
                try {
                    if (selected[position])
                        holder.removeIcon.setSelected(true);
                    else
                        holder.removeIcon.setSelected(false);
                }catch (Exception e){
                    holder.removeIcon.setSelected(false);
                }

            } else {
                holder.removeIcon.setVisibility(View.GONE);

                // Leaving remove mode drops every mark, so the next setSelected starts from a
                // fresh 50-slot array.
                if (selected!=null) selected = null;

            }
        }

        currentSymbol = items.get(position);

        CommodityRepository si = CommodityRepository.cache.getCommodity(currentSymbol);
        PortfolioEntry tmp = PortfolioManager.cacheBySymbol.get(currentSymbol);

        // US-market rows show the commodity's exchange value in place of its name.
        if (Quadetec.isUsMarket()) {
            holder.nameText.setText(si.getExchange());
        }else{
            holder.nameText.setText(si.getName());
        }

        holder.longCount.setBackgroundDrawable(context.getResources().getDrawable(AppResources.DrawableRes.earlylearner_smallbutton_unpress));
        holder.shortCount.setBackgroundDrawable(context.getResources().getDrawable(AppResources.DrawableRes.earlylearner_smallbutton_unpress));
        holder.longCount.setTextColor(context.getResources().getColor(AppResources.ColorRes.zeroColor));
        holder.shortCount.setTextColor(context.getResources().getColor(AppResources.ColorRes.zeroColor));

        holder.longCount.setText("0");
        holder.shortCount.setText("0");

        // Two lookups: no entry for the symbol, or none for the current mode, leaves the zero
        // badges drawn above.
        if (stockFlags.get(currentSymbol) == null) return;

        Q98_ActionPlanActivity.ActionPlanFlags flags = stockFlags.get(currentSymbol).get(longMode);

        if (flags == null) return;

        int longCount = flags.longCount;
        int shortCount = flags.shortCount;

        boolean isUS = Quadetec.isUsMarket();
        // Counts above zero are highlighted. learnerStyle pairs long with the green press drawable
        // and short with the plain press drawable in every market; pressStyle keeps that pairing
        // on the US market and swaps it elsewhere; the last branch swaps btn_green and btn_red the
        // same way and leaves the text at the zeroColor set above. A count of 0 or less always
        // gets the unpressed or gray look.
        if (learnerStyle){
            if (longCount>0) {
                holder.longCount.setBackgroundDrawable(context.getResources().getDrawable(AppResources.DrawableRes.earlylearner_smallbutton_press_green));
                holder.longCount.setTextColor(Color.WHITE);
            }else{
                holder.longCount.setBackgroundDrawable(context.getResources().getDrawable(AppResources.DrawableRes.earlylearner_smallbutton_unpress));
                holder.longCount.setTextColor(context.getResources().getColor(AppResources.ColorRes.zeroColor));
            }
            if (shortCount>0) {
                holder.shortCount.setBackgroundDrawable(context.getResources().getDrawable(AppResources.DrawableRes.earlylearner_smallbutton_press));
                holder.shortCount.setTextColor(Color.WHITE);
            }else{
                holder.shortCount.setBackgroundDrawable(context.getResources().getDrawable(AppResources.DrawableRes.earlylearner_smallbutton_unpress));
                holder.shortCount.setTextColor(context.getResources().getColor(AppResources.ColorRes.zeroColor));
            }
        }else if (pressStyle) {
            if (longCount>0) {
                holder.longCount.setBackgroundDrawable(isUS?context.getResources().getDrawable(AppResources.DrawableRes.earlylearner_smallbutton_press_green):context.getResources().getDrawable(AppResources.DrawableRes.earlylearner_smallbutton_press));
                holder.longCount.setTextColor(Color.WHITE);
            }else{
                holder.longCount.setBackgroundDrawable(context.getResources().getDrawable(AppResources.DrawableRes.earlylearner_smallbutton_unpress));
                holder.longCount.setTextColor(context.getResources().getColor(AppResources.ColorRes.zeroColor));
            }
            if (shortCount>0) {
                holder.shortCount.setBackgroundDrawable(isUS?context.getResources().getDrawable(AppResources.DrawableRes.earlylearner_smallbutton_press):context.getResources().getDrawable(AppResources.DrawableRes.earlylearner_smallbutton_press_green));
                holder.shortCount.setTextColor(Color.WHITE);
            }else{
                holder.shortCount.setBackgroundDrawable(context.getResources().getDrawable(AppResources.DrawableRes.earlylearner_smallbutton_unpress));
                holder.shortCount.setTextColor(context.getResources().getColor(AppResources.ColorRes.zeroColor));
            }
        }else{

            if (longCount>0) {
                holder.longCount.setBackgroundDrawable(isUS?context.getResources().getDrawable(AppResources.DrawableRes.btn_green):context.getResources().getDrawable(AppResources.DrawableRes.btn_red));
            }else{
                holder.longCount.setBackgroundDrawable(context.getResources().getDrawable(AppResources.DrawableRes.btn_gray));
            }
            if (shortCount>0) {
                holder.shortCount.setBackgroundDrawable(isUS?context.getResources().getDrawable(AppResources.DrawableRes.btn_red):context.getResources().getDrawable(AppResources.DrawableRes.btn_green));
            }else{
                holder.shortCount.setBackgroundDrawable(context.getResources().getDrawable(AppResources.DrawableRes.btn_gray));
            }
        }

        holder.longCount.setText(""+longCount);
        holder.shortCount.setText(""+shortCount);

    }

    /**
     * Copies the given list, so later edits by the caller do not reach the adapter, and re-reads
     * the mode from the activity before redrawing; a null argument throws from addAll.
     */
    public void setItems(List<String> items) {

        this.items = new ArrayList<String>();
        this.items.addAll(items);

        longMode = activity.isLongMode();

        notifyDataSetChanged();
    }

    /**
     * With refresh false the new flags are only drawn on the next redraw caused by another call.
     */
    public void setStockFlags(HashMap<String, HashMap<Boolean, Q98_ActionPlanActivity.ActionPlanFlags>> flags, boolean refresh) {
        stockFlags = flags;
        if (refresh)
        notifyDataSetChanged();
    }

    /**
     * Per-row view cache stored as the row's tag.
     */
    class RowViews {
        FontFitTextView nameText;
        FontFitTextView longCount;
        FontFitTextView shortCount;
        LinearLayout mainLayout;
        LinearLayout countLayout;
        ImageView removeIcon;
    }

    /**
     * With refresh false the new mode shows only on the next redraw.
     */
    public void setRemoveMode(boolean removeMode, boolean refresh) {
        this.removeMode = removeMode;
        if (refresh)
        notifyDataSetChanged();
    }

    /**
     * The array is created on first use with 50 slots and grows to fit a larger position. Each call
     * redraws the whole grid.
     */
    public void setSelected(int position,boolean isSelected){
        if (selected==null)
            selected = new boolean[50];
        // Growth example: position 60 on a 50-slot array copies it to 61 slots, keeping marks
        // 0..49 and leaving 50..59 false.
        if (position >= selected.length)
            selected = Arrays.copyOf(selected, position + 1);

        selected[position] = isSelected;

        notifyDataSetChanged();
    }

    /**
     * A null array or an out-of-range position reads as false.
     */
    public boolean isSelected(int position){
        try {
            return selected[position];
        }catch (Exception e){
            return false;
        }
    }

    /**
     * Opens a PositionManager named "stockmanage_sum" with 0 for long mode and 1 otherwise, and
     * counts a cost above zero as a holding; a cost of 0 or less means none.
     */
    public boolean hasStockHolding(String symbol, boolean longMode){
        PositionManager portfolio = new PositionManager(context, "stockmanage_sum", (longMode?0:1));
        return (portfolio.getCost(symbol) > 0);
    }
}
