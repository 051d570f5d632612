/*
 * Runs candlestick pattern searches for one pattern, either a predefined one from KlineStore or a
 * user-defined one from CandlestickData, chosen by index, and shows the commodities tracked for it
 * in a grid. The constructor inflates the layout and wires the buttons. start() opens the track
 * database, fills the grid and registers the criteria-change and search-result callbacks, and
 * stop() removes them and saves the chosen period and session. A search builds a condition string,
 * may append stored trend criteria, tags the request with searchTime and sends it through eq_paser
 * while a watchdog thread guards the progress dialog. The result callback accepts a reply only
 * when its tag matches searchTime, saves it, and offers to open the result screen; period and
 * session are shared state read by searches, saved results and launched activities.
 */
package com.quadetec.android.quadetec.ui.candlestick;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TableRow;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.commodity.Sector;
import com.quadetec.android.quadetec.data.equationscreener.CandlestickData;
import com.quadetec.android.quadetec.data.equationscreener.EquationScreenerCriteria;
import com.quadetec.android.quadetec.data.equationscreener.KlineStore;
import com.quadetec.android.quadetec.data.equationscreener.TrackManager;
import com.quadetec.android.quadetec.data.equationscreener.eq_paser;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.util.GridViewButton;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.ResponsiveProgressDialog;
import com.quadetec.android.quadetec.ui.util.SecondFloorButton;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Not a View subclass: it owns an inflated layout that the host gets from getView() and adds
 * itself, and the host must call start() and stop() and forward onActivityResult.
 */
public class CandlestickSearchView {
	
	Context context;
	View rootView;
	TableRow editAreaRow;
	TableRow toggleRow;
	CandlestickIconHolder chartView;
	MainButton firstSessionButton;
	MainButton secondSessionButton;
	MainButton dailyButton;
	MainButton weeklyButton;
	MainButton monthlyButton;
	SecondFloorButton payButton;
	SecondFloorButton trackButton;
	SecondFloorButton resultButton;
	ResponsiveProgressDialog progressDialog;
	TableRow iconArea;
	ImageView iconView;
	
	GridView gridView;
	CommodityAdapter adapter;
	
	TrackManager searcher;
	Activity activity;
	MainButton adSettingButton;
	
	/**
	 * Selects typeData or diyData in every search, save and lookup, and is sent as 0 or 1 wherever
	 * a function or data-type code is passed on.
	 */
	boolean predefined = false;
	/**
	 * Pattern index into the chosen store; it is also the last part of the preference key built by
	 * getSearchKey().
	 */
	int index;
	/**
	 * 0 is daily, 1 weekly and 2 monthly, matching the chart period mapping in the grid click
	 * handler; runSearch also uses it to pick prices[dtype].
	 */
	int period = 0;
	/**
	 * 0 selects the first session button and any other value the second.
	 */
	int session = 0;
	String modeSuffix;
	/**
	 * One map per tracked commodity, read through its "Id" key; loadTrackIds refills it and the
	 * adapter reads it directly.
	 */
	List<HashMap<String, String>> items = new ArrayList<HashMap<String,String>>();
	String symbolIds;	
	/**
	 * Tag of the pending request; -1 means none, and since tags are masked to 0..65535 no reply
	 * can match -1.
	 */
	int searchTime = -1;
	/**
	 * Volatile because watchdog threads read it to learn whether they are still the latest one.
	 */
	volatile Thread searchThread;
	KlineStore typeData;
	CandlestickData diyData;
	
	public CandlestickSearchView(Activity act, int idx, boolean bPredefined,
			KlineStore typdat, CandlestickData diy) {
		symbolIds = "";
		index = idx;
		predefined = bPredefined;
		modeSuffix = predefined ? "_type_" : "_DIY_";
		diyData = diy;
		typeData = typdat;
		// Runs last because initView reads predefined and index for the dialog title and for the
		// icon or chart.
		initView(act);
	}

