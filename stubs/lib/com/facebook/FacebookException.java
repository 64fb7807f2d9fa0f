/* Stand-in for Facebook SDK 3.x FacebookException (not served). */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException() {
        super();
    }
}
