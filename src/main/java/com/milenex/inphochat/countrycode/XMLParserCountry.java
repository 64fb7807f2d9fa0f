/*
 * Loads the country list once from the countrycode XML resource, as a lazily created singleton.
 * Each item element becomes a Bundle holding its country name, telephone code, ISO and enclosing
 * group category. A group element records a category that applies to every later item until the
 * next group. Parsing runs in the constructor. Errors are logged and leave whatever items were
 * read so far, and the parser is closed in every case.
 */
package com.milenex.inphochat.countrycode;

import android.content.res.XmlResourceParser;
import android.os.Bundle;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.R;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XMLParserCountry {

	private static final Logger logger = LoggerFactory.getLogger(XMLParserCountry.class);
	private static XMLParserCountry instance;
	/**
	 * This field is only set through its setter; parsing uses the parser passed to the
	 * constructor, not this field.
	 */
	private XmlResourceParser xmlResourceParser;

	private static final String ITEM_TARGET ="country";
	private static final String ITEM_CODE = "TelephoneCode";

	private static final String ITEM_IMAGE = "ISO";

	/**
	 * The item's country attribute doubles as its identifier key in each bundle.
	 */
	private static final String ITEM_ID = ITEM_TARGET;

	private static final String GROUP_ID = "category";
	private final List<String> groupList = new ArrayList<String>();
	private List<Bundle> itemList = new ArrayList<Bundle>();

	private Bundle bundle_item = new Bundle();
	/**
	 * Holds the current group category across events so later items inherit it; it is null before
	 * the first group.
	 */
	private String group = null;

	private XMLParserCountry(XmlResourceParser xmlResourceParser) {
		parseCountryItems(xmlResourceParser);

	}

	/**
	 * The first call reads and parses the resource through the application context; later calls
	 * reuse the parsed lists.
	 */
	public static XMLParserCountry getInstance() {
		if(instance == null)
			instance = new XMLParserCountry(ContextUtils.getContext().getResources().getXml(R.xml.countrycode));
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

	private void addGroupList(String item) {
		groupList.add(item);
	}

	public List<Bundle> getItemList() {
		return itemList;
	}

	/**
	 * Reads the groups and country items from the XML resource
	 * with a pull parser.
	 * @param xpp parser over the country code resource
	 */
	private void parseCountryItems(XmlResourceParser xpp){
		try{
			// This first next call steps off the initial START_DOCUMENT state, so the loop begins
			// at the first tag.
			xpp.next();
			int eventType = xpp.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT){
				if(eventType == XmlPullParser.START_DOCUMENT){
					itemList = new ArrayList<Bundle>();
				} else if(eventType == XmlPullParser.START_TAG){
					// A fresh bundle is made at every start tag, so a child tag inside an item
					// would replace that item's bundle before it is added.
					bundle_item = new Bundle();
					if(xpp.getName().equalsIgnoreCase("group")){
						int count = xpp.getAttributeCount();
						if (count > 0) {
							for (int i = 0; i < count; i++) {
								if (xpp.getAttributeName(i).equalsIgnoreCase(GROUP_ID)) {
									group = xpp.getAttributeValue(i);
									addGroupList(group);
								}
							}
						}

					}
					if(xpp.getName().equalsIgnoreCase("item")){
						int count = xpp.getAttributeCount();
						if (count > 0) {
							for (int i = 0; i < count; i++) {
								// The group is written on each attribute pass, and only when the
								// item has attributes; an item with none is still added, but with
								// an empty bundle.
								bundle_item.putString(GROUP_ID, group);
								if (xpp.getAttributeName(i).equalsIgnoreCase(ITEM_ID)) {
									bundle_item
											.putString(ITEM_ID, xpp.getAttributeValue(i));
								}
								else if (xpp.getAttributeName(i).equalsIgnoreCase(ITEM_CODE)) {
									bundle_item
											.putString(ITEM_CODE, xpp.getAttributeValue(i));
								}
								else if (xpp.getAttributeName(i).equalsIgnoreCase(ITEM_IMAGE)) {
									bundle_item
											.putString(ITEM_IMAGE, xpp.getAttributeValue(i));
								}
							}
						}
					}
				} else if(eventType == XmlPullParser.END_TAG ){
					// The bundle is added at the item end tag. For example, an item with country,
					// TelephoneCode and ISO attributes inside a group yields one bundle with four
					// keys.
					if(xpp.getName().equalsIgnoreCase("item")){
						itemList.add(bundle_item);
					}
				}
				eventType = xpp.next();
			}

		} catch (XmlPullParserException ex) {
            // Errors are logged rather than rethrown, so callers get a partial or empty list.
            LoggerUtils.getInstance().writeLogError(logger, "XMLPArserCountry XmlPullParserException : ", ex);
		} catch (IOException ex) {
			LoggerUtils.getInstance().writeLogError(logger, "XMLPArserCountry IOException : ", ex);
		} finally {
			// Closes the resource parser whether parsing succeeded or failed.
			xpp.close();
		}
	}
}
