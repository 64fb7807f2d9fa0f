package com.milenex.inphochat.utils;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Parses the XML replies of the registration services into DOM documents.
 */
public class DocumentXMLUtils {
    private static final Logger logger = LoggerFactory.getLogger(DocumentXMLUtils.class);

    private static final DocumentXMLUtils instance = new DocumentXMLUtils();

    private DocumentXMLUtils() {
    }

    public static DocumentXMLUtils getInstance() {
        return instance;
    }

    /**
     * Returns null when the text is not well-formed XML.
     */
    public Document getDomElement(String xml) {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            return builder.parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Error parsing XML", e);
            return null;
        }
    }
}
