package com.android.mxt.dot;

/**
 * WeChat unified-order result as the server returns it; the fields keep the JSON names so Gson
 * fills them.
 */
public class UnifiedOrderResponse {
	private String appid;
	private String mch_id;
	private String prepay_id;
	private String nonce_str;
	private String outTradeNo;

	public String getAppid() {
		return appid;
	}

	public String getMch_id() {
		return mch_id;
	}

	public String getPrepay_id() {
		return prepay_id;
	}

	public String getNonce_str() {
		return nonce_str;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}
}
