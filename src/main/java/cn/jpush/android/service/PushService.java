package cn.jpush.android.service;

/** The push service's state the scanner shares: A is set while a scan (cn.jpush.android.a.d) runs. */
public class PushService {
    /**
     * A static field, so it is shared by everything in the process.
     */
    public static boolean A;
}
