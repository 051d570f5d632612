/*
 * Builds the settings screen in code when the activity is created and keeps two static flags in
 * step with their private preference files. onCreate loads the "unlockflag" and "isReceiveData"
 * flags first, then builds the screen; the builder reads those flags to set the initial check
 * states. Toggle entries save their new state straight away. Each data-clearing entry asks for
 * confirmation, runs the clearing work on a worker thread behind a progress dialog, and then
 * reports completion on the UI thread unless the activity has been destroyed. The static helpers
 * isReceivingPreload and isRealtimeConnectEnabled let other code read the same stored values
 * without opening this screen.
 */
package com.quadetec.android.quadetec.ui.setting;

import com.quadetec.android.quadetec.data.client.AccountInfo;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.news.NewsCache;
import com.quadetec.android.quadetec.data.preload.PreloadFiles;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.ui.base.util.BaseMenuPreferenceActivity;
import com.quadetec.android.quadetec.ui.util.ResponsiveProgressDialog;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.q98.AppResources;
import com.quadetec.android.q98.AppResources.StringRes;

/**
 * Settings screen for unlocking, connection, cached-data clearing and cloud portfolio backup. The
 * screen is built in code, and which entries appear depends on the product checks in Quadetec.
 */
public class Q98_PreferencesSetting extends BaseMenuPreferenceActivity {
    /**
     * Shared by all instances. It mirrors "unlockflag" in the "Keyguard" file and is written only
     * by loadFlags and the lock-screen change listener.
     */
    static boolean unlockFlag = false;
    /**
     * Has no initializer, so it reads false until loadFlags runs with a non-null context.
     */
    static boolean receivePreload;

	StyledPreferenceCategory clearDataCategory;
	StyledPreferenceCategory unlockCategory;
	StyledPreferenceCategory connectCategory;
	StyledPreferenceCategory guideCategory;
	StyledPreferenceCategory cloudPortfolioCategory;
	
	PreferenceScreen rootScreen;
	StyledCheckBoxPreference keyguardPref;
	StyledCheckBoxPreference unlockTypePref;
	StyledCheckBoxPreference clearRealtimePref;
	StyledCheckBoxPreference clearPreloadPref;
	StyledCheckBoxPreference clearNewsPref;
	StyledCheckBoxPreference realtimeConnectPref;
	StyledCheckBoxPreference receivePreloadPref;
	StyledCheckBoxPreference savePortfolioPref;
	StyledCheckBoxPreference loadPortfolioPref;
	/**
	 * Set to this in onCreate. The realtime-connect listeners use it to reach the default
	 * preferences and to show the billing tip.
	 */
	private Activity activity;
	
	/**
	 * One field serves all three clearing actions. Each confirmation replaces it with a new
	 * dialog, and each worker's completion callback dismisses the dialog this field refers to when
	 * that callback runs.
	 */
	ResponsiveProgressDialog progressDialog = null;
	/**
	 * Set in onDestroy. Worker callbacks check it on the UI thread before touching any dialog.
	 */
	private boolean destroyed = false;
	
	/**
	 * Refreshes both static flags from their private preference files. With a null context the
	 * flags keep whatever values they already hold. When nothing is stored yet, receivePreload
	 * defaults to true only for Q98A or Quadetec app products.
	 */
	private static void loadFlags(Context context){
		if(context!=null){			
			SharedPreferences preference = context.getSharedPreferences("Keyguard", Activity.MODE_PRIVATE);
			SharedPreferences preload = context.getSharedPreferences("Preload", Activity.MODE_PRIVATE);
			unlockFlag = preference.getBoolean("unlockflag", false);
			receivePreload = preload.getBoolean("isReceiveData", Quadetec.isQ98AProduct() || Quadetec.isQuadetecAppProduct());
			
		}
	}

	/**
	 * Re-reads storage on every call, so the result reflects the last committed change. With a
	 * null context it returns the static value as last loaded or set.
	 */
	public static boolean isReceivingPreload(Context context) {
		loadFlags(context);
		return receivePreload;
	}
	
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
	/**
	 * loadFlags must run before buildPreferenceScreen, because the builder copies unlockFlag and
	 * receivePreload into the check boxes.
	 */
	@Override
    protected void onCreate(final Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        activity = this;
        loadFlags(this);
        setPreferenceScreen(buildPreferenceScreen());
    }

