package com.milenex.inphochat;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
