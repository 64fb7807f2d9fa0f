/* Stand-in for Play services' ConnectionResult (not served): only the result code the app checks. */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
