/* Stand-in for aSmack's smackx.ping.PingFailedListener (not in the served Smack 3.2.1). */
package org.jivesoftware.smackx.ping;

public interface PingFailedListener {
    /** Called when a ping to the server got no reply in time. */
    void pingFailed();
}
