/*
 * Manages the symbols of watch-list portfolios in one of two layouts, picked at construction from
 * the Quadetec family flags: the user can reorder symbols by dragging, remove them, rename groups
 * and, in the pattern-trader layout, edit per-symbol gain and stop values. Most changes follow the
 * same path: they update a PortfolioManager list, copy the current symbols into the static
 * watchCodes, and notify the static adapter that renders rows from it. A view must be constructed
 * before the static refreshList is called, because the constructor creates that adapter. Edits to
 * the gain and stop fields pass through focus listeners into WiselyNotifySetting items and into
 * changedCodes. saveChangedConditions writes those codes to the notify store when the list starts
 * a touch scroll.
 */
package com.quadetec.android.quadetec.ui.commodityselector;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioDatabase;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.NameBlock;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.quadetec.ui.watchlist.NotifySetting;
import com.quadetec.android.quadetec.ui.watchlist.PortfolioActivity;
import com.quadetec.android.quadetec.ui.watchlist.PortfolioFragment;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;
import com.quadetec.android.quadetec.ui.watchlist.WatchlistView2;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifySetting;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PortfolioManageView extends View {

    /**
     * Symbols of the portfolio on screen, shared by every instance; ItemAdapter.getCount and
     * getItem read it, so it must be refilled before each notifyDataSetChanged.
     */
    static List<String> watchCodes        = new ArrayList();
    /**
     * Static so that the static refreshList can notify it; each constructor replaces it with a new
     * adapter bound to that instance.
     */
    static ItemAdapter adapter;
    static int    lastCount;
    static int    lastPosition;
    /**
     * Created lazily by initNotifyDb and stays null while no application context is available, so
     * every use checks for null first.
     */
    private static WatchListNotifyStore notifyDb;

    /**
     * The EditText the user last touched, set by ItemAdapter's touch listener; the focus listeners
     * send focus back to it when another field gains focus.
     */
    public EditText         focusedEdit;
    View                    rootView     = null;
    DragListView            listView;
    ImageView               searchButton;
    ImageView               placeholderImage;
    MainButton                   addButton;
    MainButton                   renameButton;
    FakeSpinnerButton        changeGroupButton;
    Activity                activity;
    TableRow tableRow;
    TextView                 searchText;
    Dialog                 dialog;
    EditText                 editText;
    
    boolean                 enabled      = true;
    boolean                 editing      = false;
    int                     itemOffset   = 0;
    int                     startOffset  = 0;
    int                     topOffset    = 0;
    int                     upperBound   = 0;
    int                     lowerBound   = 0;
    int                     itemWidth    = 0;
    int                     itemHeight   = 0;
    ArrayList<PortfolioEntry>     items;
    Boolean                 isDragging   = false;
    Boolean                 isScrolling  = false;
    List<EditText>          editFields   = new ArrayList();
    TextView                label;
    ArrayList<String>       pendingCodes = new ArrayList();
    NameBlock     nameBlock1;
    NameBlock     nameBlock2;
    FakeSpinnerButton         groupButton;
    /**
     * Group labels for the selector: slot 0 is the all-items label and slot n is the name of
     * portfolio n-1. Rebuilt by refreshGroupNames.
     */
    private String[]        groupNames   = null;
    
    /**
     * Static, so every instance shares one lock pair around notifyDb: the read lock covers the
     * query and the write lock covers the update in saveChangedConditions.
     */
    private static final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    private    static final Lock readLock = rwLock.readLock();
    private    static final Lock writeLock = rwLock.writeLock();
    private static final PortfolioDatabase portfolioDb;
    static {
        portfolioDb = new PortfolioDatabase (Quadetec.appContext(), "portfolio");
    }

    static {
        // Runs at class load; if the application context is still null this does nothing, and
        // saveChangedConditions calls it again before each query.
        initNotifyDb(Quadetec.appContext());
    }

    /**
     * Codes whose gain or stop value changed since the last save; the focus listeners add each
     * code once, and saveChangedConditions drains the list.
     */
    private List<String>    changedCodes = new ArrayList();
    
    /**
     * The context must be an Activity, because the cast below throws otherwise; the activity is
     * later used for dialogs, toasts, preferences and starting screens.
     */
    public PortfolioManageView(Context context, AttributeSet attrs) {

        super (context, attrs);
        activity = (Activity) context;
        // The same pattern-trader test appears throughout this class. When it holds, the layout
        // with a group selector and gain/stop fields is used; otherwise the plain layout with add
        // and rename buttons is used.
        if ((Quadetec.isPatternTraderFamily()) && (!Quadetec.isPatternTraderTw())) {
            rootView = View.inflate(context, AppResources.LayoutRes.manageportfolio_q98_k, null);
            initPortfolioViews();
        } else {
            rootView = View.inflate (context, AppResources.LayoutRes.manageportfolio_q98, null);
            initSimpleViews();
        }
    }
    
    /**
     * Idempotent: it returns early on a null context and creates the store only once, so it is
     * safe to call before every query.
     */
    static void initNotifyDb(Context context)
    {
        if (context == null)
            return;
        if (notifyDb == null) {
            notifyDb = new WatchListNotifyStore(context, "db_NotifyAndAlertCondition");
        }
    }


    /**
     * Callers add the inflated layout returned here, not this View itself, to their hierarchy.
     */
    public View getView() {
        return rootView;
    }

    /**
     * Needs groupButton, so it can only run after initPortfolioViews has looked that button up.
     */
    private void refreshGroupNames() {
        // One slot more than there are portfolios, for the leading all-items entry; with 3
        // portfolios the array holds 4 labels.
        groupNames = new String[PortfolioManager.portfolios.size() + 1];
        groupNames[0] = activity.getResources().getString( AppResources.StringRes.all_item);
        int i = 1;
        for (Iterator localIterator = PortfolioManager.portfolios.iterator(); localIterator.hasNext();) {
            PortfolioManager pm = (PortfolioManager) localIterator.next();
            this.groupNames[i] = pm.getPortfolioName();
            i++;
        }
        // portfolioPosition indexes this array directly, so position 2 shows the name of portfolio
        // 1 and position 0 shows the all-items label.
        this.groupButton.setText(this.groupNames[PortfolioFragment.portfolioPosition]);
    }

    /**
     * Re-applies the stored selector position, for example after the portfolio list has changed
     * elsewhere.
     */
    public void applyGroupSelection() {
        refreshGroupNames();
        // Position 0 means the combined view, which is selected with 99; any other position n
        // selects portfolio n-1.
        if (PortfolioFragment.portfolioPosition == 0) {
            WatchlistView2.setCurrentPorfolioIndex(99);
            PortfolioManager.selectPortfolio(99);
        } else {
            WatchlistView2.setCurrentPorfolioIndex(PortfolioFragment.portfolioPosition - 1);
            PortfolioManager.selectPortfolio(PortfolioFragment.portfolioPosition - 1);
        }
        // Alert items are rebuilt before refreshList because in this layout the adapter binds each
        // row from WiselyNotifySetting.alertItems by position.
        WiselyNotifySetting.rebuildAlertList();
        refreshList();
    }

    /**
     * Setup for the pattern-trader layout: group selector, search button and rename button. It
     * ends by wiring DragCallback so drags call moveItem.
     */
    public void initPortfolioViews() {
        items = new ArrayList();
        placeholderImage = new ImageView(activity);
        renameButton = ((MainButton) rootView.findViewById( AppResources.IdRes.bt_changegroupname));
        listView = ((DragListView) rootView.findViewById( AppResources.IdRes.lv_portfolioitem));
        groupButton = ((FakeSpinnerButton) rootView.findViewById( AppResources.IdRes.group_btn));
        searchText = ((TextView) rootView.findViewById( AppResources.IdRes.autoCompleteSearch));
        nameBlock1 = ((NameBlock) rootView.findViewById( AppResources.IdRes.textView1));
        nameBlock2 = ((NameBlock) rootView.findViewById( AppResources.IdRes.NameBlock01));
        label = ((TextView) rootView.findViewById( AppResources.IdRes.textView2));
        searchButton = ((ImageView) rootView.findViewById( AppResources.IdRes.search_btn));
        listView.setMoveItemBackgroundColor("#7FFF7F");
        refreshGroupNames();
        adapter = new ItemAdapter(activity);
        listView.setAdapter(adapter);
        listView.setDragListener(new DragCallback());
        // Opens a single-choice dialog over groupNames. The choice follows the same mapping as
        // applyGroupSelection: 0 selects 99 and n selects n-1.
        groupButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PortfolioActivity.progressShowing = true;
                new AlertDialogHelper(activity)
                        .createSingleChoiceDialog(groupNames, PortfolioFragment.portfolioPosition,
                                getResources().getString( AppResources.StringRes.Group_), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface di, int index) {
                                PortfolioActivity.progressShowing = false;
                                // The raw dialog index is stored, and it stays one greater than
                                // the portfolio index for every choice except 0.
                                PortfolioFragment.setPortfolioIndex(index);
                                groupButton.setText(groupNames[index]);
                                if (index == 0) {
                                    WatchlistView2.setCurrentPorfolioIndex(99);
                                    PortfolioManager.selectPortfolio(99);
                                } else {
                                    WatchlistView2.setCurrentPorfolioIndex(index - 1);
                                    PortfolioManager.selectPortfolio(index - 1);
                                }
                                WiselyNotifySetting.rebuildAlertList();
                                PortfolioManageView.refreshList();
                                di.dismiss();
                            }
                        });
            }
        });
        // Opens the add-symbol screen; the list is not reloaded here.
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, ManagePortfolio_add_q98k.class);

                activity.startActivity(intent);
            }
        });
        renameButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showRenameDialog();
            }
        });
        renameButton.setTag("bt_changegroupname");
    }

    /**
     * Setup for the plain layout: add and rename buttons. The position is used as a direct
     * portfolio index after clamping in currentGroupIndex.
     */
    public void initSimpleViews() {
        items = new ArrayList();
        placeholderImage = new ImageView(activity);
        addButton = ((MainButton) rootView.findViewById( AppResources.IdRes.bt_add));
        changeGroupButton = ((FakeSpinnerButton) rootView.findViewById( AppResources.IdRes.bt_changegroupname));
        listView = ((DragListView) rootView.findViewById( AppResources.IdRes.lv_portfolioitem));
        tableRow = ((TableRow) rootView.findViewById( AppResources.IdRes.tableRow1));
        listView.setMoveItemBackgroundColor("#7FFF7F");
        // Fills the shared list before the adapter is created, so the first layout pass already
        // shows the current group.
        watchCodes.clear();
        watchCodes.addAll(PortfolioManager.portfolios.get(currentGroupIndex()).symbols);
        adapter = new ItemAdapter(activity);
        listView.setAdapter(adapter);
        listView.setDragListener(new DragCallback());
        // In this layout the button labelled change group opens the rename dialog, not a group
        // chooser.
        changeGroupButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showRenameDialog();
            }

        });
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sets a flag on PortfolioFragment before opening the selector in mode 1; the flag
                // is read outside this class.
                PortfolioFragment.isAddingCommodity = true;
                Bundle bundle = new Bundle();
                bundle.putInt("mode", 1);
                activity.startActivity(new Intent(activity, Commodityselector_q98.class).putExtras(bundle));
            }
        });
        addButton.setTag("bt_add");
        changeGroupButton.setTag("bt_changegroupname");
    }

    /**
     * Clamps the stored position to the last portfolio, so with 3 portfolios a position of 5 gives
     * 2. With no portfolios it returns -1.
     */
    public static int currentGroupIndex() {
        if (PortfolioFragment.portfolioPosition >= PortfolioManager.portfolios.size()) {
            return PortfolioManager.portfolios.size() - 1;
        }
        return PortfolioFragment.portfolioPosition;
    }

    /**
     * Selects a group without the all-items offset: the same index goes to the fragment, the
     * watch-list view and PortfolioManager.
     */
    public static void setgropindex(int currentGroupIndex) {
        // isAllPortfolio is cleared only when the index really changes, so setting the current
        // index again leaves it as it is.
        if (PortfolioFragment.portfolioPosition != currentGroupIndex) {
            PortfolioFragment.isAllPortfolio = false;
        }
        PortfolioFragment.setPortfolioIndex (currentGroupIndex);
        WatchlistView2.setCurrentPorfolioIndex(currentGroupIndex);
        PortfolioManager.selectPortfolio(currentGroupIndex);
    }

    /**
     * Builds a dialog with one numbered EditText per portfolio; Save renames only the groups whose
     * text changed.
     */
    public void showRenameDialog() {
        // Cleared first so that fields left over from an earlier dialog do not shift the index
        // matching done on save.
        editFields.clear();
        ScrollView scrollView = new ScrollView(activity);
        // The scroll area is fixed at 300 pixels high, so long portfolio lists scroll inside the
        // dialog.
        scrollView.setLayoutParams(new LinearLayout.LayoutParams (LinearLayout.LayoutParams.FILL_PARENT,
                300));
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams (
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation (LinearLayout.VERTICAL);
        scrollView.addView(linearLayout);
        scrollView.setBackgroundColor(Color.WHITE);

        for (int i = 0; i < PortfolioManager.portfolios.size(); i++) {
            LinearLayout editLinearLayout = new LinearLayout(activity);
            editLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // Each row holds a number label and an edit field with weights 2 and 10, so the field
            // takes about five sixths of the width.
            linearLayout.addView(editLinearLayout, i);
            editLinearLayout.setOrientation (LinearLayout.HORIZONTAL);
            TextView text = new TextView(activity);
            text.setLayoutParams(new LinearLayout.LayoutParams (0, LinearLayout.LayoutParams.WRAP_CONTENT, 2f));
            text.setGravity (Gravity.CENTER);
            text.setBackgroundColor(Color.WHITE);
            text.setTextColor(Color.BLACK);
            text.setTextSize(20f);
            text.setText((i + 1) +".");
            editLinearLayout.addView(text);
            editText = new EditText(activity);
            editText.setLayoutParams(new LinearLayout.LayoutParams (0, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 10f));
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            editText.setTextColor(Color.BLACK);
            editText.setBackgroundDrawable(getResources().getDrawable( AppResources.DrawableRes.editview_bg));
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
            editText.setSingleLine(true);
            // Names are limited to 10 characters as the user types; longer text is cut off at
            // input.
            InputFilter[] inputFilter = { new InputFilter.LengthFilter(10) };
            editText.setFilters(inputFilter);
            editText.setFadingEdgeLength(5);
            editText.setMinLines(1);
            editText.setSingleLine();
            editText.setText(PortfolioManager.portfolios.get(i).getPortfolioName());
            // editFields follows portfolio order, and the save handler relies on that to pair
            // field i with portfolio i.
            editFields.add(editText);
            editLinearLayout.addView(editText);
        }

        StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(activity);
        builder.withCustomView(scrollView);
        builder.withPositiveButton(activity.getResources().getString( AppResources.StringRes.save_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int index) {
                // The button argument is reused as a counter that walks portfolios in step with
                // editFields.
                index = 0;
                boolean flag = false;
                // Only names that differ are written, through setPortfolioName and renamePortfolio
                // with the portfolio's own index; flag records whether any changed so the success
                // toast appears only then.
                for (EditText editText : editFields) {
                    if (!PortfolioManager.portfolios.get(index).getPortfolioName().equals (editText.getText().toString())) {
                        PortfolioManager.portfolios.get(index).setPortfolioName(editText.getText().toString());
                        PortfolioManager.renamePortfolio( PortfolioManager.portfolios.get(index)
                                .getPortfolioIndex().intValue(), PortfolioManager.portfolios.get(index).getPortfolioName());
                        flag = true;
                    }
                    index++;
                }

                if(flag && activity != null) {
                    ToastHelper.showToast(activity, activity.getResources().getString( AppResources.StringRes.ca_update_success));
                }
                
                adapter.notifyDataSetChanged();
                di.cancel();
                // The group labels are refreshed the way the current layout needs: the selector
                // array here, the fragment's names otherwise.
                if ((Quadetec.isPatternTraderFamily()) && (!Quadetec.isPatternTraderTw())) {
                    refreshGroupNames();
                } else {
                    PortfolioFragment.updatePortfolioNames(activity);
                }
                activity.removeDialog(990);
            }
        });
        builder.withNegativeButton(activity.getResources().getString( AppResources.StringRes.alert_dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int n) {
                di.cancel();
            }
        });
        dialog = builder.create();
        dialog.setTitle(activity.getResources().getString( AppResources.StringRes.QuickRef_text_InputNewName));
        dialog.show();
    }

    /**
     * position is captured for the OK handler, so it is the row that was tapped when the dialog
     * opened.
     */
    public void confirmRemoveItem(final int position) {
        StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(activity);
        builder.withTitle((CharSequence) getResources().getString( AppResources.StringRes.q98_menu3_1));
        builder.withMessage(getResources().getString( AppResources.StringRes.Alertremoveportfolioitem));
        builder.withPositiveButton(activity.getResources().getString( AppResources.StringRes.ok_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int index) {
                // The pattern-trader layout removes from the selected portfolio, which may be the
                // combined one; the plain layout removes from the clamped group index.
                if ((Quadetec.isPatternTraderFamily()) && (!Quadetec.isPatternTraderTw())) {
                    removeItemFromAll(position);
                } else {
                    removeItem(position);
                }
            }
        });
        builder.withNegativeButton(activity.getResources().getString( AppResources.StringRes.alert_dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int n) {
                di.cancel();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * index is a row of the current group's symbol list, the same list watchCodes was copied from.
     */
    public void removeItem(int index) {
        // The code and its cache entry are read before the removal request so the toast can still
        // name the symbol; it falls back to the raw code when nothing is cached.
        String code = PortfolioManager.portfolios.get(currentGroupIndex()).symbols.get(index);
        PortfolioEntry portfolio = PortfolioManager.cacheBySymbol.get(code);
        PortfolioManager.portfolios.get(currentGroupIndex()).requestRemoveItem(code);
        ToastHelper.showToast( activity, getResources().getString( AppResources.StringRes.remove) + (portfolio != null ? portfolio.getDisplayName() : code)
                        + getResources().getString( AppResources.StringRes.at) 
                        + PortfolioManager.portfolios.get(currentGroupIndex()).getPortfolioName());
        
        // The shared list is reloaded from the portfolio after the request rather than edited
        // directly, so it matches whatever the portfolio now holds.
        watchCodes.clear();
        watchCodes.addAll(PortfolioManager.portfolios.get(currentGroupIndex()).symbols);
        // The removed code is handed to the alert settings, and any stored notify conditions for
        // it are deleted after the list refreshes.
        WiselyNotifySetting.addToActionList(code);
        adapter.notifyDataSetChanged();
        WiselyNotifySetting.conditionTable.deleteByCommodity("WatchListNotifyCondition", code);
    }

    /**
     * Same steps as removeItem, but on PortfolioManager's selected portfolio, with spaces between
     * the parts of the toast.
     */
    public void removeItemFromAll(int position) {
        String code = PortfolioManager.getSelectedPortfolio().symbols.get(position);
        PortfolioEntry portfolio = PortfolioManager.cacheBySymbol.get(code);
        PortfolioManager.getSelectedPortfolio().requestRemoveItem(code);
        ToastHelper.showToast( activity, getResources().getString( AppResources.StringRes.remove) + " " + (portfolio != null ? portfolio.getDisplayName() : code)
                        + " " + getResources().getString( AppResources.StringRes.at)
                        + " " + PortfolioManager.getSelectedPortfolio().getPortfolioName());
        
        watchCodes.clear();
        watchCodes.addAll(PortfolioManager.getSelectedPortfolio().symbols);
        WiselyNotifySetting.addToActionList(code);
        adapter.notifyDataSetChanged();
        WiselyNotifySetting.conditionTable.deleteByCommodity("WatchListNotifyCondition", code);
    }

    /**
     * In the pattern-trader layout position 0 shows the combined portfolio and position n shows
     * portfolio n-1. The other layout uses the position directly.
     */
    public static void refreshList() {
        watchCodes.clear();
        if ((Quadetec.isPatternTraderFamily()) && (!Quadetec.isPatternTraderTw())) {
            if (PortfolioFragment.portfolioPosition == 0)
                watchCodes.addAll(PortfolioManager.getCurrentPortfolio().symbols);
            else
                watchCodes.addAll(PortfolioManager.portfolios
                        .get(PortfolioFragment.portfolioPosition - 1).symbols);
        } else {
            watchCodes.addAll(PortfolioManager.portfolios
                    .get(currentGroupIndex()).symbols);
        }
        // adapter is static and set only by a constructor, so this must not run before a
        // PortfolioManageView exists.
        adapter.notifyDataSetChanged();
    }

    /**
     * Moves the row at pos1 to pos2. In the pattern-trader layout currentGroupIndex is the raw
     * selector position (0 is combined); otherwise it is a direct portfolio index.
     */
    private void moveItem(int pos1, int pos2, int currentGroupIndex) {
        // Sort keys count from 1 in combined order, so key k belongs to combined row k-1. Each
        // branch gives the moved item the key of its target and shifts the rows in between by one.
        if ((Quadetec.isPatternTraderFamily()) && (!Quadetec.isPatternTraderTw())) {
            // sort keys are always rewritten on the combined portfolio
            PortfolioManager pm = PortfolioManager.getCurrentPortfolio();
            // Combined view: pos1 and pos2 are combined rows already.
            if (currentGroupIndex == 0) {
                // Moving up, for example pos1=4 and pos2=1: row 4 gets key 2 and rows 3, 2, 1 get
                // keys 5, 4, 3, so the moved item ends up second and the rows it passed move down
                // one.
                if (pos1 > pos2)
                    for (int i = pos1; i >= pos2; i--) {
                        if (i == pos1)
                            pm.items.get(i).setSortKey(pos2 + 1);
                        else
                            pm.items.get(i).setSortKey(i + 2);
                    }
                else {
                    // Moving down, for example pos1=1 and pos2=3: row 1 gets key 4 and rows 2, 3
                    // get keys 2, 3, so they move up one and the moved item lands fourth.
                    for (int i = pos1; i <= pos2; i++) {
                        if (i == pos1)
                            pm.items.get(i).setSortKey(pos2 + 1);
                        else
                            pm.items.get(i).setSortKey(i);
                    }
                }
                // Every group's symbol list is emptied and rebuilt from the combined items;
                // getCount()-1 gives the group each item belongs to.
                for (int i = 0; i < PortfolioManager.portfolios.size(); i++) {
                    PortfolioManager.portfolios.get(i).symbols.clear();
                }

                for (PortfolioManager.PortfolioItem portfolioItem : PortfolioManager.getCurrentPortfolio().items)
                    PortfolioManager.portfolios.get(portfolioItem.getCount() - 1).symbols.add(portfolioItem.getSymbol());
                // Selects the combined view again with 99, the same value the selector uses for
                // position 0.
                PortfolioManager.selectPortfolio(99);
            } else {
                // A single group's rows are mapped to combined rows through their sort keys: a key
                // of 7 means combined row 6. The combined keys are then shifted just as for the
                // combined view.
                int combinedFrom = (PortfolioManager.portfolios.get(currentGroupIndex - 1).items.get(pos1).getSortKey() - 1);
                int combinedTo = (PortfolioManager.portfolios.get(currentGroupIndex - 1).items.get(pos2).getSortKey() - 1);
                if (combinedFrom > combinedTo) {
                    for (int i = combinedFrom; i >= combinedTo; i--) {
                        if (i == combinedFrom) {
                            pm.items.get(i).setSortKey(combinedTo + 1);
                        } else {
                            pm.items.get(i).setSortKey(i + 2);
                        }
                    }

                } else {
                    for (int i = combinedFrom; i <= combinedTo; i++) {
                        if (i == combinedFrom)
                            pm.items.get(i).setSortKey(combinedTo + 1);
                        else
                            pm.items.get(i).setSortKey(i);
                    }
                }
                PortfolioManager.portfolios.get(currentGroupIndex - 1).symbols
                        .clear();
                // The group's items are ordered by ascending sort key, and its symbol list is
                // rebuilt in that order.
                Collections.sort (PortfolioManager.portfolios.get(currentGroupIndex - 1).items,
                        new Comparator() {
                            public int compare(Object o1, Object o2) {
                                PortfolioManager.PortfolioItem item1 = (PortfolioManager.PortfolioItem) o1;
                                PortfolioManager.PortfolioItem item2 = (PortfolioManager.PortfolioItem) o2;
                                if (item1.getSortKey() < item2.getSortKey())
                                    return -1;
                                if (item1.getSortKey() > item2.getSortKey()) {
                                    return 1;
                                }
                                return 0;
                            }
                        });
                for (PortfolioManager.PortfolioItem portfolioItem : PortfolioManager.portfolios.get(currentGroupIndex - 1).items)
                    PortfolioManager.portfolios.get(currentGroupIndex - 1).symbols.add(portfolioItem.getSymbol());
            }
            // In this layout the list shows the selected portfolio, and alert items are rebuilt so
            // rows bound by position line up with the new order.
            watchCodes.clear();
            watchCodes.addAll(PortfolioManager.getSelectedPortfolio().symbols);
            WiselyNotifySetting.rebuildAlertList();
        } else {
            // Plain layout: remove and reinsert. For example, [A,B,C,D] with pos1=0 and pos2=2
            // becomes [B,C,D] and then [B,C,A,D].
            String tempId = PortfolioManager.portfolios.get(currentGroupIndex).symbols.get(pos1);
            PortfolioManager.portfolios.get(currentGroupIndex).symbols.remove(pos1);
            PortfolioManager.portfolios.get(currentGroupIndex).symbols.add(pos2, tempId);
            watchCodes.clear();
            watchCodes.addAll(PortfolioManager.portfolios.get(currentGroupIndex).symbols);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores the selector position under "sortposition" in private "PortfolioFragment"
     * preferences; commit writes synchronously.
     */
    public void saveSortPosition() {
        SharedPreferences prefs = activity.getSharedPreferences("PortfolioFragment", 
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("sortposition", PortfolioFragment.portfolioPosition);
        editor.commit();
    }

    /**
     * Writes the gain, stop and unusual values of each changed code to the notify store.
     * Synchronizing on alertItems keeps the list from changing while it is read.
     */
    public void saveChangedConditions() {
        synchronized (WiselyNotifySetting.alertItems) {
            for (int i = 0; i < changedCodes.size(); i++) {
                NotifySetting notifySetting = WiselyNotifySetting
                       .itemsByCode.get(changedCodes.get(i));
                // A missing setting ends the whole pass early and skips the final clear, so the
                // remaining codes stay queued for the next call.
                if(notifySetting == null)
                    return;
                Cursor cursor = null;
                // The store may not exist yet, so it is created under the read lock, just before
                // the query.
                readLock.lock();
                try {
                    initNotifyDb (Quadetec.appContext());
                    if (notifyDb != null) {
                        cursor = notifyDb.queryByCommodity("WatchListNotifyCondition", notifySetting.getCommodityId());
                    }
                } finally {
                    readLock.unlock();
                }
                // The cursor from this query is only positioned and then closed; the update below
                // does not depend on its contents.
                if (cursor != null) {
                    cursor.moveToFirst();
                }
                ContentValues conditionCv = new ContentValues();
                conditionCv.put("_gainValue", notifySetting.getGainValue());
                conditionCv.put("_stopValue", notifySetting.getStopValue());
                conditionCv.put("_unusualValue", notifySetting.getUnusualValue());
                // Under the write lock, all three values are written for the commodity, whichever
                // of them the user edited.
                writeLock.lock();
                try {
                    if (notifyDb != null) {
                        notifyDb.updateByCommodity("WatchListNotifyCondition", conditionCv, notifySetting.getCommodityId());
                    }
                } finally {
                    writeLock.unlock();
                }

                cursor.close();
            }
            // Runs only when every queued code was written, so the next save starts empty.
            changedCodes.clear();
        }
    }

    /**
     * Focus listener that, in the bound row, is set on the stop field. code is set on each adapter
     * bind, editText is the gain field, and oldValue holds the text from when focus was gained.
     */
    private class GainFocusListener implements View.OnFocusChangeListener {
        String code;
        EditText editText;
        String oldValue = "";

        public GainFocusListener(EditText t) {
            this.editText = t;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(!hasFocus) {

                // Work is done on focus loss, and only when the text differs from the value saved
                // when focus was gained.
                if (oldValue.compareTo(((EditText)v).getText().toString()) != 0) {
                    if (!changedCodes.contains(code))
                        changedCodes.add(code);

                    // a leading decimal point gets a zero in front, a trailing
                    // one restores the previous value
                    EditText input1 = (EditText) v;
                    String temp = input1.getText().toString();
                    if (temp.length() > 0) {
                        // ".5" becomes "0.5"; "." becomes "0.", and the trailing-dot check below
                        // then restores oldValue.
                        if (temp.charAt(0) == '.') {
                            temp = "0" + temp;
                            input1.setText(temp);
                        }
                    }
                    // Only temp is tested here, so a value reset to oldValue still goes through
                    // the normalising below.
                    if (temp.length() > 0) {
                        if (temp.charAt(temp.length() - 1) == '.') {
                            input1.setText(oldValue);
                        }
                    }

                    // normalise the number and remove the leading zeros
                    if (!input1.getText().toString().equals("")) {
                        // Text with a point is re-parsed as a float and the rest as an integer:
                        // "007" becomes "7" and "2.50" becomes "2.5".
                        if (input1.getText().toString().contains (".")) {
                            input1.setText(Float.valueOf(input1.getText()
                                    .toString()) + "");
                        } else {
                            input1.setText(Integer.valueOf(input1.getText()
                                    .toString()) + "");
                        }
                    }

                    // keep this value one step below the other field's value
                    EditText input2 = editText;
                    // The clamp runs only when both fields hold numbers; an empty partner leaves
                    // this value unbounded.
                    if (!input2.getText().toString().equals("")
                            && !input1.getText().toString().equals("")) {
                        // The value must stay strictly below the partner's; with whole numbers,
                        // partner "10" and entry "15" give "9".
                        if (Float.valueOf(input1.getText().toString()).floatValue() >= Float
                                .valueOf(input2.getText().toString()).floatValue()) {
                            if (input2.getText().toString().contains (".")) {
                                // The step is one unit in the partner's last decimal place, so
                                // "12.50" gives a step of 0.01. The result is rounded to that
                                // many decimals and printed with the same count.
                                int decimalDigitLength = input2.getText().toString().length()
                                        - input2.getText().toString().indexOf (".") - 1;
                                // decimalDigitLength comes from the partner's text, so "12.50"
                                // keeps two decimals even though this field's own text was just
                                // re-parsed.
                                String formatter = "%."+decimalDigitLength+"f";
                                float otherValue = Float.valueOf(input2.getText().toString()).floatValue();
                                double temp2 = otherValue - (float)(1.0 / Math.pow(10.0, decimalDigitLength));
                                temp2 = Math.round(temp2 * Math.pow(10.0, decimalDigitLength)) / Math.pow(10.0, decimalDigitLength);
                                input1.setText(String.format(formatter, temp2));
                            } else {
                                int temp2 = Integer.valueOf(input2.getText().toString()).intValue();
                                temp2--;
                                input1.setText(temp2 + "");
                            }
                        }
                    }

                    // A value of zero, such as "0" or "0.0", clears the field, so an empty field
                    // and zero are stored the same way.
                    if (input1.getText().length() > 0 && Float.valueOf(input1.getText().toString()).floatValue() == 0.0f) {
                        input1.setText("");
                    }

                    // keep the new value
                    WiselyNotifySetting.itemsByCode.get(code).setStopValue(input1
                            .getText().toString());
                }
            } else {
                // With an empty list there are no rows to redirect to, so focus is left as it is.
                if (watchCodes.size() == 0) {
                    return;
                }
                // If focus arrives at a field other than the one last touched, it is sent back
                // there; the touched field records its text as oldValue for later comparison.
                if (focusedEdit != null && focusedEdit != ((EditText)v)) {
                    v.clearFocus();
                    focusedEdit.requestFocus();
                } else {
                    oldValue = ((EditText)v).getText().toString();
                }
            }

        }
    }

    /**
     * Focus listener that, in the bound row, is set on the gain field: editText is the stop field,
     * and the value is kept above it and stored with setGainValue.
     */
    private class StopFocusListener implements View.OnFocusChangeListener {
        String code;
        String oldValue = "";
        EditText editText;

        public StopFocusListener(EditText t) {
            this.editText = t;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(!hasFocus) {
                
                // Like the other listener, it acts only on focus loss, and only when the text
                // differs from the value recorded when focus was gained.
                if(oldValue.compareTo(((EditText)v).getText().toString()) != 0) {
                    if (!changedCodes.contains(code))
                        changedCodes.add(code);
                    
                    // a leading decimal point gets a zero in front, a trailing
                    // one restores the previous value
                    EditText input1 = (EditText)v;
                    String temp = input1.getText().toString();
                    if(temp.length() > 0) {
                        if(temp.charAt(0) == '.') {
                            temp = "0" + temp;
                            input1.setText(temp);
                        }
                    }
                    if(temp.length() > 0) {
                        if(temp.charAt(temp.length() - 1) == '.') {
                            input1.setText(oldValue);
                        }
                    }
                    
                    // normalise the number and remove the leading zeros
                    if(!input1.getText().toString().equals("")) {
                        if (input1.getText().toString().contains (".")) {
                            input1.setText(Float.valueOf(input1.getText().toString()) + "");
                        } else {
                            input1.setText(Integer.valueOf(input1.getText().toString()) + "");
                        }
                    }

                    // keep this value one step above the other field's value
                    EditText input2 = editText;
                    // The clamp runs only when both fields hold numbers; an empty stop field
                    // leaves the gain value unbounded.
                    if(!input2.getText().toString().equals("") && !input1.getText().toString().equals("")) {
                        // The value must stay strictly above the partner's; with whole numbers,
                        // partner "10" and entry "8" give "11".
                        if(Float.valueOf(input1.getText().toString()).floatValue() <= Float.valueOf(input2.getText().toString()).floatValue()) {
                            if (input2.getText().toString().contains (".")) {
                                int decimalDigitLength = input2.getText().toString().length() -
                                            input2.getText().toString().indexOf (".") - 1;
                                String formatter = "%."+decimalDigitLength+"f";
                                float otherValue = Float.valueOf(input2.getText().toString()).floatValue();
                                // The step is one unit in the partner's last decimal place, as in
                                // the lower-bound listener, but the sum is truncated with floor
                                // where the other listener rounds.
                                double temp2 = otherValue + (float)(1.0 / Math.pow(10.0, decimalDigitLength));
                                temp2 = Math.floor(temp2 * Math.pow(10.0, decimalDigitLength)) / Math.pow(10.0, decimalDigitLength);
                                input1.setText(String.format(formatter, temp2));
                            } else {
                                int temp2 = Integer.valueOf(input2.getText().toString()).intValue();
                                temp2++;
                                input1.setText(temp2 + "");
                            }
                        }
                    }
                    
                    // As in the other listener, zero clears the field before the value is stored.
                    if(input1.getText().length() > 0 && Float.valueOf(input1.getText().toString()).floatValue() == 0) {
                        input1.setText("");
                    }

                    // keep the new value
                    WiselyNotifySetting.itemsByCode.get(code).setGainValue(input1.getText().toString());
                }
            } else {
                if (watchCodes.size() == 0) {
                    return;
                }
                // The touched field is compared here with no null check, so this relies on
                // focusedEdit having been set by a touch before focus moves.
                if (focusedEdit != ((EditText)v)) {
                    v.clearFocus();
                    focusedEdit.requestFocus();
                } else {
                    oldValue = ((EditText)v).getText().toString();
                }
            }
        }
    }

    /**
     * Connects DragListView to this view: drag moves go to moveItem, the handle bounds come from
     * the move icon, and drops are always accepted.
     */
    private class DragCallback implements DragListView.DragListener {
        public DragCallback() {
        }

        public void onDragging(int pos1, int pos2) {
            // The pattern-trader layout passes the raw selector position, so 0 means the combined
            // view; the plain layout passes the clamped group index.
            moveItem(pos1, pos2, ((Quadetec.isPatternTraderFamily()) && (!Quadetec.isPatternTraderTw()))
                    ? PortfolioFragment.portfolioPosition : currentGroupIndex());
        }

        /**
         * Returns the left and right x coordinates, in window coordinates, of the row's move icon
         * (imageView2); for an icon at x=600 that is 40 wide, this gives {600, 640}.
         */
        public int[] getItemDragBounds(View itemView) {
            int arr[] = new int[2];
            itemView.findViewById (AppResources.IdRes.imageView2).getLocationInWindow(arr);
            return (new int[] { arr[0],
                    arr[0] + itemView.findViewById ( AppResources.IdRes.imageView2).getWidth() });
        }

        public boolean onDragDrop(int position) {
            return true;
        }
    }

    /**
     * Adapter over watchCodes. It also listens for scrolls so that pending gain and stop edits are
     * saved when the user starts scrolling.
     */
    public class ItemAdapter extends BaseAdapter implements
            AbsListView.OnScrollListener {

        LayoutInflater inflater;
        /**
         * Records whichever field was touched as focusedEdit. Returning false leaves the touch
         * unconsumed, so the EditText still handles it normally.
         */
        private View.OnTouchListener touchListener = new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                focusedEdit = (EditText) view;
                return false;
            }
        };

        ItemAdapter(Context c) {
            this.inflater = LayoutInflater
                    .from(c);
        }

        public int getCount() {
            return watchCodes.size();
        }

        public Object getItem(int position) {
            return watchCodes.get(position);
        }

        /**
         * Row ids are positions, so they change when rows are reordered or removed.
         */
        public long getItemId(int position) {
            return position;
        }

        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }

        /**
         * On a touch scroll, clearing focus fires the focus-loss handler, which commits the edit
         * and queues its code; focus is then requested again, and the queue is saved.
         */
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                if (focusedEdit != null) {
                    focusedEdit.clearFocus();
                    focusedEdit.requestFocus();
                }

                saveChangedConditions();
            }
        }

        /**
         * A ViewHolder holds each inflated row's views and listeners in the row's tag, and
         * recycled rows reuse it. Binding differs by layout: gain and stop fields from alert
         * items, or a plain name from watchCodes.
         */
        public View getView(final int position, View inputConvertView,
                ViewGroup parent) {
            View convertView = inputConvertView;
            // This new holder is only used for a freshly inflated row; a recycled row replaces it
            // with the one stored in its tag.
            ViewHolder viewHolder = new ViewHolder();
            if (convertView == null) {
                if ((Quadetec.isPatternTraderFamily())
                        && (!Quadetec.isPatternTraderTw())) {
                    convertView = inflater.inflate(AppResources.LayoutRes.manageportfolio_item_q98_k, null);

                    viewHolder.deleteIcon = ((ImageView) convertView.findViewById( AppResources.IdRes.imageView1));
                    viewHolder.fitNameText = ((FontFitTextView) convertView.findViewById( AppResources.IdRes.textView1));
                    viewHolder.moveIcon = ((ImageView) convertView.findViewById( AppResources.IdRes.imageView2));
                    viewHolder.gainEdit = ((EditText) convertView.findViewById( AppResources.IdRes.gain_tv));
                    viewHolder.stopEdit = ((EditText) convertView.findViewById( AppResources.IdRes.stop_tv));

                    viewHolder.stopListener = new StopFocusListener (viewHolder.stopEdit);
                    viewHolder.gainListener = new GainFocusListener (viewHolder.gainEdit);

                    // The listeners are crossed: the gain field gets the stop-bounded listener
                    // (partner: stop field) and the stop field gets the gain-bounded listener
                    // (partner: gain field), so each field is clamped against the other.
                    viewHolder.gainEdit.setOnFocusChangeListener(viewHolder.stopListener);
                    viewHolder.stopEdit.setOnFocusChangeListener(viewHolder.gainListener);

                    // Both fields record themselves as focusedEdit on touch, which the focus
                    // listeners use to send stray focus back.
                    viewHolder.gainEdit.setOnTouchListener(touchListener);
                    viewHolder.stopEdit.setOnTouchListener(touchListener);
                } else {
                    convertView = inflater.inflate(AppResources.LayoutRes.manageportfolio_item_q98, null);

                    viewHolder.deleteIcon = ((ImageView) convertView.findViewById( AppResources.IdRes.imageView1));
                    viewHolder.nameText = ((TextView) convertView.findViewById( AppResources.IdRes.textView1));
                    viewHolder.moveIcon = ((ImageView) convertView.findViewById( AppResources.IdRes.imageView2));
                }
                
                // The tags are fixed strings, so views can be found by tag in the same way as the
                // buttons above.
                viewHolder.deleteIcon.setTag ("iv_delete");
                
                viewHolder.moveIcon.setTag ("iv_move");

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if ((Quadetec.isPatternTraderFamily())
                    && (!Quadetec.isPatternTraderTw())) {
                // Rows here are bound from alertItems by position while the count comes from
                // watchCodes, so both lists must be kept in the same order.
                NotifySetting notify = WiselyNotifySetting.alertItems.get(position);
                String code = notify.getCommodityId();
                // The listeners come with the recycled row, so their code is updated on every bind
                // to point at the symbol now shown.
                viewHolder.stopListener.code = code;
                viewHolder.gainListener.code = code;
                if (notify != null) {
                    PortfolioEntry info = PortfolioManager.cacheBySymbol.get(code);
                    if (info != null) {
                        // ":US" codes show the exchange field. Other names under 20 characters
                        // show the display name, and longer ones fall back to the exchange field.
                        if(code.endsWith(":US"))
                            viewHolder.fitNameText.setText(info.getExchange());
                        else if(info.getDisplayName().length() < 20)
                            viewHolder.fitNameText.setText(info.getDisplayName());
                        else
                            viewHolder.fitNameText.setText(info.getExchange());
                    }
                    // Prefixing with an empty string turns the stored values into text for the
                    // fields.
                    viewHolder.gainEdit.setText("" + notify.getGainValue());
                    viewHolder.stopEdit.setText("" + notify.getStopValue());
                }
            } else {
                // In the plain layout the row shows the name of the symbol in watchCodes; rows
                // with no cache entry keep whatever text the view already had.
                String code = watchCodes.get(position);
                PortfolioEntry info = PortfolioManager.cacheBySymbol.get(code);
                if (info != null) {
                    if(code.endsWith(":US"))
                        viewHolder.nameText.setText(info.getExchange());
                    else if(info.getDisplayName().length() < 20)
                        viewHolder.nameText.setText(info.getDisplayName());
                    else
                        viewHolder.nameText.setText(info.getExchange());
                }
            }
            // A new click listener is set on every bind so a recycled row deletes the position it
            // now shows, not the one it was first created for.
            viewHolder.deleteIcon.setOnClickListener (new View.OnClickListener() 
            {
                
                @Override
                public void onClick(View arg0) 
                {
                    confirmRemoveItem(position);
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView nameText;
            FontFitTextView fitNameText;
            ImageView deleteIcon;
            ImageView moveIcon;
            EditText  gainEdit;
            EditText  stopEdit;
            StopFocusListener stopListener;
            GainFocusListener gainListener;
        }

    }
}
