package com.quadetec.android.quadetec.data.util;

/**
 * What the login grants this account: the user name, the quote server, the number of watchlist
 * items that get live quotes and the feature flags. The legacy login fills it from its reply;
 * the API V2 login leaves the defaults, which let the portfolio's quotes be requested.
 */
public class ProductConfig {

	/** Live-quote slots when the login reply names none. */
	private static final int DEFAULT_MAX_PORTFOLIO_ITEMS = 50;

	private static ProductConfig instance = new ProductConfig();

	private String userName = "";
	private String password = "";
	private String token = "";
	private String serverAddress = "";
	private int maxPortfolioItems = DEFAULT_MAX_PORTFOLIO_ITEMS;
	private boolean flagL = false;
	private boolean realtimeListEnabled = true;

	public static ProductConfig getInstance() {
		return instance;
	}

	public static void setInstance(ProductConfig config) {
		instance = config;
	}

	/** Back to the defaults (no login reply). */
	public static void initialize() {
		instance = new ProductConfig();
	}

	public void setUserName(String userName) { this.userName = userName; }
	public String getUserName() { return userName; }
	public void setPassword(String password) { this.password = password; }
	public void setToken(String token) { this.token = token; }
	public String getToken() { return token; }
	public void setServerAddress(String serverAddress) { this.serverAddress = serverAddress; }
	public String getServerAddress() { return serverAddress; }

	public void setMaxPortfolioItems(int max) { this.maxPortfolioItems = max; }
	public int getMaxPortfolioItems() { return maxPortfolioItems; }

	public boolean getFlagL() { return flagL; }
	public boolean isRealtimeListEnabled() { return realtimeListEnabled; }

	/** One byte a flag, in order: L (full chart), realtime list. */
	public void parseFlags(byte[] flags) {
		flagL = flags.length > 0 && flags[0] != 0;
		realtimeListEnabled = flags.length <= 1 || flags[1] != 0;
	}
}
