/*
 * Parses sticker admin events into a StickerPacketExtension that holds a list of
 * StickerEventAction objects. Each action element starts a new action filled from its attributes,
 * and the action is appended when its end tag arrives. Parsing stops at the closing admin tag.
 * When the provider is built to parse content only, it stops instead at the first closing action
 * tag, so that mode yields at most one action.
 */
package com.milenex.inphochat.client.provider;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.customekstension.StickerPacketExtension;
import com.milenex.inphochat.client.customekstension.model.StickerEventAction;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class StickerPacketProvider implements PacketExtensionProvider {
    /**
     * When true, parsing ends after the first action rather than at the admin end tag.
     */
    private boolean isParseContentOnly;
    private static final Logger logger = LoggerFactory.getLogger(StickerPacketProvider.class);

    public StickerPacketProvider() {
        isParseContentOnly = false;
    }

    public StickerPacketProvider(boolean isParseContentOnly) {
        this.isParseContentOnly = isParseContentOnly;
    }

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        StickerPacketExtension stickerPacketExtension = new StickerPacketExtension();

        List<StickerEventAction> actions = new ArrayList<>();
        StickerEventAction action = null;
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            String elementName = parser.getName();
            if (eventType == XmlPullParser.START_TAG) {
                if (elementName.equalsIgnoreCase("action")) {
                    // A new action start tag replaces any action not yet closed; nesting is not
                    // tracked.
                    action = new StickerEventAction();

                    // Attributes are scanned by index so names match case-insensitively; unknown
                    // attributes are ignored.
                    int attributeCount = parser.getAttributeCount();
                    for (int i=0; i<attributeCount; i++){
                        String attrName = parser.getAttributeName(i);
                        String attrValue = parser.getAttributeValue(i);

                        //entity
                        if (attrName.equalsIgnoreCase("entity")) {
                            // An unrecognised entity or type is logged and left unset rather than
                            // failing the whole parse.
                            try {
                                action.setEntity(StickerEventAction.Entity.valueOf(attrValue));
                            } catch (Exception e){
                                logger.error("Unknown Entity Enumeration", e);
                            }
                        }

                        //type
                        else if (attrName.equalsIgnoreCase("type")) {
                            try {
                                action.setType(StickerEventAction.Type.valueOf(attrValue));
                            } catch (Exception e){
                                logger.error("Unknown Type Enumeration", e);
                            }
                        }

                        //group key
                        else if (attrName.equalsIgnoreCase("groupKey")) {
                            action.setGroupKey(attrValue);
                        }

                        //include sticker info
                        else if (attrName.equalsIgnoreCase("includeStickerInfo")) {
                            // parseBoolean gives true only for the text true in any case; any
                            // other text gives false.
                            action.setIncludeStickerInfo(Boolean.parseBoolean(attrValue));
                        }

                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("admin")) {
                    done = true;
                }

                else if (parser.getName().equals("action")) {
                    // In content-only mode the loop still adds the current action before it exits.
                    if (isParseContentOnly) {
                        done = true;
                    }

                    // The null check covers an action end tag that has no start tag seen by this
                    // loop.
                    if (action != null) {
                        actions.add(action);
                    }

                    // Clearing the action keeps it from being added twice.
                    action = null;
                }
            }
        }
        // The list is empty if no action elements appeared.
        stickerPacketExtension.setEventAction(actions);
        return stickerPacketExtension;
    }
}
