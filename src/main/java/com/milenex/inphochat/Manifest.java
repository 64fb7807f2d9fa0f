/*
 * Exposes a custom permission name as a string constant inside a nested class.
 */
package com.milenex.inphochat;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.milenex.rhm.messenger.permission.C2D_MESSAGE";
	}
}