	/**
	 * The context is cast to Activity, so it must be one or the cast throws; it is used to run UI
	 * work and to start activities for a result.
	 */
	public void initView(Context context) {
		this.context = context;
		rootView = LayoutInflater.from(context).inflate (
				AppResources.LayoutRes.candlesticktoolsview, null);
		activity = (Activity) context;
		editAreaRow = (TableRow) rootView.findViewById(AppResources.IdRes.edite_area);	
		toggleRow = (TableRow) rootView.findViewById(AppResources.IdRes.tableRow5);
		
		firstSessionButton = (MainButton) rootView
				.findViewById(AppResources.IdRes.MainButton02);
		secondSessionButton = (MainButton) rootView
				.findViewById(AppResources.IdRes.MainButton03);
		
		dailyButton = (MainButton) rootView.findViewById(AppResources.IdRes.button1);						
		weeklyButton = (MainButton) rootView.findViewById(AppResources.IdRes.button2);
		monthlyButton = (MainButton) rootView.findViewById(AppResources.IdRes.button3);			
		payButton = (SecondFloorButton) rootView.findViewById(AppResources.IdRes.button4);					
		trackButton = (SecondFloorButton) rootView.findViewById(AppResources.IdRes.button5);					
		resultButton = (SecondFloorButton) rootView.findViewById(AppResources.IdRes.button6);	
		
		
		iconArea=(TableRow)rootView.findViewById(AppResources.IdRes.icon2area);
		iconView=(ImageView)rootView.findViewById(AppResources.IdRes.icon1);
		gridView = (GridView) rootView.findViewById(AppResources.IdRes.gridView1);
		
		adSettingButton = (MainButton) rootView.findViewById(AppResources.IdRes.bt_adsetting);
		adSettingButton.setVisibility(View.VISIBLE);
		adSettingButton.setOnClickListener(new AdvancedConditionClickListener());
		
		adapter = new CommodityAdapter(context);
		gridView.setAdapter(adapter);
		
		// The track database is opened in start() and closed in stop(), not here.
		searcher = new TrackManager(context);
		
		progressDialog = new ResponsiveProgressDialog(context);		
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		if (predefined) {
			progressDialog.setTitle(context.getResources().getString(AppResources.StringRes.q98_menu3_7));
		} else {
			progressDialog.setTitle(context.getResources().getString(AppResources.StringRes.Kline_myprofile));
		}
		
		progressDialog.setMessage(
				context.getResources().getString(AppResources.StringRes.eq_searchingforwaiting));
		progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, 
				context.getResources().getString(AppResources.StringRes.eq_alertcancel),
				new DialogInterface.OnClickListener() {
							
		   @Override
		   public void onClick(DialogInterface dialog, int which) {
			   // Clearing the tag makes a late reply fail the check in the result callback, and
			   // clearing eq_paser.running ends the watchdog loop within about a second.
			   searchTime = -1;
			   eq_paser.running = false;
			   dialog.cancel();
		   }
		});
		
