/* Stand-in for the U8 host SDK (see U8SDK): the plug-in's settings, read by name. */
package com.u8.sdk;

import java.util.Map;

public class SDKParams {

    private final Map<String, String> values;

    public SDKParams(Map<String, String> values) {
        this.values = values;
    }

    public String getString(String key) {
        return values.get(key);
    }

    public int getInt(String key) {
        String value = values.get(key);
        return value == null ? 0 : Integer.parseInt(value.trim());
    }
}
