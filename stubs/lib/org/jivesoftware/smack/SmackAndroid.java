/* Stand-in for aSmack's SmackAndroid (not in the served Smack 3.2.1): sets Smack up the way aSmack does on Android: the receipt provider that aSmack registers, a debugger that writes to the log instead of opening a window, and the effect of a fix in aSmack (see forgetInvitationsMonitor). */
package org.jivesoftware.smack;

import android.content.Context;
import java.lang.reflect.Field;
import java.util.Map;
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
        Connection.addConnectionCreationListener(new ConnectionCreationListener() {
            public void connectionCreated(final Connection connection) {
                connection.addConnectionListener(new AbstractConnectionListener() {
                    @Override
                    public void connectionClosed() {
                        forgetInvitationsMonitor(connection);
                    }

                    @Override
                    public void connectionClosedOnError(Exception e) {
                        forgetInvitationsMonitor(connection);
                    }
                });
            }
        });
    }

    /**
     * Smack 3.2.1's MultiUserChat holds a connection's invitation monitor only weakly once the connection has closed,
     * yet keeps its entry: the next login of the same connection got a null monitor from the garbage collector and
     * MultiUserChat.addInvitationListener threw. The entry goes with the close, so that login makes a new monitor.
     */
    private static void forgetInvitationsMonitor(Connection connection) {
        try {
            Field field = Class.forName("org.jivesoftware.smackx.muc.MultiUserChat$InvitationsMonitor").getDeclaredField("monitors");
            field.setAccessible(true);
            Map<?, ?> monitors = (Map<?, ?>) field.get(null);
            synchronized (monitors) {
                monitors.remove(connection);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized SmackAndroid init(Context context) {
        if (instance == null) {
            instance = new SmackAndroid();
        }
        return instance;
    }
}
