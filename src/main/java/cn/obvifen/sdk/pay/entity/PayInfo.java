package cn.obvifen.sdk.pay.entity;

/**
 * The order a record belongs to: the pay channel and what was paid for.
 */
public class PayInfo {
	/**
	 * This is a channel name, such as the "cardpay" that CardPayController passes in.
	 */
	public final String channel;
	public final PaymentInfo payment;

	public PayInfo(String channel, PaymentInfo payment) {
		this.channel = channel;
		this.payment = payment;
	}
}
