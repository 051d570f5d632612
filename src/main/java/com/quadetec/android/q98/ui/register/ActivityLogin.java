/*
 * Runs the login screen: it prefills the account from intent extras or a deep-link query, then on
 * a button press or Enter checks the input and connectivity, saves the credentials and starts the
 * client login. startLogin registers a success listener, which clears the login-required flag and
 * restarts the session, and a failure listener, which shows or queues the error and decides
 * whether the saved account is kept. A wait dialog covers the request, and a 60-second timer
 * closes it with a failure toast if neither listener has. onPause unregisters both listeners, so
 * results that arrive while paused are not handled here.
 */
package com.quadetec.android.q98.ui.register;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.util.BitmapLoader;
import com.quadetec.android.quadetec.data.util.CredentialStore;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.SessionRestarter;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.ResponsiveProgressDialog;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.quadetec.ui.util.TitleBar;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.AppResources;
import com.quadetec.android.q98.ui.webview.WebViewActivity;

public class ActivityLogin extends ActivityRegister implements View.OnClickListener {
    /**
     * Both URLs are built once, when the class loads, from the app id the client returns at that
     * moment.
     */
    private static final String TW_SIGNUP_URL = "https://www.appvendor-tw.example/twleads/signup.php?app_id=" + Client.getAppId();
    private static final String GLOBAL_SIGNUP_URL = "https://www.appvendor.example/goodleads/signup.php?app_id=" + Client.getAppId();

    private EditText passwordInput;
    private EditText accountInput;
    Activity activity ;
    FontFitTextView bottomBarText;
    Bitmap channelIcon;
    private TitleBar titleBar;
    TextView titleView;
    EditText loginAccountInput;

