package cn.obvifen.sdk.pay.entity;

/**
 * One pay channel of the list: its id, name, pay type and icon (a drawable name).
 */
public class ChargeItem {
	private final String itemId;
	private final String name;
	private final int payType;
	private final String icon;

	/**
	 * Values are kept as given and none is checked, so a null goes straight through to its getter.
	 */
	public ChargeItem(String itemId, String name, int payType, String icon) {
		this.itemId = itemId;
		this.name = name;
		this.payType = payType;
		this.icon = icon;
	}

	public String getItemId() {
		return itemId;
	}

	public String getName() {
		return name;
	}

	public int getPayType() {
		return payType;
	}

	public String getIcon() {
		return icon;
	}
}
