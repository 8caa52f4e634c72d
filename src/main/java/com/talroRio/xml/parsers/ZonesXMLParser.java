package com.talroRio.xml.parsers;

import android.util.Xml;

import com.talroRio.database.Zone;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the demo asset Zones.xml: any root holding <Zone> records. Unknown children are skipped,
 * and an empty number reads as 0.
 */
public class ZonesXMLParser {

	public ZonesXMLParser(){

	}

	public ArrayList<Zone> parse(InputStream in) throws XmlPullParserException, IOException {
		ArrayList<Zone> list = new ArrayList<Zone>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parser.nextTag();

			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if(parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				if (parser.getName().equals("Zone")){
					list.add(readZone(parser));
				} else {
					skip(parser);
				}
			}
			return list;
		} finally {
			in.close();
		}
	}

	private Zone readZone(XmlPullParser parser) throws XmlPullParserException, IOException {
		Zone zone = new Zone();

		while(parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();

			if(name.equals("Id")) {
				zone.setZoneId(readInt(parser));
			}
			else if(name.equals("Name")) {
				zone.setZoneName(readText(parser));
			}
			else if(name.equals("Order")) {
				zone.setOrder(readInt(parser));
			}
			else if(name.equals("Hidden")) {
				zone.setHidden(readText(parser));
			}
			else if(name.equals("Image")) {
				zone.setImage(readText(parser));
			}
			else if(name.equals("ParentZoneId")) {
				zone.setParentZoneId(readInt(parser));
			}
			else {
				skip(parser);
			}
		}
		return zone;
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