    @Override
    protected void onDestroy() {
    	// Raised before super.onDestroy, so any completion callback queued behind this point sees
    	// it and returns early.
    	destroyed = true;
    	super.onDestroy();
    }
	
    
	
    /**
     * Every entry gets its title, key and listeners, even one that the product checks leave off
     * the screen. The new screen is stored in rootScreen and also returned. Each category is added
     * to the screen before it gets children: a category hands its preference manager to the
     * entries added to it, and it only has one once it is attached.
     */
    private PreferenceScreen buildPreferenceScreen() {
        rootScreen = getPreferenceManager().createPreferenceScreen(this);

       
        clearRealtimePref = new StyledCheckBoxPreference(this);
        clearPreloadPref = new StyledCheckBoxPreference(this);
        clearNewsPref = new StyledCheckBoxPreference(this);
        
        realtimeConnectPref = new StyledCheckBoxPreference(this);
        receivePreloadPref = new StyledCheckBoxPreference(this);
        keyguardPref = new StyledCheckBoxPreference(this);
        unlockTypePref = new StyledCheckBoxPreference(this);

        savePortfolioPref = new StyledCheckBoxPreference(this);
        loadPortfolioPref = new StyledCheckBoxPreference(this);
      
        clearDataCategory = new StyledPreferenceCategory(this);
        unlockCategory = new StyledPreferenceCategory(this);
        connectCategory = new StyledPreferenceCategory(this);
        guideCategory = new StyledPreferenceCategory(this);
        cloudPortfolioCategory = new StyledPreferenceCategory(this);
        
        
        clearDataCategory.setTitle(StringRes.clear_data);
        unlockCategory.setTitle(StringRes.unlockscreen_setting);
        connectCategory.setTitle(StringRes.connect_setting);
        guideCategory.setTitle(StringRes.guide_setting);
        cloudPortfolioCategory.setTitle(StringRes.cloud_profolio_setting);
        
        
        // Action-only entries show no check box
        unlockTypePref.setCheckBoxHidden(true);
        clearRealtimePref.setCheckBoxHidden(true);
        clearPreloadPref.setCheckBoxHidden(true);
        clearNewsPref.setCheckBoxHidden(true);
        savePortfolioPref.setCheckBoxHidden(true);
        loadPortfolioPref.setCheckBoxHidden(true);

        rootScreen.addPreference(unlockCategory);
        rootScreen.addPreference(connectCategory);
        rootScreen.addPreference(clearDataCategory);
        // The category and its two entries use the same product condition, so the category never
        // appears empty.
        if (!Quadetec.isWarrantProduct() && !Quadetec.isQ98FProduct()) {
        	rootScreen.addPreference(cloudPortfolioCategory);
        }
        
        
        // The lock-screen toggle is offered only to Q98S and QuadetecFs products. The unlock-type
        // entry is always present.
        if ((Quadetec.isQ98SProduct() || Quadetec.isQuadetecFsProduct())) {
        	unlockCategory.addPreference(keyguardPref);
    	}
        unlockCategory.addPreference(unlockTypePref);
        
        
        connectCategory.addPreference(realtimeConnectPref);
        // Only Q98A, Q98S and Quadetec products can toggle preload reception. Other products rely
        // on the stored or default value.
        if (Quadetec.isQ98AProduct() || Quadetec.isQ98SProduct() || Quadetec.isQuadetecProduct()) {
        	connectCategory.addPreference(receivePreloadPref);
        }
        
        clearDataCategory.addPreference(clearRealtimePref);
        clearDataCategory.addPreference(clearPreloadPref);
        clearDataCategory.addPreference(clearNewsPref);
        
        if (!Quadetec.isWarrantProduct() && !Quadetec.isQ98FProduct()) {
        	cloudPortfolioCategory.addPreference(savePortfolioPref);
        	cloudPortfolioCategory.addPreference(loadPortfolioPref);
        }

        // This entry only triggers an action; its check box is hidden, and returning true from the
        // click marks the click as handled.
        savePortfolioPref.setKey("sendCloudPortfolio");
        savePortfolioPref.setTitle(StringRes.save_profolio_setting);
        savePortfolioPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				// Cancel does nothing. OK starts the backup task with no arguments and no progress
				// dialog from this screen.
				new StyledAlertDialogBuilder(Q98_PreferencesSetting.this)
				                .withMessage(getString(StringRes.send_portfolio_cloud) + "?")
				                .withNegativeButton(StringRes.cancal_btn, new OnClickListener() {
				                    @Override
				                    public void onClick(DialogInterface dialog, int whichButton) {
				                	
				                    }
				                })
				                .withPositiveButton(StringRes.ok_btn, new OnClickListener() {
				                    @Override
				                    public void onClick(DialogInterface dialog, int whichButton) {	
				//Do back-up
				                    	new PortfolioBackupTask().execute();
				                    }
				                })
				                .show();
				return true;
			}
        });
        
        loadPortfolioPref.setKey("loadCloudPortfolio");
        loadPortfolioPref.setTitle(StringRes.load_profolio_setting);
        loadPortfolioPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Same confirmation flow as the save entry, but OK starts a sync task that
				// receives this activity.
				new StyledAlertDialogBuilder(Q98_PreferencesSetting.this)
				                .withMessage(getString(StringRes.get_portfolio_cloud) + "?")
				                .withNegativeButton(StringRes.cancal_btn, new OnClickListener() {
				                    @Override
				                    public void onClick(DialogInterface dialog, int whichButton) {
				                	
				                    }
				                })
				                .withPositiveButton(StringRes.ok_btn, new OnClickListener() {
				                    @Override
				                    public void onClick(DialogInterface dialog, int whichButton) {
										new PortfolioSyncTask(Q98_PreferencesSetting.this).execute();
				                    }
				                })
				                .show();
				return true;
			}
        });
        
        // Shows the static flag as last loaded or set. onCreate re-reads storage before
        // this.
        keyguardPref.setChecked(unlockFlag);
        keyguardPref.setKey("keyguardPre");
        keyguardPref.setTitle(StringRes.unlockscreen);
        keyguardPref.setSummary(StringRes.summary_unlock);
        keyguardPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// A check box preference passes its new state as a Boolean. The static flag is
				// updated first, then the value is committed synchronously, so a later loadFlags
				// reads the new value. Returning true lets the check box accept the change.
				Boolean currentState = (Boolean) newValue;
				if(currentState) {
					unlockFlag = true;
				}else {
					unlockFlag = false;
				}
				SharedPreferences preference1 = getSharedPreferences("Keyguard", Activity.MODE_PRIVATE);
				Editor editor = preference1.edit();
				editor.putBoolean("unlockflag", currentState);
				editor.commit();
				return true;
			}
		});
        
        unlockTypePref.setTitle(StringRes.unlock_setting);
        unlockTypePref.setSummary(StringRes.summary_unlock_type);
        unlockTypePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
					// Opens the system security settings; the screen lock type itself is chosen
					// there, not in this app.
					startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
				return true;
			}
		});
        
        
        clearRealtimePref.setTitle(StringRes.clear_data_realtime);
        clearRealtimePref.setKey("clear_data_realtime");
        // Clicking shows a confirmation. OK first calls Client.onLoginFailure when a client is
        // logged in, then shows the progress dialog and starts the worker thread. Cancel does
        // nothing.
        clearRealtimePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				new StyledAlertDialogBuilder(Q98_PreferencesSetting.this)
				.withMessage(getString(StringRes.Ask_clear_data_realtime) + "?")
				.withPositiveButton(StringRes.ok_btn, new OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int whichButton) {
				    	if (Client.isLoggedIn()) {
				    		Client.onLoginFailure();
				    	}
	
				    	String title = getString(StringRes.clear_data_realtime) + "...";
						String message = getString(StringRes.clear_data_msg);
						progressDialog = ResponsiveProgressDialog.createAndShow(Q98_PreferencesSetting.this,title,message);
						new Thread(){
							@Override
							public void run() {
								// An exception from clearing is printed and swallowed. The finally
								// block then still dismisses the progress dialog and shows the
								// finish message, whether clearing succeeded or failed.
								try{
								    RealtimeQuoteCache.clearAll();
								}catch(Exception e){
									e.printStackTrace();
								}finally{
									// Dialogs may only be touched on the UI thread, so the worker
									// hands the dismissal back to it.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// If the activity has been destroyed by then, nothing
											// is dismissed or shown, so no dialog is used on a
											// window that is gone.
											if (destroyed) return;
											progressDialog.dismiss();
											// Posts the finish message as a separate UI task, so
											// it runs after the dismissal above.
											runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													new StyledAlertDialogBuilder(Q98_PreferencesSetting.this)
							                    		.withMessage(getString(StringRes.clear_data_realtime_finish))
							                    		.withNegativeButton(AppResources.StringRes.ok_btn, new OnClickListener() {
							                                @Override
							                                public void onClick(DialogInterface dialog, int whichButton) {
							                                }
							                            })
							                            .show();
													
												}
											});
										}
									});
								}
							}
						}.start();
							
						
				    }
				})
				.withNegativeButton(StringRes.cancal_btn, new OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int whichButton) {
				    	
				    }
				}).show();
				return true;
			}
		});
        
        clearPreloadPref.setTitle(StringRes.clear_data_preload);
        clearPreloadPref.setKey("clear_data_preload");
        clearPreloadPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				new StyledAlertDialogBuilder(Q98_PreferencesSetting.this)
				.withMessage(getString(StringRes.Ask_clear_data_preload) + "?")
				.withPositiveButton(StringRes.ok_btn, new OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int whichButton) {
				    	// Same flow as the realtime entry. If logged in, Client.onLoginFailure
				    	// runs before any data is removed.
				    	if (Client.isLoggedIn()) {
				    		Client.onLoginFailure();
				    	}
	
				    	String title = getString(StringRes.clear_data_preload) + "...";
						String message = getString(StringRes.clear_data_msg);
						progressDialog = ResponsiveProgressDialog.createAndShow(Q98_PreferencesSetting.this,title,message);
						new Thread(){
							@Override
							public void run() {
								try{
								    // The steps run in order: statements cache, then quote
								    // databases, then deleting "modifyTime.dat" from the app's
								    // private files, then PreloadFiles.copyModifyTimeFile. An
								    // exception at any step skips all the steps after it, so the
								    // copy never runs before the delete.
								    FinancialStatements.clearCache();
								    QuoteCache.cleanupDatabases();
								    Quadetec.appContext().deleteFile("modifyTime.dat");
								    PreloadFiles.copyModifyTimeFile();
								}catch(Exception e){
									e.printStackTrace();
								}finally{
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (destroyed) return;
											progressDialog.dismiss();
											runOnUiThread(new Runnable() {
												
												@Override 
												public void run() {
													new StyledAlertDialogBuilder(Q98_PreferencesSetting.this)
							                    		.withMessage(getString(StringRes.clear_data_preload_finish))
							                    		.withNegativeButton(AppResources.StringRes.ok_btn, new OnClickListener() {
							                                @Override
							                                public void onClick(DialogInterface dialog, int whichButton) {
							                                }
							                            })
							                            .show();
													
												}
											});
										}
									});
								}
							}
						}.start();
							
						
				    }
				})
				.withNegativeButton(StringRes.cancal_btn, new OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int whichButton) {
				    	
				    }
				}).show();
				return true;
			}
		});
        
        // Uses the clear_data_news1 title only when both the Taiwan-market check and the
        // pattern-trader check hold; otherwise it uses clear_data_news. The progress title below
        // always uses clear_data_news.
        String news = Quadetec.isTaiwanMarket() && Quadetec.isPatternTraderFamily() ? 
        			getString(StringRes.clear_data_news1) : getString(StringRes.clear_data_news);
        
        clearNewsPref.setTitle(news);
        clearNewsPref.setKey("clear_data_news");
        clearNewsPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				new StyledAlertDialogBuilder(Q98_PreferencesSetting.this)
				.withMessage(getString(StringRes.Ask_clear_data_news) + "?")
				.withPositiveButton(StringRes.ok_btn, new OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int whichButton) {	
				    	// Same confirm, progress, worker and finish flow as the other clearing
				    	// entries, with only NewsCache.clearCaches run on the worker thread.
				    	if (Client.isLoggedIn()) {
				    		Client.onLoginFailure();
				    	}
	
				    	String title = getString(StringRes.clear_data_news) + "...";
						String message = getString(StringRes.clear_data_msg);
						progressDialog = ResponsiveProgressDialog.createAndShow(Q98_PreferencesSetting.this,title,message);
						new Thread(){
							@Override
							public void run() {
								try{
								    NewsCache.clearCaches();
								}catch(Exception e){
									e.printStackTrace();
								}finally{
									runOnUiThread(new Runnable() {
										@Override 
										public void run() {
											if (destroyed) return;
											progressDialog.dismiss();
											runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													new StyledAlertDialogBuilder(Q98_PreferencesSetting.this)
							                    		.withMessage(getString(StringRes.clear_data_news_finish))
							                    		.withNegativeButton(AppResources.StringRes.ok_btn, new OnClickListener() {
							                                @Override
							                                public void onClick(DialogInterface dialog, int whichButton) {
							                                }
							                            })
							                            .show();
													
												}
											});
										}
									});
								}
							}
						}.start();
							
						
				    }
				})
				.withNegativeButton(StringRes.cancal_btn, new OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int whichButton) {
				    	
				    }
				}).show();
				return true;
			}
		});
        
        receivePreloadPref.setChecked(receivePreload);
        receivePreloadPref.setKey("receive_preload");
        receivePreloadPref.setTitle(StringRes.setReceivePreload);
        receivePreloadPref.setSummary(StringRes.isReceivePreload);
        // If logged in, Client.onLoginFailure is called before the new value is stored. The value
        // is written under "isReceiveData" in the "Preload" file, the same key loadFlags reads,
        // and the static flag is updated so isReceivingPreload with a null context also sees it.
        receivePreloadPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				
				if (Client.isLoggedIn()) {
		    		Client.onLoginFailure();
		    	}
				Boolean currentState = (Boolean) newValue;
				if(currentState) {
					receivePreload = true;
				}else {
					receivePreload = false;
				}
				SharedPreferences preference1 = getSharedPreferences("Preload", Activity.MODE_PRIVATE);
				Editor editor = preference1.edit();
				editor.putBoolean("isReceiveData", currentState);
				editor.commit();
				return true;
			}
		});
        
        // The initial check state is read only when API v2 is off or the account status is NORMAL.
        // Otherwise the check box keeps its initial state; under those same conditions
        // isRealtimeConnectEnabled would return false anyway.
        if (!Quadetec.isApiV2() || (Client.getAccountInfo().getStatus() == AccountInfo.AccountStatus.NORMAL)) {
        	realtimeConnectPref.setChecked(isRealtimeConnectEnabled(this));
        }
        
        realtimeConnectPref.setKey("realtime_connect");
        realtimeConnectPref.setTitle(StringRes.realtime_connect_title);
        realtimeConnectPref.setSummary(StringRes.realtime_connect_summary);
        // Returning false rejects the toggle and leaves the check box unchanged; this happens
        // whenever the account status is not NORMAL. This check does not consult isApiV2. With a
        // NORMAL account, the new value is committed under "realtime_connect" in the default
        // preferences, the key isRealtimeConnectEnabled reads.
        realtimeConnectPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
        	@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if ((Client.getAccountInfo().getStatus() == AccountInfo.AccountStatus.NORMAL)) {
					Boolean b = (Boolean) newValue;
					if(b) {
						PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("realtime_connect", b).commit();
					}else {
						PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("realtime_connect", b).commit();
					}
				} else {
					return false;
				}
				
				return true;
			}
		});
        
        // Returns false in both cases, so the click is not marked as handled. For an account whose
        // status is not NORMAL it also shows the billing tip, while the change listener refuses
        // the toggle.
        realtimeConnectPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				if ((Client.getAccountInfo().getStatus() == AccountInfo.AccountStatus.NORMAL)) {
					return false;
				}
				Quadetec.showBillingTip(activity);
				return false;
			}
		});
        return rootScreen;
    }

    
    /**
     * The default is true when any of the five product or market checks holds. Under API v2, an
     * account whose status is not NORMAL gets false no matter what is stored. Otherwise the stored
     * "realtime_connect" value wins, falling back to the default. Example: a product where none of
     * the five checks holds, with no stored value and API v2 off, gets false. After a NORMAL
     * account turns the switch on, it gets true.
     */
    public static boolean isRealtimeConnectEnabled(Context context){
		boolean default_connect = Quadetec.isQ98SProduct() || Quadetec.isQ98AProduct() ||
								  Quadetec.isQuadetecProduct() || Quadetec.isTaiwanMarket() ||
								  Quadetec.isTrendProduct();
		
		if (Quadetec.isApiV2() && !(Client.getAccountInfo().getStatus() == AccountInfo.AccountStatus.NORMAL)) {
			return false;
		}
		// Without a context the stored value cannot be read, so only the product default is
		// returned, after the account check above.
		if(context!=null)
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("realtime_connect", default_connect);
		return default_connect;
	}
}
