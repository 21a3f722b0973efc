/*
 * A plain mutable holder whose fields PayRecordUploader copies one by one into its request.
 */
package cn.obvifen.sdk.pay.entity;

/**
 * The outcome of one order as uploaded by PayRecordUploader: status "0" paid, "-1" failed.
 */
public class PayRecord {
	/**
	 * Fields start as empty strings, so a record with unset fields posts empty values rather than
	 * nulls.
	 */
	public String orderId = "";
	public String itemId = "";
	public String status = "";
	public String resultCode = "";
	public String response = "";

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public void setResponse(String response) {
		this.response = response;
	}
}
