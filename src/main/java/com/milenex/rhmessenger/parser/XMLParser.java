/*
 * Reads the sidebar_menu XML resource once into two lists: the category names of the group
 * elements in document order, and one Bundle per item element. getInstance builds a single shared
 * instance on first call and closes the resource parser afterwards. parse walks the pull events
 * with a running current group, so each item is tagged with the category of the nearest group
 * element before it. XML or IO errors are logged and end parsing, leaving whatever was collected
 * so far.
 */
package com.milenex.rhmessenger.parser;

import android.content.res.XmlResourceParser;
import android.os.Bundle;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XMLParser {
	/**
	 * Created lazily by getInstance and reused on every later call.
	 */
	private static XMLParser instance = null;
	private static final Logger logger = LoggerFactory.getLogger(XMLParser.class);
	
	private XmlResourceParser xmlResourceParser;
	private String GROUP_ID = "category";
	private String ITEM_ID = "id";
	private String ITEM_TARGET = "target";
	private String ITEM_IMAGE = "image";
	
	private List<String> groupList = new ArrayList<String>();
	private List<Bundle> itemList = new ArrayList<Bundle>();
	
	/**
	 * Rebuilt on every start tag and appended to itemList on an item end tag.
	 */
	private Bundle bundle_item = new Bundle();
	/**
	 * Latest category seen; it is not cleared when a group ends, so an item after a closed group
	 * still carries that group's category.
	 */
	private String group = null;
	
	private int count = 0;
	
	/**
	 * Parsing happens during construction; the parser is not stored, so xmlResourceParser stays
	 * null unless set separately.
	 */
	public XMLParser(XmlResourceParser xmlResourceParser) {
		parse(xmlResourceParser);
	}
	
	public static XMLParser getInstance() {
		if(instance == null) {
			XmlResourceParser parser = ContextUtils
					.getContext()
					.getResources()
					.getXml(R.xml.sidebar_menu);
			// The finally block closes the parser even if construction throws; in that case
			// instance stays null and the next call tries again.
			try {
				instance = new XMLParser(parser);
			} finally {
				parser.close();
			}
		}
		return instance;
	}

	public XmlResourceParser getXmlResourceParser() {
		return xmlResourceParser;
	}

	public void setXmlResourceParser(XmlResourceParser xmlResourceParser) {
		this.xmlResourceParser = xmlResourceParser;
	}
	
	public List<String> getGroupList() {
		return groupList;
	}
	
	public void addGroupList(String item) {
		groupList.add(item);
	}

	public List<Bundle> getItemList() {
		return itemList;
	}
	
	public void parse(XmlResourceParser xpp) {
		try {
			// On a fresh parser, next() moves past START_DOCUMENT before the loop, so the
			// START_DOCUMENT branch does not run and itemList keeps its initial list.
			xpp.next();
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                	itemList = new ArrayList<Bundle>();
                } else if (eventType == XmlPullParser.START_TAG) {
                	// Every start tag, whatever its name, replaces the Bundle, so an item's
                	// attributes survive only if its end tag comes before any other start tag.
                	bundle_item = new Bundle();
                	// start to parse
                	if(xpp.getName().equalsIgnoreCase("group")) {
                		count = xpp.getAttributeCount();
                		if(count > 0) {
                			for(int i=0; i<count; i++) {
                				// Attribute names match case-insensitively; a group with no
                				// category attribute adds nothing and leaves the previous group
                				// current.
                				if(xpp.getAttributeName(i).equalsIgnoreCase(GROUP_ID)) {
                					group = xpp.getAttributeValue(i);
                					// group list
                					addGroupList(group);
                				}
                			}
                		}
                	}
                	if(xpp.getName().equalsIgnoreCase("item")) {
                		count = xpp.getAttributeCount();
                		if(count > 0) {
                			for(int i=0; i<count; i++) {
                				// group name
                				bundle_item.putString(GROUP_ID, group);
                				if(xpp.getAttributeName(i).equalsIgnoreCase(ITEM_ID)) {
                					// id value
                					bundle_item.putString(ITEM_ID, xpp.getAttributeValue(i));
                				} else if(xpp.getAttributeName(i).equalsIgnoreCase(ITEM_TARGET)) {
                					// target value
                					bundle_item.putString(ITEM_TARGET, xpp.getAttributeValue(i));
                				} else if(xpp.getAttributeName(i).equalsIgnoreCase(ITEM_IMAGE)) {
                					// image name
                					bundle_item.putString(ITEM_IMAGE, xpp.getAttributeValue(i));
                				}
                			}
                		}
                	}
                } else if (eventType == XmlPullParser.END_TAG) {
                	// end to parse
                	if(xpp.getName().equalsIgnoreCase("item")){
                		// items list
                		itemList.add(bundle_item);
                	}
                }
                eventType = xpp.next();
            }
		} catch(XmlPullParserException e) {
			// Errors are only logged; groupList and itemList keep the entries read before the
			// failure.
			LoggerUtils.getInstance()
				.writeLogDebug(logger, "XmlPullParserException : "+e);
		} catch (IOException e) {
			LoggerUtils.getInstance()
				.writeLogDebug(logger, "IOException : "+e);
		}
	}
}
