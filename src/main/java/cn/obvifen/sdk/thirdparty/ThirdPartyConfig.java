package cn.obvifen.sdk.thirdparty;

/**
 * Third-party sign-in switches; no third-party sign-in is wired in, so both are off.
 */
public class ThirdPartyConfig {
    /**
     * These are not final, so code can switch them at run time.
     */
    public static boolean qqLoginEnabled = false;
    public static boolean sinaLoginEnabled = false;
}
