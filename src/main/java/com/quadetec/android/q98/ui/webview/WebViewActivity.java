/*
 * Hosts a WebView that opens the URL passed in the launching Intent and, for registration and
 * payment pages, runs in-app billing alongside it. onCreate chooses how to open the page: a plain
 * load, a load with added query parameters, or a POST of a JSON body that is encrypted with a
 * public-key asset and Base64-encoded. In billing mode, onResume starts the billing service; its
 * setup callback fetches product ids from a server and queries the store inventory. The inventory
 * result builds a products JSON that is pushed into the page through a JavaScript call. Purchase
 * and inventory callbacks run on worker threads that post receipts to a server for verification,
 * then either consume the purchase or load a finish page.
 */
package com.quadetec.android.q98.ui.webview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.error.BillingResult;
import com.quadetec.android.quadetec.data.error.BillingService;
import com.quadetec.android.quadetec.data.error.Inventory;
import com.quadetec.android.quadetec.data.error.Purchase;
import com.quadetec.android.quadetec.data.error.SkuDetails;
import com.quadetec.android.quadetec.data.http.HttpRequest;
import com.quadetec.android.quadetec.data.http.HttpsSetup;
import com.quadetec.android.quadetec.data.util.CredentialStore;
import com.quadetec.android.quadetec.data.util.CryptoUtil;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.util.ResponsiveProgressDialog;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.R;
import com.quadetec.android.q98.core.tracking.EventTracker;
import com.quadetec.android.q98.core.tracking.StatTracker;
import com.quadetec.android.q98.ui.register.ActivityRegister;
import com.quadetec.android.q98.ui.register.RegisterBaseActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends RegisterBaseActivity {
	
	private WebView webView;
	private ResponsiveProgressDialog loadingDialog;
	private WebClient webClient;
	private BackHandler backHandler;
	/**
	 * Set from the "handleBack" Intent extra; onKeyDown intercepts the back key only when this is
	 * true.
	 */
	private boolean handleBack = false;
	public Activity activity;
	/**
	 * Created by showLoading; cancelled after a verification response arrives or when its own
	 * 60-second task fires.
	 */
	Timer timeoutTimer;
	/**
	 * Static, so one value is shared by every instance; when it is false, the back key finishes
	 * the activity and resets the value to true.
	 */
	public static boolean backEnabled = true;
	private BillingService billingClient;
	private Inventory inventory;
	/**
	 * Becomes true only in the successful billing-setup callback and is reset in onDestroy;
	 * purchaseProduct, loadProductIds, setProductIds and buildProductsJson all return early while
	 * it is false.
	 */
	private boolean billingReady = false;
	/**
	 * Lowercased product ids from the last server fetch or setProductIds call; read on the worker
	 * threads of the inventory listener and by buildProductsJson.
	 */
	private ArrayList<String> pendingProductIds = new ArrayList<String>();
	/**
	 * Owned product ids found by the last inventory query, used as the replaced-SKU list for
	 * subscriptions; null until the first query completes.
	 */
	private List<String> productIds;
	/**
	 * An empty object means there is nothing to show, so updateProductsView then only dismisses
	 * the progress indicator.
	 */
	private JSONObject productsJson = new JSONObject();
	/**
	 * The "url" extra; it is compared with the register, payment, reset and service URLs to choose
	 * behaviour in onCreate, onResume, onCreateOptionsMenu and isMarqueeEnabled.
	 */
	private String url;
	public StatTracker statTracker;
	public EventTracker eventTracker;
	/**
	 * Handed to both trackers; any message whose data carries a "url" string makes the WebView
	 * load that URL.
	 */
	private Handler messageHandler = new UrlHandler(this);
	
	/**
	 * Holds the activity through a WeakReference so that queued messages do not keep a destroyed
	 * activity alive; a message that arrives after collection is dropped.
	 */
	private static class UrlHandler extends Handler {
		private final WeakReference<WebViewActivity> activityRef;

		UrlHandler(WebViewActivity activity) {
			this.activityRef = new WeakReference<WebViewActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			WebViewActivity activity = activityRef.get();
			if (activity != null) {
				String url = msg.getData().getString("url");
				// Runs on the thread whose Looper the handler was bound to when the activity's
				// fields were initialised.
				activity.webView.loadUrl(url);
			}
		}
	}
	
	/**
	 * Static and overwritten by each onCreate from Intent extras; onKeyDown reads both flags to
	 * pick between an immediate finish and the payment or register confirmation text.
	 */
	public static boolean changePasswordFlag = false;
	public static boolean paymentFlag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;
		statTracker = new StatTracker(this, messageHandler);
		eventTracker = new EventTracker(this, messageHandler);
		Bundle b = getIntent().getExtras();
		// The launching Intent must carry extras with a "url" string, because later code calls
		// url.equals on it without a null check.
		url = b.getString("url");
		
		setContentView(R.layout.q98_activity_webview);

		loadingDialog = new ResponsiveProgressDialog(activity);
		backHandler = new BackHandler(this);

		webView = (WebView)findViewById(R.id.webview);
		webClient = new WebClient(backHandler, this);
		webView.setWebViewClient(webClient);
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setSupportZoom(true);
		ws.setBuiltInZoomControls(true);
		// Built-in zoom stays enabled; in trend-menu mode only the on-screen zoom buttons are
		// hidden, which leaves pinch zoom.
		if (Quadetec.shouldShowTrendMenu())
			ws.setDisplayZoomControls(false);

		webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
		// Page alert() and confirm() calls are shown as native styled dialogs; returning true
		// tells the WebView that the JsResult will be settled here by confirm or cancel.
		webView.setWebChromeClient(new WebChromeClient() {
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				new StyledAlertDialogBuilder(WebViewActivity.this)
						.setMessage(message)
						.setNegativeButton(getString(R.string.ok_btn),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									result.confirm();
								}
							})
						.setOnKeyListener(new DialogInterface.OnKeyListener() {
							// Back cancels the page's alert, but returning false lets the dialog
							// still process the key and close.
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
									result.cancel();
								}
								return false;
							}
						})
						.create()
						.show();
				
				return true;
			};
			
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				new StyledAlertDialogBuilder(WebViewActivity.this)
						.setMessage(message)
						.setPositiveButton(getString(R.string.ok_btn),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									result.confirm();
								}
							})
						.setNegativeButton(getString(R.string.cancal_btn),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									result.cancel();
								}
							})
						.setOnKeyListener(new DialogInterface.OnKeyListener() {
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
									result.cancel();
								}
								return false;
							}
						})
						.create()
						.show();
				
				return true;
			};
		});
		
		url = b.getString("url");
		// The registration page runs without an action bar.
		if (url.equals(ActivityRegister.getRegisterUrl()) && getActionBar() != null)
			getActionBar().hide();

		if (url.equals(ActivityRegister.getRegisterUrl())) {
			if (Quadetec.shouldShowTrendMenu()) {
				// Trend-menu sign-up is a GET request carrying app_id, platform and uid as query
				// parameters.
				String signUpUrl = url + "?app_id=" + Client.getPlatformId() + "&platform=" + SystemUtils.getInstallerName() + "&uid=" + CredentialStore.getNormalizedDeviceId();
				webView.loadUrl(signUpUrl);
			} 
			else {
				// The body holds mac_id, app_id, the lowercased lang and platform_id; it is
				// encrypted with the public key read from the asset named by
				// CryptoUtil.verifyFileName, Base64-encoded without line breaks, and POSTed as raw
				// bytes.
				String json = "{\"mac_id\":\"" + SystemUtils.getDeviceId().trim() + "\"," +
								"\"app_id\":\"" + Client.getAppId() +	"\"," +
								"\"lang\":\"" + Client.getMarketPrefix().toLowerCase() + "\"," +
								"\"platform_id\":\"" + SystemUtils.getInstallerName() + "\"}";
				
				if (url != null) {
					try {
						webView.postUrl(url, Base64.encodeToString(CryptoUtil.encryptWithPublicKey(json, Quadetec.getAppContext().getAssets().open(CryptoUtil.verifyFileName)), Base64.NO_WRAP).getBytes());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else if(url.equals("https://reg.provider.example/ForgetPW/Index")) {
			// The forgotten-password page only needs the platform id appended.
			String resetUrl = url + "?app_id=" + Client.getPlatformId();
			webView.loadUrl(resetUrl);
		} else if (url.equals("https://www-tw.provider.example/fs_register/request")
				|| url.equals("https://register.provider.example/fs_register/request.php"))
		{
			// Same encrypted POST as registration, but lang keeps its original case and no
			// platform_id is sent.
			String json = "{\"mac_id\":\"" + SystemUtils.getDeviceId().trim() + "\"," +
							"\"app_id\":\"" + Client.getAppId() +	"\"," +
							"\"lang\":\"" + Client.getMarketPrefix() + "\"}";
			if (url != null) {
				try {
						webView.postUrl(url, Base64.encodeToString(CryptoUtil.encryptWithPublicKey(json, Quadetec.getAppContext().getAssets().open(CryptoUtil.verifyFileName)), Base64.NO_WRAP).getBytes());
				} catch (IOException e) {
						e.printStackTrace();
				}
			}
		} else {
			if (url != null)
				webView.loadUrl(url);
		}
		// These extras are read after loading has started; only onKeyDown consumes them.
		handleBack = b.getBoolean("handleBack", false);
		changePasswordFlag = b.getBoolean("change_password_flag", false);
		paymentFlag = b.getBoolean("payment_flag", false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		boolean iabMode = Quadetec.isIabMode();
		// billingReady turns true only inside the asynchronous setup callback, so a resume that
		// happens before that callback runs starts setup again.
		if ( !billingReady && iabMode ) {
			// getPaymentUrl is rebuilt here from the current account and product flags, so billing
			// starts only if it yields exactly the string the activity was launched with.
			if (url.equals(ActivityRegister.getRegisterUrl()) || url.equals(getPaymentUrl())) {
				initBilling();
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Clears the login listener and stops both trackers while the activity is not in the
		// foreground.
		Quadetec.setLoginListener(null);
		statTracker.stop();
		eventTracker.stop();
	}
	
	@Override
	public void onDestroy() {
		// Page loading and both progress indicators are stopped before super.onDestroy; billing is
		// disposed afterwards, and the reset flag lets a later onResume set it up again.
		if (webView != null)
			webView.stopLoading();
		if (webClient != null)
			webClient.dismissProgress();
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
		super.onDestroy();
		try {
			if (billingClient != null)
				billingClient.dispose();
		} catch (BillingService.BillingException e) {
			e.printStackTrace();
		}
		billingClient = null;
		billingReady = false;
	}

	/**
	 * Starts from the twleads reset page; subscription, Q98A and warrant products switch to the
	 * goodleads page only for a premium service outside the Taiwan market. All other products
	 * choose by trend-menu mode first, then by market.
	 */
	public static String getResetPasswordUrl() {
		String url = "https://www-tw.provider.example/twleads/resetpw.php";	
		if ( Quadetec.isSubscriptionProduct() || Quadetec.isQ98AProduct() || Quadetec.isWarrantProduct() ) {
			if (Quadetec.isPremiumService() && !Quadetec.isTaiwanMarket())
				url = "https://www-tw.provider.example/goodleads/resetpw.php";
		}
		else {
			if(Quadetec.shouldShowTrendMenu()) 
				url = "https://reg.provider.example/ForgetPW/Index";
			else if(Quadetec.isTaiwanMarket())
				url = "https://www-tw.provider.example/fs_register/request";
			else
				url = "https://register.provider.example/fs_register/request.php";
		}
		
		return url;
	}
	
	/**
	 * Account comes from CredentialStore, falling back to stored preferences when it is empty or
	 * not a valid email. Branches that return early give a fully built URL. The others leave a
	 * template in payUrl whose %1$s is the deadline date and %2$s the account, filled in at the
	 * end. The trend-menu URL has no placeholders, so the final format returns it unchanged.
	 */
	public static String getPaymentUrl() {
		String payUrl;
		String exp = "";	
		String account = "";
		
		account = CredentialStore.getAccountId();
		if (account.equals("") || !CredentialStore.isValidEmail(account))
			account = PreferenceStore.getInstance(Quadetec.getAppContext()).getAccount();
			
		if ( Quadetec.isSubscriptionProduct() )
			payUrl = "https://www-tw.provider.example/twleads/imeipay.php?exp=%1$s&account=%2$s";
		else if ( Quadetec.shouldShowTrendMenu() )
			payUrl = "https://reg.provider.example/Payment/Index?app_id=" + Client.getPlatformId() + "&platform=" 
						+ SystemUtils.getInstallerName() + "&acc=" + account;
		else if (Quadetec.isPremiumService() && !Quadetec.isTaiwanMarket()) {
			if (Quadetec.isPatternTraderFamily() && (Quadetec.isChinaMarket() || Quadetec.isUsMarket())) {
				// Market prefix, region code and installer name are concatenated in; only %1$s
				// (account) and %2$s (app id) are placeholders.
				return String.format("https://register.provider.example/fs_register/payment.php?acc_id=%1$s&app_id=%2$s&lang="+
				Client.getMarketPrefix()+
				"&inapp="+
				SystemUtils.getRegionCode()+
				"&platform_id="+
				SystemUtils.getInstallerName(),
						account,
						Client.getAppId());
			}
			else if (Quadetec.isTrendProduct() && (Quadetec.isChinaMarket() || Quadetec.isUsMarket())){
				return String.format("https://register.provider.example/fs_register/payment.php?acc_id=%1$s&app_id=%2$s&lang="+
				Client.getMarketPrefix().toLowerCase()+
				"&platform_id="+
				SystemUtils.getInstallerName(),
						account,
						Client.getAppId());
			}
			else {
				// In this template the placeholder order is reversed: %1$s is the market prefix
				// and %2$s the account.
				return String.format("https://register.provider.example/fs_register/payment_iap_1pg.php?forapp=1&request_iap=1&lang=%1$s&acc_id=%2$s&platform_id=" +
						SystemUtils.getInstallerName(),
				Client.getMarketPrefix(),
				account);
			}
		}
		else if (Quadetec.isWarrantProduct()) {
			payUrl = "https://www-tw.provider.example/twleads/payment.php?exp=%1$s&account=%2$s&app_id=" + Client.getAppId();
		}
		else if (Quadetec.isPremiumService() && Quadetec.isTaiwanMarket() && !Quadetec.isQ98AProduct() && !Quadetec.isQuadetecAppProduct()){
			if ((Quadetec.isPatternTraderFamily() || Quadetec.isTrendProduct()) && Quadetec.isTaiwanMarket()){
				return String.format("https://www-tw.provider.example/fs_register/payment.php?acc_id=%1$s&app_id=%2$s&lang="+
						Client.getMarketPrefix().toString().toLowerCase()+
						"&platform_id="+
						SystemUtils.getInstallerName(),
								account,
								Client.getAppId());
			}
			else{
				return String.format("https://www-tw.provider.example/fs_register/payment_iap_1pg.php?forapp=1&request_iap=1&lang=%1$s&acc_id=%2$s&platform_id=" +
						SystemUtils.getInstallerName(),
				Client.getMarketPrefix().toString().toLowerCase(),
				account);
			}
		}
		else
			payUrl = "https://www-tw.provider.example/twleads/payment.php?exp=%1$s&account=%2$s&platform_id=" + SystemUtils.getInstallerName();
		// Only the template branches reach this point; for example, payUrl
		// "...exp=%1$s&account=%2$s" with deadline D and account A becomes "...exp=D&account=A".
		exp = Client.getDeadlineDate();
		return String.format(payUrl, exp, account);
	}
	
	private void initBilling() {
		PackageInfo vending = null;
		try {
			// Billing is set up only when the com.android.vending package is installed; otherwise
			// billingClient stays null and billingReady stays false.
			vending = getPackageManager().getPackageInfo("com.android.vending", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		if (vending != null) {
			String base64EncodedPublicKey = CredentialStore.getDeviceKey();
			billingClient = new BillingService(this, base64EncodedPublicKey);
			billingClient.enableDebugLogging(false);

			// Setup is asynchronous; on success it marks billing ready and, if no ids are pending,
			// fetches them from the server.
			billingClient.startSetup(new BillingService.QueryListener() {
				public void onResult(BillingResult result) {
					if (!result.isSuccess())
						return;
					
					billingReady = true;
					if (pendingProductIds.size() == 0)
						loadProductIds();
				}
			});
			
		}
	}	
	
	/**
	 * Called while billing is ready; the account is handed to the purchase flow, and
	 * isCurrentAccount later matches purchases by developer payload against the same two account
	 * sources.
	 */
	public void purchaseProduct(String productId) {
		String	account = CredentialStore.getAccountId();
		if (account.equals("") || !CredentialStore.isValidEmail(account))
			account = PreferenceStore.getInstance(Quadetec.getAppContext()).getAccount();
		
		if (!billingReady) {
			showToast(getResources().getString(R.string.noGoogleAccount));
			return;
		}
		else{
		
			try {
				// Lowercased so the id matches the lowercased entries in pendingProductIds and
				// productIds.
				productId = productId.toLowerCase();
				if (Quadetec.shouldShowTrendMenu()) {
					// In trend-menu mode this needs productIds to be non-null, meaning an
					// inventory query has finished; every other owned SKU is passed as a replaced
					// SKU for the "subs" flow.
					List<String> oldSkus = new ArrayList<String>(productIds);
					if (oldSkus.contains(productId))	{
						oldSkus.remove(productId);
					}
					// Request code 10001 returns through onActivityResult to
					// billingClient.handleActivityResult.
					billingClient.launchSubscriptionFlow( this, productId, "subs", 
								oldSkus, 10001, purchaseListener, account );
				}
				else
					billingClient.launchPurchaseFlow( this, productId, 10001, purchaseListener, account );
			} catch (BillingService.BillingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Not used in trend-menu mode. POSTs {"app_id":...} and turns the reply into ids by stripping
	 * quotes and brackets and splitting on commas. For example, ["ABC","Def"] becomes "abc" and
	 * "def", while "[]" yields a single empty-string id.
	 */
	synchronized public void loadProductIds() {
		if (Quadetec.shouldShowTrendMenu())
			return;
		
		if (!billingReady) {
			showToast(getResources().getString(R.string.noGoogleAccount));
			return;
		} 
		HttpRequest request = new HttpRequest("https://www-tw.provider.example/fs_service/apiQuery/product_id",
				HttpRequest.HttpMethod.POST);
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("app_id", Client.getAppId());
			Log.d("ss", "json string" + jsonObject.toString());
			request.setBody(jsonObject.toString());
			request.setCallback(new HttpRequest.ResponseCallback() {
				@Override
				public void onResponse(String response) {
					response = response.replace("\"", "");
					response = response.replace("[", "");
					response = response.replace("]", "");
					String ids[] = response.split(",");
					pendingProductIds.clear();
					for (int i = 0; i < ids.length; i++)
						pendingProductIds.add(ids[i].toLowerCase());
					// Looper.prepare throws if this callback thread already has a Looper;
					// Looper.loop then keeps the thread processing messages and returns only when
					// that looper quits.
					Looper.prepare();
					try {
						if (billingClient != null)
							billingClient.queryInventoryAsync(true, pendingProductIds, null, productListener);
					} catch (BillingService.BillingException e) {
						e.printStackTrace();
					}
					Looper.loop();
				}
			});
		request.send();
		} catch (JSONException e) {
		e.printStackTrace();
		}
	}	
	
	/**
	 * Replaces the pending ids with caller-supplied ones, but the list is cleared even when
	 * billing is not ready; the ids go in the other list argument of queryInventoryAsync than in
	 * loadProductIds.
	 */
	public void setProductIds(String[] productIds) {
		pendingProductIds.clear();
		if (!billingReady)
			return;
		
		for (int i = 0; i < productIds.length; i++) {
			pendingProductIds.add(productIds[i].toLowerCase());
		}
		
		try {
			if (billingClient != null)
				billingClient.queryInventoryAsync(true, null, pendingProductIds, productListener);
		} catch (BillingService.BillingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Needs inventory from a finished query. Output is product_name, product_count and a products
	 * array. A single id without SKU details resets productsJson to empty, so the page receives
	 * nothing. A price of 1990000 micros becomes "1.99", while zero is stored as the integer 0.
	 */
	private void buildProductsJson() {
		if (!billingReady)
			return;
		try {
			productsJson = new JSONObject();	
			JSONObject product = new JSONObject();
			productsJson.put("product_name", Quadetec.getAppName(activity));
			productsJson.put("product_count", pendingProductIds.size());
			JSONArray productArray = new JSONArray();
			SkuDetails details;

			for (int i = 0; i < pendingProductIds.size(); i++) {
				product = new JSONObject();
				details = inventory.getSkuDetails(pendingProductIds.get(i));
				if (details == null) {
					productsJson = new JSONObject();
					return;
				} else {
					product.put("localized_description",
							details.getDescription());
					if (details.getPriceAmountMicros() == 0)
						product.put("price", 0);
					else
						product.put("price", String.format("%.2f", (double) (details.getPriceAmountMicros()) / 1000000));
				}
				// Both localized_title and localized_description carry getDescription().
				product.put("localized_title", details.getDescription());
				product.put("productIdentifier", pendingProductIds.get(i));
				product.put("formattedPrice", details.getPrice());
				product.put("price_currency_code", details.getPriceCurrencyCode());
				productArray.put(product);
			}
			productsJson.put("products", productArray);
			// Pushed on the UI thread unless trend-menu mode is on and the page is still loading.
			if ( !webClient.isLoading() || !Quadetec.shouldShowTrendMenu() ) {
				runOnUiThread(new Runnable() {
					public void run() {
						updateProductsView();
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Billing gets the first look at activity results; the superclass sees one only when
		// billingClient exists and did not handle it.
		if (billingClient != null && !billingClient.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	BillingService.PurchaseListener purchaseListener =
				new BillingService.PurchaseListener() {
					// Work moves to a new thread because verifyReceipt does blocking network I/O.
					// On failure a toast is shown, and in trend-menu mode control returns to the
					// main activity with CLEAR_TOP. Purchases made for another account are
					// ignored.
					public void onPurchaseFinished(final BillingResult result, final Purchase purchase) {
						Thread thread = new Thread(new Runnable() {
							public void run() {
								if (result.isFailure()) {
									showToast(result.getMessage());
									if (Quadetec.shouldShowTrendMenu()) {
										Intent intent = new Intent(WebViewActivity.this, Quadetec.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										finish();
									}
									return;
								}
								if (isCurrentAccount(purchase) == false) {
									return;
								}
								subscriptionVerified = verifyReceipt(purchase, true);
								return;
							}
						});
						thread.start();
					}
				};
	
	/**
	 * True when the purchase's developer payload equals either the credential-store account or the
	 * stored preference account.
	 */
	boolean isCurrentAccount(final Purchase purchase) {
		String account = purchase.getDeveloperPayload();
		if (account.equals(CredentialStore.getAccountId()) ||
				account.equals(PreferenceStore.getInstance(Quadetec.getAppContext()).getAccount())) {
			return true;
		}
		return false;		
	}

	private boolean isActivityDestroyed() {
	    // Uses isDestroyed from API 17 onwards and isFinishing on older versions.
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	        return isDestroyed();
	    }
	    else {
	        return isFinishing();
	    }
	}
	
	/**
	 * Blocks the calling thread, so it is called only from worker threads. An empty payload or a
	 * destroyed activity returns false without a request. success is true for a fresh purchase;
	 * false for an owned purchase found by an inventory query, which then gets no UI follow-up
	 * here.
	 */
	private boolean verifyReceipt(Purchase purchase, boolean success) {
		if (purchase.getDeveloperPayload().equals(""))
			return false;
		else if(isActivityDestroyed())
			return false;
		else {
			showLoading();
			try {
				URL url;
				if (Quadetec.shouldShowTrendMenu())
					url = new URL("https://reg.provider.example/api/AndroidReceiptValid");
				else
					url = new URL("https://www-tw.provider.example/fs_service/apiPayment/receipt_android");
				HttpPost post = new HttpPost(url.toString());				
				String signature = purchase.getSignature();
				JSONObject obj = new JSONObject();
				// The body holds the purchase JSON in Base64, its signature, app_id and
				// platform_id; outside trend-menu mode the whole JSON is Base64-encoded again, and
				// only trend-menu mode sends a JSON content type.
				obj.put("receipt", Base64.encodeToString(purchase.getOriginalJson().getBytes(), Base64.NO_WRAP));
				obj.put("signature", signature);
				obj.put("app_id", Quadetec.shouldShowTrendMenu() ? Client.getPlatformId() : Client.getAppId());
				obj.put("platform_id", SystemUtils.getInstallerName());
				
				String jsonString = obj.toString();
				if (!Quadetec.shouldShowTrendMenu())
					jsonString = Base64.encodeToString(jsonString.getBytes(), Base64.NO_WRAP);
				
				HttpURLConnection con = null;
    			// HTTPS connections call HttpsSetup.configure first; keep-alive is turned off on
    			// Froyo and older.
    			if(url.getProtocol().equals("https")) {
            		HttpsSetup.configure();
        			if (Integer.parseInt(Build.VERSION.SDK) <= Build.VERSION_CODES.FROYO)
        				System.setProperty("http.keepAlive", "false");
    				
            		con = (HttpURLConnection)url.openConnection();
				}
				else
					con = (HttpURLConnection)url.openConnection();
				con.setRequestProperty("connection", "close");
				if (Quadetec.shouldShowTrendMenu()) {
					con.setRequestProperty("Content-Type", "application/json");
				}
				con.setDoOutput(true);
				con.setRequestMethod("POST");
				con.connect();
				DataOutputStream output = new DataOutputStream(con.getOutputStream());
				output.writeBytes(jsonString);
				output.flush();
				output.close();
				int responeCode = con.getResponseCode();
				if (responeCode == HttpURLConnection.HTTP_OK) {
					InputStream in = con.getInputStream();
					JSONObject json = new JSONObject();
					String resultString;
					if (in != null) {
						// The reply is decoded as Big5 by readStream before it is parsed as JSON.
						resultString = readStream(in);
						json = new JSONObject(resultString);
					}
					
					dismissLoading();
		            if (timeoutTimer != null)
		              timeoutTimer.cancel();
					
					if (Quadetec.shouldShowTrendMenu()) {
						// Only "inap.ok" and "inap.004" count as verified; a missing status throws
						// JSONException, which the catch turns into false.
						Object status = json.get("status");
						boolean verifySuccess = status.equals("inap.ok") || status.equals("inap.004");
						if (!verifySuccess && json.has("message")) {
							showToast(json.getString("message"));
						}
						if ( success ) {
							runOnUiThread(new Runnable() {
								public void run() {
									// The finish page gets the status and, for purchases started
									// from sign-up, a sign-up marker and the account.
									String url = "https://reg.provider.example/Finish/FinishPurchase?app_id=" + Client.getPlatformId();
									url += "&status=" + status;
									url += "&platform=" + SystemUtils.getInstallerName();
									if (WebViewActivity.this.url.equals(ActivityRegister.getRegisterUrl()))
										url += "&isFromSignUp=true&acc=" + getAccountId();
									
									webView.loadUrl(url);
								}
							});
						}
						return verifySuccess;
					} else {
						if (!json.get("status").equals("inap.ok") &&
								!json.get("status").equals("inap.004")) {
							showToast(json.getString("message"));
							return false;
						}  
						if ( success ) {
							runOnUiThread(new Runnable() {
								public void run() {
									// If a login was pending, this logs in, clears the flag and
									// restarts the main activity; otherwise it shows success,
									// refreshes the client's login state and finishes.
									if (PreferenceStore.getInstance(activity).isPendingLogin()) {
										Client.login(true);
										PreferenceStore.getInstance(activity).setPendingLogin(false);
										Intent intent = new Intent(activity, Quadetec.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										activity.finish();
									} else if (billingClient != null) {
										showToast(getResources().getString(R.string.purchaseSuccess));
										Client.onLoginFailure();
										Client.getAuthManager().refresh();
										Client.onLoginSuccessShim();
										if (!isFinishing())
											WebViewActivity.this.finish();
									}
								}
							});
						}
						return true;
					}
				}
				else {
					// For any status other than 200, the URL is requested again through the
					// prepared HttpPost; only a 200 whose reason phrase is "OK" returns true.
					DefaultHttpClient c = new DefaultHttpClient();
					HttpResponse res = c.execute(post);
					// Kept so that the inventory listener can show this phrase when verification
					// fails.
					lastReasonPhrase = res.getStatusLine().getReasonPhrase();
					if(res.getStatusLine().getStatusCode() == 200 && lastReasonPhrase.equals("OK"))
						return true;
					else 
						return false;
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			
			// Exceptions end here; the loading dialog then stays until the 60-second timer from
			// showLoading dismisses it.
			return false;
		}
	}
	
	String lastReasonPhrase;
	
	BillingService.ProductsListener productListener = new BillingService.ProductsListener(){
		public void onQueryFinished(final BillingResult result,
				final Inventory inv) {
			
			// Work runs on a new thread because verifyReceipt blocks. The loop stops at the first
			// owned purchase for the current account, so productIds ends up holding at most one
			// id. At most one purchase is verified and consumed per query.
			Thread th = new Thread(new Runnable()	{
				public void run() {
					if (result.isFailure()) {
						showToast(getResources().getString(R.string.failedQuery) + String.valueOf(result));
						return;
					} else
						inventory = inv;
					
					if (pendingProductIds.size() != 0)
						buildProductsJson();
					
					productIds = new ArrayList<String>();
					for (int i = 0; i < pendingProductIds.size(); i++) {
						Purchase p = inv.getPurchase(pendingProductIds.get(i).toLowerCase().toString());
						if (p != null && isCurrentAccount(p)){
							productIds.add(pendingProductIds.get(i).toLowerCase());
							final int index = i;
							try {
								//do verify
								purchaseVerified = verifyReceipt(p, false);
							} catch (Throwable e) {
								final Runnable runnable = new Runnable() {
									public void run() {
										if ( purchaseVerified ) {
											//do consume
											if (!Quadetec.shouldShowTrendMenu()){
												try {
													// Consumption happens only outside trend-menu mode;
													// consumeListener then reports success and finishes.
													billingClient.consumeAsync(inv.getPurchase(pendingProductIds.get(index).toLowerCase()), consumeListener);
												} catch (BillingService.BillingException e) {
													e.printStackTrace();
												}
											}
										}
										else if (lastReasonPhrase != null && !lastReasonPhrase.equals(""))
											showToast(lastReasonPhrase);
									}
								};
								runOnUiThread(runnable);
								break;
							}
							
							final Runnable runnable = new Runnable() {
								public void run() {
									if ( purchaseVerified ) {
										//do consume
										if (!Quadetec.shouldShowTrendMenu()){
											try {
												billingClient.consumeAsync(inv.getPurchase(pendingProductIds.get(index).toLowerCase()), consumeListener);
											} catch (BillingService.BillingException e) {
												e.printStackTrace();
											}
										}
									}
									else if (lastReasonPhrase != null && !lastReasonPhrase.equals(""))
										showToast(lastReasonPhrase);
								}
							};
							runOnUiThread(runnable);
							break;
						}
					}
				}
			});
			th.start();
		}
	};

	BillingService.ConsumeListener consumeListener = new BillingService.ConsumeListener(){
		// On a successful consume it shows the purchase-success toast, refreshes the client's
		// login state and finishes the activity.
		public void onConsumeFinished(final Purchase purchase, final BillingResult result) {
			if (!result.isSuccess())
				showToast(getResources().getString(R.string.errorConsuming) + result);
			else {
				showToast(getResources().getString(R.string.purchaseSuccess));
				Client.onLoginFailure();
				Client.getAuthManager().refresh();
				Client.onLoginSuccessShim();
				if (!isFinishing())
					WebViewActivity.this.finish();
			}
		}
	};
	
	/**
	 * purchaseVerified is written on the inventory worker thread before the runnable that reads it
	 * is posted to the UI thread.
	 */
	boolean purchaseVerified = false, subscriptionVerified = false;
	
	void showToast(final String message) {
		// Posts to the UI thread so the worker threads above can call it.
		runOnUiThread(new Runnable() {
			public void run() {
				ToastHelper.showToast(WebViewActivity.this, message);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		
		if (handleBack && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Goes back in history only when backHandler allows it and the WebView has history.
			if (backHandler.canNavigateBack() && webView.canGoBack()) {
				webView.goBack();
			} else if(!isBackEnabled()){
				WebViewActivity.this.setBackEnabled(true);
				WebViewActivity.this.finish();
			} else {
				// Change-password screens exit without asking; otherwise a confirmation with the
				// payment or register tip appears, and Cancel only closes the dialog.
				if (changePasswordFlag)
					finish();
				else {
					String alertMessage;
					if (paymentFlag)
						alertMessage = getString(R.string.payment_tip);
					else
						alertMessage = getString(R.string.register_tip);
					
					new StyledAlertDialogBuilder(WebViewActivity.this)
					.setMessage(alertMessage)
					.setPositiveButton(getString(R.string.ok_btn),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								WebViewActivity.this.finish();
							}
						})
						.setNegativeButton(R.string.cancal_btn, null)
						.create()
						.show();
				}
			}
			
			// Consuming the key keeps the default back handling from also finishing the activity.
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Registration and reset-password pages hide the action bar and return false, so no menu
		// is shown.
		if(url.equals(ActivityRegister.getRegisterUrl()) || url.equals(getResetPasswordUrl())){
			if(getActionBar() != null)
				getActionBar().hide();
			return false;
		}
		return true;
	}
	
	@Override
	protected boolean isMarqueeEnabled() {
		// The marquee is shown only on pages whose URL contains the provider host string,
		// excluding the service page.
		return !this.url.equals(getServiceUrl()) && this.url.contains("provider.example");
	}
	
	public static String getServiceUrl() {
		return "https://www-tw.provider.example/twleads/service.php";
	}
	
	/**
	 * Runs on the UI thread. The products JSON is Base64-encoded and passed to a page function
	 * through a javascript: URL; the function name depends on trend-menu mode.
	 */
	public void updateProductsView() {
		if (!billingReady && !Quadetec.shouldShowTrendMenu())
			showToast(getResources().getString(R.string.noGoogleAccount));
		
		if (productsJson.length() == 0) {
			webClient.dismissProgress();
			return;
		}
		if (Quadetec.shouldShowTrendMenu())
			webView.loadUrl("javascript:AddInAppPurchaseItem(\"" + Base64.encodeToString(productsJson.toString().getBytes(), Base64.NO_WRAP) + "\")");
		else
			webView.loadUrl("javascript:showProduct(\"" + Base64.encodeToString(productsJson.toString().getBytes(), Base64.NO_WRAP) + "\")");
		webClient.dismissProgress();
	}
	
	/**
	 * Reads 1024-char chunks decoded as Big5 and closes the stream in finally; a null stream
	 * yields "".
	 */
	private String readStream(InputStream is) throws IOException {
    	if (is != null) {
            Writer writer = new StringWriter();
            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(new InputStreamReader(is, "Big5"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                is.close();
            }
            return writer.toString();
        } else {        
            return "";
        }
    }
	
	/**
	 * Replaces any showing dialog with a new non-cancelable one and starts a Timer that dismisses
	 * it after 60 × 1000 = 60000 ms, from the timer's thread.
	 */
	public void showLoading() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (isActivityDestroyed())
					return;
				dismissLoading();
				loadingDialog = new ResponsiveProgressDialog(activity);
				loadingDialog.setTitle(R.string.loading);
				loadingDialog.setMessage(activity.getResources().getString(R.string.waitting));
				loadingDialog.setCancelable(false);
				loadingDialog.setCanceledOnTouchOutside(false);
				loadingDialog.show();
			  	timeoutTimer = new Timer();
			  	timeoutTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						dismissLoading();
						
						if (timeoutTimer != null)
							timeoutTimer.cancel();
					}
				}, 60 * 1000);
			}
			
		});
	}
	
	private void dismissLoading() {
		// Does nothing once the activity is destroyed or finishing, so the timer task and the
		// worker threads can call it late.
		if (isActivityDestroyed())
			return;
		if (loadingDialog != null &&
				loadingDialog.isShowing()) {
			loadingDialog.dismiss();				
		}
	}

	public static boolean isBackEnabled() {
		return backEnabled;
	}

	public static void setBackEnabled(boolean backEnabled) {
		WebViewActivity.backEnabled = backEnabled;
	}

	/**
	 * Falls back to the stored preference account only when the credential account is not a valid
	 * email.
	 */
	private String getAccountId() {
		String account = CredentialStore.getAccountId();
		if (!CredentialStore.isValidEmail(account))
			account = PreferenceStore.getInstance(Quadetec.getAppContext()).getAccount();
		
		return account;
	}
	
}
