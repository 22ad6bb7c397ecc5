package com.zenrorix.geniecharge;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
