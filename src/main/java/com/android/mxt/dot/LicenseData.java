/*
 * Plain mutable holder for license fields, with one getter and one setter per field and no
 * validation or conversion.
 */
package com.android.mxt.dot;

public class LicenseData {
	/**
	 * Both time fields are kept as raw strings; nothing here parses or compares them.
	 */
	private String expireTime;
	/**
	 * Fields have no initializers, so an unset int reads 0 and an unset String reads null.
	 */
	private int isRevoked;
	private String issueTime;
	private String oaidHash;
	private String orderId;
	private int planId;
	private String planTitle;
	private int source;

	public String getExpireTime() {
		return expireTime;
	}

	public int getIsRevoked() {
		return isRevoked;
	}

	public String getIssueTime() {
		return issueTime;
	}

	public String getOaidHash() {
		return oaidHash;
	}

	public String getOrderId() {
		return orderId;
	}

	public int getPlanId() {
		return planId;
	}

	public String getPlanTitle() {
		return planTitle;
	}

	public int getSource() {
		return source;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}

	public void setIsRevoked(int isRevoked) {
		this.isRevoked = isRevoked;
	}

	public void setIssueTime(String issueTime) {
		this.issueTime = issueTime;
	}

	public void setOaidHash(String oaidHash) {
		this.oaidHash = oaidHash;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setPlanId(int planId) {
		this.planId = planId;
	}

	public void setPlanTitle(String planTitle) {
		this.planTitle = planTitle;
	}

	public void setSource(int source) {
		this.source = source;
	}
}
