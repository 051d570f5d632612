/*
 * Runs the connection settings screen. The user picks a connection mode (log in or stay offline)
 * and an APN/server endpoint, enters the account and password, changes the password, and on trend
 * builds can back up or restore portfolios and clear cached quote, preload and trade data.
 * onCreate reads the APN choice and server URL from the "Preference_apn" preferences and the
 * connection mode from PreferenceStore, then fills and locks the fields to match. Picking mode 0
 * in connModeListener checks the input and starts Client.login; the login, logout and login-failed
 * listeners registered in onResume and registerLoginListener then keep the status text and stored
 * mode in step, and onPause clears them again. Static flags such as apnLocked, accountChanged and
 * pendingDataReset are shared with static helpers like applyApnSettings and isApnLocked, so they
 * outlive any one instance.
 */
package com.quadetec.android.quadetec.ui.setting;

import com.quadetec.android.quadetec.data.client.AccountInfo;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.cache.PortfolioDatabase;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.portfolio.PositionManager;
import com.quadetec.android.quadetec.data.portfolio.PositionsDiarySync;
import com.quadetec.android.quadetec.data.portfolio.PositionsDiaryUploader;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import com.quadetec.android.quadetec.data.preload.PreloadFiles;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.util.CredentialStore;
import com.quadetec.android.quadetec.data.util.CryptoUtil;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.ResponsiveProgressDialog;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.quadetec.ui.util.TitleBar;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifySetting;
import com.quadetec.android.q98.R;
import com.quadetec.android.q98.ui.webview.WebViewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Every field below that holds a view is bound in onCreate or its helpers. The trend-only views
 * (accountLayout, versionLayout, serviceInfo1Button and the data buttons) are bound only by
 * initButtons, and only when isTrendProduct() is true, so they stay null on other builds.
 */
public class SettingConnection extends ParentActivity {
    /**
     * Read once when the class loads. It decides which APN name array the dialogs index, whether
     * APN choice 1 pauses the client, and how the server field is labelled and locked.
     */
    private static final boolean fixedApnMode = Quadetec.isFetChtTelecom();
    /**
     * Static. It is set true when APN choice 0 (custom URL) or 2 (default endpoint) is applied and
     * false for choice 1. Both apnListener and applyApnSettings write it; isApnLocked reads it.
     */
    private static boolean apnLocked = false;
    /**
     * Static, so server and APN rows revealed through the hidden gesture stay visible when the
     * activity is created again; hideServerViews checks it before hiding them.
     */
    private static boolean hiddenServerVisible = false;
    /**
     * Checked by the login-success callback in registerLoginListener: when true,
     * clearPortfolioData runs once and the flag is cleared. A login failure and a password-only
     * change set it false.
     */
    private static boolean pendingDataReset = false;
    /**
     * Public and static. This class sets it true just before it starts a fresh login after a new
     * account or password, or from applyApnSettings; this class never sets it back to false.
     */
    public static boolean accountChanged  = false;
    private FontFitTextView titleText;
	public TextView statusText;
    public TextView versionText,accountLabel,passwordLabel,hintPassword1,hintPassword2,connectionVersionText,titleLabel,hintPassword,autoConnectionLabel;
	public Button apnButton,serviceInfoButton,changePwdButton,okButton,cancelButton;
	public Button serviceInfo1Button,forgotPasswordButton,backupButton,recoverButton,clearRealtimeButton,clearPreloadButton,clearTradeButton,getPasswordButton,connModeButton;
    public TextView oldPwdLabel,newPwdLabel,recheckPwdLabel;
	LinearLayout dataLayout,accountLayout,versionLayout,passwordLayout;
	private LinearLayout connectionLayout,dataDownloadLayout;
	public EditText serverEdit,oldPwdEdit,newPwdEdit,recheckPwdEdit,passwordEdit,accountEdit;

    TitleBar titleBar;
    public static  byte[] passwordBytes;

    /**
     * Display names for the APN choices when fixedApnMode is set. The stored "apn" preference is
     * used as an index into this array.
     */
    private String[] apnNamesFet;
	/**
	 * Display names for the APN choices when fixedApnMode is off. A saved choice of 2 or more is
	 * shown as index 1 here.
	 */
	private String[] apnNamesApp;
    /**
     * Connection-mode labels. The index picked is stored through
     * PreferenceStore.setConnectionMode, and mode 0 is the entry that starts a login.
     */
    private String[] connModeNames;
    private ArrayAdapter<String> connModeAdapter;
    private Context context;

    /**
     * When true, the screen shows the old, new and recheck password fields in place of the
     * connection fields. It comes from the "passwordMode" intent extra or from the change-password
     * button, and the back key returns to the account views.
     */
    private boolean passwordMode = false;
	/**
	 * Read from the "trendmode" extra on trend builds only. Value 1 shows the data section and
	 * hides the account section, 2 does the reverse, and any other value leaves the layout
	 * defaults.
	 */
	private int trendMode=0;
    public ResponsiveProgressDialog progressDialog = null;

	Activity activity;
	/**
	 * Last saved custom server URL, loaded from "server_url". saveServerUrl compares the field
	 * with it to skip writing an unchanged value, and APN choice 0 puts it back into the field.
	 */
	private String serverUrl = "";
    /**
     * Label shown in the server field for APN choice 1 in fixed APN mode. saveServerUrl treats it
     * as a label, not a URL, so it is never stored.
     */
    private String chtServerName = "";
    /**
     * Account of the last login started from this screen. connModeListener compares
     * currentAccount() with it to tell a new account from a reconnect.
     */
    public String savedAccount;
    /**
     * Real account kept aside when getActionType shows the placeholder label in place of a
     * non-email account. currentAccount returns it while the field still shows that label.
     */
    private String cachedServerAccount;
    /**
     * The account field's own key listener, saved in onCreate so setAccountEnabled can put it back
     * after setting the listener to null to block typing.
     */
    private KeyListener accountKeyListener;

    boolean receiveData,dataDownload,autoConnect;

    CheckBox autoConnectBox,dataDownloadBox;

    /**
     * Text put in the password field in place of a stored password. currentPassword starts equal
     * to it, so a field left untouched counts as an unchanged password in connModeListener.
     */
    String defaultPassword = "DEFAULT_PASSWORD_PLACEHOLDER";

    /**
     * The password this screen treats as saved. If the trimmed field text equals it,
     * connModeListener and resetConnectionFields treat the password as unchanged.
     */
    public String currentPassword = defaultPassword;

    /**
     * Set true when a mode-0 pick fails the account or password checks in connModeListener; at the
     * end of that handler it causes the password field to be emptied.
     */
    boolean accountPending = false;

    final char[] passwordPadding = new char[]{'0','0','0','0','0','0'};

    /**
     * Whether this file exists decides the first text of the password field in onCreate: the
     * placeholder when it exists, otherwise empty unless fixedApnMode is set.
     */
    File passwordFile = new File(Quadetec.appContext().getFilesDir(), "Password.dat");

    /**
     * Seconds delayPasswordTimeout waits for a password-change reply before it gives up. For
     * example, 20 becomes a delay of 20 * 1000 = 20000 ms.
     */
    int passwordTimeoutSec = 20;
    
    String serviceInfoText;

