/*
 * Wraps an inflated menu layout whose grid is filled with one of two adapters. The Common_App and
 * Apps types get an AppGridAdapter of launchable apps, and clicks launch the selected app through
 * handleIndexClick. Every other type gets a MenuGridAdapter over MenuBuilder items, and clicks go
 * through handleItemClick to MenuBuilder.handleClick. Both paths show the startactivity_error
 * toast when launching fails. showText, clearItems and reloadItems act only on the app adapter and
 * do nothing for menu grids.
 */
package com.quadetec.android.quadetec.ui.q98.menu;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ui.q98.menu.MenuBuilder.MenuItem2;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.TitleBar;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.AppResources;

public class MenuPanel extends View {
    private MenuBuilder model;
    private MenuGridAdapter adapter;
    private AppGridAdapter commonAdapter;
    private android.app.Activity activity;
    private View rootView;
    private GridView gridView;
    private TitleBar titleBar;
    private FontFitTextView titleText;
    private MenuItem2 menuType;

    public MenuPanel(Context context, MenuItem2 type) {
        super(context);
        // Three columns with the normal layout are the default. PATTERN_TRADING always gets two
        // columns with the large layout, and other types get them only in the pattern or channel
        // edition when the menu is not compact, the edition is not KTW and the large grid is on.
        if ((!Quadetec.isPatternEdition() && !Quadetec.isChannelEdition() || Quadetec.usesCompactMenu()
                || Quadetec.isKtwEdition() || !Quadetec.usesLargeMenuGrid())
                && !type.equals(MenuItem2.PATTERN_TRADING)){
            setup(context, type, 3, false);
        }else {
            setup(context, type, 2, true);
        }
    }

    public MenuPanel(Context context, MenuItem2 type, int columnCount, boolean useLargeLayout) {
        super(context);
        setup(context, type, columnCount, useLargeLayout);
    }

    public void setup(Context context, MenuItem2 type, int columnCount, boolean useLargeLayout) {
        // The cast requires the context to be an Activity; a different Context throws
        // ClassCastException.
        activity = (Activity) context;
        rootView = inflate(context, AppResources.LayoutRes.q98_menu_fragment, null);
        gridView = (GridView) rootView.findViewById(AppResources.IdRes.q98_grid_view);
        titleBar = (TitleBar) rootView.findViewById(AppResources.IdRes.underBar1);
        titleText = (FontFitTextView)rootView.findViewById(AppResources.IdRes.underBar1_title2);
        // The title bar is shown only in the pattern or channel edition, and not in KTW or the
        // compact menu.
        if (!Quadetec.isPatternEdition() && !Quadetec.isChannelEdition() || Quadetec.isKtwEdition() || Quadetec.usesCompactMenu()){
            titleBar.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
        }
        menuType = type;
        // The model is built for every type, but only the menu-grid branch passes it on.
        model = new MenuBuilder(type);
        gridView.setNumColumns(columnCount);
        if (activity != null) {
            if (menuType == MenuBuilder.MenuItem2.Common_App || menuType == MenuBuilder.MenuItem2.Apps) {
                commonAdapter = new AppGridAdapter(activity, menuType ,gridView);
                if (gridView != null) {
                    gridView.setAdapter(commonAdapter);
                    // The adapter is given the grid after it has been set as the grid's adapter.
                    commonAdapter.setGridView(gridView);
                }
                if (Quadetec.isKtwEdition()){
                    gridView.setBackgroundColor(getResources().getColor(AppResources.ColorRes.q98KTW_bg));
                }
                // App grids route clicks by position to a launch intent rather than to a menu
                // item.
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                            long id) {
                        handleIndexClick((GridView) adapterView, view, position);
                    }
                });
            } else {
                adapter = new MenuGridAdapter(activity, gridView, model, useLargeLayout);
                if (gridView != null)
                    gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                            long id) {
                        handleItemClick((GridView) adapterView, view, position, id);
                    }
                });
            }
        }
    }

    public View getview() {
        return rootView;
    }

    /**
     * Forwards the city and username to the app adapter; for menu grids commonAdapter is null and
     * nothing happens.
     */
    public void showText(String city, String username) {
        if (activity != null && commonAdapter != null) {
            commonAdapter.onPackageChanged(activity, city, username);
        }
    }

    public void clearItems() {
        if (activity != null && commonAdapter != null) {
            commonAdapter.loadOtherApps();
        }
    }

    public void reloadItems() {
        if (activity != null && commonAdapter != null) {
            commonAdapter.loadFeaturedApps();
        }
    }

    public void handleItemClick(GridView gridView, View v, int position, long id) {
        if (activity != null) {
            // The position is turned back into its MenuItem2 through the same adapter that draws
            // the cell.
            MenuItem2 menuType = (MenuItem2) adapter.getItem(position);
            // handleClick returns false when it could not act, and the user then sees the
            // start-activity error toast.
            if (!MenuBuilder.handleClick(activity, menuType)) {
                ToastHelper.showToast(activity, activity.getResources().getString(AppResources.StringRes.startactivity_error));
            }
        }
    }

    public void handleIndexClick(GridView gridView, View v, int position) {
        if (activity != null) {
            // Entries without resolve info are ignored without any message; for the others, a
            // launch intent is built and started, with a toast if starting fails.
            ResolveInfo intent = commonAdapter.getEntry(position).resolveInfo;
            if (intent != null) {
                if (!AppGridAdapter.startActivitySafely(AppGridAdapter.createLaunchIntent(intent), activity)) {
                    ToastHelper.showToast(activity, activity.getResources().getString(AppResources.StringRes.startactivity_error));
                }
            }
        }
    }
}
