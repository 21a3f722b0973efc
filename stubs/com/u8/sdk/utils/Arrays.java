/* Stand-in for the U8 host SDK (see U8SDK): array helper. */
package com.u8.sdk.utils;

public class Arrays {

    public static <T> boolean contain(T[] array, T value) {
        for (T item : array) {
            if (item == null ? value == null : item.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
