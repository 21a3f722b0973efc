/*
 * Holds the init endpoint addresses; initUrl starts as the main one and BranotiaApi switches it to
 * the backup after a failed init.
 */
package branotia.mobile.game.sdk;

/**
 * 初始化SDK请求的地址
 */
public class InitUrls {

    public static String mainInitUrl = "https://sdk.example/index.php/sdkv6/init";

    public static String backupInitUrl = "https://sdk02.example/index.php/sdkv6/init";

    public static String initUrl = mainInitUrl;
}
