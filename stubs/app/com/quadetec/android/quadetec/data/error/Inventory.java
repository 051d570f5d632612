// Stand-in for the owned-products inventory of the app store's billing library (not available here).
package com.quadetec.android.quadetec.data.error;

import java.util.HashMap;
import java.util.Map;

/** Products the store lists and purchases the account owns, keyed by product id. */
public class Inventory {
	private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) { return skuMap.get(sku); }
	public Purchase getPurchase(String sku) { return purchaseMap.get(sku); }
}
