/*
 * Turns a transfer element into a MediaPacketExtension. It pulls events until the closing transfer
 * tag and copies the text of the type, thumbnail, url, filename, size and mime children into the
 * extension. Child names match case-insensitively, while the end tag must be exactly transfer.
 */
package com.milenex.inphochat.client.provider;

import com.milenex.inphochat.client.customekstension.MediaPacketExtension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class MediaPacketProvider implements PacketExtensionProvider {

	/**
	 * Creates a new MediaPacketProvider.
	 */
	public MediaPacketProvider() {
		super();
	}

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		MediaPacketExtension mediaExtension = new MediaPacketExtension();
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			String elementName = parser.getName();
			if (eventType == XmlPullParser.START_TAG) {
				if (elementName.equalsIgnoreCase("type")) {
					String type = parser.nextText();
					// Type.valueOf needs the exact constant name, so an unknown type throws and
					// aborts the parse.
					MediaPacketExtension.Type upType = MediaPacketExtension.Type
							.valueOf(type);
					mediaExtension.setUploadType(upType);

				} else if (elementName.equalsIgnoreCase("thumbnail")) {
					String thumb = parser.nextText();
					mediaExtension.setThumbnail(thumb);
				} else if (elementName.equalsIgnoreCase("url")) {
					String url = parser.nextText();
					mediaExtension.setUrl(url);

				} else if (elementName.equalsIgnoreCase("filename")) {
					String filename = parser.nextText();
					mediaExtension.setFileName(filename);

				} else if (elementName.equalsIgnoreCase("size")) {
					String length = parser.nextText();
					// size is stored as the raw text, with no number conversion.
					mediaExtension.setLength(length);

				} else if (elementName.equalsIgnoreCase("mime")) {
					String mime = parser.nextText();
					mediaExtension.setMime(mime);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				// Other end tags, including those of the children, leave the loop running.
				if (parser.getName().equals("transfer")) {
					done = true;
				}
			}
		}

		return mediaExtension;
	}

}
