/*
 * Offers one static method, publistMessage, which takes no arguments and does nothing when called.
 */
package com.milenex.inphochat.client.publisher;

public class GeneralMessagePublisher {
    public static void publistMessage(){
    }
}
