package com.selnenor.asu8;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
