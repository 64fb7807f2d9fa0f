package com.milenex.rhm.messenger;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
