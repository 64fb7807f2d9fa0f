/*
 * Exposes one permission name, C2D_MESSAGE, as a compile-time string constant.
 */
package com.milenex.rhm.messenger;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.milenex.rhm.messenger.permission.C2D_MESSAGE";
    }
}
