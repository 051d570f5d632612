// Stand-in for an app-store purchase record of the billing library (not available here).
package com.quadetec.android.quadetec.data.error;

/** One owned product. The stand-in billing service never creates one by itself. */
public class Purchase {
	private final String sku;
	private final String developerPayload;
	private final String originalJson;
	private final String signature;

	public Purchase(String sku, String developerPayload, String originalJson, String signature) {
		this.sku = sku;
		this.developerPayload = developerPayload;
		this.originalJson = originalJson;
		this.signature = signature;
	}

	public String getSku() { return sku; }
	public String getDeveloperPayload() { return developerPayload; }
	public String getOriginalJson() { return originalJson; }
	public String getSignature() { return signature; }
}
