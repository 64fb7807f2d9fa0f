/*
 * Holds the messaging permission name as a compile-time string constant.
 */
package com.example.com.milenex.app.updater;

public final class Manifest { 
    public static final class permission {
        public static final String C2D_MESSAGE="com.milenex.rhm.messenger.permission.C2D_MESSAGE";
    } 
}
