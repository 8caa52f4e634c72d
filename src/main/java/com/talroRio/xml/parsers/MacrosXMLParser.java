package com.talroRio.xml.parsers;

import android.util.Xml;

import com.talroRio.database.Macro;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the demo asset Macros.xml: any root holding <Macro> records. Unknown children are skipped,
 * and an empty number reads as 0.
 */
public class MacrosXMLParser {

	public MacrosXMLParser(){

	}

	public ArrayList<Macro> parse(InputStream in) throws XmlPullParserException, IOException {
		ArrayList<Macro> list = new ArrayList<Macro>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parser.nextTag();

			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if(parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				if (parser.getName().equals("Macro")){
					list.add(readMacro(parser));
				} else {
					skip(parser);
				}
			}
			return list;
		} finally {
			in.close();
		}
	}

	private Macro readMacro(XmlPullParser parser) throws XmlPullParserException, IOException {
		Macro macro = new Macro();

		while(parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();

			if(name.equals("Id")) {
				macro.setId(readInt(parser));
			}
			else if(name.equals("Name")) {
				macro.setName(readText(parser));
			}
			else if(name.equals("Order")) {
				macro.setOrder(readInt(parser));
			}
			else if(name.equals("Enabled")) {
				macro.setEnabled(readText(parser));
			}
			else if(name.equals("Image")) {
				macro.setImage(readText(parser));
			}
			else if(name.equals("ShowInZone")) {
				macro.setShowInZone(readText(parser));
			}
			else if(name.equals("Status")) {
				macro.setStatus(readText(parser));
			}
			else if(name.equals("ZoneID")) {
				macro.setZoneID(readInt(parser));
			}
			else {
				skip(parser);
			}
		}
		return macro;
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
