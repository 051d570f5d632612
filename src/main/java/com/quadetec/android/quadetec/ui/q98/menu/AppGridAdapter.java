/*
 * Fills a grid of launchable activities found through the package manager, one icon-and-label cell
 * per activity. loadFeaturedApps keeps only activities matched in listedActivities, and
 * loadOtherApps keeps all others except the app switcher. Each queries launcher activities on a
 * background AsyncTask, sorts the list, and on the UI thread replaces entries and calls
 * notifyDataSetChanged. onPackageChanged runs AppListUpdateTask, which patches a copy of entries
 * for one added or removed package and shows a toast. getView loads each icon once and caches it
 * in its AppEntry.
 */
package com.quadetec.android.quadetec.ui.q98.menu;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * In this class, entries is replaced only from onPostExecute paths, which run on the UI thread;
 * background work reads entries or builds new lists.
 */
public class AppGridAdapter extends BaseAdapter {
	/**
	 * getView divides the parent grid's height by this value, so each cell gets one fifth of the
	 * usable height.
	 */
	private final int columnCount = 5;
	private LayoutInflater inflater;
	PackageManager packageManager;
	Context context;
	/**
	 * Null until a load finishes; until then getCount reports 0 and getEntry returns null.
	 */
	List<AppEntry> entries;
	/**
	 * The most recent package-change task, kept so the next change can cancel it.
	 */
	AppListUpdateTask updateTask;
	/**
	 * Its height sizes every cell in getView.
	 */
	GridView parentGrid;
	GridView targetGrid;
	/**
	 * Activity name left out of the other-apps list and out of entries added for new packages.
	 */
	final String appSwitcherClass = "com.quadetec.android.appswitcher.AppSwitcher";
	
	/**
	 * Takes the package manager and inflater from the given context; entries stay null until a
	 * loader or setEntries fills them.
	 */
	public AppGridAdapter(Context context, MenuBuilder.MenuItem2 category,
			GridView parentGrid) {
		this.packageManager = context.getPackageManager();
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.parentGrid =  parentGrid;
	}
	
	public void setGridView(GridView view){
		targetGrid =  view;
	}
	 
	public List<AppEntry> getEntries(){
		return entries;
	}

	/**
	 * Swaps the list reference without notifying the grid; each caller in this class calls
	 * notifyDataSetChanged right after, on the UI thread.
	 */
	public void setEntries(List<AppEntry> entries) {
		this.entries = entries;
	}

	@Override 
	public int getCount() {
		if (entries != null)
			return entries.size();
		else
			return 0;
	}
	
	
	/**
	 * Returns null when entries is unset or position is at or past its end.
	 */
	public AppEntry getEntry(int position){
		if (entries != null && position < entries.size()){
			return entries.get(position);
		}else{
			return null;
		}
	}

	@Override
	public Object getItem(int position) {
		return getEntry(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so an app's id changes when the list is reloaded or
		// re-sorted.
		return position;
	}

	@Override
	public View getView(int position, View convertView,
			android.view.ViewGroup parent) {
		ViewHolder holder; 
		// A recycled view already carries its ViewHolder in its tag, so findViewById runs only
		// when a cell is first inflated.
		if (convertView == null) {
			convertView = inflater.inflate(AppResources.LayoutRes.grid_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView)convertView.findViewById(AppResources.IdRes.grid_image);
			holder.label = (FontFitTextView)convertView.findViewById(AppResources.IdRes.grid_label);
			holder.icon.setPadding(7, 7, 7, 7);
			convertView.setTag(holder);			
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		// Sets the height on every bind, recycled cells included, as (parent height minus the menu
		// button padding) / columnCount; for example, (1000 - 50) / 5 gives 190 px.
		convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)((parentGrid.getHeight() - context.getResources().getDimension(AppResources.DimenRes.q98_menu_button_padding))/ (float)columnCount)));
		

		holder.icon.setTag(position);
		
