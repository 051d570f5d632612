/*
 * Checked exception that carries a BillingResult: every constructor ends in the (BillingResult,
 * Exception) one, which takes the message from the result's getMessage() and keeps the optional
 * cause.
 */
package com.quadetec.android.quadetec.data.error;

public class ServiceException extends Exception {
  BillingResult error;
  
  public ServiceException(BillingResult resp) {
    this(resp, null);
  }
  public ServiceException(int code, String msg) {
    this(new BillingResult(code,msg));
  }
  public ServiceException(BillingResult resp, Exception e) {
    super(resp.getMessage(),e);
    this.error = resp;
  }
  public ServiceException(int code, String msg, Exception e) {
    this(new BillingResult(code,msg),e);
  }
  public BillingResult getError() {
    return error;
  }
}
