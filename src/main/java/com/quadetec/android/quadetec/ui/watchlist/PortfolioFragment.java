/*
 * Hosts the watchlist screen and switches it between four modes, Quote, Alert, Edit and Setting;
 * each mode shows one child of portfolioLayout and highlights one tab button. The current mode,
 * the previous mode and the selected portfolio position are static fields, so static helpers such
 * as resetToQuote and updatePortfolioNames can change them, then reach the live fragment through
 * PortfolioActivity to redraw it. The position indexes portfolioNames, and its meaning depends on
 * the mode. Outside Edit, position 0 is the all-items entry and position i is portfolio i-1; in
 * Edit, position i is portfolio i. Mode handlers record previousMode, set currentMode, call
 * applyPortfolioState to convert the position, rebuild the names, drop dialog 990 and refresh the
 * panels and buttons.
 */
package com.quadetec.android.quadetec.ui.watchlist;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ScreenFragment;
import com.quadetec.android.quadetec.data.alert.AlertMonitor;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.Sector;
import com.quadetec.android.quadetec.ui.commodityselector.ManagePortfolio_add_q98k;
import com.quadetec.android.quadetec.ui.commodityselector.PortfolioManageView;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.util.TitleBar;
import com.quadetec.android.q98.R;

import java.util.ArrayList;
import java.util.List;

public class PortfolioFragment extends ScreenFragment {
	/**
	 * Public and static, so it outlives the fragment and is read by the static helpers here;
	 * changing it without then calling applyPortfolioState leaves portfolioPosition in the other
	 * mode's numbering.
	 */
	public static ViewMode currentMode = ViewMode.Quote;

	/**
	 * Mode in force before the latest switch; applyPortfolioState compares it with currentMode to
	 * decide whether portfolioPosition must shift by one.
	 */
	static ViewMode previousMode = ViewMode.Quote;

	Button quoteButton,  alertButton,  nameButton,  settingButton,  editButton;
		
	LinearLayout portfolioLayout;
	
	/**
	 * True when the all-items entry was chosen; while set, applyPortfolioState skips its
	 * plus-or-minus-one shift, so the all entry at position 0 becomes portfolio 0 on entering
	 * Edit.
	 */
	public static Boolean isAllPortfolio = true;
	private ImageView addButton;

	/**
	 * Index into portfolioNames in the numbering of currentMode; it is written through
	 * setPortfolioIndex so that each change is also stored in the Watchlists preferences.
	 */
	public static int portfolioPosition = 0;
	/**
	 * Refreshed from the AlertTrade preference Time_Range, default 6, whenever the quote or alert
	 * tab is pressed.
	 */
	public static int timeRange = 6 ;
	public static boolean busy = false;
	public static boolean needsRefresh = false;
	/** Set while the add screen is open from the editor; cleared when the watchlist resumes. */
	public static boolean isAddingCommodity = false;
	ImageView settingImage;
	public static androidx.appcompat.app.AlertDialog portfolioDialog;
	/**
	 * Labels for nameButton and the group dialog; rebuilt by updatePortfolioNames whenever the
	 * mode changes, because only non-Edit modes carry the all-items entry at index 0.
	 */
	static String[] portfolioNames;
 	WatchlistView2 watchlistView;
 	PortfolioManageView commoditySelector;
 	LinearLayout.LayoutParams layoutParams;
	WiselyNotifySetting notifySetting = new WiselyNotifySetting();
	WiselyNotifyService notifyService =  new WiselyNotifyService();
	Activity activity;
	public enum ViewMode { Quote,  Alert, Edit, Setting }
    private static AlertMonitor alertMonitor = AlertMonitor.getInstance();
    boolean firstLoad = true;
    /**
     * Static so the pager page survives recreation of the fragment; it also indexes pageDots, so
     * it must stay 0 or 1.
     */
    public static int currentPage = 0;
    
