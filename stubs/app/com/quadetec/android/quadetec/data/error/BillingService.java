// Stand-in for the app store's in-app billing service (a device service that can't be had here).
// It answers as an unpaid account: setup succeeds, the inventory holds no purchase, and every
// purchase or consume flow ends with a failure result.
package com.quadetec.android.quadetec.data.error;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class BillingService {

	public static class BillingException extends Exception {
		public BillingException(String message) { super(message); }
	}

	public interface QueryListener {
		void onResult(BillingResult result);
	}

	public interface PurchaseListener {
		void onPurchaseFinished(BillingResult result, Purchase purchase);
	}

	public interface ProductsListener {
		void onQueryFinished(BillingResult result, Inventory inventory);
	}

	public interface ConsumeListener {
		void onConsumeFinished(Purchase purchase, BillingResult result);
	}

	private boolean disposed = false;

	public BillingService(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(QueryListener listener) {
		if (listener != null)
			listener.onResult(new BillingResult(BillingResult.OK, "Setup successful."));
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener,
			String developerPayload) throws BillingException {
		checkNotDisposed();
		if (listener != null)
			listener.onPurchaseFinished(new BillingResult(BillingResult.BILLING_UNAVAILABLE,
					"Billing is not available on this device"), null);
	}

	public void launchSubscriptionFlow(Activity activity, String sku, String itemType, List<String> oldSkus,
			int requestCode, PurchaseListener listener, String developerPayload) throws BillingException {
		launchPurchaseFlow(activity, sku, requestCode, listener, developerPayload);
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
			ProductsListener listener) throws BillingException {
		checkNotDisposed();
		Inventory inventory = new Inventory();
		if (listener != null)
			listener.onQueryFinished(new BillingResult(BillingResult.OK, "Inventory refresh successful."), inventory);
	}

	public void consumeAsync(Purchase purchase, ConsumeListener listener) throws BillingException {
		checkNotDisposed();
		if (listener != null)
			listener.onConsumeFinished(purchase, new BillingResult(BillingResult.ITEM_NOT_OWNED,
					"Item not owned"));
	}

	/** No purchase flow ever opens an activity here, so no result is ever ours to handle. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() throws BillingException {
		disposed = true;
	}

	private void checkNotDisposed() throws BillingException {
		if (disposed)
			throw new BillingException("Billing service was disposed");
	}
}
