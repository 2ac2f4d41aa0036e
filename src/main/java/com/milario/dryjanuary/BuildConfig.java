package com.milario.dryjanuary;

public final class BuildConfig {

    public static final String APPLICATION_ID = "com.milario.dryjanuary";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 63;
    public static final String VERSION_NAME = "4.0.3";
}
