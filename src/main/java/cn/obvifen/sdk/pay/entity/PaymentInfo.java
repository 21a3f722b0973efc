package cn.obvifen.sdk.pay.entity;

import java.io.Serializable;

/**
 * What the game asked to pay for: the amount in yuan, the product and the game's extra data.
 */
public class PaymentInfo implements Serializable {
	private final String productId;
	private final String productName;
	/**
	 * This is whole yuan; PayRecordUploader multiplies it by 100 for its money field.
	 */
	private final int money;
	private final String extraInfo;

	public PaymentInfo(String productId, String productName, int money, String extraInfo) {
		this.productId = productId;
		this.productName = productName;
		this.money = money;
		this.extraInfo = extraInfo;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public int getMoney() {
		return money;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	/**
	 * For example, productName Gems and money 6 give "Gems 6元".
	 */
	public String getDescription() {
		return productName + " " + money + "元";
	}
}
