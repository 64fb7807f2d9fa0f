package com.example.com.milenex.app.updater;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
