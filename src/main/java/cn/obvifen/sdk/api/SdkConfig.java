package cn.obvifen.sdk.api;

/**
 * Display switches of the SDK screens.
 */
public class SdkConfig {
    /** 0: no logo on the login screen (the title bar decides), else the logo shows. */
    public static int logoDisplay = 0;
    /** 1: the login screen shows its title bar, 0: it hides it. */
    public static int catchBar = 1;
    /** 1: the contact rows are hidden. */
    public static int phone = 0;
    /** 0: the pay screen hides its user-service row. */
    public static int userServiceMode = 0;
}
