// Stand-in for the product details of the app store's billing library (not available here).
package com.quadetec.android.quadetec.data.error;

/** Title, price and currency of one product as the store lists it. */
public class SkuDetails {
	private final String description;
	private final String price;
	private final long priceAmountMicros;
	private final String priceCurrencyCode;

	public SkuDetails(String description, String price, long priceAmountMicros, String priceCurrencyCode) {
		this.description = description;
		this.price = price;
		this.priceAmountMicros = priceAmountMicros;
		this.priceCurrencyCode = priceCurrencyCode;
	}

	public String getDescription() { return description; }
	public String getPrice() { return price; }
	public long getPriceAmountMicros() { return priceAmountMicros; }
	public String getPriceCurrencyCode() { return priceCurrencyCode; }
}
