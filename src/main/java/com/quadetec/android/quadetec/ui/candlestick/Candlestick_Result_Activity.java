/*
 * Shows the result of one candlestick pattern screen and lets the user move the found symbols
 * between three grids by long-press and drag. The grids are the screen results, the symbols
 * tracked for this screen, and the currently chosen portfolio group. onCreate reads the screen
 * parameters and results from the intent extras. onResume reloads the tracked list and the group,
 * then registers PortfolioManager listeners that onPause clears again. A long click starts a drag
 * and attaches the shared touch listener, and hitTest decides the drop zone. The drop then ends in
 * addTrack, addToPortfolio, removeTrack or addToWatchList, each of which refreshes the affected
 * adapters and shows a toast.
 */
package com.quadetec.android.quadetec.ui.candlestick;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.equationscreener.TrackManager;
import com.quadetec.android.quadetec.data.equationscreener.eq_paser;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.ProductConfig;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.ta.SimpleTaActivity;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.util.DragImageOverlay;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;
import com.quadetec.android.quadetec.ui.util.GridViewButton;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifySetting;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Candlestick_Result_Activity extends ParentActivity {
  /**
   * Maximum item count for one portfolio group, read once from ProductConfig in initGroups and
   * checked by addToPortfolio.
   */
  int portfolioLimit;
  GridView trackedGrid;
  TrackedAdapter trackedAdapter;
  TrackManager screenerQuery;
  /**
   * Rows of the tracked grid; each map holds the symbol under "Id" and the screen date under
   * "time". removeTrack relies on that exact key set for map equality.
   */
  List<HashMap<String, String>> trackedItems = new ArrayList<HashMap<String, String>>();
  FakeSpinnerButton groupButton;
  /**
   * Number of tracks already stored for this screen key when the activity was created; addTrack
   * adds it to trackedItems.size() when enforcing the cap of 12.
   */
  int existingCount = 0;
  /**
   * searchId, function and period together form the key under which TrackManager stores and loads
   * tracks for this screen.
   */
  int searchId;
  int function;
  /**
   * Chart period: 0 maps to DAILY, 1 to WEEKLY, any other value to MONTHLY when a chart is opened.
   */
  int period = 0;
  /**
   * Index into PortfolioManager.portfolios of the group shown in the portfolio grid, changed only
   * through the group dialog.
   */
  int groupIndex = 0;
  GridView portfolioGrid;
  PortfolioAdapter portfolioAdapter;
  /**
   * Copy of the chosen group's symbols, refilled by selectGroup, backing the portfolio grid.
   */
  List <String> portfolioSymbols = new ArrayList<String>();
  String title;
  GridView resultGrid;
  ResultAdapter resultAdapter;
  TextView titleView;
  TextView timeView;
  TextView resultCountView;
  ArrayList<eq_paser.resultitem> results;
  ImageView trashView;
  DragImageOverlay dragController;
  // grid the dragged button came from: 0 results, 1 tracked, 2 portfolio
  int dragSource = 0;
  /**
   * Adapter position of the dragged button within its source list, used on drop to fetch the
   * symbol.
   */
  int dragPosition = 0;
  TableRow firstRow;
  TableRow secondRow;
  /**
   * Scratch buffers for getLocationOnScreen in hitTest, reused on every move event instead of
   * allocating new arrays.
   */
  int[] gridLocation = new int[2];
  int[] trackedLocation = new int[2];
  int[] portfolioLocation = new int[2];
  int[] trashLocation = new int[2];
  /**
   * Screen date as passed in the extras; an empty string makes refreshView show the never-searched
   * text instead of a date.
   */
  String date = "";
  /**
   * Result count from the extras. updateResultCount may overwrite it with results.size(), and
   * onKeyDown compares the resulting value with eodCount.
   */
  int totalCount;
  Context context;
  int eodCount;
  // drop zone from hitTest
  int dropTarget = -1;
  
  /**
   * Pulsing trash animation; null whenever no pulse is running, which lets startTrashAnimation
   * tell whether to start one.
   */
  Animation scaleAnimation = null;    
    
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Without extras there is nothing to show, so the activity finishes right away and never
    // inflates its layout.
    super.onCreate(savedInstanceState);
    context = this;
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) { 
      title = bundle.getString("title");
      searchId = bundle.getInt("id");
      function = bundle.getInt("function");
      date = bundle.getString("date");
      totalCount = bundle.getInt("totle");
      period = bundle.getInt("period");
      results = bundle.getParcelableArrayList("result");
      eodCount = bundle.getInt("eod_count");
      // The layout is set before the findViewById calls, and initScreener and initGroups run
      // before the result adapter is created. onResume relies on these views and adapters
      // existing.
      setContentView(AppResources.LayoutRes.candlestick_result);
      
      titleView = (TextView) findViewById(AppResources.IdRes.textView1);
      timeView = (TextView) findViewById(AppResources.IdRes.tv_time);
      resultCountView = (TextView) findViewById(AppResources.IdRes.tv_result);
      resultGrid = (GridView) findViewById(AppResources.IdRes.gv_result);
      trackedGrid = (GridView) findViewById(AppResources.IdRes.gridView1);
      portfolioGrid = (GridView) findViewById(AppResources.IdRes.GridView2);
      firstRow = (TableRow) findViewById(AppResources.IdRes.tableRow3);
      secondRow = (TableRow) findViewById(AppResources.IdRes.TableRow01);
      groupButton = (FakeSpinnerButton) findViewById(AppResources.IdRes.bt_group);
      trashView = (ImageView) findViewById(AppResources.IdRes.trash); 
      titleView.setText(title);
      dragController = new DragImageOverlay(this);
      initScreener();
      initGroups();
      resultAdapter = new ResultAdapter(this);
      resultGrid.setAdapter(resultAdapter);      
    } else {
      finish();
    }
  }

  @Override
  protected void onResume() {
    // The TrackManager database is reopened here because onPause closes it, so every resume pairs
    // with the previous pause.
    super.onResume();
    if (screenerQuery != null) {
      screenerQuery.openDatabase(this);
    }
    refreshView();
    // PortfolioManager holds one static status listener. After a successful change it reloads the
    // group. If addToWatchList left a pendingSymbol, it clears that symbol and shows the removal
    // toast once.
    PortfolioManager.setStatusListener(new PortfolioManager.StatusListener() {
      public void onStatusChanged(final boolean bln) {
        if(bln) {
          selectGroup(groupIndex);
          resultAdapter.notifyDataSetChanged();
          if (pendingSymbol != null) {
            // pendingSymbol is copied and cleared before the toast is posted, so a second status
            // callback cannot show the same removal twice.
            final String removedSymbol = pendingSymbol;
            pendingSymbol = null;
            runOnUiThread(new Runnable() {                  
                @Override
                public void run() {
                  ToastHelper.showToast(context, buildMessage(getResources().getString(AppResources.StringRes.track_tip_removeportfolio),addToActionList(removedSymbol))); 
                }
              });
          }
        }
        
      }
    });      
    // Any item notification from PortfolioManager reloads the visible group so the portfolio grid
    // matches the stored symbols.
    PortfolioManager.setChangeListener(new PortfolioManager.ChangeListener() {

      @Override
      public void onItemNotified(String symbol) {
        selectGroup(groupIndex); 
      }
    });  
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Drag state is torn down on pause: touch listeners detached, both static PortfolioManager
    // listeners cleared so they no longer reach this activity, the database closed and any running
    // drag stopped.
    trackedGrid.setOnTouchListener(null);
    resultGrid.setOnTouchListener(null);
    PortfolioManager.setChangeListener(null);
    PortfolioManager.setStatusListener(null);
    if (screenerQuery != null) {
      screenerQuery.closeDatabase();
    }    
    dragController.stopDrag();
  }

  public void initScreener() {
    trackedAdapter = new TrackedAdapter(this);
    trackedGrid.setAdapter(trackedAdapter);
    screenerQuery = new TrackManager(this);
    // Counted once here; refreshView later reloads trackedItems but does not recount this value.
    existingCount = screenerQuery.countTracks(searchId, function, period);
  }

  public void initGroups() {
    // Sets up the group grid and the group button. Tapping the button lists every group name in a
    // single-choice dialog, and picking a different group calls selectGroup.
    portfolioLimit = getPortfolioLimit();
    portfolioAdapter = new PortfolioAdapter(this);
    portfolioGrid.setAdapter(portfolioAdapter);
    
    groupButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        final String[] groupNames = new String[PortfolioManager.portfolios.size()];
        int i = 0;
        for (PortfolioManager portfolio : PortfolioManager.portfolios) {
          if (portfolio != null) {
            groupNames[i++] = portfolio.getPortfolioName();
          }
        }
        AlertDialogHelper alertDialog = new AlertDialogHelper(Candlestick_Result_Activity.this);
        alertDialog.showSingleChoiceDialog(
            groupNames,
            groupIndex,
            getResources().getString(AppResources.StringRes.Group_),
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                // Re-selecting the current group skips the reload; the dialog is cancelled either
                // way.
                if (groupIndex != which) {
                  groupIndex = which;
                  selectGroup(groupIndex);
                }                
                dialog.cancel();
              }
            });
      }
    });
  }

  public void refreshView() {
    if(date.length() == 0){
      timeView.setText(this.getResources().getString(AppResources.StringRes.eqresult_never_search));
    } else {
      // Dashes become slashes for display, so a stored date such as 2020-01-31 appears as
      // 2020/01/31.
      timeView.setText(date.replaceAll("-", "/"));
    }
    updateResultCount();
    resultAdapter.notifyDataSetChanged();
    // loadTrackIds receives the current list and its return value replaces it, so the tracked grid
    // always shows what TrackManager returns for this screen key.
    trackedItems = screenerQuery.loadTrackIds(searchId, function, period, trackedItems);
    trackedAdapter.notifyDataSetChanged();
    // selectGroup runs last so the portfolio grid is reloaded from PortfolioManager on every
    // refresh.
    selectGroup(groupIndex);
  }
  
  public void updateResultCount() {
    // Up to 100 results the count is taken from the list actually received, so a totalCount of 80
    // with 75 received items shows 75. Above 100 the over-limit text shows totalCount as it is.
    // The text "count" in the resource is replaced by the number.
    if (totalCount > 0) {
      String tmp_str;
      if(totalCount <=100)
      {
        tmp_str = this.getResources().getString(AppResources.StringRes.kline_result);
        totalCount = (totalCount == results.size())? totalCount:results.size();
      }else {
        tmp_str = this.getResources().getString(AppResources.StringRes.kline_result_over);
      }
      tmp_str = tmp_str.replaceAll("count",String.valueOf(totalCount));
      resultCountView.setText(this.getResources().getString(AppResources.StringRes.eq_result) + tmp_str);
    } else {
      resultCountView.setText(this.getResources().getString(AppResources.StringRes.eq_result) + ": " + this.getResources().getString(AppResources.StringRes.eq_result_nodata));
    }
  }

  // Drop zone under the dragged image: 0 results, 1 tracked, 2 portfolio, 3 trash, -1 none
  private int hitTest(float x, float y) {
    // Each zone test only checks the vertical band: the hit counts when the touch y or y plus the
    // drag image height lies strictly inside the view's height. Later tests overwrite earlier
    // ones, so trash beats portfolio, which beats tracked, which beats results.
    int type = -1;
    int dragHeight = dragController.getImageView().getHeight();
    int dragWidth = dragController.getImageView().getWidth();
    if (resultGrid.getVisibility() == View.VISIBLE) {
      resultGrid.getLocationOnScreen(gridLocation);
      if ((y > gridLocation[1] && y < gridLocation[1] + resultGrid.getHeight()) || (y + dragHeight > gridLocation[1] && y + dragHeight < gridLocation[1] + resultGrid.getHeight())) {
        type = 0;
      }
    }
    if (trackedGrid.getVisibility() == View.VISIBLE) {
      trackedGrid.getLocationOnScreen(trackedLocation);
      if ((y > trackedLocation[1] && y < trackedLocation[1] + trackedGrid.getHeight())
          || (y + dragHeight > trackedLocation[1] && y + dragHeight < trackedLocation[1] + trackedGrid.getHeight())) {
        type = 1;
      }
    }
    if (portfolioGrid.getVisibility() == View.VISIBLE) {
      portfolioGrid.getLocationOnScreen(portfolioLocation);
      if ((y > portfolioLocation[1] && y < portfolioLocation[1] + portfolioGrid.getHeight())
          || (y + dragHeight > portfolioLocation[1] && y + dragHeight < portfolioLocation[1] + portfolioGrid.getHeight())) {
        type = 2;
      }
    }
    if (trashView.getVisibility() == View.VISIBLE) {
      trashView.getLocationOnScreen(trashLocation);
      if ((y > trashLocation[1] && y < trashLocation[1] + trashView.getHeight())
          || (y + dragHeight > trashLocation[1] && y + dragHeight < trashLocation[1] + trashView.getHeight())) {
        // Only the trash also checks x. With the image 100 pixels wide, a touch at x 300 counts
        // when the trash starts left of 350.
        if (x + dragWidth / 2 > trashLocation[0]) {
          type = 3;
        }
      }
    }
    return type;
  }

  public class ViewHolder {
    GridViewButton button;
  }

  /**
   * Shared by all three grids. It is attached in a long click and detached on ACTION_UP, and it
   * only handles events while dragController reports a drag.
   */
  View.OnTouchListener touchListener = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      if (!dragController.isDragging()) {
        // Returning false when no drag is running leaves normal scrolling and clicks to the grid.
        return false;
      } else {
        if (dragController.isDragging()) {
          int rawY = (int) event.getRawY();
          int rawX = (int) event.getRawX();
          switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
              if (dragController.getImageView() != null) {
                // The drag image is drawn one and a half image widths to the left of the finger,
                // so a 100 pixel image sits 150 pixels left of the touch point.
                dragController.moveDrag((int) event.getRawX() - dragController.getImageView().getWidth() * 3 / 2, (int) event.getRawY());
              }
              dropTarget = hitTest(rawX, rawY);
              // Highlighting follows the allowed drops. Results may go to the tracked grid or the
              // portfolio. Tracked items may go to the portfolio or to the trash. Portfolio items
              // may only go to the trash, which pulses while it is the target.
              if (dragSource == 0) {
                if (dropTarget == 1) {
                  trackedGrid.setBackgroundColor(Color.parseColor("#A1FF9500"));
                  portfolioGrid.setBackgroundColor(Color.TRANSPARENT);
                } else if (dropTarget == 2) {
                  trackedGrid.setBackgroundColor(Color.TRANSPARENT);
                  portfolioGrid.setBackgroundColor(Color.parseColor("#A1FF9500"));
                } else {
                  trackedGrid.setBackgroundColor(Color.TRANSPARENT);
                  portfolioGrid.setBackgroundColor(Color.TRANSPARENT);
                }
              } else if (dragSource == 1) {
                if (dropTarget == 3) {
                  trackedGrid.setBackgroundColor(Color.TRANSPARENT);
                  portfolioGrid.setBackgroundColor(Color.TRANSPARENT);
                  startTrashAnimation();
                } else if (dropTarget == 2) {
                  trackedGrid.setBackgroundColor(Color.TRANSPARENT);
                  portfolioGrid.setBackgroundColor(Color.parseColor("#A1FF9500"));
                  stopTrashAnimation();
                } else {
                  trackedGrid.setBackgroundColor(Color.TRANSPARENT);
                  portfolioGrid.setBackgroundColor(Color.TRANSPARENT);
                  stopTrashAnimation();
                }
              } else if (dragSource == 2) {
                if (dropTarget == 3) {
                  trackedGrid.setBackgroundColor(Color.TRANSPARENT);
                  portfolioGrid.setBackgroundColor(Color.TRANSPARENT);
                  startTrashAnimation();
                } else {
                  stopTrashAnimation();
                }
              }
              break;
            case MotionEvent.ACTION_UP:
              if (dragController.isDragging()) {
                dropTarget = hitTest(rawX, rawY);
                switch (dragSource) {
                  case 0:
                    if (dropTarget == 1) {
                      // Adding a track needs the pattern-track permission; without it the billing
                      // tip is shown and the result grid is redrawn so the hidden button
                      // reappears.
                      boolean isRealTime = Client.getAuthManager().getUser().getPermissions().canUsePatternTrack();
                      if(isRealTime) {
                        addTrack(results.get(dragPosition));
                      }else {
                        Quadetec.showBillingTip(context);
                        resultAdapter.notifyDataSetChanged();
                      }    
                    } else if (dropTarget == 2) {
                      addToPortfolio(results.get(dragPosition).getCode());                     
                    }else
                      resultAdapter.notifyDataSetChanged();
                    break;
                  case 1:
                    if (dropTarget == 3) {
                      // Tracked rows are removed by both symbol and time, since removeTrack
                      // matches the whole map.
                      String symbolId = trackedItems.get(dragPosition).get("Id");
                      removeTrack(symbolId, trackedItems.get(dragPosition).get("time"));
                    } else if (dropTarget == 2) {
                      String code = trackedItems.get(dragPosition).get("Id");
                      addToPortfolio(code);
                    }
                    trackedAdapter.notifyDataSetChanged();
                    break;
                  case 2:
                    if (dropTarget == 3) {
                      // Dropping a portfolio symbol on the trash removes it from the current group
                      // through addToWatchList; the result toast comes later from the status
                      // listener.
                      addToWatchList(portfolioSymbols.get(dragPosition));
                    }
                    portfolioAdapter.notifyDataSetChanged();
                    break;
                  default:
                    break;
                }
              }
              // Cleanup runs for every release, whether or not a drop happened. It stops the
              // pulse, ends the drag, clears highlights and detaches this listener from the grid
              // that received the release.
              stopTrashAnimation();
              dragController.stopDrag();
              dragController.setTag(null);
              trackedGrid.setBackgroundColor(Color.TRANSPARENT);
              portfolioGrid.setBackgroundColor(Color.TRANSPARENT);
              v.setOnTouchListener(null);
              // ACTION_UP returns false, while other events during a drag return true below and
              // are consumed.
              return false;
            default:
              break;
          }
        }
      }

      return true;
    }
  };

      
  private void startTrashAnimation() {
    if (scaleAnimation == null) {
      // The pulse scales the trash icon from 1 to 1.5 around its centre for 800 ms, repeating
      // forever and reversing each time. It is built only when none is running, so repeated move
      // events do not restart it.
      scaleAnimation = new ScaleAnimation(1,(float) 1.5,1,(float) 1.5,trashView.getWidth()/2,trashView.getHeight()/2);    
    scaleAnimation.setDuration(800);    
    scaleAnimation.setRepeatCount(-1);   
    scaleAnimation.setFillAfter(false);      
    scaleAnimation.setInterpolator(new DecelerateInterpolator());  
    scaleAnimation.setRepeatMode(Animation.REVERSE);   
    trashView.startAnimation(scaleAnimation);
    }

  }
  
  private void stopTrashAnimation() {
    if (scaleAnimation != null) {
      // Setting the field back to null lets the next startTrashAnimation build and start a fresh
      // pulse.
      scaleAnimation.reset();
      scaleAnimation.cancel();
      scaleAnimation = null;
    }
    
  }

  private class TrackedAdapter extends BaseAdapter {
    LayoutInflater inflater;

    TrackedAdapter(Context context) {
      inflater = LayoutInflater.from(context);
    }

    public int getCount() {
      return trackedItems.size();
    }

    public Object getItem(int position) {
      return position;
    }

    public long getItemId(int position) {
      return position;
    }

    /**
     * A new row view is inflated on every call and convertView is never reused, so each button
     * gets fresh listeners bound to its own position.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
      final ViewHolder holder;
      holder = new ViewHolder();
      convertView = inflater.inflate(AppResources.LayoutRes.commodityselector_bt_item,
          null);
      holder.button = (GridViewButton) convertView.findViewById(AppResources.IdRes.iv_bt);
      convertView.setTag(holder);
      if (position < trackedItems.size()) {
        holder.button.setText(addToActionList(trackedItems.get(position).get("Id")));
        CommodityRepository commodity = CommodityRepository.cache.getCommodity(trackedItems.get(position).get("Id"));
        // Index and market index names may be long, so their buttons scroll the text once as a
        // marquee instead of cutting it off.
        if (commodity != null && (commodity.getMarket() == SecurityType.Index||commodity.getMarket() == SecurityType.MarketIndex)) {
          holder.button.setEllipsize(TextUtils.TruncateAt.MARQUEE);
          holder.button.setMarqueeRepeatLimit(1);
        }
        holder.button.setVisibility(View.VISIBLE);
        holder.button.setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View v) {
            // A tap during a drag only redraws the grid and ends the drag. Otherwise it makes this
            // symbol the default item and all tracked symbols the list to page through, saves the
            // chart period and opens FragmentTabActivity.
            if (!dragController.isDragging()) {
              if(position<trackedItems.size()){
                PortfolioManager.setDefaultItem(trackedItems.get(position).get("Id"));
                List <String> symbols = new ArrayList<String>();
                for(HashMap<String,String> itemname: trackedItems){
                  symbols.add(itemname.get("Id"));
                }
                PortfolioManager.setNonWarrantItems(symbols);
                String periodstr;
                if(period == 0){
                  periodstr = QuoteCache.Period.DAILY.name();
                }else if(period == 1){
                  periodstr = QuoteCache.Period.WEEKLY.name();
                }else {
                  periodstr = QuoteCache.Period.MONTHLY.name();
                }
                PreferenceStore.getInstance(context).setPeriod(periodstr);
               Bundle bundle = new Bundle();
               bundle.putString("Location", "1:0");
               Intent intent = new Intent();
               intent.setClass(context, FragmentTabActivity.class);
               intent.putExtras(bundle);
               startActivity(intent);
              }
            } else {
              trackedAdapter.notifyDataSetChanged();
              dragController.stopDrag();
            }
          }
        });
        holder.button.setOnLongClickListener(new View.OnLongClickListener() {
          
          @Override
          public boolean onLongClick(View v) {
            // Hiding the pressed button makes it look lifted into the drag image. The image starts
            // one button width to its left, and the touch listener goes on this grid with source 1
            // and this position recorded for the drop.
            v.setVisibility(View.INVISIBLE);
            int[] location = new int[2];
            v.getLocationInWindow(location);
            dragController.startDrag(v, location[0] - v.getWidth(), location[1]);
            dragSource = 1;
            dragPosition = position;
            trackedGrid.setOnTouchListener(touchListener);
            return false;
          }
        });
      }
      return convertView;
    }
  }
  
  private class ResultAdapter extends BaseAdapter {
    LayoutInflater inflater;

    ResultAdapter(Context context) {
      inflater = LayoutInflater.from(context);
    }

    public int getCount() {
      return results.size();
    }

    public Object getItem(int position) {
      return position;
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      holder = new ViewHolder();
      convertView = inflater.inflate(AppResources.LayoutRes.commodityselector_bt_item,
          null);
      holder.button = (GridViewButton) convertView.findViewById(AppResources.IdRes.iv_bt);
      if (position < results.size()) {
        holder.button.setText(addToActionList(results.get(position).getCode()));
        holder.button.setVisibility(View.VISIBLE);
        holder.button.setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View v) {
            if (!dragController.isDragging()) {
              // Users with chart permission get FragmentTabActivity with every result as the
              // paging list. Others get SimpleTaActivity for the tapped symbol only, with
              // SINGLE_TOP.
              boolean isRealTime = Client.getAuthManager().getUser().getPermissions().canViewChart();
              if(isRealTime) {
                PortfolioManager.setDefaultItem(results.get(position).getCode());
                List<String> nonWarrantResults = new ArrayList<String>();
                for(eq_paser.resultitem list: results) {
                  nonWarrantResults.add(list.getCode());
                }
                PortfolioManager.setNonWarrantItems(nonWarrantResults);
                String periodstr;
                if(period == 0){
                  periodstr = QuoteCache.Period.DAILY.name();
                }else if(period == 1){
                  periodstr = QuoteCache.Period.WEEKLY.name();
                }else {
                  periodstr = QuoteCache.Period.MONTHLY.name();
                }
                PreferenceStore.getInstance(context).setPeriod(periodstr);
               Bundle bundle = new Bundle();
               bundle.putString("Location", "1:0");
               Intent intent = new Intent();
               intent.setClass(context, FragmentTabActivity.class);
               intent.putExtras(bundle);
               startActivity(intent);
              }else {
                PortfolioManager.setDefaultItem(results.get(position).getCode());
                Intent intent = new Intent(context, SimpleTaActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
              }              
            } else {
              resultAdapter.notifyDataSetChanged();
              dragController.stopDrag();
            }
          }
        });
        holder.button.setOnLongClickListener(new View.OnLongClickListener() {
          
          @Override
          public boolean onLongClick(View v) {
            // Same drag start as the tracked grid, with source 0 so a drop can go to the tracked
            // grid or the portfolio.
            v.setVisibility(View.INVISIBLE);
            int[] location = new int[2];
            v.getLocationInWindow(location);
            dragController.startDrag(v, location[0] - v.getWidth(), location[1]);
            dragSource = 0;
            dragPosition = position;
            resultGrid.setOnTouchListener(touchListener);
            return false;
          }
        });
      }
      return convertView;
    }
  }
  
  public class PortfolioAdapter extends BaseAdapter {
    LayoutInflater inflater;

    PortfolioAdapter(Context context) {
      inflater = LayoutInflater.from(context);
    }

    public int getCount() {
      return portfolioSymbols.size();
    }

    public Object getItem(int position) {
      return position;
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
      final ViewHolder holder;
      holder = new ViewHolder();
      convertView = inflater.inflate(AppResources.LayoutRes.commodityselector_bt_item,
          null);
      holder.button = (GridViewButton) convertView.findViewById(AppResources.IdRes.iv_bt);
      convertView.setTag(holder);
      if (position < portfolioSymbols.size()) {
        holder.button.setText(addToActionList(portfolioSymbols.get(position)));
        CommodityRepository commodity = CommodityRepository.cache.getCommodity(portfolioSymbols.get(position));
        if (commodity != null && (commodity.getMarket() == SecurityType.Index||commodity.getMarket() == SecurityType.MarketIndex)) {
          holder.button.setEllipsize(TextUtils.TruncateAt.MARQUEE);
          holder.button.setMarqueeRepeatLimit(1);
        }
        holder.button.setVisibility(View.VISIBLE);
        holder.button.setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View v) {
            if (!dragController.isDragging()) {
              if(position<portfolioSymbols.size()){
                PortfolioManager.setDefaultItem(portfolioSymbols.get(position));
                // The whole current group becomes the paging list, in group order.
                List<String> nonWarrantItems = new ArrayList<String>();
                for(String list: portfolioSymbols) {
                  nonWarrantItems.add(list);
                }
                PortfolioManager.setNonWarrantItems(nonWarrantItems);
                String periodstr;
                if(period == 0){
                  periodstr = QuoteCache.Period.DAILY.name();
                }else if(period == 1){
                  periodstr = QuoteCache.Period.WEEKLY.name();
                }else {
                  periodstr = QuoteCache.Period.MONTHLY.name();
                }
                PreferenceStore.getInstance(context).setPeriod(periodstr);
                Bundle bundle = new Bundle();
                bundle.putString("Location", "1:0");
                Intent intent = new Intent();
                intent.setClass(context, FragmentTabActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
              }
            } else {
              portfolioAdapter.notifyDataSetChanged();
              dragController.stopDrag();
            }
          }
        });
        holder.button.setOnLongClickListener(new View.OnLongClickListener() {
          
          @Override
          public boolean onLongClick(View v) {
            // Source 2 limits this drag to the trash, which removes the symbol from the current
            // group.
            v.setVisibility(View.INVISIBLE);
            int[] location = new int[2];
            v.getLocationInWindow(location);
            dragController.startDrag(v, location[0] - v.getWidth(), location[1]);
            dragSource = 2;
            dragPosition = position;
            portfolioGrid.setOnTouchListener(touchListener);
            return false;
          }
        });
      }
      return convertView;
    }
  }
  
  /**
   * Returns the text shown for a symbol. It is empty when the cache has no entry, the exchange for
   * a code equal to "US" that is not an index, and the name in every other case.
   */
  public String addToActionList(String symbol) {
    String name = "";
    CommodityRepository commodity = CommodityRepository.cache.getCommodity(symbol);
    if (commodity != null) {
      if (commodity.getCode().equals("US")) {
        if(commodity.getMarket() == SecurityType.Index||commodity.getMarket() == SecurityType.MarketIndex){
          name = commodity.getName();
        } else {
          name = commodity.getExchange();
        }
      } else {
        name = commodity.getName();
      }
    }
    return name;
  }

  public String buildMessage(String message, String symbol) {
    // Outside the US market, or in the US-CN pattern trader mode, the symbol is appended after a
    // space; otherwise it replaces the &symbol placeholder inside the text.
    if (!Quadetec.isUsMarket() || Quadetec.isPatternTraderUsCn()) {
      message += " " + symbol;
    } else {
      message = message.replace("&symbol", symbol);
    }
    return message;
  }
  
  public void removeTrack(String symbolId, String timeId) {
    // HashMap equality compares all entries, so only a row with exactly these Id and time values
    // is removed from the grid list before the stored track is deleted.
    HashMap<String, String> tmp = new HashMap<String, String>();
    tmp.put("Id", symbolId);
    tmp.put("time", timeId);
    trackedItems.remove(tmp);
    screenerQuery.removeTrack(symbolId, searchId, function, period, timeId);
    ToastHelper.showToast(context, buildMessage(getResources().getString(AppResources.StringRes.track_tip_removetrack),addToActionList(symbolId)));
  }

  public void addTrack(eq_paser.resultitem item) {
    // Tracks for this screen are capped at 12. With existingCount 10 and 2 rows already listed, 10
    // + 2 reaches 12 and the add is refused with a toast.
    if (trackedItems.size() + existingCount >= 12) {
      ToastHelper.showToast(context, getResources().getString(AppResources.StringRes.track_tip_trackMax));
      resultAdapter.notifyDataSetChanged();
      return;
    }
    // addTrack in TrackManager returns false when it does not store the track, which leads to the
    // already-tracked toast.
    if (screenerQuery.addTrack(item.getCode(),item.getValue(),date,searchId,function,period,item.getFlag())) {
      ToastHelper.showToast(context, buildMessage(getResources().getString(AppResources.StringRes.track_tip_addtrack),addToActionList(item.getCode())));
      HashMap<String, String> tmp = new HashMap<String, String>();
      tmp.put("Id", item.getCode());
      tmp.put("time", date);
      if(!trackedItems.contains(item)) {
        trackedItems.add(tmp);
      }
    } else {
      ToastHelper.showToast(context, getResources().getString(AppResources.StringRes.track_tip_hadaddtrack));
    }
    trackedAdapter.notifyDataSetChanged();
    resultAdapter.notifyDataSetChanged();
  }

  public void selectGroup(final int index) {
    // The symbol list is filled on the calling thread; only the button text and adapter refresh go
    // through runOnUiThread.
    portfolioSymbols.clear();
    for(String code: PortfolioManager.portfolios.get(index).symbols) {
      portfolioSymbols.add(code);
    }
    runOnUiThread(new Runnable() {      
      @Override
      public void run() {
        groupButton.setText(PortfolioManager.portfolios.get(index).getPortfolioName());
        portfolioAdapter.notifyDataSetChanged();
      }
    });
  }
  
  // Index of another group that already holds the symbol, or -1
  private int getActionType(String symbol) {
    for (int i = 0; i < PortfolioManager.portfolios.size(); i++) {
      if (PortfolioManager.portfolios.get(i).symbols.contains(symbol) && groupIndex != i) {
        return i;
      }
    }
    return -1;
  }
    
  /**
   * Shown when another group already holds the symbol, with the group name put in place of &s.
   * Cancel only redraws the results. OK removes the symbol from the old group, adds it to the
   * current one, reselects the stored portfolio and reloads the grid.
   */
  private void showDuplicateDialog(final String symbol, final int oldGroupIndex, final int newGroupIndex) {
    StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(this);
    builder.withMessage(getResources().getString(AppResources.StringRes.portfolio_hasExist).replace("&s",  PortfolioManager.portfolios.get(newGroupIndex).getPortfolioName()));
    builder.withNegativeButton(getResources().getString(AppResources.StringRes.eq_alertcancel),new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
        resultAdapter.notifyDataSetChanged();
        dialog.cancel();
      }
    });
    builder.withPositiveButton(getResources().getString(AppResources.StringRes.eq_alertok),
        new DialogInterface.OnClickListener() {            
          public void onClick(DialogInterface dialog, int whichButton) {  
            PortfolioManager.portfolios.get(oldGroupIndex).removeItem(symbol, false);
            WiselyNotifySetting.addToActionList(symbol);
            PortfolioManager.portfolios.get(groupIndex).addItem(symbol);  
            WiselyNotifySetting.getActionType(symbol); 
            PortfolioManager.selectPortfolio(99);
            selectGroup(groupIndex);
            ToastHelper.showToast(Candlestick_Result_Activity.this, buildMessage(getResources().getString(AppResources.StringRes.track_tip_addportfolio),addToActionList(symbol)));  
            dialog.cancel();
          }
        });
    builder.create().show();
  }
  
  private void addToPortfolio(String symbol) {
    String addSymbol = symbol;
    // Checks run in order: already in the current group, then the target group's item count at or over
    // portfolioLimit, then whether another group holds the symbol. Only when no group has it is it
    // added directly.
    if (PortfolioManager.portfolios.get(groupIndex).symbols.contains(addSymbol)) {
      ToastHelper.showToast(this, getResources().getString(AppResources.StringRes.track_tip_hadaddportfolio));
      resultAdapter.notifyDataSetChanged();
    } else if (PortfolioManager.portfolios.get(groupIndex).symbols.size() >= portfolioLimit) {
      ToastHelper.showToast(context, getResources().getString(AppResources.StringRes.portfolioitem_full));
      resultAdapter.notifyDataSetChanged();
    } else {
      final int oldGroupIndex = getActionType(addSymbol);
      if (oldGroupIndex == -1) {
        PortfolioManager.portfolios.get(groupIndex).addItem(addSymbol);
        // Direct add into the current group, followed by the same PortfolioManager and
        // WiselyNotifySetting calls as a confirmed move, then a toast and a redraw of the result
        // grid.
        WiselyNotifySetting.getActionType(addSymbol); 
        PortfolioManager.selectPortfolio(99);
        selectGroup(groupIndex);
        ToastHelper.showToast(this, buildMessage(getResources().getString(AppResources.StringRes.track_tip_addportfolio),addToActionList(addSymbol)));
        resultAdapter.notifyDataSetChanged();
      } else {
        showDuplicateDialog(addSymbol,oldGroupIndex,groupIndex);
      }
    }
  }
  
  /**
   * Read once in initGroups, so a later change in ProductConfig takes effect only when the
   * activity is created again.
   */
  private int getPortfolioLimit() {
    return ProductConfig.getInstance().getMaxPortfolioItems();
  }
  
  /**
   * Symbol whose removal is in progress; the status listener from onResume shows its toast once
   * PortfolioManager reports success.
   */
  String pendingSymbol;
  private void addToWatchList(String symbol) {
    pendingSymbol = symbol;
    // Removal is only requested here; the grid refresh and toast wait for the status callback. The
    // symbol's watch-list notify conditions are deleted as well.
    PortfolioManager.portfolios.get(groupIndex).requestRemoveItem(symbol);
     PortfolioManager.selectPortfolio(99);
     WiselyNotifySetting.addToActionList(symbol);  
     WiselyNotifySetting.conditionTable.deleteByCommodity("WatchListNotifyCondition", symbol);
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (event.getKeyCode()) {
      case KeyEvent.KEYCODE_BACK:
        // Back sets RESULT_OK only when the shown count differs from eodCount; either way the
        // activity finishes and the key is consumed.
        if(totalCount != eodCount) {
          Intent it = new Intent();
          setResult(RESULT_OK, it);
        }
        finish();
        return true;
    }
    return super.onKeyDown(keyCode, event);
  }
}
