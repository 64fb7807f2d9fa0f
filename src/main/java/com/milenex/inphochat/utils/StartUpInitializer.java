/*
 * Singleton whose startup task runs two QueuingUtils steps on the caller's thread: queuingMessage
 * first, then updatingMessage.
 */
package com.milenex.inphochat.utils;

public class StartUpInitializer {
    private static final StartUpInitializer instance = new StartUpInitializer();

    private StartUpInitializer() {}

    public static StartUpInitializer getInstance() {
        return instance;
    }

    public void doingStartUpTask(){
        QueuingUtils.getInstance().queuingMessage();
        QueuingUtils.getInstance().updatingMessage();
    }
}
