/*
 * Holds the package name of the external pay app that WXpay starts.
 */
package com.jaldavan.safepayplug;

public class SafePayConstans {
    public static final String pakeageName = "com.jaldavan.safepay";
}