		// The result handler and the watchdog also cancel this dialog, which lands here; the
		// running guard means searchTime is reset only while a search is still marked running.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		    @Override
		    public void onCancel(DialogInterface dialog) {
		    	if (eq_paser.running) {
		    		searchTime = -1;
			        eq_paser.running = false;
		    	}
		        dialog.dismiss();
		    }
		});		
		// The dialog can still be closed with the back key or its button, since it stays
		// cancelable.
		progressDialog.setCanceledOnTouchOutside(false);			
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);

        dailyButton.setOnClickListener(new PeriodClickListener());
        weeklyButton.setOnClickListener(new PeriodClickListener());
        monthlyButton.setOnClickListener(new PeriodClickListener());
        payButton.setOnClickListener(new SearchModeClickListener());
        resultButton.setOnClickListener(new CachedResultClickListener());
        trackButton.setOnClickListener(new TrackClickListener());
        // Restores the last period and session; selectPeriod also sets the advanced button from
        // the criteria stored under the current key.
        period = PreferenceStore.getInstance(context).getCandlestickPeriod();
        session = PreferenceStore.getInstance(context).getCandlestickSession();
        selectPeriod(period);

        firstSessionButton.setOnClickListener(new SessionClickListener());
        secondSessionButton.setOnClickListener(new SessionClickListener());
        selectSession(session);
        
        if (predefined) {
    		iconArea.setVisibility(View.GONE);
    		iconView.setVisibility(View.VISIBLE);
    		iconView.setImageDrawable(context.getResources().getDrawable(KlineStore.getLabelId(index)));
        } else {
        	// The icon_height setting must parse as a float or this throws; below 200 the holder
        	// is built with the size argument 20, otherwise with the default constructor.
        	chartView = (Float.valueOf(PreferenceStore.getInstance(context).getSetting("icon_height")) < 200.f)?new CandlestickIconHolder(context, 20):new CandlestickIconHolder(context);
    		iconArea.setVisibility(View.VISIBLE);
    		iconView.setVisibility(View.GONE);
    		iconArea.addView(chartView.getView());
        }
	}

	public View getView() {
		return rootView;
	}

	public void start() {		
		// The database is opened before refreshResults reads tracked ids from the same searcher.
		searcher.openDatabase(context);
    	refreshResults();
    	
		if (!predefined) {
			// The chart stays hidden and is drawn 100 ms later on this thread's looper, fed with
			// the items, the first price, the type, the seven setting rows and a flag that is true
			// for indexes below 100.
			chartView.getView().setVisibility(View.INVISIBLE);
		
			Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
        			chartView.update(
        					diyData.getItems(index), 
        					diyData.getPrices(index)[0], 
        					diyData.getType(index), 
        					getSessionSlots(index), 
        					(index < 100) ? true:false);
        			chartView.getView().setVisibility(View.VISIBLE);
                }
            }, 100);
        }
		
		// Any change to stored criteria then starts a new search that includes trend criteria.
		if (!Quadetec.isPatternTraderFamily()) {
			EquationScreenerCriteria.setChangeListener(new EquationScreenerCriteria.CriteriaChangeListener() {
				
				@Override
				public void onChanged(String key) {
					startSearchNow();
				}
			});
		}
		
		// onSearchResult posts its UI work through runOnUiThread, so this callback may arrive off
		// the main thread.
		eq_paser.setResultCallback(new eq_paser.ResultCallback() {
			
			@Override
			public void onResult(int rId, int rTag,
					int rTime, int rCount, List<eq_paser.resultitem> list,
					final String msg) {
				// Only handle the answer to the latest request
				if (searchTime == rTag) {
					onSearchResult(
							rId, rTime, rCount, list, predefined);
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if (msg.length() > 0) {
								ToastHelper.showToast(context, msg);
							}
						}
					});
				}
			}
		});
		
	}	
	
	public void stop() {
		// Both listeners are static on their classes, so clearing them stops replies and criteria
		// changes from reaching this view after it stops.
		EquationScreenerCriteria.setChangeListener(null);
		eq_paser.setResultCallback((eq_paser.ResultCallback) null);
		searcher.closeDatabase();
		// Save UI states
		PreferenceStore.getInstance(context).setCandlestickPeriod(period);
		PreferenceStore.getInstance(context).setCandlestickSession(session);
	}

    /**
     * 9999 is the request code used by AdvancedConditionClickListener; the returned code is stored
     * under the current search key, marks the advanced button, and starts a search with trend
     * criteria.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent extras) {
    	if ((requestCode == 9999) && (resultCode == Activity.RESULT_OK)) {
    		String code = extras.getStringExtra(getSearchKey());
    		PreferenceStore.getInstance(context).putString(getSearchKey(), code, 4);
    		adSettingButton.setSelected(EquationScreenerCriteria.hasTrendCriteria(code));
    		startSearchNow();
    	}
    }

	/*
	 * Reload the tracked commodity list and refresh the grid
	 */
	public void refreshResults() {
		// Passes 0 for predefined and 1 for user-defined patterns with the current period, reusing
		// the list; the returned list replaces items before the grid is told to redraw.
		items = searcher.loadTrackIds(
				index, 
				(predefined) ? 0:1, 
				period, 
				items);
		adapter.notifyDataSetChanged();
	}
	
	public void selectSession(int val) {
		if (val == 0) {
			firstSessionButton.setSelected(true);
			secondSessionButton.setSelected(false);
		} else {
			firstSessionButton.setSelected(false);
			secondSessionButton.setSelected(true);		
		}
	}

	/**
	 * A value outside 0..2 leaves all three period buttons unselected.
	 */
	public void selectPeriod(int val) {
		dailyButton.setSelected((val == 0) ? true:false);
		weeklyButton.setSelected((val == 1) ? true:false);
		monthlyButton.setSelected((val == 2) ? true:false);
		String code = PreferenceStore.getInstance(context).getString(getSearchKey(), 4);
		adSettingButton.setSelected(EquationScreenerCriteria.hasTrendCriteria(code));		
	}
	
	/**
	 * Example: a Quadetec product showing user pattern 3 gives "candlestick_search_advV2_DIY_3";
	 * any other product showing predefined pattern 12 gives "candlestick_search_adv_type_12".
	 */
	public String getSearchKey() {
		String key;
		if (Quadetec.isQuadetecProduct() || Quadetec.isPatternTraderFamily()) {
            key = "candlestick_search_advV2";
        } else {
            key = "candlestick_search_adv";
        }
		return key + modeSuffix + index;
	}
	
	private void showPayDialog() {		
        StyledAlertDialogBuilder b = new StyledAlertDialogBuilder(context);
        b.setTitle((CharSequence) context.getResources().getString(AppResources.StringRes.q98_menu3_7));
        b.setMessage(context.getResources().getString(AppResources.StringRes.Kline_tip_queryToPayCoin));
        b.setPositiveButton(context.getResources().getString(AppResources.StringRes.eq_alertok), 
        		new DialogInterface.OnClickListener() {
        			
            public void onClick(DialogInterface dialog, int id) {            	
            	// Searches from the pay dialog leave out trend criteria and renew searchTime,
            	// so the reply is accepted only if it carries the current tag.
            	Time t = new Time();
            	t.setToNow();
            	searchTime = (t.hour*3600 + t.minute*60 + t.second) & 0xFFFF;
            	// The false argument keeps stored trend criteria out of the condition string.
            	runSearch(index, predefined, period, false);
                dialog.cancel();
            }
        });
        b.setNegativeButton(context.getResources().getString(AppResources.StringRes.eq_alertcancel), 
        		new DialogInterface.OnClickListener() {
        			
            public void onClick(DialogInterface dialog, int id) {
            	dialog.cancel();
            }
        });
        b.create().show();
	}
	
	private void startSearchNow() {
		Time t = new Time();
		t.setToNow();
		// Tag used to match the answer to this request; the reply echoes it in 16 bits
		searchTime = (t.hour*3600 + t.minute*60 + t.second) & 0xFFFF;
		runSearch(index, predefined, period, true);
	}
	
	private void showProgress() {
		progressDialog.show();
		// Each call replaces searchThread, so earlier watchdogs find they are no longer current
		// and exit without touching the dialog.
		searchThread = new Thread(timeoutTask);
		searchThread.start();		
	}
	
	// Waits up to 60 seconds for the search to finish, then closes the progress dialog
	private Runnable timeoutTask = new Runnable() {        
        public void run() {        	
            // Polls once per second, at most 60 times, and stops early when a result or a cancel
            // clears eq_paser.running; an interrupt also ends the wait.
            int k = 0;
            while ((k < 60) && eq_paser.running) {
            	try {
      				Thread.sleep(1000);
      				k++;
      			} catch (Exception e) {
      				e.printStackTrace();
      				break;
      			}
            }
            // A newer search has its own watchdog, so this one leaves it alone.
            if (Thread.currentThread() != searchThread) {
            	return;
            }
            // Still running after the wait means no answer came: the tag and flag are cleared so a
            // late reply is dropped, an error toast is shown and the dialog closes; otherwise the
            // dialog is just closed.
            if (eq_paser.running) {
            	activity.runOnUiThread(new Runnable() {
					public void run() {						
						searchTime = -1;
						eq_paser.running = false;
						ToastHelper.showToast(context, context.getResources().getString(AppResources.StringRes.server_respond_error));						
						progressDialog.cancel();
					}
				});            	
            } else {
            	activity.runOnUiThread(new Runnable() {
					public void run() {
						progressDialog.cancel();
					}
				});
            }
        }            	
    };
    
    /**
     * Joins with "&" the ids of sectors whose country code is US, or CN on a China build, whose
     * state is 0 and whose market is not News, Option or Index; ids 5 and 7 give "5&7", in the
     * iteration order of Sector.sectors, and an empty string if none match.
     */
    private String collectSymbolIds() {
	    String result = "";
	    if (Quadetec.isUsMarket()) { 
	    	for (Sector secobj: Sector.sectors.values()) {
	    		if (("US".equals(secobj.getType().getCountryCode()) == true) 
	    				&& (secobj.getMarket() != SecurityType.News) 
	    				&& (secobj.getMarket() != SecurityType.Option) 
	    				&& (secobj.getMarket() != SecurityType.Index) 
	                	&& (secobj.getState() == 0)) {
	    			if (result.length() == 0) {
	    				result = result + secobj.getId(); 
	    			} else {
	    				result = result + "&" + secobj.getId();
	    			}
	            }
	    	}
	    } else if (Quadetec.isChinaMarket()) {
	    	for (Sector secobj: Sector.sectors.values()) {
	    		if (("CN".equals(secobj.getType().getCountryCode()) == true) 
	    				&& (secobj.getMarket() != SecurityType.News) 
	    				&& (secobj.getMarket() != SecurityType.Option) 
	    				&& (secobj.getMarket() != SecurityType.Index) 
	                	&& (secobj.getState() == 0)) {
	    			if (result.length() == 0) {
	    				result = result + secobj.getId(); 
	    			} else {
	    				result = result + "&" + secobj.getId();
	    			}
	            }
	    	}
	    } else {
	    	// Builds for other markets search the fixed ids 21 and 2.
	    	result = "21&2";
	    }
	    return result;
    }    
    
    private void runSearch(int idx, boolean bPredefined, int dtype, boolean bUseTrend) {
    	// Without a login it shows a toast and sends nothing, so no dialog or watchdog starts.
    	if (!Client.isLoggedIn()) {
    		ToastHelper.showToast(context, context.getResources().getString(AppResources.StringRes.login_failure_error));
    		return;
    	}
    	
    	String text= "";
    	if (!bPredefined) {

    		// For a user pattern the condition is built from its prices, seven setting rows, type,
    		// the level for that type and the size for the period; dtype indexes prices, so it
    		// must be 0..2.
    		float[] prices = diyData.getPrices(idx);
    		int[][] slots = new int[7][5]; 
        	for (int i = 0; i < 7; i++) {
        		slots[i] = diyData.getSettings(idx, i);
        	}        	

        	int type = diyData.getType(idx);
    		int level = diyData.getLevel(idx, type);
    		int size = diyData.getSize(idx, dtype);            	
    				
			text = EquationScreenerCriteria.buildConditionString(
					diyData.getItems(idx), dtype, prices[dtype], 
    				slots, type, level, size);

        } else {
        	text = typeData.getTableEntry(
            	idx, dtype);
        }
    	
    	// The stored code is turned into criteria by the advanced builder on Quadetec or
    	// PatternTrader builds and by the trend builder elsewhere; a condition "A" with criteria
    	// "B" becomes "A and B", and empty criteria leave it unchanged.
    	if (bUseTrend) {
    		String trendKey = "";
    		String trendValue = PreferenceStore.getInstance(context).getString(
    				getSearchKey(), 
        			4);
    		if (Quadetec.isQuadetecProduct() || Quadetec.isPatternTraderFamily()) {
    			trendKey = EquationScreenerCriteria.buildAdvancedCriteria(trendValue, dtype);
            } else {
            	trendKey = EquationScreenerCriteria.buildTrendCriteria(trendValue, dtype);
            }
        	if (trendKey.length() > 0) {
        		text = text + " and " + trendKey;
        	}
    	}
    	symbolIds = collectSymbolIds();
	        
	    // With no symbol ids no request is sent and no dialog is shown.
	    if (symbolIds.length() > 0) {		    		     	
	     	String[] segments = symbolIds.split("&");        	
        	
	     	Integer[] values = new Integer[segments.length];
			for (int i=0; i<segments.length; i++) {
				// Each segment must be a decimal integer, or Integer.valueOf throws.
				values[i] = Integer.valueOf(segments[i]);
			}
	     	
	    	// The request carries the searchTime tag, which the reply echoes back to the tag check
	    	// in the result callback.
	    	eq_paser.requestEquations(
	     		values, 
				text, 
				idx, 
				searchTime, 
				(bPredefined) ? 0:1, 
				session);

			// After the request has set eq_paser.running: the watchdog started here would
			// otherwise see it unset, cancel the dialog, and its cancel listener drop the answer.
			showProgress();

		}
    }
    
    private void onSearchResult(final int id, int srtim, final int cnt, final List<eq_paser.resultitem> results, final boolean bPredefined) 
	{
    	// 65534 marks a failed query
    	if (cnt == 65534) {
    		activity.runOnUiThread(new Runnable() {
				public void run() {
					progressDialog.cancel();
					ToastHelper.showToast(
							context, 
							context.getResources().getString(AppResources.StringRes.eq_queryerror));
				}
			});
    		return;
    	}
    	
		// Today's date as year-month-day text is saved with the count and the request tag under
		// the pattern id, period and session, so CachedResultClickListener can reopen it later.
		Time t = new Time();
		t.setToNow();
		String tx = t.format("%Y-%m-%d");
		
		// Save the result
		if (bPredefined){
			typeData.saveKlineDatas(id, period, session, results);
			typeData.saveKlineSearch(id, period, session, tx, (cnt == 65534) ? 0:cnt, srtim);
		} else {
			diyData.saveResults(id, period, session, results);
			diyData.saveSearch(id, period, session, tx, (cnt == 65534) ? 0:cnt, srtim);
		}
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				
				progressDialog.cancel();
				// The OK button opens the result screen only when at least one match was found;
				// the list is cast to ArrayList for the bundle, so the store must hand back one.
				String msgText = eq_paser.buildTotalMessage(context, cnt, true);
				String title = "";
				if (bPredefined) {
					title = context.getResources().getString(AppResources.StringRes.q98_menu3_7);
				} else {
					title = context.getResources().getString(AppResources.StringRes.Kline_myprofile);
				}
				StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(context);
				builder.setTitle((CharSequence) title);
				builder.setMessage(msgText);
		        builder.setPositiveButtonRes(AppResources.StringRes.eq_alertok, 
		        		new DialogInterface.OnClickListener() {
		        	
		            public void onClick(DialogInterface dialog, int which) {
		            	if (cnt > 0) {
		            		openResult(id, bPredefined, cnt, (ArrayList<eq_paser.resultitem>) results);
		            	}
		            	dialog.cancel();
		            }
		        });
		        builder.show(); 
			}
		});
	}
    
    /**
     * The title comes from the predefined label or the user pattern name, and the date from the
     * stored search data formatted by PriceFormatter; the count goes under the "totle" key.
     */
    private void openResult(int idx, boolean bPredefined, int count, ArrayList<eq_paser.resultitem> results) {
    	Bundle bundle = new Bundle();
    	if (bPredefined) {
	    	bundle.putString("title", context.getString(
	    			KlineStore.getLabelStringId(idx)));
	    	bundle.putString("date", PriceFormatter.formatDate(
	    			typeData.queryKlineCount(idx, period, session)));
    	} else {
    		bundle.putString("title", diyData.getName(idx));
        	bundle.putString("date", PriceFormatter.formatDate(
        			diyData.getSearchCount(idx, period, session)));
    	}
        bundle.putInt("totle", count);
        bundle.putInt("id", idx);
        bundle.putParcelableArrayList("result", results);
        bundle.putInt("function", (bPredefined) ? 0:1);
        bundle.putInt("period", period);
        bundle.putInt("session", session);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(context, Candlestick_Result_Activity.class);
        context.startActivity(intent);
    }
    
    /**
     * One row per setting slot, seven in all, each taken from getSettings for the given index, not
     * the field.
     */
    public int[][] getSessionSlots(int index) {    	
    	int[][] values = new int[7][];
    	for (int i = 0; i < 7; i++) {
    		values[i] = diyData.getSettings(index, i);
    	}        	
    	return values;
    }

    /**
     * On Quadetec and PatternTrader builds it opens AdvancedConditionActivity for result code 9999
     * with the key and stored code; on other builds the criteria dialog saves under the same key,
     * and the change listener registered in start() then runs the search.
     */
    public class AdvancedConditionClickListener implements View.OnClickListener {
        public void onClick(View v) {
        	if (Quadetec.isPatternTraderFamily() || Quadetec.isQuadetecProduct()) {
        		Bundle bundle = new Bundle();
                Intent intent = new Intent();
                bundle.putString("key", getSearchKey());
                bundle.putString("code", PreferenceStore.getInstance(context).getString(
                		getSearchKey(), 
                		4));
                intent.putExtras(bundle);
                intent.setClass(context, AdvancedConditionActivity.class);
                activity.startActivityForResult(intent, 9999);        		
        	} else {
        		EquationScreenerCriteria.showCriteriaDialog(context, getSearchKey());
        	}
        }        	
    }
    
    /**
     * Changes only the session and its buttons; the grid is not reloaded and no search starts.
     */
    private class SessionClickListener  implements View.OnClickListener {
        public void onClick(View v) {    		
    		if (v.getId() == firstSessionButton.getId()) {
    			session = 0;
            } else if (v.getId() == secondSessionButton.getId()) {
            	session = 1;
            }
    		selectSession(session);
        }
    }
    
    private class CommodityAdapter extends BaseAdapter
    {

    	LayoutInflater inflater;
    	
    	CommodityAdapter(Context context) {
    		inflater = LayoutInflater.from(context);
    	}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are addressed by position, so the position itself serves as item and id.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * A full code ending in ":US" is cut before its last colon, so "ABC:US" shows as "ABC";
		 * other commodities show their name.
		 */
		public String displayNameOf(String symbol) {
			CommodityRepository stkobj = CommodityRepository.cache.getCommodity(symbol);
	        if (stkobj.getFullCode().endsWith(":US")) {
	        	 return stkobj.getFullCode().substring(0, stkobj.getFullCode().lastIndexOf(":"));
	        } else {
	        	return stkobj.getName();
	        }
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View vi;
			ViewHolder holder;
			// Recycled views keep their button in a ViewHolder tag, so the lookup runs only when a
			// view is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				vi = inflater.inflate(
						AppResources.LayoutRes.commodityselector_bt_item, null);
				holder.button = (GridViewButton) vi.findViewById(AppResources.IdRes.iv_bt);
				vi.setTag(holder);
			} else {
				vi = convertView;
				holder = (ViewHolder)vi.getTag(); 
			}
			
			holder.button.setText(
					displayNameOf(items.get(position).get("Id")));
			
			// The listener is set on every bind so a recycled button opens the commodity now at
			// this position.
			holder.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {	
					// Makes the tapped commodity the default item and sets the chart period from
					// the current period before opening the tab activity at location "1:0".
					PortfolioManager.setDefaultItem(
							items.get(position).get("Id"));
					String lastState = 	(period == 0) ? QuoteCache.Period.DAILY.name():
										(period == 1) ? QuoteCache.Period.WEEKLY.name():
														QuoteCache.Period.MONTHLY.name();
					
					PreferenceStore.getInstance(context).setChartPeriod(lastState);
					
					Bundle rbundle = new Bundle();
					rbundle.putString("Location", String.valueOf(1) + ":" + 
							String.valueOf(0));
					
			        Intent iRe2 = new Intent();
			        iRe2.setClass(context, FragmentTabActivity.class);
			        iRe2.putExtras(rbundle);
			        context.startActivity(iRe2);
				}
			});
			
			return vi;
		}
		
		public class ViewHolder {
			GridViewButton button;
		}
    };
    
    /**
     * Reopens the saved result for the current index, period and session when its stored search
     * text is not empty, with the count and list kept by the store; otherwise a toast says no
     * search has been run.
     */
    public class CachedResultClickListener implements View.OnClickListener {
        public void onClick(View v) {
        	boolean bFound = false;
        	if (predefined) {
        		if (typeData.findKlineText(index, period, session).length() != 0) {
        			bFound = true;
        			openResult(
					    		index, 
					    		predefined, 
					    		typeData.queryKlineIndex(index, period, session),
					    		(ArrayList<eq_paser.resultitem>)typeData.getKlineDatas(index, period, session));
        		}
        	} else {
        		if (diyData.getSearchText(index, period, session).length() != 0) {
        			bFound = true;
        			openResult(
					    		index, 
					    		predefined, 
					    		diyData.getSearchValue(index, period, session),
					    		(ArrayList<eq_paser.resultitem>)diyData.getResults(index, period, session));
        		}
        	}
        	if (!bFound) {
        		ToastHelper.showToast(context, context.getResources().getString(AppResources.StringRes.never_search));
    		}
        }
    }
    
    /**
     * On coin-pay builds a confirmation dialog runs a search without trend criteria; elsewhere the
     * search includes them.
     */
    public class SearchModeClickListener implements View.OnClickListener {
        public void onClick(View v) {
        	if (Quadetec.isCoinPay()) {
        		showPayDialog();
        	} else {
        		startSearchNow();
        	}
        }
    }
    
    /**
     * Needs the pattern-track permission; with tracked items in the grid it opens the track list
     * for this pattern and period, otherwise it shows an empty-list message.
     */
    public class TrackClickListener implements View.OnClickListener {
        public void onClick(View v) {
        	
        	if (!Client.getAuthManager().getUser().getPermissions().canUsePatternTrack()) {
        		Quadetec.showBillingTip(context);
        		return;
        	}
        	
        	if (adapter.getCount() > 0) {
                Bundle bundle = new Bundle();
				bundle.putInt("Id", index);
				if (predefined) { 
					bundle.putInt("Datatype", 0);
				} else { 
					bundle.putInt("Datatype", 1);
				}
				bundle.putInt("Dtype", period);
				if (predefined) {
					bundle.putString("name", context.getString(
							KlineStore.getLabelStringId(index)));
				} else {
					bundle.putString("name", diyData.getName(index));
				}
		        Intent intent = new Intent();
		        intent.putExtras(bundle);
		        intent.setClass(context, TrackListActivity.class);
		        context.startActivity(intent);
			} else {
				String title;
				if (predefined) {
					title = context.getResources().getString(AppResources.StringRes.q98_menu3_7);
				} else {
					title = context.getResources().getString(AppResources.StringRes.Kline_myprofile);
				}
				
				StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(context);
				builder.setTitle((CharSequence) title);
				builder.setMessage(context.getResources().getString(AppResources.StringRes.track_empty_msg));
		        builder.setPositiveButtonRes(
		        		AppResources.StringRes.alert_dialog_ok, 
		        		null);
		        builder.create().show();
			}            	     	
        }
    }
    
    /**
     * Daily sets 0, weekly 1 and any other button 2; selectPeriod then updates the advanced button
     * for the new key and refreshResults reloads the tracked list for the new period.
     */
    public class PeriodClickListener implements View.OnClickListener
    {
        public void onClick(View v)
        {
        	if (Quadetec.isPatternTraderFamily() && Quadetec.isPremiumService()) {
	        	if (v.getId() == dailyButton.getId()) {
					period = 0;
	            } else if (v.getId() == weeklyButton.getId()) {
		        	period = 1;
	        	} else {
	        		period = 2;
	        	}
        	} else {
	        	if (v.getId() == dailyButton.getId()) {
					period = 0;
	            } else if (v.getId() == weeklyButton.getId()) {
		        	period = 1;
	        	} else {
	        		period = 2;
	        	}
        	}
        	selectPeriod(period);
        	refreshResults();
        }
    }
}
