/*
 * Parses a ping IQ by returning a fresh, empty PingIQ each time, without reading or advancing the
 * parser.
 */
package com.milenex.inphochat.client.ping;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class PingIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		return new PingIQ();
	}

}
