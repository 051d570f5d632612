/*
 * Authenticates the stored account against a token endpoint chosen from the market, the product
 * and the APN lock setting, then turns the XML reply into session and permission state. login
 * builds an XML body from stored credentials and device data and passes it with the chosen URL to
 * the inherited startRequest. onUpdate and onError, hooks overridden from the base class, both
 * feed the reply stream to parseResponse. parseResponse replaces the shared ServiceInfo, pushes
 * the service endpoint, deadline and ad setting out to Client and preferences, and sets the static
 * quota and portfolio counts. Callers read the result through getUser or getServiceInfo and clear
 * it with reset, refresh or logout.
 */
package com.quadetec.android.quadetec.data.client;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.util.CredentialStore;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.ServerRequest;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.setting.SettingConnection;
import com.quadetec.android.q98.AppResources.StringRes;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AuthClient extends ServerRequest {

	/**
	 * Token endpoints that login chooses between. Each joins https, a host, a port for its region
	 * and the same token path, and each is built once per instance.
	 */
	private final String usAuthUrl = new StringBuilder().append("https://")
			.append("usauth.tradeapp.example")
			.append(":")
			.append("2192")
			.append("/auth2/token")
			.toString();
	private final String usaAuthUrl = new StringBuilder().append("https://")
			.append("usaauth.tradeapp.example")
			.append(":")
			.append("2192")
			.append("/auth2/token")
			.toString();
	private final String usTrendTradeUrl = new StringBuilder().append("https://")
			.append("ustrendtrade.auth.tradeapp.example")
		    .append(":")
		    .append("2192")
		    .append("/auth2/token")
		    .toString();
	private final String usChartTradeCnUrl = new StringBuilder().append("https://")
			.append("uscharttrade-cn.auth.tradeapp.example")
		    .append(":")
		    .append("2192")
		    .append("/auth2/token")
		    .toString();
	private final String usTrendTradeCnUrl = new StringBuilder().append("https://")
			.append("ustrendtrade-cn.auth.tradeapp.example")
		    .append(":")
		    .append("2192")
		    .append("/auth2/token")
		    .toString();
	private final String cnAuthUrl = new StringBuilder().append("https://")
			.append("cnauth.tradeapp.example")
		    .append(":")
		    .append("2193")
		    .append("/auth2/token")
		    .toString();
	private final String cnaAuthUrl = new StringBuilder().append("https://")
			.append("cnaauth.tradeapp.example")
		    .append(":")
		    .append("2193")
		    .append("/auth2/token")
		    .toString();
	private final String cnTrendTradeUrl = new StringBuilder().append("https://")
			.append("cntrendtrade.auth.tradeapp.example")
		    .append(":")
		    .append("2193")
		    .append("/auth2/token")
		    .toString();
	private final String twAuthUrl = new StringBuilder().append("https://")
			.append("twauth.tradeapp.example")
		    .append(":")
		    .append("2188")
		    .append("/auth2/token")
		    .toString();
	private final String twaAuthUrl = new StringBuilder().append("https://")
			.append("twaauth.tradeapp.example")
		    .append(":")
		    .append("2188")
		    .append("/auth2/token")
		    .toString();
	private final String twChartTradeUrl = new StringBuilder().append("https://")
			.append("twcharttrade.auth.tradeapp.example")
			.append(":")
			.append("2188")
			.append("/auth2/token")
			.toString();
	private final String kqAuthUrl = new StringBuilder().append("https://")
			.append("kqauth.tradeapp.example")
			.append(":")
			.append("2178")
			.append("/auth2/token")
			.toString();
	
	private final String twChartTradeSUrl = new StringBuilder().append("https://")
			.append("twcharttrade-s.auth.tradeapp.example")
			.append(":2188")
			.append("/auth2/token").toString();
	
	private final String twChartTradeGameUrl = new StringBuilder().append("https://")
			.append("twcharttrade-game.auth.tradeapp.example")
			.append(":2188")
			.append("/auth2/token").toString();
	private final String twStockPowerUrl = new StringBuilder().append("https://")
			.append("twpower.auth.tradeapp.example")
			.append(":2188")
			.append("/auth2/token").toString();
	private final String twStockPowerSUrl = new StringBuilder().append("https://")
			.append("twpower-s.auth.tradeapp.example")
			.append(":2188")
			.append("/auth2/token").toString();
	private final String arbitrageUrl = new StringBuilder().append("https://")
			.append("arbitrage.auth.tradeapp.example")
			.append(":2193")
			.append("/auth2/token").toString();

	/**
	 * Result of the most recent parse. parseResponse swaps in a new object, so a reference taken
	 * before a login keeps the old values.
	 */
	private ServiceInfo serviceInfo = new ServiceInfo();
	
	/**
	 * Reply codes are compared as strings because parseResponse reads the code element as text.
	 * Any code other than the OK code marks the reply as an error.
	 */
	private final String okCode = "200";
	private final String unauthorizedCode = "401";
	private final String expiredCode = "402";

	/**
	 * Code from the last parsed reply, cleared at the start of each parse. onError branches on it,
	 * so it stays empty when the reply had no code element.
	 */
	private String responseCode = "";
	
	private Handler handler;
	
	/**
	 * Package-private. The handler may be null, and onUpdate then skips its notification. The
	 * context goes into the inherited field that getContext returns.
	 */
	AuthClient(Context context, Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
	}

	// sends the auth request to the server matching the current market and product
	public synchronized void login() {
		
		// An APN lock overrides all market routing. The host comes from the server_url saved in
		// the APN preferences, so the request goes wherever that stored address points.
		if (SettingConnection.isApnLocked()) {
			
			SharedPreferences prefs = Quadetec.getAppContext().getSharedPreferences("Preference_apn", Activity.MODE_PRIVATE);
			String address = prefs.getString("server_url", Client.getEmptyString());
			
			String authUrl = new StringBuilder().append("https://")
					.append(address)
					.append("/auth2/token")
					.toString();
			
			// buildAuthXml returns an empty body when no account id is stored, and the request is
			// still started with that body.
			super.startRequest(buildAuthXml(), authUrl);
		}
		else
		{
			// Order matters below. The US and China checks come first. The warrant, pattern FS,
			// app and FS product checks run before the Taiwan market check, so those products use
			// their own endpoints whatever the Taiwan flag says. If no branch matches, no request
			// is sent.
			if (Quadetec.isUsMarket()) {
				// Within the US market the product checks run in order and the first match wins.
				// Only products that match none of them use the general US endpoint.
				if(Quadetec.isTrendProduct()) {	
					super.startRequest(buildAuthXml(), usTrendTradeUrl);
				}
				else if(Quadetec.isPatternTraderUsCn()){
					super.startRequest(buildAuthXml(), usChartTradeCnUrl);
				}
				else if(Quadetec.isUsSimplifiedCnVariant()){
					super.startRequest(buildAuthXml(), usTrendTradeCnUrl);
				}
				else
					super.startRequest(buildAuthXml(), usaAuthUrl);
			}
			else if (Quadetec.isChinaMarket()) {
				if(Quadetec.isTrendProduct()) {
					super.startRequest(buildAuthXml(), cnTrendTradeUrl);
				}
				else if(Quadetec.isArbitrageTipsProduct()){
					super.startRequest(buildAuthXml(), arbitrageUrl);
				}
				else if(Quadetec.isTipsProduct()){
					super.startRequest(buildAuthXml(), cnaAuthUrl);
				}
				else
					super.startRequest(buildAuthXml(), cnAuthUrl);
			}
			else if (Quadetec.isWarrantProduct()) {
				super.startRequest(buildAuthXml(), kqAuthUrl);
			}
			else if (Quadetec.isPatternTraderFsProduct()){
				super.startRequest(buildAuthXml(), twChartTradeSUrl);
			}
			else if (Quadetec.isQuadetecAppProduct()) {
				super.startRequest(buildAuthXml(), twStockPowerUrl);
			}
			else if (Quadetec.isQuadetecFsProduct()){
				super.startRequest(buildAuthXml(), twStockPowerSUrl);
			}
			else if (Quadetec.isTaiwanMarket()) {
				if(Quadetec.isTipsProduct()){
					super.startRequest(buildAuthXml(), twaAuthUrl);
				}
				else if(Quadetec.isPatternTraderTw()&&!Quadetec.isPatternTraderTwGame()){
					super.startRequest(buildAuthXml(), twChartTradeUrl);
				}
				else if(Quadetec.isPatternTraderTw()&&Quadetec.isPatternTraderTwGame()){
					super.startRequest(buildAuthXml(), twChartTradeGameUrl);
				}
				else
					super.startRequest(buildAuthXml(), twAuthUrl);
			}
		}
	}

	/**
	 * Walks the reply with a pull parser until END_DOCUMENT and acts only on start tags. Each
	 * recognized tag's text is read with nextText, which moves the parser to that tag's end. XML,
	 * I/O and date errors are caught and printed, and whatever was parsed up to that point stays
	 * in serviceInfo.
	 */
	public synchronized void parseResponse(InputStream in) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(in, "UTF-8");
			
			int n = xpp.getEventType();

			// Fresh state for every reply, so values from an earlier login never carry into this
			// one. responseCode is reset too because onError reads it after this method returns.
			serviceInfo = new ServiceInfo();
			responseCode = "";
			PreferenceStore pref = PreferenceStore.getInstance(getContext());
			String address = "";
			// Set by any non-OK code and read when the message element arrives. The code element
			// must therefore come before message for the toast to appear.
			boolean err = false;
			while (n != XmlPullParser.END_DOCUMENT) {
				String name = xpp.getName();
	            switch (n) {
	                case XmlPullParser.START_TAG:
	                	
	                    if ("code".equals(name)) {
	                    	responseCode = xpp.nextText();
	    					
	                    	if (!responseCode.equals(okCode))
	                    		err = true;
	                    	
	                    	if (responseCode.equals(unauthorizedCode)) {
		                    	
	                    	}
	                    }
	                    else if ("message".equals(name)) {
	                    	if (err) {
		                    	// Error text is toasted only for codes other than unauthorized and
		                    	// expired, because onError shows its own text for those two. For
		                    	// example, a 500 code with a message toasts it, while a 401 does
		                    	// not.
		                    	if (!responseCode.equals(unauthorizedCode) && !responseCode.equals(expiredCode))
		                    		Quadetec.showToast(xpp.nextText());
	                    	}
	                    }
	                    else if ("address".equals(name)) {
	                    	// The first attribute of an address element names which server the
	                    	// following IP and port describe. Only the values service and query
	                    	// are used, and the name holds until the next address element.
	                    	address = xpp.getAttributeValue(0);
	                    }
	                    else if ("IP".equals(name)) {
	                    	// IP and port are stored only after an address element has set the
	                    	// section. Before one appears, address is empty and both are ignored.
	                    	if (address.equals("service"))
	                    		serviceInfo.serviceHost = xpp.nextText();
	                    	else if (address.equals("query"))
	                    		serviceInfo.queryHost = xpp.nextText();
	                    }
	                    else if ("port".equals(name)) {
	                    	if (address.equals("service")) {
	                    		// The service endpoint is pushed to Client as soon as its port is
	                    		// read, using the host read earlier, so the service IP must come
	                    		// before its port. A non-numeric port throws
	                    		// NumberFormatException, which none of the catches below handle.
	                    		serviceInfo.servicePort = Integer.parseInt(xpp.nextText());
		                    	Client.setEndpoint(serviceInfo.serviceHost, serviceInfo.servicePort);
	                    	}
	                    	else if (address.equals("query"))
	                    		serviceInfo.queryPort = Integer.parseInt(xpp.nextText());
	                    }
	                    else if ("token".equals(name)) {
	                    	serviceInfo.token = xpp.nextText();
	                    }
	                    else if ("token_expired_time".equals(name)) {
	                    	serviceInfo.tokenExpiredTime = xpp.nextText();
	                    }
	                    else if ("system_time".equals(name)) {
	                    	serviceInfo.systemTime = xpp.nextText();
	                    }
	                    else if ("quota".equals(name)) {
	                    	serviceInfo.quota = xpp.nextText();
	                    	// Also copied into the static quota shared by all instances.
	                    	// Integer.valueOf throws on non-numeric text, as with the ports.
	                    	quota = Integer.valueOf(serviceInfo.quota);
	                    }
	                    else if ("authority".equals(name)) {
	                    	// The flag elements below write into this object, so they rely on the
	                    	// authority element opening first.
	                    	serviceInfo.authority = new Authority();
	                    }
	                    else if ("insession".equals(name)) {
	                    	// Text flags are lower-cased, so TRUE and True both count as true. Any
	                    	// other text, including none, gives false.
	                    	String flag = xpp.nextText().toLowerCase();
	                    	if (flag.equals("true"))
	                    		serviceInfo.authority.inSession = true;
	                    	else
	                    		serviceInfo.authority.inSession = false;
	                    }
	                    else if ("eod_new_target".equals(name)) {
	                    	String flag = xpp.nextText().toLowerCase();
	                    	if (flag.equals("true"))
	                    		serviceInfo.authority.eodNewTarget = true;
	                    	else
	                    		serviceInfo.authority.eodNewTarget = false;
	                    }
	                    else if ("eod_check_all".equals(name)) {
	                    	String flag = xpp.nextText().toLowerCase();
	                    	if (flag.equals("true"))
	                    		serviceInfo.authority.eodCheckAll = true;
	                    	else
	                    		serviceInfo.authority.eodCheckAll = false;
	                    }
	                    else if ("strategy_alert".equals(name)) {
	                    	String flag = xpp.nextText().toLowerCase();
		                    if (flag.equals("true"))
		                    	serviceInfo.authority.strategyAlert = true;
		                    else
		                    	serviceInfo.authority.strategyAlert = false;
	                    }
	                    else if ("port_relate_kline".equals(name)) {
	                    	String flag = xpp.nextText().toLowerCase();
		                    if (flag.equals("true"))
		                    	serviceInfo.authority.portRelateKline = true;
		                    else
		                    	serviceInfo.authority.portRelateKline = false;
	                    }
	                    else if ("journal_relate_kline".equals(name)) {
	                    	String flag = xpp.nextText().toLowerCase();
		                    if (flag.equals("true"))
		                    	serviceInfo.authority.journalRelateKline = true;
		                    else
		                    	serviceInfo.authority.journalRelateKline = false;
	                    }
	                    else if ("press_support".equals(name)) {
	                    	String flag = xpp.nextText().toLowerCase();
		                    if (flag.equals("true"))
		                    	serviceInfo.authority.pressSupport = true;
		                    else
		                    	serviceInfo.authority.pressSupport = false;
	                    }
	                    else if ("adv_on".equals(name)) {
	                    	String flag = xpp.nextText();
		                    // The ad setting is also saved to preferences, and getAdvType reads it
		                    // back from there rather than from this field.
		                    serviceInfo.authority.advOn = Integer.parseInt(flag);
		                    pref.setAdvOn(serviceInfo.authority.advOn);
	                    }
	                    else if ("diy_pattern".equals(name)) {
	                    	String flag = xpp.nextText().toLowerCase();
		                    if (flag.equals("true"))
		                    	serviceInfo.authority.diyPattern = true;
		                    else
		                    	serviceInfo.authority.diyPattern = false;
	                    }
	                    else if ("kchart".equals(name)) {
	                    	String flag = xpp.nextText().toLowerCase();
		                    if (flag.equals("true"))
		                    	serviceInfo.authority.kchart = true;
		                    else
		                    	serviceInfo.authority.kchart = false;
	                    }
	                    else if ("service_due_date".equals(name)) {
	                    	serviceInfo.serviceDueDate = xpp.nextText();
	                    	// The due date is parsed as UTC in ISO form with a literal Z. The
	                    	// Calendar uses the default time zone, so the fields read below are
	                    	// local. Text in another shape throws ParseException, which is caught
	                    	// below and ends the parse there.
	                    	SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	    					fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
	    					Calendar c = Calendar.getInstance();
	    					c.setTime(fmt.parse(serviceInfo.serviceDueDate));

	    					// US products other than the two Chinese variants get month-day-year;
	    					// all others get year-month-day, both unpadded. MONTH is zero-based,
	    					// hence the +1. In the first expression the int additions run left to
	    					// right before any string join, so a zero-based month of 2 prints as
	    					// 3.
	    					if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant())
	    						Client.setDeadlineDate(c.get(Calendar.MONTH) + 1 + "-" + c.get(Calendar.DAY_OF_MONTH) + "-" + c.get(Calendar.YEAR));
	    					else
	    						Client.setDeadlineDate(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH));
	                    }
	                    else if ("check".equals(name)) {
	                    	serviceInfo.check = xpp.nextText();
	                    }
	                    else if ("has_account".equals(name)) {
	                    	String flag = xpp.nextText();
		                    if (flag.equals("1"))
		                    	serviceInfo.hasAccount = true;
		                    else
		                    	serviceInfo.hasAccount = false;
	                    }
	                    else if ("goto_acc_pswd".equals(name)) {
	                    	if (xpp.nextText().equals("true")) {
	                    		// Only ever set to true here. onError clears it before parsing so
	                    		// that it reflects just this reply.
	                    		gotoAccountPassword = true;
	                    	}
	                    }
	                    else if ("portfolio".equals(name)) {
	                    	Integer count = Integer.valueOf(xpp.nextText());
	                    	// Stored in the static portfolioCount, which every instance shares.
	                    	portfolioCount = count;
	                    }
	                    else if ("daily_target".equals(name)) {
	                    	String flag = xpp.nextText();
		                    // Numeric flags: 1 is true and anything else is false. Three pairs
		                    // write the same field: this element and eod_new_target, my_patterns
		                    // and diy_pattern, and pattern_tracking and strategy_alert. In each
		                    // pair, whichever element comes later in the reply wins.
		                    if (flag.equals("1"))
		                    	serviceInfo.authority.eodNewTarget = true;
		                    else if (flag.equals("0"))
		                    	serviceInfo.authority.eodNewTarget = false;
		                    else
		                    	serviceInfo.authority.eodNewTarget = false;
	                    }
	                    else if ("typical_patterns".equals(name)) {
	                    	String flag = xpp.nextText();
		                    if (flag.equals("1"))
		                    	serviceInfo.authority.typicalPatterns = true;
		                    else if (flag.equals("0"))
		                    	serviceInfo.authority.typicalPatterns = false;
		                    else
		                    	serviceInfo.authority.typicalPatterns = false;
	                    }
	                    else if ("my_patterns".equals(name)) {
	                    	String flag = xpp.nextText();
		                    if (flag.equals("1"))
		                    	serviceInfo.authority.diyPattern = true;
		                    else if (flag.equals("0"))
		                    	serviceInfo.authority.diyPattern = false;
		                    else
		                    	serviceInfo.authority.diyPattern = false;
	                    }
	                    else if ("pattern_tracking".equals(name)) {
	                    	String flag = xpp.nextText();
		                    if (flag.equals("1"))
		                    	serviceInfo.authority.strategyAlert = true;
		                    else
		                    	serviceInfo.authority.strategyAlert = false;
	                    }
	                    else if ("action_plan".equals(name)) {
	                    	String flag = xpp.nextText();
		                    if (flag.equals("1"))
		                    	serviceInfo.authority.actionPlan = true;
		                    else
		                    	serviceInfo.authority.actionPlan = false;
	                    }
	                    else if ("positions".equals(name)) {
	                    	String flag = xpp.nextText();
		                    if (flag.equals("1"))
		                    	serviceInfo.authority.positions = true;
		                    else
		                    	serviceInfo.authority.positions = false;
	                    }
	                    else if ("performance_diary".equals(name)) {
	                    	String flag = xpp.nextText();
		                    if (flag.equals("1"))
		                    	serviceInfo.authority.performanceDiary = true;
		                    else
		                    	serviceInfo.authority.performanceDiary = false;
	                    }
	                }
	            n = xpp.next();   
			}
		}
		catch (XmlPullParserException e) { e.printStackTrace(); }
		catch (IOException e) { e.printStackTrace(); }
		catch (ParseException e) { e.printStackTrace(); }
	}

	/**
	 * Parses first, then tells the handler with arg1 200. Because the message is sent after
	 * parsing, the receiver finds the new serviceInfo already in place.
	 */
	@Override
	protected void onUpdate(InputStream in) {
		parseResponse(in);
		
		if(handler != null)
		{
			Message m = Message.obtain();
			m.arg1 = 200;
			handler.sendMessage(m);
		}	
		
	}

	/**
	 * Latest, no-data and other replies are ignored. A login that ends in one of them updates
	 * nothing and sends no handler message.
	 */
	@Override
	protected void onLatest(InputStream in) {
		
	}

	@Override
	protected void onNoData(InputStream in) {
		
	}

	@Override
	protected void onOtherResponse(InputStream in) {
		
	}
	
	@Override
	protected void onError(InputStream in) {
		
		// Cleared first because parseResponse only ever sets it to true. Otherwise a flag from an
		// earlier failed reply would steer this one.
		gotoAccountPassword = false;
		parseResponse(in);
		
		// An unauthorized reply that reports an existing account goes only to the handler, as arg1
		// 401. Other unauthorized replies mark the login failed and choose their text from
		// goto_acc_pswd, the product type and whether the account was just changed.
		if(responseCode.equals("401") && serviceInfo.hasAccount())
		{
			Message m = Message.obtain();
			m.arg1 = 401;
			handler.sendMessage(m);
		}
		else if (responseCode.equals(unauthorizedCode)) {
			Client.onLoginFailure();
			
			if (gotoAccountPassword) {
				if (!Quadetec.isSubscriptionProduct()) {

					// After an account change the failure goes out with code 438 and the flag is
					// cleared. Only the first failure after the change takes this path.
					if (SettingConnection.accountChanged) {
						String msg = getContext().getResources().getString(StringRes.login_acc_pswd_failed);
						Client.notifyLoginFailed(msg, 438);
						SettingConnection.accountChanged = false;
					}
					else {
						Activity activity = Quadetec.getActivity();
						if (activity != null) {
	                        // With the trend UI, and when CredentialStore reports a matching
	                        // stored account, the alert shows the try-later text instead of the
	                        // bad-password text.
	                        int resId = Quadetec.shouldShowTrendUi() && CredentialStore.matchesStoredAccount()
	                                ? StringRes.server_error_try_later
	                                : StringRes.login_acc_pswd_failed;
	                        
							String msg = activity.getResources().getString(resId);
							Quadetec.showAlert(msg, activity);
						}

						// The listener gets an empty message and -1 here, so the alert above is
						// the only text the user sees.
						String msg = "";
						Client.notifyLoginFailed(msg, -1);
					}
				}
				else
				{
					Quadetec.showStringRes(StringRes.login_acc_pswd_failed);
					String msg = getContext().getResources().getString(StringRes.login_acc_pswd_failed);
					Client.notifyLoginFailed(msg, 401);
				}
			}
			else
			{
				// No password prompt was requested, so the generic login-failed text is both shown
				// and sent with 401.
				Quadetec.showStringRes(StringRes.login_failed);
				String msg = getContext().getResources().getString(StringRes.login_failed);
				Client.notifyLoginFailed(msg, 401);
			}
		}
		else if (responseCode.equals(expiredCode)) {
			// An expired service is reported with 402. It then marks the contract as checked,
			// shows the expired screen and a toast, sets Client to no longer want a connection,
			// and records the expired state in PreferenceStore.
			String msg = getContext().getResources().getString(StringRes.service_expired);
			Client.notifyLoginFailed(msg, 402);
			
			Quadetec.setContractChecked(true);
		    Quadetec.showServiceExpired();
			
			Quadetec.showToast(getContext().getResources().getString(StringRes.service_expired));
			Client.setConnectWanted(false);
			
			PreferenceStore.getInstance(Quadetec.getAppContext()).setServiceExpiredState(1);
		}
		else {
			// Any other code, or none at all, reaches the listener as an empty message with -1.
			String msg = "";
			Client.notifyLoginFailed(msg, -1);
		}
	}

	/**
	 * Session data from the last auth reply: service and query endpoints, token, times, quota and
	 * the Authority. parseResponse writes the fields directly, and callers read them only through
	 * the getters.
	 */
	public class ServiceInfo {
		private String serviceHost = "";
		private int servicePort;
		private String queryHost = "";
		private int queryPort;
		private String token = "";
		private String tokenExpiredTime = "";
		private String systemTime = "";
		private String quota = "";
		private String check;
		private String serviceDueDate;
		private boolean hasAccount = false;
		private Authority authority;

		public String getServiceHost() { return serviceHost; }
		public int getServicePort() { return servicePort; }
		public String getQueryHost() { return queryHost; }
		public int getQueryPort() { return queryPort; }
		/**
		 * getAccessToken and getSessionId return the same token string.
		 */
		public String getAccessToken() { return token; }
		public String getTokenExpiry() { return tokenExpiredTime; }
		public String getSessionId() { return token; }
		// the query server (Client.getServerUrl)
		public String getHost() { return queryHost; }
		public int getPort() { return queryPort; }
		public String getSystemTime() { return systemTime; }
		public boolean hasAccount() { return hasAccount; }
		public Authority getPermissions() { return getAuthority(); }
		/**
		 * Builds a default Authority on demand. Callers get all-false flags, with the ad type
		 * taken from preferences, when no authority element was parsed or after a clear.
		 */
		public Authority getAuthority() {
			if (authority == null)
				authority = new Authority();
			return authority;
		}

		// keeps the query host and port
		public void reset() { clear(false); }
		
		// also clears the query host and port when the flag is set
		public void clear(boolean assignQueryPort) {
			serviceHost = "";
			servicePort = 0;
			
			if (assignQueryPort) {
				queryHost = "";
				queryPort = 0;
			}
			
			token = "";
			tokenExpiredTime = "";
			systemTime = "";
			// Nulled so that getAuthority builds a fresh default one on next use.
			authority = null;
			quota = "";
			check = "";
			serviceDueDate = "";
			hasAccount = false;
		}
	}
	
	/**
	 * Ad kind that getAdvType maps the stored setting to.
	 */
	public enum NotificationType { NONE, ADS, MSG };
	
	/**
	 * Feature rights from the authority element. The is- getters that check isSandbox return true
	 * unless sandbox mode is on, and isSandbox always returns false, so they ignore the parsed
	 * values. The canUse getters return the parsed flags directly.
	 */
	public class Authority {
		private boolean inSession = false;
		private boolean eodNewTarget = false;
		private boolean eodCheckAll = false;
		private boolean strategyAlert = false;
		private boolean portRelateKline = false;
		private boolean journalRelateKline = false;
		private boolean pressSupport = false;
		/**
		 * Defaults to 1, which getAdvType maps to ADS.
		 */
		private int advOn = 1;
		private boolean diyPattern = false;
		private boolean kchart = false;
		private boolean typicalPatterns = false;
		private boolean actionPlan = false;
		private boolean positions = false;
		private boolean performanceDiary = false;

		public boolean isNewTarget() { 
		    if(AuthClient.this.isSandbox())
		        return eodNewTarget;
		    else
		        return true;
		}
		
		public boolean isEodCheckAll() { 
            if(AuthClient.this.isSandbox())
                return eodCheckAll;
            else
                return true;
		}
		
		public boolean isStrategyAlert() { 
		    if(AuthClient.this.isSandbox())
		        return strategyAlert;
		    else
		        return true;
		}
		
		public boolean isPortRelateKline() {
			// For the listed product families a logged-in user always has this right. Otherwise
			// the parsed flag decides.
			if ((Quadetec.isChinaProduct() || Quadetec.isQuadetecProduct() || Quadetec.isQ98SProduct()) && Client.isLoggedIn())
				return true;
			else
			return portRelateKline; 
		}
		
		// the account's own rights, as the auth reply granted them (false before a login)
		public boolean canUseTypedCandlestick() { return typicalPatterns; }
		public boolean canUseCustomCandlestick() { return diyPattern; }
		public boolean canUsePatternTrack() { return strategyAlert; }
		public boolean canUseActionPlan() { return actionPlan; }
		public boolean canUsePortfolio() { return positions; }
		public boolean canUseJournal() { return performanceDiary; }
		public boolean canUseEodActionCheck() { return eodCheckAll; }
		public boolean canViewChart() { return kchart; }

		public boolean isActionPlan() { return actionPlan; }
		public boolean isJournalRelateKline() { return journalRelateKline; }

		public boolean isPressSupport() {
			if ((Quadetec.isChinaProduct() || Quadetec.isQuadetecProduct() || Quadetec.isQ98SProduct()) && Client.isLoggedIn())
				return true;
			else
			return pressSupport; 
		}
		
		public NotificationType getAdvType() {
			// With a context, the value saved by parseResponse overrides this field and is copied
			// into it; without one, the field's last value decides. For example, a stored 2 yields
			// MSG, and 0 or 3 yield NONE.
			if (AuthClient.this.getContext() != null) {
				PreferenceStore pref = PreferenceStore.getInstance(AuthClient.this.getContext());
				advOn = pref.getAdvOn();
			}
				
			if (advOn == 1)
				return NotificationType.ADS;
			else if (advOn == 2)
				return NotificationType.MSG;
			else
				return NotificationType.NONE;
		}

		public boolean isDiyPattern() { 
            if(AuthClient.this.isSandbox())
                return diyPattern;
            else
                return true;
		}
		
		public boolean isTypicalPatterns() { 
            if(AuthClient.this.isSandbox())
                return typicalPatterns;
            else
                return true;
		}
		
		public boolean isMyPatterns() { 
            if(AuthClient.this.isSandbox())
                return actionPlan;
            else
                return true;
		}
		
		public boolean isPositions() { 
            if(AuthClient.this.isSandbox())
                return positions;
            else
                return true;
		}
		
		public boolean isPerformanceDiary() { 
            if(AuthClient.this.isSandbox())
                return performanceDiary;
            else
                return true;
		}
	}

	// the logged-in user: its session and rights
	public synchronized ServiceInfo getUser() {
		// Returns the live object, not a copy. getServiceInfo returns the same one.
		return serviceInfo;
	}

	public synchronized ServiceInfo getServiceInfo() {
		return serviceInfo;
	}

	public synchronized void resetServiceInfo() {
		serviceInfo.reset();
	}

	// drops the token, so the next connection authenticates again
	public synchronized void reset() {
		serviceInfo.reset();
	}

	public synchronized void refresh() {
		// reset, refresh and resetServiceInfo all do the same thing: they clear the session but
		// keep the query endpoint. They clear it in place, so references already held see the
		// cleared values.
		serviceInfo.reset();
	}

	// forgets the session and the query server
	public synchronized void logout() {
		// Clears in place, so earlier references see the cleared values too.
		serviceInfo.clear(true);
	}
	
	public Context getContext() {
		return context;
	}

	/**
	 * Builds the request body from stored credentials, preferences and device fields, and returns
	 * an empty string when no account id is stored. An account whose type equals the fb string
	 * sends an empty password plus its stored code_3. Every other type sends the password as
	 * upper-case hex and an empty code_3.
	 */
	private String buildAuthXml()
	{
		byte[] pwd = CredentialStore.loadPassword();
		String uid = CredentialStore.getAccountId();
		
		if (uid == null || uid.equals(""))
			return "";
		
		boolean isFB = PreferenceStore.getInstance(Quadetec.getAppContext()).getAccountType().equals(Quadetec.getAppContext().getResources().getString(StringRes.fb));
		
		String hexPwd = isFB ? "" : toHex(pwd);
		StringBuilder sb = new StringBuilder();
		sb.append("<auth_token_v2_up>")
		.append("<account>").append(uid).append("</account>")
		.append("<account_type>").append(PreferenceStore.getInstance(Quadetec.getAppContext()).getAccountType()).append("</account_type>")
		.append("<password>").append(hexPwd).append("</password>")
		.append("<code_3>").append(isFB ? PreferenceStore.getInstance(Quadetec.getAppContext()).getCode3() : "").append("</code_3>")
		.append("<dev_id>").append(SystemUtils.getDeviceId()).append("</dev_id>")
		.append("<app_id>").append(Client.getPlatformId()).append("</app_id>")
		.append("<client_version>").append(Client.buildClientName()).append("</client_version>")
		.append("<factory>").append(Build.BRAND).append("</factory>")
		.append("<model>").append(Build.MODEL).append("</model>")
		.append("<os>Android ").append(Build.VERSION.RELEASE).append("</os>")
		.append("<version>").append(getAppVersion()).append("</version>")
		.append("<lang>").append(Client.getRegionSuffix()).append("</lang>")
		.append("</auth_token_v2_up>");
		
		return sb.toString();
	}

	/**
	 * Drops the last dot-separated part of the app version, so a.b.c becomes a.b. The version
	 * needs at least one dot: otherwise lastIndexOf gives -1 and substring throws.
	 */
	private String getAppVersion() {
		String v = Quadetec.getAppVersion();
		int k = v.lastIndexOf('.');
		
		return v.substring(0, k);
	}

	protected static final char[] HEX_DIGITS = 
	      "0123456789ABCDEF".toCharArray(); 
	
	/**
	 * Writes two upper-case hex digits per byte, high nibble first; masking with 255 turns signed
	 * bytes into 0 to 255. For example, the bytes 10 and -1 give "0AFF". A null array throws
	 * NullPointerException at data.length.
	 */
	public static String toHex(byte[] data) { 
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            int b = data[i] & 255;
            out[i * 2 + 0] = HEX_DIGITS[b >>> 4];
            out[i * 2 + 1] = HEX_DIGITS[b & 15];
        }
        return new String(out);
	}
	
	// sandbox mode is always off
	public boolean isSandbox() {
		return false;
	}

    private boolean needsSetup = false;
	
	/**
	 * Recomputes only in sandbox mode while logged in: false when all eight rights are granted,
	 * true otherwise. Since isSandbox returns false, this returns the field unchanged, which
	 * starts false and is set only inside that branch.
	 */
	public boolean needsSetupCheck() {
        if (isSandbox() && Client.isLoggedIn()) 
        {
            if (serviceInfo.authority.eodNewTarget && serviceInfo.authority.eodCheckAll && serviceInfo.authority.strategyAlert 
                    && serviceInfo.authority.diyPattern && serviceInfo.authority.typicalPatterns
                    && serviceInfo.authority.actionPlan && serviceInfo.authority.positions && serviceInfo.authority.performanceDiary)
            {
                needsSetup = false;
                return needsSetup;
            }
            
            needsSetup = true;
        }
            
        return needsSetup;
	}

	/**
	 * Static, so every AuthClient shares them. parseResponse writes them from the quota and
	 * portfolio elements but does not reset them, so a reply without those elements leaves the
	 * earlier values.
	 */
	public static int quota;
	public static int portfolioCount;
	private boolean gotoAccountPassword = false;
}
