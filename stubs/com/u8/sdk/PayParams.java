/* Stand-in for the U8 host SDK (see U8SDK): one order the game wants paid. */
package com.u8.sdk;

public class PayParams {

    private final int price;
    private final String serverId;
    private final String orderID;

    public PayParams(int price, String serverId, String orderID) {
        this.price = price;
        this.serverId = serverId;
        this.orderID = orderID;
    }

    public int getPrice() {
        return price;
    }

    public String getServerId() {
        return serverId;
    }

    public String getOrderID() {
        return orderID;
    }
}
