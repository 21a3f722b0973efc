/*
 * Stand-in for the Alipay payment app (not the real one): takes the order the platform made and
 * answers whether it was paid. It answers "fail" (unpaid); only a test's own call to
 * setPaid(true) makes it answer "success" for a non-empty order.
 */
package com.alipay;

public class AlipayApp {

    private static volatile boolean paid;

    public static void setPaid(boolean value) {
        paid = value;
    }

    public static String pay(String orderInfo) {
        return paid && orderInfo != null && !orderInfo.isEmpty() ? "success" : "fail";
    }
}