	/**
	 * Inflates the layout and binds views, then reads the stored APN choice, server URL and
	 * connection mode to fill and lock the fields, and attaches the dialog and button listeners.
	 * Order matters: each helper runs after the fields it touches are bound. activity is set
	 * before initGetPasswordButton and initAutoConnect, and accountLabel and passwordLabel are
	 * bound just before setupHiddenMenu.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Trend builds use a layout that includes the account, version and data-maintenance
        // sections that initButtons looks up by id; other layouts are not expected to contain
        // them.
        if (Quadetec.isTrendProduct()) {
            setContentView(R.layout.setting_connection_new_fortrend);
        } else {
            setContentView(R.layout.setting_connection_new);
        }
		// Must be assigned before the helpers below, because their listeners and initAutoConnect's
		// preference reads use this reference.
		activity = this;
		initGetPasswordButton();
        initAutoConnect();
        hideServerViews();
		initButtons();

        titleText = (FontFitTextView) findViewById(R.id.underBar1_title2);
        if (Quadetec.isTaiwanMarket()) {
            titleText.setText(getResources().getString(R.string.connection_service_phone));
        } else {
            titleText.setText(getResources().getString(R.string.connection_service_email));
        }
        // The telecom type picks which APN name array is used. The stored APN choice is later used
        // as an index into it, so the array must have an entry for every choice that can be saved.
        int apnArrayRes = (Quadetec.getTelecomType() == Quadetec.TelecomType.FET_CHT)
                ? R.array.APN_Q98_FS
                : R.array.APN_Q98;
        apnNamesFet = getApplication().getResources().getStringArray(apnArrayRes);
		apnNamesApp = getApplication().getResources().getStringArray(R.array.APN_APP);
        connModeNames = getApplication().getResources().getStringArray(R.array.connection_conn);
        int serverNameRes = (Quadetec.getTelecomType() == Quadetec.TelecomType.FET_CHT)
                ? R.string.settingConnection_FS
                : R.string.settingConnection_ChtF;
        chtServerName = getResources().getString(serverNameRes);

        // When true, onResume switches to the password-change views as soon as the screen is
        // shown.
        passwordMode = getIntent().getBooleanExtra("passwordMode", false);
		context = this;

		titleBar = (TitleBar) findViewById(R.id.underBar1);

        passwordLayout = (LinearLayout)findViewById(R.id.linear_pwd);
        titleLabel = (TextView)findViewById(R.id.connection_title);
        hintPassword = (TextView)findViewById(R.id.hint_enter_password);
        hintPassword1 = (TextView)findViewById(R.id.hint_enter_password1);
        hintPassword2 = (TextView)findViewById(R.id.hint_enter_password2);
        autoConnectionLabel = (TextView)findViewById(R.id.Auto_Connection);
        versionText=(TextView)findViewById(R.id.textview_connection_ver);
        connectionVersionText=(TextView)findViewById(R.id.connection_ver);
        connectionLayout = (LinearLayout)findViewById(R.id.linearlayout_Connection);
        dataDownloadLayout = (LinearLayout)findViewById(R.id.linearlayout_Data_download);
        accountLabel = (TextView)findViewById(R.id.connection_acc);
        passwordLabel = (TextView)findViewById(R.id.connection_pwd);
        // Needs accountLabel and passwordLabel, which are bound on the two lines above.
        setupHiddenMenu();
        initDataDownload();
        initChangePwdButton();
        // Runs after the version, connection and download views are bound, since it changes their
        // visibility.
        updateVisibility();

        // Hides the title bar's tagged image only if the bar has a view with that tag; a null
        // result is skipped.
        ImageView accBar = (ImageView)titleBar.findViewWithTag(TitleBar.fbBarTag);
        if(accBar!=null) {
			accBar.setVisibility(View.GONE);
		}

		statusText=(TextView)findViewById(R.id.textview_connection_status);
        final String[] version = Quadetec.getAppVersion().split("\\.");

        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        tm.getNetworkOperatorName();

        versionText.setText("V" + version[0] + "." + version[1] + "." + version[2]);

        // Called on the UI thread, so this runs at once and shows the login state at the time the
        // screen opens.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(Client.isLoggedIn()) {
                    statusText.setText(R.string.logon);
                }else{
                    statusText.setText(R.string.settingConnection_server_notLogin);
                }
            }
        });

		apnButton = (Button) findViewById(R.id.spinner_connection_apn);
        // "Preference_apn" holds the APN choice as a numeric string under "apn" (default "1") and
        // the custom URL under "server_url".
        SharedPreferences pref = getSharedPreferences("Preference_apn", Context.MODE_PRIVATE);
        serverUrl = pref.getString("server_url", Client.getEmptyString());
        String apn = pref.getString("apn","1");
        // Stored connection mode; 0 is the mode in which a login was requested.
        int state = PreferenceStore.getInstance(context).getConnectionMode();
        serverEdit = (EditText)findViewById(R.id.e_connection_server);
        serverEdit.setText(serverUrl);
        accountEdit=(EditText)findViewById(R.id.e_connection_acc);
        passwordEdit = (EditText)findViewById(R.id.e_connection_pwd);
        accountKeyListener = accountEdit.getKeyListener();
        if (!Quadetec.isTaiwanMarket()) {
            passwordEdit.setHint(Html.fromHtml("<small><small>" + getString(R.string.connection_password_hint) + "</small></small>"));
        }

        SharedPreferences sp = getSharedPreferences("password", Context.MODE_PRIVATE);
        sp.getString("password", "");

        // With no Password.dat the field starts empty, except in fixed APN mode where it shows the
        // placeholder. With the file, the placeholder is shown and the stored password text is
        // not.
        if (!passwordFile.exists()) {
            if (fixedApnMode && Quadetec.isFetChtTelecom()) {
                passwordEdit.setText(defaultPassword);
            } else {
                passwordEdit.setText("");
            }
        } else {
            passwordEdit.setText(defaultPassword);
        }
        // In mode 0 the server, APN, password and account inputs are locked; picking mode 1 or 2
        // runs resetConnectionFields, which unlocks them.
        if(state==0){
            serverEdit.setEnabled(false);
            apnButton.setEnabled(false);
            passwordEdit.setEnabled(false);
            setAccountEnabled(false);
        }

        // APN choice "0" keeps the saved URL editable. In fixed APN mode, "1" shows chtServerName
        // and locks the account too, and "2" shows the fixed default label. Without fixed APN
        // mode, "1" shows that default label.
        if (fixedApnMode) {
            if(apn.equals("1")){
                serverEdit.setText(chtServerName);
                serverEdit.setEnabled(false);
                setAccountEnabled(false);
            }else if(apn.equals("2")){
                serverEdit.setText("AcmeCo");
                serverEdit.setEnabled(false);
            }
        } else {
            if(apn.equals("1")){
                serverEdit.setText("AcmeCo");
                serverEdit.setEnabled(false);
            }
        }

        connModeButton=(Button)findViewById(R.id.spinner_connection_conn);
        connModeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, connModeNames);
        connModeAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        // Opens a single-choice dialog with the current mode preselected; connModeListener handles
        // the pick.
        connModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int connectionMode = PreferenceStore.getInstance(context).getConnectionMode();
                new AlertDialogHelper(SettingConnection.this).showSingleChoiceDialog(connModeNames,
                        connectionMode, getResources().getString(R.string.settingConnection_state),
                        connModeListener);
            }
        });
        // The stored mode is used directly as an index, so it must lie within connModeNames.
        connModeButton.setText(connModeNames[PreferenceStore.getInstance(context).getConnectionMode()]);

		// Works out which APN entry to preselect. Without fixed APN mode a saved "2" preselects
		// index 1; a saved "0" or "1" preselects itself. An empty saved value preselects 1, and a
		// non-numeric one makes Integer.valueOf throw.
		apnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                	SharedPreferences pref = getSharedPreferences("Preference_apn", Context.MODE_PRIVATE);
                	String savedApn = pref.getString("apn","1");
                	int selected = 1;
                	if(savedApn.equals("")==false){
                           if(fixedApnMode){
                              selected=Integer.valueOf(savedApn);
                           }else{
		              selected = (Integer.valueOf(savedApn)>=2)?1:Integer.valueOf(savedApn);
                           }
                	}
                	String[] apnNames = (fixedApnMode?apnNamesFet:apnNamesApp);
	       		new AlertDialogHelper(SettingConnection.this).showSingleChoiceDialog(apnNames, selected, "APN", apnListener);
			}
		});
		pref = getSharedPreferences("Preference_apn", Context.MODE_PRIVATE);

		// Sets the button label with the same mapping as the dialog preselection, so the label and
		// the checked entry agree.
		String savedApn = pref.getString("apn","1");
        if(!savedApn.equals("")) {
            int selected = Integer.valueOf(savedApn);
            if (!fixedApnMode && selected >= 2) {
                selected=1;
            }
            apnButton.setText((fixedApnMode?apnNamesFet:apnNamesApp)[selected]);
		}
        
        // getActionType shows an email as typed and a non-email as the placeholder label. The raw
        // value is kept in savedAccount so connModeListener can detect account changes.
        String savedAccount = CredentialStore.getAccountId();
        getActionType(savedAccount);
        this.savedAccount = savedAccount;

        serviceInfoButton = (Button)findViewById(R.id.service_info);
        if (Quadetec.isSubscriptionProduct()) {
            serviceInfoButton.setText(getResources().getString(R.string.prefvalid_service));
        }

        okButton = (Button)findViewById(R.id.ok_btn);
        cancelButton =(Button)findViewById(R.id.cancal_btn);
        oldPwdLabel = (TextView)findViewById(R.id.connection_old_pwd);
        newPwdLabel = (TextView)findViewById(R.id.connection_new_pwd);
        recheckPwdLabel = (TextView)findViewById(R.id.connection_recheck_pwd);
        oldPwdEdit = (EditText)findViewById(R.id.e_connection_old_pwd);
        newPwdEdit = (EditText)findViewById(R.id.e_connection_new_pwd);
        recheckPwdEdit = (EditText)findViewById(R.id.e_connection_recheck_pwd);
        // The password-change widgets start hidden; showPasswordChangeViews reveals them when
        // passwordMode is set.
        oldPwdLabel.setVisibility(View.GONE);
        newPwdLabel.setVisibility(View.GONE);
        recheckPwdLabel.setVisibility(View.GONE);
        oldPwdEdit.setVisibility(View.GONE);
        newPwdEdit.setVisibility(View.GONE);
        recheckPwdEdit.setVisibility(View.GONE);
        hintPassword.setVisibility(View.GONE);
        hintPassword1.setVisibility(View.GONE);
        hintPassword2.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        // Leaves the change form: hides the OK and cancel buttons, shows the service button again,
        // and empties the three password fields so no typed text is left behind. The fields are
        // set INVISIBLE, so they keep their space in the layout.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                serviceInfoButton.setVisibility(View.VISIBLE);
                oldPwdLabel.setVisibility(View.INVISIBLE);
                newPwdLabel.setVisibility(View.INVISIBLE);
                recheckPwdLabel.setVisibility(View.INVISIBLE);
                oldPwdEdit.setVisibility(View.INVISIBLE);
                newPwdEdit.setVisibility(View.INVISIBLE);
                recheckPwdEdit.setVisibility(View.INVISIBLE);
                recheckPwdEdit.setText("");
                newPwdEdit.setText("");
                oldPwdEdit.setText("");
            }
        });
        // Checks the change form in a fixed order and shows the first error it finds: wrong or
        // empty old password, empty new, empty recheck, old length, then new length. Checks on the
        // old password apply only while its field is visible. If new and recheck match after
        // trimming, the change is sent; otherwise the mismatch dialog is shown.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored password is kept as a hash, so the entered old password is hashed
                // with SHA-256 after trimming, and passwordsEqual compares the two byte arrays.
                byte[] sharedPassword = CredentialStore.loadPassword();
                byte[] nowPassword = CryptoUtil.sha256(oldPwdEdit.getText().toString().trim());
                if(oldPwdEdit.getVisibility()==View.VISIBLE
                        &&(oldPwdEdit.getText().toString().trim().equals("")
                           ||passwordsEqual(sharedPassword, nowPassword)==false)){
                    new StyledAlertDialogBuilder(SettingConnection.this).setMessage(
                            R.string.settingConnection_password_oldError
                            ).setNegativeButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {}
                    }).show();
                }
                else if(newPwdEdit.getText().toString().trim().equals("")){
                    new StyledAlertDialogBuilder(SettingConnection.this
                            ).setMessage(R.string.settingConnection_password_newNull
                            ).setNegativeButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {}
                    }).show();
                }
                else if(recheckPwdEdit.getText().toString().trim().equals("")){
                    new StyledAlertDialogBuilder(SettingConnection.this
                            ).setMessage(R.string.settingConnection_password_recheckNull
                            ).setNegativeButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {}
                    }).show();
                }
                else if(oldPwdEdit.getVisibility()==View.VISIBLE && isPasswordLengthInvalid(oldPwdEdit.getText().toString().trim())){
                    new StyledAlertDialogBuilder(SettingConnection.this
                            ).setMessage(R.string.settingConnection_password_oldLongError
                            ).setNegativeButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {}
                    }).show();
                }
                else if(isPasswordLengthInvalid(newPwdEdit.getText().toString().trim())){
                    new StyledAlertDialogBuilder(SettingConnection.this
                            ).setMessage(R.string.settingConnection_password_newLongError
                            ).setNegativeButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {}
                    }).show();
                }else if(recheckPwdEdit.getText().toString().trim().equals(newPwdEdit.getText().toString().trim())){
                    passwordChangeDone = false;
                    delayPasswordTimeout(passwordTimeoutSec);
                    progressDialog = ResponsiveProgressDialog.createAndShow(SettingConnection.this
                            , null,getResources().getString(R.string.settingConnection_running));
                    // A result of 1 means success and 0 means failure. passwordChangeDone is set
                    // first, so the pending timeout neither dismisses the dialog nor shows its
                    // toast.
                    Client.setReloginCallback(new Client.ReloginCallback() {
                        @Override
                        public void onRelogin(final int result) {
                            passwordChangeDone =true;
                            // Dismisses the progress dialog from a worker thread. Because the
                            // finally block also dismisses it, the dialog closes for every result
                            // code, not only 0 and 1.
                            new Thread(){
                                @Override
                                public void run() {
                                    try {
                                        if (result==1 || result==0) {
                                            progressDialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        progressDialog.dismiss();
                                    }
                                }
                            }.start();
                            // Result dialogs are built on the UI thread because this callback may
                            // arrive on another thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (result==1) {
                                        CredentialStore.savePassword(recheckPwdEdit.getText().toString().trim());
                                        new StyledAlertDialogBuilder(SettingConnection.this
                                                ).setMessage(R.string.settingConnection_password_changeSussess)
                                                .setNegativeButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Puts the new password into the login field and
                                                        // into currentPassword, so a later mode-0 pick
                                                        // treats it as unchanged. It then calls
                                                        // Client.onLoginFailure and
                                                        // Client.onLoginSuccessShim, the same pair the
                                                        // download checkbox uses around its setting change.
                                                        passwordEdit.setText(recheckPwdEdit.getText().toString());
                                                        currentPassword = recheckPwdEdit.getText().toString();
                                                        CredentialStore.savePassword(recheckPwdEdit.getText().toString().trim());
                                                        recheckPwdEdit.setText("");
                                                        newPwdEdit.setText("");
                                                        oldPwdEdit.setText("");
                                                        Client.onLoginFailure();
                                                        Client.onLoginSuccessShim();
                                                    }
                                                }).create().show();
                                    }
                                    // On failure only the new and recheck fields are emptied, and
                                    // the old password stays entered for another try.
                                    if (result==0) {
                                        new StyledAlertDialogBuilder(SettingConnection.this
                                                ).setMessage(R.string.settingConnection_password_changeFail)
                                                .setNegativeButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        recheckPwdEdit.setText("");
                                                        newPwdEdit.setText("");
                                                    }
                                                }).create().show();
                                    }
                                }
                            });
                        }
                    });
                    // Sent once the callback is in place, so a quick reply is not lost. Sends the
                    // SHA-256 of the trimmed new password, not the text.
                    savePasswordBytes(CryptoUtil.sha256(recheckPwdEdit.getText().toString().trim()));
                }
                else if(!recheckPwdEdit.getText().toString().equals(newPwdEdit.getText().toString())){
                    new StyledAlertDialogBuilder(SettingConnection.this
                            ).setMessage(R.string.settingConnection_password_checkDiff
                            ).setNegativeButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            recheckPwdEdit.setText("");
                            newPwdEdit.setText("");
                        }
                    }).show();
                }
            }
        });

        // An empty deadline text from Client shows the "unrestricted" string; otherwise the
        // deadline text is shown as given.
        serviceInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Client.getDeadlineText().length()==0) {
                    serviceInfoText=getString(R.string.unrestricted);
                } else {
                    serviceInfoText=Client.getDeadlineText();
                }
                new StyledAlertDialogBuilder(activity)
                        .setContent(serviceInfoText
                        ).setNegativeButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                }).show();
        	}
        });
        // The watcher empties the password field whenever the account text changes, so a password
        // never stays paired with a different account.
        accountEdit.addTextChangedListener(createAccountWatcher());
        accountEdit.setSelection(0);
	}

    /**
     * Non-trend builds stop after hiding the data section in the Taiwan market. Trend builds read
     * trendMode, show the account or data section to match it, set the login or logout title from
     * the current state, and send every maintenance button to buttonClickListener.
     */
    private void initButtons() {
        if (!Quadetec.isTrendProduct()) {
            if (Quadetec.isTaiwanMarket()) {
                dataLayout = (LinearLayout) findViewById(R.id.linearlayout_data);
                dataLayout.setVisibility(View.GONE);
            }
            return;
        }

        trendMode = getIntent().getIntExtra("trendmode", 0);
        accountLayout = (LinearLayout)findViewById(R.id.account);
        dataLayout = (LinearLayout)findViewById(R.id.linearlayout_data);
        versionLayout = (LinearLayout)findViewById(R.id.ver);
        titleLabel = (TextView)findViewById(R.id.connection_title);

        if(trendMode == 1){
            accountLayout.setVisibility(View.GONE);
            dataLayout.setVisibility(View.VISIBLE);
            titleLabel.setText(getResources().getString(R.string.connection_setting));
        }else if (trendMode == 2) {
            accountLayout.setVisibility(View.VISIBLE);
            versionLayout.setVisibility(View.GONE);
            dataLayout.setVisibility(View.GONE);
            if(Client.isLoggedIn()){
                titleLabel.setText(getResources().getString(R.string.connection_logout));
            }else{
                titleLabel.setText(getResources().getString(R.string.connection_login));
            }
        }

        serviceInfo1Button = (Button)findViewById(R.id.service_info1);
        forgotPasswordButton = (Button)findViewById(R.id.getPassword1);
        // Only the US trend build that is not the simplified-Chinese variant uses the English
        // label.
        if (Quadetec.isTrendProduct() && Quadetec.isUsMarket() && !Quadetec.isUsSimplifiedCnVariant()) {
            forgotPasswordButton.setText("Forgot?");
        }
        backupButton = (Button)findViewById(R.id.backup);
        recoverButton = (Button)findViewById(R.id.recover);
        clearRealtimeButton = (Button)findViewById(R.id.clear_rt);
        clearPreloadButton = (Button)findViewById(R.id.clear_af);
        clearTradeButton = (Button)findViewById(R.id.clear_trade_data);

        serviceInfo1Button.setOnClickListener(buttonClickListener);
        forgotPasswordButton.setOnClickListener(buttonClickListener);
        backupButton.setOnClickListener(buttonClickListener);
        recoverButton.setOnClickListener(buttonClickListener);
        clearRealtimeButton.setOnClickListener(buttonClickListener);
        clearPreloadButton.setOnClickListener(buttonClickListener);
        clearTradeButton.setOnClickListener(buttonClickListener);
    }

