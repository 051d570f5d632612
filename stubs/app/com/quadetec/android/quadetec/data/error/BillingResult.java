// Stand-in for the in-app billing result of the app store's billing library (not available here).
package com.quadetec.android.quadetec.data.error;

/** A billing response code with its message. Code 0 is success; every other code is a failure. */
public class BillingResult {
	public static final int OK = 0;
	public static final int BILLING_UNAVAILABLE = 3;
	public static final int ITEM_NOT_OWNED = 8;

	private final int response;
	private final String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message == null ? "" : message + " (response: " + response + ")";
	}

	public int getResponse() { return response; }
	public String getMessage() { return message; }
	public boolean isSuccess() { return response == OK; }
	public boolean isFailure() { return !isSuccess(); }

	@Override
	public String toString() { return "BillingResult: " + message; }
}
