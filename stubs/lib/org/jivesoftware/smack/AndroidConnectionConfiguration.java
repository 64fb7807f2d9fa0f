/* Stand-in for aSmack's AndroidConnectionConfiguration (not in the served Smack 3.2.1): a connection configuration for a given host and port. */
package org.jivesoftware.smack;

public class AndroidConnectionConfiguration extends ConnectionConfiguration {
    public AndroidConnectionConfiguration(String host, int port, String serviceName) {
        super(host, port, serviceName);
    }
}
