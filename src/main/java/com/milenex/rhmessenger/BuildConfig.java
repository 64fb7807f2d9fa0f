package com.milenex.rhmessenger;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
