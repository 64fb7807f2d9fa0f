/* Stand-in for the maker's XMPP server: one XML element of a stanza, read from the socket and written back. */
package stubserver;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class XmppElement {
    static final String CLIENT = "jabber:client";

    final String name;
    final String ns;
    final Map<String, String> attrs = new LinkedHashMap<>();
    final List<XmppElement> children = new ArrayList<>();
    final StringBuilder text = new StringBuilder();

    XmppElement(String name, String ns) {
        this.name = name;
        this.ns = ns == null ? "" : ns;
    }

    static XMLInputFactory factory() {
        XMLInputFactory factory = XMLInputFactory.newFactory();
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        return factory;
    }

    /** Reads the element the reader stands on (START_ELEMENT) with everything in it; the reader ends on its END_ELEMENT. */
    static XmppElement read(XMLStreamReader reader) throws XMLStreamException {
        XmppElement element = new XmppElement(reader.getLocalName(), reader.getNamespaceURI());
        for (int i = 0; i < reader.getAttributeCount(); i++) {
            String prefix = reader.getAttributePrefix(i);
            String local = reader.getAttributeLocalName(i);
            element.attrs.put(prefix == null || prefix.isEmpty() ? local : prefix + ":" + local, reader.getAttributeValue(i));
        }
        while (true) {
            int event = reader.next();
            if (event == XMLStreamConstants.START_ELEMENT) {
                element.children.add(read(reader));
            } else if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA
                    || event == XMLStreamConstants.SPACE) {
                element.text.append(reader.getText());
            } else if (event == XMLStreamConstants.END_ELEMENT) {
                return element;
            }
        }
    }

    /** Parses one stanza given as text (top-level elements without xmlns count as jabber:client). */
    static XmppElement parse(String xml) {
        try {
            XMLStreamReader reader = factory().createXMLStreamReader(
                    new StringReader("<wrap xmlns=\"" + CLIENT + "\">" + xml + "</wrap>"));
            while (reader.next() != XMLStreamConstants.START_ELEMENT || reader.getLocalName().equals("wrap")) {
                // skip to the stanza
            }
            return read(reader);
        } catch (XMLStreamException e) {
            throw new IllegalArgumentException("not a stanza: " + xml, e);
        }
    }

    String attr(String key) {
        return attrs.get(key);
    }

    XmppElement attr(String key, String value) {
        if (value == null) {
            attrs.remove(key);
        } else {
            attrs.put(key, value);
        }
        return this;
    }

    XmppElement child(String childName) {
        for (XmppElement child : children) {
            if (child.name.equals(childName)) {
                return child;
            }
        }
        return null;
    }

    XmppElement child(String childName, String childNs) {
        for (XmppElement child : children) {
            if (child.name.equals(childName) && child.ns.equals(childNs)) {
                return child;
            }
        }
        return null;
    }

    String childText(String childName) {
        XmppElement child = child(childName);
        return child == null ? null : child.text();
    }

    String text() {
        return text.toString();
    }

    XmppElement add(XmppElement child) {
        children.add(child);
        return child;
    }

    /** Adds a child element in the same namespace holding the text, and returns this element. */
    XmppElement addText(String childName, String value) {
        XmppElement child = add(new XmppElement(childName, ns));
        if (value != null) {
            child.text.append(value);
        }
        return this;
    }

    XmppElement copy() {
        XmppElement copy = new XmppElement(name, ns);
        copy.attrs.putAll(attrs);
        for (XmppElement child : children) {
            copy.children.add(child.copy());
        }
        copy.text.append(text);
        return copy;
    }

    String toXml() {
        StringBuilder out = new StringBuilder();
        write(out, CLIENT);
        return out.toString();
    }

    private void write(StringBuilder out, String parentNs) {
        out.append('<').append(name);
        if (!ns.equals(parentNs)) {
            out.append(" xmlns=\"").append(escape(ns)).append('"');
        }
        for (Map.Entry<String, String> attr : attrs.entrySet()) {
            out.append(' ').append(attr.getKey()).append("=\"").append(escape(attr.getValue())).append('"');
        }
        if (children.isEmpty() && text.length() == 0) {
            out.append("/>");
            return;
        }
        out.append('>').append(escape(text.toString()));
        for (XmppElement child : children) {
            child.write(out, ns);
        }
        out.append("</").append(name).append('>');
    }

    static String escape(String value) {
        StringBuilder out = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
