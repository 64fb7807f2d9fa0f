package com.milenex.rhmessenger.badge;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
