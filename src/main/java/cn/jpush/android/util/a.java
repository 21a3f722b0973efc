package cn.jpush.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class a {
    /** Whether the app holds the permission named. */
    public static boolean c(Context context, String permission) {
        // During an incoming IPC call this checks the calling process. Otherwise it checks the app
        // itself.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
