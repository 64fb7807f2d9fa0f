/*
 * Builds a PromoExtension from a promo element by pulling events until its closing tag. The text
 * of the known children (id, name, brief, type, thumbPicture, discount, merchantName, token) is
 * copied into the extension. Unknown children are skipped, id and type are converted, and the rest
 * are kept as text.
 */
package com.milenex.inphochat.client.provider;

import com.milenex.inphochat.client.customekstension.PromoExtension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class PromoProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
       final PromoExtension promoExtension = new PromoExtension();

        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            String elementName = parser.getName();
            if (eventType == XmlPullParser.START_TAG) {
                if (elementName.equalsIgnoreCase("id")) {
                        // id must be a decimal int; text such as 12a, or an empty element, throws
                        // NumberFormatException and ends the parse.
                        int id = Integer.parseInt(parser.nextText());
                        promoExtension.setId(id);
                        // Each branch is already the last step of the loop body, so these continue
                        // statements skip nothing that would otherwise run.
                        continue;
                } else if (elementName.equalsIgnoreCase("name")) {
                    promoExtension.setName(parser.nextText());
                    continue;
                } else if (elementName.equalsIgnoreCase("brief")) {
                    promoExtension.setBrief(parser.nextText());
                    continue;
                } else if (elementName.equalsIgnoreCase("type")) {
                    // The text must equal a Type constant name exactly, including case.
                    promoExtension.setType(PromoExtension.Type.valueOf(parser.nextText()));
                    continue;
                } else if (elementName.equalsIgnoreCase("thumbPicture")) {
                    promoExtension.setThumbPicture(parser.nextText());
                    continue;
                } else if (elementName.equalsIgnoreCase("discount")) {
                    promoExtension.setDiscount(parser.nextText());
                    continue;
                } else if (elementName.equalsIgnoreCase("merchantName")) {
                    promoExtension.setMerchantName(parser.nextText());
                    continue;
                } else if (elementName.equalsIgnoreCase("token")) {
                    promoExtension.setToken(parser.nextText());
                    continue;
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                // The promo name is matched case-sensitively, unlike the child names above.
                if (parser.getName().equals("promo")) {
                    done = true;
                }
            }
        }
        return promoExtension;
    }
}
