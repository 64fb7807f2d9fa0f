/* Stand-in for aSmack's SmackAndroid (not in the served Smack 3.2.1): sets Smack up the way aSmack does on Android: the receipt provider that aSmack registers, and a debugger that writes to the log instead of opening a window. */
package org.jivesoftware.smack;

import android.content.Context;
import org.jivesoftware.smack.debugger.ConsoleDebugger;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;

public class SmackAndroid {
    private static SmackAndroid instance;

    private SmackAndroid() {
        ProviderManager.getInstance().addExtensionProvider(DeliveryReceipt.ELEMENT, DeliveryReceipt.NAMESPACE, new DeliveryReceipt.Provider());
        // Smack 3.2.1 would pick its Swing debuggers, which cannot run on Android.
        if (System.getProperty("smack.debuggerClass") == null) {
            System.setProperty("smack.debuggerClass", ConsoleDebugger.class.getName());
        }
    }

    public static synchronized SmackAndroid init(Context context) {
        if (instance == null) {
            instance = new SmackAndroid();
        }
        return instance;
    }
}