    ViewPager pager;    
	List<View> pageViews =new ArrayList<View>();
	/**
	 * Two dots whose tags are their page numbers; the dot click handler and PageChangeListener
	 * keep only the dot of the current page drawn as pressed.
	 */
	ImageView[] pageDots = new ImageView[2];
	LinearLayout pageLayout;
	private RelativeLayout titleLayout;
	private int mode = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a container no view is inflated, and onActivityCreated looks up all its widgets
		// through findView, which needs getView.
		if (container == null)
			return null;
		return inflateAndWrap(inflater, container,
				R.layout.portfolio_function_layout);
	}
	TitleBar  titleBar;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = this.getActivity();
		// The launching intent may carry an int extra named mode; value 1 together with
		// trading-system mode or a strategy product shows the title bar and hides the tab buttons.
		Bundle data = activity.getIntent().getExtras();
		if (data != null) {
			mode = data.getInt("mode", 0);
		}

    	pager = (ViewPager) findView(R.id.pager);

    	pageDots[0] = (ImageView) findView(R.id.portfolio_function_page_dot1);
		pageDots[1] = (ImageView) findView(R.id.portfolio_function_page_dot2);
		pageLayout = (LinearLayout)findView(R.id.linear_page);
		portfolioLayout = (LinearLayout) findView(R.id.Portfolio_LinearLayout);
		quoteButton = (Button) findView(R.id.Portfolio_Button_Quote);
		alertButton = (Button) findView(R.id.Portfolio_Button_Alert);
		editButton = (Button) findView(R.id.quote_button);
		nameButton = (Button) findView(R.id.portflio_name);
		settingButton = (Button) findView(R.id.setting_button);
		settingImage = (ImageView) findView(R.id.setting_q98k);
		titleBar = (TitleBar)  findView(R.id.LinearTitle) ;
		addButton =  (ImageView) findView(R.id.add_portfolio);
		titleLayout = (RelativeLayout) findView(R.id.relativeTitle);
		
		// Q98F products lose the alert and setting tabs. The mode 1 branch also resets both modes
		// to Quote, so the later applyPortfolioState call shifts nothing.
		if (Quadetec.isQ98FProduct()) {
			alertButton.setVisibility(View.GONE);
		    settingButton.setVisibility(View.GONE);
	    } else if (( Quadetec.isTradingSystemMode() ||Quadetec.isStrategyProduct()) && mode == 1) {
	    	titleLayout.setVisibility(View.VISIBLE);
	    	alertButton.setVisibility(View.GONE);
	    	quoteButton.setVisibility(View.GONE);
	    	editButton.setVisibility(View.GONE);
	        settingButton.setVisibility(View.GONE);
	        titleBar.setVisibility(View.VISIBLE);
	        settingImage.setVisibility(View.VISIBLE);
	       currentMode = ViewMode.Quote;
	       previousMode = ViewMode.Quote;
        } 
		// Preferences must load before updatePortfolioNames, which then recomputes
		// portfolioPosition from the watchlist view's current index and sets nameButton.
		loadPreferences();
		updatePortfolioNames(activity);
		if (!Quadetec.isSquareChart()) {
			pageDots[0].setVisibility(View.GONE);
			pageDots[1].setVisibility(View.GONE);
		}
		// Both dots share one handler: it reads the tag to mark the tapped dot pressed and the
		// other released, then moves the pager to that page.
		for (int i = 0; i < 2; i++) {
			pageDots[i].setTag(i);
			pageDots[i]
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							for (int i = 0; i < pageDots.length; i++) {
								if (i == ((Integer) arg0.getTag())) {
									pageDots[i]
											.setImageDrawable(getResources()
													.getDrawable(
															R.drawable.menupagebt_down));
								} else {
									pageDots[i]
											.setImageDrawable(getResources()
													.getDrawable(
															R.drawable.menupagebt_up));
								}
							}

							pager.setCurrentItem((Integer) arg0.getTag());
						}
					});
		}
		nameButton.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pending notify settings are saved and hidden before dialog 990 is shown.
				if  (currentMode == ViewMode.Setting) 
				       notifySetting.saveAndHide(activity);
				activity.showDialog(990);
			}});

		addButton.setOnClickListener(new AddPortfolioListener());
		watchlistView = new WatchlistView2(activity,0);
		commoditySelector = new PortfolioManageView(activity,null);
		layoutParams = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// The selector view is inserted as child 1 of portfolioLayout, the child that
		// updatePanelVisibility shows only in Edit mode.
		portfolioLayout. addView((commoditySelector).getView(),1,  layoutParams);

		editButton.setOnClickListener (new View.OnClickListener()
        {  @Override
           public void onClick(View v)
           { if  (currentMode == ViewMode.Setting)
        	     notifySetting.saveAndHide(activity);

   	      // isAllPortfolio is captured while the position is still in non-Edit numbering, where 0
   	      // means all items; this is skipped when already in Edit, where 0 is a real portfolio.
   	      if (currentMode != ViewMode.Edit)
   	      { if (portfolioPosition ==0)
             isAllPortfolio = true ;
           else
   	       isAllPortfolio = false ;
   	      }
   	      // previousMode is set before currentMode so applyPortfolioState sees a switch into Edit;
   	      // for example Quote position 3, portfolio 2, becomes Edit position 2.
   	      previousMode = currentMode ;
    	  currentMode = ViewMode.Edit;
    	  applyPortfolioState() ;
    	  // Names are rebuilt without the all-items entry, and removeDialog discards the managed
    	  // dialog 990 so the activity creates it again from the new names next time.
    	  updatePortfolioNames(activity);
    	  activity.removeDialog(990);
    	  PortfolioManageView.refreshList();
          refreshViews();
          updateButtonSelection();
          needsRefresh = true;
          onPageSettled();
       }});

		settingImage.setOnClickListener (new View.OnClickListener()
        {  @Override
           public void onClick(View v)
           {     if (Quadetec.isTradingSystemMode() && Quadetec.isPremiumService()) {
           	    Bundle extras = new Bundle();
           		extras.putBoolean("from_watchList", true);
                activity.startActivity(new Intent(activity,Q98_k_WatchlistSettingActivity.class).putExtras(extras));
           } else {
                  Intent intent = new Intent();
	              intent.setClass(activity, ManagePortfolio_q98k.class);   
       	          activity.startActivity(intent);
           }
       }});
       settingButton.setOnClickListener (new View.OnClickListener()
       {  @Override
    	   public void onClick(View v)
           { if (currentMode == ViewMode.Setting)
    	         notifySetting.saveAndHide(activity);
           previousMode = currentMode;
           currentMode = ViewMode.Setting;
           applyPortfolioState();
           updatePortfolioNames(activity);
           activity.removeDialog(990);
           refreshViews();
           updateButtonSelection();
           onPageSettled();
       }});


	quoteButton.setOnClickListener (new View.OnClickListener()
    {  @Override
       public void onClick(View v)
       {  if (currentMode == ViewMode.Setting) 
  	          notifySetting.saveAndHide(activity);
       // The time range is read again before resetToQuote, which returns without work if Quote is
       // already the mode.
       timeRange = activity.getSharedPreferences("AlertTrade", Activity.MODE_PRIVATE).getInt( "Time_Range", 6) ;
       resetToQuote(); 
       activity.removeDialog(990);
       onPageSettled();
   }});

	alertButton.setOnClickListener(new View.OnClickListener()
    {  @Override
       public void onClick(View v)
       {  if (currentMode == ViewMode.Setting) 
    	      notifySetting.saveAndHide(activity);
       previousMode = currentMode;
   	   // State is rebuilt only on a real switch into Alert; pushWatchlist hands the alert ids to
   	   // the monitor before the panels refresh.
   	   if (currentMode != ViewMode.Alert)
       {  currentMode = ViewMode.Alert;
    	  timeRange = activity.getSharedPreferences("AlertTrade", Activity.MODE_PRIVATE).getInt( "Time_Range", 6) ;
    	  applyPortfolioState();
    	  updatePortfolioNames(activity);
    	  activity.removeDialog(990);
          pushWatchlist();
          updateWatchlistMode();
          refreshViews();
          updateButtonSelection();
          onPageSettled();
		  }
	   }
    });

	// At setup previousMode equals currentMode, so applyPortfolioState does no shift and, outside
	// Edit, only selects the portfolio for the stored position.
	previousMode = currentMode;
	updatePanelVisibility(true);
	updateButtonSelection();    
	applyPortfolioState();


    pageViews.add(watchlistView.getView());

    pager.setAdapter(new PageAdapter(pageViews));
    pager.setOnPageChangeListener(new PageChangeListener());
    // The stored page is restored and its dot marked pressed.
    pager.setCurrentItem(currentPage);
    pageDots[currentPage].setImageDrawable(getResources().getDrawable(
			R.drawable.menupagebt_down));
	}

	/**
	 * Serves a fixed list of views: instantiateItem adds the view to the pager and returns the
	 * view itself as the key, so isViewFromObject is an identity test and destroyItem just
	 * detaches it.
	 */
	public class PageAdapter extends androidx.viewpager.widget.PagerAdapter{
		 List<View> pageList ;
		public PageAdapter(List<View> pageList){
			this.pageList = pageList;
		}

		@Override
		public int getCount() {
			return pageList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void startUpdate(View container) {
			
		}
		@Override
		public Object instantiateItem(View container, int position) {
			   ((ViewPager)container).addView(pageList.get(position));
				
			return pageList.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(pageList.get(position));
		}

		@Override
		public void finishUpdate(View container) {
			
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
		@Override
		public void restoreState(Parcelable arg0, ClassLoader loader) {
			
		}
}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Highlights the dot of the selected page and keeps the page number in currentPage for
			// the next onActivityCreated.
			for (int i = 0; i < pageDots.length; i++) {
				if (i == position) {
					pageDots[i].setImageDrawable(getResources().getDrawable(
							R.drawable.menupagebt_down));
				} else {
					pageDots[i].setImageDrawable(getResources().getDrawable(
							R.drawable.menupagebt_up));
				}
			}

			currentPage = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// onPageSettled runs once scrolling comes to rest on a page.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				onPageSettled();
			}
		}
	}

    @Override
    public void onStart()
    { super.onStart();
      switch (currentMode)
      {  case Alert:
	           break;
	       case Quote:
         case Edit:
         case Setting:
         }
    }

    /**
     * Reads sort settings and the stored position from the PortfolioFragment preferences; in Edit
     * the stored sortposition is shifted down by one, so a stored 3 becomes 2.
     */
    private void loadPreferences()
    {   if (activity == null)
           activity =  this.getActivity();
	    SharedPreferences options = activity.getSharedPreferences("PortfolioFragment",Activity.MODE_PRIVATE);
	    if (currentMode == ViewMode.Edit) 
    	    setPortfolioIndex(options.getInt("sortposition",0) -1 );
        else
    	   setPortfolioIndex(options.getInt("sortposition",0)) ;
		WatchlistView2.sortMethod = options.getInt("sort_method", 0);
		WatchlistView2.noSort = options.getBoolean("No_Sort", false);
		isAllPortfolio =  options.getBoolean("isAll", true);
   	}
    
    /**
     * Keeps the current in-memory position when nothing is stored under PortfolioPosition.
     */
    static void loadPortfolioPosition(Context c)
    {	SharedPreferences options = c.getSharedPreferences("Watchlists", Activity.MODE_PRIVATE);
	    portfolioPosition  = options.getInt("PortfolioPosition", portfolioPosition) ;
    }

  	/**
  	 * apply writes in the background, so this can run on every position change.
  	 */
  	private static void savePortfolioPosition(Context c)
  	{SharedPreferences.Editor editor = c.getSharedPreferences("Watchlists", Activity.MODE_PRIVATE).edit();
	 editor.putInt("PortfolioPosition", portfolioPosition);
	 editor.apply();
  	}

    @Override
    public void onResume()
    {
        super.onResume();
        updateWatchlistMode();
        onPageSettled();
        updatePortfolioNames(activity);
        // Quote resumes the watchlist and, for Lpcb sources, shows the sector page for the sorted
        // symbols; Edit reselects the portfolio by its Edit-numbered position and reapplies
        // sorting and paging.
        switch (currentMode)
        {case Quote:
            watchlistView.onResume();
	        if (Quadetec.isLpcbSource())
	        Sector.showPageFrom(0,WatchlistSorter.symbols.size() + 1, WatchlistSorter.symbols);
	       break;
        case Edit:
    	     PortfolioManageView.refreshList();
	       	 WatchlistView2.setCurrentPorfolioIndex(portfolioPosition);
	    	 PortfolioManager.selectPortfolio(portfolioPosition );
	    	 watchlistView.applySortMethod();
	    	 watchlistView.setDataChangAndPage(WatchlistView2.pageMode);
	       break;
         }
        // In the Taiwan market outside strategy products the name gets a WatchList prefix;
        // portfolioPosition must lie inside the portfolioNames array that was just rebuilt.
        if (Quadetec.isTaiwanMarket() && !Quadetec.isStrategyProduct())
        	nameButton.setText(activity.getResources().getString(R.string.WatchList)	+ portfolioNames[portfolioPosition]);
         else
    	   nameButton.setText(portfolioNames[portfolioPosition]);
    }

    /**
     * Static so resetToQuote can use it without a fragment. With three portfolios A, B and C it
     * builds [all, A, B, C] outside Edit and [A, B, C] in Edit, then re-derives the position and,
     * when c is a PortfolioActivity holding a fragment, updates nameButton.
     */
    public static void updatePortfolioNames(Context c)
    { int x ;
      if (currentMode == ViewMode.Edit)
       {
    	portfolioNames = new String[PortfolioManager.portfolios.size()];
    	x=0;
       }
       else
        { portfolioNames = new String[PortfolioManager.portfolios.size()+1];
          portfolioNames[0] = c.getResources().getString(R.string.all_item);
          x=1;
        }

    	for ( PortfolioManager p: PortfolioManager.portfolios)
        portfolioNames[x++] = p.getPortfolioName();

        // Index 99 in WatchlistView2 maps to position 0. Outside Edit any other index i maps to
        // i + 1; for example, portfolio 2 becomes position 3. In Edit, index i is position i.
        if (WatchlistView2.getCurrentPorfolioIndex()==99)
    	       setPortfolioIndex(0) ;
          else
    	   setPortfolioIndex(WatchlistView2.getCurrentPorfolioIndex() + (currentMode == ViewMode.Edit ? 0 : 1)) ;

       if (c instanceof PortfolioActivity)
       {    PortfolioFragment f = ((PortfolioActivity) c).getFragment();
    	   if (f != null)
    	   f.nameButton.setText((Quadetec.isTaiwanMarket() && !Quadetec.isStrategyProduct() ? c.getResources().getString(R.string.WatchList) : "") + portfolioNames[portfolioPosition]);
       }
   }

	private void onPageSettled() {
	}

	@Override
	public void onPause()
    { super.onPause();
	  // Mirrors onResume for Quote mode: the watchlist pauses and, for Lpcb sources, the sector
	  // page is requested.
	  switch (currentMode)
      { case Quote:
             watchlistView.onPause();
	         if (Quadetec.isLpcbSource()) 
               Sector.requestPage(0,WatchlistSorter.symbols.size()+1, WatchlistSorter.symbols);
	       break;
        }
	}

	@Override
	public void onStop()
    { super.onStop();
      // Item order is saved on a new thread, so stopping does not wait for the write.
      new Thread(new Runnable() {
			@Override
			public void run() {
   	            PortfolioManager.saveAllItemOrder();
      }}).start();
}
	
	/**
	 * Collects the portfolio index of each watched symbol that has a cache entry and skips symbols
	 * without one. The service is refreshed and the watchlist listener set before updateAlerts
	 * receives the ids.
	 */
	public static void pushWatchlist() {
		ArrayList<Object> newAlertList = new ArrayList<Object>();	
		newAlertList.clear();
		for (NotifySetting n :  WiselyNotifySetting.watchItems)  {
			String symbol = n.getSymbol();

			if (PortfolioManager.cacheBySymbol.get(symbol) != null )
				newAlertList.add(PortfolioManager.cacheBySymbol.get(symbol).getPortfolioIndex());

		}

		WiselyNotifyService.refreshAll();
        alertMonitor.setListener(WiselyNotifyService.watchlistListener);
        alertMonitor.updateAlerts(new AlertMonitor.AlertIdList(newAlertList.toArray()));
	}

	/**
	 * Works only once onCreateView has returned a view, since it searches getView.
	 */
	public View findView(int id) {
		return getView().findViewById(id);
	}
	
	 /**
	  * progressShowing stays set while the single-choice dialog is open. A pick is read in the
	  * current numbering: in Edit it is the portfolio index; otherwise 0 selects all items as
	  * index 99 and i selects portfolio i-1, so pick 3 selects portfolio 2.
	  */
	 public void  showPortfolioDialog()
     { PortfolioActivity.progressShowing = true;
       portfolioDialog =    new AlertDialogHelper(activity)
              .createSingleChoiceDialog(
              portfolioNames,portfolioPosition, activity.getResources().getString(R.string.Group_),
             new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int position) {
    	   PortfolioActivity.progressShowing = false;
	       setPortfolioIndex(position) ;
	       needsRefresh = true;
 	       // isAllPortfolio is cleared first and set again only when the all entry is picked
 	       // outside Edit.
 	       isAllPortfolio = false ;
           if (Quadetec.isTaiwanMarket() && !Quadetec.isStrategyProduct())
                  nameButton.setText(activity.getResources().getString(R.string.WatchList)	+ portfolioNames[position]);
             else
 	        nameButton.setText(portfolioNames[position]);
            // In Edit the pick is used directly, the alert list is rebuilt and pushed to the
            // monitor, and sorting and paging are reapplied.
            if (currentMode == ViewMode.Edit)
    	   {   PortfolioManageView.refreshList();
               WatchlistView2.setCurrentPorfolioIndex(position);
               PortfolioManager.selectPortfolio(position);
               WiselyNotifySetting.rebuildAlertList();
               pushWatchlist();
		      watchlistView.applySortMethod();
		      watchlistView.setDataChangAndPage(WatchlistView2.pageMode);
            }
    	   else
           { if (position ==0)
     	    {   isAllPortfolio = true ;
     	        WatchlistView2.setCurrentPorfolioIndex(99);
     	        PortfolioManager.selectPortfolio(99);
            }
     	    else
     	    {   WatchlistView2.setCurrentPorfolioIndex(position-1);
     	        PortfolioManager.selectPortfolio(position - 1);
     	     }
              WiselyNotifySetting.rebuildAlertList();
             watchlistView.applySortMethod();

    	    watchlistView.setDataChangAndPage(WatchlistView2.pageMode);
     	    // Only Quote mode resumes the watchlist after a new group is picked.
     	    if (currentMode == ViewMode.Quote)
            watchlistView.onResume();
            }
           needsRefresh = false ;
           dialog.dismiss();
		  }}
	    );
    }
 
	public void onPrepareOptionsMenu(Menu menu) 
	{   super.onPrepareOptionsMenu(menu);
      }
 
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item Menu.NONE + 1 is consumed with no action; all other items go to the superclass.
		if (item.getItemId() == Menu.NONE + 1) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Writes to preferences only when the index really changes, so repeated calls with the same
	 * value cost nothing.
	 */
	public static void setPortfolioIndex(int index)
	{ if (portfolioPosition != index)
        { portfolioPosition = index;
          savePortfolioPosition(Quadetec.appContext()); 
        } 
	}

	 private class AddPortfolioListener implements View.OnClickListener
	  {   @Override
	   	  public void onClick(View v)
	      {  Intent intent = new Intent();
	         intent.setClass(activity, ManagePortfolio_add_q98k.class);				        
	   	     activity.startActivity(intent);
	      }
	  }

	 /**
	  * Converts portfolioPosition when a mode change crosses the Edit boundary and selects the
	  * matching portfolio. With isAllPortfolio false, entering Edit from 3 gives 2, and leaving
	  * Edit from 2 gives 3, which selects index 2. Outside Edit, position 0 selects the all-items
	  * index 99. Both modes must be set before the call.
	  */
	 private static void applyPortfolioState()
	 {    
		 if (currentMode == ViewMode.Edit && previousMode != ViewMode.Edit)
	       {   if (!isAllPortfolio && previousMode != ViewMode.Edit)
	       	  setPortfolioIndex(portfolioPosition - 1 ) ;
	           WatchlistView2.setCurrentPorfolioIndex(portfolioPosition );
	           PortfolioManager.selectPortfolio(portfolioPosition );
	          }
	        if (currentMode != ViewMode.Edit)
	        {
	         if (!isAllPortfolio  && previousMode == ViewMode.Edit)
	    	      setPortfolioIndex(portfolioPosition  + 1 ) ;

	          if (portfolioPosition == 0 )
	          {   WatchlistView2.setCurrentPorfolioIndex(99);
	    	      PortfolioManager.selectPortfolio(99);
	          }
	          else
	          { WatchlistView2.setCurrentPorfolioIndex(portfolioPosition - 1);
	    	    PortfolioManager.selectPortfolio(portfolioPosition - 1);
	          }
	          // Whenever the result is outside Edit, alerts are rebuilt for the selection and
	          // needsRefresh is cleared.
	          WiselyNotifySetting.rebuildAlertList();
	          needsRefresh = false ;
	         }
	 }
    /**
     * Static so callers without a fragment can force Quote mode; the current activity's fragment,
     * if any, is redrawn, and the names are rebuilt with the all entry restored.
     */
    static public void resetToQuote()
    { if (currentMode != ViewMode.Quote)
      { previousMode = currentMode;    
        currentMode = ViewMode.Quote;
        applyPortfolioState();
        Activity current = Quadetec.currentActivity();
        if (current instanceof PortfolioActivity)
        {   PortfolioFragment f = ((PortfolioActivity) current).getFragment();
        	if (f != null)
            {   f.updateWatchlistMode();
                f.refreshViews(); 
                f.updateButtonSelection();
                f.watchlistView.onResume();
                }
        }
        updatePortfolioNames(current);
       }
    }

	/**
	 * Only Quote mode prepares the watchlist.
	 */
	private void updateWatchlistMode()
    { switch (currentMode)
        { case Quote:watchlistView.onPrepare();
	      break;
        }
    }

    private void refreshViews()
    { updatePanelVisibility(false);
    }

	/**
	 * Shows one portfolioLayout child per mode: 0 in Quote, 1 (the selector) in Edit, 2 in Alert
	 * and 3 in Setting, so the layout needs at least four children. The page-dot row is visible
	 * only in Quote.
	 */
	private void updatePanelVisibility(boolean refresh)
    { switch (currentMode)
        { case Quote:
	      watchlistView.onResume();
	      pageLayout.setVisibility(View.VISIBLE);
	      portfolioLayout.getChildAt(0).setVisibility(View.VISIBLE); 
	      portfolioLayout.getChildAt(1).setVisibility(View.GONE); 
	      portfolioLayout.getChildAt(2).setVisibility(View.GONE); 
	      portfolioLayout.getChildAt(3).setVisibility(View.GONE); 
	    	break;

          case Alert:
	       pageLayout.setVisibility(View.GONE);
	      portfolioLayout.getChildAt(0).setVisibility(View.GONE); 
		  portfolioLayout.getChildAt(3).setVisibility(View.GONE); 
	      portfolioLayout.getChildAt(1).setVisibility(View.GONE); 
		  portfolioLayout.getChildAt(2).setVisibility(View. VISIBLE); 
	    	break;
          case Edit:
   	     pageLayout.setVisibility(View.GONE);	
	      portfolioLayout.getChildAt(1).setVisibility(View.VISIBLE); 
		  portfolioLayout.getChildAt(0).setVisibility(View.GONE); 
	      portfolioLayout.getChildAt(3).setVisibility(View.GONE); 
	      portfolioLayout.getChildAt(2).setVisibility(View.GONE); 
	      break; 
          case Setting:
             pageLayout.setVisibility(View.GONE);	
     	     portfolioLayout.getChildAt(0).setVisibility(View.GONE); 
	         portfolioLayout.getChildAt(1).setVisibility(View.GONE); 
	         portfolioLayout.getChildAt(2).setVisibility(View.GONE); 
	         portfolioLayout.getChildAt(3).setVisibility(View.VISIBLE); 
	        break;
        }
	 }

	/**
	 * Exactly one tab button ends up selected, the one matching currentMode.
	 */
	private void updateButtonSelection()
    { switch (currentMode)
      {  case Quote:
    	   alertButton.setSelected(false);
           quoteButton.setSelected(true);
           settingButton.setSelected(false);
           editButton.setSelected(false);
           break;
         case Alert:
            alertButton.setSelected(true);
           quoteButton.setSelected(false);
           settingButton.setSelected(false);
           editButton.setSelected(false);
           break;
         case Edit:
           alertButton.setSelected(false);
           quoteButton.setSelected(false);
           settingButton.setSelected(false);
           editButton.setSelected(true);
           break;
         case Setting:
           settingButton.setSelected(true);
           alertButton.setSelected(false);
           quoteButton.setSelected(false);
           editButton.setSelected(false);
           break;
      }
	}
}
