/*
 * Defines the app's JPush message permission name as a string constant.
 */
package com.selnenor.asu8;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.selnenor.asu8.permission.JPUSH_MESSAGE";
    }
}
