/*
 * Resolves resource ids by name and type at run time against the host app's package, so each name
 * must exist in that package's resources.
 */
package cn.obvifen.sdk.common.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app package (0 when there is none).
 */
public class ResUtil {

    private static int get(Context context, String name, String type) {
        // getIdentifier returns 0 for an unknown name, and callers get that 0 back unchanged.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return get(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return get(context, name, "drawable");
    }
}