		AppEntry entry = getEntry(position);
		if (entry != null){
			// The first bind loads the icon on the UI thread and stores it in the entry, so later
			// binds and recycled cells reuse it; getCurrent takes the drawable's current state.
			if  (entry.icon == null){
				Drawable icon = entry.resolveInfo.loadIcon(packageManager).getCurrent();
				holder.icon.setImageDrawable(icon);
				entry.icon = icon;
			}else{
				holder.icon.setImageDrawable(entry.icon);
			}

			holder.label.setText(entry.label);			
		}
		return convertView;
	}
	
	/**
	 * Cancels an unfinished earlier update so only the latest package change is applied, because a
	 * cancelled task's result goes to onCancelled instead of onPostExecute. The action goes to the
	 * constructor for the toast and to execute for computeUpdate.
	 */
	public void onPackageChanged(Context context, String packageName, String action){
		if (updateTask != null && !updateTask.isCancelled()){
			updateTask.cancel(true);
		}
		updateTask = new AppListUpdateTask( context, action);
		updateTask.execute(packageName, action);
	}
	
	// activities shown as featured apps, in display order
	public static String[] listedActivities = new String[]{
	    "com.android.contacts.activities.DialtactsActivity",
		"com.android.camera.CameraLauncher",
		"com.android.settings.Settings",
		"com.android.mms.ui.BootActivity",
		"com.android.gallery3d.app.Gallery",
		"com.android.deskclock.DeskClock",
		"com.android.contacts.activities.PeopleActivity",
 		"com.manboker.headportrait.activities.SplashActivity",
 		//CAL
 		"com.android.calculator2.Calculator",
 		"com.android.contacts.activities.CallLogActivity",
 		"com.seventeenmiles.sketch.AdMobActivity",
		"com.android.calendar.AllInOneActivity",
		"com.android.music.MusicBrowserActivity",
		//FM
		"com.mediatek.FMRadio.FMRadioActivity",
		//Note  
		"com.mediatek.todos.TodosActivity",
		//Record
		"com.android.soundrecorder.SoundRecorder",
		//Movie
		"com.mediatek.videoplayer.MovieListActivity",
		//notes
		"com.mediatek.notebook.NotesList",
		//phone clone
		"com.mediatek.datatransfer.BootActivity",
		//movie editor
		"com.android.videoeditor.ProjectsActivity",
		//file manager
		"com.mediatek.filemanager.FileManagerOperationActivity"
		};
	
	  // apps placed first among the other apps, in this order
	  public static String[] priorityActivities = new String[]{
		  "com.quadetec.android.q98k.tw",
		  //email
		  "com.android.email.activity.Welcome",
		  //google mail
		  "com.google.android.gm.ConversationListActivityGmail",
		  "com.google.android.apps.genie.geniewidget.activities.NewsActivity",
		  //web site
		  "com.android.browser.BrowserActivity",
		  //google map 
		  "com.google.android.maps.driveabout.app.DestinationActivity",
		  "com.google.android.maps.MapsActivity",
		  "com.google.android.maps.PlacesActivity",
		  "tw.com.ipeen.ipeenapp.IpeenappActivity",
		  //android market
	      "com.android.vending.AssetBrowserActivity",
	      "com.skysoft.kkbox.android.HomeActivity",
	      //ttpod
	      "com.sds.android.ttpod.EntryActivity",
	      //you tube
	      "com.google.android.youtube.app.honeycomb.Shell$HomeActivity",
	      //google voice search
	      "com.google.android.googlequicksearchbox.VoiceSearchActivity",
	      "com.google.android.googlequicksearchbox.SearchActivity",
	      //Google Plus
	      "com.google.android.apps.plus.phone.HomeActivity",
	      //google talk
	      "com.google.android.talk.SigningInActivity",
	      "com.google.android.apps.plus.phone.ConversationListActivity",
	      //Translate
	      "com.google.android.apps.translate.HomeActivity",
	      //flash
	      "com.adobe.flashplayer.SettingsManager",
	      "com.sohu.inputmethod.sogou.SogouIMELauncher",
	      //download
	      "com.android.providers.downloads.ui.DownloadList"
	  };

	
	
	/**
	 * Replaces entries with every launcher activity except the app switcher and those matched in
	 * listedActivities, ordered by sortApps. The query, label loading and sorting run in the
	 * background; the empty-string argument is never read.
	 */
	public void loadOtherApps(){
 
		AsyncTask<String, Void, List<AppEntry>> asy = new AsyncTask<String, Void, List<AppEntry>>(){

			@Override
			protected List<AppEntry> doInBackground(
					String... params) {
				return queryOtherApps(params);
			}

			@Override
			protected void onPostExecute(List<AppEntry> result) {
				applyResult(result);
			}
			
			protected List<AppEntry> queryOtherApps(String... data ) {
					List<AppEntry> result = new ArrayList<AppEntry>();
					List<ResolveInfo> list = queryLaunchableActivities();
					if (list != null) {
						for (int i = 0; i < list.size(); i++) {
							ResolveInfo info = list.get(i);
							
							//skip self
							//skip list activity
							if (info.activityInfo.name.equals(appSwitcherClass) || (indexOfContaining(listedActivities,info.activityInfo.name)!= -1)) {
								continue;
							}
							
							AppEntry entry = new AppEntry();
							entry.resolveInfo = info;
							entry.label = info.loadLabel(packageManager).toString();
							result.add(entry);
						}
						sortApps(result);
					}
					return result;
		    }
			
			// Runs on the UI thread from onPostExecute; an empty result still replaces the entries
			// and leaves the grid blank.
			protected void applyResult(List<AppEntry> result) {
				super.onPostExecute(result);
				setEntries(result);
				notifyDataSetChanged();
		    }
		};
		asy.execute("");
	}

    /**
     * Sorts in place: priority apps come first, in priorityActivities order, then the rest by
     * first install time, oldest first. Pairs with a missing ResolveInfo or install date compare
     * as equal.
     */
    public void sortApps(List<AppEntry> result) {
        Collections.sort(result, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareApps((AppEntry)lhs, (AppEntry)rhs);
            }

            public int compareApps(AppEntry app1, AppEntry app2) {
                ResolveInfo app1ResolveInfo = app1.resolveInfo;
                ResolveInfo app2ResolveInfo = app2.resolveInfo;
                if (app1ResolveInfo != null && app2ResolveInfo != null) {
                    //sort apps according to preference
                    int app1pIndex = 0;
                    int app2pIndex = 0;
                    // The first priority element is a package name, so an app from that package is
                    // looked up by package name and gets index 0; every other app is looked up by
                    // its activity class name.
                    if (priorityActivities[0].equals(app1ResolveInfo.activityInfo.packageName)) {
                        app1pIndex = indexOfContaining(priorityActivities, app1ResolveInfo.activityInfo.packageName);
                    } else {
                        app1pIndex = indexOfContaining(priorityActivities, app1ResolveInfo.activityInfo.name);
                    }
                    if (priorityActivities[0].equals(app2ResolveInfo.activityInfo.packageName)) {
                        app2pIndex = indexOfContaining(priorityActivities, app2ResolveInfo.activityInfo.packageName);
                    } else {
                        app2pIndex = indexOfContaining(priorityActivities, app2ResolveInfo.activityInfo.name);
                    }
                    // Neither app has priority, so their first-install times decide;
                    // getInstallDate returns null for a package it can't find, and the pair then
                    // counts as equal.
                    if (app2pIndex == -1 && app1pIndex == -1) {
                        //neither is a priority app: order by install date
                        Date installDate = getInstallDate(packageManager, app1ResolveInfo.activityInfo.packageName);
                        Date installDate2 = getInstallDate(packageManager, app2ResolveInfo.activityInfo.packageName);
                        if (installDate == null || installDate2 == null) return 0;
                        try {
                            return installDate.compareTo(installDate2);
                        } catch (NullPointerException npe) {
                            npe.printStackTrace();
                            return 0;
                        }
                    } else if (app2pIndex == -1 && app1pIndex != -1) {
                        return -1;
                    } else if (app1pIndex == -1 && app2pIndex != -1) {
                        return 1;
                    }
                    // Both have priority, so the lower index comes first; for example, index 4
                    // against index 9 gives -5, so the result is -1 and the first app leads.
                    int result = app1pIndex - app2pIndex;
                    if (result > 0) {
                        return 1;
                    } else if (result < 0) {
                        return -1;
                    }
                }
                return 0;
            }
        });
    }

    /**
     * Applies one package add or remove to the loaded list in the background, then on the UI
     * thread installs the result and shows a toast; actionName picks the toast and decides whether
     * a full reload follows.
     */
    private class AppListUpdateTask extends AsyncTask<String, Void, List<AppEntry>> {
		Context context;
		String actionName;
		
		public AppListUpdateTask(Context context, String actionName){
			this.context = context;
			this.actionName = actionName;
		}

		@Override
		protected List<AppEntry> doInBackground(String... params) {
			return computeUpdate(params);
		}

		@Override
		protected void onCancelled(List<AppEntry> result) {
			handleCancelledResult(result);
		}

		@Override
		protected void onPostExecute(List<AppEntry> result) {
			applyResult(result);
		}
		
		protected List<AppEntry> computeUpdate(String... data) {
			// Returns early if the task was cancelled before the work starts.
			if (isCancelled())
				return null;

			// Expects the package name, then the action, in the order onPackageChanged passes
			// them.
			String packageName = data[0];
			String action = data[1];
			
			// Works on a copy so the adapter's list is never changed off the UI thread. The copy
			// is handed over in applyResult. If entries have not been loaded yet, an empty list is
			// used.
			List<AppEntry> currentEntries = getEntries();
			List<AppEntry> oldEntries = currentEntries != null ? new ArrayList<AppEntry>(currentEntries) : new ArrayList<AppEntry>();
			
			// Removal matches on package name, so every activity of the package leaves the list;
			// the remaining order is kept, so no re-sort is needed.
			if (action.equals(Intent.ACTION_PACKAGE_REMOVED)){
				for (int i = 0 ; i< oldEntries.size() ; i++){
					AppEntry oldEntry = oldEntries.get(i);
					if(oldEntry.resolveInfo.activityInfo.packageName.equals(packageName)){
						// Removes every entry for the package.
						oldEntries.remove(i);
						// Steps back so that the entry shifted into slot i is checked next;
						// otherwise, of two adjacent entries from one package, the second would
						// stay.
						i--;
					}
				}
				return oldEntries;
			}else if (action.equals(Intent.ACTION_PACKAGE_ADDED)){
				
				// Re-queries every launcher activity, not just the added package, and adds any
				// package that the list does not hold yet.
				List<ResolveInfo> installedActivities = queryLaunchableActivities();
				for (ResolveInfo info : installedActivities){
					boolean alreadyInList = false;
					
					//check if in the list.
					for (AppEntry oldEntry : oldEntries){
						// Presence is judged by package, and new entries join oldEntries as they
						// are added, so a new package with two launcher activities gets only the
						// first one the query returns.
						if( oldEntry.resolveInfo.activityInfo.packageName.equals(info.activityInfo.packageName)){
							alreadyInList = true;
							break;
						}							
					}
					
					//check if black listed
					//check if ourself
					if (!alreadyInList && !info.activityInfo.name.equals(appSwitcherClass) && (indexOfContaining(listedActivities, info.activityInfo.name) == -1)){
						AppEntry newEntry =  new AppEntry();
						newEntry.resolveInfo = info;
						newEntry.label = info.loadLabel(packageManager).toString();
						oldEntries.add(newEntry);						
					}
				}
				
				// Re-sorts because additions were appended at the end.
				sortApps(oldEntries);
				
				return oldEntries;
			}
			// Any other action yields null, which applyResult ignores.
			return null; 
			
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		/**
		 * Runs on the UI thread; a null result changes nothing and shows no toast.
		 */
		protected void applyResult(List<AppEntry> result) {
			super.onPostExecute(result);
			
			if (result == null)
				return;
		
			setEntries(result);
			
			notifyDataSetChanged();
			
			// Checks actionName, the constructor's copy of the action, not the execute parameter.
			if(actionName.equals(Intent.ACTION_PACKAGE_REMOVED)){
				ToastHelper.showToast(context, context.getResources().getString(AppResources.StringRes.App_remove_success));
			}else if(actionName.equals(Intent.ACTION_PACKAGE_ADDED)){
				// After an install it also starts loadOtherApps; the patched list shows until that
				// full list replaces it.
				loadOtherApps();
				ToastHelper.showToast(context, context.getResources().getString(AppResources.StringRes.App_install_success));
			}			
		}
		
		/**
		 * Receives the result of a cancelled run and drops it, so a superseded update never
		 * reaches the grid.
		 */
		protected void handleCancelledResult(List<AppEntry> apps) {
			super.onCancelled(apps);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
 
	/**
	 * Replaces entries with only the launcher activities matched in listedActivities, in that
	 * array's order; listed activities that aren't installed are simply absent.
	 */
	public void loadFeaturedApps(){
 
		AsyncTask<String, Void, List<AppEntry>> asy = new AsyncTask<String, Void, List<AppEntry>>(){

			@Override
			protected List<AppEntry> doInBackground(
					String... params) {
				return queryFeaturedApps(params);
			}

			@Override
			protected void onPostExecute(List<AppEntry> result) {
				applyResult(result);
			}
			
			protected List<AppEntry> queryFeaturedApps(String... data ) {
					List<AppEntry> result = new ArrayList<AppEntry>();
					List<ResolveInfo> list = queryLaunchableActivities();
					if (list != null) {
						for (int i = 0; i < list.size(); i++) {
							ResolveInfo info = list.get(i);
							if (indexOfContaining(listedActivities,info.activityInfo.name) != -1) {
								AppEntry profile = new AppEntry();
								profile.resolveInfo = info;
								profile.label = info.loadLabel(packageManager).toString();
								result.add(profile);
							}
						}
						Collections.sort(result,new Comparator() {
									@Override
									public int compare(Object lhs, Object rhs) {
										return compareApps((AppEntry) lhs, (AppEntry) rhs);
									}

									public int compareApps(AppEntry app1,AppEntry app2) {
										ResolveInfo app1ResolveInfo = app1.resolveInfo;
										ResolveInfo app2ResolveInfo = app2.resolveInfo;
										// Orders by position in listedActivities; for example,
										// index 2 against index 4 gives -2, so the first app
										// leads. A positive difference is returned as it is, since
										// Comparator only reads the sign.
										int result = indexOfContaining(listedActivities,app1ResolveInfo.activityInfo.name) -
												indexOfContaining(listedActivities,app2ResolveInfo.activityInfo.name);
										if (result > 0) {
											return result;
										} else if (result < 0) {
											return -1;
										} else {
											return 0;
										}
									}
								});// end of sort
						// end of scanning
					}
					return result;
		    }
			
			// Runs on the UI thread and replaces the list even when it is empty.
			protected void applyResult(List<AppEntry> result) {
				super.onPostExecute(result);
				setEntries(result);
				notifyDataSetChanged();
		    }
		};
		asy.execute("");
	}
    
    /**
     * Returns the package's first install time, or null when the package manager can't find the
     * package.
     */
    public Date getInstallDate(PackageManager packageManager, String packageName){
    	 
    	PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(packageName, 0);
			Date date = new Date(packageInfo.firstInstallTime);
			return  date;  
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
    			
	}
    
    /**
     * Asks for every activity that handles MAIN with the LAUNCHER category; both loaders and
     * AppListUpdateTask start from this set.
     */
    private List<ResolveInfo> queryLaunchableActivities(){
    	Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
 		return context.getPackageManager().queryIntentActivities(launchIntent, 0);
    }
    
	/**
	 * Keeps a cell's views in its tag, so rebinding skips findViewById.
	 */
	private class ViewHolder {
	    public ImageView icon;
	    public FontFitTextView label;
	}
	 
	/**
	 * Targets the exact activity with the launcher action and category; NEW_TASK lets it start
	 * from a non-activity context, and RESET_TASK_IF_NEEDED brings an existing task of that app
	 * forward the way a launcher does.
	 */
	public static Intent createLaunchIntent(ResolveInfo info){
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
		// 0x10200000
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		return intent;
	}
	
	/**
	 * Returns the first index whose element contains key as a substring, or -1; an exact name
	 * matches its own entry, and a shorter key can match a longer entry, so
	 * com.android.calculator2 matches the entry at index 8.
	 */
	public static int indexOfContaining(String[] array, String key){
		for (int index =0 ; index< array.length; index++){
			if (array[index].contains(key)){
				return index;
			}
		}
		return -1;
	}
	
	/**
	 * Reports whether startActivity returned normally; any exception, such as
	 * ActivityNotFoundException or SecurityException, is printed and turned into false.
	 */
	public static boolean startActivitySafely(Intent intent, Activity activity) {
		boolean ret = false;
		try {
			activity.startActivity(intent);
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}	
		
}
