package cn.obvifen.sdk.pay.entity;

/**
 * The result handed to QdPayCallback: statusCode 0 is success, money is in yuan.
 */
public class PayCallbackInfo {
	public int statusCode;
	/**
	 * This is whole yuan, so part of a yuan cannot be carried.
	 */
	public int money;
	public String desc;
}