    // Tapping the account label ten times and then long-pressing it reveals the server/APN fields;
    // tapping the password label ten times and then long-pressing it hides them again.
    private void setupHiddenMenu() {
        accountLabel.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Needs exactly ten taps. An eleventh tap makes the count 11, and the long press
                // then does nothing until the hide gesture sets the count back to 0.
                if (serverTapCount == 10) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            View[] connGroups = {
                                    findViewById(R.id.e_connection_server),
                                    findViewById(R.id.spinner_connection_apn),
                            };

                            View[] inputGroups = {
                                    findViewById(R.id.connection_server),
                                    findViewById(R.id.connection_apn)
                            };
                            for (int i = 0; i < connGroups.length; ++i) {
                                connGroups[i].setVisibility(View.VISIBLE);
                                inputGroups[i].setVisibility(View.VISIBLE);
                            }
                            // Resets the other counter so that hiding needs ten fresh taps on the
                            // password label.
                            passwordTapCount = 0;
                            hiddenServerVisible = true;
                        }
                    });

                }
                return false;
            }
        });
        accountLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ++serverTapCount;
            }
        });
        passwordLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts down, so the hide check below passes after ten or more taps: -10, -11 and
                // so on.
                --passwordTapCount;
            }
        });
        passwordLabel.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Hides the rows only if they were revealed, so the gesture does nothing on a
                // screen where hideServerViews already hid them.
                if (passwordTapCount <= -10 && hiddenServerVisible) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            View[] connGroups = {
                                    findViewById(R.id.e_connection_server),
                                    findViewById(R.id.spinner_connection_apn),
                            };
                            View[] inputGroups = {
                                    findViewById(R.id.connection_server),
                                    findViewById(R.id.connection_apn)
                            };

                            for (int i = 0; i < connGroups.length; ++i) {
                                connGroups[i].setVisibility(View.GONE);
                                inputGroups[i].setVisibility(View.GONE);
                            }
                            serverTapCount = 0;
                            hiddenServerVisible = false;
                        }
                    });
                }

                return false;
            }
        });
    }

    /**
     * Handles two jobs. Any account edit empties the password field unless suppressAccountReset is
     * set. If the field held exactly the placeholder label before the edit, the text just inserted
     * replaces the whole field: appending one character gives start at the end of the label and
     * count 1, so the field becomes that single character with the cursor after it, and a
     * backspace (count 0) empties the field.
     */
    private TextWatcher createAccountWatcher() {
        return new TextWatcher() {
            // Set in beforeTextChanged when the text about to change is the placeholder label;
            // read and cleared in onTextChanged for that same edit.
            private boolean wasQuadetec;

            @Override
            public void afterTextChanged(Editable s) {
                if (!suppressAccountReset) {
                    passwordEdit.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                wasQuadetec = accountEdit.getText().toString().trim().equals("Acmeco");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!wasQuadetec) {
                    return;
                }

                // Takes only the newly inserted characters. If they happen to spell the label
                // itself, the field is left as it is.
                final String value = s.subSequence(start, start + count).toString();
                if (!value.equals("Acmeco")) {
                    // This setText fires the watcher again, but by then the text is no longer the
                    // label, so the nested onTextChanged returns at once and only its
                    // afterTextChanged clears the password.
                    accountEdit.setText(value);
                    accountEdit.setSelection(count);
                }

                wasQuadetec = false;
            }
        };
    }

    /**
     * Subscription builds hide the button and attach no listener. Other builds open
     * WebViewActivity at the reset-password URL with the handleBack and change_password_flag
     * extras, the same bundle the trend-layout button sends.
     */
    private void initGetPasswordButton() {
        getPasswordButton = (Button)findViewById(R.id.getPassword);
        if (Quadetec.isSubscriptionProduct()) {
            getPasswordButton.setVisibility(View.INVISIBLE);
            return;
        }

        getPasswordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("url", WebViewActivity.getResetPasswordUrl());
                bundle.putBoolean("handleBack", true);
                Intent i = new Intent();
                bundle.putBoolean("change_password_flag", true);
                i.setClass(activity, WebViewActivity.class);
                i.putExtras(bundle);
                startActivity(i);
            }
        });
    }

    /**
     * Hides the server and APN rows unless fixed APN mode is set or the hidden gesture has already
     * revealed them. Entry i of the input array pairs with entry i of the label array, so both
     * arrays must stay the same length.
     */
    private void hideServerViews() {
        if (fixedApnMode) {
            return;
        }
        if (hiddenServerVisible ) {
            return;
        }
        View[] connGroups = {
                findViewById(R.id.e_connection_server),
                findViewById(R.id.spinner_connection_apn),
        };

        View[] inputGroups = {
                findViewById(R.id.connection_server),
                findViewById(R.id.connection_apn)
        };


        for (int i = 0; i < connGroups.length; ++i) {
            connGroups[i].setVisibility(View.GONE);
            inputGroups[i].setVisibility(View.GONE);
        }
    }

    /**
     * Only the two listed products show the change-password button. Tapping it hides the button
     * and switches to the change form.
     */
    private void initChangePwdButton() {
        changePwdButton = (Button)findViewById(R.id.change_pwd);

        if(Quadetec.isQuadetecProduct() || Quadetec.isPatternTraderFsProduct()){
            changePwdButton.setVisibility(View.VISIBLE);
            changePwdButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    changePwdButton.setVisibility(View.GONE);
                    passwordMode = true;
                    showPasswordChangeViews();
                }
            });
        }
    }

    /**
     * Order matters: the last block shows the auto-connect and download rows again for
     * isQuadetecProduct(), even in the Taiwan market where the block before it hid them.
     */
    private void updateVisibility() {
        if ((Quadetec.isQ98SProduct()||Quadetec.isQ98AProduct() || Quadetec.isQuadetecProduct()) && Quadetec.isTaiwanMarket()) {
			versionText.setVisibility(View.GONE);
            connectionVersionText.setVisibility(View.GONE);
		}
        if ((Quadetec.isTaiwanMarket()) && !Quadetec.isPatternTraderTw()) {
            autoConnectionLabel.setVisibility(View.GONE);
            connectionLayout.setVisibility(View.GONE);
        }
        if (Quadetec.isQuadetecProduct()) {
            autoConnectionLabel.setVisibility(View.VISIBLE);
            connectionLayout.setVisibility(View.VISIBLE);
            dataDownloadLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggling the box ends any live session, stores the choice as "isReceiveData" in the
     * "Preload" preferences with a blocking commit, and then calls Client.onLoginSuccessShim.
     * receiveData keeps a copy of the last choice.
     */
    private void initDataDownload() {
        dataDownload = Q98_PreferencesSetting.isReceivingPreload(this);
        dataDownloadBox=(CheckBox) findViewById(R.id.Data_download_);
        dataDownloadBox.setChecked(dataDownload);
        dataDownloadBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                if(Client.isLoggedIn()){
                    Client.onLoginFailure();
                }
                if(Boolean.valueOf(isChecked)){
                    receiveData = true;
                }else{
                    receiveData = false;
                }
                SharedPreferences.Editor editor = getSharedPreferences("Preload", Context.MODE_PRIVATE).edit();
                editor.putBoolean("isReceiveData",Boolean.valueOf(isChecked));
                editor.commit();
                Client.onLoginSuccessShim();
            }
        });
    }

    /**
     * The box mirrors "realtime_connect" only for accounts whose status is NORMAL. For other
     * accounts, any attempt to check it is undone and the click listener shows the billing tip.
     * Both branches of the check handler store the new value under the same key.
     */
    private void initAutoConnect() {
        autoConnect = Q98_PreferencesSetting.isRealtimeConnectEnabled(activity);
        autoConnectBox=(CheckBox) findViewById(R.id.Auto_Connection_);
        if ((Client.getAccountInfo().getStatus() == AccountInfo.AccountStatus.NORMAL)) {
            autoConnectBox.setChecked(autoConnect);
        }
        autoConnectBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                if ((Client.getAccountInfo().getStatus() == AccountInfo.AccountStatus.NORMAL)) {
                    if(Boolean.valueOf(isChecked)){
                        PreferenceManager.getDefaultSharedPreferences(activity)
                                .edit()
                                .putBoolean("realtime_connect", Boolean.valueOf(isChecked))
                                .commit();
                    } else{
                        PreferenceManager.getDefaultSharedPreferences(activity)
                                .edit()
                                .putBoolean("realtime_connect", Boolean.valueOf(isChecked))
                                .commit();
                    }
                } else {
                    // Unchecking here fires this listener again with false, and the isChecked
                    // guard stops that nested call from looping.
                    if (isChecked) {
                        buttonView.setChecked(false);
                    }
                }
            }
        });
        autoConnectBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(Client.getAccountInfo().getStatus() == AccountInfo.AccountStatus.NORMAL)) {
                    Quadetec.showBillingTip((Context) activity);
                }
            }
        });
    }

    /**
     * Posts to a Handler on the calling thread, which must have a Looper; the only caller is the
     * OK click on the UI thread. After the delay, if no reply has set passwordChangeDone, the
     * progress dialog is dismissed and a delayed-connection toast is shown.
     */
    protected void delayPasswordTimeout(final int passwordTimeoutSec) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!passwordChangeDone) {
                    progressDialog.dismiss();
                    ToastHelper.showToastRes(SettingConnection.this
                                             , R.string.settingConnection_password_connectDelayed);
                }
            }
        }, passwordTimeoutSec * 1000);
    }

    /**
     * Each resume registers the login and logout listeners and a login-failed listener in slot 1,
     * which onPause clears. A failed login falls back to mode 1 and resets the fields; status 438
     * also restores the stored account and password display on trend UIs and shows the server
     * message. A session that is already live is shown as mode 0.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerLoginListener();

        Client.setLoginFailedListener(new Client.LoginFailedListener() {
            @Override
            public void onLoginFailed(final String msg, final int status, final int url) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        connModeButton.setText(connModeNames[1]);
                        resetConnectionFields();
                        // Stores mode 1 to match the label set above, so the next screen reads the
                        // same mode.
                        PreferenceStore.getInstance(context).setConnectionMode(1);
                        pendingDataReset = false;
                        // Only this status gets the restore and the toast; any other status just
                        // resets the fields.
                        if (status == 438) {
                            if (Quadetec.shouldShowTrendUi()) {
                                CredentialStore.restorePassword();
                                savedAccount = CredentialStore.getAccountId();
                                currentPassword = defaultPassword;

                                getActionType(savedAccount);
                                passwordEdit.setText(currentPassword);
                            }

                            Quadetec.showToast(msg);
                        }
                    }
                });
            }
        }, 1);
        // Non-trend builds take their title from a fixed string, and showPasswordChangeViews may
        // replace it when passwordMode is set.
        if (Quadetec.isTrendProduct()==false) {
            titleLabel.setText(getResources().getString(R.string.q98_menu1_1_1));
        }
        if (passwordMode) {
            showPasswordChangeViews();
        }
        if (Client.isLoggedIn()) {
            connModeButton.setText(connModeNames[0]);
            PreferenceStore.getInstance(this.context).setConnectionMode(0);
        }
	}
    
    /**
     * Clears the listeners registered in onResume and registerLoginListener, so later callbacks do
     * not touch this activity's views while it is paused. The slot number 1 matches the one used
     * when the login-failed listener was set.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Client.setLoginFailedListener((Client.LoginFailedListener)null, 1);
        PositionsDiaryUploader.setListener(null);
        Quadetec.setSecondLoginListener((Quadetec.LoginListener) null);
        Quadetec.setLogoutListener((Quadetec.LogoutListener) null);
    }

    public static boolean isApnLocked(){
    	return apnLocked;
    }

	/**
	 * Stores the server field's text as the endpoint only when it differs from serverUrl and is
	 * not one of the two fixed labels; a field that only shows a label never overwrites the saved
	 * URL. A NumberFormatException raised during the update shows an input-error toast.
	 */
	private void saveServerUrl(){

    	try {
			String newServerUrl = serverEdit.getText().toString();
			if (serverUrl.equals(newServerUrl) || chtServerName.equals(newServerUrl) || "AcmeCo".equals(newServerUrl)) {
				return;
			}
			serverUrl = newServerUrl;

			Client.setEndpoint(serverUrl);
			SharedPreferences pref = getSharedPreferences("Preference_apn", Context.MODE_PRIVATE);
			pref.edit().putString("server_url", serverUrl).commit();
		} catch (NumberFormatException e) {
			ToastHelper.showToastRes(this, R.string.server_url_input_error);
		}
	}
	
    /**
     * Applies the stored APN choice to Client without any UI. Choice 0 sets the saved custom URL
     * and locks. Choice 1 unlocks, then either pauses the client in fixed APN mode, or on API v2
     * uses the service host and port and logs in, or otherwise uses the default endpoint. Choice 2
     * sets the default endpoint and locks. A non-numeric stored value makes Integer.valueOf throw;
     * any other number changes nothing.
     */
    public static void applyApnSettings(Context context) {
        SharedPreferences pref = context.getSharedPreferences("Preference_apn", Context.MODE_PRIVATE);
        int apnChoice = Integer.valueOf(pref.getString("apn", "1"));

        switch (apnChoice) {
        case 0:
            Client.setPaused(false);
            Client.setEndpoint(pref.getString("server_url", ""));
            apnLocked = true;
            break;
        case 1:
            apnLocked = false;
            if (fixedApnMode) {
                Client.setPaused(true);
            } else if (Quadetec.isApiV2()) {
                Client.setPaused(false);
                // The service endpoint is applied only when the host is non-empty and the port is
                // non-zero; otherwise the current endpoint is kept.
                if (!Client.getAuthManager().getServiceInfo().getServiceHost().equals("") && Client.getAuthManager().getServiceInfo().getServicePort() !=0) {
                    Client.setEndpoint(Client.getAuthManager().getServiceInfo().getServiceHost(), Client.getAuthManager().getServiceInfo().getServicePort());
                }
                // Starts a login only when an account is stored and logins are not suppressed, and
                // flags accountChanged first.
                if (!CredentialStore.getAccountId().equals("") && !PreferenceStore.getInstance(context).isLoginSuppressed()) {
                    SettingConnection.accountChanged = true;
                    Client.getAuthManager().login();
                }
            } else {
                Client.setPaused(false);
                Client.useDefaultEndpoint();
            }
            break;
        case 2:
            Client.setPaused(false);
            Client.useDefaultEndpoint();
            apnLocked = true;
            break;
        }
    }

    /**
     * Returns false if either array is null or their lengths differ. Otherwise it compares byte by
     * byte and stops at the first difference: for example, {1,2,3} and {1,2,4} are equal at
     * indexes 0 and 1 and fail at index 2.
     */
    private boolean passwordsEqual(byte[] sharedPassword,byte[] nowPassword) {
        boolean returnValue = true;
        if(sharedPassword==null || nowPassword==null){
            returnValue = false;
            return returnValue;
        }
        if(sharedPassword.length!=nowPassword.length){
            returnValue = false;
            return returnValue;
        }
        for (int i=0;i<sharedPassword.length;i++) {
            if (sharedPassword[i]!=nowPassword[i]) {
                returnValue = false;
                break;
            }
        }
        return returnValue;
    }

    /**
     * Sends a change-password packet whose single argument is the given bytes; the server's answer
     * comes back through the relogin callback, which the caller must register first.
     */
    public static void savePasswordBytes(byte[] b) {
        PacketSender.sendPacketDefault(new Client.ChangePasswordQuery(), new Object[]{b});
    }

    /** Screens log in on resume unless auto-connect was turned off. */
    public static boolean isConnectionEnabled(Context context) {
        return CredentialStore.isAutoConnectEnabled();
    }

    /**
     * Reads the same CredentialStore auto-connect flag as isConnectionEnabled; the context is not
     * used.
     */
    public static boolean isAutoConnect(Context context) {
        return CredentialStore.isAutoConnectEnabled();
    }

    /**
     * Delegates to CredentialStore; the context argument is not used.
     */
    public static boolean hasAccount(Context context) {
        return CredentialStore.hasValidStoredAccount();
    }

    /**
     * True only when the stored mode is 0, the index connModeListener uses to start a login.
     */
    public static boolean isConnectionManual(Context context) {
        return PreferenceStore.getInstance(context).getConnectionMode() == 0;
    }

    /**
     * Written on the thread that delivers the relogin callback and read by the timeout runnable on
     * the UI thread.
     */
    private boolean passwordChangeDone;

    /**
     * Undoes showPasswordChangeViews: the connection inputs and their labels (paired by index,
     * arrays the same length) and the account sections are shown, and the change form is hidden.
     * The old-password row here follows the opposite rule to the change form: visible only in
     * fixed APN mode when no password file exists.
     */
    private void showAccountViews() {
        View[] viewsFirst = {
                serverEdit,apnButton,statusText,
                accountEdit,passwordEdit,versionText
                ,connModeButton
        };

        View[] labelsFirst = {
                findViewById(R.id.connection_server),
                findViewById(R.id.connection_apn),
                findViewById(R.id.connection_status),
                findViewById(R.id.connection_acc),
                findViewById(R.id.connection_pwd),
                findViewById(R.id.connection_ver)
                ,findViewById(R.id.connection_conn)
        };
        for (int i = 0; i < viewsFirst.length; ++i) {
            viewsFirst[i].setVisibility(View.VISIBLE);
            labelsFirst[i].setVisibility(View.VISIBLE);
        }
        if (Quadetec.isTrendProduct()==false ) {
            titleLabel.setText(getResources().getString(R.string.q98_menu1_1_1));
        }
        if (Quadetec.isTrendProduct()) {
            dataLayout.setVisibility(View.VISIBLE);
        }
        serviceInfoButton.setVisibility(View.VISIBLE);
        changePwdButton.setVisibility(View.VISIBLE);
        connectionLayout.setVisibility(View.VISIBLE);
        dataDownloadLayout.setVisibility(View.VISIBLE);
        passwordLayout.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);
        if (fixedApnMode && Quadetec.isFetChtTelecom() && !CredentialStore.hasPasswordFile()) {
            oldPwdLabel.setVisibility(View.VISIBLE);
            oldPwdEdit.setVisibility(View.VISIBLE);
            hintPassword.setVisibility(View.VISIBLE);
        } else {
            oldPwdLabel.setVisibility(View.GONE);
            oldPwdEdit.setVisibility(View.GONE);
            hintPassword.setVisibility(View.GONE);
        }
        newPwdLabel.setVisibility(View.GONE);
        recheckPwdLabel.setVisibility(View.GONE);
        newPwdEdit.setVisibility(View.GONE);
        recheckPwdEdit.setVisibility(View.GONE);
        hintPassword1.setVisibility(View.GONE);
        hintPassword2.setVisibility(View.GONE);
    }

    /**
     * Hides the connection inputs and sections and shows the change form. In fixed APN mode with
     * no stored password file, the old-password row stays hidden; because the OK handler checks
     * the old password only while it is visible, the change then needs just the new password
     * twice.
     */
    private void showPasswordChangeViews() {
        View[] viewsFirst = {
                serverEdit,apnButton,statusText,
                accountEdit,passwordEdit,versionText
                ,connModeButton
        };

        View[] labelsFirst = {
                findViewById(R.id.connection_server),
                findViewById(R.id.connection_apn),
                findViewById(R.id.connection_status),
                findViewById(R.id.connection_acc),
                findViewById(R.id.connection_pwd),
                findViewById(R.id.connection_ver)
                ,findViewById(R.id.connection_conn)
        };
        for (int i = 0; i < viewsFirst.length; ++i) {
            viewsFirst[i].setVisibility(View.GONE);
            labelsFirst[i].setVisibility(View.GONE);
        }
        if (Quadetec.isTrendProduct()==false ) {
            titleLabel.setText(getResources().getString(R.string.connection_change_pwd));
        }
        if (Quadetec.isTrendProduct()) {
            dataLayout.setVisibility(View.GONE);
        }
        serviceInfoButton.setVisibility(View.GONE);
        changePwdButton.setVisibility(View.GONE);
        connectionLayout.setVisibility(View.GONE);
        dataDownloadLayout.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.VISIBLE);
        if (fixedApnMode && Quadetec.isFetChtTelecom() && !CredentialStore.hasPasswordFile()) {
            oldPwdLabel.setVisibility(View.GONE);
            oldPwdEdit.setVisibility(View.GONE);
            hintPassword.setVisibility(View.GONE);
        } else {
            oldPwdLabel.setVisibility(View.VISIBLE);
            oldPwdEdit.setVisibility(View.VISIBLE);
            hintPassword.setVisibility(View.VISIBLE);
        }
        newPwdLabel.setVisibility(View.VISIBLE);
        recheckPwdLabel.setVisibility(View.VISIBLE);
        newPwdEdit.setVisibility(View.VISIBLE);
        recheckPwdEdit.setVisibility(View.VISIBLE);
        hintPassword1.setVisibility(View.VISIBLE);
        hintPassword2.setVisibility(View.VISIBLE);
    }

    /**
     * Handles every trend-layout maintenance button, dispatching on view id. The data-changing
     * actions ask for confirmation first; the service-info and forgot-password buttons act at
     * once.
     */
    private OnClickListener buttonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.service_info1) {
                if (Client.getDeadlineText().length()==0) {
                    serviceInfoText = getString(R.string.unrestricted);
                } else {
                    serviceInfoText = Client.getDeadlineText();
                }
                new StyledAlertDialogBuilder(activity)
                    .setContent(serviceInfoText)
                    .setNegativeButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                }).show();
            } else if (v.getId() == R.id.getPassword1) {
                Bundle bundle = new Bundle();
                bundle.putString("url", WebViewActivity.getResetPasswordUrl());
                bundle.putBoolean("handleBack", true);
                Intent i = new Intent();
                bundle.putBoolean("change_password_flag", true);
                i.setClass(activity, WebViewActivity.class);
                i.putExtras(bundle);
                startActivity(i);
            } else if (v.getId() == R.id.backup) {
                new StyledAlertDialogBuilder(SettingConnection.this)
                    .setMessage((CharSequence) (getString(R.string.send_portfolio_sd) + "?"))
                    .setNegativeButton(R.string.cancal_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                }).setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface alert, int which) {
                        // Starts the portfolio backup and the positions-diary upload one after the
                        // other without waiting on either.
                        PortfolioBackupTask backupTask = new PortfolioBackupTask();
                        backupTask.execute();
                        PositionsDiaryUploader positionsDiaryUploader = new PositionsDiaryUploader("");
                        positionsDiaryUploader.execute();
                    }
                }).show();
            } else if (v.getId() == R.id.recover) {
                new StyledAlertDialogBuilder(SettingConnection.this)
                    .setMessage((CharSequence) (getString(R.string.get_portfolio_sd) + "?"))
                    .setNegativeButton(R.string.cancal_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                }).setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface alert, int which) {
                        // Starts the portfolio restore and the positions-diary sync together, both
                        // tied to this activity.
                        PortfolioSyncTask portfolioSyncTask = new PortfolioSyncTask(SettingConnection.this);
                        portfolioSyncTask.execute();
                        PositionsDiarySync positionsDiarySync = new PositionsDiarySync(SettingConnection.this, "");
                        positionsDiarySync.execute();
                    }
                }).show();
            } else if (v.getId() == R.id.clear_rt) {
                new StyledAlertDialogBuilder(SettingConnection.this)
                    .setMessage((CharSequence) (getString(R.string.Ask_clear_data_realtime) + "?"))
                    .setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Drops any live session before the realtime cache is cleared.
                        if (Client.isLoggedIn()) {
                            Client.onLoginFailure();
                        }
                        
                        String title = getString(R.string.clear_data_realtime) + "...";
                        String message = getString(R.string.clear_data_msg);

                        progressDialog = ResponsiveProgressDialog.createAndShow(SettingConnection.this, title, message);
                        
                        // Clears on a worker thread. The finally block returns to the UI thread to
                        // dismiss the progress dialog and show the finish dialog, even if clearing
                        // threw.
                        Thread t = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    RealtimeQuoteCache.clearAll();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                        	progressDialog.dismiss();
                                        	
                                        	// Already on the UI thread here, so this nested post
                                        	// runs at once, right after the dismiss.
                                        	runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    new StyledAlertDialogBuilder(SettingConnection.this)
                                                        .setMessage((CharSequence) getString(R.string.clear_data_realtime_finish))
                                                        .setNegativeButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {}
                                                    }).show();
                                                }
                                            });
                                        	
                                        }
                                    });
                                }
                            }
                        };
                        t.start();
                    }
                }).setNegativeButton(R.string.cancal_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                }).show();
            } else if (v.getId() == R.id.clear_af) {
                new StyledAlertDialogBuilder(SettingConnection.this)
                    .setMessage((CharSequence) (getString(R.string.Ask_clear_data_preload) + "?"))
                    .setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        if (Client.isLoggedIn()) {
                            Client.onLoginFailure();
                        }
                        String title = getString(R.string.clear_data_preload) + "...";
                        String message = getString(R.string.clear_data_msg);

                        progressDialog = ResponsiveProgressDialog.createAndShow(SettingConnection.this, title, message);
                        Thread t = new Thread() {
                            @Override
                            public void run() {
                                // The modify-time file is deleted before PreloadFiles copies a new
                                // one, so the copy is not mixed with the stale file.
                                try {
                                    FinancialStatements.clearData();
                                    QuoteCache.cleanupDatabases();
                                    Quadetec.appContext().deleteFile("modifyTime.dat");
                                    PreloadFiles.copyModifyTimeFile(); 
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                    
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    new StyledAlertDialogBuilder(SettingConnection.this)
                                                        .setMessage((CharSequence) getString(R.string.clear_data_preload_finish))
                                                        .setNegativeButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog,int which) {}
                                                    }).show();
                                                }
                                            });
                                            
                                        }
                                    });
                                }
                            }
                        };
                        t.start();
                    }
                }).setNegativeButton(R.string.cancal_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                }).show();
            } else if (v.getId() == R.id.clear_trade_data) {
                new StyledAlertDialogBuilder(SettingConnection.this)
                    .setMessage((CharSequence) (getString(R.string.Ask_clear_data_trade) + "?"))
                    .setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        // Runs on the UI thread with no progress dialog. Type 0 opens the
                        // long-side stores and type 1 the short-side ones; a null where clause
                        // deletes every row.
                        PositionManager longSums = new PositionManager(Quadetec.appContext(), 
                            "stockmanage_sum", 0);
                        TradeRepository longTrades = new TradeRepository(Quadetec.appContext(), 
                            "stockmanage_details", 0);
                        PositionManager shortSums = new PositionManager(Quadetec.appContext(), 
                            "stockmanage_sum", 1);
                        TradeRepository shortTrades = new TradeRepository(Quadetec.appContext(), 
                            "stockmanage_details", 1);
                        longSums.deleteWhere("stockmanageSUM_long",null);
                        longTrades.deleteWhere("stockmanageDetails_long", (String) null);
                        shortSums.deleteWhere("stockmanageSUM_short",null);
                        shortTrades.deleteWhere("stockmanageDetails_short", (String) null);
                        longSums.close();
                        longTrades.close();
                        shortSums.close();
                        shortTrades.close();
                        // Also clears the long, short and plain watch-list notification tables,
                        // then closes that database.
                        WatchListNotifyStore notifyStore = new WatchListNotifyStore(Quadetec.appContext(), "db_NotifyAndAlertCondition");
                        notifyStore.deleteRows("WatchListNotifyCondition_long", null);
                        notifyStore.deleteRows("WatchListNotifyCondition_short", null);
                        notifyStore.deleteRows("WatchListNotifyCondition", null);
                        notifyStore.closeDatabase();
                    }
                }).setNegativeButton(R.string.cancal_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {}
                }).show();
            }
        }
    };

    /**
     * Tap counters for the hidden server menu: taps on the account label count up toward 10, and
     * taps on the password label count down toward -10.
     */
    int serverTapCount = 0;
    int passwordTapCount = 0;

    /**
     * Handles a pick in the connection-mode dialog. Index 0 starts a login with the entered
     * account and password. Indexes 1 and 2 drop the session through resetConnectionFields. Every
     * validation failure below rewrites which to 1, so the mode saved is 1 and the fields are
     * reset.
     */
    private DialogInterface.OnClickListener connModeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Closes the dialog first, since the checks below may open error dialogs of their own.
            dialog.dismiss();
            connModeButton.setText(connModeNames[which]);
            // The server field is editable only in mode 1; modes 0 and 2 lock it.
            serverEdit.setEnabled(which==1);
            // Stores any edited URL before a login might start, so the login uses the new
            // endpoint.
            saveServerUrl();
            if(which == 0){
                // In mode 0 the inputs stay locked until the user switches to another mode.
                apnButton.setEnabled(false);
                passwordEdit.setEnabled(false);
                setAccountEnabled(false);
                accountPending = false;
                // An empty server field falls back to mode 1 and skips the account checks below.
                if (serverEdit.getText().toString().trim().equals("")) {
                    new StyledAlertDialogBuilder(SettingConnection.this)
                        .setMessage(R.string.settingConnection_server_null)
                        .setNegativeButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,int which) {}
                    }).show();
                    connModeButton.setText(connModeNames[1]);
                    which = 1;
                    resetConnectionFields();
                    accountPending = false;
                    PreferenceStore.getInstance(context).setConnectionMode(which);
                    return;
                }
                // Turns the placeholder label back into the real account, so the comparison with
                // savedAccount uses real values.
                String nowAccount = currentAccount();
                // If the account or password differs from the last login, the input is checked and
                // the changed credentials are stored before logging in; if neither changed, the
                // else branch below simply reconnects.
                if(!(nowAccount.equals(savedAccount)) || !passwordEdit.getText().toString().trim().equals(currentPassword)){
                    if(nowAccount.equals("")){
                        new StyledAlertDialogBuilder(SettingConnection.this)
                            .setMessage(R.string.settingConnection_enterAccount)
                            .setNegativeButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int which) {}
                        }).show();
                        which=1;
                        connModeButton.setText(connModeNames[which]);
                        resetConnectionFields();
                        accountPending = true;
                    }
                    else if(isPasswordLengthInvalid(passwordEdit.getText().toString().trim())){
                        new StyledAlertDialogBuilder(SettingConnection.this
                                ).setMessage(R.string.settingConnection_enter4to10password
                                ).setNegativeButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int which) {}
                        }).show();
                        which=1;
                        connModeButton.setText(connModeNames[which]);
                        resetConnectionFields();
                        accountPending = true;
                    }
                    else if(!CredentialStore.isValidEmail(nowAccount)
                            && !nowAccount.equals(CredentialStore.getNormalizedDeviceId())){
                        new StyledAlertDialogBuilder(SettingConnection.this)
                            .setMessage(R.string.must_email)
                            .setNegativeButton(R.string.ok_btn,null).show();
                        which=1;
                        connModeButton.setText(connModeNames[which]);
                        resetConnectionFields();
                        accountPending = true;
                    } else {
                        // New account: the cached deadline is cleared, the account and password
                        // are saved, the session is dropped, and a fresh login starts. The
                        // "password" preferences then get the SHA-256 of the password as Base64
                        // with no line breaks, which resetConnectionFields later checks.
                        if(!nowAccount.equals(savedAccount)){
                            accountChanged= true;
                            Client.setDeadlineText("");

                            CredentialStore.writeTextToFile(Quadetec.appContext(), "Account.dat", nowAccount);
                            savedAccount = nowAccount;
                            CredentialStore.savePassword(passwordEdit.getText().toString().trim());
                            currentPassword = passwordEdit.getText().toString().trim();

                            Client.onLoginFailure();
                            Client.getAuthManager().logout();
                            Client.login(true);
                            registerLoginListener();
                            SharedPreferences.Editor editor = getSharedPreferences("password", Context.MODE_PRIVATE).edit();
                            editor.putString("password", Base64.encodeToString(
                                    CryptoUtil.sha256(passwordEdit.getText().toString().trim()), Base64.NO_WRAP));
                            editor.commit();
                            registerLoginListener();
                        } else {
                            // Same account with a new password: the password is saved, and
                            // pendingDataReset is cleared so the login callback does not wipe
                            // portfolio data. On API v2, the auth manager logs out and in again
                            // before the client login.
                            if (!passwordEdit.getText().toString().trim().equals(currentPassword)) {
                                pendingDataReset = false;

                                CredentialStore.savePassword(passwordEdit.getText().toString().trim());
                                currentPassword = passwordEdit.getText().toString().trim();

                                if (Quadetec.isApiV2()) {
                                    accountChanged = true;
                                    Client.getAuthManager().logout();
                                    Client.getAuthManager().login();
                                }
                                Client.setTrialExpired(true);
                                Client.login(true);
                            }
                        }
                    }
                } else {
                    // Unchanged credentials reconnect with the same steps as a password change,
                    // without saving anything.
                    if(passwordEdit.getText().toString().trim().equals(currentPassword)
                            && nowAccount.equals(savedAccount)) {
                        if (Quadetec.isApiV2()) {
                            accountChanged = true;
                            Client.getAuthManager().logout();
                            Client.getAuthManager().login();
                        }

                        Client.setTrialExpired(true);
                        Client.login(true);
                    }
                }
                // Shows the state at this moment; the login listeners update it again once the
                // login finishes.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(Client.isLoggedIn()) {
                            statusText.setText(R.string.logon);
                        }else{
                            statusText.setText(R.string.settingConnection_server_notLogin);
                        }
                    }
                });
                Quadetec.setLoginListener(new Quadetec.LoginListener() {
                    @Override
                    public void onRunloginSuccess() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                statusText.setText(R.string.logon);
                            }
                        });
                    }
                });
                accountEdit.setSelection(0);
            }
            // Any mode other than 0 ends the session and unlocks the fields. After a failed check
            // `which` is already 1, so this runs again.
            if(which==1||which==2){
                resetConnectionFields();
            }
            // Set only by a failed account or password check, so a rejected password is not left
            // in the field.
            if(accountPending){
                passwordEdit.setText("");
            }
            // Stores the final mode, not the one picked: picking 0 with an empty account stores 1.
            PreferenceStore.getInstance(context).setConnectionMode(which);
        }
    };

    /**
     * Shows the picked APN name and applies it at once. Choice 0 puts back the saved custom URL,
     * unlocks the field and sets it as the endpoint. Choice 1 shows a fixed label and either
     * pauses the client (fixed APN mode) or uses the default endpoint. Choice 2 uses the default
     * endpoint with the account unlocked. The pick is then stored as a numeric string under "apn".
     */
    private DialogInterface.OnClickListener apnListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            apnButton.setText(fixedApnMode ? apnNamesFet[which] : apnNamesApp[which]);
            switch (which) {
            case 0:
                // Shows the saved URL, not anything typed since, because that text has not been
                // saved through saveServerUrl on this path.
                serverEdit.setText(serverUrl);
                serverEdit.setEnabled(true);
                Client.setPaused(false);
                Client.setEndpoint(serverUrl);   
                
                setAccountEnabled(true);
                apnLocked = true;
                break;
            case 1:
                if (fixedApnMode) {
                    // Saves a URL typed under choice 0 before the field is overwritten with the
                    // label.
                    saveServerUrl();
                    serverEdit.setText(chtServerName);
                    serverEdit.setEnabled(false);
                    setAccountEnabled(false);
                    Client.setPaused(true);
                    apnLocked = false;
                } else {
                    saveServerUrl();
                    serverEdit.setText("AcmeCo");
                    serverEdit.setEnabled(false);
                    Client.setPaused(false);
                    Client.useDefaultEndpoint();
                    apnLocked = false;
                }
                break;
            case 2:
                saveServerUrl();
                serverEdit.setText("AcmeCo");
                serverEdit.setEnabled(false);
                
                setAccountEnabled(true);
                Client.setPaused(false);
                Client.useDefaultEndpoint();  
                apnLocked = true;
                break;
            }
			
			// Uses the same key and string form that onCreate, resetConnectionFields and
			// applyApnSettings read back with Integer.valueOf.
			SharedPreferences pref = getSharedPreferences("Preference_apn", Context.MODE_PRIVATE);
			String temp = String.valueOf(which);
			pref.edit().putString("apn", temp).commit();
        }
    };

    /**
     * Registers the secondary login listener and then the logout listener. On a successful login
     * the status, account display and stored mode 0 are updated on the UI thread, and a pending
     * data reset runs once.
     */
    public void registerLoginListener() {
        Quadetec.setSecondLoginListener(new Quadetec.LoginListener() {
            @Override
            public void onRunloginSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        statusText.setText(R.string.logon);
                        // Set before getActionType rewrites the account field and cleared right
                        // after, so the account watcher does not empty the password during this
                        // update.
                        suppressAccountReset = true;
                        getActionType(CredentialStore.getAccountId());
                        connModeButton.setText(connModeNames[0]);
                        PreferenceStore.getInstance(context).setConnectionMode(0);
                        suppressAccountReset = false;
                        if(pendingDataReset){
                            clearPortfolioData();
                            pendingDataReset =false;
                        }
                    }
                });
            }
        });
        registerLogoutListener();
    }

    /**
     * On logout, shows the not-logged-in status on the UI thread.
     */
    public void registerLogoutListener() {
        Quadetec.setLogoutListener(new Quadetec.LogoutListener() {
            @Override
            public void onRunlogoutSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        statusText.setText(R.string.settingConnection_server_notLogin);
                    }
                });
            }
        });
    }

    // Returns true when the password length is outside 4..10 characters.
    private boolean isPasswordLengthInvalid(String password) {
        boolean passwordErrorAdd = false;
        // For example, "abc" (length 3) and an 11-character password are invalid, while lengths 4
        // and 10 are accepted.
        if(password.length()<4||password.length()>10){
            passwordErrorAdd = true;
        }
        return passwordErrorAdd;
    }
    /**
     * Replaces the user's portfolio data with defaults. Each symbol is removed from the selected
     * portfolio and queued in WiselyNotifySetting's action list, the in-memory lists and caches
     * and the portfolio tables are emptied, default portfolios and items are rebuilt, and the
     * notification and trade tables are cleared. Only SQLException is caught; it is logged and the
     * rest of the steps are skipped.
     */
    private void clearPortfolioData()  {
        try{
            // Loops over a copy, so changes removeItem makes to the portfolio do not affect the
            // iteration.
            final List<String> oldIds = new ArrayList<String>(
                    PortfolioManager.buildCurrentPortfolio(true).symbols);
            for(String id:oldIds){
                Log.e("dev","id"+id);
                PortfolioManager.getSelectedPortfolio().removeItem(id, false);
                WiselyNotifySetting.addToActionList(id);
            }
            PortfolioManager.portfolios.clear();
            PortfolioManager.cacheBySymbol.clear();
            PortfolioManager.getCurrentPortfolio().symbols.clear();
            PortfolioManager.getCurrentPortfolio().items.clear();
            PortfolioDatabase database = new PortfolioDatabase(
                    Quadetec.appContext(), "portfolio");
            database.delete("portfolios", (String) null);
            database.delete("PortfolioItems", (String) null);
            database.close();
            
            final String[] defaultPortfolioNames = Quadetec.appContext().getResources()
                    .getStringArray(R.array.default_portfolio_names);
            // Ids start at 1 and stop after getSmallSpacing() entries: with a limit of 3 and five
            // default names, portfolios 1, 2 and 3 are created and the other names are skipped.
            int counter = 1;
            final int maxPortfolioCount = Quadetec.getSmallSpacing();
            for (final String name : defaultPortfolioNames) {
                if (counter > maxPortfolioCount) {
                    break;
                }
                PortfolioManager.portfolios.add(new PortfolioManager(Integer.valueOf(counter++), name));
            }
            PortfolioManager.addDefaultItems();
            WatchListNotifyStore notifyStore  = new WatchListNotifyStore(Quadetec.appContext(),
                    "db_NotifyAndAlertCondition");
            PositionManager longSums = new PositionManager(Quadetec.appContext(), 
                "stockmanage_sum", 0);
            TradeRepository longTrades = new TradeRepository(Quadetec.appContext(),
                "stockmanage_details", 0);
            PositionManager shortSums = new PositionManager(Quadetec.appContext(),
                "stockmanage_sum", 1);
            TradeRepository shortTrades = new TradeRepository(Quadetec.appContext(), 
                "stockmanage_details", 1);
            notifyStore.deleteRows("WatchListNotifyCondition_long", null);
            notifyStore.deleteRows("WatchListNotifyCondition_short", null);
            notifyStore.deleteRows("WatchListNotifyCondition", null);
            longSums.deleteWhere("stockmanageSUM_long",null);
            longTrades.deleteWhere("stockmanageDetails_long",(String) null);
            shortSums.deleteWhere("stockmanageSUM_short",null);
            shortTrades.deleteWhere("stockmanageDetails_short",(String) null);
            notifyStore.closeDatabase();
            longSums.close();
            longTrades.close();
            shortSums.close();
            shortTrades.close();
            Log.e("dev","newid");
        } catch (SQLException e) {
            Log.e("dev","e"+e.getMessage());
            e.getStackTrace();
        }
    }

    /**
     * Ends the session (with an auth-manager logout on API v2), empties and hides the
     * password-change fields, and unlocks the account, password and APN inputs. The server field
     * becomes editable only for APN choice "0". Finally the status text is refreshed.
     */
    private void resetConnectionFields() {
        Client.onLoginFailure();
        if (Quadetec.isApiV2()) {
            Client.getAuthManager().logout();
        }
        
        recheckPwdEdit.setText("");
        newPwdEdit.setText("");
        oldPwdEdit.setText("");
        recheckPwdEdit.setVisibility(View.INVISIBLE);
        newPwdEdit.setVisibility(View.INVISIBLE);
        oldPwdEdit.setVisibility(View.INVISIBLE);
        oldPwdLabel.setVisibility(View.INVISIBLE);
        newPwdLabel.setVisibility(View.INVISIBLE);
        recheckPwdLabel.setVisibility(View.INVISIBLE);
        passwordEdit.setEnabled(true);
        setAccountEnabled(true);

        SharedPreferences pref = getSharedPreferences("Preference_apn", Context.MODE_PRIVATE);
        String apn = pref.getString("apn","1");
        if(fixedApnMode){
            if(apn.equals("0")){
                serverEdit.setEnabled(true);
            }else if(apn.equals("1")){
                serverEdit.setEnabled(false);
            }else{
                serverEdit.setEnabled(false);
            }
        }else{
            if(apn.equals("0")){
                serverEdit.setEnabled(true);
            }else{
                serverEdit.setEnabled(false);
            }
        }
        apnButton.setEnabled(true);
        
        // A password field that differs from currentPassword is restored to it when a password
        // hash is stored in the "password" preferences, and emptied when none is stored.
        if (!passwordEdit.getText().toString().trim().equals(currentPassword)) {
            SharedPreferences sp = getSharedPreferences("password", Context.MODE_PRIVATE);
            String password = sp.getString("password", "");
            if (password.equals("")) {
                passwordEdit.setText("");
            } else {
                passwordEdit.setText(currentPassword);
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Client.isLoggedIn()) {
                    statusText.setText(R.string.logon);
                } else {
                    statusText.setText(R.string.settingConnection_server_notLogin);
                }
            }
        });
    }

    /**
     * Back in password mode on isQuadetecProduct() returns to the account views and consumes the
     * key. Otherwise an empty server field blocks leaving with a dialog; a filled one is saved and
     * the activity finishes, and the key then goes on to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (passwordMode && Quadetec.isQuadetecProduct()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAccountViews();
                        passwordMode = false;
                    }
                });
                return true;
            } else {
                if(serverEdit.getText().toString().trim().equals("")){
                    new StyledAlertDialogBuilder(SettingConnection.this
                            ).setMessage(R.string.settingConnection_server_null
                            ).setNegativeButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {}
                    }).show();
                    return true;
                }else{
                    saveServerUrl();
                    finish();
                }
            }
        }
		return super.onKeyDown(keyCode, event);
	}

    // Non-email accounts are kept aside and shown as a fixed placeholder label.
    private void getActionType(String account) {
        // An empty account is shown empty, and an email is shown as typed. cachedServerAccount is
        // replaced only for non-email accounts.
        if (account.length()<=0 || CredentialStore.isValidEmail(account)) {
            accountEdit.setText(account);
        } else {
            cachedServerAccount = account;
            accountEdit.setText("Acmeco");
        }
    }

    /**
     * For the placeholder label, returns the cached real account, falling back to the normalized
     * device id the first time if none is cached. Otherwise returns the trimmed text the user
     * typed.
     */
    private String currentAccount() {
        String enterAccount = accountEdit.getText().toString().trim();

        if (enterAccount.equals("Acmeco")) {
            if (cachedServerAccount == null) {
                cachedServerAccount = CredentialStore.getNormalizedDeviceId();
            }

            return cachedServerAccount;
        } else {
            return enterAccount;
        }
    }

    /**
     * True only while registerLoginListener's callback rewrites the account field, so that change
     * does not empty the password.
     */
    boolean suppressAccountReset = false;

    /**
     * Disabling the field also removes its key listener so no typing reaches it; enabling puts
     * back the listener saved in onCreate.
     */
    private void setAccountEnabled(boolean enabled) {
        accountEdit.setEnabled(enabled);
        accountEdit.setKeyListener(enabled ? accountKeyListener : null);
    }
}
