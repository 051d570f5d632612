package com.quadetec.android.quadetec.data.client;

/**
 * The account's service state as the server reports it (ConsultancyVIP/1): category, service
 * type, expiry day and whether the service is still in force.
 */
public class AccountInfo {

	public enum AccountStatus { NONE, NORMAL, EXPIRE }

	public enum Category { NONE, ADS }

	private int category;
	private int serviceType;
	private int expireDay;
	private boolean expireFlag;
	private AccountStatus status = AccountStatus.NONE;

	public void setCategory(int category) { this.category = category; }
	public int getCategory() { return category; }
	public void setServiceType(int serviceType) { this.serviceType = serviceType; }
	public void setExpireDay(int expireDay) { this.expireDay = expireDay; }
	public int getExpireDay() { return expireDay; }
	public void setExpireFlag(boolean expireFlag) { this.expireFlag = expireFlag; }
	public boolean getExpireFlag() { return expireFlag; }
	public void setStatus(AccountStatus status) { this.status = status; }
	public AccountStatus getStatus() { return status; }
	// a paying member: the server reported the service in force
	public boolean isMember() { return status == AccountStatus.NORMAL; }
}
