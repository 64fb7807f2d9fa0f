/* Stand-in for Facebook SDK 3.x Response (not served): the answer of a local request. */
package com.facebook;

public class Response {
    Response() {
    }
}
