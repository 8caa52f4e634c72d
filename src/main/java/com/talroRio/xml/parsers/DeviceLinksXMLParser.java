package com.talroRio.xml.parsers;

import android.util.Xml;

import com.talroRio.database.DeviceLink;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the demo asset DeviceLinks.xml: any root holding <DeviceLink> records. Unknown children are skipped,
 * and an empty number reads as 0.
 */
public class DeviceLinksXMLParser {

	public DeviceLinksXMLParser(){

	}

	public ArrayList<DeviceLink> parse(InputStream in) throws XmlPullParserException, IOException {
		ArrayList<DeviceLink> list = new ArrayList<DeviceLink>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parser.nextTag();

			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if(parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				if (parser.getName().equals("DeviceLink")){
					list.add(readDeviceLink(parser));
				} else {
					skip(parser);
				}
			}
			return list;
		} finally {
			in.close();
		}
	}

	private DeviceLink readDeviceLink(XmlPullParser parser) throws XmlPullParserException, IOException {
		DeviceLink deviceLink = new DeviceLink();

		while(parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();

			if(name.equals("Id")) {
				deviceLink.setId(readInt(parser));
			}
			else if(name.equals("Name")) {
				deviceLink.setName(readText(parser));
			}
			else if(name.equals("Order")) {
				deviceLink.setOrder(readInt(parser));
			}
			else if(name.equals("LinkedItemId")) {
				deviceLink.setLinkedItemId(readInt(parser));
			}
			else if(name.equals("ParentZoneId")) {
				deviceLink.setParentZoneId(readInt(parser));
			}
			else if(name.equals("DeviceId")) {
				deviceLink.setDeviceId(readInt(parser));
			}
			else {
				skip(parser);
			}
		}
		return deviceLink;
	}

	private int readInt(XmlPullParser parser) throws IOException, XmlPullParserException {
		String text = readText(parser).trim();
		return text.length() == 0 ? 0 : Integer.parseInt(text);
	}

	private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		String result = "";
		if(parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}
		return result;
	}

	private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}
}