    private ResponsiveProgressDialog waitDialog = null;
    TextView searchPasswordView;
    FontFitTextView warningView;
    String draftAccount = "";
    String draftPassword = "";
    String draftText = "";
    boolean fromDeepLink = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Quadetec.isTradingSystemMode()){
            // The layout depends on the mode, so the views looked up below must exist under the
            // same ids in both layouts.
            setContentView(AppResources.LayoutRes.q98_activity_login_new);
        }else{
            setContentView(AppResources.LayoutRes.q98_activity_login);
        }


        if(getActionBar()!=null) getActionBar().hide();
        activity = this;
        searchPasswordView = (TextView) findViewById(AppResources.IdRes.searchPassword);
        warningView = (FontFitTextView) findViewById(AppResources.IdRes.warning);

        if(Quadetec.isQ98SProduct() || Quadetec.isQuadetecFsProduct()) {
            findViewById(AppResources.IdRes.warning).setVisibility(View.GONE);
        }
        if(!Quadetec.isTaiwanMarket()) {
            // This looks up the same id as accountInput below, so outside the Taiwan market the
            // account field takes email-style text input.
            loginAccountInput = (EditText) findViewById(AppResources.IdRes.account);
            loginAccountInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        }
        if(Quadetec.isUsMarket()) {
            warningView.setMinTextSize(5f);
        }

            if (!Quadetec.isTradingSystemMode()) {
                // Wrapping the label in u tags underlines it.
                searchPasswordView.setText(Html.fromHtml("<u>" + getResources().getString(AppResources.StringRes.forgotPassword) + "</u>"));
            }

        searchPasswordView.setOnClickListener(changePasswordListener);
        bottomBarText = ((FontFitTextView) findViewById(AppResources.IdRes.buttomBar_text));
        if(!Quadetec.isTrendProduct()) {
            titleView = (TextView) findViewById(AppResources.IdRes.title);
            titleView.setText(Quadetec.getAppName(this));
        }

        titleBar = (TitleBar)findViewById(AppResources.IdRes.buttomBar);
            if (titleBar != null) {
                ImageView icon = (ImageView) titleBar.findViewWithTag(TitleBar.fbBarTag);
                if(icon!=null)
                icon.setVisibility(View.GONE);
            }
        passwordInput = (EditText)findViewById(AppResources.IdRes.password);
        accountInput = (EditText)findViewById(AppResources.IdRes.account);
        if (Quadetec.isEarlyLearnerProduct() || Quadetec.isTrendProduct()) {
            passwordInput.setHintTextColor(getResources().getColor(AppResources.ColorRes.hint));
            accountInput.setHintTextColor(getResources().getColor(AppResources.ColorRes.hint));
        }
        // The click listener is this activity's onClick, which clears the password each time the
        // field is tapped.
        passwordInput.setOnClickListener(this);
        bottomBarText.setText(Quadetec.isTaiwanMarket() ? getResources().getString(AppResources.StringRes.connection_service_phone) : getResources().getString(AppResources.StringRes.connection_service_email));

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            accountInput.setText(bundle.getString("account", ""));
        }

        // This runs after the extras are read, so a deep-link account replaces one passed in the
        // bundle; a link without that parameter empties the field.
        if(getIntent().getData()!=null) {
            fromDeepLink = true;
            String account = getQueryParam(getIntent().getDataString(), "account");
            accountInput.setText(account);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Leaves the screen for the main activity as soon as the stored preference says login is
        // no longer required.
        redirectIfNotLoggedIn();
        // The icon is loaded only while none is held; onStop recycles it and clears the field, so
        // the next resume loads it again.
        if(Quadetec.isTrendProduct() && channelIcon==null) {
            ImageView imageView = (ImageView) findViewById(android.R.id.icon);
            channelIcon = BitmapLoader.loadBitmap(this, AppResources.DrawableRes.channel_trader);
            imageView.setImageBitmap(channelIcon);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(channelIcon!=null) {
            channelIcon.recycle();
            channelIcon = null;
        }
    }

    private void redirectIfNotLoggedIn() {
        if (!PreferenceStore.getInstance(activity).isLoginRequired()){
            Intent intent = new Intent(activity, Quadetec.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            activity.finish();
        }
    }

    public String getQueryParam(String url, String name) {
        Uri uri = Uri.parse(url);

        // For example, a query of account=abc gives "abc"; a missing parameter gives an empty
        // string instead of null.
        return (uri.getQueryParameter(name) != null)?uri.getQueryParameter(name):"";
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears both listeners so that a login result arriving while paused does not touch this
        // screen.
        Quadetec.setLoginListener(null);
        Client.setLoginFailedListener(null, 1);
        dismissWaitDialog();
    }

    public void startLogin(View v) {
        if(!validateInputs()){
            return;
        }
        // The Q98S and Fs products skip the network check and go on to log in even when offline.
        if (!Quadetec.isQ98SProduct() && !Quadetec.isQuadetecFsProduct() && !checkNetwork()) {
            return;
        }
        Quadetec.setLoginListener(new Quadetec.LoginListener() {
            @Override
            public void onRunloginSuccess() {
                dismissWaitDialog();
                PreferenceStore prefStore = PreferenceStore.getInstance(ActivityLogin.this);
                // Clearing the flag makes redirectIfNotLoggedIn send the user to the main screen
                // on the next resume.
                prefStore.setLoginRequired(false);
                SessionRestarter restarter = new SessionRestarter();
                restarter.startWith(ActivityLogin.this, true);

                // Only a login opened from a deep link closes itself
                if (fromDeepLink) {
                    activity.finish();
                }
            }



        });

        Client.setLoginFailedListener(new Client.LoginFailedListener() {

            @Override
            public void onLoginFailed(final String text,final int code,final int channel) {
                dismissWaitDialog();
                // Dialog and preference work is posted to the UI thread because this callback may
                // come from another thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if(waitDialog!=null) {
                            if (waitDialog.isShowing()) {
                                waitDialog.dismiss();
                            }
                        }
                        if(!Quadetec.isApiV2()) {
                            // On the older API, code 4 also marks login as required again; the
                            // error is shown either way.
                            if (code == 4) {
                                showLoginError(text, code);
                                PreferenceStore.getInstance(ActivityLogin.this).setLoginRequired(true);
                            } else {
                                showLoginError(text, code);
                            }
                        }else{
                            // On API v2 the auth manager is reset on every failure, and login is
                            // always marked required; code 402 or an empty message skips the
                            // dialog.
                            Client.getAuthManager().reset();

                            if(code == 402 || text.equals("")){
                                PreferenceStore.getInstance(ActivityLogin.this).setLoginRequired(true);
                            }else{
                                showLoginError(text, code);
                                PreferenceStore.getInstance(ActivityLogin.this).setLoginRequired(true);
                            }
                        }
                        // Every code except 402 and 4 clears the saved account; for example, code
                        // 401 shows the error, marks login required and empties the account.
                        if(code != 402 && code != 4) {
                            PreferenceStore prefStore = PreferenceStore.getInstance(ActivityLogin.this);
                            prefStore.setAccount("");
                        }
                    }
                });
            }
        },0);

        // The account is stored lowercased in both places, so "User@Mail" is saved as "user@mail";
        // the password is kept exactly as typed.
        PreferenceStore.getInstance(this).setAccount(accountInput.getText().toString().toLowerCase());
        CredentialStore.saveAccount(accountInput.getText().toString().toLowerCase());
        CredentialStore.savePassword(passwordInput.getText().toString());
        Client.login(true);
        // The dialog is created after the login call starts, and the timer receives this instance,
        // so it only ever closes this attempt's dialog.
        waitDialog = ResponsiveProgressDialog.createAndShow(this, "", getString(AppResources.StringRes.login_wait));
        scheduleLoginTimeout(60*1000,waitDialog);
    }


    public void searchPassword(View v) {
        openUrl(WebViewActivity.getResetPasswordUrl());
    }

    /**
     * Opens the reset-password page inside the in-app web view, with flags that let the page
     * handle Back and mark it as a password change.
     */
    private View.OnClickListener changePasswordListener = new View.OnClickListener() {
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            String url = WebViewActivity.getResetPasswordUrl();
            bundle.putString("url", url);
            bundle.putBoolean("handleBack", true);
            Intent intent = new Intent();
            bundle.putBoolean("change_password_flag", true);
            intent.setClass(activity, WebViewActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    private boolean checkNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // With no connectivity service it returns false without a toast; the toast appears only
        // when there is no connected, available network.
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        if(info!=null && info.isConnected() && info.isAvailable()) return true;
        ToastHelper.showToast(this, getString(AppResources.StringRes.network_unavailable));
        return false;
    }

    private void showLoginError(final String loginError, final int code) {
        if (Quadetec.isQ98FProduct()) {
            // The Q98F product always gets a non-cancelable dialog; its retry button only closes
            // it, and exit brings the existing main activity to the front.
            new StyledAlertDialogBuilder(this)
                    .setMessage(loginError)
                    .setPositiveButton(getString(AppResources.StringRes.input_again), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {}
                    }).setNeutralButton(getString(AppResources.StringRes.exit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(ActivityLogin.this, Quadetec.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }).setCancelable(false).show();
        } else if (code == 4) {
            Quadetec.addToActionList(loginError);
        }else{
            new StyledAlertDialogBuilder(this)
                    .setMessage(loginError)
                    .setPositiveButton(getString(AppResources.StringRes.input_again), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {}
                    }).setNegativeButton(getString(AppResources.StringRes.exit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // On the S and Fs products, exit marks login as required and closes this
                    // screen; on the others it returns to the main activity.
                    if (Quadetec.isQ98SProduct() || Quadetec.isQuadetecFsProduct()) {
                        PreferenceStore.getInstance(ActivityLogin.this).setLoginRequired(true);
                        activity.finish();
                    } else {
                        Intent intent = new Intent(ActivityLogin.this, Quadetec.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                }
            }).setCancelable(false).show();
        }
    }



    private boolean validateInputs() {
        // Only truly empty fields are rejected; text made of spaces counts as filled in.
        if("".equals(passwordInput.getText().toString())||
                "".equals(accountInput.getText().toString())){
            ToastHelper.showToast(this, getString(AppResources.StringRes.please_key_in));
            return false;
        }

        return true;
    }

    private void dismissWaitDialog() {
        // waitDialog is null until the first login attempt, and after that it holds the dialog of
        // the latest attempt.
        if (waitDialog == null) {
            return;
        }
        waitDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
       ((EditText)v).setText("");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to the register activity on the trend product and closes this screen
        // everywhere else; returning false reports the key as unhandled.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            if(Quadetec.isTrendProduct()){
                Intent intent = new Intent(this, ActivityRegister.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }else {
                finish();
            }
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        if (e.getAction() == KeyEvent.ACTION_UP && e.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            Log.i("debug_alex", "key_enter");
            // Enter starts a login when the password has text or focus, for example while typing
            // it, and the event is consumed; otherwise it goes on to normal dispatch.
            if (passwordInput.getText().toString().length() > 0 || passwordInput.hasFocus()) {
                startLogin(null);
                return true;
            }
        }

        return super.dispatchKeyEvent(e);
    }

    private void scheduleLoginTimeout(long time, final ResponsiveProgressDialog dialog) {
        // The handler posts to the thread that called this method; the check below skips the toast
        // once the activity is finishing.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if(activity.isFinishing()) {
                    return;
                }
                // A dialog still showing means neither listener answered within the time allowed,
                // so the attempt is reported as failed.
                if(dialog.isShowing()){
                    dialog.dismiss();
                    ToastHelper.showToast(activity ,getResources().getString(AppResources.StringRes.login_failure_error));
                }

            }
        }, time);
    }

    @Override
    public void selectRegister(View v) {
        openUrl(getRegisterUrl());
    }

    public static String getRegisterUrl(){
        // The A, S and warrant products get the signup URL with the app id; other products get a
        // form chosen by market.
        String url = TW_SIGNUP_URL;

        if(Quadetec.isQ98AProduct() || Quadetec.isQ98SProduct() || Quadetec.isWarrantProduct()) {
            url = TW_SIGNUP_URL;
        } else if (Quadetec.isTaiwanMarket()) {
            url = "https://www.appvendor-tw.example/fs_register/signup";
        } else {
            url = "https://register.appvendor.example/fs_register/signup.php";
        }
        return url;
    }

}
