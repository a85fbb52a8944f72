package com.zalvidor.emdk.mxframework.wificonfigcsp;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
