/*
 * Builds a settings screen of tappable rows that save or load the portfolio with a password
 * (through the sdCategory rows or the cloudCategory rows) and that clear cached realtime, preload
 * and news data. onCreate builds the whole PreferenceScreen in code; which categories appear
 * depends on static product and market checks on Quadetec, and each category is filled under the
 * same check that attached it. Each row's click listener opens a StyledAlertDialogBuilder dialog,
 * whose OK button either starts task objects with the typed password or runs a clear on a new
 * background thread. The clear actions share the progressDialog field: it is created and shown on
 * the UI thread, and the worker's finally block posts its dismissal and a completion dialog back
 * to the UI thread.
 */
package com.quadetec.android.quadetec.ui.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.news.NewsCache;
import com.quadetec.android.quadetec.data.portfolio.PositionsDiarySync;
import com.quadetec.android.quadetec.data.portfolio.PositionsDiaryUploader;
import com.quadetec.android.quadetec.data.preload.PreloadFiles;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.ui.base.util.BaseMenuPreferenceActivity;
import com.quadetec.android.quadetec.ui.util.ResponsiveProgressDialog;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.AppResources;

import java.lang.reflect.Field;

/**
 * Preference activity whose whole UI is created in code; the preference and category fields are
 * assigned only in buildPreferenceScreen and are then used by the listeners attached there.
 */
public class CloudPortfolioSetting extends BaseMenuPreferenceActivity {

    /**
     * Check-box preferences are used as plain clickable rows: every one created here calls
     * setCheckBoxHidden(true), so only its title and click listener matter.
     */
    StyledCheckBoxPreference saveSdPortfolio;
    StyledCheckBoxPreference loadSdPortfolio;
    StyledCheckBoxPreference saveCloudPortfolio;
    StyledCheckBoxPreference loadCloudPortfolio;
    StyledCheckBoxPreference versionItem;
    StyledCheckBoxPreference clearRealtimeData;
    StyledCheckBoxPreference clearPreloadData;
    StyledCheckBoxPreference clearNewsData;
    /**
     * Categories group the rows; a row is reachable only if its category was attached to
     * preferenceScreen in buildPreferenceScreen.
     */
    StyledPreferenceCategory versionCategory;
    StyledPreferenceCategory cloudCategory;
    StyledPreferenceCategory sdCategory;
    StyledPreferenceCategory clearDataCategory;
    /**
     * Root screen returned by buildPreferenceScreen and installed by onCreate.
     */
    PreferenceScreen preferenceScreen;
    /**
     * Set to this activity in onCreate.
     */
    private Activity activity;
    /**
     * Last dialog shown by either sdCategory row; setDialogShowing and setDialogHidden act on this
     * field, not on the DialogInterface passed to the button callbacks.
     */
    private androidx.appcompat.app.AlertDialog dialog = null;

    /**
     * Progress dialog of the most recent clear action, shared by all three clear rows; it is
     * written on the UI thread when OK is tapped and dismissed by a Runnable the worker thread
     * posts back.
     */
    ResponsiveProgressDialog progressDialog = null;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // The screen is rebuilt on every creation; savedInstanceState is only passed on to the
        // superclass.
        setPreferenceScreen(buildPreferenceScreen());
    }

    /**
     * Creates every preference, attaches categories and rows according to the Quadetec product and
     * market checks, then assigns keys, titles and click listeners. Keys, titles and listeners are
     * set on every row, including rows whose category was not attached, so the setup code runs the
     * same way for every product.
     */
    private PreferenceScreen buildPreferenceScreen() {

        // createPreferenceScreen ties the new screen to this activity's PreferenceManager; the
        // rows join that hierarchy when they are added below.
        preferenceScreen = getPreferenceManager().createPreferenceScreen(this);
        saveSdPortfolio = new StyledCheckBoxPreference(this);
        loadSdPortfolio = new StyledCheckBoxPreference(this);
        saveCloudPortfolio = new StyledCheckBoxPreference(this);
        loadCloudPortfolio = new StyledCheckBoxPreference(this);
        clearRealtimeData = new StyledCheckBoxPreference(this);
        clearPreloadData = new StyledCheckBoxPreference(this);
        clearNewsData = new StyledCheckBoxPreference(this);
        versionCategory = new StyledPreferenceCategory(this);
        versionItem = new StyledCheckBoxPreference(this);
        sdCategory = new StyledPreferenceCategory(this);
        cloudCategory = new StyledPreferenceCategory(this);
        clearDataCategory = new StyledPreferenceCategory(this);

        // The version row's title is the string returned by Quadetec.getAppVersion(); no click
        // listener is set on it here.
        versionCategory.setTitle(AppResources.StringRes.versionInfo);
        versionItem.setTitle(Quadetec.getAppVersion());
        versionItem.setCheckBoxHidden(true);

        sdCategory.setTitle(AppResources.StringRes.portfolio_sd_cat);
        cloudCategory.setTitle(AppResources.StringRes.cloud_profolio_setting);
        clearDataCategory.setTitle(AppResources.StringRes.clear_data);

        // Hidden check boxes make these four portfolio rows act as buttons; their titles and
        // listeners are set further down.
        saveSdPortfolio.setCheckBoxHidden(true);
        loadSdPortfolio.setCheckBoxHidden(true);
        saveCloudPortfolio.setCheckBoxHidden(true);
        loadCloudPortfolio.setCheckBoxHidden(true);

        // Categories are attached in this order: sdCategory, clearDataCategory, cloudCategory,
        // versionCategory. For example, a product where isQuadetecProduct() and isUsMarket() are
        // true and isPatternTraderTwGame() is false shows all four in that order.
        if (!Quadetec.isPatternTraderTwGame()) {
            preferenceScreen.addPreference(sdCategory);
        }

        // clearDataCategory is attached unconditionally; it is the only category every product
        // shows.
        preferenceScreen.addPreference(clearDataCategory);

        if (Quadetec.isQuadetecProduct()) {
            preferenceScreen.addPreference(cloudCategory);
        }

        // The same market test guards both attaching versionCategory and filling it, so
        // versionItem is only added when its category is on the screen.
        if (Quadetec.isUsMarket() || Quadetec.isChinaMarket())
            preferenceScreen.addPreference(versionCategory);

        if(Quadetec.isUsMarket() || Quadetec.isChinaMarket())
            versionCategory.addPreference(versionItem);

        // Mirrors the check that attached sdCategory, so the save and load rows are added only
        // when their category is shown.
        if (!Quadetec.isPatternTraderTwGame()) {
            sdCategory.addPreference(saveSdPortfolio);
            sdCategory.addPreference(loadSdPortfolio);
        }
        // Mirrors the check that attached cloudCategory.
        if (Quadetec.isQuadetecProduct()) {
            cloudCategory.addPreference(saveCloudPortfolio);
            cloudCategory.addPreference(loadCloudPortfolio);
        }

        // The realtime and preload clear rows are added for every product; the news row depends on
        // the check below.
        clearRealtimeData.setCheckBoxHidden(true);
        clearPreloadData.setCheckBoxHidden(true);
        clearNewsData.setCheckBoxHidden(true);
        clearDataCategory.addPreference(clearRealtimeData);
        clearDataCategory.addPreference(clearPreloadData);

        // News clearing is offered only when both isPatternTraderFamily() and isTrendProduct() are
        // false; clearNewsData is still given a title and listener later either way, but without
        // this add it does not appear.
        if (!Quadetec.isPatternTraderFamily() && !Quadetec.isTrendProduct()){
            clearDataCategory.addPreference(clearNewsData);
        }
        

        // The key "sendSdPortfolio" differs from the field name; any lookup by key must use this
        // exact string.
        saveSdPortfolio.setKey("sendSdPortfolio");
        saveSdPortfolio.setTitle(AppResources.StringRes.save_sd_profolio_setting);
        // A tap opens a dialog with a password field and a path note; OK with a non-empty password
        // starts two sync tasks built from that password, OK with an empty one shows a toast
        // instead.
        saveSdPortfolio.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                String message;
                // The theme wrapper makes the EditText and TextView created in code take their
                // styling from AppBaseTheme.
                ContextThemeWrapper theme = new ContextThemeWrapper(CloudPortfolioSetting.this, AppResources.StyleRes.AppBaseTheme);
                LinearLayout someView = new LinearLayout(theme);
                someView.setOrientation(LinearLayout.VERTICAL);
                final EditText passwordInput = new EditText(theme);
                TextView savePathInformation = new TextView(theme);
                savePathInformation.setText(getString(AppResources.StringRes.save_portfolio_path));
                passwordInput.setHint(getString(AppResources.StringRes.portfolio_aes_paswd_cloud));
                passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.q98_text_size_small));
                // LengthFilter(8) caps the password at 8 characters; characters past the eighth
                // are rejected as they are typed or pasted, so pasting 10 characters keeps the
                // first 8.
                passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                savePathInformation.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.q98_text_size_small));
                savePathInformation.setGravity(Gravity.LEFT);
                // Padding is in raw pixels (20 px on the left), unlike the text size, which comes
                // from a dimension resource that getDimension converts to pixels.
                savePathInformation.setPadding(20, 0, 0, 0);
                someView.addView(passwordInput);
                someView.addView(savePathInformation);

                // Only the dialog message depends on the product; the password field, buttons and
                // tasks are the same in both cases.
                if(Quadetec.isQuadetecProduct()) {
                    message = getString(AppResources.StringRes.send_portfolio_sd_quadetec);
                } else {
                    message = getString(AppResources.StringRes.send_portfolio_sd);
                }

                // The shown dialog is stored in the dialog field so the button callbacks can pass
                // it to the reflection helpers; the callbacks' own dialog parameter shadows that
                // field, which is why they write CloudPortfolioSetting.this.dialog.
                dialog = new StyledAlertDialogBuilder(CloudPortfolioSetting.this)
                        .withMessage(message)
                        .withCustomView(someView)
                        .withNegativeButton(
                                AppResources.StringRes.cancal_btn,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int id) {
                                        // Cancel only calls setDialogShowing on the stored dialog;
                                        // it starts no task.
                                        setDialogShowing(CloudPortfolioSetting.this.dialog);
                                    }
                                })
                        .withPositiveButton(AppResources.StringRes.ok_btn,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // The text is read when OK is tapped, not when the dialog
                                        // opens, so whatever was typed, up to 8 characters, is
                                        // used.
                                        final String aesPwd = passwordInput.getText().toString();
                                        // Empty text means no task runs: a toast asks for a
                                        // password and setDialogHidden is called on the stored
                                        // dialog.
                                        if (aesPwd.isEmpty()) {
                                            // The toast is built from the application context
                                            // rather than from this activity.
                                            ToastHelper.showToast(Quadetec.appContext(),
                                                    Quadetec.appContext().getResources().getString(AppResources.StringRes.enter_passward_plz));
                                            setDialogHidden(CloudPortfolioSetting.this.dialog);
                                        } else {
                                            // The unqualified PortfolioSyncTask2 is a different
                                            // class from the fully qualified data.portfolio one
                                            // started next; both get the same password and are
                                            // started one after the other from the UI thread, and
                                            // this code does not wait for either to finish.
                                            PortfolioSyncTask2 task = new PortfolioSyncTask2(aesPwd);
                                            task.execute();
                                            com.quadetec.android.quadetec.data.portfolio.PortfolioSyncTask2 task2 = new com.quadetec.android.quadetec.data.portfolio.PortfolioSyncTask2(aesPwd);
                                            task2.execute();

                                            // Called right after both tasks are started, before
                                            // either one has finished.
                                            setDialogShowing(CloudPortfolioSetting.this.dialog);
                                        }
                                    }

                                })
                        .show();
                // Returning true reports the click as handled by this listener.
                return true;
            }

        });
        // Same dialog layout as the save row, but the hint asks for the existing password and OK
        // starts the load tasks.
        loadSdPortfolio.setKey("loadSdPortfolio");
        loadSdPortfolio.setTitle(AppResources.StringRes.load_sd_profolio_setting);
        loadSdPortfolio.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                String message;
                ContextThemeWrapper theme = new ContextThemeWrapper(CloudPortfolioSetting.this, AppResources.StyleRes.AppBaseTheme);
                LinearLayout someView = new LinearLayout(theme);
                someView.setOrientation(LinearLayout.VERTICAL);
                final EditText passwordInput = new EditText(theme);
                TextView savePathInformation = new TextView(theme);
                savePathInformation.setText(getString(AppResources.StringRes.save_portfolio_path));
                // The hint differs from the save dialog: portfolio_enter_aes_paswd_cloud instead
                // of portfolio_aes_paswd_cloud.
                passwordInput.setHint(getString(AppResources.StringRes.portfolio_enter_aes_paswd_cloud));
                passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.q98_text_size_small));
                // Same 8-character cap as on save, so any password accepted by the save dialog
                // also fits here.
                passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                savePathInformation.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.q98_text_size_small));
                savePathInformation.setGravity(Gravity.LEFT);
                savePathInformation.setPadding(20, 0, 0, 0);
                someView.addView(passwordInput);
                someView.addView(savePathInformation);

                // As with save, only the message depends on the product.
                if(Quadetec.isQuadetecProduct()) {
                    message = getString(AppResources.StringRes.get_portfolio_sd_quadetec);
                } else {
                    message = getString(
                            AppResources.StringRes.get_portfolio_sd);
                }

                // Overwrites the dialog field, so the helpers now act on this load dialog rather
                // than on any earlier save dialog.
                dialog = new StyledAlertDialogBuilder(CloudPortfolioSetting.this)
                        .withMessage(message)
                        .withCustomView(someView)
                        .withNegativeButton(
                                AppResources.StringRes.cancal_btn,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int id) {
                                        // Cancel only calls setDialogShowing on the stored dialog,
                                        // as on the save row.
                                        setDialogShowing(CloudPortfolioSetting.this.dialog);
                                    }
                                })
                        .withPositiveButton(AppResources.StringRes.ok_btn,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Read at the moment OK is tapped.
                                        final String aesPwd = passwordInput.getText().toString();
                                        // An empty password stops the load the same way it stops
                                        // the save: a toast plus setDialogHidden, and no task is
                                        // created.
                                        if (aesPwd.isEmpty()) {
                                            ToastHelper.showToast(Quadetec.appContext(),
                                                    Quadetec.appContext().getResources().getString(AppResources.StringRes.enter_passward_plz));
                                            setDialogHidden(CloudPortfolioSetting.this.dialog);
                                        } else {
                                            // PortfolioSyncTask3 and
                                            // data.portfolio.PortfolioSyncTask both receive this
                                            // activity and the password; they are started one
                                            // after the other and this code does not wait for
                                            // them.
                                            PortfolioSyncTask3 task = new PortfolioSyncTask3(CloudPortfolioSetting.this, aesPwd);
                                            task.execute();
                                            com.quadetec.android.quadetec.data.portfolio.PortfolioSyncTask task2 = new com.quadetec.android.quadetec.data.portfolio.PortfolioSyncTask(CloudPortfolioSetting.this, aesPwd);
                                            task2.execute();
                                            // Runs straight after both starts, before either task
                                            // has finished.
                                            setDialogShowing(CloudPortfolioSetting.this.dialog);
                                        }
                                    }

                                })
                        .show();
                return true;
            }

        });

        // Cloud save uses a bare EditText as the dialog view, with no path text, and does not
        // store its dialog in the dialog field, so the reflection helpers are never involved here.
        saveCloudPortfolio.setKey("sendCloudPortfolio");
        saveCloudPortfolio.setTitle(AppResources.StringRes.save_profolio_setting);
        saveCloudPortfolio.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                    ContextThemeWrapper theme = new ContextThemeWrapper(CloudPortfolioSetting.this, AppResources.StyleRes.AppBaseTheme);
                    final EditText passwordInput = new EditText(theme);
                    passwordInput.setHint(getString(AppResources.StringRes.portfolio_aes_paswd_cloud));
                    // Same 8-character limit as the sd dialogs.
                    passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});

                    // A literal "?" is appended to the resource string to form the message.
                    new StyledAlertDialogBuilder(CloudPortfolioSetting.this)
                            .withMessage(getString(AppResources.StringRes.send_portfolio_cloud) + "?")
                            .withCustomView(
                                    passwordInput)
                            .withNegativeButton(
                                    AppResources.StringRes.cancal_btn,
                                    new DialogInterface.OnClickListener() {

                                        // Cancel runs no code of its own.
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int id) {
                                        }
                                    })
                            .withPositiveButton(AppResources.StringRes.ok_btn,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // No empty check here: an empty string is handed to
                                            // PositionsDiaryUploader as it is.
                                            String pwd = passwordInput.getText().toString();
                                            // PortfolioBackupTask takes no password; only
                                            // PositionsDiaryUploader receives pwd. The two are
                                            // started one after the other without waiting.
                                            PortfolioBackupTask task = new PortfolioBackupTask();
                                            task.execute();
                                            PositionsDiaryUploader task2 = new PositionsDiaryUploader(pwd);
                                            task2.execute();
                                        }
                                    }).show();
                return true;
            }

        });
        // Mirrors cloud save: no path text and no stored dialog, and OK starts two tasks.
        loadCloudPortfolio.setKey("loadCloudPortfolio");
        loadCloudPortfolio.setTitle(AppResources.StringRes.load_profolio_setting);
        loadCloudPortfolio.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                    ContextThemeWrapper theme = new ContextThemeWrapper(CloudPortfolioSetting.this, AppResources.StyleRes.AppBaseTheme);
                    final EditText passwordInput = new EditText(theme);
                    // Here the hint is the enter_passward_plz string, the same one used by the sd
                    // rows' empty-password toast.
                    passwordInput.setHint(getString(AppResources.StringRes.enter_passward_plz));
                    passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});


                    new StyledAlertDialogBuilder(CloudPortfolioSetting.this)
                            .withMessage(getString(AppResources.StringRes.get_portfolio_cloud) + "?")
                            .withCustomView(
                                    passwordInput)
                            .withNegativeButton(
                                    AppResources.StringRes.cancal_btn,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int id) {
                                        }
                                    })
                            .withPositiveButton(AppResources.StringRes.ok_btn,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // As with cloud save, the text is passed on as it is,
                                            // with no empty check.
                                            String pwd = passwordInput.getText().toString();
                                            // PortfolioSyncTask gets only this activity;
                                            // PositionsDiarySync gets the activity plus the
                                            // password. Both are started back to back without
                                            // waiting.
                                            PortfolioSyncTask task = new PortfolioSyncTask(CloudPortfolioSetting.this);
                                            task.execute();
                                            PositionsDiarySync task2 = new PositionsDiarySync(CloudPortfolioSetting.this, pwd);
                                            task2.execute();

                                        }
                                    }).show();
                return true;
            }

        });

        // The preload clear row: a confirm dialog whose OK clears cached statements and quote
        // databases on a worker thread behind a progress dialog, then shows a finish dialog.
        clearPreloadData.setTitle(AppResources.StringRes.clear_data_preload);
        clearPreloadData.setKey("clear_data_preload");
        clearPreloadData.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The confirm message is the resource string followed by a literal "?".
                new StyledAlertDialogBuilder(CloudPortfolioSetting.this)
                        .withMessage(getString(AppResources.StringRes.Ask_clear_data_preload) + "?")
                        .withNegativeButton(
                                AppResources.StringRes.cancal_btn,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int id) {
                                    }
                                })
                        .withPositiveButton(AppResources.StringRes.ok_btn,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(final DialogInterface dialog, int which) {
                                        // A logged-in client is put through
                                        // Client.onLoginFailure() before any data is cleared; when
                                        // isLoggedIn() is false this step is skipped.
                                        if (Client.isLoggedIn())
                                            Client.onLoginFailure();
                                        // The progress title is the row title plus "..."; the body
                                        // text clear_data_msg is shared by all three clear
                                        // actions.
                                        final String progressMsg = CloudPortfolioSetting.this.getString(AppResources.StringRes.clear_data_preload) + "...";
                                        final String message = CloudPortfolioSetting.this.getString(AppResources.StringRes.clear_data_msg);
                                        // Created on the UI thread inside the click callback and
                                        // stored in the shared field so the worker's posted
                                        // Runnable can dismiss it.
                                        progressDialog = ResponsiveProgressDialog.createAndShow(CloudPortfolioSetting.this,
                                                progressMsg, message);

                                        // A plain Thread keeps the cache and database work off the
                                        // UI thread; no reference to it is kept after start, so
                                        // this class cannot cancel it.
                                        Thread th = new Thread() {
                                            public void run() {
                                                try {
                                                    // The steps run in order; an exception in any of
                                                    // them skips the remaining steps, is printed, and
                                                    // the finally block still runs.
                                                    FinancialStatements.clearCache();
                                                    QuoteCache.cleanupDatabases();

                                                    // 清除 modifyTime.dat
                                                    Quadetec.appContext().deleteFile("modifyTime.dat");
                                                    // deleteFile returns false without throwing when the
                                                    // file is absent, so copyModifyTimeFile still runs
                                                    // in that case; it always runs after the delete,
                                                    // never before.
                                                    PreloadFiles.copyModifyTimeFile();
                                                } catch (Exception range) {
                                                    range.printStackTrace();
                                                } finally {
                                                    // finally makes sure the progress dialog is
                                                    // dismissed and the finish dialog shown even when
                                                    // clearing threw; both UI calls are posted because
                                                    // the worker thread must not touch views.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Dismisses whatever the shared progressDialog field
                                                            // holds when this Runnable runs.
                                                            progressDialog.dismiss();

                                                            // Called from inside a Runnable already on the UI
                                                            // thread, runOnUiThread runs this action at once, so
                                                            // the finish dialog appears right after the
                                                            // dismissal.
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // The finish dialog has a single OK button, wired as
                                                                    // the negative button with an empty handler.
                                                                    new StyledAlertDialogBuilder(CloudPortfolioSetting.this)
                                                                            .withMessage(getString(AppResources.StringRes.clear_data_preload_finish))
                                                                            .withNegativeButton(AppResources.StringRes.ok_btn,
                                                                                    new DialogInterface.OnClickListener() {
                                                                                        @Override
                                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                                        }
                                                                                    }).show();
                                                                }

                                                            });

                                                        }
                                                    });
                                                }

                                            }
                                        };
                                        // start() returns at once; the click callback ends while
                                        // the worker is still clearing.
                                        th.start();
                                    }
                                }).show();
                return true;
            }

        });
        // The realtime clear row follows the same confirm, progress and finish flow as the preload
        // row, with a single clearing step.
        clearRealtimeData.setTitle(AppResources.StringRes.clear_data_realtime);
        clearRealtimeData.setKey("clear_data_realtime");
        clearRealtimeData.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Confirm message is the resource string plus a literal "?".
                new StyledAlertDialogBuilder(CloudPortfolioSetting.this)
                        .withMessage(getString(AppResources.StringRes.Ask_clear_data_realtime) + "?")
                        .withNegativeButton(
                                AppResources.StringRes.cancal_btn,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int id) {
                                    }
                                })
                        .withPositiveButton(AppResources.StringRes.ok_btn,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(final DialogInterface dialog, int which) {

                                        // Same login reset as the preload action, done before the
                                        // progress dialog is shown.
                                        if (Client.isLoggedIn())
                                            Client.onLoginFailure();
                                        final String progressMsg = CloudPortfolioSetting.this.getString(AppResources.StringRes.clear_data_realtime) + "...";
                                        final String message = CloudPortfolioSetting.this.getString(AppResources.StringRes.clear_data_msg);
                                        // Overwrites the shared progressDialog field on the UI
                                        // thread.
                                        progressDialog = ResponsiveProgressDialog.createAndShow(CloudPortfolioSetting.this,
                                                progressMsg, message);

                                        Thread th = new Thread() {
                                            public void run() {
                                                try {
                                                    // Only clearing step; an exception is printed and
                                                    // the finish dialog still follows.
                                                    RealtimeQuoteCache.clearAll();
                                                } catch (Exception range) {
                                                    range.printStackTrace();
                                                } finally {
                                                    // Same posted dismissal and finish dialog as the
                                                    // preload action, with the realtime finish message.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            progressDialog.dismiss();

                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    new StyledAlertDialogBuilder(CloudPortfolioSetting.this)
                                                                            .withMessage(getString(AppResources.StringRes.clear_data_realtime_finish))
                                                                            .withNegativeButton(AppResources.StringRes.ok_btn,
                                                                                    new DialogInterface.OnClickListener() {
                                                                                        @Override
                                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                                        }
                                                                                    }).show();
                                                                }

                                                            });

                                                        }
                                                    });
                                                }

                                            }
                                        };
                                        // The callback returns as soon as the worker starts.
                                        th.start();
                                    }
                                }).show();
                return true;
            }

        });
        
        // The title is chosen once when the screen is built: clear_data_news1 when
        // isPatternTraderFamily() and isTaiwanMarket() are both true, otherwise clear_data_news.
        String newsTitle;
        if (Quadetec.isPatternTraderFamily() && Quadetec.isTaiwanMarket())
            newsTitle = getString(AppResources.StringRes.clear_data_news1);
        else
            newsTitle = getString(AppResources.StringRes.clear_data_news);
        clearNewsData.setTitle(newsTitle);

        // The news clear row uses the same confirm, progress and finish flow as the other clear
        // rows.
        clearNewsData.setKey("clear_data_news");
        clearNewsData.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                new StyledAlertDialogBuilder(CloudPortfolioSetting.this)
                        .withMessage(getString(AppResources.StringRes.Ask_clear_data_news) + "?")
                        .withNegativeButton(
                                AppResources.StringRes.cancal_btn,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int id) {
                                    }
                                })
                        .withPositiveButton(AppResources.StringRes.ok_btn,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(final DialogInterface dialog, int which) {

                                        // Same login reset before clearing.
                                        if (Client.isLoggedIn())
                                            Client.onLoginFailure();
                                        // The progress title always uses clear_data_news, not
                                        // newsTitle, so it can differ from the row title.
                                        final String progressMsg = CloudPortfolioSetting.this.getString(AppResources.StringRes.clear_data_news) + "...";
                                        final String message = CloudPortfolioSetting.this.getString(AppResources.StringRes.clear_data_msg);
                                        progressDialog = ResponsiveProgressDialog.createAndShow(CloudPortfolioSetting.this,
                                                progressMsg, message);

                                        Thread th = new Thread() {
                                            public void run() {
                                                try {
                                                	// Only clearing step; exceptions are printed and the
                                                	// finish dialog still follows.
                                                	NewsCache.clearCaches();
                                                } catch (Exception range) {
                                                    range.printStackTrace();
                                                } finally {
                                                    // Same posted dismissal and finish dialog, with the
                                                    // news finish message.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            progressDialog.dismiss();

                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    new StyledAlertDialogBuilder(CloudPortfolioSetting.this)
                                                                            .withMessage(getString(AppResources.StringRes.clear_data_news_finish))
                                                                            .withNegativeButton(AppResources.StringRes.ok_btn,
                                                                                    new DialogInterface.OnClickListener() {
                                                                                        @Override
                                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                                        }
                                                                                    }).show();
                                                                }

                                                            });

                                                        }
                                                    });
                                                }

                                            }
                                        };
                                        // The callback returns as soon as the worker starts.
                                        th.start();
                                    }
                                }).show();
                return true;
            }

        });
        // Every listener is attached before onCreate installs this screen.
        return preferenceScreen;
    }

    /**
     * Looks up a field named mShowing declared directly on the superclass of the dialog's runtime
     * class and writes false into it. getDeclaredField does not search further up the hierarchy,
     * so the field must sit on exactly that superclass; any lookup or access failure is printed
     * and swallowed, and a null dialog fails at getClass() and is handled the same way.
     */
    private void setDialogHidden(androidx.appcompat.app.AlertDialog dialog) {
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField(
                    "mShowing");
            // setAccessible(true) lets set() write the field even if it is private; otherwise
            // set() would throw IllegalAccessException into the catch.
            field.setAccessible(true);
            field.set(dialog, false);// 把mShowing變量設為false，表示對話框已關閉
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same reflective lookup as setDialogHidden but writes true; failures are printed and
     * swallowed in the same way.
     */
    private void setDialogShowing(androidx.appcompat.app.AlertDialog dialog) {
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField(
                    "mShowing");
            // Needed for the same reason as in setDialogHidden: set() on a non-public field throws
            // unless access is enabled first.
            field.setAccessible(true);
            field.set(dialog, true);// 把mShowing變量設為true，表示對話框還在顯示
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
